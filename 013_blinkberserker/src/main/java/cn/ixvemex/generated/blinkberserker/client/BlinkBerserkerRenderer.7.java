package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.util.Mth;

/**
 * Each phase's target* method writes pose targets into one shared array; a phase that skips a slot
 * (such as target[18]) leaves whatever the previous phase wrote there.
 */
public class BlinkBerserkerRenderer extends MobRenderer<BlinkBerserker, BlinkBerserkerRenderer.BerserkerModel> {

    /** Humanoid model whose pose is set per phase by the target* methods below. */
    static class BerserkerModel extends HumanoidModel<BlinkBerserker> {

        // Pose targets written by the target* methods.
        private final float[] target = new float[21];

        /** Summon: rise from a crouch, then release at the end. */
        private void targetSummon(float p, float age) {
            float w = Mth.m_14031_(age * 0.9F) * 0.05F;
            // Rise reaches 1 at p = 0.4. From then on the pose holds steady, apart from the small
            // w wobble.
            float rise = smooth(Mth.m_14036_(p / 0.4F, 0.0F, 1.0F));      // 0→1 rising
            // Coil is 0 until p = 0.72, then ramps to 1 by p = 1. It overrides the rise pose for
            // every channel it wraps, so the release happens after the rise (done at p = 0.4) has
            // finished.
            float coil = smooth(Mth.m_14036_((p - 0.72F) / 0.28F, 0.0F, 1.0F)); // release at the end
            // Legs: feet planted.
            plantLegs(Mth.m_14179_(rise, 0.1F, -0.35F), Mth.m_14179_(rise, -0.05F, 0.3F));
            torso(Mth.m_14179_(coil, Mth.m_14179_(rise, -0.12F, -0.1F), 0.14F),
                    Mth.m_14179_(rise, Mth.m_14031_(age * 0.23F) * 0.1F, 0.1F),
                    Mth.m_14179_(rise, 0.0F, -0.08F) + w * 0.4F);
            head(Mth.m_14179_(coil, Mth.m_14179_(rise, -0.55F, -0.8F) + w, 0.3F),
                    Mth.m_14179_(rise, Mth.m_14031_(age * 0.55F) * 0.25F, 0.15F),
                    Mth.m_14179_(rise, 0.05F, 0.0F) + w * 0.5F);
            arm(true, Mth.m_14179_(coil, Mth.m_14179_(rise, -2.15F, -2.8F) + w, -0.55F),
                    Mth.m_14179_(rise, 0.15F, 0.0F),
                    Mth.m_14179_(coil, Mth.m_14179_(rise, 0.62F, 0.1F), 0.42F));
            arm(false, Mth.m_14179_(rise, -2.05F, -0.95F) - w,
                    -0.15F, Mth.m_14179_(rise, -0.62F, -0.25F));
        }

        /** Taunting: bow in — bend at the waist. */
        private void targetTauntIn(float p, float age, float rx, float ry) {
            float w = Mth.m_14031_(age * 0.7F) * 0.05F;
            legs(-0.45F, 0.18F, 0.5F, -0.18F);
            torso(0.42F + w, 0.0F, w * 0.6F);
            head(rx + 0.1F, ry, w * 1.5F);
            arm(true, -1.5F, 0.0F, 0.1F);
            arm(false, 0.6F, -0.2F, -0.4F);
        }

