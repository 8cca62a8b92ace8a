/*
 * One client-bound channel, eternity:titles, carries a single State message pairing a player UUID
 * with that player's raw title string. raw reads the string from persisted data; broadcast sends
 * it to all clients, send to one viewer, and remove sends an empty string to all. register must
 * run before any send, and the mod constructor calls it.
 */
package cn.ixvemex.generated.mod4209bf2d;

import cn.ixvemex.generated.mod4209bf2d.client.TitleClientState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class TitleNetwork {
    private static final String PROTOCOL = "1";
    /**
     * Client and server each accept only the exact version "1", so a peer with another version
     * cannot use this channel.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("eternity", "titles"),
        () -> PROTOCOL,
        PROTOCOL::equals,
        PROTOCOL::equals
    );

    private TitleNetwork() {
    }

    public static void register() {
        // Message id 0 is the only message on this channel.
        CHANNEL.messageBuilder(State.class, 0, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(State::encode)
            .decoder(State::decode)
            .consumerMainThread(State::handle)
            .add();
    }

    public static String raw(Player player) {
        return player.getPersistentData().m_128469_("PlayerPersisted")
            .m_128461_("EternityTitles");
    }

    public static void broadcast(ServerPlayer player) {
        CHANNEL.send(
            PacketDistributor.ALL.noArg(),
            new State(player.m_20148_(), raw(player))
        );
    }

    public static void send(ServerPlayer viewer, ServerPlayer subject) {
        CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> viewer),
            new State(subject.m_20148_(), raw(subject))
        );
    }

    public static void remove(ServerPlayer player) {
        CHANNEL.send(
            PacketDistributor.ALL.noArg(),
            new State(player.m_20148_(), "")
        );
    }
    public record State(UUID playerId, String titles) {
        static void encode(State message, FriendlyByteBuf buffer) {
            buffer.m_130077_(message.playerId());
            // Encode and decode use the same limit of 32767 characters; the two must match or the
            // string cannot be read back.
            buffer.m_130072_(message.titles(), Short.MAX_VALUE);
        }

        static State decode(FriendlyByteBuf buffer) {
            return new State(buffer.m_130259_(), buffer.m_130136_(Short.MAX_VALUE));
        }

        static void handle(State message, Supplier<NetworkEvent.Context> context) {
            // The handler runs on the main thread, and the nested supplier keeps the client state
            // class from loading on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TitleClientState.accept(message));
        }
    }
}
