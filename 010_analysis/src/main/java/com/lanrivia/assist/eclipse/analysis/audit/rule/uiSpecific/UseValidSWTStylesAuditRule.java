package com.lanrivia.assist.eclipse.analysis.audit.rule.uiSpecific;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;

/**
 * An audit rule that ensures that the proper SWT styles are used when a
 * widget is instantiated.
 */
public class UseValidSWTStylesAuditRule extends CompilationUnitAuditRule
{
  //=========================================================================
  // Public Class Constants
  //=========================================================================
  public static final String VALID_WIDGET_STYLES_v3_1 =
    "org.eclipse.swt.widgets.Widget=" +
    "SWT.None|" +
    "SWT.NONE|" +
    "SWT.NULL;" +

    "org.eclipse.swt.widgets.Caret=;" +

    "org.eclipse.swt.widgets.Control=" +
    "SWT.BORDER," +
    "SWT.LEFT_TO_RIGHT|" +
    "SWT.RIGHT_TO_LEFT;" +

    "org.eclipse.swt.widgets.Button=" +
    "SWT.ARROW|" +
    "SWT.CHECK|" +
    "SWT.PUSH|" +
    "SWT.RADIO|" +
    "SWT.TOGGLE," +
    "SWT.FLAT," +
    "SWT.UP|" +
    "SWT.DOWN|" +
    "SWT.LEFT|" +
    "SWT.RIGHT|" +
    "SWT.CENTER;" +

    "org.eclipse.swt.widgets.Label=" +
    "SWT.SEPARATOR," +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL," +
    "SWT.SHADOW_IN|" +
    "SWT.SHADOW_OUT|" +
    "SWT.SHADOW_NONE," +
    "SWT.CENTER|" +
    "SWT.LEFT|" +
    "SWT.RIGHT," +
    "SWT.WRAP;" +

    "org.eclipse.swt.widgets.Link=;" +

    "org.eclipse.swt.widgets.ProgressBar=" +
    "SWT.SMOOTH," +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL," +
    "SWT.INDETERMINATE;" +

    "org.eclipse.swt.widgets.Sash=" +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL," +
    "SWT.SMOOTH;" +

    "org.eclipse.swt.widgets.Scale=" +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL;" +

    "org.eclipse.swt.widgets.Scrollable=" +
    "SWT.H_SCROLL," +
    "SWT.V_SCROLL;" +

    "org.eclipse.swt.widgets.Composite=" +
    "SWT.NO_BACKGROUND," +
    "SWT.NO_FOCUS," +
    "SWT.NO_MERGE_PAINTS," +
    "SWT.NO_REDRAW_RESIZE," +
    "SWT.NO_RADIO_GROUP," +
    "SWT.EMBEDDED," +
    "SWT.DOUBLE_BUFFERED;" +

    "org.eclipse.swt.browser.Browser=;" +
    "org.eclipse.swt.widgets.Canvas=;" +

    "org.eclipse.swt.custom.AnimatedProgress=" +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL," +
    "SWT.BORDER;" +

    "org.eclipse.swt.custom.CLabel=" +
    "SWT.LEFT|" +
    "SWT.RIGHT|" +
    "SWT.CENTER," +
    "SWT.SHADOW_IN|" +
    "SWT.SHADOW_OUT|" +
    "SWT.SHADOW_NONE;" +

    "org.eclipse.swt.widgets.Decorations=" +
    "SWT.SHELL_TRIM|" +
    "SWT.DIALOG_TRIM," +
    "SWT.BORDER," +
    "SWT.CLOSE," +
    "SWT.MIN," +
    "SWT.MAX," +
    "SWT.NO_TRIM," +
    "SWT.RESIZE," +
    "SWT.TITLE," +
    "SWT.ON_TOP," +
    "SWT.TOOL;" +

    "org.eclipse.swt.widgets.Shell=" +
    "SWT.SHELL_TRIM|" +
    "SWT.DIALOG_TRIM," +
    "SWT.BORDER," +
    "SWT.CLOSE," +
    "SWT.MIN," +
    "SWT.MAX," +
    "SWT.NO_TRIM," +
    "SWT.RESIZE," +
    "SWT.TITLE," +
    "SWT.ON_TOP," +
    "SWT.TOOL," +
    "SWT.APPLICATION_MODAL|" +
    "SWT.MODELESS|" +
    "SWT.PRIMARY_MODAL|" +
    "SWT.SYSTEM_MODAL;" +

