package com.rennero.common.license.sync.job;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.rennero.common.license.sync.util.SAMSyncUtil;
import com.rennero.common.license.util.LicenseEncryptionUtil;
import com.rennero.raymedi.common.ChildJvm;
import com.rennero.raymedi.common.TestDatabases;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.DigestUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.testng.TestNG;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import sam.SamServer;

public class SAMSyncJobTest {

	/**
	 * These are the paths the SAM server records posts under. Tests read back what a job sent
	 * through them.
	 */
	static final String EMPLOYEES = "/post_pos_users_with_encryption.php";

	static final String OUTLETS = "/post_outlet_group_masters.php";

	static final String ADDON = "/sam_posting.php";

	private SamServer sam;

	/**
	 * The SAM stand-in on a free port, with its data file.
	 */
	static SamServer startSam() throws Exception {
		Properties data = new Properties();
		try (InputStream in = new FileInputStream("stubs/sam/sam-data.properties")) {
			data.load(in);
		}
		// Port 0 takes a free port. samUrl is static, so every later job in this JVM posts here.
		SamServer sam = new SamServer(0, data);
		SAMSyncUtil.samUrl = "http://127.0.0.1:" + sam.getPort();
		return sam;
	}

	@BeforeClass
	public void prepare() throws Exception {
		sam = startSam();
		try (Connection base = ConnectionUtil.getConnection();
				Connection tenant = ConnectionUtil.getConnection(TestDatabases.TENANT_DB)) {
			// The two databases get different customer ids, so an assertion can tell which
			// database a job read.
			seed(base, "1001", "CUST1001");
			seed(tenant, "2002", "CUST2002");
		}
	}

	@AfterClass(alwaysRun = true)
	public void stop() throws Exception {
		sam.stop();
		// Clearing the scheduler removes retry triggers the tests left behind.
		StdSchedulerFactory.getDefaultScheduler().clear();
	}

	private static void seed(Connection connection, String customerId, String identity) throws Exception {
		String[] keys = { "CUSTOMER_ID", "CUSTOMER_IDENTITY", "APPLICATION_URL" };
		String[] values = { customerId, identity, "http://localhost:8080" };
		for (int i = 0; i < keys.length; i++) {
			TestDatabases.update(connection, "INSERT INTO sam_config VALUES (?, ?)", keys[i], values[i]);
		}
		TestDatabases.update(connection, "INSERT INTO view_outlet_samsync (OUTLET_ID, OUTLET_NAME, OUTLET_GROUP, CITY, STATUS) "
				+ "VALUES ('1', 'Main', 'G1', 'Chennai', 'ACTIVE'), ('2', 'Second', 'G1', 'Madurai', 'ACTIVE')");
		TestDatabases.update(connection, "INSERT INTO view_group_samsync VALUES ('G1', 'South')");
		TestDatabases.update(connection, "INSERT INTO med_addon_lic_mast VALUES ('P1', 'YES'), ('P2', 'NO')");
		// The status is stored encrypted. User 3 on P1 is INACTIVE, and P2 is 'NO' in
		// med_addon_lic_mast.
		String active = LicenseEncryptionUtil.encryptString("ACTIVE", null);
		TestDatabases.update(connection, "INSERT INTO med_addon_lic_user_dtl VALUES ('P1', '1', ?, 1), ('P2', '2', ?, 1), "
				+ "('P1', '3', ?, 1)", active, active, LicenseEncryptionUtil.encryptString("INACTIVE", null));
		resetEmployees(connection);
	}

