/*
 * Gives players who hold the DEATH_GAZE effect a cone-shaped gaze that affects living entities in
 * front of them. It runs on server player ticks, normally every 10 ticks. Each target must be
 * allowed by AbsoluteDamageService, within the configured radius, in front of the player and
 * visible to them.
 */
package cn.ixvemex.generated.mod0694cbb6;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se")
public final class DeathGazeService {
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer)) return;
        ServerPlayer player = (ServerPlayer) event.player;
        // Bails out for dead or spectating players, when either config switch is off, or when the
        // effect is not held. Off the 10-tick beat, it runs only if
        // ThreeFlowersService.ignoresCooldown lifts that throttle.
        if (!player.m_6084_() || player.m_5833_() || (player.f_19797_% 10 != 0 && !ThreeFlowersService.ignoresCooldown(player)) || !AddonConfig.get().enabled() || !AddonConfig.get().seEnabled() || !EarthlyArtsService.hasHeldEffect(player, GeneratedMod.DEATH_GAZE)) return;
        double radius = AbilityTuning.GAZE_RADIUS.get();
        Vec3 look = player.m_20154_();
        Vec3 eye = player.m_146892_();
        // The box search is a coarse pre-filter; its corners reach beyond the radius, so the exact
        // sphere test follows.
        for (LivingEntity target : player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(radius), entity -> AbsoluteDamageService.allowed(player, entity))) {
            Vec3 direction = target.m_20191_().m_82399_().m_82546_(eye);
            // Skips targets beyond the radius (squared distances compared) and those whose centre
            // lies more than 60° off the look vector (dot product below 0.5). It also skips
            // targets that fail the visibility check.
            if (direction.m_82556_() > radius * radius || look.m_82526_(direction.m_82541_()) < 0.5D || !player.m_142582_(target)) continue;
            // Lasts 60 ticks with amplifier GAZE_WITHER.ticks() - 1, so a tuning value of 1 gives
            // amplifier 0; the player is recorded as the source.
            target.m_147207_(new MobEffectInstance(MobEffects.f_19615_, 60, AbilityTuning.GAZE_WITHER.ticks() - 1, false, true, true), player);
        }
    }

    private DeathGazeService() {
    }
}
