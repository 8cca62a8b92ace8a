package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Client-side visuals for the parry system.
 *
 * <ul>
 * <li><b>Stance</b>: a blend value {@link #blend(float)} drives the raise and lower of the pose. While
 *     active, the arm is BLOCK-posed, swing timers are frozen, and {@link #allowSwing()} opens a
 *     short grace window in which swings are not frozen.</li>
 * <li><b>Feedback</b> ({@link ParryFeedbackPayload}): a white ring for a plain block, a golden ring
 *     plus full-screen white wash, golden vignette and an on-mob flash for a perfect parry, a blue
 *     ring for a projectile parry, and a red vignette on failure.</li>
 * <li><b>Camera</b> ({@link #cameraAngles(ViewportEvent.ComputeCameraAngles)}): a small pitch dip
 *     that follows the stance blend.</li>
 * <li><b>First-person arm</b> ({@link #onRenderHand(RenderHandEvent)}): the sword is raised and
 *     tilted instead of rendered by vanilla.</li>
 * </ul>
 */
public final class ClientParryVisuals {
    private static final int NORMAL_RING_TICKS = 6;
    private static final int PROJECTILE_RING_TICKS = 6;
    private static final int PERFECT_RING_TICKS = 10;
    private static final int PERFECT_FLASH_TICKS = 3;
    private static final int PERFECT_GOLD_TICKS = 10;

    private static final int FAIL_TICKS = 12;
    /** Lifetime of the flash drawn on the parried mob. */
    private static final int MONSTER_FLASH_TICKS = 8;
    /** Frames in the parry_flash strip (16px each, left to right). */
    private static final int MONSTER_FLASH_FRAMES = 4;
    /** Ticks after allowSwing() during which swings are not frozen. */
    private static final int SWING_GRACE_TICKS = 7;
    /** Slow raise first, slightly faster settle down second. */
    private static final int RAISE_TICKS = 6;
    private static final int LOWER_TICKS = 5;
    /** Forward swoop angles in degrees. */
    private static final float SWOOP_YAW = 14f;
    private static final float SWOOP_PITCH = 7f;
    /** Downward pitch dip in degrees. */
    private static final float CAMERA_DIP = 5f;

    /** Native size is 64x16: four equal 16x16 frames, left to right. */
    private static final ResourceLocation PARRY_FLASH_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "dimensional_mana", "textures/effect/casting/parry_flash.png");
    private static final int FLASH_TEXTURE_WIDTH = 64;
    private static final int FLASH_TEXTURE_HEIGHT = 16;
    private static final int FLASH_FRAME_SIZE = FLASH_TEXTURE_WIDTH / MONSTER_FLASH_FRAMES;
    /** Clamp for the on-screen flash size in GUI pixels. */
    private static final int FLASH_MIN_PIXELS = 34;
    private static final int FLASH_MAX_PIXELS = 380;

    /** First-person raise: roll in degrees, lift and pull in view units. */
    private static final float FIRST_PERSON_ROLL = 50f;
    private static final float FIRST_PERSON_LIFT = 0.55f;
    private static final float FIRST_PERSON_PULL = 0.16f;

    private static boolean stance;
    private static int normalRing;
    private static int projectileRing;
    private static int perfectRing;
    private static int perfectFlash;
    private static int perfectGold;
    private static int fail;
    private static int swingGrace;

    /** 0 = lowered, 1 = raised. Smooth entry, slightly quicker exit. */
    private static float poseBlend;
    private static float oPoseBlend;

    /** Screen flash on the parried mob; flashEntityId -1 = no tracked entity. */
    private static int monsterFlash;
    private static int flashEntityId = -1;
    private static double flashX;
    private static double flashY;
    private static double flashZ;

    /** Entity ids of other players currently in stance. */
    private static final Set<Integer> REMOTE_STANCE = new HashSet<>();
    /** Last level seen in tick, used to reset the remote stance set. */
    private static ClientLevel level;

    /** Level matrices captured in renderWorld for projecting world points onto the HUD. */
    private static final Matrix4f LAST_MODELVIEW = new Matrix4f();
    private static final Matrix4f LAST_PROJECTION = new Matrix4f();
    private static boolean hasMatrix;
    private static float partialTick;

    private ClientParryVisuals() {
    }

    public static void setStance(boolean value) {
        stance = value;
    }

    /** Local player's stance state. */
    public static boolean stance() {
        return stance;
    }

    /** Records another player's stance; the local player is ignored. */
    public static void acceptStance(int entityId, boolean active) {
        var self = Minecraft.getInstance().player;
        // The local player's stance is kept in the stance field, so an echo of its own id is
        // ignored here and never enters REMOTE_STANCE.
        if (self != null && self.getId() == entityId) {
            return;
        }
        if (active) {
            REMOTE_STANCE.add(entityId);
        } else {
            REMOTE_STANCE.remove(entityId);
        }
    }

    /** Own state for the local player, the mirrored set for everyone else. */
    public static boolean inStance(Player entity) {
        if (entity == null) {
            return false;
        }
        var minecraft = Minecraft.getInstance();
        if (minecraft.player != null && entity == minecraft.player) {
            return stance;
        }
        return REMOTE_STANCE.contains(entity.getId());
    }

    /** Opens a short window in which swings are not frozen. */
    public static void allowSwing() {
        swingGrace = SWING_GRACE_TICKS;
    }

    /** Starts the feedback effect matching the payload kind. */
    public static void accept(ParryFeedbackPayload payload) {
        switch (payload.kind()) {
            // normal block
            case 0 -> normalRing = NORMAL_RING_TICKS;
            // perfect parry
            case 1 -> {
                perfectRing = PERFECT_RING_TICKS;
                perfectFlash = PERFECT_FLASH_TICKS;
                perfectGold = PERFECT_GOLD_TICKS;
                monsterFlash = MONSTER_FLASH_TICKS;
                flashEntityId = payload.entityId();
                flashX = payload.x();
                flashY = payload.y();
                flashZ = payload.z();
            }
            // projectile parry
            case 2 -> projectileRing = PROJECTILE_RING_TICKS;
            // failed parry
            case 3 -> fail = FAIL_TICKS;
            default -> {
            }
        }
    }

    public static void clear() {
        stance = false;
        normalRing = projectileRing = perfectRing = perfectFlash = perfectGold = fail = swingGrace = 0;
        poseBlend = oPoseBlend = 0f;
        monsterFlash = 0;
        flashEntityId = -1;
        REMOTE_STANCE.clear();
        hasMatrix = false;
    }

    /** Client tick. */
    public static void tick(ClientTickEvent.Post event) {
        if (normalRing > 0) {
            normalRing--;
        }
        if (projectileRing > 0) {
            projectileRing--;
        }
        if (perfectRing > 0) {
            perfectRing--;
        }
        if (perfectFlash > 0) {
            perfectFlash--;
        }
        if (perfectGold > 0) {
            perfectGold--;
        }
        if (fail > 0) {
            fail--;
        }
        if (monsterFlash > 0) {
            monsterFlash--;
        }
        if (swingGrace > 0) {
            swingGrace--;
        }

        Minecraft client = Minecraft.getInstance();
        // oPoseBlend keeps the previous tick's value so blend() can interpolate between ticks by
        // partial tick.
        oPoseBlend = poseBlend;
        // The raise step is hard-coded as 1/6, matching RAISE_TICKS, so a full raise takes six
        // ticks and a full lower takes five; changing RAISE_TICKS alone does not change the raise
        // speed.
        poseBlend = stance
                ? Math.min(1f, poseBlend + 1f / 6f)
                : Math.max(0f, poseBlend - 1f / LOWER_TICKS);

        // Clear the mirror on level change: REMOTE_STANCE is keyed by entity
        // id, and ids are only unique within one level.
        if (client.level != level) {
            level = client.level;
            REMOTE_STANCE.clear();
        }

        // Everything below runs only for the local player in stance, so the swing freeze and the
        // blade particles stop as soon as the stance ends.
        if (!stance || client.player == null || client.level == null) {
            return;
        }
        // Freeze the swing animation for the whole hold unless the grace window is open.
        if (swingGrace <= 0) {
            freezeSwing(client.player);
        }
        // Math.max(1, ...) keeps a zero maximum from dividing by zero; with max 0 the ratio is 0
        // and no particles spawn.
        double ratio = (double) ClientManaState.battleQi() / Math.max(1, ClientManaState.maxBattleQi());
        if (ratio <= 0.5) {
            return;
        }
        // Sparse particles beside the blade while battle qi is above half. Client-only.
        Vec3 eye = client.player.getEyePosition();
        Vec3 look = client.player.getLookAngle();
        // This is the horizontal perpendicular to the look vector, pointing to the player's right;
        // when looking straight up or down it is near zero, so the fallback axis below keeps
        // normalize() from dividing by zero.
        Vec3 right = new Vec3(-look.z, 0.0, look.x);
        if (right.lengthSqr() < 1.0e-4) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.normalize();
        Vec3 bladePos = eye.add(look.scale(0.85)).add(right.scale(0.3)).add(0.0, -0.3, 0.0);
        double spread = 0.12;
        client.level.addParticle(ParticleTypes.ENCHANTED_HIT,
                bladePos.x + (Math.random() - 0.5) * spread,
                bladePos.y + (Math.random() - 0.5) * 0.3,
                bladePos.z + (Math.random() - 0.5) * spread,
                0.0, 0.005, 0.0);
        // Masking game time with 3 spawns the END_ROD particle on one tick in four.
        if ((client.level.getGameTime() & 3L) == 0L) {
            client.level.addParticle(ParticleTypes.END_ROD,
                    bladePos.x + (Math.random() - 0.5) * 0.2,
                    bladePos.y + (Math.random() - 0.5) * 0.45,
                    bladePos.z + (Math.random() - 0.5) * 0.2,
                    0.0, 0.0, 0.0);
        }
    }

    /** Resets the player's swing animation state. */
    private static void freezeSwing(Player player) {
        // The fields are written only when one of them is non-zero, so an animation that is
        // already at rest is left untouched.
        if (player.swinging || player.swingTime != 0
                || player.attackAnim != 0f || player.oAttackAnim != 0f) {
            player.swinging = false;
            player.swingTime = 0;
            player.attackAnim = 0f;
            player.oAttackAnim = 0f;
        }
    }

    /** Interpolated pose blend with smoothstep easing. */
    private static float blend(float partialTick) {
        float value = Mth.lerp(Mth.clamp(partialTick, 0f, 1f), oPoseBlend, poseBlend);
        value = Mth.clamp(value, 0f, 1f);
        // Smoothstep 3v² - 2v³ keeps 0 and 1 fixed and flattens both ends, so v = 0.5 stays 0.5
        // but v = 0.25 gives about 0.156.
        return value * value * (3f - 2f * value);
    }

    private static float framePartialTick() {
        return Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
    }

    /** Dips the local camera pitch with the stance blend. */
    public static void cameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // At full blend the camera pitch goes up by 5 degrees, which tilts the view down; a zero
        // blend leaves the pitch unchanged.
        float blend = CAMERA_DIP * blend((float) event.getPartialTick());
        if (blend != 0f) {
            event.setPitch(event.getPitch() + blend);
        }
    }

    /** Poses the main arm as BLOCK for players in stance holding a sword. */
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player entity = event.getEntity();
        if (!inStance(entity) || !entity.getMainHandItem().is(ItemTags.SWORDS)) {
            return;
        }
        PlayerModel<AbstractClientPlayer> model =
                event.getRenderer().getModel();
        if (entity.getMainArm() == HumanoidArm.RIGHT) {
            model.rightArmPose = HumanoidModel.ArmPose.BLOCK;
        } else {
            model.leftArmPose = HumanoidModel.ArmPose.BLOCK;
        }
    }

    /** Raise the sword held in the main hand; the off hand is left to vanilla. */
    public static void onRenderHand(RenderHandEvent event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        ItemStack held = event.getItemStack();
        if (held.isEmpty() || !held.is(ItemTags.SWORDS)) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        // Leave scoping to vanilla.
        if (player == null || player.isScoping()) {
            return;
        }
        float swept = blend(event.getPartialTick());
        // Below this threshold the stance is treated as lowered and vanilla draws the hand
        // unchanged.
        if (swept <= 0.001f) {
            return;
        }
        boolean mainHand = player.getMainArm() == HumanoidArm.RIGHT;
        float side = mainHand ? 1f : -1f;
        float equip = event.getEquipProgress();
        float swing = event.getSwingProgress();
        // Cancel the vanilla hand render and draw the same ItemStack raised and tilted.
        float swoop = Mth.sin(swept * Mth.PI);
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Rotate around the hand anchor.
        float anchorX = side * 0.56f;
        float anchorY = -0.52f + equip * -0.6f;
        pose.translate(anchorX, anchorY, -0.72f);
        pose.mulPose(Axis.ZP.rotationDegrees(FIRST_PERSON_ROLL * side * swept));
        pose.mulPose(Axis.YP.rotationDegrees(SWOOP_YAW * side * swoop));
        pose.mulPose(Axis.XP.rotationDegrees(-SWOOP_PITCH * swoop));
        // This undoes the anchor translation, so the rotations above pivot about the hand point
        // and not about the view origin.
        pose.translate(-anchorX, -anchorY, 0.72f);
        // Lift and pull the weapon toward the center with the blend.
        pose.translate(-FIRST_PERSON_PULL * side * swept, FIRST_PERSON_LIFT * swept, 0f);
        // Swing bob, then back to the hand anchor for the attack rotations.
        float bobX = side * -0.4F * Mth.sin(Mth.sqrt(swing) * Mth.PI);
        float bobY = 0.2F * Mth.sin(Mth.sqrt(swing) * (Mth.PI * 2F));
        float bobZ = -0.2F * Mth.sin(swing * Mth.PI);
        pose.translate(bobX, bobY, bobZ);
        // The attack rotations are applied from the hand anchor, like the vanilla swing, so a
        // swing during the grace window still looks the same.
        pose.translate(anchorX, anchorY, -0.72f);
        applyAttackSwing(pose, side, swing);
        // Cancelling means vanilla skips this hand; the item is drawn only by the call below.
        event.setCanceled(true);
        ItemDisplayContext context = mainHand
                ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        client.getItemRenderer().renderStatic(
                player, held, context, !mainHand, pose,
                event.getMultiBufferSource(), player.level(), event.getPackedLight(),
                OverlayTexture.NO_OVERLAY, player.getId() + context.ordinal());
        pose.popPose();
    }

    /** Attack swing rotations applied at the hand anchor. */
    private static void applyAttackSwing(PoseStack pose, float side, float swing) {
        float swingCurve = Mth.sin(swing * swing * Mth.PI);
        float swingRoot = Mth.sin(Mth.sqrt(swing) * Mth.PI);
        pose.mulPose(Axis.YP.rotationDegrees(side * (45F + swingCurve * -20F)));
        pose.mulPose(Axis.ZP.rotationDegrees(side * swingRoot * -20F));
        pose.mulPose(Axis.XP.rotationDegrees(swingRoot * -80F));
        pose.mulPose(Axis.YP.rotationDegrees(side * -45F));
    }

    /** Stashes the level matrices for world-space drawing in the HUD. */
    public static void renderWorld(RenderLevelStageEvent event) {
        // The matrices are stored once per frame at a single stage, so the HUD projects with the
        // same camera as that world frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        LAST_MODELVIEW.set(event.getModelViewMatrix());
        LAST_PROJECTION.set(event.getProjectionMatrix());
        // The partial tick is kept with the matrices so the entity position lines up with the
        // frame they describe.
        partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        hasMatrix = true;
    }

    private static void drawMonsterFlash(GuiGraphics g, Minecraft client) {
        if (monsterFlash <= 0 || !hasMatrix || client.level == null) {
            return;
        }
        ClientLevel level = client.level;
        // Prefer live tracking, but keep the payload impact point as the fallback
        // for a target that is no longer present.
        Entity entity = level.getEntity(flashEntityId);
        Vec3 point = entity != null
                ? entity.getPosition(partialTick).add(0, entity.getBbHeight() * 0.55, 0)
                : new Vec3(flashX, flashY, flashZ);
        Vec3 camera = client.gameRenderer.getMainCamera().getPosition();
        // Targets more than 48 blocks from the camera get no flash.
        if (point.distanceToSqr(camera) > 48.0 * 48.0) {
            return;
        }
        float[] ndc = new float[2];
        if (!project(point, camera, ndc)) {
            return;
        }
        double bodyHeight = entity != null ? entity.getBbHeight() : 1.8;
        float[] top = new float[2];
        // A point above the centre is projected too, so the poster can be sized from its on-screen
        // height; the offset is at least 0.6 blocks.
        boolean topOk = project(point.add(0, Math.max(0.6, bodyHeight * 0.45), 0), camera, top);
        float guiW = g.guiWidth();
        float guiH = g.guiHeight();
        float px = (ndc[0] * 0.5f + 0.5f) * guiW;
        // NDC y points up but GUI y points down, hence 0.5 - y.
        float py = (0.5f - ndc[1] * 0.5f) * guiH;
        float screenH;
        if (topOk) {
            // Center-to-top pixels, widened so the poster covers the body.
            screenH = Math.abs(ndc[1] - top[1]) * 0.5f * guiH * 1.9f;
        } else {
            // Top not projectable: estimate the size from distance.
            double range = Math.sqrt(point.distanceToSqr(camera));
            screenH = (float) (guiH * 0.9 * bodyHeight / Math.max(1.5, range));
        }
        int size = Math.round(Mth.clamp(screenH, FLASH_MIN_PIXELS, FLASH_MAX_PIXELS));
        // Step through the four frames over the flash lifetime.
        int elapsed = MONSTER_FLASH_TICKS - monsterFlash;
        // Elapsed 0..7 over 8 ticks gives frames 0,0,1,1,2,2,3,3; the min() keeps the frame index
        // at 3 or below.
        int frame = Math.min(MONSTER_FLASH_FRAMES - 1, elapsed * MONSTER_FLASH_FRAMES / MONSTER_FLASH_TICKS);
        // The alpha is remaining ticks / 4, so it stays at 1 until 4 ticks remain and then falls
        // as 1, 0.75, 0.5, 0.25.
        float alpha = Mth.clamp((MONSTER_FLASH_TICKS - elapsed) / (float) MONSTER_FLASH_FRAMES, 0f, 1f);
        float bloom = 1.0f + elapsed * 0.07f;
        PoseStack pose = g.pose();
        pose.pushPose();
        // Anchored at the mob, expanding slightly as it fades.
        pose.translate(px, py, 0);
        float scale = size / (float) FLASH_FRAME_SIZE * bloom;
        pose.scale(scale, scale, 1f);
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        g.blit(PARRY_FLASH_TEXTURE, -FLASH_FRAME_SIZE / 2, -FLASH_FRAME_SIZE / 2,
                frame * FLASH_FRAME_SIZE, 0,
                FLASH_FRAME_SIZE, FLASH_FRAME_SIZE, FLASH_TEXTURE_WIDTH, FLASH_TEXTURE_HEIGHT);
        // The shader colour is global state; resetting it keeps later HUD draws from inheriting
        // the alpha.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        pose.popPose();
    }

    /** World position -> NDC using the captured level matrices; false if behind or far off-screen. */
    private static boolean project(Vec3 point, Vec3 camera, float[] out) {
        Vec3 relative = point.subtract(camera);
        Vector4f clip = new Vector4f((float) relative.x, (float) relative.y, (float) relative.z, 1f);
        LAST_MODELVIEW.transform(clip);
        LAST_PROJECTION.transform(clip);
        // A w value at or near zero means the point is behind or at the camera, and dividing by it
        // would blow up or mirror the point.
        if (clip.w <= 0.05f) {
            return false;
        }
        float x = clip.x / clip.w;
        float y = clip.y / clip.w;
        // The 1.6 margin lets points slightly off-screen still project, so a flash whose centre is
        // just outside the view stays partly visible.
        if (!Float.isFinite(x) || !Float.isFinite(y) || Math.abs(x) > 1.6f || Math.abs(y) > 1.6f) {
            return false;
        }
        out[0] = x;
        out[1] = y;
        return true;
    }

    /** Parry feedback and the stance hint, drawn around the crosshair. */
    public static void renderHud(GuiGraphics g) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.options.hideGui) {
            return;
        }
        int width = g.guiWidth();
        int height = g.guiHeight();
        int cx = width / 2;
        int cy = height / 2;

        // The flash on the mob itself (world space).
        drawMonsterFlash(g, client);
        // Brief full-screen white wash.
        if (perfectFlash > 0) {
            int alpha = (int) Math.round(110.0 * perfectFlash / PERFECT_FLASH_TICKS);
            // A fill's ARGB alpha goes from 110 down to 37 over the three ticks; it reaches 0 only
            // after the counter has stopped this draw.
            g.fill(0, 0, width, height, (alpha << 24) | 0xffffff);
        }
        // Golden edge vignette.
        if (perfectGold > 0) {
            vignette(g, width, height, 0xffd868, perfectGold / (double) PERFECT_GOLD_TICKS, 0.42);
        }
        if (fail > 0) {
            vignette(g, width, height, 0xff3b3b, fail / (double) FAIL_TICKS, 0.55);
        }

        // Perfect parry: a golden ring with a white inner ring, expanding and fading.
        if (perfectRing > 0) {
            double progress = 1.0 - perfectRing / (double) PERFECT_RING_TICKS;
            double radius = 7.0 + progress * 58.0;
            int alpha = (int) Math.round(220.0 * (1.0 - progress));
            ring(g, cx, cy, radius, (alpha << 24) | 0xffe48a, 2);
            ring(g, cx, cy, 4.0 + progress * 40.0, (alpha << 24) | 0xffffff, 1);
        }
        if (normalRing > 0) {
            double progress = 1.0 - normalRing / (double) NORMAL_RING_TICKS;
            double radius = 6.0 + progress * 34.0;
            int alpha = (int) Math.round(200.0 * (1.0 - progress));
            ring(g, cx, cy, radius, (alpha << 24) | 0xffffff, 1);
        }
        if (projectileRing > 0) {
            double progress = 1.0 - projectileRing / (double) PROJECTILE_RING_TICKS;
            double radius = 5.0 + progress * 28.0;
            int alpha = (int) Math.round(200.0 * (1.0 - progress));
            ring(g, cx, cy, radius, (alpha << 24) | 0xbfe9ff, 1);
        }

        float blend = blend(framePartialTick());
        if (blend <= 0.02f) {
            return;
        }
        // Stance hint below the crosshair.
        int dim = (Math.round(224f * blend) << 24) | 0xffd35a;
        g.fill(cx - 12, cy + 9, cx - 5, cy + 11, dim);
        g.fill(cx + 5, cy + 9, cx + 12, cy + 11, dim);
        g.fill(cx - 6, cy + 10, cx - 4, cy + 13, dim);
        g.fill(cx + 4, cy + 10, cx + 6, cy + 13, dim);

        int textAlpha = (Math.round(240f * blend) << 24) | 0xffe7a6;
        var label = Component.translatable("hud.dimensional_mana.parrying");
        g.drawString(client.font, label, cx - client.font.width(label) / 2, cy + 17, textAlpha, true);
    }

    /** Edge vignette built from nested translucent bands; strength scales the alpha. */
    private static void vignette(GuiGraphics g, int width, int height, int rgb, double strength, double maxAlpha) {
        int bands = 9; // number of fading bands
        for (int i = 0; i < bands; i++) {
            double fade = 1.0 - i / (double) bands;
            // The fade is squared, so the inner bands fade quickly; with maxAlpha 0.42 at full
            // strength the first band's alpha is about 37.
            int alpha = (int) Math.round(255.0 * maxAlpha * strength * fade * fade * 0.35);
            if (alpha <= 0) {
                continue;
            }
            int c = (alpha << 24) | (rgb & 0xffffff);
            // The bands overlap from the edge, so the alpha builds up near the border and the edge
            // is the most opaque.
            int depth = 3 + i * 5; // band thickness, growing inward
            g.fill(0, 0, width, depth, c);
            g.fill(0, height - depth, width, height, c);
            g.fill(0, 0, depth, height, c);
            g.fill(width - depth, 0, width, height, c);
        }
    }

    private static void ring(GuiGraphics g, int cx, int cy, double radius, int color, int thickness) {
        // At least 36 dots, or about six per pixel of radius, so large rings stay without gaps;
        // radius 34 gives 204 steps.
        int steps = Math.max(36, (int) Math.round(radius * 6.0));
        for (int i = 0; i < steps; i++) {
            double angle = Math.PI * 2.0 * i / steps;
            int x = (int) Math.round(cx + Math.cos(angle) * radius);
            int y = (int) Math.round(cy + Math.sin(angle) * radius);
            g.fill(x - thickness, y - thickness, x + thickness + 1, y + thickness + 1, color);
        }
    }

}
