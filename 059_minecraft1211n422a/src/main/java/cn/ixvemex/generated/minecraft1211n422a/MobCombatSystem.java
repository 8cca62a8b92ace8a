/*
 * Gives mobs mana and battle qi pools and applies mob-specific combat rules. Pool sizes come from
 * the mob's max health, the world difficulty, config values and an optional per-type profile.
 * initialize writes fresh pools, regen rates and the "mobCombatApplied" flag into a compound tag,
 * while stackOntoExisting adds the same bonuses once onto pools a tag already holds. tick later
 * reads those regen rates back from the entity's persistent "DimensionalMana" compound and refills
 * the pools. The remaining methods scale incoming damage through profile resistances and keep a
 * static list of anti-magic zones: addAntiMagicZone fills it, tick consults it through
 * inAntiMagicZone, tickLevel prunes expired entries and clearAll empties it.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static members, and the private constructor below prevents instances.
 */
public final class MobCombatSystem {
   private static final String TAG_APPLIED = "mobCombatApplied";
   private static final String TAG_RESTORE_DAY = "friendlyRestoreDay";
   /**
    * Shared by every level at once, so each zone records its dimension and every lookup filters on
    * it.
    */
   private static final List<MobCombatSystem.AntiMagicZone> ZONES = new ArrayList<>();

   public static boolean enabled() {
      return MobCombatConfig.ENABLED.get();
   }

   public static boolean stacking() {
      return MobCombatConfig.STACK_WITH_EXISTING.get();
   }

   public static boolean isOwnMob(LivingEntity entity) {
      // Counts as an own mob only if it is a Mob whose registry key namespace is
      // "dimensional_mana".
      return entity instanceof Mob && "dimensional_mana".equals(entity.getType().builtInRegistryHolder().key().location().getNamespace());
   }

   /**
    * The checks run in a fixed order: non-mobs and players are rejected, then own mobs when they
    * are configured as independent. After that a profile decides through its disabled flag.
    * Without a profile, any category except MISC is managed.
    */
   public static boolean isManagedMob(LivingEntity entity) {
      if (!(entity instanceof Mob)) {
         return false;
      } else if (entity instanceof Player) {
         return false;
      } else {
         EntityType<?> type = entity.getType();
         if (isOwnMob(entity) && MobCombatConfig.OWN_MOBS_INDEPENDENT.get()) {
            return false;
         } else {
            MobProfile profile = MobProfile.of(type);
            if (profile != null) {
               return !profile.disabled();
            } else {
               return type.getCategory() != MobCategory.MISC;
            }
         }
      }
   }

   /**
    * Friendly means neither an Enemy nor in the MONSTER category. isHostileMob is the exact
    * complement, so an Enemy in a creature category still counts as hostile.
    */
   public static boolean isFriendlyMob(LivingEntity entity) {
      if (entity instanceof Enemy) {
         return false;
      } else {
         return entity.getType().getCategory() != MobCategory.MONSTER;
      }
   }

   public static boolean isHostileMob(LivingEntity entity) {
      return !isFriendlyMob(entity);
   }

