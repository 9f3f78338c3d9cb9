// Stand-in for the scanner library (edu.tum.cs.scanner), which no registry serves.
package edu.tum.cs.scanner;

public class ScannerException extends Exception {
	private static final long serialVersionUID = 0;

	public ScannerException(String message) {
		super(message);
	}
}
