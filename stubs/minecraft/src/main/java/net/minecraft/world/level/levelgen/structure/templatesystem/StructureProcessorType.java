// Stand-in for Minecraft's StructureProcessorType: kinds of structure processors; LIST_CODEC reads a processor
// list (the stand-in keeps its entries as data).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.core.Holder;

public interface StructureProcessorType {
    Codec<Holder<StructureProcessorList>> LIST_CODEC = Codec.STRING.xmap(
            name -> Holder.direct(new StructureProcessorList(List.of(name))),
            holder -> String.valueOf(holder.value().list()));
}
