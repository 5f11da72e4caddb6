// Replacement (stand-in) for xUtils 2's com.lidroid.xutils.http.RequestParams: own code, only what the app calls.
// The body is form-encoded UTF-8, or multipart/form-data once a File was added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();
	private final String boundary = "----RequestParams" + System.nanoTime();
	private boolean multipart;

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
		multipart = true;
	}

	public String getContentType() {
		return multipart ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	public void writeTo(OutputStream out) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			Object value = values.get(i);
			if (!multipart) {
				form.append(i == 0 ? "" : "&").append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
						.append(value == null ? "" : URLEncoder.encode((String) value, "UTF-8"));
				continue;
			}
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + names.get(i) + "\"";
			if (value instanceof File) {
				File file = (File) value;
				String type = URLConnection.guessContentTypeFromName(file.getName());
				out.write((head + "; filename=\"" + file.getName() + "\"\r\nContent-Type: "
						+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			} else {
				out.write((head + "\r\n\r\n" + (value == null ? "" : value) + "\r\n").getBytes("UTF-8"));
			}
		}
		out.write((multipart ? "--" + boundary + "--\r\n" : form.toString()).getBytes("UTF-8"));
	}
}