    "org.eclipse.swt.custom.StyledText=" +
    "SWT.FULL_SELECTION," +
    "SWT.MULTI," +
    "SWT.READ_ONLY," +
    "SWT.SINGLE," +
    "SWT.WRAP;" +

    "org.eclipse.swt.custom.TableCursor=" +
    "SWT.BORDER;" +

    "org.eclipse.swt.custom.CBanner=;" +

    "org.eclipse.swt.custom.CCombo=" +
    "SWT.BORDER," +
    "SWT.READ_ONLY," +
    "SWT.FLAT;" +

    "org.eclipse.swt.widgets.Combo=" +
    "SWT.DROP_DOWN|" +
    "SWT.SIMPLE," +
    "SWT.READ_ONLY;" +

    "org.eclipse.swt.widgets.CoolBar=" +
    "SWT.FLAT;" +

    "org.eclipse.swt.custom.CTabFolder=" +
    "SWT.CLOSE," +
    "SWT.TOP|" +
    "SWT.BOTTOM," +
    "SWT.FLAT," +
    "SWT.BORDER," +
    "SWT.SINGLE," +
    "SWT.MULTI;" +

    "org.eclipse.swt.widgets.Group=" +
    "SWT.SHADOW_ETCHED_IN|" +
    "SWT.SHADOW_ETCHED_OUT|" +
    "SWT.SHADOW_IN|" +
    "SWT.SHADOW_OUT|" +
    "SWT.SHADOW_NONE;" +

    "org.eclipse.swt.ole.win32.OleClientSite=" +
    "SWT.BORDER;" +

    "org.eclipse.swt.ole.win32.OleControlSite=" +
    "SWT.BORDER;" +

    "org.eclipse.swt.ole.win32.OleFrame=" +
    "SWT.BORDER;" +

    "org.eclipse.swt.custom.SashForm=" +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL," +
    "SWT.SMOOTH;" +

    "org.eclipse.swt.custom.ScrolledComposite=" +
    "SWT.H_SCROLL," +
    "SWT.V_SCROLL;" +

    "org.eclipse.swt.widgets.Spinner=" +
    "SWT.READ_ONLY," +
    "SWT.WRAP;" +

    "org.eclipse.swt.widgets.TabFolder=" +
    "SWT.TOP|" +
    "SWT.BOTTOM;" +

    "org.eclipse.swt.widgets.Table=" +
    "SWT.SINGLE|" +
    "SWT.MULTI," +
    "SWT.CHECK," +
    "SWT.FULL_SELECTION," +
    "SWT.HIDE_SELECTION," +
    "SWT.VIRTUAL;" +

    "org.eclipse.swt.custom.TableTree=" +
    "SWT.SINGLE|" +
    "SWT.MULTI," +
    "SWT.CHECK," +
    "SWT.FULL_SELECTION;" +

    "org.eclipse.swt.widgets.ToolBar=" +
    "SWT.FLAT," +
    "SWT.WRAP," +
    "SWT.RIGHT," +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL," +
    "SWT.SHADOW_OUT;" +

    "org.eclipse.swt.widgets.Tree=" +
    "SWT.SINGLE|" +
    "SWT.MULTI," +
    "SWT.CHECK," +
    "SWT.FULL_SELECTION;" +

    "org.eclipse.swt.custom.ViewForm=" +
    "SWT.BORDER," +
    "SWT.FLAT;" +

    "org.eclipse.swt.widgets.List=" +
    "SWT.SINGLE|" +
    "SWT.MULTI;" +

    "org.eclipse.swt.widgets.Text=" +
    "SWT.CENTER|" +
    "SWT.LEFT|" +
    "SWT.RIGHT," +
    "SWT.MULTI|" +
    "SWT.SINGLE," +
    "SWT.PASSWORD," +
    "SWT.READ_ONLY," +
    "SWT.WRAP;" +

    "org.eclipse.swt.widgets.Slider=" +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL;" +

    "org.eclipse.swt.dnd.DragSource=" +
    "DND.DROP_NONE|DND.DROP_COPY," +
    "DND.DROP_NONE|DND.DROP_MOVE," +
    "DND.DROP_NONE|DND.DROP_LINK;" +

    "org.eclipse.swt.dnd.DropTarget=" +
    "DND.DROP_NONE|DND.DROP_COPY," +
    "DND.DROP_NONE|DND.DROP_MOVE," +
    "DND.DROP_NONE|DND.DROP_LINK;" +

