/*
 * Helpers that seed and read a local parse-server through its REST interface, using
 * HttpURLConnection. ensureServer runs the start script when the health request fails, purge
 * empties a class with the master key, and create posts one row and returns its objectId. Every
 * request goes through call, which sends the application id and client key headers on each
 * request, adds the master key only when asked, and returns the body as text.
 */
package com.nordatec.apps.android.mbcguide;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Test data through Parse's own REST API, on the parse-server that stubs/parse-server/start.sh runs. */
final class ParseData {
    static final String URL = "http://127.0.0.1:1337/parse/";

    static void ensureServer() throws IOException, InterruptedException {
        // Any IOException counts as the server being down, a refused connection included; if the
        // script exits non-zero, the original error is attached to the one thrown.
        try {
            call("GET", "health", null, false);
        } catch (IOException down) {
            Process start = new ProcessBuilder("stubs/parse-server/start.sh").inheritIO().start();
            if (start.waitFor() != 0) throw new IOException("parse-server did not start", down);
        }
    }

    /** Removes every row of the class (with the master key, as only the server's owner may). */
    static void purge(String className) throws IOException {
        // Any failing delete is ignored, so purging a class that has no rows yet does not fail the
        // test.
        try {
            call("DELETE", "purge/" + className, null, true);
        } catch (IOException noSuchClassYet) {
        }
    }

    static String create(String className, JSONObject row) throws Exception {
        return new JSONObject(call("POST", "classes/" + className, row.toString(), false)).getString("objectId");
    }

    static String call(String method, String path, String body, boolean master) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Client-Key", "YOUR_PARSE_CLIENT_KEY");
        if (master) c.setRequestProperty("X-Parse-Master-Key", "standin-master-key");
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // A status of 300 or more throws before the body is read, so callers parse only success
        // bodies.
        if (c.getResponseCode() >= 300) throw new IOException(method + " " + path + ": HTTP " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks to the end of the stream and decodes the whole body as
            // UTF-8 at once, so a character split across two chunks comes out whole.
            for (int n; (n = in.read(buffer)) != -1; ) all.write(buffer, 0, n);
            return all.toString("UTF-8");
        }
    }
}
