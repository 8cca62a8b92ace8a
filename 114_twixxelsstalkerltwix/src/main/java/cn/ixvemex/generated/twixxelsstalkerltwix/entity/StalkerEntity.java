/*
 * Defines one Monster subclass that takes any of 21 forms, chosen by a Variant id kept in synced
 * entity data. setVariant and the synced-data callback turn that id into shape flags, and those
 * flags decide the hitbox, the f_19794_ and m_20242_ settings, the box from m_6921_ and the
 * distance limit in m_6783_. The goals registered in m_8099_ act through the public getters and
 * setters here. Some of those values are synced (peek, lean, visibility, door arm, hide ticks,
 * victim, despair phase); others are plain fields held only where they are set (planted anchors,
 * bed, wall, owner, click counts). A jumpscare started through startJumpscare counts down in
 * m_8119_ and ends in a Float.MAX_VALUE hit on its victim, and the variant and anchors are written
 * to and read back from CompoundTag keys prefixed Stalker.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.entity;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.BedAvoidingNavigation;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.BehindJumpscareGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.BehindLock;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.BehindWallGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.CaveMineGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.DespairCullerGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.DoorChaseGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromDoor2Goal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromDoorGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromSlopeGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromStairsGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromTreeGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromWindow2Goal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.PeekFromWindowGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.StandingGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.TormentorGoal;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.ai.UnderBedGoal;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One entity type covers all variants, so each per-variant branch below keys off either the synced
 * variant id or the four shape flags derived from it. Those flags start false, so until setVariant
 * runs or m_7350_ sees DATA_VARIANT, m_6972_ gives the inherited size even though the variant
 * reads TREE.
 */
public class StalkerEntity extends Monster {
  public static final double PEEK_OFFSET = 1.26D;
  /**
   * MODEL_WIDTH is MODEL_HEIGHT × MODEL_ASPECT, 3.0 × 0.48632812 ≈ 1.4589844. The WINDOW, WINDOW2,
   * WINDOW3, WINDOW4, WINDOW5, DOOR, DOOR3, CHASER, TORMENTOR, DESPAIR, TREE2 and TREE3 widths
   * below are the same product of their own height and aspect.
   */
  public static final float MODEL_ASPECT = 0.48632812F;
  public static final float MODEL_HEIGHT = 3.0F;
  public static final float MODEL_WIDTH = 1.4589844F;
  /**
   * WINDOW_HIDDEN_DEPTH is the part of the 0.9 model outside the visible fraction, 0.9 × (1 −
   * 0.7675868) ≈ 0.20917. WINDOW_VISIBLE_CENTER sits half the visible height above it: 0.20917 +
   * 0.9 × 0.7675868 / 2 ≈ 0.55459.
   */
  public static final float WINDOW_MODEL_HEIGHT = 0.9F;
  public static final float WINDOW_ASPECT = 0.9973286F;
  public static final float WINDOW_MODEL_WIDTH = 0.8975957F;
  public static final float WINDOW_VISIBLE_FRACTION = 0.7675868F;
  public static final float WINDOW_HIDDEN_DEPTH = 0.20917185F;
  public static final float WINDOW_VISIBLE_CENTER = 0.55458593F;
  public static final float WINDOW_SINK_DEPTH = 1.15F;
  public static final double WINDOW_EXIT_DISTANCE = 2.0D;
  public static final int WINDOW_EXIT_TICKS = 24;
  /**
   * WINDOW2_VISIBLE_CENTER is half of WINDOW2_MODEL_HEIGHT (3.05 / 2 = 1.525). Its lifetime of 20
   * × 90 = 1800 matches the WINDOW3 and WINDOW4 lifetimes.
   */
  public static final float WINDOW2_MODEL_HEIGHT = 3.05F;
  public static final float WINDOW2_ASPECT = 0.4267578F;
  public static final float WINDOW2_MODEL_WIDTH = 1.3016113F;
  public static final float WINDOW2_VISIBLE_CENTER = 1.525F;
  public static final double WINDOW2_EXIT_DISTANCE = 2.7D;
  public static final int WINDOW2_EXIT_TICKS = 24;
  public static final int WINDOW2_LIFETIME = 20 * 90;
  /**
   * The watcher's width and eye offsets use WATCHER_BOARD_HEIGHT, not the model height. Width is
   * 1.2 × 0.82421875 ≈ 0.98906, the eye sits 1.2 × 0.305 = 0.366 below the board top, and
   * WATCHER_EYE_CENTER = 0.46 − 0.366 = 0.094.
   */
  public static final float WATCHER_MODEL_HEIGHT = 0.46F;
  public static final float WATCHER_ASPECT = 0.82421875F;
  public static final float WATCHER_BOARD_HEIGHT = 1.2F;
  public static final float WATCHER_EYE_RATIO_FROM_TOP = 0.305F;
  public static final float WATCHER_EYE_FROM_BOARD_TOP = 0.36600003F;
  public static final float WATCHER_MODEL_WIDTH = 0.98906255F;
  public static final float WATCHER_EYE_CENTER = 0.09399998F;
  /**
   * The stair eye ratio comes from the pixel crop: 1 − (446 − 28) / (1151 − 28) ≈ 0.62778. The eye
   * centre is the model height minus the board above the eye, 0.95 − 1.0 × (1 − 0.62778) ≈
   * 0.57778, and the width uses the 1.0 board height.
   */
  public static final float STAIR_MODEL_HEIGHT = 0.95F;
  public static final float STAIR_BOARD_HEIGHT = 1.0F;
  public static final int STAIR_CROP_TOP_PX = 28;
  public static final int STAIR_CROP_BOTTOM_PX = 1151;
  public static final int STAIR_EYE_PX = 446;
  public static final float STAIR_EYE_RATIO = 0.6277827F;
  public static final float STAIR_ASPECT = 0.9973286F;
  public static final float STAIR_MODEL_WIDTH = 0.9973286F;
  public static final float STAIR_EYE_CENTER = 0.5777827F;
  /**
   * DOOR_EYE_FROM_TOP is 1.9 × 0.21191406 ≈ 0.40264. DOOR_BOARD_BASE puts that eye at
   * DOOR_EYE_HEIGHT: 1.4 − (1.9 − 0.40264) ≈ −0.09736. DOOR_BOARD_SHIFT moves the eye column to
   * the centre line: (0.6035088 − 0.5) × 1.5864258 ≈ 0.16421.
   */
  public static final float DOOR_MODEL_HEIGHT = 1.9F;
  public static final float DOOR_ASPECT = 0.83496094F;
  public static final float DOOR_MODEL_WIDTH = 1.5864258F;
  public static final float DOOR_EYE_FRACTION_FROM_TOP = 0.21191406F;
  public static final float DOOR_EYE_CENTER_U = 0.6035088F;
  public static final float DOOR_BOARD_SHIFT = 0.16420898F;
  public static final float DOOR_EYE_FROM_TOP = 0.4026367F;
  public static final float DOOR_EYE_HEIGHT = 1.4F;
  public static final float DOOR_BOARD_BASE = -0.09736335F;
  public static final float DOOR_SINK_DEPTH = 2.2F;
  /**
   * These are the sizes m_6972_ returns for DOOR and DOOR3. The tree forms reuse DOOR_HITBOX_WIDTH
   * with the taller TREE_HITBOX_HEIGHT.
   */
  public static final float DOOR_HITBOX_WIDTH = 0.7F;
  public static final float DOOR_HITBOX_HEIGHT = 1.7F;
  public static final float TREE_HITBOX_HEIGHT = 2.5F;
  /**
   * WINDOW3_VISIBLE_CENTER is half the 2.15 model height, 1.075.
   */
  public static final float WINDOW3_MODEL_HEIGHT = 2.15F;
  public static final float WINDOW3_BOARD_LIFT = 1.01F;
  public static final float WINDOW3_ASPECT = 0.8027344F;
  public static final float WINDOW3_MODEL_WIDTH = 1.725879F;
  public static final float WINDOW3_VISIBLE_CENTER = 1.075F;
  public static final double WINDOW3_EXIT_DISTANCE = 3.0D;
  public static final int WINDOW3_EXIT_TICKS = 24;
  public static final int WINDOW3_LIFETIME = 20 * 90;
  /**
   * QUAD_SKIN_ASPECT also serves WINDOW4 and skin 1 in standingAspect. CHASER_QUAD_EYE_RATIO and
   * WINDOW4_EYE_RATIO carry the same 0.8716 value.
   */
  public static final float QUAD_SKIN_ASPECT = 1.1318359F;
  public static final float QUAD_SKIN_EYE_RATIO = 0.8716F;
  /**
   * DOOR3_ASPECT is the crop's width over its height, (1060 − 685) / (945 − 395) = 375 / 550 ≈
   * 0.68182. DOOR3_BOARD_BASE = 1.4375 − 1.54 × 0.63 = 0.4673 places the eye at DOOR3_EYE_WORLD_Y,
   * and DOOR3_BOARD_SHIFT = (0.4563 − 0.5) × 1.05 ≈ −0.04589.
   */
  public static final int DOOR3_CROP_X0 = 685;
  public static final int DOOR3_CROP_X1 = 1060;
  public static final int DOOR3_CROP_Y0 = 395;
  public static final int DOOR3_CROP_Y1 = 945;
  public static final float DOOR3_MODEL_HEIGHT = 1.54F;
  public static final float DOOR3_ASPECT = 0.6818182F;
  public static final float DOOR3_MODEL_WIDTH = 1.05F;
  public static final float DOOR3_EYE_RATIO = 0.63F;
  public static final float DOOR3_EYE_SPAN = 0.37F;
  public static final float DOOR3_EYE_WORLD_Y = 1.4375F;
  public static final float DOOR3_EYE_CENTER_U = 0.4563F;
  public static final float DOOR3_BOARD_BASE = 0.46730006F;
  public static final float DOOR3_BOARD_SHIFT = -0.045885008F;
  public static final float DOOR3_BOARD_FORWARD = 0.4F;
  public static final float WINDOW4_MODEL_HEIGHT = 3.05F;
  public static final float WINDOW4_ASPECT = QUAD_SKIN_ASPECT;
  public static final float WINDOW4_MODEL_WIDTH = 3.4520996F;
  public static final float WINDOW4_EYE_RATIO = QUAD_SKIN_EYE_RATIO;
  public static final float WINDOW4_VISIBLE_CENTER = 1.525F;
  public static final double WINDOW4_EXIT_DISTANCE = 3.7D;
  public static final int WINDOW4_EXIT_TICKS = 24;
  public static final int WINDOW4_LIFETIME = 20 * 90;
  public static final float WINDOW5_MODEL_HEIGHT = 2.2F;
  public static final float WINDOW5_ASPECT = 0.7652883F;
  public static final float WINDOW5_MODEL_WIDTH = 1.6836343F;
  public static final float WINDOW5_HIDDEN_DEPTH = 0.944F;
  public static final float WINDOW5_VISIBLE_CENTER = 1.444F;
  public static final float WINDOW5_EYE_RATIO = 0.679F;
  public static final float TORMENTOR_MODEL_HEIGHT = 3.8F;
  public static final float TORMENTOR_ASPECT = 0.98183656F;
  public static final float TORMENTOR_MODEL_WIDTH = 3.730979F;
  public static final float TORMENTOR_EYE_RATIO = 0.8028F;
  public static final float TORMENTOR_HEALTH_FLOOR = 0.5F;
  public static final float DESPAIR_MODEL_HEIGHT = 3.3F;
  public static final float DESPAIR_ASPECT = 0.412686F;
  public static final float DESPAIR_MODEL_WIDTH = 1.3618637F;
  public static final float DESPAIR_EYE_RATIO = 0.7352F;

