// Stand-in for Minecraft's ServerLevel: the server's world and the players in it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    final List<ServerPlayer> players = new ArrayList<>();
    private DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, GameRules rules) {
        super(rules);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The world's saved data, in <world>/data. */
    public DimensionDataStorage getDataStorage() {
        if (dataStorage == null) {
            dataStorage = new DimensionDataStorage(server.getWorldPath(LevelResource.ROOT).resolve("data").toFile());
        }
        return dataStorage;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }
}
