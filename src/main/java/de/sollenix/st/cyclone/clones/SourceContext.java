package de.sollenix.st.cyclone.clones;

import de.sollenix.st.cyclone.system.SourceFile;
import de.sollenix.st.cyclone.system.Version;
import de.sollenix.st.cyclone.ui.Console;

import edu.tum.cs.scanner.ELanguage;
import edu.tum.cs.scanner.ETokenType;
import edu.tum.cs.scanner.IScanner;
import edu.tum.cs.scanner.IToken;
import edu.tum.cs.scanner.ScannerException;
import edu.tum.cs.scanner.ScannerFactory;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**A SourceContext object links the file and the fragment and supports access
 * to the complete source code of the file and of the fragment.
 */
public class SourceContext {
	private SourceFile file;
	private Fragment	fragment;
	private String		text;
	private int			fragmentStart=-1, fragmentEnd=-1;
	private List<IToken> fileTokens=new ArrayList<IToken>();
	private List<IToken> fragmentTokens=new ArrayList<IToken>();
	private List<String> fileLines=new ArrayList<String>();
	private List<String> fragmentLines=new ArrayList<String>();
	private int[]	   	lineChars;
	private boolean valid=false;

 
	
	/**Create a new SourceContext from a given fragment.
	 * This will also fill the object with all source code from the file the
	 * fragment refers to, and with all tokens.
	 * 
	 * @param f The new SourceContext will refer to this fragment. The file the
	 * 			fragment refers to is loaded from disk.
	 */
	public SourceContext(Fragment f) {
		this(f.getSourceFile(), f);
	}

	
	/**Create a new SourceContext from a given file.
	 * This will also fill the object with all source code from the SourceFile.
	 * 
	 * @param sf The SourceFile to obtain the source from. The file is loaded
	 * 			from disk.
	 */
	public SourceContext(SourceFile sf) {
		this(sf, null);
	}
	
	
	/**
	 * Shared constructor, where f may be null for a plain file context. valid becomes true unless
	 * no source file is found at all; then every asserting getter fails.
	 */
	private SourceContext(SourceFile sf, Fragment f) {
		assert sf!=null;
		
		this.file=sf;
		this.fragment=f;
		
		// Indexed by the 1-based line number, so slot 0 stays unused.
		lineChars=new int[sf.getLOC()+1];
		
		try {
			int	charsRead = 0;
			StringBuffer sb = new StringBuffer();
			
			// The native path is tried first, and the sibling version directories are searched
			// only when it is missing.
			File sourceFile = new File(file.getNativePath());
			if (!sourceFile.exists()) {
				sourceFile = findSourceFile(file);
			}
			// Returning here leaves valid false and text null.
			if (sourceFile == null)
				return;
			
			try (LineNumberReader lnr = new LineNumberReader(new FileReader(sourceFile))) {
			
				// After each readLine, LineNumberReader reports lines counted from 1, which matches
				// the fragment's line numbers.
				String line=lnr.readLine();
				while (line != null) {
					// readLine drops the line terminator, so every line in text ends with exactly one
					// '\n'.
					sb.append(line+'\n');
				
					// Stored lines lose outer whitespace and every inner space, so comparisons ignore
					// spacing. Inner tabs remain.
					String ctr_line = line.trim().replaceAll(" ", "");
					fileLines.add(ctr_line);
				
					if (fragment != null) {
						if (lnr.getLineNumber() == fragment.getStartLine())
							fragmentStart = charsRead + fragment.getStartColumn() - 1;
						if (lnr.getLineNumber() == fragment.getEndLine())
							fragmentEnd = charsRead + fragment.getEndColumn() - 1;
						
						if (lnr.getLineNumber() >= fragment.getStartLine() && lnr.getLineNumber() <= fragment.getEndLine()) 
							fragmentLines.add(ctr_line);
					}
				
					// Lines beyond getLOC() get no entry. The exception is swallowed so the rest of
					// the file still loads.
					try { lineChars[lnr.getLineNumber()] = charsRead+1; }
					catch (ArrayIndexOutOfBoundsException ex) {/* Ignore this exception */}
				
					// The +1 counts the '\n' appended above, which keeps charsRead equal to the length
					// of text so far.
					charsRead+=line.length()+1;
				
					line=lnr.readLine();
				}
			}
			
			this.text = sb.toString();
			
			// The scanner rereads the file from disk, and the language follows the file's
			// extension.
			IScanner scanner = ScannerFactory.newLenientScanner(ELanguage.fromFileExtension(sourceFile), sourceFile);
			IToken token=null;
			try {
				token = scanner.getNextToken();
				while (token != null && token.getType() != ETokenType.EOF) {
					fileTokens.add(token);
					// Without a fragment both bounds are -1. No token of length one or more can
					// end at or before -1, so fragmentTokens stays empty.
					if (token.getOffset() >= fragmentStart && token.getOffset() + token.getText().length() - 1 <= fragmentEnd) {
						fragmentTokens.add(token);
					}
					token = scanner.getNextToken();
				}
			} catch (ScannerException e) {
				// Tokens scanned before the failure are kept.
				Console.error("I can't scan the file, because of "+e.getMessage());
				e.printStackTrace();
			}
			scanner.close();
		} catch (IOException ex) {
			// Read and scan failures are only logged. The object still becomes valid, possibly
			// with null text and partial lists.
			Console.error("I can't load source code from "+file.getNativePath()+
					", because of: "+ex.getMessage());
			ex.printStackTrace();
		}
		
		// With a fragment, its start and end lines must both lie within the file.
		assert (fragment == null || fragmentStart>=0 && fragmentEnd>=0);
		
		valid=true;
	}
	
	

	
	/**Get a list of lines from the file.
	 * This list may be empty due to model inconsistencies.
	 */
	public List<String> getFileLines() {
		assert valid;
		return fileLines;
	}
	
	
	/**Get a list of tokens from the file.
	 * This list may be empty due to model inconsistencies.
	 */
	public List<IToken> getFileTokens() {
		assert valid;
		return fileTokens;
	}

	
	/**Get the fragment of this SourceContext.
	 * 
	 * @return The fragment. It may be null when this is a pure source file
	 * 			SourceContext.
	 */
	public Fragment getFragment() {
		assert valid;
		return fragment;
	}

	
	/**Get the end of the Fragment's source as index in the text.
	 * If no Fragment is installed, -1 will be delivered.
	 * @return An index in the source code that points to the last character 
	 * 			of the Fragment.
	 */
	public int getFragmentEnd() {
		assert valid;
		return fragmentEnd;
	}

		
	/**Get a list of lines from the fragment.
	 * This list may be empty due to model inconsistencies. For a source file
	 * SourceContext without a fragment, it will be empty.
	 * @return A List filled with text lines.
	 */
	public List<String> getFragmentLines() {
		assert valid;
		return fragmentLines;
	}
	
	
	/**Get the start of the Fragment's source as index in the text.
	 * If no Fragment is installed, -1 will be delivered.
	 * @return An index in the source code that points to the first character 
	 * 			of the Fragment.
	 */
	public int getFragmentStart() {
		assert valid;
		return fragmentStart;
	}
	
	
	/**Get a list of tokens from the fragment.
	 * This list may be empty due to model inconsistencies.
	 */
	public List<IToken> getFragmentTokens() {
		assert valid;
		return fragmentTokens;
	}
	
	
	
