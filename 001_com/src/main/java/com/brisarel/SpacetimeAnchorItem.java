package com.brisarel;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** The Spacetime Anchor relic. Can be worn as a curio or used from the hand. */
public class SpacetimeAnchorItem extends DescribedItem implements ICurioItem {

    /** Item-stack data stamped so tooltips can show cooldown / set state. */
    public static final String TAG_READY_SECONDS = "EternityAnchorReadySeconds";
    /**
     * Both tags are written only by stamp, from server-side player state; statusLine reads them
     * back and treats a missing tag as zero and false.
     */
    public static final String TAG_SET = "EternityAnchorSet";

    /** An endgame relic — it may only be unequipped when the guard allows it. */
    @Override
    public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
        return EndgameCurioGuard.mayUnequip();
    }

    public SpacetimeAnchorItem(Item.Properties properties, String... descriptionKeys) {
        super(properties, descriptionKeys);
    }

    // ---- active use (hand mode) --------------------------------------------

    /**
     * Manual activation. Three phases: no anchor yet -> mark the spot; anchor set and off
     * cooldown -> rewind to it; anchor set but on cooldown -> move the anchor to where you
     * now stand.
     * @return true if the action was handled.
     */
    public static boolean useManually(ServerPlayer player, ItemStack stack) {
        // The config check comes first, so a disabled anchor neither sets, moves nor rewinds, and
        // the caller sees the action as not handled.
        if (!EternityConfig.get(EternityConfig.ANCHOR_ENABLED)) return false;

        // A Timebound player cannot use an anchor that is already set.
        if (CurseEvents.isTimebound(player) && SpacetimeAnchorState.getAnchor(player) != null) {
            player.displayClientMessage(Component.translatable("message.eternity.anchor_timebound")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
            return false;
        }

        // No anchor yet -> mark the spot, no cooldown.
        if (SpacetimeAnchorState.getAnchor(player) == null) {
            SpacetimeAnchorState.setAnchor(player, SpacetimeAnchorState.snapshot(player));
            player.displayClientMessage(Component.translatable("message.eternity.anchor_set")
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            return true;
        }

        // Rounded up to whole seconds, so 1 to 20 remaining ticks all read as 1 second.
        int left = SpacetimeAnchorState.cooldownLeft(player);
        // Anchor set but still on cooldown -> move the anchor to here instead of rewinding.
        if (left > 0) {
            // While cooling down the anchor is overwritten with the current spot, and the cooldown
            // is left running.
            SpacetimeAnchorState.setAnchor(player, SpacetimeAnchorState.snapshot(player));
            stampAll(player);
            player.displayClientMessage(Component.translatable("message.eternity.anchor_rebound", left)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            return true;
        }
        // Off cooldown -> rewind.
        if (!SpacetimeAnchorState.rewind(player)) return false;
        SpacetimeAnchorState.startCooldown(player, EternityConfig.ANCHOR_COOLDOWN_SECONDS.get());
        // Restamp after the state change so held and worn copies show the new cooldown at once.
        stampAll(player);
        player.displayClientMessage(Component.translatable("message.eternity.anchor_rewound")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    // ---- data stamping ------------------------------------------------------

    public static void stamp(ItemStack stack, ServerPlayer player) {
        // Empty stacks and other items are skipped, so callers may pass any slot without checking
        // it.
        if (stack.isEmpty() || !stack.is(ModItems.SPACETIME_ANCHOR.get())) return;
        CompoundTag tag = stack.getOrCreateTag();
        tag.putInt(TAG_READY_SECONDS, SpacetimeAnchorState.cooldownLeft(player));
        tag.putBoolean(TAG_SET, SpacetimeAnchorState.getAnchor(player) != null);
    }

    /** Stamps every anchor visible on the player (both hands + the worn slot). */
    public static void stampAll(ServerPlayer player) {
        stamp(player.getMainHandItem(), player);
        stamp(player.getOffhandItem(), player);
        // A player may hold the anchor and wear one too; each copy is stamped separately with the
        // same player state.
        stamp(CurioCompat.wornAnchorStack(player), player);
    }

    public static Component statusLine(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        // A stack that was never stamped has no tag and shows the "no anchor" line.
        int left = tag == null ? 0 : tag.getInt(TAG_READY_SECONDS);
        boolean set = tag != null && tag.getBoolean(TAG_SET);
        // Cooldown takes priority over the set flag in the tooltip.
        if (left > 0) {
            return Component.translatable("tooltip.eternity.anchor_cooling", left)
                    .withStyle(ChatFormatting.GRAY);
        }
        return set ? Component.translatable("tooltip.eternity.anchor_ready")
                        .withStyle(ChatFormatting.LIGHT_PURPLE)
                   : Component.translatable("tooltip.eternity.anchor_none")
                        .withStyle(ChatFormatting.DARK_PURPLE);
    }

    public static boolean isWorn(Player player) {
        return CurioCompat.isWearingAnchor(player);
    }
}
