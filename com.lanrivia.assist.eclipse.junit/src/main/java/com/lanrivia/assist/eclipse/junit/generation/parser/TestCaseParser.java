package com.lanrivia.assist.eclipse.junit.generation.parser;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagAnalyzer;
import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingUtilities;
import com.lanrivia.assist.eclipse.analysis.util.JUnitUtilities;
import com.lanrivia.assist.eclipse.analysis.util.ListGatherer;
import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.assist.eclipse.core.jdt.JdtModelUtils;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTest;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestAssertion;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCase;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestCompilationUnit;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestFixture;
import com.lanrivia.assist.eclipse.junit.model.existing.ExistingUnitTestGroup;
import com.lanrivia.assist.eclipse.junit.model.util.ExpressionBuilder;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.ast.editor.core.ASTEditorFactory;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IExtendedModifier;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.VariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * <p>TestCaseParser is able to parse test case source
 * code and return {@link ExistingUnitTestCompilationUnit} fragments.
 * Each of these fragments contains an Abstract Syntax Tree describing
 * the test code, plus a model of the details of the code.</p>
 * 
 * <p>TestCaseParsers should be used through the static parseTestCase
 * methods - some for when the compilation unit containing source for the target
 * class is already known, and some for when it is not.</p>
 * 
 */

public class TestCaseParser extends ASTVisitor {

  private ICompilationUnit testCaseCompilationUnit;
  private String testCaseSource;
  private ExistingUnitTestCompilationUnit unitTestCompilationUnit;
  /**
   * Qualified type name to IType, filled by cacheTypes and shared across every test case this
   * parser visits.
   */
  private HashMap typeMap = new HashMap();
  /**
   * Method binding to IMethod, a cache for findMethod.
   */
  private HashMap methodMap = new HashMap();
  
  //per test case
  HashMap fixtureMap;
  private ICompilationUnit targetCompilationUnit;
  private ITypeBinding targetTypeBinding;
  private ExistingUnitTestCase unitTestCase;
  private String testMethodName;
  private String likelyTargetMethodName;
  private IMethodBinding targetMethodBinding;
  private IMethodBinding possibleTargetMethod;
  private ExistingUnitTestFixture testFixture;
  private Expression[] argumentValues;
  private String expectedException;
  private List assertions = new ArrayList();
  
  /**
   * Shared empty array for untargeted tests, used when no argument values were computed.
   */
  private static final Expression[] EMPTY_ARGUMENTS = new Expression[0];

  private TestCaseParser(ICompilationUnit testCaseCompilationUnit, CompilationUnit testCaseCompilationUnitAST, ASTEditorFactory factory) {
    this(testCaseCompilationUnit, testCaseCompilationUnitAST, factory, null);
  }

  private TestCaseParser(ICompilationUnit testCaseCompilationUnit, CompilationUnit testCaseCompilationUnitAST, ASTEditorFactory factory, ICompilationUnit targetCompilationUnit) {
    super();
    this.testCaseCompilationUnit = testCaseCompilationUnit;
    this.targetCompilationUnit = targetCompilationUnit;
    this.unitTestCompilationUnit = new ExistingUnitTestCompilationUnit(testCaseCompilationUnit, testCaseCompilationUnitAST, factory);
    
    if (targetCompilationUnit != null) {
      try {
        IType targetType;
        // targetTypeBinding has not been assigned yet while the constructor runs, so the first
        // type declared in the target unit is looked up here.
        if (targetTypeBinding == null) {
          targetType = targetCompilationUnit.getTypes()[0];
        } else {
          targetType = targetCompilationUnit.getType(targetTypeBinding.getName());
        }
        cacheTypes(targetType, targetTypeBinding);
      } catch (Exception exception) {
        Logger.log("Failed during creation of a test case parser", exception);
      }
    }
    try {
      this.testCaseSource = testCaseCompilationUnit.getSource();
    } catch (JavaModelException e) {
      this.testCaseSource = "";
    }
  }
  
  /**
   * Parses test source code from the given compilation unit.  All test cases
   * defined in the Java file are parsed into the same resulting model.  This method
   * will attempt to determine what class each test case is targeting by looking 
   * at the test case.
   * 
   * @param testClass test case source code compilation unit
   * @param preferences test generation preferences
   * @return test case model, or null if no test case was found
   */
  public static ExistingUnitTestCompilationUnit parseTestCase(ICompilationUnit testClass,
      TestGenerationPreferences preferences) {
    return parseTestCase(testClass, ASTEditorFactory.DEFAULT, preferences);
  }
  
