package com.lanrivia.eclipse.analysis.team.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.eclipse.compare.rangedifferencer.IRangeComparator;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;

/**
 * Compares the lines of a text, one range per line, so that a range differencer finds the lines
 * that differ between two revisions of a file.
 */
public class LineComparator implements IRangeComparator {

    private final String[] lines;

    /**
     * Read the lines of the contents of the storage in the given encoding.
     */
    public static LineComparator create(IStorage storage, String encoding) throws CoreException, IOException {
        InputStream stream = storage.getContents();
        try {
            return new LineComparator(stream, encoding);
        } finally {
            stream.close();
        }
    }

    public LineComparator(InputStream stream, String encoding) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, encoding));
        ArrayList list = new ArrayList();
        String line;
        while ((line = reader.readLine()) != null) {
            list.add(line);
        }
        lines = (String[]) list.toArray(new String[list.size()]);
    }

    public int getRangeCount() {
        return lines.length;
    }

    public boolean rangesEqual(int thisIndex, IRangeComparator other, int otherIndex) {
        return lines[thisIndex].equals(((LineComparator) other).lines[otherIndex]);
    }

    public boolean skipRangeComparison(int length, int maxLength, IRangeComparator other) {
        return false;
    }
}
