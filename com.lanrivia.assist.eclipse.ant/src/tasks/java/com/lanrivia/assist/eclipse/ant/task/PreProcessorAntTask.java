/*
 * Copies the files of one or more file sets into a destination tree, rewriting .java and .xml
 * files on the way by commenting or uncommenting the regions between if, elseif and endif
 * preprocessor markers according to version comparisons. validateOperation must run before
 * executeOperation: it resolves the destination, the list of valid versions and the source and
 * target versions, from task attributes or project properties. executeOperation walks each file
 * set, and processSource chains Statement objects, each parse call finding the next marker. The
 * append methods then check that the input's comment tokens agree with the source version and emit
 * new ones for the target version. Other files are copied unchanged, and the destination is
 * refreshed in the Eclipse workbench at the end.
 */
package com.lanrivia.assist.eclipse.ant.task;

import com.lanrivia.assist.eclipse.core.util.ResourceUtils;
import com.lanrivia.eclipse.debug.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.util.FileUtils;

public class PreProcessorAntTask extends AbstractBuildAntTask
{
   /**
    * Project properties read by validateOperation; the source and target properties are used only
    * when the matching task attribute was not set, while the valid-versions property is always
    * required.
    */
   private static final String SOURCE_VERSION_PROP_NAME = "codepro.preprocessor.version.source";
   private static final String TARGET_VERSION_PROP_NAME = "codepro.preprocessor.version.target";
   private static final String VALID_VERSIONS_PROP_NAME = "codepro.preprocessor.version.valid";
   
   /**
    * File sets in the order the nested filesets and dir or file attributes were given; they are
    * processed in that order, so a later set overwrites an earlier set's output for the same
    * relative path.
    */
   protected ArrayList _fileSets = new ArrayList();
   /**
    * Destination root, required by validateOperation; it need not exist yet, since processFileset
    * creates directories.
    */
   private File _todir;

   /**
    * Filled by validateOperation from the valid-versions property and then extended with dev; the
    * Statement constructor checks every expression constant against it.
    */
   private final HashSet _validVersions = new HashSet();
   /**
    * Set by attribute or, failing that, by property in validateOperation; appendSource evaluates
    * against both, so neither may be null once files are processed.
    */
   private VersionIdentifier _sourceVersion;
   private VersionIdentifier _targetVersion;

   public void addFileset(FileSet set)
   {
      _fileSets.add(set);
   }

   public void setDir(File dir)
   {
      // Checked when the attribute is set, so a wrong path stops the build before validation.
      if (!dir.isDirectory())
      {
         throw new BuildException("Specified dir attribute is not a directory: "
            + dir.getAbsolutePath());
      }
      // The set gets no include pattern, so the scanner's default selection applies to the whole
      // directory.
      FileSet fileSet = new FileSet();
      fileSet.setDir(dir.getAbsoluteFile());
      _fileSets.add(fileSet);
   }

   public void setFile(File file)
   {
      if (!file.isFile())
      {
         throw new BuildException("Specified file attribute is not a file: "
            + file.getAbsolutePath());
      }
      FileSet fileSet = new FileSet();
      // A single file becomes a set rooted at its parent with its name as the only include, so it
      // lands directly under todir; e.g. /a/b/C.java gives todir/C.java.
      fileSet.setDir(file.getAbsoluteFile().getParentFile());
      fileSet.setIncludes(file.getName());         
      _fileSets.add(fileSet);
   }

   public void setTodir(File toDir)
   {
      _todir = toDir;
   }

   public void setSourceVersion(String version)
   {
      // Parsed here, so an ill-formed attribute fails when set; an attribute takes precedence over
      // the project property.
      _sourceVersion = new VersionIdentifier(version);
   }

   public void setTargetVersion(String version)
   {
      _targetVersion = new VersionIdentifier(version);
   }

   protected void setupOperation()
   {
   }

   protected void logOperation()
   {
   }

