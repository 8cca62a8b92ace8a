/*
 * Carries a player's magic progression to the client: level, experience, skill points, per-skill
 * levels, effective affinity, local mana concentration and daily growth count. `from` builds it
 * from the server-side progression and mana snapshots, `send` delivers it, and `register` wires
 * the client handler that stores it in `ClientProgressState`. The codec writes fields in a fixed
 * order that the reader must consume identically.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public record ProgressSyncPayload(int magicLevel, long magicExperience, int requiredExperience,
                                  int skillPoints, int spentSkillPoints, int[] skillLevels,
                                  double affinity, double concentration, int dailyGrowths)
        implements CustomPacketPayload {
    public static final Type<ProgressSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "progress_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ProgressSyncPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> {
                buf.writeVarInt(payload.magicLevel);
                buf.writeVarLong(payload.magicExperience);
                buf.writeVarInt(payload.requiredExperience);
                buf.writeVarInt(payload.skillPoints);
                buf.writeVarInt(payload.spentSkillPoints);
                // The length prefix tells the reader how many skill entries follow before the
                // doubles.
                buf.writeVarInt(payload.skillLevels.length);
                for (int value : payload.skillLevels)
                    buf.writeVarInt(value);
                buf.writeDouble(payload.affinity);
                buf.writeDouble(payload.concentration);
                buf.writeVarInt(payload.dailyGrowths);
            }, buf -> {
                int magicLevel = buf.readVarInt();
                long magicExperience = buf.readVarLong();
                int requiredExperience = buf.readVarInt();
                int skillPoints = buf.readVarInt();
                int spentSkillPoints = buf.readVarInt();
                // Cap the skill array size read from the network
                int length = Math.min(32, buf.readVarInt());
                int[] skillLevels = new int[length];
                for (int i = 0; i < length; i++)
                    skillLevels[i] = buf.readVarInt();
                // Java evaluates arguments left to right, so the three trailing reads follow the
                // write order: affinity, concentration, then daily growths.
                return new ProgressSyncPayload(magicLevel, magicExperience, requiredExperience,
                        skillPoints, spentSkillPoints, skillLevels, buf.readDouble(), buf.readDouble(),
                        buf.readVarInt());
            });
    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides must register the same version string for the payload to be accepted.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(TYPE, STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientProgressState.update(payload)));
    }
    public static ProgressSyncPayload from(ServerPlayer player) {
        MagicProgression.Snapshot progress = MagicProgression.get(player);
        ManaData.Snapshot mana = ManaData.get(player);
        // Concentration is 0 when the player is not in a server level.
        double concentration = player.level() instanceof ServerLevel level
                ? ManaConcentration.at(level, player.blockPosition()) : 0.0;
        return new ProgressSyncPayload(progress.magicLevel(), progress.magicExperience(),
                MagicProgression.requirementForNextLevel(progress.magicLevel()),
                progress.skillPoints(), progress.spentSkillPoints(), progress.skills().clone(),
                mana.affinity() * MagicEquipment.affinityMultiplier(player), concentration,
                progress.dailyExhaustionGrowths());
    }
    public static void send(ServerPlayer player) { PacketDistributor.sendToPlayer(player, from(player)); }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
