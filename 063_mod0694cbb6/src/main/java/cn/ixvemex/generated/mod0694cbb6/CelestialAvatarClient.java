/*
 * Tracks on the client which players have the avatar active and draws each one again as a copy
 * scaled twenty times, with a spinning halo. receive turns server packets into end times on the
 * client level's clock, and checkLevel resets that table when the level changes and drops expired
 * entries. In the after-particles render stage, render replays the normal player renderer into a
 * private buffer source. While it does, the shared rendering and renderingFade fields let
 * HaloLayer and hideGiantName act on that copy alone. effectScale and effectOrigin let other
 * effect code enlarge positions around an active owner.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Client-side rendering of the giant celestial avatar and its halo. */
@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se", value = Dist.CLIENT)
public final class CelestialAvatarClient {
    /**
     * Maps a player's UUID to the client game time at which the avatar ends; checkLevel removes an
     * entry once that time is reached.
     */
    private static final Map<UUID, Long> ACTIVE = new HashMap<>();
    /**
     * One shared buffer source backed by a single builder of 1 << 18 (262,144) bytes; render
     * flushes it after every giant so the draws do not pile up.
     */
    private static final MultiBufferSource.BufferSource BUFFERS =
        MultiBufferSource.m_109898_(new BufferBuilder(1 << 18));
    /**
     * Compared by identity, so a world switch, or a disconnect to null, resets the table.
     */
    private static ClientLevel level;
    /**
     * Non-null only while render is inside the player renderer call. The halo and name-tag
     * handlers compare against it, and render will not start while it is set.
     */
    private static Entity rendering;
    /**
     * Fade of the giant being drawn, passed from render to HaloLayer.
     */
    private static float renderingFade;

    /**
     * Called before each read of ACTIVE. The level check runs first, because end times from an old
     * level use a different clock.
     */
    private static void checkLevel() {
        var current = Minecraft.m_91087_().f_91073_;
        if (current != level) {
            level = current;
            ACTIVE.clear();
            AvatarRenderBuffers.clear();
        }
        if (level != null) {
            // An entry whose end equals the current time is dropped, which matches the strict
            // endsAt > now in CelestialAvatarTiming.active: an end of 1,000 is gone at time 1,000.
            ACTIVE.values().removeIf(end -> end <= level.m_46467_());
        }
    }

    public static void receive(RefiningNetwork.AvatarStatePacket packet) {
        checkLevel();
        // Zero remaining means stop, and it is applied before the dimension check so a stop always
        // lands.
        if (packet.remaining() == 0) {
            ACTIVE.remove(packet.owner());
            return;
        }
        // Packets for another dimension are ignored. Otherwise, at game time 5,000 with 600
        // remaining, the stored end is 5,600.
        if (level != null
            && level.m_46472_().m_135782_().equals(packet.dimension())) {
            ACTIVE.put(packet.owner(), level.m_46467_() + packet.remaining());
        }
    }

