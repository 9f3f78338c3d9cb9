/*
 * Starts the program and holds its settings. main first makes sure the swt.jar named in the
 * classpath exists, copying a platform-specific jar there if needed, and then opens the main
 * window. Settings live in a properties file in the user's home directory, loaded once on first
 * use by getConfig and written back whole by saveConfig.
 */
package de.sollenix.st.cyclone;

import de.sollenix.st.cyclone.ui.Console;
import de.sollenix.st.cyclone.ui.CycloneFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Properties;

public class Cyclone {
	private final static String CONFIG_FILE = System.getProperty("user.home") +
	File.separator + ".cyclone";
	
	private final static boolean RELEASE = true;
	private final static String VERSION = "0.1.2";
	
	/**
	 * Null until the first getConfig call, which loads it once.
	 */
	private static Properties config;
	
	public static Properties getConfig() {
		if(config == null) {
			config = new Properties();
			try(FileInputStream fis = new FileInputStream(CONFIG_FILE)) {
				config.load(fis);
			} catch(IOException ioe) {
				// The configuration is kept as loaded so far, empty when the file is missing, so
				// later calls do not retry and saveConfig creates the file.
				String message ="I can't find a configuration at '"+CONFIG_FILE+
				"'. I create a new one.";
				if(Console.isInitialized())
					Console.message(message);
				else
					System.out.println(message);
			}
		}
		return config;
	}
	
	/**
	 * Writes all current settings, loading them first if needed; on failure they stay only in
	 * memory.
	 */
	public static void saveConfig() {
		try(FileOutputStream fos = new FileOutputStream(CONFIG_FILE)) {
			getConfig().store(fos, null);
		} catch(IOException ioe) {
			String message = "I can't write configuration to '"+CONFIG_FILE+"'";
			if(Console.isInitialized())
				Console.error(message);
			else
				System.err.println(message);
			ioe.printStackTrace();
		}
	}
	
	public static String getVersion() {
		return VERSION;
	}
	
	public static boolean isRelease() {
		return RELEASE;
	}
	
	/**
	 * Both slash kinds become the platform separator, so a/b\c turns into a\b\c on Windows and
	 * a/b/c elsewhere.
	 */
	public static String makeNativePath(final String p) {
		String result = p.replace('/', File.separatorChar);
		return result.replace('\\', File.separatorChar);
	}
	
	public static void main(String[] args) {
		if(args.length>0)
			System.out.println("WARNING: I don't accept any arguments, I ignore them!");

		final String SWT_JAR = "swt.jar";
		
		// 1. Find the classpath
		final String classpath = System.getProperty("java.class.path");
		// 2. Get the part before/after SWT_JAR in the classpath
		int j = classpath.indexOf(SWT_JAR);
		// The entry starts after the last path separator before swt.jar. If there is no separator,
		// i is -1 and the entry starts at index 0. Without swt.jar in the classpath nothing is
		// copied.
		int i = classpath.lastIndexOf(File.pathSeparatorChar, j);
		File dest = j < 0 ? null : new File(classpath.substring(i+1, j+SWT_JAR.length()));

		// The copy is tried only when swt.jar is listed in the classpath but missing on disk.
		if(dest != null && !dest.exists()) {
			System.out.println("> The file '"+dest.getAbsolutePath()+"' does not exist.");
			System.out.println("> This is probably the first time you start cyclone.");
			
			final String architecture = System.getProperty("os.arch");
			final String os = System.getProperty("os.name");
			// Any architecture name containing 64 counts as 64-bit, every other as 32-bit.
			final int bit = (architecture.contains("64") ? 64 : 32);

			String jarName = "";
			
			try {
				// The source is looked up in an swt folder beside the directory of the running
				// code; if that location can't become a file, the path stays relative to the
				// working directory.
				File cycloneJar = new File(Cyclone.class.getProtectionDomain().getCodeSource().getLocation().toURI());
				jarName += cycloneJar.getParent() + "/";
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

			jarName += "swt/swt";
			if(os.equals("Linux")) {
				jarName += "-linux";
				System.out.println("> You appear to be using Linux.");
			} else {
				if(os.toLowerCase().contains("win")) {
					jarName += "-windows";
					System.out.println("> You appear to be using Windows.");
				} else {
					jarName += "-mac";
					System.out.println("> You appear to be using a Mac.");
				}
			}
			// The name ends up like swt/swt-linux-64.jar; a system that is neither Linux nor has
			// win in its name is taken for a Mac.
			jarName += "-"+bit+".jar";
			System.out.println("> You seem to be running a "+bit+"-Bit Java virtual machine.");

			File source = new File(jarName);
			System.out.println("> I'll try to copy '"+source.getAbsolutePath()+"' to '"+dest.getAbsolutePath()+".");
			
			try(FileInputStream fis = new FileInputStream(source);
					FileOutputStream fos = new FileOutputStream(dest)) {
				byte[] buf = new byte[1024];
				int n = 0;
				while((n = fis.read(buf))!=-1)
					fos.write(buf, 0, n);
			} catch(final Exception e) {
				// A part copied so far would pass for the jar on the next start.
				dest.delete();
				System.out.println("> For some reason I cannot copy the file. "+
						"You may try to manually copy the correct JAR from '"+
						source.getParent()+File.separatorChar+"' to '"+
						dest.getParent()+File.separatorChar+"'. Ensure that it is named '"+SWT_JAR+"'.");
			}
			// Success is judged by the file existing, which the delete above rules out after a
			// failed copy.
			if(dest.exists())
				System.out.println("> Copying was successful. If, however, my guesses were wrong, "+
						"you may manually copy the correct JAR from '"+
						source.getParent()+File.separatorChar+"' to '"+
						dest.getParent()+File.separatorChar+"'. Ensure that it is named '"+SWT_JAR+"'.");
		}
		
		// The window opens whether or not the copy worked.
		new CycloneFrame();
	}
}
