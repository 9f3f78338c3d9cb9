/*
 * Checks on the sample that SourceContext gives a fragment's file lines, fragment lines, offsets
 * and scanner tokens, and that Diff.diff returns, for each of two token lists, the tokens that
 * differ from the other.
 */
package de.sollenix.st.cyclone.clones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sollenix.st.cyclone.TestSupport;
import de.sollenix.st.cyclone.util.Diff;

import edu.tum.cs.scanner.IToken;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class SourceContextTest {

	@Test
	void givesTheLinesAndTokensOfAFragment() {
		// Fragment 1 of the first version is the method total.
		Fragment total = TestSupport.loadSample().getVersions().get(0).getFragment(1);
		SourceContext sc = new SourceContext(total);

		assertTrue(sc.isValid());
		assertEquals(19, sc.getFileLines().size());
		assertEquals(6, sc.getFragmentLines().size());
		// Fragment lines come back without whitespace, as the expected text shows.
		assertEquals("staticinttotal(int[]values){", sc.getFragmentLines().get(0));
		// end="17:13": the fragment ends on the ';' of "return sum;"
		assertEquals(';', sc.getText().charAt(sc.getFragmentEnd()));
		List<IToken> tokens = sc.getFragmentTokens();
		assertEquals("static", tokens.get(0).getText());
		assertEquals(";", tokens.get(tokens.size() - 1).getText());
		assertTrue(tokens.get(0).getType().isKeyword());
		// The Source view colours the characters at each token's offset.
		for (IToken t : sc.getFileTokens())
			assertEquals(t.getText(), sc.getText().substring(t.getOffset(), t.getOffset() + t.getText().length()));
	}

	@Test
	void diffMarksExactlyTheTokensThatDiffer() {
		// Class 4 has two fragments, a header and a footer, that differ in a name and in a string
		// literal.
		CloneClass headerFooter = TestSupport.cloneClass(TestSupport.loadSample(), 4);
		SourceContext header = new SourceContext(headerFooter.getFragments().get(0));
		SourceContext footer = new SourceContext(headerFooter.getFragments().get(1));

		// diff[0] holds the tokens only header has, diff[1] the tokens only footer has.
		Set<IToken>[] diff = Diff.diff(header.getFragmentTokens(), footer.getFragmentTokens());

		assertEquals(Set.of("header", "\"== \""), texts(diff[0]));
		assertEquals(Set.of("footer", "\"-- \""), texts(diff[1]));
	}

	/**
	 * Compares tokens by their text, since the sets hold token objects.
	 */
	private static Set<String> texts(Set<IToken> tokens) {
		Set<String> result = new TreeSet<String>();
		for (IToken t : tokens)
			result.add(t.getText());
		return result;
	}
}
