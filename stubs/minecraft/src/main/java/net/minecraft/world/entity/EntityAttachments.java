// Stand-in for Minecraft's EntityAttachments: an entity's attachment points, from its size (a name
// tag half a block over its head, passengers on top, the vehicle point at its feet).
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class EntityAttachments {
    private final float width;
    private final float height;

    public EntityAttachments(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** The point of that kind and index, turned by the yaw; null when there is none. */
    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
        // Only index 0 is given here, and the yaw is ignored; vanilla turns the point by yRot.
        if (index != 0) return null;
        return switch (attachment) {
            case NAME_TAG -> new Vec3(0.0, height + 0.5, 0.0);
            case PASSENGER -> new Vec3(0.0, height, 0.0);
            case VEHICLE -> Vec3.ZERO;
            case WARDEN_CHEST -> new Vec3(0.0, height / 2.0, 0.0);
        };
    }
}
