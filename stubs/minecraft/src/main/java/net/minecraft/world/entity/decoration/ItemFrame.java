// Stand-in for Minecraft's ItemFrame: the item frame entity (the stand-in's world holds none).
package net.minecraft.world.entity.decoration;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ItemFrame extends HangingEntity {
    public ItemFrame(Level level) {
        super(level);
    }

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    @Override
    public Component getName() {
        return Component.translatable("entity.minecraft.item_frame");
    }

    private net.minecraft.core.Direction direction = net.minecraft.core.Direction.SOUTH;
    private net.minecraft.core.BlockPos pos;
    private net.minecraft.world.item.ItemStack item = net.minecraft.world.item.ItemStack.EMPTY;

    /** A frame hung on the block behind pos, facing out that way. */
    public ItemFrame(Level level, net.minecraft.core.BlockPos pos, net.minecraft.core.Direction facing) {
        this(EntityType.ITEM_FRAME, level);
        this.pos = pos;
        this.direction = facing;
        moveTo(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, facing.toYRot(), 0);
    }

    public net.minecraft.core.Direction getDirection() {
        return direction;
    }

    public net.minecraft.world.item.ItemStack getItem() {
        return item;
    }

    public void setItem(net.minecraft.world.item.ItemStack stack, boolean update) {
        item = stack.copy();
    }

    /** Whether the frame can hang there: a block behind it and its own spot free of blocks. */
    public boolean survives() {
        net.minecraft.core.BlockPos at = pos != null ? pos : blockPosition();
        return !level().getBlockState(at.relative(direction.getOpposite())).isAir() && level().getBlockState(at).isAir();
    }

    @Override
    public net.minecraft.core.BlockPos getPos() {
        return pos != null ? pos : blockPosition();
    }

    /** Whether the frame is fixed (kept in its saved data as "Fixed", as vanilla's). */
    private boolean fixed;

    @Override
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        tag.putBoolean("Fixed", fixed);
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        fixed = tag.getBoolean("Fixed");
    }

    public void setItem(net.minecraft.world.item.ItemStack stack) {
        setItem(stack, true);
    }
}