   protected void validateOperation() throws BuildException
   {
      Iterator iter = _fileSets.iterator();
      while (iter.hasNext())
      {
         FileSet fileSet = (FileSet)iter.next();

         log("  dir=" + fileSet.getDir(getProject()).getPath(), Project.MSG_INFO);
      }
      
      if (_todir == null)
      {
         throw new BuildException("Missing todir attribute specifing destination directory tree");
      }      
      // A todir that does not exist yet is accepted; processFileset creates it through mkdirs on
      // each destination parent.
      if (_todir.exists() && !_todir.isDirectory())
      {
         throw new BuildException("Destination directory is not a directory: " + _todir.getPath());
      }
      log("  todir=" + _todir.getPath(), Project.MSG_INFO);

      String validVersionsString = getProject().getProperty(VALID_VERSIONS_PROP_NAME);
      if (validVersionsString == null || validVersionsString.length() == 0)
      {
         throw new BuildException(
               "Missing valid version property: " + VALID_VERSIONS_PROP_NAME);
      }
      
      // Each comma-separated entry is parsed and logged in normal form, so "3, 3.1" logs as
      // "3.0.0, 3.1.0"; the constructor trims entries, and a bad one aborts the build.
      StringTokenizer tokenizer = new StringTokenizer(validVersionsString, ",");
      StringBuffer buf = new StringBuffer();
      while (tokenizer.hasMoreTokens())
      {
         VersionIdentifier vid = new VersionIdentifier(tokenizer.nextToken());
         _validVersions.add(vid);
         if (buf.length() > 0)
         {
            buf.append(", ");
         }
         buf.append(vid.toString());
      }
      logAttribute("valid versions", buf.toString());

      if (_sourceVersion == null)
      {
         String sourceVersionString = getProject().getProperty(SOURCE_VERSION_PROP_NAME);
         if (sourceVersionString == null || sourceVersionString.length() == 0)
         {
            throw new BuildException(
                  "Missing source version property: " + SOURCE_VERSION_PROP_NAME);
         }
         _sourceVersion = new VersionIdentifier(sourceVersionString);
      }
      // Membership uses VersionIdentifier.equals and hashCode, so a source of "3.1" matches a
      // listed "3.1.0".
      if (!_validVersions.contains(_sourceVersion))
      {
         throw new BuildException(
               "Invalid source version: " + _sourceVersion);
      }
      logAttribute("source version", _sourceVersion.toString());
      
      if (_targetVersion == null)
      {
         String targetVersionString = getProject().getProperty(TARGET_VERSION_PROP_NAME);
         if (targetVersionString == null || targetVersionString.length() == 0)
         {
            throw new BuildException(
                  "Missing target version attribute or property: " + TARGET_VERSION_PROP_NAME);
         }
         _targetVersion = new VersionIdentifier(targetVersionString);
      }
      if (!_validVersions.contains(_targetVersion))
      {
         throw new BuildException(
               "Invalid target version: " + _targetVersion);
      }
      logAttribute("target version", _targetVersion.toString());

      // Added only after the source and target checks, so dev becomes a legal expression constant
      // without becoming a legal source or target version unless the property lists it.
      _validVersions.add(new VersionIdentifier("dev"));
   }

   protected void executeOperation() throws BuildException
   {
      // Relies on validateOperation having set _todir, both versions and _validVersions.
      Iterator iter = _fileSets.iterator();
      while (iter.hasNext())
      {
         FileSet fileSet = (FileSet)iter.next();
         processFileset(fileSet);
      }

      // refresh files in Eclipse workbench
      try
      {
         ResourceUtils.refreshFile(_todir);
      }
      catch (Exception e)
      {
         // A failed refresh is only logged; the files already written stay and the build does not
         // fail.
         Logger.log("Failed to refresh " + _todir.getAbsolutePath(), e);
      }
   }

