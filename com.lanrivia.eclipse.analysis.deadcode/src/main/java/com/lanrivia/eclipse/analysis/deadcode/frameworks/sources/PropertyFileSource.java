/*
 * Finds Java types named in a properties file by loading it with java.util.Properties and running
 * the request's name searcher over every key and every value. Matches from all entries are pooled
 * into one array. Any read or workspace failure happens before the entries are iterated, so it is
 * logged and yields an empty array.
 */
package com.lanrivia.eclipse.analysis.deadcode.frameworks.sources;

import com.lanrivia.eclipse.analysis.deadcode.finders.FullyQualifiedNameSearcher;
import com.lanrivia.eclipse.analysis.deadcode.frameworks.Request;
import com.lanrivia.eclipse.debug.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;

public class PropertyFileSource extends FileSource {

    public PropertyFileSource(IFile file) {
        super(file);
    }

    public IJavaElement[] findReferencedElements(Request request, IProgressMonitor monitor) {
        final FullyQualifiedNameSearcher fqnSearcher = request.getFqnSearcher();
        final Collection results = new ArrayList();
        try {
            Properties properties = new Properties();
            // The stream is closed even if load fails, and an IOException thrown while closing
            // also lands in the catch below.
            try (InputStream contents = file.getContents()) {
                properties.load(contents);
            }
            // Properties is a hash table, so entries arrive in hash order rather than file order,
            // and the matches follow that order.
            Iterator iterator = properties.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                // Both sides are searched, so a name found in a key and its value, or in several
                // entries, is added once for each occurrence.
                results.addAll(Arrays.asList(fqnSearcher.findIn(key)));
                results.addAll(Arrays.asList(fqnSearcher.findIn(value)));
            }
        } catch (IOException e) {
            Logger.log(e);
        } catch (CoreException e) {
            Logger.log(e);
        }
        return (IType[]) results.toArray(new IType[results.size()]);
    }
}
