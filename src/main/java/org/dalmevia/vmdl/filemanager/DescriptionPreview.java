/*
 * Renders the selected CPSFile as an HTML page in a read-only JEditorPane and turns clicks on its
 * links into navigation or commands. setSelection reads the file's description and rebuilds the
 * whole page: an ancestor breadcrumb, the name, a send or receive link, the summary, the type, the
 * description with quoted links, a list of children or an open button, operation links and a
 * version line. Each link target says what to do. A leading x is a command passed to open
 * listeners, p plus an index picks from the parents vector filled during rendering, an http
 * address opens a browser, and a bare index picks a child. After each handled link the selection
 * listeners are notified.
 */
package org.dalmevia.vmdl.filemanager;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import jregex.Pattern;
import jregex.Replacer;

import org.dalmevia.vmdl.filemanager.gui.LinkButton;

/**
 *  Preview rendering panel
 */
public class DescriptionPreview {
    /**
     * The file currently shown, or null for an empty pane. The link handler reads it to resolve
     * child indexes.
     */
    private CPSFile selection;

    /**
     * Rebuilds the page for the same file, reading its description again.
     */
    public final void refresh() {
	setSelection(selection);
    }
    
    public final boolean isSelectionValid() {
	return getSelection() != null;
    }
    
    /**
     * Empties the pane without notifying any listener.
     */
    public final void invalidateSelection() {
	setSelection(null);
    }

    /**
     * Loads a gif from the class path images folder. A leading dot is stripped, so an extension
     * such as ".txt" and a bare name such as "htmlsend" both map to a file name. Throws
     * IllegalArgumentException when no such image exists, and takes the width and height from the
     * loaded icon.
     */
    public static final String getIMGElement(String resource) {
	if (resource.startsWith("."))
	    resource = resource.substring(1);
	URL url = ClassLoader.getSystemResource("org/dalmevia/vmdl/filemanager/gui/images/" + resource + ".gif");
	if (url == null)
	    throw new IllegalArgumentException("image " + resource + " not found");
	ImageIcon icon = new ImageIcon(url);
	return "<img border=0 src=\"" + url + "\" width=" + icon.getIconWidth() + " height=" + icon.getIconHeight() + "></img>";
    }

    /**
     * getRGB puts alpha in the top byte. For an opaque colour such as 0xFF3366CC the hex string is
     * "ff3366cc", and dropping two characters leaves the "3366cc" used in HTML colour attributes.
     */
    private static final String darkHighlight = Integer.toHexString(LinkButton.HIGHLIGHT_COLOR.getRGB()).substring(2);
    private final String createCell
	(String backgroundColor)
    {
	return createCell(backgroundColor, false);
    }


    /**
     * Ancestors of the current file, root first, filled by setSelection. The N in each breadcrumb
     * link "pN" is a position in this vector, so the link only holds until the next render.
     */
    private final Vector parents = new Vector();
    /**
     * With borders, each row wraps a nested table whose 2-pixel spacing shows the white outer cell
     * as a frame around the coloured inner one. Without borders the row is plain white and the
     * colour argument is not used.
     */
    private final String createCell
	(String backgroundColor, boolean doTopBorder)
    {
	if (showBorders) {
	    return  "<tr><td width=100% colspan=5 bgcolor=" + white +
		"><table border=0 width=100% cellpadding=2 cellspacing=2 bgcolor=" + white +
		"><tr><td width=100% bgcolor=" + backgroundColor + ">";
	}
	else {
	    return "<tr><td width=100% colspan=5 bgcolor=" + white + ">";
	}
    }

    /**
     * Must close the matching createCell, and showBorders must keep the same value between the two
     * calls.
     */
    private final String endCell() {
	if (showBorders) {
	    return "</td></tr></table></td></tr>";
	}
	else
	    return "</td></tr>";
    }

    private final String endFont() {
	return "</font>";
    }

    private final String beginFont() {
	return beginFont(0);
    }

    /**
     * Builds a relative HTML size: 0 gives "+0" and 2 gives "+2", while -1 stays "-1" because the
     * sign is already part of the number.
     */
    private final String beginFont(int pt) {
	String font = Integer.toString(pt);
	if (pt >= 0)
	    font = "+" + font;
	return "<font face=" + fontFace + " size=" + font + ">";
    }

