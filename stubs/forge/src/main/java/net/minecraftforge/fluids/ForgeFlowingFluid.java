// Stand-in for Forge's ForgeFlowingFluid: a mod's fluid made from Properties (its type, source and
// flowing forms, bucket and block); Source is the full block, Flowing the rest. Flowing is the engine's.
package net.minecraftforge.fluids;

import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public abstract class ForgeFlowingFluid extends FlowingFluid {
    private final Properties properties;

    protected ForgeFlowingFluid(Properties properties) {
        this.properties = properties;
    }

    @Override
    public FluidType getFluidType() {
        return properties.type.get();
    }

    @Override
    public Fluid getSource() {
        return properties.still.get();
    }

    @Override
    public Fluid getFlowing() {
        return properties.flowing.get();
    }

    @Override
    public Item getBucket() {
        return properties.bucket == null ? net.minecraft.world.item.Items.AIR : properties.bucket.get();
    }

    public LiquidBlock getBlock() {
        return properties.block == null ? null : properties.block.get();
    }

    public static class Source extends ForgeFlowingFluid {
        public Source(Properties properties) {
            super(properties);
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }
    }

    public static class Flowing extends ForgeFlowingFluid {
        public Flowing(Properties properties) {
            super(properties);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    }

    public static class Properties {
        private final Supplier<? extends FluidType> type;
        private final Supplier<? extends Fluid> still;
        private final Supplier<? extends Fluid> flowing;
        private Supplier<? extends Item> bucket;
        private Supplier<? extends LiquidBlock> block;
        /**
         * These four values are only stored here and are never read, so setting them changes
         * nothing. In Forge they set the flow's slope search distance, the level drop per block,
         * the tick delay and the explosion resistance.
         */
        private int slopeFindDistance = 4;
        private int levelDecreasePerBlock = 1;
        private int tickRate = 5;
        private float explosionResistance = 1.0F;

        public Properties(Supplier<? extends FluidType> type, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            this.type = type;
            this.still = still;
            this.flowing = flowing;
        }

        public Properties bucket(Supplier<? extends Item> bucket) {
            this.bucket = bucket;
            return this;
        }

        public Properties block(Supplier<? extends LiquidBlock> block) {
            this.block = block;
            return this;
        }

        public Properties slopeFindDistance(int value) {
            this.slopeFindDistance = value;
            return this;
        }

        public Properties levelDecreasePerBlock(int value) {
            this.levelDecreasePerBlock = value;
            return this;
        }

        public Properties tickRate(int value) {
            this.tickRate = value;
            return this;
        }

        public Properties explosionResistance(float value) {
            this.explosionResistance = value;
            return this;
        }
    }
}
