/*
 * Wires the client side of the vehicle mod into NeoForge. Registration work (renderers, player
 * layers, key mappings, particles, reload hooks) goes on the mod bus, while tick, input, screen,
 * GUI, player-render and camera listeners go on the game bus. init also fills static hooks on
 * XiGundamEntity and ModNetwork, so entity and network code can read keys, send packets and pass
 * incoming payloads back here. Each client tick turns cockpit key clicks and held keys into
 * GundamActionPayload codes and other payloads; held-state actions are sent only when their state
 * changes. Static fields carry this edge-detection state from tick to tick, and the render-side
 * listeners hide vanilla HUD layers, player parts and the inventory while the local player rides
 * an XiGundamEntity.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.common.ModBlocks;
import cn.ixvemex.generated.gshifthudhud.common.ModEntities;
import cn.ixvemex.generated.gshifthudhud.common.ModItems;
import cn.ixvemex.generated.gshifthudhud.common.ModNetwork;
import cn.ixvemex.generated.gshifthudhud.common.ModParticles;
import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;
import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;
import cn.ixvemex.generated.gshifthudhud.network.FireRiflePayload;
import cn.ixvemex.generated.gshifthudhud.network.FriendlyTagPayload;
import cn.ixvemex.generated.gshifthudhud.network.GundamActionPayload;
import cn.ixvemex.generated.gshifthudhud.network.GundamMovePayload;
import cn.ixvemex.generated.gshifthudhud.network.GundamPositionSyncPayload;
import cn.ixvemex.generated.gshifthudhud.network.JetJumpPayload;
import cn.ixvemex.generated.gshifthudhud.network.LockKeyPayload;
import cn.ixvemex.generated.gshifthudhud.network.ToggleFlightPayload;
import cn.ixvemex.generated.gshifthudhud.network.ToggleUcVisorPayload;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Holds only static listeners plus state shared between the tick, input and render callbacks; no
 * instance is ever created.
 */
public final class ClientSetup {
    /** 独角兽按住 MELEE 期间累计的蓄力 tick 数（上限 60）。 */
    private static int unicornChargeTicks;

    /** 上次同步火神炮状态时所驾驶载具的 id，未驾驶时为 -1。 */
    private static int vulcanVehicleId = -1;

    /**
     * 刚上机时为 true：在 BLOCK 键松开之前忽略它。
     */
    private static boolean suppressUseUntilReleased;