   /**
    * Has three outcomes. Own mobs get a 100-mana, zero-qi default that refreshOwnPools then layers
    * bonuses onto. Managed mobs get computed pools. Everything else gets the plain default.
    */
   public static void initialize(LivingEntity entity, CompoundTag tag) {
      if (isOwnMob(entity)) {
         ManaData.fill(tag, 100.0, 100.0, 1.0, 0, 0);
         refreshOwnPools(entity, tag);
      } else if (enabled() && isManagedMob(entity)) {
         MobProfile profile = MobProfile.of(entity.getType());
         // Health is floored at 1 so ratio-based pools never collapse to zero. For example, 20
         // health with ratio 2.0 and flat 10 gives 50 mana.
         double health = Math.max(1.0, (double)entity.getMaxHealth());
         double mana;
         double battleQi;
         double manaRegen;
         double battleQiRegen;
         if (isFriendlyMob(entity)) {
            mana = health * MobCombatConfig.FRIENDLY_MANA_RATIO.get();
            battleQi = health * MobCombatConfig.FRIENDLY_BATTLE_QI_RATIO.get();
            // Friendly mobs regenerate nothing per tick, because tick refills them fully once per
            // restore period instead.
            manaRegen = 0.0;
            battleQiRegen = 0.0;
         } else {
            MobCombatSystem.DifficultyTuning tuning = tuning(entity.level().getDifficulty());
            mana = health * tuning.manaRatio + tuning.manaFlat;
            battleQi = health * tuning.battleQiRatio + tuning.battleQiFlat;
            manaRegen = tuning.regen;
            battleQiRegen = tuning.regen;
         }

         if (profile != null) {
            double profileMana = profile.mana() == null ? 0.0 : profile.mana();
            double profileQi = profile.battleQi() == null ? 0.0 : profile.battleQi();
            double profileManaRegen = profile.manaRegen() == null ? 0.0 : profile.manaRegen();
            double profileQiRegen = profile.battleQiRegen() == null ? 0.0 : profile.battleQiRegen();
            // In stacking mode profile values are added to the computed ones; otherwise each
            // non-null profile field replaces its computed value. For example, computed mana 50
            // with profile mana 30 gives 80 when stacking and 30 when replacing.
            if (stacking()) {
               mana += profileMana;
               battleQi += profileQi;
               manaRegen += profileManaRegen;
               battleQiRegen += profileQiRegen;
            } else {
               if (profile.mana() != null) {
                  mana = profileMana;
               }

               if (profile.battleQi() != null) {
                  battleQi = profileQi;
               }

               if (profile.manaRegen() != null) {
                  manaRegen = profileManaRegen;
               }

               if (profile.battleQiRegen() != null) {
                  battleQiRegen = profileQiRegen;
               }
            }
         }

         // Both pools are clamped to zero and the global caps, and battle qi is rounded to an int
         // before it is stored.
         mana = clamp(mana, 0.0, ManaConfig.GLOBAL_MANA_CAP.get());
         battleQi = clamp(battleQi, 0.0, ManaConfig.GLOBAL_BATTLE_QI_CAP.get().intValue());
         ManaData.fill(tag, mana, mana, 1.0, (int)Math.round(battleQi), (int)Math.round(battleQi));
         tag.putDouble("mobManaRegen", Math.max(0.0, manaRegen));
         tag.putDouble("mobBattleQiRegen", Math.max(0.0, battleQiRegen));
         // Marks the tag so stackOntoExisting will not add the bonuses a second time.
         tag.putBoolean("mobCombatApplied", true);
      } else {
         ManaData.fill(tag, 100.0, 100.0, 1.0, 0, 0);
      }
   }

   public static void stackOntoExisting(LivingEntity entity, CompoundTag tag) {
      if (isOwnMob(entity)) {
         refreshOwnPools(entity, tag);
      } else if (enabled() && stacking() && !tag.getBoolean("mobCombatApplied") && isManagedMob(entity)) {
         tag.putBoolean("mobCombatApplied", true);
         double health = Math.max(1.0, (double)entity.getMaxHealth());
         double mana;
         double battleQi;
         if (isFriendlyMob(entity)) {
            mana = health * MobCombatConfig.FRIENDLY_MANA_RATIO.get().doubleValue();
            battleQi = health * MobCombatConfig.FRIENDLY_BATTLE_QI_RATIO.get().doubleValue();
         } else {
            MobCombatSystem.DifficultyTuning tuning = tuning(entity.level().getDifficulty());
            mana = health * tuning.manaRatio + tuning.manaFlat;
            battleQi = health * tuning.battleQiRatio + tuning.battleQiFlat;
         }

         MobProfile profile = MobProfile.of(entity.getType());
         if (profile != null) {
            mana += profile.mana() == null ? 0.0 : profile.mana();
            battleQi += profile.battleQi() == null ? 0.0 : profile.battleQi();
         }

         // Tags without base keys fall back to the current maximums, so the bonus is added on top
         // of whatever pool was already stored.
         double oldBaseMana = tag.contains("baseMaxMana") ? tag.getDouble("baseMaxMana") : tag.getDouble("maxMana");
         int oldBaseQi = tag.contains("baseMaxBattleQi") ? tag.getInt("baseMaxBattleQi") : tag.getInt("maxBattleQi");
         // Unlike initialize, the mana maximum is floored at 1 here. For example, an old base of
         // 100 plus a bonus of 50 gives 150 when that is under the cap.
         double newBaseMana = clamp(oldBaseMana + mana, 1.0, ManaConfig.GLOBAL_MANA_CAP.get());
         int newBaseQi = (int)clamp((double)oldBaseQi + battleQi, 0.0, ManaConfig.GLOBAL_BATTLE_QI_CAP.get().intValue());
         tag.putDouble("baseMaxMana", newBaseMana);
         tag.putDouble("maxMana", newBaseMana);
         // Current pools grow by the same bonus but can never exceed the new maximums.
         tag.putDouble("mana", clamp(tag.getDouble("mana") + mana, 0.0, newBaseMana));
         tag.putInt("baseMaxBattleQi", newBaseQi);
         tag.putInt("maxBattleQi", newBaseQi);
         tag.putInt("battleQi", clampInt(tag.getInt("battleQi") + (int)Math.round(battleQi), 0, newBaseQi));
         // Regen is written only when a rate key is missing, so existing rates survive. In this
         // branch profile regen is always added, whatever the stacking mode.
         if (!tag.contains("mobManaRegen") || !tag.contains("mobBattleQiRegen")) {
            double regen = isFriendlyMob(entity) ? 0.0 : tuning(entity.level().getDifficulty()).regen;
            if (profile != null) {
               regen += profile.manaRegen() == null ? 0.0 : profile.manaRegen();
            }

            tag.putDouble("mobManaRegen", Math.max(0.0, regen));
            double qiRegen = isFriendlyMob(entity) ? 0.0 : tuning(entity.level().getDifficulty()).regen;
            if (profile != null) {
               qiRegen += profile.battleQiRegen() == null ? 0.0 : profile.battleQiRegen();
            }

            tag.putDouble("mobBattleQiRegen", Math.max(0.0, qiRegen));
         }
      }
   }

