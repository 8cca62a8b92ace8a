// Stand-in for ProjectE's PECapabilities: the players' EMC knowledge capability (PECore registers
// its provider for players).
package moze_intel.projecte.api.capabilities;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.EntityCapability;

public final class PECapabilities {
    public static final EntityCapability<IKnowledgeProvider, Void> KNOWLEDGE_CAPABILITY =
        EntityCapability.createVoid(ResourceLocation.fromNamespaceAndPath("projecte", "knowledge"), IKnowledgeProvider.class);

    private PECapabilities() {
    }
}
