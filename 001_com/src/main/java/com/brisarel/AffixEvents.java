/*
 * Gives hostile mobs and a fixed set of bosses difficulty-scaled stat boosts and random combat
 * affixes when they join a server level, then acts on those affixes in later hurt, tick, drop and
 * death events. Each Forge listener passes its work to a private inner method through
 * EventListenerGuard.run, under a label. The affix list kept by MonsterAffix is the state every
 * handler reads, and an empty list means the mob has no affixes. TIDES keeps hit streaks in
 * memory. Player kills of mobs feed the world difficulty, and dragon or wither deaths are recorded
 * there.
 */
package com.brisarel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Runs the combat-affix rules: on-spawn wiring, on-hit and on-death behaviours. */
public final class AffixEvents {

    /**
     * Fixed modifier id. If it is present on a mob's max-health attribute, the difficulty buffs
     * were already applied, so the join handler also uses it as an applied-once marker.
     */
    private static final UUID HEALTH_ID = UUID.fromString("7d3b6a12-4f8e-4c05-9a71-2b6e8d3f5a94");

    /** Lifesteal heals at most this fraction of the monster's max HP per hit. */
    public static final float LIFESTEAL_MAX_RATIO = 0.1f;
    /** Thorns reflects at most this much damage per hit. */
    public static final float THORNS_MAX_DAMAGE = 12f;
    /** Fraction of max HP gained as Life Scar per hit taken. */
    public static final double LIFE_SCAR_RATIO = 0.005;

    /** Dodge tuning. chance = base + missingHp*weight + level*perLevel, clamped. */
    public static final double DODGE_BASE = 0.05;
    /**
     * Worked example: at half health (missing ratio 0.5) and difficulty level 20, the chance is
     * 0.05 + 0.125 + 0.1 = 0.275.
     */
    public static final double DODGE_MISSING_HP_WEIGHT = 0.25;
    public static final double DODGE_PER_LEVEL = 0.005;
    /**
     * A mob at full health reaches this cap at level 110, since 0.05 + 110 * 0.005 = 0.6.
     */
    public static final double DODGE_MAX = 0.6;
    /**
     * Detonation deals the smaller of 15% of the dying mob's max health and 200. A 40-HP mob
     * blasts for 6, and the flat cap takes over above about 1333 max HP.
     */
    public static final double DETONATE_MAX_HEALTH_RATIO = 0.15;
    public static final double DETONATE_MAX_DAMAGE = 200.0;

    /** Current dodge chance of an afterimage monster. */
    public static double dodgeChance(Mob mob) {
        // Max health is floored at 1 so the division below can never be by zero.
        float maxHp = Math.max(1f, mob.m_21233_());
        // The health ratio is clamped to 0..1, so health above max cannot make the missing ratio
        // negative.
        double missingRatio = 1.0 - Mth.m_14036_(mob.m_21223_() / maxHp, 0f, 1f);
        int level = 0;
        // Outside a server level the level term stays 0.
        if (mob.m_9236_() instanceof ServerLevel server) {
            level = EternityDifficulty.level(server);
        }
        double chance = DODGE_BASE
                + missingRatio * DODGE_MISSING_HP_WEIGHT
                + level * DODGE_PER_LEVEL;
        // Only the upper clamp to DODGE_MAX is applied to the sum.
        return Math.min(DODGE_MAX, chance);
    }

