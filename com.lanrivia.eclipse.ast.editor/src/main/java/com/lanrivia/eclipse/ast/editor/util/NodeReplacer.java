/*
 * Swaps one child of a JDT syntax tree for another node, in place, when this visitor is accepted
 * on the parent that holds the child. Each visit method first checks which node class the
 * replacement is, to narrow the child slots that could take it. It then compares the stored
 * original with single-child slots by reference, or looks it up in child lists, and writes the
 * replacement into the first slot that matches. Every visit overridden here returns false, so the
 * search covers only the node accepted on and never its descendants. Node classes without an
 * override keep ASTVisitor's default of true and pass the search on to their children.
 */
package com.lanrivia.eclipse.ast.editor.util;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BodyDeclaration;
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
import org.eclipse.jdt.core.dom.Expression;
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
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * A node replacer used to simply find and replace the original node
 */
public class NodeReplacer extends ASTVisitor {
    
    /**
     * The child to find, matched by reference, so an equal-looking copy is never found. A null
     * value matches any optional single-child slot that is currently empty, such as a missing
     * assert message or else branch, and the replacement is then written there.
     */
    protected ASTNode originalNode;
    
    /**
     * The node written into the matching slot. JDT setters and node lists reject a node that
     * already has a parent or comes from a different AST, so it must be a detached node of the
     * parent's AST. A null value fails every instanceof test below, so each visit becomes a no-op.
     */
    protected ASTNode replacementNode;
    
    /**
     * Creates a replacer that swaps originalNode for replacementNode in the visited parent node.
     */
    public NodeReplacer(ASTNode originalNode, ASTNode replacementNode) {
        // Both fields are stored as given, with no checks or copies. Once a replacement has been
        // placed it has a parent, so a second successful match on another parent would be refused
        // by JDT.
        this.originalNode = originalNode;
        this.replacementNode = replacementNode;
    }

    /**
     * Find and replace a node in the AnonymousClassDeclaration
     */
    public boolean visit(AnonymousClassDeclaration node) {
        // Only BodyDeclaration replacements are tried, because body declarations are the only
        // child list of an anonymous class. The test is on the common supertype, so a method
        // declaration can, for example, take the place of a field declaration.
        if (replacementNode instanceof BodyDeclaration) {
            List bodyDeclarations = node.bodyDeclarations();
            // indexOf relies on equals, which ASTNode defines as identity, so this finds the exact
            // original node. A result of -1 means this parent does not hold it, and nothing
            // changes.
            int index = bodyDeclarations.indexOf(originalNode);
            // set keeps the position, so the replacement takes the original's slot and its
            // siblings keep their order. The node list detaches the original from this parent.
            if (index >= 0)
                bodyDeclarations.set(index, replacementNode);
        }
        // Returning false stops the traversal here, so children of this node are never searched.
        // The caller must accept the replacer on the original's direct parent, not on an ancestor.
        return false;
    }

