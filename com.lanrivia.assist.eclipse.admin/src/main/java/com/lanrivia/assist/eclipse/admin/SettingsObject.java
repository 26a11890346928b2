/*
 * Defines the common node of a four-level settings model (root, plugin, category, setting) and a
 * nested Wrapper that records a selection over that tree. A node's kind number gives its level, so
 * the difference of two kinds is the number of parent steps between them; Wrapper.add and contains
 * use it to climb from a deep node to the direct child of the wrapped node. Each Wrapper maps
 * selected child nodes to child wrappers, and an empty map means everything beneath is selected.
 * Group loading, value import and value export all recurse through these child wrappers and fold
 * every non-OK result into one MultiStatus.
 */
package com.lanrivia.assist.eclipse.admin;

import com.lanrivia.assist.eclipse.core.admin.ISettingsConstants;
import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * <p>Provide a base class for all plugin, category, and individual setting descriptor
 * objects.
 *
 * <p>Also provide a base class for all wrapper objects.
 */
abstract class SettingsObject implements ISettingsObject, ISettingsConstants {

  /**
   * Shared zero-length array that can be returned when a node has no children.
   */
  static final SettingsObject[] NO_CHILDREN= new SettingsObject[0];

  /**
   * Kinds grow by one per level down the tree, and Wrapper.add and contains subtract them to get a
   * depth, so these values must stay consecutive and in this order.
   */
  static final int ROOT_KIND     = 0;
  static final int PLUGIN_KIND   = 1;
  static final int CATEGORY_KIND = 2;
  static final int SETTING_KIND  = 3;

  
  /**
   * Null when the node was built from an identifier and name rather than from an extension
   * element, in which case getPathHint returns null.
   */
  private final IConfigurationElement _extension;
  private final String _identifier;
  private String _name;
  private final boolean _optional;
  
  /**
   * The identifier must be non-empty, while a null or empty name falls back to the identifier.
   */
  SettingsObject( String identifier, String name ) {

    JLibUtils.checkParameter( "identifier", identifier != null && identifier.length() > 0 );

    _extension= null;
    _identifier= identifier;
    _name= name != null && name.length() > 0 ? name : identifier;
    _optional= false;
  }

  /**
   * Reads the id, name and optional attributes. A missing or empty id fails the parameter check,
   * an absent or empty name falls back to the id, and optional is true only for the exact string
   * true.
   */
  SettingsObject( IConfigurationElement extension ) {

    JLibUtils.checkParameter( "extension", extension != null );

    _extension= extension;
    _identifier= extension.getAttribute( "id" );
    JLibUtils.checkParameter(
      "Missing or invalid id attribute",
      _identifier != null && _identifier.length() > 0
    );
  
    _name= extension.getAttribute( "name" );
    if ( _name == null || _name.length() == 0 ) {
      _name= _identifier;
    }
  
    _optional= "true".equals( extension.getAttribute( "optional" ) );
  }

  /**
   * Return an integer key that identifies this settings level.
   * Used to compute the depth between settings objects.
   */
  abstract int getKind();

  public IConfigurationElement getExtension() {

    return _extension;
  }

  public String getIdentifier() {

    return _identifier;
  }

  public String getName() {

    return _name;
  }

  /**
   * Unlike the constructors, this rejects a null or empty name instead of falling back to the
   * identifier.
   */
  void setName( String name ) {

    JLibUtils.checkParameter( "name", name != null && name.length() > 0 );
    _name= name;
  }

  public boolean isOptional() {

    return _optional;
  }
  
  abstract void accept( SettingsVisitor visitor );
  
  /**
   * Returns the objects ordered by name. The TreeSet treats equal names as one element, so objects
   * with the same name appear only once in the result.
   */
  public static SettingsObject[] sortByName( Collection settings ) {

    Collection sorted= newCollectionSortedByName();
    sorted.addAll( settings );
    return (SettingsObject[]) sorted.toArray( new SettingsObject[sorted.size()] );
  }
  
