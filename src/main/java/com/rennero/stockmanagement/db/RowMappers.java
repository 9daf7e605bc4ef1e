/*
 * Static functions that each turn the current ResultSet row into one model object by reading named
 * columns. Their (ResultSet, int) signature matches Spring's RowMapper, so they can be passed as
 * method references to query calls. The private constructor keeps the class from being
 * instantiated.
 */
package com.rennero.stockmanagement.db;

import com.rennero.stockmanagement.model.Category;
import com.rennero.stockmanagement.model.EanCode;
import com.rennero.stockmanagement.model.MainCategory;
import com.rennero.stockmanagement.model.Product;
import com.rennero.stockmanagement.model.SaleCountAnalyticsRecord;
import com.rennero.stockmanagement.model.Variant;
import com.rennero.stockmanagement.task.IInStockTask;
import com.rennero.stockmanagement.task.InStockTaskData;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;

public class RowMappers {

    private RowMappers() { }
    
    /**
     * Builds task data from a task-request row, parsing the metadata column as semicolon-separated
     * key=value pairs.
     */
    public static InStockTaskData toTaskData(ResultSet rs, int rowNum) throws SQLException {
        InStockTaskData data = new InStockTaskData();
        data.id = rs.getLong("tsid");
        data.status = IInStockTask.TaskStatus.forValue(rs.getString("irq_status"));
        data.type = rs.getString("irq_req_type");
        String metadataStr = rs.getString("irq_metadata");
        // For example "a=1;b=2" becomes a map of a to 1 and b to 2; Guava's splitter throws
        // IllegalArgumentException on an entry without "=" or on a repeated key, and returns an
        // unmodifiable map.
        if(!Strings.isNullOrEmpty(metadataStr)){
            data.metadata = Splitter.on(";").withKeyValueSeparator("=").split(metadataStr);
        }else{
            // A null or empty metadata column gives an empty immutable map instead of null, so
            // callers can read metadata without a null check.
            data.metadata = Collections.emptyMap();
        }
        data.createdAt = rs.getTimestamp("irq_created_at");
        data.modifiedAt = rs.getTimestamp("irq_modified_at");
        data.instockRequestId = rs.getLong("irq_instock_req_id");
        return data;
    }

    public static MainCategory mapToMainCategory(ResultSet rs, int rowNum) throws SQLException {
        MainCategory mainCategory = new MainCategory();
        // The department code is numeric while the main category code is read as a string.
        mainCategory.setDepartmentCode(rs.getLong("department_id"));
        mainCategory.setDepartmentName(rs.getString("department_name"));
        mainCategory.setMainCategoryCode(rs.getString("main_category_code"));
        mainCategory.setMainCategoryName(rs.getString("main_category_name"));
        return mainCategory;
    }

    public static Category mapToCategory(ResultSet rs, int rowNum) throws SQLException {
        Category category = new Category();
        category.setAssigneeId(rs.getLong("assignee_id"));
        category.setCategoryCode(rs.getLong("category_code"));
        category.setCategoryName(rs.getString("category_name"));
        category.setMainCategoryCode(rs.getString("main_category_code"));
        category.setAssigneeName(rs.getString("assignee_name"));
        return category;
    }
    public static SaleCountAnalyticsRecord mapToSaleCountAnalyticsRecord(ResultSet rs, int rowNum) throws SQLException {
        SaleCountAnalyticsRecord record = new SaleCountAnalyticsRecord();
        // The date is kept as the string the query returns; no parsing is done here.
        record.setDate(rs.getString("dt"));
        record.setHour(rs.getInt("hr"));
        record.setSaleCount(rs.getLong("sale_count"));
        return record;

    }

    public static Product mapToProduct(ResultSet rs, int rowNum) throws SQLException {
        Product product = new Product();
        product.setItemCode(rs.getLong("item_code"));
        product.setItemName(rs.getString("item_name"));
        product.setItemAlias(rs.getString("item_alias_name"));
        product.setItemDescription(rs.getString("item_description"));
        // Each confirmation flag is true only when the column holds "Y" in either case; null or
        // any other value gives false.
        product.setExpiryDateFLag("Y".equalsIgnoreCase(rs.getString("ExpiryDateConfirmation"))
                ? true : false);
        product.setMfrBatchFlag("Y".equalsIgnoreCase(rs.getString("BatchConfirmation"))
                ?true: false);
        product.setPackedDateFlag("Y".equalsIgnoreCase(rs.getString("PackedDateConfirmation"))
                ?true:false);
        // The timestamp column is read as a long number rather than a date.
        product.setTimestamp(rs.getLong("timestamp"));
        return product;
    }

    public static Variant mapToVariant(ResultSet rs, int rowNum) throws SQLException {
        Variant variant = new Variant();
        variant.setItemCode(rs.getLong("item_code"));
        variant.setMrp(rs.getDouble("mrp"));
        variant.setSelling(rs.getDouble("selling"));
        variant.setCustomOffer(rs.getString("custom_offers"));
        variant.setEanCode(rs.getString("eancode"));
        // Inventory type is read as a long here, while the counting-data mapper reads its
        // book_type as an int.
        variant.setInventoryType(rs.getLong("inventory_type"));
        variant.setMfrBatchNumber(rs.getString("batch_number"));
        variant.setPackedDate(rs.getDate("packed_date"));
        variant.setExpiryDate(rs.getDate("expiry_date"));
        variant.setRowId(rs.getLong("row_id"));
        // Columns that are SQL NULL come back as 0 from getLong and getDouble, so a missing stock
        // or row id cannot be told apart from zero.
        variant.setSystemStock(rs.getDouble("system_stock"));
        return variant;
    }

    public static EanCode mapToEanCode(ResultSet rs, int rowNum) throws SQLException {
        EanCode eanCode = new EanCode();
        // Pairs an EAN code string with the item code it belongs to.
        eanCode.setEanCode(rs.getString("eancode"));
        eanCode.setItemCode(rs.getLong("item_code"));
        return eanCode;

    }

}
