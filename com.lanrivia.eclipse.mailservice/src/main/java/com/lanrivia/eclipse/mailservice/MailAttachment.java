package com.lanrivia.eclipse.mailservice;

import java.io.File;

/**
 * A file to be attached to a mail, with the name it is sent under and a description shown to the
 * user.
 */
public class MailAttachment {

  public static final MailAttachment[] EMPTY_ARRAY = new MailAttachment[0];

  private final File file;
  private String name;
  private final String description;

  /**
   * The attachment is sent under the file's own name.
   */
  public MailAttachment(File file) {
    this(file, file.getName(), "File");
  }

  public MailAttachment(File file, String name, String description) {
    this.file = file;
    this.name = name;
    this.description = description;
  }

  public File getFile() {
    return file;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }
}
