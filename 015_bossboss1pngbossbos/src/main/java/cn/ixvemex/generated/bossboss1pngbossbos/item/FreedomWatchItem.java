/*
 * Plain freedom watch item that appends two translated description lines, gray then aqua, after
 * the default tooltip. Its create factory returns the Curios subclass when that mod is loaded and
 * this class otherwise. Either way the registered item is the same registry entry, and
 * FreedomWatchWear checks for the watch by that item rather than by class.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

public class FreedomWatchItem extends Item {
    public FreedomWatchItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("item.boss_boss_1_png_boss_bos.freedom_watch.desc").m_130940_(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.boss_boss_1_png_boss_bos.freedom_watch.desc2").m_130940_(net.minecraft.ChatFormatting.AQUA));
    }

    public static Item create(Item.Properties properties) {
        // Any Throwable while building the Curios variant, such as a missing API class, is
        // swallowed, and the plain item is returned instead.
        if (ModList.get().isLoaded("curios")) {
            try {
                return new FreedomWatchCurioItem(properties);
            } catch (Throwable ignored) {
                // Fall back to the plain item if the Curios variant cannot be created.
            }
        }

        return new FreedomWatchItem(properties);
    }
}
