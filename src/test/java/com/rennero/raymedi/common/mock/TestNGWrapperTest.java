/*
 * Runs TestNGWrapper in a child JVM on the testng.xml suite and one test source file, then checks
 * its exit code, its output and the report directory it creates.
 */
package com.rennero.raymedi.common.mock;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.rennero.raymedi.common.ChildJvm;

import java.io.File;

import org.testng.annotations.Test;

public class TestNGWrapperTest {

	/**
	 * TestNG exits from its main, so the wrapper runs in a child JVM.
	 */
	@Test
	public void runsOneTestClassWithTheInitTest() throws Exception {
		ChildJvm run = ChildJvm.run(TestNGWrapper.class, "-d", "target/testng-wrapper", "src/test/resources/testng.xml",
				"src/test/java/com/rennero/raymedi/common/util/ConnectionUtilTest.java");
		assertEquals(run.exitCode, 0, run.output);
		// The logged arguments show TestDatabases placed before the named class, so the init test
		// runs first; six tests pass in total.
		assertTrue(run.output.contains("-testclass, com.rennero.raymedi.common.TestDatabases,"
				+ "com.rennero.raymedi.common.util.ConnectionUtilTest]"), run.output);
		assertTrue(run.output.contains("Total tests run: 6, Passes: 6, Failures: 0"), run.output);
		assertTrue(new File("target/testng-wrapper").isDirectory());
	}
}
