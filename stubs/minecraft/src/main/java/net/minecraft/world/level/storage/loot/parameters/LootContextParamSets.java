// Stand-in for Minecraft's LootContextParamSets: the vanilla kinds of loot that the mods name.
package net.minecraft.world.level.storage.loot.parameters;

public final class LootContextParamSets {
    public static final LootContextParamSet BLOCK = new LootContextParamSet("block");
    public static final LootContextParamSet ENTITY = new LootContextParamSet("entity");

    private LootContextParamSets() {
    }
}
