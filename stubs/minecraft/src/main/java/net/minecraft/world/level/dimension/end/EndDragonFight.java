// Stand-in for Minecraft's EndDragonFight (1.20 and 1.21): the fight with the dragon in the End, which
// 26.x names EnderDragonFight; the whole fight is there.
package net.minecraft.world.level.dimension.end;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class EndDragonFight extends EnderDragonFight {
    public EndDragonFight(ServerLevel level, BlockPos origin) {
        super(level, origin);
    }
}
