// Stand-in for the scanner library (edu.tum.cs.scanner), which no registry serves.
package edu.tum.cs.scanner;

/**
 * Token types: one constant for each reserved word of Java, C/C++ and Ada (named after the word),
 * and one for each operator and delimiter.
 */
public enum ETokenType {
	EOF(ETokenClass.SPECIAL), ERROR(ETokenClass.SPECIAL), PREPROCESSOR_DIRECTIVE(ETokenClass.SPECIAL),
	IDENTIFIER(ETokenClass.IDENTIFIER),
	INTEGER_LITERAL(ETokenClass.LITERAL), FLOATING_POINT_LITERAL(ETokenClass.LITERAL),
	CHARACTER_LITERAL(ETokenClass.LITERAL), STRING_LITERAL(ETokenClass.LITERAL),
	END_OF_LINE_COMMENT(ETokenClass.COMMENT), TRADITIONAL_COMMENT(ETokenClass.COMMENT),

	// Reserved words, with the languages that reserve them: j Java, c C/C++, a Ada
	ABORT("a"), ABS("a"), ABSTRACT("ja"), ACCEPT("a"), ACCESS("a"), ALIASED("a"), ALIGNAS("c"),
	ALIGNOF("c"), ALL("a"), AND("ca"), AND_EQ("c"), ARRAY("a"), ASM("c"), ASSERT("j"), AT("a"),
	AUTO("c"), BEGIN("a"), BITAND("c"), BITOR("c"), BODY("a"), BOOL("c"), BOOLEAN("j"), BREAK("jc"),
	BYTE("j"), CASE("jca"), CATCH("jc"), CHAR("jc"), CHAR16_T("c"), CHAR32_T("c"), CLASS("jc"),
	COMPL("c"), CONST("jc"), CONST_CAST("c"), CONSTANT("a"), CONSTEXPR("c"), CONTINUE("jc"),
	DECLARE("a"), DECLTYPE("c"), DEFAULT("jc"), DELAY("a"), DELETE("c"), DELTA("a"), DIGITS("a"),
	DO("jca"), DOUBLE("jc"), DYNAMIC_CAST("c"), ELSE("jca"), ELSIF("a"), END("a"), ENTRY("a"),
	ENUM("jc"), EXCEPTION("a"), EXIT("a"), EXPLICIT("c"), EXPORT("c"), EXTENDS("j"), EXTERN("c"),
	FALSE("jc"), FINAL("j"), FINALLY("j"), FLOAT("jc"), FOR("jca"), FRIEND("c"), FUNCTION("a"),
	GENERIC("a"), GOTO("jca"), IF("jca"), IMPLEMENTS("j"), IMPORT("j"), IN("a"), INLINE("c"),
	INSTANCEOF("j"), INT("jc"), INTERFACE("ja"), IS("a"), LIMITED("a"), LONG("jc"), LOOP("a"),
	MOD("a"), MUTABLE("c"), NAMESPACE("c"), NATIVE("j"), NEW("jca"), NOEXCEPT("c"), NOT("ca"),
	NOT_EQ("c"), NULL("ja"), NULLPTR("c"), OF("a"), OPERATOR("c"), OR("ca"), OR_EQ("c"), OTHERS("a"),
	OUT("a"), OVERRIDING("a"), PACKAGE("ja"), PRAGMA("a"), PRIVATE("jca"), PROCEDURE("a"),
	PROTECTED("jca"), PUBLIC("jc"), RAISE("a"), RANGE("a"), RECORD("a"), REGISTER("c"),
	REINTERPRET_CAST("c"), REM("a"), RENAMES("a"), REQUEUE("a"), RESTRICT("c"), RETURN("jca"),
	REVERSE("a"), SELECT("a"), SEPARATE("a"), SHORT("jc"), SIGNED("c"), SIZEOF("c"), SOME("a"),
	STATIC("jc"), STATIC_ASSERT("c"), STATIC_CAST("c"), STRICTFP("j"), STRUCT("c"), SUBTYPE("a"),
	SUPER("j"), SWITCH("jc"), SYNCHRONIZED("ja"), TAGGED("a"), TASK("a"), TEMPLATE("c"),
	TERMINATE("a"), THEN("a"), THIS("jc"), THREAD_LOCAL("c"), THROW("jc"), THROWS("j"),
	TRANSIENT("j"), TRUE("jc"), TRY("jc"), TYPE("a"), TYPEDEF("c"), TYPEID("c"), TYPENAME("c"),
	UNION("c"), UNSIGNED("c"), UNTIL("a"), USE("a"), USING("c"), VIRTUAL("c"), VOID("jc"),
	VOLATILE("jc"), WCHAR_T("c"), WHEN("a"), WHILE("jca"), WITH("a"), XOR("ca"), XOR_EQ("c"),

