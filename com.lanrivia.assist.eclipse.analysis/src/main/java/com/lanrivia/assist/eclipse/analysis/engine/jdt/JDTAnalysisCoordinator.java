/*
 * Forwards each JDT element callback to two groups of participants taken from an AnalysisContext:
 * assistants and analyzers. The constructor pulls both lists from the context and turns them into
 * arrays, dropping analyzer entries that are not JDTAnalyzer instances. analyze hands the target
 * to the inherited beAcceptedBy. Every visit overload then calls assistants before analyzers, and
 * every endVisit overload calls analyzers before assistants, so assistants open and close the work
 * on each element. Around analyzer calls the context's current analyzer is set to that analyzer
 * and later cleared to null, and an exception from any participant is logged without stopping the
 * rest.
 */
package com.lanrivia.assist.eclipse.analysis.engine.jdt;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.core.model.jdt.AbstractJDTVisitor;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IImportContainer;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;

/**
 * The participants are held as arrays built once in setContext, so later changes to the context's
 * lists are not seen by an existing instance.
 */
public class JDTAnalysisCoordinator extends AbstractJDTVisitor {
	
	/**
	 * Shared with every analyzer call; its current analyzer is switched here, and its current
	 * target supplies the name used in log messages.
	 */
	protected AnalysisContext context;
	/**
	 * Called first in visit and last in endVisit; the context's list must hold only
	 * JDTAnalysisAssistant objects, or setContext fails with ArrayStoreException.
	 */
	protected JDTAnalysisAssistant[] assistants;
	/**
	 * Only the entries of the context's analyzer list that are JDTAnalyzer instances, kept in list
	 * order.
	 */
	protected JDTAnalyzer[] analyzers;
	
	/**
	 * Fills the context and both arrays before any visit can run; a null context fails here with a
	 * NullPointerException at the first list lookup.
	 */
	public JDTAnalysisCoordinator(AnalysisContext context) {
		super();
		setContext(context);
	}
	
	public AnalysisContext getAnalysisContext() { return context; }

	/**
	 * Skips the whole traversal when both arrays are empty, because no participant would be
	 * called; an exception thrown by beAcceptedBy itself reaches the caller, unlike participant
	 * exceptions, which each visit method catches.
	 */
	public void analyze(IJavaElement target) throws Exception {
		if (assistants.length > 0 || analyzers.length > 0)
			beAcceptedBy(target);
	}
	
