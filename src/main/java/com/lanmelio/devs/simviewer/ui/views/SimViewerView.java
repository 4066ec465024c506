/*
 * Builds an Eclipse workbench view that shows a simulation model hierarchy: a Zest graph in the
 * centre, a model tree and property sheet on the left, a scrollable status panel on the right, and
 * action toolbars along the bottom. createPartControl creates every widget, so it has to run
 * before viewModel, the status setters or the label getters are used. Two selection listeners keep
 * the tree and the graph selecting the same model, and both send StateVariableBased models to the
 * property viewer. viewModel puts a coupled model into the graph and the tree, and first wraps a
 * lone atomic model in a coupled model that mirrors its ports. The toolbar action listeners get
 * this view and reach the graph, labels and current job through its getters.
 */
package com.lanmelio.devs.simviewer.ui.views;

import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.CoupledModel;
import com.lanmelio.devs.core.model.impl.CoupledModelImpl;
import com.lanmelio.devs.extensions.StateVariableBased;
import com.lanmelio.devs.helpers.SimulationOptions;
import com.lanmelio.devs.simviewer.ui.actions.Pause;
import com.lanmelio.devs.simviewer.ui.actions.RefreshGraph;
import com.lanmelio.devs.simviewer.ui.actions.Restart;
import com.lanmelio.devs.simviewer.ui.actions.Run;
import com.lanmelio.devs.simviewer.ui.actions.RunTo;
import com.lanmelio.devs.simviewer.ui.actions.RunView;
import com.lanmelio.devs.simviewer.ui.actions.StepRun;
import com.lanmelio.devs.simviewer.ui.actions.Stop;
import com.lanmelio.devs.simviewer.ui.graph.SimViewerGraph;
import com.lanmelio.devs.simviewer.ui.graph.nodes.ModelGraphNode;
import com.lanmelio.devs.simviewer.ui.graph.util.ControlResizer;
import com.lanmelio.devs.simviewer.ui.graph.util.SpringLayoutAlgorithm;
import com.lanmelio.devs.simviewer.ui.properties.ModelPropertyViewer;
import com.lanmelio.devs.simviewer.ui.providers.ModelContentProvider;
import com.lanmelio.devs.simviewer.ui.providers.SimViewerTreeLabelProvider;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.PropertySheetEntry;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.zest.core.viewers.AbstractZoomableViewer;
import org.eclipse.zest.core.viewers.GraphViewer;
import org.eclipse.zest.core.viewers.IZoomableWorkbenchPart;
import org.eclipse.zest.core.viewers.ZoomContributionViewItem;
import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.LayoutStyles;

import swing2swt.layout.BorderLayout;

/**
 * 
 * <p>
 * This is the main window of the SimViewer application. This viewer displays an
 * overhead view of the models loaded into the simulator and can be used to
 * check which models are connected to which ports and how the whole system is
 * structured. The toolbar in this view can be used to access essential
 * actions/simulation controls.
 * </p>
 * 
 * 
 */
public class SimViewerView extends ViewPart implements IZoomableWorkbenchPart {

	/**
	 * Stays null until createPartControl runs; getRootModel uses that null to tell whether the
	 * widgets exist yet.
	 */
	private SimViewerGraph graph = null;
	/**
	 * Created in the constructor, so it is ready when createPartControl gives it to the tree
	 * viewer.
	 */
	protected final SimViewerTreeLabelProvider labelProvider;
	public static final String ID = "com.lanmelio.devs.simviewer.ui.views.SimViewer"; //$NON-NLS-1$
	protected GraphViewer graphViewer;
	protected Label lblNextEventValue;
	protected Label lblLastEventValue;
	protected Label lblSimulationTimeValue;
	protected Label lblTransitionsValue;
	protected Label lblConfluentvalue;
	protected Label lblInternalvalue;
	protected Label lblAtomicvalue;
	protected Label lblExternalValue;
	protected Label lblModelsvalue;
	protected Label lblCoupledvalue;
	protected Label lblSimulationstatus;
	/**
	 * Stored only through setCurrentJob and returned by getCurrentJob; the view never starts or
	 * cancels it itself.
	 */
	protected Job currentJob;
	protected Label lblIterationsValue;
	/**
	 * Always the coupled model last passed to viewModel; for an atomic model it is the generated
	 * wrapper, not the atomic model itself.
	 */
	protected CoupledModel rootModel;
	private TreeViewer simTreeViewer;
	protected Group grpSimulationStatus;
	private ModelPropertyViewer modelPropViewer;
	private ToolItem tltmDisplayPorts;
	private ToolItem tltmDisplayConnections;
	protected ScrolledComposite scrComp;
	/**
	 * Created only when isStandalone() returns true; otherwise it stays null.
	 */
	protected ToolBar zoomCoolBar;

