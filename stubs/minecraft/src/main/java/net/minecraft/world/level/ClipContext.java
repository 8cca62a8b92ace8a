// Stand-in for Minecraft's ClipContext: a ray from one point to another, for Level.clip.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        // Keeps only the ends; Minecraft also keeps the block, fluid and collision choices for
        // shapes.
        this.from = from;
        this.to = to;
    }

    /**
     * 1.21's form, by a collision context (part 059). Its parameter is typed Object so that a call
     * passing a bare null (1.20 code meaning no entity, 088) still picks the entity form, the more
     * specific one.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Object collisionContext) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER
    }
}