        /** The clap — planted legs, hands swept together on the beat. */
        private void targetClap(float inP, float age, float rx, float ry) {
            // The beat is a sine remapped from -1..1 to 0..1. Clap 0.55→0.10 and lift -1.05→-1.15
            // follow it in step.
            float beat = (Mth.m_14031_(age * 1.45F) + 1.0F) * 0.5F; // 0 open … 1 clap
            // The entry blend completes at inP = 0.2. Before that, fan weights the entry arm pose,
            // and the sways are scaled by q so they fade in rather than snapping.
            float q = smooth(Mth.m_14036_(inP * 5.0F, 0.0F, 1.0F)); // enter the clap
            float b = Mth.m_14031_(age * 2.9F) * 0.04F * q;
            legs(0.05F + b, 0.10F, -0.05F + b, -0.10F);
            torso(0.12F * q, Mth.m_14031_(age * 0.24F) * 0.3F * q,
                    Mth.m_14031_(age * 0.24F + 1.1F) * 0.05F);
            head(rx + (-0.20F + beat * 0.1F) * q,
                    ry + Mth.m_14031_(age * 0.19F) * 0.25F * q,
                    Mth.m_14031_(age * 0.38F) * 0.08F * q);
            float lift = -1.05F - 0.10F * beat;            // hands rise with the beat
            float clap = 0.55F - 0.45F * beat;             // inward sweep to clap
            float fan = 1.0F - q;                          // remaining blend from the entry pose
            // At q = 0 this gives -0.34/0.72 on the right and 0.12/-0.6 on the left. These match
            // the rest values that the other phases blend from, so entering the clap has no jump.
            arm(true, lift * q - fan * 0.34F, 0.25F * q, Mth.m_14179_(q, 0.72F, -clap));
            arm(false, lift * q + fan * 0.12F, -0.25F * q, Mth.m_14179_(q, -0.6F, clap));
        }

        /** Flip — a tuck with the arms swinging along. */
        private void targetFlip(float p, float age) {
            // The tuck completes at p = 0.4 and holds for the rest of the flip.
            float q = smooth(Mth.m_14036_(p * 2.5F, 0.0F, 1.0F));    // hop to apex
            float w = Mth.m_14031_(age * 1.3F) * 0.05F;              // gentle mid-air flail
            legs(Mth.m_14179_(q, 0.1F, -1.5F), 0.1F, Mth.m_14179_(q, -0.05F, -1.4F), -0.1F);
            torso(Mth.m_14179_(q, 0.14F, 0.95F) + w, 0.0F, Mth.m_14179_(q, 0.0F, 0.1F) + w * 0.5F);
            head(Mth.m_14179_(q, -0.16F, -0.85F), 0.0F, w);
            arm(true, Mth.m_14179_(q, -0.34F, -1.3F), 0.0F, Mth.m_14179_(q, 0.72F, 0.55F));
            arm(false, Mth.m_14179_(q, 0.12F, -1.25F), 0.0F, Mth.m_14179_(q, -0.6F, -0.55F));
        }

        /** Dash kick — the torso leans forward and the legs swing out in a kick. */
        private void targetDashKick(float p, float age) {
            // The kick pose is reached at p = 0.2. The start values are the rest pose shared by
            // the other phases, so the blend begins without a jump.
            float q = smooth(Mth.m_14036_(p * 5.0F, 0.0F, 1.0F));    // ease into the kick
            float w = Mth.m_14031_(age * 1.9F) * 0.06F;
            torso(Mth.m_14179_(q, 0.14F, 0.95F + w * 0.3F), 0.0F, Mth.m_14179_(q, 0.0F, w * 0.4F));
            head(Mth.m_14179_(q, -0.16F, -1.05F), Mth.m_14179_(q, 0.0F, w * 0.6F), 0.0F);
            arm(true, Mth.m_14179_(q, -0.34F, -0.42F), Mth.m_14179_(q, 0.0F, -0.22F), Mth.m_14179_(q, 0.72F, 1.66F));
            arm(false, Mth.m_14179_(q, 0.12F, -0.42F), Mth.m_14179_(q, 0.0F, 0.22F), Mth.m_14179_(q, -0.6F, -1.66F));
            legs(Mth.m_14179_(q, 0.1F, 1.72F - w * 0.18F), 0.1F, Mth.m_14179_(q, -0.05F, 1.84F + w * 0.18F), -0.1F);
            target[18] = Mth.m_14179_(q, 0.0F, 0.45F);
        }

