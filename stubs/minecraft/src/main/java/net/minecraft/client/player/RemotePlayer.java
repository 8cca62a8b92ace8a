// Stand-in for Minecraft's RemotePlayer: another player as the client knows it, placed where the
// server's packets say that player is.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** Takes the server player's id, place, look and pose (as the server's entity packets bring them). */
    public void mirror(Player player) {
        setId(player.getId());
        setPos(player.getX(), player.getY(), player.getZ());
        setYRot(player.getYRot());
        setXRot(player.getXRot());
        setPose(player.getPose());
    }

    /** Messages go to the client's own player only (vanilla's RemotePlayer drops them). */
    @Override
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean actionBar) {
    }
}
