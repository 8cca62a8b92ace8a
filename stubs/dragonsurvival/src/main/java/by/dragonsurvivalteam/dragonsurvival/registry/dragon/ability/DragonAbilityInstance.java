package by.dragonsurvivalteam.dragonsurvival.registry.dragon.ability;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for one of a player's Dragon Survival abilities (stubs/dragonsurvival, MagicData): its id and cooldown. */
public class DragonAbilityInstance {
    private final ResourceLocation location;
    private int cooldown;

    public DragonAbilityInstance(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }

    public void setCooldown(int ticks) {
        cooldown = ticks;
    }

    public int getCooldown() {
        return cooldown;
    }
}
