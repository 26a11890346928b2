/*
 * Applies the missing-class audit to files whose name ends in "/web.xml". It supplies a map from
 * element names to the names whose values are checked as classes.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.struts;

import com.lanrivia.assist.eclipse.analysis.audit.rule.MissingClassAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;

import java.util.HashMap;

public class MissingClassInWebXMLAuditRule extends MissingClassAuditRule {

  public boolean isAppropriateFor(AnalysisTarget target) {
    if ( !super.isAppropriateFor( target ) ) return false;

    // The leading slash means a file named, say, "myweb.xml" is not matched.
    return target.getName().endsWith( "/web.xml" );
  }

  protected HashMap createAttributeMap() {

    // A single shared one-entry array is reused for every element that lists no attribute names,
    // unlike `controller` or `plug-in`, which list attributes such as `className`.
    final String[] cdataMarker = new String[] { "_" };

    final HashMap map = new HashMap();

    map.put("controller", new String[] {
      "className", "processorClass" });
    map.put("ejb-ref-type", cdataMarker);
    map.put("env-entry-type", cdataMarker);
    map.put("exception-type", cdataMarker);
    map.put("filter-class", cdataMarker);
    map.put("home", cdataMarker);
    map.put("listener-class", cdataMarker);
    map.put("local", cdataMarker);
    map.put("local-home", cdataMarker);
    map.put("message-resources", new String[] {
      "className", "factory" });
    map.put("plug-in", new String[] {
      "className" });
    map.put("remote", cdataMarker);
    map.put("res-type", cdataMarker);
    map.put("resource-env-ref-type", cdataMarker);
    map.put("servlet", new String[] {
      "configFactory" });
    map.put("servlet-class", cdataMarker);

    return map;
  }
}
