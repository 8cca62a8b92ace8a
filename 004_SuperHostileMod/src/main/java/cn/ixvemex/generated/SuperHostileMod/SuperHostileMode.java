/*
 * Runs a timed event that spawns waves of equipped hostile mobs around every online player and
 * keeps track of them until they expire. A server tick calls tick(), which prunes dead records,
 * starts a new round of waves when the scheduled tick is reached, and retires old waves. spawnWave
 * creates the mobs, then postSpawnSetup registers each one in SUMMONED and gives it effects and
 * gear from the enchantment helpers below. Hits on a registered mob go through onSummonAttacked,
 * which uses CONFIRMED_BY_SUMMON to turn the victim and nearby summons against the attacker once
 * per attacker. All state is static and shared, and reset() clears all of it.
 */
package cn.ixvemex.generated.SuperHostileMod;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * 超敌灾难事件（SuperHostileMode）。
 *
 * 开启后每隔一段时间在每名在线玩家附近刷出一波带装备的敌对生物；
 * 可选雷暴天气、玩家失明、闪电演出与超敌抗性（均由 config 开关）；
 * 超敌被攻击时会把仇恨联动到附近的其他超敌。
 */
public final class SuperHostileMode {
    /**
     * Holds only static state and helpers, so it is never instantiated.
     */
    private SuperHostileMode() {}

    /** 附近生物水平散布的高斯 sigma（格）。 */
    private static final double GAUSS_SIGMA = 30.0;
    /** 单波数量区间。 */
    private static final int WAVE_MIN = 100, WAVE_MAX = 200;
    /** 事件持续时间区间（tick）：300~600。 */
    private static final int EVENT_MIN_TICKS = 300;
    /**
     * Added to EVENT_MIN_TICKS after a random draw bounded by this span. A draw of 0 gives 300
     * ticks and a draw of 300 gives 600, which matches the documented range.
     */
    private static final int EVENT_TICKS_SPAN = 301;
    /** 新灾难的间隔（秒）：40~90。 */
    private static final int INTERVAL_MIN_SECONDS = 40, INTERVAL_SPAN = 51;
    /** 超敌抗性效果的持续（tick）。 */
    private static final int RESISTANCE_TICKS = 1000000;
    /** 超敌抗性效果的放大等级，只给超敌。 */
    private static final int RESISTANCE_AMPLIFIER = 256;
    /** 超敌 buff 的持续下限：小于它的视为其他来源的效果，收尾不摘。 */
    public static final int SUPER_EFFECT_DURATION_FLOOR = 100000;
    /** 30 级附魔台随机出附魔；每件最多重掷次数换无效附魔。 */
    private static final int ENCHANT_TABLE_LEVEL = 30;
    /**
     * randomEnchantTable30 keeps the last successful roll even if none of the attempts was fully
     * allowed. Disallowed entries are then filtered out rather than rerolled again.
     */
    private static final int TABLE_ROLL_ATTEMPTS = 4;
    /** 超敌之间的仇恨联动半径（格）。 */
    private static final double SWARM_AGGRO_RADIUS = 96.0;
    /** 超敌的追踪距离（格）。 */
    private static final double SUPER_FOLLOW_RANGE = 96.0;
    /** 超敌盔甲整套同阶，每行依次为头/胸/腿/脚。 */
    private static final Item[][] ARMOR_TIERS = {
            {Items.f_42464_, Items.f_42465_, Items.f_42466_, Items.f_42467_},
            {Items.f_42468_, Items.f_42469_, Items.f_42470_, Items.f_42471_},
            {Items.f_42472_, Items.f_42473_, Items.f_42474_, Items.f_42475_},
    };
    /** 头盔槽以 1/WOOL_HELMET_CHANCE_ONE_IN 概率换成随机 16 色羊毛。 */
    private static final Item[] WOOLS = {
            Items.f_41870_, Items.f_41871_, Items.f_41872_, Items.f_41873_,
            Items.f_41874_, Items.f_41875_, Items.f_41876_, Items.f_41877_,
            Items.f_41878_, Items.f_41932_, Items.f_41933_, Items.f_41934_,
            Items.f_41935_, Items.f_41936_, Items.f_41937_, Items.f_41938_,
    };
    /**
     * A draw of 0 against this bound swaps the helmet for wool. The wool piece is never enchanted.
     */
    private static final int WOOL_HELMET_CHANCE_ONE_IN = 4;

