/*
 * Runs the guardian heart accessory on the server through NeoForge listeners that share one
 * persistent-data compound per player. The tick listener recharges shield layers while the heart
 * sits in an active, non-cosmetic curio slot. The damage listener spends a layer through
 * GuardianHeartRules and may set off a shatter burst. The knockback listener scales knockback.
 * State goes to the client as a HeartState packet, and a clone listener carries the compound over
 * to the new player entity.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

import top.theillusivec4.curios.api.CuriosApi;

final class GuardianHeartEffects {
    /**
     * Key of the compound holding Layers, Charge and Pause.
     */
    private static final String SAVE = "terraria_echoes:guardian_heart";
    private static final DustParticleOptions DUST = new DustParticleOptions(
            new Vector3f(0.91f, 0.65f, 0.27f), 0.65f);
    /**
     * True only while shatter is hurting a target, so reflecting() can tell that damage apart.
     */
    private static boolean reflecting;

    static void init() {
        NeoForge.EVENT_BUS.addListener(GuardianHeartEffects::tick);
        // LOWEST priority makes this listener see the damage after other listeners have changed
        // it.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, GuardianHeartEffects::damage);
        NeoForge.EVENT_BUS.addListener(GuardianHeartEffects::knockback);
        NeoForge.EVENT_BUS.addListener((PlayerEvent.Clone event) -> {
            CompoundTag copied = event.getOriginal().getPersistentData().getCompound(SAVE).copy();
            // On death, stored layers and charge reset, but Pause carries over.
            if (event.isWasDeath()) {
                copied.putInt("Layers", 0);
                copied.putInt("Charge", 0);
            }
            event.getEntity().getPersistentData().put(SAVE, copied);
        });
    }

    private static boolean equipped(ServerPlayer p) {
        return GuardianHeartConfig.current.enabled() && p.isAlive() && !p.isSpectator() && CuriosApi
                .getCuriosInventory(p).map(h -> h.findCurios(GeneratedMod.GUARDIAN_HEART.get())
                        .stream().anyMatch(r -> !r.slotContext().cosmetic()
                                && h.isSlotActive(r.slotContext().identifier(), r.slotContext().index())))
                .orElse(false);
    }

    private static CompoundTag data(ServerPlayer p) {
        CompoundTag root = p.getPersistentData();
        // getCompound returns a detached empty tag when the key is absent, so the tag is stored
        // first so that writes persist.
        if (!root.contains(SAVE)) root.put(SAVE, new CompoundTag());
        return root.getCompound(SAVE);
    }

    private static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        CompoundTag tag = data(p);
        boolean worn = equipped(p);
        if (!worn) {
            // While unworn nothing charges, but the client is still told every 10 ticks.
            if (p.tickCount % 10 == 0) sync(p, false, tag);
            return;
        }
        GuardianHeartConfig cfg = GuardianHeartConfig.current;
        // Clamped in case the configured layer count was lowered.
        int layers = Math.max(0, Math.min(cfg.layers(), tag.getInt("Layers")));
        int pause = Math.max(0, tag.getInt("Pause") - 1);
        tag.putInt("Pause", pause);
        // Pause counts down one per tick, and charging resumes only once it reaches 0 and layers
        // are below the maximum.
        if (pause == 0 && layers < cfg.layers()) {
            int charge = tag.getInt("Charge") + 1;
            // For example, a duration of 100 adds one layer every 100 worn ticks.
            if (charge >= GolemConfig.current.heartDuration()) {
                ++layers;
                charge = 0;
                tag.putInt("Layers", layers);
                p.playNotifySound(SoundEvents.IRON_GOLEM_REPAIR, SoundSource.PLAYERS, 0.45f, 1.15f);
            }
            tag.putInt("Charge", charge);
        }
        tag.putInt("Layers", layers);
        if (p.tickCount % 5 == 0) sync(p, true, tag);
        if (layers <= 0 || p.tickCount % 8 != 0) return;
        for (int i = 0; i < layers; i++) {
            // One particle per layer, evenly spaced on a 0.65 ring that turns 0.035 radians per
            // tick, drawn every 8 ticks.
            double a = p.tickCount * 0.035 + Math.PI * 2 * i / layers;
            p.serverLevel().sendParticles(DUST,
                    p.getX() + Math.cos(a) * 0.65, p.getY() + 0.6, p.getZ() + Math.sin(a) * 0.65,
                    1, 0, 0, 0, 0);
        }
    }

    private static void damage(LivingDamageEvent.Pre event) {
        // Damage that bypasses invulnerability or effects is left untouched.
        if (!(event.getEntity() instanceof ServerPlayer p) || !equipped(p)
                || event.getNewDamage() <= 0 || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || event.getSource().is(DamageTypeTags.BYPASSES_EFFECTS)) return;
        CompoundTag tag = data(p);
        GuardianHeartConfig cfg = GuardianHeartConfig.current;
        GuardianHeartRules.Hit result = GuardianHeartRules.hit(event.getNewDamage(),
                tag.getInt("Layers"), p.onGround(), cfg);
        tag.putInt("Layers", result.layers());
        if (result.spent()) {
            if (result.shattered()) shatter(p);
            // Losing the last layer starts the heartCooldown pause before recharging.
            if (result.layers() == 0) tag.putInt("Pause",
                    GolemConfig.current.heartCooldown());
            p.playNotifySound(SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 0.65f, 1.1f);
        }
        sync(p, true, tag);
        event.setNewDamage(result.damage());
    }

    private static void knockback(LivingKnockBackEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && equipped(p)) {
            // A knockback value of 0.35 leaves 65% of the strength.
            event.setStrength(event.getStrength()
                    * (float) (1 - GuardianHeartConfig.current.knockback()));
        }
    }

    private static void sync(ServerPlayer p, boolean worn, CompoundTag tag) {
        PacketDistributor.sendToPlayer(p, new AccessoryNetwork.HeartState(worn,
                tag.getInt("Layers"), GuardianHeartConfig.current.layers(),
                tag.getInt("Charge"), GolemConfig.current.heartDuration(),
                tag.getInt("Pause")));
    }

    static boolean reflecting() {
        return reflecting;
    }

    private static void shatter(ServerPlayer p) {
        GuardianHeartConfig cfg = GuardianHeartConfig.current;
        double radius = cfg.radius();
        // A radius of 0 or less skips the damage, knockback and ring particles.
        if (radius <= 0) return;
        Vec3 origin = p.getBoundingBox().getCenter();
        for (LivingEntity target : p.level().getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(radius), candidate -> AccessoryEffects.enemy(p, candidate))) {
            // The inflated box is a cube, so this trims the hits to a sphere.
            if (target.distanceToSqr(p) > radius * radius) continue;
            // Targets behind block colliders, along a line from the player's centre to theirs, are
            // skipped.
            HitResult blocked = p.level().clip(new ClipContext(origin, target.getBoundingBox().getCenter(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
            if (blocked.getType() != HitResult.Type.MISS) continue;
            if (cfg.damage() > 0) {
                reflecting = true;
                // finally clears the flag even if hurt throws.
                try {
                    target.hurt(p.damageSources().playerAttack(p), (float) cfg.damage());
                } finally {
                    reflecting = false;
                }
            }
            Vec3 away = target.position().subtract(p.position()).multiply(1, 0, 1).normalize();
            // knockback pushes opposite the given direction, so negating the horizontal direction
            // from the player to the target drives it away.
            target.knockback(0.8, -away.x, -away.z);
        }
        // A ring of 36 particles traces the shatter radius.
        int points = 36;
        for (int i = 0; i < points; i++) {
            double a = Math.PI * 2 * i / points;
            p.serverLevel().sendParticles(DUST, p.getX() + Math.cos(a) * radius,
                    p.getY() + 0.2, p.getZ() + Math.sin(a) * radius, 1, 0, 0.08, 0, 0);
        }
    }
}