	/**
	 * Three employees, the second with neither mobile nor email, and nothing synced yet.
	 */
	static void resetEmployees(Connection connection) throws Exception {
		// The lock table is emptied too, so a lock held by an earlier test does not stop the next
		// run.
		for (String table : new String[] { "view_employee_samsync", "sam_employee_sync", "sam_sync_lock" }) {
			DatabaseUtil.executeQuery(connection, "DELETE FROM " + table);
		}
		// Ravi has neither mobile nor email, so his sync fails. Kiran's login holds a quote and a
		// comma, which the incremental job name must carry.
		TestDatabases.update(connection, "INSERT INTO view_employee_samsync (USER_ID, USER_NAME, USER_LOGIN_ID, MOBILE, "
				+ "EMAIL, STATUS, MAPPED_OUTLETS, USER_ROLE_ID) VALUES ('1', 'Asha', 'asha', '9000000001', NULL, 'ACTIVE', "
				+ "'1,2', '1'), ('2', 'Ravi', 'ravi', NULL, NULL, 'ACTIVE', '', '2'), "
				+ "('3', 'Kiran', 'd''souza, k', NULL, 'k@example.com', 'ACTIVE', '1', '2')");
	}

	private static void execute(String jobName) throws Exception {
		JobExecutionContext context = mock(JobExecutionContext.class);
		// The job reads its parameters from the job name alone.
		when(context.getJobDetail()).thenReturn(JobBuilder.newJob(SAMSyncJob.class).withIdentity(jobName).build());
		new SAMSyncJob().execute(context);
	}

	private JsonNode lastPost(String path) {
		List<JsonNode> posts = sam.received(path);
		// Only the latest post counts, because earlier tests post to the same server.
		return posts.get(posts.size() - 1);
	}

	private static List<String> values(JsonNode array, String field) {
		List<String> values = new ArrayList<>();
		// at() takes a JSON Pointer, so the field starts with "/". A missing field reads as "".
		array.forEach(node -> values.add(node.at(field).asText()));
		return values;
	}

	private static List<String> rows(Connection connection, String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		try (ResultSet rs = DatabaseUtil.getResultSet(connection, sql)) {
			while (rs.next()) {
				// Every query here selects three columns; the role query pads its third with ''.
				rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
			}
		}
		return rows;
	}

	private static List<String> syncTable(Connection connection) throws Exception {
		return rows(connection, "SELECT SAS_USER_ID, SAS_SAM_SYNC_STATUS, SAS_SAM_RESPONSE_MSG FROM sam_employee_sync "
				+ "ORDER BY SAS_USER_ID");
	}

	private static Trigger scheduled(String jobName) throws Exception {
		return StdSchedulerFactory.getDefaultScheduler().getTrigger(TriggerKey.triggerKey(jobName));
	}

	@Test
	public void differentialSyncRecordsEachEmployeeAndPostsOnlyChanges() throws Exception {
		try (Connection connection = ConnectionUtil.getConnection()) {
			resetEmployees(connection);
			// Posts are counted from here on, since other tests also post employees.
			int posts = sam.received(EMPLOYEES).size();
			execute(SAMSyncJob.DIFF_EMPSYNC_JOBNAME);
			assertEquals(values(lastPost(EMPLOYEES).get("items"), "/user_id"), List.of("CUST1001-1", "CUST1001-2", "CUST1001-3"));
			assertEquals(lastPost(EMPLOYEES).at("/items/0/mapped_outlets").toString(), "[1,2]");
			// C marks a synced user and P a pending one, with the server's or the job's message.
			assertEquals(syncTable(connection), List.of("1 C User is synced successfully",
					"2 P Mobile number or email is required", "3 C User is synced successfully"));

			TestDatabases.update(connection, "UPDATE view_employee_samsync SET EMAIL = ? WHERE USER_ID = ?", "r@example.com", "2");
			execute(SAMSyncJob.DIFF_EMPSYNC_JOBNAME);
			// Only the changed employee is posted again.
			assertEquals(values(lastPost(EMPLOYEES).get("items"), "/user_id"), List.of("CUST1001-2"));
			assertEquals(syncTable(connection).get(1), "2 C User is synced successfully");
			execute(SAMSyncJob.DIFF_EMPSYNC_JOBNAME);
			// The third run finds no changes and posts nothing, so the count is two above the
			// start.
			assertEquals(sam.received(EMPLOYEES).size(), posts + 2);

			// The lock is taken on a thread that ends without releasing it, as if a run were still
			// going.
			Thread runningRun = new Thread(() -> {
				try {
					SAMSyncUtil.acquireDatabaseLock("EMPLOYEE_SYNC_LOCK");
				} catch (Exception exception) {
					throw new IllegalStateException(exception);
				}
			});
			runningRun.start();
			runningRun.join();
			TestDatabases.update(connection, "UPDATE view_employee_samsync SET MOBILE = ? WHERE USER_ID = ?", "9000000009", "1");
			// With the lock held the job posts nothing, even though employee 1 changed, and the
			// lock stays held.
			execute(SAMSyncJob.DIFF_EMPSYNC_JOBNAME);
			assertEquals(sam.received(EMPLOYEES).size(), posts + 2);
			assertTrue(SAMSyncUtil.databaseLockLocked("EMPLOYEE_SYNC_LOCK"));
		}
	}

