// Stand-in for Minecraft's HitResult: where a player's aim meets a block or an entity.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    /** What was hit; a block hit says BLOCK or MISS itself. */
    public Type getType() {
        return Type.ENTITY;
    }

    public enum Type {
        MISS, BLOCK, ENTITY
    }

    public Vec3 getLocation() {
        return location;
    }
}
