// Stand-in for Minecraft's LootItemRandomChanceCondition: a plain chance.
package net.minecraft.world.level.storage.loot.predicates;

/**
 * No getType override here, so the interface's default gives null, unlike Minecraft, where this
 * condition gives its registered random-chance type.
 */
public record LootItemRandomChanceCondition(float probability) implements LootItemCondition {
    public static LootItemCondition.Builder randomChance(float probability) {
        return () -> new LootItemRandomChanceCondition(probability);
    }

    @Override
    public String toString() {
        return "chance " + probability;
    }

    @Override
    public boolean test(net.minecraft.world.level.storage.loot.LootContext context) {
        return context.getRandom().nextFloat() < probability;
    }
}
