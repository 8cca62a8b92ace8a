// Stand-in for the Curios API's ICurio: a curio's capability: the attribute modifiers it gives while worn,
// and its drop rules on death.
package top.theillusivec4.curios.api.type.capability;

public interface ICurio {
    /** The attribute modifiers it gives while worn in the slot: none unless it says. */
    default com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier> getAttributeModifiers(
            top.theillusivec4.curios.api.SlotContext slotContext, java.util.UUID uuid) {
        return com.google.common.collect.ImmutableMultimap.of();
    }

    /** What happens to a worn stack when its wearer dies. */
    enum DropRule {
        DEFAULT, ALWAYS_DROP, ALWAYS_KEEP, DESTROY
    }
}
