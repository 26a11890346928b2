/*
 * Base node of the coverage tree: each element keeps a parent link and five optional pairs of
 * total and covered counts (class, method, line, block, instruction), each held as a
 * CoverageAttribute. Subclasses supply the name, Java element and children, while
 * setCoverageDataFromChildren sums the children's counts into this node, so the children must hold
 * their counts before it is called. getCoverageReport walks the parents to the root, and
 * correspondsTo matches nodes of the same kind across reports by their Java element. Three
 * comparators and compareTo give the orderings.
 */
package com.lanrivia.assist.eclipse.coverage.model;

import java.util.Comparator;

import org.eclipse.jdt.core.IJavaElement;

public abstract class CodeCoverageElement implements Comparable {
    private CodeCoverageElement parent;
    /**
     * Each attribute stays null until its setter runs; the getters then return -1 for counts and
     * -1 for ratios, which marks "no data" apart from a real zero.
     */
    private CoverageAttribute classCoverage;
    private CoverageAttribute methodCoverage;
    private CoverageAttribute lineCoverage;
    private CoverageAttribute blockCoverage;
    private CoverageAttribute instructionCoverage;
    /**
     * Ascending by covered/total instruction ratio, ties broken by case-sensitive name; e.g. 3 of
     * 4 (0.75) sorts before 9 of 10 (0.9).
     */
    public static final Comparator SORT_BY_INSTRUCTION_COVERAGE =
        new Comparator() {
            public int compare(Object firstObject, Object secondObject) {
                CodeCoverageElement firstElement = (CodeCoverageElement)firstObject;
                CodeCoverageElement secondElement = (CodeCoverageElement)secondObject;

                int firstCovered = firstElement.getCoveredInstructionCount();
                int firstTotal = firstElement.getTotalInstructionCount();
                int secondCovered = secondElement.getCoveredInstructionCount();
                int secondTotal = secondElement.getTotalInstructionCount();

                double firstPercentage = (double) firstCovered / (double) firstTotal;
                double secondPercentage = (double) secondCovered / (double) secondTotal;

                double difference = firstPercentage - secondPercentage;

                // The sign of the difference is tested rather than casting it to int, so a small
                // gap such as 0.05 is not truncated to 0.
                if (difference < 0.0) {
                    return -1;
                } else if (difference > 0.0) {
                    return 1;
                } else {
                    return firstElement.getName().compareTo(secondElement.getName());
                }
            }
        };
    /**
     * Case-sensitive ordering, unlike compareTo, which ignores case.
     */
    public static final Comparator SORT_BY_NAME =
        new Comparator() {
            public int compare(Object firstObject, Object secondObject) {
                String firstName = ((CodeCoverageElement)firstObject).getName();
                String secondName = ((CodeCoverageElement)secondObject).getName();
                return firstName.compareTo(secondName);
            }
        };
    /**
     * Descending by uncovered lines, so elements with the most missed lines come first; e.g. 10
     * total with 4 covered (6 uncovered) sorts before 8 with 5 covered (3 uncovered), and equal
     * counts fall back to the name.
     */
    public static final Comparator SORT_BY_UNCOVERED_LINES =
        new Comparator() {
            public int compare(Object firstObject, Object secondObject) {
                CodeCoverageElement firstElement = (CodeCoverageElement)firstObject;
                CodeCoverageElement secondElement = (CodeCoverageElement)secondObject;

                int firstCovered = firstElement.getCoveredLineCount();
                int firstTotal = firstElement.getTotalLineCount();
                int secondCovered = secondElement.getCoveredLineCount();
                int secondTotal = secondElement.getTotalLineCount();

                int firstUncovered = firstTotal - firstCovered;
                int secondUncovered = secondTotal - secondCovered;

                if (firstUncovered > secondUncovered) {
                    return -1;
                } else if (firstUncovered < secondUncovered) {
                    return 1;
                } else {
                    return firstElement.getName().compareTo(secondElement.getName());
                }
            }
        };
    /**
     * Shared zero-length result for nodes without children; being empty it cannot be altered by
     * callers.
     */
    public static final CodeCoverageElement[] EMPTY_LIST = new CodeCoverageElement[0];