    "org.eclipse.swt.widgets.Item=;" +

    "org.eclipse.swt.widgets.CoolItem=" +
    "SWT.DROP_DOWN;" +

    "org.eclipse.swt.custom.CTabItem=" +
    "SWT.CLOSE;" +

    "org.eclipse.swt.widgets.MenuItem=" +
    "SWT.CHECK|" +
    "SWT.CASCADE|" +
    "SWT.PUSH|" +
    "SWT.RADIO|" +
    "SWT.SEPARATOR;" +

    "org.eclipse.swt.widgets.TabItem=;" +

    "org.eclipse.swt.widgets.TableColumn=" +
    "SWT.LEFT|" +
    "SWT.RIGHT|" +
    "SWT.CENTER;" +

    "org.eclipse.swt.widgets.TableItem=;" +
    "org.eclipse.swt.custom.TableTreeItem=;" +

    "org.eclipse.swt.widgets.ToolItem=" +
    "SWT.PUSH|" +
    "SWT.CHECK|" +
    "SWT.RADIO|" +
    "SWT.SEPARATOR|" +
    "SWT.DROP_DOWN;" +

    "org.eclipse.swt.widgets.TrayItem=;" +

    "org.eclipse.swt.widgets.TreeColumn=" +
    "SWT.LEFT|" +
    "SWT.RIGHT|" +
    "SWT.CENTER;" +

    "org.eclipse.swt.widgets.TreeItem=;" +

    "org.eclipse.swt.widgets.Menu=" +
    "SWT.BAR|" +
    "SWT.DROP_DOWN|" +
    "SWT.POP_UP," +
    "SWT.NO_RADIO_GROUP," +
    "SWT.LEFT_TO_RIGHT|" +
    "SWT.RIGHT_TO_LEFT;" +

    "org.eclipse.swt.widgets.ScrollBar=" +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL;" +

    "org.eclipse.swt.widgets.Tracker=" +
    "SWT.LEFT," +
    "SWT.RIGHT," +
    "SWT.UP," +
    "SWT.DOWN," +
    "SWT.RESIZE;" +

    "org.eclipse.swt.widgets.Tray=";


  public static final String VALID_WIDGET_STYLES_v3_2 =
    "org.eclipse.swt.widgets.Widget=" +
    "SWT.None|" +
    "SWT.NONE|" +
    "SWT.NULL;" +

    "org.eclipse.swt.widgets.Caret=;" +

    "org.eclipse.swt.widgets.Control=" +
    "SWT.BORDER," +
    "SWT.LEFT_TO_RIGHT|" +
    "SWT.RIGHT_TO_LEFT;" +

    "org.eclipse.swt.widgets.Button=" +
    "SWT.ARROW|" +
    "SWT.CHECK|" +
    "SWT.PUSH|" +
    "SWT.RADIO|" +
    "SWT.TOGGLE," +
    "SWT.FLAT," +
    "SWT.UP|" +
    "SWT.DOWN|" +
    "SWT.LEFT|" +
    "SWT.RIGHT|" +
    "SWT.CENTER;" +

    "org.eclipse.swt.widgets.Label=" +
    "SWT.SEPARATOR," +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL," +
    "SWT.SHADOW_IN|" +
    "SWT.SHADOW_OUT|" +
    "SWT.SHADOW_NONE," +
    "SWT.CENTER|" +
    "SWT.LEFT|" +
    "SWT.RIGHT," +
    "SWT.WRAP;" +

    "org.eclipse.swt.widgets.Link=;" +

    "org.eclipse.swt.widgets.ProgressBar=" +
    "SWT.SMOOTH," +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL," +
    "SWT.INDETERMINATE;" +

    "org.eclipse.swt.widgets.Sash=" +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL," +
    "SWT.SMOOTH;" +

    "org.eclipse.swt.widgets.Scale=" +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL;" +

    "org.eclipse.swt.widgets.Scrollable=" +
    "SWT.H_SCROLL," +
    "SWT.V_SCROLL;" +

    "org.eclipse.swt.widgets.Composite=" +
    "SWT.NO_BACKGROUND," +
    "SWT.NO_FOCUS," +
    "SWT.NO_MERGE_PAINTS," +
    "SWT.NO_REDRAW_RESIZE," +
    "SWT.NO_RADIO_GROUP," +
    "SWT.EMBEDDED," +
    "SWT.DOUBLE_BUFFERED;" +

