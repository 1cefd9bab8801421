/*
 * Builds and creates the SDK's storage folders and moves, deletes and unzips files in them. Each
 * folder sits under one of two bases named by DIR_SDK_ROOT: a private app directory from
 * Context.getDir, or a folder inside the cache directory. The temporary flag picks the base. The
 * per-id getters call the plural getters, so one call creates the whole chain of folders. unzip
 * first moves the archive into the target folder, then the inner Zipper writes out each entry
 * there and deletes the archive.
 */
package de.dordaren.couplarsdk.access.files;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileAccess {

    /**
     * The same name is used for the private root and for the cache subfolder, so both trees have
     * the same layout.
     */
    private static final String DIR_SDK_ROOT = "couplesdk";
    private static final String DIR_COLLECTIONS = "collections";
    private static final String DIR_COUPLEPACKAGES = "couplepackages";
    private static final String DIR_CONTENTS = "contents";
    private static final String LOG_TAG = "FileAccess";

    /**
     * Every path lookup goes through this Context, which is held for the lifetime of the instance.
     */
    private Context mContext;

    public FileAccess(Context context) {
        mContext = context;
    }

    private File getRootDir() {
        return mContext.getDir(DIR_SDK_ROOT, Context.MODE_PRIVATE);
    }

    private File getTempDir() {
        // The result of mkdirs is ignored here, so a failed creation only shows up later when
        // files are written.
        File dir = new File(mContext.getCacheDir(), DIR_SDK_ROOT);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * The File is returned even if mkdirs fails; the outcome is only logged at debug level.
     */
    public File getCollectionsDir(boolean temporary) {
        File dir = new File(((temporary) ? getTempDir() : getRootDir()), DIR_COLLECTIONS);
        if (!dir.exists()) {
            boolean hasSucceeded = dir.mkdirs();
            Log.d(LOG_TAG, "hasSucceeded: " + hasSucceeded);
        }
        return dir;
    }

    /**
     * For example, getCollectionDir("42", false) yields <root>/collections/42 and creates both
     * missing levels.
     */
    public File getCollectionDir(String id, boolean temporary) {
        File dir = new File(getCollectionsDir(temporary), id);
        if (!dir.exists()) {
            boolean hasSucceeded = dir.mkdirs();
            Log.d(LOG_TAG, "hasSucceeded: " + hasSucceeded);
        }
        return dir;
    }

    public File getCouplePackagesDir(boolean temporary) {
        File dir = new File(((temporary) ? getTempDir() : getRootDir()), DIR_COUPLEPACKAGES);
        if (!dir.exists()) {
            boolean hasSucceeded = dir.mkdirs();
            Log.d(LOG_TAG, "hasSucceeded: " + hasSucceeded);
        }
        return dir;
    }

    public File getCouplePackageDir(String id, boolean temporary) {
        File dir = new File(getCouplePackagesDir(temporary), id);
        if (!dir.exists()) {
            boolean hasSucceeded = dir.mkdirs();
            Log.d(LOG_TAG, "hasSucceeded: " + hasSucceeded);
        }
        return dir;
    }

    public File getContentsDir(boolean temporary) {
        File dir = new File(((temporary) ? getTempDir() : getRootDir()), DIR_CONTENTS);
        if (!dir.exists()) {
            boolean hasSucceeded = dir.mkdirs();
            Log.d(LOG_TAG, "hasSucceeded: " + hasSucceeded);
        }
        return dir;
    }

    public File getContentDir(String id, boolean temporary) {
        File dir = new File(getContentsDir(temporary), id);
        if (!dir.exists()) {
            boolean hasSucceeded = dir.mkdirs();
            Log.d(LOG_TAG, "hasSucceeded: " + hasSucceeded);
        }
        return dir;
    }

    /**
     * The result of the deletion is not checked. A false return can mean the old target was
     * removed but the rename still failed.
     */
    public boolean moveDirectory(File src, File dst) {
        //Delete existing target directory, if one already exists
        if (dst.exists() && dst.isDirectory()) deleteDirectory(dst);
        return src.renameTo(dst);
    }

    /**
     * Deletes depth-first: plain files first, then subfolders recursively, then the folder itself.
     * Failures on children are ignored, so the final delete returns false if anything was left
     * behind. A plain file passed in is simply deleted.
     */
    public boolean deleteDirectory(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File f : children) {
                    if (!f.isDirectory()) {
                        f.delete();
                    } else {
                        deleteDirectory(f);
                    }
                }
            }
        }
        return dir.delete();

    }

    /**
     * Returns without any exception, and without extracting, if the folder cannot be created or
     * the archive cannot be renamed into it.
     */
    public void unzip(File zipFile, File dstDir) throws IOException {
        //Create target directory if it does not already exist
        if (!dstDir.exists()) {
            if (!dstDir.mkdirs()) return;
        }

        // Rename the zip file to make sure it is within the same directory as the extracted results
        File filenameInZipDir = new File(dstDir, zipFile.getName());
        FileAccess.Zipper zipper = new FileAccess.Zipper();
        if (zipFile.renameTo(filenameInZipDir)) {
            //extract the content of the moved zip file into the given directory
            zipper.unzip(filenameInZipDir, dstDir);
        }
    }

    public boolean moveFile(File src, File dst) {
        return src.renameTo(dst);
    }

    public boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * Moves list of files to a new location.
     * @param location The destination folder to move list of files.
     * @param files List of files.
     * @return Returns the files that could not be moved.
     * **/
    public List<File> moveFiles(File location, List<File> files) {
        // Holds the original File objects in input order. An empty result means every file was
        // renamed.
        List<File> notMoved = new ArrayList<>();
        for (File file : files) {
            File newFile = new File(location, file.getName());
            if (!file.renameTo(newFile)) notMoved.add(file);
        }
        return notMoved;
    }

    /**
     * "archive.tar.gz" gives ".gz", while ".hidden" (dot at index 0) and "noext" both give "".
     */
    public String getFileExtension(String filename) {
        int lastPeriodPos = filename.lastIndexOf(".");
        if(lastPeriodPos <= 0){
            return "";
        }else{
            return filename.substring(lastPeriodPos);
        }
    }

    private class Zipper {

        private void unzip(File zipFile, File dstDir) throws IOException {
            int buf_size = 1024;
            byte[] buffer = new byte[buf_size];
            int num = 0;

            String extractionDir;
            extractionDir = dstDir.toString();
            // The trailing slash lets entry names be appended straight onto this prefix.
            if (!extractionDir.endsWith("/")) extractionDir = extractionDir + "/";
            // The added separator stops a sibling such as "<dst>-x" from passing the prefix check.
            String canonicalDstDir = dstDir.getCanonicalPath() + File.separator;
            ZipInputStream unzip = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry = unzip.getNextEntry();

            while (entry != null) {
                StringBuilder sb = new StringBuilder(extractionDir);
                // The lookbehind split keeps each '/' on its segment, so "a/b/c.txt" gives ["a/",
                // "b/", "c.txt"] and every growing prefix is checked.
                String[] filePaths = entry.getName().split("(?<=/)");
                for(String path : filePaths) {
                    sb.append(path);
                    File file = new File(sb.toString());
                    // A name like "../x" resolves outside dstDir and aborts the extraction. Files
                    // already written stay in place, and the archive is not deleted.
                    if (!file.getCanonicalPath().startsWith(canonicalDstDir)) {
                        unzip.close();
                        throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                    }

                    if(!path.endsWith("/")) {
                        // The output file is closed even when a read or write fails.
                        try (FileOutputStream fout = new FileOutputStream(file)) {
                            // read returns only the bytes of the current entry and -1 at its end,
                            // so this loop copies exactly one entry.
                            num = unzip.read(buffer);

                            while(num > 0){
                                fout.write(buffer, 0, num);
                                num = unzip.read(buffer);
                            }
                        }
                    } else {
                        // Folder segments are created as they are met, which supplies the parent
                        // folders of the file segment that follows.
                        if(!file.exists()) file.mkdirs();
                    }
                }

                //Go to next entry
                entry = unzip.getNextEntry();
            }
            // The archive is deleted only after every entry has been extracted without an
            // exception.
            unzip.closeEntry();
            unzip.close();
            //the zip file is removed
            zipFile.delete();
        }
    }
}
