package org.dalmevia.vmdl.filemanager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This represents all header information for the
 * cps file manager.<p>
 * 
 * File version 1 output format v1.0:<br>
 * <code>
 * 0: UTF:  creator name and version
 * 1: UTF:  io version
 * 2: UTF:  name
 * 3: long: created timestamp
 * 4: long: modified timestamp
 * 5: long: serial
 * 6: long: modification count
 * 7: int:  version vector length, followed by one int per entry
 * 8: boolean: if implementation locked
 * 9: UTF:  description
 * 10: UTF:  author
 * 11: UTF:  extension
 * 12: UTF:  summary
 * 13: UTF:  keywords
 * 14: boolean: if description locked
 * </code>
 */
public class FileDescription {
  private String creator;
  private String name;
  private Date created;
  private Date modified;
  private long serial;
  private long modificationCount;

  private int[] version;
  /**
   * Static method for converting strings into valid versions.
   * Throws <code>IllegalArgumentException</code> when string cannot be parsed.
   */
  public static final int[] extractVersion(String text) {
    // Null text throws from trim(); blank text, a leading or trailing '.', and ".." are rejected
    // up front because StringTokenizer would otherwise skip the empty pieces silently.
    String trimmed = text.trim();
    if (trimmed.length() == 0)
      throw new IllegalArgumentException("empty version '"+text+"'");
    if (trimmed.startsWith(".") || trimmed.endsWith("."))
      throw new IllegalArgumentException("version '"+trimmed+"' starts/ends with '.'");
    if (trimmed.indexOf("..") != -1)
      throw new IllegalArgumentException("version "+trimmed+" contains undefined '..'");
    // Example: " 1.2.10 " gives {1, 2, 10}. "1.-2" gives {1, -2}, since parseInt accepts a sign.
    StringTokenizer st = new StringTokenizer(trimmed, ".");
    int[] vec = new int[st.countTokens()];
    int i = 0;
    try {
      while (st.hasMoreTokens()) {
        vec[i] = Integer.parseInt(st.nextToken());
        i++;
      }
      return vec;
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("version '"+text+"' contains non numbers");
    }
  }
  private boolean locked;
  private String description, author, application, extension, summary, keywords;
  /** The expected creator String.*/
  private final static String DefaultCreator = "FileDescription 1.0";
  /** The I/O format version written to the stream. */
  private final static String IOVersion = "v1";

  
  public String getCreator() {
    return creator;
  }
private static final int InitialVersion = 0;
  
  /**
   * Used for read all.
   * @param in DataInputStream to read from
   * @param unused Unused
   * @throws IOException from read if can't read or invalid
   */
  public FileDescription(DataInputStream in, String unused) throws IOException {
    read(in);
  }
  
  public FileDescription() {
    this("Unknown", "txt");
  }
  
  /** Automatically generates a name.
   * @param appName The initial application name
   * @param extension The initial extension name
   */
  public FileDescription(String appName, String extension) {
    this("Untitled", appName, extension);
  }
  
  /** Returns an unlocked copy of the file description, named with a " copy" suffix.*/
  public FileDescription copy() {
    // The constructor's own serial, dates and summary are all overwritten below. The copy keeps
    // the source serial, and both lock flags are cleared.
    FileDescription dup = new FileDescription(name+" copy", application, extension);
    dup.creator = creator;
    dup.created = new Date(created.getTime());
    dup.modified = new Date(modified.getTime());
    dup.serial = serial;
    dup.modificationCount = modificationCount;
    dup.version = new int[version.length];
    System.arraycopy(version, 0, dup.version, 0, version.length);
    dup.description = description;
    dup.author = author;
    dup.summary = summary;
    dup.keywords = keywords;
    dup.descLocked = false;
    dup.locked = false;
    return dup;
  }
  
