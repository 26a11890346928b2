/*
 * Checks the merge strategies that combine two string-encoded setting values into one result, or a
 * failure. NamingConvention values are merged through encode and decode. A second test checks that
 * configuration parameters return their default from an analysis item until a value is set, and
 * then return the stored value.
 */
package com.lanrivia.assist.eclipse.analysis.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrivia.assist.eclipse.analysis.audit.util.NamingConvention;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.merge.BooleanAndMergeStrategy;
import com.lanrivia.assist.eclipse.analysis.engine.merge.MaximumIntegerMergeStrategy;
import com.lanrivia.assist.eclipse.analysis.engine.merge.MergeStrategyResult;
import com.lanrivia.assist.eclipse.analysis.engine.merge.MinimumIntegerMergeStrategy;
import com.lanrivia.assist.eclipse.analysis.engine.merge.NamingConventionMergeStrategy;
import com.lanrivia.assist.eclipse.analysis.engine.merge.StringListUnionMergeStrategy;
import com.lanrivia.assist.eclipse.analysis.engine.parameter.BooleanConfigurationParameter;
import com.lanrivia.assist.eclipse.analysis.engine.parameter.StringConfigurationParameter;

import org.junit.Test;

/**
 * The merge strategies that join the settings of rule sets, and the configuration parameters that
 * keep a rule's settings in its rule set.
 */
public class EngineMergeParameterTest
{
  @Test
  public void mergeStrategiesJoinOrRefuseValues()
  {
    // The leading space in " 7" still parses, and the larger value 7 is kept.
    assertEquals("7", MaximumIntegerMergeStrategy.getInstance().merge("3", " 7").getMergedValue());
    assertEquals("3", MinimumIntegerMergeStrategy.getInstance().merge("3", "7").getMergedValue());
    // A value that is not an integer gives a result with no merged value and a failure reason, so
    // callers must check for null.
    MergeStrategyResult failed = MaximumIntegerMergeStrategy.getInstance().merge("3", "x");
    assertNull(failed.getMergedValue());
    assertTrue(failed.getFailureReason() != null);
    assertEquals("false", BooleanAndMergeStrategy.getInstance().merge("true", "false").getMergedValue());
    // The union keeps the first list's order and adds only new items: "a,b" and "b,c" give
    // "a,b,c".
    assertEquals("a,b,c", new StringListUnionMergeStrategy(",").merge("a,b", "b,c").getMergedValue());

    NamingConvention first = new NamingConvention();
    first.setRequiredPrefix("I");
    first.setAllowedInitialCharacter(NamingConvention.UPPER_CASE_LETTER);
    // second copies first, prefix "I" and upper-case initial, and then changes only the allowed
    // initial character.
    NamingConvention second = new NamingConvention(first);
    second.setAllowedInitialCharacter(NamingConvention.LOWER_CASE_LETTER);
    NamingConvention merged = NamingConvention.decode(
      NamingConventionMergeStrategy.getInstance().merge(first.encode(), second.encode()).getMergedValue());
    // With equal prefixes the allowed initial characters are combined as bit flags, so upper- and
    // lower-case are both allowed.
    assertEquals(NamingConvention.UPPER_CASE_LETTER | NamingConvention.LOWER_CASE_LETTER, merged.getAllowedInitialCharacter());
    second.setRequiredPrefix("J");
    // Prefixes "I" and "J" cannot both hold, so the merge gives no value.
    assertNull(NamingConventionMergeStrategy.getInstance().merge(first.encode(), second.encode()).getMergedValue());
  }

  @Test
  public void parametersKeepTheirValueInTheRuleSet()
  {
    // A set with no rule enabled still holds every item; variableUsage only serves as the item
    // where the parameters keep their values.
    AnalysisItem item = AuditTestProject.ruleSet().getAnalysisItem("com.lanrivia.assist.eclipse.audit.variableUsage");
    BooleanConfigurationParameter flag = new BooleanConfigurationParameter("testFlag", "Flag", "", true);
    StringConfigurationParameter text = new StringConfigurationParameter("testText", "Text", "", "a");
    // Before any setValue, each parameter returns the default given to its constructor: true and
    // "a".
    assertTrue(flag.getValue(item));
    assertEquals("a", text.getValue(item));
    flag.setValue(item, false);
    text.setValue(item, "b");
    assertFalse(flag.getValue(item));
    // getParameterValue returns the stored object, a String for the text parameter and a Boolean
    // for the flag.
    assertEquals("b", text.getParameterValue(item));
    assertEquals(Boolean.FALSE, flag.getParameterValue(item));
  }
}
