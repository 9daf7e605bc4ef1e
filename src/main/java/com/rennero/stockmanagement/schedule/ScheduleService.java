/*
 * Runs the stock-counting workflows. Discrepancy records are turned into CountingData rows,
 * staged, and then either queued as a task for later processing or applied at once through the
 * data-migration procedure. The class also saves configuration, pages through product data, looks
 * up item and barcode details, and reports bulk-update status, device registration and sale
 * analytics. Most public methods run their work inside a javaslang Try and fold the result into
 * ApiResponse success or failure, so exceptions become failure responses. A JDBC connection is
 * opened when the instance is created and kept for device license checks.
 */
package com.rennero.stockmanagement.schedule;

import com.rennero.posdata.core.DataPushDAO;
import com.rennero.posdata.core.POSDataPush;
import com.rennero.posdata.core.POSDataPushClient;
import com.rennero.posdata.core.databuilder.CountingDataDetail;
import com.rennero.posdata.model.BulkUpdateStatus;
import com.rennero.raymedi.mauth.util.LicenseUtil;
import com.rennero.stockmanagement.BaseProductClient.BaseProductClients;
import com.rennero.stockmanagement.db.DBHelper;
import com.rennero.stockmanagement.exception.LicenseError;
import com.rennero.stockmanagement.model.ApiResponse;
import com.rennero.stockmanagement.model.BarcodeStats;
import com.rennero.stockmanagement.model.CountingData;
import com.rennero.stockmanagement.model.DeviceInfo;
import com.rennero.stockmanagement.model.DiscrepancyRecord;
import com.rennero.stockmanagement.model.UpdateStockRequest;
import com.rennero.stockmanagement.model.UpdateStockResponse;
import com.rennero.stockmanagement.task.InStockTaskData;
import com.rennero.stockmanagement.task.TaskDAO;
import com.rennero.stockmanagement.util.Constants;
import com.rennero.stockmanagement.util.StockManagementConfig;
import com.rennero.stockmanagement.util.Utils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javaslang.control.Try;

import javax.servlet.http.HttpServletRequest;

public class ScheduleService {
    private static final Logger logger = Logger.getLogger(ScheduleService.class.getName());

    /**
     * Opened once per instance and held for its lifetime; it is used only by registerDevice. If
     * the connection cannot be opened, construction throws.
     */
    private final Connection conn = Try.of(DBHelper::ds).mapTry(dataSource -> dataSource.getConnection("dummy", "dummy")).get();
    private DataPushDAO dataPushDAO;
    private ScheduleDAO scheduleDAO;
    private TaskDAO taskDAO;
    /**
     * Built with the server URL from configuration and an auth token generated once, when the
     * service is constructed.
     */
    public POSDataPushClient posDataPushClient;

    public ScheduleService(ScheduleDAO scheduleDAO) {
        this.dataPushDAO = new DataPushDAO();
        this.taskDAO = new TaskDAO();
        this.scheduleDAO = scheduleDAO;
        this.posDataPushClient = new POSDataPushClient(StockManagementConfig.props().getProperty("instockserver.url"), Utils.generateApiAuthToken());
    }

    /**
     * Try.get rethrows any exception thrown by executePush, so only the Either that executePush
     * returns is folded: left becomes a failure response, right becomes a success with a status
     * map.
     */
    public ApiResponse executePOSDataPush() {
        return Try.of(() -> new POSDataPush().executePush(true))
                .get()
                .fold(ApiResponse::failure, unit -> ApiResponse.success(ImmutableMap.of("status", "SUCCESS")));

    }

    /**
     * A new batch UID is created on every call and set on the request before conversion. It
     * becomes each row's clientUID, and it is later used as the batch key by
     * updateSystemStockInternal and in the task metadata.
     */
    private UpdateStockRequest saveToTempTable(UpdateStockRequest request) {
        String updateBatchUID = UUID.randomUUID().toString();
        request.setUpdateBatchUID(updateBatchUID);
        List<CountingData> countingData = toCountingData(request.getDiscrepancyRecords(), updateBatchUID);
        List<CountingData> countingDataList = transformCountingData(countingData);
        BaseProductClients.getBaseProduct().saveCountingData(countingDataList);
        return request;
    }

