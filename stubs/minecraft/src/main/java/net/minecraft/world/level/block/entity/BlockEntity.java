// Stand-in for Minecraft's BlockEntity: the data a block keeps beside its state (the stand-in's
// world holds none).
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
