/*
 * Lets a player sacrifice every living villager within the configured search range in exchange for
 * a timed stretch of creative mode, then switches them back when the time runs out. ascend kills
 * the villagers, opens or extends a per-player Active entry in an in-memory map, and copies its
 * expiry and restore mode into the player's persistent data. tick, run each server tick, shows the
 * countdown and calls finish once the time is up. onPlayerJoin rebuilds an entry from the saved
 * data or closes it, so a session outlives the map. Times are level game ticks, at 20 per second.
 */
package cn.ixvemex.generated.modid2324chatvilla.follow;

import cn.ixvemex.generated.modid2324chatvilla.config.VDConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;

public final class VillagerApotheosisManager {

    /**
     * The constructor is private, so every caller shares this one instance and its active map.
     */
    public static final VillagerApotheosisManager INSTANCE = new VillagerApotheosisManager();

    /**
     * Both keys are written together by markForSave and removed together by clearMark;
     * onPlayerJoin treats the presence of the restore key as the sign of an unfinished session.
     */
    private static final String TAG_EXPIRE_AT = "VdApotheosisExpireAt";
    private static final String TAG_RESTORE_TO = "VdApotheosisRestoreTo";

    /**
     * Player UUID to running session; entries come from ascend and onPlayerJoin and leave only
     * through tick or endAllForOnlinePlayers, after finish.
     */
    private final Map<UUID, Active> active = new HashMap<>();

    private VillagerApotheosisManager() { }

    /**
     * ASCENDED starts a new session, EXTENDED adds time to a running one, and NO_VILLAGER means no
     * session was started or extended.
     */
    public enum Status { ASCENDED, EXTENDED, NO_VILLAGER }

    /** ascend() 的结果。 */
    public static final class Result {
        public final Status status;
        public final int sacrificed;
        public final int remainSeconds;
        /**
         * Mode the player returns to at expiry; null only for NO_VILLAGER.
         */
        public final GameType restoreTo;
        private Result(Status s, int sac, int rem, GameType restore) {
            status = s;
            sacrificed = sac;
            remainSeconds = rem;
            restoreTo = restore;
        }
        static Result ascended(int s, int r, GameType m) { return new Result(Status.ASCENDED, s, r, m); }
        static Result extended(int s, int r, GameType m) { return new Result(Status.EXTENDED, s, r, m); }
        static Result noVillager() { return new Result(Status.NO_VILLAGER, 0, 0, null); }
    }

    private static final class Active {
        /** 神临前的游戏模式，期满切回去。 */
        final GameType restoreTo;
        /**
         * Level game time at which the session ends; not final, so an extension can push it later.
         */
        long expireAt;
        Active(GameType restoreTo, long expireAt) {
            this.restoreTo = restoreTo;
            this.expireAt = expireAt;
        }
    }

    public Result ascend(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();

        int range = VDConfig.SEARCH_RANGE.get();
        AABB box = player.m_20191_().m_82377_(range, range, range);
        // The box is cubic, but the predicate also checks straight-line distance, so only a sphere
        // counts; with range 16 a villager near a box corner, roughly 27.7 blocks away, is left
        // out.
        List<Villager> victims = level.m_6443_(
                Villager.class,
                box,
                v -> v.m_6084_() && !v.m_213877_() && v.m_20270_(player) <= range);

        if (victims.isEmpty()) {
            return Result.noVillager();
        }

        int killed = 0;
        for (Villager v : victims) {
            if (sacrifice(level, v)) killed++;
        }
        // The session is touched only after at least one death, so a failed sacrifice leaves the
        // player's mode and saved data unchanged.
        if (killed == 0) return Result.noVillager();

        int ticksPer = VDConfig.APOTHEOSIS_TICKS_PER_VILLAGER.get();
        // The long multiply cannot overflow an int; e.g. 3 villagers at 200 ticks each add 600
        // ticks, 30 seconds.
        long addTicks = (long) killed * ticksPer;

        UUID id = player.m_20148_();
        Active state = active.get(id);
        // A fresh session starts when none is tracked or when the player has left creative since;
        // the current mode then becomes the new restore target and the old expiry is dropped.
        boolean reentry = state == null || player.f_8941_.m_9290_() != GameType.CREATIVE;
        if (reentry) {
            state = new Active(player.f_8941_.m_9290_(), now + addTicks);
            active.put(id, state);
            player.m_143403_(GameType.CREATIVE);
        } else {
            // Extending from max(expireAt, now) does not credit time that lapsed before tick
            // noticed; e.g. expireAt 1000, now 1100 and 600 added give 1700.
            state.expireAt = Math.max(state.expireAt, now) + addTicks;
        }
        // Saved on every ascend, so a rejoin can resume or close the session.
        markForSave(player, state);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12090_, SoundSource.PLAYERS, 1.4F, 1.3F);
        level.m_8767_(ParticleTypes.f_123810_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                60, 0.6, 1.2, 0.6, 0.05);
        level.m_8767_(ParticleTypes.f_123799_,
                player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(),
                30, 0.5, 1.0, 0.5, 0.02);