        /** Sky hold — right arm raised overhead, with a slow drift. */
        private void targetSkyHold(float p, float age, float rx, float ry) {
            // The pose settles by p ≈ 0.33. The wobble terms are already present in the end
            // values, so the drift fades in with e.
            float e = smooth(Mth.m_14036_(p * 3.0F, 0.0F, 1.0F));   // settle into the pose
            float wob = Mth.m_14031_(age * 0.35F);                  // slow drift
            legs(Mth.m_14179_(e, 0.1F, 0.34F + wob * 0.1F), 0.06F,
                    Mth.m_14179_(e, -0.05F, -0.18F - wob * 0.08F), -0.06F);
            torso(Mth.m_14179_(e, 0.14F, -0.08F), wob * 0.05F, wob * 0.03F);
            head(rx + Mth.m_14179_(e, 0.0F, 0.3F), ry - wob * 0.10F, 0.0F);
            arm(true, Mth.m_14179_(e, -0.34F, -2.55F), Mth.m_14179_(e, 0.0F, -0.30F), Mth.m_14179_(e, 0.72F, 0.34F));
            arm(false, Mth.m_14179_(e, 0.12F, -0.45F), 0.0F, Mth.m_14179_(e, -0.6F, -1.05F));
            target[18] = Mth.m_14179_(e, 0.0F, 0.55F + wob * 0.18F);
        }

        /** Sky slash — the right arm swings up and down in a repeating cycle. */
        private void targetSkySlash(float p, float age) {
            // The blend completes at p = 0.25. After that the swing and rise cycle runs at a
            // period of 2π/2.1 ≈ 3 age units.
            float e = smooth(Mth.m_14036_(p * 4.0F, 0.0F, 1.0F));
            float g = age * 2.1F;
            float swing = Mth.m_14031_(g);
            float rise = Mth.m_14089_(g);
            torso(Mth.m_14179_(e, 0.14F, -0.05F + rise * 0.07F), swing * 0.56F, swing * 0.10F);
            head(-0.10F + rise * 0.18F, -swing * 0.42F, swing * 0.06F);
            arm(true, Mth.m_14179_(e, -0.34F, -2.30F + swing * 1.10F), rise * 0.95F, 0.34F);
            arm(false, Mth.m_14179_(e, 0.12F, -0.60F), 0.0F, -1.15F - swing * 0.12F);
            legs(Mth.m_14179_(e, 0.1F, 0.55F + rise * 0.1F), 0.05F,
                    Mth.m_14179_(e, -0.05F, 0.72F - rise * 0.1F), -0.05F);
            target[18] = Mth.m_14179_(e, 0.0F, 0.35F + swing * 0.28F);
        }

        /** Sky fall — a fixed bent pose with a small bob. */
        private void targetSkyFall(float p, float age) {
            float wob = Mth.m_14031_(age * 0.50F) * 0.05F;
            legs(0.30F + wob, 0.08F, -0.15F - wob, -0.08F);
            torso(0.26F, wob * 1.5F, wob * 0.6F);
            head(-0.24F, -wob, 0.0F);
            arm(true, -0.90F, 0.10F, 0.50F);
            arm(false, -0.35F, -0.10F, -0.70F);
            target[18] = 0.45F + Mth.m_14031_(age * 0.80F) * 0.10F;
        }

