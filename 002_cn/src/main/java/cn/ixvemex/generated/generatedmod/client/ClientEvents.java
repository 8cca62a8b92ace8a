/*
 * Client-side wiring for the mod. register() hooks key mappings, menu screens, entity renderers, a
 * model layer, an item tint and a reload listener onto the mod bus, and hooks tick, input, screen
 * and logout handlers onto the game bus. Each client tick, onClientTick forwards spacecraft and
 * drone-remote movement, turns queued key clicks into one-shot packets, and turns held keys into
 * edge-triggered or heartbeat packets, keeping the previous state in static fields between ticks.
 * Server payload handlers set the surgery flag, take over the camera for drone remote control, or
 * open confirm dialogs whose answer is sent back. During surgery, three handlers cooperate so that
 * a Z press sends at most one implant-menu request per game tick instead of typing into chat.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.DroneEntity;
import cn.ixvemex.generated.generatedmod.GeneratedMod;
import cn.ixvemex.generated.generatedmod.ImplantData;
import cn.ixvemex.generated.generatedmod.ModNetworking;
import cn.ixvemex.generated.generatedmod.SpacecraftEntity;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端事件：按键、界面与渲染器注册，以及每 tick 的输入和状态同步。
 */
public final class ClientEvents {

    private static final Logger LOGGER = LoggerFactory.getLogger("generated_mod.client");
    /** 按住激光键时每 5 tick 重发一次开火包。*/
    private static final int LASER_HEARTBEAT_TICKS = 5;

    /**
     * Translation key under which every mapping below is grouped on the controls screen.
     */
    public static final String KEY_CATEGORY = "key.categories.generated_mod";
    /**
     * Clicks on this key only reach the server while surgery is active, because requestImplantMenu
     * checks isSurgeryClientActive first.
     */
    public static final KeyMapping OPEN_IMPLANTS = new KeyMapping(
            "key.generated_mod.open_implants", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, KEY_CATEGORY);
    public static final KeyMapping OPEN_IMPLANT_RECIPES = new KeyMapping(
            "key.generated_mod.open_implant_recipes", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_EQUAL, KEY_CATEGORY);
    /** 默认 X：长按连续开火，松开即停。*/
    public static final KeyMapping FIRE_LASER = new KeyMapping(
            "key.generated_mod.fire_laser", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, KEY_CATEGORY);
    /** 默认鼠标侧键：未装备激光长矛时发射手掌炮。*/
    public static final KeyMapping FIRE_PALM_CANNON = new KeyMapping(
            "key.generated_mod.fire_palm_cannon", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_4, KEY_CATEGORY);
    /**
     * The four implant-mode keys are unbound by default (GLFW_KEY_UNKNOWN). Each one sends
     * ImplantModePayload with its own id: attack 1, mine 2, control 3, cut 4.
     */
    public static final KeyMapping IMPLANT_ATTACK = new KeyMapping(
            "key.generated_mod.implant_attack", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, KEY_CATEGORY);
    public static final KeyMapping IMPLANT_MINE = new KeyMapping(
            "key.generated_mod.implant_mine", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, KEY_CATEGORY);
    public static final KeyMapping IMPLANT_CONTROL = new KeyMapping(
            "key.generated_mod.implant_control", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, KEY_CATEGORY);
    public static final KeyMapping IMPLANT_CUT = new KeyMapping(
            "key.generated_mod.implant_cut", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, KEY_CATEGORY);
    public static final KeyMapping TOGGLE_FLIGHT = new KeyMapping(
            "key.generated_mod.toggle_flight", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, KEY_CATEGORY);
    /**
     * The toggle packet is sent from onKeyInput on a raw K press. This mapping's queued clicks are
     * only drained each tick so they do not pile up.
     */
    public static final KeyMapping TOGGLE_IMPLANT = new KeyMapping(
            "key.generated_mod.toggle_implant", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, KEY_CATEGORY);
    /** 默认右 Alt：按下沿发送一次手掌炮蓄能包。*/
    public static final KeyMapping PALM_CANNON_POWER = new KeyMapping(
            "key.generated_mod.palm_cannon_power", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_RIGHT_ALT, KEY_CATEGORY);
    /** 飞船面板热键（默认 P）：驾驶飞船时打开控制台。*/
    public static final KeyMapping OPEN_SPACECRAFT_PANEL = new KeyMapping(
            "key.generated_mod.open_spacecraft_panel", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_P, KEY_CATEGORY);
    /** 开始遥控看向的无人机（默认 O）：只有自己拥有的无人机才会进入遥控。*/
    public static final KeyMapping START_DRONE_REMOTE = new KeyMapping(
            "key.generated_mod.start_drone_remote", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, KEY_CATEGORY);
    /** 激光长矛冲刺（默认 Y）。*/
    public static final KeyMapping BLADE_THRUST = new KeyMapping(
            "key.generated_mod.blade_thrust", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y, KEY_CATEGORY);
    /** 激光长矛抬起（默认 H）。*/
    public static final KeyMapping BLADE_RAISE = new KeyMapping(
            "key.generated_mod.blade_raise", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, KEY_CATEGORY);
    /** 激光长矛横扫（默认鼠标侧键）。*/
    public static final KeyMapping BLADE_SPIN = new KeyMapping(
            "key.generated_mod.blade_spin", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_4, KEY_CATEGORY);

