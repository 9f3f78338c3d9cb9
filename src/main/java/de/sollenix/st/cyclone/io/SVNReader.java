package de.sollenix.st.cyclone.io;

import java.io.IOException;

/**
 * Reads the log of a file from the Subversion client.
 */
public class SVNReader {

	/**
	 * Runs "svn log -r FROM:TO FILE" and returns what it prints, or why it could not be run.
	 */
	public static String getLog(String from, String to, String file) {
		try {
			Process p = new ProcessBuilder("svn", "log", "-r", from + ":" + to, file)
					.redirectErrorStream(true).start();
			return new String(p.getInputStream().readAllBytes());
		} catch (IOException e) {
			return "I cannot run svn: " + e.getMessage();
		}
	}
}