   private void processFileset(FileSet fileSet)
   {
      // project is the Ant project field inherited through the task hierarchy.
      DirectoryScanner scanner = fileSet.getDirectoryScanner(project);
      File srcDir = scanner.getBasedir().getAbsoluteFile();
      File dstDir = _todir.getAbsoluteFile();
      
      // Included paths are relative to the set's base directory and reused under todir, keeping
      // the layout; e.g. base /src with a/B.java and todir /out gives /out/a/B.java.
      String[] pathNames = scanner.getIncludedFiles();
      for (int i = 0; i < pathNames.length; i++)
      {
         File srcFile = new File(srcDir, pathNames[i]);
         File dstFile = new File(dstDir, pathNames[i]);
         // Parent directories are created for every file, which also creates todir itself when it
         // is missing.
         dstFile.getParentFile().mkdirs();
         processFile(srcFile, dstFile);
      }
   }

   private void processFile(File srcFile, File dstFile)
   {
      log("  processing " + srcFile.getPath() + "\n    to " + dstFile.getPath(),
            Project.MSG_VERBOSE);
      
      // Only names ending in .java or .xml are preprocessed; anything else is copied, unless
      // source and destination are the same file, where a copy would change nothing.
      if (!srcFile.getName().endsWith(".java") && !srcFile.getName().endsWith(".xml"))
      {
         if (!srcFile.equals(dstFile))
         {
            copyFile(srcFile, dstFile);
         }
         return;
      }

      String oldSource = readSource(srcFile);

      String newSource = oldSource;
      try
      {
         if (srcFile.getName().endsWith(".java"))
         {
            newSource = processSource(JAVA_START_COMMENT, JAVA_END_COMMENT, oldSource);
         }
         else if (srcFile.getName().endsWith(".xml"))
         {
            newSource = processSource(XML_START_COMMENT, XML_END_COMMENT, oldSource);
         }
      }
      catch (Exception e)
      {
         // Any failure, including the BuildException that parseException throws, is rewrapped with
         // the file path, so nothing is written for that file.
         throw new BuildException("Problem parsing source file: " + srcFile.getPath(),
               e);
      }
      
      // When todir is the base directory, a file is written only if its text changed, so unchanged
      // files keep their timestamps; a different destination is always written.
      if (!srcFile.equals(dstFile) || !oldSource.equals(newSource))
      {
         writeSource(dstFile, newSource);
      }
   }

   private void copyFile(File srcFile, File dstFile)
   {
      try
      {
         // No filters and overwrite set to true, so the destination is replaced even when it is
         // newer.
         FileUtils.getFileUtils().copyFile(srcFile, dstFile, null, true);
      }
      catch (IOException e)
      {
         throw new BuildException("IOException copying " + srcFile.getPath() + " to "
               + dstFile.getPath(), e);
      }
   }

   private String readSource(File srcFile)
   {
      FileReader reader = null;
      
      String source = null;
      try
      {
         // The buffer is sized by the file's byte length and filled by a single read call, keeping
         // only the characters read; FileReader decodes with the platform default charset.
         char[] cbuf = new char[(int)srcFile.length()];
         reader = new FileReader(srcFile);
         int count = reader.read(cbuf);
         source = new String(cbuf, 0, count);
      }
      catch (FileNotFoundException e)
      {
         throw new BuildException("Source file not found: " + srcFile.getPath());
      }
      catch (IOException e)
      {
         throw new BuildException("IOException reading source: " + srcFile.getPath(), e);
      }
      finally
      {
         if (reader != null)
         {
            try
            {
               reader.close();
            }
            catch (IOException e)
            {
               // ignore
            }
         }
      }
      
      return source;
   }

   /**
    * The first Statement has NO_OP and an end of 0, so its parse finds the first marker; with no
    * marker the text comes back unchanged. Each later pair emits the text from one marker to the
    * next, and the last statement emits the rest of the file. parse checks each pair's order
    * before it is emitted, and any error throws before the buffer is returned.
    */
   private String processSource(String commentStart, String commentEnd, String source)
   {
      Statement stmt = new Statement(commentStart, commentEnd);   
      Statement nextStmt = stmt.parse(source);
      if (nextStmt == null)
      {
         return source;
      }

      StringBuffer buf = new StringBuffer();
      stmt.appendLeadingSource(source, nextStmt, buf);
      stmt = nextStmt;
      nextStmt = stmt.parse(source);
      while (nextStmt != null)
      {
         stmt.appendSource(source, nextStmt, buf);
         stmt = nextStmt;
         nextStmt = stmt.parse(source);
      }
      stmt.appendTrailingSource(source, buf);

      return buf.toString();
   }

