// Stand-in for the scanner library (edu.tum.cs.scanner), which no registry serves.
package edu.tum.cs.scanner;

import java.io.File;

public enum ELanguage {
	JAVA, CPP, ADA;

	/** .java gives JAVA, .ads and .adb give ADA, any other file CPP. */
	public static ELanguage fromFileExtension(File file) {
		String name = file.getName().toLowerCase();
		if (name.endsWith(".java"))
			return JAVA;
		if (name.endsWith(".ads") || name.endsWith(".adb"))
			return ADA;
		return CPP;
	}
}
