// Stand-in for Forge's PacketDistributor: whom a packet goes to (one player, or the players that see an entity).
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    /** The players tracking the entity (the stand-in's players see the whole level) and the entity itself when it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity -> {
        List<ServerPlayer> players = new ArrayList<>();
        for (var player : entity.level().players()) {
            if (player instanceof ServerPlayer serverPlayer) {
                players.add(serverPlayer);
            }
        }
        return players;
    });

    /** The players tracking the entity, not the entity itself (the stand-in's players see the whole level). */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(entity -> {
        List<ServerPlayer> players = new ArrayList<>();
        for (var player : entity.level().players()) {
            if (player instanceof ServerPlayer serverPlayer && player != entity) {
                players.add(serverPlayer);
            }
        }
        return players;
    });

    /** The players tracking the chunk (the stand-in's players see the whole level). */
    public static final PacketDistributor<net.minecraft.world.level.chunk.LevelChunk> TRACKING_CHUNK = new PacketDistributor<>(chunk -> {
        List<ServerPlayer> players = new ArrayList<>();
        for (var player : chunk.getLevel().players()) {
            if (player instanceof ServerPlayer serverPlayer) {
                players.add(serverPlayer);
            }
        }
        return players;
    });

    /** Every player on the server. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(ignored -> {
        var server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : new ArrayList<>(server.getPlayerList().getPlayers());
    });

    /** The players in the dimension. */
    public static final PacketDistributor<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>> DIMENSION = new PacketDistributor<>(dimension -> {
        List<ServerPlayer> players = new ArrayList<>();
        net.minecraft.server.MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player.level().dimension().equals(dimension)) {
                    players.add(player);
                }
            }
        }
        return players;
    });

    /** The players of the point's dimension within its radius of it. */
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(point -> {
        List<ServerPlayer> players = new ArrayList<>();
        var server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player.level().dimension().equals(point.dim()) && player != point.excluded()
                        && player.distanceToSqr(point.x(), point.y(), point.z()) < point.r2() * point.r2()) {
                    players.add(player);
                }
            }
        }
        return players;
    });

    /** A point in a dimension and the distance around it (Forge calls it r2) that NEAR sends within; excluded gets nothing. */
    public record TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim) {
        public TargetPoint(double x, double y, double z, double r2, net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim) {
            this(null, x, y, z, r2, dim);
        }
    }

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) {
        this.players = players;
    }

    /** For a distributor that takes no input (ALL). */
    public PacketTarget noArg() {
        return new PacketTarget(players.apply(null));
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(players.apply(input.get()));
    }

    public record PacketTarget(List<ServerPlayer> players) {
    }
}
