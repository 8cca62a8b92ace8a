// Stand-in for Minecraft's CollisionContext: who a shape is asked for (an entity, or nothing).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    /** Asked for by nothing in particular. */
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }

    /** Asked for by that entity. */
    static CollisionContext of(net.minecraft.world.entity.Entity entity) {
        // The entity is ignored here, so isAbove stays false, unlike Minecraft's entity context,
        // which checks the entity's position.
        return new CollisionContext() {
        };
    }
    // part 090 (nether army)
    /** Whether the asker stands above the shape at the position (an entity: its feet over the shape's top). */
    default boolean isAbove(VoxelShape shape, net.minecraft.core.BlockPos pos, boolean canAscend) {
        return false;
    }
}
