/*
 * Lines nearby villagers up in a square grid in front of a player and keeps them frozen in place
 * until released. formUp picks eligible villagers, lays out slots row by row from the player's
 * facing and freezes each chosen villager with updates switched off. tick re-freezes and
 * repositions them every server tick and drops slots whose villager died, is not found in the
 * formation's level, or began a sky strike. release and unslot undo the freeze. Two maps share the
 * bookkeeping: formations by player and owning player by villager; release trusts the second to
 * decide which slots are still its own.
 */
package cn.ixvemex.generated.modid2324chatvilla.follow;

import cn.ixvemex.generated.modid2324chatvilla.config.VDConfig;
import cn.ixvemex.generated.modid2324chatvilla.delivery.VillagerDeliveryManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class VillagerFormationManager {

    public static final VillagerFormationManager INSTANCE = new VillagerFormationManager();

    /** 两个槽位中心的水平距离小于这个值就算冲突。 */
    private static final double SLOT_CLASH = 0.9;

    /**
     * At most one formation per player; formUp clears the old one through release before building
     * a new one.
     */
    private final Map<UUID, Formation> formationsByPlayer = new HashMap<>();
    /** 村民 → 它被定在谁的阵里。 */
    private final Map<UUID, UUID> ownerByVillager = new HashMap<>();

    private VillagerFormationManager() { }

    /**
     * A fixed target: a block-centered foot position plus the yaw that every slot in one formation
     * shares.
     */
    private static final class Slot {
        final UUID villagerId;
        final Vec3 pos;
        final float yaw;
        Slot(UUID villagerId, Vec3 pos, float yaw) {
            this.villagerId = villagerId;
            this.pos = pos;
            this.yaw = yaw;
        }
    }

    private static final class Formation {
        final ServerLevel level;
        final List<Slot> slots = new ArrayList<>();
        Formation(ServerLevel level) { this.level = level; }
    }

    /**
     * formed is the number of villagers placed, grid the side length n, unplaced searched minus
     * formed, and searched the number of eligible villagers found.
     */
    public static final class Result {
        public int formed;
        public int grid;
        public int unplaced;
        public int searched;
        Result(int formed, int grid, int unplaced, int searched) {
            this.formed = formed;
            this.grid = grid;
            this.unplaced = unplaced;
            this.searched = searched;
        }
    }

    /** 是否被定在某个阵里。 */
    public boolean isFrozen(UUID villagerId) {
        return ownerByVillager.containsKey(villagerId);
    }

    /**
     * 把这只村民从所有阵里摘掉并解冻。
     */
    public boolean unslot(UUID villagerId) {
        // Every formation is scanned, not just the owner's, so stale slots held by other players
        // are cleared too; emptied formations are dropped so tick and slotTaken skip them.
        boolean was = ownerByVillager.remove(villagerId) != null;
        var it = formationsByPlayer.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            boolean removed = e.getValue().slots.removeIf(s -> s.villagerId.equals(villagerId));
            if (removed) {
                was = true;
                thaw(e.getValue().level, villagerId);
                if (e.getValue().slots.isEmpty()) it.remove();
            }
        }
        return was;
    }

    private static void thaw(ServerLevel level, UUID villagerId) {
        // Only thaws a villager found in that level that is not removed and is still frozen.
        if (level.m_8791_(villagerId) instanceof Villager v && !v.m_213877_() && !v.canUpdate()) {
            v.canUpdate(true);
        }
    }

    /** 就地布阵。 */
    public Result formUp(ServerPlayer player) {
        // Releasing first returns the old villagers to the pool, since isFrozen would exclude
        // them, and frees their spots for slotTaken.
        release(player); // 布新不留旧

        int range = VDConfig.SEARCH_RANGE.get();
        boolean allowSleeping = VDConfig.ALLOW_SLEEPING.get();
        AABB box = player.m_20191_().m_82377_(range, range, range);

        // 排除正在送货、攻击、射击、天降或已在阵中的村民
        List<Villager> pool = new ArrayList<>(player.m_284548_().m_6443_(
                Villager.class,
                box,
                v -> v.m_6084_()
                        && (allowSleeping || !v.m_5803_())
                        && !isBusy(v.m_20148_())
                        && !VillagerAttackManager.INSTANCE.isAttacking(v.m_20148_())
                        && !VillagerShootManager.INSTANCE.isShooting(v.m_20148_())
                        && !VillagerSkyStrikeManager.INSTANCE.isFlying(v.m_20148_())
                        && !isFrozen(v.m_20148_())
        ));
        // The box is cubic, so this second pass keeps only villagers within the spherical range.
        pool.removeIf(v -> v.m_20270_(player) > range);

        int searched = pool.size();
        if (pool.isEmpty()) {
            return new Result(0, 0, 0, searched);
        }

        // Grid side is the ceiling square root; e.g. 10 villagers give n = 4, a 4x4 grid of 16
        // spots, though filling stops once the pool is empty.
        int n = (int) Math.ceil(Math.sqrt(pool.size()));
        double spacing = VDConfig.FORMATION_SPACING.get();
        double front = VDConfig.FORMATION_FRONT_DISTANCE.get();

        // (fx, fz) points the way the player faces and (rx, rz) runs across it; at yaw 0 these are
        // (0, 1) and (-1, 0). Slots face yaw + 180, back toward the player.
        double yawRad = Math.toRadians(player.m_146908_());
        double fx = -Mth.m_14031_((float) yawRad);
        double fz = Mth.m_14089_((float) yawRad);
        double rx = -fz;
        double rz = fx;
        float lockYaw = Mth.m_14177_(player.m_146908_() + 180.0f);

        // The first row sits front blocks ahead of the player.
        double anchorX = player.m_20185_() + fx * front;
        double anchorZ = player.m_20189_() + fz * front;

        ServerLevel level = player.m_284548_();
        Formation formation = new Formation(level);
        int baseY = Mth.m_14107_(player.m_20186_());

        // 列偏移按离中线由近到远排序，同距时正偏移在前
        List<Double> colOffsets = new ArrayList<>();
        // e.g. n = 4 gives offsets -1.5, -0.5, 0.5, 1.5, sorted to 0.5, -0.5, 1.5, -1.5, so each
        // row fills from the middle outward.
        for (int k = 0; k < n; k++) colOffsets.add(k - (n - 1) / 2.0);
        colOffsets.sort((a, b) -> {
            int abs = Double.compare(Math.abs(a), Math.abs(b));
            return abs != 0 ? abs : Double.compare(b, a);
        });

        outer:
        for (int row = 0; row < n; row++) {
            for (double off : colOffsets) {
                if (pool.isEmpty()) break outer;
                // Row steps go forward and column offsets go sideways, both scaled by spacing.
                double cx = anchorX + fx * row * spacing + rx * off * spacing;
                double cz = anchorZ + fz * row * spacing + rz * off * spacing;

                // Standability is tested with the size of the first pooled villager; an unusable
                // or clashing spot is left empty, and the next offset is tried.
                BlockPos stand = findStandable(level, pool.get(0), cx, cz, baseY);
                if (stand == null) continue;
                if (slotTaken(level, stand)) continue;

                // Each spot greedily takes the horizontally closest remaining villager.
                Villager pick = nearest(pool, stand);
                if (pick == null) break outer;
                pool.remove(pick);

                Vec3 center = new Vec3(stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5);
                formation.slots.add(new Slot(pick.m_20148_(), center, lockYaw));
                ownerByVillager.put(pick.m_20148_(), player.m_20148_());
            }
        }

        int formed = formation.slots.size();
        // With no usable spot nothing is stored and every searched villager counts as unplaced.
        if (formed == 0) {
            return new Result(0, n, searched, searched);
        }

        formationsByPlayer.put(player.m_20148_(), formation);

        // 把入选的村民冻结在各自的槽位上
        for (Slot s : formation.slots) {
            Entity e = level.m_8791_(s.villagerId);
            if (e instanceof Villager v) settle(v, s);
        }

        return new Result(formed, n, searched - formed, searched);
    }

    /** 列队解散：村民恢复 AI 照常活动。 */
    public int release(ServerPlayer player) {
        Formation f = formationsByPlayer.remove(player.m_20148_());
        if (f == null || f.slots.isEmpty()) return 0;

        int count = 0;
        for (Slot s : f.slots) {
            // 这只村民可能已经被别的系统接走了。ownerByVillager 里登记的不是我们：跳过
            if (!player.m_20148_().equals(ownerByVillager.get(s.villagerId))) {
                continue;
            }
            ownerByVillager.remove(s.villagerId);
            count++;

            // A living villager in the formation's level gets updates back, one brain memory
            // cleared, navigation stopped and motion zeroed.
            Entity e = f.level.m_8791_(s.villagerId);
            if (e instanceof Villager v && v.m_6084_()) {
                v.canUpdate(true);
                v.m_6274_().m_21936_(MemoryModuleType.f_26370_);
                v.m_21573_().m_26573_();
                v.m_20256_(Vec3.f_82478_);
            } else if (player.m_20194_() != null) {
                // 在阵所在维度里找不到活着的它：到所有维度里找来解冻
                wakeAnywhere(player.m_20194_(), s.villagerId);
            }
        }
        return count;
    }

    /** 清空所有阵型记录。 */
    public void clearAll() {
        // Only the records are dropped; villager entities are not changed.
        formationsByPlayer.clear();
        ownerByVillager.clear();
    }

    /**
     * 每 tick 定身；死亡、失踪或开始天降的村民摘槽。
     */
    public void tick(MinecraftServer server) {
        if (formationsByPlayer.isEmpty()) return;

        var outer = formationsByPlayer.entrySet().iterator();
        while (outer.hasNext()) {
            var pe = outer.next();
            Formation f = pe.getValue();

            var it = f.slots.iterator();
            while (it.hasNext()) {
                Slot s = it.next();
                // Looked up only in the level the formation was built in.
                Entity ent = f.level.m_8791_(s.villagerId);

                if (ent instanceof Villager v && v.m_6084_()) {
                    if (VillagerSkyStrikeManager.INSTANCE.isFlying(s.villagerId)) {
                        // 正在天降的村民退出阵型
                        if (pe.getKey().equals(ownerByVillager.get(s.villagerId))) {
                            ownerByVillager.remove(s.villagerId);
                        }
                        it.remove();
                        continue;
                    }
                    // A living, grounded villager is kept in place.
                    hold(v, s);
                    continue;
                }

                // 村民死了或出了加载区：槽作废，身体交还
                if (pe.getKey().equals(ownerByVillager.get(s.villagerId))) {
                    ownerByVillager.remove(s.villagerId);
                }
                it.remove();

                // A villager that is found but dead has updates turned back on unless it is
                // already removed; one not found here is searched for in every level.
                if (ent instanceof Villager dead) {
                    // 尸体尚未移除：恢复更新
                    if (!dead.m_213877_()) dead.canUpdate(true);
                } else {
                    wakeAnywhere(server, s.villagerId);
                }
            }

            if (f.slots.isEmpty()) {
                outer.remove();
            }
        }
    }

    private static void wakeAnywhere(MinecraftServer server, UUID villagerId) {
        // Stops at the first level that holds a living match.
        for (ServerLevel lvl : server.m_129785_()) {
            if (lvl.m_8791_(villagerId) instanceof Villager v && !v.m_213877_()) {
                v.canUpdate(true);
                return;
            }
        }
    }

    /** 首次入槽：清记忆、停导航、冻结并放到槽位上。 */
    private static void settle(Villager v, Slot s) {
        // Memories are cleared and navigation stopped before freezing, then the villager is
        // teleported to the slot and its facing is locked.
        v.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        v.m_6274_().m_21936_(MemoryModuleType.f_26371_);
        v.m_21573_().m_26573_();
        v.canUpdate(false);
        v.m_20256_(Vec3.f_82478_);
        v.m_6021_(s.pos.f_82479_, s.pos.f_82480_, s.pos.f_82481_);
        pin(v, s);
    }

    /** 每 tick 定身：已冻结的不动；又恢复更新的重新冻结并归位。 */
    private static void hold(Villager v, Slot s) {
        // A villager whose updates are still off has not moved since the last hold, so nothing is
        // redone. Once updates are back on, it is frozen again and teleported only if more than
        // 0.01 blocks off, a squared distance of 1e-4.
        if (!v.canUpdate()) {
            return;
        }
        v.m_6274_().m_21936_(MemoryModuleType.f_26370_);
        v.m_6274_().m_21936_(MemoryModuleType.f_26371_);
        v.m_21573_().m_26573_();
        v.canUpdate(false);
        v.m_20256_(Vec3.f_82478_);
        double dx = v.m_20185_() - s.pos.f_82479_;
        double dy = v.m_20186_() - s.pos.f_82480_;
        double dz = v.m_20189_() - s.pos.f_82481_;
        if (dx * dx + dy * dy + dz * dz > 1.0e-4) {
            v.m_6021_(s.pos.f_82479_, s.pos.f_82480_, s.pos.f_82481_);
        }
        pin(v, s);
    }

    /** 锁定朝向：平视，身体和头都朝槽位的朝向。 */
    private static void pin(Villager v, Slot s) {
        // Pitch is set to 0 and body and head yaw to the slot yaw, each through both a setter and
        // a field.
        v.m_146926_(0);
        v.f_19860_ = 0;
        v.m_146922_(s.yaw);
        v.f_19859_ = s.yaw;
        v.m_5618_(s.yaw);
        v.f_20884_ = s.yaw;
        v.m_5616_(s.yaw);
        v.f_20886_ = s.yaw;
    }

    /** 同维度任意阵里已有槽位离此点太近 → true。 */
    private boolean slotTaken(ServerLevel level, BlockPos pos) {
        // Block centers are compared horizontally against slots of every player in the same level;
        // 0.9 squared is 0.81, so neighbouring blocks one apart don't clash but the same block
        // does.
        double x = pos.m_123341_() + 0.5;
        double z = pos.m_123343_() + 0.5;
        for (Formation f : formationsByPlayer.values()) {
            if (f.level != level) continue;
            for (Slot s : f.slots) {
                double dx = s.pos.f_82479_ - x;
                double dz = s.pos.f_82481_ - z;
                if (dx * dx + dz * dz < SLOT_CLASH * SLOT_CLASH) return true;
            }
        }
        return false;
    }

    private static Villager nearest(List<Villager> pool, BlockPos pos) {
        Villager best = null;
        double bestD = Double.MAX_VALUE;
        double x = pos.m_123341_() + 0.5;
        double z = pos.m_123343_() + 0.5;
        for (Villager v : pool) {
            double dx = v.m_20185_() - x;
            double dz = v.m_20189_() - z;
            // Horizontal squared distance; on a tie the earlier villager in the pool is kept.
            double d = dx * dx + dz * dz;
            if (d < bestD) { bestD = d; best = v; }
        }
        return best;
    }

    /** 从 baseY 上 2 格到下 3 格，自上而下找第一个能站的位置。 */
    private static BlockPos findStandable(ServerLevel level, Entity probe, double x, double z, int baseY) {
        int bx = Mth.m_14107_(x);
        int bz = Mth.m_14107_(z);
        // Six heights from baseY + 2 down to baseY - 3; the highest fit wins.
        for (int dy = 2; dy >= -3; dy--) {
            if (canStand(level, probe, bx, baseY + dy, bz)) {
                return new BlockPos(bx, baseY + dy, bz);
            }
        }
        return null;
    }

    private static boolean canStand(ServerLevel level, Entity probe, int x, int y, int z) {
        // The probe's body, centered in the block and lifted 0.02, must touch no collision shape,
        // while a thinner box in the block below must touch one, so there is ground underfoot.
        double half = probe.m_20205_() * 0.5;
        AABB body = new AABB(
                x + 0.5 - half, y + 0.02, z + 0.5 - half,
                x + 0.5 + half, y + probe.m_20206_(), z + 0.5 + half
        );
        if (level.m_186434_(probe, body).iterator().hasNext()) return false;
        AABB ground = new AABB(x + 0.15, y - 1.0, z + 0.15, x + 0.85, y, z + 0.85);
        return level.m_186434_(probe, ground).iterator().hasNext();
    }

    private static boolean isBusy(UUID villagerId) {
        // A villager busy with a delivery is not available for a formation.
        return VillagerDeliveryManager.INSTANCE.isBusy(villagerId);
    }
}
