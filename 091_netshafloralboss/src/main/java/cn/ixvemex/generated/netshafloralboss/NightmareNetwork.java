/*
 * Sends nightmare effects from the server to a single client over a dedicated channel. Both sides
 * must report the version string "2" exactly. The server calls send for one player. On the client,
 * each decoded Effect is queued onto the main thread and handed to receiver. register must run
 * before any send.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NightmareNetwork {
    public static final int CLEAR = 0, SCARE = 1, SILENCE = 2, GLITCH = 3, BLACKOUT = 4, THORNS = 5,
            WORDS = 6, WATCHED = 7, LETTER = 8, REENTRY_SCARE = 9;
    public record Effect(int kind, int duration, int variant, String text) {}
    /**
     * Client code replaces this callback; until it does, received effects are dropped without any
     * action.
     */
    public static Consumer<Effect> receiver = effect -> {};
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("netsha_floral_boss", "nightmare"), () -> "2", "2"::equals, "2"::equals);
    public static void register() {
        // Fields are written as kind, duration, variant, text and read back in that same order.
        // The text is capped at 256 characters on both ends.
        CHANNEL.registerMessage(0, Effect.class, (m, b) -> { b.m_130130_(m.kind()); b.m_130130_(m.duration());
            b.m_130130_(m.variant()); b.m_130072_(m.text(), 256); }, b -> new Effect(b.m_130242_(),
                b.m_130242_(), b.m_130242_(), b.m_130136_(256)), (m, c) -> { NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> receiver.accept(m)); ctx.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
    public static void send(ServerPlayer p, int k, int d, int v, String t) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Effect(k, d, v, t));
    }
}
