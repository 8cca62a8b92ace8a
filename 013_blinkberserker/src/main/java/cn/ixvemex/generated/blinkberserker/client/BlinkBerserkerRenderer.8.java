package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.util.Mth;

public class BlinkBerserkerRenderer extends MobRenderer<BlinkBerserker, BlinkBerserkerRenderer.BerserkerModel> {

    /** Humanoid model of the berserker; the target* methods fill in the pose targets for each animation phase. */
    static class BerserkerModel extends HumanoidModel<BlinkBerserker> {
        // per-part pose targets, filled by the target* methods
        private final float[] target = new float[21];

        // Procedural normal walk: arm and leg swing follow the limb swing, scaled by how fast she moves,
        // with a slow idle sway kept on target[18].
        private void targetNormalWalk(float limbSwing, float limbSwingAmount, float time, float lookX, float lookY) {
            // Clamping keeps the body lean and bob from growing past their full-walk values when
            // the swing amount is large.
            float walk = Mth.m_14036_(Mth.m_14154_(limbSwingAmount) * 4.0F, 0F, 1F); // 0 idle ... 1 at full walk amplitude
            // Taking the absolute value gives two dips per stride, one for each footstep, instead
            // of one.
            float bounce = Mth.m_14154_(Mth.m_14031_(limbSwing));     // two low points per cycle = the stride's per-step dip
            torso(0.04F * walk, Mth.m_14031_(limbSwing) * 0.05F * walk, 0F);
            head(lookX - 0.04F, lookY, 0F);
            // Adding pi puts the right arm in opposite phase to the left arm and to the right leg,
            // so the swing is contralateral.
            arm(true,  0.10F + Mth.m_14031_(limbSwing + 3.1415927F) * 0.42F * limbSwingAmount, 0F,  0.22F);
            arm(false, 0.10F + Mth.m_14031_(limbSwing)              * 0.46F * limbSwingAmount, 0F, -0.22F);
            legs(Mth.m_14031_(limbSwing) * 0.62F * limbSwingAmount,  0.05F * walk,
                 Mth.m_14031_(limbSwing + 3.1415927F) * 0.62F * limbSwingAmount, -0.05F * walk);
            // Only the positive half of each sine is kept, so each foot lifts on its own half of
            // the cycle and is 0 for the other half.
            target[19] = Math.max(0F, Mth.m_14031_(limbSwing)) * 0.50F * walk;
            target[20] = Math.max(0F, Mth.m_14031_(limbSwing + 3.1415927F)) * 0.50F * walk;
            // The sway term is not scaled by walk, so it keeps moving while standing still.
            target[18] = 0.10F * bounce * walk + 0.04F * Mth.m_14031_(time * 0.14F); // stride bob + idle sway
        }

        private void targetPerformWave(float t, float time, float lookX, float lookY) {
            // t is the fraction of the phase that has elapsed. Multiplying by the phase duration
            // turns it back into ticks, so the fixed tick thresholds below hold even if t runs 0
            // to 1 over any length.
            float e = t * BlinkBerserker.Phase.PERFORM_WAVE.duration;
            float raise = smooth(Mth.m_14036_(e / 7F, 0F, 1F));          // arm goes up
            float down = smooth(Mth.m_14036_((e - 40F) / 10F, 0F, 1F));  // arm comes back down
            // The arm is fully raised between ticks 7 and 26, then raised falls back to 0 by tick
            // 32. Curl and sway are scaled by it, so they have stopped before the arm lowers at
            // tick 40.
            float raised = raise * (1F - smooth(Mth.m_14036_((e - 26F) / 6F, 0F, 1F)));
            // The clamp holds the sine argument between 0 and 18 * 1.05. That leaves the wrist
            // flick still at tick 8 and frozen at its tick-26 value afterwards, where raised has
            // already silenced it.
            float curl = Mth.m_14031_(Mth.m_14036_(e - 8F, 0F, 18F) * 1.05F) * 0.62F * raised;
            // big outward-up sweep of the right arm with a wrist flick while it is raised
            arm(true,  Mth.m_14179_(down, Mth.m_14179_(raise, -0.34F, -2.15F), -2.55F), Mth.m_14179_(down, 0.15F, 0F), Mth.m_14179_(down, Mth.m_14179_(raise, 0.3F, 0.62F) + curl, 0.2F));
            arm(false, Mth.m_14179_(raise * (1F - down), 0.1F, -0.3F), 0F, Mth.m_14179_(raise * (1F - down), -0.24F, -0.85F));
            torso(0.02F + raise * 0.05F * (1F - down), Mth.m_14031_(e * 0.25F) * 0.06F * raised, -curl * 0.10F);
            head(lookX + Mth.m_14179_(raise, 0F, -0.25F) + down * -0.3F, lookY + Mth.m_14031_(e * 0.5F) * 0.1F * raised, curl * 0.08F);
            legs(0.06F, 0.1F, -0.06F, -0.1F);
            // This bob is negative while the arm is up and becomes positive once down starts. It
            // stays at 0.30 after tick 50, because raise * (1 - down) is then 0.
            target[18] = raise * (1F - down) * -0.25F + down * 0.30F;
        }

