/*
 * Keeps a client-side queue of short slash flashes. receive queues packets for the current
 * dimension, and render draws each queued flash as a camera-facing textured quad. tick and logout
 * drop flashes that are finished or stale. receive, tick, hasVisuals and render all call
 * checkLevel first, which empties the shared state when the client's level object changes. A flash
 * gets its start time on its first render, not on arrival, so its seven frames play from when it
 * is first drawn.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * 客户端短暂命中刀光；纹理为 512px 刀光图按 7 帧纵向排列。
 */
@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se", value = Dist.CLIENT)
public final class SlashOneClient {
    private static final ResourceLocation TEXTURE = GeneratedMod.id("textures/effect/slash_one.png");
    /**
     * TEXTURE is declared above this field, so it is already set when create() reads it during
     * class initialisation.
     */
    private static final RenderType TYPE = SlashType.create();
    /**
     * Capped at 256 entries by receive, which drops the oldest first.
     */
    private static final Deque<Hit> HITS = new ArrayDeque<>();
    /**
     * Compared by reference to detect a world or dimension switch.
     */
    private static ClientLevel level;
    /**
     * Holds game time plus partial tick and only grows within one level, so frame ages never run
     * backwards.
     */
    private static double renderTime;

    private static final class Hit {
        final RefiningNetwork.SlashOnePacket packet;
        /**
         * NaN marks a flash that has not yet been rendered.
         */
        double started = Double.NaN;
        /**
         * Starts at the hit point and is replaced by the target's live position while the target
         * remains valid.
         */
        Vec3 center;

        Hit(RefiningNetwork.SlashOnePacket packet) {
            this.packet = packet;
            center = packet.center();
        }
    }

    /**
     * Extending RenderStateShard gives create() access to the shard's protected constants.
     */
    private static final class SlashType extends RenderStateShard {
        private SlashType() {
            super("brainhole_slash_one", () -> {}, () -> {});
        }

        static RenderType create() {
            // The buffer size is 32768, and the texture shard has blur on and mipmapping off.
            return RenderType.m_173215_("brainhole_slash_one", DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS, 32768, false, true, RenderType.CompositeState.m_110628_().m_173292_(f_173101_)
                .m_173290_(new RenderStateShard.TextureStateShard(TEXTURE, true, false)).m_110685_(f_110139_).m_110661_(f_110110_).m_110687_(f_110115_).m_110663_(f_110113_).m_110675_(f_110123_).m_110691_(false));
        }
    }

    private static void checkLevel() {
        var current = Minecraft.m_91087_().f_91073_;
        if (level != current) {
            HITS.clear();
            level = current;
            renderTime = 0;
        }
    }

    public static void receive(RefiningNetwork.SlashOnePacket packet) {
        checkLevel();
        // A packet is dropped when there is no level or when it names another dimension.
        if (level == null || !level.m_46472_().m_135782_().equals(packet.dimension())) return;
        if (HITS.size() >= 256) HITS.removeFirst();
        HITS.addLast(new Hit(packet));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Cleanup runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        checkLevel();
        // Unstarted flashes stay. Started ones are removed one tick after their duration, which
        // covers frames in which render never ran.
        if (level != null) HITS.removeIf(hit -> Double.isFinite(hit.started)
            && level.m_46467_() - hit.started > SlashOneAnimation.DURATION_TICKS + 1);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        HITS.clear();
        level = null;
        renderTime = 0;
    }

    static boolean hasVisuals() {
        checkLevel();
        return !HITS.isEmpty();
    }

    static void render(MultiBufferSource buffers, Matrix4f matrix, Vec3 camera, float partial) {
        checkLevel();
        if (level == null || HITS.isEmpty()) return;
        // The max keeps time monotonic even if the partial tick wraps back between frames.
        renderTime = Math.max(renderTime, (double) level.m_46467_() + partial);
        var view = Minecraft.m_91087_().f_91063_.m_109153_();
        var left = view.m_252775_();
        var upVector = view.m_253028_();
        // right is the negated left vector, so it and up together span the camera plane.
        Vec3 right = new Vec3(-left.x(), -left.y(), -left.z());
        Vec3 up = new Vec3(upVector.x(), upVector.y(), upVector.z());
        VertexConsumer out = null;
        var iterator = HITS.iterator();
        while (iterator.hasNext()) {
            var hit = iterator.next();
            // The first draw fixes the start time, so age 0 shows frame 0.
            if (!Double.isFinite(hit.started)) hit.started = renderTime;
            int frame = SlashOneAnimation.frame(renderTime - hit.started);
            // A finished flash is removed here, within the same pass over the queue.
            if (frame < 0) {
                iterator.remove();
                continue;
            }
            // 目标仍存在且 UUID 一致时跟随其最新位置，否则沿用击中位置。
            Entity target = level.m_6815_(hit.packet.entityId());
            if (target != null && !target.m_213877_() && target.m_20148_().equals(hit.packet.entityUuid())) {
                hit.center = target.m_20318_(partial).m_82520_(0, target.m_20206_() * 0.5, 0);
            }
            // Flashes more than 128 blocks from the camera are skipped but kept, so they can still
            // age out.
            if (camera.m_82557_(hit.center) > 128 * 128.0) continue;
            Vec3 normal = camera.m_82546_(hit.center).m_82541_();
            // Moving the quad by surfaceOffset toward the camera keeps it in front of the target's
            // body.
            Vec3 center = hit.center.m_82549_(normal.m_82490_(hit.packet.surfaceOffset()));
            double radians = Math.toRadians(hit.packet.angle());
            double cosine = Math.cos(radians);
            double sine = Math.sin(radians);
            // This rotates the axes by the packet angle within the camera plane. For example, at
            // 90° rotatedRight equals up and rotatedUp equals -right.
            Vec3 rotatedRight = right.m_82490_(cosine).m_82549_(up.m_82490_(sine));
            Vec3 rotatedUp = up.m_82490_(cosine).m_82546_(right.m_82490_(sine));
            // Half-extents of the square, from the packet's full size.
            Vec3 r = rotatedRight.m_82490_(hit.packet.size() * 0.5);
            Vec3 u = rotatedUp.m_82490_(hit.packet.size() * 0.5);
            // U 方向两侧各内缩少许，避免采样到贴图边缘。
            float uStart = 1.0F / 1024F;
            float uEnd = 1.0F - 1.0F / 1024F;
            float vStart = SlashOneAnimation.v0(frame);
            float vEnd = SlashOneAnimation.v1(frame);
            // The buffer is fetched only when at least one flash is actually drawn.
            if (out == null) out = buffers.m_6299_(TYPE);
            // The vertices go top-left, bottom-left, bottom-right, top-right, forming one quad
            // with the frame's V range.
            vertex(out, matrix, camera, center.m_82546_(r).m_82549_(u), uStart, vStart);
            vertex(out, matrix, camera, center.m_82546_(r).m_82546_(u), uStart, vEnd);
            vertex(out, matrix, camera, center.m_82549_(r).m_82546_(u), uEnd, vEnd);
            vertex(out, matrix, camera, center.m_82549_(r).m_82549_(u), uEnd, vStart);
        }
    }

    private static void vertex(VertexConsumer out, Matrix4f matrix, Vec3 camera, Vec3 pos, float u, float v) {
        // Positions are made relative to the camera, and colour is opaque white, so the texture
        // alone sets the look.
        out.m_252986_(matrix, (float) (pos.f_82479_ - camera.f_82479_), (float) (pos.f_82480_ - camera.f_82480_), (float) (pos.f_82481_ - camera.f_82481_)).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_5752_();
    }

    private SlashOneClient() {}
}
