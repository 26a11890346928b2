/*
 * Collects the pending Javadoc edits for one JavadocInfo in three lists and applies them in a
 * fixed sequence. Callers register edits through the add methods and then call perform. perform
 * first asks hasChanges whether anything needs doing. It then runs the additions, ordered by
 * descending order(), followed by the removals, ordered by descending deletion point.
 */
package com.lanrivia.assist.eclipse.javadoc.core;

import com.lanrivia.assist.eclipse.analysis.javadoc.preferences.JavadocPreferences;
import com.lanrivia.assist.eclipse.javadoc.edit.AddTag;
import com.lanrivia.assist.eclipse.javadoc.edit.JavadocEdit;
import com.lanrivia.assist.eclipse.javadoc.edit.RemoveTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;

public class ChangeHolder {
	protected JavadocInfo info;
	protected List additions = new ArrayList();
	protected List removals = new ArrayList();
	protected List modifications = new ArrayList();

	public ChangeHolder(JavadocInfo element){
		info = element;
	}

	public void addAddition(JavadocEdit item){
		additions.add(item);
	}
	public void addRemoval(JavadocEdit item){
		removals.add(item);
	}
	public void addModification(JavadocEdit item){
		modifications.add(item);
	}
	/**
	 * Any removal or modification, or the generate-empty-comment preference, counts as a change.
	 * Otherwise at least one addition must be a real tag rather than a pseudo tag. Every entry in
	 * additions must be an AddTag, or the cast below throws ClassCastException.
	 */
	public boolean hasChanges(JavadocPreferences prefs){
		if (!removals.isEmpty()) {
			return true;
		}
		if (!modifications.isEmpty()) {
			return true;
		}
		if (prefs.getGenerateEmptyComment()) {
			return true;
		}
		Iterator iter = additions.iterator();
		while (iter.hasNext()) {
			if (!((AddTag)iter.next()).isPseudoTag()) {
				return true;
			}
		}
		return false;
	}
	public void perform(JavadocPreferences prefs) throws CoreException{
		if (!hasChanges(prefs)) {
			return;
		}
		Iterator iter = sortAdditions(additions);
		while (iter.hasNext()) {
			((JavadocEdit)iter.next()).perform(prefs);
		}
		iter = sortRemovals(removals);
		while (iter.hasNext()) {
			((JavadocEdit)iter.next()).perform(prefs);
		}
		//we don't handle the modifications yet
	}
	private Iterator sortAdditions(List list){
		List sorted = new ArrayList(list);
		// Higher order() runs first, so orders 3, 1, 2 run as 3, 2, 1. Collections.sort is stable,
		// so equal orders keep the order in which they were added.
		Collections.sort(sorted, new Comparator() {
			public int compare(Object x, Object y){
				JavadocEdit a = (JavadocEdit)x; 
				JavadocEdit b = (JavadocEdit)y; 
				return a.order() > b.order()? -1 : b.order() > a.order() ? 1 : 0;
			}
			
			public boolean equals(Object x){
				return getClass().equals(x.getClass());
			}
		});
		return sorted.iterator();
	}
	private Iterator sortRemovals(List list){
		// Removals run from the highest deletion point down, so earlier offsets stay valid. Two
		// removals with the same deletion point compare equal, and the set keeps only the first
		// one added.
		SortedSet sorted = new TreeSet(new Comparator() {
			public int compare(Object x, Object y){
				//backwards sort by deletion point
				RemoveTag a = (RemoveTag)x; 
				RemoveTag b = (RemoveTag)y; 
				int apt = a.getDeletionPoint();
				int bpt = b.getDeletionPoint();
				return apt > bpt ? -1 : bpt > apt ? 1 : 0;
			}
			
			public boolean equals(Object x){
				return getClass().equals(x.getClass());
			}
		});
		sorted.addAll(list);
		return sorted.iterator();
	}
}
