/*
 * Declares the three custom payloads: a HUD message and an ad-state update sent to clients, and a
 * diamond payment request sent to the server. Each record pairs a type id built from the mod's
 * resource location with a stream codec. Its type() returns that id so the registrar can match the
 * payload to its handler.
 */
package cn.ixvemex.generated.modid2324worseexpe.network;

import cn.ixvemex.generated.modid2324worseexpe.WorseExperience;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** 所有自定义网络包。 */
public final class Payloads {

    private Payloads() {}

    /**
     * Encodes a list of UTF-8 strings and is used for the HUD message arguments.
     */
    private static final StreamCodec<ByteBuf, List<String>> STRING_LIST =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list());

    /** 服务器 → 客户端 HUD 通知：语言键 + 参数 + 颜色 + 停留 tick（由客户端翻译）。 */
    public record HudMessagePayload(String key, List<String> args, int color, int ticks)
            implements CustomPacketPayload {

        public static final Type<HudMessagePayload> TYPE =
                new Type<>(WorseExperience.rl("hud_message"));

        /**
         * Fields are written and read in this order, so changing it on one side breaks decoding on
         * the other.
         */
        public static final StreamCodec<ByteBuf, HudMessagePayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, HudMessagePayload::key,
                STRING_LIST, HudMessagePayload::args,
                ByteBufCodecs.VAR_INT, HudMessagePayload::color,
                ByteBufCodecs.VAR_INT, HudMessagePayload::ticks,
                HudMessagePayload::new);

        /** 在客户端本地化为纯文本。 */
        public String translate() {
            // Arguments travel as strings, so any placeholders in the translation receive plain
            // text. With no arguments, the key is translated alone.
            Component component = args.isEmpty()
                    ? Component.translatable(key)
                    : Component.translatable(key, args.toArray());
            // getString resolves the translation with the language loaded on the client.
            return component.getString();
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** 广告免疫状态同步（ad_free 普版、vip_ad_free VIP）。 */
    public record AdStatePayload(boolean adFree, boolean vipAdFree) implements CustomPacketPayload {
        public static final Type<AdStatePayload> TYPE =
                new Type<>(WorseExperience.rl("ad_state"));

        public static final StreamCodec<ByteBuf, AdStatePayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, AdStatePayload::adFree,
                ByteBufCodecs.BOOL, AdStatePayload::vipAdFree,
                AdStatePayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** 客户端 → 服务器：支付 {@code cost} 个钻石以解锁（1=普版广告位，更多=VIP 广告位）。 */
    public record PayDiamondPayload(int cost) implements CustomPacketPayload {
        public static final Type<PayDiamondPayload> TYPE =
                new Type<>(WorseExperience.rl("pay_diamond"));

        /**
         * The payload is a single var-int, so the var-int codec is mapped directly instead of
         * using composite.
         */
        public static final StreamCodec<ByteBuf, PayDiamondPayload> STREAM_CODEC =
                ByteBufCodecs.VAR_INT.map(PayDiamondPayload::new, PayDiamondPayload::cost);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
