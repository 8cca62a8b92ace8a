package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong.NailongSkills;
import cn.ixvemex.generated.bossboss1pngbossbos.item.BloodArmorItems;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Blood armour runtime:
 * - Full set: incoming damage ×0.7 (×0.4 against the Moon Rainbow Warden);
 *   every hit reflects 30% back to the attacker through a marked source
 *   (loop-proof).
 * - Chestplate: magical/void/explosion damage ×0.3 (stacking with the
 *   full-set reduction).
 * - Desperate: at ≤35% HP (off cooldown) grants Strength III and caps the
 *   damage taken per 5s window; a lethal hit opens a 10s lock with +200%
 *   ATK during which nothing lands and death is cancelled, ending with a
 *   full heal. Leaving Desperate starts a 200s cooldown.
 * - Still for 4s ⇒ +1 HP every 1.5s.
 */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class BloodArmorEvents {

    /** Damage type used for blood-armour reflection. */
    public static final ResourceKey<DamageType> BLOOD_REFLECTION = ResourceKey.m_135785_(Registries.f_268580_,
        new ResourceLocation("boss_boss_1_png_boss_bos", "blood_reflection"));

    /**
     * This flag is reset in a finally block, so an exception during the reflected hit cannot leave
     * reflection switched off.
     */
    private static boolean reflecting = false;

    // Desperate constants.
    private static final float DESPERATE_RATIO = 0.35f;
    private static final long DESPERATE_WINDOW = 100L;        // 5s in ticks
    private static final double DESPERATE_WINDOW_CAP = 1.0;   // damage budget per window
    private static final long DESPERATE_LOCK_TICKS = 200L;    // 10s lock
    private static final long DESPERATE_FINAL_TICKS = 20L;    // final second of the lock
    private static final long DESPERATE_COOLDOWN = 4000L;     // 200s, starts when Desperate ends
    private static final UUID DESPERATE_FURY = UUID.fromString("7bd9e1c4-5f36-46a1-9c8d-2e70f4b3165a");

    private BloodArmorEvents() {}

    // ───────────────────── Incoming damage rules ─────────────────────

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void incoming(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player wearer)) return;
        if (wearer.m_9236_().f_46443_) return;
        boolean full = BloodArmorItems.isFullSet(wearer);
        boolean chest = BloodArmorItems.hasChest(wearer);
        if (!full && !chest) return;

        float amount = event.getAmount();
        if (!Float.isFinite(amount) || amount <= 0) return;
        DamageSource source = event.getSource();

        // Reflection (full set only): 30% of the incoming damage goes back to
        // the living attacker (or the projectile's owner). The reflected
        // DamageSource is marked BLOOD_REFLECTION so it can't bounce again.
        if (full && !reflecting && !source.m_276093_(BLOOD_REFLECTION)) {
            Entity attacker = source.m_7639_();
            // For a projectile whose causing entity is null, its owner is used as the attacker.
            if (attacker == null && source.m_7640_() instanceof Projectile projectile) {
                attacker = projectile.m_19749_();
            }
            if (attacker instanceof LivingEntity living && living != wearer && living.m_6084_()) {
                reflecting = true;
                try {
                    // Reflection is based on the raw incoming amount, before either reduction.
                    // Example: 10 incoming sends 3 back to the attacker, even though the wearer
                    // takes only 7.
                    living.m_6469_(reflectionSource(wearer), amount * 0.30f);
                } finally {
                    reflecting = false;
                }
            }
        }

        // Incoming reductions: full set ×0.7 (×0.4 against the Moon Rainbow
        // Warden); chestplate ×0.3 against magic, void and explosions.
        float out = amount;
        // The reductions stack. Example: 10 magic damage from the Warden onto a full set becomes
        // 10 × 0.4 × 0.3 = 1.2.
        if (full) out *= source.m_7639_() instanceof MoonRainbowWarden ? 0.4f : 0.7f;
        if (chest && (isMagic(source) || isVoid(source) || isExplosion(source))) {
            out *= 0.3f;
        }
        out = Math.max(0f, out);

        // Mid-lock immunity: while the Desperate lock is active every hit is cancelled.
        CompoundTag data = wearer.getPersistentData();
        // This check runs after the reflection above, so a hit cancelled by the lock is still
        // reflected back to the attacker.
        if (full && data.m_128451_("BdActive") == 1 && data.m_128454_("BdLockUntil") > tickNow(wearer)) {
            event.setCanceled(true);
            return;
        }

        event.setAmount(out);
        // Any hit that lands restarts the standing-still timer for full-set wearers.
        if (full) data.m_128356_("BloodStillSince", -1L);
    }

    private static boolean isMagic(DamageSource source) {
        return source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_)
            || source.m_276093_(DamageTypes.f_268482_) || source.m_276093_(DamageTypes.f_268493_)
            || source.m_276093_(DamageTypes.f_268641_) || source.m_276093_(DamageTypes.f_268679_);
    }

    private static boolean isVoid(DamageSource source) {
        return source.m_276093_(DamageTypes.f_268724_) || source.m_276093_(DamageTypes.f_286979_)
            || source.m_276093_(NailongSkills.VOID_DAMAGE_TYPE);
    }

    private static boolean isExplosion(DamageSource source) {
        return source.m_276093_(DamageTypes.f_268565_) || source.m_276093_(DamageTypes.f_268448_);
    }

    /** Source used on the attacker when blood armour reflects a hit; its type
     *  marks it so it is never reflected again. */
    private static DamageSource reflectionSource(Player wearer) {
        Registry<DamageType> registry = wearer.m_9236_().m_9598_().m_175515_(Registries.f_268580_);
        return new DamageSource(registry.m_246971_(BLOOD_REFLECTION), wearer);
    }

    /** Velocities of chestplate wearers caught in an explosion, restored at the
     *  end of the server tick to cancel the blast knockback. */
    private static final Map<ServerPlayer, Vec3> BLAST_SNAPSHOT = new LinkedHashMap<>();

    // ───────────────────── Finalization + last stand ─────────────────────

    /**
     * Runs LAST (LOWEST) on the finished amount so the Desperate window budget
     * and the first-strike guard see the real final value.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void finalGate(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().f_46443_) return;
        float original = event.getAmount();
        float capped = desperateCap(sp, original);
        // The non-lethal first strike can only pull damage DOWN, so it may run
        // after the desperate cap without violating its budget.
        capped = firstStrikeGuard(sp, capped, event.getSource().m_7639_());
        // The event is only rewritten when one of the gates changed the amount, so other handlers'
        // values are left as they are.
        if (capped != original) {
            event.setAmount(Math.max(0f, capped));
        }
    }

    /**
     * Cancels death while Desperate is active and either the lock is running
     * or this tick's cap already recorded a health expectation; health is
     * restored to that expectation (at least 1).
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void desperateDeathGuard(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().f_46443_) return;
        CompoundTag data = sp.getPersistentData();
        if (data.m_128451_("BdActive") != 1) return;
        long now = tickNow(sp);
        // The cap records BdHpGateTick on every hit it handles while Desperate is active, so a
        // death on that same tick is cancelled even outside the lock; health goes back to the
        // recorded expectation, never below 1.
        if (data.m_128454_("BdLockUntil") > now || data.m_128454_("BdHpGateTick") == now) {
            event.setCanceled(true);
            float expect = Math.max(1f, data.m_128457_("BdHpExpect"));
            if (sp.m_21223_() < expect) sp.m_21153_(expect);
        }
    }

    // ───────────────────── First-strike non-lethal guard ─────────────────────

    /** Forgets the already-spared attackers when the player dies. */
    @SubscribeEvent
    public static void clearedGuardOnDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            sp.getPersistentData().m_128473_("BdGuardSaved");
        }
    }

    /**
     * While fully geared, the FIRST lethal hit from each distinct non-player
     * attacker is capped to leave exactly 1 HP. Non-lethal hits use up nothing,
     * and unattributed damage is never guarded.
     */
    public static float firstStrikeGuard(ServerPlayer sp, float incoming, Entity attacker) {
        // This guard runs after the Desperate cap, so it sees the capped amount and can only lower
        // it further.
        if (incoming <= 0) return incoming;
        if (!BloodArmorItems.isFullSet(sp)) return incoming;
        if (!(attacker instanceof LivingEntity mob) || mob == sp || mob instanceof Player) return incoming;
        // A hit is lethal once it is at least the current health; hits below that keep the
        // attacker's one-time save available.
        if (incoming < sp.m_21223_()) return incoming; // not lethal — saves nothing
        CompoundTag data = sp.getPersistentData();
        String id = mob.m_20148_().toString();
        // The type id 8 asks for a list of string tags. The list holds attacker UUIDs and is
        // cleared only when the player dies.
        ListTag saved = data.m_128437_("BdGuardSaved", 8);
        for (int i = 0; i < saved.size(); i++) {
            // This attacker has already been spared once.
            if (id.equals(saved.m_128778_(i))) return incoming;
        }
        saved.add(StringTag.m_129297_(id));
        data.m_128365_("BdGuardSaved", saved);
        // This leaves exactly 1 HP; with health already at or below 1, it lets no damage land.
        float allowed = Math.max(0f, sp.m_21223_() - 1f);
        sp.m_5496_(SoundEvents.f_12513_, 1f, 1.2f);
        if (sp.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123767_,
                sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(), 20, 0.5, 0.8, 0.5, 0.15);
        }
        return allowed;
    }

    // ───────────────────── Desperate lock window + cap ─────────────────────

    /** Called from finalGate for every damage hit. While Desperate is active,
     *  limits the damage taken per 5-second window to the window budget; inside
     *  the lock nothing lands. A hit that would leave less than 1 HP starts the
     *  last stand instead (once per Desperate). */
    public static float desperateCap(ServerPlayer sp, float incoming) {
        CompoundTag data = sp.getPersistentData();
        if (data.m_128451_("BdActive") != 1) return incoming;
        long now = tickNow(sp);
        float health = sp.m_21223_();
        // A hit inside the lock records a zero-damage expectation at the current health, so the
        // death guard and the tick restore can put health back to it.
        if (data.m_128454_("BdLockUntil") > now) {
            // Inside the hard lock nothing lands (death is guarded separately).
            recordExpectation(data, now, health, 0f);
            return 0f;
        }
        long win = data.m_128454_("BdWinTick");
        double taken = data.m_128459_("BdWinDmg");
        // The window is fixed rather than sliding: once 100 ticks have passed since BdWinTick, a
        // new window starts at this hit and the spent budget resets to zero.
        if (now - win >= DESPERATE_WINDOW) {
            win = now;
            taken = 0;
        }
        // With a 1.0 cap and 0.6 already taken in the window, at most 0.4 of this hit lands and
        // the rest is dropped.
        double remain = Math.max(0.0, DESPERATE_WINDOW_CAP - taken);
        float allowed = (float) Math.min(Math.max(0f, incoming), remain);
        // The last stand fires only once per Desperate (BdLockUsed) and only when the capped hit
        // would leave under 1 HP. Example: health 1.5 with 1.0 of budget left gives allowed 1.0
        // and 0.5 HP left, so the last stand opens and allowed becomes 0.5.
        if (data.m_128451_("BdLockUsed") == 0 && health - allowed < 1.0f) {
            // Last stand: leave exactly 1 HP and open the hard lock.
            allowed = Math.max(0f, health - 1.0f);
            taken += allowed;
            data.m_128356_("BdWinTick", win);
            data.m_128347_("BdWinDmg", taken);
            recordExpectation(data, now, health, allowed);
            startLastStand(sp, now);
            return allowed;
        }
        taken += allowed;
        data.m_128356_("BdWinTick", win);
        data.m_128347_("BdWinDmg", taken);
        recordExpectation(data, now, health, allowed);
        return allowed;
    }

    private static void recordExpectation(CompoundTag data, long now, float health, float allowed) {
        data.m_128356_("BdHpGateTick", now);
        data.m_128350_("BdHpExpect", Math.max(0f, health - allowed));
    }

    private static void startLastStand(ServerPlayer sp, long now) {
        CompoundTag data = sp.getPersistentData();
        data.m_128405_("BdLockUsed", 1);
        data.m_128356_("BdLockUntil", now + DESPERATE_LOCK_TICKS);
        data.m_128405_("BdFullHealed", 0);
        applyAttackFury(sp, true);
        stripHarmfulEffects(sp);
        sp.m_5496_(SoundEvents.f_12275_, 1f, 1f);
        if (sp.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123809_,
                sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(), 30, 0.6, 0.9, 0.6, 0.2);
        }
    }

    private static void applyAttackFury(ServerPlayer sp, boolean on) {
        AttributeInstance attack = sp.m_21051_(Attributes.f_22281_);
        if (attack == null) return;
        if (on) {
            // The modifier is added only if it is not already there, because adding the same UUID
            // twice would clash. MULTIPLY_TOTAL with 2.0 triples the final attack, which is the
            // +200%.
            if (attack.m_22111_(DESPERATE_FURY) == null) {
                attack.m_22118_(new AttributeModifier(DESPERATE_FURY,
                    "Blood armor desperate fury", 2.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        } else {
            attack.m_22120_(DESPERATE_FURY);
        }
    }

    private static void stripHarmfulEffects(ServerPlayer sp) {
        // Effects are gathered first and removed afterwards, so the active-effect collection is
        // not changed while it is being iterated.
        List<MobEffectInstance> removals = null;
        for (var instance : sp.m_21220_()) {
            if (instance.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                if (removals == null) removals = new ArrayList<>();
                removals.add(instance);
            }
        }
        if (removals != null) for (var instance : removals) sp.m_21195_(instance.m_19544_());
    }

    // ───────────────────── Slow tick: lock, recovery, regen ─────────────────────

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        CompoundTag data = sp.getPersistentData();
        long now = tickNow(sp);

        // Taking off the set or dying ends Desperate with the cooldown, and the client flags are
        // cleared.
        if (!BloodArmorItems.isFullSet(sp) || !sp.m_6084_()) {
            data.m_128356_("BloodStillSince", -1L);
            // Losing the set ends Desperate (budget cleared, fury removed,
            // aura off) and starts the cooldown.
            if (data.m_128451_("BdActive") == 1 || data.m_128454_("BdLockUntil") > 0L) {
                endDesperate(sp, data, now, true);
            }
            syncDesperateReady(sp, data, false);
            syncDesperateAura(sp, data, false);
            return;
        }

        // Mirror the Desperate readiness to the client while the set is worn.
        syncDesperateReady(sp, data, data.m_128454_("BdCdUntil") <= now);
        // The aura shows while Desperate is active (server truth → client).
        syncDesperateAura(sp, data, data.m_128451_("BdActive") == 1);

        // One-off heal queued by equipping the chestplate.
        if (data.m_128451_("BdHealPending") == 1) {
            data.m_128473_("BdHealPending");
            sp.m_5634_(12f); // chestplate: 12 HP
        }

        desperateTick(sp, data, now);

        // Still for 4s ⇒ +1 HP every 1.5s.
        double dx = sp.m_20185_() - data.m_128459_("BloodStillX");
        double dy = sp.m_20186_() - data.m_128459_("BloodStillY");
        double dz = sp.m_20189_() - data.m_128459_("BloodStillZ");
        data.m_128347_("BloodStillX", sp.m_20185_());
        data.m_128347_("BloodStillY", sp.m_20186_());
        data.m_128347_("BloodStillZ", sp.m_20189_());
        // Any movement beyond 0.01 blocks (squared 0.0001) counts as moving; being off the ground
        // also resets the timer.
        boolean moved = dx * dx + dy * dy + dz * dz > 0.0001;
        if (moved || !sp.m_20096_()) {
            data.m_128356_("BloodStillSince", -1L);
            return;
        }
        long since = data.m_128454_("BloodStillSince");
        // The first still tick only records the start, so the count begins on the next tick.
        if (since < 0L) { data.m_128356_("BloodStillSince", now); return; }
        long standing = now - since;
        if (standing < 80L) return;
        // Healing starts at tick 80 (4s) and repeats every 30 ticks (1.5s): at standing 80, 110,
        // 140 and so on.
        if ((standing - 80L) % 30L == 0) {
            sp.m_5634_(1f);
            if (sp.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123748_,
                    sp.m_20185_(), sp.m_20186_() + 1.2, sp.m_20189_(), 4, 0.3, 0.5, 0.3, 0.0);
            }
        }
    }

    private static void desperateTick(ServerPlayer sp, CompoundTag data, long now) {
        // The small floor on max health keeps the ratio free of division by zero.
        float ratio = sp.m_21223_() / Math.max(0.0001f, sp.m_21233_());

        if (data.m_128451_("BdActive") == 0) {
            // Enter only when off cooldown and at or below the health threshold.
            if (data.m_128454_("BdCdUntil") <= now && ratio <= DESPERATE_RATIO) {
                data.m_128405_("BdActive", 1);
                data.m_128405_("BdLockUsed", 0);
                data.m_128356_("BdLockUntil", 0L);
                data.m_128405_("BdFullHealed", 0);
                data.m_128356_("BdWinTick", now);
                data.m_128347_("BdWinDmg", 0);
                sp.m_5496_(SoundEvents.f_11736_, 1f, 0.7f);
            }
            return;
        }

        long lockUntil = data.m_128454_("BdLockUntil");
        boolean inLock = lockUntil > now;

        // Mode exit: out of the lock and healed above the threshold.
        if (!inLock && ratio > DESPERATE_RATIO) {
            endDesperate(sp, data, now, true);
            return;
        }

        // Strength III holds through the rest of Desperate.
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 2, false, true));

        if (inLock) {
            // During the lock: cleanse, keep at least 1 HP, and fully heal in
            // the final second.
            stripHarmfulEffects(sp);
            if (sp.m_21223_() < 1f) sp.m_21153_(1f);
            // The full heal happens once, when 20 ticks or fewer are left in the lock;
            // BdFullHealed stops it from repeating.
            if (lockUntil - now <= DESPERATE_FINAL_TICKS && data.m_128451_("BdFullHealed") == 0) {
                data.m_128405_("BdFullHealed", 1);
                sp.m_21153_(sp.m_21233_());
                sp.m_5496_(SoundEvents.f_12275_, 1.1f, 1.5f);
                if (sp.m_9236_() instanceof ServerLevel level) {
                    level.m_8767_(ParticleTypes.f_123767_,
                        sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(), 40, 0.6, 0.9, 0.6, 0.2);
                }
            }
        } else if (lockUntil > 0L) {
            // Lock over: clear it and drop the fury bonus.
            data.m_128356_("BdLockUntil", 0L);
            applyAttackFury(sp, false);
        }

        // Open the last stand as soon as health has dropped to 1 HP.
        if (sp.m_21223_() <= 1.0f && data.m_128451_("BdLockUsed") == 0) {
            startLastStand(sp, now);
        }
        // Restore the health recorded by this tick's cap (or during the lock)
        // if something pushed it lower.
        if (data.m_128454_("BdHpGateTick") == now || inLock) {
            float expect = inLock
                ? Math.max(1f, data.m_128457_("BdHpExpect"))
                : data.m_128457_("BdHpExpect");
            if (expect > 0f && sp.m_21223_() < expect) sp.m_21153_(expect);
        }
    }

    /** End Desperate: drop the fury bonus and Strength, reset the window
     *  budget and health expectation, and optionally start the cooldown. */
    private static void endDesperate(ServerPlayer sp, CompoundTag data, long now, boolean startCooldown) {
        boolean wasActive = data.m_128451_("BdActive") == 1;
        data.m_128405_("BdActive", 0);
        data.m_128405_("BdLockUsed", 0);
        // Fury is removed only when a lock was recorded, which matches where startLastStand added
        // it.
        if (data.m_128454_("BdLockUntil") > 0L) {
            data.m_128356_("BdLockUntil", 0L);
            applyAttackFury(sp, false);
        }
        sp.m_21195_(MobEffects.f_19600_);
        // Clean handoff: the next combustion starts with nothing carried over.
        data.m_128347_("BdWinDmg", 0);
        data.m_128405_("BdFullHealed", 0);
        data.m_128473_("BdHpExpect");
        data.m_128473_("BdHpGateTick");
        // Example: ending at tick 1000 makes Desperate available again at tick 5000.
        if (startCooldown) data.m_128356_("BdCdUntil", now + DESPERATE_COOLDOWN);
    }

    private static void syncDesperateReady(ServerPlayer sp, CompoundTag data, boolean ready) {
        int next = ready ? 1 : 0;
        if (data.m_128451_("BdReady") == next) return;
        data.m_128405_("BdReady", next);
        Phase2Network.sendBloodDesperate(sp, next);
    }

    private static void syncDesperateAura(ServerPlayer sp, CompoundTag data, boolean active) {
        int next = active ? 1 : 0;
        if (data.m_128451_("BdAura") == next) return;
        data.m_128405_("BdAura", next);
        Phase2Network.sendBloodAura(sp, next);
    }

    /** Equipping the blood chestplate queues a one-off heal. */
    @SubscribeEvent
    public static void equipChest(LivingEquipmentChangeEvent event) {
        if (event.getSlot() != EquipmentSlot.CHEST) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().f_46443_) return;
        if (BloodArmorItems.isChest(event.getTo())) {
            // Marker only — the heal happens on the next player tick.
            sp.getPersistentData().m_128405_("BdHealPending", 1);
        }
    }

    private static long tickNow(Entity entity) {
        if (entity.m_9236_() instanceof ServerLevel level && level.m_7654_() != null) {
            // Time comes from the overworld's game time, so every dimension shares one clock for
            // lock, window and cooldown timestamps.
            return level.m_7654_().m_129783_().m_46467_();
        }
        return entity.m_9236_().m_46467_();
    }

    // ───────────────────── Explosion handling (chestplate) ─────────────────────

    @SubscribeEvent
    public static void detonate(ExplosionEvent.Detonate event) {
        // Chestplate wearers keep their pre-blast velocity: it is recorded here
        // and restored at the end of the server tick.
        if (event.getLevel().f_46443_) return;
        for (Entity entity : event.getAffectedEntities()) {
            if (entity instanceof ServerPlayer player && BloodArmorItems.hasChest(player)
                    && !BLAST_SNAPSHOT.containsKey(player)) {
                BLAST_SNAPSHOT.put(player, player.m_20184_());
            }
        }
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || BLAST_SNAPSHOT.isEmpty()) return;
        for (var entry : BLAST_SNAPSHOT.entrySet()) {
            ServerPlayer player = entry.getKey();
            // Players who have been removed are skipped; the map is cleared every tick anyway, so
            // no player reference is held past the tick.
            if (player.m_213877_()) continue;
            player.m_20256_(entry.getValue());
            // hurtMarked forces the restored velocity to be sent to the client.
            player.f_19864_ = true;
        }
        BLAST_SNAPSHOT.clear();
    }
}
