// Stand-in for Minecraft's LootItemRandomChanceWithLootingCondition: a chance, raised per level of
// the killer's looting.
package net.minecraft.world.level.storage.loot.predicates;

public record LootItemRandomChanceWithLootingCondition(float percent, float lootingMultiplier) implements LootItemCondition {
    public static LootItemCondition.Builder randomChanceAndLootingBoost(float percent, float lootingMultiplier) {
        return () -> new LootItemRandomChanceWithLootingCondition(percent, lootingMultiplier);
    }

    @Override
    public String toString() {
        return "chance " + percent + " + " + lootingMultiplier + " per looting";
    }

    /** The chance without a killer's looting (the context carries no killer). */
    @Override
    public boolean test(net.minecraft.world.level.storage.loot.LootContext context) {
        return context.getRandom().nextFloat() < percent;
    }
}
