package de.sollenix.st.cyclone.clones;

import de.sollenix.st.cyclone.system.SourceFile;
import de.sollenix.st.cyclone.system.Version;

import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

/**
 * An object to represent a clone fragment.
 */
public class Fragment extends AbstractModelEntity implements Comparable<Fragment> {

    /** The source file the fragment belongs to */
    private SourceFile sourceFile;

    /** The start and end line of the fragment */
    private int startLine;
    private int endLine;

    /** The start and end column of the fragment */
    private short startColumn;
    private short endColumn;

    /** Relationship to clone fragments affected by structural changes */
    private List<Fragment> ancestors;

    /** Relationship to the fragment where structural change affects this fragment */
    private Fragment descendant;

    /** Relationship to the clone class the fragment belongs to */
    private CloneClass cloneClass;

    /** The length of the fragment */
    private int length;

    /** The alphabet size of the fragment */
    private int alphabetSize = -1;

    /** The diagram bounds of the fragment. */
    private Rectangle bounds = new Rectangle(0, 0, 0, 0);

    /**
     * Creates an object of the Fragment-class and initializes
     * its ID, line and column start/end information and the
     * corresponding source file and a list of ancestor relationships.
     * Moreover, it registers the Fragment with the ancestors, which
     * each get a link to this newly created fragment.
     *
     * @param id The ID of the fragment.
     * @param startLine The start line of the fragment.
     * @param endLine The end line of the fragment.
     * @param startColumn
     * @param endColumn
     * @param sourceFile The source file the fragment belongs to.
     * @param ancestors A list of ancestor relations.
     * @param c The parent clone class.
     */
    public Fragment(int id, int startLine, int endLine, short startColumn, short endColumn,
            int length, SourceFile sourceFile, List<Fragment> ancestors, CloneClass c) {
        // Ties this fragment to the "Fragment" relation of the RCF.
        super("Fragment");
        this.id = id;
        this.startLine = startLine;
        this.endLine = endLine;
        this.startColumn = startColumn;
        this.endColumn = endColumn;
        this.length = length;
        this.sourceFile = sourceFile;
        this.cloneClass = c;
        // The list is kept by reference and must not be null; an empty list makes this a chain
        // root.
        this.ancestors = ancestors;
        // Each ancestor has a single descendant slot, which is overwritten here. A fragment
        // therefore links only to the last fragment constructed with it as an ancestor.
        for (Fragment a : ancestors) {
            a.setDescendant(this);
        }
    }

    /**
     * Retrieves the clone class associated with the fragment.
     * @return The corresponding clone class.
     */
    public CloneClass getCloneClass() {
        return this.cloneClass;
    }

    /**
     * Retrieves the list of ancestral fragments.
     * @return The list of ancestral fragments.
     */
    public List<Fragment> getAncestors() {
        return this.ancestors;
    }

    /**
     * Retrieves the path of the originating source file.
     * @return The path or null if there is no source file.
     */
    public String getFile() {
        return this.sourceFile == null ? null : sourceFile.getPath();
    }

    /**
     * Retrieves the fragment's end line.
     * @return The end line.
     */
    public int getEndLine() {
        return this.endLine;
    }

    /**
     * Retrieves the fragment's start line.
     * @return The start line.
     */
    public int getStartLine() {
        return this.startLine;
    }

    /**
     * Returns the end column.
     * @return The end column.
     */
    public int getEndColumn() {
        // Widened from the stored short.
        return this.endColumn;
    }

    /**
     * Returns the start column.
     * @return The start column.
     */
    public int getStartColumn() {
        return this.startColumn;
    }

    /**
     * Returns the fragment length.
     * @return The length.
     */
    public int getLength() {
        return this.length;
    }

    public int getLifetime() {
        // Counts this fragment plus every descendant down the chain. No descendant gives 1, and
        // two successive descendants give 3. Recursion depth equals chain length.
        return descendant == null ? 1 : 1 + descendant.getLifetime();
    }

    /**
     * Returns the version of the fragment.
     * @return The version of this fragment.
     */
    public Version getVersion() {
        // Needs a source file. Unlike getFile, this does not tolerate null.
        return this.sourceFile.getVersion();
    }

    /**
     * Returns the source file of the clone fragment.
     * @return
     */
    public SourceFile getSourceFile() {
        return this.sourceFile;
    }

    /**
     * Sets the alphabet size.
     * @param alphabetSize The alphabet size.
     */
    public void setAlphabetSize(int alphabetSize) {
        this.alphabetSize = alphabetSize;
    }

    /**
     * Returns the alphabet size.
     * @return The alphabet size.
     */
    public int getAlphabetSize() {
        // Returns -1 until setAlphabetSize is called.
        return this.alphabetSize;
    }

    /**
     * Sets the descendant of the fragment.
     * @param f The descendant fragment.
     */
    public void setDescendant(Fragment f) {
        this.descendant = f;
    }

    /**
     * Returns the descendant of the fragment.
     * @return
     */
    public Fragment getDescendant() {
        return this.descendant;
    }

    /**
     * Sets the diagram bounds of the fragment.
     * @param bounds The diagram bounds of the fragment.
     */
    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    /**
     * Returns the diagram bounds of a clone fragment.
     * @return The bounds (x, y, width, height) of this element.
     */
    public Rectangle getBounds() {
        return this.bounds;
    }

    /**
     * Provides a comparison operator that sorts first by
     * source file, then start line and finally end line.
     */
    @Override
    public int compareTo(Fragment other) {
        // Needs a non-null sourceFile on this fragment. Order between files comes from
        // SourceFile.compareTo, and line ties return only -1, 0 or 1.
        if (!this.sourceFile.equals(other.getSourceFile())) {
            return this.sourceFile.compareTo(other.getSourceFile());
        } else {
            if (this.startLine != other.getStartLine()) {
                return (this.startLine < other.getStartLine() ? -1 : 1);
            } else {
                if (this.endLine != other.getEndLine()) {
                    return (this.endLine < other.getEndLine() ? -1 : 1);
                } else {
                    return 0;
                }
            }
        }
    }

}
