/*
 * Client side of the moon head laser. A key press checks the head slot and, if the moon head is
 * worn, asks for a laser through Phase2Network. The beam appears only when the receiver writes a
 * packet into the static beam fields. The tick handler counts those ticks down or clears them on a
 * dimension mismatch, and the render handler draws two beams from that state while ticks remain.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.item.PalmTrinketWear;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * 望月之首客户端：
 *  - LASER_KEY：头部佩戴望月之首时按下即发起激光请求；未佩戴（且未佩戴手环）仅提示不发包
 *  - ClientTick：每 tick 衰减激光束剩余时间，维度不符时清零
 *  - AFTER_PARTICLES 阶段绘制：从左右双眼各射出一根 35 格光束，每根由三层管体叠成
 */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class MoonHeadClient {

    public static final KeyMapping LASER_KEY = new KeyMapping(
            "key.boss_boss_1_png_boss_bos.laser", GLFW.GLFW_KEY_X,
            "key.category.boss_boss_1_png_boss_bos");

    /**
     * Latest beam packet: dimension id, origin, direction and remaining ticks; tick and render
     * both compare beamDim with the current level id before using the rest.
     */
    private static String beamDim = "";
    private static double beamX;
    private static double beamY;
    private static double beamZ;
    private static double beamDX;
    private static double beamDY;
    private static double beamDZ;
    private static int beamTicks;

    private MoonHeadClient() {
    }

    /** FMLClientSetupEvent 中 enqueueWork 调用，挂接网络包接收。 */
    public static void installReceiver() {
        // Assigning replaces any earlier receiver, and each packet overwrites every beam field,
        // restarting the countdown from packet.ticks().
        Phase2Network.laserReceiver = packet -> {
            beamDim = packet.dimension();
            beamX = packet.x();
            beamY = packet.y();
            beamZ = packet.z();
            beamDX = packet.dx();
            beamDY = packet.dy();
            beamDZ = packet.dz();
            beamTicks = packet.ticks();
        };
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so the beam loses exactly one tick per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !mc.f_91073_.m_46472_().m_135782_().toString().equals(beamDim)) {
            beamTicks = 0;
        } else if (beamTicks > 0) {
            beamTicks--;
        }
        // Each loop pass handles one press, so several presses in one tick each send their own
        // request; with no player, a pass does nothing.
        while (LASER_KEY.m_90859_()) {
            if (mc.f_91074_ == null) {
                continue;
            }
            ItemStack head = mc.f_91074_.m_6844_(EquipmentSlot.HEAD);
            if (!head.m_150930_(GeneratedMod.MOON_RAINBOW_HEAD.get())) {
                // 未佩戴望月之首时不发包；佩戴手环时也不提示
                if (!PalmTrinketWear.isWorn(mc.f_91074_)) {
                    mc.f_91074_.m_5661_(Component.m_237115_(
                            "key.boss_boss_1_png_boss_bos.laser.not_wearing"), true);
                }
                continue;
            }
            // No beam starts locally; one shows only after the receiver gets a packet.
            Phase2Network.requestLaser();
        }
    }

    @SubscribeEvent
    public static void renderBeam(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || beamTicks <= 0) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !mc.f_91073_.m_46472_().m_135782_().toString().equals(beamDim)) {
            return;
        }
        PoseStack pose = event.getPoseStack();
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        pose.m_85836_();
        // Shifts by the negative camera position so the beam can be built straight from world
        // coordinates.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        Vec3 start = new Vec3(beamX, beamY, beamZ);
        Vec3 dir = new Vec3(beamDX, beamDY, beamDZ).m_82541_();
        // 左右双眼沿发射方向射出，两眼各偏离中心 0.42 格
        Vec3 side = new Vec3(-dir.f_82481_, 0.0, dir.f_82479_);
        if (side.m_82556_() < 1.0E-6) {
            side = new Vec3(1.0, 0.0, 0.0);
        }
        side = side.m_82541_().m_82490_(0.42);
        // 光束宽度在出现时渐宽，随剩余时间收窄
        float life = beamTicks / 20.0F;
        float grow = Math.min(1.0F, (20 - beamTicks) / 4.0F);
        float width = 0.3F * (0.35F + 0.65F * grow) * (0.45F + 0.55F * life);
        for (int eye : new int[] {-1, 1}) {
            Vec3 from = start.m_82549_(side.m_82490_(eye));
            Vec3 to = from.m_82549_(dir.m_82490_(35.0D));
            // Three nested tubes per eye: the widest and dimmest purple on the outside and a pale
            // core inside, with every alpha scaled by life so the beam fades.
            tube(pose, buffer, from, to, width * 1.7F, 0.10F, 0.03F, 0.35F, 0.55F * life);
            tube(pose, buffer, from, to, width, 0.45F, 0.15F, 0.95F, 0.85F * life);
            tube(pose, buffer, from, to, width * 0.4F, 0.95F, 0.90F, 1.0F, 0.95F * life);
        }
        // One flush after both eyes covers all six tubes, since each tube writes to this same
        // render type.
        buffer.m_109912_(RenderType.m_110502_());
        pose.m_85849_();
    }

    /**
     * Crossing with Y fails when d is nearly vertical (|y| > 0.9), so X is used there instead.
     */
    private static Vec3 perpendicular(Vec3 d) {
        return d.m_82537_(Math.abs(d.f_82480_) > 0.9D ? new Vec3(1.0, 0.0, 0.0)
                : new Vec3(0.0, 1.0, 0.0)).m_82541_();
    }

    /**
     * Builds an orthonormal pair u, v around the axis, then sweeps 24 steps of π/12 (15 degrees)
     * for a full circle, emitting one quad from a to b per step.
     */
    private static void tube(PoseStack pose, MultiBufferSource.BufferSource buffer, Vec3 a, Vec3 b,
            double radius, float r, float g, float bl, float alpha) {
        Vec3 d = b.m_82546_(a).m_82541_();
        Vec3 u = perpendicular(d);
        Vec3 v = d.m_82537_(u).m_82541_();
        VertexConsumer out = buffer.m_6299_(RenderType.m_110502_());
        for (int i = 0; i < 24; i++) {
            double t = i * Math.PI / 12.0;
            double n = (i + 1) * Math.PI / 12.0;
            Vec3 p = u.m_82490_(Math.cos(t) * radius).m_82549_(v.m_82490_(Math.sin(t) * radius));
            Vec3 q = u.m_82490_(Math.cos(n) * radius).m_82549_(v.m_82490_(Math.sin(n) * radius));
            quad(pose, out, a.m_82549_(p), b.m_82549_(p), b.m_82549_(q), a.m_82549_(q),
                    r, g, bl, alpha);
        }
    }

    /**
     * Emits a, b, c and d in order with one colour, each through the current pose matrix.
     */
    private static void quad(PoseStack pose, VertexConsumer out, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
            float r, float g, float bl, float alpha) {
        for (Vec3 p : new Vec3[]{a, b, c, d}) {
            out.m_252986_(pose.m_85850_().m_252922_(), (float) p.f_82479_, (float) p.f_82480_,
                            (float) p.f_82481_)
                    .m_85950_(r, g, bl, alpha).m_5752_();
        }
    }
}
