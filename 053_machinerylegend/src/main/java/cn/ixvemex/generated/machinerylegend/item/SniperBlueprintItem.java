/*
 * Upgrade blueprint that turns an emitter, other than a knife emitter, into a newly created sniper
 * emitter. The shared upgrade flow lives in UpgradeBlueprintItem; this class supplies the costs,
 * the target rule, the replacement entity, the spawn-puff flag and one extra tooltip line.
 */
package cn.ixvemex.generated.machinerylegend.item;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.entity.EmitterEntity;
import cn.ixvemex.generated.machinerylegend.entity.KnifeEmitterEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Blueprint that upgrades an emitter into a sniper emitter.
 * Costs 150 energy or 6 redstone per use.
 */
public class SniperBlueprintItem extends UpgradeBlueprintItem {

    private static final String TOOLTIP_KEY = "tooltip.machinery_legend.sniper_emitter_blueprint";
    private static final int ENERGY_COST = 150;
    private static final int REDSTONE_COST = 6;
    /**
     * 150 ticks is 7.5 seconds at 20 ticks a second.
     */
    private static final int COOLDOWN_TICKS = 150;

    public SniperBlueprintItem(final Properties properties) {
        // The base constructor takes the redstone cost before the energy cost, so the order of
        // these two arguments matters.
        super(properties, TOOLTIP_KEY, REDSTONE_COST, ENERGY_COST, COOLDOWN_TICKS);
    }

    @Override
    protected boolean canUpgrade(final LivingEntity target) {
        // Knife emitters cannot become snipers.
        return target instanceof EmitterEntity
                && !(target instanceof KnifeEmitterEntity);
    }

    @Override
    protected Mob createReplacement(final ServerLevel level) {
        // Can be null, because EntityType.create may return null.
        return GeneratedMod.SNIPER_EMITTER.get().create(level);
    }

    @Override
    protected boolean broadcastsSpawnPuff() {
        return true;
    }

    @Override
    protected void appendAdditionalTooltip(final List<Component> tooltip) {
        // A fixed white literal rather than a translation key, so it reads the same in every
        // language.
        tooltip.add(Component.literal("它没有被遗忘").withStyle(ChatFormatting.WHITE));
    }
}