    /** 超敌随机表：按表均匀抽。 */
    private static final MobSpec[] MOB_TABLE = {
            new MobSpec(EntityType.f_20524_, Items.f_42411_, false, true),
            new MobSpec(EntityType.f_20501_, Items.f_42388_, false, true),
            new MobSpec(EntityType.f_20531_, Items.f_42438_, false, true),
            new MobSpec(EntityType.f_20558_, null,           true,  false),
            new MobSpec(EntityType.f_20551_, null,           false, false),
    };

    /**
     * An immutable row of MOB_TABLE. armored gates both the armor and the weapon in
     * equipSuperHostile, and charged only has an effect when the created entity is a Creeper.
     */
    private static final class MobSpec {
        final EntityType<? extends Mob> type;
        final Item weapon;       // 手持武器（附魔），null=不给
        final boolean charged;   // 苦力怕带电
        final boolean armored;   // 是否穿盔甲（不穿时也不给武器）

        MobSpec(EntityType<? extends Mob> type, Item weapon, boolean charged, boolean armored) {
            this.type = type;
            this.weapon = weapon;
            this.charged = charged;
            this.armored = armored;
        }
    }

    /** 一只超敌：实体引用 + 刷出它的那种 spec。 */
    private static final class GuardedMob {
        /**
         * Kept per wave so that expiry and clearAll can still reach the entity after it has been
         * pruned from SUMMONED.
         */
        Entity entity;
        final MobSpec spec;

        GuardedMob(Entity entity, MobSpec spec) {
            this.entity = entity;
            this.spec = spec;
        }
    }

    /** 一波超敌：所在维度、到期/释放时间与成员。 */
    private static final class Wave {
        final ResourceKey<Level> dim;
        final long expireTick;   // 到期 tick：到期仍存活的超敌直接清除；-1 = 不限时
        /**
         * For timed waves this equals expireTick. For unlimited waves it is the spawn tick plus
         * 24000.
         */
        final long releaseTick;  // 此 tick 后从列表释放（不清除实体）
        final List<GuardedMob> mobs;

        Wave(ResourceKey<Level> dim, long expireTick, long releaseTick, List<GuardedMob> mobs) {
            this.dim = dim;
            this.expireTick = expireTick;
            this.releaseTick = releaseTick;
            this.mobs = mobs;
        }
    }

    /** 当前登记的超敌（UUID → 实体）；实体移除后在 tick 中清理。 */
    private static final Map<UUID, Mob> SUMMONED = new HashMap<>();
    /** 已确认仇恨：超敌 UUID → 它已确认过的攻击者 UUID。同一攻击者对每只超敌只确认一次。 */
    private static final Map<UUID, Set<UUID>> CONFIRMED_BY_SUMMON = new HashMap<>();

    /** 活跃波次。 */
    private static final Deque<Wave> WAVES = new ArrayDeque<>();
    /** 下次生成灾难的游戏时间（tick）。-1 = 尚未排期。 */
    private static long nextWaveTick = -1;

    /**
     * Null-safe. It stays true only while the entity's UUID is still a key in SUMMONED, that is,
     * until tickUnsafe prunes it.
     */
    public static boolean isSummoned(Entity entity) {
        return entity != null && SUMMONED.containsKey(entity.m_20148_());
    }

    /** 当前是否有登记的超敌。 */
    public static boolean hasSummons() {
        return !SUMMONED.isEmpty();
    }

    /** 超敌受伤：开启联动时确认攻击者为敌并传递仇恨。 */
    public static void onSummonAttacked(LivingEntity victim, LivingEntity attacker) {
        // Ignores self-damage, hits on entities that are not summons, and the case where the
        // SWARM_AGGRO flag, which defaults to true, is off.
        if (victim == attacker || !isSummoned(victim)
                || !SuperHostileCompat.flag(SuperHostileConfig.SWARM_AGGRO, true)) {
            return;
        }
        SuperHostileCompat.safe("联动仇恨（阵营确认）", () -> confirmHostile(victim, attacker));
    }

