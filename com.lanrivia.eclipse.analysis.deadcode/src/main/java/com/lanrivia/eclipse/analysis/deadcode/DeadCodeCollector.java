/*
 * Computes the set of Java elements that no entry point reaches. runAnalysis gathers entry points
 * from the configuration plus, when enabled, main methods, tests and framework references, writes
 * the merged set back into the configuration, then hands each scope element to a visitor that
 * shares this object's entryElements and deadCode sets and fills deadCode. The check family of
 * methods walks the index backwards instead, from an element to its callers, references,
 * constructors or overridden method, recording live elements in visitedElements and unreachable
 * ones in deadCode, with previsitedElements stopping repeat or cyclic visits. A second constructor
 * merges several finished collectors into one result.
 */
package com.lanrivia.eclipse.analysis.deadcode;

import com.lanrivia.eclipse.analysis.deadcode.core.DeadCodeVisitorImpl;
import com.lanrivia.eclipse.analysis.deadcode.finders.MainMethodFinder;
import com.lanrivia.eclipse.analysis.deadcode.finders.TestFinder;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.FrameworksEntryPointFinder;
import org.eclipse.core.runtime.SubMonitor;
import com.lanrivia.eclipse.analysis.indexer.exceptions.IndexTemporarilyNonOperational;
import com.lanrivia.eclipse.analysis.indexer.extensions.java.JavaIndexer;
import com.lanrivia.eclipse.analysis.indexer.extensions.java.JavaIndexerResult;
import com.lanrivia.eclipse.analysis.indexer.extensions.java.JavaLayers;
import com.lanrivia.eclipse.analysis.indexer.index.configuration.IndexConfigurationInstance;
import com.lanrivia.eclipse.analysis.indexer.index.layers.Layer;
import com.lanrivia.eclipse.analysis.indexer.index.layers.LayerId;
import com.lanrivia.eclipse.analysis.indexer.index.layers.bidirectional_edges.BidirectionalEdgesLayerReverseEdgesQuery;
import com.lanrivia.eclipse.analysis.indexer.index.layers.reverse_edges.ReverseEdgesQuery;
import com.lanrivia.eclipse.analysis.indexer.locations.Location;
import com.lanrivia.eclipse.analysis.indexer.locations.java.JavaElementLocation;
import com.lanrivia.eclipse.analysis.indexer.locations.java.MethodLocation;
import com.lanrivia.eclipse.analysis.indexer.standard.StandardDriver;
import com.lanrivia.eclipse.analysis.indexer.workspace.driver.WorkspaceIndexingDriver;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.debug.Tracer;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class DeadCodeCollector {
    /**
     * Elements found unreachable; handed by reference to the visitor in processElements and
     * returned as is by getDeadCode, so callers see later additions.
     */
    private HashSet deadCode = new HashSet();

    /**
     * Elements proven reachable during the check walk; check consults it to answer repeat visits.
     */
    private HashSet visitedElements = new HashSet();

    /**
     * Every element check has started on, whether or not a verdict exists yet; an element here but
     * not in visitedElements reads as not live, which is what stops a caller cycle from recursing
     * without end.
     */
    private HashSet previsitedElements = new HashSet();

    /**
     * Union of explicit and implicit entry points; isEntry also treats anything nested under one
     * of these as an entry.
     */
    private HashSet entryElements = new HashSet();
    private DeadCodeAnalysisConfiguration configuration;

    /**
     * Merges finished collectors: dead code is the union of all inputs, while entry points are
     * copied from the first, and every other input must hold an equal set or
     * IllegalArgumentException is thrown. With an empty array the result stays empty, and this
     * constructor never sets configuration.
     */
    public DeadCodeCollector(DeadCodeCollector[] configurations) {
        int configurationsLength = configurations.length;
        if(configurationsLength <= 0) {
            return;
        }

        deadCode.addAll(configurations[0].deadCode);
        entryElements.addAll(configurations[0].entryElements);
        for (int i = 1; i < configurationsLength; i++) {
            deadCode.addAll(configurations[i].deadCode);
            // HashSet equality ignores order but needs the same members, so inputs with {A,B} and
            // {B,A} merge while {A} and {A,B} throw.
            if(!entryElements.equals(configurations[i].entryElements)) {
                throw new IllegalArgumentException("Entry points must be the same for all merged results");
            }
        }

    }

    public DeadCodeCollector(DeadCodeAnalysisConfiguration configuration) {
        this.configuration = configuration;
    }

    public HashSet getDeadCode() {
        return deadCode;
    }

    public DeadCodeAnalysis getAnalysis() {
        return new DeadCodeAnalysis(configuration, deadCode);
    }

    public DeadCodeResultSet getResultSet() {
        return new DeadCodeResultSet(getAnalysis());
    }

    public HashSet getEntryElements() {
        return entryElements;
    }

    /**
     * Copies deadCode into a typed array in HashSet iteration order, which is unspecified.
     */
    public IJavaElement[] getResults() {
        return (IJavaElement[])deadCode.toArray(new IJavaElement[deadCode.size()]);
    }

    /**
     * The driver and its configuration are fetched when each collector is constructed; checkMethod
     * and getOverriden run their index queries against them.
     */
    WorkspaceIndexingDriver instance = StandardDriver.instance();

    IndexConfigurationInstance config = instance.getConfiguration();

    /**
     * Layer looked up by id; getOverriden reads its reverse edges to find the method a given
     * method overrides.
     */
    Layer methodHierarchy = instance.getConfiguration().getLayer(new LayerId("com.lanrivia.eclipse.analysis.indexer.methodHierarchyLayer"));

    /**
     * Progress is split out of 100 as 5 units for main methods, 5 for tests, 40 for framework
     * references and 50 for the dead code walk; each setWorkRemaining call resets the budget, so a
     * skipped step leaves no gap. Cancellation after any step returns early, and the finally block
     * calls done on the caller's monitor in every case.
     */
    public void runAnalysis(IProgressMonitor monitor) {
        final boolean tracing = Tracer.isTracing(DeadCodeDebugOptions.COLLECTION);

        final SubMonitor progress = SubMonitor.convert(monitor,"Looking for dead code...", 100);

        if (tracing) {
            Tracer.trace(DeadCodeDebugOptions.COLLECTION, "Looking for dead code");
        }

        try {
            // Only deadCode is cleared; entryElements keeps anything added by an earlier run on
            // this collector.
            deadCode.clear();
            final IJavaElement[] scope = configuration.getInitialElements();
            // The finders take a Collection, so the scope array is wrapped once and shared by all
            // three.
            Collection scopeList = Arrays.asList(scope);

            boolean includeMain = configuration.isIncludeMain();
            boolean includeTests = configuration.isIncludeTests();
            boolean includeXML = configuration.isIncludeXml();

            final HashSet implicitPoints = new HashSet();

            if (includeMain) {
                progress.setTaskName("Searching for main methods...");
                // The flags value 7 combines SubMonitor's three label-suppression flags, so the
                // finder cannot replace the task name set just above.
                IProgressMonitor subMonitor = progress.newChild(5,7);
                if (tracing) {
                    Tracer.trace(DeadCodeDebugOptions.COLLECTION, "Searching for main methods");
                }
                implicitPoints.addAll(new MainMethodFinder().findEntryPoints(scopeList, subMonitor).getPoints());
                if (progress.isCanceled()) {
                    return;
                }
            }

            // Resets the remaining budget to 95 whether or not the main step ran, so the test step
            // always gets the same share.
            progress.setWorkRemaining(95);
            if (includeTests) {

                progress.setTaskName("Searching for tests...");
                IProgressMonitor subMonitor = progress.newChild(5,7);
                if (tracing) {
                    Tracer.trace(DeadCodeDebugOptions.COLLECTION, "Searching for test methods");
                }
                implicitPoints.addAll(new TestFinder().findEntryPoints(scopeList, subMonitor).getPoints());
                if (progress.isCanceled()) {
                    return;
                }
            }


            progress.setWorkRemaining(90);
            if (includeXML) {
                progress.setTaskName("Searching for references to fully qualified names");
                IProgressMonitor subMonitor = progress.newChild(40);
                if (tracing) {
                    Tracer.trace(DeadCodeDebugOptions.COLLECTION, "Searching for references to fully qualified names");
                }

                implicitPoints.addAll(
                        new FrameworksEntryPointFinder().findEntryPoints(scopeList, subMonitor).getPoints()
                        );
                if (progress.isCanceled()) {
                    return;
                }

            }

            // The framework step takes 40 of the 90 left; resetting to 50 keeps the walk's share
            // the same when that step is skipped.
            progress.setWorkRemaining(50);

            // Explicit entry points go in first, then the implicit ones, with the set dropping
            // duplicates. Writing the union back through setEntryPoints makes the found points
            // part of the configuration itself.
            entryElements.addAll(Arrays.asList(configuration.getEntryPoints()));
            entryElements.addAll(implicitPoints);
            configuration.setEntryPoints((IJavaElement[])entryElements.toArray(new IJavaElement[entryElements.size()]));


            try {
                    progress.setTaskName("Searching for dead code");
                    // The flags value 6 suppresses begin-task and set-task-name labels but lets
                    // subtask text through.
                    IProgressMonitor subMonitor = progress.newChild(50,6);
                    if (tracing) {
                        Tracer.trace(DeadCodeDebugOptions.COLLECTION, "Searching for dead code (" + scope.length + " elements)");
                    }
                    processElements(scope, subMonitor);
                    if (progress.isCanceled())
                        return;
            } catch (JavaModelException e) {
                // A model failure is logged and the run ends with whatever deadCode holds at that
                // point.
                Logger.log(e);
            }
        } finally {
            if(monitor != null) {
                monitor.done();
            }
        }

    }


    /**
     * One visitor is built per call and given the shared entryElements and deadCode sets, so its
     * findings land directly in this collector; the boolean from isDeadElement is not used. Each
     * scope element gets one unit of the remaining budget.
     */
    private void processElements(IJavaElement[] scope, IProgressMonitor monitor) throws JavaModelException {
        final SubMonitor progress = SubMonitor.convert(monitor);
        DeadCodeVisitorImpl deadCodeVisitorImpl = new DeadCodeVisitorImpl();
        deadCodeVisitorImpl.setEntryPoints(entryElements);
        deadCodeVisitorImpl.setDeadCode(deadCode);
        progress.setWorkRemaining(scope.length);
        for (int i = 0; i < scope.length; i++) {
            deadCodeVisitorImpl.isDeadElement(scope[i], progress.newChild(1));
        }
    }

    /**
     * A field is live as soon as one referencing element passes check. Otherwise, including when
     * the index is unavailable and the exception is logged, the field goes into deadCode and false
     * is returned.
     */
    private boolean checkField(IField field, IProgressMonitor monitor) throws InterruptedException {
        try {
            JavaIndexerResult result = JavaIndexer.getReferences(field, monitor);
            Location[] references = result.getResult();
            for (int i = 0; i < references.length; i++) {
                JavaElementLocation element = (JavaElementLocation) references[i];
                IJavaElement referenceElement = element.getJavaElement();
                if(check(referenceElement, monitor)) {
                    visitedElements.add(field);
                    return true;
                }
            }
        } catch (IndexTemporarilyNonOperational e) {
            Logger.log(e);
        }
        deadCode.add(field);
        return false;
    }

    /**
     * Central dispatcher with memoization. The element is marked in previsitedElements before any
     * recursion, so a later visit during the same walk gets the verdict from visitedElements,
     * which is false until the element is proven live. Entries, or elements nested in one, are
     * live at once; known dead or live elements short-circuit; methods, fields and initializers go
     * to their own checks, and any other element kind counts as not live.
     */
    private boolean check(IJavaElement javaElement, IProgressMonitor monitor) throws InterruptedException {
        if(previsitedElements.contains(javaElement)){
            return visitedElements.contains(javaElement);
        }

        previsitedElements.add(javaElement);

        if(isEntry(javaElement)) {
            visitedElements.add(javaElement);
            return true;
        }

        if (deadCode.contains(javaElement)) {
            return false;
        }

        if (visitedElements.contains(javaElement)) {
            return true;
        }

        if (javaElement instanceof IMethod) {
            IMethod method = (IMethod) javaElement;
            return checkMethod(method, monitor);
        } else if (javaElement instanceof IField) {
            IField field = (IField) javaElement;
            return checkField(field, monitor);
        } else if (javaElement instanceof IInitializer) {
            IInitializer initializer = (IInitializer) javaElement;
            return checkInitializer(initializer, monitor);
        }

        return false;
    }

    /**
     * A static initializer runs once its type is used at all, so it is live if any method of its
     * declaring type is live; an instance initializer runs with construction, so it needs a live
     * constructor. A failing initializer returns false without being added to deadCode.
     */
    private boolean checkInitializer(IInitializer initializer, IProgressMonitor monitor) throws InterruptedException {
        try {
            if (Flags.isStatic(initializer.getFlags())) {
                if(checkAnyAccess((IType) initializer.getParent(), monitor)) {
                    visitedElements.add(initializer);
                    return true;
                }
                return false;
            } else {
                IType type = (IType) initializer.getParent();
                if(!checkInstantiation(type, monitor))
                    return false;
                visitedElements.add(initializer);
                return true;
            }
        } catch (JavaModelException e) {
            Logger.log(e);
        }
        return false;
    }


    /**
     * Finds callers through the reverse edges of the method-calls layer. A method is live when a
     * calling method is live, or when a calling initializer would run (static: any live method of
     * its type; instance: a live constructor). Failing that, a non-static method is live if the
     * method it overrides is live and its own type has a live constructor; otherwise it goes into
     * deadCode and listeners are notified.
     */
    private boolean checkMethod(IMethod method, IProgressMonitor monitor) throws InterruptedException {
        ReverseEdgesQuery query = new ReverseEdgesQuery(new MethodLocation(method), config
                .getLayer(JavaLayers.METHOD_CALLS));
        try {
            instance.execute(query);
            Location[] locs = query.getSources();
            for (int i = 0; i < locs.length; i++) {
                JavaElementLocation element = (JavaElementLocation) locs[i];
                IJavaElement caller = element.getJavaElement();
                // The instanceof test comes first, so check runs here only for method callers;
                // initializer callers are judged by the block below.
                if(caller instanceof IMethod && check(caller, monitor)) {
                    visitedElements.add(method);
                    return true;
                }

                if (caller instanceof IInitializer) {
                    IInitializer initializer = (IInitializer) caller;
                    try {
                        if (Flags.isStatic(initializer.getFlags())) {
                            if(checkAnyAccess((IType) initializer.getParent(), monitor)) {
                                visitedElements.add(method);
                                return true;
                            }
                        } else {
                            IType type = (IType) initializer.getParent();
                            if(checkInstantiation(type, monitor)) {
                                visitedElements.add(method);
                                return true;
                            }
                        }
                    } catch (JavaModelException e) {
                        Logger.log(e);
                    }
                }
            }
        } catch (IndexTemporarilyNonOperational e) {
            Logger.log(e);
        }


        // Reached both when no caller proved liveness and when the index was unavailable; in the
        // latter case only the override rule below can keep the method.
        if(!visitedElements.contains(method)) {
            try {
                if(!Flags.isStatic(method.getFlags())) {
                    MethodLocation overriden = getOverriden(method);
                    // Example: Sub.run() overrides Base.run(); if Base.run() is reached from live
                    // code and some Sub constructor is live, a virtual call can land in Sub.run(),
                    // so it is kept.
                    if(overriden != null && check(overriden.getMethod(), monitor) && checkInstantiation(method.getDeclaringType(), monitor)) {
                        visitedElements.add(method);
                        return true;
                    }
                }
            } catch (Exception e) {
                // Any exception from the flag lookup or the override queries is logged, and the
                // method then falls through to dead.
                Logger.log(e);
            }

            deadCode.add(method);
            // Listeners receive the shared set itself after each new dead method.
            DeadCodeJobManager.getInstance().fireChanged(deadCode);

        }
        return false;
    }

    /**
     * Takes only the first source of the hierarchy layer's reverse edges, so any further sources
     * are ignored; returns null when there are none or the index is unavailable.
     */
    private MethodLocation getOverriden(IMethod method) {
        BidirectionalEdgesLayerReverseEdgesQuery bidirectionalEdgesLayerReverseEdgesQuery = new BidirectionalEdgesLayerReverseEdgesQuery(new MethodLocation(
                method), methodHierarchy);

        try {
            instance.execute(bidirectionalEdgesLayerReverseEdgesQuery);

            Location[] sources = bidirectionalEdgesLayerReverseEdgesQuery.getSources();
            if(sources != null && sources.length>0){
                return (MethodLocation) sources[0];
            }
        } catch (IndexTemporarilyNonOperational e) {
            Logger.log(e);
        }
        return null;
    }

    /**
     * True as soon as any constructor listed by getMethods passes check; a type whose list holds
     * no constructor yields false.
     */
    boolean checkInstantiation(IType ts, IProgressMonitor monitor) throws JavaModelException, InterruptedException {
        IMethod[] methods = ts.getMethods();
        for (int i = 0; i < methods.length; i++) {
            IMethod method = methods[i];
            if (method.isConstructor()) {
                if(check(method, monitor)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as any listed method, constructor or not, passes check; serves as the test for
     * whether a type's static initializer would run. Stops at the first live method, leaving later
     * ones unvisited.
     */
    boolean checkAnyAccess(IType ts, IProgressMonitor monitor) throws JavaModelException, InterruptedException {
        IMethod[] methods = ts.getMethods();
        for (int i = 0; i < methods.length; i++) {
            IMethod method = methods[i];
            if (check(method, monitor)) {
               return true;
            }
       }
       return false;
    }

    /**
     * Walks up the parent chain, so anything nested under a listed element counts as an entry;
     * e.g. with type T listed, T.m() and a local type inside m() are entries too.
     */
    private boolean isEntry(IJavaElement javaElement) {
        if (entryElements.contains(javaElement))
            return true;

        IJavaElement parent = javaElement.getParent();
        if (parent != null && isEntry(parent)) {
            return true;
        }
        return false;
    }

}
