/*
 * Runs ClassAnalyzer's main over the compiled sample package and checks both the warnings it logs
 * and the XML dependency report it writes. It then checks that main refuses to run without a
 * report directory.
 */
package com.rennero.raymedi.common.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.expectThrows;
import static org.testng.Assert.assertTrue;

import com.rennero.raymedi.common.TestLogs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.testng.annotations.Test;

public class ClassAnalyzerTest {

	@Test
	public void warnsAboutInstanceFieldsAndWritesTheReport() throws Exception {
		// getResource resolves "sample" against this class's package, so the directory holds the
		// compiled SampleAction; going through toURI turns URL escapes such as %20 back into a
		// usable file path.
		String classDir = new File(ClassAnalyzerTest.class.getResource("sample").toURI()).getPath();
		File reportDir = Files.createTempDirectory("report").toFile();
		// The flag and its directory travel as one argument, separated by a space.
		List<String> messages = TestLogs.capture("ClassAnalyzer.class",
				() -> ClassAnalyzer.main(new String[] { classDir, "-reportdir " + reportDir }));
		String report = String.join("\n", messages);
		assertTrue(report.contains("WARNING: avoid private/public variable - private java.lang.String "
				+ "com.rennero.raymedi.common.util.sample.SampleAction.lastUser"), report);
		// Of SampleAction's three fields only lastUser is flagged, so the total is one.
		assertTrue(report.contains("Total warnings in Action/Servlet class is :1"), report);
		String xml = Files.readString(new File(reportDir, "classDependency.xml").toPath());
		assertTrue(xml.contains("com.rennero.raymedi.common.util.sample.SampleAction"), xml);

		Exception missing = expectThrows(Exception.class, () -> ClassAnalyzer.main(new String[] { classDir }));
		assertEquals(missing.getMessage(), "-reportdir argument is missing....");
	}
}
