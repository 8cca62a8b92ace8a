/*
 * Stores each player's stardust-mage progress and in-flight skill state in one CompoundTag, read
 * and written through named keys. data() fetches that tag from StardustProfileStore. The first
 * time a player has no profile, data() imports their old persistent NBT, and on every call it
 * remaps skill ids up to layout 3. Getters clamp values and copy the per-skill arrays to fixed
 * lengths, so callers must write an edited array back. Mutators check their guards first and then
 * write. tick() counts down cooldowns and regenerates dust, while spendInternal() deducts dust,
 * grants experience and applies the gift refund. The movement-slow modifiers are added and removed
 * under fixed UUIDs alongside their tag flags.
 */
package cn.ixvemex.generated.stardust;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class StardustData {
   /**
    * The array helpers below use the literals 22 and 4 rather than these two constants, so
    * changing a count means changing those literals as well.
    */
   public static final int SKILL_COUNT = 22;
   public static final int SLOT_COUNT = 4;
   /**
    * Each constant names a key in the profile tag, but the methods below write the string literals
    * directly, so renaming a constant's value alone does not move the stored key.
    */
   public static final String MAGE = "StardustMage";
   public static final String LEVEL = "StardustLevel";
   public static final String XP = "StardustXp";
   public static final String XP_DUST_REMAINDER = "StardustXpDustRemainder";
   public static final String POINTS = "StardustSkillPoints";
   public static final String DUST = "Stardust";
   public static final String MAX_DUST = "StardustMax";
   public static final String EXHAUSTION_ADVANCEMENT_AWARDED = "StardustExhaustionAdvancementAwarded";
   public static final String LEARNED = "StardustLearned";
   public static final String MASTERED = "StardustMastered";
   public static final String PROFICIENCY = "StardustProficiency";
   public static final String EQUIPPED = "StardustEquipped";
   public static final String COOLDOWNS = "StardustCooldowns";
   public static final String LAST_CAST = "StardustLastCast";
   public static final String REGEN_TICKS = "StardustRegenTicks";
   public static final String GIFT_DUST_REMAINDER = "StardustGiftDustRemainder";
   public static final String FROZEN_UNTIL = "StardustFrozenUntil";
   public static final String FROZEN_X = "StardustFrozenX";
   public static final String FROZEN_Y = "StardustFrozenY";
   public static final String FROZEN_Z = "StardustFrozenZ";
   public static final String CHARGE_START = "StardustChargeStart";
   public static final String CHARGE_SKILL = "StardustChargeSkill";
   public static final String SHIFT_ACTIVE = "StardustShiftActive";
   public static final String SHIFT_LAST_REDIRECT = "StardustShiftLastRedirect";
   public static final String CHARGE_SLOW = "StardustChargeSlow";
   public static final String STAR_SPEED_READY = "StardustStarSpeedReady";
   public static final String STAR_SPEED_BOOST = "StardustStarSpeedBoost";
   public static final String TRACER_LIGHT_UNTIL = "StardustTracerLightUntil";
   public static final String TRACER_LIGHT_X = "StardustTracerLightX";
   public static final String TRACER_LIGHT_Y = "StardustTracerLightY";
   public static final String TRACER_LIGHT_Z = "StardustTracerLightZ";
   public static final String STAR_WAVE_START = "StardustStarWaveStart";
   public static final String STAR_WAVE_X = "StardustStarWaveX";
   public static final String STAR_WAVE_Y = "StardustStarWaveY";
   public static final String STAR_WAVE_Z = "StardustStarWaveZ";
   public static final String STAR_WAVE_DX = "StardustStarWaveDx";
   public static final String STAR_WAVE_DY = "StardustStarWaveDy";
   public static final String STAR_WAVE_DZ = "StardustStarWaveDz";
   public static final String STAR_WAVE_VY = "StardustStarWaveVy";
   public static final String STAR_WAVE_BOUNCE_VY = "StardustStarWaveBounceVy";
   public static final String STAR_WAVE_COLLIDING = "StardustStarWaveColliding";
   public static final String STAR_WAVE_HITS = "StardustStarWaveHits";
   public static final String STAR_WAVE_SOUND_PENDING = "StardustStarWaveSoundPending";
   public static final String STAR_WAVE_SOUND_X = "StardustStarWaveSoundX";
   public static final String STAR_WAVE_SOUND_Y = "StardustStarWaveSoundY";
   public static final String STAR_WAVE_SOUND_Z = "StardustStarWaveSoundZ";
   public static final String STAR_WAVE_SOUND_NEXT_TICK = "StardustStarWaveSoundNextTick";
   public static final String STAR_WAVE_SOUND_INDEX = "StardustStarWaveSoundIndex";
   public static final String STAR_BLESSING_START = "StardustStarBlessingStart";
   public static final String STAR_BLESSING_TARGET = "StardustStarBlessingTarget";
   public static final String STAR_BLESSING_X = "StardustStarBlessingX";
   public static final String STAR_BLESSING_Y = "StardustStarBlessingY";
   public static final String STAR_BLESSING_Z = "StardustStarBlessingZ";
   public static final String STAR_BLESSING_VX = "StardustStarBlessingVx";
   public static final String STAR_BLESSING_VY = "StardustStarBlessingVy";
   public static final String STAR_BLESSING_VZ = "StardustStarBlessingVz";
   public static final String STAR_SHIFT_START = "StardustStarShiftStart";
   public static final String STAR_SHIFT_TARGET = "StardustStarShiftTarget";
   public static final String STAR_SHIFT_DISTANCE = "StardustStarShiftDistance";
   /**
    * Skill ids index every 22-long per-skill array; the equipped array stores id + 1 instead, so
    * that 0 can mean an empty slot.
    */
   public static final int STARSHOT_SKILL = 0;
   public static final int MAX_DUST_I_SKILL = 1;
   public static final int TRACER_SKILL = 2;
   public static final int REGEN_ACCELERATION_I_SKILL = 3;
   public static final int STILLNESS_SKILL = 4;
   public static final int MAX_DUST_II_SKILL = 5;
   public static final int SIX_STARSHOT_SKILL = 6;
   public static final int STAR_RESONANCE_I_SKILL = 7;
   public static final int CLEANSE_SKILL = 8;
   public static final int STAR_SPEED_SKILL = 9;
   public static final int REGEN_ACCELERATION_II_SKILL = 10;
   public static final int DUST_GUARD_SKILL = 11;
   public static final int MAX_DUST_III_SKILL = 12;
   public static final int STAR_WAVE_SKILL = 13;
   public static final int STAR_RESONANCE_II_SKILL = 14;
   public static final int STAR_BLESSING_SKILL = 15;
   public static final int REGEN_ACCELERATION_III_SKILL = 16;
   public static final int STAR_SHIFT_SKILL = 17;
   public static final int MAX_DUST_IV_SKILL = 18;
   public static final int THOUSAND_STARSHOT_SKILL = 19;
   public static final int STAR_RESONANCE_III_SKILL = 20;
   public static final int STARDUST_LINK_I_SKILL = 21;
   public static final String THOUSAND_STARSHOT_PHASE = "StardustThousandStarshotPhase";
   public static final String THOUSAND_STARSHOT_VERTEX = "StardustThousandStarshotVertex";
   public static final String THOUSAND_STARSHOT_NEXT_TICK = "StardustThousandStarshotNextTick";
   public static final String THOUSAND_STARSHOT_PHASE_START = "StardustThousandStarshotPhaseStart";
   public static final String THOUSAND_STARSHOT_SHOTS = "StardustThousandStarshotShots";
   /**
    * Each slow has its own UUID, so the three modifiers can sit on the movement attribute together
    * and be found and removed one at a time.
    */
   private static final UUID CHARGE_SLOW_ID = UUID.fromString("d7b1e6b0-3f7d-4c5c-b2ea-91e3c19b9a10");
   private static final UUID STAR_SHIFT_SLOW_ID = UUID.fromString("b3a7e4f1-6d0c-4f80-9db4-28f6e6a0c611");
   private static final UUID THOUSAND_STARSHOT_SLOW_ID = UUID.fromString("c4f8a6d2-1e9b-4b55-a781-3b7b3e8f2d42");
   /**
    * Holds the side count the current thousand-starshot modifier was built with, so the modifier
    * is rebuilt only when that count changes.
    */
   private static final String THOUSAND_STARSHOT_SLOW_SIDES = "StardustThousandStarshotSlowSides";
   /**
    * This key and the next are read from the player's persistent data only during the one-time
    * import in migrateFromPlayerNbt.
    */
   private static final String DIMENSION_DATA = "StardustDimensionData";
   private static final String LEGACY_MIGRATED = "StardustLegacyMigrated";
   private static final String SKILL_LAYOUT = "StardustSkillLayout";
   /**
    * Layout version that migrateSkillLayout brings every profile up to; ids in the constants above
    * follow this layout.
    */
   private static final int SKILL_LAYOUT_VERSION = 3;
   // Index is the old skill id, value is the new skill id.
   private static final int[] SKILL_ID_MIGRATION_V1_TO_V2 = new int[]{0, 1, 5, 2, 9, 6, 7, 8, 11, 4, 10, 3, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
   /**
    * Applied after the first table; for example, old id 4 becomes 10, and ids 16 and 18 swap
    * places.
    */
   private static final int[] SKILL_ID_MIGRATION_V2_TO_V3 = new int[]{0, 1, 3, 2, 10, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 18, 17, 16, 19, 20, 21};
   /**
    * These accessory keys are private to this class and are only cleared here, in
    * clearDimensionTransientState.
    */
   private static final String PANIC_UNTIL_KEY = "StardustNecklacePanicUntil";
   private static final String RECOVERY_REMAINDER_KEY = "StardustAccessoryRecoveryRemainder";
   public static final String BOND_GUARD_UNTIL = "StardustBondGuardUntil";
   public static final String BOND_GUARD_READY = "StardustBondGuardReady";
   public static final String BOND_GUARD_AUTO = "StardustBondGuardAuto";

   private StardustData() {
   }

   /**
    * Returns the profile tag that all other methods read and write. Without a server it returns a
    * new empty tag, so reads give defaults and writes are not stored anywhere this method reaches.
    */
   public static CompoundTag data(Player player) {
      MinecraftServer server = player.m_9236_().m_7654_();
      if (server == null) {
         return new CompoundTag();
      } else {
         StardustProfileStore store = StardustProfileStore.get(server);
         CompoundTag data;
         // Both branches get the tag from store.profile; only a player with no profile yet has old
         // persistent NBT merged into it.
         if (store.hasProfile(player.m_20148_())) {
            data = store.profile(player.m_20148_());
         } else {
            data = store.profile(player.m_20148_());
            migrateFromPlayerNbt(player, data);
         }

         // Runs on every access, but it returns at once when the stored layout is already 3 or
         // higher.
         migrateSkillLayout(data);
         store.m_77762_();
         return data;
      }
   }

   /**
    * Picks the best progress found in the player's persistent data and puts it into the new
    * profile. It tries the per-dimension buckets first and falls back to flat Stardust keys only
    * when there is no bucket.
    */
   private static void migrateFromPlayerNbt(Player player, CompoundTag target) {
      CompoundTag persistent = player.getPersistentData();
      CompoundTag best = null;
      // In NBT, type id 10 is a compound, so a value of any other type under this key is ignored.
      if (persistent.m_128425_("StardustDimensionData", 10)) {
         CompoundTag dimensions = persistent.m_128469_("StardustDimensionData");

         for(String key : dimensions.m_128431_()) {
            Tag entry = dimensions.m_128423_(key);
            // A bucket replaces the current best only when its rank is strictly greater, so on a
            // tie the bucket seen first is kept.
            if (entry instanceof CompoundTag bucket && (best == null || progressRank(bucket) > progressRank(best))) {
               best = bucket;
            }
         }
      }

      // The flat-key fallback needs all three conditions: no bucket was found, the migrated flag
      // is not set, and at least one of six marker keys is present.
      if (best == null && !persistent.m_128471_("StardustLegacyMigrated") && hasLegacyData(persistent)) {
         best = copyLegacyData(persistent);
      }

      if (best != null) {
         target.m_128391_(best.m_6426_());
      }

      // The flag is set and the buckets are removed even when nothing was copied, so the flat-key
      // fallback cannot run again for this player.
      persistent.m_128379_("StardustLegacyMigrated", true);
      persistent.m_128473_("StardustDimensionData");
   }

   /**
    * Weights level by one million, each xp point by one thousand, and the summed proficiency by
    * one. For example, level 3 with 50 xp and a proficiency sum of 120 ranks 3,050,120.
    */
   private static int progressRank(CompoundTag tag) {
      int proficiencySum = 0;

      for(int value : fixed(tag.m_128465_("StardustProficiency"), 22)) {
         proficiencySum += value;
      }

      return tag.m_128451_("StardustLevel") * 1000000 + tag.m_128451_("StardustXp") * 1000 + proficiencySum;
   }

   /**
    * A stored layout below 2 runs both tables in order, and layout 2 runs only the second. For
    * example, v1 id 2 maps to 5 and then to 4.
    */
   private static void migrateSkillLayout(CompoundTag tag) {
      int stored = tag.m_128451_("StardustSkillLayout");
      if (stored >= 3) {
         return;
      }

      if (stored < 2) {
         remapSkills(tag, SKILL_ID_MIGRATION_V1_TO_V2);
      }

      if (stored < 3) {
         remapSkills(tag, SKILL_ID_MIGRATION_V2_TO_V3);
      }

      tag.m_128405_("StardustSkillLayout", 3);
   }

   /**
    * The four per-skill arrays are moved by position. Equipped slots and the charging skill hold
    * ids as values, so those values are rewritten instead.
    */
   private static void remapSkills(CompoundTag tag, int[] mapping) {
      if (tag.m_128441_("StardustLearned")) {
         tag.m_128385_("StardustLearned", remapSkillArray(tag.m_128465_("StardustLearned"), mapping));
      }

      if (tag.m_128441_("StardustMastered")) {
         tag.m_128385_("StardustMastered", remapSkillArray(tag.m_128465_("StardustMastered"), mapping));
      }

      if (tag.m_128441_("StardustProficiency")) {
         tag.m_128385_("StardustProficiency", remapSkillArray(tag.m_128465_("StardustProficiency"), mapping));
      }

      if (tag.m_128441_("StardustCooldowns")) {
         tag.m_128385_("StardustCooldowns", remapSkillArray(tag.m_128465_("StardustCooldowns"), mapping));
      }

      if (tag.m_128441_("StardustEquipped")) {
         int[] equipped = tag.m_128465_("StardustEquipped");

         // Equipped slots store skill id + 1, with 0 meaning empty.
         for(int i = 0; i < equipped.length; ++i) {
            int old = equipped[i] - 1;
            // For example, a slot holding 3 means v1 skill 2, which maps to 5 and is stored as 6.
            // A value that maps outside the table, including 0, becomes empty.
            equipped[i] = old >= 0 && old < mapping.length ? mapping[old] + 1 : 0;
         }

         tag.m_128385_("StardustEquipped", equipped);
      }

      if (tag.m_128441_("StardustChargeSkill")) {
         int old = tag.m_128451_("StardustChargeSkill");
         // A charge skill outside the table's range is left unchanged rather than cleared.
         if (old >= 0 && old < mapping.length) {
            tag.m_128405_("StardustChargeSkill", mapping[old]);
         }
      }

   }

   /**
    * Always returns a 22-long array with source[old] placed at result[mapping[old]]. Both tables
    * are permutations of 0..21, so no two old ids land in the same slot. A short source leaves
    * zeros, and entries past the table's length are dropped.
    */
   private static int[] remapSkillArray(int[] source, int[] mapping) {
      int[] result = new int[22];

      for(int old = 0; old < source.length && old < mapping.length; ++old) {
         result[mapping[old]] = source[old];
      }

      return result;
   }

   /**
    * True when any one of the six keys exists, whatever its value.
    */
   private static boolean hasLegacyData(CompoundTag tag) {
      return tag.m_128441_("StardustMage") || tag.m_128441_("StardustLevel") || tag.m_128441_("StardustLearned") || tag.m_128441_("StardustMastered") || tag.m_128441_("StardustProficiency") || tag.m_128441_("StardustEquipped");
   }

   /**
    * Copies every Stardust-prefixed key except the two import bookkeeping keys, so the profile
    * does not inherit the migrated flag or the bucket map.
    */
   private static CompoundTag copyLegacyData(CompoundTag source) {
      CompoundTag copy = new CompoundTag();

      for(String key : source.m_128431_()) {
         if (key.startsWith("Stardust") && !key.equals("StardustDimensionData") && !key.equals("StardustLegacyMigrated")) {
            Tag value = source.m_128423_(key);
            if (value != null) {
               copy.m_128365_(key, value.m_6426_());
            }
         }
      }

      return copy;
   }

   /**
    * Works on the tag passed in rather than calling data(), and does nothing at all when that tag
    * is null, not even removing modifiers. It clears charge, thousand-starshot, star-shift, shift,
    * star-wave, blessing, accessory and bond-guard keys, but leaves the tracer light keys in
    * place.
    */
   public static void clearDimensionTransientState(Player player, CompoundTag tag) {
      if (tag != null) {
         tag.m_128473_("StardustChargeStart");
         tag.m_128473_("StardustChargeSkill");
         tag.m_128473_("StardustChargeSlow");
         tag.m_128473_("StardustThousandStarshotPhase");
         tag.m_128473_("StardustThousandStarshotVertex");
         tag.m_128473_("StardustThousandStarshotNextTick");
         tag.m_128473_("StardustThousandStarshotPhaseStart");
         tag.m_128473_("StardustStarShiftStart");
         tag.m_128473_("StardustStarShiftTarget");
         tag.m_128473_("StardustStarShiftDistance");
         tag.m_128473_("StardustShiftActive");
         tag.m_128473_("StardustShiftLastRedirect");
         clearStarWaveTag(tag);
         clearStarBlessingTag(tag);
         tag.m_128473_("StardustNecklacePanicUntil");
         tag.m_128473_("StardustAccessoryRecoveryRemainder");
         tag.m_128473_("StardustBondGuardUntil");
         tag.m_128473_("StardustBondGuardReady");
         tag.m_128473_("StardustBondGuardAuto");
         // Removes all three slows directly by UUID, without going through setChargeSlow, which
         // would also rewrite the charge-slow flag via data().
         AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
         if (movement != null) {
            AttributeModifier modifier = movement.m_22111_(CHARGE_SLOW_ID);
            if (modifier != null) {
               movement.m_22130_(modifier);
            }

            modifier = movement.m_22111_(STAR_SHIFT_SLOW_ID);
            if (modifier != null) {
               movement.m_22130_(modifier);
            }

            modifier = movement.m_22111_(THOUSAND_STARSHOT_SLOW_ID);
            if (modifier != null) {
               movement.m_22130_(modifier);
            }

         }
      }
   }

   /**
    * Same key set as the public clearStarWave, but on the given tag instead of data(player).
    */
   private static void clearStarWaveTag(CompoundTag tag) {
      tag.m_128473_("StardustStarWaveStart");
      tag.m_128473_("StardustStarWaveX");
      tag.m_128473_("StardustStarWaveY");
      tag.m_128473_("StardustStarWaveZ");
      tag.m_128473_("StardustStarWaveDx");
      tag.m_128473_("StardustStarWaveDy");
      tag.m_128473_("StardustStarWaveDz");
      tag.m_128473_("StardustStarWaveVy");
      tag.m_128473_("StardustStarWaveBounceVy");
      tag.m_128473_("StardustStarWaveColliding");
      tag.m_128473_("StardustStarWaveHits");
      tag.m_128473_("StardustStarWaveSoundPending");
      tag.m_128473_("StardustStarWaveSoundX");
      tag.m_128473_("StardustStarWaveSoundY");
      tag.m_128473_("StardustStarWaveSoundZ");
      tag.m_128473_("StardustStarWaveSoundNextTick");
      tag.m_128473_("StardustStarWaveSoundIndex");
   }

   private static void clearStarBlessingTag(CompoundTag tag) {
      tag.m_128473_("StardustStarBlessingStart");
      tag.m_128473_("StardustStarBlessingTarget");
      tag.m_128473_("StardustStarBlessingX");
      tag.m_128473_("StardustStarBlessingY");
      tag.m_128473_("StardustStarBlessingZ");
      tag.m_128473_("StardustStarBlessingVx");
      tag.m_128473_("StardustStarBlessingVy");
      tag.m_128473_("StardustStarBlessingVz");
   }

   /**
    * isMage is read before almost every mutation below, so a player without this flag can only be
    * changed through the setters and resetSkills.
    */
   public static boolean isMage(Player player) {
      return data(player).m_128471_("StardustMage");
   }

   /**
    * Clamped to 1..11, so a missing or zero level reads as 1 and 11 is the maximum level.
    */
   public static int level(Player player) {
      return Math.min(11, Math.max(1, data(player).m_128451_("StardustLevel")));
   }

   /**
    * Returns the total points owned at a level, not a per-level gain. Levels 1 to 4 give 2, 4, 6
    * and 8; levels 5 to 10 give 3L - 3, which is 12 to 27; level 11 gives 32. resetSkills grants
    * this total, and performAscension grants the difference between two levels.
    */
   public static int skillPointReward(int level) {
      int clampedLevel = Math.max(1, Math.min(11, level));
      if (clampedLevel >= 11) {
         return 32;
      } else {
         return clampedLevel <= 4 ? clampedLevel * 2 : clampedLevel * 3 - 3;
      }
   }

   public static int experience(Player player) {
      return Math.max(0, data(player).m_128451_("StardustXp"));
   }

   /**
    * For example, level 3 needs 300 xp. Level 11 needs 0, so xp can never grow there.
    */
   public static int experienceRequired(Player player) {
      return level(player) >= 11 ? 0 : level(player) * 100;
   }

   /**
    * Always false at level 11, which keeps performAscension from running past the maximum.
    */
   public static boolean experienceFull(Player player) {
      return level(player) < 11 && experience(player) >= experienceRequired(player);
   }

   public static int points(Player player) {
      return Math.max(0, data(player).m_128451_("StardustSkillPoints"));
   }

   public static int dust(Player player) {
      return Math.max(0, data(player).m_128451_("Stardust"));
   }

   /**
    * The stored base is never below 10. Skills 1, 5, 12 and 18 add 2, 4, 6 and 8, and each level
    * above 1 adds 2. For example, a base of 10 with skills 1 and 5 at level 4 gives 10 + 6 + 6 =
    * 22; the maximum is 50.
    */
   public static int maxDust(Player player) {
      int base = Math.max(10, data(player).m_128451_("StardustMax"));
      int bonus = (learned(player)[1] != 0 ? 2 : 0) + (learned(player)[5] != 0 ? 4 : 0) + (learned(player)[12] != 0 ? 6 : 0) + (learned(player)[18] != 0 ? 8 : 0);
      return base + bonus + Math.max(0, level(player) - 1) * 2;
   }

   /**
    * Like the other array getters, this returns a new padded or trimmed copy; edits only take
    * effect once the array is written back to the tag.
    */
   public static int[] learned(Player player) {
      return fixed(data(player).m_128465_("StardustLearned"), 22);
   }

   public static int[] mastered(Player player) {
      return fixed(data(player).m_128465_("StardustMastered"), 22);
   }

   public static int[] proficiency(Player player) {
      return fixed(data(player).m_128465_("StardustProficiency"), 22);
   }

   public static int[] equipped(Player player) {
      return fixed(data(player).m_128465_("StardustEquipped"), 4);
   }

   public static int[] cooldowns(Player player) {
      return fixed(data(player).m_128465_("StardustCooldowns"), 22);
   }

   public static boolean shiftActive(Player player) {
      return data(player).m_128471_("StardustShiftActive");
   }

   public static boolean starShiftActive(Player player) {
      return data(player).m_128454_("StardustStarShiftStart") != 0L;
   }

   /**
    * A thousand-starshot counts as active only while a charge of skill 19 is running, because that
    * skill shares the charge keys.
    */
   public static boolean thousandStarshotActive(Player player) {
      return data(player).m_128454_("StardustChargeStart") != 0L && data(player).m_128451_("StardustChargeSkill") == 19;
   }

   /**
    * Pads a short source with zeros and truncates a long one, so callers can index up to length -
    * 1 without a bounds check.
    */
   private static int[] fixed(int[] source, int length) {
      int[] result = new int[length];
      System.arraycopy(source, 0, result, 0, Math.min(source.length, length));
      return result;
   }

   /**
    * Only fills keys that are missing, so becoming a mage again keeps earlier level, points and
    * dust. A new mage starts at level 1 with 2 points and 10 of 10 dust.
    */
   public static void becomeMage(Player player) {
      CompoundTag tag = data(player);
      tag.m_128379_("StardustMage", true);
      if (!tag.m_128441_("StardustLevel")) {
         tag.m_128405_("StardustLevel", 1);
      }

      if (!tag.m_128441_("StardustXp")) {
         tag.m_128405_("StardustXp", 0);
      }

      if (!tag.m_128441_("StardustXpDustRemainder")) {
         tag.m_128405_("StardustXpDustRemainder", 0);
      }

      if (!tag.m_128441_("StardustSkillPoints")) {
         tag.m_128405_("StardustSkillPoints", 2);
      }

      if (!tag.m_128441_("StardustMax")) {
         tag.m_128405_("StardustMax", 10);
      }

      if (!tag.m_128441_("Stardust")) {
         tag.m_128405_("Stardust", 10);
      }

      ensureArrays(tag);
   }

   /**
    * Keeps level, xp, skills and points. It only clears in-flight casts, the tracer light and
    * every slow modifier. The tracer light is removed over the network only for a server player.
    */
   public static void leaveMage(Player player) {
      if (player instanceof ServerPlayer serverPlayer) {
         Network.removeTracerLight(serverPlayer);
      }

      CompoundTag tag = data(player);
      tag.m_128379_("StardustMage", false);
      tag.m_128379_("StardustShiftActive", false);
      tag.m_128473_("StardustChargeStart");
      tag.m_128473_("StardustChargeSkill");
      tag.m_128473_("StardustThousandStarshotPhase");
      tag.m_128473_("StardustThousandStarshotVertex");
      tag.m_128473_("StardustThousandStarshotNextTick");
      tag.m_128473_("StardustThousandStarshotPhaseStart");
      tag.m_128473_("StardustTracerLightUntil");
      tag.m_128473_("StardustTracerLightX");
      tag.m_128473_("StardustTracerLightY");
      tag.m_128473_("StardustTracerLightZ");
      clearStarShift(player);
      clearSpecialSlows(player);
      clearStarWave(player);
      clearStarBlessing(player);
      setChargeSlow(player, false);
   }

   /**
    * Missing arrays get all-zero defaults of the fixed lengths; arrays that already exist are left
    * as they are, even if their size is wrong.
    */
   private static void ensureArrays(CompoundTag tag) {
      if (!tag.m_128441_("StardustLearned")) {
         tag.m_128385_("StardustLearned", new int[22]);
      }

      if (!tag.m_128441_("StardustMastered")) {
         tag.m_128385_("StardustMastered", new int[22]);
      }

      if (!tag.m_128441_("StardustProficiency")) {
         tag.m_128385_("StardustProficiency", new int[22]);
      }

      if (!tag.m_128441_("StardustEquipped")) {
         tag.m_128385_("StardustEquipped", new int[4]);
      }

      if (!tag.m_128441_("StardustCooldowns")) {
         tag.m_128385_("StardustCooldowns", new int[22]);
      }

   }

   /**
    * Returns the level tier for each id and 99 for an unknown id, which no level can reach.
    * meetsRequirement repeats these thresholds and adds the prerequisite checks itself.
    */
   public static int requiredLevel(int skill) {
      int required;
      switch (skill) {
         case 0:
         case 1:
            required = 1;
            break;
         case 2:
         case 3:
            required = 2;
            break;
         case 4:
         case 5:
            required = 3;
            break;
         case 6:
         case 7:
            required = 4;
            break;
         case 8:
         case 9:
         case 10:
            required = 5;
            break;
         case 11:
         case 12:
            required = 6;
            break;
         case 13:
         case 14:
            required = 7;
            break;
         case 15:
         case 16:
            required = 8;
            break;
         case 17:
         case 18:
            required = 9;
            break;
         case 19:
         case 20:
         case 21:
            required = 10;
            break;
         default:
            required = 99;
      }

      return required;
   }

   /**
    * Besides the level, passive tiers need the previous tier learned, for example 5 needs 1 and 18
    * needs 12. Skills 6, 11, 15, 17 and 19 need their base skill both learned and mastered, for
    * example 19 needs 6.
    */
   public static boolean meetsRequirement(Player player, int skill) {
      int level = level(player);
      int[] learned = learned(player);
      boolean meets;
      switch (skill) {
         case 0:
         case 1:
            meets = level >= 1;
            break;
         case 2:
            meets = level >= 2;
            break;
         case 3:
            meets = level >= 2;
            break;
         case 4:
            meets = level >= 3;
            break;
         case 5:
            meets = level >= 3 && learned[1] != 0;
            break;
         case 6:
            meets = level >= 4 && learned[0] != 0 && mastered(player)[0] != 0;
            break;
         case 7:
            meets = level >= 4;
            break;
         case 8:
            meets = level >= 5;
            break;
         case 9:
            meets = level >= 5;
            break;
         case 10:
            meets = level >= 5 && learned[3] != 0;
            break;
         case 11:
            meets = level >= 6 && learned[4] != 0 && mastered(player)[4] != 0;
            break;
         case 12:
            meets = level >= 6 && learned[5] != 0;
            break;
         case 13:
            meets = level >= 7;
            break;
         case 14:
            meets = level >= 7 && learned[7] != 0;
            break;
         case 15:
            meets = level >= 8 && learned[8] != 0 && mastered(player)[8] != 0;
            break;
         case 16:
            meets = level >= 8 && learned[10] != 0;
            break;
         case 17:
            meets = level >= 9 && learned[9] != 0 && mastered(player)[9] != 0;
            break;
         case 18:
            meets = level >= 9 && learned[12] != 0;
            break;
         case 19:
            meets = level >= 10 && learned[6] != 0 && mastered(player)[6] != 0;
            break;
         case 20:
            meets = level >= 10 && learned[14] != 0;
            break;
         case 21:
            meets = level >= 10;
            break;
         default:
            meets = false;
      }

      return meets;
   }

   /**
    * Eleven ids are passive. The other methods refuse to master, equip or raise proficiency for
    * these ids, and setSkillState never marks them mastered.
    */
   public static boolean isPassive(int skill) {
      return skill == 1 || skill == 3 || skill == 10 || skill == 5 || skill == 7 || skill == 12 || skill == 14 || skill == 18 || skill == 16 || skill == 20 || skill == 21;
   }

   /**
    * Costs exactly one point. It fails without a change when the skill is already learned, out of
    * range or locked.
    */
   public static boolean learn(Player player, int skill) {
      if (skill >= 0 && skill < 22 && isMage(player) && learned(player)[skill] == 0 && points(player) >= 1 && meetsRequirement(player, skill)) {
         int[] values = learned(player);
         values[skill] = 1;
         data(player).m_128385_("StardustLearned", values);
         data(player).m_128405_("StardustSkillPoints", points(player) - 1);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Needs full proficiency of 100 plus one point, and awards the mastery advancement only when
    * the mastery actually happens.
    */
   public static boolean master(Player player, int skill) {
      if (skill >= 0 && skill < 22 && !isPassive(skill) && isMage(player)) {
         int[] learned = learned(player);
         int[] mastered = mastered(player);
         if (learned[skill] != 0 && mastered[skill] == 0 && proficiency(player)[skill] >= 100 && points(player) >= 1) {
            mastered[skill] = 1;
            data(player).m_128385_("StardustMastered", mastered);
            data(player).m_128405_("StardustSkillPoints", points(player) - 1);
            AdvancementHelper.award(player, "skill_mastery");
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * A skill of -1 empties the slot. Equipping a skill that is already in another slot clears that
    * slot first, so a skill sits in at most one slot.
    */
   public static boolean equip(Player player, int skill, int slot) {
      if (isMage(player) && skill >= -1 && skill < 22 && slot >= 0 && slot < 4) {
         if (skill >= 0 && (learned(player)[skill] == 0 || isPassive(skill))) {
            return false;
         } else {
            int[] equipped = equipped(player);
            if (skill >= 0) {
               for(int i = 0; i < equipped.length; ++i) {
                  if (equipped[i] == skill + 1) {
                     equipped[i] = 0;
                  }
               }

               equipped[slot] = skill + 1;
            } else {
               equipped[slot] = 0;
            }

            data(player).m_128385_("StardustEquipped", equipped);
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Checks the cost against dust but does not spend it here. It refuses while another charge is
    * running.
    */
   public static boolean startCharge(Player player, int skill, int cost) {
      if (isMage(player) && skill >= 0 && skill < 22 && learned(player)[skill] != 0 && cooldowns(player)[skill] <= 0 && dust(player) >= cost) {
         CompoundTag tag = data(player);
         if (tag.m_128454_("StardustChargeStart") != 0L) {
            return false;
         } else {
            // The start is stored as game time + 1 because 0 means no charge, so a charge begun at
            // time 0 still reads as active.
            tag.m_128356_("StardustChargeStart", player.m_9236_().m_46467_() + 1L);
            tag.m_128405_("StardustChargeSkill", skill);
            // Skill 19 gets no charge slow here; its slow comes from setThousandStarshotSlow
            // instead.
            setChargeSlow(player, skill != 19);
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Also drops the thousand-starshot slow, since that slow is only meaningful during a charge of
    * skill 19.
    */
   public static void cancelCharge(Player player) {
      data(player).m_128473_("StardustChargeStart");
      data(player).m_128473_("StardustChargeSkill");
      data(player).m_128473_("StardustThousandStarshotPhase");
      data(player).m_128473_("StardustThousandStarshotVertex");
      data(player).m_128473_("StardustThousandStarshotNextTick");
      data(player).m_128473_("StardustThousandStarshotPhaseStart");
      setChargeSlow(player, false);
      setThousandStarshotSlow(player, 0);
   }

   /**
    * The -0.3 MULTIPLY_TOTAL modifier leaves 70% of movement speed. Calling it again with the same
    * value does nothing to the attribute. The flag is written only when the attribute exists, so
    * tick() relies on it to tell whether a slow needs removing.
    */
   public static void setChargeSlow(Player player, boolean slow) {
      AttributeInstance attribute = player.m_21051_(Attributes.f_22279_);
      if (attribute != null) {
         AttributeModifier modifier = attribute.m_22111_(CHARGE_SLOW_ID);
         if (slow && modifier == null) {
            attribute.m_22118_(new AttributeModifier(CHARGE_SLOW_ID, "stardust_charge_slow", -0.3, AttributeModifier.Operation.MULTIPLY_TOTAL));
         } else if (!slow && modifier != null) {
            attribute.m_22120_(CHARGE_SLOW_ID);
         }

         data(player).m_128379_("StardustChargeSlow", slow);
      }
   }

   public static void setStarShiftSlow(Player player, boolean slow) {
      AttributeInstance attribute = player.m_21051_(Attributes.f_22279_);
      if (attribute != null) {
         AttributeModifier modifier = attribute.m_22111_(STAR_SHIFT_SLOW_ID);
         if (slow && modifier == null) {
            attribute.m_22118_(new AttributeModifier(STAR_SHIFT_SLOW_ID, "stardust_star_shift_slow", -0.3, AttributeModifier.Operation.MULTIPLY_TOTAL));
         } else if (!slow && modifier != null) {
            attribute.m_22120_(STAR_SHIFT_SLOW_ID);
         }

      }
   }

   /**
    * Fewer than 3 sides removes the slow. Otherwise the amount is sides * 0.1, capped at 0.9; for
    * example, 4 sides give -0.4 and 12 give -0.9. The 0.1 floor is never reached, since at least 3
    * sides are needed.
    */
   public static void setThousandStarshotSlow(Player player, int sides) {
      AttributeInstance attribute = player.m_21051_(Attributes.f_22279_);
      if (attribute != null) {
         AttributeModifier modifier = attribute.m_22111_(THOUSAND_STARSHOT_SLOW_ID);
         if (sides >= 3) {
            int previousSides = data(player).m_128451_("StardustThousandStarshotSlowSides");
            if (modifier == null || previousSides != sides) {
               // 10% slower per side, clamped to 10%..90%.
               double amount = -Math.min(0.9, Math.max(0.1, sides * 0.1));
               if (modifier != null) {
                  attribute.m_22130_(modifier);
               }

               attribute.m_22118_(new AttributeModifier(THOUSAND_STARSHOT_SLOW_ID, "stardust_thousand_starshot_slow", amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
               data(player).m_128405_("StardustThousandStarshotSlowSides", sides);
            }
         } else if (modifier != null) {
            attribute.m_22130_(modifier);
            data(player).m_128473_("StardustThousandStarshotSlowSides");
         }

      }
   }

   public static void clearSpecialSlows(Player player) {
      setStarShiftSlow(player, false);
      setThousandStarshotSlow(player, 0);
   }

   /**
    * One call advances one step of all timed state, and each call lowers every cooldown by one.
    */
   public static void tick(Player player) {
      CompoundTag tag = data(player);
      if (!hasStardustGift(player)) {
         tag.m_128473_("StardustGiftDustRemainder");
      }

      // Reapplies the charge slow while any charge other than skill 19 is running. It only removes
      // the slow once the charge has ended and the flag shows a slow is still recorded.
      if (tag.m_128454_("StardustChargeStart") != 0L && tag.m_128451_("StardustChargeSkill") != 19) {
         setChargeSlow(player, true);
      } else if (tag.m_128471_("StardustChargeSlow")) {
         setChargeSlow(player, false);
      }

      // Shift turns itself off at zero dust even when no spend happened this step.
      if (shiftActive(player) && dust(player) <= 0) {
         setShiftActive(player, false);
      }

      if (starShiftActive(player)) {
         setStarShiftSlow(player, true);
      }

      if (player instanceof ServerPlayer serverPlayer && data(player).m_128454_("StardustTracerLightUntil") != 0L && player.m_9236_().m_46467_() >= data(player).m_128454_("StardustTracerLightUntil")) {
         Network.removeTracerLight(serverPlayer);
      }

      int[] cds = cooldowns(player);

      for(int i = 0; i < cds.length; ++i) {
         cds[i] = Math.max(0, cds[i] - 1);
      }

      tag.m_128385_("StardustCooldowns", cds);
      long lastCast = tag.m_128454_("StardustLastCast");
      int max = maxDust(player);
      // Active shift stops regen entirely unless skill 11 is mastered; with mastery it only halves
      // the rate further down.
      boolean shiftBlocksRegen = shiftActive(player) && mastered(player)[11] == 0;
      // Regen waits 20 ticks of game time after the last spend before it starts counting.
      if (!shiftBlocksRegen && dust(player) < max && player.m_9236_().m_46467_() - lastCast >= 20L) {
         // Every level above 1 shortens the interval by one tick. For example, level 5 gives 16,
         // and with skills 3 and 10 active it drops to 12, which adds one dust every 12 calls.
         int interval = Math.max(1, 20 - Math.max(0, level(player) - 1));
         // Regen skills apply with the link skill, or at night under a clear sky.
         boolean recoveryActive = learned(player)[21] != 0 || player.m_9236_().m_46462_() && !player.m_9236_().m_46471_() && !player.m_9236_().m_46470_();
         if (recoveryActive && learned(player)[3] != 0) {
            interval = Math.max(1, interval - 2);
         }

         if (recoveryActive && learned(player)[10] != 0) {
            interval = Math.max(1, interval - 2);
         }

         if (recoveryActive && learned(player)[16] != 0) {
            interval = Math.max(1, interval - 2);
         }

         if (shiftActive(player) && mastered(player)[11] != 0) {
            // Applied after the regen-skill reductions, so at level 11 with all three skills the
            // interval of 4 becomes 8.
            interval *= 2;
         }

         int regenTicks = tag.m_128451_("StardustRegenTicks") + 1;
         if (regenTicks >= interval) {
            tag.m_128405_("Stardust", Math.min(max, dust(player) + 1));
            regenTicks = 0;
         }

         tag.m_128405_("StardustRegenTicks", regenTicks);
      } else if (dust(player) >= max || shiftBlocksRegen) {
         tag.m_128405_("StardustRegenTicks", 0);
      }

   }

   public static boolean spend(Player player, int amount) {
      return spendInternal(player, amount, false);
   }

   public static boolean spendSkill(Player player, int amount) {
      return spendInternal(player, amount, true);
   }

   /**
    * Rejects a negative amount, but an amount of 0 succeeds and still restarts the regen wait. For
    * a mage, each dust spent becomes one xp.
    */
   private static boolean spendInternal(Player player, int amount, boolean skillCost) {
      if (amount < 0) {
         return false;
      } else if (dust(player) < amount) {
         return false;
      } else {
         int before = dust(player);
         data(player).m_128405_("Stardust", dust(player) - amount);
         if (isMage(player) && amount > 0) {
            addExperienceForDust(player, amount);
         }

         if (skillCost && amount > 0) {
            if (hasStardustGift(player)) {
               // The gift refunds one dust for every five spent on skills.
               CompoundTag tag = data(player);
               // For example, a remainder of 3 plus a spend of 4 gives 7, which refunds 1 and
               // keeps 2. A refund never lifts dust above maxDust.
               int remainder = Math.max(0, tag.m_128451_("StardustGiftDustRemainder")) + amount;
               int refunds = remainder / 5;
               tag.m_128405_("StardustGiftDustRemainder", remainder % 5);
               if (refunds > 0) {
                  tag.m_128405_("Stardust", Math.min(maxDust(player), dust(player) + refunds));
               }
            } else {
               data(player).m_128473_("StardustGiftDustRemainder");
            }
         }

         // This runs after the refund, so a refund that lifts dust back above 0 means no
         // exhaustion award. The award is given at most once per profile.
         if (isMage(player) && before > 0 && dust(player) == 0 && !data(player).m_128471_("StardustExhaustionAdvancementAwarded")) {
            data(player).m_128379_("StardustExhaustionAdvancementAwarded", true);
            AdvancementHelper.award(player, "stardust_exhausted");
         }

         if (shiftActive(player) && dust(player) <= 0) {
            setShiftActive(player, false);
         }

         // Any spend, skill or not, marks the cast time that tick() measures the regen wait from.
         data(player).m_128356_("StardustLastCast", player.m_9236_().m_46467_());
         data(player).m_128405_("StardustRegenTicks", 0);
         return true;
      }
   }

   /**
    * Checks the two inventory lists first and asks CuriosCompat only when neither holds the gift.
    */
   private static boolean hasStardustGift(Player player) {
      for(ItemStack stack : player.m_150109_().f_35974_) {
         if (stack.m_150930_(StardustItems.STARDUST_GIFT.get())) {
            return true;
         }
      }

      for(ItemStack stack : player.m_150109_().f_35976_) {
         if (stack.m_150930_(StardustItems.STARDUST_GIFT.get())) {
            return true;
         }
      }

      return CuriosCompat.hasEquippedGift(player);
   }

   /**
    * The stored remainder is added to the amount and then zeroed, so all of it becomes xp one for
    * one and nothing is carried over.
    */
   private static void addExperienceForDust(Player player, int amount) {
      if (level(player) >= 11) {
         return;
      }

      CompoundTag tag = data(player);
      int remainder = Math.max(0, tag.m_128451_("StardustXpDustRemainder")) + amount;
      int gained = remainder;
      tag.m_128405_("StardustXpDustRemainder", 0);
      if (gained > 0) {
         addExperience(player, gained);
      }

   }

   /**
    * Raises proficiency up to a cap of 100. Passive skills and out-of-range ids are ignored.
    */
   public static void improve(Player player, int skill, int amount) {
      if (skill >= 0 && skill < 22 && !isPassive(skill)) {
         int[] values = proficiency(player);
         values[skill] = Math.min(100, values[skill] + amount);
         data(player).m_128385_("StardustProficiency", values);
      }
   }

   /**
    * Bonus damage applies only when the target was already glowing before the hit and skill 7 is
    * learned. It adds 1 for each of skills 7, 14 and 20, up to 3.
    */
   public static void applyResonanceDamage(Player player, LivingEntity target, boolean glowingBeforeHit) {
      if (glowingBeforeHit && learned(player)[7] != 0) {
         float bonus = 1.0F;
         if (learned(player)[14] != 0) {
            bonus += 1.0F;
         }

         if (learned(player)[20] != 0) {
            bonus += 1.0F;
         }

         hurtWithoutMeleeInterference(target, target.m_9236_().m_269111_().m_269425_(), bonus);
      }
   }

   /**
    * Resolved once when the class loads. If no matching field is found it stays null, and then
    * last-hurt saving and restoring are skipped.
    */
   private static final Field LAST_HURT_FIELD = findLastHurtField();

   // Deals damage while keeping the target's invulnerability timer and last hurt amount intact.
   public static boolean hurtWithoutMeleeInterference(LivingEntity target, DamageSource source, float amount) {
      // The timer is set to 0 so that an earlier hit's timer cannot block this damage. The finally
      // block restores both values even if the hurt call throws.
      int invulnerableTime = target.f_19802_;
      Float lastHurt = getLastHurt(target);
      target.f_19802_ = 0;

      boolean hurt;
      try {
         hurt = target.m_6469_(source, amount);
      } finally {
         target.f_19802_ = invulnerableTime;
         setLastHurt(target, lastHurt);
      }

      return hurt;
   }

   // Locates the last hurt field by its position: a protected float between an int and a boolean field.
   private static Field findLastHurtField() {
      try {
         Field[] fields = LivingEntity.class.getDeclaredFields();

         // Field order comes from getDeclaredFields, and the first field that matches the int,
         // float, boolean pattern wins.
         for(int i = 1; i + 1 < fields.length; ++i) {
            Field previous = fields[i - 1];
            Field field = fields[i];
            Field next = fields[i + 1];
            int modifiers = field.getModifiers();
            if (previous.getType() == Integer.TYPE && field.getType() == Float.TYPE && next.getType() == Boolean.TYPE && Modifier.isProtected(modifiers) && !Modifier.isStatic(modifiers)) {
               field.setAccessible(true);
               return field;
            }
         }

         return null;
      } catch (RuntimeException e) {
         return null;
      }
   }

   /**
    * Returns null when the field is unknown or cannot be read, and setLastHurt then skips the
    * write, so the value is never overwritten with a guess.
    */
   private static Float getLastHurt(LivingEntity target) {
      if (LAST_HURT_FIELD == null) {
         return null;
      } else {
         try {
            return LAST_HURT_FIELD.getFloat(target);
         } catch (IllegalAccessException | IllegalArgumentException ignored) {
            return null;
         }
      }
   }

   private static void setLastHurt(LivingEntity target, Float value) {
      if (LAST_HURT_FIELD != null && value != null) {
         try {
            LAST_HURT_FIELD.setFloat(target, value);
         } catch (IllegalAccessException | IllegalArgumentException e) {
         }

      }
   }

   /**
    * Marks the skill learned without spending points or checking requirements, and clamps
    * proficiency to 0..100. It awards the mastery advancement on every call with mastery set, even
    * when the skill was already mastered.
    */
   public static void setSkillState(Player player, int skill, int value, boolean masteredValue) {
      if (skill >= 0 && skill < 22) {
         int[] learned = learned(player);
         int[] mastered = mastered(player);
         int[] proficiency = proficiency(player);
         learned[skill] = 1;
         proficiency[skill] = Math.max(0, Math.min(100, value));
         mastered[skill] = !isPassive(skill) && masteredValue ? 1 : 0;
         if (masteredValue && !isPassive(skill)) {
            AdvancementHelper.award(player, "skill_mastery");
         }

         data(player).m_128385_("StardustLearned", learned);
         data(player).m_128385_("StardustProficiency", proficiency);
         data(player).m_128385_("StardustMastered", mastered);
      }
   }

   /**
    * The wave counts as active while its start tick is non-zero; clearStarWave removes that key
    * together with its position, motion and sound keys.
    */
   public static boolean starWaveActive(Player player) {
      return data(player).m_128454_("StardustStarWaveStart") != 0L;
   }

   public static void clearStarWave(Player player) {
      CompoundTag tag = data(player);
      tag.m_128473_("StardustStarWaveStart");
      tag.m_128473_("StardustStarWaveX");
      tag.m_128473_("StardustStarWaveY");
      tag.m_128473_("StardustStarWaveZ");
      tag.m_128473_("StardustStarWaveDx");
      tag.m_128473_("StardustStarWaveDy");
      tag.m_128473_("StardustStarWaveDz");
      tag.m_128473_("StardustStarWaveVy");
      tag.m_128473_("StardustStarWaveBounceVy");
      tag.m_128473_("StardustStarWaveColliding");
      tag.m_128473_("StardustStarWaveHits");
      tag.m_128473_("StardustStarWaveSoundPending");
      tag.m_128473_("StardustStarWaveSoundX");
      tag.m_128473_("StardustStarWaveSoundY");
      tag.m_128473_("StardustStarWaveSoundZ");
      tag.m_128473_("StardustStarWaveSoundNextTick");
      tag.m_128473_("StardustStarWaveSoundIndex");
   }

   public static boolean starBlessingActive(Player player) {
      return data(player).m_128454_("StardustStarBlessingStart") != 0L;
   }

   /**
    * Clears the keys and the slow together, so a cleared shift never leaves the player slowed.
    */
   public static void clearStarShift(Player player) {
      CompoundTag tag = data(player);
      tag.m_128473_("StardustStarShiftStart");
      tag.m_128473_("StardustStarShiftTarget");
      tag.m_128473_("StardustStarShiftDistance");
      setStarShiftSlow(player, false);
   }

   public static void clearStarBlessing(Player player) {
      CompoundTag tag = data(player);
      tag.m_128473_("StardustStarBlessingStart");
      tag.m_128473_("StardustStarBlessingTarget");
      tag.m_128473_("StardustStarBlessingX");
      tag.m_128473_("StardustStarBlessingY");
      tag.m_128473_("StardustStarBlessingZ");
      tag.m_128473_("StardustStarBlessingVx");
      tag.m_128473_("StardustStarBlessingVy");
      tag.m_128473_("StardustStarBlessingVz");
   }

   /**
    * Shift can only be switched on once skill 11 is learned. Switching it off resets the redirect
    * time to 0 instead of removing the key.
    */
   public static void setShiftActive(Player player, boolean active) {
      data(player).m_128379_("StardustShiftActive", active && learned(player)[11] != 0);
      if (!active) {
         data(player).m_128356_("StardustShiftLastRedirect", 0L);
      }

   }

   /**
    * Clamps to 1..11 and resets xp, but leaves skill points unchanged, unlike performAscension.
    */
   public static void setLevel(Player player, int value) {
      data(player).m_128405_("StardustLevel", Math.max(1, Math.min(11, value)));
      data(player).m_128405_("StardustXp", 0);
      data(player).m_128405_("StardustXpDustRemainder", 0);
      AdvancementHelper.awardLevelAdvancements(player);
   }

   /**
    * Clamped to the current requirement, so at level 11 any value is stored as 0.
    */
   public static void setExperience(Player player, int value) {
      data(player).m_128405_("StardustXp", Math.max(0, Math.min(experienceRequired(player), value)));
   }

   public static void setPoints(Player player, int value) {
      data(player).m_128405_("StardustSkillPoints", Math.max(0, value));
   }

   /**
    * Points are set to the total for the current level, which replaces both spent and unspent
    * points. Cooldowns are kept.
    */
   public static void resetSkills(Player player) {
      data(player).m_128385_("StardustLearned", new int[22]);
      data(player).m_128385_("StardustMastered", new int[22]);
      data(player).m_128385_("StardustProficiency", new int[22]);
      data(player).m_128473_("StardustThousandStarshotShots");
      data(player).m_128385_("StardustEquipped", new int[4]);
      data(player).m_128379_("StardustShiftActive", false);
      data(player).m_128405_("StardustSkillPoints", skillPointReward(level(player)));
   }

   /**
    * Xp stops at the requirement for the current level. The capped message shows only on the step
    * that makes it full.
    */
   public static void addExperience(Player player, int amount) {
      if (isMage(player) && amount > 0 && level(player) < 11) {
         boolean wasFull = experienceFull(player);
         data(player).m_128405_("StardustXp", Math.min(experienceRequired(player), experience(player) + amount));
         if (!wasFull && experienceFull(player)) {
            player.m_5661_(Component.m_237115_("msg.stardust.xp_capped"), true);
         }

      }
   }

   public static boolean performAscension(Player player) {
      if (isMage(player) && experienceFull(player) && level(player) < 11) {
         int oldLevel = level(player);
         int newLevel = Math.min(11, oldLevel + 1);
         data(player).m_128405_("StardustLevel", newLevel);
         data(player).m_128405_("StardustXp", 0);
         data(player).m_128405_("StardustXpDustRemainder", 0);
         // Adds the difference between the two totals; for example, 4 to 5 gives 12 - 8 = 4, and
         // 10 to 11 gives 32 - 27 = 5.
         data(player).m_128405_("StardustSkillPoints", points(player) + skillPointReward(newLevel) - skillPointReward(oldLevel));
         player.m_5661_(Component.m_237110_("msg.stardust.ascended", new Object[]{newLevel >= 11 ? "Lv.MAX" : "Lv." + newLevel}), true);
         AdvancementHelper.award(player, "star_ascension");
         AdvancementHelper.awardLevelAdvancements(player);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Fills dust to the current maxDust, which already includes the learned-skill and level
    * bonuses.
    */
   public static void restoreDust(Player player) {
      if (isMage(player)) {
         data(player).m_128405_("Stardust", maxDust(player));
      }

   }
}
