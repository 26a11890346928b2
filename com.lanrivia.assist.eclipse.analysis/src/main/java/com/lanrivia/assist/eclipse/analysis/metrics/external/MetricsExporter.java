/*
 * Serializes a MetricResultSet into nested tagged elements through the writer inherited from
 * AnalysisExporter. export writes a file header and one metricsResultSet element holding set-level
 * attributes, then each analysis specification with its index, then every top-level MetricResult.
 * Each result recursively writes its computer, its details when includeDetails is true, and its
 * child results, so the output nesting mirrors the result tree. Scopes become slash-separated
 * paths, shortened relative to the enclosing result's scope when they lie beneath it. Details and
 * computers are dispatched on their concrete class, and unrecognized ones produce no detail
 * element or an untyped computer element.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.external;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.general.external.AnalysisExporter;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.MetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.QuotientMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.SimpleMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResult;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultSet;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail.BreakdownLine;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.ListDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.MethodCountByParameterSizeDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.PercentageDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.TypeCountByConstructorSizeDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.TypeCountByFieldSizeDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.TypeCountByMethodSizeDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.TypeCountBySubtypeSizeDetail;
import com.lanrivia.common.core.Products;

import java.io.PrintWriter;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Exports a metric result set in an external format.
 */
public class MetricsExporter extends AnalysisExporter {
	// --- Private Members --- //
	private boolean includeDetails = true;

	//---------------------------------------------------
	
	/**
	 * MetricsExporter constructor.
	 *
	 * @param baseWriter, the PrintWriter to which externalized results should be written
	 */
	public MetricsExporter(PrintWriter baseWriter) {
		super(baseWriter);
	}
	
