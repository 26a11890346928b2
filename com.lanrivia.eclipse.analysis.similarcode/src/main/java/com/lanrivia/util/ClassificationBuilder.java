/*
 * Sorts objects into groups, one group per configured strategy, kept in the order the
 * configuration lists them. Each added object is offered to the groups in turn and is stored in
 * the first group whose strategy returns a non-null match. An object that no group accepts raises
 * an AssertionError. The groups and their collected items are read back afterwards through
 * getGroups.
 */
package com.lanrivia.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ClassificationBuilder {

    public static class Configuration {

        /**
         * Order matters: an object goes only to the first strategy in this array that matches it.
         */
        private Strategy[] strategies;

        public Configuration(Strategy[] strategies) {
            super();
            this.strategies = strategies;
        }

        public Strategy[] getStrategies() {
            return strategies;
        }
    }


    public interface Strategy {
        Object match(Object object);
    }


    public static class Group {

        private Strategy strategy;

        private ArrayList items = new ArrayList();

        Group(Strategy strategy) {
            this.strategy = strategy;
        }

        /**
         * The match result only decides yes or no; the object itself is stored, not the value the
         * strategy returned.
         */
        protected boolean tryAdd(Object object) {
            Object result = strategy.match(object);
            if (result == null)
                return false;
            items.add(object);
            return true;
        }

        public Strategy getStrategy() {
            return strategy;
        }

        public Object[] getItems() {
            // Items come back in the order they were added.
            return items.toArray();
        }
    }


    private Group[] groups;

    public ClassificationBuilder(Configuration configuration) {
        Strategy[] strategies = configuration.getStrategies();
        groups = new Group[strategies.length];
        for (int i = 0; i < strategies.length; i++) {
            Strategy strategy = strategies[i];
            groups[i] = new Group(strategy);
        }
    }

    /**
     * Stops at the first group that accepts, so an object is never stored in two groups. If a null
     * object is matched by no strategy, object.getClass() throws a NullPointerException instead of
     * the AssertionError.
     */
    public void add(Object object) {
        for (int i = 0; i < groups.length; i++) {
            Group group = groups[i];
            if (group.tryAdd(object)) {
                return;
            }
        }
        throw new AssertionError("Object of class " + object.getClass().getName()
                + " was not classified.");
    }

    public void addAll(Object[] objects) {
        for (int i = 0; i < objects.length; i++) {
            add(objects[i]);
        }
    }

    public void addAll(Collection objects) {
        for (Iterator iter = objects.iterator(); iter.hasNext();) {
            add(iter.next());
        }
    }

    /**
     * Returns the builder's own array in configuration order, not a copy.
     */
    public Group[] getGroups() {
        return groups;
    }
}
