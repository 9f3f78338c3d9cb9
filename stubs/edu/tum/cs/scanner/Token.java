// Stand-in for the scanner library (edu.tum.cs.scanner), which no registry serves.
package edu.tum.cs.scanner;

class Token implements IToken {
	private final ETokenType type;
	private final String text;
	private final int offset;
	private final ELanguage language;

	Token(ETokenType type, String text, int offset, ELanguage language) {
		this.type = type;
		this.text = text;
		this.offset = offset;
		this.language = language;
	}

	public ETokenType getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public int getOffset() {
		return offset;
	}

	public ELanguage getLanguage() {
		return language;
	}

	@Override
	public String toString() {
		return type + "(" + text + ")@" + offset;
	}
}
