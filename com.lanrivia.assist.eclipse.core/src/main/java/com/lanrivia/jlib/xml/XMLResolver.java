package com.lanrivia.jlib.xml;

import com.lanrivia.jlib.util.JLibUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * You can use this class when you within methods and their parsing of an XML
 * document requires identifiers to be resolved and their needs are known to be
 * done (completely).  Note that an identifier must map to only a single object
 * and that {@link #resolveComplete()} must be called to complete
 * resolution.
 */
public class XMLResolver extends JLibUtils {

	/**
	 * Same resolution rules as XMLReader, but with its own maps, not tied to any document.
	 */
	private final Map _needToResolve = new HashMap();
	private final Map _resolved = new HashMap();

	/**
	 * Request a callback when the identifier is resolved ({@link
	 * XMLResolvable#resolved(Object)} is called), or when resolution is
	 * complete ({@link XMLResolvable#unresolved()} is called).  Uses string
	 * comparison to match "identifier" keys used for the {@link #resolved(String, Object)}
	 * method to resolve the callback.  You should call this from within the
	 * parse method and the {@link #resolveComplete()} when all parsing has
	 * been completed (and it is known no more resolved calls can be made).
	 *
	 * @param identifier java.lang.String the identifier that is being are waiting on
	 * @param resolvable {@link XMLResolvable} the object wants to be notified with the resolved value
	 */
	public void needToResolve(
		String identifier,
		XMLResolvable resolvable)
	{
		checkParameter(
			"invalid identifier",
			identifier != null && identifier.length() > 0);

		// An identifier that is already resolved notifies at once, inside this call.
		Object object = _resolved.get(identifier);
		if (object != null) {
			resolvable.resolved(object);
		}
		else {
			// Callbacks for one identifier are queued in request order.
			List list = (List)_needToResolve.get(identifier);
			if (list == null) {
				list = new ArrayList();
				_needToResolve.put(identifier, list);
			}

			list.add(resolvable);
		}
	}

	/**
	 * Resolve is accomplished when the resolve method is called.  Uses string
	 * comparison to match "identifier" keys used for the {@link #needToResolve(String, XMLResolvable)}
	 * method.  Note: this should be called only once and never after {@link #resolveComplete()}.
	 *
	 * @param identifier java.lang.String the identifier that is being resolved
	 * @param object java.lang.Object the resolved value
	 */
	public void resolved(
		String identifier,
		Object object)
		throws XMLException
	{
		checkParameter(
			"invalid identifier",
			identifier != null && identifier.length() > 0);

		// The first value wins. On a duplicate, the original is restored before throwing.
		Object originalObject = _resolved.put(identifier, object);
		if (originalObject != null) {
			_resolved.put(identifier, originalObject);
			throw new XMLException("object already associated with " + identifier);
		}

		// Removed before notifying, so each pending callback is told exactly once.
		List list = (List)_needToResolve.remove(identifier);
		if (list != null) {
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				XMLResolvable resolvable = (XMLResolvable)iter.next();
				resolvable.resolved(object);
			}
		}
	}

	/**
	 * Resolution is now complete and anyone that is pending can be considered
	 * unresolved.  This must be called when parsing is complete.  This only
	 * does something if used by the {@link #needToResolve(String, XMLResolvable)}
	 * and {@link #resolved(String, Object)} methods.  Alternatively, the callback
	 * can be considered the means of communication for resolution and can be
	 * left alone if this resolution mechanism is not needed or wanted.
	 */
	public void resolveComplete() {
		// Every callback still waiting is told unresolved(), then both maps are emptied.
		Iterator listIter = _needToResolve.values().iterator();
		while (listIter.hasNext()) {
			Iterator iter = ((List)listIter.next()).iterator();
			while (iter.hasNext()) {
				XMLResolvable resolvable = (XMLResolvable)iter.next();
				resolvable.unresolved();
			}
		}

		// keep these certainly from being used again
		_resolved.clear();
		_needToResolve.clear();
	}

}
