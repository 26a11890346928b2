/*
 * Reports average cyclomatic complexity as a tree of results built from the collector's scoped
 * data. Seven boolean preferences are each stored under the metric identifier plus a suffix, and
 * each defaults to true. They are copied into the CyclomaticComplexityDataCollector when
 * createAnalysisAssistants registers it. After analysis, the analyzer fetches that collector
 * through the same cached class, recursively turns its root holder into MetricResultImpl objects
 * and adds the top one to the MetricsContext. The maxAverage bound, rebuilt in setAnalysisItemSet,
 * flags a result without line items when its own average or any breakdown child's average fails
 * the bound.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalyzer;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.DoubleMaximumBound;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.MetricResultBound;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CyclomaticComplexityData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.CyclomaticComplexityDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.MetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.QuotientMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail;
import com.lanrivia.assist.eclipse.analysis.util.NameVisitor;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;

public class AverageCyclomaticComplexityMetric extends CompilationUnitMetric
{
  /**
   * Null until setAnalysisItemSet assigns it; every use below dereferences it without a check.
   */
  private DoubleMaximumBound maxAverage;

  /**
   * Results are reported within the range 0 to Double.MAX_VALUE.
   */
  public double getMinimumValue()
  {
    return 0;
  }

  public double getMaximumValue()
  {
    return Double.MAX_VALUE;
  }

  /**
   * Suffixes appended to the metric's preference identifier, giving one store key per option that
   * is handed on to the collector.
   */
  private static final String INCLUDE_INSTANCE_FIELDS_PREFERENCE_SUFFIX = ".includeInstanceFields";
  private static final String INCLUDE_INSTANCE_FIELDS_WITHOUT_INITIALIZERS_PREFERENCE_SUFFIX = ".includeInstanceFieldsWithoutInitializers";
  private static final String INCLUDE_INSTANCE_INNITIALIZERS_PREFERENCE_SUFFIX = ".includeInstanceInitializers";
  private static final String INCLUDE_CASE_CLAUSES_PREFERENCE_SUFFIX = ".includeCaseClauses";
  private static final String INCLUDE_CATCH_CLAUSES_PREFERENCE_SUFFIX = ".includeCatchClauses";
  private static final String INCLUDE_CONDITIONAL_OPERATOR_PREFERENCE_SUFFIX = ".includeConditionalOperator";
  private static final String INCLUDE_CONDITIONAL_LOGIC_OPERATORS_PREFERENCE_SUFFIX = ".includeConditionalLogicOperators";

  /**
   * Each getter registers true as the store default before reading, so a key never written reads
   * true. The matching setter only writes the value and leaves that default in place.
   */
  public boolean getIncludeInstanceFields()
  {
    String key = getPreferenceIdentifier() + INCLUDE_INSTANCE_FIELDS_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault( key, true );
    return getPreferenceStore().getBoolean( key );
  }
  
  public void setIncludeInstanceFields( boolean newValue )
  {
    String key = getPreferenceIdentifier() + INCLUDE_INSTANCE_FIELDS_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue( key, newValue );
  }

  public boolean getIncludeInstanceFieldsWithoutInitializers()
  {
    String key = getPreferenceIdentifier() + INCLUDE_INSTANCE_FIELDS_WITHOUT_INITIALIZERS_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault( key, true );
    return getPreferenceStore().getBoolean( key );
  }
  
  public void setIncludeInstanceFieldsWithoutInitializers( boolean newValue )
  {
    String key = getPreferenceIdentifier() + INCLUDE_INSTANCE_FIELDS_WITHOUT_INITIALIZERS_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue( key, newValue );
  }

  public boolean getIncludeInstanceInitializers()
  {
    String key = getPreferenceIdentifier() + INCLUDE_INSTANCE_INNITIALIZERS_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault( key, true );
    return getPreferenceStore().getBoolean( key );
  }

  public void setIncludeInstanceInitializers( boolean newValue )
  {
    String key = getPreferenceIdentifier() + INCLUDE_INSTANCE_INNITIALIZERS_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue( key, newValue );
  }

  public boolean getIncludeCaseClauses()
  {
    String key = getPreferenceIdentifier() + INCLUDE_CASE_CLAUSES_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault( key, true );
    return getPreferenceStore().getBoolean( key );
  }

  public void setIncludeCaseClauses( boolean newValue )
  {
    String key = getPreferenceIdentifier() + INCLUDE_CASE_CLAUSES_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue( key, newValue );
  }

  public boolean getIncludeCatchClauses()
  {
    String key = getPreferenceIdentifier() + INCLUDE_CATCH_CLAUSES_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault( key, true );
    return getPreferenceStore().getBoolean( key );
  }

  public void setIncludeCatchClauses( boolean newValue )
  {
    String key = getPreferenceIdentifier() + INCLUDE_CATCH_CLAUSES_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue( key, newValue );
  }

  public boolean getIncludeConditionalOperator()
  {
    String key = getPreferenceIdentifier() + INCLUDE_CONDITIONAL_OPERATOR_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault( key, true );
    return getPreferenceStore().getBoolean( key );
  }

  public void setIncludeConditionalOperator( boolean newValue )
  {
    String key = getPreferenceIdentifier() + INCLUDE_CONDITIONAL_OPERATOR_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue( key, newValue );
  }

  public boolean getIncludeConditionalLogicOperators()
  {
    String key = getPreferenceIdentifier() + INCLUDE_CONDITIONAL_LOGIC_OPERATORS_PREFERENCE_SUFFIX;
    getPreferenceStore().setDefault( key, true );
    return getPreferenceStore().getBoolean( key );
  }

  public void setIncludeConditionalLogicOperators( boolean newValue )
  {
    String key = getPreferenceIdentifier() + INCLUDE_CONDITIONAL_LOGIC_OPERATORS_PREFERENCE_SUFFIX;
    getPreferenceStore().setValue( key, newValue );
  }

  public DoubleMaximumBound getMaximumAverage()
  {
    return maxAverage;
  }

  public void setAnalysisItemSet( AnalysisItemSet newAnalysisItemSet )
  {
    super.setAnalysisItemSet( newAnalysisItemSet );

    // Rebuilt on every new item set, so the bound's stored settings take effect when an item set
    // is assigned.
    maxAverage = new DoubleMaximumBound(
      getPreferenceStore(),
      getPreferenceIdentifier(),
      true,
      6.0 );
  }

  public boolean isEnabledByDefault()
  {
    return true;
  }

  /**
   * Shared cache of the resolved collector class, filled by whichever of createAnalysisAssistants
   * or analysisEnded looks it up first.
   */
  static Class cyclomaticDataCollectorClass;

  public void createAnalysisAssistants( AnalysisContext context )
  {
    Class clazz = cyclomaticDataCollectorClass;
    if( clazz == null )
    {
      try
      {
        clazz = Class.forName( "com.lanrivia.assist.eclipse.analysis.metrics.collector.CyclomaticComplexityDataCollector" );
      }
      catch( ClassNotFoundException e )
      {
        throw new NoClassDefFoundError( e.getMessage() );
      }

      cyclomaticDataCollectorClass = clazz;
    }

    // The options are copied once, here. A preference changed afterwards reaches a collector only
    // when assistants are created again.
    CyclomaticComplexityDataCollector collector = (CyclomaticComplexityDataCollector)context.createAnalysisAssistant( clazz );

    collector.setIncludeInstanceFields(
      getIncludeInstanceFields() );
    collector.setIncludeInstanceFieldsWithoutInitializers(
      getIncludeInstanceFieldsWithoutInitializers() );
    collector.setIncludeInstanceInitializers(
      getIncludeInstanceInitializers() );
    collector.setIncludeCaseClauses(
      getIncludeCaseClauses() );
    collector.setIncludeCatchClauses(
      getIncludeCatchClauses() );
    collector.setIncludeConditionalOperator(
      getIncludeConditionalOperator() );
    collector.setIncludeConditionalLogicOperators(
      getIncludeConditionalLogicOperators() );
  }

  public Analyzer createAnalyzer( AnalysisContext context )
  {
    return new AverageCyclomaticComplexityAnalyzer( this, context, this );
  }

  public static class AverageCyclomaticComplexityAnalyzer extends CompilationUnitAnalyzer
  {
    final AverageCyclomaticComplexityMetric metric;

    public AverageCyclomaticComplexityAnalyzer(
      AverageCyclomaticComplexityMetric metric,
      AnalysisContext context,
      AnalysisItem item )
    {
      super( context, item );

      this.metric = metric;
    }

    public void analysisEnded()
    {
      AnalysisContext analysisContext = getContext();

      // This must resolve to the same class used in createAnalysisAssistants, since that class is
      // the key for fetching the configured collector.
      Class clazz = cyclomaticDataCollectorClass;
      if( clazz == null )
      {
        try
        {
          clazz = Class.forName( "com.lanrivia.assist.eclipse.analysis.metrics.collector.CyclomaticComplexityDataCollector" );
        }
        catch( ClassNotFoundException e )
        {
          throw new NoClassDefFoundError( e.getMessage() );
        }

        cyclomaticDataCollectorClass = clazz;
      }

      CyclomaticComplexityDataCollector collector = (CyclomaticComplexityDataCollector)analysisContext.getAnalysisAssistant( clazz );
      ScopedDataHolder rootDataHolder = collector.getRootDataHolder();

      MetricResultImpl result = createResultFor( rootDataHolder );
      ((MetricsContext)getContext()).addResult( result );
    }

    /**
     * Builds one result for a holder, then one child result per child holder when line items are
     * enabled. The recursion ends at types and at compilation units with at most one child.
     */
    public MetricResultImpl createResultFor( ScopedDataHolder dataHolder )
    {
      CyclomaticComplexityData complexityData = (CyclomaticComplexityData)dataHolder.getDataObject();
      ScopedDataHolder[] childDataHolders = dataHolder.getChildren();

      Object scope = dataHolder.getScope();
      Object reportedScope = scope;
      // A scope-less root with a single child is reported under that child's scope and lists the
      // grandchildren. Scope stays null, so this result keeps line items and gets no method
      // breakdown.
      if( (scope == null) && (childDataHolders.length == 1) )
      {
        ScopedDataHolder childDataHolder = childDataHolders[ 0 ];
        reportedScope = childDataHolder.getScope();
        childDataHolders = childDataHolder.getChildren();
      }

      boolean enableLineItem;

      // Example: a compilation unit with one child gets no line items and is judged on its own,
      // while one with three children lists three child results. A type never has line items; any
      // other scope, including null, always does.
      if( scope instanceof ICompilationUnit )
      {
        enableLineItem = ( childDataHolders.length > 1 );
      }
      else
      {
        enableLineItem = !( scope instanceof IType );
      }

      // Collect method breakdowns if the scope is a type, or a
      // compilation unit containing a single type.

      ScopedDataHolder[] typeBreakdownChildren;

      // For a type, the breakdown uses its own children. For a compilation unit without line items
      // that has a child, it uses the children of that single child, since such a unit has at most
      // one.
      if( scope instanceof IType )
      {
        typeBreakdownChildren = childDataHolders;
      }
      else if( !enableLineItem && (scope instanceof ICompilationUnit) && (childDataHolders.length > 0) )
      {
        typeBreakdownChildren = childDataHolders[ 0 ].getChildren();
      }
      else
      {
        typeBreakdownChildren = null;
      }

      int overallComplexity = complexityData.getTotalComplexity();
      int typeCount         = complexityData.getMemberCount();

      MetricComputer computer;

      // Zero members selects a fixed "0.0" computer, so the quotient computer is never given a
      // zero divisor. Otherwise it receives the total complexity and the member count.
      if( typeCount == 0 )
      {
        computer = new NonCombiningMetricComputer( "0.0", 0.0 );
      }
      else
      {
        computer = new QuotientMetricComputer(
          overallComplexity,
          typeCount,
          false );
      }

      // A result without line items is flagged when its overall average fails the bound or when
      // any breakdown child's average does. So a type averaging under the limit is still flagged
      // because of a single high child.
      boolean enableItem = !enableLineItem && metric.maxAverage.isEnabled()
        && ( !metric.maxAverage.isValid( computer.getOrderingValue() ) || hasViolation( typeBreakdownChildren ) );

      MetricResultImpl result = enableItem ? new MetricResultImpl( metric, reportedScope, computer, new MetricResultBound[] { metric.maxAverage } ) : new MetricResultImpl( metric, reportedScope, computer );

      // This detail is built before the loop below overwrites complexityData, so minimum and
      // maximum come from this holder's own data.
      BreakdownDetail minimumMaximumDetail = new BreakdownDetail( "Minimum and Maximum" );
      minimumMaximumDetail.addLine( null,  "minimum", Integer.toString( complexityData.getMinComplexity() ) );
      minimumMaximumDetail.addLine( null, "maximum", Integer.toString( complexityData.getMaxComplexity() ) );
      result.addDetail( minimumMaximumDetail );

      if( typeBreakdownChildren != null )
      {
        BreakdownDetail byMethodDetail = new BreakdownDetail( "Method Complexities" );

        for( int loop = 0; loop < typeBreakdownChildren.length; loop++ )
        {
          Object childScope = typeBreakdownChildren[ loop ].getScope();

          // Only method children get a line. Each line shows the method's total complexity and
          // passes a flag that is true when the method's average fails an enabled bound.
          if( childScope instanceof IMethod )
          {
            complexityData = (CyclomaticComplexityData)(typeBreakdownChildren[ loop ]).getDataObject();

            byMethodDetail.addLine( null,  NameVisitor.getName( (IMethod)childScope, false, true ), Integer.toString( complexityData.getTotalComplexity() ), metric.maxAverage.isEnabled() && !metric.maxAverage.isValid( complexityData.getAverageComplexity() ) );
          }
        }

        result.addDetail( byMethodDetail );
      }

      // Children get their own results, and through them their own bound checks, only when this
      // result is a line-item container.
      if( enableLineItem )
      {
        for( int i = 0; i < childDataHolders.length; i++ )
        {
          result.addChild( createResultFor( childDataHolders[ i ] ) );
        }
      }

      return result;
    }

    /**
     * Returns true at the first child whose average fails the bound. A null or empty array, or a
     * disabled bound, gives false. Every child is checked whether or not its scope is a method,
     * unlike the breakdown lines above.
     */
    private boolean hasViolation(ScopedDataHolder[] typeBreakdownChildren)
    {
      if ((typeBreakdownChildren == null) || !metric.maxAverage.isEnabled())
        return false;

      for (int i = 0; i < typeBreakdownChildren.length; i++)
      {
        CyclomaticComplexityData complexityData = (CyclomaticComplexityData)(typeBreakdownChildren[i]).getDataObject();

        if (!metric.maxAverage.isValid(complexityData.getAverageComplexity()))
          return true;
      }

      return false;
    }
  }
}
