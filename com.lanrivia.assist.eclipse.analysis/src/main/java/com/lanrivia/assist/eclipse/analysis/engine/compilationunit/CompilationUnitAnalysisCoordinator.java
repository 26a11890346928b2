/*
 * Fans a single depth-first walk of a parsed Java compilation unit out to two groups of
 * participants taken from an AnalysisContext: assistants, which are called first when a node is
 * entered and last when it is left, and analyzers, which are called in between. The constructor
 * caches both groups as arrays. analyze parses the unit, runs the walk and records its timing on
 * the context. Each visit, endVisit, preVisit and postVisit override forwards the node to every
 * participant in array order, and the context is told which analyzer is active around each
 * analyzer call. An Exception from one participant is logged with the current target's name and
 * the walk goes on; comment nodes outside the tree are walked at the end of the unit.
 */
package com.lanrivia.assist.eclipse.analysis.engine.compilationunit;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BlockComment;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EmptyStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.LineComment;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MemberRef;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.MethodRef;
import org.eclipse.jdt.core.dom.MethodRefParameter;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.QualifiedType;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.TagElement;
import org.eclipse.jdt.core.dom.TextElement;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.TypeParameter;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;
import org.eclipse.jdt.core.dom.WildcardType;

/**
 * Directs the invocation of an assistant and visitor function for each node encountered during a depth-first traversal
 * of an AST.
 */
public class CompilationUnitAnalysisCoordinator extends ASTVisitor 
{
    /* The context of the analysis */
    protected AnalysisContext context;
    
    /* The cached assistants being visited */
    protected CompilationUnitAnalysisAssistant[] assistants;
    
    /* The cached reviewers doing the work */
    protected CompilationUnitAnalyzer[] analyzers;
    
    /**
     * Create an init the CompilationUnitAnalysisCoordinator instance
     *
     * @param context The analysis context
     */
    public CompilationUnitAnalysisCoordinator(AnalysisContext context) {
        // The arrays are filled here, before any walk can start, because every dispatch method
        // indexes assistants and analyzers without a null check; a null context fails at once
        // inside setContext with a NullPointerException rather than partway through a walk.
        setContext(context);
    }

    /**
     * Returns the same context object given to the constructor, so callers read the start, end and
     * accumulated times that analyze writes into it.
     */
    public AnalysisContext getAnalysisContext() {
    	return this.context;
    }
    
    /**
     * Parses the unit, walks the resulting tree once with this visitor and charges the elapsed
     * wall-clock time to the context. If parsing yields null, nothing is visited and no time is
     * recorded. Each call overwrites the start and end times but adds to the running total, so
     * several units analysed with one context sum their durations.
     */
    public void analyze(ICompilationUnit compilationUnit) {
    	
    	// A null result is treated as nothing to analyse; the check below is the only guard, and
    	// calling accept on a null reference would throw.
    	CompilationUnit compilationUnitAST = ASTParsingUtilities.parse(compilationUnit);
    	if (compilationUnitAST != null) {
    		// Timing starts after parsing, so only the walk is measured, including the comment
    		// pass done inside endVisit(CompilationUnit), and not the cost of building the tree.
    		long startTime = System.currentTimeMillis();//Start time for this compilation.
    		// accept drives the whole depth-first walk: for each node JDT calls preVisit, the
    		// matching visit, the children when visit returns true, then endVisit and postVisit,
    		// so the root's endVisit and postVisit are the last calls of the walk.
    		compilationUnitAST.accept(this);
    		long endTime = System.currentTimeMillis();//End time for this compilation
    		
    		// Start and end are stored only after the walk finishes, so while participants run the
    		// context still holds the times from the previous call, or whatever it began with.
    		context.setStartTime(startTime);
    		// The amount added to the total below is in milliseconds; for example a start of 1000
    		// and an end of 1250 adds 250, and a walk shorter than the clock's granularity can add
    		// 0.
    		context.setEndTime(endTime);
    		//Add the time used for this unit to the total time for current compilation unit analysis context (e.g. review session)
    		context.addTime((endTime - startTime));
    	}    	
    }

    /* Always return true from the visitor function, the end visitor function returns void */
    
