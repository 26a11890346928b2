/*
 * Callbacks for walking the settings model, one per node level. SettingsRoot.accept calls
 * visitSettingsRoot.
 */
package com.lanrivia.assist.eclipse.admin;

public interface SettingsVisitor {

  public void visitSettingsRoot( SettingsRoot root );

  public void visitPluginSettings( PluginSettings pluginSettings );

  public void visitSettingsCategory( SettingsCategory category );

  public void visitSettingDescriptor( SettingDescriptor setting );

}
