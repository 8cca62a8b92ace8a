// Stand-in for Minecraft's StructureProcessorList: the processors a template's blocks go through as it is placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

public record StructureProcessorList(List<Object> list) {
}
