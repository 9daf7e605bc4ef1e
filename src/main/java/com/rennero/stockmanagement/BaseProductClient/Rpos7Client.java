/*
 * Reads and writes stock-counting data through two Spring JDBC templates built on the data source
 * from DBHelper. saveCountingData inserts one row per CountingData in a single batch, numbering
 * rows from 1 in list order. It then runs a separate batch for each entry that has piecewise
 * barcodes, tagging those rows with the same 1-based number, so the position in the list links the
 * two tables. invokeDataMigrationSP runs a stored procedure and returns its reference number or
 * throws on a failed status. The fetch methods bind a set of item codes to a named query and map
 * each row to CountingData or BarcodeStats.
 */
package com.rennero.stockmanagement.BaseProductClient;

import com.rennero.stockmanagement.db.DBHelper;
import com.rennero.stockmanagement.db.DBQueries;
import com.rennero.stockmanagement.model.BarcodeStats;
import com.rennero.stockmanagement.model.CountingData;
import com.rennero.stockmanagement.util.Utils;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javaslang.control.Try;

import org.joda.time.LocalDateTime;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;

public class Rpos7Client implements IBaseProductClient {
    private static final Logger logger = Logger.getLogger(Rpos7Client.class.getName());

    /**
     * In the shown methods this template runs only the read queries, since it lets the item-code
     * set be bound by name.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    /**
     * Used for the batch inserts and the stored-procedure call.
     */
    private final JdbcTemplate writeTemplate;

    public Rpos7Client() {
        // Each field calls DBHelper.ds separately; if obtaining the data source fails, get()
        // rethrows that failure, so the client cannot be constructed without a working data
        // source.
        this.namedParameterJdbcTemplate = Try.of(DBHelper::ds).map(NamedParameterJdbcTemplate::new).get();
        this.writeTemplate = Try.of(DBHelper::ds).map(JdbcTemplate::new).get();
    }

    @Override
    public int saveCountingData(List<CountingData> countingDataList) {
        // The result is the sum of the per-statement update counts that JDBC reports for the main
        // batch; the barcode inserts run afterwards and add nothing to it.
        int result = Arrays.stream(saveCountingDataInternal(countingDataList)).sum();
        // Must come after the main insert and reuse the same list order, because each barcode row
        // carries the 1-based list position assigned there.
        saveCountingDataPiecewiseBarcode(countingDataList);
        return result;
    }


