/*
 * Writes a goods-received invoice into tables through JDBC batches, runs stored procedures that
 * finalize the invoice or update a supplier's purchase formula, and reads the purchase formula
 * list. SQL text comes from DBQueries by key, so each setter's parameter order must match the
 * placeholders of its query. The header, item and adjustment inserts key their rows with the id
 * from getInvoiceId, and invokeGrnInvoiceSP passes that id to Usp_PurchaseSave. Templates are
 * built from DBHelper::ds when the object is created.
 */
package com.rennero.stockmanagement.grn;

import com.rennero.stockmanagement.db.DBHelper;
import com.rennero.stockmanagement.db.DBQueries;
import com.rennero.stockmanagement.model.GrnInvoiceHeader;
import com.rennero.stockmanagement.model.GrnItemDetails;
import com.rennero.stockmanagement.model.PurchaseFormula;
import com.rennero.stockmanagement.model.PurchaseReturnAdjustment;
import com.rennero.stockmanagement.model.TaxConfiguration;
import com.rennero.stockmanagement.util.Utils;
import com.google.common.collect.ImmutableMap;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaslang.control.Try;

import org.joda.time.LocalDateTime;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class GrnInvoiceDAO {

  private static final Logger logger = Logger.getLogger(GrnInvoiceDAO.class.getName());

  /**
   * Try.get rethrows any exception from DBHelper::ds, so the DAO cannot be constructed without a
   * data source.
   */
  private final NamedParameterJdbcTemplate namedParameterJdbcTemplate =
      Try.of(DBHelper::ds).map(NamedParameterJdbcTemplate::new).get();
  
  /**
   * Used for the batch inserts and as the base of every SimpleJdbcCall.
   */
  private final JdbcTemplate writeTemplate =
	      Try.of(DBHelper::ds).map(JdbcTemplate::new).get();
  
  private final DataSourceTransactionManager transactionManager =
	      Try.of(DBHelper::ds).map(DataSourceTransactionManager::new).get();

  private final TransactionTemplate transactionTemplate =
	      new TransactionTemplate(transactionManager);
 
  /**
   * Inserts exactly one header row: the batch size is fixed at 1 and setValues ignores the row
   * index, binding the same header. It binds 33 parameters, the id first, in the placeholder order
   * of grn.invoice_header_create_query.
   */
  public int[] updateInvoiceHeader(final GrnInvoiceHeader grnInvoiceHeader, 
		  final int id){
	  int[] result = writeTemplate
	          .batchUpdate(DBQueries.forId("grn.invoice_header_create_query"),
	              new BatchPreparedStatementSetter() {
	                public void setValues(PreparedStatement ps, int i) throws SQLException {
	                  // colIndex advances after each bind, so adding or removing one setter shifts
	                  // every later parameter and the query must change in step.
	                  int colIndex = 1;
	                  GrnInvoiceHeader data = grnInvoiceHeader;
	                  // The id comes first in all three inserts, which links header, items and
	                  // adjustments.
	                  ps.setLong(colIndex++, id);
	                  ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(data.getGrnDate()));
	                  ps.setString(colIndex++, data.getInvoiceNo());
	                  ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(data.getInvoiceDate()));
	                  ps.setDouble(colIndex++, data.getNoOfItems());
	                  ps.setInt(colIndex++, data.getSupplierCode());
	                  ps.setDouble(colIndex++, data.getInvoiceAmount());
	                  ps.setDouble(colIndex++, data.getTaxAmount());
	                  ps.setDouble(colIndex++, data.getCgstAmount());
	                  ps.setDouble(colIndex++, data.getSgstAmount());
	                  ps.setDouble(colIndex++, data.getIgstAmount());
	                  ps.setDouble(colIndex++, data.getCessAmount());
	                  ps.setString(colIndex++, data.getPaymentType());
	                  ps.setLong(colIndex++, data.getChqNo());
	                  ps.setLong(colIndex++, data.getChqBankId());
	                  ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(data.getChqDate()));
	                  ps.setDouble(colIndex++, data.getCashDiscAmt());
	                  ps.setDouble(colIndex++, data.getFreightCharges());
	                  ps.setDouble(colIndex++, data.getCashDiscPerc());
	                  ps.setDouble(colIndex++, data.getRoundOff());
	                  ps.setDouble(colIndex++, data.getPayableAmount());
	                  ps.setString(colIndex++, data.getEmployee());
	                  ps.setLong(colIndex++, data.getPoNo());
	                  ps.setDouble(colIndex++, data.getOtherCharge());
	                  ps.setInt(colIndex++, data.getTaxCalcType());
	                  ps.setString(colIndex++, data.getLocation());
	                  ps.setInt(colIndex++, data.getCompanyId());
	                  ps.setInt(colIndex++, data.getDivisionId());
	                  ps.setInt(colIndex++, data.getLocationId());
	                  ps.setInt(colIndex++, data.getInventoryType());
	                  ps.setDouble(colIndex++, data.getSurchargeAmount());
	                  ps.setLong(colIndex++, data.getPurchaseAcknowledgementId());
	                  ps.setDouble(colIndex++, data.getPurchaseReturnAdjustedAmount());
	                }

	                public int getBatchSize() {
	                  return 1;
	                }
	              });
	  return result;
  }
  
  /**
   * Inserts one row per item; getBatchSize returns the list size, so for a 3-item list setValues
   * runs with i = 0, 1 and 2, each binding the same id and 51 parameters. An empty list makes no
   * setValues calls, and a null list throws in getBatchSize.
   */
  public int[] updateInvoiceItemdetails(final List<GrnItemDetails> grnItemDetails, 
		  								final int id){
	  int[] result = writeTemplate
	          .batchUpdate(DBQueries.forId("grn.invoice_item_details_create_query"),
	              new BatchPreparedStatementSetter() {
	                public void setValues(PreparedStatement ps, int i) throws SQLException {
	                  int colIndex = 1;
	                  GrnItemDetails data = grnItemDetails.get(i);
	                  ps.setLong(colIndex++, id);
	                  ps.setLong(colIndex++, data.getSlNo());
	                  ps.setLong(colIndex++, data.getItemCode());
	                  ps.setDouble(colIndex++, data.getQuantity());
	                  ps.setDouble(colIndex++, data.getFreeQuantity());
	                  ps.setString(colIndex++, data.getFreeTag());
	                  ps.setLong(colIndex++, data.getPoSlNo());
	                  ps.setString(colIndex++, data.getConversionType());
	                  ps.setDouble(colIndex++, data.getConversionFactor());
	                  ps.setDouble(colIndex++, data.getCost());
	                  ps.setDouble(colIndex++, data.getTaxPerc());
	                  ps.setDouble(colIndex++, data.getTaxAmount());
	                  ps.setDouble(colIndex++, data.getSaleTaxPerc());
	                  ps.setDouble(colIndex++, data.getSaleTaxAmount());
	                  ps.setDouble(colIndex++, data.getDiscPercentage());
	                  ps.setDouble(colIndex++, data.getDiscAmount());
	                  ps.setDouble(colIndex++, data.getCgstPerc());
	                  ps.setDouble(colIndex++, data.getCgstAmount());
	                  ps.setDouble(colIndex++, data.getSgstPerc());
	                  ps.setDouble(colIndex++, data.getSgstAmount());
	                  ps.setDouble(colIndex++, data.getIgstPerc());
	                  ps.setDouble(colIndex++, data.getIgstAmount());
	                  ps.setDouble(colIndex++, data.getCessPerc());
	                  ps.setDouble(colIndex++, data.getCessAmount());
	                  ps.setDouble(colIndex++, data.getRoiPerc());
	                  ps.setDouble(colIndex++, data.getProfitPerc());
	                  ps.setLong(colIndex++, data.getFormulaId());
	                  ps.setDouble(colIndex++, data.getMrp());
	                  ps.setDouble(colIndex++, data.getSellingPrice());
	                  ps.setString(colIndex++, data.getBatchNo());
	                  ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(data.getExpiryDate()));
	                  ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(data.getPkgDate()));
	                  ps.setString(colIndex++, data.getEanCode());
	                  ps.setDouble(colIndex++, data.getOtherCharge());
	                  ps.setDouble(colIndex++, data.getFreightCharges());
	                  ps.setDouble(colIndex++, data.getGstCode());
	                  ps.setString(colIndex++, data.getHsnCode());
	                  ps.setDouble(colIndex++, data.getNetAmount());
	                  // This timestamp comes from the JVM clock in its default zone as each row is
	                  // bound, not from the database, so rows in one batch can differ slightly.
	                  ps.setTimestamp(colIndex++, Utils.nullSafeTimestamp(LocalDateTime.now().toDate()));
	                  ps.setInt(colIndex++, data.getCompanyId());
	                  ps.setInt(colIndex++, data.getDivisionId());
	                  ps.setInt(colIndex++, data.getLocationId());
	                  ps.setInt(colIndex++, data.getInventoryType());
	                  ps.setDouble(colIndex++, data.getCashDiscount());
	                  ps.setDouble(colIndex++, data.getNetCost());
	                  ps.setDouble(colIndex++, data.getSurchargePerc());
	                  ps.setDouble(colIndex++, data.getSurchargeAmount());
	                  ps.setLong(colIndex++, data.getFreeRefSno());
	                  ps.setString(colIndex++, data.getCustomOffer());
	                  ps.setLong(colIndex++, data.getSourceQty());
	                  ps.setLong(colIndex++, data.getOfferQty());
	                }

	                public int getBatchSize() {
	                  return grnItemDetails.size();
	                }
	              });
	  return result;
  }
  
  /**
   * Follows the item insert's pattern, binding 9 parameters per adjustment row keyed by the shared
   * id. The list parameter is not declared final but is effectively final, which the anonymous
   * class needs.
   */
  public int[] updatePurchaseReturnAdjustmentDetails(List<PurchaseReturnAdjustment> purchaseReturnAdjustmentList, 
		  											final int id){
	  int[] result = writeTemplate
          .batchUpdate(DBQueries.forId("grn.purchase_return_adjust_create_query"),
              new BatchPreparedStatementSetter() {
                public void setValues(PreparedStatement ps, int i) throws SQLException {
                  int colIndex = 1;
                  PurchaseReturnAdjustment data = purchaseReturnAdjustmentList.get(i);
                  ps.setLong(colIndex++, id);
                  ps.setLong(colIndex++, data.getItemCode());
                  ps.setLong(colIndex++, data.getPurchaseReturnSno());
                  ps.setLong(colIndex++, data.getPuchaseReturnNumber());
                  ps.setString(colIndex++, data.getStatus());
                  ps.setDouble(colIndex++, data.getAdjustedAmount());
                  ps.setLong(colIndex++, data.getReturnQty());
                  ps.setLong(colIndex++, data.getItemRowId());
                  ps.setString(colIndex++, data.getPuchaseReturnRefno());
                }

                public int getBatchSize() {
                  return purchaseReturnAdjustmentList.size();
                }
              });
  return result;
  }
  
  /**
   * Reads the id used for the inserts. queryForObject requires exactly one row and throws
   * otherwise, and a NULL value would throw when unboxed on return.
   */
  public int getInvoiceId(){
	  Integer count = namedParameterJdbcTemplate
              .queryForObject(DBQueries.forId("grn.invoice_id_fetch_query"),
            		  ImmutableMap.of("",""), Integer.class);
	  return count;
  }
  
  /**
   * Runs Usp_PurchaseSave for id and returns its GrnNo output as text. printNotRequired is 1 when
   * getPrintRequired is true and 0 otherwise.
   */
  public String invokeGrnInvoiceSP(int id, GrnInvoiceHeader grnInvoiceHeader){
	SimpleJdbcCall jdbcCall = new SimpleJdbcCall(writeTemplate).withProcedureName("Usp_PurchaseSave");
    SqlParameterSource in = new MapSqlParameterSource().addValue("RefMrcNo", id)
    		.addValue("printNotRequired", grnInvoiceHeader.getPrintRequired() ? 1: 0);
    // execute returns the procedure's output parameters by name; they are logged before the status
    // check, so failed runs are logged too.
    Map<String, Object> out = jdbcCall.execute(in);
    logger.log(Level.INFO, "Invoice Info " + out);
    // If either output is missing from the map, toString throws a NullPointerException.
    String purchaseNumber = out.get("GrnNo").toString();
    String status = out.get("GrnStatus").toString();
    // Any status other than success, in any letter case, throws a RuntimeException carrying the
    // status, which GrnInvService turns into a failure response.
    if (!status.equalsIgnoreCase("success")) {
        throw new RuntimeException(
            "Stored procedure Usp_PurchaseSave failed, rolling back data save! Root cause: " + status);
    } 
    return purchaseNumber;
  }
  
  /**
   * Passes the tax code as m_Formula_Config_Id, the supplier code as DistCode and the default flag
   * as 1 or 0. Procedure output is ignored and the same object is returned.
   */
  public TaxConfiguration updateTaxConfiguration(TaxConfiguration taxConfiguration){
	  SimpleJdbcCall jdbcCall = new SimpleJdbcCall(writeTemplate).withProcedureName("Usp_PurchaseFormulaUpdate");
	  SqlParameterSource in = new MapSqlParameterSource().addValue("m_Formula_Config_Id", taxConfiguration.getTaxCode())
		    		.addValue("DistCode", taxConfiguration.getSupplierCode())
		    		.addValue("default", taxConfiguration.getDefault() ? 1: 0);
	  jdbcCall.execute(in);	  
	  return taxConfiguration;
  }
  
  /**
   * Takes no named parameters; each row goes through mapToPurchaseFormula, and no rows gives an
   * empty list.
   */
  public List<PurchaseFormula> getPurchaseFormula(){
	  return namedParameterJdbcTemplate
          .query(DBQueries.forId("grn.fetch_purchase_formula_query"),
        		  ImmutableMap.of(),
        		  this::mapToPurchaseFormula);
  }
  
  /**
   * Per the JDBC ResultSet contract, a SQL NULL reads as false for is_default and 0 for
   * formula_id, while the string columns stay null.
   */
  private PurchaseFormula mapToPurchaseFormula(ResultSet rs, int rowNum) throws SQLException{
	  PurchaseFormula purchaseFormula = new PurchaseFormula();
	  purchaseFormula.setDefault(rs.getBoolean("is_default"));
	  purchaseFormula.setFormulaDescription(rs.getString("formula_description"));
	  purchaseFormula.setFormulaId(rs.getLong("formula_id"));
	  purchaseFormula.setFormulaName(rs.getString("formula_name"));
	  return purchaseFormula;
  }
}
