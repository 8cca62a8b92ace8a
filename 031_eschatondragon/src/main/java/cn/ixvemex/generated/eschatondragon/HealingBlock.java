/*
 * Blocks healing on a living entity: apply puts the HEALING_BLOCK effect on it, isBlocked decides
 * whether the effect currently works, and the LivingHealEvent listener cancels healing whenever
 * isBlocked is true. Wearing the purification amulet both stops the effect from being applied and
 * makes an existing one do nothing. A player under health-floor protection is also let through.
 * clear takes the effect off outright.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;

/**
 * 治愈封禁：带有 HEALING_BLOCK 效果时，经 LivingHealEvent 拦截一切回血。
 */
public final class HealingBlock {

    private HealingBlock() {}

    /**
     * Registering an instance subscribes the non-static onLivingHeal listener.
     */
    public static void register() { NeoForge.EVENT_BUS.register(new HealingBlock()); }

    /** 施加封禁；已有更长的剩余效果时不覆盖。 */
    public static void apply(LivingEntity target, int ticks) {
        if (target == null || target.level().isClientSide()) return;
        if (purified(target)) return; // 涤净护符：免疫封禁
        MobEffectInstance current = target.getEffect(GeneratedMod.HEALING_BLOCK);
        // An existing effect is kept only if it is strictly longer. With 120 ticks left, a 60-tick
        // apply is ignored, while 120 or 200 replaces it.
        if (current != null && current.getDuration() > ticks) return;
        target.addEffect(new MobEffectInstance(GeneratedMod.HEALING_BLOCK, ticks, 0, false, true, true));
    }

    public static boolean isBlocked(LivingEntity entity) {
        // Always false on the client, so client-side heal events are never cancelled here.
        if (entity == null || entity.level().isClientSide()) return false;
        // 血量防线保护中时不拦截回血
        if (entity instanceof Player player && EschatonPassives.isHealthFloorProtected(player)) return false;
        if (purified(entity)) return false; // 涤净护符：封禁无效
        return entity.hasEffect(GeneratedMod.HEALING_BLOCK);
    }

    /** 是否佩戴涤净护符。 */
    private static boolean purified(LivingEntity entity) {
        return entity instanceof Player player
                && EschatonGear.wearing(player, EschatonGearItem.Kind.PURIFICATION_AMULET);
    }

    /** 移除封禁效果（无效果时无操作）。 */
    public static void clear(LivingEntity entity) {
        if (entity == null) return;
        entity.removeEffect(GeneratedMod.HEALING_BLOCK);
        // 再清扫一遍残留的同类效果实例
        for (MobEffectInstance instance : List.copyOf(entity.getActiveEffects())) {
            if (instance.getEffect().value() == GeneratedMod.HEALING_BLOCK.value()) {
                entity.removeEffect(instance.getEffect());
            }
        }
    }

    /** 封禁期内拦截回血。 */
    @SubscribeEvent
    public void onLivingHeal(LivingHealEvent event) {
        if (isBlocked(event.getEntity())) {
            event.setCanceled(true);
        }
    }
}
