/*
 * Works out which FindBugs rules a FindBugs preferences file leaves enabled. The private
 * FBPrefsInternalReader scans the file once, line by line, into sets of enabled detector ids,
 * disabled categories, and include and exclude filter file names. getForeignRuleDescriptorsIn maps
 * the detectors to descriptors and removes those of disabled categories and of each exclude
 * filter. It then keeps only the descriptors named by include filters, using FBFilterFileReader to
 * read each filter file.
 */
package com.lanrivia.assist.eclipse.analysis.ruleSetImporter;

import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger.FileProblem;
import com.lanrivia.assist.eclipse.analysis.ruleSetImporter.logger.ImportResultCollector;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.jlib.xml.XMLException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class FBPrefsReader implements ForeignRulesetReader
{
  public String getReaderType()
  {
    return "Findbugs preferences file"; //$NON-NLS-1$
  }

  /**
   * A single shared reader; it holds no fields, so one instance serves every import.
   */
  private static final FBPrefsReader instance = new FBPrefsReader();

  public static FBPrefsReader getInstance()
  {
    return instance;
  }

  public String getSuggestedName(File file)
  {
    return null;
  }

  public boolean canImport(File file)
  {
    // Only the first line is read: the file is importable when that line contains the FindBugs
    // preferences header, matched with wildcards. The reader is closed in every case, and a
    // failing close is ignored.
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(file));
      return (StringUtilities.matches("*#FindBugs User Preferences*", br.readLine())); //$NON-NLS-1$
    } catch (FileNotFoundException fnfe) {
      return false;
    } catch (IOException ioe) {
      return false;
    }
    finally {
      if (br != null) {
        try {
          br.close();
        }
        catch (IOException ioe) {}
      }
    }
  }

  public String getBugPrefix()
  {
    return "FB"; //$NON-NLS-1$
  }

  public Set getForeignRuleDescriptorsIn(File file, ImportResultCollector results) throws ImporterInternalException,
                                                                                         IOException,
                                                                                         XMLException,
                                                                                         InvalidFileException
  {
    if (canImport(file)) {
      Set enabledRules = new TreeSet();
      FBPrefsInternalReader reader = new FBPrefsInternalReader(file);
      // Start from every rule of an enabled detector, then take out whole disabled categories
      // before any filters are applied.
      enabledRules.addAll(FindbugsInternalMappingReader.getRuleDescriptorsFromDetectors(reader.getEnabledDetectors()));
      enabledRules.removeAll(FindbugsInternalMappingReader.getRuleDescriptorsFromCategories(reader.getDisabledCategories()));

      FBFilterFileReader filterReader = FBFilterFileReader.getInstance();

      // Now do exclusion filters
      for (Iterator i = reader.getExclusionFilterFiles().iterator(); i.hasNext(); ) {
        // Filter names are resolved against the directory that holds the preferences file.
        File currentFilter = new File(file.getParent(), (String)i.next());

        // A filter that can't be read or isn't a FindBugs filter is recorded as a problem for that
        // file and the loop moves on. An ImporterInternalException is not caught here and ends the
        // whole import.
        try {
          enabledRules.removeAll(filterReader.getForeignRuleDescriptorsIn(currentFilter, results));
        } catch (IOException ioex) {
          results.addImportProblem(new FileProblem(currentFilter, ioex.getMessage()));
        } catch (XMLException xmlex) {
          results.addImportProblem(new FileProblem(currentFilter, xmlex.getMessage()));
        } catch (InvalidFileException ifex) {
          results.addImportProblem(new FileProblem(currentFilter, ifex.getMessage()));
        }
      }

      // Now do include filters
      Set includedBugs = new TreeSet();

      for (Iterator i = reader.getInclusionFilterFiles().iterator(); i.hasNext(); ) {
        File currentFilter = new File(file.getParent(), (String)i.next());
        try {
          includedBugs.addAll(filterReader.getForeignRuleDescriptorsIn(currentFilter, results));
        }
        catch (IOException ioex) {
          results.addImportProblem(new FileProblem(currentFilter, ioex.getMessage()));
        } catch (XMLException xmlex) {
          results.addImportProblem(new FileProblem(currentFilter, xmlex.getMessage()));
        } catch (InvalidFileException ifex) {
          results.addImportProblem(new FileProblem(currentFilter, ifex.getMessage()));
        }
      }

      // Include filters only restrict the result when at least one of them yielded descriptors.
      // For example, enabled {A,B,C}, an exclude filter giving {B} and an include filter giving
      // {A,D} leave {A}; with no include results, {A,C} would be returned.
      if (!includedBugs.isEmpty()) {
        enabledRules.retainAll(includedBugs);
      }
      return enabledRules;
    }
    else {
      // Thrown without a message when the header line is absent.
      throw new InvalidFileException();
    }
  }

  private FBPrefsReader() {}

  private static class FBPrefsInternalReader
  {
    public static final String FINDBUGS_DETECTOR_PREFIX = "edu.umd.cs.findbugs.detect"; //$NON-NLS-1$
    private Set enabledDetectors;
    private Set disabledCategories;

    private Set inclusionFilterFiles;
    private Set exclusionFilterFiles;

    /**
     * Each line is split at the equals sign, and lines with no second part are skipped. Keys are
     * checked in order, so a key containing detector in any case is taken as a detector entry
     * before the filter checks, unless it contains detector_ in exactly that case. Exclude and
     * include keys match by prefix. Read errors propagate, and the file is closed either way.
     */
    private FBPrefsInternalReader(File fbprefsFile) throws FileNotFoundException, IOException
    {
      enabledDetectors = new TreeSet();
      disabledCategories = new TreeSet();

      inclusionFilterFiles = new TreeSet();
      exclusionFilterFiles = new TreeSet();

      BufferedReader prefReader = null;
      try {
        prefReader = new BufferedReader(new FileReader(fbprefsFile));
        for (String currentLine = prefReader.readLine(); currentLine != null; currentLine = prefReader.readLine()) {
          String[] splitOnEquals = StringUtilities.splitString(currentLine, "=", true, false); //$NON-NLS-1$
          if (splitOnEquals.length > 1) {
            String key = splitOnEquals[0];
            String value = splitOnEquals[1];

            if (StringUtilities.matchesIgnoreCase("*detector*", key) && //$NON-NLS-1$
                !StringUtilities.matches("*detector_*", key)) { //$NON-NLS-1$
              processDetector(value);
            }
            else if (StringUtilities.matchesIgnoreCase("filter_settings_neg", key)) { //$NON-NLS-1$
              addDisabledCategories(value);
            }
            else if (StringUtilities.matchesIgnoreCase("excludefilter*", key)) { //$NON-NLS-1$
              this.exclusionFilterFiles.add(value);
            }
            else if (StringUtilities.matchesIgnoreCase("includefilter*", key)) { //$NON-NLS-1$
              this.inclusionFilterFiles.add(value);
            }
          }
        }
      }
      finally {
        if (prefReader != null) {
          prefReader.close();
        }
      }
    }

    private void processDetector(String value)
    {
      // The value holds a detector name and an enabled flag separated by a pipe; the detector is
      // added only when Boolean.valueOf reads the flag as true. For example, Foo|true becomes
      // edu.umd.cs.findbugs.detect.Foo.
      String[] detectorNameAndEnabled = StringUtilities.splitString(value, "|", true, false); //$NON-NLS-1$
      if (Boolean.valueOf(detectorNameAndEnabled[1]).booleanValue()) {
        // Build id & add to enabled rules.
        StringBuffer id = new StringBuffer(FINDBUGS_DETECTOR_PREFIX);
        id.append('.');
        id.append(detectorNameAndEnabled[0]);
        enabledDetectors.add(id.toString());
      }
    }

    private void addDisabledCategories(String value)
    {
      // Only the text before the first pipe is used, split on commas, so A,B|x disables categories
      // A and B.
      String beforePipe = StringUtilities.splitString(value, "|", true, true)[0]; //$NON-NLS-1$
      String[] categories = StringUtilities.splitString(beforePipe, ",", true, true); //$NON-NLS-1$
      for (int i=0; i<categories.length; i++) {
        disabledCategories.add(categories[i]);
      }
    }

    /**
     * These getters return the live sets, not copies.
     */
    private Set getEnabledDetectors()
    {
      return this.enabledDetectors;
    }

    private Set getDisabledCategories()
    {
      return this.disabledCategories;
    }

    private Set getExclusionFilterFiles()
    {
      return this.exclusionFilterFiles;
    }

    private Set getInclusionFilterFiles()
    {
      return this.inclusionFilterFiles;
    }
  }
}
