// Stand-in for Fabric API's AttachmentRegistry: makes the kinds of data attached to levels, entities and
// chunks (the stand-in keeps them in memory; its worlds are never saved).
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import net.minecraft.resources.ResourceLocation;

public final class AttachmentRegistry {
    private AttachmentRegistry() {
    }

    /** A kind of data that is saved with what it is attached to, by the codec. */
    public static <A> AttachmentType<A> createPersistent(ResourceLocation id, Codec<A> codec) {
        // The codec goes unused here; Fabric saves with it.
        return () -> id;
    }
}