  /**
   * Raw TreeSet ordered by getName. Every element added must be a SettingsObject, or the
   * comparator's cast throws.
   */
  public static Collection newCollectionSortedByName() {

    return new TreeSet(
      new Comparator() {
        public int compare( Object o1, Object o2 )
          { return ((SettingsObject) o1).getName().compareTo( ((SettingsObject) o2).getName() ); }
      }
    );
  }
  
  /**
   * Creates the Wrapper subclass for this node's level. Wrapper.add, loadGroupChild,
   * loadChildValues, loadValues and saveValues call it to build child wrappers on demand.
   */
  abstract Wrapper newWrapper();

  /**
   * <p>Provide a base class for wrapper objects that can be used to define a
   * subset of selected settings objects within the settings model hierarchy,
   * and then be used to import, export, or apply values to those selected
   * settings.
   *
   * <p>Also provide wrapper objects for import/export.
   */
  static abstract class Wrapper implements Comparable {

    private final SettingsObject _settings;
    /**
     * Selected direct children mapped to their wrappers. An empty map means the whole subtree of
     * _settings is selected, so this class has no separate state for nothing selected.
     */
    private final Map _childMap= new HashMap();

    Wrapper( SettingsObject settings ) {

      JLibUtils.checkParameter( "settings", settings != null );

      _settings= settings;
    }
    
    boolean isOptional() {
      
      return _settings.isOptional();
    }
    
    /**
     * Orders wrappers by the wrapped node's identifier, which fixes the child order that
     * saveValues writes.
     */
    public int compareTo( Object obj ) {

      return _settings.getIdentifier().compareTo( ((Wrapper) obj)._settings.getIdentifier() );
    }

    boolean containsAllSettings() {
      
      return _childMap.isEmpty();
    }
    
    /**
     * Selects a node at or below the wrapped one. A depth of 0 selects the wrapped node itself and
     * clears the map, so the wrapper becomes select-all. A node above this level gives a negative
     * depth and fails the check.
     */
    void add( SettingsObject settings ) {
  
      int depth= settings.getKind() - _settings.getKind();
      JLibUtils.checkParameter( "settings", depth >= 0 );
      if (depth == 0) {

        _childMap.clear();
      } else {
      
        ISettingsObject childSettings= settings;
        // Climbs depth-1 parents to reach the direct child. For example, a root wrapper (kind 0)
        // adding a setting (kind 3) climbs twice, from setting to category to plugin, and then
        // delegates to the plugin's wrapper, which climbs once more.
        for (int i= 1; i < depth; i++) { childSettings= childSettings.getParent(); }
        
        Wrapper childWrapper= (Wrapper) _childMap.get( childSettings );
        if ( childWrapper == null ) {

          childWrapper= ((SettingsObject) childSettings).newWrapper();
          _childMap.put( childSettings, childWrapper );
        } else if ( childWrapper.containsAllSettings() ) {
    
          // A child that already selects all covers the new node, so the recursion stops here.
          return;
        }
        childWrapper.add( settings );
      }
    }
    
    void addAll() {

      _childMap.clear();
    }
    
    /**
     * Three-valued result: TRUE when the node lies in a fully selected subtree, FALSE when the
     * path to it is not selected, and null when the node is the wrapped one but only part of its
     * subtree is selected.
     */
    Boolean contains( SettingsObject settings ) {
  
      int depth= settings.getKind() - _settings.getKind();
      JLibUtils.checkParameter( "settings", depth >= 0 );
  
      if ( containsAllSettings() ) { return Boolean.TRUE; }
      if ( depth == 0 ) { return null; }
      
      ISettingsObject childSettings= settings;
      // Same parent walk as add, reaching the direct child on the path to the node.
      for ( int i= 1; i < depth; ++i ) { childSettings= childSettings.getParent(); }
      
      Wrapper childWrapper= (Wrapper) _childMap.get( childSettings );
      if ( childWrapper == null ) { return Boolean.FALSE; }
      return childWrapper.contains( settings );
    }
  
