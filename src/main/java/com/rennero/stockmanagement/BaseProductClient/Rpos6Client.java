/*
 * Carries out the RPOS6 base product's stock-counting database work with Spring JDBC templates
 * over DBHelper's data source. Counting rows go to the database in a single JDBC batch, and
 * Usp_PhysicalStockUpdate applies an identified batch and yields a reference number. Item details
 * come back by item code as CountingData. Stock per barcode and per EAN code is read through two
 * separate queries that share one BarcodeStats row mapper.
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
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;

public class Rpos6Client implements IBaseProductClient {
  private static final Logger logger = Logger.getLogger(Rpos6Client.class.getName());
  private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
  private final JdbcTemplate writeTemplate;

  /**
   * A failure in DBHelper.ds surfaces from Try.get, so the constructor throws instead of leaving a
   * template unset.
   */
  public Rpos6Client() {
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
    // setValues is called with i from 0 to size minus one, binding each list element as one row of
    // counting_data_create_query.
    int[] result = writeTemplate.batchUpdate(DBQueries.forId("counting_data_create_query"), new BatchPreparedStatementSetter() {
      @Override
      public void setValues(PreparedStatement ps, int i) throws SQLException {
        // Thirty placeholders per row are filled by position; this order must stay in step with
        // the SQL text.
        int colIndex = 1;
        CountingData data = countingDataList.get(i);
        ps.setLong(colIndex++, data.getSessionId());
        // The list position plus one serves as the row sequence, e.g. index 4 binds 5.
        ps.setInt(colIndex++, i + 1);
        ps.setLong(colIndex++, data.getItemCode());
        ps.setDouble(colIndex++, data.getQuantity());
        // Getters wrapped in Utils.nullSafe* are those handled as nullable; unwrapped ones feed
        // primitive setters directly.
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
        // Bag count goes through toString then parse; a null bag count stays null for the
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
        // Each row gets the clock time at the moment it is bound.
        ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(LocalDateTime.now().toDate()));
        ps.setString(colIndex++, data.getClientUID());
        ps.setLong(colIndex++, Utils.nullSafeLong(data.getRowId()));
        ps.setLong(colIndex++, data.getStockUpdateRequestId());
        ps.setString(colIndex++, data.getUpdateRemarks());
        ps.setInt(colIndex++, data.getProductTypeCode());
        ps.setInt(colIndex++, data.getVerticalId());
        // The barcode is the last placeholder; null becomes an empty string.
        ps.setString(colIndex++, Strings.nullToEmpty(data.getBarcodeValue()));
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
    // Sends empid and client_uid to the procedure; updateStatus and RefNo must both come back, as
    // toString on an absent entry throws NullPointerException.
    SimpleJdbcCall jdbcCall = new SimpleJdbcCall(writeTemplate).withProcedureName("Usp_PhysicalStockUpdate");
    SqlParameterSource in = new MapSqlParameterSource().addValue("empid", userId).addValue("client_uid", updateBatchID);
    Map<String, Object> out = jdbcCall.execute(in);
    String result = out.get("updateStatus").toString();
    // Any status other than success, compared ignoring case, aborts before RefNo is read, and the
    // exception message carries the returned status.
    if (!result.equalsIgnoreCase("success")) {
      throw new RuntimeException("StockUpdate failed,Root cause:" + result);
    }
    // parseInt rejects a RefNo that is not an int-range whole number with NumberFormatException.
    Integer transactionId = Integer.parseInt(out.get("RefNo").toString());
    return transactionId;
  }

  @Override
  public List<CountingData> fetchItemDetails(Set<Long> itemCodes) {
    // The itemCodes set is expanded by NamedParameterJdbcTemplate into one placeholder per
    // element; ImmutableMap.of throws on a null set.
    String query = DBQueries.forId("item_details_fetch_query");
    return this.namedParameterJdbcTemplate.query(
        query, ImmutableMap.of("itemCodes", itemCodes), this::mapToCountingData);
  }

  /**
   * Builds one CountingData per row; numeric columns holding SQL NULL read as 0, date and string
   * columns as null.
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
    return data;
  }

  @Override
  public List<BarcodeStats> fetchItemDetailsBarcodeWise(Set<Long> itemCodes) {
    // Runs the barcode-wise query for the given item codes and maps each row to BarcodeStats.
    String query = DBQueries.forId("item_detail_fetch_query_barcodewise");
    return this.namedParameterJdbcTemplate.query(
        query, ImmutableMap.of("itemCodes", itemCodes), this::mapToBarcodeStats);
  }

  @Override
  public List<BarcodeStats> fetchItemDetailsEanCodeWise(Set<Long> itemCodes) {
    // Same shape as the barcode-wise call, with the EAN-wise query; both queries must return the
    // columns mapToBarcodeStats reads.
    String query = DBQueries.forId("item_detail_fetch_query_eancodewise");
    return this.namedParameterJdbcTemplate.query(
        query, ImmutableMap.of("itemCodes", itemCodes), this::mapToBarcodeStats);
  }

  /**
   * The barcode column fills value for both queries; NULL numeric columns become 0.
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
