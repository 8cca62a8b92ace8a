/*
 * Draws short floating reaction labels over entities on the HUD. accept queues one label per
 * ReactionVisualPayload, keeping at most 48 by dropping the oldest, and tick drops labels 28 game
 * ticks after they appear. renderWorld saves the view and projection matrices at the AFTER_WEATHER
 * stage so that renderHud can project each label to the screen. accept, tick and renderHud first
 * call reset, so a change of client world discards queued labels.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

public final class ClientReactionText {
    private record FloatingText(
            int entityId,
            String reactionId,
            int color,
            long born,
            float drift,
            float phase,
            Vec3 fallbackHead
    ) {
    }
    private static final List<FloatingText> ACTIVE = new ArrayList<>();
    private static final Matrix4f LAST_MODELVIEW = new Matrix4f();
    private static final Matrix4f LAST_PROJECTION = new Matrix4f();
    private static boolean hasMatrices;
    private static net.minecraft.client.multiplayer.ClientLevel level;
    public static void accept(ReactionVisualPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        reset(minecraft.level);
        // reset runs before the null check, so leaving a world also empties the list. Reaction ids
        // longer than 24 characters are ignored.
        if (minecraft.level == null || payload.reactionId().length() > 24) {
            return;
        }
        if (ACTIVE.size() >= 48) {
            ACTIVE.remove(0);
        }
        // The low 4 bits of the seed give a drift from -7.5/18 to 7.5/18, and the next 5 bits give
        // a phase from 0 to 31*0.37. For example, seed & 15 = 0 gives a drift of -0.4167.
        int seed = payload.entityId() * 31 + payload.reactionId().hashCode() * 17 + (int) minecraft.level.getGameTime();
        float drift = (((seed & 15) - 7.5F) / 18F);
        float phase = ((seed >>> 4) & 31) * 0.37F;
        ACTIVE.add(new FloatingText(
                payload.entityId(),
                payload.reactionId(),
                payload.color(),
                minecraft.level.getGameTime(),
                drift,
                phase,
                new Vec3(payload.x(), payload.y(), payload.z())
        ));
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        reset(minecraft.level);
        if (minecraft.level != null) {
            // At 28 ticks fade has already reached zero, so removal cuts nothing visible.
            ACTIVE.removeIf(text -> minecraft.level.getGameTime() - text.born() >= 28L);
        }
    }
    public static void renderWorld(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        LAST_MODELVIEW.set(event.getModelViewMatrix());
        LAST_PROJECTION.set(event.getProjectionMatrix());
        hasMatrices = true;
    }

    public static void renderHud(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft minecraft = Minecraft.getInstance();
        reset(minecraft.level);
        ClientLevel world = minecraft.level;
        if (world == null || minecraft.player == null || minecraft.options.hideGui) {
            return;
        }
        float partial = delta.getGameTimeDeltaPartialTick(false);
        Camera camera = minecraft.gameRenderer.getMainCamera();
        Vec3 cameraPos = camera.getPosition();
        boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();
        int selfStack = 0;
        float width = graphics.guiWidth();
        float height = graphics.guiHeight();
        for (int index = 0; index < ACTIVE.size(); index++) {
            FloatingText text = ACTIVE.get(index);
            // Adding the partial tick keeps the motion smooth between ticks. A label stamped later
            // than the current game time has a negative age and is skipped.
            float age = world.getGameTime() - text.born() + partial;
            if (age < 0F) {
                continue;
            }
            Vec3 head = currentHead(world, text, partial);
            if (head.distanceToSqr(cameraPos) > 72D * 72D) {
                continue;
            }
            int stack = 0;
            // Each earlier label on the same entity lifts this one a further 0.25 blocks, so
            // labels from one entity stack instead of overlapping.
            for (int before = 0; before < index; before++) {
                if (ACTIVE.get(before).entityId() == text.entityId()) {
                    stack++;
                }
            }
            // At age 10 with one earlier label, the point sits 0.18 + 0.34 + 0.25 = 0.77 blocks
            // above the head.
            Vec3 point = head.add(0D, 0.18D + age * 0.034D + stack * 0.25D, 0D);
            float fade = fade(age);
            float wobble = (float) Math.sin(age * 0.42F + text.phase()) * 4F + text.drift() * age * 0.6F;
            // Your own labels in first person go to the top centre, 13 pixels apart, and rise by
            // up to 1.8 pixels over the first 10 ticks.
            if (text.entityId() == minecraft.player.getId() && firstPerson) {
                drawText(graphics, minecraft, text, fade, width / 2F + wobble, 14F + selfStack * 13F - Math.min(age, 10F) * 0.18F, popScale(age) * 1.12F);
                selfStack++;
                continue;
            }
            Vec3 relative = point.subtract(cameraPos);
            Vector4f clip = new Vector4f((float) relative.x, (float) relative.y, (float) relative.z, 1F);
            if (hasMatrices) {
                LAST_MODELVIEW.transform(clip);
                LAST_PROJECTION.transform(clip);
            } else {
                // No world-render matrices captured yet; build them from the camera.
                new Matrix4f().rotation(camera.rotation().conjugate(new Quaternionf())).transform(clip);
                minecraft.gameRenderer.getProjectionMatrix(minecraft.options.fov().get()).transform(clip);
            }
            // A w near or below zero puts the point at or behind the camera, where dividing by w
            // would flip or blow up.
            if (clip.w <= 0.05F) {
                continue;
            }
            float ndcX = clip.x / clip.w;
            float ndcY = clip.y / clip.w;
            // A 15% margin past the screen edge lets a partly visible label keep drawing.
            if (Float.isNaN(ndcX) || Float.isNaN(ndcY) || Math.abs(ndcX) > 1.15F || Math.abs(ndcY) > 1.15F) {
                continue;
            }
            float screenX = (ndcX * 0.5F + 0.5F) * width;
            // NDC y points up but GUI y points down. For example, ndcY 0.5 on a screen 240 high
            // gives y 60.
            float screenY = (0.5F - ndcY * 0.5F) * height;
            float distance = (float) Math.sqrt(head.distanceToSqr(cameraPos));
            // At 10 blocks the distance factor is 1.3 - 0.16 = 1.14. From about 47 blocks it stays
            // at the 0.55 floor.
            float scale = popScale(age) * Mth.clamp(1.3F - distance * 0.016F, 0.55F, 1.25F);
            drawText(graphics, minecraft, text, fade, screenX + wobble, screenY, scale);
        }
    }

    private static void drawText(
            GuiGraphics graphics,
            Minecraft minecraft,
            FloatingText text,
            float fade,
            float x,
            float y,
            float scale
    ) {
        Component label = Component.translatable("reaction.dimensional_mana." + text.reactionId());
        int width = minecraft.font.width(label);
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(x, y, 0F);
        pose.scale(scale, scale, 1F);
        graphics.drawString(minecraft.font, label, Math.round(-width / 2F), 0, color(text, fade), true);
        pose.popPose();
    }

    private static Vec3 currentHead(ClientLevel level, FloatingText text, float partial) {
        Entity entity = level.getEntity(text.entityId());
        // A living entity that is alive is followed at its interpolated position plus its
        // bounding-box height. Otherwise the payload position stored with the label is used.
        return entity instanceof LivingEntity living && entity.isAlive()
                ? entity.getPosition(partial).add(0D, living.getBbHeight(), 0D)
                : text.fallbackHead();
    }

    private static float fade(float age) {
        // Stays fully opaque until age 20, then fades in a straight line to zero at 28. For
        // example, age 24 gives 0.5.
        return Math.max(0F, Math.min(1F, (28F - age) / 8F));
    }

    private static float popScale(float age) {
        // Starts at 1.42 and shrinks by 0.105 per tick, reaching 1 at age 4.
        return age < 4F ? 1.42F - age * 0.105F : 1F;
    }

    private static int color(FloatingText text, float fade) {
        // Alpha has a floor of 4 and replaces any alpha bits in the payload colour.
        int alpha = Math.max(4, Math.min(255, (int) (fade * 255F)));
        return (alpha << 24) | (text.color() & 0x00FFFFFF);
    }

    // Drops all texts when the client world changes.
    private static void reset(net.minecraft.client.multiplayer.ClientLevel next) {
        if (level != next) {
            level = next;
            ACTIVE.clear();
        }
    }

    private ClientReactionText() {
    }
}
