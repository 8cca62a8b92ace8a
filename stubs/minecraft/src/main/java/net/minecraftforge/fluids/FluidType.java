// Stand-in for Forge's FluidType: a fluid's shared properties (name, light, density...), held with
// Minecraft's stand-in as Forge patches Fluid.getFluidType to return it. Rendering is the engine's.
package net.minecraftforge.fluids;

import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;

public class FluidType {
    private final Properties properties;

    /**
     * This stub's constructor never calls initializeClient, unlike Forge, whose constructor calls
     * it on the client to get the type's render properties.
     */
    public FluidType(Properties properties) {
        this.properties = properties;
    }

    public String getDescriptionId() {
        return properties.descriptionId;
    }

    public int getLightLevel() {
        return properties.lightLevel;
    }

    /** The light the fluid gives where it stands; the type's own level unless the type says. */
    public int getLightLevel(FluidState state, BlockAndTintGetter level, BlockPos pos) {
        return getLightLevel();
    }

    public int getDensity() {
        return properties.density;
    }

    public int getViscosity() {
        return properties.viscosity;
    }

    public boolean canConvertToSource() {
        return properties.canConvertToSource;
    }

    public boolean canPushEntity() {
        return properties.canPushEntity;
    }

    public boolean canSwim() {
        return properties.canSwim;
    }

    public boolean canDrown() {
        return properties.canDrown;
    }

    public boolean canExtinguish() {
        return properties.canExtinguish;
    }

    /** The client's look of the fluid (textures, tint), handed to the client's fluid renderer. */
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
    }

    public static final class Properties {
        private String descriptionId = "fluid";
        private boolean canConvertToSource;
        private boolean canPushEntity = true;
        private boolean canSwim = true;
        private boolean canDrown;
        private boolean canExtinguish;
        private int lightLevel;
        private int density = 1000;
        private int viscosity = 1000;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String id) {
            this.descriptionId = id;
            return this;
        }

        public Properties canConvertToSource(boolean value) {
            this.canConvertToSource = value;
            return this;
        }

        public Properties canPushEntity(boolean value) {
            this.canPushEntity = value;
            return this;
        }

        public Properties canSwim(boolean value) {
            this.canSwim = value;
            return this;
        }

        public Properties canDrown(boolean value) {
            this.canDrown = value;
            return this;
        }

        public Properties canExtinguish(boolean value) {
            this.canExtinguish = value;
            return this;
        }

        public Properties lightLevel(int value) {
            this.lightLevel = value;
            return this;
        }

        public Properties density(int value) {
            this.density = value;
            return this;
        }

        public Properties viscosity(int value) {
            this.viscosity = value;
            return this;
        }
    }
}
