package com.lanrivia.eclipse.analysis.similarcode.parser.java;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.cpminer.database.CPMinerSequenceDatabase;
import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeBracesMap;
import com.lanrivia.eclipse.analysis.similarcode.database.SCItemSet;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;
import com.lanrivia.eclipse.analysis.similarcode.parameters.SourceParserParameters;
import com.lanrivia.eclipse.analysis.similarcode.parser.ParseException;
import com.lanrivia.eclipse.analysis.similarcode.source.JavaFile;
import com.lanrivia.eclipse.analysis.similarcode.source.JavaFromJSPFile;
import com.lanrivia.eclipse.analysis.similarcode.source.SequenceSource;
import com.lanrivia.eclipse.analysis.similarcode.util.HashBuilder;
import com.lanrivia.eclipse.analysis.similarcode.util.PJWHashBuilder;
import com.lanrivia.eclipse.debug.Tracer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.compare.ResourceNode;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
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
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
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
import org.eclipse.jdt.core.dom.Name;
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
import org.eclipse.jdt.core.dom.Statement;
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
import org.eclipse.jdt.core.dom.Type;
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
 * The parser to use when parsing Java source code. It turns each statement
 * into a hashed item set and each block into a sequence that is added to
 * the similar code database.
 */
public class JavaSourceParser extends ASTVisitor {
    /**
     * All sequences found after parsing this compilation unit.
     */
    private CPMinerSequenceDatabase database;

    /**
     * The ID of the compilation unit currently being parsed.
     */
    private SequenceSource sequenceSource;

    /**
     * Starting offset of the last block found.  This variable should be set
     * to the starting offset of the first token encountered in the block.
     */
    private int blockStart = UNKNOWN;

    /**
     * Ending offset of the last block found.  Updated whenever a token is added
     * on the current line.
     */
    private int blockEnd = 0;

    /**
     * The level of nesting in the currently parsed block.
     */
    private int blockDepth = 0;

    /**
     * The hash builder to use for this parser.
     */
    private HashBuilder hashBuilder;

    /**
     * True, when pending token(s) have been added to a source fragment
     * and that fragment has not yet been added to a line.
     */
    private boolean inStatement = false;

    /**
     * Did the last string added at the end of a line have characters that are
     * valid in java identifiers.  This information is used to determine
     * whether to include a space separator between the last token on the
     * line and the first token on the next line.
     */
    private boolean lastCharIdentifier = false;

    /**
     * List of the starting offsets for the last line being processed.
     */
    private ArrayList<Integer> lineStarts = new ArrayList<Integer>(64);

    /**
     * List of the ending offsets for currently processed line.
     */
    private ArrayList<Integer> lineEnds = new ArrayList<Integer>(64);

    /**
     * List of the identifiers found in the statement currently being parsed.
     */
    private ArrayList<String> lineIdentifiers = new ArrayList<String>(64);

    /**
     * The offset of the last added token. This is updated when a
     * token is added on the current line.
     */
    private int lastTokenStart;

    /**
     * The offset of the last token added to the last line.
     */
    private int lastTokenEnd;

    /**
     * Start of the first token in the statement we're currently working on.
     * If no tokens have been added for the current statement, it is -1.
     */
    private int lastStatementStart = -1;

    /**
     * The number of tokens added to the statement currently being parsed. It is reset
     * to 0 each time a statement is recorded and incremented each time a token is added.
     */
    private int countOfTokensInLine;

    /**
     * True, when the next block is not to be considered a new block.
     */
    private boolean includeToNextBlock = false;

    /**
     * True, when names specified in the AST tree should be mapped to predefined
     * textual constants.  Otherwise the name will be preserved.
     */
    private boolean mapToMetaType;

    /**
     * True, when parser will use binding (@see ITypeBinding) for mapping names
     * or types to appropriate strings
     */
    private boolean useBindings = true;

    /**
     * True, when constants should be mapped to placeholder tokens,
     * rather than remain themselves.
     */
    private boolean mergeConstants;

    /**
     * True, when variable identifiers should be mapped to identifier token.
     */
    private boolean mergeIdentifiers;

    /**
     * When true, array declarations with the brackets separated from the variable name
     * are moved together. When false, they remain separate.
     * Example:
     *
     * Normalized:
     * long dbl[] = new long[] { 1, 1, 1, 1 };
     *
     * long [] dbl = new long[] { 1, 1, 1, 1 };
     */
    private boolean normalizeArrayDeclarations;

    /**
     * True, when parentheses should be included in the expressions.
     * Therefore: a + (b + c) != a + b + c
     */
    private boolean includeParenthesesInExpressions;

    /**
     * The map for all braces to be recorded.
     */
    private SimilarCodeBracesMap bracesMap;

    /**
     * The group index given to all sequences of the parsed file.
     */
    private int clonePoolIndex;

    /**
     * The number used to denote the offset of an unknown entity (such as a token in the source code).
     */
    private static final int UNKNOWN = -1;

    /**
     * Construct a parser that adds its sequences to the given database.
     *
     * @param database   the database for all parsed files;
     * @param parameters the parameters for the Java source parser;
     * @param builder    builder for hash strings;
     * @param bracesMap  holder for open/close braces positions found in the parsed file;
     */
    public JavaSourceParser(CPMinerSequenceDatabase database, SourceParserParameters parameters, HashBuilder builder, SimilarCodeBracesMap bracesMap) {
        super();
        this.database = database;
        this.mergeConstants = parameters.isMergingConstants();
        this.mergeIdentifiers = parameters.isMergingIdentifiers();
        this.normalizeArrayDeclarations = parameters.isNormalizingArrayDeclarations();
        this.includeParenthesesInExpressions = !parameters.isIgnoringParenthesesInExpressions();
        this.mapToMetaType = parameters.isMappingToMetaType();
        this.useBindings = parameters.isUsingBindings();
        this.hashBuilder = builder;
        this.bracesMap = bracesMap;
    }

    /**
     * Parses a compilation unit and adds its sequences to the database.
     * Returns the item set index following the last parsed statement.
     */
    public static int parseCompilationUnit(
            CPMinerSequenceDatabase database,
            SourceParserParameters parameters, JavaFile file, SimilarCodeBracesMap bracesMap,
            int itemSetIndex, int clonePoolIndex) throws ParseException {
        JavaSourceParser parser = new JavaSourceParser(database, parameters, new PJWHashBuilder(), bracesMap);
        ICompilationUnit compilationUnit = file.getCompilationUnit();
        String source = null;
        try {
            // Offsets reported by the AST index into this text. Every search and substring below
            // assumes both describe the same content.
            source = compilationUnit.getSource();
        } catch (JavaModelException ex) {
            IResource resource = compilationUnit.getResource();
            if (resource == null) {
                throw new ParseException("Resource unavailable for compilation unit " + compilationUnit);
            }
            // When the working copy cannot supply its source, the file contents are read from the
            // workspace resource and decoded with the resource's own charset.
            ResourceNode node = new ResourceNode(resource);
            byte contents[] = node.getContent();
            if (contents == null) {
                throw new ParseException("Content unavailable for resource " + resource);
            }
            String charset = node.getCharset();
            if (charset == null) {
                throw new ParseException("Charset unavailable for resource " + resource);
            }
            try {
                source = new String(contents, charset);
            } catch (UnsupportedEncodingException ex2) {
                SimilarCodeAnalyzer.swallow(ex2, "Charset error importing " + file);
                // An unsupported charset stops the parse. It is reported, and the parse fails
                // here rather than on mismatched text.
                throw new ParseException("Unsupported charset " + charset + " for resource " + resource, ex2);
            }
        } catch (Exception ex) {
            // ParseExceptions thrown inside the JavaModelException handler propagate directly,
            // since sibling catch clauses do not see them. This clause covers other failures
            // raised while fetching the source.
            throw new ParseException("Could not access source for " + compilationUnit.getPath(), ex);
        }
        parser.setSource(source);
        parser.setSequenceSource(file, itemSetIndex, clonePoolIndex);
        try {
            ASTNode ast = ASTParsingUtilities.parse(compilationUnit);
            ast.accept(parser);
        } catch (JavaSourceParser.InternalParseException ex) {
            // InternalParseException must be caught before Exception. It is rethrown without being
            // passed to swallow, unlike the two cases below.
            throw new ParseException("Could not parse " + compilationUnit.getPath(), ex);
        } catch (Exception ex) {
            SimilarCodeAnalyzer.swallow(ex, "Error parsing " + file);
            throw new ParseException("Error parsing " + compilationUnit.getPath(), ex);
        } catch (AssertionError ex) {
            SimilarCodeAnalyzer.swallow(new RuntimeException(ex), "Error importing " + file);
            throw new ParseException("Internal error parsing " + compilationUnit.getPath(), ex);
        }
        // Sequences reach the database only here. A file whose traversal throws adds nothing to
        // the database.
        parser.finishParse();
        return parser.getItemSetIndex();
    }

    /**
     * Parses Java code in JSP files. Currently does nothing and returns the
     * given item set index.
     *
     * @param database   the sequence database to be updated by parsing this sequence;
     * @param bracesMap  holder for open/close braces positions found in the parsed file;
     * @param parameters the set of parameters for the Java source parser;
     * @param file       the JSP Java source code to be parsed.
     */
    public static int parseJSP(
            CPMinerSequenceDatabase database, SimilarCodeBracesMap bracesMap,
            SourceParserParameters parameters, JavaFromJSPFile file, int itemSetIndex, int clonePoolIndex) throws ParseException {
        // TODO Not implemented yet.
        return itemSetIndex;
    }

