/*
 * Shows one test generation issue as a panel. The panel has a bold title with a status icon and
 * occurrence count, an optional help link, and a description in which dotted names and stack
 * frames become links. Each resolution gets a row, plus a button if it is executable.
 * setTestGenerationIssue rebuilds the per-resolution controls on each call and resizes a
 * ScrolledComposite parent. Link clicks go to handleEvent, which decodes the anchors that
 * getLinkText built, and running a resolution redraws the panel and notifies the owning
 * TestGenerationView. The two fonts are created in the constructor and freed in dispose.
 */
package com.lanrivia.assist.eclipse.junit.ui.view;

import com.lanrivia.assist.eclipse.core.ui.EditorUtil;
import com.lanrivia.assist.eclipse.junit.CodeProJUnit;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenTestNode;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenerationIssue;
import com.lanrivia.assist.eclipse.junit.generation.results.TestGenerationIssueResolution;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * UI for rendering in the TestGenerationView.
 */
public class TestGenerationIssueViewer extends Composite implements Listener {

   /**
    * The owning view; it is asked how many similar issues exist and is told when a resolution
    * resolves the issue.
    */
   private TestGenerationView testGenerationView;
   /**
    * The issue currently shown, or null when the panel is blank; the click handlers read it to
    * choose which project to search.
    */
   private TestGenerationIssue issue;
   private CLabel titleLabel;
   private Label similarIssuesLabel;
   private Link descriptionComponent;
   private Link helpLink;
   private Font boldFont;
   private Font italicFont;
   /**
    * One label per resolution of the current issue; setTestGenerationIssue creates these and
    * disposes them before showing the next issue.
    */
   private Control[] resolutionLabels;
   /**
    * Matches resolutionLabels by index: it holds the push button for an executable resolution and
    * null for any other.
    */
   private Control[] linkLabels;
   private Label separator;

   public TestGenerationIssueViewer(TestGenerationView testGenerationView, Composite parent) {
      super(parent, SWT.NONE);
      this.testGenerationView = testGenerationView;
      // Two columns, with the title on the left and the occurrence count on the right; every other
      // control spans both columns.
      GridLayout layout = new GridLayout(2, false);
      layout.marginHeight = 0;
      layout.verticalSpacing = 2;
      this.setLayout(layout);

      titleLabel = new CLabel(this, SWT.NONE);
      titleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      similarIssuesLabel = new Label(this, SWT.RIGHT);
      // Both fonts are derived from the title label's default font. This composite owns them, and
      // dispose frees them.
      FontData fontData = titleLabel.getFont().getFontData()[0];
      boldFont = new Font(parent.getDisplay(), fontData.getName(), fontData.getHeight(), SWT.BOLD);
      italicFont = new Font(parent.getDisplay(), fontData.getName(), fontData.getHeight(), SWT.ITALIC);
      titleLabel.setFont(boldFont);
      
      separator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
      separator.setLayoutData(createGridData(GridData.FILL_HORIZONTAL, 2, 1));
      // Stays hidden until an issue is shown.
      separator.setVisible(false);
      helpLink = new Link(this, SWT.NONE);
      helpLink.setLayoutData(createGridData(GridData.HORIZONTAL_ALIGN_END, 2, 1));
      // Clicks on either link go to handleEvent through this composite's Listener implementation.
      helpLink.addListener(SWT.Selection, this);

      descriptionComponent = new Link(this, SWT.NONE);
      descriptionComponent.setLayoutData(createGridData(GridData.FILL_HORIZONTAL, 2, 1));
      descriptionComponent.addListener(SWT.Selection, this);
   }

   private GridData createGridData(int style, int horizSpan, int vertSpan) {
      // A hint of -1 is SWT.DEFAULT, which leaves the width and height to the control.
      return createGridData(style, horizSpan, vertSpan, -1, -1);
   }

