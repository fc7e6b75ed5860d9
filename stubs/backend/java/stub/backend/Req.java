/* Stand-in for the app's backend (for tests and the local start): one request, with query and body read case-insensitively. */
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Req {
    final Map<String, String> query;   // keys lower-cased
    final JsonObject body;
    final String headerToken;

    Req(Map<String, String> query, JsonObject body, String headerToken) {
        this.query = query;
        this.body = body;
        this.headerToken = headerToken;
    }

    String q(String name) {
        return query.get(name.toLowerCase());
    }

    int qInt(String name, int def) {
        String v = q(name);
        if (v == null || v.isBlank()) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Неверный параметр " + name);
        }
    }

    /** A body field as text (case-insensitive key), or null. */
    String bs(String name) {
        JsonElement e = Store.field(body, name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** Tokens in the order they count: header Token, then query Token, then body Token. */
    List<String> tokens() {
        List<String> out = new ArrayList<>();
        for (String t : new String[]{headerToken, q("Token"), bs("Token")})
            if (t != null && !t.isBlank() && !out.contains(t)) out.add(t);
        return out;
    }
}
