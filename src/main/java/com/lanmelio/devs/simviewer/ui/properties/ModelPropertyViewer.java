/*
 * Shows the child entries of a root property sheet entry as rows of a two-column tree and edits a
 * value in place when its Value cell is clicked. setRootEntry and setInput hand the elements to
 * the root entry, and the entry listener calls refresh whenever the root reports a change. refresh
 * rebuilds the rows from the root's child entries, reusing existing items by index. At most one
 * cell editor is open at a time, tracked by cellEditor and editedEntry. An apply, a cancel, new
 * input or a click outside the Value column closes it and refreshes the rows.
 */
package com.lanmelio.devs.simviewer.ui.properties;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySheetEntryListener;

/**
 * Property/Value tree over a property sheet entry, usable outside the Properties view (the
 * workbench's own sheet viewer is not public). The input is an Object[] handed to the root entry;
 * a click on a value opens the cell editor of its property, and the entry writes the applied value
 * back to the property source.
 */
public class ModelPropertyViewer extends Viewer {

	private final Tree tree;
	private final TreeEditor treeEditor;
	/**
	 * Null until setRootEntry is called; refresh then shows no rows.
	 */
	private IPropertySheetEntry rootEntry;
	private Object[] input;
	/**
	 * Set together with editedEntry in activateCellEditor and cleared together in
	 * deactivateCellEditor; non-null means an editor is open.
	 */
	private CellEditor cellEditor;
	private IPropertySheetEntry editedEntry;

	/**
	 * Only the current root carries this listener, so only its changes rebuild the rows.
	 */
	private final IPropertySheetEntryListener entryListener = new IPropertySheetEntryListener() {
		@Override
		public void childEntriesChanged(IPropertySheetEntry node) {
			refresh();
		}

		@Override
		public void valueChanged(IPropertySheetEntry entry) {
			refresh();
		}

		@Override
		public void errorMessageChanged(IPropertySheetEntry entry) {
		}
	};

	// The entry applies the value itself; the viewer only closes the editor.
	private final ICellEditorListener editorListener = new ICellEditorListener() {
		@Override
		public void applyEditorValue() {
			deactivateCellEditor();
		}

		@Override
		public void cancelEditor() {
			deactivateCellEditor();
		}

		@Override
		public void editorValueChanged(boolean oldValidState, boolean newValidState) {
		}
	};

	public ModelPropertyViewer(Composite parent) {
		tree = new Tree(parent, SWT.FULL_SELECTION | SWT.SINGLE | SWT.HIDE_SELECTION | SWT.BORDER);
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		TreeColumn property = new TreeColumn(tree, SWT.LEFT);
		property.setText("Property");
		property.setWidth(100);
		TreeColumn value = new TreeColumn(tree, SWT.LEFT);
		value.setText("Value");
		value.setWidth(120);
		// Places the editor control over a cell; grabHorizontal makes it fill the column's width.
		treeEditor = new TreeEditor(tree);
		treeEditor.grabHorizontal = true;
		treeEditor.horizontalAlignment = SWT.LEFT;
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				TreeItem item = tree.getItem(new Point(event.x, event.y));
				// Column 1 is Value, so only clicks inside a value cell open an editor; clicks on
				// a name or on empty space close any open one.
				if (item != null && item.getBounds(1).contains(event.x, event.y)) {
					activateCellEditor(item);
				} else {
					deactivateCellEditor();
				}
			}
		});
	}

	public void setRootEntry(IPropertySheetEntry root) {
		if (rootEntry != null) {
			// Detached first so the old root no longer triggers refresh.
			rootEntry.removePropertySheetEntryListener(entryListener);
		}
		rootEntry = root;
		// The new root must not be null.
		rootEntry.addPropertySheetEntryListener(entryListener);
		// Hands the elements already shown to the new root.
		setInput(input);
	}

	/**
	 * @param newInput an Object[] of the elements whose properties are shown; null shows none
	 */
	@Override
	public void setInput(Object newInput) {
		// Closes the editor before the root's values are replaced under it.
		deactivateCellEditor();
		// Anything other than an Object[] or null throws ClassCastException here.
		input = (Object[]) newInput;
		if (rootEntry != null) {
			// Null input becomes an empty array, so the root holds no values and no rows are
			// shown.
			rootEntry.setValues(input == null ? new Object[0] : input);
		}
		refresh();
	}

	@Override
	public Object getInput() {
		return input;
	}

	@Override
	public Control getControl() {
		return tree;
	}

	@Override
	public ISelection getSelection() {
		TreeItem[] selected = tree.getSelection();
		return selected.length == 0 ? StructuredSelection.EMPTY : new StructuredSelection(selected[0].getData());
	}

	@Override
	public void setSelection(ISelection selection, boolean reveal) {
	}

	/**
	 * Rebuilds the rows from the child entries of the root entry.
	 */
	@Override
	public void refresh() {
		// Listener callbacks can arrive after the tree is disposed.
		if (tree.isDisposed()) {
			return;
		}
		IPropertySheetEntry[] entries = rootEntry == null ? new IPropertySheetEntry[0] : rootEntry.getChildEntries();
		TreeItem[] items = tree.getItems();
		// Items past the entry count are disposed. For example, 3 entries over 5 items dispose
		// items 3 and 4 and relabel items 0 to 2.
		for (int i = entries.length; i < items.length; i++) {
			// An editor over a row that is about to go is closed before the row is disposed.
			if (items[i].getData() == editedEntry) {
				deactivateCellEditor();
			}
			items[i].dispose();
		}
		for (int i = 0; i < entries.length; i++) {
			// New items are appended only when there are more entries than items.
			TreeItem item = i < items.length ? items[i] : new TreeItem(tree, SWT.NONE);
			item.setData(entries[i]);
			item.setText(0, entries[i].getDisplayName());
			item.setText(1, entries[i].getValueAsString());
		}
	}

	private void activateCellEditor(TreeItem item) {
		deactivateCellEditor();
		IPropertySheetEntry entry = (IPropertySheetEntry) item.getData();
		// A null editor means the property cannot be edited, and the click does nothing.
		CellEditor editor = entry.getEditor(tree);
		if (editor == null) {
			return;
		}
		cellEditor = editor;
		editedEntry = entry;
		// Added before activation so that apply and cancel close the editor.
		editor.addListener(editorListener);
		editor.activate();
		treeEditor.minimumWidth = editor.getLayoutData().minimumWidth;
		treeEditor.setEditor(editor.getControl(), item, 1);
		// Gives the editor focus so typing goes straight into it.
		editor.setFocus();
	}

	private void deactivateCellEditor() {
		if (cellEditor == null) {
			return;
		}
		CellEditor editor = cellEditor;
		// Cleared before deactivate and refresh run, so any call back into this method meanwhile
		// returns at the null check.
		cellEditor = null;
		editedEntry = null;
		treeEditor.setEditor(null, null, 1);
		editor.deactivate();
		// Shows the value the entry applied.
		refresh();
	}
}
