package com.lanrivia.assist.eclipse.admin;

import com.lanrivia.assist.eclipse.admin.storage.IStorageLocation;
import com.lanrivia.assist.eclipse.core.admin.ISettingsConstants;
import com.lanrivia.assist.eclipse.core.admin.SettingsUtils;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/***
*  A class to represent a group of setting objects.  These objects are each XML elements
*  in a Code Pro settings file that describe a group of related settings.
*  An XML document can have more than one group. Each group is described at the primary
*  level of the document.
*  Each group has immediate children that are either plugins, categories, or setting
*  descriptors.
**/
public class SettingsGroup implements ISettingsConstants
{
    private SettingsObject.Wrapper _rootWrapper;
    private boolean _hasOptionalSettings = false;
    private String _pathHint;

    public SettingsGroup()
    {
        clear();
    }

    public void add(ISettingsObject settings)
    {
        _rootWrapper.add((SettingsObject)settings);
    }

    public void clear()
    {
        // Each clear starts a fresh wrapper around the shared root, dropping everything added or
        // loaded before. The first call may make SettingsManager load all plugin settings.
        _rootWrapper = SettingsManager.getRoot().newWrapper();
    }

    public Boolean contains(ISettingsObject settings)
    {
        return _rootWrapper.contains((SettingsObject)settings);
    }
    
    public boolean contains(SettingsGroup group)
    {
        // Containment is tested from the other group's root wrapper against this group.
        return group._rootWrapper.isContainedBy(this);
    }

    public IStatus loadGroup(File file)
    {
        XMLDocument doc;

        try
        {
            doc = XMLDocument.fromFile(file);
        }
        catch (Exception ex)
        {
            return new Status(Status.ERROR, "com.lanrivia.assist.eclipse.admin", 0,
                "Exception loading settings file", ex);
        }

        return loadGroup(doc);
    }

    public IStatus loadGroup(IStorageLocation location)
    {
        XMLElement element;

        try
        {
            element = location.loadElement();
        }
        catch (Exception ex)
        {
            return new Status(Status.ERROR, "com.lanrivia.assist.eclipse.admin", 0,
                "Exception loading settings", ex);
        }

        return loadGroup(element);
    }

    public IStatus loadGroup(XMLDocument doc)
    {
        return loadGroup(doc.getPrimaryElement());
    }

    public IStatus loadGroup(XMLElement element)
    {
        // Loading always replaces the group's previous contents rather than adding to them.
        clear();

        // Only the exact value "true" marks the group optional; a missing or different value
        // clears the flag.
        _hasOptionalSettings = "true".equals(element.getValue("optional"));

        return _rootWrapper.loadGroup(element);
    }

    public IStatus loadValues(XMLElement element)
    {
        // Optional settings are loaded only when the group itself was marked optional.
        return _rootWrapper.loadValues(element, false, _hasOptionalSettings);
    }

    public IStatus saveValues(File file)
    {
        XMLDocument doc = new XMLDocument();
        // If building the XML fails, the file is not touched.
        IStatus result = saveValues(doc);

        if (!result.isOK())
            return result;

        try
        {
            doc.saveToFile(file);
        }
        catch (IOException ex)
        {
            return new Status(Status.ERROR, "com.lanrivia.assist.eclipse.admin", 0,
                "Exception saving settings file", ex);
        }

        return STATUS_OK;
    }

    public IStatus saveValues(IStorageLocation location)
    {
        XMLElement temp = new XMLElement("temp");
        IStatus result = saveValues(temp);

        if (!result.isOK())
            return result;

        // This relies on the root wrapper having written its element as the first child of the
        // temporary parent. That element is then detached and given a leading save comment
        // indented with a tab.
        XMLElement settings = (XMLElement)temp.getChildren()[0];

        temp.removeChild(0);

        settings.addChild(0, SettingsUtils.newSaveComment("\t"));

        try
        {
            location.saveElement(settings);
        }
        catch (Exception ex)
        {
            return new Status(Status.ERROR, "com.lanrivia.assist.eclipse.admin", 0,
                "Exception saving settings", ex);
        }

        return STATUS_OK;
    }

    /***
    *  Saves this group of settings to the given XML document.  If this document
    *  is not empty, the new settings from this group will be added to the
    *  end of existing document.
    **/
    public IStatus saveValues(XMLDocument doc)
    {
        XMLElement temp = new XMLElement("temp");
        IStatus result = saveValues(temp);

        if (!result.isOK())
            return result;

        // This is the same detach step; here the save comment is added at document level just
        // before the element.
        XMLElement settings = (XMLElement)temp.getChildren()[0];

        temp.removeChild(0);

        doc.addChild(SettingsUtils.newSaveComment(""));
        doc.addChild(settings);

        return STATUS_OK;
    }

    public IStatus saveValues(XMLElement parent)
    {
        // The optional marker is set on parent's first child, so parent is expected to be empty,
        // as the temporary elements used above are.
        IStatus result = _rootWrapper.saveValues(parent, false, _hasOptionalSettings);

        // Must do this _after_ creating the XML

        if (_hasOptionalSettings)
            ((XMLElement)parent.getChildren()[0]).setValue("optional", "true");

        return result;
    }

    public boolean hasOptionalSettings() { return _hasOptionalSettings; }

    public void hasOptionalSettings(boolean value) { _hasOptionalSettings = value; }
    
    /***
    *  Returns a string hint to what this group represents.
    *
    *  @return A String containing a hint of what this group represents.
    **/
    public String getPathHint() { return _pathHint; }
    
    /***
    *  Sets the path hint for this settings group.
    *
    *  @param pathHint String The path hint for this group.
    **/
    public void setPathHint(String pathHint) { _pathHint = pathHint; }
}
