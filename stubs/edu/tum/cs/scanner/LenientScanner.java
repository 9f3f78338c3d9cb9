// Stand-in for the scanner library (edu.tum.cs.scanner), which no registry serves.
package edu.tum.cs.scanner;

import java.util.HashMap;
import java.util.Map;

/**
 * Splits a text into the tokens of Java, C/C++ or Ada. Whitespace gives no token; a character the
 * language does not know gives an ERROR token.
 */
class LenientScanner implements IScanner {
	private final ELanguage language;
	private final String text;
	private final Map<String, ETokenType> words = new HashMap<String, ETokenType>();
	private final Map<String, ETokenType> symbols = new HashMap<String, ETokenType>();
	private int pos = 0;

	LenientScanner(ELanguage language, String text) {
		this.language = language;
		this.text = text;
		boolean ada = language == ELanguage.ADA;
		String code = language == ELanguage.JAVA ? "j" : ada ? "a" : "c";
		for (ETokenType t : ETokenType.values()) {
			if (t.languages.contains(code))
				words.put(t.name().toLowerCase(), t);
			String symbol = ada ? t.adaText : t.cText;
			if (symbol != null)
				symbols.put(symbol, t);
		}
	}

	public IToken getNextToken() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
		int start = pos;
		if (pos >= text.length())
			return new Token(ETokenType.EOF, "", start, language);
		char c = text.charAt(pos);
		boolean ada = language == ELanguage.ADA;

		ETokenType type;
		if (ada ? text.startsWith("--", pos) : text.startsWith("//", pos)) {
			type = ETokenType.END_OF_LINE_COMMENT;
			pos = lineEnd();
		} else if (!ada && text.startsWith("/*", pos)) {
			type = ETokenType.TRADITIONAL_COMMENT;
			int end = text.indexOf("*/", pos + 2);
			pos = end < 0 ? text.length() : end + 2;
		} else if (c == '#' && language == ELanguage.CPP) {
			type = ETokenType.PREPROCESSOR_DIRECTIVE;
			pos++;
			while (pos < text.length() && (text.charAt(pos) == ' ' || text.charAt(pos) == '\t'))
				pos++;
			skipWord();
		} else if (Character.isJavaIdentifierStart(c) && (c != '$' || language == ELanguage.JAVA)) {
			skipWord();
			String word = text.substring(start, pos);
			type = words.get(ada ? word.toLowerCase() : word);
			if (type == null)
				type = ETokenType.IDENTIFIER;
		} else if (Character.isDigit(c) || (c == '.' && Character.isDigit(peek(1)))) {
			type = number();
		} else if (c == '"') {
			type = ETokenType.STRING_LITERAL;
			quoted('"');
		} else if (c == '\'' && !ada) {
			type = ETokenType.CHARACTER_LITERAL;
			quoted('\'');
		} else if (c == '\'' && peek(2) == '\'') {
			type = ETokenType.CHARACTER_LITERAL;
			pos += 3;
		} else {
			type = ETokenType.ERROR;
			pos++;
			for (int length = 4; length > 0; length--) {
				if (start + length <= text.length()
						&& symbols.containsKey(text.substring(start, start + length))) {
					type = symbols.get(text.substring(start, start + length));
					pos = start + length;
					break;
				}
			}
		}
		return new Token(type, text.substring(start, pos), start, language);
	}

	private char peek(int ahead) {
		return pos + ahead < text.length() ? text.charAt(pos + ahead) : '\0';
	}

	private int lineEnd() {
		int end = text.indexOf('\n', pos);
		return end < 0 ? text.length() : end;
	}

	private void skipWord() {
		while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos))
				&& (text.charAt(pos) != '$' || language == ELanguage.JAVA))
			pos++;
	}

	/** Digits, letters and '_' (hex, suffixes, Ada's 16#FF#); a fraction or exponent makes a float. */
	private ETokenType number() {
		int start = pos;
		boolean hex = text.startsWith("0x", pos) || text.startsWith("0X", pos);
		boolean floating = false;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			boolean exponent = !hex && (c == 'e' || c == 'E');
			if (c == '.' && (pos == start || Character.isDigit(peek(1))))
				floating = true;
			else if (exponent && (Character.isDigit(peek(1)) || "+-".indexOf(peek(1)) >= 0 && Character.isDigit(peek(2)))) {
				floating = true;
				pos++; // past the letter, so that a sign after it is taken too
			} else if (!Character.isLetterOrDigit(c) && c != '_' && c != '#')
				break;
			pos++;
		}
		return floating ? ETokenType.FLOATING_POINT_LITERAL : ETokenType.INTEGER_LITERAL;
	}

	/** A literal up to the closing quote or the end of the line; Ada doubles the quote inside. */
	private void quoted(char quote) {
		int end = lineEnd();
		pos++;
		while (pos < end) {
			char c = text.charAt(pos++);
			if (c == '\\' && language != ELanguage.ADA)
				pos++;
			else if (c == quote && language == ELanguage.ADA && peek(0) == quote)
				pos++;
			else if (c == quote)
				return;
		}
		pos = Math.min(pos, end);
	}

	public void close() {
	}
}
