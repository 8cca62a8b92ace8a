/*
 * Builds a tree of boxed parts with every piece any girl style might need. Each part() call adds
 * one box under its parent, so it moves with that parent and its pivot is relative to it. Hair,
 * skirt and scarf hang in chains from head and body, while arms and legs sit under the root like a
 * humanoid's. Several parts reuse one texture region, such as the three curls, the three combs and
 * the pig ears.
 */
package cn.ixvemex.generated.blinkberserker.vampire.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** The girls' shared mesh (64x128 texture): a humanoid body with every hair, skirt and per-style
 *  part that {@link VampireGirlModel} looks up; the model shows only its own style's parts. */
final class VampireGirlMesh {

    private VampireGirlMesh() {
    }

    /**
     * Part names must match the names VampireGirlModel looks up, since a missing name breaks that
     * lookup.
     */
    static MeshDefinition createMesh() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The head pivots at the root origin and its 8-unit box spans y −8 to 0, so head parts use
        // negative y to sit above it.
        PartDefinition head = part(root, "head", 0, 0, -4, -8, -4, 8, 8, 8, 0, 0, 0);
        PartDefinition hat = part(head, "hat", 32, 0, -4.5F, -8.5F, -4.5F, 9, 9, 9, 0, 0, 0);
        part(hat, "ahoge", 56, 0, -0.5F, -3, 0, 1, 3, 1, 0, -8.5F, -1);
        part(head, "bangs", 0, 64, -4.5F, -8.5F, -4.6F, 9, 3, 1, 0, 0, 0);
        part(head, "lock_r", 20, 64, -1, 0, -1, 1, 6, 2, -4.2F, -4, -2);
        part(head, "lock_l", 26, 64, 0, 0, -1, 1, 6, 2, 4.2F, -4, -2);
        // Back hair is chained: back1 covers y −2 to 3 under the head pivot, and back2 is pivoted
        // 5 lower so that it covers 3 to 7 with no gap.
        PartDefinition back1 = part(head, "back1", 0, 70, -4.5F, 0, 0, 9, 5, 1, 0, -2, 4);
        part(back1, "back2", 0, 76, -4.5F, 0, 0, 9, 4, 1, 0, 5, 0);
        // Each twintail is a knot with two 5-tall links. The first link is pivoted 1 below the
        // knot and the second 5 below that, so the tail runs from y 1 to 11 in knot space.
        PartDefinition twinR = part(head, "twin_r", 20, 72, -1, -1, -1, 2, 2, 2, -4.5F, -6, 2);
        PartDefinition twint1R = part(twinR, "twint1_r", 28, 72, -1, 0, -1, 2, 5, 2, 0, 1, 0);
        part(twint1R, "twint2_r", 36, 72, -1, 0, -1, 2, 5, 2, 0, 5, 0);
        PartDefinition twinL = part(head, "twin_l", 20, 80, -1, -1, -1, 2, 2, 2, 4.5F, -6, 2);
        PartDefinition twint1L = part(twinL, "twint1_l", 28, 80, -1, 0, -1, 2, 5, 2, 0, 1, 0);
        part(twint1L, "twint2_l", 36, 80, -1, 0, -1, 2, 5, 2, 0, 5, 0);
        part(head, "snout", 44, 64, -2, -3, -5, 4, 3, 1, 0, 0, 0);
        part(head, "ear_pig_r", 44, 68, -2, -1, 0, 2, 2, 1, -3, -8, -1);
        part(head, "ear_pig_l", 44, 68, 0, -1, 0, 2, 2, 1, 3, -8, -1);
        part(head, "ear_sheep_r", 50, 68, -3, 0, -1, 3, 1, 2, -4, -6, 0);
        part(head, "ear_sheep_l", 50, 68, 0, 0, -1, 3, 1, 2, 4, -6, 0);
        // The three curls share the 4x2x4 box and the same UV, and differ only in pivot.
        part(head, "curl1", 0, 84, -2, -2, -2, 4, 2, 4, -3, -8, 0);
        part(head, "curl2", 0, 84, -2, -2, -2, 4, 2, 4, 3, -8, 0);
        part(head, "curl3", 0, 84, -2, -2, -2, 4, 2, 4, 0, -9, 2);
        part(head, "horn_b_r", 44, 72, -2, -1, -1, 2, 1, 1, -4, -7, 0);
        part(head, "horn_b_l", 44, 72, 0, -1, -1, 2, 1, 1, 4, -7, 0);
        part(head, "ear_cow_r", 50, 72, -3, 0, 0, 3, 2, 1, -4, -5, 0);
        part(head, "ear_cow_l", 50, 72, 0, 0, 0, 3, 2, 1, 4, -5, 0);
        part(head, "comb1", 44, 76, -0.5F, -2, -1, 1, 2, 2, 0, -8, -2);
        part(head, "comb2", 44, 76, -0.5F, -2, -1, 1, 2, 2, 0, -8, 0);
        part(head, "comb3", 44, 76, -0.5F, -2, -1, 1, 2, 2, 0, -8, 2);
        part(head, "beak", 50, 76, -1, -1, -2, 2, 1, 2, 0, -3, -4);

