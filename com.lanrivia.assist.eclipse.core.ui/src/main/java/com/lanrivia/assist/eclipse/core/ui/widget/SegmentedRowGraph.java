/*
 * Wraps a gridded graph widget around a segmented-row painter and exposes the painter's segment
 * colors, bar style, bar spacing and value spacing as widget methods that repaint after each
 * change. A static demo opens a dialog whose custom area holds one such graph. That graph is fed
 * fixed sample data: four product lines, each split into two segments, with matching value-axis
 * labels and tooltips.
 */
package com.lanrivia.assist.eclipse.core.ui.widget;

import com.lanrivia.eclipse.analysis.utilities.ui.widget.GriddedGraph;
import com.lanrivia.swt.graph.data.SegmentedBarGraphData;
import com.lanrivia.swt.graph.painter.SegmentedRowGraphPainter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SegmentedRowGraph extends GriddedGraph {

	/**
	 * The graph data or model, for this graph.
	 */
	protected SegmentedBarGraphData graphData;
	/**
	 * Create a SegmentedRowGraph with the supplied SWT style.
	 *
	 * @param parent The parent composite for this graph.
	 * @param style The SWT style constant for this graph.
	 */
	public SegmentedRowGraph(Composite parent, int style) {
		// The painter is built on the parent's display and handed to the superclass, so the cast
		// in getSegmentedRowGraphPainter only holds while this constructor supplies that painter
		// type.
		super(parent, style, new SegmentedRowGraphPainter(parent.getDisplay()));
	}
	
	/**
	 * Each setter here forwards to the painter and then calls redraw so the change shows on the
	 * next paint; the getters read straight from the painter and do not repaint.
	 */
	public void setSegmentColors(RGB[] rgbValues) {
		getSegmentedRowGraphPainter().setSegmentColors(rgbValues);
		redraw();
	}

	public void setBarStyle(int style) {
		getSegmentedRowGraphPainter().setBarStyle(style);
		redraw();
	}
	
	public int getBarSpacing() {
		return getSegmentedRowGraphPainter().getBarSpacing();
	}

	public void setBarSpacing(int spacing) {
		getSegmentedRowGraphPainter().setBarSpacing(spacing);
		redraw();
	}

	public int getValueSpacing() {
		return getSegmentedRowGraphPainter().getValueSpacing();
	}

	public void setValueSpacing(int spacing) {
		getSegmentedRowGraphPainter().setValueSpacing(spacing);
		redraw();
	}
	
	protected SegmentedRowGraphPainter getSegmentedRowGraphPainter() {
		// A different painter passed to the superclass would make this cast throw
		// ClassCastException from every setter and getter above.
		return (SegmentedRowGraphPainter)getGraphPainter();
	}

	public static void openExample() {
		// No parent shell, no image and no message text; the single OK button at index 0 is the
		// default, and the graph supplies all visible content.
		MessageDialog dialog = new MessageDialog(null, "Example Segmented Bar Graph", null, null, MessageDialog.NONE, new String[]{IDialogConstants.OK_LABEL}, 0) {
		
			// MessageDialog calls this hook while building the dialog, so the graph and its data
			// exist only once the dialog opens.
			protected Control createCustomArea(Composite parent) {
				SegmentedBarGraphData data = createGraphData();
				return createGraph(parent, SWT.NONE, data);
			}
			
			protected SegmentedRowGraph createGraph(Composite parent, int flags, SegmentedBarGraphData data) {
				SegmentedRowGraph graph = new SegmentedRowGraph(parent, flags);
				graph.setGraphData(data);
				graph.setShowsGrid(true);
				graph.setGridColor(new RGB(128,128,128));
				graph.setSegmentColors(new RGB[]{new RGB(64,64,0), new RGB(64,0,64), new RGB(0, 64, 64), 
					new RGB(64,128,0), new RGB(64,0,128), new RGB(0, 128, 64), 
					new RGB(0,64,128), new RGB(128,64,0), new RGB(128,0,64), 
					new RGB(128,128,0), new RGB(128,0,128), new RGB(0, 128, 128)});
				return graph;
			}
			
			protected SegmentedBarGraphData createGraphData () {
				return new SegmentedBarGraphData() {
					public String getGraphTitle() {
						return "Units Sold by Product Line and Gender"; 
					}
					public String getBarTitle() {
						return "Product Lines"; 
					}
					public String getValueTitle() {
						return "Units Sold"; 
					}
					public String [] getBarLabels() {
						return new String [] {
						
							"Clothing", "Jewelry", "Cosmetics", 
							"Electronics",
						
						};
					}
					
					public String[] getSegmentLabels() {
						return new String[] { "Male", "Female" };
					}
					
					// Left empty, so the sample keeps its fixed eleven value labels whatever count
					// is requested.
					public void scaleValuesToCount(int desiredValueCount) {
					}
					
					// Eleven labels from 0 to 250 in steps of 25 form the value axis.
					public String[] getValueLabels() {
						return new String[] { 
							"0", "25", "50", "75", "100", "125", "150", "175", "200", "225", "250" };
					}
						
					// One row per bar label and one column per segment label, giving four rows of
					// two (male, female).
					public double[][] getSegmentValues() {
						return new double[][] {
						
								{ .50, .30 },
                                { .30, .10 },
                                { .60, .05 },
                                { .20, .70 },
                                
								};	
					}
					
					// Each tooltip equals the matching segment value times 250, the top axis
					// label: 0.50 × 250 = 125, and 0.05 × 250 = 12.5, written as "12".
					public String[][] getSegmentToolTips() {
						return new String[][]{
						
                                { "125", "75" },
                                { "75", "25" },
                                { "150", "12" },
                                { "50", "175" },
                                
						};
					}				
				};
			}
		};	
			
		// JFace dialogs block by default, so this returns only after the dialog is closed.
		dialog.open();
	}
}