  public static ExistingUnitTestCompilationUnit parseTestCase(ICompilationUnit testClass, 
      ASTEditorFactory factory, TestGenerationPreferences preferences) {
    /*
     * Since no type bindings have been passed to us for the test case, we need
     * to parse the AST in order to find any candidate test cases on our own,
     * and then visit each of them.
     */
    CompilationUnit testAST = ASTParsingUtilities.parse(testClass);
    List testCases = findTestCases(testAST);
    int testCaseCount = testCases.size();
    if (testCaseCount > 0) {
      // One parser serves every test case in the file, so typeMap and methodMap act as caches
      // across all of them.
      TestCaseParser parser = new TestCaseParser(testClass, testAST, factory);
      for (int i = 0; i < testCaseCount; i++) {
        TypeDeclaration testCase = (TypeDeclaration) testCases.get(i);

        // there isn't a target known at this point so 
        // we need to do some digging to see if one can be found.  visit the 
        // test case inside a likely target finder, and see what we find.
        TargetClassFinder finder = new TargetClassFinder(testClass, testCase.getName().getIdentifier(), preferences);
        testCase.accept(finder);
        ITypeBinding targetClass = finder.getTargetClass();
        // The target type must be set before the visit, because visit(TypeDeclaration) copies it
        // into the new ExistingUnitTestCase.
        parser.setTargetTypeBinding(targetClass);

        // visit the test case with the target type set, then
        // reset the target type again
        testCase.accept(parser);
        parser.setTargetTypeBinding(null);
        parser.targetCompilationUnit = null;
      }
      return parser.getUnitTestCompilationUnit();
    }
    return null;
  }
  
  /**
   * Nested test case types are gathered too, because the visitor keeps descending.
   */
  private static List findTestCases(CompilationUnit compilationUnit) {
    ListGatherer gatherer = new ListGatherer() {
      public boolean visit(TypeDeclaration node) {
        if (JUnitUtilities.isTestCase(node)) 
          addResult(node);
        return true;
      }
    };
    compilationUnit.accept(gatherer);
    return gatherer.getResultList();
  }
  
  /**
   * Parses test case source code for the given compilation unit.
   * The given test case compilation unit should define a test case 
   * named after the compilation unit. 
   * 
   * @param testClass test case source code compilation unit
   * @param targetCompilationUnit compilation unit of the class under test
   * @param preferences test generation preferences
   * @return test case model, or null if it could not be parsed
   */
  public static ExistingUnitTestCompilationUnit parseTestCase(ICompilationUnit testClass, 
      ICompilationUnit targetCompilationUnit, TestGenerationPreferences preferences) {
    return parseTestCase(testClass, targetCompilationUnit, ASTEditorFactory.DEFAULT, preferences);
  }
  
  public static ExistingUnitTestCompilationUnit parseTestCase(ICompilationUnit testClass, 
      ICompilationUnit targetCompilationUnit, ASTEditorFactory factory, TestGenerationPreferences preferences) {
    /*
     * We need to find the primary type named after the compilation unit, and 
     * visit the test method(s) inside it, provided the target type 
     * for the test case can be found.
     */
    String testClassName = testClass.getElementName();
    // For example, "FooTest.java" becomes "FooTest", the primary type looked up below.
    if (testClassName.endsWith(".java")) 
      testClassName = testClassName.substring(0, testClassName.length()-5);
    String qualifiedName = testClass.getType(testClassName).getFullyQualifiedName();
    CompilationUnit testAST = ASTParsingUtilities.parse(testClass);
    AbstractTypeDeclaration primaryType = ASTNodeUtilities.findTypeDeclaration(testAST, qualifiedName);
    
    if (primaryType != null && primaryType instanceof TypeDeclaration) {
      if (JUnitUtilities.isTestCase((TypeDeclaration) primaryType)) {

        // see if we can resolve the target type
        TargetClassFinder finder = new TargetClassFinder(testClass, testClassName, preferences);
        primaryType.accept(finder);
        ITypeBinding targetClass = finder.getTargetClass();
        // Without a resolvable target class, no model is produced for this compilation unit.
        if (targetClass == null) 
          return null;
        
        TestCaseParser parser = new TestCaseParser(testClass, testAST, factory, targetCompilationUnit);
        parser.setTargetTypeBinding(targetClass);
        
        // visit and return the new compilation unit
        primaryType.accept(parser);
        return parser.getUnitTestCompilationUnit();
      } 
    }
    
    return null;
  }
  
  public ExistingUnitTestCompilationUnit getUnitTestCompilationUnit() {
    return unitTestCompilationUnit;
  }
  
  /*
   * Do not process anonymous class declarations.
   * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.AnonymousClassDeclaration)
   */
  public boolean visit(AnonymousClassDeclaration node) {
    // Code inside anonymous classes is neither a target call nor an assertion for the enclosing
    // test.
    return false;
  }
  
  /*
   * If it is possible for this constructor to be the target method 
   * of the current test method, record it.
   * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ClassInstanceCreation)
   */
  public boolean visit(ClassInstanceCreation node) {
    IMethodBinding invokedConstructor = node.resolveConstructorBinding();
    if (canBeTargetMethod(invokedConstructor)) {
      if (isBetterMethod(invokedConstructor)) {
        targetMethodBinding = invokedConstructor;
        computeArgumentValues(node.arguments());
        computeReturnValue(node);
      } else {
        possibleTargetMethod = invokedConstructor;
      }
    }
    return true;
  }
  
