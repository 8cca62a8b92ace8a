/*
 * An item whose overridden m_7626_ builds a new random name on every call, mixing characters from
 * a fixed pool with random formatting. Its tooltip adds two fixed translated lines.
 */
package com.brisarel;

import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class LawPrecipitateItem extends Item {

    /**
     * Character pool for randomName; each position is one char, because charAt picks a single
     * index.
     */
    private static final String GLYPHS =
            "\u16a0\u16a2\u16a6\u16a8\u16b1\u16b2\u16b7\u16b9\u16ba\u16c3\u16c7\u16c8\u16c9\u16ca\u16cf\u16d2\u16d6\u16d7\u16da\u16dc\u16de\u16df" +
            "\u203b\u2042\u205c\u2318\u232c\u235f\u2394\u23c3\u23da\u29eb\u29c9\u27c1\u27d2\u2a33\u2a55\u2aa7\u2af0\u2b12\u2bd1" +
            "\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ad\u30af\u30b1\u30b3\u30b5\u30b7\u30b9\u30bb\u30bd\u30bf\u30c1\u30c4\u30c6\u30c8" +
            "\u2f00\u2f01\u2f02\u2f03\u2f04\u2f05\u2f06\u2f07\u2f08\u2f09\u2f0a\u2f0b\u2f0c\u2f0d\u2f0e\u2f0f\u2f10\u2f11\u2f12\u2f13";

    /**
     * One shared Random created without a seed, so names differ between calls and between runs.
     */
    private static final Random RANDOM = new Random();

    public LawPrecipitateItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return randomName();
    }

    public static MutableComponent randomName() {
        // Name length is 6 to 10 characters, since nextInt(5) returns 0 to 4.
        int len = 6 + RANDOM.nextInt(5);
        MutableComponent out = Component.m_237119_();
        for (int i = 0; i < len; i++) {
            char c = GLYPHS.charAt(RANDOM.nextInt(GLYPHS.length()));
            MutableComponent piece = Component.m_237113_(String.valueOf(c));
            if (RANDOM.nextBoolean()) {
                piece = piece.m_130940_(ChatFormatting.OBFUSCATED);
            }
            out.m_7220_(piece);
        }
        return out.m_130940_(ChatFormatting.LIGHT_PURPLE);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    /**
     * Both lines are added whether or not a level is present, and the stack and flag are not read.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.eternity.law_precipitate.desc.1")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.eternity.law_precipitate.desc.2")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
