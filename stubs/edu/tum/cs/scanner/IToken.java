// Stand-in for the scanner library (edu.tum.cs.scanner), which no registry serves.
package edu.tum.cs.scanner;

public interface IToken {

	ETokenType getType();

	String getText();

	/** Characters before the token, each line ending counted as one. */
	int getOffset();

	ELanguage getLanguage();
}