    /**
     * Laser key state from the previous tick, used to detect the press and release edges.
     */
    private static boolean laserWasDown;
    /**
     * Ticks left before the next laser heartbeat packet. It is reset to 0 whenever the key is up,
     * so the next press sends at once.
     */
    private static int laserHeartbeat;
    private static boolean implantWasDown;
    /**
     * Previous-tick state of PALM_CANNON_POWER, so a power packet goes out only on the press edge.
     */
    private static boolean powerWasDown;
    /**
     * Last thrust and raise states sent to the server; syncBladeInputs sends a packet only when
     * the current state differs from these.
     */
    private static boolean bladeThrustWasDown;
    private static boolean bladeRaiseWasDown;
    private static boolean bladeSpinWasDown;
    /**
     * Set only when the server confirms remote control in handleDroneRemoteState; cleared by
     * stopDroneRemote.
     */
    private static boolean droneRemoteActive;
    /**
     * Entity id of the controlled drone; -1 while no drone is controlled.
     */
    private static int droneRemoteEntityId = -1;
    private static boolean droneRemoteAttackWasDown;
    /** 遥控脱离键（潜行）的按下沿检测。*/
    private static boolean droneRemoteSneakWasDown;
    /** 同一 tick 内只发送一次植入体界面请求。*/
    private static long lastImplantOpenRequestTick = Long.MIN_VALUE;
    /**
     * Surgery flag as last reported by the server; isSurgeryClientActive also treats a sleeping
     * player as in surgery.
     */
    private static boolean surgeryActive;
    /**
     * Currently playing looping flight sound, or null when none is playing.
     */
    private static SpacecraftFlightSoundInstance spacecraftFlightSound;
    /** Suppress the one Z event that would both open implant UI and type 'z' into chat. */
    private static long suppressChatUntilTick = Long.MIN_VALUE;

    /**
     * Holder of static handlers and state only; never instantiated.
     */
    private ClientEvents() {}

    /** Stores the surgery state sent by the server. */
    public static void setSurgeryActive(boolean active, BlockPos table) {
        surgeryActive = active;
        var mc = Minecraft.getInstance();
        // With no local player, only the static flag is updated and the table position is not
        // stored.
        if (mc.player != null) ImplantData.writeClientSurgery(mc.player, active, table);
    }

    /**
     * Remote control starts only when the payload is active and the drone entity is loaded on the
     * client. An active payload naming an unknown entity changes nothing, since neither branch
     * matches. First person is forced so the view is taken from the drone itself.
     */
    public static void handleDroneRemoteState(ModNetworking.DroneRemoteStatePayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (payload.active()
                && mc.player != null
                && mc.player.level().getEntity(payload.entityId()) instanceof DroneEntity drone) {
            droneRemoteActive = true;
            droneRemoteEntityId = payload.entityId();
            mc.options.setCameraType(CameraType.FIRST_PERSON);
            mc.setCameraEntity(drone);
        } else if (!payload.active()) {
            // The server ended the session, so it is not notified back; only the local camera and
            // flags are reset.
            stopDroneRemote(mc, false);
        }
    }

