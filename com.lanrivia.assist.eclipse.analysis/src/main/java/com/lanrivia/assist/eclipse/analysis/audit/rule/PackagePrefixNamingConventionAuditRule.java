/*
 * Takes the first dotted segment of each package declaration and checks it against two
 * comma-separated lists, global domain names and country codes. Both lists are kept in the rule
 * set's preferences, with the defaults below. When the prefix is in neither list, a violation is
 * reported over the package name, giving the full name and the prefix. Because the match is exact
 * and case-sensitive, "DE.example" fails while "de.example" passes.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;

import java.util.Arrays;
import java.util.Locale;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.PackageDeclaration;

/**
 * Flags a package whose name does not begin with a global top-level domain name or a two-letter
 * country code, as in "com.example" or "de.example".
 */
public class PackagePrefixNamingConventionAuditRule extends CompilationUnitAuditRule
{
	protected static final String INVALID_PREFIX_VIOLATION_ID = "com.lanrivia.assist.eclipse.audit.packagePrefixNamingConvention.invalidPrefix"; //$NON-NLS-1$
	protected static final String GLOBAL_DOMAIN_NAMES_PREFERENCE_SUFFIX = ".globalDomainNames"; //$NON-NLS-1$
	protected static final String COUNTRY_CODES_PREFERENCE_SUFFIX = ".countryCodes"; //$NON-NLS-1$

	/** The global top-level domain names, separated by commas. */
	public String getDefaultGlobalDomainNames()
	{
		return "aero,biz,com,coop,edu,gov,info,int,mil,museum,name,net,org,pro"; //$NON-NLS-1$
	}

	/** The two-letter country codes, lower case and separated by commas. */
	public String getDefaultCountryCodes()
	{
		// Locale gives the two-letter country codes in upper case. They are lowered with the
		// ENGLISH locale so the result does not depend on the default locale.
		return String.join(",", Locale.getISOCountries()).toLowerCase(Locale.ENGLISH); //$NON-NLS-1$
	}

	public String[] getGlobalDomainNames()
	{
		// The list is rebuilt from preferences on every call, so changes apply at once.
		return getNames(GLOBAL_DOMAIN_NAMES_PREFERENCE_SUFFIX, getDefaultGlobalDomainNames());
	}

	public void setGlobalDomainNames(String[] names)
	{
		setNames(GLOBAL_DOMAIN_NAMES_PREFERENCE_SUFFIX, names, getDefaultGlobalDomainNames());
	}

	public String[] getCountryCodes()
	{
		return getNames(COUNTRY_CODES_PREFERENCE_SUFFIX, getDefaultCountryCodes());
	}

	public void setCountryCodes(String[] codes)
	{
		setNames(COUNTRY_CODES_PREFERENCE_SUFFIX, codes, getDefaultCountryCodes());
	}

	protected String[] getNames(String suffix, String defaultNames)
	{
		// Without a preference store, the default list is used. Setting the default before reading
		// makes an unset key return the default list.
		Preferences store = getPreferenceStore();
		String names = defaultNames;
		if (store != null) {
			store.setDefault(getPreferenceIdentifier() + suffix, defaultNames);
			names = store.getString(getPreferenceIdentifier() + suffix);
		}
		return StringUtilities.splitString(names, ",", true); //$NON-NLS-1$
	}

	protected void setNames(String suffix, String[] names, String defaultNames)
	{
		Preferences store = getPreferenceStore();
		if (store != null) {
			store.setDefault(getPreferenceIdentifier() + suffix, defaultNames);
			// The names are joined with commas and split on commas by getNames, so a name must not
			// itself contain a comma. Without a store, nothing is saved.
			store.setValue(getPreferenceIdentifier() + suffix, String.join(",", names)); //$NON-NLS-1$
		}
	}

	public Analyzer createAnalyzer(AnalysisContext context)
	{
		return new PackagePrefixNamingConventionCodeAuditor(this, context, this);
	}

	public static class PackagePrefixNamingConventionCodeAuditor extends AbstractCodeAuditor
	{
		final PackagePrefixNamingConventionAuditRule rule;

		public PackagePrefixNamingConventionCodeAuditor(PackagePrefixNamingConventionAuditRule rule, AnalysisContext context, AnalysisItem item)
		{
			super(context, item);
			this.rule = rule;
		}

		public boolean visit(PackageDeclaration node)
		{
			Name name = node.getName();
			String packageName = name.getFullyQualifiedName();
			// "com.example.util" gives "com"; a name with no dot, such as "foo", is used whole.
			int end = packageName.indexOf('.');
			String prefix = end < 0 ? packageName : packageName.substring(0, end);
			if (!Arrays.asList(rule.getGlobalDomainNames()).contains(prefix) && !Arrays.asList(rule.getCountryCodes()).contains(prefix))
				addViolation(new AuditViolationImpl(INVALID_PREFIX_VIOLATION_ID, getContext(), name.getStartPosition(),
					name.getStartPosition() + name.getLength(), new String[] { packageName, prefix }));
			// Returning false skips the name's children, which need no visit.
			return false;
		}
	}
}