        /** Frenzy (high): the sword arm sweeps across the body while the torso twists after it. */
        private void targetFrenzyHigh(float p, float age) {
            // The full sweep is reached at p = 0.2. Every twist term is scaled by t, so the frenzy
            // ramps up from the rest pose.
            float t = smooth(Mth.m_14036_(p * 5.0F, 0.0F, 1.0F));
            float g = age * 2.7F;
            float slash = Mth.m_14031_(g);
            float jolt = Mth.m_14089_(g);
            legs(Mth.m_14179_(t, 0.1F, 0.35F + jolt * 0.12F), 0.14F,
                    Mth.m_14179_(t, -0.05F, -0.45F - jolt * 0.12F), -0.14F);
            torso(0.30F * t + jolt * 0.10F, slash * 0.65F * t, slash * 0.10F * t);
            head(-0.45F * t + jolt * 0.25F * t, -slash * 0.45F * t, slash * 0.06F * t);
            // The blade arm sweeps a wide arc across the body.
            arm(true, Mth.m_14179_(t, -0.34F, -2.35F + slash * 0.95F),
                    jolt * 1.05F * t, Mth.m_14179_(t, 0.72F, 0.30F));
            arm(false, Mth.m_14179_(t, 0.12F, -0.75F - jolt * 0.55F), 0.0F,
                    Mth.m_14179_(t, -0.6F, -1.25F));
            target[18] = t * (0.18F + slash * 0.14F);
        }

        /** Frenzy (low): a flailing barrage with a forward-and-back rock; a shake sets in near the end. */
        private void targetFrenzyLow(float p, float age) {
            float t = smooth(Mth.m_14036_(p * 5.0F, 0.0F, 1.0F));
            float g = age * 3.1F;
            float flail = Mth.m_14031_(g);
            float rock = Mth.m_14089_(g);
            // Hand is 0 until p = 0.72 and reaches 1 at p = 1, so the shake only appears in the
            // last 28% of the phase.
            float hand = smooth(Mth.m_14036_((p - 0.72F) / 0.28F, 0.0F, 1.0F)); // ramps in over the last part
            float shake = hand * Mth.m_14031_(age * 9.0F) * 0.30F;
            legs(Mth.m_14179_(t, 0.1F, -0.55F), 0.16F,
                    Mth.m_14179_(t, -0.05F, 0.60F), -0.16F);
            torso(0.85F * t + rock * 0.08F + shake * 0.2F, flail * 0.45F * t, shake * 0.1F);
            head(0.55F * t + rock * 0.15F * t, -flail * 0.35F * t, shake * 0.12F);
            arm(true, Mth.m_14179_(t, -0.34F, 0.15F + flail * 0.85F), rock * 0.90F * t,
                    Mth.m_14179_(t, 0.72F, 0.25F) + shake);
            arm(false, Mth.m_14179_(t, 0.12F, -0.55F), 0.0F,
                    Mth.m_14179_(t, -0.6F, -1.05F - flail * 0.10F));
            // The absolute value makes the flail push this slot up on both sides of the swing.
            target[18] = t * (0.05F + Mth.m_14154_(flail) * 0.12F) - shake * 0.1F;
        }

        /** Point: step in, lean and point with the right arm while looking at the target. */
        private void targetPoint(float p, float age, float rx, float ry) {
            // The point is reached at p ≈ 0.17. The head only follows 60% of the look angles,
            // which keeps the lean readable.
            float q = smooth(Mth.m_14036_(p * 6.0F, 0.0F, 1.0F));
            float w = (Mth.m_14031_(age * 2.2F) + 1.0F) * 0.5F;  // finger-wag
            legs(-0.45F * q, 0.14F, 0.5F * q, -0.14F);
            torso(-0.18F * q, 0.0F, 0.04F * q);
            head(rx * 0.6F - 0.15F * q, ry * 0.6F, 0.08F * q);
            arm(true, Mth.m_14179_(q, -0.34F, -1.45F), 0.1F * q,
                    Mth.m_14179_(q, 0.72F, 0.12F) + w * 0.05F * q);   // point out
            arm(false, Mth.m_14179_(q, 0.12F, -0.55F), 0.55F * q,
                    Mth.m_14179_(q, -0.6F, -0.75F));
        }