	/**Get the length of the file in lines.
	 * @return The number of lines in the source file. This is the same as 
	 * 			SourceFile.getLOC()
	 */
	public int getLOC() {
		assert valid;
		return file.getLOC();
	}
	
	
	/**Get an index in the source text that refers to some line and column
	 * in the source file.
	 * @param line A line number in the source file
	 * @param column A column number in the line
	 * @return An index into the text string from this SourceContext
	 */
	public int getOffset(int line, int column) {
		assert valid;
		// lineChars holds 1-based offsets. A line 3 starting at text index 20 stores 21, so column
		// 5 yields 25.
		return lineChars[line] + column - 1;
	}
	
	
	/**Get the SourceFile this SourceContext refers to.
	 * @return The SourceFile these source lines belong to.
	 */
	public SourceFile getSourceFile() {
		assert valid;
		return file;
	}
	
	
	/**Get the text of the file as one String.
	 * @return The complete text of the file, formatting preserved.
	 */
	public String getText() {
		assert valid;
		return text;
	}
	
	
	/**Return true if this object is a source context for a fragment.
	 * @return True means this is a source context of a fragment, false means
	 * 			that this is only a source context of a system file.
	 */
	public boolean hasFragment() {
		assert valid;
		if (fragment != null) 
			return true;
		else
			return false;
	}

	
	/**Check if this SourceContext is valid (The file was actually loaded).
	 * If this is NOT true, almost all methods will produce an error (assertion
	 * violation). This will especially happen if no source file was found.
	 * @return True if the object was initialized properly and may be used, 
	 * 			false else.
	 */
	public boolean isValid() {
		return valid;
	}
	
	
	/**Look for the file in the sibling directories of the file's version,
	 * up to the version's own directory, and return the last one found.
	 */
	private File findSourceFile(SourceFile sf) {
		// Siblings are visited in sorted path order, and only those sorting before the version's
		// own directory count. The last one holding the file wins: with siblings v1, v2, v3 and
		// version v3, v2 beats v1.
		File result = null;
		Version version = sf.getVersion();
		
		String path = version.getPath();
		// Drops the last path component to get the directory that holds the versions.
		path = path.substring(0, path.lastIndexOf('/'));
		File dir = new File(path);
		
		if (dir.isDirectory()) {
			File[] dirs = dir.listFiles();
			Arrays.sort(dirs);

			for (File entry : dirs) {
				// The version path must equal the entry's absolute path for the search to stop
				// here.
				if (entry.getAbsolutePath().equals(version.getPath())) {
					if (result == null)
						Console.error("I cannot find the last occurence of file '" + sf.getPath() +
									  "' in the file system. Clone information and source code are " +
									  "inconsistent!");
					return result;
				}
				// The file's native path must start with the version path. The remainder is
				// resolved against each sibling.
				File file = new File(entry, sf.getNativePath().substring(version.getPath().length()));
				if (file.exists())
					result = file;
			}
		}
		
		// Reached when the parent is not a directory or the version's own directory is never met.
		// The last match, if any, is still returned.
		Console.error("I cannot find the directory for version '" + version.getPath() +
					  "'. Clone information and source code are inconsistent!");
		return result;
	}

	public int getFragmentParameterCount() {
		// Counts literal and identifier tokens including repeats, so "x = x + 1" gives 3.
		int count = 0;
		for (IToken token : getFragmentTokens()) {
			if (token.getType().isLiteral() || token.getType().isIdentifier())
				count++;
		}
		return count;
	}
	
	public int getFragmentParameterVocabulary() {
		// Counts distinct texts of literal and identifier tokens, so "x = x + 1" gives 2.
		Set<String> parameters = new HashSet<String>(); 
		for (IToken token : getFragmentTokens()) {
			if (token.getType().isLiteral() || token.getType().isIdentifier())
				parameters.add(token.getText());
		}
		return parameters.size();
	}
	
	public int getFragmentVocabulary() {
		// Counts distinct token types in the fragment, not distinct texts.
		Set<ETokenType> parameters = new HashSet<ETokenType>(); 
		for (IToken token : getFragmentTokens()) {
			parameters.add(token.getType());
		}
		return parameters.size();
	}
}