	// Operators and delimiters, with their text in Java and C/C++ and in Ada
	LPAREN("(", "("), RPAREN(")", ")"), LBRACE("{", null), RBRACE("}", null), LBRACK("[", null),
	RBRACK("]", null), SEMICOLON(";", ";"), COMMA(",", ","), DOT(".", "."), COLON(":", ":"),
	QUESTION("?", null), AT_SIGN("@", null), TICK(null, "'"), ELLIPSIS("...", null),
	DOUBLE_DOT(null, ".."), SCOPE("::", null), ARROW("->", "=>"), ASSIGN("=", ":="), EQ("==", "="),
	NOTEQ("!=", "/="), LT("<", "<"), GT(">", ">"), LTEQ("<=", "<="), GTEQ(">=", ">="),
	BOX(null, "<>"), LABEL_START(null, "<<"), LABEL_END(null, ">>"), PLUS("+", "+"), MINUS("-", "-"),
	MULT("*", "*"), DIV("/", "/"), PERCENT("%", null), POWER(null, "**"), CONCAT(null, "&"),
	ALTERNATIVE(null, "|"), NEGATION("!", null), COMP("~", null), AMPERSAND("&", null), PIPE("|", null),
	CARET("^", null), ANDAND("&&", null), OROR("||", null), PLUSPLUS("++", null),
	MINUSMINUS("--", null), LSHIFT("<<", null), RSHIFT(">>", null), URSHIFT(">>>", null),
	PLUSEQ("+=", null), MINUSEQ("-=", null), MULTEQ("*=", null), DIVEQ("/=", null), MODEQ("%=", null),
	ANDEQ("&=", null), OREQ("|=", null), XOREQ("^=", null), LSHIFTEQ("<<=", null),
	RSHIFTEQ(">>=", null), URSHIFTEQ(">>>=", null);

	public enum ETokenClass {
		KEYWORD, IDENTIFIER, LITERAL, OPERATOR, DELIMITER, COMMENT, SPECIAL
	}

	private static final String DELIMITERS = " ( ) { } [ ] ; , . : :: ... .. ' @ ";

	private final ETokenClass tokenClass;
	final String languages;
	final String cText;
	final String adaText;

	ETokenType(ETokenClass tokenClass) {
		this(tokenClass, "", null, null);
	}

	ETokenType(String languages) {
		this(ETokenClass.KEYWORD, languages, null, null);
	}

	ETokenType(String cText, String adaText) {
		this(DELIMITERS.contains(" " + (cText == null ? adaText : cText) + " ")
				? ETokenClass.DELIMITER : ETokenClass.OPERATOR, "", cText, adaText);
	}

	private ETokenType(ETokenClass tokenClass, String languages, String cText, String adaText) {
		this.tokenClass = tokenClass;
		this.languages = languages;
		this.cText = cText;
		this.adaText = adaText;
	}

	public ETokenClass getTokenClass() {
		return tokenClass;
	}

	public boolean isKeyword() {
		return tokenClass == ETokenClass.KEYWORD;
	}

	public boolean isLiteral() {
		return tokenClass == ETokenClass.LITERAL;
	}

	public boolean isIdentifier() {
		return tokenClass == ETokenClass.IDENTIFIER;
	}
}
