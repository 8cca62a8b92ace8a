// Stand-in for Minecraft's BlockItem: an item that places a block.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /** Places the block where the context says, if it may go and survive there (the block hears who placed it); one item is used up (not in creative). */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) {
            return InteractionResult.FAIL;
        }
        BlockState state = block.getStateForPlacement(context);
        if (state == null || !state.canSurvive(context.getLevel(), context.getClickedPos())
                || !context.getLevel().setBlock(context.getClickedPos(), state, 11)) {
            return InteractionResult.FAIL;
        }
        Player player = context.getPlayer();
        state.getBlock().setPlacedBy(context.getLevel(), context.getClickedPos(), state, player, context.getItemInHand());
        if (player == null || !player.getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        // No placing sound is played here, unlike Minecraft, whose place plays the block's placing
        // sound.
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }
}
