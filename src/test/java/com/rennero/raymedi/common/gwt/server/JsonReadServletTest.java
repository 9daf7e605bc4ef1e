/*
 * Drives JsonReadServlet with mock requests and responses that run their real code, against the
 * tenant_master row that TestDatabases inserts. The tests check the JSON written for one or for
 * several semicolon-separated ajax_id queries, the caching headers chosen by the cache parameter,
 * the error answer and log line for an unknown query, and the getResult methods when they are
 * called directly.
 */
package com.rennero.raymedi.common.gwt.server;

import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.longThat;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.withSettings;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.rennero.raymedi.common.TestDatabases;
import com.rennero.raymedi.common.TestLogs;
import com.rennero.raymedi.common.gwt.client.Result;
import com.rennero.raymedi.common.mock.MockHttpServletRequest;
import com.rennero.raymedi.common.mock.MockHttpServletResponse;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.testng.annotations.Test;

public class JsonReadServletTest {

	/**
	 * The status ACTIVE is not among the values TestDatabases inserts, so the table supplies it.
	 */
	private static final String TENANT_ROW = "[\"tenant1\",\"localhost\",\"" + TestDatabases.TENANT_DB + "\",\"ACTIVE\"]";

	private MockHttpServletRequest request(String query) throws Exception {
		// With useConstructor and CALLS_REAL_METHODS, Mockito builds a real instance whose calls
		// can still be verified, as setHeader is below.
		MockHttpServletRequest request = mock(MockHttpServletRequest.class,
				withSettings().useConstructor().defaultAnswer(CALLS_REAL_METHODS));
		request.init(new URL("http://localhost/jsonread?" + query));
		return request;
	}

	private MockHttpServletResponse response() {
		return mock(MockHttpServletResponse.class, withSettings().useConstructor().defaultAnswer(CALLS_REAL_METHODS));
	}

	@Test
	public void getAnswersTheRowsOfTheQuery() throws Exception {
		MockHttpServletResponse response = response();
		new JsonReadServlet().doGet(request("ajax_id=tenants"), response);
		JSONObject json = new JSONObject(response.getAsString());
		assertEquals(json.getJSONArray("data").toString(), "[" + TENANT_ROW + "]");
		assertEquals(json.getJSONArray("columnNames").toString(),
				"[\"TENANT_ID\",\"TENANT_HOST\",\"TENANT_DB_NAME\",\"TENANT_STATUS\"]");
		assertEquals(json.getJSONArray("columnTypes").length(), 4);
		assertEquals(json.getString("ajax_id"), "tenants");
		assertEquals(json.getString("a____endlimiter"), "");
		// Without a cache parameter, the answer must not be stored and must carry no Expires date.
		verify(response).setHeader("Cache-Control", "no-store");
		verify(response, never()).setDateHeader(eq("Expires"), anyLong());
	}

	@Test
	public void postAnswersSeveralQueriesWithTheFirstColumnNames() throws Exception {
		MockHttpServletRequest request = request("ajax_id=server_time;tenants&cache=enable");
		// LOGIN_ID is set but null, so the third value of the server_time row is expected to be
		// JSON null.
		request.getSession().setAttribute("LOGIN_ID", null);
		MockHttpServletResponse response = response();
		long now = System.currentTimeMillis();
		new JsonReadServlet().doPost(request, response);
		JSONObject json = new JSONObject(response.getAsString());
		JSONArray data = json.getJSONArray("data");
		assertEquals(data.length(), 2);
		// TODAY is expected to be a date at midnight and NOW_TIME a full time, both in the form
		// yyyy-MM-ddTHH:mm:ss.
		assertTrue(data.getJSONArray(0).getString(0).matches("\\d{4}-\\d\\d-\\d\\dT00:00:00"), data.toString());
		assertTrue(data.getJSONArray(0).getString(1).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"), data.toString());
		assertTrue(data.getJSONArray(0).isNull(2));
		assertEquals(data.getJSONArray(1).toString(), TENANT_ROW);
		// Only the first query's column names are sent, even though the second row comes from
		// tenant_master.
		assertEquals(json.getJSONArray("columnNames").toString(), "[\"TODAY\",\"NOW_TIME\",\"LOGIN_ID\"]");
		// With cache=enable, Expires is expected 14 days ahead, 1,209,600,000 ms after the time
		// taken before the call, with 60 s allowed for the call itself.
		long twoWeeks = 1000L * 60 * 60 * 24 * 14;
		verify(response).setDateHeader(eq("Expires"), longThat(t -> t >= now + twoWeeks && t < now + twoWeeks + 60000));

		MockHttpServletResponse emptyLast = response();
		// status=INACTIVE leaves the tenants query empty, and the pattern checks that data then
		// holds the server_time row only.
		new JsonReadServlet().doGet(request("ajax_id=server_time;tenants&status=INACTIVE"), emptyLast);
		assertTrue(emptyLast.getAsString().matches("\\{\"data\":\\[\\[[^\\]]*\\]\\],.*"), emptyLast.getAsString());
	}

	@Test
	public void unknownAjaxIdAnswersError() throws Exception {
		MockHttpServletResponse response = response();
		List<String> log = TestLogs.capture("JsonReadServlet.class",
				() -> new JsonReadServlet().doGet(request("ajax_id=nothing"), response));
		assertTrue(response.getAsString().endsWith("<<error>>"), response.getAsString());
		// The failure is logged in the form that DebugUtil.getRequestDetails builds, and
		// default.do is the URI the mock request reports.
		assertTrue(log.contains("request=GET default.do parameters={ajax_id=nothing} session={}"), log.toString());
	}

	@Test
	public void getResultReadsTheQuery() {
		JsonReadServlet servlet = new JsonReadServlet();
		Result result = servlet.getResult("SELECT TENANT_ID, TENANT_HOST FROM tenant_master");
		assertEquals(result.getColumnNames(), List.of("TENANT_ID", "TENANT_HOST"));
		assertEquals(result.getData(), List.of(List.of("tenant1", "localhost")));
		// The second argument names the database to query, which DATABASE() confirms by answering
		// with the tenant database.
		assertEquals(servlet.getResult("SELECT DATABASE() AS DB", TestDatabases.TENANT_DB).getData(),
				List.of(List.of(TestDatabases.TENANT_DB)));
		Map<String, String> map = new HashMap<>();
		map.put("ajax_id", "tenants");
		map.put("status", "INACTIVE");
		// A map of parameters works like a request, and the INACTIVE filter gives an empty data
		// list.
		assertEquals(servlet.getResult(map).getData(), List.of());
	}
}
