/*
 * Sends one action code as an int under the gundam_action id, and the public constants name codes
 * 0 to 14. The composite codec writes only that int as a VarInt, so each code here fits in one
 * byte.
 */
package cn.ixvemex.generated.gshifthudhud.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GundamActionPayload(int action) implements CustomPacketPayload {

    /**
     * Codes are plain ints compared by value on both ends, so renumbering one changes what an
     * already-sent value means. A new action needs an unused number.
     */
    public static final int FULL_BURST = 0;
    public static final int TOGGLE_WEAPON = 1;
    public static final int CYCLE_SPEED = 2;
    public static final int EXIT_GUNDAM = 3;
    public static final int START_BLOCK = 4;
    public static final int STOP_BLOCK = 5;
    public static final int MELEE_ATTACK = 6;
    public static final int FUNNEL_MISSILES = 7;
    public static final int TOGGLE_TRANSFORM = 8;
    public static final int ARM_BEAM = 9;
    public static final int TOGGLE_NTD = 10;
    public static final int TOGGLE_AUTO_ATTACK = 11;
    public static final int START_VULCAN = 12;
    public static final int STOP_VULCAN = 13;
    public static final int START_MAGNUM_CHARGE = 14;

    public static final Type<GundamActionPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "gundam_action"));

    /**
     * Decoding accepts any int, including values outside 0 to 14, because the codec does no range
     * check.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GundamActionPayload> STREAM_CODEC =
        StreamCodec.composite(ByteBufCodecs.VAR_INT, GundamActionPayload::action, GundamActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
