package com.rennero.raymedi.common.mock;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.testng.annotations.Test;

public class TestNGWrapperTest {

	/**
	 * TestNG exits from its main, so the wrapper runs in a child JVM.
	 */
	@Test
	public void runsOneTestClassWithTheInitTest() throws Exception {
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"),
				"-Dsetup.config=" + System.getProperty("setup.config"),
				TestNGWrapper.class.getName(), "-d", "target/testng-wrapper",
				"src/test/resources/testng.xml",
				"src/test/java/com/rennero/raymedi/common/util/ConnectionUtilTest.java")
				.redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(process.waitFor(), 0, output);
		assertTrue(output.contains("-testclass, com.rennero.raymedi.common.TestDatabases,"
				+ "com.rennero.raymedi.common.util.ConnectionUtilTest]"), output);
		assertTrue(output.contains("Total tests run: 6, Passes: 6, Failures: 0"), output);
		assertTrue(new File("target/testng-wrapper").isDirectory());
	}
}
