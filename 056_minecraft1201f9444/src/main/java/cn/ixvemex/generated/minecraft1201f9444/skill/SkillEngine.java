/*
 * Tracks living entities on the server in STATES, keyed by UUID. At the end of each server tick it
 * compares each entity's probed current skill with the last one seen, and a change to a new skill
 * fires the CAST condition. Hurt events look up the attacker's state for HIT and the victim's
 * state for HURT. All three paths go through enqueueEffects, which checks per-effect cooldowns. It
 * either runs the command at once or queues a Pending entry, which onTickEnd runs once its fire
 * tick arrives. Profiles come from SkillStore and skill detection from SkillProbe, while observed
 * skills are fed to LearnedSkills and flushed on a 200-tick throttle.
 */
package cn.ixvemex.generated.minecraft1201f9444.skill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 技能感知引擎：实体生成即被跟踪，每 tick 监测其当前招式是否变化（技能开始），并在伤害事件时
 * 解析攻击者/受害者，把配置了效果的条件加入延迟队列，到点执行指令。
 */
public final class SkillEngine {
    private static final Logger LOGGER = LogManager.getLogger("visual_entity_skill_edit.engine");

    /** 自增计数用于生成唯一标记，避免多个目标同时作用时混淆。 */
    private static final AtomicInteger TAG_SEQ = new AtomicInteger();

    /** 已跟踪生物的运行态，由实体 UUID 唯一定位。 */
    private static final Map<UUID, MobState> STATES = new ConcurrentHashMap<>();
    /**
     * Delayed commands, held in a plain list. onTickEnd drains it and re-adds only the entries not
     * yet due. It is cleared together with STATES on a profile change and on server stop.
     */
    private static final List<Pending> PENDING = new ArrayList<>();
    /** 最近一次把学到的招式写回的 tick，用于节流批量落盘。 */
    private static final long[] LAST_LEARNED_SAVE = {-200L};
    /** 上次低频补扫的 tick。 */
    private static final long[] LAST_RESCAN = {-100L};

    /**
     * Captured on every end-of-tick event. While it is null, onProfileChanged only clears state
     * and skips the rebuild.
     */
    private static MinecraftServer server;
    /**
     * Refreshed at each tick end. Every cooldown and delay comparison uses this value, so hurt
     * events between ticks see the last recorded tick.
     */
    private static long currentTick;

    /**
     * Single instance carrying the instance-level handlers; the private constructor keeps it the
     * only one.
     */
    public static final SkillEngine INSTANCE = new SkillEngine();

    private SkillEngine() {
    }

    /** 单个生物的跟踪状态。 */
    private static final class MobState {
        final LivingEntity entity;
        final String typeId;
        /** 上一 tick 观测到的当前招式，用于检测"技能开始"。 */
        String lastSkill = "";
        /**
         * Moved only when the skill changes to a non-empty id. Long.MIN_VALUE means no start was
         * seen yet, and fireHurt checks for it before using this as a fallback elapsed time.
         */
        long skillStartedAt = Long.MIN_VALUE;
        /** 最近一次观测到的"当前招式"——招式收尾后短窗口内的攻击视为延续。 */
        String lastActiveSkill = "";
        /**
         * Last tick a non-empty skill was seen. It is updated only for entities with a profile,
         * and activeSkillForHit measures its 200-tick look-back from here.
         */
        long lastActiveTick = Long.MIN_VALUE;
        /** 冷却记录：key = skillId + "|" + 条件 + "|" + 效果序号（或 HURT 冷却闸键）。 */
        final Map<String, Long> cooldowns = new ConcurrentHashMap<>();

        MobState(LivingEntity entity, String typeId) {
            this.entity = entity;
            this.typeId = typeId;
        }
    }

    /** 延迟执行条目。 */
    private static final class Pending {
        final LivingEntity owner;
        final LivingEntity target;
        /**
         * Absolute tick, set to enqueue tick plus delay. The entry stays queued until currentTick
         * reaches it.
         */
        final long fireTick;
        final String command;
        /** 执行后写入冷却的键。 */
        final String cooldownKey;
        final int cooldown;

        Pending(LivingEntity owner, LivingEntity target, long fireTick, String command, String cooldownKey, int cooldown) {
            this.owner = owner;
            this.target = target;
            this.fireTick = fireTick;
            this.command = command;
            this.cooldownKey = cooldownKey;
            this.cooldown = cooldown;
        }
    }

