/*
 * Client-side input layer that registers four key mappings and, on each client tick, turns raw key
 * state into command flags on the local player's State. Direction keys are polled directly through
 * GLFW. A rising edge within the double-tap window, or any press while Ctrl is held, starts a
 * sprint on that axis, and the sprint ends once that key is released. Slide, prone, grapple and
 * config clicks are drained each tick, and a prone press while sprinting becomes a dive. While no
 * world is active or a screen is open, queued clicks are thrown away so they cannot fire later.
 * The event handler also shrinks the player's size while sliding, prone or diving.
 */
package cn.ixvemex.generated.mod7786a34c.client;

import cn.ixvemex.generated.mod7786a34c.GeneratedMod;
import cn.ixvemex.generated.mod7786a34c.GhostrunnerConfig;
import cn.ixvemex.generated.mod7786a34c.GhostrunnerState;
import cn.ixvemex.generated.mod7786a34c.MovementLogic;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

import org.lwjgl.glfw.GLFW;

/** Client input: polls keys and queues movement commands. */
public final class GhostrunnerClient {
    private GhostrunnerClient() {}

    private static final String CATEGORY = "key.category.lunalaces_movement_overhaul";
    /**
     * These are only used to compare against the saved binding names when resetting old key
     * assignments.
     */
    private static final InputConstants.Key KEY_C =
            InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_C);
    private static final InputConstants.Key KEY_Z =
            InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_Z);
    // W,S,A,D physical keys → sprint axis
    private static final int[] DIR_KEYS = {GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_D};
    /**
     * This array runs parallel to DIR_KEYS, so index i pairs a physical key with its sprint axis.
     * axisIndex() is the reverse mapping.
     */
    private static final int[] DIR_AXES = {GhostrunnerState.AXIS_FORWARD, GhostrunnerState.AXIS_BACK,
            GhostrunnerState.AXIS_LEFT, GhostrunnerState.AXIS_RIGHT};

    public static final KeyMapping SLIDE_KEY = new KeyMapping(
            "key.lunalaces_movement_overhaul.slide", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, CATEGORY);
    public static final KeyMapping PRONE_KEY = new KeyMapping(
            "key.lunalaces_movement_overhaul.prone", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY);
    public static final KeyMapping CONFIG_KEY = new KeyMapping(
            "key.lunalaces_movement_overhaul.config", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, CATEGORY);
    /**
     * The grapple is bound to a mouse side button, not a keyboard key, so its type is MOUSE.
     */
    public static final KeyMapping GRAPPLE_KEY = new KeyMapping(
            "key.lunalaces_movement_overhaul.grapple", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_5, CATEGORY);

    // Keybind migration runs once per session
    private static boolean keybindsMigrated;

    // ===== Key registration =====
    @EventBusSubscriber(modid = GeneratedMod.MOD_ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class ModBusEvents {
        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            event.register(SLIDE_KEY);
            event.register(PRONE_KEY);
            event.register(CONFIG_KEY);
            event.register(GRAPPLE_KEY);
        }
    }

    // ===== Hitbox resize for slide/prone/dive + client tick =====
    @EventBusSubscriber(modid = GeneratedMod.MOD_ID, value = Dist.CLIENT)
    public static final class GameBusEvents {
        /** Shrinks the player while sliding, prone or diving. */
        @SubscribeEvent
        public static void onEntitySize(EntityEvent.Size event) {
            // It checks has() first, so size events for players with no state leave the size alone
            // and do not create an entry.
            if (event.getEntity() instanceof Player player
                    && GhostrunnerState.has(player)) {
                GhostrunnerState.State st = GhostrunnerState.get(player);
                // Slide takes priority. A player both sliding and prone gets the slide box.
                if (st.slide) event.setNewSize(GhostrunnerState.SLIDE_DIMENSIONS);
                else if (st.prone || st.dive) event.setNewSize(GhostrunnerState.PRONE_DIMENSIONS);
            }
        }

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            tick(Minecraft.getInstance());
        }
    }

    /** Resets sneak back to its default if it is bound to C, and the slide key
     *  back to its default if it is bound to Z. */
    private static void migrateKeybinds(Minecraft client) {
        // The check compares save strings, so only an exact binding to C (or to Z for slide) is
        // reset. Custom bindings stay as they are.
        KeyMapping sneak = client.options.keyShift;
        if (sneak.saveString().equals(KEY_C.getName())) {
            sneak.setKey(sneak.getDefaultKey());
        }
        if (SLIDE_KEY.saveString().equals(KEY_Z.getName())) {
            SLIDE_KEY.setKey(SLIDE_KEY.getDefaultKey());
        }
        // This rebuilds the key lookup table so the changed keys take effect at once.
        KeyMapping.resetMapping();
    }

    private static void tick(Minecraft client) {
        // The flag is static and set before the call, so migration runs only on the first client
        // tick, even if no player exists yet.
        if (!keybindsMigrated) {
            keybindsMigrated = true;
            migrateKeybinds(client);
        }

        GhostrunnerConfig c = GhostrunnerConfig.instance;

        LocalPlayer player = client.player;
        // An open screen counts as not in game. The config screen therefore pauses all polling,
        // and key presses made inside it are discarded.
        boolean inGame = player != null && client.level != null && client.screen == null;
        if (!inGame) {
            drainKeys();
            // This is called on every tick spent out of game, alongside draining the keys.
            MovementLogic.staleJumpPressCounter();
            return;
        }

        GhostrunnerState.State st = GhostrunnerState.get(player);
        // The tick is counted before the taps are checked, so lastTapTick holds values on the same
        // clock as this tick.
        st.clientTick++;

        // ----- Sprint: double-tap a direction key, or tap it while holding Ctrl -----
        long window = client.getWindow().getWindow();
        boolean ctrl = InputConstants.isKeyDown(window, GLFW.GLFW_KEY_LEFT_CONTROL)
                || InputConstants.isKeyDown(window, GLFW.GLFW_KEY_RIGHT_CONTROL);
        for (int i = 0; i < DIR_KEYS.length; i++) {
            boolean pressed = InputConstants.isKeyDown(window, DIR_KEYS[i]);
            boolean prev = st.prevDirKey[i];
            st.prevDirKey[i] = pressed;
            // This is a rising edge only. For example, with a window of 7, a tap at tick 100 and
            // another at tick 105 give 105 − 100 = 5 ≤ 7, so the sprint axis is set and
            // sprintTicks becomes 30.
            if (pressed && !prev) {
                if (c.sprintEnabled && (ctrl || st.clientTick - st.lastTapTick[i] <= c.doubleTapWindowTicks)) {
                    st.sprintAxis = DIR_AXES[i];
                    st.sprintTicks = c.sprintTicks;
                }
                // The tap time is recorded even when this tap started a sprint, so quick repeated
                // taps keep renewing it.
                st.lastTapTick[i] = st.clientTick;
            } else if (pressed && c.sprintEnabled && st.sprintAxis == DIR_AXES[i]) {
                // Holding the sprint key keeps the remaining ticks at no less than the full
                // duration on every tick.
                st.sprintTicks = Math.max(st.sprintTicks, c.sprintTicks);
            }
        }
        // Stop sprinting once the sprint direction key is physically up
        if (st.sprintAxis != GhostrunnerState.AXIS_NONE) {
            int idx = axisIndex(st.sprintAxis);
            // Releasing the key clears the sprint at once, whatever ticks are left. An axis that
            // maps to −1 is left alone.
            if (idx >= 0 && !InputConstants.isKeyDown(window, DIR_KEYS[idx])) {
                st.sprintAxis = GhostrunnerState.AXIS_NONE;
                st.sprintTicks = 0;
            }
        }

        // Queue slide; the prone key while sprinting queues a dive instead
        while (SLIDE_KEY.consumeClick()) st.cmdSlide = true;
        // Vanilla sprinting also counts, so a prone press during ordinary sprint queues a dive.
        boolean sprinting = st.sprintAxis != GhostrunnerState.AXIS_NONE || player.isSprinting();
        while (PRONE_KEY.consumeClick()) {
            // Several clicks in one tick still set a single flag. The choice between dive and
            // prone is made per click, using this tick's sprint state.
            if (c.diveEnabled && sprinting) st.cmdDive = true;
            else st.cmdProneToggle = true;
        }
        // Queue grapple
        while (GRAPPLE_KEY.consumeClick()) st.cmdGrapple = true;

        // O = open config GUI (drained while not in-game)
        while (CONFIG_KEY.consumeClick()) {
            // This is only reached while in game, because drainKeys() swallows config clicks
            // whenever a screen is already open.
            Minecraft.getInstance().setScreen(new GhostrunnerConfigScreen());
        }
    }

    /**
     * This maps an axis code back to its position in DIR_KEYS. AXIS_NONE or an unknown code gives
     * −1.
     */
    private static int axisIndex(int axis) {
        return switch (axis) {
            case GhostrunnerState.AXIS_FORWARD -> 0;
            case GhostrunnerState.AXIS_BACK -> 1;
            case GhostrunnerState.AXIS_LEFT -> 2;
            case GhostrunnerState.AXIS_RIGHT -> 3;
            default -> -1;
        };
    }

    /** Discards queued key presses and resets the held direction-key flags. */
    private static void drainKeys() {
        while (SLIDE_KEY.consumeClick()) {}
        while (PRONE_KEY.consumeClick()) {}
        while (CONFIG_KEY.consumeClick()) {}
        while (GRAPPLE_KEY.consumeClick()) {}
        // Clearing the held flags means a key still held when play resumes shows up as a fresh
        // press on the next in-game tick.
        GhostrunnerState.clearHeldFlags();
    }
}
