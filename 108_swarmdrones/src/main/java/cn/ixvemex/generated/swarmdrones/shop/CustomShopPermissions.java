/*
 * Decides whether a player may edit the custom shop by reducing the question to pure functions
 * over flags and a permission level, plus one overload that gathers those inputs from the live
 * server and the config.
 */
package cn.ixvemex.generated.swarmdrones.shop;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * 〔自定义商店〕编辑权限判定。流程：
 * <ol>
 *   <li>创造模式 = 基础资格。</li>
 *   <li>专用服：需权限等级 ≥ 2；单机（内置）服：取 allowCommands（作弊）开关。</li>
 *   <li>{@code customShopEditPermission=OP} 可把准入再收到 permLevel≥2。</li>
 * </ol>
 */
public final class CustomShopPermissions {

    private CustomShopPermissions() {}

    /**
     * 核心判定（纯函数）。
     *
     * @param permissionLevel 玩家权限等级 0..4
     * @param requireOp      策略 {@code OP} → true（需 permLevel≥2）
     */
    public static boolean canEdit(boolean creative, boolean dedicated, boolean allowCommands,
                                  int permissionLevel, boolean requireOp) {
        // Creative mode is required first; no other setting grants editing without it.
        if (!creative) {
            return false;
        }
        if (!allowCheats(dedicated, allowCommands, permissionLevel)) {
            return false;
        }
        // With requireOp, the level floor of 2 also applies on an integrated server where
        // allowCommands alone would pass. On a dedicated server allowCheats has already demanded
        // level 2, so requireOp changes nothing there.
        return !requireOp || permissionLevel >= 2;
    }

    /** 命令/作弊放行：专用服 → permLevel≥2；单机 → allowCommands 开关。 */
    public static boolean allowCheats(boolean dedicated, boolean allowCommands, int permissionLevel) {
        // On an integrated server the permission level is ignored, so level 0 with commands
        // allowed passes.
        return dedicated ? permissionLevel >= 2 : allowCommands;
    }

    /** 读取服务器状态与配置 → 调纯函数。 */
    public static boolean canEdit(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return false;
        }
        final boolean dedicated = server.m_6982_();
        final boolean allowCommands = server.m_129910_().m_5468_();
        final int level = server.m_129944_(player.m_36316_());
        // The policy string is compared ignoring case, so "op" also counts; any other value leaves
        // requireOp false.
        final boolean requireOp = "OP".equalsIgnoreCase(SwarmConfig.customShopEditPermission());
        return canEdit(player.m_7500_(), dedicated, allowCommands, level, requireOp);
    }
}
