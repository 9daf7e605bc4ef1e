/*
 * Runs the stock-counting database work for the DE base product through Spring JDBC templates
 * built on DBHelper's data source. Counting rows are written in one JDBC batch. A separate call
 * runs the stored procedure Usp_PhysicalStockUpdate for a batch identified by its client UID and
 * returns a reference number. Item details are read back by item code into CountingData objects,
 * while the barcode-wise and EAN-wise lookups run no query and return empty lists.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javaslang.control.Try;

import org.joda.time.LocalDateTime;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;

public class DEClient implements IBaseProductClient {
  private static final Logger logger = Logger.getLogger(Rpos6Client.class.getName());
  private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
  private final JdbcTemplate writeTemplate;

  /**
   * Both templates wrap the data source from DBHelper.ds; if that call fails, get on the failed
   * Try throws, so no client is constructed.
   */
  public DEClient() {
    namedParameterJdbcTemplate = Try
        .of(DBHelper::ds)
        .map(NamedParameterJdbcTemplate::new)
        .get();

    writeTemplate = Try
        .of(DBHelper::ds)
        .map(JdbcTemplate::new)
        .get();
  }

  @Override
  public int saveCountingData(List<CountingData> countingDataList) {
    return Arrays.stream(saveCountingDataInternal(countingDataList)).sum();
  }

  private int[] saveCountingDataInternal(List<CountingData> countingDataList) {
    // getBatchSize makes setValues run once per list element, index 0 upward, and each run binds
    // one row of the insert named counting_data_create_query.
    int[] result = writeTemplate.batchUpdate(DBQueries.forId("counting_data_create_query"), new BatchPreparedStatementSetter() {
      @Override
      public void setValues(PreparedStatement ps, int i) throws SQLException {
        // Placeholders are filled strictly by position, 32 per row; any added or reordered value
        // must match the parameter order of the query text.
        int colIndex = 1;
        CountingData data = countingDataList.get(i);
        ps.setLong(colIndex++, data.getSessionId());
        // Row sequence is the 1-based list position, so the first element gets 1 and the third
        // gets 3.
        ps.setInt(colIndex++, i + 1);
        ps.setLong(colIndex++, data.getItemCode());
        ps.setDouble(colIndex++, data.getQuantity());
        // Values passed through Utils.nullSafe* are the ones treated as possibly null here; the
        // rest go straight to the primitive setters.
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
        // getBagCount is converted through its string form; a null bag count stays null for the
        // null-safe call.
        Double bagCount = data.getBagCount() == null ? null : Double.parseDouble(data.getBagCount().toString());
        ps.setDouble(colIndex++, Utils.nullSafeDouble(bagCount));
        ps.setInt(colIndex++, data.getStockClassId());
        ps.setString(colIndex++, data.getEanCode());
        ps.setInt(colIndex++, Utils.nullSafeInt(data.getInventoryType()));
        ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(data.getStartTime()));
        ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(data.getEndTime()));
        ps.setDouble(colIndex++, Utils.nullSafeDouble(data.getScannedQuantity()));
        ps.setDouble(colIndex++, Utils.nullSafeDouble(data.getSystemStock()));
        // The timestamp is taken as each row is bound, not once per batch, so rows in one batch
        // can carry slightly different times.
        ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(LocalDateTime.now().toDate()));
        ps.setString(colIndex++, data.getClientUID());
        ps.setLong(colIndex++, Utils.nullSafeLong(data.getRowId()));
        ps.setLong(colIndex++, data.getStockUpdateRequestId());
        ps.setString(colIndex++, data.getUpdateRemarks());
        ps.setInt(colIndex++, data.getProductTypeCode());
        ps.setInt(colIndex++, data.getVerticalId());
        // A null barcode is stored as an empty string rather than SQL NULL.
        ps.setString(colIndex++, Strings.nullToEmpty(data.getBarcodeValue()));
        // The two free-quantity values are the last of the 32 placeholders.
        ps.setDouble(colIndex++, Utils.nullSafeDouble(data.getFreeQuantity()));
        ps.setDouble(colIndex++, Utils.nullSafeDouble(data.getSystemFreeQuantity()));
      }

      @Override
      public int getBatchSize() {
        return countingDataList.size();
      }
    });
    return result;
  }

  @Override
  public Integer invokeDataMigrationSP(String userId, String updateBatchID) {
    // The procedure takes the user as empid and the batch as client_uid; its result map must hold
    // updateStatus and RefNo, since toString on a missing entry throws NullPointerException.
    SimpleJdbcCall jdbcCall = new SimpleJdbcCall(writeTemplate).withProcedureName("Usp_PhysicalStockUpdate");
    SqlParameterSource in = new MapSqlParameterSource().addValue("empid", userId).addValue("client_uid", updateBatchID);
    Map<String, Object> out = jdbcCall.execute(in);
    String result = out.get("updateStatus").toString();
    // RefNo is parsed only after the status check, so a failure keeps its own message.
    if (!result.equalsIgnoreCase("success")) {
      throw new RuntimeException("StockUpdate failed,Root cause:" + result);
    }
    // RefNo must be a whole number in int range, otherwise parseInt throws NumberFormatException.
    Integer transactionId = Integer.parseInt(out.get("RefNo").toString());
    return transactionId;
  }

  @Override
  public List<CountingData> fetchItemDetails(Set<Long> itemCodes) {
    // NamedParameterJdbcTemplate expands the itemCodes collection into one placeholder per code; a
    // null set fails earlier, as ImmutableMap.of rejects null values.
    String query = DBQueries.forId("item_details_fetch_query");
    return this.namedParameterJdbcTemplate.query(
        query, ImmutableMap.of("itemCodes", itemCodes), this::mapToCountingData);
  }

  /**
   * Maps one result row; for SQL NULL, getDouble, getLong and getInt yield 0, while getDate and
   * getString yield null.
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
    // free_quantity is stored as the system free quantity, not the counted one.
    data.setSystemFreeQuantity(rs.getDouble("free_quantity"));
    return data;
  }

  @Override
  public List<BarcodeStats> fetchItemDetailsBarcodeWise(Set<Long> itemCodes) {
    return new ArrayList<>();
  }

  @Override
  public List<BarcodeStats> fetchItemDetailsEanCodeWise(Set<Long> itemCodes) {
    return new ArrayList<>();
  }
}
