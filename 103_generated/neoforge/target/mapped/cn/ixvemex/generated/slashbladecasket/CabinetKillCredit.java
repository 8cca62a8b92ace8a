package cn.ixvemex.generated.slashbladecasket;

import cn.ixvemex.generated.slashbladecasket.compat.SummonedBladeAdapter;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.util.FakePlayer;

final class CabinetKillCredit {
    /**
     * Returns true whenever the owner can't be credited, is disconnected or replaced, or the
     * credit call throws. Only a connected, living owner in the victim's level gets the result of
     * killedEntity.
     */
    static boolean notifyOwner(SummonedCaster caster, ServerLevel level, LivingEntity victim) {
        if (!caster.isActive() || victim == null || victim.level() != level) return true;
        ServerPlayer owner = caster.controller.owner;
        if (owner == null || owner instanceof FakePlayer || owner.level() != level || !owner.isAlive()
                || owner.isSpectator() || owner.hasDisconnected() || owner.connection == null
                || !owner.connection.getConnection().isConnected()
                || level.getServer().getPlayerList().getPlayer(owner.getUUID()) != owner) return true;
        try {
            return owner.killedEntity(level, victim);
        } catch (RuntimeException | LinkageError error) {
            SummonedBladeAdapter.warn(error);
            return true;
        }
    }

    private CabinetKillCredit() {}
}