  /**
   * These phase ids are stored in DATA_DESPAIR_PHASE. QUESTION is declared first yet takes 4, so
   * compare by constant and not by order of declaration. NONE (0) is the default set in m_8097_.
   */
  public static final int DESPAIR_PHASE_NONE = 0;
  public static final int DESPAIR_PHASE_QUESTION = 4;
  public static final int DESPAIR_PHASE_INTRO = 1;
  public static final int DESPAIR_PHASE_BEAUTIFUL = 2;
  public static final int DESPAIR_PHASE_CHASE = 3;
  /**
   * TREE2_ASPECT is the canvas width over its height, 874 / 903 ≈ 0.96788, so the model width is
   * 3.0 × 0.96788 ≈ 2.90365. TREE3 does the same with 569 / 1024 ≈ 0.55566.
   */
  public static final float TREE2_MODEL_HEIGHT = 3.0F;
  public static final float TREE2_ASPECT = 0.96788484F;
  public static final float TREE2_MODEL_WIDTH = 2.9036546F;
  public static final float TREE2_PEEK_LEAN_DEGREES = 12.0F;
  public static final double TREE2_PEEK_OFFSET = 2.507638071818524D;
  public static final double TREE2_CANVAS_U0 = 0.0D;
  public static final double TREE2_CANVAS_U1 = 874.0D;
  public static final double TREE2_CANVAS_H = 903.0D;
  public static final double TREE2_BOUNDARY_CANVAS_X = 110.0D;
  public static final double TREE2_BOUNDARY_CANVAS_Y = 400.0D;
  public static final float TREE3_MODEL_HEIGHT = 3.0F;
  public static final float TREE3_ASPECT = 0.55566406F;
  public static final float TREE3_MODEL_WIDTH = 1.6669922F;
  public static final float TREE3_PEEK_LEAN_DEGREES = 20.0F;
  public static final double TREE3_CANVAS_U0 = 0.0D;
  public static final double TREE3_CANVAS_U1 = 569.0D;
  public static final double TREE3_CANVAS_H = 1024.0D;
  public static final double TREE3_BOUNDARY_CANVAS_X = 174.0D;
  public static final double TREE3_BOUNDARY_CANVAS_Y = 300.0D;
  public static final double TREE3_PEEK_OFFSET = 1.4396385542168675D;
  /**
   * UNDERBED_HITBOX is the square size m_6972_ gives every ghost-shaped variant, not only
   * UNDERBED.
   */
  public static final int UNDERBED_LIFETIME_TICKS = 20 * 30;
  public static final float UNDERBED_HITBOX = 0.15F;
  /**
   * STANDING_SKINS is the bound for rollStandingSkin and matches the & 3 mask used by the standing
   * helpers and by setStandingSkin.
   */
  public static final int STANDING_SKINS = 4;
  public static final float STANDING_MODEL_HEIGHT = 3.7F;
  public static final float STANDING_QUAD_HEIGHT = 3.9F;
  public static final int STANDING_LIFETIME = 20 * 60;
  public static final double STANDING_APPROACH_DIST = 8.0D;
  public static final int STANDING_CHASE_TICKS = 30 * 20;
  public static final double STANDING_ATTACK_RANGE = 2.6D;
  public static final float STANDING_ATTACK_DAMAGE = 6.0F;
  public static final int STANDING_ATTACK_COOLDOWN = 20;
  public static final int STANDING_BLINDNESS_TICKS = 2 * 20;
  /**
   * BEHIND_MODEL_WIDTH is 1.05 × 0.9973286 ≈ 1.04720, the same aspect that WINDOW and STAIR use.
   */
  public static final float BEHIND_MODEL_HEIGHT = 1.05F;
  public static final float BEHIND_BOARD_LIFT = -0.024999976F;
  public static final float BEHIND_MODEL_WIDTH = 1.047195F;
  public static final float BEHIND_SINK_DEPTH = 1.5F;
  public static final double BEHIND_BOARD_INSET = 0.7D;
  public static final int BEHIND_SINK_TICKS = 20;
  public static final int BEHIND_HOLD_TICKS = 90;
  public static final int BEHIND_WAIT_TICKS = 20 * 60;
  /**
   * Only one jumpscare skin is counted, yet the jumpscare-skin accessors keep the low bit, so 0
   * and 1 can both be stored. The jumpscare size helpers ignore the skin.
   */
  public static final int JUMPSCARE_SKINS = 1;
  public static final float JUMPSCARE_MODEL_HEIGHT = 3.9F;
  public static final double JUMPSCARE_MIN_DIST = 1.0D;
  public static final double JUMPSCARE_MAX_DIST = 6.0D;
  public static final int JUMPSCARE_IGNORE_LIMIT = 300;
  public static final int JUMPSCARE_SEEN_LIMIT = 15 * 20;
  public static final float CAVE_MODEL_HEIGHT = 1.2F;
  public static final float CAVE_ASPECT = 0.82421875F;
  public static final float CAVE_MODEL_WIDTH = 0.98906255F;
  public static final float CAVE_EYE_RATIO_FROM_TOP = 0.305F;
  public static final int CAVE_LIFETIME_TICKS = 30;
  public static final int DOOR2_COUNTDOWN_TICKS = 30 * 20;
  public static final double DOOR2_APPROACH_DIST = 4.0D;
  public static final float DOOR2_ARM_REACH = 3.4F;
  public static final float CHASER_MODEL_HEIGHT = 3.2F;
  public static final float CHASER_ASPECT = 0.6074219F;
  public static final float CHASER_MODEL_WIDTH = 1.94375F;
  public static final float CHASER_QUAD_MODEL_HEIGHT = 3.2F;
  public static final float CHASER_QUAD_MODEL_WIDTH = 3.621875F;
  public static final float CHASER_QUAD_EYE_RATIO = 0.8716F;
  /**
   * This is the count startJumpscare loads. m_8119_ deals the final hit on the call that brings it
   * to 0, the 50th call after the start.
   */
  public static final int JUMPSCARE_TICKS = 50;
  public static final float PEEK_LEAN_DEGREES = 28.0F;
  /**
   * 20 × 60 × 10 = 12000 consecutive unwatched calls of ambushIdleTimedOut.
   */
  public static final int AMBUSH_IDLE_LIMIT = 20 * 60 * 10;

