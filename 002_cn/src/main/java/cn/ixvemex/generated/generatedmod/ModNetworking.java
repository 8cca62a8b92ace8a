/*
 * Declares the mod's custom network messages as records and wires each one to a handler.
 * registerPayloads binds every record's TYPE id and STREAM_CODEC on one versioned registrar,
 * either as client-to-server or as server-to-client. Client-to-server handlers schedule their work
 * with enqueueWork and require a ServerPlayer sender. They check value ranges, distances, vehicles
 * or drone control rights, then call managers and entities. Server-to-client handlers pass the
 * payload to client renderers or ClientEvents, and sendToPlayer is the outbound path used for
 * replies. Each record's write and read must keep the same field order, since fields are read back
 * by position.
 */
package cn.ixvemex.generated.generatedmod;

import cn.ixvemex.generated.generatedmod.client.BladeArmRenderer;
import cn.ixvemex.generated.generatedmod.client.ClientEvents;
import cn.ixvemex.generated.generatedmod.client.ClientFlightAnimation;
import cn.ixvemex.generated.generatedmod.client.ClientImplantRenderer;
import cn.ixvemex.generated.generatedmod.client.ClientLaserBeamRenderer;
import cn.ixvemex.generated.generatedmod.client.ClientPalmCannonRenderer;
import cn.ixvemex.generated.generatedmod.client.ClientShieldEffectRenderer;
import cn.ixvemex.generated.generatedmod.client.DroneControlScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 集中声明自定义网络 payload 并接收来自客户端的输入
 */
public final class ModNetworking {
    /**
     * No instances are made; the class only holds static handlers, payload records and
     * registration.
     */
    private ModNetworking() {
    }

    /**
     * Called with NeoForge's payload registration event; a payload type has to be registered here
     * before it can be sent or received on either side.
     */
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // 基础清单注册
        PayloadRegistrar registrar = event.registrar("4");

