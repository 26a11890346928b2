/*
 * Lays out an audit series editor page: a control row with a graph-type combo and a stacked area
 * for per-graph controls, then a separator, then a stacked graph area. Subclasses fill both stacks
 * in createGraphs by adding one GraphDescriptor per graph. The descriptor array, the combo items
 * and the stored "graphKind" presentation parameter share one index, so a combo choice brings that
 * graph and its controls to the top of both stacks. setEditor must run before createPage, because
 * it builds the widget factory that every control is made with.
 */
package com.lanrivia.assist.eclipse.analysis.ui.audit.series.page;

import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeries;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditSeriesPresentation;
import com.lanrivia.assist.eclipse.analysis.ui.audit.series.editor.AuditSeriesEditor;
import com.lanrivia.assist.eclipse.core.ui.util.WidgetFactory;
import com.lanrivia.eclipse.analysis.utilities.ui.widget.GriddedGraph;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class AbstractAuditSeriesPresentationPage implements AuditSeriesPresentationPage
{

public AbstractAuditSeriesPresentationPage()
{
	// The map is keyed by descriptor kind and is filled in createGraphRegion.
	graphDescriptorMap = new HashMap();
}


	private AuditSeriesPresentation presentation;

	public AuditSeriesPresentation getPresentation()
	{
		return presentation;
	}

	public void setPresentation(AuditSeriesPresentation value)
	{
		presentation = value;
	}


	AuditSeriesEditor editor;

	public AuditSeriesEditor getEditor()
	{
		return editor;
	}

	public void setEditor(AuditSeriesEditor value)
	{
		editor = value;

		// The factory comes from the editor's display, and createPage and every create helper use
		// it, so the editor must be set before any widgets are built.
		widgetFactory = new WidgetFactory(editor.getSite().getShell().getDisplay());
	}


	private AuditSeries auditSeries;

	public AuditSeries getAuditSeries()
	{
		return auditSeries;
	}

	public void setAuditSeries(AuditSeries value)
	{
		auditSeries = value;
	}


	public void dispose()
	{
	}

	/**
	 * The control region is built before the graph region because createGraphRegion passes
	 * controlRegion to createGraphs as the parent for each graph's control bar.
	 */
	public void createPage(Composite parent)
	{
		// Create the Shared Control Region
		createControlRegion(parent);

		// Create the separator.
		Label separator = widgetFactory.createLabel(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Create the Graph Region (which has the Graph's StackLayout)
		createGraphRegion(parent);

		// initialize the gui state
		int graphKind = getGraphKind();
		// The index is valid for the combo because the combo items were added in descriptor order.
		graphKindCombo.select(graphKind);

		// show the selected graph and its controls
		controlLayout.topControl = getControlControl(graphKind);
		// If no kind is stored, or the stored kind is unknown, getGraphKind gives 0, so the first
		// descriptor's graph and controls are shown.
		graphLayout.topControl = graphDescriptors[graphKind].getGraphControl();
	}

	/**
	 * A descriptor whose control is null, such as a table view, falls back to the empty label, so
	 * the control stack always gets a non-null top control.
	 */
	private Control getControlControl(int graphKind)
	{
		Control theControlControl = graphDescriptors[graphKind].getControlControl();
		if (theControlControl == null)
			theControlControl = emptyControlRegion;
		return theControlControl;
	}

	protected void createControlRegion(Composite parent)
	{
		// Create the the Control Region  (putting it all in a composite allows it's contents to happily wrap.)
		Composite controlRegionPanel = widgetFactory.createComposite(parent, SWT.NONE);
		GridLayout controlRegionLayout = new GridLayout();
		// There are two columns, so the graph-type chooser and the per-graph control stack sit
		// side by side.
		controlRegionLayout.numColumns = 2;
		controlRegionPanel.setLayout(controlRegionLayout);
		controlRegionPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Create the graph kind chooser
		createGraphKindChooser(controlRegionPanel);

		// create the anchor point
		controlRegion = widgetFactory.createComposite(controlRegionPanel, SWT.NONE);
		this.controlLayout = new StackLayout();
		controlRegion.setLayout(controlLayout);
		controlRegion.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// create a component for the layout's default top control
		emptyControlRegion = widgetFactory.createLabel(controlRegion, SWT.NONE);
	}

	/**
	 * The checkbox starts from the "<graphKind>.showGrid" parameter, which defaults to false. The
	 * listener persists each toggle and applies it to the graph.
	 */
	protected void createShowGridCheckbox(Composite controlRegion, String graphKind, GriddedGraph graph)
	{
		// Create the showGrid checkbox.
		Button showGridButton = getWidgetFactory().createButton(controlRegion, SWT.CHECK);
		showGridButton.setText("Show grid lines");
		boolean showGrid = getShowGrid(graphKind);
		showGridButton.setSelection(showGrid);
		showGridButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		// Add a selection listener to the show grid button
		new AbstractAuditSeriesPresentationPage.ShowGridListener(this, showGridButton, graphKind, graph);
	}

	/**
	 * The constructor registers the listener on the checkbox itself, which is why callers can
	 * create it without keeping a reference.
	 */
	public static class ShowGridListener extends SelectionAdapter
	{
		private Button showGridCheckbox;
		private String graphKind;
		private GriddedGraph graph;
		final AbstractAuditSeriesPresentationPage page;

		public ShowGridListener(AbstractAuditSeriesPresentationPage page, Button showGridCheckbox, String graphKind, GriddedGraph graph)
		{
			this.page = page;
			this.showGridCheckbox = showGridCheckbox;
			this.graphKind = graphKind;
			this.graph = graph;
			showGridCheckbox.addSelectionListener(this);
		}

		public void widgetSelected(SelectionEvent event)
		{
			boolean showGrid = showGridCheckbox.getSelection();
			// The value is stored in the presentation first and then applied to the graph. For
			// kind "line" the parameter written is "line.showGrid".
			page.setShowGrid(graphKind, showGrid);
			graph.setShowsGrid(showGrid);
		}
	}

	CCombo graphKindCombo;

	protected void createGraphKindChooser(Composite parent)
	{
		// Create the composite
		Composite chooserPanel = widgetFactory.createComposite(parent, SWT.NONE);
		GridLayout chooserLayout = new GridLayout();
		chooserLayout.numColumns = 2;
		chooserPanel.setLayout(chooserLayout);
		chooserPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		// Create the graph type label and combo box
		Label graphPositionLabel = widgetFactory.createLabel(chooserPanel, SWT.NONE);
		graphPositionLabel.setText("Graph type");
		graphPositionLabel.setLayoutData(new GridData());
		graphKindCombo = widgetFactory.createCCombo(chooserPanel, SWT.DROP_DOWN | SWT.BORDER);
		graphKindCombo.setLayoutData(new GridData());

		// Add a listener to the graphKindCombo
		graphKindCombo.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// The combo index equals the descriptor index. The editor is marked dirty
					// because the new kind was just written into the presentation.
					setGraphKind(graphKindCombo.getSelectionIndex());
					editor.markDirty(false);
				}
			});
	}

	private Composite controlRegion;
	private StackLayout controlLayout;
	private Label emptyControlRegion;

	private Composite graphRegion;
	private StackLayout graphLayout;

	protected void createGraphRegion(Composite parent)
	{
		// Create the Graph Region Composite
		graphRegion = widgetFactory.createComposite(parent, SWT.NONE);
		this.graphLayout = new StackLayout();
		graphRegion.setLayout(graphLayout);
		graphRegion.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create the Graphs
		ArrayList graphDescriptorList = new ArrayList();
		createGraphs(graphRegion, controlRegion, graphDescriptorList);
		// Array order is the order in which the subclass added descriptors, and every index-based
		// lookup on this page relies on that order.
		graphDescriptors = (GraphDescriptor[])graphDescriptorList.toArray(new GraphDescriptor[graphDescriptorList.size()]);
	// Populate the descriptor map and the graph kind combo
		for(int i = 0; i < graphDescriptors.length; i++)
		{
			// The map and the combo are filled in the same loop, so combo item i always names
			// graphDescriptors[i].
			graphDescriptorMap.put(graphDescriptors[i].getKind(), graphDescriptors[i]);
			graphKindCombo.add(graphDescriptors[i].getName());
		}
	}

	// Client Page Should Override to create graphs
	protected abstract void createGraphs(Composite parent, Composite compfles, ArrayList graphList);

	private HashMap graphDescriptorMap;
	private GraphDescriptor[] graphDescriptors;
	private WidgetFactory widgetFactory;

	protected WidgetFactory getWidgetFactory()
	{
		return widgetFactory;
	}

	protected int getGraphKind()
	{
		// For descriptors "line" and "table", a stored "table" gives 1, while a missing or unknown
		// value gives 0 via the fallback below.
		String graphKind = getPresentation().getStringParameter("graphKind", "");
		for (int i = 0; i < graphDescriptors.length; i++)
		{
			if (graphDescriptors[i].getKind().equals(graphKind))
				return i;
		}
		return 0;
	}

	protected void setGraphKind(int value)
	{
		int currentKind = getGraphKind();
		// Because unknown kinds read as 0, choosing index 0 while nothing is stored returns here
		// without writing the parameter.
		if (currentKind == value)
			return;

		getPresentation().setParameter("graphKind", graphDescriptors[value].getKind());

		GraphDescriptor graphDescriptor = graphDescriptors[value];
		// graphLayout is null until createGraphRegion has run, and in that case only the parameter
		// is stored. Otherwise both stacks get new top controls, and layout() makes them show.
		if (graphLayout != null)
		{
			controlLayout.topControl = getControlControl(value);
			controlRegion.layout();
			graphLayout.topControl = graphDescriptor.getGraphControl();
			graphRegion.layout();
		}
	}

	protected GraphDescriptor getCurrentGraph()
	{
		return graphDescriptors[getGraphKind()];
	}

	protected boolean getShowGrid(String graphKind)
	{
		// The key is the kind plus a suffix, for example "table.showGrid".
		return getPresentation().getBooleanParameter(graphKind + '.' + "showGrid", false);
	}

	protected void setShowGrid(String graphKind, boolean value)
	{
		getPresentation().setParameter(graphKind + '.' + "showGrid", value);
	}

	/**
	 * kind is the value stored under "graphKind", name is the combo label, graphControl sits in
	 * the graph stack, and controlControl may be null.
	 */
	public static class GraphDescriptor
	{
		private String kind;
		private String name;
		private Control graphControl;
		private Control controlControl;

		public GraphDescriptor(String kind, String name, Control graphControl, Control controlControl)
		{
		super();
			this.kind = kind;
			this.name = name;
			this.graphControl = graphControl;
			this.controlControl = controlControl;
		}

		public String getKind()
		{
			return kind;
		}

		public String getName()
		{
			return name;
		}

		public Control getGraphControl()
		{
			return graphControl;
		}

		public Control getControlControl()
		{
			return controlControl;
		}
	}

	protected void traceAuditSeriesData()
	{
		// Sends the series data to its trace under a fixed debug option path.
		getAuditSeries().traceData("com.lanrivia.assist.eclipse.analysis.ui/debug/auditSeriesEditor");
	}

}
