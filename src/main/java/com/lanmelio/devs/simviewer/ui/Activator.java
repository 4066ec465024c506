package com.lanmelio.devs.simviewer.ui;

import com.lanmelio.devs.simviewer.ui.prefs.Preferences;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle. Outside the platform it is never started,
 * so getDefault() returns null there.
 */
public class Activator extends AbstractUIPlugin {

	// The shared instance
	private static Activator plugin;

	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// The preference listener needs the started plug-in's store.
		Preferences.init();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance, or null when the plug-in is not started
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
