package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.entity.BlinkBerserker;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.util.Mth;

/**
 * Entity renderer for BlinkBerserker. Every pose is built by the target* methods in the nested
 * BerserkerModel.
 */
public class BlinkBerserkerRenderer extends MobRenderer<BlinkBerserker, BlinkBerserkerRenderer.BerserkerModel> {

    /**
     * Each target* method runs as chained phases. Each phase lerps from the value the previous
     * phase left to a new key value, so the final pose is only written once the last phase has
     * run. Every method ends by calling torso, arm(true), arm(false), head and legs, then writes
     * target[18].
     */
    static class BerserkerModel extends HumanoidModel<BlinkBerserker> {
        // Pose targets filled in by the target* methods; index 18 holds the vertical body offset.
        private final float[] target = new float[21];

        /**
         * Smash has three phases. Rise covers p 0 to 0.30, launch covers 0.30 to 0.56 and strike
         * covers 0.56 to 0.90. Past 0.90 every weight is 1, so the pose holds at the strike
         * values.
         */
        private void targetSmash(float p, float age) {
            // This small sine sway keeps the held pose from looking frozen. It is fed into the
            // rise target, the torso twist and the head. An amplitude of 0.05 keeps it within a
            // few hundredths of a radian-scale value.
            float sway = Mth.m_14031_(age * 1.25F) * 0.05F;
            float rise = BlinkBerserkerRenderer.smooth(ramp(p, 0.0F, 0.30F));
            float rightArm = Mth.m_14179_(rise, 0.16F, -0.60F + sway);
            float leftArm = Mth.m_14179_(rise, -0.30F, 0.15F);
            float rightHand = Mth.m_14179_(rise, 0.65F, -3.05F);
            float leftHand = Mth.m_14179_(rise, -0.75F, -0.15F);
            float spread = Mth.m_14179_(rise, 0.80F, 0.25F);
            float tuck = Mth.m_14179_(rise, -0.85F, -1.60F);
            float head = Mth.m_14179_(rise, -0.30F, -0.85F);
            float rightLeg = Mth.m_14179_(rise, -0.85F, -0.65F);
            float leftLeg = Mth.m_14179_(rise, 0.65F, 0.55F);
            float rootY = Mth.m_14179_(rise, 0.0F, 1.15F);
            // The launch phase begins exactly where rise ends at 0.30, so no frame is left between
            // phases. The values from rise carry straight in as its start points. Cubic easing
            // suits a sharper move than smooth.
            float launch = cubic(ramp(p, 0.30F, 0.56F));
            rightArm = Mth.m_14179_(launch, rightArm, 1.00F);
            leftArm = Mth.m_14179_(launch, leftArm, -0.25F);
            rightHand = Mth.m_14179_(launch, rightHand, 1.65F);
            leftHand = Mth.m_14179_(launch, leftHand, 0.20F);
            spread = Mth.m_14179_(launch, spread, 0.05F);
            tuck = Mth.m_14179_(launch, tuck, 1.05F);
            head = Mth.m_14179_(launch, head, 0.65F);
            rightLeg = Mth.m_14179_(launch, rightLeg, -1.35F);
            leftLeg = Mth.m_14179_(launch, leftLeg, 1.05F);
            rootY = Mth.m_14179_(launch, rootY, -1.45F);
            float strike = BlinkBerserkerRenderer.smooth(ramp(p, 0.56F, 0.90F));
            torso(Mth.m_14179_(strike, rightArm, 0.40F), Mth.m_14179_(strike, leftArm, -0.10F), sway);
            arm(true, Mth.m_14179_(strike, rightHand, 0.90F), Mth.m_14179_(strike, leftHand, 0.10F), Mth.m_14179_(strike, spread, 0.30F));
            // The start values 0.45 and -0.95 here are constants rather than earlier phase
            // outputs. This arm's second and third channels therefore jump straight to the strike
            // blend and ignore rise and launch.
            arm(false, Mth.m_14179_(strike, tuck, 0.55F), Mth.m_14179_(strike, 0.45F, -0.10F), Mth.m_14179_(strike, -0.95F, 0.35F));
            head(Mth.m_14179_(strike, head, 0.30F), Mth.m_14179_(strike, -0.10F, 0.05F), sway * 2.5F);
            legs(Mth.m_14179_(strike, rightLeg, -0.95F), 0.12F, Mth.m_14179_(strike, leftLeg, 0.70F), -0.12F);
            // Index 18 is the vertical body offset named in the field comment. At p = 0.45 the
            // offset is midway through launch, between 1.15 and -1.45.
            target[18] = Mth.m_14179_(strike, rootY, -0.15F);
        }

