// Stand-in for Minecraft's SetItemCountFunction: sets the given stack's count.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/**
 * Only records the count, unlike Minecraft's, which also sets the count of the stack it is given.
 */
public record SetItemCountFunction(NumberProvider value) implements LootItemFunction {
    public static LootItemFunction.Builder setCount(NumberProvider value) {
        return () -> new SetItemCountFunction(value);
    }

    @Override
    public String toString() {
        return "count " + value;
    }
}
