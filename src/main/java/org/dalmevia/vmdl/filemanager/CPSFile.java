package org.dalmevia.vmdl.filemanager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.dalmevia.vmdl.filemanager.gui.ProgressInterface;

/**
   Abstract representation of a file or directory in the VMDL file structure.
*/ 
public class CPSFile {
    private CPSFile[] children;
    private FileDescription desc;
    private CPSFile parent;
    private long size = -1;
    private final FileInterface root;
    private final String path;
    private final String name;
    private final FilenameFilter filter;
    
    /**
       Get the size (in bytes) of the file or of all files within the
       directory, counting subdirectories recursively.
    */ 
    public final long getSize() {
	// -1 means the size is not cached. refresh resets it to -1. A directory's size is the
	// recursive sum of its children.
	if (size==-1) {
	    if (isDirectory()) {
		CPSFile[] f = getChildren();
		size = 0;
		for (int i=0; i<f.length; i++)
		    size+=f[i].getSize();
	    } else
		size = getData().getSize();
	}
	return size;
    }
    
    /**
       Get the CPSFile object that is the root of (shared) repository
       this file is contained within. Returns <code>this</code> if
       this file is a root.
    */ 
    public final CPSFile getRepositoryRoot() {
	// This walks up the parents until it reaches an object with no parent.
	if (isRoot())
	    return this;
	else
	    return getParent().getRepositoryRoot();
    }
    
    /**
       Reset cached children and size information. Use if something
       knows that the underlying filesystem belonging to a CPSFile
       object may have changed.  The next call to a dependent method
       will refetch the data.
    */ 
    public final void refresh() {
	size = -1;
	children = null;
	desc = null;
    }
    
    /**
       Get the String path for the (shared) file repository.
    */
    public final static String getSharedRoot() {
	return System.getProperty("org.dalmevia.filemanager.sharedRoot");
    }
    
    /**
       Gets the CPSFile object represented by a relative path. If
       <code>this</code> is a CPSFile object representing
       '<code>foo</code>', and '<code>foo</code>' is a directory that
       contains directory '<code>bar</code>', then:
       <p>
       <code><pre>
       foo.findPathHack("bar");
       </pre></code>
       </p>
       will return the CPSFile object representing directory
       '<code>foo/bar</code>'.
       @param	relpath		path relative to <code>this</code>
       @return the CPSFile object representing relpath.
       @throws IllegalArgumentException if no object representing
       relpath could be found.
    */ 
    public CPSFile findPathHack(String relpath) {
	// cleanup input
	if (relpath.startsWith(FileInterface.separator)) {
	    // A leading separator is only stripped when this is a directory. Otherwise the path cannot
	    // match a child.
	    if (isDirectory())
		relpath = relpath.substring(1);
	}
	// base case
	if (relpath.length()==0)
	    return this;
	// recurse
	CPSFile[] f = getChildren();

	String child;
	{
	    int sep = relpath.indexOf(FileInterface.separatorChar);
	    if (sep==-1)
		sep = relpath.length();
	    child = relpath.substring(0,sep);
	}
	for (int i=0; i<f.length; i++) {
	    String n = f[i].getName();
	    if (child.equals(n)) {
		// The rest of the path keeps its leading separator. The next call strips it when that
		// child is a directory.
		return f[i].findPathHack(relpath.substring(n.length()));
	    }
	}
	throw new IllegalArgumentException("child '"+
					   relpath+"' not found in '"+
					   getPath()+FileInterface.separator+getName()+"'");
    }
	
    /**
       Returns FileInterface this CPSFile is associated with.
    */ 
    private final FileInterface getRoot() {
	return root;
    }
    
    /** 
	return the relative path of the directory this file lives in.
	A non-empty path ends with FileInterface.separator; the path
	of a root is "".
    */
    public final String getPath() {
	return path;
    }
    
    /**
       return the name of the file this object abstracts.
    */ 
    public final String getName() {
	return name;
    }
    
