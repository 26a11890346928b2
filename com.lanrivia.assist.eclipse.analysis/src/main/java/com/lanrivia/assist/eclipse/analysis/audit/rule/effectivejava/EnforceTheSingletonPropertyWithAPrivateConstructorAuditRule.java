package com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.SimpleStack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 * Methods for embodying the singleton pattern, should
 * have an private(!) constructor. This rules finds all custon Singleton's that
 * have accidently declared their constructor public.
 * An example of a correct Singleton with an accessor method is:
 *
    public class Singleton {
        private static Singleton instance = new Singleton();
        private Singleton() {}
        public static Singleton getInstance() { return instance; }
    }
 *
 * An example of a correct Singleton using a public field is:
 *
    public class Singleton {
        public final static Singleton instance = new Singleton();
        private Singleton() {}
    }
 */
public class EnforceTheSingletonPropertyWithAPrivateConstructorAuditRule extends CompilationUnitAuditRule {
	
	protected static final String NONPRIVATECONSTRUCTOR_VIOLATION_ID = "com.lanrivia.assist.eclipse.analysis.audit.rule.effectivejava.enforceTheSingletonPropertyWithAPrivateConstructor.nonprivateConstructor";

	public EnforceTheSingletonPropertyWithAPrivateConstructorAuditRule() {
		super();
	}
	
	public boolean isEnabledByDefault() {
		return true;
	}

	public Analyzer createAnalyzer(AnalysisContext context) {
		return new EnforceTheSingletonPropertyWithAPrivateConstructorCodeAuditor(this, context, this);
	}

	/**
	 * An Analyzer which finds common singleton errors
	 */
	public static class EnforceTheSingletonPropertyWithAPrivateConstructorCodeAuditor extends AbstractCodeAuditor {

    /**
     * One entry per enclosing TypeDeclaration. It is null for interfaces and for the bottom entry.
     * Enum and anonymous class bodies push nothing, so their members count toward the innermost
     * enclosing class.
     */
    private SimpleStack notesStack;
    /**
     * Constructors currently being visited. The bottom null makes assignments outside any
     * constructor be ignored.
     */
    private SimpleStack constructorStack;

    final EnforceTheSingletonPropertyWithAPrivateConstructorAuditRule rule;
    public EnforceTheSingletonPropertyWithAPrivateConstructorCodeAuditor(EnforceTheSingletonPropertyWithAPrivateConstructorAuditRule rule, AnalysisContext context, AnalysisItem analysisItem) {
    	super(context, analysisItem);
    	this.rule = rule;
      notesStack = new SimpleStack();
      constructorStack = new SimpleStack();
      notesStack.push(null);
      constructorStack.push(null);
    }
    
    public boolean visit(MethodDeclaration node) {
      // Methods without a body are skipped here and in endVisit under the same conditions, so
      // pushes and pops on constructorStack stay balanced.
      if (node.getBody() == null)
        return true;
      // if there are no notes then there is no singleton
      SingletonNotes notes = (SingletonNotes)notesStack.peek();
      if (notes == null)
        return true;
      int modifiers = node.getModifiers();
      if (node.isConstructor()) {
        constructorStack.push(node);
        notes.constructorCount++;
        // Only a parameterless non-private constructor is a candidate. If several exist,
        // constructorNode keeps the last one, but constructorCount then rules out a violation
        // anyway.
        if (!Modifier.isPrivate(modifiers) && node.parameters().size() == 0) {
          notes.hasNonprivateConstructor = true;
          notes.constructorNode = node;
        }           
      }
      else if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)) {
        // possible singleton accessor method
        Type returnType = ASTNodeUtilities.getReturnType(node);
        // methods that return arrays or primitives are ignored
        if (returnType == null || !returnType.isSimpleType())
            return true;
        String typeName = getName(getDeclaringType(node));
        String returnTypeName = ASTNodeUtilities.getFullyQualifiedName(returnType.resolveBinding());
        // method is not declared to return singleton class/interface
        if (!typeName.equals(returnTypeName))
          return true;
        List stmts = ((MethodDeclaration)node).getBody().statements(); 
	    java.util.List statements = new ArrayList();
	    Iterator iter = stmts.iterator();
	    while(iter.hasNext()){
	    	Object stmt = iter.next();
	    	// Local declarations and asserts are not counted. For example, assert instance !=
	    	// null; if (...) ...; return instance; counts as two statements.
	    	if((stmt instanceof VariableDeclarationStatement) ||  (stmt instanceof TypeDeclarationStatement) || (stmt instanceof AssertStatement)){
	    		continue;
	    	}else{
	    	statements.add(stmt);
	    	}
	    
	    }
        
        int size = statements.size();
        
        // bail if body has size > 2
        if (size <= 0 || size > 2)
            return true;

        // when size==2 first statement must be and IfStatement
        if (size == 2) {
            ASTNode first = (ASTNode)statements.get(0);
            if (!(first instanceof IfStatement)) 
                // body is too insubstantial to be considered a classic accessor method
                return true;
        }
        
        // last statement must be a return of the singleton
        ASTNode last = (ASTNode)statements.get(size-1);
        if (!(last instanceof ReturnStatement))
          return true;
        Expression returnValue = ((ReturnStatement)last).getExpression();

        while(returnValue instanceof ParenthesizedExpression) {
          returnValue = ((ParenthesizedExpression)returnValue).getExpression();
        } 
        if (!(returnValue instanceof SimpleName))
          return true;
        IBinding binding = ((SimpleName)returnValue).resolveBinding();
        // The returned name must resolve to a field declared in this same class. Returning a local
        // or a field of another class sets nothing.
        if (binding instanceof IVariableBinding) {
          IVariableBinding var = (IVariableBinding)binding;
          if (var.isField()) {
            ITypeBinding typeBinding = var.getDeclaringClass();
            if (typeName.equals(ASTNodeUtilities.getFullyQualifiedName(typeBinding))) {
              // Yay, we found a single accessor !!!
              notes.hasPublicStaticAccessor = true;
            }
          }
        }
   
      }
      
