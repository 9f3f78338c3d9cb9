// Stand-in for the scanner library (edu.tum.cs.scanner), which no registry serves.
package edu.tum.cs.scanner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class ScannerFactory {

	/** A scanner that gives ERROR tokens for characters the language does not know. */
	public static IScanner newLenientScanner(ELanguage language, File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
		return new LenientScanner(language, text.replace("\r\n", "\n").replace('\r', '\n'));
	}
}
