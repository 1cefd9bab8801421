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

/**
 * Helper class for file access.
 * <p>
 * Provides several small methods for retrieving or manipulating data in file storage.
 * Note that at this point it is neither checked if stored files are still valid or tampered with, this is to be ensured by the calling methods.
 */
public final class CouplARFileHandler {

    /**
     * This name is used both for the private directory and for the subfolder in the cache
     * directory, so temporary and permanent trees have the same layout.
     */
    private static final String DIR_SDK_ROOT = "couplarsdk";
    private static final String DIR_COLLECTIONS = "collections";
    private static final String DIR_COUPLEPACKAGES = "couplepackages";
    private static final String DIR_CONTENTS = "contents";
    private static final String DIR_ICONS = "icons";
    private static final String LOG_TAG = "FileAccess";

    /** static Factory method */
    public static CouplARFileHandler newInstance() {
        return new CouplARFileHandler();
    }

    /**
     * Creates the base directory of the SDK if not existing.
     *
     * @param context The Context of the activity.
     * @return Returns the directory as File Object.
     */
    public File getRootDir(Context context) {
        // getDir creates the directory if it is missing. MODE_PRIVATE keeps it in the app's own
        // storage.
        return context.getDir(DIR_SDK_ROOT, Context.MODE_PRIVATE);
    }

    /**
     * Creates a new Directory and returns it inside base directory.
     *
     * @param name    The name of the directory
     * @param context The Context of the activity.
     * @return Returns the directory as File Object.
     */
    public File getCouplesDir(String name, Context context) {
        // The name goes straight to getDir, so this directory sits beside the SDK root in private
        // storage, not inside it.
        return context.getDir(name, Context.MODE_PRIVATE);
    }

