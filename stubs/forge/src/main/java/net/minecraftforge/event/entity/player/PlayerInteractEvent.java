// Stand-in for Forge's PlayerInteractEvent: a player uses or hits something; here a right click on a block
// or with an item in the air.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;

    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
        super(player);
        this.hand = hand;
        this.pos = pos;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public ItemStack getItemStack() {
        return getEntity().getItemInHand(hand);
    }

    public BlockPos getPos() {
        return pos;
    }

    public Level getLevel() {
        return getEntity().level();
    }

    /** The side the event fires on: the client for a client's player, else the server. */
    public net.minecraftforge.fml.LogicalSide getSide() {
        return getLevel().isClientSide() ? net.minecraftforge.fml.LogicalSide.CLIENT : net.minecraftforge.fml.LogicalSide.SERVER;
    }

    /** A player left-clicks a block: starts, stops or gives up breaking it; cancelled, nothing follows. */
    @Cancelable
    public static class LeftClickBlock extends PlayerInteractEvent {
        private final Action action;

        public LeftClickBlock(Player player, BlockPos pos, net.minecraft.core.Direction face, Action action) {
            super(player, InteractionHand.MAIN_HAND, pos);
            this.action = action;
        }

        public Action getAction() {
            return action;
        }

        private net.minecraftforge.eventbus.api.Event.Result useBlock = net.minecraftforge.eventbus.api.Event.Result.DEFAULT;
        private net.minecraftforge.eventbus.api.Event.Result useItem = net.minecraftforge.eventbus.api.Event.Result.DEFAULT;

        /** DENY: the block is not hit (its attack action does not run). */
        public void setUseBlock(net.minecraftforge.eventbus.api.Event.Result useBlock) {
            this.useBlock = useBlock;
        }

        public net.minecraftforge.eventbus.api.Event.Result getUseBlock() {
            return useBlock;
        }

        /** DENY: the held item does not start breaking the block. */
        public void setUseItem(net.minecraftforge.eventbus.api.Event.Result useItem) {
            this.useItem = useItem;
        }

        public net.minecraftforge.eventbus.api.Event.Result getUseItem() {
            return useItem;
        }

        public enum Action {
            START, STOP, ABORT, CLIENT_HOLD
        }
    }

    /** A player right-clicks an entity, before the entity's own use action; cancelled, nothing follows but the cancellation result. */
    @Cancelable
    public static class EntityInteract extends PlayerInteractEvent {
        private final net.minecraft.world.entity.Entity target;
        private net.minecraft.world.InteractionResult cancellationResult = net.minecraft.world.InteractionResult.PASS;

        public EntityInteract(Player player, InteractionHand hand, net.minecraft.world.entity.Entity target) {
            super(player, hand, target.blockPosition());
            this.target = target;
        }

        public net.minecraft.world.entity.Entity getTarget() {
            return target;
        }

        public void setCancellationResult(net.minecraft.world.InteractionResult result) {
            this.cancellationResult = result;
        }

        public net.minecraft.world.InteractionResult getCancellationResult() {
            return cancellationResult;
        }
    }

    /** A player right-clicks an entity at a point of it, before EntityInteract; cancelled, nothing follows. */
    @Cancelable
    public static class EntityInteractSpecific extends PlayerInteractEvent {
        private final net.minecraft.world.entity.Entity target;

        public EntityInteractSpecific(Player player, InteractionHand hand, net.minecraft.world.entity.Entity target) {
            super(player, hand, target.blockPosition());
            this.target = target;
        }

        public net.minecraft.world.entity.Entity getTarget() {
            return target;
        }
    }

    /** A player right-clicks with an item in the air, before the item acts; cancelled, the item does nothing. */
    @Cancelable
    public static class RightClickItem extends PlayerInteractEvent {
        private net.minecraft.world.InteractionResult cancellationResult = net.minecraft.world.InteractionResult.PASS;

        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand, player.blockPosition());
        }

        public void setCancellationResult(net.minecraft.world.InteractionResult result) {
            this.cancellationResult = result;
        }

        public net.minecraft.world.InteractionResult getCancellationResult() {
            return cancellationResult;
        }
    }

    /**
     * A player right-clicks a block, before the block or the held item acts; a listener may deny the
     * block's use, the item's, or both (then the click is used up with the cancellation result), or
     * cancel the click (used up the same way).
     */
    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        private final BlockHitResult hitVec;
        private net.minecraftforge.eventbus.api.Event.Result useBlock = net.minecraftforge.eventbus.api.Event.Result.DEFAULT;
        private net.minecraftforge.eventbus.api.Event.Result useItem = net.minecraftforge.eventbus.api.Event.Result.DEFAULT;
        private net.minecraft.world.InteractionResult cancellationResult = net.minecraft.world.InteractionResult.PASS;

        public void setUseBlock(net.minecraftforge.eventbus.api.Event.Result useBlock) {
            this.useBlock = useBlock;
        }

        public net.minecraftforge.eventbus.api.Event.Result getUseBlock() {
            return useBlock;
        }

        public void setUseItem(net.minecraftforge.eventbus.api.Event.Result useItem) {
            this.useItem = useItem;
        }

        public net.minecraftforge.eventbus.api.Event.Result getUseItem() {
            return useItem;
        }

        public void setCancellationResult(net.minecraft.world.InteractionResult result) {
            this.cancellationResult = result;
        }

        public net.minecraft.world.InteractionResult getCancellationResult() {
            return cancellationResult;
        }

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
            super(player, hand, pos);
            this.hitVec = hitVec;
        }

        public BlockHitResult getHitVec() {
            return hitVec;
        }
    }
}
