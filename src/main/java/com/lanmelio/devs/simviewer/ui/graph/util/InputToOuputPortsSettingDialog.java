/*
 * Lets the user review and edit which output ports each input port of a GenericInputOutput model
 * maps to, shown as one table row per input-name/output-port pair. Construction opens the dialog
 * and runs a modal event loop, so the constructor returns only after the shell is disposed. Rows
 * are loaded from the model's current mapping, and Delete removes the rows whose indices the
 * selection listener last stored. OK rebuilds a mapping from the remaining rows and hands it to
 * the model, while Cancel closes without touching the model.
 */
package com.lanmelio.devs.simviewer.ui.graph.util;

import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.util.WriteAnimation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class InputToOuputPortsSettingDialog extends Dialog {

	protected Object result;
	protected Shell shlInputToOutput;
	private Table table;
	private ArrayList<TableItem> tableItemList;
	private AtomicModel atomicModel;
	/**
	 * Indices of the last table selection, or null when nothing has been selected since the last
	 * delete; Delete does nothing while it is null.
	 */
	private int [] selIndex;
	/**
	 * Filled only when OK is pressed, keyed by each row's input name text, with a set of output
	 * Port objects looked up by name through the model.
	 */
	protected Hashtable<Object,HashSet<Object>> inputToOutputPorts;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 * @wbp.parser.constructor
	 */
	public InputToOuputPortsSettingDialog(Shell parent, int style, AtomicModel atomicModel) {
		super(parent, style);
		setText("SWT Dialog");
		tableItemList = new ArrayList<>();
		this.atomicModel = atomicModel;
		this.selIndex = null;
		this.inputToOutputPorts = new Hashtable<>();
		// Blocks in the event loop of open until the shell is disposed, so the user has finished
		// with the dialog before the constructor returns.
		open();
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		createContents();
		shlInputToOutput.open();
		shlInputToOutput.layout();
		Display display = getParent().getDisplay();
		// Pumps UI events until OK or Cancel disposes the shell; sleeping when the queue is empty
		// avoids a busy loop.
		while (!shlInputToOutput.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 * 
	 */
	private void createContents() {
		// Application modal, so the application's other windows take no input while the dialog is
		// up.
		shlInputToOutput = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shlInputToOutput.setSize(340, 285);
		shlInputToOutput.setText("Input To Output Port Setting Dialog");
		
		Label lblPortsTable = new Label(shlInputToOutput, SWT.NONE);
		lblPortsTable.setBounds(80, 10, 163, 15);
		lblPortsTable.setText("Input To Output Ports Table");
		
		
		table = new Table(shlInputToOutput, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Table t = (Table)e.getSource();
				selIndex = t.getSelectionIndices();
			}
		});
		table.setBounds(10, 31, 314, 162);
		// visible header and lines
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn tc1 = new TableColumn(table, SWT.CENTER);
		TableColumn tc2 = new TableColumn(table, SWT.CENTER);
		
		tc1.setText("Input Port Name");
		tc2.setText("Output Port Name");
		
		tc1.setWidth(157);
		tc2.setWidth(150);
		
		if(atomicModel != null) {
			populateTable();
		}
		
		Button btnDelete = new Button(shlInputToOutput, SWT.NONE);
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(selIndex != null) {
					// Removes all stored rows at once; resetting to null stops a second click from
					// removing rows at indices that now point at different items.
					table.remove(selIndex);
					selIndex = null;
				}
			}
		});
		btnDelete.setBounds(15, 211, 93, 25);
		btnDelete.setText("Delete");
		
		Button btnOk = new Button(shlInputToOutput, SWT.NONE);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem [] tableItems = table.getItems();
				// The rows left in the table become the model's whole mapping, none when all were
				// deleted.
				for (TableItem tItem : tableItems)
				{
					//interesting way to get the requested values!
					String inport = tItem.getText(0);
					String outport = tItem.getText(1);
					addInPortToOutPort(inport,outport);
					
				}
				// The cast assumes the model is a GenericInputOutput, as populateTable also does;
				// any other model type fails here with a ClassCastException.
				WriteAnimation.GenericInputOutput model =  (WriteAnimation.GenericInputOutput) atomicModel;
				model.setInputToOutputPorts(inputToOutputPorts);
			
				shlInputToOutput.dispose();
			}
		});
		btnOk.setBounds(123, 211, 93, 25);
		btnOk.setText("OK");
		
		Button btnCancel = new Button(shlInputToOutput, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shlInputToOutput.dispose();
			}
		});
		
		btnCancel.setBounds(231, 211, 93, 25);
		btnCancel.setText("Cancel");

	}
	
	/**
	 * Emits one row per pair, so an input mapped to outputs A and B gives two rows with the same
	 * input name; the input column shows the key's toString and the output column the port's name.
	 */
	public void populateTable() {
		WriteAnimation.GenericInputOutput model =  (WriteAnimation.GenericInputOutput) atomicModel;
		Hashtable<Object,HashSet<Object>> inputToOutputPorts = model.getInputToOutputPorts();
		Enumeration<Object> en = inputToOutputPorts.keys();
		while(en.hasMoreElements()) {
			Object key = en.nextElement();
			HashSet<Object> outportSet = inputToOutputPorts.get(key);
			Iterator<Object> it = outportSet.iterator();
			while(it.hasNext()) {
				@SuppressWarnings("unchecked")
				Port<Serializable> port = (Port<Serializable>) it.next();
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(new String [] {key.toString(),port.getName()});
				tableItemList.add(item);
			}
		}
	}
	
	/**
	 * Groups rows by input name: rows (in1, outA), (in1, outB), (in2, outA) yield {in1: {A, B},
	 * in2: {A}}, and a repeated pair adds nothing because the value is a set. The output port is
	 * found by its name through the model, so the row text must match a port name.
	 */
	public void addInPortToOutPort(String input, String output) {
		    WriteAnimation.GenericInputOutput model =  (WriteAnimation.GenericInputOutput) atomicModel;
			Port outport = model.getOutputPort(output);
			HashSet<Object> value = inputToOutputPorts.get(input);
			if(value == null) {
				value = new HashSet<>();
			}
			value.add(outport);
			// Putting the set back matters only for a newly created set, since an existing one was
			// already changed in place.
			inputToOutputPorts.put(input, value);
	}
}
