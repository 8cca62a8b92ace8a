/*
 * Defines the server-to-client packet that carries chunk arrays and three bonus integers, with a
 * hand-written stream codec and a helper that rebuilds the bonus record on arrival.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 服务端 → 客户端：同步区块解锁表与加成系数。
 *
 * @param owned 全部已被占有的区块
 * @param mine  当前玩家已解锁的区块
 */
public record UnlocksSyncPayload(long[] owned, long[] mine, int foodBonus, int dropsBonus, int oresBonus)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<UnlocksSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("unlockchunk", "unlocks_sync"));

    /**
     * Writer and reader must use the same field order (owned, mine, food, drops, ores); reordering
     * one side alone would mix up the values on the client.
     */
    public static final StreamCodec<FriendlyByteBuf, UnlocksSyncPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeLongArray(payload.owned());
                buf.writeLongArray(payload.mine());
                buf.writeVarInt(payload.foodBonus());
                buf.writeVarInt(payload.dropsBonus());
                buf.writeVarInt(payload.oresBonus());
            },
            buf -> new UnlocksSyncPayload(
                    buf.readLongArray(), buf.readLongArray(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));

    /**
     * Rebuilds the bonus record from the three integers, in the same order the payload was built
     * from it in UnlocksSync.
     */
    public ChunkSpecials.Bonus bonus() {
        return new ChunkSpecials.Bonus(foodBonus, dropsBonus, oresBonus);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
