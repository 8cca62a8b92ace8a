// Stand-in for Minecraft's Path: the blocks a mob walks through to a target, one after another.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<BlockPos> nodes;
    private int nextNodeIndex;

    public Path(List<BlockPos> nodes) {
        this.nodes = List.copyOf(nodes);
    }

    public boolean isDone() {
        return nextNodeIndex >= nodes.size();
    }

    public void advance() {
        nextNodeIndex++;
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public Node getNode(int index) {
        BlockPos pos = nodes.get(index);
        return new Node(pos.getX(), pos.getY(), pos.getZ());
    }

    /** The last block, or none for an empty path. */
    public Node getEndNode() {
        return nodes.isEmpty() ? null : getNode(nodes.size() - 1);
    }

    /** Where the entity stands at the next block: its middle, on its floor. */
    public Vec3 getNextEntityPos(Entity entity) {
        BlockPos node = nodes.get(nextNodeIndex);
        return new Vec3(node.getX() + (int) (entity.getBbWidth() + 1.0F) * 0.5, node.getY(), node.getZ() + (int) (entity.getBbWidth() + 1.0F) * 0.5);
    }

    /** Whether the path ends at its target (the stand-in's paths are straight lines to it). */
    public boolean canReach() {
        return getNodeCount() > 0;
    }
    // part 090 (nether army)
    public int getNextNodeIndex() {
        return nextNodeIndex;
    }
}
