// Stand-in for the clone-file library (de.sollenix.st.rcf), which no registry serves.
package de.sollenix.st.rcf.model;

/** A line and column in a file, written "line:column". */
public class Position {
	private final File file;
	private final int line;
	private final int column;

	Position(File file, String lineColumn) {
		this.file = file;
		String[] parts = lineColumn.split(":");
		this.line = Integer.parseInt(parts[0].trim());
		this.column = Integer.parseInt(parts[1].trim());
	}

	public File getFile() {
		return file;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}
}