   private void writeSource(File dstFile, String source)
   {
      FileWriter writer = null;
      
      try
      {
         // FileWriter uses the platform default charset, matching readSource, and replaces any
         // existing file.
         writer = new FileWriter(dstFile);
         writer.write(source);
      }
      catch (IOException e)
      {
         throw new BuildException("IOException writing to destination file: " + dstFile.getPath(), e);
      }
      finally
      {
         if (writer != null)
         {
            try
            {
               writer.close();
            }
            catch (IOException e)
            {
               // ignore
            }
         }
      }
   }

   /**
    * A version of up to three numeric components, or the special dev value, used both for the task
    * versions and for expression constants; compareTo orders dev before every numbered version.
    */
   public static class VersionIdentifier implements Comparable
   {
      /**
       * A dev instance keeps all components at 0.
       */
      private boolean _dev = false;
      private int _major = 0;
      private int _minor = 0;
      private int _service = 0;

      private static final String SEPARATOR = ".";

      /**
       * Negative components are clamped to 0, e.g. (-1, 2, 3) gives 0.2.3.
       */
      public VersionIdentifier(int major, int minor, int service)
      {
         if (major < 0)
         {
            major = 0;
         }
         if (minor < 0)
         {
            minor = 0;
         }
         if (service < 0)
         {
            service = 0;
         }

         _major = major;
         _minor = minor;
         _service = service;
      }

      /**
       * Accepts "dev" after trimming, or one to three dot-separated integers with missing trailing
       * parts set to 0, e.g. "3.1" gives 3.1.0. Any failure, including a non-numeric part, is
       * reported with at most the first 20 characters of the input.
       */
      public VersionIdentifier(String versionId)
      {
         try
         {
            String s = versionId.trim();
            _dev = s.equals(DEV_TOKEN);
            if (!_dev)
            {
               StringTokenizer st = new StringTokenizer(s, SEPARATOR);
               ArrayList elements = new ArrayList(3);
               while (st.hasMoreTokens())
               {
                  Integer token = new Integer(st.nextToken());
                  elements.add(token);
               }
               // No parts, as for an empty or dots-only string, or more than three parts fail;
               // this bare BuildException is replaced by the one in the catch below.
               if (elements.size() < 1 || elements.size() > 3)
               {
                  throw new BuildException();
               }
               if (elements.size() >= 1)
               {
                  _major = ((Integer)elements.get(0)).intValue();
               }
               if (elements.size() >= 2)
               {
                  _minor = ((Integer)elements.get(1)).intValue();
               }
               if (elements.size() >= 3)
               {
                  _service = ((Integer)elements.get(2)).intValue();
               }
            }
         }
         catch (Exception e)
         {
            throw new BuildException(
                  "Invalid version identifier: " + ((versionId.length() < 20 ? versionId
                        : versionId.substring(0, 20))));
         } 
      }

      public boolean equals(Object object)
      {
         if (!(object instanceof VersionIdentifier))
         {
            return false;
         }
         
        VersionIdentifier v = (VersionIdentifier)object;
         // Two dev values are equal; otherwise only the three components are compared.
         if (v.isDev() && isDev())
         {
            return true;
         }
         if (v.getMajorComponent() != _major
               || v.getMinorComponent() != _minor
               || v.getServiceComponent() != _service)
         {
            return false;
         }
         return true;
      }

      public int hashCode()
      {
         // Equal components give equal hashes, consistent with equals; e.g. 3.1.2 gives 1200 + 20
         // + 2 = 1222.
         return _major * 400 + _minor * 20 + _service;
      }

      public boolean isDev()
      {
         return _dev;
      }

      public int getMajorComponent()
      {
         return _major;
      }

      public int getMinorComponent()
      {
         return _minor;
      }

      public int getServiceComponent()
      {
         return _service;
      }

      public String toString()
      {
         if (isDev())
         {
            return "dev";
         }
         // Always prints three parts, so "3" prints as 3.0.0.
         return "" + _major + SEPARATOR + _minor + SEPARATOR + _service;
      }