   /**
    * Records the intrinsic pools once, from the base maximums present on the first call. Every
    * later call rebuilds the maximum as intrinsic plus the current bonus, so repeated calls never
    * compound. Profile values are always added here, even when stacking is off.
    */
   static void refreshOwnPools(LivingEntity entity, CompoundTag tag) {
      if (!tag.contains("ownIntrinsicMana")) {
         tag.putDouble("ownIntrinsicMana", tag.getDouble("baseMaxMana"));
         tag.putInt("ownIntrinsicQi", tag.getInt("baseMaxBattleQi"));
      }

      // When the mob is inactive all bonuses stay zero, so the maximums fall back to the intrinsic
      // pools and the applied flag is cleared.
      boolean active = enabled() && isManagedMob(entity);
      double mana = 0.0;
      double qi = 0.0;
      double mr = 0.0;
      double qr = 0.0;
      if (active) {
         double health = Math.max(1.0, (double)entity.getMaxHealth());
         if (isFriendlyMob(entity)) {
            mana = health * MobCombatConfig.FRIENDLY_MANA_RATIO.get();
            qi = health * MobCombatConfig.FRIENDLY_BATTLE_QI_RATIO.get();
         } else {
            MobCombatSystem.DifficultyTuning t = tuning(entity.level().getDifficulty());
            mana = health * t.manaRatio + t.manaFlat;
            qi = health * t.battleQiRatio + t.battleQiFlat;
            mr = t.regen;
            qr = t.regen;
         }

         MobProfile p = MobProfile.of(entity.getType());
         if (p != null) {
            mana += p.mana() == null ? 0.0 : p.mana();
            qi += p.battleQi() == null ? 0.0 : p.battleQi();
            mr += p.manaRegen() == null ? 0.0 : p.manaRegen();
            qr += p.battleQiRegen() == null ? 0.0 : p.battleQiRegen();
         }
      }

      double oldMana = tag.getDouble("baseMaxMana");
      int oldQi = tag.getInt("baseMaxBattleQi");
      double newMana = clamp(tag.getDouble("ownIntrinsicMana") + mana, 0.0, ManaConfig.GLOBAL_MANA_CAP.get());
      int newQi = (int)Math.round(clamp((double)tag.getInt("ownIntrinsicQi") + qi, 0.0, (double)ManaConfig.GLOBAL_BATTLE_QI_CAP.get().intValue()));
      // Keep the current pools at the same fraction of the changed maximum.
      if (Math.abs(oldMana - newMana) > 1.0E-5) {
         // For example, an old maximum of 100 with 40 mana that rises to 150 gives 60 mana. An old
         // maximum of 0 gives a full pool.
         double fraction = oldMana > 0.0 ? clamp(tag.getDouble("mana") / oldMana, 0.0, 1.0) : 1.0;
         tag.putDouble("mana", newMana * fraction);
      }

      if (oldQi != newQi) {
         // Battle qi is rescaled the same way but rounded back to an int.
         double fraction = oldQi > 0 ? clamp((double)tag.getInt("battleQi") / oldQi, 0.0, 1.0) : 1.0;
         tag.putInt("battleQi", (int)Math.round((double)newQi * fraction));
      }

      tag.putDouble("baseMaxMana", newMana);
      tag.putDouble("maxMana", newMana);
      tag.putInt("baseMaxBattleQi", newQi);
      tag.putInt("maxBattleQi", newQi);
      // Regen rates are overwritten on every call, and are zero when the mob is inactive.
      tag.putDouble("mobManaRegen", Math.max(0.0, mr));
      tag.putDouble("mobBattleQiRegen", Math.max(0.0, qr));
      tag.putBoolean("mobCombatApplied", active);
   }

