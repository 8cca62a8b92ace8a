package com.brisarel;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Per-curse trials of the cursed ring. Each curse has a progress counter with a fixed target;
 * once the target is reached, offering the curse's item reverses it.
 */
public final class CurseRingTrial {

    /** NBT key of the compound holding the per-curse trial counters. */
    public static final String TAG_TRIALS = "EternityRingTrials";

    /** Items taken per offering. */
    public static final int OFFERING_COUNT = 1;

    private CurseRingTrial() {
    }

    /** How much progress each curse's trial needs. */
    public static int targetOf(CurseRing.Curse curse) {
        return switch (curse) {
            // Units depend on how each trial is advanced; these are only the counts reached
            // through advance.
            case LATE_PAYMENT -> 60;
            case BORROWED_TIME -> 25;
            case RESONANCE -> 15;
            case LONE_SHADE -> 1800;
            case DISPLACED -> 25;
            case PICKERS_TOLL -> 800;
            case HOLLOW_HUNGER -> 50;
            case ATAVISM -> 80;
            case CHAINED -> 50;
        };
    }

    public static String failureKey(CurseRing.Curse curse) {
        return "trial.eternity.ring." + curse.id + ".fail";
    }

    public static String progressKey(CurseRing.Curse curse) {
        return "trial.eternity.ring." + curse.id;
    }

    /** The item that has to be offered to reverse a curse. */
    public static ItemStack offeringFor(CurseRing.Curse curse) {
        return switch (curse) {
            case LATE_PAYMENT -> new ItemStack(ModItems.SPACETIME_STEEL.get(), OFFERING_COUNT);
            // BORROWED_TIME and CHAINED take the same offering item.
            case BORROWED_TIME -> new ItemStack(ModItems.VOID_STEEL.get(), OFFERING_COUNT);
            case RESONANCE -> new ItemStack(ModItems.IMMORTAL_SPRING.get(), OFFERING_COUNT);
            case LONE_SHADE -> new ItemStack(ModItems.LUMEN_RING.get(), OFFERING_COUNT);
            case DISPLACED -> new ItemStack(ModItems.CALM_WIND_PEARL.get(), OFFERING_COUNT);
            case PICKERS_TOLL -> new ItemStack(ModItems.GATHERING_BELT.get(), OFFERING_COUNT);
            case HOLLOW_HUNGER -> new ItemStack(ModItems.CHRONO_SAND.get(), OFFERING_COUNT);
            case ATAVISM -> new ItemStack(ModItems.SPACETIME_ANCHOR.get(), OFFERING_COUNT);
            case CHAINED -> new ItemStack(ModItems.VOID_STEEL.get(), OFFERING_COUNT);
        };
    }

    /**
     * The first unreversed curse whose trial is completed, in ring order, or null if none is.
     */
    public static CurseRing.Curse firstReady(ItemStack stack) {
        // Curses are checked in enum order, so an earlier ready curse is always offered before a
        // later one.
        for (CurseRing.Curse curse : CurseRing.Curse.values()) {
            if (CurseRing.isReversed(stack, curse)) continue;
            if (isComplete(stack, curse)) return curse;
        }
        return null;
    }

    /**
     * Offers one. Takes it from the inventory (that is the price) and reverses the curse.
     *
     * @return the curse that was reversed, or null when no curse was ready or the player
     *         lacks its offering
     */
    public static CurseRing.Curse offer(Player player, ItemStack stack) {
        CurseRing.Curse curse = firstReady(stack);
        if (curse == null) return null;
        ItemStack payment = offeringFor(curse);
        // Returns null without touching the inventory or the ring when the offering is missing.
        if (!player.m_150109_().m_36063_(payment)) return null;
        // Removes exactly the offering count of items matching the payment, taken from the
        // player's inventory menu.
        player.m_150109_().m_36022_(s -> ItemStack.m_150942_(s, payment),
                payment.m_41613_(), player.f_36095_.m_39730_());
        // Payment is taken before the curse is reversed; nothing refunds it if reversing reports
        // no change.
        CurseRing.reverse(stack, curse);
        if (player instanceof ServerPlayer sp) {
            int n = CurseRing.reversedCount(stack);
            // Pitch rises by 0.06 per reversed curse, for example 1.3 after the fifth.
            ModSounds.playTo(sp, ModSounds.CURSE_LIFTED, 0.9F, 1.0F + 0.06F * n); // higher with each one lifted
        }
        // Removing the counter makes progress read 0 afterwards, which is harmless since reversed
        // curses are skipped.
        writeTrials(stack).m_128473_(curse.id); // the finished trial's counter is no longer needed
        return curse;
    }

