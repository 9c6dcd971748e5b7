/*
 * Finds and creates files under a named folder across storage locations, and copies bundled assets
 * out to disk. getCacheFileByMin checks the per-app external files directories, then the primary
 * external storage root, then the internal files directory, and returns the first existing file
 * that is large enough. getStorageDirByMinFreeSpace picks a directory whose free space is above a
 * threshold and creates the named folder inside it. createCacheFile builds on that and adds an
 * optional subfolder. copyFileOrDir walks an asset path recursively and hands each leaf to
 * copyFile, which writes it under the destination folder.
 */
package mivavo.lib.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Library for Storage functions
 */
public class UtilStorage {

    /**
     * Log tag, taken from the class's full name, used by copyFile when a target file already
     * exists.
     */
    private static final String TAG = UtilStorage.class.getName();

    /**
     * A one-byte threshold, the same value the three-argument getCacheFile hard-codes as its
     * minimum file size.
     */
    public static final int MIN_FREE_SPACE_DEFAULT = 1;

    /**
     * Create a file in a storage dir that has more than minFreeSpace bytes free
     * @param subDir: sub directory between rootFolderName and filename
     */
    public static File createCacheFile(Context context, long minFreeSpace, String rootFolderName, String subDir, String filename, boolean isIncludeInternal) {

        // Find the dir to save cache files
        File dir = UtilStorage.getStorageDirByMinFreeSpace(context, rootFolderName, minFreeSpace, isIncludeInternal);

        // Null means no location passed the free-space check or the root folder could not be
        // created, and the caller gets null too.
        if (dir == null) {
            return null;
        }

        // append sub directory
        if (subDir != null&& !subDir.equals("")) {
            // The subfolder is joined as a string, so subDir may hold several levels such as a/b,
            // which mkdirs below creates together.
            dir = new File(dir.getAbsolutePath()+File.separator+ subDir);
        }


        // mkdirs creates any missing parents; if it fails, null is returned instead of a File the
        // caller could not write to.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        // Only the File object is returned; the file itself is not created, so the caller must
        // open or write it.
        return new File (dir, filename);

    }

    /**
     * See getCacheFileByMin(Context, rootFolderName, filename, minByte)
     */
    public static File getCacheFile(Context context, String rootFolderName, String filename, long minByte) {
        // Same lookup as getCacheFileByMin; this overload only forwards the minimum size.
        return getCacheFileByMin(context, rootFolderName, filename, minByte);

    }

    /**
     * Get the cache file of filename in ALL folder "/SDcard*\/rootFolderNames/FileName" that has size >= 1
     */
    public static File getCacheFile(Context context, String rootFolderName, String filename) {
        // A minimum of 1 byte means empty files are treated as absent.
        return  getCacheFileByMin(context, rootFolderName, filename, 1);
    }

    /**
     * Get the cache file of filename in ALL folder "/SDcard*\/rootFolderNames/FileName" that has size >= minByte
     * @param minByte: minimum size of the file
     */
    public static File getCacheFileByMin(Context context, String rootFolderName, String filename, long minByte) {
        // Any null argument skips every check and ends at the null return.
        if (context != null && rootFolderName != null && filename != null) {
            // Before KitKat, Context has no getExternalFilesDirs, so the list of folders comes
            // from the ExternalStorage helper.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Search in all folders which owned by current app
                for (File folder : ExternalStorage.getExternalFilesDirs()) {
                    if (folder == null) {
                        continue;
                    }
                    // The path is folder/rootFolderName/filename; for example, folder /x/files,
                    // root data and name a.bin give /x/files/data/a.bin.
                    File cacheFile = new File(folder.getAbsoluteFile() + File.separator + rootFolderName + File.separator + filename);
                    // The first match wins, so a copy in an earlier directory hides copies in
                    // later ones, even larger ones.
                    if (cacheFile.exists()
                            && cacheFile.length() >= minByte
                            ) {
                        return cacheFile;
                    }
                }
            } else {
                // Passing null asks for the app's base files directory on each external volume; an
                // entry can be null when its volume is unavailable.
                File[] externalFilesDirs = context.getExternalFilesDirs(null);
                if (externalFilesDirs != null) {
                    for (File folder : externalFilesDirs) {
                        if (folder == null) {
                            continue;
                        }
                        File cacheFile = new File(folder.getAbsoluteFile() + File.separator + rootFolderName + File.separator + filename);
                        if (cacheFile.exists()
                                && cacheFile.length() >= minByte
                                ) {
                            return cacheFile;
                        }
                    }
                }
            }

            // checking in primary storage folder
            File primaryStorage = Environment.getExternalStorageDirectory();
            // The primary storage root is tried only after the app directories, so a file here is
            // returned only when none of them held a large enough copy.
            if( primaryStorage != null ){
                File cacheFile = new File(primaryStorage.getAbsoluteFile() + File.separator + rootFolderName + File.separator + filename);
                if (cacheFile.exists()
                        && cacheFile.length() >= minByte
                        ) {
                    return cacheFile;
                }
            }

            // checking in internal storage
            File internalFolder = context.getFilesDir();
            // The internal files directory is the last place checked.
            if( internalFolder != null ){
                File cacheFile = new File(internalFolder.getAbsoluteFile() + File.separator + rootFolderName + File.separator + filename);
                if (cacheFile.exists()
                        && cacheFile.length() >= minByte
                        ) {
                    return cacheFile;
                }
            }

        }

