/*
 * Builds a humanoid part tree from VampireGirlMesh and poses it every frame for one of eight
 * styles, then draws it from the root. The constructor looks up each named part once, parents
 * before children, and sets the style-exclusive accessories' flag so only the chosen style's set
 * is on. The animation method lays down a base pose for legs, arms, head and body. It then adds
 * layered offsets to hair, twin-tails, skirt tiers and accessories, and finally hands off to
 * either the creeper swell or the timed attack pose, which add to angles already written this
 * frame.
 */
package cn.ixvemex.generated.blinkberserker.vampire.client;

import cn.ixvemex.generated.blinkberserker.vampire.entity.AbstractVampireGirl;
import cn.ixvemex.generated.blinkberserker.vampire.entity.girls.VampireCreeperGirl;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/** Procedural humanoid model with animated twin-tails/locks/skirt/hair-strands, per-style
 *  animal ears, arm/leg wind-up attacks and creeper swell. */
public class VampireGirlModel extends EntityModel<AbstractVampireGirl> {

    /**
     * Texture size given to the layer when the mesh is baked; the mesh's UVs have to fit a 64 by
     * 128 sheet.
     */
    public static final int TEX_W = 64;
    public static final int TEX_H = 128;
    /**
     * Attack length in ageInTicks units; applyAttackPose divides by it to get progress p in 0..1
     * and stops posing once 16 have passed since the attack start.
     */
    private static final float ATTACK_DURATION = 16f;

    /**
     * Fixed per model instance; picks which accessories are flagged on, which idle wiggle runs and
     * which attack branch poses the limbs.
     */
    public enum Style { PIG, SHEEP, COW, CHICKEN, ZOMBIE, SKELETON, CREEPER, ENDERMAN }

    private final Style style;
    /**
     * All parts are looked up once in the constructor and reused each frame; only root is drawn
     * directly, the rest come along as its descendants.
     */
    private final ModelPart root, head, hat, body, rightArm, leftArm, rightLeg, leftLeg;

    // hair + skirt + accessories
    private final ModelPart bangs, lockR, lockL, back1, back2, twint1R, twint2R, twint1L, twint2L, ahoge;
    private final ModelPart skirtTop, skirtMid, skirtHem;
    private final ModelPart snout, earPigR, earPigL, earSheepR, earSheepL, hornBR, hornBL,
            earCowR, earCowL, comb1, comb2, comb3, beak, wingR, wingL, scarf, scarfEnd;
    private final ModelPart curl1, curl2, curl3;

