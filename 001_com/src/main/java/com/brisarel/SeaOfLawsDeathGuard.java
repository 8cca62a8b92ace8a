package com.brisarel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cancels the death of a player holding the relic and heals them to at least 200 health.
 *
 * <p>After {@link #ESCAPE_TRIGGER} deaths each within {@link #ESCAPE_WINDOW} ticks of the previous
 * one (and at most once per {@link #ESCAPE_COOLDOWN} ticks), the player is also moved away from the
 * killer (or backwards along their facing) onto a free spot, trying shorter distances and rotated
 * directions before falling back to a straight jump of {@link #ESCAPE_DISTANCE}.
 */
@Mod.EventBusSubscriber(modid = "eternity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaOfLawsDeathGuard {

    private static final int ESCAPE_TRIGGER = 3;
    private static final long ESCAPE_WINDOW = 12L;
    private static final long ESCAPE_COOLDOWN = 60L;
    private static final double ESCAPE_DISTANCE = 8.0D;

    /** player uuid → {recent death count, last death tick, last escape tick}. */
    private static final Map<UUID, long[]> ESCAPE = new HashMap<>();

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!SeaOfLawsGuard.hasRelic(player)) {
            return;
        }
        // The death is cancelled first, so even the first death in a burst is survived.
        event.setCanceled(true);
        long now = player.m_9236_().m_46467_();

        long[] record = ESCAPE.get(player.m_20148_());
        // A gap longer than 12 ticks starts a new burst but keeps the last escape tick so the
        // cooldown still holds.
        if (record == null || now - record[1] > ESCAPE_WINDOW) {
            record = new long[]{0L, now, record == null ? 0L : record[2]};
        }
        record[0]++;
        record[1] = now;
        ESCAPE.put(player.m_20148_(), record);

        // Example: three deaths, each within 12 ticks of the one before, trigger an escape unless
        // one happened in the last 60 ticks.
        if (record[0] >= ESCAPE_TRIGGER && now - record[2] > ESCAPE_COOLDOWN) {
            record[0] = 0L;
            record[2] = now;
            // Velocity is zeroed so knockback does not carry the player back toward the killer.
            player.m_20334_(0.0, 0.0, 0.0);
            Entity killer = event.getSource().m_7639_();
            double dx;
            double dz;
            if (killer != null) {
                dx = player.m_20185_() - killer.m_20185_();
                dz = player.m_20189_() - killer.m_20189_();
            } else {
                // With no killer, the facing vector is negated, which moves the player backwards
                // from where they look.
                dx = -Math.sin(Math.toRadians((double) player.m_146908_()));
                dz = Math.cos(Math.toRadians((double) player.m_146908_()));
            }
            double len = Math.sqrt(dx * dx + dz * dz);
            // A killer standing at the same x and z gives a near-zero vector, so a fixed +x
            // direction is used instead.
            if (len < 0.001) {
                dx = 1.0;
                dz = 0.0;
                len = 1.0;
            }
            dx /= len;
            dz /= len;
            boolean moved = false;
            // Distances tried are 8, 4.8 and 3 blocks.
            double[] dists = {ESCAPE_DISTANCE, ESCAPE_DISTANCE * 0.6, ESCAPE_DISTANCE * 0.375};
            for (int di = 0; di < dists.length && !moved; di++) {
                // Rotations are 0, 45 and 90 degrees, all turned the same way.
                for (int rot = 0; rot < 3 && !moved; rot++) {
                    double ang = Math.toRadians((double) (rot * 45));
                    double ux = dx * Math.cos(ang) - dz * Math.sin(ang);
                    double uz = dx * Math.sin(ang) + dz * Math.cos(ang);
                    double tx = player.m_20185_() + ux * dists[di];
                    double tz = player.m_20189_() + uz * dists[di];
                    // Height is kept, so only spots at the player's current level are checked.
                    BlockPos pos = BlockPos.m_274561_(tx, player.m_20186_(), tz);
                    // Free spot: air at feet and head, solid ground below.
                    boolean free = player.m_9236_().m_8055_(pos).m_60795_()
                            && player.m_9236_().m_8055_(pos.m_7494_()).m_60795_()
                            && !player.m_9236_().m_8055_(pos.m_7495_()).m_60795_();
                    if (free) {
                        player.m_6021_(tx, player.m_20186_(), tz);
                        moved = true;
                    }
                }
            }
            if (!moved) {
                // The fallback ignores obstacles and can place the player inside blocks.
                player.m_6021_(player.m_20185_() + dx * ESCAPE_DISTANCE, player.m_20186_(), player.m_20189_() + dz * ESCAPE_DISTANCE);
            }
            // Fall distance is reset so the move does not cause fall damage.
            player.m_183634_();
        }
        // Health is raised to 200 only when it is lower and is never reduced.
        player.m_21153_(Math.max(200.0F, player.m_21223_()));
        if (player.m_6060_()) {
            player.m_20095_();
        }
    }

    private SeaOfLawsDeathGuard(){}
}
