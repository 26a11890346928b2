/*
 * Reads a saved metric result set from an XML file and rebuilds it as in-memory metric objects.
 * importMetricResultSet loads the document, checks that the root tag is metricsResultSet and hands
 * it to parseMetricResultSet. That method first adds every analysis child to the set. Only then
 * does it parse each top-level metricResult, using the version-1 or version-2 parser as chosen by
 * the root's version attribute. Both result parsers recurse into nested metricResult elements,
 * passing down the parent's metric id and scope, and send each detail element to a matching parse
 * method. Many values are stored as comma-separated strings and are split back apart here.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.external;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisSpecification;
import com.lanrivia.assist.eclipse.analysis.engine.source.SelectionBasedAnalysisResourceList;
import com.lanrivia.assist.eclipse.analysis.general.external.AnalysisImporter;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.MetricResultBound;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.MetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.QuotientMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.SimpleMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.Metric;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricManager;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResult;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultSet;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricSet;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.ListDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.MethodCountByParameterSizeDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.PercentageDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.TypeCountByConstructorSizeDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.TypeCountByFieldSizeDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.TypeCountByMethodSizeDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.TypeCountBySubtypeSizeDetail;
import com.lanrivia.assist.eclipse.core.util.SparseIntegerArray;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLException;
import com.lanrivia.jlib.xml.XMLNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;

/**
 * Resources, resource filters and scopes are resolved through helpers inherited from
 * AnalysisImporter, since parseResource, parseResourceFilter and toResource are not declared in
 * this class.
 */
