/*
 * Connects the sync jobs to SAM and to the base database. sync serialises a request with the
 * shared mapper, posts it to samUrl plus a path and maps the answer into the given type, while
 * getRoleMap reads roles by GET. Customer values come from one sam_config row each, and active
 * tenants from tenant_master. Named locks are sam_sync_lock rows tagged with the caller's JVM and
 * thread, so acquire and release must run on one thread.
 */
package com.rennero.common.license.sync.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.common.license.sync.job.SAMSyncJob;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.lang.management.ManagementFactory;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Calls to the SAM account service, the customer's configuration, the tenant list and the named
 * locks of the sync jobs, and their one-shot schedules.
 */
public class SAMSyncUtil {

	private static final Logger LOGGER = Logger.getLogger("SAMSyncUtil.class");

	/**
	 * Base URL of the SAM account service.
	 */
	public static String samUrl = SetupConfig.getProperty("sam.url");

	/**
	 * Reads and writes private fields directly, so the model classes need no getters, and ignores
	 * answer fields that the target type lacks.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	/**
	 * The SAM, config and schedule methods report failures as this type, either wrapping the cause
	 * or giving a message.
	 */
	public static class SyncException extends Exception {

		private static final long serialVersionUID = 1L;

		public SyncException(Throwable cause) {
			super(cause);
		}

		public SyncException(String message) {
			super(message);
		}
	}

	/**
	 * True only when the web_reporter setting is "true", ignoring case; a missing or other value
	 * gives false.
	 */
	public static boolean isWebReporter() {
		return Boolean.parseBoolean(SetupConfig.getProperty("web_reporter"));
	}