      /**
       * dev sorts before any numbered version; otherwise the first differing component decides and
       * its difference is returned, e.g. 3.1.0 against 3.0.5 gives 1.
       */
      public int compareTo(Object obj)
      {
         VersionIdentifier vid = (VersionIdentifier)obj;
         if (isDev())
         {
            if (vid.isDev())
            {
               return 0;
            }
            return -1;
         }
         else if (vid.isDev())
         {
            return 1;
         }

         int delta = _major - vid.getMajorComponent();
         if (delta != 0)
         {
            return delta;
         }

         delta = _minor - vid.getMinorComponent();
         if (delta != 0)
         {
            return delta;
         }

         return _service - vid.getServiceComponent();
      }
   }

   /**
    * Markers are found case-sensitively with indexOf, so they must be written in lower case, e.g.
    * $codepro.preprocessor.if.
    */
   private static final String STATEMENT_PREFIX = "$CODEPRO.PREPROCESSOR.".toLowerCase();
   private static final String IF_TOKEN = STATEMENT_PREFIX + "if";
   private static final String ELSEIF_TOKEN = STATEMENT_PREFIX + "elseif";
   private static final String ENDIF_TOKEN = STATEMENT_PREFIX + "endif";
   /**
    * NO_OP belongs only to the initial Statement that processSource creates before any marker is
    * found.
    */
   private static final int NO_OP = 0;
   private static final int IF_OP = 1;
   private static final int ELSEIF_OP = 2;
   private static final int ENDIF_OP = 3;
   /**
    * Keys are the full marker text, prefix included, as the Statement constructor builds it from
    * the prefix and the letters after it.
    */
   private static final HashMap OP_MAP = new HashMap();
   static
   {
      OP_MAP.put(IF_TOKEN, new Integer(IF_OP));
      OP_MAP.put(ELSEIF_TOKEN, new Integer(ELSEIF_OP));
      OP_MAP.put(ENDIF_TOKEN, new Integer(ENDIF_OP));
   }
   private static final String LESS_THAN_TOKEN = "<";
   private static final String LESS_THAN_OR_EQUAL_TOKEN = "<=";
   private static final String EQUAL_TOKEN = "==";
   private static final String GREATER_THAN_OR_EQUAL_TOKEN = ">=";
   private static final String GREATER_THAN_TOKEN = ">";
   private static final String NOT_EQUAL_TOKEN = "!=";
   private static final int NO_COMPARISON = 0;
   private static final int LESS_THAN = 1;
   private static final int LESS_THAN_OR_EQUAL = 2;
   private static final int EQUAL = 3;
   private static final int GREATER_THAN_OR_EQUAL = 4;
   private static final int GREATER_THAN = 5;
   private static final int NOT_EQUAL = 6;
   /**
    * Keys are the exact operator runs the Statement constructor collects, so "=<" or a single "="
    * find no entry and fail.
    */
   private static final HashMap COMPARISON_MAP = new HashMap();
   static
   {
      COMPARISON_MAP.put(LESS_THAN_TOKEN, new Integer(LESS_THAN));
      COMPARISON_MAP.put(LESS_THAN_OR_EQUAL_TOKEN, new Integer(LESS_THAN_OR_EQUAL));
      COMPARISON_MAP.put(EQUAL_TOKEN, new Integer(EQUAL));
      COMPARISON_MAP.put(GREATER_THAN_OR_EQUAL_TOKEN, new Integer(GREATER_THAN_OR_EQUAL));
      COMPARISON_MAP.put(GREATER_THAN_TOKEN, new Integer(GREATER_THAN));
      COMPARISON_MAP.put(NOT_EQUAL_TOKEN, new Integer(NOT_EQUAL));
   }
   /**
    * Matched exactly after trimming, so "Dev" is treated as a non-numeric version and rejected.
    */
   private static final String DEV_TOKEN = "dev";
   /**
    * The append methods recognise these tokens by their first or last character only.
    */
   private static final String JAVA_START_COMMENT = "/*";
   private static final String JAVA_END_COMMENT = "*/";
   private static final String XML_START_COMMENT = "<!--";
   private static final String XML_END_COMMENT = "-->";

