/*
 * Stand-in for the maker's ExtendedVersion (its utils bundle can't be had): a dotted version of
 * numbered segments, optionally followed by a qualifier, as in "10.2.0.1155.2.1.v10_2_0".
 */
package com.alrarix.tools.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExtendedVersion implements Comparable<ExtendedVersion> {

    /** The result of a comparison restricted to some segments. */
    public static class Comparison {
        private final int delta;

        Comparison(int delta) {
            this.delta = delta;
        }

        /** Negative, zero or positive, as {@link ExtendedVersion#compareTo(ExtendedVersion)}. */
        public int getDelta() {
            return delta;
        }
    }

    private final String text;
    private final List<Integer> segments = new ArrayList<Integer>();
    private final String qualifier;

    /**
     * The leading all-digit parts are the segments; the rest, from the first other part on, is
     * the qualifier.
     */
    public ExtendedVersion(String text) {
        this.text = text.trim();
        String[] parts = this.text.split("\\."); //$NON-NLS-1$
        int i = 0;
        while (i < parts.length && parts[i].matches("\\d+")) { //$NON-NLS-1$
            segments.add(Integer.valueOf(parts[i++]));
        }
        qualifier = String.join(".", Arrays.asList(parts).subList(i, parts.length)); //$NON-NLS-1$
    }

    /** The segment at the 0-based index, or null past the last one. */
    public Integer getSegment(int index) {
        return index < segments.size() ? segments.get(index) : null;
    }

    public String getQualifier() {
        return qualifier;
    }

    /** Segment by segment, a missing segment counting as 0, then the qualifiers as text. */
    @Override
    public int compareTo(ExtendedVersion other) {
        for (int i = 0; i < Math.max(segments.size(), other.segments.size()); i++) {
            int delta = compareSegment(other, i);
            if (delta != 0) {
                return delta;
            }
        }
        return qualifier.compareTo(other.qualifier);
    }

    /** Compares only the segments at the given indexes, in the order given. */
    public Comparison compareTo(ExtendedVersion other, List<Integer> indexes) {
        int delta = 0;
        for (int i = 0; i < indexes.size() && delta == 0; i++) {
            delta = compareSegment(other, indexes.get(i));
        }
        return new Comparison(delta);
    }

    private int compareSegment(ExtendedVersion other, int index) {
        Integer mine = getSegment(index);
        Integer theirs = other.getSegment(index);
        return Integer.compare(mine == null ? 0 : mine, theirs == null ? 0 : theirs);
    }

    @Override
    public String toString() {
        return text;
    }
}
