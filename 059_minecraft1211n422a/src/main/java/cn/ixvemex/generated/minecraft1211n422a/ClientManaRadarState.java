/*
 * Keeps a short-lived client-side list of target entities from a ManaRadarPayload and outlines
 * each live one while a tick countdown runs. accept replaces the list and starts the countdown,
 * tick decrements it and empties the state at zero, and render draws boxes at the after-weather
 * stage. Every entry point first calls reset with the current client level, so switching or
 * leaving a level discards what was shown.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public final class ClientManaRadarState {
    /**
     * Checked squared against the squared distance from box center to camera (80 gives 6400), so
     * no square root is taken.
     */
    private static final double RENDER_RANGE = 80.0D;
    private static final int OUTLINE_BUFFER = 256 * 1024;

    private static List<ManaRadarPayload.Target> targets = List.of();
    private static int remaining;
    private static ClientLevel level;

    public static void accept(ManaRadarPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        reset(minecraft.level);
        if (minecraft.level == null) {
            return;
        }
        targets = payload.targets();
        // A payload duration of zero or less still shows for one tick: remaining becomes 1, and
        // the next tick drops it to 0 and clears.
        remaining = Math.max(1, payload.ticks());
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        reset(minecraft.level);
        if (minecraft.level == null || remaining <= 0) {
            return;
        }
        remaining--;
        if (remaining <= 0) {
            clear();
        }
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        if (remaining <= 0 || targets.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        reset(minecraft.level);
        ClientLevel world = minecraft.level;
        if (world == null) {
            return;
        }

        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Integer division by 4 makes a toggle every four game ticks: ticks 0 to 3 are on, 4 to 7
        // off, 8 to 11 on again.
        boolean blinkOn = ((world.getGameTime() / 4L) % 2L) == 0L;
        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        try {
            // Places boxes given in world coordinates relative to the camera; popPose in the
            // finally restores the pose even if drawing throws.
            pose.translate(-camera.x, -camera.y, -camera.z);
            try (ByteBufferBuilder memory = new ByteBufferBuilder(OUTLINE_BUFFER)) {
                MultiBufferSource.BufferSource source = MultiBufferSource.immediate(memory);
                VertexConsumer lines = source.getBuffer(SpellRenderTypes.SENSE_OUTLINE);
                for (ManaRadarPayload.Target target : targets) {
                    Entity entity = world.getEntity(target.entityId());
                    if (!(entity instanceof LivingEntity living) || !living.isAlive()) {
                        continue;
                    }
                    Vec3 smooth = living.getPosition(partial);
                    // Shifts the current bounding box by the gap between the interpolated and
                    // current position, so the outline follows the entity between ticks.
                    AABB box = living.getBoundingBox().move(smooth.subtract(living.position()));
                    if (box.getCenter().distanceToSqr(camera) > RENDER_RANGE * RENDER_RANGE) {
                        continue;
                    }
                    // Vulnerable targets drop to a quarter opacity on the off phase, so they
                    // flash; others stay fully opaque.
                    float alpha = target.vulnerable() && !blinkOn ? 0.25f : 1.0f;
                    drawBox(pose, lines, box, target.color(), alpha);
                }
                // Flushes the batched lines before try-with-resources closes the memory they were
                // written into.
                source.endBatch();
            }
        } finally {
            pose.popPose();
        }
    }

    private static void drawBox(PoseStack pose, VertexConsumer lines, AABB box, int rgb, float alpha) {
        // Unpacks 0xRRGGBB into 0 to 1 channels, e.g. 0xFF8000 gives red 1.0, green about 0.50,
        // blue 0.0.
        float red = ((rgb >> 16) & 255) / 255.0F;
        float green = ((rgb >> 8) & 255) / 255.0F;
        float blue = (rgb & 255) / 255.0F;
        LevelRenderer.renderLineBox(pose, lines, box.inflate(0.06),
                red, green, blue, 0.30f * alpha);
        LevelRenderer.renderLineBox(pose, lines, box.inflate(0.02),
                red, green, blue, 0.95f * alpha);
    }

    private static void clear() {
        targets = List.of();
        remaining = 0;
    }

    /**
     * Identity comparison: any change of level object, including to or from null, wipes targets
     * and countdown.
     */
    private static void reset(ClientLevel current) {
        if (level != current) {
            level = current;
            clear();
        }
    }

    private ClientManaRadarState() {
    }
}
