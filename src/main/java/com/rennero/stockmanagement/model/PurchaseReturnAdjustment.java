/*
 * Holds one adjustment entry against a purchase return as a Jackson-bound bean, with each field
 * mapped to a snake_case JSON key and unknown keys ignored on read. It has no logic: getters
 * return fields as stored and setters overwrite them.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseReturnAdjustment {
	
	/**
	 * Jackson needs a no-argument constructor to build the object before filling fields. This one
	 * acts like the implicit default and leaves every field null.
	 */
	public PurchaseReturnAdjustment() {
		super();
	}
	
	@JsonProperty("purchase_return_number")
	private Long puchaseReturnNumber;
	
	@JsonProperty("purchase_return_sno")
	private Long purchaseReturnSno;
	
	@JsonProperty("item_code")
	private Long itemCode;
	
	@JsonProperty("status")
	private String status;
	
	/**
	 * A Long, so a fractional quantity cannot be held. Every field here is a wrapper and stays
	 * null when its key is absent.
	 */
	@JsonProperty("return_qty")
	private Long returnQty;

	@JsonProperty("item_rowid")
	private Long itemRowId;
	
	@JsonProperty("purchase_return_refno")
	private String puchaseReturnRefno;

	/**
	 * A Double that stays null until adjusted_amount is sent or set, with no 0.0 default.
	 */
	@JsonProperty("adjusted_amount")
	private Double adjustedAmount;
	
	public Long getReturnQty() {
		return returnQty;
	}

	public void setReturnQty(Long returnQty) {
		this.returnQty = returnQty;
	}

	public Long getItemRowId() {
		return itemRowId;
	}

	public void setItemRowId(Long itemRowId) {
		this.itemRowId = itemRowId;
	}

	public String getPuchaseReturnRefno() {
		return puchaseReturnRefno;
	}

	public void setPuchaseReturnRefno(String puchaseReturnRefno) {
		this.puchaseReturnRefno = puchaseReturnRefno;
	}

	public Double getAdjustedAmount() {
		return adjustedAmount;
	}

	public void setAdjustedAmount(Double adjustedAmount) {
		this.adjustedAmount = adjustedAmount;
	}

	public Long getPuchaseReturnNumber() {
		return puchaseReturnNumber;
	}

	public void setPurchaseReturnNumber(Long puchaseReturnNumber) {
		this.puchaseReturnNumber = puchaseReturnNumber;
	}

	public Long getPurchaseReturnSno() {
		return purchaseReturnSno;
	}

	public void setPurchaseReturnSno(Long purchaseReturnSno) {
		this.purchaseReturnSno = purchaseReturnSno;
	}

	public Long getItemCode() {
		return itemCode;
	}

	public void setItemCode(Long itemCode) {
		this.itemCode = itemCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
