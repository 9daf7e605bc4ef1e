/*
 * Exposes invoice saving, tax-configuration updates and purchase-formula reads as ApiResponse
 * results by running each GrnInvoiceDAO call inside a Try, so exceptions become failure responses
 * instead of propagating. Saving an invoice needs a fixed call order: fetch an id, write the
 * header, items and return adjustments under that id, then run the stored procedure.
 */
package com.rennero.stockmanagement.grn;

import com.rennero.stockmanagement.model.ApiResponse;
import com.rennero.stockmanagement.model.GrnInvoice;
import com.rennero.stockmanagement.model.TaxConfiguration;

import java.util.logging.Level;
import java.util.logging.Logger;

import javaslang.control.Try;

public class GrnInvService {

  private GrnInvoiceDAO grnInvoiceDAO;

  private static final Logger logger = Logger.getLogger(GrnInvService.class.getName());

  public GrnInvService(GrnInvoiceDAO grnInvoiceDAO) {
    super();
    this.grnInvoiceDAO = grnInvoiceDAO;
  }

  /**
   * Any exception from the id fetch, the three writes or the procedure, including a non-success
   * status, makes the Try a failure.
   */
  public ApiResponse updateInvoiceDetails(GrnInvoice grnInvoice) {
    return Try.success(grnInvoice)
        .map(rec -> {
              int id = grnInvoiceDAO.getInvoiceId();
              logger.log(Level.INFO, "Updating invoice in temp table with id " + id);
              grnInvoiceDAO.updateInvoiceHeader(rec.getGrnInvoiceHeader(), id);
              grnInvoiceDAO.updateInvoiceItemdetails(rec.getGrnItemDetails(), id);
              grnInvoiceDAO.updatePurchaseReturnAdjustmentDetails(rec.getPurchaseReturnAdjustmentList(), id);
              logger.log(Level.INFO, "Updated temp table invoking SP");
              // The purchase number returned by the procedure becomes the success payload.
              return grnInvoiceDAO.invokeGrnInvoiceSP(id, grnInvoice.getGrnInvoiceHeader());
        }).toEither()
        .fold(e -> {
           // The cause is only logged; the caller sees a generic message.
           logger.log(Level.SEVERE, "Error occurred while updating Invoice", e);
           return ApiResponse.failure(new RuntimeException("Update Invoice Failed...Try Later"));
        }, ApiResponse::success);
  }
  
  /**
   * A failure here passes the raw exception to ApiResponse.failure, and success echoes the
   * unchanged input.
   */
  public ApiResponse updateTaxConfiguration(TaxConfiguration taxConfiguration){
	 return Try.success(taxConfiguration)
			 .map(grnInvoiceDAO::updateTaxConfiguration)
			 .toEither()
			 .fold(ApiResponse::failure, ApiResponse::success);
  }
  
  /**
   * Try.of also catches exceptions thrown while reading the formula list.
   */
  public ApiResponse getPurchaseFormula(){
	 return Try.of(()->grnInvoiceDAO.getPurchaseFormula())
	 		   .toEither()
	 		   .fold(ApiResponse::failure, ApiResponse::success);
  }
  
}
