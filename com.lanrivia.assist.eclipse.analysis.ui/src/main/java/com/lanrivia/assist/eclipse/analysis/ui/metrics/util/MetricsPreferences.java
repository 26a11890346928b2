/*
 * Holds the metrics UI preference for the colour that marks violated bounds, as one instance
 * created at class load. initialize binds it to a preference store and sets the default to red.
 * Later setters write through to that store and notify registered listeners with a PreferenceEvent
 * carrying the preference key. The Color is cached, and the class tracks whether it created that
 * Color, so it only disposes colours it owns.
 */
package com.lanrivia.assist.eclipse.analysis.ui.metrics.util;

import com.lanrivia.assist.eclipse.analysis.ui.metrics.event.PreferenceEvent;
import com.lanrivia.assist.eclipse.analysis.ui.metrics.event.PreferenceListener;

import java.util.ArrayList;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class MetricsPreferences {

	private IPreferenceStore preferenceStore;

	/**
	 * Raw list of PreferenceListener; duplicates are kept, so a listener added twice is notified
	 * twice.
	 */
	private ArrayList listeners = new ArrayList();

	private Color violatedBoundsColor;

	/**
	 * True only when this class constructed violatedBoundsColor and may dispose it; false when the
	 * caller supplied the Color.
	 */
	private boolean ownsViolatedBoundsColor = false;

	private static final String VIOLATED_BOUNDS_COLOR = "com.lanrivia.assist.eclipse.analysis.metrics.violatedBoundsColor";

	// The Instance associated with this class,
	// created when the class is loaded...
	private static MetricsPreferences UniqueInstance = new MetricsPreferences();

	// This class is a singleton,
	// the construction is done privately...
	private MetricsPreferences() {
		// Do nothing, the constructor is just declared private...
	}

	// Accessor for obtaining this Instance...
	public static MetricsPreferences getInstance() {
		return UniqueInstance;
	}

	public void initialize(IPreferenceStore preferenceStore) {
		if (preferenceStore == null) throw new IllegalArgumentException("Cannot be initialized with an empty preference store");
		this.preferenceStore = preferenceStore;
		PreferenceConverter.setDefault(this.preferenceStore,
			VIOLATED_BOUNDS_COLOR,
			new RGB(255, 0, 0));
		// A colour set before initialize is pushed into the new store, so it overrides the stored
		// value.
		if (violatedBoundsColor != null) {
			PreferenceConverter.setValue(this.preferenceStore,
				VIOLATED_BOUNDS_COLOR,
				violatedBoundsColor.getRGB());
		}
	}

	public Color getViolatedBoundsColor() {
		if (violatedBoundsColor == null) {
			// Without a store, a fresh red Color is returned on each call and nothing is cached.
			if (preferenceStore == null) {
				return new Color(null, 255, 0, 0);
			}
			violatedBoundsColor = new Color(null, PreferenceConverter.getColor(preferenceStore, VIOLATED_BOUNDS_COLOR));
			ownsViolatedBoundsColor = true;
		}
		return violatedBoundsColor;
	}

	public void setViolatedBoundsColor(RGB rgb) {
		// Only a colour this class created is disposed; a caller-supplied one stays with the
		// caller.
		if (ownsViolatedBoundsColor && violatedBoundsColor != null) {
			violatedBoundsColor.dispose();
		}
		violatedBoundsColor = new Color(null, rgb);
		ownsViolatedBoundsColor = true;
		if (preferenceStore != null) {
			PreferenceConverter.setValue(preferenceStore, VIOLATED_BOUNDS_COLOR, rgb);
		}
		firePreferenceChangedEvent(VIOLATED_BOUNDS_COLOR);
	}

	public void setViolatedBoundsColor(Color color) {
		violatedBoundsColor = color;
		ownsViolatedBoundsColor = false;
		if (preferenceStore != null) {
			PreferenceConverter.setValue(preferenceStore, VIOLATED_BOUNDS_COLOR, color.getRGB());
		}
		firePreferenceChangedEvent(VIOLATED_BOUNDS_COLOR);
	}

	public void addPreferenceListener(PreferenceListener listener) {
		listeners.add(listener);
	}

	public void removePreferenceListener(PreferenceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The single event is created only when at least one listener exists, and that same event
	 * object goes to every listener in registration order.
	 */
	private void firePreferenceChangedEvent(String preferenceName) {
		PreferenceEvent event = null;
		PreferenceListener listener;
		for (int i = 0; i < listeners.size(); i++) {
			if (event == null) event = new PreferenceEvent(preferenceName);
			listener = (PreferenceListener) listeners.get(i);
			listener.preferenceChanged(event);
		}
	}

}