        // The playToServer registrations accept packets only from the client; each codec decodes
        // the bytes on the server before its handler runs.
        registrar.playToServer(OpenImplantMenuPayload.TYPE, OpenImplantMenuPayload.STREAM_CODEC, ModNetworking::handleOpenImplants);
        registrar.playToServer(LaserInputPayload.TYPE, LaserInputPayload.STREAM_CODEC, ModNetworking::handleLaserInput);
        registrar.playToServer(PalmCannonInputPayload.TYPE, PalmCannonInputPayload.STREAM_CODEC, ModNetworking::handlePalmCannonInput);
        registrar.playToServer(ToggleFlightPayload.TYPE, ToggleFlightPayload.STREAM_CODEC, ModNetworking::handleToggleFlight);
        registrar.playToServer(PalmCannonPowerPayload.TYPE, PalmCannonPowerPayload.STREAM_CODEC, ModNetworking::handlePalmCannonPower);
        registrar.playToServer(ImplantModePayload.TYPE, ImplantModePayload.STREAM_CODEC, ModNetworking::handleImplantMode);
        registrar.playToServer(ImplantTogglePayload.TYPE, ImplantTogglePayload.STREAM_CODEC, ModNetworking::handleImplantToggle);
        registrar.playToServer(SpacecraftInputPayload.TYPE, SpacecraftInputPayload.STREAM_CODEC, ModNetworking::handleSpacecraftInput);
        registrar.playToServer(SpacecraftControlPayload.TYPE, SpacecraftControlPayload.STREAM_CODEC, ModNetworking::handleSpacecraftControl);
        registrar.playToServer(SpacecraftChoicePayload.TYPE, SpacecraftChoicePayload.STREAM_CODEC, ModNetworking::handleSpacecraftChoice);
        registrar.playToServer(EnergyConverterChoicePayload.TYPE, EnergyConverterChoicePayload.STREAM_CODEC, ModNetworking::handleEnergyConverterChoice);
        registrar.playToServer(DroneModePayload.TYPE, DroneModePayload.STREAM_CODEC, ModNetworking::handleDroneMode);
        registrar.playToServer(DroneControlPayload.TYPE, DroneControlPayload.STREAM_CODEC, ModNetworking::handleDroneControl);
        registrar.playToServer(DroneTargetPlayerPayload.TYPE, DroneTargetPlayerPayload.STREAM_CODEC, ModNetworking::handleDroneTargetPlayer);
        registrar.playToServer(DroneShutdownPayload.TYPE, DroneShutdownPayload.STREAM_CODEC, ModNetworking::handleDroneShutdown);
        registrar.playToServer(DroneRemoteStartPayload.TYPE, DroneRemoteStartPayload.STREAM_CODEC, ModNetworking::handleDroneRemoteStart);
        registrar.playToServer(DroneRemoteInputPayload.TYPE, DroneRemoteInputPayload.STREAM_CODEC, ModNetworking::handleDroneRemoteInput);
        registrar.playToServer(DroneRemoteActionPayload.TYPE, DroneRemoteActionPayload.STREAM_CODEC, ModNetworking::handleDroneRemoteAction);
        registrar.playToServer(BladeArmInputPayload.TYPE, BladeArmInputPayload.STREAM_CODEC, ModNetworking::handleBladeArmInput);
        // From here on, the playToClient registrations: the server sends these (for example
        // through sendToPlayer), and each handler runs on the receiving client.
        registrar.playToClient(BladeArmStatePayload.TYPE, BladeArmStatePayload.STREAM_CODEC, ModNetworking::handleBladeArmState);
        registrar.playToClient(DroneOpenScreenPayload.TYPE, DroneOpenScreenPayload.STREAM_CODEC, ModNetworking::handleDroneOpenScreen);
        registrar.playToClient(DroneRemoteStatePayload.TYPE, DroneRemoteStatePayload.STREAM_CODEC, ModNetworking::handleDroneRemoteState);
        registrar.playToClient(SpacecraftPromptPayload.TYPE, SpacecraftPromptPayload.STREAM_CODEC, ModNetworking::handleSpacecraftPrompt);
        registrar.playToClient(EnergyConverterPromptPayload.TYPE, EnergyConverterPromptPayload.STREAM_CODEC, ModNetworking::handleEnergyConverterPrompt);
        registrar.playToClient(LaserBeamPayload.TYPE, LaserBeamPayload.STREAM_CODEC, ModNetworking::handleLaserBeam);
        registrar.playToClient(FlightStatePayload.TYPE, FlightStatePayload.STREAM_CODEC, ModNetworking::handleFlightState);
        registrar.playToClient(PalmCannonStatePayload.TYPE, PalmCannonStatePayload.STREAM_CODEC, ModNetworking::handlePalmCannonState);
        registrar.playToClient(ShieldEffectPayload.TYPE, ShieldEffectPayload.STREAM_CODEC, ModNetworking::handleShieldEffect);
        registrar.playToClient(ImplantStatePayload.TYPE, ImplantStatePayload.STREAM_CODEC, ModNetworking::handleImplantState);
        registrar.playToClient(SurgeryStatePayload.TYPE, SurgeryStatePayload.STREAM_CODEC, ModNetworking::handleSurgeryState);
    }

    /**
     * Opens the implant menu only for a player who is lying down and still within reach of a
     * surgical table. Otherwise it either shows a hint or releases the player from the table.
     */
    private static void handleOpenImplants(OpenImplantMenuPayload payload, IPayloadContext context) {
        // enqueueWork runs the lambda on the game thread, so the world and player state read below
        // are touched from the same thread that ticks them.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // First gate, the ImplantData.isLying check. On failure only an action-bar message
                // is shown (the true flag of displayClientMessage), and nothing else changes.
                if (!ImplantData.isLying(player)) {
                    player.displayClientMessage(Component.translatable("message.generated_mod.must_lie_down"), true);
                    return;
                }
                // Second gate: the stored table position must still hold a SURGICAL_TABLE block
                // and lie within 5 blocks of the player, measured from the block's centre as a
                // squared distance against 25. Example: a table at (10, 64, 10) has its centre at
                // (10.5, 64.5, 10.5). A player at (14.5, 64.5, 10.5) is 4 blocks away, 16 <= 25,
                // so the Optional stays non-empty and the menu opens. An absent position, a
                // missing table or a distance over 5 gives an empty Optional.
                if (ImplantData.tablePos(player)
                        .filter(pos -> player.level().getBlockState(pos).is(GeneratedMod.SURGICAL_TABLE.get()))
                        .filter(pos -> player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 25.0D)
                        .isEmpty()) {
                    // When either condition fails, SurgicalTableBlock releases the player before
                    // the method returns, so no menu opens.
                    SurgicalTableBlock.releasePlayer(player, true);
                    return;
                }
                // The menu factory builds an ImplantMenu from the window id and inventory supplied
                // by openMenu; the translatable key gives the screen title.
                player.openMenu(new SimpleMenuProvider(
                        (id, inventory, menuPlayer) -> new ImplantMenu(id, inventory),
                        Component.translatable("container.generated_mod.implants")));
            }
        });
    }

    /**
     * Movement input for a ship. The payload carries no entity id, so the ship is whatever the
     * sender is riding, and the input counts only if that ship reports the sender as its pilot.
     * The six flags are passed on in the order they were decoded.
     */
    private static void handleSpacecraftInput(SpacecraftInputPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.getVehicle() instanceof SpacecraftEntity ship
                    && ship.isPilot(player)) {
                ship.setPilotInput(payload.left(), payload.right(), payload.forward(), payload.backward(),
                        payload.jump(), payload.down());
            }
        });
    }

    /**
     * Runs a pilot command on the ship the sender is riding, with the same vehicle and pilot
     * checks as handleSpacecraftInput.
     */
    private static void handleSpacecraftControl(SpacecraftControlPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.getVehicle() instanceof SpacecraftEntity ship
                    && ship.isPilot(player)) {
                // Action 0 sets defence mode from value. Every other action number, including
                // negative or unknown ones, falls through to changeSpeed with the same value.
                // value is not range-checked here.
                if (payload.action() == 0) {
                    ship.setDefenseMode(payload.value());
                } else {
                    ship.changeSpeed(payload.value());
                }
            }
        });
    }

    /**
     * Looks the ship up by entity id in the sender's own level, so an id from another dimension,
     * or one that names a non-ship entity, finds nothing and the choice is dropped.
     */
    private static void handleSpacecraftChoice(SpacecraftChoicePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.level().getEntity(payload.entityId()) instanceof SpacecraftEntity ship) {
                // 225 is 15 squared, so the sender must be within 15 blocks of the ship. Example:
                // 12 blocks away gives 144 and proceeds; 16 blocks gives 256 and returns.
                if (player.distanceToSqr(ship) > 225.0D) return;
                // travel true sends the player through MicrocosmDimensions.travel with this ship;
                // false boards the player onto it instead.
                if (payload.travel()) {
                    MicrocosmDimensions.travel(player, ship);
                } else {
                    ship.boardPlayer(player);
                }
            }
        });
    }

    /**
     * Client side. The context is handed over unchanged and this method does not call enqueueWork,
     * so any thread scheduling is left to ClientEvents.
     */
    private static void handleSpacecraftPrompt(SpacecraftPromptPayload payload, IPayloadContext context) {
        ClientEvents.handleSpacecraftPrompt(payload, context);
    }

    /**
     * Only a positive choice does anything; a payload with returnToOverworld false is accepted and
     * ignored.
     */
    private static void handleEnergyConverterChoice(EnergyConverterChoicePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player && payload.returnToOverworld()) {
                // The block position arrives from the client unchanged; any checks on it are left
                // to returnFromConverter.
                MicrocosmDimensions.returnFromConverter(player, payload.pos());
            }
        });
    }

    /**
     * Client side, passed through to ClientEvents along with its context, as with the spacecraft
     * prompt.
     */
    private static void handleEnergyConverterPrompt(EnergyConverterPromptPayload payload, IPayloadContext context) {
        ClientEvents.handleEnergyConverterPrompt(payload, context);
    }

    /**
     * Sets a drone's mode from the client and echoes the chosen mode name on the action bar.
     */
    private static void handleDroneMode(DroneModePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The mode must lie in 0..3 inclusive. This is checked before the entity lookup, so an
            // out-of-range value such as 4 or -1 is dropped without touching the world. The drone
            // must also be found in the sender's level and accept the sender through
            // canBeControlledBy.
            if (context.player() instanceof ServerPlayer player
                    && payload.mode() >= 0 && payload.mode() < 4
                    && player.level().getEntity(payload.entityId()) instanceof DroneEntity drone
                    && drone.canBeControlledBy(player)) {
                drone.setMode(payload.mode());
                player.displayClientMessage(Component.translatable(
                        "message.generated_mod.drone_mode", DroneEntity.modeName(payload.mode())), true);
            }
        });
    }

    /**
     * Sets or clears a named player target for a drone the sender may control. Each branch inside
     * the check sends exactly one action-bar message.
     */
    private static void handleDroneTargetPlayer(DroneTargetPlayerPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.level().getEntity(payload.entityId()) instanceof DroneEntity drone
                    && drone.canBeControlledBy(player)) {
                // Surrounding whitespace is trimmed first, so a name made only of spaces counts as
                // empty and clears the target instead of searching.
                String name = payload.name().trim();
                if (name.isEmpty()) {
                    drone.clearTargetPlayer();
                    player.displayClientMessage(Component.translatable(
                            "message.generated_mod.drone_target_cleared"), true);
                    return;
                }
                // Names longer than 16 characters after trimming are refused with the invalid
                // message.
                if (name.length() > 16) {
                    player.displayClientMessage(Component.translatable(
                            "message.generated_mod.drone_target_invalid"), true);
                    return;
                }
                // The lookup searches the online players through the server's player list; null
                // means that no online player matched.
                ServerPlayer target = player.server.getPlayerList().getPlayerByName(name);
                // A target is refused if it is missing, is the sender, is in a different level
                // from the sender, is dead or is a spectator. All of these cases share the
                // not-found message, which quotes the trimmed name.
                if (target == null
                        || target == player
                        || target.level() != player.level()
                        || !target.isAlive()
                        || target.isSpectator()) {
                    player.displayClientMessage(Component.translatable(
                            "message.generated_mod.drone_target_not_found", name), true);
                    return;
                }
                // Reached only when every check has passed; the success message shows the target's
                // display name rather than the typed text.
                drone.setTargetPlayer(target);
                player.displayClientMessage(Component.translatable(
                        "message.generated_mod.drone_target_set", target.getDisplayName()), true);
            }
        });
    }

    /**
     * Applies one of the DroneControlPayload actions. Each case checks the drone's current mode
     * and the range of value before changing anything, and unknown actions fall into the empty
     * default.
     */
    private static void handleDroneControl(DroneControlPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.level().getEntity(payload.entityId()) instanceof DroneEntity drone
                    && drone.canBeControlledBy(player)) {
                switch (payload.action()) {
                    case DroneControlPayload.ACTION_SWEEP_MODE -> {
                        // Sweep mode can change only while getMode() is 1, and value must be 0 or
                        // 1. Example: value 2 while in mode 1 returns with no change and no
                        // message.
                        if (drone.getMode() != 1
                                || payload.value() < 0
                                || payload.value() >= 2) {
                            return;
                        }
                        drone.setSweepMode(payload.value());
                        player.displayClientMessage(Component.translatable(
                                "message.generated_mod.drone_sweep_mode",
                                DroneEntity.sweepModeName(payload.value())), true);
                    }
                    case DroneControlPayload.ACTION_PATROL_MODE -> {
                        // Patrol mode uses the same 0-or-1 value rule but needs getMode() to be 3.
                        if (drone.getMode() != 3
                                || payload.value() < 0
                                || payload.value() >= 2) {
                            return;
                        }
                        drone.setPatrolMode(payload.value());
                        player.displayClientMessage(Component.translatable(
                                "message.generated_mod.drone_patrol_mode",
                                DroneEntity.patrolModeName(payload.value())), true);
                    }
                    case DroneControlPayload.ACTION_SET_PATROL_CENTER -> {
                        // Also needs mode 3, and value must be exactly 0. The centre is taken from
                        // the sender's current position, not from the payload, and the message
                        // reports the sender's block coordinates.
                        if (drone.getMode() != 3 || payload.value() != 0) return;
                        drone.setPatrolCenter(player.position());
                        player.displayClientMessage(Component.translatable(
                                "message.generated_mod.drone_patrol_center",
                                player.getBlockX(), player.getBlockY(), player.getBlockZ()), true);
                    }
                    case DroneControlPayload.ACTION_OPERATION_MODE -> {
                        // Operation mode has no mode precondition, only the 0-or-1 range for
                        // value.
                        if (payload.value() < 0 || payload.value() >= 2) return;
                        drone.setOperationMode(payload.value());
                        player.displayClientMessage(Component.translatable(
                                "message.generated_mod.drone_operation_mode",
                                DroneEntity.operationModeName(payload.value())), true);
                    }
                    // Any other action number is ignored without a message.
                    default -> {
                    }
                }
            }
        });
    }

    /**
     * Shuts down a drone the sender may control and confirms it on the action bar.
     */
    private static void handleDroneShutdown(DroneShutdownPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.level().getEntity(payload.entityId()) instanceof DroneEntity drone
                    && drone.canBeControlledBy(player)) {
                drone.shutdown();
                player.displayClientMessage(Component.translatable("message.generated_mod.drone_shutdown"), true);
            }
        });
    }

    /**
     * Starts remote control of a drone given by entity id. Unlike the other drone handlers, there
     * is no canBeControlledBy check here, so startRemoteControl alone decides whether the sender
     * may start.
     */
    private static void handleDroneRemoteStart(DroneRemoteStartPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && player.level().getEntity(payload.entityId()) instanceof DroneEntity drone) {
                if (drone.startRemoteControl(player)) {
                    // On success, the client is first told through DroneRemoteStatePayload, with
                    // active true, which drone it now controls; the action-bar confirmation
                    // follows.
                    sendToPlayer(player, new DroneRemoteStatePayload(drone.getId(), true));
                    player.displayClientMessage(Component.translatable(
                            "message.generated_mod.drone_remote_started"), true);
                } else {
                    // On failure, the message is picked in a fixed order: no battery power first,
                    // then powered off, otherwise busy. Example: a drone with battery charge that
                    // is powered off gets the shutdown key, while a drone without battery power
                    // gets the no-power key whatever its power state.
                    String key = !drone.hasBatteryPower()
                            ? "message.generated_mod.drone_remote_no_power"
                            : !drone.isPoweredOn()
                            ? "message.generated_mod.drone_remote_shutdown"
                            : "message.generated_mod.drone_remote_busy";
                    player.displayClientMessage(Component.translatable(key), true);
                }
            }
        });
    }

    /**
     * Steering input for remote control. The payload names no drone, so the target is whichever
     * drone findRemoteControlledBy returns for the sender, and the input is dropped if that is
     * null. The flags and both rotations go to acceptRemoteInput together with the player.
     */
    private static void handleDroneRemoteInput(DroneRemoteInputPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                DroneEntity drone = DroneEntity.findRemoteControlledBy(player);
                if (drone != null) {
                    drone.acceptRemoteInput(player, payload.left(), payload.right(), payload.forward(),
                            payload.backward(), payload.up(), payload.down(), payload.yRot(), payload.xRot());
                }
            }
        });
    }

    /**
     * Attack or stop for the drone the sender is remotely controlling, found the same way as for
     * steering input.
     */
    private static void handleDroneRemoteAction(DroneRemoteActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                DroneEntity drone = DroneEntity.findRemoteControlledBy(player);
                if (drone == null) return;
                // Action values other than ACTION_ATTACK and ACTION_STOP are ignored.
                if (payload.action() == DroneRemoteActionPayload.ACTION_ATTACK) {
                    drone.remoteAttack(player);
                } else if (payload.action() == DroneRemoteActionPayload.ACTION_STOP) {
                    // Stopping ends control on the server first, then sends active false with the
                    // same drone id, so the client's remote state follows the server's.
                    drone.stopRemoteControl(player);
                    sendToPlayer(player, new DroneRemoteStatePayload(drone.getId(), false));
                }
            }
        });
    }

    /**
     * Client side: scheduled on the client game thread, where ClientEvents then updates its
     * remote-control state.
     */
    private static void handleDroneRemoteState(DroneRemoteStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientEvents.handleDroneRemoteState(payload));
    }

    /**
     * Client side: opens DroneControlScreen for the given drone, guarded by local checks.
     */
    private static void handleDroneOpenScreen(DroneOpenScreenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            // Returns early when there is no local player, when any screen is already open (so an
            // existing screen is never replaced), when the id does not name a DroneEntity in the
            // client level, or when the local player fails canBeControlledBy.
            if (minecraft.player == null
                    || minecraft.screen != null
                    || !(minecraft.player.level().getEntity(payload.entityId()) instanceof DroneEntity drone)
                    || !drone.canBeControlledBy(minecraft.player)) {
                return;
            }
            // The screen receives only the entity id, not the drone object.
            minecraft.setScreen(new DroneControlScreen(payload.entityId()));
        });
    }

    /**
     * Blade arm input: the action must lie in 0..3 inclusive, and down is passed on unchanged with
     * no further check.
     */
    private static void handleBladeArmInput(BladeArmInputPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player
                    && payload.action() >= 0
                    && payload.action() <= 3) {
                BladeArmManager.handleInput(player, payload.action(), payload.down());
            }
        });
    }

    private static void handleBladeArmState(BladeArmStatePayload payload, IPayloadContext context) {
        // Client side: scheduled on the game thread, then payload and context are handed to
        // BladeArmRenderer.
        context.enqueueWork(() -> BladeArmRenderer.handlePayload(payload, context));
    }

    /**
     * Passes the firing flag straight to LaserManager for the sending player; there is no value to
     * range-check.
     */
    private static void handleLaserInput(LaserInputPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                LaserManager.handleInput(player, payload.firing());
            }
        });
    }

    /**
     * The yaw and pitch come from the client and reach PalmCannonManager.fire unchanged.
     */
    private static void handlePalmCannonInput(PalmCannonInputPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PalmCannonManager.fire(player, payload.yRot(), payload.xRot());
            }
        });
    }

    /**
     * Empty payload: its arrival alone toggles flight for the sender.
     */
    private static void handleToggleFlight(ToggleFlightPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                FlightManager.toggleFlight(player);
            }
        });
    }

    /**
     * Empty payload: each arrival calls cyclePower once for the sender.
     */
    private static void handlePalmCannonPower(PalmCannonPowerPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                PalmCannonManager.cyclePower(player);
            }
        });
    }

    /**
     * mode reaches handleModeSelection without a range check here.
     */
    private static void handleImplantMode(ImplantModePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                ImplantManager.handleModeSelection(player, payload.mode());
            }
        });
    }

    /**
     * Empty payload: each arrival triggers handleToggle for the sender.
     */
    private static void handleImplantToggle(ImplantTogglePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                ImplantManager.handleToggle(player);
            }
        });
    }

    /**
     * Client side. This handler and the next four pass payload and context on without calling
     * enqueueWork, so scheduling is left to the renderer that receives them.
     */
    private static void handleLaserBeam(LaserBeamPayload payload, IPayloadContext context) {
        ClientLaserBeamRenderer.handlePayload(payload, context);
    }

    private static void handleFlightState(FlightStatePayload payload, IPayloadContext context) {
        ClientFlightAnimation.handlePayload(payload, context);
    }

    private static void handlePalmCannonState(PalmCannonStatePayload payload, IPayloadContext context) {
        ClientPalmCannonRenderer.handlePayload(payload, context);
    }

    private static void handleShieldEffect(ShieldEffectPayload payload, IPayloadContext context) {
        ClientShieldEffectRenderer.handlePayload(payload, context);
    }

    private static void handleImplantState(ImplantStatePayload payload, IPayloadContext context) {
        ClientImplantRenderer.handleStatePayload(payload, context);
    }

    /**
     * Client side: tablePos may be null, which the codec allows, and it is passed on as it is.
     */
    private static void handleSurgeryState(SurgeryStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientEvents.setSurgeryActive(payload.active(), payload.tablePos()));
    }

    /**
     * Public outbound helper that sends one payload to one player through NeoForge's
     * PacketDistributor; the payload's type has to be one registered with playToClient above.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    /**
     * Empty payload record: its codec writes no bytes, and every decode yields the shared
     * INSTANCE.
     */
    public record OpenImplantMenuPayload() implements CustomPacketPayload {
        public static final OpenImplantMenuPayload INSTANCE = new OpenImplantMenuPayload();
        /**
         * Both sides match on this id under the generated_mod namespace, so renaming the path
         * changes the channel.
         */
        public static final Type<OpenImplantMenuPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "open_implant_menu"));
        /**
         * StreamCodec.unit writes nothing and decodes to INSTANCE. Because records without
         * components are all equal, any OpenImplantMenuPayload passes its equality check on
         * encode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenImplantMenuPayload> STREAM_CODEC =
                StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Six key flags, each written and read as one boolean in declaration order.
     */
    public record SpacecraftInputPayload(boolean left, boolean right, boolean forward, boolean backward,
                                         boolean jump, boolean down) implements CustomPacketPayload {
        public static final Type<SpacecraftInputPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "spacecraft_input"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SpacecraftInputPayload> STREAM_CODEC =
                StreamCodec.ofMember(SpacecraftInputPayload::write, SpacecraftInputPayload::read);

        /**
         * The order here must match the argument order in read; swapping two lines would silently
         * swap keys on the server.
         */
        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeBoolean(left);
            buf.writeBoolean(right);
            buf.writeBoolean(forward);
            buf.writeBoolean(backward);
            buf.writeBoolean(jump);
            buf.writeBoolean(down);
        }

        private static SpacecraftInputPayload read(RegistryFriendlyByteBuf buf) {
            return new SpacecraftInputPayload(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * action picks the command and value is its argument. Both go as VarInts, so small numbers
     * take one byte each; example: action 1 with value 3 encodes in two bytes.
     */
    public record SpacecraftControlPayload(int action, int value) implements CustomPacketPayload {
        public static final Type<SpacecraftControlPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "spacecraft_control"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SpacecraftControlPayload> STREAM_CODEC =
                StreamCodec.ofMember(SpacecraftControlPayload::write, SpacecraftControlPayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(action);
            buf.writeVarInt(value);
        }

        private static SpacecraftControlPayload read(RegistryFriendlyByteBuf buf) {
            return new SpacecraftControlPayload(buf.readVarInt(), buf.readVarInt());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Server-to-client prompt naming a ship by entity id, followed by the returning flag as one
     * boolean.
     */
    public record SpacecraftPromptPayload(int entityId, boolean returning) implements CustomPacketPayload {
        public static final Type<SpacecraftPromptPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "spacecraft_prompt"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SpacecraftPromptPayload> STREAM_CODEC =
                StreamCodec.ofMember(SpacecraftPromptPayload::write, SpacecraftPromptPayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(entityId);
            buf.writeBoolean(returning);
        }

        private static SpacecraftPromptPayload read(RegistryFriendlyByteBuf buf) {
            return new SpacecraftPromptPayload(buf.readVarInt(), buf.readBoolean());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The client's reply to the ship prompt: the entity id plus the travel choice that
     * handleSpacecraftChoice acts on.
     */
    public record SpacecraftChoicePayload(int entityId, boolean travel) implements CustomPacketPayload {
        public static final Type<SpacecraftChoicePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "spacecraft_choice"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SpacecraftChoicePayload> STREAM_CODEC =
                StreamCodec.ofMember(SpacecraftChoicePayload::write, SpacecraftChoicePayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(entityId);
            buf.writeBoolean(travel);
        }

        private static SpacecraftChoicePayload read(RegistryFriendlyByteBuf buf) {
            return new SpacecraftChoicePayload(buf.readVarInt(), buf.readBoolean());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries only the converter block's position, written with writeBlockPos.
     */
    public record EnergyConverterPromptPayload(BlockPos pos) implements CustomPacketPayload {
        public static final Type<EnergyConverterPromptPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "energy_converter_prompt"));
        public static final StreamCodec<RegistryFriendlyByteBuf, EnergyConverterPromptPayload> STREAM_CODEC =
                StreamCodec.ofMember(EnergyConverterPromptPayload::write, EnergyConverterPromptPayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeBlockPos(pos);
        }

        private static EnergyConverterPromptPayload read(RegistryFriendlyByteBuf buf) {
            return new EnergyConverterPromptPayload(buf.readBlockPos());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The reply carries the position back along with the choice; handleEnergyConverterChoice acts
     * only when returnToOverworld is true.
     */
    public record EnergyConverterChoicePayload(BlockPos pos, boolean returnToOverworld)
            implements CustomPacketPayload {
        public static final Type<EnergyConverterChoicePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "energy_converter_choice"));
        public static final StreamCodec<RegistryFriendlyByteBuf, EnergyConverterChoicePayload> STREAM_CODEC =
                StreamCodec.ofMember(EnergyConverterChoicePayload::write, EnergyConverterChoicePayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeBlockPos(pos);
            buf.writeBoolean(returnToOverworld);
        }

        private static EnergyConverterChoicePayload read(RegistryFriendlyByteBuf buf) {
            return new EnergyConverterChoicePayload(buf.readBlockPos(), buf.readBoolean());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * One flag per message, forwarded to LaserManager.handleInput.
     */
    public record LaserInputPayload(boolean firing) implements CustomPacketPayload {
        public static final Type<LaserInputPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "laser_input"));
        public static final StreamCodec<RegistryFriendlyByteBuf, LaserInputPayload> STREAM_CODEC =
                StreamCodec.ofMember(LaserInputPayload::write, LaserInputPayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeBoolean(firing);
        }

        private static LaserInputPayload read(RegistryFriendlyByteBuf buf) {
            return new LaserInputPayload(buf.readBoolean());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Aim angles as two floats, 8 bytes in all.
     */
    public record PalmCannonInputPayload(float yRot, float xRot) implements CustomPacketPayload {
        public static final Type<PalmCannonInputPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "palm_cannon_input"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PalmCannonInputPayload> STREAM_CODEC =
                StreamCodec.ofMember(PalmCannonInputPayload::write, PalmCannonInputPayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeFloat(yRot);
            buf.writeFloat(xRot);
        }

        private static PalmCannonInputPayload read(RegistryFriendlyByteBuf buf) {
            return new PalmCannonInputPayload(buf.readFloat(), buf.readFloat());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Empty payload like OpenImplantMenuPayload; its presence is the whole message.
     */
    public record PalmCannonPowerPayload() implements CustomPacketPayload {
        public static final PalmCannonPowerPayload INSTANCE = new PalmCannonPowerPayload();
        public static final Type<PalmCannonPowerPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "palm_cannon_power"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PalmCannonPowerPayload> STREAM_CODEC =
                StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Mode as one VarInt; the codec enforces no range.
     */
    public record ImplantModePayload(int mode) implements CustomPacketPayload {
        public static final Type<ImplantModePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "implant_mode"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ImplantModePayload> STREAM_CODEC =
                StreamCodec.ofMember(ImplantModePayload::write, ImplantModePayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(mode);
        }

        private static ImplantModePayload read(RegistryFriendlyByteBuf buf) {
            return new ImplantModePayload(buf.readVarInt());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Empty payload; handleToggleFlight is what acts on it.
     */
    public record ToggleFlightPayload() implements CustomPacketPayload {
        public static final ToggleFlightPayload INSTANCE = new ToggleFlightPayload();
        public static final Type<ToggleFlightPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "toggle_flight"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleFlightPayload> STREAM_CODEC =
                StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Beam state for one shooter entity. droneBeam and the end coordinates carry meaning only
     * while active is true, because the codec drops them otherwise.
     */
    public record LaserBeamPayload(int shooterId, boolean active, boolean droneBeam, double endX, double endY, double endZ)
            implements CustomPacketPayload {
        public static final Type<LaserBeamPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "laser_beam"));
        public static final StreamCodec<RegistryFriendlyByteBuf, LaserBeamPayload> STREAM_CODEC =
                StreamCodec.ofMember(LaserBeamPayload::write, LaserBeamPayload::read);

        /**
         * Factory for a non-drone beam that is active and ends at end.
         */
        public static LaserBeamPayload active(int shooterId, Vec3 end) {
            return new LaserBeamPayload(shooterId, true, false, end.x, end.y, end.z);
        }

        /**
         * Same as active but with droneBeam set.
         */
        public static LaserBeamPayload droneActive(int shooterId, Vec3 end) {
            return new LaserBeamPayload(shooterId, true, true, end.x, end.y, end.z);
        }

        /**
         * Inactive beam with droneBeam false and a zero end; read also rebuilds any inactive
         * message into this form.
         */
        public static LaserBeamPayload stopped(int shooterId) {
            return new LaserBeamPayload(shooterId, false, false, 0.0D, 0.0D, 0.0D);
        }

        /**
         * Builds a new Vec3 from the three stored doubles on each call.
         */
        public Vec3 end() {
            return new Vec3(endX, endY, endZ);
        }

        /**
         * Inactive beams write only the id and the false flag. Example: stopped(42) encodes as a
         * one-byte VarInt plus one boolean, two bytes in all; an active beam adds one boolean and
         * three doubles, 25 bytes more.
         */
        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(shooterId);
            buf.writeBoolean(active);
            if (active) {
                buf.writeBoolean(droneBeam);
                buf.writeDouble(endX);
                buf.writeDouble(endY);
                buf.writeDouble(endZ);
            }
        }

        private static LaserBeamPayload read(RegistryFriendlyByteBuf buf) {
            int shooterId = buf.readVarInt();
            // Mirrors write: a false flag ends the message, so the droneBeam and end values of an
            // inactive payload never cross the wire and arrive as false and zero.
            if (!buf.readBoolean()) return stopped(shooterId);
            return new LaserBeamPayload(shooterId, true, buf.readBoolean(), buf.readDouble(), buf.readDouble(), buf.readDouble());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Player entity id plus a flying flag, forwarded to ClientFlightAnimation.
     */
    public record FlightStatePayload(int playerId, boolean flying) implements CustomPacketPayload {
        public static final Type<FlightStatePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "flight_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, FlightStatePayload> STREAM_CODEC =
                StreamCodec.ofMember(FlightStatePayload::write, FlightStatePayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(playerId);
            buf.writeBoolean(flying);
        }

        private static FlightStatePayload read(RegistryFriendlyByteBuf buf) {
            return new FlightStatePayload(buf.readVarInt(), buf.readBoolean());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Player entity id plus an armed flag, forwarded to ClientPalmCannonRenderer.
     */
    public record PalmCannonStatePayload(int playerId, boolean armed) implements CustomPacketPayload {
        public static final Type<PalmCannonStatePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "palm_cannon_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PalmCannonStatePayload> STREAM_CODEC =
                StreamCodec.ofMember(PalmCannonStatePayload::write, PalmCannonStatePayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(playerId);
            buf.writeBoolean(armed);
        }

        private static PalmCannonStatePayload read(RegistryFriendlyByteBuf buf) {
            return new PalmCannonStatePayload(buf.readVarInt(), buf.readBoolean());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * kind picks the effect, and only kind 0 carries an end point on the wire.
     */
    public record ShieldEffectPayload(int playerId, int kind, double endX, double endY, double endZ)
            implements CustomPacketPayload {
        public static final Type<ShieldEffectPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "shield_effect"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ShieldEffectPayload> STREAM_CODEC =
                StreamCodec.ofMember(ShieldEffectPayload::write, ShieldEffectPayload::read);

        /**
         * kind 0, with an end point.
         */
        public static ShieldEffectPayload energy(int playerId, Vec3 end) {
            return new ShieldEffectPayload(playerId, 0, end.x, end.y, end.z);
        }

        /**
         * kind 1, without coordinates.
         */
        public static ShieldEffectPayload field(int playerId) {
            return new ShieldEffectPayload(playerId, 1, 0.0D, 0.0D, 0.0D);
        }

        public Vec3 end() {
            return new Vec3(endX, endY, endZ);
        }

        /**
         * Coordinates are written only for kind 0; any other kind, unknown numbers included, sends
         * just the id and the kind.
         */
        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(playerId);
            buf.writeVarInt(kind);
            if (kind == 0) {
                buf.writeDouble(endX);
                buf.writeDouble(endY);
                buf.writeDouble(endZ);
            }
        }

        /**
         * read tests kind the same way write does, so both agree on whether three doubles follow;
         * non-zero kinds come back with a zero end.
         */
        private static ShieldEffectPayload read(RegistryFriendlyByteBuf buf) {
            int playerId = buf.readVarInt();
            int kind = buf.readVarInt();
            if (kind == 0) {
                return new ShieldEffectPayload(playerId, kind, buf.readDouble(), buf.readDouble(), buf.readDouble());
            }
            return new ShieldEffectPayload(playerId, kind, 0.0D, 0.0D, 0.0D);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Entity id and requested mode; the 0..3 check is done in handleDroneMode, not in the codec.
     */
    public record DroneModePayload(int entityId, int mode) implements CustomPacketPayload {
        public static final Type<DroneModePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "drone_mode"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DroneModePayload> STREAM_CODEC =
                StreamCodec.ofMember(DroneModePayload::write, DroneModePayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(entityId);
            buf.writeVarInt(mode);
        }

        private static DroneModePayload read(RegistryFriendlyByteBuf buf) {
            return new DroneModePayload(buf.readVarInt(), buf.readVarInt());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Entity id, one of the ACTION_ constants, and a value whose meaning depends on the action.
     */
    public record DroneControlPayload(int entityId, int action, int value) implements CustomPacketPayload {
        /**
         * handleDroneControl's switch matches on these numbers, which are part of the wire format,
         * so client and server must agree on them.
         */
        public static final int ACTION_SWEEP_MODE = 0;
        public static final int ACTION_PATROL_MODE = 1;
        public static final int ACTION_SET_PATROL_CENTER = 2;
        public static final int ACTION_OPERATION_MODE = 3;

        public static final Type<DroneControlPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "drone_control"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DroneControlPayload> STREAM_CODEC =
                StreamCodec.ofMember(DroneControlPayload::write, DroneControlPayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(entityId);
            buf.writeVarInt(action);
            buf.writeVarInt(value);
        }

        private static DroneControlPayload read(RegistryFriendlyByteBuf buf) {
            return new DroneControlPayload(buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Drone id plus a typed player name.
     */
    public record DroneTargetPlayerPayload(int entityId, String name) implements CustomPacketPayload {
        public static final Type<DroneTargetPlayerPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "drone_target_player"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DroneTargetPlayerPayload> STREAM_CODEC =
                StreamCodec.ofMember(DroneTargetPlayerPayload::write, DroneTargetPlayerPayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(entityId);
            // The 16-character limit holds on both ends: writeUtf throws for a longer name, and
            // readUtf(16) rejects one on decode.
            buf.writeUtf(name, 16);
        }

        private static DroneTargetPlayerPayload read(RegistryFriendlyByteBuf buf) {
            return new DroneTargetPlayerPayload(buf.readVarInt(), buf.readUtf(16));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Entity id only; the handler checks whether the sender may control the drone.
     */
    public record DroneShutdownPayload(int entityId) implements CustomPacketPayload {
        public static final Type<DroneShutdownPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "drone_shutdown"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DroneShutdownPayload> STREAM_CODEC =
                StreamCodec.ofMember(DroneShutdownPayload::write, DroneShutdownPayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(entityId);
        }

        private static DroneShutdownPayload read(RegistryFriendlyByteBuf buf) {
            return new DroneShutdownPayload(buf.readVarInt());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Entity id only; handleDroneRemoteStart leaves the permission decision to the drone.
     */
    public record DroneRemoteStartPayload(int entityId) implements CustomPacketPayload {
        public static final Type<DroneRemoteStartPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "drone_remote_start"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DroneRemoteStartPayload> STREAM_CODEC =
                StreamCodec.ofMember(DroneRemoteStartPayload::write, DroneRemoteStartPayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(entityId);
        }

        private static DroneRemoteStartPayload read(RegistryFriendlyByteBuf buf) {
            return new DroneRemoteStartPayload(buf.readVarInt());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Remote steering: six movement flags, then yaw and pitch. There is no drone id, because the
     * server finds the drone from the sender.
     */
    public record DroneRemoteInputPayload(
            boolean left,
            boolean right,
            boolean forward,
            boolean backward,
            boolean up,
            boolean down,
            float yRot,
            float xRot) implements CustomPacketPayload {
        public static final Type<DroneRemoteInputPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "drone_remote_input"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DroneRemoteInputPayload> STREAM_CODEC =
                StreamCodec.ofMember(DroneRemoteInputPayload::write, DroneRemoteInputPayload::read);

        /**
         * Six bytes of flags followed by eight bytes of floats, 14 bytes per message; the order
         * must match read.
         */
        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeBoolean(left);
            buf.writeBoolean(right);
            buf.writeBoolean(forward);
            buf.writeBoolean(backward);
            buf.writeBoolean(up);
            buf.writeBoolean(down);
            buf.writeFloat(yRot);
            buf.writeFloat(xRot);
        }

        private static DroneRemoteInputPayload read(RegistryFriendlyByteBuf buf) {
            return new DroneRemoteInputPayload(
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
                    buf.readFloat(), buf.readFloat());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Remote action code; the constants below are the only values that handleDroneRemoteAction
     * acts on.
     */
    public record DroneRemoteActionPayload(int action) implements CustomPacketPayload {
        public static final int ACTION_ATTACK = 0;
        public static final int ACTION_STOP = 1;

        public static final Type<DroneRemoteActionPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "drone_remote_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DroneRemoteActionPayload> STREAM_CODEC =
                StreamCodec.ofMember(DroneRemoteActionPayload::write, DroneRemoteActionPayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(action);
        }

        private static DroneRemoteActionPayload read(RegistryFriendlyByteBuf buf) {
            return new DroneRemoteActionPayload(buf.readVarInt());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Server-to-client: a drone id and whether remote control is now active, sent by the remote
     * start and stop handlers.
     */
    public record DroneRemoteStatePayload(int entityId, boolean active) implements CustomPacketPayload {
        public static final Type<DroneRemoteStatePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "drone_remote_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DroneRemoteStatePayload> STREAM_CODEC =
                StreamCodec.ofMember(DroneRemoteStatePayload::write, DroneRemoteStatePayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(entityId);
            buf.writeBoolean(active);
        }

        private static DroneRemoteStatePayload read(RegistryFriendlyByteBuf buf) {
            return new DroneRemoteStatePayload(buf.readVarInt(), buf.readBoolean());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Server-to-client request to open the drone screen for an entity id; the client checks
     * control rights again before opening it.
     */
    public record DroneOpenScreenPayload(int entityId) implements CustomPacketPayload {
        public static final Type<DroneOpenScreenPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "drone_open_screen"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DroneOpenScreenPayload> STREAM_CODEC =
                StreamCodec.ofMember(DroneOpenScreenPayload::write, DroneOpenScreenPayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(entityId);
        }

        private static DroneOpenScreenPayload read(RegistryFriendlyByteBuf buf) {
            return new DroneOpenScreenPayload(buf.readVarInt());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Complete blade arm state for one player entity, with the tick counters sent as VarInts.
     */
    public record BladeArmStatePayload(
            int playerId,
            boolean installed,
            boolean usable,
            boolean thrusting,
            boolean raised,
            boolean spinning,
            int thrustTicks,
            int spinTicks) implements CustomPacketPayload {
        public static final Type<BladeArmStatePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "blade_arm_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, BladeArmStatePayload> STREAM_CODEC =
                StreamCodec.ofMember(BladeArmStatePayload::write, BladeArmStatePayload::read);

        /**
         * Fields go in declaration order: id, five flags, two tick counts; read must keep the same
         * order.
         */
        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(playerId);
            buf.writeBoolean(installed);
            buf.writeBoolean(usable);
            buf.writeBoolean(thrusting);
            buf.writeBoolean(raised);
            buf.writeBoolean(spinning);
            buf.writeVarInt(thrustTicks);
            buf.writeVarInt(spinTicks);
        }

        private static BladeArmStatePayload read(RegistryFriendlyByteBuf buf) {
            return new BladeArmStatePayload(
                    buf.readVarInt(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readVarInt(),
                    buf.readVarInt());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Client input: an action code, which the handler accepts only in 0..3, and the down flag.
     */
    public record BladeArmInputPayload(int action, boolean down) implements CustomPacketPayload {
        public static final Type<BladeArmInputPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "blade_arm_input"));
        public static final StreamCodec<RegistryFriendlyByteBuf, BladeArmInputPayload> STREAM_CODEC =
                StreamCodec.ofMember(BladeArmInputPayload::write, BladeArmInputPayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(action);
            buf.writeBoolean(down);
        }

        private static BladeArmInputPayload read(RegistryFriendlyByteBuf buf) {
            return new BladeArmInputPayload(buf.readVarInt(), buf.readBoolean());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Empty payload; handleImplantToggle is what acts on it.
     */
    public record ImplantTogglePayload() implements CustomPacketPayload {
        public static final ImplantTogglePayload INSTANCE = new ImplantTogglePayload();
        public static final Type<ImplantTogglePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "implant_toggle"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ImplantTogglePayload> STREAM_CODEC =
                StreamCodec.unit(INSTANCE);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * A surgery flag plus a table position that may be null.
     */
    public record SurgeryStatePayload(boolean active, BlockPos tablePos) implements CustomPacketPayload {
        public static final Type<SurgeryStatePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "surgery_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SurgeryStatePayload> STREAM_CODEC =
                StreamCodec.ofMember(SurgeryStatePayload::write, SurgeryStatePayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeBoolean(active);
            // A presence boolean comes before the position so that null can be sent. Example:
            // (true, null) encodes as two booleans, while (true, pos) adds the position packed as
            // one long.
            buf.writeBoolean(tablePos != null);
            if (tablePos != null) buf.writeBlockPos(tablePos);
        }

        private static SurgeryStatePayload read(RegistryFriendlyByteBuf buf) {
            boolean active = buf.readBoolean();
            // The presence flag decides whether a position follows, and null is restored when it
            // was absent.
            BlockPos pos = buf.readBoolean() ? buf.readBlockPos() : null;
            return new SurgeryStatePayload(active, pos);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Player entity id, an active flag and a mode number, forwarded to ClientImplantRenderer.
     */
    public record ImplantStatePayload(int playerId, boolean active, int mode) implements CustomPacketPayload {
        public static final Type<ImplantStatePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("generated_mod", "implant_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ImplantStatePayload> STREAM_CODEC =
                StreamCodec.ofMember(ImplantStatePayload::write, ImplantStatePayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(playerId);
            buf.writeBoolean(active);
            buf.writeVarInt(mode);
        }

        private static ImplantStatePayload read(RegistryFriendlyByteBuf buf) {
            return new ImplantStatePayload(buf.readVarInt(), buf.readBoolean(), buf.readVarInt());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