    /**
     * Must be given the mod event bus. Registration listeners go there, while per-tick, input and
     * rendering listeners go on the global NeoForge.EVENT_BUS.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener(ClientSetup::onRegisterRenderers);
        modBus.addListener(ClientSetup::onAddPlayerLayers);
        modBus.addListener(ClientSetup::onRegisterKeyMappings);
        modBus.addListener(ClientSetup::onRegisterParticleProviders);
        modBus.addListener(ClientSetup::onRegisterClientExtensions);
        // On every client resource reload, each cached mesh is invalidated, so no mesh keeps data
        // built from the previous resources.
        modBus.addListener((RegisterClientReloadListenersEvent event) -> event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            GundamMesh.invalidate();
            PenelopeEffectMesh.invalidate();
            BeamShotMesh.invalidate();
            ThrusterFlameMesh.invalidate();
            CockpitSeatMesh.invalidate();
            UcPilotHelmetMesh.invalidate();
        }));
        NeoForge.EVENT_BUS.addListener(ClientSetup::onClientTickPre);
        NeoForge.EVENT_BUS.addListener(ClientSetup::onClientTick);
        NeoForge.EVENT_BUS.addListener(ClientSetup::onScreenOpening);
        NeoForge.EVENT_BUS.addListener(ClientSetup::onInteractionKey);
        NeoForge.EVENT_BUS.addListener(ClientSetup::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(ClientSetup::onInputKey);
        NeoForge.EVENT_BUS.addListener(ClientSetup::onAdjusterKey);
        NeoForge.EVENT_BUS.addListener(ClientSetup::onRenderGuiLayer);
        NeoForge.EVENT_BUS.addListener(ClientSetup::onRenderGui);
        NeoForge.EVENT_BUS.addListener(FirstPersonCockpitSeatRenderer::render);
        NeoForge.EVENT_BUS.addListener(PanoramicCockpitRenderer::render);
        // OmniDisplay compatibility hooks run first and last around each level render stage.
        NeoForge.EVENT_BUS.addListener(
                net.neoforged.bus.api.EventPriority.HIGHEST,
                false,
                net.neoforged.neoforge.client.event.RenderLevelStageEvent.class,
                OmniDisplayCompat::beforeHud);
        // Passing false means neither compat hook is called for a RenderLevelStageEvent that
        // another listener has already cancelled.
        NeoForge.EVENT_BUS.addListener(
                net.neoforged.bus.api.EventPriority.LOWEST,
                false,
                net.neoforged.neoforge.client.event.RenderLevelStageEvent.class,
                OmniDisplayCompat::afterHud);
        NeoForge.EVENT_BUS.addListener(ClientSetup::onRenderPlayer);
        NeoForge.EVENT_BUS.addListener(ClientSetup::onRenderPlayerPost);
        NeoForge.EVENT_BUS.addListener(ClientSetup::onCameraAngles);
        NeoForge.EVENT_BUS.addListener(ClientSetup::onCameraFov);
        NeoForge.EVENT_BUS.addListener(ClientSetup::onCameraDistance);

        // XiGundamEntity polls ascend, boost and maneuver as held state through these suppliers
        // instead of using KeyBindings directly; BOOST clicks are consumed separately in
        // onClientTick for PenelopeEntity.
        XiGundamEntity.ascendKey = KeyBindings.ASCEND::isDown;
        XiGundamEntity.boostKey = KeyBindings.BOOST::isDown;
        XiGundamEntity.maneuverKey = KeyBindings.MANEUVER::isDown;
        // Jet jumps and movement are reported to the server as payloads; the movement payload
        // carries the entity id, position, yaw, pitch and velocity as read at send time.
        XiGundamEntity.jetJumpRequest = maneuver -> PacketDistributor.sendToServer(new JetJumpPayload(maneuver));
        XiGundamEntity.movementSync = gundam -> PacketDistributor.sendToServer(new GundamMovePayload(
                gundam.getId(), gundam.getX(), gundam.getY(), gundam.getZ(),
                gundam.getYRot(), gundam.getXRot(), gundam.getDeltaMovement()));
        XiGundamEntity.clientFx = GundamClientEffects::tickEntity;
        // Picks the seat offset by vehicle type: PenelopeEntity first, then UnicornGundamEntity,
        // and WeaponAdjuster for every other vehicle, including a passenger with no vehicle at
        // all.
        XiGundamEntity.firstPersonSeatOffset = (passenger, base) ->
                passenger.getVehicle() instanceof PenelopeEntity
                        ? PenelopeAdjuster.applyFirstPersonSeatOffset(passenger, base)
                        : passenger.getVehicle() instanceof UnicornGundamEntity
                        ? UnicornAdjuster.applyFirstPersonSeatOffset(passenger, base)
                        : WeaponAdjuster.applyFirstPersonSeatOffset(passenger, base);
        // Incoming lock state, hit confirmations and position syncs from ModNetwork are routed to
        // client handlers through these fields.
        ModNetwork.clientLockStateHandler = ClientLockState::apply;
        ModNetwork.clientHitConfirmHandler = ClientHitIndicator::trigger;
        ModNetwork.clientGundamPositionHandler = ClientSetup::applyGundamPositionSync;
    }

    /**
     * Snaps a synced XiGundamEntity to the payload position. If the payload names the local player
     * as rider, it also dismounts and repositions that player. A payload for an entity that is
     * missing or is not an XiGundamEntity is dropped.
     */
    private static void applyGundamPositionSync(GundamPositionSyncPayload payload) {
        var minecraft = net.minecraft.client.Minecraft.getInstance();
        if (minecraft.level == null
                || !(minecraft.level.getEntity(payload.entityId()) instanceof XiGundamEntity gundam)) {
            return;
        }
        // lerpTo with zero steps plus absMoveTo places the entity at once, and setOldPosAndRot
        // copies that into the previous-tick values, so rendering does not interpolate from the
        // old spot.
        gundam.lerpTo(payload.x(), payload.y(), payload.z(), payload.yaw(), payload.pitch(), 0);
        gundam.absMoveTo(payload.x(), payload.y(), payload.z(), payload.yaw(), payload.pitch());
        gundam.setOldPosAndRot();
        // Only the local player is moved, and they keep their own yaw and pitch; stopRiding is
        // skipped if they are no longer on this vehicle.
        if (minecraft.player != null && minecraft.player.getId() == payload.riderId()) {
            if (minecraft.player.getVehicle() == gundam) {
                minecraft.player.stopRiding();
            }
            minecraft.player.absMoveTo(payload.riderX(), payload.riderY(), payload.riderZ(),
                    minecraft.player.getYRot(), minecraft.player.getXRot());
            minecraft.player.setOldPosAndRot();
        }
    }

    /**
     * Adds the pilot suit and pilot helmet layers to every player model (classic and slim).
     */
    private static void onAddPlayerLayers(EntityRenderersEvent.AddLayers event) {
        // getSkin can return null for a model type without a player renderer, and that skin is
        // then skipped; whether the skin is SLIM is passed on to PilotSuitLayer.
        for (PlayerSkin.Model skin : event.getSkins()) {
            var renderer = (PlayerRenderer) event.getSkin(skin);
            if (renderer != null) {
                renderer.addLayer(new PilotSuitLayer(renderer, skin == PlayerSkin.Model.SLIM));
                renderer.addLayer(new UcPilotHelmetLayer(renderer));
            }
        }
    }