    /**
     * Sets the source code to be parsed.
     *
     * @param text A string containing the text to be parsed.
     */
    public void setSource(String text) {
        this.sourceCode = text;
    }

    /**
     * Stores information to indicate the source of the input.
     *
     * @param file           A unique ID for the file that was parsed to generate the string.
     * @param itemSetIndex   the index of the first item set to be created;
     * @param clonePoolIndex the group index for all sequences of the parsed file;
     */
    public void setSequenceSource(SequenceSource file, int itemSetIndex, int clonePoolIndex) {
        this.sequenceSource = file;
        this.itemSetIndex = itemSetIndex;
        this.clonePoolIndex = clonePoolIndex;
    }

    /**
     * Finish parsing a file. Records the pending statement and block, and adds
     * all collected sequences to the database.
     */
    public void finishParse() {
        // endLine flushes a statement still pending and endBlock records the last open block. Only
        // then are this file's sequences handed to the database.
        endLine();
        endBlock();
        for (SCSequence sequence : sequences) {
            database.addSequence(sequence);
        }
    }

    public int getItemSetIndex() {
        return itemSetIndex;
    }

    /**
     * The index of the next item set to be created.
     */
    private int itemSetIndex;

    /**
     * The exact contents of the string being parsed.
     */
    private String sourceCode;

    /**
     * A collection of item sets (one per statement)
     * to be added as a sequence after all items in the
     * block have been explored.
     */
    private ArrayList<SCItemSet> itemSets = new ArrayList<SCItemSet>(128);

    /**
     * The list of sequences (one per recorded block) that will be added to the database
     * as soon as the file in question has been processed.
     */
    private ArrayList<SCSequence> sequences = new ArrayList<SCSequence>(128);

    public boolean visit(AnnotationTypeDeclaration node) {
        startTypeMember();
        startLine();
        visitModifiers(node);
        addTokenBySearching("@", node);
        addTokenBySearching("interface", node);
        addToken(node.getName());
        endLine(node);
        startBlock();
        addVirtualBlockStart(node);
        visitList(node.bodyDeclarations(), node, (String) null);
        endBlock();
        addVirtualBlockEnd(node);
        return false;
    }

    public boolean visit(AnnotationTypeMemberDeclaration node) {
        startTypeMember();
        startLine();
        visitModifiers(node);
        Type type = node.getType();
        SimpleName name = node.getName();
        if (mergeIdentifiers) {
            if (mapToMetaType) {
                addToken("{type}", type);
            } else {
                String typeName;
                if (useBindings) {
                    ITypeBinding binding = type.resolveBinding();
                    typeName = getTypeNameByBindingOrType(binding, type);
                    addToken(typeName, type);
                } else {
                    typeName = getTypeNameString(type);
                    addToken("{" + typeName + "}", type);
                }
                addVirtualToken("{" + typeName + "}");
            }
            addIdentifier(name.getIdentifier());
        } else {
            addToken(name);
        }
        Expression expr = node.getDefault();
        if (expr != null) {
            addTokenBySearching("default", node);
            expr.accept(this);
        }
        endLine(node);
        return false;
    }

    public boolean visit(AnonymousClassDeclaration node) {
        startBlock();
        addVirtualBlockStart(node);
        visitList(node.bodyDeclarations(), node, (String) null);
        endBlock();
        addVirtualBlockEnd(node);
        return false;
    }

    public boolean visit(ArrayAccess node) {
        node.getArray().accept(this);
        addTokenBySearching("[", node);
        node.getIndex().accept(this);
        addTokenBySearching("]", node);
        return false;
    }

    public boolean visit(ArrayCreation node) {
        addToken("new", node.getStartPosition());
        if (mapToMetaType) {
            addToken("{type}", node.getType().getElementType());
        } else {
            addSimpleNameOrPrimitiveType(getSimpleNameOrPrimitiveType(node.getType()));
        }
        addTokenBySearching("[", node);
        // Dimensions are separated by "]" then "[". "new int[3][4]" yields new int [ 3 ] [ 4 ],
        // and "new int[] {1}" yields new int [ ] followed by the initializer.
        visitList(node.dimensions(), node, "]", "[");
        addTokenBySearching("]", node);
        ArrayInitializer init = node.getInitializer();
        if (init != null) {
            init.accept(this);
        }
        return false;
    }

    public boolean visit(ArrayInitializer node) {
        addToken("{", node.getStartPosition());
        visitList(node.expressions(), node, ",");
        addTokenBySearching("}", node);
        return false;
    }

    public boolean visit(Type node) {
        if (mapToMetaType) {
            addToken("{type}", node);
        } else {
            if (useBindings) {
                addToken(getTypeNameByBindingOrType(node.resolveBinding(), node), node);
            } else {
                addSimpleNameOrPrimitiveType(getSimpleNameOrPrimitiveType(node));
            }
        }
        return false;
    }

    /**
     * Visits the assert statement with the following format:
     * <pre><code>
     *   AssertStatement:
     *      <b>assert</b> Expression [ <b>:</b> Expression ] <b>;</b>
     * </code></pre>
     *
     * @param node the AST node to be visited
     * @return true to indicate that child nodes should be visited; false
     * to indicate that child nodes should not be visited
     */
    public boolean visit(AssertStatement node) {
        startLine();
        addToken("assert", node.getStartPosition());
        node.getExpression().accept(this);
        Expression message = node.getMessage();
        if (message != null) {
            addTokenBySearching(":", node);
            message.accept(this);
        }
        endLine(node);
        return false;
    }

    /**
     * Visits the assign operation. The assign operation has the following format:
     * <pre><code>
     *   Assignment:
     *      Expression <b>=</b> Expression
     * </code></pre>
     *
     * @param node the AST node to be visited
     * @return true to indicate that child nodes should be visited; false
     * to indicate that child nodes should not be visited
     */
    public boolean visit(Assignment node) {
        node.getLeftHandSide().accept(this);
        addTokenBySearching(node.getOperator().toString(), node);
        node.getRightHandSide().accept(this);
        return false;
    }

    public boolean visit(Block node) {
        // When includeToNextBlock is set, this block stays in the enclosing sequence and the flag
        // is consumed. The braces are still recorded either way.
        boolean increase = !includeToNextBlock;
        includeToNextBlock = false;
        if (increase) {
            startBlock();
        }
        addBrace(true, node.getStartPosition());
        visitList(node.statements(), node, (String) null);
        if (increase) {
            endBlock();
        }
        // This is the offset of the closing '}'. A block at 40 with length 12 closes at 51.
        addBrace(false, node.getStartPosition() + node.getLength() - 1);
        return false;
    }

    public boolean visit(BlockComment node) {
        return false;
    }

    public boolean visit(BooleanLiteral node) {
        if (mergeConstants) {
            if (mapToMetaType) {
                addToken("[constant]", node);
            } else {
                addToken("[boolean]", node);
            }
        } else {
            addToken(node.booleanValue() ? "true" : "false", node);
        }
        return false;
    }

    public boolean visit(BreakStatement node) {
        startLine();
        addToken("break", node.getStartPosition());
        SimpleName name = node.getLabel();
        if (name != null) {
            addToken(name);
        }
        endLine(node);
        return false;
    }

    public boolean visit(CastExpression node) {
        addToken("(", node.getStartPosition());
        node.getType().accept(this);
        addTokenBySearching(")", node);
        node.getExpression().accept(this);
        return false;
    }

    public boolean visit(CatchClause node) {
        startBlock();
        startLine();
        addToken("catch", node.getStartPosition());
        addTokenBySearching("(", node);
        node.getException().accept(this);
        addTokenBySearching(")", node);
        visitBody(node.getBody(), false);
        endBlock();
        return false;
    }

    public boolean visit(CharacterLiteral node) {
        if (mergeConstants) {
            if (mapToMetaType) {
                addToken("[constant]", node);
            } else {
                addToken("[char]", node);
            }
        } else {
            addToken(node.getEscapedValue(), node);
        }
        return false;
    }

    /**
     * Visits the class instance creation expression predicted by the following format.
     * <pre><code>
     *   ClassInstanceCreation:
     *      [ Expression <b>.</b>]
     *         <b>new</b> Name  <b>(</b> [ Expression { <b>,</b> Expression } ] <b>)</b>
     *         [ AnonymousClassDeclaration ]
     * </code></pre>
     *
     * @param node The AST node to be visited.
     * @return true to indicate that child nodes should be visited; false
     *         to indicate that child nodes should not be visited.
     */
    public boolean visit(ClassInstanceCreation node) {
        Expression expr = node.getExpression();
        if (expr != null) {
            expr.accept(this);
            addTokenBySearching(".", node);
        }
        List typeArguments = null;
        // At JLS3 the type argument list is never null, even when empty, so "new" is then always
        // searched instead of assumed at the node start.
        if (node.getAST().apiLevel() == AST.JLS3) {
            typeArguments = node.typeArguments();
            visitList(typeArguments, node, ",");
        }
        // "new" sits at the node start only when nothing can precede it. After an outer expression
        // such as "outer.new Inner()" it is searched.
        if ((expr == null) && (typeArguments == null)) {
            addToken("new", node.getStartPosition());
        } else {
            addTokenBySearching("new", node);
        }
        if (mapToMetaType) {
            addToken("{type}", node.getType());
        } else {
            if (useBindings) {
                addToken(getTypeNameByBindingOrType(node.resolveConstructorBinding(), node.getType()), node.getType());
            } else {
                addSimpleNameOrPrimitiveType(getSimpleNameOrPrimitiveType(node.getType()));
            }
        }
        addTokenBySearching("(", node);
        visitList(node.arguments(), node, ",");
        addTokenBySearching(")", node);
        AnonymousClassDeclaration decl = node.getAnonymousClassDeclaration();
        if (decl != null) {
            decl.accept(this);
        }
        return false;
    }

