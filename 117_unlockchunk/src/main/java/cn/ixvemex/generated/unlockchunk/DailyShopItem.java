/*
 * An item that, when used on the server, opens a DailyShopMenu under the daily shop title. The
 * menu is filled from server data before it is handed out.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.SimpleMenuProvider;

/** Opens the daily shop. */
public class DailyShopItem extends Item {

    public DailyShopItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            sp.openMenu(new SimpleMenuProvider((windowId, inventory, p) -> {
                // populate runs inside the factory, before the menu is returned, so the menu
                // already holds its entries when it opens. sp.server is the server the player is
                // on.
                DailyShopMenu menu = new DailyShopMenu(windowId, inventory);
                menu.populate(sp.server);
                return menu;
            }, Component.translatable("menu.unlockchunk.daily_shop")));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
