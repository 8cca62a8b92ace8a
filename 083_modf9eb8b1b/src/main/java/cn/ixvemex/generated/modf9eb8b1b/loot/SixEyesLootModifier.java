/*
 * Loot modifier that rolls once per generation of the two vanilla End City chest tables. With a
 * 2.5% chance it appends one Six Eyes item. Other tables get back the same list unchanged. Its
 * codec carries only the base loot conditions.
 */
package cn.ixvemex.generated.modf9eb8b1b.loot;

import cn.ixvemex.generated.modf9eb8b1b.content.ModContent;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.LootModifier;

/** 2.5% chance to add a Six Eyes item on End City chest loot. */
public class SixEyesLootModifier extends LootModifier {
    public static final MapCodec<SixEyesLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst)
            .apply(inst, SixEyesLootModifier::new));

    private static final float CHANCE = 0.025f;
    /**
     * Matching uses full ids in the minecraft namespace, so only these two exact tables qualify,
     * not tables that merely share a path prefix.
     */
    private static final Set<ResourceLocation> END_CITY_TABLES = Set.of(
            ResourceLocation.withDefaultNamespace("chests/end_city_treasure"),
            ResourceLocation.withDefaultNamespace("chests/end_city_supply")
    );

    protected SixEyesLootModifier(LootItemCondition[] conditionsIn) { super(conditionsIn); }

    @Override
    public MapCodec<? extends LootModifier> codec() { return CODEC; }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (END_CITY_TABLES.contains(context.getQueriedLootTableId())) {
            // A 0.025 threshold on a uniform [0, 1) float means about one Six Eyes item per 40
            // qualifying chests.
            if (context.getRandom().nextFloat() < CHANCE) {
                generatedLoot.add(new ItemStack(ModContent.SIX_EYES_ITEM.get()));
            }
        }
        return generatedLoot;
    }
}
