/*
 * Sends one walk over a parsed JSP tree to two groups of listeners, the assistants and the
 * analyzers, both read from the AnalysisContext when the coordinator is built. analyze parses the
 * file and hands each top-level node this coordinator as its visitor, and every callback then
 * passes the same node to each assistant and each analyzer in array order. On the way in
 * (preVisit, visit) assistants run before analyzers. On the way out (endVisit, postVisit)
 * analyzers run before assistants, so the assistant group wraps the analyzer group. The context's
 * current analyzer is set to each analyzer just before its call and reset to null after the
 * analyzer loop. An exception from one listener is logged and does not stop the others.
 */
package com.lanrivia.assist.eclipse.analysis.engine.jsp;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.model.jsp.ast.AttributeDirective;
import com.lanrivia.eclipse.model.jsp.ast.AttributeGenerator;
import com.lanrivia.eclipse.model.jsp.ast.AttributeWithELExpression;
import com.lanrivia.eclipse.model.jsp.ast.Comment;
import com.lanrivia.eclipse.model.jsp.ast.CustomTag;
import com.lanrivia.eclipse.model.jsp.ast.Declaration;
import com.lanrivia.eclipse.model.jsp.ast.DoBodyAction;
import com.lanrivia.eclipse.model.jsp.ast.ELExpression;
import com.lanrivia.eclipse.model.jsp.ast.Expression;
import com.lanrivia.eclipse.model.jsp.ast.FallBackAction;
import com.lanrivia.eclipse.model.jsp.ast.ForwardAction;
import com.lanrivia.eclipse.model.jsp.ast.GetProperty;
import com.lanrivia.eclipse.model.jsp.ast.IncludeAction;
import com.lanrivia.eclipse.model.jsp.ast.IncludeDirective;
import com.lanrivia.eclipse.model.jsp.ast.InvokeAction;
import com.lanrivia.eclipse.model.jsp.ast.JspBody;
import com.lanrivia.eclipse.model.jsp.ast.JspElement;
import com.lanrivia.eclipse.model.jsp.ast.JspOutput;
import com.lanrivia.eclipse.model.jsp.ast.JspRoot;
import com.lanrivia.eclipse.model.jsp.ast.JspText;
import com.lanrivia.eclipse.model.jsp.ast.JspVisitor;
import com.lanrivia.eclipse.model.jsp.ast.NamedAttribute;
import com.lanrivia.eclipse.model.jsp.ast.Node;
import com.lanrivia.eclipse.model.jsp.ast.Nodes;
import com.lanrivia.eclipse.model.jsp.ast.PageDirective;
import com.lanrivia.eclipse.model.jsp.ast.ParamAction;
import com.lanrivia.eclipse.model.jsp.ast.ParamsAction;
import com.lanrivia.eclipse.model.jsp.ast.PlugIn;
import com.lanrivia.eclipse.model.jsp.ast.Root;
import com.lanrivia.eclipse.model.jsp.ast.Scriptlet;
import com.lanrivia.eclipse.model.jsp.ast.SetProperty;
import com.lanrivia.eclipse.model.jsp.ast.TagDirective;
import com.lanrivia.eclipse.model.jsp.ast.TaglibDirective;
import com.lanrivia.eclipse.model.jsp.ast.TemplateText;
import com.lanrivia.eclipse.model.jsp.ast.UninterpretedTag;
import com.lanrivia.eclipse.model.jsp.ast.UseBean;
import com.lanrivia.eclipse.model.jsp.ast.VariableDirective;
import com.lanrivia.eclipse.model.jsp.parser.JSPParser;

import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Each visit and endVisit overload repeats one body for its own node type. A change to the call
 * order, the current-analyzer handling or the error handling has to be made in every overload, or
 * node types will start to behave differently from one another.
 */
public class JSPAnalysisCoordinator implements JspVisitor {

