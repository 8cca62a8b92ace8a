// Stand-in for Minecraft's MobEffectCategory.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL(net.minecraft.ChatFormatting.BLUE), HARMFUL(net.minecraft.ChatFormatting.RED), NEUTRAL(net.minecraft.ChatFormatting.BLUE);

    private final net.minecraft.ChatFormatting tooltipFormatting;

    MobEffectCategory(net.minecraft.ChatFormatting tooltipFormatting) {
        this.tooltipFormatting = tooltipFormatting;
    }

    /** The colour of the effect's line in a tooltip. */
    public net.minecraft.ChatFormatting getTooltipFormatting() {
        return tooltipFormatting;
    }
}
