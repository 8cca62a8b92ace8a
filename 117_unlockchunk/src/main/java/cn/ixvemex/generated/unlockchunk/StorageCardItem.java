/*
 * Implements a card item that carries a list of item-and-count entries in a data component and can
 * pour them back into a coin vault. setContents runs every write through merge, which drops empty
 * or non-positive entries and caps each entry at 10000, splitting any overflow into a further
 * entry. restoreInto fills a container in two passes: first topping up matching stacks, then
 * filling empty slots. What does not fit becomes the new card contents. The use, tick, glint and
 * tooltip overrides all read the same component through contents(), so an absent component counts
 * as an empty card everywhere.
 */
package cn.ixvemex.generated.unlockchunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** 保管卡：每种物品最多存 10000 个。右键宝库恢复，单右键查看。 */
public class StorageCardItem extends Item {
    public StorageCardItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns the stored entry list, or an immutable empty list when the card has no contents
     * component, so callers should not try to modify it.
     */
    public static List<StoredItemStack> contents(ItemStack card) {
        return card.getOrDefault(ModRegistries.STORAGE_CONTENTS.get(), List.of());
    }

    /**
     * An empty merged list removes the component instead of storing an empty list, so "no
     * component" is the single form of an empty card that contents(), isFoil and inventoryTick
     * test for.
     */
    public static void setContents(ItemStack card, List<StoredItemStack> entries) {
        List<StoredItemStack> merged = merge(entries);
        if (merged.isEmpty()) {
            card.remove(ModRegistries.STORAGE_CONTENTS.get());
        } else {
            card.set(ModRegistries.STORAGE_CONTENTS.get(), merged);
        }
    }

    /**
     * Builds a fresh card and routes the entries through setContents, so the result is already
     * merged and capped like any other write.
     */
    public static ItemStack create(List<StoredItemStack> entries) {
        ItemStack card = new ItemStack(ModRegistries.STORAGE_CARD.get());
        setContents(card, entries);
        return card;
    }

    /**
     * Plain int sum of all counts; no overflow check is made.
     */
    public static int totalCount(List<StoredItemStack> entries) {
        int total = 0;
        for (StoredItemStack entry : entries) {
            total += entry.count();
        }
        return total;
    }

    /**
     * Folds entries of the same item and components together, keeping each entry at 10000 or less.
     * For example, A×8000 then A×5000: the first becomes A×8000; the second fills it to 10000 and
     * the remaining 3000 become a new A×3000 entry.
     */
    private static List<StoredItemStack> merge(List<StoredItemStack> entries) {
        List<StoredItemStack> merged = new ArrayList<>();
        for (StoredItemStack entry : entries) {
            // Null, empty-item and zero or negative entries are dropped here, so the stored list
            // never contains them.
            if (entry == null || entry.item().isEmpty() || entry.count() <= 0) {
                continue;
            }
            int left = entry.count();
            for (int i = 0; i < merged.size() && left > 0; i++) {
                StoredItemStack current = merged.get(i);
                if (current.matches(entry.item())) {
                    int space = 10000 - current.count();
                    int moved = Math.min(space, left);
                    if (moved > 0) {
                        merged.set(i, new StoredItemStack(current.item(), current.count() + moved));
                        left -= moved;
                    }
                }
            }
            if (left > 0) {
                // The template is saved with count 1 so the real amount lives only in the entry's
                // count field.
                merged.add(new StoredItemStack(entry.item().copyWithCount(1), left));
            }
        }
        return merged;
    }

    /**
     * moved is the number of items placed into the container; leftover holds the entries, or parts
     * of them, that did not fit.
     */
    public record RestoreResult(int moved, List<StoredItemStack> leftover) {
    }

    /** 尽可能把 entries 写入 container（普通箱子 / 宝库）；返回移动数量和剩余仓库。 */
    public static RestoreResult restoreInto(Container container, List<StoredItemStack> entries) {
        // Each entry is handled on its own, and a partly placed entry keeps only its unplaced
        // amount in leftover.
        List<StoredItemStack> leftover = new ArrayList<>();
        int moved = 0;
        for (StoredItemStack entry : entries) {
            int left = entry.count();
            // The first pass tops up existing matching stacks before any empty slot is used, so
            // items merge into what is already there.
            for (int slot = 0; slot < container.getContainerSize() && left > 0; slot++) {
                ItemStack existing = container.getItem(slot);
                if (existing.isEmpty() || !entry.matches(existing)) {
                    continue;
                }
                // Room is measured against the container's own stack limit for that item, not
                // against the card's 10000 cap.
                int space = container.getMaxStackSize(existing) - existing.getCount();
                if (space > 0) {
                    int amount = Math.min(space, left);
                    existing.grow(amount);
                    left -= amount;
                    moved += amount;
                    container.setChanged();
                }
            }
            // The second pass fills empty slots with new stacks of up to the container's limit per
            // slot.
            for (int slot = 0; slot < container.getContainerSize() && left > 0; slot++) {
                if (!container.getItem(slot).isEmpty()) {
                    continue;
                }
                int amount = Math.min(container.getMaxStackSize(entry.item()), left);
                // A non-positive limit means nothing can be placed, so the remaining slots are
                // skipped.
                if (amount <= 0) {
                    break;
                }
                container.setItem(slot, entry.item().copyWithCount(amount));
                left -= amount;
                moved += amount;
            }
            if (left > 0) {
                leftover.add(new StoredItemStack(entry.item().copyWithCount(1), left));
            }
        }
        return new RestoreResult(moved, leftover);
    }

