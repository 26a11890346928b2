/*
 * Editor input for a welcome page that has no image, adapter or saved state; its contents come
 * from an XML file looked up inside the plugin and opened as a new stream on each call.
 */
package com.lanrivia.assist.eclipse.doc.welcome.model;

import com.lanrivia.assist.eclipse.doc.CodeProDocPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class WelcomeEditorInput implements IEditorInput {

  public WelcomeEditorInput() {
    super();
  }

  public boolean exists() {
    return false;
  }

  public ImageDescriptor getImageDescriptor() {
    return null;
  }

  public String getName() {
    return "CodePro Welcome"; //$NON-NLS-1$
  }

  public IPersistableElement getPersistable() {
    return null;
  }

  public String getToolTipText() {
    return "Introduction to CodePro Analytix"; //$NON-NLS-1$
  }

  public Object getAdapter(Class adapter) {
    return null;
  }

  /**
   * Returns null when the plugin cannot find the file, so callers must check for null; an error
   * while opening a file that was found surfaces as IOException.
   */
  public InputStream getContents() throws IOException {
    URL url = CodeProDocPlugin.getDefault().find(new Path("intro/welcome.xml")); //$NON-NLS-1$
    if (url == null) {
      return null;
    }
    return url.openStream();
  }
}