    private static void confirmHostile(LivingEntity victim, LivingEntity attacker) {
        // Attackers that are themselves summons are ignored, so summons hitting each other never
        // start a chain. Victims outside a ServerLevel are skipped as well.
        if (attacker.m_213877_() || isSummoned(attacker) || !(victim.m_9236_() instanceof ServerLevel)) return;
        if (isExcludedPlayer(attacker)) return;

        Set<UUID> seen = CONFIRMED_BY_SUMMON.computeIfAbsent(victim.m_20148_(), k -> new HashSet<>());
        // add returns false on a repeat. A second hit from the same attacker therefore neither
        // retargets the victim nor spreads aggro again.
        if (!seen.add(attacker.m_20148_())) return; // 该超敌已确认过此攻击者

        // 受害超敌转而攻击攻击者
        if (victim instanceof Mob m) m.m_6710_(attacker);
        victim.m_6703_(attacker);
        // Propagation runs only after the victim has been pointed at the attacker.
        assignNewHostile(victim, attacker);
    }

    /** 不受超敌仇恨影响的对象：旁观者与创造模式玩家。 */
    public static boolean isExcludedPlayer(LivingEntity entity) {
        if (entity.m_5833_()) return true;
        // m_5833_ is checked for any entity, but the creative check applies only to ServerPlayer.
        return entity instanceof ServerPlayer sp && sp.f_8941_.m_9290_() == GameType.CREATIVE;
    }

    /** 把仇恨传给联动半径内的其他超敌；已有存活非超敌目标的不改目标。 */
    private static void assignNewHostile(LivingEntity victim, LivingEntity attacker) {
        // Squared distances avoid a square root: 96 * 96 = 9216, compared against m_20280_.
        double pass2 = SWARM_AGGRO_RADIUS * SWARM_AGGRO_RADIUS;
        UUID aid = attacker.m_20148_();
        for (Mob m : new ArrayList<>(SUMMONED.values())) {
            // Skips the victim itself, summons in a different level object, and summons for which
            // m_6084_ is false.
            if (m == victim || m.m_9236_() != attacker.m_9236_() || !m.m_6084_()) continue;
            if (m.m_20280_(attacker) > pass2) continue;
            // 同一攻击者对每只超敌只联动一次
            Set<UUID> seen = CONFIRMED_BY_SUMMON.computeIfAbsent(m.m_20148_(), k -> new HashSet<>());
            // The attacker is recorded for this summon even when it keeps its current target
            // below. A later hit from the same attacker therefore will not retarget it either.
            if (!seen.add(aid)) continue;
            LivingEntity cur = m.m_5448_();
            // A summon switches only if it has no target, its target fails m_6084_, or its target
            // is another summon. One already chasing a live non-summon keeps that target.
            if (cur == null || !cur.m_6084_() || isSummoned(cur)) {
                m.m_6710_(attacker);
            }
        }
    }

    // -------------------- 波次生成与清场 --------------------

    /** 服务器 tick 入口：按间隔开波，并清理到期波次。 */
    public static void tick() {
        SuperHostileCompat.safe("服务器 tick（开波/清场/守卫）", SuperHostileMode::tickUnsafe);
    }

    /**
     * Steps run in this order: prune records, schedule or start waves, then expire or release old
     * waves.
     */
    private static void tickUnsafe() {
        MinecraftServer server = SuperHostileMod.getServer();
        if (server == null) return;
        ServerLevel overworld = server.m_129783_();
        if (overworld == null) return;

        // 清理已移除的超敌及其仇恨确认记录
        if (!SUMMONED.isEmpty()) SUMMONED.values().removeIf(Entity::m_213877_);
        if (!CONFIRMED_BY_SUMMON.isEmpty()) CONFIRMED_BY_SUMMON.keySet().removeIf(k -> !SUMMONED.containsKey(k));

        // Timing for every wave, including waves in other dimensions, is measured against
        // overworld game time.
        long now = overworld.m_46467_();
        SuperHostileState st = SuperHostileState.get(server);

        if (st.enabled) {
            RandomSource rng = overworld.m_213780_();
            // The first enabled tick only schedules the next wave. For example, now = 1000 with a
            // 60 s interval gives nextWaveTick = 2200.
            if (nextWaveTick < 0) nextWaveTick = now + intervalTicks(st, rng);

            if (now >= nextWaveTick) {
                // One wave per online player, centred on that player in the player's own level, so
                // players standing close together get overlapping waves.
                for (ServerPlayer p : server.m_6846_().m_11314_()) {
                    if (p.m_9236_() instanceof ServerLevel lv) spawnWave(lv, p.m_20182_(), p);
                }
                nextWaveTick = now + intervalTicks(st, rng);
            }
        } else {
            // Disabling forgets the schedule, so re-enabling waits a fresh interval. Existing
            // waves still expire below.
            nextWaveTick = -1;
        }

        Iterator<Wave> it = WAVES.iterator();
        while (it.hasNext()) {
            Wave w = it.next();
            // expireTick -1 never matches here, so such waves are only ever dropped through
            // releaseTick.
            if (w.expireTick >= 0 && now >= w.expireTick) {
                // 到期：移除仍存活的超敌
                for (GuardedMob g : w.mobs) {
                    if (g.entity.m_6084_()) g.entity.m_146870_();
                }
                it.remove();
                continue;
            }
            // Released waves leave their entities in the world. They also stay in SUMMONED until
            // they are pruned.
            if (now >= w.releaseTick) {
                it.remove();
            }
        }
    }

