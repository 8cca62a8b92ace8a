// Stand-in for Minecraft's StructureTemplateManager: loads structure templates (none ship here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
