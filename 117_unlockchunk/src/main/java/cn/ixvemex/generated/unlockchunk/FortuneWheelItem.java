/*
 * An item that opens a WheelMenu on the server when used, plus a helper that grants the item once
 * per player. The grant is tracked by a flag in the player's persistent data.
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

/** Opens the fortune wheel; every player is given one at first login. */
public class FortuneWheelItem extends Item {

    public FortuneWheelItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            // The factory builds a fresh WheelMenu on each use, and nothing from the held stack
            // passes into it.
            sp.openMenu(new SimpleMenuProvider((windowId, inventory, p) -> new WheelMenu(windowId, inventory),
                    Component.translatable("menu.unlockchunk.fortune_wheel")));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /** Gives one to a player the first time they log in. */
    public static void giveOnce(ServerPlayer player) {
        String key = "unlockchunk.given.fortune_wheel";
        if (player.getPersistentData().getBoolean(key)) return;
        // The flag is set before the item is made, so the grant counts as done even when the
        // inventory is full and the item is dropped instead.
        player.getPersistentData().putBoolean(key, true);
        ItemStack stack = new ItemStack(ModRegistries.FORTUNE_WHEEL.get());
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }
}
