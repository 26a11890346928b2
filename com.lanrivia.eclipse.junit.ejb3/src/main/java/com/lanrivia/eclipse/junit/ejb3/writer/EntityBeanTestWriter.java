/*
 * Generates an entity-bean test class and writes it into a test project. writeTestCase scans the
 * target entity with EntityVisitor, turns the result into the needsGenerator and needsUsedBeans
 * flags, then gets or creates the test compilation unit. It clears that unit and rebuilds it
 * through an ASTEditor on a working copy: package, imports, class declaration, constructor, nested
 * generator classes and an optional main method. Every write method reads entityInfo and the
 * flags, so writeTestCase must set them first. getTargetType reads typeInfo, which only
 * getTemplateContext fills.
 */
package com.lanrivia.eclipse.junit.ejb3.writer;

import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.assist.eclipse.core.util.template.Template;
import com.lanrivia.assist.eclipse.core.util.template.TemplateContext;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationContributor;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationManager;
import com.lanrivia.assist.eclipse.junit.generation.core.TestGenerationResult;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkExtension;
import com.lanrivia.assist.eclipse.junit.generation.framework.JavaTestFrameworkManager;
import com.lanrivia.assist.eclipse.junit.generation.parser.TargetTypeParser;
import com.lanrivia.assist.eclipse.junit.generation.parser.TargetTypeParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.helper.CalendarParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.helper.CollectionParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.helper.MapParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.helper.MathParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.helper.NumberParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.helper.ObjectParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.helper.StrictMathParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.parser.helper.StringParserHelper;
import com.lanrivia.assist.eclipse.junit.generation.results.DeveloperTestGenerationIssue;
import com.lanrivia.assist.eclipse.junit.generation.results.FileNotEditableIssue;
import com.lanrivia.assist.eclipse.junit.generation.util.ExceptionUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.FactoryClassUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.FileUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.JDTBuilder;
import com.lanrivia.assist.eclipse.junit.generation.util.TemplateUtilities;
import com.lanrivia.assist.eclipse.junit.generation.util.TestGenerationPreferences;
import com.lanrivia.assist.eclipse.junit.generation.writer.UnitTestWriter;
import com.lanrivia.assist.eclipse.junit.model.target.TargetType;
import com.lanrivia.eclipse.analysis.expression.util.CodeWriter;
import com.lanrivia.eclipse.analysis.expression.util.CompilationContext;
import com.lanrivia.eclipse.analysis.expression.util.ExpressionCodeWriter;
import com.lanrivia.eclipse.ast.editor.core.ASTEditor;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.eclipse.junit.ejb3.framework.EJB3UnitExtension;
import com.lanrivia.eclipse.junit.ejb3.model.EntityInfo;
import com.lanrivia.eclipse.junit.ejb3.model.EntityInfo.MappingInfo;
import com.lanrivia.eclipse.junit.ejb3.visitor.EntityVisitor;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Per-run state lives in instance fields, and each writeTestCase call overwrites them.
 */
public class EntityBeanTestWriter extends UnitTestWriter {
/**
 * Source unit of the entity under test, set by writeTestCase and read when building the test
 * project and the template context.
 */
private ICompilationUnit targetClass;
private AbstractTypeDeclaration targetType;
	/**
	 * First type parsed by getTemplateContext; it stays null until that method has run, and
	 * getTargetType dereferences it.
	 */
	private TargetType typeInfo;
	/**
	 * Result of the EntityVisitor scan; the declaration, constructor, generator and import writers
	 * all read it.
	 */
	private EntityInfo entityInfo;
	/**
	 * Decides whether SPECIAL_GENERATORS, the nested generator classes, the extra super argument
	 * and the generator imports are emitted.
	 */
	private boolean needsGenerator=false;
	/**
	 * Can only be true when needsGenerator is true, as derived in writeTestCase.
	 */
	private boolean needsUsedBeans=false;
	/**
	 * Cursor shared with writeGeneratorClass and its helpers: getOrCreateGenerator sets it before
	 * each call, and the helpers read it instead of taking a parameter.
	 */
	private EntityInfo.MappingInfo mappingInfo;
	/**
	 * Only setTestGenerationResult sets this, and it is handed to TargetTypeParser; the results
	 * argument of writeTestCase does not update it.
	 */
	private TestGenerationResult generationResult;

