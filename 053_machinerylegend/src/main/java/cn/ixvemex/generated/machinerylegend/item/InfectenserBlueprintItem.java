/*
 * Upgrade blueprint that turns a small emitter into an Infectenser and carries over its
 * permanently awake state.
 */
package cn.ixvemex.generated.machinerylegend.item;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.entity.InfectenserEntity;
import cn.ixvemex.generated.machinerylegend.entity.SmallEmitterEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;

public class InfectenserBlueprintItem extends UpgradeBlueprintItem {

    private static final String TOOLTIP_KEY = "tooltip.machinery_legend.infectenser_blueprint";
    /**
     * 600 ticks is 30 seconds.
     */
    private static final int COOLDOWN_TICKS = 600;
    private static final int ENERGY_COST = 75;
    private static final int REDSTONE_COST = 3;

    public InfectenserBlueprintItem(Item.Properties properties) {
        // Energy 75 and redstone 3 go to the parent constructor along with the cooldown.
        super(properties, TOOLTIP_KEY, REDSTONE_COST, ENERGY_COST, COOLDOWN_TICKS);
    }

    @Override
    protected boolean canUpgrade(LivingEntity target) {
        // Targets already of the Infectenser type are excluded.
        return target instanceof SmallEmitterEntity && !(target instanceof InfectenserEntity);
    }

    @Override
    protected Mob createReplacement(ServerLevel level) {
        // Builds a fresh entity from the registered Infectenser type in the given level.
        return GeneratedMod.INFECTENSER.get().create(level);
    }

    @Override
    protected void onReplacementReady(LivingEntity oldEntity, Mob replacement) {
        // Wakes the replacement only when the old emitter was permanently awake and the new mob is
        // an Infectenser.
        if (oldEntity instanceof SmallEmitterEntity emitter && emitter.isPermanentlyAwake() && replacement instanceof InfectenserEntity infectenser) {
            infectenser.wake();
        }
    }
}
