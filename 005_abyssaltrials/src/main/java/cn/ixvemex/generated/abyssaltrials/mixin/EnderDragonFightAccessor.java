/*
 * Exposes private EnderDragonFight fields through Mixin accessors: setters for the dragon UUID and
 * the killed flag, and getters for the fight origin and the exit portal location.
 */
package cn.ixvemex.generated.abyssaltrials.mixin;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.dimension.end.EnderDragonFight;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(EnderDragonFight.class)
public interface EnderDragonFightAccessor {
    @Accessor("dragonUUID")
    void abyssal$setDragonUuid(UUID uuid);

    @Accessor("dragonKilled")
    void abyssal$setDragonKilled(boolean dragonKilled);

    @Accessor("origin")
    BlockPos abyssal$getOrigin();

    @Accessor("exitPortalLocation")
    BlockPos abyssal$getExitPortalLocation();
}