    /**
     * Lowest priority makes this run after the handlers of higher priority, so its DENY is set
     * last.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hideGiantName(RenderNameTagEvent event) {
        // The name tag is denied only for the giant copy; the normal-size player draws while
        // rendering is null and keeps its tag.
        if (rendering == event.getEntity()) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        checkLevel();
        // The rendering check stops a render event raised during a giant's draw from nesting
        // another pass.
        if (level == null || ACTIVE.isEmpty() || rendering != null) {
            return;
        }
        var mc = Minecraft.m_91087_();
        var camera = event.getCamera().m_90583_();
        float partial = event.getPartialTick();
        // Keeps players who are in ACTIVE, alive, not spectating, not under UprightShadowService
        // and within 256 blocks (compared squared, 65,536), then sorts them farthest first.
        var players = level.m_6907_().stream()
            .filter(p -> ACTIVE.containsKey(p.m_20148_())
                && p.m_6084_()
                && !p.m_5833_()
                && !UprightShadowService.isActive(p)
                && p.m_20238_(camera) < 256 * 256)
            .sorted(Comparator.<AbstractClientPlayer>comparingDouble(
                p -> p.m_20238_(camera)).reversed())
            .toList();
        for (var player : players) {
            // Ticks left, including the partial tick. The fade ramps over the last 10 ticks: 5
            // left gives 0.5, and 30 left clamps to 1.
            float remaining = ACTIVE.get(player.m_20148_())
                - level.m_46467_() - partial;
            float fade = Mth.m_14036_(remaining / 10f, 0f, 1f);
            if (fade <= 0f) {
                continue;
            }
            var renderer = mc.m_91290_().m_114382_(player);
            if (!(renderer instanceof PlayerRenderer playerRenderer)) {
                continue;
            }
            var poses = event.getPoseStack();
            // Interpolates between the previous and current tick positions so the giant moves
            // smoothly between ticks.
            var position = new Vec3(
                Mth.m_14139_(partial, player.f_19790_, player.m_20185_()),
                Mth.m_14139_(partial, player.f_19791_, player.m_20186_()),
                Mth.m_14139_(partial, player.f_19792_, player.m_20189_()));
            // Every push has a pop in the finally block, so an exception in the renderer leaves
            // the shared pose stack balanced.
            poses.m_85836_();
            try {
                // Moves to the player's position relative to the camera before scaling, so the
                // twentyfold scale grows around the player and not around the camera.
                poses.m_85837_(
                    position.f_82479_ - camera.f_82479_,
                    position.f_82480_ - camera.f_82480_,
                    position.f_82481_ - camera.f_82481_);
                poses.m_85841_(20f, 20f, 20f);
                // Apply the renderer's own offset inside the scaled space.
                var shadowLocal = playerRenderer.m_7860_(player, partial);
                poses.m_85837_(
                    shadowLocal.f_82479_,
                    shadowLocal.f_82480_,
                    shadowLocal.f_82481_);
                // Set just before the renderer call so HaloLayer and hideGiantName can recognise
                // this draw; finally clears it even if the call throws.
                rendering = player;
                renderingFade = fade;
                // Draws with the interpolated yaw, the packed full-bright light value and an alpha
                // of 0.28 times the fade.
                playerRenderer.m_7392_(player,
                    Mth.m_14189_(partial, player.f_19859_, player.m_146908_()),
                    partial, poses,
                    new AvatarRenderBuffers(BUFFERS, 0.28f * fade), 15_728_880);
            } finally {
                rendering = null;
                // Flushes this giant's geometry before the pose is popped.
                BUFFERS.m_109911_();
                poses.m_85849_();
            }
        }
    }

    /**
     * Adds the halo to the player model, but only while render is drawing that player's giant
     * copy, and uses the fade render left in renderingFade.
     */
    public static final class HaloLayer extends RenderLayer<AbstractClientPlayer,
            PlayerModel<AbstractClientPlayer>> {
        public HaloLayer(RenderLayerParent<AbstractClientPlayer,
            PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poses, MultiBufferSource buffers,
            int packedLight, AbstractClientPlayer player,
            float limbSwing, float limbAmount, float partialTick,
            float age, float headYaw, float headPitch) {
            if (rendering != player) {
                return;
            }
            poses.m_85836_();
            try {
                // Follows the body part's transform, so the halo moves with the torso.
                m_117386_().f_102810_.m_104299_(poses);
                poses.m_85837_(0d, 0.22d, 0.30d);
                // The negative Y flips the ring plane, and the 0.05 scale turns the ring's outer
                // radius of 16.5 units into 0.825 model units before the giant's factor of 20.
                poses.m_85841_(0.05f, -0.05f, 0.05f);
                renderHalo(poses, player, partialTick, renderingFade);
            } finally {
                poses.m_85849_();
            }
        }
    }

