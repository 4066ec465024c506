package com.lanmelio.devs.simviewer.ui.actions;

import com.lanmelio.devs.simviewer.ui.Log;
import com.lanmelio.devs.simviewer.ui.graph.StackTraceSupportArea;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Base for simulation jobs. Subclasses put their work in simulationRun, and any Throwable it
 * throws becomes an error status instead of escaping the job.
 */
public abstract class SimulationActionJob extends Job {

	public SimulationActionJob(String name) {
		super(name);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			return simulationRun(monitor);
		} catch (Throwable t) {
			// The message has a heading, the exception text, one "Possible cause" line for each
			// stack frame containing "at Models.", and a pointer to the details.
			StringBuilder bld = new StringBuilder();
			bld.append("An error has occurred\n");
			bld.append(t.getLocalizedMessage());
			bld.append("\n");
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			sw.flush();

			BufferedReader br = new BufferedReader(new StringReader(sw.toString()));
			String line = "";
			try {
				while ((line = br.readLine()) != null) {
					// Only frames whose text contains "at Models." are copied into the message.
					// The full trace stays in the status.
					if (line.contains("at Models.")) {
						bld.append("\tPossible cause: ");
						bld.append(line);
						bld.append("\n");
					}
				}
			} catch (IOException e1) {
				// Ignore Error
			}

			bld.append("\nClick 'Details' for full stack trace");
			final String message = bld.toString();
			// The error is logged first. Outside the platform this goes to stderr together with
			// the stack trace.
			Log.error(message, t);
			final Status status = new Status(IStatus.ERROR, "com.lanmelio.devs.simviewer.ui", message, t);
			// The error dialog is only shown when running standalone
			if (!Platform.isRunning()) {
				// The dialog has to be created on the UI thread, and asyncExec lets the job return
				// without waiting for it.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// The mask includes every severity, so the dialog shows the status
						// whatever its severity.
						ErrorDialog dialog = new StackTraceErrorDialog(null, "Simulation Error", null, status,
								IStatus.ERROR | IStatus.WARNING | IStatus.INFO);

						dialog.open();
					}
				});
			}
			return status;
		}
	}

	/**
	 * This is package-private, so only job classes in this package can implement it.
	 */
	abstract IStatus simulationRun(IProgressMonitor monitor);

	/**
	 * Error dialog whose details list shows the full stack trace.
	 */
	public class StackTraceErrorDialog extends ErrorDialog {
		private IStatus status;

		/**
		 * Creates an error dialog. Note that the dialog will have no visual representation (no widgets) until it is told
		 * to open.
		 * <p>
		 * The <code>open</code> method blocks. If the given status indicates informational severity only (i.e. <code>
		 * status.isMultiStatus</code> returns <code>false</code> and <code>status.getSeverity()</code> is 
		 * <code>IStatus.INFO</code>), then the dialog will never appear. The dialog should only be used for status at
		 * indicating warning, error or cancel severity (or a combination of these).
		 * </p>
		 * <p>
		 * All <code>message</code> parameters, including the one in <code>status</code>, may be <code>null</code>,
		 * indicating that the default message for that <code>IStatus</code> is to be used.
		 * </p>
		 * 
		 * @param parentShell
		 *            the shell on which to open the dialog, or null if none
		 * @param dialogTitle
		 *            the dialog's title, or <code>null</code> if none
		 * @param message
		 *            a more detailed message than the one in the status, or <code>null</code> to use the message in the
		 *            status
		 * @param status
		 *            the status object to be displayed in the dialog
		 * @param displayMask
		 *            a mask indicating which severities are to be displayed
		 * @see org.eclipse.core.runtime.IStatus#getSeverity()
		 */
		public StackTraceErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status,
				int displayMask) {
			super(parentShell, dialogTitle, message, status, displayMask);
			this.status = status;
		}

		@Override
		protected List createDropDownList(Composite parent) {
			// The details area lists the stack trace of the status instead of the default list of
			// child statuses. The default list is made and dropped only so that the dialog knows the
			// details are shown and hides them on the next click.
			super.createDropDownList(parent).dispose();
			return new StackTraceSupportArea().createStackTraceList(parent, status);
		}

	}
}
