package mivavo.lib.common;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

/**
 * Extracts every entry of a zip file under a destination folder. An entry that would land outside
 * that folder fails the run.
 */
public class UnZipTask {
	final String zipFilePath;
	final String destinationFolder;
	static final String TAG = UnZipTask.class.getName();
	/**
	 * With copyLarge set, IOUtils.copyLarge is used, which counts bytes as a long. Both copy the
	 * whole entry.
	 */
	boolean copyLarge = false;
	Context context;

	public UnZipTask(Context context, String zipFilePath,
			String destinationPath) {
		this.destinationFolder = destinationPath;
		this.zipFilePath = zipFilePath;
		this.context = context;
	}

	public void setCopyLarge(boolean copyLarge) {
		this.copyLarge = copyLarge;
	}

	/**
	 * 
	 * @return Destination path
	 */
	public String getDestinationPath() {
		return destinationFolder;
	}

	/**
	 * Perform unzip to destination
	 */
	public boolean doUnzip() {
		return unZipFile(zipFilePath, destinationFolder);
	}

	/**
	 * Unzip file to destination
	 * 
	 * @param fullZipFileName
	 * @param desFolder
	 * @return <code>true</code> if unzip file success<br>
	 *         <code>false</code> on failure unzip file
	 */
	private boolean unZipFile(String fullZipFileName, String desFolder) {
		// A null path or an unopenable zip returns false before anything is written.
		if (fullZipFileName == null)
			return false;
		/* Open the compressed file. */
		File fileZip = new File(fullZipFileName);
		ZipFile zipFile = null;

		try {
			zipFile = new ZipFile(fileZip);
		} catch (Exception e) {
			return false;
		}
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		boolean result = true;
		/* Extract entries until the first one fails */
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			// After the first failing entry the loop keeps iterating but extracts nothing more.
			// Later entries stay unwritten and the result stays false.
			if (result) {
				result = unzipEntry(zipFile, entry, desFolder);
			}
		}
		try {
			zipFile.close();
		} catch (IOException e) {
		}
		System.gc();
		return result;
	}

	/**
	 * Checks that the file resolves to a location inside the output directory
	 */
	private static boolean isInsideDir(String outputDir, File file) {
		try {
			// Canonical paths resolve ".." and symbolic links. The added separator stops a sibling
			// such as "/data/out2" from passing for base "/data/out". An IOException counts as
			// outside.
			String base = new File(outputDir, "").getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Unzip an entry into the output directory
	 * 
	 * @param zipfile
	 * @param entry
	 * @param outputDir
	 * @return <code>true</code> if the extracted file or folder exists
	 */
	private boolean unzipEntry(ZipFile zipfile, ZipEntry entry,
			String outputDir) {

		if (entry.isDirectory()) {
			File dir = new File(outputDir, entry.getName());
			if (!isInsideDir(outputDir, dir)) {
				return false;
			}
			// An existing directory counts as success.
			if (dir.exists()) {
				return true;
			} else {
				return dir.mkdirs();
			}
		}
		File outputFile = new File(outputDir, entry.getName());
		if (!isInsideDir(outputDir, outputFile)) {
			return false;
		}
		// Create parent folders if needed
		if (!outputFile.getParentFile().exists()) {
			outputFile.getParentFile().mkdirs();
		}

		BufferedInputStream inputStream;
		boolean isUnzip = true;
		BufferedOutputStream outputStream = null;
		try {
			inputStream = new BufferedInputStream(zipfile.getInputStream(entry),
					65536);
		} catch (Exception e) {
			// A failed open leaves inputStream null. The copy below then throws and the entry is
			// marked failed.
			isUnzip = false;
			inputStream = null;
		}
		try {
			// The output file is created even when the input failed. The delete below removes it.
			outputStream = new BufferedOutputStream(new FileOutputStream(
					outputFile), 65536);
			if (copyLarge)
				IOUtils.copyLarge(inputStream, outputStream);
			else {
				IOUtils.copy(inputStream, outputStream);
			}
			outputStream.flush();

		} catch (Exception e) {
			isUnzip = false;
		}

		try {
			if(outputStream!= null){
				outputStream.close();
			}
			
		} catch (Exception e) {

		}
		try {
			if (inputStream != null)
				inputStream.close();
			
		} catch (Exception e) {
		}

		// A failed entry's partial file is deleted, so the existence check returns false for it.
		if (!isUnzip && outputFile != null) {
			outputFile.delete();
		}
		// Success is judged by the file still existing after that cleanup.
		return outputFile.exists();
	}
}
