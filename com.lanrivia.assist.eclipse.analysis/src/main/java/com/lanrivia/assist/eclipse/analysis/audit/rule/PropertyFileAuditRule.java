/*
 * Base for rules that audit property files. Both isAppropriateFor overloads accept only the
 * property file target type or target, so Java and JSP sources are never offered to these rules.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.propertyfile.PropertyFileAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.propertyfile.PropertyFileAnalysisTargetType;

/**
 * This abstract class implements <code>AuditRule</code> for property file audit rules. 
 */
public abstract class PropertyFileAuditRule extends AbstractAuditRule {
  /**
   * Uses a plain instanceof test, so subtypes of the property file target type also qualify.
   */
  public boolean isAppropriateFor(AnalysisTargetType type) {
    return type instanceof PropertyFileAnalysisTargetType;
  }

  public boolean isAppropriateFor(AnalysisTarget target) {
    return target instanceof PropertyFileAnalysisTarget;
  }
  
}
