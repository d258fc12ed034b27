/*
 * Extracts a zip archive into a target directory in two passes over the same file. The first pass
 * creates directory entries and the second writes file entries, adding any missing parent folders.
 * Each entry path is resolved canonically and skipped unless it lies under the target. An I/O
 * error is logged and ends that pass without being rethrown.
 */
package com.lormeno.mobileapp.utilities;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	private static final int BYTE_ARRAY = 8192;
	/**
	 * Joined directly to entry names, so it needs a trailing separator: "/data/out" plus "a/b"
	 * gives "/data/outa/b", which the containment check rejects.
	 */
	private String _location;

	public ZipUtils(String pLocation) {
		_location = pLocation;

		dirChecker("");
	}

	public void unzipDirectorys(InputStream pZipStream) {
	

		try {
			@SuppressWarnings("resource")
			ZipInputStream zin = new ZipInputStream(pZipStream);

			ZipEntry ze = null;

			ze = zin.getNextEntry();

			while (ze != null) {
				if (ze.isDirectory() && isInsideLocation(new File(_location + ze.getName()))) {
					dirChecker(ze.getName());
				} 
				ze = zin.getNextEntry();
				
				zin.closeEntry();
			}
			zin.close();
		} catch (IOException e) {
			DebugLog.e(e);
		}
	}
	
	
	public void unzipFiles(InputStream pZipStream) {
		try {
			
			@SuppressWarnings("resource")
			ZipInputStream zin = new ZipInputStream(pZipStream);

			FileOutputStream fout;

			ZipEntry ze = null;

			ze = zin.getNextEntry();

			while (ze != null) {
				if (ze.isDirectory()) {
					// Do nothing;
				} else {

					File newFile = new File(_location + ze.getName());
					// Entries that would land outside the target directory are skipped
					if (isInsideLocation(newFile)) {
						File parent = newFile.getParentFile();
						if (parent != null && !parent.isDirectory()) {
							parent.mkdirs();
						}
						fout = new FileOutputStream(newFile);

						byte[] buffer = new byte[BYTE_ARRAY];

						int len;
						while ((len = zin.read(buffer)) != -1) {
							fout.write(buffer, 0, len);
						}
						fout.close();
						zin.closeEntry();
					}
				}

				ze = zin.getNextEntry();
			}
			zin.close();
		} catch (IOException e) {
			 DebugLog.e(e);
		}
	}
	
	public void unzip(String pZipFile) {
		try {
			InputStream zipStream = new FileInputStream(pZipFile);
			
			unzipDirectorys(zipStream);
			
			// The first pass reads this stream to its end and closes it, so the file pass needs a
			// fresh one.
			zipStream = new FileInputStream(pZipFile); 
			unzipFiles(zipStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private boolean dirChecker(String dir) {
		
		final String file = _location + dir;
		File f = new File(file);
		DebugLog.d("directory creator", "file="+f.getAbsolutePath());

		// Returns true only when directories were created; an existing directory or a failed
		// mkdirs both give false.
		if (!f.isDirectory()) {
		    return f.mkdirs();
		}
		return false;
	}

	private boolean isInsideLocation(File f) throws IOException {
		String base = new File(_location).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		String target = f.getCanonicalPath();
		// The base gets a trailing separator so that "/data/app" doesn't match "/data/apps/x". The
		// second test accepts the base itself, as for entry "a/..". An entry "../x" under
		// "/data/app/" resolves to "/data/x" and fails.
		return target.startsWith(base) || (target + File.separator).equals(base);
	}
}
