package com.rennero.common.license.sync.job;

import static org.testng.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.InetAddress;

import org.testng.annotations.Test;

import sam.SamServer;

/**
 * Runs in a JVM of its own under the web-reporter settings (SAMSyncJobTest starts it), on the
 * data that SAMSyncJobTest put into the test database.
 */
public class SAMSyncWebReporterTest {

	@Test
	public void webReporterPostsUsersMarkedActiveWithItsServer() throws Exception {
		// The child JVM has its own static samUrl, so it starts its own server.
		SamServer sam = SAMSyncJobTest.startSam();
		try {
			SAMSyncJob.executeAddonProvisioningSync();
			// The server is new, so the first post is the one from this run.
			JsonNode post = sam.received(SAMSyncJobTest.ADDON).get(0);
			assertEquals(post.at("/user_details/users").findValuesAsText("id").toString(), "[1, 3]");
			assertEquals(post.get("application").asText(), InetAddress.getLocalHost().getHostName());
			assertEquals(post.get("ip_address").asText(), InetAddress.getLocalHost().getHostAddress());
		} finally {
			sam.stop();
		}
	}
}