    /**
     * Return true if every setting within this wrapper also exists
     * in the given group.
     */
    boolean isContainedBy( SettingsGroup group ) {
      
      if ( containsAllSettings() ) {
        
        // A select-all wrapper counts as contained only when the group reports its whole node as
        // fully selected. A partial (null) answer counts as not contained.
        if ( group.contains( _settings ) == Boolean.TRUE ) { return true; }
        return false;
      }
      // Otherwise every selected child must be contained, and the first failure ends the check.
      Iterator iter= _childMap.values().iterator();
      while ( iter.hasNext() ) {
  
        Wrapper childWrapper= (Wrapper) iter.next();
        if ( ! childWrapper.isContainedBy( group ) ) { return false; }
      }
      return true;
    }
  
    /**
     * Subclasses check their own element and then call the two-argument form with the tag expected
     * for their children.
     */
    abstract IStatus loadGroup( XMLElement groupElement );
  
    IStatus loadGroup( XMLElement groupElement, String expectedChildTag ) {
      
      // all="true" selects the whole subtree and ignores any child elements.
      if ( groupElement.getValue( "all", "false" ).equals( "true" ) ) {
        
        addAll();
        return STATUS_OK;
      }
      // Created only when a child fails, so a fully successful load returns the shared STATUS_OK.
      MultiStatus result= null;
      XMLNode[] children= groupElement.getChildren();
      for ( int i= 0; i < children.length; ++i ) {
  
        XMLNode node= children[i];
        // Text and other non-element nodes are skipped.
        if ( !( node instanceof XMLElement ) ) { continue; }
        IStatus childResult= loadGroupChild( (XMLElement) node, expectedChildTag );
        if ( !childResult.isOK() ) {
          
          if ( result == null ) {
            result= new MultiStatus(
              "com.lanrivia.assist.eclipse.admin",
              0,
              "Problems loading settings group",
              null
            );
          }
          result.merge( childResult );
        }
      }
      return result != null ? (IStatus) result : STATUS_OK;
    }
    
    IStatus loadGroupChild( XMLElement groupChildElement, String expectedChildTag ) {
    
      // A null expected tag accepts any child element name.
      if ( expectedChildTag != null && ! groupChildElement.getTagName().equals( expectedChildTag ) ) {
  
        return new Status(
          IStatus.WARNING,
          "com.lanrivia.assist.eclipse.admin",
          0,
          new StringBuffer( "Unexpected XML tag" )
            .append( '\n' ).append( "  expected: " ).append( expectedChildTag )
            .append( '\n' ).append( "  found:    " ).append( groupChildElement.getTagName() ).toString(),
          null
        );
      }
      
      String childId= groupChildElement.getValue( "id" );
      if ( childId == null ) {
        
        return new Status(
          IStatus.WARNING,
          "com.lanrivia.assist.eclipse.admin",
          0,
          new StringBuffer( "Missing id attribute for " ).append( expectedChildTag ).toString(),
          null
        );
      }
      
      // Unknown ids go through reportMissingChildSetting, which subclasses may override to accept
      // them.
      SettingsObject childSettings= (SettingsObject) _settings.getChild( childId );
      if ( childSettings == null ) {
  
        return reportMissingChildSetting( expectedChildTag, childId );
      }
      Wrapper childWrapper= (Wrapper) _childMap.get( childSettings );
      // A child that is already fully selected needs nothing more from the XML. Otherwise the
      // child wrapper is created and stored before it parses its own element.
      if ( childWrapper != null ) {
  
        if ( childWrapper.containsAllSettings() ) { return STATUS_OK; }
      } else {
  
        childWrapper= childSettings.newWrapper();
        _childMap.put( childSettings, childWrapper );
      }
      return childWrapper.loadGroup( groupChildElement );
    }
    