  /**
   * A variant's id is its ordinal. m_8097_, setVariant and the save code all store ordinal(), and
   * byId maps the stored number back.
   */
  public enum Variant {
    TREE, WINDOW, WINDOW2, WATCHER, DOOR, CHASER, WINDOW3, TREE2, BEHIND, DOOR2, TREE3, STANDING, JUMPSCARE, CAVE,
    UNDERBED, STAIR, DOOR3, WINDOW4, WINDOW5, TORMENTOR, DESPAIR;

    /**
     * Reverses ordinal() by hand, from 1 (WINDOW) to 20 (DESPAIR). Id 0 and any id outside 1..20,
     * negative ones included, fall back to TREE instead of throwing. A new constant therefore
     * needs its own branch here, or it reads back as TREE.
     */
    public static Variant byId(int id) {
      if (id == 1)
        return WINDOW;
      if (id == 2)
        return WINDOW2;
      if (id == 3)
        return WATCHER;
      if (id == 4)
        return DOOR;
      if (id == 5)
        return CHASER;
      if (id == 6)
        return WINDOW3;
      if (id == 7)
        return TREE2;
      if (id == 8)
        return BEHIND;
      if (id == 9)
        return DOOR2;
      if (id == 10)
        return TREE3;
      if (id == 11)
        return STANDING;
      if (id == 12)
        return JUMPSCARE;
      if (id == 13)
        return CAVE;
      if (id == 14)
        return UNDERBED;
      if (id == 15)
        return STAIR;
      if (id == 16)
        return DOOR3;
      if (id == 17)
        return WINDOW4;
      if (id == 18)
        return WINDOW5;
      if (id == 19)
        return TORMENTOR;
      if (id == 20)
        return DESPAIR;
      return TREE;
    }
  }

  /**
   * Passes STANDING_SKINS as the bound to the given RandomSource. setStandingSkin masks with & 3
   * in either case.
   */
  public static int rollStandingSkin(RandomSource random) {
    return random.m_188503_(STANDING_SKINS);
  }

  /**
   * Only the low two bits pick the skin, so skin 5 behaves like 1 and −1 behaves like 3. Skin 0
   * takes the chaser aspect.
   */
  public static float standingAspect(int skin) {
    switch (skin & 3) {
      case 1:
        return QUAD_SKIN_ASPECT;
      case 2:
        return 0.3701172F;
      case 3:
        return 0.7480469F;
      default:
        return CHASER_ASPECT;
    }
  }

  /**
   * After masking, skin 1 is the quad skin at 3.9; all other skins use 3.7.
   */
  public static float standingHeight(int skin) {
    return (skin & 3) == 1 ? STANDING_QUAD_HEIGHT : STANDING_MODEL_HEIGHT;
  }

  /**
   * Skin 1 gives 3.9 × 1.1318359 ≈ 4.414, and skin 0 gives 3.7 × 0.6074219 ≈ 2.2475.
   */
  public static float standingWidth(int skin) {
    return standingHeight(skin) * standingAspect(skin);
  }

  /**
   * Returns the eye ratio for the masked skin, in the same skin order as standingAspect. Skin 1
   * shares the quad chaser ratio, 0.8716.
   */
  public static float standingEyeRatio(int skin) {
    switch (skin & 3) {
      case 1:
        return CHASER_QUAD_EYE_RATIO;
      case 2:
        return 0.9355F;
      case 3:
        return 0.9683F;
      default:
        return 0.959F;
    }
  }

  /**
   * All three jumpscare size helpers ignore their skin argument. The width comes to 3.9 ×
   * 1.1386719 ≈ 4.4408.
   */
  public static float jumpscareAspect(int skin) {
    return 1.1386719F;
  }

  public static float jumpscareHeight(int skin) {
    return JUMPSCARE_MODEL_HEIGHT;
  }

  public static float jumpscareWidth(int skin) {
    return jumpscareHeight(skin) * jumpscareAspect(skin);
  }