        /**
         * Cleave phases run as draw over 0 to 0.30, meet over 0.30 to 0.46 and cut over 0.46 to
         * 0.85. The short meet window of 0.16 gives a quick snap.
         */
        private void targetCleave(float p, float age) {
            float spin = Mth.m_14031_(age * 1.45F) * 0.04F;
            float draw = BlinkBerserkerRenderer.smooth(ramp(p, 0.0F, 0.30F));
            float rightArm = Mth.m_14179_(draw, 0.16F, 0.10F + spin);
            float leftArm = Mth.m_14179_(draw, -0.30F, -1.20F);
            float rightHand = Mth.m_14179_(draw, 0.65F, -2.75F);
            float leftHand = Mth.m_14179_(draw, -0.75F, -0.25F);
            float spread = Mth.m_14179_(draw, 0.80F, 1.25F);
            float tuck = Mth.m_14179_(draw, -0.85F, -0.75F);
            float head = Mth.m_14179_(draw, -0.30F, -0.50F);
            float lookX = Mth.m_14179_(draw, 0.10F, -0.70F);
            float rightLeg = Mth.m_14179_(draw, -0.85F, -0.55F);
            float leftLeg = Mth.m_14179_(draw, 0.65F, 0.55F);
            float rootY = Mth.m_14179_(draw, 0.0F, -1.0F);
            float meet = cubic(ramp(p, 0.30F, 0.46F));
            rightArm = Mth.m_14179_(meet, rightArm, 0.78F);
            leftArm = Mth.m_14179_(meet, leftArm, 0.95F);
            rightHand = Mth.m_14179_(meet, rightHand, 0.70F);
            leftHand = Mth.m_14179_(meet, leftHand, 1.05F);
            spread = Mth.m_14179_(meet, spread, -0.75F);
            tuck = Mth.m_14179_(meet, tuck, 1.20F);
            head = Mth.m_14179_(meet, head, 0.65F);
            lookX = Mth.m_14179_(meet, lookX, 0.45F);
            rightLeg = Mth.m_14179_(meet, rightLeg, -1.25F);
            leftLeg = Mth.m_14179_(meet, leftLeg, 1.10F);
            rootY = Mth.m_14179_(meet, rootY, 0.60F);
            float cut = BlinkBerserkerRenderer.smooth(ramp(p, 0.46F, 0.85F));
            torso(Mth.m_14179_(cut, rightArm, 0.30F), Mth.m_14179_(cut, leftArm, 0.25F), spin);
            arm(true, Mth.m_14179_(cut, rightHand, 0.15F), Mth.m_14179_(cut, leftHand, 0.50F), Mth.m_14179_(cut, spread, -0.15F));
            // The -0.20 passed here is fixed for every p, so that channel does not animate during
            // the cleave.
            arm(false, Mth.m_14179_(cut, tuck, 0.35F), -0.20F, Mth.m_14179_(cut, 0.55F, 0.20F));
            head(Mth.m_14179_(cut, head, 0.25F), Mth.m_14179_(cut, lookX, 0.10F), spin * 2.0F);
            legs(Mth.m_14179_(cut, rightLeg, -0.55F), 0.12F, Mth.m_14179_(cut, leftLeg, 0.55F), -0.12F);
            target[18] = Mth.m_14179_(cut, rootY, -0.05F);
        }

