/*
 * Registers the mod's eleven payload types and holds their handlers, for eight client-to-server
 * and three server-to-client messages. Each handler defers its work to the main thread with
 * enqueueWork. Most server handlers first check that the sender rides a XiGundamEntity, then pass
 * the payload to that vehicle's methods. Lock and friendly-tag requests go to LockOnSystem
 * instead, and visor toggles go to the worn helmet. Client-bound payloads are forwarded to three
 * public static hooks that start as no-ops, so client-only code must assign them before those
 * packets arrive. sendHitConfirm is the server's entry point for the one hit feedback packet.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;
import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;
import cn.ixvemex.generated.gshifthudhud.network.FireRiflePayload;
import cn.ixvemex.generated.gshifthudhud.network.FriendlyTagPayload;
import cn.ixvemex.generated.gshifthudhud.network.GundamActionPayload;
import cn.ixvemex.generated.gshifthudhud.network.GundamMovePayload;
import cn.ixvemex.generated.gshifthudhud.network.GundamPositionSyncPayload;
import cn.ixvemex.generated.gshifthudhud.network.HitConfirmPayload;
import cn.ixvemex.generated.gshifthudhud.network.JetJumpPayload;
import cn.ixvemex.generated.gshifthudhud.network.LockKeyPayload;
import cn.ixvemex.generated.gshifthudhud.network.LockStatePayload;
import cn.ixvemex.generated.gshifthudhud.network.ToggleFlightPayload;
import cn.ixvemex.generated.gshifthudhud.network.ToggleUcVisorPayload;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetwork {
    /**
     * Mutable shared state: client setup replaces these hooks. Until then, or on a dedicated
     * server, incoming client-bound payloads are silently dropped.
     */
    public static Consumer<LockStatePayload> clientLockStateHandler = payload -> {
    };
    public static Runnable clientHitConfirmHandler = () -> {
    };
    public static Consumer<GundamPositionSyncPayload> clientGundamPositionHandler = payload -> {
    };

    private ModNetwork() {
    }

    /**
     * Must be called from the payload registration event; registering the same type twice on one
     * registrar is rejected by NeoForge.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // The version string is compared with the other side's during connection, so changing any
        // payload layout needs this value changed on both client and server.
        PayloadRegistrar registrar = event.registrar("5");
        registrar.playToServer(ToggleFlightPayload.TYPE, ToggleFlightPayload.STREAM_CODEC, ModNetwork::onToggleFlight);
        registrar.playToServer(JetJumpPayload.TYPE, JetJumpPayload.STREAM_CODEC, ModNetwork::onJetJump);
        registrar.playToServer(GundamMovePayload.TYPE, GundamMovePayload.STREAM_CODEC, ModNetwork::onGundamMove);
        registrar.playToServer(GundamActionPayload.TYPE, GundamActionPayload.STREAM_CODEC, ModNetwork::onGundamAction);
        registrar.playToServer(FireRiflePayload.TYPE, FireRiflePayload.STREAM_CODEC, ModNetwork::onFireRifle);
        registrar.playToServer(LockKeyPayload.TYPE, LockKeyPayload.STREAM_CODEC, ModNetwork::onLockKey);
        registrar.playToServer(FriendlyTagPayload.TYPE, FriendlyTagPayload.STREAM_CODEC, ModNetwork::onFriendlyTag);
        registrar.playToServer(ToggleUcVisorPayload.TYPE, ToggleUcVisorPayload.STREAM_CODEC, ModNetwork::onToggleUcVisor);
        registrar.playToClient(LockStatePayload.TYPE, LockStatePayload.STREAM_CODEC, ModNetwork::onLockState);
        registrar.playToClient(HitConfirmPayload.TYPE, HitConfirmPayload.STREAM_CODEC, ModNetwork::onHitConfirm);
        registrar.playToClient(GundamPositionSyncPayload.TYPE, GundamPositionSyncPayload.STREAM_CODEC, ModNetwork::onGundamPositionSync);
    }

    private static void onToggleFlight(ToggleFlightPayload payload, IPayloadContext context) {
        // Network handlers run off the game thread, so all entity and inventory access is queued
        // onto the main thread.
        context.enqueueWork(() -> {
            Player player = context.player();
            // Pattern matching also accepts subtypes, so Penelope and Unicorn vehicles reach
            // toggleFlight as well.
            if (player instanceof ServerPlayer serverPlayer
                    && serverPlayer.getVehicle() instanceof XiGundamEntity gundam) {
                gundam.toggleFlight(serverPlayer);
            }
        });
    }

    private static void onJetJump(JetJumpPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer
                    && serverPlayer.getVehicle() instanceof XiGundamEntity gundam) {
                // The maneuver value is forwarded unchanged; any range handling is left to
                // setManeuver.
                gundam.setManeuver(payload.maneuver());
            }
        });
    }

    private static void onGundamMove(GundamMovePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // The entity id must match the vehicle the server currently sees. For example, a
            // packet naming entity 42 arriving after the player switched to entity 57 is ignored
            // rather than moving the wrong machine.
            if (player instanceof ServerPlayer serverPlayer
                    && serverPlayer.getVehicle() instanceof XiGundamEntity gundam
                    && gundam.getId() == payload.entityId()) {
                gundam.acceptClientMovement(
                        serverPlayer,
                        payload.position(),
                        payload.yaw(),
                        payload.pitch(),
                        payload.velocity()
                );
            }
        });
    }

    private static void onGundamAction(GundamActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer
                    && serverPlayer.getVehicle() instanceof XiGundamEntity gundam) {
                // The lock check comes before the switch, so every action code, including 3
                // (release) and 5 (stop blocking), does nothing while controls are locked.
                if (gundam.isControlLocked()) {
                    return;
                }
                // Codes 1 to 7 and 12 to 13 apply to any vehicle. Codes 8 to 11 and 14 act only
                // when the vehicle is the matching subtype and otherwise do nothing, as do unknown
                // codes, which fall to the empty default.
                switch (payload.action()) {
                    case 0 -> {
                        // Penelope fires its shoulder beam instead of the full burst
                        if (gundam instanceof PenelopeEntity penelope) {
                            penelope.startShoulderBeam(serverPlayer);
                        } else {
                            gundam.startFullBurst(serverPlayer);
                        }
                    }
                    case 1 -> gundam.toggleWeapon();
                    case 2 -> gundam.cycleSpeedLevel();
                    case 3 -> gundam.releaseRider();
                    case 4 -> gundam.setBlocking(true);
                    case 5 -> gundam.setBlocking(false);
                    case 6 -> gundam.startMeleeAttack();
                    case 7 -> gundam.launchFunnelMissiles(serverPlayer);
                    case 8 -> {
                        if (gundam instanceof PenelopeEntity penelope) {
                            penelope.toggleTransform();
                        }
                    }
                    case 9 -> {
                        if (gundam instanceof PenelopeEntity penelope) {
                            penelope.startArmBeam(serverPlayer);
                        }
                    }
                    case 10 -> {
                        if (gundam instanceof UnicornGundamEntity unicorn) {
                            unicorn.toggleNtd(serverPlayer);
                        }
                    }
                    case 11 -> {
                        if (gundam instanceof UnicornGundamEntity unicorn) {
                            unicorn.toggleAutoAttack(serverPlayer);
                        }
                    }
                    // One branch handles press and release: code 12 passes true to start firing,
                    // and code 13 passes false to stop.
                    case 12, 13 ->
                            gundam.setVulcanFiring(serverPlayer, payload.action() == 12);
                    case 14 -> {
                        if (gundam instanceof UnicornGundamEntity unicorn) {
                            unicorn.startMagnumCharge(serverPlayer);
                        }
                    }
                    default -> {
                    }
                }
            }
        });
    }

    private static void onFireRifle(FireRiflePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer
                    && serverPlayer.getVehicle() instanceof XiGundamEntity gundam) {
                // Unicorn vehicles get the client-reported charge time for the magnum shot. Every
                // other vehicle fires the normal rifle and ignores chargeTicks.
                if (gundam instanceof UnicornGundamEntity unicorn) {
                    unicorn.fireMagnum(serverPlayer, payload.muzzle(), payload.direction(), payload.chargeTicks());
                } else {
                    gundam.fireRifle(serverPlayer, payload.muzzle(), payload.direction());
                }
            }
        });
    }

    private static void onLockKey(LockKeyPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // Unlike the vehicle actions, lock requests do not require riding anything; only the
            // sender's player type is checked.
            if (player instanceof ServerPlayer serverPlayer) {
                // A cancel request clears the lock and never starts a new one in the same packet.
                if (payload.cancel()) {
                    LockOnSystem.clearLock(serverPlayer, true);
                } else {
                    LockOnSystem.requestLock(serverPlayer, payload.lockFriendlyMobs());
                }
            }
        });
    }

    private static void onFriendlyTag(FriendlyTagPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // Three conditions must all hold: the sender is not stunned and holds a friendly tag
            // in either hand. Otherwise the request is dropped without feedback.
            if (player instanceof ServerPlayer serverPlayer
                    && !StunSystem.cannotAct(serverPlayer)
                    && (serverPlayer.getMainHandItem().is(ModItems.FRIENDLY_TAG.get())
                    || serverPlayer.getOffhandItem().is(ModItems.FRIENDLY_TAG.get()))) {
                // The id is looked up only in the sender's own level, so an id from another
                // dimension or of an unloaded entity yields null and nothing happens.
                Entity entity = serverPlayer.level().getEntity(payload.entityId());
                if (entity != null) {
                    LockOnSystem.toggleFriendly(serverPlayer, entity);
                }
            }
        });
    }

    private static void onToggleUcVisor(ToggleUcVisorPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                ItemStack helmet = serverPlayer.getItemBySlot(EquipmentSlot.HEAD);
                boolean penelopeHelmet = helmet.is(ModItems.PENELOPE_PILOT_HELMET.get());
                // Any head item other than the two pilot helmets ends the toggle, and no message
                // or sound is produced.
                if (!helmet.is(ModItems.UC_PILOT_HELMET.get()) && !penelopeHelmet) {
                    return;
                }
                // The new state is the inverse of the stored one, so two presses return the visor
                // to where it started.
                boolean closed = !UcPilotHelmetItem.isVisorClosed(helmet);
                UcPilotHelmetItem.setVisorClosed(helmet, closed);
                // Both menus are synced so the changed helmet data reaches the client whether the
                // inventory screen or another container is open.
                serverPlayer.inventoryMenu.broadcastChanges();
                serverPlayer.containerMenu.broadcastChanges();
                // The key depends on the helmet and the new state. For example, a Penelope helmet
                // that just closed uses penelope_visor_closed, and an open UC helmet uses
                // uc_visor_open.
                Component message = Component.translatable(penelopeHelmet
                        ? closed ? "message.g_shift_hud_hud.penelope_visor_closed" : "message.g_shift_hud_hud.penelope_visor_open"
                        : closed ? "message.g_shift_hud_hud.uc_visor_closed" : "message.g_shift_hud_hud.uc_visor_open");
                // Passing true shows the text above the hotbar instead of in chat.
                serverPlayer.displayClientMessage(message, true);
                // A null player argument makes the click audible to everyone nearby, including the
                // sender. Closing uses a lower pitch (0.9) than opening (1.3).
                serverPlayer.level().playSound(null, serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), SoundEvents.LEVER_CLICK, SoundSource.PLAYERS, 0.5F, closed ? 0.9F : 1.3F);
            }
        });
    }

    private static void onLockState(LockStatePayload payload, IPayloadContext context) {
        // The static field is read when the queued task runs, so a hook assigned after
        // registration is still used.
        context.enqueueWork(() -> clientLockStateHandler.accept(payload));
    }

    private static void onHitConfirm(HitConfirmPayload payload, IPayloadContext context) {
        // Here the Runnable is read when the packet arrives, not when the task runs. The payload
        // carries nothing and is not inspected.
        context.enqueueWork(clientHitConfirmHandler);
    }

    private static void onGundamPositionSync(GundamPositionSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> clientGundamPositionHandler.accept(payload));
    }

    /**
     * Sent only when the attacker is a player riding a XiGundamEntity and LockOnSystem does not
     * mark the target as friendly to that player; all other hits produce no packet.
     */
    public static void sendHitConfirm(Entity attacker, Entity target) {
        if (attacker instanceof ServerPlayer player
                && player.getVehicle() instanceof XiGundamEntity
                && !LockOnSystem.isFriendly(player, target)) {
            PacketDistributor.sendToPlayer(player, new HitConfirmPayload());
        }
    }
}
