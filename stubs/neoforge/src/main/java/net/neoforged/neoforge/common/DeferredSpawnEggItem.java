// Stand-in for NeoForge's DeferredSpawnEggItem: a spawn egg that takes its entity type through a
// supplier, since the type is registered after the item is made; used on a block it spawns one.
package net.neoforged.neoforge.common;

import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.SpawnEggItem;

public class DeferredSpawnEggItem extends SpawnEggItem {
    private final Supplier<? extends EntityType<? extends Mob>> type;
    private final int backgroundColor;
    private final int highlightColor;

    public DeferredSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Properties props) {
        super(props);
        this.type = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    /** The egg's colour for the layer: the background, then the spots. */
    public int getColor(int tintIndex) {
        return tintIndex == 0 ? backgroundColor : highlightColor;
    }

    /** Used on a block: one of its mob spawns on the face clicked (as a spawn egg spawns); one egg is used unless in creative. */
    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        // Unlike vanilla spawn eggs, clicking a spawner here does not set its mob.
        if (!(context.getLevel() instanceof net.minecraft.server.level.ServerLevel level)) {
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        net.minecraft.core.BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (type.get().spawn(level, pos, net.minecraft.world.entity.MobSpawnType.SPAWN_EGG) != null
                && (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild)) {
            context.getItemInHand().shrink(1);
        }
        return net.minecraft.world.InteractionResult.CONSUME;
    }

    /** The entity type it spawns. */
    public EntityType<?> getType() {
        return type.get();
    }
}
