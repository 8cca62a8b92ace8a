/*
 * Loot predicate that reports locked (true) for any non-player, for a player EschatonCurses marks
 * as blocked, and for a player off the ground. Wrapped in invert, an entry therefore applies only
 * to a grounded, unblocked player; with no fields, its codec is a unit codec.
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
 * 权能锁定谓词——掉落表条目用 {@code invert} 包裹它：
 * 仅当玩家未被锁定且站在地面上时条目生效；非玩家一律视为锁定。
 */
public record ReGenesisLockedCondition() implements LootItemCondition {

    public static final MapCodec<ReGenesisLockedCondition> CODEC = MapCodec.unit(ReGenesisLockedCondition::new);

    @Override
    public boolean test(LootContext context) {
        Entity entity = context.getParamOrNull(LootContextParams.THIS_ENTITY);
        if (!(entity instanceof Player player)) {
            return true;
        }
        if (EschatonCurses.isReGenesisBlocked(player)) {
            return true;
        }
        return !player.onGround();
    }

    @Override
    public LootItemConditionType getType() {
        return GeneratedMod.RE_GENESIS_LOCKED.get();
    }
}
