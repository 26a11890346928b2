/*
 * Selects workspace resources whose current workspace revision does not carry a named tag, and
 * compares filters by that tag name. The selects method walks from the resource's project to its
 * team repository provider, then its file history provider and workspace revision, and reads that
 * revision's tags. It then checks those tags' names for the filter's tag. Each step that finds
 * nothing yields null, and such resources count as untagged.
 */
package com.lanrivia.assist.eclipse.analysis.engine.filter;

import org.eclipse.core.resources.IResource;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.history.IFileHistoryProvider;
import org.eclipse.team.core.history.IFileRevision;
import org.eclipse.team.core.history.ITag;

public class TagBasedAnalysisResourceFilter extends AbstractAnalysisResourceFilter
{
/**
 * Tag name compared to each ITag name with String.equals, so the match is case-sensitive.
 */
private String tag;

public TagBasedAnalysisResourceFilter(String tag)
{
    super();
    this.tag = tag;
}
/**
 * @see com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter#isSimilarTo(com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter)
 */
public boolean isSimilarTo(AnalysisResourceFilter filter) 
{
    if (!(filter instanceof TagBasedAnalysisResourceFilter))
        return false;
        
    return this.tag.equals(((TagBasedAnalysisResourceFilter)filter).tag);
}

public String getTag() 
{
    return this.tag;
}


public void setTag(String tagValue) 
{
    this.tag = tagValue;
}

/* (non-Javadoc)
 * @see com.lanrivia.assist.eclipse.analysis.engine.filter.AnalysisResourceFilter#deepCopy()
 */
public AnalysisResourceFilter deepCopy() 
{
    return new TagBasedAnalysisResourceFilter(this.tag);
}


/* (non-Javadoc)
 * @see java.lang.Object#equals(java.lang.Object)
 */
public boolean equals(Object object) 
{
    if (!(object instanceof TagBasedAnalysisResourceFilter))
        return false;

    TagBasedAnalysisResourceFilter other = (TagBasedAnalysisResourceFilter)object;
    // The identity check makes two filters with null tags equal.
    if (this.tag == other.tag || (this.tag != null && this.tag.equals(other.tag)))
        return true;
    
    return false;
}


/* (non-Javadoc)
 * @see java.lang.Object#hashCode()
 */
public int hashCode() 
{
    return this.tag.hashCode();
}


/* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
public String toString() 
{
    StringBuffer buffer = new StringBuffer(180);
    buffer.append("Tag-based Filter[");
    buffer.append(this.tag);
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

    ITag[] tags = getTags(resource);
    // The result is inverted, so a resource is selected when the tag is absent. For example, with
    // tag "v1" and revision tags {"v1", "v2"}, contains returns true and the resource is rejected.
    // A project with no repository provider gives null tags and is selected.
    return !contains(tags, this.tag);
}


/**
 * Returns null if there is no provider, history provider or workspace revision.
 */
private ITag[] getTags(IResource resource)
{
    //1. get the repository provider for this resource
    RepositoryProvider provider = RepositoryProvider.getProvider(resource.getProject());
    if (provider == null)
        return null;

    //2. get the file history provider for this repository provider
    IFileHistoryProvider historyProvider = provider.getFileHistoryProvider();
    if (historyProvider == null)
        return null;
        
    //3. get the current workspace revision for this resource
    IFileRevision workspaceRevision = historyProvider.getWorkspaceFileRevision(resource);
    if (workspaceRevision == null)
        return null;

    //4. return this resource revision tags
    return workspaceRevision.getTags();
}


private boolean contains(ITag[] tags, String tagval)
{
    // Null tags count as not containing the tag, so selects accepts the resource.
    if (tags == null)
        return false;

    for (int i = 0; i < tags.length; ++i)
    {
        if (tags[i].getName().equals(tagval))
            return true;
    }
    
    return false;
}

}