  /**
   * @param name The initial name
   * @param appName The initial application name
   * @param extension The initial extension name
   */
  public FileDescription(String name, String appName, String extension) {
    this.locked = false;
    this.descLocked = false;
    create();
    this.version = new int[] { InitialVersion };
    this.name = name;
    application = appName;
    this.extension = extension;
    this.author = "";
    this.description = "";
    this.keywords = "";
    summarize();
  }

  /**
   * Reads the file description from the current stream position.
   * Throws <code>IOException</code> if the creator is unknown.
   */
  public void read(DataInputStream in) throws IOException {
    //SEE CONSTANTS WHEN UPDATING
    creator = in.readUTF();
    // The io version string is read but never checked; only the creator decides acceptance.
    if (!creator.equals(DefaultCreator))
      throw new IOException("unknown creator:"+creator);
    in.readUTF(); //io version, ignored
    name = in.readUTF();
    created = new Date(in.readLong());
    modified = new Date(in.readLong());
    serial = in.readLong();
    modificationCount = in.readLong();
    int versionLength = in.readInt();
    // Checked before allocating, since new int[-1] would throw an unchecked exception instead of
    // IOException.
    if (versionLength < 0)
      throw new IOException("invalid version length:"+versionLength);
    // application is neither written nor read, so read() leaves it as it was.
    version = readInts(in, versionLength);
    locked = in.readBoolean();
    description = in.readUTF();
    author = in.readUTF();
    extension = in.readUTF();
    summary = in.readUTF();
    keywords = in.readUTF();
    descLocked = in.readBoolean();
  }

  /**
   * Reads <code>count</code> ints, growing the array only as data arrives.
   */
  private static int[] readInts(DataInputStream in, int count) throws IOException {
    // Starts at no more than 16 ints and at most doubles, so a corrupt huge count fails with
    // EOFException instead of allocating first. Example: count 40 grows 16, 32, 40. Count 0 gives
    // an empty array.
    int[] buf = new int[Math.min(count, 16)];
    for (int i=0; i < count; i++) {
      if (i == buf.length) {
        // The long arithmetic keeps 2*length from overflowing int for lengths above 2^30.
        int[] grown = new int[(int)Math.min(count, 2L*buf.length)];
        System.arraycopy(buf, 0, grown, 0, buf.length);
        buf = grown;
      }
      buf[i] = in.readInt();
    }
    return buf;
  }

  /**
   * Writes the file description at the current stream position
   * and flushes the stream. Does not close the stream.
   */
  public void write(DataOutputStream out) throws IOException {
    //SEE CONSTANTS WHEN UPDATING
    out.writeUTF(creator);
    out.writeUTF(IOVersion);
    out.writeUTF(name);
    out.writeLong(created.getTime());
    out.writeLong(modified.getTime());
    out.writeLong(serial);
    out.writeLong(modificationCount);
    out.writeInt(version.length);
    for (int i=0; i < version.length; i++)
      out.writeInt(version[i]);
    out.writeBoolean(locked);
    out.writeUTF(description);
    out.writeUTF(author);
    out.writeUTF(extension);
    out.writeUTF(summary);
    out.writeUTF(keywords);
    out.writeBoolean(descLocked);
    out.flush();
  }
  
  /**
   * Guess summary from extension and dates.
   */
  private final void summarize() {
    // An extension equal to File.separator marks a group; see FileDescriptionPrompt.createFolder.
    // The date uses the default locale.
    if (extension.equals(File.separator))
      summary = "A group created on "+DateFormat.getDateInstance().format(created)+".";
    else
      summary = "A file created on "+DateFormat.getDateInstance().format(created)+".";
  }

  public void modify() {
    // A new Date is assigned rather than the old one changed, because create() makes created and
    // modified share one Date instance.
    modified = new Date(System.currentTimeMillis());
    modificationCount++;
  }
  
