/*
 * A loot condition that passes at random with probability chance, raised by 10% of chance for each
 * Looting level of the killer. The codec reads and writes the single chance field. lootingLevel
 * looks up the Looting enchantment in the level's registries and reads the killer's level of it.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

/**
 * 按固定概率通过的掉落条件：攻击者的抢夺附魔每级使通过概率提高 10%。
 */
public record ElementalSlimeLootChance(float chance) implements LootItemCondition {
    public static final MapCodec<ElementalSlimeLootChance> CODEC = RecordCodecBuilder.mapCodec(
            instance -> instance.group(
                    Codec.FLOAT.fieldOf("chance").forGetter(ElementalSlimeLootChance::chance))
                    .apply(instance, ElementalSlimeLootChance::new));

    @Override
    public LootItemConditionType getType() {
        return GeneratedMod.ELEMENTAL_SLIME_LOOT_CHANCE.get();
    }

    @Override
    public boolean test(LootContext context) {
        // Example: chance 0.25 with Looting III gives 0.25 x 1.3 = 0.325; because nextFloat is in
        // [0,1), a chance of 0 never passes and an effective value of 1 or more always does.
        return context.getRandom().nextFloat() < this.chance
            * (1.0F + 0.1F * this.lootingLevel(context));
    }

    /** 击杀者的抢夺附魔等级；没有生物击杀者时为 0。 */
    private int lootingLevel(LootContext context) {
        // The (Object) cast lets the pattern match compile; a missing or non-living attacker gives
        // level 0.
        if (!((Object) context.getParamOrNull(LootContextParams.ATTACKING_ENTITY) instanceof LivingEntity killer)) {
            return 0;
        }
        HolderLookup.RegistryLookup<Enchantment> enchantments =
                context.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        return EnchantmentHelper.getEnchantmentLevel(enchantments.getOrThrow(Enchantments.LOOTING), killer);
    }
}
