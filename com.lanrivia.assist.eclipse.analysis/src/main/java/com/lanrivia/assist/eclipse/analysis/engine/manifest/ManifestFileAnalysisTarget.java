/*
 * Wraps one workspace manifest file as an analysis target. The file supplies the name, resource,
 * text and resource info. analyzeUsing hands the file to a new coordinator, which parses it and
 * runs the context's manifest assistants and analyzers over it.
 */
package com.lanrivia.assist.eclipse.analysis.engine.manifest;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.BasicResourceInfo;
import com.lanrivia.assist.eclipse.analysis.util.ResourceInfo;
import com.lanrivia.eclipse.debug.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ManifestFileAnalysisTarget extends AnalysisTarget {

	protected IFile manifestFile;

	public ManifestFileAnalysisTarget(AnalysisTargetType type, IFile aManifestFile) {
		super(type);
		manifestFile = aManifestFile;
	}

	/**
	 * Returns the workspace-relative full path rather than the bare file name, so two manifests in
	 * different projects get distinct names.
	 */
	public String getName() {
		return manifestFile.getFullPath().toString();
	}

	public IResource getResource() {
		return manifestFile;
	}

	/**
	 * Reads the whole stream one byte at a time and casts each byte to a char. Each byte therefore
	 * becomes exactly one char, with no charset decoding. Null is returned when the file cannot be
	 * opened or read, so callers must handle a null result. The stream is closed in every case,
	 * and a failure while closing is ignored.
	 */
	public String getContents() {
		InputStream input = null;
		try {
			input = manifestFile.getContents();
			StringBuffer buffer = new StringBuffer();
			for (int nextChar = input.read(); nextChar >= 0; nextChar = input.read()) 
				buffer.append((char)nextChar);
			return buffer.toString();
		} catch (IOException e) {
			return null;
		} catch (CoreException e) {
			return null;
		} finally {
			if (input != null)
				try { input.close(); } catch (IOException e) {}
		}
	}

	public Analyzer createNullAnalyzer(AnalysisContext context, AnalysisItem item) {
		return new NullManifestFileAnalyzer(context, item);
	}

	/**
	 * A fresh coordinator is built on each call, so its delegate arrays reflect the context as it
	 * is at that moment.
	 */
	public void analyzeUsing(AnalysisContext context) throws Exception {
		ManifestFileAnalysisCoordinator coordinator = new ManifestFileAnalysisCoordinator(context);
		coordinator.analyze(manifestFile);
	}

	/**
	 * If the file's contents cannot be opened, the failure is logged with the file's location and
	 * the superclass's resource info is returned instead.
	 */
	protected ResourceInfo createResourceInfo() {
		try {
			return new BasicResourceInfo(manifestFile.getContents());
		} catch (Exception exception) {
			Logger.log(new StringBuffer("Could not access resource information for ").append(manifestFile.getLocation().toString()).toString(), exception);
			return super.createResourceInfo();
		}
	}

}
