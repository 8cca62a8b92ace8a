/*
 * Network form of a named player position. STREAM_CODEC writes the name, x, y, z and dimension in
 * a fixed order and reads them back in the same order. LIST_STREAM_CODEC sends a varint count
 * followed by that many entries.
 */
package cn.lanvovik.portal_gun_mod_1785071291.component;

/**
 * 玩家位置信息：名称、坐标和维度。
 */
public record PlayerPositionInfo(String name, int x, int y, int z, int dimension) {

    public static final net.minecraft.network.codec.StreamCodec<
        net.minecraft.network.RegistryFriendlyByteBuf, PlayerPositionInfo> STREAM_CODEC =
        net.minecraft.network.codec.StreamCodec.of(
            (buf, info) -> {
                // Reordering any write here breaks decoding unless the reader below is changed to
                // match.
                buf.writeUtf(info.name());
                buf.writeInt(info.x());
                buf.writeInt(info.y());
                buf.writeInt(info.z());
                buf.writeInt(info.dimension());
            },
            buf -> new PlayerPositionInfo(buf.readUtf(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt())
        );

    public static final net.minecraft.network.codec.StreamCodec<
        net.minecraft.network.RegistryFriendlyByteBuf, java.util.List<PlayerPositionInfo>> LIST_STREAM_CODEC =
        net.minecraft.network.codec.StreamCodec.of(
            (buf, list) -> {
                buf.writeVarInt(list.size());
                for (PlayerPositionInfo info : list) {
                    STREAM_CODEC.encode(buf, info);
                }
            },
            buf -> {
                int size = buf.readVarInt();
                // Each entry needs at least one byte, so a count above the remaining bytes cannot
                // be genuine. For example, a count of 1000 with 40 readable bytes throws before
                // the ArrayList is sized.
                if (size < 0 || size > buf.readableBytes()) {
                    throw new io.netty.handler.codec.DecoderException("Invalid list size: " + size);
                }
                java.util.List<PlayerPositionInfo> list = new java.util.ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(STREAM_CODEC.decode(buf));
                }
                return list;
            }
        );
}
