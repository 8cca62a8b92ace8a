/*
 * Runs the timed effect as instances in a shared copy-on-write list. start creates an instance,
 * and the server-tick handler advances each instance once per tick through a counter-driven
 * timeline, then removes the finished ones. Suction grows a radius quadratically, digging the
 * newly covered shell and queueing the dug block states. formSphere pours that queue into a
 * shuffled spherical shell, hold keeps killing inside the shell, and detonate clears the area and
 * marks the instance finished. The caster is looked up by UUID whenever it is needed, so a caster
 * who is offline or in another level only changes the damage source and suppresses the messages.
 */
package cn.ixvemex.generated.mod1a6ab6ac.ability;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * 地爆天星（Chibaku Tensei）。
 * <p>
 * 时间线（每阶段均在<b>服务端</b>执行，粒子经 {@code sendParticles} 广播）：
 * <ol>
 *   <li><b>吸引期</b>（{@code tick < SUCTION_TICKS}）：
 *       吞噬半径从 1 按二次曲线扩到 sphereRadius×2，挖掉途经方块并记录
 *       （上限 {@link #MAX_COLLECTED}）；范围内非玩家生物被拉向核心并受轻微伤害。</li>
 *   <li><b>成球</b>（{@code tick == SUCTION_TICKS}）：用记录的方块（不足时随机石料）
 *       填充球壳，并击杀球内生物。</li>
 *   <li><b>维持期</b>（{@link #HOLD_TICKS} tick）：环绕粒子，持续击杀球内生物。</li>
 *   <li><b>爆开</b>：击杀 sphereRadius+5 内生物，清空 sphereRadius+3 内可破坏方块。</li>
 * </ol>
 */
public final class ChibakuTensei {

    private static final String MSG = "message.mod_1a6ab6ac.";

    /** 吸引期时长（tick）。 */
    private static final int SUCTION_TICKS = 70;
    /** 维持期时长（tick）。 */
    private static final int HOLD_TICKS = 40;
    /** 最多记录的方块数。 */
    private static final int MAX_COLLECTED = 1200;

    /** 进行中的实例。 */
    private static final List<ChibakuTensei> ACTIVE = new CopyOnWriteArrayList<>();

    /**
     * The instance works in the level it was started in for its whole life.
     */
    private final ServerLevel level;
    /**
     * A UUID rather than a player reference; each lookup can return null, and every use handles
     * that.
     */
    private final java.util.UUID casterId;
    private final Vec3 core;
    /**
     * Radius of the built shell. The suction reach, the kill radii and the blast radius are all
     * derived from it.
     */
    private final int sphereRadius;
    /** 吸引期挖到的方块，先进先出用于成球。 */
    private final Deque<BlockState> collected = new ArrayDeque<>();
    /**
     * Example: a sphereRadius of 5 gives a suction reach of 10.
     */
    private final double suctionRadius;

    /**
     * Counts advance calls: 0–69 are suction, 70 forms the sphere, 71–109 hold, and 110 detonates.
     */
    private int tick;
    /** 当前吞噬半径。 */
    private double devour = 1.0;
    /** 成球时放置的方块数。 */
    private int sealed;
    /**
     * Increased for every entity passed to strike over the form, hold and detonate phases, so it
     * counts strikes, not distinct entities.
     */
    private int killed;
    /** 爆开后置为 true，下一次 tick 时移除。 */
    private boolean finished;

    /** 在 center 处开启一次地爆天星。 */
    public static void start(net.minecraft.server.level.ServerPlayer player, ServerLevel level, Vec3 center, int sphereRadius) {
        // The instance first advances on the next server tick; this call only plays the opening
        // sound and particles.
        ChibakuTensei c = new ChibakuTensei(level, player.getUUID(), center, sphereRadius);
        ACTIVE.add(c);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.ENDER_DRAGON_GROWL,
                SoundSource.MASTER, 1.6F, 0.55F);
        level.sendParticles(ParticleTypes.PORTAL, center.x, center.y, center.z,
                120, 1.2, 1.2, 1.2, 0.4);
        level.sendParticles(ParticleTypes.SOUL, center.x, center.y, center.z,
                6, 0.2, 0.2, 0.2, 0.0);
    }

    /** Checks whether the player still has an unfinished instance. */
    public static boolean isActive(java.util.UUID player) {
        // Excludes an instance that has detonated but has not yet been swept from the list.
        return ACTIVE.stream().anyMatch(c -> c.casterId.equals(player) && !c.finished);
    }

    private ChibakuTensei(ServerLevel level, java.util.UUID casterId, Vec3 core, int sphereRadius) {
        this.level = level;
        this.casterId = casterId;
        this.core = core;
        this.sphereRadius = sphereRadius;
        this.suctionRadius = sphereRadius * 2.0;
    }

    // ===== 主入口 =====

    /** 每个服务端 tick 推进所有实例，并移除已结束的。 */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Avoids the loop and the removeIf on ticks with no instances.
        if (ACTIVE.isEmpty()) {
            return;
        }
        // A copy-on-write list iterates over a snapshot, so an instance added during this loop is
        // not advanced until the next tick and causes no concurrent-modification error.
        for (ChibakuTensei c : ACTIVE) {
            c.advance();
        }
        // Sweeps instances that detonated during this pass, in the same tick.
        ACTIVE.removeIf(c -> c.finished);
    }

    private void advance() {
        // Each branch runs on the current value of tick, and the increment follows, so detonate
        // runs on the 111th call.
        if (tick < SUCTION_TICKS) {
            suction();
        } else if (tick == SUCTION_TICKS) {
            formSphere();
        } else if (tick < SUCTION_TICKS + HOLD_TICKS) {
            hold();
        } else {
            detonate();
        }
        tick++;
    }

    // ===== 阶段一：吸引期 =====

    /**
     * 进度 p=tick/SUCTION_TICKS，吞噬半径按 p² 从 1 增至 suctionRadius。
     * 每 tick 只处理上一半径与当前半径之间的球壳。
     */
    private void suction() {
        // The radius from the previous tick; only cells beyond it are dug this tick.
        double prev = devour;
        double p = tick / (double) SUCTION_TICKS;
        // Example with a suctionRadius of 10: tick 0 gives 1.0, tick 35 gives 1 + 9 × 0.25 = 3.25,
        // and tick 69 gives about 9.74, so the full reach is never quite dug.
        devour = 1.0 + (suctionRadius - 1.0) * (p * p); // 二次缓入

        // 把范围内非玩家生物拉向核心
        AABB area = new AABB(core, core).inflate(suctionRadius + 2);
        for (Entity e : level.getEntities((Entity) null, area,
                v -> v instanceof LivingEntity lv && lv.isAlive() && !(v instanceof Player))) {
            Vec3 toCore = core.subtract(e.position());
            double d = toCore.length();
            // Entities within 0.3 of the core are left alone, which avoids dividing by a near-zero
            // length.
            if (d > suctionRadius || d < 0.3) {
                continue;
            }
            // 越靠近核心拉力越小：0.55 ~ 1.05
            Vec3 dir = toCore.scale(1.0 / d);
            // Example with a reach of 10: d = 10 gives 0.55, d = 5 gives 0.8, and d near 0 gives
            // almost 1.05.
            double strength = 0.55 + (0.5 * (1.0 - d / suctionRadius));
            // This replaces the entity's velocity rather than adding to it; the extra 0.25 of lift
            // is applied on every tick.
            e.setDeltaMovement(dir.x * strength, dir.y * strength + 0.25, dir.z * strength);
            e.hurt(damageSource(), 0.15F);
        }

        // 挖掉新扩入的球壳方块
        int r = Mth.ceil(devour);
        int cx = Mth.floor(core.x);
        int cy = Mth.floor(core.y);
        int cz = Mth.floor(core.z);
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        double outer = devour * devour;
        // On tick 0 both prev and devour are 1, so inner equals outer and nothing is dug on that
        // tick.
        double inner = prev * prev; // inner shell already collected → surface only

        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    // Distances run from block centres to the exact core point, not from the
                    // floored cell.
                    double dx = cx + x + 0.5 - core.x;
                    double dy = cy + y + 0.5 - core.y;
                    double dz = cz + z + 0.5 - core.z;
                    double d2 = dx * dx + dy * dy + dz * dz;
                    if (d2 > outer || d2 <= inner) {
                        continue; // outside current radius, or already swallowed
                    }
                    cur.set(cx + x, cy + y, cz + z);
                    // Unloaded positions are skipped, so the scan never reads or writes into them.
                    if (!level.isLoaded(cur)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(cur);
                    // A negative destroy speed marks an unbreakable block, which stays in place.
                    if (state.isAir() || state.getDestroySpeed(level, cur) < 0) {
                        continue; // skip air & unbreakable (bedrock etc)
                    }
                    // The block is cleared even after the queue is full; any state beyond
                    // MAX_COLLECTED is simply not recorded.
                    level.setBlockAndUpdate(cur.immutable(), Blocks.AIR.defaultBlockState());
                    if (collected.size() < MAX_COLLECTED) {
                        collected.addLast(state);
                    }
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                            cur.getX() + 0.5, cur.getY() + 0.5, cur.getZ() + 0.5,
                            2, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }
        level.sendParticles(ParticleTypes.PORTAL, core.x, core.y, core.z,
                10, suctionRadius * 0.55, suctionRadius * 0.55, suctionRadius * 0.55, 0.15);
        level.sendParticles(ParticleTypes.SOUL, core.x, core.y, core.z, 2, 0.3, 0.3, 0.3, 0.0);
        // Plays on suction ticks 0, 20, 40 and 60.
        if (tick % 20 == 0) {
            level.playSound(null, core.x, core.y, core.z, SoundEvents.WITHER_AMBIENT,
                    SoundSource.MASTER, 1.0F, 0.7F + level.getRandom().nextFloat() * 0.2F);
        }
    }

    // ===== 阶段二：成球 =====

    /** 用记录的方块随机顺序填充半径 sphereRadius 的球壳（只填空气、水、岩浆处）。 */
    private void formSphere() {
        List<BlockPos> shell = new ArrayList<>();
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int x = -sphereRadius; x <= sphereRadius; x++) {
            for (int y = -sphereRadius; y <= sphereRadius; y++) {
                for (int z = -sphereRadius; z <= sphereRadius; z++) {
                    double r = Math.sqrt(x * x + y * y + z * z);
                    // Keeps offsets within 0.95 of the radius. Example: a radius of 5 keeps offset
                    // distances in (4.05, 5.95).
                    if (Math.abs(r - sphereRadius) < 0.95) {
                        shell.add(probe.set(cx() + x, cy() + y, cz() + z).immutable());
                    }
                }
            }
        }
        // The fill is FIFO over the queue, so shuffling the positions scatters the dug block types
        // across the shell instead of filling it in scan order.
        Collections.shuffle(shell, ThreadLocalRandom.current());

        int placed = 0;
        for (BlockPos pos : shell) {
            if (!level.isLoaded(pos)) {
                continue;
            }
            BlockState current = level.getBlockState(pos);
            // Existing solid blocks stay in place and do not use up a queued state.
            if (!current.isAir() && !current.is(Blocks.WATER) && !current.is(Blocks.LAVA)) {
                continue;
            }
            // 先用记录的方块，用完后随机石料
            BlockState chosen = collected.pollFirst();
            if (chosen == null) {
                // nextInt(4) yields 0–3, and 0 falls to the default case, stone.
                chosen = switch (level.getRandom().nextInt(4)) {
                    case 1 -> Blocks.COBBLESTONE.defaultBlockState();
                    case 2 -> Blocks.DEEPSLATE.defaultBlockState();
                    case 3 -> Blocks.DIRT.defaultBlockState();
                    default -> Blocks.STONE.defaultBlockState();
                };
            }
            level.setBlockAndUpdate(pos, chosen);
            placed++;
        }
        this.sealed = placed;

        // The extra 1.5 reaches entities standing on or against the shell.
        killInSphere(sphereRadius + 1.5);

        level.playSound(null, core.x, core.y, core.z, SoundEvents.BEACON_ACTIVATE,
                SoundSource.MASTER, 2.0F, 0.5F);
        level.sendParticles(ParticleTypes.END_ROD, core.x, core.y, core.z,
                40, 0.6, 0.6, 0.6, 0.02);
        message("message.mod_1a6ab6ac.chibaku_form", placed);
    }

    // ===== 阶段三：维持期 =====

    /** 三道环绕粒子，并持续击杀球内生物。 */
    private void hold() {
        // The angle advances 0.35 rad per tick, with three points 120 degrees apart on the shell
        // radius at heights of −0.8, 0 and +0.8 around the core.
        double angle = tick * 0.35;
        for (int i = 0; i < 3; i++) {
            double a = angle + i * (Math.PI * 2.0 / 3.0);
            level.sendParticles(ParticleTypes.PORTAL,
                    core.x + Math.cos(a) * sphereRadius,
                    core.y + (i - 1) * 0.8,
                    core.z + Math.sin(a) * sphereRadius,
                    4, 0.4, 0.4, 0.4, 0.1);
        }
        level.sendParticles(ParticleTypes.SOUL, core.x, core.y, core.z, 2, 0.4, 0.4, 0.4, 0.0);
        // This runs on every hold tick, so an entity that survives a strike is struck again on the
        // next tick.
        killInSphere(sphereRadius + 1.5);
    }

    // ===== 阶段四：爆开 =====

    /** 击杀 sphereRadius+5 内生物，清空 sphereRadius+3 内可破坏方块，然后结束。 */
    private void detonate() {
        // Example: a sphereRadius of 5 gives a blast of 8 and a kill radius of 10.
        int blast = sphereRadius + 3;
        killInSphere(sphereRadius + 5);

        int destroyed = 0;
        int cx = cx();
        int cy = cy();
        int cz = cz();
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        // Despite its name, this is the outer bound: with a blast of 8, offsets up to a distance
        // of 8.5 (squared 72.25) are cleared, measured from the floored core cell.
        double inner = (blast + 0.5) * (blast + 0.5);
        for (int x = -blast; x <= blast; x++) {
            for (int y = -blast; y <= blast; y++) {
                for (int z = -blast; z <= blast; z++) {
                    if (x * x + y * y + z * z > inner) {
                        continue;
                    }
                    cur.set(cx + x, cy + y, cz + z);
                    if (!level.isLoaded(cur)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(cur);
                    // Clears the shell just placed along with the surrounding terrain, and leaves
                    // unbreakable blocks in place.
                    if (state.isAir() || state.getDestroySpeed(level, cur) < 0) {
                        continue;
                    }
                    level.setBlockAndUpdate(cur.immutable(), Blocks.AIR.defaultBlockState());
                    destroyed++;
                }
            }
        }

        level.sendParticles(ParticleTypes.SONIC_BOOM, core.x, core.y, core.z,
                5, blast * 0.4, blast * 0.4, blast * 0.4, 0.0);
        // Fourteen emitters on a ring of radius blast, at heights cycling through −blast/2, 0 and
        // +blast/2.
        for (int i = 0; i < 14; i++) {
            double a = (i / 14.0) * Math.PI * 2.0;
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                    core.x + Math.cos(a) * blast,
                    core.y + ((i % 3) - 1) * blast * 0.5,
                    core.z + Math.sin(a) * blast,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
        level.sendParticles(ParticleTypes.POOF, core.x, core.y, core.z,
                80, blast * 0.7, blast * 0.7, blast * 0.7, 0.1);
        level.playSound(null, core.x, core.y, core.z, SoundEvents.GENERIC_EXPLODE,
                SoundSource.MASTER, 4.0F, 0.55F);
        level.playSound(null, core.x, core.y, core.z, SoundEvents.ENDER_DRAGON_DEATH,
                SoundSource.MASTER, 2.0F, 0.8F);

        message("message.mod_1a6ab6ac.chibaku_boom", destroyed, killed);
        // Setting this lets onServerTick remove the instance in the same tick.
        finished = true;
    }

    // ===== 伤害工具 =====

    /**
     * 对半径内所有存活的非玩家生物执行斩杀。
     *
     * @param radius 目标半径
     */
    private void killInSphere(double radius) {
        // A cube query followed by an exact squared-distance test, which turns it into a sphere.
        AABB area = new AABB(core, core).inflate(radius);
        for (Entity entity : level.getEntities((Entity) null, area,
                v -> v instanceof LivingEntity lv && lv.isAlive() && !(v instanceof Player))) {
            if (entity.distanceToSqr(core) <= radius * radius) {
                // The caster passed in may be null when the caster is not found in this level.
                Executions.strike((LivingEntity) entity,
                        level.getPlayerByUUID(casterId), damageSource());
                killed++;
            }
        }
    }

    private DamageSource damageSource() {
        // Resolved on every call; when the caster is not found in this level, damage falls back to
        // the magic source.
        Player caster = level.getPlayerByUUID(casterId);
        return caster != null
                ? level.damageSources().playerAttack(caster)
                : level.damageSources().magic();
    }

    // ===== 坐标工具 =====

    private int cx() {
        return Mth.floor(core.x);
    }

    private int cy() {
        return Mth.floor(core.y);
    }

    private int cz() {
        return Mth.floor(core.z);
    }

    private void message(String key, Object... args) {
        // Messages reach only a caster present in this level as a ServerPlayer; otherwise they are
        // dropped.
        ServerPlayer caster = level.getPlayerByUUID(casterId) instanceof ServerPlayer sp ? sp : null;
        if (caster != null) {
            caster.displayClientMessage(Component.translatable(key, args)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
    }
}
