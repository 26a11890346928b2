/*
 * Reports, in Java compilation units and JSP expressions, every name whose resolved type matches
 * an entry in the rule's configurable type list, which by default holds JDBC driver and data
 * source classes and java.sql.DriverManager. The rule supplies that default list, accepts only
 * those two target kinds, and creates one auditor per analysis context. The auditor visits
 * qualified and simple names, resolves each name's type binding, and asks the rule for the
 * matching list entry. For each match it records a violation spanning the name, with the matched
 * type name as the message parameter. Names nested inside a qualified name are skipped, so a
 * reference such as a.b.C is checked once, at its outermost node.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.jdbc;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.AuditRuleWithTypeList;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;

import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * A rule that flags JDBC driver load code.
 */
public class NoDBDriverLoadingAuditRule extends AuditRuleWithTypeList
{
  /**
   * Builds a new array on each call, so callers may keep or change the result without affecting
   * later calls.
   */
  public TypeInfo[] getDefaultTypes()
  {
    // Entries are fully qualified class names that the auditor compares against resolved type
    // bindings through getIncludingType; every default entry passes false as its second argument.
    TypeInfo[] types =
    {
        new TypeInfo("com.ddtek.jdbc.db2.DB2Driver", false),
        new TypeInfo("com.ddtek.jdbc.informix.InformixDriver", false),
        new TypeInfo("com.ddtek.jdbc.oracle.OracleDriver", false),
        new TypeInfo("com.ddtek.jdbc.sqlserver.SQLServerDriver", false),
        new TypeInfo("com.ddtek.jdbc.sybase.SybaseDriver", false),
        new TypeInfo("com.ibm.db2.jcc.DB2BaseDataSource", false),
        new TypeInfo("com.ibm.db2.jcc.DB2ConnectionPoolDataSource", false),
        new TypeInfo("com.ibm.db2.jcc.DB2DataSource", false),
        new TypeInfo("com.ibm.db2.jcc.DB2Driver", false),
        new TypeInfo("com.ibm.db2.jcc.DB2JccDatasource", false),
        new TypeInfo("com.ibm.db2.jcc.DB2SimpleDataSource", false),
        new TypeInfo("com.ibm.db2.jcc.DB2XADataSource", false),
        new TypeInfo("com.ibm.db2.jdbc.DB2DataSource", false),
        new TypeInfo("com.ibm.db2.jdbc.app.DB2Driver", false),
        new TypeInfo("com.ibm.db2.jdbc.net.DB2Driver", false),
        new TypeInfo("com.ibm.db2j.jdbc.DB2jDriver", false),
        new TypeInfo("com.ibm.db2os390.sqlj.jdbc.DB2SQLJDriver", false),
        new TypeInfo("com.ibm.jcc.db2.DB2SimpleDataSource", false),
        new TypeInfo("com.informix.jdbc.IfxDriver", false),
        new TypeInfo("com.informix.jdbcx.IfxXADataSource", false),
        new TypeInfo("com.informix.jdbcx.IfxDataSource", false),
        new TypeInfo("com.microsoft.jdbc.sqlserver.SQLServerDriver", false),
        new TypeInfo("com.sybase.jdbc.SybDriver", false),
        new TypeInfo("com.sybase.jdbc2.jdbc.SybDriver", false),
        new TypeInfo("com.ibm.as400.access.AS400JDBCDriver", false),
        new TypeInfo("java.sql.DriverManager", false),
        new TypeInfo("lotus.jdbc.domino.DominoDriver", false),
        new TypeInfo("oracle.jdbc.driver.OracleDriver", false),
        new TypeInfo("sun.jdbc.odbc.JdbcOdbcDriver", false)
    };

    return types;
  }

  public boolean isEnabledByDefault()
  {
    return true;
  }

  /**
   * Only the compilation-unit and JSP-expression target types are accepted; a null type is
   * rejected too, because instanceof is false for null.
   */
  public boolean isAppropriateFor(AnalysisTargetType targetType)
  {
    if (!(targetType instanceof CompilationUnitAnalysisTargetType) &&
        !(targetType instanceof JSPExpressionAnalysisTargetType))
      return false;
    return true;
  }

  /**
   * Applies the same check as the type-based overload, but to a concrete target instance.
   */
  public boolean isAppropriateFor(AnalysisTarget target)
  {
    if (!(target instanceof CompilationUnitAnalysisTarget) &&
        !(target instanceof JSPExpressionAnalysisTarget))
      return false;
    return true;
  }

  public Analyzer createAnalyzer(AnalysisContext context)
  {
    // The rule is passed twice: once so the auditor can reach the type list, and once as the item
    // being analyzed.
    return new NoDBDriverLoadingCodeAuditor(this, context, this);
  }

  public static class NoDBDriverLoadingCodeAuditor extends AbstractCodeAuditor
  {
    /**
     * The auditor keeps this reference so each visit can look up the configured type list.
     */
    final NoDBDriverLoadingAuditRule rule;

    public NoDBDriverLoadingCodeAuditor(NoDBDriverLoadingAuditRule rule, AnalysisContext context,
        AnalysisItem analyzedItem)
    {
      super(context, analyzedItem);

      this.rule = rule;
    }

    public boolean visit(QualifiedName qName)
    {
      // An inner qualifier such as a.b inside a.b.C is skipped, because its enclosing qualified
      // name is checked on its own visit.
      if (qName.getParent() instanceof QualifiedName)
        return true;

      // The type binding of the whole qualified name is used, so java.sql.DriverManager written
      // out in full matches the DriverManager entry.
      ITypeBinding typeBinding = qName.resolveTypeBinding();
      TypeInfo type = rule.getIncludingType(typeBinding);
      if (type != null)
      {
        // Offsets are character positions in the analyzed source; for a name that starts at 40 and
        // is 22 characters long, the range is 40 to 62.
        int startIndex = qName.getStartPosition();
        int endIndex = startIndex + qName.getLength();
        AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.noDBDriverLoading.invalidTypeReference",
            getContext(),
            startIndex, endIndex,
            new String[] { type.getTypeName() });
        addViolation(violation);
      }

      // Returning true lets the visit reach the children, but each child name finds a
      // qualified-name parent and returns at once.
      return true;
    }

    public boolean visit(SimpleName sName)
    {
      // A simple name inside a qualified name has already been covered by the visit to that
      // qualified name, so checking it here would report the same reference twice.
      if (sName.getParent() instanceof QualifiedName)
        return true;

      // Standalone simple names include an imported class name used as a type, or as the receiver
      // of a static call such as DriverManager.getConnection.
      ITypeBinding typeBinding = sName.resolveTypeBinding();
      TypeInfo type = rule.getIncludingType(typeBinding);
      if (type != null)
      {
        int startIndex = sName.getStartPosition();
        int endIndex = startIndex + sName.getLength();
        AuditViolationImpl violation = new AuditViolationImpl(
            "com.lanrivia.assist.eclipse.audit.noDBDriverLoading.invalidTypeReference",
            getContext(),
            startIndex, endIndex,
            new String[] { type.getTypeName() });
        addViolation(violation);
      }
      return true;
    }
  }
}