        /** Self stab: raise, tilt, press and drive, followed by a decaying shudder. */
        private void targetStab(float inP, float age) {
            // Elapsed time within the phase.
            float pS = inP * BlinkBerserker.Phase.SELF_STAB.duration;

            // Stage windows are in ticks of elapsed phase time: raise 0–8, lay 8–14, jab 16–19,
            // settle 18–23. They overlap at 18–19, so the settle starts while the jab finishes.
            float raise = smooth(Mth.m_14036_(pS / 8.0F, 0.0F, 1.0F));
            float lay = smooth(Mth.m_14036_((pS - 8.0F) / 6.0F, 0.0F, 1.0F));
            float jab = smooth(Mth.m_14036_((pS - 16.0F) / 3.0F, 0.0F, 1.0F));
            float settle = smooth(Mth.m_14036_((pS - 18.0F) / 5.0F, 0.0F, 1.0F));
            // The shudder is a sine decaying by exp(-0.5 per tick). At pS = 20 the envelope is
            // e^-1 ≈ 0.37. It stays at 0 before tick 18 so nothing jumps at the start of the
            // phase.
            float die = pS >= 18.0F
                    ? (float) Math.exp(-(pS - 18.0F) * 0.5F) * Mth.m_14031_((pS - 18.0F) * 2.4F) : 0.0F;

            legs(0.05F, 0.12F, -0.05F, -0.12F);
            torso(-0.12F * jab + 0.27F * settle + die * 0.10F, die * 0.15F, die * 0.06F);
            head(-0.20F * lay, -0.10F * lay + die * 0.20F, 0.12F * lay + die * 0.15F);

            float armX = Mth.m_14179_(raise, -1.45F, -2.86F) + die * 0.06F;
            float armZ = Mth.m_14179_(raise, 0.12F, -0.56F) + 0.54F * jab;
            arm(true, armX, 0.0F, armZ);
            arm(false, -0.25F * lay, 0.0F, -0.45F - 0.15F * settle);

            target[18] = 0.10F * jab;
        }

        /** Stuck pose with a slight wobble; the flag picks a slower, larger wobble. */
        private void targetStuckPose(float inP, float age, boolean die) {
            // The flag doubles the amplitude (0.10 vs 0.05) and roughly halves the rate (1.1 vs
            // 2.3).
            float w = die
                    ? Mth.m_14031_(age * 1.1F) * 0.10F
                    : Mth.m_14031_(age * 2.3F) * 0.05F;

            legs(0.30F + w * 0.5F, 0.10F, -0.20F - w * 0.5F, -0.10F);
            torso(0.15F + w * 0.4F, w * 1.2F, w * 0.6F);
            head(-0.20F + w * 0.6F, w * 0.5F, 0.12F);

            arm(true, -2.8F, 0.0F, -0.02F + w * 0.3F);
            arm(false, -1.05F + w, 0.0F, -1.35F);
        }

        /** Laughing fit: the body heaves back in time with each laugh. */
        private void targetLaugh(float inP, float age) {
            float q = smooth(Mth.m_14036_(inP * 4.0F, 0.0F, 1.0F));
            // The absolute value of the sine gives two positive humps per cycle. Squaring it
            // sharpens each hump into a short crest.
            float f = Mth.m_14154_(Mth.m_14031_(age * 1.55F));   // quick ha-ha contractions
            float flap = f * f * q;                              // 1 at the crest of each ha

            legs(-0.15F + flap * 0.1F, 0.14F, 0.2F, -0.14F);
            torso(0.15F - 0.45F * q - 0.22F * flap,
                    Mth.m_14031_(age * 0.45F) * 0.30F * q,
                    0.05F * Mth.m_14031_(age * 1.30F) * q);
            head(-0.2F - 0.35F * q - 0.15F * flap,
                    Mth.m_14031_(age * 0.6F) * 0.25F * q,
                    0.12F + 0.04F * q + 0.05F * Mth.m_14031_(age * 0.9F) * q);

            arm(true, -2.8F - 0.33F * q - 0.14F * flap, 0.0F,
                    -0.02F + 0.03F * q + 0.04F * flap);
            arm(false, -0.65F - flap * 0.55F, 0.0F, -1.55F);
            target[18] = 0.10F + 0.22F * flap * q;
        }

