package cn.ixvemex.pilothelmet.client;

import cn.ixvemex.pilothelmet.PilotHelmet;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * The visor toggle key binding.
 *
 * <p>Defaults to {@code I} ({@link InputConstants#KEY_I}) in the
 * {@code key.categories.pilot_helmet} category. Registered on the mod bus via
 * {@link ClientModEvents} (client-only).
 */
public final class ModKeyBindings {

    /**
     * Defaults to I; the translation keys use the mod id so players can rebind the key under its
     * own category.
     */
    public static final KeyMapping TOGGLE_VISOR = new KeyMapping(
            "key." + PilotHelmet.MOD_ID + ".toggle_visor",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_I,
            "key.categories." + PilotHelmet.MOD_ID);

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_VISOR);
    }

    private ModKeyBindings() {
    }
}