   /**
    * One preprocessor marker in a file; _start and _end bound it from its comment start, if any,
    * to past its trailing $ and comment end, if any. Instances are chained by parse, each
    * searching from the previous one's _end. As an inner class it reads the task's valid, source
    * and target versions.
    */
   public class Statement
   {
      private final String _commentStart;
      private final String _commentEnd;
      private int _start;
      private int _end;
      private String _opToken;
      private int _op = NO_OP;
      private int _comparison = NO_COMPARISON;
      private VersionIdentifier _version;

      public Statement(String commentStart, String commentEnd)
      {
         _commentStart = commentStart;
         _commentEnd = commentEnd;
      }

      /**
       * Parses the marker whose prefix begins at start and widens the span over an adjacent
       * comment start and end, so _start and _end cover the whole directive.
       */
      private Statement(String commentStart, String commentEnd, String source, int start)
      {
         this(commentStart, commentEnd);
         
         _start = start;

         // The op word is the run of letters after the prefix, so "$codepro.preprocessor.iff"
         // yields an unknown op rather than if.
         _end = start + STATEMENT_PREFIX.length();
         while (_end < source.length() && Character.isLetter(source.charAt(_end)))
         {
            _end++;
         }
         _opToken = source.substring(_start, _end);
         Integer op = (Integer)OP_MAP.get(_opToken);
         if (op == null)
         {
            parseException(source, "Unknown preprocessor operation: " + _opToken); 
         }
         // Reached only for a known op, since parseException always throws.
         _op = op.intValue();

         int index = _start - 1;
         while (index >= 0)
         {
            char ch = source.charAt(index);
            if (Character.isWhitespace(ch))
            {
               index--;
               continue;
            }

            if (source.substring(0, index+1).endsWith(_commentStart))
            {
               _start = index - _commentStart.length() + 1;
            }
            break;
         }
         
         index = _end;
         // The closing $ must be on the same line as the marker; a line break or the end of text
         // before it is an error.
         while (true)
         {
            if (index >= source.length())
            {
               parseException(source, "Expected trailing $ but found end of file");
            }
            char ch = source.charAt(index);
            if (ch == '$')
            {
               String expression = source.substring(_end, index).trim();
               _end = index + 1;
               if (_op == ENDIF_OP)
               {
                  if (expression.length() != 0)
                  {
                     parseException(source, "Unexpected expression: " + expression);
                  }
               }
               else
               {
                  if (expression.length() == 0)
                  {
                     parseException(source, "Expected expression after " + _opToken);
                  }
                  // The expression must begin with the word version not followed by another
                  // letter, so "versions >= 3" and a bare "version" are rejected.
                  if (!expression.startsWith("version") || expression.length() <= "version".length() || Character.isLetter(expression.charAt("version".length())))
                  {
                     parseException(source, "Expression must start with \"version\":" + expression);
                  }
                  // Skip spaces after "version", then take the operator's characters (<, >, =, !)
                  // as the comparison operator. "version >= 3.1" yields ">=" and the constant "3.1",
                  // "version>=3" yields ">=" and "3", and "version == dev" yields "==" and "dev".
                  for (index = "version".length(); index < expression.length() && Character.isWhitespace(expression.charAt(index)); index++);
                  for (; index < expression.length() && "<>=!".indexOf(expression.charAt(index)) >= 0; index++);
                  String token = expression.substring("version".length(), index).trim();
                  if (token.length() == 0)
                  {
                     parseException(source, "Missing comparison operator");
                  }
                  Integer comparison = (Integer)COMPARISON_MAP.get(token);
                  if (comparison == null)
                  {
                     parseException(source, "Unknown comparison operator: " + token); 
                  }
                  _comparison = comparison.intValue();
                  for (; index < expression.length() && Character.isWhitespace(expression.charAt(index)); index++);
                  // The rest after the spaces is the constant; it must be in _validVersions, which
                  // validateOperation filled, dev included.
                  String versionString = expression.substring(index);
                  _version = new VersionIdentifier(versionString);
                  if (!_validVersions.contains(_version))
                  {
                     parseException(source, "Invalid version constant: " + versionString);
                  }
               }
               
               // Skips whitespace after the $, line breaks included; if the comment end comes
               // next, _end moves past it, so a closing comment end may sit on a later line.
               index = _end;
               while (index < source.length())
               {
                  char ch1 = source.charAt(index);
                  if (Character.isWhitespace(ch1))
                  {
                     index++;
                     continue;
                  }
                  
                  if (source.substring(index).startsWith(_commentEnd))
                  {
                     _end = index + _commentEnd.length();
                  }
                  break;
               }
               
               return;
            }
            else if (ch == '\r' || ch == '\n')
            {
               parseException(source, "Expected trailing $ but found end of line");
            }
            index++;
         }
      }

