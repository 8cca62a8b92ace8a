// Stand-in for Minecraft's Animal: a mob that breeds and is fed.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends PathfinderMob {
    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /** Whether the stack is this animal's food (a stand-in animal's class names its food; none by default). */
    public boolean isFood(ItemStack stack) {
        return false;
    }
}