  /**
   * These are the synced values registered for this class, and each gets its default in m_8097_.
   * Only values written through these accessors reach the other side, unlike the plain fields
   * further down.
   */
  private static final EntityDataAccessor<Float> DATA_PEEK = SynchedEntityData.m_135353_(StalkerEntity.class,
      EntityDataSerializers.f_135029_);
  private static final EntityDataAccessor<Boolean> DATA_VISIBLE = SynchedEntityData.m_135353_(StalkerEntity.class,
      EntityDataSerializers.f_135035_);
  private static final EntityDataAccessor<Float> DATA_LEAN = SynchedEntityData.m_135353_(StalkerEntity.class,
      EntityDataSerializers.f_135029_);
  private static final EntityDataAccessor<Integer> DATA_VARIANT = SynchedEntityData.m_135353_(StalkerEntity.class,
      EntityDataSerializers.f_135028_);
  private static final EntityDataAccessor<Boolean> DATA_WINDOW2_MIRROR = SynchedEntityData.m_135353_(StalkerEntity.class,
      EntityDataSerializers.f_135035_);
  private static final EntityDataAccessor<Integer> DATA_JUMPSCARE = SynchedEntityData.m_135353_(StalkerEntity.class,
      EntityDataSerializers.f_135028_);
  private static final EntityDataAccessor<Integer> DATA_HIDE_TICKS = SynchedEntityData.m_135353_(StalkerEntity.class,
      EntityDataSerializers.f_135028_);
  /**
   * DOOR2_DOOR and BEHIND_WALL store a plain BlockPos, so BlockPos.f_121853_ stands for "no
   * position".
   */
  private static final EntityDataAccessor<BlockPos> DATA_DOOR2_DOOR = SynchedEntityData
      .m_135353_(StalkerEntity.class, EntityDataSerializers.f_135038_);
  private static final EntityDataAccessor<Float> DATA_DOOR2_ARM = SynchedEntityData.m_135353_(StalkerEntity.class,
      EntityDataSerializers.f_135029_);
  private static final EntityDataAccessor<BlockPos> DATA_BEHIND_WALL = SynchedEntityData
      .m_135353_(StalkerEntity.class, EntityDataSerializers.f_135038_);
  private static final EntityDataAccessor<Integer> DATA_STANDING_SKIN = SynchedEntityData
      .m_135353_(StalkerEntity.class, EntityDataSerializers.f_135028_);
  private static final EntityDataAccessor<Integer> DATA_JUMPSCARE_SKIN = SynchedEntityData
      .m_135353_(StalkerEntity.class, EntityDataSerializers.f_135028_);
  private static final EntityDataAccessor<Boolean> DATA_UNDER_BED_FACE = SynchedEntityData
      .m_135353_(StalkerEntity.class, EntityDataSerializers.f_135035_);
  private static final EntityDataAccessor<Boolean> DATA_QUAD_CHASER = SynchedEntityData.m_135353_(StalkerEntity.class,
      EntityDataSerializers.f_135035_);
  /**
   * Holds the victim as an Optional UUID. It is set by startJumpscare and setVictim, independently
   * of the server-only jumpscareVictim field.
   */
  private static final EntityDataAccessor<Optional<UUID>> DATA_VICTIM = SynchedEntityData
      .m_135353_(StalkerEntity.class, EntityDataSerializers.f_135041_);
  private static final EntityDataAccessor<Integer> DATA_DESPAIR_PHASE = SynchedEntityData
      .m_135353_(StalkerEntity.class, EntityDataSerializers.f_135028_);
  /**
   * Counts consecutive unwatched calls for ambushIdleTimedOut; it is not saved.
   */
  private int ambushIdleTicks;
  /**
   * When this is set, observer and anyPlayerNear consider only this player.
   */
  private UUID ownerId;

  /**
   * The planted flag and its anchors survive save and load. markPlanted and the load code both set
   * visibility and peek from the same rule.
   */
  private boolean planted;
  private BlockPos plantedColumn;
  private BlockPos plantedWindow;
  /**
   * After setPlantedColumn this is always +1 or −1. 1 is also the value read back when the tag is
   * absent.
   */
  private float plantedSide = 1.0F;
  private boolean naturalSpawn;
  private BlockPos underBed;
  /**
   * Holds the click count for the player in underBedClicker only, and the count restarts when
   * another player clicks. Neither field is saved.
   */
  private int underBedClicks;
  private UUID underBedClicker;
  private boolean underBedScared;
  private BlockPos behindWall;
  /**
   * The UUID handed to BehindLock.releaseById when this entity is removed where m_5776_ is false.
   */
  private UUID behindVictim;
  /**
   * A countdown held only where m_5776_ is false and mirrored into DATA_JUMPSCARE. jumpscareVictim
   * names the player who receives the final hit.
   */
  private int jumpscareTicks;
  private UUID jumpscareVictim;

  /**
   * applyVariantShape derives these flags. At most one is true at a time, and JUMPSCARE sets none.
   */
  private boolean chaserShape;
  private boolean ghostShape;
  private boolean doorShape;
  private boolean treeShape;

  /**
   * A plain flag with a getter and a setter; it is neither saved nor synced.
   */
  private boolean chaserFarSpawn;

  public StalkerEntity(EntityType<? extends StalkerEntity> type, Level level) {
    super(type, level);
    this.f_21364_ = 5;
  }

  /**
   * Starts from Monster.m_33035_ and overrides five attributes with the listed values.
   */
  public static AttributeSupplier.Builder createAttributes() {
    return Monster.m_33035_().m_22268_(Attributes.f_22276_, 500.0D)
        .m_22268_(Attributes.f_22279_, 0.27D)
        .m_22268_(Attributes.f_22277_, 40.0D)
        .m_22268_(Attributes.f_22281_, 0.0D)
        .m_22268_(Attributes.f_22278_, 1.0D);
  }

  /**
   * Registers the sixteen goals on f_21345_, each handed this entity. PeekFromSlopeGoal and
   * PeekFromStairsGoal share number 8, and no goal uses 4. FloatGoal is the only goal not defined
   * in this mod's ai package.
   */
  @Override
  protected void m_8099_() {
    this.f_21345_.m_25352_(0, new FloatGoal(this));
    this.f_21345_.m_25352_(1, new BehindWallGoal(this));
    this.f_21345_.m_25352_(2, new DoorChaseGoal(this));
    this.f_21345_.m_25352_(3, new StandingGoal(this));
    this.f_21345_.m_25352_(5, new PeekFromTreeGoal(this));
    this.f_21345_.m_25352_(6, new PeekFromWindowGoal(this));
    this.f_21345_.m_25352_(7, new PeekFromWindow2Goal(this));
    this.f_21345_.m_25352_(8, new PeekFromSlopeGoal(this));
    this.f_21345_.m_25352_(8, new PeekFromStairsGoal(this));
    this.f_21345_.m_25352_(9, new PeekFromDoorGoal(this));
    this.f_21345_.m_25352_(10, new PeekFromDoor2Goal(this));
    this.f_21345_.m_25352_(11, new BehindJumpscareGoal(this));
    this.f_21345_.m_25352_(12, new CaveMineGoal(this));
    this.f_21345_.m_25352_(13, new UnderBedGoal(this));
    this.f_21345_.m_25352_(14, new TormentorGoal(this));
    this.f_21345_.m_25352_(15, new DespairCullerGoal(this));
  }

  /**
   * Every instance finds paths with BedAvoidingNavigation instead of the inherited navigation.
   */
  @Override
  protected PathNavigation m_6037_(Level level) {
    return new BedAvoidingNavigation(this, level);
  }

  /**
   * The defaults are the TREE variant, hidden, peek and lean at 0, no door or wall (f_121853_), no
   * victim and despair phase NONE. Every key must be defined here before any getter reads it.
   */
  @Override
  protected void m_8097_() {
    super.m_8097_();
    this.f_19804_.m_135372_(DATA_PEEK, 0.0F);
    this.f_19804_.m_135372_(DATA_VISIBLE, false);
    this.f_19804_.m_135372_(DATA_LEAN, 0.0F);
    this.f_19804_.m_135372_(DATA_VARIANT, Variant.TREE.ordinal());
    this.f_19804_.m_135372_(DATA_JUMPSCARE, 0);
    this.f_19804_.m_135372_(DATA_HIDE_TICKS, 0);
    this.f_19804_.m_135372_(DATA_WINDOW2_MIRROR, false);
    this.f_19804_.m_135372_(DATA_DOOR2_DOOR, BlockPos.f_121853_);
    this.f_19804_.m_135372_(DATA_DOOR2_ARM, 0.0F);
    this.f_19804_.m_135372_(DATA_BEHIND_WALL, BlockPos.f_121853_);
    this.f_19804_.m_135372_(DATA_STANDING_SKIN, 0);
    this.f_19804_.m_135372_(DATA_JUMPSCARE_SKIN, 0);
    this.f_19804_.m_135372_(DATA_UNDER_BED_FACE, false);
    this.f_19804_.m_135372_(DATA_QUAD_CHASER, false);
    this.f_19804_.m_135372_(DATA_VICTIM, Optional.empty());
    this.f_19804_.m_135372_(DATA_DESPAIR_PHASE, DESPAIR_PHASE_NONE);
  }

