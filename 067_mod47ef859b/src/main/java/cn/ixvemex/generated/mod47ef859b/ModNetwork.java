/*
 * Declares every custom payload the mod sends between client and server, registers them, and
 * provides the static send helpers that build and route them. Client-to-server payloads carry a
 * player's request (a key press, a cast, a cancel), and their handlers forward it to ability and
 * manager code. Server-to-client payloads carry a caster's UUID, an action code and cast geometry,
 * and their handlers feed the client-side state classes that draw the effects. Each payload type
 * pairs a TYPE id, a STREAM_CODEC built from its encode method and a buffer-reading constructor or
 * decode factory, and a handle method. Each handle method defers its work through the context's
 * enqueueWork. onRegisterPayloads must have run before any helper sends a payload, and each encode
 * must write fields in exactly the order its reader consumes them.
 */
package cn.ixvemex.generated.mod47ef859b;

import cn.ixvemex.generated.mod47ef859b.client.ClientBabylonDominionState;
import cn.ixvemex.generated.mod47ef859b.client.ClientCaladbolgState;
import cn.ixvemex.generated.mod47ef859b.client.ClientEaCinematicState;
import cn.ixvemex.generated.mod47ef859b.client.ClientEmiyaState;
import cn.ixvemex.generated.mod47ef859b.client.ClientExcaliburCinematicState;
import cn.ixvemex.generated.mod47ef859b.client.ClientIshtarVenusState;
import cn.ixvemex.generated.mod47ef859b.client.ClientLionKingRhongomyniadState;
import cn.ixvemex.generated.mod47ef859b.client.ClientRemoteVictoryCinematicState;
import cn.ixvemex.generated.mod47ef859b.client.ClientRhoAiasState;
import cn.ixvemex.generated.mod47ef859b.client.ClientRhongomyniadState;
import cn.ixvemex.generated.mod47ef859b.client.ClientUbwState;
import cn.ixvemex.generated.mod47ef859b.client.EaPhotonEffects;
import cn.ixvemex.generated.mod47ef859b.client.EaSwordClientEvents;
import cn.ixvemex.generated.mod47ef859b.client.EaSwordSpinState;
import cn.ixvemex.generated.mod47ef859b.client.ExcaliburChargeState;
import cn.ixvemex.generated.mod47ef859b.client.GateOfBabylonClientState;
import cn.ixvemex.generated.mod47ef859b.client.MeleeSlashEffects;
import cn.ixvemex.generated.mod47ef859b.client.RemoteVictoryClientState;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Holds only static members: the action-code constants shared by senders and client handlers, the
 * registration method, the send helpers and the nested payload classes.
 */
public final class ModNetwork {
    /**
     * Version string handed to the payload registrar; NeoForge compares it between the two sides
     * for the payloads registered here, so any change to a wire layout below should go with a
     * change to this value.
     */
    private static final String PROTOCOL_VERSION = "17";

    /** Babylon Dominion state actions. */
    public static final byte BABYLON_DOMINION_START = 0;
    /**
     * Action codes in different groups reuse the same small values because each group travels in
     * its own payload type; a handler only compares the byte against its own group's constants.
     */
    public static final byte BABYLON_DOMINION_STOP = 1;

    /** Rho Aias action codes. */
    public static final byte RHO_START = 0;
    /**
     * Unlike the other groups, Rho Aias codes are not branched on here; RhoAiasStateMessage hands
     * the raw byte straight to ClientRhoAiasState.handlePacket, which decides what each code
     * means.
     */
    public static final byte RHO_HIT = 1;
    public static final byte RHO_SHATTER = 2;
    public static final byte RHO_STOP = 3;

    /** Caladbolg state actions. */
    public static final byte CALADBOLG_START = 0;
    public static final byte CALADBOLG_STOP = 1;

    /** UBW state actions. */
    public static final byte UBW_START = 0;
    /**
     * UbwStateMessage.handle tests START, then COLLAPSE, and treats every other byte as STOP, so a
     * new code added here would behave as STOP until the handler learns it.
     */
    public static final byte UBW_COLLAPSE = 1;
    public static final byte UBW_STOP = 2;

    /** Ishtar Venus sequence actions. */
    public static final byte ISHTAR_START = 0;
    public static final byte ISHTAR_STOP = 1;

    /** Lion King Rhongomyniad sequence actions. */
    public static final byte LION_KING_START = 0;
    public static final byte LION_KING_STOP = 1;

    /** Remote Victory cinematic state actions. */
    public static final byte REMOTE_CINEMATIC_START = 0;
    public static final byte REMOTE_CINEMATIC_STOP = 1;

    /** Excalibur cinematic state actions. */
    public static final byte EXCALIBUR_CINEMATIC_START = 0;
    public static final byte EXCALIBUR_CINEMATIC_STOP = 1;

    /** Ea cinematic state actions. */
    public static final byte EA_CINEMATIC_START = 0;
    public static final byte EA_CINEMATIC_STOP = 1;

    /** Rhongomyniad cast state actions. */
    public static final byte RHONGOMYNIAD_START = 0;
    public static final byte RHONGOMYNIAD_STOP = 1;

    /** Excalibur charge actions. */
    public static final byte EXCALIBUR_BEGIN = 0;
    /**
     * The four Excalibur codes ride in ExcaliburChargeMessage.state; the sendExcalibur* helpers
     * each fix one of them, so callers never pass the code directly.
     */
    public static final byte EXCALIBUR_COMPLETE = 1;
    public static final byte EXCALIBUR_CANCEL = 2;
    public static final byte EXCALIBUR_WINDUP = 3;

    /**
     * Private so the class cannot be instantiated.
     */
    private ModNetwork() {
    }

