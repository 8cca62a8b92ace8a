/*
 * Adds extra loot pools to four vanilla chest tables as Forge fires LootTableLoadEvent for each
 * table it loads. The handler compares the event's table name against four fixed locations and
 * appends pools built by two helpers, which differ only in the item they hold. Each pool has its
 * own name and a random-chance condition, so a matching chest can gain the item independently of
 * its vanilla contents.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.loot;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the FORGE bus so the static handler receives LootTableLoadEvent.
 */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ModChestLoot {
    private static final ResourceLocation ANCIENT_CITY = new ResourceLocation("minecraft", "chests/ancient_city");
    private static final ResourceLocation END_CITY_TREASURE = new ResourceLocation("minecraft", "chests/end_city_treasure");
    private static final ResourceLocation BASTION_TREASURE = new ResourceLocation("minecraft", "chests/bastion_treasure");
    private static final ResourceLocation BASTION_OTHER = new ResourceLocation("minecraft", "chests/bastion_other");

    private ModChestLoot() {
    }

    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        // Only exact name matches add pools; any other table, including other chest tables, passes
        // through unchanged. Ancient city and end city treasure tables get both items, while the
        // two bastion tables get only the template.
        ResourceLocation name = event.getName();
        if (name.equals(ANCIENT_CITY)) {
            // Chances are per pool and independent: here the core appears with chance 0.5 and the
            // template with 0.45, so both show up in the same chest about 0.5 × 0.45 = 0.225 of
            // the time.
            event.getTable().addPool(corePool("magic_sword_core_ancient_city", 0.5F));
            event.getTable().addPool(templatePool("blood_template_ancient_city", 0.45F));
        } else if (name.equals(END_CITY_TREASURE)) {
            event.getTable().addPool(corePool("magic_sword_core_end_city", 0.4F));
            event.getTable().addPool(templatePool("blood_template_end_city", 0.4F));
        } else if (name.equals(BASTION_TREASURE)) {
            event.getTable().addPool(templatePool("blood_template_bastion_treasure", 0.5F));
        } else if (name.equals(BASTION_OTHER)) {
            event.getTable().addPool(templatePool("blood_template_bastion_other", 0.35F));
        }
    }

    /**
     * Builds a named pool whose single entry is the magic sword core, gated by
     * LootItemRandomChanceCondition with the given chance and using a constant value of 1.0F.
     * Callers pass a distinct pool name per table, so the two pools added to one table never share
     * a name.
     */
    private static LootPool corePool(String poolName, float chance) {
        return LootPool.m_79043_()
                .name(poolName)
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(GeneratedMod.MAGIC_SWORD_CORE.get()))
                .m_79082_();
    }

    /**
     * Same construction as corePool, but the entry is the blood smithing template.
     */
    private static LootPool templatePool(String poolName, float chance) {
        return LootPool.m_79043_()
                .name(poolName)
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
                .m_79076_(LootItem.m_79579_(GeneratedMod.BLOOD_SMITHING_TEMPLATE.get()))
                .m_79082_();
    }
}
