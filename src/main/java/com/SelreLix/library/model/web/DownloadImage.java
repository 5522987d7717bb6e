/*
 * Downloads an image over HTTP GET into a local file, as a request that WebExecutor runs.
 * getRequest records the URL in requestStr and builds the GET. processResult streams the response
 * body into the file, checks the written file with ImageUtils, and deletes it and throws if the
 * check fails, so a completed result is always true.
 */
package com.selrelix.library.model.web;

import com.selrelix.library.utils.ImageUtils;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DownloadImage extends SuperRequest<Boolean> {
	private final String imageurl;
	private final File file;

	public DownloadImage(final String imageurl, final String filePath) {
		this(imageurl, new File(filePath));
	}

	public DownloadImage(final String imageurl, final File file) {
		this.imageurl = imageurl;
		this.file = file;
	}

	@Override
	public HttpRequestBase getRequest() throws Exception {
		requestStr = imageurl;
		return new HttpGet(imageurl);
	}

	@Override
	public Boolean processResult(final HttpResponse response)
			throws Exception {
		// resultStr holds the target path even when the download later fails.
		resultStr = file.getAbsolutePath();
		FileOutputStream os = null;
		InputStream is = null;
		try {
			// Opening the stream truncates any existing file at this path before the body is read.
			os = new FileOutputStream(file);

			is = response.getEntity().getContent();
			IOUtils.copy(is, os);
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(os);
		}

		if (!ImageUtils.isImageFile(file)) {
			file.delete();
			throw new Exception("Could not download image file");
		}
		return true;
	}

	public interface DownloadImageComplete extends OnComplete<Boolean> {
		void complete(Boolean result);
	}

}
