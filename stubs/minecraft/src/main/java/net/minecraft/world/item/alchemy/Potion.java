// Stand-in for Minecraft's Potion: a kind of potion and the effects it gives; registered, it is its
// own holder.
package net.minecraft.world.item.alchemy;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffectInstance;

public class Potion implements Holder.Reference<Potion> {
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

    @Override
    public Potion value() {
        return this;
    }

    @Override
    public ResourceKey<Potion> key() {
        return ResourceKey.create(Registries.POTION, BuiltInRegistries.POTION.getKey(this));
    }
}
