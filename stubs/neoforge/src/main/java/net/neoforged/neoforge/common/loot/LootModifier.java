// Stand-in for NeoForge's LootModifier: a global loot modifier with conditions (the stand-in's
// conditions test nothing: they all hold), read from its "conditions" field.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    protected final LootItemCondition[] conditions;

    protected LootModifier(LootItemCondition[] conditions) {
        this.conditions = conditions;
    }

    /** The "conditions" field, read by the modifier's codec (none given: none). */
    protected static <T extends LootModifier> RecordCodecBuilder.P1<T, LootItemCondition[]> codecStart(RecordCodecBuilder.Instance<T> instance) {
        return instance.group(new MapCodec<LootItemCondition[]>() {
            @Override
            public <O> LootItemCondition[] read(com.mojang.serialization.DynamicOps<O> ops, java.util.Map<?, ?> map) {
                // Conditions in the data are dropped here; NeoForge decodes them.
                return new LootItemCondition[0];
            }
        }.forGetter(modifier -> modifier.conditions));
    }

    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Always applies; NeoForge runs doApply only when the conditions hold.
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);
}