        /**
         * Horizon phases run as turn over 0 to 0.30, spin over 0.30 to 0.46 and cut over 0.46 to
         * 0.82. Lift is a separate channel used only by the left arm's second argument.
         */
        private void targetHorizon(float p, float age) {
            float sway = Mth.m_14031_(age * 1.35F) * 0.04F;
            float turn = BlinkBerserkerRenderer.smooth(ramp(p, 0.0F, 0.30F));
            float rightArm = Mth.m_14179_(turn, 0.16F, 0.10F + sway);
            float leftArm = Mth.m_14179_(turn, -0.30F, -1.95F);
            float rightHand = Mth.m_14179_(turn, 0.65F, -1.55F);
            float leftHand = Mth.m_14179_(turn, -0.75F, -1.65F);
            float spread = Mth.m_14179_(turn, 0.80F, 0.35F);
            float tuck = Mth.m_14179_(turn, -0.85F, -1.05F);
            float lift = Mth.m_14179_(turn, 0.45F, 0.70F);
            float head = Mth.m_14179_(turn, -0.30F, 0.15F);
            float lookX = Mth.m_14179_(turn, 0.10F, -1.10F);
            float rightLeg = Mth.m_14179_(turn, -0.85F, -0.45F);
            float leftLeg = Mth.m_14179_(turn, 0.65F, 0.60F);
            float rootY = Mth.m_14179_(turn, 0.0F, -1.35F);
            float spin = cubic(ramp(p, 0.30F, 0.46F));
            rightArm = Mth.m_14179_(spin, rightArm, 0.25F);
            leftArm = Mth.m_14179_(spin, leftArm, 1.70F);
            rightHand = Mth.m_14179_(spin, rightHand, -1.65F);
            leftHand = Mth.m_14179_(spin, leftHand, 1.50F);
            spread = Mth.m_14179_(spin, spread, 0.15F);
            tuck = Mth.m_14179_(spin, tuck, 0.75F);
            lift = Mth.m_14179_(spin, lift, -0.70F);
            head = Mth.m_14179_(spin, head, 0.45F);
            lookX = Mth.m_14179_(spin, lookX, 0.80F);
            rightLeg = Mth.m_14179_(spin, rightLeg, 1.05F);
            leftLeg = Mth.m_14179_(spin, leftLeg, -0.88F);
            rootY = Mth.m_14179_(spin, rootY, -0.45F);
            float cut = BlinkBerserkerRenderer.smooth(ramp(p, 0.46F, 0.82F));
            torso(Mth.m_14179_(cut, rightArm, 0.05F), Mth.m_14179_(cut, leftArm, 0.35F), sway);
            arm(true, Mth.m_14179_(cut, rightHand, -0.70F), Mth.m_14179_(cut, leftHand, -0.35F), Mth.m_14179_(cut, spread, 0.45F));
            // The third argument is a fixed -0.50, so the left arm's spread does not follow the
            // phases.
            arm(false, Mth.m_14179_(cut, tuck, -0.25F), Mth.m_14179_(cut, lift, 0.25F), -0.50F);
            head(Mth.m_14179_(cut, head, 0.05F), Mth.m_14179_(cut, lookX, 0.00F), sway * 2.0F);
            legs(Mth.m_14179_(cut, rightLeg, -0.45F), 0.12F, Mth.m_14179_(cut, leftLeg, 0.50F), -0.12F);
            target[18] = Mth.m_14179_(cut, rootY, -0.60F);
        }