  public boolean visit(FieldDeclaration node) {
    
    // check for generated flag
    boolean isGenerated = isGenerated(node.getJavadoc());
    
    // Only fields whose declared type has the target's qualified name become fixtures. The visit
    // returns false either way, so calls inside field initializers are never taken as target
    // methods.
    if (targetTypeBinding != null && node.getType().resolveBinding().getQualifiedName().equals(targetTypeBinding.getQualifiedName())) {
      Iterator fragments = node.fragments().iterator();
      while (fragments.hasNext()) {
        VariableDeclarationFragment fragment = (VariableDeclarationFragment) fragments.next();
        String fieldName = fragment.getName().getIdentifier();
        ExistingUnitTestFixture fixture = new ExistingUnitTestFixture();
        // unitTestCase is always set here, because fields are only dispatched from
        // visit(TypeDeclaration) after it is created.
        fixture.setField(unitTestCase.getTestClass().getField(fieldName));
        fixture.setGenerated(isGenerated);
        
        // see if this field declaration has an initializer, and if so,
        // parse it now
        Expression initializer = fragment.getInitializer();
        if (initializer != null) {
          fixture.setValue(initializer, getSource(initializer));
          fixture.setExecutableExpression(ExpressionBuilder.buildExpression(initializer));
        }
        
        // put in the map
        fixtureMap.put(fieldName, fixture);
      }
      return false;
    }
    
    return false;
  }
  
  /*
   * Do not process imports.
   * 
   * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.ImportDeclaration)
   */
  public boolean visit(ImportDeclaration node) {
    return false;
  }
  
  /*
   * We will drill into test methods, looking for internal method invocations 
   * (or class instance creations) with the appropriate targets.
   * 
   * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.MethodDeclaration)
   */
  public boolean visit(MethodDeclaration node) {
    
    // Only test methods are descended into, so calls made in helper methods never count as targets
    // or assertions.
    if (JUnitUtilities.isTestMethod(node)) {
      String methodName = node.getName().getIdentifier();
      testMethodName = methodName;
      likelyTargetMethodName = computeLikelyTargetMethodName(methodName);
      return true;
    }
    
    return false;
  }
  
  /*
   * Once we looked at the invocations inside the test method, we should 
   * now have the relevant information to add it to a test method.
   *  
   * @see org.eclipse.jdt.core.dom.ASTVisitor#endVisit(org.eclipse.jdt.core.dom.MethodDeclaration)
   */
  public void endVisit(MethodDeclaration node) {
    // If no call beat the others, the last candidate that lost a comparison becomes the target.
    if (targetMethodBinding == null) {
      targetMethodBinding = possibleTargetMethod;
    }
    
    // fall back to the expected exception declared by a @Test annotation
    if (expectedException == null) {
      expectedException = getExpectedException(node);
    }
    

    // what is the test group that this method aligns with?
    if (targetMethodBinding != null) {
      IMethod targetMethod = findMethod(targetMethodBinding);
      
      ExistingUnitTestGroup group = unitTestCase.getOrCreateGroupFor(targetMethodBinding, targetMethod);
      ExistingUnitTest testMethod = group.addUnitTest(node, argumentValues, expectedException);
      testMethod.setTestFixture(testFixture);
      for (int i = 0; i < assertions.size(); i++) 
        testMethod.addAssertion((ExistingUnitTestAssertion) assertions.get(i));
      testMethod.setGenerated(isGenerated(node.getJavadoc()));
      
    } else {
      // we didn't find a likely method, so add the test as an
      // untargeted test in its own group if its name starts with "test"
      String methodName = node.getName().getIdentifier();
      // An untargeted test is kept only if its name starts with "test". Other test methods without
      // a target are dropped.
      if (methodName.startsWith("test")) {
        ExistingUnitTestGroup group = unitTestCase.getOrCreateUntargetedGroup();
        if (argumentValues == null)
          argumentValues = EMPTY_ARGUMENTS;
        ExistingUnitTest testMethod = group.addUnitTest(node, argumentValues, expectedException);
        testMethod.setTestFixture(testFixture);
        for (int i = 0; i < assertions.size(); i++) 
          testMethod.addAssertion((ExistingUnitTestAssertion) assertions.get(i));
      }
    }
    
    // clear the likely target method
    testMethodName = null;
    likelyTargetMethodName = null;
    targetMethodBinding = null;
    possibleTargetMethod = null;
    testFixture = null;
    argumentValues = null;
    expectedException = null;
    assertions.clear();
  }
  
  /*
   * If it is possible for this method to be the target method of the
   * current test method, record it; otherwise collect JUnit assertions.
   */
  public boolean visit(MethodInvocation node) {
    IMethodBinding invokedMethod = node.resolveMethodBinding();
    
    if (canBeTargetMethod(invokedMethod)) {
      if (isBetterMethod(invokedMethod)) {
        targetMethodBinding = invokedMethod;
        computeTestFixture(node, invokedMethod);
        computeArgumentValues(node.arguments());
        computeReturnValue(node);
      } else {
        possibleTargetMethod = invokedMethod;
      }
    } else {
      // A call that could target the class under test is never also recorded as an assertion.
      if (isJUnitAssertion(unitTestCase.getTypeDeclaration().resolveBinding(), node)) {
        ExistingUnitTestAssertion assertion = new ExistingUnitTestAssertion(node);
        if (assertion != null) 
          assertions.add(assertion);
      }
    }
    
    return true;
  }
  
