/*
 * Lets marked wither skulls keep following a target. markTracking writes a tracking flag into the
 * skull's persistent data and, when a target is given, the target's UUID as well. On each
 * server-side entity tick after that, onEntityTick picks up flagged skulls that still have a
 * living owner, resolves a current target and hands skull, owner and target to
 * WitherEnhancementHandler.tickTrackingBlueSkull. The target passed on is null when none can be
 * found.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class HeadDominatorSkullHandler {
    /**
     * Keys into the skull's persistent data; the target UUID is stored as two longs, most
     * significant bits first.
     */
    private static final String TRACK_TAG = "generated_mod_head_dominator_tracking";
    private static final String TRACK_TARGET_TAG = "generated_mod_head_dominator_tracking_target";

    private HeadDominatorSkullHandler() {
    }

    public static void markTracking(WitherSkull skull, LivingEntity target) {
        CompoundTag tag = skull.getPersistentData();
        tag.putBoolean(TRACK_TAG, true);
        // A null target removes any UUID stored earlier, leaving resolveTarget to fall back to the
        // owner's own target.
        if (target != null) {
            UUID id = target.getUUID();
            tag.putLongArray(TRACK_TARGET_TAG, new long[]{id.getMostSignificantBits(), id.getLeastSignificantBits()});
        } else {
            tag.remove(TRACK_TARGET_TAG);
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof WitherSkull skull)) {
            return;
        }
        // Only the server resolves entities by UUID, so client-side ticks stop here.
        if (!(skull.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        CompoundTag tag = skull.getPersistentData();
        // getBoolean yields false when the key is absent, so unmarked skulls exit here.
        if (!tag.getBoolean(TRACK_TAG)) {
            return;
        }

        Entity owner = skull.getOwner();
        // Without a living owner, no tracking call is made for this tick.
        if (!(owner instanceof LivingEntity livingOwner)) {
            return;
        }

        LivingEntity target = resolveTarget(serverLevel, skull);
        WitherEnhancementHandler.tickTrackingBlueSkull(skull, livingOwner, target);
    }

    private static LivingEntity resolveTarget(ServerLevel serverLevel, WitherSkull skull) {
        CompoundTag tag = skull.getPersistentData();
        long[] targetId = tag.getLongArray(TRACK_TARGET_TAG);
        // A missing key yields an empty array, so the length check also covers skulls marked
        // without a target.
        if (targetId.length == 2) {
            Entity stored = serverLevel.getEntity(new UUID(targetId[0], targetId[1]));
            // The stored target is dropped if it is not found in this level, is dead, or is the
            // skull's own owner.
            if (stored instanceof LivingEntity living && living.isAlive() && living != skull.getOwner()) {
                return living;
            }
        }

        Entity owner = skull.getOwner();
        // Fallback is the owner's current attack target when the owner is a Mob; any other owner
        // gets null unless a valid UUID was stored.
        if (owner instanceof Mob mob) {
            LivingEntity aggro = mob.getTarget();
            if (aggro != null && aggro.isAlive()) {
                return aggro;
            }
        }
        return null;
    }
}
