/*
 * Provides static helpers: null-to-default conversions for boxed values and dates, a timing
 * wrapper that logs elapsed milliseconds, building an encrypted API auth token from stored
 * credentials, and reading base product and data source settings from configuration.
 */
package com.rennero.stockmanagement.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.raymedi.common.util.BlowFishUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.stockmanagement.BaseProductConfigs;
import com.rennero.stockmanagement.model.APIAuthentication;
import com.rennero.stockmanagement.schedule.ScheduleDAO;
import com.rennero.stockmanagement.schedule.ScheduleService;
import com.google.common.base.Stopwatch;

import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Utils {

  /**
   * The logger is named after ScheduleService, so messages from here appear under that name.
   */
  private static final Logger logger = Logger.getLogger(ScheduleService.class.getName());

  private Utils() {
  }

  /**
   * Null stays null; otherwise the millisecond value is carried into a new Timestamp.
   */
  public static Timestamp nullSafeTimestamp(Date date) {
    if (date != null) {
      return new Timestamp(date.getTime());
    }
    return null;
  }

  /**
   * Null maps to zero, so a missing value and a real zero look the same to callers.
   */
  public static double nullSafeDouble(Double value) {
    return value == null ? 0D : value.doubleValue();
  }

  public static int nullSafeInt(Integer value) {
    return value == null ? 0 : value.intValue();
  }

  public static long nullSafeLong(Long value) {
    return value == null ? 0L : value.longValue();
  }

  /**
   * The finally block logs even when the block throws, e.g. label "load" taking 15 ms gives
   * "[TIME]|load|15 ms".
   */
  public static <T> T logTime(Supplier<T> block, String label) {
    Stopwatch stopwatch = Stopwatch.createStarted();
    try {
      return block.get();
    } finally {
      logger.log(Level.INFO,
          String.format("[TIME]|%s|%s ms", label,
              stopwatch.stop().elapsed(TimeUnit.MILLISECONDS)));
    }
  }

  /**
   * Credentials are read from the database, serialized to JSON with Jackson and encrypted with
   * BlowFish using the configured key; any exception is rethrown as a RuntimeException.
   */
  public static String generateApiAuthToken() {

    try {
      ScheduleDAO scheduleDAO = new ScheduleDAO();
      APIAuthentication apiAuthentication = scheduleDAO.fetchAPIAuthenticationCredentials();
      ObjectMapper mapper = new ObjectMapper();
      String json = mapper.writeValueAsString(apiAuthentication);
      String key = StockManagementConfig.props().getProperty("auth.decryption.key","");
      String token = BlowFishUtil.encryptString(json,key);
      return token;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

  }

  /**
   * Reads the same BaseProduct property that getBaseProduct returns and asks BaseProductConfigs
   * whether it is supported.
   */
  public static boolean isBaseProductSupported() {
    String baseProduct = ConnectionUtil.getDBConfigProperty("BaseProduct");
    return BaseProductConfigs.isBaseProductSupported(baseProduct);
  }

  public static String getBaseProduct(){
    return ConnectionUtil.getDBConfigProperty("BaseProduct");
  }

  /**
   * The company code is wrapped into a JNDI-style name, e.g. "ABC" gives "jdbc/ABCdb"; a null code
   * gives "jdbc/nulldb".
   */
  public static String getDEDsName() throws Exception {
    String connType = DatabaseUtil.getProjectProperty("DEFAULT_COMPANY_TRAN_CODE");
    String dsName = String.format("jdbc/%sdb", connType);
    return dsName;
  }
}
