// Stand-in for NeoForge's FluidType: the kind of fluid an entity stands in, held with Minecraft's
// stand-in as NeoForge patches entities to ask about it (the stand-in's world has no fluids: EMPTY).
// A mod's type keeps the properties it was made with.
package net.neoforged.neoforge.fluids;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.common.SoundAction;

public class FluidType {
    public static final FluidType EMPTY = new FluidType();

    private final Properties properties;

    private FluidType() {
        this(Properties.create());
    }

    public FluidType(Properties properties) {
        this.properties = properties;
    }

    /**
     * Only the name, light level and sounds can be read back, unlike NeoForge, whose type also
     * answers density, viscosity, temperature, drowning, swimming and boating.
     */
    public String getDescriptionId() {
        return properties.descriptionId;
    }

    public int getLightLevel() {
        return properties.lightLevel;
    }

    public SoundEvent getSound(SoundAction action) {
        return properties.sounds.get(action);
    }

    /** What a fluid type is made of: its name, physics numbers and sounds. */
    public static final class Properties {
        private String descriptionId = "fluid";
        private int density = 1000;
        private int viscosity = 1000;
        private int temperature = 300;
        private int lightLevel;
        private boolean canDrown = true;
        private boolean canSwim = true;
        private boolean supportsBoating;
        private final Map<SoundAction, SoundEvent> sounds = new HashMap<>();

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) { this.descriptionId = descriptionId; return this; }
        public Properties density(int density) { this.density = density; return this; }
        public Properties viscosity(int viscosity) { this.viscosity = viscosity; return this; }
        public Properties temperature(int temperature) { this.temperature = temperature; return this; }
        public Properties lightLevel(int lightLevel) { this.lightLevel = lightLevel; return this; }
        public Properties canDrown(boolean canDrown) { this.canDrown = canDrown; return this; }
        public Properties canSwim(boolean canSwim) { this.canSwim = canSwim; return this; }
        public Properties supportsBoating(boolean supportsBoating) { this.supportsBoating = supportsBoating; return this; }
        public Properties sound(SoundAction action, SoundEvent sound) { sounds.put(action, sound); return this; }
    }
}