	@Test
	public void incrementalSyncPostsTheNamedEmployeesAndRetriesAFailure() throws Exception {
		try (Connection connection = ConnectionUtil.getConnection()) {
			resetEmployees(connection);
		}
		// The differential run first syncs everyone, so the incremental post carries
		// isAlreadySynced true.
		execute(SAMSyncJob.DIFF_EMPSYNC_JOBNAME);
		execute("EMP_INCSYNC_JOB##asha,'d''souza, k'#1000#true");
		assertEquals(values(lastPost(EMPLOYEES).get("items"), "/user_id"), List.of("CUST1001-1", "CUST1001-3"));
		assertEquals(values(lastPost(EMPLOYEES).get("items"), "/isAlreadySynced"), List.of("true", "true"));
		// A successful run schedules no retry with the doubled delay.
		assertEquals(scheduled("EMP_INCSYNC_JOB##asha,'d''souza, k'#2000#true"), null);

		long now = System.currentTimeMillis();
		// Ravi fails, so a retry is scheduled with the delay doubled from 1000 to 2000 ms. It
		// starts no sooner than now + 2000.
		execute("EMP_INCSYNC_JOB##ravi#1000#true");
		Trigger retry = scheduled("EMP_INCSYNC_JOB##ravi#2000#true");
		assertTrue(retry.getStartTime().getTime() >= now + 2000, retry.getStartTime().toString());
		// Running the retry fails again and doubles the delay once more, to 4000.
		execute(retry.getJobKey().getName());
		assertEquals(values(lastPost(EMPLOYEES).get("items"), "/user_id"), List.of("CUST1001-2"));
		assertTrue(scheduled("EMP_INCSYNC_JOB##ravi#4000#true") != null);
		// With the last field false, a failure schedules no retry.
		execute("EMP_INCSYNC_JOB##ravi#1000#false");
		assertEquals(scheduled("EMP_INCSYNC_JOB##ravi#2000#false"), null);
	}

	@Test
	public void outletGroupSyncPostsOutletsAndGroups() throws Exception {
		execute(SAMSyncJob.OUTLETGROUP_SYNC_JOBNAME);
		JsonNode post = lastPost(OUTLETS);
		assertEquals(post.get("customer_identity").asText(), "CUST1001");
		assertEquals(values(post.get("outlets"), "/city"), List.of("Chennai", "Madurai"));
		assertEquals(values(post.get("groups"), "/group_name"), List.of("South"));

		// The flag is static, so it is reset in finally to keep the other tests single-tenant.
		SetupConfig.IS_MULTI_TENANT_ENABLED = true;
		try {
			execute(SAMSyncJob.OUTLETGROUP_DELAYED_SYNC_JOBNAME + "#tenant1#1000#true");
		} finally {
			SetupConfig.IS_MULTI_TENANT_ENABLED = false;
		}
		assertEquals(lastPost(OUTLETS).get("customer_identity").asText(), "CUST2002");
	}

