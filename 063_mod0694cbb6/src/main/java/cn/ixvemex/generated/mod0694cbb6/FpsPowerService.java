/*
 * Scales the damage dealt by a player holding an FPS_POWER blade in the main hand, using the frame
 * rate the player reported. update stores a clamped sample for each player UUID, stamped with game
 * time. scale reads the sample and treats any older than 100 ticks as zero, and onHurt applies the
 * result.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class FpsPowerService {
    /**
     * A plain HashMap keyed by UUID, so entries stay until remove or clear runs.
     */
    private static final Map<UUID, FpsSample> SAMPLES = new HashMap<>();

    private FpsPowerService() {
    }

    public static void update(ServerPlayer player, int fps) {
        // Clamps the reported value into 0 to FPS_CAP, so negative or huge reports are bounded.
        int checked = Math.max(0, Math.min(AbilityTuning.FPS_CAP.ticks(), fps));
        SAMPLES.put(player.m_20148_(), new FpsSample(checked, player.m_284548_().m_46467_()));
    }

    public static float scale(LivingEntity attacker, float amount) {
        if (!(attacker instanceof ServerPlayer player) || !active(player) || !Float.isFinite(amount) || amount <= 0.0F) {
            return amount;
        }
        FpsSample sample = SAMPLES.get(player.m_20148_());
        long now = player.m_284548_().m_46467_();
        // A missing or stale sample gives fps 0, which leaves the damage unchanged.
        int fps = sample != null && now - sample.serverTick() <= 100L ? sample.fps() : 0;
        // With fps 60 and FPS_PER_POINT 0.01, the multiplier is 1.6, so 10 damage becomes 16; the
        // result is capped at Float.MAX_VALUE to stay finite.
        double scaled = amount * (1.0D + Math.min(fps, AbilityTuning.FPS_CAP.ticks()) * AbilityTuning.FPS_PER_POINT.get());
        return (float) Math.min(Float.MAX_VALUE, scaled);
    }

    public static void onHurt(LivingHurtEvent event) {
        DamageSource source = event.getSource();
        // Absolute and shared damage sources are not rescaled.
        if (AbsoluteDamageService.isAbsoluteSource(source) || XuanweiService.isShared(source)) {
            return;
        }
        LivingEntity attacker = AbsoluteDamageService.attacker(source);
        float scaled = scale(attacker, event.getAmount());
        // Only a finite, positive result replaces the event amount.
        if (Float.isFinite(scaled) && scaled > 0.0F) {
            event.setAmount(scaled);
        }
    }

    private static boolean active(ServerPlayer player) {
        if (!AddonConfig.get().enabled() || !AddonConfig.get().seEnabled() || !AddonData.effectEnabled(GeneratedMod.FPS_POWER)) {
            return false;
        }
        // Only the blade held in the main hand counts.
        return BladeCompat.state(player.m_21205_())
                .map(state -> BladeCompat.hasEffect(state, GeneratedMod.FPS_POWER))
                .orElse(false);
    }

    public static void remove(ServerPlayer player) {
        SAMPLES.remove(player.m_20148_());
    }

    public static void clear() {
        SAMPLES.clear();
    }

    private record FpsSample(int fps, long serverTick) {
    }
}
