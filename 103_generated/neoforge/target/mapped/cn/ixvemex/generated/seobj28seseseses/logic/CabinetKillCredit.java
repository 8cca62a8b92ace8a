package cn.ixvemex.generated.seobj28seseseses.logic;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.FakePlayer;

final class CabinetKillCredit {
    private CabinetKillCredit() {}

    /**
     * Credits the owning player with the kill when the owner is a real, connected
     * player in the same level; otherwise returns true without doing anything.
     */
    static boolean notifyOwner(ServerPlayer player, ServerLevel level, LivingEntity target) {
        // Fake, removed, or changing-dimension players, players without a connection, and players
        // in another level get no credit; true is returned so callers carry on as normal.
        if (player == null || player instanceof FakePlayer || player.isRemoved()
                || player.hasDisconnected() || player.connection == null
                || player.level() != level) {
            return true;
        }
        return player.killedEntity(level, target);
    }
}
