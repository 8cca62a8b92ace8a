/*
 * Sets up the mod's single network channel and its three packet kinds: wheel actions from client
 * to server, and wheel data and camera shake from server to client, each handled on the receiving
 * main thread. register must run before any packet is sent. replyWheelData answers a wheel action
 * with fresh data for the same player.
 */
package cn.ixvemex.generated.nbt6commandervotesta.core;

import cn.ixvemex.generated.nbt6commandervotesta.GeneratedMod;
import cn.ixvemex.generated.nbt6commandervotesta.client.CameraShakeClient;
import cn.ixvemex.generated.nbt6commandervotesta.client.WheelClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 网络通道：轮盘动作（C2S）、轮盘数据与镜头摇晃（S2C）。
 */
public final class ModNetwork {
    private static final String VERSION = "1";
    /**
     * Client and server accept only an exact match of VERSION, so a peer with a different version
     * string is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(GeneratedMod.id("main"),
            () -> VERSION, VERSION::equals, VERSION::equals);

    /** 轮盘六个扇区的技能 id，自正上方顺时针。 */
    public static final String[] SKILLS = {"scan", "airdrop", "smoke", "artillery", "assault", "retreat"};

    private ModNetwork() {
    }

    /**
     * The ids 0, 1 and 2 identify each packet on the wire and must be the same on client and
     * server.
     */
    public static void register() {
        CHANNEL.messageBuilder(C2SWheelAction.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SWheelAction::encode).decoder(C2SWheelAction::new)
                .consumerMainThread(C2SWheelAction::handle).add();
        CHANNEL.messageBuilder(S2CWheelData.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CWheelData::encode).decoder(S2CWheelData::decode)
                .consumerMainThread((msg, ctx) -> WheelClient.onWheelData(msg)).add();
        CHANNEL.messageBuilder(Shake.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Shake::encode).decoder(Shake::new)
                .consumerMainThread((msg, ctx) -> CameraShakeClient.apply(msg.strength(), msg.ticks())).add();
    }

    /** 回给发来轮盘动作的玩家一份最新的轮盘数据。 */
    public static void replyWheelData(ServerPlayer player, Supplier<NetworkEvent.Context> ctx) {
        CHANNEL.reply(S2CWheelData.of(player), ctx.get());
    }

    /** 炮击落点附近的镜头摇晃：强度 0..1，持续 ticks。 */
    public record Shake(float strength, int ticks) {
        /**
         * Reads in the order encode writes: the float strength, then the varint ticks.
         */
        Shake(FriendlyByteBuf buf) {
            this(buf.readFloat(), buf.readVarInt());
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeFloat(strength);
            buf.writeVarInt(ticks);
        }
    }
}