        /** Unstab: load, then sweep the right arm round while the body and head turn with it. */
        private void targetUnstab(float inP, float age) {
            // Elapsed time within the phase.
            float pS = inP * BlinkBerserker.Phase.UNSTAB.duration;

            // Load runs over ticks 0–6 and sling over 6–14, so they happen one after the other
            // rather than together.
            float load = smooth(Mth.m_14036_(pS / 6.0F, 0.0F, 1.0F));
            float sling = smooth(Mth.m_14036_((pS - 6.0F) / 8.0F, 0.0F, 1.0F));
            legs(-0.25F, 0.12F, 0.3F, -0.12F);
            torso(-0.10F + sling * 0.15F,
                    -0.25F * sling, 0.0F);
            head(-0.55F + sling * 0.20F,
                    -0.35F * sling, 0.16F - 0.06F * sling);

            // The arm starts past overhead at -3.45 and ends at -3.75 once both stages complete.
            float blade_x = -3.45F + 0.15F * load - 0.45F * sling;
            float blade_y = 0.15F - 0.9F * sling;
            float blade_z = -0.45F - 0.55F * load + 0.35F * sling;
            arm(true, blade_x, blade_y, blade_z);
            arm(false, -0.7F * (1.0F - sling) - 0.2F, 0.0F, -1.2F + 0.6F * sling);

            target[18] = 0.10F + 0.15F * load;
        }

        /** Transform: raise the arm and head, with a small tremor that builds before the strike. */
        private void targetTransform(float inP, float age) {
            // Elapsed time within the phase.
            float pS = inP * BlinkBerserker.Phase.TRANSFORM.duration;

            float raise = smooth(Mth.m_14036_(pS / 8.0F, 0.0F, 1.0F));
            // Decays from the moment of the strike on.
            float strike = pS >= 14.0F ? (float) Math.exp(-(pS - 14.0F) * 0.35F) : 0.0F;
            // Tremor before the strike.
            float charge = pS < 14.0F
                    ? Mth.m_14031_(age * 7.5F) * 0.02F
                    * smooth(Mth.m_14036_((pS - 4.0F) / 8.0F, 0.0F, 1.0F)) : 0.0F;

            legs(-0.3F - strike * 0.25F, 0.16F, 0.35F + strike * 0.2F, -0.16F);
            torso(-0.22F * raise + strike * 0.55F + charge, charge * 2.0F, charge * 0.8F);
            head(-0.75F * raise + strike * 0.45F, 0.0F, 0.15F * Mth.m_14031_(age * 0.7F));
            arm(true, -2.45F - 0.6F * raise + strike * 0.35F, 0.05F, 0.18F);
            arm(false, -0.55F - 0.4F * raise, 0.0F, -1.45F);

            target[18] = 0.05F * raise - strike * 0.35F;
        }

        /** Phantom pose: fills the targets from the entity's current pose index. */
        private void targetPhantomPose(BlinkBerserker self, float age) {
            // This phase fills the whole target array from the pose index, rather than calling the
            // per-part setters.
            emotionPose(self.phantomPoseIndex(), age, this.target);
        }

