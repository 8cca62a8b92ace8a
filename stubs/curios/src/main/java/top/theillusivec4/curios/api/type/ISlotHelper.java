// Stand-in for the Curios API's ISlotHelper: reads and sets how many slots of a type an entity has.
package top.theillusivec4.curios.api.type;

import net.minecraft.world.entity.LivingEntity;

public interface ISlotHelper {
    int getSlotsForType(LivingEntity entity, String identifier);

    void setSlotsForType(String identifier, LivingEntity entity, int amount);
}