        // Seconds left, rounded, never below 1; e.g. 610 ticks left give round(30.5) = 31.
        int remain = (int) Math.max(1, Math.round((state.expireAt - now) / 20.0));
        return reentry
                ? Result.ascended(killed, remain, state.restoreTo)
                : Result.extended(killed, remain, state.restoreTo);
    }

    /**
     * 献祭一名村民。
     *
     * 返回 true 代表确实倒下了。
     */
    private boolean sacrifice(ServerLevel level, Villager v) {
        UUID id = v.m_20148_();

        // 先把它从阵型、跟随、攻击、射击等系统里摘掉
        VillagerFormationManager.INSTANCE.unslot(id);
        VillagerFollowManager.INSTANCE.revoke(id);
        VillagerAttackManager.INSTANCE.revoke(id);
        VillagerShootManager.INSTANCE.revoke(id, level);

        // The villager is first taken out of every other manager, so none keeps tracking a dead
        // villager; the sky-strike shell is released and updates are turned back on before damage
        // is dealt.
        if (VillagerSkyStrikeManager.INSTANCE.isFlying(id)) {
            VillagerSkyStrikeManager.INSTANCE.releaseShell(v);
        }
        if (!v.canUpdate()) {
            v.canUpdate(true);
        }

        // Already dead or removed counts as not sacrificed.
        if (!v.m_6084_() || v.m_213877_()) return false;
        // Float.MAX_VALUE damage from the level's damage sources; the returned flag decides
        // whether this villager counts toward killed.
        return v.m_6469_(level.m_269111_().m_287172_(), Float.MAX_VALUE);
    }

    /** 每 tick：给在线玩家报剩余时间，到期则收尾。 */
    public void tick(MinecraftServer server) {
        // Cheap exit on the common idle tick.
        if (active.isEmpty()) return;

        var it = active.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer player = server.m_6846_().m_11259_(e.getKey());
            // Offline players are skipped rather than dropped: the entry waits, and onPlayerJoin
            // will not replace it because the id is still tracked.
            if (player == null || player.m_213877_()) continue;

            Active state = e.getValue();
            long now = player.m_284548_().m_46467_();
            if (now < state.expireAt) {
                long remain = state.expireAt - now;
                // The countdown is sent once per whole second, red in the last 100 ticks; e.g. 120
                // ticks left shows 6 in gold, 100 shows 5 in red.
                if (remain % 20 == 0) {
                    long secs = Math.round(remain / 20.0);
                    ChatFormatting color = remain <= 100 ? ChatFormatting.RED : ChatFormatting.GOLD;
                    player.m_5661_(Component.m_237113_("神临 · 剩余 ")
                                    .m_130940_(color)
                                    .m_7220_(Component.m_237113_(secs + " 秒").m_130940_(ChatFormatting.YELLOW)),
                            true);
                }
                continue;
            }

            finish(player, state);
            // Removal goes through the iterator, the only way to drop the entry while looping over
            // the map.
            it.remove();
        }
    }

    /** 切回去，了账，摘标记。 */
    private void finish(ServerPlayer player, Active state) {
        // The mode is restored only while the player is still in creative; a mode changed by
        // something else is left alone, but the saved marker is still cleared.
        if (player.f_8941_.m_9290_() == GameType.CREATIVE) {
            player.m_143403_(state.restoreTo);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11738_, SoundSource.PLAYERS, 1.2F, 0.9F);
            tell(player, "神临时间耗尽，你重新切回了" + modeName(state.restoreTo) + "。");
        }
        clearMark(player);
    }

    /** 上线：要么把未到期的神临接回来，要么补上已到期的收尾。 */
    public void onPlayerJoin(ServerPlayer player) {
        UUID id = player.m_20148_();
        // An entry still in memory from this run is left for tick to finish.
        if (active.containsKey(id)) return; // 已在跟踪中
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(TAG_RESTORE_TO)) return;

        // A missing or unknown saved name falls back to survival.
        GameType restore = GameType.m_46402_(data.m_128461_(TAG_RESTORE_TO), GameType.SURVIVAL);
        long expireAt = data.m_128454_(TAG_EXPIRE_AT);
        long now = player.m_284548_().m_46467_();

        if (expireAt > now && player.f_8941_.m_9290_() == GameType.CREATIVE) {
            // 未到期且仍是创造模式：继续计时
            active.put(id, new Active(restore, expireAt));
            return;
        }

        // 已到期或模式已变：清掉标记，必要时切回原模式
        clearMark(player);
        // The restore != CREATIVE check skips a needless switch for a session started from
        // creative.
        if (player.f_8941_.m_9290_() == GameType.CREATIVE && restore != GameType.CREATIVE) {
            player.m_143403_(restore);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11738_, SoundSource.PLAYERS, 1.2F, 0.9F);
            tell(player, "上次神临的时间早已耗尽，这次上线把你切回了" + modeName(restore) + "。");
        }
    }

    /** 立即结束所有在线玩家的神临。 */
    public void endAllForOnlinePlayers(MinecraftServer server) {
        // Same loop as tick but without the expiry check; offline players keep their entries.
        var it = active.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer player = server.m_6846_().m_11259_(e.getKey());
            if (player == null || player.m_213877_()) continue;
            finish(player, e.getValue());
            it.remove();
        }
    }

    /**
     * Any other mode, survival included, reads as survival mode.
     */
    public static String modeName(GameType m) {
        return switch (m) {
            case CREATIVE -> "创造模式";
            case ADVENTURE -> "冒险模式";
            case SPECTATOR -> "旁观者模式";
            default -> "生存模式";
        };
    }

    private static void markForSave(ServerPlayer player, Active state) {
        CompoundTag data = player.getPersistentData();
        data.m_128356_(TAG_EXPIRE_AT, state.expireAt);
        data.m_128359_(TAG_RESTORE_TO, state.restoreTo.m_46405_());
    }

    private static void clearMark(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(TAG_EXPIRE_AT);
        data.m_128473_(TAG_RESTORE_TO);
    }

    /**
     * Prefixed gold tag with gray text, sent to the player alone.
     */
    private static void tell(ServerPlayer player, String text) {
        player.m_5661_(Component.m_237113_("[神临] ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(text).m_130940_(ChatFormatting.GRAY)), false);
    }
}