        private void targetPerformPresent(float t, float time, float lookX, float lookY) {
            float breathe = Mth.m_14031_(time * 0.16F);
            torso(0.03F, Mth.m_14031_(time * 0.22F) * 0.08F, breathe * 0.03F);
            head(lookX - 0.14F, lookY, 0.1F + breathe * 0.03F);
            // right arm relaxed, left arm held out in front
            arm(true,  0.16F, 0F, 0.34F);
            arm(false, -1.05F + breathe * 0.06F, -0.45F, -0.9F);
            legs(0.1F, 0.06F, -0.12F, -0.06F);
            target[18] = 0.05F + breathe * 0.04F;
        }

        private void targetFarewellWave(float t, float time, float lookX, float lookY) {
            float e = t * BlinkBerserker.Phase.FAREWELL_WAVE.duration;
            float raise = smooth(Mth.m_14036_(e / 6F, 0F, 1F));
            // The curl runs between ticks 5 and 31, and the curtsy starts at tick 30. Both can be
            // partly active around tick 30.
            float curl = Mth.m_14031_(Mth.m_14036_(e - 5F, 0F, 26F) * 0.95F) * 0.7F * raise;
            float curtsy = smooth(Mth.m_14036_((e - 30F) / 6F, 0F, 1F));
            arm(true,  Mth.m_14179_(raise, 0.1F, -2.35F), Mth.m_14179_(raise, 0F, 0.3F), Mth.m_14179_(raise, 0.24F, 0.85F) + curl);
            arm(false, 0.12F - curtsy * 0.25F, 0F, -0.3F);
            torso(0.02F - curtsy * 0.3F, Mth.m_14031_(e * 0.22F) * 0.1F, curl * 0.12F);
            head(lookX + raise * 0.15F - curtsy * 0.45F, lookY + Mth.m_14031_(e * 0.5F) * 0.12F, -curl * 0.10F);
            legs(0.10F + curtsy * 0.35F, 0.12F, -0.10F - curtsy * 0.35F, -0.12F);
            target[19] = curtsy * 0.20F;
            target[20] = curtsy * 0.20F;
            // Raise and curtsy both push this down, so the bob reaches about -0.70 when both are
            // fully applied.
            target[18] = -raise * 0.15F - curtsy * 0.55F;
        }

        private void targetFarewellFly(float t, float time) {
            float e = t * BlinkBerserker.Phase.FAREWELL_FLY.duration;
            float lift = smooth(Mth.m_14036_(e / 8F, 0F, 1F));
            // The flutter runs on the time argument, not on the phase tick e, so it keeps going
            // after lift has reached 1.
            float tuck = Mth.m_14031_(time * 0.85F); // quick flutter
            // body pitches forward into the dive, arms and legs stream out behind
            torso(lift * 1.15F, 0F, 0F);
            head(-0.55F * lift, 0F, 0F);
            float flap = 0.06F * tuck;
            // Both arms share the same base pitch, and flap is added to one and subtracted from
            // the other, so they move in opposition.
            arm(true,  Mth.m_14179_(lift, 0.2F, 1.85F) + flap, 0F,  0.55F * lift);
            arm(false, Mth.m_14179_(lift, 0.2F, 1.85F) - flap, 0F, -0.55F * lift);
            legs(Mth.m_14179_(lift, 0.1F, 0.85F) + tuck * 0.12F, 0.18F * lift, Mth.m_14179_(lift, -0.1F, 0.95F) - tuck * 0.12F, -0.18F * lift);
            target[18] = lift * 0.30F + tuck * 0.08F;
        }