  /**
   * This is a helper method designed for parsing an assertion out of some 
   * existing AST.  It is not intended for general use of TestCaseParser.
   */
  public static ExistingUnitTestAssertion parseAssertionInvocation(final ITypeBinding testClass, ASTNode node) {
    final List foundAssertions = new ArrayList();
    
    ASTVisitor assertionLocator = new ASTVisitor() {
      public boolean visit(MethodInvocation node) {
        if (isJUnitAssertion(testClass, node)) {
          ExistingUnitTestAssertion assertion = new ExistingUnitTestAssertion(node);
          if (assertion != null) 
            foundAssertions.add(assertion);
        }
        // Returning false keeps the search to the outermost invocations. Only the first one found
        // is returned.
        return false;
      }
    };
    node.accept(assertionLocator);
    if (foundAssertions.size() > 0) 
      return (ExistingUnitTestAssertion) foundAssertions.get(0);
    
    return null;
  }
  
  public boolean visit(PackageDeclaration node) {
    return false;
  }
  
  /*
   * Upon finding a test case, record it, collect its fixtures and
   * visit its test methods.
   * 
   * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.TypeDeclaration)
   */
  public boolean visit(TypeDeclaration node) {
    // unitTestCase is cleared in endVisit(TypeDeclaration), so each test case visited through the
    // static methods gets its own model.
    if (unitTestCase == null) {
      // Rebuilt for every test case type, so fixtures never carry over between test cases in one
      // compilation unit.
      fixtureMap = new HashMap();
      
      unitTestCase = new ExistingUnitTestCase(targetCompilationUnit, targetTypeBinding);
      unitTestCompilationUnit.addTestCase(unitTestCase);
      unitTestCase.setUnitTestCompilationUnit(unitTestCompilationUnit);
      unitTestCase.setTestClass((IType) ASTNodeUtilities.getJavaElement(testCaseCompilationUnit, node));
      unitTestCase.setTypeDeclaration(node);
        
      // we know what the target class is, so let's proactively create groups 
      // for all of its methods
      ITypeBinding targetType = unitTestCase.getTargetTypeBinding();
      // Groups are created for every declared method of the target up front, so methods with no
      // test still appear in the model.
      if (targetType != null) {
        IMethodBinding[] targetMethods = targetType.getDeclaredMethods();
        for (int i = 0; i < targetMethods.length; i++) 
          unitTestCase.getOrCreateGroupFor(targetMethods[i], findMethod(targetMethods[i]));
      }
      
      // visit the fields and sort the methods into accessor,
      // set-up and test methods
      ArrayList accessorMethods = new ArrayList();
      ArrayList testMethods = new ArrayList();
      ArrayList beforeMethods = new ArrayList();
      // Members are handled in a fixed order. Fields are visited first so that fixtureMap holds
      // every fixture before the accessors and set-up methods assign values to them. Set-up values
      // override accessor values, which override field initializers. Test methods are visited
      // last.
      Iterator members = node.bodyDeclarations().iterator();
      while (members.hasNext()) {
        BodyDeclaration member = (BodyDeclaration) members.next();
        if (member instanceof FieldDeclaration) {
          member.accept(this);
        } else if (member instanceof MethodDeclaration) {
        	MethodDeclaration method = (MethodDeclaration) member;
        	if (method.isConstructor())
        		continue;
        	if (JUnitUtilities.isBeforeMethod(method)) {
        		beforeMethods.add(method);
        	} else if (JUnitUtilities.isTestMethod(method)) {
        		testMethods.add(method);
        	} else {
        		IMethodBinding methodBinding = method.resolveBinding();
        		// This is an identity comparison, so only methods whose return binding is exactly
        		// the target type binding count as accessors.
        		if (methodBinding != null &&
        				methodBinding.getReturnType() == targetTypeBinding) {
        			accessorMethods.add(method);
        		}
        	}
        }
      }
      
      for (int i = 0; i < accessorMethods.size(); i++) 
        processPossibleAccessorMethod((MethodDeclaration) accessorMethods.get(i));
      for (int i = 0; i < beforeMethods.size(); i++)
        processSetUpMethod((MethodDeclaration) beforeMethods.get(i));
      for (int i = 0; i < testMethods.size(); i++) 
        ((MethodDeclaration) testMethods.get(i)).accept(this);
      
      return false;
    }
    return false;
  }
  
  public void endVisit(TypeDeclaration node) {
    if (unitTestCase != null && unitTestCase.getTypeDeclaration() == node) {
      // whittle out the fixtures without a value
      ArrayList fixtureList = new ArrayList();
      Iterator fixtures = fixtureMap.values().iterator();
      while (fixtures.hasNext()) {
        ExistingUnitTestFixture fixture = (ExistingUnitTestFixture) fixtures.next();
        // A fixture with no value from an initializer, an accessor or a set-up method is left out
        // of the model.
        if (fixture.getValue() != null)
          fixtureList.add(fixture);
      }
      unitTestCase.setTestFixtures((ExistingUnitTestFixture[]) fixtureList.toArray(new ExistingUnitTestFixture[fixtureList.size()]));
      
      unitTestCase = null;
    }
  }
  
