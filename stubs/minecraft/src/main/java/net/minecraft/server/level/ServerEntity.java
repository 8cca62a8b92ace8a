// Stand-in for Minecraft's ServerEntity: the server's view of one tracked entity, which pairs it with
// the players that see it (the spawn packets are the engine's; pairing is recorded).
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.entity.Entity;

public class ServerEntity {
    private final Entity entity;
    private final Set<ServerPlayer> paired = new HashSet<>();

    public ServerEntity(Entity entity) {
        this.entity = entity;
    }

    public void addPairing(ServerPlayer player) {
        paired.add(player);
    }

    public void removePairing(ServerPlayer player) {
        paired.remove(player);
    }

    public boolean isPaired(ServerPlayer player) {
        return paired.contains(player);
    }
}
