/*
 * Loot predicate carrying a DS cost and an essence cost, read from the optional "ds" and "essence"
 * fields with 0 when absent. test returns true for a non-player and for a player
 * EschatonSkillCost.canPay rejects. Wrapped in invert, an entry therefore applies only to a player
 * who can pay both amounts.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

/**
 * 施法资源谓词——掉落表条目用 {@code invert} 包裹它：
 * 玩家付不起 DS / 精华开销时条目跳过；非玩家一律视为付不起。
 */
public record SkillCostCondition(float dsCost, float essenceCost) implements LootItemCondition {

    public static final MapCodec<SkillCostCondition> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.FLOAT.optionalFieldOf("ds", 0.0f).forGetter(SkillCostCondition::dsCost),
            Codec.FLOAT.optionalFieldOf("essence", 0.0f).forGetter(SkillCostCondition::essenceCost)
    ).apply(instance, SkillCostCondition::new));

    @Override
    public boolean test(LootContext context) {
        Entity entity = context.getParamOrNull(LootContextParams.THIS_ENTITY);
        if (!(entity instanceof Player player)) {
            return true;
        }
        // Example: an empty condition object decodes as costs 0 and 0, and canPay is asked about
        // those zero amounts.
        return !EschatonSkillCost.canPay(player, dsCost, essenceCost);
    }

    @Override
    public LootItemConditionType getType() {
        return GeneratedMod.SKILL_COST.get();
    }
}
