package cn.ixvemex.generated.eschatondragon;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The genesis heart (the tab icon). Using it unlocks Re:Genesis for the player
 * ({@link EschatonCurses#unlockReGenesis}); the heart is used up on a first unlock.
 */
public class GenesisHeartItem extends Item {

    public GenesisHeartItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success. The unlock and the shrink happen on the server.
        if (level.isClientSide()) return InteractionResultHolder.success(stack);
        // When unlockReGenesis returns false the use passes and the heart is kept. The test's
        // second use relies on this.
        if (!EschatonCurses.unlockReGenesis(player)) return InteractionResultHolder.pass(stack);
        // A creative player keeps the heart.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }
}