    /**
     * Handler for the NeoForge payload registration event; playToClient registers a payload that
     * the server sends and the client handles, while playToServer registers one that the client
     * sends and the server handles. A payload sent in a direction it was not registered for is not
     * accepted, and every TYPE id here must be distinct.
     */
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // All registrations below share this one registrar, so they all carry PROTOCOL_VERSION.
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        registrar.playToClient(ScreenShakeMessage.TYPE, ScreenShakeMessage.STREAM_CODEC, ScreenShakeMessage::handle);
        registrar.playToClient(CastStartMessage.TYPE, CastStartMessage.STREAM_CODEC, CastStartMessage::handle);
        // First client-to-server registration; RecallEaMessage carries no fields, so its arrival
        // is the whole request.
        registrar.playToServer(RecallEaMessage.TYPE, RecallEaMessage.STREAM_CODEC, RecallEaMessage::handle);
        registrar.playToClient(SummonFinaleMessage.TYPE, SummonFinaleMessage.STREAM_CODEC, SummonFinaleMessage::handle);
        registrar.playToServer(GateActionMessage.TYPE, GateActionMessage.STREAM_CODEC, GateActionMessage::handle);
        registrar.playToClient(GateStateMessage.TYPE, GateStateMessage.STREAM_CODEC, GateStateMessage::handle);
        registrar.playToServer(EnkiduActionMessage.TYPE, EnkiduActionMessage.STREAM_CODEC, EnkiduActionMessage::handle);
        registrar.playToClient(ExcaliburChargeMessage.TYPE, ExcaliburChargeMessage.STREAM_CODEC, ExcaliburChargeMessage::handle);
        registrar.playToClient(ExcaliburFireMessage.TYPE, ExcaliburFireMessage.STREAM_CODEC, ExcaliburFireMessage::handle);
        registrar.playToServer(RemoteBeginMessage.TYPE, RemoteBeginMessage.STREAM_CODEC, RemoteBeginMessage::handle);
        registrar.playToServer(RemoteReleaseMessage.TYPE, RemoteReleaseMessage.STREAM_CODEC, RemoteReleaseMessage::handle);
        registrar.playToServer(RemoteToggleMessage.TYPE, RemoteToggleMessage.STREAM_CODEC, RemoteToggleMessage::handle);
        registrar.playToClient(SkillStateMessage.TYPE, SkillStateMessage.STREAM_CODEC, SkillStateMessage::handle);
        // Longer registrations wrap onto a second line but follow the same TYPE, codec, handler
        // pattern.
        registrar.playToClient(RhongomyniadStateMessage.TYPE, RhongomyniadStateMessage.STREAM_CODEC,
                RhongomyniadStateMessage::handle);
        registrar.playToServer(CastRhongomyniadMessage.TYPE, CastRhongomyniadMessage.STREAM_CODEC,
                CastRhongomyniadMessage::handle);
        registrar.playToClient(EaCinematicStateMessage.TYPE, EaCinematicStateMessage.STREAM_CODEC,
                EaCinematicStateMessage::handle);
        registrar.playToClient(ExcaliburCinematicStateMessage.TYPE, ExcaliburCinematicStateMessage.STREAM_CODEC,
                ExcaliburCinematicStateMessage::handle);
        registrar.playToClient(RemoteCinematicStateMessage.TYPE, RemoteCinematicStateMessage.STREAM_CODEC,
                RemoteCinematicStateMessage::handle);
        registrar.playToServer(AddToggleStageMessage.TYPE, AddToggleStageMessage.STREAM_CODEC,
                AddToggleStageMessage::handle);
        registrar.playToServer(CancelCinematicMessage.TYPE, CancelCinematicMessage.STREAM_CODEC,
                CancelCinematicMessage::handle);
        registrar.playToServer(MeleeAirSwingMessage.TYPE, MeleeAirSwingMessage.STREAM_CODEC,
                MeleeAirSwingMessage::handle);
        registrar.playToClient(MeleeSlashMessage.TYPE, MeleeSlashMessage.STREAM_CODEC,
                MeleeSlashMessage::handle);
        registrar.playToClient(LionKingRhongomyniadStateMessage.TYPE, LionKingRhongomyniadStateMessage.STREAM_CODEC,
                LionKingRhongomyniadStateMessage::handle);
        registrar.playToClient(IshtarVenusStateMessage.TYPE, IshtarVenusStateMessage.STREAM_CODEC,
                IshtarVenusStateMessage::handle);
        registrar.playToClient(EmiyaSkillStateMessage.TYPE, EmiyaSkillStateMessage.STREAM_CODEC,
                EmiyaSkillStateMessage::handle);
        registrar.playToServer(EmiyaActionMessage.TYPE, EmiyaActionMessage.STREAM_CODEC,
                EmiyaActionMessage::handle);
        registrar.playToClient(RhoAiasStateMessage.TYPE, RhoAiasStateMessage.STREAM_CODEC,
                RhoAiasStateMessage::handle);
        registrar.playToClient(CaladbolgStateMessage.TYPE, CaladbolgStateMessage.STREAM_CODEC,
                CaladbolgStateMessage::handle);
        registrar.playToClient(UbwStateMessage.TYPE, UbwStateMessage.STREAM_CODEC,
                UbwStateMessage::handle);
        registrar.playToClient(BabylonDominionStateMessage.TYPE, BabylonDominionStateMessage.STREAM_CODEC,
                BabylonDominionStateMessage::handle);
    }

    /**
     * Builds one message from the dominion state and reuses the same instance for every recipient.
     * A player receives it if they are the caster or stand within 380 blocks of either the origin
     * or the target centre.
     */
    public static void sendBabylonDominionState(ServerLevel level, BabylonDominionState state, byte action) {
        // Origin and target vectors are flattened into separate doubles because the message stores
        // coordinates rather than Vec3 objects.
        BabylonDominionStateMessage msg = new BabylonDominionStateMessage(state.playerId, action, state.seed,
                state.origin.x, state.origin.y, state.origin.z, state.targetCenter.x, state.targetCenter.y,
                state.targetCenter.z, state.yaw, state.pitch);
        // level.players() lists only players in this level, so players in other dimensions are
        // never sent the message, whatever their distance.
        for (ServerPlayer viewer : level.players()) {
            // The caster test comes first, so the caster always gets the message even when far
            // from both points. Distances are compared squared to avoid a square root: a viewer
            // 300 blocks from the origin gives 90000, which is at most 380 * 380 = 144400, so the
            // message is sent.
            if (viewer.getUUID().equals(state.playerId)
                    || viewer.position().distanceToSqr(state.origin) <= 380 * 380
                    || viewer.position().distanceToSqr(state.targetCenter) <= 380 * 380) {
                PacketDistributor.sendToPlayer(viewer, msg);
            }
        }
    }

    /**
     * Client-side helper; the single byte is interpreted on the server by
     * EmiyaCombatHandler.handleAction, not in this class.
     */
    public static void sendEmiyaAction(byte action) {
        PacketDistributor.sendToServer(new EmiyaActionMessage(action));
    }

    /**
     * Gathers a snapshot of the player's Emiya state from several managers and sends it only to
     * that player. Argument order must match the EmiyaSkillStateMessage constructor, because most
     * fields are plain ints and a swap would not be caught by the compiler.
     */
    public static void sendEmiyaSkillState(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new EmiyaSkillStateMessage(
                EmiyaState.isUnlocked(player), EmiyaState.getArmament(player),
                EmiyaState.isOveredge(player), EmiyaCombatHandler.isReinforcementActive(player),
                RhoAiasManager.layersRemaining(player.getUUID()),
                RhoAiasManager.cooldownRemainingTicks(player),
                CaladbolgManager.cooldownRemainingTicks(player),
                UbwManager.domainRemainingTicks(player.getUUID()),
                UbwManager.cooldownRemainingTicks(player),
                EmiyaCombatHandler.independentActionCdTicks(player),
                EmiyaState.getMobKills(player)));
    }

    /**
     * Unlike the cinematic helpers, takes the caster as a live player plus loose values rather
     * than a state object. The normal vector is split into three doubles for the wire.
     */
    public static void sendRhoAiasState(ServerLevel level, ServerPlayer caster, byte action,
                                        int layersRemaining, float layerHpFrac, boolean fullChant,
                                        int brokenNow, Vec3 normal) {
        RhoAiasStateMessage msg = new RhoAiasStateMessage(caster.getUUID(), action, layersRemaining,
                layerHpFrac, fullChant, brokenNow, normal.x, normal.y, normal.z);
        for (ServerPlayer viewer : level.players()) {
            // Range is measured from the caster's position at the moment of sending, not from a
            // stored origin; 160 * 160 = 25600 is the squared limit.
            if (viewer.getUUID().equals(caster.getUUID())
                    || viewer.position().distanceToSqr(caster.position()) <= 160 * 160) {
                PacketDistributor.sendToPlayer(viewer, msg);
            }
        }
    }

    /**
     * Same routing as the Babylon Dominion helper, caster or within range of origin or target
     * centre, with a 360-block radius (squared limit 129600), and without a seed.
     */
    public static void sendCaladbolgState(ServerLevel level, CaladbolgState state, byte action) {
        CaladbolgStateMessage msg = new CaladbolgStateMessage(state.playerId, action,
                state.origin.x, state.origin.y, state.origin.z, state.targetCenter.x,
                state.targetCenter.y, state.targetCenter.z, state.yaw, state.pitch);
        for (ServerPlayer viewer : level.players()) {
            if (viewer.getUUID().equals(state.playerId)
                    || viewer.position().distanceToSqr(state.origin) <= 360 * 360
                    || viewer.position().distanceToSqr(state.targetCenter) <= 360 * 360) {
                PacketDistributor.sendToPlayer(viewer, msg);
            }
        }
    }

    /**
     * Routes by origin only, since the UBW message has no target point; the squared limit is 220 *
     * 220 = 48400.
     */
    public static void sendUbwState(ServerLevel level, UbwState state, byte action) {
        UbwStateMessage msg = new UbwStateMessage(state.playerId, action,
                state.origin.x, state.origin.y, state.origin.z, state.yaw, state.pitch);
        for (ServerPlayer viewer : level.players()) {
            if (viewer.getUUID().equals(state.playerId)
                    || viewer.position().distanceToSqr(state.origin) <= 220 * 220) {
                PacketDistributor.sendToPlayer(viewer, msg);
            }
        }
    }

    /**
     * Uses the widest radius in this class, 460 blocks (squared 211600), tested against both
     * origin and target centre.
     */
    public static void sendIshtarVenusState(ServerLevel level, IshtarVenusState state, byte action) {
        IshtarVenusStateMessage msg = new IshtarVenusStateMessage(state.playerId, action,
                state.origin.x, state.origin.y, state.origin.z,
                state.targetCenter.x, state.targetCenter.y, state.targetCenter.z,
                state.yaw, state.pitch);
        for (ServerPlayer viewer : level.players()) {
            if (viewer.getUUID().equals(state.playerId)
                    || viewer.position().distanceToSqr(state.origin) <= 460 * 460
                    || viewer.position().distanceToSqr(state.targetCenter) <= 460 * 460) {
                PacketDistributor.sendToPlayer(viewer, msg);
            }
        }
    }

    /**
     * Identical routing to sendIshtarVenusState, 460 blocks from origin or target centre, paired
     * with its own message type and client state class.
     */
    public static void sendLionKingRhongomyniadState(ServerLevel level, LionKingRhongomyniadState state, byte action) {
        LionKingRhongomyniadStateMessage msg = new LionKingRhongomyniadStateMessage(state.playerId, action,
                state.origin.x, state.origin.y, state.origin.z,
                state.targetCenter.x, state.targetCenter.y, state.targetCenter.z,
                state.yaw, state.pitch);
        for (ServerPlayer viewer : level.players()) {
            if (viewer.getUUID().equals(state.playerId)
                    || viewer.position().distanceToSqr(state.origin) <= 460 * 460
                    || viewer.position().distanceToSqr(state.targetCenter) <= 460 * 460) {
                PacketDistributor.sendToPlayer(viewer, msg);
            }
        }
    }

    /**
     * Client-side helper; the empty payload tells the server only that the local player swung at
     * air.
     */
    public static void sendMeleeAirSwing() {
        PacketDistributor.sendToServer(new MeleeAirSwingMessage());
    }

    /**
     * Sends slash visuals to every player within 96 blocks of the slash origin (squared 9216).
     * There is no caster exception, so a player 100 blocks away (10000) is skipped. style, combo
     * and hasHit are passed through unchanged to MeleeSlashEffects.spawn.
     */
    public static void sendMeleeSlash(ServerLevel level, Vec3 origin, Vec3 dir, Vec3 hitPos,
                                       byte style, byte combo, boolean hasHit) {
        MeleeSlashMessage msg = new MeleeSlashMessage(origin.x, origin.y, origin.z,
                dir.x, dir.y, dir.z, hitPos.x, hitPos.y, hitPos.z, style, combo, hasHit);
        for (var viewer : level.players()) {
            // Only this one condition guards the send, so the if has no braces.
            if (viewer.position().distanceToSqr(origin) <= 96 * 96)
                PacketDistributor.sendToPlayer(viewer, msg);
        }
    }

    /**
     * Client-side helper; the server reacts by calling RhongomyniadItem.toggleStage for the
     * sender.
     */
    public static void sendAddToggleStage() {
        PacketDistributor.sendToServer(new AddToggleStageMessage());
    }

    /**
     * Client-side helper; the server tries to stop every cinematic the sender owns, as handled in
     * CancelCinematicMessage.
     */
    public static void sendCancelCinematic() {
        PacketDistributor.sendToServer(new CancelCinematicMessage());
    }

    /**
     * Unpacks the strength profile into flat fields so the client receives beam length, effect
     * scale, score, flags and tier name without needing the profile class. Recipients are the
     * caster plus anyone within 420 blocks of the origin.
     */
    public static void sendRemoteCinematicState(ServerLevel level, RemoteVictoryCinematicState state, byte action) {
        RemoteVictoryStrength.Profile p = state.profile;
        RemoteCinematicStateMessage msg = new RemoteCinematicStateMessage(state.playerId, action,
                state.origin.x, state.origin.y, state.origin.z, state.yaw, state.pitch, p.beamLength(),
                p.vfxScale(), p.score(), p.isSword(), p.destroysOnCast(), p.tierName());
        for (ServerPlayer viewer : level.players()) {
            if (viewer.getUUID().equals(state.playerId)
                    || viewer.position().distanceToSqr(state.origin) <= 420 * 420) {
                PacketDistributor.sendToPlayer(viewer, msg);
            }
        }
    }

    /**
     * Same routing as the remote cinematic, caster or within 420 blocks of origin, but the message
     * carries only pose and beam length.
     */
    public static void sendExcaliburCinematicState(ServerLevel level, ExcaliburCinematicState state, byte action) {
        ExcaliburCinematicStateMessage msg = new ExcaliburCinematicStateMessage(state.playerId, action,
                state.origin.x, state.origin.y, state.origin.z, state.yaw, state.pitch, state.beamLength);
        for (ServerPlayer viewer : level.players()) {
            if (viewer.getUUID().equals(state.playerId)
                    || viewer.position().distanceToSqr(state.origin) <= 420 * 420) {
                PacketDistributor.sendToPlayer(viewer, msg);
            }
        }
    }

    /**
     * Routing and payload shape match sendExcaliburCinematicState; only the message type and the
     * client state it drives differ.
     */
    public static void sendEaCinematicState(ServerLevel level, EaCinematicState state, byte action) {
        EaCinematicStateMessage msg = new EaCinematicStateMessage(state.playerId, action,
                state.origin.x, state.origin.y, state.origin.z, state.yaw, state.pitch, state.beamLength);
        for (ServerPlayer viewer : level.players()) {
            if (viewer.getUUID().equals(state.playerId)
                    || viewer.position().distanceToSqr(state.origin) <= 420 * 420) {
                PacketDistributor.sendToPlayer(viewer, msg);
            }
        }
    }

    /**
     * Caster or within 380 blocks of the origin; sends the beam length stored on the cast state.
     */
    public static void sendRhongomyniadState(ServerLevel level, RhongomyniadCastState state, byte action) {
        RhongomyniadStateMessage msg = new RhongomyniadStateMessage(state.playerId, action,
                state.origin.x, state.origin.y, state.origin.z, state.yaw, state.pitch, state.beamLength);
        for (ServerPlayer viewer : level.players()) {
            if (viewer.getUUID().equals(state.playerId)
                    || viewer.position().distanceToSqr(state.origin) <= 380 * 380) {
                PacketDistributor.sendToPlayer(viewer, msg);
            }
        }
    }

    /**
     * Client-side request with no data; the server only starts the cast if the sender holds the
     * Rhongomyniad item in either hand.
     */
    public static void sendCastRhongomyniad() {
        PacketDistributor.sendToServer(new CastRhongomyniadMessage());
    }

    /** Broadcasts the charge start to every player in the level. */
    public static void sendExcaliburCharge(ServerLevel level, UUID casterId, int chargeTicks, float intensity) {
        // Tags the message EXCALIBUR_BEGIN. Unlike the cinematic helpers, no distance or caster
        // test is applied, so every player in the level receives it.
        ExcaliburChargeMessage message = new ExcaliburChargeMessage(
                casterId, chargeTicks, intensity, EXCALIBUR_BEGIN);
        for (ServerPlayer viewer : level.players()) {
            PacketDistributor.sendToPlayer(viewer, message);
        }
    }

    /**
     * Reuses the charge message: the windup length travels in the chargeTicks slot and intensity
     * is fixed at 1.0F, so the client tells windup from charge only by the EXCALIBUR_WINDUP code.
     */
    public static void sendExcaliburWindup(ServerLevel level, UUID casterId, int windupTicks) {
        ExcaliburChargeMessage message = new ExcaliburChargeMessage(
                casterId, windupTicks, 1.0F, EXCALIBUR_WINDUP);
        for (ServerPlayer viewer : level.players()) {
            PacketDistributor.sendToPlayer(viewer, message);
        }
    }

    /**
     * Completion needs no duration, so chargeTicks is sent as 0 with intensity 1.0F; the state
     * byte alone carries the meaning.
     */
    public static void sendExcaliburComplete(ServerLevel level, UUID casterId) {
        ExcaliburChargeMessage message = new ExcaliburChargeMessage(
                casterId, 0, 1.0F, EXCALIBUR_COMPLETE);
        for (ServerPlayer viewer : level.players()) {
            PacketDistributor.sendToPlayer(viewer, message);
        }
    }

    /**
     * Same placeholder values as sendExcaliburComplete, distinguished only by EXCALIBUR_CANCEL.
     */
    public static void sendExcaliburCancel(ServerLevel level, UUID casterId) {
        ExcaliburChargeMessage message = new ExcaliburChargeMessage(
                casterId, 0, 1.0F, EXCALIBUR_CANCEL);
        for (ServerPlayer viewer : level.players()) {
            PacketDistributor.sendToPlayer(viewer, message);
        }
    }

    /**
     * Sends the beam geometry and timings to every player in the level without filtering; origin,
     * direction and impact are written as three doubles each.
     */
    public static void sendExcaliburFire(ServerLevel level, UUID casterId, Vec3 origin, Vec3 direction,
                                         Vec3 impact, int beamTicks, int aftermathTicks,
                                         int length, int halfWidth, int halfHeight) {
        ExcaliburFireMessage message = new ExcaliburFireMessage(casterId, origin, direction, impact,
                beamTicks, aftermathTicks, length, halfWidth, halfHeight);
        for (ServerPlayer viewer : level.players()) {
            PacketDistributor.sendToPlayer(viewer, message);
        }
    }

    /**
     * Client-side request with no fields; the server calls EnkiduAbility.handleUse for the sender.
     */
    public static void sendEnkidu() {
        PacketDistributor.sendToServer(new EnkiduActionMessage());
    }

    /**
     * Client-side helper; the byte is interpreted by GateOfBabylonAbility.handleAction on the
     * server.
     */
    public static void sendGateAction(byte action) {
        PacketDistributor.sendToServer(new GateActionMessage(action));
    }

    /**
     * Targets one viewer, so the caller decides who sees gate state and must call this once per
     * recipient.
     */
    public static void sendGateState(ServerPlayer viewer, UUID casterId, byte phase, long seed,
                                     int count, byte tier) {
        PacketDistributor.sendToPlayer(viewer,
                new GateStateMessage(casterId, phase, seed, count, tier));
    }

    /**
     * Client-side request; the server calls EaSummoningEntity.recallHeldSword for the sender.
     */
    public static void sendRecallEa() {
        PacketDistributor.sendToServer(new RecallEaMessage());
    }

    /**
     * Sends to the one given player; the entity id refers to an entity the client must already
     * know for the finale to apply to it.
     */
    public static void sendSummonFinale(ServerPlayer player, int entityId, int durationTicks) {
        PacketDistributor.sendToPlayer(player, new SummonFinaleMessage(entityId, durationTicks));
    }

    /**
     * Single-player overload; the level overload below loops over it.
     */
    public static void sendScreenShake(ServerPlayer player, int durationTicks) {
        PacketDistributor.sendToPlayer(player, new ScreenShakeMessage(durationTicks));
    }

    /**
     * Shakes the screen of every player in the level by calling the single-player overload for
     * each.
     */
    public static void sendScreenShake(ServerLevel level, int durationTicks) {
        for (ServerPlayer viewer : level.players()) {
            sendScreenShake(viewer, durationTicks);
        }
    }

    /**
     * Client-side helper; the hand is reduced to one boolean on the wire by
     * RemoteBeginMessage.encode.
     */
    public static void sendRemoteBegin(InteractionHand hand) {
        PacketDistributor.sendToServer(new RemoteBeginMessage(hand));
    }

    /**
     * Client-side request; the server calls RemoteVictoryCaster.releaseCharge for the sender.
     */
    public static void sendRemoteRelease() {
        PacketDistributor.sendToServer(new RemoteReleaseMessage());
    }

    /**
     * Client-side request; the server toggles only when the skill is unlocked and then pushes a
     * fresh SkillStateMessage back.
     */
    public static void sendRemoteToggle() {
        PacketDistributor.sendToServer(new RemoteToggleMessage());
    }

    /**
     * Sends the player's unlocked flag, enabled flag and remaining cooldown ticks;
     * RemoteToggleMessage calls this after each toggle so the client view stays current.
     */
    public static void sendSkillState(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new SkillStateMessage(
                RemoteVictoryState.isUnlocked(player),
                RemoteVictoryState.isEnabled(player),
                RemoteVictoryCaster.cooldownRemainingTicks(player)));
    }

    /**
     * Broadcasts the cast timeline to every player in the level. The caster is identified by UUID
     * so each client can tell whether the cast is its own.
     */
    public static void sendCastStart(ServerLevel level, ServerPlayer player, int chargeTicks,
                                     int spinEndTicks, int releaseTicks, int beamTicks,
                                     int soundEndTicks, int totalTicks) {
        CastStartMessage message = new CastStartMessage(player.getUUID(), chargeTicks, spinEndTicks,
                releaseTicks, beamTicks, soundEndTicks, totalTicks);
        for (ServerPlayer viewer : level.players()) {
            PacketDistributor.sendToPlayer(viewer, message);
        }
    }

    /**
     * Carries the timeline of a cast as tick counts plus millisecond copies. The millisecond
     * values feed EaSwordSpinState while the tick values feed EaPhotonEffects.
     */
    private static final class CastStartMessage implements CustomPacketPayload {
        public static final Type<CastStartMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "cast_start_message"));
        public static final StreamCodec<FriendlyByteBuf, CastStartMessage> STREAM_CODEC = StreamCodec.of(
                (buf, msg) -> msg.encode(buf),
                CastStartMessage::new);

        private final UUID casterId;
        private final int chargeTicks;
        private final int spinEndTicks;
        private final int releaseTicks;
        private final int beamTicks;
        private final int soundEndTicks;
        private final int totalTicks;
        /**
         * Derived on the sending side only; the receiving side reads them from the buffer instead
         * of recomputing them.
         */
        private final long chargeMillis;
        private final long spinEndMillis;
        private final long releaseMillis;
        private final long soundEndMillis;
        private final long totalMillis;

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private CastStartMessage(UUID casterId, int chargeTicks, int spinEndTicks, int releaseTicks,
                                 int beamTicks, int soundEndTicks, int totalTicks) {
            this.casterId = casterId;
            this.chargeTicks = chargeTicks;
            this.spinEndTicks = spinEndTicks;
            this.releaseTicks = releaseTicks;
            this.beamTicks = beamTicks;
            this.soundEndTicks = soundEndTicks;
            this.totalTicks = totalTicks;
            // Millisecond timings at 50 ms per tick.
            this.chargeMillis = chargeTicks * 50L;
            this.spinEndMillis = spinEndTicks * 50L;
            this.releaseMillis = releaseTicks * 50L;
            this.soundEndMillis = soundEndTicks * 50L;
            this.totalMillis = totalTicks * 50L;
        }

        /**
         * Reads the six varints and then the five longs in the same order encode writes them;
         * reordering either side would shift every later field.
         */
        private CastStartMessage(FriendlyByteBuf buf) {
            this.casterId = buf.readUUID();
            this.chargeTicks = buf.readVarInt();
            this.spinEndTicks = buf.readVarInt();
            this.releaseTicks = buf.readVarInt();
            this.beamTicks = buf.readVarInt();
            this.soundEndTicks = buf.readVarInt();
            this.totalTicks = buf.readVarInt();
            this.chargeMillis = buf.readLong();
            this.spinEndMillis = buf.readLong();
            this.releaseMillis = buf.readLong();
            this.soundEndMillis = buf.readLong();
            this.totalMillis = buf.readLong();
        }

        /**
         * Layout: UUID, six varint tick counts, then five longs of milliseconds.
         */
        private void encode(FriendlyByteBuf buf) {
            buf.writeUUID(casterId);
            buf.writeVarInt(chargeTicks);
            buf.writeVarInt(spinEndTicks);
            buf.writeVarInt(releaseTicks);
            buf.writeVarInt(beamTicks);
            buf.writeVarInt(soundEndTicks);
            buf.writeVarInt(totalTicks);
            buf.writeLong(chargeMillis);
            buf.writeLong(spinEndMillis);
            buf.writeLong(releaseMillis);
            buf.writeLong(soundEndMillis);
            buf.writeLong(totalMillis);
        }

        /**
         * On the receiving client, chooses between the local-cast and remote-cast paths of
         * EaSwordSpinState, then starts the photon effects for the caster in either case.
         */
        private static void handle(CastStartMessage message, IPayloadContext context) {
            context.enqueueWork(() -> {
                Minecraft minecraft = Minecraft.getInstance();
                // The null check covers a client with no player yet; in that case the message is
                // treated as a remote cast.
                if (minecraft.player != null && minecraft.player.getUUID().equals(message.casterId)) {
                    EaSwordSpinState.beginCast(message.chargeMillis, message.spinEndMillis, message.releaseMillis,
                            message.soundEndMillis, message.totalMillis);
                } else {
                    EaSwordSpinState.beginRemoteCast(message.casterId, message.chargeMillis, message.spinEndMillis,
                            message.releaseMillis, message.soundEndMillis, message.totalMillis);
                }
                // Runs for both branches, so the photon effects start whether or not the local
                // player is the caster.
                EaPhotonEffects.beginCast(message.casterId, message.chargeTicks, message.spinEndTicks,
                        message.releaseTicks, message.beamTicks, message.soundEndTicks, message.totalTicks);
            });
        }
    }

    /**
     * Empty client-to-server payload: its arrival alone asks the server to recall the sender's
     * held sword.
     */
    private static final class RecallEaMessage implements CustomPacketPayload {
        public static final Type<RecallEaMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "recall_ea_message"));
        public static final StreamCodec<FriendlyByteBuf, RecallEaMessage> STREAM_CODEC = StreamCodec.of(
                (buf, msg) -> msg.encode(buf),
                RecallEaMessage::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private RecallEaMessage() {
        }

        private RecallEaMessage(FriendlyByteBuf buffer) {
        }

        private void encode(FriendlyByteBuf buffer) {
        }

        private static void handle(RecallEaMessage message, IPayloadContext context) {
            // The sender is resolved before queuing the work; if the context does not hold a
            // ServerPlayer, nothing is queued.
            ServerPlayer sender = context.player() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
            if (sender != null) context.enqueueWork(() -> EaSummoningEntity.recallHeldSword(sender));
        }
    }

    /**
     * Server-to-client payload naming an entity by network id and a duration in ticks for
     * EaSwordClientEvents.startSummonFinale.
     */
    private static final class SummonFinaleMessage implements CustomPacketPayload {
        public static final Type<SummonFinaleMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "summon_finale_message"));
        public static final StreamCodec<FriendlyByteBuf, SummonFinaleMessage> STREAM_CODEC = StreamCodec.of(
                (buf, msg) -> msg.encode(buf),
                SummonFinaleMessage::new);

        private final int entityId;
        private final int durationTicks;

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private SummonFinaleMessage(int entityId, int durationTicks) {
            this.entityId = entityId;
            this.durationTicks = durationTicks;
        }

        private SummonFinaleMessage(FriendlyByteBuf buffer) {
            // Both values are varints, so small ids and durations take fewer bytes than a fixed
            // int.
            this.entityId = buffer.readVarInt();
            this.durationTicks = buffer.readVarInt();
        }

        private void encode(FriendlyByteBuf buffer) {
            buffer.writeVarInt(entityId);
            buffer.writeVarInt(durationTicks);
        }

        private static void handle(SummonFinaleMessage message, IPayloadContext context) {
            context.enqueueWork(() -> EaSwordClientEvents.startSummonFinale(
                    message.entityId, message.durationTicks));
        }
    }

    /**
     * Carries only a duration in ticks, passed to EaSwordClientEvents.startShake on the client.
     */
    private static final class ScreenShakeMessage implements CustomPacketPayload {
        public static final Type<ScreenShakeMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "screen_shake_message"));
        public static final StreamCodec<FriendlyByteBuf, ScreenShakeMessage> STREAM_CODEC = StreamCodec.of(
                (buf, msg) -> msg.encode(buf),
                ScreenShakeMessage::new);

        private final int durationTicks;

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private ScreenShakeMessage(int durationTicks) {
            this.durationTicks = durationTicks;
        }

        private ScreenShakeMessage(FriendlyByteBuf buffer) {
            this.durationTicks = buffer.readVarInt();
        }

        private void encode(FriendlyByteBuf buffer) {
            buffer.writeVarInt(durationTicks);
        }

        private static void handle(ScreenShakeMessage message, IPayloadContext context) {
            context.enqueueWork(() -> EaSwordClientEvents.startShake(message.durationTicks));
        }
    }

    /**
     * Client-to-server payload with one action byte for the Gate of Babylon ability.
     */
    private static final class GateActionMessage implements CustomPacketPayload {
        public static final Type<GateActionMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "gate_action_message"));
        public static final StreamCodec<FriendlyByteBuf, GateActionMessage> STREAM_CODEC = StreamCodec.of(
                (buf, msg) -> msg.encode(buf),
                GateActionMessage::new);

        private final byte action;

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private GateActionMessage(byte action) {
            this.action = action;
        }

        private GateActionMessage(FriendlyByteBuf buffer) {
            // Read as a signed byte; its meaning is left to GateOfBabylonAbility.handleAction.
            this.action = buffer.readByte();
        }

        private void encode(FriendlyByteBuf buffer) {
            buffer.writeByte(action);
        }

        private static void handle(GateActionMessage message, IPayloadContext context) {
            ServerPlayer sender = context.player() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
            // As in RecallEaMessage, the sender is checked before the work is queued, and a
            // missing ServerPlayer drops the request.
            if (sender != null) context.enqueueWork(() -> GateOfBabylonAbility.handleAction(sender, message.action));
        }
    }

    /**
     * Server-to-client gate state: caster, phase byte, seed, count and tier, applied as one call
     * to GateOfBabylonClientState.apply.
     */
    private static final class GateStateMessage implements CustomPacketPayload {
        public static final Type<GateStateMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "gate_state_message"));
        public static final StreamCodec<FriendlyByteBuf, GateStateMessage> STREAM_CODEC = StreamCodec.of(
                (buf, msg) -> msg.encode(buf),
                GateStateMessage::new);

        private final UUID casterId;
        private final byte phase;
        private final long seed;
        private final int count;
        private final byte tier;

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private GateStateMessage(UUID casterId, byte phase, long seed, int count, byte tier) {
            this.casterId = casterId;
            this.phase = phase;
            this.seed = seed;
            this.count = count;
            this.tier = tier;
        }

        private GateStateMessage(FriendlyByteBuf buffer) {
            this.casterId = buffer.readUUID();
            this.phase = buffer.readByte();
            // The seed travels as a full long so the client receives the exact value the server
            // used.
            this.seed = buffer.readLong();
            this.count = buffer.readVarInt();
            this.tier = buffer.readByte();
        }

        private void encode(FriendlyByteBuf buffer) {
            buffer.writeUUID(casterId);
            buffer.writeByte(phase);
            buffer.writeLong(seed);
            buffer.writeVarInt(count);
            buffer.writeByte(tier);
        }

        /**
         * Passes all five fields through unchanged; interpreting the phase is left to the client
         * state class.
         */
        private static void handle(GateStateMessage message, IPayloadContext context) {
            context.enqueueWork(() -> GateOfBabylonClientState.apply(message.casterId, message.phase,
                    message.seed, message.count, message.tier));
        }
    }

    /**
     * Empty client-to-server payload asking the server to run the Enkidu ability for the sender.
     */
    private static final class EnkiduActionMessage implements CustomPacketPayload {
        public static final Type<EnkiduActionMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "enkidu_action_message"));
        public static final StreamCodec<FriendlyByteBuf, EnkiduActionMessage> STREAM_CODEC = StreamCodec.of(
                (buf, msg) -> msg.encode(buf),
                EnkiduActionMessage::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private EnkiduActionMessage() {
        }

        private EnkiduActionMessage(FriendlyByteBuf buffer) {
        }

        private void encode(FriendlyByteBuf buffer) {
        }

        private static void handle(EnkiduActionMessage message, IPayloadContext context) {
            ServerPlayer sender = context.player() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
            if (sender != null) context.enqueueWork(() -> EnkiduAbility.handleUse(sender));
        }
    }

    /**
     * Server-to-client payload shared by the begin, windup, complete and cancel helpers; the state
     * byte selects which one it is.
     */
    private static final class ExcaliburChargeMessage implements CustomPacketPayload {
        public static final Type<ExcaliburChargeMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "excalibur_charge_message"));
        public static final StreamCodec<FriendlyByteBuf, ExcaliburChargeMessage> STREAM_CODEC = StreamCodec.of(
                (buffer, message) -> message.encode(buffer),
                ExcaliburChargeMessage::new);

        private final UUID casterId;
        private final int chargeTicks;
        private final float intensity;
        /**
         * Holds one of the EXCALIBUR_* codes chosen by the sending helper.
         */
        private final byte state;

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private ExcaliburChargeMessage(final UUID casterId, final int chargeTicks, final float intensity,
                                       final byte state) {
            this.casterId = casterId;
            this.chargeTicks = chargeTicks;
            this.intensity = intensity;
            this.state = state;
        }

        private ExcaliburChargeMessage(final FriendlyByteBuf buffer) {
            this.casterId = buffer.readUUID();
            this.chargeTicks = buffer.readVarInt();
            this.intensity = buffer.readFloat();
            this.state = buffer.readByte();
        }

        private void encode(final FriendlyByteBuf buffer) {
            buffer.writeUUID(casterId);
            buffer.writeVarInt(chargeTicks);
            buffer.writeFloat(intensity);
            buffer.writeByte(state);
        }

        /**
         * Hands every field to ExcaliburChargeState.apply, which branches on the state byte.
         */
        private static void handle(final ExcaliburChargeMessage message, final IPayloadContext context) {
            context.enqueueWork(() -> ExcaliburChargeState.apply(message.casterId, message.chargeTicks,
                    message.intensity, message.state));
        }
    }

    /**
     * Server-to-client payload describing a fired beam: three vectors, two durations in ticks and
     * three integer dimensions.
     */
    private static final class ExcaliburFireMessage implements CustomPacketPayload {
        public static final Type<ExcaliburFireMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "excalibur_fire_message"));
        public static final StreamCodec<FriendlyByteBuf, ExcaliburFireMessage> STREAM_CODEC = StreamCodec.of(
                (buffer, message) -> message.encode(buffer),
                ExcaliburFireMessage::new);

        private final UUID casterId;
        private final Vec3 origin;
        private final Vec3 direction;
        private final Vec3 impact;
        private final int beamTicks;
        private final int aftermathTicks;
        private final int length;
        private final int halfWidth;
        private final int halfHeight;

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private ExcaliburFireMessage(final UUID casterId, final Vec3 origin, final Vec3 direction,
                                     final Vec3 impact, final int beamTicks, final int aftermathTicks,
                                     final int length, final int halfWidth, final int halfHeight) {
            this.casterId = casterId;
            this.origin = origin;
            this.direction = direction;
            this.impact = impact;
            this.beamTicks = beamTicks;
            this.aftermathTicks = aftermathTicks;
            this.length = length;
            this.halfWidth = halfWidth;
            this.halfHeight = halfHeight;
        }

        private ExcaliburFireMessage(final FriendlyByteBuf buffer) {
            this.casterId = buffer.readUUID();
            // Java evaluates constructor arguments left to right, so the three reads fill x, y and
            // z in the order encode wrote them.
            this.origin = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            this.direction = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            this.impact = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
            this.beamTicks = buffer.readVarInt();
            this.aftermathTicks = buffer.readVarInt();
            this.length = buffer.readVarInt();
            this.halfWidth = buffer.readVarInt();
            this.halfHeight = buffer.readVarInt();
        }

        /**
         * Writes each vector's components in x, y, z order, followed by the five varints.
         */
        private void encode(final FriendlyByteBuf buffer) {
            buffer.writeUUID(casterId);
            buffer.writeDouble(origin.x);
            buffer.writeDouble(origin.y);
            buffer.writeDouble(origin.z);
            buffer.writeDouble(direction.x);
            buffer.writeDouble(direction.y);
            buffer.writeDouble(direction.z);
            buffer.writeDouble(impact.x);
            buffer.writeDouble(impact.y);
            buffer.writeDouble(impact.z);
            buffer.writeVarInt(beamTicks);
            buffer.writeVarInt(aftermathTicks);
            buffer.writeVarInt(length);
            buffer.writeVarInt(halfWidth);
            buffer.writeVarInt(halfHeight);
        }

        /**
         * Starts the beam visuals on the client with every decoded field.
         */
        private static void handle(final ExcaliburFireMessage message, final IPayloadContext context) {
            context.enqueueWork(() -> ExcaliburChargeState.beginBeam(message.casterId, message.origin,
                    message.direction, message.impact, message.beamTicks, message.aftermathTicks,
                    message.length, message.halfWidth, message.halfHeight));
        }
    }

    /**
     * Client-to-server request to begin charging, naming the hand that holds the item.
     */
    private static final class RemoteBeginMessage implements CustomPacketPayload {
        public static final Type<RemoteBeginMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "remote_begin_message"));
        public static final StreamCodec<FriendlyByteBuf, RemoteBeginMessage> STREAM_CODEC = StreamCodec.of(
                (buffer, message) -> message.encode(buffer),
                RemoteBeginMessage::new);

        private final InteractionHand hand;

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private RemoteBeginMessage(final InteractionHand hand) {
            this.hand = hand;
        }

        private RemoteBeginMessage(final FriendlyByteBuf buffer) {
            // The boolean maps true to OFF_HAND and false to MAIN_HAND, matching encode; with only
            // two hands this loses nothing.
            this.hand = buffer.readBoolean() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        }

        private void encode(final FriendlyByteBuf buffer) {
            // Sends true only for the off hand, so any other value is written as the main hand.
            buffer.writeBoolean(hand == InteractionHand.OFF_HAND);
        }

        /**
         * Unlike the gate and recall handlers, the sender is resolved inside the queued task; a
         * context without a ServerPlayer makes the task do nothing.
         */
        private static void handle(final RemoteBeginMessage message, final IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer player = context.player() instanceof ServerPlayer p ? p : null;
                if (player != null) {
                    RemoteVictoryCaster.beginCharge(player.serverLevel(), player, message.hand);
                }
            });
        }
    }

    /**
     * Empty client-to-server payload that ends the charge started by RemoteBeginMessage.
     */
    private static final class RemoteReleaseMessage implements CustomPacketPayload {
        public static final Type<RemoteReleaseMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "remote_release_message"));
        public static final StreamCodec<FriendlyByteBuf, RemoteReleaseMessage> STREAM_CODEC = StreamCodec.of(
                (buffer, message) -> message.encode(buffer),
                RemoteReleaseMessage::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private RemoteReleaseMessage() {
        }

        private RemoteReleaseMessage(final FriendlyByteBuf buffer) {
        }

        private void encode(final FriendlyByteBuf buffer) {
        }

        /**
         * Resolves the sender inside the queued task and releases the charge in that player's own
         * server level.
         */
        private static void handle(final RemoteReleaseMessage message, final IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer player = context.player() instanceof ServerPlayer p ? p : null;
                if (player != null) {
                    RemoteVictoryCaster.releaseCharge(player.serverLevel(), player);
                }
            });
        }
    }

    /**
     * Empty client-to-server payload that flips the Remote Victory enabled flag.
     */
    private static final class RemoteToggleMessage implements CustomPacketPayload {
        public static final Type<RemoteToggleMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "remote_toggle_message"));
        public static final StreamCodec<FriendlyByteBuf, RemoteToggleMessage> STREAM_CODEC = StreamCodec.of(
                (buffer, message) -> message.encode(buffer),
                RemoteToggleMessage::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private RemoteToggleMessage() {
        }

        private RemoteToggleMessage(final FriendlyByteBuf buffer) {
        }

        private void encode(final FriendlyByteBuf buffer) {
        }

        private static void handle(final RemoteToggleMessage message, final IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer player = context.player() instanceof ServerPlayer p ? p : null;
                // A locked skill ignores the request without replying.
                if (player != null && RemoteVictoryState.isUnlocked(player)) {
                    RemoteVictoryState.toggle(player);
                    // Replies with fresh skill state so the client sees the new enabled flag
                    // without waiting for another update.
                    ModNetwork.sendSkillState(player);
                }
            });
        }
    }

    /**
     * Server-to-client snapshot of Remote Victory: unlocked, enabled and remaining cooldown ticks.
     */
    private static final class SkillStateMessage implements CustomPacketPayload {
        public static final Type<SkillStateMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "skill_state_message"));
        public static final StreamCodec<FriendlyByteBuf, SkillStateMessage> STREAM_CODEC = StreamCodec.of(
                (buffer, message) -> message.encode(buffer),
                SkillStateMessage::new);

        private final boolean unlocked;
        private final boolean enabled;
        private final int cooldownTicks;

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private SkillStateMessage(final boolean unlocked, final boolean enabled, final int cooldownTicks) {
            this.unlocked = unlocked;
            this.enabled = enabled;
            this.cooldownTicks = cooldownTicks;
        }

        private SkillStateMessage(final FriendlyByteBuf buffer) {
            this.unlocked = buffer.readBoolean();
            this.enabled = buffer.readBoolean();
            this.cooldownTicks = buffer.readVarInt();
        }

        private void encode(final FriendlyByteBuf buffer) {
            buffer.writeBoolean(unlocked);
            buffer.writeBoolean(enabled);
            buffer.writeVarInt(cooldownTicks);
        }

        /**
         * Replaces the client-side view wholesale through RemoteVictoryClientState.apply.
         */
        private static void handle(final SkillStateMessage message, final IPayloadContext context) {
            context.enqueueWork(() -> RemoteVictoryClientState.apply(message.unlocked, message.enabled,
                    message.cooldownTicks));
        }
    }

    /**
     * Server-to-client cast state for Rhongomyniad: caster, action code, origin, yaw, pitch and
     * beam length.
     */
    private static final class RhongomyniadStateMessage implements CustomPacketPayload {
        public static final Type<RhongomyniadStateMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "rhongomyniad_state_message"));
        public static final StreamCodec<FriendlyByteBuf, RhongomyniadStateMessage> STREAM_CODEC = StreamCodec.of(
                (buf, message) -> message.encode(buf),
                RhongomyniadStateMessage::new);

        private final UUID casterId;
        private final byte action;
        private final double originX;
        private final double originY;
        private final double originZ;
        private final float castYaw;
        private final float castPitch;
        private final double beamLength;

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private RhongomyniadStateMessage(final UUID casterId, final byte action,
                                         final double originX, final double originY, final double originZ,
                                         final float castYaw, final float castPitch, final double beamLength) {
            this.casterId = casterId;
            this.action = action;
            this.originX = originX;
            this.originY = originY;
            this.originZ = originZ;
            this.castYaw = castYaw;
            this.castPitch = castPitch;
            this.beamLength = beamLength;
        }

        private RhongomyniadStateMessage(final FriendlyByteBuf buf) {
            this.casterId = buf.readUUID();
            this.action = buf.readByte();
            this.originX = buf.readDouble();
            this.originY = buf.readDouble();
            this.originZ = buf.readDouble();
            this.castYaw = buf.readFloat();
            this.castPitch = buf.readFloat();
            this.beamLength = buf.readDouble();
        }

        private void encode(final FriendlyByteBuf buf) {
            buf.writeUUID(casterId);
            buf.writeByte(action);
            buf.writeDouble(originX);
            buf.writeDouble(originY);
            buf.writeDouble(originZ);
            buf.writeFloat(castYaw);
            buf.writeFloat(castPitch);
            buf.writeDouble(beamLength);
        }

        private static void handle(final RhongomyniadStateMessage message, final IPayloadContext context) {
            context.enqueueWork(() -> {
                // Only RHONGOMYNIAD_START starts the cast; every other code, not only STOP, stops
                // it for that caster.
                if (message.action == RHONGOMYNIAD_START) {
                    ClientRhongomyniadState.startCast(message.casterId,
                            message.originX, message.originY, message.originZ,
                            message.castYaw, message.castPitch, message.beamLength);
                } else {
                    ClientRhongomyniadState.stopCast(message.casterId);
                }
            });
        }
    }

    /**
     * Empty client-to-server payload requesting a Rhongomyniad cast.
     */
    private static final class CastRhongomyniadMessage implements CustomPacketPayload {
        public static final Type<CastRhongomyniadMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "cast_rhongomyniad_message"));
        public static final StreamCodec<FriendlyByteBuf, CastRhongomyniadMessage> STREAM_CODEC = StreamCodec.of(
                (buf, message) -> message.encode(buf),
                CastRhongomyniadMessage::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private CastRhongomyniadMessage() {
        }

        private CastRhongomyniadMessage(final FriendlyByteBuf buf) {
        }

        private void encode(final FriendlyByteBuf buf) {
        }

        private static void handle(final CastRhongomyniadMessage message, final IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer player = context.player() instanceof ServerPlayer p ? p : null;
                if (player != null) {
                    // Checks both hands, so the item counts whether it is held in the main hand or
                    // the off hand.
                    boolean holding = player.getMainHandItem().is(GeneratedMod.RHONGOMYNIAD.get())
                            || player.getOffhandItem().is(GeneratedMod.RHONGOMYNIAD.get());
                    // Without the item in either hand the request is dropped without feedback.
                    if (holding) RhongomyniadManager.startCast(player);
                }
            });
        }
    }

    /**
     * Same layout as RhongomyniadStateMessage, but it drives ClientEaCinematicState and has its
     * own TYPE id.
     */
    private static final class EaCinematicStateMessage implements CustomPacketPayload {
        public static final Type<EaCinematicStateMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "ea_cinematic_state_message"));
        public static final StreamCodec<FriendlyByteBuf, EaCinematicStateMessage> STREAM_CODEC = StreamCodec.of(
                (buf, message) -> message.encode(buf),
                EaCinematicStateMessage::new);

        private final UUID casterId;
        private final byte action;
        private final double originX;
        private final double originY;
        private final double originZ;
        private final float castYaw;
        private final float castPitch;
        private final double beamLength;

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private EaCinematicStateMessage(final UUID casterId, final byte action,
                                        final double originX, final double originY, final double originZ,
                                        final float castYaw, final float castPitch, final double beamLength) {
            this.casterId = casterId;
            this.action = action;
            this.originX = originX;
            this.originY = originY;
            this.originZ = originZ;
            this.castYaw = castYaw;
            this.castPitch = castPitch;
            this.beamLength = beamLength;
        }

        private EaCinematicStateMessage(final FriendlyByteBuf buf) {
            this.casterId = buf.readUUID();
            this.action = buf.readByte();
            this.originX = buf.readDouble();
            this.originY = buf.readDouble();
            this.originZ = buf.readDouble();
            this.castYaw = buf.readFloat();
            this.castPitch = buf.readFloat();
            this.beamLength = buf.readDouble();
        }

        private void encode(final FriendlyByteBuf buf) {
            buf.writeUUID(casterId);
            buf.writeByte(action);
            buf.writeDouble(originX);
            buf.writeDouble(originY);
            buf.writeDouble(originZ);
            buf.writeFloat(castYaw);
            buf.writeFloat(castPitch);
            buf.writeDouble(beamLength);
        }

        private static void handle(final EaCinematicStateMessage message, final IPayloadContext context) {
            context.enqueueWork(() -> {
                // Start on EA_CINEMATIC_START; any other code stops the caster's cinematic.
                if (message.action == EA_CINEMATIC_START) {
                    ClientEaCinematicState.startCast(message.casterId,
                            message.originX, message.originY, message.originZ,
                            message.castYaw, message.castPitch, message.beamLength);
                } else {
                    ClientEaCinematicState.stopCast(message.casterId);
                }
            });
        }
    }

    /**
     * Same layout as the other single-origin cinematic messages, feeding
     * ClientExcaliburCinematicState.
     */
    private static final class ExcaliburCinematicStateMessage implements CustomPacketPayload {
        public static final Type<ExcaliburCinematicStateMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "excalibur_cinematic_state_message"));
        public static final StreamCodec<FriendlyByteBuf, ExcaliburCinematicStateMessage> STREAM_CODEC = StreamCodec.of(
                (buf, message) -> message.encode(buf),
                ExcaliburCinematicStateMessage::new);

        private final UUID casterId;
        private final byte action;
        private final double originX;
        private final double originY;
        private final double originZ;
        private final float castYaw;
        private final float castPitch;
        private final double beamLength;

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private ExcaliburCinematicStateMessage(final UUID casterId, final byte action,
                                                final double originX, final double originY, final double originZ,
                                                final float castYaw, final float castPitch, final double beamLength) {
            this.casterId = casterId;
            this.action = action;
            this.originX = originX;
            this.originY = originY;
            this.originZ = originZ;
            this.castYaw = castYaw;
            this.castPitch = castPitch;
            this.beamLength = beamLength;
        }

        private ExcaliburCinematicStateMessage(final FriendlyByteBuf buf) {
            this.casterId = buf.readUUID();
            this.action = buf.readByte();
            this.originX = buf.readDouble();
            this.originY = buf.readDouble();
            this.originZ = buf.readDouble();
            this.castYaw = buf.readFloat();
            this.castPitch = buf.readFloat();
            this.beamLength = buf.readDouble();
        }

        private void encode(final FriendlyByteBuf buf) {
            buf.writeUUID(casterId);
            buf.writeByte(action);
            buf.writeDouble(originX);
            buf.writeDouble(originY);
            buf.writeDouble(originZ);
            buf.writeFloat(castYaw);
            buf.writeFloat(castPitch);
            buf.writeDouble(beamLength);
        }

        private static void handle(final ExcaliburCinematicStateMessage message, final IPayloadContext context) {
            context.enqueueWork(() -> {
                // Start on EXCALIBUR_CINEMATIC_START, otherwise stop for that caster.
                if (message.action == EXCALIBUR_CINEMATIC_START) {
                    ClientExcaliburCinematicState.startCast(message.casterId,
                            message.originX, message.originY, message.originZ,
                            message.castYaw, message.castPitch, message.beamLength);
                } else {
                    ClientExcaliburCinematicState.stopCast(message.casterId);
                }
            });
        }
    }

    /**
     * Extends the single-origin cinematic layout with the strength-profile fields taken from
     * RemoteVictoryStrength.Profile.
     */
    private static final class RemoteCinematicStateMessage implements CustomPacketPayload {
        public static final Type<RemoteCinematicStateMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "remote_cinematic_state_message"));
        public static final StreamCodec<FriendlyByteBuf, RemoteCinematicStateMessage> STREAM_CODEC = StreamCodec.of(
                (buf, message) -> message.encode(buf),
                RemoteCinematicStateMessage::new);

        private final UUID casterId;
        private final byte action;
        private final double originX;
        private final double originY;
        private final double originZ;
        private final float castYaw;
        private final float castPitch;
        private final double beamLength;
        private final float vfxScale;
        private final float score;
        private final boolean isSword;
        private final boolean destroysOnCast;
        private final String tierName;

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private RemoteCinematicStateMessage(final UUID casterId, final byte action,
                                             final double originX, final double originY, final double originZ,
                                             final float castYaw, final float castPitch,
                                             final double beamLength, final float vfxScale,
                                             final float score, final boolean isSword, final boolean destroysOnCast,
                                             final String tierName) {
            this.casterId = casterId;
            this.action = action;
            this.originX = originX;
            this.originY = originY;
            this.originZ = originZ;
            this.castYaw = castYaw;
            this.castPitch = castPitch;
            this.beamLength = beamLength;
            this.vfxScale = vfxScale;
            this.score = score;
            this.isSword = isSword;
            this.destroysOnCast = destroysOnCast;
            // A null tier name becomes empty here because encode writes it as a string; the client
            // therefore never receives null.
            this.tierName = tierName == null ? "" : tierName;
        }

        private RemoteCinematicStateMessage(final FriendlyByteBuf buf) {
            this.casterId = buf.readUUID();
            this.action = buf.readByte();
            this.originX = buf.readDouble();
            this.originY = buf.readDouble();
            this.originZ = buf.readDouble();
            this.castYaw = buf.readFloat();
            this.castPitch = buf.readFloat();
            this.beamLength = buf.readDouble();
            this.vfxScale = buf.readFloat();
            this.score = buf.readFloat();
            this.isSword = buf.readBoolean();
            this.destroysOnCast = buf.readBoolean();
            // Reads at most 64 characters, matching the limit encode applies.
            this.tierName = buf.readUtf(64);
        }

        private void encode(final FriendlyByteBuf buf) {
            buf.writeUUID(casterId);
            buf.writeByte(action);
            buf.writeDouble(originX);
            buf.writeDouble(originY);
            buf.writeDouble(originZ);
            buf.writeFloat(castYaw);
            buf.writeFloat(castPitch);
            buf.writeDouble(beamLength);
            buf.writeFloat(vfxScale);
            buf.writeFloat(score);
            buf.writeBoolean(isSword);
            buf.writeBoolean(destroysOnCast);
            // Written last with a 64-character cap, so a longer tier name makes encoding fail
            // rather than being shortened.
            buf.writeUtf(tierName, 64);
        }

        private static void handle(final RemoteCinematicStateMessage message, final IPayloadContext context) {
            context.enqueueWork(() -> {
                // Start passes every profile field to the client state; any other code only needs
                // the caster id to stop.
                if (message.action == REMOTE_CINEMATIC_START) {
                    ClientRemoteVictoryCinematicState.startCast(message.casterId,
                            message.originX, message.originY, message.originZ,
                            message.castYaw, message.castPitch, message.beamLength, message.vfxScale,
                            message.score, message.isSword, message.destroysOnCast, message.tierName);
                } else {
                    ClientRemoteVictoryCinematicState.stopCast(message.casterId);
                }
            });
        }
    }

    /**
     * Empty client-to-server payload; it declares no constructor, so decode builds one with the
     * implicit no-argument constructor.
     */
    private static final class AddToggleStageMessage implements CustomPacketPayload {
        public static final Type<AddToggleStageMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "add_toggle_stage_message"));
        public static final StreamCodec<FriendlyByteBuf, AddToggleStageMessage> STREAM_CODEC = StreamCodec.of(
                (buf, message) -> message.encode(buf),
                AddToggleStageMessage::decode);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private void encode(final FriendlyByteBuf buf) {
        }

        /**
         * Reads nothing, since encode wrote nothing.
         */
        private static AddToggleStageMessage decode(final FriendlyByteBuf buf) {
            return new AddToggleStageMessage();
        }

        private static void handle(final AddToggleStageMessage message, final IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer sender = context.player() instanceof ServerPlayer p ? p : null;
                // The stage change itself, and any rules about which stages exist, live in
                // RhongomyniadItem.toggleStage.
                if (sender != null) RhongomyniadItem.toggleStage(sender);
            });
        }
    }

    /**
     * Empty client-to-server payload asking the server to stop any cinematic the sender currently
     * owns.
     */
    private static final class CancelCinematicMessage implements CustomPacketPayload {
        public static final Type<CancelCinematicMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "cancel_cinematic_message"));
        public static final StreamCodec<FriendlyByteBuf, CancelCinematicMessage> STREAM_CODEC = StreamCodec.of(
                (buf, message) -> message.encode(buf),
                CancelCinematicMessage::decode);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private void encode(final FriendlyByteBuf buf) {
        }

        private static CancelCinematicMessage decode(final FriendlyByteBuf buf) {
            return new CancelCinematicMessage();
        }

        private static void handle(final CancelCinematicMessage message, final IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer sender = context.player() instanceof ServerPlayer p ? p : null;
                if (sender == null) return;
                // Stays false unless at least one stopCast call reports that it stopped something.
                boolean cancelled = false;
                // Each stop call is its own if statement rather than part of an || chain, so every
                // manager is asked even after an earlier one succeeds; a player with two
                // cinematics running has both stopped.
                if (EaCinematicManager.stopCast(sender)) cancelled = true;
                if (ExcaliburCinematicManager.stopCast(sender)) cancelled = true;
                if (RhongomyniadManager.stopCast(sender)) cancelled = true;
                if (LionKingRhongomyniadManager.stopCast(sender)) cancelled = true;
                if (IshtarVenusManager.stopCast(sender)) cancelled = true;
                if (RemoteVictoryCinematicManager.stopCast(sender)) cancelled = true;
                if (CaladbolgManager.stopCast(sender)) cancelled = true;
                if (BabylonDominionManager.stopCast(sender)) cancelled = true;
                // UBW uses stopCutscene rather than stopCast but reports success the same way.
                if (UbwManager.stopCutscene(sender)) cancelled = true;
                // The notice is shown only when something was actually stopped, so a request with
                // nothing running produces no message.
                if (cancelled) {
                    // The true argument shows the literal on the action bar rather than in chat;
                    // the leading section-sign code sets its colour.
                    sender.displayClientMessage(Component.literal("§7已取消寶具過場演出"), true);
                }
            });
        }
    }

    /**
     * Empty client-to-server payload reporting a swing that hit nothing, handled by
     * MeleeSlashHandler.handleAirSwing.
     */
    private static final class MeleeAirSwingMessage implements CustomPacketPayload {
        public static final Type<MeleeAirSwingMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "melee_air_swing_message"));
        public static final StreamCodec<FriendlyByteBuf, MeleeAirSwingMessage> STREAM_CODEC = StreamCodec.of(
                (buf, message) -> message.encode(buf),
                MeleeAirSwingMessage::decode);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private void encode(final FriendlyByteBuf buf) {
        }

        private static MeleeAirSwingMessage decode(final FriendlyByteBuf buf) {
            return new MeleeAirSwingMessage();
        }

        private static void handle(final MeleeAirSwingMessage message, final IPayloadContext context) {
            context.enqueueWork(() -> {
                ServerPlayer sender = context.player() instanceof ServerPlayer p ? p : null;
                // The server decides whether the swing produces a slash; any resulting visuals
                // come back through sendMeleeSlash.
                if (sender != null) MeleeSlashHandler.handleAirSwing(sender);
            });
        }
    }

    /**
     * Server-to-client slash visuals: origin, direction and hit position as doubles, then style,
     * combo and a hit flag.
     */
    private static final class MeleeSlashMessage implements CustomPacketPayload {
        public static final Type<MeleeSlashMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "melee_slash_message"));
        public static final StreamCodec<FriendlyByteBuf, MeleeSlashMessage> STREAM_CODEC = StreamCodec.of(
                (buf, message) -> message.encode(buf),
                MeleeSlashMessage::new);

        /**
         * Stored in three triples: o for origin, d for direction, h for hit position, each in x,
         * y, z order.
         */
        private final double ox, oy, oz, dx, dy, dz, hx, hy, hz;
        private final byte style, combo;
        private final boolean hasHit;

        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

        private MeleeSlashMessage(double ox,double oy,double oz,double dx,double dy,double dz,
                double hx,double hy,double hz,byte style,byte combo,boolean hasHit) {
            this.ox=ox;this.oy=oy;this.oz=oz;this.dx=dx;this.dy=dy;this.dz=dz;
            this.hx=hx;this.hy=hy;this.hz=hz;this.style=style;this.combo=combo;this.hasHit=hasHit;
        }

        private MeleeSlashMessage(final FriendlyByteBuf buf) {
            this.ox=buf.readDouble();this.oy=buf.readDouble();this.oz=buf.readDouble();
            this.dx=buf.readDouble();this.dy=buf.readDouble();this.dz=buf.readDouble();
            this.hx=buf.readDouble();this.hy=buf.readDouble();this.hz=buf.readDouble();
            this.style=buf.readByte();this.combo=buf.readByte();this.hasHit=buf.readBoolean();
        }

        private void encode(final FriendlyByteBuf buf) {
            buf.writeDouble(ox);buf.writeDouble(oy);buf.writeDouble(oz);
            buf.writeDouble(dx);buf.writeDouble(dy);buf.writeDouble(dz);
            buf.writeDouble(hx);buf.writeDouble(hy);buf.writeDouble(hz);
            buf.writeByte(style);buf.writeByte(combo);buf.writeBoolean(hasHit);
        }

        /**
         * Passes all twelve values to MeleeSlashEffects.spawn in the order they were read.
         */
        private static void handle(final MeleeSlashMessage m, final IPayloadContext ctx) {
            ctx.enqueueWork(() -> MeleeSlashEffects.spawn(m.ox,m.oy,m.oz,m.dx,m.dy,m.dz,
                    m.hx,m.hy,m.hz,m.style,m.combo,m.hasHit));
        }
    }

    /**
     * Server-to-client cast state with both an origin and a target point plus yaw and pitch.
     */
    private static final class LionKingRhongomyniadStateMessage implements CustomPacketPayload {
        public static final Type<LionKingRhongomyniadStateMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "lion_king_rhongomyniad_state_message"));
        public static final StreamCodec<FriendlyByteBuf, LionKingRhongomyniadStateMessage> STREAM_CODEC = StreamCodec.of(
                (buf, message) -> message.encode(buf), LionKingRhongomyniadStateMessage::new);
        private final UUID casterId; private final byte action;
        private final double originX, originY, originZ, targetX, targetY, targetZ;
        private final float castYaw, castPitch;
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        private LionKingRhongomyniadStateMessage(UUID casterId, byte action, double originX, double originY,
                double originZ, double targetX, double targetY, double targetZ, float castYaw, float castPitch) {
            this.casterId = casterId; this.action = action; this.originX = originX; this.originY = originY;
            this.originZ = originZ; this.targetX = targetX; this.targetY = targetY; this.targetZ = targetZ;
            this.castYaw = castYaw; this.castPitch = castPitch;
        }
        private LionKingRhongomyniadStateMessage(FriendlyByteBuf buf) {
            casterId = buf.readUUID(); action = buf.readByte(); originX = buf.readDouble();
            originY = buf.readDouble(); originZ = buf.readDouble(); targetX = buf.readDouble();
            targetY = buf.readDouble(); targetZ = buf.readDouble(); castYaw = buf.readFloat(); castPitch = buf.readFloat();
        }
        private void encode(FriendlyByteBuf buf) {
            buf.writeUUID(casterId); buf.writeByte(action); buf.writeDouble(originX); buf.writeDouble(originY);
            buf.writeDouble(originZ); buf.writeDouble(targetX); buf.writeDouble(targetY); buf.writeDouble(targetZ);
            buf.writeFloat(castYaw); buf.writeFloat(castPitch);
        }
        private static void handle(LionKingRhongomyniadStateMessage m, IPayloadContext ctx) {
            // Start on LION_KING_START with the full geometry; any other code stops the caster's
            // sequence by id alone.
            ctx.enqueueWork(() -> { if (m.action == LION_KING_START) ClientLionKingRhongomyniadState.startCast(m.casterId,
                    m.originX, m.originY, m.originZ, m.targetX, m.targetY, m.targetZ, m.castYaw, m.castPitch);
                else ClientLionKingRhongomyniadState.stopCast(m.casterId); });
        }
    }

    /**
     * Same layout as the Lion King message, driving ClientIshtarVenusState instead.
     */
    private static final class IshtarVenusStateMessage implements CustomPacketPayload {
        public static final Type<IshtarVenusStateMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "ishtar_venus_state_message"));
        public static final StreamCodec<FriendlyByteBuf, IshtarVenusStateMessage> STREAM_CODEC = StreamCodec.of(
                (buf, message) -> message.encode(buf), IshtarVenusStateMessage::new);
        private final UUID casterId; private final byte action;
        private final double originX, originY, originZ, targetX, targetY, targetZ;
        private final float castYaw, castPitch;
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        private IshtarVenusStateMessage(UUID casterId, byte action, double originX, double originY,
                double originZ, double targetX, double targetY, double targetZ, float castYaw, float castPitch) {
            this.casterId = casterId; this.action = action; this.originX = originX; this.originY = originY;
            this.originZ = originZ; this.targetX = targetX; this.targetY = targetY; this.targetZ = targetZ;
            this.castYaw = castYaw; this.castPitch = castPitch;
        }
        private IshtarVenusStateMessage(FriendlyByteBuf buf) {
            casterId = buf.readUUID(); action = buf.readByte(); originX = buf.readDouble();
            originY = buf.readDouble(); originZ = buf.readDouble(); targetX = buf.readDouble();
            targetY = buf.readDouble(); targetZ = buf.readDouble(); castYaw = buf.readFloat(); castPitch = buf.readFloat();
        }
        private void encode(FriendlyByteBuf buf) {
            buf.writeUUID(casterId); buf.writeByte(action); buf.writeDouble(originX); buf.writeDouble(originY);
            buf.writeDouble(originZ); buf.writeDouble(targetX); buf.writeDouble(targetY); buf.writeDouble(targetZ);
            buf.writeFloat(castYaw); buf.writeFloat(castPitch);
        }
        private static void handle(IshtarVenusStateMessage m, IPayloadContext ctx) {
            // Start on ISHTAR_START; every other code stops the sequence for that caster.
            ctx.enqueueWork(() -> { if (m.action == ISHTAR_START) ClientIshtarVenusState.startCast(m.casterId,
                    m.originX, m.originY, m.originZ, m.targetX, m.targetY, m.targetZ, m.castYaw, m.castPitch);
                else ClientIshtarVenusState.stopCast(m.casterId); });
        }
    }

    /**
     * Client-to-server payload carrying one action byte for the Emiya combat handler.
     */
    private static final class EmiyaActionMessage implements CustomPacketPayload {
        public static final Type<EmiyaActionMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "emiya_action_message"));
        public static final StreamCodec<FriendlyByteBuf, EmiyaActionMessage> STREAM_CODEC = StreamCodec.of(
                (buf, msg) -> msg.encode(buf), EmiyaActionMessage::new);
        private final byte action;
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        private EmiyaActionMessage(byte action) { this.action = action; }
        private EmiyaActionMessage(FriendlyByteBuf buf) { this.action = buf.readByte(); }
        private void encode(FriendlyByteBuf buf) { buf.writeByte(action); }
        private static void handle(EmiyaActionMessage msg, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                ServerPlayer sender = ctx.player() instanceof ServerPlayer p ? p : null;
                // The sender is resolved inside the queued task; the byte's meaning belongs to
                // EmiyaCombatHandler.handleAction.
                if (sender != null) EmiyaCombatHandler.handleAction(sender, msg.action);
            });
        }
    }

    /**
     * Server-to-client snapshot of the player's Emiya state, built by sendEmiyaSkillState and
     * applied in one call.
     */
    private static final class EmiyaSkillStateMessage implements CustomPacketPayload {
        public static final Type<EmiyaSkillStateMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "emiya_skill_state_message"));
        public static final StreamCodec<FriendlyByteBuf, EmiyaSkillStateMessage> STREAM_CODEC = StreamCodec.of(
                (buf, msg) -> msg.encode(buf), EmiyaSkillStateMessage::new);
        private final boolean unlocked;
        /**
         * A single byte, so the armament code must fit the signed byte range.
         */
        private final byte armament;
        private final boolean overedge;
        private final boolean reinforced;
        private final int rhoLayers;
        private final int rhoCd;
        private final int caladbolgCd;
        private final int ubwDomainRem;
        private final int ubwCd;
        private final int indActionCd;
        private final int mobKills;
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        private EmiyaSkillStateMessage(boolean unlocked, byte armament, boolean overedge, boolean reinforced,
                                       int rhoLayers, int rhoCd, int caladbolgCd,
                                       int ubwDomainRem, int ubwCd, int indActionCd, int mobKills) {
            this.unlocked = unlocked; this.armament = armament; this.overedge = overedge;
            this.reinforced = reinforced; this.rhoLayers = rhoLayers; this.rhoCd = rhoCd;
            this.caladbolgCd = caladbolgCd; this.ubwDomainRem = ubwDomainRem; this.ubwCd = ubwCd;
            this.indActionCd = indActionCd; this.mobKills = mobKills;
        }
        /**
         * Read order mirrors encode: three booleans around the armament byte, then seven varints.
         */
        private EmiyaSkillStateMessage(FriendlyByteBuf buf) {
            this.unlocked = buf.readBoolean(); this.armament = buf.readByte();
            this.overedge = buf.readBoolean(); this.reinforced = buf.readBoolean();
            this.rhoLayers = buf.readVarInt(); this.rhoCd = buf.readVarInt();
            this.caladbolgCd = buf.readVarInt(); this.ubwDomainRem = buf.readVarInt();
            this.ubwCd = buf.readVarInt(); this.indActionCd = buf.readVarInt();
            this.mobKills = buf.readVarInt();
        }
        private void encode(FriendlyByteBuf buf) {
            buf.writeBoolean(unlocked); buf.writeByte(armament); buf.writeBoolean(overedge);
            buf.writeBoolean(reinforced); buf.writeVarInt(rhoLayers); buf.writeVarInt(rhoCd);
            buf.writeVarInt(caladbolgCd); buf.writeVarInt(ubwDomainRem); buf.writeVarInt(ubwCd);
            buf.writeVarInt(indActionCd); buf.writeVarInt(mobKills);
        }
        /**
         * Applies every field at once, so the client view is replaced rather than merged.
         */
        private static void handle(EmiyaSkillStateMessage m, IPayloadContext ctx) {
            ctx.enqueueWork(() -> ClientEmiyaState.apply(m.unlocked, m.armament, m.overedge, m.reinforced,
                    m.rhoLayers, m.rhoCd, m.caladbolgCd, m.ubwDomainRem, m.ubwCd, m.indActionCd, m.mobKills));
        }
    }

    /**
     * Server-to-client Rho Aias update: caster, action, layer count, layer health fraction, chant
     * flag, count broken and a normal vector.
     */
    private static final class RhoAiasStateMessage implements CustomPacketPayload {
        public static final Type<RhoAiasStateMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "rho_aias_state_message"));
        public static final StreamCodec<FriendlyByteBuf, RhoAiasStateMessage> STREAM_CODEC = StreamCodec.of(
                (buf, msg) -> msg.encode(buf), RhoAiasStateMessage::new);
        private final UUID casterId;
        private final byte action;
        private final int layersRemaining;
        private final float layerHpFrac;
        private final boolean fullChant;
        private final int brokenNow;
        /**
         * Components of the normal vector passed to sendRhoAiasState, kept as doubles.
         */
        private final double nx, ny, nz;
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        private RhoAiasStateMessage(UUID casterId, byte action, int layersRemaining, float layerHpFrac,
                boolean fullChant, int brokenNow, double nx, double ny, double nz) {
            this.casterId = casterId; this.action = action; this.layersRemaining = layersRemaining;
            this.layerHpFrac = layerHpFrac; this.fullChant = fullChant; this.brokenNow = brokenNow;
            this.nx = nx; this.ny = ny; this.nz = nz;
        }
        private RhoAiasStateMessage(FriendlyByteBuf buf) {
            this.casterId = buf.readUUID(); this.action = buf.readByte(); this.layersRemaining = buf.readVarInt();
            this.layerHpFrac = buf.readFloat(); this.fullChant = buf.readBoolean();
            this.brokenNow = buf.readVarInt(); this.nx = buf.readDouble(); this.ny = buf.readDouble(); this.nz = buf.readDouble();
        }
        private void encode(FriendlyByteBuf buf) {
            buf.writeUUID(casterId); buf.writeByte(action); buf.writeVarInt(layersRemaining);
            buf.writeFloat(layerHpFrac); buf.writeBoolean(fullChant); buf.writeVarInt(brokenNow);
            buf.writeDouble(nx); buf.writeDouble(ny); buf.writeDouble(nz);
        }
        /**
         * No branching here; the raw action byte and all values go to
         * ClientRhoAiasState.handlePacket.
         */
        private static void handle(RhoAiasStateMessage m, IPayloadContext ctx) {
            ctx.enqueueWork(() -> ClientRhoAiasState.handlePacket(m.casterId, m.action,
                    m.layersRemaining, m.layerHpFrac, m.fullChant, m.brokenNow, m.nx, m.ny, m.nz));
        }
    }

    /**
     * Server-to-client Caladbolg state with origin, target and facing.
     */
    private static final class CaladbolgStateMessage implements CustomPacketPayload {
        public static final Type<CaladbolgStateMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "caladbolg_state_message"));
        public static final StreamCodec<FriendlyByteBuf, CaladbolgStateMessage> STREAM_CODEC = StreamCodec.of(
                (buf, msg) -> msg.encode(buf), CaladbolgStateMessage::new);
        private final UUID casterId;
        private final byte action;
        private final double ox, oy, oz;
        private final double tx, ty, tz;
        private final float yaw, pitch;
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        private CaladbolgStateMessage(UUID casterId, byte action, double ox, double oy, double oz,
                double tx, double ty, double tz, float yaw, float pitch) {
            this.casterId = casterId; this.action = action;
            this.ox = ox; this.oy = oy; this.oz = oz;
            this.tx = tx; this.ty = ty; this.tz = tz;
            this.yaw = yaw; this.pitch = pitch;
        }
        private CaladbolgStateMessage(FriendlyByteBuf buf) {
            this.casterId = buf.readUUID(); this.action = buf.readByte();
            this.ox = buf.readDouble(); this.oy = buf.readDouble(); this.oz = buf.readDouble();
            this.tx = buf.readDouble(); this.ty = buf.readDouble(); this.tz = buf.readDouble();
            this.yaw = buf.readFloat(); this.pitch = buf.readFloat();
        }
        private void encode(FriendlyByteBuf buf) {
            buf.writeUUID(casterId); buf.writeByte(action);
            buf.writeDouble(ox); buf.writeDouble(oy); buf.writeDouble(oz);
            buf.writeDouble(tx); buf.writeDouble(ty); buf.writeDouble(tz);
            buf.writeFloat(yaw); buf.writeFloat(pitch);
        }
        private static void handle(CaladbolgStateMessage m, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                // Start on CALADBOLG_START; any other code stops the caster's effect.
                if (m.action == CALADBOLG_START) ClientCaladbolgState.startCast(m.casterId,
                        m.ox, m.oy, m.oz, m.tx, m.ty, m.tz, m.yaw, m.pitch);
                else ClientCaladbolgState.stopCast(m.casterId);
            });
        }
    }

    /**
     * Server-to-client UBW state with only an origin and facing, no target.
     */
    private static final class UbwStateMessage implements CustomPacketPayload {
        public static final Type<UbwStateMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "ubw_state_message"));
        public static final StreamCodec<FriendlyByteBuf, UbwStateMessage> STREAM_CODEC = StreamCodec.of(
                (buf, msg) -> msg.encode(buf), UbwStateMessage::new);
        private final UUID casterId;
        private final byte action;
        private final double ox, oy, oz;
        private final float yaw, pitch;
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        private UbwStateMessage(UUID casterId, byte action, double ox, double oy, double oz, float yaw, float pitch) {
            this.casterId = casterId; this.action = action;
            this.ox = ox; this.oy = oy; this.oz = oz; this.yaw = yaw; this.pitch = pitch;
        }
        private UbwStateMessage(FriendlyByteBuf buf) {
            this.casterId = buf.readUUID(); this.action = buf.readByte();
            this.ox = buf.readDouble(); this.oy = buf.readDouble(); this.oz = buf.readDouble();
            this.yaw = buf.readFloat(); this.pitch = buf.readFloat();
        }
        private void encode(FriendlyByteBuf buf) {
            buf.writeUUID(casterId); buf.writeByte(action); buf.writeDouble(ox); buf.writeDouble(oy);
            buf.writeDouble(oz); buf.writeFloat(yaw); buf.writeFloat(pitch);
        }
        private static void handle(UbwStateMessage m, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                // Three-way branch: START begins with geometry, COLLAPSE begins the collapse for
                // the caster, and any other value stops it.
                if (m.action == UBW_START) ClientUbwState.startCast(m.casterId, m.ox, m.oy, m.oz, m.yaw, m.pitch);
                else if (m.action == UBW_COLLAPSE) ClientUbwState.beginCollapse(m.casterId);
                else ClientUbwState.stopCast(m.casterId);
            });
        }
    }

    /**
     * Server-to-client Babylon Dominion state; it adds a seed to the origin, target and facing
     * fields.
     */
    private static final class BabylonDominionStateMessage implements CustomPacketPayload {
        public static final Type<BabylonDominionStateMessage> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("mod_47ef859b", "babylon_dominion_state_message"));
        public static final StreamCodec<FriendlyByteBuf, BabylonDominionStateMessage> STREAM_CODEC = StreamCodec.of(
                (buf, msg) -> msg.encode(buf), BabylonDominionStateMessage::new);
        private final UUID casterId;
        private final byte action;
        /**
         * The seed is sent as a full long straight from the server state.
         */
        private final long seed;
        private final double ox, oy, oz;
        private final double tx, ty, tz;
        private final float yaw, pitch;
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
        private BabylonDominionStateMessage(UUID casterId, byte action, long seed,
                double ox, double oy, double oz, double tx, double ty, double tz, float yaw, float pitch) {
            this.casterId = casterId; this.action = action; this.seed = seed;
            this.ox = ox; this.oy = oy; this.oz = oz; this.tx = tx; this.ty = ty; this.tz = tz;
            this.yaw = yaw; this.pitch = pitch;
        }
        private BabylonDominionStateMessage(FriendlyByteBuf buf) {
            this.casterId = buf.readUUID(); this.action = buf.readByte(); this.seed = buf.readLong();
            this.ox = buf.readDouble(); this.oy = buf.readDouble(); this.oz = buf.readDouble();
            this.tx = buf.readDouble(); this.ty = buf.readDouble(); this.tz = buf.readDouble();
            this.yaw = buf.readFloat(); this.pitch = buf.readFloat();
        }
        private void encode(FriendlyByteBuf buf) {
            buf.writeUUID(casterId); buf.writeByte(action); buf.writeLong(seed);
            buf.writeDouble(ox); buf.writeDouble(oy); buf.writeDouble(oz);
            buf.writeDouble(tx); buf.writeDouble(ty); buf.writeDouble(tz);
            buf.writeFloat(yaw); buf.writeFloat(pitch);
        }
        private static void handle(BabylonDominionStateMessage m, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                // Start passes the seed and geometry to the client state; any other code stops the
                // caster's dominion by id.
                if (m.action == BABYLON_DOMINION_START) ClientBabylonDominionState.startCast(m.casterId,
                        m.seed, m.ox, m.oy, m.oz, m.tx, m.ty, m.tz, m.yaw, m.pitch);
                else ClientBabylonDominionState.stopCast(m.casterId);
            });
        }
    }
}
