/*
 * Pushes employee, outlet, group and addon-user data from the local database to the SAM service
 * and pulls its role list back, run either as Quartz jobs or through updateDefaultValue. execute
 * routes each job by its name, and names for delayed, addon and incremental runs carry
 * '#'-separated arguments after the base name. Scheduled full runs take a named database lock,
 * loop over the active tenants and open one connection per tenant. Builder methods turn result
 * sets into request objects that SAMSyncUtil.sync posts. Employee results are written back to
 * sam_employee_sync, which the next differential query compares against, and failed delayed runs
 * reschedule themselves at double the delay.
 */
package com.rennero.common.license.sync.job;

import com.rennero.common.license.sync.model.AddonUser;
import com.rennero.common.license.sync.model.AddonUserDtl;
import com.rennero.common.license.sync.model.EmployeeInfo;
import com.rennero.common.license.sync.model.Group;
import com.rennero.common.license.sync.model.Outlet;
import com.rennero.common.license.sync.model.OutletGroupSyncRequest;
import com.rennero.common.license.sync.model.SAMAddonProvisioningRequest;
import com.rennero.common.license.sync.model.SAMAddonProvisioningResponse;
import com.rennero.common.license.sync.model.SAMRequest;
import com.rennero.common.license.sync.model.SAMResponse;
import com.rennero.common.license.sync.model.UserProvisioning;
import com.rennero.common.license.sync.util.SAMSyncUtil;
import com.rennero.common.license.util.LicenseEncryptionUtil;
import com.rennero.common.license.webservice.model.AddonUserProvisioning;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.DefaultValueUpdateInterface;
import com.rennero.raymedi.common.util.DigestUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Works both as a Quartz Job, scheduled by name, and as a DefaultValueUpdateInterface, which is
 * called once with a connection the caller supplies.
 */
public class SAMSyncJob implements DefaultValueUpdateInterface, Job {

	private static final Logger LOGGER = Logger.getLogger("SAMSyncJob.class");

	/**
	 * Query to get employees mapped to active Addon Product Codes
	 */
	private static String addonProvQuery = "";

	/**
	 * execute tests these names. The employee differential, outlet-group and role names must match
	 * exactly, while the delayed outlet-group and addon names are only prefixes followed by '#'
	 * arguments.
	 */
	public static final String DIFF_EMPSYNC_JOBNAME = "EMP_DIFFSYNC_JOB";
	public static final String DIFF_EMPSYNC_TRIGGERNAME = "EMP_DIFFSYNC_TRIGGER";

	/**
	 * No branch of execute tests this name. Any job whose name matches none of the other checks,
	 * including one built from this name, is handled as an incremental employee sync and must
	 * split on '#' into at least five parts.
	 */
	public static final String INC_EMPSYNC_JOBNAME = "EMP_INCSYNC_JOB";
	public static final String INC_EMPSYNC_TRIGGERNAME = "EMP_INCSYNC_TRIGGER";

	public static final String ADDONPROV_SYNC_JOBNAME = "ADDONPROV_SYNC_JOB";
	public static final String ADDONPROV_SYNC_TRIGGERNAME = "ADDONPROV_SYNC_TRIGGER";

	public static final String ROLE_SYNC_JOBNAME = "MYGOFRUGALROLE_SYNC_JOB";
	public static final String ROLE_SYNC_TRIGGERNAME = "MYGOFRUGALROLE_SYNC_TRIGGER";

	public static final String OUTLETGROUP_SYNC_JOBNAME = "OUTLETGROUP_SYNC_JOB";
	public static final String OUTLETGROUP_SYNC_TRIGGERNAME = "OUTLETGROUP_SYNC_TRIGGER";

	public static final String OUTLETGROUP_DELAYED_SYNC_JOBNAME = "OUTLETGROUP_DELAYED_SYNC_JOB";
	public static final String OUTLETGROUP_DELAYED_SYNC_TRIGGERNAME = "OUTLETGROUP_DELAYED_SYNC_TRIGGER";

	/**
	 * Holds the last role map fetched by executeRoleSync and is shared by all instances. It is
	 * reset to null when fetching or storing the roles fails.
	 */
	private static Map<String, String> roleMap = null;

	static {
		// Runs once at class load. If SAMSyncUtil or the encryption throws, the error is only
		// logged and addonProvQuery is not built.
		try {
			String userStatusCondition;
			// Web-reporter installs filter on an active flag. Other installs compare USER_STATUS
			// with the encrypted text of the active status, so the column must hold that encrypted
			// form for a user to match.
			if (SAMSyncUtil.isWebReporter()) {
				userStatusCondition = " AND malud.active=1";
			} else {
				userStatusCondition = new StringBuilder(" AND malud.USER_STATUS = '").append(LicenseEncryptionUtil
						.encryptString(AddonUserProvisioning.USER_STATUS.ACTIVE.getUserStatus(), null)).append("'")
						.toString();
			}
			// Joins addon licences marked ADDON_STATUS 'YES' to their active users and then to
			// view_employee_samsync, giving one row per user and addon product code. A user mapped
			// to two active addons appears twice.
			addonProvQuery = new StringBuilder("SELECT ves.USER_ID, ves.USER_LOGIN_ID, ves.MOBILE, ves.EMAIL, ")
					.append("ADDON_PROD_CODE FROM med_addon_lic_mast malm INNER JOIN med_addon_lic_user_dtl malud ")
					.append("ON (malm.ADDON_PROD_CODE = malud.PROD_CODE").append(userStatusCondition)
					.append(")INNER JOIN view_employee_samsync ves ON (malud.").append("USER_CODE = ves.USER_ID) ")
					.append("WHERE malm.ADDON_STATUS").append(" = 'YES'").toString();
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception in Static Initializer Block: ", exception);
		}
	}

