/*
 * Shows a circle graph as a Graph whose painter is a CircleGraphPainter, created from the parent's
 * display. The wedge setters forward to that painter. Setting colors triggers an immediate redraw,
 * while setting value display does not. openExample opens a modal message dialog whose custom area
 * holds a CircleGraph. That graph is fed fixed sample data: seven labelled wedges whose values sum
 * to one, with twelve preset colors.
 */
package com.lanrivia.assist.eclipse.core.ui.widget;

import com.lanrivia.eclipse.analysis.utilities.ui.widget.Graph;
import com.lanrivia.swt.graph.data.CircleGraphData;
import com.lanrivia.swt.graph.painter.CircleGraphPainter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CircleGraph extends Graph
{
  protected CircleGraphData circleGraphData;

  /**
   * Construct a circle graph.
   * 
   * @param parent The parent composite.
   * @param style The style.
   */
  public CircleGraph( Composite parent, int style )
  {
    // The painter is built before the superclass stores it, and getCircleGraphPainter's cast
    // relies on this being a CircleGraphPainter.
    super( parent, style, new CircleGraphPainter( parent.getDisplay() ) );
  }

  /**
   * Sets the colors of the wedges.
   * @param wedgeColors The colors of the wedges.
   */
  public void setWedgeColors( RGB[] wedgeColors )
  {
    getCircleGraphPainter().setWedgeColors( wedgeColors );
    // Redraws so the new colors appear at once.
    redraw();
  }

  /**
   * Gets whether the wedge values are shown.
   * @return Whether the wedge values are shown.
   */
  public boolean getShowWedgeValues()
  {
    return getCircleGraphPainter().getShowWedgeValues();
  }

  /**
   * Sets whether the wedge values are shown.
   * @param show Whether the wedge values are shown.
   */
  public void setShowWedgeValues( boolean show )
  {
    // No redraw is requested here, so the change shows at the next repaint.
    getCircleGraphPainter().setShowWedgeValues( show );
  }

  /**
   * Gets the circle graph painter.
   * @return The circle graph painter.
   */
  protected CircleGraphPainter getCircleGraphPainter()
  {
    // The cast holds only while the painter is the one passed to super in the constructor.
    return ( CircleGraphPainter )getGraphPainter();
  }

  /**
   * Opens an example circle graph. 
   */
  public static void openExample()
  {
    // The dialog has no parent shell, title image or message, and one OK button; default index
    // MessageDialog.OK is 0, which selects that single button.
    MessageDialog messageDialog =
      new MessageDialog( null, "Example Circle Graph", null, null, MessageDialog.NONE, new String[]
      {
        IDialogConstants.OK_LABEL
      }, MessageDialog.OK )
      {
        protected Control createCustomArea( Composite parent )
        {
          CircleGraphData circleGraphData = createCircleGraphData();
          // The dialog calls this while building its contents, so the graph and its data are
          // created each time the dialog opens.
          return createCircleGraph( parent, SWT.NONE, circleGraphData );
        }

        protected CircleGraph createCircleGraph( Composite parent, int style, CircleGraphData circleGraphData )
        {
          CircleGraph circleGraph = new CircleGraph( parent, style );
          circleGraph.setGraphData( circleGraphData );
          circleGraph.setShowWedgeValues( true );
          // Twelve colors are supplied, more than the seven wedges in the sample data.
          circleGraph.setWedgeColors( new RGB[] {
            new RGB( 127, 127, 63 ),
            new RGB( 127, 63, 127 ),
            new RGB( 63, 127, 127 ),
            new RGB( 127, 191, 63 ),
            new RGB( 127, 63, 191 ),
            new RGB( 63, 191, 127 ),
            new RGB( 63, 127, 191 ),
            new RGB( 191, 127, 63 ),
            new RGB( 191, 63, 127 ),
            new RGB( 191, 191, 63 ),
            new RGB( 191, 63, 191 ),
            new RGB( 63, 191, 191 ) } );
          return circleGraph;
        }

        protected CircleGraphData createCircleGraphData()
        {
          return new CircleGraphData()
          {

            public String getGraphTitle()
            {
              return "Nonsense";
            }

            public String[] getWedgeLabels()
            {
              return new String[]
              {
                "One",
                "Two",
                "Three",
                "Four",
                "Five",
                "Six",
                "Seven"
              };
            }

            public double[] getWedgeValues()
            {
              // The values line up with the labels by index and sum to 1.00:
              // 0.15+0.2+0.06+0.25+0.12+0.18+0.04.
              return new double[] {
                0.15,
                0.2,
                0.06,
                0.25,
                0.12,
                0.18,
                0.04 };
            }

            public double getCirclePercentage()
            {
              return 1.0;
            }
          };
        }
      };

    // Opening blocks until the user closes the dialog.
    messageDialog.open();
  }

}
