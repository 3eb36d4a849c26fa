/*
 * Stand-in for the app's backend (see README).
 * This file: the in-memory store, seeded from data.json, and the small helpers over its records.
 * Every record is a Map<String,Object>; what a request changes stays here until the server stops.
 */
package com.welvano.civilServantsTest.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class Store {

    /** Seed kinds from data.json (lists of records) plus single values (hotLine, version, ...). */
    final Map<String, Object> data;
    /** SMS codes issued and not yet used: phone -> code. */
    final Map<String, String> sms = new java.util.HashMap<>();
    /** Files uploaded: path under files/ -> bytes. */
    final Map<String, byte[]> uploads = new java.util.HashMap<>();
    private long nextId = 100000;
    private static final Pattern REL = Pattern.compile("^now(?:([+-]\\d+)([dhm]))?$");

    Store(Map<String, Object> data) {
        this.data = data;
        for (String kind : new String[]{"users", "teachers", "addresses", "orders", "userCoupons", "userLabels",
                "collects", "errors", "pastLogs", "compulsoryLogs", "mockScores", "feedbacks", "currencyRecords",
                "integralRecords", "withdrawals", "teacherRecords", "bankInfos", "linkInfos", "roomUsers",
                "userMessages", "mockApplies", "evaluations"}) {
            if (!(data.get(kind) instanceof List)) data.put(kind, new ArrayList<Object>());
        }
    }

    static Store load(String file) {
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("cannot read seed data " + Paths.get(file).toAbsolutePath(), e);
        }
        Map<String, Object> data = StubServer.GSON.fromJson(text, LinkedHashMap.class);
        resolveTimes(data);
        return new Store(data);
    }

    /** Values written "now", "now+2d", "now-3h", "now+30m" in data.json become dates at load. */
    private static Object resolveTimes(Object o) {
        if (o instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) e.setValue(resolveTimes(e.getValue()));
        } else if (o instanceof List) {
            List<Object> l = (List<Object>) o;
            for (int i = 0; i < l.size(); i++) l.set(i, resolveTimes(l.get(i)));
        } else if (o instanceof String) {
            Matcher m = REL.matcher((String) o);
            if (m.matches()) {
                long ms = System.currentTimeMillis();
                if (m.group(1) != null) {
                    long n = Long.parseLong(m.group(1));
                    String u = m.group(2);
                    ms += n * ("d".equals(u) ? 86400000L : "h".equals(u) ? 3600000L : 60000L);
                }
                return fmt(new Date(ms));
            }
        }
        return o;
    }

    static String fmt(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    static String now() {
        return fmt(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    List<Map<String, Object>> list(String kind) {
        Object l = data.get(kind);
        if (l instanceof List) return (List<Map<String, Object>>) l;
        List<Map<String, Object>> n = new ArrayList<>();
        data.put(kind, n);
        return n;
    }

    Map<String, Object> one(String kind) {
        Object o = data.get(kind);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    Map<String, Object> byId(String kind, String id) {
        return find(kind, "id", id);
    }

    Map<String, Object> find(String kind, String field, String value) {
        for (Map<String, Object> r : list(kind)) {
            if (str(r.get(field)).equals(value)) return r;
        }
        return null;
    }

    List<Map<String, Object>> where(String kind, Object... fieldValues) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : list(kind)) {
            boolean ok = true;
            for (int i = 0; i + 1 < fieldValues.length; i += 2) {
                if (!str(r.get((String) fieldValues[i])).equals(str(fieldValues[i + 1]))) ok = false;
            }
            if (ok) out.add(r);
        }
        return out;
    }

    Map<String, Object> add(String kind, Map<String, Object> rec) {
        if (str(rec.get("id")).isEmpty()) rec.put("id", newId());
        list(kind).add(rec);
        return rec;
    }

    /** A filter value matches when either side is empty (no filter) or both are equal. */
    static boolean matches(Map<String, Object> r, String field, String value) {
        String have = str(r.get(field));
        return value == null || value.isEmpty() || have.isEmpty() || have.equals(value);
    }

    /** pageNum counts from 1; pageSize 0 or less means everything. */
    static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        if (pageSize <= 0) return all;
        int from = Math.max(0, (Math.max(1, pageNum) - 1) * pageSize);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    /** Text of a seed value; whole numbers read from JSON (doubles) lose their ".0". */
    static String str(Object o) {
        if (o == null) return "";
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
            return String.valueOf(d);
        }
        return String.valueOf(o);
    }

    static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<String> strings(Object o) {
        List<String> out = new ArrayList<>();
        if (o instanceof List) for (Object x : (List<Object>) o) out.add(str(x));
        return out;
    }
}
