/*
 * Blueprint for the punch piston that only fixes the place sound to PUNCH_PISTON_PLACE and limits
 * the entity type to punch pistons; costs and cooldown go through to BlueprintItem unchanged.
 */
package cn.ixvemex.generated.machinerylegend.item;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.entity.PunchPistonEntity;

import net.minecraft.world.entity.EntityType;

public class PunchPistonBlueprintItem extends BlueprintItem {
    public PunchPistonBlueprintItem(
            final Properties properties,
            final EntityType<? extends PunchPistonEntity> entityType,
            final int redstoneCost,
            final int energyCost,
            final int cooldownTicks
    ) {
        super(properties, entityType, redstoneCost, energyCost, cooldownTicks, GeneratedMod.PUNCH_PISTON_PLACE);
    }
}
