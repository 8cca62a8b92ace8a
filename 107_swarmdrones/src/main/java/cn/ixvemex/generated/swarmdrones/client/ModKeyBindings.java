package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.glfw.GLFW;

/**
 * <b>CLIENT-ONLY</b> key bindings, registered/handled on the physical client only.
 * {@link #registerKeyMappings} must run on {@code RegisterKeyMappingsEvent} (mod-bus).
 */
public final class ModKeyBindings {

    private static final String CATEGORY = "key.category.swarm_drones";

    // ===== Downed-state player intents =====
    // Held intents: hold the key for the configured duration. Hold progress is tracked per KIND so
    // switching key resets it. RESCUE is context-sensitive (only acts while aiming at a rescuable
    // teammate).
    private static final byte KIND_NONE = -1;
    private static final byte KIND_SELF_REVIVE = 0;
    private static final byte KIND_GIVE_UP = 1;
    private static final byte KIND_RESCUE = 2;

    public static final KeyMapping OPEN_CONFIG = new KeyMapping(
            "key.swarm_drones.open_config",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_U,
            CATEGORY);

    /** Downed: self-revive via defib charge. Only acts when defib charges exist. */
    public static final KeyMapping SELF_REVIVE = new KeyMapping(
            "key.swarm_drones.self_revive",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_N,
            CATEGORY);

    /** Downed: give up. */
    public static final KeyMapping GIVE_UP = new KeyMapping(
            "key.swarm_drones.give_up",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            CATEGORY);

    /** Alive: revive the aimed-at downed teammate (context-sensitive; no-op when not aiming at one). */
    public static final KeyMapping RESCUE = new KeyMapping(
            "key.swarm_drones.rescue",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_J,
            CATEGORY);

    /** Open the team overview screen (K by default, rebindable in Controls). */
    public static final KeyMapping OPEN_TEAM = new KeyMapping(
            "key.swarm_drones.open_team",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            CATEGORY);

    /** Open a shop screen for the block you're looking at (B by default, rebindable in Controls). */
    public static final KeyMapping OPEN_SHOP = new KeyMapping(
            "key.swarm_drones.open_shop",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            CATEGORY);

    /** kind currently being held for the hold-to-act duration; -1 = nothing. */
    private static byte heldKind = KIND_NONE;
    private static int heldTicks = 0;
    /** held ticks of RESCUE while a teammate is in aim; reset when aim is lost or the key released. */
    private static int rescueHeldTicks = 0;