	public EntityBeanTestWriter(TestGenerationPreferences preferences)
	{
		super(preferences);
	}

public void setTestGenerationResult(TestGenerationResult generationResult)
{
	this.generationResult = generationResult;
}

/**
 * Returns the primary test unit, or null when the run is cancelled, the unit cannot be created or
 * edited, or writing throws.
 */
public ICompilationUnit writeTestCase(ICompilationUnit targetClass, AbstractTypeDeclaration targetType, TestGenerationResult generationResults, IProgressMonitor monitor)
{ 
	// The results object is required because visitor problems and editing issues are recorded into
	// it below.
	if(generationResults == null)
	{
		throw new IllegalStateException();
	}
	this.targetClass = targetClass;
	this.targetType = targetType; 
	// If using a junit extension, configure extension to match preferences of this instance first
	JavaTestFrameworkExtension extension = new EJB3UnitExtension();
	extension.configurePreferences(preferences);
	// Formatted once per run, so every @generatedBy line in one generated class carries the same
	// stamp.
	this.timeStamp = DateFormat.getInstance().format(new Date());   
	    
	// Parse for entity specific testing
	EntityVisitor entityParser = new EntityVisitor(generationResults,targetClass);
	// The visitor walks the entity declaration and collects its mappings, used beans and the
	// generator flag.
	targetType.accept(entityParser);

	entityInfo = entityParser.getEntityInfo();	
		
	
	needsGenerator = entityInfo.isNeedsGenerator();
	needsUsedBeans = false;
	
	// A used-beans array is emitted only when the used beans are not exactly the mappings plus
	// one. With 2 mappings, 3 used beans keeps it false and 4 makes it true.
	if(needsGenerator && entityInfo.getUsedBeans().size()!=0 && (entityInfo.getUsedBeans().size()!=(entityInfo.getMappingList().size()+1)))
	{
		needsUsedBeans=true;
	}
		
	monitor.worked(1);
	
	// Cancellation here returns before any project or file is touched.
	if(monitor.isCanceled())
	{
		return null;
	}
	ICompilationUnit testCompilationUnit = null;
	boolean failed = false;
	try
		{
			// This may create the test project, source folder, package and file; any missing step
			// yields null.
			testCompilationUnit = getOrCreateCompilationUnit(new SubProgressMonitor(monitor, 1));	
		
			if(testCompilationUnit != null)
			{ 
				IFile testFile = (IFile) testCompilationUnit.getCorrespondingResource();
				
				// A read-only file is reported as an issue and the unit is set to null, so the
				// finally block neither commits nor discards it.
				if(FileUtilities.canEditFile(testFile))
				{
					// Edits go to a working copy and reach the file only through the commit in the
					// finally block.
					testCompilationUnit = testCompilationUnit.getWorkingCopy(new NullProgressMonitor());
					// A fresh context per unit; the test package is registered so types in it need
					// no explicit import.
					compilationContext = new CompilationContext(testCompilationUnit);
					compilationContext.addPackageImport(getTestCodePackageName());
					ASTEditor editor = new ASTEditor(testCompilationUnit);
					try
					{
						editor.startEdit();
						// All prior content is removed, so the get-or-create helpers in doIt
						// rebuild the class rather than reuse old members.
						editor.deleteAll();
						doIt(editor, new SubProgressMonitor(monitor, 2));
						editor.commitEdit();
					}
					finally
					{
						// endEdit runs even when doIt throws, so the editor session is always
						// closed.
						editor.endEdit();
						
					}

				}
				else
				{
					generationResults.addIssueToType( new FileNotEditableIssue(testCompilationUnit.getJavaProject(), testCompilationUnit));
					testCompilationUnit = null;
				}
			}
		}
		catch(Exception exception)
		{ 
			// Any exception is logged rather than rethrown, and failed then blocks the commit and
			// makes the method return null.
			Logger.log("Failed while writing test case for " + targetClass.getElementName(), exception);
			failed = true;
		}
		finally
		{
			// Clearing the cached context makes the next run re-parse its own target type.
			templateContext = null;
			if(testCompilationUnit != null)
			{
				try
				{
					// A unit that failed to generate is discarded below without being committed.
					if(!failed)
						testCompilationUnit.commitWorkingCopy(true, new NullProgressMonitor()); 
				}
				catch(JavaModelException exception)
				{
					// A failed commit is recorded as an issue but does not set failed, so the
					// primary unit is still returned.
					generationResults.addIssueToType( new DeveloperTestGenerationIssue(testCompilationUnit.getJavaProject(), IStatus.ERROR, "UnitTestWriter couldn't commit changes to " + testCompilationUnit.getElementName(),
							"Could not commit changes for " + testCompilationUnit.getElementName() + "\n" + ExceptionUtilities.trimStackTrace(exception)));
				}
				try
				{
					// Discarding runs whatever the outcome, releasing the working copy opened
					// above.
					testCompilationUnit.discardWorkingCopy();
				}
				catch(JavaModelException exception)
				{
					Logger.log("Could not discard working copy", exception);
				}
			}
			monitor.done();
		}
		 
		
		// The primary handle is returned because the working copy has just been discarded.
		return testCompilationUnit == null || failed ? null : testCompilationUnit.getPrimary();
	}


