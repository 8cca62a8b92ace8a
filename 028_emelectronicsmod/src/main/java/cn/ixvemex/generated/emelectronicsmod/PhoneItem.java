package cn.ixvemex.generated.emelectronicsmod;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The phone: using it opens the phone screen on the client, through the opener PhoneClient installs. */
public class PhoneItem extends Item {
    public PhoneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the client opens the screen. The server side just reports the use.
        if (level.isClientSide()) {
            PhoneClientHooks.open();
        }
        // The stack is returned as it is, so using the phone never consumes it.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
