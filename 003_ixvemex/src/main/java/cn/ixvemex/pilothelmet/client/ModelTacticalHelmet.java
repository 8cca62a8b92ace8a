package cn.ixvemex.pilothelmet.client;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * The tactical helmet's armor model, shared by every wearer (HelmetClientExtensions sets
 * visorClosed before each render). Its cubes are art that is not in the part, so the parts are
 * empty and renderItem draws nothing.
 */
public class ModelTacticalHelmet extends HumanoidModel<LivingEntity> {
    /**
     * Shared across wearers, so every render must set this first or it shows the previous wearer's
     * visor.
     */
    public boolean visorClosed;

    public ModelTacticalHelmet() {
        // HumanoidModel looks up these seven children by name, so dropping any key makes
        // construction fail.
        super(new ModelPart(Map.of(
                "head", new ModelPart(Map.of()),
                "hat", new ModelPart(Map.of()),
                "body", new ModelPart(Map.of()),
                "right_arm", new ModelPart(Map.of()),
                "left_arm", new ModelPart(Map.of()),
                "right_leg", new ModelPart(Map.of()),
                "left_leg", new ModelPart(Map.of()))));
    }

    /** Draws the helmet as an item with the given visor state. */
    public void renderItem(PoseStack poseStack, MultiBufferSource buffer, boolean visorClosed, int light, int overlay) {
    }
}
