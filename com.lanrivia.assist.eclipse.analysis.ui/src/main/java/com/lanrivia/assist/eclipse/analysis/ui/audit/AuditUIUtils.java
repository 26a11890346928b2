package com.lanrivia.assist.eclipse.analysis.ui.audit;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditRule;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.AuditRuleEditor;
import com.lanrivia.assist.eclipse.analysis.ui.audit.editor.BasicAuditRuleEditor;
import com.lanrivia.eclipse.debug.Logger;

import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.widgets.Composite;

public class AuditUIUtils {

	/**
	 * Keyed by fully qualified class name, which must equal the rule's editor class name.
	 * Registering the same name again replaces the earlier class.
	 */
	public static void registerEditorClass( Class editorClass ){
		RegisteredEditorClasses.put( editorClass.getName(), editorClass );
	}
	
	/**
	 * Create and return an audit rule editor for the given audit rule.
	 * @param editorPanel The panel in which to create the editor.
	 * @return The editor; a basic editor if a suitable editor could not be created.
	 */
	public static AuditRuleEditor createEditor( AuditRule rule, Composite editorPanel ){
		AuditRuleEditor editor = null;
		
		final String editorClassName = rule.getEditorClassName();
		if( editorClassName != null ){
			try{
				// Registered classes are used only for rules without a configuration element.
				// Otherwise the extension registry builds the editor from the "editor" attribute.
				IConfigurationElement element = rule.getDescriptor().getConfigurationElement();
				if( element == null ){
					Class editorClass = (Class) RegisteredEditorClasses.get( editorClassName );
					if( editorClass != null ){
						// Needs an accessible no-argument constructor. An instance that is not an
						// AuditRuleEditor is dropped, so the basic editor is used.
						Object instance = editorClass.newInstance();
						if( instance instanceof AuditRuleEditor ){
							editor = (AuditRuleEditor) instance;
						}
					}
				}
				else{
					editor = (AuditRuleEditor) element.createExecutableExtension( AUDIT_RULE_EDITOR_CLASS_ATTRIBUTE_TAG );
				}
			}
			catch( Exception exception ){
				// Any failure is logged, and the basic editor is used instead, so the caller
				// always gets an editor.
				Logger.log( 
					"Failed to instantiate audit rule editor: " + editorClassName + "\r\n\tfor audit rule: " + rule.getShortName(), 
					exception 
				);
			}
		}
		
		if( editor == null ){
			editor = new BasicAuditRuleEditor();
		}
		
		// A BasicAuditRuleEditor gets the rule when its controls are built; other editors get only
		// the panel. Every editor is then filled from the rule.
		if( editor instanceof BasicAuditRuleEditor ){
			((BasicAuditRuleEditor) editor).createEditor( editorPanel, rule );
		}
		else{
			editor.createEditor( editorPanel );
		}
		
		editor.fillEditor( rule );
		
		return editor;
	}
	
	// Don't allow instances of this class
	private AuditUIUtils(){
	}


	public static final String AUDIT_RULE_EDITOR_CLASS_ATTRIBUTE_TAG = "editor";
	
		
    // Editor classes by name, used for rules without a configuration element
	private static final HashMap RegisteredEditorClasses = new HashMap();
}
