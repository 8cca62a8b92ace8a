package cn.ixvemex.generated.slashbladecasket.item;

import cn.ixvemex.generated.slashbladecasket.CabinetData;
import cn.ixvemex.generated.slashbladecasket.ModItems;
import cn.ixvemex.generated.slashbladecasket.data.CabinetContents;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Raises a cabinet from tier 7 to the 64-slot tier 8, and only from tier 7.
 */
public final class CreativeCabinetUpgradeItem extends Item {
    public CreativeCabinetUpgradeItem(Properties properties) { super(properties); }

    @Override
    public boolean isFoil(ItemStack stack) { return true; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack upgrade = player.getItemInHand(hand);
        ItemStack cabinet = findCabinet(player);
        if (cabinet.isEmpty()) return InteractionResultHolder.pass(upgrade);
        // The tier check runs on both sides so the client also reports failure.
        CabinetContents data = CabinetData.get(cabinet);
        if (data.tier() != 7) {
            if (!level.isClientSide) player.displayClientMessage(Component.translatable("message.slashblade_casket.creative_requires_eight"), true);
            return InteractionResultHolder.fail(upgrade);
        }
        if (!level.isClientSide) {
            // The upgrade is not consumed in creative mode.
            CabinetData.set(cabinet, data.withTier(8));
            if (!player.getAbilities().instabuild) upgrade.shrink(1);
            player.displayClientMessage(Component.translatable("message.slashblade_casket.creative_upgrade"), true);
            player.playSound(SoundEvents.PLAYER_LEVELUP, 0.9F, 0.8F);
        }
        return InteractionResultHolder.sidedSuccess(upgrade, level.isClientSide);
    }

    /**
     * Unlike the spirit item, the offhand is searched before the main hand.
     */
    private static ItemStack findCabinet(Player player) {
        if (player.getOffhandItem().is(ModItems.SWORD_CABINET.get())) return player.getOffhandItem();
        if (player.getMainHandItem().is(ModItems.SWORD_CABINET.get())) return player.getMainHandItem();
        for (ItemStack stack : player.getInventory().items) if (stack.is(ModItems.SWORD_CABINET.get())) return stack;
        return ItemStack.EMPTY;
    }
}
