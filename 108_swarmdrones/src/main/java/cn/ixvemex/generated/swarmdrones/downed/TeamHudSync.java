/*
 * Sends each online player, at a throttled rate, a list of HUD rows for every other online player:
 * health, absorption, food level, defibrillator charges, downed countdown and distance. Rows are
 * built per viewer, so with n players each push builds n·(n-1) rows. Downed data comes from the
 * same UpgradeStore records and DownedManager helpers that drive the downed state.
 */
package cn.ixvemex.generated.swarmdrones.downed;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.team.TeamManager;
import cn.ixvemex.generated.swarmdrones.upgrade.PlayerUpgrades;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeStore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * 队伍状态 HUD 的服务端推送 tick。以 {@code teamHudUpdateHz} 节流，推送给每名在线玩家。
 * 每次推送的 payload 以"观察者视角"构建：不含观察者自身，且把距离算成具体数字便于客户端直接显示
 * （不同维度时为 -1）。
 */
public final class TeamHudSync {
    private TeamHudSync() {
    }

    /**
     * 仅在 {@code SwarmConfig.teamHudEnabled} 开启时执行；按更新频率决定本 tick 是否推送。
     */
    public static void tick(MinecraftServer server) {
        if (!SwarmConfig.teamHudEnabled()) return;

        // Example: 3 Hz gives an interval of 20 / 3 = 6, so pushes happen every 6 ticks, slightly
        // faster than requested. A setting of 0 is clamped to 1 Hz, which means every 20 ticks.
        int hz = Math.max(1, Math.min(20, SwarmConfig.teamHudUpdateHz()));
        int interval = Math.max(1, 20 / hz);
        int now = server.m_129921_();
        if (now % interval != 0) return;

        List<ServerPlayer> players = server.m_6846_().m_11314_();
        if (players.isEmpty()) return;

        int total = DownedManager.totalDownedTicks();
        UpgradeStore store = UpgradeStore.get(server);

        for (ServerPlayer viewer : players) {
            List<NetworkHandler.TeamHudPacket.Row> rows = new ArrayList<>(players.size());
            for (ServerPlayer other : players) {
                if (other == viewer) continue;
                PlayerUpgrades u = store.get(other.m_20148_());
                // The team name comes from the mod's team system when that is enabled, and
                // otherwise from the scoreboard team. No team gives an empty string.
                String teamName = SwarmConfig.teamEnabled()
                    ? TeamManager.get().teamNameOf(other.m_20148_())
                    : (other.m_5647_() == null ? "" : other.m_5647_().m_5758_());
                // Straight-line distance in blocks when both players share a level, and -1
                // otherwise, so the client can tell the cases apart without doing any math.
                double dist = other.m_9236_() == viewer.m_9236_()
                    ? Math.sqrt(other.m_20280_(viewer)) : -1D;
                rows.add(new NetworkHandler.TeamHudPacket.Row(
                    other.m_20148_(),
                    other.m_7755_().getString(),
                    teamName,
                    other.m_21223_(),
                    other.m_21233_(),
                    other.m_6103_(),
                    other.m_21230_(),
                    other.m_36324_().m_38702_(),
                    u.defibCharges(),
                    u.isDowned(),
                    DownedManager.remainingTicks(other),
                    total,
                    dist));
            }
            NetworkHandler.sendTeamHud(viewer, rows);
        }
    }
}