    "org.eclipse.swt.browser.Browser=;" +
    "org.eclipse.swt.widgets.Canvas=;" +

    "org.eclipse.swt.custom.AnimatedProgress=" +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL," +
    "SWT.BORDER;" +

    "org.eclipse.swt.custom.CLabel=" +
    "SWT.LEFT|" +
    "SWT.RIGHT|" +
    "SWT.CENTER," +
    "SWT.SHADOW_IN|" +
    "SWT.SHADOW_OUT|" +
    "SWT.SHADOW_NONE;" +

    "org.eclipse.swt.widgets.Decorations=" +
    "SWT.SHELL_TRIM|" +
    "SWT.DIALOG_TRIM," +
    "SWT.BORDER," +
    "SWT.CLOSE," +
    "SWT.MIN," +
    "SWT.MAX," +
    "SWT.NO_TRIM," +
    "SWT.RESIZE," +
    "SWT.TITLE," +
    "SWT.ON_TOP," +
    "SWT.TOOL;" +

    "org.eclipse.swt.widgets.Shell=" +
    "SWT.SHELL_TRIM|" +
    "SWT.DIALOG_TRIM," +
    "SWT.BORDER," +
    "SWT.CLOSE," +
    "SWT.MIN," +
    "SWT.MAX," +
    "SWT.NO_TRIM," +
    "SWT.RESIZE," +
    "SWT.TITLE," +
    "SWT.ON_TOP," +
    "SWT.TOOL," +
    "SWT.APPLICATION_MODAL|" +
    "SWT.MODELESS|" +
    "SWT.PRIMARY_MODAL|" +
    "SWT.SYSTEM_MODAL;" +

    "org.eclipse.swt.opengl.GLCanvas=;" +

    "org.eclipse.swt.custom.StyledText=" +
    "SWT.FULL_SELECTION," +
    "SWT.MULTI," +
    "SWT.READ_ONLY," +
    "SWT.SINGLE," +
    "SWT.WRAP;" +

    "org.eclipse.swt.custom.TableCursor=" +
    "SWT.BORDER;" +

    "org.eclipse.swt.custom.CBanner=;" +

    "org.eclipse.swt.custom.CCombo=" +
    "SWT.BORDER," +
    "SWT.READ_ONLY," +
    "SWT.FLAT;" +

    "org.eclipse.swt.widgets.Combo=" +
    "SWT.DROP_DOWN|" +
    "SWT.SIMPLE," +
    "SWT.READ_ONLY;" +

    "org.eclipse.swt.widgets.CoolBar=" +
    "SWT.FLAT," +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL;" +

    "org.eclipse.swt.custom.CTabFolder=" +
    "SWT.CLOSE," +
    "SWT.TOP|" +
    "SWT.BOTTOM," +
    "SWT.FLAT," +
    "SWT.BORDER," +
    "SWT.SINGLE," +
    "SWT.MULTI;" +

    "org.eclipse.swt.widgets.ExpandBar=" +
    "SWT.V_SCROLL;" +

    "org.eclipse.swt.widgets.Group=" +
    "SWT.SHADOW_ETCHED_IN|" +
    "SWT.SHADOW_ETCHED_OUT|" +
    "SWT.SHADOW_IN|" +
    "SWT.SHADOW_OUT|" +
    "SWT.SHADOW_NONE;" +

    "org.eclipse.swt.ole.win32.OleClientSite=" +
    "SWT.BORDER;" +

    "org.eclipse.swt.ole.win32.OleControlSite=" +
    "SWT.BORDER;" +

    "org.eclipse.swt.ole.win32.OleFrame=" +
    "SWT.BORDER;" +

    "org.eclipse.swt.custom.SashForm=" +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL," +
    "SWT.SMOOTH;" +

    "org.eclipse.swt.custom.ScrolledComposite=" +
    "SWT.H_SCROLL," +
    "SWT.V_SCROLL;" +

    "org.eclipse.swt.widgets.Spinner=" +
    "SWT.READ_ONLY," +
    "SWT.WRAP;" +

    "org.eclipse.swt.widgets.TabFolder=" +
    "SWT.TOP|" +
    "SWT.BOTTOM;" +

    "org.eclipse.swt.widgets.Table=" +
    "SWT.SINGLE|" +
    "SWT.MULTI," +
    "SWT.CHECK," +
    "SWT.FULL_SELECTION," +
    "SWT.HIDE_SELECTION," +
    "SWT.VIRTUAL;" +

