/*
 * Runs a pattern selection page followed by a strategy selection page, and never finishes by
 * itself, since canFinish and performFinish both return false. It creates each strategy's nested
 * wizard on first request and keeps it in a map keyed by strategy, which lets the selection page
 * return that wizard's first page as its next page. On dispose, every cached strategy is told the
 * wizard closed and its nested wizard is disposed.
 */
package com.lanrivia.assist.eclipse.pattern.wizard;

import com.lanrivia.assist.eclipse.pattern.core.Pattern;
import com.lanrivia.assist.eclipse.pattern.core.Strategy;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.wizard.IWizard;

public class PatternSelectionWizard extends PatternWizard
{
  protected PatternSelectionPage patternPage;
  protected StrategySelectionPage strategyPage;
  protected HashMap wizardMap = new HashMap();

  public PatternSelectionWizard()
  {
    super();
    setWindowTitle("Pattern");
    setForcePreviousAndNextButtons(true);
  }

  public void addPages()
  {
    patternPage = new PatternSelectionPage(this, "Pattern");
    addPage(patternPage);
    strategyPage = new StrategySelectionPage(this, "Strategy");
    addPage(strategyPage);
    super.addPages();
  }

  public Pattern getSelectedPattern()
  {
    return patternPage.getSelectedPattern();
  }

  /**
   * A null wizard from createWizard is not cached, so the next request tries to create it again.
   */
  public IWizard getWizardForStrategy(Strategy strategy)
  {
    IWizard strategyWizard = (IWizard) wizardMap.get(strategy);
    if(strategyWizard == null)
    {
      strategyWizard = strategy.createWizard(getWorkbench(), getSelection());
      if(strategyWizard != null) wizardMap.put(strategy, strategyWizard);
    }
    return strategyWizard;
  }

  public boolean canFinish()
  {
    return false;
  }

  public boolean performFinish()
  {
    return false;
  }

  /**
   * Each cached strategy is notified before its own wizard is disposed, and all of them are
   * handled before the superclass cleans up.
   */
  public void dispose()
  {
    Iterator strategies = wizardMap.keySet().iterator();
    while(strategies.hasNext())
    {
      Strategy strategy = (Strategy) strategies.next();
      strategy.wizardClosed();
      ((IWizard) wizardMap.get(strategy)).dispose();
    }
    super.dispose();
  }
}
