/*
 * Measures how clone genealogies change over time, using revision numbers, commit times and
 * authors from a version-control log. analyze first fills the shared commits map from the log of
 * the matching system. It then sorts each genealogy's changed clone classes by revision and pairs
 * each one with the next, filing every pair into one of four shared sets by kind. Delays and
 * authors come from that map, so getTimeBetween and ChangePair give NaN or false until readCommits
 * has run.
 */
package de.sollenix.st.cyclone;

import de.sollenix.st.cyclone.clones.CloneClass;
import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.clones.Fragment;
import de.sollenix.st.cyclone.clones.Genealogy;
import de.sollenix.st.cyclone.system.Version;
import de.sollenix.st.cyclone.ui.Console;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AnalyzerIWSC {
	enum ChangePairType { CC, CI, IC, II }
	
	/**
	 * Two successive changed clone classes of one genealogy, a before b by revision, with their
	 * kind, the days between their commits, whether one author made both, and whether all
	 * fragments of a lie in one file.
	 */
	private static class ChangePair {
		public CloneClass a, b;
		public ChangePairType type;
		public double delay;
		public boolean solo;
		public boolean sameFile;
		
		public ChangePair(final CloneClass a, final CloneClass b) {
			this.a = a;
			this.b = b;
			
			if(a.isConsistentlyChanged())
				type = (b.isConsistentlyChanged() ? ChangePairType.CC : ChangePairType.CI);
			else
				type = (b.isConsistentlyChanged() ? ChangePairType.IC : ChangePairType.II);
			
			// Days from a's commit to b's, or NaN when the log lacks either revision.
			delay = getTimeBetween(a.getRevision(), b.getRevision());
			// Solo is true when the commits of both revisions share an author, and false when the
			// log has no entry for either.
			final Commit ca = commits.get(getRevision(a.getRevision())), cb = commits.get(getRevision(b.getRevision()));
			solo = ca != null && cb != null && ca.author.equals(cb.author);
			
			// Paths are compared after cutting off the revision's own path prefix, so fragments
			// are matched by relative file. Only a's fragments are checked, and a needs at least
			// one or get(0) throws.
			String file = a.getFragments().get(0).getFile().substring(a.getRevision().getPath().length());
			sameFile = true;
			for(Fragment f : a.getFragments())
				if(!file.equals(f.getFile().substring(a.getRevision().getPath().length()))) {
					sameFile = false;
					break;
				}
		}
		
		@Override
		public String toString() {
			return type.toString()+": "+a.getID()+" - "+b.getID()+" (Delay = "+delay+", Solo = "+solo+", Same file = "+sameFile+")";
		}
	}
	
	/**
	 * Change pairs of all genealogies, one set per kind, filled by analyze and searched by check;
	 * nothing clears them, so a second analyze adds to them.
	 */
	private static HashSet<ChangePair> cc = new HashSet<ChangePair>();
	private static HashSet<ChangePair> ci = new HashSet<ChangePair>();
	private static HashSet<ChangePair> ic = new HashSet<ChangePair>();
	private static HashSet<ChangePair> ii = new HashSet<ChangePair>();
	
	private static class Commit {
		public String author;
		public Date time;
		
		public Commit(final String author, final Date time) {
			this.author = author;
			this.time = time;
		}
	}
	
	/**
	 * Log entries by revision number; readCommits only adds or overwrites, so entries from an
	 * earlier call stay.
	 */
	private static HashMap<Integer,Commit> commits = new HashMap<Integer,Commit>();
	
	/**
	 * Reads the revision header lines of the log, like "r12 | author | 2009-01-31 12:00:00 +0100
	 * (Sat, 31 Jan 2009) | 1 line". The first field is the revision number after the "r", the
	 * second is the author, and the third is a date followed by " (". Other lines, such as commit
	 * messages, are skipped.
	 */
	private static void readCommits(final String system) {
		Console.debug("Reading commits for system '"+system+"'...");
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		String line = null;
		
		// The file name is built from the system name, so each system needs its own log file in
		// that directory.
		try(BufferedReader r = new BufferedReader(new FileReader("/local/users/someuser/test/iwsc/"+system+"-2005-2009.log"))) {
			line = r.readLine();
			while(line != null) {
				// Only header lines pass: r and digits, a bar, any text, a bar and a date, then an
				// opening parenthesis later on.
				if(line.matches("r\\d+ \\|.*\\| \\d{4}-\\d\\d-\\d\\d .*\\(.*")) {
					final String[] tokens = line.split("\\|");
					final int revision = Integer.parseInt(tokens[0].substring(1).trim());
					final String author = tokens[1].trim();
					// The date field is cut just before the character ahead of the parenthesis and
					// trimmed, leaving date, time and zone offset for the pattern above; a field
					// of another form throws.
					final Date time = sdf.parse(tokens[2].substring(0,tokens[2].indexOf('(')-1).trim());
					commits.put(revision, new Commit(author, time));
				}
				line = r.readLine();
			}
		} catch(Exception e) {
			// Any failure stops reading the rest of the file; the current line is printed to show
			// where, and the commits read so far stay in the map.
			System.out.println(line);
			e.printStackTrace();
		}
	}
	
	/**
	 * Names searched in the path of the first version to choose which log to read.
	 */
	private final static String[] SYSTEMS = new String[]{"bauhaus","httpd","jabref"};
	
	/**
	 * Runs the whole analysis: reads the log, groups genealogies by change history, builds the
	 * change pairs, and prints the pairs holding the listed clone class IDs.
	 */
	public static void analyze(final CloneEvolutionGraph ceg) {
		// Only the first matching name is read; if none matches, no log is read, so delays come
		// out NaN and pairs not solo unless the map holds entries from an earlier call.
		for(String s : SYSTEMS)
			if(ceg.getVersions().get(0).getPath().contains(s)) {
				readCommits(s);
				break;
			}

		Console.debug("Analyzing genealogies...");
		List<Genealogy> co = new ArrayList<Genealogy>();
		List<Genealogy> io = new ArrayList<Genealogy>();
		List<Genealogy> iac = new ArrayList<Genealogy>();
		List<Genealogy> ibc = new ArrayList<Genealogy>();
		for(Genealogy g : ceg.getGenealogies()) {
			// Genealogies changed fewer than twice go into no group.
			if(g.getChangeFrequency()>=2) {
				List<CloneClass> l = new ArrayList<CloneClass>();
				l.addAll(g.getConsistent());
				l.addAll(g.getInconsistent());
				Collections.sort(l, new Comparator<CloneClass>() {
					@Override
					public int compare(CloneClass a, CloneClass b) {
						if(a.getRevision().getID()<b.getRevision().getID())
							return -1;
						if(a.getRevision().getID()>b.getRevision().getID())
							return 1;
						return 0;
					}});
				// Never changed consistently
				if(g.getConsistent().size()==0)
					io.add(g);
				// Never changed inconsistently
				else
					if(g.getInconsistent().size()==0)
						co.add(g);
					else {
						// Find earliest consistent change and latest inconsistent change
						CloneClass earliestConsistent = g.getConsistent().iterator().next(), latestInconsistent = g.getInconsistent().iterator().next();
						for(CloneClass c : g.getConsistent())
							if(c.getRevision().getID()<earliestConsistent.getRevision().getID()) earliestConsistent = c;
						for(CloneClass c : g.getInconsistent())
							if(c.getRevision().getID()>latestInconsistent.getRevision().getID()) latestInconsistent = c;
						// iac when some inconsistent change comes after the first consistent one,
						// ibc otherwise, so a tie goes to ibc. Consistent changes at 5 and 9 and
						// inconsistent ones at 3 and 7 give iac, since 7 is later than 5.
						if(latestInconsistent.getRevision().getID()>earliestConsistent.getRevision().getID())
							iac.add(g);
						else
							ibc.add(g);
					}
			}
		}
		Collections.sort(co, new Comparator<Genealogy>() {
			@Override
			public int compare(Genealogy a, Genealogy b) {
				if(a.getConsistent().size()<b.getConsistent().size())
					return -1;
				if(b.getConsistent().size()<a.getConsistent().size())
					return 1;
				return 0;
			}});
		
		Console.debug("Analyzing change pairs...");
		// Every genealogy counts here, even those changed fewer than twice; n changes give n-1
		// pairs, each linking a change to the next by revision.
		for(Genealogy g : ceg.getGenealogies()) {
			List<CloneClass> l = getChangedCloneClassesAsList(g);
			CloneClass last = null;
			for(CloneClass c : l) {
				if(last != null) {
					ChangePair cp = new ChangePair(last,c);
					if(cp.type == ChangePairType.CC) cc.add(cp);
					if(cp.type == ChangePairType.CI) ci.add(cp);
					if(cp.type == ChangePairType.IC) ic.add(cp);
					if(cp.type == ChangePairType.II) ii.add(cp);
				}
				last = c;
			}
		}
		
		// Clone class IDs to look up among the pairs, each list printed under its own heading.
		int[] highs = {2031,2086,2102,2196,2199,3460,4263,4280,28451};
		int[] lows = {1500,1973,1975,1977,2054,2640,2933,3036,4295,5334,5351,5353,5398,5399,5400,5411,5412,6181,6757,7021,7262,7373,7396,8957,9409,13123,13792,14898,
				16208,16529,16539,20678,20690,21671,26290,27340};
		
		Console.message(">>> HIGH");
		check(highs);
		Console.message(">>> LOW");
		check(lows);
	}
	
	/**
	 * CC pairs are not searched; each ID is looked up in the CI, IC and II sets in that order.
	 */
	private static void check(final int[] ids) {
		for(int id : ids) {
			check(id, ci, "CI");
			check(id, ic, "IC");
			check(id, ii, "II");
		}
	}
	
	private static void check(final int id, final HashSet<ChangePair> cps, final String name) {
		for(ChangePair p : cps) {
			// The else makes a pair whose a and b both have the ID print once.
			if(p.a.getID()==id) {
				Console.message(id+" is part of a "+name+" pair.");
				Console.message(p.toString());
			} else
				if(p.b.getID()==id) {
					Console.message(id+" is part of a "+name+" pair.");
					Console.message(p.toString());
				}
		}
	}
	
	/**
	 * Consistent changes are added before inconsistent ones and the sort is stable, so at equal
	 * revision IDs the consistent ones stay first.
	 */
	private static List<CloneClass> getChangedCloneClassesAsList(final Genealogy g) {
		List<CloneClass> changedClasses = new ArrayList<CloneClass>();
		changedClasses.addAll(g.getConsistent());
		changedClasses.addAll(g.getInconsistent());
		Collections.sort(changedClasses, new Comparator<CloneClass>() {
			@Override
			public int compare(CloneClass a, CloneClass b) {
				if(a.getRevision().getID()<b.getRevision().getID())
					return -1;
				if(a.getRevision().getID()>b.getRevision().getID())
					return 1;
				return 0;
			}});
		return changedClasses;
	}
	
	/**
	 * Mean revision-number gap between successive changes: changes at 10, 14 and 20 give gaps 4
	 * and 6, so 10 divided by 2 is 5. Fewer than two changes give 0.
	 */
	public static double getAverageDistanceBetweenChanges(final Genealogy g) {
		final List<CloneClass> l = getChangedCloneClassesAsList(g);

		double dist = 0;
		CloneClass last = null;
		for(CloneClass c : l) {
			if(last != null)
				dist += (c.getRevision().getID()-last.getRevision().getID());
			last = c;
		}
		return l.size()<2 ? 0 : dist/(l.size()-1);
	}
		
	/**
	 * n changes give n-1 values in days, any of which is NaN when the log lacks a revision.
	 */
	public static List<Number> getChangeIntervals(final Genealogy g) {
		List<Number> intervals = new ArrayList<Number>();

		final List<CloneClass> l = getChangedCloneClassesAsList(g);

		CloneClass last = null;
		for(CloneClass c : l) {
			if(last != null)
				intervals.add(getTimeBetween(last.getRevision(), c.getRevision()));
			last = c;
		}
		return intervals;
	}
	
	public static List<Number> getICIntervals(final Genealogy g) {
		List<Number> intervals = new ArrayList<Number>();

		final List<CloneClass> l = getChangedCloneClassesAsList(g);

		CloneClass last = null;
		for(CloneClass c : l) {
			if(last != null && c.isInconsistentlyChanged()) {
				intervals.add(getTimeBetween(last.getRevision(), c.getRevision()));
				last = null;
			}
			if(c.isConsistentlyChanged())
				last = c;
		}
		return intervals;
	}
	
	public static double getConsistencyDistance(final Genealogy g) {
		final List<CloneClass> l = getChangedCloneClassesAsList(g);

		double dist = 0;
		CloneClass last = null;
		for(CloneClass c : l) {
			if(last != null && c.isInconsistentlyChanged()) {
				dist += (c.getRevision().getID()-last.getRevision().getID());
				last = null;
			}
			if(c.isConsistentlyChanged())
				last = c;
		}
		return l.size()<2 ? 0 : dist/(l.size()-1);
	}
	
	/**
	 * Both commit times are moved to wall-clock time in the default zone before subtracting, so a
	 * daylight-saving switch between them does not shift the result; milliseconds divided by
	 * 86400000 give days, so 36 hours give 1.5.
	 */
	private static double getTimeBetween(final Version earlierRevision, final Version laterRevision) {
		// Without a log entry for either revision the time between them is unknown: NaN.
		int r = getRevision(earlierRevision);
		if(!commits.containsKey(r)) {
			System.out.println("No LOG entry for revision "+r);
			return Double.NaN;
		}
		final Date early = commits.get(r).time;
		r = getRevision(laterRevision);
		if(!commits.containsKey(r)) {
			System.out.println("No LOG entry for revision "+r);
			return Double.NaN;
		}
		final Date late = commits.get(r).time;
		
		final Calendar c = Calendar.getInstance();
		final long start = early.getTime() + c.getTimeZone().getOffset(early.getTime());
		final long end = late.getTime() + c.getTimeZone().getOffset(late.getTime());
		return (end-start)/86400000.0;
	}
	
	/**
	 * The last path segment is the revision number, so a path ending in /1234 gives 1234; a
	 * segment that is not a number throws NumberFormatException.
	 */
	private static int getRevision(final Version v) {
		return Integer.parseInt(v.getPath().substring(v.getPath().lastIndexOf('/')+1));
	}
}