    /**
     * The cache directory can be cleared by the system. The mkdirs result is ignored, so the File
     * is returned even if creation failed.
     */
    private File getTempDir(Context context) {
        File dir = new File(context.getCacheDir(), DIR_SDK_ROOT);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * Creates a new Directory and returns it inside base directory.
     *
     * @param context The Context of the activity.
     * @return Returns the directory as File Object.
     */
    public File getCollectionsDir(Context context, boolean temporary) {
        // The same subfolder name is used under either root, so a temporary tree can later be
        // moved to the matching permanent path.
        File dir = new File(((temporary) ? getTempDir(context) : getRootDir(context)), DIR_COLLECTIONS);
        if (!dir.exists()) {
            boolean hasSucceeded = dir.mkdirs();
            Log.d(LOG_TAG, "hasSucceeded: " + hasSucceeded);
        }
        return dir;
    }

    /**
     * Creates a new Directory and returns it inside base directory.
     *
     * @param context The Context of the activity.
     * @return Returns the directory as File Object.
     */
    public File getCollectionDir(Context context, String id, boolean temporary) {
        // The parent is created first by getCollectionsDir, and the id becomes a child folder of
        // it.
        File dir = new File(getCollectionsDir(context, temporary), id);
        if (!dir.exists()) {
            boolean hasSucceeded = dir.mkdirs();
            Log.d(LOG_TAG, "hasSucceeded: " + hasSucceeded);
        }
        return dir;
    }

    /**
     * Creates a new Directory and returns it inside base directory.
     *
     * @param context The Context of the activity.
     * @return Returns the directory as File Object.
     */
    public File getCouplePackagesDir(Context context, boolean temporary) {
        File dir = new File(((temporary) ? getTempDir(context) : getRootDir(context)), DIR_COUPLEPACKAGES);
        if (!dir.exists()) {
            boolean hasSucceeded = dir.mkdirs();
            Log.d(LOG_TAG, "hasSucceeded: " + hasSucceeded);
        }
        return dir;
    }

    public File getCouplePackageDir(Context context, String id, boolean temporary) {
        File dir = new File(getCouplePackagesDir(context, temporary), id);
        if (!dir.exists()) {
            boolean hasSucceeded = dir.mkdirs();
            Log.d(LOG_TAG, "hasSucceeded: " + hasSucceeded);
        }
        return dir;
    }

    /**
     * Creates a new Directory and returns it inside base directory.
     *
     * @param context The Context of the activity.
     * @return Returns the directory as File Object.
     */
    public File getContentsDir(Context context, boolean temporary) {
        File dir = new File(((temporary) ? getTempDir(context) : getRootDir(context)), DIR_CONTENTS);
        if (!dir.exists()) {
            boolean hasSucceeded = dir.mkdirs();
            Log.d(LOG_TAG, "hasSucceeded: " + hasSucceeded);
        }
        return dir;
    }

    /**
     * Creates a new Directory and returns it inside base directory.
     *
     * @param context The Context of the activity.
     * @return Returns the directory as File Object.
     */
    public File getContentDir(Context context, String id, boolean temporary) {
        File dir = new File(getContentsDir(context, temporary), id);
        if (!dir.exists()) {
            boolean hasSucceeded = dir.mkdirs();
            Log.d(LOG_TAG, "hasSucceeded: " + hasSucceeded);
        }
        return dir;
    }

    /**
     * Creates a new Directory and returns it inside base directory.
     *
     * @param context The Context of the activity.
     * @return Returns the directory as File Object.
     */
    public File getIconsDir(Context context, boolean temporary) {
        File dir = new File((temporary) ? getTempDir(context) : getRootDir(context), DIR_ICONS);
        if (!dir.exists()) {
            boolean hasSucceeded = dir.mkdirs();
            Log.d(LOG_TAG, "hasSucceeded: " + hasSucceeded);
        }
        return dir;
    }

    /**
     * Creates a new Directory and returns it inside base directory.
     *
     * @param context The Context of the activity.
     * @return Returns the directory as File Object.
     */
    public File getIconDir(Context context, String id, boolean temporary) {
        File dir = new File(getIconsDir(context, temporary), id);
        if (!dir.exists()) {
            boolean hasSucceeded = dir.mkdirs();
            Log.d(LOG_TAG, "hasSucceeded: " + hasSucceeded);
        }
        return dir;
    }

    /**
     * Renames a directory to a new directory.
     * This is acting like a move function.
     *
     * @param src The directory to be moved.
     * @param dst The directory to be moved to.
     * @return Returns true if move was successful.
     */
    public boolean moveDirectory(File src, File dst) {
        //Delete existing target directory, if one already exists
        if (dst.exists() && dst.isDirectory()) deleteDirectory(dst);
        // If renameTo fails, the old dst has already been deleted and src stays where it was.
        return src.renameTo(dst);
    }

    /**
     * Recursively deletes all files inside the given directory.
     *
     * @param dir The directory where the recursive file deletion should take place.
     * @return Returns true if the removal was a success.
     */
    public boolean deleteDirectory(File dir) {
        // A plain file or a missing path skips the recursion and goes straight to delete below.
        if (dir.exists() && dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                // Children are removed before their parent because File.delete only removes empty
                // directories.
                for (File f : children) {
                    if (!f.isDirectory()) {
                        f.delete();
                    } else {
                        deleteDirectory(f);
                    }
                }
            }
        }
        // Only this result is reported. Any child that could not be deleted leaves dir non-empty,
        // and this then returns false.
        return dir.delete();

    }

    /**
     * Unzips a given ZIP-compressed file and places the extracted files in the specified target directory.
     * The ZIP-file is moved into the target directory and deleted after extraction.
     *
     * @param zipFile The ZIP-compressed file to be extracted.
     * @param dstDir  The target directory to place the extracted files.
     * @throws IOException Throws an exception on disk read/write errors
     */
    public void unzip(File zipFile, File dstDir) throws IOException {
        //Create target directory if it does not already exist
        if (!dstDir.exists()) {
            // If the target cannot be created, the method returns without an exception and the
            // archive stays where it was.
            if (!dstDir.mkdirs()) return;
        }

        // Rename the zip file to make sure it is within the same directory as the extracted results
        File filenameInZipDir = new File(dstDir, zipFile.getName());
        CouplARFileHandler.Zipper zipper = new CouplARFileHandler.Zipper();
        // If the move fails, nothing is extracted and no exception is raised.
        if (zipFile.renameTo(filenameInZipDir)) {
            //extract the content of the moved zip file into the given directory
            zipper.unzip(filenameInZipDir, dstDir);
        }
    }