	/**
	 * Sets whether the details of each metric result are exported.
	 */
	public void setIncludeDetails(boolean includeDetails) {
		this.includeDetails = includeDetails;
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Write the given result set in an external format.  Assumes the given
	 * writer has already been correctly opened.
	 * 
	 * @param resultSet, the metric result set to export
	 */
	public void export(MetricResultSet resultSet) {
		// The header precedes the root element, so calling export twice on one writer produces two
		// headers and two metricsResultSet elements.
		this.writer.writeFileHeader(Products.ECLIPSEPRO_AUDIT.getMostEncompassingFullyEnabledPurchasableProduct().getName());
	    writeMetricResultSet(resultSet);
	}

	///////////////////////////////////////////////////////////////////////////

	private void writeMetricResultSet(MetricResultSet resultSet) {
		AnalysisSpecification[] analyses = resultSet.getAnalyses();
		MetricResult[] results = resultSet.getResults();
		
		this.writer.startTag("metricsResultSet");
		this.writer.writeAttribute("version", "2.0");
		this.writer.writeAttribute("baseName", resultSet.getBaseName());
		this.writer.writeAttribute("name", resultSet.getName());
		this.writer.writeAttribute("systemDefined", resultSet.isSystemDefined());
		this.writer.writeAttribute("startTime", resultSet.getStartTime().getTime().getTime());
		this.writer.writeAttribute("endTime", resultSet.getEndTime().getTime().getTime());
		this.writer.writeAttribute("cancelled", resultSet.wasCancelled());
		this.writer.writeAttribute("outOfMemory", resultSet.wasOutOfMemory());
		
		// All analysis specifications are written before any result, each together with its
		// position in the array.
		for (int i = 0; i < analyses.length; ++i) {
			writeAnalysisSpecification(analyses[i], i);
		}

		for (int i = 0; i < results.length; ++i) {
			// A null parent scope marks these as top-level results, so each gets a metricId and an
			// absolute scope path.
			writeMetricResult(results[i], null);
		}
		
		this.writer.endTag();
	}
	
	/**
	 * Writes one metricResult element and recurses into the children; parentScope is the scope
	 * object of the enclosing result, or null at the top level.
	 */
	private void writeMetricResult(MetricResult result, Object parentScope) {
		Object scope = result.getScope();
		MetricResultDetail[] details = result.getDetails();
		MetricResult[] children = result.getChildren();
		
		this.writer.startTag("metricResult");
		// Only top-level results name their metric; nested results rely on the enclosing element
		// for it.
		if (parentScope == null) {
			this.writer.writeAttribute("metricId", result.getMetric().getPreferenceIdentifier());
		}
		this.writer.writeAttribute("scope", getScopePath(scope, parentScope));
		
		// The computer element is written for every result, before any detail or child, even when
		// details are excluded.
		writeMetricComputer(result.getMetricComputer());
		
		// Turning details off drops only the detail elements; the child results below are still
		// written in full.
		if (this.includeDetails) {
			for (int i = 0; i < details.length; ++i) {
				writeMetricResultDetail(details[i]);
			}
		}

		for (int i = 0; i < children.length; ++i) {
			// The raw scope object is passed rather than its path, so the child's path is computed
			// relative to this result's scope.
			writeMetricResult(children[i], scope);
		}
		
		this.writer.endTag(); 
	}
	
	/**
	 * The instanceof tests run in order and the first match decides the attributes; a null
	 * computer or one of any other class yields an empty computer element with no type.
	 */
	private void writeMetricComputer(MetricComputer computer) {
		this.writer.startTag("computer");
		if (computer instanceof SimpleMetricComputer) {
			this.writer.writeAttribute("type", "simple");
			this.writer.writeAttribute("value", ((SimpleMetricComputer)computer).getValue());
		} else if (computer instanceof QuotientMetricComputer) {
			QuotientMetricComputer quotientComputer = (QuotientMetricComputer)computer;
			this.writer.writeAttribute("type", "quotient");
			this.writer.writeAttribute("numerator", quotientComputer.getNumerator());
			this.writer.writeAttribute("denominator", quotientComputer.getDenominator());
			this.writer.writeAttribute("isRatio", quotientComputer.isRatio());
		} else if (computer instanceof NonCombiningMetricComputer) {
			this.writer.writeAttribute("type", "nonCombining");
			this.writer.writeAttribute("value", computer.getResultValue());
			this.writer.writeAttribute("orderingValue", computer.getOrderingValue());
		}
		this.writer.endTag();
	}
	
	/**
	 * Returns the scope's full path, with the parent's path and the separator removed when the
	 * path starts with them. For example, a scope at /p/src/A.java/A under parent /p/src/A.java
	 * gives A, while a scope outside the parent keeps its full path.
	 */
	private String getScopePath(Object scope, Object parentScope) {
		String path = getScopePath(scope);
		if (parentScope == null) {
			return path;
		} else {
			// Paths below the parent are written relative to it
			String parentPath = getScopePath(parentScope) + '/';
			// The trailing slash keeps a parent like /p/src from matching a sibling such as
			// /p/src2/B.java, which would otherwise be cut down to 2/B.java.
			if (path.startsWith(parentPath)) {
				return path.substring(parentPath.length());
			} else {
				return path;
			}
		}
	}
	
	/**
	 * Builds a path for a workspace resource or Java element. Types, methods and fields recurse
	 * through their parents and append their simple names, so a type Inner nested in Outer ends as
	 * Outer's path followed by /Inner. Anything that cannot be resolved gives the empty string.
	 */
	private String getScopePath(Object scope) {
		if (scope instanceof IResource) {
			return ((IResource)scope).getFullPath().toString();
		} else if (scope instanceof IType) {
			IType type = (IType)scope;
			// name is not fully qualified, so the parent path is needed to identify the type
			return getScopePath(type.getParent()) + '/' + type.getElementName();
		} else if (scope instanceof IMethod) {
			IMethod method = (IMethod)scope;
			// name may not be unique, so this may not unambiguously identify the method
			return getScopePath(method.getParent()) + '/' + method.getElementName();
		} else if (scope instanceof IField) {
			IField field = (IField)scope;
			return getScopePath(field.getParent()) + '/' + field.getElementName();
		} else if (scope instanceof IJavaProject) {
			// A Java project maps to its project's workspace path, the same string an IResource
			// scope for that project would give.
			return ((IJavaProject)scope).getProject().getFullPath().toString();
		} else if (scope instanceof IJavaElement) {
			// Types, methods, fields and projects are Java elements too, so this general case must
			// stay after their branches; here only elements with a corresponding resource get a
			// path.
			IJavaElement javaElement = (IJavaElement)scope;
			IResource resource;
			try {
				resource = javaElement.getCorrespondingResource();
			} catch (JavaModelException exception) {
				// A lookup failure is treated like having no resource, so the export continues and
				// the scope is written as the empty string.
				resource = null;
			}
			if (resource != null) {
				return resource.getFullPath().toString();
			}
		}
		// Reached for null, for objects of any other class, and for Java elements without a
		// corresponding resource.
		return "";
	}

	/**
	 * Dispatches on the detail's concrete class; a null detail or a detail of any other class
	 * writes nothing, so a new detail type needs a branch here to be exported.
	 */
	private void writeMetricResultDetail(MetricResultDetail detail) {
		if (detail instanceof BreakdownDetail) {
			writeBreakdownDetail((BreakdownDetail)detail);
		} else if (detail instanceof ListDetail) {
			writeListDetail((ListDetail)detail);
		} else if (detail instanceof MethodCountByParameterSizeDetail) {
			writeMethodCountByParameterSizeDetail((MethodCountByParameterSizeDetail)detail);
		} else if (detail instanceof PercentageDetail) {
			writePercentageDetail((PercentageDetail)detail);
		} else if (detail instanceof TypeCountByConstructorSizeDetail) {
			writeTypeCountByConstructorSizeDetail((TypeCountByConstructorSizeDetail)detail);
		} else if (detail instanceof TypeCountByFieldSizeDetail) {
			writeTypeCountByFieldSizeDetail((TypeCountByFieldSizeDetail)detail);
		} else if (detail instanceof TypeCountByMethodSizeDetail) {
			writeTypeCountByMethodSizeDetail((TypeCountByMethodSizeDetail)detail);
		} else if (detail instanceof TypeCountBySubtypeSizeDetail) {
			writeTypeCountBySubtypeSizeDetail((TypeCountBySubtypeSizeDetail)detail);
		}
	}
	
	/**
	 * Only top-level lines are fetched here; writeBreakdownLine recurses into the children, so
	 * each line is written once, nested under its parent line.
	 */
	private void writeBreakdownDetail(BreakdownDetail detail) {
		BreakdownLine[] lines = detail.getBreakdownLines();
		
		this.writer.startTag("breakdownDetail");
		this.writer.writeAttribute("name", detail.getName());
		
		for (int i = 0; i < lines.length; ++i) {
			writeBreakdownLine(lines[i]);
		}

		this.writer.endTag();
	}
	
	/**
	 * Name and value are written for each line; the depth of the tree is carried by element
	 * nesting rather than by an attribute.
	 */
	private void writeBreakdownLine(BreakdownLine line) {
		BreakdownLine[] children = line.getChildren();
		
		this.writer.startTag("breakdownLine");
		this.writer.writeAttribute("name", line.getName());
		this.writer.writeAttribute("value", line.getValue());

		for (int i = 0; i < children.length; ++i) {
			writeBreakdownLine(children[i]);
		}

		this.writer.endTag();
	}
	
	private void writeListDetail(ListDetail detail) {
		this.writer.startTag("listDetail");
		this.writer.writeAttribute("name", detail.getName());
		this.writer.writeAttribute("list", detail.getList());
		this.writer.endTag();
	}
	
	/**
	 * This writer and the four type-count writers below share one shape, a name plus the
	 * SparseIntegerArray as the data attribute, and only the tag name tells them apart.
	 */
	private void writeMethodCountByParameterSizeDetail(MethodCountByParameterSizeDetail detail) {
		this.writer.startTag("methodCountByParameterSizeDetail");
		this.writer.writeAttribute("name", detail.getName());
		this.writer.writeAttribute("data", detail.getData());
		this.writer.endTag();
	}
	
	private void writePercentageDetail(PercentageDetail detail) {
		this.writer.startTag("percentageDetail");
		this.writer.writeAttribute("name", detail.getName());
		this.writer.writeAttribute("names", detail.getNames());
		// Only names and values are written; the percentages PercentageDetail derives, each value
		// divided by the total, can be recomputed from these.
		this.writer.writeAttribute("values", detail.getValues());
		this.writer.endTag();
	}
	
	private void writeTypeCountByConstructorSizeDetail(TypeCountByConstructorSizeDetail detail) {
		this.writer.startTag("typeCountByConstructorSizeDetail");
		this.writer.writeAttribute("name", detail.getName());
		this.writer.writeAttribute("data", detail.getData());
		this.writer.endTag();
	}
	
	private void writeTypeCountByFieldSizeDetail(TypeCountByFieldSizeDetail detail) {
		this.writer.startTag("typeCountByFieldSizeDetail");
		this.writer.writeAttribute("name", detail.getName());
		this.writer.writeAttribute("data", detail.getData());
		this.writer.endTag();
	}
	
	private void writeTypeCountByMethodSizeDetail(TypeCountByMethodSizeDetail detail) {
		this.writer.startTag("typeCountByMethodSizeDetail");
		this.writer.writeAttribute("name", detail.getName());
		this.writer.writeAttribute("data", detail.getData());
		this.writer.endTag();
	}
	
	private void writeTypeCountBySubtypeSizeDetail(TypeCountBySubtypeSizeDetail detail) {
		this.writer.startTag("typeCountBySubtypeSizeDetail");
		this.writer.writeAttribute("name", detail.getName());
		this.writer.writeAttribute("data", detail.getData());
		this.writer.endTag();
	}
}
