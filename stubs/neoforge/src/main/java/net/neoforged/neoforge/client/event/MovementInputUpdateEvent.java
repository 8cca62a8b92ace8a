// Stand-in for NeoForge's MovementInputUpdateEvent: posted on the game bus after the client's player's movement input
// was read this tick, so a mod may change it.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class MovementInputUpdateEvent extends Event {
    private final Player player;
    private final Input input;

    public MovementInputUpdateEvent(Player player, Input input) {
        this.player = player;
        this.input = input;
    }

    public Player getEntity() {
        return player;
    }

    public Input getInput() {
        return input;
    }
}
