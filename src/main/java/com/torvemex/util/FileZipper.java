/*
 * Builds a zip archive from a set of file paths. Callers add single files or walk whole
 * directories, may set a start path, and then call zip. zip writes each path as one entry, either
 * to a new file at the constructor's path or to a supplied stream. An entry is named by the bare
 * file name, or by the path relative to the start path when the file lies under that directory.
 */
package com.torvemex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 *  file-zipper
 * <p>
 * file-zipper
 * </p>
 */
public class FileZipper {

    /**
     * When set, zip opens a new file here and writes to it in place of outputStream.
     */
    private String outputPath = null;

    /**
     * Maps each path to itself and acts as a set, so a path is archived once however often it is
     * added.
     */
    private HashMap fileList = null;

    /**
     * A directory whose path is cut from the front of entry names, so folder structure under it is
     * kept inside the archive.
     */
    private String startPath = null;

    private OutputStream outputStream = null;

    /**
     * constructor
     * @param outpath String
     */
    public FileZipper(String outpath) {
        this.outputPath = outpath;
    }

    public FileZipper(OutputStream stream) {
        this.outputStream = stream;
    }

    /**
     * set zip file-list
     * @param fileList HashMap
     */
    public void setFileList(HashMap fileList) {
        this.fileList = fileList;
    }

    /**
     * append file
     * @param filename String
     */
    public void addFile(String filename) {
        if (fileList == null) fileList = new HashMap();
        // Removing and then putting the same key leaves exactly one mapping for the path.
        fileList.remove(filename);
        fileList.put(filename, filename);
    }

    /**
     * append dirctory(recursive find files)
     * @param dirPath String
     */
    public void addDirectory(String dirPath) {
        if (fileList == null) fileList = new HashMap();
        File f = new File(dirPath);
        if (f.isDirectory()) {
            File[] flist = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    // Recursing adds the files of nested folders by their full paths. Empty
                    // folders add nothing.
                    addDirectory(flist[i].getPath());
                }
                else {
                    String s=flist[i].getPath();
                    fileList.remove(s);
                    fileList.put(s,s);
                }
            }
        }
        else {
            // A path that is not a directory adds nothing, even if it is a plain file.
            return;
        }
    }

    /**
     * clear file-list
     */
    public void clearFileList() {
        if (fileList == null) return;
        fileList.clear();
    }

    /**
     * do zip operation
     * @return boolean
     */
    public boolean zip() throws Exception{
        // Gives false before any output is opened if no list was ever set or added. An empty
        // non-null map still produces an archive with no entries.
        if (fileList == null) return false;
        Collection col = this.fileList.values();
        try {
            // A constructor path takes precedence over outputStream.
            if (this.outputPath != null)
                outputStream=new FileOutputStream(this.outputPath);
            ZipOutputStream zipos = new ZipOutputStream(outputStream);
            byte[] buf = new byte[1024];
            Iterator itr = col.iterator();
            while (itr.hasNext()) {
                String fullpath = (String) itr.next();
                FileInputStream in = new FileInputStream(fullpath);
                // By default only the last path segment is kept; "/a/b/c.txt" becomes "c.txt".
                String entryName = fullpath.substring(fullpath.lastIndexOf(File.separator) + 1);
                if (this.startPath != null && this.startPath.length() > 0) {
                    File sp = new File(this.startPath);
                    if (sp.isDirectory()) {
                        String p = sp.getPath();
                        // With start path "/a", the file "/a/b/c.txt" gives the entry "b/c.txt".
                        // The +1 drops the separator after the start path.
                        if (fullpath.startsWith(p)) {
                            entryName = fullpath.substring(p.length() + 1);
                        }
                    }
                }
                ZipEntry zipE = new ZipEntry(entryName);
                zipos.putNextEntry(zipE);
                int len;
                while ( (len = in.read(buf)) != -1) {
                    zipos.write(buf, 0, len);
                }

                in.close();
            }
            // Closing writes the zip central directory and also closes the underlying stream,
            // including one passed in by a caller.
            zipos.close();
            return true;
        }
        catch (Exception e) {
            // Rewraps any failure as a plain Exception that carries only the message, so the
            // original exception type is not kept.
            throw new Exception(e.getMessage());
        }
    }

    public String getStartPath() {
        return startPath;
    }

    public void setStartPath(String startPath) {
        this.startPath = startPath;
    }

    public static void main(String[] args) throws Exception{
        // Demo with fixed Windows paths. The start path equals the added directory, so entries are
        // relative to it.
        FileZipper zip=new FileZipper("y:\\z.zip");
        zip.addDirectory("Y:\\del\\Maxproject\\MaxProjectRes");
        zip.setStartPath("Y:\\del\\Maxproject\\MaxProjectRes");
        zip.zip();
    }
}
