/*
 * An audit rule that keeps a map from type name to allowed variable names, stored as one
 * preference string of the form "type=name,name;type=name". getNameMap and decode parse that
 * string, and setNameMap builds it. The auditor loads the map once when it is created. It checks
 * single variable declarations and declaration fragments by the resolved type of the variable, and
 * reports any name not listed for that type.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.namingConventions;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.VariableDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Flags a field, local variable or parameter of a listed type whose name is not one of the names
 * allowed for that type, such as a java.awt.Graphics not named "g".
 */
public class UseTypeSpecificNamesAuditRule extends CompilationUnitAuditRule
{
	protected static final String INVALID_NAME_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.useTypeSpecificNames.invalidName"; //$NON-NLS-1$
	/**
	 * The suffix is appended to the rule's preference identifier to form the key for the stored
	 * map.
	 */
	protected static final String NAME_MAP_PREFERENCE_SUFFIX = ".nameMap"; //$NON-NLS-1$
	/** The default map as stored: "type=name,name;type=name". */
	protected static final String DEFAULT_NAME_MAP =
		"java.awt.Graphics=g,g2;java.awt.event.ActionEvent=e,event;java.lang.StringBuilder=builder,buffer"; //$NON-NLS-1$

	/** The names allowed for each type (String[] by fully qualified type name). */
	public HashMap getNameMap()
	{
		// Without a store, the default map is returned, and setNameMap stores nothing.
		Preferences store = getPreferenceStore();
		if (store == null)
			return decode(DEFAULT_NAME_MAP);
		// Registering the default makes getString return DEFAULT_NAME_MAP when no value has been
		// stored.
		store.setDefault(getPreferenceIdentifier() + NAME_MAP_PREFERENCE_SUFFIX, DEFAULT_NAME_MAP);
		return decode(store.getString(getPreferenceIdentifier() + NAME_MAP_PREFERENCE_SUFFIX));
	}

	public void setNameMap(HashMap nameMap)
	{
		Preferences store = getPreferenceStore();
		if (store == null)
			return;
		// For example, {java.awt.Graphics=[g, g2]} becomes "java.awt.Graphics=g,g2". Entries
		// follow HashMap iteration order, so their order in the string is not fixed.
		StringBuffer encoded = new StringBuffer();
		for (Iterator iter = nameMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			if (encoded.length() > 0) encoded.append(';');
			encoded.append(entry.getKey()).append('=').append(String.join(",", (String[]) entry.getValue())); //$NON-NLS-1$
		}
		// The default is registered here too, so the key has a default even if getNameMap was
		// never called.
		store.setDefault(getPreferenceIdentifier() + NAME_MAP_PREFERENCE_SUFFIX, DEFAULT_NAME_MAP);
		store.setValue(getPreferenceIdentifier() + NAME_MAP_PREFERENCE_SUFFIX, encoded.toString());
	}

	public HashMap getDefaultNameMap()
	{
		return decode(DEFAULT_NAME_MAP);
	}

	private static HashMap decode(String encoded)
	{
		HashMap nameMap = new HashMap();
		// Each entry is split off at ";", and its names are split at "," below.
		String[] entries = StringUtilities.splitString(encoded, ";", true, false); //$NON-NLS-1$
		for (int i = 0; i < entries.length; i++) {
			// Entries with no "=" (index -1) or starting with "=" (index 0) are dropped. If a type
			// repeats, the later entry replaces the earlier one through put.
			int index = entries[i].indexOf('=');
			if (index > 0)
				nameMap.put(entries[i].substring(0, index), StringUtilities.splitString(entries[i].substring(index + 1), ",", true, false)); //$NON-NLS-1$
		}
		return nameMap;
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new UseTypeSpecificNamesCodeAuditor(this, context, this);
	}

	public static class UseTypeSpecificNamesCodeAuditor extends AbstractCodeAuditor
	{
		final UseTypeSpecificNamesAuditRule rule;
		private final HashMap nameMap;

		public UseTypeSpecificNamesCodeAuditor(UseTypeSpecificNamesAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
			// The map is read once per auditor, so a preference change does not affect an auditor
			// that already exists.
			nameMap = rule.getNameMap();
		}

		public boolean visit(SingleVariableDeclaration node)
		{
			check(node);
			return true;
		}

		public boolean visit(VariableDeclarationFragment node)
		{
			check(node);
			return true;
		}

		private void check(VariableDeclaration node)
		{
			// Variables whose binding cannot be resolved are skipped.
			IVariableBinding variable = node.resolveBinding();
			if (variable == null)
				return;
			// A type that is not in the map gives a null name list, and nothing is reported. For
			// example, "Graphics g2d" finds [g, g2], so it is reported with "g2d",
			// "java.awt.Graphics" and "g, g2".
			String type = ASTNodeUtilities.getFullyQualifiedName(variable.getType());
			String[] validNames = (String[]) nameMap.get(type);
			SimpleName name = node.getName();
			if (validNames != null && !Arrays.asList(validNames).contains(name.getIdentifier()))
				addViolation(new AuditViolationImpl(INVALID_NAME_VIOLATION_ID, getContext(), name.getStartPosition(),
					name.getStartPosition() + name.getLength(), new String[] { name.getIdentifier(), type, String.join(", ", validNames) })); //$NON-NLS-1$
		}
	}
}
