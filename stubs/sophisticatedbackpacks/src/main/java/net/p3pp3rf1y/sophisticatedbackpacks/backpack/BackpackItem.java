// Stand-in for Sophisticated Backpacks' BackpackItem: a backpack; using it opens it (main hand).
package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.p3pp3rf1y.sophisticatedbackpacks.common.gui.BackpackContainer;
import net.p3pp3rf1y.sophisticatedbackpacks.common.gui.BackpackContext;

public class BackpackItem extends Item {
    public BackpackItem() {
        super(new Item.Properties().stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the main hand opens the backpack here; Sophisticated Backpacks opens it from the
        // offhand too.
        if (player instanceof ServerPlayer serverPlayer && hand == InteractionHand.MAIN_HAND) {
            BackpackContext.Item context = new BackpackContext.Item("main", "", player.getInventory().selected);
            NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider((id, inventory, menuPlayer) -> new BackpackContainer(id, menuPlayer, context),
                    stack.getHoverName()), context::toBuffer);
        }
        return InteractionResultHolder.success(stack);
    }
}
