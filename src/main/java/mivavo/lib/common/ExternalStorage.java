package mivavo.lib.common;

import android.os.Environment;

import java.io.File;

/**
 * Storage roots for devices below API 19, which have no Context.getExternalFilesDirs.
 */
public class ExternalStorage {
	public static File[] getExternalFilesDirs() {
		return new File[]{Environment.getExternalStorageDirectory()};
	}
}