    /**
     * By default an unknown id is reported as a WARNING. The caller only merges this status, so
     * loading continues with the next element.
     */
    IStatus reportMissingChildSetting( String expectedChildTag, String childId ) {
  
      return new Status(
        IStatus.WARNING,
        "com.lanrivia.assist.eclipse.admin",
        0,
        new StringBuffer( "Unknown XML element " )
          .append( expectedChildTag )
          .append( " id=\"" ).append( childId ).append( '"' ).toString(),
        null
      );
    }
    
    abstract IStatus loadValues(
                       XMLElement valuesElement,
                       boolean allParentsChildren,
                       boolean includeOptionalSettings
                     );
  
    /**
     * Works in two passes. The first loads each listed child element. The second runs only when
     * all children apply, and it loads every remaining unvisited child with a null element.
     */
    IStatus loadValues(
              XMLElement valuesElement,
              String expectedChildTag,
              boolean allParentsChildren,
              boolean includeOptionalSettings
            ) {
  
      MultiStatus result= null;
      // Holds the children already loaded from XML, so repeated elements and the second pass skip
      // them.
      Collection visitedSettings= new HashSet();

      boolean allChildren;
      if ( valuesElement != null ) {
  
        // A parent that selects all children forces the same at this level, whatever this element
        // says.
        allChildren= allParentsChildren || valuesElement.getValue( "all", "false" ).equals( "true" );
        XMLNode[] children= valuesElement.getChildren();
        for ( int i= 0; i < children.length; ++i ) {
          
          XMLNode node= children[i];
          if ( node instanceof XMLElement ) {
  
            IStatus valuesResult= loadChildValues(
                                    (XMLElement) node,
                                    expectedChildTag,
                                    allChildren,
                                    visitedSettings,
                                    includeOptionalSettings
                                  );
            if ( ! valuesResult.isOK() ) {
              
              if ( result == null ) {
                
                result= new MultiStatus(
                  "com.lanrivia.assist.eclipse.admin",
                  0,
                  "Problems loading settings values",
                  null
                );
              }
              result.merge( valuesResult );
            }
          }
        }
      } else { allChildren= true; }
      
      // With a null element allChildren is true. A partial selection without the all flag stops
      // here, so children not named in the XML are left untouched.
      if ( ! allChildren ) { return result != null ? (IStatus) result : STATUS_OK; }
  
      // A select-all wrapper has an empty map, so it walks every model child and builds throwaway
      // wrappers. Otherwise only the selected children are walked.
      Iterator iter= containsAllSettings()
                     ? Arrays.asList( _settings.getChildren() ).iterator()
                     : _childMap.keySet().iterator();
      while ( iter.hasNext() ) {
  
        SettingsObject childSettings= (SettingsObject) iter.next();
        if ( visitedSettings.contains( childSettings ) ) { continue; }

        Wrapper childWrapper= containsAllSettings()
                              ? childSettings.newWrapper()
                              : (Wrapper) _childMap.get( childSettings );
        // Passes a null element, so in the base logic the child runs its own second pass over its
        // children with allChildren true.
        IStatus valuesResult= childWrapper.loadValues( null, allChildren, includeOptionalSettings );
        if ( ! valuesResult.isOK() ) {
          
          if ( result == null ) {
            
            result= new MultiStatus(
              "com.lanrivia.assist.eclipse.admin",
              0,
              "Problems loading settings values",
              null
            );
          }
          result.merge( valuesResult );
        }
      }
      return result != null ? (IStatus) result : STATUS_OK;
    }
  
