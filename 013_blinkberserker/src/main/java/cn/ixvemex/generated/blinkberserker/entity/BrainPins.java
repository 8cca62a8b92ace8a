/*
 * Makes hostile mobs target and strike a chosen faction member by writing that target through
 * every channel it can reach: the m_6710_ call, Mob's reflected "target" field, reflectively found
 * setters and LivingEntity fields with target-like names, and brain memories. pullHate is the
 * entry point. A mob that needs a deep pin is registered as a Pin right away if it is idle. Any
 * other mob gets m_6710_ plus a Watch, which becomes a Pin only if the mob still has no valid
 * enemy VERIFY_DELAY ticks later. At the end of each server tick, onServerTick drives every Pin
 * (memories, pathing, melee swings on a cooldown) and releases those drive rejects, undoing only
 * what the pin wrote. PINS, WATCH and LAST_KNOCK are shared static concurrent maps keyed by mob
 * UUID, and the per-class reflection caches are cleared once they pass 512 entries.
 */
package cn.ixvemex.generated.blinkberserker.entity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "blink_berserker")
public final class BrainPins {
    private BrainPins() {}

    /** 脑驱 mob（由 Brain 而非原版 targetSelector 驱动）：Warden / 猪灵 / 疣猪兽。 */
    public static boolean isBrainDriven(Mob mob) {
        // Mobs matched here never get forceHate in drive or clearForcedHate in release; they are
        // steered only through brain memories.
        return mob instanceof net.minecraft.world.entity.monster.warden.Warden
                || mob instanceof net.minecraft.world.entity.monster.piglin.AbstractPiglin
                || mob instanceof net.minecraft.world.entity.monster.hoglin.Hoglin;
    }

    // ==== 脚本仇恨钉：反射写入 mob 自带的仇恨字段 / setter ====

    private static final java.util.Map<Class<?>, Boolean> CUSTOM_HATE =
            new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * The three reflection caches map each concrete mob class to the fields or methods found for
     * it, so each class hierarchy is scanned once until its cache is cleared.
     */
    private static final java.util.Map<Class<?>, java.util.List<java.lang.reflect.Field>> SCRIPT_FIELDS =
            new java.util.concurrent.ConcurrentHashMap<>();
    private static final java.util.Map<Class<?>, java.util.List<java.lang.reflect.Method>> HATE_SETTERS =
            new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * 攻击动画推动：把名字像攻击/挥动动画计时的非 final float 字段置 1，
     * 让 mob 自带的动画控制器播放一次攻击动作。
     */
    public static void nudgeAttackAnim(Mob mob) {
        if (mob == null) return;
        for (java.lang.reflect.Field field : animFields(mob.getClass())) {
            // Failures are swallowed one field at a time, so one field that cannot be written does
            // not stop the rest.
            try { field.setFloat(mob, 1.0F); } catch (Throwable ignored) {}
        }
    }

    private static final java.util.Map<Class<?>, java.util.List<java.lang.reflect.Field>> ANIM_FIELDS =
            new java.util.concurrent.ConcurrentHashMap<>();