	/**
	 * Writes the test class in a fixed order: package, imports, class, then members that are
	 * inserted into the class declaration just obtained.
	 */
	protected void doIt(ASTEditor editor, IProgressMonitor monitor) throws InterruptedException, JavaModelException
	{
		monitor.beginTask("Generating test case...", 1);	
		try
		{
			editor.startEdit();
		
			getOrCreatePackageStatement(editor);
			getOrCreateImportStatements(editor);
			TypeDeclaration testType = getOrCreateClassDeclaration(editor);
			

			getOrCreateConstructor(editor,testType);
			
			// Generator classes are inserted only when the entity needs them, matching the
			// SPECIAL_GENERATORS field written in the declaration.
			if(needsGenerator)
			{
				getOrCreateGenerator(editor,testType);
			}			
			
			if(preferences.getGenerateMainMethod())
			{
				// No target type is passed for the main method.
				getOrCreateMainMethod(editor, testType, null);
			}
			
			editor.commitEdit();
		}
		finally
		{
			editor.endEdit();
			monitor.worked(1);
			monitor.done();
		}
	}
	

	/**
	 * Returns the first constructor already in the class; otherwise it writes a new one and
	 * inserts it, returning null if insertion fails.
	 */
	protected MethodDeclaration getOrCreateConstructor(ASTEditor editor,TypeDeclaration testType)
	{
		MethodDeclaration[] methods = testType.getMethods();
		for(int i = 0; i < methods.length; i++) {
			MethodDeclaration method = methods[i];
			if(method.isConstructor()){
				return method;
			}
		}
		{
			CodeWriter writer = new CodeWriter(editor.getEditorPreferences());
			// One indent level so the generated member sits inside the class body.
			writer.indent();
			writeConstructor(writer);

			try {
				
				return editor.insertConstructor(testType, writer.getString());
			} catch(JavaModelException exception) {
				Logger.log("Could not create constructor", exception);
				return null;
			}
		}
	}
	
