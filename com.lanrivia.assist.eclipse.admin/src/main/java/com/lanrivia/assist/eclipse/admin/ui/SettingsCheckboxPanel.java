/*
 * Shows the settings tree from SettingsManager's root as a checkbox tree, with a quick-pick combo
 * above it and filter checkboxes below, and reports which settings the user fully checked. When
 * the user checks an item, updateCheckStates pushes the new state down to the descendants and
 * recomputes each ancestor as checked-and-grayed or unchecked. The combo then reads the tree back
 * and names the matching group, or All, None or Some. Choosing a combo entry runs the other way
 * and writes a group's membership into the check states. Filters are always added to and removed
 * from the viewer and the content provider as a pair, and registered listeners hear of each user
 * change through fireSettingsChanged.
 */
package com.lanrivia.assist.eclipse.admin.ui;

import com.lanrivia.assist.eclipse.admin.ISettingsObject;
import com.lanrivia.assist.eclipse.admin.SettingsCategory;
import com.lanrivia.assist.eclipse.admin.SettingsGroup;
import com.lanrivia.assist.eclipse.admin.SettingsManager;
import com.lanrivia.assist.eclipse.core.ui.CodeProUI;

import java.util.ArrayList;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;

/**
 * A panel for displaying a pre-existing collection of 
 * {@link com.lanrivia.assist.eclipse.admin.SettingsCategory}
 * objects and letting the user select a subset.
 */
public class SettingsCheckboxPanel extends Composite {

    /**
     * Combo entry shown when the current checks match no named group; choosing it leaves every
     * check state as it is.
     */
    private static final String QUICK_PICK_MISC = "Some";
    private static final String QUICK_PICK_ALL  = "All";
    private static final String QUICK_PICK_NONE = "None";

    private Combo                 _quickPickCombo;
    private Tree                  _settingsTree;
    private CheckboxTreeViewer    _settingsViewer;

    private ViewerFilter             _pluginSettingsFilter = new SettingsContentPluginFilter();
    private ViewerFilter             _settingDescriptorFilter = new SettingsContentDescriptorFilter();
    private ViewerFilter             _optionalSettingsFilter = new OptionalSettingsFilter();
    /**
     * Restricts the tree to one group's settings; null when no group is set, which several methods
     * take to mean that no group limits the view.
     */
    private SettingsGroupDescriptorFilter _settingGroupFilter;
    private Button                    _showAllPluginsCheckbox;
    private Button                    _showAllSettingsCheckbox;
    private Button                    _showOptionalSettingsCheckbox;
    private ICheckStateListener       _settingsCheckStateListener;
    private SettingsContentProvider   _settingsContentProvider = new SettingsContentProvider();
    private SettingsLabelProvider     _settingsLabelProvider = new SettingsLabelProvider();
    /**
     * Path hint of the group last chosen in or matched by the combo; null after All, None, Some or
     * no match.
     */
    private String _pathHint;
    
    /**
     * Holds SettingsCheckboxPanelListener objects in the order added; a listener added twice is
     * kept twice and called twice.
     */
    private ArrayList _listeners = new ArrayList();

    /**
     * Constructor.
     * 
     * @parent  The parent of this composite
     * @param style  The SWT style bits, usually <code>SWT.NONE</code>
     * @param labelText  The label, offered above the list of checkboxes
     */
    public SettingsCheckboxPanel( Composite parent, int style, String labelText ) {
        this( parent, style, labelText, -1 );
    }
    
    /**
     * Constructor.
     * 
     * @parent  The parent of this composite
     * @param style  The SWT style bits, usually <code>SWT.NONE</code>
     * @param labelText  The label, offered above the list of checkboxes
     * @param treeHeight  The height of the tree content.  <code>-1</code> to expand.
     */
    public SettingsCheckboxPanel( Composite parent, int style, String labelText, int treeHeight ) {
        super( parent, style );

        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth  = 0;
        setLayout( layout );
        
        if ( labelText != null ) {
            createPlainLabel( this, labelText );
        }
        // The combo is built before the tree exists, which is why its first selection update is
        // deferred.
        createQuickPickCombo( this );
        createCheckboxTree( this, treeHeight );
        createShowAllCheckboxes( this );
    }
    
