/*
 * Holds shared string and integer codes used across stock management: POS attribute names, sync
 * actions, stock classes, session and sync states, data-push results, header names, task types and
 * base product codes. Related values are grouped by comment and compared against data, headers or
 * configuration elsewhere.
 */
package com.rennero.stockmanagement.util;

public class Constants {

  /**
   * The private constructor keeps this a holder of static values only.
   */
  private Constants() {
  }

  // Used for pos attributes.
  public static final String ATTR_SELLING_PRICE = "SELLING_PRICE";
  public static final String ATTR_MRP = "MRP";
  public static final String ATTR_PACKED_DATE = "PACKED_DATE";
  public static final String ATTR_MFR_BATCH = "MFR_BATCH";
  public static final String ATTR_EXP_DATE = "EXPIRY_DATE";
  public static final String ATTR_CUST_OFFER = "CUSTOM_OFFER";

  //Used for Stock Sync Actions
  public static final String SYNCACTION_UPDATE = "UPDATE";
  public static final String SYNCACTION_DELETE = "DELETE";

  // stock types
  public static final int STOCK_CLASS_NORMAL = 1;
  public static final int STOCK_CLASS_DAMAGED = 2;
  public static final int STOCK_CLASS_EXPIRED = 3;

  // Inventory_Type
  public static final int INVENTORY_TYPE_FIRST_ACCOUNT = 1;

  // session status
  public static final int SESSION_STATUS_NEW = 1;
  public static final int SESSION_STATUS_IN_PROGRESS = 2;
  public static final int SESSION_STATUS_COMPLETED = 3;
  public static final int SESSION_STATUS_NOT_DONE = 4;

  //data push status constants
  public static final String STATUS_SUCCESS = "SUCCESS";
  public static final String STATUS_FAILURE = "FAILURE";

  //stock update open status
  public static final String STOCK_UPDATE_OPEN_STATUS = "Open";

  //Counting Status
  public static final String COUNTING_STATS_CORRECT = "CORRECT";
  public static final String COUNTING_STATS_NEW = "NEW";

  public static final String AUTH_TOKEN_HEADER_NAME = "X-Auth-Token";
  public static final String X_IN_STOCK_AUTHENTICATION_TOKEN = "X-InStock-Authentication-Token";

  //Synchronize Status
  public static final String SYNC_NOT_STARTED_STATUS = "0";
  public static final String SYNC_STARTED_STATUS = "1";
  public static final String SYNC_COMPLETED_STATUS = "2";

  // Instock Task types
  public static final String INSTOCK_TASK_TYPE_STOCK_UPDATE = "STKUPDT";

  public static final String POS_DATA_SYNC_STATUS = "POS_DATA_SYNC_STATUS";

  public static final String BASE_PRODUCT_RPOS6 = "RPOS6";
  public static final String BASE_PRODUCT_RPOS7 = "RPOS7";
  public static final String BASE_PRODUCT_DE = "DE";
}