    public boolean visit(CompilationUnit node) {
        List imports = node.imports();
        // ImportDeclaration adds no tokens, so this block records no sequence. It only brackets
        // the imports at depth 1.
        if (!imports.isEmpty()) {
            startBlock();
            visitList(imports, node, (String) null);
            endBlock();
        }
        visitList(node.types(), node, (String) null);
        return false;
    }

    public boolean visit(ConditionalExpression node) {
        node.getExpression().accept(this);
        addTokenBySearching("?", node);
        node.getThenExpression().accept(this);
        addTokenBySearching(":", node);
        node.getElseExpression().accept(this);
        return false;
    }

    public boolean visit(ConstructorInvocation node) {
        List typeArguments = null;
        if (node.getAST().apiLevel() == AST.JLS3) {
            typeArguments = node.typeArguments();
            visitList(typeArguments, node, ",");
        }
        if (typeArguments == null) {
            addToken("this", node.getStartPosition());
        } else {
            addTokenBySearching("this", node);
        }
        addTokenBySearching("(", node);
        visitList(node.arguments(), node, ",");
        addTokenBySearching(")", node);
        return false;
    }

    public boolean visit(ContinueStatement node) {
        startLine();
        addToken("continue", node.getStartPosition());
        SimpleName name = node.getLabel();
        if (name != null) {
            addToken(name);
        }
        endLine(node);
        return false;
    }

    public boolean visit(DoStatement node) {
        startBlock();
        startLine();
        addToken("do", node.getStartPosition());
        visitBody(node.getBody(), false);
        startLine();
        // "while" is searched after the body, because the body may itself contain a "while".
        addToken("while", findStartOfTokenAfter("while", node.getBody(), node));
        addTokenBySearching("(", node);
        node.getExpression().accept(this);
        addTokenBySearching(")", node);
        endLine(node);
        endBlock();
        return false;
    }

    public boolean visit(EmptyStatement node) {
        return false;
    }

    /**
     * The new enhanced for loop, which has the following format:
     * <pre><code>
     *   EnhancedForStatement:
     *      <b>for</b> <b>(</b> FormalParameter <b>:</b> Expression <b>)</b> Statement
     * </code></pre>
     *
     * @param node the AST node to be visited
     * @return true to indicate that child nodes should be visited; false
     * to indicate that child nodes should not be visited
     */
    public boolean visit(EnhancedForStatement node) {
        startBlock();
        startLine();
        addToken("for", node.getStartPosition());
        addTokenBySearching("(", node);
        node.getParameter().accept(this);
        addTokenBySearching(":", node);
        node.getExpression().accept(this);
        addTokenBySearching(")", node);
        endLine();
        visitBody(node.getBody(), false);
        endBlock();
        return false;
    }

    /**
     * Visits an enum constant declaration, including the members of its class body, if any.
     */
    public boolean visit(EnumConstantDeclaration node) {
        startTypeMember();
        startLine();
        visitModifiers(node);
        SimpleName name = node.getName();
        if (mergeIdentifiers) {
            if (mapToMetaType) {
                addToken("{type}", name);
            } else {
                if (useBindings) {
                    IVariableBinding binding = node.resolveVariable();
                    addToken(getTypeNameByBindingOrType(binding, null), name);
                } else {
                    addToken("{type}", name);
                }
            }
            addIdentifier(name.getIdentifier());
        } else {
            addToken(name);
        }
        List args = node.arguments();
        if (!args.isEmpty()) {
            addTokenBySearching("(", node);
            visitList(args, node, ",");
            addTokenBySearching(")", node);
        }
        endLine();
        // The members of a constant's body get no block or braces of their own. They are visited
        // at the enum body's depth, so each one still starts a new member.
        AnonymousClassDeclaration decl = node.getAnonymousClassDeclaration();
        if (decl != null) {
            List decls = decl.bodyDeclarations();
            if (!decls.isEmpty()) {
                visitList(decls, node, (String) null);
            }
        }
        return false;
    }

    /**
     * The enumeration class declaration, which uses the following format:<br>
     * <pre><code>
     *   EnumDeclaration:
     *      { ExtendedModifier } <b>enum</b> Identifier
     *           [<b>implements</b> Type { <b>,</b> Type }]
     *            <b>{</b>
     *            [EnumConstantDeclaration { <b>,</b> EnumConstantDeclaration } ]
     *            [ <b>;</b> { ClassBodyDeclaration | <b>;</b> } ]
     *            <b>}</b>
     * </code></pre>
     *
     * @param node the node to visit
     * @return true to allow for children, false otherwise
     */
    public boolean visit(EnumDeclaration node) {
        startTypeMember();
        startLine();
        visitModifiers(node);
        addTokenBySearching("enum", node);
        addToken(node.getName());
        List interfaces = node.superInterfaceTypes();
        if (!interfaces.isEmpty()) {
            addTokenBySearching("implements", node);
            visitList(interfaces, node, ",");
        }
        endLine();
        startBlock();
        addVirtualBlockStart(node);
        visitList(node.enumConstants(), node, (String) null);
        visitList(node.bodyDeclarations(), node, (String) null);
        endBlock();
        addVirtualBlockEnd(node);
        return false;
    }

    public boolean visit(ExpressionStatement node) {
        startLine();
        node.getExpression().accept(this);
        endLine(node);
        return false;
    }

    public boolean visit(FieldAccess node) {
        SimpleName name = node.getName();
        node.getExpression().accept(this);
        // In merged mode the ".name" part is replaced by one placeholder spanning the whole
        // access. The field name still goes to the identifier list in both modes.
        if (mergeIdentifiers) {
            if (mapToMetaType) {
                addToken("{type}", node);
            } else {
                if (useBindings) {
                    ITypeBinding binding = node.resolveTypeBinding();
                    addToken(getTypeNameByBindingOrType(binding, null), node);
                } else {
                    addToken("field", node);
                }
            }
        } else {
            addTokenBySearching(".", node);
            addToken(name);
        }
        addIdentifier(name.getIdentifier());
        return false;
    }

    public boolean visit(FieldDeclaration node) {
        startTypeMember();
        startLine();
        visitModifiers(node);
        node.getType().accept(this);
        visitList(node.fragments(), node, ",");
        endLine(node);
        return false;
    }

    public boolean visit(ForStatement node) {
        startBlock();
        startLine();
        addToken("for", node.getStartPosition());
        addTokenBySearching("(", node);
        visitList(node.initializers(), node, ",");
        addTokenBySearching(";", node);
        Expression expr = node.getExpression();
        if (expr != null) {
            expr.accept(this);
        }
        addTokenBySearching(";", node);
        visitList(node.updaters(), node, ",");
        addTokenBySearching(")", node);
        endLine();
        Statement body = node.getBody();
        visitBody(body, false);
        endBlock();
        return false;
    }

    public boolean visit(IfStatement node) {
        startBlock();
        startLine();
        addToken("if", node.getStartPosition());
        addTokenBySearching("(", node);
        node.getExpression().accept(this);
        addTokenBySearching(")", node);
        endLine();
        Statement then = node.getThenStatement();
        visitBody(then, false);
        Statement elze = node.getElseStatement();
        // The else part starts a sequence of its own, separate from the then part.
        if (elze != null) {
            endBlock();
            startBlock();
            startLine();
            // "else" is not an AST node, so it is searched starting at the last character of the
            // then statement.
            addToken("else", findStartOfTokenAfter("else", then, node));
            endLine();
            visitBody(elze, false);
        }
        endBlock();
        return false;
    }

    public boolean visit(ImportDeclaration node) {
        return false;
    }

    public boolean visit(InfixExpression node) {
        String operator = node.getOperator().toString();
        node.getLeftOperand().accept(this);
        addTokenBySearching(operator, node);
        node.getRightOperand().accept(this);
        List operands = node.extendedOperands();
        if (!operands.isEmpty()) {
            // In "a + b + c + d", the left and right operands are a and b and the extended
            // operands are c and d. This emits the "+" before c, and visitList emits the one
            // before d.
            addTokenBySearching(operator, node);
            visitList(node.extendedOperands(), node, operator);
        }
        return false;
    }

    public boolean visit(InstanceofExpression node) {
        node.getLeftOperand().accept(this);
        addTokenBySearching("instanceof", node);
        node.getRightOperand().accept(this);
        return false;
    }

    public boolean visit(Initializer node) {
        startTypeMember();
        startLine();
        visitModifiers(node);
        endLine();
        node.getBody().accept(this);
        return false;
    }

    public boolean visit(Javadoc node) {
        return false;
    }

    public boolean visit(LabeledStatement node) {
        startLine();
        addToken(node.getLabel());
        addTokenBySearching(":", node);
        endLine();
        node.getBody().accept(this);
        return false;
    }

    public boolean visit(LineComment node) {
        return false;
    }

    /**
     * Visits the <code>@Marker</code> annotation node.
     * <pre><code>
     *     MarkerAnnotation:
     *             <b>@</b> TypeName
     * </code></pre>
     *
     * @param node the annotation node to visit
     * @return whether to visit the children
     */
    public boolean visit(MarkerAnnotation node) {
        Name name = node.getTypeName();
        // The '@' is always the first character of an annotation node.
        addToken("@", node.getStartPosition());
        if (mapToMetaType) {
            addToken("{type}", name);
        } else {
            if (useBindings) {
                addToken(getTypeNameByBindingOrType(name.resolveBinding(), null), name);
            } else {
                addSimpleNameOrPrimitiveType(getSimpleName(name));
            }
        }
        // Virtual parentheses make the marker annotation hash like one with an empty argument list
        addVirtualToken("(");
        addVirtualToken(")");
        return false;
    }

