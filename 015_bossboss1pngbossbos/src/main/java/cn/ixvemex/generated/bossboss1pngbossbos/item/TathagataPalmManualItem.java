package cn.ixvemex.generated.bossboss1pngbossbos.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

/**
 * Base item for 如来神掌之书籍. When Curios is present, {@link #create}
 * returns the Curios variant instead.
 */
public class TathagataPalmManualItem extends Item {
    public TathagataPalmManualItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // Pulsing between dark gold and gold.
        tooltip.add(DynamicTooltip.pulse(Component.m_237115_("item.boss_boss_1_png_boss_bos.tathagata_palm_manual.desc"),
                3, 0x8A6A1F, 0xFFD34E));
        tooltip.add(Component.m_237115_("item.boss_boss_1_png_boss_bos.tathagata_palm_manual.key").m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Factory isolating any class-loading dependency on Curios: the Curios
     * version is only instantiated when the mod is present, so the mod loads
     * cleanly with or without Curios installed.
     */
    public static Item create(Properties properties) {
        // Instantiation is inside the isLoaded check so the Curios interface is never resolved
        // without Curios.
        if (ModList.get().isLoaded(TathagataPalmManualItems.CURIOS_MOD_ID)) {
            try {
                return new TathagataPalmManualCurioItem(properties);
            } catch (Throwable ignored) {
                // Fall back to the plain item.
            }
        }
        return new TathagataPalmManualItem(properties);
    }
}