	public SimViewerGraph getGraph() {
		return graph;
	}

	/**
	 * Create the view.
	 */
	public SimViewerView() {
		// Only the label provider is built here; all widgets wait for createPartControl, which the
		// workbench calls once it has a parent composite.
		labelProvider = new SimViewerTreeLabelProvider();
	}

	/**
	 * 
	 * In standalone mode, ZEST controls (such as the Zoom control) are
	 * displayed. In non-standalone mode, these controls are not displayed.
	 */
	public boolean isStandalone() {
		// Because this returns false, createPartControl builds a two-column bottom bar and never
		// creates zoomCoolBar; a subclass that returns true gets a three-column bar with the zoom
		// toolbar.
		return false;
	}

	/**
	 * Create contents of the view part.
	 * @param parent
	 */
	@Override
	public void createPartControl(final Composite parent) {

		// Each child below picks its region of this border layout through the BorderLayout
		// constant it is given as layout data: graph CENTER, tree column WEST, status column EAST,
		// toolbars SOUTH.
		parent.setLayout(new BorderLayout(0, 0));

		// Graph viewer for main display area
		graphViewer = new GraphViewer(parent, SWT.BORDER) {
			@Override
			protected Widget doFindItem(Object element) {
				// Graph nodes are their own widgets
				if (element instanceof ModelGraphNode) {
					return (Widget) element;
				}

				return super.doFindItem(element);
			}
		};

		// setControl makes the viewer work on this SimViewerGraph, which is also given the view so
		// it can call back into it.
		graph = new SimViewerGraph(parent, SWT.BORDER, this);
		graph.setLayoutData(BorderLayout.CENTER);
		graphViewer.setControl(graph);
		graphViewer.setNodeStyle(4);
		graphViewer
				.setConnectionStyle(2);

		LayoutAlgorithm layoutAlgorithm = new SpringLayoutAlgorithm(
				LayoutStyles.NONE);
		// The false argument sets the spring layout without running it now; the graph is still
		// empty at this point.
		graphViewer.setLayoutAlgorithm(layoutAlgorithm, false);

		// Registering the graph viewer makes its selections visible to other workbench parts; when
		// the view is built without a site, this step is skipped.
		if (this.getSite() != null) {
			this.getSite().setSelectionProvider(this.graphViewer);
		}

		// One colour is reused as the background of every panel, label and toolbar below so the
		// side and bottom areas match.
		final Color backgroundColor = SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT);
		// Left column: a one-column grid stacking the tree heading, the model tree, the property
		// heading and the property viewer, in creation order.
		Composite composite = new org.eclipse.swt.widgets.Group(parent, SWT.BORDER);
		composite.setLayoutData(BorderLayout.WEST);
		composite.setLayout(new GridLayout(1, false));
		composite.setBackground(backgroundColor);

