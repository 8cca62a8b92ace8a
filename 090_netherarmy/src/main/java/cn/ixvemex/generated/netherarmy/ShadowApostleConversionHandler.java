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

    // before the faction's infection (the apostle is a member), which would raise a wither zombie as well
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGH)
    public static void onDeath(LivingDeathEvent event) {
        // The conversion runs only on the server, and only when the killer is a shadow apostle.
        if (!(event.getEntity() instanceof Villager villager)
                || !(villager.level() instanceof ServerLevel level)
                || !(event.getSource().getEntity() instanceof ShadowApostle)) {
            return;
        }
        // With false, the villager's equipment does not carry over. convertTo returns null when no
        // conversion happens.
        ShadowApostle apostle = villager.convertTo(GeneratedMod.SHADOW_APOSTLE.get(), false);
        if (apostle == null) return;
        // The new apostle is initialised as a CONVERSION spawn with the difficulty at the
        // villager's position.
        apostle.finalizeSpawn(level, level.getCurrentDifficultyAt(villager.blockPosition()), MobSpawnType.CONVERSION, null);
    }
}
