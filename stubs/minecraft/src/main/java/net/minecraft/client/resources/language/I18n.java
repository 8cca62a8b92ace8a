// Stand-in for Minecraft's I18n: the client's translations (see Language).
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public final class I18n {
    private I18n() {
    }

    /** The translation, its %s filled with the arguments; the key itself when there is none. */
    public static String get(String key, Object... args) {
        return net.minecraft.network.chat.Component.translatable(key, args).getString();
    }

    public static boolean exists(String key) {
        return Language.getInstance().has(key);
    }
}
