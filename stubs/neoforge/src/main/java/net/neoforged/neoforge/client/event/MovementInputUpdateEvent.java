// Stand-in for NeoForge's MovementInputUpdateEvent: the local player's movement input was read
// from the keys this tick; handlers may change it.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;

public class MovementInputUpdateEvent extends net.neoforged.bus.api.Event {
    private final Player player;
    private final Input input;

    public MovementInputUpdateEvent(Player player, Input input) {
        this.player = player;
        this.input = input;
    }

    public Player getEntity() { return player; }
    public Input getInput() { return input; }
}
