// Stand-in for Forge's IGlobalLootModifier: changes the loot a table rolled; read from data by its codec.
package net.minecraftforge.common.loot;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    /** The modifier's conditions; the stand-in's loot conditions have no codec, so none are read. */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = Codec.unit(new LootItemCondition[0]);

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    Codec<? extends IGlobalLootModifier> codec();
}
