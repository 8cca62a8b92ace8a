/*
 * Defines the server-to-client packet for the warrior crane state: active and form flags, cooldown
 * remaining and total, a cooldown flag, and four timers in ticks. STREAM_CODEC writes the fields
 * in argument order, with the nested Timers codec last, and decoding reads them in the same order.
 * Adding, removing or reordering a field therefore changes the wire format on both sides.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 战士灵之鹤状态同步负载：服务端 → 客户端。
 */
public record WarriorSoulPayload(boolean active, boolean attackForm,
                                 int cooldownRemaining, int cooldownTotal, boolean cooldown,
                                 Timers timers) implements CustomPacketPayload {

    /**
     * The receiving side must register this same id for the payload to be decoded.
     */
    public static final CustomPacketPayload.Type<WarriorSoulPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "warrior_soul_state"));

	/**
     * 各项计时的剩余 tick。
     */
    public record Timers(int lastStand, int doom, int duel, int duelCooldown) {
        /**
         * VAR_INT makes small non-negative values short on the wire, while negative values take
         * the full five bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Timers> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, Timers::lastStand,
            ByteBufCodecs.VAR_INT, Timers::doom,
            ByteBufCodecs.VAR_INT, Timers::duel,
            ByteBufCodecs.VAR_INT, Timers::duelCooldown,
            Timers::new
        );
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, WarriorSoulPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.BOOL, WarriorSoulPayload::active,
        ByteBufCodecs.BOOL, WarriorSoulPayload::attackForm,
        ByteBufCodecs.VAR_INT, WarriorSoulPayload::cooldownRemaining,
        ByteBufCodecs.VAR_INT, WarriorSoulPayload::cooldownTotal,
        ByteBufCodecs.BOOL, WarriorSoulPayload::cooldown,
        Timers.STREAM_CODEC, WarriorSoulPayload::timers,
        WarriorSoulPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        // Links this payload to its registered type and codec.
        return TYPE;
    }
}
