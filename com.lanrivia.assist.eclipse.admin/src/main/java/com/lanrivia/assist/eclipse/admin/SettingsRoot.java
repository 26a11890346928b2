/*
 * Top node of the settings model, whose children are plugin settings keyed by plugin id, together
 * with the Wrapper used to select, import and export from the root. initPluginSettings must run
 * once before any child lookup, because getChild and getChildren read the map and array it fills.
 * The root Wrapper adds an _empty flag so that a new selection means nothing selected, and it
 * requires the top XML element to be named settings.
 */
package com.lanrivia.assist.eclipse.admin;

import com.lanrivia.assist.eclipse.core.CodeProCorePlugin;
import com.lanrivia.eclipse.debug.Logger;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLElement;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * <p>Provide a CodePro settings model object that encapsulates
 * the overall settings model hierarchy.
 */
public class SettingsRoot extends SettingsObject {
  
  private Map _pluginSettingsMap;      // Mapping: plugin id -> PluginSettings
  /**
   * Children ordered by name, leaving out entries with no plugin descriptor. Those entries can
   * still be found by id through the map.
   */
  private PluginSettings[] _pluginSettingsArray;

  SettingsRoot() {

    super( "workspace", "Workspace Settings" );
  }

  int getKind() {

    return ROOT_KIND;
  }
  
  void accept( SettingsVisitor visitor ) {

    visitor.visitSettingsRoot( this );
  }
  
  void initPluginSettings( Map pluginSettingsMap ) {

    JLibUtils.checkParameter( "pluginSettingsMap", pluginSettingsMap != null );
    // May be called only once, and a second call fails the state check.
    JLibUtils.checkState( "pluginSettings already initialized", _pluginSettingsMap == null );

    _pluginSettingsMap= pluginSettingsMap;

    Collection sorted= newCollectionSortedByName();
    Iterator iter= pluginSettingsMap.values().iterator();
    while ( iter.hasNext() ) {
     
      PluginSettings pluginSettings= (PluginSettings) iter.next();
      if ( pluginSettings.getPluginDescriptor() != null ) { sorted.add( pluginSettings ); }
    }
    _pluginSettingsArray= (PluginSettings[]) sorted.toArray( new PluginSettings[sorted.size()] );
  }
  
  public PluginSettings[] getPluginSettings() {

    return _pluginSettingsArray;
  }
  
  public PluginSettings getPluginSettings( String pluginId ) {

    return (PluginSettings) _pluginSettingsMap.get( pluginId );
  }
  
  public ISettingsObject getChild( String identifier ) {

    return getPluginSettings( identifier );
  }
  
  public ISettingsObject[] getChildren() {

    return getPluginSettings();
  }
  
  public ISettingsObject getParent() {

    return null;
  }
  
  SettingsObject.Wrapper newWrapper() {

    return new Wrapper();
  }

  static class Wrapper extends SettingsObject.Wrapper {

    /**
     * The base class treats an empty child map as select-all. This flag keeps a new root wrapper
     * meaning nothing selected until add, addAll or loadGroup runs.
     */
    private boolean _empty= true;
    
    /**
     * Always wraps the root returned by SettingsManager, not necessarily the instance whose
     * newWrapper created it.
     */
    Wrapper() { super( SettingsManager.getRoot() ); }

    Boolean contains( SettingsObject settings ) {
  
      return _empty ? Boolean.FALSE : super.contains( settings );
    }

    boolean containsAllSettings() {

      return ! _empty && super.containsAllSettings();
    }
    
    void add( SettingsObject settingsObject ) {

      // Once everything is selected, further adds are ignored, because the base add would insert a
      // child and narrow the selection.
      if ( containsAllSettings() ) { return; }
      super.add( settingsObject );
      _empty= false;
    }

    void addAll() {

      _empty= false;
      super.addAll();
    }
    
    IStatus loadGroup( XMLElement groupElement ) {

      if ( ! groupElement.getTagName().equals( "settings" ) ) {

        // A wrong top-level tag is an ERROR, stricter than the WARNING used for child tags.
        return new Status(
          IStatus.ERROR,
          "com.lanrivia.assist.eclipse.admin",
          0,
          new StringBuffer( "Unexpected XML tag" )
            .append( '\n' ).append( "  expected: " ).append( "settings" )
            .append( '\n' ).append( "  found:    " ).append( groupElement.getTagName() ).toString(),
          null
        );
      }
      // A root that already selects all ignores further groups.
      if ( containsAllSettings() ) { return STATUS_OK; }
      
      // Marked non-empty before loading, so a settings element with no usable plugin children
      // leaves the map empty and the root counts as select-all.
      _empty= false;
      return loadGroup( groupElement, "plugin" );
    }
    
    IStatus reportMissingChildSetting( String expectedChildTag, String childId ) {
  
      // Unknown plugin ids are accepted silently instead of producing the base class's WARNING.
      return STATUS_OK;
    }

    IStatus loadValues(
              XMLElement valuesElement,
              boolean allParentsChildren,
              boolean includeOptionalSettings
            ) {

      if ( valuesElement != null && ! valuesElement.getTagName().equals( "settings" ) ) {

        return new Status(
          IStatus.ERROR,
          "com.lanrivia.assist.eclipse.admin",
          0,
          new StringBuffer( "Unexpected XML tag" )
            .append( '\n' ).append( "  expected: " ).append( "settings" )
            .append( '\n' ).append( "  found:    " ).append( valuesElement.getTagName() ).toString(),
          null
        );
      }
      // With nothing selected there is nothing to load, even when an element is given.
      if ( _empty ) { return STATUS_OK; }
      if ( SettingsManager.getDebugImport() ) {
        Logger.log( "includeOptionalSettings=" + includeOptionalSettings );
      }
      return loadValues( valuesElement, "plugin", allParentsChildren, includeOptionalSettings );
    }
  
    IStatus saveValues( XMLElement parentElement, boolean allParentsChildren,
                boolean includeOptionalSettings ) {
  
      XMLElement myElement= new XMLElement( "settings" );
      // Children are written first, and the version and platform attributes are set on the same
      // element afterwards.
      IStatus result= saveValues( parentElement, myElement, allParentsChildren, includeOptionalSettings );
      
      myElement.setValue(
        "codepro_version",
        CodeProAdmin.getDefault().getBundle().getVersion().toString()
      );
      myElement.setValue( "platform_id", CodeProCorePlugin.getIDEIdentifier() );
      
      return result;
    }
    
  }

}
