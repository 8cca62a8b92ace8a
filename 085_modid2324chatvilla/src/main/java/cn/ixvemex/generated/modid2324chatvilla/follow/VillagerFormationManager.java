/*
 * Freezes the villagers near a player into a square grid in front of that player and holds them
 * there until they are released. formUp gathers eligible villagers and picks a grid side n. It
 * fills slots row by row, records each claim in ownerByVillager and the formation in
 * formationsByPlayer, then settles each villager by turning its own ticking off. tick must run
 * every server tick: it re-pins any member whose ticking was switched back on and drops slots
 * whose villager is missing, dead or flying. Other managers call isFrozen to leave claimed
 * villagers alone.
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

/**
 * 队形编排：每个玩家一组队，保存期间严格冻结。
 *
 * 保存期间：所有队员原地定身（停止寻路、关闭自身 tick），
 * 面朝玩家，在玩家前方按 n 列正方形排列摆阵。
 * 每刻锁定（tick）仅贴绝对坐标，队员不会跟进玩家移动。
 *
 * 释放时才解除定身，恢复自由。
 * 队员进入飞掠序列会移出队形（飞掠中交由 SkyStrike 控制）。
 * 已入队的村民通过 {@link #isFrozen} 供其它 Manager 避让。
 */
public final class VillagerFormationManager {

    /**
     * Single shared instance; every formation and claim lives in its two maps.
     */
    public static final VillagerFormationManager INSTANCE = new VillagerFormationManager();

    /** 两个位置坐实一起算同坑（XZ 距小于此值）。 */
    private static final double SLOT_CLASH = 0.9;

    private VillagerFormationManager() {}

    /**
     * One claimed position: the block-centred foot point and the yaw that the member is locked to.
     */
    private static final class Slot {
        /** Kept by UUID so an unloaded villager can be re-found on its own dimension. */
        final UUID villagerId;
        final Vec3 pos;
        final float yaw;
        Slot(UUID villagerId, Vec3 pos, float yaw) {
            this.villagerId = villagerId;
            this.pos = pos;
            this.yaw = yaw;
        }
    }

    /**
     * Entity lookups in tick and release use this level, and slotTaken only compares slots that
     * share it.
     */
    private static final class Formation {
        final ServerLevel level;        // anchor's dimension; searching is local to this level.
        final List<Slot> slots = new ArrayList<>();
        Formation(ServerLevel level) { this.level = level; }
    }

    /**
     * Counts returned by formUp; unplaced is searched minus formed, or all of searched when
     * nothing could be placed.
     */
    public static final class Result {
        public int formed;     // villagers actually put into the formation
        public int grid;       // n columns (side of the square grid)
        public int unplaced;   // candidates that couldn't be placed
        public int searched;   // total candidates within range
        Result(int formed, int grid, int unplaced, int searched) {
            this.formed = formed; this.grid = grid; this.unplaced = unplaced; this.searched = searched;
        }
    }

    /** Currently-frozen villager UUIDs (claimed by some player's formation). */
    private final Map<UUID, UUID> ownerByVillager = new HashMap<>();   // villagerId -> ownerId
    /** One formation per player. */
    private final Map<UUID, Formation> formationsByPlayer = new HashMap<>();

    /** Is this villager currently in anyone's formation? */
    public boolean isFrozen(UUID villagerId) { return ownerByVillager.containsKey(villagerId); }

