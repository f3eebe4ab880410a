/*
 * Builds a sorted "k=v&k=v" text from a string map for three jobs: buildSign hashes the raw pairs
 * plus a secret with MD5, genUrlString URL-encodes the pairs, and doRequest POSTs that encoded
 * form and reads the reply as UTF-8. All three go through sorted, so a sign computed from a map
 * and the body sent for the same map list the same pairs in the same order. doRequest sends only
 * what the map holds and adds no sign of its own, so a caller wanting a signed body puts the sign
 * into the map first.
 */
package com.obvifen.catstat.statlib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs CatStat's parameters and sends them as a form POST. Entries go in the order of their keys;
 * a null value counts as empty.
 */
public class QdHttpReq {

    /**
     * MD5, lower-case hex, of "k1=v1&k2=v2..." with the secret key appended.
     */
    public static String buildSign(Map<String, String> map, String key) {
        StringBuilder text = new StringBuilder();
        // Values are hashed raw, not URL-encoded, and the key is appended with no separator; e.g.
        // {b=2, a=1} with key "k" hashes the text "a=1&b=2k".
        for (Map.Entry<String, String> e : sorted(map).entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        text.append(key == null ? "" : key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // %02x keeps each byte's leading zero and prints a negative byte as its unsigned value
            // (0x0a gives "0a", -1 gives "ff"), so the sign is always 32 lower-case hex
            // characters.
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The URL-encoded query "k1=v1&k2=v2...".
     */
    public static String genUrlString(Map<String, String> map) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : sorted(map).entrySet()) {
                if (query.length() > 0) query.append('&');
                // URLEncoder turns a space into "+" and non-ASCII text into UTF-8 percent escapes,
                // which URLDecoder on the receiving side reverses.
                query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    /**
     * POSTs map as a form to url and returns the response body.
     */
    public static String doRequest(String url, Map<String, String> map) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connecting and reading each give up after 10 seconds with an exception, so a stalled
            // server cannot block the calling thread indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The stream is closed before getResponseCode so the body is complete when the request
            // goes out; try-with-resources closes it even if the write throws.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(genUrlString(map).getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Any status outside 200 to 299 becomes an IOException, so callers only ever get
            // bodies of successful replies; e.g. 404 / 100 is 4, which throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Reads in 4 KB chunks until end of stream and holds the whole body in memory.
                for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
                return body.toString("UTF-8");
            }
        } finally {
            // Runs whether the request returned or threw, so the connection is always released.
            conn.disconnect();
        }
    }

    private static TreeMap<String, String> sorted(Map<String, String> map) {
        // A new map on every call, so the caller's map is never changed; a null key makes
        // TreeMap.put throw NullPointerException, and keys order by String.compareTo, so "Z" sorts
        // before "a".
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            sorted.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return sorted;
    }
}