    /**
       get the file extension for the file data associated with this
       object.
       @throws IllegalStateException is object is a directory, since a
       directories data is abstract.
    */ 
    public final String getExtension() {
	if (isDirectory())
	    throw new IllegalStateException("cannot get a directories extension");
	return _getExtension();
    }
    
    /**
       return a string representing this object. This method should
       only be used for debugging, or for messages for the users eye,
       not for program logic. returns a String in the form:
       <code>"'filename' in 'parent'"</code>
    */ 
    public final String getSimplePath() {
	String ret = "'"+toString()+"'";
	if (isRoot()) {
	    return ret;
	}
	return ret+" in "+getParent().getSimplePath();
    }
    
    /**
       Gets the child of <code>this</code> with name matching
       <code>childName</code>.
       @param	childName	name of child to look for.
       @return the child of <code>this</code> with name matching
       <code>childName</code>. Null if none matches found.
    */ 
    public CPSFile findChild(String childName) {
	CPSFile[] f = getChildren();
	for (int i=0; i<f.length; i++) {
	    // This matches on the name in the description, not the name on disk, which may have been
	    // cleaned and suffixed.
	    if (f[i].readDescription().getName().equals(childName))
		return f[i];
	}
	return null;
    }
    
    /**
       checks if there is a conflict in <code>this</code> with
       <code>desc</code>.
       @param	desc	description to compare with
       @return true, if conflict detected false otherwise
    */ 
    public boolean checkConflict(FileDescription desc) {
	String name = desc.getName();
	CPSFile[] f = getChildren();
	for (int i=0; i<f.length; i++) {
	    // The entry whose cached description is desc itself is skipped, so a file never conflicts
	    // with itself.
	    if (f[i].readDescription()==desc)
		continue;
	    if (f[i].readDescription().getName().equals(name))
		return true;
	}
	return false;
	
    }
    
    private final String _getExtension() {
	if (isDirectory())
	    return FileInterface.separator;
	return name.substring(name.lastIndexOf('.'));
    }
    
    /**
       create a new root file object (file system object with no
       parent). Accepts only files with extensions listed in
       'extensions'
    */ 
    public final static CPSFile createRoot(File root, String[] allowedExtensions) {
	return createRoot(root, createDirExtFilter(allowedExtensions));
    }
    
    /**
       create a new root file object (file system object with no
       parent). Accepts file names if <code>filter.accept(f,file)</code>.
    */ 
    public final static CPSFile createRoot(File root, FilenameFilter filter) {
	return new CPSFile(FileInterface.createRoot(root),"","",filter, null);
    }
    
    public final static FilenameFilter createDirExtFilter(final String[] extensions) {
	return new FilenameFilter() {
	    public final boolean accept(File file, String name) {
		// Directories and .ref files are accepted whatever the extension list holds. Extensions
		// are compared with their leading dot, case-sensitively.
		if (name.toUpperCase().equals("CVS"))
		    return false;
		if ((new File(file,name)).isDirectory())
		    return true;
		if (name.endsWith(".ref"))
		    return true;
		int p = name.lastIndexOf('.');
		// no extension, don't display
		if (p<0 || p>= name.length())
		    return false;
		String ext = name.substring(p);
		for (int i=0; i<extensions.length; i++) {
		    if (extensions[i].equals(ext))
			return true;
		}
		return false;
	    }
	};
    }
    
    /**
       dirFilter only accepts directories and ".ref" files.
    */ 
    
    public final static FilenameFilter dirFilter = createDirExtFilter(new String[0]);
    
    private final boolean isDir ;
    