   /**
    * Only managed mobs are handled while the system is enabled. The snapshot supplies the current
    * and maximum pools, and the tag supplies regen rates and bookkeeping.
    */
   public static void tick(LivingEntity entity, ManaData.Snapshot snapshot) {
      if (enabled() && isManagedMob(entity)) {
         CompoundTag tag = entity.getPersistentData().getCompound("DimensionalMana");
         if (isFriendlyMob(entity)) {
            // Friendly mobs refill completely once per restore period instead of regenerating.
            long day = entity.level().getDayTime() / Math.max(20, MobCombatConfig.FRIENDLY_FULL_RESTORE_TICKS.get());
            // The period index is day time divided by the restore length, which is floored at 20
            // ticks. For example, with a 24000-tick length, day time 48500 gives period 2.
            long lastDay = tag.getLong("friendlyRestoreDay");
            if (lastDay != day) {
               tag.putLong("friendlyRestoreDay", day);
               // A stored 0 counts as never recorded, so the first change only records the period
               // and the refill waits for the next change.
               if (lastDay != 0L) {
                  ManaData.setMana(entity, snapshot.maxMana(), false);
                  ManaData.setBattleQi(entity, snapshot.maxBattleQi());
               }
            }
         } else {
            // While exhausted, hostile mobs regenerate neither pool.
            if (snapshot.exhaustionTicks() > 0) {
               return;
            }

            double manaRegen = tag.getDouble("mobManaRegen");
            double qiRegen = tag.getDouble("mobBattleQiRegen");
            // The environment bonus is scaled toward 1. For example, an environment factor of 1.5
            // with scale 0.5 gives 1.25. Off the server the factor stays 1.
            if (manaRegen > 0.0 && snapshot.mana() < snapshot.maxMana()) {
               double multiplier = 1.0;
               if (entity.level() instanceof ServerLevel level) {
                  double concentration = ManaConcentration.at(level, entity.blockPosition());
                  double environment = ManaConcentration.regenerationMultiplier(concentration);
                  multiplier = 1.0 + (environment - 1.0) * MobCombatConfig.ENVIRONMENT_REGEN_SCALE.get();
               }

               if (inAntiMagicZone(entity)) {
                  multiplier = 0.0;
               }

               // An anti-magic zone, or a scaled factor at or below zero, skips the mana refill
               // entirely.
               if (multiplier > 0.0) {
                  ManaData.restoreMana(entity, manaRegen * multiplier, false);
               }
            }

            // Battle qi collapse blocks only qi regen, because mana has already been restored
            // above.
            if (entity.hasEffect(GeneratedMod.BATTLE_QI_COLLAPSE)) {
               return;
            }

            if (qiRegen > 0.0 && snapshot.battleQi() < snapshot.maxBattleQi()) {
               // Fractional regen builds up in a remainder key. For example, a rate of 0.25
               // restores one point every fourth tick while the pool is below its maximum.
               double accrued = tag.getDouble("mobQiRegenRemainder") + qiRegen;
               int restored = (int)Math.floor(accrued);
               tag.putDouble("mobQiRegenRemainder", accrued - restored);
               if (restored > 0) {
                  ManaData.setBattleQi(entity, Math.min(snapshot.maxBattleQi(), snapshot.battleQi() + restored));
               }
            }
         }
      }
   }

