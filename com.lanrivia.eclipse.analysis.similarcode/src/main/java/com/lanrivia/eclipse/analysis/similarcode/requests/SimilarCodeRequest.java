/*
 * Couples the items chosen for a similar-code analysis with its parameters, turns them into the
 * list of files to analyse and builds a readable title for the request. createFileList asks each
 * item to add its files to one FileListBuilder. The title combines a phrase describing the items,
 * grouped by the factory that made each one, with clarifications supplied by the parameters.
 * calculateDescription can merge in a caller's hint without repeating what the hint already says.
 * getDescription computes the title without a hint once and caches it.
 */
package com.lanrivia.eclipse.analysis.similarcode.requests;

import com.lanrivia.eclipse.analysis.similarcode.SimilarCodeAnalyzer;
import com.lanrivia.eclipse.analysis.similarcode.parameters.HighLevelParameters;
import com.lanrivia.util.ClassificationBuilder;
import com.lanrivia.util.DescribedGroup;
import com.lanrivia.util.DescriptionBuilder;
import com.lanrivia.util.JoinStrategy;
import com.lanrivia.util.NumericFormatter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;

public class SimilarCodeRequest
{
    private static final long serialVersionUID = -2608792708282144654L;
    
    /**
     * MessageFormat templates: {0} is the items phrase, {1} the joined clarifications and {2} the
     * hint. ANALYSIS_CLARIF_HINT differs: there {0} is the clarifications and {1} the hint, so its
     * result reads as the hint followed by the clarifications in parentheses.
     */
    private static final String ANALYSIS_DESCRIPTION            = "Analysis of {0}";
    private static final String ANALYSIS_DESCRIPTION_CLARIF     = "Analysis of {0} ({1})";
    private static final String ANALYSIS_DESCRIPTION_CLARIF_HINT= "Analysis of {0} ({1}) - {2}";
    private static final String ANALYSIS_CLARIF_HINT            = "{1} ({0})";
    private static final String ANALYSIS_DESCRIPTION_HINT       = "Analysis of {0} - {1}";
    
    private static final DescriptionBuilder.Configuration DESCRIPTION_BUILDER_CONFIGURATION;
    static 
    {
        DESCRIPTION_BUILDER_CONFIGURATION = new DescriptionBuilder.Configuration();
    }
    /**
     * The classification configuration is fixed from the factories registered when this class is
     * initialised; factories registered later take no part in grouping.
     */
    static 
    {
        AnalysisItemFactory[] factories = AnalysisItemFactoriesRegistry.INSTANCE.getFactories();
        configuration = new ClassificationBuilder.Configuration(factories);
    }
    private static final ClassificationBuilder.Configuration configuration;
    
    private AnalysisItem[] items;
    private HighLevelParameters params;
    
    private String description;

    public SimilarCodeRequest( AnalysisItem[] items, HighLevelParameters params )
    { 
        this.items = items;
        this.params = params;
    }

    public AnalysisItem[] getItems() { return items; }
    public HighLevelParameters getParams() { return params; }

    /**
     * An item that throws CoreException is reported through swallow and skipped; the other items
     * still add their files.
     */
    public FileList createFileList() 
    {
        FileListBuilder builder = new FileListBuilder();
        for (int i=0; i<items.length; ++i)
        {
            AnalysisItem item = items[i];
            try
            {
                item.addFilesToBuilder( builder );
            }
            catch (CoreException ex)
            {
                SimilarCodeAnalyzer.swallow(ex, new StringBuffer("Error while processing item ").append(item.getUserFriendlyDescription()).toString());
            }
        }
        return builder.build();
    }
        
    public String getDescription()
    {
        String ret = this.description;
        
        // Computed on the first call only. If describing fails with a RuntimeException, the
        // fallback text is cached as well, so the failure is not retried.
        if (ret==null)
        {
            try 
            {
                ret = calculateDescription(null);
                this.description = ret;
            }
            catch (RuntimeException ex)
            {
                ret = "A resultset which produces errors when it is described";
                SimilarCodeAnalyzer.swallow(ex, "Error calculating description for result set");
                this.description = ret;
            }
        }
            
        
        return ret;
    }
    
