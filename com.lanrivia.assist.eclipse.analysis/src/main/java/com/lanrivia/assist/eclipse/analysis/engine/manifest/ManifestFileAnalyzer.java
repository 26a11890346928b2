/*
 * Base class for manifest analyzers: a manifest visitor that keeps the analysis context and the
 * analysis item it was created for. Violations found while visiting are passed on to that context.
 */
package com.lanrivia.assist.eclipse.analysis.engine.manifest;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditContext;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolation;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.core.model.manifest.AbstractManifestFileVisitor;

public abstract class ManifestFileAnalyzer extends AbstractManifestFileVisitor implements Analyzer {

	protected AnalysisContext context;
	protected AnalysisItem item;

	public ManifestFileAnalyzer(AnalysisContext aContext, AnalysisItem analysisItem) {
		super();
		context = aContext;
		item = analysisItem;
	}

	public AnalysisContext getContext() {
		return context;
	}

	/**
	 * Casts the stored context, so it throws ClassCastException unless the context is an
	 * AuditContext.
	 */
	public AuditContext getAuditContext() {
		return (AuditContext) context;
	}

	public AnalysisItem getAnalysisItem() {
		return item;
	}

	/**
	 * Relies on getAuditContext, so reporting a violation requires an audit context.
	 */
	public void addViolation(AuditViolation violation) {
		getAuditContext().addViolation(violation);
	}

	public void analysisEnded() {}

}