  /**
   * An unknown stored id decodes to TREE through byId.
   */
  public Variant getVariant() {
    return Variant.byId(this.f_19804_.m_135370_(DATA_VARIANT));
  }

  /**
   * applyVariantShape must run before ghostShape is read. Ghost variants, JUMPSCARE, DOOR and
   * DOOR3 get both f_19794_ and m_20242_ set true, and every other variant gets both false.
   * m_6210_ then recomputes the size from the new flags.
   */
  public void setVariant(Variant variant) {
    this.f_19804_.m_135381_(DATA_VARIANT, variant.ordinal());
    applyVariantShape(variant);
    boolean ghost = this.ghostShape;
    boolean freeFloat = variant == Variant.JUMPSCARE;
    this.f_19794_ = ghost || freeFloat || variant == Variant.DOOR || variant == Variant.DOOR3;
    this.m_20242_(ghost || freeFloat || variant == Variant.DOOR || variant == Variant.DOOR3);
    this.m_6210_();
  }

  /**
   * Collects the matches of both GeneratedMod.STALKER and GeneratedMod.DESPAIR_CULLER with the
   * same filter into a new mutable list, STALKER results first.
   */
  public static List<StalkerEntity> findStalkers(ServerLevel level,
      Predicate<StalkerEntity> filter) {
    List<StalkerEntity> found = new ArrayList<>(
        level.m_143280_(GeneratedMod.STALKER.get(), filter));
    found.addAll(level.m_143280_(GeneratedMod.DESPAIR_CULLER.get(), filter));
    return found;
  }

  /**
   * Ghost covers the eleven window, watcher, behind, door2, cave, stair and under-bed forms. Door
   * covers DOOR and DOOR3, chaser covers CHASER, STANDING, TORMENTOR and DESPAIR, and tree covers
   * the three TREE forms. JUMPSCARE falls in none of these groups.
   */
  private void applyVariantShape(Variant variant) {
    this.ghostShape = variant == Variant.WINDOW || variant == Variant.WINDOW2 ||
        variant == Variant.WATCHER || variant == Variant.WINDOW3 ||
        variant == Variant.BEHIND || variant == Variant.DOOR2 || variant == Variant.CAVE ||
        variant == Variant.STAIR || variant == Variant.UNDERBED ||
        variant == Variant.WINDOW4 || variant == Variant.WINDOW5;
    this.doorShape = variant == Variant.DOOR || variant == Variant.DOOR3;
    this.chaserShape = variant == Variant.CHASER || variant == Variant.STANDING ||
        variant == Variant.TORMENTOR || variant == Variant.DESPAIR;
    this.treeShape = variant == Variant.TREE || variant == Variant.TREE2
        || variant == Variant.TREE3;
  }

  public void setChaserFarSpawn(boolean farSpawn) {
    this.chaserFarSpawn = farSpawn;
  }

  public boolean isChaserFarSpawn() {
    return this.chaserFarSpawn;
  }

  /**
   * Runs on each synced value change. For DATA_VARIANT it rebuilds the shape flags and the size,
   * so the side that only receives the id gets the same hitbox as the side that called setVariant.
   * Any error is swallowed, so a bad id cannot break the data update.
   */
  @Override
  public void m_7350_(EntityDataAccessor<?> key) {
    super.m_7350_(key);
    if (DATA_VARIANT.equals(key)) {
      try {
        applyVariantShape(this.getVariant());
        this.m_6210_();
      } catch (Throwable ignored) {
      }
    }
  }

