// Stand-in for Minecraft 1.21's ArmorMaterial: the stats of a kind of armor (a record there; a class
// here so that ArmorMaterials, which stubs/minecraft's Items names, can be one).
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * A class here, so two materials are equal only when they are the same object, unlike Minecraft's
 * record, which compares its components.
 */
public class ArmorMaterial implements Holder<ArmorMaterial> {
    private final Map<ArmorItem.Type, Integer> defense;
    private final int enchantmentValue;
    private final Holder<SoundEvent> equipSound;
    private final Supplier<Ingredient> repairIngredient;
    private final List<Layer> layers;
    private final float toughness;
    private final float knockbackResistance;

    public ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, Holder<SoundEvent> equipSound,
            Supplier<Ingredient> repairIngredient, List<Layer> layers, float toughness, float knockbackResistance) {
        this.defense = defense;
        this.enchantmentValue = enchantmentValue;
        this.equipSound = equipSound;
        this.repairIngredient = repairIngredient;
        this.layers = layers;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    public Map<ArmorItem.Type, Integer> defense() {
        return defense;
    }

    public int getDefense(ArmorItem.Type type) {
        return defense.getOrDefault(type, 0);
    }

    public int enchantmentValue() {
        return enchantmentValue;
    }

    public Holder<SoundEvent> equipSound() {
        return equipSound;
    }

    public Supplier<Ingredient> repairIngredient() {
        return repairIngredient;
    }

    public List<Layer> layers() {
        return layers;
    }

    public float toughness() {
        return toughness;
    }

    public float knockbackResistance() {
        return knockbackResistance;
    }

    /**
     * Each material is its own holder in this stub, with no registry behind it; in Minecraft
     * materials are registered and armor items get a registry holder for them.
     */
    @Override
    public ArmorMaterial value() {
        return this;
    }

    /** A texture layer the armor is drawn with. */
    public record Layer(ResourceLocation assetName) {
    }
}
