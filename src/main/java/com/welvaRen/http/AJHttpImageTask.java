/*
 * An AJTask whose DoTask downloads one URL and decodes the body; AJTask.Run passes the bitmap, or
 * any exception, on to the listener.
 */
package com.welvaRen.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image by HTTP GET; the result is the Bitmap, or null when the body is no image.
 */
public class AJHttpImageTask extends AJTask<Bitmap> {
	private String m_url;

	public AJHttpImageTask(AJTaskListener listener, String url) {
		super(listener);
		m_url = url;
	}

	@Override
	protected Bitmap DoTask() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(m_url).openConnection();
		try {
			// Any status other than 200 becomes an IOException, which reaches taskFailed.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			return BitmapFactory.decodeStream(in);
		} finally {
			// Disconnect runs on every path, including after a successful decode.
			connection.disconnect();
		}
	}
}