    public CodeCoverageElement(CodeCoverageElement parent) {
        this.parent = parent;
    }

    public CodeCoverageElement getParent() {
        return parent;
    }

    /**
     * Recurses up the parent chain; a root that does not override this returns null, so only an
     * override can end the chain with a report.
     */
    public CodeCoverageReport getCoverageReport() {
        if (parent == null) {
            return null;
        } else {
            return parent.getCoverageReport();
        }
    }

    /**
     * Identity comparison: the element must belong to that very report object, not to an equal
     * one.
     */
    public boolean isFromCoverageReport(CodeCoverageReport report) {
        if (getCoverageReport() == report) {
            return true;
        } else {
            return false;
        }
    }

    public abstract String getName();

    public abstract IJavaElement getJavaElement();

    public abstract boolean hasChildren();

    public abstract CodeCoverageElement[] getChildren();

    /**
     * A match needs the same concrete class and equal Java elements, with two null elements
     * counting as a match; this is what pairs the same type or method across reports.
     */
    public boolean correspondsTo(CodeCoverageElement element) {
        if (getClass() != element.getClass()) {
            return false;
        }
        IJavaElement thisElement = getJavaElement();
        IJavaElement otherElement = element.getJavaElement();
        if (thisElement == null) {
            if (otherElement == null) {
                return true;
            } else {
                return false;
            }
        } else if (otherElement == null) {
            return false;
        }
        return thisElement.equals(otherElement);
    }

    /**
     * Falls back to Object.toString when there is no Java element.
     */
    public String toString() {
        IJavaElement element = getJavaElement();
        if (element != null) {
            return element.getElementName();
        }
        return super.toString();
    }

    public int getTotalClassCount() {
        if (classCoverage == null) {
            return -1;
        }
        return classCoverage.getTotal();
    }

    public int getCoveredClassCount() {
        if (classCoverage == null) {
            return -1;
        }
        return classCoverage.getCovered();
    }

    public double getClassCoverage() {
        if (classCoverage == null) {
            return -1;
        }
        // A fraction rather than a percentage; e.g. 3 covered of 4 gives 0.75.
        return (double) classCoverage.getCovered() / (double) classCoverage.getTotal();
    }

    /**
     * Replaces any earlier counts rather than adding to them.
     */
    public void setClassCounts(int total, int covered) {
        classCoverage = new CoverageAttribute(total, covered);
    }

    public int getTotalMethodCount() {
        if (methodCoverage == null) {
            return -1;
        }
        return methodCoverage.getTotal();
    }

    public int getCoveredMethodCount() {
        if (methodCoverage == null) {
            return -1;
        }
        return methodCoverage.getCovered();
    }

    public double getMethodCoverage() {
        if (methodCoverage == null) {
            return -1;
        }
        return (double) methodCoverage.getCovered() / (double) methodCoverage.getTotal();
    }

    public void setMethodCounts(int total, int covered) {
        methodCoverage = new CoverageAttribute(total, covered);
    }

    /**
     * Line counts feed SORT_BY_UNCOVERED_LINES; when unset, total and covered both read -1, so the
     * uncovered difference works out to 0.
     */
    public int getTotalLineCount() {
        if (lineCoverage == null) {
            return -1;
        }
        return lineCoverage.getTotal();
    }

    public int getCoveredLineCount() {
        if (lineCoverage == null) {
            return -1;
        }
        return lineCoverage.getCovered();
    }

    public double getLineCoverage() {
        if (lineCoverage == null) {
            return -1;
        }
        return (double) lineCoverage.getCovered() / (double) lineCoverage.getTotal();
    }

    public void setLineCounts(int total, int covered) {
        lineCoverage = new CoverageAttribute(total, covered);
    }

    public int getTotalBlockCount() {
        if (blockCoverage == null) {
            return -1;
        }
        return blockCoverage.getTotal();
    }

    public int getCoveredBlockCount() {
        if (blockCoverage == null) {
            return -1;
        }
        return blockCoverage.getCovered();
    }

    public double getBlockCoverage() {
        if (blockCoverage == null) {
            return -1;
        }
        return (double) blockCoverage.getCovered() / (double) blockCoverage.getTotal();
    }

