package com.lanrivia.assist.eclipse.analysis.engine.filter;

import com.lanrivia.assist.eclipse.analysis.util.PathUtilities;

import java.io.File;
import java.util.HashSet;

import org.eclipse.core.resources.IResource;

public class PatternBasedAnalysisResourceFilter extends AbstractAnalysisResourceFilter 
{
/**
 * Both arrays are kept by reference from the constructor and setters and must be non-null, since
 * equals, hashCode, toString and matching all read their length.
 */
private String[] inclusionPatterns;
private String[] exclusionPatterns;
/**
 * True when File equality tells "abc" from "ABC", i.e. the platform's file names are case
 * sensitive; false where they are not. Computed once and used for every pattern match.
 */
private final static boolean CaseSensitive = !new File("abc").equals(new File("ABC"));

public PatternBasedAnalysisResourceFilter(String[] inclusionPatterns, String[] exclusionPatterns)
{
    super();
    this.inclusionPatterns = inclusionPatterns;
    this.exclusionPatterns = exclusionPatterns;
}
/**
 * @see com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter#isSimilarTo(com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter)
 */
public boolean isSimilarTo(AnalysisResourceFilter filter) 
{
    // Similarity here is plain equality, so it ignores the order of the patterns in the same way.
    return equals(filter);
}

public String[] getInclusionPatterns() 
{
    return this.inclusionPatterns;
}


public void setInclusionPatterns(String[] patterns) 
{
    this.inclusionPatterns = patterns;
}


public String[] getExclusionPatterns() 
{
    return this.exclusionPatterns;
}


public void setExclusionPatterns(String[] patterns) 
{
    this.exclusionPatterns = patterns;
}

/* (non-Javadoc)
 * @see com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter#deepCopy()
 */
public AnalysisResourceFilter deepCopy()
{
    // Fresh arrays are made so that changing either filter's arrays later leaves the other
    // unchanged.
    return new PatternBasedAnalysisResourceFilter(copy(this.inclusionPatterns), copy(this.exclusionPatterns));
}


/* (non-Javadoc)
 * @see java.lang.Object#equals(java.lang.Object)
 */
public boolean equals(Object object) 
{
    // Pattern order is ignored: {"a","b"} equals {"b","a"}, but arrays of different lengths never
    // match.
    if (!(object instanceof PatternBasedAnalysisResourceFilter))
        return false;

    PatternBasedAnalysisResourceFilter other = (PatternBasedAnalysisResourceFilter)object;

    //first, check the inclusion patterns
    int count = this.inclusionPatterns.length;
    if (count != other.inclusionPatterns.length)
        return false;

    HashSet patterns = new HashSet();  //will use a HashSet for faster lookups
    int i;

    for (i = 0; i < count; ++i)
        patterns.add(other.inclusionPatterns[i]);

    for (i = 0; i < count; ++i)
        if (!patterns.contains(this.inclusionPatterns[i]))
            return false;

    //if we made it this far, the inclusions must be a match
    //so, now check the exclusions
    count = this.exclusionPatterns.length;
    if(count != other.exclusionPatterns.length)
        return false;

    // The set is reused, so it must be cleared before loading the exclusions; otherwise inclusion
    // patterns would satisfy exclusion lookups.
    patterns.clear();
    for (i = 0; i < count; ++i)
        patterns.add(other.exclusionPatterns[i]);

    for (i = 0; i < count; ++i)
        if (!patterns.contains(this.exclusionPatterns[i]))
            return false;

    //if we made it here, both were a match
    return true;  
}


/* (non-Javadoc)
 * @see java.lang.Object#hashCode()
 */
public int hashCode() 
{
    //left shift the inclusion count by 8 bits, AND that with the exclusion count
    return ((this.inclusionPatterns.length << 8) & this.exclusionPatterns.length);
}


/**
 * Inclusions get '+' and exclusions '-'. For inclusions {"a","b"} and exclusions {"c"} this gives
 * "Pattern Filter[+a, +b-c]".
 */
public String toString()
{
    StringBuffer buffer = new StringBuffer(180);

    buffer.append("Pattern Filter[");

    int i;
    for (i = 0; i < this.inclusionPatterns.length; ++i)
    {
        if (i > 0)
            buffer.append(", ");
        
        buffer.append('+');
        buffer.append(this.inclusionPatterns[i]);
    }

    for (i = 0; i < this.exclusionPatterns.length; ++i)
    {
        if (i > 0)
            buffer.append(", ");

        buffer.append('-');
        buffer.append(this.exclusionPatterns[i]);
    }

    buffer.append(']');

    return buffer.toString();
}


/* (non-Javadoc)
 * @see com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter#selects(org.eclipse.core.resources.IResource)
 */
public boolean selects(IResource resource) 
{
    if (resource == null)
        return false;

    // The full workspace path is matched, e.g. "/Project/src/Foo.java".
    return matches(resource.getFullPath().toString());
}


/**
 * Returns a value indicating whether the specified resource path  matches
 * the filter inclusion and exclusion criteria..
 * @param resourcePath The pathname of the resource relative to the workspace
 * @return A boolean value:  
 *      true - the resource matches the inclusion criteria, but not the exclusion criteria;
 *      false - the resource does NOT match the inclusion criteria or DOES match the exclusion criteria.
 */
private boolean matches(String resourcePath)
{
    // An exclusion match always wins over an inclusion match.
    if (matchesInclusion(resourcePath) && !matchesExclusion(resourcePath))
        return true;
        
    return false;
}


/**
 * Returns a value indicating whether the specified resource path matches
 * the inclusion filter patterns.  If no inclusion patterns are defined,
 * then this method will always return true.
 * @param resourcePath The pathname of the resource relative to the workspace
 * @return A boolean value -- true if the resource matches an inclusion pattern
 * or no inclusion patterns are defined; otherwise, false.
 */
private boolean matchesInclusion(String resourcePath)
{
    // With no inclusion patterns, every path counts as included and only the exclusions can reject
    // it.
    if (this.inclusionPatterns.length == 0)
        return true;
        
    for (int i = 0; i < this.inclusionPatterns.length; ++i)
    {
        String inclusionPattern = this.inclusionPatterns[i];
        if (PathUtilities.matchPath(inclusionPattern, resourcePath, CaseSensitive))
            return true;
    }
        
    //no match, so return false
    return false;        
}


/**
 * Returns a value indicating whether the specified resource path matches
 * an exclusion filter pattern.
 * @param resourcePath The pathname of the resource relative to the workspace
 * @return A boolean value -- true if the resource matches an exclusion pattern;
 * otherwise, false.
 */
private boolean matchesExclusion(String resourcePath)
{
    // With no exclusion patterns, nothing is excluded.
    for (int i = 0; i < this.exclusionPatterns.length; ++i)
    {
        String exclusionPattern = this.exclusionPatterns[i];
        if (PathUtilities.matchPath(exclusionPattern, resourcePath, CaseSensitive))
            return true;
    }
                                 
    //no match was found, so return false
    return false;
}


/**
 * Copies the array only. The Strings themselves are shared, which is fine because they are
 * immutable.
 */
private String[] copy(String[] original)
{
    int count = original.length;
    String[] copy = new String[count];
    System.arraycopy(original, 0, copy, 0, count);
    return copy;
}

}