    /**
     * Each instance bakes its own part tree from VampireGirlMesh.createMesh().
     */
    public VampireGirlModel(Style style) {
        this.style = style;
        root = LayerDefinition.m_171565_(VampireGirlMesh.createMesh(), TEX_W, TEX_H).m_171564_();
        head = root.m_171324_("head");
        hat = head.m_171324_("hat");
        body = root.m_171324_("body");
        rightArm = root.m_171324_("right_arm");
        leftArm = root.m_171324_("left_arm");
        rightLeg = root.m_171324_("right_leg");
        leftLeg = root.m_171324_("left_leg");

        bangs = head.m_171324_("bangs");
        lockR = head.m_171324_("lock_r");
        lockL = head.m_171324_("lock_l");
        back1 = head.m_171324_("back1");          // straight hair
        // Each child is fetched from the part it hangs off, so the parent lookup must come first;
        // back2 rotates relative to back1, which lets the hair wave compound down the strand.
        back2 = back1.m_171324_("back2");
        // twinR and twinL are kept only to reach their tail segments; their own rotation is not
        // animated here.
        ModelPart twinR = head.m_171324_("twin_r");
        ModelPart twinL = head.m_171324_("twin_l");
        twint1R = twinR.m_171324_("twint1_r");
        twint2R = twint1R.m_171324_("twint2_r");
        twint1L = twinL.m_171324_("twint1_l");
        twint2L = twint1L.m_171324_("twint2_l");
        // ahoge hangs off hat, not head, so it inherits hat's transform too.
        ahoge = hat.m_171324_("ahoge");

        // The skirt tiers are chained, so an angle added to skirtTop also tilts skirtMid and
        // skirtHem.
        skirtTop = body.m_171324_("skirt_top");
        skirtMid = skirtTop.m_171324_("skirt_mid");
        skirtHem = skirtMid.m_171324_("skirt_hem");

        snout = head.m_171324_("snout");
        earPigR = head.m_171324_("ear_pig_r");
        earPigL = head.m_171324_("ear_pig_l");
        earSheepR = head.m_171324_("ear_sheep_r");
        earSheepL = head.m_171324_("ear_sheep_l");
        curl1 = head.m_171324_("curl1"); curl2 = head.m_171324_("curl2"); curl3 = head.m_171324_("curl3");
        hornBR = head.m_171324_("horn_b_r"); hornBL = head.m_171324_("horn_b_l");
        earCowR = head.m_171324_("ear_cow_r"); earCowL = head.m_171324_("ear_cow_l");
        comb1 = head.m_171324_("comb1"); comb2 = head.m_171324_("comb2"); comb3 = head.m_171324_("comb3");
        beak = head.m_171324_("beak");
        wingR = body.m_171324_("wing_r"); wingL = body.m_171324_("wing_l");
        scarf = body.m_171324_("scarf"); scarfEnd = scarf.m_171324_("scarf_end");

        // Style-exclusive parts are created in every style but only the active style's rig shows.
        boolean pig = style == Style.PIG, sheep = style == Style.SHEEP, cow = style == Style.COW,
                chicken = style == Style.CHICKEN, enderman = style == Style.ENDERMAN;
        // Each flag is true only for the matching style, e.g. Style.COW sets it on hornBR, hornBL,
        // earCowR and earCowL alone; ZOMBIE, SKELETON and CREEPER turn on none of these parts.
        snout.f_104207_ = pig; earPigR.f_104207_ = pig; earPigL.f_104207_ = pig;
        earSheepR.f_104207_ = sheep; earSheepL.f_104207_ = sheep; curl1.f_104207_ = sheep; curl2.f_104207_ = sheep; curl3.f_104207_ = sheep;
        hornBR.f_104207_ = cow; hornBL.f_104207_ = cow; earCowR.f_104207_ = cow; earCowL.f_104207_ = cow;
        comb1.f_104207_ = chicken; comb2.f_104207_ = chicken; comb3.f_104207_ = chicken; beak.f_104207_ = chicken; wingR.f_104207_ = chicken; wingL.f_104207_ = chicken;
        scarf.f_104207_ = enderman; scarfEnd.f_104207_ = enderman;
    }