   /**
    * Requires the system to be enabled and a profile that is not disabled. When the hard-only
    * option is set, the difficulty must also be HARD.
    */
   public static boolean resistancesActive(LivingEntity entity) {
      if (!enabled()) {
         return false;
      } else {
         MobProfile profile = MobProfile.of(entity.getType());
         if (profile != null && !profile.disabled()) {
            return !MobCombatConfig.RESISTANCES_HARD_ONLY.get() || entity.level().getDifficulty() == Difficulty.HARD;
         } else {
            return false;
         }
      }
   }

   /**
    * An element resistance takes priority over the explosion or physical type resistance. The
    * result is 1 minus the resistance, clamped to the range 0 to 20, so a resistance of 0.3 gives
    * 0.7 and -0.5 gives 1.5. A non-finite resistance leaves damage unchanged.
    */
   public static double damageMultiplier(LivingEntity victim, DamageSource source) {
      MobProfile profile = MobProfile.of(victim.getType());
      if (profile != null && resistancesActive(victim)) {
         CombatElement.Kind kind = CombatElement.kindOf(source);
         CombatElement element = CombatElement.elementOf(source);
         double resist;
         if (element != null) {
            resist = profile.resistance(element);
         } else if (kind == CombatElement.Kind.EXPLOSION) {
            resist = profile.typeResistance("explosion");
         } else if (kind == CombatElement.Kind.PHYSICAL) {
            resist = profile.typeResistance("physical");
         } else {
            resist = 0.0;
         }

         // For shulkers taking physical damage the physical resistance applies only while the
         // shell is closed, overriding any element-based value.
         if (victim instanceof Shulker shulker && kind == CombatElement.Kind.PHYSICAL) {
            resist = shulkerClosed(shulker) ? profile.typeResistance("physical") : 0.0;
         }

         if (!Double.isFinite(resist)) {
            return 1.0;
         } else {
            double multiplier = 1.0 - resist;
            return Math.max(0.0, Math.min(20.0, multiplier));
         }
      } else {
         return 1.0;
      }
   }

   public static boolean shulkerClosed(Shulker shulker) {
      // A peek amount of at most 0.01 at partial tick 1.0 counts as closed.
      return shulker.getClientPeekAmount(1.0F) <= 0.01F;
   }

   /**
    * The profile's "magic_crit" value is the cancel chance, capped at 1. For example, 0.25 cancels
    * a quarter of spell criticals.
    */
   public static boolean cancelsSpellCritical(LivingEntity target) {
      MobProfile profile = MobProfile.of(target.getType());
      if (profile != null && resistancesActive(target)) {
         double resistance = profile.special("magic_crit");
         return resistance > 0.0 && target.getRandom().nextDouble() < Math.min(1.0, resistance);
      } else {
         return false;
      }
   }

   /**
    * Returns the profile's special value for the reaction name, or 0 when there is no profile or
    * resistances are inactive.
    */
   public static double reactionVulnerability(LivingEntity target, String reaction) {
      MobProfile profile = MobProfile.of(target.getType());
      return profile != null && resistancesActive(target) ? profile.special(reaction) : 0.0;
   }

   /**
    * While the target carries the warden mark, sound-element or sonic damage gains a flat 15.
    */
   public static float markSonicBonus(LivingEntity target, DamageSource source, float damage) {
      if (!target.hasEffect(GeneratedMod.WARDEN_MARK)) {
         return damage;
      } else {
         CombatElement element = CombatElement.elementOf(source);
         return element != CombatElement.SOUND && !SpellDamage.isSonic(source) ? damage : damage + 15.0F;
      }
   }

   /**
    * While the target is cursed, damage from an elder guardian is tripled.
    */
   public static float curseMultiplier(LivingEntity target, DamageSource source) {
      if (!target.hasEffect(GeneratedMod.ANCIENT_CURSE)) {
         return 1.0F;
      } else {
         return source.getEntity() instanceof ElderGuardian ? 3.0F : 1.0F;
      }
   }

