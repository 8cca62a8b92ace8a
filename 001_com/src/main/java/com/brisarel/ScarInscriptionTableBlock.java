/*
 * Defines a block with a fixed three-part shape that, when used, opens a ScarInscriptionMenu bound
 * to the clicked level and position. Only the side where f_46443_ is false builds the menu
 * provider.
 */
package com.brisarel;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ScarInscriptionTableBlock extends Block {

    /**
     * Three stacked boxes in pixel units: a 14×14 base 3 high, an 8×8 post from 3 to 10, and a
     * full 16×16 slab from 10 to 14.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            m_49796_(1.0, 0.0, 1.0, 15.0, 3.0, 15.0),
            m_49796_(4.0, 3.0, 4.0, 12.0, 10.0, 12.0),
            m_49796_(0.0, 10.0, 0.0, 16.0, 14.0, 16.0));

    public ScarInscriptionTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The menu gets a ContainerLevelAccess for this level and pos, and its title key becomes
        // the screen's f_96539_.
        if (!level.f_46443_) {
            player.m_5893_(new SimpleMenuProvider(
                    (id, inventory, ignored) -> new ScarInscriptionMenu(id, inventory, ContainerLevelAccess.m_39289_(level, pos)),
                    Component.m_237115_("block.eternity.scar_inscription_table")));
        }
        // Both sides return m_19078_ with the same flag, so the client reports the use without
        // opening anything itself.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
