/*
 * Gives selected mob types server-side special skills. The skills change outgoing damage, react to
 * being hurt, dying, gaining effects, healing, spawning projectiles and explosions, and run on
 * entity and level ticks. The static event handlers are the entry points; each skill checks
 * skillsActive, then its cooldown with ready, then usually a chance roll and a mana or battle-qi
 * cost, and only then calls startCooldown. State lives in static maps keyed by entity UUID and in
 * entity persistent-data tags, which tickLiving and tickLevel expire, and clearAll empties the
 * maps. Projectile skills flag the projectile when it joins the level and resolve when it
 * explodes.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.windcharge.AbstractWindCharge;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.joml.Vector3f;

public final class MobSkills {
    /**
     * Next game tick at which each skill may fire again, keyed by key(). A missing entry means
     * ready, so removing old entries in tickLevel changes no behaviour.
     */
    private static final Map<String, Long> NEXT_READY = new HashMap<>();
    /**
     * Expiry ticks of each entity's retort stacks, one list element per stack; applyRetort keeps
     * at most 10 live ones.
     */
    private static final Map<UUID, List<Long>> RETORT_STACKS = new HashMap<>();
    /**
     * Game tick until which an entity's mana regeneration is scaled down by manaRegenMultiplier;
     * written by the bogged arrow skill.
     */
    private static final Map<UUID, Long> MANA_REGEN_DEBUFF = new HashMap<>();
    /**
     * Dragon-breath clouds enlarged by the dragon skill, keyed by cloud UUID; tickLevel pulses and
     * expires them.
     */
    private static final Map<UUID, MarkedCloud> MARKED_CLOUDS = new HashMap<>();

    /**
     * Persistent-data flags set on projectiles in onEntityJoin and read and removed in
     * onExplosion.
     */
    private static final String TAG_FIREBALL = "mobSkillFireball";
    private static final String TAG_WIND_CHARGE = "mobSkillWindCharge";
    /**
     * Game tick at which the enderman's warp invulnerability ends; a value of 0 means none is
     * pending.
     */
    private static final String TAG_INVULNERABLE_UNTIL = "mobInvulnerableUntil";
    /**
     * Tick at which the zombified piglin's rage attack-speed modifier ends; clearRage reads it.
     */
    private static final String TAG_RAGE_UNTIL = "piglinRageUntil";
    /**
     * Tick before which the elder guardian cannot curse again; kept on the guardian alongside its
     * NEXT_READY cooldown.
     */
    private static final String TAG_LAST_CURSE = "elderGuardianCurseReady";
    /**
     * Stun length for the golem skill: 36 ticks, 1.8 seconds at 20 ticks per second.
     */
    private static final int GOLEM_PRECISE_STUN_TICKS = 36;
    /**
     * Fixed id, so the rage modifier added in onHurt is updated in place on repeat and removed by
     * the same id in clearRage.
     */
    private static final ResourceLocation RAGE_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("dimensional_mana", "piglin_rage_speed");

    /**
     * Bookkeeping for one enlarged cloud. The dimension lets tickLevel skip the cloud while
     * ticking other levels, and expiresAt bounds its life. Mana is the dragon's mana at marking
     * time, used when the dragon cannot be found, and owner is the dragon's UUID.
     */
    private record MarkedCloud(ResourceKey<Level> dimension, UUID cloud, long expiresAt, double mana, UUID owner) {
    }

    private MobSkills() {
    }

    /**
     * Gate used by every skill. It returns false when the config switch is off, for a null entity,
     * on the client, for types without an enabled MobProfile, or below Hard difficulty when the
     * hard-only option is on.
     */
    public static boolean skillsActive(LivingEntity entity) {
        if (!MobCombatConfig.SPECIAL_SKILLS_ENABLED.get()) {
            return false;
        }
        if (entity == null || entity.level().isClientSide) {
            return false;
        }
        MobProfile profile = MobProfile.of(entity.getType());
        if (profile == null || profile.disabled()) {
            return false;
        }
        return !MobCombatConfig.SPECIAL_SKILLS_HARD_ONLY.get()
                || entity.level().getDifficulty() == Difficulty.HARD;
    }

    /**
     * Takes outgoing damage and returns the adjusted amount; non-positive damage or a missing
     * target or source passes through unchanged. Target-side defences run first, then at most one
     * attacker skill chosen by attacker type.
     */
    public static float modifyAttack(LivingEntity attacker, LivingEntity target, DamageSource source, float amount) {
        if (target == null || source == null || amount <= 0.0F) {
            return amount;
        }
        long now = target.level().getGameTime();
        // The witch shield depends only on the target, so it also reduces hits from a null
        // attacker or one whose skills are off. It halves physical damage, e.g. 8 becomes 4, at
        // most once per 300 ticks, for 500 mana.
        if (target.getType() == EntityType.WITCH && isPhysical(source)
                && skillsActive(target)
                && ready(target, "witch_shield", now, 300)
                && consumeMana(target, 500.0)) {
            startCooldown(target, "witch_shield", now, 300);
            amount *= 0.5F;
            aura(target, 0xE8D4FF, 14);
        }

        // Self-damage and attackers without active skills keep the amount as it stands after the
        // shield.
        if (attacker == null || attacker == target || !skillsActive(attacker)) {
            return amount;
        }
        EntityType<?> type = attacker.getType();
        boolean melee = isMelee(attacker, source);
        if (type == EntityType.PIGLIN_BRUTE && melee) {
            // The && order matters: the cooldown and the 20% roll are checked before battle qi is
            // taken, so a failed roll costs nothing.
            if (ready(attacker, "brute_cleave", now, 800)
                    && attacker.getRandom().nextFloat() < 0.2F
                    && consumeBattleQi(attacker, 200)) {
                // Battle qi is read after the 200 cost is taken. With 1,000 left, the bonus is 2 +
                // 1000 × 0.0035 = 5.5 damage.
                int qi = ManaData.get(attacker).battleQi();
                amount += 2.0F + (float) (qi * 0.0035);
                // Cleave also sets a player target's battle qi to zero.
                if (target instanceof Player) {
                    ManaData.setBattleQi(target, 0);
                }
                startCooldown(attacker, "brute_cleave", now, 800);
                burst(attacker, ParticleTypes.CRIT, 18);
            }
        } else if (type == EntityType.IRON_GOLEM && melee) {
            if (ready(attacker, "golem_precise", now, 80)
                    && attacker.getRandom().nextFloat() < 0.8F
                    && consumeMana(attacker, 80.0)) {
                // Precise strike multiplies damage by 1.75, e.g. 10 becomes 17.5. It fires on 80%
                // of ready melee hits, for 80 mana, with an 80-tick cooldown.
                amount *= 1.75F;
                // Stun is applied on half of precise hits and skipped when the target already has
                // it, so it is not reapplied.
                if (attacker.getRandom().nextFloat() < 0.5F && !target.hasEffect(NewSpellContent.STUN)) {
                    NewSpellSystem.control(attacker, target, NewSpellContent.STUN, GOLEM_PRECISE_STUN_TICKS);
                }
                startCooldown(attacker, "golem_precise", now, 80);
                burst(attacker, ParticleTypes.CRIT, 10);
            }
        } else if (type == EntityType.RAVAGER && melee) {
            if (ready(attacker, "ravager_charge", now, 300) && consumeBattleQi(attacker, 200)) {
                // Charge scales damage back up by the target's enchantment protection; see
                // ignoreArmorEnchantments.
                amount = ignoreArmorEnchantments(attacker, target, source, amount);
                startCooldown(attacker, "ravager_charge", now, 300);
            }
        } else if (type == EntityType.VINDICATOR && melee) {
            if (ready(attacker, "vindicator_axe", now, 160) && consumeBattleQi(attacker, 100)) {
                // The axe raises damage by half of the armor reduction; see ignoreHalfArmor.
                amount = ignoreHalfArmor(target, amount);
                startCooldown(attacker, "vindicator_axe", now, 160);
                burst(attacker, ParticleTypes.SWEEP_ATTACK, 4);
            }
        } else if (type == EntityType.PHANTOM) {
            // Screech fires only while the phantom descends faster than 0.03 blocks per tick. It
            // applies to any damage source, not only melee.
            boolean diving = attacker.getDeltaMovement().y < -0.03;
            if (diving && ready(attacker, "phantom_screech", now, 100) && consumeMana(attacker, 50.0)) {
                ManaData.Snapshot data = ManaData.get(target);
                // The target loses 20 mana, floored at zero, e.g. 12 becomes 0.
                ManaData.setMana(target, Math.max(0.0, data.mana() - 20.0), true);
                startCooldown(attacker, "phantom_screech", now, 100);
                target.level().playSound(null, target.blockPosition(), SoundEvents.PHANTOM_SWOOP, SoundSource.HOSTILE, 1.0F, 0.7F);
            }
        } else if (type == EntityType.WARDEN && source.is(DamageTypes.SONIC_BOOM)) {
            // Only sonic-boom damage qualifies: 75% chance, 400 mana, 300-tick cooldown.
            if (ready(attacker, "warden_shockwave", now, 300) && attacker.getRandom().nextFloat() < 0.75F && consumeMana(attacker, 400.0)) {
                // Mana is read after the 400 cost; 2,000 remaining adds 2000 × 0.0185 = 37 damage.
                double mana = ManaData.get(attacker).mana();
                amount += (float) (mana * 0.0185);
                target.addEffect(new MobEffectInstance(GeneratedMod.WARDEN_MARK, 300, 0, false, true, true));
                startCooldown(attacker, "warden_shockwave", now, 300);
            }
        } else if (type == EntityType.BOGGED && source.getDirectEntity() instanceof Arrow arrow) {
            // Only arrows the bogged shot itself count: 45% chance, 40 mana.
            if (arrow.getOwner() == attacker && ready(attacker, "bogged_poison_arrow", now, 160)
                    && attacker.getRandom().nextFloat() < 0.45F && consumeMana(attacker, 40.0)) {
                // The regen debuff lasts 100 ticks from now and is overwritten, not extended, on
                // repeat.
                MANA_REGEN_DEBUFF.put(target.getUUID(), now + 100L);
                startCooldown(attacker, "bogged_poison_arrow", now, 160);
                aura(target, 0x7FA84A, 10);
            }
        }
        return amount;
    }

    /**
     * Reaction when an entity's battle qi breaks. Blazes cast a fire nova and endermen warp; the
     * return after the nova ends handling for the blaze.
     */
    public static void onBattleQiBroken(LivingEntity entity) {
        if (entity == null || entity.level().isClientSide) {
            return;
        }
        long now = entity.level().getGameTime();
        if (entity.getType() == EntityType.BLAZE && skillsActive(entity) && ready(entity, "blaze_nova", now, 60)
                && consumeMana(entity, 100.0)) {
            startCooldown(entity, "blaze_nova", now, 60);
            if (entity.level() instanceof ServerLevel level) {
                // The nova hits every living entity within 3 blocks of the blaze's box that the
                // blaze can attack, for 16 fire damage.
                for (LivingEntity other : level.getEntitiesOfClass(
                        LivingEntity.class,
                        entity.getBoundingBox().inflate(3.0),
                        candidate -> candidate != entity && candidate.isAlive() && entity.canAttack(candidate))) {
                    SpellDamage.hitElement(level, entity, other, CombatElement.FIRE.id(), 16.0F);
                    Vec3 push = other.position().subtract(entity.position());
                    // A target at the blaze's exact position gets no push because it has no
                    // direction. Others are pushed outward with 0.45 of the horizontal offset and
                    // 0.25 upward, e.g. offset (2, 0, 0) gives push (0.9, 0.25, 0).
                    if (push.lengthSqr() > 0.0001) {
                        other.push(push.x * 0.45, 0.25, push.z * 0.45);
                    }
                }
                level.sendParticles(ParticleTypes.FLAME, entity.getX(), entity.getY() + 0.6, entity.getZ(),
                        60, 2.4, 0.8, 2.4, 0.05);
                level.playSound(null, entity.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.2F, 0.6F);
            }
            return;
        }
        if (entity.getType() == EntityType.ENDERMAN && skillsActive(entity)) {
            // Warp is skipped in water, rain or bubble columns, before cooldown or mana is
            // touched.
            if (entity.isInWaterRainOrBubble()) {
                return;
            }
            if (!ready(entity, "enderman_warp", now, 400) || !consumeMana(entity, 100.0)) {
                return;
            }
            startCooldown(entity, "enderman_warp", now, 400);
            // teleportRandomly may leave the enderman in place, but by then the cooldown and mana
            // are already spent and invulnerability is still granted.
            teleportRandomly(entity);
            // Invulnerability lasts 40 ticks; CompoundTagSupport.clearInvulnerability, called from
            // tickLiving, turns it off once the stored tick is reached.
            entity.setInvulnerable(true);
            entity.getPersistentData().putLong(TAG_INVULNERABLE_UNTIL, now + 40L);
            if (entity.level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.PORTAL, entity.getX(), entity.getY() + 1.0,
                        entity.getZ(), 40, 0.6, 1.0, 0.6, 0.25);
            }
        }
    }

    public static void onHurt(LivingEntity victim, DamageSource source, float damage) {
        if (victim == null || victim.level().isClientSide || damage <= 0.0F) {
            return;
        }
        // Only zombified piglins react; rage costs 50 battle qi on a 500-tick cooldown.
        if (victim.getType() == EntityType.ZOMBIFIED_PIGLIN && skillsActive(victim)) {
            long now = victim.level().getGameTime();
            if (!ready(victim, "piglin_rage", now, 500) || !consumeBattleQi(victim, 50)) {
                return;
            }
            startCooldown(victim, "piglin_rage", now, 500);
            AttributeInstance speed = victim.getAttribute(Attributes.ATTACK_SPEED);
            if (speed != null) {
                // ADD_MULTIPLIED_TOTAL at 0.30 multiplies final attack speed by 1.3.
                // addOrUpdateTransientModifier replaces an existing copy under the same id, so a
                // repeat refreshes the modifier rather than stacking it.
                AttributeModifier modifier = new AttributeModifier(RAGE_MODIFIER_ID, 0.30,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                speed.addOrUpdateTransientModifier(modifier);
                // The expiry tag is written only when the attribute exists.
                victim.getPersistentData().putLong(TAG_RAGE_UNTIL, now + 200L);
            }
            aura(victim, 0xFFA552, 12);
        }
    }

    public static void onDeath(LivingEntity entity, DamageSource source) {
        if (entity == null || entity.level().isClientSide) {
            return;
        }
        // The evoker death burst has no cooldown; it needs the evoker to die holding more than 20%
        // of its max mana.
        if (entity.getType() == EntityType.EVOKER && skillsActive(entity) && entity.level() instanceof ServerLevel level) {
            ManaData.Snapshot data = ManaData.get(entity);
            if (data.mana() <= data.maxMana() * 0.20) {
                return;
            }
            // Damage is 1% of remaining mana, e.g. 800 mana deals 8. It hits every other living
            // entity within 4 blocks, with 100 ticks of MANA_EXHAUSTION; unlike the blaze nova,
            // this does not check canAttack.
            float damage = (float) (data.mana() * 0.01);
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, entity.getX(), entity.getY() + 0.8,
                    entity.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            level.playSound(null, entity.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.4F, 0.8F);
            for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(4.0),
                    candidate -> candidate != entity && candidate.isAlive())) {
                other.hurt(level.damageSources().explosion(entity, entity), damage);
                other.addEffect(new MobEffectInstance(GeneratedMod.MANA_EXHAUSTION, 100, 0, false, true));
            }
        }
    }

    public static void onEffectAdded(MobEffectEvent.Added event) {
        // Events whose entity is not a LivingEntity are ignored.
        if (!((Object) event.getEntity() instanceof LivingEntity target)) {
            return;
        }
        MobEffectInstance instance = event.getEffectInstance();
        // Only Mining Fatigue reacts, and only on the server.
        if (instance.getEffect().value() != MobEffects.DIG_SLOWDOWN.value() || target.level().isClientSide) {
            return;
        }
        // Only applications of 5,900 ticks or more count: a 6,000-tick application passes, a
        // 600-tick one is ignored.
        if (instance.getDuration() < 5900) {
            return;
        }
        // The first living elder guardian inside a 64-block expanded box around the target is
        // taken as the source; getEntitiesOfClass order decides when several are near.
        LivingEntity guardian = findNearbyGuardian(target);
        if (guardian == null || !skillsActive(guardian)) {
            return;
        }
        long now = target.level().getGameTime();
        // Two gates hold the curse to once per 2,400 ticks: the persistent tag on the guardian and
        // the NEXT_READY cooldown, both set below.
        if (guardian.getPersistentData().getLong(TAG_LAST_CURSE) > now) {
            return;
        }
        if (!ready(guardian, "elder_curse", now, 2400) || !consumeMana(guardian, 500.0)) {
            return;
        }
        // Proceeds on 95% of rolls.
        if (guardian.getRandom().nextFloat() >= 0.95F) {
            return;
        }
        startCooldown(guardian, "elder_curse", now, 2400);
        guardian.getPersistentData().putLong(TAG_LAST_CURSE, now + 2400L);
        // ANCIENT_CURSE lasts 900 ticks, and onHeal halves healing while it is present.
        target.addEffect(new MobEffectInstance(GeneratedMod.ANCIENT_CURSE, 900, 0, false, true, true));
        aura(target, 0x2F6B5A, 16);
    }

    public static void onHeal(LivingHealEvent event) {
        if (event.getEntity().hasEffect(GeneratedMod.ANCIENT_CURSE)) {
            // e.g. a 4-point heal becomes 2.
            event.setAmount(event.getAmount() * 0.5F);
        }
    }

    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        Entity entity = event.getEntity();
        // Ghast fireballs are flagged at spawn so onExplosion can add skill damage later: 40%
        // chance, 200 mana, 200-tick cooldown.
        if (entity instanceof LargeFireball fireball && fireball.getOwner() instanceof LivingEntity owner
                && owner.getType() == EntityType.GHAST && skillsActive(owner)) {
            long now = event.getLevel().getGameTime();
            if (ready(owner, "ghast_fireball", now, 200) && owner.getRandom().nextFloat() < 0.40F
                    && consumeMana(owner, 200.0)) {
                startCooldown(owner, "ghast_fireball", now, 200);
                fireball.getPersistentData().putBoolean(TAG_FIREBALL, true);
                // The owner's mana after the cost is stored on the fireball, so damage uses the
                // value at firing time rather than at impact.
                fireball.getPersistentData().putDouble("mobSkillMana", ManaData.get(owner).mana());
            }
        } else if (entity instanceof AbstractWindCharge windCharge && windCharge.getOwner() instanceof LivingEntity owner
                && owner.getType() == EntityType.BREEZE && skillsActive(owner)) {
            long now = event.getLevel().getGameTime();
            // Breeze wind charges: 50% chance, 30 mana, 160-tick cooldown.
            if (ready(owner, "breeze_volley", now, 160) && owner.getRandom().nextFloat() < 0.50F
                    && consumeMana(owner, 30.0)) {
                startCooldown(owner, "breeze_volley", now, 160);
                windCharge.getPersistentData().putBoolean(TAG_WIND_CHARGE, true);
            }
        } else if (entity instanceof AreaEffectCloud cloud && isDragonBreath(cloud)
                && event.getLevel() instanceof ServerLevel level) {
            // The dragon is the first EnderDragon within 48 blocks of the cloud's box; clouds with
            // no dragon near are ignored.
            EnderDragon dragon = level.getEntitiesOfClass(
                    EnderDragon.class,
                    cloud.getBoundingBox().inflate(48.0)).stream().findFirst().orElse(null);
            if (dragon == null || !skillsActive(dragon)) {
                return;
            }
            long now = level.getGameTime();
            // 25% chance. The roll comes before the 10,000-mana cost, so a failed roll spends
            // nothing.
            if (!ready(dragon, "dragon_breath", now, 500) || dragon.getRandom().nextFloat() >= 0.25F) {
                return;
            }
            if (!consumeMana(dragon, 10_000.0)) {
                return;
            }
            startCooldown(dragon, "dragon_breath", now, 500);
            // The radius grows by half, e.g. 3 becomes 4.5.
            cloud.setRadius(cloud.getRadius() * 1.5F);
            double mana = ManaData.get(dragon).mana();
            // The mark lives at least 60 ticks even when the cloud's duration is shorter. The
            // dragon's mana after the cost is kept as a fallback for when the dragon cannot be
            // found.
            MARKED_CLOUDS.put(cloud.getUUID(), new MarkedCloud(
                    level.dimension(), cloud.getUUID(), now + Math.max(60, cloud.getDuration()),
                    mana, dragon.getUUID()));
        }
    }

    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only explosions with a direct source entity can belong to a flagged projectile.
        Entity source = event.getExplosion().getDirectSourceEntity();
        if (source == null) {
            return;
        }
        if (source instanceof LargeFireball fireball
                && fireball.getPersistentData().getBoolean(TAG_FIREBALL)) {
            // The flag is removed before damage, so each projectile's bonus applies at most once.
            fireball.getPersistentData().remove(TAG_FIREBALL);
            double mana = fireball.getPersistentData().getDouble("mobSkillMana");
            // Damage is 8 plus 1.55% of the stored mana, e.g. 1,000 mana gives 8 + 15.5 = 23.5. It
            // is fire damage on each living affected entity except the owner, on top of the
            // explosion itself.
            float damage = (float) (8.0 + mana * 0.0155);
            for (Entity affected : event.getAffectedEntities()) {
                if (!(affected instanceof LivingEntity target) || !target.isAlive()
                        || target == fireball.getOwner()) {
                    continue;
                }
                // An owner that is not a LivingEntity is passed as null.
                SpellDamage.hitElement(level, fireball.getOwner() instanceof LivingEntity living ? living : null,
                        target, CombatElement.FIRE.id(), damage);
            }
        } else if (source instanceof AbstractWindCharge charge
                && charge.getPersistentData().getBoolean(TAG_WIND_CHARGE)) {
            charge.getPersistentData().remove(TAG_WIND_CHARGE);
            Vec3 center = event.getExplosion().center();
            // Flagged wind charges give every living player within 3 blocks of the blast centre
            // one retort stack and interrupt their cast; other entities are unaffected.
            for (Player player : level.getEntitiesOfClass(
                    Player.class,
                    new AABB(center, center).inflate(3.0),
                    LivingEntity::isAlive)) {
                applyRetort(player, 1);
                SpellCasting.interruptCast(player);
            }
        }
    }

    public static void tickLiving(LivingEntity entity) {
        if (entity.level().isClientSide || !MobCombatSystem.isManagedMob(entity)) {
            return;
        }
        long now = entity.level().getGameTime();
        // The expiry checks run every tick, so invulnerability and rage end on the exact tick. The
        // rest runs only on every 20th tick of the entity's own tick count.
        CompoundTagSupport.clearInvulnerability(entity, now);
        clearRage(entity, now);
        if (entity.tickCount % 20 != 0) {
            return;
        }
        if (entity.getType() == EntityType.SHULKER && entity instanceof Shulker shulker
                && MobCombatSystem.shulkerClosed(shulker) && skillsActive(shulker)) {
            ManaData.Snapshot data = ManaData.get(shulker);
            // A closed shulker drains 51 battle qi per 20 ticks and takes nothing when it holds
            // less than 51, so this path never drives qi negative.
            if (data.battleQi() >= 51) {
                ManaData.setBattleQi(shulker, data.battleQi() - 51);
            }
        }
        // witherStorm adds its own health, cooldown and mana conditions.
        if (entity.getType() == EntityType.WITHER && skillsActive(entity)) {
            witherStorm(entity, now);
        }
    }

    /**
     * Called per server level; runs MobCombatSystem's level tick before this class's own
     * bookkeeping.
     */
    public static void tickLevel(ServerLevel level) {
        MobCombatSystem.tickLevel(level);
        long now = level.getGameTime();

        Iterator<Map.Entry<UUID, MarkedCloud>> iterator = MARKED_CLOUDS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, MarkedCloud> entry = iterator.next();
            MarkedCloud mark = entry.getValue();
            // Expired marks are dropped during any level's pass. Marks for other dimensions are
            // kept for that dimension's pass.
            if (mark.expiresAt() <= now) {
                iterator.remove();
                continue;
            }
            if (!mark.dimension().equals(level.dimension())) {
                continue;
            }
            Entity entity = level.getEntity(mark.cloud());
            // A mark whose cloud is missing from this level or dead is dropped.
            if (!(entity instanceof AreaEffectCloud cloud) || !cloud.isAlive()) {
                iterator.remove();
                continue;
            }
            // Anti-magic runs on every pass over the cloud; the damage pulse runs every 12 cloud
            // ticks.
            applyAntiMagic(level, cloud, now);
            if (cloud.tickCount % 12 != 0) {
                continue;
            }
            LivingEntity caster = level.getEntity(mark.owner()) instanceof LivingEntity living ? living : null;
            // Damage uses the dragon's current mana while it is found in this level and the stored
            // mana otherwise.
            double liveMana = caster != null ? ManaData.get(caster).mana() : mark.mana();
            // Fire damage is 0.08% of mana, at least 1. For example, 20,000 mana gives 16 fire
            // plus 16 × 0.07 = 1.12 arcane per pulse, while 500 mana gives 0.4, raised to 1.
            float fire = Math.max(1.0F, (float) (liveMana * 0.0008));
            // The box is widened by the radius, then a distance test with half a block of slack
            // keeps only entities within radius + 0.5 of the cloud's position.
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                    cloud.getBoundingBox().inflate(cloud.getRadius()),
                    candidate -> candidate.isAlive()
                            && candidate.position().distanceToSqr(cloud.position())
                            <= (cloud.getRadius() + 0.5) * (cloud.getRadius() + 0.5))) {
                SpellDamage.hitResolvedElement(level, caster, target, CombatElement.FIRE.id(), fire);
                SpellDamage.hitResolvedElement(level, caster, target, CombatElement.ARCANE.id(), fire * 0.07F);
            }
        }

        // Once every 20 game ticks, expired retort stacks and regen debuffs are dropped and empty
        // stack lists removed.
        if (now % 20L == 0L) {
            RETORT_STACKS.values().forEach(stacks -> stacks.removeIf(expiresAt -> expiresAt <= now));
            RETORT_STACKS.entrySet().removeIf(entry -> entry.getValue().isEmpty());
            MANA_REGEN_DEBUFF.entrySet().removeIf(entry -> entry.getValue() <= now);
        }
        if (now % 600L == 0L) {
            // Every 600 ticks, cooldowns that ended more than 24,000 ticks ago are dropped; an
            // absent entry reads as ready.
            NEXT_READY.entrySet().removeIf(entry -> entry.getValue() < now - 24_000L);
        }
    }

    /**
     * Empties all static skill state; persistent-data tags on entities are left as they are.
     */
    public static void clearAll() {
        NEXT_READY.clear();
        RETORT_STACKS.clear();
        MANA_REGEN_DEBUFF.clear();
        MARKED_CLOUDS.clear();
    }

    /**
     * Returns the live stack count capped at 10 and, as a side effect, prunes expired stacks from
     * the stored list.
     */
    public static int retortStacks(LivingEntity entity) {
        if (entity == null) {
            return 0;
        }
        List<Long> stacks = RETORT_STACKS.get(entity.getUUID());
        if (stacks == null) {
            return 0;
        }
        long now = entity.level().getGameTime();
        stacks.removeIf(expiresAt -> expiresAt <= now);
        return Math.min(10, stacks.size());
    }

    /**
     * Adds up to count stacks, each expiring 60 ticks from now; adding stops at 10 live stacks and
     * the rest are dropped.
     */
    public static void applyRetort(LivingEntity entity, int count) {
        if (entity == null || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        long now = level.getGameTime();
        List<Long> stacks = RETORT_STACKS.computeIfAbsent(entity.getUUID(), ignored -> new ArrayList<>());
        stacks.removeIf(expiresAt -> expiresAt <= now);
        for (int i = 0; i < count && stacks.size() < 10; i++) {
            stacks.add(now + 60L);
        }
        // The effect amplifier is the stack count minus one, e.g. 3 stacks give amplifier 2. The
        // duration is the longest time left on any stack, at least 60 ticks.
        int size = retortStacks(entity);
        if (size > 0) {
            int longest = 60;
            for (long expiresAt : stacks) {
                longest = Math.max(longest, (int) (expiresAt - now));
            }
            entity.addEffect(new MobEffectInstance(GeneratedMod.MAGIC_RETORT, longest, size - 1,
                    false, true, true));
            level.sendParticles(ParticleTypes.GUST, entity.getX(), entity.getY() + 1.0, entity.getZ(),
                    8, 0.4, 0.6, 0.4, 0.05);
        }
    }

    /**
     * Returns 0.70 while the bogged debuff is active and 1.0 otherwise; an entry found expired is
     * removed here.
     */
    public static double manaRegenMultiplier(LivingEntity entity) {
        if (entity == null) {
            return 1.0;
        }
        Long expiresAt = MANA_REGEN_DEBUFF.get(entity.getUUID());
        if (expiresAt == null) {
            return 1.0;
        }
        if (expiresAt <= entity.level().getGameTime()) {
            MANA_REGEN_DEBUFF.remove(entity.getUUID());
            return 1.0;
        }
        return 0.70;
    }

    /**
     * Fires only below half health, e.g. under 150 of 300. The exhaustion and 5,000-mana checks
     * are done here, before spendMana, rather than through consumeMana.
     */
    private static void witherStorm(LivingEntity wither, long now) {
        if (wither.getHealth() >= wither.getMaxHealth() * 0.5F) {
            return;
        }
        if (!ready(wither, "wither_storm", now, 300)) {
            return;
        }
        ManaData.Snapshot data = ManaData.get(wither);
        if (data.mana() < 5_000.0 || data.exhaustionTicks() > 0) {
            return;
        }
        ManaData.spendMana(wither, 5_000.0);
        startCooldown(wither, "wither_storm", now, 300);
        // Mana and cooldown are already spent when the ServerLevel check runs.
        if (!(wither.level() instanceof ServerLevel level)) {
            return;
        }
        // Arcane damage is 0.75% of the mana in data, e.g. 10,000 gives 75. It hits every other
        // living entity within 16 blocks, along with Wither II for 300 ticks and a 20% mana cut.
        float arcane = (float) (data.mana() * 0.0075);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                wither.getBoundingBox().inflate(16.0),
                candidate -> candidate != wither && candidate.isAlive())) {
            SpellDamage.hitElement(level, wither, target, CombatElement.ARCANE.id(), arcane);
            ElementReactionSystem.applyArcane(wither, target);
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 300, 1, false, true));
            ManaData.Snapshot targetData = ManaData.get(target);
            // e.g. 400 mana becomes 320.
            ManaData.setMana(target, targetData.mana() * 0.80, true);
        }
        level.sendParticles(ParticleTypes.LARGE_SMOKE, wither.getX(), wither.getY() + 1.5,
                wither.getZ(), 240, 10.0, 4.0, 10.0, 0.02);
        level.sendParticles(ParticleTypes.SQUID_INK, wither.getX(), wither.getY() + 1.5,
                wither.getZ(), 120, 8.0, 3.0, 8.0, 0.03);
        level.playSound(null, wither.blockPosition(), SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 2.0F, 0.5F);
    }

    private static void applyAntiMagic(ServerLevel level, AreaEffectCloud cloud, long now) {
        // Registers an anti-magic zone reaching two blocks past the cloud radius for 40 ticks;
        // tickLevel calls this on every pass while the cloud is marked.
        MobCombatSystem.addAntiMagicZone(level, cloud.position(), cloud.getRadius() + 2.0, 40);
        for (Player player : level.getEntitiesOfClass(
                Player.class,
                cloud.getBoundingBox().inflate(cloud.getRadius() + 2.0),
                LivingEntity::isAlive)) {
            // Players are processed only on game ticks divisible by 20.
            if (now % 20L != 0L) {
                continue;
            }
            SpellCasting.interruptCast(player);
            // Beneficial effects are collected first and removed afterwards, so the active-effects
            // collection is not changed while it is being iterated.
            List<MobEffectInstance> beneficial = new ArrayList<>();
            for (MobEffectInstance instance : player.getActiveEffects()) {
                if (instance.getEffect().value().isBeneficial()) {
                    beneficial.add(instance);
                }
            }
            for (MobEffectInstance instance : beneficial) {
                player.removeEffect(instance.getEffect());
            }
        }
    }

    private static boolean isDragonBreath(AreaEffectCloud cloud) {
        return cloud.getParticle() != null
                && cloud.getParticle().getType() == ParticleTypes.DRAGON_BREATH;
    }

    /**
     * Returns null on the client or when no living elder guardian is near.
     */
    private static LivingEntity findNearbyGuardian(LivingEntity target) {
        if (!(target.level() instanceof ServerLevel level)) {
            return null;
        }
        return level.getEntitiesOfClass(ElderGuardian.class,
                target.getBoundingBox().inflate(64.0),
                guardian -> guardian.isAlive()).stream().findFirst().orElse(null);
    }

    private static void teleportRandomly(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // Tries up to 24 points within ±32 blocks horizontally and −16 to +15 vertically. A point
        // outside the build range is skipped. A point is accepted only when the moved bounding box
        // has no collisions and the blocks at the point and one above are empty; if every try
        // fails, the entity stays put.
        for (int attempt = 0; attempt < 24; attempt++) {
            double x = entity.getX() + (entity.getRandom().nextDouble() - 0.5) * 64.0;
            double y = entity.getY() + (entity.getRandom().nextInt(32) - 16);
            double z = entity.getZ() + (entity.getRandom().nextDouble() - 0.5) * 64.0;
            if (y < level.getMinBuildHeight() + 1 || y > level.getMaxBuildHeight() - 2) {
                continue;
            }
            Vec3 pos = new Vec3(x, y, z);
            AABB box = entity.getBoundingBox().move(pos.subtract(entity.position()));
            if (level.noCollision(entity, box)
                    && level.isEmptyBlock(BlockPos.containing(x, y, z))
                    && level.isEmptyBlock(BlockPos.containing(x, y + 1.0, z))) {
                entity.teleportTo(x, y, z);
                return;
            }
        }
    }

    private static float ignoreArmorEnchantments(LivingEntity attacker, LivingEntity target,
                                                 DamageSource source, float amount) {
        if (!(target.level() instanceof ServerLevel level)) {
            return amount;
        }
        // Adds back what enchantment protection removed, with reduction = protection / 25 capped
        // at 0.80. For example, protection 10 gives 0.4, so 6 damage becomes 6 / 0.6 = 10. The cap
        // keeps the divisor at least 0.2, so damage grows at most fivefold.
        float protection = EnchantmentHelper.getDamageProtection(level, target, source);
        if (protection <= 0.0F) {
            return amount;
        }
        double reduction = Math.min(0.80, protection / 25.0);
        return amount / (float) (1.0 - reduction);
    }

    private static float ignoreHalfArmor(LivingEntity target, float amount) {
        // Returns amount raised by half of an armor-style reduction. For example, with armor 20,
        // toughness 8 and amount 10: 20 − 10 / (2 + 2) = 17.5, which is above 20 / 5 = 4 and below
        // the cap of 20, so the reduction is 0.7 and the result is 10 × 1.35 = 13.5. The cap keeps
        // the multiplier at most 1.4.
        double armor = target.getArmorValue();
        double toughness = target.getAttributes().hasAttribute(Attributes.ARMOR_TOUGHNESS)
                ? target.getAttributeValue(Attributes.ARMOR_TOUGHNESS)
                : 0.0;
        double reduction = Math.min(20.0, Math.max(armor / 5.0,
                armor - amount / (2.0 + toughness / 4.0))) / 25.0;
        return amount * (float) (1.0 + reduction * 0.50);
    }

    /**
     * A hit counts as melee only when the attacker is the direct entity and the damage type is not
     * tagged as a projectile.
     */
    private static boolean isMelee(LivingEntity attacker, DamageSource source) {
        if (source.getDirectEntity() != attacker) {
            return false;
        }
        return !source.is(DamageTypeTags.IS_PROJECTILE);
    }

    private static boolean isPhysical(DamageSource source) {
        return CombatElement.kindOf(source) == CombatElement.Kind.PHYSICAL;
    }

    private static String key(LivingEntity entity, String skill) {
        // The cooldown key joins UUID and skill id with "|", so each entity has a separate
        // cooldown per skill.
        return entity.getUUID() + "|" + skill;
    }

    private static boolean ready(LivingEntity entity, String skill, long now, int cooldownTicks) {
        Long next = NEXT_READY.get(key(entity, skill));
        // Ready when no cooldown is stored or the current tick has reached the stored one.
        return next == null || now >= next;
    }

    private static void startCooldown(LivingEntity entity, String skill, long now, int cooldownTicks) {
        // Stores the tick at which the skill becomes ready again, e.g. now 1,000 with 300 gives
        // 1,300.
        NEXT_READY.put(key(entity, skill), now + cooldownTicks);
    }

    /**
     * Spends mana only when the entity is not exhausted and holds at least amount; otherwise
     * nothing changes and false is returned.
     */
    private static boolean consumeMana(LivingEntity entity, double amount) {
        ManaData.Snapshot data = ManaData.get(entity);
        if (data.exhaustionTicks() > 0 || data.mana() < amount) {
            return false;
        }
        ManaData.spendMana(entity, amount);
        return true;
    }

    /**
     * Battle qi has no exhaustion check. It spends only when at least amount is held, e.g. 250
     * with a cost of 200 leaves 50.
     */
    private static boolean consumeBattleQi(LivingEntity entity, int amount) {
        ManaData.Snapshot data = ManaData.get(entity);
        if (data.battleQi() < amount) {
            return false;
        }
        ManaData.setBattleQi(entity, data.battleQi() - amount);
        return true;
    }

    private static void aura(LivingEntity entity, int color, int count) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // Splits 0xRRGGBB into red, green and blue fractions, e.g. 0xFF8000 gives (1.0, about
        // 0.50, 0.0).
        level.sendParticles(new DustParticleOptions(new Vector3f(
                        ((color >> 16) & 255) / 255.0F,
                        ((color >> 8) & 255) / 255.0F,
                        (color & 255) / 255.0F),
                        1.0F), entity.getX(), entity.getY() + entity.getBbHeight() * 0.6, entity.getZ(),
                count, 0.5, 0.5, 0.5, 0.02);
    }

    private static void burst(LivingEntity entity, SimpleParticleType particle, int count) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // Particles spawn at 60% of the entity's height.
        level.sendParticles(particle, entity.getX(), entity.getY() + entity.getBbHeight() * 0.6,
                entity.getZ(), count, 0.6, 0.6, 0.6, 0.10);
    }

    /**
     * Removes the rage modifier once the stored tick is reached; a value of 0 means no rage is
     * active.
     */
    private static void clearRage(LivingEntity entity, long now) {
        long until = entity.getPersistentData().getLong(TAG_RAGE_UNTIL);
        if (until <= 0L || now < until) {
            return;
        }
        AttributeInstance speed = entity.getAttribute(Attributes.ATTACK_SPEED);
        if (speed != null) {
            speed.removeModifier(RAGE_MODIFIER_ID);
        }
        entity.getPersistentData().remove(TAG_RAGE_UNTIL);
    }

    private static final class CompoundTagSupport {
        /**
         * Ends warp invulnerability once the stored tick is reached; 0 means none is pending.
         */
        private static void clearInvulnerability(LivingEntity entity, long now) {
            long until = entity.getPersistentData().getLong(TAG_INVULNERABLE_UNTIL);
            if (until <= 0L) {
                return;
            }
            if (now >= until) {
                entity.getPersistentData().remove(TAG_INVULNERABLE_UNTIL);
                entity.setInvulnerable(false);
            }
        }
    }

    /**
     * Cooldown view returned by mainSkill: the skill id, its full cooldown and the ticks left.
     */
    public record SkillStatus(String id, int totalTicks, int remainingTicks) {
        public boolean ready() {
            return remainingTicks <= 0;
        }
    }

    private record MainSkill(String id, int cooldownTicks) {
    }

    /**
     * One headline skill per mob type; the ids and cooldowns match those used by the skills above.
     * shulker_shell and evoker_death_burst never get a NEXT_READY entry, so they always report
     * zero ticks remaining.
     */
    private static final Map<EntityType<?>, MainSkill> MAIN_SKILLS =
            Map.ofEntries(
                    Map.entry(EntityType.WITHER, new MainSkill("wither_storm", 300)),
                    Map.entry(EntityType.ENDER_DRAGON, new MainSkill("dragon_breath", 500)),
                    Map.entry(EntityType.BLAZE, new MainSkill("blaze_nova", 60)),
                    Map.entry(EntityType.GHAST, new MainSkill("ghast_fireball", 200)),
                    Map.entry(EntityType.PIGLIN_BRUTE, new MainSkill("brute_cleave", 800)),
                    Map.entry(EntityType.ZOMBIFIED_PIGLIN, new MainSkill("piglin_rage", 500)),
                    Map.entry(EntityType.ENDERMAN, new MainSkill("enderman_warp", 400)),
                    Map.entry(EntityType.SHULKER, new MainSkill("shulker_shell", 0)),
                    Map.entry(EntityType.WITCH, new MainSkill("witch_shield", 300)),
                    Map.entry(EntityType.EVOKER, new MainSkill("evoker_death_burst", 0)),
                    Map.entry(EntityType.RAVAGER, new MainSkill("ravager_charge", 300)),
                    Map.entry(EntityType.VINDICATOR, new MainSkill("vindicator_axe", 160)),
                    Map.entry(EntityType.PHANTOM, new MainSkill("phantom_screech", 100)),
                    Map.entry(EntityType.BREEZE, new MainSkill("breeze_volley", 160)),
                    Map.entry(EntityType.BOGGED, new MainSkill("bogged_poison_arrow", 160)),
                    Map.entry(EntityType.IRON_GOLEM, new MainSkill("golem_precise", 80)),
                    Map.entry(EntityType.WARDEN, new MainSkill("warden_shockwave", 300)),
                    Map.entry(EntityType.ELDER_GUARDIAN, new MainSkill("elder_curse", 2400)));

    /** 该生物是否拥有主动技能槽，有则返回其当前状态（冷却/就绪）。 */
    public static SkillStatus mainSkill(LivingEntity entity) {
        if (entity == null) {
            return null;
        }
        MainSkill slot = MAIN_SKILLS.get(entity.getType());
        if (slot == null) {
            return null;
        }
        long now = entity.level().getGameTime();
        Long next = NEXT_READY.get(key(entity, slot.id()));
        // Ticks left, e.g. a stored 1,300 at tick 1,000 gives 300; past or missing entries read 0.
        int remaining = next == null ? 0 : (int) Math.max(0L, next - now);
        return new SkillStatus(slot.id(), slot.cooldownTicks(), remaining);
    }
}
