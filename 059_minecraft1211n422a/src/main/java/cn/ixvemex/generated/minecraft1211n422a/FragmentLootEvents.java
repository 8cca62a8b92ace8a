/*
 * Adds this mod's fragment and casket items to vanilla loot. addChestLoot appends extra pools to
 * every minecraft chests/ table as it loads. addWitchDrops adds rare drops when iron golems,
 * wardens and witches die. Both are instance methods for registration as event listeners. A chest
 * table gets one roll per added pool, and a death gets one independent roll per drop type.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

public final class FragmentLootEvents {
    public void addChestLoot(LootTableLoadEvent event) {
        if (!event.getName().getNamespace().equals("minecraft")
                || !event.getName().getPath().startsWith("chests/")) return;
        // Each grade pool is tried separately, so one chest can gain lesser, medium and advanced
        // fragments together. Lesser fragments appear in 5.8% of generated chests.
        addGradePool(event, "lesser", 0.058F);
        addGradePool(event, "medium", 0.015F);
        addGradePool(event, "advanced", 0.005F);
        // A fourth pool adds a cracked ancient casket with a 0.1% chance.
        LootPool brokenCasket = LootPool.lootPool().name("dimensional_mana_cracked_ancient_casket")
                .setRolls(ConstantValue.exactly(1)).when(LootItemRandomChanceCondition.randomChance(0.001F))
                .add(LootItem.lootTableItem(GeneratedMod.MOD_ITEMS.get("cracked_ancient_casket").get()))
                .build();
        event.getTable().addPool(brokenCasket);
    }
    private static void addGradePool(LootTableLoadEvent event, String grade, float chance) {
        var pool = LootPool.lootPool().name("dimensional_mana_" + grade + "_fragments")
                .setRolls(ConstantValue.exactly(1)).when(LootItemRandomChanceCondition.randomChance(chance));
        // Entries are added without weights, so they share equal weight and the pool picks one
        // fragment of the grade uniformly.
        for (String id : MagicFragments.idsForGrade(grade)) pool.add(LootItem.lootTableItem(GeneratedMod.MOD_ITEMS.get(id).get()));
        event.getTable().addPool(pool.build());
    }

    public void addWitchDrops(LivingDropsEvent event) {
        var entity = event.getEntity();
        // Drops are built on the logical server only.
        if (entity.level().isClientSide) return;
        if (entity instanceof IronGolem && entity.getRandom().nextFloat() < 0.0015F) {
            addDrop(event, entity, new ItemStack(GeneratedMod.MOD_ITEMS.get("rough_magic_component").get()));
        }
        if (entity instanceof Warden && entity.getRandom().nextFloat() < 0.20F) {
            addDrop(event, entity, new ItemStack(GeneratedMod.MOD_ITEMS.get("cracked_ancient_casket").get()));
        }
        // Witches that are WanderingWitch instances get no fragment rolls.
        if (!(entity instanceof Witch witch) || witch instanceof WanderingWitch) return;
        rollDrop(event, witch, "lesser", 0.085F, 1, 3);
        rollDrop(event, witch, "medium", 0.0095F, 1, 2);
        rollDrop(event, witch, "advanced", 0.0002F, 1, 1);
    }
    private static void rollDrop(LivingDropsEvent event, Witch witch, String grade, float chance, int min, int max) {
        // nextFloat lies in [0,1), so a chance of 0.085 succeeds on 8.5% of deaths. The stack size
        // comes from MagicFragments.randomStack between min and max.
        if (witch.getRandom().nextFloat() >= chance) return;
        addDrop(event, witch, MagicFragments.randomStack(grade, min, max, witch.getRandom()));
    }
    /**
     * Creates the item at the entity's position with the default pickup delay and adds it to the
     * event's drop list, so it spawns together with the normal drops.
     */
    private static void addDrop(LivingDropsEvent event, LivingEntity entity, ItemStack stack) {
        var drop = new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(), stack);
        drop.setDefaultPickUpDelay();
        event.getDrops().add(drop);
    }
}