  private void setTargetTypeBinding(ITypeBinding binding) {
    this.targetTypeBinding = binding;
    if (targetTypeBinding != null) {
      try {
        // figure out the type of the target class
        if (targetCompilationUnit == null) {
          IPackageBinding packageBinding = targetTypeBinding.getPackage();
          ICompilationUnit[] compilationUnits = JdtModelUtils.findCompilationUnits(testCaseCompilationUnit.getJavaModel(),
              packageBinding != null && !packageBinding.isUnnamed() ? packageBinding.getName() : "",
              targetTypeBinding.getName()+".java");
          
          // find the right compilation unit
          targetCompilationUnit = findCompilationUnit(compilationUnits, targetTypeBinding);
        }
        
        if (targetCompilationUnit != null) {
          IType targetType = getType(targetCompilationUnit, targetTypeBinding);
          cacheTypes(targetType, targetTypeBinding);
        }
        
      } catch (Exception exception) {
        Logger.log("Failed during creation of a test case parser", exception);
      }
    }
  }
  
  /**
   * <p>Cache the relationship between the given type binding, and its corresponding
   * type.  Additionally, if this type has a superclass or interfaces, recursively 
   * cache them too, so that methods can later be resolved to their declaring types.</p>
   */
  private void cacheTypes(IType type, ITypeBinding typeBinding) throws JavaModelException {
    // typeMap is keyed by qualified name. The early return stops the recursion when a supertype is
    // reached a second time, for example an interface inherited along two paths.
    if (type == null || typeBinding == null || typeMap.containsKey(typeBinding.getQualifiedName()))
      return;
    
    typeMap.put(typeBinding.getQualifiedName(), type);
    
    ITypeBinding superclassBinding = typeBinding.getSuperclass();
    if (superclassBinding != null) {
      try {
        // resolveType yields package and simple-name pairs, and only the first candidate is used.
        // A failure on one supertype is ignored, so the other supertypes are still cached.
        String[][] possibleNames = type.resolveType(superclassBinding.getQualifiedName());
        if (possibleNames != null && possibleNames.length > 0) {
          IType superclass = type.getJavaProject().findType(possibleNames[0][0], possibleNames[0][1]);
          cacheTypes(superclass, superclassBinding);
        }
      } catch (JavaModelException e) {}
    }

    ITypeBinding[] interfaces = typeBinding.getInterfaces();
    for (int i = 0; i < interfaces.length; i++) {
      try {
        String[][] possibleNames = type.resolveType(interfaces[i].getQualifiedName());
        if (possibleNames != null && possibleNames.length > 0) {
          IType interfaceType = type.getJavaProject().findType(possibleNames[0][0], possibleNames[0][1]);
          cacheTypes(interfaceType, interfaces[i]);
        }
      } catch (JavaModelException e) {}
    }
  }
  
  private IMethod findMethod(IMethodBinding methodBinding) {
    
    // methodMap is keyed by the binding object. A method that cannot be found is looked up again
    // on every call.
    IMethod method = (IMethod) methodMap.get(methodBinding);
    if (method == null) {
      IType type = (IType) typeMap.get(methodBinding.getDeclaringClass().getQualifiedName());
      if (type != null) {
        method = findMethod(type, methodBinding);
        if (method != null) 
          methodMap.put(methodBinding, method);
      }
    }
    
    return method;
  }
  
  protected boolean isGenerated(Javadoc javadoc) {
    if (javadoc == null) 
      return false;
    
    TagAnalyzer analyzer = new TagAnalyzer(getSource(javadoc));
    // A Javadoc containing a @generatedBy tag marks the member as generated.
    TagInfo[] tags = analyzer.getTags(CodeProCorePlugin.getDefault().getJavaDocPreferences(), new String[]{"@generatedBy"});
    if (tags.length > 0) 
      return true;
    
    return false;
  }
  
  static boolean isJUnitAssertion(ITypeBinding testClass, MethodInvocation invocation) {
    // Only unqualified calls count, so assertEquals(a, b) or fail() qualify, while
    // Assert.assertEquals(a, b) does not.
    if (invocation.getExpression() != null) 
      return false;
    
    String methodName = invocation.getName().getIdentifier();
    if (methodName.equals("fail") || methodName.startsWith("assert")) {
      return true;
    }
    
    // no luck
    return false;
  }  
  
  /**
   * Searches for a method with the given signature in the given type.
   * Returns null if the method could not be found.
   */
  private static IMethod findMethod(IType targetType, IMethodBinding methodBinding) {
    try {
      IMethod[] methods = targetType.getMethods();
      for (int i = 0; i < methods.length; i++) {
        if (matches(methods[i], methodBinding)) 
          return methods[i];
      }
    } catch (Exception e) {}
    return null;
  }
  
