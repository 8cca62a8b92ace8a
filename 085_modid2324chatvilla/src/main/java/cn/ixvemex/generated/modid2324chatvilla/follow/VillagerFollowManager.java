/*
 * Keeps, for each summoning player, a set of villagers that walk after that player, updated once
 * per server tick. summon and dismiss keep followersByPlayer and ownerByVillager in step, so each
 * villager follows at most one player and is moved out of any earlier owner's set. tick drops
 * villagers that are missing, fail m_6084_, are flying in a sky strike or are past
 * FOLLOW_MAX_DISTANCE. It leaves alone those held by the formation, attack, shoot or delivery
 * managers, and refreshes a WalkTarget toward the player for the rest. The player is told in chat
 * how many villagers were lost.
 */
package cn.ixvemex.generated.modid2324chatvilla.follow;

import cn.ixvemex.generated.modid2324chatvilla.config.VDConfig;
import cn.ixvemex.generated.modid2324chatvilla.delivery.VillagerDeliveryManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;

/**
 * 把玩家附近的村民动员起来跟在玩家身后。
 *
 * 服务端 tick 每刻重算村民与玩家之间的距离，周期性刷新寻路目标，
 * 让村民保持在"跟随距离"附近；跟丢太远的村民会被放回去干活。
 */
public final class VillagerFollowManager {

    public static final VillagerFollowManager INSTANCE = new VillagerFollowManager();

    /** summonerId -> 正在跟随它的村民 UUID 集合。 */
    private final Map<UUID, Set<UUID>> followersByPlayer = new HashMap<>();
    /** villagerId -> 村民现在跟谁（只能跟一个玩家）。 */
    private final Map<UUID, UUID> ownerByVillager = new HashMap<>();
    private long tickCount;

    private VillagerFollowManager() {
    }

    public int summon(ServerPlayer player) {
        int range = VDConfig.SEARCH_RANGE.get();
        boolean allowSleeping = VDConfig.ALLOW_SLEEPING.get();
        AABB box = player.m_20191_().m_82377_(range, range, range);
        // Only flying villagers are filtered out. Villagers held by other managers can still be
        // summoned, and tick skips them while they remain held.
        List<Villager> found = player.m_284548_().m_6443_(Villager.class, box,
                v -> v.m_6084_()
                        && (allowSleeping || !v.m_5803_())
                        && !VillagerSkyStrikeManager.INSTANCE.isFlying(v.m_20148_()));
        Set<UUID> mine = followersByPlayer.computeIfAbsent(player.m_20148_(), k -> new HashSet<>());
        int count = 0;
        for (Villager v : found) {
            if (v.m_20270_(player) > range) {
                continue;
            }
            UUID prev = ownerByVillager.put(v.m_20148_(), player.m_20148_());
            if (prev != null && !prev.equals(player.m_20148_())) {
                Set<UUID> old = followersByPlayer.get(prev);
                if (old != null) {
                    old.remove(v.m_20148_());
                }
            }
            mine.add(v.m_20148_());
            count++;
        }
        if (mine.isEmpty()) {
            followersByPlayer.remove(player.m_20148_());
        }
        return count;
    }

