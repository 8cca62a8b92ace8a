// Stand-in for the Curios API's SlotAttribute: an attribute that stands for a curio slot type's
// number of slots (a curio's modifier on it adds slots).
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.ai.attributes.Attribute;

public class SlotAttribute extends Attribute {
    private final String identifier;

    private SlotAttribute(String identifier) {
        super("curios.slot." + identifier, 0.0D);
        this.identifier = identifier;
    }

    public static SlotAttribute getOrCreate(String identifier) {
        // A new instance each call; Curios keeps one per identifier.
        return new SlotAttribute(identifier);
    }

    public String getIdentifier() {
        return identifier;
    }
}