        // Also reached when the file is missing everywhere or smaller than minByte in every
        // location.
        return null;

    }

    /**
     * Find the storage dir that has more than minFreeSpace bytes
     */
    public static File getStorageDirByMinFreeSpace(Context context, String rootFolderName, long minFreeSpace, boolean isIncludeInternal) {
        if (context != null && rootFolderName != null) {
            // From Q on, minFreeSpace and isIncludeInternal are not consulted, and the folder goes
            // in the app's primary external files directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return getCommonDocumentDirPath(context, rootFolderName);
            }

            File dir = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Search in all folders which owned by current app
                for (File folder : ExternalStorage.getExternalFilesDirs()) {
                    if (folder == null) {
                        continue;
                    }
                    long freeSpace = folder.getFreeSpace();
                    // The test is strictly greater, so a folder with exactly minFreeSpace bytes
                    // free is skipped. Each passing folder overwrites dir, so the last passing
                    // entry in the list is kept, not the first.
                    if (freeSpace > minFreeSpace) {
                        dir = folder;
                    }
                }
            } else {
                File[] externalFilesDirs = context.getExternalFilesDirs(null);
                if (externalFilesDirs != null) {
                    for (File folder : externalFilesDirs) {
                        if (folder == null) {
                            continue;
                        }
                        long freeSpace = folder.getFreeSpace();
                        if (freeSpace > minFreeSpace) {
                            dir = folder;
                        }
                    }
                }
            }

            // checking in primary storage folder
            File primaryStorage = Environment.getExternalStorageDirectory();
            if( primaryStorage != null ){
                // When the primary root passes, it replaces any app directory chosen above.
                if( primaryStorage.getFreeSpace() > minFreeSpace ){
                    dir = primaryStorage;
                }
            }

            // checking in internal storage
            if ( dir == null && isIncludeInternal==true ){

                // Internal storage is considered only when no external location was chosen and the
                // caller allowed it.
                File internalFolder = context.getFilesDir();
                if (internalFolder != null) {
                    if (internalFolder.getFreeSpace() > minFreeSpace) {
                        dir = internalFolder;
                    }
                }
            }

            if ( dir!= null ){
                // The root folder is created inside the chosen directory; for example, chosen
                // /x/files with root data returns /x/files/data.
                dir = new File(dir, rootFolderName);
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        return null;
                    }
                }
            }
            return dir;
        }
        return null;
    }

    /**
     * Copy file or all items in directory to desination
     */
    static public void copyFileOrDir(AssetManager assetManager, Context context, String filenameOrDir, String desFoder) {
        if (context == null
            || assetManager == null
            || filenameOrDir == null
            || desFoder == null
        ) {
            return;
        }
        String assets[] = null;
        try {
            // list returns the children of an asset path. An empty result is treated as a plain
            // file, so an empty asset directory is also sent to copyFile.
            assets = assetManager.list(filenameOrDir);
            if (assets.length == 0) {
                copyFile(assetManager, context, filenameOrDir, desFoder);
            } else {
                // The destination mirrors the asset path: copying fonts into /d makes /d/fonts,
                // then /d/fonts/<child> for each entry.
                String fullPath = desFoder + "/" + filenameOrDir;
                File dir = new File(fullPath);
                if (!dir.exists())
                    dir.mkdir();
                // Children are passed as full asset paths, so the recursion keeps extending the
                // nested path while the destination root stays the same. mkdir makes one level
                // only; its parent was made by the previous level of recursion.
                for (int i = 0; i < assets.length; ++i) {
                    copyFileOrDir(assetManager, context, filenameOrDir + "/" + assets[i], desFoder);
                }
            }
        } catch (IOException e) {
            // asset listing failed, nothing to copy
        }
    }

    /**
     * Copy filename to desDirectory
     */
    static public void copyFile(AssetManager assetManager, Context context, String filename, String desFoder) {
        if (context == null
            || assetManager == null
            || filename == null
            || desFoder == null
        ) {
            return;
        }

        InputStream in = null;
        OutputStream out = null;
        // filename may be a nested asset path such as fonts/a.ttf, whose folders copyFileOrDir has
        // already created.
        String fullPath = desFoder + "/" + filename;
        File file = new File(fullPath);
        // Existing files are never overwritten. A copy that fails partway is deleted, so a later
        // run copies it again.
        if (file.exists()) {
            Log.d(TAG,  filename + " EXIST");
            return;
        }
        try {
            in = assetManager.open(filename);
            // Opening the FileOutputStream creates the file on disk.
            out = new FileOutputStream(file);
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        if (in != null && out != null) {
            // Copies in chunks. read returns -1 at end of stream, and only the count actually read
            // is written on each pass.
            byte[] buffer = new byte[Def.DEFAULT_BUFFER_SIZE];
            int read;
            try {
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (Exception e) {
                // stop copying on read or write failure
                file.delete();
            }
        }
        // Each stream is closed in its own try block, so a failure closing the input still lets
        // the output be flushed and closed.
        try {
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get a folder in the app's external files directory
     */
    public static File getCommonDocumentDirPath(Context context, String asFolder) {
        // Check to see if the we can make this folder.
        if (context == null) {
            return null;
        }
        // getExternalFilesDir(null) returns null when shared storage is unavailable, so it is
        // checked before the path is built.
        if (context.getExternalFilesDir(null) == null) {
            return null;
        }
        // The base directory is fetched again here and turned into a string through concatenation
        // with the folder name.
        File storageDirectory = new File(context.getExternalFilesDir(null) + "/" + asFolder);

        // mkdirs creates any missing parents; if creation fails, null is returned rather than a
        // directory that does not exist.
        if (!storageDirectory.exists()) {
            if (!storageDirectory.mkdirs()) {
                return null;
            }
        }
        return storageDirectory;
    }

}