        /**
         * Ripper phases run as reach over 0 to 0.34, grab over 0.34 to 0.50 and clamp over 0.50 to
         * 0.88. Turn is the only extra channel, and it ends in the torso's third argument instead
         * of sway.
         */
        private void targetRipper(float p, float age) {
            float tremble = Mth.m_14031_(age * 1.40F) * 0.035F;
            float reach = BlinkBerserkerRenderer.smooth(ramp(p, 0.0F, 0.34F));
            float rightArm = Mth.m_14179_(reach, 0.16F, 1.10F + tremble);
            float leftArm = Mth.m_14179_(reach, -0.30F, 1.00F);
            float turn = Mth.m_14179_(reach, 0.08F, -0.20F);
            float rightHand = Mth.m_14179_(reach, 0.65F, 2.10F);
            float leftHand = Mth.m_14179_(reach, -0.75F, 1.55F);
            float spread = Mth.m_14179_(reach, 0.80F, 0.75F);
            float tuck = Mth.m_14179_(reach, -0.85F, 0.35F);
            float head = Mth.m_14179_(reach, -0.30F, 0.85F);
            float lookX = Mth.m_14179_(reach, 0.10F, -0.45F);
            float rightLeg = Mth.m_14179_(reach, -0.85F, -0.75F);
            float leftLeg = Mth.m_14179_(reach, 0.65F, 0.55F);
            float rootY = Mth.m_14179_(reach, 0.0F, -1.90F);
            float grab = cubic(ramp(p, 0.34F, 0.50F));
            rightArm = Mth.m_14179_(grab, rightArm, -0.68F);
            leftArm = Mth.m_14179_(grab, leftArm, -0.30F);
            turn = Mth.m_14179_(grab, turn, 0.08F);
            rightHand = Mth.m_14179_(grab, rightHand, -2.55F);
            leftHand = Mth.m_14179_(grab, leftHand, -0.30F);
            spread = Mth.m_14179_(grab, spread, 0.30F);
            tuck = Mth.m_14179_(grab, tuck, -1.45F);
            head = Mth.m_14179_(grab, head, -0.75F);
            lookX = Mth.m_14179_(grab, lookX, 0.15F);
            rightLeg = Mth.m_14179_(grab, rightLeg, -0.25F);
            leftLeg = Mth.m_14179_(grab, leftLeg, -0.20F);
            rootY = Mth.m_14179_(grab, rootY, 1.50F);
            float clamp = BlinkBerserkerRenderer.smooth(ramp(p, 0.50F, 0.88F));
            torso(Mth.m_14179_(clamp, rightArm, -0.05F), Mth.m_14179_(clamp, leftArm, 0.10F), Mth.m_14179_(clamp, turn, -0.06F));
            arm(true, Mth.m_14179_(clamp, rightHand, -0.95F), Mth.m_14179_(clamp, leftHand, -0.45F), Mth.m_14179_(clamp, spread, 0.45F));
            // The second and third arguments are fixed, so the left arm animates only through
            // tuck.
            arm(false, Mth.m_14179_(clamp, tuck, -0.55F), 0.25F, -0.50F);
            head(Mth.m_14179_(clamp, head, -0.25F), Mth.m_14179_(clamp, lookX, 0.00F), tremble * 2.0F);
            legs(Mth.m_14179_(clamp, rightLeg, -0.50F), 0.10F, Mth.m_14179_(clamp, leftLeg, 0.45F), -0.10F);
            target[18] = Mth.m_14179_(clamp, rootY, 0.15F);
        }