    /** 对准宝库右键：恢复仓库到宝库；装不下的留在卡里；全空则卡被消耗。 */
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Level level = context.getLevel();
        // Only a block entity of the coin-vault type is handled; any other clicked block falls
        // through to normal use.
        if (!(level.getBlockEntity(context.getClickedPos()) instanceof CoinVaultBlockEntity vault)) {
            return InteractionResult.PASS;
        }
        List<StoredItemStack> entries = contents(stack);
        if (entries.isEmpty()) {
            return InteractionResult.PASS;
        }
        Player player = context.getPlayer();
        // On the client side SUCCESS is returned without changing anything, while the server does
        // the actual transfer.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        RestoreResult result = restoreInto(vault.getContainer(), entries);
        // The card keeps whatever did not fit; when nothing is left, setContents strips the
        // component and the hand is then emptied, so the card is used up.
        setContents(stack, result.leftover());
        if (result.leftover().isEmpty()) {
            player.setItemInHand(context.getHand(), ItemStack.EMPTY);
        }
        player.getInventory().setChanged();
        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8F, 1.3F);
        serverLevel.sendParticles(CoinVaultBlock.GOLD_DUST, player.getX(), player.getY() + 1.0, player.getZ(),
                12, 0.3, 0.4, 0.3, 0.02);
        serverPlayer.displayClientMessage(restoreMessage(result), true);
        return InteractionResult.SUCCESS;
    }

    /**
     * The colour and key depend on the outcome: nothing moved is red "full", all moved is green
     * "consumed", and some moved with some left is yellow "partial", which carries both numbers.
     */
    private static net.minecraft.network.chat.Component restoreMessage(RestoreResult result) {
        int left = totalCount(result.leftover());
        String modId = "unlockchunk";
        if (result.moved() <= 0) {
            return net.minecraft.network.chat.Component.translatable("msg." + modId + ".storage_card.full")
                    .withStyle(net.minecraft.ChatFormatting.RED);
        }
        if (left <= 0) {
            return net.minecraft.network.chat.Component.translatable("msg." + modId + ".storage_card.consumed", result.moved())
                    .withStyle(net.minecraft.ChatFormatting.GREEN);
        }
        return net.minecraft.network.chat.Component.translatable("msg." + modId + ".storage_card.partial",
                result.moved(), left).withStyle(net.minecraft.ChatFormatting.YELLOW);
    }

    /** 单右键：在聊天栏列出所有仓库条目。 */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Listing and removing the card happen only on the server; the client just reports
        // success.
        if (player instanceof ServerPlayer serverPlayer) {
            List<StoredItemStack> entries = contents(stack);
            String modId = "unlockchunk";
            // A card with no contents is taken from the hand, and an empty stack is returned in
            // its place.
            if (entries.isEmpty()) {
                player.setItemInHand(hand, ItemStack.EMPTY);
                player.getInventory().setChanged();
                player.displayClientMessage(net.minecraft.network.chat.Component.translatable("msg." + modId + ".storage_card.empty_vanished")
                        .withStyle(net.minecraft.ChatFormatting.GRAY), true);
                return InteractionResultHolder.success(ItemStack.EMPTY);
            }
            // The header line shows the entry count and the total items. One gray line follows per
            // entry, and a hint line comes last; these go to chat, not the action bar.
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable("msg." + modId + ".storage_card.view_total",
                    entries.size(), totalCount(entries)).withStyle(net.minecraft.ChatFormatting.GOLD), false);
            for (StoredItemStack entry : entries) {
                player.displayClientMessage(net.minecraft.network.chat.Component.translatable("msg." + modId + ".storage_card.view_line",
                        entry.item().getHoverName(), entry.count()).withStyle(net.minecraft.ChatFormatting.GRAY), false);
            }
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable("msg." + modId + ".storage_card.view_hint")
                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY), false);
            return InteractionResultHolder.success(stack);
        }
        return InteractionResultHolder.success(stack);
    }

    /** 服务端：非创造模式下，空的保管卡会从背包中移除。 */
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Runs only on the server, for players not in creative mode, so creative players can keep
        // empty cards.
        if (level.isClientSide || !(entity instanceof Player player) || player.isCreative()) {
            return;
        }
        if (!contents(stack).isEmpty()) {
            return; // 有仓库时不自动消失
        }
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            // Uses an identity comparison to find the exact stack object being ticked, so an
            // equal-looking card in another slot is left alone.
            if (inventory.getItem(slot) == stack) {
                inventory.setItem(slot, ItemStack.EMPTY);
                inventory.setChanged();
                return;
            }
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Loaded cards get the enchantment glint and empty ones do not.
        return !contents(stack).isEmpty();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<net.minecraft.network.chat.Component> tooltip, TooltipFlag flag) {
        String modId = "unlockchunk";
        List<StoredItemStack> entries = contents(stack);
        if (entries.isEmpty()) {
            tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip." + modId + ".storage_card.empty")
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
        } else {
            tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip." + modId + ".storage_card.total",
                    entries.size(), totalCount(entries)).withStyle(net.minecraft.ChatFormatting.GOLD));
            // Only the first five entries are listed. For example, 8 entries show 5 lines plus a
            // "more" line with the value 3.
            int shown = Math.min(entries.size(), 5);
            for (int i = 0; i < shown; i++) {
                StoredItemStack entry = entries.get(i);
                tooltip.add(net.minecraft.network.chat.Component.literal("· ")
                        .append(entry.item().getHoverName())
                        .append(" ×" + entry.count())
                        .withStyle(net.minecraft.ChatFormatting.GRAY));
            }
            if (entries.size() > shown) {
                tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip." + modId + ".storage_card.more",
                        entries.size() - shown).withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            }
        }
        tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip." + modId + ".storage_card.hint")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
    }
}
