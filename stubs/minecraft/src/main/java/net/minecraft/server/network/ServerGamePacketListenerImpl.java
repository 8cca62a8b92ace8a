// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's end of a player's
// connection, following the player across respawns.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import standin.GameEvents;
import standin.GameListener;

public class ServerGamePacketListenerImpl implements net.minecraft.network.PacketListener, ServerPlayerConnection {
    private final MinecraftServer server;
    public ServerPlayer player;
    /** Every packet sent to the player, for tests and the host to read. */
    public final List<Packet<?>> sent = new ArrayList<>();
    public final Connection connection = new Connection(this);

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.connection = this;
    }

    /** Keeps the packet; a title or subtitle is shown as the player's output, "[name title] text" (part 081). */
    public void send(Packet<?> packet) {
        sent.add(packet);
        if (packet instanceof net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket title) {
            standin.Output.line("[" + player.getScoreboardName() + " title] " + title.text().getString());
        } else if (packet instanceof net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket subtitle) {
            standin.Output.line("[" + player.getScoreboardName() + " subtitle] " + subtitle.text().getString());
        }
    }

    /**
     * A chat line the player sends: the loaders' hooks decorate it (or cancel it), then every player gets it as
     * vanilla's chat.type.text ("<name> message").
     */
    public void handleChat(String text) {
        Component message = Component.literal(text);
        for (GameListener listener : GameEvents.LISTENERS) {
            message = listener.chat(player, message);
            if (message == null) {
                return;
            }
        }
        net.minecraft.network.chat.PlayerChatMessage chat = new net.minecraft.network.chat.PlayerChatMessage(message);
        net.minecraft.network.chat.ChatType.Bound chatType = new net.minecraft.network.chat.ChatType.Bound("chat.type.text", player.getDisplayName());
        server.getPlayerList().getPlayers().forEach(p -> p.sendChatMessage(chat, chatType, player));
    }

    /** The server drops the player with that reason ("[name disconnected] reason"); it leaves, as a player logging out does. */
    public void disconnect(Component reason) {
        standin.Output.line("[" + player.getScoreboardName() + " disconnected] " + reason.getString());
        if (server.getPlayerList().getPlayers().contains(player)) {
            server.getPlayerList().remove(player);
        }
    }

    @Override
    public ServerPlayer getPlayer() {
        return player;
    }

    /** A click in the player's open menu: the menu handles it when the packet names that menu. */
    public void handleContainerClick(net.minecraft.network.protocol.game.ServerboundContainerClickPacket packet) {
        net.minecraft.network.protocol.PacketUtils.ensureRunningOnSameThread(packet, this, player.serverLevel());
        if (player.containerMenu.containerId != packet.getContainerId()) {
            return;
        }
        player.containerMenu.clicked(packet.getSlotNum(), packet.getButtonNum(), packet.getClickType(), player);
    }

    /** A creative player's client puts a stack into a slot of the inventory menu (1 to 45). */
    public void handleSetCreativeModeSlot(net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket packet) {
        net.minecraft.network.protocol.PacketUtils.ensureRunningOnSameThread(packet, this, player.serverLevel());
        if (!player.isCreative()) {
            return;
        }
        int slot = packet.getSlotNum();
        if (slot >= 1 && slot < player.inventoryMenu.slots.size()) {
            player.inventoryMenu.slots.get(slot).set(packet.getItem().copy());
        }
    }

    /** Moves the player to the point and turning (the server's values are whole; the set only says what the client keeps of its own). */
    public void teleport(double x, double y, double z, float yRot, float xRot, java.util.Set<net.minecraft.world.entity.RelativeMovement> relative) {
        // The relative set is ignored and nothing is sent. The game's teleport also sends the
        // client a position packet and waits for the client to confirm it.
        player.absMoveTo(x, y, z, yRot, xRot);
    }

    /** Moves the player to the point and turning, all of it absolute. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        teleport(x, y, z, yRot, xRot, java.util.Set.of());
    }

    /** Takes the player's present position as the one the client confirmed (after a respawn or a move by the server). */
    public void resetPosition() {
    }

    /** The player's network connection. */
    public Connection getConnection() {
        return connection;
    }
}