        /**
         * Dive has four phases: hide over 0 to 0.25, stretch over 0.25 to 0.44, strike over 0.44
         * to 0.5625 and land over 0.5625 to 0.92. Each boundary equals the next phase's start.
         */
        private void targetDive(float p, float age) {
            float flutter = Mth.m_14031_(age * 1.60F) * 0.03F;
            float hide = BlinkBerserkerRenderer.smooth(ramp(p, 0.0F, 0.25F));
            float rightArm = Mth.m_14179_(hide, 0.16F, 0.85F + flutter);
            float leftArm = Mth.m_14179_(hide, -0.30F, 0.25F);
            float rightHand = Mth.m_14179_(hide, 0.65F, 1.55F);
            float leftHand = Mth.m_14179_(hide, -0.75F, -0.90F);
            float spread = Mth.m_14179_(hide, 0.80F, 0.55F);
            float tuck = Mth.m_14179_(hide, -0.85F, -0.35F);
            float head = Mth.m_14179_(hide, -0.30F, 0.85F);
            float rightLeg = Mth.m_14179_(hide, -0.85F, -1.05F);
            float leftLeg = Mth.m_14179_(hide, 0.65F, 1.05F);
            float rootY = Mth.m_14179_(hide, 0.0F, -2.60F);
            float stretch = BlinkBerserkerRenderer.smooth(ramp(p, 0.25F, 0.44F));
            rightArm = Mth.m_14179_(stretch, rightArm, -0.35F);
            leftArm = Mth.m_14179_(stretch, leftArm, 0.00F);
            rightHand = Mth.m_14179_(stretch, rightHand, -3.00F);
            leftHand = Mth.m_14179_(stretch, leftHand, -0.20F);
            spread = Mth.m_14179_(stretch, spread, 0.15F);
            tuck = Mth.m_14179_(stretch, tuck, -1.60F);
            head = Mth.m_14179_(stretch, head, -0.55F);
            rightLeg = Mth.m_14179_(stretch, rightLeg, 0.55F);
            leftLeg = Mth.m_14179_(stretch, leftLeg, 0.75F);
            rootY = Mth.m_14179_(stretch, rootY, 1.90F);
            // Strike leaves leftArm and spread alone. Those two pass from stretch straight into
            // land.
            float strike = cubic(ramp(p, 0.44F, 0.5625F));
            rightArm = Mth.m_14179_(strike, rightArm, 1.65F);
            rightHand = Mth.m_14179_(strike, rightHand, 1.55F);
            leftHand = Mth.m_14179_(strike, leftHand, 0.10F);
            tuck = Mth.m_14179_(strike, tuck, 0.30F);
            head = Mth.m_14179_(strike, head, 0.55F);
            rightLeg = Mth.m_14179_(strike, rightLeg, -1.30F);
            leftLeg = Mth.m_14179_(strike, leftLeg, -0.55F);
            rootY = Mth.m_14179_(strike, rootY, -0.90F);
            // RootY goes from -2.60 to 1.90, then -0.90, then 0. At p = 0.92 or later, target[18]
            // is exactly 0.
            float land = BlinkBerserkerRenderer.smooth(ramp(p, 0.5625F, 0.92F));
            torso(Mth.m_14179_(land, rightArm, 0.35F), Mth.m_14179_(land, leftArm, 0.00F), flutter);
            arm(true, Mth.m_14179_(land, rightHand, 0.55F), Mth.m_14179_(land, leftHand, 0.25F), Mth.m_14179_(land, spread, 0.40F));
            arm(false, Mth.m_14179_(land, tuck, -0.35F), -0.10F, Mth.m_14179_(land, -0.55F, -0.30F));
            head(Mth.m_14179_(land, head, 0.15F), 0.00F, flutter * 2.0F);
            legs(Mth.m_14179_(land, rightLeg, -0.60F), 0.14F, Mth.m_14179_(land, leftLeg, 0.45F), -0.14F);
            target[18] = Mth.m_14179_(land, rootY, 0.00F);
        }

