/*
 * Checks SWT widget constructor calls against a listing of the style constants each widget class
 * accepts. The rule keeps that listing as one string in its preference store, defaulting to the
 * built-in 3.5 table, and parses it again on each lookup into per-class rows of styles that may
 * not be combined. A static method returns other listings keyed by SWT major and minor number.
 * createAnalyzer hands each compilation unit or JSP expression to the nested auditor. For each
 * creation of a Widget subtype, the auditor takes the OR-ed int constants from one argument and
 * reports duplicates, then two styles from one row of a class in the hierarchy, then styles no
 * class up to Object lists.
 */
package com.lanrivia.assist.eclipse.analysis.audit.rule.uiSpecific;

import com.lanrivia.assist.eclipse.analysis.audit.core.AbstractCodeAuditor;
import com.lanrivia.assist.eclipse.analysis.audit.core.AuditViolationImpl;
import com.lanrivia.assist.eclipse.analysis.audit.rule.CompilationUnitAuditRule;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.compilationunit.CompilationUnitAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisContext;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisItem;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.core.AnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.engine.core.Analyzer;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTarget;
import com.lanrivia.assist.eclipse.analysis.engine.jsp.JSPExpressionAnalysisTargetType;
import com.lanrivia.assist.eclipse.analysis.util.ASTNodeUtilities;
import com.lanrivia.eclipse.analysis.utilities.StringUtilities;
import com.lanrivia.eclipse.analysis.utilities.binding.ITypeBindingUtilities;
import com.lanrivia.eclipse.debug.Logger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;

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


  /**
   * Same encoding as VALID_WIDGET_STYLES_v3_1, with six changes: new empty GLCanvas and ExpandItem
   * entries, new ExpandBar and ToolTip entries, a HORIZONTAL|VERTICAL group added to CoolBar, and
   * SWT.VIRTUAL added to Tree. Because it is a static final String built only from literals, the
   * concatenation is a compile-time constant, and nothing is parsed until a lookup method splits
   * it.
   */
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


	/**
	 * Compared with VALID_WIDGET_STYLES_v3_2, three entries change. Browser now lists SWT.MOZILLA.
	 * A DateTime entry is added with a DATE|TIME|CALENDAR group and a SHORT|MEDIUM|LONG group.
	 * Text gains SWT.CANCEL and SWT.SEARCH as separate one-style groups. Each entry sits on one
	 * line, but the grammar is the same as in the multi-line constants, so any of them could be
	 * stored as the listing.
	 */
	public static final String VALID_WIDGET_STYLES_v3_3 =
		"org.eclipse.swt.widgets.Widget=SWT.None|SWT.NONE|SWT.NULL;" +
		"org.eclipse.swt.widgets.Caret=;" +
		"org.eclipse.swt.widgets.Control=SWT.BORDER,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
		"org.eclipse.swt.widgets.Button=SWT.ARROW|SWT.CHECK|SWT.PUSH|SWT.RADIO|SWT.TOGGLE,SWT.FLAT,SWT.UP|SWT.DOWN|SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
		"org.eclipse.swt.widgets.Label=SWT.SEPARATOR,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE,SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.WRAP;" +
		"org.eclipse.swt.widgets.Link=;" +
		"org.eclipse.swt.widgets.ProgressBar=SWT.SMOOTH,SWT.HORIZONTAL|SWT.VERTICAL,SWT.INDETERMINATE;" +
		"org.eclipse.swt.widgets.Sash=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;" +
		"org.eclipse.swt.widgets.Scale=SWT.HORIZONTAL|SWT.VERTICAL;" +
		"org.eclipse.swt.widgets.Scrollable=SWT.H_SCROLL,SWT.V_SCROLL;" +
		"org.eclipse.swt.widgets.Composite=SWT.NO_BACKGROUND,SWT.NO_FOCUS,SWT.NO_MERGE_PAINTS,SWT.NO_REDRAW_RESIZE,SWT.NO_RADIO_GROUP,SWT.EMBEDDED,SWT.DOUBLE_BUFFERED;" +
		"org.eclipse.swt.browser.Browser=SWT.MOZILLA;" +
		"org.eclipse.swt.widgets.Canvas=;" +
		"org.eclipse.swt.custom.AnimatedProgress=SWT.HORIZONTAL|SWT.VERTICAL,SWT.BORDER;" +
		"org.eclipse.swt.custom.CLabel=SWT.LEFT|SWT.RIGHT|SWT.CENTER,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
		"org.eclipse.swt.widgets.Decorations=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL;" +
		"org.eclipse.swt.widgets.Shell=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL,SWT.APPLICATION_MODAL|SWT.MODELESS|SWT.PRIMARY_MODAL|SWT.SYSTEM_MODAL;" +
		"org.eclipse.swt.opengl.GLCanvas=;" +
		"org.eclipse.swt.custom.StyledText=SWT.FULL_SELECTION,SWT.MULTI,SWT.READ_ONLY,SWT.SINGLE,SWT.WRAP;" +
		"org.eclipse.swt.custom.TableCursor=SWT.BORDER;" +
		"org.eclipse.swt.custom.CBanner=;" +
		"org.eclipse.swt.custom.CCombo=SWT.BORDER,SWT.READ_ONLY,SWT.FLAT;" +
		"org.eclipse.swt.widgets.Combo=SWT.DROP_DOWN|SWT.SIMPLE,SWT.READ_ONLY;" +
		"org.eclipse.swt.widgets.CoolBar=SWT.FLAT,SWT.HORIZONTAL|SWT.VERTICAL;" +
		"org.eclipse.swt.custom.CTabFolder=SWT.CLOSE,SWT.TOP|SWT.BOTTOM,SWT.FLAT,SWT.BORDER,SWT.SINGLE,SWT.MULTI;" +
		"org.eclipse.swt.widgets.DateTime=SWT.DATE|SWT.TIME|SWT.CALENDAR,SWT.SHORT|SWT.MEDIUM|SWT.LONG;" +
		"org.eclipse.swt.widgets.ExpandBar=SWT.V_SCROLL;" +
		"org.eclipse.swt.widgets.Group=SWT.SHADOW_ETCHED_IN|SWT.SHADOW_ETCHED_OUT|SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
		"org.eclipse.swt.ole.win32.OleClientSite=SWT.BORDER;" +
		"org.eclipse.swt.ole.win32.OleControlSite=SWT.BORDER;" +
		"org.eclipse.swt.ole.win32.OleFrame=SWT.BORDER;" +
		"org.eclipse.swt.custom.SashForm=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;" +
		"org.eclipse.swt.custom.ScrolledComposite=SWT.H_SCROLL,SWT.V_SCROLL;" +
		"org.eclipse.swt.widgets.Spinner=SWT.READ_ONLY,SWT.WRAP;" +
		"org.eclipse.swt.widgets.TabFolder=SWT.TOP|SWT.BOTTOM;" +
		"org.eclipse.swt.widgets.Table=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.HIDE_SELECTION,SWT.VIRTUAL;" +
		"org.eclipse.swt.custom.TableTree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION;" +
		"org.eclipse.swt.widgets.ToolBar=SWT.FLAT,SWT.WRAP,SWT.RIGHT,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_OUT;" +
		"org.eclipse.swt.widgets.Tree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.VIRTUAL;" +
		"org.eclipse.swt.custom.ViewForm=SWT.BORDER,SWT.FLAT;" +
		"org.eclipse.swt.widgets.List=SWT.SINGLE|SWT.MULTI;" +
		"org.eclipse.swt.widgets.Text=SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.MULTI|SWT.SINGLE,SWT.PASSWORD,SWT.READ_ONLY,SWT.WRAP,SWT.CANCEL,SWT.SEARCH;" +
		"org.eclipse.swt.widgets.Slider=SWT.HORIZONTAL|SWT.VERTICAL;" +
		"org.eclipse.swt.dnd.DragSource=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
		"org.eclipse.swt.dnd.DropTarget=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
		"org.eclipse.swt.widgets.Item=;" +
		"org.eclipse.swt.widgets.CoolItem=SWT.DROP_DOWN;" +
		"org.eclipse.swt.custom.CTabItem=SWT.CLOSE;" +
		"org.eclipse.swt.widgets.ExpandItem=;" +
		"org.eclipse.swt.widgets.MenuItem=SWT.CHECK|SWT.CASCADE|SWT.PUSH|SWT.RADIO|SWT.SEPARATOR;" +
		"org.eclipse.swt.widgets.TabItem=;" +
		"org.eclipse.swt.widgets.TableColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
		"org.eclipse.swt.widgets.TableItem=;" +
		"org.eclipse.swt.custom.TableTreeItem=;" +
		"org.eclipse.swt.widgets.ToolItem=SWT.PUSH|SWT.CHECK|SWT.RADIO|SWT.SEPARATOR|SWT.DROP_DOWN;" +
		"org.eclipse.swt.widgets.TrayItem=;" +
		"org.eclipse.swt.widgets.TreeColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
		"org.eclipse.swt.widgets.TreeItem=;" +
		"org.eclipse.swt.widgets.Menu=SWT.BAR|SWT.DROP_DOWN|SWT.POP_UP,SWT.NO_RADIO_GROUP,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
		"org.eclipse.swt.widgets.ScrollBar=SWT.HORIZONTAL|SWT.VERTICAL;" +
		"org.eclipse.swt.widgets.ToolTip=SWT.BALLOON,SWT.ICON_ERROR|SWT.ICON_INFORMATION|SWT.ICON_WARNING;" +
		"org.eclipse.swt.widgets.Tracker=SWT.LEFT,SWT.RIGHT,SWT.UP,SWT.DOWN,SWT.RESIZE;" +
		"org.eclipse.swt.widgets.Tray=";


	/**
	 * Same encoding and entry order as VALID_WIDGET_STYLES_v3_3, with three changes.
	 * "SWT.NO_SCROLL" is added as a new group at the end of both the Table and Tree entries. An
	 * empty "org.eclipse.swt.widgets.IME=" entry is inserted before Item. A change meant for both
	 * variants has to be made in each string, since neither is built from the other.
	 */
	public static final String VALID_WIDGET_STYLES_v3_4 =
		"org.eclipse.swt.widgets.Widget=SWT.None|SWT.NONE|SWT.NULL;" +
		"org.eclipse.swt.widgets.Caret=;" +
		"org.eclipse.swt.widgets.Control=SWT.BORDER,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
		"org.eclipse.swt.widgets.Button=SWT.ARROW|SWT.CHECK|SWT.PUSH|SWT.RADIO|SWT.TOGGLE,SWT.FLAT,SWT.UP|SWT.DOWN|SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
		"org.eclipse.swt.widgets.Label=SWT.SEPARATOR,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE,SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.WRAP;" +
		"org.eclipse.swt.widgets.Link=;" +
		"org.eclipse.swt.widgets.ProgressBar=SWT.SMOOTH,SWT.HORIZONTAL|SWT.VERTICAL,SWT.INDETERMINATE;" +
		"org.eclipse.swt.widgets.Sash=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;" +
		"org.eclipse.swt.widgets.Scale=SWT.HORIZONTAL|SWT.VERTICAL;" +
		"org.eclipse.swt.widgets.Scrollable=SWT.H_SCROLL,SWT.V_SCROLL;" +
		"org.eclipse.swt.widgets.Composite=SWT.NO_BACKGROUND,SWT.NO_FOCUS,SWT.NO_MERGE_PAINTS,SWT.NO_REDRAW_RESIZE,SWT.NO_RADIO_GROUP,SWT.EMBEDDED,SWT.DOUBLE_BUFFERED;" +
		"org.eclipse.swt.browser.Browser=SWT.MOZILLA;" +
		"org.eclipse.swt.widgets.Canvas=;" +
		"org.eclipse.swt.custom.AnimatedProgress=SWT.HORIZONTAL|SWT.VERTICAL,SWT.BORDER;" +
		"org.eclipse.swt.custom.CLabel=SWT.LEFT|SWT.RIGHT|SWT.CENTER,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
		"org.eclipse.swt.widgets.Decorations=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL;" +
		"org.eclipse.swt.widgets.Shell=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL,SWT.APPLICATION_MODAL|SWT.MODELESS|SWT.PRIMARY_MODAL|SWT.SYSTEM_MODAL;" +
		"org.eclipse.swt.opengl.GLCanvas=;" +
		"org.eclipse.swt.custom.StyledText=SWT.FULL_SELECTION,SWT.MULTI,SWT.READ_ONLY,SWT.SINGLE,SWT.WRAP;" +
		"org.eclipse.swt.custom.TableCursor=SWT.BORDER;" +
		"org.eclipse.swt.custom.CBanner=;" +
		"org.eclipse.swt.custom.CCombo=SWT.BORDER,SWT.READ_ONLY,SWT.FLAT;" +
		"org.eclipse.swt.widgets.Combo=SWT.DROP_DOWN|SWT.SIMPLE,SWT.READ_ONLY;" +
		"org.eclipse.swt.widgets.CoolBar=SWT.FLAT,SWT.HORIZONTAL|SWT.VERTICAL;" +
		"org.eclipse.swt.custom.CTabFolder=SWT.CLOSE,SWT.TOP|SWT.BOTTOM,SWT.FLAT,SWT.BORDER,SWT.SINGLE,SWT.MULTI;" +
		"org.eclipse.swt.widgets.DateTime=SWT.DATE|SWT.TIME|SWT.CALENDAR,SWT.SHORT|SWT.MEDIUM|SWT.LONG;" +
		"org.eclipse.swt.widgets.ExpandBar=SWT.V_SCROLL;" +
		"org.eclipse.swt.widgets.Group=SWT.SHADOW_ETCHED_IN|SWT.SHADOW_ETCHED_OUT|SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
		"org.eclipse.swt.ole.win32.OleClientSite=SWT.BORDER;" +
		"org.eclipse.swt.ole.win32.OleControlSite=SWT.BORDER;" +
		"org.eclipse.swt.ole.win32.OleFrame=SWT.BORDER;" +
		"org.eclipse.swt.custom.SashForm=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;" +
		"org.eclipse.swt.custom.ScrolledComposite=SWT.H_SCROLL,SWT.V_SCROLL;" +
		"org.eclipse.swt.widgets.Spinner=SWT.READ_ONLY,SWT.WRAP;" +
		"org.eclipse.swt.widgets.TabFolder=SWT.TOP|SWT.BOTTOM;" +
		"org.eclipse.swt.widgets.Table=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.HIDE_SELECTION,SWT.VIRTUAL,SWT.NO_SCROLL;" +
		"org.eclipse.swt.custom.TableTree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION;" +
		"org.eclipse.swt.widgets.ToolBar=SWT.FLAT,SWT.WRAP,SWT.RIGHT,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_OUT;" +
		"org.eclipse.swt.widgets.Tree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.VIRTUAL,SWT.NO_SCROLL;" +
		"org.eclipse.swt.custom.ViewForm=SWT.BORDER,SWT.FLAT;" +
		"org.eclipse.swt.widgets.List=SWT.SINGLE|SWT.MULTI;" +
		"org.eclipse.swt.widgets.Text=SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.MULTI|SWT.SINGLE,SWT.PASSWORD,SWT.READ_ONLY,SWT.WRAP,SWT.CANCEL,SWT.SEARCH;" +
		"org.eclipse.swt.widgets.Slider=SWT.HORIZONTAL|SWT.VERTICAL;" +
		"org.eclipse.swt.dnd.DragSource=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
		"org.eclipse.swt.dnd.DropTarget=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
		"org.eclipse.swt.widgets.IME=;" +
		"org.eclipse.swt.widgets.Item=;" +
		"org.eclipse.swt.widgets.CoolItem=SWT.DROP_DOWN;" +
		"org.eclipse.swt.custom.CTabItem=SWT.CLOSE;" +
		"org.eclipse.swt.widgets.ExpandItem=;" +
		"org.eclipse.swt.widgets.MenuItem=SWT.CHECK|SWT.CASCADE|SWT.PUSH|SWT.RADIO|SWT.SEPARATOR;" +
		"org.eclipse.swt.widgets.TabItem=;" +
		"org.eclipse.swt.widgets.TableColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
		"org.eclipse.swt.widgets.TableItem=;" +
		"org.eclipse.swt.custom.TableTreeItem=;" +
		"org.eclipse.swt.widgets.ToolItem=SWT.PUSH|SWT.CHECK|SWT.RADIO|SWT.SEPARATOR|SWT.DROP_DOWN;" +
		"org.eclipse.swt.widgets.TrayItem=;" +
		"org.eclipse.swt.widgets.TreeColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
		"org.eclipse.swt.widgets.TreeItem=;" +
		"org.eclipse.swt.widgets.Menu=SWT.BAR|SWT.DROP_DOWN|SWT.POP_UP,SWT.NO_RADIO_GROUP,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
		"org.eclipse.swt.widgets.ScrollBar=SWT.HORIZONTAL|SWT.VERTICAL;" +
		"org.eclipse.swt.widgets.ToolTip=SWT.BALLOON,SWT.ICON_ERROR|SWT.ICON_INFORMATION|SWT.ICON_WARNING;" +
		"org.eclipse.swt.widgets.Tracker=SWT.LEFT,SWT.RIGHT,SWT.UP,SWT.DOWN,SWT.RESIZE;" +
		"org.eclipse.swt.widgets.Tray=";


	/**
	 * Listing format: entries are separated by ';', each as "qualified.Name=groups". Groups are
	 * separated by ',' and the styles within one group by '|'. An entry with nothing after '='
	 * lists no styles. Entries are looked up only by exact name, so Button gets only its own three
	 * groups and nothing from Control or Widget. The last entry has no trailing ';'.
	 */
	public static final String VALID_WIDGET_STYLES_v3_5 = 
		"org.eclipse.swt.widgets.Widget=" +
			"SWT.None|SWT.NONE|SWT.NULL;" +
		"org.eclipse.swt.widgets.Caret=;" +
		"org.eclipse.swt.widgets.Control=" +
			"SWT.BORDER," +
			"SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
		"org.eclipse.swt.widgets.Button=" +
			"SWT.ARROW|SWT.CHECK|SWT.PUSH|SWT.RADIO|SWT.TOGGLE," +
			"SWT.FLAT," +
			"SWT.UP|SWT.DOWN|SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
		"org.eclipse.swt.widgets.Label=" +
			"SWT.SEPARATOR," +
			"SWT.HORIZONTAL|SWT.VERTICAL," +
			"SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE," +
			"SWT.CENTER|SWT.LEFT|SWT.RIGHT," +
			"SWT.WRAP;" +
		"org.eclipse.swt.widgets.Link=;" +// no styles apply to this class
		"org.eclipse.swt.widgets.ProgressBar=" + 
			"SWT.SMOOTH," +
			"SWT.HORIZONTAL|SWT.VERTICAL," +
			"SWT.INDETERMINATE;" +
		"org.eclipse.swt.widgets.Sash=" +
			"SWT.HORIZONTAL|SWT.VERTICAL," +
			"SWT.SMOOTH;" +
		"org.eclipse.swt.widgets.Scale=" +
			"SWT.HORIZONTAL|SWT.VERTICAL;" +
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
		"org.eclipse.swt.browser.Browser=SWT.MOZILLA;" +
		"org.eclipse.swt.widgets.Canvas=;" +// no styles apply to this class
		"org.eclipse.swt.custom.AnimatedProgress=" +
			"SWT.HORIZONTAL|SWT.VERTICAL," +
			"SWT.BORDER;" +
		"org.eclipse.swt.custom.CLabel=" +
			"SWT.LEFT|SWT.RIGHT|SWT.CENTER," +
			"SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
		"org.eclipse.swt.widgets.Decorations=" +
			"SWT.SHELL_TRIM|SWT.DIALOG_TRIM," +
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
			"SWT.SHELL_TRIM|SWT.DIALOG_TRIM," +
			"SWT.BORDER," +
			"SWT.CLOSE," +
			"SWT.MIN," +
			"SWT.MAX," +
			"SWT.NO_TRIM," +
			"SWT.RESIZE," +
			"SWT.TITLE," +
			"SWT.ON_TOP," +
			"SWT.TOOL," +
			"SWT.SHEET," +
			"SWT.APPLICATION_MODAL|SWT.MODELESS|SWT.PRIMARY_MODAL|SWT.SYSTEM_MODAL;" +
		"org.eclipse.swt.opengl.GLCanvas=;" +// no styles apply to this class
		"org.eclipse.swt.custom.StyledText=" +
			"SWT.FULL_SELECTION," +
			"SWT.MULTI," +
			"SWT.READ_ONLY," +
			"SWT.SINGLE," +
			"SWT.WRAP;" +
		"org.eclipse.swt.custom.TableCursor=" +
			"SWT.BORDER;" +
		"org.eclipse.swt.custom.CBanner=;" +// no styles apply to this class
		"org.eclipse.swt.custom.CCombo=" +
			"SWT.BORDER," +
			"SWT.READ_ONLY," +
			"SWT.FLAT;" +
		"org.eclipse.swt.widgets.Combo=" +
			"SWT.DROP_DOWN|SWT.SIMPLE," +
			"SWT.READ_ONLY;" +
		"org.eclipse.swt.widgets.CoolBar=" +
			"SWT.FLAT," +
			"SWT.HORIZONTAL|SWT.VERTICAL;" +
		"org.eclipse.swt.custom.CTabFolder=" +
			"SWT.CLOSE," +
			"SWT.TOP|SWT.BOTTOM," +
			"SWT.FLAT," +
			"SWT.BORDER," +
			"SWT.SINGLE," +
			"SWT.MULTI;" +		
		"org.eclipse.swt.widgets.DateTime=" + 
			"SWT.DATE|SWT.TIME|SWT.CALENDAR," + 
			"SWT.SHORT|SWT.MEDIUM|SWT.LONG," +
			"SWT.DROP_DOWN;" +
		"org.eclipse.swt.widgets.ExpandBar=SWT.V_SCROLL;" +
		"org.eclipse.swt.widgets.Group=" +
			"SWT.SHADOW_ETCHED_IN|SWT.SHADOW_ETCHED_OUT|SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
		"org.eclipse.swt.ole.win32.OleClientSite=" +
			"SWT.BORDER;" +
		"org.eclipse.swt.ole.win32.OleControlSite="+ 
			"SWT.BORDER;" +	
		"org.eclipse.swt.ole.win32.OleFrame="+
			"SWT.BORDER;" +
		"org.eclipse.swt.custom.SashForm=" +
			"SWT.HORIZONTAL|SWT.VERTICAL," +
			"SWT.SMOOTH;" +
		"org.eclipse.swt.custom.ScrolledComposite=" +
			"SWT.H_SCROLL," +
			"SWT.V_SCROLL;" +
		"org.eclipse.swt.widgets.Spinner=" +
			"SWT.READ_ONLY," +
			"SWT.WRAP;" +
		"org.eclipse.swt.widgets.TabFolder=" +
			"SWT.TOP|SWT.BOTTOM;" +
		"org.eclipse.swt.widgets.Table=" +
			"SWT.SINGLE|SWT.MULTI," +
			"SWT.CHECK," +
			"SWT.FULL_SELECTION," +
			"SWT.HIDE_SELECTION," +
			"SWT.VIRTUAL," + 
			"SWT.NO_SCROLL;" +
		"org.eclipse.swt.custom.TableTree=" +
			"SWT.SINGLE|SWT.MULTI," +
			"SWT.CHECK," +
			"SWT.FULL_SELECTION;" +
		"org.eclipse.swt.widgets.ToolBar=" +
			"SWT.FLAT," +
			"SWT.WRAP," +
			"SWT.RIGHT," +
			"SWT.HORIZONTAL|SWT.VERTICAL," +
			"SWT.SHADOW_OUT;" +
		"org.eclipse.swt.widgets.Tree=" +
			"SWT.SINGLE|SWT.MULTI," +
			"SWT.CHECK," +
			"SWT.FULL_SELECTION," +
			"SWT.VIRTUAL," + 
			"SWT.NO_SCROLL;" +
		"org.eclipse.swt.custom.ViewForm=" +
			"SWT.BORDER," +
			"SWT.FLAT;" +
		"org.eclipse.swt.widgets.List=" +
			"SWT.SINGLE|SWT.MULTI;" +
		"org.eclipse.swt.widgets.Text=" +
			"SWT.CENTER|SWT.LEFT|SWT.RIGHT," +
			"SWT.MULTI|SWT.SINGLE," +
			"SWT.PASSWORD," +
			"SWT.READ_ONLY," +
			"SWT.WRAP," +
			"SWT.SEARCH," +
			"SWT.ICON_CANCEL," +
			"SWT.ICON_SEARCH;" +
		"org.eclipse.swt.widgets.Slider=" +
			"SWT.HORIZONTAL|SWT.VERTICAL;" +
		"org.eclipse.swt.dnd.DragSource=" +
			"DND.DROP_NONE|DND.DROP_COPY," +
			"DND.DROP_NONE|DND.DROP_MOVE," +
			"DND.DROP_NONE|DND.DROP_LINK;" +
		"org.eclipse.swt.dnd.DropTarget=" +
			"DND.DROP_NONE|DND.DROP_COPY," +
			"DND.DROP_NONE|DND.DROP_MOVE," +
			"DND.DROP_NONE|DND.DROP_LINK;" +
		"org.eclipse.swt.widgets.IME=;" + // no styles apply to this class
		"org.eclipse.swt.widgets.Item=;" + /* no styles apply to this class */
		"org.eclipse.swt.widgets.CoolItem=SWT.DROP_DOWN;" +
		"org.eclipse.swt.custom.CTabItem=SWT.CLOSE;" +
		"org.eclipse.swt.widgets.ExpandItem=;" +// no styles apply to this class
		"org.eclipse.swt.widgets.MenuItem=" +
			"SWT.CHECK|SWT.CASCADE|SWT.PUSH|SWT.RADIO|SWT.SEPARATOR;" +
		"org.eclipse.swt.widgets.TabItem=;" +// no styles apply to this class
		"org.eclipse.swt.widgets.TableColumn=" +
			"SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
		"org.eclipse.swt.widgets.TableItem=;" +// no styles apply to this class
		"org.eclipse.swt.custom.TableTreeItem=;" +// no styles apply to this class
		"org.eclipse.swt.widgets.ToolItem=" +
			"SWT.PUSH|SWT.CHECK|SWT.RADIO|SWT.SEPARATOR|SWT.DROP_DOWN;" +
		"org.eclipse.swt.widgets.TrayItem=;" +// no styles apply to this class
		"org.eclipse.swt.widgets.TreeColumn=" +
			"SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
		"org.eclipse.swt.widgets.TreeItem=;" +// no styles apply to this class
		"org.eclipse.swt.widgets.Menu=" +
			"SWT.BAR|SWT.DROP_DOWN|SWT.POP_UP," +
			"SWT.NO_RADIO_GROUP," +
			"SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
		"org.eclipse.swt.widgets.ScrollBar=SWT.HORIZONTAL|SWT.VERTICAL;" +
		"org.eclipse.swt.widgets.ToolTip=SWT.BALLOON,SWT.ICON_ERROR|SWT.ICON_INFORMATION|SWT.ICON_WARNING;" +
		"org.eclipse.swt.widgets.Tracker=SWT.LEFT,SWT.RIGHT,SWT.UP,SWT.DOWN,SWT.RESIZE;" +
		"org.eclipse.swt.widgets.Tray=";// no styles apply to this class

	// -- Methods from the Abstract and Interface hierarchies -------------

	public int getDefaultSeverity( )
	{
		// This is the default severity for all three kinds of violation the auditor reports:
		// duplicate, incompatible and invalid styles.
		return HIGH_SEVERITY;
	}

	// -- Other Utility Methods -------------------------------------------

	/**
	 * Get the valid widget styles from a preference store.
	 * @return The valid widget styles, in string listing format
	 */
	public String getWidgetStyles( )
	{
		// Register the default value, then read the stored preference.
		String ruleID = getPreferenceIdentifier( );
		// The key is the rule's preference identifier plus ".validWidgetSets", shared with
		// setValidWidgetStyles.
		String inStyleSetting = ruleID + ".validWidgetSets";
		// The string is assigned from the store below. Starting it as null has no effect on the
		// result.
		String identifiedValidWidgetStyles = null;
		// Registering the default before reading means a store with no value for this key returns
		// the built-in table instead of the store's empty default. Any value saved by
		// setValidWidgetStyles overrides it.
		getPreferenceStore( ).setDefault( inStyleSetting,this.getDefaultWidgetStyles( ) );
		// The text is returned as stored, with no validation. The parsing methods below are the
		// first place a malformed entry is noticed, and they only log it.
		identifiedValidWidgetStyles = getPreferenceStore( ).getString( inStyleSetting );
		// The whole listing comes back as one string. Every lookup method below starts from this
		// call, so each of them also registers the default again.
		return identifiedValidWidgetStyles;
	}
	
	/**
	 * The default valid widget styles, currently the Eclipse 3.5 set.
	 * @return The default valid widget styles in string listing format.
	 */
	public String getDefaultWidgetStyles( )
	{
		// This logs on every call, and every read through getWidgetStyles() registers the default
		// again, so each lookup writes a log entry.
		Logger.log( "Do not yet have default Widgets styles for your version of Eclipse, using Eclipse 3.5 version." );
		// The returned string holds the same entries, in the same order, as
		// getDefaultWidgetStyles(new int[] {3, 5}). Here it is laid out across lines with
		// comments, but the two encode identical content.
		return VALID_WIDGET_STYLES_v3_5;
	}

	/**
	 * Set the valid widget style settings in the preference store.
	 * @param validWidgetSets The valid widget style settings.
	 */
	public void setValidWidgetStyles( String validWidgetSets )
	{
		// The key must stay identical to the one built in getWidgetStyles(), or saved settings
		// will not be read back.
		getPreferenceStore( ).setValue( getPreferenceIdentifier( ) + ".validWidgetSets",
										validWidgetSets );
	}

	/**
	 * Get the widget fully qualified names.
	 * @return The qualified names of the widgets in the valid widget styles.
	 */
	public String[ ] getWidgetQualifiedNames( )
	{
		// An empty stored listing yields no names instead of one empty entry.
		if ( getWidgetStyles( ).length( ) == 0 )
		{
			return new String[ 0 ];
		}

		// getWidgetStyles() is called a second time here, so the default is registered and the
		// fallback log line written again before the split.
		String[ ] widgetsSplitApart = StringUtilities.splitString( getWidgetStyles( ),
																   ";",
																   false );
		// There is one slot per entry, in listing order. A widget listed twice appears twice,
		// because nothing here removes repeats.
		String[ ] widgetQualifiedNames = new String[ widgetsSplitApart.length ];
		// The loop bound comes from the split, so each piece yields exactly one name, taken in
		// order.
		for ( int i = 0 ; i < widgetQualifiedNames.length ; i++ )
		{
			// Same rule as the lookup below: every entry needs an '=' because the substring uses
			// its index.
			int indexOfEquals = widgetsSplitApart[ i ].indexOf( '=' );
			if ( indexOfEquals == -1 )
			{
				// Building this message calls getWidgetStyles() once more, which logs the default
				// notice again next to this error.
				Logger.log( "The valid widget styles String set is in an incorrect format, no '=' character found between ';' characters, "
							+ System.getProperty( "line.separator" )
							+ "getValidWidgetStyles() = "
							+ getWidgetStyles( ) );
			}
			// For the piece "org.eclipse.swt.widgets.Link=", the name is
			// "org.eclipse.swt.widgets.Link": everything before the first '='.
			widgetQualifiedNames[ i ] = widgetsSplitApart[ i ].substring( 0,
																		  indexOfEquals );
		}

		// Only names listed verbatim are returned. A widget's superclasses are not added unless
		// they have entries of their own.
		return widgetQualifiedNames;
	}

	/**
	 * Get the valid widget styles in String listing format that matches the passed in
	 * qualified name.
	 * @param qualifiedName The Class qualified name.
	 * @return The valid widget styles in String listing format, never <code>null</code>,
	 *         just empty.
	 */
	public String getWidgetStyles( String qualifiedName )
	{
		// The stored listing is read again on each call, so changes made through
		// setValidWidgetStyles take effect on the next lookup.
		String validWidgetSets = getWidgetStyles( );
		// The listing is read and split again on every call, with no cache. A single creation
		// check can call this up to twice for each class in the widget's hierarchy: once for its
		// rows and once for its flat style list.
		String[ ] widgetsSplitApart = StringUtilities.splitString( validWidgetSets,
																   ";",
																   false );
		// The scan runs from the first entry and stops at the first match. An unmatched name walks
		// every entry before falling through to the empty result.
		for ( int i = 0 ; i < widgetsSplitApart.length ; i++ )
		{
			// The first '=' separates the name from the groups. The name is compared exactly, case
			// included, so a short name such as "Button" never matches
			// "org.eclipse.swt.widgets.Button".
			int indexOfEquals = widgetsSplitApart[ i ].indexOf( '=' );
			if ( indexOfEquals == -1 )
			{
				// This message also calls getWidgetStyles() again, which registers the default and
				// logs once more.
				Logger.log( "The valid widget styles String set is in an incorrect format, no '=' character found between ';' characters, getValidWidgetStyles() = "
							+ getWidgetStyles( ) );
			}
			// Every entry must contain '=' because its index is used in this substring; a missing
			// '=' is only logged above. The first entry whose name matches exactly wins, so a
			// later duplicate of the same widget name is never read.
			if ( widgetsSplitApart[ i ].substring( 0, indexOfEquals )
									   .equals( qualifiedName ) )
			{
				// For the Combo entry this returns "SWT.DROP_DOWN|SWT.SIMPLE,SWT.READ_ONLY", the
				// text from just after '=' to the end of the piece.
				return widgetsSplitApart[ i ].substring( indexOfEquals + 1,
														 widgetsSplitApart[ i ].length( ) );
			}
		}
		// An unknown name and an entry such as "Link=" both give "", so callers cannot tell a
		// missing widget from one with no styles.
		return "";
	}

	/**
	 * Get the valid widget settings for a particular widget, where the first level Array
	 * holds the style groups and each second level Array lists the styles of one group.
	 * @param qualifiedName The fully qualified String name of the Widget to get the
	 *            settings for.
	 * @return The valid setting for the widget represented by the qualifiedName, never
	 *         <code>null</code>, just empty.
	 */
	public String[ ][ ] getDoubleArrayWidgetValidStyles( String qualifiedName )
	{
		// The auditor passes the fully qualified name of each class in the created type's
		// hierarchy, and that name has to match the listing's name character for character.
		String validWidgetSettings = getWidgetStyles( qualifiedName );
		// The empty string is the only sign that no styles were found, because
		// getWidgetStyles(String) returns "" rather than null.
		if ( validWidgetSettings.length( ) == 0 )
		{
			// No listing, or an empty one, yields zero groups, with the same result for unknown
			// and styleless widgets.
			return new String[ 0 ][ 0 ];
		}

		// Splitting on ',' gives one piece per group. For Combo, those pieces are
		// "SWT.DROP_DOWN|SWT.SIMPLE" and "SWT.READ_ONLY".
		String[ ] stylesGrouped = StringUtilities.splitString( validWidgetSettings,
															   ",",
															   false );
		// One row per ',' group. For example, Label yields 5 rows and its first row holds only
		// SWT.SEPARATOR.
		String[ ][ ] returnedValidStyleSet = new String[ stylesGrouped.length ][ ];
		// The outer array is sized to the group count, and each row is filled by its own split, so
		// rows can have different lengths.
		for ( int i = 0 ; i < returnedValidStyleSet.length ; i++ )
		{
			// Each group is split on '|', so Combo becomes {{SWT.DROP_DOWN, SWT.SIMPLE},
			// {SWT.READ_ONLY}}. The auditor treats the two-member row as a set of styles that may
			// not appear together, and it ignores the one-member row when looking for conflicts.
			returnedValidStyleSet[ i ] = StringUtilities.splitString( stylesGrouped[ i ],
																	  "|",
																	  false );
		}
		// Row order and member order follow the listing text. This order decides which pair is
		// named when the auditor finds a conflict.
		return returnedValidStyleSet;
	}

	/**
	 * Get the valid widget settings for a particular widget as a one level array,
	 * without the grouping, purely a listing of the styles.
	 * @param qualifiedName The fully qualified String name of the Widget to get the
	 *            settings for.
	 * @return The valid setting for the widget represented by the qualifiedName, never
	 *         <code>null</code>, just empty.
	 */
	public String[ ] getSingleArrayWidgetValidStyles( String qualifiedName )
	{
		String[ ][ ] doubleArrayWidgetValidStyles = getDoubleArrayWidgetValidStyles( qualifiedName );
		// Zero groups covers both a widget with no entry and an entry with nothing after '='.
		// Either way, the flattening is skipped.
		if ( doubleArrayWidgetValidStyles.length == 0 )
		{
			// An empty array, not null, so callers can take its length without a null test.
			return new String[ 0 ];
		}
		else
		{
			// Count the number of values
			int numberOfStyles = 0;
			// The first pass counts the styles so that the flat array can be sized exactly before
			// the second pass copies them. For example, Button has 5 + 1 + 5 = 11 styles.
			for ( int i = 0 ; i < doubleArrayWidgetValidStyles.length ; i++ )
			{
				// Each row's own length bounds the inner loop. That works because the rows are
				// ragged: Combo's rows have 2 and 1 members.
				for ( int j = 0 ; j < doubleArrayWidgetValidStyles[ i ].length ; j++ )
				{
					numberOfStyles++;
				}
			}

			int index = 0;
			// The array is sized from the count above, so the copy loop fills every slot exactly
			// and index ends equal to numberOfStyles.
			String[ ] singleArrayWidgetValidStyles = new String[ numberOfStyles ];
			// Group order and style order are kept, and duplicates are not removed. DragSource
			// flattens to 6 entries, with DND.DROP_NONE appearing three times.
			for ( int i = 0 ; i < doubleArrayWidgetValidStyles.length ; i++ )
			{
				// The copy follows row order, then member order. Combo flattens to [SWT.DROP_DOWN,
				// SWT.SIMPLE, SWT.READ_ONLY].
				for ( int j = 0 ; j < doubleArrayWidgetValidStyles[ i ].length ; j++ )
				{
					singleArrayWidgetValidStyles[ index ] = doubleArrayWidgetValidStyles[ i ][ j ];
					index++;
				}
			}
			// The auditor compares the style list against this flat array when removing valid
			// styles. At that step only membership matters, not grouping.
			return singleArrayWidgetValidStyles;
		}
	}


    /**
     * Return a default styles string.
     * 
     * @param numbers the version bits (major, minor, micro)
     * @return supported style value string for given version of SWT
     */
    public static String getDefaultWidgetStyles(int[] numbers)
    {
        // Upgrade if needed
        int majorNumber;
        int minorNumber;
        // An empty array is the only input that returns null. Every other length reaches a
        // listing, and entries past index 1 are ignored.
        if (numbers.length == 0)
        {
            // A caller that may pass an empty array has to handle the null. It is the one result
            // here that is not a listing.
            return null;
        }
        else if (numbers.length == 1)
        {
            // A lone major number is padded with a zero minor, because a new int[2] starts as
            // zeros. So {3} becomes {3, 0} and selects the 3.0 listing, and {2} selects 2.0.
            int[] upgraded = new int[2];
            upgraded[0] = numbers[0];
            // Only the local reference is replaced. The caller's one-element array is left as it
            // was.
            numbers = upgraded;
        }

        // A micro number at index 2, if present, plays no part in the choice, so {3, 4, 2} and {3,
        // 4} return the same listing.
        majorNumber = numbers[0];
        minorNumber = numbers[1];
        // Each branch needs an exact match on both numbers, with no range logic. So 2.5, 3.9 or
        // 4.0 falls through to the final return.
        if (majorNumber == 2 && minorNumber == 0)
        {
            // The 2.0 listing is the smallest table here. It has no Link, Browser, CBanner,
            // Spinner, TrayItem or Tray entry, its Widget entry lists only SWT.NONE|SWT.NULL, and
            // CoolBar, TabFolder and CTabItem list no styles. Its last entry, Tracker, has no
            // trailing ';', matching the format the parsers expect.
            return "org.eclipse.swt.widgets.Widget=SWT.NONE|SWT.NULL;" +
                "org.eclipse.swt.widgets.Caret=;" +
                "org.eclipse.swt.widgets.Control=SWT.BORDER,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
                "org.eclipse.swt.widgets.Button=SWT.ARROW|SWT.CHECK|SWT.PUSH|SWT.RADIO|SWT.TOGGLE,SWT.FLAT,SWT.UP|SWT.DOWN|SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
                "org.eclipse.swt.widgets.Label=SWT.SEPARATOR,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE,SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.WRAP;" +
                "org.eclipse.swt.widgets.ProgressBar=SWT.SMOOTH,SWT.HORIZONTAL|SWT.VERTICAL,;" +
                "org.eclipse.swt.widgets.Sash=SWT.HORIZONTAL|SWT.VERTICAL;" +
                "org.eclipse.swt.widgets.Scale=SWT.HORIZONTAL|SWT.VERTICAL;" +
                "org.eclipse.swt.widgets.Scrollable=SWT.H_SCROLL,SWT.V_SCROLL;" +
                "org.eclipse.swt.widgets.Composite=SWT.NO_BACKGROUND,SWT.NO_FOCUS,SWT.NO_MERGE_PAINTS,SWT.NO_REDRAW_RESIZE,SWT.NO_RADIO_GROUP;" +
                "org.eclipse.swt.widgets.Canvas=;" +
                "org.eclipse.swt.custom.AnimatedProgress=SWT.HORIZONTAL|SWT.VERTICAL,SWT.BORDER;" +
                "org.eclipse.swt.custom.CLabel=SWT.LEFT|SWT.RIGHT|SWT.CENTER,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
                "org.eclipse.swt.widgets.Decorations=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL;" +
                "org.eclipse.swt.widgets.Shell=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.APPLICATION_MODAL|SWT.MODELESS|SWT.PRIMARY_MODAL|SWT.SYSTEM_MODAL;" +
                "org.eclipse.swt.custom.StyledText=SWT.FULL_SELECTION,SWT.MULTI,SWT.READ_ONLY,SWT.SINGLE,SWT.WRAP;" +
                "org.eclipse.swt.custom.TableCursor=SWT.BORDER;" +
                "org.eclipse.swt.custom.CCombo=SWT.BORDER,SWT.READ_ONLY,SWT.FLAT;" +
                "org.eclipse.swt.widgets.Combo=SWT.DROP_DOWN|SWT.SIMPLE,SWT.READ_ONLY;" +
                "org.eclipse.swt.widgets.CoolBar=;" +
                "org.eclipse.swt.custom.CTabFolder=SWT.TOP|SWT.BOTTOM,SWT.FLAT;" +
                "org.eclipse.swt.widgets.Group=SWT.SHADOW_ETCHED_IN|SWT.SHADOW_ETCHED_OUT|SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
                "org.eclipse.swt.ole.win32.OleClientSite=SWT.BORDER;" +
                "org.eclipse.swt.ole.win32.OleControlSite=SWT.BORDER;" +
                "org.eclipse.swt.ole.win32.OleFrame=SWT.BORDER;" +
                "org.eclipse.swt.custom.SashForm=SWT.HORIZONTAL|SWT.VERTICAL;" +
                "org.eclipse.swt.custom.ScrolledComposite=SWT.H_SCROLL,SWT.V_SCROLL;" +
                "org.eclipse.swt.widgets.TabFolder=;" +
                "org.eclipse.swt.widgets.Table=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.HIDE_SELECTION;" +
                "org.eclipse.swt.custom.TableTree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION;" +
                "org.eclipse.swt.widgets.ToolBar=SWT.FLAT,SWT.WRAP,SWT.RIGHT,SWT.HORIZONTAL|SWT.VERTICAL;" +
                "org.eclipse.swt.widgets.Tree=SWT.SINGLE|SWT.MULTI,SWT.CHECK;" +
                "org.eclipse.swt.custom.ViewForm=SWT.BORDER,SWT.FLAT;" +
                "org.eclipse.swt.widgets.List=SWT.SINGLE|SWT.MULTI;" +
                "org.eclipse.swt.widgets.Text=SWT.MULTI|SWT.SINGLE,SWT.READ_ONLY,SWT.WRAP;" +
                "org.eclipse.swt.widgets.Slider=SWT.HORIZONTAL|SWT.VERTICAL;" +
                "org.eclipse.swt.dnd.DragSource=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
                "org.eclipse.swt.dnd.DropTarget=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
                "org.eclipse.swt.widgets.Item=;" +
                "org.eclipse.swt.widgets.CoolItem=SWT.DROP_DOWN;" +
                "org.eclipse.swt.custom.CTabItem=;" +
                "org.eclipse.swt.widgets.MenuItem=SWT.CHECK|SWT.CASCADE|SWT.PUSH|SWT.RADIO|SWT.SEPARATOR;" +
                "org.eclipse.swt.widgets.TabItem=;" +
                "org.eclipse.swt.widgets.TableColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
                "org.eclipse.swt.widgets.TableItem=;" +
                "org.eclipse.swt.custom.TableTreeItem=;" +
                "org.eclipse.swt.widgets.ToolItem=SWT.PUSH|SWT.CHECK|SWT.RADIO|SWT.SEPARATOR|SWT.DROP_DOWN;" +
                "org.eclipse.swt.widgets.TreeItem=;" +
                "org.eclipse.swt.widgets.Menu=SWT.BAR|SWT.DROP_DOWN|SWT.POP_UP;" +
                "org.eclipse.swt.widgets.ScrollBar=SWT.HORIZONTAL|SWT.VERTICAL;" +
                "org.eclipse.swt.widgets.Tracker=SWT.LEFT,SWT.RIGHT,SWT.UP,SWT.DOWN,SWT.RESIZE";
        }
        // This is a separate if rather than an else-if, but the 2.0 branch has already returned,
        // so control flows as in the chain that follows.
        if (majorNumber == 2 && minorNumber == 1)
        {
            // The 2.1 listing is the 2.0 listing plus SWT.INDETERMINATE for ProgressBar,
            // SWT.SHADOW_OUT for ToolBar, a CENTER|LEFT|RIGHT group for Text, and NO_RADIO_GROUP
            // and LEFT_TO_RIGHT|RIGHT_TO_LEFT groups for Menu.
            return "org.eclipse.swt.widgets.Widget=SWT.NONE|SWT.NULL;" +
                "org.eclipse.swt.widgets.Caret=;" +
                "org.eclipse.swt.widgets.Control=SWT.BORDER,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
                "org.eclipse.swt.widgets.Button=SWT.ARROW|SWT.CHECK|SWT.PUSH|SWT.RADIO|SWT.TOGGLE,SWT.FLAT,SWT.UP|SWT.DOWN|SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
                "org.eclipse.swt.widgets.Label=SWT.SEPARATOR,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE,SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.WRAP;" +
                "org.eclipse.swt.widgets.ProgressBar=SWT.SMOOTH,SWT.HORIZONTAL|SWT.VERTICAL,SWT.INDETERMINATE;" +
                "org.eclipse.swt.widgets.Sash=SWT.HORIZONTAL|SWT.VERTICAL;" +
                "org.eclipse.swt.widgets.Scale=SWT.HORIZONTAL|SWT.VERTICAL;" +
                "org.eclipse.swt.widgets.Scrollable=SWT.H_SCROLL,SWT.V_SCROLL;" +
                "org.eclipse.swt.widgets.Composite=SWT.NO_BACKGROUND,SWT.NO_FOCUS,SWT.NO_MERGE_PAINTS,SWT.NO_REDRAW_RESIZE,SWT.NO_RADIO_GROUP;" +
                "org.eclipse.swt.widgets.Canvas=;" +
                "org.eclipse.swt.custom.AnimatedProgress=SWT.HORIZONTAL|SWT.VERTICAL,SWT.BORDER;" +
                "org.eclipse.swt.custom.CLabel=SWT.LEFT|SWT.RIGHT|SWT.CENTER,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
                "org.eclipse.swt.widgets.Decorations=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL;" +
                "org.eclipse.swt.widgets.Shell=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.APPLICATION_MODAL|SWT.MODELESS|SWT.PRIMARY_MODAL|SWT.SYSTEM_MODAL;" +
                "org.eclipse.swt.custom.StyledText=SWT.FULL_SELECTION,SWT.MULTI,SWT.READ_ONLY,SWT.SINGLE,SWT.WRAP;" +
                "org.eclipse.swt.custom.TableCursor=SWT.BORDER;" +
                "org.eclipse.swt.custom.CCombo=SWT.BORDER,SWT.READ_ONLY,SWT.FLAT;" +
                "org.eclipse.swt.widgets.Combo=SWT.DROP_DOWN|SWT.SIMPLE,SWT.READ_ONLY;" +
                "org.eclipse.swt.widgets.CoolBar=;" +
                "org.eclipse.swt.custom.CTabFolder=SWT.TOP|SWT.BOTTOM,SWT.FLAT;" +
                "org.eclipse.swt.widgets.Group=SWT.SHADOW_ETCHED_IN|SWT.SHADOW_ETCHED_OUT|SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
                "org.eclipse.swt.ole.win32.OleClientSite=SWT.BORDER;" +
                "org.eclipse.swt.ole.win32.OleControlSite=SWT.BORDER;" +
                "org.eclipse.swt.ole.win32.OleFrame=SWT.BORDER;" +
                "org.eclipse.swt.custom.SashForm=SWT.HORIZONTAL|SWT.VERTICAL;" +
                "org.eclipse.swt.custom.ScrolledComposite=SWT.H_SCROLL,SWT.V_SCROLL;" +
                "org.eclipse.swt.widgets.TabFolder=;" +
                "org.eclipse.swt.widgets.Table=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.HIDE_SELECTION;" +
                "org.eclipse.swt.custom.TableTree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION;" +
                "org.eclipse.swt.widgets.ToolBar=SWT.FLAT,SWT.WRAP,SWT.RIGHT,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_OUT;" +
                "org.eclipse.swt.widgets.Tree=SWT.SINGLE|SWT.MULTI,SWT.CHECK;" +
                "org.eclipse.swt.custom.ViewForm=SWT.BORDER,SWT.FLAT;" +
                "org.eclipse.swt.widgets.List=SWT.SINGLE|SWT.MULTI;" +
                "org.eclipse.swt.widgets.Text=SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.MULTI|SWT.SINGLE,SWT.READ_ONLY,SWT.WRAP;" +
                "org.eclipse.swt.widgets.Slider=SWT.HORIZONTAL|SWT.VERTICAL;" +
                "org.eclipse.swt.dnd.DragSource=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
                "org.eclipse.swt.dnd.DropTarget=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
                "org.eclipse.swt.widgets.Item=;" +
                "org.eclipse.swt.widgets.CoolItem=SWT.DROP_DOWN;" +
                "org.eclipse.swt.custom.CTabItem=;" +
                "org.eclipse.swt.widgets.MenuItem=SWT.CHECK|SWT.CASCADE|SWT.PUSH|SWT.RADIO|SWT.SEPARATOR;" +
                "org.eclipse.swt.widgets.TabItem=;" +
                "org.eclipse.swt.widgets.TableColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
                "org.eclipse.swt.widgets.TableItem=;" +
                "org.eclipse.swt.custom.TableTreeItem=;" +
                "org.eclipse.swt.widgets.ToolItem=SWT.PUSH|SWT.CHECK|SWT.RADIO|SWT.SEPARATOR|SWT.DROP_DOWN;" +
                "org.eclipse.swt.widgets.TreeItem=;" +
                "org.eclipse.swt.widgets.Menu=SWT.BAR|SWT.DROP_DOWN|SWT.POP_UP,SWT.NO_RADIO_GROUP,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
                "org.eclipse.swt.widgets.ScrollBar=SWT.HORIZONTAL|SWT.VERTICAL;" +
                "org.eclipse.swt.widgets.Tracker=SWT.LEFT,SWT.RIGHT,SWT.UP,SWT.DOWN,SWT.RESIZE";
        }
        else if (majorNumber == 3 && minorNumber == 0)
        {
            // The 3.0 listing adds SWT.None to Widget and SWT.EMBEDDED to Composite. It adds empty
            // Browser, CBanner, TrayItem and Tray entries, and styles for CoolBar, TabFolder and
            // CTabItem. It also gives CTabFolder more groups, SWT.VIRTUAL to Table and
            // SWT.PASSWORD to Text. Unlike VALID_WIDGET_STYLES_v3_1, its Shell entry has no
            // SWT.ON_TOP or SWT.TOOL group.
            return "org.eclipse.swt.widgets.Widget=SWT.None|SWT.NONE|SWT.NULL;" +
            "org.eclipse.swt.widgets.Caret=;" +
            "org.eclipse.swt.widgets.Control=SWT.BORDER,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
            "org.eclipse.swt.widgets.Button=SWT.ARROW|SWT.CHECK|SWT.PUSH|SWT.RADIO|SWT.TOGGLE,SWT.FLAT,SWT.UP|SWT.DOWN|SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
            "org.eclipse.swt.widgets.Label=SWT.SEPARATOR,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE,SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.WRAP;" +
            "org.eclipse.swt.widgets.ProgressBar=SWT.SMOOTH,SWT.HORIZONTAL|SWT.VERTICAL,SWT.INDETERMINATE;" +
            "org.eclipse.swt.widgets.Sash=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.widgets.Scale=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.widgets.Scrollable=SWT.H_SCROLL,SWT.V_SCROLL;" +
            "org.eclipse.swt.widgets.Composite=SWT.NO_BACKGROUND,SWT.NO_FOCUS,SWT.NO_MERGE_PAINTS,SWT.NO_REDRAW_RESIZE,SWT.NO_RADIO_GROUP,SWT.EMBEDDED;" +
            "org.eclipse.swt.browser.Browser=;" +
            "org.eclipse.swt.widgets.Canvas=;" +
            "org.eclipse.swt.custom.AnimatedProgress=SWT.HORIZONTAL|SWT.VERTICAL,SWT.BORDER;" +
            "org.eclipse.swt.custom.CLabel=SWT.LEFT|SWT.RIGHT|SWT.CENTER,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
            "org.eclipse.swt.widgets.Decorations=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL;" +
            "org.eclipse.swt.widgets.Shell=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.APPLICATION_MODAL|SWT.MODELESS|SWT.PRIMARY_MODAL|SWT.SYSTEM_MODAL;" +
            "org.eclipse.swt.custom.StyledText=SWT.FULL_SELECTION,SWT.MULTI,SWT.READ_ONLY,SWT.SINGLE,SWT.WRAP;" +
            "org.eclipse.swt.custom.TableCursor=SWT.BORDER;" +
            "org.eclipse.swt.custom.CBanner=;" +
            "org.eclipse.swt.custom.CCombo=SWT.BORDER,SWT.READ_ONLY,SWT.FLAT;" +
            "org.eclipse.swt.widgets.Combo=SWT.DROP_DOWN|SWT.SIMPLE,SWT.READ_ONLY;" +
            "org.eclipse.swt.widgets.CoolBar=SWT.FLAT;" +
            "org.eclipse.swt.custom.CTabFolder=SWT.CLOSE,SWT.TOP|SWT.BOTTOM,SWT.FLAT,SWT.BORDER,SWT.SINGLE,SWT.MULTI;" +
            "org.eclipse.swt.widgets.Group=SWT.SHADOW_ETCHED_IN|SWT.SHADOW_ETCHED_OUT|SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
            "org.eclipse.swt.ole.win32.OleClientSite=SWT.BORDER;" +
            "org.eclipse.swt.ole.win32.OleControlSite=SWT.BORDER;" +
            "org.eclipse.swt.ole.win32.OleFrame=SWT.BORDER;" +
            "org.eclipse.swt.custom.SashForm=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.custom.ScrolledComposite=SWT.H_SCROLL,SWT.V_SCROLL;" +
            "org.eclipse.swt.widgets.TabFolder=SWT.TOP|SWT.BOTTOM;" +
            "org.eclipse.swt.widgets.Table=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.HIDE_SELECTION,SWT.VIRTUAL;" +
            "org.eclipse.swt.custom.TableTree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION;" +
            "org.eclipse.swt.widgets.ToolBar=SWT.FLAT,SWT.WRAP,SWT.RIGHT,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_OUT;" +
            "org.eclipse.swt.widgets.Tree=SWT.SINGLE|SWT.MULTI,SWT.CHECK;" +
            "org.eclipse.swt.custom.ViewForm=SWT.BORDER,SWT.FLAT;" +
            "org.eclipse.swt.widgets.List=SWT.SINGLE|SWT.MULTI;" +
            "org.eclipse.swt.widgets.Text=SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.MULTI|SWT.SINGLE,SWT.PASSWORD,SWT.READ_ONLY,SWT.WRAP;" +
            "org.eclipse.swt.widgets.Slider=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.dnd.DragSource=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
            "org.eclipse.swt.dnd.DropTarget=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
            "org.eclipse.swt.widgets.Item=;" +
            "org.eclipse.swt.widgets.CoolItem=SWT.DROP_DOWN;" +
            "org.eclipse.swt.custom.CTabItem=SWT.CLOSE;" +
            "org.eclipse.swt.widgets.MenuItem=SWT.CHECK|SWT.CASCADE|SWT.PUSH|SWT.RADIO|SWT.SEPARATOR;" +
            "org.eclipse.swt.widgets.TabItem=;" +
            "org.eclipse.swt.widgets.TableColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
            "org.eclipse.swt.widgets.TableItem=;" +
            "org.eclipse.swt.custom.TableTreeItem=;" +
            "org.eclipse.swt.widgets.ToolItem=SWT.PUSH|SWT.CHECK|SWT.RADIO|SWT.SEPARATOR|SWT.DROP_DOWN;" +
            "org.eclipse.swt.widgets.TrayItem=;" +
            "org.eclipse.swt.widgets.TreeItem=;" +
            "org.eclipse.swt.widgets.Menu=SWT.BAR|SWT.DROP_DOWN|SWT.POP_UP,SWT.NO_RADIO_GROUP,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
            "org.eclipse.swt.widgets.ScrollBar=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.widgets.Tracker=SWT.LEFT,SWT.RIGHT,SWT.UP,SWT.DOWN,SWT.RESIZE;" +
            "org.eclipse.swt.widgets.Tray=";

        }
        else if (majorNumber == 3 && minorNumber == 1)
        {
            // The 3.1 listing adds Link, Spinner and TreeColumn entries. It adds SWT.SMOOTH to
            // Sash and SashForm, SWT.DOUBLE_BUFFERED to Composite, SWT.ON_TOP and SWT.TOOL to
            // Shell, and SWT.FULL_SELECTION to Tree.
            return "org.eclipse.swt.widgets.Widget=SWT.None|SWT.NONE|SWT.NULL;" +
            "org.eclipse.swt.widgets.Caret=;" +
            "org.eclipse.swt.widgets.Control=SWT.BORDER,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
            "org.eclipse.swt.widgets.Button=SWT.ARROW|SWT.CHECK|SWT.PUSH|SWT.RADIO|SWT.TOGGLE,SWT.FLAT,SWT.UP|SWT.DOWN|SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
            "org.eclipse.swt.widgets.Label=SWT.SEPARATOR,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE,SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.WRAP;" +
            "org.eclipse.swt.widgets.Link=;" +
            "org.eclipse.swt.widgets.ProgressBar=SWT.SMOOTH,SWT.HORIZONTAL|SWT.VERTICAL,SWT.INDETERMINATE;" +
            "org.eclipse.swt.widgets.Sash=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;" +
            "org.eclipse.swt.widgets.Scale=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.widgets.Scrollable=SWT.H_SCROLL,SWT.V_SCROLL;" +
            "org.eclipse.swt.widgets.Composite=SWT.NO_BACKGROUND,SWT.NO_FOCUS,SWT.NO_MERGE_PAINTS,SWT.NO_REDRAW_RESIZE,SWT.NO_RADIO_GROUP,SWT.EMBEDDED,SWT.DOUBLE_BUFFERED;" +
            "org.eclipse.swt.browser.Browser=;" +
            "org.eclipse.swt.widgets.Canvas=;" +
            "org.eclipse.swt.custom.AnimatedProgress=SWT.HORIZONTAL|SWT.VERTICAL,SWT.BORDER;" +
            "org.eclipse.swt.custom.CLabel=SWT.LEFT|SWT.RIGHT|SWT.CENTER,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
            "org.eclipse.swt.widgets.Decorations=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL;" +
            "org.eclipse.swt.widgets.Shell=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL,SWT.APPLICATION_MODAL|SWT.MODELESS|SWT.PRIMARY_MODAL|SWT.SYSTEM_MODAL;" +
            "org.eclipse.swt.custom.StyledText=SWT.FULL_SELECTION,SWT.MULTI,SWT.READ_ONLY,SWT.SINGLE,SWT.WRAP;" +
            "org.eclipse.swt.custom.TableCursor=SWT.BORDER;" +
            "org.eclipse.swt.custom.CBanner=;" +
            "org.eclipse.swt.custom.CCombo=SWT.BORDER,SWT.READ_ONLY,SWT.FLAT;" +
            "org.eclipse.swt.widgets.Combo=SWT.DROP_DOWN|SWT.SIMPLE,SWT.READ_ONLY;" +
            "org.eclipse.swt.widgets.CoolBar=SWT.FLAT;" +
            "org.eclipse.swt.custom.CTabFolder=SWT.CLOSE,SWT.TOP|SWT.BOTTOM,SWT.FLAT,SWT.BORDER,SWT.SINGLE,SWT.MULTI;" +
            "org.eclipse.swt.widgets.Group=SWT.SHADOW_ETCHED_IN|SWT.SHADOW_ETCHED_OUT|SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
            "org.eclipse.swt.ole.win32.OleClientSite=SWT.BORDER;" +
            "org.eclipse.swt.ole.win32.OleControlSite=SWT.BORDER;" +
            "org.eclipse.swt.ole.win32.OleFrame=SWT.BORDER;" +
            "org.eclipse.swt.custom.SashForm=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;" +
            "org.eclipse.swt.custom.ScrolledComposite=SWT.H_SCROLL,SWT.V_SCROLL;" +
            "org.eclipse.swt.widgets.Spinner=SWT.READ_ONLY,SWT.WRAP;" +
            "org.eclipse.swt.widgets.TabFolder=SWT.TOP|SWT.BOTTOM;" +
            "org.eclipse.swt.widgets.Table=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.HIDE_SELECTION,SWT.VIRTUAL;" +
            "org.eclipse.swt.custom.TableTree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION;" +
            "org.eclipse.swt.widgets.ToolBar=SWT.FLAT,SWT.WRAP,SWT.RIGHT,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_OUT;" +
            "org.eclipse.swt.widgets.Tree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION;" +
            "org.eclipse.swt.custom.ViewForm=SWT.BORDER,SWT.FLAT;" +
            "org.eclipse.swt.widgets.List=SWT.SINGLE|SWT.MULTI;" +
            "org.eclipse.swt.widgets.Text=SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.MULTI|SWT.SINGLE,SWT.PASSWORD,SWT.READ_ONLY,SWT.WRAP;" +
            "org.eclipse.swt.widgets.Slider=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.dnd.DragSource=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
            "org.eclipse.swt.dnd.DropTarget=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
            "org.eclipse.swt.widgets.Item=;" +
            "org.eclipse.swt.widgets.CoolItem=SWT.DROP_DOWN;" +
            "org.eclipse.swt.custom.CTabItem=SWT.CLOSE;" +
            "org.eclipse.swt.widgets.MenuItem=SWT.CHECK|SWT.CASCADE|SWT.PUSH|SWT.RADIO|SWT.SEPARATOR;" +
            "org.eclipse.swt.widgets.TabItem=;" +
            "org.eclipse.swt.widgets.TableColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
            "org.eclipse.swt.widgets.TableItem=;" +
            "org.eclipse.swt.custom.TableTreeItem=;" +
            "org.eclipse.swt.widgets.ToolItem=SWT.PUSH|SWT.CHECK|SWT.RADIO|SWT.SEPARATOR|SWT.DROP_DOWN;" +
            "org.eclipse.swt.widgets.TrayItem=;" +
            "org.eclipse.swt.widgets.TreeColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
            "org.eclipse.swt.widgets.TreeItem=;" +
            "org.eclipse.swt.widgets.Menu=SWT.BAR|SWT.DROP_DOWN|SWT.POP_UP,SWT.NO_RADIO_GROUP,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
            "org.eclipse.swt.widgets.ScrollBar=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.widgets.Tracker=SWT.LEFT,SWT.RIGHT,SWT.UP,SWT.DOWN,SWT.RESIZE;" +
            "org.eclipse.swt.widgets.Tray=";

        }
        else if (majorNumber == 3 && minorNumber == 2)
        {
            // The 3.2 listing adds GLCanvas, ExpandBar, ExpandItem and ToolTip entries, a
            // HORIZONTAL|VERTICAL group for CoolBar, and SWT.VIRTUAL for Tree.
            return "org.eclipse.swt.widgets.Widget=SWT.None|SWT.NONE|SWT.NULL;" +
            "org.eclipse.swt.widgets.Caret=;" +
            "org.eclipse.swt.widgets.Control=SWT.BORDER,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
            "org.eclipse.swt.widgets.Button=SWT.ARROW|SWT.CHECK|SWT.PUSH|SWT.RADIO|SWT.TOGGLE,SWT.FLAT,SWT.UP|SWT.DOWN|SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
            "org.eclipse.swt.widgets.Label=SWT.SEPARATOR,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE,SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.WRAP;" +
            "org.eclipse.swt.widgets.Link=;" +
            "org.eclipse.swt.widgets.ProgressBar=SWT.SMOOTH,SWT.HORIZONTAL|SWT.VERTICAL,SWT.INDETERMINATE;" +
            "org.eclipse.swt.widgets.Sash=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;" +
            "org.eclipse.swt.widgets.Scale=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.widgets.Scrollable=SWT.H_SCROLL,SWT.V_SCROLL;" +
            "org.eclipse.swt.widgets.Composite=SWT.NO_BACKGROUND,SWT.NO_FOCUS,SWT.NO_MERGE_PAINTS,SWT.NO_REDRAW_RESIZE,SWT.NO_RADIO_GROUP,SWT.EMBEDDED,SWT.DOUBLE_BUFFERED;" +
            "org.eclipse.swt.browser.Browser=;" +
            "org.eclipse.swt.widgets.Canvas=;" +
            "org.eclipse.swt.custom.AnimatedProgress=SWT.HORIZONTAL|SWT.VERTICAL,SWT.BORDER;" +
            "org.eclipse.swt.custom.CLabel=SWT.LEFT|SWT.RIGHT|SWT.CENTER,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
            "org.eclipse.swt.widgets.Decorations=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL;" +
            "org.eclipse.swt.widgets.Shell=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL,SWT.APPLICATION_MODAL|SWT.MODELESS|SWT.PRIMARY_MODAL|SWT.SYSTEM_MODAL;" +
            "org.eclipse.swt.opengl.GLCanvas=;" +
            "org.eclipse.swt.custom.StyledText=SWT.FULL_SELECTION,SWT.MULTI,SWT.READ_ONLY,SWT.SINGLE,SWT.WRAP;" +
            "org.eclipse.swt.custom.TableCursor=SWT.BORDER;" +
            "org.eclipse.swt.custom.CBanner=;" +
            "org.eclipse.swt.custom.CCombo=SWT.BORDER,SWT.READ_ONLY,SWT.FLAT;" +
            "org.eclipse.swt.widgets.Combo=SWT.DROP_DOWN|SWT.SIMPLE,SWT.READ_ONLY;" +
            "org.eclipse.swt.widgets.CoolBar=SWT.FLAT,SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.custom.CTabFolder=SWT.CLOSE,SWT.TOP|SWT.BOTTOM,SWT.FLAT,SWT.BORDER,SWT.SINGLE,SWT.MULTI;" +
            "org.eclipse.swt.widgets.ExpandBar=SWT.V_SCROLL;" +
            "org.eclipse.swt.widgets.Group=SWT.SHADOW_ETCHED_IN|SWT.SHADOW_ETCHED_OUT|SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
            "org.eclipse.swt.ole.win32.OleClientSite=SWT.BORDER;" +
            "org.eclipse.swt.ole.win32.OleControlSite=SWT.BORDER;" +
            "org.eclipse.swt.ole.win32.OleFrame=SWT.BORDER;" +
            "org.eclipse.swt.custom.SashForm=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;" +
            "org.eclipse.swt.custom.ScrolledComposite=SWT.H_SCROLL,SWT.V_SCROLL;" +
            "org.eclipse.swt.widgets.Spinner=SWT.READ_ONLY,SWT.WRAP;" +
            "org.eclipse.swt.widgets.TabFolder=SWT.TOP|SWT.BOTTOM;" +
            "org.eclipse.swt.widgets.Table=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.HIDE_SELECTION,SWT.VIRTUAL;" +
            "org.eclipse.swt.custom.TableTree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION;" +
            "org.eclipse.swt.widgets.ToolBar=SWT.FLAT,SWT.WRAP,SWT.RIGHT,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_OUT;" +
            "org.eclipse.swt.widgets.Tree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.VIRTUAL;" +
            "org.eclipse.swt.custom.ViewForm=SWT.BORDER,SWT.FLAT;" +
            "org.eclipse.swt.widgets.List=SWT.SINGLE|SWT.MULTI;" +
            "org.eclipse.swt.widgets.Text=SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.MULTI|SWT.SINGLE,SWT.PASSWORD,SWT.READ_ONLY,SWT.WRAP;" +
            "org.eclipse.swt.widgets.Slider=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.dnd.DragSource=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
            "org.eclipse.swt.dnd.DropTarget=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
            "org.eclipse.swt.widgets.Item=;" +
            "org.eclipse.swt.widgets.CoolItem=SWT.DROP_DOWN;" +
            "org.eclipse.swt.custom.CTabItem=SWT.CLOSE;" +
            "org.eclipse.swt.widgets.ExpandItem=;" +
            "org.eclipse.swt.widgets.MenuItem=SWT.CHECK|SWT.CASCADE|SWT.PUSH|SWT.RADIO|SWT.SEPARATOR;" +
            "org.eclipse.swt.widgets.TabItem=;" +
            "org.eclipse.swt.widgets.TableColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
            "org.eclipse.swt.widgets.TableItem=;" +
            "org.eclipse.swt.custom.TableTreeItem=;" +
            "org.eclipse.swt.widgets.ToolItem=SWT.PUSH|SWT.CHECK|SWT.RADIO|SWT.SEPARATOR|SWT.DROP_DOWN;" +
            "org.eclipse.swt.widgets.TrayItem=;" +
            "org.eclipse.swt.widgets.TreeColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
            "org.eclipse.swt.widgets.TreeItem=;" +
            "org.eclipse.swt.widgets.Menu=SWT.BAR|SWT.DROP_DOWN|SWT.POP_UP,SWT.NO_RADIO_GROUP,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
            "org.eclipse.swt.widgets.ScrollBar=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.widgets.ToolTip=SWT.BALLOON,SWT.ICON_ERROR|SWT.ICON_INFORMATION|SWT.ICON_WARNING;" +
            "org.eclipse.swt.widgets.Tracker=SWT.LEFT,SWT.RIGHT,SWT.UP,SWT.DOWN,SWT.RESIZE;" +
            "org.eclipse.swt.widgets.Tray=";
        }
        else if (majorNumber == 3 && minorNumber == 3)
        {
            // The 3.3 listing gives Browser SWT.MOZILLA, adds a DateTime entry with two groups,
            // and gives Text separate SWT.CANCEL and SWT.SEARCH groups.
            return "org.eclipse.swt.widgets.Widget=SWT.None|SWT.NONE|SWT.NULL;" +
            "org.eclipse.swt.widgets.Caret=;" +
            "org.eclipse.swt.widgets.Control=SWT.BORDER,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
            "org.eclipse.swt.widgets.Button=SWT.ARROW|SWT.CHECK|SWT.PUSH|SWT.RADIO|SWT.TOGGLE,SWT.FLAT,SWT.UP|SWT.DOWN|SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
            "org.eclipse.swt.widgets.Label=SWT.SEPARATOR,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE,SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.WRAP;" +
            "org.eclipse.swt.widgets.Link=;" +
            "org.eclipse.swt.widgets.ProgressBar=SWT.SMOOTH,SWT.HORIZONTAL|SWT.VERTICAL,SWT.INDETERMINATE;" +
            "org.eclipse.swt.widgets.Sash=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;" +
            "org.eclipse.swt.widgets.Scale=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.widgets.Scrollable=SWT.H_SCROLL,SWT.V_SCROLL;" +
            "org.eclipse.swt.widgets.Composite=SWT.NO_BACKGROUND,SWT.NO_FOCUS,SWT.NO_MERGE_PAINTS,SWT.NO_REDRAW_RESIZE,SWT.NO_RADIO_GROUP,SWT.EMBEDDED,SWT.DOUBLE_BUFFERED;" +
            "org.eclipse.swt.browser.Browser=SWT.MOZILLA;" +
            "org.eclipse.swt.widgets.Canvas=;" +
            "org.eclipse.swt.custom.AnimatedProgress=SWT.HORIZONTAL|SWT.VERTICAL,SWT.BORDER;" +
            "org.eclipse.swt.custom.CLabel=SWT.LEFT|SWT.RIGHT|SWT.CENTER,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
            "org.eclipse.swt.widgets.Decorations=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL;" +
            "org.eclipse.swt.widgets.Shell=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL,SWT.APPLICATION_MODAL|SWT.MODELESS|SWT.PRIMARY_MODAL|SWT.SYSTEM_MODAL;" +
            "org.eclipse.swt.opengl.GLCanvas=;" +
            "org.eclipse.swt.custom.StyledText=SWT.FULL_SELECTION,SWT.MULTI,SWT.READ_ONLY,SWT.SINGLE,SWT.WRAP;" +
            "org.eclipse.swt.custom.TableCursor=SWT.BORDER;" +
            "org.eclipse.swt.custom.CBanner=;" +
            "org.eclipse.swt.custom.CCombo=SWT.BORDER,SWT.READ_ONLY,SWT.FLAT;" +
            "org.eclipse.swt.widgets.Combo=SWT.DROP_DOWN|SWT.SIMPLE,SWT.READ_ONLY;" +
            "org.eclipse.swt.widgets.CoolBar=SWT.FLAT,SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.custom.CTabFolder=SWT.CLOSE,SWT.TOP|SWT.BOTTOM,SWT.FLAT,SWT.BORDER,SWT.SINGLE,SWT.MULTI;" +
            "org.eclipse.swt.widgets.DateTime=SWT.DATE|SWT.TIME|SWT.CALENDAR,SWT.SHORT|SWT.MEDIUM|SWT.LONG;" +
            "org.eclipse.swt.widgets.ExpandBar=SWT.V_SCROLL;" +
            "org.eclipse.swt.widgets.Group=SWT.SHADOW_ETCHED_IN|SWT.SHADOW_ETCHED_OUT|SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
            "org.eclipse.swt.ole.win32.OleClientSite=SWT.BORDER;" +
            "org.eclipse.swt.ole.win32.OleControlSite=SWT.BORDER;" +
            "org.eclipse.swt.ole.win32.OleFrame=SWT.BORDER;" +
            "org.eclipse.swt.custom.SashForm=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;" +
            "org.eclipse.swt.custom.ScrolledComposite=SWT.H_SCROLL,SWT.V_SCROLL;" +
            "org.eclipse.swt.widgets.Spinner=SWT.READ_ONLY,SWT.WRAP;" +
            "org.eclipse.swt.widgets.TabFolder=SWT.TOP|SWT.BOTTOM;" +
            "org.eclipse.swt.widgets.Table=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.HIDE_SELECTION,SWT.VIRTUAL;" +
            "org.eclipse.swt.custom.TableTree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION;" +
            "org.eclipse.swt.widgets.ToolBar=SWT.FLAT,SWT.WRAP,SWT.RIGHT,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_OUT;" +
            "org.eclipse.swt.widgets.Tree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.VIRTUAL;" +
            "org.eclipse.swt.custom.ViewForm=SWT.BORDER,SWT.FLAT;" +
            "org.eclipse.swt.widgets.List=SWT.SINGLE|SWT.MULTI;" +
            "org.eclipse.swt.widgets.Text=SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.MULTI|SWT.SINGLE,SWT.PASSWORD,SWT.READ_ONLY,SWT.WRAP,SWT.CANCEL,SWT.SEARCH;" +
            "org.eclipse.swt.widgets.Slider=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.dnd.DragSource=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
            "org.eclipse.swt.dnd.DropTarget=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
            "org.eclipse.swt.widgets.Item=;" +
            "org.eclipse.swt.widgets.CoolItem=SWT.DROP_DOWN;" +
            "org.eclipse.swt.custom.CTabItem=SWT.CLOSE;" +
            "org.eclipse.swt.widgets.ExpandItem=;" +
            "org.eclipse.swt.widgets.MenuItem=SWT.CHECK|SWT.CASCADE|SWT.PUSH|SWT.RADIO|SWT.SEPARATOR;" +
            "org.eclipse.swt.widgets.TabItem=;" +
            "org.eclipse.swt.widgets.TableColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
            "org.eclipse.swt.widgets.TableItem=;" +
            "org.eclipse.swt.custom.TableTreeItem=;" +
            "org.eclipse.swt.widgets.ToolItem=SWT.PUSH|SWT.CHECK|SWT.RADIO|SWT.SEPARATOR|SWT.DROP_DOWN;" +
            "org.eclipse.swt.widgets.TrayItem=;" +
            "org.eclipse.swt.widgets.TreeColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
            "org.eclipse.swt.widgets.TreeItem=;" +
            "org.eclipse.swt.widgets.Menu=SWT.BAR|SWT.DROP_DOWN|SWT.POP_UP,SWT.NO_RADIO_GROUP,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
            "org.eclipse.swt.widgets.ScrollBar=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.widgets.ToolTip=SWT.BALLOON,SWT.ICON_ERROR|SWT.ICON_INFORMATION|SWT.ICON_WARNING;" +
            "org.eclipse.swt.widgets.Tracker=SWT.LEFT,SWT.RIGHT,SWT.UP,SWT.DOWN,SWT.RESIZE;" +
            "org.eclipse.swt.widgets.Tray=";
        }
        else if (majorNumber == 3 && minorNumber == 4)
        {
            // The 3.4 listing adds an empty IME entry before Item, and SWT.NO_SCROLL as a last
            // one-style group for both Table and Tree.
            return "org.eclipse.swt.widgets.Widget=SWT.None|SWT.NONE|SWT.NULL;" +
            "org.eclipse.swt.widgets.Caret=;" +
            "org.eclipse.swt.widgets.Control=SWT.BORDER,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
            "org.eclipse.swt.widgets.Button=SWT.ARROW|SWT.CHECK|SWT.PUSH|SWT.RADIO|SWT.TOGGLE,SWT.FLAT,SWT.UP|SWT.DOWN|SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
            "org.eclipse.swt.widgets.Label=SWT.SEPARATOR,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE,SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.WRAP;" +
            "org.eclipse.swt.widgets.Link=;" +
            "org.eclipse.swt.widgets.ProgressBar=SWT.SMOOTH,SWT.HORIZONTAL|SWT.VERTICAL,SWT.INDETERMINATE;" +
            "org.eclipse.swt.widgets.Sash=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;" +
            "org.eclipse.swt.widgets.Scale=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.widgets.Scrollable=SWT.H_SCROLL,SWT.V_SCROLL;" +
            "org.eclipse.swt.widgets.Composite=SWT.NO_BACKGROUND,SWT.NO_FOCUS,SWT.NO_MERGE_PAINTS,SWT.NO_REDRAW_RESIZE,SWT.NO_RADIO_GROUP,SWT.EMBEDDED,SWT.DOUBLE_BUFFERED;" +
            "org.eclipse.swt.browser.Browser=SWT.MOZILLA;" +
            "org.eclipse.swt.widgets.Canvas=;" +
            "org.eclipse.swt.custom.AnimatedProgress=SWT.HORIZONTAL|SWT.VERTICAL,SWT.BORDER;" +
            "org.eclipse.swt.custom.CLabel=SWT.LEFT|SWT.RIGHT|SWT.CENTER,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
            "org.eclipse.swt.widgets.Decorations=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL;" +
            "org.eclipse.swt.widgets.Shell=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL,SWT.APPLICATION_MODAL|SWT.MODELESS|SWT.PRIMARY_MODAL|SWT.SYSTEM_MODAL;" +
            "org.eclipse.swt.opengl.GLCanvas=;" +
            "org.eclipse.swt.custom.StyledText=SWT.FULL_SELECTION,SWT.MULTI,SWT.READ_ONLY,SWT.SINGLE,SWT.WRAP;" +
            "org.eclipse.swt.custom.TableCursor=SWT.BORDER;" +
            "org.eclipse.swt.custom.CBanner=;" +
            "org.eclipse.swt.custom.CCombo=SWT.BORDER,SWT.READ_ONLY,SWT.FLAT;" +
            "org.eclipse.swt.widgets.Combo=SWT.DROP_DOWN|SWT.SIMPLE,SWT.READ_ONLY;" +
            "org.eclipse.swt.widgets.CoolBar=SWT.FLAT,SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.custom.CTabFolder=SWT.CLOSE,SWT.TOP|SWT.BOTTOM,SWT.FLAT,SWT.BORDER,SWT.SINGLE,SWT.MULTI;" +
            "org.eclipse.swt.widgets.DateTime=SWT.DATE|SWT.TIME|SWT.CALENDAR,SWT.SHORT|SWT.MEDIUM|SWT.LONG;" +
            "org.eclipse.swt.widgets.ExpandBar=SWT.V_SCROLL;" +
            "org.eclipse.swt.widgets.Group=SWT.SHADOW_ETCHED_IN|SWT.SHADOW_ETCHED_OUT|SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
            "org.eclipse.swt.ole.win32.OleClientSite=SWT.BORDER;" +
            "org.eclipse.swt.ole.win32.OleControlSite=SWT.BORDER;" +
            "org.eclipse.swt.ole.win32.OleFrame=SWT.BORDER;" +
            "org.eclipse.swt.custom.SashForm=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;" +
            "org.eclipse.swt.custom.ScrolledComposite=SWT.H_SCROLL,SWT.V_SCROLL;" +
            "org.eclipse.swt.widgets.Spinner=SWT.READ_ONLY,SWT.WRAP;" +
            "org.eclipse.swt.widgets.TabFolder=SWT.TOP|SWT.BOTTOM;" +
            "org.eclipse.swt.widgets.Table=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.HIDE_SELECTION,SWT.VIRTUAL,SWT.NO_SCROLL;" +
            "org.eclipse.swt.custom.TableTree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION;" +
            "org.eclipse.swt.widgets.ToolBar=SWT.FLAT,SWT.WRAP,SWT.RIGHT,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_OUT;" +
            "org.eclipse.swt.widgets.Tree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.VIRTUAL,SWT.NO_SCROLL;" +
            "org.eclipse.swt.custom.ViewForm=SWT.BORDER,SWT.FLAT;" +
            "org.eclipse.swt.widgets.List=SWT.SINGLE|SWT.MULTI;" +
            "org.eclipse.swt.widgets.Text=SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.MULTI|SWT.SINGLE,SWT.PASSWORD,SWT.READ_ONLY,SWT.WRAP,SWT.CANCEL,SWT.SEARCH;" +
            "org.eclipse.swt.widgets.Slider=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.dnd.DragSource=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
            "org.eclipse.swt.dnd.DropTarget=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
            "org.eclipse.swt.widgets.IME=;" +
            "org.eclipse.swt.widgets.Item=;" +
            "org.eclipse.swt.widgets.CoolItem=SWT.DROP_DOWN;" +
            "org.eclipse.swt.custom.CTabItem=SWT.CLOSE;" +
            "org.eclipse.swt.widgets.ExpandItem=;" +
            "org.eclipse.swt.widgets.MenuItem=SWT.CHECK|SWT.CASCADE|SWT.PUSH|SWT.RADIO|SWT.SEPARATOR;" +
            "org.eclipse.swt.widgets.TabItem=;" +
            "org.eclipse.swt.widgets.TableColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
            "org.eclipse.swt.widgets.TableItem=;" +
            "org.eclipse.swt.custom.TableTreeItem=;" +
            "org.eclipse.swt.widgets.ToolItem=SWT.PUSH|SWT.CHECK|SWT.RADIO|SWT.SEPARATOR|SWT.DROP_DOWN;" +
            "org.eclipse.swt.widgets.TrayItem=;" +
            "org.eclipse.swt.widgets.TreeColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
            "org.eclipse.swt.widgets.TreeItem=;" +
            "org.eclipse.swt.widgets.Menu=SWT.BAR|SWT.DROP_DOWN|SWT.POP_UP,SWT.NO_RADIO_GROUP,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
            "org.eclipse.swt.widgets.ScrollBar=SWT.HORIZONTAL|SWT.VERTICAL;" +
            "org.eclipse.swt.widgets.ToolTip=SWT.BALLOON,SWT.ICON_ERROR|SWT.ICON_INFORMATION|SWT.ICON_WARNING;" +
            "org.eclipse.swt.widgets.Tracker=SWT.LEFT,SWT.RIGHT,SWT.UP,SWT.DOWN,SWT.RESIZE;" +
            "org.eclipse.swt.widgets.Tray=";

        } else if (majorNumber == 3 && minorNumber == 5){
			// The 3.5 listing gives Shell a SWT.SHEET group and DateTime a SWT.DROP_DOWN group. In
			// Text, SWT.CANCEL is dropped and SWT.ICON_CANCEL and SWT.ICON_SEARCH are added after
			// SWT.SEARCH.
			return "org.eclipse.swt.widgets.Widget=SWT.None|SWT.NONE|SWT.NULL;" +
			"org.eclipse.swt.widgets.Caret=;" +
			"org.eclipse.swt.widgets.Control=SWT.BORDER,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
			"org.eclipse.swt.widgets.Button=SWT.ARROW|SWT.CHECK|SWT.PUSH|SWT.RADIO|SWT.TOGGLE,SWT.FLAT,SWT.UP|SWT.DOWN|SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
			"org.eclipse.swt.widgets.Label=SWT.SEPARATOR,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE,SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.WRAP;" +
			"org.eclipse.swt.widgets.Link=;" +
			"org.eclipse.swt.widgets.ProgressBar=SWT.SMOOTH,SWT.HORIZONTAL|SWT.VERTICAL,SWT.INDETERMINATE;" +
			"org.eclipse.swt.widgets.Sash=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;" +
			"org.eclipse.swt.widgets.Scale=SWT.HORIZONTAL|SWT.VERTICAL;" +
			"org.eclipse.swt.widgets.Scrollable=SWT.H_SCROLL,SWT.V_SCROLL;" +
			"org.eclipse.swt.widgets.Composite=SWT.NO_BACKGROUND,SWT.NO_FOCUS,SWT.NO_MERGE_PAINTS,SWT.NO_REDRAW_RESIZE,SWT.NO_RADIO_GROUP,SWT.EMBEDDED,SWT.DOUBLE_BUFFERED;" +
			"org.eclipse.swt.browser.Browser=SWT.MOZILLA;" +
			"org.eclipse.swt.widgets.Canvas=;" +
			"org.eclipse.swt.custom.AnimatedProgress=SWT.HORIZONTAL|SWT.VERTICAL,SWT.BORDER;" +
			"org.eclipse.swt.custom.CLabel=SWT.LEFT|SWT.RIGHT|SWT.CENTER,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
			"org.eclipse.swt.widgets.Decorations=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL;" +
			"org.eclipse.swt.widgets.Shell=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL,SWT.SHEET,SWT.APPLICATION_MODAL|SWT.MODELESS|SWT.PRIMARY_MODAL|SWT.SYSTEM_MODAL;" +
			"org.eclipse.swt.opengl.GLCanvas=;" +
			"org.eclipse.swt.custom.StyledText=SWT.FULL_SELECTION,SWT.MULTI,SWT.READ_ONLY,SWT.SINGLE,SWT.WRAP;" +
			"org.eclipse.swt.custom.TableCursor=SWT.BORDER;" +
			"org.eclipse.swt.custom.CBanner=;" +
			"org.eclipse.swt.custom.CCombo=SWT.BORDER,SWT.READ_ONLY,SWT.FLAT;" +
			"org.eclipse.swt.widgets.Combo=SWT.DROP_DOWN|SWT.SIMPLE,SWT.READ_ONLY;" +
			"org.eclipse.swt.widgets.CoolBar=SWT.FLAT,SWT.HORIZONTAL|SWT.VERTICAL;" +
			"org.eclipse.swt.custom.CTabFolder=SWT.CLOSE,SWT.TOP|SWT.BOTTOM,SWT.FLAT,SWT.BORDER,SWT.SINGLE,SWT.MULTI;" +
			"org.eclipse.swt.widgets.DateTime=SWT.DATE|SWT.TIME|SWT.CALENDAR,SWT.SHORT|SWT.MEDIUM|SWT.LONG,SWT.DROP_DOWN;" +
			"org.eclipse.swt.widgets.ExpandBar=SWT.V_SCROLL;" +
			"org.eclipse.swt.widgets.Group=SWT.SHADOW_ETCHED_IN|SWT.SHADOW_ETCHED_OUT|SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
			"org.eclipse.swt.ole.win32.OleClientSite=SWT.BORDER;" +
			"org.eclipse.swt.ole.win32.OleControlSite=SWT.BORDER;" +
			"org.eclipse.swt.ole.win32.OleFrame=SWT.BORDER;" +
			"org.eclipse.swt.custom.SashForm=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;" +
			"org.eclipse.swt.custom.ScrolledComposite=SWT.H_SCROLL,SWT.V_SCROLL;" +
			"org.eclipse.swt.widgets.Spinner=SWT.READ_ONLY,SWT.WRAP;" +
			"org.eclipse.swt.widgets.TabFolder=SWT.TOP|SWT.BOTTOM;" +
			"org.eclipse.swt.widgets.Table=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.HIDE_SELECTION,SWT.VIRTUAL,SWT.NO_SCROLL;" +
			"org.eclipse.swt.custom.TableTree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION;" +
			"org.eclipse.swt.widgets.ToolBar=SWT.FLAT,SWT.WRAP,SWT.RIGHT,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_OUT;" +
			"org.eclipse.swt.widgets.Tree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.VIRTUAL,SWT.NO_SCROLL;" +
			"org.eclipse.swt.custom.ViewForm=SWT.BORDER,SWT.FLAT;" +
			"org.eclipse.swt.widgets.List=SWT.SINGLE|SWT.MULTI;" +
			"org.eclipse.swt.widgets.Text=SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.MULTI|SWT.SINGLE,SWT.PASSWORD,SWT.READ_ONLY,SWT.WRAP,SWT.SEARCH,SWT.ICON_CANCEL,SWT.ICON_SEARCH;" +
			"org.eclipse.swt.widgets.Slider=SWT.HORIZONTAL|SWT.VERTICAL;" +
			"org.eclipse.swt.dnd.DragSource=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
			"org.eclipse.swt.dnd.DropTarget=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
			"org.eclipse.swt.widgets.IME=;" +
			"org.eclipse.swt.widgets.Item=;" +
			"org.eclipse.swt.widgets.CoolItem=SWT.DROP_DOWN;" +
			"org.eclipse.swt.custom.CTabItem=SWT.CLOSE;" +
			"org.eclipse.swt.widgets.ExpandItem=;" +
			"org.eclipse.swt.widgets.MenuItem=SWT.CHECK|SWT.CASCADE|SWT.PUSH|SWT.RADIO|SWT.SEPARATOR;" +
			"org.eclipse.swt.widgets.TabItem=;" +
			"org.eclipse.swt.widgets.TableColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
			"org.eclipse.swt.widgets.TableItem=;" +
			"org.eclipse.swt.custom.TableTreeItem=;" +
			"org.eclipse.swt.widgets.ToolItem=SWT.PUSH|SWT.CHECK|SWT.RADIO|SWT.SEPARATOR|SWT.DROP_DOWN;" +
			"org.eclipse.swt.widgets.TrayItem=;" +
			"org.eclipse.swt.widgets.TreeColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
			"org.eclipse.swt.widgets.TreeItem=;" +
			"org.eclipse.swt.widgets.Menu=SWT.BAR|SWT.DROP_DOWN|SWT.POP_UP,SWT.NO_RADIO_GROUP,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
			"org.eclipse.swt.widgets.ScrollBar=SWT.HORIZONTAL|SWT.VERTICAL;" +
			"org.eclipse.swt.widgets.ToolTip=SWT.BALLOON,SWT.ICON_ERROR|SWT.ICON_INFORMATION|SWT.ICON_WARNING;" +
			"org.eclipse.swt.widgets.Tracker=SWT.LEFT,SWT.RIGHT,SWT.UP,SWT.DOWN,SWT.RESIZE;" +
			"org.eclipse.swt.widgets.Tray=";

        }
        // This return is reached for any pair without its own branch, such as 1.x, 2.2, 3.6 or
        // 4.0. It returns the same entries as the 3.5 branch, so unknown versions are checked
        // against the 3.5 table.
        return "org.eclipse.swt.widgets.Widget=SWT.None|SWT.NONE|SWT.NULL;" +
        "org.eclipse.swt.widgets.Caret=;" +
        "org.eclipse.swt.widgets.Control=SWT.BORDER,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
        "org.eclipse.swt.widgets.Button=SWT.ARROW|SWT.CHECK|SWT.PUSH|SWT.RADIO|SWT.TOGGLE,SWT.FLAT,SWT.UP|SWT.DOWN|SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
        "org.eclipse.swt.widgets.Label=SWT.SEPARATOR,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE,SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.WRAP;" +
        "org.eclipse.swt.widgets.Link=;" +
        "org.eclipse.swt.widgets.ProgressBar=SWT.SMOOTH,SWT.HORIZONTAL|SWT.VERTICAL,SWT.INDETERMINATE;" +
        "org.eclipse.swt.widgets.Sash=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;" +
        "org.eclipse.swt.widgets.Scale=SWT.HORIZONTAL|SWT.VERTICAL;" +
        "org.eclipse.swt.widgets.Scrollable=SWT.H_SCROLL,SWT.V_SCROLL;" +
        "org.eclipse.swt.widgets.Composite=SWT.NO_BACKGROUND,SWT.NO_FOCUS,SWT.NO_MERGE_PAINTS,SWT.NO_REDRAW_RESIZE,SWT.NO_RADIO_GROUP,SWT.EMBEDDED,SWT.DOUBLE_BUFFERED;" +
        "org.eclipse.swt.browser.Browser=SWT.MOZILLA;" +
        "org.eclipse.swt.widgets.Canvas=;" +
        "org.eclipse.swt.custom.AnimatedProgress=SWT.HORIZONTAL|SWT.VERTICAL,SWT.BORDER;" +
        "org.eclipse.swt.custom.CLabel=SWT.LEFT|SWT.RIGHT|SWT.CENTER,SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
        "org.eclipse.swt.widgets.Decorations=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL;" +
        "org.eclipse.swt.widgets.Shell=SWT.SHELL_TRIM|SWT.DIALOG_TRIM,SWT.BORDER,SWT.CLOSE,SWT.MIN,SWT.MAX,SWT.NO_TRIM,SWT.RESIZE,SWT.TITLE,SWT.ON_TOP,SWT.TOOL,SWT.SHEET,SWT.APPLICATION_MODAL|SWT.MODELESS|SWT.PRIMARY_MODAL|SWT.SYSTEM_MODAL;" +
        "org.eclipse.swt.opengl.GLCanvas=;" +
        "org.eclipse.swt.custom.StyledText=SWT.FULL_SELECTION,SWT.MULTI,SWT.READ_ONLY,SWT.SINGLE,SWT.WRAP;" +
        "org.eclipse.swt.custom.TableCursor=SWT.BORDER;" +
        "org.eclipse.swt.custom.CBanner=;" +
        "org.eclipse.swt.custom.CCombo=SWT.BORDER,SWT.READ_ONLY,SWT.FLAT;" +
        "org.eclipse.swt.widgets.Combo=SWT.DROP_DOWN|SWT.SIMPLE,SWT.READ_ONLY;" +
        "org.eclipse.swt.widgets.CoolBar=SWT.FLAT,SWT.HORIZONTAL|SWT.VERTICAL;" +
        "org.eclipse.swt.custom.CTabFolder=SWT.CLOSE,SWT.TOP|SWT.BOTTOM,SWT.FLAT,SWT.BORDER,SWT.SINGLE,SWT.MULTI;" +
        "org.eclipse.swt.widgets.DateTime=SWT.DATE|SWT.TIME|SWT.CALENDAR,SWT.SHORT|SWT.MEDIUM|SWT.LONG,SWT.DROP_DOWN;" +
        "org.eclipse.swt.widgets.ExpandBar=SWT.V_SCROLL;" +
        "org.eclipse.swt.widgets.Group=SWT.SHADOW_ETCHED_IN|SWT.SHADOW_ETCHED_OUT|SWT.SHADOW_IN|SWT.SHADOW_OUT|SWT.SHADOW_NONE;" +
        "org.eclipse.swt.ole.win32.OleClientSite=SWT.BORDER;" +
        "org.eclipse.swt.ole.win32.OleControlSite=SWT.BORDER;" +
        "org.eclipse.swt.ole.win32.OleFrame=SWT.BORDER;" +
        "org.eclipse.swt.custom.SashForm=SWT.HORIZONTAL|SWT.VERTICAL,SWT.SMOOTH;" +
        "org.eclipse.swt.custom.ScrolledComposite=SWT.H_SCROLL,SWT.V_SCROLL;" +
        "org.eclipse.swt.widgets.Spinner=SWT.READ_ONLY,SWT.WRAP;" +
        "org.eclipse.swt.widgets.TabFolder=SWT.TOP|SWT.BOTTOM;" +
        "org.eclipse.swt.widgets.Table=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.HIDE_SELECTION,SWT.VIRTUAL,SWT.NO_SCROLL;" +
        "org.eclipse.swt.custom.TableTree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION;" +
        "org.eclipse.swt.widgets.ToolBar=SWT.FLAT,SWT.WRAP,SWT.RIGHT,SWT.HORIZONTAL|SWT.VERTICAL,SWT.SHADOW_OUT;" +
        "org.eclipse.swt.widgets.Tree=SWT.SINGLE|SWT.MULTI,SWT.CHECK,SWT.FULL_SELECTION,SWT.VIRTUAL,SWT.NO_SCROLL;" +
        "org.eclipse.swt.custom.ViewForm=SWT.BORDER,SWT.FLAT;" +
        "org.eclipse.swt.widgets.List=SWT.SINGLE|SWT.MULTI;" +
        "org.eclipse.swt.widgets.Text=SWT.CENTER|SWT.LEFT|SWT.RIGHT,SWT.MULTI|SWT.SINGLE,SWT.PASSWORD,SWT.READ_ONLY,SWT.WRAP,SWT.SEARCH,SWT.ICON_CANCEL,SWT.ICON_SEARCH;" +
        "org.eclipse.swt.widgets.Slider=SWT.HORIZONTAL|SWT.VERTICAL;" +
        "org.eclipse.swt.dnd.DragSource=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
        "org.eclipse.swt.dnd.DropTarget=DND.DROP_NONE|DND.DROP_COPY,DND.DROP_NONE|DND.DROP_MOVE,DND.DROP_NONE|DND.DROP_LINK;" +
        "org.eclipse.swt.widgets.IME=;" +
        "org.eclipse.swt.widgets.Item=;" +
        "org.eclipse.swt.widgets.CoolItem=SWT.DROP_DOWN;" +
        "org.eclipse.swt.custom.CTabItem=SWT.CLOSE;" +
        "org.eclipse.swt.widgets.ExpandItem=;" +
        "org.eclipse.swt.widgets.MenuItem=SWT.CHECK|SWT.CASCADE|SWT.PUSH|SWT.RADIO|SWT.SEPARATOR;" +
        "org.eclipse.swt.widgets.TabItem=;" +
        "org.eclipse.swt.widgets.TableColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
        "org.eclipse.swt.widgets.TableItem=;" +
        "org.eclipse.swt.custom.TableTreeItem=;" +
        "org.eclipse.swt.widgets.ToolItem=SWT.PUSH|SWT.CHECK|SWT.RADIO|SWT.SEPARATOR|SWT.DROP_DOWN;" +
        "org.eclipse.swt.widgets.TrayItem=;" +
        "org.eclipse.swt.widgets.TreeColumn=SWT.LEFT|SWT.RIGHT|SWT.CENTER;" +
        "org.eclipse.swt.widgets.TreeItem=;" +
        "org.eclipse.swt.widgets.Menu=SWT.BAR|SWT.DROP_DOWN|SWT.POP_UP,SWT.NO_RADIO_GROUP,SWT.LEFT_TO_RIGHT|SWT.RIGHT_TO_LEFT;" +
        "org.eclipse.swt.widgets.ScrollBar=SWT.HORIZONTAL|SWT.VERTICAL;" +
        "org.eclipse.swt.widgets.ToolTip=SWT.BALLOON,SWT.ICON_ERROR|SWT.ICON_INFORMATION|SWT.ICON_WARNING;" +
        "org.eclipse.swt.widgets.Tracker=SWT.LEFT,SWT.RIGHT,SWT.UP,SWT.DOWN,SWT.RESIZE;" +
        "org.eclipse.swt.widgets.Tray=";
    }


    /**
     * Answers true for compilation-unit and JSP-expression target types and false for any other
     * type, null included, because instanceof is false for null.
     */
    public boolean isAppropriateFor(AnalysisTargetType analysisTargetType)
    {
        if (!(analysisTargetType instanceof CompilationUnitAnalysisTargetType) && 
            !(analysisTargetType instanceof JSPExpressionAnalysisTargetType))
            return false;
        // Either of the two accepted kinds gets here. The rule has no further condition on the
        // target type.
        return true;
    }
    
    /**
     * The same test applied to a concrete target instead of its type. A null target again gives
     * false.
     */
    public boolean isAppropriateFor(AnalysisTarget analysisTarget)
    {
        if (!(analysisTarget instanceof CompilationUnitAnalysisTarget) && 
            !(analysisTarget instanceof JSPExpressionAnalysisTarget))
            return false;
        // Reached only for a compilation-unit or JSP-expression target.
        return true;
    }
    
    /**
     * A new auditor is made for each analysis context. Besides what AbstractCodeAuditor holds, it
     * keeps only the rule reference.
     */
    public Analyzer createAnalyzer(AnalysisContext context)
    {
        // The rule is passed twice: once as the owner of the style table, and once as the analysis
        // item running the check.
        return new UseValidSWTStylesAuditRuleCodeAuditor(this, context, this);
    }
    
    public static class UseValidSWTStylesAuditRuleCodeAuditor extends AbstractCodeAuditor
    {
        /**
         * The source of the style table. Each creation check goes through it, so a listing saved
         * with setValidWidgetStyles reaches the next check.
         */
        final UseValidSWTStylesAuditRule rule;
        
        public UseValidSWTStylesAuditRuleCodeAuditor(UseValidSWTStylesAuditRule rule, AnalysisContext context, AnalysisItem analysisItem) 
        {
            // The context and item go to the base class. getContext() and addViolation come from
            // there and are used in every report below.
            super(context, analysisItem);
            this.rule = rule;
        }

        /**
         * Reports at most one problem class per creation, in this order: duplicates, then
         * incompatible groups, then styles no class in the hierarchy accepts. The first duplicate
         * or incompatible pair ends the check.
         */
        public boolean visit(ClassInstanceCreation classInstanceCreation)
        {
            // The binding is null when the constructor cannot be resolved, for example when its
            // class is missing from the build path.
            IMethodBinding methodBinding = classInstanceCreation.resolveConstructorBinding();
            ITypeBinding instanceTypeBinding;
            
            // On failure, returning true leaves this creation unchecked while still visiting its
            // arguments, so a nested new Button(...) inside is checked on its own.
            try
            {
                // A constructor without a binding yields a null here, and the NullPointerException
                // is how that case is detected.
                instanceTypeBinding = methodBinding.getDeclaringClass();
            }
            catch (NullPointerException e)
            {
                // No constructor binding available
                return true;
            }
            
            // Check to see if we are creating an instance of a subclass of widget.
            if (!ITypeBindingUtilities.isTypeOrSubtype(instanceTypeBinding, "org.eclipse.swt.widgets", "Widget"))
                return true;
            
            // toArray copies the argument list, so the loops below index a plain array instead of
            // the AST node list.
            Object[] arguments = classInstanceCreation.arguments().toArray();
            // Null until an argument parses as styles. It also tells the index-0 fallback below
            // whether to run.
            ArrayList stylesParameterResult = null;
            // Starts at index 1 so that with new Button(parent, SWT.PUSH | SWT.BORDER) the parent
            // is skipped and [SWT.PUSH, SWT.BORDER] is taken. The first argument that parses as
            // styles wins.
            int i = 1;
            // new Label(parent, SWT.WRAP) tries index 1 and stops with [SWT.WRAP]. With new
            // Label(parent, 0), index 1 is a literal and fails, index 0 is a simple name and
            // fails, and the creation goes unchecked.
            while (i < arguments.length && stylesParameterResult == null)
            { 
                //when the parent object is not passed in through
                //the constructor we must skip to the next argument
                //to get the styles. Only an object or a styles
                //argument will be in any of the arguments
                stylesParameterResult = computeStylesParameter((Expression) arguments[i], new ArrayList());
                // Later arguments are tried only when this one returned null. A creation such as
                // new Shell(display, SWT.TITLE) uses the argument at index 1 even though index 0
                // is not a parent widget.
                i++;
            }

            // Index 0 is tried only after every later argument failed, for constructors whose
            // styles come first.
            if (stylesParameterResult == null && arguments.length > 0)
                //styles not found in any of the arguments,
                //so assume styles is first argument
                stylesParameterResult = computeStylesParameter((Expression) arguments[0], new ArrayList());
        
            // Null here means no argument was a plain OR of int-typed qualified names, so nothing
            // is reported for this creation.
            if (stylesParameterResult != null && stylesParameterResult.size()!=0)
            {
                // Duplicates are checked before any style is removed, so both copies are still in
                // the list.
                if (checkToExcludeDuplicates(stylesParameterResult,classInstanceCreation))
                    return true;

                // Walks up the superclass chain checking incompatible groups for each class.
                // Reaching Object switches to the invalid-style pass, which always returns, so
                // Object's own groups are never fetched.
                for (ITypeBinding binding = instanceTypeBinding; ; binding = binding.getSuperclass())
                {
                    // The created type is a Widget subtype, so walking getSuperclass() reaches
                    // Object, which ends both loops. The Object test runs before any lookup for
                    // the current class.
                    if (ITypeBindingUtilities.isType(binding, Object.class))
                    {
                        // Second walk over the same hierarchy. A style counts as valid if any
                        // class from the widget up to Object lists it.
                        for (ITypeBinding b = instanceTypeBinding; ; b = b.getSuperclass())
                        {
                            // For new Button(p, SWT.PUSH | SWT.READ_ONLY), Button's list removes
                            // SWT.PUSH, Control's and Widget's remove nothing, and SWT.READ_ONLY
                            // is left to be reported against Button.
                            if (ITypeBindingUtilities.isType(b, Object.class))
                            {
                                // removeValidStyles shrinks this same list in place, so empty here
                                // means every style was accepted somewhere.
                                if (stylesParameterResult.isEmpty())
                                {
                                    // Every style is valid for the widget hierarchy
                                    return true;
                                }     
                                
                                // Invalid style
                                for (int x = 0; x < stylesParameterResult.size(); x++)
                                    createInvalidStylesFound((QualifiedName)stylesParameterResult.get(x), instanceTypeBinding);
                                
                                // Returns after every leftover style has been reported, one
                                // violation each, in the order they appeared in the source.
                                return true;
                            }

                            // Lookup is by fully qualified class name. A null or empty result
                            // means the class adds no valid styles.
                            String[] singleStyleSet = rule.getSingleArrayWidgetValidStyles(ASTNodeUtilities.getFullyQualifiedName(b));
                            
                            // Styles listed for the current class are taken out of the list. What
                            // remains after the last class is the set of invalid styles.
                            if (singleStyleSet != null && singleStyleSet.length != 0)
                                stylesParameterResult = removeValidStyles(stylesParameterResult, singleStyleSet); 
                        }
                    }

                    // Each inner array is a group of styles that may not be combined. The groups
                    // are checked against the full source list.
                    String[][] doubleStyleSet = rule.getDoubleArrayWidgetValidStyles(ASTNodeUtilities.getFullyQualifiedName(binding));
                    
                    // new Button(p, SWT.PUSH | SWT.CHECK) meets Button's first row {SWT.ARROW,
                    // SWT.CHECK, SWT.PUSH, SWT.RADIO, SWT.TOGGLE}. Both styles match, in row order
                    // SWT.CHECK then SWT.PUSH, and the check stops with that pair. Control's and
                    // Widget's rows are checked only if Button's rows found no conflict.
                    if (doubleStyleSet != null && doubleStyleSet.length != 0)
                        if (checkToExcludeIncompatibles(stylesParameterResult, doubleStyleSet, binding.getName(), classInstanceCreation))
                            return true;
                }
            }
            
            // Valid Style

            return true;
        }

        /**
         * Returns the int-typed qualified names OR-ed in the expression, or null if any operand is
         * something else. Null means "not a styles argument", not "no styles". Values already
         * added stay in resultStyles, so callers pass a fresh list each time.
         */
        private ArrayList computeStylesParameter(Expression expression, ArrayList resultStyles)
        {
            // Only a bare OR chain or a single qualified name qualifies. Parentheses wrap a chain
            // in a different node type, so (SWT.A | SWT.B) falls through to the null at the end.
            if (expression instanceof InfixExpression)
            {
                // The chain is read in three parts: left operand, right operand, then any extended
                // operands.
                InfixExpression infixExpression = (InfixExpression)expression;
                                
                // Any operator other than | disqualifies the whole argument.
                if (infixExpression.getOperator() != InfixExpression.Operator.OR)
                    return null;
                
                // The left operand must itself be a style name. A parenthesised chain on the left
                // is a different node, fails verifyIsStyle, and rejects the whole argument.
                QualifiedName leftResult = verifyIsStyle(infixExpression.getLeftOperand());
                if (leftResult == null)
                    return null;
                resultStyles.add(leftResult);

                // The right operand gets the same test. Its failure also discards the left style
                // already added, because the caller takes null as the only result.
                QualifiedName rightResult = verifyIsStyle(infixExpression.getRightOperand());
                if (rightResult == null)
                    return null;
                resultStyles.add(rightResult);

                // JDT puts the third and later operands of a chain such as A.X | A.Y | A.Z here.
                // The left and right operands hold only the first two.
                List extendedResult = infixExpression.extendedOperands();
                // For SWT.A | SWT.B | SWT.C, the left operand is SWT.A, the right is SWT.B and the
                // extended list holds SWT.C, so the result keeps source order A, B, C.
                Iterator it = extendedResult.iterator();

                while (it.hasNext())
                {
                    Expression nth = (Expression)it.next();

                    // A parenthesised or nested operand is rejected rather than expanded.
                    if (!(nth instanceof QualifiedName))
                        return null;
                    
                    // The instanceof test above already holds, so verifyIsStyle can fail here only
                    // on the int-type check.
                    QualifiedName qualResult = verifyIsStyle(nth);
                    if (qualResult == null)
                        return null;
                    resultStyles.add(qualResult);
                }
                // The result keeps source order. That order decides which pair is named in a
                // duplicate report and in which order the invalid styles are reported.
                return resultStyles;
            }
            else if (expression instanceof QualifiedName)
            {
                // A single constant such as SWT.BORDER gives a one-element list, which still goes
                // through all three checks in visit.
                QualifiedName qualResult = verifyIsStyle(expression);
                if (qualResult == null)
                    return null;
                resultStyles.add(qualResult);
                return resultStyles;
            }
            // A literal, a local variable, a method call or a parenthesised chain marks the
            // argument as not being styles, and the caller moves on to the next argument.
            return null;
        }

        /**
         * Accepts only a qualified name whose resolved type is primitive int, so a name like
         * SWT.PUSH passes and a simple name or method call does not.
         */
        private QualifiedName verifyIsStyle(Expression node)
        {
            if (node instanceof QualifiedName)
            {
                QualifiedName qualName = (QualifiedName)node;
                // The type is null when the name cannot be resolved, and that case is rejected
                // too.
                ITypeBinding qualType = qualName.resolveTypeBinding();
                // Any int-typed qualified name passes. A field read such as other.count is taken
                // as a style too, and is later reported as invalid if no class in the hierarchy
                // lists it.
                if (qualType != null && qualType.isPrimitive() && qualType.getName().equals("int"))
                {
                    return qualName;
                }
            }
            return null;
        }

        /**
         * Compares the source text of each style. Reports only the first pair found and returns
         * true so the caller stops.
         */
        private boolean checkToExcludeDuplicates(ArrayList styleSetInSource, ClassInstanceCreation node)
        {
            // Each pair is compared in both orders, but the first match found has i as the earlier
            // index. SWT.BORDER | SWT.FLAT | SWT.BORDER reports the styles at indices 0 and 2.
            for(int i = 0; i < styleSetInSource.size(); i++)
            {
                // The comparison is on source text, so SWT.BORDER and org.eclipse.swt.SWT.BORDER
                // are not treated as duplicates.
                String currentStyle = ASTNodeUtilities.toString((QualifiedName)styleSetInSource.get(i));
                for(int j = 0; j<styleSetInSource.size(); j++)
                {
                    if ((i != j) & (ASTNodeUtilities.toString((QualifiedName)styleSetInSource.get(j)).equals(currentStyle)))
                    {
                        createDuplicateStylesFound((QualifiedName)styleSetInSource.get(i), (QualifiedName)styleSetInSource.get(j), node);
                        // Stops at the first pair, so a triple such as SWT.BORDER | SWT.BORDER |
                        // SWT.BORDER gets one violation, not three.
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Matching is textual against the source form of each style. A group entry written
         * differently from the source, such as fully qualified, never matches.
         */
        private boolean checkToExcludeIncompatibles(ArrayList styleSetInSource, String[][] validWidgetStylesForType, String widgetClassName, ClassInstanceCreation classInstanceCreation)
        {
            /* For every possible set of incompatible styles
            this will search through the source styles and find a match
            If a match is found then this will add the incompatible style to the list
            if (intersectingSet.size() >1) then error else continue search
            */
            
            for (int i = 0; i < validWidgetStylesForType.length; i++)
            {   
                // A one-element group cannot conflict with itself, so it is skipped.
                if (validWidgetStylesForType[i].length>1)
                {
                    // Each row gets a fresh list, so a match in one row never counts toward
                    // another.
                    ArrayList intersectingSet = new ArrayList(1);
                    
                    // Matches are collected in row order, not source order, so the reported pair
                    // is ordered as the row lists its members.
                    for (int j = 0; j < validWidgetStylesForType[i].length; j++)
                    {
                        // The inner loop runs over the source styles for each row member, so a row
                        // of 5 and a source list of 3 take up to 15 text comparisons.
                        for (int k = 0; k < styleSetInSource.size(); k++)
                        {
                            if (ASTNodeUtilities.toString((QualifiedName)styleSetInSource.get(k)).equals(validWidgetStylesForType[i][j]))
                            {
                                intersectingSet.add(styleSetInSource.get(k));
                                // Takes at most one source style per group member. Duplicates were
                                // already reported, so one is enough.
                                break;
                            }
                        }
                    }
                    
                    // With group {A.X, A.Y, A.Z} and source A.X | A.Z, two styles match and the
                    // first two matches are reported.
                    if (intersectingSet.size() > 1)
                    {
                        createIncompatibleStylesFound((QualifiedName)intersectingSet.get(0), (QualifiedName)intersectingSet.get(1), widgetClassName, classInstanceCreation);
                        return true;
                    }
                }
            }
            // False lets the caller move on to the rows of the next superclass.
            return false;
        }

        /**
         * With source [SWT.PUSH, SWT.BORDER], Button's flat list leaves [SWT.BORDER], and
         * Control's list then leaves [], so visit finds nothing to report.
         */
        private ArrayList removeValidStyles(ArrayList styleSetInSource, String[] validWidgetStylesForType)
        {
            // Walks backwards so removing index i does not shift entries not yet visited. The same
            // list is mutated and returned.
            for(int i=styleSetInSource.size()-1; i>=0;i--)
            {
                // Each style's text is computed once per index and compared against every listed
                // style for the class.
                String styleInSet = ASTNodeUtilities.toString((QualifiedName)styleSetInSource.get(i));
                for(int j=0; j<validWidgetStylesForType.length; j++)
                    if (styleInSet.equals(validWidgetStylesForType[j]))
                    {
                        styleSetInSource.remove(i);
                        // Break after one removal, since index i no longer holds the style just
                        // compared.
                        break;
                    }
            }
            // The same list object comes back, already shortened. The caller's assignment keeps
            // the reference unchanged.
            return styleSetInSource;
        }
        
        /**
         * The violation is placed on the type name of the creation. Each style gets its own delete
         * resolution, so either copy can be removed.
         */
        public void createDuplicateStylesFound(QualifiedName style1, QualifiedName style2, ClassInstanceCreation classInstanceCreation)
        {
            // getNameNode and getName choose the accessor that fits the AST level, so the same
            // report works for JLS2 and later trees.
            ASTNode node = getNameNode(classInstanceCreation);
            String className = getName(classInstanceCreation);
            
            int start = node.getStartPosition();
            // The range covers the created type as written, such as the Button in new Button(...).
            int end = start + node.getLength();
            // The message parameters are the duplicated style's text and the created class name.
            // The second copy appears only in the second resolution.
            AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.uiSpecific.useValidSWTStyles.duplicateStylesFound", getContext(), start, end, new String[] {ASTNodeUtilities.toString(style1), className});
    
            addResolutionToDeleteWidgetStyle(violation, "com.lanrivia.assist.eclipse.audit.uiSpecific.useValidSWTStyles.duplicateStylesFound.replaceFirstStyle.", style1);
            // Two resolutions are attached, one per copy, and their keys differ only in the first
            // or second suffix.
            addResolutionToDeleteWidgetStyle(violation, "com.lanrivia.assist.eclipse.audit.uiSpecific.useValidSWTStyles.duplicateStylesFound.replaceSecondStyle.", style2);
            
            addViolation(violation);
        }
        
        public void createIncompatibleStylesFound(QualifiedName style1, QualifiedName style2, String className, ClassInstanceCreation classInstanceCreation)
        {
            ASTNode node = getNameNode(classInstanceCreation);
            String cName = getName(classInstanceCreation);
    
            int start = node.getStartPosition();
            int end = start + node.getLength();
            // The parameters are the two style texts, the simple name of the class whose row
            // matched, and the created class name. These differ when the row belongs to a
            // superclass. A Button given SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT passes Button's
            // rows and is caught on Control's row.
            AuditViolationImpl violation =  new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.uiSpecific.useValidSWTStyles.incompatibleStylesFound", getContext(), start, end, new String[] {ASTNodeUtilities.toString(style1), ASTNodeUtilities.toString(style2), className, cName});
            
            addResolutionToDeleteWidgetStyle(violation, "com.lanrivia.assist.eclipse.audit.uiSpecific.useValidSWTStyles.incompatibleStylesFound.replaceFirstStyle.", style1);
            // As with duplicates, each conflicting style gets its own resolution, so either one
            // can be removed to settle the conflict.
            addResolutionToDeleteWidgetStyle(violation, "com.lanrivia.assist.eclipse.audit.uiSpecific.useValidSWTStyles.incompatibleStylesFound.replaceSecondStyle.", style2);
            
            addViolation(violation);
        }
    
        /**
         * Unlike the other two, this violation is placed on the offending style itself, giving one
         * violation per invalid style.
         */
        public void createInvalidStylesFound(QualifiedName node, ITypeBinding widget)
        {
            // The widget is the created type, so the message names it, not the last class
            // searched. The range is the style's own span, just SWT.READ_ONLY for example.
            AuditViolationImpl violation = new AuditViolationImpl("com.lanrivia.assist.eclipse.audit.uiSpecific.useValidSWTStyles.invalidStyleFound", getContext(), node.getStartPosition(), node.getStartPosition() + node.getLength(), new String[] {ASTNodeUtilities.toString(node), widget.getName()});
            
            // This overload takes no key prefix, unlike the two-style reports above, and it
            // receives the offending style node directly.
            addResolutionToDeleteWidgetStyle(violation, node);
            
            addViolation(violation);
        }
        
        private ASTNode getNameNode(ClassInstanceCreation classInstanceCreation)
        {
            //start CODE THAT VARIES WITH API LEVEL
            ASTNode node;
            
            // Under JLS2 the created type is reached through getName. Later levels use getType,
            // and calling the wrong one for the AST level throws.
            if (classInstanceCreation.getAST().apiLevel() == AST.JLS2)
            {
                // JLS2 trees hold the created type as a Name.
                node = classInstanceCreation.getName();
            }
            else
            {
                // Later trees hold it as a Type, which can be a qualified or parameterized form.
                node = classInstanceCreation.getType();
            }
            //end CODE THAT VARIES WITH API LEVEL
            
            return node;
        }
        
        private String getName(ClassInstanceCreation classInstanceCreation)
        {
            //start CODE THAT VARIES WITH API LEVEL
            String className;
            
            if (classInstanceCreation.getAST().apiLevel() == AST.JLS2)
            {
                // Under JLS2 this is the name as written, which may be simple or qualified. The
                // later-level branch below gives the resolved binding's name instead.
                className = classInstanceCreation.getName().getFullyQualifiedName();
            }
            else
            {
                // Under JLS3 and later the simple name comes from the resolved type binding rather
                // than the source text.
                className = classInstanceCreation.getType().resolveBinding().getName();
            }
            //end CODE THAT VARIES WITH API LEVEL
            
            return className;
        }
    }
}
