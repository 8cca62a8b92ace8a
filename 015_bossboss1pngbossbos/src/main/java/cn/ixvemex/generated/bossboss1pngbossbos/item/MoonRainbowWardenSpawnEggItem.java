/*
 * Spawn egg for the moon_rainbow_warden entity that passes null as its type to the superclass and
 * instead resolves the type from ForgeRegistries.ENTITY_TYPES by ENTITY_ID whenever getDefaultType
 * is called. The feature-flag override reuses that lookup, and the tooltip override appends a
 * rainbow-styled description line after the superclass entries.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class MoonRainbowWardenSpawnEggItem extends SpawnEggItem {
    private static final ResourceLocation ENTITY_ID = ResourceLocation.fromNamespaceAndPath("boss_boss_1_png_boss_bos", "moon_rainbow_warden");

    public MoonRainbowWardenSpawnEggItem(int backgroundColor, int highlightColor, Item.Properties properties) {
        super(null, backgroundColor, highlightColor, properties);
    }

    @Override
    protected EntityType<?> getDefaultType() {
        return ForgeRegistries.ENTITY_TYPES.getValue(ENTITY_ID);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(DynamicTooltip.rainbow(Component.m_237115_("item.boss_boss_1_png_boss_bos.moon_rainbow_warden_spawn_egg.desc"), 0));
    }

    @Override
    public FeatureFlagSet m_245183_() {
        EntityType<?> type = getDefaultType();
        // The null check covers an id that resolves to no type; in that case a fixed FeatureFlags
        // constant is returned instead of dereferencing null.
        return type != null ? type.m_245183_() : FeatureFlags.f_244377_;
    }
}
