/*
 * Checks two helpers behind the autocomplete calls: default parameters fill only absent or null
 * entries, and named :parameters in a submitted query are bound as values rather than pasted into
 * the SQL, on MariaDB and then PostgreSQL.
 */
package com.rennero.raymedi.common.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.rennero.raymedi.common.TestDatabases;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.testng.annotations.Test;

public class CommonAjaxUtilTest {

	@Test
	public void defaultsFillOnlyMissingParameters() {
		Map<String, String> map = new HashMap<>();
		CommonAjaxUtil.setDefaultValues(map);
		assertEquals(map.get("status"), "ACTIVE");
		// A key present with a null value counts as missing, so the default is written again.
		map.put("status", null);
		CommonAjaxUtil.setDefaultValues(map);
		assertEquals(map.get("status"), "ACTIVE");
		map.put("status", "INACTIVE");
		CommonAjaxUtil.setDefaultValues(map);
		assertEquals(map.get("status"), "INACTIVE");
	}

	@Test
	public void parametersAreBoundNotPasted() throws Exception {
		Map<String, String> map = new HashMap<>();
		// :text appears twice and :missing has no map entry; colons inside quoted literals,
		// including one after a doubled quote, must stay text.
		map.put("query", "SELECT :text AS T, :text AS AGAIN, :missing AS M, 'user:name' AS Q, 'it''s :x' AS R");
		// The value holds a quote and a :missing marker, so pasting it would break the SQL or set
		// off a second substitution.
		map.put("text", "it's :missing");
		ResultSet rs = CommonAjaxUtil.getAutoCompleteResultSet(map);
		assertTrue(rs.next());
		assertEquals(rs.getString("T"), "it's :missing");
		assertEquals(rs.getString("AGAIN"), "it's :missing");
		// A parameter with no map entry is bound as SQL NULL.
		assertEquals(rs.getString("M"), null);
		assertEquals(rs.getString("Q"), "user:name");
		assertEquals(rs.getString("R"), "it's :x");
		CommonUtil.closeResultSetConnection(rs);

		TestDatabases.usePostgresql();
		try {
			// PostgreSQL's :: cast must not be read as a parameter, after a literal or right after
			// :text.
			map.put("query", "SELECT '5'::int + 1 AS N, :text::text AS T");
			rs = CommonAjaxUtil.getAutoCompleteResultSet(map);
			assertTrue(rs.next());
			assertEquals(rs.getInt("N"), 6);
			assertEquals(rs.getString("T"), "it's :missing");
			CommonUtil.closeResultSetConnection(rs);
		} finally {
			TestDatabases.useMariaDb();
		}
	}
}
