/*
 * Finds which tokens differ between two token lists. Each token is wrapped so the diff library
 * compares tokens by type and by text where that matters. Each delta's original and revised ranges
 * are then mapped back to the tokens and put into two sets.
 */
package de.sollenix.st.cyclone.util;

import difflib.Delta;
import difflib.DiffUtils;
import difflib.Patch;

import edu.tum.cs.scanner.IToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Diff a and b:
 * Set<IToken>[] diff = Diff.diff(a, b);
 * Set<IToken> a_ = diff[0];
 * Set<IToken> b_ = diff[1];
 * a_ and b_ will contain the tokens of a and b that are different.
 *
 */
public class Diff {

	public enum Type {
		ADD,
		DEL,
		MOD
	}


	private static class Token {

		public IToken token;


		public Token(IToken t) {
			token = t;
		}


		@Override
		public boolean equals(Object other) {
			if (!(other instanceof Token)) {
				return false;
			}
			Token o = (Token)other;
			if (token.getType() != o.token.getType()) {
				return false;
			}
			// Keywords and operators match on type alone, so only changed names and values count
			// as edits.
			if (token.getType().isIdentifier() || token.getType().isLiteral()) {
				return token.getText().equals(o.token.getText());
			}
			return true;
		}

	}


	public static Set<IToken>[] diff(List<IToken> a, List<IToken> b) {
		Set<IToken>[] result = new Set[2];
		result[0] = new HashSet<>();
		result[1] = new HashSet<>();

		List<Token> at = new ArrayList<>();
		List<Token> bt = new ArrayList<>();
		for (IToken t : a) {
			at.add(new Token(t));
		}
		for (IToken t : b){
			bt.add(new Token(t));
		}

		Patch p = DiffUtils.diff(at, bt);

		// The wrapped lists line up index for index with a and b, so delta positions index the
		// inputs directly. For a = x + 1 and b = y + 1, x goes into result[0] and y into
		// result[1].
		for (Delta d : p.getDeltas()) {
			for (int i = 0; i < d.getOriginal().getSize(); i++) {
				result[0].add(a.get(d.getOriginal().getPosition() + i));
			}
			for (int i = 0; i < d.getRevised().getSize(); i++) {
				result[1].add(b.get(d.getRevised().getPosition() + i));
			}
		}

		return result;
	}

}
