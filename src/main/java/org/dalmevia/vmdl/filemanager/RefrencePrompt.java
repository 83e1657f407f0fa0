package org.dalmevia.vmdl.filemanager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.dalmevia.vmdl.filemanager.gui.CheckedTextField;
import org.dalmevia.vmdl.filemanager.gui.ListPanel;
import org.dalmevia.vmdl.filemanager.gui.StandardDialog;

/**
 * The prompt used  to generarte a command line refrence
 *
 */
public final class RefrencePrompt extends JDialog{
	/**
	 * The CPS File Name Entry
	 */
	private CheckedTextField name;
	/**
	 * The CD name Entry
	 */
	private CheckedTextField cd;
	/**
	 * The Order URL Name Entry
	 */
	private CheckedTextField order;
	/**
	 * The virtual File system top level path
	 */
	private CheckedTextField path;
	/**
	 * The text describing the command line
	 */
	private JTextArea text;
	/**
	 * The Default order URL
	 */
	private final static String defaultOrderURL = "http://vmdl.example/cd/order.html";
	/**
	 * The Default CD name
	 */
	private final static String defaultCDName = "VMDL CD";
	/**
	 * The Default virtual file system path
	 */
	private final static String defaultPath = "data";
	/**
	 * The file to generate the reference for
	 */
	private String targetPath;
	/**
	 * Does not trigger updates until this becomes true
	 */
	boolean initialized= false;
	/**
	 * Create a prompt for a particular CPSFile
	 * @param owner The AWT Frame that owns this window
	 * @param parent The AWT Component used to center the dialog
	 * @param rootFile The directory to generate the reference for
	 */
	public RefrencePrompt(Frame owner, Component parent, CPSFile rootFile){
		// The dialog is modal and shows itself at the end of this constructor, so the constructor
		// blocks until the dialog is closed.
		super(owner,"Refrence File",true);
		//Generate the path to the location
		if(rootFile.isRoot())
			targetPath=null;
		else{
			//The return value
			String ret="";
			//Keep looking until we find the root
			CPSFile cf = rootFile;
			// Names are prefixed while walking up, so root/a/b gives ":a:b", and stripping the
			// first character leaves "a:b". A name containing ':' is replaced so that the
			// separator stays unambiguous.
			while(!cf.isRoot()){
				//Get the current name
				String currN = cf.getName();
				//If there is a colon then blast the name
				//TODO handle this nicer
				if(currN.indexOf(":")!=-1)
					currN="<illegal ':'>";
				//Append the result to the current return value
				ret=":"+currN+ret;
				//Now move on up to the parent directory
				cf=cf.getParent();
				}
			//set the target path to be the return value stripped of it's leading colon
			this.targetPath=ret.substring(1);
		}
		//Default name
		//trim down the file name
		final RefrencePrompt prompt = this;
		// The default is the on-disk name without its extension (the '.' would fail the check),
		// cut to the 8-character limit of the name field, so "molecules" becomes "molecule".
		String filePart = rootFile.getName();
		if(filePart.lastIndexOf('.')>0)
			filePart=filePart.substring(0,filePart.lastIndexOf('.'));
		if(filePart.length()>8)
			filePart=filePart.substring(0,8);
		//The file name entry
		this.name = new CheckedTextField(
			//Make this the file base
			filePart,
			//8 characters
			8){
			//Checking function, called on every keypress
			public boolean check(String v){
				//If we are already initialized
				if(prompt.initialized)
					//Update the display string
					updateCommand();
				// The refresh is queued with invokeLater, so it runs after this check returns.
				// Before initialized is set, no refresh happens because the other fields may not
				// exist yet.
				return checkName(v,false);
				}
			};
		//The virtual file system path entry
		this.path = new CheckedTextField(
			defaultPath,
			//30 characters
			30){
			//Checking function, called on every keypress
			public boolean check(String v){
				//If we are already initialized
				if(prompt.initialized)
					//Update the display string
					updateCommand();
				//make sure no sub name is more than 8 letters
				StringTokenizer st = new StringTokenizer(v,"/");
				// Each '/'-separated part may hold at most 8 characters. checkName limits the
				// whole path to 40.
				while(st.hasMoreTokens())
					if(st.nextToken().length()>8)
						return false;
				return checkName(v,true);
				}
			};
		//The CD name entry
		this.cd = new CheckedTextField(
			defaultCDName,
			//30 characters
			30){
			//Checking function, called on every keypress
			public boolean check(String v){
				//If we are already initialized
				if(prompt.initialized)
					//Update the display string
					updateCommand();
				//Cannot have quotes in the CD name
				if(v.indexOf('"')!=-1)
					return false;
				//Make sure you can't do whitespace names
				if(v.trim().length()==0)
					return false;
				//No return values in the CD Name
				if(v.indexOf('\n')!=-1)
					return false;
				//No return values in the CD Name
				if(v.indexOf('\r')!=-1)
					return false;
				//Form feed
				if(v.indexOf('\f')!=-1)
					return false;
				//No backslashes
				if(v.indexOf('\\')!=-1)
					return false;
				//Make sure you can't have slashes either
				if(v.indexOf('/')!=-1)
					return false;
				//TAB
				if(v.indexOf('\t')!=-1)
					return false;
				// The CD name is written inside double quotes on the command line, so quotes, line
				// breaks, tabs and slashes are rejected.
				return true;
				}
			};
		//The order URL entry
		this.order = new CheckedTextField(
			defaultOrderURL,
			//30 characters
			30){
			//Checking function, called on every keypress
			public boolean check(String v){
				//If we are already initialized
				if(prompt.initialized)
					//Update the display string
					updateCommand();
				//Cannot have quotes in the area
				if(v.indexOf('"')!=-1)
					return false;
				//Make sure you can't do whitespace names
				if(v.trim().length()==0)
					return false;
				//No return values in the URL
				if(v.indexOf('\n')!=-1)
					return false;
				//No return values in the URL
				if(v.indexOf('\r')!=-1)
					return false;
				//Form feed
				if(v.indexOf('\f')!=-1)
					return false;
				//No backslashes
				if(v.indexOf('\\')!=-1)
					return false;
				//TAB
				if(v.indexOf('\t')!=-1)
					return false;
				// The value must also parse as a java.net.URL, so a value without a protocol
				// fails.
				try{
					//Make sure you have at least one character
					if(v.trim().length()==0)
						return false;
					//Make sure the URL can be parsed
					new URL(v);
					return true;
					}
				catch(Exception e){return false;}
				}
			};
		// With word wrap off, long commands wrap at any character.
		this.text = new JTextArea(3,30);
		this.text.setEditable(false);
		this.text.setWrapStyleWord(false);
		this.text.setLineWrap(true);
		//create the content pane
		ListPanel listPane = new ListPanel(false);
		listPane.addItem("Name",name);
		listPane.addItem("Path",path);
		listPane.addItem("CD Name",cd);
		listPane.addItem("Order URL",order);
		listPane.addItem(
			"Command", 
			new JScrollPane(
				this.text,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
			1F,
			GridBagConstraints.VERTICAL);
		//Create the button pane
		Container buttonPane = Box.createHorizontalBox();
		final JButton closeButton = new JButton("Close");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		closeButton.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					setVisible(false);
					dispose();
					}
				});
		final JButton saveButton = new JButton("Save");
		saveButton.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// This copies any selected text to the system clipboard.
					text.copy();
					//Prompt for a file
					File f = CPSFileManager.exportFile(
						"Save Command Line",
						".txt",
						"Text File",
						CPSFileManager.getDefaultExternal(),
						owner);
					//if the user did not abort
					if(f!=null){	
						PrintWriter out=null;
						// The file is opened in append mode, so saving to an existing file adds a
						// line rather than replacing it.
						try{
							//Open a print writer to the file
							out = new PrintWriter(
								new BufferedWriter(
									new FileWriter(
										f.getAbsolutePath(),
										true)));
							//Print the text
							out.println(text.getText());
							//Flush the writer
							out.flush();
							}
						catch(IOException E){
							// The error is reported and the dialog stays open.
							CPSFileManager.ioError(
								"Could not save command line",
								E,
								RefrencePrompt.this);
							}
						finally{
							//Close the writer if necessary
							if(out!=null)
								out.close();
							}
						}
					}
				});
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(saveButton);
		buttonPane.add(Box.createRigidArea(new Dimension(5,5)));
		buttonPane.add(closeButton);
		buttonPane.add(Box.createRigidArea(new Dimension(2,2)));
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane,BoxLayout.Y_AXIS));
		pane.setBorder(BorderFactory.createEmptyBorder(12,12,11,11));
		pane.add(listPane);
		pane.add(Box.createRigidArea(new Dimension(3,3)));
		pane.add(new JSeparator());
		pane.add(Box.createRigidArea(new Dimension(6,6)));
		pane.add(buttonPane);
		//Set it
		setContentPane(pane);
		//TODO-support more than one CD
		this.initialized=true;
		// initialized must be true first, or updateCommand returns without filling in the command.
		updateCommand();
		//pack
		pack();
		//center the dialog
		StandardDialog.center(this,parent);
		setVisible(true);
		}
	/**
	 * Check whether the name is correct
	 * @param v The string to check
	 * @param filePath <code>true</code> if the file should have a path prefixed to it
	 * @return <code>true</code> if the name if valid
	 */
	final static boolean checkName(String v, boolean filePath){
		//Paths may not end with a slash
		if(v.endsWith("/"))
			return false;
		//Reject blank names
		if(v.trim().length()==0)
			return false;
		//Make sure we're not too long
		if((!filePath && v.length()>8) || (filePath&&v.length()>40))
			return false;
		//Make sure we have only a-z1-90_
		char[] cs = v.toLowerCase().toCharArray();
		//Determine whether the last character was a slash
		boolean lastSlash=true;
		// After lowercasing, only a-z, 0-9 and '_' are allowed. In a path, '/' is accepted only
		// right after another character, so "data/set_1" passes while "/data" and "data//x" fail.
		for(int i=0;i<cs.length;i++){
			char c =cs[i];
			if(filePath&&c=='/'&& !lastSlash){
				lastSlash=true;
				continue;
				}
			lastSlash=false;
			//Can't have bad characters
			if(c>'z'||c<'a')
				if(c>'9'||c<'1')//Or nubers
					if(c!='0')//Or zero
						if(c!='_')//Or underscores
							return false;
			}
		//If we made it this far
		return true;
		}
	/**
	 * Update the command line after a keystroke
	 */
	final void updateCommand(){
		if(!this.initialized)
			return;
		SwingUtilities.invokeLater(
			new Runnable(){
				// The checks run in the order shown, and only the first failure is reported. A
				// valid result looks like: a:b data/ 700 "VMDL CD" followed by the order URL, with
				// the path in lowercase: the five arguments of the reference command, where 700
				// megabytes (a CD) is the size from which a group is split into its children.
				public void run(){
					//Check for a root file
					if(targetPath==null)
						text.setText("<ERROR:cannot archive root>");
					//Then check the name
					else if(!name.isCValid())
						text.setText("<ERROR:Name invalid>");
					//Then check on the CD
					else if(!cd.isCValid())
						text.setText("<ERROR:CD Name invalid>");
					//Or the path
					else if(!path.isCValid())
						text.setText("<ERROR:Path invalid>");
					else if(!order.isCValid())
						text.setText("<ERROR:Order URL invalid>");
					else
						text.setText(targetPath+" "+path.getText().toLowerCase()+"/ 700 \""+
						cd.getText()+"\" "+order.getText());
					}
				});
		}
	}
