/*
 * Runs every XML assistant and analyzer that the analysis context lists for the current target
 * over one parsed XML file, in a single traversal. analyze parses the file and hands this object
 * to the document as its visitor. Each visit callback calls all assistants and then all analyzers
 * on the node, and each endVisit calls the analyzers first and the assistants last, so at every
 * node the assistants open before and close after the analyzers. An exception from any one callee
 * is logged and the rest still run, while the shared context records which analyzer is being
 * called.
 */
package com.lanrivia.assist.eclipse.analysis.engine.xml;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.xml.XMLCharData;
import com.lanrivia.jlib.xml.XMLComment;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLVisitor;

import java.util.List;

import org.eclipse.core.resources.IFile;

public class XMLFileAnalysisCoordinator implements XMLVisitor {
    protected AnalysisContext context;
    /**
     * Arrays built from the context's lists in setContext; later changes to those lists do not
     * reach an existing coordinator.
     */
    protected XMLFileAnalysisAssistant[] assistants;
    protected XMLFileAnalyzer[] analyzers;

    /**
     * Default initialization.
     */
    public XMLFileAnalysisCoordinator(AnalysisContext newContext) {
        setContext(newContext);
    }

    public AnalysisContext getAnalysisContext() {
        return context;
    }

    public void analyze(IFile xmlFile) throws Exception {
        // With no assistants and no analyzers, the file is neither read nor parsed.
        if (assistants.length > 0 || analyzers.length > 0) {
            // A read or parse failure propagates to the caller rather than being logged here.
            XMLDocument document = XMLDocument.fromInputStream(xmlFile.getContents());
            document.accept(this);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lanrivia.jlib.xml.XMLVisitor#visit(com.lanrivia.jlib.xml.XMLCharData)
     */
    public boolean visit(XMLCharData node) {
        for (int i = 0; i < assistants.length; ++i) {
            try {
                // Each call is guarded on its own, so one failing assistant neither skips the
                // others nor aborts the traversal; the failure is logged with the class name and
                // the target's name.
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; ++i) {
            try {
                // The context names this analyzer while its visit runs; the name is replaced on
                // each iteration and cleared to null after the loop.
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true lets the traversal continue into the node's children; the callees' return
        // values are ignored.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.lanrivia.jlib.xml.XMLVisitor#visit(com.lanrivia.jlib.xml.XMLComment)
     */
    public boolean visit(XMLComment node) {
        for (int i = 0; i < assistants.length; ++i) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; ++i) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.lanrivia.jlib.xml.XMLVisitor#visit(com.lanrivia.jlib.xml.XMLDocument)
     */
    public boolean visit(XMLDocument node) {
        for (int i = 0; i < assistants.length; ++i) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; ++i) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.lanrivia.jlib.xml.XMLVisitor#visit(com.lanrivia.jlib.xml.XMLElement)
     */
    public boolean visit(XMLElement node) {
        for (int i = 0; i < assistants.length; ++i) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; ++i) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.lanrivia.jlib.xml.XMLVisitor#endVisit(com.lanrivia.jlib.xml.XMLCharData)
     */
    public void endVisit(XMLCharData node) {
        // End callbacks run in the reverse grouping: analyzers first, under the same
        // current-analyzer bookkeeping, then assistants, so an assistant sees the end of a node
        // only after every analyzer has finished with it.
        for (int i = 0; i < analyzers.length; ++i) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        // Cleared before the assistants run, so during their calls the context names no analyzer.
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; ++i) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lanrivia.jlib.xml.XMLVisitor#endVisit(com.lanrivia.jlib.xml.XMLComment)
     */
    public void endVisit(XMLComment node) {
        for (int i = 0; i < analyzers.length; ++i) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; ++i) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lanrivia.jlib.xml.XMLVisitor#endVisit(com.lanrivia.jlib.xml.XMLDocument)
     */
    public void endVisit(XMLDocument node) {
        for (int i = 0; i < analyzers.length; ++i) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; ++i) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lanrivia.jlib.xml.XMLVisitor#endVisit(com.lanrivia.jlib.xml.XMLElement)
     */
    public void endVisit(XMLElement node) {
        for (int i = 0; i < analyzers.length; ++i) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; ++i) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Provide a new context for this resource. 
     *
     * @param myContext the new context
     */
    protected void setContext(AnalysisContext myContext) {
        // Must run before analyze, since it fills the arrays that every callback loops over; the
        // constructor calls it.
        context = myContext;
        List list = myContext.getAnalysisAssistantsForTarget();
        // Every list entry must be an XMLFileAnalysisAssistant here, and every analyzer entry
        // below an XMLFileAnalyzer, or toArray throws an ArrayStoreException.
        assistants = (XMLFileAnalysisAssistant[]) list.toArray(new XMLFileAnalysisAssistant[list.size()]);
        list = myContext.getAnalyzersForTarget();
        analyzers = (XMLFileAnalyzer[]) list.toArray(new XMLFileAnalyzer[list.size()]);
    }

    private void logException(String source, Exception exception) {
        // Names the failing class and the current target; for an XML file target that name is its
        // full workspace path.
        Logger.log("Exception while using " + source + " to visit " + context.getCurrentTarget().getName(), exception);
    }
}
