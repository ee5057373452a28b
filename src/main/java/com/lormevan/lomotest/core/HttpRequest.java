/*
 * post writes each text field, then each file as an image/jpeg part, into one multipart body and
 * closes the output. It then reads the reply into an HttpData: the body as UTF-8 text, the first
 * value of each header, and the name=value pair of every Set-Cookie entry. copy moves bytes in
 * both directions.
 */
package com.lormevan.lomotest.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Sends a multipart/form-data POST of text fields and files and collects the reply.
 */
public class HttpRequest {
    /**
     * Set once per class load, so every request in the process uses the same boundary.
     */
    private final static String BOUNDARY = "----HttpRequestBoundary" + System.currentTimeMillis();

    public static HttpData post(String url, Hashtable<String, String> params,
                                Hashtable<String, File> files) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

        OutputStream out = con.getOutputStream();
        for (Map.Entry<String, String> e : params.entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> e : files.entrySet()) {
            File f = e.getValue();
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            // The file is streamed in 8 KB chunks rather than read whole into memory.
            FileInputStream in = new FileInputStream(f);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();

        HttpData data = new HttpData();
        InputStream in;
        // For an error status getInputStream throws, so the error body is read instead; when that
        // is null, content stays unset.
        try {
            in = con.getInputStream();
        } catch (IOException e) {
            in = con.getErrorStream();
        }
        if (in != null) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                copy(in, body);
            } finally {
                in.close();
            }
            data.content = body.toString("UTF-8");
        }

        // The status line comes under a null key and is skipped.
        for (Map.Entry<String, List<String>> e : con.getHeaderFields().entrySet()) {
            if (e.getKey() == null)
                continue;
            data.headers.put(e.getKey(), e.getValue().get(0));
            if (e.getKey().equalsIgnoreCase("Set-Cookie")) {
                for (String cookie : e.getValue()) {
                    // From "id=abc; Path=/" it keeps "id=abc" and splits at the first '=' into id
                    // and abc; an entry with nothing before '=' is dropped.
                    String pair = cookie.split(";", 2)[0];
                    int eq = pair.indexOf('=');
                    if (eq > 0)
                        data.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        con.disconnect();
        return data;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // A read of 0 bytes ends the loop, just as -1 at end of stream does.
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
    }
}
