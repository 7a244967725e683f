/*
 * The server's state: named tables of JSON rows (users, groups, members, bulletins, votes...),
 * filled from the seed file whose top-level keys are the table names, plus the sessions. Rows keep
 * the key names the app's parsers read, so replies are built from them with few changes. Callers
 * hold the store's lock (StubServer.call).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Store {
    final Map<String, String> sessions = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private long seq = 10000;

    Store(String seed) {
        load(seed);
    }

    /** Replaces the whole state, sessions included, with the seed's tables. */
    void load(String seed) {
        tables.clear();
        sessions.clear();
        seq = 10000;
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(seed).getAsJsonObject().entrySet()) {
            for (JsonElement row : e.getValue().getAsJsonArray()) add(e.getKey(), row.getAsJsonObject());
        }
    }

    long next() {
        return ++seq;
    }

    List<JsonObject> all(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** Rows whose fields equal the given key/value pairs (compared as text). */
    List<JsonObject> where(String table, Object... kv) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : all(table)) if (matches(r, kv)) out.add(r);
        return out;
    }

    JsonObject one(String table, Object... kv) {
        for (JsonObject r : all(table)) if (matches(r, kv)) return r;
        return null;
    }

    /** Adds a row, giving it a new numeric "id" unless it has one. */
    JsonObject add(String table, JsonObject row) {
        if (!row.has("id")) row.addProperty("id", next());
        all(table).add(row);
        return row;
    }

    void remove(String table, Object... kv) {
        all(table).removeIf(r -> matches(r, kv));
    }

    private static boolean matches(JsonObject r, Object[] kv) {
        for (int i = 0; i < kv.length; i += 2) if (!s(r, (String) kv[i]).equals(String.valueOf(kv[i + 1]))) return false;
        return true;
    }

    // ---- JSON helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long n(JsonObject o, String k) {
        return (long) d(o, k);
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Builds an object from key/value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(json(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** A copy without the given keys. */
    static JsonObject copy(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String k : drop) c.remove(k);
        return c;
    }

    /** Parses a JSON object sent as a form field; an empty object for anything else. */
    static JsonObject parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** Epoch seconds. */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