    /**
     * Order matters here: later steps add to angles earlier steps set, so the base pose comes
     * first, then secondary motion and style wiggles, then swell or attack.
     */
    @Override
    public void m_6973_(AbstractVampireGirl entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Many offsets below use +=, so any part not assigned earlier in this method builds on
        // whatever it holds after this call on root.
        root.m_233569_();
        // Restore base scale so the creeper swell squash does not leak into the next frame.
        root.f_233553_ = 1f; root.f_233554_ = 1f; root.f_233555_ = 1f;
        // Magnitude capped at 1: a limbSwingAmount of -2.5 becomes 1, 0.3 stays 0.3. It scales
        // walk, body twist, hair wind and skirt motion, so standing still leaves only the small
        // idle terms.
        float swing = Math.min(Math.abs(limbSwingAmount), 1f);
        float t = ageInTicks * 0.1f;
        // Periodic in limbSwing with amplitude 1.4 × swing, so at full swing the legs reach ±1.4.
        float walk = Mth.m_14089_(limbSwing * 0.6662f) * 1.4f * swing;

        // Opposite signs put one leg forward while the other goes back.
        rightLeg.f_104203_ = walk;
        leftLeg.f_104203_ = -walk;

        // Zombie and skeleton hold both arms forward near -1.5 with a 0.05 drift instead of
        // swinging them against the legs.
        boolean undead = style == Style.ZOMBIE || style == Style.SKELETON;
        if (undead) {
            rightArm.f_104203_ = -1.52f + Mth.m_14031_(t * 1.6f) * 0.05f;
            leftArm.f_104203_ = -1.48f + Mth.m_14089_(t * 1.6f) * 0.05f;
            rightArm.f_104205_ = 0.12f;
            leftArm.f_104205_ = -0.12f;
        } else {
            // Each arm mirrors the opposite leg at 0.9 of its angle, plus a 0.03 idle drift.
            rightArm.f_104203_ = -walk * 0.9f + Mth.m_14031_(t) * 0.03f;
            leftArm.f_104203_ = walk * 0.9f + Mth.m_14089_(t) * 0.03f;
            rightArm.f_104205_ = 0.06f + Mth.m_14031_(t * 0.8f) * 0.02f;
            leftArm.f_104205_ = -0.06f - Mth.m_14031_(t * 0.8f) * 0.02f;
        }
        // Yaw is bounded to ±45 and pitch to -22..30 before multiplying by π/180; pitch is then
        // damped to 60%, so 30 gives about 0.314.
        head.f_104204_ = Mth.m_14036_(netHeadYaw, -45f, 45f) * 0.017453292f;
        head.f_104203_ = Mth.m_14036_(headPitch, -22f, 30f) * 0.017453292f * 0.6f;
        head.f_104205_ = Mth.m_14031_(t * 0.7f) * 0.045f;                         // gentle head tilt
        body.f_104203_ = Mth.m_14031_(t * 0.9f) * 0.02f;
        // Half the leg frequency (0.3331 vs 0.6662), so one twist per full stride; zero when
        // standing.
        body.f_104204_ = Mth.m_14031_(limbSwing * 0.3331f) * 0.09f * swing;

        // --- Hair, skirt, locks: secondary motion driven by a lagging "wind" sine ---
        // WHY the negative phase offsets (e.g. ageInTicks*0.12 - 0.9): each dangling part is
        // driven by the same wind sine but delayed by a different fixed amount. That turns one
        // oscillation into a travelling wave that ripples down the tresses and skirt tiers, so
        // they look blown by wind rather than swinging in unison like a rigid pendulum.
        float wind = 0.035f + swing * 0.22f;                     // hair flutter grows when moving
        // wind runs from 0.035 at rest to 0.255 at full swing; back1 is not set earlier in this
        // method, so this adds to its angle after the call on root.
        float hairWave = Mth.m_14031_(ageInTicks * 0.12f - 0.4f) * wind;
        back1.f_104203_ += hairWave;
        // back2 uses a later phase (-0.9 vs -0.4) and its own amplitude of 0.05 to 0.35; as
        // back1's child it also inherits back1's angle, so the tip bends most.
        back2.f_104203_ += Mth.m_14031_(ageInTicks * 0.12f - 0.9f) * (0.05f + swing * 0.3f);
        lockR.f_104203_ += hairWave * 0.6f;
        lockL.f_104203_ += hairWave * 0.6f;
        // wind2 runs from 0.05 at rest to 0.4 at full swing.
        float wind2 = 0.05f + swing * 0.35f;                     // twin-tails swing bigger when moving
        float tt = Mth.m_14031_(ageInTicks * 0.13f) * wind2;
        // The lower segment takes the full value and the upper 0.7 of it; the side tilt flips sign
        // on the left so the tails splay as a mirror pair.
        twint1R.f_104203_ += tt * 0.7f; twint1R.f_104205_ += tt * 0.18f; twint2R.f_104203_ += tt; twint2R.f_104205_ += tt * 0.22f;
        twint1L.f_104203_ += tt * 0.7f; twint1L.f_104205_ -= tt * 0.18f; twint2L.f_104203_ += tt; twint2L.f_104205_ -= tt * 0.22f;
        ahoge.f_104205_ += Mth.m_14031_(ageInTicks * 0.24f) * 0.12f;               // bouncing ahoge
        // Skirt tiers: each lower tier lags & exaggerates the one above (cloth cascade).
        float skirtWave = Mth.m_14031_(ageInTicks * 0.1f - 0.3f) * (0.02f + swing * 0.11f);
        skirtTop.f_104203_ += skirtWave * 0.5f;
        skirtMid.f_104203_ += Mth.m_14031_(ageInTicks * 0.1f - 0.6f) * (0.025f + swing * 0.14f);
        skirtHem.f_104203_ += skirtWave * 1.6f + Mth.m_14031_(ageInTicks * 0.1f - 1.0f) * swing * 0.05f;

        if (style == Style.CHICKEN) {
            // When entity.m_20096_() is true the wings barely stir, e.g. at swing 1 the amplitude
            // is 1.2 × 0.1 = 0.12; otherwise they flap with amplitude 0.9 at a faster rate.
            float flap = entity.m_20096_() ? (0.2f + swing) * Mth.m_14031_(t * 2f) * 0.1f : Mth.m_14031_(ageInTicks * 0.9f) * 0.9f;
            // Opposite z offsets open and close the wings together.
            wingR.f_104205_ -= flap;
            wingL.f_104205_ += flap;
        }
        if (style == Style.PIG) {
            float wig = Mth.m_14031_(ageInTicks * 0.18f) * 0.12f;
            earPigR.f_104203_ += wig;
            earPigL.f_104203_ += wig;
        }
        if (style == Style.SHEEP) {
            // Opposite z offsets tilt both ears outward together; the +1 phase keeps them out of
            // step with the hair.
            float wig = Mth.m_14031_(ageInTicks * 0.16f + 1f) * 0.10f;
            earSheepR.f_104205_ += wig;
            earSheepL.f_104205_ -= wig;
        }
        if (style == Style.COW) {
            float wig = Mth.m_14031_(ageInTicks * 0.15f) * 0.08f;
            earCowR.f_104205_ += wig;
            earCowL.f_104205_ -= wig;
        }
        if (style == Style.ENDERMAN) {
            scarfEnd.f_104203_ += Mth.m_14031_(ageInTicks * 0.1f) * 0.16f;
            // Assigned rather than added, so this replaces any yaw scarfEnd held.
            scarfEnd.f_104204_ = Mth.m_14031_(ageInTicks * 0.07f) * 0.35f;
        }
        // Creeper style never runs the timed attack pose; its only wind-up is the swell.
        if (style == Style.CREEPER) {
            applyCreeperSwell(entity, ageInTicks);
        } else {
            applyAttackPose(entity, ageInTicks);
        }
    }