	/**
	 * Writes one generator class per distinct mapping class other than the entity itself, and
	 * inserts them all as one text block.
	 */
	protected AbstractTypeDeclaration getOrCreateGenerator(ASTEditor editor,TypeDeclaration testType)
	{	
				CodeWriter writer = new CodeWriter(editor.getEditorPreferences());
				writer.indent();
				
				ArrayList mappingList = entityInfo.getMappingList();
				Iterator iterator = mappingList.iterator();
				// HashSet.add returns false for a name already seen, and that return value is what
				// filters out the duplicates.
				HashSet writtenClasses = new HashSet();
				
				while(iterator.hasNext())
				{
					mappingInfo = (MappingInfo) iterator.next();
					// A mapping whose class is the entity itself, or whose class already has one,
					// gets no generator class.
					if(!mappingInfo.getMappingClassName().equals(entityInfo.getClassName()) && writtenClasses.add(mappingInfo.getMappingClassName()))
					{
						writeGeneratorClass(writer);
					}

				}
				
				
				try {
					
					// All generator classes are concatenated in the writer, so one insertType call
					// adds every one of them; on failure it logs and returns null.
					return editor.insertType(testType, writer.getString());
				} catch(JavaModelException exception) {
					Logger.log("Could not create generator", exception);
					return null;
				}
			}
	
	/**
	 * Emits the test class header and body. The generic argument is the entity's simple name, and
	 * the fields are written in the same conditions that writeConstructor uses for its super
	 * arguments.
	 */
	protected void writeClassDeclaration(ExpressionCodeWriter writer, boolean includeMembers)
	{
		if(preferences.getGenerateJavadocComments()) {
			writeClassJavadoc(writer);
		}
		
		writer.print("public class "); //$NON-NLS-1$
    	writer.print(getTestCodeTestClassName());
    	writer.print(" extends BaseEntityFixture<"); //$NON-NLS-1$
    	String name = entityInfo.getClassName();
    	// Simple name after the last dot: "a.b.Order" gives "Order". A name without a dot gives
    	// lastIndexOf -1, so the whole string is kept.
    	writer.print(name.substring(name.lastIndexOf(".")+1));
    	writer.println("> ");  //$NON-NLS-1$
    	
    	
		writer.startTypeBody();
		
		
		// The used-entities field comes before the generator field whenever both are present.
		if(needsUsedBeans)
		{
			writeUsedBeansDeclaration(writer);
		}		
		
		if(needsGenerator)
		{
			writeGeneratorDeclaration(writer);
		}
		
		writer.endTypeBody();
	}

	protected void writeClassJavadoc(ExpressionCodeWriter writer)
	{
		boolean includeAuthor = preferences.getIncludeAuthorInJavadoc();
		boolean includeVersion = preferences.getIncludeVersionInJavadoc();
		
		
		
		writer.println("/**"); //$NON-NLS-1$
		
		writer.print(" * The class <code>"); //$NON-NLS-1$
		writer.print(getTestCodeTestClassName());
		writer.print("</code> contains tests for the class <code>{@link "); //$NON-NLS-1$
		writer.print(getTargetClassName());
		writer.println("}</code>."); //$NON-NLS-1$
		
		if(preferences.getIncludeCopyrightInJavadoc())
		{
			Template template = new Template(preferences.getCopyrightTemplate());
			
			writer.println(" * <p>"); //$NON-NLS-1$
			writeMultilinePrefixed(writer, " * ", template.evaluate(getTemplateContext())); //$NON-NLS-1$
		}
		
		writer.println(" *"); //$NON-NLS-1$
		// Written when the visitor found a char field in the entity.
		if(entityInfo.isCharacterField())
		{
		writer.println(" * Warning : The entity contains char field which is currently not  "); //$NON-NLS-1$
		writer.println(" * supported by ejb3unit test framework."); //$NON-NLS-1$
		writer.println(" *"); //$NON-NLS-1$
		}
		writer.print(" * @generatedBy CodePro at ");
		writer.println(timeStamp);
		
		if(includeAuthor) {
			writer.print(" * @author "); //$NON-NLS-1$
			writer.println(getUserName());
		}
		
		if(includeVersion) {
			// The keyword is printed in two pieces so the full token never appears literally in
			// this source, while the output still reads $Revision: 1.0 $.
			writer.print(" * @version $Revi");
			writer.println("sion: 1.0 $");
		}
	
		writer.println(" */"); //$NON-NLS-1$
	}
	
	

