package com.lanrivia.cpminer.algorithm;

import com.lanrivia.cpminer.database.CPMinerItemSet;

import java.util.ArrayList;
import java.util.List;

/**
 * IdentifierMappingElement is a collection of all identifiers that are mapped with each other (ie. 'k' in s1 found in
 * position 'p' would be mapped with a potential 'j' in s2, if 'j' were found in position 'p').
 * @see com.lanrivia.cpminer.algorithm.AdvancePruneFalsePositives
 */
public class IdentifierMappingElement {

	/**
	 * An identifier is the smallest identifiable element in a CP segment. Identifiers
	 * contain an itemSet, an item index and an identifier index.
	 */
    private class Identifier {
        private CPMinerItemSet itemSet;
        private int itemIndex;
        private int identifierIndex;

        public Identifier(CPMinerItemSet itemSet, int itemIndex,
                int identifierIndex) {
            this.itemSet = itemSet;
            this.itemIndex = itemIndex;
            this.identifierIndex = identifierIndex;
        }

        public int getIdentifierIndex() {
            return this.identifierIndex;
        }

        public int getItemIndex() {
            return this.itemIndex;
        }

        public CPMinerItemSet getItemSet() {
            return this.itemSet;
        }
    }

    private String name;
    private List identifiers;

    /**
     * Constructor for an IdentifierMappingElement, where a name and an
     * empty {@code ArrayList<Identifier>} representing possible identifiers are set.
     *
     * @param name the name of the identifier we are searching for (used in comparing elements)
     */
    public IdentifierMappingElement(String name) {
        // Occurrences are kept individually so that each one can later carry its own warning.
        this.name = name;
        this.identifiers = new ArrayList();
    }

    /**
     * Adds a not-renamed warning, suggesting the given alternate name, to the item set of every
     * identifier in this element.
     *
     * @param alternate the name that the identifiers of this element should have been renamed to
     */
    public void addWarningToItemSets(String alternate) {
        // One warning is added per recorded occurrence, so an item set can receive several
        // warnings for the same element.
        for (int i = 0; i < identifiers.size(); i++) {
            Identifier identifier = (Identifier)identifiers.get(i);
            identifier.getItemSet().addWarning(new SimpleNotRenamedWarning(
                                        identifier.getItemIndex(),
                                        identifier.getIdentifierIndex(), alternate));
        }
    }

    /**
     * Get the name of the element (e.g. {@code x}).
     *
     * @see #name
     * @return the name of this {@code IdentifierMappingElement}
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the number of identifiers this mapping has.
     * @return the size of this element
     */
    public int getCount() {
        // This counts occurrences, not distinct identifiers. Each increaseCount call adds one.
        return identifiers.size();
    }

    /**
     * Add an identifier to this element, using its coordinates.
     * @param itemSet the CPMinerItemSet containing this identifier
     * @param itemIndex the index of the item where this identifier is located
     * @param identifierIndex the current position of this identifier in its item (i.e. variables from left to right)
     */
    public void increaseCount(CPMinerItemSet itemSet, int itemIndex, int identifierIndex) {
        identifiers.add(new Identifier(itemSet, itemIndex, identifierIndex));
    }
}
