/*
 * Turns similar-code matches into per-file resource infos: each sequence of a match is routed to
 * the file its source resource names, and that file collects both the match and the sequence.
 * build then copies each file's collected sets into a SimilarCodeResourceInfo inside a
 * ResourceGrouping.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.grouping.builders.internal;

import com.lanrivia.cpminer.database.CPMinerSequence;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeMatch;
import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;
import com.lanrivia.eclipse.analysis.similarcode.core.grouping.ResourceGrouping;
import com.lanrivia.eclipse.analysis.similarcode.database.SCSequence;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;

public class ResourceGroupingBuilder {
  private static class ItemBuilder {
    private IFile file;
    /**
     * These are sets, so re-adding an equal match or sequence for the same file has no effect; the
     * order of the arrays produced by build is unspecified.
     */
    private Collection matches = new HashSet();
    private Collection sequences = new HashSet();
    
    public ItemBuilder(IFile file) {
      this.file = file;
    }
    
    public void addMatch(SimilarCodeMatch match) {
      matches.add(match);
    }
    
    public void addSequence(SCSequence sequence) {
      sequences.add(sequence);
    }
    
    public SimilarCodeResourceInfo build() {
      SCSequence[] seq = (SCSequence[])sequences.toArray(new SCSequence[sequences.size()]);
      SimilarCodeMatch[] mat = (SimilarCodeMatch[])matches.toArray(new SimilarCodeMatch[matches.size()]);
      return new SimilarCodeResourceInfo(file, seq, mat);
    }
  }
 
  private Map /* IFile -> ItemBuilder */ map = new HashMap();

  public void addSequence(SimilarCodeMatch match, SCSequence sequence) {
    // The sequence source's resource is cast to IFile; a resource that is not a file would throw
    // ClassCastException.
    IFile file = (IFile)sequence.getSequenceSource().getResource();
    ItemBuilder itemBuilder = (ItemBuilder)map.get(file);
    if (itemBuilder == null) {
      itemBuilder = new ItemBuilder(file);
      map.put(file, itemBuilder);
    }
    
    // Example: a match whose two sequences both sit in A.java adds the match twice to A's set,
    // which keeps one entry, and adds both sequences.
    itemBuilder.addMatch(match);
    itemBuilder.addSequence(sequence);
  }
  
  public ResourceGrouping build() {
    Map result = new HashMap();
    for (Iterator iter = map.values().iterator(); iter.hasNext();) {
      ItemBuilder itemBuilder = (ItemBuilder)iter.next();
      SimilarCodeResourceInfo item = itemBuilder.build();
      result.put(item.getFile(), item);
    }
    
    return new ResourceGrouping(result);
  }

  public void add(SimilarCodeMatch match) {
    CPMinerSequence[] sequences = match.getSequences();
    for (int j = 0; j < sequences.length; j++) {
      // Each sequence is cast to SCSequence; any other CPMinerSequence subtype fails here.
      SCSequence sequence = (SCSequence)sequences[j];
      addSequence(match, sequence);
    }
  }
}