    /**
     * Family of the Look and Feel label font, reused in every font tag so the page matches the
     * surrounding Swing labels.
     */
    private final String fontFace;
    public DescriptionPreview(CPSFile root, final CPSFile current) {
	this.root = root;
	pane = new JEditorPane();
	pane.setContentType("text/html");
	pane.setEditable(false);
	fontFace = UIManager.getFont("Label.font").getFamily();

	// Links are found in the escaped description, where each quote reads &quot;.
	highlightPattern = new Pattern("&quot;((?:(?!&quot;).)*)&quot;\\(http://([^\\)]*)\\)");

	highlightReplacer = new Replacer(highlightPattern, "<A href=\"http://$2\"><FONT color=" + darkHighlight + " face=" + fontFace + ">" + "$1" + "</FONT></A>");

	pane.addHyperlinkListener(new HyperlinkListener() {
		public final void hyperlinkUpdate(HyperlinkEvent event) {
		    // Only activation, a click, is handled; entering and leaving a link are ignored.
		    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			pane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			String desc = event.getDescription();
			// Prefixes are checked in this order, and child links are bare digits, so they never
			// start with x, p or http. For example "xcopy" fires the open listeners with "copy",
			// and "p0" selects the root.
			if (desc.startsWith("x"))
			    // custom action
			    fireSelectionOpened(desc.substring(1));
			else if (desc.startsWith("p"))
			    // pick from parents
			    setSelection((CPSFile) parents.elementAt(Integer.parseInt(desc.substring(1))));
			else if (desc.startsWith("http://")) {
			    try {
				BrowserLauncher.openURL(desc);
			    }
			    catch (IOException e) {
				CPSFileManager.ioError("Could not find web browser", e, pane);
			    }
			}
			else
			    // pick from children
			    setSelection(selection.getChildren()[Integer.parseInt(desc)]);
			// Reached after every handled link, including commands and browser links, not only
			// when the selection moved.
			fireSelectionChanged();
			pane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		    }
		}
	    });
	scroll = new JScrollPane(pane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	scroll.getViewport().setBackground(Color.white);

	// The first render is queued on the event dispatch thread instead of running inside the
	// constructor.
	SwingUtilities.invokeLater(new Runnable() {
		public final void run() {
		    setSelection(current);
		}
	    });

	// cell borders are not used on Java 1.1
	showBorders = !System.getProperty("java.version").startsWith("1.1");
    }
    private boolean showBorders = true;
    private static final String white = "FFFFFF";
    
    private final CPSFile root;
    private final JEditorPane pane;
    public Component getContent() {return scroll;}
    private final JScrollPane scroll;
    private final Pattern highlightPattern;
    private final Replacer highlightReplacer;
    /**
     * Backgrounds for the shaded rows and for the title row. Both become white unless
     * CPSFileManager.LOAD_ALLOY is set, which removes the shading.
     */
    private static String grey;
    private static String highlight;
    static {
	if (CPSFileManager.LOAD_ALLOY) {
	    grey = "F5F6F7";
	    highlight = "B2D8FF";
	}
	else
	    grey = highlight = white;
    }

    /**
     * Expects text already passed through clean, because the pattern matches &quot; rather than
     * raw quotes.
     */
    private final String highlightURLS(String desc) {
	return highlightReplacer.replace(desc);
    }

