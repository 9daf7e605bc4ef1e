/*
 * Starts a class's main in a separate java process that uses the same JDK and classpath, waits for
 * it, and returns its exit code and its combined stdout and stderr, so tests can check programs
 * that exit from main.
 */
package com.rennero.raymedi.common;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a program's main in a child JVM, for the programs that exit from their main.
 */
public class ChildJvm {

	public final int exitCode;

	public final String output;

	private ChildJvm(int exitCode, String output) {
		this.exitCode = exitCode;
		this.output = output;
	}

	public static ChildJvm run(Class<?> main, String... args) throws Exception {
		return runWithSettings(System.getProperty("setup.config"), main, args);
	}

	public static ChildJvm runWithSettings(String settingsFile, Class<?> main, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dsetup.config=" + settingsFile, main.getName()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor because the merged stream must be drained; a child
		// that writes more than the pipe holds would otherwise block and never exit.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new ChildJvm(process.waitFor(), output);
	}
}