        private void targetFarewellBall(float t, float time) {
            float e = t * BlinkBerserker.Phase.FAREWELL_CHARGE.duration;
            // The pose is fully folded after 4 ticks and then held, with only the wobble changing.
            float warp = smooth(Mth.m_14036_(e / 4F, 0F, 1F));
            float wob = Mth.m_14031_(e * 1.6F) * 0.05F * warp;
            // curls up into a ball: body and head folded forward, arms wrapped round, knees drawn up, with a small wobble
            torso(warp * 1.35F, 0F, wob);
            head(warp * 0.95F, 0F, warp * 0.15F);
            arm(true,  Mth.m_14179_(warp, 0.1F, -2.3F), warp * 0.55F, warp * 0.65F);
            arm(false, Mth.m_14179_(warp, 0.1F, -2.3F), -warp * 0.55F, -warp * 0.65F);
            // The wobble is added to one leg and taken from the other, so the two knees rock
            // against each other instead of moving together.
            legs(warp * 2.10F + wob, 0.28F * warp, warp * 2.10F - wob, -0.28F * warp);
            target[19] = warp * 1.30F;
            target[20] = warp * 1.30F;
            target[18] = -warp * 1.2F;
        }

        /** FAREWELL_SCARE: snaps back with the head tilted, both arms thrown up and a shiver on top. */
        private void targetFarewellScare(float t, float time, float lookX, float lookY) {
            float e = t * BlinkBerserker.Phase.FAREWELL_SCARE.duration;
            // The pose is fully in place after 3 ticks. The target[18] sine further down is not
            // scaled by ball, so it moves from tick 0.
            float ball = smooth(Mth.m_14036_(e / 3F, 0F, 1F));
            float jitter = Mth.m_14031_(e * 1.9F) * 0.05F * ball; // a scared shiver
            // The torso yaw follows a quarter of lookY, while the head takes the full lookY.
            torso(-ball * 0.35F, lookY * 0.25F, ball * 0.12F + jitter);
            head(lookX - ball * 0.30F, lookY, ball * 1.15F);
            arm(true,  Mth.m_14179_(ball, 0.1F, -2.45F) + jitter, 0.35F * ball, 1.15F * ball);
            arm(false, Mth.m_14179_(ball, 0.1F, -2.45F) - jitter, -0.35F * ball, -1.15F * ball);
            legs(0.25F * ball, 0.20F * ball, -0.25F * ball, -0.20F * ball);
            target[18] = ball * 0.25F + Mth.m_14031_(e * 0.9F) * 0.05F;
        }

        /** Lying still in the coffin: fixed pose with a faint breathing sway. */
        private void targetCoffinLie(float time) {
            legs(0.05F, 0.09F, 0.05F, -0.09F);
            torso(0F, 0F, 0F);
            head(0.12F, 0.15F, 0.25F);
            arm(true, -1.10F, 0F, 0.25F);
            arm(false, -0.9F, 0F, -0.35F);
            // The sway stays between 0 and 0.04, so target[18] never goes below 0 while lying.
            target[18] = 0.02F + 0.02F * Mth.m_14031_(time * 0.3F);
        }

