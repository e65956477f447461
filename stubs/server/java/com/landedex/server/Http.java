package com.landedex.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's backend (the PHP server the app calls): the small helpers the handlers
 * share - request parameters (query and form body), distances, paging, number text, page and
 * image answers.
 */
public final class Http {
    /** Rows per page of every paged list. */
    public static final int PAGE_SIZE = 6;
    /** The app's own default position, used when a request carries none. */
    public static final double DEFAULT_LNG = 108.884602, DEFAULT_LAT = 34.238359;
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private Http() {
    }

    /** One request: its path and its parameters (form body fields over query fields). */
    public static final class Req {
        public final String method, path;
        public final Map<String, String> params;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
            }
        }

        /** The parameter's text; absent, empty and the app's "null" all read as "". */
        public String get(String name) {
            String value = params.get(name);
            return value == null || value.equals("null") ? "" : value.trim();
        }

        /** The leading number of the parameter (the app may append text to it), else fallback. */
        public double num(String name, double fallback) {
            Matcher m = NUMBER.matcher(get(name));
            return m.lookingAt() ? Double.parseDouble(m.group()) : fallback;
        }

        public int integer(String name, int fallback) {
            return (int) num(name, fallback);
        }

        public double lng() {
            return num("long", DEFAULT_LNG);
        }

        public double lat() {
            return num("lati", DEFAULT_LAT);
        }

        public int page() {
            return integer("page", 1);
        }
    }

    /** A finished answer that is sent as is (not as JSON). */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /** The answer for a path that no route serves. */
        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes());
        }
    }

    /** Splits "a=1&b=2" and decodes each part leniently as UTF-8 ('+' is a space). */
    public static Map<String, String> parse(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    /** Percent escapes become bytes, other characters their UTF-8 bytes; a bad escape stays text. */
    public static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hex = c == '%' ? hexAt(s, i + 1) : -1;
            if (hex >= 0) {
                out.write(hex);
                i += 2;
            } else if (c == '+') {
                out.write(' ');
            } else if (c < 0x100) {
                out.write(c);
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hexAt(String s, int i) {
        if (i + 2 > s.length()) {
            return -1;
        }
        int hi = Character.digit(s.charAt(i), 16), lo = Character.digit(s.charAt(i + 1), 16);
        return hi < 0 || lo < 0 ? -1 : hi * 16 + lo;
    }

    /** Great-circle distance in whole metres between two positions. */
    public static long distance(double lng1, double lat1, double lng2, double lat2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    /**
     * Page n (from 1) of the list. A page past the end answers the last page again, so the app,
     * which takes a repeated last id as the end of the data, says there is no more.
     */
    public static <T> List<T> page(List<T> all, int n) {
        if (all.isEmpty()) {
            return Collections.emptyList();
        }
        int pages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int from = (Math.max(1, Math.min(n, pages)) - 1) * PAGE_SIZE;
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    /** An amount as the server's text: 39.9 -> "39.9", 40.0 -> "40". */
    public static String money(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** An answer object from key, value pairs, in order. */
    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** A plain text answer (not JSON). */
    public static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain placeholder image: one solid colour, taken from the name so images tell apart. */
    public static Reply png(String name) throws IOException {
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f);
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
