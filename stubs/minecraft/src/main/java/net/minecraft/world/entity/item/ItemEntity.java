// Stand-in for Minecraft's ItemEntity: a stack lying or flying in the world, with its pickup delay.
package net.minecraft.world.entity.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item, double dx, double dy, double dz) {
        super(level);
        this.item = item;
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
    }

    @Override
    public Component getName() {
        return item.getHoverName();
    }

    public ItemStack getItem() {
        return item;
    }

    /** The 10 ticks no one picks the item up, as vanilla's default. */
    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public int pickupDelay() {
        return pickupDelay;
    }

    @Override
    public String toString() {
        return item + " at " + position() + " moving " + getDeltaMovement() + " (pickup delay " + pickupDelay + ")";
    }
}