    /**
     * Visit all assistants and analyzers
     */
    public void preVisit(ASTNode node) {
        // Assistants run before analyzers, so whatever an assistant records on entering a node is
        // already in place when the analyzers see that same node; postVisit unwinds in the reverse
        // order. JDT calls preVisit for every node, before the type-specific visit.
        for (int i = 0; i < assistants.length; i++) {
            try {
                // Each call has its own try, so an Exception from one assistant is logged and the
                // remaining assistants, the analyzers and the walk still proceed; an Error is not
                // an Exception and ends the walk.
                assistants[i].preVisit(node);
            } catch (Exception exception) {
                // The participant's runtime class name goes into the log line, so two
                // implementations of the same participant type can be told apart.
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                // The active analyzer is published on the context before its call so code reached
                // through the context during that call can tell which analyzer is running; if the
                // call throws, it stays set until the next iteration or the reset below replaces
                // it.
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].preVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        // Resetting to null means no stale analyzer is visible once analyzer dispatch for this
        // node is over, including during later assistant calls and between nodes.
        context.setCurrentAnalyzer(null);
    }

    /**
     * Called by JDT for every node after its endVisit. Analyzers run before assistants, mirroring
     * preVisit, so assistants still hold whatever they keep for the node while each analyzer
     * finishes with it.
     */
    public void postVisit(ASTNode node) {
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].postVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        // Cleared before the assistant loop, so assistants never run while an analyzer is marked
        // as current.
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].postVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }    

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(AnnotationTypeDeclaration node) {
        // Every visit override follows this pattern: assistants in array order, then analyzers in
        // array order with the context's current analyzer set around each call, each call guarded
        // by its own catch. With zero assistants or analyzers the loops do nothing and only the
        // return value matters.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true makes JDT descend into the annotation type's children, such as its
        // modifiers, name and member declarations, which reach the overrides below before endVisit
        // for this node runs.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(AnnotationTypeMemberDeclaration node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the member's javadoc, modifiers, type, name and any default value
        // expression, so a default such as a string constant reaches visit(StringLiteral) while
        // this member is still open for every participant.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(AnonymousClassDeclaration node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // An anonymous class body is reached from a ClassInstanceCreation or an
        // EnumConstantDeclaration; returning true walks each of its body declarations, so methods
        // written inside it come through visit(MethodDeclaration) nested within this node.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(ArrayAccess node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // For an access such as values[i + 1], returning true walks the array expression values
        // and then the index, an InfixExpression, before endVisit(ArrayAccess) runs.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(ArrayCreation node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the array type, each dimension expression and any initializer; for
        // new int[n] that is an ArrayType whose element type is the PrimitiveType int, then the
        // SimpleName n.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(ArrayInitializer node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Each element expression is walked in order; a nested initializer such as the inner
        // braces of {{1, 2}, {3}} arrives as another ArrayInitializer, so this override is entered
        // again before its own endVisit.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(ArrayType node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the element type, so a declaration typed String[] reaches
        // visit(SimpleType) for String inside this node.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(AssertStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the asserted condition and then the optional message expression; an
        // assert with no message has only the condition as a child.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(Assignment node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // An assignment such as total += n is one Assignment node whatever its operator; returning
        // true walks the left-hand side and then the right-hand side.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(Block node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the statements in source order; an empty block goes straight to
        // endVisit. Method bodies, loop bodies and catch bodies are all blocks, so this override
        // is entered at many nesting levels.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(BlockComment node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Block comments are not children of any node, so this override is reached only from the
        // comment pass in endVisit(CompilationUnit); the node has no children, so its return value
        // changes nothing.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(BooleanLiteral node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // The literals true and false are leaves; returning true changes nothing since there is
        // nothing below them to walk.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(BreakStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the optional label; a plain break has no children, while break
        // outer reaches visit(SimpleName) for outer.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(CastExpression node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // For (String) value, returning true walks the target type first and then the operand
        // expression.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(CatchClause node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the caught exception's SingleVariableDeclaration and then the
        // handler Block, so both arrive while the enclosing TryStatement is still open.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(CharacterLiteral node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Character literals are leaves that keep their source token, escapes included; there is
        // nothing further to walk.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(ClassInstanceCreation node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks any outer expression, type arguments, the created type, the
        // constructor arguments and, for new Runnable() { ... }, the AnonymousClassDeclaration
        // whose body is then walked in turn.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(CompilationUnit node) {
        // Runs right after preVisit for the root, so assistants and analyzers get their first
        // unit-level call here, before any package, import or type node.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // The root node: returning true walks the package declaration, the imports and the
        // top-level types; comments are not among its children and are walked later in
        // endVisit(CompilationUnit).
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(ConditionalExpression node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // For cond ? first : second, the condition and then both branch expressions are walked,
        // whichever branch would run.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(ConstructorInvocation node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // A this(...) call at the start of a constructor; returning true walks its type arguments
        // and argument expressions.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(ContinueStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Like break, a continue has only an optional label child, so continue next reaches
        // visit(SimpleName) for next.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(DoStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // For a do-while, JDT walks the body before the condition, matching source order, so every
        // body statement is seen before the loop test.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(EmptyStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // A lone semicolon used as a statement; it has no children, so its endVisit follows
        // immediately.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(EnhancedForStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the loop variable's SingleVariableDeclaration, then the iterated
        // expression, then the body, so for (String s : names) yields the declaration of s before
        // names.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(EnumConstantDeclaration node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the constant's javadoc, modifiers, name, constructor arguments and,
        // when the constant has a body, its AnonymousClassDeclaration.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(EnumDeclaration node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks javadoc, modifiers, name, implemented interfaces, the enum
        // constants and then the other body declarations, so every EnumConstantDeclaration arrives
        // before the enum's fields and methods.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(ExpressionStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Wraps one expression used as a statement, such as a method call or an assignment
        // followed by a semicolon; returning true walks that expression.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(FieldAccess node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the receiver expression and then the field name; a form such as
        // this.count is a FieldAccess, while a dotted name like first.second usually parses as a
        // QualifiedName instead.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(FieldDeclaration node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // One field declaration can declare several variables; returning true walks javadoc,
        // modifiers, the shared type and one VariableDeclarationFragment per variable, so int low,
        // high gives two fragments.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(ForStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the initializers, the condition, the updaters and then the body; a
        // declaring initializer like int i = 0 arrives as a VariableDeclarationExpression, and for
        // (;;) has no condition child at all.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(IfStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the condition, the then statement and the optional else; an else-if
        // chain is a nested IfStatement in the else position, so it re-enters this override before
        // the outer endVisit.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(ImportDeclaration node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks only the imported name; static and on-demand imports are flags on
        // this node, not extra children.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(InfixExpression node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // For x + y + z JDT may build one InfixExpression with z as an extended operand; returning
        // true walks the left operand, the right operand and then any extended operands.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(Initializer node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Static and instance initializer blocks both arrive here; returning true walks javadoc,
        // modifiers and the body Block.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(InstanceofExpression node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the tested expression and then the type to the right of instanceof.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(Javadoc node) {
        // A javadoc attached to a declaration is reached through that declaration; a detached one
        // has no parent and is reached only through the comment pass at the end of the unit.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // ASTVisitor's no-argument constructor, used implicitly by this class, leaves doc tags
        // unvisited by default; returning true overrides that, so TagElement, TextElement,
        // MemberRef, MethodRef and MethodRefParameter nodes inside the comment are walked.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(LabeledStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the label name and then the labelled statement, so a loop marked
        // outer: is entered as a child of this node.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(LineComment node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Like block comments, line comments have no parent and arrive only through the comment
        // pass in endVisit(CompilationUnit); they have no children.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(MarkerAnnotation node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // An annotation with no arguments, such as @Override; returning true walks its type name.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(MemberRef node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Occurs only inside doc comments, as in a link to #field; it is reached because
        // visit(Javadoc) and visit(TagElement) return true, and walking it yields the optional
        // qualifier and the member name.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(MemberValuePair node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // A name = value pair inside a NormalAnnotation; returning true walks the member name and
        // then the value expression.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(MethodRef node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // A doc comment reference to a method, for example #run(int); walking it yields the
        // qualifier, the name and one MethodRefParameter per listed parameter type.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(MethodRefParameter node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the parameter's type and its optional name; for #run(int count)
        // that is the PrimitiveType int and the SimpleName count.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(MethodDeclaration node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Constructors also arrive here; returning true walks javadoc, modifiers, type parameters,
        // return type, name, parameters, thrown types and the body, and an abstract or interface
        // method has no body child.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(MethodInvocation node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the receiver expression if any, type arguments, the method name and
        // the arguments, so in list.add(item) the names list, add and item all reach
        // visit(SimpleName) inside this node.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(Modifier node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Each keyword modifier such as public or static is its own leaf node, reached from the
        // modifiers of its declaration; annotations in the same position arrive through the
        // annotation overrides instead.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(NormalAnnotation node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // An annotation with named members, such as @SuppressWarnings(value = ...); returning true
        // walks the type name and then each MemberValuePair.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(NullLiteral node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // The null literal is a leaf, so the walk returns straight to endVisit for it.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(NumberLiteral node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Number literals keep their source token, such as 0x1F or 10L, and have no children.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(PackageDeclaration node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks any package javadoc and annotations and then the package name,
        // which is a SimpleName or a QualifiedName.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(ParameterizedType node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // For List<String>, returning true walks the raw type List and then each type argument,
        // each arriving as its own type node.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(ParenthesizedExpression node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Parentheses are kept as a node of their own; returning true walks the enclosed
        // expression, so (x + y) yields this node and then an InfixExpression.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(PostfixExpression node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // For i++ or i--, returning true walks the operand only; the operator is a property of
        // this node, not a child.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(PrefixExpression node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // For -x, !done or ++i the single operand is walked; the operator is held on the node
        // itself.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(PrimitiveType node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // A leaf for types such as int or boolean; JDT also represents a void return type as a
        // PrimitiveType, so every void method reaches this override.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(QualifiedName node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // A dotted name nests to the left: for a.b.c the order is visit(a.b.c), visit(a.b),
        // visit(SimpleName a), visit(SimpleName b), then visit(SimpleName c), so each
        // QualifiedName is entered before its qualifier and its last name.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(QualifiedType node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // A type written with a qualifier that is itself a type, such as a parameterized outer
        // type followed by .Inner; returning true walks the qualifier type and then the simple
        // name.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(ReturnStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the returned expression; a bare return in a void method has no
        // child.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(SimpleName node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Every identifier comes here, whether it declares a name or uses one, including type,
        // method and variable names; the node is a leaf.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(SimpleType node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Wraps a type given by name; returning true walks that name, so a type String yields
        // visit(SimpleName) for String inside this node.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(SingleMemberAnnotation node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // An annotation with one unnamed value, such as @Retention(RUNTIME); returning true walks
        // the type name and then the value expression.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(SingleVariableDeclaration node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Method parameters, catch parameters and enhanced-for variables all use this node;
        // returning true walks modifiers, type, name and any initializer.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(StringLiteral node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // String literals are leaves; the node keeps the escaped source text, quotes included.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(SuperConstructorInvocation node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // A super(...) call in a constructor; returning true walks any outer instance expression,
        // type arguments and then the arguments.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(SuperFieldAccess node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // For super.count or Outer.super.count, returning true walks the optional qualifier and
        // then the field name.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(SuperMethodInvocation node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the optional qualifier, type arguments, the method name and the
        // arguments of a call such as super.toString().
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(SwitchCase node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // The statements after a case label are siblings in the enclosing SwitchStatement, not
        // children of this node, so endVisit(SwitchCase) runs before them; only the case
        // expression is walked, and default has none.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(SwitchStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the switch expression and then every statement of the body, with
        // SwitchCase labels appearing among those statements in source order.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(SynchronizedStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the lock expression and then the guarded Block.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(TagElement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Reached inside Javadoc because visit(Javadoc) returns true; an inline tag such as a link
        // nested in text is itself a TagElement, so this override can be entered again before its
        // own endVisit.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(TextElement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Plain text between doc tags; a leaf inside a TagElement.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(ThisExpression node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the optional qualifier, so Outer.this reaches visit(SimpleName) for
        // Outer, while a plain this has no children.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(ThrowStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the thrown expression, often a ClassInstanceCreation for a throw
        // new statement.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(TryStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks any resources first, then the try body, then each CatchClause in
        // order and last the finally block, all before endVisit(TryStatement).
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(TypeDeclaration node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Classes and interfaces both arrive here; returning true walks javadoc, modifiers, name,
        // type parameters, superclass, interfaces and body declarations, so member types re-enter
        // this override nested inside their outer type.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(TypeDeclarationStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // A class declared inside a method body; returning true walks the wrapped declaration,
        // which for a local class then enters visit(TypeDeclaration).
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(TypeLiteral node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // For String.class, returning true walks the type String.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(TypeParameter node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // For Item extends Comparable<Item>, returning true walks the parameter name and then each
        // bound.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(VariableDeclarationExpression node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Declarations used as expressions, such as the initializer part of a for loop; returning
        // true walks modifiers, the type and the fragments.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(VariableDeclarationStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // A local variable declaration statement; returning true walks modifiers, the shared type
        // and one fragment per declared variable.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(VariableDeclarationFragment node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the declared name and then its initializer, so in int total = x + y
        // the SimpleName total is seen before the InfixExpression.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(WhileStatement node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Returning true walks the condition before the body, the reverse of the DoStatement
        // order.
        return true;
    }

    /**
     * Visit all assistants and analyzers
     */
    public boolean visit(WildcardType node) {
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].visit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].visit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // For ? extends Number, returning true walks the bound; an unbounded ? has no child.
        return true;
    }


    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(AnnotationTypeDeclaration node) {
        // endVisit reverses the visit order: analyzers finish first, each with the context marking
        // it current, then assistants, so assistants tear down last, after every child has been
        // walked between the two calls.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        // Assistants end last, so anything they keep for this annotation type remains in place for
        // every analyzer's endVisit above.
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(AnnotationTypeMemberDeclaration node) {
        // Runs after the member's type, name and any default value have all been walked.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(AnonymousClassDeclaration node) {
        // Runs after every body declaration of the anonymous class, and before endVisit of the
        // ClassInstanceCreation or EnumConstantDeclaration that holds it.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(ArrayAccess node) {
        // Runs once both the array expression and the index have been walked and ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(ArrayCreation node) {
        // Runs after the type, every dimension expression and any initializer of the creation have
        // been walked.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(ArrayInitializer node) {
        // Nested initializers end inside out, so for {{1}, {2}} the two inner nodes end before
        // this outer one.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(ArrayType node) {
        // Runs after the element type has ended, before the node that declared the array type
        // ends.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(AssertStatement node) {
        // Runs after both the condition and any message have been walked.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(Assignment node) {
        // Runs after both sides, so every node of the right-hand side has ended before the
        // assignment itself ends.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(Block node) {
        // Runs after the last statement of the block; blocks nest, so inner blocks end before
        // outer ones.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(BlockComment node) {
        // Reached only from the comment pass, so it runs after the whole tree has been walked but
        // before the analyzers' endVisit(CompilationUnit).
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(BooleanLiteral node) {
        // Follows visit directly, since the literal has no children.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(BreakStatement node) {
        // Runs after the optional label name, if the break has one.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(CastExpression node) {
        // Runs after the target type and the operand have both ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(CatchClause node) {
        // Runs after the handler body, before the next CatchClause or the finally block of the
        // same try starts.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(CharacterLiteral node) {
        // Follows visit directly for this leaf literal.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(ClassInstanceCreation node) {
        // Runs after the arguments and any anonymous class body have been fully walked.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(CompilationUnit node) {
        
        // Line and block comments, and javadoc not attached to a declaration, have no parent and
        // are never reached by the normal walk, so they are taken from the unit's comment list
        // here.
        List comments = node.getCommentList();
        // getCommentList can be null when comments were not recorded at parse time; then the pass
        // is skipped, and an empty list makes the loop a no-op.
        if (comments != null) {
            int commentCount = comments.size();
            for (int i = 0; i < commentCount; i++) {
                // The list holds comment nodes, which are ASTNode subclasses, so this cast holds
                // for every element.
                ASTNode comment = (ASTNode) comments.get(i);
                // An attached javadoc has its declaration as parent and was already walked with
                // it, so skipping nodes with a parent keeps each comment from being dispatched
                // twice.
                if (comment.getParent() == null) {
                    // accept routes each comment through preVisit, its visit override, endVisit
                    // and postVisit like any other node, and since this runs inside the walk timed
                    // by analyze its cost is counted in the recorded time.
                    comment.accept(this);
                }
            }
        }
        
        // The comment pass comes before these calls, so each analyzer's endVisit for the unit runs
        // after every comment has been dispatched; after this method only the root's postVisit
        // remains.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(ConditionalExpression node) {
        // Runs after the condition and both branch expressions have ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(ConstructorInvocation node) {
        // Runs after every argument of the this(...) call.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(ContinueStatement node) {
        // Runs after the optional label name.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(DoStatement node) {
        // Runs after the body and then the condition have been walked, in that order.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(EmptyStatement node) {
        // Follows visit directly, as the empty statement has no children.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(EnhancedForStatement node) {
        // Runs after the loop variable, the iterated expression and the body.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(EnumConstantDeclaration node) {
        // Runs after the constant's arguments and any class body; constants end one at a time
        // before the enum's other body declarations start.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(EnumDeclaration node) {
        // Runs after all constants and all body declarations of the enum have ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(ExpressionStatement node) {
        // Runs after the wrapped expression has ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(FieldAccess node) {
        // Runs after the receiver and the field name.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(FieldDeclaration node) {
        // Runs after every fragment, so each declared variable's initializer has been walked
        // before the field declaration ends.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(ForStatement node) {
        // Runs after the body, the last child of a for loop; the initializers, condition and
        // updaters were walked before the body started.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(IfStatement node) {
        // Runs after the else branch, or after the then branch when there is no else; in an
        // else-if chain the inner IfStatement ends first.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(ImportDeclaration node) {
        // Runs after the imported name has ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(InfixExpression node) {
        // Runs after the left, right and any extended operands.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(Initializer node) {
        // Runs after the initializer's body Block has ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(InstanceofExpression node) {
        // Runs after the tested expression and the type.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(Javadoc node) {
        // Runs after every tag element of the comment; for a detached javadoc this happens during
        // the comment pass at the end of the unit.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(LabeledStatement node) {
        // Runs after the labelled statement has been fully walked.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(LineComment node) {
        // Like endVisit(BlockComment), only ever reached from the comment pass at the end of the
        // unit.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(MarkerAnnotation node) {
        // Runs after the annotation's type name.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(MemberRef node) {
        // Only reached inside doc comments; runs after the qualifier and member name.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(MemberValuePair node) {
        // Runs after the pair's value expression has ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(MethodRef node) {
        // Runs after each MethodRefParameter of the reference has ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(MethodRefParameter node) {
        // Runs after the parameter's type and optional name.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(MethodDeclaration node) {
        // Runs after the method body, so every statement, local class and anonymous class in it
        // has ended first; for a method with no body it follows the thrown types.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(MethodInvocation node) {
        // Runs after the arguments, so in outer(inner(x)) the inner call ends before the outer
        // one.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(Modifier node) {
        // Follows visit directly for the keyword leaf.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(NormalAnnotation node) {
        // Runs after every MemberValuePair of the annotation has ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(NullLiteral node) {
        // Follows visit directly for the null literal.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(NumberLiteral node) {
        // Follows visit directly for the number token.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(PackageDeclaration node) {
        // Runs after the package name, before the first import is visited.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(ParameterizedType node) {
        // Runs after the raw type and all type arguments have ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(ParenthesizedExpression node) {
        // Runs after the enclosed expression has ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(PostfixExpression node) {
        // Runs after the operand has ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(PrefixExpression node) {
        // Runs after the single operand has ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(PrimitiveType node) {
        // Follows visit directly for the primitive type leaf.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(QualifiedName node) {
        // Nested qualified names end inside out: for a.b.c, endVisit(a.b) runs before SimpleName c
        // is even visited, and endVisit(a.b.c) comes last.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(QualifiedType node) {
        // Runs after the qualifier type and the name.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(ReturnStatement node) {
        // Runs after the returned expression, if there is one.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(SimpleName node) {
        // Follows visit directly, the name being a leaf.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(SimpleType node) {
        // Runs after the wrapped name has ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(SingleMemberAnnotation node) {
        // Runs after the type name and the single value.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(SingleVariableDeclaration node) {
        // Runs after the type, the name and any initializer.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(StringLiteral node) {
        // Follows visit directly for the string leaf.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(SuperConstructorInvocation node) {
        // Runs after every argument of the super(...) call.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(SuperFieldAccess node) {
        // Runs after the optional qualifier and the field name.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(SuperMethodInvocation node) {
        // Runs after the arguments of the super method call.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(SwitchCase node) {
        // Runs right after the case expression, before the statements under this label, since
        // those are siblings in the switch body.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(SwitchStatement node) {
        // Runs after the last statement of the switch body.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(SynchronizedStatement node) {
        // Runs after the guarded block has ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(TagElement node) {
        // Runs after every fragment of the tag; nested inline tags end first.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(TextElement node) {
        // Follows visit directly for this text leaf.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(ThisExpression node) {
        // Runs after the optional qualifier.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(ThrowStatement node) {
        // Runs after the thrown expression has ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(TryStatement node) {
        // Runs after the finally block, or after the last catch clause when there is no finally.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(TypeDeclaration node) {
        // Runs after every body declaration, so member types and their methods have all ended
        // before the outer type does.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(TypeDeclarationStatement node) {
        // Runs after the local type declaration has fully ended.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(TypeLiteral node) {
        // Runs after the type of the literal.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(TypeParameter node) {
        // Runs after the name and every bound.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(VariableDeclarationExpression node) {
        // Runs after the type and all fragments.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(VariableDeclarationStatement node) {
        // Runs after the last fragment of the local declaration.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(VariableDeclarationFragment node) {
        // Runs after the initializer, so the fragment ends after everything in the expression
        // assigned to it.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(WhileStatement node) {
        // Runs after the body, the last child of a while loop.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Visit all analyzers and assistants
     */
    public void endVisit(WildcardType node) {
        // Runs after the bound, if any.
        for (int i = 0; i < analyzers.length; i++) {
            try {
                context.setCurrentAnalyzer(analyzers[i]);
                analyzers[i].endVisit(node);
            } catch (Exception exception) {
                logException(analyzers[i].getClass().getName(), exception);
            }
        }
        context.setCurrentAnalyzer(null);
        for (int i = 0; i < assistants.length; i++) {
            try {
                assistants[i].endVisit(node);
            } catch (Exception exception) {
                logException(assistants[i].getClass().getName(), exception);
            }
        }
    }

    /**
     * Set the context associated with this visitor instance
     *
     * @param newContext The new context to be associated with this visitor instance
     */
    protected void setContext(AnalysisContext newContext) {
        // Stored first because the dispatch methods and logException all read this field.
        context = newContext;
        /* Obtain the analysis assistants for the reviewer to visit */
        List assistantList = newContext.getAnalysisAssistantsForTarget();
        // The assistant list may hold other kinds of objects; only
        // CompilationUnitAnalysisAssistant instances are kept, in list order, so a list of four
        // entries of which two qualify gives an array of length 2 and the other two are never
        // called.
        int count = assistantList.size();
        // The capacity is the full list size, an upper bound on how many entries pass the filter.
        List filteredList = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            if (assistantList.get(i) instanceof CompilationUnitAnalysisAssistant) {
                filteredList.add(assistantList.get(i));
            }
        }
        // toArray copies into a new array, so later changes to the context's list do not reach
        // this visitor unless setContext runs again.
        assistants = (CompilationUnitAnalysisAssistant[]) filteredList.
                toArray(new CompilationUnitAnalysisAssistant[filteredList.size()]);
        /* Obtain the analyzers for the reviewer to visit */
        List analyzerList = newContext.getAnalyzersForTarget();
        // Unlike the assistants, analyzers are not filtered: every element must be a
        // CompilationUnitAnalyzer, or toArray throws ArrayStoreException and construction fails.
        analyzers = (CompilationUnitAnalyzer[]) analyzerList.toArray(new CompilationUnitAnalyzer[analyzerList.
                                                                                                size()]);
    }

    /**
     * Logs an exception raised while visiting the current target
     */
    private void logException(String className, Exception exception) {
        // The message names the participant class and the context's current target, not the AST
        // node being visited, in the form: Exception while using participant class to visit target
        // name; the exception itself is handed to Logger.log alongside it.
        Logger.log(new StringBuffer("Exception while using ").append(className).append(" to visit ").
                append(context.getCurrentTarget().
                       getName()).toString(), exception);
    }
    
}
