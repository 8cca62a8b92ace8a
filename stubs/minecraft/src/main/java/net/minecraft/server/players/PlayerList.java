// Stand-in for Minecraft's PlayerList: the players online, joining and leaving.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import standin.GameEvents;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** Players that left, by UUID: the game keeps them in player files and reads them back when they join again. */
    private final Map<UUID, ServerPlayer> saved = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void placeNewPlayer(ServerPlayer player) {
        ServerPlayer earlier = saved.remove(player.getUUID());
        if (earlier != null) {
            player.loadSaved(earlier);
        }
        server.getProfileCache().add(player.getGameProfile());
        new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        player.serverLevel().players().add(player);
        GameEvents.fire(l -> l.playerJoined(player));
    }

    /**
     * A dead player comes back as a new player object with the same UUID and connection, as the game
     * does it; the loaders hear of it after.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepEverything) {
        players.remove(player);
        player.serverLevel().players().remove(player);
        // Always respawns in the overworld here. The game respawns the player in the dimension of
        // their respawn point.
        ServerPlayer respawned = new ServerPlayer(server, server.overworld(), player.getScoreboardName());
        respawned.setUUID(player.getUUID());
        // vanilla's respawned player keeps the entity id (the client's player keeps it too)
        respawned.setId(player.getId());
        respawned.setPermissionLevel(player.getPermissionLevel());
        respawned.connection = player.connection;
        respawned.connection.player = respawned;
        respawned.restoreFrom(player, keepEverything);
        players.add(respawned);
        respawned.serverLevel().players().add(respawned);
        GameEvents.fire(l -> l.playerRespawned(player, respawned, keepEverything));
        return respawned;
    }

    public void remove(ServerPlayer player) {
        GameEvents.fire(l -> l.playerLeft(player));
        player.disconnect();
        saved.put(player.getUUID(), player);
        players.remove(player);
        player.serverLevel().players().remove(player);
    }

    /** Saves every player online (the stand-in keeps them in memory, so there is nothing to write). */
    public void saveAll() {
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    private int viewDistance = 10;

    /** The view distance in chunks (the server's setting, 10 by default). */
    public int getViewDistance() {
        return viewDistance;
    }

    public void setViewDistance(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    public int getPlayerCount() {
        return players.size();
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null);
    }

    /** Whether the profile is an operator's: the stand-in keeps a player's op level on the player (op verb), 0 for none. */
    public boolean isOp(com.mojang.authlib.GameProfile profile) {
        ServerPlayer player = getPlayer(profile.getId());
        return player != null && player.getPermissionLevel() > 0;
    }

    /** Sends the player its permission level, then the commands it may use with it. */
    public void sendPlayerPermissionLevel(ServerPlayer player) {
        player.connection.send(new net.minecraft.network.protocol.game.ClientboundEntityEventPacket(player.getId(),
            (byte) (24 + Math.min(4, player.getPermissionLevel()))));
        server.getCommands().sendCommands(player);
    }

    /** Sends every player the message (in their chat, or over the hot bar). */
    public void broadcastSystemMessage(net.minecraft.network.chat.Component message, boolean overlay) {
        List.copyOf(players).forEach(player -> player.displayClientMessage(message, overlay));
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.getScoreboardName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Sends the player the list of everyone online (the stand-in's clients read it from here, so nothing is sent). */
    public void sendAllPlayerInfo(ServerPlayer player) {
    }
}
