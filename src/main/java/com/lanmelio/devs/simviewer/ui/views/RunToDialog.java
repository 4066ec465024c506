/*
 * Shows a modal SWT dialog in which the user enters either an iteration count or a simulation
 * time, and returns the parsed choice. open() builds the widgets with createContents(), then runs
 * an event loop that blocks the caller until the shell is disposed. The OK listener parses
 * whichever single box is filled into the shared result and disposes the shell. Cancel replaces
 * result with null before disposing. Closing the window from its title bar returns the untouched
 * defaults.
 */
package com.lanmelio.devs.simviewer.ui.views;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RunToDialog extends Dialog {
	/**
	 * Each field stays -1 unless the OK handler parses its box, so after a successful OK exactly
	 * one field holds the user's value. The caller tells which mode was chosen by checking for the
	 * one that is not -1.
	 */
	public static class DialogResults {
		public int iterations = -1;
		public double simulationTime = -1;
	}
	/**
	 * Holds the values that open() returns. Cancel sets it to null, while closing through the
	 * window trim leaves both fields at -1.
	 */
	protected DialogResults result = new DialogResults();
	protected Shell shlSpecifyRunSettings;
	private Text textNumIterations;
	private Text textSimulationTime;

	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public RunToDialog(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public DialogResults open() {
		// Must run first because pack, open and layout all work on the shell that createContents
		// creates.
		createContents();
		// The fixed size cuts off the buttons where the fonts are larger.
		shlSpecifyRunSettings.pack();
		shlSpecifyRunSettings.open();
		shlSpecifyRunSettings.layout();
		Display display = getParent().getDisplay();
		// Dispatches events until OK with valid input, Cancel or a window close disposes the
		// shell. The thread sleeps whenever the event queue is empty.
		while (!shlSpecifyRunSettings.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shlSpecifyRunSettings = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// The size is set before DPI scaling so that scaleShell scales these values; pack() in
		// open() later replaces them with the computed preferred size.
		shlSpecifyRunSettings.setSize(403, 218);
		
		// Scale rectangle to support HiDPI Displays
		DPIConverter.scaleShell(shlSpecifyRunSettings);
		
		shlSpecifyRunSettings.setText("Specify Run Settings");
		// Empty labels fill cells of this four-column grid to place the real widgets. Traced: row
		// 1 holds four fillers; row 2 is a filler plus the instructions spanning three; row 3 is a
		// filler plus the error label; row 4 is a filler, the iterations label, a blank label and
		// its text box; row 5 follows the same pattern for time; row 6 is fillers; row 7 is a
		// filler, OK, a filler and Cancel.
		shlSpecifyRunSettings.setLayout(new GridLayout(4, false));
		
		// Adding or removing any filler shifts every later widget by one cell.
		new Label(shlSpecifyRunSettings, SWT.NONE);
		new Label(shlSpecifyRunSettings, SWT.NONE);
		new Label(shlSpecifyRunSettings, SWT.NONE);
		new Label(shlSpecifyRunSettings, SWT.NONE);
		new Label(shlSpecifyRunSettings, SWT.NONE);
		
		Label lblEnterDesiredSimulation = new Label(shlSpecifyRunSettings, SWT.NONE);
		lblEnterDesiredSimulation.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblEnterDesiredSimulation.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblEnterDesiredSimulation.setText("Enter desired simulation time to run, \nor enter an amount of iterations (internal events) to run.");
		new Label(shlSpecifyRunSettings, SWT.NONE);
		
		// The label is final so the OK listener can update it. While hidden it still occupies its
		// grid cells, so showing it does not move the other widgets.
		final Label lblErrorMessage = new Label(shlSpecifyRunSettings, SWT.NONE);
		lblErrorMessage.setImage(SWTResourceManager.getImage(RunToDialog.class, "/icons/full/obj16/error_tsk.gif"));
		lblErrorMessage.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblErrorMessage.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD | SWT.ITALIC));
		lblErrorMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		lblErrorMessage.setText("Error Message");
		lblErrorMessage.setVisible(false);
		new Label(shlSpecifyRunSettings, SWT.NONE);
		
		Label lblNumberOfIterations = new Label(shlSpecifyRunSettings, SWT.NONE);
		lblNumberOfIterations.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD | SWT.ITALIC));
		lblNumberOfIterations.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumberOfIterations.setText("Number of Iterations");
		
		Label label = new Label(shlSpecifyRunSettings, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		textNumIterations = new Text(shlSpecifyRunSettings, SWT.BORDER);
		
		GridData gd_textNumIterations = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		// The width hint is scaled so the entry column keeps its width on HiDPI displays; the time
		// box shares this column.
		gd_textNumIterations.widthHint = DPIConverter.scaleX(188);
		textNumIterations.setLayoutData(gd_textNumIterations);
		
		new Label(shlSpecifyRunSettings, SWT.NONE);
		
		Label lblDesiredSimulationTime = new Label(shlSpecifyRunSettings, SWT.NONE);
		lblDesiredSimulationTime.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD | SWT.ITALIC));
		lblDesiredSimulationTime.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDesiredSimulationTime.setText("Desired Simulation Time");
		new Label(shlSpecifyRunSettings, SWT.NONE);
		
		textSimulationTime = new Text(shlSpecifyRunSettings, SWT.BORDER);
		textSimulationTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		new Label(shlSpecifyRunSettings, SWT.NONE);
		new Label(shlSpecifyRunSettings, SWT.NONE);
		new Label(shlSpecifyRunSettings, SWT.NONE);
		new Label(shlSpecifyRunSettings, SWT.NONE);
		new Label(shlSpecifyRunSettings, SWT.NONE);
		
		Button btnOk = new Button(shlSpecifyRunSettings, SWT.NONE);
		btnOk.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnOk.setSelection(true);
		btnOk.setText("&OK");
		btnOk.addSelectionListener(new SelectionListener() {
			// When both boxes are empty, no branch runs and the dialog silently stays open. When
			// both are filled, the shell stays open with an error.
			@Override
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// Make sure only one box filled out, and it contains non-empty/valid text
				if (textNumIterations.getText().isEmpty() || textSimulationTime.getText().isEmpty()) {
					// Determine which box is filled
					if (!textNumIterations.getText().isEmpty()) {
						try {
							// parseInt rejects input such as "2.5" or values beyond the int range.
							// The catch shows the message and keeps the dialog open, so result is
							// only written on success.
							result.iterations = Integer.parseInt(textNumIterations.getText());
							shlSpecifyRunSettings.dispose();
						} catch (Exception exception) {
							lblErrorMessage.setText("Enter a valid integer for iteration count"); 
							lblErrorMessage.setVisible(true);
						}
					} else if (!textSimulationTime.getText().isEmpty()) {
						try {
							// parseDouble accepts forms such as "1e3", giving 1000.0.
							result.simulationTime = Double.parseDouble(textSimulationTime.getText());
							shlSpecifyRunSettings.dispose();
						} catch (Exception exception) {
							lblErrorMessage.setText("Enter a valid double for simulation time"); 
							lblErrorMessage.setVisible(true);
						}						
					}
				} else {
					lblErrorMessage.setText("Only enter a value for one field");
					lblErrorMessage.setVisible(true);
				}
			}
			@Override
			public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent e) {
				// Pressing Enter as the default selection acts the same as a click.
				widgetSelected(e);
			}
		});
		
		new Label(shlSpecifyRunSettings, SWT.NONE);
		
		Button btncancel = new Button(shlSpecifyRunSettings, SWT.NONE);
		btncancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btncancel.setText("&Cancel");
		btncancel.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// null lets the caller tell a cancel apart from a window close, which returns both
				// values as -1.
				result = null;
				shlSpecifyRunSettings.dispose();
			}
			@Override
			public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent e) {
				widgetSelected(e);
			}
		});
	}
}