		final Label lblTree = new Label(composite, SWT.NONE);
		lblTree.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		lblTree.setText("Simulation Models");
		lblTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblTree.setBackground(backgroundColor);
		simTreeViewer = new TreeViewer(composite, SWT.BORDER);
		// The content provider gets the root coupled model later, when refreshOutline calls
		// setInput.
		simTreeViewer.setContentProvider(new ModelContentProvider());
		simTreeViewer.setLabelProvider(labelProvider);
		simTreeViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));

		// Only AtomicModel selections react here; anything else leaves both the property viewer
		// and the graph unchanged.
		simTreeViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						// Display model in table when selected

						StructuredSelection selection = ((StructuredSelection) (event
								.getSelection()));
						Object o = selection.getFirstElement();
						if (o instanceof AtomicModel) {

							// modelPropViewer is only assigned further down in this method, after
							// this listener is registered, hence the null check.
							if (modelPropViewer != null) {
								if (o instanceof StateVariableBased) {
									modelPropViewer
											.setInput(new Object[] { o });
								} else {
									modelPropViewer.setInput(null);
								}
							}

							// Looks up the graph node built for the chosen model and selects it
							// with reveal set to true, so the graph scrolls to show it.
							graphViewer
									.setSelection(
											new StructuredSelection(graph
													.getModelNodeMap().get(o)),
											true);
						}
					}
				});

		// Any graph selection clears the property viewer unless its first element is
		// StateVariableBased, then hands the same selection to the tree.
		graphViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = ((StructuredSelection) (event
						.getSelection()));
				Object o = selection.getFirstElement();

				if (modelPropViewer != null) {
					if (o instanceof StateVariableBased) {
						modelPropViewer.setInput(new Object[] { o });
					} else {
						modelPropViewer.setInput(null);
					}
				}

				// The graph selection is passed on unchanged, so the tree shows it only where it
				// holds the same objects.
				simTreeViewer.setSelection(event.getSelection(), true);
			}
		});

		Label lblProp = new Label(composite, SWT.NONE);
		lblProp.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		lblProp.setText("User-Defined Variables");
		lblProp.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 3));
		lblProp.setBackground(backgroundColor);

		modelPropViewer = new ModelPropertyViewer(composite);

		// The property sheet builds its rows from this root entry, and its source provider is
		// given this view to resolve the objects set as input.
		PropertySheetEntry root = new PropertySheetEntry();
		root.setPropertySourceProvider(new ModelPropertySourceProvider(this));
		modelPropViewer.setRootEntry(root);
		// Under the column's GridLayout, the layout data set next decides the final size; these
		// bounds only act until the first layout pass.
		modelPropViewer.getControl().setBounds(0, 0, 200, 600);
		modelPropViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		new ControlResizer(composite, ControlResizer.SIDE_RIGHT);

		// Right hand status column

		scrComp = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		
		
		scrComp.setLayoutData(BorderLayout.EAST);
		scrComp.setExpandVertical(true);
		scrComp.setExpandHorizontal(true);
		scrComp.setLayout(new GridLayout(1, false));
		scrComp.setBackground(backgroundColor);

		new ControlResizer(scrComp, ControlResizer.SIDE_LEFT);

		Composite comp = new Composite(scrComp, SWT.NONE);
		
		comp.setLayout(new GridLayout(1, false));
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		comp.setBackground(backgroundColor);
		
		// comp is the single content control of the scrolled composite, and every status widget is
		// built inside it.
		scrComp.setContent(comp);
		
		
		
		new ControlResizer(comp, ControlResizer.SIDE_LEFT, scrComp);

		// Create overflow space at top of status column
		Label lbl = new Label(comp, SWT.NONE);
		// This filler and the matching one after the status group both grab spare vertical space,
		// so the group sits between two flexible gaps.
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		lbl.setBackground(backgroundColor);

		new ControlResizer(lbl, ControlResizer.SIDE_LEFT, scrComp);

		// Two-column grid: the status line spans both columns, then each row pairs a caption with
		// its value label.
		grpSimulationStatus = new Group(comp, SWT.NONE);
		grpSimulationStatus.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4));
		grpSimulationStatus.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		grpSimulationStatus.setLayout(new GridLayout(2, false));
		grpSimulationStatus.setText("Simulation Status");
		grpSimulationStatus.setBackground(backgroundColor);

		// Shows "No Simulation Loaded" until other code changes it through getLblSimulationstatus.
		lblSimulationstatus = new Label(grpSimulationStatus, SWT.CENTER);
		lblSimulationstatus.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		GridData gd_lblSimulationstatus = new GridData(SWT.FILL, SWT.FILL, false,
				false, 2, 1);
		lblSimulationstatus.setLayoutData(gd_lblSimulationstatus);
		lblSimulationstatus.setText("No Simulation Loaded");
		lblSimulationstatus.setBackground(backgroundColor);

		Label label = new Label(grpSimulationStatus, SWT.NONE);
		label.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD | SWT.ITALIC));
		label.setText("Time");
		label.setBackground(backgroundColor);

		lblSimulationTimeValue = new Label(grpSimulationStatus, SWT.NONE);
		lblSimulationTimeValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblSimulationTimeValue.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblSimulationTimeValue.setAlignment(SWT.LEFT);
		lblSimulationTimeValue.setBackground(backgroundColor);

		Label lblLastEvent = new Label(grpSimulationStatus, SWT.NONE);
		lblLastEvent.setAlignment(SWT.RIGHT);
		lblLastEvent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblLastEvent.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblLastEvent.setText("Last Event");
		lblLastEvent.setBackground(backgroundColor);

		lblLastEventValue = new Label(grpSimulationStatus, SWT.RIGHT);
		lblLastEventValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblLastEventValue.setBackground(backgroundColor);

		Label lblNextEvent = new Label(grpSimulationStatus, SWT.NONE);
		lblNextEvent.setAlignment(SWT.RIGHT);
		lblNextEvent.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblNextEvent.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblNextEvent.setText("Next Event");
		lblNextEvent.setBackground(backgroundColor);

		lblNextEventValue = new Label(grpSimulationStatus, SWT.RIGHT);
		lblNextEventValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblNextEventValue.setBackground(backgroundColor);

		Label lblIterationsRan = new Label(grpSimulationStatus, SWT.NONE);
		lblIterationsRan.setAlignment(SWT.RIGHT);
		lblIterationsRan.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false, 1, 1));
		lblIterationsRan.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblIterationsRan.setText("Iterations");
		lblIterationsRan.setBackground(backgroundColor);

		lblIterationsValue = new Label(grpSimulationStatus, SWT.RIGHT);
		lblIterationsValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblIterationsValue.setBackground(backgroundColor);
		// Two empty labels fill one whole row of the two-column grid, leaving a blank line between
		// the event rows and the Transitions section; the same happens at the next two spacer
		// pairs.
		new Label(grpSimulationStatus, SWT.NONE);
		new Label(grpSimulationStatus, SWT.NONE);

		Label lblTransitions = new Label(grpSimulationStatus, SWT.NONE);
		lblTransitions.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD | SWT.ITALIC));
		lblTransitions.setText("Transitions");
		lblTransitions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,false, 1, 1));
		lblTransitions.setAlignment(SWT.CENTER);
		lblTransitions.setBackground(backgroundColor);

		lblTransitionsValue = new Label(grpSimulationStatus, SWT.CENTER);
		lblTransitionsValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblTransitionsValue.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblTransitionsValue.setBackground(backgroundColor);

		Label lblInternal = new Label(grpSimulationStatus, SWT.NONE);
		lblInternal.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblInternal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblInternal.setAlignment(SWT.RIGHT);
		lblInternal.setText("Internal");
		lblInternal.setBackground(backgroundColor);

		lblInternalvalue = new Label(grpSimulationStatus, SWT.RIGHT);
		lblInternalvalue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblInternalvalue.setBackground(backgroundColor);

		Label lblExternal = new Label(grpSimulationStatus, SWT.NONE);
		lblExternal.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblExternal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblExternal.setAlignment(SWT.RIGHT);
		lblExternal.setText("External");
		lblExternal.setBackground(backgroundColor);

		lblExternalValue = new Label(grpSimulationStatus, SWT.RIGHT);
		lblExternalValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblExternalValue.setBackground(backgroundColor);

		Label lblConfluent = new Label(grpSimulationStatus, SWT.NONE);
		lblConfluent.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblConfluent.setAlignment(SWT.RIGHT);
		lblConfluent.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblConfluent.setText("Confluent");
		lblConfluent.setBackground(backgroundColor);

		lblConfluentvalue = new Label(grpSimulationStatus, SWT.RIGHT);
		lblConfluentvalue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblConfluentvalue.setBackground(backgroundColor);

		new Label(grpSimulationStatus, SWT.NONE);
		new Label(grpSimulationStatus, SWT.NONE);

		Label lblModels = new Label(grpSimulationStatus, SWT.NONE);
		lblModels.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD | SWT.ITALIC));
		lblModels.setText("Models");
		lblModels.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));
		lblModels.setAlignment(SWT.CENTER);
		lblModels.setBackground(backgroundColor);

		lblModelsvalue = new Label(grpSimulationStatus, SWT.CENTER);
		lblModelsvalue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
				false, 1, 1));
		lblModelsvalue.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblModelsvalue.setBackground(backgroundColor);

		Label lblAtomic = new Label(grpSimulationStatus, SWT.NONE);
		lblAtomic.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblAtomic.setAlignment(SWT.RIGHT);
		lblAtomic.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblAtomic.setText("Atomic");
		lblAtomic.setBackground(backgroundColor);

		lblAtomicvalue = new Label(grpSimulationStatus, SWT.RIGHT);
		lblAtomicvalue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblAtomicvalue.setBackground(backgroundColor);

		Label lblCoupled = new Label(grpSimulationStatus, SWT.NONE);
		lblCoupled.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblCoupled.setAlignment(SWT.RIGHT);
		lblCoupled.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblCoupled.setText("Coupled");
		lblCoupled.setBackground(backgroundColor);

		lblCoupledvalue = new Label(grpSimulationStatus, SWT.RIGHT);
		lblCoupledvalue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblCoupledvalue.setBackground(backgroundColor);

		new Label(grpSimulationStatus, SWT.NONE);
		new Label(grpSimulationStatus, SWT.NONE);
		
		// Runs only after every row exists: the group's preferred width, for example 240 pixels,
		// becomes the minimum width of the scrolled content, and scroll bars appear below it.
		grpSimulationStatus.setSize(grpSimulationStatus.computeSize(SWT.DEFAULT,SWT.DEFAULT));
		scrComp.setMinWidth(grpSimulationStatus.getSize().x);
		
		new ControlResizer(grpSimulationStatus, ControlResizer.SIDE_LEFT, scrComp);

		lbl = new Label(comp, SWT.NONE);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		lbl.setBackground(backgroundColor);
		
		new ControlResizer(lbl, ControlResizer.SIDE_LEFT, scrComp);
		
		Composite bottomComposite = new Composite(parent, SWT.BORDER);
		bottomComposite.setLayoutData(BorderLayout.SOUTH);

		// The third column exists only for the standalone zoom toolbar.
		if (!isStandalone())
			bottomComposite.setLayout(new GridLayout(2, false));
		else
			bottomComposite.setLayout(new GridLayout(3, false));


		bottomComposite.setBackground(backgroundColor);

		ToolBar toolBar = new ToolBar(bottomComposite, SWT.FLAT | SWT.RIGHT
				 | SWT.SHADOW_OUT | SWT.BORDER);
		toolBar.setBackground(backgroundColor);
		// Action toolbar: each item gets a listener built with this view, so its action can reach
		// the graph, the labels and the job.
		toolBar.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true, 3, 1));

		final ToolItem tltmRestart = new ToolItem(toolBar, SWT.NONE);
		
		tltmRestart.setImage(getPluginIcon("icons/restart32.gif"));
		tltmRestart.setText("Restart");
		tltmRestart.addSelectionListener(new Restart(this));

		final ToolItem tltmPause = new ToolItem(toolBar, SWT.NONE);
		tltmPause.setImage(getPluginIcon("icons/pause32.gif"));
		tltmPause.setText("Pause");
		tltmPause.addSelectionListener(new Pause(this));

		final ToolItem tltmStop = new ToolItem(toolBar, SWT.NONE);
		tltmStop.setImage(getPluginIcon("icons/stop32.gif"));
		tltmStop.setText("Stop");
		tltmStop.addSelectionListener(new Stop(this));

		final ToolItem tltmPlay = new ToolItem(toolBar, SWT.NONE);
		tltmPlay.setImage(getPluginIcon("icons/run32.gif"));
		tltmPlay.setText("Run");
		tltmPlay.addSelectionListener(new Run(this));

		final ToolItem tltmView = new ToolItem(toolBar, SWT.NONE);
		tltmView.setImage(getPluginIcon("icons/runView32.gif"));
		tltmView.setText("View");
		tltmView.addSelectionListener(new RunView(this));

		final ToolItem tltmStep = new ToolItem(toolBar, SWT.NONE);
		tltmStep.addSelectionListener(new StepRun(this));
		tltmStep.setImage(getPluginIcon("icons/stepRun32.gif"));
		tltmStep.setText("Step");

		final ToolItem runToItem = new ToolItem(toolBar, SWT.NONE);
		runToItem.addSelectionListener(new RunTo(this));
		runToItem.setText("Run to...");
		runToItem.setImage(getPluginIcon("icons/runTo32.gif"));

		final ToolItem refreshItem = new ToolItem(toolBar, SWT.NONE);
		refreshItem.addSelectionListener(new RefreshGraph(this));
		refreshItem.setText("Refresh View");
		refreshItem.setImage(getPluginIcon("icons/refresh32.gif"));
		
		// Zoom bar: a text label contribution followed by a zoom combo tied to getZoomableViewer;
		// update(true) creates the items and pack sizes the bar to them.
		if (isStandalone()) {
			zoomCoolBar = new ToolBar(bottomComposite, SWT.FLAT | SWT.RIGHT
					 | SWT.SHADOW_OUT | SWT.BORDER);
			zoomCoolBar.setBackground(backgroundColor);
			IToolBarManager tbManager = new ToolBarManager(zoomCoolBar);
			tbManager.add(new ControlContribution("label") {
	
				@Override
				protected Control createControl(final Composite parent) {
	
					Label zoomLabel = new Label(parent, SWT.LEFT);
					zoomLabel.setText("Zoom: ");
					zoomLabel.setBackground(backgroundColor);
					zoomLabel.setFont(com.swtdesigner.SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
					return zoomLabel;
				}
	
			});
	
			tbManager.add(new ZoomContributionViewItem(this));
			tbManager.update(true);
	
			zoomCoolBar.pack(true);
		}

		// The toolBar variable is reused for a second, end-aligned toolbar holding the two check
		// items; the action toolbar is not touched again.
		toolBar = new ToolBar(bottomComposite, SWT.FLAT | SWT.RIGHT
				 | SWT.SHADOW_OUT | SWT.BORDER);
		toolBar.setBackground(backgroundColor);
		toolBar.setLayoutData(new GridData(SWT.END, SWT.FILL, false, false, 1, 1));

		// Both the normal and the default selection events toggle the graph state. Each event
		// flips it, so the graph stays in step with the check state only while each click sends a
		// single event.
		tltmDisplayPorts = new ToolItem(toolBar, SWT.CHECK);
		tltmDisplayPorts.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				graph.toggleDisplayNodePorts();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				graph.toggleDisplayNodePorts();
			}
		});
		tltmDisplayPorts.setText("Display Ports");
		// Both check items start with the unchecked icon; this method never changes it when they
		// are toggled.
		tltmDisplayPorts.setImage(getPluginIcon("icons/unchecked.png"));

		tltmDisplayConnections = new ToolItem(toolBar, SWT.CHECK);
		tltmDisplayConnections.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				graph.toggleHideConnections();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				graph.toggleHideConnections();
			}
		});
		tltmDisplayConnections.setText("Display Connections");
		tltmDisplayConnections.setImage(getPluginIcon("icons/unchecked.png"));

		// Runs last because the hooks may use the widgets created above; createActions and
		// initializeMenu are empty here, and initializeToolBar needs a view site.
		createActions();
		initializeToolBar();
		initializeMenu();
	}

	public ToolItem getTltmDisplayConnections() {
		return tltmDisplayConnections;
	}

	public ToolItem getTltmDisplayPorts() {
		return tltmDisplayPorts;
	}

	/**
	 * Get an image from this plug-in by name.
	 * 
	 * @param iconName
	 *            Name of the icon (include sub folders).
	 * 
	 * @return Image requested.
	 */
	public Image getPluginIcon(String iconName) {
		// The image is loaded from this plug-in's bundle by path, for example "icons/run32.gif".
		return ResourceManager.getPluginImage(
				"com.lanmelio.devs.simviewer.ui", iconName);
	}

	/**
	 * Create the actions.
	 */
	protected void createActions() {
	}

	/**
	 * Initialize the toolbar.
	 */
	protected void initializeToolBar() {
		// Adds a zoom item to the view's own toolbar, so zooming is available even when
		// isStandalone() is false and the bottom zoom bar is not built.
		IToolBarManager toolbarManager = getViewSite().getActionBars()
				.getToolBarManager();
		toolbarManager.add(new ZoomContributionViewItem(this));

	}

	/**
	 * Initialize the menu.
	 */
	protected void initializeMenu() {

	}

	/**
	 * Set the focus.
	 */
	@Override
	public void setFocus() {
	}

	/**
	 * @see IZoomableWorkbenchPart#getZoomableViewer()
	 */
	@Override
	public AbstractZoomableViewer getZoomableViewer() {
		// Both zoom contributions use this method to find the viewer they scale.
		return graphViewer;
	}

	/**
	 * Display the specified model in the overhead view referred to by the
	 * viewer.
	 * 
	 * @param model
	 *            The root model of the whole simulation path. All top level
	 *            models should be either CoupledModel, or AtomicModels added to
	 *            a default CoupledModel. To load an AtomicModel directly, use
	 *            the overloaded version viewModel(AtomicModel ...);
	 */
	public void viewModel(CoupledModel model) {
		// Null options are passed straight through to the graph's loadModel.
		viewModel(model, null);
	}

	/**
	 * 
	 * @param model
	 * @param options
	 */
	public void viewModel(CoupledModel model, SimulationOptions options) {
		// The root is recorded before the graph loads, so code reached during loadModel already
		// sees it through getRootModel.
		rootModel = model;
		graph.loadModel(model, options);
		refreshOutline(model);
		// The property sheet showed a model of the previous load; it stays empty until a pick.
		modelPropViewer.setInput(null);
	}

	/**
	 * Sets the given model as input of the model tree.
	 * 
	 * @param rootModel
	 */
	public void refreshOutline(CoupledModel rootModel) {
		simTreeViewer.setInput(rootModel);
	}

	/**
	 * 
	 * @param model
	 */
	public void viewModel(AtomicModel model) {
		viewModel(model, null);
	}

	/**
	 * 
	 * @param model
	 * @param options
	 */
	public void viewModel(AtomicModel model, SimulationOptions options) {
		// A coupled model given as an atomic one is loaded as it is, without a wrapper around it.
		if (model instanceof CoupledModel) {
			viewModel((CoupledModel) model, options);
			return;
		}

		// The wrapper takes the child's name, which is what isWrapper checks to recognise it
		// later.
		CoupledModel coupledModel = new CoupledModelImpl(model.getName());
		coupledModel.addChildModel(model);

		// For each input port of the child, the wrapper gets a port with the same name and type
		// and a coupling into the child; for example, an input "in" yields wrapper.in -> child.in.
		for (Port<?> p : model.getInputPorts()) {
			((CoupledModelImpl) coupledModel).addInputPort(p.getName(),
					p.getType());
			coupledModel.addCoupling(coupledModel.getInputPort(p.getName()), p);
		}
		// Output ports are mirrored the other way, as child.out -> wrapper.out, so the wrapper's
		// external ports match the child's.
		for (Port<?> p : model.getOutputPorts()) {
			((CoupledModelImpl) coupledModel).addOutputPort(p.getName(),
					p.getType());
			coupledModel.addCoupling(p, coupledModel.getOutputPort(p.getName()));
		}

		viewModel(coupledModel, options);
	}

	/**
	 * Whether the model is one of the viewer's wrappers: viewModel and the graph wrap a single
	 * model in a coupled model that carries its name.
	 */
	public static boolean isWrapper(CoupledModel model) {
		// True for exactly one child whose name equals the parent's name. For example, viewing
		// atomic model "gen" creates wrapper "gen" holding "gen", which matches. A model with two
		// children, or none, never matches, and a user-built coupled model meeting both conditions
		// is treated as a wrapper too.
		return model.getChildren().size() == 1
				&& model.getName().equals(model.getChildren().get(0).getName());
	}

	public CoupledModel getRootModel() {
		// Before createPartControl this returns null whatever rootModel holds; after it, this is
		// null until the first viewModel call.
		if (graph == null) {
			// Graph hasn't been built yet
			return null;
		}
		return rootModel;
	}
 
	/**
	 * Sets the "Next Event:" label in the status panel
	 * NaN for no value or Infinity means none in future
	 * 
	 * @param value
	 */
	public void setNextEventValue(Double value){
		String text;
		// Infinity shows as "Infinity", NaN as an empty label, and any other value is rounded to
		// three decimals: 2.34567 becomes round(2345.67) = 2346, then 2346 / 1000.0 = 2.346, shown
		// as "2.346"; 5 is shown as "5.0".
		if (value.isInfinite()) text = "Infinity";
		else if (value.isNaN()) text = "";
		else text = Double.toString(Math.round(value*1000)/1000.0);
		lblNextEventValue.setText(text);
	}
	
	/**
	 * Sets the "Last Event:" label in the status panel 
	 * NaN for no value
	 * 
	 * @param value
	 */
	public void setLastEventValue(Double value){
		String text;
		// Same formatting as the next-event value: infinite, NaN, or rounded to three decimals, so
		// 0.1234 shows as "0.123".
		if (value.isInfinite()) text = "Infinity";
		else if (value.isNaN()) text = "";
		else text = Double.toString(Math.round(value*1000)/1000.0);
		lblLastEventValue.setText(text);
	}
	
	/**
	 * Sets the "Time:" label in the status panel 
	 * NaN for no value
	 * 
	 * @param value
	 */
	public void setSimulationTimeValue(Double value){
		String text;
		// Same three-way formatting; for example, a time of 12.0005 rounds to 12001 thousandths
		// and shows as "12.001".
		if (value.isInfinite()) text = "Infinity";
		else if (value.isNaN()) text = "";
		else text = Double.toString(Math.round(value*1000)/1000.0);
		lblSimulationTimeValue.setText(text);
	}

	/**
	 * @return the lblTransitionsValue
	 */
	public Label getLblTransitionsValue() {
		return lblTransitionsValue;
	}

	/**
	 * @return the lblConfluentvalue
	 */
	public Label getLblConfluentvalue() {
		return lblConfluentvalue;
	}

	/**
	 * @return the lblInternalvalue
	 */
	public Label getLblInternalvalue() {
		return lblInternalvalue;
	}

	/**
	 * @return the lblAtomicvalue
	 */
	public Label getLblAtomicvalue() {
		return lblAtomicvalue;
	}

	/**
	 * @return the lblExternalValue
	 */
	public Label getLblExternalValue() {
		return lblExternalValue;
	}

	/**
	 * @return the lblModelsvalue
	 */
	public Label getLblModelsvalue() {
		return lblModelsvalue;
	}

	/**
	 * @return the lblCoupledvalue
	 */
	public Label getLblCoupledvalue() {
		return lblCoupledvalue;
	}

	/**
	 * @return the lblSimulationstatus
	 */
	public Label getLblSimulationstatus() {
		return lblSimulationstatus;
	}
	
	/**
	 * Associate a job with the SimViewer (linked to current simulation)
	 */
	public void setCurrentJob(Job currentJob) {
		// The view only keeps the reference; it does not schedule or watch the job, and passing
		// null clears it.
		this.currentJob = currentJob;
	}

	/**
	 * Get the current job associated with the SimViewer, null if none
	 * @return currentJob
	 */
	public Job getCurrentJob(){
		// Null until setCurrentJob has been called with a job.
		return this.currentJob;
	}

	/**
	 * @return the lblIterationsValue
	 */
	public Label getLblIterationsValue() {
		return lblIterationsValue;
	}

	/**
	 * @return the modelPropViewer
	 */
	public ModelPropertyViewer getModelPropViewer() {
		return modelPropViewer;
	}
}
