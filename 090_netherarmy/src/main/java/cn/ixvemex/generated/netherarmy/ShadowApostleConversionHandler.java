package cn.ixvemex.generated.netherarmy;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Registered by name only. Plainest reading, after the wither zombie's own conversion: a villager killed
 * by a shadow apostle rises as one (README).
 */
public final class ShadowApostleConversionHandler {
    private ShadowApostleConversionHandler() {
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Villager villager)
                || !(villager.level() instanceof ServerLevel level)
                || !(event.getSource().getEntity() instanceof ShadowApostle)) {
            return;
        }
        ShadowApostle apostle = GeneratedMod.SHADOW_APOSTLE.get().create(level);
        if (apostle == null) return;
        apostle.moveTo(villager.getX(), villager.getY(), villager.getZ(), villager.getYRot(), villager.getXRot());
        apostle.finalizeSpawn(level, level.getCurrentDifficultyAt(villager.blockPosition()), MobSpawnType.CONVERSION, null);
        level.addFreshEntity(apostle);
    }
}