   /**
     * Find and replace the node in an ArrayAccess node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ArrayAccess)
     */
    public boolean visit(ArrayAccess node) {
        // Both children are expressions, so one type test guards both slots. The array operand is
        // compared first, then the index; a node found in neither slot leaves the access
        // unchanged.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getArray())
                node.setArray((Expression) replacementNode);
            else if (originalNode == node.getIndex())
                node.setIndex((Expression) replacementNode);
        }
        // As in every visit here, false keeps the search to this one node.
        return false;
    }

    /**
     * Find and replace the node in an ArrayCreation node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ArrayCreation)
     */
    public boolean visit(ArrayCreation node) {
        // Branch order matters because ArrayInitializer is itself an Expression. An initializer
        // replacement whose original is not the current initializer falls through to the last
        // branch, where it is looked up among the dimension expressions.
        if (replacementNode instanceof ArrayType && originalNode == node.getType()) {
            node.setType((ArrayType) replacementNode);
        } else if (replacementNode instanceof ArrayInitializer && originalNode == node.getInitializer()) {
            node.setInitializer((ArrayInitializer) replacementNode);
        } else if (replacementNode instanceof Expression) {
            // Example: for new int[n][m] with n as the original and any expression as the
            // replacement, the first two branches fail and n is found at index 0 here.
            List dimensions = node.dimensions();
            int index = dimensions.indexOf(originalNode);
            if (index >= 0)
                dimensions.set(index, replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an ArrayInitializer node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ArrayInitializer)
     */
    public boolean visit(ArrayInitializer node) {
        // Each element of the brace list is an expression. For {a, b, c} with b as the original,
        // index 1 is set and a and c stay in place.
        if (replacementNode instanceof Expression) {
            List expressions = node.expressions();
            int index = expressions.indexOf(originalNode);
            if (index >= 0)
                expressions.set(index, replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an ArrayType node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ArrayType)
     */
    public boolean visit(ArrayType node) {
        // Only the component type slot is compared, and any Type subclass is accepted for it.
        if (replacementNode instanceof Type) {
            if (originalNode == node.getComponentType())
                node.setComponentType((Type) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an AssertStatement node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AssertStatement)
     */
    public boolean visit(AssertStatement node) {
        // The condition is compared before the message. The message is optional, so a null
        // original writes the replacement into an assert that has no message.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getExpression())
                node.setExpression((Expression) replacementNode);
            else if (originalNode == node.getMessage())
                node.setMessage((Expression) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an Assignment node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Assignment)
     */
    public boolean visit(Assignment node) {
        // Only the operands are swapped and the operator is kept. Replacing the left side of x +=
        // 1 keeps the += operator.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getLeftHandSide())
                node.setLeftHandSide((Expression) replacementNode);
            else if (originalNode == node.getRightHandSide())
                node.setRightHandSide((Expression) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an Block node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Block)
     */
    public boolean visit(Block node) {
        // Any Statement kind may take any statement's place. Example: a block of three statements
        // with the original at index 2 keeps its first two statements and gets the replacement
        // last.
        if (replacementNode instanceof Statement) {
            List statements = node.statements();
            int index = statements.indexOf(originalNode);
            if (index >= 0)
                statements.set(index, replacementNode);
        }
        return false;
    }

    /**
     * A BooleanLiteral node has no child nodes to replace.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.BooleanLiteral)
     */
    public boolean visit(BooleanLiteral node) {
        // A literal has no child slot, so there is nothing to compare.
        return false;
    }

    /**
     * Find and replace the node in an BreakStatement node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.BreakStatement)
     */
    public boolean visit(BreakStatement node) {
        // The label is optional, so a null original adds the replacement label to an unlabeled
        // break.
        if (replacementNode instanceof SimpleName) {
            if (originalNode == node.getLabel())
                node.setLabel((SimpleName) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an CastExpression node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CastExpression)
     */
    public boolean visit(CastExpression node) {
        // Type and Expression are separate node families, so the replacement's class alone decides
        // which slot is meant. A Type replacement is never compared against the cast operand.
        if (replacementNode instanceof Type) {
            if (originalNode == node.getType())
                node.setType((Type) replacementNode);
        } else if (replacementNode instanceof Expression) {
            if (originalNode == node.getExpression())
                node.setExpression((Expression) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an CatchClause node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CatchClause)
     */
    public boolean visit(CatchClause node) {
        // A SingleVariableDeclaration can only be the caught exception, and a Block can only be
        // the handler body. Any other replacement kind changes nothing.
        if (replacementNode instanceof SingleVariableDeclaration) {
            if (originalNode == node.getException())
                node.setException((SingleVariableDeclaration) replacementNode);
        } else if (replacementNode instanceof Block) {
            if (originalNode == node.getBody())
                node.setBody((Block) replacementNode);
        }
        return false;
    }

    /**
     * A CharacterLiteral node has no child nodes to replace.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CharacterLiteral)
     */
    public boolean visit(CharacterLiteral node) {
        // A character literal has no child slot to compare.
        return false;
    }

    /**
     * Find and replace the node in an ClassInstanceCreation node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ClassInstanceCreation)
     */
    public boolean visit(ClassInstanceCreation node) {
        // Each branch pairs a type test with a reference test, so a failed reference match falls
        // through to the next branch. A Name is also an Expression, so a Name replacement is first
        // tried against the qualifying expression, then the name. An expression that matches no
        // single slot ends in the argument search.
        if (replacementNode instanceof Expression && originalNode == node.getExpression()) {
            node.setExpression((Expression) replacementNode);
        } else if (replacementNode instanceof Name && originalNode == node.getName()) {
            node.setName((Name) replacementNode);
        } else if (replacementNode instanceof Type && originalNode == node.getType()) {
            node.setType((Type) replacementNode);
        } else if (replacementNode instanceof AnonymousClassDeclaration
                && originalNode == node.getAnonymousClassDeclaration()) {
            node.setAnonymousClassDeclaration((AnonymousClassDeclaration) replacementNode);
        } else if (replacementNode instanceof Expression) {
            // Example: in new Foo(a, b) with b as the original, no single-child test matches. The
            // replacement is found here at index 1.
            List arguments = node.arguments();
            int index = arguments.indexOf(originalNode);
            if (index >= 0)
                arguments.set(index, replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an CompilationUnit node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.CompilationUnit)
     */
    public boolean visit(CompilationUnit node) {
        // The replacement's class picks one of three targets: the package slot, the import list,
        // or the list of top-level types. A node that matches none of these leaves the unit
        // unchanged.
        if (replacementNode instanceof PackageDeclaration) {
            if (originalNode == node.getPackage())
                node.setPackage((PackageDeclaration) replacementNode);
        } else if (replacementNode instanceof ImportDeclaration) {
            // Imports are replaced by position, so the order of the import list is kept.
            List imports = node.imports();
            int index = imports.indexOf(originalNode);
            if (index >= 0)
                imports.set(index, replacementNode);
        } else if (replacementNode instanceof TypeDeclaration) {
            // Only a TypeDeclaration replacement is looked up in this list.
            List types = node.types();
            int index = types.indexOf(originalNode);
            if (index >= 0)
                types.set(index, replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an ConditionalExpression node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ConditionalExpression)
     */
    public boolean visit(ConditionalExpression node) {
        // The condition, then-branch and else-branch are compared in that order. For c ? a : b
        // with b as the original, the first two tests fail and the else slot is set.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getExpression())
                node.setExpression((Expression) replacementNode);
            else if (originalNode == node.getThenExpression())
                node.setThenExpression((Expression) replacementNode);
            else if (originalNode == node.getElseExpression())
                node.setElseExpression((Expression) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an ConstructorInvocation node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ConstructorInvocation)
     */
    public boolean visit(ConstructorInvocation node) {
        // A this(...) call is searched only through its argument list. For this(x, y) with y as
        // the original, index 1 is replaced.
        if (replacementNode instanceof Expression) {
            List arguments = node.arguments();
            int index = arguments.indexOf(originalNode);
            if (index >= 0)
                arguments.set(index, replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an ContinueStatement node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ContinueStatement)
     */
    public boolean visit(ContinueStatement node) {
        // This works like the break case: the label is optional, and a null original gives the
        // statement a label.
        if (replacementNode instanceof SimpleName) {
            if (originalNode == node.getLabel())
                node.setLabel((SimpleName) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an DoStatement node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.DoStatement)
     */
    public boolean visit(DoStatement node) {
        // ExpressionStatement is a Statement and not an Expression, so the two families do not
        // overlap. An expression replacement can only take the loop condition, and a statement
        // replacement only the body.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getExpression())
                node.setExpression((Expression) replacementNode);
        } else if (replacementNode instanceof Statement) {
            if (originalNode == node.getBody())
                node.setBody((Statement) replacementNode);
        }
        return false;
    }

    /**
     * An EmptyStatement node has no child nodes to replace.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.EmptyStatement)
     */
    public boolean visit(EmptyStatement node) {
        // An empty statement has no child slot.
        return false;
    }

    /**
     * Find and replace the node in an ExpressionStatement node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ExpressionStatement)
     */
    public boolean visit(ExpressionStatement node) {
        // Only the wrapped expression is replaced here. To swap the whole statement, the replacer
        // has to be accepted on the enclosing block instead.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getExpression())
                node.setExpression((Expression) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an FieldAccess node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.FieldAccess)
     */
    public boolean visit(FieldAccess node) {
        // SimpleName is an Expression, so a SimpleName replacement is tested against the target
        // expression first. Only when the original is not that expression is the field name slot
        // compared. Example: in this.count with count as the original, the first test misses on
        // reference and the second sets the name.
        if (replacementNode instanceof Expression && originalNode == node.getExpression()) {
            node.setExpression((Expression) replacementNode);
        } else if (replacementNode instanceof SimpleName && originalNode == node.getName()) {
            node.setName((SimpleName) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an FieldDeclaration node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.FieldDeclaration)
     */
    public boolean visit(FieldDeclaration node) {
        // Javadoc is neither a Type nor a fragment, so the three branches never compete. For int
        // a, b; with b as the original, a fragment replacement is set at index 1.
        if (replacementNode instanceof Javadoc) {
            if (originalNode == node.getJavadoc())
                node.setJavadoc((Javadoc) replacementNode);
        } else if (replacementNode instanceof Type) {
            if (originalNode == node.getType())
                node.setType((Type) replacementNode);
        } else if (replacementNode instanceof VariableDeclarationFragment) {
            List fragments = node.fragments();
            int index = fragments.indexOf(originalNode);
            if (index >= 0)
                fragments.set(index, replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an ForStatement node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ForStatement)
     */
    public boolean visit(ForStatement node) {
        // The body is the only Statement slot, so it is tested first. Expression candidates are
        // then tried in order: the condition, the initializer list, then the updater list, and the
        // first hit wins.
        if (replacementNode instanceof Statement) {
            if (originalNode == node.getBody())
                node.setBody((Statement) replacementNode);
        } else if (replacementNode instanceof Expression) {
            if (originalNode == node.getExpression())
                node.setExpression((Expression) replacementNode);
            else {
                // Example: for (i = 0; i < n; i++) with i++ as the original misses the condition
                // and gets -1 here. The search then moves on to the updaters.
                List initializers = node.initializers();
                int index = initializers.indexOf(originalNode);
                if (index >= 0)
                    initializers.set(index, replacementNode);
                else {
                    // This list is only reached when the initializer lookup returns -1. In the
                    // example above, i++ is found at index 0.
                    List updaters = node.updaters();
                    index = updaters.indexOf(originalNode);
                    if (index >= 0)
                        updaters.set(index, replacementNode);
                }
            }
        }
        return false;
    }

    /**
     * Find and replace the node in an IfStatement node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.IfStatement)
     */
    public boolean visit(IfStatement node) {
        // The then-branch is compared before the else-branch. Because else is optional, a null
        // original gives an if without else a new else-branch.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getExpression())
                node.setExpression((Expression) replacementNode);
        } else if (replacementNode instanceof Statement) {
            if (originalNode == node.getThenStatement())
                node.setThenStatement((Statement) replacementNode);
            else if (originalNode == node.getElseStatement())
                node.setElseStatement((Statement) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an ImportDeclaration node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ImportDeclaration)
     */
    public boolean visit(ImportDeclaration node) {
        // Only the imported name is swapped; the static and on-demand flags of the declaration are
        // kept.
        if (replacementNode instanceof Name) {
            if (originalNode == node.getName())
                node.setName((Name) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an InfixExpression node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.InfixExpression)
     */
    public boolean visit(InfixExpression node) {
        // JDT stores a + b + c as left a, right b and extended operands [c]. A node that is
        // neither the left nor the right operand is looked up in that tail list.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getLeftOperand())
                node.setLeftOperand((Expression) replacementNode);
            else if (originalNode == node.getRightOperand())
                node.setRightOperand((Expression) replacementNode);
            else {
                List extendedOperands = node.extendedOperands();
                int index = extendedOperands.indexOf(originalNode);
                // Continuing the example, c as the original gives index 0 here, and the shared
                // operator is kept for the new operand.
                if (index >= 0)
                    extendedOperands.set(index, replacementNode);
            }
        }
        return false;
    }

    /**
     * Find and replace the node in an InstanceofExpression node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.InstanceofExpression)
     */
    public boolean visit(InstanceofExpression node) {
        // The left side is an expression and the right side a type. The replacement's family alone
        // picks the slot to compare.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getLeftOperand())
                node.setLeftOperand((Expression) replacementNode);
        } else if (replacementNode instanceof Type) {
                if (originalNode == node.getRightOperand())
                    node.setRightOperand((Type) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an Initializer node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Initializer)
     */
    public boolean visit(Initializer node) {
        // A Javadoc can only take the comment slot and a Block only the body. The initializer's
        // modifiers are not touched.
        if (replacementNode instanceof Javadoc) {
            if (originalNode == node.getJavadoc())
                    node.setJavadoc((Javadoc) replacementNode);
        } else if (replacementNode instanceof Block) {
                if (originalNode == node.getBody())
                    node.setBody((Block) replacementNode);
        }
        return false;
    }

    /**
     * Javadoc nodes are not searched for the node to replace.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.Javadoc)
     */
    public boolean visit(Javadoc node) {
        // Returning false keeps the search out of the comment's tag elements.
        return false;
    }

    /**
     * Find and replace the node in an LabeledStatement node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.LabeledStatement)
     */
    public boolean visit(LabeledStatement node) {
      // SimpleName is an Expression, not a Statement, so the label and body branches cannot both
      // apply to one replacement.
      if (replacementNode instanceof SimpleName) {
            if (originalNode == node.getLabel())
                node.setLabel((SimpleName) replacementNode);
      } else if (replacementNode instanceof Statement) {
            if (originalNode == node.getBody())
                node.setBody((Statement) replacementNode);
      }
        return false;
    }

    /**
     * Find and replace the node in an MethodDeclaration node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
     */
    public boolean visit(MethodDeclaration node) {
        // Each branch pairs a type test with a reference test and falls through on a miss, so
        // order decides ties. A SimpleName that is not the method name continues past the name
        // branch. It reaches the Name branch and is looked up among thrown exceptions.
        if (replacementNode instanceof Javadoc && originalNode == node.getJavadoc()) {
            node.setJavadoc((Javadoc) replacementNode);
        } else if (replacementNode instanceof Type && originalNode == node.getReturnType()) {
            node.setReturnType((Type) replacementNode);
        } else if (replacementNode instanceof Type && originalNode == node.getReturnType2()) {
            node.setReturnType2((Type) replacementNode);
        } else if (replacementNode instanceof SimpleName && originalNode == node.getName()) {
            node.setName((SimpleName) replacementNode);
        } else if (replacementNode instanceof Block && originalNode == node.getBody()) {
            node.setBody((Block) replacementNode);
        } else if (replacementNode instanceof SingleVariableDeclaration) {
            // Parameters are replaced by position. Example: in m(int a, String b) with the second
            // parameter as the original, index 1 is set.
            List parameters = node.parameters();
            int index = parameters.indexOf(originalNode);
            if (index >= 0)
                parameters.set(index, replacementNode);
        } else if (replacementNode instanceof Name) {
            // Example: in throws IOException, with that name as the original and a SimpleName
            // replacement, every earlier branch misses and index 0 is set here.
            List thrownExceptions = node.thrownExceptions();
            int index = thrownExceptions.indexOf(originalNode);
            if (index >= 0)
                thrownExceptions.set(index, replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an MethodInvocation node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodInvocation)
     */
    public boolean visit(MethodInvocation node) {
        // The method name is tested first, because a SimpleName also passes the Expression test
        // below. Otherwise the receiver is compared, then the arguments. Example: in foo.bar(x)
        // with x as the original, the receiver foo misses and x is set at index 0.
        if (replacementNode instanceof SimpleName && originalNode == node.getName()) {
            node.setName((SimpleName) replacementNode);
        } else if (replacementNode instanceof Expression) {
            if (originalNode == node.getExpression())
                node.setExpression((Expression) replacementNode);
            else {
                List arguments = node.arguments();
                int index = arguments.indexOf(originalNode);
                if (index >= 0)
                    arguments.set(index, replacementNode);
            }
        }
        return false;
    }

    /**
     * A NullLiteral node has no child nodes to replace.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.NullLiteral)
     */
    public boolean visit(NullLiteral node) {
        // The null literal has no child slot.
        return false;
    }

    /**
     * A NumberLiteral node has no child nodes to replace.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.NumberLiteral)
     */
    public boolean visit(NumberLiteral node) {
        // A number literal has no child slot.
        return false;
    }

    /**
     * Find and replace the node in an PackageDeclaration node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.PackageDeclaration)
     */
    public boolean visit(PackageDeclaration node) {
        // Only the package name slot is compared.
        if (replacementNode instanceof Name) {
            if (originalNode == node.getName())
                node.setName((Name) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an ParenthesizedExpression node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ParenthesizedExpression)
     */
    public boolean visit(ParenthesizedExpression node) {
        // The inner expression is swapped while the parentheses stay, so operator precedence in
        // the surrounding code is kept.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getExpression())
                node.setExpression((Expression) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an PostfixExpression node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.PostfixExpression)
     */
    public boolean visit(PostfixExpression node) {
        // The operand is swapped and the ++ or -- operator is kept.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getOperand())
                node.setOperand((Expression) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an PrefixExpression node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.PrefixExpression)
     */
    public boolean visit(PrefixExpression node) {
        // This works the same way as the postfix case: only the operand changes, and the prefix
        // operator stays.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getOperand())
                node.setOperand((Expression) replacementNode);
        }
        return false;
    }

    /**
     * A PrimitiveType node has no child nodes to replace.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.PrimitiveType)
     */
    public boolean visit(PrimitiveType node) {
        // A primitive type has no child slot.
        return false;
    }

    /**
     * Find and replace the node in an QualifiedName node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.QualifiedName)
     */
    public boolean visit(QualifiedName node) {
        // A SimpleName is also a Name, so the right-hand name is tried before the qualifier. In
        // java.util.List, List is the name slot and java.util the qualifier, and the reference
        // test decides which one matched.
        if (replacementNode instanceof SimpleName && originalNode == node.getName()) {
            node.setName((SimpleName) replacementNode);
        } else if (replacementNode instanceof Name && originalNode == node.getQualifier()) {
            node.setQualifier((Name) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an ReturnStatement node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ReturnStatement)
     */
    public boolean visit(ReturnStatement node) {
        // The returned expression is optional, so a null original gives a bare return a value.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getExpression())
                node.setExpression((Expression) replacementNode);
        }
        return false;
    }

    /**
     * A SimpleName node has no child nodes to replace.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SimpleName)
     */
    public boolean visit(SimpleName node) {
        // A simple name is a leaf, so there is no child slot.
        return false;
    }

    /**
     * Find and replace the node in an SimpleType node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SimpleType)
     */
    public boolean visit(SimpleType node) {
        // Only the type's name slot is compared, and any Name kind may take it.
        if (replacementNode instanceof Name) {
            if (originalNode == node.getName())
                node.setName((Name) replacementNode);
        }
        return false;
    }

    /**
     * A StringLiteral node has no child nodes to replace.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.StringLiteral)
     */
    public boolean visit(StringLiteral node) {
        // A string literal has no child slot.
        return false;
    }

    /**
     * Find and replace the node in an SuperConstructorInvocation node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SuperConstructorInvocation)
     */
    public boolean visit(SuperConstructorInvocation node) {
        // The optional qualifying expression is compared before the argument list. For
        // outer.super(a) with a as the original, the qualifier misses and index 0 is set.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getExpression())
                node.setExpression((Expression) replacementNode);
            else {
                List arguments = node.arguments();
                int index = arguments.indexOf(originalNode);
                if (index >= 0)
                    arguments.set(index, replacementNode);
            }
        }
        return false;
    }

    /**
     * Find and replace the node in an SuperFieldAccess node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SuperFieldAccess)
     */
    public boolean visit(SuperFieldAccess node) {
        // A SimpleName also passes the qualifier's Name test, so the reference test alone
        // separates the two slots. Example: in Outer.super.x, Outer is the qualifier and x the
        // name.
        if (replacementNode instanceof Name && originalNode == node.getQualifier()) {
            node.setQualifier((Name) replacementNode);
        } else if (replacementNode instanceof SimpleName && originalNode == node.getName()) {
            node.setName((SimpleName) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an SuperMethodInvocation node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SuperMethodInvocation)
     */
    public boolean visit(SuperMethodInvocation node) {
        // A Name also passes the Expression test, so a Name replacement that matches neither the
        // qualifier nor the method name falls to the argument search.
        if (replacementNode instanceof Name && originalNode == node.getQualifier()) {
            node.setQualifier((Name) replacementNode);
        } else if (replacementNode instanceof SimpleName && originalNode == node.getName()) {
            node.setName((SimpleName) replacementNode);
        } else if (replacementNode instanceof Expression) {
                List arguments = node.arguments();
                int index = arguments.indexOf(originalNode);
                if (index >= 0)
                    arguments.set(index, replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an SwitchCase node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SwitchCase)
     */
    public boolean visit(SwitchCase node) {
        // Only the case label's expression is compared.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getExpression())
                node.setExpression((Expression) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an SwitchStatement node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SwitchStatement)
     */
    public boolean visit(SwitchStatement node) {
        // The statement list holds case labels next to ordinary statements. A SwitchCase
        // replacement is a Statement, so it is looked up in this same list.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getExpression())
                node.setExpression((Expression) replacementNode);
        } else if (replacementNode instanceof Statement) {
                List statements = node.statements();
                int index = statements.indexOf(originalNode);
                if (index >= 0)
                    statements.set(index, replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an SynchronizedStatement node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SynchronizedStatement)
     */
    public boolean visit(SynchronizedStatement node) {
        // The lock expression and the Block body belong to different families, so the
        // replacement's class picks the slot.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getExpression())
                node.setExpression((Expression) replacementNode);
        } else if (replacementNode instanceof Block) {
                if (originalNode == node.getBody())
                    node.setBody((Block) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an ThisExpression node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ThisExpression)
     */
    public boolean visit(ThisExpression node) {
        // Only the qualifier, as in Outer.this, can be swapped.
        if (replacementNode instanceof Name) {
            if (originalNode == node.getQualifier())
                node.setQualifier((Name) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an ThrowStatement node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ThrowStatement)
     */
    public boolean visit(ThrowStatement node) {
        // Only the thrown expression can be swapped.
        if (replacementNode instanceof Expression) {
            if (originalNode == node.getExpression())
                node.setExpression((Expression) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an TryStatement node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TryStatement)
     */
    public boolean visit(TryStatement node) {
        // The try body is compared before the finally block, and the finally block is optional. A
        // CatchClause replacement is looked up by position in the catch list, so handler order is
        // kept.
        if (replacementNode instanceof Block) {
                if (originalNode == node.getBody())
                    node.setBody((Block) replacementNode);
                else if (originalNode == node.getFinally())
                    node.setFinally((Block) replacementNode);
        } else if (replacementNode instanceof CatchClause) {
                List catchClauses = node.catchClauses();
                int index = catchClauses.indexOf(originalNode);
                if (index >= 0)
                    catchClauses.set(index, replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an TypeDeclaration node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
     */
    public boolean visit(TypeDeclaration node) {
        // Each branch pairs a type test with a reference test, except the two list searches. The
        // first of these catches every Name that is not the type's own name or superclass, so a
        // Name replacement never reaches the later branches. A BodyDeclaration is tested last and
        // is searched among the members.
        if (replacementNode instanceof Javadoc && originalNode == node.getJavadoc()) {
            node.setJavadoc((Javadoc) replacementNode);
        } else if (replacementNode instanceof SimpleName && originalNode == node.getName()) {
            node.setName((SimpleName) replacementNode);
        } else if (replacementNode instanceof Name && originalNode == node.getSuperclass()) {
            node.setSuperclass((Name) replacementNode);
        } else if (replacementNode instanceof Name) {
            List superInterfaces = node.superInterfaces();
            int index = superInterfaces.indexOf(originalNode);
            if (index >= 0)
                superInterfaces.set(index, replacementNode);
        } else if (replacementNode instanceof Type && originalNode == node.getSuperclassType()) {
            node.setSuperclassType((Type) replacementNode);
        } else if (replacementNode instanceof Type) {
            List superInterfaces = node.superInterfaceTypes();
            int index = superInterfaces.indexOf(originalNode);
            if (index >= 0)
                superInterfaces.set(index, replacementNode);
        } else if (replacementNode instanceof BodyDeclaration) {
            // Example: with a method at index 3 as the original and a field replacement, the field
            // is set at index 3 and member order is kept.
            List bodyDeclarations = node.bodyDeclarations();
            int index = bodyDeclarations.indexOf(originalNode);
            if (index >= 0)
                bodyDeclarations.set(index, replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an TypeDeclarationStatement node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclarationStatement)
     */
    public boolean visit(TypeDeclarationStatement node) {
        // TypeDeclaration is a subclass of AbstractTypeDeclaration, so the narrower test runs
        // first. Other declaration kinds fall to the second branch.
        if (replacementNode instanceof TypeDeclaration && originalNode == node.getTypeDeclaration()) {
            node.setTypeDeclaration((TypeDeclaration) replacementNode);
        } else if (replacementNode instanceof AbstractTypeDeclaration && originalNode == node.getDeclaration()) {
            node.setDeclaration((AbstractTypeDeclaration) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an TypeLiteral node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeLiteral)
     */
    public boolean visit(TypeLiteral node) {
        // Only the type in a class literal such as Foo.class can be swapped.
        if (replacementNode instanceof Type) {
            if (originalNode == node.getType())
                node.setType((Type) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an SingleVariableDeclaration node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SingleVariableDeclaration)
     */
    public boolean visit(SingleVariableDeclaration node) {
        // SimpleName is an Expression, but the name slot is compared before the initializer, so
        // the reference test picks between them.
        if (replacementNode instanceof Type && originalNode == node.getType()) {
            node.setType((Type) replacementNode);
        } else if (replacementNode instanceof SimpleName && originalNode == node.getName()) {
            node.setName((SimpleName) replacementNode);
        } else if (replacementNode instanceof Expression && originalNode == node.getInitializer()) {
            node.setInitializer((Expression) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an VariableDeclarationExpression node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.VariableDeclarationExpression)
     */
    public boolean visit(VariableDeclarationExpression node) {
        // Example: in the for-loop initializer int i = 0, j = 1 with the second fragment as the
        // original, index 1 is set and the shared type stays.
        if (replacementNode instanceof Type) {
            if (originalNode == node.getType())
                node.setType((Type) replacementNode);
        } else if (replacementNode instanceof VariableDeclarationFragment) {
            List fragments = node.fragments();
            int index = fragments.indexOf(originalNode);
            if (index >= 0)
                fragments.set(index, replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an VariableDeclarationStatement node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.VariableDeclarationStatement)
     */
    public boolean visit(VariableDeclarationStatement node) {
        // This works like the expression form. A Type replacement can only take the shared type,
        // and a fragment replacement is looked up by position among the declarators.
        if (replacementNode instanceof Type) {
            if (originalNode == node.getType())
                node.setType((Type) replacementNode);
        } else if (replacementNode instanceof VariableDeclarationFragment) {
            List fragments = node.fragments();
            int index = fragments.indexOf(originalNode);
            if (index >= 0)
                fragments.set(index, replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an VariableDeclarationFragment node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.VariableDeclarationFragment)
     */
    public boolean visit(VariableDeclarationFragment node) {
        // The name is tested before the initializer, because a SimpleName replacement would also
        // pass the Expression test. For x = y with y as the original, the name test misses and the
        // initializer is set.
        if (replacementNode instanceof SimpleName && originalNode == node.getName()) {
            node.setName((SimpleName) replacementNode);
        } else if (replacementNode instanceof Expression && originalNode == node.getInitializer()) {
            node.setInitializer((Expression) replacementNode);
        }
        return false;
    }

    /**
     * Find and replace the node in an WhileStatement node.
     * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.WhileStatement)
     */
    public boolean visit(WhileStatement node) {
        // The condition takes any Expression, and the body takes any Statement.
        if (replacementNode instanceof Expression) {
                if (originalNode == node.getExpression())
                    node.setExpression((Expression) replacementNode);
        } else if (replacementNode instanceof Statement) {
                // A Block is a Statement, so a braced body can be swapped for a single statement
                // or the other way round.
                if (originalNode == node.getBody())
                    node.setBody((Statement) replacementNode);
        }
        // False ends the search at this loop node.
        return false;
    }

}
