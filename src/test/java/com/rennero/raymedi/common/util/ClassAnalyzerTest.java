package com.rennero.raymedi.common.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.expectThrows;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.testng.annotations.Test;

public class ClassAnalyzerTest {

	@Test
	public void warnsAboutInstanceFieldsAndWritesTheReport() throws Exception {
		String classDir = new File(ClassAnalyzerTest.class.getResource("sample").toURI()).getPath();
		File reportDir = Files.createTempDirectory("report").toFile();
		List<String> messages = new ArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		Logger logger = Logger.getLogger("ClassAnalyzer.class");
		logger.addHandler(handler);
		try {
			ClassAnalyzer.main(new String[] { classDir, "-reportdir " + reportDir });
		} finally {
			logger.removeHandler(handler);
		}
		String report = String.join("\n", messages);
		assertTrue(report.contains("WARNING: avoid private/public variable - private java.lang.String "
				+ "com.rennero.raymedi.common.util.sample.SampleAction.lastUser"), report);
		assertTrue(report.contains("Total warnings in Action/Servlet class is :1"), report);
		String xml = Files.readString(new File(reportDir, "classDependency.xml").toPath());
		assertTrue(xml.contains("com.rennero.raymedi.common.util.sample.SampleAction"), xml);

		Exception missing = expectThrows(Exception.class, () -> ClassAnalyzer.main(new String[] { classDir }));
		assertEquals(missing.getMessage(), "-reportdir argument is missing....");
	}
}
