package cn.ixvemex.generated.swarmdrones.client;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.shop.CustomShopPermissions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side shop-editing permission, evaluated from local state: creative mode,
 * whether the server is dedicated, whether the integrated world allows commands,
 * the player's permission level and the {@code customShopEditPermission} setting.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientShopAccess {

    private ClientShopAccess() {}

    public static boolean canEdit() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return false;
        }
        IntegratedServer integrated = mc.m_91092_();
        // Having no integrated server means the client is connected to a remote, dedicated one.
        boolean dedicated = (integrated == null);
        // The allow-commands flag can only be checked for a local world; on a dedicated server it
        // stays false.
        boolean allowCommands = integrated != null && integrated.m_129910_().m_5468_();
        int level = player.m_8088_(); // this client player's own permission level
        // Only a case-insensitive "OP" setting requires operator rights; any other value means no
        // op requirement.
        boolean requireOp = "OP".equalsIgnoreCase(SwarmConfig.customShopEditPermission());
        return CustomShopPermissions.canEdit(player.m_7500_(), dedicated, allowCommands, level, requireOp);
    }
}
