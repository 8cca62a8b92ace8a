// Stand-in for Minecraft's ServerLevel: the server's world and the players in it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, GameRules rules) {
        super(rules);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }
}
