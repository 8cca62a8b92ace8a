// Stand-in for Minecraft's ClientboundAnimatePacket: an entity's animation shown to clients (4 a
// critical hit's sparks, 5 a magic one's).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundAnimatePacket(int id, int action) implements Packet<Object> {
    public static final int CRITICAL_HIT = 4;
    public static final int MAGIC_CRITICAL_HIT = 5;

    public ClientboundAnimatePacket(Entity entity, int action) {
        this(entity.getId(), action);
    }
}
