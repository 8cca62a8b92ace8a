/*
 * Spawn egg that looks up its entity type by registry id on each call rather than holding a type,
 * so the item does not need the entity type object when it is built.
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

public class LegendaryWitherSpawnEggItem extends SpawnEggItem {
    private static final ResourceLocation ENTITY_ID = new ResourceLocation("boss_boss_1_png_boss_bos", "legendary_wither");

    public LegendaryWitherSpawnEggItem(Item.Properties properties) {
        // A null type is passed to super and getDefaultType supplies the type instead. The two
        // ints are the egg's two colors.
        super(null, 0x151020, 0xA84DFF, properties);
    }

    @Override
    protected EntityType<?> getDefaultType() {
        // The registry is looked up on every call and can return null when the id is absent, which
        // the feature-flag method below guards against.
        return ForgeRegistries.ENTITY_TYPES.getValue(ENTITY_ID);
    }

    @Override
    public FeatureFlagSet m_245183_() {
        EntityType<?> type = getDefaultType();
        // A null type falls back to a constant set from FeatureFlags instead of being
        // dereferenced.
        return type != null ? type.m_245183_() : FeatureFlags.f_244377_;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("item.boss_boss_1_png_boss_bos.legendary_wither_spawn_egg.desc"));
    }
}
