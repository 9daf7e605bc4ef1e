/*
 * Carries one line item of a goods-received record as a mutable bean that Jackson reads from and
 * writes to JSON, with each field bound to a snake_case key by its @JsonProperty name. The class
 * holds no logic: every getter returns the stored field and every setter overwrites it. Any
 * totals, taxes or conversions kept here are therefore whatever the sender or caller put in, and
 * nothing checks them against each other. Wrapper fields given a 0.0 initializer keep it only
 * while their key is absent, because a JSON null or a null setter argument replaces it with null.
 */
package com.rennero.stockmanagement.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

/**
 * ignoreUnknown = true makes Jackson skip JSON keys that have no matching property, so a payload
 * carrying extra keys still maps. The cost is that a misspelled key is dropped silently and its
 * field keeps its initial value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GrnItemDetails {
    /**
     * Field initializers run in the implicit no-argument constructor Jackson uses, before any JSON
     * is applied, so they act as defaults only for keys missing from the payload.
     */
    @JsonProperty("invoice_id")
    private Long invoiceId;
    /**
     * A primitive int, so an absent sl_no reads as 0 rather than null, and Jackson's default
     * settings also turn a JSON null into 0. A zero serial cannot be told apart from a missing
     * one.
     */
    @JsonProperty("sl_no")
    private int slNo;
    @JsonProperty("item_code")
    private Long itemCode;
    /**
     * Starts at 0.0 so that unboxing on a line without a quantity key does not throw. This holds
     * for every wrapper given 0.0 here, but not for Double fields such as conversionFactor,
     * sellingPrice or netAmount, which start null.
     */
    @JsonProperty("quantity")
    private Double quantity = 0.0;
    @JsonProperty("free_quantity")
    private Double freeQuantity = 0.0;
    @JsonProperty("free_tag")
    private String freeTag;
    /**
     * Primitive int like slNo, so it is 0 when po_sl_no is absent.
     */
    @JsonProperty("po_sl_no")
    private int poSlNo;
    @JsonProperty("conversion_type")
    private String conversionType;
    /**
     * No initializer, so this is null unless sent, and unboxing it while null throws
     * NullPointerException. A factor of 0 is stored as given, with no check.
     */
    @JsonProperty("conversion_factor")
    private Double conversionFactor;
    @JsonProperty("cost")
    private Double cost = 0.0;
    @JsonProperty("tax_perc")
    private Double taxPerc = 0.0;
    @JsonProperty("tax_amount")
    private Double taxAmount = 0.0;
    /**
     * The sale-side tax percent and amount start null, unlike taxPerc and taxAmount, which start
     * at 0.0.
     */
    @JsonProperty("sale_tax_perc")
    private Double saleTaxPerc;
    @JsonProperty("sale_tax_amount")
    private Double saleTaxAmount;
    @JsonProperty("disc_percentage")
    private Double discPercentage = 0.0;
    @JsonProperty("disc_amount")
    private Double discAmount = 0.0;
    @JsonProperty("roi_perc")
    private Double roiPerc = 0.0;
    @JsonProperty("profit_perc")
    private Double profitPerc = 0.0;
    @JsonProperty("mrp")
    private Double mrp = 0.0;
    @JsonProperty("selling_price")
    private Double sellingPrice;
    /**
     * Primitive int, so it is 0 when formula_id is absent.
     */
    @JsonProperty("formula_id")
    private int formulaId;
    @JsonProperty("batch_no")
    private String batchNo;
    @JsonProperty("ean_code")
    private String eanCode;
    /**
     * Initialized to an empty string rather than null, so the getter returns a non-null String
     * when hsn_code is absent. An explicit JSON null still sets it to null.
     */
    @JsonProperty("hsn_code")
    private String hsnCode="";
    @JsonProperty("freight_charges")
    private Double freightCharges = 0.0;
    /**
     * Each cgst, sgst, igst and cess percent and amount pair starts null, unlike taxPerc and
     * taxAmount, so a payload that gives only the combined tax leaves all of them null. The class
     * does not check that the parts add up to taxAmount or that each amount matches its percent.
     */
    @JsonProperty("cgst_perc")
    private Double cgstPerc;
    @JsonProperty("cgst_amount")
    private Double cgstAmount;
    @JsonProperty("sgst_perc")
    private Double sgstPerc;
    @JsonProperty("sgst_amount")
    private Double sgstAmount;
    @JsonProperty("igst_perc")
    private Double igstPerc;
    @JsonProperty("igst_amount")
    private Double igstAmount;
    @JsonProperty("cess_perc")
    private Double cessPerc;
    @JsonProperty("cess_amount")
    private Double cessAmount;
    /**
     * java.util.Date is mutable, and the getter and setter hand over the same object without
     * copying it. Changing a Date returned by getExpiryDate or getPkgDate therefore changes this
     * item's value too.
     */
    @JsonProperty("expiry_date")
    private Date expiryDate;
    @JsonProperty("pkg_date")
    private Date pkgDate;
    @JsonProperty("other_charge")
    private Double otherCharge;
    /**
     * Typed as Double, so a whole number written out comes back with a fraction, for example 5
     * becomes 5.0. Under Jackson's default settings, a JSON string that does not parse as a number
     * fails the whole read.
     */
    @JsonProperty("gst_code")
    private Double gstCode;
    @JsonProperty("net_amount")
    private Double netAmount;
    /**
     * The company, division, location and inventory-type ids are primitive ints, so each reads 0
     * when its key is absent or null under Jackson's defaults.
     */
    @JsonProperty("company_id")
    private int companyId;
    @JsonProperty("division_id")
    private int divisionId;
    @JsonProperty("location_id")
    private int locationId;
    @JsonProperty("inventory_type")
    private int inventoryType;
    @JsonProperty("item_name")
    private String itemName;
    /**
     * A Long wrapper, so it stays null when po_no is absent, unlike the int poSlNo, which becomes
     * 0.
     */
    @JsonProperty("po_no")
    private Long poNo;
    /**
     * Both the order quantity and the received quantity start null. They have no link to quantity,
     * which starts at 0.0, and the class never compares them.
     */
    @JsonProperty("po_quantity")
    private Double poQuantity;
    @JsonProperty("grn_quantity")
    private Double grnQuantity;
    @JsonProperty("cash_discount")
    private Double cashDiscount = 0.0;
    @JsonProperty("net_cost")
    private Double netCost = 0.0;
    /**
     * A primitive int that is 0 when absent. The class itself never rounds any value to it.
     */
    @JsonProperty("decimal_point")
    private int decimalPoint;
    /**
     * Starts null, not empty, when uom_list is absent. getUomList returns the stored list itself,
     * so callers that add to it change this item's list.
     */
    @JsonProperty("uom_list")
    private List<GrnUOM> uomList;
    @JsonProperty("inclusive_tax")
    private String inclusiveTax;
    @JsonProperty("surcharge_amount")
    private Double surchargeAmount;
    @JsonProperty("surcharge_perc")
    private Double surchargePerc;
    
    /**
     * A Long wrapper that stays null when free_ref_sno is absent.
     */
    @JsonProperty("free_ref_sno")
	private Long freeRefSno;
	
    @JsonProperty("custom_offer")
	private String customOffer;
    
    /**
     * sourceQty and offerQty are Longs, so they hold whole numbers, unlike the Double quantity
     * fields. Under Jackson's default settings a fractional JSON number such as 2.5 is truncated
     * to 2.
     */
    @JsonProperty("source_qty")
    private Long sourceQty;
	
    @JsonProperty("offer_qty")
    private Long offerQty;
    
    /**
     * Returns the stored String as given, and the class never parses it.
     */
    public String getCustomOffer() {
		return customOffer;
	}

	public void setCustomOffer(String customOffer) {
		this.customOffer = customOffer;
	}

	

	public Long getSourceQty() {
		return sourceQty;
	}

	public void setSourceQty(Long sourceQty) {
		this.sourceQty = sourceQty;
	}

	public Long getOfferQty() {
		return offerQty;
	}

	public void setOfferQty(Long offerQty) {
		this.offerQty = offerQty;
	}


	public Long getFreeRefSno() {
		return freeRefSno;
	}

	public void setFreeRefSno(Long freeRefSno) {
		this.freeRefSno = freeRefSno;
	}

	public Double getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(Double surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public Double getSurchargePerc() {
        return surchargePerc;
    }

    public void setSurchargePerc(Double surchargePerc) {
        this.surchargePerc = surchargePerc;
    }

    public Long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(Long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public int getSlNo() {
        return slNo;
    }

    public void setSlNo(int slNo) {
        this.slNo = slNo;
    }

    public Long getItemCode() {
        return itemCode;
    }

    public void setItemCode(Long itemCode) {
        this.itemCode = itemCode;
    }

    /**
     * May return null despite the 0.0 default, if the payload sent null or setQuantity(null) was
     * called.
     */
    public Double getQuantity() {
        return quantity;
    }

    /**
     * Accepts null and negative values alike, because nothing here validates quantities.
     */
    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getFreeQuantity() {
        return freeQuantity;
    }

    public void setFreeQuantity(Double freeQuantity) {
        this.freeQuantity = freeQuantity;
    }

    public String getFreeTag() {
        return freeTag;
    }

    public void setFreeTag(String freeTag) {
        this.freeTag = freeTag;
    }

    public int getPoSlNo() {
        return poSlNo;
    }

    public void setPoSlNo(int poSlNo) {
        this.poSlNo = poSlNo;
    }

    public String getConversionType() {
        return conversionType;
    }

    public void setConversionType(String conversionType) {
        this.conversionType = conversionType;
    }

    public Double getConversionFactor() {
        return conversionFactor;
    }

    public void setConversionFactor(Double conversionFactor) {
        this.conversionFactor = conversionFactor;
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public Double getTaxPerc() {
        return taxPerc;
    }

    public void setTaxPerc(Double taxPerc) {
        this.taxPerc = taxPerc;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(Double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public Double getSaleTaxPerc() {
        return saleTaxPerc;
    }

    public void setSaleTaxPerc(Double saleTaxPerc) {
        this.saleTaxPerc = saleTaxPerc;
    }

    public Double getSaleTaxAmount() {
        return saleTaxAmount;
    }

    public void setSaleTaxAmount(Double saleTaxAmount) {
        this.saleTaxAmount = saleTaxAmount;
    }

    public Double getDiscPercentage() {
        return discPercentage;
    }

    public void setDiscPercentage(Double discPercentage) {
        this.discPercentage = discPercentage;
    }

    public Double getDiscAmount() {
        return discAmount;
    }

    public void setDiscAmount(Double discAmount) {
        this.discAmount = discAmount;
    }

    public Double getRoiPerc() {
        return roiPerc;
    }

    public void setRoiPerc(Double roiPerc) {
        this.roiPerc = roiPerc;
    }

    public Double getProfitPerc() {
        return profitPerc;
    }

    public void setProfitPerc(Double profitPerc) {
        this.profitPerc = profitPerc;
    }

    public Double getMrp() {
        return mrp;
    }

    public void setMrp(Double mrp) {
        this.mrp = mrp;
    }

    /**
     * Returns null when selling_price was never sent, because this field has no 0.0 default.
     */
    public Double getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(Double sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public int getFormulaId() {
        return formulaId;
    }

    public void setFormulaId(int formulaId) {
        this.formulaId = formulaId;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getEanCode() {
        return eanCode;
    }

    public void setEanCode(String eanCode) {
        this.eanCode = eanCode;
    }

    public String getHsnCode() {
        return hsnCode;
    }

    public void setHsnCode(String hsnCode) {
        this.hsnCode = hsnCode;
    }

    public Double getFreightCharges() {
        return freightCharges;
    }

    public void setFreightCharges(Double freightCharges) {
        this.freightCharges = freightCharges;
    }

    public Double getCgstPerc() {
        return cgstPerc;
    }

    public void setCgstPerc(Double cgstPerc) {
        this.cgstPerc = cgstPerc;
    }

    public Double getCgstAmount() {
        return cgstAmount;
    }

    public void setCgstAmount(Double cgstAmount) {
        this.cgstAmount = cgstAmount;
    }

    public Double getSgstPerc() {
        return sgstPerc;
    }

    public void setSgstPerc(Double sgstPerc) {
        this.sgstPerc = sgstPerc;
    }

    public Double getSgstAmount() {
        return sgstAmount;
    }

    public void setSgstAmount(Double sgstAmount) {
        this.sgstAmount = sgstAmount;
    }

    public Double getIgstPerc() {
        return igstPerc;
    }

    public void setIgstPerc(Double igstPerc) {
        this.igstPerc = igstPerc;
    }

    public Double getIgstAmount() {
        return igstAmount;
    }

    public void setIgstAmount(Double igstAmount) {
        this.igstAmount = igstAmount;
    }

    public Double getCessPerc() {
        return cessPerc;
    }

    public void setCessPerc(Double cessPerc) {
        this.cessPerc = cessPerc;
    }

    public Double getCessAmount() {
        return cessAmount;
    }

    public void setCessAmount(Double cessAmount) {
        this.cessAmount = cessAmount;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Date getPkgDate() {
        return pkgDate;
    }

    public void setPkgDate(Date pkgDate) {
        this.pkgDate = pkgDate;
    }

    public Double getOtherCharge() {
        return otherCharge;
    }

    public void setOtherCharge(Double otherCharge) {
        this.otherCharge = otherCharge;
    }

    public Double getGstCode() {
        return gstCode;
    }

    /**
     * Stores the Double as given, so it keeps no code formatting such as leading zeros.
     */
    public void setGstCode(Double gstCode) {
        this.gstCode = gstCode;
    }

    public Double getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(Double netAmount) {
        this.netAmount = netAmount;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(int divisionId) {
        this.divisionId = divisionId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getInventoryType() {
        return inventoryType;
    }

    public void setInventoryType(int inventoryType) {
        this.inventoryType = inventoryType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Long getPoNo() {
        return poNo;
    }

    public void setPoNo(Long poNo) {
        this.poNo = poNo;
    }

    public Double getPoQuantity() {
        return poQuantity;
    }

    public void setPoQuantity(Double poQuantity) {
        this.poQuantity = poQuantity;
    }

    public Double getGrnQuantity() {
        return grnQuantity;
    }

    /**
     * Stores the value independently of quantity and poQuantity, so no setter here keeps them
     * consistent.
     */
    public void setGrnQuantity(Double grnQuantity) {
        this.grnQuantity = grnQuantity;
    }

    public Double getCashDiscount() {
        return cashDiscount;
    }

    public void setCashDiscount(Double cashDiscount) {
        this.cashDiscount = cashDiscount;
    }

    public Double getNetCost() {
        return netCost;
    }

    public void setNetCost(Double netCost) {
        this.netCost = netCost;
    }

    /**
     * Returns 0 when decimal_point was absent, because the field is a primitive int.
     */
    public int getDecimalPoint() {
        return decimalPoint;
    }

    public void setDecimalPoint(int decimalPoint) {
        this.decimalPoint = decimalPoint;
    }

    /**
     * Returns the live list or null, never an empty list by default.
     */
    public List<GrnUOM> getUomList() {
        return uomList;
    }

    public void setUomList(List<GrnUOM> uomList) {
        this.uomList = uomList;
    }

    public String getInclusiveTax() {
        return inclusiveTax;
    }

    /**
     * Stores the String as given, and this class reads no flag value from it.
     */
    public void setInclusiveTax(String inclusiveTax) {
        this.inclusiveTax = inclusiveTax;
    }
}
