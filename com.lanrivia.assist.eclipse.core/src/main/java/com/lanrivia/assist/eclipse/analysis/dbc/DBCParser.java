/*
 * Collects design-by-contract tags from a Javadoc comment into a DBCTagSet. parseJavadoc asks a
 * TagAnalyzer for three tag groups in turn: @invariant or @inv, then @pre, then @post. It hands
 * each tag's description to parseTag, which leaves the expression parsing to
 * DBCUtilities.parseTag. Tags with blank text, or text that fails to parse, are dropped and
 * failures are only logged, so one bad tag never stops the rest.
 */
package com.lanrivia.assist.eclipse.analysis.dbc;

import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagAnalyzer;
import com.lanrivia.assist.eclipse.analysis.javadoc.core.TagInfo;
import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.analysis.util.ASTParsingException;
import com.lanrivia.assist.eclipse.core.util.PrintStringWriter;
import com.lanrivia.eclipse.debug.Logger;

import java.util.ArrayList;

import org.eclipse.jdt.core.compiler.IProblem;

public class DBCParser
{
    public DBCParser()
    {
    }

    public DBCTagSet parseJavadoc(JavadocPreferences preferences, String comment)
    {
        DBCTagSet tagSet = new DBCTagSet();
        // A null comment yields a set whose three arrays are all still the empty defaults.
        if (comment != null)
        {
            TagAnalyzer analyzer = new TagAnalyzer(comment);
            ArrayList tagList = new ArrayList();
            TagInfo[]  tagInfos = analyzer.getTags(preferences, new String[] { "@invariant", "@inv" });
            for (int i = 0; i < tagInfos.length; i++)
            {
                DBCTag tag = parseTag(preferences, tagInfos[i]);
                if (tag != null)
                    tagList.add(tag);
            }
            // The setter runs only when at least one tag parsed, so a group with no usable tags
            // keeps the set's shared empty array.
            if (!tagList.isEmpty())
                tagSet.setInvariants((DBCTag[])tagList.toArray(new DBCTag[tagList.size()]));
            // Each group needs a fresh list; reusing the old one would carry invariants into the
            // preconditions.
            tagList = new ArrayList();
            tagInfos = analyzer.getTags(preferences, new String[] { "@pre" });
            for (int i = 0; i < tagInfos.length; i++)
            {
                DBCTag tag = parseTag(preferences, tagInfos[i]);
                if (tag != null)
                    tagList.add(tag);
            }
            if (!tagList.isEmpty())
                tagSet.setPreconditions((DBCTag[])tagList.toArray(new DBCTag[tagList.size()]));
            tagList = new ArrayList();
            tagInfos = analyzer.getTags(preferences, new String[] { "@post" });
            for (int i = 0; i < tagInfos.length; i++)
            {
                DBCTag tag = parseTag(preferences, tagInfos[i]);
                if (tag != null)
                    tagList.add(tag);
            }
            if (!tagList.isEmpty())
                tagSet.setPostconditions((DBCTag[])tagList.toArray(new DBCTag[tagList.size()]));
        }
        return tagSet;
    }

    private DBCTag parseTag(JavadocPreferences preferences, TagInfo tagInfo)
    {
        String sourceCode = tagInfo.getDescription(preferences).trim();
        // Blank text is filtered here, before DBCUtilities.parseTag would reject it with an "Empty
        // source" problem.
        if (sourceCode.length() == 0)
        {
            return null;
        } else
        {
            try
            {
                return DBCUtilities.parseTag(sourceCode);
            }
            catch (ASTParsingException exception)
            {
                // The logged message is the tag's full source followed by each parser problem on
                // its own line.
                IProblem problems[] = exception.getProblems();
                PrintStringWriter message = new PrintStringWriter();
                message.print("Could not parse DBC tag ");
                message.print(tagInfo.getFullSource(preferences));
                for (int i = 0; i < problems.length; i++)
                {
                    message.println();
                    message.print(problems[i].getMessage());
                }

                Logger.log(message.toString(), exception);
                return null;
            }
        }
    }
}
