// Stand-in for Minecraft's Potion: a kind of potion and the effects it gives.
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    private final List<MobEffectInstance> effects;

    public Potion(MobEffectInstance... effects) {
        this.effects = List.of(effects);
    }

    /** A potion under a name of its own (Forge's form); the stand-in keeps only the effects. */
    public Potion(String name, MobEffectInstance... effects) {
        this(effects);
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
    }
}
