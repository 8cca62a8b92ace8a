/*
 * Handles a client's request to research at an ancient magic stele: the client sends only the
 * block position, and the server handler checks the sender, distance and block before calling
 * SteleResearchData.research. On success it awards the first_stele_research advancement and spawns
 * particles. After every research attempt it replies with OpenSteleResearchPayload.result for that
 * position, while requests that fail a check get no reply.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * 玩家在远古魔法碑界面请求研究时发送的服务端动作包。
 *
 * <p>该包只携带方块坐标，研究结果由服务端决定。</p>
 *
 * @param pos 当前打开界面的远古魔法碑坐标
 */
public record SteleResearchActionPayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<SteleResearchActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dimensional_mana", "stele_research_action"));
    /**
     * writeBlockPos packs the position into a single long and readBlockPos unpacks the same form.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SteleResearchActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeBlockPos(payload.pos),
            buf -> new SteleResearchActionPayload(buf.readBlockPos())
    );

    /**
     * 仅在玩家距魔法碑 8 格以内且该位置确为远古魔法碑时处理研究请求。
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(TYPE, STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player sender = context.player();
                    // Only a ServerPlayer can research; any other sender is dropped silently.
                    if (!(sender instanceof ServerPlayer player)) {
                        return;
                    }
                    BlockPos pos = payload.pos();
                    // 64 is 8 squared, measured to the block centre: for a stele at (10, 64, 10),
                    // a player at x 18.5 with centred y and z is exactly 64 away and accepted,
                    // while x 18.6 gives 65.61 and is refused.
                    if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64.0
                            || !player.level().getBlockState(pos)
                            .is(GeneratedMod.MOD_BLOCKS.get("ancient_magic_stele").get())) {
                        return;
                    }
                    SteleResearchData.ResearchResult result = SteleResearchData.research(player);
                    if (result.success()) {
                        // 研究成功时授予成就并在魔法碑上方播放粒子。
                        MagicProgression.awardAdvancement(player, "first_stele_research");
                        player.serverLevel().sendParticles(ParticleTypes.ENCHANT,
                                pos.getX() + 0.5, pos.getY() + 1.25D, pos.getZ() + 0.5, 48,
                                0.55D, 0.80D, 0.55D, 0.08D);
                        player.serverLevel().sendParticles(ParticleTypes.REVERSE_PORTAL,
                                pos.getX() + 0.5, pos.getY() + 1.45D, pos.getZ() + 0.5, 24,
                                0.35D, 0.65D, 0.35D, 0.03D);
                    }
                    // Sent after success and failure alike, so the client learns the outcome of
                    // every request that passed the checks.
                    PacketDistributor.sendToPlayer(player, OpenSteleResearchPayload.result(pos, result));
                })
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
