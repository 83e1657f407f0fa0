/*
 * Reads startup properties into the system properties, builds one shared CPSFileManager, asks it
 * for a file from the command-line arguments and passes that file to a handler chosen by its name
 * suffix. If loading fails, an error dialog is shown and the manager is asked for another file,
 * which repeats until a file loads or none is returned, and then the process exits. reload lets a
 * running handler ask the manager for the next file on the Swing event thread and load it on a new
 * thread. The splash screen exists from class initialization until doneLoading discards it.
 */
package org.dalmevia.vmdl;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.dalmevia.vmdl.filemanager.CPSFileManager;
import org.dalmevia.vmdl.filemanager.gui.SplashScreen;
import org.dalmevia.vmdl.smd.LJ;
import org.dalmevia.vmdl.smd_edit.MovieEdit;
import org.dalmevia.vmdl.smd_player.MovieViewer;
import org.dalmevia.vmdl.textedit.TextEdit;
import org.dalmevia.vmdl.universal.BCP;

/**
 * Starts VMDL. Determines what type of file you are loading and runs the 
 * appropriate main class.
 */
public abstract class VMDLStarter
{
	/**
	 * Created when the class initializes; doneLoading hides it, disposes it and nulls it, so later
	 * calls do nothing.
	 */
	private static SplashScreen splash = 
			new SplashScreen("Loading VMDL");
	
	/**
	 * Assigned only in main; loadFile, reload and getCurrentTitle read it and so need main to have
	 * run first.
	 */
	public static CPSFileManager manager;
	
	private static final String SMV = ".smv";
	private static final String UMD = ".umd";
	private static final String UMV = ".umv";
	private static final String SMD = ".smd";
	
	private static final String[] extensions = 
			{SMV, SMD, UMD, UMV};

	
	
	
	/**
	 * Chooses a handler from the file name's suffix, passing the absolute path as the only
	 * argument; .smv and .umd pick editor or viewer from manager.isEdit(), and any other suffix
	 * throws UnknownError, which callers treat like any other failed open.
	 */
	public static final void loadFile(File f) throws Throwable
	{
		System.gc();
		
		String[] args = new String[1];
		args[0] = f.getAbsolutePath();
		
		
		String name = f.getName();
		if(name.endsWith(SMD))
			LJ.main2(args);
		else if(name.endsWith(SMV))
		{
			if(manager.isEdit())
				MovieEdit.main2(args);
			else
				MovieViewer.main2(args);
		}
		else if(name.endsWith(UMD))
		{
			if(manager.isEdit())
				new TextEdit(manager,UMD,"UMD Configuration").load();
			else
				BCP.main2(args);
		}
		else if(name.endsWith(UMV))
			BCP.main2(args);
		else throw new UnknownError();
	}
	public static void main(String[] args)
	{
		System.out.println("VMDL1.1.2 7.21.03");
		
		if(manager != null)
			throw new IllegalStateException("only one instance per contentext allowed");
		
		// Must run before loadAlloy is read, because that flag may come from the properties file
		// or the defaults.
		loadProperties();
		
		if(Boolean.getBoolean("org.dalmevia.vmdl.loadAlloy"))
			CPSFileManager.loadAlloy();
		
		manager = new CPSFileManager(null,extensions);
	
		File f = manager.processArgs(args);
		if(f == null) System.exit(0);
		
		try{
			loadFile(f);
		}
		catch(Throwable t)
		{
			// safeOpenError and safeOpen call each other, so each further failed file adds stack
			// depth until one loads or none is chosen.
			safeOpenError(t);
		}
		
	}
	
	
	private static final void safeOpen()
	{
		File file = manager.processArgs(null);
		
		if(file == null) System.exit(0);
		
		try{
			loadFile(file);
		}
		catch(Throwable t)
		{
			safeOpenError(t);
		}
	}
	
	public static final void openError(Throwable t,Component c)
	{
		t.printStackTrace();
		
		JOptionPane.showMessageDialog(c,
				"The selected file could not be opened because it contains an error.",
				"Error",JOptionPane.ERROR_MESSAGE);
	}
	
	private static final void safeOpenError(Throwable t)
	{
		openError(t,null);
		safeOpen();
	}
	
	public static final void reload()
	{
		// The manager is asked on the event thread, while loading happens on a separate thread so
		// the event thread is not held while the file loads.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				final File f = manager.open();
				
				new Thread(new Runnable()
				{
					public final void run()
					{
						if(f != null)
							try{
								loadFile(f);
							}
							catch(Throwable t)
							{
								safeOpenError(t);
							}
						else System.exit(0);
					}
				}).start();
			}
		});
	}
	
	
	/**
	 * Merges the properties into the existing system properties; defaults are added only for keys
	 * not already set, so values given with -D are kept.
	 */
	private static final void loadProperties()
	{
		InputStream in = null;
		// The path comes from the org.dalmevia.vmdl.properties system property, or else from the
		// classpath resource vmdl.properties. A path to a missing file falls through to the
		// defaults.
		String prop = System.getProperty("org.dalmevia.vmdl.properties");
		if(prop == null)
				in = ClassLoader.getSystemResourceAsStream("vmdl.properties");
		else
		{
			File f = new File(prop);
			try{
				if(f.exists())
					in = new FileInputStream(f);
			}catch(Exception e)
			{
				e.printStackTrace();
				// A properties file that exists but cannot be opened stops the process with status
				// -1.
				System.exit(-1);
			}
		}
		
		try{
			Properties props = System.getProperties();
			
			if(in != null)
				loadPropertiesFile(in,props);
			else
			{
				System.out.println("could not find vmdl properties");
				System.out.println("using defaults");
				
				//default vmdl props
				putProp("org.dalmevia.vmdl.filemanager.root_dir","files" + File.separator,props);
				putProp("org.dalmevia.vmdl.filemanager.preferDownload","false",props);
				putProp("org.dalmevia.vmdl.loadAlloy","false",props);
				putProp("org.dalmevia.vmdl.filemanager.cdurls","http://vmdl-files.example/vmdl/cd/",props); //$NON-NLS-1$
			}
			
			System.setProperties(props);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}finally{
			try {
				if(in != null) in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Keeps an existing value, so a key already set is never overwritten.
	 */
	private static final void putProp(String key,String value,Properties props)
	{
		if(!props.containsKey(key))
			props.put(key,value);
	}
	
	/**
	 * Reads one key per line, skipping lines that start with // and trimming nothing; "a=b=c"
	 * gives key "a" with value "b=c", while a line without '=' or ending in '=' becomes a key
	 * holding the whole line with an empty value, so "a=" is stored as key "a=".
	 */
	private static void loadPropertiesFile(InputStream in,
			Properties props) throws IOException
	{
		LineNumberReader r = new LineNumberReader(new BufferedReader(
				new InputStreamReader(in)));
		
		String line;
		while((line = r.readLine()) != null)
		{
			if(line.startsWith("//")) continue;
			
			int i = line.indexOf('=');
			if(i != -1 && i != line.length() - 1)
				props.put(line.substring(0,i),
						line.substring(i+1,line.length()));
			else props.put(line,"");
		}
	}
	
	

	
	public static void doneLoading()
	{
		if(splash != null)
		{
			splash.setVisible(false);
			splash.dispose();
			splash = null;
		}
	}
	
	public static String getCurrentTitle()
	{
		// Depends on manager having been set by main.
		return manager.getOpenFileName();
	}
}
