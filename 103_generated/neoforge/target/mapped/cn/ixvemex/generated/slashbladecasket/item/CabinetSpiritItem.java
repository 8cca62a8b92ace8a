package cn.ixvemex.generated.slashbladecasket.item;

import cn.ixvemex.generated.slashbladecasket.CabinetData;
import cn.ixvemex.generated.slashbladecasket.ModItems;
import cn.ixvemex.generated.slashbladecasket.data.CabinetContents;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Consumed to awaken a cabinet; once awakened, each use cycles the summon mode instead.
 */
public final class CabinetSpiritItem extends Item {
    public CabinetSpiritItem(Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack spirit = player.getItemInHand(hand);
        ItemStack cabinet = findCabinet(player);
        // Passing lets other handlers act when no cabinet is carried.
        if (cabinet.isEmpty()) return InteractionResultHolder.pass(spirit);

        // State changes run only on the server; the client just reports success.
        if (!level.isClientSide) {
            CabinetContents data = CabinetData.get(cabinet);
            if (!data.awakened()) {
                CabinetData.set(cabinet, data.withAwakened(true));
                // Creative players keep the spirit.
                if (!player.getAbilities().instabuild) spirit.shrink(1);
                player.displayClientMessage(Component.translatable("message.slashblade_casket.awakened"), true);
            } else {
                // Cycles 0, 1, 2, then back to 0, matching the range clamped in CabinetContents.
                int next = (data.summonMode() + 1) % 3;
                CabinetData.set(cabinet, data.withSummonMode(next));
                player.displayClientMessage(Component.translatable("message.slashblade_casket.mode." + next), true);
            }
            player.playSound(SoundEvents.ENCHANTMENT_TABLE_USE, 0.8F, 1.15F);
            if (level instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.ENCHANT,
                        player.getX(), player.getY() + 1.0, player.getZ(), 24, 0.45, 0.65, 0.45, 0.05);
            }
        }
        return InteractionResultHolder.sidedSuccess(spirit, level.isClientSide);
    }

    /**
     * The main hand is checked before the offhand, then the main inventory; the first match is
     * modified.
     */
    private static ItemStack findCabinet(Player player) {
        if (player.getMainHandItem().is(ModItems.SWORD_CABINET.get())) return player.getMainHandItem();
        if (player.getOffhandItem().is(ModItems.SWORD_CABINET.get())) return player.getOffhandItem();
        for (ItemStack stack : player.getInventory().items) if (stack.is(ModItems.SWORD_CABINET.get())) return stack;
        return ItemStack.EMPTY;
    }
}
