package cn.ixvemex.generated.mod28dd4a60.client;

import cn.ixvemex.generated.mod28dd4a60.WeaponPolicy;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Attack indicators for both hands: with the crosshair indicator, the vanilla crosshair is replaced
 * by one showing a mainhand and an offhand charge/target indicator; with the hotbar indicator, an
 * offhand cooldown gauge is drawn beside the hotbar.
 *
 * <p>Only applies while the player can attack with the offhand.
 */
@Mod.EventBusSubscriber(modid = "mod_28dd4a60", value = Dist.CLIENT)
public final class OffhandIndicatorClient {

    private static final ResourceLocation ICONS =
            ResourceLocation.withDefaultNamespace("textures/gui/icons.png");

    private OffhandIndicatorClient() {}

    /** Replaces the vanilla crosshair with the crosshair plus both hands' indicators. */
    @SubscribeEvent
    public static void onCrosshairPre(RenderGuiOverlayEvent.Pre event) {
        if (event.getOverlay() != VanillaGuiOverlay.CROSSHAIR.type()) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // f_92062_ hides the GUI; then nothing is drawn and vanilla handles the overlay.
        if (player == null || mc.f_91066_.f_92062_) return;
        if (mc.f_91066_.m_232120_().m_231551_() != AttackIndicatorStatus.CROSSHAIR) return;
        if (!mc.f_91066_.m_92176_().m_90612_() || mc.f_91072_.m_105295_() == GameType.SPECTATOR) return;

        // Without offhand attack ability the vanilla crosshair is left in place.
        if (!WeaponPolicy.canAttackWithOffhand(player)) return;

        // Leave the vanilla debug crosshair alone.
        boolean first = mc.f_91066_.f_92063_;
        // Same gate vanilla uses: in first-person with debug shown and no reduced-debug override,
        // the axes crosshair is drawn instead.
        boolean onScreenOverlay = !first || player.m_36330_()
                || Boolean.TRUE.equals(mc.f_91066_.m_231824_().m_231551_());
        if (!onScreenOverlay) return;

        // Cancelling suppresses vanilla's crosshair; this handler must then draw it itself.
        event.setCanceled(true);
        if (mc.f_91065_ instanceof ForgeGui forgeGui) {
            forgeGui.setupOverlayRenderState(true, false);
        }

        GuiGraphics g = event.getGuiGraphics();
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        // Z -90 draws the crosshair behind other overlay elements at the default depth.
        pose.m_252880_(0, 0, -90);

        int w = mc.m_91268_().m_85445_(), h = mc.m_91268_().m_85446_();
        // Invert blending keeps the crosshair visible on any background; it is reset below.
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.ONE_MINUS_DST_COLOR, GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        g.m_280218_(ICONS, (w - 15) / 2, (h - 15) / 2, 0, 0, 15, 15); // crosshair

        // Example: h = 240 gives 240/2 - 7 + 16 = 129, just below the centred 15-pixel crosshair.
        int barY = h / 2 - 7 + 16;
        int mainX = w / 2 + 1; // mainhand indicator (right)
        int offX = w / 2 - 17; // offhand indicator (left)
        drawMainSide(mc, player, g, mainX, barY);
        drawOffSide(mc, player, g, offX, barY);

        RenderSystem.defaultBlendFunc();
        pose.m_85849_();
    }

    /**
     * Mainhand side: the target sprite when fully charged with a living entity under the crosshair
     * and an attack delay above 5 ticks; otherwise the charge bar while charging.
     */
    private static void drawMainSide(Minecraft mc, LocalPlayer player, GuiGraphics g, int x, int y) {
        // Partial tick 0 reads the charge at the tick boundary, not interpolated.
        float scale = player.m_36403_(0f);
        boolean ready = scale >= 1f;
        boolean targeted = false;
        if (mc.f_91076_ instanceof LivingEntity living && ready) {
            // Delay above 5 ticks: fast weapons never show the target sprite.
            targeted = player.m_36333_() > 5.0F && living.m_6084_();
        }
        if (targeted) {
            g.m_280218_(ICONS, x, y, 68, 94, 16, 16);
            return;
        }
        if (scale < 1f) {
            // Example: scale 0.5 gives 8 of 17 pixels; the slice is a 16-wide background plus a
            // fill.
            int filled = (int) (scale * 17);
            g.m_280218_(ICONS, x, y, 36, 94, 16, 4);
            g.m_280218_(ICONS, x, y, 52, 94, filled, 4);
        }
    }

    /**
     * Offhand side: the target sprite when fully charged with a target in offhand reach and a
     * predicted delay above 5 ticks; otherwise the charge bar while charging.
     */
    private static void drawOffSide(Minecraft mc, LocalPlayer player, GuiGraphics g, int x, int y) {
        float scale = OffhandSwingClient.attackScaleNoAdjust(player);
        boolean targeted = false;
        if (scale >= 1f) {
            // Picks the target every frame while charged; the cost is one ray query per frame.
            Entity picked = OffhandReachClient.pickTarget(mc, player, OffhandReachClient.derivedReach(player));
            targeted = picked != null && OffhandSwingClient.predictedDelay(player) > 5;
        }
        if (targeted) {
            g.m_280218_(ICONS, x, y, 68, 94, 16, 16);
            return;
        }
        if (scale < 1f) {
            int filled = (int) (scale * 17);
            g.m_280218_(ICONS, x, y, 36, 94, 16, 4);
            g.m_280218_(ICONS, x, y, 52, 94, filled, 4);
        }
    }

    /** Offhand cooldown gauge beside the hotbar, on the side opposite the main arm. */
    @SubscribeEvent
    public static void onHotbarPost(RenderGuiOverlayEvent.Post event) {
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91066_.f_92062_) return;
        if (mc.f_91066_.m_232120_().m_231551_() != AttackIndicatorStatus.HOTBAR) return;
        if (mc.f_91072_.m_105295_() == GameType.SPECTATOR) return;
        if (!WeaponPolicy.canAttackWithOffhand(player)) return;

        float scale = OffhandSwingClient.attackScaleNoAdjust(player);
        // The gauge appears only while charging.
        if (scale >= 1f) return; // nothing to show when fully charged

        int w = mc.m_91268_().m_85445_(), h = mc.m_91268_().m_85446_();
        // Right arm puts the gauge left of the 182-wide hotbar (91 per side), left arm puts it
        // right.
        int x = player.m_5737_() == HumanoidArm.RIGHT ? w / 2 - 91 - 22 : w / 2 + 91 + 6;
        int y = h - 20;
        int filled = (int) (scale * 19);
        GuiGraphics g = event.getGuiGraphics();
        RenderSystem.enableBlend();
        g.m_280218_(ICONS, x, y, 0, 94, 18, 18);
        // Fills bottom-up: the texture slice and the draw position both shift by the filled height
        // (max 19 of 18, about 1.0).
        g.m_280218_(ICONS, x, y + 18 - filled, 18, 112 - filled, 18, filled);
        RenderSystem.disableBlend();
    }
}
