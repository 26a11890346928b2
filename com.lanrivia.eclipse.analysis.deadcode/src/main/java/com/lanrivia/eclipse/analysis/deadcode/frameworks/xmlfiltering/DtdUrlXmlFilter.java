package com.lanrivia.eclipse.analysis.deadcode.frameworks.xmlfiltering;

/**
 * An {@link XmlFilter} which accepts documents declaring the given DTD URL (compared ignoring
 * case) and has no opinion on others.
 */
public class DtdUrlXmlFilter extends XmlFilter {

    private final String dtdUrl;

    public DtdUrlXmlFilter(final String dtdUrl) {
        if (dtdUrl == null) {
            throw new NullPointerException("dtdUrl is null");
        }
        this.dtdUrl = dtdUrl;
    }

    @Override
    public Boolean acceptsDtdUrl(final String dtdUrl) {
        return this.dtdUrl.equalsIgnoreCase(dtdUrl) ? Boolean.TRUE : null;
    }
}
