/*
 * Reads the save-layout and load-layout flags. When no plug-in Activator exists, it falls back to
 * the per-user java.util.prefs node for this package and uses true as the default. After init,
 * every change in the plug-in preference store is copied into that node, so later fallback reads
 * see the last values set. init dereferences Activator.getDefault() directly, so it needs a
 * running Activator.
 */
package com.lanmelio.devs.simviewer.ui.prefs;

import com.lanmelio.devs.simviewer.ui.Activator;
import com.lanmelio.devs.simviewer.ui.Log;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class Preferences {
	
	public static final String SAVE_LAYOUTS = "SAVE_LAYOUTS";
	public static final String LOAD_LAYOUTS = "LOAD_LAYOUTS";
	
	public static final boolean isSaveLayout() {
		if (Activator.getDefault() == null) {
			java.util.prefs.Preferences p = java.util.prefs.Preferences.userNodeForPackage(Preferences.class);
			// A missing or non-boolean entry reads as true, which matches the plug-in defaults.
			return p.getBoolean(SAVE_LAYOUTS, true);
		} else {
			return Activator.getDefault().getPreferenceStore().getBoolean(SAVE_LAYOUTS);
		}
	}

	public static final boolean isLoadLayout() {
		if (Activator.getDefault() == null) {
			java.util.prefs.Preferences p = java.util.prefs.Preferences.userNodeForPackage(Preferences.class);
			return p.getBoolean(LOAD_LAYOUTS, true);
		} else{
			return Activator.getDefault().getPreferenceStore().getBoolean(LOAD_LAYOUTS);
		}
	}

	public static final void init() {
			Activator.getDefault().getPreferenceStore().addPropertyChangeListener(new IPropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					java.util.prefs.Preferences p = java.util.prefs.Preferences.userNodeForPackage(Preferences.class);
					if (event.getNewValue() != null) {
						// Boolean values are written through toString as "true" or "false", which
						// the fallback getBoolean reads back.
						p.put(event.getProperty(), event.getNewValue().toString());
						Log.debug("Preferences: saved new value: "+event.getProperty()+" = "+event.getNewValue().toString());
					} else {
						// A null new value deletes the key, so later fallback reads return the
						// default true.
						p.remove(event.getProperty());
						Log.debug("Preferences: saved new value: "+event.getProperty()+" = null");
					}
				}
			});
	}
}
