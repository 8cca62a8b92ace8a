// Stand-in for Minecraft's AbstractMinecart: a cart of some kind, falling with the default gravity,
// dropping its item (riding rails is the engine's).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The rail flag is only stored and read back in this stub; nothing uses it, unlike the game, where
 * a cart that may not use rails leaves them unridden.
 */
public abstract class AbstractMinecart extends Entity {
    private boolean canUseRail = true;

    protected AbstractMinecart(EntityType<?> type, Level level) {
        super(type, level);
    }

    public enum Type {
        RIDEABLE, CHEST, FURNACE, TNT, SPAWNER, HOPPER, COMMAND_BLOCK
    }

    public abstract Type getMinecartType();

    protected double getDefaultGravity() {
        return 0.04D;
    }

    public BlockState getDefaultDisplayBlockState() {
        return Blocks.AIR.defaultBlockState();
    }

    protected Item getDropItem() {
        return Items.MINECART;
    }

    public ItemStack getPickResult() {
        return new ItemStack(getDropItem());
    }

    public void setCanUseRail(boolean canUseRail) {
        this.canUseRail = canUseRail;
    }

    public boolean canUseRail() {
        return canUseRail;
    }

    public void push(Vec3 movement) {
        setDeltaMovement(getDeltaMovement().add(movement));
    }
}
