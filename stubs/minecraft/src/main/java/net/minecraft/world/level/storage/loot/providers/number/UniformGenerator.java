// Stand-in for Minecraft's UniformGenerator: a number rolled evenly between two bounds.
package net.minecraft.world.level.storage.loot.providers.number;

public record UniformGenerator(float min, float max) implements NumberProvider {
    public static UniformGenerator between(float min, float max) {
        return new UniformGenerator(min, max);
    }

    @Override
    public String toString() {
        return min + ".." + max;
    }
}
