// Stand-in for Iron's Spellbooks' AttributeRegistry (Forge form): its attributes (mana, mana regen, spell
// power, cooldown reduction, summon damage), in the attribute registry under irons_spellbooks ids.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.attribute.MagicRangedAttribute;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.RegistryObject;

public final class AttributeRegistry {
    public static final RegistryObject<Attribute> MAX_MANA = register("max_mana", 100.0D, 0.0D, 1000000.0D);
    public static final RegistryObject<Attribute> MANA_REGEN = register("mana_regen", 1.0D, 0.0D, 100.0D);
    public static final RegistryObject<Attribute> SPELL_POWER = register("spell_power", 1.0D, -100.0D, 100.0D);
    public static final RegistryObject<Attribute> COOLDOWN_REDUCTION = register("cooldown_reduction", 1.0D, -100.0D, 100.0D);
    public static final RegistryObject<Attribute> SPELL_RESIST = register("spell_resist", 1.0D, -100.0D, 100.0D);
    public static final RegistryObject<Attribute> SUMMON_DAMAGE = register("summon_damage", 1.0D, -100.0D, 100.0D);

    private AttributeRegistry() {
    }

    private static RegistryObject<Attribute> register(String name, double defaultValue, double min, double max) {
        ResourceLocation id = new ResourceLocation("irons_spellbooks", name);
        // Unlike the mod, which uses a Forge DeferredRegister, this registers each attribute
        // directly in the vanilla attribute registry when the class is initialized, and it reuses
        // any entry already under that id.
        Attribute attribute = BuiltInRegistries.ATTRIBUTE.containsKey(id) ? BuiltInRegistries.ATTRIBUTE.get(id)
            : BuiltInRegistries.ATTRIBUTE.register(id, new MagicRangedAttribute("attribute.irons_spellbooks." + name, defaultValue, min, max));
        return RegistryObject.registered(id, attribute);
    }
}
