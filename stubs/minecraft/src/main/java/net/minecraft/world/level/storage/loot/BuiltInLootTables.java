// Stand-in for Minecraft's BuiltInLootTables: the ids of the vanilla loot tables that mods name.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public final class BuiltInLootTables {
    public static final ResourceLocation ANCIENT_CITY = ResourceLocation.withDefaultNamespace("chests/ancient_city");

    private BuiltInLootTables() {
    }
}
