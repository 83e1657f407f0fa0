/*
 * Converts a CPSFile tree to and from a zip archive. Each item is stored as a ".dsc" entry holding
 * its FileDescription followed by a data entry; a directory instead gets an empty directory entry
 * and a "dir" entry holding how many items follow inside it, which tells the reader how many
 * following entries belong to that directory. Writing stores the chosen item's ancestors first,
 * each with a count of 1 and without their other contents, so reading rebuilds the path down to
 * it. Reading matches existing children by serial to reuse or replace them, and the File overloads
 * run the work as a LongOperation that reports progress.
 */
package org.dalmevia.vmdl.filemanager;

import java.awt.Component;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.dalmevia.vmdl.filemanager.gui.ProgressInterface;

public abstract class CPSArchive
{

	private static final String sep = "/";
	private static final char sepC = '/';

	/**
	 * Runs the stream version under a LongOperation; any failure prints its stack trace and is
	 * rethrown as an IOException naming the file.
	 */
	public static final CPSFile read(File f,final CPSFile dst,Frame parent,Component c) throws IOException
	{
		final FileInputStream in = new FileInputStream(f);
		try{
			return (CPSFile) new LongOperation(parent,c,"Reading " + f.getName(),false)
			{
				protected Object run() throws Throwable
				{
					return CPSArchive.read(in,dst,this);
				}
			}.start();
		}catch(Throwable t)
		{
			t.printStackTrace();
			throw new IOException("failed to read " + f.toString());
		}
	}
	
	/**
	 * Closing the ZipInputStream also closes in, so callers need not close it.
	 */
	public static final CPSFile read(InputStream in,CPSFile dst,ProgressInterface pi) throws IOException
	{
		ZipInputStream zin = null;
		// Archives start from the top ancestor, so reading into anything but the root nests the
		// whole path one level deeper.
		if(!dst.isRoot())System.out.println("warning dst!=root, this is usually not desired");
		try{
			zin = new ZipInputStream(in);
			
			//read each file
			return read(dst,-1,
					new DataInputStream(new BufferedInputStream(zin)),
					zin,pi);
		}
		finally
		{
			if(zin != null) zin.close();
		}
				
	}
	
