/*
 * Carries one appraisal result from server to client: the glasses state, the environment
 * concentration and a target's id, name, health, mana and battle qi. The codec writes and reads
 * the ten fields in one fixed order. register hooks the type into NeoForge so each received
 * payload is passed to ClientAppraisalState.update.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 鉴定眼镜的解析结果，由服务端同步给客户端。
 *
 * 此类只定义数据与编解码规则。
 */
public record AppraisalSyncPayload(
        boolean glassesActive,
        double concentration,
        int entityId,
        String targetName,
        double health,
        double maxHealth,
        double mana,
        double maxMana,
        int battleQi,
        int maxBattleQi
) implements CustomPacketPayload {
    public static final Type<AppraisalSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dimensional_mana", "appraisal_sync"));

    /**
     * Reader and writer must list the fields in exactly the same order and types, so adding a
     * field means changing both lambdas at the same position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AppraisalSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBoolean(payload.glassesActive());
                buf.writeDouble(payload.concentration());
                // The entity id and both qi values use VarInt, so small non-negative numbers take
                // fewer bytes than a fixed int.
                buf.writeVarInt(payload.entityId());
                buf.writeUtf(payload.targetName());
                buf.writeDouble(payload.health());
                buf.writeDouble(payload.maxHealth());
                buf.writeDouble(payload.mana());
                buf.writeDouble(payload.maxMana());
                buf.writeVarInt(payload.battleQi());
                buf.writeVarInt(payload.maxBattleQi());
            },
            buf -> new AppraisalSyncPayload(
                    buf.readBoolean(),
                    buf.readDouble(),
                    buf.readVarInt(),
                    buf.readUtf(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readVarInt(),
                    buf.readVarInt()
            )
    );

    public static void register(RegisterPayloadHandlersEvent event) {
        // The payload is registered for server-to-client play only, under network version "1".
        // enqueueWork moves the state update off the network thread onto the client's main thread.
        event.registrar("1").playToClient(TYPE, STREAM_CODEC, (payload, context) ->
                context.enqueueWork(() -> ClientAppraisalState.update(payload)));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
