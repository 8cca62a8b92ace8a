/*
 * Computes two-handed sword arm angles and a blade-tip direction by blending three fixed postures
 * (READY, OVERHEAD, SLASH) with weights. stateWeights picks the weights by priority: an Excalibur
 * cinematic, then a remote victory cinematic, then charge, windup and slash progress from
 * ExcaliburChargeState, and finally pure READY. poseFromWeights turns weights into degrees, which
 * applyTwoHandedIfHolding writes into a player model and applyBorrowedFirstPersonTransform uses to
 * tilt the first-person pose stack. beginPlayerRender and endPlayerRender keep the entity being
 * rendered in one static field, so they must be called in pairs.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.GeneratedMod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * Postures a deux mains de l'Excalibur : melange pondere des postures READY, OVERHEAD et SLASH.
 * Les poids viennent de la cinematique en cours ou de l'etat de charge / d'elan / de coupe.
 */
public final class ExcaliburPose {

    /** Posture READY : angles des bras en degres. */
    private static final float READY_RIGHT_X = -66, READY_RIGHT_Y = -34, READY_RIGHT_Z = -4;
    private static final float READY_LEFT_X = -58, READY_LEFT_Y = 34, READY_LEFT_Z = 10;

    /** Posture OVERHEAD : angles des bras en degres. */
    private static final float OVERHEAD_RIGHT_X = -158, OVERHEAD_RIGHT_Y = 0, OVERHEAD_RIGHT_Z = 34;
    private static final float OVERHEAD_LEFT_X = -156, OVERHEAD_LEFT_Y = 30, OVERHEAD_LEFT_Z = -34;

    /** Posture SLASH : angles des bras en degres. */
    private static final float SLASH_RIGHT_X = -50, SLASH_RIGHT_Y = -34, SLASH_RIGHT_Z = -14;
    private static final float SLASH_LEFT_X = -36, SLASH_LEFT_Y = 22, SLASH_LEFT_Z = 36;

    /** Direction de la pointe de la lame pour chaque posture. */
    private static final float[] TIP_READY = { -0.06f, -1f, -0.26f };
    private static final float[] TIP_UP = { 0, -1, 0 };
    private static final float[] TIP_FORWARD = { 0, 0.16f, -1 };

    private ExcaliburPose() {}

    public record Pose(float rightX, float rightY, float rightZ, float leftX, float leftY, float leftZ,
            float tipX, float tipY, float tipZ) {
    }

    public static Pose poseOf(LivingEntity entity) {
        float[] w = stateWeights(entity);
        return poseFromWeights(w[0], w[1], w[2]);
    }

    /** Poids {READY, OVERHEAD, SLASH} de l'entite. */
    public static float[] stateWeights(LivingEntity entity) {
        UUID id = entity.getUUID();
        ClientExcaliburCinematicState.CastInstance cin = ClientExcaliburCinematicState.getCast(id);
        // A cinematic's weight array is returned as the cast gives it, without blending it with
        // the charge state.
        if (cin != null) {return cin.getSwordWeights();}
        ClientRemoteVictoryCinematicState.CastInstance rv = ClientRemoteVictoryCinematicState.getCast(id);
        if (rv != null) {return rv.getSwordWeights();}
        if (ExcaliburChargeState.isCharging(id)) {
            // Charging moves from READY to OVERHEAD. Example: progress 0.5 gives u=0.5 and weights
            // {0.5, 0.5, 0}.
            float u = smoothstep(ExcaliburChargeState.chargeProgress(id));
            return new float[] { 1 - u, u, 0 };
        }
        float w = ExcaliburChargeState.windupProgress(id);
        // A negative windup value means no windup. Below 45% progress the ratio is negative and
        // smoothstep clamps it to 0, so OVERHEAD holds. Example: w=0.725 gives 0.275/0.55=0.5 and
        // weights {0, 0.5, 0.5}.
        if (w >= 0) {
            float u = smoothstep((w - SWING_START) / (1 - SWING_START));
            return new float[] { 0, 1 - u, u };
        }
        float s = ExcaliburChargeState.slashProgress(id);
        // As s goes from 0 to 1 the slash eases back from SLASH to READY. At s of 1 or more, the
        // code falls through to the READY default.
        if (s >= 0 && s < 1) {
            return new float[] { smoothstep(s), 0, 1 - smoothstep(s) };
        }
        return new float[] { 1, 0, 0 };
    }