   /**
    * Expiry is an absolute game tick. Any zone in the same dimension whose center lies within one
    * block of the new one is replaced instead of duplicated.
    */
   public static void addAntiMagicZone(ServerLevel level, Vec3 center, double radius, int ticks) {
      long expiresAt = level.getGameTime() + ticks;
      ZONES.removeIf(zone -> zone.dimension().equals(level.dimension()) && zone.center().distanceToSqr(center) < 1.0);
      ZONES.add(new MobCombatSystem.AntiMagicZone(level.dimension(), center, radius, expiresAt));
   }

   /**
    * Expired zones are skipped here too, so a zone tickLevel has not pruned yet never counts. The
    * radius test is inclusive and uses squared distances.
    */
   public static boolean inAntiMagicZone(LivingEntity entity) {
      if (ZONES.isEmpty()) {
         return false;
      } else {
         long now = entity.level().getGameTime();

         for (MobCombatSystem.AntiMagicZone zone : ZONES) {
            if (zone.expiresAt() > now
               && zone.dimension().equals(entity.level().dimension())
               && zone.center().distanceToSqr(entity.position()) <= zone.radius() * zone.radius()) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Compares each zone's expiry with this level's game time, whatever dimension the zone belongs
    * to.
    */
   public static void tickLevel(ServerLevel level) {
      long now = level.getGameTime();
      Iterator<MobCombatSystem.AntiMagicZone> iterator = ZONES.iterator();

      while (iterator.hasNext()) {
         MobCombatSystem.AntiMagicZone zone = iterator.next();
         if (zone.expiresAt() <= now) {
            iterator.remove();
         }
      }
   }

   public static void clearAll() {
      ZONES.clear();
   }

   /**
    * Peaceful uses no flat bonuses. The other difficulties read a ratio, a flat amount and a regen
    * rate for each pool from config.
    */
   private static MobCombatSystem.DifficultyTuning tuning(Difficulty difficulty) {
      return switch (difficulty) {
         case PEACEFUL -> new MobCombatSystem.DifficultyTuning(
            MobCombatConfig.PEACE_MANA_RATIO.get(),
            0.0,
            MobCombatConfig.PEACE_BATTLE_QI_RATIO.get(),
            0.0,
            MobCombatConfig.PEACE_MANA_REGEN.get()
         );
         case EASY -> new MobCombatSystem.DifficultyTuning(
            MobCombatConfig.EASY_MANA_RATIO.get(),
            MobCombatConfig.EASY_MANA_FLAT.get(),
            MobCombatConfig.EASY_BATTLE_QI_RATIO.get(),
            MobCombatConfig.EASY_BATTLE_QI_FLAT.get(),
            MobCombatConfig.EASY_REGEN.get()
         );
         case NORMAL -> new MobCombatSystem.DifficultyTuning(
            MobCombatConfig.NORMAL_MANA_RATIO.get(),
            MobCombatConfig.NORMAL_MANA_FLAT.get(),
            MobCombatConfig.NORMAL_BATTLE_QI_RATIO.get(),
            MobCombatConfig.NORMAL_BATTLE_QI_FLAT.get(),
            MobCombatConfig.NORMAL_REGEN.get()
         );
         case HARD -> new MobCombatSystem.DifficultyTuning(
            MobCombatConfig.HARD_MANA_RATIO.get(),
            MobCombatConfig.HARD_MANA_FLAT.get(),
            MobCombatConfig.HARD_BATTLE_QI_RATIO.get(),
            MobCombatConfig.HARD_BATTLE_QI_FLAT.get(),
            MobCombatConfig.HARD_REGEN.get()
         );
      };
   }

   /**
    * If min exceeds max, min wins.
    */
   private static int clampInt(int value, int min, int max) {
      return Math.max(min, Math.min(max, value));
   }

   private static double clamp(double value, double min, double max) {
      return Math.max(min, Math.min(max, value));
   }

   private MobCombatSystem() {
   }

   /**
    * expiresAt is the game tick at or after which the zone stops applying.
    */
   private record AntiMagicZone(ResourceKey<Level> dimension, Vec3 center, double radius, long expiresAt) {
   }

   /**
    * Each ratio is multiplied by max health before its flat amount is added. The single regen
    * value serves as the per-tick rate for both mana and battle qi.
    */
   private record DifficultyTuning(double manaRatio, double manaFlat, double battleQiRatio, double battleQiFlat, double regen) {
   }
}
