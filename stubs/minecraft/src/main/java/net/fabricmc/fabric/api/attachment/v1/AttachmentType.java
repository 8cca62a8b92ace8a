// Stand-in for Fabric API's AttachmentType: a kind of data attached to a level, entity or chunk. Fabric
// injects its AttachmentTarget methods into Minecraft's classes, so this type stands beside them here;
// AttachmentRegistry (stubs/fabric) makes them.
package net.fabricmc.fabric.api.attachment.v1;

import net.minecraft.resources.ResourceLocation;

public interface AttachmentType<A> {
    ResourceLocation identifier();
}
