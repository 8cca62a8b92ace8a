/*
 * Handles right-clicking a maid with this item on the server. A maid with favorability level 3 or
 * higher is saved through ThroneStorage.write, using the player's registry access. Her normal
 * inventory is then emptied onto the ground, one book is used up, the write-throne criterion fires
 * for the player and a chat message names her. The client only reports success. All world changes
 * come from the server branch.
 */
package cn.ixvemex.generated.modf9eb8b1b.item;

import cn.ixvemex.generated.modf9eb8b1b.content.ModContent;
import cn.ixvemex.generated.modf9eb8b1b.spirit.ThroneStorage;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Right-click with {@code history_book} on a maid at favorability level 3+.
 * Stores the maid in {@link ThroneStorage}, drops the maid's normal inventory
 * onto the ground, consumes the book and triggers the write-throne criterion.
 */
public class HistoryBookItem extends Item {

    public HistoryBookItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Targets that are not maids pass, so the item does nothing to them and other handling can
        // run.
        if (!(target instanceof EntityMaid maid)) return InteractionResult.PASS;
        // The client side returns SUCCESS without side effects; storage, drops and consumption
        // happen only on the server.
        if (player.level().isClientSide) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        int lvl = maid.getFavorabilityManager().getLevel();
        // Levels 0 to 2 are refused with a red action-bar message (the true flag) and FAIL,
        // leaving the book and the maid untouched.
        if (lvl < 3) {
            sp.displayClientMessage(Component.translatable("mod_f9eb8b1b.msg.favor_low")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        try {
            // Writing comes first, so an IOException skips the drops, the book consumption and the
            // criterion, and only the error message is shown.
            ThroneStorage.write(maid, sp.level().registryAccess());
            // Drop the maid's inventory onto the ground.
            dropNormalInventory(maid);
            stack.shrink(1);
            ModContent.WRITE_THRONE.trigger(sp);
            sp.displayClientMessage(Component.translatable("mod_f9eb8b1b.msg.written", maid.getDisplayName()), false);
        } catch (java.io.IOException e) {
            sp.displayClientMessage(Component.translatable("mod_f9eb8b1b.msg.write_error")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
        }
        // CONSUME is returned after both a successful write and a failed one.
        return InteractionResult.CONSUME;
    }

    private static void dropNormalInventory(EntityMaid maid) {
        var inv = maid.getMaidInv();
        // Each non-empty slot is set to EMPTY and its stack is spawned as an item entity 0.6
        // blocks above the maid's position; empty slots are skipped.
        for (int i = 0; i < inv.getSlots(); i++) {
            net.minecraft.world.item.ItemStack s = inv.getStackInSlot(i);
            if (s.isEmpty()) continue;
            inv.setStackInSlot(i, net.minecraft.world.item.ItemStack.EMPTY);
            net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(
                    maid.level(), maid.getX(), maid.getY() + 0.6, maid.getZ(), s);
            maid.level().addFreshEntity(drop);
        }
    }

}