    // Progress lives on the ItemStack, in one compound.

    private static CompoundTag readTrials(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Returns null rather than creating the compound, so reading never adds tags to a stack.
        if (tag == null || !tag.m_128441_(TAG_TRIALS)) return null;
        return tag.m_128469_(TAG_TRIALS);
    }

    /**
     * Creates both the stack tag and the trials compound on demand; callers write into the
     * returned compound.
     */
    private static CompoundTag writeTrials(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(TAG_TRIALS)) tag.m_128365_(TAG_TRIALS, new CompoundTag());
        return tag.m_128469_(TAG_TRIALS);
    }

    public static int progress(ItemStack stack, CurseRing.Curse curse) {
        if (stack.m_41619_()) return 0;
        CompoundTag trials = readTrials(stack);
        return trials == null ? 0 : trials.m_128451_(curse.id);
    }

    /**
     * The stack is ignored; every ring shares the fixed targets.
     */
    public static int target(ItemStack stack, CurseRing.Curse curse) {
        return targetOf(curse);
    }

    /**
     * Advances a trial, capped at its target.
     *
     * @return {@code true} when this call brings the trial to its target
     */
    public static boolean advance(ItemStack stack, CurseRing.Curse curse, int amount) {
        // Empty stacks and non-positive amounts never change progress or report completion.
        if (stack.m_41619_() || amount <= 0) return false;
        int prev = progress(stack, curse);
        int goal = targetOf(curse);
        // A trial already at its target reports false, so completion is signalled only once.
        if (prev >= goal) return false;
        // Clamped to the goal, for example progress 55 plus 10 on LATE_PAYMENT stores 60, not 65.
        int next = Math.min(goal, prev + amount);
        writeTrials(stack).m_128405_(curse.id, next);
        return next >= goal;
    }

    public static boolean isComplete(ItemStack stack, CurseRing.Curse curse) {
        return progress(stack, curse) >= targetOf(curse);
    }

    /** Resets one trial's progress to zero. */
    public static void fail(ItemStack stack, CurseRing.Curse curse) {
        if (stack.m_41619_()) return;
        // Writes an explicit 0, creating the trials compound if it did not exist.
        writeTrials(stack).m_128405_(curse.id, 0);
    }

    /** Clears the progress of all trials. */
    public static void resetAll(ItemStack stack) {
        if (stack.m_41619_()) return;
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TAG_TRIALS)) {
            // Drops every counter at once; reversed curses are stored under a different key and
            // stay reversed.
            tag.m_128473_(TAG_TRIALS);
        }
    }

    /**
     * Lists the progress of every unreversed curse's trial.
     *
     * @param expanded whether to also show how each trial advances and what fails it
     */
    public static void appendTooltip(ItemStack stack, List<Component> tooltip, boolean expanded) {
        boolean shown = false;
        for (CurseRing.Curse curse : CurseRing.Curse.values()) {
            if (CurseRing.isReversed(stack, curse)) continue;
            // The heading is added only before the first unreversed curse, so a complete ring gets
            // none.
            if (!shown) {
                tooltip.add(Component.m_237115_("tooltip.eternity.curse_ring.trials")
                        .m_130940_(ChatFormatting.DARK_GRAY));
                shown = true;
            }
            int got = progress(stack, curse);
            int goal = targetOf(curse);
            MutableComponent line = Component.m_237113_("  ")
                    .m_7220_(Component.m_237115_("curse.eternity.ring." + curse.id))
                    .m_7220_(Component.m_237113_(" " + got + "/" + goal)
                            .m_130940_(got > 0 ? ChatFormatting.YELLOW : ChatFormatting.DARK_GRAY));
            tooltip.add(line.m_130940_(ChatFormatting.GRAY));
            if (expanded) {
                tooltip.add(Component.m_237110_("tooltip.eternity.curse_ring.how",
                                Component.m_237115_(progressKey(curse)))
                        .m_130940_(ChatFormatting.AQUA));
                tooltip.add(Component.m_237110_("tooltip.eternity.curse_ring.avoid",
                                Component.m_237115_(failureKey(curse)))
                        .m_130940_(ChatFormatting.DARK_RED));
            }
        }
    }
}
