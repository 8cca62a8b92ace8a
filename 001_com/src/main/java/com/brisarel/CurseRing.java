package com.brisarel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

/**
 * The cursed ring's state. Nine curses sit on one item; each can be reversed into a blessing,
 * and the ring {@linkplain #isComplete is complete} once all of them are.
 *
 * <p>Reversed curses are stored as a bit mask on the stack, one bit per curse ordinal.
 */
public final class CurseRing {

    /** NBT key of the reversed-curse bit mask. */
    public static final String TAG_REVERSED = "EternityRingReversed";

    /** The nine curses, each with the colour its tooltip line uses. */
    public enum Curse {
        /**
         * Enum order is persisted: each curse's bit is 1 << ordinal, so reordering, inserting or
         * removing constants remaps existing masks on saved stacks.
         */
        LATE_PAYMENT("late_payment", ChatFormatting.GOLD),
        BORROWED_TIME("borrowed_time", ChatFormatting.DARK_AQUA),
        RESONANCE("resonance", ChatFormatting.LIGHT_PURPLE),
        LONE_SHADE("lone_shade", ChatFormatting.DARK_GRAY),
        DISPLACED("displaced", ChatFormatting.GRAY),
        PICKERS_TOLL("pickers_toll", ChatFormatting.RED),
        HOLLOW_HUNGER("hollow_hunger", ChatFormatting.DARK_RED),
        ATAVISM("atavism", ChatFormatting.BLUE),
        CHAINED("chained", ChatFormatting.DARK_PURPLE);

        public final String id;
        public final ChatFormatting color;

        Curse(String id, ChatFormatting color) {
            this.id = id;
            this.color = color;
        }

        /**
         * Nine curses use bits 0 to 8; for example CHAINED, ordinal 8, is 256 and a fully reversed
         * ring stores 511.
         */
        public int bit() {
            return 1 << ordinal();
        }

        public String translationKey() {
            return "curse.eternity.ring." + id;
        }

        public String blessingKey() {
            return "blessing.eternity.ring." + id;
        }
    }

    private CurseRing() {
    }

    /**
     * A stack with no tag, or a tag without the key, counts as nothing reversed (mask 0).
     */
    public static int reversedMask(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_(TAG_REVERSED);
    }

    public static boolean isReversed(ItemStack stack, Curse curse) {
        return (reversedMask(stack) & curse.bit()) != 0;
    }

    public static boolean isCursing(ItemStack stack, Curse curse) {
        return !isReversed(stack, curse);
    }

    /**
     * Marks a curse as reversed.
     *
     * @return whether the curse was actually reversed by this call
     */
    public static boolean reverse(ItemStack stack, Curse curse) {
        // Repeated calls are no-ops returning false, so callers can use the result to fire effects
        // once.
        if (isReversed(stack, curse)) return false;
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(TAG_REVERSED, reversedMask(stack) | curse.bit());
        return true;
    }

    /**
     * Mirror of reverse: returns false and leaves the tag untouched when the curse is still
     * cursing.
     */
    public static boolean restore(ItemStack stack, Curse curse) {
        if (!isReversed(stack, curse)) return false;
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(TAG_REVERSED, reversedMask(stack) & ~curse.bit());
        return true;
    }

    /**
     * Counts set bits, so stray bits above the nine curse bits would also be counted.
     */
    public static int reversedCount(ItemStack stack) {
        return Integer.bitCount(reversedMask(stack));
    }

    /** True only when every curse has been reversed. */
    public static boolean isComplete(ItemStack stack) {
        // Compares a count rather than the exact mask, so it relies on only curse bits ever being
        // set.
        return reversedCount(stack) == Curse.values().length;
    }

    /**
     * The progress line followed by one line per curse; a reversed curse is shown as its
     * blessing instead.
     */
    public static List<Component> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // The progress line takes two arguments: reversed count, then total curses, for example 3
        // and 9.
        lines.add(Component.m_237110_("tooltip.eternity.curse_ring.progress",
                reversedCount(stack), Curse.values().length)
                .m_130940_(isComplete(stack) ? ChatFormatting.GOLD : ChatFormatting.DARK_PURPLE));
        for (Curse curse : Curse.values()) {
            boolean reversed = isReversed(stack, curse);
            // A filled star marks a blessing, a hollow star a curse still in force.
            MutableComponent line = Component.m_237113_(reversed ? "  ✦ " : "  ✧ ")
                    .m_7220_(Component.m_237115_(reversed ? curse.blessingKey() : curse.translationKey()));
            lines.add(line.m_130940_(reversed ? ChatFormatting.GOLD : curse.color));
        }
        return lines;
    }

    public static Component warning(ItemStack stack) {
        return Component.m_237115_("tooltip.eternity.curse_ring.hint")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC);
    }
}