    // ---------------- 生命周期 ----------------

    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        // Joining is the main way into tracking. track filters out non-living entities and types
        // with neither a saved profile nor a probeable class.
        track(event.getEntity());
    }

    @SubscribeEvent
    public void onLeave(EntityLeaveLevelEvent event) {
        // 仅当条目仍指向离开的这个实体时才释放其状态
        Entity leaving = event.getEntity();
        if (leaving == null) {
            return;
        }
        // Returning null from the remapping function deletes the entry. It happens only when the
        // stored state references this exact object, so a newer object already tracked under the
        // same UUID keeps its state.
        STATES.computeIfPresent(leaving.m_20148_(),
                (key, state) -> state.entity == leaving ? null : state);
    }

    /** 服务器停止时清空全部跟踪状态，避免下次启动沿用过期引用。 */
    public void onServerStopping(ServerStoppingEvent event) {
        // Clearing both collections and resetting the tick means a later server run starts with no
        // states, cooldowns or queued commands.
        STATES.clear();
        PENDING.clear();
        server = null;
        currentTick = 0L;
    }

    /** 跟踪实体：只有存在保存档，或实体招式可被探测时才纳入。 */
    private static void track(Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        String typeId = SkillStore.entityTypeId(living);
        if (typeId == null) {
            return;
        }
        // Either condition is enough to track. A saved profile lets effects fire, and a probeable
        // class lets skills be learned even without a profile.
        if (!SkillStore.hasProfile(typeId) && !SkillProbe.isProbeable(living.getClass())) {
            return;
        }
        // 同一实体已在被跟踪且仍指向本次 living，保留其状态；否则重建以指向最新引用。
        STATES.compute(living.m_20148_(), (uuid, old) -> {
            // Same UUID and same object: the existing state is kept as is, so cooldowns and skill
            // timers continue.
            if (old != null && old.entity == living) {
                return old;
            }
            // A different object under the same UUID gets a new MobState pointing at it, because
            // every later lookup acts on state.entity.
            MobState state = new MobState(living, typeId);
            // 新条目沿用旧条目的冷却与招式状态
            if (old != null) {
                state.cooldowns.putAll(old.cooldowns);
                state.lastSkill = old.lastSkill;
                state.lastActiveSkill = old.lastActiveSkill;
                state.lastActiveTick = old.lastActiveTick;
                state.skillStartedAt = old.skillStartedAt;
            }
            return state;
        });
    }

    /** 把实体当前招式记录为该实体类型已学到的招式（仅服务端）。 */
    public static void learnOf(LivingEntity living) {
        if (living == null || living.m_9236_() == null || living.m_9236_().m_5776_()) {
            return;
        }
        String typeId = SkillStore.entityTypeId(living);
        if (typeId == null) {
            return;
        }
        String skillId = SkillProbe.currentSkillId(living);
        // An empty id is treated as no active skill and is not recorded.
        if (!skillId.isEmpty()) {
            LearnedSkills.observe(typeId, skillId);
        }
    }

    /** 档案发生变更时清空全部跟踪状态，并从服务器当前的实体重建，使新档案即刻生效。 */
    public static void onProfileChanged() {
        // States built under the old profiles, including their cooldowns, are discarded, along
        // with any queued commands.
        STATES.clear();
        PENDING.clear();
        if (server == null) {
            return;
        }
        // Walks every ServerLevel and each of its entities, the same way the periodic rescan in
        // onTickEnd does.
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                track(entity);
            }
        }
    }

    // ---------------- 伤害事件 ----------------

    @SubscribeEvent
    public void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) {
            return;
        }
        // 攻击者侧：命中条件
        LivingEntity attacker = SkillProbe.resolveAttacker(event.getSource());
        // The HIT side is skipped when no attacker resolves or the entity hurt itself. The HURT
        // side below still runs, possibly with a null attacker.
        if (attacker != null && attacker != victim) {
            MobState attackerState = STATES.get(attacker.m_20148_());
            if (attackerState != null) {
                fireHit(attackerState, victim);
            }
        }
        // 受害者侧：受击条件
        MobState victimState = STATES.get(victim.m_20148_());
        if (victimState != null) {
            fireHurt(victimState, attacker);
        }
    }

    private static void fireHit(MobState state, LivingEntity victim) {
        EntitySkillSet profile = profileOf(state.entity);
        if (profile == null) {
            return;
        }
        // Unlike fireHurt, the skill is found with a 200-tick fallback, so a hit landing shortly
        // after the skill ended still counts.
        String skillId = activeSkillForHit(state);
        if (skillId.isEmpty()) {
            return;
        }
        SkillNode skill = profile.get(skillId);
        if (skill == null || !skill.enabled) {
            return;
        }
        SkillCondition cond = skill.condition(ConditionType.HIT);
        if (cond == null || !cond.enabled) {
            return;
        }
        // 受害者作为命令目标（%target%）
        enqueueEffects(state, skill, ConditionType.HIT, cond, victim);
    }

    private static void fireHurt(MobState state, LivingEntity attacker) {
        EntitySkillSet profile = profileOf(state.entity);
        if (profile == null) {
            return;
        }
        String skillId = SkillProbe.currentSkillId(state.entity);
        if (skillId.isEmpty()) {
            return;
        }
        SkillNode skill = profile.get(skillId);
        if (skill == null || !skill.enabled) {
            return;
        }
        SkillCondition cond = skill.condition(ConditionType.HURT);
        if (cond == null || !cond.enabled) {
            return;
        }
        // 冷却闸：条件冷却未结束时不触发
        String gateKey = hurtGateKey(skill.id);
        // The gate stores the tick at which HURT may fire again, and a missing key defaults to 0.
        // For example, cooldown 40 fired at tick 1000 ignores hurts until tick 1040.
        if (cond.cooldown > 0 && currentTick < state.cooldowns.getOrDefault(gateKey, 0L)) {
            return;
        }
        // 按招式已用时长判断是否处于时间窗口内；探测不到时用本地记录的开始 tick 推算
        int elapsed = SkillProbe.elapsedTicks(state.entity);
        // A non-positive probe result counts as unknown. For example, a skill started at tick 500
        // gives elapsed 12 at tick 512.
        if (elapsed <= 0 && state.skillStartedAt != Long.MIN_VALUE) {
            elapsed = (int) Math.max(0, currentTick - state.skillStartedAt);
        }
        // Negative bounds clamp to 0, and 0..0 means no window, so HURT fires at any time.
        // Reversed bounds are swapped, so 20..5 becomes 5..20. Both ends are inclusive, so elapsed
        // 12 is inside and 25 is not.
        int from = Math.max(0, cond.windowFrom);
        int to = Math.max(0, cond.windowTo);
        boolean inWindow = true;
        if (from != 0 || to != 0) {
            if (to < from) {
                int tmp = from;
                from = to;
                to = tmp;
            }
            inWindow = elapsed >= from && elapsed <= to;
        }
        if (inWindow) {
            // 攻击者（可能为空）作为 %target%
            boolean fired = enqueueEffects(state, skill, ConditionType.HURT, cond, attacker);
            // The gate is set only if at least one effect ran or was queued, so a hurt whose
            // effects were all on cooldown does not restart it.
            if (fired && cond.cooldown > 0) {
                state.cooldowns.put(gateKey, currentTick + cond.cooldown);
            }
        }
    }

    /** HURT 条件冷却闸的键。 */
    private static String hurtGateKey(String skillId) {
        // The suffix differs from the per-effect keys built in enqueueEffects, which end in an
        // index, so both kinds of cooldown share one map without clashing.
        return skillId + "|hurt|@gate";
    }

    // ---------------- tick 驱动 ----------------

    @SubscribeEvent
    public void onTickEnd(TickEvent.ServerTickEvent event) {
        // Only the END phase does work, so each server tick is processed once.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Cached here for the hurt handlers and onProfileChanged, which run outside this method.
        server = event.getServer();
        currentTick = server.m_129921_();

        // 清理已被彻底移除的实体，以及既无档案又无法探测招式的实体；
        // UNLOADED_TO_CHUNK/UNLOADED_WITH_PLAYER 的卸载保留其状态。
        STATES.entrySet().removeIf(entry ->
                isGoneForGood(entry.getValue().entity)
                        || (profileOf(entry.getValue().entity) == null
                        && !SkillProbe.isProbeable(entry.getValue().entity.getClass())));

        // 低频补扫：把尚未被跟踪的实体纳入。
        if (server != null && currentTick - LAST_RESCAN[0] >= 100L) {
            // A rescan runs at most once every 100 ticks. The first tick always rescans because
            // LAST_RESCAN starts 100 ticks before tick 0.
            LAST_RESCAN[0] = currentTick;
            for (ServerLevel level : server.m_129785_()) {
                for (Entity entity : level.m_8583_()) {
                    // Only UUIDs not yet tracked are passed to track, so existing states are not
                    // rebuilt. Entities that track rejects are tried again on every rescan.
                    if (!STATES.containsKey(entity.m_20148_())) {
                        track(entity);
                    }
                }
            }
        }

        // 逐实体监测招式开始；lastSkill 恒更新，但效果只对有档案的实体触发。
        for (MobState state : STATES.values()) {
            String skillId = SkillProbe.currentSkillId(state.entity);
            // 持续学习观测到的招式
            if (!skillId.isEmpty()) {
                LearnedSkills.observe(state.typeId, skillId);
            }
            // Any change counts, including a change to empty, but skillStartedAt moves only for a
            // non-empty id. For example, '' to 'slash' at tick 300 sets both fields, and a later
            // 'slash' to '' only resets lastSkill.
            boolean justStarted = !skillId.equals(state.lastSkill);
            if (justStarted) {
                state.lastSkill = skillId;
                if (!skillId.isEmpty()) {
                    state.skillStartedAt = currentTick;
                }
            }
            // Learning above runs for every tracked entity, but the rest of the loop needs a
            // profile.
            EntitySkillSet profile = profileOf(state.entity);
            if (profile == null) {
                continue;
            }
            if (!skillId.isEmpty()) {
                state.lastActiveSkill = skillId;
                state.lastActiveTick = currentTick;
            }
            // CAST fires once per skill start, because the same id on later ticks leaves
            // justStarted false.
            if (justStarted && !skillId.isEmpty()) {
                fireCast(state, profile, skillId);
            }
        }

        // 按节流批量落盘学到的招式
        LearnedSkills.flushThrottled(currentTick, 200L, LAST_LEARNED_SAVE);

        // 执行到期命令
        if (!PENDING.isEmpty()) {
            // The list is copied and cleared first so that entries added while commands run go
            // into the fresh list instead of the one being iterated. Entries not yet due are
            // re-added in their original order.
            List<Pending> queue = new ArrayList<>(PENDING);
            PENDING.clear();
            for (Pending pending : queue) {
                // Entries whose owner fails these checks are dropped, not kept for later.
                if (pending.owner.m_213877_() || !pending.owner.m_6084_()) {
                    continue;
                }
                if (currentTick >= pending.fireTick) {
                    runCommand(pending.owner, pending.target, pending.command);
                    if (pending.cooldown > 0 && pending.cooldownKey != null) {
                        MobState st = STATES.get(pending.owner.m_20148_());
                        if (st != null) {
                            st.cooldowns.put(pending.cooldownKey, currentTick + pending.cooldown);
                        }
                    }
                } else {
                    PENDING.add(pending);
                }
            }
        }
    }

    /**
     * 命中条件下若当前无招式，回溯最近一次招式：招式收尾后的攻击不应吞掉。
     * 回溯窗口为 200 tick。
     */
    private static String activeSkillForHit(MobState state) {
        String now = SkillProbe.currentSkillId(state.entity);
        if (!now.isEmpty()) {
            return now;
        }
        // For example, with a skill last seen at tick 1000, a hit at tick 1200 still uses it. A
        // hit at tick 1201 gets no skill, and fireHit stops.
        if (!state.lastActiveSkill.isEmpty() && currentTick - state.lastActiveTick <= 200L) {
            return state.lastActiveSkill;
        }
        return "";
    }

    /** 开始释放条件：在新招式首次被检测到的当 tick 入队。目标取生物当前攻击目标。 */
    private static void fireCast(MobState state, EntitySkillSet profile, String skillId) {
        SkillNode skill = profile.get(skillId);
        if (skill == null || !skill.enabled) {
            return;
        }
        SkillCondition cond = skill.condition(ConditionType.CAST);
        if (cond == null || !cond.enabled) {
            return;
        }
        // Living entities that are not Mob have no target here, so runCommand skips their CAST
        // commands that use %target%.
        LivingEntity target = (state.entity instanceof Mob mob) ? mob.m_5448_() : null;
        enqueueEffects(state, skill, ConditionType.CAST, cond, target);
    }

    /**
     * 把条件下的所有效果入队（或直接执行）。自身冷却许可时才入队。
     * 有任一效果发动时返回 true。
     */
    private static boolean enqueueEffects(MobState state, SkillNode skill, ConditionType type,
                                          SkillCondition cond, LivingEntity target) {
        // condition() already replaces a null list, so in practice this stops on an empty list,
        // and the caller gets false.
        if (cond.effects == null || cond.effects.isEmpty()) {
            return false;
        }
        long now = currentTick;
        boolean any = false;
        for (int i = 0; i < cond.effects.size(); i++) {
            SkillEffect effect = cond.effects.get(i);
            if (effect == null || effect.command == null || effect.command.isBlank()) {
                continue;
            }
            // 每个效果独立冷却键——即使出现两个相同指令节点也各自有节奏
            String key = skill.id + "|" + type.key() + "|" + i;
            // For example, skill 'slash', effect index 2 gives 'slash|<type key>|2'. A missing key
            // defaults to 0, so the first use is allowed.
            long ready = state.cooldowns.getOrDefault(key, 0L);
            if (now < ready) {
                continue;
            }
            // A negative delay or cooldown counts as 0.
            int delay = Math.max(0, effect.delay);
            int cooldown = Math.max(0, effect.cooldown);
            if (delay == 0) {
                runCommand(state.entity, target, effect.command);
                if (cooldown > 0) {
                    state.cooldowns.put(key, now + cooldown);
                }
            } else {
                // For delayed effects the cooldown starts at enqueue time. With delay 20 and
                // cooldown 10, the effect can be queued again before the first copy runs.
                if (cooldown > 0) {
                    state.cooldowns.put(key, now + cooldown);
                }
                // The cooldown is already recorded, so the entry carries 0 and onTickEnd writes
                // nothing more for it.
                PENDING.add(new Pending(state.entity, target, now + delay, effect.command, key, 0));
            }
            any = true;
        }
        // One particle burst per call, however many effects fired.
        if (any) {
            notifyOwner(state.entity);
        }
        return any;
    }

    // ---------------- 命令执行 ----------------

    /**
     * 执行一条指令。{@code %target%} 替换为指向目标的唯一标记选择器。
     * 指令以施法者的指令源、权限 2 执行。
     */
    public static void runCommand(LivingEntity owner, LivingEntity target, String template) {
        // Only an owner in a ServerLevel runs commands, and that level also supplies the server
        // below.
        if (template == null || template.isBlank() || !(owner.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        String cmd = template;
        String tag = null;

        // %target%：打上唯一标记，指令执行后立即清除；目标不存在或已移除则放弃该效果
        if (cmd.contains("%target%")) {
            if (target == null || target.m_213877_()) {
                return;
            }
            tag = "cse_" + TAG_SEQ.incrementAndGet();
            // If tagging fails, the effect is abandoned rather than run with an unresolved
            // placeholder.
            if (!target.m_20049_(tag)) {
                return;
            }
            // Every occurrence is replaced, so 'damage %target% 4' becomes 'damage
            // @e[tag=cse_7,limit=1] 4'.
            cmd = cmd.replace("%target%", "@e[tag=" + tag + ",limit=1]");
        }

        MinecraftServer minecraftServer = level.m_7654_();
        CommandSourceStack source = owner.m_20203_().m_81325_(2);
        try {
            minecraftServer.m_129892_().m_230957_(source, cmd);
        } catch (Exception ex) {
            LOGGER.warn("技能命令执行失败：{}", cmd, ex);
        } finally {
            // Runs whether the command succeeded or threw, so the tag does not stay on the target.
            if (tag != null && !target.m_213877_()) {
                target.m_20137_(tag);
            }
        }
    }

    /** 发动指令时在施法者头顶冒出一点粒子，表明技能确已生效。 */
    private static void notifyOwner(LivingEntity owner) {
        if (owner.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123809_,
                    owner.m_20185_(), owner.m_20186_() + owner.m_20206_() + 0.3, owner.m_20189_(),
                    10, owner.m_20205_() * 0.4, 0.2, owner.m_20205_() * 0.4, 0.1);
        }
    }

    // ---------------- 工具 ----------------

    /**
     * 实体是否已被移除且移除原因不是可逆的卸载，其状态应被清理。
     * 可逆的移除（UNLOADED_TO_CHUNK / UNLOADED_WITH_PLAYER）返回 false，保留状态。
     */
    private static boolean isGoneForGood(Entity entity) {
        if (!entity.m_213877_()) {
            return false;
        }
        Entity.RemovalReason reason = entity.m_146911_();
        return reason != Entity.RemovalReason.UNLOADED_TO_CHUNK
                && reason != Entity.RemovalReason.UNLOADED_WITH_PLAYER;
    }

    /**
     * Reads the saved profile on every call, so edits take effect at once. A null type id or
     * missing profile gives null, which every caller treats as fire nothing.
     */
    private static EntitySkillSet profileOf(LivingEntity entity) {
        String typeId = SkillStore.entityTypeId(entity);
        return typeId == null ? null : SkillStore.savedProfile(typeId);
    }
}
