/*
 * Adds the ancient magic fragment to vanilla loot in two ways: extra single-roll pools on two
 * chest tables, and extra item drops from two boss-like mobs. In ancient city chests the fragment
 * drops at a 4% chance and is further capped per structure by AncientFragmentLimitCondition. In
 * end city treasure it drops at a 1% chance, with no cap, as 1 or 2 items. Elder guardians have an
 * 18% chance to drop one fragment and the ender dragon always drops four. fragment() looks up the
 * item in the mod's registry at each call rather than caching it.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

public final class AncientFragmentLoot {

    public static final String ITEM_ID = "ancient_magic_fragment";

    private static final String ANCIENT_CITY_CHEST = "chests/ancient_city";
    private static final String END_SHIP_CHEST = "chests/end_city_treasure";

    private AncientFragmentLoot() {}

    /**
     * Only tables in the minecraft namespace with an exact path match are changed, and each
     * matching table gets exactly one new pool per load.
     */
    public static void addChestLoot(LootTableLoadEvent event) {
        ResourceLocation id = event.getName();
        if (!id.getNamespace().equals("minecraft")) {
            return;
        }

        if (id.getPath().equals(ANCIENT_CITY_CHEST)) {
            // The random chance comes before the limit condition, so a structure slot is only
            // spent on rolls that have already won the 4% chance.
            event.getTable().addPool(LootPool.lootPool()
                    .name("dimensional_mana_ancient_magic_fragment")
                    .setRolls(ConstantValue.exactly(1.0F))
                    .add(LootItem.lootTableItem(fragment())
                            .when(LootItemRandomChanceCondition.randomChance(0.04F))
                            .when(AncientFragmentLimitCondition::new))
                    .build());
            // Returning here stops the ancient city table from also being tested against the end
            // city path.
            return;
        }

        if (id.getPath().equals(END_SHIP_CHEST)) {
            // The count is drawn uniformly between 1.0 and 2.0 and rounded to a whole number, so a
            // successful roll gives 1 or 2 fragments.
            event.getTable().addPool(LootPool.lootPool()
                    .name("dimensional_mana_end_ship_ancient_magic_fragment")
                    .setRolls(ConstantValue.exactly(1.0F))
                    .add(LootItem.lootTableItem(fragment())
                            .when(LootItemRandomChanceCondition.randomChance(0.01F))
                            .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0F, 2.0F))))
                    .build());
        }
    }

    /**
     * Runs on the server only, so drops are never added on the client. An elder guardian that
     * fails the 0.18 roll falls through to the EnderDragon check, which it cannot match, so it
     * drops nothing extra.
     */
    public static void addEntityDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide) {
            return;
        }
        // The roll uses the dying entity's own random source, not a loot context.
        RandomSource random = entity.getRandom();
        if (entity instanceof ElderGuardian && random.nextFloat() < 0.18F) {
            addDrop(event, entity, new ItemStack(fragment(), 1));
        } else if (entity instanceof EnderDragon) {
            addDrop(event, entity, new ItemStack(fragment(), 4));
        }
    }

    private static Item fragment() {
        return GeneratedMod.MOD_ITEMS.get(ITEM_ID).get();
    }

    /**
     * The drop is placed one block above the entity's feet and added to the event's drop list, so
     * it goes through the same drop handling as the entity's normal loot.
     */
    private static void addDrop(LivingDropsEvent event, LivingEntity entity, ItemStack stack) {
        ItemEntity drop = new ItemEntity(
                entity.level(), entity.getX(), entity.getY() + 1.0D, entity.getZ(), stack
        );
        drop.setDefaultPickUpDelay();
        event.getDrops().add(drop);
    }
}
