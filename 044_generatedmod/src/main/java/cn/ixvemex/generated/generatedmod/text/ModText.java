package cn.ixvemex.generated.generatedmod.text;

import net.minecraft.network.chat.Component;

/** The mod's own screen texts: each key is a translation under "custom_world_planner.". */
public final class ModText {
    private ModText() {
    }

    /**
     * Callers pass the key without the "custom_world_planner." prefix; the args pass through
     * unchanged.
     */
    public static Component component(String key, Object... args) {
        return Component.m_237110_("custom_world_planner." + key, args);
    }

    /**
     * The same component, resolved to a plain string.
     */
    public static String text(String key, Object... args) {
        return component(key, args).getString();
    }
}
