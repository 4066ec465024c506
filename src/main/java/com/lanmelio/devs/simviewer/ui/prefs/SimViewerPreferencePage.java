/*
 * Shows a workbench preference page with one checkbox for each layout flag. The checkboxes are
 * bound by key to the plug-in preference store, which is the store Preferences.init listens on.
 */
package com.lanmelio.devs.simviewer.ui.prefs;

import com.lanmelio.devs.simviewer.ui.Activator;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SimViewerPreferencePage
extends FieldEditorPreferencePage
implements IWorkbenchPreferencePage {

	public SimViewerPreferencePage() {
		// In FLAT style each field editor lays itself out, instead of all editors sharing one
		// aligned grid.
		super(FLAT);
	}

	@Override
	protected void createFieldEditors() {
		// The ampersand in each label marks the mnemonic letter for that checkbox.
		addField(
				new BooleanFieldEditor(Preferences.SAVE_LAYOUTS,
						"&Save simulation layouts", getFieldEditorParent()));
		addField(
				new BooleanFieldEditor(Preferences.LOAD_LAYOUTS,
						"Use saved &layouts", getFieldEditorParent()));
	}

	@Override
	public void init(IWorkbench workbench) {
		// This store is what the field editors load their values from and save them to.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Preferences for the Simulation Viewer");
	}

}
