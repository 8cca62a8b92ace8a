// Stand-in for Minecraft's TooltipFlag: whether a tooltip shows its advanced lines (F3+H).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