	/**
	 * Calls every assistant, then every analyzer, on the model; each call has its own try block,
	 * so a failing participant is logged and the next one still runs. Always returns true,
	 * whatever the participants do or throw.
	 */
	public boolean visit(IJavaModel node) {
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				// Set before the call so that, while this analyzer runs, the context reports it as
				// the current analyzer.
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		// Cleared after the loop so no analyzer stays current once control leaves; because each
		// Exception is caught, this line is reached even when the last analyzer throws.
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * Same assistant-then-analyzer pass with per-call logging, here for a project.
	 */
	public boolean visit(IJavaProject node) {
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * Same pass for a package fragment root.
	 */
	public boolean visit(IPackageFragmentRoot node) {
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * Same pass for a package fragment.
	 */
	public boolean visit(IPackageFragment node) {
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * Same pass for a class file.
	 */
	public boolean visit(IClassFile node) {
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * Same pass for a compilation unit.
	 */
	public boolean visit(ICompilationUnit node) {
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * Same pass for a package declaration.
	 */
	public boolean visit(IPackageDeclaration node) {
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * Same pass for an import container.
	 */
	public boolean visit(IImportContainer node) {
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * Same pass for a single import declaration.
	 */
	public boolean visit(IImportDeclaration node) {
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * Same pass for a type.
	 */
	public boolean visit(IType node) {
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * Same pass for a field.
	 */
	public boolean visit(IField node) {
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * Same pass for an initializer.
	 */
	public boolean visit(IInitializer node) {
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * Same pass for a method; like the others it always returns true.
	 */
	public boolean visit(IMethod node) {
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].visit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].visit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		return true;
	}

	/**
	 * Reverses the visit order: each analyzer ends first with the context pointing at it, then the
	 * assistants run their endVisit, so assistants are the first to start and the last to finish
	 * on the element.
	 */
	public void endVisit(IJavaModel node) {
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		// Cleared before the assistants run, so the context reports no current analyzer during
		// assistant endVisit calls.
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}

	/**
	 * Same analyzer-then-assistant closing pass for a project.
	 */
	public void endVisit(IJavaProject node) {
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}

	/**
	 * Same closing pass for a package fragment root.
	 */
	public void endVisit(IPackageFragmentRoot node) {
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}

	/**
	 * Same closing pass for a package fragment.
	 */
	public void endVisit(IPackageFragment node) {
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}

	/**
	 * Same closing pass for a class file.
	 */
	public void endVisit(IClassFile node) {
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}

	/**
	 * Same closing pass for a compilation unit.
	 */
	public void endVisit(ICompilationUnit node) {
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}

	/**
	 * Same closing pass for a package declaration.
	 */
	public void endVisit(IPackageDeclaration node) {
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}

	/**
	 * Same closing pass for an import container.
	 */
	public void endVisit(IImportContainer node) {
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}

	/**
	 * Same closing pass for an import declaration.
	 */
	public void endVisit(IImportDeclaration node) {
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}

	/**
	 * Same closing pass for a type.
	 */
	public void endVisit(IType node) {
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}

	/**
	 * Same closing pass for a field.
	 */
	public void endVisit(IField node) {
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}

	/**
	 * Same closing pass for an initializer.
	 */
	public void endVisit(IInitializer node) {
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}

	/**
	 * Same closing pass for a method.
	 */
	public void endVisit(IMethod node) {
		for (int i = 0; i < analyzers.length; ++i) {
			try {
				context.setCurrentAnalyzer(analyzers[i]);
				analyzers[i].endVisit(node);
			} catch (Exception exception) {
				logException(analyzers[i].getClass().getName(), exception);
			}
		}
		context.setCurrentAnalyzer(null);
		for (int i = 0; i < assistants.length; ++i) {
			try {
				assistants[i].endVisit(node);
			} catch (Exception exception) {
				logException(assistants[i].getClass().getName(), exception);
			}
		}
	}
	
	/**
	 * Stores the context and copies its two lists into arrays; assistants are cast as a whole,
	 * while analyzers pass through toArray, which filters by type instead of failing on foreign
	 * entries.
	 */
	protected void setContext(AnalysisContext newContext) {
		context = newContext;
		List assistantList = newContext.getAnalysisAssistantsForTarget();
		assistants = (JDTAnalysisAssistant[]) assistantList.toArray(
			new JDTAnalysisAssistant[assistantList.size()]);
		List analyzerList = newContext.getAnalyzersForTarget();
		analyzers = toArray(analyzerList);
	}
	
	/**
	 * Names the failing participant's class and the context's current target, and passes the
	 * exception itself to Logger.log along with the message.
	 */
	private void logException(String className, Exception exception) {
		Logger.log("Exception while using " + className + " to visit " +
			context.getCurrentTarget().getName(), exception);
	}
	
	// Keeps only the analyzers that can visit JDT elements
	private JDTAnalyzer[] toArray(List analyzerList) {
		// Example: a list holding a JDTAnalyzer A, a non-JDT analyzer B and a JDTAnalyzer C gives
		// the array [A, C]; an empty or all-non-JDT list gives an empty array, which analyze
		// treats as having no analyzers.
		int count = analyzerList.size();
		ArrayList filteredList = new ArrayList(count);
		for (int i = 0; i < count; ++i) {
			Object analyzer = analyzerList.get(i);
			if (analyzer instanceof JDTAnalyzer)
				filteredList.add(analyzer);
		}
		return (JDTAnalyzer[]) filteredList.toArray(
				new JDTAnalyzer[filteredList.size()]);
	}
}
