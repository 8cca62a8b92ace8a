/*
 * Draws the client side of the cleave skill from packets the server broadcasts. CASTS keeps the
 * latest packet for each caster. During the 24 ticks after impact, shake nudges the camera. The
 * render pass first draws each nearby blade model pivoting from upright to horizontal, then draws
 * a textured rift strip along the packet's ground points. check() runs at the start of every entry
 * point; it drops all state when the client level changes and expires casts 200 ticks after they
 * started. For the local player's own new cast, receive measures the blade model and sends its
 * cross-section back so the server can size its hit box.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.awt.Color;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.GroupObject;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;
import mods.flammpfeil.slashblade.init.DefaultResources;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se", value = Dist.CLIENT)
public final class WorldCleavingClient {
    /**
     * Keyed by caster UUID. A new packet from the same owner replaces the old one, so at most one
     * cast per player is drawn.
     */
    private static final Map<UUID, RefiningNetwork.CleavePacket> CASTS = new HashMap<>();
    /**
     * One measurement per blade model, held through weak keys. It is also emptied whenever check()
     * sees a new level.
     */
    private static final Map<WavefrontObject, Bounds> BOUNDS = new WeakHashMap<>();
    /**
     * Reused every frame for the rift quads. render begins it and must either upload it or clean
     * it up before returning.
     */
    private static final BufferBuilder BUFFER = new BufferBuilder(256 * 1024);
    private static final ResourceLocation RIFT = GeneratedMod.id("textures/effect/texiao_1.png");
    /**
     * The level seen by the last check(). It is compared by identity to detect a world switch or
     * leaving the world.
     */
    private static ClientLevel level;

    /**
     * Holds the root point of the blade group, its extents along its longest, wider and thinner
     * axes, and the rotation that turns the longest axis onto +Y. A length of 0 marks a model with
     * no blade group.
     */
    private record Bounds(float x, float y, float z, float length, float width, float depth, Quaternionf rotation) {}

    private static void check() {
        ClientLevel current = Minecraft.m_91087_().f_91073_;
        // A new or null level clears both caches, so packets and models from the old world are not
        // reused.
        if (level != current) {
            level = current;
            CASTS.clear();
            BOUNDS.clear();
        }
        // Age 200 is the end of the rift on both sides, so a cast is gone exactly at that age.
        if (level != null) CASTS.values().removeIf(p -> level.m_46467_() - p.started() >= 200L);
    }

    public static void receive(RefiningNetwork.CleavePacket p) {
        check();
        // Packets for other dimensions are ignored entirely.
        if (level == null || !level.m_46472_().m_135782_().equals(p.dimension())) return;
        RefiningNetwork.CleavePacket previous = CASTS.put(p.owner(), p);
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Repeat broadcasts of the same cast carry the same started value. This means the bounds
        // reply is sent once per cast, not on every resend.
        if (player != null && player.m_20148_().equals(p.owner()) && (previous == null || previous.started() != p.started())) {
            ISlashBladeState state = BladeCompat.state(p.blade()).orElse(null);
            if (state != null) {
                var model = BladeModelManager.getInstance().getModel(state.getModel().orElse(DefaultResources.resourceDefaultModel));
                Bounds b = BOUNDS.computeIfAbsent(model, WorldCleavingClient::bounds);
                // Width and depth become fractions of the model length times the cast length, each
                // floored at .0001 of it. For example, a model 2 long, 0.4 wide and 0.1 deep with
                // cast length 30 sends width 6 and depth 1.5.
                if (b.length > 0) RefiningNetwork.sendCleaveBounds(p, p.length() * Math.max(.0001, b.width / b.length), p.length() * Math.max(.0001, b.depth / b.length));
            }
        }
    }

    /**
     * Shakes the camera while any cast is between 100 and 124 ticks old. The shake is skipped when
     * DaoAuthorityService.has reports HUNYUAN_WUJI for the local player.
     */
    @SubscribeEvent
    public static void shake(ViewportEvent.ComputeCameraAngles e) {
        check();
        if (level == null || DaoAuthorityService.has(Minecraft.m_91087_().f_91074_, GeneratedMod.HUNYUAN_WUJI)) return;
        float force = 0;
        for (RefiningNetwork.CleavePacket p : CASTS.values()) {
            // Age is counted from impact tick 100, and the partial tick keeps the shake smooth
            // between ticks.
            double age = level.m_46467_() - p.started() + e.getPartialTick() - 100.0;
            if (age < 0 || age > 24) continue;
            double distance = e.getCamera().m_90583_().m_82554_(p.origin());
            // Force falls linearly over 24 ticks and with distance, reaching zero at length + 32
            // blocks; the strongest cast wins rather than adding up. For example, 6 ticks after
            // impact at distance 31 from a length-30 cast gives (1 - 6/24) * (1 - 31/62) = 0.375.
            force = Math.max(force, (float) ((1.0 - age / 24.0) * Math.max(0.0, 1.0 - distance / (p.length() + 32.0))));
        }
        double t = level.m_46467_() + e.getPartialTick();
        // Unequal frequencies keep pitch and roll out of step. At force 1 the peaks are 1.4 and
        // 1.8 degrees.
        e.setPitch(e.getPitch() + (float) Math.sin(t * 2.3) * force * 1.4F);
        e.setRoll(e.getRoll() + (float) Math.cos(t * 1.8) * force * 1.8F);
    }

    /**
     * Does its work only at the after-particles stage. The first pass draws blades through the
     * SlashBlade renderer; the second pass draws all rift quads into BUFFER with RIFT bound.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        check();
        if (level == null || CASTS.isEmpty()) return;
        Vec3 camera = e.getCamera().m_90583_();
        // Keeps casts within 2 * length + 96 blocks of the camera, nearest first, capped at four.
        List<RefiningNetwork.CleavePacket> visible = CASTS.values().stream()
                .filter(p -> camera.m_82554_(p.origin()) < p.length() * 2.0 + 96.0)
                .sorted(Comparator.comparingDouble(p -> camera.m_82557_(p.origin())))
                .limit(4).toList();
        PoseStack poses = e.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        for (RefiningNetwork.CleavePacket p : visible) {
            float age = level.m_46467_() - p.started() + e.getPartialTick();
            // The blade shows until age 110, covering the swing plus ten ticks of fade after
            // impact.
            if (age < 0 || age >= 110) continue;
            ISlashBladeState state = BladeCompat.state(p.blade()).orElse(null);
            if (state == null) continue;
            var model = BladeModelManager.getInstance().getModel(state.getModel().orElse(DefaultResources.resourceDefaultModel));
            Bounds b = BOUNDS.computeIfAbsent(model, WorldCleavingClient::bounds);
            // Skips models that have no blade group.
            if (b.length <= 0) continue;
            ResourceLocation texture = state.getTexture().orElse(DefaultResources.resourceDefaultTexture);
            // The push is matched by the pop in finally, so the pose stack stays balanced even if
            // drawing throws.
            poses.m_85836_();
            try {
                // The pivot is the cast origin lifted 2 blocks, the same point the server's blade
                // test uses, made relative to the camera.
                poses.m_85837_(p.origin().f_82479_ - camera.f_82479_, p.origin().f_82480_ - camera.f_82480_ + 2, p.origin().f_82481_ - camera.f_82481_);
                // Yaw turns +Z onto forward. Then the X rotation of 0 to 90 degrees from
                // WorldCleavingGeometry.angle tips +Y toward it, matching direction().
                poses.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(p.forward().f_82479_, p.forward().f_82481_)));
                poses.m_252781_(Axis.f_252529_.m_252961_((float) WorldCleavingGeometry.angle(age)));
                // Transforms apply bottom-up: the blade root moves to the origin, its longest axis
                // turns onto +Y, then scaling makes the model length equal the cast length.
                float scale = (float) p.length() / b.length;
                poses.m_85841_(scale, scale, scale);
                poses.m_252781_(b.rotation);
                poses.m_252880_(-b.x, -b.y, -b.z);
                // Alpha stays at .85 until age 101.5, then drops to 0 at 110. For example, at age
                // 105 alpha is 0.5.
                BladeRenderState.setCol(new Color(.7F, .85F, 1F, Mth.m_14036_((110 - age) / 10F, 0, .85F)));
                BladeRenderState.renderOverridedColorWrite(p.blade(), model, "blade", texture, poses, buffers, 0xF000F0);
            } finally {
                // Resetting in finally keeps the tint from leaking into other blade renders.
                BladeRenderState.resetCol();
                poses.m_85849_();
            }
        }
        // Flushes the batched blade geometry before the raw RenderSystem state changes that
        // follow.
        buffers.m_109911_();
        // Shader and texture 0 are saved here and restored in finally.
        ShaderInstance shader = RenderSystem.getShader();
        int oldTexture = RenderSystem.getShaderTexture(0);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        // Culling is off so each quad shows from both sides. Depth writes are off so the
        // translucent strip does not hide anything drawn after it.
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, RIFT);
        try {
            BUFFER.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
            for (RefiningNetwork.CleavePacket p : visible) {
                float age = level.m_46467_() - p.started() + e.getPartialTick();
                // The rift appears at impact. fade is 1 until age 180 and 0 at 200; for example,
                // age 190 gives 0.5.
                if (age < 100) continue;
                float fade = Mth.m_14036_((200 - age) / 20F, 0, 1);
                // Forward turned 90 degrees in the horizontal plane, scaled to length / 6. For a
                // length-30 cast that is 5 blocks each side, so the strip is 10 blocks wide.
                Vec3 width = new Vec3(p.forward().f_82481_, 0, -p.forward().f_82479_).m_82490_(WorldCleavingGeometry.riftWidth(p.length()));
                for (int i = 1; i < p.ground().size(); i++) {
                    Vec3 a = p.ground().get(i - 1).m_82546_(camera), b = p.ground().get(i).m_82546_(camera);
                    // v steps 1/64 per segment to match the server's 64 ground steps. A shortened
                    // ground list uses only the top part of the texture.
                    float va = (i - 1) / 64F, vb = i / 64F;
                    // Each segment adds four camera-relative corners in quad order: left edge at u
                    // 0, right edge at u 1.
                    textured(poses.m_85850_().m_252922_(), a.m_82549_(width), 0, va, fade);
                    textured(poses.m_85850_().m_252922_(), b.m_82549_(width), 0, vb, fade);
                    textured(poses.m_85850_().m_252922_(), b.m_82546_(width), 1, vb, fade);
                    textured(poses.m_85850_().m_252922_(), a.m_82546_(width), 1, va, fade);
                }
            }
            // All rift quads of every visible cast go out in one draw.
            BufferUploader.m_231202_(BUFFER.m_231175_());
        } finally {
            // Blend and cull are set back to fixed defaults, while texture 0 and the shader get
            // their saved values.
            if (BUFFER.m_85732_()) BUFFER.m_85730_();
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            RenderSystem.setShaderTexture(0, oldTexture);
            RenderSystem.setShader(() -> shader);
        }
    }

    // Measures the "blade" group: its longest axis, root end and the rotation that maps it onto +Y.
    private static Bounds bounds(WavefrontObject model) {
        // Extremes start inverted, so the first vertex sets both min and max.
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}, max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        boolean found = false;
        // Every group named "blade" contributes its vertices. found stays false if there are none.
        for (GroupObject g : model.groupObjects) if ("blade".equals(g.name)) for (Face f : g.faces) for (Vertex v : f.vertices) {
            found = true;
            float[] p = {v.x, v.y, v.z};
            for (int i = 0; i < 3; i++) {
                min[i] = Math.min(min[i], p[i]);
                max[i] = Math.max(max[i], p[i]);
            }
        }
        if (!found) return new Bounds(0, 0, 0, 0, 0, 0, new Quaternionf());
        // Ties favour Y, then the earlier axis, because a later axis needs a strictly longer
        // extent to win.
        int axis = 1;
        for (int i = 0; i < 3; i++) if (max[i] - min[i] > max[axis] - min[axis]) axis = i;
        // The root is the end nearer the model origin. For example, with min -0.2 and max 3.0 the
        // root is at min and the blade points toward +.
        boolean rootAtMin = Math.abs(min[axis]) <= Math.abs(max[axis]);
        // The root point is centred on the two other axes.
        float[] rootCentered = {(min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2};
        rootCentered[axis] = rootAtMin ? min[axis] : max[axis];
        // wide is whichever of the two remaining axes is longer; thin is the other.
        int wide = (axis + 1) % 3, thin = (axis + 2) % 3;
        if (max[thin] - min[thin] > max[wide] - min[wide]) {
            int swap = wide;
            wide = thin;
            thin = swap;
        }
        // side = along x edge makes (side, along, edge) a right-handed orthonormal basis.
        // Transposing its column matrix gives the rotation that sends along to +Y, edge to +Z and
        // side to +X.
        Vector3f along = new Vector3f().setComponent(axis, rootAtMin ? 1 : -1);
        Vector3f edge = new Vector3f().setComponent(wide, 1);
        Vector3f side = new Vector3f(along).cross(edge);
        Matrix3f basis = new Matrix3f(side, along, edge).transpose();
        Quaternionf rotation = new Quaternionf().setFromNormalized(basis);
        // Length is floored at .001, so any found blade divides safely.
        return new Bounds(rootCentered[0], rootCentered[1], rootCentered[2],
                Math.max(.001F, max[axis] - min[axis]), max[wide] - min[wide], max[thin] - min[thin], rotation);
    }

    /**
     * Writes one vertex: position, uv, white with the given alpha. Every four consecutive calls
     * form one quad.
     */
    private static void textured(Matrix4f m, Vec3 p, float u, float v, float alpha) {
        BUFFER.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_7421_(u, v).m_85950_(1, 1, 1, alpha).m_5752_();
    }

    private WorldCleavingClient() {}
}
