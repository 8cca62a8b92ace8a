/*
 * Loot modifier that may add one Holy Grail to chest and gift loot. The table id's path decides
 * which tables qualify, so the namespace is ignored. A single roll with a 0.0001 chance decides
 * the drop. Its codec carries only the base loot conditions.
 */
package cn.ixvemex.generated.modf9eb8b1b.loot;

import cn.ixvemex.generated.modf9eb8b1b.content.ModContent;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.LootModifier;

/** 0.01% chance on chest and gift loot tables to add a Holy Grail. */
public class GrailLootModifier extends LootModifier {
    public static final MapCodec<GrailLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst)
            .apply(inst, GrailLootModifier::new));

    private static final float CHANCE = 0.0001f; // 0.01%

    protected GrailLootModifier(LootItemCondition[] conditionsIn) { super(conditionsIn); }

    @Override
    public MapCodec<? extends LootModifier> codec() { return CODEC; }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        ResourceLocation table = context.getQueriedLootTableId();
        // With no queried table id, the loot is returned unchanged.
        if (table == null) return generatedLoot;
        String path = table.getPath();
        // Only chest and gift loot. Skip fishing, entity drops, etc.
        boolean isChest = path.startsWith("chests/") || path.contains("/chests/") || path.startsWith("gifts/");
        if (!isChest) return generatedLoot;
        // nextFloat is uniform in [0, 1), so values below 0.0001 give about one grail per 10,000
        // qualifying rolls.
        if (context.getRandom().nextFloat() < CHANCE) {
            generatedLoot.add(new ItemStack(ModContent.HOLY_GRAIL_ITEM.get()));
        }
        return generatedLoot;
    }
}
