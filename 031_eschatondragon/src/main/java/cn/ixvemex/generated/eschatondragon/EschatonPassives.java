/*
 * Runs the passive abilities of the eschaton dragon form on the server: death rescue with a revive
 * ward, a time-limited invincibility window, removal of harmful effects while the life curse is
 * reversed, and paying essence to dispel the magic-ban effect. Three heartbeat maps hold the
 * tickCount at which an admin command (or a respawn) marked a passive, and a passive counts as
 * active only within 2 ticks of that mark. The invincibility window is written to three places:
 * the in-memory handler, the player's persisted flags and the world save. isHealthFloorProtected
 * can therefore restore it after memory is cleared, and the per-tick sync pushes the remaining
 * time to the client. Logout drops every per-UUID entry here and in the helper classes.
 */
package cn.ixvemex.generated.eschatondragon;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/** "创世余烬" 的被动：复活甲、无敌护持窗口、生命诅咒反转与魔法禁锢驱散。 */
public final class EschatonPassives {
    /**
     * Holds the game time from which the revive may fire again; a missing key reads as 0, so a
     * player who has never revived passes the cooldown check in rescue.
     */
    private static final String REVIVE_READY = "eschaton_revive_ready";
    /**
     * Absolute game time at which the invincibility window ends, not a duration.
     */
    private static final String INVULNERABLE_UNTIL = "eschaton_invulnerable_until";
    /** 复活后的无敌时长（30 秒），也是恢复无敌窗口时认可的上限。 */
    private static final long WARD_INVINCIBLE_TICKS = 600L;
    /** 复活冷却 5 分钟。 */
    private static final long WARD_COOLDOWN_TICKS = 6000L;
    /** 重生后的保护时长（3 秒）。 */
    private static final long RESPAWN_GRACE_TICKS = 60L;