        /** Bursting out of the coffin in five stages, each blended over its own span of ticks:
         *   0-8 sit up, 8-14 stand, 14-19 crouch, 19-24 reach, after 24 settle. */
        private void targetCoffinBurst(float t, float time) {
            float e = t * BlinkBerserker.Phase.COFFIN_BURST.duration;
            float sit = smooth(Mth.m_14036_(e / 8F, 0F, 1F));
            float stand = smooth(Mth.m_14036_((e - 8F) / 6F, 0F, 1F));
            float crouch = smooth(Mth.m_14036_((e - 14F) / 5F, 0F, 1F));
            float reach = smooth(Mth.m_14036_((e - 19F) / 5F, 0F, 1F));
            float settle = smooth(Mth.m_14036_((e - 24F) / 7F, 0F, 1F));
            // The chained ranges share their boundary values. For example, the sit stage ends at
            // -1.15 and the stand stage starts at -1.15, so the knee never jumps when e crosses 8,
            // 14, 19 or 24. Any change to one endpoint must be matched in the neighbouring stage.
            float knee = e < 8F ? Mth.m_14179_(sit, 0.05F, -1.15F)
                    : e < 14F ? Mth.m_14179_(stand, -1.15F, 0.02F)
                    : e < 19F ? Mth.m_14179_(crouch, 0.02F, -0.85F)
                    : e < 24F ? Mth.m_14179_(reach, -0.85F, -0.45F)
                    : Mth.m_14179_(settle, -0.45F, 0.04F);
            legs(knee, 0.1F, knee * 0.85F, -0.1F);
            // This uses the same stage boundaries as the knee, and each stage's start value equals
            // the previous stage's end value. Keep the pairs in step when retuning.
            float armPitch = e < 8F ? Mth.m_14179_(sit, -1.1F, 0.55F)
                    : e < 14F ? Mth.m_14179_(stand, 0.55F, 0.35F)
                    : e < 19F ? Mth.m_14179_(crouch, 0.35F, -2.35F)
                    : e < 24F ? Mth.m_14179_(reach, -2.35F, -1.05F)
                    : Mth.m_14179_(settle, -1.05F, 0.15F);
            float armRoll = e < 8F ? Mth.m_14179_(sit, 0.25F, 0.6F)
                    : e < 14F ? Mth.m_14179_(stand, 0.6F, 0.3F)
                    : e < 19F ? Mth.m_14179_(crouch, 0.3F, 1.05F)
                    : e < 24F ? Mth.m_14179_(reach, 1.05F, 0.55F)
                    : Mth.m_14179_(settle, 0.55F, 0.25F);
            arm(true, armPitch, 0.08F, armRoll);
            arm(false, armPitch - 0.15F, -0.08F, -armRoll);
            float torsoPitch = e < 8F ? Mth.m_14179_(sit, 0F, 0.35F)
                    : e < 14F ? Mth.m_14179_(stand, 0.35F, -0.05F)
                    : e < 19F ? Mth.m_14179_(crouch, -0.05F, -0.25F)
                    : e < 24F ? Mth.m_14179_(reach, -0.25F, 0.28F)
                    : Mth.m_14179_(settle, 0.28F, 0.06F);
            torso(torsoPitch, 0F, 0.05F * Mth.m_14031_(e * 0.8F) * (1F - settle));
            // Only three stages are used here. The stand blend already reaches 1 by tick 14 and
            // then holds -0.28 until tick 24.
            float headPitch = e < 8F ? Mth.m_14179_(sit, 0.12F, -0.42F)
                    : e < 24F ? Mth.m_14179_(stand, -0.42F, -0.28F)
                    : Mth.m_14179_(settle, -0.28F, -0.05F);
            // after the reach the head sways from side to side
            head(headPitch, e > 24F ? 0.45F * Mth.m_14031_((e - 24F) * 0.5F) : 0F, 0.08F);
            // Before tick 14 this rises with stand, and it is 0 from 14 to 24. The dip after 24 is
            // weighted by (1 - settle), so it fades out as the settle blend completes.
            float bob = e < 14F ? 0.1F * stand
                    : e < 24F ? 0F
                    : -0.14F * (1F - settle) * smooth(Mth.m_14036_((e - 24F) / 2F, 0F, 1F));
            target[18] = bob;
        }

