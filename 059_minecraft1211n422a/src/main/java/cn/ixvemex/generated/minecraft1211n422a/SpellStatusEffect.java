/*
 * Mob effect whose behaviour comes from a kind string. The constructor attaches movement-speed or
 * max-health modifiers for some kinds. fillEffectCures gives the three kinds in UNCURABLE no
 * cures.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.common.EffectCures;

public final class SpellStatusEffect extends MobEffect {
    /**
     * Kinds that receive an empty cure set, so the default cures do not remove them.
     */
    private static final Set<String> UNCURABLE = Set.of("light_eclipse", "zhen_poison", "sonic_blast");
    private final boolean uncurable;

    public SpellStatusEffect(String kind, boolean beneficial, int color) {
        super(beneficial ? MobEffectCategory.BENEFICIAL : MobEffectCategory.HARMFUL, color);
        this.uncurable = UNCURABLE.contains(kind);
        // Movement speed multiplier per effect kind; -1 stops movement entirely.
        double slow = switch (kind) {
            case "frost_trail" -> -0.60;
            case "mud_swamp" -> -0.50;
            case "water_prison", "ice_coffin", "spell_stun", "deep_freeze" -> -1.0;
            case "tinnitus", "vine_slow" -> -0.30;
            case "wind_frenzy" -> 1.95;
            case "wind_step" -> 1.5;
            case "volt_state" -> 2.0;
            case "lightness" -> 0.25;
            default -> 0;
        };
        // ADD_MULTIPLIED_TOTAL multiplies the final speed by 1 + value: -0.60 leaves 40%, -1.0
        // gives 0, and 1.95 gives 2.95 times. Kinds that map to 0 get no modifier.
        if (slow != 0) addAttributeModifier(Attributes.MOVEMENT_SPEED, id(kind + "_speed"), slow, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Raises max health by 30%, for example 20 to 26.
        if (kind.equals("life_blessing")) addAttributeModifier(Attributes.MAX_HEALTH, id(kind + "_health"), 0.30, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    @Override public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance instance) {
        // Uncurable kinds leave the set empty.
        if (!uncurable) cures.addAll(EffectCures.DEFAULT_CURES);
    }

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("dimensional_mana", path); }
}
