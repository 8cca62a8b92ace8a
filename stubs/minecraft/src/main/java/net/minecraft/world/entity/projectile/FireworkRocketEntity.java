// Stand-in for Minecraft's FireworkRocketEntity: a launched firework with the rocket stack it came
// from; its flight and bursts are the engine's.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile {
    private ItemStack stack = ItemStack.EMPTY;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    /** Launched by the shooter at that spot with the rocket stack. */
    public FireworkRocketEntity(Level level, Entity shooter, double x, double y, double z, ItemStack stack) {
        this(EntityType.FIREWORK_ROCKET, level);
        setOwner(shooter);
        // This stub sets no launch motion or lifetime, unlike Minecraft.
        setPos(x, y, z);
        this.stack = stack.copy();
    }

    public ItemStack getItem() {
        return stack;
    }
}