  /**
   * <p>Check if the given IMethod handle represents the same method as the given
   * IMethodBinding. Returns true if the given IMethod has the same element name,
   * same number of arguments, and argument types as the given IMethodBinding.</p>
   */
  public static boolean matches(IMethod method, IMethodBinding methodBinding) {
    if (!method.getElementName().equals(methodBinding.getName())) 
      return false;
    
    String[] parameterTypeNames = method.getParameterTypes();
    ITypeBinding[] parameterTypes = methodBinding.getParameterTypes();
    int parameterCount = parameterTypeNames.length;
    if (parameterTypes.length != parameterCount) 
      return false;
    
    for (int i = 0; i < parameterCount; i++) {
      if (!match(parameterTypeNames[i], parameterTypes[i])) 
        return false;
    }
    
    return true;
  }
  
  private static boolean match(String typeName, ITypeBinding typeBinding) {
    // Array types match when the dimensions agree and the element types match. For example, "[I"
    // matches int[].
    if (typeBinding.isArray() && typeBinding.getDimensions() == Signature.getArrayCount(typeName)) 
      return match(Signature.getElementType(typeName), typeBinding.getElementType());
    
    // Signature.toString turns "QString;" into "String" and "Ljava.lang.String;" into
    // "java.lang.String". The result is compared with both the simple and the qualified binding
    // name.
    typeName = Signature.toString(typeName);
    
    if (typeName.equals(typeBinding.getName()) || typeName.equals(typeBinding.getQualifiedName())) 
      return true;
    
    return false;
  }
  
  private ICompilationUnit findCompilationUnit(ICompilationUnit[] compilationUnits, ITypeBinding targetTypeBinding) {
    int count = compilationUnits.length;
    if (count == 0)
      return null;
    
    if (count == 1)
      return compilationUnits[0]; 
    
    // see how many open units there are
    ICompilationUnit compilationUnit = null;
    int openCount = 0;
    for (int i = 0; i < count; i++) {
      if (compilationUnits[i].isOpen()) {
        compilationUnit = compilationUnits[i];
        openCount++;
      }
    }
    // With no open unit this returns null, and with exactly one open unit it returns that unit.
    if (openCount <= 1)
      return compilationUnit; // return the one compilation unit that is open, if any
    
    for (int i = 0; i < count; i++) {
      if (compilationUnits[i].isOpen()) {
        CompilationUnit ast = ASTParsingUtilities.parse(compilationUnits[i]);
        if (ast != null) {
          AbstractTypeDeclaration type = ASTNodeUtilities.findTypeDeclaration(ast, targetTypeBinding);
          // Among several open units, only one whose parsed type yields the identical binding is
          // accepted.
          if (type != null && type.resolveBinding() == targetTypeBinding) {
            return compilationUnits[i];
          }
        }
      }
    }
    
    return null;
  }
  
  private IType getType(ICompilationUnit compilationUnit, ITypeBinding typeBinding) {
    ITypeBinding declaringBinding = typeBinding.getDeclaringClass();
    // Nested types are resolved from the outside in. For example, Outer.Inner becomes
    // getType("Outer").getType("Inner").
    if (declaringBinding == null) 
      // top level type
      return compilationUnit.getType(typeBinding.getName());
    
    // nested type
    IType declaringType = getType(compilationUnit, declaringBinding);
    return declaringType.getType(typeBinding.getName());
  }
  
  public String getSource(ASTNode node) {
    int startIndex = node.getStartPosition();
    int endIndex = startIndex + node.getLength();
    // The node must come from an AST of this test source. Offsets outside testCaseSource throw
    // StringIndexOutOfBoundsException.
    return testCaseSource.substring(startIndex, endIndex);
  }
  
  /**
   * Strips the "test" prefix, any trailing digits, one underscore before them, and a leading
   * target class name. With target class Foo, "testGetName_2" becomes "getname" and "testFooBar"
   * becomes "bar". Java identifiers never start with a digit, so lastIndex cannot drop below zero
   * before charAt.
   */
  protected String computeLikelyTargetMethodName(String methodName) {
    
    String name = methodName.toLowerCase();
    
    int firstIndex = 0;
    if (name.startsWith("test")) {
      firstIndex = 4;
    }
    
    int lastIndex = name.length()-1;
    while (lastIndex >= 0 && Character.isDigit(name.charAt(lastIndex))) 
      lastIndex--;
    if (name.charAt(lastIndex) == '_')
      lastIndex--;
    
    // skip a leading target class name, if present
    if (targetTypeBinding != null) {
      String targetClassName = targetTypeBinding.getName().toLowerCase();
      // The class name is only skipped if something follows it, so "testFoo" stays "foo". Skipping
      // also needs at least two characters left after the name and its underscores, so "testFooX"
      // stays "foox".
      if (lastIndex-firstIndex+1 > targetClassName.length() && name.startsWith(targetClassName, firstIndex)) {
        int index = firstIndex+targetClassName.length();
        while (index < lastIndex && name.charAt(index) == '_')
          index++;
        if (index < lastIndex)
          firstIndex = index;
      }
    }
    
    name = name.substring(firstIndex, lastIndex+1);
    
    return name;
  }
  
  private boolean canBeTargetMethod(IMethodBinding method) {
    if (method == null || targetTypeBinding == null) 
      return false;
	  return ITypeBindingUtilities.isTypeOrSubtype(targetTypeBinding, method.getDeclaringClass());
  }
  
