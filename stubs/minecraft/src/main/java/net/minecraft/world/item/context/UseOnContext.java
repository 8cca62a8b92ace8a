// Stand-in for Minecraft's UseOnContext: a player using an item on a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hitResult;
    private final Level level;
    private final ItemStack stack;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hitResult) {
        this(null, player, hand, null, hitResult);
    }

    /** In that level with that stack (null: the player's level and the stack in the hand). */
    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hitResult = hitResult;
    }

    public Player getPlayer() {
        return player;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public Level getLevel() {
        return level != null ? level : player.level();
    }

    public ItemStack getItemInHand() {
        return stack != null ? stack : player.getItemInHand(hand);
    }

    public BlockPos getClickedPos() {
        return hitResult.getBlockPos();
    }

    protected final BlockHitResult getHitResult() {
        return hitResult;
    }

    public Direction getClickedFace() {
        return hitResult.getDirection();
    }

    /** The horizontal way the user faces (north without a player). */
    public Direction getHorizontalDirection() {
        return getPlayer() == null ? Direction.NORTH : getPlayer().getDirection();
    }

    /** Which way the user faces (its yaw; 0 without a player). */
    public float getRotation() {
        return getPlayer() == null ? 0.0F : getPlayer().getYRot();
    }

    /** Used while sneaking (the secondary use). */
    public boolean isSecondaryUseActive() {
        return getPlayer() != null && getPlayer().isSecondaryUseActive();
    }
}
