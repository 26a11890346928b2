/*
 * Drives one manifest analysis by parsing the file once and fanning out every node visit to the
 * assistants and analyzers that the analysis context registers for the current target. setContext
 * must run first, since it fills both delegate arrays that every visit method loops over; the
 * constructor does this. On entering a node, assistants go before analyzers; on leaving, analyzers
 * go before assistants, so assistants bracket the analyzer work. Each delegate call is isolated:
 * an exception is logged and the remaining delegates still run. The shared context records which
 * analyzer is active while it runs.
 */
package com.lanrivia.assist.eclipse.analysis.engine.manifest;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.core.model.manifest.AttributeName;
import com.lanrivia.assist.eclipse.core.model.manifest.AttributeValue;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFile;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFileAttribute;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFileParser;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFileSection;
import com.lanrivia.assist.eclipse.core.model.manifest.ManifestFileVisitor;
import com.lanrivia.eclipse.debug.Logger;

import java.util.List;

import org.eclipse.core.resources.IFile;

public class ManifestFileAnalysisCoordinator implements ManifestFileVisitor {

	protected AnalysisContext context;
	/**
	 * Typed snapshots of the context's lists, taken once in setContext; later changes to those
	 * lists are not seen by this coordinator.
	 */
	protected ManifestFileAnalysisAssistant[] assistants;
	protected ManifestFileAnalyzer[] analyzers;

	/**
	 * Calls setContext immediately, so both arrays exist before analyze or any visit method runs.
	 */
	public ManifestFileAnalysisCoordinator(AnalysisContext context) {
		setContext(context);
	}

	public AnalysisContext getAnalysisContext() {
		return context;
	}

	/**
	 * When there are no assistants and no analyzers, the file is not parsed or traversed at all.
	 * Otherwise the parsed tree accepts this coordinator, which then receives the visit and
	 * endVisit calls below.
	 */
	public void analyze(IFile manifestfile) throws Exception {
		if(assistants.length > 0 || analyzers.length > 0 )
			ManifestFileParser.parse(manifestfile, 2).accept(this);
	}

	/**
	 * Every visit method follows the same pattern. Assistants run first without any
	 * current-analyzer setup. Each analyzer is then set as the context's current analyzer just
	 * before its call. For example, with two analyzers A and B, the context reports A during A's
	 * visit, B during B's visit, and null afterwards. True is returned whatever the delegates did
	 * or threw.
	 */
	public boolean visit(AttributeName node) {
		for(int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for(int i = 0; i < analyzers.length; i++)
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		// Clearing the current analyzer here means code that runs between analyzer calls,
		// including the next node's assistants, never sees a stale analyzer.
		context.setCurrentAnalyzer(null);
		return true;
	}

	public boolean visit(AttributeValue node) {
		for(int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for(int i = 0; i < analyzers.length; i++)
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		context.setCurrentAnalyzer(null);
		return true;
	}

	public boolean visit(ManifestFile node) {

		for(int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for(int i = 0; i < analyzers.length; i++)
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		context.setCurrentAnalyzer(null);
		return true;
	}

	public boolean visit(ManifestFileAttribute node) {

		for(int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for(int i = 0; i < analyzers.length; i++)
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		context.setCurrentAnalyzer(null);
		return true;
	}

	public boolean visit(ManifestFileSection node) {
		for(int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for(int i = 0; i < analyzers.length; i++)
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * Every endVisit method reverses the entry order: analyzers finish first, each marked as
	 * current in turn, the marker is cleared, and only then do assistants end. An assistant that
	 * opens state in visit can therefore close it after all analyzers have finished with the same
	 * node.
	 */
	public void endVisit(AttributeName node) {
		for(int i = 0; i < analyzers.length; i++)
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		context.setCurrentAnalyzer(null);
		for(int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}

	public void endVisit(AttributeValue node) {
		for(int i = 0; i < analyzers.length; i++)
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		context.setCurrentAnalyzer(null);
		for(int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}

	public void endVisit(ManifestFile node) {
		for(int i = 0; i < analyzers.length; i++)
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		context.setCurrentAnalyzer(null);
		for(int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}

	public void endVisit(ManifestFileAttribute node) {
		for(int i = 0; i < analyzers.length; i++)
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		context.setCurrentAnalyzer(null);
		for(int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}

	public void endVisit(ManifestFileSection node) {
		for(int i = 0; i < analyzers.length; i++)
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		context.setCurrentAnalyzer(null);
		for(int i = 0; i < assistants.length; i++) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}


	/**
	 * Copies the context's untyped lists into typed arrays. List.toArray throws
	 * ArrayStoreException if an element is not of the array's element type, so the context must
	 * supply only manifest assistants and manifest analyzers here.
	 */
	protected void setContext(AnalysisContext newContext) {
		context = newContext;
		List assistantList = newContext.getAnalysisAssistantsForTarget();
		assistants = new ManifestFileAnalysisAssistant[assistantList.size()];
		assistantList.toArray(assistants);
		List analyzerList = newContext.getAnalyzersForTarget();
		analyzers = new ManifestFileAnalyzer[analyzerList.size()];
		analyzerList.toArray(analyzers);
	}

	private void logException(String className, Exception exception) {
		// The message names the failing delegate's class and the context's current target; for a
		// manifest target that target name is the file's workspace path.
		Logger.log(new StringBuffer("Exception while using ").append(className).append(" to visit ").append(context.getCurrentTarget().getName()).toString(), exception);
	}

}