	/**
	 * Writes a no-argument constructor that passes the entity class to the fixture super
	 * constructor.
	 */
	protected void writeConstructor(CodeWriter writer) {
		
		if(preferences.getGenerateJavadocComments()) {
			writer.println("/**"); //$NON-NLS-1$
			writer.println(" * Initialize a newly create test instance to have the given name."); //$NON-NLS-1$
			writer.println(" *"); //$NON-NLS-1$
			writer.println(" * @param name the name of the test");
			writer.println(" *"); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at ");
			writer.println(timeStamp);
			writer.println(" */");
		}
		
		writer.print("public "); 
		writer.print(getTestCodeTestClassName());
		writer.print("()");
		writer.startMethodBody();
		writer.print("super(");
		String name = entityInfo.getClassName();
		writer.print(name.substring(name.lastIndexOf(".")+1));
		
		writer.print(".class");
		// Extra arguments are added in the same order and under the same flags as the fields in
		// writeClassDeclaration, so each name they reference is declared.
		if(needsGenerator)
		{
		writer.print(", SPECIAL_GENERATORS");
		}
		if(needsUsedBeans)
		{
		writer.print(", USED_ENTITIES");
		}
		writer.println(");");
		writer.endMethodBody();
		
	}	
		
	/**
	 * Writes the SPECIAL_GENERATORS array with one new MyXCreator() per mapping whose class is not
	 * the entity itself.
	 */
	private void writeGeneratorDeclaration(CodeWriter writer)
	{
		if(preferences.getGenerateJavadocComments()) {
			writer.println("/**"); //$NON-NLS-1$
			writer.println(" * Generators to generate the entities specified in the mapping. "); //$NON-NLS-1$
			writer.print(" * @generatedBy CodePro at ");
			writer.println(timeStamp);
			writer.println(" */");
		}
		
		writer.println("private static final Generator[] SPECIAL_GENERATORS = { ");
		
		
		Iterator iterator = entityInfo.getMappingList().iterator();
		// next() is called unguarded, so the mapping list must hold at least one entry.
		MappingInfo map = (MappingInfo) iterator.next();
		String name = map.getMappingClassName();
		
		writer.indent();
		writer.indent();
		// written records whether an element has already been printed, so commas go only between
		// entries even when the first mapping is skipped.
		boolean written = !map.getMappingClassName().equals(entityInfo.getClassName());
		if(written)
		{
		writer.print(" new My");
		writer.print(name.substring(name.lastIndexOf(".")+1));
		writer.print("Creator()");
		}
		while(iterator.hasNext())
		{
		map = (MappingInfo) iterator.next();
		name = map.getMappingClassName();
			if(!map.getMappingClassName().equals(entityInfo.getClassName()))
			{
			// For entity Order with mappings Order, Item and Customer, the result is " new
			// MyItemCreator(), new MyCustomerCreator()". Unlike getOrCreateGenerator, repeated
			// mapping classes are not filtered here.
			writer.print(written ? ", new My" : " new My");
			writer.print(name.substring(name.lastIndexOf(".")+1));
			writer.print("Creator()");
			written = true;
			}
		}
	
	writer.println();
	writer.unindent();
	writer.println(" };");
	}

	/**
	 * Writes the USED_ENTITIES array of class literals, one for each used bean.
	 */
	private void writeUsedBeansDeclaration(CodeWriter writer)
	{
		if(preferences.getGenerateJavadocComments()) {
			writer.println("/**"); //$NON-NLS-1$
			writer.print(" * All entities referenced in <code>{@link "); //$NON-NLS-1$
			writer.print(getTargetClassName());
			writer.println("}</code>.");
			writer.println(" *");
			writer.print(" * @generatedBy CodePro at ");
			writer.println(timeStamp);
			writer.println(" */");
		}
		
	    writer.println("private static final Class[] USED_ENTITIES = {");
	    
	    writer.indent();
	    writer.indent();
	    
	    writer.print(processUsedBeansList()); 
	    
	    writer.println();
	    writer.unindent();
	    writer.print("};");
	    writer.println();
	    writer.unindent();
	}
	