    /** 遗留的生命值加成修饰符；发现即移除，并把血量拉回平衡体系的上限。 */
    private static final ResourceLocation LEGACY_HEALTH_BONUS =
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "eschaton_endurance");
    /** Dragon Survival 的"魔法禁锢"药水效果。 */
    private static final ResourceLocation MAGIC_DISABLED_ID =
            ResourceLocation.fromNamespaceAndPath("dragonsurvival", "magic_disabled");
    /**
     * Cached lookup result; null means either not yet resolved or the effect is not registered.
     */
    private static Holder<MobEffect> magicDisabled;
    /**
     * Separates "looked up and absent" from "not yet looked up", so a missing effect costs one
     * registry lookup instead of one per tick.
     */
    private static boolean magicDisabledResolved;

    /** 三种被动的心跳：最近一次标记时的 tickCount。 */
    private static final Map<UUID, Integer> WARD_TICKS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> SHATTERED_TICKS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> FLOW_TICKS = new ConcurrentHashMap<>();
    /** 上一次同步给客户端的护持剩余 tick。 */
    private static final Map<UUID, Integer> WARD_SYNCED = new ConcurrentHashMap<>();
    private static final Logger LOGGER = LogUtils.getLogger();

    private EschatonPassives() {
    }

    /**
     * Reads without going through persistedFlags, and returns 0 when the tag or key is absent;
     * every caller treats 0 as "no window" or "revive ready".
     */
    private static long persistedLong(Player player, String key) {
        CompoundTag flags = EschatonCurses.persistedFlagsOrNull(player);
        return flags == null ? 0L : flags.getLong(key);
    }

    private static void putPersistedLong(Player player, String key, long value) {
        EschatonCurses.persistedFlags(player).putLong(key, value);
    }

    /**
     * A no-op when the player has no persisted tag.
     */
    private static void clearPersisted(Player player, String key) {
        CompoundTag flags = EschatonCurses.persistedFlagsOrNull(player);
        if (flags != null) flags.remove(key);
    }

    /** 懒加载魔法禁锢效果；未安装 Dragon Survival 时为 null。 */
    private static Holder<MobEffect> magicDisabled() {
        // Resolves only once per class load; the flag is set before the lookup, so a failed lookup
        // is not retried.
        if (!magicDisabledResolved) {
            magicDisabledResolved = true;
            magicDisabled = BuiltInRegistries.MOB_EFFECT.getHolder(MAGIC_DISABLED_ID).orElse(null);
        }
        return magicDisabled;
    }

    private static boolean isMagicDisabled(MobEffectInstance instance) {
        // Matches by registry id rather than by holder, so an effect with no registry key counts
        // as not matching.
        return instance.getEffect().unwrapKey().map(key -> key.location().equals(MAGIC_DISABLED_ID)).orElse(false);
    }

    /** 消耗 100 点余烬驱散魔法禁锢；没有余烬或不足时返回 false。 */
    private static boolean payMagicBanDispel(Player player) {
        // Example: 250 essence drops to 150 and returns true; 99 leaves essence unchanged and
        // returns false.
        if (!EschatonMana.hasEssence(player)) return false;
        float essence = EschatonMana.get(player);
        if (essence < 100.0F) return false;
        EschatonMana.set(player, essence - 100.0F);
        player.displayClientMessage(Component.translatable("eschaton_dragon.essence.ban_dispelled"), true);
        return true;
    }

    public static void register() {
        // Registers an instance because the @SubscribeEvent handlers below are instance methods.
        NeoForge.EVENT_BUS.register(new EschatonPassives());
        // 伤害相关的监听依赖 LivingIncomingDamageEvent，先探测该类是否存在再反射注册。
        try {
            // Probing the event class first means the compat class is never loaded when the event
            // is absent; catching Throwable also covers linkage errors from the reflective load.
            Class.forName("net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent");
            Class<?> compat = Class.forName("cn.ixvemex.generated.eschatondragon.EschatonDamageCompat");
            NeoForge.EVENT_BUS.register(compat.getDeclaredConstructor().newInstance());
        } catch (Throwable t) {
            LOGGER.warn("[eschaton_dragon] 当前 NeoForge 未提供 LivingIncomingDamageEvent："
                    + "\"创世余烬\"的伤害翻倍与雨水/水灼烧免疫已停用，其余功能不受影响（{}）", t.toString());
        }
    }

    @SubscribeEvent
    public void serverStarted(ServerStartedEvent event) {
        // In-memory timers do not survive a restart, so they are cleared here; live windows come
        // back lazily from persisted data through isHealthFloorProtected.
        InvincibilityHandler.clearAll();
        // 清理世界存档里已过期的护持记录。
        MinecraftServer server = event.getServer();
        ServerLevel overworld = server.overworld();
        if (overworld != null) EschatonWardData.prune(overworld, overworld.getGameTime());
    }

    @SubscribeEvent
    public void loggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // 登出时清掉该玩家的全部内存状态。
        UUID uuid = event.getEntity().getUUID();
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // Needs the ServerPlayer and runs before DivineDescent.forget further down, while that
            // player's entries still exist.
            DivineDescent.onLogout(serverPlayer);
        }
        DeathArbitration.forget(uuid);
        EschatonMana.forget(uuid);
        PhantomClaw.forget(uuid);
        GeneratedMod.forgetCooldowns(uuid);
        InvincibilityHandler.forget(uuid);
        WARD_TICKS.remove(uuid);
        SHATTERED_TICKS.remove(uuid);
        FLOW_TICKS.remove(uuid);
        WARD_SYNCED.remove(uuid);
        AbyssalBubbleSpell.forget(uuid);
        EschatonSpellCast.forget(uuid);
        DivineDescent.forget(uuid);
    }

    @SubscribeEvent
    public void loggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) DivineDescent.onLogin(serverPlayer);
    }

    /** 心跳在标记后的 2 tick 内有效。 */
    private static boolean heartbeat(Map<UUID, Integer> ticks, Player player) {
        Integer tick = ticks.get(player.getUUID());
        // Example: marked at tickCount 100, active at 100, 101 and 102, inactive from 103. The >=
        // check rejects a mark taken from an entity whose tickCount was higher than the current
        // one.
        return tick != null && player.tickCount >= tick && player.tickCount - tick <= 2;
    }

    public static boolean isWardActive(Player player) {
        return heartbeat(WARD_TICKS, player);
    }

    public static boolean isEschatonDragon(Player player) {
        if (isWardActive(player)) {
            return true;
        }
        // Heartbeat maps are written only on the server in this class, so the client falls back to
        // curse markers.
        return player != null && player.level().isClientSide() && EschatonCurses.hasCurseMarkers(player);
    }

    public static boolean isShatteredActive(Player player) {
        return heartbeat(SHATTERED_TICKS, player);
    }

    public static boolean isFlowActive(Player player) {
        return heartbeat(FLOW_TICKS, player);
    }

    /**
     * 玩家当前是否处于无敌护持中。服务端依次查看内存计时、玩家持久化数据与世界存档，
     * 从后两者恢复时会重新挂上内存计时；超过上限的时间戳不予认可。
     */
    public static boolean isHealthFloorProtected(Player player) {
        if (player == null) {
            return false;
        }
        if (player.level().isClientSide()) {
            // 客户端以服务端同步来的护持状态为准。
            if (DeathArbitration.isConfirmedDead(player)) return false;
            // The client cannot read the server's timers, so it uses the last value pushed by
            // syncWardToClient.
            return EschatonWardSync.active();
        }
        if (DeathArbitration.isConfirmedDead(player)) return false;
        // A dying player (deathTime above 0) is never protected, even with a window on record.
        if (player.deathTime > 0) return false;
        if (InvincibilityHandler.isInvincible(player)) return true;
        long now = player.level().getGameTime();
        long max = EschatonPassives.WARD_INVINCIBLE_TICKS;
        long until = persistedLong(player, INVULNERABLE_UNTIL);
        // Restores only a window that is in the future and at most 600 ticks away. Example: now
        // 1000, until 1300 gives 300 ticks, about 15 seconds; until 5000 is 4000 ticks away and is
        // rejected.
        if (until > now && until - now <= max) {
            // The handler counts whole seconds: floor division with a minimum of 1, so 10
            // remaining ticks still grants 1 second.
            InvincibilityHandler.setInvincible(player, (int) Math.max(1L, (until - now) / 20L));
            LOGGER.info("[eschaton_dragon] 恢复无敌窗口：玩家={} 来源=玩家持久化数据 剩余≈{}秒",
                    player.getScoreboardName(), (until - now) / 20L);
            return true;
        }
        long global = EschatonWardData.untilOf(player);
        if (global > now && global - now <= max) {
            InvincibilityHandler.setInvincible(player, (int) Math.max(1L, (global - now) / 20L));
            LOGGER.info("[eschaton_dragon] 恢复无敌窗口：玩家={} 来源=世界存档 剩余≈{}秒",
                    player.getScoreboardName(), (global - now) / 20L);
            return true;
        }
        // A world entry that is expired or over the limit is deleted, so later calls skip it.
        if (global != 0L) EschatonWardData.clear(player);
        return false;
    }

    @SubscribeEvent
    public void commands(RegisterCommandsEvent event) {
        // Requires permission level 2; each subcommand records the caller's current tickCount in
        // one heartbeat map through mark.
        event.getDispatcher().register(Commands.literal("eschaton_passive")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("ward").executes(context -> mark(WARD_TICKS, context.getSource().getPlayerOrException())))
                .then(Commands.literal("shattered").executes(context -> mark(SHATTERED_TICKS, context.getSource().getPlayerOrException())))
                .then(Commands.literal("flow").executes(context -> mark(FLOW_TICKS, context.getSource().getPlayerOrException()))));
    }

    private static int mark(Map<UUID, Integer> ticks, Player player) {
        ticks.put(player.getUUID(), player.tickCount);
        // Command success count.
        return 1;
    }

    @SubscribeEvent
    public void tick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        Holder<MobEffect> ban = magicDisabled();
        // The effect is removed only after payment succeeds; with too little essence it stays and
        // the check repeats on the next tick.
        if (ban != null && player.hasEffect(ban) && payMagicBanDispel(player)) {
            player.removeEffect(ban);
        }
        // 移除遗留的生命值加成修饰符，并把血量限制回平衡上限。
        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        if (health != null && health.getModifier(LEGACY_HEALTH_BONUS) != null) {
            health.removeModifier(LEGACY_HEALTH_BONUS);
            float max = EschatonBalance.health(player.getMaxHealth());
            // Clamps only when the balance cap is positive, so a zero or negative cap leaves
            // health alone.
            if (max > 0.0F && player.getHealth() > max) player.setHealth(max);
        }
        // 心跳已断的条目直接删除。
        if (!isWardActive(player)) WARD_TICKS.remove(player.getUUID());
        // 生命诅咒反转时清除所有有害效果。
        if (EschatonCurses.isLifeCurseReversed(player)) {
            // Iterates over a copy because removeEffect changes the active-effect collection
            // during the loop.
            for (MobEffectInstance effect : List.copyOf(player.getActiveEffects())) {
                if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                    player.removeEffect(effect.getEffect());
                }
            }
        }
        if (!isShatteredActive(player)) SHATTERED_TICKS.remove(player.getUUID());
        if (!isFlowActive(player)) FLOW_TICKS.remove(player.getUUID());
        syncWardToClient(player);
        if (player instanceof ServerPlayer serverPlayer) {
            AbyssalBubbleSpell.tick(serverPlayer);
            DivineDescent.tick(serverPlayer);
        }
        DeathArbitration.reconcile(player);
    }

    /**
     * 护持剩余时间同步给客户端：刚开始时立即发，之后每秒一次，结束时再发一次 0。
     * 剩余时间取玩家持久化数据与世界存档中较晚的那个。
     */
    private static void syncWardToClient(Player player) {
        int remaining = (int) Math.max(0L, wardRemainingTicks(player));
        int last = WARD_SYNCED.getOrDefault(player.getUUID(), 0);
        if (remaining > 0) {
            // Sends at once when the window starts (last is 0), then on ticks divisible by 20.
            // Example: a window starting at tickCount 37 is sent at 37, 40, 60 and so on.
            if (last <= 0 || player.tickCount % 20 == 0) sendWard(player, remaining);
        } else if (last > 0) {
            // Sends 0 once when the window ends; WARD_SYNCED then holds 0, so later ticks send
            // nothing.
            sendWard(player, 0);
        }
    }

    private static void sendWard(Player player, int remaining) {
        WARD_SYNCED.put(player.getUUID(), remaining);
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, new EschatonWardPayload(remaining));
        }
    }

    private static long wardRemainingTicks(Player player) {
        long now = player.level().getGameTime();
        // Takes the later of the two stored end times; with neither present the result is -now,
        // which the caller clamps to 0.
        long until = Math.max(persistedLong(player, INVULNERABLE_UNTIL), EschatonWardData.untilOf(player));
        return until - now;
    }

    /** 生命诅咒反转时拒绝施加任何有害效果。 */
    @SubscribeEvent
    public void effectApplicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;
        if (event.getEffectInstance().getEffect().value().getCategory() != MobEffectCategory.HARMFUL) return;
        if (EschatonCurses.isLifeCurseReversed(player)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /** 施加魔法禁锢时，若余烬足够则付费驱散，拒绝施加。 */
    @SubscribeEvent
    public void magicBanApplicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;
        // 已被拒绝的效果不再扣费。
        if (event.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) return;
        // Takes no charge while the life curse is reversed.
        if (EschatonCurses.isLifeCurseReversed(player)) return;
        if (!isMagicDisabled(event.getEffectInstance())) return;
        if (payMagicBanDispel(player)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /** 授予无敌窗口，同时写入内存计时、玩家持久化数据与世界存档。 */
    public static void grantInvincibility(Player player, long ticks, String reason) {
        // Example: game time 1000 plus 600 ticks stores 1600 in both the persisted flags and the
        // world save.
        long until = player.level().getGameTime() + ticks;
        putPersistedLong(player, INVULNERABLE_UNTIL, until);
        // 600 ticks give 30 seconds and 60 ticks give 3; anything under 20 ticks still gives 1
        // second.
        InvincibilityHandler.setInvincible(player, (int) Math.max(1L, ticks / 20L));
        EschatonWardData.grant(player, until);
        LOGGER.info("[eschaton_dragon] 授予无敌窗口：玩家={} 来源={} 时长={}秒", player.getScoreboardName(), reason, ticks / 20L);
    }

    /** 依次尝试各种免死手段；强制死亡时一律不救。返回 true 表示已救下。 */
    public static boolean rescue(Player player, DamageSource source) {
        if (player == null || player.level().isClientSide()) return false;
        // A forced death skips every rescue below.
        if (WarriorSoulCrane.isForcedDeath(player)) return false;
        long now = player.level().getGameTime();
        // The rescues are tried in a fixed order, and the first one that returns true ends the
        // chain.
        if (DivineDescent.rescue(player)) return true;
        if (DeathArbitration.block(player, 2, source)) {
            float max = EschatonBalance.health(player.getMaxHealth());
            if (max > 0.0F) player.setHealth(max);
            // Clears the dying counter so isHealthFloorProtected does not treat the saved player
            // as dying.
            player.deathTime = 0;
            return true;
        }
        // Needs a live ward heartbeat and an elapsed cooldown. Example: now 10000 with stored 0
        // fires and stores 16000, so the next revive waits 6000 ticks.
        if (isWardActive(player) && persistedLong(player, REVIVE_READY) <= now) {
            putPersistedLong(player, REVIVE_READY, now + WARD_COOLDOWN_TICKS);
            grantInvincibility(player, WARD_INVINCIBLE_TICKS, "复活甲");
            // 回满到平衡上限，取不到时回 1 点。
            float max = EschatonBalance.health(player.getMaxHealth());
            // Heals to the balance cap, or to 1 health when the cap is not positive.
            player.setHealth(max > 0.0F ? max : 1.0F);
            player.deathTime = 0;
            if (player.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0D, player.getZ(), 80, 0.7D, 1.0D, 0.7D, 0.2D);
                serverLevel.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, player.getSoundSource(), 1.0F, 1.0F);
            }
            return true;
        }
        if (GlOmniCharm.rescue(player, source)) return true;
        return WarriorSoulCrane.rescue(player, source);
    }

    @SubscribeEvent
    public void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player && !player.level().isClientSide()) {
            if (rescue(player, event.getSource())) {
                // Cancelling the death event keeps the player alive.
                event.setCanceled(true);
            } else {
                WarriorSoulCrane.clearForcedDeath(player);
                // Marks the player dead so isHealthFloorProtected returns false on both sides
                // until DeathArbitration clears the mark.
                DeathArbitration.markDead(player);
            }
        }
    }

    /** 死亡重生时，若旧实体的复活甲仍有效，则为新实体重置冷却、延续心跳并给予重生保护。 */
    @SubscribeEvent
    public void cloned(PlayerEvent.Clone event) {
        // Runs for every clone, including ones not caused by death.
        DivineDescent.copyOnClone(event);
        if (!event.isWasDeath()) {
            return;
        }
        Player oldPlayer = event.getOriginal();
        // Heartbeats are keyed by UUID but checked against the old entity's tickCount.
        if (!isWardActive(oldPlayer)) {
            return;
        }
        Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }
        // Removing the cooldown lets the ward revive again at once after respawn.
        clearPersisted(player, REVIVE_READY);
        // Re-marks with the new entity's tickCount; the old mark would fail the tickCount >= tick
        // check once tickCount restarts.
        WARD_TICKS.put(player.getUUID(), player.tickCount);
        DeathArbitration.clearDead(player);
        WarriorSoulCrane.clearForcedDeath(player);
        grantInvincibility(player, RESPAWN_GRACE_TICKS, "重生保护");
    }

    @SubscribeEvent
    public void immunity(EntityInvulnerabilityCheckEvent event) {
        // Runs on both sides; the client answers from synced state, the server from its timers and
        // stored data.
        if (event.getEntity() instanceof Player player && isHealthFloorProtected(player)) {
            event.setInvulnerable(true);
        }
    }

}
