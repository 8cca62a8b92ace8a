// Stand-in for Minecraft's AbstractClientPlayer: a player as the client knows it (its own or another).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** The player's skin (the stand-in's players wear the default wide one). */
    public PlayerSkin getSkin() {
        return new PlayerSkin(PlayerSkin.Model.WIDE);
    }
}
