/*
 * Registers true as the default for both layout flags in the plug-in preference store, so reads
 * return true until a user changes them.
 */
package com.lanmelio.devs.simviewer.ui.prefs;

import com.lanmelio.devs.simviewer.ui.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class SimViewerPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		store.setDefault(Preferences.LOAD_LAYOUTS, true);
		store.setDefault(Preferences.SAVE_LAYOUTS, true);
	}

}
