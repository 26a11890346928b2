/*
 * Tag and attribute names for the derivedAuditRuleSet XML form, together with default values for
 * its two flags and four violation count limits. DerivedAuditRuleSetExporter implements this
 * interface so it can use the names unqualified.
 */
package com.lanrivia.assist.eclipse.analysis.audit.external;

public interface DerivedAuditRuleSetConstants
{
String DERIVED_AUDIT_RULE_SET_TAG = "derivedAuditRuleSet";

String RESOURCE_FILTER_TAG = "resourceFilter";

String ACTIVE_ATTR = "active";
String AUTO_RESOLUTION_ENABLED_ATTR = "autoResolutionEnabled";
String DESCRIPTION_ATTR = "description";
String IGNORE_DISABLE_DIRECTIVES_ATTR = "ignoreDisableDirectives";
String LOCKED_ATTR = "locked";
String MAX_VIOLATION_COUNT_ATTR = "maximumViolationCount";
String MAX_VIOLATION_COUNT_BY_TYPE_ATTR = "maximumViolationCountByType";
String MAX_VIOLATION_COUNT_BY_TYPE_IN_RESOURCE_ATTR = "maximumViolationCountByTypeInResource";
String MAX_VIOLATION_COUNT_IN_RESOURCE_ATTR = "maximumViolationCountInResource";
String NAME_ATTR = "name";
String PARENT_ATTR = "parent";
String RESOURCE_FILTER_ENABLED_ATTR = "resourceFilterEnabled";

boolean DEFAULT_AUTO_RESOLUTION_ENABLED = false;
boolean DEFAULT_IGNORE_DISABLE_DIRECTIVES = false;
/**
 * The limits shrink tenfold from the whole audit to a single type (20000 to 2000), and likewise
 * within one resource (200 to 20).
 */
int DEFAULT_MAXIMUM_VIOLATION_COUNT = 20000;
int DEFAULT_MAXIMUM_VIOLATION_COUNT_BY_TYPE = 2000;
int DEFAULT_MAXIMUM_VIOLATION_COUNT_BY_TYPE_IN_RESOURCE = 20;
int DEFAULT_MAXIMUM_VIOLATION_COUNT_IN_RESOURCE = 200;
}