    /**
     * Shared with every listener through getAnalysisContext. During a walk the coordinator writes
     * only its current-analyzer slot, through setCurrentAnalyzer, and reads the current target
     * only when it logs a failure.
     */
    protected AnalysisContext context;
    /**
     * Array built once in setContext from the context's assistant list. Its order is the call
     * order in every callback, and an empty array turns every assistant loop into a no-op.
     */
    protected JSPAnalysisAssistant[] assistants;
    /**
     * Array built once in setContext from the context's analyzer list. Its order decides both the
     * call order and the order in which analyzers are made current in the context.
     */
    protected JSPAnalyzer[] analyzers;

    public JSPAnalysisCoordinator(AnalysisContext analysisContext) {
        super();
        // Both arrays are filled here, so they are set as soon as the constructor returns. The
        // callbacks depend on this, since none of them checks the arrays for null before looping.
        setContext(analysisContext);
    }

    /**
     * Answers the analysis context that can be used to access the state and information
     * required for analysis.
     * 
     * @return AnalysisContext the context in which this analysis is being performed.
     */
    public AnalysisContext getAnalysisContext() {
        // Returns the object handed to setContext itself, not a copy. A listener that calls this
        // during a walk sees the current analyzer exactly as the coordinator has just set it.
        return context;
    }

    /**
     * Parses the given JSP file and lets every top-level node accept this coordinator,
     * provided there is at least one assistant or analyzer.
     * @param aFile the JSP file to analyze
     */
    public void analyze(IFile aFile) throws Exception {
        // With both arrays empty, the file is not parsed and no callback runs. One listener of
        // either kind is enough to trigger a full parse and walk.
        if (assistants.length > 0 || analyzers.length > 0) {
            // A new parser is made on each call, so no parser instance is shared between two
            // analyze calls or two files.
            JSPParser parser = new JSPParser();
            // The file is read through its filesystem location as an OS path string. Any exception
            // from the parser leaves analyze unchanged, because only listener calls inside the
            // callbacks are wrapped in try/catch.
            Nodes rootSet = parser.parse(aFile.getLocation().toOSString());
            // size is read once before the loop, and the top-level nodes are visited in the order
            // the Nodes set holds them. An empty set ends the method without a single callback.
            for (int i = 0, size = rootSet.size(); i < size; i++) {
                // Only the top-level nodes are reached from this loop. Every later callback for
                // the same tree comes from inside accept, with this coordinator passed as the
                // visitor.
                rootSet.getNode(i).accept(this);
            }
        }
    }

