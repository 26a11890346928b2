/*
 * Read-only storage location for a URL: loading opens a connection and parses the response as an
 * XML document, while saving always throws UnsupportedOperationException. exists and parentExists
 * report true without contacting the URL. Two locations are equal when their URLs are equal, and
 * hashCode follows the URL to match.
 */
package com.lanrivia.assist.eclipse.admin.storage;

import com.lanrivia.jlib.util.JLibUtils;
import com.lanrivia.jlib.xml.XMLDocument;
import com.lanrivia.jlib.xml.XMLElement;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Extending JLibUtils lets the constructor call checkParameter unqualified.
 */
public class URLStorageLocation extends JLibUtils implements IStorageLocation {
    
    private final URLStorageProvider	provider;
    private final URL					url;
    
    URLStorageLocation(URLStorageProvider provider, URL url) {
        checkParameter("url", url != null); //NEED_NLS
        checkParameter("provider", provider != null); //NEED_NLS
        
        this.provider = provider;
        this.url = url;
    }
    
    public IStorageProvider getProvider() {
        return provider;
    }
    
    public String getName() {
    	return url.toString();
    }
    
    /**
     * Get the path containing this storage path.
     */
    public String getParentName() {
    	return ""; //NEED_NLS
    }

    public boolean exists() {
        return true;
    }

    public boolean parentExists() {
        return true;
    }
    
    /**
     * The input stream is closed in the finally block whether parsing succeeds or throws.
     * Connection and parse errors pass through to the caller.
     */
    public XMLElement loadElement() throws Exception {
    	InputStream		input = null;
    	try {
    		URLConnection connection = url.openConnection();
    		connection.setAllowUserInteraction(true);
    		input = connection.getInputStream();
    		return XMLDocument.fromInputStream(input).getPrimaryElement();
    		
    	} finally {
    		if (input != null) {
    			input.close();
    		}
    	}
    }

    public void saveElement(XMLElement element) throws Exception {
        throw new UnsupportedOperationException("Cannot save to a URL"); //NEED_NLS
    }
    
    public boolean equals(Object object) {
    	if (object instanceof URLStorageLocation && 
    		url.equals(((URLStorageLocation)object).url)) {
			return true;
		}
    	return false;
    }
    
    public int hashCode() {
    	return url.hashCode();
    }

}
