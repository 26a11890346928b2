/*
 * Common base for the text-file and XML-file setting types, and the type that
 * FileSettingDescriptor's constructor takes.
 */
package com.lanrivia.assist.eclipse.admin.type;

import com.lanrivia.assist.eclipse.admin.SettingType;

public abstract class FileSettingType extends SettingType
{
}
