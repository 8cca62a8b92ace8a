/*
 * Carries a snapshot of a player's qi progression from the server to that player's client. from()
 * builds it from QiProgression, cloning the arrays, and send() delivers it. STREAM_CODEC writes
 * the scalars as variable-length numbers and each array with a length prefix, and the decoder
 * reads them back in the same order, so any change to one side must be made to the other.
 * register() binds the client handler, which queues ClientQiState.update on the main thread.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 把玩家的武道等级、经验、技能点、技能、武技解锁状态与技能槽同步到客户端。
 */
public record QiSyncPayload(int level,
                            long experience,
                            int requiredExperience,
                            int skillPoints,
                            int spentSkillPoints,
                            int[] skills,
                            boolean[] abilities,
                            String[] slots,
                            int selectedSlot) implements CustomPacketPayload {
    /**
     * Encoder and decoder are matched up under this channel id.
     */
    public static final Type<QiSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dimensional_mana", "qi_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, QiSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.level());
                buf.writeVarLong(packet.experience());
                buf.writeVarInt(packet.requiredExperience());
                buf.writeVarInt(packet.skillPoints());
                buf.writeVarInt(packet.spentSkillPoints());
                // Each array is written with its length first, so the decoder knows how many
                // entries follow.
                buf.writeVarInt(packet.skills().length);
                for (int skill : packet.skills()) {
                    buf.writeVarInt(skill);
                }
                buf.writeVarInt(packet.abilities().length);
                for (boolean unlocked : packet.abilities()) {
                    buf.writeBoolean(unlocked);
                }
                buf.writeVarInt(packet.slots().length);
                for (String slot : packet.slots()) {
                    // A null slot is written as an empty string, so the client sees "" rather than
                    // null, and a slot id longer than 32 characters makes encoding fail.
                    buf.writeUtf(slot == null ? "" : slot, 32);
                }
                buf.writeVarInt(packet.selectedSlot());
            },
            buf -> {
                int level = buf.readVarInt();
                long experience = buf.readVarLong();
                int required = buf.readVarInt();
                int points = buf.readVarInt();
                int spent = buf.readVarInt();
                // The decoder caps each count at 32, so encoder and decoder stay aligned only
                // while every array holds 32 entries or fewer.
                int skillCount = Math.min(32, buf.readVarInt());
                int[] skills = new int[skillCount];
                for (int i = 0; i < skillCount; i++) {
                    skills[i] = buf.readVarInt();
                }
                int abilityCount = Math.min(32, buf.readVarInt());
                boolean[] abilities = new boolean[abilityCount];
                for (int i = 0; i < abilityCount; i++) {
                    abilities[i] = buf.readBoolean();
                }
                int slotCount = Math.min(32, buf.readVarInt());
                String[] slots = new String[slotCount];
                for (int i = 0; i < slotCount; i++) {
                    slots[i] = buf.readUtf(32);
                }
                // The selected slot is read last, matching its position as the last field written.
                return new QiSyncPayload(level, experience, required, points, spent,
                        skills, abilities, slots, buf.readVarInt());
            });

    public static void register(RegisterPayloadHandlersEvent event) {
        // The payload is registered under protocol version "1" for server-to-client only;
        // enqueueWork moves the state update onto the client's main thread.
        event.registrar("1").playToClient(TYPE, STREAM_CODEC,
                (QiSyncPayload payload, IPayloadContext context) -> context.enqueueWork(() -> ClientQiState.update(payload)));
    }

    public static QiSyncPayload from(ServerPlayer player) {
        QiProgression.Snapshot data = QiProgression.get(player);
        // The required experience is computed from the current level at send time, and the arrays
        // are cloned so later changes to the snapshot do not alter a payload already built.
        return new QiSyncPayload(data.level(), data.experience(),
                QiProgression.requirementForNextLevel(data.level()), data.skillPoints(),
                data.spentSkillPoints(), data.skills().clone(), data.abilities().clone(),
                data.slots().clone(), data.selectedSlot());
    }

    public static void send(ServerPlayer player) {
        if (player == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player, from(player));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
