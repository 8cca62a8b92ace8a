/*
 * A spawn egg for the Nailong mob that keeps the Forge spawn-egg behaviour, returns a constant
 * tint and appends two animated tooltip lines.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong;

import cn.ixvemex.generated.bossboss1pngbossbos.item.DynamicTooltip;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;

public final class NailongSpawnEggItem extends ForgeSpawnEggItem {
    public NailongSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int background, int highlight, Item.Properties properties) {
        super(type, background, highlight, properties);
    }

    /**
     * Returns 0xFFFFFF for every layer, so the background and highlight values given to the
     * constructor do not change this result.
     */
    public int m_43211_(int layer) {
        return 0xFFFFFF;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The base lines come first. Then come the description in rainbow form and the note
        // pulsing between 0x7A5A10 and 0xFFE27A, both from translation keys.
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(DynamicTooltip.rainbow(Component.m_237115_("item.boss_boss_1_png_boss_bos.nailong_huhushi_spawn_egg.desc"), 0));
        tooltip.add(DynamicTooltip.pulse(Component.m_237115_("item.boss_boss_1_png_boss_bos.nailong_huhushi_spawn_egg.note"), 40, 0x7A5A10, 0xFFE27A));
    }
}