    public boolean visit(MemberRef node) {
        return false;
    }

    public boolean visit(MemberValuePair node) {
        addToken(node.getName());
        addTokenBySearching("=", node);
        node.getValue().accept(this);
        return false;
    }

    public boolean visit(MethodRef node) {
        return false;
    }

    public boolean visit(MethodRefParameter node) {
        return false;
    }

    public boolean visit(MethodDeclaration node) {
        startTypeMember();
        startLine();
        visitModifiers(node);
        if (node.getAST().apiLevel() == AST.JLS3) {
            visitList(node.typeParameters(), node, ",");
        }
        if (node.isConstructor()) {
            if (mapToMetaType) {
                SimpleName name = node.getName();
                int start = name.getStartPosition();
                // The placeholder spans the constructor name, from its start to its last
                // character.
                addToken("constructor", start, start + name.getLength() - 1);
            } else {
                addToken(node.getName());
            }
        } else {
            Type ret = ASTNodeUtilities.getReturnType(node);
            if (ret != null) {
                ret.accept(this);
            }
            // A method's own name never enters the hash. Only the virtual "method" token does, and
            // the name is kept in the identifier list. Methods that differ only by name therefore
            // hash alike.
            addVirtualToken("method");
            addIdentifier(node.getName().getIdentifier());
        }
        addTokenBySearching("(", node);
        visitList(node.parameters(), node, ",");
        addTokenBySearching(")", node);
        List thrown = node.thrownExceptions();
        if (!thrown.isEmpty()) {
            addTokenBySearching("throws", node);
            visitList(thrown, node, ",");
        }
        endLine();
        visitBody(node.getBody(), true);
        return false;
    }

    public boolean visit(MethodInvocation node) {
        Expression expr = node.getExpression();
        if (expr != null) {
            expr.accept(this);
            addTokenBySearching(".", node);
        }
        if (node.getAST().apiLevel() == AST.JLS3) {
            visitList(node.typeArguments(), node, ",");
        }
        addToken(node.getName());
        addTokenBySearching("(", node);
        visitList(node.arguments(), node, ",");
        if (blockStart == UNKNOWN) {
            addToken(")", node.getStartPosition() + node.getLength() - 1);
        } else {
            addTokenBySearching(")", node);
        }
        return false;
    }

    public boolean visit(Modifier node) {
        if (mapToMetaType) {
            addToken("[modifier]", node);
        } else {
            addToken(node.getKeyword().toString(), node);
        }
        return false;
    }

    /**
     * Visits the annotation node representation in the following form.
     * <pre><code>
     *   NormalAnnotation:
     *      <b>@</b> TypeName
     *         <b>(</b> [ MemberValuePair { <b>,</b> MemberValuePair} ] <b>)</b>
     * </code></pre>
     *
     * @param node the node to visit
     * @return whether to visit the children
     */
    public boolean visit(NormalAnnotation node) {
        Name name = node.getTypeName();
        addToken("@", node.getStartPosition());
        if (mapToMetaType) {
            addToken("{type}", name);
        } else {
            if (useBindings) {
                addToken(getTypeNameByBindingOrType(name.resolveBinding(), name), name);
            } else {
                addToken(getSimpleName(name).toString(), name);
            }
        }
        addTokenBySearching("(", node);
        visitList(node.values(), node, ",");
        addTokenBySearching(")", node);
        return false;
    }

    public boolean visit(NullLiteral node) {
        if (mergeConstants) {
            if (mapToMetaType) {
                addToken("[constant]", node);
            } else {
                addToken("[null]", node);
            }
        } else {
            addToken("null", node);
        }
        return false;
    }

    public boolean visit(NumberLiteral node) {
        if (mergeConstants) {
            if (mapToMetaType) {
                addToken("[constant]", node);
            } else {
                if (useBindings) {
                    // With bindings, a literal is replaced by its type name. 1 and 2 then hash
                    // alike, while 1 and 1L differ.
                    addToken(getTypeNameByBindingOrType(node.resolveTypeBinding(), null), node);
                } else {
                    addToken("[NumberLiteral]", node);
                }
            }
        } else {
            addToken(node.getToken(), node);
        }
        return false;
    }

    public boolean visit(PackageDeclaration node) {
        return false;
    }

    public boolean visit(ParameterizedType node) {
        if (mapToMetaType) {
            addToken("{type}", node);
        } else {
            if (useBindings) {
                addToken(getTypeNameByBindingOrType(node.resolveBinding(), node), node);
            } else {
                addToken(getTypeNameString(node), node);
            }
        }
        return false;
    }

    public boolean visit(ParenthesizedExpression node) {
        if (includeParenthesesInExpressions) {
            addTokenBySearching("(", node);
        }
        node.getExpression().accept(this);
        if (includeParenthesesInExpressions) {
            addTokenBySearching(")", node);
        }
        return false;
    }

    public boolean visit(PostfixExpression node) {
        node.getOperand().accept(this);
        addTokenBySearching(node.getOperator().toString(), node);
        return false;
    }

    public boolean visit(PrefixExpression node) {
        addToken(node.getOperator().toString(), node.getStartPosition());
        node.getOperand().accept(this);
        return false;
    }

    public boolean visit(PrimitiveType node) {
        if (mapToMetaType) {
            addToken("{type}", node);
        } else {
            if (useBindings) {
                addToken(getTypeNameByBindingOrType(node.resolveBinding(), node), node);
            } else {
                addToken(getTypeNameString(node), node);
            }
        }
        return false;
    }

    public boolean visit(QualifiedName node) {
        // In merged mode the whole dotted name becomes one token, and its full text is kept as a
        // single identifier.
        if (mergeIdentifiers) {
            if (useBindings) {
                addToken(getTypeNameByBindingOrType(node.resolveTypeBinding(), node), node);
            } else {
                addToken("{type}", node);
            }
            addIdentifier(ASTNodeUtilities.toString(node));
        } else {
            node.getQualifier().accept(this);
            addTokenBySearching(".", node);
            addToken(node.getName());
        }
        return false;
    }

    public boolean visit(QualifiedType node) {
        if (mapToMetaType) {
            addToken("{type}", node);
        } else {
            if (useBindings) {
                addToken(getTypeNameByBindingOrType(node.resolveBinding(), node), node);
            } else {
                addToken(getTypeNameString(node), node);
            }
        }
        return false;
    }

    public boolean visit(ReturnStatement node) {
        startLine();
        addToken("return", node.getStartPosition());
        Expression expr = node.getExpression();
        if (expr != null) {
            expr.accept(this);
        }
        endLine(node);
        return false;
    }

    public boolean visit(SimpleName node) {
        if (mergeIdentifiers) {
            if (useBindings) {
                addToken(getTypeNameByBindingOrType(node.resolveTypeBinding(), node), node);
            } else {
                addToken("{type}", node);
            }
        } else {
            addToken(node);
        }
        // The identifier is recorded whether or not the name itself was merged into a placeholder.
        addIdentifier(ASTNodeUtilities.toString(node));
        return false;
    }

    public boolean visit(SimpleType node) {
        if (mapToMetaType) {
            addToken("{type}", node);
        } else {
            if (useBindings) {
                addToken(getTypeNameByBindingOrType(node.resolveBinding(), node), node);
            } else {
                addToken(getTypeNameString(node), node);
            }
        }
        return false;
    }

    public boolean visit(SingleMemberAnnotation node) {
        addToken("@", node.getStartPosition());
        Name name = node.getTypeName();
        if (mapToMetaType) {
            addToken("{type}", node.getTypeName());
        } else {
            if (useBindings) {
                addToken(getTypeNameByBindingOrType(name.resolveTypeBinding(), name), name);
            } else {
                addToken(getSimpleName(name).toString(), name);
            }
        }
        addTokenBySearching("(", node);
        // The virtual "value =" makes @A(x) hash like @A(value = x).
        addVirtualToken("value");
        addVirtualToken("=");
        node.getValue().accept(this);
        addTokenBySearching(")", node);
        return false;
    }

    public boolean visit(SingleVariableDeclaration node) {
        int nDimensions = node.getExtraDimensions();
        visitModifiers(node);
        Type type = node.getType();
        if (mapToMetaType) {
            addToken("{type}", type);
        } else {
            if (useBindings) {
                addToken(getTypeNameByBindingOrType(type.resolveBinding(), type), type);
            } else {
                addSimpleNameOrPrimitiveType(getSimpleNameOrPrimitiveType(type));
            }
        }
        // Extra dimensions are the brackets written after the name. In the normalized form they
        // are emitted before the name, so "long dbl[]" hashes like "long[] dbl". Their positions
        // are still found after the name.
        if (normalizeArrayDeclarations) {
            // Normalize array definitions
            for (int i = 0; i < nDimensions; i++) {
                addTokenBySearching("[", node);
                addTokenBySearching("]", node);
            }
        }
        if ((node.getAST().apiLevel() == AST.JLS3) && node.isVarargs()) {
            addTokenBySearching("...", node);
        }
        SimpleName name = node.getName();
        if (mergeIdentifiers) {
            if (mapToMetaType) {
                addToken("{type}", name);
            } else {
                if (useBindings) {
                    addToken(getTypeNameByBindingOrType(node.resolveBinding(), node.getType()), name);
                } else {
                    addToken(getTypeNameString(type), name);
                }
            }
            addIdentifier(name.getIdentifier());
        } else {
            addToken(name);
        }
        // Without normalization the brackets keep their source place after the name.
        if (!normalizeArrayDeclarations) {
            // Non-normalized array definitions
            for (int i = 0; i < nDimensions; i++) {
                addTokenBySearching("[", node);
                addTokenBySearching("]", node);
            }
        }
        Expression initializer = node.getInitializer();
        if (initializer != null) {
            addTokenBySearching("=", node);
            initializer.accept(this);
        }
        return false;
    }

