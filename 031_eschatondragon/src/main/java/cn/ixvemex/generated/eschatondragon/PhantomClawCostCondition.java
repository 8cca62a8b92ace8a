/*
 * Loot condition that lets a roll through when the context's THIS_ENTITY is missing, is not a
 * player, or is a player who cannot yet pay the Phantom Claw essence cost; it has no fields, so
 * its codec writes nothing.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;

/**
 * Loot condition that passes unless the context entity is a player whose
 * essence covers the Phantom Claw cost.
 */
public record PhantomClawCostCondition() implements LootItemCondition {

    /**
     * A unit codec always decodes to a fresh empty instance, because there is no configuration to
     * read.
     */
    public static final MapCodec<PhantomClawCostCondition> CODEC =
            MapCodec.unit(PhantomClawCostCondition::new);

    @Override
    public boolean test(LootContext context) {
        Entity entity = context.getParamOrNull(LootContextParams.THIS_ENTITY);
        if (entity instanceof Player player) {
            // Strictly less than the cost: 99.5 essence passes, while exactly 100 fails, since 100
            // is enough to cast.
            return EschatonMana.get(player) < PhantomClaw.ESSENCE_COST;
        }
        // A missing entity parameter also ends up here and passes.
        return true;
    }

    @Override
    public LootItemConditionType getType() {
        return GeneratedMod.PHANTOM_CLAW_COST.get();
    }
}