	/**
	 * Joins the simple names of the used beans as class literals: "a.Order" and "a.Item" give
	 * "Order.class, Item.class".
	 */
	private String processUsedBeansList()
	{ 	
		String usedBeansString = "";
		Iterator iterator = entityInfo.getUsedBeans().iterator();
		// next() is unguarded, but this only runs when needsUsedBeans is true, and that requires a
		// non-empty used-beans list.
		String usedBean = (String) iterator.next();
		usedBeansString += usedBean.substring(usedBean.lastIndexOf(".")+1);
		usedBeansString += ".class";

		
		while(iterator.hasNext())
		{
		usedBeansString += ", ";
		usedBean = (String) iterator.next();
		usedBeansString += usedBean.substring(usedBean.lastIndexOf(".")+1);
		usedBeansString += ".class";
		}		 
		return usedBeansString;
	}
	
	/**
	 * Writes the generator class for the current mappingInfo cursor. One-to-many mappings get a
	 * collection generator, and every other mapping kind gets a single-bean generator.
	 */
	private void writeGeneratorClass(CodeWriter writer)
	{
		
		if(preferences.getGenerateJavadocComments()) {
			writer.println("/**"); //$NON-NLS-1$
			writer.println(" * Bean Generator Class"); //$NON-NLS-1$
			writer.println(" *");
			writer.print(" * @generatedBy CodePro at ");
			writer.println(timeStamp);
			writer.println(" */");
		
		}
		
		if(mappingInfo.getMapping() == EntityInfo.ONE_TO_MANY) {
			writeGeneratorOneToMany(writer);
		} 
		else
		{
		writeGeneratorManyToOne(writer);
		}
	}
		
	private void writeGeneratorOneToMany(CodeWriter writer)
	{
		String name = mappingInfo.getMappingClassName();
		name = name.substring(name.lastIndexOf(".")+1);
		String className = "My"+name+"Creator";
		
		writer.print("@GeneratorType(className = ");
		String collection = mappingInfo.getCollectionClassName();
		writer.print(collection.substring(collection.lastIndexOf(".")+1));
		writer.print(".class,field = \"");
		writer.print(mappingInfo.getFieldName());
		writer.println("\")");
	    writer.print("private static final class ");
		writer.print(className);
		writer.print(" extends BeanCollectionGenerator<");
		writer.print(name);
		writer.println(">");
			
		writer.startTypeBody();
			
		writer.print("private ");
		writer.print(className);
		writer.println("() ");
		writer.startMethodBody();
		writer.print("super(");
		writer.print(name);
		writer.println(".class, 10);"); //TODO; Default number?
		writer.endMethodBody();
						 	
	    writer.endTypeBody();
	    writer.println();
	    writer.println();		
	}

	
	private void writeGeneratorManyToOne(CodeWriter writer)
	{
		String name = mappingInfo.getMappingClassName();
		name = name.substring(name.lastIndexOf(".")+1);
		String className = "My"+name+"Creator";
		
		writer.print("@GeneratorType(className = ");
	    writer.print(name);
	    writer.println(".class)");
	    writer.print("private static final class ");
		writer.print(className);
		writer.print(" extends SingleBeanGenerator<");
		writer.print(name);
		writer.println(">");
			
		writer.startTypeBody();
			
		writer.print("private ");
		writer.print(className);
		writer.println("() ");
		writer.startMethodBody();
		writer.print("super(");
		writer.print(name);
		writer.println(".class);");
		writer.endMethodBody();
						 	
	    writer.endTypeBody();
	    writer.println();
	    writer.println();
	}
	
