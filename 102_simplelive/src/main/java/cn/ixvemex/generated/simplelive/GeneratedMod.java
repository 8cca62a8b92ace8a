/*
 * Loads the JSON configuration into the shared CONFIG field before LivesManager hooks its events
 * and LivesCommands registers its commands, because both read CONFIG. It also builds the two
 * packet ids under MOD_ID.
 */
package cn.ixvemex.generated.simplelive;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;

public final class GeneratedMod implements ModInitializer {
    public static final String MOD_ID = "simplelive";
    public static final class_2960 SYNC_LIVES_PACKET = id("sync_lives");
    public static final class_2960 TOGGLE_HUD_PACKET = id("toggle_hud");
    public static SimpleLiveConfig CONFIG;

    @Override
    public void onInitialize() {
        CONFIG = SimpleLiveConfig.load();
        LivesManager.initialize();
        LivesCommands.register();
    }

    private static class_2960 id(String path) {
        return new class_2960(MOD_ID, path);
    }
}
