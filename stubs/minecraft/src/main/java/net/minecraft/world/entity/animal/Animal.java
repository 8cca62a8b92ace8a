// Stand-in for Minecraft's Animal: a breedable, ageable creature that is fed (breeding is the engine's).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /** Whether the stack is this animal's food (a stand-in animal's class names its food; none by default). */
    public boolean isFood(ItemStack stack) {
        return false;
    }
}
