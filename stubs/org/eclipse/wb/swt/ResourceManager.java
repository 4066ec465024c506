/*
 * Stand-in for the WindowBuilder utility class org.eclipse.wb.swt.ResourceManager, which no
 * reachable registry serves. Only the members the viewer calls.
 */
package org.eclipse.wb.swt;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * Shared SWT resources, including images of plug-ins.
 */
public class ResourceManager extends SWTResourceManager {

	private static final Map<URL, Image> PLUGIN_IMAGES = new HashMap<URL, Image>();

	/**
	 * The image at the path inside the named plug-in, or null when the plug-in isn't running or
	 * the image can't be read.
	 */
	public static Image getPluginImage(String symbolicName, String path) {
		try {
			Bundle bundle = Platform.getBundle(symbolicName);
			URL url = bundle == null ? null : bundle.getEntry(path);
			if (url == null) {
				return null;
			}
			Image image = PLUGIN_IMAGES.get(url);
			if (image == null) {
				try (InputStream stream = url.openStream()) {
					image = new Image(Display.getCurrent(), stream);
				}
				PLUGIN_IMAGES.put(url, image);
			}
			return image;
		} catch (Exception e) {
			return null;
		}
	}
}
