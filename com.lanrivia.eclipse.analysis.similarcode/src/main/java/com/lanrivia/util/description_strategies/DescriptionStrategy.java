/*
 * Contract for recognizing one kind of object and describing it alone, by bare name, by collective
 * noun, or as a counted group.
 */
package com.lanrivia.util.description_strategies;

public abstract class DescriptionStrategy {

    public abstract Object match(Object object);

    public abstract String formatSingle(Object object);

    public abstract String formatPure(Object object);

    public abstract String formatCommonName(Object[] objects);

    public abstract String formatCommonDescription(Object[] objects);
}
