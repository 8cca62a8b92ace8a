/*
 * Handles the client side of the dimension slash. A use press with Ctrl held and the Chiyou sword
 * in the m_21205_ stack is swallowed and turned into a single network request. Movement input and
 * the per-frame pose are locked whenever DimensionSlashLock reports the entity frozen. The latched
 * flag links use and tick: use sets it on the first handled press, and the end-of-tick check
 * clears it once the keys are released, so holding the key sends one request. Nearby
 * ChiyouDimensionSlashEntity instances drive camera shake and fog, and strength feeds both fog
 * handlers.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.effect.DimensionSlashTimeline;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.ChiyouDimensionSlashEntity;
import cn.ixvemex.generated.bossboss1pngbossbos.entity.DimensionSlashLock;
import cn.ixvemex.generated.bossboss1pngbossbos.item.ChiyouSwordItem;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "boss_boss_1_png_boss_bos")
public final class ChiyouDimensionClient {
    /**
     * Set once a press has been handled and cleared only by tick, so repeated triggers from the
     * same held keys do nothing, including after the can't-cast warning.
     */
    private static boolean latched;

    /**
     * True when the skill key mapping reports pressed or either Ctrl key is held in the game
     * window, so both the bound key and raw Ctrl work.
     */
    private static boolean controlDown(Minecraft minecraft) {
        if (ChiyouSkillKeys.DIMENSION_SLASH_KEY.m_90857_()) return true;
        long window = minecraft.m_91268_().m_85439_();
        // GLFW 键码：左 Ctrl 341，右 Ctrl 345
        return InputConstants.m_84830_(window, 341)
                || InputConstants.m_84830_(window, 345);
    }

    /**
     * Same pattern for the extermination key and the Shift keys; use takes a true result as a sign
     * to leave the press alone entirely.
     */
    private static boolean shiftDown(Minecraft minecraft) {
        if (ChiyouSkillKeys.EXTERMINATION_KEY.m_90857_()) return true;
        long window = minecraft.m_91268_().m_85439_();
        // GLFW 键码：左 Shift 340，右 Shift 344
        return InputConstants.m_84830_(window, 340)
                || InputConstants.m_84830_(window, 344);
    }

    /** 物品动作由 Forge 在更底层的输入轮询中取消，不等原版点击动画出现。 */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void use(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Leaves the event untouched unless it is a use action, f_91074_ and f_91073_ exist,
        // f_91080_ is null, m_5833_ is false, the m_21205_ stack is a Chiyou sword and Ctrl is
        // held; in any other case vanilla use goes ahead.
        if (!event.isUseItem() || minecraft.f_91074_ == null || minecraft.f_91073_ == null
                || minecraft.f_91080_ != null || minecraft.f_91074_.m_5833_()
                || !ChiyouSwordItem.isChiyou(minecraft.f_91074_.m_21205_()) || !controlDown(minecraft)) return;
        // 终灭优先使用右键；只有 Ctrl 存在时，本模块才处理主手，避免双手重复发包。
        if (shiftDown(minecraft)) return;

        // Canceled for both hands so the off-hand item is not used in the same press, but only the
        // main hand goes on to send.
        event.setCanceled(true);
        event.setSwingHand(false);
        if (event.getHand() != InteractionHand.MAIN_HAND || latched) return;
        // Latched before the ground check, so a held key shows the warning once rather than on
        // every trigger.
        latched = true;

        if (!DimensionSlashLock.canCast(minecraft.f_91074_)) {
            minecraft.f_91074_.m_5661_(Component.m_237113_("次元斩只能站在地面释放，空中、飞行、游泳或骑乘时无法发动。"), true);
            return;
        }

        // The request is sent only when the m_36335_ check for the held m_41720_ item returns
        // false.
        if (!minecraft.f_91074_.m_36335_().m_41519_(minecraft.f_91074_.m_21205_().m_41720_())) {
            Phase2Network.requestDimensionSlash();
        }
    }

    @SubscribeEvent
    public static void input(MovementInputUpdateEvent event) {
        // While frozen, both analog axes and all six boolean flags are zeroed so no movement
        // reaches the entity; input that is not frozen is left as it is.
        if (!DimensionSlashLock.frozen(event.getEntity())) return;
        Input input = event.getInput();
        input.f_108566_ = 0.0F;
        input.f_108567_ = 0.0F;
        input.f_108573_ = false;
        input.f_108572_ = false;
        input.f_108571_ = false;
        input.f_108570_ = false;
        input.f_108569_ = false;
        input.f_108568_ = false;
    }

    /** 在每帧渲染开始前锁定玩家姿态。 */
    @SubscribeEvent
    public static void lockFrame(TickEvent.RenderTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Runs at the start of every rendered frame, not once per tick, so freezeTick is also
        // reapplied between ticks.
        if (event.phase == TickEvent.Phase.START && minecraft.f_91074_ != null) {
            DimensionSlashLock.freezeTick(minecraft.f_91074_);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // Clears latched at the end of a tick when the world or f_91074_ is missing, a screen is
        // open, the f_92095_ key is up or Ctrl is released; a press held across ticks keeps it
        // set.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || minecraft.f_91080_ != null
                || !minecraft.f_91066_.f_92095_.m_90857_() || !controlDown(minecraft)) {
            latched = false;
        }
    }

    /** 按与附近次元斩的距离和特效进程计算雾气强度。 */
    private static double strength(Vec3 camera, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return 0;

        double result = 0;
        // Keeps the strongest slash rather than summing them. The near factor feeds (distance - 9)
        // / 5 into smooth, which is 0 at 9 blocks and 1 at 14; for example, 11.5 blocks passes
        // 0.5. That factor is then multiplied by the slash's ambience at its effect age.
        for (ChiyouDimensionSlashEntity slash : minecraft.f_91073_.m_45976_(ChiyouDimensionSlashEntity.class,
                new AABB(camera, camera).m_82400_(16))) {
            Vec3 center = slash.m_20182_().m_82520_(0, 3.5, 0);
            double distance = camera.m_82554_(center);
            double near = 1 - DimensionSlashTimeline.smooth((distance - 9) / 5);
            result = Math.max(result, near * DimensionSlashTimeline.ambience(slash.effectAge(partialTick)));
        }
        return result;
    }

    /** 只改变相机角度，不移动玩家或相机位置。 */
    @SubscribeEvent
    public static void cameraShake(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || minecraft.m_91104_()) return;

        Vec3 camera = event.getCamera().m_90583_();
        double yaw = 0;
        double pitch = 0;
        double roll = 0;
        for (ChiyouDimensionSlashEntity slash : minecraft.f_91073_.m_45976_(ChiyouDimensionSlashEntity.class,
                new AABB(camera, camera).m_82400_(20))) {
            double rawAge = slash.effectAge((float) event.getPartialTick());
            Vec3 center = slash.m_20182_().m_82520_(0, 1.6, 0);
            double near = 1 - DimensionSlashTimeline.smooth((camera.m_82554_(center) - 7) / 11);
            double amount = DimensionSlashTimeline.shake(rawAge) * near;
            if (amount <= 0) continue;

            // Age is offset by 88, and each slash gets a phase from the low five bits of its id
            // times 0.37 (0 to 11.47), so separate slashes shake out of step; for example, id 35
            // gives 3 * 0.37 = 1.11.
            double age = rawAge - 88.0;
            double phase = (slash.m_19879_() & 31) * 0.37;
            yaw += amount * (Math.sin(age * 2.9 + phase) * 0.85 + Math.sin(age * 5.1) * 0.35);
            pitch += amount * (Math.cos(age * 3.7 + phase) * 1.35 + Math.sin(age * 6.3) * 0.45);
            roll += amount * Math.cos(age * 2.6 + phase) * 1.15;
        }

        // Totals are clamped to ±2 yaw, ±2.4 pitch and ±1.8 roll, then added to whatever angles
        // earlier listeners left.
        event.setYaw(event.getYaw() + (float) Math.max(-2, Math.min(2, yaw)));
        event.setPitch(event.getPitch() + (float) Math.max(-2.4, Math.min(2.4, pitch)));
        event.setRoll(event.getRoll() + (float) Math.max(-1.8, Math.min(1.8, roll)));
    }

    @SubscribeEvent
    public static void fogColor(ViewportEvent.ComputeFogColor event) {
        if (event.getCamera().m_167685_() != FogType.NONE) return;
        // Applies only when the camera is outside fluid fog. The weight is capped at 0.92 of
        // strength so some original color survives; with strength 1, red becomes red * 0.08 +
        // 0.023, blending toward the tint (0.025, 0.004, 0.018).
        double weight = strength(event.getCamera().m_90583_(), (float) event.getPartialTick()) * 0.92;
        event.setRed((float) (event.getRed() * (1 - weight) + 0.025 * weight));
        event.setGreen((float) (event.getGreen() * (1 - weight) + 0.004 * weight));
        event.setBlue((float) (event.getBlue() * (1 - weight) + 0.018 * weight));
    }

    @SubscribeEvent
    public static void fogDistance(ViewportEvent.RenderFog event) {
        if (event.getType() != FogType.NONE) return;
        double weight = strength(event.getCamera().m_90583_(), (float) event.getPartialTick());
        // Very small weights leave vanilla fog untouched and the event uncanceled.
        if (weight <= 0.001) return;

        float near = event.getNearPlaneDistance();
        float far = event.getFarPlaneDistance();
        // Each plane is pulled toward at most 3 and 21 blocks and never pushed outward; far 192 at
        // weight 0.5 becomes 192 + (21 - 192) * 0.5 = 106.5. Canceling the event makes Forge use
        // these edited distances.
        event.setNearPlaneDistance((float) (near + (Math.min(near, 3.0F) - near) * weight));
        event.setFarPlaneDistance((float) (far + (Math.min(far, 21.0F) - far) * weight));
        event.setCanceled(true);
    }
}
