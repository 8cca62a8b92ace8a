/*
 * Queues the mod's single custom attribute on a deferred register in the "immortal_spells"
 * namespace, so it is built only during Forge's attribute registration.
 */
package cn.ixvemex.generated.idxianidxianaquapir.registry;

import io.redspace.ironsspellbooks.api.attribute.MagicRangedAttribute;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class XianAttributes {

    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "immortal_spells");

    /**
     * Defaults to 1.0 and is bounded to -100.0..100.0; XianSchools hands it to the school as a
     * lazily read attribute.
     */
    public static final RegistryObject<Attribute> XIAN_SPELL_POWER =
            ATTRIBUTES.register("xian_spell_power", () ->
                    new MagicRangedAttribute("attribute.immortal_spells.xian_spell_power", 1.0, -100.0, 100.0)
                            .m_22084_(true)
            );

}
