// Stand-in for Minecraft's PartDefinition: a model part's named children, baked into ModelParts.
package net.minecraft.client.model.geom.builders;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final Map<String, PartDefinition> children = new HashMap<>();
    private PartPose pose = PartPose.ZERO;

    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition();
        child.pose = pose;
        children.put(name, child);
        return child;
    }

    /**
     * Parts bake without cubes and with x, y and z at zero, unlike Minecraft, whose bake also
     * loads the pose into each part.
     */
    public ModelPart bake(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new HashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake(texWidth, texHeight)));
        ModelPart part = new ModelPart(baked);
        part.setInitialPose(pose);
        return part;
    }

    /** The child of that name, as added. */
    public PartDefinition getChild(String name) {
        PartDefinition child = children.get(name);
        if (child == null) {
            throw new java.util.NoSuchElementException("Can't find part " + name);
        }
        return child;
    }
}