    // === Creeper wind-up: swell + squash + hand lift + quiver, scaled by the swell amount. ===
    private void applyCreeperSwell(AbstractVampireGirl entity, float ageInTicks) {
        // Any entity that isn't a VampireCreeperGirl counts as zero swell and gets no change.
        float swell = (entity instanceof VampireCreeperGirl vc) ? vc.getSwellAmount() : 0f;
        // Below 0.01 nothing changes, so the scale stays at the 1 written in the animation method.
        if (swell <= 0.01f) return;
        // Widens x and z and flattens y as swell grows: at 0.5, x and z become 1.16 and y 0.92.
        root.f_233553_ = 1f + 0.32f * swell;
        root.f_233554_ = 1f - 0.16f * swell;
        root.f_233555_ = 1f + 0.32f * swell;
        float quiver = Mth.m_14031_(ageInTicks * 2.4f) * 0.07f * swell;
        // Assigned, so the quiver replaces any earlier root yaw; amplitude is 0.07 × swell.
        root.f_104204_ = quiver;
        head.f_104203_ -= 0.55f * swell;                       // tilt head back
        head.f_104205_ += quiver * 0.6f;
        // Arms lift and spread via mirror-signed z offsets, stacking on the base arm pose set
        // earlier.
        rightArm.f_104203_ -= 0.9f * swell; rightArm.f_104205_ -= 0.55f * swell;
        leftArm.f_104203_ -= 0.9f * swell;  leftArm.f_104205_ += 0.55f * swell;
    }

