package com.velvivia.senseye.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File helpers.
 */
public class FileUtils {

	/**
	 * Downloads url into the app's files folder under fileName, blocking the calling thread. A
	 * non-200 answer throws IOException and writes nothing.
	 */
	public static void downloadFile(String url, String fileName, Context context) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " downloading " + url);
			}
			try (InputStream in = connection.getInputStream();
				 OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			}
		} finally {
			connection.disconnect();
		}
	}
}