      /**
       * Finds the next marker after this statement's span and checks the allowed order: nothing or
       * an if after the start or an endif, and an elseif or endif after an if or elseif. There is
       * no else marker and no nesting, since an if inside an open block fails. Returns null only
       * when no marker follows the start or an endif.
       */
      public Statement parse(String source)
      {
         int index = source.indexOf(STATEMENT_PREFIX, _end);
         Statement nextStmt = (index > -1 ? new Statement(_commentStart, _commentEnd, source, index) : null);

         switch (_op)
         {
            case NO_OP:
            case ENDIF_OP:
               if (nextStmt == null || nextStmt._op == IF_OP)
               {
                  return nextStmt;
               }
               // parseException throws, so this case never falls into the next one.
               nextStmt.parseException(source, "Expected " + IF_TOKEN);
            
            case IF_OP:
            case ELSEIF_OP:
               // When the file ends inside an open block there is no next statement, so the error
               // is reported at this statement's line.
               if (nextStmt != null && (nextStmt._op == ELSEIF_OP || nextStmt._op == ENDIF_OP))
               {
                  return nextStmt;
               }
               ((nextStmt == null ? this : nextStmt)).parseException(source, "Expected " + ELSEIF_TOKEN + " or "
                     + ENDIF_TOKEN + " after " + _opToken);

            default:
               parseException(source, "Invalid statement operation: " + _op);
               return null;
         }
      }

      private void parseException(String source, String msg)
      {
         int lineNum = 1;
         for (int i = 0; i < _start;)
         {
            char ch = source.charAt(i++);
            if (ch == '\r')
            {
               lineNum++;
               // check for Windows/DOS line terminator
               if (i < source.length() && source.charAt(i) == '\n')
               {
                  i++;
               }
            }
            else if (ch == '\n')
            {
               lineNum++;
               // check for weird line terminators
               if (i < source.length() && source.charAt(i) == '\r')
               {
                  i++;
               }
            }
         }
         throw new BuildException(msg + ": line number " + lineNum);
      }

      /**
       * Compares the given version with this statement's constant using its operator. A dev
       * constant allows only == and !=, which return the development flag or its negation, so
       * "version == dev" holds when the input is checked and fails for the output. Otherwise
       * compareTo decides, e.g. 3.1 against "version >= 3.0" gives 1 and so true.
       */
      private boolean evaluateExpression(VersionIdentifier version, boolean development)
      {
         if (_version.isDev())
         {
            switch (_comparison)
            {
               case EQUAL:
                  return development;
               case NOT_EQUAL:
                  return !development;
               default:
                  throw new BuildException("Invalid comparison (can only use == or != with \"dev\" keyword): " + _comparison);
            }
         }
         
         int value = version.compareTo(_version);
         switch (_comparison)
         {
            case LESS_THAN:
               if (value < 0)
               {
                  return true;
               }
               return false;
            case LESS_THAN_OR_EQUAL:
               if (value <= 0)
               {
                  return true;
               }
               return false;
            case EQUAL:
               if (value == 0)
               {
                  return true;
               }
               return false;
            case GREATER_THAN_OR_EQUAL:
               if (value >= 0)
               {
                  return true;
               }
               return false;
            case GREATER_THAN:
               if (value > 0)
               {
                  return true;
               }
               return false;
            case NOT_EQUAL:
               if (value != 0)
               {
                  return true;
               }
               return false;
            default:
               throw new BuildException("Invalid comparison: " + _comparison);
         }
      }

