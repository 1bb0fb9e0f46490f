/*
 * Extracts zip archives, read from a file path or from a stream, into a base directory and records
 * each extracted file's entry name in a map. The constructor checks that the base is a writable
 * directory and stores its canonical form. For each entry, separators are converted to the
 * platform's own. The target path is then rejected with an IOException if its canonical form lies
 * outside the base. Files are written after their parent directories are created, and directory
 * entries only create directories. The map grows across calls on the same instance.
 */
package com.torvemex.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 *  zip file extractor
 * <p>
 * zip file extractor.
 * </p>
 */
public class ZipExtractor {
    /**
     * A canonical base directory ending in a separator, so the prefix test cannot match a sibling
     * such as "/data2" against "/data".
     */
    private String basePath;
    /**
     * Maps each extracted file's entry name to itself. Directory entries are not recorded.
     */
    private HashMap unzippedFiles=new HashMap();

    public ZipExtractor() throws IOException {
        this(".");
    }

    public ZipExtractor(String path) throws IOException {
        this.basePath = "";
        initBasePath(path);
    }

    private void initBasePath(String path) throws IOException {
        basePath=path + File.separator;
        File file = new File(basePath);
        if (!file.isDirectory())
            throw new IOException("invalid path!");
        if (!file.exists())
            throw new IOException("invalid path!");
        if (!file.canWrite())
            throw new IOException("can not create file,path is readonly!");
        // The canonical form resolves ".." and links, so it can be compared with the canonical
        // paths built in checkInsideBase.
        basePath = file.getCanonicalPath() + File.separator;

    }

    public HashMap getUnzipFileList(){
        // Returns the instance's own map, not a copy, so callers see later additions.
        return unzippedFiles;
    }

    private void checkInsideBase(String fname) throws IOException {
        // The trailing separator lets an entry that resolves to the base itself pass. With base
        // "/out/", the entry "../etc/x" becomes "/etc/x/" and is rejected.
        String canonical = new File(fname).getCanonicalPath() + File.separator;
        if (!canonical.startsWith(basePath))
            throw new IOException("invalid entry path: " + fname);
    }

    public void unzip(String zipPath) throws Exception{
        ZipEntry entry;//zip entry (file or dir)
        String entryName;//zip item name
        int read;//bytes read
        byte[] buf = new byte[1024];//temp buffer

        // The finally block closes the ZipFile even when an entry fails midway.
        ZipFile z=new ZipFile(zipPath);
        try {
        for (Enumeration e = z.entries(); e.hasMoreElements(); ) {
            // A ZipEntry's toString gives its name.
            entryName = e.nextElement().toString();
            String fname=basePath+ entryName;
            entry = z.getEntry(entryName);
            // On Windows "/" becomes "\", and elsewhere "\" becomes "/". Entries made on either
            // kind of system therefore land in subdirectories.
            if (File.separator.equals("\\")) {
                entryName = StringHelper2.replaceString(entryName, "/", File.separator);
                fname= StringHelper2.replaceString(fname, "/", File.separator);
            }
            else {
                entryName = StringHelper2.replaceString(entryName, "\\", File.separator);
                fname= StringHelper2.replaceString(fname, "\\", File.separator);
            }
            // Runs before any directory or file for this entry is created.
            checkInsideBase(fname);

            if (!entry.isDirectory()) {
                File f = new File(fname);
                String p = f.getParent();
                // The name is recorded before writing, so it stays in the map even if the write
                // fails.
                unzippedFiles.put(entryName,entryName);
                if (p != null && !p.equals("")) {
                    f = new File(p);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                }
                DataInputStream is=new DataInputStream (z.getInputStream(entry));
                // An existing file at this path is overwritten.
                DataOutputStream os=new DataOutputStream(new FileOutputStream(fname));

                while ((read=is.read(buf))!=-1){
                    os.write(buf,0,read);
                }
                is.close();
                os.close();

            }
            else{
                File f = new File(fname);
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
        }
        }
        finally {
            z.close();
        }
    }



    public void unzip(InputStream zipInputStream ) throws Exception {
        ZipEntry entry;//zip entry (file or dir)
        String entryName;//zip item name
        int read;//bytes read
        byte[] buf = new byte[1024];//temp buffer
        // Entries are read in stream order from their local headers, without a central directory.
        ZipInputStream zis=new ZipInputStream(zipInputStream);
        while((entry=zis.getNextEntry())!=null){
            entryName = entry.getName();
            String fname = basePath + entryName;
            if (File.separator.equals("\\")) {
                entryName = StringHelper2.replaceString(entryName, "/",File.separator);
                fname = StringHelper2.replaceString(fname, "/", File.separator);
            }
            else {
                entryName = StringHelper2.replaceString(entryName, "\\",File.separator);
                fname = StringHelper2.replaceString(fname, "\\", File.separator);
            }
            checkInsideBase(fname);
            if (!entry.isDirectory()) {
                File f = new File(fname);
                String p = f.getParent();
                unzippedFiles.put(entryName,entryName);
                if (p != null && !p.equals("")) {
                    f = new File(p);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                }
                DataOutputStream os=new DataOutputStream(new FileOutputStream(fname));
                // read gives -1 at the end of the current entry, not of the whole stream, so the
                // next getNextEntry continues the archive.
                while ((read=zis.read(buf))!=-1){
                    os.write(buf,0,read);
                }
                os.close();

            }
            else{
                File f = new File(fname);
                if (!f.exists()) {
                    f.mkdirs();
                }
            }
        }
        // Also closes the caller's stream.
        zis.close();
    }

}
