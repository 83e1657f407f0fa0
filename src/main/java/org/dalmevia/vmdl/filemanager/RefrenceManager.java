package org.dalmevia.vmdl.filemanager;

import java.awt.Component;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class is designed to produce refrence file in the Virtual File System.
 * Files allocated into this VFS will be stored in archives on the local disk or on the network
 *
 */
public abstract class RefrenceManager{
	/**
	 * One megabyte
	 */
	private static final long meg = 1048576;
	/**
	 * A hashtable used in faster (NON O(N) name resolving, so that a name may be repeated
	 * many times and take roughly O(1) search complexity, to find a unused name slot
	 */
	private static Hashtable usedNames = new Hashtable();
	/**
	 * Search for all files under a directory that are larger then a certain size
	 * and write refrence files to describe them
	 * @param file The file to archive
	 * @param path The path to write the file to
	 * @param minMegas The minimum size of file (in Megabytes) for archival
	 * @param cd The name to express as the archive cd
	 * @param orderURL The URL to report to the user as the location wear they may purchase the archive
	 * @param owner The frame that owns the dialogs shown during the operation
	 * @param parent The component used to center the dialogs shown during the operation
	 * @exception IOException If an IO Exception occurs during the opperation
	 */
	public static void refrence(
		CPSFile file,
		String path,
		int minMegas,
		String cd,
		String orderURL,
		final Frame owner,
		Component parent)
		throws IOException{
		//If we have a directory then look for children to archive
		if(file.isDirectory()&&file.getSize()>=minMegas*meg){
			// A directory is only split into its children when it holds at least minMegas
			// megabytes. The product is long arithmetic, so 700 gives 734003200 bytes without
			// overflow. Smaller directories are archived whole.
			CPSFile[] children = file.getChildren();
			for(int f=0;f<children.length;f++)
				refrence(children[f],path,minMegas,cd,orderURL,owner,parent);
			}
		else{
			//Get the short name
			//FIXME- safe names for names that end up on CD's
			String shortName = file.readDescription().getShortName()+".cps";
			//If we have a name conflict
			if(usedNames.containsKey(shortName)){
				//Grab the usage
				int count = ((Integer)usedNames.get(shortName)).intValue();
				//Increment the count
				count++;
				//Re-record the count
				usedNames.put(shortName,new Integer(count));
				//Loop in increasing the filename count, name4, name19, name23....
				shortName = file.readDescription().getShortName()+count+".cps";
				}
			else	
				//Simply allocate what will be the first mask
				usedNames.put(shortName,new Integer(1));
			//Now create the name of the file
			File uniqueFile = new File(path,shortName);
			//If the file exists, then jump down and try again.
			if(uniqueFile.exists()){				
				// The repeated call bumps the static count again, so names go name.cps, name2.cps,
				// name3.cps and so on until one is free on disk.
				refrence(file,path,minMegas,cd,orderURL,owner,parent);
				}
			//Else write the file
			else{
				System.out.println("write "+file+" to "+path+shortName+" ("+file.getSize()+")");
				//Write the file to the named disk location
				long checkSum = CPSArchive.write(file,uniqueFile,owner,parent);
				//Now write a reference for the file and delete the old file
				refrence(file,shortName,path,checkSum,orderURL,cd);
				}
			}
		}
	/**
	 * Write a CDReferenceFile in place of <code>file</code>, prompting the user to download it
	 * from the network or insert a CD
	 * @param file The file to refrence
	 * @param nameOnCD Wear is the archived file refrenced in the URL
	 * @param pathOnCD Exactly waht it sayes
	 * @param checkSum The checkSum of the archive file
	 * @param orderURL A URL where the user can order a CD
	 * @param cdName The Name that should be printed on the CD
	 */
	private static void refrence(CPSFile file,
		String nameOnCD, 
		String pathOnCD,
		long checkSum,
		String orderURL,
		String cdName)
		throws IOException{
		//If we have a directory then look for children to archive
		if(file.isDirectory()){
			//Get all the children
			CPSFile[] children = file.getChildren();
			//Now recurse to archive them
			for(int f=0;f<children.length;f++)
				refrence(children[f],nameOnCD,pathOnCD,checkSum,orderURL,cdName);
			}
		else{
			//Read the file's description
			FileDescription oldDescription = file.readDescription();
			//Get the parent directory
			CPSFile parent = file.getParent();
			//delete the old file
			file.delete();
			//Create the new file
			CPSFile refFile = 
				parent.createChild(
					oldDescription.getName(),".ref");
			//Copy over the old file description
			refFile.writeDescription(oldDescription);
			//Write the properties into the refrence file's body
			OutputStream refStream = 
				refFile.getData().getOutput();
			//The properties set we shall use to archive the setting
			Properties pros = new Properties();
			//Set all the properties into the file
			pros.put("name",nameOnCD);
			// These keys must match the ones derefrence reads back.
			pros.put("path",pathOnCD);
			pros.put("adler32_checksum",Long.toString(checkSum));
			pros.put("cd",cdName);
			pros.put("order_url",orderURL);
			//Save the properties
			OutputStream bos = null;
			try{
				//Use a buefred stream to make IO faster
				bos = new BufferedOutputStream(refStream);
				//Write the props
				pros.save(bos,"");
				//Flush the props
				bos.flush();
				}
			finally{
				//Close the stream when you're done
				bos.close();
				}
			}
		}
	/**
	 * Open an archive file and pass out the mounted directory
	 * @param refFile The reference file point to the archive file
	 * @param dst The location to place it inside the file tree
	 * @param owner The frame that owns the dialogs
	 * @param parent the parent for the dialog
	 * @return <code>null</code> if the opperation was aborted
	 */
	public static CPSFile derefrence(
		CPSFile refFile,
		CPSFile dst, 
		final Frame owner,
		Component parent){
		//The imput strem
		InputStream is = null;
		//Stuff for the URL
		long adler32=0L;
		String path,name,cd,url;
		// A missing property, a checksum of 0 or an unparsable checksum is all reported as a
		// corrupt reference.
		try{
			//Initialize the stream
			is = new BufferedInputStream(refFile.getData().getInput());
			//This is very simple
			Properties pros = new Properties();
			//Load the properties
			pros.load(is);
			//Get the values
			adler32 = new Long(pros.getProperty("adler32_checksum")).longValue();
			path = pros.getProperty("path");
			name = pros.getProperty("name");
			cd = pros.getProperty("cd");
			url = pros.getProperty("order_url");
			//make sure that all the values were set
			if(	path==null||
				adler32==0||
				name==null|
				(cd==null|url==null))
				throw new NullPointerException();
			}
		catch(Exception e){
			// A corrupt reference is reported to the user and gives null, the same result as an
			// abort.
			e.printStackTrace();
			CPSFileManager.ioError("The refrence is corrupt",e,parent);
			return null;
			}
		finally{
			//Close the stream if necessary
			try{if(is!=null)is.close();}catch(IOException e){e.printStackTrace();}
			}
		//Now jump and ask the user to mount the file
		File copy=null;
		// A null from the prompt means the user gave up. Any throwable is treated as fatal and
		// becomes an UnknownError.
		try{
			copy=
				(File)new DownloadPrompt(
					name,
					path,
					adler32,
					cd,
					url,
					owner,
					parent).start();
			}
		//Not expected to happen
		catch(Throwable e){
			//blow up
			e.printStackTrace();
			throw new UnknownError();
			}
		//If we didn't get a file then we bail out
		if(copy==null)
			return null;
		//Now we know we have a file
		try{	
			// The downloaded copy is deleted in the finally block whether extraction succeeds or
			// fails.
			return derefrence(copy,dst,owner,parent);
			}
		catch(IOException e){
			e.printStackTrace();
			//This is an error that we can't handle
			CPSFileManager.ioError(
				"The file could not be extracted",
				e,
				parent);
			return null;
			}
		finally{
			//We now want to delete the file
			//Since it's taking up disk sapce that we no
			//Longer want to use.
			copy.delete();
			}
		}
	/**
	 * Read a file archived in the atticved descriptor
	 * @param f The file to read (Prompting user if necessary)
	 * @param dst The location to place it inside the file tree
	 * @param owner The frame that owns the dialogs
	 * @param parent the parent for the dialog
	 */
	public static CPSFile derefrence(
		File f,
		CPSFile dst,
		final Frame owner,
		Component parent)
		throws IOException{
		return (CPSArchive.read(f,dst,owner,parent));
		}
	}
