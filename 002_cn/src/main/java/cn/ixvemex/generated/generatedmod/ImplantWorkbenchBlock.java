/*
 * Makes the workbench open an ImplantWorkbenchMenu, titled by a translation key, when it is used
 * without an item.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Implant workbench: using it opens the implant crafting grid (ImplantWorkbenchMenu). */
public final class ImplantWorkbenchBlock extends Block {
    public ImplantWorkbenchBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The menu is opened only on the server and only for a ServerPlayer; the client side opens
        // nothing here.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, menuPlayer) -> new ImplantWorkbenchMenu(containerId, inventory),
                    Component.translatable("container.generated_mod.implant_workbench")));
        }
        // Returns success on the client and consume on the server, so the interaction counts as
        // handled on both sides.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