    /**
     * Passes the node to every assistant, then to every analyzer.
     * 
     * @param node the node to analyze
     */
    public void preVisit(com.lanrivia.eclipse.model.jsp.ast.Node node) {
        // Example: with assistants [A1, A2] and analyzers [Z1, Z2], the call order is A1, A2, Z1,
        // Z2. If A2 throws, the failure is logged under A2's class name and Z1 still runs with the
        // same node.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].preVisit(node);
            } catch (Exception ex) {
                // Only Exception is caught. An Error thrown by an assistant passes through this
                // method and out of the walk.
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        // Analyzers run only after all assistants have had the node, so anything an assistant
        // records during preVisit is already in place when the first analyzer is called.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                // The analyzer is made current before its own call, so code reached through the
                // shared context during that call can tell which analyzer is running. If the call
                // throws, it stays current until the next iteration or the reset below replaces
                // it.
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].preVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // Runs after the loop whether or not the last analyzer threw, so no analyzer stays current
        // once preVisit returns. With zero analyzers it still writes null.
        context.setCurrentAnalyzer(null);
    }

    /**
     * Passes the node to every analyzer, then to every assistant.
     * 
     * @param node the node to analyze
     */
    public void postVisit(com.lanrivia.eclipse.model.jsp.ast.Node node) {
        // The mirror of preVisit: with [A1, A2] and [Z1, Z2] the order is Z1, Z2, A1, A2. The
        // assistant group enters before and leaves after the analyzer group, but within each group
        // the array order is the same on both sides, not reversed.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                // Each analyzer is current only for its own postVisit call. An analyzer that reads
                // the context's current analyzer here sees itself, not the analyzer before it.
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].postVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // Cleared before the assistants run, so their postVisit calls see no current analyzer
        // unless a listener sets one itself.
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                // Assistants get the node last on the way out, after every analyzer has finished
                // with it. An assistant can therefore rely on all analyzer postVisit work for this
                // node being done.
                assistants[i].postVisit(node);
            } catch (Exception ex) {
                // The failing assistant's class name goes into the log, and the loop moves on to
                // the next assistant with the same node.
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see AttributeDirective
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.AttributeDirective node) {
        // The pattern shared by every visit overload: with assistants [A1] and analyzers [Z1, Z2],
        // an AttributeDirective goes to A1, then Z1, then Z2, each inside its own try/catch.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        // The analyzer loop starts even when an assistant threw above, because each assistant
        // failure was already caught and logged inside the first loop.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                // Z1 is made current before Z1 is called and Z2 before Z2. Each analyzer is
                // therefore current for exactly its own visit, plus any time left after it throws.
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // Resetting here leaves the context with no current analyzer between callbacks. That is
        // the state the next callback's assistant loop sees.
        context.setCurrentAnalyzer(null);
        // The result is true whatever the listeners do with this AttributeDirective. Anything
        // their own calls return is not used, so no listener can change this method's result.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see AttributeGenerator
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.AttributeGenerator node) {
        // Every listener gets the same AttributeGenerator reference, not a copy. Any change one
        // listener makes to the node is therefore seen by every listener called after it.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // An exception from this analyzer is logged under its class name, and the loop
                // goes on to the next analyzer with the same node.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returns true even when every listener threw. A failure is never turned into a different
        // result for the caller.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see AttributeWithELExpression
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.AttributeWithELExpression node) {
        // With an empty assistant array this loop does nothing, and the AttributeWithELExpression
        // goes straight to the analyzers.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Which visit overload of the analyzer runs is fixed at compile time by the
                // declared parameter type, AttributeWithELExpression. The analyzer type must offer
                // a matching overload.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // The reset is written even when the analyzer array is empty, so the context never keeps a
        // stale current analyzer after this callback.
        context.setCurrentAnalyzer(null);
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see Comment
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.Comment node) {
        // A Comment node is handled the same way as every other node type. There is no filtering
        // here, so each listener decides for itself whether comments matter.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        // Analyzers see the Comment only after every assistant has, so state an assistant builds
        // for the node is ready before the first analyzer runs.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // The reset comes after the loop, not inside it. Between two analyzers the previous one
        // stays current only until the next setCurrentAnalyzer call replaces it.
        context.setCurrentAnalyzer(null);
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see CustomTag
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.CustomTag node) {
        // Example: if the first of three assistants throws on a CustomTag, the second and third
        // still receive it, and then all analyzers do. Only one log entry is written, for the
        // failing class.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // A failing analyzer does not block the analyzers after it. A CustomTag that
                // breaks one analyzer is still fully seen by the rest.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // The fixed true is returned after every listener has been called, whether any of them
        // threw or not.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see Declaration
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.Declaration node) {
        // Assistants receive the Declaration before any analyzer, in the order fixed when
        // setContext built the array.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // The context names this analyzer as current for the length of its Declaration
                // visit, which lets code reached through the context tell which analyzer is
                // running.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returns true. The outcome of the listener calls is never reflected in what this method
        // returns.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see DoBodyAction
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.DoBodyAction node) {
        // A DoBodyAction is passed on unchanged to each assistant in array order. Each call is
        // separately guarded, so one failure affects only that listener's handling of the node.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Only Exception is caught around the analyzer call. An Error from an analyzer
                // leaves this method before the reset below runs.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // Clears the current analyzer before returning control to whatever called this
        // DoBodyAction callback.
        context.setCurrentAnalyzer(null);
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see ELExpression
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.ELExpression node) {
        // ELExpression nodes go to every listener, with no check on the expression text here. Any
        // filtering is left to the assistants and analyzers.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // The log message for a failure here combines this analyzer's class name with the
                // context's current target name at the moment it fails.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // The constant true means the walk's continuation does not depend on whether analyzers
        // accepted this ELExpression.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see Expression
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.Expression node) {
        // The assistant loop for an Expression runs first, so assistants can prepare data in the
        // shared context before analyzers inspect the same node.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Each analyzer sees the Expression with itself set as the context's current
                // analyzer.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Leaves the context with no current analyzer and returns true for every Expression,
        // whatever the listeners did.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see FallBackAction
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.FallBackAction node) {
        // FallBackAction follows the common pattern: assistants, then analyzers, with each
        // listener failure logged separately.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // A throwing analyzer is logged by its runtime class name, which is the concrete
                // class, not JSPAnalyzer. With several analyzers of one class, the log does not
                // say which instance failed.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returns true after the null reset, so the next callback starts with no current analyzer.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see ForwardAction
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.ForwardAction node) {
        // The ForwardAction reaches every assistant, even those after one that threw, because the
        // try/catch sits inside the loop, not around it.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Analyzers run in the same order for ForwardAction as for every other node type,
                // the order fixed in setContext.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returns true. A listener's view of the forward has no effect on the value passed back to
        // the caller.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see GetProperty
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.GetProperty node) {
        // Assistants get the GetProperty node first. The same object reference is passed on to
        // every analyzer after them.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // The current analyzer is switched per iteration. With analyzers [Z1, Z2], the
                // context names Z1 during Z1's visit and Z2 during Z2's.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Reset and constant result, the same as every other visit overload.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see IncludeAction
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.IncludeAction node) {
        // An IncludeAction is handed to listeners as it stands. Nothing here follows or parses the
        // included resource.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Analyzer failures on an IncludeAction are logged and skipped like any other, so
                // the remaining analyzers still see the node.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returns true whether or not the listeners could handle the include.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see IncludeDirective
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.IncludeDirective node) {
        // An IncludeDirective is handled the same way as an IncludeAction: fan-out only. This
        // coordinator reads no included file.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Each analyzer's visit runs with the context naming it as current.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // No analyzer stays current once the directive has been handled.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see InvokeAction
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.InvokeAction node) {
        // The InvokeAction goes to assistants first, one at a time, in array order.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // An analyzer that throws stays the current analyzer until the next iteration sets
                // another one or the loop ends and the reset runs.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returns true without looking at anything the listeners did.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see JspBody
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.JspBody node) {
        // JspBody is dispatched with no special case. Each listener sees it in the same order as
        // every other node type.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Analyzers get the JspBody after the assistants have finished with it.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Resets the current analyzer and reports true to the caller.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see JspElement
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.JspElement node) {
        // A JspElement reaches every assistant in turn. Each failure is contained to the assistant
        // that raised it.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // With zero analyzers this loop is skipped, but the reset below still runs.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // A constant true, the same as every other visit overload.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see JspOutput
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.JspOutput node) {
        // JspOutput goes through the same two-phase fan-out: all assistants, then all analyzers.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Each analyzer is set as current only around its own JspOutput visit.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // The current analyzer is cleared before returning.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see JspRoot
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.JspRoot node) {
        // A JspRoot is passed to listeners like any other node. Nothing here marks it as the start
        // of the document, so listeners that care must detect it themselves.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Analyzers see the JspRoot with themselves as current, one after another.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returns true after clearing the current analyzer.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see JspText
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.JspText node) {
        // JspText is sent to every assistant. Each call is wrapped separately, so one throwing
        // assistant leaves the others unaffected.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // The analyzer loop for JspText matches the other overloads: set current, call,
                // log on failure.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Always true. A listener cannot signal anything back through this method.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see NamedAttribute
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.NamedAttribute node) {
        // NamedAttribute nodes go first to assistants in array order.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Each analyzer's NamedAttribute visit runs with that analyzer set as current in
                // the shared context.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Clears the current analyzer so the next callback starts from null.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see ParamAction
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.ParamAction node) {
        // A ParamAction is dispatched to every assistant before any analyzer sees it.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // An exception from one analyzer on a ParamAction is logged with the current
                // target's name, and the next analyzer still runs.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returns true without regard to the listener calls.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see ParamsAction
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.ParamsAction node) {
        // A ParamsAction reaches each assistant in turn.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Each analyzer is made current, then called with the ParamsAction.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // The reset keeps the context from pointing at the last analyzer after this callback
        // returns.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see PageDirective
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.PageDirective node) {
        // A PageDirective goes to all assistants first. State they record about the page is then
        // available when the analyzers run.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Analyzers see the PageDirective in the order of the analyzer array, each one as
                // current in turn.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Constant true and the null reset, as in every visit overload.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see PlugIn
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.PlugIn node) {
        // A PlugIn is passed to each assistant, and an exception is logged against that
        // assistant's class.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Each analyzer is set current and called with the PlugIn node.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returns true once every listener has been called.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see Root
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.Root node) {
        // A Root node is handled like every other node type, with assistants first and then
        // analyzers.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Each analyzer gets the Root with itself as the context's current analyzer.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Clears the current analyzer and returns true.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see Scriptlet
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.Scriptlet node) {
        // A Scriptlet node goes to each assistant. Nothing here inspects the scriptlet code, which
        // is left to the listeners.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Analyzers see the Scriptlet after all assistants, each with itself current.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returns true whatever the listeners made of the scriptlet.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see SetProperty
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.SetProperty node) {
        // SetProperty follows the same fan-out: assistants first, each call guarded on its own.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // The analyzer is current only for its own SetProperty visit.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // The null reset and constant true, as everywhere else.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see TagDirective
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.TagDirective node) {
        // A TagDirective is dispatched to assistants in array order.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Analyzers run with themselves current while handling the TagDirective.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Leaves no analyzer current and returns true.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see TaglibDirective
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.TaglibDirective node) {
        // A TaglibDirective reaches each assistant before any analyzer, so assistants can record
        // what the directive declares before analyzers handle later nodes.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Each analyzer is called with the TaglibDirective while it is the context's
                // current analyzer.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returns true after clearing the current analyzer.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see TemplateText
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.TemplateText node) {
        // TemplateText is passed to every assistant, each failure logged on its own.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Analyzers see the TemplateText in array order, each set current first.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Constant true and a cleared current analyzer.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see UseBean
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.UseBean node) {
        // A UseBean node goes to all assistants first.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Each analyzer handles the UseBean while named as current in the context.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returns true once every listener has been tried.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see UninterpretedTag
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.UninterpretedTag node) {
        // An UninterpretedTag is dispatched like any other node, with no special case for tags the
        // parser did not interpret.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Analyzers receive the UninterpretedTag in array order, each one current for its
                // own call.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // The current analyzer is cleared and true is returned.
        return true;
    }

    /**
     * Visits node.
     * 
     * @param node the node to analyze
     * @see VariableDirective
     */
    public boolean visit(com.lanrivia.eclipse.model.jsp.ast.VariableDirective node) {
        // A VariableDirective goes to each assistant in turn.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                // Each analyzer is made current and then called with the VariableDirective.
                analyzers[i].visit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // The last visit overload ends like the rest: null reset, then true.
        return true;
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see AttributeDirective
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.AttributeDirective node) {
        // The pattern shared by every endVisit overload, the reverse of visit: with assistants
        // [A1] and analyzers [Z1, Z2], an AttributeDirective is finished by Z1, then Z2, then A1.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // Cleared before the assistant loop, so assistants finish the node with no current
        // analyzer set by this coordinator.
        context.setCurrentAnalyzer(null);
        // Assistants end their handling only after every analyzer is done with the node. Their end
        // hooks can therefore use anything the analyzers left in the shared context.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see AttributeGenerator
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.AttributeGenerator node) {
        // An AttributeGenerator's end is handled by analyzers first, each made current around its
        // endVisit call.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // With no analyzers this still writes null before the assistant loop starts.
        context.setCurrentAnalyzer(null);
        // Assistant endVisit failures are logged one by one, and later assistants still run.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see AttributeWithELExpression
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.AttributeWithELExpression node) {
        // Analyzers finish the AttributeWithELExpression in array order, not in reverse, even
        // though the assistant group comes after them.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // The reset falls between the two groups, so assistants never see an analyzer as current
        // during endVisit.
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see Comment
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.Comment node) {
        // A throwing analyzer does not stop the end processing of this Comment for the analyzers
        // and assistants after it.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // Resets the current analyzer once the analyzer group is done with the Comment.
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see CustomTag
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.CustomTag node) {
        // Each analyzer is current only during its own endVisit of the CustomTag.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants get the CustomTag's end last, after every analyzer.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see Declaration
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.Declaration node) {
        // Declaration end handling starts with the analyzers, the reverse of the group order used
        // in visit.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // The null written here is also the state the next callback's assistants see.
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see DoBodyAction
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.DoBodyAction node) {
        // Analyzers end the DoBodyAction in array order, each one made current in turn.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants finish the DoBodyAction. A failure is logged with the target name read from
        // the context at that moment.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see ELExpression
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.ELExpression node) {
        // The ELExpression is finished by the analyzers first, and each analyzer failure is logged
        // and skipped.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // No analyzer is current once the analyzer group has ended the ELExpression.
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see Expression
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.Expression node) {
        // Expression end handling: analyzers, each set current, then the reset, then the
        // assistants.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants are the last listeners to touch the Expression in this callback.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see FallBackAction
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.FallBackAction node) {
        // Analyzers finish the FallBackAction first. A throwing analyzer is logged and stays
        // current only until the next set or the reset.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // Clears the current analyzer before the assistants end the FallBackAction.
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see ForwardAction
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.ForwardAction node) {
        // ForwardAction ends go to analyzers in array order, each guarded separately.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants end the ForwardAction after all analyzers have done so.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see GetProperty
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.GetProperty node) {
        // Each analyzer is made current before its endVisit of the GetProperty.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // The reset separates analyzer end handling from assistant end handling.
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see IncludeAction
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.IncludeAction node) {
        // Analyzers finish the IncludeAction first, in array order.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants then finish it, each failure logged and skipped.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see IncludeDirective
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.IncludeDirective node) {
        // IncludeDirective end handling: analyzers, with each one current for its own call.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants end the IncludeDirective with no current analyzer set.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see InvokeAction
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.InvokeAction node) {
        // An InvokeAction's end goes to each analyzer in turn, with the same try/catch per call.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants are called last for the InvokeAction.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see JspBody
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.JspBody node) {
        // Analyzers finish the JspBody first. An exception in one is logged under its class name.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // The current analyzer is null from here until some later callback sets it again.
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see JspElement
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.JspElement node) {
        // JspElement end handling begins with the analyzers, each made current for its call.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants end the JspElement after the analyzers, in array order.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see JspOutput
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.JspOutput node) {
        // Analyzers finish the JspOutput, each current during its own call.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Then each assistant ends the JspOutput, with failures contained per assistant.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see JspRoot
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.JspRoot node) {
        // Analyzers end the JspRoot first, each current for the duration of its call.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants end the JspRoot last. Nothing in this coordinator treats this node as the end
        // of the document.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see JspText
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.JspText node) {
        // Analyzers finish the JspText in array order.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants end the JspText once the analyzer group is done with it.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see NamedAttribute
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.NamedAttribute node) {
        // The NamedAttribute end is handled by analyzers first, each set as current.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // The reset before the assistants keeps the last analyzer from appearing current to them.
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see ParamAction
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.ParamAction node) {
        // Analyzers end the ParamAction, each in its own try/catch.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants end the ParamAction afterwards.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see ParamsAction
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.ParamsAction node) {
        // A ParamsAction's end reaches every analyzer, even those after one that threw.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // Clears the current analyzer before the assistant group runs.
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see PageDirective
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.PageDirective node) {
        // Analyzers finish the PageDirective before any assistant does.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants then end the PageDirective in array order.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see PlugIn
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.PlugIn node) {
        // The PlugIn end goes first to analyzers, each made current.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants finish the PlugIn last.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see Root
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.Root node) {
        // Root end handling: analyzers in array order, each current for its call.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants end the Root after all analyzers have finished.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see Scriptlet
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.Scriptlet node) {
        // Analyzers finish the Scriptlet first, with failures logged per analyzer.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        // No analyzer is current while the assistants end the Scriptlet.
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see SetProperty
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.SetProperty node) {
        // SetProperty end goes to each analyzer while it is the current one.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants end the SetProperty afterwards.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see TagDirective
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.TagDirective node) {
        // Analyzers end the TagDirective in array order.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants are called last for the TagDirective's end.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see TaglibDirective
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.TaglibDirective node) {
        // The TaglibDirective's end reaches every analyzer, each made current first.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants end the TaglibDirective after the reset.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see TemplateText
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.TemplateText node) {
        // Analyzers finish the TemplateText in array order.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants then end the TemplateText.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see UseBean
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.UseBean node) {
        // UseBean end handling: analyzers first, each current for its own call.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants finish the UseBean last.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see UninterpretedTag
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.UninterpretedTag node) {
        // Analyzers end the UninterpretedTag, each failure logged and skipped.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants end the UninterpretedTag after the analyzers.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    /**
     * EndVisits node.
     * 
     * @param node the node to analyze
     * @see VariableDirective
     */
    public void endVisit(com.lanrivia.eclipse.model.jsp.ast.VariableDirective node) {
        // The last endVisit overload follows the same order: analyzers first, each made current.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception ex) {
                logException(analyzers[i].getClass().getName(), ex);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants end the VariableDirective last, after the reset.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception ex) {
                logException(assistants[i].getClass().getName(), ex);
            }
        }
    }

    protected void setContext(AnalysisContext analysisContext) {
        // The context is stored before the lists are read from it, so the arrays built below
        // always come from the same context that getAnalysisContext returns.
        context = analysisContext;
        // The raw List's elements must all be JSPAnalysisAssistant instances. Otherwise toArray
        // throws ArrayStoreException and the assistant array is not replaced.
        List jspAssistants = analysisContext.getAnalysisAssistantsForTarget();
        // toArray copies the list into a new array of exactly the list's size. Later changes to
        // the context's list do not reach this coordinator until setContext runs again, and an
        // empty list gives a zero-length array.
        assistants = (JSPAnalysisAssistant[]) jspAssistants.toArray(new JSPAnalysisAssistant[jspAssistants.size()]);
        List jspAnalyzers = analysisContext.getAnalyzersForTarget();
        // Same copying rule for analyzers: each element must be a JSPAnalyzer, and the array order
        // is the list order at the time of this call.
        analyzers = (JSPAnalyzer[]) jspAnalyzers.toArray(new JSPAnalyzer[jspAnalyzers.size()]);
    }


    private void logException(String kind, Exception ex) {
        // Called only from the catch blocks. kind is the failing listener's class name, and the
        // target name is read from the context at the moment of failure, so each entry ties the
        // exception to both a listener and the resource being analyzed. The exception is logged
        // and then swallowed, and the caller's loop continues with the next listener.
        Logger.log("Exception while using " + kind + " to visit " + context.getCurrentTarget().getName(), ex);
    }
}