    private CPSFile(FileInterface root,
		    String path,
		    String name,
		    FilenameFilter filter,
		    CPSFile parent) {
	if (!root.isDirectory())
	    throw new IllegalArgumentException("root must be a directory");
	path = path.trim();
	
	// A lone separator is treated as the empty root path.
	if (path.equals(FileInterface.separator))
	    path = "";
	
	// A trailing separator is dropped from the name, so a directory name joins with the path as
	// path+name.
	if (name.endsWith(FileInterface.separator))
	    name = name.substring(0,name.length()-1);
	
	// Any path that is not empty must end in the separator, since getPath and child paths are
	// built by concatenation.
	if (path.length() != 0 && !path.endsWith(FileInterface.separator)) {
	    throw new IllegalArgumentException("path must be a directory");
	}
	this.parent = parent;
	this.root = root;
	this.path = path;
	this.name = name;
	this.filter = filter;
	FileInterface f = root.getChild(path+name);
	// Whether this is a directory is fixed when the object is built. refresh does not recompute
	// it.
	isDir = f.isDirectory();
    }
    
    /**
       gets the children of a directory.
       @throws IllegalStateException if this is not a directory
    */ 
    public CPSFile[] getChildren() {
	return getChildren(false);
    }
    
    public CPSFile[] getChildren(boolean onlyDirs) {
	if (children==null) {
	    if (!isDirectory()) {
		throw new IllegalStateException(getName()+" is not a directory,"+
						" cannot have childeren");
	    }
	    FileInterface data = _getData();
	    
	    String[] names = data.list(filter);
	    
	    // The children are cached until refresh. The filter given to the root is passed down to
	    // every descendant.
	    children = new CPSFile[names.length];
	    if (isRoot()) {
	    }
	    String spath = path+name+FileInterface.separator;
	    for (int i=0; i<children.length; i++) {
		children[i] = new CPSFile(root,
					  spath,
					  names[i],
					  filter,
					  this);
	    }
	}
	if (!onlyDirs)
	    return children;
	// The directories are counted first so the result array can be sized exactly, then filled in a
	// second pass.
	int len = 0;
	for (int i=0; i<children.length; i++)
	    if (children[i].isDirectory())
		len++;
	CPSFile[] rest = new CPSFile[len];
	len=0;
	for (int i=0; i<children.length; i++)
	    if (children[i].isDirectory())
		rest[len++]=children[i];
	return rest;
    }
    
    /**
       creates a child directory.  call <code>refresh</code> to cause
       a refetch of childeren on the next call to
       <code>getChildren</code>. not using this method to add
       directory children may cause unpredictable behaviour.
       @param	name	name of child to create
       @return	the childs CPSFile object
    */ 
    public CPSFile createChildDirectory(String name) throws IOException {
	return _createChild(name, FileInterface.separator);
    }
    
    /**
       creates a child file.  call <code>refresh</code> to cause
       a refetch of childeren on the next call to
       <code>getChildren</code>.
       @param	name	name of child to create
       @param	ext	extension for child data file
       @return	the childs CPSFile object
    */ 
    public CPSFile createChild(String name, String ext) throws IOException {
	ext = ext.trim();
	// The extension is made to start with '.'. For example, "txt" becomes ".txt", while an empty
	// extension becomes "." and is rejected.
	if (!ext.startsWith("."))
	    ext = "."+ext;
	if (ext.length() < 2)
	    throw new IllegalArgumentException("extension must contain atleast two characters");
	    
	return _createChild(name, ext);
    }
    
    public final static Random nameGen = new Random();
    
