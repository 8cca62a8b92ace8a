/*
 * Holds an owner's five nuke ladder values and derives the final nuke numbers from config bases.
 * of() reads the owner's progress from the upgrade store, clamps it to the current ladders and
 * copies each kind's value. It returns all-100 stats when the server or owner is null, when
 * upgrades are disabled, or when any exception is thrown. Each accessor scales a config base by
 * its percentage and treats negative percentages as 0.
 */
package cn.ixvemex.generated.swarmdrones.nuke;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeStore;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

import org.apache.logging.log4j.LogManager;

/**
 * 按发动者当前的核打击升级档位，算出本次核打击各项的有效倍率，并把配置基准值乘上倍率得到实际数值。
 */
public record NukeStats(int rangePct, int damagePct, int terrainPct,
                        int shockwavePct, int emberPct) {

    /** 怪物引燃的基准秒数，按余烬倍率缩放。 */
    public static final int MOB_IGNITE_BASE_SECONDS = 12;

    private static final int NEUTRAL_PCT = 100;

    /** 五项均为 100% 的基准倍率。 */
    public static NukeStats legacy() {
        return new NukeStats(NEUTRAL_PCT, NEUTRAL_PCT, NEUTRAL_PCT, NEUTRAL_PCT, NEUTRAL_PCT);
    }

    // 警告节流：读取失败时最多每分钟记一条日志。
    private static final long WARN_INTERVAL_MS = 60_000L;
    /**
     * Starting at 0 lets the first failure log immediately; this value is shared across all calls.
     */
    private static volatile long lastWarnAt;

    /** 从发动者的升级进度算本次有效倍率；服务端或发动者缺失、读取失败时退回基准倍率。 */
    public static NukeStats of(@Nullable MinecraftServer server, @Nullable UUID owner) {
        if (server == null || owner == null) {
            return legacy();
        }
        // 升级总开关关闭时，五项倍率固定 100%。
        if (!SwarmConfig.upgradesEnabled()) {
            return legacy();
        }
        try {
            NukeProgress progress = UpgradeStore.get(server).get(owner).nuke();
            progress.clampAll(); // 档位跟着当前配置表走
            return new NukeStats(progress.percent(NukeKind.RANGE), progress.percent(NukeKind.DAMAGE),
                    progress.percent(NukeKind.TERRAIN), progress.percent(NukeKind.SHOCKWAVE),
                    progress.percent(NukeKind.EMBER));
        } catch (Exception e) {
            // 读取出错：按基准倍率结算，节流记录异常信息。
            long now = System.currentTimeMillis();
            if (now - lastWarnAt > WARN_INTERVAL_MS) {
                lastWarnAt = now;
                LogManager.getLogger("swarm_drones/nuke")
                        .warn("[SwarmDrones] 读取核打击升级档位失败，本次按配置基准值（100%）结算：{}", e.toString());
            }
            return legacy();
        }
    }

    /** 实际击杀半径。 */
    public double killRadius() {
        return scale(SwarmConfig.NUKE_KILL_RADIUS.get(), rangePct);
    }

    /** 实际衰减半径；不小于 {@link #killRadius}。 */
    public double falloffRadius() {
        // Example: a kill base of 10 and a falloff base of 30 at 120% give 12 and 36; a falloff
        // base smaller than the kill base yields the kill radius.
        return Math.max(killRadius(), scale(SwarmConfig.NUKE_FALLOFF_RADIUS.get(), rangePct));
    }

    /** 核心最大伤害。 */
    public double maxDamage() {
        return scale(SwarmConfig.NUKE_DAMAGE.get(), damagePct);
    }

    /** 击退强度，含震波倍率；0 = 不击退。 */
    public double knockback() {
        // The knockback config value is itself divided by 100, so a base of 150 with shockwave 140
        // gives 1.5 × 1.4 = 2.1.
        return (SwarmConfig.NUKE_KNOCKBACK.get() / 100.0) * Math.max(0, shockwavePct) / 100.0;
    }

    /** 玩家引燃秒数（按余烬倍率缩放，四舍五入）。 */
    public int igniteSeconds() {
        return (int) Math.round(SwarmConfig.NUKE_PLAYER_IGNITE_SECONDS.get() * Math.max(0, emberPct) / 100.0);
    }

    /** 怪物引燃秒数（按余烬倍率缩放，向上取整）。 */
    public int mobIgniteSeconds() {
        // This rounds up, while player ignition rounds to nearest: at 220% the mob value is
        // ceil(26.4) = 27.
        return (int) Math.ceil(MOB_IGNITE_BASE_SECONDS * Math.max(0, emberPct) / 100.0);
    }

    /** 实际弹坑半径（按地形倍率缩放）。 */
    public int craterRadius() {
        // Example: a base of 10 at the 55% terrain tier gives round(5.5) = 6.
        return (int) Math.round(SwarmConfig.NUKE_CRATER_RADIUS.get() * Math.max(0, terrainPct) / 100.0);
    }

    /** 是否改动地形：配置开启且地形档值大于 0。 */
    public boolean terrainEnabled() {
        return SwarmConfig.nukeTerrainDamage() && terrainPct > 0;
    }

    private static double scale(double base, int pct) {
        return base * Math.max(0, pct) / 100.0;
    }
}