    /**
     * Chooses a template by how much the hint already covers. With a null or empty hint the result
     * is Analysis of {items}, with the clarifications in parentheses when any exist. If the hint
     * lacks most item bits, it follows the items phrase after a dash, and clarifications go in
     * between only when they exist and the hint lacks most of them. If the hint names most item
     * bits, the result is the hint alone, or the hint with the clarifications in parentheses under
     * the same clarification rule.
     */
    public String calculateDescription(String hint) 
    {
        DescriptionBuilder builder = describeObjects();
        String[] clarifications = calculateClarifications();
        
        String objectsDescription   = builder.getDescription();
        
        
        boolean clarificationsExist = clarifications.length > 0;
        if ( hint!=null && hint.length()!=0 )
        {
            // The hint is lowercased once here and each bit is lowercased before searching, so the
            // containment tests ignore case.
            String lowerHint = hint.toLowerCase();
            
            boolean descriptionPresent = checkBits(lowerHint, builder); 
            boolean clarificationPresent = checkClarifications(lowerHint, clarifications);
            
            if (!descriptionPresent)
            {
                if (clarificationsExist && !clarificationPresent)
                {
                    // ANALYSIS_DESCRIPTION_CLARIF_HINT = "Analysis of {0} ({1}) - {2}";
                    String clarification = JoinStrategy.COMMA_JOIN.join( clarifications ); 
                    return MessageFormat.format( ANALYSIS_DESCRIPTION_CLARIF_HINT, objectsDescription, clarification, hint);
                }
                else // ANALYSIS_DESCRIPTION_HINT = "Analysis of {0} - {1}";
                    return MessageFormat.format( ANALYSIS_DESCRIPTION_HINT, objectsDescription, hint);
            }
            else{
                if (clarificationsExist && !clarificationPresent)
                {
                    String clarification = JoinStrategy.COMMA_JOIN.join( clarifications );
                    //ANALYSIS_CLARIF_HINT = "{1} ({0})";
                    return MessageFormat.format( ANALYSIS_CLARIF_HINT, clarification, hint);
                }
                else
                    return hint;
            }
        }
        
        if (!clarificationsExist) 
            return MessageFormat.format( ANALYSIS_DESCRIPTION, objectsDescription);
        
        String clarification = JoinStrategy.COMMA_JOIN.join( clarifications );
        return MessageFormat.format( ANALYSIS_DESCRIPTION_CLARIF, objectsDescription, clarification);
    }

    /**
     * Counts the bits that occur anywhere in the hint as substrings and requires at least one hit
     * and at least half the bits, rounded up. With 3 bits, (3+1)/2 = 2 hits are needed; with 4
     * bits also 2; with 1 bit, 1. With no bits the result is false.
     */
    private boolean checkBits(String lowerHint, DescriptionBuilder builder)
    {
        String[] bits = builder.getBits();
        int bitsInHint = 0;
        for (int i = 0; i < bits.length; i++) 
        {
            String bit = bits[i];
            int pos = lowerHint.indexOf(bit.toLowerCase());
            if (pos>=0) bitsInHint++;
        }
        
        if (bitsInHint>0 && bitsInHint >= (bits.length+1)/2)
            return true;
        else return false;
    }
    /**
     * Applies the same at-least-half test as checkBits to the clarification strings; with none it
     * returns false, and calculateDescription pairs this with its own check that clarifications
     * exist.
     */
    private boolean checkClarifications(String lowerHint, String[] clarifications)
    {
        int bitsInHint = 0;
        for (int i = 0; i < clarifications.length; i++) 
        {
            String bit = clarifications[i];
            int pos = lowerHint.indexOf(bit.toLowerCase());
            if (pos>=0) bitsInHint++;
        }
        
        if (bitsInHint>0 && bitsInHint >= (clarifications.length+1)/2)
            return true;
        else return false;
    }
    
    private String[] calculateClarifications()
    {
        Collection clarificationCollection = new ArrayList();
        params.addToClarifications(clarificationCollection);
        // The parameters may add anything to the collection, but copying into a String array
        // requires every element to be a String.
        String[] clarifications = (String[])clarificationCollection.toArray(new String[clarificationCollection.size()]);
        return clarifications;
    }
    
    /**
     * Groups the items by the factory whose match accepts them. Each group is wrapped in a
     * DescribedGroup that reads the factory's formatter and each item's description on demand, and
     * DescriptionBuilder composes the phrase and its bits from these groups.
     */
    private DescriptionBuilder describeObjects() 
    {
        ClassificationBuilder classifier = new ClassificationBuilder(configuration);
        
        classifier.addAll(items);
        
        final ClassificationBuilder.Group[] groups = classifier.getGroups();
        DescribedGroup[] descr = new DescribedGroup[groups.length];
        for (int i = 0; i < groups.length; i++) 
        {
            final ClassificationBuilder.Group group = groups[i];
            descr[i] = new DescribedGroup()
            {

                public NumericFormatter getDescriptionFormatter() {
                    // Relies on the group's strategy being an AnalysisItemFactory, since the
                    // configuration was built from the registry's factories.
                    AnalysisItemFactory factory = (AnalysisItemFactory)group.getStrategy();
                    return factory.getDescriptionFormatter();
                }

                public int getItemCount() {
                    return group.getItems().length;
                }

                public String getItemDescription(int index) {
                    AnalysisItem item = (AnalysisItem)group.getItems()[index];
                    return item.getUserFriendlyDescription();
                }                
            };
        }
        
        DescriptionBuilder builder = new DescriptionBuilder(DESCRIPTION_BUILDER_CONFIGURATION);
        builder.describe(descr);
        return builder;
    }
}
