// Stand-in for the app's backend (stubs/server): one request's parameters (query string, plus a
// url-encoded form body if any) and the files of a multipart/form-data body.
package com.telrazo.asking.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class Req {

    /** One file part of a multipart body. */
    static final class Part {
        String filename = "", type = "";
        byte[] data;
    }

    final Map<String, String> params = new HashMap<>();
    final Map<String, Part> files = new HashMap<>();

    Req(String rawQuery, String contentType, byte[] body) {
        addForm(rawQuery);
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("application/x-www-form-urlencoded")) addForm(new String(body, StandardCharsets.UTF_8));
        if (ct.startsWith("multipart/form-data")) parseMultipart(body, param(contentType, "boundary"));
    }

    /** The parameter's value, trimmed; "" when absent. */
    String str(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** The parameter's value; refused with 400 when absent or empty. */
    String need(String name) {
        String v = str(name);
        if (v.isEmpty()) throw new State.Fail(400, "缺少参数 " + name);
        return v;
    }

    private void addForm(String form) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!params.containsKey(k)) params.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** A `name=value` (value possibly quoted) from a header such as Content-Type or Content-Disposition. */
    static String param(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase().startsWith(name + "=")) {
                String v = p.substring(name.length() + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private void parseMultipart(byte[] body, String boundary) {
        if (boundary == null || boundary.isEmpty()) return;
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] sep = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return;
        pos += first.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = pos + 2; // the CRLF after the boundary line
            int next = indexOf(body, sep, start);
            if (next < 0) return;
            int he = indexOf(body, headEnd, start);
            if (he >= 0 && he < next) {
                String name = null;
                Part part = new Part();
                for (String line : new String(body, start, he - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        name = param(line, "name");
                        String fn = param(line, "filename");
                        part.filename = fn == null ? "" : fn;
                    } else if (lower.startsWith("content-type:")) {
                        part.type = line.substring(13).trim();
                    }
                }
                part.data = Arrays.copyOfRange(body, he + 4, next);
                if (name != null) {
                    files.put(name, part);
                    if (part.filename.isEmpty() && !params.containsKey(name))
                        params.put(name, new String(part.data, StandardCharsets.UTF_8));
                }
            }
            pos = next + sep.length;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