        /** Coffin dance: five moves of 60 ticks each, all timed to the same beat; the head turns toward the viewer. */
        private void targetGirlDance(float t, float time, BlinkBerserker entity) {
            float e = t * BlinkBerserker.Phase.COFFIN_DANCE.duration;
            // One beat is 10 ticks, since sin(beat) completes a full period every 20 ticks. That
            // means each 60-tick move spans exactly three full sine cycles, so every move starts
            // and ends on the same phase.
            float beat = e * 0.1F * 3.1415927F;
            float bounce = Mth.m_14154_(Mth.m_14031_(beat));
            float step = Mth.m_14031_(beat * 0.5F);
            float look = headYawToViewer(entity);
            // The move index is capped at 4, so any tick past 240 stays in the default branch
            // rather than running off the end. With a duration shorter than 300, the later moves
            // are simply never reached.
            int move = Mth.m_14045_((int) (e / 60F), 0, 4);
            // p is the tick offset inside the current 60-tick move. For example, e = 135 gives
            // move 2 and p = 15. Every per-move threshold below, such as 40 or 52, is measured
            // against p, not e.
            float p = e - move * 60F; // ticks into the current move
            float liftR = 0F;
            float liftL = 0F;
            // This is a default that only moves 1 and 3 keep. Cases 0 and the default branch
            // overwrite target[18] with their own value.
            target[18] = 0.06F + 0.1F * bounce;
            switch (move) {
                case 0: {
                    // arms overhead, leaning forward while the legs kick back one after the other
                    float lean = smooth(Mth.m_14036_(p / 16F, 0F, 1F));
                    // The last 8 ticks of the move blend the arms and head into a pose that leads
                    // into move 1.
                    float finish = smooth(Mth.m_14036_((p - 52F) / 8F, 0F, 1F));
                    float tilt = lean * (1F - 0.45F * finish);
                    // The kick hands over from the right leg to the left between p = 30 and 40.
                    // backR and backL always add up to lean.
                    float swap = smooth(Mth.m_14036_((p - 30F) / 10F, 0F, 1F));
                    float backR = (1F - swap) * lean;
                    float backL = swap * lean;
                    float drift = 0.05F * Mth.m_14031_(p * 0.16F);
                    arm(true, Mth.m_14179_(finish, -2.82F + drift, -1.95F), 0.1F * lean, Mth.m_14179_(finish, -0.14F, 0.62F));
                    arm(false, Mth.m_14179_(finish, -2.7F - drift, -2.45F), -0.1F * lean, Mth.m_14179_(finish, 0.12F, -0.4F));
                    torso(0.52F * tilt, 0.16F * Mth.m_14031_(p * 0.09F) * lean, 0F);
                    head(Mth.m_14179_(finish, 0.4F * tilt, -0.08F), finish * look, 0.14F * finish);
                    legs(0.92F * backR + 0.02F, 0.1F + 0.16F * backR, 0.92F * backL + 0.02F, -0.1F - 0.16F * backL);
                    liftR = 0.18F * backR;
                    liftL = 0.18F * backL;
                    target[18] = 0.12F * lean;
                    break;
                }
                case 1: {
                    // alternating punches upward, ending with both arms flung out
                    float punchR = Math.max(0F, Mth.m_14031_(beat));
                    float punchL = Math.max(0F, -Mth.m_14031_(beat));
                    float flourish = smooth(Mth.m_14036_((p - 50F) / 10F, 0F, 1F));
                    float swingR = punchR * (1F - flourish);
                    float swingL = punchL * (1F - flourish);
                    arm(true, Mth.m_14179_(flourish, -0.7F - 1.25F * swingR, -2.15F), 0.1F * swingR,
                            Mth.m_14179_(flourish, 0.3F - 0.3F * swingR, 1.25F));
                    arm(false, Mth.m_14179_(flourish, -0.7F - 1.25F * swingL, -2.15F), -0.1F * swingL,
                            Mth.m_14179_(flourish, -0.3F + 0.3F * swingL, -1.25F));
                    torso(0.1F, 0.45F * (swingR - swingL) + 0.2F * step, 0.2F * step);
                    head(-0.05F, Mth.m_14179_(0.45F, 0.3F * (swingL - swingR), look), 0.15F * step);
                    legs(-0.5F * swingR + 0.05F * bounce, 0.08F, -0.5F * swingL + 0.05F * bounce, -0.08F);
                    liftR = 0.14F * swingR;
                    liftL = 0.14F * swingL;
                    break;
                }
                case 2: {
                    // arms held wide, then pulsing overhead, then a one-legged balance pose from tick 40
                    if (p < 18F) {
                        arm(true, -2.1F, 0.25F, 1.1F);
                        arm(false, -2.1F, -0.25F, -1.1F);
                    } else if (p < 40F) {
                        float pulse = 0.14F * Mth.m_14031_(beat * 2F);
                        arm(true, -2.8F + pulse, 0.3F, -0.42F - pulse);
                        arm(false, -2.8F - pulse, -0.3F, 0.42F + pulse);
                    } else {
                        arm(true, -1.95F, 0.3F, -0.38F);
                        arm(false, -0.55F, 0F, 1.05F);
                    }
                    float balance = smooth(Mth.m_14036_((p - 40F) / 6F, 0F, 1F));
                    torso(-0.05F - 0.05F * bounce, balance * 0.18F, balance * 0.12F);
                    head(-0.25F + balance * 0.1F, p < 40F ? 0.2F * step : Mth.m_14179_(0.3F, 0F, look), balance * 0.18F);
                    // Below 40, balance is 0, so the torso and head terms that use it have no
                    // effect there.
                    if (p >= 40F) {
                        legs(-0.55F * balance, 0.1F, 0.06F, -0.1F);
                        liftR = 0.2F * balance;
                    } else {
                        legs(-0.16F * Math.max(0F, step), 0.06F, -0.16F * Math.max(0F, -step), -0.06F);
                        liftL = 0.1F * Math.max(0F, -step);
                    }
                    break;
                }
                case 3: {
                    // both arms pump up and down together while the feet step in turn
                    float up = Math.max(0F, Mth.m_14031_(beat));
                    float mid = Math.max(0F, -Mth.m_14031_(beat));
                    arm(true, -1.05F - 1.45F * up - 0.75F * mid, 0.3F * up, 0.85F - 0.8F * up - 0.78F * mid);
                    arm(false, -1.05F - 1.45F * up - 0.75F * mid, -0.3F * up, -0.85F + 0.8F * up + 0.78F * mid);
                    torso(0.12F + 0.06F * bounce, 0.2F * (up - mid), 0.08F * step);
                    head(0.05F + 0.08F * (up + mid), Mth.m_14179_(0.5F, 0.25F * step, look), 0.1F * step);
                    // stepR uses the opposite half of the sine from up, so the right foot steps
                    // while the arms are at their lower point.
                    float stepR = Math.max(0F, -Mth.m_14031_(beat));
                    float stepL = Math.max(0F, Mth.m_14031_(beat));
                    legs(-0.65F * stepR, 0.1F, -0.65F * stepL, -0.1F);
                    liftR = 0.2F * stepR;
                    liftL = 0.2F * stepL;
                    break;
                }
                default: {
                    // arms open and close on the beat, then rise into the closing pose from tick 40
                    float open = Math.max(0F, Mth.m_14031_(beat));
                    float close = Math.max(0F, -Mth.m_14031_(beat));
                    float ending = smooth(Mth.m_14036_((p - 40F) / 8F, 0F, 1F));
                    // spread fades to 0 as ending reaches 1, so the beat no longer moves the arms
                    // or legs in the closing pose.
                    float spread = open * (1F - ending);
                    float armRPitch = Mth.m_14179_(ending, Mth.m_14179_(spread, -0.2F, -2.6F), -2.55F);
                    float armRRoll = Mth.m_14179_(ending, Mth.m_14179_(spread, 0.1F, 1.3F), 0.3F);
                    arm(true, armRPitch, 0.22F * ending, armRRoll);
                    arm(false, Mth.m_14179_(ending, Mth.m_14179_(spread, -0.2F, -2.6F), -2.55F), -0.22F * ending,
                            Mth.m_14179_(ending, Mth.m_14179_(spread, -0.1F, -1.3F), -0.3F));
                    torso(0.06F * ending - 0.06F * spread, -0.22F * ending, 0.3F * ending);
                    head(-0.12F * ending - 0.1F * spread,
                            Mth.m_14179_(0.6F, 0.2F * (open - close),
                                    ending * 0.8F * look + (1F - ending * 0.8F) * 0.2F * (open - close)),
                            -0.45F * ending + 0.15F * ending * Mth.m_14031_((p - 40F) * 0.6F));
                    legs(Mth.m_14179_(ending, -0.12F * close, 0.02F),
                            Mth.m_14179_(spread, 0.04F, 0.34F) * (1F - ending),
                            Mth.m_14179_(ending, -0.12F * close, -0.42F * ending + 0.05F),
                            -Mth.m_14179_(spread, 0.04F, 0.34F) * (1F - ending) - 0.18F * ending);
                    liftR = 0.22F * spread;
                    liftL = 0.22F * spread;
                    // When ending reaches 1, this replaces the beat-driven bob with a fixed 0.05.
                    target[18] = Mth.m_14179_(ending, 0.08F + 0.14F * open, 0.05F);
                    break;
                }
            }
            // The lift values start at 0 for every move, so a leg that a move never lifts drops
            // back to 0 instead of holding the last move's value.
            target[19] = liftR;
            target[20] = liftL;
        }
    }
}
