package cn.ixvemex.generated.memorycanvas.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

/**
 * Derive a 16x16 occupancy mask (256 ints, 1=covered, 0=not covered) for a
 * BLOCK texture from the vanilla blockstate and model JSON.
 *
 * <p>Coverage is the union of the UV rectangles of every model face whose
 * resolved texture is the wanted texture.
 *
 * <p>The blockstate id is found without a hand list: we try
 * {@code blockstates/<id>.json} for the texture's own name and then
 * progressively shorter underscore prefixes ({@code copper_block} -> {@code copper} -> ...),
 * following each model's parent chain for textures and elements.
 */
public final class CanvasShapeMask {

    private static final int SIZE = 16;
    /**
     * Guarded by synchronizing on itself, and stores null results too, so a key that fails
     * resolution is never retried.
     */
    private static final Map<String, int[]> CACHE = new HashMap<>();

    private CanvasShapeMask() {}

    /**
     * 256-int mask for a block texture, or null when the shape can't be
     * derived (unknown block, or no matching model face). Results, including
     * null, are cached per key. Never throws.
     */
    public static int[] forTextureKey(String textureKey) {
        // Only block textures under the minecraft namespace with a .png suffix are handled; any
        // other key returns null without touching the cache.
        if (textureKey == null || !textureKey.startsWith("minecraft:textures/block/")
                || !textureKey.endsWith(".png")) return null;
        synchronized (CACHE) {
            // containsKey is checked separately from get so that a cached null counts as a hit.
            if (CACHE.containsKey(textureKey)) return CACHE.get(textureKey);
        }
        // The lock is not held while resolving, so two threads may compute the same key; the last
        // put wins with an equal result.
        int[] result = null;
        try {
            String rel = textureKey.substring("minecraft:textures/".length(),
                    textureKey.length() - ".png".length()); // "block/<id>"
            String wanted = rel.startsWith("block/") ? rel : "block/" + rel;

            for (String cand : candidateBlockIds(wanted)) {
                int[] m = maskForBlock(cand, wanted);
                if (m != null) { result = m; break; }
            }
        } catch (Throwable t) {
            // keep null = no mask
        } finally {
            // Caching in finally means a thrown failure is also remembered as null.
            synchronized (CACHE) { CACHE.put(textureKey, result); }
        }
        return result;
    }

    /** Blockstate ids for a texture path "block/<id>": the id itself, then
     *  shorter underscore prefixes (copper_block -> copper ...) so any block id
     *  resolves without a hand list. */
    private static List<String> candidateBlockIds(String wanted) {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        String base = wanted.startsWith("block/") ? wanted.substring("block/".length()) : wanted;
        String cur = base;
        // Ids of one character are never tried. For example, "copper_block" yields "copper_block"
        // then "copper"; "a_b" yields only "a_b".
        while (cur.length() > 1) {
            out.add(cur);
            int last = cur.lastIndexOf('_');
            // A leading underscore (last == 0) would leave an empty prefix, so the walk stops
            // there.
            if (last <= 0) break;
            cur = cur.substring(0, last);
        }
        return new ArrayList<>(out);
    }

