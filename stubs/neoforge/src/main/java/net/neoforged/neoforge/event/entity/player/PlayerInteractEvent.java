// Stand-in for NeoForge's PlayerInteractEvent: a player clicks a block or an entity with a hand;
// cancelling stops the click.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent implements ICancellableEvent {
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

    /** A right click with the held item in the air; cancelling stops the item's use. */
    public static class RightClickItem extends PlayerInteractEvent {
        private net.minecraft.world.InteractionResult cancellationResult = net.minecraft.world.InteractionResult.PASS;

        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand, player.blockPosition());
        }

        /** What the use counts as when the event is cancelled. */
        public void setCancellationResult(net.minecraft.world.InteractionResult result) {
            cancellationResult = result;
        }

        public net.minecraft.world.InteractionResult getCancellationResult() {
            return cancellationResult;
        }
    }

    /** A right click at nothing (air) with an empty hand; posted on the client, not cancellable there. */
    public static class RightClickEmpty extends PlayerInteractEvent {
        public RightClickEmpty(Player player, InteractionHand hand) {
            super(player, hand, player.blockPosition());
        }
    }

    /** A right click on an entity at a point on it (the point relative to the entity). */
    public static class EntityInteractSpecific extends PlayerInteractEvent {
        private final Entity target;
        private final net.minecraft.world.phys.Vec3 localPos;
        private net.minecraft.world.InteractionResult cancellationResult = net.minecraft.world.InteractionResult.PASS;

        public EntityInteractSpecific(Player player, InteractionHand hand, Entity target, net.minecraft.world.phys.Vec3 localPos) {
            super(player, hand, target.blockPosition());
            this.target = target;
            this.localPos = localPos;
        }

        public Entity getTarget() {
            return target;
        }

        public net.minecraft.world.phys.Vec3 getLocalPos() {
            return localPos;
        }

        public void setCancellationResult(net.minecraft.world.InteractionResult result) {
            cancellationResult = result;
        }

        public net.minecraft.world.InteractionResult getCancellationResult() {
            return cancellationResult;
        }
    }

    /** The side the click is handled on: the level's. */
    public net.neoforged.fml.LogicalSide getSide() {
        return getLevel().isClientSide ? net.neoforged.fml.LogicalSide.CLIENT : net.neoforged.fml.LogicalSide.SERVER;
    }

    /** A left click on a block: it starts to break. */
    public static class LeftClickBlock extends PlayerInteractEvent {
        public LeftClickBlock(Player player, BlockPos pos) {
            super(player, InteractionHand.MAIN_HAND, pos);
        }
    }

    /** A right click on a block with a hand. */
    public static class RightClickBlock extends PlayerInteractEvent {
        private net.neoforged.neoforge.common.util.TriState useItem = net.neoforged.neoforge.common.util.TriState.DEFAULT;
        private net.minecraft.core.Direction face;
        private net.minecraft.world.InteractionResult cancellationResult = net.minecraft.world.InteractionResult.PASS;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos) {
            super(player, hand, pos);
        }

        /** FALSE: the held item's own use on the block is denied. */
        public void setUseItem(net.neoforged.neoforge.common.util.TriState useItem) {
            this.useItem = useItem;
        }

        public net.neoforged.neoforge.common.util.TriState getUseItem() {
            return useItem;
        }

        private net.neoforged.neoforge.common.util.TriState useBlock = net.neoforged.neoforge.common.util.TriState.DEFAULT;

        /** FALSE: the clicked block's own use is denied. */
        public void setUseBlock(net.neoforged.neoforge.common.util.TriState useBlock) {
            this.useBlock = useBlock;
        }

        public net.neoforged.neoforge.common.util.TriState getUseBlock() {
            return useBlock;
        }

        /** With the clicked face (part 081). */
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, net.minecraft.core.Direction face) {
            this(player, hand, pos);
            this.face = face;
        }

        public net.minecraft.core.Direction getFace() {
            return face;
        }

        /** Where the click hit: the clicked face's middle. */
        public net.minecraft.world.phys.BlockHitResult getHitVec() {
            net.minecraft.core.Direction side = face == null ? net.minecraft.core.Direction.UP : face;
            net.minecraft.world.phys.Vec3 at = net.minecraft.world.phys.Vec3.atCenterOf(getPos())
                    .add(side.getStepX() * 0.5, side.getStepY() * 0.5, side.getStepZ() * 0.5);
            return new net.minecraft.world.phys.BlockHitResult(at, side, getPos(), false);
        }

        /** What the click counts as when the event is cancelled. */
        public void setCancellationResult(net.minecraft.world.InteractionResult result) {
            cancellationResult = result;
        }

        public net.minecraft.world.InteractionResult getCancellationResult() {
            return cancellationResult;
        }
    }

    /** A right click on an entity with a hand. */
    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand, target.blockPosition());
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }

        private net.minecraft.world.InteractionResult cancellationResult = net.minecraft.world.InteractionResult.PASS;

        /** What the use counts as when the event is cancelled. */
        public void setCancellationResult(net.minecraft.world.InteractionResult result) {
            cancellationResult = result;
        }

        public net.minecraft.world.InteractionResult getCancellationResult() {
            return cancellationResult;
        }
    }

    /** A left click at nothing (air), with the main hand's stack. */
    public static class LeftClickEmpty extends PlayerInteractEvent {
        public LeftClickEmpty(Player player) {
            super(player, InteractionHand.MAIN_HAND, player.blockPosition());
        }
    }
}