   private GridData createGridData(int style, int horizSpan, int vertSpan, int widthHint, int heightHint) {
      GridData gridData = new GridData(style);
      gridData.horizontalSpan = horizSpan;
      gridData.verticalSpan = vertSpan;
      gridData.widthHint = widthHint;
      gridData.heightHint = heightHint;
      return gridData;
   }

   public void setTestGenerationIssue(TestGenerationIssue issue) {
      // Disposes the previous resolution controls first; without this, each call would add another
      // set of rows below the old ones.
      if (resolutionLabels != null) {
         for (int i = 0; i < resolutionLabels.length; i++) {
            resolutionLabels[i].dispose();
            if (linkLabels[i] != null) {
               linkLabels[i].dispose();
            }
         }
         resolutionLabels = null;
         linkLabels = null;
      }

      this.issue = issue;

      if (issue != null) {
         String title = issue.getLabel();
         if( issue.isResolved() ) {
        	 title += " (resolved)";
         }
         titleLabel.setText(title);
         int similarIssues = testGenerationView.getSimilarIssues(issue);
         // The count appears only for two or more occurrences, for example "3 occurrences"; a
         // count of 0 or 1 clears the label.
         if (similarIssues > 1) {
            similarIssuesLabel.setText(similarIssues + " occurrences");
         } else {
            similarIssuesLabel.setText("");
         }
         
         // A resolved issue takes the success icon whatever its severity; any severity other than
         // ERROR shares the warning overlay.
         if( issue.isResolved() ) {
            titleLabel.setImage(CodeProJUnit.getImage("ovr16/success_ovr.gif")); //$NON-NLS-1$
         } else if (issue.getSeverity() == IStatus.ERROR) {
            titleLabel.setImage(CodeProJUnit.getImage("ovr16/error_ovr.gif")); //$NON-NLS-1$
         } else {
            titleLabel.setImage(CodeProJUnit.getImage("ovr16/linkwarn_ovr.gif")); //$NON-NLS-1$
         }
         separator.setVisible(true);
         descriptionComponent.setText(getLinkText(issue));
         if( issue.getHelpURL() == null ){
        	 helpLink.setText(""); //$NON-NLS-1$
        	 helpLink.setVisible(false);
        	 // A height hint of 0 collapses the hidden link's row so it leaves no gap; the other
        	 // branch restores default sizing.
        	 helpLink.setLayoutData(createGridData(GridData.HORIZONTAL_ALIGN_END, 2, 1, -1, 0));
         } else {
        	 // The "help|" prefix marks the anchor so that handleEvent sends it to
        	 // openIssueDocumentation rather than to the source openers.
        	 helpLink.setText("<a href=\"help|" + issue.getHelpURL() + "\">view issue documentation</a>"); //$NON-NLS-1$ //$NON-NLS-2$
        	 helpLink.setVisible(true);
        	 helpLink.setLayoutData(createGridData(GridData.HORIZONTAL_ALIGN_END, 2, 1));
         }
         TestGenerationIssueResolution[] issueResolutions = issue.getTestIssueResolutions();
         // Both arrays are allocated even when there are no resolutions, so the next disposal loop
         // finds empty arrays rather than null.
         resolutionLabels = new Control[issueResolutions.length];
         linkLabels = new Control[issueResolutions.length];
         if( issueResolutions.length > 0 ) {
            descriptionComponent.setText(descriptionComponent.getText() + " Possible resolutions are:"); //$NON-NLS-1$
         }
         for (int i = 0; i < issueResolutions.length; i++) {
            // Declared final so the anonymous listener below can capture this resolution.
            final TestGenerationIssueResolution issueResolution = issueResolutions[i];
            GridData data = new GridData(GridData.FILL_HORIZONTAL);
            data.horizontalSpan = 2;
            data.horizontalIndent = 15;
            CLabel resolutionLabel = new CLabel(this, SWT.NONE);
            resolutionLabel.setImage(CodeProJUnit.getImage("misc/round_cyan.gif")); //$NON-NLS-1$
            resolutionLabel.setText(issueResolution.getLabel());
            resolutionLabel.setLayoutData(data);
            resolutionLabels[i] = resolutionLabel;
            if (issueResolution.isExecutable()) {
               data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
               data.horizontalSpan = 2;
               data.horizontalIndent = 28;
               Button button = new Button(this, SWT.PUSH);
               button.setText(issueResolution.getActionText());
               // The button is disabled once the issue is resolved, so the action cannot be run
               // again from this panel.
               button.setEnabled(!issue.isResolved());
               button.setLayoutData(data);
               button.addListener(SWT.Selection, new Listener() {
                  public void handleEvent(Event event) {
                     performResolution(issueResolution);
                  }
               });
               linkLabels[i] = button;
            }
         }
      } else {
         // A null issue blanks the panel, collapses the help link the same way as an issue without
         // a help URL, and clears the arrays, whose controls were already disposed above.
         titleLabel.setText(" ");
         titleLabel.setImage(null);
         similarIssuesLabel.setText("");
         separator.setVisible(false);

         descriptionComponent.setText(" ");
         helpLink.setText(""); //$NON-NLS-1$
         helpLink.setVisible(false);
         helpLink.setLayoutData(createGridData(GridData.HORIZONTAL_ALIGN_END, 2, 1, -1, 0));

         resolutionLabels = null;
         linkLabels = null;
      }
      // The scrolled parent's minimum size must follow the new content; otherwise, added
      // resolution rows could be cut off without scrollbars.
      if( getParent() instanceof ScrolledComposite ) {
         ScrolledComposite scrolledComposite = (ScrolledComposite) getParent();
         scrolledComposite.setMinSize(computeSize(-1, -1));
      }

      // Passing true flushes cached sizes, so new controls and changed layout data take effect.
      layout(true);
   }

