/*
 * Adds clip offsets on top of the named parts' current rotations and positions: curl drives the
 * spawn and death clips and lift drives the nova clip. Every offset is added with +=, so callers
 * must reset the parts to their base pose before each call, or the offsets pile up from frame to
 * frame.
 */
package cn.ixvemex.generated.mod4a201094;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * The Law Eater's clip-driven poses (QuetzalModel): spawn (action 5) unfurls from a curled
 * body, death (6) sinks and folds the wings, 10 is the ultimate's raised pose. progress runs 0..1.
 */
final class LawEaterAnimationClips {
    static void apply(Map<String, ModelPart> parts, int action, float progress) {
        // Progress outside 0..1 is clamped, which keeps curl and lift within 0..1.
        float p = Mth.m_14036_(progress, 0.0F, 1.0F);
        // Spawn starts fully curled and straightens out (curl 1 at p = 0, 0 at p = 1), while death
        // runs the other way.
        float curl = switch (action) {
            case QuetzalEntity.SPAWN -> 1.0F - p;
            case QuetzalEntity.DEATH -> p;
            default -> 0.0F;
        };
        // lift follows sin(p*pi): 0 at both ends and 1 at p = 0.5, and any action other than NOVA
        // gets 0.
        float lift = action == QuetzalEntity.NOVA ? Mth.m_14031_(p * (float) Math.PI) : 0.0F;
        for (Map.Entry<String, ModelPart> e : parts.entrySet()) {
            String name = e.getKey();
            ModelPart part = e.getValue();
            if (name.startsWith("wing_")) {
                // wing_l parts get +1 and every other wing_ part gets -1, so the sides mirror; at
                // curl 1 a wing_l turns by +1.2 and the rest by -1.2.
                float side = name.startsWith("wing_l") ? 1.0F : -1.0F;
                part.f_104205_ += side * (curl * 1.2F - lift * 0.6F);
            } else if (name.startsWith("tail_")) {
                part.f_104203_ += curl * 0.35F;
            } else if (name.equals("neck") || name.equals("head")) {
                part.f_104203_ += curl * 0.5F - lift * 0.4F;
            } else if (name.equals("body")) {
                part.f_104201_ += curl * 6.0F;
            } else if (name.equals("jaw")) {
                part.f_104203_ += lift * 0.5F;
            }
        }
    }

    private LawEaterAnimationClips() {}
}