    /**
     * 在 {@code center} 附近生成一波超敌。
     * @return 实际生成的只数
     */
    public static int spawnWave(ServerLevel level, Vec3 center, ServerPlayer cause) {
        MinecraftServer server = level.m_7654_();
        SuperHostileState st = SuperHostileState.get(server);
        RandomSource rng = level.m_213780_();
        // Read once per wave and reused both for the centre strike and for each mob in
        // postSpawnSetup.
        boolean lightning = SuperHostileCompat.flag(SuperHostileConfig.LIGHTNING_STORM, true);

        // A draw of 150 gives 450 ticks, which then sizes the weather, the blindness and, by
        // default, the wave lifetime.
        long durTicks = EVENT_MIN_TICKS + rng.m_188503_(EVENT_TICKS_SPAN);

        // 雷暴模式：主世界雷暴持续事件时长再多 200 tick
        if (SuperHostileCompat.flag(SuperHostileConfig.THUNDER_WEATHER, false)
                && level.m_46472_() == Level.f_46428_) {
            // Only in the Level.f_46428_ dimension. The added 200 ticks make a 450-tick event give
            // 650 ticks of weather.
            SuperHostileCompat.safe("天气切成雷暴", () -> level.m_8606_(0, (int) durTicks + 200, true, true));
        }
        // 同维度非旁观玩家失明，持续事件时长
        if (SuperHostileCompat.flag(SuperHostileConfig.BLINDNESS_EFFECT, false)) {
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                // Only players in this exact level who are not spectators. The effect lasts
                // durTicks.
                if (p.m_9236_() == level && !p.m_5833_()) {
                    SuperHostileCompat.safe("给玩家上失明", () -> p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, (int) durTicks, 0, false, true, true)));
                }
            }
        }
        // 中心点劈雷
        if (lightning) strike(level, center);

        List<GuardedMob> guarded = new ArrayList<>();
        // On peaceful nothing spawns, but the weather, blindness and centre lightning above still
        // happen. The method then returns 0 and records no wave.
        boolean peaceful = level.m_46791_() == Difficulty.PEACEFUL;

        if (!peaceful) {
            // A positive clamped spawnCount pins the count. Otherwise the bound is 200 - 100 + 1 =
            // 101, so a draw of 40 gives 140 mobs.
            int fixed = SuperHostileState.clampCount(st.spawnCount);
            int count = fixed > 0 ? fixed : WAVE_MIN + rng.m_188503_(WAVE_MAX - WAVE_MIN + 1);
            // A pinned count of 50 allows 200 attempts. A random count gets exactly one attempt
            // per mob, so failed points leave the wave smaller.
            int maxTries = fixed > 0 ? count * 4 : count; // 钉死数量时多给采样次数
            for (int i = 0; i < maxTries && guarded.size() < count; i++) {
                // Gaussian offsets scaled by GAUSS_SIGMA: a draw of 1.5 puts the point 45 blocks
                // from the centre on that axis.
                final double x = center.f_82479_ + rng.m_188583_() * GAUSS_SIGMA;
                final double z = center.f_82481_ + rng.m_188583_() * GAUSS_SIGMA;
                final MobSpec spec = MOB_TABLE[rng.m_188503_(MOB_TABLE.length)];

                GuardedMob g = SuperHostileCompat.safe("刷怪点位", () -> {
                    BlockPos ground = new BlockPos(Mth.m_14107_(x), level.m_141937_(), Mth.m_14107_(z));
                    // A point failing the m_46749_ check returns null and still uses up an
                    // attempt.
                    if (!level.m_46749_(ground)) return null;
                    // Y comes from the WORLD_SURFACE heightmap column at x, z.
                    int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, ground.m_123341_(), ground.m_123343_());
                    Entity mob = spawnOne(level, spec, x, y, z);
                    return mob == null ? null : new GuardedMob(mob, spec);
                }, null);
                if (g != null) guarded.add(g);
            }
        }

        long now = level.m_46467_();

        // 逐只后续设置：单只出错不影响整波
        for (GuardedMob g : guarded) {
            if (g.entity instanceof Mob m) {
                postSpawnSetup(level, m, g.spec, lightning);
            }
        }

        // despawnSeconds -1 uses durTicks, 0 means unlimited (-1), and 30 gives 600 ticks.
        long lifeTicks = st.despawnSeconds < 0 ? durTicks
                : (st.despawnSeconds > 0 ? st.despawnSeconds * 20L : -1L);
        long expireTick = lifeTicks >= 0 ? now + lifeTicks : -1;
        // 不限时的波次只在 24000 tick 后从列表释放，实体保留。
        long releaseTick = expireTick >= 0 ? expireTick : now + 24000L;
        // Empty waves, for example on peaceful or when every point failed, are never recorded.
        if (!guarded.isEmpty()) {
            WAVES.addLast(new Wave(level.m_46472_(), expireTick, releaseTick, guarded));
        }
        return guarded.size();
    }

    /** 单只超敌生成后的设置：登记、追踪距离、闪电与火焰抗性、可选抗性、不自然消失、装备。 */
    private static void postSpawnSetup(ServerLevel level, Mob m, MobSpec spec, boolean lightning) {
        // Registered before the guarded block, so the mob counts as a summon even if the later
        // setup fails.
        SUMMONED.put(m.m_20148_(), m);
        SuperHostileCompat.safe("超敌后续设置", () -> {
            AttributeInstance follow = m.m_21051_(Attributes.f_22277_);
            if (follow != null) follow.m_22100_(SUPER_FOLLOW_RANGE);
            if (lightning) {
                strike(level, m.m_20182_());
                // 无限时长的火焰抗性，免受落雷引燃
                m.m_7292_(new MobEffectInstance(MobEffects.f_19607_, -1, 0, true, false));
            }
            if (SuperHostileCompat.flag(SuperHostileConfig.SUPER_RESISTANCE, false)) {
                // 1,000,000 is far above SUPER_EFFECT_DURATION_FLOOR, so stripSuperBuffs
                // recognizes this effect for 900,000 ticks.
                m.m_7292_(new MobEffectInstance(MobEffects.f_19606_, RESISTANCE_TICKS, RESISTANCE_AMPLIFIER, false, false, false));
            }
            // 不自然消失
            m.m_21530_();
        });

        // Runs outside the guarded block above, and each piece of equipment has its own guard.
        equipSuperHostile(m, spec, level.m_213780_());
    }

    /**
     * 摘掉超敌专属 buff：持续不低于 SUPER_EFFECT_DURATION_FLOOR 的抗性，以及无限时长的火焰抗性。
     */
    public static void stripSuperBuffs(Entity entity) {
        if (entity instanceof LivingEntity living) {
            SuperHostileCompat.safe("摘掉起爆前的超模 buff", () -> {
                MobEffectInstance resistance = living.m_21124_(MobEffects.f_19606_);
                // Lower durations are treated as coming from other sources and are kept. For
                // example, a 500-tick resistance effect stays.
                if (resistance != null && resistance.m_19557_() >= SUPER_EFFECT_DURATION_FLOOR) {
                    living.m_21195_(MobEffects.f_19606_);
                }
                MobEffectInstance fireResistance = living.m_21124_(MobEffects.f_19607_);
                // Only exactly -1 matches, which is the duration postSpawnSetup uses.
                if (fireResistance != null && fireResistance.m_19557_() == -1) {
                    living.m_21195_(MobEffects.f_19607_);
                }
            });
        }
    }

    /** 清除所有波次中存活的超敌并清空波次，返回清除只数。 */
    public static int clearAll() {
        int n = 0;
        for (Wave w : WAVES) {
            for (GuardedMob g : w.mobs) {
                // Already removed or dead entities are skipped, so they are not counted.
                if (g.entity.m_213877_() || !g.entity.m_6084_()) continue;
                g.entity.m_146870_();
                n++;
            }
        }
        // Only WAVES is cleared here. SUMMONED and CONFIRMED_BY_SUMMON are left for tickUnsafe to
        // prune.
        WAVES.clear();
        return n;
    }

    public static int liveCount() {
        int n = 0;
        // Counts only mobs in waves still tracked. Mobs from released waves are not included.
        for (Wave w : WAVES) for (GuardedMob g : w.mobs) if (g.entity.m_6084_()) n++;
        return n;
    }

    public static int waveCount() { return WAVES.size(); }

    /** 重置全部状态。 */
    public static void reset() {
        WAVES.clear();
        SUMMONED.clear();
        CONFIRMED_BY_SUMMON.clear();
        nextWaveTick = -1;
    }

    /** 下一波间隔（tick）：配置钉死则用之，否则 40~90 秒随机。 */
    private static long intervalTicks(SuperHostileState st, RandomSource rng) {
        // With intervalSeconds 0, a draw of 25 gives 65 s, which is 1300 ticks.
        int sec = st.intervalSeconds > 0 ? st.intervalSeconds : INTERVAL_MIN_SECONDS + rng.m_188503_(INTERVAL_SPAN);
        return sec * 20L;
    }

    // -------------------- 生成 / 闪电 / 盔甲 --------------------

    private static Entity spawnOne(ServerLevel level, MobSpec spec, double x, double y, double z) {
        // Creation may fail or yield null, in which case no position is set and nothing is added.
        Entity entity = SuperHostileCompat.safe("创建实体", () -> spec.type.m_20615_(level), null);
        if (entity == null) return null;
        entity.m_6034_(x, y, z);

        if (spec.charged && entity instanceof Creeper c) {
            SuperHostileCompat.safe("闪电苦力怕充电", () -> {
                CompoundTag tag = new CompoundTag();
                // The powered flag is loaded into the creeper before it is added to the level.
                tag.m_128379_("powered", true);
                c.m_7378_(tag);
            });
        }
        // Returned only if m_7967_ reports success. Otherwise the caller treats the point as
        // failed.
        return level.m_7967_(entity) ? entity : null;
    }

    /** 在指定位置劈一道仅视觉的闪电，条件允许时在落点放火；失败安全跳过。 */
    private static void strike(ServerLevel level, Vec3 p) {
        SuperHostileCompat.safe("闪电演出", () -> {
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            if (bolt != null) {
                bolt.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
                bolt.m_20874_(true);
                level.m_7967_(bolt);
            }
            // 普通/困难难度且 gamerule 允许时，在落点放火
            Difficulty d = level.m_46791_();
            // Fire is attempted only on NORMAL or HARD and when the f_46131_ game rule is true.
            if ((d == Difficulty.NORMAL || d == Difficulty.HARD)
                    && level.m_46469_().m_46207_(GameRules.f_46131_)) {
                BlockPos spot = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
                BlockState fire = BaseFireBlock.m_49245_(level, spot);
                // The fire state is placed only if m_46859_ holds at the spot and the state's
                // m_60710_ accepts it.
                if (level.m_46859_(spot) && fire.m_60710_(level, spot)) {
                    level.m_46597_(spot, fire);
                }
            }
        });
    }

    /**
     * 给超敌穿整套随机阶盔甲（头盔可能换成羊毛）并做 30 级附魔台附魔，再给附魔的手持武器。
     * 不穿盔甲的 spec 什么都不给。
     */
    private static void equipSuperHostile(Mob m, MobSpec spec, RandomSource rng) {
        if (!spec.armored) return;
        // One tier row per mob, so all four slots share the same tier.
        Item[] armor = ARMOR_TIERS[rng.m_188503_(ARMOR_TIERS.length)];
        // The order matches the columns of ARMOR_TIERS: head, chest, legs, feet.
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < slots.length; i++) {
            EquipmentSlot slot = slots[i];
            Item piece = armor[i];
            // The wool check applies only to the head slot and needs the WOOL_HELMET flag, which
            // defaults to true.
            if (slot == EquipmentSlot.HEAD
                    && SuperHostileCompat.flag(SuperHostileConfig.WOOL_HELMET, true)
                    && rng.m_188503_(WOOL_HELMET_CHANCE_ONE_IN) == 0) {
                Item wool = WOOLS[rng.m_188503_(WOOLS.length)];
                SuperHostileCompat.safe("头盔槽刷羊毛", () -> m.m_8061_(EquipmentSlot.HEAD, new ItemStack(wool)));
            } else {
                SuperHostileCompat.safe("穿戴并附魔（盔甲槽 " + slot + "）", () -> {
                    ItemStack stack = new ItemStack(piece);
                    randomEnchantTable30(stack, slot, rng);
                    m.m_8061_(slot, stack);
                });
            }
        }
        if (spec.weapon != null) {
            SuperHostileCompat.safe("穿戴并附魔（手持物）", () -> {
                ItemStack w = new ItemStack(spec.weapon);
                // If no allowed enchantment survives the table rolls, the weapon gets a single
                // weighted one from applyLegacyGlow.
                if (!randomEnchantTable30(w, null, rng)) applyLegacyGlow(w, rng);
                m.m_8061_(EquipmentSlot.MAINHAND, w);
            });
        }
    }

    /**
     * 30 级附魔台随机附魔：在副本上掷，结果含不允许的附魔时重掷；最后只把允许的附魔加到 stack 上。
     * @return 是否至少加上了一个附魔
     */
    private static boolean randomEnchantTable30(ItemStack stack, EquipmentSlot armorSlot, RandomSource rng) {
        ItemStack chosen = null;
        for (int i = 0; i < TABLE_ROLL_ATTEMPTS; i++) {
            ItemStack trial = stack.m_41777_();
            // A roll that throws ends the attempts, leaving chosen as the previous roll or null.
            if (!rollTableEnchant(trial, rng)) break;
            chosen = trial;
            // The loop stops at the first roll whose enchantments are all allowed for this slot.
            if (allEnchantsAllowed(trial, armorSlot)) break;
        }
        if (chosen == null) return false;
        ItemStack winner = chosen;
        boolean any = false;
        // Only allowed entries are copied onto the original stack. A roll with one disallowed
        // enchantment still contributes the rest.
        for (Map.Entry<Enchantment, Integer> e
                : SuperHostileCompat.safe("读取附魔", () -> EnchantmentHelper.m_44831_(winner), Collections.<Enchantment, Integer>emptyMap()).entrySet()) {
            if (!isEnchantmentAllowed(e.getKey(), armorSlot)) continue;
            stack.m_41663_(e.getKey(), e.getValue());
            any = true;
        }
        return any;
    }

    /** @return 附魔台随机附魔是否正常执行完毕 */
    private static boolean rollTableEnchant(ItemStack stack, RandomSource rng) {
        return SuperHostileCompat.safe("30 级附魔台随机附魔", () -> {
            // Rolls at ENCHANT_TABLE_LEVEL with the boolean argument false, writing into the trial
            // copy.
            EnchantmentHelper.m_220292_(rng, stack, ENCHANT_TABLE_LEVEL, false);
            return true;
        }, false);
    }

    private static boolean allEnchantsAllowed(ItemStack stack, EquipmentSlot armorSlot) {
        for (Map.Entry<Enchantment, Integer> e
                : SuperHostileCompat.safe("读取附魔（过滤）", () -> EnchantmentHelper.m_44831_(stack), Collections.<Enchantment, Integer>emptyMap()).entrySet()) {
            if (!isEnchantmentAllowed(e.getKey(), armorSlot)) return false;
        }
        return true;
    }

    private static boolean isEnchantmentAllowed(Enchantment enchantment, EquipmentSlot armorSlot) {
        // An enchantment must be in the allowed list and also pass the per-slot rule.
        return LEGACY_ENCHANTMENT_SET.contains(enchantment) && allowedOnArmorSlot(enchantment, armorSlot);
    }

    /**
     * 允许的附魔表：过滤附魔台结果，也供武器兜底按稀有度加权抽。
     */
    private static final Enchantment[] LEGACY_ENCHANTMENTS = {
            Enchantments.f_44965_, // 保护
            Enchantments.f_44966_, // 火焰保护
            Enchantments.f_44967_, // 摔落保护
            Enchantments.f_44968_, // 爆炸保护
            Enchantments.f_44969_, // 弹射物保护
            Enchantments.f_44970_, // 水下呼吸
            Enchantments.f_44971_, // 水下速掘
            Enchantments.f_44972_, // 荆棘
            Enchantments.f_44973_, // 深海探索者
            Enchantments.f_44977_, // 锋利
            Enchantments.f_44978_, // 亡灵杀手
            Enchantments.f_44979_, // 节肢杀手
            Enchantments.f_44980_, // 击退
            Enchantments.f_44981_, // 火焰附加
            Enchantments.f_44982_, // 抢夺
            Enchantments.f_44984_, // 效率
            Enchantments.f_44985_, // 精准采集
            Enchantments.f_44986_, // 耐久
            Enchantments.f_44987_, // 时运
            Enchantments.f_44988_, // 力量
            Enchantments.f_44989_, // 冲击
            Enchantments.f_44990_, // 火矢
    };
    /**
     * Filled once from LEGACY_ENCHANTMENTS in the static block for quick membership checks.
     */
    private static final Set<Enchantment> LEGACY_ENCHANTMENT_SET = new HashSet<>();
    static {
        for (Enchantment enchantment : LEGACY_ENCHANTMENTS) LEGACY_ENCHANTMENT_SET.add(enchantment);
    }

    /** 按稀有度权重抽一个候选；总权重为 0 时返回 null。 */
    private static EnchantmentInstance pickByRarityWeight(List<EnchantmentInstance> choices, RandomSource rng) {
        int total = 0;
        for (EnchantmentInstance c : choices) total += c.f_44947_.m_44699_().m_44716_();
        if (total <= 0) return null;
        // With weights 10, 5 and 1 the total is 16. A roll of 12 leaves 2 after the first entry
        // and -3 after the second, so the second entry is picked.
        int roll = rng.m_188503_(total);
        for (EnchantmentInstance c : choices) {
            roll -= c.f_44947_.m_44699_().m_44716_();
            if (roll < 0) return c;
        }
        return choices.get(choices.size() - 1);
    }

    /** 武器兜底：从允许表中按权重抽一个附魔，取 30 级还可用的最高级。 */
    private static void applyLegacyGlow(ItemStack weapon, RandomSource rng) {
        List<EnchantmentInstance> choices = new ArrayList<>();
        for (Enchantment e : LEGACY_ENCHANTMENTS) {
            // Enchantments with no level reachable at 30 are left out of the candidates.
            int lvl = tableLevelAt30(e);
            if (lvl > 0) choices.add(new EnchantmentInstance(e, lvl));
        }
        EnchantmentInstance pick = pickByRarityWeight(choices, rng);
        // pick is null when there are no candidates or their total weight is 0. The weapon is then
        // left unenchanted.
        if (pick != null) weapon.m_41663_(pick.f_44947_, pick.f_44948_);
    }

    /** 该附魔在 ENCHANT_TABLE_LEVEL 级附魔台的最高可抽等级；都不可抽返 0。 */
    private static int tableLevelAt30(Enchantment e) {
        // Scans from m_6586_ down to m_44702_ and returns the first level whose cost range
        // contains 30, so the highest such level wins.
        for (int lvl = e.m_6586_(); lvl >= e.m_44702_(); lvl--) {
            if (ENCHANT_TABLE_LEVEL >= e.m_6183_(lvl) && ENCHANT_TABLE_LEVEL <= e.m_6175_(lvl)) return lvl;
        }
        return 0;
    }

    /** 水下呼吸/水下速掘只给头盔，摔落保护/深海探索者只给靴子；非盔甲槽不限。 */
    private static boolean allowedOnArmorSlot(Enchantment enchantment, EquipmentSlot armorSlot) {
        // A null slot is what the weapon path passes, so weapons have no per-slot limits.
        if (armorSlot == null) return true;
        if (enchantment == Enchantments.f_44970_ || enchantment == Enchantments.f_44971_) {
            return armorSlot == EquipmentSlot.HEAD;
        }
        if (enchantment == Enchantments.f_44967_ || enchantment == Enchantments.f_44973_) {
            return armorSlot == EquipmentSlot.FEET;
        }
        return true;
    }

}