    /**
     * Both dedicated pilot helmets use an empty armor model, so the vanilla armor layer
     * draws nothing for them.
     */
    private static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        // One extension object serves both helmet items, so its lazily built model is created once
        // and shared by both.
        event.registerItem(new IClientItemExtensions() {
            private HumanoidModel<?> emptyArmorModel;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                // Built on first request rather than at registration. HumanoidModel's constructor
                // looks up each of the seven named children, so all of them must exist even though
                // none holds a cube.
                if (emptyArmorModel == null) {
                    MeshDefinition mesh = new MeshDefinition();
                    PartDefinition root = mesh.getRoot();
                    addEmptyArmorPart(root, "head");
                    addEmptyArmorPart(root, "hat");
                    addEmptyArmorPart(root, "body");
                    addEmptyArmorPart(root, "right_arm");
                    addEmptyArmorPart(root, "left_arm");
                    addEmptyArmorPart(root, "right_leg");
                    addEmptyArmorPart(root, "left_leg");
                    // The 16 by 16 texture size has no visible effect, because no cubes are
                    // defined.
                    emptyArmorModel = new HumanoidModel<>(
                            LayerDefinition.create(mesh, 16, 16).bakeRoot());
                }
                return emptyArmorModel;
            }
        }, ModItems.UC_PILOT_HELMET.get(), ModItems.PENELOPE_PILOT_HELMET.get());
    }

    /**
     * Adds a named part with no cubes at the origin, replacing any part of the same name.
     */
    private static void addEmptyArmorPart(PartDefinition root, String name) {
        root.addOrReplaceChild(name, CubeListBuilder.create(), PartPose.ZERO);
    }

    /**
     * Each entity type gets its renderer here; LINEAR_SEAT_RIDER uses InvisibleEntityRenderer, and
     * the linear seat block entity gets its own block entity renderer.
     */
    private static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.XI_GUNDAM.get(), XiGundamRenderer::new);
        event.registerEntityRenderer(ModEntities.PENELOPE.get(), PenelopeRenderer::new);
        event.registerEntityRenderer(ModEntities.UNICORN_GUNDAM.get(), UnicornGundamRenderer::new);
        event.registerEntityRenderer(ModEntities.BEAM_RIFLE_SHOT.get(), BeamRifleShotRenderer::new);
        event.registerEntityRenderer(ModEntities.HOMING_MISSILE.get(), HomingMissileRenderer::new);
        event.registerEntityRenderer(ModEntities.AE_COMPANY_TRADER.get(), AeCompanyTraderRenderer::new);
        event.registerEntityRenderer(ModEntities.LINEAR_SEAT_RIDER.get(), InvisibleEntityRenderer::new);
        event.registerBlockEntityRenderer(ModBlocks.LINEAR_SEAT_ENTITY.get(), LinearSeatBlockEntityRenderer::new);
    }

    /**
     * Only mappings registered here appear in the controls menu and are saved. TOGGLE_UC_VISOR is
     * registered but is not in the cockpit conflict list in onClientTickPre.
     */
    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(KeyBindings.ASCEND);
        event.register(KeyBindings.MANEUVER);
        event.register(KeyBindings.BOOST);
        event.register(KeyBindings.TOGGLE_FLIGHT);
        event.register(KeyBindings.TOGGLE_VIEW);
        event.register(KeyBindings.LOCK_ON);
        event.register(KeyBindings.FULL_BURST);
        event.register(KeyBindings.FUNNEL_MISSILES);
        event.register(KeyBindings.TOGGLE_WEAPON);
        event.register(KeyBindings.VULCAN);
        event.register(KeyBindings.CYCLE_SPEED);
        event.register(KeyBindings.EXIT_GUNDAM);
        event.register(KeyBindings.BLOCK);
        event.register(KeyBindings.MELEE);
        event.register(KeyBindings.TOGGLE_UC_VISOR);
    }

    /**
     * Binds MINOVSKY_STREAK to a sprite-set provider, so the particle draws from its registered
     * sprite set.
     */
    private static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.MINOVSKY_STREAK.get(), MinovskyStreakParticle.Provider::new);
    }

    /**
     * Compares by object identity, not by bound key, so only the exact cockpit mapping objects
     * count; it is a linear scan over the small array.
     */
    private static boolean isCockpitMapping(KeyMapping candidate, KeyMapping[] cockpitKeys) {
        for (KeyMapping mapping : cockpitKeys) {
            if (candidate == mapping) {
                return true;
            }
        }
        return false;
    }

    /**
     * While riding a Gundam, every other mapping bound to the same key as a cockpit control
     * has its clicks drained and is released.
     */
    private static void onClientTickPre(ClientTickEvent.Pre event) {
        // Returns at once unless the local player rides an XiGundamEntity, so vanilla controls
        // work normally on foot.
        var minecraft = net.minecraft.client.Minecraft.getInstance();
        if (minecraft.player == null || !(minecraft.player.getVehicle() instanceof XiGundamEntity)) {
            return;
        }
        // WeaponAdjuster handles its own key conflict before the general drain below.
        WeaponAdjuster.consumeOmniF8Conflict(minecraft);
        // Fourteen cockpit mappings are listed. TOGGLE_UC_VISOR is not among them, so mappings
        // sharing its key are not drained.
        KeyMapping[] cockpitKeys = {
                KeyBindings.ASCEND,
                KeyBindings.MANEUVER,
                KeyBindings.BOOST,
                KeyBindings.TOGGLE_FLIGHT,
                KeyBindings.TOGGLE_VIEW,
                KeyBindings.LOCK_ON,
                KeyBindings.FULL_BURST,
                KeyBindings.FUNNEL_MISSILES,
                KeyBindings.TOGGLE_WEAPON,
                KeyBindings.VULCAN,
                KeyBindings.CYCLE_SPEED,
                KeyBindings.EXIT_GUNDAM,
                KeyBindings.BLOCK,
                KeyBindings.MELEE,
        };
        // Each non-cockpit mapping bound to the same key as any cockpit mapping loses all queued
        // clicks and its held state, so it does nothing while the player is piloting. Cockpit
        // mappings themselves are skipped, so their input is kept.
        for (KeyMapping candidate : minecraft.options.keyMappings) {
            if (isCockpitMapping(candidate, cockpitKeys)) {
                continue;
            }
            for (KeyMapping cockpit : cockpitKeys) {
                if (candidate.same(cockpit)) {
                    while (candidate.consumeClick()) {
                        // Drain the conflicting mapping's queued clicks.
                    }
                    candidate.setDown(false);
                    // One match is enough; the inner loop stops once the mapping is cleared.
                    break;
                }
            }
        }
    }

    /**
     * The last block state sent to the server, so action 4 or 5 is sent only when it changes.
     */
    private static boolean blockStateSent;
    /**
     * Whether the player was riding on the previous tick; a change from false to true marks
     * boarding.
     */
    private static boolean wasDriving;
    /**
     * The last vulcan state sent; it is paired with vulcanVehicleId to detect changes.
     */
    private static boolean vulcanStateSent;
    /**
     * True while a held MELEE charge on an UnicornGundamEntity is in progress; its release fires
     * the rifle.
     */
    private static boolean unicornAttackDown;

    /** 锁定键按下期间记录的 tick 数，松开时区分短按/长按。 */
    private static int lockKeyTicks;
    /**
     * Set by a LOCK_ON press in onInputKey and cleared on release; while it is set, onClientTick
     * counts ticks.
     */
    private static boolean lockKeyDown;

    /**
     * Handles cockpit input once per client tick. Click-driven keys are drained with consumeClick
     * loops, held keys are compared with the last sent state, and each send depends on the current
     * vehicle and its control lock.
     */
    private static void onClientTick(ClientTickEvent.Post event) {
        var minecraft = net.minecraft.client.Minecraft.getInstance();
        ClientHitIndicator.tick();
        // Counts up to 10 and then stops, so on release lockKeyTicks >= 10 means the key was held
        // at least ten ticks. For example, 4 ticks gives a short press, while 25 ticks stays at 10
        // and gives a long press.
        if (lockKeyDown && lockKeyTicks < 10) lockKeyTicks++;
        while (KeyBindings.LOCK_ON.consumeClick()) {
            // Press and release are tracked in onInputKey; the click queue is only drained here.
        }
        // Clicks made while a screen is open, or before a player exists, are consumed and
        // discarded rather than left queued; a toggle is sent only while either dedicated helmet
        // is worn.
        while (KeyBindings.TOGGLE_UC_VISOR.consumeClick()) {
            if (minecraft.player == null
                    || minecraft.screen != null) {
                continue;
            }
            ItemStack helmet = minecraft.player.getItemBySlot(EquipmentSlot.HEAD);
            if (helmet.is(ModItems.UC_PILOT_HELMET.get())
                    || helmet.is(ModItems.PENELOPE_PILOT_HELMET.get())) {
                PacketDistributor.sendToServer(new ToggleUcVisorPayload());
            }
        }
        // UnicornGundamEntity gets action 10 instead of ToggleFlightPayload. Clicks made while
        // locked or not riding are consumed without effect.
        while (KeyBindings.TOGGLE_FLIGHT.consumeClick()) {
            if (minecraft.player != null
                    && minecraft.player.getVehicle() instanceof XiGundamEntity gundam
                    && !gundam.isControlLocked()) {
                if (gundam instanceof UnicornGundamEntity) {
                    PacketDistributor.sendToServer(new GundamActionPayload(10));
                } else {
                    PacketDistributor.sendToServer(new ToggleFlightPayload());
                }
            }
        }
        // Only PenelopeEntity uses BOOST clicks here. For other vehicles the clicks are drained,
        // and BOOST acts only as held state through XiGundamEntity.boostKey.
        while (KeyBindings.BOOST.consumeClick()) {
            if (minecraft.player != null
                    && minecraft.player.getVehicle() instanceof PenelopeEntity penelope
                    && !penelope.isControlLocked()) {
                PacketDistributor.sendToServer(new GundamActionPayload(8));
            }
        }
        // The camera toggle stays on the client; nothing is sent to the server.
        while (KeyBindings.TOGGLE_VIEW.consumeClick()) {
            if (minecraft.player != null
                    && minecraft.player.getVehicle() instanceof XiGundamEntity gundam
                    && !gundam.isControlLocked()) {
                GundamClientEffects.toggleCamera(minecraft);
            }
        }
        // Full burst sends action 11 for UnicornGundamEntity and 0 for any other XiGundamEntity.
        while (KeyBindings.FULL_BURST.consumeClick()) {
            if (minecraft.player != null
                    && minecraft.player.getVehicle() instanceof XiGundamEntity gundam
                    && !gundam.isControlLocked()) {
                PacketDistributor.sendToServer(new GundamActionPayload(
                        gundam instanceof UnicornGundamEntity ? 11 : 0));
            }
        }
        // Each of these sends its fixed action code once per click, behind the same riding and
        // lock checks.
        sendCockpitAction(minecraft, KeyBindings.FUNNEL_MISSILES, 7);
        sendCockpitAction(minecraft, KeyBindings.TOGGLE_WEAPON, 1);
        sendCockpitAction(minecraft, KeyBindings.CYCLE_SPEED, 2);
        sendCockpitAction(minecraft, KeyBindings.EXIT_GUNDAM, 3);
        // Runs before the boarding check below, so MELEE is not affected by the BLOCK suppression.
        sendPrimaryAttack(minecraft);
        // driven is the ridden XiGundamEntity, or null; the suppression, vulcan and block logic
        // below all depend on it.
        XiGundamEntity driven = minecraft.player != null
                && minecraft.player.getVehicle() instanceof XiGundamEntity gundam ? gundam : null;
        boolean driving = driven != null;
        // 刚上机时 BLOCK 可能仍被按着：在它松开之前一律忽略。
        if (driving && !wasDriving) {
            suppressUseUntilReleased = true;
            while (KeyBindings.BLOCK.consumeClick()) {
                // Drain and ignore an already-held block key on boarding.
            }
            // Resetting blockStateSent makes the first real press after boarding send action 4.
            blockStateSent = false;
        } else if (!driving) {
            // Leaving the vehicle clears suppression and the sent block state, so neither carries
            // over into the next boarding.
            suppressUseUntilReleased = false;
            blockStateSent = false;
        }
        // 按键真正松开后立即解除抑制。
        if (suppressUseUntilReleased) {
            while (KeyBindings.BLOCK.consumeClick()) {
                // Keep draining; clicks queued while held should never fire.
            }
            // Suppression ends on the first tick the key reads as up, and on that same tick the
            // block logic below already sees blocking as false.
            if (!KeyBindings.BLOCK.isDown()) {
                suppressUseUntilReleased = false;
            }
        }
        // Updated only after the boarding check, since updating it earlier would hide the boarding
        // edge.
        wasDriving = driving;
        // For example, holding VULCAN while boarding entity 42 changes the id from -1 to 42 and
        // the state to true, so 12 is sent, and releasing then sends 13. Dismounting while holding
        // resets both fields but sends nothing, because driven is null. Switching straight to
        // another vehicle re-sends the current state.
        int currentVulcanVehicleId = driven == null ? -1 : driven.getId();
        boolean vulcan = driven != null && !driven.isControlLocked()
                && KeyBindings.VULCAN.isDown();
        if (currentVulcanVehicleId != vulcanVehicleId || vulcan != vulcanStateSent) {
            vulcanVehicleId = currentVulcanVehicleId;
            vulcanStateSent = vulcan;
            if (driven != null) {
                PacketDistributor.sendToServer(new GundamActionPayload(vulcan ? 12 : 13));
            }
        }
        // 佩内洛佩：每次点击 BLOCK 发送动作 9（臂部光束）。
        // 其他机体：按住 BLOCK 发送 4，松开发送 5。
        boolean penelopeArmBeam = !suppressUseUntilReleased && driven instanceof PenelopeEntity
                && KeyBindings.BLOCK.consumeClick();
        // consumeClick in the condition takes at most one click per tick, so several quick clicks
        // spread over successive ticks, each sending one action 9. Suppression is checked first,
        // so no click is taken while it is active.
        if (penelopeArmBeam) {
            PacketDistributor.sendToServer(new GundamActionPayload(9));
        }
        boolean blocking = !suppressUseUntilReleased && driven != null
                && !(driven instanceof PenelopeEntity) && KeyBindings.BLOCK.isDown();
        // Edge-triggered: with BLOCK held across ticks, only the first tick sends 4, and the first
        // tick it is up sends 5. The control lock is not checked for this state.
        if (blocking != blockStateSent) {
            blockStateSent = blocking;
            PacketDistributor.sendToServer(new GundamActionPayload(blocking ? 4 : 5));
        }
        // Lock-view aiming and driver effects run last, after all input for the tick is handled.
        updateThirdPersonLockView(minecraft);
        GundamClientEffects.tickDriver(minecraft);
    }

    /**
     * 第三人称下，每个客户端 tick 把驾驶员的朝向对准锁定目标的中心（以座舱眼位为原点）。
     */
    private static void updateThirdPersonLockView(net.minecraft.client.Minecraft minecraft) {
        // Acts only in third person, while riding, with a live locked target; in first person the
        // player aims freely.
        if (minecraft.player == null || minecraft.options.getCameraType().isFirstPerson()) {
            return;
        }
        if (!(minecraft.player.getVehicle() instanceof XiGundamEntity gundam)) {
            return;
        }
        var target = ClientLockState.lockedTarget();
        if (target == null || target.isRemoved() || !target.isAlive()) {
            return;
        }
        // The origin is the cockpit eye position at partial tick 1, that is, at the current tick's
        // position.
        var cameraOrigin = gundam.getCockpitSeatEyePosition(minecraft.player, 1f);
        var direction = target.getBoundingBox().getCenter().subtract(cameraOrigin);
        double horizontal = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        // A target sitting on the eye position gives no direction, so the view is left unchanged.
        if (direction.lengthSqr() < 1e-6) {
            return;
        }
        // For example, a target 5 blocks along +z gives atan2(5, 0) = 90 and yaw 0, and one along
        // -x gives 180 and yaw 90. Pitch is negative for targets above: 3 up and 4 across gives
        // -36.87 degrees. horizontal is floored at 1e-6, so a target straight overhead gives close
        // to -90.
        float yaw = (float) (Math.toDegrees(Math.atan2(direction.z, direction.x)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(direction.y, Math.max(1e-6, horizontal)));
        minecraft.player.setYRot(yaw);
        minecraft.player.setXRot(Mth.clamp(pitch, -90f, 90f));
        // The previous-rotation values are set too, so rendering does not interpolate between the
        // old and new angles.
        minecraft.player.yRotO = yaw;
        minecraft.player.xRotO = minecraft.player.getXRot();
    }

    /**
     * Drains every queued click of the mapping. Each click sends the action only while riding an
     * unlocked XiGundamEntity; clicks made otherwise are lost.
     */
    private static void sendCockpitAction(net.minecraft.client.Minecraft minecraft, KeyMapping mapping, int action) {
        while (mapping.consumeClick()) {
            if (minecraft.player != null
                    && minecraft.player.getVehicle() instanceof XiGundamEntity gundam
                    && !gundam.isControlLocked()) {
                PacketDistributor.sendToServer(new GundamActionPayload(action));
            }
        }
    }

    /**
     * 独角兽非剑模式：按住 MELEE 蓄力，松开时开火。其他情况：每次点击 MELEE 挥剑或开火。
     */
    private static void sendPrimaryAttack(net.minecraft.client.Minecraft minecraft) {
        // unicorn is set only when riding an UnicornGundamEntity; in sword mode it falls through
        // to the click handling used by other vehicles.
        var unicorn = minecraft.player != null
                && minecraft.player.getVehicle() instanceof UnicornGundamEntity value
                ? value : null;
        if (unicorn != null && !unicorn.isSwordMode()) {
            // down also turns false when the vehicle locks, starts a weapon animation or blocks.
            // That counts as a release and tries to fire, and fireCurrentRifle then refuses if the
            // vehicle is animating or blocking.
            boolean down = KeyBindings.MELEE.isDown() && !unicorn.isControlLocked()
                    && !unicorn.isWeaponAnimating() && !unicorn.isBlocking();
            // On the press edge, action 14 is sent once and the charge count restarts from zero.
            if (down && !unicornAttackDown) {
                unicornAttackDown = true;
                unicornChargeTicks = 0;
                PacketDistributor.sendToServer(new GundamActionPayload(14));
            }
            if (down) {
                // The press tick is counted, so a one-tick tap fires with 1. Held for 30 ticks,
                // the shot fires with 30; held for 90 ticks, the count stops at 60.
                unicornChargeTicks = Math.min(60, unicornChargeTicks + 1);
            }
            if (!down && unicornAttackDown) {
                unicornAttackDown = false;
                fireCurrentRifle(minecraft, unicorn, unicornChargeTicks);
                unicornChargeTicks = 0;
            }
            while (KeyBindings.MELEE.consumeClick()) {
                // Discard queued clicks; the held state drives charging here.
            }
            return;
        }
        // Leaving the charge mode mid-hold, by switching to sword mode or dismounting, drops the
        // charge without firing.
        if (unicornAttackDown) {
            unicornAttackDown = false;
            unicornChargeTicks = 0;
        }
        while (KeyBindings.MELEE.consumeClick()) {
            if (minecraft.player != null
                    && minecraft.player.getVehicle() instanceof XiGundamEntity gundam
                    && !gundam.isControlLocked()) {
                // Sword mode sends action 6 per click; otherwise each click fires an uncharged
                // shot with zero charge ticks.
                if (gundam.isSwordMode()) {
                    PacketDistributor.sendToServer(new GundamActionPayload(6));
                    continue;
                }
                fireCurrentRifle(minecraft, gundam, 0);
            }
        }
    }

    /**
     * Fires from the mesh's muzzle along the player's look direction; chargeTicks passes through
     * unchanged.
     */
    private static void fireCurrentRifle(net.minecraft.client.Minecraft minecraft,
                                         XiGundamEntity gundam, int chargeTicks) {
        // No shot is fired while the vehicle is animating a weapon or blocking.
        if (gundam.isWeaponAnimating() || gundam.isBlocking() || minecraft.player == null) {
            return;
        }
        var direction = minecraft.player.getLookAngle().normalize();
        var forward = Vec3.directionFromRotation(0.0F, gundam.getYRot());
        // Shots must point into the vehicle's forward half. forward is the vehicle's horizontal
        // facing, and a negative dot product means more than 90 degrees off; exactly 90 degrees is
        // still allowed. The refusal message goes to the action bar.
        if (direction.dot(forward) < 0.0) {
            minecraft.player.displayClientMessage(
                    Component.translatable("message.g_shift_hud_hud.cannot_fire_backward"), true);
            return;
        }
        // The mesh is looked up by vehicle type. A null mesh leaves no muzzle position, so nothing
        // is sent.
        var mesh = gundam instanceof PenelopeEntity penelope ? GundamMesh.get(penelope)
                : gundam instanceof UnicornGundamEntity unicorn ? GundamMesh.get(unicorn) : GundamMesh.get();
        if (mesh == null) {
            return;
        }
        // The muzzle position is resolved at partial tick 1 for the given aim direction.
        var muzzle = mesh.rifleMuzzleWorld(gundam, 1f, direction);
        PacketDistributor.sendToServer(new FireRiflePayload(
                muzzle.x, muzzle.y, muzzle.z, direction.x, direction.y, direction.z, chargeTicks));
    }

    /**
     * 锁定键：按下时开始计时，松开时发送是否为长按以及是否锁定友军。
     */
    private static void onInputKey(InputEvent.Key event) {
        // Called for every raw key event; only LOCK_ON presses and releases made outside screens
        // and while not control-locked are used.
        var minecraft = net.minecraft.client.Minecraft.getInstance();
        if (minecraft.player == null || minecraft.screen != null) {
            return;
        }
        if (minecraft.player.getVehicle() instanceof XiGundamEntity gundam && gundam.isControlLocked()) {
            return;
        }
        if (!KeyBindings.LOCK_ON.matches(event.getKey(), event.getScanCode())) {
            return;
        }
        // Repeat events match neither branch, so holding the key does not restart the counter; a
        // release with no recorded press is ignored.
        if (event.getAction() == GLFW.GLFW_PRESS) {
            lockKeyDown = true;
            lockKeyTicks = 0;
        } else if (event.getAction() == GLFW.GLFW_RELEASE && lockKeyDown) {
            lockKeyDown = false;
            // The friendly-lock flag comes from the adjuster that matches the vehicle type, with
            // WeaponAdjuster as the default, including when not riding.
            boolean lockFriendly = minecraft.player != null
                    && minecraft.player.getVehicle() instanceof PenelopeEntity
                    ? PenelopeAdjuster.lockFriendlyMobs()
                    : minecraft.player != null
                    && minecraft.player.getVehicle() instanceof UnicornGundamEntity
                    ? UnicornAdjuster.lockFriendlyMobs()
                    : WeaponAdjuster.lockFriendlyMobs();
            // The counter is read at release time; onClientTick caps it at the 10-tick threshold.
            PacketDistributor.sendToServer(new LockKeyPayload(lockKeyTicks >= 10, lockFriendly));
            lockKeyTicks = 0;
        }
    }

    /** 手持友军标签与实体交互时，把目标发给服务器并取消原版交互。 */
    private static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only the client copy of the event acts; the tagging is reported through
        // FriendlyTagPayload.
        if (!event.getLevel().isClientSide()) {
            return;
        }
        if (!event.getItemStack().is(ModItems.FRIENDLY_TAG.get())) {
            return;
        }
        PacketDistributor.sendToServer(new FriendlyTagPayload(event.getTarget().getId()));
        // Cancelling with SUCCESS stops the normal entity interaction while still reporting it as
        // handled.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * 驾驶高斯时取消原版的攻击与使用交互，并且不播放挥手动画。
     * 未驾驶时普通交互不受影响。
     */
    private static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        // When the player is not riding an XiGundamEntity, every interaction is left alone.
        var minecraft = net.minecraft.client.Minecraft.getInstance();
        if (minecraft.player == null
                || !(minecraft.player.getVehicle() instanceof XiGundamEntity)) {
            return;
        }
        // Attack and use are cancelled without a hand swing; pick-block triggers are not
        // cancelled.
        if (event.isAttack() || event.isUseItem()) {
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }

    /**
     * 在玩家正在驾驶一台高斯机、新屏幕是 InventoryScreen 的 E 菜单时，把它取消——
     * 其他 GUI 不受影响。
     */
    private static void onScreenOpening(net.neoforged.neoforge.client.event.ScreenEvent.Opening event) {
        // Only the player inventory screen is blocked; containers and other screens still open
        // while riding.
        var minecraft = net.minecraft.client.Minecraft.getInstance();
        if (minecraft.player == null
                || !(minecraft.player.getVehicle() instanceof XiGundamEntity)) {
            return;
        }
        if (event.getNewScreen() instanceof InventoryScreen) {
            event.setCanceled(true);
        }
    }

    /**
     * 按键事件转交 WeaponAdjuster 处理。
     */
    private static void onAdjusterKey(InputEvent.Key event) {
        // Receives every key event, whether riding or not and with or without a screen open; any
        // filtering is left to WeaponAdjuster.
        WeaponAdjuster.onKey(event);
    }

    /**
     * 驾驶时隐藏原版快捷栏、血量、护甲、饥饿、载具血量、经验条、等级与物品名 HUD 层。
     */
    private static void onRenderGuiLayer(RenderGuiLayerEvent.Pre event) {
        // Layers not listed here, such as the crosshair, still render while riding.
        var minecraft = net.minecraft.client.Minecraft.getInstance();
        if (minecraft.player == null
                || !(minecraft.player.getVehicle() instanceof XiGundamEntity)) {
            return;
        }
        var layer = event.getName();
        if (VanillaGuiLayers.HOTBAR.equals(layer)
                || VanillaGuiLayers.PLAYER_HEALTH.equals(layer)
                || VanillaGuiLayers.ARMOR_LEVEL.equals(layer)
                || VanillaGuiLayers.FOOD_LEVEL.equals(layer)
                || VanillaGuiLayers.VEHICLE_HEALTH.equals(layer)
                || VanillaGuiLayers.EXPERIENCE_BAR.equals(layer)
                || VanillaGuiLayers.EXPERIENCE_LEVEL.equals(layer)
                || VanillaGuiLayers.SELECTED_ITEM_NAME.equals(layer)) {
            event.setCanceled(true);
        }
    }

    /**
     * 驾驶时绘制座舱 HUD、锁定标记与命中提示。
     */
    private static void onRenderGui(RenderGuiEvent.Post event) {
        // Later draws go on top, in this order: cockpit HUD, lock-on marks, then the hit
        // indicator.
        var minecraft = net.minecraft.client.Minecraft.getInstance();
        if (minecraft.player == null
                || !(minecraft.player.getVehicle() instanceof XiGundamEntity)) {
            return;
        }
        // The HUD mode comes from the adjuster matching the vehicle type. The compat or standalone
        // HUD is used only in first person with a mode other than GUNDAM; otherwise CockpitHud
        // draws the full HUD.
        var hudMode = minecraft.player.getVehicle() instanceof PenelopeEntity
                ? PenelopeAdjuster.hudMode()
                : minecraft.player.getVehicle() instanceof UnicornGundamEntity
                ? UnicornAdjuster.hudMode() : WeaponAdjuster.hudMode();
        if (minecraft.options.getCameraType().isFirstPerson()
                && hudMode != WeaponAdjuster.HudMode.GUNDAM) {
            if (OmniDisplayCompat.willRenderFirstPersonHud()) {
                // OmniDisplay draws the first-person HUD; only our readouts are added.
                CockpitHud.renderReadouts(event.getGuiGraphics());
            } else {
                // Without OmniDisplay, draw our standalone HUD instead.
                StandaloneOmniHud.render(event.getGuiGraphics());
            }
        } else {
            CockpitHud.render(event.getGuiGraphics());
        }
        LockOnHud.render(event.getGuiGraphics());
        // 命中提示最后绘制，位于其他 HUD 之上。
        ClientHitIndicator.render(event.getGuiGraphics());
    }

    /**
     * 驾驶高斯时不渲染玩家。戴着专用头盔且面罩闭合时，隐藏玩家模型的头部与帽子层。
     */
    private static void onRenderPlayer(net.neoforged.neoforge.client.event.RenderPlayerEvent.Pre event) {
        // Applies to any player riding an XiGundamEntity, not only the local one, so pilots are
        // never drawn.
        if (event.getEntity().getVehicle() instanceof XiGundamEntity) {
            event.setCanceled(true);
            return;
        }
        // With the visor closed the helmet covers the head, so the head and hat parts are hidden.
        var head = event.getEntity().getItemBySlot(EquipmentSlot.HEAD);
        // The model belongs to the renderer and is reused for every player it draws, which is why
        // onRenderPlayerPost restores head and hat visibility.
        if (isDedicatedHelmet(head) && cn.ixvemex.generated.gshifthudhud.common.UcPilotHelmetItem.isVisorClosed(head)) {
            ((net.minecraft.client.model.PlayerModel<?>) event.getRenderer().getModel()).head.visible = false;
            ((net.minecraft.client.model.PlayerModel<?>) event.getRenderer().getModel()).hat.visible = false;
        }
    }

    /** 渲染后恢复头部与帽子层的可见性，避免影响下一个被渲染的玩家。 */
    private static void onRenderPlayerPost(net.neoforged.neoforge.client.event.RenderPlayerEvent.Post event) {
        ((net.minecraft.client.model.PlayerModel<?>) event.getRenderer().getModel()).head.visible = true;
        ((net.minecraft.client.model.PlayerModel<?>) event.getRenderer().getModel()).hat.visible = true;
    }

    /**
     * True for either dedicated pilot helmet; an empty stack matches neither.
     */
    private static boolean isDedicatedHelmet(ItemStack head) {
        return head.is(ModItems.UC_PILOT_HELMET.get()) || head.is(ModItems.PENELOPE_PILOT_HELMET.get());
    }

    /** 第一人称下按冲刺混合值给相机加侧倾（横向）和俯仰（前后）。 */
    private static void onCameraAngles(net.neoforged.neoforge.client.event.ViewportEvent.ComputeCameraAngles event) {
        // Skips unless in first person, the camera is the local player, and that player rides an
        // XiGundamEntity.
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (!mc.options.getCameraType().isFirstPerson() || mc.player == null) {
            return;
        }
        if (event.getCamera().getEntity() != mc.player) {
            return;
        }
        if (!(mc.player.getVehicle() instanceof XiGundamEntity gundam)) {
            return;
        }
        // Each dash blend is interpolated from its previous-tick value using the partial tick, so
        // the tilt changes smoothly between ticks.
        float partialTick = (float) event.getPartialTick();
        float side = Mth.lerp(partialTick, gundam.dashSideBlendO, gundam.dashSideBlend);
        float forward = Mth.lerp(partialTick, gundam.dashForwardBlendO, gundam.dashForwardBlend);
        float backward = Mth.lerp(partialTick, gundam.dashBackwardBlendO, gundam.dashBackwardBlend);
        // For example, a full side blend of 1 adds -10 degrees of roll. Forward 1 adds 4 degrees
        // of pitch and backward 1 subtracts 4, so both at once cancel; pitch is clamped to plus or
        // minus 90.
        event.setRoll(event.getRoll() + side * -10f);
        event.setPitch(Mth.clamp(event.getPitch() + forward * 4f - backward * 4f, -90f, 90f));
    }

    /**
     * 第一人称：把相机放到座舱眼位。
     * 第三人称：按机型施加相机偏移。
     */
    private static void onCameraFov(net.neoforged.neoforge.client.event.ViewportEvent.ComputeFov event) {
        // The FOV value is never changed here; the event serves only as a per-frame hook to move
        // the camera.
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null || event.getCamera().getEntity() != mc.player) {
            return;
        }
        if (!(mc.player.getVehicle() instanceof XiGundamEntity gundam)) {
            return;
        }
        if (mc.options.getCameraType().isFirstPerson()) {
            // In first person the camera is placed at the cockpit eye position for this frame's
            // partial tick.
            event.getCamera().setPosition(gundam.getCockpitSeatEyePosition(
                    mc.player, (float) event.getPartialTick()));
        } else {
            if (gundam instanceof PenelopeEntity) {
                cn.ixvemex.generated.gshifthudhud.client.PenelopeAdjuster
                        .applyThirdPersonCameraOffset(event.getCamera());
            } else if (gundam instanceof UnicornGundamEntity) {
                cn.ixvemex.generated.gshifthudhud.client.UnicornAdjuster
                        .applyThirdPersonCameraOffset(event.getCamera());
            } else {
                cn.ixvemex.generated.gshifthudhud.client.WeaponAdjuster
                        .applyThirdPersonCameraOffset(event.getCamera());
            }
        }
    }

    /** 驾驶时第三人称相机距离至少为机体高度的两倍。 */
    private static void onCameraDistance(
            net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent event) {
        // Uses the camera entity, which may differ from the player, and applies only when that
        // entity rides an XiGundamEntity.
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.getCameraEntity() == null) {
            return;
        }
        if (!(mc.getCameraEntity().getVehicle() instanceof XiGundamEntity gundam)) {
            return;
        }
        // For example, a vehicle 8 blocks tall gives a minimum of 16, so a distance of 4 becomes
        // 16, while a larger distance such as 20 is kept.
        float min = gundam.getBbHeight() * 2f;
        event.setDistance(Math.max(event.getDistance(), min));
    }

    /**
     * The private constructor leaves the class as a holder of static listeners only.
     */
    private ClientSetup() {}
}
