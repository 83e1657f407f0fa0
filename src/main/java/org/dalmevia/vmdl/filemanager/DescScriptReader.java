/*
 * Applies a description script to files already in the repository. It first builds a table mapping
 * each file name in the tree to its file, then reads the script line by line. Temporary values and
 * the six description fields are kept across lines. Each WRI or SET line substitutes the
 * temporaries into the fields and writes them into the target file's description. The public entry
 * returns a process exit code, and errors are reported on standard error.
 */
package org.dalmevia.vmdl.filemanager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;

/**
 * a description script (.dsc_script) is a text file that sets the
 * description fields of files already in the repository.
 * The keys NAM, VER, DES, SUM, KEY and AUT set the name, version,
 * description, summary, keywords and author. All of them must be set
 * before a WRI (write) or SET line: WRI applies them to the file at the
 * given '/' separated path, SET to the file with the given name.
 * The temporary values &lt;T0&gt; to &lt;T9&gt; can be defined and are
 * substituted into the other values. Lines starting with '#' are ignored.
 *
 * A sample script:
 * &lt;T0&gt;=images
 * NAM=Sample
 * VER=1.4
 * DES=This is a test
 * SUM=Test
 * KEY=test
 * AUT=Someone
 * WRI=&lt;T0&gt;/sample1.gif
 */
public class DescScriptReader {

    /**
     * Returns 0 on success, 101 when a line fails, with its line number and text, and 102 when the
     * script can't be opened or closed. The reader is closed in finally even after a failed line.
     */
    public static int read(File script, CPSFile root) {
        try {
            LineNumberReader stream = new LineNumberReader(new BufferedReader(new FileReader(script)));
            try {
                return read(stream, root);
            } catch (Exception ex) {
                // lastLine is static and holds the text of the line being processed when the
                // exception was thrown.
                error("Encountered error '" + ex.getMessage() + "' at line " + stream.getLineNumber() + "'" + lastLine + "'", ex);
                return 101;
            } finally {
                stream.close();
            }
        } catch (IOException ex) {
            error("An Error occurred while accessing " + script, ex);
            return 102;
        }
    }

    private static final void error(String message, Exception ex) {
        System.err.println(message);
        System.err.println("Details:");
        ex.printStackTrace();
    }

    /**
     * Array positions match the constants below, so the index i found in read is the value the
     * switch tests.
     */
    private final static String[] keys = {
        "NAM",
        "VER",
        "DES",
        "SUM",
        "KEY",
        "AUT",
        "WRI",
        "SET"
    };

    public final static int NAME = 0;
    public final static int VERSION = 1;
    public final static int DESCRIPTION = 2;
    public final static int SUMMARY = 3;
    public final static int KEYS = 4;
    public final static int AUTHOR = 5;
    public final static int WRITE = 6;
    public final static int SET = 7;

    /**
     * Static and rebuilt by each read; it maps bare names to files, or to the sentinel for
     * repeated names.
     */
    private final static Hashtable fileTable = new Hashtable();
    /**
     * A distinct String object, compared by identity with ==, that marks a repeated name.
     */
    private static final String invalidFile = new String("<invalid>");

    private static String lastLine;

    /**
     * Placeholders take the form "<T" digit ">", so tempV(3) gives "<T3>".
     */
    private static final String TEMP = "<T";

    /**
     * Builds a flat name-to-file table of the whole tree, so SET can find a file by bare name. A
     * name seen twice maps to the invalidFile sentinel, so SET rejects it and the file needs a WRI
     * path. read clears the table first, so each script sees only its own tree.
     */
    private final static void addFilesToTable(CPSFile parent) {
        String name = parent.getName();
        if (fileTable.put(name, parent) != null) {
            System.out.println("FileName " + name + " in use, must be specified explicitly using WRI(TE) command");
            fileTable.put(name, invalidFile);
        }
        if (parent.isDirectory()) {
            CPSFile[] chi = parent.getChildren();
            for (int i = 0; i < chi.length; i++) {
                addFilesToTable(chi[i]);
            }
        }
    }

    private final static CPSFile writeSet(String name, CPSFile ffs, FileDescription desc, String[] fileFills) throws IOException {
        Object temp = fileTable.get(name);
        if (temp == null) {
            throw new IOException("file not found in cache:" + name);
        }
        if (temp == invalidFile) {
            throw new IOException("file name " + name + " is ambigious b/c more than one file uses it, explicitly specify file with WRI(te) command");
        }
        return write((CPSFile) temp, ffs, desc, fileFills);
    }