   @Override
  public void dispose() {
      if (boldFont != null) {
         boldFont.dispose();
         boldFont = null;
      }
      if (italicFont != null) {
         italicFont.dispose();
         italicFont = null;
      }
      super.dispose();
   }

   /**
    * Decodes anchors made by setTestGenerationIssue and getLinkText. Help anchors are tested
    * first, so a ':' inside them is not read as a file reference. An anchor with no ':' is a
    * dotted name taken from braces. Any other anchor must split into exactly class, file and line,
    * for example "a.b.C:C.java:12"; any other part count is ignored.
    */
   public void handleEvent(Event event) {
      String anchor = event.text;
      
      if( anchor.indexOf('|') != -1  ) {
    	  openIssueDocumentation(anchor);
      } else if( anchor.indexOf(':') == -1 ) {
         openSourceFile(anchor);
      } else {
         String[] lines = StringUtilities.splitString(anchor, ":", false); //$NON-NLS-1$
         if( lines.length != 3 ) { return; }
         
         openSourceFile(lines[0], lines[1], lines[2]);
      }
   }
   
   /**
    * Turns the description into Link markup line by line. In each line, only the first {...} pair
    * is examined. If it holds a dotted name with no spaces, it becomes a link to that name, so
    * "see {a.b.C}" becomes "see <a href="a.b.C">a.b.C</a>". Otherwise, a stack frame line has its
    * file part linked.
    */
   String getLinkText(TestGenerationIssue issue) {
      String text = issue.getDescription();
      
      String[] lines = StringUtilities.splitString(text, "\n", false); //$NON-NLS-1$
      
      for( int i = 0; i < lines.length; i++ ) {
         String line = lines[i];
         int typeExprStart = line.indexOf('{');
         int typeExprEnd = (typeExprStart == -1 ? -1 : line.indexOf('}', typeExprStart));
         String typeExpr = null;
         if( typeExprEnd != -1 ) {
            typeExpr = line.substring(typeExprStart+1, typeExprEnd);
         }
         // Requiring a dot and no space keeps braces that hold ordinary text from being turned
         // into links.
         if ( typeExpr != null && typeExpr.indexOf(' ') == -1 && typeExpr.indexOf('.') != -1 ) {
            String result = line.substring(0, typeExprStart); 
            result += "<a href=\"" + typeExpr + "\">" + typeExpr + "</a>";
            result += line.substring(typeExprEnd+1);
            lines[i] = result;
         } else {
            // Trace for "\tat a.b.C.m(C.java:12)": the trimmed text is one character shorter,
            // leftParen is 11, and the substring of the trimmed text from 3 to 10 is "a.b.C.m".
            // Cutting at the last dot gives "a.b.C", and the file part is "C.java:12". The anchor
            // becomes "a.b.C:C.java:12", and only "C.java:12" is wrapped in the link.
            if( line.trim().startsWith("at ") && line.endsWith(")") ) {
               int leftParen = line.lastIndexOf('(');
               int rightParen = line.length()-1;
               
               // Determine which fully-qualified class/method to open
               String anchor = line.trim();
               // Subtracting the leading whitespace length maps leftParen from the untrimmed line
               // onto the trimmed one; the endsWith check above rules out trailing whitespace.
               anchor = anchor.substring(3,leftParen - (line.length() - anchor.length()));
               int lastPeriod = anchor.lastIndexOf('.');
               if( lastPeriod != -1 ) {
                  // Drops the method name and keeps the class name.
                  anchor = anchor.substring(0, lastPeriod);
               }
               
               // Determine which file/line number to open on
               String fileLineNumber = line.substring(leftParen+1, rightParen);
               if( fileLineNumber.indexOf('.') == -1 ) {
                  // Frames such as "(Native Method)" or "(Unknown Source)" contain no dot and stay
                  // plain text.
                  continue; // Not a Java source file
               }
               anchor += ":" + fileLineNumber; //$NON-NLS-1$
               
               String result = line.substring(0, leftParen+1);
               result += "<a href=\"" + anchor + "\">";
               result += line.substring(leftParen+1, rightParen);
               result += "</a>)";
               lines[i] = result;
            }
         }
      }
      
      // A single line is returned unchanged. Otherwise, lines are rejoined with '\n', and trim
      // removes the final newline along with any outer whitespace.
      if (lines.length == 1) {
         return lines[0];
      }
      
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < lines.length; i++) {
         buf.append(lines[i]);
         buf.append('\n');
      }
      return buf.toString().trim();
   }
   
   /**
    * Applies the same brace handling as getLinkText but keeps the dotted name as plain text
    * without braces. Stack frames are left untouched, so the result has no markup.
    */
   String getLabelText(TestGenerationIssue issue) {
      String text = issue.getDescription();
      
      String[] lines = StringUtilities.splitString(text, "\n", false); //$NON-NLS-1$
      
      for( int i = 0; i < lines.length; i++ ) {
         String line = lines[i];
         int typeExprStart = line.indexOf('{');
         int typeExprEnd = (typeExprStart == -1 ? -1 : line.indexOf('}', typeExprStart));
         String typeExpr = null;
         if( typeExprEnd != -1 ) {
            typeExpr = line.substring(typeExprStart+1, typeExprEnd);
         }
         if ( typeExpr != null && typeExpr.indexOf(' ') == -1 && typeExpr.indexOf('.') != -1 ) {
            String result = line.substring(0, typeExprStart); 
            result += typeExpr;
            result += line.substring(typeExprEnd+1);
            lines[i] = result;
         }
      }
      
      if (lines.length == 1) {
         return lines[0];
      }
      
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < lines.length; i++) {
         buf.append(lines[i]);
         buf.append('\n');
      }
      return buf.toString().trim();
   }


   /**
    * Only a resolution that reports itself resolved redraws the panel from the same issue and
    * notifies the view; otherwise, nothing visible changes.
    */
   private void performResolution(TestGenerationIssueResolution issueResolution) {
      issueResolution.execute();
      if (issueResolution.isResolved()) {
         setTestGenerationIssue(issue);
         testGenerationView.issueWasResolved(issue);
      }
   }

   private void openSourceFile(String qualifiedClassName) {
      openSourceFile(qualifiedClassName, null, null);
   }

   /**
    * For a stack frame, the type to open is the frame's package plus the file name with its last
    * five characters (".java") removed. This way, a nested class reaches the primary type of its
    * file: "a.b.C$Inner" in "C.java" opens "a.b.C". A bare dotted name is opened as given.
    */
   private void openSourceFile(String qualifiedClassName, String sourceFileName, String lineNumber) {
      try {
         String packageName = null;
         String primaryClassName = null;

         // Determine which class to open
         if( sourceFileName != null ) {
            if( qualifiedClassName.indexOf('.') != -1 ) {
               packageName = qualifiedClassName.substring(0, qualifiedClassName.lastIndexOf('.'));
            }
            primaryClassName = sourceFileName.substring(0, sourceFileName.length()-".java".length()); //$NON-NLS-1$
            if( packageName != null ) {
               primaryClassName = packageName + "." + primaryClassName; //$NON-NLS-1$
            }
         } else {
            primaryClassName = qualifiedClassName; // Open this specific class
         }
            
         // Open the file in the editor
         IJavaProject project = null;
         // Issues under a test node are looked up in the test project; all others are looked up in
         // the target project.
         if( issue.getParent() instanceof TestGenTestNode ) {
            project = issue.getTestJavaProject();
         } else {
            project = issue.getTargetJavaProject();
         }
         if( project != null ) {
            IType firstFoundType = project.findType(primaryClassName);
            // If the first lookup finds nothing, the overload that takes a progress monitor is
            // tried once more.
            if( firstFoundType == null ) {
               firstFoundType = project.findType(primaryClassName, new NullProgressMonitor());
            }
            if( firstFoundType != null ) {
               // A type with no compilation unit opens through JavaUI and gets no line jump. A
               // source type opens through EditorUtil and then jumps to the line when one was
               // given.
               if( firstFoundType.getCompilationUnit() == null ) {
                  JavaUI.openInEditor(firstFoundType);
               } else {
                  IEditorPart editor = EditorUtil.showInEditor(firstFoundType.getCompilationUnit());
                  if( editor != null && lineNumber != null ) {
                     gotoLine(editor, lineNumber);
                  }
               }
            }
         }
      } catch (PartInitException e) {
         // Failures to open an editor or to query the model are ignored, so the click simply does
         // nothing.
         return;
      } catch (JavaModelException e) {
         return;
      }
   }
   
   private void openIssueDocumentation(String anchor) {
	   // The anchor must split on "|" into exactly two parts; the second part is the help path,
	   // which is resolved under a fixed plugin help root.
	   String[] text = StringUtilities.splitString(anchor, "|", false); //$NON-NLS-1$
	   if( text.length != 2 ) {
	      return;
	   }

	   String href = text[1];
	   IWorkbench workbench = PlatformUI.getWorkbench();
	   workbench.getHelpSystem().displayHelpResource("/com.lanrivia.assist.eclipse/" + href); //$NON-NLS-1$
   }

   private void gotoLine(IEditorPart editorPart, String lineNumber) {
      if (!(editorPart instanceof ITextEditor)) {
         return;
      }
      
      try {
         ITextEditor editor = (ITextEditor) editorPart;
         
         // Stack traces count lines from 1, while IDocument counts from 0, so 12 becomes 11; 0 and
         // negative values are left as they are. Non-numeric text is ignored by the outer catch.
         int line = Integer.parseInt(lineNumber);
         if( line > 0 ) {
            line--;
         }
         
         // get an IDocument instance 
         IDocumentProvider provider = editor.getDocumentProvider(); 
         IDocument document = provider.getDocument( editor.getEditorInput() ); 
         
         try { 
             // jump to line by getting the offset of the desired line 
             int start = document.getLineOffset( line );

             // A zero-length selection puts the caret at the start of the line and scrolls it into
             // view.
             editor.selectAndReveal( start, 0 );
         } catch (BadLocationException e) {
           /* nothing */
         } 
      } catch(NumberFormatException e) {
         /* nothing */
      }
   }
   
}
