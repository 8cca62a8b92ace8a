// Stand-in for Minecraft's CraftingTableBlock: the crafting table; using it opens its menu (the crafting grid, part 091).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CraftingTableBlock extends Block {
    public CraftingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Opens the menu its state provides (on the server), as the game does. */
    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        if (level.isClientSide()) {
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        player.openMenu(state.getMenuProvider(level, pos));
        // The game also awards the crafting-table interaction stat here; this stub does not.
        return net.minecraft.world.InteractionResult.CONSUME;
    }

    /** The crafting table's 3x3 grid. */
    @Override
    protected net.minecraft.world.MenuProvider getMenuProvider(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        return new net.minecraft.world.SimpleMenuProvider((id, inventory, player) -> new net.minecraft.world.inventory.CraftingMenu(id, inventory),
            net.minecraft.network.chat.Component.translatable("container.crafting"));
    }
}
