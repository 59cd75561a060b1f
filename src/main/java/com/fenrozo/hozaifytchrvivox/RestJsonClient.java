package com.fenrozo.hozaifytchrvivox;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a JSON object over HTTP GET. Where the system property api.base is set, it takes the
 * place of the address's scheme, host and port.
 */
public class RestJsonClient {

	/**
	 * Returns an empty object when the fetch fails or brings nothing, never null.
	 */
	public JSONObject connect(String url) {
		try {
			URL address = new URL(url);
			String base = System.getProperty("api.base");
			if (base != null && base.length() > 0) {
				address = new URL(base + address.getFile());
			}
			InputStream input = address.openStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] data = new byte[4096];
			int count;
			while ((count = input.read(data)) != -1) {
				body.write(data, 0, count);
			}
			input.close();
			if (body.size() > 0) {
				return new JSONObject(body.toString("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}
}
