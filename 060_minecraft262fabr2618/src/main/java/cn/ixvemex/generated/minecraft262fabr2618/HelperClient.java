/*
 * Wires the client side of the helper together. onInitializeClient loads the config, copies its
 * gamma and free-camera mode into the runtime switches, then registers the key bindings, the HUD
 * element, the block-attack hook and an end-of-tick handler. On each client tick, onEndTick works
 * through every queued press of each key. It flips the matching setting in HelperConfig.INSTANCE,
 * which the HUD and settings screen also read, saves, and shows a feedback line. After that it
 * runs the free camera, hand restock and auto tool, in that order.
 */
package cn.ixvemex.generated.minecraft262fabr2618;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Client entry point: loads the config, registers the keys, the HUD and the auto-tool hook, and reads
 * the keys each client tick.
 */
public final class HelperClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Load must run first, because the next two lines and every later handler read INSTANCE.
        HelperConfig.load();
        // The light map reads this runtime switch, not the config field, so it is set once here
        // and then kept in step by the gamma key.
        GammaNightVision.enabled = HelperConfig.INSTANCE.gammaEnabled;
        FreeCamera.mode = HelperConfig.INSTANCE.freeCamMode;
        KeyBinds.init();
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("minecraft_26_2_fabr_2618", "hud"), new HelperHud());
        AttackBlockCallback.EVENT.register(AutoTool::onAttackBlock);
        ClientTickEvents.END_CLIENT_TICK.register(HelperClient::onEndTick);
    }

    private static void onEndTick(Minecraft mc) {
        HelperConfig cfg = HelperConfig.INSTANCE;
        // A while loop rather than an if lets several presses queued within one tick each take
        // effect, so two presses of a toggle key turn it back.
        while (KeyBinds.FREECAM_TOGGLE.consumeClick()) {
            FreeCamera.toggle(mc);
            HelperConfig.feedback(switched("key.helper.freecam", FreeCamera.active));
        }
        while (KeyBinds.FREECAM_MODE.consumeClick()) {
            FreeCamera.cycleMode(mc);
            // The cycled mode is saved, while the on/off toggle above is not; mode 0 is reported
            // as stay and any other value as follow.
            HelperConfig.save();
            HelperConfig.feedback(Component.translatable("helper.row.freecam_mode").append(Component.literal(": "))
                    .append(Component.translatable(FreeCamera.mode == 0 ? "helper.mode.stay" : "helper.mode.follow")));
        }
        while (KeyBinds.RESTOCK_MAIN.consumeClick()) {
            cfg.restockMain = !cfg.restockMain;
            saved("key.helper.restock_main", cfg.restockMain);
        }
        while (KeyBinds.RESTOCK_OFFHAND.consumeClick()) {
            cfg.restockOffhand = !cfg.restockOffhand;
            saved("key.helper.restock_offhand", cfg.restockOffhand);
        }
        while (KeyBinds.GAMMA_TOGGLE.consumeClick()) {
            // The chained assignment keeps the saved flag and the live switch equal; flipping only
            // the config field would leave the light map unchanged.
            GammaNightVision.enabled = cfg.gammaEnabled = !cfg.gammaEnabled;
            saved("key.helper.gamma", cfg.gammaEnabled);
        }
        while (KeyBinds.AUTOTOOL_TOGGLE.consumeClick()) {
            cfg.autoToolEnabled = !cfg.autoToolEnabled;
            saved("key.helper.autotool", cfg.autoToolEnabled);
        }
        while (KeyBinds.SETTINGS.consumeClick()) {
            mc.setScreen(new SettingsScreen());
        }
        // The per-tick services run after all key handling, so a switch flipped this tick already
        // applies to them.
        FreeCamera.tick(mc);
        HandRestock.tick(mc);
        AutoTool.tick(mc);
    }

    /**
     * Shared tail of the boolean keys: the field is already flipped when this runs, so the file
     * and the message both show the new state.
     */
    private static void saved(String nameKey, boolean on) {
        HelperConfig.save();
        HelperConfig.feedback(switched(nameKey, on));
    }

    /** "<name>: on/off", the form of the settings screen's toggles. */
    private static Component switched(String nameKey, boolean on) {
        return Component.translatable(nameKey).append(Component.literal(": "))
                .append(Component.translatable(on ? "helper.on" : "helper.off"));
    }
}
