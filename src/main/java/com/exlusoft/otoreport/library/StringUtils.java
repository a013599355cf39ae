/*
 * Helpers for talking to the server: a substring test that tolerates null text, a check whether
 * text parses as a JSON array, and a blocking form POST whose reply is parsed as a JSON object.
 * request reads the static setting.baseUrl, so a setting must have been constructed with a context
 * beforehand; if it has not, the URL is null, the call throws inside the try and null is returned.
 */
package com.exlusoft.otoreport.library;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class StringUtils {

    /** Whether text holds part. */
    public static boolean contains(String text, String part) {
        // A null text gives false rather than throwing; a null part still throws from
        // String.contains.
        return text != null && text.contains(part);
    }

    /**
     * Only reports whether the parser accepts the text; the parsed array is discarded.
     */
    public boolean isJsonArray(String text) {
        try {
            new JSONArray(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Posts the values as a form to the server at setting.baseUrl and returns its JSON reply, or
     * null when there is none.
     */
    public JSONObject request(String idmem, String regID, String cmd, String extra1, String extra2,
                              String jenis, String extra3, String cid, String lac, String mcc,
                              String mnc) {
        // The array order fixes the order of the pairs in the body, and all eleven names are
        // always sent; a null value goes out as an empty one, e.g. regID=.
        String[][] fields = {{"idmem", idmem}, {"regID", regID}, {"cmd", cmd}, {"extra1", extra1},
                {"extra2", extra2}, {"jenis", jenis}, {"extra3", extra3}, {"cid", cid},
                {"lac", lac}, {"mcc", mcc}, {"mnc", mnc}};
        StringBuilder form = new StringBuilder();
        try {
            for (String[] field : fields) {
                // Puts a separator before every pair but the first, e.g. idmem=M1&regID=&cmd=x.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(field[0]).append('=')
                        .append(URLEncoder.encode(field[1] == null ? "" : field[1], "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(setting.baseUrl).openConnection();
            // Both limits are 15 seconds; running past either throws, and the method returns null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // setDoOutput(true) turns the request into a POST carrying the body written below.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is fully written and its stream closed before getInputStream sends the
            // request and reads the reply.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // A non-2xx status makes getInputStream throw, so error replies also end as null; the
            // finally releases the connection either way.
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream; the > 0 test also stops on a read of
                // zero bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            // A reply that is not a JSON object, such as an array, an HTML page or an empty body,
            // throws JSONException and becomes null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