    /**
     * Escapes the four HTML-sensitive characters one at a time, so a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;. Null is returned unchanged.
     */
    public static final String clean(String s) {
	if (s == null)
	    return s;
	StringBuffer buf = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '&':
		buf.append("&amp;");
		break;
	    case '<':
		buf.append("&lt;");
		break;
	    case '>':
		buf.append("&gt;");
		break;
	    case '"':
		buf.append("&quot;");
		break;
	    default:
		buf.append(c);
	    }
	}
	return buf.toString();
    }

    public final void setSelection(CPSFile f)
    {
	// Stored before anything else, so refresh and the link handler see the new value even when it
	// is null.
	selection = f;
	if (f == null) {
	    pane.setText("");
	    return;
	}
	FileDescription desc = f.readDescription();
	String html = new String();
	html += "<body LINK=" + darkHighlight + "> <table width=100% height=100% bordercolor=" + white + " cols=5 border=0 cellpadding=2 cellspacing=2>";

	// Cleared on every render so the breadcrumb indexes built below start at 0.
	parents.removeAllElements();

	
	if (!f.isRoot()) {
	    CPSFile parent = f.getParent();
	    // collect ancestors up to and including the root, outermost first
	    while (true) {
		// Inserting at 0 puts the outermost ancestor first. For a file whose parent P sits
		// directly under the root R, the vector ends as [R, P] and the links read p0 and p1.
		parents.insertElementAt(parent, 0);
		if (parent.isRoot())
		    break;
		parent = parent.getParent();
	    }

	    html += createCell(grey);
	    html += beginFont(-1);
	    // Each escaped ancestor name is followed by a small " > " separator, the last one
	    // included, which leads into the title row.
	    for (int i = 0; i < parents.size(); i++)
		html += ("<A href=p" + i + "><FONT size=-2 color=" + darkHighlight + " face=" + fontFace + ">") + clean(((CPSFile) parents.elementAt(i)).readDescription().getName()) + "</font></a>" + beginFont(-2) + "&nbsp;&gt;&nbsp;"  + endFont();
	    html += endFont();
	    html += endCell();	    
	}
	// Header stuff here
	html += createCell(highlight);
	html += beginFont(2);
	html += "<strong>" + clean(desc.getName()) + "</strong>";
	html += endFont();
	html += endCell();

	// Send / receive link
	
	html += createCell(grey);
	String icon, action, label, wherefrom;
	// The root offers to receive files and any other file offers to send itself. The chosen action
	// reaches the open listeners without its leading x.
	if (f.isRoot()) {
	    icon = "htmldisk";
	    action = "xrecieve";
	    label = "Receive";
	    wherefrom = "files sent from another computer";
	}
	else {
	    icon = "htmlsend";
	    action = "xsend";
	    label = "Send";
	    wherefrom = "to another computer";
	}
	html += getIMGElement(icon) + "&nbsp";
	html += "<A href=" + action + "><FONT color=" + darkHighlight + " face=" + fontFace + ">" + label + "</FONT></A>&nbsp";
	html += beginFont() + wherefrom + endFont();
	html += endCell();
	  
	String summary = desc.getSummary();
	// An empty summary leaves out its row entirely; the description below does the same.
	if (summary.length() != 0) {
	    html += createCell(grey);
	    html += beginFont();
	    html += clean(summary);
	    html += endFont();
	    html += endCell();
	}

	// Only a plain file, not a group, shows its application extension.
	if (!f.isDirectory()) {
	    // show the filetype of the contained file
	    html += createCell(grey);
	    html += beginFont();
	    html += clean(desc.getApplicationExt());
	    html += endFont();
	    html += endCell();
	}

	String description = desc.getDescription();
	if (description.length() != 0) {
	    html += createCell(white, true);
	    html += beginFont();
	    // Escape first, then turn quoted links into anchors; in the reverse order the generated
	    // tags would be escaped.
	    html += highlightURLS(clean(description)); // htmlize string
	    html += endFont();
	    html += endCell();
	}

	// One cell holds either the list of children or the open button for a plain file.
	html += createCell(white);
	
	if (f.isDirectory()) {
	    CPSFile children[] = f.getChildren();
	    if (children.length == 0) {
		html += beginFont();
		html += "<em>";
		html += "This group is empty.";
		html += "</em>";
		html += endFont();
	    }
	    else {
		html += "<table width=100% border=0 colspan=2 cellpadding=2 cellspacing=2>";
		for (int i = 0; i < children.length; i++) {
		    FileDescription cdesc = children[i].readDescription();
		    html += "<tr><td valign=top><table border=0 colspan=2 cellpadding=0 cellspacing=0><tr><td valign=center>";
		    if (children[i].isDirectory()) {
			html += getIMGElement("htmlfolder");
		    }
		    else {
			// The child's extension picks its icon, so each extension needs a matching gif, or
			// getIMGElement throws out of setSelection.
			html += getIMGElement(cdesc.getExtension());
		    }
		    html += "</td><td valign=top nowrap>";
		    
		    // The href is the bare child index i, which the link handler parses back.
		    html += "<A href=" + i + "><FONT color=" + darkHighlight + " face=" + fontFace + ">" + 
			""
			+ clean(cdesc.getName()) + "</FONT></A>";
		    html += "</td></tr></table></td><td valign=top>";
		    html += beginFont();
		    html += clean(cdesc.getSummary());
		    html += endFont();
		    html += "</td></tr>";
		    
		}
		html += "</table>";
	    }
        }
	else {
	    // "xopen" asks the open listeners to open the file itself.
	    html += "<CENTER><A HREF=\"xopen\">" + getIMGElement("start") + "</A></CENTER>";
	}
	html += endCell();

	// Operation links: rename, copy, move, delete, and new group or edit

	final String center = "CENTER";
	final String left = "LEFT";
	final String right = "RIGHT";
	String align;
	String tdstart, tdmid, tdend;
	String alink, amid;
	 		      
	// The bordered form nests a table so the grey inner cell gets a white frame, while the plain
	// form below is a single white cell. Both end with "align=" so the alignment value and tdmid
	// can follow.
	tdstart = "<td bgcolor=" + white + " >" + "<table border=0 width=100% height=100% cellpadding=2 cellspacing=2 bgcolor=" + white + "><tr><td nowrap align=";
	tdmid = " height=100% bgcolor=" + grey + " >";
	tdend = "</FONT></A></td></tr></table></td>";

	if (!showBorders) {  
	    tdstart = "<td bgcolor=" + white + " align=";
	    tdmid = ">";
	    tdend = "</FONT></A></td>";
	}

	// alink and amid surround the command of each operation link, and tdend closes the anchor and
	// font opened here.
	alink = "&nbsp;<A href=\""; 	    
	amid = "\"><FONT color=" + darkHighlight + " face=" + fontFace + ">";
	
	html += "<tr>";
	// Rename sits on the left, Copy, Move and Delete are centred, and the fifth cell is on the
	// right.
	align = left;
	html += tdstart + align + tdmid;
	html += getIMGElement("htmledit");
	html += alink + "xedit" + amid +  "Rename" + tdend;
	align = center;
	html += tdstart + align + tdmid;
	html += getIMGElement("htmlcopy");
	html += alink + "xcopy" + amid +  "Copy" + tdend;	
	html += tdstart + align + tdmid;
	html += getIMGElement("htmlmove");
	html += alink + "xmove" + amid +  "Move" + tdend;
	html += tdstart + align + tdmid;
	html += getIMGElement("htmldelete");
	html += alink + "xdelete" + amid +  "Delete" + tdend;

	align = right;
	// A group gets "xcreate" for a new subgroup, and a file gets "xchange" to edit it.
	if (f.isDirectory()) {
	    html += tdstart + align + tdmid;
	    html += getIMGElement("new_folder");
	    html += alink + "xcreate" + amid +  "New Group" + tdend;
	}
	else {
	    html += tdstart + align + tdmid;
	    html += getIMGElement("htmlchange");
	    html += alink + "xchange" + amid +  "Edit" + tdend;
	}
	html += "</tr>";
	
	String version = "v" + desc.getVersionString() + ". ";
	String author = "Created by " + clean(desc.getAuthor()) + ". ";
	String modified = "Last modified " + DateFormat.getDateInstance(DateFormat.LONG).format(desc.getModified()) + ".";
	// The version part is dropped when the version array is empty or its first number is 0. The
	// author part is dropped when no author is set. The modified date always shows, in the default
	// locale's long date style.
	if (desc.getVersion().length == 0 || desc.getVersion()[0] == 0)
	    version = "";
	if (desc.getAuthor().length() == 0)
	    author = "";
	html += createCell(grey);
	html += beginFont(-2);
	html += version + author + modified;
	html += endFont();
	html += endCell();
	html += "</table></body>";
	try {
	    pane.setText("");
	    pane.setText(html);
	    // Moves the view back to the top of the new page; parser errors are caught and only logged
	    // to standard output.
	    pane.setCaretPosition(0);
	}
	catch (Throwable t) {
	    System.out.println("html parser problems...");
	}
    }

    /**
     * Used to determine what file we are viewing descriptions for
     */
    public final CPSFile getSelection() {
	return selection;
    }

    private final Vector selectionListeners = new Vector();

    /**
     * Listeners get null instead of an event, so they must call getSelection to learn the new
     * file.
     */
    public final void fireSelectionChanged() {
	for (Enumeration e = selectionListeners.elements(); e.hasMoreElements();)
	    ((ActionListener) e.nextElement()).actionPerformed(null);
    }

    /**
     * Adds a listener notified (with a null event) when the selection changes.
     */
    public final void addSelectionListener
	(ActionListener l)
    {
	selectionListeners.addElement(l);
    }

    public final void removeSelectionListener
	(ActionListener l)
    {
	selectionListeners.removeElement(l);
    }

    private final Vector openListeners = new Vector();
    /**
     * One event, carrying the command without its x prefix, is shared by all open listeners.
     */
    public final void fireSelectionOpened(String command) {
	Enumeration e = openListeners.elements();
	ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
	while (e.hasMoreElements())
	    ((ActionListener) e.nextElement()).actionPerformed(evt);
    }
    /**
     * Adds a listener notified with the command of an activated action link.
     */
    public final void addOpenListener(ActionListener l) {
	openListeners.addElement(l);
    }

    public final void removeOpenListener(ActionListener l) {
	openListeners.removeElement(l);
    }

}