	/**
	 * Posts the request as JSON to the SAM path and reads the JSON answer: as the form field "data"
	 * when formPost is set, else as the body.
	 */
	public static <T> T sync(Object request, String path, Class<T> type, boolean formPost, String label)
			throws SyncException {
		try {
			String json = MAPPER.writeValueAsString(request);
			HttpRequest.Builder post = HttpRequest.newBuilder(URI.create(samUrl + path));
			// Form mode sends the JSON URL-encoded in the field data, for example {"a":1} as
			// data=%7B%22a%22%3A1%7D; otherwise the raw JSON is the body.
			if (formPost) {
				post.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers
						.ofString("data=" + URLEncoder.encode(json, StandardCharsets.UTF_8)));
			} else {
				post.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json));
			}
			HttpResponse<String> response = CLIENT.send(post.build(), HttpResponse.BodyHandlers.ofString());
			LOGGER.log(Level.INFO, label + " to SAM " + path + ": HTTP " + response.statusCode());
			// Any status but 200 fails before parsing, with the body kept in the message.
			if (response.statusCode() != 200) {
				throw new SyncException(label + " failed with HTTP " + response.statusCode() + ": " + response.body());
			}
			return MAPPER.readValue(response.body(), type);
		} catch (SyncException exception) {
			throw exception;
		} catch (Exception exception) {
			throw new SyncException(exception);
		}
	}

	/**
	 * Role id to role name, as SAM keeps them.
	 */
	public static Map<String, String> getRoleMap() throws SyncException {
		try {
			// A plain GET whose body is parsed as one JSON object with its key order kept; a body
			// that is not an object fails as SyncException.
			HttpResponse<String> response = CLIENT.send(HttpRequest.newBuilder(URI.create(samUrl + "/get_roles.php")).build(),
					HttpResponse.BodyHandlers.ofString());
			return MAPPER.readValue(response.body(), LinkedHashMap.class);
		} catch (Exception exception) {
			throw new SyncException(exception);
		}
	}

	private static String getConfigValue(Connection connection, String key) throws SyncException {
		// Reads one key; a missing row fails with a message naming the key, while a row whose
		// value is NULL returns null.
		try (PreparedStatement ps = connection.prepareStatement("SELECT CONFIG_VALUE FROM sam_config WHERE CONFIG_KEY = ?")) {
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new SyncException(key + " is missing in sam_config");
				}
				return rs.getString(1);
			}
		} catch (SyncException exception) {
			throw exception;
		} catch (Exception exception) {
			throw new SyncException(exception);
		}
	}

	public static String getCustomerID(Connection connection) throws SyncException {
		return getConfigValue(connection, "CUSTOMER_ID");
	}

	public static String getCustomerIdentity(Connection connection) throws SyncException {
		return getConfigValue(connection, "CUSTOMER_IDENTITY");
	}

	public static String getApplicationURL(Connection connection) throws SyncException {
		return getConfigValue(connection, "APPLICATION_URL");
	}

	/**
	 * The application URL of the base database.
	 */
	public static String getApplicationURL() throws SyncException {
		// Opens its own base connection and closes it in finally, on success and failure alike.
		Connection connection = null;
		try {
			connection = ConnectionUtil.getBaseDBConnection();
			return getApplicationURL(connection);
		} catch (SyncException exception) {
			throw exception;
		} catch (Exception exception) {
			throw new SyncException(exception);
		} finally {
			DatabaseUtil.closeConnection(connection);
		}
	}

	public static List<String> getActiveTenantList() throws Exception {
		List<String> tenants = new ArrayList<>();
		// Active tenants only, in TENANT_ID order; none gives an empty list. Failures come through
		// as plain exceptions, not SyncException.
		try (Connection connection = ConnectionUtil.getBaseDBConnection();
				ResultSet rs = DatabaseUtil.getResultSet(connection,
						"SELECT TENANT_ID FROM tenant_master WHERE TENANT_STATUS = 'ACTIVE' ORDER BY TENANT_ID")) {
			while (rs.next()) {
				tenants.add(rs.getString(1));
			}
		}
		return tenants;
	}

	/**
	 * Binds the lock's name and its holder: the JVM's name and the thread's id, as Quartz runs a job
	 * on one thread from acquire to release.
	 */
	private static int updateLock(String sql, String lockName) throws Exception {
		try (Connection connection = ConnectionUtil.getBaseDBConnection();
				PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, lockName);
			// The holder is the runtime name, '#' and the thread id; the thread that acquired must
			// release, or the delete matches no row and the lock stays.
			ps.setString(2, ManagementFactory.getRuntimeMXBean().getName() + "#" + Thread.currentThread().getId());
			return ps.executeUpdate();
		}
	}

	public static boolean databaseLockLocked(String lockName) throws Exception {
		try (Connection connection = ConnectionUtil.getBaseDBConnection();
				PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM sam_sync_lock WHERE LOCK_NAME = ?")) {
			ps.setString(1, lockName);
			try (ResultSet rs = ps.executeQuery()) {
				// Locked means a row of that name exists, whoever holds it.
				return rs.next();
			}
		}
	}

	public static void acquireDatabaseLock(String lockName) throws Exception {
		updateLock("INSERT INTO sam_sync_lock (LOCK_NAME, LOCK_HOLDER, LOCKED_AT) VALUES (?, ?, CURRENT_TIMESTAMP)", lockName);
	}

	/**
	 * Removes the lock only when the calling run acquired it.
	 */
	public static void releaseDatabaseLock(String lockName) {
		try {
			// A lock held by another holder is left in place without notice, and errors are
			// logged, not thrown, so a release in a finally block cannot hide the job's own
			// exception.
			updateLock("DELETE FROM sam_sync_lock WHERE LOCK_NAME = ? AND LOCK_HOLDER = ?", lockName);
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while releasing the lock " + lockName, exception);
		}
	}

	/**
	 * Schedules SAMSyncJob once, under the job name that its execute reads, to fire after the delay.
	 */
	private static void schedule(String jobName, long delay) throws SyncException {
		try {
			Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
			// Job and trigger share the name and replace is true, so scheduling a name already
			// queued replaces the earlier job; the trigger fires once at the current time plus
			// delay.
			scheduler.scheduleJob(JobBuilder.newJob(SAMSyncJob.class).withIdentity(jobName).build(),
					Set.of(TriggerBuilder.newTrigger().withIdentity(jobName)
							.startAt(new Date(System.currentTimeMillis() + delay)).build()),
					true);
			LOGGER.log(Level.INFO, "Scheduled " + jobName);
		} catch (Exception exception) {
			throw new SyncException(exception);
		}
	}

	public static void scheduleIncrementalEmployeeSync(String tenantId, String userLoginIds, long delay, boolean retry)
			throws SyncException {
		// Parameters follow the job name constant, joined by '#': tenant t1, logins u1,u2, delay
		// 60000 and no retry give constant#t1#u1,u2#60000#false. Since the delay is part of the
		// name, the same tenant with another delay is a separate job.
		schedule(SAMSyncJob.INC_EMPSYNC_JOBNAME + "#" + tenantId + "#" + userLoginIds + "#" + delay + "#" + retry, delay);
	}

	public static void scheduleDelayedOutletGroupSync(String tenantId, long delay, boolean retry) throws SyncException {
		schedule(SAMSyncJob.OUTLETGROUP_DELAYED_SYNC_JOBNAME + "#" + tenantId + "#" + delay + "#" + retry, delay);
	}

	public static void scheduleAddonProvisioningSync(String applicationUrl, long delay, boolean retry)
			throws SyncException {
		// Keyed by the application URL instead of a tenant id; the URL goes into the name as
		// given.
		schedule(SAMSyncJob.ADDONPROV_SYNC_JOBNAME + "#" + applicationUrl + "#" + delay + "#" + retry, delay);
	}
}
