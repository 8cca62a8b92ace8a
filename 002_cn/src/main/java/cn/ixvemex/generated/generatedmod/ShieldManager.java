/*
 * Turns incoming damage and projectile hits on a server player with a chest-slot energy or field
 * shield implant into a blocked hit. The damage event is cancelled only for attack kinds
 * isBlockedAttack accepts. The projectile impact event is cancelled for any projectile that hits a
 * shielded player. Blocked projectiles are thrown back, owned by the player and faster. An energy
 * shield, checked first, sends an energy effect packet with blue particles and sound. A field
 * shield always plays its sound, but its packet and white particles are rate-limited per player
 * through LAST_FIELD_TRIGGER, which forget clears.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

public final class ShieldManager {
    private static final int FIELD_TRIGGER_COOLDOWN_TICKS = 8;
    /**
     * Game time of each player's last field effect, keyed by UUID; entries stay until forget is
     * called.
     */
    private static final Map<UUID, Long> LAST_FIELD_TRIGGER = new HashMap<>();
    private static final DustParticleOptions BLUE_DUST = new DustParticleOptions(new Vector3f(0.20F, 0.55F, 1.0F), 1.0F);
    private static final DustParticleOptions BRIGHT_DUST = new DustParticleOptions(new Vector3f(0.65F, 0.85F, 1.0F), 1.4F);
    private static final DustParticleOptions WHITE_DUST = new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 1.0F);
    private static final DustParticleOptions BRIGHT_WHITE_DUST = new DustParticleOptions(new Vector3f(0.96F, 0.98F, 1.0F), 1.4F);

    private ShieldManager() {
    }

    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide || player.isSpectator() || !player.isAlive()) {
            return;
        }

        // When both implants are present, energy wins and the field branch is not taken.
        boolean energy = ImplantData.canUseImplants(player) && hasEnergyShield(player);
        boolean field = ImplantData.canUseImplants(player) && hasFieldShield(player);
        if (!energy && !field) {
            return;
        }

        DamageSource source = event.getSource();
        if (!isBlockedAttack(source)) {
            return;
        }

        // Cancels the event and also zeroes the container's damage before any visuals run.
        event.setCanceled(true);
        event.getContainer().setNewDamage(0.0F);

        Vec3 hitPos = hitPosition(player, source);
        // Only damage whose direct entity is a projectile gets deflected; melee and fall hits just
        // trigger effects.
        if (source.getDirectEntity() instanceof Projectile projectile) {
            repelProjectile(projectile, player, hitPos);
        }

        if (energy) {
            triggerEnergyEffect(player, hitPos);
        } else {
            triggerFieldEffect(player);
        }
    }

    /**
     * Handles projectiles before they damage anyone, so every projectile kind is repelled here
     * regardless of isBlockedAttack.
     */
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        if (projectile.level().isClientSide) {
            return;
        }

        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.getEntity() instanceof ServerPlayer player)
                || player.isSpectator()
                || !player.isAlive()) {
            return;
        }

        boolean energy = ImplantData.canUseImplants(player) && hasEnergyShield(player);
        boolean field = ImplantData.canUseImplants(player) && hasFieldShield(player);
        if (!energy && !field) {
            return;
        }

        event.setCanceled(true);
        // A random point beside the player stands in as the impact point, since no damage source
        // is available here.
        Vec3 hitPos = besidePlayerPosition(player);
        repelProjectile(projectile, player, hitPos);
        if (energy) {
            triggerEnergyEffect(player, hitPos);
        } else {
            triggerFieldEffect(player);
        }
    }

    /**
     * Drops the field cooldown entry so the map does not keep the player.
     */
    public static void forget(ServerPlayer player) {
        LAST_FIELD_TRIGGER.remove(player.getUUID());
    }

    // Projectile, explosion, fall and fire damage are always blocked; other attacks only when dealt directly by a living entity.
    private static boolean isBlockedAttack(DamageSource source) {
        // The checks run in order, so a source carrying a tag from the first group is blocked even
        // if it also matches the second group.
        if (source.is(DamageTypeTags.IS_PROJECTILE)
                || source.is(DamageTypeTags.IS_EXPLOSION)
                || source.is(DamageTypeTags.IS_FALL)
                || source.is(DamageTypeTags.IS_FIRE)) {
            return true;
        }
        if (source.is(DamageTypeTags.IS_DROWNING)
                || source.is(DamageTypes.STARVE)
                || source.is(DamageTypes.MAGIC)
                || source.is(DamageTypes.INDIRECT_MAGIC)
                || source.is(DamageTypes.WITHER)) {
            return false;
        }
        // Anything not listed above is blocked only when its direct entity is living, for example
        // a melee hit.
        return source.getDirectEntity() instanceof LivingEntity;
    }

    private static boolean hasEnergyShield(ServerPlayer player) {
        return ImplantData.hasImplant(player, ImplantSlotType.CHEST, GeneratedMod.ENERGY_SHIELD.get());
    }

    private static boolean hasFieldShield(ServerPlayer player) {
        return ImplantData.hasImplant(player, ImplantSlotType.CHEST, GeneratedMod.FIELD_SHIELD.get());
    }

    private static void triggerEnergyEffect(ServerPlayer player, Vec3 hitPos) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                ModNetworking.ShieldEffectPayload.energy(player.getId(), hitPos)
        );
        spawnBlueParticles(player, hitPos);
        playEnergyShieldSound(player);
    }

    private static void triggerFieldEffect(ServerPlayer player) {
        long gameTime = player.serverLevel().getGameTime();
        // The default is half of Long.MIN_VALUE so that gameTime minus it stays positive. With
        // Long.MIN_VALUE itself the subtraction would overflow negative and the first trigger
        // would be skipped.
        long lastTrigger = LAST_FIELD_TRIGGER.getOrDefault(player.getUUID(), Long.MIN_VALUE / 2L);
        playFieldShieldSound(player);
        // With a last trigger at tick 100, a hit at 105 gives 5 < 8 and only the sound plays; at
        // 108 the full effect fires again.
        if (gameTime - lastTrigger < FIELD_TRIGGER_COOLDOWN_TICKS) {
            return;
        }

        LAST_FIELD_TRIGGER.put(player.getUUID(), gameTime);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                ModNetworking.ShieldEffectPayload.field(player.getId())
        );
        spawnFieldParticles(player, player.position().add(0.0D, 1.5D, 0.0D));
    }

    private static Vec3 hitPosition(ServerPlayer player, DamageSource source) {
        if (source.is(DamageTypeTags.IS_FALL)) {
            return fallFootPosition(player);
        }
        return besidePlayerPosition(player);
    }

    private static Vec3 fallFootPosition(ServerPlayer player) {
        AABB box = player.getBoundingBox();
        Vec3 center = box.getCenter();
        return new Vec3(center.x, box.minY + 0.25D, center.z);
    }

    /**
     * Picks a random point 0.55–0.95 blocks from the box centre horizontally, at a height
     * 0.35–1.45 above the feet.
     */
    private static Vec3 besidePlayerPosition(ServerPlayer player) {
        AABB box = player.getBoundingBox();
        Vec3 center = box.getCenter();
        double angle = player.getRandom().nextDouble() * Math.PI * 2.0D;
        double distance = 0.55D + player.getRandom().nextDouble() * 0.40D;
        double y = box.minY + 0.35D + player.getRandom().nextDouble() * 1.10D;
        return new Vec3(
                center.x + Math.cos(angle) * distance,
                y,
                center.z + Math.sin(angle) * distance
        );
    }

    /**
     * Builds an outward direction from the player centre to the hit point and sends the projectile
     * back along the reversed velocity, bent outward when needed. It is then moved clear of the
     * player.
     */
    private static void repelProjectile(Projectile projectile, ServerPlayer player, Vec3 hitPos) {
        Vec3 velocity = projectile.getDeltaMovement();
        Vec3 normal = hitPos.subtract(player.getBoundingBox().getCenter());
        // If the hit point coincides with the centre, the direction falls back to the reversed
        // velocity, or to a fixed forward-up vector when the projectile is still.
        if (normal.lengthSqr() < 1.0E-8D) {
            normal = velocity.lengthSqr() < 1.0E-8D ? new Vec3(0.0D, 0.25D, 1.0D) : velocity.reverse();
        }
        normal = normal.normalize();

        // deflect runs first, and its velocity is then overwritten by the computed one below.
        projectile.deflect(ProjectileDeflection.REVERSE, player, player, true);
        Vec3 reversed = velocity.lengthSqr() < 1.0E-8D ? normal : velocity.reverse().normalize();
        // A dot product under 0.35 (about 70° off the outward direction) gets blended with the
        // normal so the projectile does not graze back into the player.
        if (reversed.dot(normal) < 0.35D) {
            reversed = reversed.add(normal).normalize();
        }

        // Speed becomes 1.15 times the old speed but at least 0.8, plus a small lift. A speed of
        // 2.0 becomes 2.3, while 0.5 gives 0.575 and is raised to 0.8.
        Vec3 boosted = reversed.scale(Math.max(0.8D, velocity.length() * 1.15D)).add(0.0D, 0.08D, 0.0D);
        projectile.setOwner(player);
        projectile.setDeltaMovement(boosted);
        // Places the projectile ahead of the hit point by its width plus 0.1, at least 0.25, so it
        // starts outside the player. A width of 0.5 gives an offset of 0.6.
        projectile.setPos(hitPos.add(boosted.normalize().scale(Math.max(0.25D, projectile.getBbWidth() + 0.10D))));
        // Flags the changed motion so it is synced to clients.
        projectile.hasImpulse = true;
        projectile.hurtMarked = true;
    }

    /**
     * Three bursts of 26, 12 and 10 particles centred near the chest; the brighter layer sits 0.2
     * higher.
     */
    private static void spawnFieldParticles(ServerPlayer player, Vec3 hitPos) {
        player.serverLevel().sendParticles(WHITE_DUST, hitPos.x, hitPos.y, hitPos.z, 26, 1.0D, 0.90D, 1.0D, 0.02D);
        player.serverLevel().sendParticles(BRIGHT_WHITE_DUST, hitPos.x, hitPos.y + 0.2D, hitPos.z, 12, 0.8D, 0.70D, 0.8D, 0.015D);
        player.serverLevel().sendParticles(ParticleTypes.END_ROD, hitPos.x, hitPos.y, hitPos.z, 10, 0.6D, 0.6D, 0.6D, 0.05D);
    }

    private static void spawnBlueParticles(ServerPlayer player, Vec3 hitPos) {
        player.serverLevel().sendParticles(BLUE_DUST, hitPos.x, hitPos.y, hitPos.z, 26, 1.0D, 0.90D, 1.0D, 0.02D);
        player.serverLevel().sendParticles(BRIGHT_DUST, hitPos.x, hitPos.y + 0.2D, hitPos.z, 12, 0.8D, 0.70D, 0.8D, 0.015D);
        player.serverLevel().sendParticles(ParticleTypes.END_ROD, hitPos.x, hitPos.y, hitPos.z, 10, 0.6D, 0.6D, 0.6D, 0.05D);
    }

    private static void playEnergyShieldSound(ServerPlayer player) {
        player.serverLevel().playSound(
                null,
                player.blockPosition(),
                GeneratedMod.SHIELD_BLOCK_SOUND.get(),
                SoundSource.PLAYERS,
                0.9F,
                1.0F
        );
    }

    private static void playFieldShieldSound(ServerPlayer player) {
        player.serverLevel().playSound(
                null,
                player.blockPosition(),
                GeneratedMod.SHIELD_BLOCK_SOUND.get(),
                SoundSource.PLAYERS,
                0.9F,
                1.0F
        );
    }
}
