// Stand-in for the maker's commerce utility kit: decodes a response body (gunzipped when asked) to text or to a JSON object.
package com.jb.ga0.commerce.util.http;

import com.gau.utils.net.IHttpOperator;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class AdvertJsonOperator implements IHttpOperator {

    private final boolean mGzipped;
    private final boolean mToJson;

    public AdvertJsonOperator(boolean gzipped, boolean toJson) {
        mGzipped = gzipped;
        mToJson = toJson;
    }

    @Override
    public Object operate(byte[] body) throws Exception {
        if (mGzipped) {
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            body = out.toByteArray();
        }
        String text = new String(body, "UTF-8");
        return mToJson ? new JSONObject(text) : text;
    }
}
