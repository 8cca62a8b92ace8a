/*
 * Machinery entity that carries a furnace light with it and, on the server, drops short-lived
 * redstone. The light follows the entity each tick and is cleared when the entity leaves the
 * level. Redstone drops pause while short-circuited, and triggerEmpowered adds a burst of six.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FurnaceEntity extends MachineryEntity {
    /**
     * No level supplier is given, so the light block is always placed in its default state.
     */
    private final BodyLightTracker light = new BodyLightTracker(this, GeneratedMod.FURNACE_LIGHT.get());

    public FurnaceEntity(EntityType<? extends FurnaceEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected BlockState getDeathParticleState() {
        return Blocks.FURNACE.defaultBlockState();
    }

    @Override
    public void tick() {
        super.tick();

        if (!this.level().isClientSide) {
            // The light keeps following even while short-circuited; only the drops pause.
            this.light.update();
            // Drops one redstone every 480 ticks.
            if (!this.isShortCircuited() && this.tickCount % 480 == 0)
                this.dropRedstone(1);
        }
    }

    @Override
    public void onRemovedFromLevel() {
        // Clears the light before the parent removal so the placed light block does not stay
        // behind.
        this.light.clear();
        super.onRemovedFromLevel();
    }

    @Override
    public void triggerEmpowered() {
        if (this.level().isClientSide || this.isShortCircuited())
            return;
        this.startEvocationEffect();
        // Drops six redstone at once when empowered.
        for (var count = 0; count < 6; count++)
            this.dropRedstone(1);
    }

    private void dropRedstone(final int count) {
        final var item = new ItemEntity(
                this.level(),
                this.getX(),
                this.getY() + 0.55,
                this.getZ(),
                new ItemStack(Items.REDSTONE, count));
        item.getPersistentData().putBoolean("machinery_legend_furnace_redstone", true);
        // 300 ticks, about 15 seconds, before the dropped item despawns.
        item.lifespan = 300;
        this.level().addFreshEntity(item);
    }
}