    public static Pose poseFromWeights(float r, float o, float s) {
        // Rotation vers l'interieur, maximale au milieu des transitions READY->OVERHEAD et OVERHEAD->SLASH
        float ob = 4 * r * o;
        float so = 4 * o * s;
        float bend = 14 * ob + 18 * so;

        float rx = r * READY_RIGHT_X + o * OVERHEAD_RIGHT_X + s * SLASH_RIGHT_X;
        float ry = r * READY_RIGHT_Y + o * OVERHEAD_RIGHT_Y + s * SLASH_RIGHT_Y - bend;
        float rz = r * READY_RIGHT_Z + o * OVERHEAD_RIGHT_Z + s * SLASH_RIGHT_Z;
        float lx = r * READY_LEFT_X + o * OVERHEAD_LEFT_X + s * SLASH_LEFT_X;
        float ly = r * READY_LEFT_Y + o * OVERHEAD_LEFT_Y + s * SLASH_LEFT_Y + bend;
        float lz = r * READY_LEFT_Z + o * OVERHEAD_LEFT_Z + s * SLASH_LEFT_Z;
        float tx = r * TIP_READY[0] + o * TIP_UP[0] + s * TIP_FORWARD[0];
        float ty = r * TIP_READY[1] + o * TIP_UP[1] + s * TIP_FORWARD[1];
        float tz = r * TIP_READY[2] + o * TIP_UP[2] + s * TIP_FORWARD[2];
        // The blended tip is not unit length in general, so it is renormalised. A near-zero blend,
        // such as all weights at zero, is left as is.
        double len = Math.sqrt(tx * tx + ty * ty + tz * tz);
        if (len > 1e-6) {
            tx /= (float) len;
            ty /= (float) len;
            tz /= (float) len;
        }
        return new Pose(rx, ry, rz, lx, ly, lz, tx, ty, tz);
    }

    public static float smoothstep(float u) {
        u = Math.max(0, Math.min(1, u));
        return u * u * (3 - 2 * u);
    }

    /** Memorise l'entite dont le rendu est en cours. */
    public static void beginPlayerRender(LivingEntity player) {
        renderingEntity = player;
    }

    public static void endPlayerRender() {
        // Both calls write the same static field, so a nested begin overwrites the outer entity,
        // and end clears it outright.
        renderingEntity = null;
    }

    private static LivingEntity renderingEntity;

    public static LivingEntity renderingEntity() { return renderingEntity; }

    /**
     * Applique la tenue a deux mains aux bras ({@code rightArm}/{@code leftArm})
     * et recopie sur les manches ({@code rightSleeve}/{@code leftSleeve}).
     */
    public static void applyTwoHandedIfHolding(PlayerModel<?> model, LivingEntity entity) {
        // The arms are left untouched when the two-handed check fails, so the vanilla pose stays
        // in place.
        if (model == null || entity == null) { return; }
        if (shouldUseTwoHandedPose(entity)) {
            Pose p = poseOf(entity);
            model.rightArm.xRot = (float) Math.toRadians(p.rightX);
            model.rightArm.yRot = (float) Math.toRadians(p.rightY);
            model.rightArm.zRot = (float) Math.toRadians(p.rightZ);
            model.leftArm.xRot = (float) Math.toRadians(p.leftX);
            model.leftArm.yRot = (float) Math.toRadians(p.leftY);
            model.leftArm.zRot = (float) Math.toRadians(p.leftZ);
            // The sleeves copy the arm transforms so that the outer skin layer follows the
            // overridden arms.
            model.rightSleeve.copyFrom(model.rightArm);
            model.leftSleeve.copyFrom(model.leftArm);
        }
    }

    /** Fraction de l'elan apres laquelle commence la coupe. */
    private static final float SWING_START = 0.45f;

    /**
     * Premiere personne : leve et incline le bras selon les poids OVERHEAD / SLASH.
     * Sans effet si le joueur local n'est pas occupe par l'Excalibur.
     */
    public static void applyBorrowedFirstPersonTransform(
            PoseStack poseStack, InteractionHand hand, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        if (poseStack == null || mc.player == null) { return; }
        LocalPlayer local = mc.player;
        // Exits unless ExcaliburChargeState reports the local player busy, even if a cinematic
        // would supply weights.
        if (!ExcaliburChargeState.isBusy(local.getUUID())) { return; }
        float[] w = stateWeights(local);
        float o = w[1], s = w[2];
        // side mirrors the sideways offset and the roll for the off hand.
        float side = hand == InteractionHand.MAIN_HAND ? 1 : -1;
        float tickF = local.tickCount + partialTick;
        // At full OVERHEAD the lift is 0.14 plus a small tick-based bob, and at full SLASH it
        // drops by 0.08. Example: o=s=0.5 gives 0.07-0.04=0.03 plus a bob of at most 0.004.
        float lift = 0.14f * o - 0.08f * s + 0.008f * Mth.sin(tickF * 0.22f) * o;
        poseStack.translate(side * 0.025D, lift, 0);
        // Pitch goes to -28° at full OVERHEAD and +58° at full SLASH. The roll is then applied
        // after the pitch and scaled by side.
        poseStack.mulPose(Axis.XP.rotationDegrees(-28f * o + 58f * s));
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * (-8f * o + 16f * s)));
    }

    private static boolean shouldUseTwoHandedPose(LivingEntity entity) {
        // Holding the EA sword in either hand vetoes the pose even while busy, and holding
        // Excalibur forces it. Non-players and empty-handed players fall back to the busy state.
        if (entity instanceof Player player) {
            if (player.getMainHandItem().is((Item) GeneratedMod.EA_SWORD.get())
                    || player.getOffhandItem().is((Item) GeneratedMod.EA_SWORD.get())) {
                return false;
            }
            if (player.getMainHandItem().is((Item) GeneratedMod.EXCALIBUR.get())
                    || player.getOffhandItem().is((Item) GeneratedMod.EXCALIBUR.get())) {
                return true;
            }
        }
        return ExcaliburChargeState.isBusy(entity.getUUID());
    }
}
