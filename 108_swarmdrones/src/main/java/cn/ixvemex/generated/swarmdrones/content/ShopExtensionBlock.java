/*
 * Acts as the invisible second half of the shop. It takes the master's facing and shares its
 * outline height. Clicks are forwarded to the master, and a player breaking it removes the master
 * as well. The shop item is dropped at the master's position unless the player's m_7500_ flag is
 * set. Any other change to a different block also removes the master, but without that drop.
 */
package cn.ixvemex.generated.swarmdrones.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ShopExtensionBlock extends HorizontalDirectionalBlock {

    private static final VoxelShape SHAPE = Shapes.m_83048_(0, 0, 0, 1, ShopBlock.HEIGHT, 1);

    public ShopExtensionBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the default; the master sets the real facing when it places this block.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Draws nothing itself; only the master's block entity is drawn.
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // The master's click rules also apply to the extension, so either half opens the shop.
        return ShopBlock.useFromExtension(state, level, pos, player, hand);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.f_46443_) {
            // The master is found from this block's stored facing. If it is no longer a ShopBlock,
            // nothing is dropped or removed.
            BlockPos master = ShopBlock.masterPos(pos, state.m_61143_(f_54117_));
            if (level.m_8055_(master).m_60734_() instanceof ShopBlock) {
                if (!player.m_7500_()) {
                    // The refund appears at the master's position, as if the master itself had
                    // been broken.
                    Block.m_49840_(level, master, new ItemStack(ModContent.SHOP_ITEM.get()));
                }
                // Removing the master makes its own removal hook look for this extension and
                // remove it too.
                level.m_7471_(master, false);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Covers removal by means other than a player breaking it, but drops no item on this path.
        // The ShopBlock check keeps this from firing again once the master is already gone.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
            BlockPos master = ShopBlock.masterPos(pos, state.m_61143_(f_54117_));
            if (level.m_8055_(master).m_60734_() instanceof ShopBlock) {
                level.m_7471_(master, false);
            }
        }
        super.m_6810_(state, level, pos, newState, moved);
    }
}
