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
        return new CollisionContext() {
        };
    }
}
