package com.lanrivia.assist.eclipse.workingset;

import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLElement;
import com.lanrivia.jlib.xml.XMLNode;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkingSet;

/**
 * Base class for internally-created working set submissions.
 */
class ImmutableWorkingSet implements IWorkingSet {
	final static IAdaptable[] NO_ELEMENTS = new IAdaptable[0];
    /**
     * Orders resources by the string form of their full workspace path, so toXML writes the same
     * set in the same order every time, e.g. "/a/b" before "/a/c".
     */
    private static final Comparator RESOURCE_SORT_BY_PATH =
        new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((IResource) o1).getFullPath().toString().compareTo(((IResource) o2).getFullPath().toString());
            }
        };
	
	private final String _name;
	private final IAdaptable[] _elements;
	
	// The following properties define how working sets are persisted as XML
	final static String TAG_RESOURCES = "Resources";
	final static String TAG_PROJECT = "Project";
	final static String TAG_FILE = "File";
	final static String TAG_FOLDER = "Folder";
	final static String ATT_NAME = "name";
	final static String ATT_PATH = "path";
	
	/**
	 * Constructs a working set that is not anchored to the underlying resources.
	 *
	 * @param name The name of this working set.
	 */
	ImmutableWorkingSet(String name) {
		// The name must be non-null and non-empty.
		JLibUtils.checkParameter("name", name != null && name.length() > 0);
		_name = name;
		_elements = NO_ELEMENTS;
	}
	
	/**
	 * Constructs a working set with a default name from a given resource selection.
	 *
     * @param elements The selected elements.
     */
	ImmutableWorkingSet(IAdaptable[] elements) {
		// The array is kept as given, not copied, so later writes to the caller's array show
		// through getElements.
		JLibUtils.checkParameterArrayNoNulls("elements", elements);
		_name = nameFor(elements);
		_elements = elements;
	}

	
	/**
	 * @see IWorkingSet#getId()
	 */
	public String getId() {
		return null;
	}
	
	/**
	 * @see IWorkingSet#getName()
	 */
	public String getName() {
		return _name;
	}
	
	/**
	 * @see IWorkingSet#getImage()
	 */
	public ImageDescriptor getImage() {
		return null;
	}
	
	/**
	 * @see IWorkingSet#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
	    return null;
	}

	/**
	 * @see IWorkingSet#getElements()
	 */
	public IAdaptable[] getElements() {
		return _elements;
	}
	
    /**
     * For immutable sets, it makes no sense to set the ID
     *
     * @see IWorkingSet#setId(String)
     * @throws UnsupportedOperationException
     */
	public void setId(String id) {
		throw new UnsupportedOperationException();
	}
	
    /**
     * For immutable sets, it makes no sense to change the name
     * 
	 * @see IWorkingSet#setName(String)
     * @throws UnsupportedOperationException
	 */
	public void setName(String name) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * For immutable sets, it makes no sense to set the elements
     *
	 * @see IWorkingSet#setElements(IAdaptable[])
     * @throws UnsupportedOperationException
	 */
	public void setElements(IAdaptable[] elements) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Creates a sensible name for a given set of resources.
	 * 
	 * @param elements Elements that will populate the set.
	 * @return String name that represents those resources.
	 */
    private static String nameFor(Object[] elements) {
	    IResource[] resources = WorkingSetUtils.resourcesIn(elements);
		// With no resources the name is "<empty>".
		if (resources.length == 0) {
			return "<empty>";
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < resources.length; i++) {
			if (i > 0) {
				// At most three names are listed, then "..." is appended. For example, a, b, c, d
				// gives "a, b, c..." and a, b, c gives "a, b, c".
				if (i > 2) {
					buf.append("...");
					break;
				}
				buf.append(", ");
			}
			buf.append(resources[i].getName());
		}
		return buf.toString();
	}	

	/**
	 * Create a working set from its XML persistence format.
	 *
	 * @param element The root of the element to use.
	 */
	static IWorkingSet fromXML(XMLElement element) {
		// The HashSet drops duplicate entries from the XML, and the order of the file is not kept
		// in the element array.
		Collection result = new HashSet();
		XMLNode[] children = element.getChildren();
		for (int i = 0; i < children.length; i++) {
			// Children that are not recognized or are incomplete yield null and are skipped.
			IAdaptable resource = resourceFromXML(children[i]);
			if (resource != null) {
				result.add(resource);
			}
		}
		
		return new ImmutableWorkingSet((IAdaptable[])result.toArray(new IAdaptable[result.size()]));
	}
	
	/**
	 * Create a resource from its XML persistence format.
	 *
	 * @param node The root of the node to use.
	 */
	static IAdaptable resourceFromXML(XMLNode node) {
		// Nodes that are not XMLElement carry no resource.
		if (!(node instanceof XMLElement)) {
			return null;
		}

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		XMLElement element = (XMLElement)node;
		String resTypeName = element.getTagName();
		// Projects are keyed by name, and folders and files by full workspace path, matching
		// resourceToXML. The root returns handles whether or not the resource exists.
		if (resTypeName.equals(TAG_PROJECT)) {
			String name = element.getValue(ATT_NAME);
			if (name != null && name.length() > 0) {
				return root.getProject(name);
			}
		}
		if (resTypeName.equals(TAG_FOLDER)) {
			String path = element.getValue(ATT_PATH);
			if (path != null && path.length() > 0) {
				return root.getFolder(new Path(path));
			}						
		}
		if (resTypeName.equals(TAG_FILE)) {
			String path = element.getValue(ATT_PATH);
			if (path != null && path.length() > 0) {
				return root.getFile(new Path(path));
			}						
		}
		
		return null;		
	}
	
	/**
	 * Create the XML persistence format for this working set.
	 */
	XMLElement toXML() {
		// fromXML does not check this root tag name.
		XMLElement element = new XMLElement("WorkingSet");
		IResource[] resources = WorkingSetUtils.resourcesIn(this);
		// An empty set is written with only a name attribute and no children. fromXML does not
		// read that attribute, so the set reloads with the default name from nameFor.
		if (resources.length == 0) {
			if (_name == null) {
				return null;
			}
			element.setValue(ATT_NAME, getName());
		}
		else {
			// Sorting gives deterministic output for equal sets. It reorders the array returned by
			// resourcesIn.
			Arrays.sort(resources, RESOURCE_SORT_BY_PATH);
			for (int i = 0; i < resources.length; i++) {
				XMLElement child = resourceToXML(resources[i]);
				if (child != null) {
					element.addChild(child);
				}
			}			
		}
		
		return element;
	}
	
	/**
	 * Creates the XML persistence format for a single resource.
	 *
	 * @param resource The resource to persist.
	 * 
	 * @return The root element for the resource, or null if this resource should not be persisted.
	 */
	static XMLElement resourceToXML(IResource resource) {
		XMLElement element = null;
		// Other resource types leave element null, and toXML skips them.
		switch (resource.getType()) {
			case IResource.PROJECT:
				element = new XMLElement(TAG_PROJECT);
				element.setValue(ATT_NAME, ((IProject)resource).getName());
				break;

			case IResource.FOLDER:
				element = new XMLElement(TAG_FOLDER);
				element.setValue(ATT_PATH, resource.getFullPath().toString());
				break;
			
			case IResource.FILE:
				element = new XMLElement(TAG_FILE);
				element.setValue(ATT_PATH, resource.getFullPath().toString());
				break;
		}
		
		return element;
	}

    /**
	 * @see IPersistableElement#getFactoryId()
	 */
	public String getFactoryId() {
		return "";
	}

    /**
	 * @see IPersistableElement#saveState(IMemento)
	 */
	public void saveState(IMemento memento) {}

    /**
     * @see IWorkingSet#isEditable()
     */
    public boolean isEditable() {
        return false;
    }
    
    /**
     * @see IWorkingSet#isEmpty()
     */
    public boolean isEmpty() {
        // The identity test against NO_ELEMENTS covers sets built by the name-only constructor.
        if (_elements == null || _elements == NO_ELEMENTS || _elements.length == 0) {
            return true;
        }
        
        return false;
    }
    
    /**
     * @see IWorkingSet#isVisible()
     */
    public boolean isVisible() {
        return false;
    }
    
    /**
     * @see IWorkingSet#isAggregateWorkingSet()
     */
    public boolean isAggregateWorkingSet() {
        return false;
    }

    	// Stores the current label.
	private String _label = null;
	
	/**
	 * @see IWorkingSet#getLabel()
	 */
	public String getLabel() {
		// The label defaults to the name on first read. An explicit label is kept, and setting it
		// to null makes the next read fall back to the name again.
		if (_label == null) {
			setLabel(getName());
		}
		return _label;
	}
	
	/**
	 * @see IWorkingSet#setLabel(String)
	 */
	public void setLabel(String labelIn) {
		_label = labelIn;
	}	
    
    /**
     * @see IWorkingSet#isSelfUpdating()
     */
    public boolean isSelfUpdating() {
        return false;
    }
    
    /**
     * @see IWorkingSet#getAdapter(Class)
     */
    public Object getAdapter(Class clazz) {
        return null;
    }
    
    /**
     * @see IWorkingSet#adaptElements(IAdaptable[])
     */
    public IAdaptable[] adaptElements(IAdaptable[] objects) {
        // This always returns an empty array, whatever the input.
        return new IAdaptable[0];
    }
}