      /**
       * Must be called on the initial NO_OP statement, with nextStmt being the first marker.
       */
      public void appendLeadingSource(String source, Statement nextStmt, StringBuffer buf)
      {
         if (_op != NO_OP)
         {
            throw new IllegalStateException("Expected first statement");
         }

         // the first statement must be preceded by a comment start
         if (source.charAt(nextStmt._start) != _commentStart.charAt(0))
         {
            nextStmt.parseException(source, "Expected comment start " + (("\"" + _commentStart + "\" before ")) + nextStmt._opToken);
         }

         // copy the source preceding the first statement's comment start, then reopen the comment
         buf.append(source.substring(0, nextStmt._start));
         // appendSource strips the first marker's own comment start, so this is the only copy
         // emitted.
         buf.append(_commentStart);
      }

      public void appendSource(String source, Statement nextStmt, StringBuffer buf)
      {
         if (_op == NO_OP)
         {
            throw new IllegalStateException("Did not expext first statement");
         }

         // copy source excluding comment start and end bracketing _op
         int start = _start;
         // _start sits either on the comment start or on the $, so checking its first character is
         // enough.
         if (source.charAt(start) == _commentStart.charAt(0))
         {
            start += _commentStart.length();
         }
         int end = _end;
         if (source.charAt(end - 1) == _commentEnd.charAt(_commentEnd.length() - 1))
         {
            end -= _commentEnd.length();
         }
         buf.append(source.substring(start, end));

         // check the comment tokens against the source version, then add them for the target version
         boolean uncomment = _op == ENDIF_OP || evaluateExpression(_sourceVersion, true);
         // A last character matching the comment end shows that the constructor widened _end over
         // one.
         if (source.charAt(_end - 1) == _commentEnd.charAt(_commentEnd.length() - 1))
         {
            if (!uncomment)
            {
               parseException(source, "Found invalid comment end " + ("\"" + _commentEnd + "\" trailing $"));
            }
         }
         else if (uncomment)
         {
            parseException(source, "Expected comment end " + ("\"" + _commentEnd + "\" trailing $"));
         }
         if (source.charAt(nextStmt._start) == _commentStart.charAt(0))
         {
            if (!uncomment)
            {
               nextStmt.parseException(source, "Found invalid comment start " + (("\"" + _commentStart + "\" before ")) + nextStmt._opToken);
            }
         }
         else if (uncomment)
         {
            nextStmt.parseException(source, "Expected comment start " + (("\"" + _commentStart + "\" before ")) + nextStmt._opToken);
         }

         
         // The target is evaluated with the development flag false, and each branch is judged only
         // by its own expression, so branches with overlapping conditions can all come out
         // uncommented.
         uncomment = _op == ENDIF_OP || evaluateExpression(_targetVersion, false);
         if (uncomment)
         {
            // Closes the comment opened before this marker so the region becomes code; the comment
            // start appended below reopens it before the next marker, whose own comment start is
            // not emitted.
            buf.append(_commentEnd);
         }
         
         // copy source preceding next statement
         buf.append(source.substring(_end, nextStmt._start));

         if (uncomment)
         {
            buf.append(_commentStart);
         }
      }

      /**
       * The last statement must be an endif; everything from it to the end of the file, its
       * comment end included, is copied as is.
       */
      public void appendTrailingSource(String source, StringBuffer buf)
      {
         // check for valid trailing statement
         if (_op != ENDIF_OP)
         {
            parseException(source, "Expected " + ENDIF_TOKEN + " before end of file");
         }

         // copy trailing source, except any comment start token
         int index = _start;
         // Its comment start is dropped because the preceding appendSource already emitted one
         // when the region before it was code; otherwise the comment is still open.
         if (source.charAt(index) == _commentStart.charAt(0))
         {
            index += _commentStart.length();
         }
         buf.append(source.substring(index));
      }
   }
}