    public int dismiss(ServerPlayer player) {
        Set<UUID> mine = followersByPlayer.remove(player.m_20148_());
        if (mine == null || mine.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (UUID id : mine) {
            // Only ids whose owner is still this player are released and counted. Clearing
            // f_26370_ drops the walk target that tick keeps setting.
            if (!player.m_20148_().equals(ownerByVillager.get(id))) {
                continue;
            }
            ownerByVillager.remove(id);
            count++;
            Entity e = player.m_284548_().m_8791_(id);
            if (e instanceof Villager v && v.m_6084_()) {
                v.m_6274_().m_21936_(MemoryModuleType.f_26370_);
            }
        }
        return count;
    }

    /** 把该村民从其主人的随从名单中移除。 */
    public void revoke(UUID villagerId) {
        // Finds the owner through ownerByVillager instead of scanning every set. This relies on
        // the two maps agreeing, and it does nothing for a villager that has no owner entry.
        UUID ownerId = ownerByVillager.remove(villagerId);
        if (ownerId == null) {
            return;
        }
        Set<UUID> mine = followersByPlayer.get(ownerId);
        if (mine != null) {
            mine.remove(villagerId);
            if (mine.isEmpty()) {
                followersByPlayer.remove(ownerId);
            }
        }
    }

    public int followersOf(ServerPlayer player) {
        // The count may include villagers that the next tick will drop.
        Set<UUID> s = followersByPlayer.get(player.m_20148_());
        return s == null ? 0 : s.size();
    }

    public void tick(MinecraftServer server) {
        tickCount++;
        if (followersByPlayer.isEmpty()) {
            return;
        }
        float keep = VDConfig.FOLLOW_KEEP_DISTANCE.get().floatValue();
        // Rounded to a whole distance and never below 1. For example, keep 3.0 gives 3, while keep
        // 0.4 rounds to 0 and becomes 1.
        int closeEnough = Math.max(1, Math.round(keep));
        float speed = VDConfig.WALK_SPEED.get().floatValue();
        int maxFollow = VDConfig.FOLLOW_MAX_DISTANCE.get();

        Iterator<Map.Entry<UUID, Set<UUID>>> byPlayer = followersByPlayer.entrySet().iterator();
        while (byPlayer.hasNext()) {
            Map.Entry<UUID, Set<UUID>> entry = byPlayer.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            Set<UUID> ids = entry.getValue();
            // Villagers of a missing player are released silently. No chat message is sent and
            // their walk memory is not touched.
            if (player == null || player.m_213877_()) {
                for (UUID id : ids) {
                    ownerByVillager.remove(id);
                }
                byPlayer.remove();
                continue;
            }
            ServerLevel level = player.m_284548_();
            int lost = 0;
            Iterator<UUID> it = ids.iterator();
            while (it.hasNext()) {
                UUID id = it.next();
                Entity e = level.m_8791_(id);
                if (!(e instanceof Villager villager) || !villager.m_6084_()) {
                    ownerByVillager.remove(id);
                    it.remove();
                    lost++;
                    continue;
                }
                // Villagers taken by a sky strike leave the set without being counted in lost, so
                // they do not appear in the chat notice.
                if (VillagerSkyStrikeManager.INSTANCE.isFlying(id)) {
                    ownerByVillager.remove(id);
                    it.remove();
                    continue;
                }
                // A villager that is also enlisted for attack is steered only by
                // VillagerAttackManager until it is released there, but it stays in this set.
                if (VillagerFormationManager.INSTANCE.isFrozen(id)
                        || VillagerAttackManager.INSTANCE.isAttacking(id)
                        || VillagerShootManager.INSTANCE.isShooting(id)
                        || VillagerDeliveryManager.INSTANCE.isBusy(id)) {
                    continue;
                }
                float dist = villager.m_20270_(player);
                if (dist > maxFollow) {
                    villager.m_6274_().m_21936_(MemoryModuleType.f_26370_);
                    ownerByVillager.remove(id);
                    it.remove();
                    lost++;
                    continue;
                }
                faceTowards(villager, player.m_20185_(), player.m_20189_());
                // With keep 4, the threshold is 3.4. A villager at distance 5 gets a fresh 40-tick
                // walk target every tick, while one at 3.0 is refreshed only when tickCount is
                // divisible by 5.
                if (dist > keep * 0.85F || tickCount % 5L == 0L) {
                    villager.m_6274_().m_21882_(MemoryModuleType.f_26370_,
                            new WalkTarget(player, speed, closeEnough), 40L);
                }
            }

            if (ids.isEmpty()) {
                byPlayer.remove();
            }
            // At most one message is sent per player per tick. It sums villagers that went missing
            // and villagers that fell too far behind.
            if (lost > 0 && !player.m_213877_()) {
                player.m_5661_(Component.m_237113_("[村民随行] ").m_130940_(ChatFormatting.AQUA)
                        .m_7220_(Component.m_237113_("有 " + lost + " 名村民跟不上你，回去干活了。")
                                .m_130940_(ChatFormatting.GRAY)), false);
            }
        }
    }

    /**
     * Same yaw calculation as VillagerAttackManager.faceTowards, except that m_5616_ is not set
     * here, so only m_146922_ and m_5618_ turn, each limited per call.
     */
    private static void faceTowards(Villager villager, double targetX, double targetZ) {
        double dx = targetX - villager.m_20185_();
        double dz = targetZ - villager.m_20189_();
        if (Math.abs(dx) < 1.0e-4 && Math.abs(dz) < 1.0e-4) {
            return;
        }
        float want = Mth.m_14177_((float) Math.toDegrees(Math.atan2(-dx, dz)));
        villager.m_146922_(lerpRot(villager.m_146908_(), want, 60.0F));
        villager.m_5618_(lerpRot(villager.f_20883_, want, 45.0F));
    }

    private static float lerpRot(float current, float target, float maxStep) {
        float delta = Mth.m_14036_(Mth.m_14177_(target - current), -maxStep, maxStep);
        return Mth.m_14177_(current + delta);
    }
}
