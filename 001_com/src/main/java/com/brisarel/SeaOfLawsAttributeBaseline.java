package com.brisarel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Pins the values of a few protected attributes while the relic is held (or was recently owned).
 *
 * <p>The baseline is re-sampled periodically; every tick, any protected attribute whose value
 * differs from the baseline has its base value set back to it.
 *
 * <p><b>False-positive guard:</b> a jump is only treated as a tamper when it is bigger than
 * {@code max(0.02, 50% of the previous baseline)}. Anything smaller is adopted as the new
 * baseline at the next sample.
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaOfLawsAttributeBaseline {

    /** Re-sample the baseline every second so organic drift can follow legitimately. */
    private static final int SNAPSHOT_INTERVAL = 20;
    /**
     * Tolerance for the restore check, so floating-point noise never triggers a rewrite of the
     * base value.
     */
    private static final double EPS = 1.0e-6;
    /** Baseline per player, in {@link #TRACKED} order. */
    private static final Map<UUID, double[]> BASELINE = new ConcurrentHashMap<>();

    /** The protected attributes: movement speed, attack damage, max health. */
    private static final Attribute[] TRACKED = {
            Attributes.f_22279_, Attributes.f_22281_, Attributes.f_22276_
    };

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at END and only on the logical server.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Unguarded players drop their baseline so a fresh one is taken next time.
        boolean guarded = SeaOfLawsGuard.hasRelic(player) || SeaOfLawsOwnership.recentlyOwned(player);
        if (!guarded) {
            // Removing the entry means the next guarded tick samples with no previous baseline and
            // adopts the live values as they stand.
            BASELINE.remove(player.m_20148_());
            return;
        }
        long now = player.m_9236_().m_46467_();
        double[] base = BASELINE.get(player.m_20148_());
        // A missing baseline is sampled right away instead of waiting for the next 20-tick
        // boundary.
        if (base == null || now % SNAPSHOT_INTERVAL == 0) {
            base = sample(player, base); // judge vs. the last baseline, then adopt it
            // A null sample means an attribute instance is missing; the tick is skipped and the
            // old baseline stays in place.
            if (base == null) return;
            BASELINE.put(player.m_20148_(), base);
        }
        // Runs every guarded tick, not just on sample ticks, so drift between samples is reverted
        // on the following tick.
        restore(player, base);
    }

    /** Sample the live values, keeping the PREVIOUS baseline value wherever the move is anomalous
     * and the live value where the change is small. */
    private static double[] sample(ServerPlayer player, double[] previous) {
        double[] now = new double[TRACKED.length];
        for (int i = 0; i < TRACKED.length; i++) {
            AttributeInstance inst = player.m_21051_(TRACKED[i]);
            if (inst == null) return null;
            double value = inst.m_22115_();
            if (previous != null
                    && Math.abs(value - previous[i]) > Math.max(0.02, Math.abs(previous[i]) * 0.5)) {
                // The held value stays until the live value comes back within the threshold,
                // however long that takes.
                now[i] = previous[i]; // anomalous jump: don't adopt it
            } else {
                now[i] = value;
            }
        }
        return now;
    }

    /**
     * Revert the protected attributes to {@code base}. Returns whether anything drifted.
     */
    public static boolean restore(ServerPlayer player, double[] base) {
        if (base == null) return false;
        boolean fixed = false;
        for (int i = 0; i < TRACKED.length; i++) {
            AttributeInstance inst = player.m_21051_(TRACKED[i]);
            if (inst != null && Math.abs(inst.m_22115_() - base[i]) > EPS) {
                // Only the base value is written, so modifiers stay on top and the compared value
                // can keep differing from the baseline.
                inst.m_22100_(base[i]);
                fixed = true;
            }
        }
        return fixed;
    }

    private SeaOfLawsAttributeBaseline() {
    }
}