    public void setBlockCounts(int total, int covered) {
        blockCoverage = new CoverageAttribute(total, covered);
    }

    /**
     * Instruction counts feed SORT_BY_INSTRUCTION_COVERAGE.
     */
    public int getTotalInstructionCount() {
        if (instructionCoverage == null) {
            return -1;
        }
        return instructionCoverage.getTotal();
    }

    public int getCoveredInstructionCount() {
        if (instructionCoverage == null) {
            return -1;
        }
        return instructionCoverage.getCovered();
    }

    public double getInstructionCoverage() {
        if (instructionCoverage == null) {
            return -1;
        }
        return (double) instructionCoverage.getCovered() / (double) instructionCoverage.getTotal();
    }

    public void setInstructionCounts(int total, int covered) {
        instructionCoverage = new CoverageAttribute(total, covered);
    }

    /**
     * This method sets the coverage data on the element calculated from the coverage data found in its children.
     * Children without coverage data are skipped.
     */
    public void setCoverageDataFromChildren() {

        // Sums start at zero so that when no child supplies data for a kind, that kind is left
        // untouched below.
        int totalClasses = 0;
        int coveredClasses = 0;
        int totalMethods = 0;
        int coveredMethods = 0;
        int totalLines = 0;
        int coveredLines = 0;
        int totalBlocks = 0;
        int coveredBlocks = 0;
        int totalInstructions = 0;
        int coveredInstructions = 0;

        // The subclass's getChildren decides which nodes are summed; an empty array leaves all
        // five kinds as they were.
        CodeCoverageElement[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            CodeCoverageElement child = children[i];

            int total = child.getTotalClassCount();
            int covered = child.getCoveredClassCount();
            if (total > 0 && covered >= 0) {
                totalClasses += total;
                coveredClasses += covered;
            }
            total = child.getTotalMethodCount();
            covered = child.getCoveredMethodCount();
            if (total > 0 && covered >= 0) {
                totalMethods += total;
                coveredMethods += covered;
            }
            total = child.getTotalLineCount();
            covered = child.getCoveredLineCount();
            if (total > 0 && covered >= 0) {
                totalLines += total;
                coveredLines += covered;
            }
            total = child.getTotalBlockCount();
            covered = child.getCoveredBlockCount();
            if (total > 0 && covered >= 0) {
                totalBlocks += total;
                coveredBlocks += covered;
            }
            total = child.getTotalInstructionCount();
            covered = child.getCoveredInstructionCount();
            if (total > 0 && covered >= 0) {
                totalInstructions += total;
                coveredInstructions += covered;
            }
        }
        // Counts are set only when some child supplied data, so otherwise any existing value on
        // this element is kept instead of being overwritten with 0 of 0.
        if (totalClasses > 0 && coveredClasses >= 0) {
            setClassCounts(totalClasses, coveredClasses);
        }
        if (totalMethods > 0 && coveredMethods >= 0) {
            setMethodCounts(totalMethods, coveredMethods);
        }
        if (totalLines > 0 && coveredLines >= 0) {
            setLineCounts(totalLines, coveredLines);
        }
        if (totalBlocks > 0 && coveredBlocks >= 0) {
            setBlockCounts(totalBlocks, coveredBlocks);
        }
        if (totalInstructions > 0 && coveredInstructions >= 0) {
            setInstructionCounts(totalInstructions, coveredInstructions);
        }
    }

    /*
     * @see java.lang.Comparable#compareTo(Object)
     */
    public int compareTo(Object object) {
        // A non-element argument compares as equal instead of throwing.
        if (!(object instanceof CodeCoverageElement)) {
            return 0;
        } else {
            CodeCoverageElement other = (CodeCoverageElement)object;
            // Natural order is case-insensitive by name, so Foo and foo compare equal here.
            return getName().compareToIgnoreCase(other.getName());
        }
    }

    /**
     * Immutable pair of counts; the setters build a new one rather than changing an existing one.
     */
    public static class CoverageAttribute {
        private int total;
        private int covered;

        public CoverageAttribute(int total, int covered) {
            this.total = total;
            this.covered = covered;
        }

        public int getTotal() {
            return total;
        }

        public int getCovered() {
            return covered;
        }
    }
}
