/*
 * Reports the average number of constructors per type as a tree of results that mirrors the
 * collector's scoped data. createAnalysisAssistants registers a TypeDataCollector with the
 * context. After the analysis, the analyzer fetches that same collector by class, walks down from
 * its root holder and adds the top MetricResultImpl to the MetricsContext. The shared maxAverage
 * bound, rebuilt in setAnalysisItemSet, decides whether a result without line items carries the
 * bound.
 */
package com.lanrivia.assist.eclipse.analysis.metrics.metrics;

import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItemSet;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.data.ScopedDataHolder;
import com.lanrivia.assist.eclipse.analysis.engine.jdt.JDTAnalyzer;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.DoubleMaximumBound;
import com.lanrivia.assist.eclipse.analysis.metrics.bound.MetricResultBound;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.TypeData;
import com.lanrivia.assist.eclipse.analysis.metrics.collector.TypeDataCollector;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.MetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.NonCombiningMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.computer.QuotientMetricComputer;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricResultImpl;
import com.lanrivia.assist.eclipse.analysis.metrics.core.MetricsContext;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.BreakdownDetail;
import com.lanrivia.assist.eclipse.analysis.metrics.detail.TypeCountByConstructorSizeDetail;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;

public class AverageConstructorsPerTypeMetric extends JDTMetric
{
  /**
   * Null until setAnalysisItemSet runs, so getMaximumAverage and createResultFor depend on an item
   * set having been assigned first.
   */
  protected DoubleMaximumBound maxAverage;
  
  public double getMinimumValue() { return 0; }
  public double getMaximumValue() { return Double.MAX_VALUE; }
  
  public DoubleMaximumBound getMaximumAverage() { return this.maxAverage; }
  
  public void setAnalysisItemSet( AnalysisItemSet newAnalysisItemSet )
  {
    super.setAnalysisItemSet( newAnalysisItemSet );

    // A new bound is built on every call, reading its settings from the preference store under
    // this metric's identifier.
    this.maxAverage = new DoubleMaximumBound( getPreferenceStore(), getPreferenceIdentifier(), true, 4.0 );
  }
  
  public boolean isEnabledByDefault() { return true; }
  
  /**
   * Shared cache of the resolved collector class, filled by whichever of createAnalysisAssistants
   * or analysisEnded looks it up first.
   */
  static Class typeDataCollectorClass;
  
  public void createAnalysisAssistants( AnalysisContext context )
  {
    // Resolving by name turns a missing class into NoClassDefFoundError; the same class object is
    // later the key for fetching the collector in analysisEnded.
    Class clazz = typeDataCollectorClass;
    if( clazz == null )
    {
      try
      {
        clazz = Class.forName( "com.lanrivia.assist.eclipse.analysis.metrics.collector.TypeDataCollector" );
      }
      catch( ClassNotFoundException e )
      {
        throw new NoClassDefFoundError( e.getMessage() );
      }
      
      typeDataCollectorClass = clazz;
    }
    
    context.createAnalysisAssistant( clazz );
  }
  
  public Analyzer createAnalyzer( AnalysisContext context )
  {
    return new AverageConstructorsPerTypeAnalyzer( this, context, this ); 
  }
  
  public static class AverageConstructorsPerTypeAnalyzer extends JDTAnalyzer
  {
    final AverageConstructorsPerTypeMetric metric;

    public AverageConstructorsPerTypeAnalyzer( AverageConstructorsPerTypeMetric metric, AnalysisContext context, AnalysisItem item )
    {
      super( context, item );
      
      this.metric = metric;
    }
    
