// Stand-in for Minecraft's StructurePieceSerializationContext: what saving and loading a piece may read.
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePieceSerializationContext {
}