    private static void renderHalo(PoseStack poses, AbstractClientPlayer player,
        float partialTick, float fade) {
        poses.m_85836_();
        try {
            // At 0.018 radians per tick, one full turn takes about 349 ticks (2π / 0.018).
            float spin = (player.f_19797_ + partialTick) * 0.018f;
            // Vertices go straight into the shared BUFFERS, which render flushes after the giant.
            var out = BUFFERS.m_6299_(AvatarRenderBuffers.HALO);
            var matrix = poses.m_85850_().m_252922_();
            ring(out, matrix, 15.1f, 15.5f, spin, 96, false, 1f, 0.77f, 0.30f, 0.70f * fade);
            ring(out, matrix, 12.8f, 13.1f, -spin * 0.65f, 72, true, 0.45f, 0.85f, 1f, 0.60f * fade);
            // The third ring stands still, while the first two turn in opposite directions at
            // different rates.
            ring(out, matrix, 14.3f, 14.4f, 0f, 96, false, 1f, 0.93f, 0.65f, 0.50f * fade);
            // Twelve markers, one every 30 degrees (π / 6). Each marker is four vertices: inner
            // tip at 13.5, sides at 15.3 pushed 0.48 to each side, outer tip at 16.5.
            for (int i = 0; i < 12; i++) {
                float angle = spin + (float) (i * Math.PI / 6);
                float cos = Mth.m_14089_(angle);
                float sin = Mth.m_14031_(angle);
                point(out, matrix, cos * 13.5f, sin * 13.5f, fade);
                point(out, matrix, cos * 15.3f - sin * 0.48f,
                    sin * 15.3f + cos * 0.48f, fade);
                point(out, matrix, cos * 16.5f, sin * 16.5f, fade);
                point(out, matrix, cos * 15.3f + sin * 0.48f,
                    sin * 15.3f - cos * 0.48f, fade);
            }
        } finally {
            poses.m_85849_();
        }
    }

    /**
     * Emits one four-vertex band segment per step from angle a0 to a1. When dashed, every sixth
     * step is skipped: 72 steps give 12 gaps and 60 segments.
     */
    private static void ring(VertexConsumer out, Matrix4f m, float inner,
        float outer, float rotation, int steps, boolean dashed,
        float red, float green, float blue, float alpha) {
        for (int i = 0; i < steps; i++) {
            if (dashed && i % 6 == 0) {
                continue;
            }
            float a0 = rotation + (float) (i * Math.PI * 2 / steps);
            float a1 = rotation + (float) ((i + 1) * Math.PI * 2 / steps);
            vertex(out, m, Mth.m_14089_(a0) * inner, Mth.m_14031_(a0) * inner,
                red, green, blue, alpha);
            vertex(out, m, Mth.m_14089_(a0) * outer, Mth.m_14031_(a0) * outer,
                red, green, blue, alpha);
            vertex(out, m, Mth.m_14089_(a1) * outer, Mth.m_14031_(a1) * outer,
                red, green, blue, alpha);
            vertex(out, m, Mth.m_14089_(a1) * inner, Mth.m_14031_(a1) * inner,
                red, green, blue, alpha);
        }
    }

    /**
     * Halo markers share one gold colour, with alpha 0.70 times the fade.
     */
    private static void point(VertexConsumer out, Matrix4f m,
        float x, float y, float fade) {
        vertex(out, m, x, y, 1f, 0.82f, 0.38f, 0.70f * fade);
    }

    private static void vertex(VertexConsumer out, Matrix4f m, float x, float y,
        float r, float g, float b, float a) {
        // Position is transformed by the pose matrix with z fixed at 0, so the whole halo lies in
        // one plane.
        out.m_252986_(m, x, y, 0f).m_85950_(r, g, b, a).m_5752_();
    }

    /**
     * Returns 10 for an owner in ACTIVE and 1 otherwise; this factor is separate from the scale of
     * 20 used for drawing and in effectOrigin.
     */
    public static float effectScale(Entity owner) {
        checkLevel();
        return ACTIVE.containsKey(owner.m_20148_())
            ? 10f : 1f;
    }

    /**
     * For an active owner, pushes the point away from the owner's interpolated position by SCALE:
     * with the owner at x 0, a point at x 1 moves to x 20. Inactive owners get the point back
     * unchanged.
     */
    public static net.minecraft.world.phys.Vec3 effectOrigin(Entity owner,
        net.minecraft.world.phys.Vec3 normal, float partialTick) {
        if (effectScale(owner) == 1f) {
            return normal;
        }
        var o = new net.minecraft.world.phys.Vec3(
            Mth.m_14139_(partialTick, owner.f_19790_, owner.m_20185_()),
            Mth.m_14139_(partialTick, owner.f_19791_, owner.m_20186_()),
            Mth.m_14139_(partialTick, owner.f_19792_, owner.m_20189_()));
        return o.m_82549_(normal.m_82546_(o).m_82490_(
            CelestialAvatarService.SCALE));
    }

    private CelestialAvatarClient() {}
}