    /** Remove a villager from any formation. */
    public boolean unslot(UUID villagerId) {
        // The claim map and the slot lists are cleared separately, so the result is true if either
        // of them held the villager.
        boolean was = ownerByVillager.remove(villagerId) != null;
        Iterator<Map.Entry<UUID, Formation>> it = formationsByPlayer.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Formation> e = it.next();
            boolean removed = e.getValue().slots.removeIf(s -> s.villagerId.equals(villagerId));
            if (removed) {
                was = true;
                // An empty formation is dropped so that tick and slotTaken no longer visit it.
                if (e.getValue().slots.isEmpty()) it.remove();
            }
        }
        return was;
    }

    /**
     * 立下队形：面朝玩家、在玩家前方 {@link VDConfig#FORMATION_FRONT_DISTANCE} 处，按 n 列正方形排列摆阵，
     * 随后 tick 每刻锁定贴绝对坐标——保存期间队员原地定身不动，直至释放。先释放该玩家之前队形。
     * 在 {@link VDConfig#SEARCH_RANGE} 格内收集村民，按侧距由内向外逐行填槽。
     */
    public Result formUp(ServerPlayer player) {
        // Without this, the player's previous members would fail the isFrozen filter below, and
        // their old slots would make slotTaken reject the new positions.
        release(player);   // 先清玩家之前队形
        int range = VDConfig.SEARCH_RANGE.get();
        boolean allowSleeping = VDConfig.ALLOW_SLEEPING.get();

        AABB box = player.getBoundingBox().inflate(range, range, range);
        // Candidates must be alive, awake unless sleeping is allowed, and not claimed by delivery,
        // attack, shooting, sky strike or any formation.
        List<Villager> pool = new ArrayList<>(player.serverLevel().getEntitiesOfClass(Villager.class, box,
                v -> v.isAlive()
                        && (allowSleeping || !v.isSleeping())
                        && !isBusy(v.getUUID())
                        && !VillagerAttackManager.INSTANCE.isAttacking(v.getUUID())
                        && !VillagerShootManager.INSTANCE.isShooting(v.getUUID())
                        && !VillagerSkyStrikeManager.INSTANCE.isFlying(v.getUUID())
                        && !isFrozen(v.getUUID())));
        // Trim the search box down to a sphere of radius range.
        pool.removeIf(v -> v.distanceTo(player) > range);
        // This counts every candidate inside the sphere, whether or not it ends up placed.
        int searched = pool.size();
        if (pool.isEmpty()) return new Result(0, 0, 0, searched);

        // The grid side is the smallest square that holds everyone. For example, 5 villagers give
        // ceil(sqrt 5) = 3, so there are up to 9 slots.
        int n = (int) Math.ceil(Math.sqrt(pool.size()));
        double spacing = VDConfig.FORMATION_SPACING.get();
        double front = VDConfig.FORMATION_FRONT_DISTANCE.get();

        // 玩家当时水平朝向（mc yaw：sin/cos 构成前向单位向量）与右向。
        // 队列深度沿前向平移 row，侧距沿右向平移 off——始终正对玩家当时面朝方向。
        double yawRad = Math.toRadians(player.getYRot());
        // At yaw 0 this gives forward (0, 1) and right (-1, 0). Rows advance along forward, and
        // column offsets move along right.
        double fx = -Mth.sin((float) yawRad);
        double fz = Mth.cos((float) yawRad);
        double rx = -fz;
        double rz = fx;
        // 全员朝向玩家（即背对玩家当时朝向）。
        float lockYaw = Mth.wrapDegrees(player.getYRot() + 180f);
        // The anchor is the centre of row 0, placed front blocks ahead of the player along the
        // forward vector.
        double anchorX = player.getX() + fx * front;
        double anchorZ = player.getZ() + fz * front;
        ServerLevel level = player.serverLevel();

        Formation formation = new Formation(level);
        // Standable heights are searched from 2 above down to 3 below this floored foot height.
        int baseY = Mth.floor(player.getY());   // 地面搜索基准高程
        // 侧距槽位：按 |侧距| 由内向外填（最接近玩家当时的站位居中），同距取正侧偏移（右侧优先）。
        List<Double> colOffsets = new ArrayList<>();
        // Centred offsets: n = 3 gives -1, 0, 1, and n = 4 gives -1.5, -0.5, 0.5, 1.5.
        for (int k = 0; k < n; k++) colOffsets.add(k - (n - 1) / 2.0);
        // Smaller magnitude comes first, and on a tie the positive offset wins. So 3 columns fill
        // as 0, 1, -1, and 4 columns fill as 0.5, -0.5, 1.5, -1.5.
        colOffsets.sort((a, b) -> {
            int cmp = Double.compare(Math.abs(a), Math.abs(b));
            return cmp != 0 ? cmp : Double.compare(b, a);
        });
        // At most n*n positions are tried. A skipped position is not filled later, so villagers
        // left in the pool at the end are counted as unplaced.
        placement: for (int row = 0; row < n; row++) {
            for (double off : colOffsets) {
                if (pool.isEmpty()) break placement;
                double cx = anchorX + fx * row * spacing + rx * off * spacing;
                double cz = anchorZ + fz * row * spacing + rz * off * spacing;
                // The first remaining villager serves only as a size probe for the collision
                // checks.
                BlockPos stand = findStandable(level, pool.get(0), cx, cz, baseY);
                if (stand == null) continue;     // 该侧距非法（墙/悬崖），跳过不占行数
                // This formation is not in formationsByPlayer yet, so the check is against other
                // players' current formations.
                if (slotTaken(level, stand)) continue;
                // Greedy choice: each slot takes whichever remaining villager is closest to it,
                // not the globally best assignment.
                Villager pick = nearest(pool, stand);
                if (pick == null) break placement;
                pool.remove(pick);
                // 槽位为方块脚指中心点（X/Z 中心、Y 脚高度）。
                Vec3 center = new Vec3(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
                formation.slots.add(new Slot(pick.getUUID(), center, lockYaw));
                // The claim is recorded as soon as the slot is assigned, before the formation is
                // stored.
                ownerByVillager.put(pick.getUUID(), player.getUUID());
            }
        }

        int formed = formation.slots.size();
        // When nothing could be placed, no formation is stored, no claims exist, and every
        // searched candidate counts as unplaced.
        if (formed == 0) return new Result(0, n, searched, searched);

        formationsByPlayer.put(player.getUUID(), formation);
        // 立即定身到位。
        for (Slot s : formation.slots) {
            Entity e = level.getEntity(s.villagerId);
            // Only villagers loaded in this level are settled now; tick handles the rest of each
            // formation from the next tick on.
            if (e instanceof Villager v) settle(v, s);
        }
        return new Result(formed, n, searched - formed, searched);
    }

    /** 解除玩家队形：队员恢复自由。返回解除人数。 */
    public int release(ServerPlayer player) {
        Formation f = formationsByPlayer.remove(player.getUUID());
        if (f == null || f.slots.isEmpty()) return 0;
        int count = 0;
        for (Slot s : f.slots) {
            // A slot whose claim now belongs to another player, or to no one, is left alone and
            // not counted.
            if (!player.getUUID().equals(ownerByVillager.get(s.villagerId))) continue;   // 已被他人占用，跳过
            ownerByVillager.remove(s.villagerId);
            count++;
            Entity e = f.level.getEntity(s.villagerId);
            if (e instanceof Villager villager && villager.isAlive()) {
                // Turning ticking back on, then clearing the walk target and motion, keeps the
                // villager from resuming a path it had before it froze.
                villager.canUpdate(true);   // 恢复全 tick（解除定身，允许寻路/睡觉）
                villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
                villager.getNavigation().stop();
                villager.setDeltaMovement(Vec3.ZERO);
            } else if (player.getServer() != null) {
                wakeAnywhere(player.getServer(), s.villagerId);   // 队员不在本维度，找到它所在的维度并恢复
            }
        }
        return count;
    }

    /** Drop every formation and claim. */
    public void clearAll() {
        // Only the bookkeeping is cleared; any villager's ticking is left as it is.
        formationsByPlayer.clear();
        ownerByVillager.clear();
    }

    /**
     * 每刻锁定：每个队员每刻贴绝对坐标，保存期间永远不跟进玩家。
     * 不可用队员移出队形，并在任意维度找回后恢复。
     */
    public void tick(MinecraftServer server) {
        // With no formations this returns at once, so the per-tick cost is nil.
        if (formationsByPlayer.isEmpty()) return;
        Iterator<Map.Entry<UUID, Formation>> it = formationsByPlayer.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Formation> e = it.next();
            Formation formation = e.getValue();
            for (Iterator<Slot> si = formation.slots.iterator(); si.hasNext(); ) {
                Slot s = si.next();
                Entity ent = formation.level.getEntity(s.villagerId);
                // Only a live villager loaded in the formation's own level is held; every other
                // case drops the slot.
                if (ent instanceof Villager villager && villager.isAlive()) {
                    if (VillagerSkyStrikeManager.INSTANCE.isFlying(s.villagerId)) {
                        // The claim is removed only if this player still owns it, so a claim held
                        // by another formation survives.
                        if (e.getKey().equals(ownerByVillager.get(s.villagerId))) ownerByVillager.remove(s.villagerId);
                        si.remove();   // 飞掠中移交 SkyStrike，不再拉回
                        continue;
                    }
                    hold(villager, s);  // 每刻锁定：原地不动，绝对坐标
                } else {
                    if (e.getKey().equals(ownerByVillager.get(s.villagerId))) ownerByVillager.remove(s.villagerId);
                    si.remove();
                    if (ent instanceof Villager dead) {        // 已死但实体仍在：恢复全 tick
                        // A dead but unremoved villager gets its ticking back so that its normal
                        // death handling can run.
                        if (!dead.isRemoved()) dead.canUpdate(true);
                    } else {                                   // 同维度找不到，整服找回
                        // The villager was not found in the formation's level, so every level is
                        // searched to unfreeze it.
                        wakeAnywhere(server, s.villagerId);
                    }
                }
            }
            // Formations left empty are dropped in the same pass.
            if (formation.slots.isEmpty()) it.remove();
        }
    }

    /** 在任意已加载维度找回队员并解除定身（不删除）。 */
    private static void wakeAnywhere(MinecraftServer server, UUID villagerId) {
        for (ServerLevel level : server.getAllLevels()) {
            // The first matching, unremoved villager is unfrozen, and the search stops there.
            if (level.getEntity(villagerId) instanceof Villager v && !v.isRemoved()) {
                v.canUpdate(true);
                return;
            }
        }
    }

    /** 正式入队：清寻路与注视目标、定身、归位锁朝向。 */
    private static void settle(Villager villager, Slot s) {
        villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        villager.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        villager.getNavigation().stop();
        // With its own ticking off, the villager runs no brain, navigation or physics, so it
        // cannot walk, sleep or fall away from the slot.
        villager.canUpdate(false);          // 定身，不再寻路/睡觉
        villager.setDeltaMovement(Vec3.ZERO);
        // The teleport moves the villager straight onto the slot centre.
        villager.teleportTo(s.pos.x, s.pos.y, s.pos.z);
        pin(villager, s);
    }

    /** 每刻锁定：仅在队员 tick 被重新开启时锁回；偏出槽位 0.01 格以上才拉回。 */
    private static void hold(Villager villager, Slot s) {
        // A frozen villager cannot move by itself, so work is needed only after something has
        // turned its ticking back on.
        if (!villager.canUpdate()) return;
        villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        villager.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        villager.getNavigation().stop();
        villager.canUpdate(false);          // 定身逐刻锁回
        villager.setDeltaMovement(Vec3.ZERO);
        double dx = villager.getX() - s.pos.x;
        double dy = villager.getY() - s.pos.y;
        double dz = villager.getZ() - s.pos.z;
        // 1.0e-4 is 0.01 squared, so the villager is teleported only when it is more than 0.01
        // blocks from its slot.
        if (dx * dx + dy * dy + dz * dz > 1.0e-4) villager.teleportTo(s.pos.x, s.pos.y, s.pos.z);
        pin(villager, s);
    }

    /** 锁定俯仰/航向与头部、身体朝向到固定值，保证朝向不随玩家变化。 */
    private static void pin(Villager villager, Slot s) {
        villager.setXRot(0f);
        // The previous-tick rotation fields are set as well, so clients have no old angle to
        // interpolate from.
        villager.xRotO = 0f;
        villager.setYRot(s.yaw);
        villager.yRotO = s.yaw;
        villager.setYHeadRot(s.yaw);
        villager.yHeadRotO = s.yaw;
        villager.setYBodyRot(s.yaw);
        villager.yBodyRotO = s.yaw;
    }

    /** 新槽位 XZ 与既有槽位距离过近 → 坑已被占。 */
    private boolean slotTaken(ServerLevel level, BlockPos pos) {
        // Slot positions are block centres, so the candidate block is converted the same way
        // before comparing.
        double x = pos.getX() + 0.5, z = pos.getZ() + 0.5;
        for (Formation formation : formationsByPlayer.values()) {
            if (formation.level != level) continue;
            for (Slot s : formation.slots) {
                double dx = s.pos.x - x, dz = s.pos.z - z;
                // 0.81 is 0.9 squared: a new slot clashes when its horizontal distance to an
                // existing slot is under 0.9 blocks.
                if (dx * dx + dz * dz < 0.81) return true;
            }
        }
        return false;
    }

    /** 取距槽位最近的村民（贪心）。 */
    private static Villager nearest(List<Villager> pool, BlockPos pos) {
        Villager best = null;
        double bestD = Double.MAX_VALUE;
        // Only horizontal distance counts. On a tie the earlier villager in the pool keeps the
        // spot because the comparison is strict.
        double x = pos.getX() + 0.5, z = pos.getZ() + 0.5;
        for (Villager v : pool) {
            double dx = v.getX() - x, dz = v.getZ() - z;
            double d = dx * dx + dz * dz;
            if (d < bestD) { bestD = d; best = v; }
        }
        return best;
    }

    /**
     * 在 (x,z) 找可定身站立点。
     * 依次尝试 Y = baseY+2/+1/0/-1/-2/-3，取第一个可站点；都不可站返回 null（该槽位跳过、不空位补齐）。
     */
    private static BlockPos findStandable(ServerLevel level, Entity probe, double x, double z, int baseY) {
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        // Checking from the top down means the highest standable block within the range is chosen.
        for (int dy = 2; dy >= -3; dy--) {
            if (canStand(level, probe, bx, baseY + dy, bz)) {
                return new BlockPos(bx, baseY + dy, bz);
            }
        }
        return null;
    }

    /** (x,y,z)（脚指实体）能否安全定身站立。 */
    private static boolean canStand(ServerLevel level, Entity probe, int x, int y, int z) {
        double half = probe.getBbWidth() * 0.5;
        // The body box starts 0.02 above the feet, so the floor surface itself is not counted as a
        // collision.
        AABB body = new AABB(x + 0.5 - half, y + 0.02, z + 0.5 - half,
                x + 0.5 + half, y + probe.getBbHeight(), z + 0.5 + half);
        if (level.getBlockCollisions(probe, body).iterator().hasNext()) return false;   // 躯体必须无碰撞
        // The ground box is a 0.7 by 0.7 footprint in the block below, and any collision there
        // counts as support.
        AABB ground = new AABB(x + 0.15, y - 1.0, z + 0.15, x + 0.85, y, z + 0.85);
        return level.getBlockCollisions(probe, ground).iterator().hasNext();  // 下方必须有实方块
    }

    private static boolean isBusy(UUID villagerId) {
        // Busy means claimed by the delivery manager.
        return VillagerDeliveryManager.INSTANCE.isBusy(villagerId);
    }
}