    private final CPSFile _createChild(String name, String ext) throws IOException {
	if (!isDirectory())
	    throw new IllegalStateException("children can only be addded to directories");
	// The filter hides any entry named CVS in any case, so this name is changed to stay visible.
	if (name.toUpperCase().equals("CVS"))
	    name = "CVSx";
	
	// clean up name for DOS style filename.
	name = DescriptionPreview.clean(name);
	// After cleaning, the name is upper-cased, cut to 13 characters, and every character other
	// than A-Z and 0-9 becomes '_'. For example, "a-b" becomes "A_B".
	name = name.toUpperCase();
	// do a crude crop to 13 characters.
	if (name.length() > 13)
	    name = name.substring(0,13);
	char[] chars = name.toCharArray();
	for (int i=0; i<chars.length; i++) {
	    if (chars[i]<'A' || chars[i]>'Z')
		if (chars[i]<'0' || chars[i]>'9')
		    chars[i] = '_';
	}
	name = new String(chars);
	
	FileInterface parent = _getData();
	
	// make sure file doesnt exist
	int k=0;
	// Names are tried as NAME+ext, then NAME_1+ext, up to NAME_1000+ext, and an IOException is
	// thrown if all of them exist.
	String total = name+ext;
	FileInterface f = parent.getChild(total);
	while (f.exists()) {
	    if (k>999)
		throw new IOException("directory overflowed, >1000 tries needed to generate name");
	    total = name+"_"+(++k)+ext;
	    f = parent.getChild(total);
	}
	// make sure the children are loaded before adding to them.
	children = getChildren();
	// The separator as ext marks a directory, which is the same marker _getExtension returns. Only
	// directories are created on disk here.
	if (ext.equals(FileInterface.separator)) {
	    if (!f.mkdir())
		throw new IOException("failed to make directory");
	}
	CPSFile file = new CPSFile(root,
				   path+this.name+FileInterface.separator,
				   total,
				   filter,
				   this);
	// add file to list
	CPSFile[] newChildren = new CPSFile[children.length+1];
	System.arraycopy(children,0,newChildren,0,children.length);
	newChildren[children.length] = file;
	children = newChildren;
	return file;
    }
    
    /**
     * The new child takes its name and extension from this file's description. The description
     * files, HTML and data are copied stream by stream, in the order getFiles gives them.
     */
    private final CPSFile _copy(CPSFile newParent, FileDescription desc) throws IOException {
	CPSFile nfile = newParent._createChild(readDescription().getName(),
					       _getExtension());
	FileInterface[] oldf = getFiles();
	FileInterface[] newf = nfile.getFiles(); // this is a depth first copy
	try {
	    for (int i=0; i<oldf.length; i++) {
		move(oldf[i],newf[i]);
	    }
	    if (isDirectory()) {
		CPSFile[] kids = getChildren();
		for (int i=0; i<kids.length; i++)
		    kids[i]._copy(nfile,kids[i].readDescription());
	    }
	} catch (IOException ioe) {
	    nfile.delete();
	    throw ioe;
	}
	// The description is written last, so the new file gets desc and not this file's description.
	nfile.writeDescription(desc);
	return nfile;
    }
    
    /**
       copies <code>this</code> CPSFile to <code>newParent</code>
       changing the description to <code>desc</code>. <code>newParent</code>
       refresh cause a refetch of its childeren on the next call to
       <code>getChildren</code>.
       @param	newParent	directory to copy <code>this</code> into.
       @param	desc		description object for the newly copied file.
       @return the new CPSFile object after copy operation completes.
    */ 
    public final CPSFile copy(CPSFile newParent, FileDescription desc) throws IOException {
	CPSFile ret = _copy(newParent, desc);
	getRepositoryRoot().refresh();
	return ret;
    }
    
    
    /**
       moves <code>this</code> CPSFile to <code>newParent</code>
       changing the description to <code>desc</code>. <code>this</code>
       refresh cause a refetch of its childeren on the next call to
       <code>getChildren</code>.  <code>newParent</code> refresh cause
       a refetch of its childeren on the next call to
       <code>getChildren</code>.
       @param	newParent	directory to copy <code>this</code> into.
       @param	desc		description object for the newly copied file.
       @return the new CPSFile object after copy operation completes.
    */ 
    public final CPSFile move(CPSFile newParent, FileDescription desc) throws IOException {
	CPSFile ret = _copy(newParent, desc);
	delete();
	getRepositoryRoot().refresh();
	for (CPSFile p = newParent; p != null; p = p.parent)
	    p.refresh();
	return ret;
    }
    
    /**
     * This copies the bytes and leaves the source in place. A source that does not exist is
     * skipped.
     */
    private final void move(FileInterface oldf,
			    FileInterface newf) throws IOException {
	if (!oldf.exists())
	    return;
	InputStream src = null;
	OutputStream dst = null;
	try {
	    src = oldf.getInput();
	    dst = newf.getOutput();
	    copy(src, dst, oldf.length());
	} finally {
	    // The nested finally closes dst even if closing src throws.
	    try {
		if (src != null)
		    src.close();
	    } finally {
		if (dst != null)
		    dst.close();
	    }
	}
    }
    