public class MetricsImporter
		extends AnalysisImporter
{

public MetricsImporter() {
}

/**
 * Returns null rather than throwing when the root tag is not metricsResultSet, so callers must
 * check for null. Only an XMLException from parsing is rewrapped with the file's absolute path;
 * errors from XMLDocument.fromFile and runtime exceptions pass through unchanged.
 */
public MetricResultSet importMetricResultSet(File file)
		throws FileNotFoundException, IOException, XMLException {
	XMLDocument document = XMLDocument.fromFile(file);
	XMLElement primaryElement = document.getPrimaryElement();
	if (primaryElement.getTagName().equals("metricsResultSet")) {
		try {
			return parseMetricResultSet(primaryElement);
		} catch (XMLException e) {
			throw new XMLException(
					("Could not import metric result set from \"" + file.getAbsolutePath() + "\""),
					e);
		}
	} else
		return null;
}

/**
 * Loads the whole document but reads only the root's name attribute, building no results; for any
 * other root tag it returns null.
 */
public String importMetricResultSetName(File file)
		throws FileNotFoundException, IOException, XMLException {
	XMLDocument document = XMLDocument.fromFile(file);
	XMLElement primaryElement = document.getPrimaryElement();
	if (primaryElement.getTagName().equals("metricsResultSet"))
		return primaryElement.getValue("name");
	else
		return null;
}

private MetricResultSet parseMetricResultSet(XMLElement xmlElement)
		throws XMLException {
	AnalysisItemSet analysisItemSet;
	int metricXMLVersion;
	// Any version other than exactly "2.0" selects the version-1 result format, including a
	// missing attribute, which defaults to "1.0".
	String version = xmlElement.getValue("version", "1.0");
	if (version.equals("2.0"))
		metricXMLVersion = 2;
	else
		metricXMLVersion = 1;
	// Only the first analysis element's item set is used to resolve metric ids for every result;
	// later analyses are added to the set but do not replace it. With no analysis element, it is
	// still null when the results are parsed.
	analysisItemSet = null;
	String baseName = xmlElement.getValue("baseName");
	String name = xmlElement.getValue("name");
	boolean systemDefined = xmlElement.getBooleanValue("systemDefined", false);
	String startTimeString = xmlElement.getValue("startTime");
	String endTimeString = xmlElement.getValue("endTime");
	boolean cancelled = xmlElement.getBooleanValue("cancelled", false);
	boolean outOfMemory = xmlElement.getBooleanValue("outOfMemory", false);
	// The start and end times are stored as milliseconds since the epoch in decimal text.
	// Non-numeric text makes Long.parseLong throw NumberFormatException, which is not an
	// XMLException and so escapes the rewrap in importMetricResultSet.
	GregorianCalendar startTime = new GregorianCalendar();
	startTime.setTime(new Date(Long.parseLong(startTimeString)));
	GregorianCalendar endTime = new GregorianCalendar();
	endTime.setTime(new Date(Long.parseLong(endTimeString)));
	java.util.ArrayList metricResults = new ArrayList();
	MetricResultSet metricResultSet = new MetricResultSet(baseName, name, systemDefined, startTime, endTime, cancelled, outOfMemory);
	// Non-element nodes such as text, and elements with any other tag, are skipped. metricResult
	// elements are only collected in this pass.
	XMLNode xmlNodes[] = xmlElement.getChildren();
	for (int i = 0; i < xmlNodes.length; i++)
		if (xmlNodes[i] instanceof XMLElement) {
			XMLElement childElement = (XMLElement) xmlNodes[i];
			if (childElement.getTagName().equals("analysis")) {
				AnalysisSpecification analysisSpecification = parseAnalysisSpecification(childElement);
				if (analysisItemSet == null)
					analysisItemSet = analysisSpecification.getAnalysisItemSet();
				metricResultSet.addAnalysis(analysisSpecification);
			} else
			if (childElement.getTagName().equals("metricResult"))
				metricResults.add(childElement);
		}
	
	// Results are parsed after all analyses so the item set is known
	int metricResultCount = metricResults.size();
	// Top-level results get a null parent id and a null parent scope, so each must carry its own
	// metricId, and a relative scope is kept as written.
	for (int i = 0; i < metricResultCount; i++) {
		XMLElement resultElement = (XMLElement) metricResults.get(i);
		if (metricXMLVersion == 2)
			metricResultSet.addResult(parseMetricResult2(resultElement, analysisItemSet, null, null));
		else
			metricResultSet.addResult(parseMetricResult1(resultElement, analysisItemSet, null, null));
	}

	return metricResultSet;
}

/**
 * Resources for which parseResource returns null are dropped. An embedded analysisItemSet element
 * takes precedence, and if several appear the last one wins. The named set is looked up in the
 * MetricManager singleton only when none is embedded, and an XMLException is thrown if neither
 * source yields a set.
 */
private AnalysisSpecification parseAnalysisSpecification(XMLElement xmlElement)
		throws XMLException {
	String analysisName = xmlElement.getValue("name");
	String analysisItemSetName = xmlElement.getValue("analysisItemSetName");
	AnalysisItemSet analysisItemSet = null;
	java.util.ArrayList resources = new ArrayList();
	XMLNode childNodes[] = xmlElement.getChildren();
	for (int j = 0; j < childNodes.length; j++)
		if (childNodes[j] instanceof XMLElement) {
			XMLElement childElement = (XMLElement) childNodes[j];
			String tagName = childElement.getTagName();
			if (tagName.equals("resource")) {
				IResource resource = parseResource(childElement);
				if (resource != null)
					resources.add(resource);
			} else
			if (tagName.equals("analysisItemSet"))
				analysisItemSet = parseAnalysisItemSet(childElement);
		}

	MetricManager metricManager = MetricManager.getInstance();
	if (analysisItemSet == null) {
		analysisItemSet = metricManager.getAnalysisItemSetNamed(analysisItemSetName);
		if (analysisItemSet == null)
			throw new XMLException("Could not access analysis item set named " + analysisItemSetName);
	}
	// The resource filter is read from the same analysis element, through the inherited
	// parseResourceFilter.
	return new AnalysisSpecification(analysisName, metricManager, analysisItemSet, new SelectionBasedAnalysisResourceList(metricManager, resources.toArray()), parseResourceFilter(xmlElement));
}

/**
 * Rebuilds a MetricSet from preference name/value pairs. A repeated name overwrites the earlier
 * value, because Preferences.setValue replaces the current value for a key.
 */
private AnalysisItemSet parseAnalysisItemSet(XMLElement xmlElement) {
	Preferences itemSetPreferences = new Preferences();
	XMLNode childNodes[] = xmlElement.getChildren();
	for (int j = 0; j < childNodes.length; j++)
		if (childNodes[j] instanceof XMLElement) {
			XMLElement childElement = (XMLElement) childNodes[j];
			if (childElement.getTagName().equals("preference"))
				itemSetPreferences.setValue(childElement.getValue("name"), childElement.getValue("value"));
		}

	return new MetricSet(MetricManager.getInstance(), xmlElement.getValue("name"), itemSetPreferences);
}

/**
 * Version-1 format: the stored value string and orderingValue, defaulting to 0.0, are wrapped in a
 * NonCombiningMetricComputer. The value is therefore kept as text rather than rebuilt from a
 * computer element as in version 2.
 */
private MetricResult parseMetricResult1(XMLElement xmlElement, AnalysisItemSet metricSet, String parentMetricId, String parentScopeName)
		throws XMLException {
	// A result without metricId inherits its parent's id, so nested results under one metric need
	// not repeat it.
	String metricId = xmlElement.getValue("metricId", parentMetricId);
	String scopeName = xmlElement.getValue("scope");
	// An empty scope means no scope, and a scope starting with '/' is absolute. Any other scope is
	// appended to the parent scope, for example parent "/proj/src" and child "com/x" give
	// "/proj/src/com/x". When the parent scope is null, a relative name is kept unchanged.
	if (scopeName != null)
		if (scopeName.length() == 0)
			scopeName = null;
		else
		if (scopeName.charAt(0) != '/' && parentScopeName != null)
			scopeName = (new StringBuffer(String.valueOf(parentScopeName))).append('/').append(scopeName).toString();
	String valueString = xmlElement.getValue("value");
	double orderingValue = xmlElement.getDoubleValue("orderingValue", 0.0D);
	java.util.ArrayList bounds = new ArrayList();
	java.util.ArrayList details = new ArrayList();
	java.util.ArrayList children = new ArrayList();
	XMLNode childNodes[] = xmlElement.getChildren();
	for (int i = 0; i < childNodes.length; i++)
		if (childNodes[i] instanceof XMLElement) {
			XMLElement childElement = (XMLElement) childNodes[i];
			if (childElement.getTagName().equals("breakdownDetail"))
				details.add(parseBreakdownDetail(childElement));
			else
			if (childElement.getTagName().equals("listDetail"))
				details.add(parseListDetail(childElement));
			else
			if (childElement.getTagName().equals("methodCountByParameterSizeDetail"))
				details.add(parseMethodCountByParameterSizeDetail(childElement));
			else
			if (childElement.getTagName().equals("percentageDetail"))
				details.add(parsePercentageDetail(childElement));
			else
			if (childElement.getTagName().equals("typeCountByConstructorSizeDetail"))
				details.add(parseTypeCountByConstructorSizeDetail(childElement));
			else
			if (childElement.getTagName().equals("typeCountByFieldSizeDetail"))
				details.add(parseTypeCountByFieldSizeDetail(childElement));
			else
			if (childElement.getTagName().equals("typeCountByMethodSizeDetail"))
				details.add(parseTypeCountByMethodSizeDetail(childElement));
			else
			if (childElement.getTagName().equals("typeCountBySubtypeSizeDetail"))
				details.add(parseTypeCountBySubtypeSizeDetail(childElement));
			else
			if (childElement.getTagName().equals("metricResult"))
				children.add(parseMetricResult1(childElement, metricSet, metricId, scopeName));
		}

	// The metric is looked up by id in the item set and cast to Metric. The scope string goes
	// through the inherited toResource and then toScope. Details and children are attached after
	// construction, in document order.
	MetricResultImpl metricResult = new MetricResultImpl((Metric)metricSet.getAnalysisItem(metricId), toScope(toResource(null, scopeName)), new NonCombiningMetricComputer(valueString, orderingValue), (MetricResultBound[])bounds.toArray(new MetricResultBound[bounds.size()]));
	for (int i = 0; i < details.size(); i++)
		metricResult.addDetail((MetricResultDetail)details.get(i));

	for (int i = 0; i < children.size(); i++)
		metricResult.addChild((MetricResult)children.get(i));

	return metricResult;
}

/**
 * Same structure and scope rules as parseMetricResult1, except that the value comes from a
 * required computer child element.
 */
private MetricResult parseMetricResult2(XMLElement xmlElement, AnalysisItemSet analysisItemSet, String parentMetricId, String parentScopeName)
		throws XMLException {
	MetricComputer metricComputer = null;
	String metricId = xmlElement.getValue("metricId", parentMetricId);
	String scopeName = xmlElement.getValue("scope");
	if (scopeName != null)
		if (scopeName.length() == 0)
			scopeName = null;
		else
		if (scopeName.charAt(0) != '/' && parentScopeName != null)
			scopeName = (new StringBuffer(String.valueOf(parentScopeName))).append('/').append(scopeName).toString();
	java.util.ArrayList bounds = new ArrayList();
	java.util.ArrayList details = new ArrayList();
	java.util.ArrayList children = new ArrayList();
	XMLNode childNodes[] = xmlElement.getChildren();
	for (int i = 0; i < childNodes.length; i++)
		if (childNodes[i] instanceof XMLElement) {
			XMLElement childElement = (XMLElement) childNodes[i];
			if (childElement.getTagName().equals("breakdownDetail"))
				details.add(parseBreakdownDetail(childElement));
			else
			if (childElement.getTagName().equals("computer"))
				metricComputer = parseMetricComputer(childElement);
			else
			if (childElement.getTagName().equals("listDetail"))
				details.add(parseListDetail(childElement));
			else
			if (childElement.getTagName().equals("methodCountByParameterSizeDetail"))
				details.add(parseMethodCountByParameterSizeDetail(childElement));
			else
			if (childElement.getTagName().equals("percentageDetail"))
				details.add(parsePercentageDetail(childElement));
			else
			if (childElement.getTagName().equals("typeCountByConstructorSizeDetail"))
				details.add(parseTypeCountByConstructorSizeDetail(childElement));
			else
			if (childElement.getTagName().equals("typeCountByFieldSizeDetail"))
				details.add(parseTypeCountByFieldSizeDetail(childElement));
			else
			if (childElement.getTagName().equals("typeCountByMethodSizeDetail"))
				details.add(parseTypeCountByMethodSizeDetail(childElement));
			else
			if (childElement.getTagName().equals("typeCountBySubtypeSizeDetail"))
				details.add(parseTypeCountBySubtypeSizeDetail(childElement));
			else
			if (childElement.getTagName().equals("metricResult"))
				children.add(parseMetricResult2(childElement, analysisItemSet, metricId, scopeName));
		}

	// Unlike version 1, a result without a computer element is an error, and the message names its
	// metric id.
	if (metricComputer == null)
		throw new XMLException("Missing required child computer in metric result with id " + metricId);
	MetricResultImpl metricResult = new MetricResultImpl((Metric)analysisItemSet.getAnalysisItem(metricId), toScope(toResource(null, scopeName)), metricComputer, (MetricResultBound[])bounds.toArray(new MetricResultBound[bounds.size()]));
	for (int i = 0; i < details.size(); i++)
		metricResult.addDetail((MetricResultDetail)details.get(i));

	for (int i = 0; i < children.size(); i++)
		metricResult.addChild((MetricResult)children.get(i));

	return metricResult;
}

/**
 * The computer is chosen by its type attribute, with these defaults: simple uses value 0; quotient
 * uses numerator 0.0, denominator 1.0 and isRatio false; nonCombining uses orderingValue 1.0,
 * whereas the version-1 parser defaults to 0.0. Any other type throws an XMLException.
 */
private MetricComputer parseMetricComputer(XMLElement xmlElement)
		throws XMLException {
	String type = xmlElement.getValue("type");
	if (type.equals("simple"))
		return new SimpleMetricComputer(xmlElement.getIntValue("value", 0));
	if (type.equals("quotient"))
		return new QuotientMetricComputer(xmlElement.getDoubleValue("numerator", 0.0D), xmlElement.getDoubleValue("denominator", 1.0D), xmlElement.getBooleanValue("isRatio", false));
	if (type.equals("nonCombining"))
		return new NonCombiningMetricComputer(xmlElement.getValue("value"), xmlElement.getDoubleValue("orderingValue", 1.0D));
	else
		throw new XMLException("Unknown type of metric computer " + type);
}

/**
 * Only breakdownLine children are read, and they become top-level lines with a null parent.
 */
private BreakdownDetail parseBreakdownDetail(XMLElement xmlElement)
		throws XMLException {
	String name = xmlElement.getValue("name");
	BreakdownDetail detail = new BreakdownDetail(name);
	XMLNode xmlNodes[] = xmlElement.getChildren();
	for (int i = 0; i < xmlNodes.length; i++)
		if (xmlNodes[i] instanceof XMLElement) {
			XMLElement childElement = (XMLElement) xmlNodes[i];
			if (childElement.getTagName().equals("breakdownLine"))
				parseBreakdownLine(childElement, detail, null);
		}

	return detail;
}

private void parseBreakdownLine(XMLElement xmlElement, BreakdownDetail detail, Object parent)
		throws XMLException {
	String name = xmlElement.getValue("name");
	String value = xmlElement.getValue("value");
	// addLine returns a handle that becomes the parent of the nested lines, so the recursion
	// rebuilds the line tree depth-first in document order.
	Object parentLine = detail.addLine(parent, name, value);
	XMLNode xmlNodes[] = xmlElement.getChildren();
	for (int i = 0; i < xmlNodes.length; i++)
		if (xmlNodes[i] instanceof XMLElement) {
			XMLElement childElement = (XMLElement) xmlNodes[i];
			if (childElement.getTagName().equals("breakdownLine"))
				parseBreakdownLine(childElement, detail, parentLine);
		}

}

private ListDetail parseListDetail(XMLElement xmlElement)
		throws XMLException {
	String name = xmlElement.getValue("name");
	String list = xmlElement.getValue("list");
	// The list is stored as one comma-separated attribute and is split back into separate entries.
	String values[] = StringUtilities.splitString(list, ",", false, true);
	return new ListDetail(name, values);
}

/**
 * The four type-count parsers below follow the same pattern: a name attribute plus a data
 * attribute in the sparse index=value format.
 */
private MethodCountByParameterSizeDetail parseMethodCountByParameterSizeDetail(XMLElement xmlElement)
		throws XMLException {
	String name = xmlElement.getValue("name");
	String data = xmlElement.getValue("data");
	SparseIntegerArray values = parseSparseIntegerArray(data);
	return new MethodCountByParameterSizeDetail(name, values);
}

/**
 * names and values are parallel comma lists, so the i-th name pairs with the i-th value. For
 * example, names "a,b" and values "25,75" give a→25.0 and b→75.0. The loop count comes from the
 * names list, and each value goes through Double.parseDouble.
 */
private PercentageDetail parsePercentageDetail(XMLElement xmlElement)
		throws XMLException {
	String name = xmlElement.getValue("name");
	String names = xmlElement.getValue("names");
	String valuesString = xmlElement.getValue("values");
	String namesArray[] = StringUtilities.splitString(names, ",", false, true);
	String valuesArray[] = StringUtilities.splitString(valuesString, ",", false, true);
	PercentageDetail detail = new PercentageDetail(name);
	int valueCount = namesArray.length;
	for (int i = 0; i < valueCount; i++)
		detail.addValue(namesArray[i], Double.parseDouble(valuesArray[i]));

	return detail;
}

private TypeCountByConstructorSizeDetail parseTypeCountByConstructorSizeDetail(XMLElement xmlElement)
		throws XMLException {
	String name = xmlElement.getValue("name");
	String data = xmlElement.getValue("data");
	SparseIntegerArray values = parseSparseIntegerArray(data);
	return new TypeCountByConstructorSizeDetail(name, values);
}

private TypeCountByFieldSizeDetail parseTypeCountByFieldSizeDetail(XMLElement xmlElement)
		throws XMLException {
	String name = xmlElement.getValue("name");
	String data = xmlElement.getValue("data");
	SparseIntegerArray values = parseSparseIntegerArray(data);
	return new TypeCountByFieldSizeDetail(name, values);
}

private TypeCountByMethodSizeDetail parseTypeCountByMethodSizeDetail(XMLElement xmlElement)
		throws XMLException {
	String name = xmlElement.getValue("name");
	String data = xmlElement.getValue("data");
	SparseIntegerArray values = parseSparseIntegerArray(data);
	return new TypeCountByMethodSizeDetail(name, values);
}

private TypeCountBySubtypeSizeDetail parseTypeCountBySubtypeSizeDetail(XMLElement xmlElement)
		throws XMLException {
	String name = xmlElement.getValue("name");
	String data = xmlElement.getValue("data");
	SparseIntegerArray values = parseSparseIntegerArray(data);
	return new TypeCountBySubtypeSizeDetail(name, values);
}

// Decodes "index=value" pairs separated by commas
private SparseIntegerArray parseSparseIntegerArray(String string) {
	// For example, "0=12,3=4" stores 12 at index 0 and 4 at index 3. Each index and value goes
	// through Integer.parseInt, so non-numeric text throws NumberFormatException.
	SparseIntegerArray result = new SparseIntegerArray();
	String groups[] = StringUtilities.splitString(string, ",", false, false);
	for (int i = 0; i < groups.length; i++) {
		String group[] = StringUtilities.splitString(groups[i], "=", false, false);
		result.put(Integer.parseInt(group[0]), Integer.parseInt(group[1]));
	}

	return result;
}

/**
 * A null resource stays null. Otherwise JavaCore.create supplies a Java element when the resource
 * maps to one, such as a compilation unit or package folder, and the plain resource is kept when
 * it returns null.
 */
private Object toScope(IResource resource) {
	if (resource == null)
		return null;
	IJavaElement javaElement = JavaCore.create(resource);
	if (javaElement == null)
		return resource;
	else
		return javaElement;
}

}
