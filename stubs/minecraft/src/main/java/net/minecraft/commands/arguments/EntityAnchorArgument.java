// Stand-in for Minecraft's EntityAnchorArgument: the anchor (feet or eyes) an entity looks from.
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET,
        EYES;

        /** The anchor's point on the entity. */
        public Vec3 apply(Entity entity) {
            return this == FEET ? entity.position() : entity.getEyePosition();
        }
    }
}