    /**
       deletes FileInterface objects that make up <code>this</code> file.
    */ 
    public final void delete() {
	// The description, HTML and data files go first. A directory's children are then deleted
	// before the directory itself, which is tried up to 101 times before giving up.
	FileInterface[] files = getFiles();
	for (int i=0; i<files.length; i++) {
	    files[i].delete();
	}
	if (isDirectory()) {
	    CPSFile[] children = getChildren();
	    for (int i=0; i<children.length; i++)
		children[i].delete();
	    int i = 0;
	    do {
		if (_getData().delete()) {
		    parent.refresh();
		    return;
		}
	    } while (++i <= 100);
	    throw new InternalError("could not delete:"+_getData());
	}
	parent.refresh();
    }
    
    
    /**
       returns the parent CPSFile object of <code>this</code>
       <p>
       Note, files that are children of a shared repository root, do
       not have parents. Such files return true from a call to
       <code>isRoot()</code>.
       </p>
       @throws IllegalStateException if isRoot() == true, this object
       can have no parent.
    */ 
    public CPSFile getParent() {
	if (isRoot())
	    throw new IllegalStateException("isRoot()==true. has no parent");
	return parent;
    }
    
    /**
       returns true when this file is a root file (i.e. it is not
       physically contained in a directory under the sharedRoot
    */ 
    public boolean isRoot() {
	return parent==null;
    }
    
    
    private FileInterface _getData() {
	return root.getChild(path+name);
    }
    
    /**
       Gets the <code>FileInterface</code> object containing the data
       for <code>this</code> CPSFile. Directories cannot contain
       data. Attempting to call this method on a directory falls
       noisly.
       @throws IllegalStateException if this file is a directory
    */ 
    public FileInterface getData() {
	if (isDirectory())
	    throw new IllegalStateException("directories do not have data files");
	return _getData();
    }
    
    private FileInterface getDescription() {
	return root.getChild(path+name+".dsc");
    }
    
    private FileInterface getHTML() {
	return root.getChild(path+name+".htm");
    }

    /**
       determine if this file abstracts a directory or not. 
    */ 
    public boolean isDirectory() {
	return isDir;
    }
    
    private FileInterface[] getFiles() {
	if (!isDirectory())
	    return new FileInterface[] {getDescription(),
					getHTML(),
					_getData()};
	return new FileInterface[] {getDescription(),
				    getHTML()};
    }
    
    private final static byte[] copyBuffer = new byte[4096];
    
    /**
       read data from <code>is</code> until end of stream is reached,
       writing data to <code>os</code>
    */ 
    public final static void copy(InputStream is, OutputStream os)  throws IOException{
	copy(is,os,-1);
    }
    
