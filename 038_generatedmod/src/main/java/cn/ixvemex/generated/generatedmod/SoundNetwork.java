/*
 * Owns the mod's SimpleChannel generated_mod:main. Client and server must report exactly the same
 * protocol string, "2", to connect. register adds SoundWavePacket with its encoder, decoding
 * constructor and handler, and sendToPlayer delivers one packet to a single player.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class SoundNetwork {
    private static final String PROTOCOL = "2";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath(GeneratedMod.MOD_ID, "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);
    private static int packetId;

    private SoundNetwork() {
    }

    public static void register() {
        CHANNEL.registerMessage(
                packetId++,
                SoundWavePacket.class,
                SoundWavePacket::encode,
                SoundWavePacket::new,
                SoundWavePacket::handle);
    }

    public static void sendToPlayer(ServerPlayer player, SoundWavePacket packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }
}
