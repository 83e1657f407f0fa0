/*
 * Copies one file from the first of several directories that can supply it, checking an Adler32
 * checksum of the bytes read against an expected value. Failures from each directory are collected
 * and thrown together if none succeeds. The open streams are kept in fields so that abort, called
 * from another thread, can close them and stop a copy in progress.
 */
package org.dalmevia.vmdl.filemanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import org.dalmevia.vmdl.filemanager.gui.ProgressInterface;

final class CDDownloader implements Downloader
{
	

	public CDDownloader()
	{
	}
	
	
	/**
	 * cd must be a File[]; the source is ext with '/' turned into the platform separator followed
	 * by file, so ext needs a trailing separator; an empty array throws MultipleIOException with
	 * no causes.
	 */
	public synchronized void download(String ext,String file,File dstPath,ProgressInterface p,long crc,Object cd) throws IOException
	{
		File[] dirs = (File[]) cd;
		
		p.setState("Finding " + file,-1);
		String res = (ext.replace('/',File.separatorChar)) + file;
		Vector fails = new Vector();
		for(int i=0; i<dirs.length; ++i)
		{
			try{
				// Directories whose path starts with "A:" are never searched.
				if(dirs[i].getAbsolutePath().startsWith("A:")) continue;
				
				download(new File(dirs[i],res),dstPath,p,crc);
				if(aborted) throw new IOException("aborted");
				return;
			}catch(IOException io)
			{
				fails.addElement(io);
			}
		}
		
		IOException[] d = new IOException[fails.size()];
		fails.copyInto(d);
		throw new MultipleIOException(d);
	}
	
	private CheckedInputStream in = null;
	private OutputStream out = null;
	/**
	 * Both streams are closed and nulled in the finally block, so abort finds only streams that
	 * are still in use.
	 */
	private final void download(File source,File dst,ProgressInterface pi,long crc) throws IOException
	{
		
		pi.setState("Finding " + source.getAbsolutePath().toString(),-1);
		if(!source.canRead()) throw new IOException("source " + source.toString() + " not readable");
		if(!source.exists()) throw new IOException("source " + source.toString() + " not found");
		
		try{
			in = new CheckedInputStream(new FileInputStream(source),new Adler32());
			if(aborted) throw new IOException("Aborted");
			out = new FileOutputStream(dst);
			if(aborted) throw new IOException("Aborted");
	
			pi.setState("Copying " + source.getAbsolutePath(),(int)source.length());
			CPSFile.copy(in,out,source.length(),pi);
			// The checksum covers exactly the bytes copied through in, so it is compared only
			// after the copy finishes.
			if(in.getChecksum().getValue() != crc) throw new IOException("invalid checksum!");
		}finally{
			try {
				if(in != null)
				{
					in.close();
					in = null;
				}
			}catch(IOException ioe) {
			} 
			if(out != null)
			{
				out.close();
				out = null;
			}
		}
	}
	
	
	/**
	 * Set by abort and never reset, so once aborted every later download on this instance fails.
	 */
	boolean aborted = false;
	public void abort() throws IOException {
		aborted = true;
		if(in != null) in.close();
		if(out != null) out.close();
	}
}