    /**
     * Shows particles at mid-body height and plays a sound at the mob's position, but only when
     * the mob is in a server level.
     */
    private static void afterimageFeedback(Mob mob) {
        if (!(mob.m_9236_() instanceof ServerLevel server)) return;
        server.m_8767_(ParticleTypes.f_123796_, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.5,
                mob.m_20189_(), 10, 0.3, 0.3, 0.3, 0.02);
        server.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                SoundEvents.f_12317_, mob.m_5720_(), 0.8f, 1.4f);
    }
    /**
     * Each attribute boost has its own id, so each modifier can be replaced without touching the
     * others.
     */
    private static final UUID DAMAGE_ID = UUID.fromString("8e4c7b23-5a9f-4d16-8b82-3c7f9e4a6b05");
    private static final UUID ARMOR_ID = UUID.fromString("9f5d8c34-6ba0-4e27-9c93-4d8a0f5b7c16");
    private static final UUID FRENZY_ID = UUID.fromString("a06e9d45-7cb1-4f38-8da4-5e9b1a6c8d27");

    /** Tide state keyed by the monster's UUID. */
    private record Tide(java.util.UUID target, int count) { }
    /**
     * Keyed by the attacker's UUID. It is static across all levels, and entries leave only when an
     * affixed mob dies or resetTransient runs.
     */
    private static final Map<java.util.UUID, Tide> TIDES = new HashMap<>();

    private AffixEvents() { }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Like every listener here, the body runs through EventListenerGuard.run with a label that
        // names the handler.
        EventListenerGuard.run("AffixEvents.onEntityJoin", () -> onEntityJoinInner(event));
    }

    private static void onEntityJoinInner(EntityJoinLevelEvent event) {
        // Only living entities on a non-client server level continue. The ServerLevel binding
        // below is also what the difficulty lookup needs.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof LivingEntity living)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        boolean isBoss = isBoss(living);
        if (!(isBoss || living instanceof Enemy)) return;
        // A non-empty affix list means this mob was already processed, so a mob that joins again
        // is neither rebuffed nor rerolled.
        if (!MonsterAffix.of(living).isEmpty()) return; // already rolled

        int monsterLevel = EternityDifficulty.level(level);

        // One-time stat buffs tied to the difficulty level.
        AttributeInstance maxHp = living.m_21051_(Attributes.f_22276_);
        // A mob with no max-health attribute skips all three buffs but still rolls affixes.
        if (maxHp != null && maxHp.m_22111_(HEALTH_ID) == null) {
            // Multipliers become MULTIPLY_BASE amounts by subtracting 1. A 1.5x health multiplier
            // becomes +0.5, which raises a 20-HP base to 30.
            scaleAttribute(living, Attributes.f_22276_, HEALTH_ID,
                    EternityDifficulty.healthMultiplier(monsterLevel) - 1.0);
            scaleAttribute(living, Attributes.f_22281_, DAMAGE_ID,
                    EternityDifficulty.damageMultiplier(monsterLevel) - 1.0);
            // The armor bonus is passed through as is, so it is treated as a fraction of base
            // armor, not as a multiplier.
            scaleAttribute(living, Attributes.f_22284_, ARMOR_ID, EternityDifficulty.armorBonus(monsterLevel));
            // Refills current health to the new maximum. Without this, the mob would keep its old
            // health under the raised cap.
            living.m_21153_(living.m_21233_());
        }

        // The boss count does not depend on the difficulty level.
        int count = isBoss ? EternityDifficulty.bossAffixCount()
                : EternityDifficulty.affixCount(monsterLevel);
        // If the count is 0, an empty list is stored and a later join passes the guard above
        // again. The health-modifier check still stops the buffs from stacking.
        MonsterAffix.set(living, rollAffixes(living, count));
        ModSounds.playAt(living, ModSounds.AFFIX_OMEN, 0.5f, 1.0f);
    }

    private static boolean isBoss(LivingEntity entity) {
        // Only these three types count as bosses. They receive affixes even though they are not
        // checked for Enemy.
        return entity instanceof WitherBoss || entity instanceof EnderDragon || entity instanceof Warden;
    }

    private static void scaleAttribute(LivingEntity entity, Attribute attribute, java.util.UUID id, double amount) {
        // Near-zero amounts are dropped, so a 1.0x multiplier adds no modifier at all.
        if (Math.abs(amount) < 1e-6) return;
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance == null) return;
        // Removing any modifier with the same id first makes reapplication replace the old one
        // instead of colliding with it.
        instance.m_22120_(id);
        instance.m_22125_(new AttributeModifier(id, "eternity_difficulty", amount,
                AttributeModifier.Operation.MULTIPLY_BASE));
    }

    /** Random distinct affixes. */
    private static List<MonsterAffix.Affix> rollAffixes(LivingEntity entity, int n) {
        // Copies every affix value. Removing each pick keeps the picks distinct, and an n larger
        // than the pool returns every affix.
        List<MonsterAffix.Affix> pool = new ArrayList<>(List.of(MonsterAffix.Affix.values()));
        List<MonsterAffix.Affix> picked = new ArrayList<>();
        for (int i = 0; i < n && !pool.isEmpty(); i++) {
            picked.add(pool.remove(entity.m_217043_().m_188503_(pool.size())));
        }
        return picked;
    }

    /** On-hit behaviours fire where the monster is the attacker. */
    @SubscribeEvent
    public static void onMonsterAttack(LivingHurtEvent event) {
        EventListenerGuard.run("AffixEvents.onMonsterAttack", () -> onMonsterAttackInner(event));
    }

    private static void onMonsterAttackInner(LivingHurtEvent event) {
        // On-hit affixes fire only when the damage source's entity is a Mob. Mobs without affixes
        // exit at the next check.
        if (!(event.getSource().m_7639_() instanceof Mob attacker)) return;
        LivingEntity victim = event.getEntity();
        List<MonsterAffix.Affix> affixes = MonsterAffix.of(attacker);
        if (affixes.isEmpty()) return;
        if (affixes.contains(MonsterAffix.Affix.LIFESTEAL)) {
            // Example: a 40-HP mob dealing 10 damage heals min(5, 4) = 4.
            float cap = attacker.m_21233_() * LIFESTEAL_MAX_RATIO; // hard per-hit cap
            float heal = Math.min(event.getAmount() * 0.5f, cap);
            attacker.m_5634_(heal);
        }
        if (affixes.contains(MonsterAffix.Affix.ARMOR_PIERCE)) {
            // Clear the victim's invulnerability frames.
            event.getEntity().f_19802_ = 0;
        }
        if (affixes.contains(MonsterAffix.Affix.HAMSTRING)) {
            // Duration 60 ticks at amplifier 1.
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, true, true));
        }
        if (affixes.contains(MonsterAffix.Affix.HEAL_BLOCK)) {
            MobEffect blocked = ModMobEffects.healingBlocked();
            // A null effect skips this affix without any error.
            if (blocked != null) {
                victim.m_7292_(new MobEffectInstance(blocked, 100, 0, false, true, true));
            }
        }
        if (affixes.contains(MonsterAffix.Affix.LIFE_SCAR)) {
            // A 100-HP victim gains 0.5 Life Scar per hit.
            LifeScar.add(victim, victim.m_21233_() * LIFE_SCAR_RATIO);
            MobEffect scar = ModMobEffects.lifeScar();
            if (scar != null) { // effectively infinite-duration icon mirroring the stack
                victim.m_7292_(new MobEffectInstance(scar, Integer.MAX_VALUE / 20, 0, false, false, true));
            }
        }
        if (affixes.contains(MonsterAffix.Affix.TIDE)) {
            java.util.UUID victimId = victim.m_20148_();
            Tide tide = TIDES.get(attacker.m_20148_());
            // The streak continues only on the same victim. Hitting anyone else restarts it at 1.
            int count = (tide != null && tide.target().equals(victimId)) ? tide.count() + 1 : 1;
            TIDES.put(attacker.m_20148_(), new Tide(victimId, count));
            // The multiplier is 1 + 0.1 * min(8, count - 1), so the second hit deals x1.1 and the
            // ninth and later hits deal x1.8.
            if (count > 1) {
                // Consecutive hits on the same target accumulate damage up to a capped bonus.
                event.setAmount(event.getAmount() * (1f + Math.min(8, count - 1) * 0.1f));
            }
        }
    }

    /** Victim-side behaviours fire when a monster is the one getting hit. */
    @SubscribeEvent
    public static void onMonsterHurt(LivingHurtEvent event) {
        EventListenerGuard.run("AffixEvents.onMonsterHurt", () -> onMonsterHurtInner(event));
    }

    private static void onMonsterHurtInner(LivingHurtEvent event) {
        // Hits already cancelled by an earlier listener are ignored.
        if (!(event.getEntity() instanceof Mob mob) || event.isCanceled()) return;
        List<MonsterAffix.Affix> affixes = MonsterAffix.of(mob);
        if (affixes.isEmpty()) return;
        if (affixes.contains(MonsterAffix.Affix.AFTERIMAGE)
                && event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != mob) {
            double chance = dodgeChance(mob);
            // A successful dodge cancels the hit and returns, so thorns and blink never fire on a
            // dodged hit.
            if (mob.m_217043_().m_188500_() < chance) {
                event.setCanceled(true);
                afterimageFeedback(mob);
                return;
            }
        }
        if (affixes.contains(MonsterAffix.Affix.THORNS)
                && event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != mob) {
            // Reflects half the event amount: 10 damage reflects 5, while 30 reflects 12 instead
            // of 15.
            float reflected = Math.min(event.getAmount() * 0.5f, THORNS_MAX_DAMAGE); // hard cap
            attacker.m_6469_(mob.m_269291_().m_269374_(mob), reflected);
        }
        if (affixes.contains(MonsterAffix.Affix.BLINK)
                && event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != mob
                && mob.m_217043_().m_188501_() < 0.25f) {
            // The destination is offset from the attacker's position by its look vector scaled to
            // 2, and the attacker's height is used for Y.
            Vec3 behind = attacker.m_20182_().m_82546_(attacker.m_20154_().m_82490_(2.0));
            mob.m_20984_(behind.f_82479_, attacker.m_20186_(), behind.f_82481_, true);
            if (mob.m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123760_, mob.m_20185_(), mob.m_20186_() + 1, mob.m_20189_(),
                        16, 0.3, 0.5, 0.3, 0.2);
            }
        }
    }

    /** Frenzy: below half HP, gain a movement-speed modifier. */
    @SubscribeEvent
    public static void onMobTick(LivingEvent.LivingTickEvent event) {
        EventListenerGuard.run("AffixEvents.onMobTick", () -> onMobTickInner(event));
    }

    private static void onMobTickInner(LivingEvent.LivingTickEvent event) {
        // Server side only, and the body below runs once every 20 ticks of the mob's age instead
        // of every tick.
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) return;
        if (mob.f_19797_ % 20 != 0 || !MonsterAffix.has(mob, MonsterAffix.Affix.FRENZY)) return;
        AttributeInstance speed = mob.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        // Health is checked fresh on each pass, so the bonus switches on and off as health crosses
        // 50%.
        boolean low = mob.m_21223_() < mob.m_21233_() * 0.5f;
        boolean applied = speed.m_22111_(FRENZY_ID) != null;
        if (low && !applied) {
            // A MULTIPLY_BASE amount of 1.0 adds the base speed once more, which doubles it.
            speed.m_22118_(new AttributeModifier(FRENZY_ID, "eternity_frenzy", 1.0,
                    AttributeModifier.Operation.MULTIPLY_BASE));
        } else if (!low && applied) {
            speed.m_22120_(FRENZY_ID);
        }
    }

    /** Rare equipment drops off special monster types (looting-scaled chance). */
    @SubscribeEvent
    public static void onRareDrop(LivingDropsEvent event) {
        EventListenerGuard.run("AffixEvents.onRareDrop", () -> onRareDropInner(event));
    }

    private static void onRareDropInner(LivingDropsEvent event) {
        // Drops are decided only on the server side.
        if (event.getEntity().m_9236_().f_46443_) return;
        Item reward = null;
        float baseChance = 0f;
        float perLooting = 0f;
        if (event.getEntity() instanceof Shulker) {
            reward = ModItems.GATHERING_BELT.get();
            baseChance = 0.08f; perLooting = 0.03f;
        } else if (event.getEntity() instanceof Evoker) {
            // The registry reference may be null. In that case reward stays null and nothing
            // drops.
            reward = ModItems.ETERNAL_GUN_SOUL == null ? null : ModItems.ETERNAL_GUN_SOUL.get();
            baseChance = 0.25f; perLooting = 0.10f;
        }
        if (reward == null) return;
        // With Looting III, a shulker's chance is 0.08 + 0.09 = 0.17 and an evoker's is 0.25 +
        // 0.30 = 0.55.
        float chance = baseChance + perLooting * event.getLootingLevel();
        // The roll must fall below the chance to drop the item.
        if (event.getEntity().m_217043_().m_188501_() >= chance) return;
        // The item spawns half a block above the entity's position.
        event.getDrops().add(new ItemEntity(event.getEntity().m_9236_(),
                event.getEntity().m_20185_(), event.getEntity().m_20186_() + 0.5, event.getEntity().m_20189_(),
                new ItemStack(reward)));
    }

    /** Death behaviours of affixed monsters; also records boss kills. */
    @SubscribeEvent
    public static void onMonsterDeath(LivingDeathEvent event) {
        EventListenerGuard.run("AffixEvents.onMonsterDeath", () -> onMonsterDeathInner(event));
    }

    private static void onMonsterDeathInner(LivingDeathEvent event) {
        // Dragon and wither deaths are recorded and then return at once, so none of their affix
        // death behaviours run.
        if (event.getEntity() instanceof EnderDragon && event.getEntity().m_9236_().m_7654_() != null) {
            EternityDifficulty.markDragonKilled(event.getEntity().m_9236_().m_7654_());
            return;
        }
        if (event.getEntity() instanceof WitherBoss && event.getEntity().m_9236_().m_7654_() != null) {
            EternityDifficulty.markWitherKilled(event.getEntity().m_9236_().m_7654_());
            return;
        }
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) return;
        List<MonsterAffix.Affix> affixes = MonsterAffix.of(mob);
        if (affixes.isEmpty()) return;
        // Clears the dying mob's streak. This happens before the REBORN check, so a revived mob
        // also starts over.
        TIDES.remove(mob.m_20148_());
        Level level = mob.m_9236_();
        if (!(level instanceof ServerLevel server)) return;
        if (affixes.contains(MonsterAffix.Affix.DETONATE)) {
            float blast = (float) Math.min(mob.m_21233_() * DETONATE_MAX_HEALTH_RATIO,
                    DETONATE_MAX_DAMAGE);
            server.m_8767_(ParticleTypes.f_123813_, mob.m_20185_(), mob.m_20186_() + 0.5, mob.m_20189_(),
                    4, 0.3, 0.3, 0.3, 0.0);
            // Damages every living entity in the mob's bounding box grown by 3.5 blocks, including
            // other monsters and other affixed mobs.
            for (LivingEntity nearby : level.m_45976_(LivingEntity.class, mob.m_20191_().m_82400_(3.5))) {
                if (nearby != mob) nearby.m_6469_(mob.m_269291_().m_269036_(mob, mob), blast);
            }
        }
        if (affixes.contains(MonsterAffix.Affix.VOID_BRAND)
                && event.getSource().m_7639_() instanceof LivingEntity killer) {
            // The dying mob's own Life Scar passes to its killer only when it is above zero.
            double scar = LifeScar.of(mob);
            if (scar > 0) {
                LifeScar.add(killer, scar); // inherit the stored Life Scar
                // The killer also takes damage equal to the scar amount.
                killer.m_6469_(mob.m_269291_().m_269425_(), (float) scar); // immediate punishment
            }
        }
        // The persistent flag limits revival to once per mob.
        if (affixes.contains(MonsterAffix.Affix.REBORN) && !mob.getPersistentData().m_128471_("EternityReborn")) {
            mob.getPersistentData().m_128379_("EternityReborn", true); // one life
            // Cancelling the death keeps the mob alive at half its max health, but at least 1.
            event.setCanceled(true);
            mob.m_21153_(Math.max(1f, mob.m_21233_() * 0.5f));
            // Applies a 40-tick effect with particles and icon hidden.
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 0, false, false, false));
            server.m_8767_(ParticleTypes.f_123746_, mob.m_20185_(), mob.m_20186_() + 0.5, mob.m_20189_(),
                    24, 0.4, 0.6, 0.4, 0.05);
        }
    }

    /** Counts player kills of mobs toward the world difficulty. */
    @SubscribeEvent
    public static void onKillForDifficulty(LivingDeathEvent event) {
        EventListenerGuard.run("AffixEvents.onKillForDifficulty", () -> onKillForDifficultyInner(event));
    }

    private static void onKillForDifficultyInner(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        // Any player-caused mob death counts, whether or not the mob had affixes.
        if (event.getSource().m_7639_() instanceof Player && event.getEntity() instanceof Mob) {
            MinecraftServer server = event.getEntity().m_20194_();
            if (server != null) EternityDifficulty.addKill(server);
        }
    }

    /** Clears the per-monster tide state. */
    public static void resetTransient() {
        // Empties every streak, so tideOf returns 0 afterwards until new hits land.
        TIDES.clear();
    }

    /** Current tide stack count for a monster. */
    public static int tideOf(LivingEntity entity) {
        // A mob with no recorded streak reports 0.
        Tide tide = TIDES.get(entity.m_20148_());
        return tide == null ? 0 : tide.count();
    }
}