    "org.eclipse.swt.custom.TableTree=" +
    "SWT.SINGLE|" +
    "SWT.MULTI," +
    "SWT.CHECK," +
    "SWT.FULL_SELECTION;" +

    "org.eclipse.swt.widgets.ToolBar=" +
    "SWT.FLAT," +
    "SWT.WRAP," +
    "SWT.RIGHT," +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL," +
    "SWT.SHADOW_OUT;" +

    "org.eclipse.swt.widgets.Tree=" +
    "SWT.SINGLE|" +
    "SWT.MULTI," +
    "SWT.CHECK," +
    "SWT.FULL_SELECTION," +
    "SWT.VIRTUAL;" +

    "org.eclipse.swt.custom.ViewForm=" +
    "SWT.BORDER," +
    "SWT.FLAT;" +

    "org.eclipse.swt.widgets.List=" +
    "SWT.SINGLE|" +
    "SWT.MULTI;" +

    "org.eclipse.swt.widgets.Text=" +
    "SWT.CENTER|" +
    "SWT.LEFT|" +
    "SWT.RIGHT," +
    "SWT.MULTI|" +
    "SWT.SINGLE," +
    "SWT.PASSWORD," +
    "SWT.READ_ONLY," +
    "SWT.WRAP;" +

    "org.eclipse.swt.widgets.Slider=" +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL;" +

    "org.eclipse.swt.dnd.DragSource=" +
    "DND.DROP_NONE|DND.DROP_COPY," +
    "DND.DROP_NONE|DND.DROP_MOVE," +
    "DND.DROP_NONE|DND.DROP_LINK;" +

    "org.eclipse.swt.dnd.DropTarget=" +
    "DND.DROP_NONE|DND.DROP_COPY," +
    "DND.DROP_NONE|DND.DROP_MOVE," +
    "DND.DROP_NONE|DND.DROP_LINK;" +

    "org.eclipse.swt.widgets.Item=;" +

    "org.eclipse.swt.widgets.CoolItem=" +
    "SWT.DROP_DOWN;" +

    "org.eclipse.swt.custom.CTabItem=" +
    "SWT.CLOSE;" +

    "org.eclipse.swt.widgets.ExpandItem=;" +

    "org.eclipse.swt.widgets.MenuItem=" +
    "SWT.CHECK|" +
    "SWT.CASCADE|" +
    "SWT.PUSH|" +
    "SWT.RADIO|" +
    "SWT.SEPARATOR;" +

    "org.eclipse.swt.widgets.TabItem=;" +

    "org.eclipse.swt.widgets.TableColumn=" +
    "SWT.LEFT|" +
    "SWT.RIGHT|" +
    "SWT.CENTER;" +

    "org.eclipse.swt.widgets.TableItem=;" +
    "org.eclipse.swt.custom.TableTreeItem=;" +

    "org.eclipse.swt.widgets.ToolItem=" +
    "SWT.PUSH|" +
    "SWT.CHECK|" +
    "SWT.RADIO|" +
    "SWT.SEPARATOR|" +
    "SWT.DROP_DOWN;" +

    "org.eclipse.swt.widgets.TrayItem=;" +

    "org.eclipse.swt.widgets.TreeColumn=" +
    "SWT.LEFT|" +
    "SWT.RIGHT|" +
    "SWT.CENTER;" +

    "org.eclipse.swt.widgets.TreeItem=;" +

    "org.eclipse.swt.widgets.Menu=" +
    "SWT.BAR|" +
    "SWT.DROP_DOWN|" +
    "SWT.POP_UP," +
    "SWT.NO_RADIO_GROUP," +
    "SWT.LEFT_TO_RIGHT|" +
    "SWT.RIGHT_TO_LEFT;" +

    "org.eclipse.swt.widgets.ScrollBar=" +
    "SWT.HORIZONTAL|" +
    "SWT.VERTICAL;" +

    "org.eclipse.swt.widgets.ToolTip=" +
    "SWT.BALLOON," +
    "SWT.ICON_ERROR|" +
    "SWT.ICON_INFORMATION|" +
    "SWT.ICON_WARNING;" +

    "org.eclipse.swt.widgets.Tracker=" +
    "SWT.LEFT," +
    "SWT.RIGHT," +
    "SWT.UP," +
    "SWT.DOWN," +
    "SWT.RESIZE;" +

    "org.eclipse.swt.widgets.Tray=";
}
