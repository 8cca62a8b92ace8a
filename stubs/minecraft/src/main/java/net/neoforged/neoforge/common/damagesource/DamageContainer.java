// Stand-in for NeoForge's DamageContainer: the damage of one hit as it goes through its reductions
// (held with Minecraft's stand-in, as NeoForge patches LivingEntity to keep a stack of them).
package net.neoforged.neoforge.common.damagesource;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.damagesource.DamageSource;

public class DamageContainer {
    public enum Reduction {
        INVULNERABILITY, MOB_EFFECTS, ARMOR, ENCHANTMENTS, ABSORPTION, INNATE_RESISTANCE
    }

    private final DamageSource source;
    private final float originalDamage;
    private float newDamage;
    private final Map<Reduction, Float> reductions = new EnumMap<>(Reduction.class);

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getOriginalDamage() {
        return originalDamage;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }

    /** Records the reduction of that kind and takes it off the damage left. */
    public void setReduction(Reduction type, float reduction) {
        for (IReductionFunction modifier : modifiers.getOrDefault(type, java.util.List.of())) {
            reduction = modifier.modify(this, reduction);
        }
        reductions.put(type, reduction);
        newDamage = Math.max(0.0F, newDamage - reduction);
    }

    public float getReduction(Reduction type) {
        return reductions.getOrDefault(type, 0.0F);
    }
    // part 090 (nether army)
    private final Map<Reduction, java.util.List<IReductionFunction>> modifiers = new EnumMap<>(Reduction.class);

    /** Changes the reduction of that kind when it is worked out (each modifier in turn). */
    public void addModifier(Reduction type, IReductionFunction modifier) {
        modifiers.computeIfAbsent(type, t -> new java.util.ArrayList<>()).add(modifier);
    }

    @FunctionalInterface
    public interface IReductionFunction {
        float modify(DamageContainer container, float reductionIn);
    }
}
