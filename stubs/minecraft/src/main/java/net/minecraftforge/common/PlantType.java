// Stand-in for Forge's PlantType: the kind of soil a plant wants. In the Minecraft stand-in, as
// Forge's patched blocks (IForgeBlock.canSustainPlant) name it.
package net.minecraftforge.common;

public final class PlantType {
    public static final PlantType PLAINS = new PlantType("plains");
    public static final PlantType CROP = new PlantType("crop");

    private final String name;

    private PlantType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
