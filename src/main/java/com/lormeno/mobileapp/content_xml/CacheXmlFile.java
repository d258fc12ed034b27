package com.lormeno.mobileapp.content_xml;

import android.content.Context;

import com.lormeno.mobileapp.config_data.CTIsConfigData;
import com.lormeno.mobileapp.config_data.ClassificationsConfigData;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The downloaded list content XML kept as a file (cache.xml in the app cache folder unless a
 * folder or name is given), and the readers of its root node id, classifications and
 * classification-to-item links. Each reader can delete the file once it has read it.
 */
public class CacheXmlFile {
	private static final String CACHE_FILE_NAME = "cache.xml";

	private final File mFile;

	interface XmlReader<T> {
		T read(XmlPullParser parser) throws XmlPullParserException, IOException;
	}

	public CacheXmlFile(Context context, String dirPath, String fileName) {
		// A null folder means the app cache folder, and a null name means cache.xml.
		mFile = new File(dirPath != null ? new File(dirPath) : context.getCacheDir(), fileName != null ? fileName : CACHE_FILE_NAME);
	}

	public void storeCacheXml(String xml) {
		// The text is stored as UTF-8 bytes; a null string deletes the file.
		storeCacheXml(xml != null ? new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)) : null);
	}

	/**
	 * Replaces the file with the stream's bytes and closes the stream; a null stream or a failed
	 * write leaves no file.
	 */
	public void storeCacheXml(InputStream inputStream) {
		if (inputStream == null) {
			mFile.delete();
			return;
		}
		// The FileOutputStream truncates any existing file. Both streams are closed on every path,
		// including the caller's stream.
		try (InputStream in = inputStream; OutputStream out = new FileOutputStream(mFile)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			DebugLog.e(e);
			// A half-written file would reach the readers as cut-off XML, so it is removed and
			// they return null instead.
			mFile.delete();
		}
	}

	public String getRootNodeIdFromCacheXML(boolean deleteCache) {
		return readCacheXml(ParseConfigDataUtils::parseRootNodeId, deleteCache);
	}

	public CTIsConfigData getCTIsFromCacheXML(boolean deleteCache) {
		return readCacheXml(ParseConfigDataUtils::parseClassificationToItems, deleteCache);
	}

	public ClassificationsConfigData getClassificationsFromCacheXML(boolean deleteCache) {
		return readCacheXml(ParseConfigDataUtils::parseClassifications, deleteCache);
	}

	/**
	 * What the reader makes of the file; null when there is no file or it cannot be read.
	 */
	<T> T readCacheXml(XmlReader<T> reader, boolean deleteCache) {
		T result = null;
		if (mFile.exists()) {
			try (InputStream in = new FileInputStream(mFile)) {
				XmlPullParser parser = ParseConfigDataUtils.getXmlPullParser(in);
				// When no parser is made, the result stays null and the file is still deleted if
				// asked.
				if (parser != null) {
					result = reader.read(parser);
				}
			} catch (IOException | XmlPullParserException e) {
				DebugLog.e(e);
			}
			// Runs after the try has closed the stream, and whether or not the parse succeeded.
			if (deleteCache) {
				mFile.delete();
			}
		}
		return result;
	}
}