    /** Mask from a blockstate JSON of one block id, or null if none resolves. */
    private static int[] maskForBlock(String blockPath, String wanted) {
        class_310 client = class_310.method_1551();
        // Resources can only be read once the client and its resource manager exist; before that
        // every lookup yields null.
        if (client == null || client.method_1478() == null) return null;

        Optional<class_3298> opt;
        try {
            opt = client.method_1478().method_14486(
                    class_2960.method_60655("minecraft", "blockstates/" + blockPath + ".json"));
        } catch (Throwable t) {
            return null;
        }
        if (opt.isEmpty()) return null;

        // Gather candidate model ids (variants + multipart applies).
        int[] acc = new int[SIZE * SIZE];
        try {
            // A set, so a model shared by many variants is rasterized once.
            Set<class_2960> models = new HashSet<>();
            JsonObject bs;
            try (BufferedReader reader = opt.get().method_43039()) {
                bs = JsonParser.parseReader(reader).getAsJsonObject();
            }
            if (bs.has("variants") && bs.get("variants").isJsonObject()) {
                for (Map.Entry<String, JsonElement> e
                        : bs.getAsJsonObject("variants").entrySet()) {
                    collectVariants(e.getValue(), models);
                }
            }
            if (bs.has("multipart") && bs.get("multipart").isJsonArray()) {
                for (JsonElement part : bs.getAsJsonArray("multipart")) {
                    if (part.isJsonObject() && part.getAsJsonObject().has("apply")) {
                        collectVariants(part.getAsJsonObject().get("apply"), models);
                    }
                }
            }

            for (class_2960 model : models) {
                collectModel(model, wanted, acc);
            }
        } catch (Throwable t) {
            // fall through: acc may be empty -> treated as no-mask below
        }

        boolean any = false;
        for (int v : acc) if (v != 0) { any = true; break; }
        return any ? acc : null;
    }

    private static void collectVariants(JsonElement el, Set<class_2960> out) {
        if (el == null || el.isJsonNull()) return;
        if (el.isJsonArray()) {
            for (JsonElement x : el.getAsJsonArray()) collectVariants(x, out);
        } else if (el.isJsonObject()) {
            JsonObject o = el.getAsJsonObject();
            // A variant object without a "model" key contributes nothing.
            if (o.has("model")) out.add(parseModelId(o.get("model").getAsString()));
        } else if (el.isJsonPrimitive()) {
            out.add(parseModelId(el.getAsString()));
        }
    }

    private static class_2960 parseModelId(String s) {
        int c = s.indexOf(':');
        // A colon at index 0 is not treated as a namespace separator, so the whole string goes
        // under "minecraft".
        if (c > 0) return class_2960.method_60655(s.substring(0, c), s.substring(c + 1));
        return class_2960.method_60655("minecraft", s);
    }