	/**
	 * Routes on the job name alone, and exact names are tested before prefixed ones. The prefixed
	 * branches read split[1] to split[3], so their names need at least three '#' separators.
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDetail jobDetail = context.getJobDetail();
		String jobName = jobDetail.getKey().getName();
		if (jobName.equals(DIFF_EMPSYNC_JOBNAME)) {
			executeDifferentialEmployeeSync();
		} else if (jobName.equals(OUTLETGROUP_SYNC_JOBNAME)) {
			executeOutletGroupSync();
		} else if (jobName.startsWith(OUTLETGROUP_DELAYED_SYNC_JOBNAME)) {
			// The parts after the prefix are the tenant id, the delay text and the retry flag. The
			// delay is parsed as a long only when a retry is scheduled.
			String[] split = jobName.split("#");
			executeDelayedOutletGroupSync(split[1], split[2], split[3]);
		} else if (jobName.startsWith(ADDONPROV_SYNC_JOBNAME)) {
			// The parts are the application URL, the delay and the retry flag, in the order
			// runAddonProvisioningSync takes them.
			String[] split = jobName.split("#");
			runAddonProvisioningSync(split[1], split[2], split[3]);
		} else if (jobName.equals(ROLE_SYNC_JOBNAME)) {
			executeRoleSync();
		} else {
			// These reads run before the try, so a name with fewer than five '#' parts raises
			// straight out of execute instead of reaching the catch below.
			String[] split = jobName.split("#");
			final String tenantId = split[1];
			// The login ids arrive as one text, which parseLoginIds splits while honouring single
			// quotes.
			final String userLoginIds = split[2];
			final String delayText = split[3];
			final String retryText = split[4];
			Connection connection = null;
			PreparedStatement ps = null;
			ResultSet resultSet = null;
			try {
				if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
					connection = ConnectionUtil.getMultiTenantConnection(tenantId);
				} else {
					connection = ConnectionUtil.getConnection();
				}
				SAMRequest request;
				SAMResponse response;

				StringBuilder sb = new StringBuilder();

				sb.append("SELECT ves.USER_ID, ves.USER_NAME, ves.USER_LOGIN_ID, ves.MOBILE, ves.EMAIL, ");
				sb.append("ves.MYGOFRUGAL_ROLE, ves.POS_ROLE, ves.STATUS, ves.MAPPED_OUTLETS,");
				sb.append("ves.USER_PASSWORD, ves.SYSTEM_ACCESS, ves.USER_ROLE_ID, sas.SAS_USER_ID,");
				sb.append("ves.RETAIL_OUTLET_ID FROM view_employee_samsync ves ");
				sb.append("LEFT JOIN sam_employee_sync sas ON (ves.USER_ID = sas.SAS_USER_ID) ");
				// Adds one placeholder per parsed id, so three ids give IN (?,?,?). The ids are
				// bound as parameters, not spliced into the SQL.
				List<String> loginIdList = parseLoginIds(userLoginIds);
				sb.append(" WHERE ves.USER_LOGIN_ID IN (")
						.append(String.join(",", Collections.nCopies(loginIdList.size(), "?"))).append(")");

				ps = connection.prepareStatement(sb.toString());
				for (int i = 0; i < loginIdList.size(); i++) {
					ps.setString(i + 1, loginIdList.get(i));
				}
				resultSet = ps.executeQuery();

				LOGGER.log(Level.INFO, "Query to IncrementalEmployeeSync ::: " + sb.toString());
				// The result is not written back to sam_employee_sync here. Any row whose values
				// differ from its stored copy is therefore sent again by the next differential
				// run.
				request = buildEmployeeRequest(connection, resultSet);
				response = SAMSyncUtil.sync(request, "/post_pos_users_with_encryption.php", SAMResponse.class, true,
						"Incremental Employee Sync");
				LOGGER.log(Level.INFO, "Incremental Employee Sync to SAM for tenant " + tenantId + ", Status: "
						+ response.getStatus() + ", Message: " + response.getMessage());

				// Status "0" is read as failure. With retry on, the same tenant and login ids are
				// rescheduled at twice the delay, so "5000" becomes 10000. With retry off, a
				// failure is only logged.
				if ("0".equals(response.getStatus()) && Boolean.parseBoolean(retryText)) {
					long delay = Long.parseLong(delayText);
					long retryDelay = 2 * delay;
					LOGGER.log(Level.INFO, "Incremental Employee Sync to SAM Failure: " + response.getMessage()
							+ ", Retrying with delay of: " + retryDelay);
					SAMSyncUtil.scheduleIncrementalEmployeeSync(tenantId, userLoginIds, retryDelay, true);
				}
			} catch (Exception exception) {
				// Every exception raised inside the try is logged and swallowed, so this branch
				// never throws JobExecutionException.
				LOGGER.log(Level.SEVERE, "Exception while executing Incremental Sync for: " + tenantId, exception);
			} finally {
				if (resultSet != null) {
					try {
						resultSet.close();
					} catch (SQLException exception) {
						LOGGER.log(Level.SEVERE, "Exception while Closing Resources: ", exception);
					}
				}
				if (ps != null) {
					try {
						ps.close();
					} catch (SQLException exception) {
						LOGGER.log(Level.SEVERE, "Exception while Closing Resources: ", exception);
					}
				}
				DatabaseUtil.closeConnection(connection);
			}
		}
	}

	/**
	 * Splits on commas that lie outside single quotes and trims each piece. Quote marks toggle
	 * quoting and are dropped, and inside quotes a doubled quote stands for one. For example,
	 * 'a','b''c', d gives a, b'c and d. Empty input gives one empty id, and a trailing comma adds
	 * an empty id.
	 */
	private static List<String> parseLoginIds(String userLoginIds) {
		List<String> ids = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < userLoginIds.length(); i++) {
			char c = userLoginIds.charAt(i);
			if (c == '\'') {
				// A doubled quote counts as an escaped quote only inside quotes, and i++ skips its
				// second half.
				if (quoted && i + 1 < userLoginIds.length() && userLoginIds.charAt(i + 1) == '\'') {
					current.append('\'');
					i++;
				} else {
					quoted = !quoted;
				}
			} else if (c == ',' && !quoted) {
				ids.add(current.toString().trim());
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		// Adds the last piece, which has no trailing comma after it.
		ids.add(current.toString().trim());
		return ids;
	}

	/**
	 * Runs both pushes on the caller's connection without the database locks that scheduled runs
	 * take. The connection is left open for the caller, and a failure in the employee sync stops
	 * the outlet sync by propagating as a SyncException.
	 */
	@Override
	public void updateDefaultValue(Connection connection, String moduleCode) throws Exception {
		syncEmployees(connection);
		syncOutletGroups(connection);
	}

	public static void executeDifferentialEmployeeSync() {
		LOGGER.log(Level.INFO, "Starting Differential Employee Sync to SAM");
		try {
			// EMPLOYEE_SYNC_LOCK guards only this sync. The outlet-group and role syncs use their
			// own lock names, so different syncs may run at the same time.
			if (SAMSyncUtil.databaseLockLocked("EMPLOYEE_SYNC_LOCK")) {
				LOGGER.log(Level.INFO, "Skipping Differential Employee Sync to SAM as task is already running!");
				return;
			}
			SAMSyncUtil.acquireDatabaseLock("EMPLOYEE_SYNC_LOCK");
			if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
				// Each tenant runs through the overload below, which catches its own errors, so
				// one failing tenant does not stop the rest.
				for (String tenantId : SAMSyncUtil.getActiveTenantList()) {
					executeDifferentialEmployeeSync(tenantId);
				}
			} else {
				// Single-tenant installs pass an empty tenant id, which the overload uses only in
				// its log lines on that path.
				executeDifferentialEmployeeSync("");
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while performing Differential Employee Sync to SAM: ", exception);
		} finally {
			// Runs in finally, also after an early return because another run held the lock; the
			// release removes the lock only when this run acquired it.
			SAMSyncUtil.releaseDatabaseLock("EMPLOYEE_SYNC_LOCK");
		}
		LOGGER.log(Level.INFO, "Completed Differential Employee Sync to SAM");
	}

	/**
	 * Opens a connection for one tenant, runs syncEmployees and closes the connection in finally.
	 * Exceptions are logged rather than rethrown.
	 */
	public static void executeDifferentialEmployeeSync(String tenantId) {
		Connection connection = null;
		try {
			LOGGER.log(Level.INFO, ":::::::: Starting Differential Employee Sync to SAM for tenant " + tenantId);
			if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
				connection = ConnectionUtil.getMultiTenantConnection(tenantId);
			} else {
				connection = ConnectionUtil.getConnection();
			}
			syncEmployees(connection);
			LOGGER.log(Level.INFO, "Completed Differential Employee Sync to SAM for tenant " + tenantId);
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE,
					"Exception while executing Differential Employee Sync for tenant " + tenantId, exception);
		} finally {
			DatabaseUtil.closeConnection(connection);
		}
	}

	/**
	 * Follows the same lock-and-loop pattern as the differential employee sync, under
	 * OUTLETGROUP_SYNC_LOCK.
	 */
	public static void executeOutletGroupSync() {
		LOGGER.log(Level.INFO, "Starting Outlet and Group Sync to SAM");
		try {
			if (SAMSyncUtil.databaseLockLocked("OUTLETGROUP_SYNC_LOCK")) {
				LOGGER.log(Level.INFO, "Skipping Outlet and Group Sync to SAM as task is already running!");
				return;
			}
			SAMSyncUtil.acquireDatabaseLock("OUTLETGROUP_SYNC_LOCK");
			if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
				for (String tenantId : SAMSyncUtil.getActiveTenantList()) {
					executeOutletGroupSync(tenantId);
				}
			} else {
				executeOutletGroupSync("");
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while performing Outlet and Group Sync to SAM: ", exception);
		} finally {
			SAMSyncUtil.releaseDatabaseLock("OUTLETGROUP_SYNC_LOCK");
		}
		LOGGER.log(Level.INFO, "Completed Outlet and Group Sync to SAM");
	}

	/**
	 * Opens a connection for one tenant and runs syncOutletGroups. Errors are logged, and the
	 * connection is closed in finally.
	 */
	public static void executeOutletGroupSync(String tenantId) {
		Connection connection = null;
		try {
			LOGGER.log(Level.INFO, "Starting Outlet and Group Sync to SAM for tenant " + tenantId);
			if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
				connection = ConnectionUtil.getMultiTenantConnection(tenantId);
			} else {
				connection = ConnectionUtil.getConnection();
			}
			syncOutletGroups(connection);
			LOGGER.log(Level.INFO, "Completed Outlet and Group Sync to SAM for tenant " + tenantId);
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE,
					"Exception while executing Outlet and Group Sync for tenant " + tenantId, exception);
		} finally {
			DatabaseUtil.closeConnection(connection);
		}
	}

	/**
	 * Builds and posts the same outlet-group request as syncOutletGroups, and adds a retry. On
	 * status "0" with retry on, it reschedules itself for this tenant at twice the delay. Unlike
	 * executeOutletGroupSync, it takes no lock.
	 */
	public static void executeDelayedOutletGroupSync(String tenantId, String delayText, String retryText) {
		Connection connection = null;
		try {
			if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
				connection = ConnectionUtil.getMultiTenantConnection(tenantId);
			} else {
				connection = ConnectionUtil.getConnection();
			}
			OutletGroupSyncRequest outletGroupSyncRequest;
			SAMResponse response;

			outletGroupSyncRequest = buildOutletGroupRequest(connection);
			response = SAMSyncUtil.sync(outletGroupSyncRequest, "/post_outlet_group_masters.php", SAMResponse.class,
					true, "Outlet and Group Sync");
			LOGGER.log(Level.INFO, "Outlet and Group Sync to SAM, Status: " + response.getStatus() + ", Message: "
					+ response.getMessage());

			if ("0".equals(response.getStatus()) && Boolean.parseBoolean(retryText)) {
				long delay = Long.parseLong(delayText);
				long retryDelay = 2 * delay;
				LOGGER.log(Level.INFO, "Outlet and Group Sync to SAM Failure: " + response.getMessage()
						+ ", Retrying with delay of: " + retryDelay);
				SAMSyncUtil.scheduleDelayedOutletGroupSync(tenantId, retryDelay, true);
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE,
					"Exception while executing Outlet and Group Sync to SAM for: " + tenantId, exception);
		} finally {
			DatabaseUtil.closeConnection(connection);
		}
	}

	/**
	 * Pulls the role list from SAM and replaces the contents of mygofrugal_roles in the base
	 * database, not in a tenant database.
	 */
	public static void executeRoleSync() {
		LOGGER.log(Level.INFO, "Starting Role Sync from SAM");
		try {
			if (SAMSyncUtil.databaseLockLocked("MYGOFRUGALROLE_SYNC_LOCK")) {
				LOGGER.log(Level.INFO, "Skipping Role Sync from SAM as task is already running!");
				return;
			}
			SAMSyncUtil.acquireDatabaseLock("MYGOFRUGALROLE_SYNC_LOCK");
			// The roles are fetched before the table is touched, so a failed fetch leaves the
			// stored roles unchanged.
			roleMap = SAMSyncUtil.getRoleMap();
			Connection connection = null;
			PreparedStatement ps = null;
			try {
				connection = ConnectionUtil.getBaseDBConnection();
				// The insert is prepared before the DELETE, so a failure to prepare it also leaves
				// the old rows in place.
				ps = connection
						.prepareStatement("INSERT INTO mygofrugal_roles (MYGR_ROLEID, MYGR_ROLENAME) VALUES (?, ?)");
				// All old rows are removed first, so the batch leaves exactly the keys of roleMap.
				// An empty map leaves the table empty.
				DatabaseUtil.executeQuery(connection, "DELETE FROM mygofrugal_roles");
				for (Map.Entry<String, String> entry : roleMap.entrySet()) {
					ps.setString(1, entry.getKey());
					ps.setString(2, entry.getValue());
					ps.addBatch();
				}
				ps.executeBatch();
			} catch (Exception exception) {
				LOGGER.log(Level.SEVERE, "Exception while updating MyRenneRo Roles in Table: ", exception);
				// Rethrown so that the outer catch also clears roleMap.
				throw new SAMSyncUtil.SyncException(exception);
			} finally {
				if (ps != null) {
					try {
						ps.close();
					} catch (Exception exception) {
						LOGGER.log(Level.INFO, "Exception while Closing Resources: ", exception);
					}
				}
				DatabaseUtil.closeConnection(connection);
			}
		} catch (Exception exception) {
			roleMap = null;
			LOGGER.log(Level.SEVERE, "Exception while getting MyRenneRo Roles from SAM: ", exception);
		} finally {
			SAMSyncUtil.releaseDatabaseLock("MYGOFRUGALROLE_SYNC_LOCK");
		}
		LOGGER.log(Level.INFO, "Completed Role Sync from SAM");
	}

	/**
	 * Runs the differential push. It selects employees whose view values differ from the copy last
	 * stored in sam_employee_sync, or whose stored status is not 'C', sends them, and then records
	 * the outcome for each user.
	 */
	private static void syncEmployees(Connection connection) throws SAMSyncUtil.SyncException {
		ResultSet resultSet = null;
		// In the query, ifnull with ' ' on both sides makes NULL equal NULL and lets NULL differ
		// from any value. A user with no sam_employee_sync row has SAS_SAM_SYNC_STATUS read as
		// 'P', so new users are always selected. The view's USER_NAME is compared with
		// SAS_CONTACT_NAME because that is where the saver stores it.
		try {
			/**
			 * Query for Get Updated Employee Details (Including Newly Added)
			 */
			String query = "SELECT ves.USER_ID, ves.USER_LOGIN_ID, ves.USER_NAME, ves.MOBILE, "
					+ "ves.EMAIL, ves.MYGOFRUGAL_ROLE, ves.POS_ROLE, ves.STATUS, ves.MAPPED_OUTLETS, "
					+ "sas.SAS_USER_ID, ves.USER_PASSWORD, ves.SYSTEM_ACCESS, ves.USER_ROLE_ID,ves.RETAIL_OUTLET_ID FROM "
					+ "view_employee_samsync ves LEFT JOIN sam_employee_sync sas ON "
					+ "(ves.USER_ID = sas.SAS_USER_ID) WHERE " + "(ifnull(ves.USER_NAME, ' ') <> ifnull(sas.SAS_CONTACT_NAME, ' ') "
					+ "OR " + "ifnull(ves.MOBILE, ' ') <> ifnull(sas.SAS_MOBILE, ' ') OR "
					+ "ifnull(ves.EMAIL, ' ') <> ifnull(sas.SAS_EMAIL, ' ') OR "
					+ "ifnull(ves.MYGOFRUGAL_ROLE, ' ') <> ifnull(sas.SAS_MYGOFRUGAL_ROLE, ' ') OR "
					+ "ifnull(ves.POS_ROLE, ' ') <> ifnull(sas.SAS_POS_ROLE, ' ') OR "
					+ "ifnull(ves.STATUS,' ') <> ifnull(sas.SAS_STATUS, ' ') OR "
					+ "ifnull(ves.MAPPED_OUTLETS, ' ') <> ifnull(sas.SAS_MAPPED_OUTLETS, ' ') OR "
					+ "ifnull(ves.USER_PASSWORD, ' ') <> ifnull(sas.SAS_USER_PASSWORD, ' ') OR "
					+ "ifnull(ves.SYSTEM_ACCESS, ' ') <> ifnull(sas.SAS_SYSTEM_ACCESS, ' ') OR "
					+ "ves.USER_ROLE_ID <> ifnull(sas.SAS_USER_ROLE_ID, ' ')) OR " + "(ifnull(sas.SAS_SAM_SYNC_STATUS, 'P') <> 'C')";
			LOGGER.log(Level.INFO, "Query to differential Employee sync ::: " + query);
			resultSet = DatabaseUtil.getResultSet(connection, query);

			SAMRequest request = buildEmployeeRequest(connection, resultSet);
			// Null means the query returned no rows, in which case nothing is posted or saved.
			if (request == null) {
				LOGGER.log(Level.INFO, "Skipping Differential Employee Sync as there are no records to be synced!");
				return;
			}
			SAMResponse response = SAMSyncUtil.sync(request, "/post_pos_users_with_encryption.php", SAMResponse.class,
					true, "Differential Employee Sync");
			LOGGER.log(Level.INFO, "####$$$$$$$$ :::: Invalid User :::: " + response.getInvalid_users());
			// The status is saved for every user sent. Users that getSyncStatus marks 'P' are
			// selected again by the next run's query.
			saveEmployeeSyncStatus(connection, request, response);
		} catch (Exception exception) {
			throw new SAMSyncUtil.SyncException(exception);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (Exception exception) {
					LOGGER.log(Level.INFO, "Exception while Closing Resources: ", exception);
				}
			}
		}
	}

	/**
	 * Returns 'C' when the whole response status is "1", or when SAM sent an invalid-user list
	 * that does not contain this id. Otherwise it returns 'P'. For example, status "0" with an
	 * invalid list holding 5 gives 'P' for user 5 and 'C' for user 7, and status "0" with no list
	 * gives 'P' to everyone.
	 */
	private static String getSyncStatus(SAMResponse response, String userId) {
		LOGGER.log(Level.INFO, "#### GETSYNCSTATUS() ### Invalid user List:::::" + response.getInvalid_users()
				+ "::: userId :::: " + userId + "::: Status :::: " + response.getStatus());
		String syncStatus = ("1".equals(response.getStatus()))
				|| (response.getInvalid_users() != null && !response.getInvalid_users().contains(userId)) ? "C" : "P";
		LOGGER.log(Level.INFO, "#### Finally Sync status#####" + syncStatus);
		return syncStatus;
	}

	/**
	 * Finds a listed invalid user's reason in invalid_user_info, matching each map's "user" key
	 * without regard to case and taking the first match. A listed user with no matching entry gets
	 * a fixed failure text. A user who is not listed, or any response lacking either list, gets
	 * the success text.
	 */
	private static String getInvalidUserReason(SAMResponse response, String userId) {

		LOGGER.log(Level.INFO, " Invalid user List:::::" + response.getInvalid_users() + "::: userId :::: " + userId);
		if (response.getInvalid_user_info() != null
				&& (response.getInvalid_users() != null && response.getInvalid_users().contains(userId))) {
			List<String> list = response.getInvalid_user_info().stream().filter(m -> m.get("user").equalsIgnoreCase(userId))
					.map(m -> m.get("reason")).collect(Collectors.toList());
			if (list.size() > 0) {
				LOGGER.log(Level.INFO, "#### USerId Reposne " + list.get(0));
				return list.get(0);
			}
			return "Failed to get Message";
		}
		return "User is synced successfully";
	}

	/**
	 * Writes each sent employee's values and sync outcome back to sam_employee_sync, keyed by the
	 * bare user id. Users without a row yet are inserted and the rest are updated.
	 */
	private static void saveEmployeeSyncStatus(Connection connection, SAMRequest request, SAMResponse response)
			throws SAMSyncUtil.SyncException {
		List<EmployeeInfo> userList = request.getItems();
		PreparedStatement insertPS = null;
		PreparedStatement updatePS = null;
		try {
			// One timestamp serves the whole batch. It is formatted as yyyyMMddHHmmss and stored
			// in SAS_TSID as a 14-digit number.
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date();
			System.out.println();
			insertPS = connection.prepareStatement("INSERT INTO sam_employee_sync (SAS_USER_ID, SAS_USER_NAME, "
					+ "SAS_MOBILE, SAS_EMAIL, SAS_MYGOFRUGAL_ROLE, SAS_POS_ROLE, SAS_STATUS, "
					+ "SAS_MAPPED_OUTLETS, SAS_SAM_SYNC_STATUS, SAS_USER_PASSWORD, SAS_SYSTEM_ACCESS, SAS_USER_ROLE_ID, SAS_CONTACT_NAME,SAS_TSID,SAS_SAM_RESPONSE_MSG) VALUES "
					+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)");
			updatePS = connection.prepareStatement(
					"UPDATE sam_employee_sync SET SAS_USER_NAME = ?, " + "SAS_MOBILE = ?, SAS_EMAIL = ?, "
							+ "SAS_MYGOFRUGAL_ROLE = ?, SAS_POS_ROLE = ?, SAS_STATUS = ?, "
							+ "SAS_MAPPED_OUTLETS = ?, SAS_SAM_SYNC_STATUS = ?, SAS_USER_PASSWORD = ?, SAS_SYSTEM_ACCESS = ?, SAS_USER_ROLE_ID = ?, SAS_CONTACT_NAME = ? ,SAS_TSID=?,SAS_SAM_RESPONSE_MSG=? WHERE SAS_USER_ID = ?");
			for (EmployeeInfo employeeInfo : userList) {
				// Strips the customer-identity prefix that buildEmployeeRequest added, cutting at
				// the first '-', so ABC-42 becomes 42.
				String userId = employeeInfo.getUser_id().substring(employeeInfo.getUser_id().indexOf('-') + 1);
				// isAlreadySynced reflects the LEFT JOIN match. The parameter order differs
				// between the two statements: the user id is last in the UPDATE and first in the
				// INSERT.
				if (employeeInfo.getIsAlreadySynced()) {
					updatePS.setString(1, employeeInfo.getUser_name());
					updatePS.setString(2, employeeInfo.getUser_mobile());
					updatePS.setString(3, employeeInfo.getUser_email());
					updatePS.setString(4, employeeInfo.getUser_gf_role());
					updatePS.setString(5, employeeInfo.getUser_pos_role());
					updatePS.setString(6, employeeInfo.getUser_status());
					// The list text [3, 7] becomes 3,7 once brackets and spaces are removed, which
					// is the comma form buildEmployeeRequest splits.
					updatePS.setString(7,
							employeeInfo.getMapped_outlets().toString().replaceAll("[\\[\\] ]", ""));
					updatePS.setString(8, getSyncStatus(response, userId));
					updatePS.setString(9, employeeInfo.getUser_password());
					updatePS.setString(10, employeeInfo.getSystem_access());
					updatePS.setString(11, employeeInfo.getUser_role_id());
					// The view's USER_NAME travels as contact_name and lands in SAS_CONTACT_NAME,
					// the column the differential query compares it with. SAS_USER_NAME holds the
					// login id.
					updatePS.setString(12, employeeInfo.getContact_name());
					updatePS.setLong(13, Long.parseLong(dateFormat.format(date)));
					updatePS.setString(14, getInvalidUserReason(response, userId));
					updatePS.setString(15, userId);
					updatePS.addBatch();
				} else {
					insertPS.setString(1, userId);
					insertPS.setString(2, employeeInfo.getUser_name());
					insertPS.setString(3, employeeInfo.getUser_mobile());
					insertPS.setString(4, employeeInfo.getUser_email());
					insertPS.setString(5, employeeInfo.getUser_gf_role());
					insertPS.setString(6, employeeInfo.getUser_pos_role());
					insertPS.setString(7, employeeInfo.getUser_status());
					insertPS.setString(8,
							employeeInfo.getMapped_outlets().toString().replaceAll("[\\[\\] ]", ""));
					insertPS.setString(9, getSyncStatus(response, userId));
					insertPS.setString(10, employeeInfo.getUser_password());
					insertPS.setString(11, employeeInfo.getSystem_access());
					insertPS.setString(12, employeeInfo.getUser_role_id());
					insertPS.setString(13, employeeInfo.getContact_name());
					insertPS.setLong(14, Long.parseLong(dateFormat.format(date)));
					insertPS.setString(15, getInvalidUserReason(response, userId));
					insertPS.addBatch();
				}
			}
			// The insert batch is sent before the update batch, and either one may be empty.
			insertPS.executeBatch();
			updatePS.executeBatch();
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while updating Sync Status in Sync Table: ", exception);
			throw new SAMSyncUtil.SyncException(exception);
		} finally {
			if (insertPS != null) {
				try {
					insertPS.close();
				} catch (Exception exception) {
					LOGGER.log(Level.INFO, "Exception while Closing Resources: ", exception);
				}
			}
			if (updatePS != null) {
				try {
					updatePS.close();
				} catch (Exception exception) {
					LOGGER.log(Level.INFO, "Exception while Closing Resources: ", exception);
				}
			}
		}
	}

	/**
	 * Posts the current outlets and groups for the connection's database once, with no retry, and
	 * logs only the status and message.
	 */
	private static void syncOutletGroups(Connection connection) throws SAMSyncUtil.SyncException {
		try {
			OutletGroupSyncRequest outletGroupSyncRequest;
			SAMResponse response;

			outletGroupSyncRequest = buildOutletGroupRequest(connection);
			response = SAMSyncUtil.sync(outletGroupSyncRequest, "/post_outlet_group_masters.php", SAMResponse.class,
					true, "Outlet and Group Sync");
			LOGGER.log(Level.INFO, "Outlet and Group Sync to SAM, Status: " + response.getStatus() + ", Message: "
					+ response.getMessage());
		} catch (Exception exception) {
			throw new SAMSyncUtil.SyncException(exception);
		}
	}

	/**
	 * Reads the customer id, identity and application URL, then every outlet ordered by OUTLET_ID
	 * and every group ordered by GROUP_ID. Empty views give empty lists, and the request is still
	 * built.
	 */
	private static OutletGroupSyncRequest buildOutletGroupRequest(Connection connection)
			throws SAMSyncUtil.SyncException {
		String customerId;
		String customerIdentity;
		String application;
		List<Outlet> outletList = new ArrayList<>();
		List<Group> groupList = new ArrayList<>();
		ResultSet resultSetOutlet = null;
		ResultSet resultSetGroup = null;
		try {
			customerId = SAMSyncUtil.getCustomerID(connection);
			customerIdentity = SAMSyncUtil.getCustomerIdentity(connection);
			application = SAMSyncUtil.getApplicationURL(connection);
			// Both result sets are opened before either is read, and both are closed in finally.
			resultSetOutlet = DatabaseUtil.getResultSet(connection,
					"SELECT OUTLET_ID, OUTLET_NAME, OUTLET_GROUP, ADDRESS, LOCATION, CITY, STATE, COUNTRY, PINCODE, "
							+ "CONTACT_NO, EMAIL, EDITION, VATTIN, GSTIN, STATUS, ORDER_NO FROM view_outlet_samsync ORDER BY OUTLET_ID");
			resultSetGroup = DatabaseUtil.getResultSet(connection,
					"SELECT GROUP_ID, GROUP_NAME FROM view_group_samsync ORDER BY GROUP_ID");
			while (resultSetOutlet.next()) {
				// Each column goes to one with* setter on the builder that Outlet.createOutlet
				// starts, and every value is read as text.
				outletList.add(Outlet.createOutlet(resultSetOutlet.getString("OUTLET_ID"),
						resultSetOutlet.getString("OUTLET_NAME"))
						.withMappedGroup(resultSetOutlet.getString("OUTLET_GROUP"))
						.withAddress(resultSetOutlet.getString("ADDRESS"))
						.withLocation(resultSetOutlet.getString("LOCATION"))
						.withCity(resultSetOutlet.getString("CITY")).withState(resultSetOutlet.getString("STATE"))
						.withCountry(resultSetOutlet.getString("COUNTRY"))
						.withPincode(resultSetOutlet.getString("PINCODE"))
						.withContantNo(resultSetOutlet.getString("CONTACT_NO"))
						.withEmail(resultSetOutlet.getString("EMAIL"))
						.withEdition(resultSetOutlet.getString("EDITION"))
						.withVattin(resultSetOutlet.getString("VATTIN")).withGstin(resultSetOutlet.getString("GSTIN"))
						.withOutletStatus(resultSetOutlet.getString("STATUS"))
						.withOrderNo(resultSetOutlet.getString("ORDER_NO")));
			}
			while (resultSetGroup.next()) {
				groupList.add(Group.createGroup(resultSetGroup.getString("GROUP_ID"),
						resultSetGroup.getString("GROUP_NAME")));
			}
		} catch (Exception exception) {
			throw new SAMSyncUtil.SyncException(exception);
		} finally {
			if (resultSetOutlet != null) {
				try {
					resultSetOutlet.close();
				} catch (Exception exception) {
					LOGGER.log(Level.INFO, "Exception while Closing Resources: ", exception);
				}
			}
			if (resultSetGroup != null) {
				try {
					resultSetGroup.close();
				} catch (Exception exception) {
					LOGGER.log(Level.INFO, "Exception while Closing Resources: ", exception);
				}
			}
		}
		return new OutletGroupSyncRequest(customerId, customerIdentity, application, outletList, groupList);
	}

	/**
	 * Turns employee rows into one SAMRequest, or returns null when the result set has no rows.
	 * The caller owns the result set and closes it.
	 */
	private static SAMRequest buildEmployeeRequest(Connection connection, ResultSet rsEmployee) throws SQLException,
			SAMSyncUtil.SyncException {
		String customerId = SAMSyncUtil.getCustomerID(connection);
		String customerIdentity = SAMSyncUtil.getCustomerIdentity(connection);
		List<EmployeeInfo> employeeList = new LinkedList<>();
		// next() is called once to test for rows, and the do-while then reads that row before
		// advancing, so no row is skipped.
		if (rsEmployee.next()) {
			do {
				EmployeeInfo employeeInfo = new EmployeeInfo();
				// user_id is the customer identity, a hyphen and the local USER_ID.
				// saveEmployeeSyncStatus cuts it back at the first hyphen.
				employeeInfo.setUser_id(customerIdentity + "-" + rsEmployee.getString("USER_ID"));
				employeeInfo.setUserLoginId(rsEmployee.getString("USER_LOGIN_ID"));
				// user_name carries the login id, while the view's USER_NAME goes to contact_name
				// further down.
				employeeInfo.setUser_name(rsEmployee.getString("USER_LOGIN_ID"));
				employeeInfo.setUser_mobile(rsEmployee.getString("MOBILE"));
				employeeInfo.setUser_email(rsEmployee.getString("EMAIL"));
				employeeInfo.setUser_gf_role(rsEmployee.getString("MYGOFRUGAL_ROLE"));
				employeeInfo.setUser_pos_role(rsEmployee.getString("POS_ROLE"));
				employeeInfo.setUser_status(rsEmployee.getString("STATUS"));
				List<Integer> mapped_outlets = new LinkedList<>();
				// A null or blank MAPPED_OUTLETS gives an empty list. Otherwise each comma piece
				// is trimmed and parsed as an int, and the list is sorted, so 7, 3 gives [3, 7]. A
				// non-numeric piece throws NumberFormatException.
				if (rsEmployee.getString("MAPPED_OUTLETS") != null
						&& !rsEmployee.getString("MAPPED_OUTLETS").trim().isEmpty()) {
					List<String> outlets = Arrays.asList(rsEmployee.getString("MAPPED_OUTLETS").split(","));
					for (String outletsString : outlets) {
						mapped_outlets.add(Integer.parseInt(outletsString.trim()));
					}
					Collections.sort(mapped_outlets);
				}
				employeeInfo.setMapped_outlets(mapped_outlets);
				// True when the LEFT JOIN found a sam_employee_sync row. This decides between
				// update and insert when the status is saved.
				employeeInfo.setIsAlreadySynced(
						rsEmployee.getString("SAS_USER_ID") != null && !rsEmployee.getString("SAS_USER_ID").isEmpty());
				employeeInfo.setUser_password(rsEmployee.getString("USER_PASSWORD"));
				employeeInfo.setSystem_access(rsEmployee.getString("SYSTEM_ACCESS"));
				employeeInfo.setUser_role_id(rsEmployee.getString("USER_ROLE_ID"));
				employeeInfo.setContact_name(rsEmployee.getString("USER_NAME"));
				employeeInfo.setRetail_outlet_id(rsEmployee.getString("RETAIL_OUTLET_ID"));

				employeeList.add(employeeInfo);
			} while (rsEmployee.next());
			return new SAMRequest(customerId, employeeList);
		}
		return null;
	}

	/*
	 * Addon Provisioning
	 */

	public static void executeAddonProvisioningSync() throws SAMSyncUtil.SyncException {
		// Runs without a job, using SAMSyncUtil's application URL, delay 10000 and retry false, so
		// a failure on this path is never rescheduled.
		runAddonProvisioningSync(SAMSyncUtil.getApplicationURL(), "10000", "false");
	}
	
	/**
	 * Picks the database, runs addonProvQuery and posts the resulting users to SAM. On a failure
	 * status with retry on, it reschedules itself at twice the delay. Every exception is logged,
	 * not thrown.
	 */
	private static void runAddonProvisioningSync(String applicationUrl, final String delayText, final String retryText) {
		Connection connection = null;
		ResultSet resultSet = null;
		try {
			if (SetupConfig.IS_MULTI_TENANT_ENABLED) {
				// A multi-tenant system needs the URL to find the tenant, so the literal text null
				// is rejected along with null and empty.
				if (applicationUrl == null || "null".equalsIgnoreCase(applicationUrl) || applicationUrl.isEmpty()) {
					throw new SAMSyncUtil.SyncException(
							"Cannot perform Addon Provisioning Sync for Multi Tenant System as Application URL is not valid.");
				}

				// The tenant id is the host part of the URL, so two URLs with the same host reach
				// the same tenant database.
				URI baseDbURI = new URI(applicationUrl);
				String host = baseDbURI.getHost();
				connection = ConnectionUtil.getMultiTenantConnection(host);
			} else {
				connection = ConnectionUtil.getConnection();
			}
			
			LOGGER.info(" ADDONPROV_SYNC_QUERY "+addonProvQuery);
			
			// Unlike syncEmployees, every active addon user is sent on each run, not only changed
			// ones, and nothing is written back.
			resultSet = DatabaseUtil.getResultSet(connection, addonProvQuery);
			SAMAddonProvisioningRequest request = buildAddonProvisioningRequest(connection, resultSet, applicationUrl);

			LOGGER.info(" SAMAddonProvisioningRequest ::: " + request.toString());

			SAMAddonProvisioningResponse response = SAMSyncUtil.sync(request,
					"/sam_posting.php?purpose=APP_USER_PROVISIONING&datatype=json",
					SAMAddonProvisioningResponse.class, false, "Addon Provisioning Sync");
			LOGGER.log(Level.INFO, "Addon Provisioning Sync for " + applicationUrl + ", " + "Status: "
					+ response.getStatus() + ", Message: " + response.getError_message());
			// This endpoint reports failure with the word failure, unlike the "0" status that the
			// employee and outlet syncs check.
			if ("failure".equals(response.getStatus()) && Boolean.parseBoolean(retryText)) {
				long delay = Long.parseLong(delayText);
				long retryDelay = 2 * delay;
				LOGGER.log(Level.INFO, "Addon Provisioning Sync to SAM Failure: " + response.getError_message()
						+ ", Retrying with delay of: " + retryDelay);
				SAMSyncUtil.scheduleAddonProvisioningSync(applicationUrl, retryDelay, true);
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while Addon Provisioning Sync to SAM for: " + applicationUrl,
					exception);
		} finally {
			if (resultSet != null) {
				try {
					resultSet.close();
				} catch (SQLException exception) {
					LOGGER.log(Level.SEVERE, "Exception while Closing Resources: ", exception);
				}
			}
			DatabaseUtil.closeConnection(connection);
		}
	}

	/**
	 * Builds one AddonUser per result row, plus the customer identity and its MD5 digest.
	 * Web-reporter installs identify the server by getServerIpAddress and the local host name.
	 * Other installs send the application URL with no IP.
	 */
	private static SAMAddonProvisioningRequest buildAddonProvisioningRequest(Connection connection,
			ResultSet resultSetAddon, String applicationUrl) throws SAMSyncUtil.SyncException, IOException {
		String customerIdentity;
		AddonUserDtl addonUserDtl = new AddonUserDtl();
		String md5;
		List<AddonUser> addonUsers;
		try {
			customerIdentity = SAMSyncUtil.getCustomerIdentity(connection);
			md5 = DigestUtil.getMD5(customerIdentity);
			addonUsers = new LinkedList<>();
			// A result set with no rows gives an empty user list, and the request is still built
			// and sent.
			while (resultSetAddon.next()) {
				AddonUser addonUser = new AddonUser();
				UserProvisioning userProvisioning = new UserProvisioning();
				userProvisioning.setId(resultSetAddon.getString("USER_ID"));
				userProvisioning.setUsername(resultSetAddon.getString("USER_LOGIN_ID"));
				userProvisioning.setMobile(resultSetAddon.getString("MOBILE"));
				userProvisioning.setEmail(resultSetAddon.getString("EMAIL"));
				userProvisioning.setAddon_pcode(resultSetAddon.getString("ADDON_PROD_CODE"));
				addonUser.setAttributes(userProvisioning);
				addonUsers.add(addonUser);
			}
			addonUserDtl.setUsers(addonUsers);
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while generating Addon Provisioning Request to SAM: ", exception);
			throw new SAMSyncUtil.SyncException(exception);
		}
		if (SAMSyncUtil.isWebReporter()) {
			return new SAMAddonProvisioningRequest(customerIdentity, md5, "Y", getServerIpAddress(),
					InetAddress.getLocalHost().getHostName(), addonUserDtl);
		} else {
			return new SAMAddonProvisioningRequest(customerIdentity, md5, "Y", null, applicationUrl, addonUserDtl);
		}
	}

	/**
	 * Counts non-loopback IPv4 addresses across all network interfaces. With more than one on
	 * Windows, it runs IPFinder.exe from the application folder and keeps the last line it prints.
	 * If that file is absent, if there is at most one such address, or on another OS, it uses the
	 * local host's address.
	 */
	private static String getServerIpAddress() throws IOException {
		String ipAddress = "";
		int count = 0;
		for (Enumeration<NetworkInterface> basEnum = NetworkInterface.getNetworkInterfaces(); basEnum.hasMoreElements();) {
			NetworkInterface networkInterface = basEnum.nextElement();
			for (Enumeration<InetAddress> netEnum = networkInterface.getInetAddresses(); netEnum.hasMoreElements();) {
				InetAddress inetAddress = netEnum.nextElement();
				if (inetAddress instanceof Inet4Address && !"127.0.0.1".equalsIgnoreCase(inetAddress.getHostAddress())) {
					count++;
				}
			}
		}
		if (count > 1 && System.getProperty("os.name").toLowerCase().contains("windows")) {
			// The application folder is resolved two levels above the working directory, and the
			// tomcat\bin\..\..\ segment is removed from the text when present.
			File file = new File("../../");
			String appPath = file.getAbsolutePath();
			appPath = appPath.replace("tomcat\\bin\\..\\..\\", "");

			File ipExe = new File(appPath + "\\IPFinder.exe");

			if (ipExe.exists()) {
				// The process runs with the application folder as its working directory, and the
				// null environment argument makes it inherit this process's environment.
				Process p = Runtime.getRuntime().exec(new String[] { appPath + "\\IPFinder.exe" }, null, new File(appPath));
				p.getInputStream();
				try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
					String line = null;
					// Each line overwrites the previous one, so only the final line of output is
					// kept. The process is destroyed after reading even if reading fails.
					while ((line = br.readLine()) != null) {
						ipAddress = line;
					}
				} finally {
					p.destroy();
				}

				LOGGER.info(" FETCHING IP ADDRESS FROM EXE ::: " + ipAddress);
			} else {
				ipAddress = InetAddress.getLocalHost().getHostAddress();
				LOGGER.log(Level.SEVERE, " IPFinder exe not found so returning the default IP"
						+ ipExe.getAbsolutePath() + " IP :: " + ipAddress);
			}
		} else {
			ipAddress = InetAddress.getLocalHost().getHostAddress();
			LOGGER.info(" FETCHING IP ADDRESS FROM INETADDRESS " + ipAddress);
		}
		return ipAddress;
	}
}