        PartDefinition body = part(root, "body", 16, 16, -4, 0, -2, 8, 12, 4, 0, 0, 0);
        // The skirt layers stack below body y 9: the top covers 9 to 11, mid 11 to 13 and hem 13
        // to 15. Widths grow 9, 10, 11, so each layer flares past the one above.
        PartDefinition skirtTop = part(body, "skirt_top", 0, 90, -4.5F, 0, -2.5F, 9, 2, 5, 0, 9, 0);
        PartDefinition skirtMid = part(skirtTop, "skirt_mid", 0, 98, -5, 0, -3, 10, 2, 6, 0, 2, 0);
        part(skirtMid, "skirt_hem", 0, 106, -5.5F, 0, -3.5F, 11, 2, 7, 0, 2, 0);
        part(body, "wing_r", 44, 80, -1, 0, -2, 1, 6, 4, -4, 2, 0);
        part(body, "wing_l", 44, 80, 0, 0, -2, 1, 6, 4, 4, 2, 0);
        PartDefinition scarf = part(body, "scarf", 32, 90, -4.5F, -1, -2.5F, 9, 2, 5, 0, 0, 0);
        part(scarf, "scarf_end", 32, 98, -1, 0, 0, 2, 6, 1, -2, 1, -2.5F);

        // The right arm box spans x −2 to 1 around a pivot at −5, which puts it at −7 to −4 beside
        // the 8-wide body. The left arm mirrors it from 4 to 7.
        part(root, "right_arm", 40, 16, -2, -2, -2, 3, 12, 4, -5, 2, 0);
        part(root, "left_arm", 32, 48, -1, -2, -2, 3, 12, 4, 5, 2, 0);
        // Leg pivots at ±1.9 and y 12 hang the legs from the bottom of the 12-tall body.
        part(root, "right_leg", 0, 16, -2, 0, -2, 4, 12, 4, -1.9F, 12, 0);
        part(root, "left_leg", 16, 48, -2, 0, -2, 4, 12, 4, 1.9F, 12, 0);
        return mesh;
    }

    /** One box at (x, y, z) of size (w, h, d), its pivot at (px, py, pz) of the parent. */
    private static PartDefinition part(PartDefinition parent, String name, int u, int v,
                                       float x, float y, float z, float w, float h, float d,
                                       float px, float py, float pz) {
        // Each call adds a single box at texture offset (u, v) to a new child of parent and
        // returns that child, so later parts can hang from it.
        return parent.m_171599_(name, CubeListBuilder.m_171558_().m_171514_(u, v).m_171481_(x, y, z, w, h, d),
                PartPose.m_171419_(px, py, pz));
    }
}