	@Test
	public void roleSyncReplacesTheRoles() throws Exception {
		try (Connection connection = ConnectionUtil.getConnection()) {
			// Role 9 is absent from the result, so the job replaces the table rather than adding
			// to it.
			TestDatabases.update(connection, "INSERT INTO mygofrugal_roles VALUES ('9', 'Retired')");
			execute(SAMSyncJob.ROLE_SYNC_JOBNAME);
			assertEquals(rows(connection, "SELECT MYGR_ROLEID, MYGR_ROLENAME, '' FROM mygofrugal_roles ORDER BY 1"),
					List.of("1 Owner ", "2 Store Manager ", "3 Cashier "));
		}
	}

	@Test
	public void addonProvisioningPostsActiveAddonUsersAndRetriesARefusal() throws Exception {
		SAMSyncJob.executeAddonProvisioningSync();
		JsonNode post = lastPost(ADDON);
		assertEquals(post.get("md5").asText(), DigestUtil.getMD5("CUST1001"));
		assertEquals(post.get("application").asText(), "http://localhost:8080");
		assertEquals(values(post.at("/user_details/users"), "/attributes/id"), List.of("1"));

		try (Connection connection = ConnectionUtil.getConnection()) {
			// An unknown identity makes SAM refuse the post. The real one is restored in finally
			// for the later tests.
			TestDatabases.update(connection, "UPDATE sam_config SET CONFIG_VALUE = ? WHERE CONFIG_KEY = ?", "NOBODY",
					"CUSTOMER_IDENTITY");
			try {
				execute(SAMSyncJob.ADDONPROV_SYNC_JOBNAME + "#http://localhost:8080#1000#true");
			} finally {
				TestDatabases.update(connection, "UPDATE sam_config SET CONFIG_VALUE = ? WHERE CONFIG_KEY = ?", "CUST1001",
						"CUSTOMER_IDENTITY");
			}
		}
		assertEquals(lastPost(ADDON).get("customer_identity").asText(), "NOBODY");
		// After the refusal, a retry is scheduled with the delay doubled to 2000.
		assertTrue(scheduled(SAMSyncJob.ADDONPROV_SYNC_JOBNAME + "#http://localhost:8080#2000#true") != null);

		// SetupConfig reads its file once, at class load, so the web-reporter settings need a JVM
		// of their own.
		ChildJvm webReporter = ChildJvm.runWithSettings("src/test/resources/setup-webreporter.properties", TestNG.class,
				"-d", "target/webreporter", "-testclass", SAMSyncWebReporterTest.class.getName());
		assertEquals(webReporter.exitCode, 0, webReporter.output);
		assertTrue(webReporter.output.contains("Total tests run: 1, Passes: 1"), webReporter.output);
	}

	@Test
	public void updateDefaultValueAndMultiTenantModeSyncTheTenantsDatabase() throws Exception {
		try (Connection tenant = ConnectionUtil.getConnection(TestDatabases.TENANT_DB)) {
			resetEmployees(tenant);
			// Called with the tenant connection, the sync posts the tenant's customer id 2002 and
			// records all three employees there.
			new SAMSyncJob().updateDefaultValue(tenant, "SAM");
			assertEquals(lastPost(EMPLOYEES).get("customerId").asText(), "2002");
			assertEquals(lastPost(OUTLETS).get("customer_id").asText(), "2002");
			assertEquals(syncTable(tenant).size(), 3);

			resetEmployees(tenant);
			try (Connection base = ConnectionUtil.getConnection()) {
				resetEmployees(base);
			}
			// In multi-tenant mode the differential job syncs the tenant database only; the base
			// sync table stays empty.
			SetupConfig.IS_MULTI_TENANT_ENABLED = true;
			try {
				execute(SAMSyncJob.DIFF_EMPSYNC_JOBNAME);
			} finally {
				SetupConfig.IS_MULTI_TENANT_ENABLED = false;
			}
			assertEquals(lastPost(EMPLOYEES).get("customerId").asText(), "2002");
			assertEquals(syncTable(tenant).size(), 3);
		}
		try (Connection base = ConnectionUtil.getConnection()) {
			assertEquals(syncTable(base).size(), 0);
		}
	}
}