  /**
   * Resets creator, serial, dates and count, but not name or version.
   */
  public void create() {
    creator = DefaultCreator;
    // hashCode fills the upper 32 bits, and nextInt() is added into them.
    serial = Math.abs((((long)hashCode()) << 32) + CPSFile.nameGen.nextInt());
    modified = created = new Date(System.currentTimeMillis());
    modificationCount = 0;
  }

  public String getName() {
    return name;
  }
  
  /**
   * Used for readable variable names.
   */
  public String getShortName() {
    // Example: "My File!" gives "my_fi". Only the first 5 chars are used, and an empty name gives
    // "".
    char[] arr = name.toCharArray();
    String s = new String();
    for (int i=0; i < arr.length && i < 5; i++) {
      char c = arr[i];
      if (!Character.isLetterOrDigit(c))
        c = '_';
      else
        c =Character.toLowerCase(c);
      s += ""+c;
    }
    return s;
  }

  public void setName(String name) {
    this.name = name;
  }
  
  public Date getCreated() {
    return created;
  }
  
  public Date getModified() {
    return modified;
  }

  public long getSerial() {
    return serial;
  }
  
  public String getSerialString() {
    // Base 36, right-padded with '0' and cut to 12 digits, then grouped 4-4-4. Example: 35 gives
    // "Z" and "Z000-0000-0000".
    String s = Long.toString(getSerial(), 36).toUpperCase();
    s += "000000000000";
    s = s.substring(0, 12);
    s = s.substring(0, 4)+"-"+s.substring(4, 8)+"-"+s.substring(8, 12);
    return s;
  }
  
  public long getModificationCount() {
    return modificationCount;
  }
  
  public void setVersion(String vec) {
    setVersion(extractVersion(vec));
  }
  
  public void setVersion(int[] vec) {
    // Stores the array itself; getVersion() returns that same array, so changes to it change this
    // description.
    version = vec;
  }
  
  public int[] getVersion() {
    return version;
  }
  
  public String getVersionString() {
    // Example: {1, 2, 10} gives "1.2.10". The trailing '.' is removed below.
    if (version.length == 0)
      return "";
    StringBuffer sb = new StringBuffer(version.length*2);
    for (int i=0; i < version.length; i++) {
      sb.append(version[i]);
      sb.append(".");
    }
    sb.setLength(sb.length()-1);
    return sb.toString();
  }
  
  public void setLocked(boolean locked) {
    this.locked = locked;
  }
  public boolean isLocked() {
    return locked;
  }
  
  private boolean descLocked = false;
  public boolean isDescriptionLocked() {
    return descLocked;
  }
  public void setDescriptionLocked(boolean l) {
    descLocked = l;
  }
  
  public void setDescription(String desc) {
    description = desc;
  }
  public String getDescription() {
    return description;
  }
  public void setAuthor(String desc) {
    author = desc;
  }
  public String getAuthor() {
    return author;
  }
  public void setApplication(String desc) {
    application = desc;
  }
  public String getApplication() {
    return application;
  }
  public void setExtension(String desc) {
    extension = desc;
  }
  public String getExtension() {
    return extension;
  }
  
  public void setSummary(String s) {
    summary = s;
  }
  
  public String getSummary() {
    return summary;
  }
  
  public void setKeywords(String s) {
    keywords = s;
  }
  
  public String getKeywords() {
    return keywords;
  }
  
  // ------ auxiliary -----
  private static final Hashtable appNameTable;
  static {
    appNameTable = new Hashtable();
    appNameTable.put(".smd", "Simple Molecular Dynamics Simulation");
    appNameTable.put(".smv", "Simple Molecular Dynamics Movie");
    appNameTable.put(".umd", "Universal Molecular Dynamics Simulation");
    appNameTable.put(".umv", "Universal Molecular Dynamics Movie");
    appNameTable.put(".ref", "Uninstalled File");
  }

  public String getApplicationExt() {
    // Keys include the leading dot. Any other extension, e.g. a group's File.separator, gives
    // null.
    return (String)appNameTable.get(getExtension());
  }
}
