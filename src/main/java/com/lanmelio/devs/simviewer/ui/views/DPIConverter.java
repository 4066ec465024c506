/*
 * Scales SWT sizes and positions by the ratio of the current display's DPI to a 96 DPI baseline.
 * The factors are computed once, when the class loads, from Display.getCurrent(). Width and height
 * round down with Math.floor, while the scale methods for positions truncate toward zero. Each
 * widget helper reads the widget's bounds and writes the scaled values back, so calling one twice
 * on the same widget scales it twice.
 */
package com.lanmelio.devs.simviewer.ui.views;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * If used to scale SWT elements will help draw SWT widgets with the same appearance as SWT on Windows
 */
public class DPIConverter {
		/**
		 * This is the baseline DPI that maps to a factor of 1.0.
		 */
		static double standardDPI = 96.0;
		/**
		 * Display.getCurrent() returns null off the UI thread, so the class must first be loaded
		 * on the UI thread or this static initialiser fails.
		 */
		static int dpiX = Display.getCurrent().getDPI().x;
		static int dpiY = Display.getCurrent().getDPI().y;
		/**
		 * For example, a 144 DPI display gives a factor of 144 / 96 = 1.5.
		 */
		static double factorX = dpiX / standardDPI;
		static double factorY = dpiY / standardDPI;
		
		
		public static int width(int w) {
			// Rounds down, so at factor 1.5 a width of 101 becomes 151.5 and then 151.
			return (int) Math.floor(w * factorX);
		}
		
		public static int height(int h) {
			return (int) Math.floor(h * factorY);
		}
		
		/**
		 * Returns the coordinate unchanged; unlike scaleX, no factor is applied.
		 */
		public static int x(int x) {
			return x;
		}
		
		public static int y(int y) {
			return y;
		}
		
		public static int scaleX(int x) {
			// The cast truncates toward zero, so negative results differ from width: at 1.5, -3
			// gives -4 here but Math.floor would give -5.
			return (int) (x * factorX);
		}
		
		public static int scaleY(int y) {
			return (int) (y * factorY);
		}
		
		/**
		 * Only the shell's size changes; its location is left as it was.
		 */
		public static void scaleShell(Shell shell) {
			int width = DPIConverter.width(shell.getSize().x);
			int height = DPIConverter.height(shell.getSize().y);
			shell.setSize(width, height);
		}
		
		/**
		 * The origin is scaled with scaleX and scaleY and the size with width and height, then all
		 * four are written back in one setBounds call.
		 */
		public static void scaleButton(Button button) {
			int x = DPIConverter.scaleX(button.getBounds().x);
			int y = DPIConverter.scaleY(button.getBounds().y);
			int w = DPIConverter.width(button.getBounds().width);
			int h = DPIConverter.height(button.getBounds().height);
			button.setBounds(x, y, w, h);
		}
		
		public static void scaleGroup(Group group) {
			int x = DPIConverter.scaleX(group.getBounds().x);
			int y = DPIConverter.scaleY(group.getBounds().y);
			int w = DPIConverter.width(group.getBounds().width);
			int h = DPIConverter.height(group.getBounds().height);
			group.setBounds(x, y, w, h);
		}
		
		public static void scaleLabel(Label label) {
			int x = DPIConverter.scaleX(label.getBounds().x);
			int y = DPIConverter.scaleY(label.getBounds().y);
			int w = DPIConverter.width(label.getBounds().width);
			int h = DPIConverter.height(label.getBounds().height);
			label.setBounds(x, y, w, h);
		}
		
		/**
		 * Uses the same bounds-scaling pattern as scaleButton.
		 */
		public static void scaleTable(Table table) {
			int x = DPIConverter.scaleX(table.getBounds().x);
			int y = DPIConverter.scaleY(table.getBounds().y);
			int w = DPIConverter.width(table.getBounds().width);
			int h = DPIConverter.height(table.getBounds().height);
			table.setBounds(x, y, w, h);
			
		}
		
		public static void scaleText(Text text) {
			int x = DPIConverter.scaleX(text.getBounds().x);
			int y = DPIConverter.scaleY(text.getBounds().y);
			int w = DPIConverter.width(text.getBounds().width);
			int h = DPIConverter.height(text.getBounds().height);
			text.setBounds(x, y, w, h);
		}
		
		/**
		 * Uses the same bounds-scaling pattern as scaleButton.
		 */
		public static void scaleList(List list) {
			int x = DPIConverter.scaleX(list.getBounds().x);
			int y = DPIConverter.scaleY(list.getBounds().y);
			int w = DPIConverter.width(list.getBounds().width);
			int h = DPIConverter.height(list.getBounds().height);
			list.setBounds(x, y, w, h);
		}
		
		public static void scaleCombo(Combo combo) {
			int x = DPIConverter.scaleX(combo.getBounds().x);
			int y = DPIConverter.scaleY(combo.getBounds().y);
			int w = DPIConverter.width(combo.getBounds().width);
			int h = DPIConverter.height(combo.getBounds().height);
			combo.setBounds(x, y, w, h);
		}
}