    /**
       read <code>flen</code> bytes from <code>is</code> (or until end
       of stream is reached if <code>flen</code> is not positive),
       writing data to <code>os</code>
    */ 
    public final static void copy(InputStream is, OutputStream os, long flen) throws IOException{
	copy(is,os,flen,null);
    }
    /**
       read <code>flen</code> bytes from <code>is</code> (or until end
       of stream is reached if <code>flen</code> is not positive),
       writing data to <code>os</code>. <code>pi</code> used to notify
       progress made by copy operation between 0 and
       <code>flen</code>.
    */ 
    public final static void copy(InputStream is, OutputStream os, long flen,
				  ProgressInterface pi)  throws IOException{
	// The buffer is one static array shared by every copy, so concurrent copies run one at a time.
	// Progress is reported as a running byte count, not a fraction.
	synchronized(copyBuffer) {
	    int pp = 0;
	    int n = (int)flen;
	    int nb = copyBuffer.length;
	    int len = 0;
	    // A length that does not fit in an int is rejected here, because the cast above would have
	    // changed it.
	    if (n != flen)
		throw new IllegalArgumentException("File Length must be less than "+Integer.MAX_VALUE+" bytes");
	    // The length is rounded down to whole buffers. For example, flen 10000 with a 4096-byte
	    // buffer gives len 8192, so two full blocks are copied and then 1808 bytes.
	    len = (int)Math.floor(((double)n)/nb)*nb;
	    // A length of zero or less means the length is unknown, so the copy runs until end of
	    // stream.
	    if (n <= 0) {
		// unknown length, copy until end of stream
		int read = 0;
		do {
		    for (int pos=0; pos<copyBuffer.length; pos+=read) {
			read = is.read(copyBuffer,pos,copyBuffer.length-pos);
			if (read==-1)
			    break;
			
			os.write(copyBuffer,pos,read);
			pp+=read;
			if (pi != null)
			    pi.setProgress(pp);
		    }
		} while (read != -1);
	    } else {
		for (int end=copyBuffer.length; end <= len; end+=copyBuffer.length) {
		    for (int pos = 0; pos<copyBuffer.length; ) {
			int read = is.read(copyBuffer,pos,copyBuffer.length-pos);
			os.write(copyBuffer,pos,read);
			pos+=read; pp+=read;
			if (pi != null)
			    pi.setProgress(pp);
		    }
		}
		for (int pos=0; pos<n-len; ) {
		    // read partial block.
		    int read = is.read(copyBuffer,pos,n-len-pos);
		    os.write(copyBuffer,pos,read);
		    pos+=read; pp+=read;
		    if (pi != null)
			pi.setProgress(pp);
		}
	    }
	}
    }
    
    /**
       writes the <code>FileDescription</code> object
       <code>desc</code> to physical storage.
    */ 
    public final void writeDescription(FileDescription desc) throws IOException {
	DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(getDescription().getOutput()));
	try {
    	    desc.write(dos);
    	} finally {
    	    dos.close();
    	}
    	// This polls until the description file exists, and fails after 101 checks.
    	for (int i=0; ; i++) {
    	    if (i>100)
    		throw new IOException("could not create description");
    	    if (getDescription().exists())
    		break;
    	}
	
    	// refresh clears the cached description, children and size, so the next read reloads them
    	// from storage.
    	refresh();
    }
    
    /**
       read the files FileDescription from physical storage
    */ 
    public FileDescription readDescription() {
    	if (desc==null) {
	    FileInterface fi = getDescription();
	    if (!fi.exists()) {
		// A missing description is first written to storage with the file name, "Unknown" and the
		// extension.
		try {
		    writeDescription(new FileDescription(getName(),"Unknown",_getExtension()));
		} catch (IOException dunno) {
		    dunno.printStackTrace();
		}
	    }
	    try {
		DataInputStream dis =
		    new DataInputStream(new BufferedInputStream(fi.getInput()));
		FileDescription read = new FileDescription(dis,getName());
		dis.close();
		desc = read;
	    } catch (IOException ioe) {
		// If reading fails, an in-memory default is cached instead and the exception is only
		// printed.
		desc = new FileDescription(getName(),"Unknown",_getExtension());
		ioe.printStackTrace();
	    }
		
    	}
    	return desc;
    }

    public boolean equals(Object o) {
	if (this==o)
	    return true;
	if (!(o instanceof CPSFile))
	    return false;
	CPSFile c = (CPSFile)o;
	// Equality needs the same name, path and root. Equal objects always share a name, so hashCode
	// stays consistent.
	if (!c.name.equals(name))
	    return false;
	if (!c.path.equals(path))
	    return false;
	if (!c.root.equals(root))
	    return false;
	return true;
    }

    public int hashCode() {
	return name.hashCode();
    }
    
    /**
       produces a stringified version of <code>this</code>. Cleans up
       any characters that would adversly affect display of CPSFile.
    */ 
    public String toString() {
	// This shows the name from the description, which can differ from the name on disk.
	return DescriptionPreview.clean(readDescription().getName());
    }
}
