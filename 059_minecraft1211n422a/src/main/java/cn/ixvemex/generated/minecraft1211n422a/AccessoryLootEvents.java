/*
 * Injects extra loot pools into vanilla loot tables as they load, and adds one master-level cleric
 * trade. The piglin bartering table gets two independent chance pools. Every vanilla chest table
 * gets a cloth pool and a silk pool, and their odds depend on whether isSpecialChest accepts the
 * path. Each pool rolls once and yields only if its random-chance condition passes, so the pools
 * never compete with each other or with the table's own pools. Items are fetched from the mod's
 * item map by id through item.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.neoforged.neoforge.common.BasicItemListing;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;

public final class AccessoryLootEvents {

    /**
     * Chances are fractions of one table roll. Special chests give cloth at 8.25% and silk at
     * 1.25%; other chests give 1.25% and 0.25%. Bartering gives cloth at 3.5% and the component at
     * 1.5%.
     */
    private static final float CLOTH_SPECIAL_CHANCE = 0.0825F;
    private static final float CLOTH_OTHER_CHANCE = 0.0125F;
    private static final float SILK_SPECIAL_CHANCE = 0.0125F;
    private static final float SILK_OTHER_CHANCE = 0.0025F;
    private static final float BARTER_CLOTH_CHANCE = 0.035F;
    private static final float BARTER_COMPONENT_CHANCE = 0.015F;

    public void onLootTableLoad(LootTableLoadEvent event) {
        // Tables in any other namespace, including the mod's own, are left untouched.
        if (!event.getName().getNamespace().equals("minecraft")) {
            return;
        }
        String path = event.getName().getPath();
        if (path.equals("gameplay/piglin_bartering")) {
            addBarterPools(event);
            // The early return keeps bartering from also receiving the chest pools.
            return;
        }
        if (!path.startsWith("chests/")) {
            return;
        }
        // For example, chests/village/village_weaponsmith and chests/simple_dungeon are special,
        // while chests/end_city_treasure is not.
        boolean special = isSpecialChest(path);
        addPool(event, "dimensional_mana_magic_cloth",
                special ? CLOTH_SPECIAL_CHANCE : CLOTH_OTHER_CHANCE,
                "magic_cloth", 1, 1);
        addPool(event, "dimensional_mana_magic_silk",
                special ? SILK_SPECIAL_CHANCE : SILK_OTHER_CHANCE,
                "magic_silk", 1, 1);
    }

    /**
     * The dungeon test uses contains, so any chest path with that word anywhere in it qualifies,
     * not only a prefix match.
     */
    private static boolean isSpecialChest(String path) {
        // 村庄箱子、沉船箱子与地牢箱子使用更高的掉落率。
        return path.startsWith("chests/village/") || path.startsWith("chests/shipwreck")
                || path.contains("dungeon");
    }

    /**
     * Both pools are appended, so one barter can yield cloth, the component, both or neither, on
     * top of the vanilla result.
     */
    private void addBarterPools(LootTableLoadEvent event) {
        // 独立概率池：3.5% 出布料，另有独立 1.5% 概率出通用魔能元件。
        LootPool clothPool = LootPool.lootPool()
                .name("dimensional_mana_barter_cloth")
                .setRolls(ConstantValue.exactly(1.0F))
                .when(LootItemRandomChanceCondition.randomChance(BARTER_CLOTH_CHANCE))
                .add(LootItem.lootTableItem(item("magic_cloth"))
                        .apply(SetItemCountFunction.setCount(UniformGenerator.between(2.0F, 4.0F))))
                .build();
        event.getTable().addPool(clothPool);

        LootPool componentPool = LootPool.lootPool()
                .name("dimensional_mana_barter_component")
                .setRolls(ConstantValue.exactly(1.0F))
                .when(LootItemRandomChanceCondition.randomChance(BARTER_COMPONENT_CHANCE))
                .add(LootItem.lootTableItem(item("universal_magic_component")))
                .build();
        event.getTable().addPool(componentPool);
    }

    private static void addPool(LootTableLoadEvent event, String name, float chance,
            String itemId, int min, int max) {
        LootPool.Builder pool = LootPool.lootPool()
                .name(name)
                .setRolls(ConstantValue.exactly(1.0F))
                .when(LootItemRandomChanceCondition.randomChance(chance));
        // When min equals max, no count function is attached and the entry drops a single item;
        // both current callers pass 1 and 1.
        pool.add(min == max
                ? LootItem.lootTableItem(item(itemId))
                : LootItem.lootTableItem(item(itemId))
                        .apply(SetItemCountFunction.setCount(UniformGenerator.between(min, max))));
        event.getTable().addPool(pool.build());
    }

    private static Item item(String id) {
        return GeneratedMod.MOD_ITEMS.get(id).get();
    }

    public void onVillagerTrades(VillagerTradesEvent event) {
        if (event.getType() != VillagerProfession.CLERIC) {
            return;
        }
        // Trade lists are keyed by villager level, and 5 is master. If that level has no list,
        // nothing is added rather than a list being created.
        List<VillagerTrades.ItemListing> master = event.getTrades().get(5);
        if (master == null) {
            return;
        }
        // In NeoForge's BasicItemListing this reads: 32 emeralds for one component, 12 uses before
        // restocking, 30 villager experience and a 0.05 price multiplier.
        master.add(new BasicItemListing(
                32,
                new ItemStack(item("universal_magic_component")),
                12, 30, 0.05F));
    }

}
