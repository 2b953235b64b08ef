/*
 * Reads a whole text asset as UTF-8 and parses JSON text into an object.
 */
package com.belsalix.toolkits;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuild {

    /**
     * The text of an asset, or null when it cannot be read.
     */
    public static String getJson(Context context, String fileName) {
        // The try-with-resources block closes the asset stream on every path, including a failed
        // read.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // Decoding waits until all bytes are in, so a multibyte character split across two
            // 4096-byte reads still decodes whole.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return null;
        }
    }

    public static JSONObject JsonToObject(String jsonString) throws JSONException {
        return new JSONObject(jsonString);
    }
}
