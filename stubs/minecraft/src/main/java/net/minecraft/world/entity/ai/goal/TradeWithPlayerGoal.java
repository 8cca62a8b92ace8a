// Stand-in for Minecraft's TradeWithPlayerGoal: a trader stands still while a player trades with it.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

public class TradeWithPlayerGoal extends Goal {
    private final AbstractVillager mob;

    public TradeWithPlayerGoal(AbstractVillager mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        Player player = mob.getTradingPlayer();
        // Skips Minecraft's water, ground and hurt checks.
        return mob.isAlive() && player != null && mob.distanceToSqr(player) <= 16.0 * 16.0;
    }
}