        /**
         * Attack sets dir to 1 and anything else to -1. This mirrors every dir-scaled channel
         * sideways while the pitch-style channels stay the same. Recover runs until p = 1.0, so
         * the pose only settles at the very end.
         */
        private void targetRush(boolean attack, float p, float age) {
            float dir = attack ? 1.0F : -1.0F;
            float churn = Mth.m_14031_(age * 2.30F) * 0.025F;
            float draw = BlinkBerserkerRenderer.smooth(ramp(p, 0.0F, 0.22F));
            float pierce = cubic(ramp(p, 0.22F, 0.50F));
            // Every phase is computed up front. The channels then each chain draw, pierce and
            // recover in that order, and must keep it, because each lerp starts from the previous
            // result.
            float recover = BlinkBerserkerRenderer.smooth(ramp(p, 0.50F, 1.0F));
            float rightArm = Mth.m_14179_(draw, 0.10F, -0.35F + churn);
            rightArm = Mth.m_14179_(pierce, rightArm, 0.95F);
            rightArm = Mth.m_14179_(recover, rightArm, 0.28F);
            float leftArm = Mth.m_14179_(draw, 0.0F, -dir * 1.35F);
            leftArm = Mth.m_14179_(pierce, leftArm, dir * 1.10F);
            leftArm = Mth.m_14179_(recover, leftArm, dir * 0.35F);
            // TorsoZ has no recover step, so it keeps dir * 0.30 after pierce. The same holds for
            // rightTurn, and for rightLeg and leftLeg before the legs blend.
            float torsoZ = Mth.m_14179_(draw, 0.0F, -dir * 0.26F);
            torsoZ = Mth.m_14179_(pierce, torsoZ, dir * 0.30F);
            torso(rightArm, leftArm, torsoZ + churn * 0.5F);
            float rightHand = Mth.m_14179_(draw, -0.45F, -2.90F);
            rightHand = Mth.m_14179_(pierce, rightHand, 0.75F);
            rightHand = Mth.m_14179_(recover, rightHand, 0.10F);
            float rightTurn = Mth.m_14179_(draw, 0.0F, -dir * 0.60F);
            rightTurn = Mth.m_14179_(pierce, rightTurn, dir * 1.05F);
            float rightSpread = Mth.m_14179_(draw, 0.40F, dir * 1.20F);
            rightSpread = Mth.m_14179_(pierce, rightSpread, -dir * 0.85F);
            arm(true, rightHand, rightTurn, Mth.m_14179_(recover, rightSpread, dir * 0.20F));
            float leftHand = Mth.m_14179_(draw, 0.10F, -1.00F);
            leftHand = Mth.m_14179_(pierce, leftHand, 1.10F);
            // The twist and spread are fixed for each dir and do not animate with p.
            arm(false, Mth.m_14179_(recover, leftHand, 0.35F), -dir * 0.30F, dir * 0.60F);
            float head = Mth.m_14179_(draw, -0.10F, -0.50F);
            head = Mth.m_14179_(pierce, head, 0.75F);
            float lookY = Mth.m_14179_(draw, dir * -0.55F, -dir * 0.50F);
            head(Mth.m_14179_(recover, head, 0.15F), Mth.m_14179_(recover, lookY, dir * 0.12F), churn * 2.0F);
            float rightLeg = Mth.m_14179_(draw, -0.20F, -dir * 0.50F);
            rightLeg = Mth.m_14179_(pierce, rightLeg, -0.95F);
            float leftLeg = Mth.m_14179_(draw, 0.20F, dir * 0.45F);
            leftLeg = Mth.m_14179_(pierce, leftLeg, 0.80F);
            legs(Mth.m_14179_(recover, rightLeg, -0.40F), 0.12F, Mth.m_14179_(recover, leftLeg, 0.35F), -0.12F);
            float rootY = Mth.m_14179_(draw, 0.0F, -0.80F);
            rootY = Mth.m_14179_(pierce, rootY, 0.65F);
            target[18] = Mth.m_14179_(recover, rootY, -0.10F);
        }