      return true;
    }
    
    /**
     * The pop is guarded by the same conditions as the push in visit, and notesStack has the same
     * top here as there, so the stack stays balanced.
     */
    public void endVisit(MethodDeclaration node) {
    	if (node.getBody() == null)
    		return;
    		
    		// if there are no notes then there is no singleton
    		SingletonNotes notes = (SingletonNotes)notesStack.peek();
    		if (notes == null)
    			return;
    		if (node.isConstructor()) {
    			constructorStack.pop();
    		}
    }
    
    public boolean visit(Assignment node) {
      Object methodNode = constructorStack.peek();
      if (methodNode == null)
        return true;
      SingletonNotes notes = (SingletonNotes)notesStack.peek();
      if (notes == null)
        return true;

      // short-circuit quickly, if possible
      if (!notes.hasNonprivateConstructor) {
        return true;
      } 
      // examine this only if it was one of the constructors we're worried about
      if (notes.constructorNode != methodNode) {
        return true;
      }
      // RHS must be a 'this' expression
      Expression rhs = node.getRightHandSide(); 
      while(rhs instanceof ParenthesizedExpression) {
        rhs = ((ParenthesizedExpression)rhs).getExpression();
      }
      if (!(rhs instanceof ThisExpression))
        return true;
        
      // left hand side must be 'class.field'
      // or the field being assigned without a qualifier
      Expression lhs = node.getLeftHandSide();
      // this.instance = this is a FieldAccess, not a Name, so it is not recognized here.
      if (!(lhs instanceof Name)) // good chance lhs would be a FieldAccess or PrefixedExpression
        return true;

      /* Example:
      public class MyClass {
        static MyClass theClass;
        
        MyClass() {
          MyClass.theClass = this;
        }
      }
      */

      IBinding binding = ((Name)lhs).resolveBinding();
      if (binding == null)
        return true;
      // NOTE: local declarations could also take on the name of a type,
      // so need to check for that as well.
      if (!(binding instanceof IVariableBinding))
        return true;
      IVariableBinding var = (IVariableBinding)binding;
      if (!var.isField())
        return true;
      if (!Modifier.isStatic(var.getModifiers()))
        return true;
      String typeName = getName(getDeclaringType(node));
      ITypeBinding typeBinding = var.getDeclaringClass();
      if (typeName.equals(ASTNodeUtilities.getFullyQualifiedName(typeBinding))) {
        // Yay, we found an assignment using 'this'.
        notes.requiresNonprivateConstructor = true;
      }
      
      return true;
    }
   
    
    /**
     * Starts collecting singleton notes for a class; interfaces get none.
     */
    public boolean visit(TypeDeclaration node) {
      if (node.isInterface())
      {
          notesStack.push(null);
      }
      else
      {        
          notesStack.push(new SingletonNotes());
      }
      return true;
    }
  
    public void endVisit(TypeDeclaration node) {
      // Pops the entry pushed in visit(TypeDeclaration), null for interfaces.
      SingletonNotes notes = (SingletonNotes)notesStack.pop();
      if (notes == null)
        return;
      if (checkTypeDeclaration(notes, node)) {
        createNonprivateConstructorViolation(notes.constructorNode.getName());
      }
    }
    
    /**
     * A violation needs exactly one constructor, which is non-private and parameterless, with no
     * self-assignment of this. It also needs either a public static field of the class's own type,
     * or a non-public such field together with a public static accessor returning a field of this
     * class. A class with no explicit constructor has a count of 0 and is never reported.
     */
    public boolean checkTypeDeclaration(SingletonNotes notes, TypeDeclaration node) {
      // need exactly one constructor
      if (notes.constructorCount != 1)
        return false;
      // the constructor assigns 'this' to a static field, so it may stay non-private
      if (notes.requiresNonprivateConstructor == true) {
        return false;
      }
      // need a non-private constructor without parameters
      if (!notes.hasNonprivateConstructor) {
        return false;
      }

      if (notes.hasPublicStaticField)
        return true; // we know the constructor is not private
      if (notes.hasNonpublicStaticField && notes.hasPublicStaticAccessor)
        return true;
      return false;
    }
    
    /**
     * Visit FieldDeclaration nodes.
     * @param node [IN] a field declaration
     */
    public boolean visit(FieldDeclaration node) {
      int modifiers = node.getModifiers();
      if (Modifier.isStatic(modifiers)) {
        SingletonNotes notes = (SingletonNotes)notesStack.peek();
        // For interfaces, returning false also skips the field's initializer subtree.
        if (notes == null)
          return false;
        Type type = node.getType();
        String typeName = getName(getDeclaringType(node));

        String returnTypeName = ASTNodeUtilities.getFullyQualifiedName(type.resolveBinding());
        // field is of the class being declared
        if (typeName.equals(returnTypeName)) {
          if (Modifier.isPublic(modifiers)) {
            notes.hasPublicStaticField = true;
          } else {
            notes.hasNonpublicStaticField = true;
          }
        }
      }
      return true;
    }
    
    
    /**
     * Creates a Violation on a constructor. The passed name
     * will be used for highlighting the violation.
     */
    public void createNonprivateConstructorViolation(SimpleName node) {
      String name = "";
      ASTNode enclosingType = ASTNodeUtilities.getEnclosingType(node);
      if (enclosingType instanceof TypeDeclaration) {
        name = ((TypeDeclaration)enclosingType).getName().getIdentifier();
      } else {
        name = "<anonymous class>";
      }
      // parameterized message
      String[] parameters = new String[] {name};
       
      // highlighting/replacement region covers the SimpleName
      int startIndex = node.getStartPosition();
      int endIndex = startIndex + node.getLength();
      AuditViolationImpl violation = new AuditViolationImpl(
        NONPRIVATECONSTRUCTOR_VIOLATION_ID, getContext(), startIndex, endIndex, parameters);

      try {
        MethodDeclaration method = ASTNodeUtilities.getEnclosingMethod(node);
        int index = method.getStartPosition();
        Javadoc doc = method.getJavadoc();
        if (doc != null)
          index += doc.getLength();
        // search for 'protected' or 'public' -- skip white space
        String str = getCompilationUnit().getSource().substring(0, startIndex);
        int keyIndex;
        String text = "private";
        int len;
        // protected is tried before public, and the first occurrence in that range is used.
        keyIndex = str.indexOf("protected", index);
        if (keyIndex > 0) {
          len = "protected".length();
        }
        else if ((keyIndex = str.indexOf("public", index)) > 0) {
          len = "public".length();
        }
        else {
          // look for start of constructor
          keyIndex = startIndex;
          int strlen = str.length();
          while (keyIndex < strlen && Character.isWhitespace(str.charAt(keyIndex))) {
            keyIndex++;
          }
          len = 0;
          text = "private ";
        }
        violation.setResolutionParameter("replacementStart", new Integer(keyIndex));
        // The end is inclusive: "public" found at 40 gives 40..45. For an insertion, len is 0 and
        // the end is start - 1.
        violation.setResolutionParameter("replacementEnd", new Integer(keyIndex+len-1));
        violation.setResolutionParameter("replacementText", text);
      } catch (JavaModelException jme) {
        // Proceed with violation without quick fix info, nothing we could do anyway
      }
      
      // submit the violation
      addViolation(violation);
    }
    
    /**
     * Returns the name of the type, including the
     * declaring types.
     * @param node [IN] the type declaration
     * @return the name of the node, including any declaring types
     */
    private String getName(TypeDeclaration node) {
      return ASTNodeUtilities.getFullyQualifiedName(node.resolveBinding());
    }

    /**
     * Returns the TypeDeclaration node that contains this ASTNode
     * @param node [IN] the ASTNode
     * @return the containing TypeDeclaration node
     */
    private TypeDeclaration getDeclaringType(ASTNode node) {
      ASTNode type = node;
      // Enum and anonymous class declarations are passed over, up to the nearest TypeDeclaration.
      // The result is null if there is none.
      while(type != null && !(type instanceof TypeDeclaration)) {
        type = type.getParent();
      }
      return (TypeDeclaration)type;
    }


	}

  /**
   * Facts gathered for one class while its body is visited, and checked in
   * endVisit(TypeDeclaration).
   */
  private static class SingletonNotes {
    int constructorCount;
    boolean hasNonprivateConstructor;
    boolean hasPublicStaticField;
    boolean hasNonpublicStaticField;
    boolean hasPublicStaticAccessor;
    /**
     * Set when the candidate constructor assigns this to a static field of the class itself.
     */
    boolean requiresNonprivateConstructor;
    /**
     * The last non-private parameterless constructor seen. A violation is reported on its name.
     */
    MethodDeclaration constructorNode;
  }
}