	/**
	 * Locates or creates the test project, source folder, package and file in that order,
	 * returning null as soon as any step gives null or a CoreException is thrown.
	 */
	protected ICompilationUnit getOrCreateCompilationUnit(IProgressMonitor monitor) throws InterruptedException
	{
		if(monitor.isCanceled()) {
			throw new InterruptedException();
		}		      
				
		// Five units of work, one for each sub-monitor handed to the builder steps and the open
		// call.
		monitor.beginTask("Creating the compilation unit...", 5);
		
		try
		{
			JDTBuilder builder = new JDTBuilder();
			IJavaProject targetProject = targetClass.getJavaProject();
			IJavaProject[] otherProjects = getReferencedProjects();
			String projectName = getTestCodeProjectName();
		    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		    boolean firstSetup = !project.exists();
		    
		
		    
		    // The test framework is resolved for the test project with the EJB3 extension offered.
		    this.testFramework = JavaTestFrameworkManager.getInstance().getFrameworkFor(JavaCore.create(project), new JavaTestFrameworkExtension[] { new EJB3UnitExtension() });
			if(!firstSetup && project.hasNature(JavaCore.NATURE_ID)) {
	    		IJavaProject testProject = JavaCore.create(project);
			}


		    // The classpath gets the JUnit 3 container, the target project and any referenced
		    // factory project; it is handed over when the builder gets or creates the project
		    // below.
		    builder.addContainerToClassPath("org.eclipse.jdt.junit.JUNIT_CONTAINER/3");
		    	
		    builder.addProjectToClassPath(targetProject.getProject());
		 
			for(int i = 0; i < otherProjects.length; i++) {
				builder.addProjectToClassPath(otherProjects[i].getProject());
			}
		    
		    IJavaProject javaProject = builder.getOrCreateProject(projectName, targetProject, new SubProgressMonitor(monitor, 1));
		   
		    if(javaProject == null){
		    	return null;
		    }
		    
			IPackageFragmentRoot sourceFolder = builder.getSourceRoot(javaProject, getTestCodeSourceFolderName(), new SubProgressMonitor(monitor, 1));
		    if(sourceFolder == null){
		    	return null;
		    }
		    
		    IPackageFragment packageFragment = builder.getOrCreatePackageFragment(sourceFolder, getTestCodePackageName(), new SubProgressMonitor(monitor, 1));
		    if(packageFragment == null){
		    	return null;
		    }
		    
		    ICompilationUnit compilationUnit = builder.getOrCreateCompilationUnit(packageFragment, getTestCodeTestClassName() + ".java", new SubProgressMonitor(monitor, 1));
		    if(compilationUnit == null){
		    	return null;
		    }
		    
		    // Opening the unit lets the caller read its resource and make a working copy.
		    compilationUnit.open(new SubProgressMonitor(monitor, 1));
		    
		    return compilationUnit;
		} 
		catch(CoreException exception)
		{
			Logger.log("Could not get compilation unit", exception);
			return null;
		}
		finally
		{
			monitor.done();
		}
	}
	
	/**
	 * Collects the projects the test project must reference. At present this is at most the
	 * factory project resolved from the preferences and the target's template context.
	 */
	private IJavaProject[] getReferencedProjects()
	{
		HashSet referencedProjects = new HashSet();
		TemplateContext context = TemplateUtilities.getTemplateContext(targetClass);
		
		// A factory used for testing is assumed to be in another project in the workspace.
		IJavaProject factoryProject = FactoryClassUtilities.getFactoryProject(preferences, context);
		if((factoryProject) != null)
		{
			referencedProjects.add(factoryProject);
		}
	
		return (IJavaProject[]) referencedProjects.toArray(new IJavaProject[referencedProjects.size()]);
	}
	
	/**
	 * Lazily parses the target type and builds the template context, caching it until
	 * writeTestCase clears it. It also sets typeInfo, which getTargetType needs.
	 */
	protected TemplateContext getTemplateContext()
	{
		if(templateContext == null) {
			TargetTypeParser parser = createTargetTypeParser(targetClass, ASTNodeUtilities.getCompilationUnit(targetType));
			targetType.accept(parser);
			TargetType[] parsedTypes = parser.getParsedTypes();
			// The first parsed type is taken as the target, so the parser must return at least one
			// type.
			typeInfo = parsedTypes[0];
			
			IType type = getTargetType();
			
			templateContext = TemplateUtilities.getTemplateContext(targetClass.getJavaProject(), type);
		}
		return templateContext;
	}
	