    /**
     * Each row may produce an extra row, and the damaged check takes precedence over the expiry
     * check. With damaged quantity 3 and quantity 10, a damaged-class clone carries 3 and the
     * original drops to 7 with the damaged bag count. An expired row without damage gets a
     * normal-class clone with quantity 0 and the POS normal stock. The original row is always
     * added last.
     */
    private List<CountingData> transformCountingData(List<CountingData> countingData) {
        return countingData.stream()
                             .map(cd -> {
            List<CountingData> countingDataList = new ArrayList<>();
            if (cd.getDamagedQuantity() > 0 || cd.getPosDamagedStock() > 0) {
                CountingData countingData1 = cd.cloneObject();
                countingData1.setQuantity(cd.getDamagedQuantity());
                countingData1.setStockClassId(Constants.STOCK_CLASS_DAMAGED);
                countingData1.setSystemStock(cd.getPosDamagedStock());
                cd.setQuantity(cd.getQuantity() - cd.getDamagedQuantity());
                cd.setBagCount(cd.getDamagedBagCount());
                countingDataList.add(countingData1);
            } else if (cd.getExpiryDate() != null && (new Date()).compareTo(cd.getExpiryDate()) >= 0) {
                CountingData countingData1 = cd.cloneObject();
                countingData1.setQuantity(0.0);
                countingData1.setStockClassId(Constants.STOCK_CLASS_NORMAL);
                countingData1.setSystemStock(cd.getPosNormalStock());
                countingData1.setBagCount(cd.getNormalBagCount());
                countingData1.setSystemFreeQuantity(cd.getSystemFreeQuantity());
                countingData1.setFreeQuantity(cd.getFreeQuantity());
                countingDataList.add(countingData1);
            }
            countingDataList.add(cd);
            // Within this row's group, entries that have non-empty piecewise barcodes and product
            // type code 1 get their barcode value set to "U".
            countingDataList.stream()
                    .filter(d -> d.getPiecewiseBarcodes() != null
                            && !d.getPiecewiseBarcodes().isEmpty() && d.getProductTypeCode().intValue() == 1)
                    .forEach(d -> d.setBarcodeValue("U"));
            return countingDataList;
        })
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Flattens records into batches and then into rows. A batch with barcodes yields one row per
     * barcode; otherwise it yields a single row.
     */
    private List<CountingData> toCountingData(List<DiscrepancyRecord> records, String updateBatchUID) {
        return records.stream()
                .map(dr -> dr.getBatchWiseData().stream()
                        .map(batchData -> {
                            if(batchData.getBarcodes() != null && !batchData.getBarcodes().isEmpty()) {
                                // The same batchData object is overwritten with each barcode's
                                // stock figures, then copied into a new row straight away, so
                                // every row keeps the values of its own barcode. This makes one
                                // row-id lookup per barcode, and a barcode that is not found fails
                                // the whole request.
                                List<CountingData> barcodeDataList = batchData.getBarcodes().stream().map(b -> {
                                    batchData.setQuantity(b.getPhysicalStock());
                                    batchData.setSystemStock(b.getSystemStock());
                                    batchData.setPosDamagedStock(b.getDamageSystemStock());
                                    batchData.setDamagedQuantity(b.getDamageStock());
                                    batchData.setPosNormalStock(b.getNormalSystemStock());
                                    batchData.setExpiredQuantity(b.getExpiredStock());
                                    batchData.setPosExpiredStock(b.getExpiredSystemStock());

                                    batchData.setRowId(scheduleDAO.fetchRowIdByBarcode(b.getValue()));

                                    return toCountingData(dr, batchData, updateBatchUID, b.getValue());
                                }).collect(Collectors.toList());
                                return barcodeDataList;
                            } else {
                                return ImmutableList.of(toCountingData(dr, batchData, updateBatchUID));
                            }
                            
                        })
                        .flatMap(Collection::stream)
                        .collect(Collectors.toList())
                )
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Same conversion as the three-argument form, with the scanned barcode value added.
     */
    private CountingData toCountingData(DiscrepancyRecord record, CountingDataDetail detail, String updateBatchUID, String barcode) {
        CountingData countingData = toCountingData(record, detail, updateBatchUID);
        countingData.setBarcodeValue(barcode);
        return countingData;
    }

    /**
     * A batch counts as expired when its expiry date is set and is now or earlier. An expired
     * batch uses the expired quantity, expired bag count, expired stock class and POS expired
     * stock; otherwise the normal figures are used. For example, with expiry yesterday, quantity 9
     * and expired quantity 4, the row gets quantity 4 and the expired class.
     */
    private CountingData toCountingData(DiscrepancyRecord record, CountingDataDetail detail, String updateBatchUID) {
        CountingData data = new CountingData();
        data.setSessionId(record.getSessionId());
        data.setItemCode(record.getItemCode());
        data.setQuantity(detail.getExpiryDate() != null && new Date().compareTo(detail.getExpiryDate()) >= 0 ? detail.getExpiredQuantity() : detail.getQuantity());
        data.setBagCount(detail.getExpiryDate() != null && new Date().compareTo(detail.getExpiryDate()) >= 0 ? detail.getExpiredBagCount() : detail.getNormalBagCount());
        data.setSellingPrice(detail.getSellingPrice());
        data.setMrp(detail.getMrp());
        data.setCompanyId(detail.getCompanyId());
        data.setDivisionId(detail.getDivisionId());
        data.setLocationId(detail.getLocationId());
        data.setCustomOffers(detail.getCustomOffers());
        data.setMfrBatchNumber(detail.getMfrBatchNumber());
        data.setExpiryDate(detail.getExpiryDate());
        data.setPackedDate(detail.getPackedDate());
        data.setStockClassId(detail.getExpiryDate() != null && new Date().compareTo(detail.getExpiryDate()) >= 0
                ? Constants.STOCK_CLASS_EXPIRED : Constants.STOCK_CLASS_NORMAL);

        data.setEanCode(detail.getEanCode());
        // A null inventory type stays null instead of being unboxed.
        data.setInventoryType(detail.getInventoryType() == null ? null : detail.getInventoryType().intValue());
        data.setStartTime(detail.getStartTime());
        data.setEndTime(detail.getEndTime());
        data.setScannedQuantity(detail.getScannedQuantity());

        data.setSystemStock(detail.getExpiryDate() != null && new Date().compareTo(detail.getExpiryDate()) >= 0 ? detail.getPosExpiredStock() : detail.getPosNormalStock());
        data.setRowId(detail.getRowId());
        data.setStockUpdateRequestId(record.getStockUpdateRequestId());
        // Links the row to the batch UID that updateSystemStockInternal passes to the migration
        // procedure.
        data.setClientUID(updateBatchUID);

        data.setDamagedQuantity(detail.getDamagedQuantity());
        data.setExpiredQuantity(detail.getExpiredQuantity());
        data.setUpdateRemarks(record.getUpdateRemarks());
        data.setPosNormalStock(detail.getPosNormalStock());
        data.setPosDamagedStock(detail.getPosDamagedStock());
        data.setPosExpiredStock(detail.getPosExpiredStock());
        data.setProductTypeCode(record.getProductTypeCode());
        data.setDamagedBagCount(detail.getDamagedBagCount());
        data.setNormalBagCount(detail.getNormalBagCount());
        data.setExpiredBagCount(detail.getExpiredBagCount());

        data.setSystemExpiredBagCount(detail.getSystemExpiredBagCount());
        data.setSystemDamagedBagCount(detail.getSystemDamagedBagCount());
        data.setSystemNormalBagCount(detail.getSystemNormalBagCount());
        data.setSystemBagCount(detail.getSystemBagCount());
        data.setVerticalId(record.getVerticalId());
        data.setPiecewiseBarcodes(detail.getPiecewiseBarcodes());
        data.setFreeQuantity(detail.getFreeQuantity());
        data.setSystemFreeQuantity(detail.getSystemFreeQuantity());
        return data;
    }

    /**
     * Must run after saveToTempTable, because it uses the batch UID set there. The procedure's
     * transaction id is written onto every discrepancy record.
     */
    private UpdateStockRequest updateSystemStockInternal(UpdateStockRequest request) {
        Integer transactionId = BaseProductClients.getBaseProduct().invokeDataMigrationSP(request.getUserId(), request.getUpdateBatchUID());
        request.getDiscrepancyRecords().forEach(p -> p.setTransactionId(transactionId));
        return request;
    }

    /**
     * The first record's request id stands for the whole request. If a pending task already exists
     * for that id, nothing is staged or queued and the request comes back unchanged without error.
     * An empty record list also does nothing.
     */
    private UpdateStockRequest saveToInStockRequestQueue(UpdateStockRequest request) {
        if(!request.getDiscrepancyRecords().isEmpty()) {
            Long updateRequestId = request.getDiscrepancyRecords().get(0).getStockUpdateRequestId();
            if(taskDAO.findPendingTaskByRequestId(updateRequestId).isEmpty() ) {
                saveToTempTable(request);
                InStockTaskData taskData = new InStockTaskData();
                taskData.instockRequestId = updateRequestId;
                // Guava's ImmutableMap.of rejects null values, so a null user id fails here after
                // the rows are already staged.
                taskData.metadata = ImmutableMap.of(
                        "user_id", request.getUserId(),
                        "batch_uuid", request.getUpdateBatchUID()
                );
                taskDAO.insertTaskData(taskData);
            }
        }
        return request;
    }

    private UpdateStockResponse createUpdateResponse(UpdateStockRequest request) {
        UpdateStockResponse response = new UpdateStockResponse();
        response.setDiscrepancyRecords(request.getDiscrepancyRecords());
        return response;
    }

    /**
     * Stages the rows and queues a task; any exception is logged and returned as a failure whose
     * message is prefixed with "Error:".
     */
    public ApiResponse updateSystemStockAsync(UpdateStockRequest updateStockRequest) {
        return Try.success(updateStockRequest)
                .map(this::saveToInStockRequestQueue)
                .map(this::createUpdateResponse)
                .toEither()
                .fold(e -> {
                    logger.log(Level.SEVERE,"Error occurred while scheduling stock update", e);
                    return ApiResponse.failure(new RuntimeException(String.format("Error: %s",e.getMessage())));
                }, r -> ApiResponse.success(r));
    }

    /**
     * Synchronous path: stage the rows, run the migration procedure, then respond. The steps run
     * in order, and a failure in any step skips the rest.
     */
    public ApiResponse updateSystemStock(UpdateStockRequest updateStockRequest) {
        return Try.success(updateStockRequest)
                .map(this::saveToTempTable)
                .map(this::updateSystemStockInternal)
                .map(this::createUpdateResponse)
                .toEither()
                .fold(e -> {
                    logger.log(Level.SEVERE,"Error occurred while updating stock count", e);
                    return ApiResponse.failure(new RuntimeException(String.format("Update Product Failed: %s", e.getMessage())));
                }, r -> ApiResponse.success(r));
    }

    public void deleteOldCountingDataRecords() {
        dataPushDAO.deleteOldCountingDataRecords();
    }

    /**
     * Parsing failures become a failure response, while configs upserted before the failure stay
     * written.
     */
    public ApiResponse saveConfigs(Map<String, Object> configs) {
        return Try.success(configs)
                .map(scheduleDAO::saveOrUpdateConfigs)
                .toEither()
                .fold(ApiResponse::failure, ApiResponse::success);
    }

    /**
     * The next page key is the item_code of the last row. With pageSize 100, a full page ending at
     * item 5231 gives key 5231 and available true; 40 rows give available false; no rows give key
     * 0, because ImmutableMap cannot hold null.
     */
    private Map<String, Object> getProductData(Long pageKey, int pageSize, Long mainCategory, int salePeriodMonths) {
        List<Map<String, Object>>  data = scheduleDAO.getProductData(pageKey, pageSize, mainCategory, salePeriodMonths);
        Long nextPageKey = null;
        if(!data.isEmpty()) {
            nextPageKey = ((Number) data.get(data.size() - 1).get("item_code")).longValue();
        }
        return ImmutableMap.of("data", data, "next_page_key", nextPageKey == null ? 0 : nextPageKey,
                "next_page_available", nextPageKey != null && pageSize == data.size());
    }

    /**
     * Page sizes above 5000 are rejected before any database access; the mapped main category is
     * then looked up and passed to the paged query.
     */
    public ApiResponse fetchProductData(Long pageKey, int pageSize, int salePeriodMonths) {
        return Try.success(pageSize)
                .flatMap(pageSz -> (pageSize > 5000) ? Try.failure(new RuntimeException("Page size cannot be more than 5000")) : Try.success(pageSize))
                .map(__ -> dataPushDAO.getMappedMainCategory())
                .map(mainCategory -> getProductData(pageKey, pageSize, mainCategory, salePeriodMonths))
                .toEither()
                .fold(ApiResponse::failure, ApiResponse::success);
    }

    /**
     * Input rows are keyed by batch UID, and Collectors.toMap throws on a duplicate key. Database
     * rows whose start time is still null after merging are dropped, which removes rows with no
     * matching input unless they already carry a start time.
     */
    private List<CountingData> mergeAdditionalDetails(List<CountingData> input, List<CountingData> fromDb) {
        Map<String, CountingData> inputDataMap = input.stream().collect(Collectors.toMap(CountingData::getBatchUID, c -> c));
        return fromDb.stream()
                .map(cd -> {
                    CountingData data = inputDataMap.get(cd.getBatchUID());
                    if (data != null) {
                        cd.setStartTime(data.getStartTime());
                        cd.setEndTime(data.getEndTime());
                    }
                    return cd;
                })
                .filter(cd -> cd.getStartTime() != null)
                .collect(Collectors.toList());
    }

    /**
     * Makes one lookup for the distinct item codes and groups the stats by item; an item with no
     * stats gets null.
     */
    private List<CountingData> getBarcodeStats(List<CountingData> data) {
        Set<Long> itemCodes = data.stream().map(CountingData::getItemCode).collect(Collectors.toSet());
        List<BarcodeStats> barcodeStats = BaseProductClients.getBaseProduct().fetchItemDetailsBarcodeWise(itemCodes);
        Map<Long, List<BarcodeStats>> barcodeStatsMap = barcodeStats.stream().collect(Collectors.groupingBy(BarcodeStats::getItemCode));
        data.forEach(p -> {
            p.setBarcodeStats(barcodeStatsMap.get(p.getItemCode()));
        });
        return data;
    }

    /**
     * Item codes are collected, details are fetched and merged with the input times, and the
     * result is staged before barcode stats are attached. An empty merge result skips all writes.
     */
    public ApiResponse fetchItemDetails(List<CountingData> dataList) {
        return Try.success(dataList)
                .map(data -> dataList.stream().map(CountingData::getItemCode).collect(Collectors.toSet()))
                .map(data -> BaseProductClients.getBaseProduct().fetchItemDetails(data))
                .map(dbList -> mergeAdditionalDetails(dataList, dbList))
                .map(data -> {
                    if (!data.isEmpty()) {
                        // Old records are purged only when the sync failure count for this key is
                        // zero. Existing rows for these items are always replaced, and the saved
                        // rows continue down the chain.
                        if (dataPushDAO.syncFailureCount("interim_sale_count_sync_ts") == 0) {
                            dataPushDAO.deleteOldCountingDataRecords();
                        }
                        dataPushDAO.deleteExistingCountingDataRecords(data);
                        return dataPushDAO.saveToTempTable(data);
                    }
                    return data;
                })
                .map(this::getBarcodeStats)
                .toEither()
                .fold(ApiResponse::failure, ApiResponse::success);
    }

    public ApiResponse fetchBulkUpdateStatus() {
        // Maps request id to status value, and toMap throws if two pending tasks share a request
        // id. Complete means no task is pending.
        return Try.of(() -> taskDAO.getPendingTasks())
                .map(tasks -> tasks.stream().collect(Collectors.toMap(t -> t.instockRequestId, t -> t.status.value())))
                .map(dataMap -> {
                    BulkUpdateStatus status = new BulkUpdateStatus();
                    status.setComplete(dataMap.size() == 0);
                    status.setData(dataMap);
                    return status;
                })
                .toEither()
                .fold(ApiResponse::failure, ApiResponse::success);
    }

    public ApiResponse registerDevice(HttpServletRequest request, DeviceInfo deviceInfo) {
        // Uses the connection held since construction; a false result becomes a LicenseError
        // failure.
        return Try.of(() -> LicenseUtil.isAuthorizedDevice(request, conn, deviceInfo.getDeviceUUID(), deviceInfo.getRequestedWith(), deviceInfo.getDeviceModelName(), deviceInfo.getUserName()))
                .flatMap(p -> {
                    if(!p) {
                        return Try.failure(new LicenseError("Device license count exceeded"));
                    }
                    return Try.success(ImmutableMap.of("status", "SUCCESS"));
                      })
                .toEither()
                .fold(ApiResponse::failure, ApiResponse::success);
    }

    public ApiResponse fetchSaleCountAnalyticsData(String fromDate, String toDate, Integer fromHour, Integer toHour) {
        // Exceptions from the query are folded into a failure response.
        return Try.of(() -> scheduleDAO.fetchSaleCountAnalyticsData(fromDate, toDate, fromHour, toHour))
                .toEither().fold(ApiResponse::failure, ApiResponse::success);
    }

    /**
     * Works like getBarcodeStats, but the stats are looked up EAN-code-wise.
     */
    private List<CountingData> getEancodeStats(List<CountingData> data) {
        Set<Long> itemCodes = data.stream().map(CountingData::getItemCode).collect(Collectors.toSet());
        List<BarcodeStats> barcodeStats = BaseProductClients.getBaseProduct().fetchItemDetailsEanCodeWise(itemCodes);
        Map<Long, List<BarcodeStats>> barcodeStatsMap = barcodeStats.stream().collect(Collectors.groupingBy(BarcodeStats::getItemCode));
        data.forEach(p -> {
            p.setBarcodeStats(barcodeStatsMap.get(p.getItemCode()));
        });
        return data;
    }

    public ApiResponse fetchSystemStockForItems(Set<Long> items) {
        // Returns details with EAN-code stats attached; unlike fetchItemDetails, nothing is merged
        // or staged.
        return Try.of(() -> BaseProductClients.getBaseProduct().fetchItemDetails(items))
                .map(this::getEancodeStats)
                .toEither()
                .fold(ApiResponse::failure, ApiResponse::success);

    }
}
