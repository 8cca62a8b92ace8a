/*
 * Server-side logic for a boss mob, plus the client-side pose timing its renderer reads. Each
 * incoming hit passes immunity checks, a fixed resistance per damage category, an adaptive
 * per-category reduction and a cap of 3% of maximum health; while the shell shield is up, the
 * damage is banked instead and later fired back at each attacker as orbs. A timed card draw feeds
 * a bounded queue that the tick drains, casting skills that spawn separate skill entities and set
 * busy flags, which are released through the public setters. After construction, health changes
 * only through writeHealth, and death, the dying pose and removal are refused unless
 * legitimateDeath has been set. A remembered safe position is used to teleport the boss back when
 * it falls below the world, and the per-fight state is saved to and restored from NBT.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.item.ChiyouSwordItem;
import cn.ixvemex.generated.bossboss1pngbossbos.item.PurpleSwordItem;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.ForgeEventFactory;

public final class NailongBeast extends PathfinderMob {
    /**
     * Forge's is_magic damage-type tag, used only by classify to put tagged damage in the MAGIC
     * category.
     */
    private static final TagKey<DamageType> MAGIC = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("forge", "is_magic"));
    /**
     * Damage types with this tag are always refused by blocksDamage.
     */
    private static final TagKey<DamageType> FORCED = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("boss_boss_1_png_boss_bos", "nailong_forced_removal"));
    /**
     * The slam runs for 22 ticks, and landSlam fires when the countdown reaches SLAM_IMPACT, which
     * is 12 ticks after the slam starts.
     */
    public static final int SLAM_TOTAL = 22;
    public static final int SLAM_IMPACT = 10;
    /**
     * Synced flag that the server sets for the length of a slam; clients start their own countdown
     * when they see it turn true.
     */
    private static final EntityDataAccessor<Boolean> DATA_SLAMMING = SynchedEntityData.m_135353_(NailongBeast.class, EntityDataSerializers.f_135035_);
    /**
     * Synced roar pose (0, 1 or 2), written only on the server by setRoarPose and read by the
     * client in m_8119_.
     */
    private static final EntityDataAccessor<Integer> DATA_ROAR = SynchedEntityData.m_135353_(NailongBeast.class, EntityDataSerializers.f_135028_);

    /**
     * Once set, the inherited health setter (m_21153_) ignores every call, so health changes only
     * through writeHealth; forcePurge clears it.
     */
    private boolean healthGuard;
    /**
     * True only while the inherited tick runs, so m_20256_ can tell the boss's own motion from
     * motion pushed in from outside.
     */
    private boolean insideTick;
    /**
     * Set only when health reaches zero through m_6475_, purpleTrueDamage, forcePurge or a loaded
     * save; death and removal are refused while it is false.
     */
    private boolean legitimateDeath;
    /**
     * Keeps the freedom watch drop to one per boss, including across a save and reload.
     */
    private boolean watchHalfDropped;
    /**
     * Client-only copy of the slam flag from the previous tick, used to detect the moment the flag
     * turns on.
     */
    private boolean wasSlamming;
    /**
     * Slam countdown; on the server it goes from 22 to 0, and clients run their own copy from the
     * synced flag.
     */
    private int slamTicks;
    /**
     * Value of slamTicks before this tick's update, so getSlamTime can interpolate between two
     * ticks.
     */
    private int slamO;
    /**
     * Game time of the last explosion hit; motion set during that same tick is rejected by
     * m_20256_.
     */
    private long explosionMotionLock = Long.MIN_VALUE;
    /**
     * Last standing spot that passed isSafe, sampled every 20 ticks while the boss is on the
     * ground.
     */
    private Vec3 safePosition;
    /**
     * True while returnToSafety found nowhere to stand and left the boss hovering without gravity;
     * it retries every 40 ticks.
     */
    private boolean waitingForGround;
    /**
     * UUID of the only entity that m_6710_ will accept as a target, valid while retaliationTicks
     * is positive.
     */
    private UUID retaliateAgainst;
    private int retaliationTicks;

    // ====== 蛋壳护盾：期间伤害按攻击者与伤害类型记入反弹池而不扣血，护盾结束或重新施放时反弹给攻击者 ======
    private int shieldTicks;
    /**
     * Attacker UUID mapped to damage type id mapped to banked damage; both maps keep insertion
     * order, so orbs are fired in the order attackers first hit the shield.
     */
    private final LinkedHashMap<UUID, LinkedHashMap<String, Float>> reflectedPacks =
            new LinkedHashMap<>();

    // ====== 奈龙技能抽卡 ======
    public static final int CARD_SHIELD = 0;
    /**
     * Card ids double as indices in drawWeightedCard's loop, so they must stay 0 to CARD_COUNT-1
     * with no gaps.
     */
    public static final int CARD_BREATH = 1;
    public static final int CARD_QUAKE = 2;
    public static final int CARD_PALM = 3;
    public static final int CARD_GOLD = 4;
    public static final int CARD_ROAR = 5;
    public static final int CARD_SOUL = 6;
    public static final int CARD_COUNT = 7;
    /**
     * Counts down only while a live target exists; it is reset to 200 whenever there is none.
     */
    private int drawTimer = 200;
    /**
     * Number of draws since the last forced gold card; it reaches 40 and is then reset to 0.
     */
    private int drawCount;
    /**
     * Pending card ids in draw order, capped at 8 by queueSkill.
     */
    private final ArrayDeque<Integer> skillQueue = new ArrayDeque<>();
    /** 连续战斗判定：最后一次交战时刻与本段战斗的起始时刻。 */
    private long combatLastGame = -1L;
    /**
     * Both values are -1 until the first markCombat call.
     */
    private long combatSinceGame = -1L;
    // ====== 施法前摇：期间受到的伤害 ×0.8 ======
    private int castingTicks;
    // ====== 无敌时间：每 300 tick 获得 20 tick，期间只有赤幽/紫剑伤害生效 ======
    private int invulnTicks;

    // ====== 伤害自适应：同类伤害连续承受 120 tick 后每 40 tick 加一层 -10%（最低 10%），停止承伤后逐层消退 ======
    public enum DmgCat { MAGIC, PROJECTILE, MELEE, EXPLOSION, OTHER }

    /**
     * Per-category adaptation state: the start of the current hit streak, the last hit, the next
     * decay time, the current layers and the layers already granted in this streak.
     */
    private static final class Adapt {
        long firstHit = -1L;
        long lastHit = -1L;
        long nextDecay = -1L;
        int layers;
        int earnedInStreak;
    }

    /**
     * Indexed by DmgCat ordinal; the constructor fills every slot before any damage can arrive.
     */
    private final Adapt[] adapts = new Adapt[DmgCat.values().length];

    // ====== 狂怒 ======
    /** 狂怒剩余时间（320 tick）：期间近战伤害 ×1.8。 */
    private int wrathTicks;

    // ====== 技能占用状态 ======
    /** 大破格巨手施放中：停止寻路与移动。 */
    private boolean palmBusy;
    /** 炼狱刀光施放中：停止寻路与移动。 */
    private boolean roarBusy;
    /** 魔龙杀身引导中：停止寻路与移动。 */
    private boolean soulBusy;
    /** 客户端同步的炼狱刀光姿态：0 无、1 抬头蓄力、2 张口。 */
    private int roarStateClient;
    /** 客户端炼狱刀光姿态计时，姿态切换时归零。 */
    private int roarTicks;
    /**
     * Value of roarTicks before this tick's increment, used to interpolate the head tilt.
     */
    private int roarO;
    // ====== Boss 血条（服务端）======
    private final ServerBossEvent bossEvent = new ServerBossEvent(Component.m_237115_("entity.boss_boss_1_png_boss_bos.nailong_huhushi"), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Weights are relative: with six cards at 10 and the soul card at 9, the soul card comes up 9
     * times in 69 draws.
     */
    private static final int SOUL_WEIGHT = 9;
    private static final int NORMAL_WEIGHT = 10;

    /**
     * The constructor sets health to maximum through the inherited setter before healthGuard is
     * turned on; after this point only writeHealth can change health. Regeneration is applied only
     * on the server.
     */
    public NailongBeast(EntityType<? extends NailongBeast> type, Level level) {
        super((EntityType) type, level);
        for (int i = 0; i < adapts.length; i++) adapts[i] = new Adapt();
        m_21530_();
        super.m_21153_(this.m_21233_());
        healthGuard = true;
        if (!level.f_46443_) {
            ensureRegeneration();
        }
    }

    /**
     * Base values for the vanilla attributes, plus the four NailongContent attributes that queries
     * for health, armor and knockback resistance are redirected to.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 2000.0)
                .m_22268_(Attributes.f_22284_, 111.0)
                .m_22268_(Attributes.f_22281_, 42.0)
                .m_22268_(Attributes.f_22278_, 255.0)
                .m_22268_(Attributes.f_22279_, 0.5)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(NailongContent.HEALTH.get(), 2000.0)
                .m_22268_(NailongContent.ARMOR.get(), 111.0)
                .m_22268_(NailongContent.KNOCKBACK.get(), 255.0)
                .m_22268_(NailongContent.EXPLOSION_KNOCKBACK.get(), 255.0);
    }

    /**
     * Redirects the three vanilla attributes that createAttributes mirrors into HEALTH, ARMOR and
     * KNOCKBACK; every other attribute is returned unchanged. EXPLOSION_KNOCKBACK has no vanilla
     * counterpart here.
     */
    private Attribute mapped(Attribute attribute) {
        if (attribute == Attributes.f_22276_) return NailongContent.HEALTH.get();
        if (attribute == Attributes.f_22284_) return NailongContent.ARMOR.get();
        if (attribute == Attributes.f_22278_) return NailongContent.KNOCKBACK.get();
        return attribute;
    }

    /**
     * Lookups of the instance itself are redirected too, so code that changes the vanilla health,
     * armor or knockback modifiers changes the boss's own attributes instead.
     */
    @Override
    public AttributeInstance m_21051_(Attribute attribute) {
        return super.m_21051_(mapped(attribute));
    }

    @Override
    public double m_21133_(Attribute attribute) {
        // 对原版生命/护甲/击退抗性的查询转到奈龙自己的属性
        return super.m_21133_(mapped(attribute));
    }

    /**
     * The Holder overload unwraps the attribute and goes through the mapped lookup above, so both
     * call forms agree.
     */
    public double m_246858_(Holder<Attribute> attribute) {
        return m_21133_(attribute.m_203334_());
    }

    /**
     * Base-value reads follow the same redirection as value reads.
     */
    @Override
    public double m_21172_(Attribute attribute) {
        return super.m_21172_(mapped(attribute));
    }

    public double m_245892_(Holder<Attribute> attribute) {
        return m_21172_(attribute.m_203334_());
    }

    /**
     * Registers the two synced entries with their idle defaults: not slamming, roar pose 0.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SLAMMING, false);
        this.f_19804_.m_135372_(DATA_ROAR, 0);
    }

    /**
     * Only one target selector is registered: retaliation against whoever hurt the boss. It still
     * has to pass the filter in m_6710_.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new SlamAttackGoal());
        this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.55));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 9.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, new Class[0]));
    }

    /**
     * Accepts a target only if it is null or matches the UUID locked by lockAttacker while the
     * lock is still running. Any other target, from a goal or from outside code, is silently
     * ignored.
     */
    @Override
    public void m_6710_(LivingEntity target) {
        if (target == null || retaliationTicks > 0 && target.m_20148_().equals(retaliateAgainst)) {
            super.m_6710_(target);
        }
    }

    /**
     * The boss only strikes its current locked target; a call for any other entity returns false.
     * Example: attack 42 with wrath (×1.8) and 5 adaptation layers in total (×1.05) deals 42 × 1.8
     * × 1.05 = 79.38 through the slam damage type.
     */
    @Override
    public boolean m_7327_(Entity target) {
        LivingEntity locked = m_5448_();
        if (locked == null || !locked.m_20148_().equals(target.m_20148_())) {
            return false;
        }
        if (!(target instanceof LivingEntity living) || m_9236_().f_46443_) {
            return super.m_7327_(target);
        }
        float amount = (float) m_21133_(Attributes.f_22281_)
                * (wrathTicks > 0 ? 1.8F : 1F)
                * (1F + 0.01F * adaptationLayers());
        boolean hit = living.m_6469_(NailongSkills.source(m_9236_(), this, NailongSkills.SMASH_DAMAGE_TYPE), amount);
        if (hit) {
            m_21335_(living);
            markCombat();
        }
        return hit;
    }

    /**
     * Reads the synced flag, so it is valid on both sides.
     */
    public boolean isSlamming() {
        return f_19804_.m_135370_(DATA_SLAMMING);
    }

    /**
     * Returns the slam progress in seconds, interpolated with the partial tick. Example: 12 ticks
     * remaining gives (22 - 12) / 20 = 0.5; the value is clamped to 1.1 at the end of the slam. It
     * returns -1 once both counters are zero.
     */
    public float getSlamTime(float ageInTicks) {
        if (slamTicks <= 0 && slamO <= 0) return -1F;
        float remaining = Mth.m_14179_(ageInTicks - f_19797_, slamO, slamTicks);
        return Mth.m_14036_((SLAM_TOTAL - remaining) / 20F, 0F, 1.1F);
    }

    /**
     * 炼狱刀光的抬头角度（度），-1 表示未在刀光姿态。
     */
    public float getRoarHeadTilt(float ageInTicks) {
        if (roarStateClient == 0) return -1F;
        // Ticks since the pose last changed, interpolated with the partial tick between roarO and
        // roarTicks.
        float elapsed = Mth.m_14179_(ageInTicks - f_19797_, roarO, roarTicks);
        // 蓄力：60 tick 内 0°→70°；张口：10 tick 内 70°→-25°
        if (roarStateClient == 1) {
            // Example: 30 ticks into the charge gives 30 / 60 × 70 = 35 degrees.
            return Mth.m_14036_(elapsed / 60F, 0F, 1F) * 70F;
        }
        // Example: 5 ticks after the mouth opens gives 70 - 0.5 × 95 = 22.5 degrees; the angle
        // settles at -25.
        return 70F - Mth.m_14036_(elapsed / 10F, 0F, 1F) * 95F;
    }

    /** 时停豁免：奈龙与其领域实体。 */
    public static boolean exemptFromTimeStop(Entity entity) {
        return entity instanceof NailongBeast || entity instanceof NailongFieldEntity;
    }

    /** 炼狱刀光姿态：0 无、1 蓄力、2 张口（仅服务端写入）。 */
    public void setRoarPose(int pose) {
        if (!m_9236_().f_46443_) {
            f_19804_.m_135381_(DATA_ROAR, pose);
        }
    }

    // ====== 狂怒：320 tick 内近战伤害 ×1.8 ======
    public boolean isWrathBuffed() {
        return wrathTicks > 0;
    }

    public void startWrath() {
        wrathTicks = 320;
    }

    /**
     * 转向目标：头部看向目标，身体与头部朝向每次最多转 maxYaw 度；目标几乎重合时不转身。
     */
    public void aimFace(Entity focus, float maxYaw) {
        // Server-only; on the client it does nothing.
        if (m_9236_().f_46443_ || focus == null) return;
        // Aims at the middle of the focus entity's height rather than at its feet.
        Vec3 at = focus.m_20182_().m_82520_(0.0D, focus.m_20206_() * 0.5D, 0.0D);
        this.m_21563_().m_24950_(at.f_82479_, at.f_82480_, at.f_82481_, maxYaw, 45.0F);
        double dx = at.f_82479_ - this.m_20185_();
        double dz = at.f_82481_ - this.m_20189_();
        // If the target is within 0.1 block horizontally, the direction is undefined, so only the
        // head is turned.
        if (dx * dx + dz * dz < 1.0E-2D) return;
        // Yaw with +z as 0 degrees: a target straight along +x (dx = 1, dz = 0) gives atan2(-1, 0)
        // = -90 degrees.
        float want = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // Wraps the difference into -180..180 so the boss turns the short way, then clamps it to
        // ±maxYaw.
        float diff = Mth.m_14177_(want - this.m_146908_());
        this.m_146922_(this.m_146908_() + Mth.m_14036_(diff, -maxYaw, maxYaw));
        // Copies the new yaw into the four rotation fields, including their previous-tick values,
        // so the head and body follow the turn in the same tick.
        this.f_20885_ = this.f_20886_ = this.m_146908_();
        this.f_20883_ = this.f_20884_ = this.m_146908_();
    }

    /** 施法瞬间直接朝向目标。 */
    public void snapFace(Entity focus) {
        aimFace(focus, 180F);
    }

    /** 面向当前锁定目标。 */
    private void faceForCast() {
        // Does nothing when there is no target or the target is dead, so a skill still casts in
        // the current facing.
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) snapFace(target);
    }

    // ====== 连续战斗判定 ======
    /** 每次交战时刷新；与上次交战间隔超过 600 tick 则重新计算战斗起点。 */
    public void markCombat() {
        if (m_9236_().f_46443_) return;
        long now = m_9236_().m_46467_();
        // A gap of more than 600 ticks starts a new fight. Example: fight started at 1000, last
        // hit at 1500, next hit at 2200 (gap 700), so the fight now starts at 2200.
        if (combatSinceGame < 0L || now - combatLastGame > 600L) combatSinceGame = now;
        combatLastGame = now;
    }

    /** 最近 600 tick 内是否有过交战。 */
    private boolean inContinuousCombat() {
        // Both values must have been set, and the last engagement must be no more than 600 ticks
        // old.
        long now = m_9236_().m_46467_();
        return combatSinceGame >= 0L && combatLastGame >= 0L && now - combatLastGame <= 600L;
    }

    /**
     * True after 1200 ticks of a fight with no gap longer than 600; this switches the card draw to
     * two cards every 300 ticks.
     */
    private boolean sustainedCombat() {
        long now = m_9236_().m_46467_();
        return inContinuousCombat() && now - combatSinceGame >= 1200L;
    }

    /**
     * Ignored while a slam is already running, so calling it again never restarts the countdown;
     * this is also why castGold queues the quake card instead of casting it during a slam.
     */
    private void startSlam() {
        if (m_9236_().f_46443_ || isSlamming()) return;
        slamTicks = SLAM_TOTAL;
        f_19804_.m_135381_(DATA_SLAMMING, true);
        m_21573_().m_26573_();
        m_5496_(SoundEvents.f_12285_, 1.15F, 0.8F);
    }

    /**
     * Runs at the impact tick and hits through m_7327_, so the hit still needs the locked target,
     * and wrath and adaptation still apply.
     */
    private void landSlam() {
        m_5496_(SoundEvents.f_11958_, 1.35F, 0.62F);
        m_5496_(SoundEvents.f_12057_, 1.05F, 0.55F);
        LivingEntity target = m_5448_();
        if (target != null && target.m_6084_()) m_7327_(target);
    }

    /**
     * Melee goal changed so that a "hit" starts a slam instead; the damage lands later in
     * landSlam.
     */
    private final class SlamAttackGoal extends MeleeAttackGoal {
        SlamAttackGoal() {
            super(NailongBeast.this, 1.0, true);
        }

        /**
         * Runs every goal tick and decides between three modes: hold still while slamming, turn in
         * place during the soul channel, or use the normal chase behaviour.
         */
        @Override
        public void m_8037_() {
            if (NailongBeast.this.isSlamming()) {
                // 劈砍中停止追身，只看向目标
                NailongBeast.this.m_21573_().m_26573_();
                LivingEntity t = NailongBeast.this.m_5448_();
                if (t != null) NailongBeast.this.m_21563_().m_24960_(t, 30F, 30F);
                return;
            }
            // 魔龙杀身引导中不跑向目标，只转向并在攻击距离内出手
            LivingEntity st = NailongBeast.this.m_5448_();
            if (st != null && NailongBeast.this.soulBusy) {
                NailongBeast.this.aimFace(st, 30F);
                // Distance is passed squared, matching the inherited attack check.
                m_6739_(st, NailongBeast.this.m_20280_(st));
                return;
            }
            super.m_8037_();
        }

        /**
         * Distance squared of 16 means a reach of 4 blocks. The inherited attack cooldown is
         * checked and reset here, so it limits how often slams can start.
         */
        @Override
        protected void m_6739_(LivingEntity target, double distSq) {
            if (NailongBeast.this.isSlamming()) return;
            if (distSq <= 16.0D && this.m_25564_()) {
                this.m_25563_();
                NailongBeast.this.startSlam();
            }
        }

        /**
         * A fixed reach of 16 (squared) whatever the target's size.
         */
        @Override
        protected double m_6639_(LivingEntity target) {
            return 16.0D;
        }

        /**
         * 32 ticks between slam starts once the cooldown is reset.
         */
        @Override
        protected int m_25566_() {
            return 32;
        }

        /**
         * The goal cannot start or keep running during the palm or roar skills; the soul channel
         * is handled inside m_8037_ instead.
         */
        @Override
        public boolean m_8036_() { return !palmBusy && !roarBusy && super.m_8036_(); }

        @Override
        public boolean m_8045_() { return !palmBusy && !roarBusy && super.m_8045_(); }
    }

    public boolean isPalmBusy() {
        return palmBusy;
    }

    /**
     * When the palm ends, gravity is turned back on, unless returnToSafety has left the boss
     * hovering and still needs it off.
     */
    public void setPalmBusy(boolean busy) {
        this.palmBusy = busy;
        if (!busy && !waitingForGround) m_20242_(false);
    }

    public boolean isRoarBusy() {
        return roarBusy;
    }

    /**
     * Ending the roar also resets the synced pose to 0, so clients stop the head tilt.
     */
    public void setRoarBusy(boolean busy) {
        this.roarBusy = busy;
        if (!busy) setRoarPose(0);
    }

    public boolean isSoulBusy() {
        return soulBusy;
    }

    /**
     * Only sets the flag; while it is set, the tick stops pathfinding and m_20256_ zeroes server
     * motion.
     */
    public void setSoulBusy(boolean busy) {
        this.soulBusy = busy;
    }

    // ====== 抽卡系统 ======
    /**
     * 有存活目标时每 200 tick 抽一张牌；持续战斗满 1200 tick 后改为每 300 tick 抽两张不同的牌。
     * 没有目标时计时重置。
     */
    private void tickSkillDraw() {
        LivingEntity target = this.m_5448_();
        // Without a live target, the timer is put back to 200, so the first card always comes a
        // full 200 ticks after a target is acquired.
        if (target == null || !target.m_6084_()) {
            drawTimer = 200;
            return;
        }
        // The timer is decremented before the test, so a draw happens on the 200th tick after a
        // reset.
        if (--drawTimer > 0) return;
        boolean dual = sustainedCombat();
        // The next interval is chosen from the current combat state: 300 in a sustained fight,
        // otherwise 200.
        drawTimer = dual ? 300 : 200;
        if (dual) {
            // The second card excludes the first, so the two natural draws differ; a forced gold
            // card ignores this exclusion.
            int first = drawOneCard(-1);
            drawOneCard(first);
        } else {
            drawOneCard(-1);
        }
    }

    /** 按权重抽牌：魔龙杀身权重 9，其余每张 10。 */
    private int drawWeightedCard() {
        // 10 × 6 + 9 = 69 in total. Rolls 0 to 59 fall to cards 0 to 5 in steps of 10, and 60 to
        // 68 fall to the soul card.
        int total = NORMAL_WEIGHT * (CARD_COUNT - 1) + SOUL_WEIGHT;
        int roll = f_19796_.m_188503_(total);
        for (int card = 0; card < CARD_COUNT; card++) {
            int weight = card == CARD_SOUL ? SOUL_WEIGHT : NORMAL_WEIGHT;
            if (roll < weight) return card;
            roll -= weight;
        }
        // Only reached if the loop has used up the whole roll.
        return CARD_SHIELD;
    }

    /** 抽一张牌：第 40 次抽牌强制狂袭；naturalExclude ≥0 时不会抽到同一张。 */
    private int drawOneCard(int naturalExclude) {
        // The count grows on every draw, natural or forced, including the second card of a dual
        // draw.
        drawCount++;
        int card;
        // On the 40th draw the weighted roll is skipped and the gold card is used; the count then
        // goes back to 0. The gold card can also be rolled naturally (rolls 40 to 49), which
        // resets the count too.
        if (drawCount >= 40) {
            card = CARD_GOLD;
        } else {
            // Repeats the roll until it differs from the excluded card; -1 excludes nothing.
            do {
                card = drawWeightedCard();
            } while (card == naturalExclude);
        }
        if (card == CARD_GOLD) {
            drawCount = 0; // 狂袭立即发动，不入队
            castGold();
        } else {
            queueSkill(card);
        }
        return card;
    }

    /**
     * When full, the oldest card is dropped to make room, so at most 8 cards wait at any time.
     */
    private void queueSkill(int card) {
        if (skillQueue.size() >= 8) skillQueue.pollFirst(); // 队列满时丢弃最早的牌
        skillQueue.addLast(card);
    }

    /**
     * 每 tick 按入队顺序释放队首；有技能占用时整队等待。
     * 地动、大破格巨手、炼狱刀光、魔龙杀身放出后本 tick 不再继续释放。
     */
    private void drainSkillQueue() {
        // Casts cards from the front, in order. A card that has to wait holds up the whole queue;
        // nothing behind it is skipped ahead.
        while (!skillQueue.isEmpty()) {
            Integer head = skillQueue.peekFirst();
            if (head == null) break;
            // Each heavy card waits for the skills it conflicts with to end, and the quake card
            // waits for the current slam to finish.
            if ((head == CARD_PALM && palmBusy) || (head == CARD_ROAR && (roarBusy || palmBusy))
                    || (head == CARD_SOUL && (soulBusy || palmBusy || roarBusy))
                    || (head == CARD_QUAKE && isSlamming())) {
                return;
            }
            // While any busy skill runs, even a quick card such as shield or breath stays queued.
            if (palmBusy || roarBusy || soulBusy) return;
            skillQueue.pollFirst();
            castCard(head);
            // After one heavy card the tick ends, so two heavy skills never start in the same
            // tick. Example: queue [BREATH, SHIELD, PALM, ROAR] casts breath, shield and palm in
            // one tick; roar then waits until the palm ends.
            if (head == CARD_PALM || head == CARD_ROAR || head == CARD_QUAKE || head == CARD_SOUL) return;
        }
    }

    // ====== 施法（前摇时长按技能而定）======
    private void castCard(int card) {
        // Each case first extends the casting window, during which incoming damage is multiplied
        // by 0.8, and then casts.
        switch (card) {
            case CARD_SHIELD -> {
                beginCast(120);
                castShield();
            }
            case CARD_BREATH -> {
                beginCast(100);
                castBreath();
            }
            case CARD_QUAKE -> {
                beginCast(66);
                castQuake();
            }
            case CARD_PALM -> {
                beginCast(240);
                castPalm();
            }
            case CARD_GOLD -> castGold();
            case CARD_ROAR -> {
                beginCast(289);
                castRoar();
            }
            case CARD_SOUL -> {
                beginCast(580);
                castSoul();
            }
            default -> {
            }
        }
    }

    /** 只保留最长的前摇时长。 */
    private void beginCast(int ticks) {
        // Overlapping casts never shorten the window. Example: 100 remaining, then a 66-tick cast
        // leaves it at 100.
        if (ticks > castingTicks) castingTicks = ticks;
    }

    /** 狂袭：立即施放守护、龙息与地动，炼狱刀光、大破格巨手、魔龙杀身入队。 */
    private void castGold() {
        // On the client the whole combo does nothing.
        if (!(m_9236_() instanceof ServerLevel level)) return;
        LivingEntity t = this.m_5448_();
        if (t != null && t.m_6084_()) snapFace(t);
        // Of these five calls only the largest, 289, takes effect. The soul card's 580 is applied
        // later, when castCard takes it from the queue.
        beginCast(120);
        beginCast(100);
        beginCast(66);
        beginCast(289);
        beginCast(240);
        castShield();
        castBreath();
        // startSlam would ignore a second slam, so during a slam the quake is queued to be cast
        // when the slam ends.
        if (isSlamming()) queueSkill(CARD_QUAKE);
        else castQuake();
        // The three heavy skills go through the queue so drainSkillQueue can space them out by
        // their busy flags.
        queueSkill(CARD_ROAR);
        queueSkill(CARD_PALM);
        queueSkill(CARD_SOUL);
    }

    /** 守护：120 tick 蛋壳护盾；若旧护盾尚在，先把其反弹池弹出。 */
    private void castShield() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        faceForCast();
        // A recast first fires the old shield's banked damage at its attackers; otherwise the
        // clear below would throw that damage away.
        if (shieldTicks > 0) bounceShield();
        // Sets a fresh 120 ticks rather than adding to the time left.
        shieldTicks = 120;
        reflectedPacks.clear();
        NailongShieldEntity.spawn(level, this);
    }

    /** 龙息：左、中、右三道。 */
    private void castBreath() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        faceForCast();
        // One breath entity for each of three directions, with indices 0 to 2.
        NailongBreathEntity.spawn(level, this, 0, NailongSkills.LEFT);
        NailongBreathEntity.spawn(level, this, 1, NailongSkills.CENTER);
        NailongBreathEntity.spawn(level, this, 2, NailongSkills.RIGHT);
    }

    /** 地动：劈砍动作并生成地震实体。 */
    private void castQuake() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        faceForCast();
        // If a slam is already running, startSlam does nothing, but the quake entity is still
        // spawned.
        startSlam();
        NailongQuakeEntity.spawn(level, this);
    }

    /** 大破格巨手：停止移动并生成巨手实体。 */
    private void castPalm() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        faceForCast();
        // The busy flag is set before the entity spawns, so the entity sees the boss as busy from
        // its first tick.
        palmBusy = true;
        m_21573_().m_26573_();
        NailongPalmEntity.spawn(level, this);
    }

    /** 炼狱刀光：进入蓄力姿态并生成刀光实体。 */
    private void castRoar() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        // A second roar is ignored while one is running.
        if (roarBusy) return;
        faceForCast();
        roarBusy = true;
        m_21573_().m_26573_();
        // Pose 1 starts the client's 60-tick head-tilt charge.
        setRoarPose(1);
        NailongRoarEntity.spawn(level, this);
    }

    /** 魔龙杀身：停止移动并生成金龙实体。 */
    private void castSoul() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        // A second soul cast is ignored while one is running.
        if (soulBusy) return;
        faceForCast();
        soulBusy = true;
        m_21573_().m_26573_();
        GoldenDragonEntity.spawn(level, this);
    }

    /**
     * Refuses every call once healthGuard is on and any non-finite value at any time; the boss's
     * own code writes health through writeHealth.
     */
    @Override
    public void m_21153_(float health) {
        if (healthGuard || !Float.isFinite(health)) return;
        super.m_21153_(health);
    }

    /**
     * Clamps to 0..maximum health and drops non-finite values, going straight to the inherited
     * setter so healthGuard does not apply.
     */
    private void writeHealth(float health) {
        if (Float.isFinite(health)) super.m_21153_(Mth.m_14036_(health, 0.0F, this.m_21233_()));
    }

    /**
     * Dead boss, non-finite amount and amounts of zero or less are ignored before and after the
     * Forge heal event, which may change the amount.
     */
    @Override
    public void m_5634_(float amount) {
        if (!this.m_6084_() || !Float.isFinite(amount) || amount <= 0.0F) return;
        amount = ForgeEventFactory.onLivingHeal(this, amount);
        if (!Float.isFinite(amount) || amount <= 0.0F) return;
        writeHealth(this.m_21223_() + amount);
    }

    /**
     * Falls back to the owner of a direct projectile when the source names no causing entity, so
     * arrows and similar projectiles are credited to their shooter.
     */
    private static Entity attacker(DamageSource source) {
        Entity attacker = source.m_7639_();
        if (attacker == null && source.m_7640_() instanceof Projectile projectile) {
            attacker = projectile.m_19749_();
        }
        return attacker;
    }

    /**
     * Damage from either Chiyou sword damage type; these pass every immunity check.
     */
    private static boolean chiyouStrike(DamageSource source) {
        return source.m_276093_(ChiyouSwordItem.MELEE_DAMAGE) || source.m_276093_(ChiyouSwordItem.WAVE_DAMAGE);
    }

    private static boolean purpleStrike(DamageSource source) {
        return source.m_276093_(PurpleSwordItem.PURGE_DAMAGE);
    }

    /**
     * 免疫判定：赤幽/紫剑伤害始终放行；指定伤害类型与标签、药水类魔法、强制移除、
     * 名称含清除类关键词的伤害以及无攻击者的伤害一律免疫。
     */
    public boolean blocksDamage(DamageSource source) {
        // The sword checks come first, so the purple purge type is never caught by the "purge"
        // name match further down.
        if (chiyouStrike(source) || purpleStrike(source)) return false;
        // This type is handled by m_6469_, which moves the boss to safety; it never deals damage.
        if (source.m_276093_(DamageTypes.f_268724_)) return true;
        // 药水瓶或药水云造成的魔法伤害
        boolean potionLike = source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_);
        if (potionLike && (source.m_7640_() instanceof ThrownPotion
                 || source.m_7640_() instanceof AreaEffectCloud)) {
            return true;
        }
        if (source.m_276093_(DamageTypes.f_286979_) || source.m_269533_(FORCED)
                || source.m_269533_(DamageTypeTags.f_268738_)) {
            return true;
        }
        if (source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268581_)
                || source.m_269533_(DamageTypeTags.f_268549_)
                || source.m_276093_(DamageTypes.f_268612_)
                || source.m_276093_(DamageTypes.f_268613_)
                || source.m_276093_(DamageTypes.f_268526_)
                || source.m_276093_(DamageTypes.f_268659_)
                || source.m_276093_(DamageTypes.f_268513_)) {
            return true;
        }
        // 按伤害名称识别其他模组的清除/抹杀类伤害
        String id = source.m_19385_().toLowerCase(Locale.ROOT);
        if (id.contains("generic_kill") || id.contains("outofworld") || id.contains("out_of_world")
                || id.contains("command_kill") || id.contains("force_kill") || id.contains("erase")
                || id.contains("erasure") || id.contains("obliterat") || id.contains("exterminat")
                || id.contains("annihilat") || id.contains("disintegrat") || id.contains("purge")
                || id.contains("clear_entity")) {
            return true;
        }
        // Last, any damage with no attacker, even after the projectile-owner fallback, is blocked,
        // which covers most environmental damage.
        return attacker(source) == null;
    }

    /**
     * The order of the tests decides overlaps: explosion comes first, then projectile, so a magic
     * projectile counts as PROJECTILE, and only then the magic checks.
     */
    private DmgCat classify(DamageSource source) {
        if (source.m_269533_(DamageTypeTags.f_268415_)) return DmgCat.EXPLOSION;
        if (source.m_269533_(DamageTypeTags.f_268524_) || source.m_7640_() instanceof Projectile) return DmgCat.PROJECTILE;
        // 未打魔法标签的模组伤害按名称兜底识别
        String typeId = source.m_19385_().toLowerCase(Locale.ROOT);
        if (source.m_269533_(NailongBeast.MAGIC) || source.m_276093_(DamageTypes.f_268515_)
                || source.m_276093_(DamageTypes.f_268530_) || source.m_276093_(DamageTypes.f_268482_)
                || source.m_276093_(DamageTypes.f_268493_) || source.m_276093_(DamageTypes.f_268679_)
                || typeId.contains("magic") || typeId.contains("spell")) return DmgCat.MAGIC;
        // Melee requires a living direct entity and a false result from the source's m_269014_
        // check; anything left over is OTHER.
        if (source.m_7640_() instanceof LivingEntity && !source.m_269014_()) return DmgCat.MELEE;
        return DmgCat.OTHER;
    }

    /** 定例：魔法/远程 −50%，近战 −40%，爆炸 −65%（与自适应倍率乘算）。 */
    private float resistance(DmgCat cat) {
        // Multiplier applied after armor. Example: 100 explosion damage becomes 35, and OTHER
        // keeps the full amount.
        return switch (cat) {
            case MAGIC, PROJECTILE -> 0.50F;
            case MELEE -> 0.60F;
            case EXPLOSION -> 0.35F;
            default -> 1.0F;
        };
    }

    /**
     * Called once per damaging hit, and it changes state as well as returning a value. Hits more
     * than 60 ticks apart start a new streak without removing layers. Within a streak, a layer is
     * granted at 120 ticks and one more every 40 ticks: hits each tick from t = 0 give 1 layer at
     * t = 120 and 3 layers at t = 200, a ×0.7 multiplier. Layers are not capped, but the
     * multiplier never falls below 0.1.
     */
    private float adaptationMultiplier(DmgCat cat, long now) {
        Adapt a = adapts[cat.ordinal()];
        if (a.lastHit >= 0L && now - a.lastHit > 60L) {
            a.firstHit = -1L;
            a.earnedInStreak = 0;
        }
        if (a.firstHit < 0L) {
            a.firstHit = now;
            a.earnedInStreak = 0;
        }
        int earned = now - a.firstHit < 120L
                ? 0
                : 1 + (int) ((now - a.firstHit - 120L) / 40L);
        // Grants only the layers not yet granted in this streak, so several hits in one tick are
        // not counted twice.
        a.layers += Math.max(0, earned - a.earnedInStreak);
        a.earnedInStreak = earned;
        a.lastHit = now;
        // Any new hit cancels a scheduled decay.
        a.nextDecay = -1L;
        return Math.max(0.1F, 1.0F - a.layers * 0.1F);
    }

    /**
     * The sum over all categories; m_7327_ adds 1% melee damage for each layer.
     */
    private int adaptationLayers() {
        int total = 0;
        for (Adapt a : adapts) total += a.layers;
        return total;
    }

    /** 停止承伤 100 tick 后，自适应层每 40 tick 消退一层。 */
    private void tickAdaptation(long now) {
        for (Adapt a : adapts) {
            // Skips categories never hit and those hit within the last 100 ticks.
            if (a.lastHit < 0L || now - a.lastHit <= 100L) continue;
            a.firstHit = -1L;
            a.earnedInStreak = 0;
            // The first decay comes 40 ticks after the 100-tick grace period. Example: last hit at
            // 1000, first decay at 1140.
            if (a.nextDecay < 0L) a.nextDecay = a.lastHit + 100L + 40L;
            if (now >= a.nextDecay) {
                // Catches up on missed steps. Example: first checked at 1220 with nextDecay 1140
                // gives 1 + 80 / 40 = 3 layers removed and a next decay at 1260.
                long steps = 1L + (now - a.nextDecay) / 40L;
                a.layers = (int) Math.max(0L, a.layers - steps);
                a.nextDecay += steps * 40L;
            }
        }
    }

    /**
     * Entry point for incoming damage. It records explosion hits, handles the safety-return type,
     * refuses blocked or invalid amounts, and lets only sword damage through during
     * invulnerability before passing on to the inherited handling.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Recorded before any immunity check, so even a refused explosion stops motion from being
        // applied in the same tick.
        if (source.m_269533_(DamageTypeTags.f_268415_)) explosionMotionLock = m_9236_().m_46467_();
        // 该伤害类型不结算，而是把奈龙送回安全位置
        if (source.m_276093_(DamageTypes.f_268724_)) {
            if (!m_9236_().f_46443_) returnToSafety();
        }
        if (blocksDamage(source) || !Float.isFinite(amount) || amount <= 0.0F) return false;
        // 无敌期间只有赤幽/紫剑伤害生效
        if (invulnTicks > 0 && !chiyouStrike(source) && !purpleStrike(source)) return false;
        // 护盾期间清除受伤无敌帧，让每次攻击都能计入反弹池
        if (shieldTicks > 0 && !m_9236_().f_46443_) f_19802_ = 0;
        return super.m_6469_(source, amount);
    }

    /**
     * Sword damage is never treated as invulnerable. Otherwise invulnerability ticks, blocksDamage
     * or the inherited rules decide.
     */
    @Override
    public boolean m_6673_(DamageSource source) {
        if (chiyouStrike(source) || purpleStrike(source)) return false;
        if (invulnTicks > 0) return true;
        return blocksDamage(source) || super.m_6673_(source);
    }

    /**
     * Full reduction pipeline in a fixed order: Forge hurt event, reductions, category resistance,
     * adaptation, casting ×0.8, absorption, Forge damage event, then either the shield bank or
     * health. Example: 40 melee after reductions × 0.6 × 0.9 (1 layer) × 0.8 = 17.28.
     */
    @Override
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source) || !Float.isFinite(amount) || amount <= 0.0F) return;
        amount = ForgeHooks.onLivingHurt(this, source, amount);
        if (!Float.isFinite(amount) || amount <= 0.0F) return;
        DmgCat cat = classify(source);
        // 护甲与附魔减免后，再乘定例抗性与自适应倍率
        amount = m_21161_(source, amount);
        amount = m_6515_(source, amount) * resistance(cat)
                * adaptationMultiplier(cat, m_9236_().m_46467_());
        if (castingTicks > 0) amount *= 0.8F; // 施法前摇减伤
        // 先由伤害吸收值抵扣
        float absorbed = Math.min(Math.max(0.0F, m_6103_()), Math.max(0.0F, amount));
        amount -= absorbed;
        m_7911_(Math.max(0.0F, m_6103_() - absorbed));
        amount = ForgeHooks.onLivingDamage(this, source, amount);
        if (!Float.isFinite(amount) || amount <= 0.0F) return;
        if (shieldTicks > 0) {
            // 护盾期间不扣血：按攻击者与伤害类型累计，护盾结束时反弹
            String typeId = source.m_269150_().m_203543_().map(k -> k.m_135782_().toString()).orElse(source.m_19385_());
            Entity attacker = attacker(source);
            // Damage from non-living attackers, or from the boss itself, is absorbed by the shield
            // and not banked.
            if (attacker instanceof LivingEntity living && living != this) reflectedPacks.computeIfAbsent(living.m_20148_(), k -> new LinkedHashMap<>()).merge(typeId, amount, Float::sum);
            lockAttacker(source);
            markCombat();
            m_146850_(GameEvent.f_223706_);
            return;
        }
        // 单次伤害最多扣最大生命的 3%
        amount = Math.min(amount, m_21233_() * 0.03F);
        float before = m_21223_();
        // The damage is recorded in the combat tracker before health changes.
        m_21231_().m_289194_(source, amount);
        writeHealth(before - amount);
        legitimateDeath = m_21223_() <= 0.0F;
        // Triggers once, when health first drops to half of maximum or below while still above
        // zero; at 2000 maximum that is 1000 or less.
        if (!watchHalfDropped && m_21223_() > 0.0F && m_21223_() * 2.0F <= m_21233_()) {
            watchHalfDropped = true;
            m_5552_(new ItemStack(GeneratedMod.FREEDOM_WATCH.get()), 0.0F);
        }
        // Locks the attacker and marks combat only if health actually went down.
        if (m_21223_() < before) { lockAttacker(source); markCombat(); }
        m_146850_(GameEvent.f_223706_);
    }

    /**
     * Sets the retaliation UUID before calling m_6710_, which lets that call pass the target
     * filter. The 1073741823-tick count goes down by one each tick, so in practice the lock ends
     * when the target dies or another hit replaces it.
     */
    private void lockAttacker(DamageSource source) {
        if (attacker(source) instanceof LivingEntity living && living != this) {
            retaliateAgainst = living.m_20148_();
            retaliationTicks = 1073741823;
            m_6703_(living);
            m_6710_(living);
        }
    }

    /** 护盾反弹：向每个仍存活的攻击者发射一颗携带其累计伤害的反弹球。 */
    private void bounceShield() {
        // Works on a copy and clears the live map first, so the banked damage is used once even if
        // the level check below returns early.
        LinkedHashMap<UUID, LinkedHashMap<String, Float>> packs = new LinkedHashMap<>(reflectedPacks);
        reflectedPacks.clear();
        if (packs.isEmpty() || !(m_9236_() instanceof ServerLevel level)) return;
        boolean bounced = false;
        for (Map.Entry<UUID, LinkedHashMap<String, Float>> entry : packs.entrySet()) {
            float total = 0F; for (float v : entry.getValue().values()) total += v;
            // An attacker whose banked total is zero or less gets no orb.
            if (total <= 0F) continue;
            Entity entity = level.m_8791_(entry.getKey());
            // Attackers that can no longer be found or have died are skipped, and their banked
            // damage is lost.
            if (!(entity instanceof LivingEntity living) || !living.m_6084_()) continue;
            // Each orb carries the attacker's full per-type map; the meaning of the 2.0 factor is
            // left to NailongOrbEntity.
            NailongOrbEntity.spawn(level, this, living, entry.getValue(), 2.0F);
            bounced = true;
        }
        // The sounds play only if at least one orb was fired.
        if (bounced) {
            m_5496_(SoundEvents.f_12511_, 1.4F, 0.7F);
            m_5496_(SoundEvents.f_144243_, 1.6F, 1.4F);
        }
    }

    /** 清除命令对奈龙无效。 */
    @Override
    public void m_6074_() {}

    /** 强制移除：绕过生命守卫直接判死并丢弃实体。 */
    public void forcePurge() {
        // The guard and death flag are set first, so writeHealth(0) and the later death checks
        // succeed.
        healthGuard = false;
        legitimateDeath = true;
        writeHealth(0.0F);
        f_20890_ = true;
        if (!m_9236_().f_46443_) {
            bossEvent.m_7706_();
            Phase2Network.sendNailongCaption(this, -1, true);
        }
        // Calls the inherited removal directly, because the override below already did the
        // boss-bar and caption cleanup in this method.
        super.m_142687_(Entity.RemovalReason.DISCARDED);
    }

    /**
     * 紫剑真实伤害：无视无敌、护盾与减伤，直接扣血；血量归零时以紫剑伤害源判死。
     */
    public void purpleTrueDamage(float amount, Entity attacker) {
        // Server-only and only while alive. It skips blocksDamage, the shield, resistances, the 3%
        // cap and the casting reduction.
        if (m_9236_().f_46443_ || !m_6084_() || !Float.isFinite(amount) || amount <= 0.0F) return;
        // Also clears any invulnerability window and the hurt cooldown, so the next hit lands at
        // once.
        invulnTicks = 0;
        f_19802_ = 0;
        writeHealth(m_21223_() - amount);
        m_146850_(GameEvent.f_223706_);
        markCombat();
        if (attacker instanceof LivingEntity living && living != this) {
            retaliateAgainst = living.m_20148_();
            retaliationTicks = 1073741823;
            m_6703_(living);
            m_6710_(living);
        }
        // Death goes through m_6667_, which accepts it because legitimateDeath is set here and
        // health is at zero.
        if (m_21223_() <= 0.0F) {
            legitimateDeath = true;
            m_6667_(PurpleSwordItem.purgeSource(m_9236_(), attacker));
        }
    }

    /**
     * Refuses death unless it was flagged as legitimate and health really is zero or below.
     */
    @Override
    public void m_6667_(DamageSource source) {
        if (legitimateDeath && m_21223_() <= 0.0F) super.m_6667_(source);
    }

    /**
     * The client plays the death animation once the synced health reaches zero. Otherwise a
     * non-legitimate death is undone by resetting the timer and dead flag every tick.
     */
    @Override
    protected void m_6153_() {
        if (legitimateDeath || m_9236_().f_46443_ && m_21223_() <= 0.0F) super.m_6153_();
        else {
            f_20919_ = 0;
            f_20890_ = false;
        }
    }

    /**
     * On the server, KILLED and DISCARDED are refused unless the death was legitimate; other
     * reasons pass and also remove the boss bar and send the caption update.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (!m_9236_().f_46443_ && !legitimateDeath && (reason == Entity.RemovalReason.KILLED || reason == Entity.RemovalReason.DISCARDED)) {
            return;
        }
        if (!m_9236_().f_46443_) { bossEvent.m_7706_(); Phase2Network.sendNailongCaption(this, -1, true); }
        super.m_142687_(reason);
    }

    /**
     * Entity event 3 is dropped while health is above zero.
     */
    @Override
    public void m_7822_(byte event) {
        if (event == 3 && m_21223_() > 0.0F) return;
        super.m_7822_(event);
    }

    /**
     * The dying pose is refused while health is above zero.
     */
    @Override
    public void m_20124_(Pose pose) {
        if (healthGuard && pose == Pose.DYING && m_21223_() > 0.0F) return;
        super.m_20124_(pose);
    }

    /**
     * Runs before and after the inherited tick to undo any death state that some code set while
     * health is still above zero.
     */
    private void clearPrematureDeath() {
        if (m_21223_() <= 0.0F) return;
        legitimateDeath = false;
        f_20890_ = false;
        f_20919_ = 0;
        if (m_20089_() == Pose.DYING) super.m_20124_(Pose.STANDING);
    }

    /**
     * Grows the box returned by the inherited method by 2.4, 0.9 and 1.05 on the three axes.
     */
    @Override
    public AABB m_6921_() {
        return super.m_6921_().m_82377_(2.4D, 0.9D, 1.05D);
    }

    /**
     * Harmful effects are refused here and in the two methods below, so no path can apply them.
     */
    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        return effect.m_19544_().m_19483_() != MobEffectCategory.HARMFUL && super.m_7301_(effect);
    }

    @Override
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        return effect.m_19544_().m_19483_() != MobEffectCategory.HARMFUL && super.m_147207_(effect, source);
    }

    @Override
    public void m_147215_(MobEffectInstance effect, Entity source) {
        if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) return;
        super.m_147215_(effect, source);
    }

    /**
     * Re-adds endless level-0 regeneration whenever it is missing or has a finite duration, so a
     * finite effect from elsewhere is replaced.
     */
    private void ensureRegeneration() {
        MobEffectInstance regen = m_21124_(MobEffects.f_19605_);
        if (regen == null || !regen.m_267577_()) {
            m_7292_(new MobEffectInstance(MobEffects.f_19605_, -1, 0, false, false, true));
        }
    }

    /**
     * On the server, harmful effects that got through anyway are removed every tick before the
     * inherited effect tick; the copied list avoids changing the collection while iterating it.
     */
    @Override
    protected void m_21217_() {
        if (!m_9236_().f_46443_) {
            for (MobEffectInstance effect : new ArrayList<>(m_21220_())) {
                if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) m_21195_(effect.m_19544_());
            }
            ensureRegeneration();
        }
        super.m_21217_();
    }

    /**
     * Knockback, pushes and collision pushes are all ignored.
     */
    @Override
    public void m_147240_(double strength, double x, double z) {}

    @Override
    public void m_5997_(double x, double y, double z) {}

    @Override
    public void m_7334_(Entity entity) {}

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public boolean m_6063_() { return false; }

    @Override
    public boolean m_6040_() { return true; }

    @Override
    public boolean m_142079_() { return false; }

    /**
     * Freezing is always set back to zero.
     */
    @Override
    public void m_146917_(int ticks) { super.m_146917_(0); }

    @Override
    public void m_20254_(int ticks) {}

    /**
     * Fire time is clamped to zero or less, so burning never starts.
     */
    @Override
    public void m_7311_(int ticks) { super.m_7311_(Math.min(0, ticks)); }

    /**
     * Fall damage is never taken.
     */
    @Override
    public boolean m_142535_(float distance, float damageMultiplier, DamageSource source) { return false; }

    /**
     * Motion is accepted on the client, when the guard is off, or during the boss's own tick when
     * no explosion hit it this tick. Outside pushes and explosion knockback are dropped.
     */
    @Override
    public void m_20256_(Vec3 motion) {
        if ((palmBusy || roarBusy || soulBusy) && !m_9236_().f_46443_) {
            // 巨手/刀光/杀身期间服务端运动一律清零
            super.m_20256_(Vec3.f_82478_);
            return;
        }
        // 生命守卫开启时，服务端只接受自身 tick 内、且非本刻爆炸造成的运动
        if (!healthGuard || m_9236_().f_46443_ || insideTick && explosionMotionLock != m_9236_().m_46467_()) super.m_20256_(motion);
    }

    /**
     * The three-argument form goes through the same motion filter.
     */
    @Override
    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    /**
     * On the server this hook teleports the boss to safety and does nothing else.
     */
    @Override
    protected void m_6088_() {
        if (!m_9236_().f_46443_) returnToSafety();
    }

    /**
     * Client branch: advances the slam and roar pose timers from synced data. Server branch, after
     * the inherited tick: runs all timers, adaptation decay, periodic heal and invulnerability,
     * card draw and queue, retaliation expiry, safe-spot sampling and the boss bar.
     */
    @Override
    public void m_8119_() {
        clearPrematureDeath();
        // More than 8 blocks below the minimum build height triggers an immediate return; while
        // hovering, a retry happens every 40 ticks.
        if (!m_9236_().f_46443_ && (m_20186_() < m_9236_().m_141937_() - 8
                || waitingForGround && f_19797_ % 40 == 0)) {
            returnToSafety();
        }
        // The previous values are saved before any change, for partial-tick interpolation.
        slamO = slamTicks;
        roarO = roarTicks;
        if (m_9236_().f_46443_) {
            boolean slamming = isSlamming();
            // When the flag turns on, the client starts its own 22-tick countdown; when the flag
            // is off, the countdown is held at zero.
            if (slamming && !wasSlamming) {
                slamTicks = SLAM_TOTAL;
                slamO = SLAM_TOTAL;
            } else if (!slamming) {
                slamTicks = 0;
            }
            wasSlamming = slamming;
            if (slamTicks > 0) slamTicks--;
            // 刀光姿态计时：姿态切换时重置
            int roar = f_19804_.m_135370_(DATA_ROAR);
            // A pose change resets both timer values, so the tilt curve starts again from zero.
            if (roar != roarStateClient) { roarStateClient = roar; roarTicks = 0; roarO = 0; }
            roarTicks++;
        }
        insideTick = true;
        try {
            super.m_8119_();
        } finally {
            insideTick = false;
        }
        clearPrematureDeath();
        if (!m_9236_().f_46443_ && m_6084_()) {
            if (isSlamming()) {
                // 劈砍期间停止寻路
                m_21573_().m_26573_();
                slamTicks--;
                // The impact comes 12 ticks in, and the flag clears on the 22nd tick.
                if (slamTicks == SLAM_IMPACT) landSlam();
                if (slamTicks <= 0) f_19804_.m_135381_(DATA_SLAMMING, false);
            }
            // The shield bounces when it expires, and also when it is recast early in castShield.
            if (shieldTicks > 0 && --shieldTicks == 0) bounceShield(); // 护盾结束时反弹
            if (wrathTicks > 0) wrathTicks--;

            if (castingTicks > 0) castingTicks--;
            tickAdaptation(m_9236_().m_46467_());
            // Heals 50 every 600 ticks, going through the Forge heal event.
            if (f_19797_ % 600 == 0 && f_19797_ > 0) m_5634_(50.0F);
            // 每 300 tick 获得 20 tick 无敌
            if (f_19797_ % 300 == 0 && f_19797_ > 0) invulnTicks = 20;
            if (invulnTicks > 0) invulnTicks--;
            tickSkillDraw();
            drainSkillQueue();
            // 技能占用期间停止寻路
            if (palmBusy || roarBusy || soulBusy) m_21573_().m_26573_();
            m_20095_();
            m_20301_(m_6062_());
            f_19789_ = 0.0F;
            // The lock is dropped when its counter runs out or the current target has died, which
            // also clears the target and the entity passed to m_6703_.
            if (--retaliationTicks <= 0 || m_5448_() != null && !m_5448_().m_6084_()) {
                retaliateAgainst = null;
                retaliationTicks = 0;
                m_6710_(null);
                m_6703_(null);
            }
            // The spot is recorded only every 20 ticks, only on the ground and only if it passes
            // isSafe.
            if (f_19797_ % 20 == 0 && m_20096_() && isSafe(m_20182_())) safePosition = m_20182_();
            bossEvent.m_142711_(Mth.m_14036_(m_21223_() / m_21233_(), 0.0F, 1.0F));
        }
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bossEvent.m_6539_(player);
    }

    /**
     * A spot is safe if it is loaded, inside the world border, at least one block above the
     * minimum height, with the head below the build limit, free of collisions and liquid, and
     * firmly supported.
     */
    private boolean isSafe(Vec3 pos) {
        if (!(m_9236_() instanceof ServerLevel level)) return false;
        BlockPos feet = BlockPos.m_274446_(pos);
        if (!level.m_46805_(feet) || !level.m_6857_().m_61937_(feet)
                || pos.f_82480_ < level.m_141937_() + 1
                || pos.f_82480_ + m_20206_() >= level.m_151558_()) {
            return false;
        }
        // Moves the current bounding box to the candidate spot to test collision and liquid there.
        AABB box = m_20191_().m_82383_(pos.m_82546_(m_20182_()));
        if (!level.m_45756_(this, box) || level.m_46855_(box)) return false;
        // Samples a 3×3 grid of support points 45% of the width from the centre. Example: width 2
        // gives offsets of -0.9, 0 and 0.9.
        double footprint = m_20205_() * 0.45D;
        for (double dx : new double[] { -footprint, 0.0D, footprint }) {
            for (double dz : new double[] { -footprint, 0.0D, footprint }) {
                BlockPos support = BlockPos.m_274561_(pos.f_82479_ + dx, pos.f_82480_ - 0.1D, pos.f_82481_ + dz);
                BlockState state = level.m_8055_(support);
                // Each point just under the feet must have a sturdy top face, no fluid, and must
                // not be either of the two excluded blocks.
                if (!state.m_60783_(level, support, Direction.UP)
                        || !state.m_60819_().m_76178_()
                        || state.m_60713_(Blocks.f_50450_)
                        || state.m_60713_(Blocks.f_50128_)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Searches square rings outward in steps of 2 blocks and returns the first safe top-of-column
     * spot. Example: r = 2 visits the 8 edge columns at offsets of -2, 0 and 2, skipping the
     * centre.
     */
    private Vec3 findSafe(ServerLevel level, BlockPos center, int radius) {
        for (int r = 0; r <= radius; r += 2) {
            for (int x = -r; x <= r; x += 2) {
                for (int z = -r; z <= r; z += 2) {
                    // For r > 0 the ring's interior is skipped because inner rings have already
                    // checked it.
                    if (r > 0 && Math.abs(x) != r && Math.abs(z) != r) continue;
                    BlockPos column = new BlockPos(center.m_123341_() + x, 0, center.m_123343_() + z);
                    if (!level.m_46805_(column)) continue;
                    // Stands on the motion-blocking heightmap ignoring leaves, at the centre of
                    // the block.
                    int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.m_123341_(), column.m_123343_());
                    Vec3 standing = new Vec3(column.m_123341_() + 0.5D, y, column.m_123343_() + 0.5D);
                    if (isSafe(standing)) return standing;
                }
            }
        }
        return null;
    }

    /**
     * Prefers the remembered spot, then a search within 32 blocks, then a search within 48 blocks
     * of a fallback point. If all fail, the boss hovers without gravity and retries later.
     */
    private void returnToSafety() {
        if (!(m_9236_() instanceof ServerLevel level) || !m_6084_()) return;
        Vec3 destination = safePosition != null && isSafe(safePosition) ? safePosition : findSafe(level, m_20183_(), 32);
        if (destination == null) {
            // In the dimension compared against f_46430_, the fallback is (0, 80, 0); elsewhere it
            // is the level's m_220360_ position.
            BlockPos spawn = level.m_46472_() == Level.f_46430_
                    ? new BlockPos(0, 80, 0) : level.m_220360_();
            // Loads the fallback chunk first so the heightmap and the isSafe checks can see it.
            level.m_46865_(spawn);
            destination = findSafe(level, spawn, 48);
        }
        if (destination != null) {
            waitingForGround = false;
            m_20242_(false);
            m_21573_().m_26573_();
            m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            // Uses the inherited motion setter to zero motion, because the override would drop the
            // call outside the boss's own tick.
            super.m_20256_(Vec3.f_82478_);
            f_19789_ = 0.0F;
            safePosition = destination;
            return;
        }
        // 无安全落脚点：无重力悬停在高处，之后定期重试
        waitingForGround = true;
        m_20242_(true);
        m_21573_().m_26573_();
        // Hovers at 16 above the minimum height or at 64, whichever is higher.
        m_6021_(m_20185_(), Math.max(level.m_141937_() + 16, 64), m_20189_());
        super.m_20256_(Vec3.f_82478_);
        f_19789_ = 0.0F;
    }

    /**
     * Saves health separately because the guarded setter may not restore it through the inherited
     * loading, together with the shield bank, draw and timer state, combat times, adaptation and
     * the safe spot.
     */
    @Override
    public void m_7380_(CompoundTag nbt) {
        super.m_7380_(nbt);
        nbt.m_128350_("NailongHealth", m_21223_());
        nbt.m_128379_("NailongLegitimateDeath", legitimateDeath);
        nbt.m_128379_("NailongWatchHalfDropped", watchHalfDropped);
        nbt.m_128379_("NailongWaitingForGround", waitingForGround);
        nbt.m_128405_("NailongShieldTicks", shieldTicks);
        CompoundTag packs = new CompoundTag();
        for (Map.Entry<UUID, LinkedHashMap<String, Float>> entry : reflectedPacks.entrySet()) {
            CompoundTag packed = new CompoundTag();
            for (Map.Entry<String, Float> e : entry.getValue().entrySet()) packed.m_128350_(e.getKey(), e.getValue());
            packs.m_128365_(entry.getKey().toString(), packed);
        }
        nbt.m_128365_("NailongReflectedPacks", packs);
        nbt.m_128405_("NailongDrawTimer", drawTimer);
        nbt.m_128405_("NailongDrawCount", drawCount);
        nbt.m_128405_("NailongWrathTicks", wrathTicks);
        nbt.m_128405_("NailongCastingTicks", castingTicks);
        nbt.m_128405_("NailongInvulnTicks", invulnTicks);
        nbt.m_128356_("NailongCombatLast", combatLastGame);
        nbt.m_128356_("NailongCombatSince", combatSinceGame);
        CompoundTag adaptTag = new CompoundTag();
        for (DmgCat cat : DmgCat.values()) {
            Adapt a = adapts[cat.ordinal()];
            // Each category is stored as five longs in field order; loading accepts only arrays of
            // exactly that length.
            adaptTag.m_128388_(cat.name(), new long[] { a.firstHit, a.lastHit, a.nextDecay, a.layers, a.earnedInStreak });
        }
        nbt.m_128365_("NailongAdapt", adaptTag);
        if (safePosition != null) {
            nbt.m_128347_("NailongSafeX", safePosition.f_82479_);
            nbt.m_128347_("NailongSafeY", safePosition.f_82480_);
            nbt.m_128347_("NailongSafeZ", safePosition.f_82481_);
        }
    }

    @Override
    public void m_7378_(CompoundTag nbt) {
        super.m_7378_(nbt);
        // A missing health entry loads as full health.
        float health = nbt.m_128441_("NailongHealth") ? nbt.m_128457_("NailongHealth") : this.m_21233_();
        // A saved death counts only if the saved health is also zero or below.
        legitimateDeath = nbt.m_128471_("NailongLegitimateDeath") && health <= 0.0F;
        // Loading at half health or below marks the watch as dropped, so a reload does not drop it
        // again.
        watchHalfDropped = nbt.m_128471_("NailongWatchHalfDropped") || health * 2.0F <= this.m_21233_();
        waitingForGround = nbt.m_128471_("NailongWaitingForGround");
        // Gravity follows the saved hover state, so a hovering boss stays up after loading.
        m_20242_(waitingForGround);
        // Outside a legitimate death, health loads as at least 1, so a boss saved at zero comes
        // back alive.
        writeHealth(legitimateDeath ? 0.0F : Math.max(1.0F, health));
        if (!legitimateDeath) {
            f_20890_ = false;
            f_20919_ = 0;
        }
        if (nbt.m_128441_("NailongSafeY")) {
            safePosition = new Vec3(nbt.m_128459_("NailongSafeX"), nbt.m_128459_("NailongSafeY"),
                    nbt.m_128459_("NailongSafeZ"));
        }
        shieldTicks = nbt.m_128451_("NailongShieldTicks");
        reflectedPacks.clear();
        CompoundTag packs = nbt.m_128469_("NailongReflectedPacks");
        for (String key : packs.m_128431_()) {
            // Keys that are not valid UUIDs are skipped.
            UUID attackerId; try { attackerId = UUID.fromString(key); } catch (IllegalArgumentException ignored) { continue; }
            CompoundTag packed = packs.m_128469_(key); LinkedHashMap<String, Float> one = new LinkedHashMap<>();
            for (String type : packed.m_128431_()) one.put(type, packed.m_128457_(type));
            // Attackers with no banked types are not restored.
            if (!one.isEmpty()) reflectedPacks.put(attackerId, one);
        }
        drawTimer = nbt.m_128441_("NailongDrawTimer") ? nbt.m_128451_("NailongDrawTimer") : 200;
        drawCount = nbt.m_128451_("NailongDrawCount");
        wrathTicks = nbt.m_128451_("NailongWrathTicks");
        castingTicks = nbt.m_128451_("NailongCastingTicks");
        invulnTicks = nbt.m_128451_("NailongInvulnTicks");
        combatLastGame = nbt.m_128441_("NailongCombatLast") ? nbt.m_128454_("NailongCombatLast") : -1L;
        combatSinceGame = nbt.m_128441_("NailongCombatSince") ? nbt.m_128454_("NailongCombatSince") : -1L;
        CompoundTag adaptTag = nbt.m_128469_("NailongAdapt");
        for (DmgCat cat : DmgCat.values()) {
            Adapt a = adapts[cat.ordinal()];
            long[] snap = adaptTag.m_128467_(cat.name());
            // A snapshot of the wrong length leaves that category at its current values.
            if (snap.length == 5) {
                a.firstHit = snap[0];
                a.lastHit = snap[1];
                a.nextDecay = snap[2];
                a.layers = (int) Math.max(0L, snap[3]);
                a.earnedInStreak = (int) Math.max(0L, snap[4]);
            }
        }
        // Regeneration is reapplied only on the server, in case the loaded effects replaced it.
        if (!m_9236_().f_46443_) ensureRegeneration();
    }

    @Override
    protected SoundEvent m_7515_() { return SoundEvents.f_11830_; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_11832_; }

    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_11831_; }
}
