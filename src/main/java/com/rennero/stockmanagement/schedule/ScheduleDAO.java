/*
 * Reads and writes stock-management data through a NamedParameterJdbcTemplate that is built once
 * per instance from the shared data source. Query text is looked up by id in DBQueries. Some
 * queries first have their ${...} placeholders filled in by StrSubstitutor, and the remaining
 * values are then bound as named parameters. Credential rows are mapped by Base64-decoding the
 * stored token and decrypting it with a key from configuration.
 */
package com.rennero.stockmanagement.schedule;

import com.rennero.raymedi.common.util.BlowFishUtil;
import com.rennero.stockmanagement.db.DBHelper;
import com.rennero.stockmanagement.db.DBQueries;
import com.rennero.stockmanagement.db.RowMappers;
import com.rennero.stockmanagement.model.APIAuthentication;
import com.rennero.stockmanagement.model.SaleCountAnalyticsRecord;
import com.rennero.stockmanagement.util.StockManagementConfig;
import com.google.common.collect.ImmutableMap;

import java.sql.ResultSet;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javaslang.control.Try;

import org.apache.commons.lang.text.StrSubstitutor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class ScheduleDAO {
	private static final Logger logger = Logger.getLogger(ScheduleDAO.class.getName());

	private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

	/**
	 * Try.get rethrows any failure from the data source lookup, so a failed lookup makes
	 * construction throw instead of leaving the template null.
	 */
	public ScheduleDAO() {
		namedParameterJdbcTemplate =
				Try.of(DBHelper::ds)
						.map(NamedParameterJdbcTemplate::new)
						.get();
	}

	/**
	 * Any failure while reading the row, Base64-decoding the token or decrypting it is wrapped in
	 * a RuntimeException, so it surfaces from the query call.
	 */
	private APIAuthentication mapToAPIAuthentication(ResultSet rs, int rowNum) {
		try {
			APIAuthentication authentication = new APIAuthentication();
			authentication.setUser(rs.getString("customer_id"));
			String authDecryptionKey = StockManagementConfig.props().getProperty("auth.decryption.key");
			String encryptedAPIToken = rs.getString("api_token");
			String apiToken = BlowFishUtil.blowfishDecryptionPKCS5(Base64.getDecoder().decode(encryptedAPIToken), authDecryptionKey);
			authentication.setApiToken(apiToken);
			return authentication;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * queryForObject expects exactly one row for the configured product code; Spring throws when
	 * it finds none or more than one.
	 */
	public APIAuthentication fetchAPIAuthenticationCredentials() {
		return namedParameterJdbcTemplate.queryForObject(
				DBQueries.forId("api.fetch_auth_credentials"),
				ImmutableMap.of("productCode", StockManagementConfig.props().getProperty("instock.product.code")),
				this::mapToAPIAuthentication);
	}

	/**
	 * Each value is parsed as an integer from its toString form. A non-numeric value throws and
	 * stops the loop, and the entries already upserted are not undone by this method. The input
	 * map is returned as given.
	 */
	public Map<String, Object> saveOrUpdateConfigs(Map<String, Object> configs) {
		configs.forEach((key, value) -> {
			Integer configValue = Integer.parseInt(value.toString());
			namedParameterJdbcTemplate.update(DBQueries.forId("upsert_configurations_query"),
					ImmutableMap.of("key", key,
							"value", configValue));
		});
		return configs;
	}

	public List<Map<String, Object>> getProductData(Long nextPageItemCode, int pageSize, Long mainCategory, int salePeriodMonths) {
		String query = DBQueries.forId("product_data_fetch_query");
		// These three values are written into the SQL text itself; only the page item code below
		// is bound as a parameter.
		StrSubstitutor substitutor = new StrSubstitutor(ImmutableMap.of("main_category", mainCategory,
				"page_size", pageSize, "sale_period_months", salePeriodMonths));
		String sql = substitutor.replace(query);
		logger.log(Level.INFO, String.format("Get product data final sql: %s", sql));
		return namedParameterJdbcTemplate.queryForList(sql, ImmutableMap.of("pageItemCode", nextPageItemCode));
	}

	/**
	 * A barcode that matches no row makes queryForObject throw rather than return null.
	 */
	public Long fetchRowIdByBarcode(String barcode) {
		return namedParameterJdbcTemplate.queryForObject(DBQueries.forId("api.fetch_row_id_by_barcode_query"),
				ImmutableMap.of("barcode", barcode), Long.class);
	}

	public List<SaleCountAnalyticsRecord> fetchSaleCountAnalyticsData(String fromDate, String toDate, Integer fromHour,
	                                                                  Integer toHour) {
		String baseQuery = DBQueries.forId("sale_count_analytics_data_query");
		// startHour and fromDate are written into the SQL text. fromDate is also bound below as
		// startDate, together with endHour and endDate.
		StrSubstitutor substitutor = new StrSubstitutor(ImmutableMap.of("startHour", fromHour, "fromDate", fromDate));
		String sql = substitutor.replace(baseQuery);
		return namedParameterJdbcTemplate.query(sql, ImmutableMap.of("endHour", toHour, "endDate", toDate,
				"startDate", fromDate), RowMappers::mapToSaleCountAnalyticsRecord);
	}
}