        /**
         * Yaw and pitch are added to the head values, so the guard head keeps tracking the look
         * direction while it cowers. The other methods replace the head angles completely.
         */
        private void targetGuard(float p, float age, float yaw, float pitch) {
            float brace = BlinkBerserkerRenderer.smooth(ramp(p, 0.0F, 0.20F));
            float shield = Mth.m_14179_(brace, 0.14F, 0.42F);
            float forearms = Mth.m_14179_(brace, 0.0F, 0.55F);
            float rightArm = Mth.m_14179_(brace, -0.34F, -1.35F);
            float forearmBend = Mth.m_14179_(brace, 0.0F, 0.55F);
            float leftHand = Mth.m_14179_(brace, 0.72F, -0.75F);
            float hood = Mth.m_14179_(brace, 0.12F, -1.15F);
            float hoodSway = Mth.m_14179_(brace, -0.60F, 0.60F);
            float neck = Mth.m_14179_(brace, -0.16F, 0.20F);
            float knees = Mth.m_14179_(brace, 0.10F, -0.60F);
            float ankles = Mth.m_14179_(brace, -0.05F, 0.45F);
            float crouch = Mth.m_14179_(brace, 0.0F, -1.15F);
            // Fear is a linear ramp with no easing. It scales the jitter and the offsets added on
            // the next lines, so these offsets grow from nothing at p = 0.20.
            float fear = ramp(p, 0.20F, 0.52F);
            float jitter = Mth.m_14031_(age * 2.60F) * 0.035F * fear;
            // These adjustments come after brace and before cram. Cram then lerps them away, so
            // they matter mostly between p = 0.20 and 0.52.
            forearmBend -= 0.20F * fear;
            hoodSway += 0.18F * fear;
            crouch += Mth.m_14031_(age * 0.75F) * 0.10F * fear;
            float cram = cubic(ramp(p, 0.52F, 0.72F));
            shield = Mth.m_14179_(cram, shield, -0.05F);
            forearms = Mth.m_14179_(cram, forearms, -0.45F);
            rightArm = Mth.m_14179_(cram, rightArm, -1.80F);
            forearmBend = Mth.m_14179_(cram, forearmBend, -0.60F);
            leftHand = Mth.m_14179_(cram, leftHand, -0.20F);
            hood = Mth.m_14179_(cram, hood, -0.40F);
            neck = Mth.m_14179_(cram, neck, -0.25F);
            knees = Mth.m_14179_(cram, knees, -1.00F);
            ankles = Mth.m_14179_(cram, ankles, 0.80F);
            crouch = Mth.m_14179_(cram, crouch, 0.30F);
            float cower = BlinkBerserkerRenderer.smooth(ramp(p, 0.72F, 1.0F));
            torso(Mth.m_14179_(cower, shield, -0.08F), Mth.m_14179_(cower, forearms, -0.20F), Mth.m_14179_(cower, 0.0F, -0.05F));
            arm(true, Mth.m_14179_(cower, rightArm, -0.90F), Mth.m_14179_(cower, forearmBend, -0.25F), Mth.m_14179_(cower, leftHand, 0.25F));
            arm(false, Mth.m_14179_(cower, hood, -0.30F), 0.15F, Mth.m_14179_(cower, hoodSway, -0.35F));
            // The pitch blend uses brace instead of cower, so it reaches -0.35 by p = 0.20 and
            // holds there. Jitter keeps running after fear saturates, because ramp stays at 1.
            head(yaw + Mth.m_14179_(cower, neck, -0.10F) + jitter, pitch + Mth.m_14179_(brace, 0.0F, -0.35F), jitter * 0.6F);
            legs(Mth.m_14179_(cower, knees, -0.30F), 0.12F, Mth.m_14179_(cower, ankles, 0.30F), -0.12F);
            target[18] = Mth.m_14179_(cower, crouch, 0.00F);
        }

        /**
         * Panic saturates at p = 1/4.5, about 0.222. Beyond that the pose changes only through the
         * age-driven sines. The clamp keeps panic in the range 0 to 1 even if p goes past 1.
         */
        private void targetHoldHead(float p, float age) {
            float panic = BlinkBerserkerRenderer.smooth(Mth.m_14036_(p * 4.50F, 0.0F, 1.0F));
            // Two sines at unrelated rates break up the repetition. Their peak combined amplitude
            // is 0.042.
            float flutter = Mth.m_14031_(age * 2.10F) * 0.028F + Mth.m_14031_(age * 3.30F) * 0.014F;
            float lean = -0.12F * panic;
            float shake = Mth.m_14031_(age * 0.55F) * 0.22F * panic;
            // The legs are fixed and do not react to panic.
            legs(0.10F, 0.12F, -0.05F, -0.12F);
            torso(lean, shake, flutter);
            float crown = -0.55F * panic;
            float tilt = Mth.m_14031_(age * 0.55F) * 0.50F * panic;
            head(crown, tilt, flutter * 1.6F + 0.05F * panic);
            // Flutter is added on the right and subtracted on the left, so the arms shake in
            // opposite directions.
            float rightArm = Mth.m_14179_(panic, -0.34F, -2.15F) + flutter;
            float lift = 0.15F * panic;
            float rightFolded = Mth.m_14179_(panic, 0.0F, 0.62F);
            float leftArm = Mth.m_14179_(panic, 0.12F, -2.05F) - flutter;
            float leftLift = -0.15F * panic;
            float leftFolded = Mth.m_14179_(panic, 0.0F, -0.62F);
            arm(true, rightArm, lift, rightFolded);
            arm(false, leftArm, leftLift, leftFolded);
        }
    }
}
