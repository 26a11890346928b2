/*
 * Sends every node of a parsed property file to the assistants and analyzers that the analysis
 * context lists for its current target. The constructor calls setContext, which copies both lists
 * into typed arrays. analyze then parses the file and lets the parsed tree accept this
 * coordinator. On each visit the assistants run before the analyzers, and on each endVisit the
 * analyzers run before the assistants, so the assistants bracket the analyzers. Before each
 * analyzer call the context's current analyzer is set to that analyzer, and it is set to null
 * after the loop. An exception from one participant is logged and the others still run.
 */
package com.lanrivia.assist.eclipse.analysis.engine.propertyfile;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyDefinition;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFile;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileComment;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileParser;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileVisitor;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyName;
import com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyValue;
import com.lanrivia.eclipse.debug.Logger;

import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Visitor that performs analysis of an PropertyFile file using
 * all of the registered analyzers and assistants.
 * 
 */
public class PropertyFileAnalysisCoordinator implements PropertyFileVisitor {

   /**
    * Shared with every participant: its current analyzer is changed during each dispatch, and
    * logException reads its current target.
    */
   protected AnalysisContext context;
   /**
    * Built by setContext from the context's assistant list; an element of another type makes
    * toArray throw ArrayStoreException.
    */
   protected PropertyFileAnalysisAssistant[] assistants;
   /**
    * Built by setContext from the context's analyzer list, with the same ArrayStoreException rule
    * as assistants.
    */
   protected PropertyFileAnalyzer[] analyzers;

   /**
    * The arrays are copied here, so the context's lists must already hold this target's
    * participants when the coordinator is created; later changes to those lists are not seen.
    */
   public PropertyFileAnalysisCoordinator(AnalysisContext context) {
      setContext(context);
   }
   
   /**
    * Returns the analysis context used by the receiver.
    */
   public AnalysisContext getAnalysisContext() {
      return context;
   }

   public void analyze(IFile propertyFile) throws Exception {
      // With zero assistants and zero analyzers the file is never parsed. Otherwise any exception
      // from parsing or from accept reaches the caller, because only the per-participant calls
      // catch exceptions.
      if (assistants.length > 0 || analyzers.length > 0)
         PropertyFileParser.parse(propertyFile).accept(this);
   }

   /* (non-Javadoc)
    * @see com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileVisitor#visit(com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFile)
    */
   public boolean visit(PropertyFile node) {
      // Each assistant has its own try, so an exception in the first of three assistants still
      // lets the second and third see the node.
      for (int i = 0; i < assistants.length; i++) {
         try {
            assistants[i].visit(node);
         } catch(Exception exception) {
            logException(assistants[i].getClass().getName(), exception);
         }
      }
      for (int i = 0; i < analyzers.length; i++) {
         try {
            // Set before the call, so the context names the analyzer that is running while it
            // handles this node.
            context.setCurrentAnalyzer(analyzers[i]);
            analyzers[i].visit(node);
         } catch(Exception exception) {
            logException(analyzers[i].getClass().getName(), exception);
         }
      }
      // Reset once after all analyzers, so no analyzer stays recorded as current between
      // dispatches.
      context.setCurrentAnalyzer(null);
      // Returns true every time; the results of the assistants' and analyzers' own visit calls are
      // ignored.
      return true;
   }

   /* (non-Javadoc)
    * @see com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileVisitor#visit(com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyDefinition)
    */
   public boolean visit(PropertyDefinition node) {
      // Same dispatch as for the file node: assistants first, then each analyzer with the current
      // analyzer set around it.
      for (int i = 0; i < assistants.length; i++) {
         try {
            assistants[i].visit(node);
         } catch(Exception exception) {
            logException(assistants[i].getClass().getName(), exception);
         }
      }
      for (int i = 0; i < analyzers.length; i++) {
         try {
            context.setCurrentAnalyzer(analyzers[i]);
            analyzers[i].visit(node);
         } catch(Exception exception) {
            logException(analyzers[i].getClass().getName(), exception);
         }
      }
      context.setCurrentAnalyzer(null);
      return true;
   }

   /* (non-Javadoc)
    * @see com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileVisitor#visit(com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyName)
    */
   public boolean visit(PropertyName node) {
      // Same assistant-then-analyzer dispatch, applied to the name part of a property.
      for (int i = 0; i < assistants.length; i++) {
         try {
            assistants[i].visit(node);
         } catch(Exception exception) {
            logException(assistants[i].getClass().getName(), exception);
         }
      }
      for (int i = 0; i < analyzers.length; i++) {
         try {
            context.setCurrentAnalyzer(analyzers[i]);
            analyzers[i].visit(node);
         } catch(Exception exception) {
            logException(analyzers[i].getClass().getName(), exception);
         }
      }
      context.setCurrentAnalyzer(null);
      return true;
   }

   /* (non-Javadoc)
    * @see com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileVisitor#visit(com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyValue)
    */
   public boolean visit(PropertyValue node) {
      // Same assistant-then-analyzer dispatch, applied to the value part of a property.
      for (int i = 0; i < assistants.length; i++) {
         try {
            assistants[i].visit(node);
         } catch(Exception exception) {
            logException(assistants[i].getClass().getName(), exception);
         }
      }
      for (int i = 0; i < analyzers.length; i++) {
         try {
            context.setCurrentAnalyzer(analyzers[i]);
            analyzers[i].visit(node);
         } catch(Exception exception) {
            logException(analyzers[i].getClass().getName(), exception);
         }
      }
      context.setCurrentAnalyzer(null);
      return true;
   }