    public boolean visit(StringLiteral node) {
        if (mergeConstants) {
            if (mapToMetaType) {
                addToken("[constant]", node);
            } else {
                addToken("[java.lang.String]", node);
            }
        } else {
            addToken(node.getEscapedValue(), node);
        }
        return false;
    }

    public boolean visit(SuperConstructorInvocation node) {
        Expression expr = node.getExpression();
        if (expr != null) {
            expr.accept(this);
            addTokenBySearching(".", node);
        }
        List typeArguments = null;
        if (node.getAST().apiLevel() == AST.JLS3) {
            typeArguments = node.typeArguments();
            visitList(typeArguments, node, ",");
        }
        if ((expr == null) && (typeArguments == null)) {
            addToken("super", node.getStartPosition());
        } else {
            addTokenBySearching("super", node);
        }
        addTokenBySearching("(", node);
        visitList(node.arguments(), node, ",");
        addTokenBySearching(")", node);
        return false;
    }

    public boolean visit(SuperFieldAccess node) {
        if (mergeIdentifiers) {
            if (mapToMetaType) {
                addToken("[super]", node);
            } else {
                if (useBindings) {
                    addToken(getTypeNameByBindingOrType(node.resolveTypeBinding(), node.getName()), node);
                } else {
                    addToken("[super]", node);
                }
            }
            addIdentifier(node.getName().getIdentifier());
        } else {
            Name qualifier = node.getQualifier();
            if (qualifier != null) {
                addToken(qualifier);
                addTokenBySearching(".", node);
            }
            addTokenBySearching("super", node);
            addTokenBySearching(".", node);
            addToken(node.getName());
        }
        return false;
    }

    public boolean visit(SuperMethodInvocation node) {
        Name qualifier = node.getQualifier();
        // A bare super call, or any super call under mapToMetaType, gets a virtual "super" that
        // has no source position.
        if (mapToMetaType || (qualifier == null)) {
            addVirtualToken("super");
        } else {
            qualifier.accept(this);
            addTokenBySearching(".", node);
            addTokenBySearching("super", node);
        }
        addTokenBySearching(".", node);
        if (node.getAST().apiLevel() == AST.JLS3) {
            visitList(node.typeArguments(), node, ",");
        }
        if (mapToMetaType) {
            addToken("method", node.getName());
        } else {
            addToken(node.getName());
        }
        addTokenBySearching("(", node);
        visitList(node.arguments(), node, ",");
        addTokenBySearching(")", node);
        return false;
    }

    public boolean visit(SwitchCase node) {
        startLine();
        if (node.isDefault()) {
            addToken("default", node.getStartPosition());
        } else {
            addToken("case", node.getStartPosition());
            Expression expr = node.getExpression();
            expr.accept(this);
        }
        addTokenBySearching(":", node);
        endLine(node);
        return false;
    }

    /**
     * The switch statement is modeled by the following format.
     * <pre><code>
     * SwitchStatement:
     * <b>switch</b> <b>(</b>  Expression <b>)</b>
     * <b>{</b>
     * { SwitchCase | Statement } =
     * <b>}</b>
     * </code></pre>
     * The switch cases and statements are all parsed as one block.
     */
    public boolean visit(SwitchStatement node) {
        startLine();
        addToken("switch", node.getStartPosition());
        addTokenBySearching("(", node);
        node.getExpression().accept(this);
        addTokenBySearching(")", node);
        endLine();
        // Case labels and statements form one sequence. Any nested block still splits it as usual.
        startBlock();
        addVirtualBlockStart(node);
        visitList(node.statements(), node, (String) null);
        addVirtualBlockEnd(node);
        endBlock();
        return false;
    }

    public boolean visit(SynchronizedStatement node) {
        startLine();
        addToken("synchronized", node.getStartPosition());
        addTokenBySearching("(", node);
        node.getExpression().accept(this);
        addTokenBySearching(")", node);
        // No block is opened around the statement itself. Only the body Block opens one, and the
        // header line is already flushed.
        endLine();
        node.getBody().accept(this);
        return false;
    }

    public boolean visit(TagElement node) {
        return false;
    }

    public boolean visit(TextElement node) {
        return false;
    }

    public boolean visit(ThisExpression node) {
        Name name = node.getQualifier();
        // A qualified this under mapToMetaType collapses to a bare "this" spanning the whole
        // expression.
        if ((name == null) || mapToMetaType) {
            addToken("this", node);
        } else {
            name.accept(this);
            addTokenBySearching(".", node);
            addTokenBySearching("this", node);
        }
        return false;
    }

    public boolean visit(ThrowStatement node) {
        startLine();
        addToken("throw", node.getStartPosition());
        node.getExpression().accept(this);
        // endLine() without the node ends the item set at the last token added, so a trailing ';'
        // is not included in its length.
        endLine();
        return false;
    }

    /**
     * Visit the Try Statement, which uses the following format.
     * <pre><code>
     *   TryStatement:
     *          <b>try</b> Block
     *             { CatchClause }
     *             [ <b>finally</b> Block ]
     * </code></pre>
     * The finally block starts a new block after all catch clauses have been visited.
     *
     * @param node the TryStatement node to visit
     * @return whether to visit the subnodes.
     */
    public boolean visit(TryStatement node) {
        startBlock();
        startLine();
        addToken("try", node.getStartPosition());
        endLine();
        visitBody(node.getBody(), false);
        List catches = node.catchClauses();
        visitList(catches, node, (String) null);
        Block finalize = node.getFinally();
        // Like else, finally starts a new sequence after all catch clauses.
        if (finalize != null) {
            endBlock();
            startBlock();
            startLine();
            ASTNode lastBlock;
            // The keyword is searched after the last catch clause, or after the try body when
            // there are no catch clauses.
            if (catches.isEmpty()) {
                lastBlock = node.getBody();
            } else {
                lastBlock = (ASTNode) catches.get(catches.size() - 1);
            }
            addToken("finally", findStartOfTokenAfter("finally", lastBlock, node));
            finalize.accept(this);
        }
        endBlock();
        return false;
    }

    /**
     * Visits the type declaration node. The format for the type declaration node is as follows.
     * <pre><code>
     * TypeDeclaration:
     * { ExtendedModifier }  ( <b>class</b> | <b>interface</b> )
     * Identifier
     * [ <b>extends</b> Type
     * | <b>extends</b> Type { <b>,</b> Type } ]
     * [ <b>implements</b> Type
     * | <b>implements</b> Type { <b>,</b> Type } ]
     * <b>{</b>
     * { ClassBodyDeclaration | <b>;</b> }
     * <b>}</b>
     * </code></pre>
     *
     * @param node the node to visit
     */
    public boolean visit(TypeDeclaration node) {
        startTypeMember();
        startLine();
        visitModifiers(node);
        if (node.isInterface()) {
            // With no positioned token since the last recorded block, for example no modifiers,
            // the keyword is taken to lie at the node start. Otherwise it is searched after the
            // modifiers already added.
            if (blockStart == UNKNOWN) {
                addToken("interface", node.getStartPosition());
            } else {
                addTokenBySearching("interface", node);
            }
        } else {
            if (blockStart == UNKNOWN) {
                addToken("class", node.getStartPosition());
            } else {
                addTokenBySearching("class", node);
            }
        }
        addToken(node.getName());
        if (node.getAST().apiLevel() == AST.JLS3) {
            visitList(node.typeParameters(), node, ",");
            Type superClass = node.getSuperclassType();
            if (superClass != null) {
                addTokenBySearching("extends", node);
                superClass.accept(this);
            }
        } else {
            Name superClass = node.getSuperclass();
            if (superClass != null) {
                addTokenBySearching("extends", node);
                superClass.accept(this);
            }
        }
        List superInterfaceTypes = node.superInterfaceTypes();
        // Superinterfaces are reduced to SimpleName nodes, so their type arguments are not
        // tokenized. They are then visited as names, which mergeIdentifiers governs rather than
        // mapToMetaType.
        List superInterfaces = new ArrayList();
        Iterator iter = superInterfaceTypes.iterator();
        while (iter.hasNext()) {
            Type type = (Type) iter.next();
            superInterfaces.add(getSimpleName(type));
        }
        if (!superInterfaces.isEmpty()) {
            if (node.isInterface()) {
                // An interface lists its superinterfaces after "extends", and a class lists them
                // after "implements".
                addTokenBySearching("extends", node);
            } else {
                addTokenBySearching("implements", node);
            }
            visitList(superInterfaces, node, ",");
        }
        startBlock();
        addVirtualBlockStart(node);
        visitList(node.bodyDeclarations(), node, (String) null);
        endBlock();
        addVirtualBlockEnd(node);
        return false;
    }

