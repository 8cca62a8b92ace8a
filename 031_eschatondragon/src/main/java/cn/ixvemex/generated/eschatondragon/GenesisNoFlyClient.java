/*
 * On each client tick, renews the local player's no-flight lease while any unfolded genesis field
 * lies within 64 blocks. Candidates are gathered from a box that extends 64 blocks in every
 * direction from the player. They are then filtered by squared distance, so the reach is a true
 * sphere. The first match renews the lease and ends the scan.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * 客户端：本地玩家 64 格内有已展开的创世场时，每 tick 续租禁飞。
 */
@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class GenesisNoFlyClient {

    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        Player self = mc.player;
        if (self == null || mc.level == null) return;
        long now = mc.level.getGameTime();
        double r = 64.0;
        AABB box = new AABB(self.position(), self.position()).inflate(r);
        double r2 = r * r;
        for (ReGenesisFieldEntity f : mc.level.getEntitiesOfClass(ReGenesisFieldEntity.class, box)) {
            if (!f.isUnfolded()) continue;
            if (f.position().distanceToSqr(self.position()) > r2) continue;
            GenesisNoFly.ground(self, now);
            return;
        }
    }

    private GenesisNoFlyClient() {}
}
