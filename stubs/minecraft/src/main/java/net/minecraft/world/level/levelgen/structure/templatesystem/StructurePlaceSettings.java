// Stand-in for Minecraft's StructurePlaceSettings: how a structure template is placed (turned, within a box,
// with or without its entities and jigsaw blocks).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Keeps only rotation, box and three flags, unlike Minecraft's, which also holds mirror, rotation
 * pivot, processors and random.
 */
public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private BoundingBox boundingBox;
    private boolean ignoreEntities;
    private boolean knownShape;
    private boolean keepJigsaws;

    public StructurePlaceSettings setRotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public StructurePlaceSettings setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
        return this;
    }

    public StructurePlaceSettings setIgnoreEntities(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public StructurePlaceSettings setKnownShape(boolean knownShape) {
        this.knownShape = knownShape;
        return this;
    }

    public StructurePlaceSettings setKeepJigsaws(boolean keepJigsaws) {
        this.keepJigsaws = keepJigsaws;
        return this;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public boolean isIgnoreEntities() {
        return ignoreEntities;
    }

    public boolean getKnownShape() {
        return knownShape;
    }

    public boolean getKeepJigsaws() {
        return keepJigsaws;
    }
}
