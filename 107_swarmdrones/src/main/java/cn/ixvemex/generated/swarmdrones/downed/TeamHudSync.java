/*
 * Builds and sends each online player a team HUD snapshot, at most 20 times per second and only
 * while the team HUD or the team marker is enabled. For every viewer it gathers one row per other
 * online player on the same team, holding health, food, defib charges, downed and spectate state,
 * distance and position, and sends it with the viewer's own team index. Team membership comes from
 * the mod's team system when that is enabled, and from the scoreboard team otherwise.
 */
package cn.ixvemex.generated.swarmdrones.downed;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.team.TeamManager;
import cn.ixvemex.generated.swarmdrones.upgrade.PlayerUpgrades;
import cn.ixvemex.generated.swarmdrones.upgrade.UpgradeStore;
import cn.ixvemex.generated.swarmdrones.util.TeamFilter;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * 每秒若干次给所有在线玩家推送团队 HUD 快照。
 * 仅在 HUD/marker 任一开关开启时运行。
 */
public final class TeamHudSync {

    private TeamHudSync() {}

    public static void tick(MinecraftServer server) {
        boolean hudOn = SwarmConfig.teamHudEnabled();
        boolean markerOn = SwarmConfig.teamMarkerEnabled();
        if (!hudOn && !markerOn) return;
        // Clamps the rate to 1..20, and the integer division means the rate is not exact: 3 gives
        // a period of 6, which is about 3.3 sends per second.
        int hz = Math.max(1, Math.min(20, SwarmConfig.teamHudUpdateHz()));
        int period = Math.max(1, 20 / hz);
        // Skips every call where the server's counter is not a multiple of the period.
        if (server.m_129921_() % period != 0) return;

        List<ServerPlayer> all = server.m_6846_().m_11314_();
        if (all.isEmpty()) return;

        // Read once per call and reused for every row.
        int totalTicks = DownedManager.totalDownedTicks();
        UpgradeStore store = UpgradeStore.get(server);
        for (ServerPlayer viewer : all) {
            // Falls back to 0 when teams are disabled, matching each row's index.
            int selfIdx = SwarmConfig.teamEnabled()
                    ? TeamManager.get().indexOf(viewer.m_20148_()) : 0;
            List<NetworkHandler.TeamHudPacket.Row> rows = new ArrayList<>(all.size());
            for (ServerPlayer p : all) {
                if (p == viewer) continue;
                if (!sameHudTeam(viewer, p)) continue;

                PlayerUpgrades u = store.get(p.m_20148_());
                String teamName = SwarmConfig.teamEnabled()
                        ? TeamManager.get().teamNameOf(p.m_20148_())
                        : (p.m_5647_() == null ? "" : p.m_5647_().m_5758_());
                // Distance is -1 for a teammate in another level.
                double dist = (p.m_9236_() == viewer.m_9236_()) ? Math.sqrt(p.m_20280_(viewer)) : -1d;
                rows.add(new NetworkHandler.TeamHudPacket.Row(
                        p.m_20148_(),
                        p.m_7755_().getString(),
                        teamName,
                        p.m_21223_(),
                        p.m_21233_(),
                        p.m_6103_(),
                        p.m_21230_(),
                        p.m_36324_().m_38702_(),
                        u.defibCharges(),
                        u.isDowned(),
                        DownedManager.remainingTicks(p),
                        totalTicks,
                        dist,
                        p.m_20185_(),
                        p.m_20186_(),
                        p.m_20189_(),
                        SwarmConfig.teamEnabled() ? TeamManager.get().indexOf(p.m_20148_()) : 0,
                        u.isSpectatePending()));
            }
            NetworkHandler.sendTeamHud(viewer, rows, selfIdx);
        }
    }

    private static boolean sameHudTeam(ServerPlayer viewer, ServerPlayer p) {
        if (SwarmConfig.teamEnabled()) {
            return TeamFilter.sameTeamStrict(viewer.m_20148_(), p.m_20148_());
        } else {
            // A viewer without a scoreboard team sees no teammates. The other player's team may
            // still be null when it is passed to the check below.
            if (viewer.m_5647_() == null) return false;
            return viewer.m_5647_().m_83536_(p.m_5647_());
        }
    }
}