    public void analysisEnded()
    {
      AnalysisContext analysisContext = getContext();
      
      Class clazz = typeDataCollectorClass;
      if( clazz == null )
      {
        try
        {
          clazz = Class.forName( "com.lanrivia.assist.eclipse.analysis.metrics.collector.TypeDataCollector" );
        }
        catch( ClassNotFoundException e )
        {
          throw new NoClassDefFoundError( e.getMessage() );
        }
        
        typeDataCollectorClass = clazz;
      }
      
      // The cast relies on createAnalysisAssistants having registered a TypeDataCollector under
      // this class on the same context.
      TypeDataCollector collector = (TypeDataCollector)analysisContext.getAnalysisAssistant( clazz );
      ScopedDataHolder rootDataHolder = collector.getRootDataHolder();
      
      MetricResultImpl result = createResultFor( rootDataHolder );
      ((MetricsContext)getContext()).addResult( result );
    }
    
    /**
     * Builds the result for one holder, plus one child result per child holder when line items are
     * enabled. The recursion therefore stops at types and at compilation units with at most one
     * child.
     */
    public MetricResultImpl createResultFor( ScopedDataHolder dataHolder )
    {
      TypeData typeData = (TypeData)dataHolder.getDataObject();
      ScopedDataHolder[] childDataHolders = dataHolder.getChildren();
      
      int totalConstructorCount = typeData.getTotalConstructorCount();
      int typeCount = typeData.getTypeCount();
      
      int minimum;
      int maximum;
      MetricComputer computer;
      
      // With no types, minimum and maximum are reported as 0 and a fixed "0.0" computer is used,
      // so the quotient computer is never built with a zero type count.
      if( typeCount > 0 )
      {
        minimum = typeData.getMinConstructorCount();
        maximum = typeData.getMaxConstructorCount();    
        computer = new QuotientMetricComputer( totalConstructorCount, typeCount, false );
      }
      else
      {
        minimum = 0;
        maximum = 0;    
        computer = new NonCombiningMetricComputer( "0.0", 0.0 );
      }
        
      MetricResultImpl result;
      
      TypeCountByConstructorSizeDetail detail = new TypeCountByConstructorSizeDetail( 
        "Types by Constructor Count", typeData.getTypeCountsByConstructorSize() );
      
      BreakdownDetail minimumMaximumDetail = new BreakdownDetail( "Minimum and Maximum" );
      minimumMaximumDetail.addLine( null, "minimum", Integer.toString( minimum ) );
      minimumMaximumDetail.addLine( null, "maximum", Integer.toString( maximum ) );
      
      Object scope = dataHolder.getScope();
      Object reportedScope = scope;
      // A scope-less root with exactly one child is reported under the child's scope and lists the
      // grandchildren. Scope itself stays null, so the check below still gives this result line
      // items.
      if( (scope == null) && (childDataHolders.length == 1) )
      {
        ScopedDataHolder childDataHolder = childDataHolders[ 0 ];
        reportedScope = childDataHolder.getScope();
        childDataHolders = childDataHolder.getChildren();          
      }
    
      boolean enableLineItem;

      // Example: a compilation unit holding one type gets no line items and is judged against the
      // bound itself, while one holding two types lists both as children. A type never gets line
      // items, and any other scope, including null, always does.
      if( scope instanceof ICompilationUnit )
      {
        enableLineItem = (childDataHolders.length > 1); 
      }
      else
      {
        enableLineItem = !(scope instanceof IType);
      }

      // Only results without line items can carry the bound, and only when the bound is enabled
      // and the computed value fails it.
      boolean enableItem = !enableLineItem && metric.maxAverage.isEnabled()
        && !metric.maxAverage.isValid( computer.getOrderingValue() );
      
      result = enableItem
             ? new MetricResultImpl( metric, reportedScope, computer, new MetricResultBound[] { metric.maxAverage } )
             : new MetricResultImpl( metric, reportedScope, computer );
      
      result.addDetail( detail );
      result.addDetail( minimumMaximumDetail );
      
      if( enableLineItem )
      {
        for( int i=0; i < childDataHolders.length; i++ )
        {
          result.addChild( createResultFor( childDataHolders[ i ] ) );
        }
      }

      return result;
    }    
  }
}