    private static java.util.List<java.lang.reflect.Field> animFields(Class<?> clazz) {
        // Crude bound: past 512 classes the whole cache is dropped, and entries are rebuilt lazily
        // on the next lookup, so clearing costs only rescans.
        if (ANIM_FIELDS.size() > 512) ANIM_FIELDS.clear();
        return ANIM_FIELDS.computeIfAbsent(clazz, c -> {
            java.util.List<java.lang.reflect.Field> found = new java.util.ArrayList<>();
            // Unlike the setter and script-field scans, this walk climbs all the way to Object, so
            // float fields declared on Mob and its ancestors are matched too.
            for (Class<?> k = c; k != null; k = k.getSuperclass()) {
                for (java.lang.reflect.Field field : k.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                            || java.lang.reflect.Modifier.isFinal(field.getModifiers())
                            || field.isSynthetic() || field.getType() != float.class) continue;
                    String name = field.getName().toLowerCase(java.util.Locale.ROOT);
                    // The name is lowercased first, so a field named attackAnimTime matches
                    // "attackanim".
                    if (name.contains("attackanim") || name.contains("swingprogress")
                            || name.contains("swinganim") || name.contains("attackprogress")) {
                        try { field.setAccessible(true); found.add(field); } catch (Throwable ignored) {}
                    }
                }
            }
            return found;
        });
    }

    /** 强制仇恨：目标寻路不可达则不动。mob 尚未锁定 hate 时经 setTarget、原版 target 字段
     *  和 mob 自带的仇恨 setter 写入；已锁定时按配额补敲 setter。最后同步脚本仇恨字段。 */
    public static void forceHate(Mob mob, LivingEntity hate) {
        if (mob == null || hate == null) return;
        // When NaviGuard.reachable returns false, nothing is written at all, not even the script
        // fields at the end.
        if (!NaviGuard.reachable(mob, hate)) return;   // 寻不到路的目标不钉
        boolean seesIt = false;
        // seesIt is true only when m_5448_ already returns this exact hate; if the call throws, it
        // stays false and the full write path runs.
        try { seesIt = mob.m_5448_() == hate; } catch (Throwable ignored) {}
        if (!seesIt) {
            try { mob.m_6710_(hate); } catch (Throwable ignored) {}
            try {
                // VANILLA_TARGET is null when the static lookup failed; the field is then skipped.
                // Reading it first avoids writing a value it already holds.
                if (VANILLA_TARGET != null && VANILLA_TARGET.get(mob) != hate) {
                    VANILLA_TARGET.set(mob, hate);
                }
            } catch (Throwable ignored) {}
            knockOwnSetters(mob, hate);    // 换靶时立即敲自带 setter
        } else if (gentleKnockDue(mob)) {
            knockOwnSetters(mob, hate);    // 已锁定的只按配额补敲
        }
        // Runs on both branches, so script-named fields follow the target on every call, even when
        // the setters were not knocked.
        pinScriptTargets(mob, hate);           // 脚本仇恨字段一并写上
    }

    /** 已锁定目标时补敲 setter 的配额：每只 mob 每 10 tick 至多一次。 */
    private static boolean gentleKnockDue(Mob mob) {
        // Off a server level there is no quota clock, so a mob that is already locked on is never
        // re-knocked.
        if (!(mob.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return false;
        // LAST_KNOCK holds the earliest game time of the next allowed knock. A knock at 100 stores
        // 110, calls at 101 through 109 return false, and the call at 110 knocks and stores 120.
        long now = sl.m_46467_();
        Long due = LAST_KNOCK.get(mob.m_20148_());
        if (due != null && now < due) return false;
        // Pruning drops only entries whose due time has passed; those would allow a knock anyway,
        // so no quota is lost.
        if (LAST_KNOCK.size() > 512) LAST_KNOCK.entrySet().removeIf(e -> e.getValue() < now);
        LAST_KNOCK.put(mob.m_20148_(), now + 10);
        return true;
    }

    /** 移除仍指向 old 的强制仇恨目标。 */
    public static void clearForcedHate(Mob mob, LivingEntity old) {
        if (mob == null || old == null) return;
        // Cleared only while it still points at old, so a target the mob picked on its own is left
        // alone.
        try { if (mob.m_5448_() == old) mob.m_6710_(null); } catch (Throwable ignored) {}
        try {
            if (VANILLA_TARGET != null && VANILLA_TARGET.get(mob) == old) VANILLA_TARGET.set(mob, null);
        } catch (Throwable ignored) {}
        unpinScriptTargets(mob, old);
        // Unlike the field paths, every matched setter receives null without its current value
        // being checked.
        knockOwnSetters(mob, null);
    }

    /** 调用 mob 自带的仇恨 setter 写入当前目标；传 null 即清空。 */
    static void knockOwnSetters(Mob mob, LivingEntity hate) {
        for (java.lang.reflect.Method method : hateSetters(mob.getClass())) {
            // The parameter check in hateSetters lets subtypes of LivingEntity through, so
            // invoking such a setter with a plain LivingEntity can throw; that throw is swallowed
            // here.
            try { method.invoke(mob, hate); } catch (Throwable ignored) {}
        }
    }

    /** 扫描 Mob 子类里的仇恨 setter：非静态、单参数且参数类型能接 LivingEntity，
     *  名以 set 开头、不含 selector，并含 target/enemy/hate/aggro/prey/attack/victim 之一。 */
    private static java.util.List<java.lang.reflect.Method> hateSetters(Class<?> clazz) {
        if (HATE_SETTERS.size() > 512) HATE_SETTERS.clear();
        return HATE_SETTERS.computeIfAbsent(clazz, c -> {
            java.util.List<java.lang.reflect.Method> found = new java.util.ArrayList<>();
            // Stops before Mob itself, so only methods declared by subclasses are collected.
            for (Class<?> k = c; k != null && k != Mob.class && Mob.class.isAssignableFrom(k);
                 k = k.getSuperclass()) {
                for (java.lang.reflect.Method method : k.getDeclaredMethods()) {
                    if (java.lang.reflect.Modifier.isStatic(method.getModifiers())
                            || method.isSynthetic() || method.getParameterCount() != 1) continue;
                    Class<?> param = method.getParameterTypes()[0];
                    // Accepts a parameter that is a supertype of LivingEntity (Entity, Object) or
                    // a subtype (Player); a Player-typed setter only succeeds when hate is a
                    // Player.
                    boolean livingSized = param.isAssignableFrom(LivingEntity.class)
                            || LivingEntity.class.isAssignableFrom(param) || param == Object.class;
                    if (!livingSized) continue;
                    String name = method.getName().toLowerCase(java.util.Locale.ROOT);
                    // setAttackTarget passes this filter, while setTargetSelector is rejected by
                    // the "selector" check before the keyword test.
                    if (!name.startsWith("set") || name.contains("selector")) continue;
                    boolean hit = name.contains("target") || name.contains("enemy") || name.contains("hate")
                            || name.contains("aggro") || name.contains("prey") || name.contains("attack")
                            || name.contains("victim");
                    if (hit) {
                        try { method.setAccessible(true); found.add(method); } catch (Throwable ignored) {}
                    }
                }
            }
            return found;
        });
    }

    /** 自定义仇恨脚本判定：Mob 子类自行声明了 `getTarget()` 或 `setTarget(LivingEntity)`。 */
    public static boolean customHateScript(Mob mob) {
        if (mob == null) return false;
        Class<?> clazz = mob.getClass();
        // A bare Mob is never counted as carrying its own script.
        if (clazz == Mob.class) return false;
        if (CUSTOM_HATE.size() > 512) CUSTOM_HATE.clear();
        return CUSTOM_HATE.computeIfAbsent(clazz, c -> {
            Class<?> k = c;
            // getDeclaredMethod sees only methods declared directly on k, so each class between
            // the runtime class and Mob is checked separately. Finding either method at any level
            // is enough.
            while (k != null && k != Mob.class && Mob.class.isAssignableFrom(k)) {
                try {
                    k.getDeclaredMethod("getTarget");
                    return Boolean.TRUE;
                } catch (NoSuchMethodException ignored) {}
                try {
                    k.getDeclaredMethod("setTarget", LivingEntity.class);
                    return Boolean.TRUE;
                } catch (NoSuchMethodException ignored) {}
                k = k.getSuperclass();
            }
            return Boolean.FALSE;
        });
    }

    /** 是否需要深度钉住：脑驱、正被钉住，或带自定义仇恨脚本。 */
    public static boolean needsDeepPin(Mob mob) {
        // PINS membership keeps a pinned mob on the deep path, so later pullHate calls renew its
        // pin through registerIfIdle instead of adding a Watch.
        return mob != null && (isBrainDriven(mob) || PINS.containsKey(mob.m_20148_())
                || customHateScript(mob));
    }

    /** 把脚本里名字像仇恨目标的 LivingEntity 字段写成 hate。 */
    public static void pinScriptTargets(Mob mob, LivingEntity hate) {
        if (mob == null || hate == null) return;
        for (java.lang.reflect.Field field : scriptFields(mob.getClass())) {
            // Written only when the field differs, so a call with an unchanged target does not
            // rewrite it.
            try { if (field.get(mob) != hate) field.set(mob, hate); } catch (Throwable ignored) {}
        }
    }

    /** 仍指向 old 的脚本目标字段清空。 */
    public static void unpinScriptTargets(Mob mob, LivingEntity old) {
        if (mob == null || old == null) return;
        for (java.lang.reflect.Field field : scriptFields(mob.getClass())) {
            try { if (field.get(mob) == old) field.set(mob, null); } catch (Throwable ignored) {}
        }
    }

    /**
     * Candidates are non-static, non-final fields typed LivingEntity or a subtype; the name list
     * also includes "foe", which the setter scan does not use.
     */
    private static java.util.List<java.lang.reflect.Field> scriptFields(Class<?> clazz) {
        if (SCRIPT_FIELDS.size() > 512) SCRIPT_FIELDS.clear();
        return SCRIPT_FIELDS.computeIfAbsent(clazz, c -> {
            java.util.List<java.lang.reflect.Field> found = new java.util.ArrayList<>();
            for (Class<?> k = c; k != null && k != Mob.class && Mob.class.isAssignableFrom(k);
                 k = k.getSuperclass()) {
                for (java.lang.reflect.Field field : k.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                            || java.lang.reflect.Modifier.isFinal(field.getModifiers())
                            || field.isSynthetic()
                            || !LivingEntity.class.isAssignableFrom(field.getType())) continue;
                    String name = field.getName().toLowerCase(java.util.Locale.ROOT);
                    if (name.contains("target") || name.contains("enemy") || name.contains("hate")
                            || name.contains("foe") || name.contains("prey") || name.contains("aggro")
                            || name.contains("attack") || name.contains("victim")) {
                        try { field.setAccessible(true); found.add(field); } catch (Throwable ignored) {}
                    }
                }
            }
            return found;
        });
    }

    /** 有效仇敌：先看 getTarget()，无效则读脑里的 ATTACK_TARGET 记忆。 */
    public static LivingEntity effectiveHate(Mob mob) {
        LivingEntity target = mob.m_5448_();
        // A target counts only while m_6084_ is true and m_213877_ is false; otherwise the brain
        // memory is consulted.
        if (target != null && target.m_6084_() && !target.m_213877_()) return target;
        Object inBrain = brainMemory(mob, net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26372_);
        if (inBrain instanceof LivingEntity living
                && living.m_6084_() && !living.m_213877_()) return living;
        // Null means neither source holds a live enemy, which idleForPull and verifyWatches treat
        // as idle.
        return null;
    }

    /**
     * Stays null if Mob has no field named "target" or it cannot be opened; every use checks for
     * null first.
     */
    private static final Field VANILLA_TARGET;
    /**
     * Maps a mob's UUID to the game time from which gentleKnockDue allows its next setter knock.
     */
    private static final Map<UUID, Long> LAST_KNOCK = new ConcurrentHashMap<>();
    static {
        Field field = null;
        try {
            field = Mob.class.getDeclaredField("target");
            field.setAccessible(true);
        } catch (Throwable ignored) {
            field = null;
        }
        VANILLA_TARGET = field;
    }

    // ==== 拉仇恨 ====

    /** 验单延迟（tick）：拉仇恨后等这么久仍无有效仇敌，就登记钉住。 */
    private static final long VERIFY_DELAY = 6;

    /** 拉仇恨：需要深度钉住的 mob 空闲时直接登记钉住；其余 mob 空闲时 setTarget 成员并登记验单。 */
    public static void pullHate(Mob foe, Mob houseMember) {
        if (foe == null || houseMember == null) return;
        // Client-side calls do nothing, because the Watch needs the server level's game time.
        if (!(foe.m_9236_() instanceof net.minecraft.server.level.ServerLevel level)) return;
        if (needsDeepPin(foe)) {
            registerIfIdle(foe, houseMember);  // 空闲才钉
            return;
        }
        LivingEntity hate = effectiveHate(foe);
        // Already on this member: nothing is set and no Watch is recorded.
        if (hate == houseMember) return;   // 拉的已是我们
        if (!idleForPull(foe, hate, houseMember)) return;
        try { foe.m_6710_(houseMember); } catch (Throwable ignored) {}
        // Keyed by foe UUID, so a new pull replaces any pending Watch for the same foe, even one
        // for another member.
        watch(foe, houseMember, level.m_46467_());  // 登记验单
    }

    /** 空闲才拉：无目标、目标失效、已是该成员、目标是派系成员或盟友、目标是创造/旁观玩家。 */
    private static boolean idleForPull(Mob foe, LivingEntity hate, Mob houseMember) {
        // The hate == houseMember case lets registerIfIdle renew a pin on the same member;
        // pullHate returns before reaching here in that case.
        return hate == null || !hate.m_6084_() || hate.m_213877_()
                || hate == houseMember || CopyAllyEvents.isFactionMember(hate)
                || foe.m_7307_(hate)
                || (hate instanceof net.minecraft.world.entity.player.Player p
                        && (p.m_7500_() || p.m_5833_()));
    }

    /** 登记验单，VERIFY_DELAY tick 后核对。 */
    private static void watch(Mob foe, Mob houseMember, long now) {
        // Over 512 entries, only watches already due are pruned; verifyWatches would settle those
        // on its next pass anyway.
        if (WATCH.size() > 512) {
            WATCH.entrySet().removeIf(e -> now >= e.getValue().due);
        }
        // A pull at game time 1000 gives a due time of 1006.
        WATCH.put(foe.m_20148_(), new Watch(foe, houseMember, now + VERIFY_DELAY));
    }

    // ==== 注册表 ====

    private static final class Pin {
        final Mob foe;
        LivingEntity victim;
        /**
         * The victim this pin last wrote into the brain. drive uses it to avoid mistaking its own
         * earlier write for a rival target after the victim changes.
         */
        LivingEntity lastWritten;
        /**
         * The game time at which drive gives up; register pushes it forward by PIN_TTL.
         */
        long expires;
        /**
         * The next game time for refreshing the look and walk memories. It starts at 0, so the
         * first drive writes them at once.
         */
        long memDue;
        /**
         * Ticks left until the next melee swing; 0 means a swing may happen as soon as the victim
         * is in reach.
         */
        int cooldown;
        Pin(Mob foe, LivingEntity victim) { this.foe = foe; this.victim = victim; }
    }

    /**
     * One pin per foe UUID; registering again for the same foe changes its victim rather than
     * adding a second pin.
     */
    private static final java.util.Map<java.util.UUID, Pin> PINS = new java.util.concurrent.ConcurrentHashMap<>();
    /** 待核对的拉仇恨验单，按 foe 的 UUID 索引。 */
    private static final java.util.Map<java.util.UUID, Watch> WATCH = new java.util.concurrent.ConcurrentHashMap<>();

    private static final class Watch {
        final Mob foe; final Mob victim; final long due;
        Watch(Mob foe, Mob victim, long due) {
            this.foe = foe; this.victim = victim; this.due = due;
        }
    }
    /**
     * A pin that is not renewed lasts 40 ticks before drive returns false.
     */
    private static final long PIN_TTL = 40;
    /**
     * Compared against squared distance, so the limit is 34 × 34 = 1156.
     */
    private static final double PIN_MAX_DIST = 34.0D;
    private static final int MELEE_INTERVAL = 20;   // 近战出刀基础间隔（tick）
    /**
     * The next swing waits 20 plus 0 to 15 ticks, so 20 to 35.
     */
    private static final int MELEE_JITTER = 16;     // 0~15 抖动

    // ==== 注册 ====

    /** 登记或续期一个钉：foe 须存活、有 AI、在服务端；受害者换成 houseMember。 */
    static void register(Mob foe, Mob houseMember) {
        if (foe == null || houseMember == null) return;
        if (!foe.m_6084_() || foe.m_213877_() || foe.m_21525_()) return; // 无 AI 的怪不钉
        if (!(foe.m_9236_() instanceof net.minecraft.server.level.ServerLevel level)) return;
        // Over 256 pins, only expired ones are removed here; live pins are kept even if the map
        // stays large.
        if (PINS.size() > 256) {
            PINS.entrySet().removeIf(e -> level.m_46467_() >= e.getValue().expires);
        }
        // An existing pin is reused; the foe captured at creation is kept, while the victim and
        // expiry are reset below in both cases.
        Pin pin = PINS.computeIfAbsent(foe.m_20148_(), id -> new Pin(foe, houseMember));
        pin.victim = houseMember;                 // 换新受害者
        // Registered at time 500, the pin expires at 540; drive releases it on the first tick at
        // or after 540.
        pin.expires = level.m_46467_() + PIN_TTL; // 续一个 TTL
    }

    /** 安全登记：只在需要深度钉住且 mob 当前空闲时钉。 */
    static void registerIfIdle(Mob foe, Mob houseMember) {
        if (!needsDeepPin(foe)) return;
        LivingEntity hate = effectiveHate(foe);
        if (!idleForPull(foe, hate, houseMember)) return;   // 正战着别人的怪不钉
        register(foe, houseMember);
    }

    /** 移除受害者为 victimId 的钉与验单。 */
    static void dropByVictim(java.util.UUID victimId) {
        // Clears both maps by victim UUID, so a member that leaves stops being chased right away.
        // Pins removed here do not go through release.
        PINS.entrySet().removeIf(e -> e.getValue().victim != null
                && e.getValue().victim.m_20148_().equals(victimId));
        WATCH.entrySet().removeIf(e -> e.getValue().victim != null
                && e.getValue().victim.m_20148_().equals(victimId));
    }

    // ==== 心跳 ====

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at the END phase, and does nothing while both maps are empty.
        if (event.phase != TickEvent.Phase.END) return;
        if (PINS.isEmpty() && WATCH.isEmpty()) return;
        // Each rejected pin is released before its removal, so the memories it wrote are undone
        // while the entry still exists.
        for (java.util.Iterator<java.util.Map.Entry<java.util.UUID, Pin>> it = PINS.entrySet().iterator(); it.hasNext(); ) {
            Pin pin = it.next().getValue();
            boolean keep;
            try {
                keep = drive(pin);
            } catch (Throwable ignored) {
                keep = false;                  // 单个怪出错不崩心跳
            }
            if (!keep) {
                release(pin);
                it.remove();
            }
        }
        // Runs after the pins are driven, so a pin registered during this pass is first driven on
        // the next tick.
        verifyWatches();
    }

    /** 验单：foe 或成员失效 ⇒ 丢弃；到期后 foe 仍无有效仇敌 ⇒ 登记钉住。 */
    private static void verifyWatches() {
        if (WATCH.isEmpty()) return;
        for (java.util.Iterator<java.util.Map.Entry<java.util.UUID, Watch>> it = WATCH.entrySet().iterator(); it.hasNext(); ) {
            Watch w = it.next().getValue();
            Mob foe = w.foe;
            Mob houseMember = w.victim;
            if (foe == null || foe.m_213877_() || !foe.m_6084_()
                    || !(foe.m_9236_() instanceof net.minecraft.server.level.ServerLevel)) {
                it.remove();
                continue;
            }
            if (houseMember == null || houseMember.m_213877_() || !houseMember.m_6084_()) {
                it.remove();
                continue;
            }
            // Not yet due: the Watch stays for a later tick.
            if (foe.m_9236_().m_46467_() < w.due) continue;
            // Once due, the Watch is removed whether or not a pin follows.
            it.remove();
            // A foe that is itself a faction member is never pinned.
            if (CopyAllyEvents.isFactionMember(foe)) continue;
            LivingEntity hate = effectiveHate(foe);
            // Registers only when the earlier m_6710_ did not stick and the foe still has no live
            // enemy after the delay.
            if (hate == null || !hate.m_6084_() || hate.m_213877_()) {
                register(foe, houseMember);
            }
        }
    }

    /** 放手：只去掉钉自己留下的仇恨与脑记忆，不替 mob 选下一个目标。 */
    private static void release(Pin pin) {
        Mob foe = pin.foe;
        if (foe == null || foe.m_213877_()) return;
        // 先解除强制仇恨，再抹掉仍指向受害者的脑记忆
        try { if (!isBrainDriven(foe)) clearForcedHate(foe, pin.victim); } catch (Throwable ignored) {}
        net.minecraft.world.entity.ai.Brain<?> brain = safeBrain(foe);
        if (brain == null) return;
        try {
            Object current = brain.m_21952_(net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26372_).orElse(null);
            // Erased only while the memory still points at this victim, so a target the mob chose
            // on its own survives. The three memories erased are the ones drive writes.
            if (current == pin.victim) {
                eraseMemory(brain, net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26372_);
                eraseMemory(brain, net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26370_);
                eraseMemory(brain, net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26371_);
            }
        } catch (Throwable ignored) {}
    }

    private static boolean drive(Pin pin) {
        Mob foe = pin.foe;
        LivingEntity victim = pin.victim;
        // Every false return below makes onServerTick release and remove the pin.
        if (foe.m_213877_() || !foe.m_6084_()) return false;
        if (!(foe.m_9236_() instanceof net.minecraft.server.level.ServerLevel level)) return false;
        if (victim.m_213877_() || !victim.m_6084_()) return false;     // 受害者没了 → 放手
        if (!CopyAllyEvents.isFactionMember(victim)) return false;     // 不再是派系成员 → 放手
        if (level.m_46467_() >= pin.expires) return false;             // 过期 → 放手
        if (foe.m_20280_(victim) > PIN_MAX_DIST * PIN_MAX_DIST) return false; // 超出 34 格 → 放手
        // The pin is kept and keeps ageing toward expiry, but nothing is written or swung.
        if (foe.m_21525_() || !foe.m_21515_()) return true;            // 无 AI / AI 不生效：保留钉但不驱动

        // 当前已有别的、非派系的目标 ⇒ 不夺
        LivingEntity brainHate = brainAttackTarget(foe);
        // A live, non-faction brain target that is neither the victim nor this pin's own last
        // write counts as the mob's own choice, and the pin gives up.
        if (brainHate != null && brainHate != victim && brainHate != pin.lastWritten
                && brainHate.m_6084_() && !CopyAllyEvents.isFactionMember(brainHate)) return false;
        LivingEntity fieldHate = foe.m_5448_();
        // Same rival test for the m_5448_ target, which also lets targets pass m_7307_; those do
        // not count as rivals.
        if (fieldHate != null && fieldHate != victim && fieldHate.m_6084_()
                && !CopyAllyEvents.isFactionMember(fieldHate) && !foe.m_7307_(fieldHate)) return false;

        // 非脑驱怪：写强制仇恨
        boolean ownAiEngaged = false;
        if (!isBrainDriven(foe)) {
            // Taken before forceHate, so it reflects the state from before this tick's write.
            ownAiEngaged = fieldHate == victim;   // 自身 AI 已锁定受害者
            forceHate(foe, victim);
        }

        // 写脑里的攻击目标，并每 6 tick 刷新注视 / 行走目标记忆
        Brain<?> brain = safeBrain(foe);
        // Skipped when the mob's own AI already holds the victim, so its brain is not overwritten.
        if (brain != null && !ownAiEngaged) {
            if (brainMemory(foe, net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26372_) != victim) {
                putMemory(brain, net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26372_, victim);
            }
            // First drive at time 200 (memDue 0) writes and sets 206; the look and walk memories
            // are next refreshed at 206.
            if (level.m_46467_() >= pin.memDue) {
                pin.memDue = level.m_46467_() + 6;
                putMemory(brain, net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26371_,
                        new net.minecraft.world.entity.ai.behavior.EntityTracker(victim, true));
                putMemory(brain, net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26370_,
                        new net.minecraft.world.entity.ai.memory.WalkTarget(victim, 1.1F, 2));
            }
            pin.lastWritten = victim;
        }

        // The cooldown counts down on every driven tick, including ticks where the mob's own AI
        // does the fighting.
        if (pin.cooldown > 0) pin.cooldown--;
        if (ownAiEngaged) return true;         // 自身 AI 已交战：不追路、不出刀、不转头
        foe.m_21563_().m_24960_(victim, 30.0F, 30.0F);
        // 够不着时每 4 tick 对可达目标重新寻路
        if (!foe.m_217066_(victim) && level.m_46467_() % 4 == 0 && NaviGuard.reachable(foe, victim)) {
            foe.m_21573_().m_5624_(victim, 1.1D);
        }

        // 够得着且冷却结束：挥手出刀
        if (foe.m_217066_(victim) && pin.cooldown == 0) {
            // With a jitter roll of 7, the cooldown becomes 27 and the next swing comes about 27
            // ticks later.
            pin.cooldown = MELEE_INTERVAL + foe.m_217043_().m_188503_(MELEE_JITTER);
            foe.m_21561_(true);
            foe.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
            // Also sets any matched attack-animation float fields to 1, so mobs with their own
            // animation fields play a swing as well.
            nudgeAttackAnim(foe);
            // 清掉受害者的受击无敌时间再出刀
            try { victim.f_19802_ = 0; } catch (Throwable ignored) {}
            foe.m_7327_(victim);
        }

        return true;
    }

    // ==== 脑记忆读写 ====

    static Brain<?> safeBrain(Mob mob) {
        try {
            // Any throw from m_6274_ or the cast returns null, and every caller then skips its
            // memory work.
            return (Brain<?>) mob.m_6274_();
        } catch (Throwable ignored) {
            return null;                       // 读脑失败
        }
    }

    /** 写记忆：Brain<?> 的泛型捕获无法直接传值，用原始类型包一层。 */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void putMemory(Brain brain, net.minecraft.world.entity.ai.memory.MemoryModuleType type, Object value) {
        try {
            brain.m_21879_(type, value);
        } catch (Throwable ignored) {
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static void eraseMemory(Brain brain, net.minecraft.world.entity.ai.memory.MemoryModuleType type) {
        try {
            // Failures are swallowed, matching putMemory.
            brain.m_21936_(type);
        } catch (Throwable ignored) {
        }
    }

    /** 读任意脑记忆。无脑或读取失败 → null。 */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static Object brainMemory(Mob mob, net.minecraft.world.entity.ai.memory.MemoryModuleType type) {
        Brain<?> brain = safeBrain(mob);
        if (brain == null) return null;
        try {
            // Any failure on read also yields null, so callers cannot tell a missing memory from
            // an error.
            Optional<? > value = brain.m_21952_(type);
            return value.orElse(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static LivingEntity brainAttackTarget(Mob mob) {
        Object value = brainMemory(mob, net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26372_);
        // A memory holding anything other than a LivingEntity is treated as no target.
        return value instanceof LivingEntity living ? living : null;
    }

    /** 把 ATTACK_TARGET 记忆置为 hate；已一致则跳过。 */
    public static void ensureAttackMemory(net.minecraft.world.entity.Mob mob, net.minecraft.world.entity.LivingEntity hate) {
        if (mob == null || hate == null) return;
        // Compared by identity, so the memory is only written when it holds something else.
        if (brainMemory(mob, net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26372_) == hate) return;
        net.minecraft.world.entity.ai.Brain<?> brain = safeBrain(mob);
        if (brain == null) return;
        putMemory(brain, net.minecraft.world.entity.ai.memory.MemoryModuleType.f_26372_, hate);
    }

}
