// Stand-in for Minecraft's Component: chat text, literal or translatable with arguments.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends com.mojang.brigadier.Message, FormattedText {
    /** The text as a player would read it: a translation key with its arguments where no language file has it. */
    String getString();

    /** The text as the font lays it out (here its plain text). */
    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        return new net.minecraft.util.FormattedCharSequence(getString());
    }

    List<Component> getSiblings();

    /** What the component holds itself: a translation, or other contents. */
    default ComponentContents getContents() {
        return ComponentContents.EMPTY;
    }

    Style getStyle();

    MutableComponent copy();

    default MutableComponent plainCopy() {
        return copy();
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** The name of the key bound to that mapping (shown by its translation key in the stand-in). */
    static MutableComponent keybind(String name) {
        return translatable(name);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** A translation read as the fallback text where no language file has the key. */
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        MutableComponent component = new MutableComponent(null, key, args);
        component.fallback = fallback;
        return component;
    }

    /** A literal text; null gives an empty one. */
    static MutableComponent nullToEmpty(String text) {
        return literal(text == null ? "" : text);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** Writes a component as JSON text and reads it back: a translation key with its arguments, or a text, with the siblings in "extra". */
    final class Serializer {
        private Serializer() {
        }

        public static String toJson(Component component) {
            return toTree(component).toString();
        }

        /**
         * Style, click and hover are not written here, unlike the game's serializer, so fromJson
         * gets none back.
         */
        private static com.google.gson.JsonObject toTree(Component component) {
            com.google.gson.JsonObject json = new com.google.gson.JsonObject();
            if (component instanceof MutableComponent mutable && mutable.getKey() != null) {
                // A fallback text is not written here; the game's serializer adds it as
                // "fallback".
                json.addProperty("translate", mutable.getKey());
                if (mutable.getArgs().length > 0) {
                    com.google.gson.JsonArray with = new com.google.gson.JsonArray();
                    for (Object arg : mutable.getArgs()) {
                        if (arg instanceof Component part) {
                            with.add(toTree(part));
                        } else {
                            with.add(String.valueOf(arg));
                        }
                    }
                    json.add("with", with);
                }
                addExtra(json, mutable);
            } else if (component instanceof MutableComponent mutable) {
                json.addProperty("text", mutable.plainCopy().getString());
                addExtra(json, mutable);
            } else {
                json.addProperty("text", component.getString());
            }
            return json;
        }

        private static void addExtra(com.google.gson.JsonObject json, MutableComponent component) {
            if (!component.getSiblings().isEmpty()) {
                com.google.gson.JsonArray extra = new com.google.gson.JsonArray();
                component.getSiblings().forEach(sibling -> extra.add(toTree(sibling)));
                json.add("extra", extra);
            }
        }

        public static MutableComponent fromJson(String json) {
            return json == null ? null : fromTree(com.google.gson.JsonParser.parseString(json));
        }

        private static MutableComponent fromTree(com.google.gson.JsonElement element) {
            if (element.isJsonPrimitive()) {
                return Component.literal(element.getAsString());
            }
            // A JSON array fails here; the game reads its first element with the rest appended.
            com.google.gson.JsonObject json = element.getAsJsonObject();
            MutableComponent component;
            if (json.has("translate")) {
                java.util.List<Object> args = new java.util.ArrayList<>();
                if (json.has("with")) {
                    json.getAsJsonArray("with").forEach(arg -> args.add(fromTree(arg)));
                }
                component = Component.translatable(json.get("translate").getAsString(), args.toArray());
            } else {
                component = Component.literal(json.has("text") ? json.get("text").getAsString() : "");
            }
            if (json.has("extra")) {
                json.getAsJsonArray("extra").forEach(extra -> component.append(fromTree(extra)));
            }
            return component;
        }
    }
}