    /**
     * Return the simple name or primitive type represented by a {@link Type}
     * node. For example, {@code String} for a {@code java.lang.String}.
     */
    private ASTNode getSimpleNameOrPrimitiveType(Type t) {
        // Arrays and parameterized types reduce to their element or base type, and qualified names
        // to their last segment. A wildcard, or any unhandled kind, raises AssertionError.
        if (t instanceof ArrayType) {
            ArrayType a = (ArrayType) t;
            return getSimpleNameOrPrimitiveType(a.getElementType());
        } else if (t instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) t;
            return getSimpleNameOrPrimitiveType(p.getType());
        } else if (t instanceof QualifiedType) {
            QualifiedType q = (QualifiedType) t;
            return q.getName();
        } else if (t instanceof PrimitiveType) {
            PrimitiveType p = (PrimitiveType) t;
            return p;
        } else if (t instanceof SimpleType) {
            SimpleType s = (SimpleType) t;
            return getSimpleName(s.getName());
        } else if (t instanceof WildcardType) {
            throw new AssertionError("Wildcard type " + t + " was way unexpected in this place.");
        }
        throw new AssertionError("Could not get simple name of type " + t);
    }

    /**
     * Return the simple name represented by a {@link Type} node.  For example,
     * {@code String} will be returned for a {@code java.lang.String}.
     */
    private SimpleName getSimpleName(Type t) {
        ASTNode name = getSimpleNameOrPrimitiveType(t);
        // A primitive type is rejected here because callers need a SimpleName.
        if (name instanceof PrimitiveType) {
            throw new AssertionError("Primitive type " + name + " was not expected here.");
        }
        return (SimpleName) name;
    }

    /**
     * Return the simple name represented by a {@link Name} node.  For example,
     * {@code String} will be returned for a {@code java.lang.String}.
     */
    private SimpleName getSimpleName(Name n) {
        // Only the last segment of a qualified name is kept. "java.lang.String" gives "String".
        if (!(n instanceof QualifiedName)) {
            return (SimpleName) n;
        }
        return ((QualifiedName) n).getName();
    }

    /**
     * Return the simple name represented by a {@link Type} node.  For example,
     * "String" will be returned for a "java.lang.String".
     */
    private String getSimpleNameString(Type t) {
        SimpleName name = getSimpleName(t);
        return name.getIdentifier();
    }

    /**
     * Return a string representation of a type: the string form of
     * getSimpleNameOrPrimitiveType(t).
     */
    private String getTypeNameString(Type t) {
        return getSimpleNameOrPrimitiveType(t).toString();
    }

    public boolean visit(TypeDeclarationStatement node) {
        node.getDeclaration().accept(this);
        return false;
    }

    /**
     * Visits the type literal node. The type literal represents the class instance
     * with a given expression. It follows the following format.
     * <pre><code>
     * TypeLiteral:
     * Type { <b>[</b> <b>]</b> } <b>.</b> <b>class</b>
     * <b>void</b> <b>.</b> <b>class</b>
     * </code></pre>
     *
     * @param node the node to visit
     */
    public boolean visit(TypeLiteral node) {
        node.getType().accept(this);
        addTokenBySearching(".", node);
        addTokenBySearching("class", node);
        return false;
    }

    public boolean visit(TypeParameter node) {
        SimpleName name = node.getName();
        if (mergeIdentifiers) {
            if (mapToMetaType) {
                addToken("{type}", name);
            } else {
                addToken("{java.lang.Class}", name);
            }
            addIdentifier(name.getIdentifier());
        } else {
            addToken(name);
        }
        List bounds = node.typeBounds();
        if (!bounds.isEmpty()) {
            addTokenBySearching("extends", node);
            visitList(bounds, node, "&");
        }
        return false;
    }

    public boolean visit(VariableDeclarationExpression node) {
        visitModifiers(node);
        node.getType().accept(this);
        visitList(node.fragments(), node, ",");
        return false;
    }

    public boolean visit(VariableDeclarationStatement node) {
        startLine();
        visitModifiers(node);
        node.getType().accept(this);
        visitList(node.fragments(), node, ",");
        endLine(node);
        return false;
    }

    public boolean visit(VariableDeclarationFragment node) {
        SimpleName name = node.getName();
        if (mergeIdentifiers) {
            if (useBindings) {
                addToken(getTypeNameByBindingOrType(node.resolveBinding(), name), name);
            } else {
                addToken("{type}", name);
            }
            addIdentifier(name.getIdentifier());
        } else {
            addToken(name);
        }
        // getExtraDimensions counts brackets after the name. "int a[][]" gives 2, and each pair is
        // searched after the name.
        int nDimensions = node.getExtraDimensions();
        for (int i = 0; i < nDimensions; i++) {
            addTokenBySearching("[", node);
            addTokenBySearching("]", node);
        }
        Expression initializer = node.getInitializer();
        if (initializer != null) {
            addTokenBySearching("=", node);
            initializer.accept(this);
        }
        return false;
    }

    public boolean visit(WhileStatement node) {
        startBlock();
        startLine();
        addToken("while", node.getStartPosition());
        addTokenBySearching("(", node);
        node.getExpression().accept(this);
        addTokenBySearching(")", node);
        endLine();
        visitBody(node.getBody(), false);
        endBlock();
        return false;
    }

    public boolean visit(WildcardType node) {
        // Without bindings a wildcard adds no token.
        if (useBindings) {
            addToken(getTypeNameByBindingOrType(node.resolveBinding(), node), node);
        }
        return false;
    }

    /**
     * Adds a token for the given Name at its postion in the code,
     * if it can.  Name is a QualifiedName or SimpleName so this
     * will add prefix names in addition to postfix ones.
     */
    private void addToken(Name name) {
        // The qualifier is emitted before the dot and the last segment, so "a.b.c" yields a . b .
        // c in source order.
        if (name instanceof SimpleName) {
            addToken(((SimpleName) name).getIdentifier(), name.getStartPosition());
        } else if (name instanceof QualifiedName) {
            QualifiedName qualifiedName = (QualifiedName) name;
            addToken(qualifiedName.getQualifier());
            addTokenBySearching(".", name);
            addToken(qualifiedName.getName());
        } else {
            throw new InternalParseException("Unknown kind of name: " + name.getClass().getName());
        }
    }

    /**
     * Adds a token for the given string at the position of its first
     * occurrence. Search occurs on a subset of the code that starts at the
     * current end of the block.
     */
    private void addTokenBySearching(String token, ASTNode searchLimits) {
        // The search starts after the furthest token so far and must end within searchLimits.
        int start = findStartOfToken(token, searchLimits);
        addToken(token, start);
    }

    /**
     * Adds a token that is either a simple name or the name of a primitive type,
     * using the string form of the node at the node's position.
     */
    private void addSimpleNameOrPrimitiveType(ASTNode node) {
        addToken(node.toString(), node);
    }

    /**
     * Adds a token for the given string at the position specified in
     * the ASTNode parameter.
     */
    private void addToken(String token, ASTNode node) {
        int start = node.getStartPosition();
        // This is used when a placeholder replaces a node's text. It spans the node, so a node at
        // 50 with length 6 covers 50 to 55.
        int end = start + node.getLength() - 1;
        addToken(token, start, end);
    }

    /**
     * Adds a token for the given string at the specified offset.  The
     * token must not include block comments and it must be the complete
     * string representation of the original token.
     */
    private void addToken(String token, int tokenStart) {
        // The end is derived from the text length, so the token must appear literally at
        // tokenStart. "return" at 200 ends at 205.
        addToken(token, tokenStart, tokenStart + token.length() - 1);
    }

    /**
     * Adds a token for the given string at the specified offset.  The
     * token must not include block comments and it must be the complete
     * string representation of the original token.
     */
    private void addToken(String token, int tokenStart, int tokenEnd) {
        // An empty token is dropped entirely, with no hash change, count or position update.
        if (token.length() == 0) {
            return;
        }
        addVirtualToken(token);
        if (blockStart == UNKNOWN) {
            blockStart = tokenStart;
        }
        // blockEnd and lastTokenEnd only move forward. A token added out of source order, such as
        // the normalized array brackets emitted before a parameter name, leaves them at the
        // furthest point already reached, so the following searches still start after it.
        blockEnd = Math.max(blockEnd, tokenEnd);
        lastTokenStart = tokenStart;
        lastTokenEnd = Math.max(lastTokenEnd, tokenEnd);
        if (lastStatementStart < 0) {
            lastStatementStart = lastTokenStart;
        }
    }

    /**
     * Adds a virtual representation of a token to the current
     * line without recording a source position.  This
     * method can be used to add tokens that don't exist in the
     * original source code.
     */
    private void addVirtualToken(String token) {
        // A space is inserted only between two tokens that would otherwise run together as one
        // identifier. "return" then "x" hashes as "return x", while "x" then "(" hashes as "x(".
        // The token must be non-empty, because its first and last characters are read.
        if (lastCharIdentifier && Character.isJavaIdentifierPart(token.charAt(0))) {
            hashBuilder.append(' ');
        }
        hashBuilder.append(token);
        lastCharIdentifier = Character.isJavaIdentifierPart(token.charAt(token.length() - 1));
        inStatement = true;
        countOfTokensInLine++;
    }

    /**
     * Records a virtual open brace at the start of a node that is not a block.
     *
     * @param astNode the node causing this open brace.
     */
    private void addVirtualBlockStart(ASTNode astNode) {
        // A Block records its own braces in visit(Block), so other nodes get virtual braces
        // covering their whole extent.
        if (!(astNode instanceof Block)) {
            addBrace(true, astNode.getStartPosition());
        }
    }

    /**
     * Records a virtual close brace at the end of a node that is not a block.
     *
     * @param node the node which was closed by this brace;
     */
    private void addVirtualBlockEnd(ASTNode node) {
        if (!(node instanceof Block)) {
            addBrace(false, node.getStartPosition() + node.getLength() - 1);
        }
    }

    private void addBrace(boolean open, int startPosition) {
        if (open) {
            // A brace is tied to the last item set already recorded, so the pending line must be
            // flushed first. startBlock does that before every addVirtualBlockStart. Example:
            // after item sets 0 to 4, itemSetIndex is 5 and the brace is attached to item set 4.
            bracesMap.addOpenBrace(itemSetIndex - 1, startPosition);
        } else {
            bracesMap.addCloseBrace(itemSetIndex - 1, startPosition);
        }
    }

    private void addIdentifier(String identifier) {
        lineIdentifiers.add(identifier);
    }

    /**
     * Starts a new item in the list being constructed in parsing this
     * compilation unit.
     */
    private void startLine() {
        updateLineInfo();
    }

    /**
     * Ends an item in the list being constructed in parsing this
     * compilation unit.
     *
     * @param node the node that ended the line
     */
    private void endLine(ASTNode node) {
        int oldEnd = lastTokenEnd;
        // The statement is taken to end at the node's last character, so its recorded length
        // includes a trailing ';'. For "return x;" at 10 with length 9, lastTokenEnd becomes 18.
        lastTokenEnd = node.getStartPosition() + node.getLength() - 1;
        // A decrease means some token was positioned beyond the statement node. This is only
        // reported when the named trace option is on and never changes the result.
        if ((lastTokenEnd < oldEnd) && Tracer.isTracing("com.lanrivia.eclipse.analysis.similarcode/debug/javaSourceParser")) {
            PrintStringWriter writer = new PrintStringWriter();
            writer.print("lastTokenEnd has suspiciously decreased from ");
            writer.print(oldEnd);
            writer.print(" to ");
            writer.println(lastTokenEnd);
            writer.print("statement real class is ");
            if (node instanceof ExpressionStatement) {
                writer.println(((ExpressionStatement) node).getExpression().getClass().getName());
            } else {
                writer.println(node.getClass().getName());
            }
            writer.print("!! code is ");
            writer.println(sourceCode.substring(lastTokenEnd, oldEnd + 1));
            writer.print("!! full code is ");
            writer.print(sourceCode.substring(lastStatementStart, Math.min(oldEnd + 10, sourceCode.length())));
            Tracer.trace("com.lanrivia.eclipse.analysis.similarcode/debug/javaSourceParser", writer.toString());
        }
        updateLineInfo();
    }

    /**
     * Ends an item in the list being constructed in parsing this
     * compilation unit.
     */
    private void endLine(String token, ASTNode node) {
        int end = findStartOfToken(token, node);
        lastTokenEnd = Math.max(lastTokenEnd, end);
        updateLineInfo();
    }

    /**
     * Ends an item in the list being constructed in parsing this
     * compilation unit.
     */
    private void endLine() {
        updateLineInfo();
    }

    private void updateLineInfo() {
        if (inStatement) {
            if (lastTokenEnd <= 0) {
                System.out.println("Holy my! Sir, you've just made me fear of dying hard!");
            }
            // The range is inclusive. A statement whose first token starts at 100 and whose last
            // character is at 105 has length 6.
            int length = lastTokenEnd - lastStatementStart + 1;
            if (length <= 0) {
                System.out.println("Oh, my! Expect bad location, sir.");
            }
            int hashValue = hashBuilder.getHashValue();
            // Each statement becomes one item set holding a single token count, hash, identifier
            // list, start and length, plus the current block depth. The item set index is taken
            // and then advanced, so indices within a member are consecutive.
            itemSets.add(new SCItemSet(itemSetIndex++, new int[]{countOfTokensInLine}, new int[]{hashValue}, new String[][]{lineIdentifiers.toArray(new String[lineIdentifiers.size()])}, blockDepth, new int[]{lastStatementStart}, new int[]{length}));
            hashBuilder.reset();
            inStatement = false;
            // This is cleared so the first token of the next statement is never preceded by a
            // separating space in its hash.
            lastCharIdentifier = false;
            lineIdentifiers.clear();
            lastStatementStart = -1;
            countOfTokensInLine = 0;
        }
    }

    /**
     * Records the current block and increases the block depth.
     */
    private void startBlock() {
        // A nested block ends the current sequence, and statements after it start a new one. The
        // method body "a(); if (x) { b(); } c();" yields the sequences [header], [a();], [if (x)],
        // [b();] and [c();]. An empty block yields none.
        recordCurrentBlock();
        blockDepth++;
    }

    /**
     * Records the current block and decreases the block depth.
     */
    private void endBlock() {
        // A block that closes also ends the current sequence. Statements that follow in the
        // enclosing block start a new one.
        recordCurrentBlock();
        blockDepth--;
    }

    private void recordCurrentBlock() {
        endLine();
        // Every recorded sequence needs at least one positioned token. Item sets built only from
        // virtual tokens leave blockStart unknown and abort the parse.
        if (itemSets.size() > 0) {
            if (blockStart == UNKNOWN) {
                throw new InternalParseException("Unknown start position for a block");
            }
            sequences.add(new SCSequence(
                    sequenceSource,
                    itemSets.toArray(new SCItemSet[itemSets.size()]),
                    clonePoolIndex));
            itemSets.clear();
        }
        // The reset makes the next positioned token the start of the following sequence, whether
        // or not this call recorded one.
        blockStart = UNKNOWN;
    }

    /**
     * The amount by which the item set index jumps ahead at each new type member.
     */
    private static int DIVIDE_FILE_INITIATION = 1000;

    /**
     * If true, each member declared at block depth below 2 starts a new sequence
     * and the item set index jumps ahead.
     */
    private boolean divideClassMembers = true;

    /**
     * Called at the start of each type member. If <b>divideClassMembers</b> is set and the
     * member is not nested, records the current block and moves the item set index ahead.
     */
    private void startTypeMember() {
        // Top-level types sit at depth 0 and their members at depth 1. Method bodies and anonymous
        // classes are at depth 2 or more, so only these outer declarations are split.
        if (divideClassMembers && (blockDepth < 2)) {
            recordCurrentBlock();
            // Example: starting at index 0, a class header gets 1000, and its first method's
            // header and statements get 2001 to 2007. The next method then starts at 3008. Item
            // sets of different members are therefore never consecutive.
            itemSetIndex += DIVIDE_FILE_INITIATION;
        }
    }

    /**
     * Visits a statement that is the body of a node being processed.
     * A block is visited directly; any other statement is visited inside
     * a new block, surrounded by virtual braces.
     *
     * @param body           the node to visit
     * @param incrementDepth whether to process depth
     */
    private void visitBody(Statement body, boolean incrementDepth) {
        if (body == null) {
            return;
        }
        // A Block records its own braces and opens its own sequence. Any other statement used as a
        // body is wrapped the same way with virtual braces, so "if (x) y();" and "if (x) { y(); }"
        // produce the same structure.
        if (body instanceof Block) {
            body.accept(this);
        } else {
            startBlock();
            addVirtualBlockStart(body);
            // finally keeps blockDepth and the braces balanced even when visiting the body throws.
            try {
                body.accept(this);
            } finally {
                endBlock();
                addVirtualBlockEnd(body);
            }
        }
    }

    /**
     * Visits each node of the list, adding the separator token, if any,
     * between consecutive nodes.
     */
    @SuppressWarnings({"unchecked"})
    private void visitList(List list, ASTNode searchLimit, String separatorToken) {
        visitList(list, searchLimit, separatorToken, null);
    }

    @SuppressWarnings({"unchecked"})
    private void visitList(List list, ASTNode searchLimit, String separatorToken, String separatorToken2) {
        // A null list is a no-op. Separators are searched only between elements, so an empty or
        // single-element list adds none.
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                if (separatorToken != null) {
                    addTokenBySearching(separatorToken, searchLimit);
                }
                if (separatorToken2 != null) {
                    addTokenBySearching(separatorToken2, searchLimit);
                }
            }
            ASTNode node = (ASTNode) list.get(i);
            node.accept(this);
        }
    }

    @SuppressWarnings({"unchecked"})
    private void visitStringList(List list, String separatorToken, ASTNode searchLimit) {
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if ((i > 0) && (separatorToken != null)) {
                addTokenBySearching(separatorToken, searchLimit);
            }
            String name = (String) list.get(i);
            addTokenBySearching(name, searchLimit);
            addIdentifier(name);
        }
    }

    @SuppressWarnings({"unchecked"})
    private void visitModifiers(BodyDeclaration node) {
        // JLS3 ASTs give modifiers and annotations as nodes with positions. Older ASTs give only
        // flags, whose positions are found by scanning the text.
        if (node.getAST().apiLevel() == AST.JLS3) {
            visitModifiers(node.modifiers(), node);
        } else {
            visitModifiers(node.getModifiers(), node.getStartPosition(), getEndOfModifiers(node));
        }
    }

    private int getEndOfModifiers(BodyDeclaration node) {
        // The modifier region ends where the first non-modifier element starts: the name for
        // types, methods and enum parts, the type for fields and annotation members, and the body
        // for initializers.
        if (node instanceof TypeDeclaration) {
            return ((TypeDeclaration) node).getName().getStartPosition();
        }
        if (node instanceof MethodDeclaration) {
            return ((MethodDeclaration) node).getName().getStartPosition();
        }
        if (node instanceof FieldDeclaration) {
            return ((FieldDeclaration) node).getType().getStartPosition();
        }
        if (node instanceof Initializer) {
            return ((Initializer) node).getBody().getStartPosition();
        }
        if (node instanceof EnumDeclaration) {
            return ((EnumDeclaration) node).getName().getStartPosition();
        }
        if (node instanceof EnumConstantDeclaration) {
            return ((EnumConstantDeclaration) node).getName().getStartPosition();
        }
        if (node instanceof AnnotationTypeDeclaration) {
            return ((AnnotationTypeDeclaration) node).getName().getStartPosition();
        }
        if (node instanceof AnnotationTypeMemberDeclaration) {
            return ((AnnotationTypeMemberDeclaration) node).getType().getStartPosition();
        }
        throw new InternalParseException("Unrecognized kind of body declaration: " + node.getClass().getName());
    }

    @SuppressWarnings({"unchecked"})
    private void visitModifiers(SingleVariableDeclaration node) {
        if (node.getAST().apiLevel() == AST.JLS3) {
            visitModifiers(node.modifiers(), node);
        } else {
            visitModifiers(node.getModifiers(), node.getStartPosition(), node.getType().getStartPosition());
        }
    }

    @SuppressWarnings({"unchecked"})
    private void visitModifiers(VariableDeclarationExpression node) {
        if (node.getAST().apiLevel() == AST.JLS3) {
            visitModifiers(node.modifiers(), node);
        } else {
            visitModifiers(node.getModifiers(), node.getStartPosition(), node.getType().getStartPosition());
        }
    }

    @SuppressWarnings({"unchecked"})
    private void visitModifiers(VariableDeclarationStatement node) {
        if (node.getAST().apiLevel() == AST.JLS3) {
            visitModifiers(node.modifiers(), node);
        } else {
            visitModifiers(node.getModifiers(), node.getStartPosition(), node.getType().getStartPosition());
        }
    }

    @SuppressWarnings({"unchecked"})
    private void visitModifiers(List modifiers, ASTNode searchLimit) {
        visitList(modifiers, searchLimit, null);
    }

    private void visitModifiers(int modifiers, int start, int end) {

        // This collects the start of every word between the declaration start and the end of its
        // modifiers. For "public static void m()" with end at "m", the starts are those of
        // "public", "static" and "void". addModifier then picks the word matching each flag.
        int[] starts = findModifierStarts(start, end);
        // Pre-JLS3 modifiers come as bit flags, so tokens are emitted in this fixed order rather
        // than source order. "static public" hashes the same as "public static".
        if (Modifier.isPublic(modifiers)) {
            addModifier("public", starts);
        }
        if (Modifier.isProtected(modifiers)) {
            addModifier("protected", starts);
        }
        if (Modifier.isPrivate(modifiers)) {
            addModifier("private", starts);
        }
        if (Modifier.isAbstract(modifiers)) {
            addModifier("abstract", starts);
        }
        if (Modifier.isStatic(modifiers)) {
            addModifier("static", starts);
        }
        if (Modifier.isFinal(modifiers)) {
            addModifier("final", starts);
        }
        if (Modifier.isSynchronized(modifiers)) {
            addModifier("synchronized", starts);
        }
        if (Modifier.isNative(modifiers)) {
            addModifier("native", starts);
        }
        if (Modifier.isTransient(modifiers)) {
            addModifier("transient", starts);
        }
        if (Modifier.isVolatile(modifiers)) {
            addModifier("volatile", starts);
        }
        if (Modifier.isStrictfp(modifiers)) {
            addModifier("strictfp", starts);
        }
    }

    /**
     * Return the starting offset of the first occurrence of token in
     * the text searching from blockEnd to the end of the text.
     */
    private int findStartOfToken(String token, ASTNode searchLimits) {
        if (blockEnd == UNKNOWN) {
            throw new AssertionError("Token " + token + " could never be found because the end of the block is unknown.");
        }
        // blockEnd is the furthest offset any positioned token has reached, and it is never reset
        // between blocks, so every search starts just past the last consumed token. Tokens
        // therefore have to be added in source order. If a token is positioned beyond the next
        // searched token, that search misses it and runs into later code or past searchLimits.
        int start = findStartOfTokenAfter(token, blockEnd + 1);
        checkFoundTokenAgainstLimit(token, searchLimits, start);
        return start;
    }

    private void checkFoundTokenAgainstLimit(String token, ASTNode searchLimits, int start) {
        // maxStart is the last character of the limiting node. For a node at 100 with length 20,
        // matches may start at 119 at most. A later match belongs to following code and raises
        // IllegalArgumentException, which parseCompilationUnit reports through its generic
        // Exception handler.
        int maxStart = searchLimits.getStartPosition() + searchLimits.getLength() - 1;
        if (start > maxStart) {
            throw new IllegalArgumentException("Could not find token \"" + token + "\" in " + searchLimits.toString());
        }
    }

    /**
     * Return the starting offset of the first occurrence of token in
     * the text searching from node to the end of the text.
     */
    private int findStartOfTokenAfter(String token, ASTNode node, ASTNode searchLimits) {
        int start = findStartOfTokenAfter(token, node.getStartPosition() + node.getLength() - 1);
        checkFoundTokenAgainstLimit(token, searchLimits, start);
        return start;
    }

    /**
     * Return the starting offset of the first occurrence of token in
     * the text searching from the given offset to the end of the text.
     */
    private int findStartOfTokenAfter(String token, int start) {
        int end = sourceCode.length();
        start = skipWhitespace(start);
        // Matching is textual and steps one character at a time, skipping whitespace and comments
        // between attempts. Any text that begins with the token matches, so searching "=" stops at
        // the first character of "==". Callers rely on the next such occurrence being the wanted
        // token.
        while ((start < end) && !sourceCode.startsWith(token, start)) {
            start = skipWhitespace(start + 1);
        }
        // Reaching the end of the text is an AssertionError, which parseCompilationUnit reports as
        // an internal parse error.
        if (start >= end) {
            throw new AssertionError("Token " + token + " not found.");
        }
        return start;
    }

    /**
     * Return an array of the offsets of all java identifiers in the
     * text between start and end.
     */
    private int[] findModifierStarts(int start, int end) {

        List modifierStarts = new ArrayList();
        start = skipWhitespace(start);
        while (start < end) {
            // Characters that cannot start an identifier, such as '@' or '(', are stepped over one
            // at a time. Comments are skipped by skipWhitespace, so words inside a Javadoc are not
            // collected.
            if (Character.isJavaIdentifierStart(sourceCode.charAt(start))) {
                modifierStarts.add(new Integer(start));
                start++;
                while ((start < end) && Character.isJavaIdentifierPart(sourceCode.charAt(start))) {
                    start++;
                }
            } else {
                start++;
            }
            start = skipWhitespace(start);
        }
        int[] result = new int[modifierStarts.size()];
        int i = 0;
        Iterator iter = modifierStarts.iterator();
        while (iter.hasNext()) {
            result[i++] = ((Integer) iter.next()).intValue();
        }
        return result;
    }

    /**
     * Skip whitespace and comments starting at the given start offset and
     * returning the first offset where a non-whitespace character is found.
     */
    private int skipWhitespace(int start) {
        int end = sourceCode.length();
        int loc = start;
        while (loc < end) {
            // An unterminated block comment consumes the rest of the text.
            if (sourceCode.startsWith("/*", loc)) {
                loc = sourceCode.indexOf("*/", loc + 2);
                if (loc < 0) {
                    return end;
                }
                loc += 2;
            } else if (sourceCode.startsWith("//", loc)) {
                end = sourceCode.length();
                loc += 2;
                // A line comment stops before the '\r' or '\n', which the whitespace branch then
                // skips.
                while ((loc < end) && (sourceCode.charAt(loc) != '\r') && (sourceCode.charAt(loc) != '\n')) {
                    loc++;
                }
            } else if (Character.isWhitespace(sourceCode.charAt(loc))) {
                loc++;
            } else {
                return loc;
            }
        }
        return end;
    }

    private void addModifier(String name, int[] starts) {
        for (int i = 0; i < starts.length; i++) {
            int start = starts[i];
            // The first collected word that begins with the modifier text supplies its position. A
            // modifier flag with no such word aborts the parse with InternalParseException.
            if ((start >= 0) && sourceCode.startsWith(name, start)) {
                addToken(name, start);
                return;
            }
        }
        throw new InternalParseException("Could not find modifier in source code: " + name);
    }

    /**
     * Computes a type name, preferring the type derived from the binding
     * and falling back to the given node.
     *
     * @param typeBinding the type binding (can be null)
     * @param backup the type node backing up binding (can be null)
     */
    private String getTypeNameByBindingOrType(IBinding typeBinding, ASTNode backup) {
        // A binding wins over the node. A binding that yields no type, such as a package binding,
        // becomes "{type}". Without a binding, the simple name of a Type or Name node is used, and
        // otherwise "{type}".
        if (typeBinding != null) {
            ITypeBinding binding = getTypeBinding(typeBinding);
            if (binding != null) {
                return binding.getName();
            } else {
                return "{type}";
            }
        }
        if (backup instanceof Type) {
            Type type = (Type) backup;
            return getTypeNameString(type);
        } else if (backup instanceof Name) {
            Name name = (Name) backup;
            return getSimpleName(name).toString();
        }
        return "{type}";
    }

    private ITypeBinding getTypeBinding(IBinding typeBinding) {
        if (typeBinding instanceof ITypeBinding) {
            return (ITypeBinding) typeBinding;
        }
        if (typeBinding instanceof IMethodBinding) {
            IMethodBinding method = (IMethodBinding) typeBinding;
            // For a constructor binding this is the class being constructed. For a variable it is
            // the variable's declared type.
            return method.getDeclaringClass();
        }
        if (typeBinding instanceof IVariableBinding) {
            IVariableBinding variable = (IVariableBinding) typeBinding;
            return variable.getType();
        }
        return null;
    }

    /**
     * Thrown when an internal error is reached during parsing.
     */
    public static class InternalParseException extends RuntimeException {
        public InternalParseException(String message) {
            super(message);
        }
    }
}
