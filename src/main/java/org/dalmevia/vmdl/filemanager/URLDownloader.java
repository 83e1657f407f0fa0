package org.dalmevia.vmdl.filemanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import org.dalmevia.vmdl.filemanager.gui.ProgressInterface;

final class URLDownloader implements Downloader
{
	

	public URLDownloader()
	{
	}
	
	
	/**
	 * urls must be a URL[] of base URLs ending in '/'. Each is tried in order with path + file
	 * resolved against it, and the first successful copy returns. Every failure is collected and
	 * thrown together.
	 */
	public synchronized void download(String path,String file,File dstPath,ProgressInterface p,long crc,Object urls) throws IOException
	{
		URL[] bases = (URL[]) urls;
		
		p.setState("Finding " + file,-1);
		Vector fails = new Vector();
		for(int i=0; i<bases.length; ++i)
		{
			try{
				download(new URL(bases[i],path + file),dstPath,p,crc);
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
	
	private URLConnection con = null;
	private CheckedInputStream in = null;
	private OutputStream out = null;
	private final void download(URL source,File dst,ProgressInterface pi,long crc) throws IOException
	{
		
		pi.setState("Connecting to " + source,-1);
		try{
			con = source.openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			if(con instanceof HttpURLConnection && ((HttpURLConnection)con).getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("source " + source + " answered " + ((HttpURLConnection)con).getResponseCode());
			in = new CheckedInputStream(con.getInputStream(),new Adler32());
			if(aborted) throw new IOException("Aborted");
			out = new FileOutputStream(dst);
			if(aborted) throw new IOException("Aborted");
	
			pi.setState("Downloading " + source,con.getContentLength());
			// The length is passed as unknown, so a short read ends the copy instead of failing it;
			// the checksum then rejects the partial file.
			CPSFile.copy(in,out,-1,pi);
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
	 * Dropping the connection and closing the streams makes a running download fail. A network
	 * stream can only be closed once a read in progress returns, so this runs on its own thread and
	 * abort returns at once.
	 */
	boolean aborted = false;
	public void abort() throws IOException {
		aborted = true;
		final URLConnection c = con;
		final InputStream i = in;
		final OutputStream o = out;
		new Thread(){
			public void run(){
				try{
					if(c instanceof HttpURLConnection) ((HttpURLConnection)c).disconnect();
					if(i != null) i.close();
					if(o != null) o.close();
				}catch(IOException io)
				{
				}
			}
		}.start();
	}
}