	/**
	 * count == -1 reads until the end of the archive, otherwise count
	 * entries are read into dstRoot
	 */
	private static final CPSFile read(CPSFile dstRoot,int count,DataInputStream in,
			ZipInputStream zin,
			ProgressInterface pi) throws IOException
	{
		CPSFile ret = dstRoot;
		for(int i=0; i != count; ++i)
		{
			// A null entry ends reading early, so a count larger than the entries left simply
			// stops.
			ZipEntry df = zin.getNextEntry();
			if(df == null) break;
			
			String df_name = df.getName();
			if(!df_name.endsWith(".dsc")) throw new IOException("incorrect format, expected .dsc file for:" + df_name);
			FileDescription desc = new FileDescription(in,df_name);
			zin.closeEntry();
			
			ZipEntry data = zin.getNextEntry();
			if(data == null) throw new IOException("incorrect format, expected data file for:" + df_name);
			
			if(data.isDirectory())
			{
				zin.closeEntry();
				int newCount = 0;
				
				try{
					ZipEntry cmt = zin.getNextEntry();
					boolean dirFail = false;
				
					dirFail = dirFail || !cmt.getName().endsWith("dir");
					
					if(dirFail) throw new IllegalArgumentException("expected directory information");
					// The child count is stored big-endian in as few bytes as it needs, so a count
					// up to 255 is the single byte of earlier archives.
					for(int b; (b = zin.read()) != -1; ) newCount = newCount << 8 | b;
				}catch(NumberFormatException nfe)
				{
					throw new IOException("incorrect format, could not parse directory comment for:" + df_name);
				}finally{
					zin.closeEntry();
				}
				
				//we can be sure that zin is now on the first file inside this dir
				
				CPSFile dir = getChild(desc,dstRoot,true);
				
				
				// With count -1 or 1 the nested result replaces ret, so the returned file follows
				// single-item directory chains, which is how the writer stores ancestors; with
				// more items ret stays dstRoot.
				if(count <= 1)
					ret = read(dir,newCount,in,zin,pi);
				else
					read(dir,newCount,in,zin,pi);
			}
			else
			{
				CPSFile out_f = getChild(desc,dstRoot,false);
				OutputStream out = null;
				try{
					out = out_f.getData().getOutput();
					
					pi.setState("Extracting " + desc.getName(),(int)data.getSize());
					// The data entry's stated size sets how many bytes are copied and the progress
					// total.
					CPSFile.copy(in,out,data.getSize(),pi);
				}
				finally
				{
					if(out != null) out.close();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Looks only at children of the same kind with the same serial: a matching directory is reused
	 * and its description replaced only if the archived one is newer, while a matching file is
	 * deleted and created again so its data is written from nothing.
	 */
	private static final CPSFile getChild(FileDescription desc,CPSFile parent,boolean dir) throws IOException
	{
		String name = desc.getName();
		String ext = "";
		
		CPSFile[] children = parent.getChildren();
		for(int i=0; i<children.length; ++i)
		{
			if(children[i].isDirectory() != dir) continue;
			
			FileDescription dd = children[i].readDescription();
			if(dd.getSerial() != desc.getSerial()) continue;
			
			if(dir)
			{
				if(dd.getModified().before(desc.getModified()))
				{
					children[i].writeDescription(desc);
				}
				return children[i];
			}
			else
			{
				children[i].delete();
				break;
			}
		}

		// Reached when nothing matched or a matching file was deleted, so the new child always
		// receives the archived description.
		CPSFile ret = dir ? parent.createChildDirectory(desc.getName()) : parent.createChild(desc.getName(),desc.getExtension());
		ret.writeDescription(desc);
		return ret;
	}
	
	
	
	public static final long write(CPSFile f,File dstFile,Frame parent,Component c) throws IOException
	{
		final FileOutputStream out = new FileOutputStream(dstFile);
		try{
			return ((Long) new LongOperation(parent,c,"Writing " + f.getName(),true)
					{
						// Closing the stream makes a write in progress fail, which ends the
						// operation.
						protected void abort()
						{
							try {
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						protected Object run() throws Throwable
						{
							return new Long(CPSArchive.write(f,out,this));
						}
					}.start()).longValue();
		}catch(Throwable t)
		{
			t.printStackTrace();
			throw new IOException("failed to read " + f.toString());
		}
	}
	
	/**
	 * Parent folders are written first without their contents, then f with
	 * its contents. Returns the Adler32 checksum of the written archive.
	 */
	public static final long write(CPSFile f,OutputStream out,ProgressInterface pi) throws IOException
	{
		CheckedOutputStream cout = null;
		ZipOutputStream zout = null;
		DataOutputStream dout = null;
		try{
			// The checksum is read only after zout is closed, so it covers every compressed byte
			// including the zip trailer.
			cout = new CheckedOutputStream(out,new Adler32());
			zout = new ZipOutputStream(new BufferedOutputStream(cout));
			zout.setLevel(java.util.zip.Deflater.BEST_COMPRESSION);
			dout = null;
			
			Stack nested = new Stack();
			
			CPSFile an = f;
			// Collects ancestors below the root, deepest first, so popping writes them top down:
			// for root/a/b/c, b then a are pushed and a then b are written.
			while(!an.isRoot())
			{
				an = an.getParent();
				if(an.isRoot()) break;
				nested.push(an);
			}
			dout = new DataOutputStream(zout);
			while(!nested.empty())
			{
				// recurse false writes each ancestor with a child count of 1, the one item that
				// follows it.
				write(dout,zout,(CPSFile) nested.pop(),pi,false);
			}
			
			write(dout,zout,f,pi,true);
			
			zout.flush();
			zout.closeEntry();
			zout.flush();
		}
		finally
		{
			if(zout != null) zout.close();
		}
		return cout.getChecksum().getValue();
	}
	
	private static final void write(DataOutputStream dout,ZipOutputStream zout,
			CPSFile f,ProgressInterface pi,boolean recurse) throws IOException
	{
		
		
		// Entry names always use '/', whatever the platform separator.
		String name = f.getPath().replace(File.separatorChar,'/') + f.getName();
		FileDescription fd = f.readDescription();
		
		zout.putNextEntry(new ZipEntry(name + ".dsc"));
		try{
			fd.write(dout);
		}finally{
			zout.closeEntry();
		}
		
		if(f.isDirectory())
		{
			
			zout.putNextEntry(new ZipEntry(name + sep));
			zout.closeEntry();
			
			CPSFile[] files = recurse ? f.getChildren() : new CPSFile[0];
			
			ZipEntry comment = new ZipEntry(name + sep + "dir");
			zout.putNextEntry(comment);
			// write(int) keeps only the low 8 bits, so the count is written a byte at a time,
			// highest first, in as few bytes as it needs: 300 children are stored as 1, 44.
			int n = recurse ? files.length : 1;
			// A count of 0 gives (31-32)/8, which truncates to 0, so a single zero byte is
			// written.
			for(int s = (31 - Integer.numberOfLeadingZeros(n)) / 8 * 8; s >= 0; s -= 8) zout.write(n >> s);
			zout.closeEntry();
			
			for(int i=0; i<files.length; ++i)
			{
				write(dout,zout,files[i],pi,recurse);
			}
		}
		else if(f.getData().exists())
		{
			zout.putNextEntry(new ZipEntry(name));
			InputStream in = null;
			try{
				in = new BufferedInputStream(f.getData().getInput());
				
				pi.setState("Compressing " + fd.getName(),(int) f.getData().length());
				CPSFile.copy(in,zout,f.getData().length(),pi);
			}
			finally
			{
				// The nested finally closes the entry even if closing the input throws.
				try{
				if(in != null) in.close();
				}finally{
				zout.closeEntry();
				}
			}
		}	
		else
		{
			// A file without data still gets its (empty) data entry, so the reader pairs each
			// description with its own data.
			zout.putNextEntry(new ZipEntry(name));
			zout.closeEntry();
		}
	}
}