        /** Drinking: look up, bring the bottle to the mouth, gulp, then lower and drop it. */
        private void targetDrink(float inP, float age) {
            float pS = inP * BlinkBerserker.Phase.DRINK.duration;
            float sway = Mth.m_14031_(age * 0.1F);                       // idle sway

            float prime = smooth(Mth.m_14036_(pS / 6.0F, 0.0F, 1.0F));        // head looks up
            float pry = smooth(Mth.m_14036_((pS - 8.0F) / 10.0F, 0.0F, 1.0F)); // arm reaches up
            float lift = smooth(Mth.m_14036_((pS - 18.0F) / 6.0F, 0.0F, 1.0F)); // to the mouth
            // Descend (51–60) starts after the last gulp at 48 has faded by 50.5, so the lean-back
            // pump never bleeds into the lowering.
            float descend = smooth(Mth.m_14036_((pS - 51.0F) / 9.0F, 0.0F, 1.0F)); // coming back up
            float fling = smooth(Mth.m_14036_((pS - 60.0F) / 6.0F, 0.0F, 1.0F)); // arm drops back

            // Four gulps, each a short peak around its beat.
            float pump = 0.0F;
            // Gulp beats in ticks of phase time. Each adds a triangular peak 2.5 ticks wide on
            // either side, reaching 0.55 on its beat. Beats are at least 8 apart, so the peaks
            // never overlap and the clamp below only guards a retuned table.
            int[] gulps = {22, 30, 40, 48};
            for (int g : gulps) {
                float d = Mth.m_14154_(pS - g);
                if (d < 2.5F) {
                    pump += (1.0F - d / 2.5F) * 0.55F;
                }
            }
            pump = Mth.m_14036_(pump, 0.0F, 1.0F);

            float pose = lift * (1.0F - descend);                       // 1 while the bottle is at the mouth
            // Jolt after the drop: ramps in, then decays.
            float fide = (1.0F - fling) * smooth(Mth.m_14036_((pS - 61.0F) / 2.0F, 0.0F, 1.0F))
                    * (float) Math.exp(-Mth.m_14036_(pS - 62.0F, 0.0F, 9.0F) * 0.45F);

            legs(-0.16F - fide * 0.25F, 0.14F, 0.12F + fide * 0.2F, -0.16F);
            // Torso: leans back while drinking, more on each gulp.
            float chug = pose * (0.22F + 0.2F * pump);
            torso(-chug + fide * 0.55F + (1.0F - pose) * 0.06F, sway * 0.10F * (1.0F - pose * 0.6F), sway * 0.06F);
            // Head: tips back to drink, shakes on the jolt.
            float hz = -0.42F * prime - pose * (0.55F + 0.22F * pump);
            float shake = fide * Mth.m_14031_((pS - 61.0F) * 1.6F) * 0.45F;
            head(hz + fide * 0.35F, shake, -sway * 0.10F * (1.0F - fide));

            // Right arm: each stage blends towards its own rotation.
            {
                float rx = -0.34F;
                // The stages blend in order, each from the previous result. Once a later stage
                // reaches 1, it overrides the earlier ones: pry, then lift, then descend, then
                // fling, which returns to the rest value -0.34. Reordering these changes the path
                // the arm takes.
                rx = Mth.m_14179_(pry, rx, -2.62F);
                rx = Mth.m_14179_(lift, rx, -1.30F - pump * 0.1F);
                rx = Mth.m_14179_(descend, rx, -2.55F);
                rx = Mth.m_14179_(fling, rx, -0.34F);
                float rz = 0.30F;
                rz = Mth.m_14179_(pry, rz, 0.16F);
                rz = Mth.m_14179_(lift, rz, 0.46F);
                rz = Mth.m_14179_(descend, rz, 0.16F);
                rz = Mth.m_14179_(fling, rz, 0.30F);
                arm(true, rx, -0.12F * (1.0F - fling), rz);
            }
            // Left arm: comes up while drinking, with a small rubbing motion.
            float idle = pose * Mth.m_14031_((pS - 20.0F) * 0.9F) * 0.12F;
            float gx = 0.12F;
            gx = Mth.m_14179_(lift, gx, -0.48F);
            // Squaring descend makes the left arm lag behind the right on the way down. At descend
            // 0.5 it has only moved 25% of the way.
            gx = Mth.m_14179_(descend * descend, gx, 0.02F);
            gx = Mth.m_14179_(fling, gx, 0.12F);
            arm(false, gx, 0.1F, Mth.m_14179_(pose, -0.3F, -0.62F) + idle);

            target[18] = -pose * 0.12F + fide * 0.45F;
        }
    }

}
