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
 * Marks the lowest display slot with no heart bit set and consumes one heart.
 */
public final class FreeSwordHeartItem extends Item {
    public FreeSwordHeartItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack heart = player.getItemInHand(hand);
        ItemStack cabinet = findCabinet(player);
        if (cabinet.isEmpty()) return InteractionResultHolder.pass(heart);

        // The slot search runs on both sides so client and server agree on success or failure.
        CabinetContents data = CabinetData.get(cabinet);
        int slot = -1;
        // At most eight slots, matching the eight bits kept in heartMask; fewer when the cabinet
        // has fewer slots.
        for (int i = 0; i < Math.min(8, data.blades().size()); i++) {
            if ((data.heartMask() & (1 << i)) == 0) {
                slot = i;
                break;
            }
        }
        // All available slots already carry a heart, or the cabinet has no slots.
        if (slot < 0) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.slashblade_casket.heart.none"), true);
            }
            return InteractionResultHolder.fail(heart);
        }

        if (!level.isClientSide) {
            CabinetData.set(cabinet, data.withHeartMask(data.heartMask() | (1 << slot)));
            if (!player.getAbilities().instabuild) heart.shrink(1);
            // The message shows a one-based slot number.
            player.displayClientMessage(Component.translatable("message.slashblade_casket.heart.injected", slot + 1), true);
            player.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.9F, 1.3F);
        }
        return InteractionResultHolder.sidedSuccess(heart, level.isClientSide);
    }

    /**
     * Offhand is searched before main hand, then the main inventory.
     */
    private static ItemStack findCabinet(Player player) {
        if (player.getOffhandItem().is(ModItems.SWORD_CABINET.get())) return player.getOffhandItem();
        if (player.getMainHandItem().is(ModItems.SWORD_CABINET.get())) return player.getMainHandItem();
        for (ItemStack stack : player.getInventory().items) if (stack.is(ModItems.SWORD_CABINET.get())) return stack;
        return ItemStack.EMPTY;
    }
}
