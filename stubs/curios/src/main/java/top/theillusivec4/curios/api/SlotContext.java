// Stand-in for the Curios API's SlotContext: which curio slot of which entity.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {
    /** The older name of identifier(). */
    public String getIdentifier() {
        return identifier;
    }

    /** The older name of entity(). */
    public LivingEntity getWearer() {
        return entity;
    }
}
