/*
 * Six fixed strings plus an ordered list of key/value pairs; toJson and fromJson convert it to and
 * from a JSON object whose lines member is an array of two-item arrays.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** 一条可展示、可收藏的条目：id 唯一，tab 是它所属的页签，另带标题、角标、副标题、链接和若干「键：值」行。 */
public final class Entry {
    public final String id, tab, title, badge, sub, url;
    /**
     * Each element is a two-item array, key then value, kept in insertion order.
     */
    public final List<String[]> lines = new ArrayList<>();

    public Entry(String id, String tab, String title, String badge, String sub, String url) {
        this.id = id; this.tab = tab; this.title = title; this.badge = badge; this.sub = sub; this.url = url;
    }

    /** 加一行「键：值」，可链式调用。 */
    public Entry line(String key, String value) { lines.add(new String[]{key, value}); return this; }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id); o.addProperty("tab", tab); o.addProperty("title", title);
        o.addProperty("badge", badge); o.addProperty("sub", sub); o.addProperty("url", url);
        JsonArray ls = new JsonArray();
        // Each pair becomes [key, value], e.g. line("Price","5") is written as ["Price","5"].
        for (String[] l : lines) { JsonArray p = new JsonArray(); p.add(l[0]); p.add(l[1]); ls.add(p); }
        o.add("lines", ls);
        return o;
    }

    public static Entry fromJson(JsonObject o) {
        Entry e = new Entry(s(o, "id"), s(o, "tab"), s(o, "title"), s(o, "badge"), s(o, "sub"), s(o, "url"));
        // Pairs are read back in array order from their first two items; a pair with fewer than
        // two items throws.
        if (o.has("lines")) for (JsonElement el : o.getAsJsonArray("lines")) {
            JsonArray p = el.getAsJsonArray();
            e.line(p.get(0).getAsString(), p.get(1).getAsString());
        }
        return e;
    }

    /**
     * A missing key or JSON null both become the empty string, so a null field written by toJson
     * comes back as "".
     */
    private static String s(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }
}
