/*
 * Holds a fixed registry of per-product settings, namely the query XML and data-push YAML file
 * names. The static block fills it once, and callers look entries up by product name.
 */
package com.rennero.stockmanagement;

import java.util.HashMap;
import java.util.Map;

public class BaseProductConfigs {
  public static final String RPOS6 = "RPOS6";
  public static final String RPOS7 = "RPOS7";
  public static final String DE = "DE";
  /**
   * Keys are the three upper-case constants; the map is only written during class initialisation.
   */
  private static final Map<String, BaseProductConfig> PRODUCT_CONFIG_MAP = new HashMap<>();

  static {
    registerRPOS6Config();
    registerRPOS7Config();
    registerDEConfig();
  }

  private static void registerRPOS7Config() {
    BaseProductConfig config = new BaseProductConfig();
    config.setBaseProductName(RPOS7);
    config.setQueryXMLFileName("rpos7_sm_queries.xml");
    config.setSyncConfigFileName("rpos7_data_push_config.yaml");
    PRODUCT_CONFIG_MAP.put(RPOS7, config);
  }

  private static void registerRPOS6Config() {
    BaseProductConfig config = new BaseProductConfig();
    config.setBaseProductName(RPOS6);
    config.setQueryXMLFileName("sm_queries.xml");
    config.setSyncConfigFileName("data_push_config.yaml");
    PRODUCT_CONFIG_MAP.put(RPOS6, config);
  }

  private static void registerDEConfig() {
    BaseProductConfig config = new BaseProductConfig();
    config.setBaseProductName(DE);
    config.setQueryXMLFileName("de_sm_queries.xml");
    config.setSyncConfigFileName("de_data_push_config.yaml");
    PRODUCT_CONFIG_MAP.put(DE, config);
  }

  /**
   * Lookup is exact and case-sensitive: "RPOS6" matches, while "rpos6" and null throw
   * RuntimeException.
   */
  public static BaseProductConfig forProduct(String baseProductName) {
    BaseProductConfig value = PRODUCT_CONFIG_MAP.get(baseProductName);
    if (value == null) {
      throw new RuntimeException(
          String.format("No configuration found for base product: %s", baseProductName));
    }
    return value;
  }

  /**
   * Unlike forProduct, the name is upper-cased first, so "de" counts as supported; a null name
   * throws NullPointerException.
   */
  public static boolean isBaseProductSupported(String baseProductName) {
    return PRODUCT_CONFIG_MAP.containsKey(baseProductName.toUpperCase());
  }
}
