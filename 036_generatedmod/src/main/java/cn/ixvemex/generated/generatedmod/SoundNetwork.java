/*
 * Owns the mod's single network channel. A peer is accepted only when its protocol string equals
 * "1" in either direction. register must run once before any sendToPlayer call, and because
 * packetId increments on each registration, the sound wave message gets id 0.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class SoundNetwork {

    private static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath(GeneratedMod.MOD_ID, "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    private static int packetId;

    private SoundNetwork() {
    }

    public static void register() {
        CHANNEL.registerMessage(
                packetId++,
                SoundWavePacket.class,
                SoundWavePacket::encode,
                SoundWavePacket::new,
                SoundWavePacket::handle
        );
    }

    public static void sendToPlayer(ServerPlayer player, SoundWavePacket packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }
}
