// Stand-in for Minecraft's ClientboundExplodePacket: shows an explosion on the client (blocks to break, the push it gives the player).
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public record ClientboundExplodePacket(double x, double y, double z, float power, List<BlockPos> toBlow, Vec3 knockback)
        implements Packet<Object> {
}