	/**
	 * Builds a parser with eight built-in helpers, followed by each contributor's helpers in
	 * contributor order.
	 */
	private TargetTypeParser createTargetTypeParser(ICompilationUnit targetClass, CompilationUnit targetClassAST)
	{
		ArrayList helpers = new ArrayList();
		
		helpers.add(new CalendarParserHelper());
		helpers.add(new CollectionParserHelper());
		helpers.add(new NumberParserHelper());
		helpers.add(new MapParserHelper());
		helpers.add(new MathParserHelper());
		helpers.add(new ObjectParserHelper());
		helpers.add(new StrictMathParserHelper());
		helpers.add(new StringParserHelper());
		
		TestGenerationContributor[] contributors = TestGenerationManager.getInstance().getContributors();
		for(int i = 0; i < contributors.length; i++)
		{
			TargetTypeParserHelper[] contributed = contributors[i].getTargetTypeParserHelpers(preferences);
			for(int j = 0; j < contributed.length; j++)
			{
				helpers.add(contributed[j]);
			}
		}
	
		// The generationResult field is passed here, not the argument of writeTestCase, so
		// setTestGenerationResult must be called for parser issues to be recorded.
		return new TargetTypeParser(targetClass, targetClassAST, (TargetTypeParserHelper[]) helpers.toArray(new TargetTypeParserHelper[helpers.size()]), generationResult);
	}

	/**
	 * Finds the JDT type whose fully qualified name matches the parsed binding, searching every
	 * type in the unit, and returns null if none matches.
	 */
	public IType getTargetType()
	{
		String typeName = typeInfo.getTypeBinding().getQualifiedName();
		try
		{
			IType[] types = typeInfo.getCompilationUnit().getAllTypes();
			for(int i = 0; i < types.length; i++) {
				IType type = types[i];
				if(type.getFullyQualifiedName('.').equals(typeName)) {
					return type;
				}
			}	
			return null;
		}
		catch(JavaModelException exception)
		{
			// If the type listing fails, it falls back to a top-level lookup by simple name.
			// getType only builds a handle, so exists() decides whether it is returned.
			typeName = typeInfo.getTypeBinding().getName();
			IType type = typeInfo.getCompilationUnit().getType(typeName);
			
			if(type.exists()) {
				return type;
			}
		}
		return null;
	}
	
	/**
	 * Lists the imports for the test class: the fixture base class always and the entity class
	 * last. When generators are needed, it also adds the generator types, each one-to-many
	 * collection class, and each mapping class.
	 */
	protected String[] getImportedTypes()
	{
		String generator = "com.bm.datagen.relation.*";
		
		ArrayList importedTypes = new ArrayList();
		
		importedTypes.add("com.bm.testsuite.BaseEntityFixture");
	
		if(needsGenerator)
		{
			importedTypes.add("com.bm.datagen.Generator");
			importedTypes.add("com.bm.datagen.annotations.GeneratorType");
			importedTypes.add(generator);
		
		Iterator iterator = entityInfo.getMappingList().iterator();
		
	
		while(iterator.hasNext())
		{
		MappingInfo map = (MappingInfo) iterator.next();
		if(map.getMapping() == EntityInfo.ONE_TO_MANY)
		{
			// Collection classes are checked against the list before being added, while mapping
			// classes are appended once per mapping without that check.
			if(!(importedTypes.contains(map.getCollectionClassName())))
			{					
				importedTypes.add(map.getCollectionClassName());
			}
		}
		importedTypes.add(map.getMappingClassName());
		}
		}
		importedTypes.add(entityInfo.getClassName());
		return (String[]) importedTypes.toArray(new String[importedTypes.size()]);
	}
	
	/**
	 * Computed once from the target binding and cached in the inherited field for later calls.
	 */
	protected String getTargetClassName()
	{
		if(targetClassName == null) {
			targetClassName = ASTNodeUtilities.getTypeQualifiedName(targetType.resolveBinding()); 
		}
		return targetClassName;
	}
	
	
}
