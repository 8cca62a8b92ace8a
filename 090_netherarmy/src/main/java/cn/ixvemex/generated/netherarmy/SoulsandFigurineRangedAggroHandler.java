/*
 * Filters each incoming-damage event in turn: server side only, a projectile as the direct source,
 * and a player other than the victim as the shooter. The figurine search runs only after those
 * checks, so the entity query happens just for player projectile hits.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * 远程仇恨投影：玩家用投射物命中其他生物时，若附近有该玩家拥有的营养舱，
 * 就把受害者写入玩家的 setLastHurtMob，使远程攻击与近战一样留下攻击目标。
 *
 * <p>只处理直接伤害源是投射物、真正开火者是玩家的伤害。仅服务端执行。
 */
public final class SoulsandFigurineRangedAggroHandler {
    /** 查找玩家所属营养舱的半径。 */
    private static final double FIGURINE_SEARCH_RADIUS = 128.0;

    private SoulsandFigurineRangedAggroHandler() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) {
            return;
        }

        DamageSource source = event.getSource();
        // 直接伤害源必须是投射物。
        if (!(source.getDirectEntity() instanceof Projectile)) {
            return;
        }
        // 开火者必须是玩家，且受害者不是其本人、也不是旁观者。
        if (!(source.getEntity() instanceof Player player) || victim == player || victim.isSpectator()) {
            return;
        }

        // The box is the player's bounding box grown 128 blocks on every side, which is a cube,
        // not a sphere. Only whether any owned figurine lies inside it decides the step below.
        List<SoulsandFigurine> figurines = player.level().getEntitiesOfClass(SoulsandFigurine.class,
                player.getBoundingBox().inflate(FIGURINE_SEARCH_RADIUS),
                figurine -> figurine.isOwnedBy(player));
        if (figurines.isEmpty()) {
            return;
        }

        // 把玩家最近攻击的目标设为受害者。
        player.setLastHurtMob(victim);
    }
}
