/*
 * Defines the mod's six key mappings and turns input into actions in two ways. Press actions
 * (config screen, team screen, shop hotkey) are handled from Forge key and mouse events. Hold
 * actions (self revive, give up, rescue) are polled in tick by reading the hardware key state
 * directly. Every input event also drains the queued clicks of all six mappings. The hold state in
 * heldKind and heldTicks is written only by tick and read back through the getters at the end.
 * registerKeyMappings must receive the registration event, and init must run for the press
 * handlers to fire.
 */
package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;

import com.mojang.blaze3d.platform.InputConstants;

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
 * 客户端按键绑定。
 * <ul>
 *   <li><b>OPEN_CONFIG</b>（默认 U）：打开 {@link ConfigScreen}。</li>
 *   <li><b>SELF_REVIVE</b>（默认 N）：倒地时长按自救，需有除颤器次数。</li>
 *   <li><b>GIVE_UP</b>（默认 X）：倒地时长按放弃。</li>
 *   <li><b>RESCUE</b>（默认 J）：未倒地时长按救援队友，需有除颤器次数。</li>
 *   <li><b>OPEN_TEAM</b>（默认 K）：打开 {@link TeamScreen}（需 {@link TeamScreen#enabled()}）。</li>
 *   <li><b>OPEN_SHOP</b>（默认 B）：准星对准方块时向服务端发送商店热键包。</li>
 * </ul>
 * 所有按键的冲突上下文均为 {@link KeyConflictContext#IN_GAME}。
 */
public final class ModKeyBindings {

    private static final String CATEGORY = "key.category.swarm_drones";

    /**
     * Action codes sent in downed action packets; heldKind stores them too, and it uses the
     * literal -1 where KIND_NONE would go.
     */
    private static final byte KIND_NONE = -1;
    private static final byte KIND_SELF_REVIVE = 0;
    private static final byte KIND_GIVE_UP = 1;
    private static final byte KIND_RESCUE = 2;

    /** 打开 {@link ConfigScreen}（默认 {@code GLFW_KEY_U}）。 */
    public static final KeyMapping OPEN_CONFIG = new KeyMapping(
            "key.swarm_drones.open_config", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_U, CATEGORY);

    /** 自救键（默认 {@code GLFW_KEY_N}），倒地且有除颤器次数时长按生效。 */
    public static final KeyMapping SELF_REVIVE = new KeyMapping(
            "key.swarm_drones.self_revive", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, CATEGORY);

    /** 放弃键（默认 {@code GLFW_KEY_X}），倒地时长按生效。 */
    public static final KeyMapping GIVE_UP = new KeyMapping(
            "key.swarm_drones.give_up", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY);

    /** 救援队友键（默认 {@code GLFW_KEY_J}），未倒地时长按生效。 */
    public static final KeyMapping RESCUE = new KeyMapping(
            "key.swarm_drones.rescue", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, CATEGORY);

    /** 打开队伍面板键（默认 {@code GLFW_KEY_K}）。 */
    public static final KeyMapping OPEN_TEAM = new KeyMapping(
            "key.swarm_drones.open_team", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY);

    /** 商店热键（默认 {@code GLFW_KEY_B}）。 */
    public static final KeyMapping OPEN_SHOP = new KeyMapping(
            "key.swarm_drones.open_shop", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, CATEGORY);

    /** 当前长按的动作种类（自救 / 放弃）；-1 = 无长按。 */
    private static byte heldKind = -1;
    /** 当前长按持续的 tick 数；换动作时重新计数。 */
    private static int heldTicks;

    private ModKeyBindings() {}

    /** 注册全部按键。 */
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CONFIG);
        event.register(SELF_REVIVE);
        event.register(GIVE_UP);
        event.register(RESCUE);
        event.register(OPEN_TEAM);
        event.register(OPEN_SHOP);
    }

    /** 在 Forge 总线上注册键盘与鼠标输入监听。 */
    public static void init() {
        MinecraftForge.EVENT_BUS.addListener(ModKeyBindings::onKeyInput);
        MinecraftForge.EVENT_BUS.addListener(ModKeyBindings::onMouseInput);
    }

    /**
     * Only the initial press triggers actions, so key repeat and release events do nothing except
     * drain clicks.
     */
    private static void onKeyInput(InputEvent.Key event) {
        if (event.getAction() == GLFW.GLFW_PRESS) {
            onPress(InputConstants.m_84827_(event.getKey(), event.getScanCode()));
        }
        // Runs for every event, including releases, so clicks never pile up in the mappings.
        drainClicks();
    }

    /** 鼠标按键分支，处理方式与键盘相同。 */
    private static void onMouseInput(InputEvent.MouseButton.Post event) {
        if (event.getAction() == GLFW.GLFW_PRESS) {
            onPress(InputConstants.Type.MOUSE.m_84895_(event.getButton()));
        }
        drainClicks();
    }

    private static void onPress(InputConstants.Key pressed) {
        Minecraft mc = Minecraft.m_91087_();
        // Ignores a null key or one equal to InputConstants.f_84822_, the same check down() makes
        // before reading hardware.
        if (pressed == null || pressed == InputConstants.f_84822_) {
            return;
        }
        // 已有屏幕或覆盖层打开、或窗口未聚焦时忽略按键。
        if (mc.f_91080_ != null || mc.m_91265_() != null || !mc.m_91302_()) {
            return;
        }

        // The checks run in order and the first match returns, so if two mappings share a key,
        // only the earlier one acts.
        if (OPEN_CONFIG.isActiveAndMatches(pressed)) {
            mc.m_91152_(new ConfigScreen(null));
            return;
        }
        // When TeamScreen is disabled, this check fails and the press falls through to the shop
        // check.
        if (OPEN_TEAM.isActiveAndMatches(pressed) && TeamScreen.enabled()) {
            mc.m_91152_(new TeamScreen(null));
            return;
        }
        if (OPEN_SHOP.isActiveAndMatches(pressed)) {
            openShop();
            return;
        }
    }

    /**
     * 商店热键：准星命中方块时，把方块坐标发给服务端；否则什么也不做。
     */
    private static void openShop() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        // Only a block hit sends its position. An entity hit or a miss sends nothing.
        if (mc.f_91077_ != null && mc.f_91077_ instanceof BlockHitResult bhr) {
            NetworkHandler.sendShopHotkey(bhr.m_82425_());
        }
    }

    /** 清空全部按键累积的点击次数。 */
    private static void drainClicks() {
        // Each loop calls m_90859_ until it returns false, throwing away queued clicks; press
        // actions come from onPress and holds from down() instead.
        while (OPEN_CONFIG.m_90859_()) { }
        while (SELF_REVIVE.m_90859_()) { }
        while (GIVE_UP.m_90859_()) { }
        while (RESCUE.m_90859_()) { }
        while (OPEN_TEAM.m_90859_()) { }
        while (OPEN_SHOP.m_90859_()) { }
    }

    /**
     * 该按键当前是否被实际按下：先检查客户端状态、冲突上下文和修饰键，
     * 再直接读取键盘 / 鼠标的硬件状态。
     */
    private static boolean down(KeyMapping mapping) {
        Minecraft mc = Minecraft.m_91087_();
        // Any open screen or overlay, an unfocused window or an inactive conflict context counts
        // as not held, so in tick the hold resets as soon as a menu opens.
        if (mc.f_91074_ == null || mc.f_91080_ != null || mc.m_91265_() != null
                || !mc.m_91302_() || !mapping.getKeyConflictContext().isActive()) {
            return false;
        }
        KeyModifier need = mapping.getKeyModifier();
        // A mapping that needs a modifier requires exactly that modifier to be active. A mapping
        // with NONE ignores modifier state.
        if (need != KeyModifier.NONE
                && KeyModifier.getActiveModifier() != need) {
            return false;
        }
        InputConstants.Key key = mapping.getKey();
        if (key == null || key == InputConstants.f_84822_) {
            return false;
        }
        long window = mc.m_91268_().m_85439_();
        // Keyboard keys and mouse buttons are read live from the window handle. Any other input
        // type falls back to the mapping's own m_90857_ state.
        if (key.m_84868_() == InputConstants.Type.KEYSYM) {
            return InputConstants.m_84830_(window, key.m_84873_());
        }
        if (key.m_84868_() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(window, key.m_84873_()) == GLFW.GLFW_PRESS;
        }
        return mapping.m_90857_();
    }

    /**
     * 每 tick 调用。未倒地时重置长按状态并处理救援键；
     * 倒地时根据自救 / 放弃键更新长按状态并发送动作包。
     */
    public static void tick() {
        // Not downed means no downed hold can be in progress, so the counter is cleared before the
        // rescue key is checked.
        if (!ClientDownedState.isDowned()) {
            heldKind = -1;
            heldTicks = 0;
            tickRescue();
            return;
        }
        byte kind = -1;
        // Self revive wins when both keys are held, but only with at least one charge. With zero
        // charges, a held N falls through to the give-up check.
        if (down(SELF_REVIVE) && ClientDefib.charges() > 0) {
            kind = KIND_SELF_REVIVE;
        } else if (down(GIVE_UP)) {
            kind = KIND_GIVE_UP;
        }
        // Releasing both keys resets progress at once, so a later hold starts again from zero.
        if (kind == -1) {
            heldKind = -1;
            heldTicks = 0;
            return;
        }
        // 同一动作持续累加；换动作则重新计数。
        if (kind == heldKind) {
            heldTicks++;
        } else {
            heldKind = kind;
            heldTicks = 1;
        }
        // Sent on every tick while the key is held. heldTicks itself is never sent and only feeds
        // the getters below.
        NetworkHandler.sendDownedAction(kind, null);
    }

    /**
     * 救援键长按：需启用倒地机制、按住救援键且有除颤器次数；
     * 启用队伍 HUD 时还需有倒地的队友。
     */
    private static void tickRescue() {
        // Rescue keeps no client hold counter and sends a packet on every tick the conditions
        // hold.
        if (!SwarmConfig.downedEnabled() || !down(RESCUE) || ClientDefib.charges() <= 0) {
            return;
        }
        // The downed-teammate check applies only with the team HUD on. With it off, rescue packets
        // go out whether or not anyone is downed.
        if (SwarmConfig.teamHudEnabled()
                && !ClientTeamHud.hasDownedTeammate()) {
            return;
        }
        NetworkHandler.sendDownedAction(
                KIND_RESCUE, null);
    }

    /** 当前长按的动作种类；-1 = 无长按。 */
    public static byte heldKind() {
        return heldKind;
    }

    /**
     * 当前长按进度 {@code [0, 1]}；无长按时为 0。
     */
    public static float holdProgress() {
        if (heldKind == -1) {
            return 0.0F;
        }
        // Every kind other than self revive uses the give-up duration; tick only ever stores those
        // two kinds.
        double sec = heldKind == KIND_SELF_REVIVE
                ? SwarmConfig.selfReviveHoldSec()
                : SwarmConfig.giveUpHoldSec();
        // Seconds become ticks at 20 per second, with negatives clamped to 0. For example, 3.0 s
        // needs 60 ticks, and 30 held ticks gives 0.5. A need of zero shows as complete, which
        // also avoids dividing by zero.
        int need = (int) Math.max(0L, Math.round(sec * 20.0D));
        if (need <= 0) {
            return 1.0F;
        }
        return Math.max(0.0F, Math.min(1.0F, (float) heldTicks / need));
    }

    /**
     * 当前长按已持续的秒数（向下取整）。
     */
    public static int heldSeconds() {
        // Integer division rounds down, so 59 ticks shows 2 s; with no hold, heldTicks is 0 and so
        // is this.
        return heldTicks / 20;
    }

    /**
     * 当前长按动作所需的秒数（向上取整）；无长按时返回 0。
     */
    public static int requiredSeconds() {
        if (heldKind == -1) {
            return 0;
        }
        double sec = heldKind == KIND_SELF_REVIVE
                ? SwarmConfig.selfReviveHoldSec()
                : SwarmConfig.giveUpHoldSec();
        // Rounds up, so 2.5 s shows as 3.
        return (int) Math.ceil(sec);
    }
}
