/*
 * Draws a full-screen jumpscare image while any loaded stalker reports jumpscare ticks above zero.
 * Each client tick finds the stalker with the largest count and caches that count and whether it
 * asks for the under-bed image. The render handler reads only these two fields to pick and draw
 * the texture. Errors in either handler are reported, and a failed scan clears the cache so
 * nothing is drawn.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix.client;

import cn.ixvemex.generated.twixxelsstalkerltwix.GeneratedMod;
import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "what_is_that", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class JumpscareOverlay {

    private static final ResourceLocation IMAGE =
            new ResourceLocation("what_is_that", "textures/gui/jumpscare.png");

    private static final ResourceLocation UNDER_BED_IMAGE =
            new ResourceLocation("what_is_that", "textures/gui/jumpscare_under_bed.png");

    /**
     * Texture size in pixels, a 16:9 image, used both for scaling and as the source region.
     */
    private static final int TEX_W = 1024;
    private static final int TEX_H = 576;

    private static int cachedTicks;

    private static boolean cachedUnderBed;

    private JumpscareOverlay() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {

        if (event.phase != TickEvent.Phase.END) return;

        try {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91073_ == null) {
                cachedTicks = 0;
                cachedUnderBed = false;
                return;
            }
            int ticks = 0;
            boolean underBed = false;
            for (Entity entity : minecraft.f_91073_.m_104735_()) {
                if (entity instanceof StalkerEntity stalker) {
                    int current = stalker.getJumpscareTicks();
                    // Strict greater-than keeps the first stalker found on a tie, and the image
                    // choice always follows the stalker holding the largest count.
                    if (current > ticks) {
                        ticks = current;
                        underBed = stalker.usesUnderBedJumpscare();
                    }
                }
            }
            cachedTicks = ticks;
            cachedUnderBed = underBed;
        } catch (Throwable error) {

            GeneratedMod.reportError("全屏突脸（客户端 tick）", error);

            // Clearing the count stops the overlay instead of leaving the last image on screen.
            cachedTicks = 0;
            cachedUnderBed = false;
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        try {
            drawJumpscare(event);
        } catch (Throwable error) {

            GeneratedMod.reportError("全屏突脸", error);
        }
    }

    private static void drawJumpscare(RenderGuiEvent.Post event) {

        int ticks = cachedTicks;
        // Nothing is drawn when no stalker is counting down.
        if (ticks <= 0) return;

        ResourceLocation image = cachedUnderBed ? UNDER_BED_IMAGE : IMAGE;

        GuiGraphics gui = event.getGuiGraphics();
        int screenWidth = gui.m_280182_();
        int screenHeight = gui.m_280206_();

        // Cover the whole screen, cropping the image evenly on the overflowing axis.
        float scale = Math.max(screenWidth / (float) TEX_W, screenHeight / (float) TEX_H);
        // A 400 x 300 GUI gives ratios 0.390625 and about 0.5208. The larger one wins, so the
        // image is drawn 533 x 300 and overflows sideways. Math.max keeps each size at least 1
        // pixel.
        int drawWidth = Math.max(1, Math.round(TEX_W * scale));
        int drawHeight = Math.max(1, Math.round(TEX_H * scale));
        // Negative offsets center the overflow: (400 - 533) / 2 = -66 with integer division,
        // trimming about 66 pixels on each side. On a 16:9 GUI both offsets are 0.
        int x = (screenWidth - drawWidth) / 2;
        int y = (screenHeight - drawHeight) / 2;

        // The whole 1024 x 576 source area is stretched to the computed size.
        gui.m_280411_(image, x, y, drawWidth, drawHeight,
                0, 0, TEX_W, TEX_H, TEX_W, TEX_H);
    }
}
