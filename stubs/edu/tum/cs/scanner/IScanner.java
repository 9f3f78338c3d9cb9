// Stand-in for the scanner library (edu.tum.cs.scanner), which no registry serves.
package edu.tum.cs.scanner;

public interface IScanner {

	/** The next token; one of type EOF at the end. */
	IToken getNextToken() throws ScannerException;

	void close();
}