  /**
   * Ranks a candidate against the current target. First, a name equal to the likely target name,
   * ignoring case, wins. Next comes any name found in the test method name after "test". Last, the
   * longer name wins. It is only called while a test method is being visited, so testMethodName is
   * set.
   */
  protected boolean isBetterMethod(IMethodBinding method) {
    if (targetMethodBinding == null) 
      return true;
    
    if (!targetMethodBinding.getName().equalsIgnoreCase(likelyTargetMethodName) && method.getName().equalsIgnoreCase(likelyTargetMethodName)) 
      return true;
    
    // we might as well try to choose the best target method for a given test case
    String targetName = targetMethodBinding.getName();
    String methodName = method.getName();
    
    // indexOf starts at 4 to skip a "test" prefix. For "testGetNameLength", the current target
    // getName and the candidate getNameLength are both found, and the longer name is chosen.
    int targetIndex = testMethodName.toLowerCase().indexOf(targetName.toLowerCase(), 4);
    int methodIndex = testMethodName.toLowerCase().indexOf(methodName.toLowerCase(), 4);
    
    if (methodIndex < 0) 
      return false;
    
    if (targetIndex < 0) 
      return true;
    
    // choose the method with the longer name
    if (methodName.length() > targetName.length())
      return true;

    // no dice
    return false;
  }
  
  protected boolean isLastInTryBlock(ASTNode node) {
    Block block = ASTNodeUtilities.getEnclosingBlock(node);
    if (block == null) 
      return false;
    
    List statements = block.statements();
    Statement statement = ASTNodeUtilities.getStatementWithinBlock(node, block);
    
    ASTNode parent = block.getParent();
    if (parent instanceof TryStatement && ((TryStatement) parent).getBody() == block) {
      if (statements.indexOf(statement) == statements.size()-1) 
        return true;
    }
    
    return false;
  }
  
  protected void processPossibleAccessorMethod(MethodDeclaration method) {
    Block body = method.getBody();
    if (body == null) {
      return;
    }
    List statements = body.statements();
    int statementCount = statements.size();
    if (statementCount == 0) {
      return;
    }
    // This recognises accessors ending in "return field;". A value is taken only when the method
    // assigns that field exactly once, as in a lazy "if (f == null) f = new Foo(); return f;".
    Statement lastStatement = (Statement) statements.get(statementCount-1);
    if (!(lastStatement instanceof ReturnStatement)) {
      return;
    }
    Expression expression = ((ReturnStatement) lastStatement).getExpression();
    if (!(expression instanceof SimpleName)) {
      return;
    }
    final String fieldName = ((SimpleName) expression).getIdentifier();
    ExistingUnitTestFixture fixture = (ExistingUnitTestFixture) fixtureMap.get(fieldName);
    if (fixture == null) {
      return;
    }
    
    fixture.setAccessorMethod(findMethod(unitTestCase.getTestClass(), method.resolveBinding()));
    fixture.setAccessorGenerated(isGenerated(method.getJavadoc()));
    final ArrayList possibleValues = new ArrayList();
    method.accept(new ASTVisitor() {
      public boolean visit(Assignment node) {
        if (node.getLeftHandSide() instanceof SimpleName && ((SimpleName) node.getLeftHandSide()).getIdentifier().equals(fieldName)) {
          possibleValues.add(node.getRightHandSide());
        }
        return true;
      }
    });
    if (possibleValues.size() == 1) {
      expression = (Expression) possibleValues.get(0);
      fixture.setValue(expression, getSource(expression));
      fixture.setExecutableExpression(ExpressionBuilder.buildExpression(expression));
    }
  }

  protected void processSetUpMethod(MethodDeclaration method) {
     method.accept(new ASTVisitor() {
        public boolean visit(Assignment node) {
          // Only names already registered as fixtures are updated. Each assignment overwrites the
          // previous one, so the last one visited wins.
          if (node.getLeftHandSide() instanceof SimpleName) {
            String name = ((SimpleName) node.getLeftHandSide()).getIdentifier();
            if (fixtureMap.containsKey(name) && fixtureMap.get(name) != null) {
              Expression expression = node.getRightHandSide();
              ExistingUnitTestFixture fixture = (ExistingUnitTestFixture) fixtureMap.get(name);
              fixture.setValue(expression, getSource(expression));
              fixture.setExecutableExpression(ExpressionBuilder.buildExpression(expression));
            }
          }
          return true;
        }
      });
  }
  
