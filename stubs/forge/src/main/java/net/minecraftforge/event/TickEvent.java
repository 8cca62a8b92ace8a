// Stand-in for Forge's TickEvent: posted before (START) and after (END) a tick of the game.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

/**
 * No type or side here, unlike Forge's, save the side on server and player ticks.
 */
public class TickEvent extends Event {
    public final Phase phase;

    public TickEvent(Phase phase) {
        this.phase = phase;
    }

    public enum Phase {
        START, END
    }

    /** A level's tick: the server's levels and the client's. */
    public static class LevelTickEvent extends TickEvent {
        public final Level level;

        public LevelTickEvent(Phase phase, Level level) {
            super(phase);
            this.level = level;
        }
    }

    /** The server's tick. */
    public static class ServerTickEvent extends TickEvent {
        public final LogicalSide side = LogicalSide.SERVER;
        private final MinecraftServer server;

        public ServerTickEvent(Phase phase, MinecraftServer server) {
            super(phase);
            this.server = server;
        }

        public MinecraftServer getServer() {
            return server;
        }
    }

    /** The client's tick. */
    /** A frame on the client (START before drawing, END after). */
    public static class RenderTickEvent extends TickEvent {
        public final float renderTickTime;

        public RenderTickEvent(Phase phase, float renderTickTime) {
            super(phase);
            this.renderTickTime = renderTickTime;
        }
    }

    /** The client's tick. */
    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }

    /** A player's tick, on the side whose level the player is in. */
    public static class PlayerTickEvent extends TickEvent {
        public final Player player;
        public final LogicalSide side;

        public PlayerTickEvent(Phase phase, Player player) {
            super(phase);
            this.player = player;
            this.side = player.level().isClientSide() ? LogicalSide.CLIENT : LogicalSide.SERVER;
        }
    }
}
