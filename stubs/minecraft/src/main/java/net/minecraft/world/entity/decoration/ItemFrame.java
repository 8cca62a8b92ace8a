// Stand-in for Minecraft's ItemFrame: the item frame entity, holding one item (kept in its saved data); used,
// an empty frame takes the held item, a full one turns it.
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

    /** Holds one of the stack (a copy). */
    public void setItem(net.minecraft.world.item.ItemStack stack, boolean update) {
        // update is ignored here; vanilla uses it to update nearby comparators.
        item = stack.isEmpty() ? net.minecraft.world.item.ItemStack.EMPTY : stack.copyWithCount(1);
    }

    /** The item's turn, one of eight ("ItemRotation" in its saved data). */
    private int rotation;

    /**
     * A player uses the frame, as the game's: a fixed one passes; on the server an empty frame takes one of the held
     * item (from the hand unless creative), a full one turns its item an eighth.
     */
    @Override
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.item.ItemStack held = player.getItemInHand(hand);
        if (fixed) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        if (level().isClientSide) {
            return item.isEmpty() && held.isEmpty() ? net.minecraft.world.InteractionResult.PASS : net.minecraft.world.InteractionResult.SUCCESS;
        }
        if (!item.isEmpty()) {
            // No sound or game event here, unlike vanilla.
            rotation = (rotation + 1) % 8;
        } else if (!held.isEmpty() && !isRemoved()) {
            setItem(held);
            if (!player.getAbilities().instabuild) {
                held.shrink(1);
            }
        }
        return net.minecraft.world.InteractionResult.CONSUME;
    }

    /** Whether the frame can hang there: a block behind it and its own spot free of blocks. */
    public boolean survives() {
        net.minecraft.core.BlockPos at = pos != null ? pos : blockPosition();
        // Vanilla needs a solid block behind, no overlapping hanging entity, and always keeps a
        // fixed frame; here any non-air block does.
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
        if (!item.isEmpty()) {
            tag.put("Item", item.save(new net.minecraft.nbt.CompoundTag()));
            tag.putByte("ItemRotation", (byte) rotation);
        }
        tag.putBoolean("Fixed", fixed);
    }

    /** As the game's: the item and its turn (as `/summon minecraft:item_frame ~ ~ ~ {Item:{id:"...",Count:1b}}` gives them), and whether it is fixed. */
    @Override
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        net.minecraft.nbt.CompoundTag saved = tag.getCompound("Item");
        if (!saved.isEmpty()) {
            setItem(net.minecraft.world.item.ItemStack.of(saved), false);
            rotation = tag.getByte("ItemRotation") % 8;
        }
        fixed = tag.getBoolean("Fixed");
    }

    public void setItem(net.minecraft.world.item.ItemStack stack) {
        setItem(stack, true);
    }
}