  /**
   * For tree-shaped stalkers, when m_5776_ is true, the steps count passed on is replaced with 1.
   * In every other case steps passes through unchanged.
   */
  @Override
  public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
    if (this.treeShape && this.m_9236_().m_5776_()) {
      super.m_6453_(x, y, z, yRot, xRot, 1, teleport);
      return;
    }
    super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
  }

  /**
   * The four flags never overlap, so the order of the checks does not change the result. Chasers
   * get 0.6 × 1.9, ghost forms the 0.15 square, and JUMPSCARE, which has no flag, the inherited
   * size.
   */
  @Override
  public EntityDimensions m_6972_(Pose pose) {
    if (this.chaserShape) {
      return EntityDimensions.m_20395_(0.6F, 1.9F);
    }
    if (this.doorShape) {
      return EntityDimensions.m_20395_(DOOR_HITBOX_WIDTH, DOOR_HITBOX_HEIGHT);
    }
    if (this.ghostShape) {
      return EntityDimensions.m_20395_(UNDERBED_HITBOX, UNDERBED_HITBOX);
    }
    if (this.treeShape) {
      return EntityDimensions.m_20395_(DOOR_HITBOX_WIDTH, TREE_HITBOX_HEIGHT);
    }
    return super.m_6972_(pose);
  }

  /**
   * Grows the inherited box to take in the DOOR2 door block, inflated by 2.5 on each side: a door
   * at (10, 64, 10) adds 7.5..13.5 × 61.5..67.5 × 7.5..13.5. For UNDERBED the result then grows by
   * 1.8 in every direction. Each step has its own try, so a failure in one keeps the other.
   */
  @Override
  public AABB m_6921_() {
    AABB box = super.m_6921_();
    try {
      BlockPos door = this.getDoor2Door();
      if (door != null) {
        AABB doorBox = new AABB(door.m_123341_(), door.m_123342_(), door.m_123343_(),
            door.m_123341_() + 1.0D, door.m_123342_() + 1.0D, door.m_123343_() + 1.0D).m_82400_(2.5D);
        box = box.m_82367_(doorBox);
      }
    } catch (Throwable ignored) {
    }
    try {
      if (this.getVariant() == Variant.UNDERBED) {
        box = box.m_82400_(1.8D);
      }
    } catch (Throwable ignored) {
    }
    return box;
  }

  /**
   * The argument is compared with limit squared, so it is a squared distance. Trees pass below 72
   * (5184), door and window forms below 50 (2500) and STANDING below 128 (16384). Every other
   * variant, JUMPSCARE included, passes below 65 (4225). If reading the variant throws, the
   * inherited check decides.
   */
  @Override
  public boolean m_6783_(double distance) {
    double limit;
    try {
      switch (this.getVariant()) {
        case TREE:
        case TREE2:
        case TREE3:
          limit = 72.0D;
          break;
        case DOOR:
        case DOOR2:
        case DOOR3:
        case WINDOW:
        case WINDOW2:
        case WINDOW3:
        case WINDOW4:
        case WINDOW5:
          limit = 50.0D;
          break;
        case JUMPSCARE:
          limit = 65.0D;
          break;
        case STANDING:
          limit = 128.0D;
          break;
        default:
          limit = 65.0D;
          break;
      }
    } catch (Throwable error) {
      return super.m_6783_(distance);
    }
    return distance < limit * limit;
  }

  /**
   * Block positions are packed to longs with m_121878_ and unpacked with m_122022_ on load.
   * Optional positions and the owner are written only when set. Click counts, jumpscare state,
   * behind victim, idle ticks, hide ticks, lean, peek, mirror and despair phase are not written.
   */
  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128405_("StalkerVariant", this.getVariant().ordinal());
    tag.m_128379_("StalkerPlanted", this.planted);
    tag.m_128350_("StalkerPlantedSide", this.plantedSide);
    tag.m_128379_("StalkerNaturalSpawn", this.naturalSpawn);
    if (this.plantedColumn != null) {
      tag.m_128356_("StalkerPlantedColumn", this.plantedColumn.m_121878_());
    }
    if (this.plantedWindow != null) {
      tag.m_128356_("StalkerPlantedWindow", this.plantedWindow.m_121878_());
    }
    if (this.ownerId != null) {
      tag.m_128362_("StalkerOwner", this.ownerId);
    }
    if (this.behindWall != null) {
      tag.m_128356_("StalkerBehindWall", this.behindWall.m_121878_());
    }
    if (this.underBed != null) {
      tag.m_128356_("StalkerUnderBed", this.underBed.m_121878_());
    }
    tag.m_128379_("StalkerUnderBedScared", this.underBedScared);
    BlockPos door2 = this.getDoor2Door();
    if (door2 != null && !door2.equals(BlockPos.f_121853_)) {
      tag.m_128356_("StalkerDoor2Door", door2.m_121878_());
    }
    tag.m_128405_("StalkerStandingSkin", this.getStandingSkin());
    tag.m_128405_("StalkerJumpscareSkin", this.getJumpscareSkin());
    tag.m_128379_("StalkerUnderBedFace", this.f_19804_.m_135370_(DATA_UNDER_BED_FACE));
    tag.m_128379_("StalkerQuadChaser", this.f_19804_.m_135370_(DATA_QUAD_CHASER));
  }

  /**
   * setVariant runs first, so the shape flags and size are in place before anything else.
   * setBehindWall and setDoor2Door also refresh their synced copies. An absent position tag
   * becomes null, and an absent side becomes 1.
   */
  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    setVariant(Variant.byId(tag.m_128451_("StalkerVariant")));
    this.planted = tag.m_128471_("StalkerPlanted");
    this.plantedSide = tag.m_128441_("StalkerPlantedSide") ? tag.m_128457_("StalkerPlantedSide") : 1.0F;
    this.naturalSpawn = tag.m_128471_("StalkerNaturalSpawn");
    this.plantedColumn = tag.m_128441_("StalkerPlantedColumn")
        ? BlockPos.m_122022_(tag.m_128454_("StalkerPlantedColumn"))
        : null;
    this.plantedWindow = tag.m_128441_("StalkerPlantedWindow")
        ? BlockPos.m_122022_(tag.m_128454_("StalkerPlantedWindow"))
        : null;
    this.ownerId = tag.m_128403_("StalkerOwner") ? tag.m_128342_("StalkerOwner") : null;
    this.behindWall = tag.m_128441_("StalkerBehindWall")
        ? BlockPos.m_122022_(tag.m_128454_("StalkerBehindWall"))
        : null;
    this.setBehindWall(this.behindWall);
    this.setDoor2Door(tag.m_128441_("StalkerDoor2Door")
        ? BlockPos.m_122022_(tag.m_128454_("StalkerDoor2Door"))
        : null);
    this.setStandingSkin(tag.m_128451_("StalkerStandingSkin"));
    this.setJumpscareSkin(tag.m_128451_("StalkerJumpscareSkin"));
    this.setUnderBedJumpscareFace(tag.m_128471_("StalkerUnderBedFace"));
    this.setQuadChaser(tag.m_128471_("StalkerQuadChaser"));
    this.setUnderBed(tag.m_128441_("StalkerUnderBed")
        ? BlockPos.m_122022_(tag.m_128454_("StalkerUnderBed"))
        : null);
    this.underBedScared = tag.m_128471_("StalkerUnderBedScared");

    // Peek and visibility are not saved, so they are rebuilt by the rule markPlanted uses: WINDOW
    // and WINDOW5 start at 0, all other variants at 1.
    if (this.planted) {
      this.setModelVisible(true);
      this.setPeek(this.getVariant() == Variant.WINDOW
          || this.getVariant() == Variant.WINDOW5 ? 0.0F : 1.0F);
    }
    // UNDERBED is shown fully even when it is not planted.
    if (this.getVariant() == Variant.UNDERBED) {
      this.setModelVisible(true);
      this.setPeek(1.0F);
    }
  }

  public float getPeek() {
    return this.f_19804_.m_135370_(DATA_PEEK);
  }

  /**
   * Passes the value through Mth.m_14036_ with 0 and 1, as setDoor2Arm does.
   */
  public void setPeek(float value) {
    this.f_19804_.m_135381_(DATA_PEEK, Mth.m_14036_(value, 0.0F, 1.0F));
  }

  public float getLean() {
    return this.f_19804_.m_135370_(DATA_LEAN);
  }

  /**
   * Lean is stored as given, with no bound applied.
   */
  public void setLean(float degrees) {
    this.f_19804_.m_135381_(DATA_LEAN, degrees);
  }

  public boolean isModelVisible() {
    return this.f_19804_.m_135370_(DATA_VISIBLE);
  }

  public void setModelVisible(boolean visible) {
    this.f_19804_.m_135381_(DATA_VISIBLE, visible);
  }

  public boolean isWindow2Mirror() {
    return this.f_19804_.m_135370_(DATA_WINDOW2_MIRROR);
  }

  public void setWindow2Mirror(boolean mirror) {
    this.f_19804_.m_135381_(DATA_WINDOW2_MIRROR, mirror);
  }

  /**
   * Masks on both read and write, so only 0..3 ever comes back.
   */
  public int getStandingSkin() {
    return this.f_19804_.m_135370_(DATA_STANDING_SKIN) & 3;
  }

  public void setStandingSkin(int skin) {
    this.f_19804_.m_135381_(DATA_STANDING_SKIN, skin & 3);
  }

  /**
   * Keeps only the low bit: storing 2 reads back as 0, and 3 reads back as 1.
   */
  public int getJumpscareSkin() {
    return this.f_19804_.m_135370_(DATA_JUMPSCARE_SKIN) & 1;
  }

  public void setJumpscareSkin(int skin) {
    this.f_19804_.m_135381_(DATA_JUMPSCARE_SKIN, skin & 1);
  }

  /**
   * True for UNDERBED, DOOR3 and WINDOW5 by variant, and for any variant whose DATA_UNDER_BED_FACE
   * flag is set.
   */
  public boolean usesUnderBedJumpscare() {
    Variant variant = this.getVariant();
    return variant == Variant.UNDERBED || variant == Variant.DOOR3 || variant == Variant.WINDOW5
        || this.f_19804_.m_135370_(DATA_UNDER_BED_FACE);
  }

  public void setUnderBedJumpscareFace(boolean underBedFace) {
    this.f_19804_.m_135381_(DATA_UNDER_BED_FACE, underBedFace);
  }

  public boolean isQuadChaser() {
    return this.f_19804_.m_135370_(DATA_QUAD_CHASER);
  }

  public void setQuadChaser(boolean quad) {
    this.f_19804_.m_135381_(DATA_QUAD_CHASER, quad);
  }

  /**
   * Calls m_21530_ on this entity before the inherited handling, for every spawn type.
   */
  @Override
  public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
      MobSpawnType spawnType, SpawnGroupData spawnGroupData, CompoundTag tag) {
    this.m_21530_();
    return super.m_6518_(level, difficulty, spawnType, spawnGroupData, tag);
  }

  /**
   * Answers false for any distance; m_8028_ below also answers false.
   */
  @Override
  public boolean m_6785_(double distanceToClosestPlayer) {
    return false;
  }

  @Override
  protected boolean m_8028_() {
    return false;
  }

  /**
   * A key into the damage-type registry under namespace what_is_that and path stalker_attack.
   * stalkerAttack resolves it through the attacker's level registry on each call.
   */
  public static final ResourceKey<DamageType> STALKER_ATTACK = ResourceKey.m_135785_(
      Registries.f_268580_,
      new ResourceLocation("what_is_that", "stalker_attack"));

  /**
   * The attacker is passed as the DamageSource's entity.
   */
  public static DamageSource stalkerAttack(LivingEntity attacker) {
    Holder<DamageType> type = attacker.m_9236_().m_9598_()
        .m_175515_(Registries.f_268580_).m_246971_(STALKER_ATTACK);
    return new DamageSource(type, attacker);
  }

  /**
   * EASY halves the damage and adds 1 but never exceeds raw, HARD multiplies by 1.5, and PEACEFUL
   * and any other difficulty keep raw. With STANDING_ATTACK_DAMAGE 6 this gives EASY 4, normal 6
   * and HARD 9. With raw 1, EASY gives min(1.5, 1) = 1.
   */
  public static float scaledAttackDamage(LivingEntity attacker, float raw) {
    return switch (attacker.m_9236_().m_46791_()) {
      case PEACEFUL -> raw;
      case EASY -> Math.min(raw / 2.0F + 1.0F, raw);
      case HARD -> raw * 3.0F / 2.0F;
      default -> raw;
    };
  }

  /**
   * Follows the same owner rule as observer.
   */
  public boolean anyPlayerNear(double range) {
    return this.observer(range) != null;
  }

  /**
   * With an owner, only that player counts. An owner who is not found, fails m_6084_ or passes
   * m_5833_ gives null, even when other players stand near. The owner test compares m_20280_ with
   * range squared, so range 16 allows 256. Without an owner, the nearest player from m_45930_ is
   * used, dropped if m_5833_ is true.
   */
  public Player observer(double range) {
    if (this.ownerId != null) {
      Player owner = this.m_9236_().m_46003_(this.ownerId);
      if (owner != null && owner.m_6084_() && !owner.m_5833_()) {
        return this.m_20280_(owner) <= range * range ? owner : null;
      }
      return null;
    }
    Player nearest = this.m_9236_().m_45930_(this, range);
    return nearest != null && !nearest.m_5833_() ? nearest : null;
  }

  /**
   * Null clears the owner, so observer falls back to the nearest player.
   */
  public void setOwner(Player player) {
    this.ownerId = player == null ? null : player.m_20148_();
  }

  /**
   * Looks the owner up by UUID in the current level. Returns null if no owner is set or the player
   * is not found.
   */
  public Player owner() {
    return this.ownerId == null ? null : this.m_9236_().m_46003_(this.ownerId);
  }

  /**
   * A watched or near call resets the counter. Otherwise the increment happens before the
   * comparison, so the result is true from the 12001st consecutive idle call onward.
   */
  public boolean ambushIdleTimedOut(boolean watchedOrNear) {
    if (watchedOrNear) {
      this.ambushIdleTicks = 0;
      return false;
    }
    return ++this.ambushIdleTicks > AMBUSH_IDLE_LIMIT;
  }

  public void setNaturalSpawn(boolean natural) {
    this.naturalSpawn = natural;
  }

  public boolean isNaturalSpawn() {
    return this.naturalSpawn;
  }

  public boolean isPlanted() {
    return this.planted;
  }

  /**
   * Sets visibility and the starting peek together; the load code repeats the same rule.
   */
  public void markPlanted() {
    this.planted = true;
    this.setModelVisible(true);
    this.setPeek(this.getVariant() == Variant.WINDOW
        || this.getVariant() == Variant.WINDOW5 ? 0.0F : 1.0F);
  }

  /**
   * The side is normalised: 0 or any positive value gives +1, and any negative value gives −1, so
   * −0.3 becomes −1.
   */
  public void setPlantedColumn(BlockPos column, float side) {
    this.plantedColumn = column;
    this.plantedSide = side >= 0 ? 1.0F : -1.0F;
  }

  public BlockPos getPlantedColumn() {
    return this.plantedColumn;
  }

  public float getPlantedSide() {
    return this.plantedSide;
  }

  public void setPlantedWindow(BlockPos window) {
    this.plantedWindow = window;
  }

  public BlockPos getPlantedWindow() {
    return this.plantedWindow;
  }

  public BlockPos getUnderBed() {
    return this.underBed;
  }

  public void setUnderBed(BlockPos bed) {
    this.underBed = bed;
  }

  /**
   * Two positions count as the same bed when they are equal. They also count when they are one
   * apart by m_123333_, both states carry BlockTags.f_13038_ and BedBlock.f_49440_, and those
   * property values differ. A null position never matches, and a null level matches only equal
   * positions.
   */
  public static boolean sameBed(Level level, BlockPos a, BlockPos b) {
    if (a == null || b == null) {
      return false;
    }
    if (a.equals(b)) {
      return true;
    }
    if (level == null || a.m_123333_(b) != 1) {
      return false;
    }
    BlockState sa = level.m_8055_(a);
    BlockState sb = level.m_8055_(b);
    if (!sa.m_204336_(BlockTags.f_13038_) || !sb.m_204336_(BlockTags.f_13038_)
        || !sa.m_61138_(BedBlock.f_49440_) || !sb.m_61138_(BedBlock.f_49440_)) {
      return false;
    }
    return sa.m_61143_(BedBlock.f_49440_) != sb.m_61143_(BedBlock.f_49440_);
  }

  /**
   * Matches either half of the bed stored in underBed.
   */
  public boolean isUnderBedAt(BlockPos pos) {
    return sameBed(this.m_9236_(), this.underBed, pos);
  }

  /**
   * With no bed set, returns the current position. Otherwise it averages the block centres of the
   * bed and the first horizontal neighbour that sameBed accepts. A bed at (4, 64, 7) with its
   * other half at (5, 64, 7) gives (5.0, 64, 7.5). Y stays at the block's base.
   */
  public Vec3 underBedCenter() {
    BlockPos bed = this.underBed;
    if (bed == null) {
      return this.m_20182_();
    }
    double cx = bed.m_123341_() + 0.5D;
    double cz = bed.m_123343_() + 0.5D;
    for (Direction dir : Direction.Plane.HORIZONTAL) {
      BlockPos other = bed.m_121945_(dir);
      if (sameBed(this.m_9236_(), bed, other)) {
        cx = (cx + other.m_123341_() + 0.5D) * 0.5D;
        cz = (cz + other.m_123343_() + 0.5D) * 0.5D;
        break;
      }
    }
    return new Vec3(cx, bed.m_123342_(), cz);
  }

  /**
   * Counts clicks per player, and a different player restarts the count at 1. Clicks by A, A, B, A
   * return 1, 2, 1, 1. A null player returns 0 and changes nothing.
   */
  public int addUnderBedClick(Player player) {
    if (player == null) {
      return 0;
    }
    if (this.underBedClicker == null || !this.underBedClicker.equals(player.m_20148_())) {
      this.underBedClicker = player.m_20148_();
      this.underBedClicks = 0;
    }
    return ++this.underBedClicks;
  }

  public boolean isUnderBedScared() {
    return this.underBedScared;
  }

  public void markUnderBedScared() {
    this.underBedScared = true;
  }

  public BlockPos getBehindWall() {
    return this.behindWall;
  }

  /**
   * Keeps the plain field and the synced copy in step, with null sent as f_121853_.
   */
  public void setBehindWall(BlockPos wall) {
    this.behindWall = wall;
    this.f_19804_.m_135381_(DATA_BEHIND_WALL, wall == null ? BlockPos.f_121853_ : wall);
  }

  /**
   * Returns the synced copy, with f_121853_ meaning none. Unlike getDoor2Door, it does not map
   * that value to null.
   */
  public BlockPos getClientBehindWall() {
    return this.f_19804_.m_135370_(DATA_BEHIND_WALL);
  }

  /**
   * f_121853_ maps to null, so a door stored at exactly that position reads back as no door.
   */
  public BlockPos getDoor2Door() {
    BlockPos pos = this.f_19804_.m_135370_(DATA_DOOR2_DOOR);
    return pos == null || pos.equals(BlockPos.f_121853_) ? null : pos;
  }

  public void setDoor2Door(BlockPos door) {
    this.f_19804_.m_135381_(DATA_DOOR2_DOOR, door == null ? BlockPos.f_121853_ : door);
  }

  public float getDoor2Arm() {
    return this.f_19804_.m_135370_(DATA_DOOR2_ARM);
  }

  public void setDoor2Arm(float progress) {
    this.f_19804_.m_135381_(DATA_DOOR2_ARM, Mth.m_14036_(progress, 0.0F, 1.0F));
  }

  public void setBehindVictim(UUID victim) {
    this.behindVictim = victim;
  }

  public UUID getBehindVictim() {
    return this.behindVictim;
  }

  /**
   * Only where m_5776_ is false, releases the lock held for behindVictim before the inherited
   * removal. It then clears the field, so a later call releases nothing.
   */
  @Override
  public void m_142687_(RemovalReason reason) {
    if (!this.m_9236_().m_5776_() && this.behindVictim != null) {
      if (this.m_9236_() instanceof ServerLevel serverLevel) {
        BehindLock.releaseById(serverLevel, this.behindVictim);
      }
      this.behindVictim = null;
    }
    super.m_142687_(reason);
  }

  public int getHideTicks() {
    return this.f_19804_.m_135370_(DATA_HIDE_TICKS);
  }

  /**
   * A negative count is stored as 0.
   */
  public void setHideTicks(int ticks) {
    this.f_19804_.m_135381_(DATA_HIDE_TICKS, Math.max(0, ticks));
  }

  public int getDespairPhase() {
    return this.f_19804_.m_135370_(DATA_DESPAIR_PHASE);
  }

  /**
   * Stores the phase as given, with no range check against the DESPAIR_PHASE constants.
   */
  public void setDespairPhase(int phase) {
    this.f_19804_.m_135381_(DATA_DESPAIR_PHASE, phase);
  }

  public int getJumpscareTicks() {
    return this.f_19804_.m_135370_(DATA_JUMPSCARE);
  }

  /**
   * Uses GeneratedMod.JUMPSCARE as the sound.
   */
  public void startJumpscare(Player victim) {
    this.startJumpscare(victim, GeneratedMod.JUMPSCARE.get());
  }

  /**
   * Does nothing when victim is null or m_5776_ is true. A repeat call restarts the count at
   * JUMPSCARE_TICKS and replaces the victim. The sound goes through m_6330_, at volume and pitch
   * 1, only when sound is non-null and the victim is a ServerPlayer.
   */
  public void startJumpscare(Player victim, SoundEvent sound) {
    if (victim == null || this.m_9236_().m_5776_()) {
      return;
    }
    this.jumpscareVictim = victim.m_20148_();
    this.f_19804_.m_135381_(DATA_VICTIM, Optional.of(victim.m_20148_()));
    this.jumpscareTicks = JUMPSCARE_TICKS;
    this.f_19804_.m_135381_(DATA_JUMPSCARE, this.jumpscareTicks);

    if (sound != null && victim instanceof ServerPlayer sp) {
      sp.m_6330_(sound, SoundSource.MASTER, 1.0F, 1.0F);
    }
  }

  /**
   * Reads the plain field, which only the path where m_5776_ is false sets. On the other side this
   * stays false, and getJumpscareTicks carries the synced count.
   */
  public boolean isJumpscaring() {
    return this.jumpscareTicks > 0;
  }

  public Optional<UUID> getVictim() {
    return this.f_19804_.m_135370_(DATA_VICTIM);
  }

  /**
   * A null victim stores an empty Optional.
   */
  public void setVictim(Player victim) {
    this.f_19804_.m_135381_(DATA_VICTIM,
        victim == null ? Optional.empty() : Optional.of(victim.m_20148_()));
  }

  /**
   * An error in the inherited tick is reported, and when m_5776_ is false the entity is removed
   * with m_146870_. The jumpscare step is skipped for that call.
   */
  @Override
  public void m_8119_() {
    try {
      super.m_8119_();
    } catch (Throwable error) {
      GeneratedMod.reportError("跟踪者 tick", error);
      try {
        if (!this.m_9236_().m_5776_()) {
          this.m_146870_();
        }
      } catch (Throwable ignored) {
      }
      return;
    }
    // The countdown runs only where m_5776_ is false and a jumpscare is active.
    if (this.m_9236_().m_5776_() || this.jumpscareTicks <= 0) {
      return;
    }
    try {
      // Each call lowers the count by one and syncs it. The hit lands on the call that reaches 0,
      // the 50th after startJumpscare.
      this.jumpscareTicks--;
      this.f_19804_.m_135381_(DATA_JUMPSCARE, this.jumpscareTicks);
      if (this.jumpscareTicks > 0) {
        return;
      }
      // The victim is cleared before the hit, so a throwing damage call cannot repeat it. A victim
      // who cannot be found or fails m_6084_ takes nothing. Otherwise m_6469_ is called with
      // Float.MAX_VALUE and the source from m_269291_().m_287172_().
      UUID victimId = this.jumpscareVictim;
      this.jumpscareVictim = null;
      if (victimId != null) {
        Player victim = this.m_9236_().m_46003_(victimId);
        if (victim != null && victim.m_6084_()) {
          victim.m_6469_(victim.m_269291_().m_287172_(), Float.MAX_VALUE);
        }
      }
    } catch (Throwable error) {
      // On error, the countdown state is reset in both the field and the synced copy.
      GeneratedMod.reportError("突脸结算", error);
      this.jumpscareTicks = 0;
      this.jumpscareVictim = null;
      this.f_19804_.m_135381_(DATA_JUMPSCARE, 0);
    }
  }

  /**
   * Applies the same error guard as m_8119_ to the inherited step, with no jumpscare phase.
   */
  @Override
  public void m_8107_() {
    try {
      super.m_8107_();
    } catch (Throwable error) {
      GeneratedMod.reportError("跟踪者 AI", error);
      if (!this.m_9236_().m_5776_()) {
        this.m_146870_();
      }
    }
  }

  /**
   * m_6673_ answers true and m_6469_ answers false for every source and amount, without calling
   * the inherited code.
   */
  @Override
  public boolean m_6673_(DamageSource source) {
    return true;
  }

  @Override
  public boolean m_6469_(DamageSource source, float amount) {
    return false;
  }

  /**
   * m_6094_ and m_6147_ both answer false, and m_7324_ has an empty body, so it runs no code for
   * the entity it receives.
   */
  @Override
  public boolean m_6094_() {
    return false;
  }

  @Override
  public boolean m_6147_() {
    return false;
  }

  @Override
  protected void m_7324_(Entity entity) {
  }
}
