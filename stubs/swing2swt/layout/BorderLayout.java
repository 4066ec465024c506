/*
 * Stand-in for the WindowBuilder Swing-to-SWT helper swing2swt.layout.BorderLayout, which no
 * reachable registry serves. Only the members the viewer calls.
 */
package swing2swt.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * An SWT layout in the manner of AWT's BorderLayout. A child's layout data names its region;
 * any other data puts it in the centre. When several children claim a region, the last one gets
 * it and the others get no room. South spans the width at its preferred height, west and east
 * fill the height above it at their preferred width, the centre takes the rest. A
 * child's preferred size is the java.awt.Dimension stored as its "preferredSize" data, if any,
 * else its computed size.
 */
public class BorderLayout extends Layout {

	public static final String SOUTH = "South";
	public static final String EAST = "East";
	public static final String WEST = "West";
	public static final String CENTER = "Center";

	private final int hgap;
	private final int vgap;

	public BorderLayout(int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
	}

	/** The children by region, in the order south, east, west, centre. */
	private Control[] regions(Composite composite) {
		Control[] regions = new Control[4];
		String[] names = { SOUTH, EAST, WEST };
		for (Control child : composite.getChildren()) {
			int region = 3;
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(child.getLayoutData())) {
					region = i;
				}
			}
			if (regions[region] != null) {
				regions[region].setBounds(0, 0, 0, 0);
			}
			regions[region] = child;
		}
		return regions;
	}

	private static Point preferredSize(Control control, boolean flushCache) {
		Object data = control.getData("preferredSize");
		if (data instanceof java.awt.Dimension) {
			java.awt.Dimension d = (java.awt.Dimension) data;
			return new Point(d.width, d.height);
		}
		return control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
	}

	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		Control[] regions = regions(composite);
		Point[] sizes = new Point[4];
		for (int i = 0; i < 4; i++) {
			sizes[i] = regions[i] == null ? new Point(0, 0) : preferredSize(regions[i], flushCache);
		}
		int middleWidth = sizes[1].x + sizes[2].x + sizes[3].x + (regions[1] != null ? hgap : 0)
				+ (regions[2] != null ? hgap : 0);
		int middleHeight = Math.max(sizes[3].y, Math.max(sizes[1].y, sizes[2].y));
		int width = Math.max(middleWidth, sizes[0].x);
		int height = sizes[0].y + middleHeight + (regions[0] != null ? vgap : 0);
		return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : height);
	}

	protected void layout(Composite composite, boolean flushCache) {
		Control[] regions = regions(composite);
		Rectangle area = composite.getClientArea();
		int top = area.y;
		int bottom = area.y + area.height;
		int left = area.x;
		int right = area.x + area.width;
		if (regions[0] != null) {
			int height = preferredSize(regions[0], flushCache).y;
			regions[0].setBounds(left, bottom - height, right - left, height);
			bottom -= height + vgap;
		}
		if (regions[1] != null) {
			int width = preferredSize(regions[1], flushCache).x;
			regions[1].setBounds(right - width, top, width, Math.max(bottom - top, 0));
			right -= width + hgap;
		}
		if (regions[2] != null) {
			int width = preferredSize(regions[2], flushCache).x;
			regions[2].setBounds(left, top, width, Math.max(bottom - top, 0));
			left += width + hgap;
		}
		if (regions[3] != null) {
			regions[3].setBounds(left, top, Math.max(right - left, 0), Math.max(bottom - top, 0));
		}
	}
}