    private ModKeyBindings() {
    }

    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CONFIG);
        event.register(SELF_REVIVE);
        event.register(GIVE_UP);
        event.register(RESCUE);
        event.register(OPEN_TEAM);
        event.register(OPEN_SHOP);
    }

    /**
     * Client setup: hooks keyboard ({@link InputEvent.Key}) and mouse ({@link InputEvent.MouseButton.Post})
     * presses on the Forge bus so rebound keys, including mouse buttons, open the screens, and registers
     * {@link ClientInputDiag}.
     * <p>
     * Both resolve the press to an {@link InputConstants.Key} via {@link InputConstants#m_84827_} /
     * {@link InputConstants.Type#m_84895_} and compare with {@link KeyMapping#isActiveAndMatches}, so
     * any future screen-opening key added to {@link #registerKeyMappings} must be added to {@link #onPress}.
     */
    public static void init() {
        MinecraftForge.EVENT_BUS.addListener(ModKeyBindings::onKeyInput);
        MinecraftForge.EVENT_BUS.addListener(ModKeyBindings::onMouseInput);
        MinecraftForge.EVENT_BUS.register(ClientInputDiag.class);
    }

    private static void onKeyInput(InputEvent.Key e) {
        if (e.getAction() == GLFW.GLFW_PRESS) {
            // Only the initial press opens a screen; repeat and release events are ignored.
            onPress(InputConstants.m_84827_(e.getKey(), e.getScanCode()));
        }
        // The queued clicks are drained on every event, including repeats and releases, so a stale
        // press can't fire later.
        drainClicks();
    }

    private static void onMouseInput(InputEvent.MouseButton.Post e) {
        if (e.getAction() == GLFW.GLFW_PRESS) {
            onPress(InputConstants.Type.MOUSE.m_84895_(e.getButton()));
            ClientInputDiag.onMousePress(e.getButton());
        }
        drainClicks();
    }

    /** Open the config, team or shop screen if the pressed input matches its rebindable key. */
    private static void onPress(InputConstants.Key pressed) {
        Minecraft mc = Minecraft.m_91087_();
        // An unknown or unbound key can match nothing.
        if (pressed == null || pressed == InputConstants.f_84822_) return;
        // No screen opens while another screen or an overlay is already showing, or while the
        // window isn't focused.
        if (mc.f_91080_ != null || mc.m_91265_() != null) return;
        if (!mc.m_91302_()) return;
        if (OPEN_CONFIG.isActiveAndMatches(pressed)) {
            mc.m_91152_(new ConfigScreen(null));
        } else if (OPEN_TEAM.isActiveAndMatches(pressed) && TeamScreen.enabled()) {
            mc.m_91152_(new TeamScreen(null));
        } else if (OPEN_SHOP.isActiveAndMatches(pressed)) {
            openShop();
        }
    }

    /** Ask for a shop screen for the block the player is looking at. */
    private static void openShop() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91077_ instanceof BlockHitResult bhr) {
            // Only the aimed block position is sent; the server decides whether a shop opens.
            NetworkHandler.sendShopHotkey(bhr.m_82425_());
        }
    }

    /**
     * Drain queued clicks so they aren't replayed later; presses are handled in {@link #onPress}.
     */
    private static void drainClicks() {
        // The empty loops just consume each mapping's click count until it is used up.
        while (OPEN_CONFIG.m_90859_()) { /* opened via onPress (if just pressed) */ }
        while (SELF_REVIVE.m_90859_()) { }
        while (GIVE_UP.m_90859_()) { }
        while (RESCUE.m_90859_()) { }
        while (OPEN_TEAM.m_90859_()) { }
        while (OPEN_SHOP.m_90859_()) { }
    }

    /** True while a key is held; other input types fall back to the mapping's own down flag. */
    private static boolean down(KeyMapping mapping) {
        Minecraft mc = Minecraft.m_91087_();
        // A held key counts as up while a screen or overlay is showing, while unfocused, or with
        // no player, so holds reset when a GUI opens.
        if (mc.f_91074_ == null || mc.f_91080_ != null || mc.m_91265_() != null || !mc.m_91302_()) return false;
        if (!mapping.getKeyConflictContext().isActive()) return false;
        // 有修饰键要求时必须先满足它。
        KeyModifier need = mapping.getKeyModifier();
        // Only the mapping's required modifier may be active; with NONE, any modifier state is
        // accepted.
        if (need != KeyModifier.NONE && KeyModifier.getActiveModifier() != need) return false;
        InputConstants.Key key = mapping.getKey();
        if (key == null || key == InputConstants.f_84822_) return false;
        long window = mc.m_91268_().m_85439_();
        if (key.m_84868_() == InputConstants.Type.KEYSYM) {
            // The physical key or button state is read straight from the window.
            return InputConstants.m_84830_(window, key.m_84873_());
        }
        if (key.m_84868_() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(window, key.m_84873_()) == GLFW.GLFW_PRESS;
        }
        // For input types other than keyboard and mouse, the mapping's own down flag is used.
        return mapping.m_90857_();
    }

    /**
     * Poll the downed intents once per client tick. While a downed intent is held, a
     * {@code sendDownedAction} frame is sent every tick. When not downed, the held state is reset and
     * only the alive-only RESCUE path runs.
     */
    public static void tick() {
        if (!ClientDownedState.isDowned()) {
            // Not downed: reset the held downed intent, then run the alive-only rescue path.
            heldKind = KIND_NONE;
            heldTicks = 0;
            tickRescue();
            return;
        }

        byte kind = KIND_NONE;
        // Self-revive takes priority over give-up when both keys are held, and it only counts
        // while defib charges remain.
        if (down(SELF_REVIVE) && ClientDefib.charges() > 0) {
            kind = KIND_SELF_REVIVE;
        } else if (down(GIVE_UP)) {
            kind = KIND_GIVE_UP;
        }

        // Releasing both keys resets progress, so a hold must be continuous to complete.
        if (kind == KIND_NONE) {
            heldKind = KIND_NONE;
            heldTicks = 0;
            return;
        }
        // Switching from one intent to the other restarts the count at 1.
        if (kind == heldKind) {
            heldTicks++;
        } else {
            heldKind = kind;
            heldTicks = 1;
        }
        // Stream the live selection every downed tick while held.
        NetworkHandler.sendDownedAction(kind, null);
    }

    /**
     * Alive-only RESCUE path: hold the rescue key while aiming at a rescuable teammate. The aimed id
     * comes from {@link RescuePromptOverlay#aimedTarget()}; progress is cleared as soon as aim drops or
     * the key is released.
     */
    private static void tickRescue() {
        if (SwarmConfig.downedEnabled() && down(RESCUE)) {
            UUID target = RescuePromptOverlay.aimedTarget();
            // Losing aim resets progress even with the key still held.
            if (target == null) {
                rescueHeldTicks = 0;
                return;
            }
            rescueHeldTicks++;
            NetworkHandler.sendDownedAction(KIND_RESCUE, target);
        } else {
            rescueHeldTicks = 0;
        }
    }

    /** Currently held downed-intent kind (0 self-revive, 1 give-up, -1 none) — for the HUD. */
    public static byte heldKind() {
        return heldKind;
    }

    /** Hold progress 0..1 for the currently held downed intent. */
    public static float holdProgress() {
        if (heldKind == KIND_NONE) return 0f;
        double sec = heldKind == KIND_SELF_REVIVE ? SwarmConfig.selfReviveHoldSec() : SwarmConfig.giveUpHoldSec();
        // Seconds are converted to ticks at 20 per second, e.g. 2.5 s becomes 50 ticks; a negative
        // setting becomes 0.
        int need = (int) Math.max(0L, Math.round(sec * 20.0));
        // A zero-length hold counts as already complete.
        if (need <= 0) return 1f;
        return Math.max(0f, Math.min(1f, heldTicks / (float) need));
    }

    public static int heldSeconds() {
        return heldTicks / 20;
    }

    /** Seconds required for the currently held downed intent; 0 when nothing is held. */
    public static int requiredSeconds() {
        if (heldKind == KIND_NONE) return 0;
        double sec = heldKind == KIND_SELF_REVIVE ? SwarmConfig.selfReviveHoldSec() : SwarmConfig.giveUpHoldSec();
        return (int) Math.ceil(sec);
    }

    /** Hold progress 0..1 for the in-aim RESCUE; 0 when not aiming a teammate. */
    public static float rescueProgress() {
        int need = rescueRequiredTicks();
        // A zero requirement shows full as soon as the key is held.
        if (need <= 0) return rescueHeldTicks > 0 ? 1f : 0f;
        return Math.max(0f, Math.min(1f, rescueHeldTicks / (float) need));
    }

    public static int rescueHeldSeconds() {
        return rescueHeldTicks / 20;
    }

    /** Seconds-to-fill ceiling for the RESCUE hold meter caption. */
    public static int rescueRequiredSeconds() {
        return (int) Math.ceil(Math.max(0.0, SwarmConfig.rescueHoldSec()));
    }

    private static int rescueRequiredTicks() {
        return (int) Math.max(0L, Math.round(SwarmConfig.rescueHoldSec() * 20.0));
    }
}
