// Stand-in for Minecraft's EntityDimensions: an entity's size (width, height) and eye height.
package net.minecraft.world.entity;

/**
 * Unlike vanilla's record, this one carries no attachment points.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    /** A size that scales with the entity; the eyes at 0.85 of the height, as vanilla's default. */
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, false);
    }

    /** Scaled in width and height (a fixed size stays as it is, as vanilla). */
    public EntityDimensions scale(float widthFactor, float heightFactor) {
        return fixed || widthFactor == 1.0F && heightFactor == 1.0F ? this
            : new EntityDimensions(width * widthFactor, height * heightFactor, eyeHeight * heightFactor, false);
    }

    /** Scaled alike in width and height (part 003). */
    public EntityDimensions scale(float factor) {
        return scale(factor, factor);
    }

    /** The box of this size standing at a position (part 003). */
    public net.minecraft.world.phys.AABB makeBoundingBox(net.minecraft.world.phys.Vec3 pos) {
        double half = width / 2.0;
        return new net.minecraft.world.phys.AABB(pos.x - half, pos.y, pos.z - half, pos.x + half, pos.y + height, pos.z + half);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) {
        return new EntityDimensions(width, height, eyeHeight, fixed);
    }

    /** The box of this size standing at that spot. */
    public net.minecraft.world.phys.AABB makeBoundingBox(double x, double y, double z) {
        float half = width / 2.0F;
        return new net.minecraft.world.phys.AABB(x - half, y, z - half, x + half, y + height, z + half);
    }

    /** A size that does not scale with the entity. */
    public static EntityDimensions fixed(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, true);
    }

    /** 1.20's form: width, height and whether it is fixed; the eyes at 0.85 of the height. */
    public EntityDimensions(float width, float height, boolean fixed) {
        this(width, height, height * 0.85F, fixed);
    }
}