    /**
     * Moves a single file to a new location.
     *
     * @param src The file to be moved.
     * @param dst The new file location.
     * @return Returns true if moved successful.
     */
    public boolean moveFile(File src, File dst) {
        // renameTo reports failure as false and does not throw.
        return src.renameTo(dst);
    }

    /**
     * Removes a specific file from storage.
     *
     * @param file The file to be removed.
     * @return Returns true if removed successful.
     */
    public boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * Moves list of files to a new location.
     *
     * @param location The destination folder to move list of files.
     * @param files    List of files.
     * @return Returns the files that could not be moved.
     */
    public List<File> moveFiles(File location, List<File> files) {
        List<File> notMoved = new ArrayList<>();
        for (File file : files) {
            File newFile = new File(location, file.getName());
            // Each file keeps its name. Two sources with the same name target the same file.
            if (!file.renameTo(newFile)) notMoved.add(file);
        }
        return notMoved;
    }

    /**
     * Splits the filename at the last '.' and returns the extension including the '.'.
     *
     * @param filename The name of the file to get the extension from.
     * @return Returns the extension of the file as a string.
     */
    public String getFileExtension(String filename) {
        // Examples: "a.tar.gz" gives ".gz". ".hidden" (period at index 0) and "README" give "".
        int lastPeriodPos = filename.lastIndexOf(".");
        if (lastPeriodPos <= 0) {
            return "";
        } else {
            return filename.substring(lastPeriodPos);
        }
    }

    /**
     * Inner class for unzipping files.
     */
    private class Zipper {

        /**
         * Unzips the content of an archive to a given destination directory and deletes the archive.
         *
         * @param zipFile The file to use.
         * @param dstDir  The destination path for unziped files.
         * @throws IOException Read / Write error
         */
        private void unzip(File zipFile, File dstDir) throws IOException {
            int buf_size = 1024;
            byte[] buffer = new byte[buf_size];
            int num = 0;

            String extractionDir;
            extractionDir = dstDir.toString();
            // Entry names always use "/", so they are appended to this prefix as they are.
            if (!extractionDir.endsWith("/")) extractionDir = extractionDir + "/";
            // The trailing separator makes the prefix test exact. With dstDir "/x/out", the path
            // "/x/outside/f" would otherwise pass.
            String canonicalDstDir = dstDir.getCanonicalPath() + File.separator;
            ZipInputStream unzip = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry = unzip.getNextEntry();

            while (entry != null) {
                StringBuilder sb = new StringBuilder(extractionDir);
                // The lookbehind split keeps each "/" on its piece: "a/b/c.txt" becomes "a/",
                // "b/", "c.txt". Each prefix is then checked, and the parent folders are created
                // in order.
                String[] filePaths = entry.getName().split("(?<=/)");
                for (String path : filePaths) {
                    sb.append(path);
                    File file = new File(sb.toString());
                    // Every growing prefix is canonicalised, so ".." or a symlink that leads out
                    // of dstDir stops the whole extraction. Files already written are left in
                    // place.
                    if (!file.getCanonicalPath().startsWith(canonicalDstDir)) {
                        unzip.close();
                        throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                    }

                    // A piece without a trailing "/" is the entry's file data. read returns -1 at
                    // the end of the current entry, which ends the copy loop.
                    if (!path.endsWith("/")) {
                        // The output file is closed even when a read or write fails.
                        try (FileOutputStream fout = new FileOutputStream(file)) {
                            num = unzip.read(buffer);

                            while (num > 0) {
                                fout.write(buffer, 0, num);
                                num = unzip.read(buffer);
                            }
                        }
                    } else {
                        // Directory pieces are created before any later file piece of the same
                        // entry is written.
                        if (!file.exists()) file.mkdirs();
                    }
                }

                //Go to next entry
                entry = unzip.getNextEntry();
            }
            // This runs after getNextEntry has returned null. The archive is deleted only when
            // every entry was extracted without an exception.
            unzip.closeEntry();
            unzip.close();
            //the zip file is removed
            zipFile.delete();
        }
    }
}