   /* (non-Javadoc)
    * @see com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileVisitor#visit(com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileComment)
    */
   public boolean visit(PropertyFileComment node) {
      // Same assistant-then-analyzer dispatch, applied to comment nodes.
      for (int i = 0; i < assistants.length; i++) {
         try {
            assistants[i].visit(node);
         } catch(Exception exception) {
            logException(assistants[i].getClass().getName(), exception);
         }
      }
      for (int i = 0; i < analyzers.length; i++) {
         try {
            context.setCurrentAnalyzer(analyzers[i]);
            analyzers[i].visit(node);
         } catch(Exception exception) {
            logException(analyzers[i].getClass().getName(), exception);
         }
      }
      context.setCurrentAnalyzer(null);
      return true;
   }

   /* (non-Javadoc)
    * @see com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileVisitor#endVisit(com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFile)
    */
   public void endVisit(PropertyFile node) {
      // Order is reversed from visit: analyzers finish with the node before any assistant's
      // endVisit runs for it.
      for (int i = 0; i < analyzers.length; i++) {
         try {
            context.setCurrentAnalyzer(analyzers[i]);
            analyzers[i].endVisit(node);
         } catch(Exception exception) {
            logException(analyzers[i].getClass().getName(), exception);
         }
      }
      // Cleared before the assistants run, so the assistants' endVisit sees no current analyzer.
      context.setCurrentAnalyzer(null);
      for (int i = 0; i < assistants.length; i++) {
         try {
            assistants[i].endVisit(node);
         } catch(Exception exception) {
            logException(assistants[i].getClass().getName(), exception);
         }
      }
   }

   /* (non-Javadoc)
    * @see com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileVisitor#endVisit(com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyDefinition)
    */
   public void endVisit(PropertyDefinition node) {
      // Same reversed order as for the file node: analyzers end first, then assistants.
      for (int i = 0; i < analyzers.length; i++) {
         try {
            context.setCurrentAnalyzer(analyzers[i]);
            analyzers[i].endVisit(node);
         } catch(Exception exception) {
            logException(analyzers[i].getClass().getName(), exception);
         }
      }
      context.setCurrentAnalyzer(null);
      for (int i = 0; i < assistants.length; i++) {
         try {
            assistants[i].endVisit(node);
         } catch(Exception exception) {
            logException(assistants[i].getClass().getName(), exception);
         }
      }
   }

   /* (non-Javadoc)
    * @see com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileVisitor#endVisit(com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyName)
    */
   public void endVisit(PropertyName node) {
      // Same reversed order, applied to property names.
      for (int i = 0; i < analyzers.length; i++) {
         try {
            context.setCurrentAnalyzer(analyzers[i]);
            analyzers[i].endVisit(node);
         } catch(Exception exception) {
            logException(analyzers[i].getClass().getName(), exception);
         }
      }
      context.setCurrentAnalyzer(null);
      for (int i = 0; i < assistants.length; i++) {
         try {
            assistants[i].endVisit(node);
         } catch(Exception exception) {
            logException(assistants[i].getClass().getName(), exception);
         }
      }
   }

   /* (non-Javadoc)
    * @see com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileVisitor#endVisit(com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyValue)
    */
   public void endVisit(PropertyValue node) {
      // Same reversed order, applied to property values.
      for (int i = 0; i < analyzers.length; i++) {
         try {
            context.setCurrentAnalyzer(analyzers[i]);
            analyzers[i].endVisit(node);
         } catch(Exception exception) {
            logException(analyzers[i].getClass().getName(), exception);
         }
      }
      context.setCurrentAnalyzer(null);
      for (int i = 0; i < assistants.length; i++) {
         try {
            assistants[i].endVisit(node);
         } catch(Exception exception) {
            logException(assistants[i].getClass().getName(), exception);
         }
      }
   }

   /* (non-Javadoc)
    * @see com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileVisitor#endVisit(com.lanrivia.assist.eclipse.core.model.propertyfile.PropertyFileComment)
    */
   public void endVisit(PropertyFileComment node) {
      // Same reversed order, applied to comment nodes.
      for (int i = 0; i < analyzers.length; i++) {
         try {
            context.setCurrentAnalyzer(analyzers[i]);
            analyzers[i].endVisit(node);
         } catch(Exception exception) {
            logException(analyzers[i].getClass().getName(), exception);
         }
      }
      context.setCurrentAnalyzer(null);
      for (int i = 0; i < assistants.length; i++) {
         try {
            assistants[i].endVisit(node);
         } catch(Exception exception) {
            logException(assistants[i].getClass().getName(), exception);
         }
      }
   }

   /**
    * Protected, so a subclass may switch contexts; each call rebuilds both arrays from the new
    * context so that they match it. A null argument causes a NullPointerException on the first
    * list lookup.
    */
   protected void setContext(AnalysisContext newContext) {
      context  = newContext;
      List assistantList = newContext.getAnalysisAssistantsForTarget();
      // Passing an array of the exact list size lets toArray fill and return that array; an empty
      // list gives a zero-length array, which makes the loops do nothing.
      assistants = (PropertyFileAnalysisAssistant[]) assistantList.toArray(new PropertyFileAnalysisAssistant[assistantList.size()]);
      List analyzerList = newContext.getAnalyzersForTarget();
      analyzers = (PropertyFileAnalyzer[]) analyzerList.toArray(new PropertyFileAnalyzer[analyzerList.size()]);
   }

   /**
    * The message names the participant's class and the target from context.getCurrentTarget, so
    * the context must have a current target while this coordinator is visiting.
    */
   private void logException(String className, Exception exception) {
      Logger.log("Exception while using " + className + " to visit "
         + context.getCurrentTarget().getName(), exception);
   }
}
