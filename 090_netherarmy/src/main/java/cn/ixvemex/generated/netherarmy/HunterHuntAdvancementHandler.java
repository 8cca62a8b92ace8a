/*
 * Grants netherarmy advancement criteria from hunting events. Dodges reported to
 * onProjectileDodged are counted per owning player, and flags on each projectile keep it counted
 * at most once. onIncomingDamage takes the dodge back if that projectile later hits a
 * NetherHunter. Deaths of NetherHunter and Witherphantom are checked for ghast kills, long-range
 * or blinded projectile kills, and gliding kills. Every grant goes through award, which can
 * require a parent advancement to be done already and does nothing if the advancement id is not
 * loaded.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class HunterHuntAdvancementHandler {
    /**
     * Running dodge total kept in the owning player's persistent data; the other two keys are 0/1
     * flags on the projectile.
     */
    private static final String DODGE_COUNT_KEY = "netherarmy_hunter_dodged_shots";
    private static final String PROJECTILE_COUNTED_KEY = "netherarmy_dodge_counted";
    private static final String PROJECTILE_STRUCK_KEY = "netherarmy_dodge_struck";
    /**
     * Dodges needed for every_arrow_misses. SNIPER_DISTANCE is in blocks, and GHAST_KILL_RADIUS is
     * how far the hunter's box is grown when looking for players.
     */
    private static final int DODGE_TARGET = 100;
    private static final double SNIPER_DISTANCE = 10.0D;
    private static final double GHAST_KILL_RADIUS = 32.0D;

    private HunterHuntAdvancementHandler() {
    }

    public static void onProjectileDodged(Projectile projectile) {
        if (!(projectile.getOwner() instanceof ServerPlayer owner)) {
            return;
        }

        CompoundTag projectileData = projectile.getPersistentData();
        // A projectile already counted, or one that has struck a hunter, does not add to the
        // total.
        if (projectileData.getInt(PROJECTILE_COUNTED_KEY) != 0 || projectileData.getInt(PROJECTILE_STRUCK_KEY) != 0) {
            return;
        }

        projectileData.putInt(PROJECTILE_COUNTED_KEY, 1);
        CompoundTag ownerData = owner.getPersistentData();
        // The total has no upper cap: 99 becomes 100 and awards, and later dodges keep
        // incrementing and re-award the same criterion.
        int dodged = ownerData.getInt(DODGE_COUNT_KEY) + 1;
        ownerData.putInt(DODGE_COUNT_KEY, dodged);
        if (dodged >= DODGE_TARGET) {
            award(owner, "every_arrow_misses", "dodged_100_projectiles", null);
        }
    }

    private static void onProjectileStruckHunter(Projectile projectile) {
        CompoundTag projectileData = projectile.getPersistentData();
        // Only a projectile counted as dodged and not yet marked struck is reversed, so repeated
        // hits from it decrement at most once.
        if (projectileData.getInt(PROJECTILE_COUNTED_KEY) == 0 || projectileData.getInt(PROJECTILE_STRUCK_KEY) != 0) {
            return;
        }

        // A projectile already counted as dodged ended up hitting, so take the dodge back.
        projectileData.putInt(PROJECTILE_COUNTED_KEY, 0);
        projectileData.putInt(PROJECTILE_STRUCK_KEY, 1);
        // The flags change even when the owner is not a server player; only the decrement needs
        // one. Math.max keeps the total from dropping below 0.
        if (projectile.getOwner() instanceof ServerPlayer owner) {
            CompoundTag ownerData = owner.getPersistentData();
            ownerData.putInt(DODGE_COUNT_KEY, Math.max(0, ownerData.getInt(DODGE_COUNT_KEY) - 1));
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        Entity target = event.getEntity();
        DamageSource source = event.getSource();
        if (target instanceof NetherHunter && source.getDirectEntity() instanceof Projectile projectile) {
            onProjectileStruckHunter(projectile);
            return;
        }

        // Rewards the player a ZombifiedPiglin is targeting when a Husk damages that piglin;
        // ZombifiedPiglin is a Mob, so the cast holds.
        if (target instanceof ZombifiedPiglin && source.getEntity() instanceof Husk
                && ((net.minecraft.world.entity.Mob) target).getTarget() instanceof ServerPlayer owner) {
            award(owner, "drive_wolf_devour_tiger", "husk_attacked_enraged_piglin", null);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Advancement calls need the server, so client-side deaths are ignored.
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }

        DamageSource source = event.getSource();
        if (event.getEntity() instanceof NetherHunter hunter) {
            onHunterDeath(level, hunter, source);
        } else if (event.getEntity() instanceof Witherphantom) {
            onPhantomDeath(source);
        }
    }

    private static void onHunterDeath(ServerLevel level, NetherHunter hunter, DamageSource source) {
        // Among players inside the grown box who have already completed every_arrow_misses, the
        // nearest by squared distance gets the award. The return keeps ghast kills out of the
        // player-kill checks below.
        if (source.getEntity() instanceof Ghast) {
            ServerPlayer nearestSniper = null;
            double nearestDistance = Double.MAX_VALUE;
            for (ServerPlayer player : level.getEntitiesOfClass(
                    ServerPlayer.class,
                    hunter.getBoundingBox().inflate(GHAST_KILL_RADIUS)
            )) {
                if (!hasCompleted(player, "every_arrow_misses")) {
                    continue;
                }
                double distance = player.distanceToSqr(hunter);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearestSniper = player;
                }
            }
            if (nearestSniper != null) {
                award(nearestSniper, "kill_by_borrowed_knife", "ghast_killed_hunter", "every_arrow_misses");
            }
            return;
        }

        // A player must be the causing entity and a projectile the direct one, so melee kills of a
        // hunter earn nothing here.
        if (!(source.getEntity() instanceof ServerPlayer player) || !(source.getDirectEntity() instanceof Projectile)) {
            return;
        }

        if (player.distanceTo(hunter) > SNIPER_DISTANCE) {
            award(player, "who_is_the_hunter", "ranged_kill_beyond_10_blocks", "every_arrow_misses");
        }
        // This runs after the long-range award, so if that award completes who_is_the_hunter, the
        // same blinded kill can also meet god_of_the_hunt's parent requirement.
        if (player.hasEffect(MobEffects.BLINDNESS)) {
            award(player, "god_of_the_hunt", "blinded_ranged_hunt", "who_is_the_hunter");
        }
    }

    private static void onPhantomDeath(DamageSource source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // A projectile kill can earn both the gliding and the blinded award at once. A melee kill
        // counts only while gliding, and only when the player dealt the blow directly.
        if (source.getDirectEntity() instanceof Projectile) {
            if (player.isFallFlying()) {
                award(player, "flying_ace", "gliding_ranged_phantom_kill", "who_is_the_hunter");
            }
            if (player.hasEffect(MobEffects.BLINDNESS)) {
                award(player, "god_of_the_hunt", "blinded_ranged_hunt", "who_is_the_hunter");
            }
        } else if (source.getDirectEntity() == player && player.isFallFlying()) {
            award(player, "the_sky_is_war", "gliding_melee_phantom_kill", null);
        }
    }

    private static void award(ServerPlayer player, String path, String criterion, String requiredParent) {
        // When requiredParent is set but not yet done, the criterion is not granted at all.
        if (requiredParent != null && !hasCompleted(player, requiredParent)) {
            return;
        }
        AdvancementHolder advancement = player.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("netherarmy", path));
        // An advancement id that is not loaded on the server is skipped silently.
        if (advancement != null) {
            player.getAdvancements().award(advancement, criterion);
        }
    }

    private static boolean hasCompleted(ServerPlayer player, String path) {
        AdvancementHolder advancement = player.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("netherarmy", path));
        // getOrStartProgress starts a progress record when none exists; a missing advancement
        // counts as not completed.
        return advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone();
    }
}
