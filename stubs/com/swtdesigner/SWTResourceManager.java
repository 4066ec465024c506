/*
 * Stand-in for the WindowBuilder (SWT Designer) utility class com.swtdesigner.SWTResourceManager,
 * which no reachable registry serves. Only the members the viewer calls.
 */
package com.swtdesigner;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Fonts, colours and images made once and shared for the life of the program.
 */
public class SWTResourceManager {

	private static final Map<String, Font> FONTS = new HashMap<String, Font>();
	private static final Map<String, Image> IMAGES = new HashMap<String, Image>();

	public static Font getFont(String name, int size, int style) {
		String key = name + '|' + size + '|' + style;
		Font font = FONTS.get(key);
		if (font == null) {
			font = new Font(Display.getCurrent(), new FontData(name, size, style));
			FONTS.put(key, font);
		}
		return font;
	}

	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}

	/**
	 * The image at the path relative to the class, or null when it can't be read.
	 */
	public static Image getImage(Class<?> clazz, String path) {
		String key = clazz.getName() + '|' + path;
		Image image = IMAGES.get(key);
		if (image == null) {
			try (InputStream stream = clazz.getResourceAsStream(path)) {
				if (stream == null) {
					return null;
				}
				image = new Image(Display.getCurrent(), stream);
				IMAGES.put(key, image);
			} catch (Exception e) {
				return null;
			}
		}
		return image;
	}
}