    /**
     * Sends the whole list as one batch of the counting_data_create_query statement; an empty list
     * gives a batch of size zero.
     */
    private int[] saveCountingDataInternal(List<CountingData> countingDataList) {
        int[] result = writeTemplate.batchUpdate(
                DBQueries.forId("counting_data_create_query"),
                new BatchPreparedStatementSetter() {
                    @Override
                    public void setValues(PreparedStatement ps, int i)
                            throws SQLException {
                        // The thirty parameters are bound by position, so their order here must
                        // match the placeholders of counting_data_create_query exactly.
                        int colIndex = 1;
                        CountingData data = countingDataList.get(i);
                        ps.setLong(colIndex++, data.getSessionId());
                        // 1-based position in the list, for example the third entry gets 3;
                        // saveCountingDataPiecewiseBarcode passes the same number for that entry's
                        // barcode rows.
                        ps.setInt(colIndex++, i + 1);
                        ps.setLong(colIndex++, data.getItemCode());
                        ps.setDouble(colIndex++, data.getQuantity());
                        ps.setDouble(colIndex++, Utils.nullSafeDouble(data.getCostPrice()));
                        ps.setDouble(colIndex++, data.getSellingPrice());
                        ps.setDouble(colIndex++, data.getMrp());
                        ps.setLong(colIndex++, Utils.nullSafeLong(data.getCompanyId()));
                        ps.setLong(colIndex++, Utils.nullSafeLong(data.getDivisionId()));
                        ps.setLong(colIndex++, Utils.nullSafeLong(data.getLocationId()));
                        ps.setString(colIndex++, data.getCustomOffers());
                        ps.setString(colIndex++, data.getMfrBatchNumber());
                        ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(data.getExpiryDate()));
                        ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(data.getPackedDate()));
                        // Goes through toString and back to double so any numeric bag count type
                        // is accepted; a null bag count stays null for the null-safe call below.
                        Double bagCount = data.getBagCount() == null ? null : Double.parseDouble(data.getBagCount().toString());
                        ps.setDouble(colIndex++, Utils.nullSafeDouble(bagCount));
                        ps.setInt(colIndex++, data.getStockClassId());
                        ps.setString(colIndex++, data.getEanCode());
                        ps.setInt(colIndex++, Utils.nullSafeInt(data.getInventoryType()));
                        ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(data.getStartTime()));
                        ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(data.getEndTime()));
                        ps.setDouble(colIndex++, Utils.nullSafeDouble(data.getScannedQuantity()));
                        ps.setDouble(colIndex++, Utils.nullSafeDouble(data.getSystemStock()));
                        // The creation time comes from the local clock when each row is bound, not
                        // from the data, so rows in one batch can differ slightly.
                        ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp((LocalDateTime.now().toDate())));
                        ps.setString(colIndex++, data.getClientUID());
                        ps.setLong(colIndex++, Utils.nullSafeLong(data.getRowId()));
                        ps.setLong(colIndex++, data.getStockUpdateRequestId());
                        ps.setString(colIndex++, data.getUpdateRemarks());
                        ps.setInt(colIndex++, data.getProductTypeCode());
                        ps.setInt(colIndex++,data.getVerticalId());
                        // A missing barcode value is stored as an empty string rather than SQL
                        // NULL.
                        ps.setString(colIndex++, Strings.nullToEmpty(data.getBarcodeValue()));
                    }

                    @Override
                    public int getBatchSize() {
                        return countingDataList.size();
                    }
                });
        return result;
    }

    /**
     * Walks the list by index so each entry's position i + 1 matches the number given to its main
     * row; entries whose barcode list is null or empty get no barcode rows.
     */
    private void saveCountingDataPiecewiseBarcode(List<CountingData> countingDataList) {
        for (int i = 0; i < countingDataList.size(); i++) {
            if (countingDataList.get(i).getPiecewiseBarcodes() != null && !countingDataList.get(i).getPiecewiseBarcodes().isEmpty()) {
                saveCountingDataPiecewiseBarcodeInternal(i + 1, countingDataList.get(i));
            }
        }
    }

    /**
     * Writes one row per piecewise barcode of a single entry, each with the entry's session id,
     * its list position and row id; for example an entry at index 1 with three barcodes gives
     * three rows all numbered 2. The caller ignores the returned counts.
     */
    private int[] saveCountingDataPiecewiseBarcodeInternal(int batchNumber, CountingData countingData) {
        return writeTemplate.batchUpdate(
                DBQueries.forId("unique_barcode_insert_query"),
                new BatchPreparedStatementSetter() {
                    @Override
                    public void setValues(PreparedStatement preparedStatement, int i) throws SQLException {
                        int colIndex = 1;
                        preparedStatement.setLong(colIndex++, countingData.getSessionId());
                        preparedStatement.setInt(colIndex++, batchNumber);
                        preparedStatement.setString(colIndex++,
                                countingData.getPiecewiseBarcodes().get(i));
                        preparedStatement.setLong(colIndex++, countingData.getRowId());
                    }

                    @Override
                    public int getBatchSize() {
                        return countingData.getPiecewiseBarcodes().size();
                    }
                });
    }

    @Override
    public Integer invokeDataMigrationSP(String userId, String updateBatchID) {
        // A new call object is built on every invocation, so the procedure's parameter metadata is
        // looked up each time.
        SimpleJdbcCall jdbcCall = new SimpleJdbcCall(writeTemplate)
                .withProcedureName("Usp_PhysicalStockUpdate");

        // The user id and batch id are bound to the procedure's empid and client_uid parameters by
        // name.
        SqlParameterSource in = new MapSqlParameterSource().addValue("empid", userId)
                .addValue("client_uid", updateBatchID);

        Map<String, Object> out = jdbcCall.execute(in);

        String result = out.get("updateStatus").toString();

        // Any status other than "success", ignoring case, is turned into an exception that carries
        // the procedure's message; RefNo is parsed only after that check.
        if (!result.equalsIgnoreCase("success")) {
            throw new RuntimeException("StockUpdate failed,Root cause:" + result);
        }
        // RefNo is read through its string form, so a non-numeric value throws
        // NumberFormatException.
        Integer transactionId = Integer.parseInt(out.get("RefNo").toString());
        return transactionId;
    }

	@Override
	public List<CountingData> fetchItemDetails(Set<Long> itemCodes) {
		// NamedParameterJdbcTemplate expands the itemCodes collection into a comma-separated list
		// of placeholders, which suits an IN clause in the query.
		String query = DBQueries.forId("item_details_fetch_query");
        return namedParameterJdbcTemplate.query(query,
        		ImmutableMap.of("itemCodes", itemCodes),
                (RowMapper<CountingData>) this::mapToCountingData);
	}
    
    /**
     * Fills only the price, batch, location and system stock fields from one row; numeric columns
     * that are SQL NULL arrive as 0 under JDBC getDouble and getLong, while getDate and getString
     * give null.
     */
    private CountingData mapToCountingData(ResultSet rs, int rowNum) throws SQLException {
    	CountingData data = new CountingData();
    	data.setBatchUID(rs.getString("batch_uid"));
        data.setSellingPrice(rs.getDouble("selling_price"));
        data.setMrp(rs.getDouble("mrp"));
        data.setExpiryDate(rs.getDate("expiry_date"));
        data.setPackedDate(rs.getDate("packed_date"));
        data.setMfrBatchNumber(rs.getString("mfr_batch_number"));
        data.setCustomOffers(rs.getString("custom_offers"));
        data.setItemCode(rs.getLong("item_code"));
        // The balance_stock column becomes the system stock that counted quantities are later
        // saved against.
        data.setSystemStock(rs.getDouble("balance_stock"));
        data.setLocationId(rs.getLong("location_id"));
        data.setCompanyId(rs.getLong("company_id"));
        data.setDivisionId(rs.getLong("division_id"));
        data.setInventoryType(rs.getInt("book_type"));
        data.setPosExpiredStock(rs.getDouble("expired_stock"));
        data.setPosDamagedStock(rs.getDouble("damaged_stock"));
        data.setPosNormalStock(rs.getDouble("normal_stock"));
        data.setSystemBagCount(rs.getLong("system_bag_count"));
        data.setSystemNormalBagCount(rs.getLong("system_normal_bag_count"));
        data.setSystemDamagedBagCount(rs.getLong("system_damaged_bag_count"));
        data.setSystemExpiredBagCount(rs.getLong("system_expired_bag_count"));
        return data;
    }

    /**
     * Shares mapToBarcodeStats with the EAN-code query, so both queries must return the same
     * column names.
     */
    @Override
    public List<BarcodeStats> fetchItemDetailsBarcodeWise(Set<Long> itemCodes) {
        String query = DBQueries.forId("item_detail_fetch_query_barcodewise");
        return namedParameterJdbcTemplate.query(query,
                ImmutableMap.of("itemCodes", itemCodes),
                (RowMapper<BarcodeStats>) this::mapToBarcodeStats);
    }

    @Override
    public List<BarcodeStats> fetchItemDetailsEanCodeWise(Set<Long> itemCodes) {
        String query = DBQueries.forId("item_detail_fetch_query_eancodewise");
        return namedParameterJdbcTemplate.query(query,
                ImmutableMap.of("itemCodes", itemCodes),
                (RowMapper<BarcodeStats>) this::mapToBarcodeStats);
    }

    /**
     * Called once per result row; as in the other mapper, NULL numeric columns become 0 rather
     * than null.
     */
    private BarcodeStats mapToBarcodeStats(ResultSet rs, int rowNum) throws SQLException {
        BarcodeStats barcodeStats = new BarcodeStats();
        barcodeStats.setValue(rs.getString("barcode"));
        barcodeStats.setBatchUID(rs.getString("batch_uid"));
        barcodeStats.setSystemStock(rs.getDouble("system_stock"));
        barcodeStats.setDamageSystemStock(rs.getDouble("damage_stock"));
        barcodeStats.setNormalSystemStock(rs.getDouble("normal_stock"));
        barcodeStats.setExpiredSystemStock(rs.getDouble("expired_stock"));
        barcodeStats.setItemCode(rs.getLong("item_code"));
        barcodeStats.setLocationId(rs.getLong("location_id"));
        return barcodeStats;
    }
}
