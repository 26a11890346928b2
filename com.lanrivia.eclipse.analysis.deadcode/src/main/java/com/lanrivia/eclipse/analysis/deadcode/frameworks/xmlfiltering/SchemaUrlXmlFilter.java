package com.lanrivia.eclipse.analysis.deadcode.frameworks.xmlfiltering;

/**
 * An {@link XmlFilter} which accepts documents declaring the given schema namespace URI
 * (compared ignoring case) and has no opinion on others.
 */
public class SchemaUrlXmlFilter extends XmlFilter {

    private final String schemaUri;

    public SchemaUrlXmlFilter(final String schemaUri) {
        if (schemaUri == null) {
            throw new NullPointerException("schemaUri is null");
        }
        this.schemaUri = schemaUri;
    }

    @Override
    public Boolean acceptsSchemaUri(final String schemaUri) {
        return this.schemaUri.equalsIgnoreCase(schemaUri) ? Boolean.TRUE : null;
    }
}