    /**
     * Creates the quick pick combo
     */
    private void createQuickPickCombo( Composite parent ) {
        _quickPickCombo = new Combo( parent, SWT.DROP_DOWN | SWT.BORDER | SWT.READ_ONLY );
        GridData data = new GridData( GridData.FILL_HORIZONTAL );
        _quickPickCombo.setLayoutData( data );
        // Fills the combo with None, All, every group and Some, with no visibility restriction
        // yet.
        updateQuickPickContent( null );
        // Deferred because _settingsViewer is only created after this method returns, and
        // updateQuickPickSelection reads that viewer.
        CodeProUI.asyncExec( new Runnable() { public void run() { updateQuickPickSelection(); }; } );
        // Holding Shift while picking merges the chosen group into the current checks instead of
        // replacing them; either way listeners are told afterwards.
        _quickPickCombo.addSelectionListener( new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                quickPickSelect( CodeProUI.isShiftKeyDown() );
                fireSettingsChanged();
            }
            public void widgetDefaultSelected(SelectionEvent event) {
                quickPickSelect( CodeProUI.isShiftKeyDown() );
                fireSettingsChanged();
            }
        });        
    }
    
    /**
     * Creates the checkbox tree
     */
    private void createCheckboxTree( Composite parent, int treeHeight ) {
        Composite composite = new Composite( parent, SWT.None );
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth  = 0;
        composite.setLayout( layout );
        GridData data = new GridData();
        data.horizontalAlignment    = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment      = GridData.FILL;
        // A heightHint of -1 equals SWT.DEFAULT, so the height comes from the content, and in that
        // case the cell also takes all spare vertical space; any other value fixes the height.
        data.heightHint             = treeHeight;
        if ( treeHeight == -1 ) {
            data.grabExcessVerticalSpace = true;            
        }
        composite.setLayoutData(data);
       
        _settingsTree = new Tree( composite, SWT.CHECK | SWT.BORDER );
        _settingsTree.setData( new GridData( GridData.FILL_BOTH ) );
        // Keeps the tree exactly the size of its wrapper composite on every resize, comparing
        // first so an equal size does not trigger another setSize.
        _settingsTree.addControlListener( new ControlListener() {
            public void controlMoved(ControlEvent e) {}
            public void controlResized(ControlEvent e) {
                Point size = _settingsTree.getParent().getSize();
                if ( !size.equals( _settingsTree.getSize() ) ) {
                    _settingsTree.setSize( size );
                }
            };
        });
        
        _settingsViewer = new CheckboxTreeViewer( _settingsTree );
        // Hash lookup speeds the per-element getChecked, setChecked and getGrayed calls that the
        // recursive walks below make.
        _settingsViewer.setUseHashlookup( true );
        _settingsViewer.setContentProvider( _settingsContentProvider );
        _settingsViewer.setLabelProvider( _settingsLabelProvider );
        _settingsViewer.addFilter( _pluginSettingsFilter );
        _settingsViewer.addFilter( _optionalSettingsFilter );
        _settingsViewer.addFilter( _settingDescriptorFilter );
        // The content provider is handed the viewer's filter array; from here on every filter
        // change is applied to both, so getChildren in the walks and the visible tree stay in
        // step.
        _settingsContentProvider.setFilters( _settingsViewer.getFilters() );
        // The input is a one-element array wrapping the root, so the root shows as the single top
        // item; updateParentCheckStates stops climbing when it reaches this input.
        _settingsViewer.setInput( new Object[] { SettingsManager.getRoot() } );
        // Level 2 shows the root and its direct children.
        _settingsViewer.expandToLevel( 2 );
        _settingsCheckStateListener = new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                try {
                    // Detaching the listener while the tree is rewritten keeps the programmatic
                    // check changes from re-entering this handler; the finally reattaches it even
                    // if an update throws.
                    _settingsViewer.removeCheckStateListener( _settingsCheckStateListener );
                    updateCheckStates(event.getElement(), event.getChecked() );
                    updateQuickPickSelection();
                    fireSettingsChanged();
                }
                finally {
                    _settingsViewer.addCheckStateListener( _settingsCheckStateListener );
                }
            }
        };
        _settingsViewer.addCheckStateListener( _settingsCheckStateListener );
    }
    
    /**
     * Creates the show all checkboxes
     */
    private void createShowAllCheckboxes( Composite parent ) {  
        Composite composite = new Composite( parent, SWT.None );
        GridLayout layout = new GridLayout();
        // Four columns: a spacer that grabs the spare width pushes the checkboxes to the right
        // edge, and when Show all settings is not created the last column stays empty.
        layout.numColumns   = 4;
        layout.marginHeight = 0;
        layout.marginWidth  = 0;
        composite.setLayout( layout );
        composite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        Label spacer = new Label( composite, SWT.None );
        spacer.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        _showOptionalSettingsCheckbox = new Button( composite, SWT.CHECK );
        _showOptionalSettingsCheckbox.setLayoutData( new GridData() );
        _showOptionalSettingsCheckbox.setText( "Include &optional settings" );
        _showOptionalSettingsCheckbox.setToolTipText( "Include all settings, including settings marked as optional" );
        _showOptionalSettingsCheckbox.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                toggleFilter();
            }
            public void widgetDefaultSelected(SelectionEvent e) {
                toggleFilter();
            }
            // Checking the box removes the optional-settings filter from viewer and provider, then
            // refreshCheckStates lets the newly shown items inherit full checks from their
            // ancestors; unchecking puts the filter back on both.
            void toggleFilter() {
                if ( _showOptionalSettingsCheckbox.getSelection() ) {
                    _settingsContentProvider.removeFilter(_optionalSettingsFilter);
                    _settingsViewer.removeFilter(_optionalSettingsFilter);
                    refreshCheckStates();
                } 
                else{
                    _settingsContentProvider.addFilter(_optionalSettingsFilter);
                    _settingsViewer.addFilter(_optionalSettingsFilter); 
                }
            };
        });  
        _showAllPluginsCheckbox = new Button( composite, SWT.CHECK );
        _showAllPluginsCheckbox.setLayoutData( new GridData() );
        _showAllPluginsCheckbox.setText( "Show all &plugins" );
        _showAllPluginsCheckbox.setToolTipText( "Show plugins that do not have any defined settings" );
        _showAllPluginsCheckbox.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                toggleFilter();
            }
            public void widgetDefaultSelected(SelectionEvent e) {
                toggleFilter();
            }
            // Same pattern for the plugin filter: removing it reveals plugins without settings and
            // refreshes their checks, and re-adding it hides them again.
            void toggleFilter() {
                if ( _showAllPluginsCheckbox.getSelection() ) {
                    _settingsContentProvider.removeFilter(_pluginSettingsFilter);
                    _settingsViewer.removeFilter(_pluginSettingsFilter);
                    refreshCheckStates();
                } 
                else{
                    _settingsContentProvider.addFilter(_pluginSettingsFilter);
                    _settingsViewer.addFilter(_pluginSettingsFilter); 
                }
            };
        });  
        // The Show all settings box exists only if Shift is held while the panel is built;
        // otherwise _showAllSettingsCheckbox stays null and the descriptor filter can't be turned
        // off.
        if ( CodeProUI.isShiftKeyDown() ) {
            _showAllSettingsCheckbox = new Button( composite, SWT.CHECK );
            _showAllSettingsCheckbox.setLayoutData( new GridData() );
            _showAllSettingsCheckbox.setText( "Show all &settings" );
            _showAllSettingsCheckbox.setToolTipText( "Show settings with names equal to their unique identifiers" );
            _showAllSettingsCheckbox.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    toggleFilter();
                }
                public void widgetDefaultSelected(SelectionEvent e) {
                    toggleFilter();
                }
                void toggleFilter() {
                    if ( _showAllSettingsCheckbox.getSelection() ) {
                        _settingsContentProvider.removeFilter(_settingDescriptorFilter);
                        _settingsViewer.removeFilter(_settingDescriptorFilter);
                        refreshCheckStates();
                    } 
                    else{
                        _settingsContentProvider.addFilter(_settingDescriptorFilter);
                        _settingsViewer.addFilter(_settingDescriptorFilter); 
                    }
                };
            }); 
        }
    }
    
    /**
     * Creates a plain label.  Grid data is set up to fill the cell
     * horizontally and vertically.
     */
    private Label createPlainLabel( Composite parent, String text ) {
       Label label = new Label( parent, SWT.NONE );
       label.setText( text );
       GridData data = new GridData();
       data.verticalAlignment = GridData.FILL;
       data.horizontalAlignment = GridData.FILL;
       label.setLayoutData(data);
       return label;
    }
    
    /**
     * Adds the default quick picks to the quick pick combo when 
     * <code>visibleSettings</code> is <code>null</code>, or only the 
     * quick pick items that exist in <code>visibleSettings</code>.
     */
    private void updateQuickPickContent( SettingsGroup visibleSettings ) {
        // None and All always come first and Some last; groups keep the order getGroupNames
        // returns, and only the ones visibleSettings contains are listed when it is not null.
        _quickPickCombo.removeAll();
        _quickPickCombo.add( QUICK_PICK_NONE );
        _quickPickCombo.add( QUICK_PICK_ALL );        
        String[] names = SettingsManager.getGroupNames();
        for( int i = 0; i < names.length; i++ ) {
            String eachName = names[i];
            if ( visibleSettings == null || visibleSettings.contains( SettingsManager.getGroup( eachName ) ) ) {
                _quickPickCombo.add( eachName ); 
            }
        }
        _quickPickCombo.add( QUICK_PICK_MISC );
    }
    
    /**
     * Updates the quick pick combo so it reflects the current selection.
     */
    private void updateQuickPickSelection() {
        // The root state decides the easy cases: fully checked means All, and neither checked nor
        // grayed means None. Any other root state, such as checked and grayed, falls through to
        // the group search.
        ISettingsObject root = SettingsManager.getRoot();
        boolean rootChecked  = _settingsViewer.getChecked( root );
        boolean rootGrayed   = _settingsViewer.getGrayed( root );
        if ( rootChecked && !rootGrayed ) {
            _quickPickCombo.setText( QUICK_PICK_ALL );
            _pathHint = null;
            return;
        }
        if ( !rootChecked && !rootGrayed ) {
            _quickPickCombo.setText( QUICK_PICK_NONE );
            _pathHint = null;
            return;
        }
        // The first group in getGroupNames order whose membership matches the tree wins and
        // supplies the path hint, so a later group that also matches is never shown.
        String[] names = SettingsManager.getGroupNames();
        for( int i = 0; i < names.length; i++ ) {
            String eachName = names[i];
            SettingsGroup group = SettingsManager.getGroup( eachName );
            if ( isSelectedQuickPick( group, SettingsManager.getRoot() ) ) {
                _quickPickCombo.setText( eachName );
                _pathHint = group.getPathHint();
                return;
            }
        }
        _quickPickCombo.setText( QUICK_PICK_MISC );
        _pathHint = null;
    }
    
   /**
    * Determines if the quick pick group selections match the settings tree 
    * selections for the given tree element.
    */
   private boolean isSelectedQuickPick( SettingsGroup group, Object treeElement ) {
       // Walks the tree element by element. A group answering TRUE needs the element checked and
       // not grayed, and one answering FALSE needs it unchecked and not grayed; both are compared
       // by identity with the Boolean constants, so any other answer, null included, means partial
       // membership. Example: a category that is checked and grayed, with one child checked and
       // one unchecked, matches a group that answers TRUE for the first child and FALSE for the
       // second.
       if ( group == null ) {
           return false;
       }
       boolean isChecked = _settingsViewer.getChecked( treeElement );
       boolean isGrayed  = _settingsViewer.getGrayed( treeElement );
       Boolean contained = group.contains( (ISettingsObject)treeElement );
       if ( contained == Boolean.TRUE ) {
           if ( isChecked && !isGrayed ) {
               return true;
           }
           return false;
       }
       if ( contained == Boolean.FALSE ) {
           if ( !isChecked && !isGrayed ) {
               return true;
           }
           return false;
       }
       // Partial membership: the element must be checked and grayed, and every child the content
       // provider returns must match in turn; an element with no children passes.
       if ( isChecked && isGrayed ) {
           ITreeContentProvider contentProvider = (ITreeContentProvider)_settingsViewer.getContentProvider();
           Object[] children = contentProvider.getChildren( treeElement );
           for( int i = 0; i < children.length; i++ ) {
               if ( !isSelectedQuickPick( group, children[i] ) ) {
                   return false;
               }               
           }
           return true;
       }
       return false;
   }
    
    /**
     * Reacts to a quick pick combo selection.  The tree items are compared to the
     * quick pick group, tree item by tree item.
     * 
     * @param merge <code>true</code> to select one quick pick after another, <code>false</code> 
     *              to clear previous selections
     */
    private void quickPickSelect( boolean merge ) {
        try {
            // All and None rewrite the whole tree from the root; Some and names with no group only
            // clear the path hint and leave the checks untouched.
            String quickPickName = _quickPickCombo.getText();
            if ( QUICK_PICK_ALL.equals( quickPickName ) ) {
                updateCheckStates( SettingsManager.getRoot(), true );
                _pathHint = null;
                return;
            }
            if ( QUICK_PICK_NONE.equals( quickPickName ) ) {
                updateCheckStates( SettingsManager.getRoot(), false );
                _pathHint = null;
                return;
            }
            if ( QUICK_PICK_MISC.equals( quickPickName ) ) {
                _pathHint = null;
                return;
            }
            SettingsGroup quickPickGroup = SettingsManager.getGroup( quickPickName );
            if ( quickPickGroup == null ) {
                _pathHint = null;
                return;
            }
            // Redraw is paused while the recursive walk changes many items; the finally turns it
            // back on for every return, including the early ones that never paused it.
            _settingsTree.setRedraw( false );
            quickPickSelect( SettingsManager.getRoot(), quickPickGroup, merge );
            _pathHint = quickPickGroup.getPathHint();
        }
        finally {
            _settingsTree.setRedraw( true );
        }
    }

    /**
     * Performs <code>quickPickSelect()</code> on each tree item.
     * 
     * @param treeElement The parent item.
     * @param quickPickGroup The quick pick group.
     * @param merge <code>true</code> to select one quick pick after another, <code>false</code> 
     *              to clear previous selections
     */
    private void quickPickSelect( Object treeElement, SettingsGroup quickPickGroup, boolean merge ) {
        // A group that fully contains the element checks its whole subtree and recomputes its
        // ancestors, and the walk goes no deeper.
        Boolean contains = quickPickGroup.contains((ISettingsObject)treeElement);
        if ( contains == Boolean.TRUE ) {
            updateCheckStates( treeElement, true );
            return;
        }
        // In merge mode, an element that is already fully checked keeps its state and its subtree
        // is skipped; otherwise the element is cleared and the walk descends so that members
        // deeper down get checked. Example: with merge off, picking a group that holds one setting
        // under a category first unchecks the category, then checks the setting, which marks the
        // category checked and grayed and clears its siblings.
        if ( merge ) {
            if ( _settingsViewer.getChecked( treeElement ) && !_settingsViewer.getGrayed( treeElement ) ) {
                return;
            }
        }
        else {
            _settingsViewer.setChecked( treeElement, false );
            _settingsViewer.setGrayed( treeElement, false );
        }
        ITreeContentProvider contentProvider = (ITreeContentProvider)_settingsViewer.getContentProvider();
        Object[] children = contentProvider.getChildren( treeElement );
        for( int i = 0; i < children.length; i++ ) {
            quickPickSelect( children[i], quickPickGroup, merge );      
        }
    }

    /**
     * Select all of the settings
     */
    public void checkAllSettings() {
        // Checks every element from the root down, then sets the combo to whatever the new state
        // matches.
        updateCheckStates( SettingsManager.getRoot(), true );
        updateQuickPickSelection();
    }

    /**
     * Update the checking state of the parent and child items to reflect
     * a change to the check state of an item.
     * 
     * @param treeElement The item to update
     * @param state The check state
     */
    private void updateCheckStates( Object treeElement, boolean state ) {
        // Ancestors are recomputed before the element's subtree is rewritten. When the user
        // clicks, the viewer has already toggled the element itself, so the sibling scan sees its
        // new state.
        updateParentCheckStates( treeElement, state );
        updateChildCheckStates( treeElement, state );
    }

    /**
     * Update parent checking state to reflect changes to the check state 
     * of a child item.
     * 
     * @param treeElement The item to update
     * @param state The check state
     */
    private void updateParentCheckStates( Object treeElement, boolean state ) {
        ITreeContentProvider contentProvider = (ITreeContentProvider)_settingsViewer.getContentProvider();
        Object parent = contentProvider.getParent( treeElement );
        // Climbs until the content provider reports no parent or the viewer input is reached.
        // Checking makes every ancestor checked and grayed without looking at siblings. Unchecking
        // keeps an ancestor checked and grayed while any of its children is still checked, and
        // otherwise clears both flags. Example: unchecking the last checked setting of a category
        // clears the category, and its parent then repeats the scan one level up.
        while( parent != null && parent != _settingsViewer.getInput() ) {
            boolean   atLeastOneChecked = state;
            if ( !atLeastOneChecked ) {
               Object[] children      = contentProvider.getChildren( parent );
               for ( int i = 0; i < children.length; i++ ) {
                   if ( _settingsViewer.getChecked( children[i] ) ) {
                       atLeastOneChecked = true;
                       break;
                   } 
               }
            }
            _settingsViewer.setChecked( parent, atLeastOneChecked );
            _settingsViewer.setGrayed( parent, atLeastOneChecked );
            parent = contentProvider.getParent( parent ); 
        }
    }
    
    /**
     * Update children checking state to reflect changes to the check state 
     * of a parent item.
     * 
     * @param treeElement The item to update
     * @param state The check state
     */
    private void updateChildCheckStates( Object treeElement, boolean state ) {
        // setChecked returns false when the viewer cannot find an item for the element, and the
        // whole subtree is then skipped.
        if ( !_settingsViewer.setChecked( treeElement, state ) ) {
            return;
        }
        // A checked non-category item is grayed when a group restricts the view and does not fully
        // contain it; with no group filter, or when unchecking, nothing is grayed here.
        _settingsViewer.setGrayed( 
            treeElement, 
            state && !(treeElement instanceof SettingsCategory)
                && _settingGroupFilter != null && 
                   _settingGroupFilter.getGroup().contains((ISettingsObject)treeElement) != Boolean.TRUE );
        // Leaves end the recursion; children are fetched only for expandable elements.
        if ( !_settingsViewer.isExpandable(treeElement) ) {
            return;
        }
        ITreeContentProvider contentProvider = (ITreeContentProvider)_settingsViewer.getContentProvider();
        Object[] children = contentProvider.getChildren( treeElement );
        for ( int i = 0; i < children.length; i++ ) {
            updateChildCheckStates( children[i], state ); 
        }
    }
    
    /**
     * Refresh the check state of each element in the tree viewer.
     */
    private void refreshCheckStates() {
        // Starts at the root with no inherited state, so the root keeps its own check.
        refreshCheckStates( SettingsManager.getRoot(), false );
    }
    
    /**
     * Refresh the check state on this item and its children
     * 
     * @param parentState <code>true</code> if the parent item is fully checked,
     *      in which case this item and its children are checked as well.
     */
    private void refreshCheckStates( Object categoryObject, boolean parentState ) {
        // An element counts as fully checked if its parent was, or if it is checked and not
        // grayed, and it keeps its gray only when it is not fully checked. Example: a grayed
        // category under a fully checked parent becomes checked and ungrayed, and so does
        // everything below it. An element that is neither checked nor grayed stays unchecked under
        // a partial parent.
        boolean state = parentState || 
            _settingsViewer.getChecked( categoryObject ) &&
            !_settingsViewer.getGrayed( categoryObject );
        boolean gray = !state && _settingsViewer.getGrayed( categoryObject );
        // Both full and partial elements stay checked; a false return means there is no item, and
        // the subtree is skipped.
        if ( !_settingsViewer.setChecked( categoryObject, state || gray ) ) {
            return;
        }
        _settingsViewer.setGrayed( categoryObject, gray );
        if ( !_settingsViewer.isExpandable(categoryObject) ) {
            return;
        }
        ITreeContentProvider contentProvider = (ITreeContentProvider)_settingsViewer.getContentProvider();
        Object[] children = contentProvider.getChildren( categoryObject );
        for ( int i = 0; i < children.length; i++ ) {
            refreshCheckStates( children[i], state ); 
        }
    }
    
    /**
     * Get the visible settings.
     * 
     * @return the group of visible settings, or <code>null</code> if no group is set.
     */
    public SettingsGroup getVisibleSettings() {
        if ( _settingGroupFilter == null ) {
            return null;
        }
        return _settingGroupFilter.getGroup();
    }
    
    /**
     * Set which settings are visible.  
     * 
     * @param group The settings that are visible.
     */
    public void setVisibleSettings( SettingsGroup group ) {        
        // Passing the same group object again does nothing. Otherwise the old group filter leaves
        // both the viewer and the provider, and the label provider is reset to all-visible before
        // the new group decides.
        if ( _settingGroupFilter != null ) {
            if ( _settingGroupFilter.getGroup() == group ) {
                return;
            }
            _settingsLabelProvider.setAllSettingsVisible( true );  
            _settingsContentProvider.removeFilter( _settingGroupFilter );
            _settingsViewer.removeFilter( _settingGroupFilter);
        }
        if ( group != null ) {
            // Show all plugins can be used only when the group fully contains the root; for
            // narrower groups the box is disabled and keeps its current selection.
            boolean allSettingsVisible = group.contains( SettingsManager.getRoot() ) == Boolean.TRUE;
            _settingGroupFilter = new SettingsGroupDescriptorFilter( group );
            _showAllPluginsCheckbox.setEnabled(allSettingsVisible);
            _settingsLabelProvider.setAllSettingsVisible( allSettingsVisible );  
            _settingsContentProvider.addFilter( _settingGroupFilter );
            _settingsViewer.addFilter( _settingGroupFilter);            
        }
        else {
            _settingGroupFilter = null;
            _showAllPluginsCheckbox.setEnabled(true);
        }
        // The optional box is shown when there is no group or the group has optional settings, and
        // is preselected only in the latter case. Removing the filter first and re-adding it only
        // when the box is unselected avoids a second copy.
        _showOptionalSettingsCheckbox.setVisible( group == null || group.hasOptionalSettings() );
        _showOptionalSettingsCheckbox.setSelection( group != null && group.hasOptionalSettings() );
        _settingsContentProvider.removeFilter(_optionalSettingsFilter);
        _settingsViewer.removeFilter(_optionalSettingsFilter);
        if ( !_showOptionalSettingsCheckbox.getSelection() ) {
            _settingsContentProvider.addFilter(_optionalSettingsFilter);
            _settingsViewer.addFilter(_optionalSettingsFilter); 
        }
        // The combo is rebuilt for the new group before its selection is recomputed, because
        // setText on a read-only combo only takes listed entries.
        updateQuickPickContent( group );
        updateQuickPickSelection();
    }
    
    /**
     * Get the current include optional settings flag.
     */
    public boolean includeOptionalSettings() {
        // A hidden checkbox counts as not including optional settings, whatever its selection.
        if ( _showOptionalSettingsCheckbox.isVisible() && _showOptionalSettingsCheckbox.getSelection() ) {
            return true;
        }
        return false;
    }

    /**
     * Determines if any settings are checked
     */
    public boolean hasCheckedSettings() {
        // Grayed, partially checked items count too, so this can be true even when
        // getCheckedSettings returns an empty group.
        if ( _settingsViewer.getCheckedElements().length > 0 ) {
            return true;
        }
        return false;        
    }
    
    /**
     * Get the checked settings.
     * 
     * @return the group of fully checked settings.
     */
    public SettingsGroup getCheckedSettings() {
        // The result carries the optional-settings flag and only the checked items that are not
        // grayed, so partially checked categories are left out, while a fully checked category is
        // added alongside each of its fully checked descendants.
        SettingsGroup group = new SettingsGroup();
        group.hasOptionalSettings( includeOptionalSettings() );
        Object[] elements = _settingsViewer.getCheckedElements();
        for( int i = 0; i < elements.length; i++ ) {
            if ( !_settingsViewer.getGrayed( elements[i] ) ) {
                group.add( (ISettingsObject)elements[i] );
            }
        }
        return group;
    }

    /**
     * Show and check the given settings.
     * 
     * @param group The selected settings
     */
    public void setCheckedSettings( SettingsGroup group ) {
        try {
            // Redraw is paused across three steps: show the group, expand to it, then check
            // everything the group leaves visible.
            setRedraw( false );
            setVisibleSettings(group);
            expandToShowSettings();
            checkAllSettings();
        }
        finally {
            setRedraw( true );
        }
    }

    /**
     * Expand the tree so that the visible settings are shown.
     */
    public void expandToShowSettings() {
        // With no group, only the root and its children are expanded.
        if ( _settingGroupFilter != null ) {
            expandToShowSettings( _settingGroupFilter.getGroup() );
        }
        else {
            _settingsViewer.expandToLevel( 2 );
        }
    }
    
    /**
     * Expand the tree so that the settings in the given group are shown.
     * 
     * @param group The selected settings.
     */
    public void expandToShowSettings( SettingsGroup group ) {
        // The group must not be null. After the base expansion, a group that fully contains the
        // root needs nothing more. Otherwise a breadth-first walk expands each element for which
        // contains returns null and that has children, then queues those children; elements with
        // any other answer are neither expanded nor descended into.
        _settingsViewer.expandToLevel( 2 );
        if ( group.contains( SettingsManager.getRoot() ) == Boolean.TRUE ) {
            return;
        }
        ITreeContentProvider contentProvider = (ITreeContentProvider)_settingsViewer.getContentProvider();
        ArrayList todo = new ArrayList();
        todo.add( SettingsManager.getRoot() );
        while ( todo.size() > 0 ) {
            ISettingsObject settings = (ISettingsObject)todo.remove( 0 );
            if ( group.contains( settings ) == null ) {
                Object[] children = contentProvider.getChildren( settings );
                if ( children != null && children.length > 0 ) {
                    _settingsViewer.expandToLevel( settings, 1 );
                    for( int i = 0; i < children.length; i++ ) {
                        todo.add( children[i] );
                    }
                }
            }
        }
    }
    
    /**
     * Returns the hint set by the last combo choice or match; null when none applies.
     */
    public String getPathHint() {
        return _pathHint;
    }

    /**
     * Add the specified listener.
     * 
     * @param listener The SettingsCheckboxPanelListener to add
     */
    public void addSettingsCheckboxPanelListener( SettingsCheckboxPanelListener listener ) {
        _listeners.add( listener );
    }
    
    /**
     * Remove the specified listener.
     * 
     * @param listener The SettingsCheckboxPanelListener to remove
     */
    public void removeSettingsCheckboxPanelListener( SettingsCheckboxPanelListener listener ) {
        _listeners.remove( listener );
    }
    
    /**
     * Notify interested listeners that the settings changed.
     */
    public void fireSettingsChanged() {
        // The event is built only when at least one listener exists, and the count is read once,
        // so a listener added during dispatch is not called this time.
        SettingsCheckboxPanelEvent event = null;
        int listenerCount = _listeners.size();
        for( int i = 0; i < listenerCount; i++ ) {
            if ( event == null ) {
                event = new SettingsCheckboxPanelEvent( this );
            }
            ((SettingsCheckboxPanelListener)_listeners.get( i )).settingsChanged( event );
        }
    }
}
