// Stand-in for Minecraft's ItemEntity: an item stack lying in the world, with its age and pickup delay.
package net.minecraft.world.entity.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int age;
    private int pickupDelay = 10;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        this.item = ItemStack.EMPTY;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    /** No player can pick it up. */
    public void setNeverPickUp() {
        pickupDelay = Short.MAX_VALUE;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getAge() {
        return age;
    }

    public void setPickUpDelay(int delay) {
        pickupDelay = delay;
    }

    /** Despawns much later: the game sets the age far back. */
    public void setExtendedLifetime() {
        age = -6000;
    }

    /** It ages a tick at a time as it lies there. */
    @Override
    public void tick() {
        age++;
        super.tick();
    }

    @Override
    public Component getName() {
        return item.getHoverName();
    }
}