    // attack = wind-up (lean back, raise/pull arms), then strike lunge, then recover.
    // Per-style: pig bites, sheep rams, cow tosses, chicken pecks, zombie swings, skeleton
    // looses a bow shot, enderman thrusts.
    private void applyAttackPose(AbstractVampireGirl entity, float ageInTicks) {
        // Ticks since the attack began; a negative value (start still ahead) or 16 or more leaves
        // the pose untouched.
        float a = ageInTicks - entity.getAttackAnimStart();
        if (a < 0f || a >= ATTACK_DURATION) return;
        float p = a / ATTACK_DURATION;
        // Phases overlap: windup fills over p 0..0.35, lunge over 0.30..0.65, and settle falls
        // from 1 to 0 over 0.65..1. At a = 8, p = 0.5 gives windup 1, lunge 0.571, lun 0.816,
        // settle 1; at a = 14, p = 0.875 gives settle 0.357.
        float windup = Mth.m_14036_(p / 0.35f, 0f, 1f);                       // 0 -> 1 wind-up
        float lunge = Mth.m_14036_((p - 0.30f) / 0.35f, 0f, 1f);              // 0 -> 1 strike
        // Ease-out 1 - (1 - x)^2: a lunge of 0.5 already gives 0.75, so the strike moves fast
        // early and slows at its end.
        float lun = 1f - (1f - lunge) * (1f - lunge);                      // ease-out
        float settle = p > 0.65f ? Mth.m_14036_((1f - p) / 0.35f, 0f, 1f) : 1f;

        // Each branch adds to the base pose and multiplies by settle, so offsets shrink to zero as
        // p nears 1 and the limbs return to idle without a jump.
        switch (style) {
            case PIG -> {                                                   // snout-lead bite
                // Windup moves the head 0.6 one way and the lunge 1.35 the other, netting -0.75 at
                // full windup and lun.
                head.f_104203_ += (0.6f * windup - 1.35f * lun) * settle;
                body.f_104203_ += 0.25f * lun * settle;
                rightArm.f_104203_ += 0.9f * windup * settle;
                leftArm.f_104203_ += 0.9f * windup * settle;
                rightArm.f_104205_ -= 0.2f * windup * settle;
                leftArm.f_104205_ += 0.2f * windup * settle;
            }
            case SHEEP -> {                                                 // rear up, then charge/ram
                head.f_104203_ += (0.45f * windup - 1.1f * lun) * settle;
                // p × 3π gives one and a half cycles of a 0.14 head shake over the attack.
                head.f_104205_ += Mth.m_14031_(p * 3.1415927f * 3f) * 0.14f * settle;
                body.f_104203_ += 0.32f * lun * settle;
                rightArm.f_104203_ += 1.1f * windup * settle;
                leftArm.f_104203_ += 1.1f * windup * settle;
                rightLeg.f_104203_ -= 0.4f * lun * settle;
                leftLeg.f_104203_ -= 0.4f * lun * settle;
            }
            case COW -> {                                                   // swing head, then toss/charge
                head.f_104203_ += (0.7f * windup - 1.2f * lun) * settle;
                // p × π peaks at p = 0.5, so the head turns furthest mid-attack.
                head.f_104204_ += Mth.m_14031_(p * 3.1415927f) * 0.85f * settle;
                body.f_104203_ -= 0.18f * lun * settle;
                rightArm.f_104203_ += 0.8f * windup * settle;
                leftArm.f_104203_ += 0.8f * windup * settle;
            }
            case CHICKEN -> {                                               // rapid pecks + flap
                // p × 2π gives one full peck cycle per attack.
                head.f_104203_ += Mth.m_14031_(p * 3.1415927f * 2f) * 0.85f * settle;
                body.f_104203_ += 0.35f * lun * settle;
                wingR.f_104205_ -= (1.1f * windup + Mth.m_14031_(p * 3.1415927f * 4f) * 0.4f) * settle;
                wingL.f_104205_ += (1.1f * windup + Mth.m_14031_(p * 3.1415927f * 4f) * 0.4f) * settle;
                rightLeg.f_104203_ -= 0.6f * lun * settle;
                leftLeg.f_104203_ -= 0.6f * lun * settle;
            }
            case ZOMBIE -> {                                                // overhead two-hand smash
                rightArm.f_104203_ -= (0.5f * windup + 0.9f * lun) * settle;
                leftArm.f_104203_ -= (0.5f * windup + 0.9f * lun) * settle;
                rightArm.f_104205_ += 0.45f * lun * settle;
                leftArm.f_104205_ -= 0.45f * lun * settle;
                head.f_104203_ -= 0.25f * lun * settle;
                body.f_104203_ += 0.2f * lun * settle;
            }
            case SKELETON -> {                                              // raise & load, then loose the shot
                // The arm swings one way in windup and back past its start on the strike: about
                // -2.06 at p = 0.3 with lunge still 0, and +0.8 at full windup and lun.
                rightArm.f_104203_ += (-2.4f * windup + 3.2f * lun) * settle;
                rightArm.f_104205_ -= 0.4f * windup * settle;
                head.f_104203_ += (0.4f * windup - 0.55f * lun) * settle;
                body.f_104204_ += Mth.m_14031_(p * 3.1415927f) * 0.28f * settle;
            }
            // Left empty; creeper style goes through applyCreeperSwell and never reaches this
            // method from the animation method.
            case CREEPER -> { }                                             // uses applyCreeperSwell instead
            case ENDERMAN -> {                                              // thrust with the hand at prey
                rightArm.f_104203_ -= 2.3f * lun * settle;
                rightArm.f_104205_ -= 0.85f * lun * settle;
                leftArm.f_104203_ -= 2.3f * lun * settle;
                leftArm.f_104205_ += 0.85f * lun * settle;
                head.f_104203_ -= 0.5f * lun * settle;
                head.f_104204_ += Mth.m_14031_(p * 3.1415927f * 5f) * 0.12f * settle;   // unsettling stare-track
                body.f_104203_ -= 0.2f * lun * settle;
            }
        }
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        // Drawing goes only through root, so every part must be reachable from it; the colour and
        // alpha arguments are passed through unchanged.
        root.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }
}
