/*
 * Turns text into chat components in which indexed source phrases become translation keys. The
 * class initializer reads a JSON phrase-to-key map from the mod's assets into a character trie. It
 * indexes each phrase a second time with one substring replaced by Netsha. A missing or unreadable
 * resource throws IllegalStateException and fails class initialization. text flattens the output
 * of component into a plain string.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Replaces known source phrases in text with translatable components, longest match first. */
public final class ModText {
    /**
     * A trie node whose key is set only where a complete indexed phrase ends.
     */
    private static final class Node { final Map<Character, Node> children = new HashMap<>(); String key; }
    private static final Node ROOT = new Node();
    static { try (InputStream stream = ModText.class.getResourceAsStream("/assets/netsha_floral_boss/lang_index.json")) { if (stream == null) throw new IOException("Missing language index"); JsonObject data = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject(); for (Map.Entry<String, JsonElement> entry : data.entrySet()) { index(entry.getKey(), entry.getValue().getAsString()); index(entry.getKey().replace("奈莎", "Netsha"), entry.getValue().getAsString()); } } catch (IOException error) { throw new IllegalStateException("Unable to load Netsha translations", error); } }

    /**
     * Indexing the same phrase again overwrites its key.
     */
    private static void index(String source, String key) { Node node = ROOT; for (char c : source.toCharArray()) node = node.children.computeIfAbsent(c, k -> new Node()); node.key = key; }

    public static MutableComponent component(String source) {
        MutableComponent out = Component.m_237119_(); StringBuilder literal = new StringBuilder();
        for (int pos = 0; pos < source.length();) {
            Node node = ROOT; String key = null; int end = pos;
            // Keeps the last node that holds a key, so with ab and abc indexed, abcd gives abc's
            // key followed by the literal d. Unmatched characters build up in literal, which is
            // flushed before each key.
            for (int j = pos; j < source.length() && (node = node.children.get(source.charAt(j))) != null; j++) if (node.key != null) { key = node.key; end = j + 1; }
            if (key == null) literal.append(source.charAt(pos++)); else { if (!literal.isEmpty()) { out.m_7220_(Component.m_237113_(literal.toString())); literal.setLength(0); } out.m_7220_(Component.m_237115_(key)); pos = end; }
        }
        if (!literal.isEmpty()) out.m_7220_(Component.m_237113_(literal.toString())); return out;
    }

    public static String text(String source) { return component(source).getString(); }

    private ModText() {}
}