    /**
     * notifyServer is true when the client itself ends the session (sneak edge, a screen opening,
     * the drone being lost). Action 1 is sent only if a session was really active, so repeated
     * calls send nothing extra.
     */
    private static void stopDroneRemote(Minecraft mc, boolean notifyServer) {
        if (notifyServer && droneRemoteActive) {
            PacketDistributor.sendToServer(new ModNetworking.DroneRemoteActionPayload(1));
        }
        // Restores the player's view before the flags are cleared; the check skips a redundant
        // camera switch.
        if (mc.cameraEntity != mc.player && mc.player != null) mc.setCameraEntity(mc.player);
        droneRemoteActive = false;
        droneRemoteEntityId = -1;
        droneRemoteAttackWasDown = false;
        droneRemoteSneakWasDown = false;
    }
    /**
     * enqueueWork runs the body on the client main thread, where screens may be changed. If
     * another screen is already open or the entity is not a loaded spacecraft, the prompt is
     * dropped and no choice packet is sent.
     */
    public static void handleSpacecraftPrompt(ModNetworking.SpacecraftPromptPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.screen != null) {
                return;
            }
            if (!(mc.player.level().getEntity(payload.entityId()) instanceof SpacecraftEntity)) {
                return;
            }
            // payload.returning() picks the return-to-overworld texts; otherwise the enter texts
            // are shown. The "no" button is always the board-only option.
            MutableComponent title = Component.translatable(payload.returning()
                    ? "screen.generated_mod.return_overworld"
                    : "screen.generated_mod.enter_microcosm");
            MutableComponent message = Component.translatable(payload.returning()
                    ? "message.generated_mod.confirm_return_overworld"
                    : "message.generated_mod.confirm_enter_microcosm");
            MutableComponent yes = Component.translatable(payload.returning()
                    ? "button.generated_mod.return_overworld"
                    : "button.generated_mod.enter_microcosm");
            MutableComponent no = Component.translatable("button.generated_mod.board_only");
            // ConfirmScreen passes true for the yes button and false for the no button. The dialog
            // is closed first, then the answer goes back with the same entity id so the server can
            // match it.
            mc.setScreen(new ConfirmScreen(confirmed -> {
                mc.setScreen(null);
                PacketDistributor.sendToServer(new ModNetworking.SpacecraftChoicePayload(payload.entityId(), confirmed));
            }, title, message, yes, no));
        });
    }


    /**
     * Same dialog pattern as the spacecraft prompt, but it is checked against the block at the
     * payload position. If that block is no longer an energy converter on the client, no dialog
     * appears and no choice is sent.
     */
    public static void handleEnergyConverterPrompt(ModNetworking.EnergyConverterPromptPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            BlockPos pos = payload.pos();
            if (mc.player == null || mc.screen != null) {
                return;
            }
            if (!mc.player.level().getBlockState(pos).is(GeneratedMod.ENERGY_CONVERTER.get())) {
                return;
            }
            MutableComponent title = Component.translatable("screen.generated_mod.converter_return");
            MutableComponent message = Component.translatable("message.generated_mod.confirm_converter_return");
            MutableComponent yes = Component.translatable("button.generated_mod.converter_return");
            MutableComponent no = Component.translatable("button.generated_mod.stay_here");
            mc.setScreen(new ConfirmScreen(confirmed -> {
                mc.setScreen(null);
                // The captured position is echoed back unchanged so the server knows which
                // converter the answer belongs to.
                PacketDistributor.sendToServer(new ModNetworking.EnergyConverterChoicePayload(pos, confirmed));
            }, title, message, yes, no));
        });
    }

    /**
     * Registration hooks go on the mod bus, which fires its registration events once during
     * loading. Per-tick, input, render and logout handlers go on NeoForge.EVENT_BUS, which fires
     * them throughout play.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(ClientEvents::registerKeys);
        modBus.addListener(ClientEvents::registerScreens);
        modBus.addListener(ClientEvents::registerItemColors);
        modBus.addListener(ClientEvents::registerEntityRenderers);
        modBus.addListener(ClientEvents::registerLayerDefinitions);
        modBus.addListener(ClientEvents::registerReloadListeners);
        modBus.addListener(ClientImplantRenderer::attachLayers);
        modBus.addListener(ClientShieldEffectRenderer::onAddLayers);

        var bus = NeoForge.EVENT_BUS;
        bus.addListener(ClientEvents::onClientTick);
        bus.addListener(ClientEvents::onKeyInput);
        bus.addListener(ClientEvents::onMouseButton);
        bus.addListener(ClientEvents::onScreenKeyPressed);
        bus.addListener(ClientEvents::onScreenOpening);
        bus.addListener(ClientDroneSoundManager::onClientTick);
        bus.addListener(ClientDroneSoundManager::onLogout);
        bus.addListener(ClientLaserBeamRenderer::onRenderLevelStage);
        bus.addListener(ClientLaserBeamRenderer::onLogout);
        bus.addListener(ClientFlightAnimation::onRenderPlayerPre);
        bus.addListener(ClientFlightAnimation::onRenderPlayerPost);
        bus.addListener(ClientFlightAnimation::onLogout);
        // 手掌炮渲染。
        bus.addListener(ClientPalmCannonRenderer::onLogout);
        bus.addListener(ClientPalmCannonRenderer::onRenderHand);
        bus.addListener(ClientShieldEffectRenderer::onRenderLevelStage);
        bus.addListener(ClientShieldEffectRenderer::onRenderHand);
        bus.addListener(ClientShieldEffectRenderer::onLogout);
        bus.addListener(ClientImplantRenderer::onRenderHand);
        // 激光长矛手臂渲染。
        bus.addListener(BladeArmRenderer::onRenderPlayerPre);
        bus.addListener(BladeArmRenderer::onRenderPlayerPost);
        bus.addListener(BladeArmRenderer::onRenderHand);
        bus.addListener(ClientEvents::onClientLogout);
        modBus.addListener(ClientPalmCannonRenderer::onAddLayers);
        modBus.addListener(BladeArmRenderer::onAddLayers);

        LOGGER.info("植入体客户端事件已注册：K 键、状态同步、第一/第三人称与实体兜底渲染均已启用");
    }

    private static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        // The cast selects ResourceManagerReloadListener as the lambda's interface, so
        // ClientImplantRenderer.onResourceReload runs after every client resource reload.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> ClientImplantRenderer.onResourceReload());
    }

    /**
     * Registers each of the sixteen mappings declared above so they appear on the controls screen
     * and can be rebound.
     */
    private static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_IMPLANTS);
        event.register(OPEN_IMPLANT_RECIPES);
        event.register(FIRE_LASER);
        event.register(FIRE_PALM_CANNON);
        event.register(TOGGLE_FLIGHT);
        event.register(TOGGLE_IMPLANT);
        event.register(IMPLANT_ATTACK);
        event.register(IMPLANT_MINE);
        event.register(IMPLANT_CONTROL);
        event.register(IMPLANT_CUT);
        event.register(PALM_CANNON_POWER);
        event.register(OPEN_SPACECRAFT_PANEL);
        event.register(START_DRONE_REMOTE);
        event.register(BLADE_THRUST);
        event.register(BLADE_RAISE);
        event.register(BLADE_SPIN);
    }

    private static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GeneratedMod.IMPLANT.get(), ClientImplantRenderer.ImplantEntityRenderer::new);
        event.registerEntityRenderer(GeneratedMod.DRONE.get(), ClientDroneRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SPACECRAFT.get(), ClientSpacecraftRenderer::new);
        event.registerEntityRenderer(GeneratedMod.PIG_HUMAN.get(), PigHumanRenderer::new);
    }

    private static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Registers the baked-model layer that PigHumanRenderer looks up through
        // PigHumanModel.LAYER.
        event.registerLayerDefinition(PigHumanModel.LAYER, PigHumanModel::createBodyLayer);
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(GeneratedMod.IMPLANT_MENU.get(), ImplantScreen::new);
        event.register(GeneratedMod.IMPLANT_WORKBENCH_MENU.get(), ImplantWorkbenchScreen::new);
    }

    private static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // Tint 0 gets a fixed warm colour; all other layers stay untinted.
        event.register((stack, tintIndex) -> tintIndex == 0 ? 0xFFFFDF9F : 0xFFFFFFFF, GeneratedMod.PALM_CANNON.get());
    }

    /**
     * Runs in the Post phase of each client tick and does nothing without a local player. The
     * spacecraft, drone and sound syncs run before any key handling in the same tick.
     */
    private static void onClientTick(ClientTickEvent.Post ignored) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // 每 tick 维持本客户端的手术躺姿。
        ClientSurgicalPoseRenderer.maintainPlayerPoses();
        ClientImplantRenderer.syncFromTrackedEntities();
        syncSpacecraftInput(mc);
        syncDroneRemote(mc);
        syncSpacecraftFlightSound(mc);

        // Each consumeClick loop drains every press queued since the last tick. Presses made while
        // a screen is open are discarded, not kept for later.
        while (OPEN_IMPLANTS.consumeClick()) {
            if (mc.screen == null) {
                requestImplantMenu(mc);
            }
        }
        while (OPEN_IMPLANT_RECIPES.consumeClick()) {
            if (mc.screen == null) {
                mc.setScreen(new ImplantRecipeScreen());
            }
        }
        while (OPEN_SPACECRAFT_PANEL.consumeClick()) {
            // Only the pilot of the ridden spacecraft can open its control screen; passengers'
            // presses are dropped.
            if (mc.screen == null && mc.player.getVehicle() instanceof SpacecraftEntity ship && ship.isPilot(mc.player)) {
                mc.setScreen(new SpacecraftControlScreen(ship));
            }
        }
        while (START_DRONE_REMOTE.consumeClick()) {
            // The remote item may be held in either hand. This only asks the server; the camera
            // switch waits for handleDroneRemoteState.
            if (mc.screen == null && (mc.player.getMainHandItem().is(GeneratedMod.DRONE_REMOTE.get())
                    || mc.player.getOffhandItem().is(GeneratedMod.DRONE_REMOTE.get()))) {
                startDroneRemote(mc);
            }
        }
        // Computed once per tick and shared by the palm-cannon check and the blade inputs.
        boolean bladeEquipped = BladeArmRenderer.isInstalled(mc.player.getId());
        // 未装备激光长矛时发射手掌炮。
        while (FIRE_PALM_CANNON.consumeClick()) {
            if (mc.screen == null && mc.player != null && !bladeEquipped) {
                PacketDistributor.sendToServer(new ModNetworking.PalmCannonInputPayload(
                        mc.player.getYRot(), mc.player.getXRot()));
            }
        }
        // 横扫由 onMouseButton 处理，这里只清空点击。
        while (BLADE_SPIN.consumeClick()) {
        }

        // Most keys below act only with no screen open, so typing in a screen does not trigger
        // actions.
        boolean noScreen = mc.screen == null;
        // Passing false when a screen is open or no blade is installed forces thrust and raise to
        // read as released. For example, if thrust was held and a screen opens, thrust becomes
        // false, differs from bladeThrustWasDown, and a release packet is sent.
        syncBladeInputs(mc, noScreen && bladeEquipped);
        // 切换由 onKeyInput 处理，这里只清空点击。
        while (TOGGLE_IMPLANT.consumeClick()) {
        }
        while (IMPLANT_ATTACK.consumeClick()) {
            if (noScreen) PacketDistributor.sendToServer(new ModNetworking.ImplantModePayload(1));
        }
        while (IMPLANT_MINE.consumeClick()) {
            if (noScreen) PacketDistributor.sendToServer(new ModNetworking.ImplantModePayload(2));
        }
        while (IMPLANT_CONTROL.consumeClick()) {
            if (noScreen) PacketDistributor.sendToServer(new ModNetworking.ImplantModePayload(3));
        }
        while (IMPLANT_CUT.consumeClick()) {
            if (noScreen) PacketDistributor.sendToServer(new ModNetworking.ImplantModePayload(4));
        }

        // 状态键按下沿：只发一次，不做按住连发。
        boolean powerDown = noScreen && PALM_CANNON_POWER.isDown();
        // Fires only on the press edge. Holding the key sends nothing more, and the key must read
        // as up for at least one tick before it can fire again.
        if (powerDown && !powerWasDown) PacketDistributor.sendToServer(ModNetworking.PalmCannonPowerPayload.INSTANCE);
        powerWasDown = powerDown;

        // 激光键心跳：按下沿必发一次；按住期间每 5 tick 再发一次，松开时发送停止。
        boolean down = mc.screen == null && FIRE_LASER.isDown();
        // Heartbeat trace: a press at tick 0 sends and sets 5, then decrements to 4. Ticks 1 to 4
        // count down to 0, and tick 5 sends again. Packets therefore go out at ticks 0, 5, 10 and
        // so on while the key is held.
        if (down) {
            if (!laserWasDown || laserHeartbeat <= 0) {
                PacketDistributor.sendToServer(new ModNetworking.LaserInputPayload(true));
                laserHeartbeat = LASER_HEARTBEAT_TICKS;
            }
            laserHeartbeat--;
        } else {
            // A single stop packet is sent on release. Opening a screen makes down false, so it
            // counts as a release.
            if (laserWasDown) PacketDistributor.sendToServer(new ModNetworking.LaserInputPayload(false));
            laserHeartbeat = 0;
        }
        laserWasDown = down;
    }

    /**
     * Sends a packet only when a state changes: action 0 for thrust and action 3 for raise, each
     * carrying the new held state. Spin (action 1) is sent from onMouseButton instead.
     */
    private static void syncBladeInputs(Minecraft mc, boolean active) {
        boolean thrust = active && BLADE_THRUST.isDown();
        boolean raise = active && BLADE_RAISE.isDown();
        if (thrust != bladeThrustWasDown) PacketDistributor.sendToServer(new ModNetworking.BladeArmInputPayload(0, thrust));
        if (raise != bladeRaiseWasDown) PacketDistributor.sendToServer(new ModNetworking.BladeArmInputPayload(3, raise));
        bladeThrustWasDown = thrust;
        bladeRaiseWasDown = raise;
    }

    /** 装备激光长矛时直接监听原始鼠标侧键发送横扫；遥控无人机时右键改为无人机攻击。 */
    private static void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // Both FIRE_PALM_CANNON and BLADE_SPIN default to mouse button 4. The check uses the raw
        // button, so when a blade is installed the press is cancelled and sent as a spin. Only the
        // press sends; no release packet is sent from here.
        if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_4
                && event.getAction() == GLFW.GLFW_PRESS
                && mc.player != null
                && BladeArmRenderer.isInstalled(mc.player.getId())) {
            event.setCanceled(true);
            PacketDistributor.sendToServer(new ModNetworking.BladeArmInputPayload(1, true));
            bladeSpinWasDown = true;
            return;
        }
        // 遥控中右键发送无人机攻击，并阻止原版处理。
        if (droneRemoteActive && event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT
                && event.getAction() == GLFW.GLFW_PRESS) {
            event.setCanceled(true);
            PacketDistributor.sendToServer(new ModNetworking.DroneRemoteActionPayload(0));
            return;
        }
    }

    /**
     * Only initial presses are handled; repeats and releases are ignored.
     */
    private static void onKeyInput(InputEvent.Key event) {
        if (event.getAction() != GLFW.GLFW_PRESS) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // During surgery Z requests the implant menu and closes chat before it can consume "z".
        if (event.getKey() == GLFW.GLFW_KEY_Z && isSurgeryClientActive(mc)) {
            // Records the current game tick so that onScreenOpening cancels a chat screen opened
            // later in this same tick.
            suppressChatUntilTick = mc.player.level().getGameTime();
            if (mc.screen instanceof ChatScreen) mc.setScreen(null);
            // Drains queued Z clicks so onClientTick does not repeat the request from the same
            // press.
            while (OPEN_IMPLANTS.consumeClick()) {
            }
            LOGGER.info("收到手术状态下的原始 Z 按键，发送植入体界面请求");
            requestImplantMenu(mc);
            return;
        }
        // The raw K toggle is ignored while any screen is open.
        if (mc.screen != null) return;
        if (event.getKey() == GLFW.GLFW_KEY_K) {
            PacketDistributor.sendToServer(ModNetworking.ImplantTogglePayload.INSTANCE);
        }
    }

    /**
     * Covers a Z press that reaches an already open chat screen during surgery. Cancelling the
     * press and closing chat stops it from reaching the screen; the request is then sent instead.
     */
    private static void onScreenKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        if (!(event.getScreen() instanceof ChatScreen)
                || event.getKeyCode() != GLFW.GLFW_KEY_Z) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !isSurgeryClientActive(mc)) return;
        event.setCanceled(true);
        mc.setScreen(null);
        LOGGER.info("手术状态下拦截 ChatScreen 的 Z 按键，准备打开植入体界面");
        while (OPEN_IMPLANTS.consumeClick()) {
        }
        if (isSurgeryClientActive(mc)) {
            requestImplantMenu(mc);
        }
    }

    /** Secondary client-layer guard if a chat screen is opened by some other key-processing path. */
    private static void onScreenOpening(ScreenEvent.Opening event) {
        // Acts only during the game tick recorded by onKeyInput. For example, a Z press at game
        // time 1200 stores 1200, so a chat screen opening during tick 1200 is cancelled, while one
        // opening at 1201 is allowed.
        if (!(event.getNewScreen() instanceof ChatScreen)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || suppressChatUntilTick != mc.player.level().getGameTime()
                || !isSurgeryClientActive(mc)) return;
        event.setCanceled(true);
        while (OPEN_IMPLANTS.consumeClick()) {
        }
        mc.setScreen(null);
        // If onKeyInput already sent a request this tick, requestImplantMenu's per-tick check
        // stops a second packet.
        requestImplantMenu(mc);
    }

    /**
     * Shared by the tick loop and the three Z handlers. The request is sent only during surgery,
     * and at most once per game tick. If two handlers call it at game time 1200, only the first
     * sends. The field's initial Long.MIN_VALUE lets the first request through.
     */
    private static void requestImplantMenu(Minecraft mc) {
        if (mc.player == null || !isSurgeryClientActive(mc)) return;
        long gameTime = mc.player.level().getGameTime();
        if (gameTime == lastImplantOpenRequestTick) return;
        lastImplantOpenRequestTick = gameTime;
        PacketDistributor.sendToServer(ModNetworking.OpenImplantMenuPayload.INSTANCE);
    }

    private static boolean isSurgeryClientActive(Minecraft mc) {
        // A sleeping player also counts as in surgery, even if the server flag is false.
        return surgeryActive || mc.player != null && mc.player.isSleeping();
    }

    private static void startDroneRemote(Minecraft mc) {
        // The crosshair must be on a drone owned by this player. Otherwise an action-bar message
        // is shown (the true argument) and nothing is sent.
        if (mc.hitResult instanceof EntityHitResult hit
                && hit.getEntity() instanceof DroneEntity drone
                && drone.isOwnedBy(mc.player)) {
            PacketDistributor.sendToServer(new ModNetworking.DroneRemoteStartPayload(drone.getId()));
        } else {
            mc.player.displayClientMessage(Component.translatable("message.generated_mod.drone_remote_need_target"), true);
        }
    }

    /**
     * While a session is active, no screen is open and the drone is loaded and alive, this keeps
     * the camera on the drone and sends the full movement state every tick. If any of those
     * conditions fails, the session ends and the server is told, so opening any screen or losing
     * the drone stops remote control.
     */
    private static void syncDroneRemote(Minecraft mc) {
        if (droneRemoteActive && mc.screen == null && mc.player != null
                && mc.player.level().getEntity(droneRemoteEntityId) instanceof DroneEntity drone
                && drone.isAlive()) {
            if (mc.cameraEntity != drone) mc.setCameraEntity(drone);
            // 潜行键按下沿退出遥控。
            boolean sneakDown = mc.options.keyShift.isDown();
            // Only the press edge exits. Sneak held since before the session was entered reads as
            // already down after the first tick and does not end it.
            if (sneakDown && !droneRemoteSneakWasDown) {
                stopDroneRemote(mc, true);
                return;
            }
            droneRemoteSneakWasDown = sneakDown;
            // Uses the player's own rotation, so the drone is aimed with the normal mouse look.
            PacketDistributor.sendToServer(new ModNetworking.DroneRemoteInputPayload(
                    mc.options.keyLeft.isDown(), mc.options.keyRight.isDown(),
                    mc.options.keyUp.isDown(), mc.options.keyDown.isDown(),
                    mc.options.keyJump.isDown(), sneakDown,
                    mc.player.getYRot(), mc.player.getXRot()));
            return;
        }
        if (droneRemoteActive) {
            stopDroneRemote(mc, true);
        }
    }

    /** Keeps the looping flight sound playing while the ridden spacecraft is moving. */
    private static void syncSpacecraftFlightSound(Minecraft minecraft) {
        // Called only from onClientTick after its null check, so player is non-null here. Leaving
        // the craft or the craft stopping ends the sound.
        SpacecraftEntity craft = minecraft.player.getVehicle() instanceof SpacecraftEntity vehicle ? vehicle : null;
        if (craft == null || !craft.isMovingForSound()) {
            stopSpacecraftFlightSound(minecraft);
            return;
        }
        // The sound is restarted only if it is missing, has stopped by itself, or belongs to a
        // different craft. Otherwise the running loop is kept.
        if (spacecraftFlightSound != null && !spacecraftFlightSound.isStopped() && spacecraftFlightSound.isFor(craft)) return;
        stopSpacecraftFlightSound(minecraft);
        spacecraftFlightSound = new SpacecraftFlightSoundInstance(craft);
        minecraft.getSoundManager().play(spacecraftFlightSound);
    }

    /** Stops and forgets the local flight sound. */
    private static void stopSpacecraftFlightSound(Minecraft minecraft) {
        // Safe to call repeatedly: with no sound, nothing is stopped.
        if (spacecraftFlightSound == null) return;
        minecraft.getSoundManager().stop(spacecraftFlightSound);
        spacecraftFlightSound = null;
    }

    /**
     * Sent every tick while piloting with no screen open. Boost reads the physical Ctrl keys
     * directly from the window rather than a rebindable mapping.
     */
    private static void syncSpacecraftInput(Minecraft mc) {
        if (mc.screen == null && mc.player.getVehicle() instanceof SpacecraftEntity ship && ship.isPilot(mc.player)) {
            boolean boost = InputConstants.isKeyDown(mc.getWindow().getWindow(), GLFW.GLFW_KEY_LEFT_CONTROL)
                    || InputConstants.isKeyDown(mc.getWindow().getWindow(), GLFW.GLFW_KEY_RIGHT_CONTROL);
            PacketDistributor.sendToServer(new ModNetworking.SpacecraftInputPayload(
                    mc.options.keyLeft.isDown(), mc.options.keyRight.isDown(),
                    mc.options.keyUp.isDown(), mc.options.keyDown.isDown(), mc.options.keyJump.isDown(), boost));
        }
    }

    private static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // 登出时清空本地按住状态。
        implantWasDown = false;
        powerWasDown = false;
        bladeThrustWasDown = false;
        bladeRaiseWasDown = false;
        bladeSpinWasDown = false;
        // Drain stale clicks.
        while (OPEN_SPACECRAFT_PANEL.consumeClick()) {
        }
        surgeryActive = false;
        // Resetting to Long.MIN_VALUE means no game tick can match, so onScreenOpening stops
        // cancelling chat.
        suppressChatUntilTick = Long.MIN_VALUE;
        stopSpacecraftFlightSound(Minecraft.getInstance());
        ClientImplantRenderer.clearAllVisuals();
    }
}
