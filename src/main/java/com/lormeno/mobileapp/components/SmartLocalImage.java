/*
 * Writes a JPEG into a per-instance file under the app cache directory, either by compressing a
 * Bitmap or by copying bytes from a content Uri. The constructor fixes the folder and a time-based
 * file name, creating the folder if needed. Both write methods target that one file, so a second
 * call on the same instance overwrites it. When requested, the bitmap is also written at full
 * quality to a folder on external storage and added to the phone gallery.
 */
package com.lormeno.mobileapp.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SmartLocalImage {
	private static final int QUALITY_80 = 80;
	private static final int QUALITY_100 = 100;
	private String 	mSubFolder;
	private String 	mImgFolder;
	private String	mFileName;
	private File	mLocalFile;
	private Context mContext;
	
	public SmartLocalImage(Context context, String subFolder, String fileNamePrefix) {
		mContext = context;
		mSubFolder = subFolder;
		mImgFolder = SmartApplication.sAppName;
		
		// For example, cache dir /c, subfolder up and app name App give /c/up/App; without a
		// subfolder the folder is /c/App.
		final String cacheDirBasePath = context.getCacheDir() + "/";
		String uploadDir = cacheDirBasePath;
		if(AppUtility.isValidString(mSubFolder)) {
			uploadDir += mSubFolder +"/";
		}
		uploadDir += mImgFolder;
		
		File photoFileDir = new File(uploadDir);
		// A failed mkdirs is only logged; the later write then fails inside the save methods'
		// catch.
		if(!photoFileDir.isDirectory() && !photoFileDir.mkdirs()) {
			DebugLog.d("Fail mkdir: " + uploadDir);
		}
		mFileName = getTimeBasedJpgFileName(fileNamePrefix);
		mLocalFile = new File(photoFileDir, mFileName);
	}
		
	public String saveBitmapToImagesJPG(Bitmap bitmap, boolean externalFlag) {
		String pathToFile = null;
		FileOutputStream fOut = null;
		FileOutputStream fOutFinal = null;
		
		try {
			fOut = new FileOutputStream(mLocalFile);
			// The cache copy uses quality 80 while the external copy below uses 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY_80, fOut);
			// The path is set before the external branch runs, so a failure there still returns
			// the cache file path; a failure opening the cache file returns null.
			pathToFile = mLocalFile.getAbsolutePath();
			
			if(externalFlag) {
				String uploadDir = null;
				// The external folder is backOfficePackageId/subFolder, or
				// backOfficePackageId/appName when no subfolder was given, and it uses the same
				// file name as the cache copy.
				if(AppUtility.isValidString(mSubFolder)) {
					uploadDir = SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId + "/" + mSubFolder;
				} else {
					uploadDir = SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId + "/" + mImgFolder;
				}
				
		        File sdRoot = Environment.getExternalStorageDirectory();
		        
		        File mediaFileDir = new File(sdRoot, uploadDir);
		        if (!mediaFileDir.isDirectory() && !mediaFileDir.mkdirs()) {
		        	DebugLog.d("Fail mkdir: " + uploadDir);
				}
	        	File mediaFile = new File(mediaFileDir, mFileName);
	        	fOutFinal = new FileOutputStream(mediaFile);
	        	bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY_100, fOutFinal);
	        	ImageUtils.updatePhoneGallery(mContext, mediaFile);
	        	DebugLog.d("ext path=" +mediaFile.getAbsolutePath());
			}
		} catch (Exception e) {
			DebugLog.e(e);
		} finally {
			// Both streams are flushed and closed here whether or not the writes succeeded.
			try {
				if(fOut != null) {
					fOut.flush();
					fOut.close();
				}
				if(fOutFinal != null) {
					fOutFinal.flush();
					fOutFinal.close();
				}
			} catch (Exception e) {
				DebugLog.e(e);
			}
		}
		DebugLog.d("result=" + pathToFile);
		return pathToFile;
	}
	
	public String duplicateImageByUrl(Uri sourceImageUri) {
		String pathToFile = null;
		FileOutputStream fOut = null;
		
		try {
			fOut = new FileOutputStream(mLocalFile);
			InputStream is = mContext.getContentResolver().openInputStream(sourceImageUri);
			// If the resolver gives no stream, nothing is copied and the path of the empty file is
			// still returned.
			if (is != null) {
				FileIOUtils.copyFileStream(is, fOut);
				is.close();
			}
			pathToFile = mLocalFile.getAbsolutePath();
		} catch (Exception e) {
			DebugLog.e(e);
		} finally {
			try {
				if(fOut != null) {
					fOut.flush();
					fOut.close();
				}
			} catch (Exception e) {
				DebugLog.e(e);
			}
		}
		DebugLog.d("result=" + pathToFile);
		return pathToFile;
	    
	}
		
	/**
	 * The name is the prefix, then whole seconds since the epoch, then .jpg; e.g. prefix photo_ at
	 * 1000 seconds gives photo_1000.jpg.
	 */
	private String getTimeBasedJpgFileName(String prefix) {
		int epochDate = (int)(System.currentTimeMillis() / 1000);
		String finalFileName = epochDate + ".jpg";
		if(AppUtility.isValidString(prefix)) {
			finalFileName = prefix + finalFileName;
		}
		
		return finalFileName;
	}
}
