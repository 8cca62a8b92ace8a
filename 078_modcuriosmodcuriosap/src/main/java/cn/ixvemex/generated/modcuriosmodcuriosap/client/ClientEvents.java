/*
 * Client-side Forge-bus handlers for the sword case. At each client tick end they drain toggle-key
 * presses, flipping local flight state and notifying the server. The same tick counts down a
 * delayed flight-state request and a one-time Better Combat chat hint, and detects new swings from
 * the attack animation. Swings reach the server only while a case is equipped and flight is on.
 * Render events draw swords circling players, in third person and first person, plus red crosses
 * over hotbar slots whose swords are deployed. Static fields hold per-session tracking state,
 * reset on login and whenever the player, level or connection is missing.
 */
package cn.ixvemex.generated.modcuriosmodcuriosap.client;

import cn.ixvemex.generated.modcuriosmodcuriosap.ModContent;
import cn.ixvemex.generated.modcuriosmodcuriosap.ModNetwork;
import cn.ixvemex.generated.modcuriosmodcuriosap.SwordCaseLogic;
import cn.ixvemex.generated.modcuriosmodcuriosap.SwordCaseMod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * 客户端：
 * <ul>
 *   <li>玩家身旁渲染绕身环绕的飞剑；</li>
 *   <li>按键切换飞行模式（本地乐观翻转，同时通过网络请求服务端切换）；</li>
 *   <li>已部署飞剑的快捷栏槽位显示醒目的红色禁用标识。</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = SwordCaseMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientEvents {

    /** 飞剑距离玩家的半径（方块）。 */
    private static final double ORBIT_RADIUS = 1.25;
    /** 环绕角速度（度/tick）。 */
    private static final double ORBIT_DEGREES_PER_TICK = 4.0;
    /** 飞剑模型缩放。 */
    private static final float SWORD_SCALE = 0.62f;

    /** 本地玩家上一 tick 的攻击动画进度，用于侦测新起的挥击。 */
    private static float prevAttackScale = -1f;
    /** 上一 tick 本地主手物品的副本，用于侦测切槽位/换剑。 */
    private static ItemStack prevMainHand = ItemStack.f_41583_;
    /** 切槽位宽限：剩余若干 tick 内不把攻击动画变化当作挥击，防连发齐射。 */
    private static int switchGraceTicks = 0;
    /** 登入后的延迟同步倒计时（tick），到点向服务端请求当前剑匣飞行状态。 */
    private static int flightSyncCountdown = 20;

    /**
     * One orbiting sword: its stack, its offset from the player in player-local space, and spin,
     * which is the same orbit angle in degrees.
     */
    private record OrbitEntry(ItemStack stack, float x, float y, float z, float spin) {}

    private ClientEvents() {
    }

    /** 登入服务器后重置客户端状态，并安排一次延迟的飞行状态同步。 */
    @SubscribeEvent
    public static void onClientLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // 20 ticks (about one second at 20 ticks per second) pass before the first flight-state
        // request; the hint waits 60 ticks, and only if Better Combat was hooked during setup.
        flightSyncCountdown = 20;
        bcHintCountdown = betterCombatHooked ? 60 : -1;
        // Swing tracking is cleared so the first tick of a session cannot compare against the
        // previous session's animation value or held item.
        prevAttackScale = -1f;
        prevMainHand = ItemStack.f_41583_;
        switchGraceTicks = 0;
    }

    // ===== Better Combat 适配 =====

    /** 是否已向 Better Combat 注册攻击开始监听；决定登入后是否发送兼容提示。 */
    private static boolean betterCombatHooked = false;
    /** 登入后的提示倒计时（tick，客户端 tick 内递减），到点在聊天里发送 Better Combat 兼容提示。-1 = 不提示。 */
    private static int bcHintCountdown = -1;

    /** Better Combat 攻击开始回调：在满足条件时向服务端报告一次挥击。 */
    public static void onBetterCombatAttackStart() {
        // Same guards as the tick handler, so a Better Combat event with no player, level or
        // connection reports nothing.
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null || mc.m_91403_() == null) {
            return;
        }
        reportSwingIfNeeded(player);
    }

    /** 标记 Better Combat 已接入。 */
    public static void markBetterCombatHooked() {
        betterCombatHooked = true;
    }

    /** 攻击发生时，仅在“确属飞剑环绕状态”才通知服务端触发一次全部飞剑齐射。 */
    private static void reportSwingIfNeeded(Player player) {
        // Both swing sources end up here. Nothing is sent while player.m_5833_() is true or the
        // checked client field is non-null, nor without an equipped case whose flight is on.
        if (player.m_5833_() || Minecraft.m_91087_().f_91080_ != null) {
            return;
        }
        if (!SwordCaseLogic.hasCaseEquipped(player) || !SwordCaseLogic.isFlightEnabled(player)) {
            return;
        }
        ModNetwork.sendSwingToServer();
    }

    // ===== 切换按键 + 动作侦测 =====

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the body runs once per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        // With no player, level or connection, the swing state is reset so stale values cannot
        // fake a swing in the next world.
        if (player == null || mc.f_91073_ == null || mc.m_91403_() == null) {
            prevAttackScale = -1f;
            prevMainHand = ItemStack.f_41583_;
            switchGraceTicks = 0;
            return;
        }

        // The loop consumes every queued press. Presses while the checked client field is non-null
        // are consumed but ignored, and two presses in one tick flip the state twice.
        while (ModKeyBindings.TOGGLE_FLIGHT.m_90859_()) {
            if (mc.f_91080_ == null) {
                // 立即乐观翻转本地状态，并通知服务端切换
                SwordCaseLogic.flipClientFlightState();
                ModNetwork.sendToggleFlightToServer();
            }
        }

        // 倒计时到点：请求服务端同步剑匣飞行状态
        if (flightSyncCountdown > 0) {
            // Counts 20 down to 0 and requests exactly once; it then stays at 0 until the next
            // login sets it again.
            flightSyncCountdown--;
            if (flightSyncCountdown == 0) {
                ModNetwork.requestFlightState();
            }
        }

        // The pre-decrement fires the hint on the single tick the count reaches 0; the value -1
        // never passes the > 0 test.
        if (bcHintCountdown > 0 && --bcHintCountdown == 0) {
            // 已接入 Better Combat 时发送一次兼容提示
            player.m_5661_(Component.m_237115_("message.mod_curios_mod_curios_ap.bc_compat")
                    .m_130940_(ChatFormatting.GOLD), false);
        }

        float scale = player.m_36403_(0f);
        // 侦测“换物品/切槽位”：比较本地手持物品副本
        ItemStack mainHand = player.m_21205_();
        // A copy is stored because keeping the live stack could mean comparing an instance with
        // itself next tick and missing the change.
        boolean handChanged = !ItemStack.m_41656_(prevMainHand, mainHand);
        prevMainHand = mainHand.m_41777_();
        if (handChanged) {
            // A value of 2 blocks this tick and the next, since the decrement below runs only
            // after the swing test.
            switchGraceTicks = 2;
        }

        // 宽限期内即便攻击动画变化也不当作新挥击，防切槽位即射
        boolean swung = switchGraceTicks <= 0 && player.f_20911_ && prevAttackScale >= 0.5f && scale <= prevAttackScale - 0.35f;
        if (switchGraceTicks > 0) {
            switchGraceTicks--;
        }
        prevAttackScale = scale;

        if (!swung) {
            return;
        }
        HitResult hit = mc.f_91077_;
        // Swings aimed at a block are dropped; a null hit or any non-block hit is still reported.
        if (hit != null && hit.m_6662_() == HitResult.Type.BLOCK) {
            return;
        }
        reportSwingIfNeeded(player);
    }

    // ===== 快捷栏禁用标识（红色叉，仅已部署飞剑的槽位显示） =====

    @SubscribeEvent
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null || mc.f_91080_ != null
                || mc.f_91066_.f_92062_ || player.m_5833_()) {
            return;
        }
        Set<Integer> locked = SwordCaseLogic.deployedSlots(player);
        if (locked.isEmpty()) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        // Hotbar geometry: slot 0 starts 88 pixels left of centre, slots are 20 apart, 19 pixels
        // above the bottom. For example, slot 4 with a width of 480 gives x = 240 - 88 + 80 = 232.
        int left = mc.m_91268_().m_85445_() / 2 - 88;
        int y = mc.m_91268_().m_85446_() - 19;
        for (int slot : locked) {
            // Only hotbar indices 0 to 8 are drawn; other indices from deployedSlots are ignored.
            if (slot < 0 || slot >= 9) {
                continue;
            }
            drawLockCross(graphics, left + slot * 20, y);
        }
    }

    /** 绘制带深色描边的红色 X 叉，覆盖于物品图标之上（逐像素绘制对角线）。 */
    private static void drawLockCross(GuiGraphics graphics, int x, int y) {
        // The outline pass runs first so the narrower red pass lands on top. Each diagonal takes
        // 14 steps: outline boxes are 4x4 starting one pixel up-left, red boxes are 2x2, leaving a
        // one-pixel border.
        int outline = 0xFF1E0606;
        int red = 0xFFFF4040;
        for (int offset = 0; offset < 14; offset++) {
            // 描边（深色，4 像素粗）
            graphics.m_280509_(x + offset - 1, y + offset - 1, x + offset + 3, y + offset + 3, outline);
            // Mirrored diagonal: at offset 0 the outline spans x+13 to x+17 around the red box
            // x+14 to x+16 drawn below.
            graphics.m_280509_(x + 13 - offset, y + offset - 1, x + 17 - offset, y + offset + 3, outline);
        }
        for (int offset = 0; offset < 14; offset++) {
            // 前景（红色，2 像素粗）
            graphics.m_280509_(x + offset, y + offset, x + offset + 2, y + offset + 2, red);
            graphics.m_280509_(x + 14 - offset, y + offset, x + 16 - offset, y + offset + 2, red);
        }
    }

    // ===== 飞剑环绕渲染（玩家模型旁 + 本地第一人称） =====

    private static boolean orbitVisible(Player player) {
        // The local player uses the client flight state, which the toggle key flips at once. Other
        // players follow the flag on their equipped case. With no case the result is true, but
        // orbitEntries still needs available sword slots.
        Minecraft mc = Minecraft.m_91087_();
        if (player == mc.f_91074_) {
            return SwordCaseLogic.isFlightEnabled(player);
        }
        // 其它玩家：跟随其剑匣上的飞行标记，未穿戴时默认可见
        return SwordCaseLogic.equippedCase(player).map(SwordCaseLogic::flightFlagOf).orElse(true);
    }

    private static List<OrbitEntry> orbitEntries(Player player, float partialTick) {
        if (!orbitVisible(player)) {
            return List.of();
        }
        // Slot indices point into the inventory list f_35974_ read below; their count sets the
        // angular spacing.
        List<Integer> slots = SwordCaseLogic.availableSwordSlots(player);
        if (slots.isEmpty()) {
            return List.of();
        }
        List<OrbitEntry> entries = new ArrayList<>(slots.size());
        int count = slots.size();
        // Phase is in degrees, advancing 4 per tick. At counter 90 and partial tick 0, phase =
        // 360, one full turn. Swords sit 360/count apart, e.g. 120 degrees for three.
        double phase = (player.f_19797_ + partialTick) * ORBIT_DEGREES_PER_TICK;
        for (int i = 0; i < count; i++) {
            ItemStack sword = player.m_150109_().f_35974_.get(slots.get(i));
            // Empty stacks are skipped without re-spacing, so the remaining swords keep gaps sized
            // for the full count.
            if (sword.m_41619_()) {
                continue;
            }
            double angle = Math.toRadians(phase + i * 360.0 / count);
            // The radius wobbles by up to 0.06 around 1.25, and the height bobs by up to 0.1 at
            // twice the orbit frequency plus a slow drift.
            double wobble = Math.sin(phase * 0.06 + i * 2.1) * 0.06;
            double px = Math.cos(angle) * (ORBIT_RADIUS + wobble);
            double pz = Math.sin(angle) * (ORBIT_RADIUS + wobble);
            double py = player.m_20192_() - 0.45 + Math.sin(angle * 2.0 + phase * 0.05) * 0.1;
            entries.add(new OrbitEntry(sword, (float) px, (float) py, (float) pz, (float) (phase + i * 360.0 / count)));
        }
        return entries;
    }

    /** 玩家模型渲染完成后，在其周围绘制环绕飞剑。 */
    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        // Third-person path: offsets are applied directly in the pose stack that the player render
        // event supplies.
        List<OrbitEntry> entries = orbitEntries(event.getEntity(), event.getPartialTick());
        if (entries.isEmpty()) {
            return;
        }
        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        PoseStack poseStack = event.getPoseStack();
        for (int i = 0; i < entries.size(); i++) {
            OrbitEntry e = entries.get(i);
            // Push and pop per sword keep transforms from accumulating. Order matters: move to the
            // offset, spin by the orbit angle, tilt 12 degrees, then scale.
            poseStack.m_85836_();
            poseStack.m_252880_(e.x(), e.y(), e.z());
            poseStack.m_252781_(Axis.f_252436_.m_252977_(e.spin()));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(12f));
            poseStack.m_85841_(SWORD_SCALE, SWORD_SCALE, SWORD_SCALE);
            // The last argument differs per sword (i * 7313); the first-person path adds 11 to it.
            itemRenderer.m_269128_(
                    e.stack(),
                    ItemDisplayContext.FIXED,
                    event.getPackedLight(),
                    OverlayTexture.f_118083_,
                    poseStack,
                    event.getMultiBufferSource(),
                    event.getEntity().m_9236_(),
                    i * 7313
            );
            poseStack.m_85849_();
        }
    }

    /**
     * 本地第一人称视角下渲染：以玩家插值位置与身体朝向算出每把飞剑的世界坐标，
     * 再用相机位置与旋转换算到视图空间后绘制。
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // Only the main-hand event draws, so the swords appear once per frame rather than once per
        // hand.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91080_ != null) {
            return;
        }
        // Proceeds only when the camera entity is the local player and the camera-type check
        // passes, i.e. in first person.
        if (mc.m_91288_() != mc.f_91074_ || !mc.f_91066_.m_92176_().m_90612_()) {
            return;
        }
        List<OrbitEntry> entries = orbitEntries(mc.f_91074_, event.getPartialTick());
        if (entries.isEmpty()) {
            return;
        }

        Camera camera = mc.f_91063_.m_109153_();
        // The view turns the world by pitch, then by yaw + 180, as the level render does.
        Quaternionf camRot = Axis.f_252529_.m_252977_(camera.m_90589_()).mul(Axis.f_252436_.m_252977_(camera.m_90590_() + 180f));
        Vec3 camPos = camera.m_90583_();

        Player player = mc.f_91074_;
        float pt = event.getPartialTick();
        // The position is interpolated between the previous and current tick with the frame's
        // partial tick, so the swords move smoothly with the player.
        double px = Mth.m_14139_(pt, player.f_19790_, player.m_20185_());
        double py = Mth.m_14139_(pt, player.f_19791_, player.m_20186_());
        double pz = Mth.m_14139_(pt, player.f_19792_, player.m_20189_());
        float yaw = player.m_6080_();
        // Turns the local orbit offsets by the player's yaw into world space; each sword's own yaw
        // below uses the same 180 - yaw term.
        Quaternionf bodyRot = Axis.f_252436_.m_252977_(180f - yaw);

        ItemRenderer itemRenderer = mc.m_91291_();
        PoseStack poseStack = event.getPoseStack();
        for (int i = 0; i < entries.size(); i++) {
            OrbitEntry e = entries.get(i);
            // The world offset is player minus camera position plus the rotated local offset;
            // camRot then moves it into view space.
            Vector3f off = bodyRot.transform(new Vector3f(e.x(), e.y(), e.z()));
            Vector3f rel = camRot.transform(new Vector3f(
                    (float) (px - camPos.f_82479_) + off.x,
                    (float) (py - camPos.f_82480_) + off.y,
                    (float) (pz - camPos.f_82481_) + off.z
            ));

            poseStack.m_85836_();
            poseStack.m_252880_(rel.x, rel.y, rel.z);
            // The sword's orientation also goes through camRot, because this pose stack is already
            // in view space.
            poseStack.m_252781_(camRot);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(e.spin() + 180f - yaw));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(12f));
            poseStack.m_85841_(SWORD_SCALE, SWORD_SCALE, SWORD_SCALE);
            itemRenderer.m_269128_(
                    e.stack(),
                    ItemDisplayContext.FIXED,
                    event.getPackedLight(),
                    OverlayTexture.f_118083_,
                    poseStack,
                    event.getMultiBufferSource(),
                    mc.f_91073_,
                    i * 7313 + 11
            );
            poseStack.m_85849_();
        }
    }

    // ===== MOD 总线：注册飞剑实体渲染器 =====

    @Mod.EventBusSubscriber(modid = SwordCaseMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ModBusEvents {

        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // Raw EntityType cast so the generic renderer factory fits the registry object's type.
            event.registerEntityRenderer((EntityType) ModContent.FLYING_SWORD.get(), FlyingSwordRenderer::new);
        }

        @SubscribeEvent
        public static void onClientSetup(net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent event) {
            // Registration is gated on the mod being loaded, so BetterCombatCompat, and with it
            // the Better Combat classes, is touched only when that mod is present.
            if (net.minecraftforge.fml.ModList.get().isLoaded(BetterCombatCompat.MOD_ID)) BetterCombatCompat.register();
        }
    }
}