    /**
     * Blank lines and lines starting with '#' are skipped. The key is everything before the first
     * '=' and the value everything after it, and a line without '=' becomes a key with an empty
     * value. Field values persist between writes, so a later WRI reuses earlier fields unless they
     * are set again.
     */
    public static int read(LineNumberReader stream, CPSFile ffs) throws IOException {
        CPSFile pwd = ffs;
        FileDescription desc = new FileDescription();
        String[] temps = new String[10];
        String[] fieldFills = new String[keys.length];
        //init
        System.out.println("Scanning Repository...");
        fileTable.clear();
        addFilesToTable(ffs);
        String dat;
        while ((dat = stream.readLine()) != null) {
            lastLine = dat;
            if (dat.trim().length() != 0 && !dat.startsWith("#")) {
                int index = dat.indexOf('=');
                String value;
                if (index == -1) {
                    index = dat.length();
                    value = "";
                } else {
                    value = dat.substring(index + 1);
                }
                String key = dat.substring(0, index);
                boolean foundKey = false;
                // Temporaries need an exact key match and are checked before the regular keys.
                for (int found = 0; found < temps.length; found++) {
                    if (key.equals(tempV(found))) {
                        temps[found] = value;
                        foundKey = true;
                        break;
                    }
                }
                if (!foundKey) {
                    for (int i = 0; i < keys.length; i++) {
                        // Regular keys match by prefix, so "WRITE=x" acts as WRI and "NAME=y" as
                        // NAM. The first key in array order wins.
                        if (key.startsWith(keys[i])) {
                            switch (i) {
                            case NAME:
                            case VERSION:
                            case DESCRIPTION:
                            case SUMMARY:
                            case KEYS:
                            case AUTHOR:
                                fieldFills[i] = value;
                                foundKey = true;
                                break;
                            case WRITE:
                            case SET:
                                // An empty path or "/" would address the root and is rejected.
                                if ((value.length() == 0) || value.equals("/")) {
                                    throw new IllegalArgumentException("write path '" + value + "' invalid, can't write to home");
                                }
                                String[] fileFills = new String[fieldFills.length];
                                for (int j = 0; j <= AUTHOR; j++) {
                                    if (fieldFills[j] == null) {
                                        throw new IllegalArgumentException("every field must be explicitly set before calling write");
                                    }
                                    // Substitution runs at write time, so redefining a temporary
                                    // affects later writes. For example, after <T0>=a, NAM=<T0>x
                                    // and then <T0>=b, the next write sets the name "bx".
                                    fileFills[j] = fix(fieldFills[j], temps);
                                }
                                if (i == SET) {
                                    writeSet(fix(value, temps), ffs, desc, fileFills);
                                } else {
                                    write(fix(value, temps), ffs, desc, fileFills);
                                }
                                foundKey = true;
                                break;
                            default:
                                throw new UnknownError();
                            }
                            break;
                        }
                    }

                    if (!foundKey) {
                        throw new IllegalArgumentException("unknown key:" + key);
                    }
                }
            }
        }
        lastLine = null;
        return 0;
    }

    private final static String tempV(int i) {
        return TEMP + i + ">";
    }

    /**
     * Repeats full passes until one changes nothing, which resolves nested temporaries such as
     * <T1>=<T0>/x. replace returns the same reference when it finds nothing, so != detects a
     * change. More than 100 passes throws.
     */
    private final static String fix(String v, String[] temps) {
        int depth = 0;
        boolean fix;
        do {
            fix = false;
            for (int i = 0; i < temps.length; i++) {
                String nval = replace(v, tempV(i), temps[i]);
                if (nval != v) {
                    fix = true;
                    v = nval;
                }
            }
            depth++;
            if (depth > 100) {
                throw new IllegalArgumentException("stack overflow fixing " + v);
            }
        } while (fix);
        return v;
    }

    /**
     * Replaces every occurrence of find, e.g. "a<T0>b" with <T0>=x gives "axb". It throws when a
     * placeholder occurs but its temporary is undefined (null), or when the replacement contains
     * the placeholder itself.
     */
    private final static String replace(String src, String find, String rep) {
        StringBuffer buf = null;
        int start = 0;
        int lastPos = 0;
        int index;
        boolean foundString = false;
        while ((index = src.indexOf(find, start)) != -1) {
            if (buf == null) {
                buf = new StringBuffer(src.length());
                if (rep != null && rep.indexOf(find) != -1) {
                    throw new IllegalArgumentException("Circular replace of '" + find + " with '" + rep);
                }
            }
            foundString = true;
            if (rep == null) {
                throw new IllegalArgumentException("no replacement defined for " + find + " in " + src);
            }
            buf.append(src.substring(start, index)).append(rep);
            start = index + find.length();
        }
        if (foundString) {
            buf.append(src.substring(start));
            return buf.toString();
        } else {
            return src;
        }
    }

    private final static CPSFile write(String filename, CPSFile root, FileDescription desc, String[] fileFills) throws IOException {
        // Only '/' may separate names; it is turned into the platform separator and resolved from
        // the root by findPathHack.
        if (filename.indexOf('\\') != -1 || filename.indexOf(':') != -1) {
            throw new IllegalArgumentException("path " + filename + " contains '\\' or ':', which are reservered. Use '/' as file separator.");
        }
        return write(root.findPathHack(filename.replace('/', File.separatorChar)), root, desc, fileFills);
    }

    private final static CPSFile write(CPSFile fd, CPSFile ref, FileDescription desc, String[] fileFills) throws IOException {
        // The existing description is read first, so fields other than the six set here keep their
        // values; it is then marked modified and written back.
        FileDescription desc2 = fd.readDescription();
        desc2.setName(fileFills[NAME]);
        desc2.setVersion(fileFills[VERSION]);
        desc2.setDescription(fileFills[DESCRIPTION]);
        desc2.setSummary(fileFills[SUMMARY]);
        desc2.setKeywords(fileFills[KEYS]);
        desc2.setAuthor(fileFills[AUTHOR]);
        desc2.modify();
        fd.writeDescription(desc2);
        return fd;
    }
}
