// Stand-in for Forge's PacketDistributor: whom a channel's message goes to.
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget((ServerPlayer) input.get());
    }

    /** The players a message goes to. */
    public static class PacketTarget {
        public final ServerPlayer player;

        PacketTarget(ServerPlayer player) {
            this.player = player;
        }
    }
}
