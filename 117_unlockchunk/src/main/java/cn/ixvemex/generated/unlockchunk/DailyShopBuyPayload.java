/*
 * Carries a purchase request from client to server: the shop slot index and whether to buy a full
 * stack. CODEC writes slot as a VarInt and then bulk as a boolean, and reads them back in that
 * same order. The slot is not range-checked here; DailyShop.buy checks it against the current
 * entries.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端请求购买「每日商店」指定槽。
 *
 * <ul>
 *   <li>{@code slot} — 槽下标 0..{@value DailyShop#SLOTS}-1（与商店展示槽一一对应）。</li>
 *   <li>{@code bulk} — true=一键买满（按负担得起的最大堆叠数量买），false=单买（1 个）。</li>
 * </ul>
 */
public record DailyShopBuyPayload(int slot, boolean bulk) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DailyShopBuyPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
                    GeneratedMod.MOD_ID, "daily_shop_buy"));

    public static final StreamCodec<FriendlyByteBuf, DailyShopBuyPayload> CODEC = StreamCodec.of(
            (buf, payload) -> { buf.writeVarInt(payload.slot()); buf.writeBoolean(payload.bulk()); },
            buf -> new DailyShopBuyPayload(buf.readVarInt(), buf.readBoolean()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
