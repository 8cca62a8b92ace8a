/*
 * Runs a mob that stands still through a fixed countdown and then applies one of three effects:
 * opening a closed non-wooden door it has walked into, toggling the nearest redstone-like block
 * within 50 blocks, or striking back at whoever hurt or targets it (item cooldowns on players,
 * suppression on mobs), after which it flees. On the server, aiStep runs the countdown and the
 * periodic scans, and startComputer and finishComputer pass the pending action through
 * computerKind, computerPos and computerEnemy. Door and redstone changes are recorded so undoHacks
 * can revert them later, on death, or after a reload from NBT. The inner goals read the same
 * state: one holds the mob still, one flees, one turns a target into a countdown, and one strolls
 * only when idle.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.DetectorRailBlock;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.ObserverBlock;
import net.minecraft.world.level.block.PoweredRailBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.TargetBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.TripWireHookBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Hacker extends PathfinderMob {
  /**
   * Length of one countdown in ticks; computerAnimationTime divides elapsed ticks by 20 to get
   * seconds.
   */
  public static final int COMPUTER_TICKS = 100;
  /**
   * Shared duration for the opened door, the toggled block, player item cooldowns, mob suppression
   * and fleeing.
   */
  public static final int EFFECT_TICKS = 200;
  /**
   * Used both as a box inflation and as the cube radius of the redstone scan; the 2500.0D checks
   * elsewhere are this value squared.
   */
  public static final int SEARCH_RANGE = 50;
  /**
   * Gap between full redstone scans; each scan walks a cube up to 101 by 101 blocks across and 101
   * high.
   */
  public static final int REDSTONE_SCAN_INTERVAL = 500;
  public static final int HOSTILE_SCAN_INTERVAL = 5;

  /**
   * Synched so the client can call isUsingComputer and computerAnimationTime; the server keeps
   * computerTicks and writes it here every tick.
   */
  private static final EntityDataAccessor<Integer> DATA_COMPUTER_TICKS = SynchedEntityData.defineId(Hacker.class, EntityDataSerializers.INT);
  private static final EntityDataAccessor<Byte> DATA_COMPUTER_KIND = SynchedEntityData.defineId(Hacker.class, EntityDataSerializers.BYTE);
  /**
   * Action kinds stored in computerKind and DATA_COMPUTER_KIND; NONE means no countdown is
   * pending.
   */
  private static final byte NONE = 0;
  private static final byte DOOR = 1;
  private static final byte REDSTONE = 2;
  private static final byte REVENGE = 3;

  /**
   * Server-side countdown; a value above zero means the mob is busy. addAdditionalSaveData does
   * not write it, so a reloaded mob starts idle.
   */
  private int computerTicks;
  private byte computerKind;
  /**
   * Block for DOOR and REDSTONE actions, null for REVENGE, which uses computerEnemy instead.
   */
  private BlockPos computerPos;
  private UUID computerEnemy;
  /**
   * Starts at the full interval, so the first redstone scan waits 500 ticks after creation.
   */
  private int redstoneTimer = REDSTONE_SCAN_INTERVAL;
  /**
   * First threat scan comes 10 ticks after creation, then every HOSTILE_SCAN_INTERVAL ticks.
   */
  private int hostileScanTimer = 10;
  /**
   * Bottom half of the door this mob opened; null when no close is pending.
   */
  private BlockPos hackedDoor;
  private long doorCloseAt;
  /**
   * The block state before and after the hack. The restore happens only while the block is still
   * the changed block's type.
   */
  private BlockPos hackedRedstone;
  private BlockState redstoneOriginal;
  private BlockState redstoneChanged;
  private long redstoneRestoreAt;
  /**
   * Never cleared; isFleeing ends the flight through fleeUntil or the threat's death.
   */
  private LivingEntity fleeFrom;
  private long fleeUntil;

  /**
   * A malus of 0 on closed wooden doors and 1 on closed iron doors lets paths run through both;
   * wooden ones are opened by OpenDoorGoal, iron ones by tryIronDoorHack.
   */
  public Hacker(EntityType<? extends Hacker> type, Level level) {
    super(type, level);
    this.xpReward = 5;
    this.setCanPickUpLoot(false);
    this.setPathfindingMalus(PathType.DOOR_WOOD_CLOSED, 0.0F);
    this.setPathfindingMalus(PathType.DOOR_IRON_CLOSED, 1.0F);
    this.setPathfindingMalus(PathType.DOOR_OPEN, 0.0F);
    if (this.getNavigation() instanceof GroundPathNavigation ground) {
      ground.setCanOpenDoors(true);
    }
  }

  /**
   * Follow range matches SEARCH_RANGE, so targets up to 50 blocks away are kept.
   */
  public static AttributeSupplier.Builder createAttributes() {
    return PathfinderMob.createMobAttributes()
      .add(Attributes.MAX_HEALTH, 20.0D)
      .add(Attributes.ARMOR, 2.0D)
      .add(Attributes.MOVEMENT_SPEED, 0.25D)
      .add(Attributes.ATTACK_DAMAGE, 3.0D)
      .add(Attributes.FOLLOW_RANGE, 50.0D);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    super.defineSynchedData(builder);
    builder.define(DATA_COMPUTER_TICKS, 0);
    builder.define(DATA_COMPUTER_KIND, NONE);
  }

  @Override
  protected void registerGoals() {
    this.goalSelector.addGoal(0, new ComputerGoal(this));
    this.goalSelector.addGoal(1, new FleeGoal(this));
    this.goalSelector.addGoal(2, new HackerTargetComputerGoal(this));
    this.goalSelector.addGoal(4, new OpenDoorGoal(this, false));
    this.goalSelector.addGoal(6, new HackerStrollGoal(this, 0.8D, 100));
  }

  @Override
  public void aiStep() {
    // Horizontal velocity is zeroed before the movement step so the mob cannot slide while busy;
    // the vertical part is kept so it still falls.
    if (!this.level().isClientSide() && this.computerTicks > 0) {
      Vec3 motion = this.getDeltaMovement();
      this.setDeltaMovement(0.0D, motion.y, 0.0D);
    }
    super.aiStep();
    if (this.level().isClientSide()) return;
    // Busy ticks only count down. When idle, the threat scan runs first, then the iron door check,
    // then the redstone timer, and each later step runs only if no earlier step started a
    // countdown.
    if (this.computerTicks > 0) {
      this.getNavigation().stop();
      --this.computerTicks;
      this.entityData.set(DATA_COMPUTER_TICKS, this.computerTicks);
      if (this.computerTicks <= 0) this.finishComputer();
    } else {
      --this.hostileScanTimer;
      if (this.hostileScanTimer <= 0) {
        this.hostileScanTimer = HOSTILE_SCAN_INTERVAL;
        Mob threat = this.findThreatTowardsMe();
        if (threat != null) {
          this.startComputer(REVENGE, null, threat.getUUID());
        }
      }
      if (this.computerTicks <= 0) {
        this.tryIronDoorHack();
        if (this.computerTicks <= 0) {
          --this.redstoneTimer;
          if (this.redstoneTimer <= 0) {
            // While fleeing, the redstone scan is retried every 5 ticks rather than run.
            if (this.isFleeing()) {
              this.redstoneTimer = 5;
            } else {
              this.redstoneTimer = REDSTONE_SCAN_INTERVAL;
              BlockPos found = this.findRedstoneBlock();
              if (found != null) {
                this.startComputer(REDSTONE, found, null);
              }
            }
          }
        }
      }
    }
    // Runs on every server tick, busy or not, so reverts happen on time during a countdown too.
    this.undoHacks(this.level().getGameTime());
  }

  /** Undoes the door and redstone hacks whose time has come by now (every one at Long.MAX_VALUE). */
  private void undoHacks(long now) {
    if (this.hackedDoor != null && now >= this.doorCloseAt) {
      this.closeDoor(this.hackedDoor);
      this.hackedDoor = null;
    }
    if (this.hackedRedstone != null && now >= this.redstoneRestoreAt) {
      // A block that was broken or replaced by another type in the meantime is left alone; the
      // record is dropped either way.
      if (this.level().getBlockState(this.hackedRedstone).getBlock() == this.redstoneChanged.getBlock()) {
        this.level().setBlock(this.hackedRedstone, this.redstoneOriginal, 3);
      }
      this.hackedRedstone = null;
      this.redstoneOriginal = null;
      this.redstoneChanged = null;
    }
  }

  @Override
  public SoundSource getSoundSource() {
    return SoundSource.HOSTILE;
  }

  @Override
  protected SoundEvent getAmbientSound() {
    return SoundEvents.WITHER_SKELETON_AMBIENT;
  }

  @Override
  protected SoundEvent getHurtSound(DamageSource source) {
    return SoundEvents.WITHER_SKELETON_HURT;
  }

  @Override
  protected SoundEvent getDeathSound() {
    return SoundEvents.WITHER_SKELETON_DEATH;
  }

  @Override
  protected void playStepSound(BlockPos pos, BlockState state) {
    this.playSound(SoundEvents.WITHER_SKELETON_STEP, 0.15F, 1.0F);
  }

  @Override
  public void setTarget(LivingEntity target) {
    // Filters out self and creative or spectator players; a null target falls through unchanged,
    // because the instanceof test fails on null.
    if (target == this || Hacker.isUntargetablePlayer(target)) {
      target = null;
    }
    super.setTarget(target);
  }

  private boolean isValidHateTarget(LivingEntity target) {
    // 2500 is 50 squared, so the target must be alive, targetable and within 50 blocks.
    return target.isAlive() && !Hacker.isUntargetablePlayer(target) && this.distanceToSqr(target) <= 2500.0D;
  }

  private static boolean isUntargetablePlayer(LivingEntity entity) {
    return entity instanceof Player player && (player.isCreative() || player.isSpectator());
  }

  private Mob findThreatTowardsMe() {
    // The inflated box reaches past 50 blocks at its corners; starting bestDistance at 2500 drops
    // those extra mobs. With <=, the later of two mobs at equal distance wins.
    AABB box = this.getBoundingBox().inflate(SEARCH_RANGE);
    List<Mob> candidates = this.level().getEntitiesOfClass(Mob.class, box, this::isAggroOnMe);
    Mob nearest = null;
    double bestDistance = 2500.0D;
    for (Mob candidate : candidates) {
      double distance = this.distanceToSqr(candidate);
      if (distance <= bestDistance) {
        bestDistance = distance;
        nearest = candidate;
      }
    }
    return nearest;
  }

  private boolean isAggroOnMe(Mob mob) {
    // Suppressed mobs are skipped, so a mob that has already been countered does not set off
    // another countdown.
    if (mob == this || !mob.isAlive() || Hacker.isUntargetablePlayer(mob) || HackerCountermeasureHandler.isSuppressed(mob)) {
      return false;
    }
    if (mob.getTarget() == this) {
      return true;
    }
    // Counts mobs whose brain holds ANGRY_AT with this mob's UUID. The containsKey test checks
    // that the brain has the memory before reading it.
    return mob.getBrain().getMemories().containsKey(MemoryModuleType.ANGRY_AT)
      && mob.getBrain().getMemory(MemoryModuleType.ANGRY_AT).map(id -> id.equals(this.getUUID())).orElse(false);
  }

  @Override
  public boolean hurt(DamageSource source, float amount) {
    boolean hurt = super.hurt(source, amount);
    if (hurt && !this.level().isClientSide() && this.isAlive()) {
      // The causing entity comes first, so a shooter is blamed rather than its projectile.
      Entity attacker = source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
      if (attacker instanceof LivingEntity living && living != this && !Hacker.isUntargetablePlayer(living)) {
        this.setTarget(living);
        // The target is always updated, but a countdown already running is not replaced.
        if (this.computerTicks <= 0) {
          this.startComputer(REVENGE, null, living.getUUID());
        }
      }
    }
    return hurt;
  }

  @Override
  public boolean hasLineOfSight(Entity entity) {
    // Ignores blocks entirely; any entity within 50 blocks counts as seen, even through walls.
    return entity != null && entity != this && this.distanceToSqr(entity) <= 2500.0D;
  }

  @Override
  public boolean removeWhenFarAway(double distanceToClosestPlayer) {
    // Together with setPersistenceRequired in finalizeSpawn, this keeps the mob from despawning.
    return false;
  }

  @Override
  public void addAdditionalSaveData(CompoundTag tag) {
    super.addAdditionalSaveData(tag);
    // Only pending reverts are written. The keys are read back only if present, so a mob with
    // nothing pending loads with null records.
    if (this.hackedDoor != null) {
      tag.putLong("HackedDoor", this.hackedDoor.asLong());
      tag.putLong("DoorCloseAt", this.doorCloseAt);
    }
    if (this.hackedRedstone != null) {
      tag.putLong("HackedRedstone", this.hackedRedstone.asLong());
      tag.put("RedstoneOriginal", NbtUtils.writeBlockState(this.redstoneOriginal));
      tag.put("RedstoneChanged", NbtUtils.writeBlockState(this.redstoneChanged));
      tag.putLong("RedstoneRestoreAt", this.redstoneRestoreAt);
    }
  }

  @Override
  public void readAdditionalSaveData(CompoundTag tag) {
    super.readAdditionalSaveData(tag);
    if (tag.contains("HackedDoor")) {
      this.hackedDoor = BlockPos.of(tag.getLong("HackedDoor"));
      this.doorCloseAt = tag.getLong("DoorCloseAt");
    }
    if (tag.contains("HackedRedstone")) {
      this.hackedRedstone = BlockPos.of(tag.getLong("HackedRedstone"));
      // Block states are resolved through the level's block registry, so the level must be
      // available when this runs.
      this.redstoneOriginal = NbtUtils.readBlockState(this.level().holderLookup(Registries.BLOCK), tag.getCompound("RedstoneOriginal"));
      this.redstoneChanged = NbtUtils.readBlockState(this.level().holderLookup(Registries.BLOCK), tag.getCompound("RedstoneChanged"));
      this.redstoneRestoreAt = tag.getLong("RedstoneRestoreAt");
    }
  }

  @Override
  public void die(DamageSource source) {
    super.die(source);
    if (this.level().isClientSide()) return;
    // Long.MAX_VALUE passes both time checks in undoHacks, so every pending door and block is
    // reverted at once.
    this.undoHacks(Long.MAX_VALUE);
  }

  @Override
  public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data) {
    SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
    this.setPersistenceRequired();
    return result;
  }

  public boolean isUsingComputer() {
    return this.entityData.get(DATA_COMPUTER_TICKS) > 0;
  }

  /**
   * Returns -1 when idle, else seconds since the countdown began, smoothed by the partial tick.
   * Example: remaining 60, ageInTicks 0.5 past tickCount gives (100 - 60 + 0.5) / 20 = 2.025.
   */
  public float computerAnimationTime(float ageInTicks) {
    int remaining = this.entityData.get(DATA_COMPUTER_TICKS);
    if (remaining <= 0) return -1.0F;
    float partial = ageInTicks - this.tickCount;
    return ((COMPUTER_TICKS - remaining) + partial) / 20.0F;
  }

  public boolean isFleeing() {
    // All three conditions must hold: a recorded threat, a deadline still ahead, and a live
    // threat.
    return this.fleeFrom != null && this.level().getGameTime() < this.fleeUntil && this.fleeFrom.isAlive();
  }

  public LivingEntity getFleeFrom() {
    return this.fleeFrom;
  }

  public long getFleeUntil() {
    return this.fleeUntil;
  }

  /**
   * Replaces any pending action. Callers may pass a mutable cursor, so the position is copied with
   * immutable(). The server fields and the synched values are set together.
   */
  private void startComputer(byte kind, BlockPos pos, UUID enemy) {
    this.computerKind = kind;
    this.computerPos = pos == null ? null : pos.immutable();
    this.computerEnemy = enemy;
    this.computerTicks = COMPUTER_TICKS;
    this.entityData.set(DATA_COMPUTER_KIND, kind);
    this.entityData.set(DATA_COMPUTER_TICKS, COMPUTER_TICKS);
    this.getNavigation().stop();
  }

  /**
   * Clears the server fields and the synched copies together, so ComputerGoal and the client both
   * see the mob as idle.
   */
  private void abortComputer() {
    this.computerTicks = 0;
    this.computerKind = NONE;
    this.computerPos = null;
    this.computerEnemy = null;
    this.entityData.set(DATA_COMPUTER_TICKS, 0);
    this.entityData.set(DATA_COMPUTER_KIND, NONE);
  }

  private void finishComputer() {
    // The pending action is captured before abortComputer clears it. The sound plays even if the
    // effect then fails.
    byte kind = this.computerKind;
    BlockPos pos = this.computerPos;
    UUID enemyId = this.computerEnemy;
    this.abortComputer();
    this.playSound(GeneratedMod.HACKER_USE_COMPUTER.get(), 1.0F, 1.0F);
    if (kind == DOOR && pos != null) {
      // The block is read again, because the door may have changed during the 100 ticks; an
      // already open door is left as it is and is not recorded.
      BlockState state = this.level().getBlockState(pos);
      if (state.getBlock() instanceof DoorBlock door && !Hacker.isOpenDoor(state)) {
        door.setOpen(this, this.level(), state, pos, true);
        this.hackedDoor = Hacker.bottomDoor(pos, state);
        this.doorCloseAt = this.level().getGameTime() + EFFECT_TICKS;
        // The path is recomputed so navigation picks up the newly opened door.
        this.getNavigation().recomputePath();
      }
    } else if (kind == REDSTONE && pos != null) {
      BlockState state = this.level().getBlockState(pos);
      Block block = state.getBlock();
      // TNT is set off and removed with no revert record, so this change is permanent.
      if (block instanceof TntBlock) {
        PowerUpSound.play(this.level(), pos);
        TntBlock.explode(this.level(), pos);
        this.level().removeBlock(pos, false);
      } else if (block instanceof DispenserBlock) {
        // Setting TRIGGERED and scheduling a tick one tick later makes the dispenser fire; the
        // state is restored after only 40 ticks.
        BlockState triggered = state.setValue(DispenserBlock.TRIGGERED, true);
        if (this.level().setBlock(pos, triggered, 3)) {
          this.level().scheduleTick(pos, block, 1);
          this.hackedRedstone = pos.immutable();
          this.redstoneOriginal = state;
          this.redstoneChanged = triggered;
          this.redstoneRestoreAt = this.level().getGameTime() + 40L;
          PowerUpSound.play(this.level(), pos);
        }
      } else {
        // Other blocks get the toggled state from toggleRedstone and are restored after
        // EFFECT_TICKS.
        BlockState changed = Hacker.toggleRedstone(state);
        if (changed != null && this.level().setBlock(pos, changed, 3)) {
          this.hackedRedstone = pos.immutable();
          this.redstoneOriginal = state;
          this.redstoneChanged = changed;
          this.redstoneRestoreAt = this.level().getGameTime() + EFFECT_TICKS;
          PowerUpSound.play(this.level(), pos);
        }
      }
    } else if (kind == REVENGE && enemyId != null && this.level() instanceof ServerLevel server) {
      // The enemy is looked up by UUID; if it is gone or unloaded nothing happens, and fleeing is
      // skipped too.
      Entity enemy = server.getEntity(enemyId);
      if (enemy instanceof Player player) {
        // The power-off sound plays only when at least one non-empty stack got a cooldown.
        if (Hacker.applyCooldowns(player)) PowerOffSound.play(player);
      } else if (enemy instanceof Mob mob) {
        HackerCountermeasureHandler.suppress(mob, EFFECT_TICKS);
      }
      if (enemy instanceof LivingEntity living) {
        this.fleeFrom = living;
        this.fleeUntil = this.level().getGameTime() + EFFECT_TICKS;
      }
    }
  }

  private void tryIronDoorHack() {
    // Runs only while movement is blocked sideways and the mob is not fleeing.
    if (!this.horizontalCollision || this.isFleeing()) return;
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    // Searches 1.4 blocks out sideways and 0.6 up and down; the first closed non-wooden door in x,
    // y, z order starts a countdown on its bottom half.
    AABB box = this.getBoundingBox().inflate(1.4D, 0.6D, 1.4D);
    for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); ++x) {
      for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); ++y) {
        for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); ++z) {
          cursor.set(x, y, z);
          BlockState state = this.level().getBlockState(cursor);
          if (state.getBlock() instanceof DoorBlock door && !DoorBlock.isWoodenDoor(state) && !Hacker.isOpenDoor(state)) {
            this.startComputer(DOOR, Hacker.bottomDoor(cursor, state), null);
            return;
          }
        }
      }
    }
  }

  /**
   * Visits the cube around the mob, clipped to build height, and skips unloaded chunks. It keeps
   * the block whose centre is nearest by squared distance; with strict <, the first found wins a
   * tie. Null means nothing hackable was in range.
   */
  private BlockPos findRedstoneBlock() {
    BlockPos origin = this.blockPosition();
    int r = SEARCH_RANGE;
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    BlockPos best = null;
    double bestDistance = Double.MAX_VALUE;
    for (int x = origin.getX() - r; x <= origin.getX() + r; ++x) {
      for (int y = Math.max(this.level().getMinBuildHeight(), origin.getY() - r); y <= Math.min(this.level().getMaxBuildHeight() - 1, origin.getY() + r); ++y) {
        for (int z = origin.getZ() - r; z <= origin.getZ() + r; ++z) {
          cursor.set(x, y, z);
          if (!this.level().hasChunkAt(cursor)) continue;
          BlockState state = this.level().getBlockState(cursor);
          if (Hacker.toggleRedstone(state) != null) {
            double distance = this.distanceToSqr(Vec3.atCenterOf(cursor));
            if (distance < bestDistance) {
              bestDistance = distance;
              best = cursor.immutable();
            }
          }
        }
      }
    }
    return best;
  }

  private static boolean isOpenDoor(BlockState state) {
    return state.hasProperty(DoorBlock.OPEN) && state.getValue(DoorBlock.OPEN);
  }

  /**
   * An upper door half maps to the block below it; any other state returns pos unchanged, which
   * can be the caller's mutable cursor.
   */
  private static BlockPos bottomDoor(BlockPos pos, BlockState state) {
    return state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF) && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER
      ? pos.below()
      : pos;
  }

  private void closeDoor(BlockPos pos) {
    BlockState state = this.level().getBlockState(pos);
    if (state.getBlock() instanceof DoorBlock door && Hacker.isOpenDoor(state)) {
      door.setOpen(this, this.level(), state, pos, false);
    }
  }

  /**
   * Checked in this order, and the first property the state has is the one flipped. A block with
   * both OPEN and POWERED therefore has OPEN toggled.
   */
  private static final BooleanProperty[] TOGGLE_PROPERTIES = {
    BlockStateProperties.OPEN,
    BlockStateProperties.POWERED,
    BlockStateProperties.LIT,
    BlockStateProperties.EXTENDED,
    BlockStateProperties.ENABLED};

  /**
   * Whitelist of blocks the redstone scan and toggle will act on; anything else gives null from
   * toggleRedstone.
   */
  private static boolean isHackableRedstone(BlockState state) {
    Block block = state.getBlock();
    return block instanceof RedStoneWireBlock
      || block instanceof TargetBlock
      || block instanceof LeverBlock
      || block instanceof ButtonBlock
      || block instanceof ObserverBlock
      || block instanceof DaylightDetectorBlock
      || block instanceof DiodeBlock
      || block instanceof PistonBaseBlock
      || block instanceof TrapDoorBlock
      || block instanceof FenceGateBlock
      || block instanceof DoorBlock
      || block instanceof DispenserBlock
      || block instanceof TntBlock
      || block instanceof PoweredRailBlock
      || block instanceof DetectorRailBlock
      || block instanceof HopperBlock
      || block instanceof NoteBlock
      || block instanceof TripWireHookBlock
      || block == Blocks.REDSTONE_TORCH
      || block == Blocks.REDSTONE_WALL_TORCH
      || block == Blocks.REDSTONE_LAMP
      || block == Blocks.LIGHTNING_ROD;
  }

  /**
   * Returns null when nothing can be toggled, which the scan treats as not a candidate. TNT and
   * dispensers come back unchanged as a marker, because finishComputer handles them itself.
   */
  private static BlockState toggleRedstone(BlockState state) {
    if (!Hacker.isHackableRedstone(state)) return null;
    Block block = state.getBlock();
    if (block instanceof TntBlock || block instanceof DispenserBlock) return state;
    if (block instanceof RedStoneWireBlock && state.hasProperty(RedStoneWireBlock.POWER)) {
      int power = state.getValue(RedStoneWireBlock.POWER);
      // Power 0 becomes 15, and any other level becomes 0; for example, power 7 becomes 0.
      return state.setValue(RedStoneWireBlock.POWER, power == 0 ? 15 : 0);
    }
    if (block instanceof DaylightDetectorBlock && state.hasProperty(DaylightDetectorBlock.POWER)) {
      int power = state.getValue(DaylightDetectorBlock.POWER);
      return state.setValue(DaylightDetectorBlock.POWER, power == 0 ? 15 : 0);
    }
    for (BooleanProperty property : Hacker.TOGGLE_PROPERTIES) {
      if (state.hasProperty(property)) {
        return state.setValue(property, !state.getValue(property));
      }
    }
    // Fallback for other blocks with an integer property named "power": the current minimum jumps
    // to the maximum, and any other value drops to the minimum. With values 0 to 15, 0 becomes 15
    // and 9 becomes 0.
    for (Property<?> property : state.getProperties()) {
      if (property instanceof IntegerProperty powerProperty && "power".equals(powerProperty.getName())) {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int candidate : powerProperty.getPossibleValues()) {
          min = Math.min(min, candidate);
          max = Math.max(max, candidate);
        }
        int current = state.getValue(powerProperty);
        int next = current == min ? max : min;
        return state.setValue(powerProperty, next);
      }
    }
    return null;
  }

  /**
   * Covers the main inventory, armor and offhand. Cooldowns are set per item type, so duplicate
   * stacks just set the same cooldown again. Returns whether any stack was non-empty.
   */
  private static boolean applyCooldowns(Player player) {
    List<ItemStack> stacks = new ArrayList<>();
    stacks.addAll(player.getInventory().items);
    stacks.addAll(player.getInventory().armor);
    stacks.addAll(player.getInventory().offhand);
    boolean hasItem = false;
    for (ItemStack stack : stacks) {
      if (stack.isEmpty()) continue;
      player.getCooldowns().addCooldown(stack.getItem(), EFFECT_TICKS);
      hasItem = true;
    }
    return hasItem;
  }

  /**
   * Holds the MOVE and LOOK flags while the countdown runs, so lower-priority movement goals
   * cannot run meanwhile.
   */
  private static final class ComputerGoal extends Goal {
    private final Hacker hacker;

    private ComputerGoal(Hacker hacker) {
      this.hacker = hacker;
      this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
      return this.hacker.isUsingComputer();
    }

    @Override
    public boolean canContinueToUse() {
      return this.hacker.isUsingComputer();
    }

    @Override
    public void start() {
      this.hacker.getNavigation().stop();
    }

    @Override
    public void tick() {
      // Looks at the block centre for DOOR and REDSTONE actions, or at the live enemy for REVENGE.
      if (this.hacker.computerPos != null) {
        this.hacker.getLookControl().setLookAt(
          this.hacker.computerPos.getX() + 0.5D,
          this.hacker.computerPos.getY() + 0.5D,
          this.hacker.computerPos.getZ() + 0.5D,
          30.0F,
          30.0F);
      } else if (this.hacker.computerKind == REVENGE && this.hacker.computerEnemy != null && this.hacker.level() instanceof ServerLevel server) {
        Entity enemy = server.getEntity(this.hacker.computerEnemy);
        if (enemy instanceof LivingEntity living) {
          this.hacker.getLookControl().setLookAt(living, 30.0F, 30.0F);
        }
      }
    }
  }

  /**
   * Sets no flags. It turns a valid current target into a revenge countdown and clears targets
   * that are dead, untargetable or beyond 50 blocks.
   */
  private static final class HackerTargetComputerGoal extends Goal {
    private final Hacker hacker;

    private HackerTargetComputerGoal(Hacker hacker) {
      this.hacker = hacker;
    }

    @Override
    public boolean canUse() {
      if (this.hacker.isUsingComputer() || this.hacker.isFleeing()) return false;
      LivingEntity target = this.hacker.getTarget();
      if (target == null || !this.hacker.isValidHateTarget(target)) {
        if (target != null) this.hacker.setTarget(null);
        return false;
      }
      return true;
    }

    @Override
    public void start() {
      LivingEntity target = this.hacker.getTarget();
      // Checked again because a countdown may have started between canUse and start.
      if (target != null && !this.hacker.isUsingComputer()) {
        this.hacker.startComputer(REVENGE, null, target.getUUID());
      }
    }
  }

  private static final class FleeGoal extends Goal {
    private final Hacker hacker;

    private FleeGoal(Hacker hacker) {
      this.hacker = hacker;
      this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
      return this.hacker.isFleeing() && !this.hacker.isUsingComputer();
    }

    @Override
    public boolean canContinueToUse() {
      return this.hacker.isFleeing() && !this.hacker.isUsingComputer();
    }

    @Override
    public void stop() {
      this.hacker.getNavigation().stop();
      // When the flight has truly expired, the next redstone scan is pulled in to at most 40 ticks
      // away, rather than waiting out the full interval.
      if (!this.hacker.isFleeing() && this.hacker.redstoneTimer > 40) {
        this.hacker.redstoneTimer = 40;
      }
    }

    @Override
    public void tick() {
      LivingEntity threat = this.hacker.getFleeFrom();
      if (threat == null) return;
      // Direction away from the threat, flattened to the horizontal plane. When the two are almost
      // on top of each other, it falls back to +x so normalize has a usable vector.
      Vec3 away = this.hacker.position().subtract(threat.position());
      away = new Vec3(away.x, 0.0D, away.z);
      if (away.lengthSqr() < 0.01D) away = new Vec3(1.0D, 0.0D, 0.0D);
      away = away.normalize();
      // Heads for a point 12 blocks away at 1.8 times speed; if no path is found, it steps
      // backwards by strafing.
      boolean pathFound = this.hacker.getNavigation().moveTo(
        this.hacker.getX() + away.x * 12.0D,
        this.hacker.getY(),
        this.hacker.getZ() + away.z * 12.0D,
        1.8D);
      if (!pathFound) this.hacker.getMoveControl().strafe(0.0F, -0.5F);
      this.hacker.getLookControl().setLookAt(threat, 30.0F, 30.0F);
    }
  }

  private static final class HackerStrollGoal extends RandomStrollGoal {
    private final Hacker hacker;

    HackerStrollGoal(Hacker hacker, double speed, int interval) {
      super(hacker, speed, interval, false);
      this.hacker = hacker;
    }

    @Override
    public boolean canUse() {
      // Strolling is allowed only when the mob is neither busy nor fleeing, on top of the base
      // goal's own checks.
      return !this.hacker.isUsingComputer() && !this.hacker.isFleeing() && super.canUse();
    }

    @Override
    protected Vec3 getPosition() {
      // In water it seeks land within 15 blocks across and 7 up or down. Otherwise it has a 0.1%
      // chance of a land-biased target within 10 blocks.
      if (this.mob.isInWaterOrBubble()) {
        Vec3 land = LandRandomPos.getPos(this.mob, 15, 7);
        return land == null ? super.getPosition() : land;
      }
      return this.mob.getRandom().nextFloat() < 0.001F ? LandRandomPos.getPos(this.mob, 10, 7) : super.getPosition();
    }
  }
}
