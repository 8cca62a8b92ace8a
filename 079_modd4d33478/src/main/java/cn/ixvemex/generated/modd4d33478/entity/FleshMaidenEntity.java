/*
 * Runs a persistent hostile mob that infects the blocks it stands on, eats biomass to raise its
 * stats, binds to and carries a flesh mother, summons helpers in waves and climbs, descends or
 * tunnels through walls. The living-tick override drives it: it counts down its cooldowns and
 * infects the block underfoot, then on the server runs carry, decoy, transfusion, periodic
 * behaviours, the stall watchdog, collision avoidance, flesh phasing and wall climbing, in that
 * order. Summoning, rallying, mother binding and spire upkeep only run while TfthCompat reports it
 * is present. The goal classes read and set state such as the flee, rescue and decoy flags through
 * the accessors here. Growth, decoy, binding, wave and point state is saved and reapplied to
 * attributes after loading.
 */
package cn.ixvemex.generated.modd4d33478.entity;

import cn.ixvemex.generated.modd4d33478.GeneratedMod;
import cn.ixvemex.generated.modd4d33478.compat.TfthCompat;
import cn.ixvemex.generated.modd4d33478.world.FleshEntombGuard;
import cn.ixvemex.generated.modd4d33478.world.FleshInfection;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class FleshMaidenEntity extends Monster {
   private static final int INFECTION_DURATION_TICKS = 100;
   private static final int GOH_DURATION_TICKS = 140;
   private static final float THORNS_DAMAGE = 5.0F;
   private static final int THORNS_COOLDOWN_TICKS = 10;
   private static final double DISTANT_GLOW_RANGE = 20.0D;
   private static final double BASE_HEALTH = 275.0D;
   private static final double BASE_ATTACK = 7.0D;
   private static final double HEALTH_PER_TEN_POINTS = 0.02D;
   private static final double ATTACK_PER_TEN_POINTS = 0.004D;
   private static final double BONUS_ARMOR_CAP = 12.0D;
   private static final double EAT_HEALTH = 2.0D;
   private static final double EAT_ARMOR = 1.0D;
   private static final double KILL_HEALTH = 0.5D;
   private static final double KILL_ARMOR = 0.25D;
   private static final int TENTACLE_KEEP_INTERVAL = 200;
   private static final int MONSTER_SUMMON_INTERVAL = 400;
   private static final int BLIND_SUMMON_INTERVAL = 700;
   private static final int SERVANT_KEEP_INTERVAL = 160;
   private static final int ITEM_SCAN_INTERVAL = 10;
   private static final int GROWTH_TICK_INTERVAL = 40;
   private static final int THREAT_SCAN_INTERVAL = 20;
   private static final int SERVANT_CAP = 4;
   private static final int RALLY_INTERVAL = 300;
   private static final int FLESH_NETWORK_INTERVAL = 60;
   private static final double CLIMB_PUSH = 0.2D;
   private static final double CLIMB_PUSH_FLESH = 0.28D;
   private static final double CLIMB_CHASE_MIN_RISE = 1.2D;
   private static final double CLIMB_CHASE_RANGE_SQR = 576.0D;
   private static final BlockPos[] CLIMB_SIDES = new BlockPos[]{new BlockPos(1, 0, 0), new BlockPos(-1, 0, 0), new BlockPos(0, 0, 1), new BlockPos(0, 0, -1)};
   private static final DustParticleOptions CLIMB_DUST = new DustParticleOptions(new Vector3f(0.78F, 0.12F, 0.18F), 0.55F);
   private static final int CLIMB_MAX_TICKS = 300;
   private static final int DESCEND_WINDOW_TICKS = 200;
   private static final double DESCEND_PUSH = 0.24D;
   private static final double DESCEND_FALL_CAP = -0.32D;
   private static final int DESCEND_QUIET_TICKS = 100;
   private static final int PERCH_CHECK_INTERVAL = 20;
   private static final double PERCH_DROP_MIN = 2.0D;
   private static final int DESCEND_STUCK_TICKS = 40;
   private static final int DESCEND_SEARCH_DEPTH = 32;
   private static final int PHASE_WINDOW_TICKS = 90;
   private static final int PHASE_COOLDOWN_TICKS = 240;
   private static final int PHASE_MAX_DEPTH = 8;
   private static final double PHASE_PUSH = 0.3D;
   /**
    * Swing progress for rendering: set to 1 by triggerAttackAnimation and reduced by 0.08 per
    * living tick, so a swing fades to 0 after 13 ticks (1 / 0.08 = 12.5, rounded up).
    */
   private float attackAnim;
   /**
    * Last block infected under the feet; infectUnderFoot skips a new attempt while the mob stays
    * over this same block.
    */
   private BlockPos lastFootBlock;
   private int thornsCooldown;
   private int tentacleCd;
   private int monsterCd;
   private int blindCd;
   private int servantCd;
   private int itemScanCd;
   private int threatScanCd;
   private int growthCd;
   private int rallyCd;
   private int networkCd;
   /**
    * Counted down every living tick and set by beginFleshTunnel; while above zero,
    * fleshTunnelCooldownActive reports true.
    */
   private int fleshTunnelCd;
   /**
    * Latch that lets emergencySummon fire only once per dip below 35% health; hurt clears it only
    * when a hit leaves health at or above 60%.
    */
   private boolean emergencyDone;
   private boolean rescueMode;
   private boolean fleeMode;
   /**
    * Decoy state: decoyTicks counts down an active window, decoyRearmCd counts the pause after it,
    * and decoySpent stays true until health recovers to decoyRearmHealth; tickDecoy advances them
    * one stage at a time.
    */
   private int decoyTicks;
   private int decoyRearmCd;
   private boolean decoySpent;
   private UUID decoyMotherId;
   /**
    * Id of the flesh mother this maiden serves. bindToMother refuses a mother whose id another
    * living maiden already holds here, and claimedByAnotherMaiden reads this field on every loaded
    * maiden.
    */
   private UUID boundMotherId;
   private int motherBindCd;
   private int stuckTicks;
   /**
    * Position at the previous watchdog tick. NaN at start makes the first movement comparison
    * fail, so that tick counts as not moved if the watchdog is already in its moving mode.
    */
   private double lastX;
   private double lastY;
   private double lastZ;
   /**
    * Sideways dodge direction chosen by avoidEntityCollisions; it is kept and reapplied while
    * avoidanceTicks stays above zero, and ZERO means no dodge.
    */
   private Vec3 avoidanceDirection;
   private int avoidanceTicks;
   /**
    * Climb state: pressTicks counts ticks of wall contact before climbing starts, and climbTicks
    * counts ticks spent climbing against the 300-tick limit.
    */
   private boolean climbing;
   private int climbTicks;
   private int pressTicks;
   /**
    * Descent state: descendTicks is the remaining scripted descent, descendStuck counts blocked
    * ticks before a teleport, descendQuiet suppresses new perch checks after a descent, and
    * perchCd spaces perch checks 20 ticks apart.
    */
   private int descendTicks;
   private Vec3 descendDir;
   private int descendStuck;
   private int descendQuiet;
   private int perchCd;
   /**
    * Phase state for moving through flesh blocks: phaseTicks is the remaining phase, phaseCd the
    * cooldown before another, and phaseDir the fixed horizontal direction of travel.
    */
   private int phaseTicks;
   private int phaseCd;
   private Vec3 phaseDir;
   private static final int MOTHER_CARRY_FUSE_TICKS = 500;
   private static final int DECOY_REARM_CD = 600;
   private static final float DECOY_REARM_FRACTION = 0.45F;
   public static final float DECOY_TRIGGER_HEALTH = 10.0F;
   private static final float DECOY_TRIGGER_FRACTION = 0.22F;
   private static final float DECOY_REARM_MULTIPLE = 3.0F;
   private static final int MOTHER_BIND_INTERVAL = 100;
   private static final double MOTHER_BIND_RANGE = 64.0D;
   /**
    * Box of ±3e7 on every axis, used to query entities across the whole loaded level instead of
    * near the mob.
    */
   private static final AABB EVERYWHERE;
   /**
    * Consecutive ticks spent carrying a mother; tickMotherCarry resets it, and the watchdog
    * dismounts the mother at 500.
    */
   private int motherCarryTicks;
   private int carryTransfusionCooldown;
   /**
    * Tick count of the last markCarryTransfusionManaged call; Integer.MIN_VALUE means it was never
    * marked.
    */
   private int lastCarryTransfusionManagedTick;
   /**
    * Client-only flag, refreshed every five ticks in tick and read by the glowing check.
    */
   private boolean distantGlow;
   /**
    * Wave bookkeeping per summon lane: lanes 0, 1 and 2 are used for the periodic and emergency
    * summons and lane 3 for servants.
    */
   private final FleshSummonWaves summonWaves;
   /**
    * Threat fields, recomputed every 20 ticks by scanRetinueThreats; a hazard block or an intruder
    * sets the flag.
    */
   private boolean retinueThreatened;
   private LivingEntity retinueThreat;
   private BlockPos retinueFirePos;
   private double bonusHealth;
   private double bonusArmor;
   /**
    * Points balance kept non-negative by peekFleshPoints, the credit clamp and the load clamp.
    */
   private int fleshPoints;
   private final FleshSpire spire;
   private static final int POINTS_PER_BIOMASS = 4;
   private static final int POINTS_PER_KILL = 1;

   public FleshSpire spire() {
      return this.spire;
   }

   /**
    * The initial counter values stagger the first actions: servants are checked after 60 ticks,
    * the network after 20 and the rally after 80, while the three summon lanes wait their full
    * 200, 400 and 700 ticks; growth has no initial value, so stats are applied on the first server
    * tick.
    */
   public FleshMaidenEntity(EntityType<? extends FleshMaidenEntity> type, Level level) {
      super(type, level);
      this.tentacleCd = 200; this.monsterCd = 400; this.blindCd = 700; this.servantCd = 60; this.itemScanCd = 10; this.threatScanCd = 20; this.rallyCd = 80; this.networkCd = 20; this.lastX = Double.NaN; this.avoidanceDirection = Vec3.f_82478_; this.descendDir = Vec3.f_82478_; this.perchCd = 20; this.phaseDir = Vec3.f_82478_; this.motherBindCd = 100; this.carryTransfusionCooldown = 4; this.lastCarryTransfusionManagedTick = Integer.MIN_VALUE; this.summonWaves = new FleshSummonWaves(this); this.spire = new FleshSpire(this);
      // Marks the mob persistent, which works with the despawn overrides that follow.
      this.m_21530_();
   }

   /**
    * Together with the next three overrides this keeps the mob loaded: removal when far from
    * players is refused, custom persistence is required, peaceful difficulty does not remove it,
    * and the despawn check does nothing.
    */
   public boolean m_6785_(double distanceToClosestPlayer) {
      return false;
   }

   public boolean m_8023_() {
      return true;
   }

   protected boolean m_8028_() {
      return false;
   }

   public void m_6043_() {
   }

   /**
    * On the server the decoy goal gets a final fling and two entity references are set to null
    * before the superclass death handling; servants are released only after that handling has run.
    */
   public void m_6667_(DamageSource source) {
      if (!this.m_9236_().m_5776_()) {
         FleshMaidenGoals.MortalDecoyGoal.lastGaspFling(this);
         this.m_6598_((LivingEntity)null);
         this.m_6703_((LivingEntity)null);
      }

      super.m_6667_(source);
      if (!this.m_9236_().m_5776_()) {
         FleshServantRetinue.releaseAll(this);
      }

   }

   /**
    * Base max health 275 and attack 7 are the same figures applyFleshStats scales from, and it
    * overwrites both base values on every growth refresh; speed 0.28, follow range 40 and
    * knockback resistance 0.4 stay as set here.
    */
   public static AttributeSupplier.Builder createAttributes() {
      return m_33035_().m_22268_(Attributes.f_22276_, 275.0D).m_22268_(Attributes.f_22279_, 0.28D).m_22268_(Attributes.f_22281_, 7.0D).m_22268_(Attributes.f_22277_, 40.0D).m_22268_(Attributes.f_22278_, 0.4D);
   }

   /**
    * A lower number wins when goals compete for the same controls, so the decoy, fire
    * self-preservation, rescue, fire extinguishing and flee behaviours override melee, and melee
    * overrides wandering. For targeting, mother vengeance comes before the nearest player.
    */
   protected void m_8099_() {
      this.f_21345_.m_25352_(0, new FloatGoal(this));
      this.f_21345_.m_25352_(1, new FleshMaidenGoals.MortalDecoyGoal(this));
      this.f_21345_.m_25352_(2, new FleshMaidenGoals.SelfPreserveFireGoal(this));
      this.f_21345_.m_25352_(3, new FleshMaidenGoals.RescueMotherGoal(this));
      this.f_21345_.m_25352_(4, new FleshMaidenGoals.ExtinguishFleshFireGoal(this));
      this.f_21345_.m_25352_(5, new FleshMaidenGoals.FleeLivingCreaturesGoal(this));
      this.f_21345_.m_25352_(6, new FleshServantRetinue.FleeHazardGoal(this));
      this.f_21345_.m_25352_(7, new FleshMaidenGoals.ReturnToMotherGoal(this));
      this.f_21345_.m_25352_(8, new FleshMaidenAttackGoal(this));
      this.f_21345_.m_25352_(9, new FleshMaidenGoals.TentacleLashGoal(this));
      this.f_21345_.m_25352_(10, new FleshMaidenGoals.AssimilateSphereGoal(this));
      this.f_21345_.m_25352_(11, new WaterAvoidingRandomStrollGoal(this, 0.8D));
      this.f_21345_.m_25352_(12, new LookAtPlayerGoal(this, Player.class, 8.0F));
      this.f_21345_.m_25352_(13, new RandomLookAroundGoal(this));
      this.f_21346_.m_25352_(0, new FleshMaidenGoals.MotherVengeanceTargetGoal(this));
      this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal(this, Player.class, true));
   }

   public void triggerAttackAnimation() {
      this.attackAnim = 1.0F;
   }

   public void m_8119_() {
      super.m_8119_();
      // Client side: glow while no player is within 20 blocks
      if (this.m_9236_().m_5776_() && this.f_19797_ % 5 == 0) {
         // Recomputed only every fifth tick to limit the player search; a dead mob gets false.
         this.distantGlow = this.m_6084_() && this.m_9236_().m_45930_(this, 20.0D) == null;
      }

   }

   /**
    * The distance glow is only applied on the client side, so server-side logic sees only the
    * superclass glowing state.
    */
   public boolean m_142038_() {
      if (super.m_142038_()) {
         return true;
      } else {
         return this.m_9236_().m_5776_() && this.distantGlow;
      }
   }

   /**
    * Counters and infection run on both sides (infection returns early on the client). The server
    * steps keep a fixed order: the carry counter is updated before the watchdog reads it, and the
    * phase tick runs before wall climbing, so climbing sees a phase that is still active and
    * stands down.
    */
   public void m_8107_() {
      super.m_8107_();
      if (this.attackAnim > 0.0F) {
         this.attackAnim = Math.max(0.0F, this.attackAnim - 0.08F);
      }

      if (this.thornsCooldown > 0) {
         --this.thornsCooldown;
      }

      if (this.fleshTunnelCd > 0) {
         --this.fleshTunnelCd;
      }

      this.infectUnderFoot();
      if (!this.m_9236_().m_5776_()) {
         this.tickMotherCarry();
         this.tickDecoy();
         FleshMaidenGoals.tickCarryTransfusion(this);
         this.tickFleshBehaviours();
         this.antiStallWatchdog();
         this.avoidEntityCollisions();
         this.tickFleshPhase();
         this.tickWallClimb();
      }

   }

   /**
    * Infects only on the server and while standing on ground; the stored position is made
    * immutable, so a mutable position reused by the caller cannot change the comparison.
    */
   private void infectUnderFoot() {
      if (!this.m_9236_().m_5776_() && this.m_20096_()) {
         BlockPos below = this.m_20183_().m_7495_();
         if (below.equals(this.lastFootBlock)) {
            return;
         }

         this.lastFootBlock = below.m_7949_();
         FleshInfection.tryInfect(this.m_9236_(), below);
      }

   }

   /**
    * Each counter is decremented first and reset to its interval once it reaches zero, so an
    * action fires once per interval: stats refresh every 40 ticks, threats are scanned every 20
    * and biomass is eaten every 10. The counters inside the compat block stay frozen while compat
    * is absent. The wave lanes fire every 200, 400 (buffed) and 700 ticks.
    */
   private void tickFleshBehaviours() {
      if (--this.growthCd <= 0) {
         this.growthCd = 40;
         this.applyFleshStats();
      }

      if (--this.threatScanCd <= 0) {
         this.threatScanCd = 20;
         this.scanRetinueThreats();
      }

      if (--this.itemScanCd <= 0) {
         this.itemScanCd = 10;
         this.eatNearbyBiomass();
      }

      if (TfthCompat.isPresent()) {
         this.summonWaves.tick();
         if (--this.motherBindCd <= 0) {
            this.motherBindCd = 100;
            this.bindNearbyMotherWhenUnbound();
         }

         if (--this.servantCd <= 0) {
            this.servantCd = 160;
            this.maintainRetinue();
         }

         if (--this.tentacleCd <= 0) {
            this.tentacleCd = 200;
            this.summonWave(0, "plaquecreaturetwo", false);
         }

         if (--this.monsterCd <= 0) {
            this.monsterCd = 400;
            this.summonWave(1, "plaquecreatureone", true);
         }

         if (--this.blindCd <= 0) {
            this.blindCd = 700;
            this.summonWave(2, "flesh_hunter_three", false);
         }

         if (--this.rallyCd <= 0) {
            this.rallyCd = 300;
            FleshRallyCommand.rally(this);
         }

         if (--this.networkCd <= 0) {
            this.networkCd = 60;
            FleshNetwork.schedule(this);
         }

         this.spire.tick();
      }
   }

   /**
    * True while the tunnel cooldown set by beginFleshTunnel has not yet counted down to zero.
    */
   public boolean fleshTunnelCooldownActive() {
      return this.fleshTunnelCd > 0;
   }

   public void beginFleshTunnel(int cooldownTicks) {
      this.fleshTunnelCd = cooldownTicks;
   }

   public int getStuckTicks() {
      return this.stuckTicks;
   }

   public int peekFleshPoints() {
      // Clamps to 0 so that no caller sees a negative balance.
      return Math.max(0, this.fleshPoints);
   }

   /**
    * Adds in long arithmetic and clamps to a fixed ceiling just under Integer.MAX_VALUE, so a
    * large credit cannot wrap the total to a negative value; zero or negative amounts are ignored.
    */
   public void creditFleshPoints(int amount) {
      if (amount > 0) {
         this.fleshPoints = (int)Math.min(2147483583L, (long)this.fleshPoints + (long)amount);
      }

   }

   /**
    * All or nothing: a zero or negative cost succeeds without charging, and otherwise the cost is
    * deducted only if fully covered; for example, a balance of 3 and a cost of 4 returns false and
    * keeps 3.
    */
   public boolean spendFleshPoints(int amount) {
      if (amount <= 0) {
         return true;
      } else if (this.fleshPoints >= amount) {
         this.fleshPoints -= amount;
         return true;
      } else {
         return false;
      }
   }

   /**
    * When the wave tracker allows the lane, summons up to the lane's wave size. A type the compat
    * layer can't resolve is still recorded as a wave of zero. The loop stops at the first failed
    * summon and records the real count; for example, a wave size of 3 with a failure on the second
    * attempt records 1.
    */
   private void summonWave(int lane, String entityPath, boolean buff) {
      if (this.summonWaves.canStartWave(lane)) {
         EntityType<?> type = TfthCompat.entityByPath(entityPath);
         if (type == null) {
            this.summonWaves.beginWave(lane, 0);
         } else {
            int spawned = 0;

            for(int i = 0; i < this.summonWaves.waveSize(lane); ++i) {
               LivingEntity born = FleshMaidenGoals.summonAround(this, type, buff);
               if (born == null) {
                  break;
               }

               FleshSummonWaves.claim(born, this, lane);
               ++spawned;
            }

            this.summonWaves.beginWave(lane, spawned);
         }
      }
   }

   /**
    * Keeps up to 4 servants. Binding a nearby wild servant is tried first, and summoning happens
    * only if that fails. The summon count is capped by both the lane-3 wave size and the free
    * slots; for example, with 1 servant present and a wave size of 5, min(5, 3) = 3 attempts are
    * made. Each summoned Mob is bound to this maiden as it spawns.
    */
   private void maintainRetinue() {
      int before = FleshServantRetinue.countAround(this);
      if (before < 4) {
         boolean bound = FleshServantRetinue.bindNearbyWild(this);
         if (!bound) {
            if (!this.summonWaves.canStartWave(3)) {
               return;
            }

            EntityType<?> servant = TfthCompat.entityByPath("flesh_servant");
            if (servant == null) {
               return;
            }

            int wave = Math.min(this.summonWaves.waveSize(3), 4 - before);
            int spawned = 0;

            for(int i = 0; i < wave; ++i) {
               LivingEntity born = FleshMaidenGoals.summonAround(this, servant, false);
               if (born == null) {
                  break;
               }

               FleshSummonWaves.claim(born, this, 3);
               if (born instanceof Mob) {
                  Mob mob = (Mob)born;
                  FleshServantRetinue.bind(mob, this);
               }

               ++spawned;
            }

            this.summonWaves.beginWave(3, spawned);
            bound = spawned > 0;
         }

         // Announces only when the retinue went from none to at least one servant, whether by
         // binding or by summoning.
         if (bound && before == 0) {
            this.announceRetinue();
         }

      }
   }

   /**
    * Sends the translated retinue message to every player within 32 blocks; 1024 is the squared
    * distance.
    */
   private void announceRetinue() {
      if (this.m_9236_() instanceof ServerLevel) {
         ServerLevel server = (ServerLevel)this.m_9236_();
         Component message = Component.m_237115_("mod_d4d33478.servant.retinue");
         Iterator players = server.m_6907_().iterator();

         while(players.hasNext()) {
            ServerPlayer player = (ServerPlayer)players.next();
            if (player.m_20280_(this) <= 1024.0D) {
               player.m_5661_(message, false);
            }
         }

      }
   }

   /**
    * Clears all three threat fields first, so a scan that finds nothing drops a stale threat.
    * Hazards are searched around the maiden and then around an anchor mother, where the nearest
    * living mother within 16 blocks comes before an alerted one. An intruder near the maiden comes
    * before one near the anchor, and any vengeance target overrides both.
    */
   private void scanRetinueThreats() {
      this.retinueThreatened = false;
      this.retinueThreat = null;
      this.retinueFirePos = null;
      if (!this.m_9236_().m_5776_()) {
         this.scanHazardAround(this.m_20183_(), 8);
         LivingEntity anchor = this.findNearestFleshMother();
         if (anchor == null) {
            anchor = FleshMotherAlert.nearestAlertedMother(this);
         }

         if (anchor != null) {
            this.scanHazardAround(anchor.m_20183_(), 8);
         }

         LivingEntity intruder = this.nearestIntruder(this);
         if (intruder == null && anchor != null) {
            intruder = this.nearestIntruder(anchor);
         }

         LivingEntity avenger = FleshMotherAlert.nearestVengeanceTarget(this);
         if (avenger != null) {
            intruder = avenger;
         }

         if (intruder != null) {
            this.retinueThreatened = true;
            this.retinueThreat = intruder;
         }

      }
   }

   /**
    * Samples every second block, from -radius to +radius horizontally and at dy -3, -1, 1 and 3,
    * skipping unloaded positions; for radius 8 that is 9 × 4 × 9 = 324 probes. It stops at the
    * first of three hazard blocks and returns at once if an earlier call already found one, so
    * hazards near the maiden take precedence over those near the anchor.
    */
   private void scanHazardAround(BlockPos center, int radius) {
      if (this.retinueFirePos == null) {
         if (this.m_9236_() instanceof ServerLevel) {
            ServerLevel server = (ServerLevel)this.m_9236_();

            for(int dx = -radius; dx <= radius; dx += 2) {
               for(int dy = -3; dy <= 4; dy += 2) {
                  for(int dz = -radius; dz <= radius; dz += 2) {
                     BlockPos pos = center.m_7918_(dx, dy, dz);
                     if (server.m_46749_(pos)) {
                        BlockState state = server.m_8055_(pos);
                        if (state.m_60713_(Blocks.f_49991_) || state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)) {
                           this.retinueFirePos = pos.m_7949_();
                           this.retinueThreatened = true;
                           return;
                        }
                     }
                  }
               }
            }

         }
      }
   }

   /**
    * Searches a box grown 16 blocks on every side for living flesh mothers and returns the nearest
    * by squared distance, or null on the client.
    */
   private LivingEntity findNearestFleshMother() {
      if (this.m_9236_() instanceof ServerLevel) {
         ServerLevel server = (ServerLevel)this.m_9236_();
         List<LivingEntity> mothers = server.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(16.0D), (entity) -> {
            return entity.m_6084_() && TfthCompat.isFleshMother(entity.m_6095_());
         });
         return mothers.stream().min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
      } else {
         return null;
      }
   }

   /**
    * Counts any other living entity within 8 blocks of the center that is neither a maiden nor
    * flesh kin. The nearest is measured from the center, which may be the anchor mother rather
    * than this maiden.
    */
   private LivingEntity nearestIntruder(LivingEntity center) {
      if (this.m_9236_() instanceof ServerLevel) {
         ServerLevel server = (ServerLevel)this.m_9236_();
         List<LivingEntity> intruders = server.m_6443_(LivingEntity.class, center.m_20191_().m_82400_(8.0D), (entity) -> {
            return entity != this && entity.m_6084_() && !(entity instanceof FleshMaidenEntity) && !TfthCompat.isFleshKin(entity.m_6095_());
         });
         return intruders.stream().min(Comparator.comparingDouble(center::m_20280_)).orElse(null);
      } else {
         return null;
      }
   }

   /**
    * While an earlier dodge is still counting down, the same push is reapplied at strength 0.035.
    * Otherwise the nearest flee threat in a box grown 2.2 horizontally and 1 vertically is found,
    * and the perpendicular to it that lies on the facing side is chosen, so the mob sidesteps
    * forward instead of backing off. Each new dodge lasts 24 ticks.
    */
   private void avoidEntityCollisions() {
      if (this.m_6084_()) {
         if (--this.avoidanceTicks > 0 && !this.avoidanceDirection.equals(Vec3.f_82478_)) {
            this.pushAwayFromCollision(this.avoidanceDirection, 0.035D);
         } else {
            LivingEntity blocker = this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82377_(2.2D, 1.0D, 2.2D), (entity) -> {
               return FleshMaidenGoals.isFleeThreat(this, entity);
            }).stream().min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
            if (blocker == null) {
               this.avoidanceDirection = Vec3.f_82478_;
               this.avoidanceTicks = 0;
            } else {
               Vec3 toBlocker = new Vec3(blocker.m_20185_() - this.m_20185_(), 0.0D, blocker.m_20189_() - this.m_20189_());
               // A blocker at the same x and z gives no usable direction, so the facing vector
               // (-sin yaw, cos yaw) is used instead.
               if (toBlocker.m_82556_() < 1.0E-5D) {
                  toBlocker = new Vec3(-Math.sin(Math.toRadians((double)this.m_146908_())), 0.0D, Math.cos(Math.toRadians((double)this.m_146908_())));
               }

               toBlocker = toBlocker.m_82541_();
               Vec3 left = new Vec3(-toBlocker.f_82481_, 0.0D, toBlocker.f_82479_);
               Vec3 forward = new Vec3(-Math.sin(Math.toRadians((double)this.m_146908_())), 0.0D, Math.cos(Math.toRadians((double)this.m_146908_())));
               // The perpendicular (-z, x) is flipped when it points behind the facing, so the dot
               // product with the facing is never negative.
               Vec3 side = forward.m_82526_(left) < 0.0D ? left.m_82490_(-1.0D) : left;
               this.avoidanceDirection = side.m_82541_();
               this.avoidanceTicks = 24;
               this.pushAwayFromCollision(this.avoidanceDirection, 0.045D);
               Vec3 motion = this.m_20184_();
               // A grounded mob with horizontal speed below 0.02 (4e-4 is its square) would barely
               // move from the push alone, so it gets a direct 0.12 shove and a jump.
               if (this.m_20096_() && motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_ < 4.0E-4D) {
                  this.m_20334_(this.avoidanceDirection.f_82479_ * 0.12D, motion.f_82480_, this.avoidanceDirection.f_82481_ * 0.12D);
                  this.m_6862_(true);
               }

            }
         }
      }
   }

   /**
    * Adds the push to the current horizontal motion and then scales the result down to a cap of
    * 0.15, or 0.3 while carrying a mother or fleeing. For example, motion (0.2, 0) plus a push of
    * (0, 0.045) has length about 0.205, which normal mode scales by 0.15 / 0.205 ≈ 0.73. Vertical
    * motion is left unchanged.
    */
   private void pushAwayFromCollision(Vec3 direction, double strength) {
      Vec3 motion = this.m_20184_();
      double x = motion.f_82479_ + direction.f_82479_ * strength;
      double z = motion.f_82481_ + direction.f_82481_ * strength;
      double cap = !this.isCarryingMother() && !this.fleeMode ? 0.15D : 0.3D;
      double horizontal = Math.sqrt(x * x + z * z);
      if (horizontal > cap) {
         double scale = cap / horizontal;
         x *= scale;
         z *= scale;
      }

      this.m_20334_(x, motion.f_82480_, z);
   }

   public boolean isRetinueThreatened() {
      return this.retinueThreatened;
   }

   public LivingEntity getRetinueThreat() {
      // Hides a cached threat that has since died or been removed, so callers get null between
      // scans instead of a stale entity.
      return this.retinueThreat != null && !this.retinueThreat.m_213877_() && this.retinueThreat.m_6084_() ? this.retinueThreat : null;
   }

   public BlockPos getRetinueFirePos() {
      return this.retinueFirePos;
   }

   /**
    * Fires once per latch: up to two buffed lane-1 summons and one lane-2 summon. The summons are
    * added to their lanes through noteExtra instead of starting a wave, and nothing is noted for a
    * lane when none of its summons spawn.
    */
   private void emergencySummon() {
      if (!this.emergencyDone && TfthCompat.isPresent()) {
         this.emergencyDone = true;
         EntityType<?> monster = TfthCompat.entityByPath("plaquecreatureone");
         EntityType<?> blind = TfthCompat.entityByPath("flesh_hunter_three");
         int monsters = 0;
         int i;
         if (monster != null) {
            for(i = 0; i < 2; ++i) {
               LivingEntity born = FleshMaidenGoals.summonAround(this, monster, true);
               if (born == null) {
                  break;
               }

               FleshSummonWaves.claim(born, this, 1);
               ++monsters;
            }
         }

         if (monsters > 0) {
            this.summonWaves.noteExtra(1, monsters);
         }

         if (blind != null) {
            LivingEntity born = FleshMaidenGoals.summonAround(this, blind, false);
            if (born != null) {
               FleshSummonWaves.claim(born, this, 2);
               this.summonWaves.noteExtra(2, 1);
            }
         }

      }
   }

   /**
    * Returns the swing progress from 1 down to 0 rather than a yes/no state.
    */
   public float isAttacking() {
      return this.attackAnim;
   }

   public boolean m_7327_(Entity target) {
      // Bite effects only follow a hit the superclass reports as landed, against a living target
      // on the server.
      boolean hit = super.m_7327_(target);
      if (hit && !this.m_9236_().m_5776_() && target instanceof LivingEntity) {
         LivingEntity living = (LivingEntity)target;
         this.applyFleshBiteEffects(living);
      }

      return hit;
   }

   /**
    * Infection lasts 100 ticks (5 s) and is applied only when the effect exists and the parent
    * mod's rules allow it; the second effect lasts 140 ticks (7 s) and needs only to exist. Both
    * use amplifier 0, are not ambient and show particles.
    */
   public void applyFleshBiteEffects(LivingEntity target) {
      if (target != null && !this.m_9236_().m_5776_()) {
         MobEffect infection = TfthCompat.infectionEffect();
         if (infection != null && TfthCompat.parentAllowsInfection(this.m_9236_())) {
            target.m_7292_(new MobEffectInstance(infection, 100, 0, false, true));
         }

         MobEffect goh = TfthCompat.gohEffect();
         if (goh != null) {
            target.m_7292_(new MobEffectInstance(goh, 140, 0, false, true));
         }

      }
   }

   public boolean m_6469_(DamageSource source, float amount) {
      boolean applied = super.m_6469_(source, amount);
      if (applied && !this.m_9236_().m_5776_()) {
         // The thresholds form a band: at or below 35% of max health (96.25 of 275) the emergency
         // summon may fire, at or above 60% (165 of 275) it is rearmed, and in between nothing
         // changes.
         if (this.m_21223_() <= this.m_21233_() * 0.35F) {
            this.emergencySummon();
         } else if (this.m_21223_() >= this.m_21233_() * 0.6F) {
            this.emergencyDone = false;
         }

         // Runs after every hit that landed, whatever the amount.
         FleshMaidenGoals.MortalDecoyGoal.triggerNow(this);
         // Thorns deal 5 damage at most once every 10 ticks, only for hits of at least 1, and
         // never for two excluded damage tags or one excluded damage type. Only a living direct
         // attacker that is alive, not this maiden and not flesh kin is struck, so a hit delivered
         // by a non-living projectile gets no thorns.
         if (this.thornsCooldown <= 0 && !(amount < 1.0F) && !source.m_269533_(DamageTypeTags.f_268524_) && !source.m_276093_(DamageTypes.f_268440_) && !source.m_269533_(DamageTypeTags.f_268745_)) {
            Entity directEntity = source.m_7640_();
            if (directEntity instanceof LivingEntity) {
               LivingEntity attacker = (LivingEntity)directEntity;
               if (attacker != this && attacker.m_6084_() && !TfthCompat.isFleshKin(attacker.m_6095_())) {
                  this.thornsCooldown = 10;
                  attacker.m_6469_(this.m_269291_().m_269374_(this), 5.0F);
                  this.applyFleshBiteEffects(attacker);
                  FleshMaidenGoals.spawnBurstAt(this.m_9236_(), attacker.m_20185_(), attacker.m_20186_() + (double)attacker.m_20206_() * 0.5D, attacker.m_20189_(), 8);
                  this.m_9236_().m_5594_((Player)null, this.m_20183_(), SoundEvents.f_12384_, this.m_5720_(), 0.5F, 1.2F);
               }
            }
         }
      }

      return applied;
   }

   /**
    * Null and empty stacks are rejected. One vanilla item always counts; anything else needs the
    * compat flesh-parts tag, and is rejected when that tag is unavailable.
    */
   public static boolean isBiomass(ItemStack stack) {
      if (stack != null && !stack.m_41619_()) {
         if (stack.m_150930_(Items.f_42583_)) {
            return true;
         } else {
            TagKey<Item> parts = TfthCompat.fleshPartsTag();
            return parts != null && stack.m_204117_(parts);
         }
      } else {
         return false;
      }
   }

   /**
    * Eats one item per call (every 10 ticks): the nearest qualifying drop within 2.5 blocks
    * horizontally and 1.5 vertically, skipping removed drops and drops still under pickup delay.
    * The stack shrinks in place and the entity is discarded once empty; the gains match hand
    * feeding at +2 max health, +1 armor and a heal of 4.
    */
   private void eatNearbyBiomass() {
      if (this.m_6084_()) {
         List<ItemEntity> drops = this.m_9236_().m_6443_(ItemEntity.class, this.m_20191_().m_82377_(2.5D, 1.5D, 2.5D), (e) -> {
            return !e.m_213877_() && !e.m_32063_() && isBiomass(e.m_32055_());
         });
         if (!drops.isEmpty()) {
            ItemEntity nearest = drops.get(0);
            double best = nearest.m_20280_(this);
            for(ItemEntity drop : drops) {
               double d = drop.m_20280_(this);
               if (d < best) {
                  best = d;
                  nearest = drop;
               }
            }

            ItemStack stack = nearest.m_32055_();
            stack.m_41774_(1);
            if (stack.m_41619_()) {
               nearest.m_146870_();
            }

            this.absorbBiomass(2.0D, 1.0D, 4.0D);
         }
      }
   }

   /**
    * Feeding by hand on the server: a player with the instant-build ability keeps the item, the
    * hand swings and the interaction is consumed. Items that are not biomass, and every
    * client-side call, fall through to the superclass.
    */
   protected InteractionResult m_6071_(Player player, InteractionHand hand) {
      if (!this.m_9236_().m_5776_()) {
         ItemStack stack = player.m_21120_(hand);
         if (!stack.m_41619_() && isBiomass(stack)) {
            if (!player.m_150110_().f_35937_) {
               stack.m_41774_(1);
            }

            player.m_21011_(hand, true);
            this.absorbBiomass(2.0D, 1.0D, 4.0D);
            return InteractionResult.SUCCESS;
         }
      }

      return super.m_6071_(player, hand);
   }

   /**
    * Players and flesh kin give nothing; any other victim gives +0.5 max health, +0.25 armor and a
    * heal of 1, which earns the smaller point credit in absorbBiomass.
    */
   public void absorbBiomassFromKill(LivingEntity victim) {
      if (!this.m_9236_().m_5776_() && !(victim instanceof Player) && !TfthCompat.isFleshKin(victim.m_6095_())) {
         this.absorbBiomass(0.5D, 0.25D, 1.0D);
      }
   }

   /**
    * Bonus health has no cap, while armor stops at 12; for example, 11.5 + 1 becomes 12, and once
    * at 12 only the health gain counts as growth. Stats are reapplied before healing, so the heal
    * can use the new, larger maximum. The point credit is 4 when the health bonus is at least 2
    * (eating) and 1 otherwise (kills). Particles and sound play only when something grew.
    */
   public void absorbBiomass(double healthBonus, double armorBonus, double healAmount) {
      if (!this.m_9236_().m_5776_()) {
         boolean grew = false;
         if (healthBonus > 0.0D) {
            this.bonusHealth += healthBonus;
            grew = true;
         }

         double newArmor = Math.min(12.0D, this.bonusArmor + armorBonus);
         if (newArmor > this.bonusArmor) {
            this.bonusArmor = newArmor;
            grew = true;
         }

         if (grew) {
            this.applyFleshStats();
         }

         if (healAmount > 0.0D) {
            this.m_5634_((float)healAmount);
         }

         FleshPoints.credit(this, healthBonus >= 2.0D ? 4 : 1);
         if (grew) {
            FleshMaidenGoals.spawnBurstAt(this.m_9236_(), this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 10);
            if (this.m_9236_() instanceof ServerLevel) {
               ServerLevel server = (ServerLevel)this.m_9236_();
               server.m_8767_(ParticleTypes.f_123809_, this.m_20185_(), this.m_20186_() + 0.8D, this.m_20189_(), 12, 0.5D, 0.7D, 0.5D, 0.0D);
            }

            this.m_9236_().m_5594_((Player)null, this.m_20183_(), SoundEvents.f_11912_, this.m_5720_(), 1.0F, 0.7F);
         }

      }
   }

   /**
    * Scales from the fixed bases instead of the current values, so repeated calls don't compound.
    * steps = biomassPoints / 10 with integer division, and each step adds 2% health and 0.4%
    * attack. For example, bonus health 10 and 57 points give 5 steps, so max health = 285 × 1.10 =
    * 313.5 and attack = 7 × 1.02 = 7.14.
    */
   private void applyFleshStats() {
      int steps = TfthCompat.biomassPoints() / 10;
      AttributeInstance health = this.m_21051_(Attributes.f_22276_);
      if (health != null) {
         double newMax = (275.0D + this.bonusHealth) * (1.0D + (double)steps * 0.02D);
         double oldMax = health.m_22115_();
         health.m_22100_(newMax);
         // When the maximum rises, current health is scaled by the same ratio and capped at the
         // new maximum, so a maiden at half health stays at half; a maximum that does not rise
         // leaves health untouched here.
         if (oldMax > 0.0D && newMax > oldMax) {
            double healed = Math.min((double)this.m_21223_() * (newMax / oldMax), newMax);
            this.m_21153_((float)healed);
         }
      }

      AttributeInstance attack = this.m_21051_(Attributes.f_22281_);
      if (attack != null) {
         attack.m_22100_(7.0D * (1.0D + (double)steps * 0.004D));
      }

      AttributeInstance armor = this.m_21051_(Attributes.f_22284_);
      if (armor != null) {
         armor.m_22100_(this.bonusArmor);
      }

   }

   /**
    * Growth, decoy, binding, wave and point state is written under FM_-prefixed keys, and the
    * bound-mother key is removed explicitly when unbound. Movement, climbing, phasing and the
    * periodic counters are not saved and restart from their constructor values after a reload.
    */
   public void m_7380_(CompoundTag tag) {
      super.m_7380_(tag);
      tag.m_128347_("FM_BonusHealth", this.bonusHealth);
      tag.m_128347_("FM_BonusArmor", this.bonusArmor);
      tag.m_128405_("FM_MotherCarryTicks", this.motherCarryTicks);
      tag.m_128405_("FM_DecoyTicks", this.decoyTicks);
      tag.m_128405_("FM_DecoyRearmCd", this.decoyRearmCd);
      tag.m_128379_("FM_DecoySpent", this.decoySpent);
      if (this.decoyMotherId != null) {
         tag.m_128362_("FM_DecoyMother", this.decoyMotherId);
      }

      if (this.boundMotherId != null) {
         tag.m_128362_("FM_BoundMother", this.boundMotherId);
      } else {
         tag.m_128473_("FM_BoundMother");
      }

      this.summonWaves.save(tag);
      tag.m_128405_("FM_FleshPoints", this.fleshPoints);
      this.spire.save(tag);
   }

   /**
    * Missing keys read as 0, false or absent, and counts are clamped to be non-negative. An active
    * decoy window turns glowing back on, and stats are applied last so the attributes reflect the
    * loaded bonuses.
    */
   public void m_7378_(CompoundTag tag) {
      super.m_7378_(tag);
      this.bonusHealth = tag.m_128459_("FM_BonusHealth");
      this.bonusArmor = tag.m_128459_("FM_BonusArmor");
      this.motherCarryTicks = tag.m_128451_("FM_MotherCarryTicks");
      this.fleshPoints = Math.max(0, tag.m_128451_("FM_FleshPoints"));
      this.decoyTicks = Math.max(0, tag.m_128451_("FM_DecoyTicks"));
      this.decoyRearmCd = Math.max(0, tag.m_128451_("FM_DecoyRearmCd"));
      this.decoySpent = tag.m_128471_("FM_DecoySpent");
      this.decoyMotherId = tag.m_128403_("FM_DecoyMother") ? tag.m_128342_("FM_DecoyMother") : null;
      this.boundMotherId = tag.m_128403_("FM_BoundMother") ? tag.m_128342_("FM_BoundMother") : null;
      if (this.decoyTicks > 0) {
         this.m_146915_(true);
      }

      this.summonWaves.load(tag);
      this.spire.load(tag);
      this.applyFleshStats();
   }

   public void setRescueMode(boolean active) {
      this.rescueMode = active;
   }

   public boolean isRescueMode() {
      return this.rescueMode;
   }

   public void setFleeMode(boolean active) {
      this.fleeMode = active;
   }

   public boolean isFleeMode() {
      return this.fleeMode;
   }

   /**
    * Melee is off while rescuing, fleeing or burning; both the attack goal and wall ramming check
    * this.
    */
   public boolean canFightMelee() {
      return !this.rescueMode && !this.fleeMode && !this.m_6060_();
   }

   public boolean isDecoyActive() {
      return this.decoyTicks > 0;
   }

   /**
    * Ready only when the decoy is unspent, no window is running and the rearm pause has ended.
    */
   public boolean decoyReady() {
      return !this.decoySpent && this.decoyTicks <= 0 && this.decoyRearmCd <= 0;
   }

   /**
    * The smaller of 10 and 22% of max health; at a max of 275 that is min(10, 60.5) = 10, and only
    * a max below about 45.5 lowers it.
    */
   public float decoyTriggerHealth() {
      return (float)Math.min(10.0D, (double)(this.m_21233_() * 0.22F));
   }

   /**
    * The smaller of 45% of max health and three times the trigger; at a max of 275 that is
    * min(123.75, 30) = 30.
    */
   public float decoyRearmHealth() {
      return (float)Math.min((double)(this.m_21233_() * 0.45F), (double)this.decoyTriggerHealth() * 3.0D);
   }

   public boolean isMortallyWounded() {
      return this.m_6084_() && this.m_21223_() <= this.decoyTriggerHealth();
   }

   public UUID decoyMotherId() {
      return this.decoyMotherId;
   }

   /**
    * Lasts at least 1 tick even for zero or negative input, marks the decoy spent so decoyReady
    * stays false until it is rearmed, and turns on the glowing flag.
    */
   void beginDecoy(int windowTicks, UUID motherId) {
      this.decoyTicks = Math.max(1, windowTicks);
      this.decoySpent = true;
      this.decoyRearmCd = 0;
      this.decoyMotherId = motherId;
      this.m_146915_(true);
   }

   /**
    * Ends a window early with the same cleanup as natural expiry in tickDecoy, starting the
    * 600-tick rearm pause; glow is cleared only while the maiden is alive.
    */
   void endDecoyWindow() {
      if (this.decoyTicks > 0) {
         this.decoyTicks = 0;
         this.decoyMotherId = null;
         if (this.m_6084_()) {
            this.m_146915_(false);
         }

         this.decoyRearmCd = 600;
      }
   }

   /**
    * One stage advances per tick, in order: the window counts down, then the 600-tick (30 s)
    * pause, then the spent flag clears once health reaches decoyRearmHealth. For example, at a max
    * of 275 the decoy is ready again 600 ticks after the window ends, once health is back to 30.
    */
   private void tickDecoy() {
      if (this.decoyTicks > 0) {
         --this.decoyTicks;
         if (this.decoyTicks == 0) {
            this.decoyMotherId = null;
            if (this.m_6084_()) {
               this.m_146915_(false);
            }

            this.decoyRearmCd = 600;
         }
      } else if (this.decoyRearmCd > 0) {
         --this.decoyRearmCd;
      } else if (this.decoySpent && this.m_6084_() && this.m_21223_() >= this.decoyRearmHealth()) {
         this.decoySpent = false;
      }

   }

   /**
    * True as soon as any passenger is a living, still-riding flesh mother; non-living passengers
    * are skipped.
    */
   public boolean isCarryingMother() {
      Iterator passengers = this.m_20197_().iterator();

      Entity passenger;
      LivingEntity living;
      do {
         do {
            if (!passengers.hasNext()) {
               return false;
            }

            passenger = (Entity)passengers.next();
         } while(!(passenger instanceof LivingEntity));

         living = (LivingEntity)passenger;
      } while(!living.m_20159_() || !living.m_6084_() || !TfthCompat.isFleshMother(living.m_6095_()));

      return true;
   }

   public UUID getBoundMotherId() {
      return this.boundMotherId;
   }

   /**
    * Rejects dead, removed or non-mother entities. A maiden bound to a different mother keeps that
    * binding while the old one can still be found alive, while rebinding to the same mother is
    * allowed. A mother that another living maiden holds is refused.
    */
   public boolean bindToMother(LivingEntity mother) {
      if (mother != null && mother.m_6084_() && !mother.m_213877_() && TfthCompat.isFleshMother(mother.m_6095_())) {
         if (this.boundMotherId != null && !this.boundMotherId.equals(mother.m_20148_()) && this.ownMother() != null) {
            return false;
         } else if (claimedByAnotherMaiden(mother, this)) {
            return false;
         } else {
            this.boundMotherId = mother.m_20148_();
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Resolves the stored id in the server level. Returns null on the client, when the entity isn't
    * loaded, or when it no longer counts as a living flesh mother; the id itself is kept either
    * way.
    */
   public LivingEntity ownMother() {
      if (this.boundMotherId != null && this.m_9236_() instanceof ServerLevel) {
         ServerLevel server = (ServerLevel)this.m_9236_();
         Entity entity = server.m_8791_(this.boundMotherId);
         if (!(entity instanceof LivingEntity)) {
            return null;
         } else {
            LivingEntity mother = (LivingEntity)entity;
            return mother.m_6084_() && !mother.m_213877_() && TfthCompat.isFleshMother(mother.m_6095_()) ? mother : null;
         }
      } else {
         return null;
      }
   }

   /**
    * Searches every loaded entity in the level, skips mothers that other maidens hold or that are
    * seated in any castle, and tries to bind the closest. The candidate is returned even if
    * bindToMother refuses it because this maiden's current mother is still alive.
    */
   public LivingEntity acquireNearestUnclaimedMother() {
      if (this.m_9236_() instanceof ServerLevel) {
         ServerLevel server = (ServerLevel)this.m_9236_();
         LivingEntity best = null;
         double bestDistance = Double.MAX_VALUE;
         List<LivingEntity> mothers = server.m_6443_(LivingEntity.class, EVERYWHERE, (entity) -> {
            return entity.m_6084_() && !entity.m_213877_() && TfthCompat.isFleshMother(entity.m_6095_());
         });
         Iterator candidates = mothers.iterator();

         while(candidates.hasNext()) {
            LivingEntity mother = (LivingEntity)candidates.next();
            if (!claimedByAnotherMaiden(mother, this) && !FleshSpire.seatedInAnyCastle(mother)) {
               double distance = this.m_20280_(mother);
               if (distance < bestDistance) {
                  best = mother;
                  bestDistance = distance;
               }
            }
         }

         if (best != null) {
            this.bindToMother(best);
         }

         return best;
      } else {
         return null;
      }
   }

   /**
    * Walks every loaded maiden in the level, ignoring this one and dead ones, so a mother held by
    * a dead maiden becomes claimable again. Returns false on the client or for a null mother.
    */
   public static boolean claimedByAnotherMaiden(LivingEntity mother, FleshMaidenEntity self) {
      if (mother != null && self.m_9236_() instanceof ServerLevel) {
         ServerLevel server = (ServerLevel)self.m_9236_();
         UUID id = mother.m_20148_();
         Iterator maidens = server.m_45976_(FleshMaidenEntity.class, EVERYWHERE).iterator();

         FleshMaidenEntity other;
         do {
            do {
               do {
                  if (!maidens.hasNext()) {
                     return false;
                  }

                  other = (FleshMaidenEntity)maidens.next();
               } while(other == self);
            } while(!other.m_6084_());
         } while(!id.equals(other.boundMotherId));

         return true;
      } else {
         return false;
      }
   }

   /**
    * Runs every 100 ticks while unbound and tries the nearest living mother within 64 blocks
    * horizontally and 24 vertically. Unlike acquireNearestUnclaimedMother, it does not skip
    * mothers seated in a castle, and bindToMother may still refuse one held by another maiden.
    */
   private void bindNearbyMotherWhenUnbound() {
      if (this.boundMotherId == null && this.m_9236_() instanceof ServerLevel) {
         ServerLevel server = (ServerLevel)this.m_9236_();
         List<LivingEntity> mothers = server.m_6443_(LivingEntity.class, this.m_20191_().m_82377_(64.0D, 24.0D, 64.0D), (entity) -> {
            return entity.m_6084_() && !entity.m_213877_() && TfthCompat.isFleshMother(entity.m_6095_());
         });
         mothers.stream().min(Comparator.comparingDouble(this::m_20280_)).ifPresent(this::bindToMother);
      }
   }

   /**
    * While unbound, tries the first flesh-mother passenger only; if that bind is refused, other
    * passengers are not tried.
    */
   private void bindRiddenMother() {
      if (this.boundMotherId == null) {
         Iterator passengers = this.m_20197_().iterator();

         while(passengers.hasNext()) {
            Entity passenger = (Entity)passengers.next();
            if (passenger instanceof LivingEntity) {
               LivingEntity living = (LivingEntity)passenger;
               if (TfthCompat.isFleshMother(living.m_6095_())) {
                  this.bindToMother(living);
                  return;
               }
            }
         }

      }
   }

   public int getMotherCarryTicks() {
      return this.motherCarryTicks;
   }

   /**
    * The counter is capped at 100000 so that a very long carry cannot overflow it, and it resets
    * to 0 on the first tick without a mother.
    */
   private void tickMotherCarry() {
      if (this.isCarryingMother()) {
         this.bindRiddenMother();
         if (this.motherCarryTicks < 100000) {
            ++this.motherCarryTicks;
         }

      } else {
         this.motherCarryTicks = 0;
      }
   }

   void resetCarryTransfusionCooldown(int intervalTicks) {
      this.carryTransfusionCooldown = intervalTicks;
   }

   void markCarryTransfusionManaged() {
      // Records the mob's own tick count, which isCarryTransfusionManaged compares against.
      this.lastCarryTransfusionManagedTick = this.f_19797_;
   }

   /**
    * Managed means marked within the last 5 ticks. The sentinel means never marked, and a negative
    * age also counts as not managed.
    */
   boolean isCarryTransfusionManaged() {
      if (this.lastCarryTransfusionManagedTick == Integer.MIN_VALUE) {
         return false;
      } else {
         int age = this.f_19797_ - this.lastCarryTransfusionManagedTick;
         return age >= 0 && age <= 5;
      }
   }

   /**
    * Counts down and returns true once when it reaches zero, reloading with the interval; with an
    * interval of 4 it fires on every fifth call.
    */
   boolean advanceCarryTransfusionCooldown(int intervalTicks) {
      if (this.carryTransfusionCooldown > 0) {
         --this.carryTransfusionCooldown;
         return false;
      } else {
         this.carryTransfusionCooldown = intervalTicks;
         return true;
      }
   }

   /**
    * Stops the mother riding, and if it is still a passenger afterwards, detaches it a second way.
    * Both entities are extinguished, and the carry counter resets even when nothing was
    * dismounted.
    */
   private void forceDismountCarriedMother() {
      Iterator passengers = this.m_20197_().iterator();

      while(passengers.hasNext()) {
         Entity passenger = (Entity)passengers.next();
         if (passenger instanceof LivingEntity) {
            LivingEntity living = (LivingEntity)passenger;
            if (living.m_20159_() && TfthCompat.isFleshMother(living.m_6095_())) {
               living.m_8127_();
               if (living.m_20159_()) {
                  living.m_19877_();
               }

               living.m_20095_();
               this.m_20095_();
               FleshMaidenGoals.douseFeedback(this);
            }
         }
      }

      this.motherCarryTicks = 0;
   }

   /**
    * Ends a carry longer than 500 ticks (25 s) unless a wall maneuver is under way. Stall
    * detection runs only when the mob should be moving (burning, fleeing or carrying); otherwise
    * the reference position simply follows the mob, so a later check starts fresh.
    */
   private void antiStallWatchdog() {
      if (!this.m_9236_().m_5776_() && this.m_6084_()) {
         if (this.motherCarryTicks >= 500 && !this.isWallManeuvering()) {
            this.forceDismountCarriedMother();
         }

         boolean shouldMove = this.m_6060_() || this.fleeMode || this.isCarryingMother();
         if (!shouldMove) {
            this.stuckTicks = 0;
            this.lastX = this.m_20185_();
            this.lastY = this.m_20186_();
            this.lastZ = this.m_20189_();
         } else {
            // Movement is the sum of the absolute x, y and z changes since the last tick. After 30
            // consecutive ticks under 0.05, not counting wall maneuvers, any fire is cleared and
            // the mob paths to a flee spot at speed 1.5.
            double moved = Math.abs(this.m_20185_() - this.lastX) + Math.abs(this.m_20186_() - this.lastY) + Math.abs(this.m_20189_() - this.lastZ);
            this.lastX = this.m_20185_();
            this.lastY = this.m_20186_();
            this.lastZ = this.m_20189_();
            if (!(moved > 0.05D) && !this.isWallManeuvering()) {
               ++this.stuckTicks;
               if (this.stuckTicks < 30) {
                  return;
               }

               this.stuckTicks = 0;
               if (this.m_6060_()) {
                  this.m_20095_();
                  FleshMaidenGoals.douseFeedback(this);
               }

               Vec3 spot = FleshMaidenGoals.fleeSpotFrom(this, (LivingEntity)null);
               if (spot != null) {
                  this.m_21573_().m_26519_(spot.f_82479_, spot.f_82480_, spot.f_82481_, 1.5D);
               }

            } else {
               this.stuckTicks = 0;
            }
         }
      }
   }

   /**
    * Riding, swimming, lava, an active flesh phase or noPhysics all reset climb state and skip the
    * rest. A running descent takes the whole tick. Otherwise the perch check may start a descent,
    * the ram steers toward a high target, and climbing begins only after 2 consecutive ticks of
    * horizontal collision. It rises at 0.2, or 0.28 on flesh, for up to 300 ticks unless the
    * target is high, after which it turns into a descent away from the wall.
    */
   private void tickWallClimb() {
      if (this.m_6084_() && !this.m_20159_() && !this.m_20069_() && !this.m_20077_()) {
         if (this.descendQuiet > 0) {
            --this.descendQuiet;
         }

         if (this.phaseTicks <= 0 && !this.f_19794_) {
            if (this.descendTicks > 0) {
               this.tickWallDescend();
            } else {
               this.tickWallPerch();
               if (this.descendTicks > 0) {
                  return;
               }

               this.ramWallForHighTarget();
               if (!this.f_19862_) {
                  this.endWallClimb();
               } else if (++this.pressTicks >= 2) {
                  boolean fleshWall = this.touchingFleshWall();
                  // A maiden carrying a mother may pass through a flesh wall instead of climbing
                  // it; when phasing starts, it replaces climbing for this tick.
                  if (fleshWall && this.tryBeginFleshPhase()) {
                     return;
                  }

                  // Climbing stops when the box shifted 0.3 upward would collide, meaning a
                  // ceiling or overhang blocks the way up.
                  if (!this.m_9236_().m_45756_(this, this.m_20191_().m_82386_(0.0D, 0.3D, 0.0D))) {
                     this.endWallClimb();
                  } else if (this.climbTicks < 300 || this.targetIsHigh()) {
                     Vec3 motion = this.m_20184_();
                     this.m_20334_(motion.f_82479_, fleshWall ? 0.28D : 0.2D, motion.f_82481_);
                     float yawRad = this.m_146908_() * 0.017453292F;
                     // Keeps steering at a point 2 blocks ahead along the current yaw, so the mob
                     // stays pressed into the wall and the collision flag persists; it moves
                     // faster on flesh.
                     this.m_21566_().m_6849_(this.m_20185_() - (double)Mth.m_14031_(yawRad) * 2.0D, this.m_20186_(), this.m_20189_() + (double)Mth.m_14089_(yawRad) * 2.0D, fleshWall ? 1.2D : 1.0D);
                     // Zeroing fall distance every tick means height gained while climbing is not
                     // counted as a fall.
                     this.f_19789_ = 0.0F;
                     this.climbing = true;
                     ++this.climbTicks;
                     if (this.climbTicks == 6) {
                        this.m_9236_().m_5594_((Player)null, this.m_20183_(), SoundEvents.f_12384_, this.m_5720_(), 0.5F, 1.5F);
                     }

                     // Dust appears every fourth climbing tick at a random spot within the body
                     // width; the sound plays once, on the sixth tick.
                     if (this.climbTicks % 4 == 0 && this.m_9236_() instanceof ServerLevel) {
                        ServerLevel server = (ServerLevel)this.m_9236_();
                        double px = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * (double)this.m_20205_();
                        double pz = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * (double)this.m_20205_();
                        server.m_8767_(CLIMB_DUST, px, this.m_20186_() + 0.3D + this.f_19796_.m_188500_(), pz, 2, 0.0D, 0.0D, 0.0D, 0.01D);
                     }

                  } else {
                     // The normal points toward the solid side, so its negation leads away from
                     // the wall; with no wall found, the look vector is used instead.
                     Vec3 wallSide = this.pressedWallNormal();
                     this.beginWallDescent(wallSide == null ? this.m_20154_() : wallSide.m_82548_());
                  }
               }
            }
         } else {
            this.endWallClimb();
         }
      } else {
         this.endWallClimb();
      }
   }

   /**
    * Acts only when melee is allowed, no decoy is running, and the target is at least 1.2 blocks
    * higher and horizontally between about 0.71 and 24 blocks away (squared range 0.5 to 576). It
    * steers only once navigation is done, aiming at the target's x and z at the maiden's own
    * height, so it presses into the wall below the target and starts climbing.
    */
   private void ramWallForHighTarget() {
      if (this.canFightMelee() && !this.isDecoyActive()) {
         LivingEntity target = this.m_5448_();
         if (target != null && target.m_6084_()) {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            double distSqr = dx * dx + dz * dz;
            if (!(target.m_20186_() - this.m_20186_() < 1.2D) && !(distSqr > 576.0D) && !(distSqr < 0.5D)) {
               if (!this.m_21573_().m_26571_()) {
                  return;
               }

               this.m_21566_().m_6849_(target.m_20185_(), this.m_20186_(), target.m_20189_(), 1.0D);
            }

         }
      }
   }

   /**
    * Checks the four horizontal neighbours from foot level up to the rounded-up height, inclusive,
    * so a height of 2 tests three layers. It matches the mod's three flesh blocks, plus the parent
    * flesh block when one is defined.
    */
   private boolean touchingFleshWall() {
      Block parentFlesh = FleshInfection.targetFleshBlock();
      BlockPos pos = this.m_20183_();
      int height = (int)Math.ceil((double)this.m_20206_());

      for(int dy = 0; dy <= height; ++dy) {
         BlockPos[] sides = CLIMB_SIDES;
         int sideCount = sides.length;

         for(int s = 0; s < sideCount; ++s) {
            BlockPos side = sides[s];
            Block block = this.m_9236_().m_8055_(pos.m_121955_(side).m_6630_(dy)).m_60734_();
            if (block == GeneratedMod.FLESH_SOIL.get() || block == GeneratedMod.FLESH_LOG.get() || block == GeneratedMod.FLESH_LEAVES.get() || parentFlesh != null && block == parentFlesh) {
               return true;
            }
         }
      }

      return false;
   }

   private void endWallClimb() {
      this.climbing = false;
      this.climbTicks = 0;
      this.pressTicks = 0;
   }

   public boolean isClimbingWall() {
      return this.climbing;
   }

   /**
    * A live target not more than 0.4 below the maiden counts as high, so a target on the same
    * level keeps climbing going past the 300-tick limit.
    */
   private boolean targetIsHigh() {
      LivingEntity target = this.m_5448_();
      return target != null && target.m_6084_() && target.m_20186_() > this.m_20186_() - 0.4D;
   }

   /**
    * Checks the sides in the fixed order +x, -x, +z, -z and returns the first with a solid block,
    * so when several sides touch walls, the earliest in that order wins.
    */
   private Vec3 pressedWallNormal() {
      BlockPos pos = this.m_20183_();
      int height = (int)Math.ceil((double)this.m_20206_());
      BlockPos[] sides = CLIMB_SIDES;
      int sideCount = sides.length;

      for(int s = 0; s < sideCount; ++s) {
         BlockPos side = sides[s];

         for(int dy = 0; dy <= height; ++dy) {
            if (this.m_9236_().m_8055_(pos.m_121955_(side).m_6630_(dy)).m_280555_()) {
               return new Vec3((double)side.m_123341_(), 0.0D, (double)side.m_123343_());
            }
         }
      }

      return null;
   }

   /**
    * Returns the gap from the feet down to the top of the first solid block, including the
    * fractional part of y; it returns -1 when nothing solid is within maxBlocks or an unloaded
    * block is reached. For example, at y 70.4 over solid ground at 67, dy 3 hits, giving 2 + 0.4 =
    * 2.4.
    */
   private double heightBelowFeet(int maxBlocks) {
      Level level = this.m_9236_();
      BlockPos feet = this.m_20183_();
      double partial = this.m_20186_() - Math.floor(this.m_20186_());

      for(int dy = 1; dy <= maxBlocks; ++dy) {
         BlockPos probe = feet.m_6625_(dy);
         if (!level.m_46749_(probe)) {
            return -1.0D;
         }

         if (level.m_8055_(probe).m_280555_()) {
            return (double)(dy - 1) + partial;
         }
      }

      return -1.0D;
   }

   /**
    * Runs every 20 ticks once the post-descent quiet period is over, and only when grounded, not
    * against a wall, without a high target and with navigation idle. The direction is chosen in
    * order: toward a target more than 1 block below, then toward a lower spire sanctum while
    * carrying a mother, then the deepest edge around. Each choice needs a drop of at least 2.
    */
   private void tickWallPerch() {
      if (this.descendQuiet <= 0) {
         if (--this.perchCd <= 0) {
            this.perchCd = 20;
            if (this.m_20096_() && !this.f_19862_) {
               if (this.targetIsHigh()) {
                  return;
               }

               if (!this.m_21573_().m_26571_()) {
                  return;
               }

               Vec3 dir = null;
               LivingEntity target = this.m_5448_();
               if (target != null && target.m_20186_() < this.m_20186_() - 1.0D) {
                  dir = this.edgeToward(target.m_20185_() - this.m_20185_(), target.m_20189_() - this.m_20189_());
               }

               if (dir == null && this.isCarryingMother()) {
                  BlockPos sanctum = this.spire().sanctumStand();
                  if (sanctum != null && (double)sanctum.m_123342_() < this.m_20186_() - 1.0D) {
                     dir = this.edgeToward((double)sanctum.m_123341_() + 0.5D - this.m_20185_(), (double)sanctum.m_123343_() + 0.5D - this.m_20189_());
                  }
               }

               if (dir == null) {
                  dir = this.bestDropSide();
               }

               if (dir != null) {
                  this.beginWallDescent(dir);
               }

            }
         }
      }
   }

   /**
    * A direction with no horizontal length gives null; otherwise the normalized direction is
    * returned only when its edge drop is at least 2.
    */
   private Vec3 edgeToward(double dx, double dz) {
      Vec3 flat = new Vec3(dx, 0.0D, dz);
      if (flat.m_82556_() < 1.0E-4D) {
         return null;
      } else {
         Vec3 dir = flat.m_82541_();
         return this.edgeDrop(dir) >= 2.0D ? dir : null;
      }
   }

   /**
    * Looks one block ahead by rounding the direction, so (0.707, 0.707) reaches the diagonal
    * neighbour (1, 1). That block and the one above it must be non-solid so there is room to step
    * out, and the block 24 below must be loaded. The drop is measured as in heightBelowFeet; no
    * floor within 24, a floor made of the hazard block, or any failed check returns 0.
    */
   private double edgeDrop(Vec3 dir) {
      Level level = this.m_9236_();
      BlockPos feet = this.m_20183_();
      BlockPos ahead = feet.m_7918_((int)Math.round(dir.f_82479_), 0, (int)Math.round(dir.f_82481_));
      if (!ahead.equals(feet) && level.m_46749_(ahead) && level.m_46749_(ahead.m_6625_(24))) {
         if (!level.m_8055_(ahead).m_280555_() && !level.m_8055_(ahead.m_7494_()).m_280555_()) {
            double partial = this.m_20186_() - Math.floor(this.m_20186_());

            for(int dy = 1; dy <= 24; ++dy) {
               BlockPos probe = ahead.m_6625_(dy);
               BlockState floor = level.m_8055_(probe);
               if (floor.m_280555_()) {
                  if (floor.m_60734_() == Blocks.f_49991_) {
                     return 0.0D;
                  }

                  return (double)(dy - 1) + partial;
               }
            }

            return 0.0D;
         } else {
            return 0.0D;
         }
      } else {
         return 0.0D;
      }
   }

   /**
    * Tries 8 directions 45° apart and keeps the one with the largest drop of at least 2; on a tie,
    * the earlier direction stays, and with no drop it returns null.
    */
   private Vec3 bestDropSide() {
      Vec3 best = null;
      double bestDrop = 0.0D;

      for(int i = 0; i < 8; ++i) {
         double angle = (double)i * 0.7853981633974483D;
         Vec3 dir = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
         double drop = this.edgeDrop(dir);
         if (drop >= 2.0D && drop > bestDrop) {
            bestDrop = drop;
            best = dir;
         }
      }

      return best;
   }

   /**
    * Flattens the requested direction and, if it has no horizontal length, falls back to the look
    * vector and then to +x. It starts a 200-tick descent, clears climb state, stops navigation so
    * pathing does not steer against the scripted motion, and turns to face the direction.
    */
   private void beginWallDescent(Vec3 dir) {
      Vec3 flat = new Vec3(dir.f_82479_, 0.0D, dir.f_82481_);
      if (flat.m_82556_() < 1.0E-4D) {
         Vec3 look = this.m_20154_();
         flat = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
      }

      if (flat.m_82556_() < 1.0E-4D) {
         flat = new Vec3(1.0D, 0.0D, 0.0D);
      }

      this.descendDir = flat.m_82541_();
      this.descendTicks = 200;
      this.descendStuck = 0;
      this.endWallClimb();
      this.m_21573_().m_26573_();
      this.f_19789_ = 0.0F;
      this.faceTowards(this.descendDir);
      if (this.m_9236_() instanceof ServerLevel) {
         ServerLevel server = (ServerLevel)this.m_9236_();
         server.m_8767_(CLIMB_DUST, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 10, 0.3D, 0.5D, 0.3D, 0.01D);
      }

      this.m_9236_().m_5594_((Player)null, this.m_20183_(), SoundEvents.f_12384_, this.m_5720_(), 0.4F, 0.7F);
   }

   /**
    * Drives at 0.24 along descendDir each tick and clamps vertical speed to between -0.32 and
    * 0.05, so the mob glides down instead of free-falling while fall distance stays zero. It ends
    * on reaching the ground or after 200 ticks.
    */
   private void tickWallDescend() {
      this.f_19789_ = 0.0F;
      Vec3 motion = this.m_20184_();
      double vy = Mth.m_14008_(motion.f_82480_, -0.32D, 0.05D);
      this.m_20334_(this.descendDir.f_82479_ * 0.24D, vy, this.descendDir.f_82481_ * 0.24D);
      this.faceTowards(this.descendDir);
      if (this.m_20096_()) {
         this.endWallDescent();
      } else {
         // After 40 ticks pressed against something it tries a teleport to the floor below; if
         // that fails, the counter restarts at 20, so the next try comes 20 ticks later.
         if (this.f_19862_) {
            ++this.descendStuck;
            if (this.descendStuck >= 40) {
               this.descendStuck = 0;
               if (!this.teleportDownToFloor()) {
                  this.descendStuck = 20;
               }
            }
         } else {
            this.descendStuck = 0;
         }

         --this.descendTicks;
         if (this.descendTicks <= 0) {
            this.endWallDescent();
         }

      }
   }

   /**
    * The 100 quiet ticks stop tickWallPerch from starting another descent right after landing.
    */
   private void endWallDescent() {
      this.descendTicks = 0;
      this.descendStuck = 0;
      this.descendQuiet = 100;
   }

   /**
    * Scans up to 32 blocks straight down for the first solid block. It fails on an unloaded block,
    * a floor made of the hazard block, or when FleshEntombGuard reports that the body does not fit
    * on top. On success it centres the mob on the block, zeroes velocity and resets fall distance,
    * so the drop causes no damage.
    */
   private boolean teleportDownToFloor() {
      if (this.m_9236_() instanceof ServerLevel) {
         ServerLevel server = (ServerLevel)this.m_9236_();
         BlockPos feet = this.m_20183_();

         for(int dy = 1; dy <= 32; ++dy) {
            BlockPos probe = feet.m_6625_(dy);
            if (!server.m_46749_(probe)) {
               return false;
            }

            BlockState floor = server.m_8055_(probe);
            if (floor.m_280555_()) {
               if (floor.m_60734_() == Blocks.f_49991_) {
                  return false;
               }

               BlockPos stand = probe.m_7494_();
               if (!FleshEntombGuard.spotFits(server, this, stand)) {
                  return false;
               }

               this.m_6021_((double)stand.m_123341_() + 0.5D, (double)stand.m_123342_(), (double)stand.m_123343_() + 0.5D);
               this.m_20256_(Vec3.f_82478_);
               this.m_183634_();
               server.m_8767_(CLIMB_DUST, this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_(), 8, 0.3D, 0.3D, 0.3D, 0.01D);
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * atan2(-x, z) in degrees matches the facing vector (-sin yaw, cos yaw) used elsewhere, and the
    * wrapped difference turns the short way; for example, going from 170° to -170° rotates +20°
    * rather than -340°.
    */
   private void faceTowards(Vec3 dir) {
      float want = (float)Math.toDegrees(Mth.m_14136_(-dir.f_82479_, dir.f_82481_));
      this.m_146922_(this.m_146908_() + Mth.m_14177_(want - this.m_146908_()));
   }

   /**
    * Only while carrying a mother, off cooldown and not already phasing. It needs a direction
    * blocked by flesh and a tunnel that stays within flesh and opens onto a clear cell within 8
    * steps. The cooldown grows with depth at 240 + 8 per block, so 3 blocks give 264, and
    * noPhysics lets the mob pass through blocks for up to 90 ticks.
    */
   private boolean tryBeginFleshPhase() {
      if (this.isCarryingMother() && this.phaseCd <= 0 && this.phaseTicks <= 0) {
         if (this.m_9236_() instanceof ServerLevel) {
            ServerLevel server = (ServerLevel)this.m_9236_();
            Vec3 dir = this.fleshBlockedAheadDir();
            if (dir == null) {
               return false;
            } else {
               int depth = this.fleshTunnelDepth(dir);
               if (depth < 0) {
                  return false;
               } else {
                  this.phaseDir = dir;
                  this.phaseTicks = 90;
                  this.phaseCd = 240 + depth * 8;
                  this.f_19794_ = true;
                  this.endWallClimb();
                  this.m_21573_().m_26573_();
                  server.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 0.8D, this.m_20189_(), 24, 0.4D, 0.6D, 0.4D, 0.05D);
                  server.m_8767_(CLIMB_DUST, this.m_20185_(), this.m_20186_() + 0.4D, this.m_20189_(), 18, 0.35D, 0.5D, 0.35D, 0.02D);
                  server.m_5594_((Player)null, this.m_20183_(), SoundEvents.f_12390_, this.m_5720_(), 0.7F, 0.5F);
                  return true;
               }
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * First takes any side touching flesh, in the order +x, -x, +z, -z. Failing that, among 8
    * directions it keeps the one most aligned with the look vector whose neighbour column holds
    * flesh, and it needs a dot product above 0.3, which is within about 72° of facing.
    */
   private Vec3 fleshBlockedAheadDir() {
      Level level = this.m_9236_();
      BlockPos pos = this.m_20183_();
      int height = (int)Math.ceil((double)this.m_20206_());
      BlockPos[] sides = CLIMB_SIDES;
      int sideCount = sides.length;

      int i;
      int dy;
      for(i = 0; i < sideCount; ++i) {
         BlockPos side = sides[i];

         for(dy = 0; dy <= height; ++dy) {
            if (TfthCompat.isFleshTerritory(level.m_8055_(pos.m_121955_(side).m_6630_(dy)))) {
               return new Vec3((double)side.m_123341_(), 0.0D, (double)side.m_123343_());
            }
         }
      }

      Vec3 look = this.m_20154_();
      Vec3 best = null;
      double bestDot = 0.3D;

      for(i = 0; i < 8; ++i) {
         double angle = (double)i * 0.7853981633974483D;
         Vec3 dir = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
         double dot = dir.f_82479_ * look.f_82479_ + dir.f_82481_ * look.f_82481_;
         if (!(dot <= bestDot)) {
            BlockPos probe = pos.m_7918_((int)Math.round(dir.f_82479_), 0, (int)Math.round(dir.f_82481_));
            if (!probe.equals(pos)) {
               for(dy = 0; dy <= height; ++dy) {
                  if (TfthCompat.isFleshTerritory(level.m_8055_(probe.m_6630_(dy)))) {
                     bestDot = dot;
                     best = dir;
                     break;
                  }
               }
            }
         }
      }

      return best;
   }

   /**
    * Walks up to 8 cells along the rounded direction and checks the two-block column at each. A
    * solid block that isn't flesh, an unloaded cell, or 8 flesh columns in a row returns -1. The
    * first column with nothing solid ends the tunnel; it fails at step 1 or when that cell is the
    * hazard block, and otherwise returns step - 1. For example, flesh at steps 1 and 2 and open
    * space at step 3 gives 2.
    */
   private int fleshTunnelDepth(Vec3 dir) {
      Level level = this.m_9236_();
      BlockPos pos = this.m_20183_();
      int ox = (int)Math.round(dir.f_82479_);
      int oz = (int)Math.round(dir.f_82481_);

      for(int step = 1; step <= 8; ++step) {
         BlockPos cell = pos.m_7918_(ox * step, 0, oz * step);
         if (level.m_46749_(cell) && level.m_46749_(cell.m_7494_())) {
            boolean fleshHere = false;

            for(int dy = 0; dy <= 1; ++dy) {
               BlockState state = level.m_8055_(cell.m_6630_(dy));
               if (state.m_280555_()) {
                  if (!TfthCompat.isFleshTerritory(state)) {
                     return -1;
                  }

                  fleshHere = true;
               }
            }

            if (!fleshHere) {
               if (step == 1) {
                  return -1;
               } else if (level.m_8055_(cell).m_60734_() == Blocks.f_49991_) {
                  return -1;
               } else {
                  return step - 1;
               }
            }
         } else {
            return -1;
         }
      }

      return -1;
   }

   /**
    * The cooldown counts down every tick. Riding, water, lava or a zero direction end a phase
    * without arrival effects. When the timer runs out while the body is still inside flesh it is
    * extended by 10 ticks, so the mob is not left embedded. Vertical motion is held at 0 inside
    * flesh and limited to falling no faster than 0.2 outside; the phase ends with arrival effects
    * once neither the body nor the block ahead is flesh.
    */
   private void tickFleshPhase() {
      if (this.phaseCd > 0) {
         --this.phaseCd;
      }

      if (this.phaseTicks > 0 || this.f_19794_) {
         if (this.m_6084_() && !this.m_20159_() && !this.m_20069_() && !this.m_20077_()) {
            if (this.phaseDir.m_82556_() < 1.0E-4D) {
               this.endFleshPhase(false);
            } else {
               --this.phaseTicks;
               boolean inMeat = this.bodyTouchesFlesh();
               boolean aheadMeat = this.fleshAhead(this.phaseDir);
               if (this.phaseTicks <= 0 && inMeat) {
                  this.phaseTicks = 10;
               }

               if (this.phaseTicks > 0 && (inMeat || aheadMeat)) {
                  this.f_19794_ = true;
                  this.f_19789_ = 0.0F;
                  double vy = inMeat ? 0.0D : Math.max(this.m_20184_().f_82480_, -0.2D);
                  this.m_20334_(this.phaseDir.f_82479_ * 0.3D, vy, this.phaseDir.f_82481_ * 0.3D);
                  this.faceTowards(this.phaseDir);
                  if (this.phaseTicks % 3 == 0 && this.m_9236_() instanceof ServerLevel) {
                     ServerLevel server = (ServerLevel)this.m_9236_();
                     server.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 0.6D, this.m_20189_(), 6, 0.3D, 0.5D, 0.3D, 0.02D);
                     server.m_8767_(CLIMB_DUST, this.m_20185_(), this.m_20186_() + 0.3D, this.m_20189_(), 4, 0.3D, 0.4D, 0.3D, 0.01D);
                  }

               } else {
                  this.endFleshPhase(true);
               }
            }
         } else {
            this.endFleshPhase(false);
         }
      }
   }

   /**
    * noPhysics is cleared in every case. After an arrival in mid-air with no descent already
    * running, a gap of more than 1.5 below starts a descent along the phase direction; an unknown
    * gap (-1) does not.
    */
   private void endFleshPhase(boolean arrived) {
      this.phaseTicks = 0;
      this.f_19794_ = false;
      if (arrived && this.m_9236_() instanceof ServerLevel) {
         ServerLevel server = (ServerLevel)this.m_9236_();
         server.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 0.6D, this.m_20189_(), 16, 0.35D, 0.55D, 0.35D, 0.04D);
         server.m_5594_((Player)null, this.m_20183_(), SoundEvents.f_12388_, this.m_5720_(), 0.6F, 1.2F);
      }

      if (arrived && this.m_6084_() && !this.m_20096_() && this.descendTicks <= 0) {
         double drop = this.heightBelowFeet(12);
         if (drop > 1.5D) {
            this.beginWallDescent(this.phaseDir);
         }
      }

   }

   /**
    * Covers every block the bounding box overlaps, with each face pulled in by 0.02 so blocks that
    * only touch the surface do not count.
    */
   private boolean bodyTouchesFlesh() {
      AABB box = this.m_20191_();
      int minX = Mth.m_14107_(box.f_82288_ + 0.02D);
      int maxX = Mth.m_14107_(box.f_82291_ - 0.02D);
      int minY = Mth.m_14107_(box.f_82289_ + 0.02D);
      int maxY = Mth.m_14107_(box.f_82292_ - 0.02D);
      int minZ = Mth.m_14107_(box.f_82290_ + 0.02D);
      int maxZ = Mth.m_14107_(box.f_82293_ - 0.02D);

      for(int y = minY; y <= maxY; ++y) {
         for(int z = minZ; z <= maxZ; ++z) {
            for(int x = minX; x <= maxX; ++x) {
               if (TfthCompat.isFleshTerritory(this.m_9236_().m_8055_(new BlockPos(x, y, z)))) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Scans the column ahead from the bottom up: a solid block that isn't flesh, found before any
    * flesh, means blocked, and the first flesh block means true. A direction that rounds to the
    * mob's own block returns false.
    */
   private boolean fleshAhead(Vec3 dir) {
      BlockPos pos = this.m_20183_();
      BlockPos ahead = pos.m_7918_((int)Math.round(dir.f_82479_), 0, (int)Math.round(dir.f_82481_));
      if (ahead.equals(pos)) {
         return false;
      } else {
         int height = (int)Math.ceil((double)this.m_20206_());
         Level level = this.m_9236_();

         for(int dy = 0; dy <= height; ++dy) {
            BlockState state = level.m_8055_(ahead.m_6630_(dy));
            if (state.m_280555_() && !TfthCompat.isFleshTerritory(state)) {
               return false;
            }

            if (TfthCompat.isFleshTerritory(state)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Always false in water or lava. True while climbing, descending, phasing or with noPhysics;
    * otherwise true when airborne with more than 1.5 blocks below or no floor found within 6. The
    * watchdog uses this to leave the carry fuse and the stall counter alone during these moves.
    */
   public boolean isWallManeuvering() {
      if (!this.m_20069_() && !this.m_20077_()) {
         if (!this.climbing && this.descendTicks <= 0 && this.phaseTicks <= 0 && !this.f_19794_) {
            if (!this.m_20096_()) {
               double below = this.heightBelowFeet(6);
               return below < 0.0D || below > 1.5D;
            } else {
               return false;
            }
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Refuses the compat infection and decomposition effects outright; every other effect goes
    * through the normal path.
    */
   public boolean m_147207_(MobEffectInstance effectInstance, Entity cause) {
      if (effectInstance != null) {
         MobEffect infection = TfthCompat.infectionEffect();
         MobEffect decomposition = TfthCompat.decompositionEffect();
         if (infection != null && effectInstance.m_19544_() == infection || decomposition != null && effectInstance.m_19544_() == decomposition) {
            return false;
         }
      }

      return super.m_147207_(effectInstance, cause);
   }

   /**
    * Damage from flesh kin and bone spikes is always ignored; everything else is decided by the
    * superclass.
    */
   public boolean m_6673_(DamageSource source) {
      return !TfthCompat.isFleshKinDamage(source) && !TfthCompat.isBoneSpikeDamage(source) ? super.m_6673_(source) : true;
   }

   /**
    * Entity types that belong to the parent mod are never valid attack types; all others are
    * decided by the superclass.
    */
   public boolean m_6549_(EntityType<?> type) {
      return TfthCompat.belongsToParent(type) ? false : super.m_6549_(type);
   }

   protected SoundEvent m_7975_(DamageSource damageSource) {
      return SoundEvents.f_11915_;
   }

   protected SoundEvent m_5592_() {
      return SoundEvents.f_11910_;
   }

   static {
      EVERYWHERE = new AABB(-3.0E7D, -3.0E7D, -3.0E7D, 3.0E7D, 3.0E7D, 3.0E7D);
   }

   /**
    * Melee goal built with the follow-even-if-unseen flag and gated by canFightMelee both when
    * starting and when continuing, so a maiden that starts fleeing, rescuing or burning drops out
    * mid-fight.
    */
   private static final class FleshMaidenAttackGoal extends MeleeAttackGoal {
      private final FleshMaidenEntity maiden;

      FleshMaidenAttackGoal(FleshMaidenEntity mob) {
         super(mob, 1.0D, true);
         this.maiden = mob;
      }

      public boolean m_8036_() {
         return this.maiden.canFightMelee() && super.m_8036_();
      }

      public boolean m_8045_() {
         return this.maiden.canFightMelee() && super.m_8045_();
      }

      /**
       * The swing animation is triggered on the attack timer alone; the superclass call that
       * follows checks reach and performs the hit.
       */
      protected void m_6739_(LivingEntity target, double squaredDistance) {
         if (this.m_25564_()) {
            this.maiden.triggerAttackAnimation();
         }

         super.m_6739_(target, squaredDistance);
      }
   }
}
