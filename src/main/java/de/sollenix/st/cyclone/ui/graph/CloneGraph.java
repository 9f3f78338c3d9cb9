package de.sollenix.st.cyclone.ui.graph;

import de.sollenix.st.cyclone.clones.CloneEvolutionGraph;
import de.sollenix.st.cyclone.clones.Fragment;
import de.sollenix.st.cyclone.system.SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents the relation between source files and another by means of
 * undirected edges. Source files that contain clones with each other are
 * connected.
 * 
 */
public class CloneGraph extends SingleVersionGraphGenerator {

    /**
     * Create clone graph generator.
     */
    public CloneGraph() {
        // This name is what getName returns for this generator.
        super("Clones between files");
    }

    /**
     * Builds the graph in three passes over the files: nodes, then edges, then labels. Each pass
     * reports one progress step per file, so 10 files give 30 steps, reported as 0/30 up to 29/30.
     * Returns null as soon as a cancel is seen.
     */
    @Override
    public Graph generateGraph(CloneEvolutionGraph ceg) {
        // Mapping of Source files to graph nodes
        Map<SourceFile, Node> fileNodes = new HashMap<SourceFile, Node>();
        // The graph to generate
        Graph graph = new Graph();
        // Counter for progress listeners
        int fC = 0;
        // All current source files
        Set<SourceFile> sourceFiles = ceg.getVersions().get(getVersionNumber())
            .getSource().getSourceFiles();
        // Calculate total number of progress steps while generating the graph
        int numFiles = sourceFiles.size() * 3;

        // Create a node for each source file
        for (SourceFile f : sourceFiles) {
            // Update progress listeners
            fireProgressMade(fC / (double) numFiles);
            // Stop calculation if cancelled
            if (isCancelled())
                return null;
            // The counter rises after each report, so the first report is 0 and no report reaches
            // 1.
            fC++;

            Node n = new Node(f);
            graph.addNode(n);
            // Put source file into mapping
            fileNodes.put(f, n);
        }
        // Create clone edges between source files
        for (SourceFile file : sourceFiles) {
            // Update progress listeners
            fireProgressMade(fC / (double) numFiles);
            // Stop calculation if cancelled
            if (isCancelled())
                return null;
            fC++;

            // Get node for current source file from mapping
            Node n = fileNodes.get(file);
            // Every file got a node in the first pass. The edges below are added for both files of
            // a pair, and the set keeps only one of them because Edge equality ignores direction.
            assert (n != null);

            // For each fragment in the current source file, check all clones
            // for their source file, and create an edge to them
            for (Fragment f : file.getFragments())
                for (Fragment g : f.getCloneClass().getFragments())
                    if (!g.getSourceFile().equals(file))
                        graph.addEdge(new Edge(n, fileNodes.get(g
                            .getSourceFile()), getWeight(file, g
                            .getSourceFile())));

        }
        // Label each node with its number of edges
        for (Node n : graph.getNodes()) {
            // Update progress listeners
            fireProgressMade(fC / (double) numFiles);
            // Stop calculation if cancelled
            if (isCancelled())
                return null;
            // The label is the number of edges registered with the node, as a string.
            fC++;

            n.setValue("" + n.getEdges().size());
        }
        return graph;

    }

    /**
     * Calculate edge weight between two source files.
     * 
     * @param a First source file.
     * @param b Second source file.
     * @return Weight of the edge between the two source files, based on the
     *         lines of the source files and the number of cloned lines between
     *         the two files. The higher the value, the higher the number of
     *         cloned lines.
     */
    private double getWeight(SourceFile a, SourceFile b) {
        // Number of lines in both source files
        double loc = a.getLOC() + b.getLOC();

        // List of fragments in a and b that are cloned in b and a
        // (respectively)
        List<Fragment> fragmentsA = new ArrayList<Fragment>();
        // The weight is the share of both files' lines cloned between them. For example, 100 and
        // 50 lines with 15 cloned lines in each give 30 / 150 = 0.2. Two files with no lines give
        // 0 instead of dividing by zero.
        List<Fragment> fragmentsB = new ArrayList<Fragment>();
        // If a contains a clone of b, add fragment to fragmentsA
        // If b contains the same clone, add the fragent to fragmentsB
        srcFileLoop: for (Fragment f : a.getFragments())
            for (Fragment g : f.getCloneClass().getFragments())
                if (g.getSourceFile().equals(b)) {
                    // Once a clone class of a fragment in a is known to reach b, all its members
                    // in a or b are taken. Members in other files are ignored.
                    for (Fragment h : f.getCloneClass().getFragments()) {
                        if (h.getSourceFile().equals(a))
                            fragmentsA.add(h);
                        else if (h.getSourceFile().equals(b))
                            fragmentsB.add(h);
                    }
                    // Go to the next fragment of a, so this class is not collected again for each
                    // of its other members in b. Fragments collected twice add no lines, because
                    // getCLOC counts overlapping lines once.
                    continue srcFileLoop;
                }
        // Number of cloned lines in fragmentsA and fragmentsB
        double cloc = getCLOC(fragmentsA) + getCLOC(fragmentsB);
        // Return cloc scaled to LOC of both source files
        return loc > 0 ? cloc / loc : 0;
    }

    /**
     * Counts the lines of code covered by a set of fragments. Code lines that
     * occur twice are only counted once.
     * 
     * @param fragments List of fragments to analyze.
     * @return a number representing the number of cloned lines in the given
     *         fragment list.
     */
    private int getCLOC(List<Fragment> fragments) {
        // Sort the fragments by starting line (ties resolved by ending line)
        Collections.sort(fragments, new Comparator<Fragment>() {
            // Sorts the caller's list in place, by start line and then end line. After sorting,
            // each fragment starts at or after the one before, so tracking the largest end seen is
            // enough.
            public int compare(Fragment a, Fragment b) {
                if (a.getStartLine() != b.getStartLine())
                    return a.getStartLine() < b.getStartLine() ? -1 : 1;
                if (a.getEndLine() == b.getEndLine())
                    return 0;
                return a.getEndLine() < b.getEndLine() ? -1 : 1;
            }
        });

        // The number of clones found
        int cloc = 0;
        // The ending line of the fragment that was analyzed before the current
        // fragment
        int lastEnd = 0;
        // All fragments, ordered by start line (and end line)
        for (Fragment f : fragments) {
            // lastEnd starts at 0. For fragments 1-10, 5-12 and 20-25 this counts 10 + 2 + 6 = 18
            // lines. A fragment that lies fully inside an earlier one adds nothing.
            if (f.getStartLine() > lastEnd) {
                // Current fragment lies "after" the last fragment, add all
                // lines
                cloc += f.getEndLine() - f.getStartLine() + 1;
            } else if (f.getEndLine() > lastEnd) {
                // Current fragment cuts some lines off the last fragment, add
                // that number
                cloc += f.getEndLine() - lastEnd;
            }

            // If our new ending is larger than the old one (ending overlaps)
            // then add the extra lines
            if (f.getEndLine() > lastEnd)
                lastEnd = f.getEndLine();
        }
        // Return the sum of all cloned lines found
        return cloc;
    }
}