    IStatus loadChildValues(
              XMLElement valuesChildElement,
              String expectedChildTag,
              boolean allParentsChildren,
              Collection visitedSettings,
              boolean includeOptionalSettings
            ) {
  
      if ( expectedChildTag != null && ! valuesChildElement.getTagName().equals( expectedChildTag ) ) {
  
        return new Status(
          IStatus.WARNING,
          "com.lanrivia.assist.eclipse.admin",
          0,
          new StringBuffer( "Unexpected XML tag" )
            .append( '\n' ).append( "  expected: " ).append( expectedChildTag )
            .append( '\n' ).append( "  found:    " ).append( valuesChildElement.getTagName() ).toString(),
          null
        );
      }
      
      String childId= valuesChildElement.getValue( "id" );
      if ( childId == null ) {
        
        return new Status(
          IStatus.WARNING,
          "com.lanrivia.assist.eclipse.admin",
          0,
          new StringBuffer( "Missing id attribute for " ).append( expectedChildTag ).toString(),
          null
        );
      }
      
      SettingsObject childSettings= (SettingsObject) _settings.getChild( childId );
      if ( childSettings == null ) {
  
        return reportMissingChildSetting( expectedChildTag, childId );
      }
      // Only the first element for a given id is used, and any repeat returns OK without loading.
      if ( visitedSettings.contains( childSettings ) ) { return STATUS_OK; }
      visitedSettings.add( childSettings );
      
      Wrapper childWrapper= (Wrapper) _childMap.get( childSettings );
      if ( childWrapper == null ) {
  
        // A child outside a partial selection is skipped without a warning. Under select-all a
        // temporary wrapper is created and is not stored in the map.
        if ( ! containsAllSettings() ) { return STATUS_OK; }
        childWrapper= childSettings.newWrapper();
      }
  
      return childWrapper.loadValues( valuesChildElement, allParentsChildren, includeOptionalSettings );
    }

    abstract IStatus saveValues( XMLElement parentElement, boolean allParentsChildren,
                       boolean includeOptionalSettings );
  
    /**
     * Writes this node's id and then its children. Under select-all that is every model child in a
     * fresh wrapper, otherwise only the selected wrappers, and the TreeSet sorts them by
     * identifier.
     */
    IStatus saveValues( XMLElement parentElement, XMLElement myElement, boolean allParentsChildren,
              boolean includeOptionalSettings ) {
  
      myElement.setValue( "id", _settings.getIdentifier() );
  
      boolean allChildren= containsAllSettings();
      Collection childWrappers= new TreeSet();
      if ( allChildren ) {
    
        // The all flag is written only at the top of a select-all run, because nested levels
        // inherit it from their parent.
        if ( ! allParentsChildren ) { myElement.setValue( "all", "true" ); }
        ISettingsObject[] children= _settings.getChildren();
        for ( int i= 0; i < children.length; ++i ) {
          
          childWrappers.add( ((SettingsObject) children[i]).newWrapper() );
        }
      } else {
        
        childWrappers.addAll( _childMap.values() );
      }
      MultiStatus result= null;
      Iterator iter= childWrappers.iterator();
      while ( iter.hasNext() ) {
    
        Wrapper childWrapper= (Wrapper) iter.next();
        IStatus childResult= childWrapper.saveValues( myElement, allChildren, includeOptionalSettings );
        if ( ! childResult.isOK() ) {
          
          if ( result == null ) {
            
            result= new MultiStatus(
              "com.lanrivia.assist.eclipse.admin",
              0,
              "Problems saving preferences",
              null
            );
          }
          result.merge( childResult );
        }
      }
  
      // Under a select-all parent, an element with no children is left out because the parent's
      // all flag already covers it. Otherwise the element is appended even when it is empty.
      if ( ! allParentsChildren || myElement.getChildren().length > 0 ) {
  
        parentElement.addChild( myElement );
      }
      return result != null ? (IStatus) result : STATUS_OK;
    }
    
  }

  /**
   * Reads storage_path from the extension, or returns null for nodes built from an identifier and
   * name.
   */
  public String getPathHint() {

    return _extension != null
           ? _extension.getAttribute( "storage_path" )
           : null;
  }

}