  protected void computeTestFixture(MethodInvocation node, IMethodBinding invokedMethod) {
    // Static calls have no receiver, so there is no fixture to record.
    if (Modifier.isStatic(invokedMethod.getModifiers())) {
      return;
    }
    
    Expression expression = node.getExpression();
    if (expression == null) 
      return;
    
    // Receivers of these kinds are recorded as written, without tracing them further.
    if (expression instanceof MethodInvocation || expression instanceof QualifiedName || expression instanceof FieldAccess) {
      testFixture = new ExistingUnitTestFixture();
      testFixture.setValue(expression, getSource(expression));
      testFixture.setExecutableExpression(ExpressionBuilder.buildExpression(expression));
      
    } else if (expression instanceof SimpleName) {
      // For a variable receiver, the most recent assignment or the declaration's initializer gives
      // the fixture value.
      ASTNode assignment = ASTNodeUtilities.getMostRecentAssignment((SimpleName) expression);
      if (assignment instanceof Assignment) {
        expression = ((Assignment) assignment).getRightHandSide();
        testFixture = new ExistingUnitTestFixture();
        testFixture.setValue(expression, getSource(expression));
        testFixture.setExecutableExpression(ExpressionBuilder.buildExpression(expression));
      } else if (assignment instanceof VariableDeclarationFragment) {
        VariableDeclarationFragment fragment = (VariableDeclarationFragment) assignment;
        expression = fragment.getInitializer();
        if (expression == null) {
          if (fragment.getParent() instanceof FieldDeclaration) {
            List assignments = ASTNodeUtilities.getAllAssignmentsTo(ASTNodeUtilities.getCompilationUnit(fragment), fragment.resolveBinding());
            // A field without an initializer is traced only when the whole compilation unit
            // assigns it exactly once.
            if (assignments.size() == 1) {
              expression = ((Assignment) assignments.get(0)).getRightHandSide();
              testFixture = new ExistingUnitTestFixture();
              testFixture.setValue(expression, getSource(expression));
              testFixture.setExecutableExpression(ExpressionBuilder.buildExpression(expression));
            }
          }
          return;
        }
        testFixture = new ExistingUnitTestFixture();
        testFixture.setValue(expression, getSource(expression));
        testFixture.setExecutableExpression(ExpressionBuilder.buildExpression(expression));
      }
    } 
  }
  
  protected void computeArgumentValues(List arguments) {
    int argumentCount = arguments.size();
    argumentValues = new Expression[argumentCount];
    for (int i = 0; i < argumentCount; i++) {
      Expression argumentExpression = (Expression) arguments.get(i);
      // A simple-name argument is replaced by its initializer or its most recent assignment. A
      // variable declared without an initializer can leave a null entry here.
      if (argumentExpression instanceof SimpleName) {
        VariableDeclaration declaration = ASTNodeUtilities.getVariableDeclaration((SimpleName) argumentExpression);
        if (declaration != null && declaration.getInitializer() != null) {
          argumentExpression = declaration.getInitializer();
        } else {
          ASTNode assignment = ASTNodeUtilities.getMostRecentAssignment((SimpleName) argumentExpression);
          if (assignment instanceof Assignment) {
            argumentExpression = ((Assignment) assignment).getRightHandSide();
          } else if (assignment instanceof VariableDeclarationFragment) {
            argumentExpression = ((VariableDeclarationFragment) assignment).getInitializer();
          }
        }
      }
      argumentValues[i] = argumentExpression;
    }
  }
  
  protected void computeReturnValue(ASTNode node) {
    
    // Cleared for every better target, so only the try/catch around the current target counts. For
    // "try { foo.bar(); fail(); } catch (IllegalArgumentException e) {}" the result is
    // "java.lang.IllegalArgumentException". This requires exactly one catch clause.
    expectedException = null;
    
    ASTNode parent = node.getParent();
    
    Block block = ASTNodeUtilities.getBlock(parent);
    if (block.getParent() instanceof TryStatement) {
      TryStatement tryStatement = (TryStatement) block.getParent();
      List catchClauses = tryStatement.catchClauses();
      if (catchClauses.size() == 1) {
        SingleVariableDeclaration exceptionVariable = ((CatchClause) catchClauses.get(0)).getException();
        expectedException = exceptionVariable.resolveBinding().getType().getQualifiedName();
      }
    }
  }
  
  private String getExpectedException(MethodDeclaration method) {
    
	// JLS2 ASTs have no annotations, and MethodDeclaration.modifiers() throws
	// UnsupportedOperationException at that level.
	if (method.getAST().apiLevel() == AST.JLS2)
		return null;

	List modifiers = method.modifiers();
    int modifierCount = modifiers.size();
    
    for (int i = 0; i < modifierCount; i++) {
      IExtendedModifier modifier = (IExtendedModifier) modifiers.get(i);
      if (modifier instanceof Annotation) {
        Annotation annotation = (Annotation) modifier;  
        if (ITypeBindingUtilities.isTypeOrSubtype(annotation.resolveTypeBinding(), "org.junit", "Test")) {
          if (annotation instanceof NormalAnnotation) {
            Iterator pairs = ((NormalAnnotation) annotation).values().iterator();
            while (pairs.hasNext()) {
              MemberValuePair pair = (MemberValuePair) pairs.next();
              if (pair.getName().getIdentifier().equals("expected") && pair.getValue() instanceof TypeLiteral) {
                ITypeBinding exceptionType = ((TypeLiteral) pair.getValue()).getType().resolveBinding();
                if (exceptionType != null)
                  return exceptionType.getQualifiedName();
              }
            }
          }
          return null;
        }
      }
    }
    return null;
  }
  
}
