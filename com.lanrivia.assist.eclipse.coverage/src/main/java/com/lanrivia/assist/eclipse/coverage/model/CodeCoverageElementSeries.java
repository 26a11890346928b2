/*
 * Aligns the same code element across several coverage reports: a series holds one element per
 * report, position for position, where null means that report lacks it. Children are computed on
 * first request by fetching each element's children and, for every child of the last element,
 * finding the corresponding child in each report through correspondsTo, which yields a parallel
 * tree of series.
 */
package com.lanrivia.assist.eclipse.coverage.model;

public class CodeCoverageElementSeries {
    private CodeCoverageElement[] elements;
    /**
     * Filled by getChildren on first use and cached; null means not yet computed.
     */
    private CodeCoverageElementSeries[] children;

    public CodeCoverageElementSeries(CodeCoverageElement[] elements) {
        this.elements = elements;
    }

    /**
     * The last list drives the result: there is one series per child of the last report, so a
     * child present only in earlier reports gets no series. E.g. lists [A,B] and [B,C] give series
     * [B,B] for B and [null,C] for C.
     */
    public static CodeCoverageElementSeries[] fromListsOfChildren(CodeCoverageElement[][] elementChildren) {
        int elementCount = elementChildren.length;
        CodeCoverageElement[] lastChildren = elementChildren[elementCount-1];
        int childCount = lastChildren.length;
        CodeCoverageElementSeries[] correspondingSeries = new CodeCoverageElementSeries[childCount];
        for (int i = 0; i < childCount; i++) {
            correspondingSeries[i] = findCorresponding(lastChildren[i], elementChildren);
        }
        return correspondingSeries;
    }

    public CodeCoverageElement[] getCodeCoverageElements() {
        return elements;
    }

    public CodeCoverageElement getLastCodeCoverageElement() {
        if (elements.length == 0) {
            return null;
        } else {
            return elements[elements.length-1];
        }
    }

    /**
     * Returns the first non-null element whose report is the given one, compared by identity.
     */
    public CodeCoverageElement getElementFromReport(CodeCoverageReport report) {
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] != null && elements[i].isFromCoverageReport(report)) {
                return elements[i];
            }
        }
        return null;
    }

    public CodeCoverageElementSeries[] getChildren() {
        if (children == null) {
            computeChildren();
        }
        return children;
    }

    private void computeChildren() {
        int elementCount = elements.length;
        // Whether children exist is judged by the last element alone, matching
        // fromListsOfChildren, which builds series from the last list.
        if (elementCount == 0 || !elements[elementCount-1].hasChildren()) {
            children = new CodeCoverageElementSeries[0];
            return;
        } else {
            CodeCoverageElement[][] elementChildren = new CodeCoverageElement[elementCount][];
            for (int i = 0; i < elementCount; i++) {
                // A missing element contributes an empty list, so every lookup in that report
                // yields null.
                if (elements[i] == null) {
                    elementChildren[i] = CodeCoverageElement.EMPTY_LIST;
                } else {
                    elementChildren[i] = elements[i].getChildren();
                }
            }
            children = fromListsOfChildren(elementChildren);
        }
    }

    /**
     * Builds a series with one slot per report, each holding the first child that corresponds to
     * the given element, or null.
     */
    private static CodeCoverageElementSeries findCorresponding(CodeCoverageElement element, CodeCoverageElement[][] elementChildren) {
        int elementCount = elementChildren.length;
        CodeCoverageElement[] correspondingElements = new CodeCoverageElement[elementCount];
        for (int i = 0; i < elementCount; i++) {
            correspondingElements[i] = findCorresponding(element, elementChildren[i]);
        }
        return new CodeCoverageElementSeries(correspondingElements);
    }

    private static CodeCoverageElement findCorresponding(CodeCoverageElement element, CodeCoverageElement[] list) {
        for (int i = 0; i < list.length; i++) {
            // First match wins; later corresponding entries in the same list are ignored.
            if (list[i].correspondsTo(element)) {
                return list[i];
            }
        }
        return null;
    }
}