    private static JsonObject loadModelJson(class_2960 model) {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1478() == null) return null;
        Optional<class_3298> mopt;
        try {
            mopt = client.method_1478().method_14486(
                    class_2960.method_60655(model.method_12836(), "models/" + model.method_12832() + ".json"));
        } catch (Throwable t) { return null; }
        if (mopt.isEmpty()) return null;
        try (BufferedReader r = mopt.get().method_43039()) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (Throwable t) { return null; }
    }

    /**
     * Rasterize into {@code acc} the UV rectangle of every face of the model
     * whose resolved texture matches the wanted texture.
     */
    private static void collectModel(class_2960 model, String wanted, int[] acc) {
        // Load this model and follow its parent chain.
        List<JsonObject> chain = new ArrayList<>();
        Set<class_2960> seen = new HashSet<>();
        JsonObject cur = loadModelJson(model);
        if (cur == null) return;
        List<JsonObject> rev = new ArrayList<>();
        rev.add(cur);
        String parentPath = cur.has("parent") ? cur.get("parent").getAsString() : null;
        while (parentPath != null) {
            class_2960 pid = parseModelId(parentPath);
            // Stops on a parent cycle; the starting model itself is not in seen, so a parent
            // pointing back to it is loaded once more before the cycle is caught.
            if (!seen.add(pid)) break;
            JsonObject p = loadModelJson(pid);
            // A missing parent truncates the chain; textures and elements from farther ancestors
            // are then ignored.
            if (p == null) break;
            rev.add(p);
            parentPath = p.has("parent") ? p.get("parent").getAsString() : null;
        }
        // Reversing puts the root ancestor first, so later puts in the texture map let children
        // override parents.
        for (int i = rev.size() - 1; i >= 0; i--) chain.add(rev.get(i)); // base -> child

        // Effective textures: child overrides parent by key.
        Map<String, String> tex = new LinkedHashMap<>();
        for (JsonObject m : chain) {
            if (!m.has("textures") || !m.get("textures").isJsonObject()) continue;
            for (Map.Entry<String, JsonElement> e
                    : m.getAsJsonObject("textures").entrySet()) {
                // Non-primitive texture values are skipped rather than failing the model.
                if (e.getValue().isJsonPrimitive()) {
                    // put overriding existing (child applied last)
                    tex.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }

        // Geometry comes from the most-derived model that defines elements.
        JsonObject withElements = null;
        // Elements are not merged: only the nearest model in the chain that has them counts.
        for (int i = chain.size() - 1; i >= 0; i--) {
            if (chain.get(i).has("elements") && chain.get(i).get("elements").isJsonArray()) {
                withElements = chain.get(i);
                break;
            }
        }
        if (withElements == null) return;

        for (JsonElement el : withElements.getAsJsonArray("elements")) {
            if (!el.isJsonObject()) continue;
            JsonObject eo = el.getAsJsonObject();
            if (!eo.has("faces") || !eo.get("faces").isJsonObject()) continue;
            for (Map.Entry<String, JsonElement> fe
                    : eo.getAsJsonObject("faces").entrySet()) {
                if (!fe.getValue().isJsonObject()) continue;
                JsonObject face = fe.getValue().getAsJsonObject();
                if (!face.has("texture")) continue;
                String resolved = resolveTexture(face.get("texture").getAsString(), tex, 0);
                // The wanted texture has no namespace, so a resolved id like
                // "minecraft:block/stone" still matches "block/stone".
                if (resolved == null || !textureMatches(resolved, wanted)) continue;

                // Face UV in texture pixels; defaults to the whole texture.
                double u0 = 0.0, v0 = 0.0, u1 = 16.0, v1 = 16.0;
                if (face.has("uv") && face.get("uv").isJsonArray()) {
                    JsonArray uv = face.getAsJsonArray("uv");
                    // A uv array with fewer than 4 entries falls back to the full 0..16 square.
                    if (uv.size() >= 4) {
                        u0 = uv.get(0).getAsDouble();
                        v0 = uv.get(1).getAsDouble();
                        u1 = uv.get(2).getAsDouble();
                        v1 = uv.get(3).getAsDouble();
                    }
                }
                // Flipped UVs (u0 > u1) describe the same rectangle, so they are normalized.
                double umin = Math.min(u0, u1), umax = Math.max(u0, u1);
                double vmin = Math.min(v0, v1), vmax = Math.max(v0, v1);

                // Mark every pixel whose centre lies inside the UV rectangle.
                for (int y = 0; y < SIZE; y++) {
                    double cy = y + 0.5;
                    // Half-open test on pixel centres: uv [0,8] covers pixels 0..7 (centres
                    // 0.5..7.5), while a zero-width rect covers none.
                    if (cy < vmin || cy >= vmax) continue;
                    for (int x = 0; x < SIZE; x++) {
                        double cx = x + 0.5;
                        if (cx >= umin && cx < umax) acc[y * SIZE + x] = 1;
                    }
                }
            }
        }
    }

    private static String resolveTexture(
            String raw, Map<String, String> tex, int d) {
        // Depth cap guards against "#a" -> "#b" -> "#a" loops in the texture map.
        if (d > 32 || raw == null) return null;
        if (!raw.startsWith("#")) return raw;          // literal texture
        String key = raw.substring(1);
        String val = tex.get(key);
        if (val == null) return null;                 // unresolved variable
        return resolveTexture(val, tex, d + 1);       // follow variable chain
    }

    /** Resolved texture id equals the wanted block texture, ignoring namespaces. */
    private static boolean textureMatches(String resolved, String wanted) {
        String a = stripNs(resolved), b = stripNs(wanted);
        return a.equals(b);
    }

    private static String stripNs(String s) {
        int c = s.indexOf(':');
        return c >= 0 ? s.substring(c + 1) : s;
    }
}
