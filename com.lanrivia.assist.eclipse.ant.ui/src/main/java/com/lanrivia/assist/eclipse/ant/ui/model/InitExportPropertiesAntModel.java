/*
 * Extends the Eclipse variable lookup with export parameters and export properties. Both lists are
 * created lazily on first access, with this object registered as their owner. Lookups check
 * parameters first, then properties, then the Eclipse variables. encode and decode store both
 * lists under one XML element, and modified() passes change notices to the optional
 * InitExportPropertiesOwner.
 */
package com.lanrivia.assist.eclipse.ant.ui.model;

import com.lanrivia.assist.eclipse.ant.data.ExportParameters;
import com.lanrivia.assist.eclipse.ant.data.ExportProperties;
import com.lanrivia.assist.eclipse.ant.data.ExportSetContext;
import com.lanrivia.assist.eclipse.ant.data.NameValueList;
import com.lanrivia.assist.eclipse.ant.data.NameValueListOwner;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.HashSet;
import java.util.Set;

public class InitExportPropertiesAntModel extends InitEclipsePropertiesAntModel
        implements ExportSetContext, NameValueListOwner {
    private InitExportPropertiesOwner _owner;
    private ExportParameters _parameters;
    private ExportProperties _properties;

    public static final String TASK_TAG = "codepro.initExport";
    public static final String OLD_TASK_TAG = "InitExportProperties";

    /**
     * Without an owner, modified() does nothing.
     */
    public void setOwner(InitExportPropertiesOwner owner) {
        _owner = owner;
    }

    public void modified() {
        if (_owner != null) {
            _owner.setModified(true);
        }
    }

    /**
     * Creates the list on first call, so later calls return the same instance; getNames and the
     * lookups ignore the list until it exists.
     */
    public NameValueList getParameters() {
        if (_parameters == null) {
            _parameters = new ExportParameters();
            _parameters.setOwner(this);
        }
        return _parameters;
    }

    public NameValueList getProperties() {
        if (_properties == null) {
            _properties = new ExportProperties();
            _properties.setOwner(this);
        }
        return _properties;
    }

    /**
     * Builds a new mutable union of the Eclipse variable names and the names of any created lists.
     * A name defined in more than one source appears once.
     */
    public Set getNames() {
        Set names = new HashSet();
        names.addAll(super.getNames());
        if (_parameters != null) {
            names.addAll(_parameters.getNames());
        }
        if (_properties != null) {
            names.addAll(_properties.getNames());
        }
        return names;
    }

    /**
     * True when any of the three sources defines the name.
     */
    public boolean isDefined(String name) {
        if (!super.isDefined(name) && !isParameterOrProperty(name)) {
            return false;
        }
        return true;
    }

    public boolean isParameterOrProperty(String name) {
        if ((_parameters != null && _parameters.isDefined(name)) ||
            (_properties != null && _properties.isDefined(name))) {
            return true;
        }
        return false;
    }

    /**
     * Parameters override properties, and both override Eclipse variables. For example, a
     * parameter named "workspace" is returned instead of the workspace root location. An undefined
     * name falls through to the superclass, which throws.
     */
    public String getValue(String name) {
        if (_parameters != null && _parameters.isDefined(name)) {
            return _parameters.getValue(name);
        }
        if (_properties != null && _properties.isDefined(name)) {
            return _properties.getValue(name);
        }
        return super.getValue(name);
    }

    /////////////////////////////////////////////////////////////////////////
    // Ant Interface
    /////////////////////////////////////////////////////////////////////////

    public XMLElement encode() {
        // Going through the getters creates both lists if needed before they write themselves into
        // the element.
        XMLElement initElem = new XMLElement(TASK_TAG);
        getParameters().encode(initElem);
        getProperties().encode(initElem);
        return initElem;
    }

    /**
     * Both lists read from the same element that encode wrote into.
     */
    public void decode(XMLElement initElem) {
        getParameters().decode(initElem);
        getProperties().decode(initElem);
    }
}
