/*
 * Client-side driver for a set of timed cinematic casts. On the mod bus it registers one HUD
 * overlay per cinematic. On the game bus it locks the local player's movement, hotbar and item
 * keys while a cinematic is active, hides other GUI layers and the first-person hand, lifts
 * levitating casters, and tints and pulls in fog from the local cast's elapsed time. Each client
 * tick it advances every state class's clock, then pins each active caster's facing and spawns
 * phase-timed particles around it. `lockedHotbarSlot` is shared by the pre-tick, post-tick and
 * logout handlers, and logout clears every state class.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.EABeamDustOptions;

import com.mojang.blaze3d.shaders.FogShape;

import java.util.Random;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Vector3f;

/**
 * Apart from the static `RNG`, `lockedHotbarSlot` and the nested levitation flag, nothing here
 * holds state. Every entry point is a static event handler or a helper those handlers call.
 */
public class RhongomyniadClientEvents {

    /**
     * Each overlay id is used twice: registered in `onRegisterGuiLayers` and matched in
     * `onRenderGuiLayerPre`. Keeping one constant per overlay keeps the registration and the GUI
     * whitelist in step if a path changes.
     */
    private static final ResourceLocation OVERLAY_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "rhongomyniad_cinematic");
    private static final ResourceLocation EA_OVERLAY_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "ea_cinematic");
    private static final ResourceLocation EXCALIBUR_OVERLAY_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "excalibur_cinematic");
    private static final ResourceLocation REMOTE_VICTORY_OVERLAY_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "remote_victory_cinematic");
    private static final ResourceLocation LION_KING_OVERLAY_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "lion_king_rhongomyniad_cinematic");
    private static final ResourceLocation ISHTAR_OVERLAY_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "ishtar_venus_cinematic");
    private static final ResourceLocation CALADBOLG_OVERLAY_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "caladbolg_cinematic");
    private static final ResourceLocation UBW_OVERLAY_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "ubw_cinematic");
    private static final ResourceLocation BABYLON_DOMINION_OVERLAY_ID =
            ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "babylon_dominion_cinematic");
    /**
     * One unseeded generator serves every particle helper. The scatter is purely visual, so no
     * code depends on repeatable values.
     */
    private static final Random RNG = new Random();

    /** Local player is in any cinematic that grabs the camera + locks movement. */
    public static boolean isLocalCinematicCasting() {
        // True as soon as any state class reports the local player in its cinematic. The UBW check
        // asks about the cutscene rather than casting. `onMovementInput` uses this narrower test,
        // so movement is locked only for these casts.
        return ClientRhongomyniadState.isLocalPlayerCasting()
                || ClientLionKingRhongomyniadState.isLocalPlayerCasting()
                || ClientIshtarVenusState.isLocalPlayerCasting()
                || ClientEaCinematicState.isLocalPlayerCasting()
                || ClientExcaliburCinematicState.isLocalPlayerCasting()
                || ClientRemoteVictoryCinematicState.isLocalPlayerCasting()
                || ClientCaladbolgState.isLocalPlayerCasting()
                || ClientBabylonDominionState.isLocalPlayerCasting()
                || ClientUbwState.isLocalPlayerInCutscene();
    }

    /** Broader cinematic lock: also includes the EA sword summon finale. */
    public static boolean isLocalAnimationLocked() {
        // Used by the scroll, key and hotbar-slot locks. During the EA summon finale alone, the
        // player can still walk (`onMovementInput` uses the narrower test) but cannot change slot
        // or use the item keys.
        return isLocalCinematicCasting() || EaSwordClientEvents.isSummonFinalePlaying();
    }

    /** Hotbar slot locked to this value while cinematic lock is active. */
    private static int lockedHotbarSlot = -1;

    // ---------- Mod event bus ----------

    @EventBusSubscriber(modid = "mod_47ef859b", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ModBusEvents {
        /**
         * Nine overlays are registered above all vanilla layers. During a cinematic
         * `onRenderGuiLayerPre` cancels every layer except the active cinematic's own, so only
         * that overlay is drawn.
         */
        @SubscribeEvent
        public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
            event.registerAboveAll(OVERLAY_ID, RhongomyniadHudOverlay.INSTANCE);
            event.registerAboveAll(LION_KING_OVERLAY_ID, LionKingRhongomyniadHudOverlay.INSTANCE);
            event.registerAboveAll(ISHTAR_OVERLAY_ID, IshtarVenusHudOverlay.INSTANCE);
            event.registerAboveAll(EA_OVERLAY_ID, EaHudOverlay.INSTANCE);
            event.registerAboveAll(EXCALIBUR_OVERLAY_ID, ExcaliburHudOverlay.INSTANCE);
            event.registerAboveAll(REMOTE_VICTORY_OVERLAY_ID, RemoteVictoryHudOverlay.INSTANCE);
            event.registerAboveAll(CALADBOLG_OVERLAY_ID, CaladbolgHudOverlay.INSTANCE);
            event.registerAboveAll(UBW_OVERLAY_ID, UbwHudOverlay.INSTANCE);
            event.registerAboveAll(BABYLON_DOMINION_OVERLAY_ID, BabylonDominionHudOverlay.INSTANCE);
        }
    }

    // ---------- Game bus ----------

    @EventBusSubscriber(modid = "mod_47ef859b", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
    public static class ForgeBusEvents {

        // Levitating casters (Lion King / Babylon Dominion) are rendered lifted:
        // the Pre/Post pair pushes/pops a PoseStack translate by the cast's
        // levitation offset.
        private static boolean lionKingLevitationPushed = false;

        /**
         * Reads the levitation offset of the player being rendered and, if it is noticeable,
         * raises the whole model by that amount for this one render.
         */
        @SubscribeEvent
        public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
            // Cleared on every Pre so the flag describes only the player about to be drawn.
            // `onRenderPlayerPost` for that same render then pops only what was pushed here.
            lionKingLevitationPushed = false;
            double levY = 0.0;
            // Both the Lion King and Babylon Dominion casts lift their caster.
            // Pick whichever cast is active.
            ClientLionKingRhongomyniadState.CastInstance lkCast =
                    ClientLionKingRhongomyniadState.getCast(event.getEntity().getUUID());
            // The Lion King cast is checked first, so its offset wins if both casts exist for the
            // same player. Babylon Dominion is read only when there is no Lion King cast.
            if (lkCast != null) {
                levY = lkCast.getLevitationOffsetY();
            } else {
                ClientBabylonDominionState.CastInstance domCast =
                        ClientBabylonDominionState.getCast(event.getEntity().getUUID());
                if (domCast != null) {
                    levY = domCast.getLevitationOffsetY();
                }
            }
            // Offsets at or below 0.001 blocks (for example 0.0005) push nothing, which saves a
            // pose push and pop for casts that have not lifted yet.
            if (levY > 0.001) {
                // The push must come before the translate so that `popPose` in the Post handler
                // removes exactly this lift and leaves the caller's pose untouched.
                event.getPoseStack().pushPose();
                event.getPoseStack().translate(0, levY, 0);
                lionKingLevitationPushed = true;
            }
        }

        @SubscribeEvent
        public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
            // Pops only when Pre pushed, keeping the PoseStack's push and pop count balanced
            // across the Pre/Post pair.
            if (lionKingLevitationPushed) {
                event.getPoseStack().popPose();
                lionKingLevitationPushed = false;
            }
        }

        /**
         * `HIGHEST` priority so the cancel happens before lower-priority hand listeners act.
         * Cancelling hides the first-person hand and held item.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onRenderHand(RenderHandEvent event) {
            if (ClientCaladbolgState.isLocalPlayerCasting()
                    || ClientBabylonDominionState.isLocalPlayerCasting()) {
                event.setCanceled(true);
                return;
            }
            ClientUbwState.DomainInstance ubw = ClientUbwState.getLocalCutscene();
            // The UBW cutscene hides the hand only for its first 38.75 s. At 38.76 s the hand
            // renders again even if the cutscene is still reported as active.
            if (ubw != null && ubw.getElapsedSeconds() < 38.75) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onRenderLevelStage(RenderLevelStageEvent event) {
            // Forwards the same stage event to every cinematic world renderer in turn. This
            // handler adds no filtering of its own.
            RhongomyniadWorldRenderer.onRenderLevelStage(event);
            LionKingRhongomyniadWorldRenderer.onRenderLevelStage(event);
            IshtarVenusWorldRenderer.onRenderLevelStage(event);
            EaCinematicWorldRenderer.onRenderLevelStage(event);
            ExcaliburCinematicWorldRenderer.onRenderLevelStage(event);
            RemoteVictoryWorldRenderer.onRenderLevelStage(event);
            RhoAiasWorldRenderer.onRenderLevelStage(event);
            CaladbolgWorldRenderer.onRenderLevelStage(event);
            UbwWorldRenderer.onRenderLevelStage(event);
            BabylonDominionWorldRenderer.onRenderLevelStage(event);
        }

        /** Cancel mouse wheel scrolling — disables hotbar slot change. */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onMouseScrolling(InputEvent.MouseScrollingEvent event) {
            // Cancelling the scroll event stops the mouse wheel from changing the selected hotbar
            // slot while locked.
            if (isLocalAnimationLocked()) event.setCanceled(true);
        }

        /** Intercept keyboard input — block hotbar/number keys and hotbar swap/drop/pick/inventory. */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onKeyInput(InputEvent.Key event) {
            // Does nothing unless the broader lock (casting or EA finale) is active.
            if (!isLocalAnimationLocked()) return;
            Minecraft mc = Minecraft.getInstance();
            // Only intercept when in world (not in any GUI screen)
            if (mc.screen != null || mc.player == null) return;
            // Consume pending key clicks for hotbar/swap/drop/inventory/pickblock.
            // The locked slot is also re-applied in onClientTickPre.
            suppressSlotAndItemKeys(mc);
        }

        /** Undo any hotbar slot change that occurred during a locked state. */
        @SubscribeEvent
        public static void onClientTickPre(ClientTickEvent.Pre event) {
            // Runs at the start of every client tick, before the game handles key bindings for
            // that tick.
            Minecraft mc = Minecraft.getInstance();
            if (isLocalAnimationLocked() && mc.player != null) {
                // First locked tick: remember the slot in use. Later locked ticks put it back if
                // anything changed it, for example a number key processed before the lock drained
                // it.
                if (lockedHotbarSlot < 0) {
                    lockedHotbarSlot = mc.player.getInventory().selected;
                } else if (mc.player.getInventory().selected != lockedHotbarSlot) {
                    mc.player.getInventory().selected = lockedHotbarSlot;
                }
                // Unlike `onKeyInput`, this runs even when a screen is open. Clicks queued for the
                // hotbar, swap, drop, inventory and pick keys are therefore cleared once per
                // locked tick.
                suppressSlotAndItemKeys(mc);
            } else {
                // Unlocked: forget the slot, so the next lock starts from whatever slot is
                // selected then.
                lockedHotbarSlot = -1;
            }
        }

        @SubscribeEvent
        public static void onClientTickPost(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            // Second restore at the end of the tick catches a slot change made during the tick. It
            // requires a slot already recorded by the pre-tick handler, hence the `>= 0` check.
            if (isLocalAnimationLocked() && mc.player != null && lockedHotbarSlot >= 0
                    && mc.player.getInventory().selected != lockedHotbarSlot) {
                mc.player.getInventory().selected = lockedHotbarSlot;
            }
            // The clock updates and effect ticks run on every client tick, even while paused or
            // with no level, before the early return below. Only `ClientRhoAiasState` is told
            // whether the game is paused.
            ClientRhongomyniadState.updateClocks();
            RhongomyniadPhotonEffects.tick();
            ClientLionKingRhongomyniadState.updateClocks();
            ClientIshtarVenusState.updateClocks();
            ClientEaCinematicState.updateClocks();
            EaCinematicPhotonEffects.tick();
            ClientExcaliburCinematicState.updateClocks();
            ExcaliburCinematicPhotonEffects.tick();
            ClientRemoteVictoryCinematicState.updateClocks();
            RemoteVictoryPhotonEffects.tick();
            ClientEmiyaState.tickClient();
            ClientRhoAiasState.updateClocks(mc.isPaused());
            ClientCaladbolgState.updateClocks();
            ClientUbwState.updateClocks();
            ClientBabylonDominionState.updateClocks();
            ClientLevel level = mc.level;
            // Caster pinning and particles need a level and stop while paused, so pausing freezes
            // the effects but not the clock updates above.
            if (level == null || mc.isPaused()) return;

            // For each active Rhongomyniad cast: turn the caster, if loaded in this level, to the
            // cast's yaw and stop its motion, then spawn that cast's particles.
            for (ClientRhongomyniadState.CastInstance cast : ClientRhongomyniadState.getAllActive()) {
                Player caster = level.getPlayerByUUID(cast.casterId);
                if (caster != null) {
                    // Both the current and the previous (`...O`) rotations are set. Rendering
                    // interpolates between previous and current, so setting only one would make
                    // the model swing between two yaws within a frame.
                    caster.setYRot(cast.yaw); caster.yRotO = cast.yaw;
                    caster.setYBodyRot(cast.yaw); caster.yBodyRotO = cast.yaw;
                    caster.setYHeadRot(cast.yaw); caster.yHeadRotO = cast.yaw;
                    // Zeroing the velocity on the client keeps the caster from drifting visually
                    // between position updates.
                    caster.setDeltaMovement(Vec3.ZERO);
                }
                // Particles are spawned even when the caster is not found in this level, since
                // they are placed from the cast's own stored positions.
                spawnSyncedParticles(level, cast);
            }
            for (ClientEaCinematicState.CastInstance cast : ClientEaCinematicState.getAllActive()) {
                Player caster = level.getPlayerByUUID(cast.casterId);
                if (caster != null) {
                    caster.setYRot(cast.yaw); caster.yRotO = cast.yaw;
                    caster.setYBodyRot(cast.yaw); caster.yBodyRotO = cast.yaw;
                    caster.setYHeadRot(cast.yaw); caster.yHeadRotO = cast.yaw;
                    caster.setDeltaMovement(Vec3.ZERO);
                }
                spawnEaSyncedParticles(level, cast);
            }
            for (ClientExcaliburCinematicState.CastInstance cast : ClientExcaliburCinematicState.getAllActive()) {
                Player caster = level.getPlayerByUUID(cast.casterId);
                if (caster != null) {
                    caster.setYRot(cast.yaw); caster.yRotO = cast.yaw;
                    caster.setYBodyRot(cast.yaw); caster.yBodyRotO = cast.yaw;
                    caster.setYHeadRot(cast.yaw); caster.yHeadRotO = cast.yaw;
                    caster.setDeltaMovement(Vec3.ZERO);
                }
                spawnExcaliburSyncedParticles(level, cast);
            }
            for (ClientRemoteVictoryCinematicState.CastInstance cast : ClientRemoteVictoryCinematicState.getAllActive()) {
                Player caster = level.getPlayerByUUID(cast.casterId);
                if (caster != null) {
                    caster.setYRot(cast.yaw); caster.yRotO = cast.yaw;
                    caster.setYBodyRot(cast.yaw); caster.yBodyRotO = cast.yaw;
                    caster.setYHeadRot(cast.yaw); caster.yHeadRotO = cast.yaw;
                    caster.setDeltaMovement(Vec3.ZERO);
                }
                spawnRemoteVictorySyncedParticles(level, cast);
            }
            for (ClientLionKingRhongomyniadState.CastInstance cast : ClientLionKingRhongomyniadState.getAllActive()) {
                Player caster = level.getPlayerByUUID(cast.casterId);
                if (caster != null) {
                    caster.setYRot(cast.yaw); caster.yRotO = cast.yaw;
                    caster.setYBodyRot(cast.yaw); caster.yBodyRotO = cast.yaw;
                    caster.setYHeadRot(cast.yaw); caster.yHeadRotO = cast.yaw;
                    caster.setDeltaMovement(Vec3.ZERO);
                }
                spawnLionKingSyncedParticles(level, cast);
            }
            for (ClientIshtarVenusState.CastInstance cast : ClientIshtarVenusState.getAllActive()) {
                Player caster = level.getPlayerByUUID(cast.casterId);
                if (caster != null) {
                    caster.setYRot(cast.yaw); caster.yRotO = cast.yaw;
                    caster.setYBodyRot(cast.yaw); caster.yBodyRotO = cast.yaw;
                    caster.setYHeadRot(cast.yaw); caster.yHeadRotO = cast.yaw;
                    caster.setDeltaMovement(Vec3.ZERO);
                }
                spawnIshtarSyncedParticles(level, cast);
            }
            for (ClientCaladbolgState.CastInstance cast : ClientCaladbolgState.getAllActive()) {
                Player caster = level.getPlayerByUUID(cast.casterId);
                if (caster != null) {
                    caster.setYRot(cast.yaw); caster.yRotO = cast.yaw;
                    caster.setYBodyRot(cast.yaw); caster.yBodyRotO = cast.yaw;
                    caster.setYHeadRot(cast.yaw); caster.yHeadRotO = cast.yaw;
                    caster.setDeltaMovement(Vec3.ZERO);
                }
                spawnCaladbolgSyncedParticles(level, cast);
            }
            for (ClientUbwState.DomainInstance inst : ClientUbwState.getAllActive()) {
                // UBW domains pin their caster only while in the cutscene. Particles below are
                // spawned for every active domain, cutscene or not.
                if (inst.isInCutscene()) {
                    Player caster = level.getPlayerByUUID(inst.casterId);
                    if (caster != null) {
                        caster.setYRot(inst.yaw); caster.yRotO = inst.yaw;
                        caster.setYBodyRot(inst.yaw); caster.yBodyRotO = inst.yaw;
                        caster.setYHeadRot(inst.yaw); caster.yHeadRotO = inst.yaw;
                        caster.setDeltaMovement(Vec3.ZERO);
                    }
                }
                spawnUbwSyncedParticles(level, inst);
            }
            for (ClientBabylonDominionState.CastInstance dom : ClientBabylonDominionState.getAllActive()) {
                Player caster = level.getPlayerByUUID(dom.casterId);
                if (caster != null) {
                    caster.setYRot(dom.yaw); caster.yRotO = dom.yaw;
                    caster.setYBodyRot(dom.yaw); caster.yBodyRotO = dom.yaw;
                    caster.setYHeadRot(dom.yaw); caster.yHeadRotO = dom.yaw;
                    caster.setDeltaMovement(Vec3.ZERO);
                }
                // Babylon Dominion casts get the same facing pin, and their particles are spawned
                // per cast.
                spawnBabylonDominionParticles(level, dom);
            }
        }

        /** Stop WASD + jump + sneak while the local player is casting. */
        @SubscribeEvent
        public static void onMovementInput(MovementInputUpdateEvent event) {
            // Uses the narrower casting test, so the EA summon finale alone does not freeze
            // movement.
            if (!isLocalCinematicCasting()) return;
            Input input = event.getInput();
            // The impulses and the key flags are both cleared. The impulses drive player movement,
            // while the flags are read separately (for example jump and sneak), so clearing only
            // one set would let some movement through.
            input.forwardImpulse = 0f;
            input.leftImpulse = 0f;
            input.up = false;
            input.down = false;
            input.left = false;
            input.right = false;
            input.jumping = false;
            input.shiftKeyDown = false;
        }

        /** Hide all GUI layers except our own overlay while a cinematic is active. */
        @SubscribeEvent
        public static void onRenderGuiLayerPre(RenderGuiLayerEvent.Pre event) {
            // Only the first matching cinematic in this chain is honoured. Its overlay is the only
            // layer drawn, and every other layer, vanilla or modded, is cancelled. With no local
            // cinematic nothing is cancelled.
            if (ClientRhongomyniadState.isLocalPlayerCasting()) {
                if (!event.getName().equals(OVERLAY_ID)) event.setCanceled(true);
            } else if (ClientLionKingRhongomyniadState.isLocalPlayerCasting()) {
                if (!event.getName().equals(LION_KING_OVERLAY_ID)) event.setCanceled(true);
            } else if (ClientIshtarVenusState.isLocalPlayerCasting()) {
                if (!event.getName().equals(ISHTAR_OVERLAY_ID)) event.setCanceled(true);
            } else if (ClientEaCinematicState.isLocalPlayerCasting()) {
                if (!event.getName().equals(EA_OVERLAY_ID)) event.setCanceled(true);
            } else if (ClientExcaliburCinematicState.isLocalPlayerCasting()) {
                if (!event.getName().equals(EXCALIBUR_OVERLAY_ID)) event.setCanceled(true);
            } else if (ClientRemoteVictoryCinematicState.isLocalPlayerCasting()) {
                if (!event.getName().equals(REMOTE_VICTORY_OVERLAY_ID)) event.setCanceled(true);
            } else if (ClientCaladbolgState.isLocalPlayerCasting()) {
                if (!event.getName().equals(CALADBOLG_OVERLAY_ID)) event.setCanceled(true);
            } else if (ClientBabylonDominionState.isLocalPlayerCasting()) {
                if (!event.getName().equals(BABYLON_DOMINION_OVERLAY_ID)) event.setCanceled(true);
            } else if (ClientUbwState.isLocalPlayerInCutscene()) {
                if (!event.getName().equals(UBW_OVERLAY_ID)) event.setCanceled(true);
            }
        }

        /** Apply the hawkeye FOV multiplier while it zooms in. */
        @SubscribeEvent
        public static void onComputeFov(ViewportEvent.ComputeFov event) {
            // A multiplier of 0.999 or more leaves the FOV alone. Below that it scales the game's
            // FOV; for example 0.5 turns 70 into 35.
            float mult = ClientEmiyaState.getHawkeyeFovMultiplier();
            if (mult < 0.999f) {
                event.setFOV(event.getFOV() * mult);
            }
        }

        /** Override fog color during a cinematic. */
        @SubscribeEvent
        public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
            // Fog colour priority: Babylon Dominion, Caladbolg, UBW, Ishtar, Lion King, EA,
            // Excalibur, Remote Victory, then Rhongomyniad. The first active one sets the colour
            // and returns. Each picks a target RGB and a blend weight from its elapsed time.
            ClientBabylonDominionState.CastInstance domCast = ClientBabylonDominionState.getLocalCast();
            if (domCast != null) {
                double t = domCast.getElapsedSeconds();
                float blend;
                float tr;
                float tg;
                float tb;
                // Three time bands: fade in toward a dark blue until 8.1 s, hold a warm tint at
                // 0.88 until 15.2 s, then fade the tint out between 15.5 s and 17.9 s.
                if (t < 8.1) {
                    // Eases in over the first 1.35 s. At t = 0.675, `smooth` gives 0.5, so `blend`
                    // = 0.45.
                    blend = (float) (smooth(t, 0.0, 1.35) * 0.90);
                    tr = 0.03f;
                    tg = 0.04f;
                    tb = 0.11f;
                } else if (t < 15.2) {
                    blend = 0.88f;
                    tr = 0.30f;
                    tg = 0.19f;
                    tb = 0.06f;
                } else {
                    blend = (float) (0.86 * (1.0 - smooth(t, 15.5, 17.9)));
                    tr = 0.12f;
                    tg = 0.09f;
                    tb = 0.11f;
                }
                // `Mth.lerp(blend, current, target)` gives current + blend × (target − current).
                // With blend 0.45, current red 0.7 and target 0.03, red becomes about 0.40.
                event.setRed(Mth.lerp(blend, event.getRed(), tr));
                event.setGreen(Mth.lerp(blend, event.getGreen(), tg));
                event.setBlue(Mth.lerp(blend, event.getBlue(), tb));
                return;
            }

            ClientCaladbolgState.CastInstance calCast = ClientCaladbolgState.getLocalCast();
            if (calCast != null) {
                double t = calCast.getElapsedSeconds();
                float blend;
                float tr;
                float tg;
                float tb;
                // Caladbolg has four bands: a dark blue ease-in until 15.65 s, a short cyan flash
                // until 16.01 s, a red hold until 19.35 s, then a violet tint fading out between
                // 21.35 s and 22.95 s.
                if (t < 15.65) {
                    blend = (float) (smooth(t, 0.0, 1.10) * 0.88);
                    tr = 0.03f; tg = 0.06f; tb = 0.15f;
                } else if (t < 16.01) {
                    blend = 0.90f;
                    tr = 0.12f; tg = 0.42f; tb = 0.56f;
                } else if (t < 19.35) {
                    blend = 0.88f;
                    tr = 0.44f; tg = 0.09f; tb = 0.14f;
                } else {
                    blend = (float) (0.86 * (1.0 - smooth(t, 21.35, 22.95)));
                    tr = 0.34f; tg = 0.10f; tb = 0.48f;
                }
                event.setRed(Mth.lerp(blend, event.getRed(), tr));
                event.setGreen(Mth.lerp(blend, event.getGreen(), tg));
                event.setBlue(Mth.lerp(blend, event.getBlue(), tb));
                return;
            }

            // Unlike the other branches, UBW is chosen by the domain nearest the camera rather
            // than by the local caster. Any viewer near an active domain gets its tint.
            ClientUbwState.DomainInstance ubwDom = ClientUbwState.getNearestActiveDomain(event.getCamera().getPosition());
            if (ubwDom != null) {
                double t = ubwDom.getElapsedSeconds();
                float collapseFade = ubwDom.getCollapseFade();
                float blend;
                float tr;
                float tg;
                float tb;
                // Before the reality marble is visible, the tint eases toward deep blue over 1.8
                // s, capped at 0.82.
                if (!ubwDom.isRealityMarbleVisible()) {
                    blend = (float) (smooth(t, 0.0, 1.8) * 0.82);
                    tr = 0.03f; tg = 0.08f; tb = 0.22f;
                } else {
                    // Once the marble is visible the weight follows the domain's collapse fade.
                    // For example, a fade of 0.5 gives blend 0.43, and a fade of 0 leaves the fog
                    // colour untouched.
                    blend = 0.86f * collapseFade;
                    tr = 0.620f; tg = 0.46f; tb = 0.33f;
                }
                event.setRed(Mth.lerp(blend, event.getRed(), tr));
                event.setGreen(Mth.lerp(blend, event.getGreen(), tg));
                event.setBlue(Mth.lerp(blend, event.getBlue(), tb));
                return;
            }

            ClientIshtarVenusState.CastInstance ishtarCast = ClientIshtarVenusState.getLocalCast();
            if (ishtarCast != null) {
                double t = ishtarCast.getElapsedSeconds();
                float blend;
                float tr;
                float tg;
                float tb;
                // Ishtar runs five bands, with boundaries at 4.4, 15.2, 23.2 and 28.4 s. The final
                // tint fades out between 32.0 s and 34.1 s.
                if (t < 4.4) {
                    blend = (float) (smooth(t, 0.0, 1.5) * 0.88);
                    tr = 0.05f;
                    tg = 0.06f;
                    tb = 0.14f;
                } else if (t < 15.2) {
                    blend = 0.86f;
                    tr = 0.36f;
                    tg = 0.16f;
                    tb = 0.06f;
                } else if (t < 23.2) {
                    blend = 0.90f;
                    tr = 0.08f;
                    tg = 0.03f;
                    tb = 0.12f;
                } else if (t < 28.4) {
                    blend = 0.88f;
                    tr = 0.32f;
                    tg = 0.08f;
                    tb = 0.22f;
                } else {
                    blend = (float) (0.88 * (1.0 - smooth(t, 32.0, 34.1)));
                    tr = 0.56f;
                    tg = 0.22f;
                    tb = 0.06f;
                }
                event.setRed(Mth.lerp(blend, event.getRed(), tr));
                event.setGreen(Mth.lerp(blend, event.getGreen(), tg));
                event.setBlue(Mth.lerp(blend, event.getBlue(), tb));
                return;
            }

            ClientLionKingRhongomyniadState.CastInstance lkCast = ClientLionKingRhongomyniadState.getLocalCast();
            if (lkCast != null) {
                double t = lkCast.getElapsedSeconds();
                float blend, tr, tg, tb;
                // Lion King uses a violet ease-in until 18 s, a near-black hold until 23.35 s, and
                // a warm hold until 30.8 s. The last tint fades out between 34.4 s and 36.8 s,
                // starting from 0.78.
                if (t < 18.0) {
                    blend = (float) (smooth(t, 0.0, 1.4) * 0.88);
                    tr = 0.09f; tg = 0.05f; tb = 0.16f;
                } else if (t < 23.35) {
                    blend = 0.92f;
                    tr = 0.03f; tg = 0.03f; tb = 0.09f;
                } else if (t < 30.8) {
                    blend = 0.86f;
                    tr = 0.34f; tg = 0.25f; tb = 0.12f;
                } else {
                    blend = (float) (0.78 * (1.0 - smooth(t, 34.4, 36.8)));
                    tr = 0.14f; tg = 0.11f; tb = 0.14f;
                }
                event.setRed(Mth.lerp(blend, event.getRed(), tr));
                event.setGreen(Mth.lerp(blend, event.getGreen(), tg));
                event.setBlue(Mth.lerp(blend, event.getBlue(), tb));
                return;
            }

            ClientEaCinematicState.CastInstance eaCast = ClientEaCinematicState.getLocalCast();
            if (eaCast != null) {
                double t = eaCast.getElapsedSeconds();
                float blend, tr, tg, tb;
                // EA eases toward a dark red until 26.5 s, holds a brighter red at 0.90 until 37.8
                // s, then fades out between 40.5 s and 41.55 s.
                if (t < 26.5) {
                    blend = (float) (smooth(t, 0.0, 1.5) * 0.82);
                    tr = 0.18f; tg = 0.025f; tb = 0.03f;
                } else if (t < 37.8) {
                    blend = 0.90f;
                    tr = 0.42f; tg = 0.085f; tb = 0.04f;
                } else {
                    blend = (float) (0.92 * (1.0 - smooth(t, 40.5, 41.55)));
                    tr = 0.30f; tg = 0.065f; tb = 0.035f;
                }
                event.setRed(Mth.lerp(blend, event.getRed(), tr));
                event.setGreen(Mth.lerp(blend, event.getGreen(), tg));
                event.setBlue(Mth.lerp(blend, event.getBlue(), tb));
                return;
            }

            ClientExcaliburCinematicState.CastInstance exCast = ClientExcaliburCinematicState.getLocalCast();
            if (exCast != null) {
                double t = exCast.getElapsedSeconds();
                float blend, tr, tg, tb;
                // Excalibur alternates dark and warm holds at 18.0, 26.8, 33.4 and 35.0 s. The
                // final tint fades out between 42.2 s and 44.0 s.
                if (t < 18.0) {
                    blend = (float) (smooth(t, 0.0, 1.5) * 0.82);
                    tr = 0.14f; tg = 0.07f; tb = 0.16f;
                } else if (t < 26.8) {
                    blend = 0.88f;
                    tr = 0.38f; tg = 0.26f; tb = 0.09f;
                } else if (t < 33.4) {
                    blend = 0.90f;
                    tr = 0.04f; tg = 0.06f; tb = 0.15f;
                } else if (t < 35.0) {
                    blend = 0.88f;
                    tr = 0.40f; tg = 0.30f; tb = 0.11f;
                } else {
                    blend = (float) (0.90 * (1.0 - smooth(t, 42.2, 44.0)));
                    tr = 0.06f; tg = 0.09f; tb = 0.19f;
                }
                event.setRed(Mth.lerp(blend, event.getRed(), tr));
                event.setGreen(Mth.lerp(blend, event.getGreen(), tg));
                event.setBlue(Mth.lerp(blend, event.getBlue(), tb));
                return;
            }

            ClientRemoteVictoryCinematicState.CastInstance rvCast =
                    ClientRemoteVictoryCinematicState.getLocalCast();
            if (rvCast != null) {
                double t = rvCast.getElapsedSeconds();
                float blend, tr, tg, tb;
                // Remote Victory eases in over 1.8 s up to 0.78, holds at 16.0 s and 33.4 s, and
                // fades out between 44.4 s and 46.3 s.
                if (t < 16.0) {
                    blend = (float) (smooth(t, 0.0, 1.8) * 0.78);
                    tr = 0.09f; tg = 0.08f; tb = 0.14f;
                } else if (t < 33.4) {
                    blend = 0.84f;
                    tr = 0.26f; tg = 0.16f; tb = 0.08f;
                } else if (t < 42.4) {
                    blend = 0.88f;
                    tr = 0.44f; tg = 0.22f; tb = 0.07f;
                } else {
                    blend = (float) (0.84 * (1.0 - smooth(t, 44.4, 46.3)));
                    tr = 0.14f; tg = 0.12f; tb = 0.17f;
                }
                event.setRed(Mth.lerp(blend, event.getRed(), tr));
                event.setGreen(Mth.lerp(blend, event.getGreen(), tg));
                event.setBlue(Mth.lerp(blend, event.getBlue(), tb));
                return;
            }

            // Rhongomyniad is the last fallback. With no local cast of any kind, the fog colour is
            // left as the game computed it.
            ClientRhongomyniadState.CastInstance cast = ClientRhongomyniadState.getLocalCast();
            if (cast == null) return;
            double t = cast.getElapsedSeconds();
            float blend;
            float tr;
            float tg;
            float tb;
            if (t < 27.0) {
                // Slowest and weakest ease-in of the chain. At t = 1.0, `smooth` gives 0.5, so
                // `blend` = 0.31.
                blend = (float) (smooth(t, 0.0, 2.0) * 0.62);
                tr = 0.14f; tg = 0.11f; tb = 0.20f;
            } else if (t < 51.5) {
                blend = 0.55f;
                tr = 0.36f; tg = 0.27f; tb = 0.10f;
            } else {
                // Fades out from 0.72 between 58.2 s and 59.05 s. At t = 58.625, `smooth` is 0.5,
                // so `blend` is 0.36.
                blend = (float) (0.72 * (1.0 - smooth(t, 58.2, 59.05)));
                tr = 0.95f; tg = 0.80f; tb = 0.32f;
            }
            event.setRed(Mth.lerp(blend, event.getRed(), tr));
            event.setGreen(Mth.lerp(blend, event.getGreen(), tg));
            event.setBlue(Mth.lerp(blend, event.getBlue(), tb));
        }

        /** Pull terrain fog in during a cinematic so terrain beyond the loaded radius stays hidden. */
        @SubscribeEvent
        public static void onRenderFog(ViewportEvent.RenderFog event) {
            // Only terrain fog is changed. Other fog modes, such as sky fog, pass through
            // untouched.
            if (event.getMode() != FogRenderer.FogMode.FOG_TERRAIN) return;

            Vec3 castOrigin = null;
            double t = 0;
            double fadeOutStart = 0, fadeOutEnd = 0;
            // The default cap, used if a branch does not replace it. Every branch below sets its
            // own cap.
            double cinematicCap = 148.0;

            ClientIshtarVenusState.CastInstance ishtarCast = ClientIshtarVenusState.getLocalCast();
            ClientLionKingRhongomyniadState.CastInstance lkCast = ClientLionKingRhongomyniadState.getLocalCast();
            ClientBabylonDominionState.CastInstance domCast = ClientBabylonDominionState.getLocalCast();
            // Fog-distance priority is Babylon Dominion, Ishtar, Lion King, EA, Excalibur,
            // Rhongomyniad, then Remote Victory. Casts not in this chain leave the fog distance
            // alone.
            if (domCast != null) {
                castOrigin = domCast.targetCenter;
                t = domCast.getElapsedSeconds();
                fadeOutStart = 15.8;
                fadeOutEnd = 17.9;
                cinematicCap = 240.0;
            } else if (ishtarCast != null) {
                castOrigin = ishtarCast.origin;
                t = ishtarCast.getElapsedSeconds();
                fadeOutStart = 32.4;
                fadeOutEnd = 34.1;
                // Several casts raise the cap at a later phase, letting the player see farther.
                // For Ishtar, at t = 23.2 the cap grows from 420 to 460 blocks.
                cinematicCap = t >= 23.2 ? 460.0 : 420.0;
            } else if (lkCast != null) {
                castOrigin = lkCast.origin;
                t = lkCast.getElapsedSeconds();
                fadeOutStart = 34.8;
                fadeOutEnd = 36.8;
                cinematicCap = t >= 23.35 ? 360.0 : 210.0;
            } else {
                ClientEaCinematicState.CastInstance eaCast = ClientEaCinematicState.getLocalCast();
                if (eaCast != null) {
                    castOrigin = eaCast.origin;
                    t = eaCast.getElapsedSeconds();
                    fadeOutStart = 40.4;
                    fadeOutEnd = 41.55;
                    cinematicCap = t >= 26.5 ? 148.0 : 112.0;
                } else {
                    ClientExcaliburCinematicState.CastInstance exCast =
                            ClientExcaliburCinematicState.getLocalCast();
                    if (exCast != null) {
                        castOrigin = exCast.origin;
                        t = exCast.getElapsedSeconds();
                        fadeOutStart = 42.2;
                        fadeOutEnd = 44.05;
                        cinematicCap = t >= 18.0 ? 148.0 : 112.0;
                    } else {
                        ClientRhongomyniadState.CastInstance rhCast = ClientRhongomyniadState.getLocalCast();
                        if (rhCast != null) {
                            castOrigin = rhCast.origin;
                            t = rhCast.getElapsedSeconds();
                            fadeOutStart = 57.6;
                            fadeOutEnd = 59.0;
                            cinematicCap = t >= 51.4 ? 152.0 : 118.0;
                        } else {
                            ClientRemoteVictoryCinematicState.CastInstance rvCast =
                                    ClientRemoteVictoryCinematicState.getLocalCast();
                            if (rvCast != null) {
                                castOrigin = rvCast.origin;
                                t = rvCast.getElapsedSeconds();
                                fadeOutStart = 44.5;
                                fadeOutEnd = 46.3;
                                cinematicCap = t >= 33.4 ? 148.0 : 112.0;
                            }
                        }
                    }
                }
            }
            // No local cast in the chain means no origin, so vanilla fog stands.
            if (castOrigin == null) return;

            // Envelope: ramps in between 0.5 s and 2.5 s and out over the cast's fade window. At t
            // = 1.5 it is 0.5 × 1.0 = 0.5; before about 0.62 s or after the fade it is at most
            // 0.01 and the method returns.
            float env = (float) (smooth(t, 0.5, 2.5) * (1.0 - smooth(t, fadeOutStart, fadeOutEnd)));
            if (env <= 0.01f) return;

            Minecraft mc = Minecraft.getInstance();
            // Render distance in chunks converted to blocks, with a 64-block floor. For example,
            // 12 chunks gives 192 blocks and a `loadedRadius` of 170. At 2 chunks, 64 − 22 = 42 is
            // raised to 44.
            double renderBlocks = Math.max(64.0, mc.options.getEffectiveRenderDistance() * 16.0);
            double loadedRadius = Math.max(44.0, renderBlocks - 22.0);

            Vec3 camPos = event.getCamera().getPosition();
            double rx = camPos.x - castOrigin.x;
            double rz = camPos.z - castOrigin.z;
            double camHorizDistSq = rx * rx + rz * rz;

            // Degrees to radians. `(-sin, cos)` of the yaw is the horizontal look direction in
            // Minecraft's axes; yaw 0 points along +Z.
            float yawRad = event.getCamera().getYRot() * 0.017453292f;
            double baseDx = -Math.sin(yawRad);
            double baseDz = Math.cos(yawRad);
            double safeFar = event.getFarPlaneDistance();

            // Sample three horizontal view rays and shorten the far plane to
            // where the first of them leaves the loaded terrain radius around
            // the cast origin.
            final double[] offsets = {-0.56, 0.0, 0.56};
            // The offsets are ±0.56 rad (about 32°) around the look direction, so the fog reaches
            // no farther than the nearest edge seen across the middle of the view.
            for (double angOff : offsets) {
                double ca = Math.cos(angOff);
                double sa = Math.sin(angOff);
                // Rotates the unit look vector by the offset. The result stays unit length, which
                // the circle solve below relies on.
                double dx = baseDx * ca - baseDz * sa;
                double dz = baseDx * sa + baseDz * ca;
                // Camera offset `r` and direction `d` give |r + s·d|² = R², that is s² + 2bs + c =
                // 0 with b = r·d and c = |r|² − R². The roots are s = −b ± √(b² − c).
                double b = rx * dx + rz * dz;
                double c = camHorizDistSq - loadedRadius * loadedRadius;
                double disc = b * b - c;
                if (disc > 0.0) {
                    // The larger root is the distance along the ray to where it leaves the circle.
                    // With the camera on the origin and R = 170, b = 0 and c = −28900, so the exit
                    // distance is 170.
                    double exitDist = -b + Math.sqrt(disc);
                    // Exits 12 blocks or closer, including negative roots when the circle lies
                    // behind the camera, are ignored rather than collapsing the fog onto the
                    // camera.
                    if (exitDist > 12.0) safeFar = Math.min(safeFar, exitDist);
                } else {
                    // A ray that misses the loaded circle entirely clamps the far plane to 52
                    // blocks.
                    safeFar = Math.min(safeFar, 52.0);
                }
            }

            // Keeps a 10-block margin inside the exit, never exceeds the cast's cap, and stays
            // between 42 and the game's own far distance. Example: exit 170, cap 148 → min(160,
            // 148) = 148.
            float targetFar = (float) Mth.clamp(
                    Math.min(safeFar - 10.0, cinematicCap), 42.0, event.getFarPlaneDistance());
            // Fog starts at 24% of the far distance; a far of 148 gives a near of about 35.5.
            float targetNear = targetFar * 0.24f;

            // Blends from the game's fog distances toward the targets by the envelope. At `env` =
            // 0.5 with a game far of 256 and a target of 148, the far plane is 202.
            event.setFarPlaneDistance(Mth.lerp(env, event.getFarPlaneDistance(), targetFar));
            event.setNearPlaneDistance(Mth.lerp(env, event.getNearPlaneDistance(), targetNear));
            // Spherical fog measures true distance, so looking up or down does not push the fog
            // edge past the loaded terrain.
            event.setFogShape(FogShape.SPHERE);
            // NeoForge applies the fog distances and shape set on `RenderFog` only when the event
            // is cancelled, so this line is what makes the values above take effect.
            event.setCanceled(true);
        }

        @SubscribeEvent
        public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            // Leaving a server resets the hotbar lock and clears every cinematic state and effect
            // store. Nothing from one session carries into the next.
            lockedHotbarSlot = -1;
            ClientRhongomyniadState.clearAll();
            RhongomyniadPhotonEffects.clear();
            ClientLionKingRhongomyniadState.clearAll();
            ClientIshtarVenusState.clearAll();
            ClientEaCinematicState.clearAll();
            EaCinematicPhotonEffects.clear();
            ClientExcaliburCinematicState.clearAll();
            ExcaliburCinematicPhotonEffects.clear();
            ClientRemoteVictoryCinematicState.clearAll();
            RemoteVictoryPhotonEffects.clear();
            ClientEmiyaState.reset();
            ClientRhoAiasState.clearAll();
            ClientCaladbolgState.clearAll();
            ClientUbwState.clearAll();
            ClientBabylonDominionState.clearAll();
        }
    }

    /**
     * Babylon Dominion particles:
     *   Phase 1 (t &lt; 8.1s): rising gold dust around the caster.
     *   Phase 2 (8.2–16.4s): gold/white dust rising across the target area.
     */
    private static void spawnBabylonDominionParticles(ClientLevel level, ClientBabylonDominionState.CastInstance dom) {
        // Phase 1 is centred on the caster's current world position. Phase 2 is centred on the
        // cast's target centre. Between 8.1 s and 8.2 s neither phase spawns.
        double t = dom.getElapsedSeconds();
        Vec3 o = dom.getCasterWorldPos();
        Vec3 tc = dom.targetCenter;

        if (t < 8.1) {
            for (int i = 0; i < 4; i++) {
                // Each particle gets a random angle and a radius of 1.4–5.9 blocks. It is placed
                // on that ring at heights from 0.5 below to 3.3 above the caster and drifts
                // straight up.
                double a = RNG.nextDouble() * Math.PI * 2.0;
                double r = 1.4 + RNG.nextDouble() * 4.5;
                Vector3f col = new Vector3f(1.0f, 0.84f, 0.24f);
                level.addParticle(new EABeamDustOptions(col, 1.05f),
                        o.x + Math.cos(a) * r, o.y - 0.5 + RNG.nextDouble() * 3.8, o.z + Math.sin(a) * r,
                        0.0, 0.10 + RNG.nextDouble() * 0.12, 0.0);
            }
        }

        if (t >= 8.2 && t < 16.4) {
            // Fourteen particles per tick until 14.8 s, then six until 16.4 s, thinning the field
            // before it ends.
            int count = t < 14.8 ? 14 : 6;
            for (int i = 0; i < count; i++) {
                double a = RNG.nextDouble() * Math.PI * 2.0;
                // Taking the square root of a uniform value spreads particles evenly over the
                // 44-block disc. A plain uniform radius would bunch them at the centre; for
                // example, u = 0.25 gives r = 22.
                double r = Math.sqrt(RNG.nextDouble()) * 44.0;
                // Every third particle (i = 0, 3, 6, …) uses the paler colour; the rest use the
                // deeper gold.
                Vector3f col = i % 3 == 0
                        ? new Vector3f(1.0f, 0.94f, 0.62f)
                        : new Vector3f(1.0f, 0.72f, 0.18f);
                level.addParticle(new EABeamDustOptions(col, 1.3f),
                        tc.x + Math.cos(a) * r, tc.y + 0.6 + RNG.nextDouble() * 14.0,
                        tc.z + Math.sin(a) * r, (RNG.nextDouble() - 0.5) * 0.14,
                        0.12 + RNG.nextDouble() * 0.22, (RNG.nextDouble() - 0.5) * 0.14);
            }
        }
    }

    /** Caladbolg dust around the caster and over the target area. */
    private static void spawnCaladbolgSyncedParticles(ClientLevel level, ClientCaladbolgState.CastInstance cast) {
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        Vec3 tc = cast.targetCenter;

        // Caster phase from 0.3 s to 12.6 s. From 8.6 s the "tempest" part doubles the count to 8
        // and moves the ring outward, to 2.4–5.2 blocks instead of 0.7–2.1.
        if (t >= 0.3 && t < 12.6) {
            boolean tempest = t >= 8.6;
            int cnt = tempest ? 8 : 4;
            for (int i = 0; i < cnt; i++) {
                double a = RNG.nextDouble() * Math.PI * 2.0;
                double r = (tempest ? 2.4 : 0.7) + RNG.nextDouble() * (tempest ? 2.8 : 1.4);
                // Only during the tempest do odd-indexed particles take the cyan colour. Before
                // 8.6 s all are red-pink.
                Vector3f col = tempest && i % 2 != 0
                        ? new Vector3f(0.32f, 0.90f, 1.0f)
                        : new Vector3f(1.0f, 0.16f, 0.32f);
                level.addParticle(new EABeamDustOptions(col, tempest ? 1.25f : 0.95f),
                        o.x + Math.cos(a) * r, o.y + 0.25 + RNG.nextDouble() * 2.4,
                        o.z + Math.sin(a) * r, 0.0, 0.08 + RNG.nextDouble() * 0.10, 0.0);
            }
        }

        // Target phase from 16.05 s to 22.6 s: 14 particles per tick in a 4–28 block ring, up to
        // 21 blocks high. From 19.6 s all are violet; before that the colours alternate between
        // two pinks.
        if (t >= 16.05 && t < 22.6) {
            boolean violet = t >= 19.6;
            for (int i = 0; i < 14; i++) {
                double a = RNG.nextDouble() * Math.PI * 2.0;
                double r = 4.0 + RNG.nextDouble() * 24.0;
                Vector3f col = violet
                        ? new Vector3f(0.84f, 0.26f, 1.0f)
                        : (i % 2 == 0
                        ? new Vector3f(1.0f, 0.22f, 0.36f)
                        : new Vector3f(1.0f, 0.46f, 0.78f));
                // The horizontal velocity points along the particle's own radius (cos a, sin a),
                // so the cloud expands outward while rising.
                level.addParticle(new EABeamDustOptions(col, 1.45f),
                        tc.x + Math.cos(a) * r, tc.y + 1.0 + RNG.nextDouble() * 20.0,
                        tc.z + Math.sin(a) * r, Math.cos(a) * 0.22,
                        0.16 + RNG.nextDouble() * 0.22, Math.sin(a) * 0.22);
            }
        }
    }

    /** UBW flame and ash particles around the domain origin. */
    private static void spawnUbwSyncedParticles(ClientLevel level, ClientUbwState.DomainInstance inst) {
        // Particles are placed around the domain origin. The branch depends on whether the reality
        // marble is visible yet.
        double t = inst.getElapsedSeconds();
        Vec3 o = inst.origin;

        // Before the marble shows, the flames rise only between 5.7 s and 23.6 s, and the method
        // returns without reaching the collapse branch.
        if (!inst.isRealityMarbleVisible()) {
            if (t >= 5.7 && t < 23.6) {
                // From 18.7 s the count goes from 8 to 18 and the ring widens from 1.5–13.5 to
                // 1.5–25.5 blocks. Ordinary flames replace half the soul flames from 18.8 s.
                int cnt = t >= 18.7 ? 18 : 8;
                for (int i = 0; i < cnt; i++) {
                    double a = RNG.nextDouble() * Math.PI * 2.0;
                    double r = 1.5 + RNG.nextDouble() * (t >= 18.7 ? 24.0 : 12.0);
                    level.addParticle(t >= 18.8 && i % 2 == 0
                                    ? ParticleTypes.FLAME
                                    : ParticleTypes.SOUL_FIRE_FLAME,
                            o.x + Math.cos(a) * r, o.y + 0.15 + RNG.nextDouble() * 3.5,
                            o.z + Math.sin(a) * r, 0.0, 0.10 + RNG.nextDouble() * 0.14, 0.0);
                }
            }
            return;
        }

        // With the marble visible, particles appear only while the collapse fade is above 0.15.
        // Even-indexed flames rise slightly and odd-indexed ash sinks, and both share a small
        // constant sideways drift.
        if (inst.getCollapseFade() > 0.15f) {
            for (int i = 0; i < 10; i++) {
                double a = RNG.nextDouble() * Math.PI * 2.0;
                double r = 1.5 + RNG.nextDouble() * 26.0;
                level.addParticle(i % 2 == 0 ? ParticleTypes.FLAME : ParticleTypes.ASH,
                        o.x + Math.cos(a) * r, o.y + 0.5 + RNG.nextDouble() * 10.0,
                        o.z + Math.sin(a) * r, 0.04, i % 2 == 0 ? 0.05 : -0.01, 0.02);
            }
        }
    }

    /** Remote Victory aura, beam and ember particles, scaled by the cast's VFX scale. */
    private static void spawnRemoteVictorySyncedParticles(ClientLevel level,
                                                          ClientRemoteVictoryCinematicState.CastInstance cast) {
        // The beam direction and the horizontal right vector define the plane for the beam-phase
        // rings. `sc` scales counts, radii and speeds.
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        Vec3 beamDir = cast.getBeamDirection();
        Vec3 right = cast.getHorizontalRight();
        // Clamping `vfxScale` keeps counts and sizes within a fixed range. A value of 2.0 behaves
        // like 1.12, and 0.1 behaves like 0.36.
        double sc = Mth.clamp(cast.vfxScale, 0.36, 1.12);

        if (t >= 0.4 && t < 33.0) {
            // The aura count scales with `sc` but never drops below 4. At `sc` = 0.5 the base of
            // 12 gives 6, and from 16 s the base of 22 gives 11.
            int count = Math.max(4, (int) Math.round((t >= 16.0 ? 22 : 12) * sc));
            for (int i = 0; i < count; i++) {
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double rad = 0.8 + RNG.nextDouble() * (8.5 * sc);
                double px = o.x + Math.cos(ang) * rad;
                double py = o.y + 0.15 + RNG.nextDouble() * (6.5 * sc + 1.5);
                double pz = o.z + Math.sin(ang) * rad;
                // Between 7.2 s and 17.0 s the tangential velocity (−sin, cos) is stronger, so the
                // aura visibly circles the origin. Outside that window it barely swirls at 0.06.
                double swirl = t >= 7.2 && t < 17.0 ? 0.24 * sc : 0.06;
                level.addParticle(i % 2 == 0 ? ParticleTypes.FLAME : ParticleTypes.END_ROD,
                        px, py, pz, -Math.sin(ang) * swirl + (RNG.nextDouble() - 0.5) * 0.05,
                        0.12 + RNG.nextDouble() * 0.14,
                        Math.cos(ang) * swirl + (RNG.nextDouble() - 0.5) * 0.05);
            }
        }

        if (t >= 33.5 && t < 42.6) {
            // The beam starts 2 blocks ahead of the origin along the beam and 1.52 blocks up.
            // Particles sit at a random distance along the beam, capped at 130 blocks.
            Vec3 muzzle = o.add(beamDir.scale(2.0)).add(0.0, 1.52, 0.0);
            // At least 16 particles per tick. At `sc` = 1.12 there are 58 (52 × 1.12 = 58.24), and
            // at 0.36 there are 19.
            int count = Math.max(16, (int) Math.round(52.0 * sc));
            for (int i = 0; i < count; i++) {
                double d = RNG.nextDouble() * Math.min(cast.beamLength, 130.0);
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double rad = (2.5 + RNG.nextDouble() * 14.5) * sc;
                // Each particle is placed on a ring around the beam axis, in the plane spanned by
                // the horizontal right vector and world up. Its velocity carries it along the beam
                // with added jitter and upward lift.
                Vec3 p = muzzle.add(beamDir.scale(d))
                        .add(right.scale(Math.cos(ang) * rad))
                        .add(0.0, Math.sin(ang) * rad, 0.0);
                level.addParticle(i % 3 == 0 ? ParticleTypes.END_ROD : ParticleTypes.FLAME,
                        p.x, p.y, p.z,
                        beamDir.x * (1.1 * sc) + (RNG.nextDouble() - 0.5) * 0.4,
                        beamDir.y * (1.1 * sc) + RNG.nextDouble() * 0.45,
                        beamDir.z * (1.1 * sc) + (RNG.nextDouble() - 0.5) * 0.4);
            }
        }

        // The ember phase overlaps the last 0.4 s of the beam phase (42.2–42.6 s), so both spawn
        // together briefly.
        if (t >= 42.2 && t < 46.1) {
            int embers = Math.max(4, (int) Math.round(14.0 * sc));
            for (int i = 0; i < embers; i++) {
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double rad = 1.5 + RNG.nextDouble() * (14.0 * sc);
                level.addParticle(ParticleTypes.END_ROD,
                        o.x + Math.cos(ang) * rad, o.y + 0.5 + RNG.nextDouble() * 8.0,
                        o.z + Math.sin(ang) * rad, (RNG.nextDouble() - 0.5) * 0.04,
                        0.05 + RNG.nextDouble() * 0.06, (RNG.nextDouble() - 0.5) * 0.04);
            }
        }
    }

    /**
     * Excalibur has two phases: a rising aura around the origin, then a beam of particles from the
     * muzzle along the beam direction.
     */
    private static void spawnExcaliburSyncedParticles(ClientLevel level,
                                                      ClientExcaliburCinematicState.CastInstance cast) {
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        Vec3 beamDir = cast.getBeamDirection();
        Vec3 right = cast.getHorizontalRight();

        if (t >= 0.5 && t < 17.5) {
            // The aura is densest between 4 s and 8 s, with 26 per tick instead of 14. From 4 s
            // its ring also widens to 1–9.5 blocks.
            int count = t >= 4.0 && t < 8.0 ? 26 : 14;
            for (int i = 0; i < count; i++) {
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double rad = 1.0 + RNG.nextDouble() * (t >= 4.0 ? 8.5 : 4.2);
                double px = o.x + Math.cos(ang) * rad;
                double py = o.y + 0.2 + RNG.nextDouble() * 8.0;
                double pz = o.z + Math.sin(ang) * rad;
                level.addParticle(i % 2 == 0 ? ParticleTypes.END_ROD : ParticleTypes.FLAME,
                        px, py, pz, (RNG.nextDouble() - 0.5) * 0.08,
                        0.16 + RNG.nextDouble() * 0.14, (RNG.nextDouble() - 0.5) * 0.08);
            }
        }

        // Beam phase from 18.0 s to 30.8 s: 60 particles per tick up to 165 blocks along the beam,
        // on rings of 4–24 blocks around the axis.
        if (t >= 18.0 && t < 30.8) {
            Vec3 muzzle = o.add(beamDir.scale(2.2)).add(0.0, 1.55, 0.0);
            for (int i = 0; i < 60; i++) {
                double d = RNG.nextDouble() * Math.min(cast.beamLength, 165.0);
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double rad = 4.0 + RNG.nextDouble() * 20.0;
                Vec3 p = muzzle.add(beamDir.scale(d))
                        .add(right.scale(Math.cos(ang) * rad))
                        .add(0.0, Math.sin(ang) * rad, 0.0);
                level.addParticle(i % 3 == 0 ? ParticleTypes.END_ROD : ParticleTypes.FLAME,
                        p.x, p.y, p.z, beamDir.x * 1.3 + (RNG.nextDouble() - 0.5) * 0.45,
                        beamDir.y * 1.3 + RNG.nextDouble() * 0.45,
                        beamDir.z * 1.3 + (RNG.nextDouble() - 0.5) * 0.45);
            }
        }
    }

    /**
     * EA uses the same two-part layout: a swirling aura, then a beam from a muzzle 2.4 blocks
     * ahead of the origin and 1.55 blocks up.
     */
    private static void spawnEaSyncedParticles(ClientLevel level,
                                               ClientEaCinematicState.CastInstance cast) {
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        Vec3 beamDir = cast.getBeamDirection();
        Vec3 right = cast.getHorizontalRight();

        if (t >= 1.0 && t < 24.5) {
            // From 7 s the aura grows from 10 to 22 particles per tick, and its ring widens from
            // 1.2–5.2 to 1.2–10.2 blocks.
            int count = t >= 7.0 ? 22 : 10;
            for (int i = 0; i < count; i++) {
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double rad = 1.2 + RNG.nextDouble() * (t >= 7.0 ? 9.0 : 4.0);
                double px = o.x + Math.cos(ang) * rad;
                double py = o.y + 0.2 + RNG.nextDouble() * 6.5;
                double pz = o.z + Math.sin(ang) * rad;
                // A fixed tangential speed of 0.32 with a constant rise of 0.16 sends every aura
                // particle circling the origin as it climbs.
                double vx = -Math.sin(ang) * 0.32;
                double vz = Math.cos(ang) * 0.32;
                level.addParticle(i % 3 == 0 ? ParticleTypes.CRIMSON_SPORE : ParticleTypes.FLAME,
                        px, py, pz, vx, 0.16, vz);
            }
        }

        // Beam phase from 26.5 s to 38.5 s: 64 particles per tick. Every fourth is a soul flame
        // and the rest are flames.
        if (t >= 26.5 && t < 38.5) {
            Vec3 muzzle = o.add(beamDir.scale(2.4)).add(0.0, 1.55, 0.0);
            for (int i = 0; i < 64; i++) {
                double d = RNG.nextDouble() * Math.min(cast.beamLength, 165.0);
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double rad = 4.5 + RNG.nextDouble() * 22.0;
                Vec3 p = muzzle.add(beamDir.scale(d))
                        .add(right.scale(Math.cos(ang) * rad))
                        .add(0.0, Math.sin(ang) * rad, 0.0);
                level.addParticle(i % 4 == 0 ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME,
                        p.x, p.y, p.z, beamDir.x * 1.4 + (RNG.nextDouble() - 0.5) * 0.5,
                        beamDir.y * 1.4 + RNG.nextDouble() * 0.5,
                        beamDir.z * 1.4 + (RNG.nextDouble() - 0.5) * 0.5);
            }
        }
    }

    /**
     * Rhongomyniad particles, spawned locally on the client from the synced
     * cast state and timed by its elapsed seconds.
     */
    private static void spawnSyncedParticles(ClientLevel level, ClientRhongomyniadState.CastInstance cast) {
        // Rhongomyniad has four phases. Two aura phases circle the origin, a column phase rises
        // above it, and a beam phase runs along the beam direction.
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        Vec3 beamDir = cast.getBeamDirection();
        Vec3 right = cast.getHorizontalRight();

        // First aura, 4.8 s to 15.6 s: 14 particles per tick within 0.5–5 blocks, rising gently
        // with little sideways drift.
        if (t >= 4.8 && t < 15.6) {
            for (int i = 0; i < 14; i++) {
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double rad = 0.5 + RNG.nextDouble() * 4.5;
                double px = o.x + Math.cos(ang) * rad;
                double py = o.y + RNG.nextDouble() * 3.8;
                double pz = o.z + Math.sin(ang) * rad;
                level.addParticle(i % 3 == 0 ? ParticleTypes.END_ROD : ParticleTypes.FLAME,
                        px, py, pz, (RNG.nextDouble() - 0.5) * 0.04,
                        0.08 + RNG.nextDouble() * 0.12, (RNG.nextDouble() - 0.5) * 0.04);
            }
        }

        // Second aura, 22.5 s to 37.5 s: from 27 s it jumps from 10 to 22 particles per tick and
        // swirls tangentially at 0.25.
        if (t >= 22.5 && t < 37.5) {
            int count = t >= 27.0 ? 22 : 10;
            for (int i = 0; i < count; i++) {
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double rad = 1.0 + RNG.nextDouble() * (t >= 27.0 ? 8.5 : 3.5);
                double px = o.x + Math.cos(ang) * rad;
                double py = o.y + 0.1 + RNG.nextDouble() * 5.2;
                double pz = o.z + Math.sin(ang) * rad;
                double vx = -Math.sin(ang) * 0.25;
                double vz = Math.cos(ang) * 0.25;
                level.addParticle(i % 2 == 0 ? ParticleTypes.FLAME : ParticleTypes.END_ROD,
                        px, py, pz, vx, 0.14 + RNG.nextDouble() * 0.14, vz);
            }
        }

        // The column rises above the origin. Height is 2.2 + 0.72 × distance, so a distance of 24
        // puts a particle 19.48 blocks up, spread ±2.25 blocks along the right vector.
        if (t >= 37.8 && t < 51.4) {
            for (int i = 0; i < 16; i++) {
                double dist = RNG.nextDouble() * 24.0;
                Vec3 p = o.add(0.0, 2.2 + dist * 0.72, 0.0)
                        .add(right.scale((RNG.nextDouble() - 0.5) * 4.5));
                level.addParticle(i % 2 == 0 ? ParticleTypes.END_ROD : ParticleTypes.FLAME,
                        p.x, p.y, p.z, (RNG.nextDouble() - 0.5) * 0.12,
                        0.14, (RNG.nextDouble() - 0.5) * 0.12);
            }
        }

        // Beam phase, 51.5 s to 57.8 s: 64 particles per tick along at most 145 blocks of beam.
        if (t >= 51.5 && t < 57.8) {
            Vec3 muzzle = o.add(beamDir.scale(2.0)).add(0.0, 1.5, 0.0);
            for (int i = 0; i < 64; i++) {
                double d = RNG.nextDouble() * Math.min(cast.beamLength, 145.0);
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double rad = 3.5 + RNG.nextDouble() * 16.0;
                Vec3 p = muzzle.add(beamDir.scale(d))
                        .add(right.scale(Math.cos(ang) * rad))
                        .add(0.0, Math.sin(ang) * rad, 0.0);
                level.addParticle(i % 3 == 0 ? ParticleTypes.END_ROD : ParticleTypes.FLAME,
                        p.x, p.y, p.z, beamDir.x * 1.15 + (RNG.nextDouble() - 0.5) * 0.45,
                        beamDir.y * 1.15 + RNG.nextDouble() * 0.45,
                        beamDir.z * 1.15 + (RNG.nextDouble() - 0.5) * 0.45);
            }
        }
    }

    /**
     * Lion King has three phases. The caster aura uses the caster's current x/z at the origin's
     * height, followed by a burst over the target and a slow fall over both origin and target.
     */
    private static void spawnLionKingSyncedParticles(ClientLevel level,
                                                     ClientLionKingRhongomyniadState.CastInstance cast) {
        double t = cast.getElapsedSeconds();
        Vec3 o = cast.origin;
        Vec3 cp = cast.getCasterWorldPos();
        Vec3 tc = cast.targetCenter;

        // Phase 1 — swirling rising particles around the caster, 0.4..18 s
        if (t >= 0.4 && t < 18.0) {
            // From 4.8 s the aura grows from 8 to 20 particles per tick. Its radius widens to
            // 0.8–10.3 blocks and its height range to 10.5 blocks.
            int count = t >= 4.8 ? 20 : 8;
            for (int i = 0; i < count; i++) {
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double rad = 0.8 + RNG.nextDouble() * (t >= 4.8 ? 9.5 : 3.4);
                double px = cp.x + Math.cos(ang) * rad;
                double py = o.y + 0.2 + RNG.nextDouble() * (t >= 4.8 ? 10.5 : 4.2);
                double pz = cp.z + Math.sin(ang) * rad;
                level.addParticle(i % 2 == 0 ? ParticleTypes.END_ROD : ParticleTypes.FLAME,
                        px, py, pz, -Math.sin(ang) * 0.14, 0.16 + RNG.nextDouble() * 0.14,
                        Math.cos(ang) * 0.14);
            }
        }

        // Phase 2 — outward, upward burst around the target, 23.4..31.2 s
        if (t >= 23.4 && t < 31.2) {
            // Burst: 48 particles per tick on a 6–50 block ring around the target, up to 68 blocks
            // high, flying outward at 0.45 and upward.
            for (int i = 0; i < 48; i++) {
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double rad = 6.0 + RNG.nextDouble() * 44.0;
                double py = tc.y + RNG.nextDouble() * 68.0;
                level.addParticle(i % 3 == 0 ? ParticleTypes.END_ROD : ParticleTypes.FLAME,
                        tc.x + Math.cos(ang) * rad, py, tc.z + Math.sin(ang) * rad,
                        Math.cos(ang) * 0.45, 0.35 + RNG.nextDouble() * 0.55, Math.sin(ang) * 0.45);
            }
        }

        // Phase 3 — particles drifting down over origin and target, 31.2..36.6 s
        if (t >= 31.2 && t < 36.6) {
            for (int i = 0; i < 16; i++) {
                // Of the 16 falling particles per tick, indices 0–5 fall over the origin within
                // 8.5 blocks and indices 6–15 over the target within 37 blocks.
                Vec3 base = i < 6 ? o : tc;
                double spread = i < 6 ? 7.5 : 36.0;
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double rad = 1.0 + RNG.nextDouble() * spread;
                level.addParticle(ParticleTypes.END_ROD,
                        base.x + Math.cos(ang) * rad,
                        base.y + 4.0 + RNG.nextDouble() * 14.0,
                        base.z + Math.sin(ang) * rad,
                        (RNG.nextDouble() - 0.5) * 0.03, -0.04 - RNG.nextDouble() * 0.04,
                        (RNG.nextDouble() - 0.5) * 0.03);
            }
        }
    }

    /**
     * Ishtar has three phases: a spiral around the caster's current position, a stream along the
     * fire direction, then a burst over the target.
     */
    private static void spawnIshtarSyncedParticles(ClientLevel level,
                                                   ClientIshtarVenusState.CastInstance cast) {
        double t = cast.getElapsedSeconds();
        Vec3 cPos = cast.getCasterWorldPos();
        Vec3 tc = cast.targetCenter;

        // Phase 1 — spiral energy buildup around caster, 0.4..18.4 s
        if (t >= 0.4 && t < 18.4) {
            for (int i = 0; i < 12; i++) {
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double rad = 1.2 + RNG.nextDouble() * 6.5;
                level.addParticle(i % 2 == 0 ? ParticleTypes.END_ROD : ParticleTypes.FLAME,
                        cPos.x + Math.cos(ang) * rad, cPos.y - 1.0 + RNG.nextDouble() * 5.0,
                        cPos.z + Math.sin(ang) * rad, -Math.sin(ang) * 0.14,
                        0.14 + RNG.nextDouble() * 0.12, Math.cos(ang) * 0.14);
            }
        }

        // Phase 2 — particles streaming along the fire direction, 18.5..26.7 s
        if (t >= 18.5 && t < 26.7) {
            Vec3 fireOrigin = cast.getFireOrigin();
            Vec3 fireDir = cast.getFireDirection();
            for (int i = 0; i < 18; i++) {
                // The stream reaches 22 blocks along the fire direction until 23.2 s, then 68
                // blocks.
                double d = RNG.nextDouble() * (t >= 23.2 ? 68.0 : 22.0);
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double rad = 2.5 + RNG.nextDouble() * 12.0;
                // The offset scatters particles in all three axes around the stream line. Each one
                // then flies along the fire direction at 0.55.
                Vec3 p = fireOrigin.add(fireDir.scale(d))
                        .add(Math.cos(ang) * rad, Math.sin(ang) * rad,
                                Math.sin(ang + 1.2) * rad);
                level.addParticle(ParticleTypes.END_ROD, p.x, p.y, p.z,
                        fireDir.x * 0.55, fireDir.y * 0.55, fireDir.z * 0.55);
            }
        }

        // Phase 3 — outward, upward burst around the target, 26.8..33.4 s
        if (t >= 26.8 && t < 33.4) {
            // Burst: 44 particles per tick on a 10–82 block ring around the target, rising up to
            // 60 blocks while flying outward at 0.52.
            for (int i = 0; i < 44; i++) {
                double ang = RNG.nextDouble() * Math.PI * 2.0;
                double rad = 10.0 + RNG.nextDouble() * 72.0;
                level.addParticle(i % 3 == 0 ? ParticleTypes.END_ROD : ParticleTypes.FLAME,
                        tc.x + Math.cos(ang) * rad, tc.y + 2.0 + RNG.nextDouble() * 58.0,
                        tc.z + Math.sin(ang) * rad, Math.cos(ang) * 0.52,
                        0.36 + RNG.nextDouble() * 0.52, Math.sin(ang) * 0.52);
            }
        }
    }

    /** Smoothstep of t between start and end, clamped to [0, 1]. */
    private static double smooth(double t, double start, double end) {
        // Requires end ≠ start. Example: t = 1.0, start 0, end 2 → x = 0.5 → 0.25 × (3 − 1) = 0.5.
        // Values before start give 0 and values after end give 1.
        double x = Mth.clamp((t - start) / (end - start), 0.0, 1.0);
        return x * x * (3.0 - 2.0 * x);
    }

    /**
     * Consume pending key clicks for hotbar slot/swap/drop/inventory/pickblock
     * and force their down-state to false. This prevents the vanilla handlers
     * from running during a cinematic lock.
     */
    private static void suppressSlotAndItemKeys(Minecraft mc) {
        // Without options there are no key mappings to drain, so the method does nothing.
        if (mc.options == null) return;
        for (KeyMapping hotbarKey : mc.options.keyHotbarSlots) {
            // `consumeClick` returns true once per queued press. Looping drains every queued
            // press, and `setDown(false)` also clears a held key.
            while (hotbarKey.consumeClick()) {}
            hotbarKey.setDown(false);
        }
        while (mc.options.keySwapOffhand.consumeClick()) {}
        mc.options.keySwapOffhand.setDown(false);
        while (mc.options.keyDrop.consumeClick()) {}
        mc.options.keyDrop.setDown(false);
        while (mc.options.keyInventory.consumeClick()) {}
        mc.options.keyInventory.setDown(false);
        while (mc.options.keyPickItem.consumeClick()) {}
        mc.options.keyPickItem.setDown(false);
    }
}
