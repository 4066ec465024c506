/*
 * Runs the simulation viewer as a standalone SWT desktop window. main builds a window for an
 * Oxygen model, with options parsed from the command-line arguments. open creates the shell,
 * drains pending events so the layout settles, hands the model to viewModel, and then runs the
 * event loop until the shell is closed. Both createContents variants set the tree icons on static
 * fields of the label provider before the inherited view builds its controls, either into this
 * shell or into a parent the caller supplies.
 */
package com.lanmelio.devs.simviewer.standalone;

import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.examples.efp.Oxygen;
import com.lanmelio.devs.helpers.SimulationOptions;
import com.lanmelio.devs.helpers.impl.SimulationOptionsImpl;
import com.lanmelio.devs.simviewer.ui.properties.ModelPropertyViewer;
import com.lanmelio.devs.simviewer.ui.providers.SimViewerTreeLabelProvider;
import com.lanmelio.devs.simviewer.ui.views.SimViewerView;

import java.io.InputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SimViewer extends SimViewerView {

	protected Shell shell;
	protected ModelPropertyViewer viewer;

	/**
	 * Launch the application.
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		// Any exception from building or running the window is printed to stderr, and main then
		// returns.
		try {
			SimViewer window = new SimViewer();
			window.open(new Oxygen("Oxy"), new SimulationOptionsImpl(args));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open the window.
	 */
	public void open(AtomicModel model, SimulationOptions options) {
		// Display.getDefault creates the default display on first use, and the no-argument Shell
		// built in createContents attaches to it.
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		// The graph is fitted to its canvas on load, so the pending resize events are handled first.
		while (display.readAndDispatch()) {
		}

		// With a null model the window stays empty but still runs its event loop.
		if (model != null) viewModel(model, options);

		// Blocks here until the user closes the shell, sleeping whenever no event is waiting.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell();
		shell.setSize(1024, 600);
		shell.setText("SimViewer");

		// The icons are static, so every label provider instance shares them; they are set before
		// createPartControl runs.
		SimViewerTreeLabelProvider.multiEntityImg = getPluginIcon("icons/MultiEntity.gif");
		SimViewerTreeLabelProvider.entityImg = getPluginIcon("icons/Entity.gif");
		
		super.createPartControl(shell);
	}
	
	/**
	 * Create contents of the window.
	 */
	public void createContents(Composite parent, AtomicModel model, SimulationOptions options) {
		// Embedding variant: it builds no shell and runs no event loop, so the caller owns both.
		SimViewerTreeLabelProvider.multiEntityImg = getPluginIcon("icons/MultiEntity.gif");
		SimViewerTreeLabelProvider.entityImg = getPluginIcon("icons/Entity.gif");
		
		super.createPartControl(parent);
		
		if (model != null) viewModel(model, options);
	}

	/**
	 * The standalone window adds nothing to the toolbar.
	 */
	@Override
	protected void initializeToolBar() {
		// Intentionally Left Blank!
	}

	@Override
	public boolean isStandalone() {
		return true;
	}

	@Override
	public Image getPluginIcon(String iconName) {
		// A relative name resolves against this class's package. If the resource is missing or
		// cannot be read, the Image constructor throws, and null is returned instead of an icon.
		try (InputStream resource = SimViewer.class.getResourceAsStream(iconName)) {
			return new Image(Display.getDefault(), resource);
		}catch (Exception e) {
			return null;
		}

	}
}
