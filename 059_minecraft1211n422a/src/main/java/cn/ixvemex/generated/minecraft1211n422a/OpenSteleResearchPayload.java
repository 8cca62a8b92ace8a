/*
 * Server-to-client packet that opens or refreshes the stele research screen for a block position.
 * It carries the stele's uses, mana cost and cooldown ticks, plus an optional outcome: a status
 * key, a reward name and a reward count. open() builds the first-display form with no outcome, and
 * result() fills the outcome from a research result. The client handler runs on the main thread
 * and only on the physical client.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public record OpenSteleResearchPayload(BlockPos pos, int uses, int manaCost, int cooldownTicks, String statusKey, String rewardName, int rewardCount) implements CustomPacketPayload {
    public static final Type<OpenSteleResearchPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dimensional_mana", "open_stele_research"));
    /**
     * The writer and the reader below must list fields in the same order; writeUtf rejects a
     * statusKey over 128 or a rewardName over 256 characters, and readUtf uses the same limits.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenSteleResearchPayload> STREAM_CODEC = StreamCodec.of((buf, payload) -> {
        buf.writeBlockPos(payload.pos()); buf.writeVarInt(payload.uses()); buf.writeVarInt(payload.manaCost()); buf.writeVarInt(payload.cooldownTicks()); buf.writeUtf(payload.statusKey(), 128); buf.writeUtf(payload.rewardName(), 256); buf.writeVarInt(payload.rewardCount());
    }, buf -> new OpenSteleResearchPayload(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readUtf(128), buf.readUtf(256), buf.readVarInt()));

    /**
     * Empty status and reward strings and a count of 0 mark a snapshot with no research outcome
     * yet.
     */
    public static OpenSteleResearchPayload open(BlockPos pos, SteleResearchData.Snapshot snapshot) { return new OpenSteleResearchPayload(pos, snapshot.uses(), snapshot.manaCost(), snapshot.cooldownTicks(), "", "", 0); }
    /**
     * getString() turns the reward's text component into plain text, so only its string content
     * goes over the wire.
     */
    public static OpenSteleResearchPayload result(BlockPos pos, SteleResearchData.ResearchResult result) { var snap = result.snapshot(); return new OpenSteleResearchPayload(pos, snap.uses(), snap.manaCost(), snap.cooldownTicks(), result.statusKey(), result.rewardName().getString(), result.rewardCount()); }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both open and result packets go to openOrUpdate, which receives the whole payload, empty
        // outcome fields included.
        event.registrar("1").playToClient(TYPE, STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> { if (FMLEnvironment.dist == Dist.CLIENT) ClientStelePayloadHandler.openOrUpdate(payload); }));
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
