// Stand-in for Minecraft's ClientboundGameEventPacket: the server tells a client of a game event.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundGameEventPacket implements Packet<Object> {
    public static final Type ARROW_HIT_PLAYER = new Type(6, "arrow_hit_player");
    private final Type event;
    private final float param;

    public ClientboundGameEventPacket(Type event, float param) {
        this.event = event;
        this.param = param;
    }

    public Type getEvent() {
        return event;
    }

    public float getParam() {
        return param;
    }

    /**
     * The game's packet has no such toString; this text is the stub's own.
     */
    @Override
    public String toString() {
        return "game event " + event.name + " " + param;
    }

    public record Type(int id, String name) {
    }
}
