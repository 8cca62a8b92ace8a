/*
 * Applies the flawed ring's curses and blessings to players by listening to Forge events. It also
 * hands each player one ring on first login. wornRing decides which ring counts, and every handler
 * reads that ring before it acts. Per-player state lives only in memory, in static maps keyed by
 * UUID: queued hits, debts, banked damage, streaks, hoarded health, last attacker, last knockback
 * and last worn ring. Curse damage is dealt through hurtByCurse, which raises a thread-local
 * counter so that this class's hurt listeners skip their own damage. The player tick settles due
 * damage every tick and runs the 2-second curse checks; the server tick retries the first-login
 * grant.
 */
package com.brisarel;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * 瑕疵轮·Forge 运行时事件。每句诅咒改变一种基本交互；祝福在同一位置反面结算。
 *
 * <p>本类的结算状态保存在内存中（不序列化）；试炼进度写在戒指上（{@link CurseRingTrial}），
 * 首次发放标记写在玩家持久数据中。
 *
 * <p>「戴戒指」统一由 {@link #wornRing} 判定：饰品槽中有瑕疵轮时用它；否则穿戴
 * {@link GuixuItem} 时，视为戴着一枚全部诅咒均已反转的临时瑕疵轮（不进库存）。
 *
 * <ul>
 *   <li>迟来的代价 — 玩家造成的伤害被取消，约 1 秒后再结算。</li>
 *   <li>透支者 — 受到伤害的一半记为负债，5 秒后结算。</li>
 *   <li>孤影 — 8 格内无其他活物时每 2 秒掉血。</li>
 *   <li>空腹 — 饥饿值高于 6 时每 2 秒下降 1。</li>
 *   <li>共鸣 — 回血时附近敌对生物获得一半治疗。</li>
 *   <li>拾魂 — 拾取物品消耗生命。</li>
 *   <li>链锁 — 造成伤害时，目标周围 4 格内的其他生物受一半伤害。</li>
 *   <li>错位 — 受击退方向随机。</li>
 * </ul>
 */
public final class CurseRingEvents {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Flag key kept inside the "PlayerPersisted" compound of the player's persistent data; once it
     * is true, onFirstJoinInner never queues the player again.
     */
    private static final String TAG_GIVEN = "EternityNineTribulationsGiven";

    private CurseRingEvents() {
    }

    // ===== 戴戒指判定（唯一真相源）=====

    /**
     * 当前生效的瑕疵轮（饰品槽中的瑕疵轮，或穿戴 {@link GuixuItem} 时全部反转的临时戒指）。
     * 无生效时返回 {@link ItemStack#EMPTY}。
     */
    public static ItemStack wornRing(Player player) {
        // When the ring item is not registered, every handler receives an empty ring and does
        // nothing.
        if (ModItems.CURSE_RING == null) {
            return ItemStack.f_41583_;
        }
        // A ring in a curio slot takes precedence, so wearing GuixuItem as well does not replace a
        // real ring and its trial progress.
        ItemStack ring = CurioCompat.findCurioStack(player, ModItems.CURSE_RING.get());
        if (!ring.m_41619_()) {
            return ring;
        }
        if (GuixuItem.isWearing(player)) {
            // A new stack is built on every call with all curses reversed, so two calls return
            // different stacks and none of them ever enters the inventory.
            ItemStack inherited = new ItemStack(ModItems.CURSE_RING.get());
            for (CurseRing.Curse c : CurseRing.Curse.values()) {
                CurseRing.reverse(inherited, c);
            }
            return inherited;
        }
        return ItemStack.f_41583_;
    }

    /**
     * A curse counts only on a non-empty ring; the empty check runs before CurseRing is asked.
     */
    private static boolean active(ItemStack ring, CurseRing.Curse curse) {
        return !ring.m_41619_() && CurseRing.isCursing(ring, curse);
    }

    /**
     * Same guard as active, but for the reversed state.
     */
    private static boolean blessed(ItemStack ring, CurseRing.Curse curse) {
        return !ring.m_41619_() && CurseRing.isReversed(ring, curse);
    }

    /** 来自本模块的诅咒伤害必须走这个，才不会被本类的受伤处理器再次处理。 */
    private static final ThreadLocal<Integer> OUR_DAMAGE = ThreadLocal.withInitial(() -> 0);

    /**
     * The counter is incremented before the hit and decremented in finally. Nested curse hits,
     * such as chain splash inside a settled payment, therefore keep isOurDamage true until the
     * outermost call returns, even if the hit throws.
     */
    private static void hurtByCurse(LivingEntity target, net.minecraft.world.damagesource.DamageSource source, float amount) {
        OUR_DAMAGE.set(OUR_DAMAGE.get() + 1);
        try {
            target.m_6469_(source, amount);
        } finally {
            int v = OUR_DAMAGE.get() - 1;
            // At zero the thread-local value is removed instead of stored as 0; the initial
            // supplier yields 0 again on the next read.
            if (v <= 0) OUR_DAMAGE.remove();
            else OUR_DAMAGE.set(v);
        }
    }

    /**
     * True while any hurtByCurse call is on this thread's stack; damage handlers return early on
     * it.
     */
    private static boolean isOurDamage() {
        return OUR_DAMAGE.get() > 0;
    }

    // ===== 版本横幅 =====
    // 每次登录向玩家发送已加载的版本号。

    @SubscribeEvent
    public static void onVersionBanner(PlayerEvent.PlayerLoggedInEvent event) {
        EventListenerGuard.run("CurseRingEvents.onVersionBanner", () -> onVersionBannerInner(event));
    }

    private static void onVersionBannerInner(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players get the chat line; the version text is read on each login.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        player.m_213846_(net.minecraft.network.chat.Component
                .m_237113_("[永恒附魔] " + "已加载 v" + EternityMod.versionString())
                .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE));
    }

    // ===== 首次登录 → 放入背包空槽 =====
    // 登录时入队，在服务器 tick 中重试直到有空槽。

    /** 等待发放戒指的玩家及其重试状态。 */
    private static final java.util.Map<java.util.UUID, Grant> PENDING_GRANTS = new java.util.HashMap<>();

    /** 延迟宽限：登录约 2s 后才开始尝试发放。 */
    public static final int GRANT_DELAY_TICKS = 40;
    /** 重试上限，之后直接给予（背包满则掉落）。 */
    public static final int GRANT_MAX_TRIES = 200;

    /**
     * startAt is a System.nanoTime stamp taken at login, and tries counts failed attempts after
     * the delay.
     */
    private record Grant(long startAt, int tries) {}

    /**
     * 尝试把瑕疵轮放进玩家背包的一个空槽。已持有则成功。
     * @return 戒指现已在背包中（可以出队）。
     */
    public static boolean grantRingIntoEmptySlot(Player player) {
        // Returns false when the ring is unregistered. onFirstJoinInner never queues in that case,
        // so the grant tick does not reach this path through the queue.
        if (ModItems.CURSE_RING == null) return false;
        net.minecraft.world.entity.player.Inventory inv = player.m_150109_();
        // First pass: any ring already in any slot counts as success, so a player who picked one
        // up early is not given a second.
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_150930_(ModItems.CURSE_RING.get())) return true;
        }
        // Second pass takes the lowest-index empty slot; with no empty slot the result is false
        // and the caller retries.
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_41619_()) {
                inv.m_6836_(i, new net.minecraft.world.item.ItemStack(ModItems.CURSE_RING.get()));
                inv.m_6596_();
                return true;
            }
        }
        return false;
    }

    private static void markRingGiven(Player player) {
        // The nested compound is read, updated and written back, so the flag persists even when
        // the compound did not exist before.
        net.minecraft.nbt.CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128379_(TAG_GIVEN, true);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    private static boolean ringAlreadyGiven(Player player) {
        // An absent compound or key reads as false, so new players are treated as not yet given a
        // ring.
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128471_(TAG_GIVEN);
    }

    @SubscribeEvent
    public static void onGrantTick(net.minecraftforge.event.TickEvent.ServerTickEvent event) {
        // Runs once per server tick in the END phase and returns immediately when no grant is
        // pending.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END || PENDING_GRANTS.isEmpty()) return;
        net.minecraft.server.MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // The delay is measured in wall-clock nanoseconds, not ticks: 40 × 50,000,000 ns is 2
        // seconds whatever the server's tick rate.
        long now = System.nanoTime();
        var it = PENDING_GRANTS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer player = server.m_6846_().m_11259_(e.getKey());
            // A player who has left is dropped without the flag; the next login queues them again.
            if (player == null) { it.remove(); continue; }
            Grant g = e.getValue();
            // Entries younger than 2 seconds are skipped without using a try.
            if (now - g.startAt() < GRANT_DELAY_TICKS * 50_000_000L) continue; // 还没到最早重试时间
            if (grantRingIntoEmptySlot(player)) {
                markRingGiven(player);
                player.m_5661_(net.minecraft.network.chat.Component
                        .m_237115_("message.eternity.curse_ring.granted")
                        .m_130940_(net.minecraft.ChatFormatting.DARK_PURPLE), false);
                it.remove();
            } else if (g.tries() >= GRANT_MAX_TRIES) {
                // 保底：重试用尽后直接给予（背包满则掉落），并标记为已发放。
                player.m_36176_(new net.minecraft.world.item.ItemStack(
                        ModItems.CURSE_RING.get()), false);
                // The fallback also sets the flag, so a ring that was dropped on the ground is
                // never given again.
                markRingGiven(player);
                it.remove();
            } else {
                // After the delay, tries rises by one each server tick. Trace: the 200th failure
                // leaves tries = 200, and the next failed attempt hits the fallback, so at most
                // 201 slot attempts are made.
                e.setValue(new Grant(g.startAt(), g.tries() + 1));
            }
        }
    }

    @SubscribeEvent
    public static void onFirstJoin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        EventListenerGuard.run("CurseRingEvents.onFirstJoin", () -> onFirstJoinInner(event));
    }

    private static void onFirstJoinInner(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        // Client-side logins and an unregistered ring are ignored.
        if (player.m_9236_().f_46443_ || ModItems.CURSE_RING == null) return;
        if (ringAlreadyGiven(player)) return;
        // A repeated login event while still queued keeps the original start time and try count.
        if (PENDING_GRANTS.containsKey(player.m_20148_())) return;
        PENDING_GRANTS.put(player.m_20148_(), new Grant(System.nanoTime(), 0));
    }

    // ===== 迟来的代价：排队每一记攻击，延后结算 =====

    private record PendingDamage(LivingEntity target, float amount, int dueTick, Player attacker) {}

    /**
     * One FIFO queue for every player's delayed hits, drained in settleDue by the server tick
     * counter; the shared order means an entry not yet due holds back later ones.
     */
    private static final Deque<PendingDamage> LATE_PAYMENTS = new ArrayDeque<>();
    /**
     * 20 server ticks, which is about 1 second at the normal rate.
     */
    private static final int LATE_PAYMENT_DELAY = 20;

    // ===== 透支者：登账每条受击，到期结算 =====

    private record Debt(float amount, int dueTick) {}

    /**
     * At most one debt per player: new hits add to its amount and reset its due tick.
     */
    private static final Map<UUID, Debt> DEBTS = new HashMap<>();
    /**
     * Damage banked by the Borrowed Time blessing, spent in full on the player's next hit.
     */
    private static final Map<UUID, Float> BANKED = new HashMap<>();
    /**
     * 100 player ticks until a debt is due; the 1200-tick failure window for Borrowed Time is also
     * derived from it, as 100 × 12.
     */
    private static final int DEBT_WINDOW = 100;

    // ===== 拾魂：拾取物品与生命 =====

    private static final Map<UUID, Double> HOARDED_HEALTH = new HashMap<>();
    /**
     * A fixed modifier id lets applyHoard remove the previous max-health bonus before adding the
     * new one, so the bonuses never stack.
     */
    private static final UUID HOARD_ID = UUID.fromString("5e2c9a41-8b73-4d06-9f28-1a7c4e3b6d90");
    /** 拾魂祝福累积的生命上限加成的上限。 */
    private static final double HOARD_CAP = 20.0;

    // ===== 链锁：对同一目标的连击 =====

    private record Streak(UUID target, int count) {}

    /**
     * Keyed by attacker UUID; holds only the current target and its consecutive hit count.
     */
    private static final Map<UUID, Streak> STREAKS = new HashMap<>();

    // ===== 错位：最近的攻击者与击退时刻 =====

    private static final Map<UUID, Entity> LAST_ATTACKER = new HashMap<>();
    /**
     * Player tick count of the last randomised knockback; a kill within 100 ticks of it advances
     * the Displaced trial.
     */
    private static final Map<UUID, Long> LAST_KNOCKBACK = new HashMap<>();

    /**
     * Player tick count of the last debt entry, used to fail the Borrowed Time trial after 1200
     * ticks without a new hit.
     */
    private static final Map<UUID, Long> LAST_DEBT_TICK = new HashMap<>();

    /**
     * LOWEST priority, so the amount read here already includes changes made by higher-priority
     * listeners such as onHungerShieldInner.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDealDamage(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        EventListenerGuard.run("CurseRingEvents.onDealDamage", () -> onDealDamageInner(event));
    }

    private static void onDealDamageInner(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        // Curse damage and hits already cancelled by other listeners are ignored.
        if (isOurDamage() || event.isCanceled()) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        ItemStack ring = wornRing(player);
        // Hits a player deals to themself never take part in the ring's effects.
        if (ring.m_41619_() || event.getEntity() == player) return;

        if (active(ring, CurseRing.Curse.LATE_PAYMENT)) {
            // With Late Payment active, the hit is cancelled outright. The same amount is queued
            // to land 20 ticks later, timed by the server tick counter. Queueing happens only
            // on the server.
            event.setCanceled(true);
            // Cancelling happens on both sides, but only the server queues the payment. Its due
            // tick is the server tick counter plus 20.
            if (player.m_9236_() instanceof ServerLevel level) {
                LATE_PAYMENTS.add(new PendingDamage(event.getEntity(), event.getAmount(),
                        level.m_7654_().m_129921_() + LATE_PAYMENT_DELAY, player));
            }
            return; // 伤害延后结算
        }
        // The Late Payment blessing clears the target's hit invulnerability, then the hit goes on
        // through the banked-damage and streak steps.
        if (blessed(ring, CurseRing.Curse.LATE_PAYMENT)) {
            event.getEntity().f_19802_ = 0; // 祝福：清空目标的受击无敌时间
        }
        // Banked damage is added before the streak multiplier. Example: a 4-damage hit with 2
        // banked and streak count 3 gives (4 + 2) × 1.16 = 6.96.
        spendBankedDamage(player, event);
        applyStreak(player, event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTakeDamage(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        EventListenerGuard.run("CurseRingEvents.onTakeDamage", () -> onTakeDamageInner(event));
    }

    private static void onTakeDamageInner(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        // Skips curse damage, so settling a debt never creates a new debt.
        if (isOurDamage() || event.isCanceled()) return;
        if (!(event.getEntity() instanceof Player player)) return;
        ItemStack ring = wornRing(player);
        if (ring.m_41619_()) return;

        // Half of each hit joins the debt, and the due time restarts. Example: hits of 6 and 4
        // make a 5-damage debt, due 100 ticks after the second hit.
        if (active(ring, CurseRing.Curse.BORROWED_TIME)) {
            Debt existing = DEBTS.get(player.m_20148_());
            float add = event.getAmount() * 0.5f;
            DEBTS.put(player.m_20148_(), new Debt(
                    (existing == null ? 0f : existing.amount()) + add,
                    player.f_19797_ + DEBT_WINDOW));
            // Stamps the tick of the latest debt for the 60-second failure check in the player
            // tick.
            LAST_DEBT_TICK.put(player.m_20148_(), (long) player.f_19797_);
        } else if (blessed(ring, CurseRing.Curse.BORROWED_TIME)) {
            // The blessing banks half of each incoming hit with no upper bound; hits of 6 and 4
            // bank 5.
            BANKED.merge(player.m_20148_(), event.getAmount() * 0.5f, Float::sum);
        }
    }

    /**
     * Removing before use means the bank is spent exactly once, even when it was not positive.
     */
    private static void spendBankedDamage(Player player, net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        Float banked = BANKED.remove(player.m_20148_());
        if (banked == null || banked <= 0) return;
        event.setAmount(event.getAmount() + banked);
        // Particles are spawned only when the player's level is a ServerLevel.
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123797_, event.getEntity().m_20185_(),
                    event.getEntity().m_20186_() + 1.0, event.getEntity().m_20189_(),
                    12, 0.3, 0.3, 0.3, 0.15);
        }
    }

    @SubscribeEvent
    public static void onHeal(net.minecraftforge.event.entity.living.LivingHealEvent event) {
        EventListenerGuard.run("CurseRingEvents.onHeal", () -> onHealInner(event));
    }

    /**
     * Only player heals matter; the hostile mobs healed below are never checked by this handler.
     */
    private static void onHealInner(net.minecraftforge.event.entity.living.LivingHealEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        ItemStack ring = wornRing(player);
        if (ring.m_41619_()) return;

        // Only the part of a heal above max health becomes absorption. Example: max 20, health 18
        // and a heal of 5 give room 2 and overflow 3, so absorption rises by 3. The heal itself is
        // left unchanged.
        if (blessed(ring, CurseRing.Curse.RESONANCE)) {
            float room = player.m_21233_() - player.m_21223_();
            float overflow = Math.max(0f, event.getAmount() - room);
            if (overflow > 0) player.m_7911_(player.m_6103_() + overflow);
            return; // 溢出的治疗转为伤害吸收
        }
        // From here on only the Resonance curse applies: the trial check, then sharing half of the
        // heal.
        if (!active(ring, CurseRing.Curse.RESONANCE)) return;

        // 这次治疗会回满时计入共鸣试炼。
        if (player.m_21223_() + event.getAmount() >= player.m_21233_() - 0.01f) countFullHeal(player, ring);
        // Half of the heal amount goes to each qualifying mob, not split among them.
        float share = event.getAmount() * 0.5f;
        if (share <= 0) return;
        // Searches an 8-block inflated box around the player; the player and entities that fail
        // isHostileTo are skipped.
        for (LivingEntity e : player.m_9236_().m_45976_(LivingEntity.class, player.m_20191_().m_82400_(8))) {
            if (e == player || !isHostileTo(e, player)) continue;
            e.m_5634_(share);
            if (player.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123750_, e.m_20185_(), e.m_20186_() + e.m_20206_() + 0.3,
                        e.m_20189_(), 2, 0.2, 0.1, 0.2, 0.0);
            }
        }
    }

    /**
     * Only Mob instances can count, and only when one of the two mob references checked equals
     * this player; any other living entity returns false.
     */
    private static boolean isHostileTo(LivingEntity entity, Player player) {
        if (entity instanceof Mob mob) {
            return mob.m_5448_() == player || mob.m_21188_() == player;
        }
        return false;
    }

    // ===== tick：到期结算、孤影、空腹、拾魂、透支者 =====

    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        EventListenerGuard.run("CurseRingEvents.onPlayerTick", () -> onPlayerTickInner(event));
    }

    private static void onPlayerTickInner(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase, on the server only.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        Player player = event.player;
        ItemStack ring = wornRing(player);
        if (ring.m_41619_()) {
            // 摘下戒指：清空最后戴着的戒指上的试炼进度，移除囤积生命，并结算到期伤害。
            ItemStack last = LAST_WORN.remove(player.m_20148_());
            if (last != null && !last.m_41619_()) {
                // Every curse's progress is reset either way. The chat warning is sent only if at
                // least one curse had progress above 0.
                boolean hadProgress = false;
                for (CurseRing.Curse c : CurseRing.Curse.values()) {
                    if (CurseRingTrial.progress(last, c) > 0) hadProgress = true;
                }
                CurseRingTrial.resetAll(last);
                if (hadProgress) {
                    player.m_5661_(net.minecraft.network.chat.Component
                            .m_237115_("message.eternity.curse_ring.unequipped")
                            .m_130940_(net.minecraft.ChatFormatting.DARK_RED), false);
                }
            }
            // The hoard bonus is removed only when one is recorded.
            if (HOARDED_HEALTH.containsKey(player.m_20148_())) applyHoard(player, 0);
            settleDue(player);
            return;
        }
        // Caches the stack worn this tick, so the unequip branch can reset its trials.
        LAST_WORN.put(player.m_20148_(), ring); // 缓存最后戴着的 ring 引用供摘戒使用

        // Only every 40th player tick (2 seconds) runs the curse checks; other ticks only settle
        // due damage.
        if (player.f_19797_ % 40 != 0) {
            settleDue(player);
            return;
        }

        // 孤影：8 格内没有其他活物即为独处
        boolean alone = player.m_9236_()
                .m_45976_(LivingEntity.class, player.m_20191_().m_82400_(8))
                .stream().noneMatch(e -> e != player && e.m_6084_());
        // Lone Shade deals 2 damage only while health is above 4, so this curse alone cannot take
        // health below 2; particles show even when no damage is dealt.
        if (alone && active(ring, CurseRing.Curse.LONE_SHADE)) {
            if (player.m_21223_() > 4) hurtByCurse(player, player.m_269291_().m_269425_(), 2f);
            if (player.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1.0,
                        player.m_20189_(), 6, 0.3, 0.4, 0.3, 0.01);
            }
        }
        // advanceTrial and failTrial only act when the ring is cursing Lone Shade, so a blessed
        // ring is unaffected.
        if (alone) advanceTrial(player, ring, CurseRing.Curse.LONE_SHADE, 1); // 独处推进试炼
        else failTrial(player, ring, CurseRing.Curse.LONE_SHADE);             // 有同伴则试炼失败

        // 空腹：饥饿值高于 6 时下降 1，不高于 7 时推进试炼
        if (active(ring, CurseRing.Curse.HOLLOW_HUNGER)) {
            // Example: food 8 drops to 7 and then passes the ≤ 7 check, so the trial advances in
            // the same cycle. Food 6 or less is never lowered.
            if (player.m_36324_().m_38702_() > 6) {
                player.m_36324_().m_38705_(player.m_36324_().m_38702_() - 1);
            }
            if (player.m_36324_().m_38702_() <= 7) {
                advanceTrial(player, ring, CurseRing.Curse.HOLLOW_HUNGER, 1);
            }
        }

        // 拾魂祝福：刷新生命上限加成；透支者：上次登账后 60 秒内未再受伤则试炼失败。
        if (blessed(ring, CurseRing.Curse.PICKERS_TOLL)) {
            // Re-applies the stored bonus every 2 seconds, so the modifier comes back after it is
            // removed outside this class.
            applyHoard(player, HOARDED_HEALTH.getOrDefault(player.m_20148_(), 0.0));
        }
        Long lastDebt = LAST_DEBT_TICK.get(player.m_20148_());
        // 100 × 12 = 1200 player ticks, about 60 seconds since the last debt entry; failTrial does
        // nothing once progress is 0.
        if (lastDebt != null && player.f_19797_ - lastDebt > DEBT_WINDOW * 12L) {
            failTrial(player, ring, CurseRing.Curse.BORROWED_TIME);
        }
        settleDue(player);
    }

    /**
     * Called on every tick of every server player. Queued hits for all players are settled here,
     * while only this player's debt is checked.
     */
    private static void settleDue(Player player) {
        // The queue is shared by all players and ordered by insertion. Entries are popped only
        // while the head is due by the server tick counter, so one entry that is not yet
        // due holds back all later ones.
        int now = player.m_20194_().m_129921_();
        // Due times are compared with the server tick counter; a popped entry is never requeued.
        while (!LATE_PAYMENTS.isEmpty() && LATE_PAYMENTS.peek().dueTick() <= now) {
            PendingDamage pending = LATE_PAYMENTS.poll();
            // Dead or client-side targets are dropped with no damage; the damage source names the
            // original attacker.
            if (pending.target().m_6084_() && !pending.target().m_9236_().f_46443_) {
                hurtByCurse(pending.target(),
                        pending.target().m_269291_().m_269104_(pending.attacker(), pending.attacker()), pending.amount());
            }
        }
        Debt debt = DEBTS.get(player.m_20148_());
        // Debt due times use this player's own tick count, not the server tick counter.
        if (debt != null && debt.dueTick() <= player.f_19797_) {
            DEBTS.remove(player.m_20148_());
            if (player.m_6084_()) {
                hurtByCurse(player, player.m_269291_().m_269425_(), debt.amount());
                // The ring is fetched again instead of passed in, because this also runs from the
                // branch where no ring is worn; advanceTrial ignores an empty ring.
                advanceTrial(player, wornRing(player), CurseRing.Curse.BORROWED_TIME, 1);
            }
        }
    }

    // ===== 错位 =====

    @SubscribeEvent
    public static void onKnockback(net.minecraftforge.event.entity.living.LivingKnockBackEvent event) {
        EventListenerGuard.run("CurseRingEvents.onKnockback", () -> onKnockbackInner(event));
    }

    /**
     * Only knockback on players is changed.
     */
    private static void onKnockbackInner(net.minecraftforge.event.entity.living.LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        ItemStack ring = wornRing(player);
        if (ring.m_41619_()) return;

        // The knockback is cancelled even when no swap can happen, so the blessing always removes
        // knockback.
        if (blessed(ring, CurseRing.Curse.DISPLACED)) {
            // 祝福：取消击退，与最近的攻击者互换位置。
            Entity attacker = LAST_ATTACKER.get(player.m_20148_());
            event.setCanceled(true);
            // A swap needs a living attacker other than the player, in the same level; the stored
            // entity may be stale or dead.
            if (attacker != null && attacker.m_6084_() && attacker != player
                    && attacker.m_9236_() == player.m_9236_()) {
                Vec3 mine = player.m_20182_();
                Vec3 theirs = attacker.m_20182_();
                player.m_6021_(theirs.f_82479_, theirs.f_82480_, theirs.f_82481_);
                attacker.m_6021_(mine.f_82479_, mine.f_82480_, mine.f_82481_);
            }
            return;
        }
        if (!active(ring, CurseRing.Curse.DISPLACED)) return;

        // Uniform angle over the full circle, so the push can point back toward the attacker.
        double angle = player.m_217043_().m_188500_() * Math.PI * 2;
        // Strength below 0.3 is raised to 0.3, so even a weak hit gives a visible random push.
        double strength = Math.max(0.3, event.getStrength());
        event.setRatioX(Math.cos(angle) * strength);
        event.setRatioZ(Math.sin(angle) * strength);
        // Records the tick for the Displaced kill window in onKillForTrialInner.
        LAST_KNOCKBACK.put(player.m_20148_(), (long) player.f_19797_);
    }

    // ===== 拾魂 =====

    @SubscribeEvent
    public static void onPickup(net.minecraftforge.event.entity.player.EntityItemPickupEvent event) {
        EventListenerGuard.run("CurseRingEvents.onPickup", () -> onPickupInner(event));
    }

    /**
     * The full stack count is used, so one pickup of 10 items counts as 10.
     */
    private static void onPickupInner(net.minecraftforge.event.entity.player.EntityItemPickupEvent event) {
        Player player = event.getEntity();
        ItemStack ring = wornRing(player);
        if (ring.m_41619_()) return;
        // 背包放不下时拾取不会发生，此处不结算。
        net.minecraft.world.entity.player.Inventory inv = player.m_150109_();
        // Skips only when there is no free slot and no stack this item can merge into.
        if (inv.m_36062_() < 0 && inv.m_36050_(event.getItem().m_32055_()) < 0) return;
        int count = event.getItem().m_32055_().m_41613_();

        if (blessed(ring, CurseRing.Curse.PICKERS_TOLL)) {
            // Each item adds 0.5 max health, capped at 20. Example: 10 items add 5, and 50 items
            // reach 20 at most.
            double next = Math.min(HOARD_CAP, HOARDED_HEALTH.getOrDefault(player.m_20148_(), 0.0) + count * 0.5);
            HOARDED_HEALTH.put(player.m_20148_(), next);
            applyHoard(player, next);
            return;
        }
        if (!active(ring, CurseRing.Curse.PICKERS_TOLL)) return;
        // The cost is 0.5 per item but at most 1 per pickup. Example: 1 item costs 0.5, and 5
        // items cost 1.
        float cost = Math.min(1.0f, count * 0.5f);
        // Health is never taken below 1. Example: at 1.5 health a cost of 1 pays only 0.5.
        float room = Math.max(0f, player.m_21223_() - 1f);
        float paid = Math.min(cost, room);
        if (paid > 0) player.m_21153_(player.m_21223_() - paid);
        // The trial advances by the item count even when nothing could be paid.
        advanceTrial(player, ring, CurseRing.Curse.PICKERS_TOLL, count);
    }

    @SubscribeEvent
    public static void onToss(net.minecraftforge.event.entity.item.ItemTossEvent event) {
        EventListenerGuard.run("CurseRingEvents.onToss", () -> onTossInner(event));
    }

    private static void onTossInner(net.minecraftforge.event.entity.item.ItemTossEvent event) {
        // Tossing the ring itself never fails the trial; any other toss does.
        if (event.getEntity().m_32055_().m_41720_() instanceof CurseRingItem) return;
        failTrial(event.getPlayer(), wornRing(event.getPlayer()), CurseRing.Curse.PICKERS_TOLL);
    }

    /**
     * The modifier is always removed first, then re-added with the new amount, so max health
     * carries at most one hoard bonus.
     */
    private static void applyHoard(Player player, double amount) {
        AttributeInstance inst = player.m_21051_(Attributes.f_22276_);
        if (inst == null) return;
        inst.m_22120_(HOARD_ID);
        if (amount > 0) {
            inst.m_22118_(new AttributeModifier(HOARD_ID, "eternity:ring_hoard", amount,
                    AttributeModifier.Operation.ADDITION));
        } else {
            HOARDED_HEALTH.remove(player.m_20148_());
            // When the bonus drops to 0, health above the lowered maximum is clamped to it, and
            // the stored hoard is forgotten.
            if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_());
        }
    }

    // ===== 空腹祝福：用饥饿值抵消伤害 =====

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHungerShield(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        // HIGHEST priority, so the LOWEST-priority handlers in this class see the reduced amount.
        EventListenerGuard.run("CurseRingEvents.onHungerShield", () -> onHungerShieldInner(event));
    }

    private static void onHungerShieldInner(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        if (isOurDamage() || event.isCanceled()) return;
        if (!(event.getEntity() instanceof Player player)) return;
        ItemStack ring = wornRing(player);
        if (ring.m_41619_()) return;

        if (!blessed(ring, CurseRing.Curse.HOLLOW_HUNGER)) return;
        int food = player.m_36324_().m_38702_();
        if (food <= 0) return;
        // Absorbs up to half the hit, limited to 2 damage per food point. Example: 10 damage with
        // food 3 gives min(5, 6) = 5; food drops by ceil(5/2) = 3 to 0, and the hit falls to 5.
        float absorbable = Math.min(event.getAmount() * 0.5f, food * 2f);
        if (absorbable <= 0) return;
        // Rounds up, so absorbing 1 damage still costs one food point; clamping keeps food at 0 or
        // more.
        int foodSpent = (int) Math.ceil(absorbable / 2f);
        player.m_36324_().m_38705_(Math.max(0, food - foodSpent));
        event.setAmount(event.getAmount() - absorbable);
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123748_, player.m_20185_(), player.m_20186_() + 1.0,
                    player.m_20189_(), 6, 0.3, 0.3, 0.3, 0.0);
        }
    }

    @SubscribeEvent
    public static void onUseItem(net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Finish event) {
        EventListenerGuard.run("CurseRingEvents.onUseItem", () -> onUseItemInner(event));
    }

    /**
     * Runs when a player finishes using any item; only the listed items trigger failure.
     */
    private static void onUseItemInner(net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player)) return;
        ItemStack used = event.getItem();
        // 用完这些物品视为空腹试炼犯规。
        boolean cheat = used.m_150930_(net.minecraft.world.item.Items.f_42436_)
                || used.m_150930_(net.minecraft.world.item.Items.f_42437_)
                || used.m_150930_(net.minecraft.world.item.Items.f_42589_)
                || used.m_150930_(net.minecraft.world.item.Items.f_42736_)
                || used.m_150930_(net.minecraft.world.item.Items.f_42739_);
        // failTrial returns early for an unworn ring, a ring not cursing Hollow Hunger, or zero
        // progress.
        if (cheat) failTrial(player, wornRing(player), CurseRing.Curse.HOLLOW_HUNGER);
    }

    // ===== ATAVISM：受击时随机传送 =====

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurtAtavism(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        EventListenerGuard.run("CurseRingEvents.onHurtAtavism", () -> onHurtAtavismInner(event));
    }

    /**
     * Sharing the skip rules of the other damage handlers keeps curse damage from triggering
     * teleports.
     */
    private static void onHurtAtavismInner(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        if (isOurDamage() || event.isCanceled()) return;
        if (!(event.getEntity() instanceof Player player)) return;
        ItemStack ring = wornRing(player);
        if (ring.m_41619_()) return;

        Entity source = event.getSource().m_7639_();
        // Records any causing entity except the player, even when the ring has neither Atavism
        // state; the Displaced blessing reads it.
        if (source != null && source != player) LAST_ATTACKER.put(player.m_20148_(), source);

        if (blessed(ring, CurseRing.Curse.ATAVISM)) {
            // 25% chance, and only against a living attacker; the blessed branch returns without
            // touching the trial.
            if (player.m_217043_().m_188501_() < 0.25f && source instanceof LivingEntity attacker
                    && attacker != player) {
                // 祝福：瞬移到攻击者身后
                Vec3 behind = attacker.m_20182_().m_82546_(
                        attacker.m_20154_().m_82490_(2.0));
                // Lands 2 blocks behind the attacker's facing direction, at the attacker's height;
                // the teleport may fail silently.
                player.m_20984_(behind.f_82479_, attacker.m_20186_(), behind.f_82481_, true);
            }
            return;
        }
        if (!active(ring, CurseRing.Curse.ATAVISM)) return;
        if (player.m_217043_().m_188501_() < 0.25f) {
            // Offsets are uniform in [-16, 16) on X and Z, keeping the player's current height.
            double range = 16.0;
            double x = player.m_20185_() + (player.m_217043_().m_188500_() - 0.5) * 2 * range;
            double z = player.m_20189_() + (player.m_217043_().m_188500_() - 0.5) * 2 * range;
            // The trial advances only when the random teleport succeeds.
            if (player.m_20984_(x, player.m_20186_(), z, true)) {
                advanceTrial(player, ring, CurseRing.Curse.ATAVISM, 1);
            }
        }
    }

    // ===== 链锁：祝福为连击加成，诅咒为溅射伤害 =====

    private static void applyStreak(Player player, net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        // Any hit made without the Chained blessing clears the streak, so switching rings resets
        // it.
        ItemStack ring = wornRing(player);
        if (!blessed(ring, CurseRing.Curse.CHAINED)) {
            STREAKS.remove(player.m_20148_());
            return;
        }
        UUID targetId = event.getEntity().m_20148_();
        Streak streak = STREAKS.get(player.m_20148_());
        // A hit on a different target restarts the count at 1.
        int count = (streak != null && streak.target().equals(targetId)) ? streak.count() + 1 : 1;
        STREAKS.put(player.m_20148_(), new Streak(targetId, count));
        if (count > 1) {
            // Each hit after the first adds 8%, up to 10 layers. Example: count 4 gives ×1.24, and
            // count 12 or more gives ×1.8.
            int layers = Math.min(10, count - 1);
            event.setAmount(event.getAmount() * (1f + layers * 0.08f));
            // Particles appear every third consecutive hit; the bonus applies on every hit after
            // the first.
            if (count % 3 == 0 && player.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123808_, event.getEntity().m_20185_(),
                        event.getEntity().m_20186_() + 1.0, event.getEntity().m_20189_(),
                        8, 0.3, 0.3, 0.3, 0.1);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamageChained(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        EventListenerGuard.run("CurseRingEvents.onDamageChained", () -> onDamageChainedInner(event));
    }

    private static void onDamageChainedInner(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        if (isOurDamage() || event.isCanceled()) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        ItemStack ring = wornRing(player);
        // The Chained curse splashes damage, while the blessing is handled in applyStreak.
        if (ring.m_41619_() || !active(ring, CurseRing.Curse.CHAINED)) return;
        // The splash uses the amount after earlier listeners, so the hunger shield and streak
        // bonus can change it.
        float half = event.getAmount() * 0.5f;
        if (half <= 0) return;
        for (LivingEntity e : player.m_9236_().m_45976_(LivingEntity.class,
                event.getEntity().m_20191_().m_82400_(4))) {
            // Each other living entity within 4 blocks of the target takes half. Because the
            // damage goes through hurtByCurse, the splash does not trigger further splashes.
            if (e != event.getEntity()) hurtByCurse(e, player.m_269291_().m_269104_(player, player), half);
        }
    }

    // ===== 试炼：击杀 / 自身死亡 =====

    @SubscribeEvent
    public static void onKillForTrial(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        EventListenerGuard.run("CurseRingEvents.onKillForTrial", () -> onKillForTrialInner(event));
    }

    private static void onKillForTrialInner(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        // Only kills caused by a player wearing a ring count.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        ItemStack ring = wornRing(player);
        if (ring.m_41619_()) return;
        // advanceTrial ignores curses the ring is not cursing, so every kill tries both trials.
        advanceTrial(player, ring, CurseRing.Curse.LATE_PAYMENT, 1);
        advanceTrial(player, ring, CurseRing.Curse.CHAINED, 1);
        Long knocked = LAST_KNOCKBACK.get(player.m_20148_());
        // A kill within 100 player ticks (5 seconds) of a random knockback counts for Displaced.
        if (knocked != null && player.f_19797_ - knocked <= 100) {
            advanceTrial(player, ring, CurseRing.Curse.DISPLACED, 1);
        }
    }

    @SubscribeEvent
    public static void onOwnDeathForTrial(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        EventListenerGuard.run("CurseRingEvents.onOwnDeathForTrial", () -> onOwnDeathForTrialInner(event));
    }

    private static void onOwnDeathForTrialInner(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        ItemStack ring = wornRing(player);
        if (ring.m_41619_()) return;
        // Any death fails Late Payment, when it has progress.
        failTrial(player, ring, CurseRing.Curse.LATE_PAYMENT);
        String type = event.getSource().m_19385_();
        // Matched as substrings of the damage type id, so any id containing either word fails both
        // trials.
        if (type.contains("fall") || type.contains("outOfWorld")) {
            failTrial(player, ring, CurseRing.Curse.DISPLACED);
            failTrial(player, ring, CurseRing.Curse.ATAVISM);
        }
    }

    // ===== 共鸣：满血计数 =====

    private static void countFullHeal(Player player, ItemStack ring) {
        // Checks the cursing state directly, as advanceTrial and failTrial do.
        if (ring.m_41619_() || !CurseRing.isCursing(ring, CurseRing.Curse.RESONANCE)) return;
        // 仅在治疗前生命未满时计数（调用方已确认这次治疗会回满）。
        if (player.m_21223_() >= player.m_21233_() - 0.01f) return;
        // Counts hostile mobs in the same 8-block box that Resonance heals.
        long enemies = player.m_9236_()
                .m_45976_(LivingEntity.class, player.m_20191_().m_82400_(8))
                .stream().filter(e -> e != player && isHostileTo(e, player)).count();
        // A full heal with fewer than 4 hostile mobs nearby fails the trial instead of advancing
        // it.
        if (enemies < 4) {
            failTrial(player, ring, CurseRing.Curse.RESONANCE);
            return;
        }
        advanceTrial(player, ring, CurseRing.Curse.RESONANCE, 1);
    }

    // ===== 试炼进度（CurseRingTrial）=====

    private static void advanceTrial(Player player, ItemStack ring,
                                     CurseRing.Curse curse, int amount) {
        // Progress is recorded only for a curse the ring is actively cursing.
        if (ring.m_41619_() || !CurseRing.isCursing(ring, curse)) return;
        // The action-bar message is sent only when CurseRingTrial.advance returns true.
        if (CurseRingTrial.advance(ring, curse, amount)) {
            player.m_5661_(net.minecraft.network.chat.Component
                    .m_237110_("message.eternity.ring.trial_done",
                            net.minecraft.network.chat.Component
                                    .m_237115_(CurseRingTrial.progressKey(curse)))
                    .m_130940_(net.minecraft.ChatFormatting.GOLD), true);
        }
    }

    private static void failTrial(Player player, ItemStack ring, CurseRing.Curse curse) {
        if (ring.m_41619_() || !CurseRing.isCursing(ring, curse)) return;
        // A trial with no progress is not failed again and sends no message.
        if (CurseRingTrial.progress(ring, curse) <= 0) return;
        CurseRingTrial.fail(ring, curse);
        player.m_5661_(net.minecraft.network.chat.Component
                .m_237110_("message.eternity.ring.trial_failed",
                        net.minecraft.network.chat.Component.m_237115_(CurseRingTrial.progressKey(curse)),
                        net.minecraft.network.chat.Component.m_237115_(CurseRingTrial.failureKey(curse)))
                .m_130940_(net.minecraft.ChatFormatting.DARK_RED), false);
    }

    // ===== 注册 =====

    public static void logRegistered() {
        // Both placeholders print the number of Curse constants.
        LOGGER.debug("[eternity] curse ring hooks registered ({} curses, {} trials)",
                CurseRing.Curse.values().length, CurseRing.Curse.values().length);
    }

    // ===== 诊断访问器 =====

    /** 对当前目标的连击数。 */
    public static int streakOf(Player player) {
        // Returns 0 for no entry; a streak does not record which target it follows beyond its
        // UUID.
        Streak s = STREAKS.get(player.m_20148_());
        return s == null ? 0 : s.count();
    }

    /** 透支者祝福储存、下一击追加的伤害。 */
    public static float bankedOf(Player player) {
        // Returns the amount waiting to be added to the player's next hit.
        return BANKED.getOrDefault(player.m_20148_(), 0f);
    }

    /** 拾魂祝福累积的生命上限加成。 */
    public static double hoardedHealth(Player player) {
        // Returns 0 when nothing is hoarded.
        return HOARDED_HEALTH.getOrDefault(player.m_20148_(), 0.0);
    }

    /** 移除拾魂祝福的生命上限加成。 */
    public static void clearHoard(Player player) {
        // Goes through applyHoard with 0, which also clamps health and forgets the stored hoard.
        if (HOARDED_HEALTH.containsKey(player.m_20148_())) applyHoard(player, 0);
    }

    /** 立即结算所有排队伤害与该玩家的负债。 */
    public static void forceDue(Player player) {
        // Drains the whole shared queue regardless of due tick, for every player; these hits use
        // the same source as self-inflicted curse damage instead of naming the attacker.
        while (!LATE_PAYMENTS.isEmpty()) {
            PendingDamage pending = LATE_PAYMENTS.poll();
            if (pending.target().m_6084_() && !pending.target().m_9236_().f_46443_) {
                hurtByCurse(pending.target(), pending.target().m_269291_().m_269425_(), pending.amount());
            }
        }
        // Only this player's debt is settled, at once and regardless of its due tick.
        Debt debt = DEBTS.remove(player.m_20148_());
        if (debt != null && player.m_6084_()) {
            hurtByCurse(player, player.m_269291_().m_269425_(), debt.amount());
        }
    }

    /** 清空瞬态状态（囤积生命除外）。 */
    public static void resetTransient() {
        // HOARDED_HEALTH and PENDING_GRANTS are left as they are.
        LATE_PAYMENTS.clear();
        DEBTS.clear();
        BANKED.clear();
        STREAKS.clear();
        LAST_ATTACKER.clear();
        LAST_KNOCKBACK.clear();
        LAST_DEBT_TICK.clear();
        LAST_WORN.clear();
        // Clears only the current thread's counter.
        OUR_DAMAGE.remove();
    }

    /**
     * Filled and read only by the player tick, to reset trials on the ring last worn.
     */
    private static final java.util.Map<java.util.UUID, ItemStack> LAST_WORN = new java.util.HashMap<>();
}
