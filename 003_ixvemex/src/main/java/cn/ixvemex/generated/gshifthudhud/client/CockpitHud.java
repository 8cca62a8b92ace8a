/*
 * Draws the cockpit heads-up display while the local player rides an XiGundamEntity. render scales
 * a 1280×685 overlay texture to cover the screen. It maps design-space coordinates taken from that
 * texture onto the GUI through Layout, so the centre marker, accents and speed caption stay
 * aligned with the artwork at any window size. The bottom readouts for durability, jet fuel, rifle
 * ammo, Unicorn state and the down counter are anchored to screen edges instead, and
 * renderReadouts can be called on its own. Each element reads the entity's state fresh every
 * frame.
 */
package cn.ixvemex.generated.gshifthudhud.client;

import cn.ixvemex.generated.gshifthudhud.common.DownSystem;
import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

public final class CockpitHud {
    private static final ResourceLocation OVERLAY = ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "textures/gui/cockpit_hud.png");
    private static final ResourceLocation RIFLE_AMMO = ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "textures/gui/rifle_ammo.png");
    private static final int AMMO_TEX_W = 290;
    private static final int AMMO_TEX_H = 91;
    private static final int TEX_W = 1280;
    private static final int TEX_H = 685;
    /**
     * Design-space positions in overlay texture pixels; they only become screen positions after
     * passing through Layout.x and Layout.y.
     */
    private static final float TOP_CHEVRON_X0 = 630.5F, TOP_CHEVRON_Y0 = 193.0F, TOP_CHEVRON_X1 = 648.0F, TOP_CHEVRON_Y1 = 180.5F;
    private static final float CORE_X = 640.0F, CORE_Y = 367.0F;
    private static final float CAPTION_LINE1_Y = 538.0F, CAPTION_LINE2_Y = 553.0F;
    private static final int TEXT = 0xffd6e3e9, TEXT_DIM = 0xff93a4ae, AMBER = 0xffffd24d, DANGER = 0xffff6a3c, SUPERSONIC = 0xffffe04d, CORE_RED = 0xffff4a3a;

    private CockpitHud() {
    }

    /**
     * Layers are drawn back to front: the overlay first, so every later element sits on top of the
     * artwork. renderReadouts runs last, so a call to render already includes the readouts.
     */
    public static void render(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // Returns early unless a player and a level exist, the GUI is shown and the player's
        // vehicle is an XiGundamEntity; the pattern binding supplies gundam for the rest of the
        // method.
        if (minecraft.player == null || minecraft.level == null || minecraft.options.hideGui || !(minecraft.player.getVehicle() instanceof XiGundamEntity gundam)) {
            return;
        }
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        // One Layout is computed per frame and shared by every design-space element, so they all
        // use the same scale and crop as the overlay.
        Layout layout = Layout.of(w, h);
        drawOverlay(graphics, w, h);
        drawCore(graphics, layout, gundam);
        drawAccents(graphics, layout, gundam);
        drawGlassStreaks(graphics, minecraft, w, h, gundam);
        drawStatus(graphics, minecraft, layout, gundam);
        renderReadouts(graphics);
    }

    /** 底部读数，不受摄像机模式影响。 */
    public static void renderReadouts(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // Unlike render, this guard does not require a level to be present.
        if (minecraft.player == null || minecraft.options.hideGui || !(minecraft.player.getVehicle() instanceof XiGundamEntity gundam)) {
            return;
        }
        drawDurability(graphics, minecraft, gundam);
        drawJetFuel(graphics, minecraft, gundam);
        drawRifleAmmo(graphics, minecraft, gundam);
        // The NT-D panel is only drawn for UnicornGundamEntity vehicles.
        if (gundam instanceof UnicornGundamEntity unicorn) {
            drawUnicornStatus(graphics, minecraft, unicorn);
        }
        drawDownValue(graphics, minecraft, gundam);
    }

    private static void drawOverlay(GuiGraphics graphics, int w, int h) {
        // Cover-fit scale: the larger ratio makes the texture fill both axes and crops the
        // overflow equally on each side. For example, a 640×360 GUI gives max(0.5, 0.5255), so the
        // texture is drawn about 673 pixels wide starting near x=-16.
        float scale = Math.max((float) w / TEX_W, (float) h / TEX_H);
        int drawW = Mth.ceil(TEX_W * scale);
        int drawH = Mth.ceil(TEX_H * scale);
        // Blending is enabled only around this blit so the overlay's transparent areas show the
        // world, then disabled so later fills are not left blending.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.blit(OVERLAY, (w - drawW) / 2, (h - drawH) / 2, drawW, drawH, 0, 0, TEX_W, TEX_H, TEX_W, TEX_H);
        RenderSystem.disableBlend();
    }

    private static void drawCore(GuiGraphics graphics, Layout layout, XiGundamEntity gundam) {
        int x = Math.round(layout.x(CORE_X));
        int y = Math.round(layout.y(CORE_Y));
        // The marker is a 2×4 pixel block: amber while flying, red otherwise.
        int colour = gundam.isFlying() ? 0xffffd24d : CORE_RED;
        graphics.fill(x - 1, y - 2, x + 1, y + 2, colour);
    }

    private static void drawAccents(GuiGraphics graphics, Layout layout, XiGundamEntity gundam) {
        if (gundam.isFlying()) {
            line(graphics, layout.x(TOP_CHEVRON_X0), layout.y(TOP_CHEVRON_Y0), layout.x(TOP_CHEVRON_X1), layout.y(TOP_CHEVRON_Y1), 2f, 0xffffd24d);
        }
        boolean boosting = gundam.isBoosting();
        // The side brackets appear only when boosting or flying; boosting takes priority, giving
        // orange at 3 pixels thick instead of amber at 2.
        if (!boosting && !gundam.isFlying()) {
            return;
        }
        int colour = boosting ? 0xffff6a3c : 0xffffd24d;
        float thickness = boosting ? 3f : 2f;
        for (int sign = -1; sign <= 1; sign += 2) {
            // Each side is two segments meeting at the inner x. With sign=-1 the design x runs
            // 511→520→511, and with sign=1 it runs 769→760→769, so both bracket tips point toward
            // the centre.
            float outerX = CORE_X + sign * 129f, innerX = CORE_X + sign * 120f;
            line(graphics, layout.x(outerX), layout.y(515f), layout.x(innerX), layout.y(524f), thickness, colour);
            line(graphics, layout.x(innerX), layout.y(524f), layout.x(outerX), layout.y(533f), thickness, colour);
        }
    }

    private static void drawStatus(GuiGraphics graphics, Minecraft minecraft, Layout layout, XiGundamEntity gundam) {
        // Per-tick movement length times 20 ticks per second gives speed per second; above 340 the
        // caption switches to the supersonic colour.
        double speed = gundam.getDeltaMovement().length() * 20.0D;
        boolean supersonic = speed > 340.0D;
        boolean flying = gundam.isFlying();
        Component line1 = Component.translatable(flying ? "hud.g_shift_hud_hud.flight_on" : "hud.g_shift_hud_hud.flight_off");
        // Builds the caption from the speed-level name (indexed by getSpeedLevel), the speed
        // rounded to a whole number, the unit and the Mach value to two decimals.
        Component line2 = Component.translatable("speed.g_shift_hud_hud." + XiGundamEntity.SPEED_KEYS[gundam.getSpeedLevel()])
                .append("  ").append(String.format("%.0f", speed)).append(" ")
                .append(Component.translatable("hud.g_shift_hud_hud.speed_unit")).append("  M ")
                .append(String.format("%.2f", XiGundamEntity.machOf(speed)));
        int centre = Math.round(layout.x(CORE_X));
        // The flight-state line only shows in first person, while the speed line is always drawn.
        // Both are centred by subtracting half the text width from the core's screen x.
        if (minecraft.options.getCameraType().isFirstPerson()) {
            graphics.drawString(minecraft.font, line1, centre - minecraft.font.width(line1) / 2, Math.round(layout.y(CAPTION_LINE1_Y)),
                    flying ? TEXT : TEXT_DIM, false);
        }
        graphics.drawString(minecraft.font, line2, centre - minecraft.font.width(line2) / 2, Math.round(layout.y(CAPTION_LINE2_Y)),
                supersonic ? SUPERSONIC : TEXT_DIM, false);
    }

    private static void drawDurability(GuiGraphics graphics, Minecraft minecraft, XiGundamEntity gundam) {
        int x = 18;
        int y = graphics.guiHeight() - 61;
        // Colour bands: a fraction above 0.5 is cyan, above 0.2 is amber, and anything else is
        // danger. An exact 0.5 is amber and an exact 0.2 is danger.
        float fraction = Mth.clamp(gundam.getDurability() / gundam.getMaxDurability(), 0f, 1f);
        int colour = fraction > 0.5F ? 0xff67f5ff : fraction > 0.2F ? AMBER : DANGER;
        Component text = Component.translatable("hud.g_shift_hud_hud.durability").append("  ")
                .append(String.format("%.0f / %.0f", gundam.getDurability(), gundam.getMaxDurability()));
        graphics.drawString(minecraft.font, text, x, y, colour, true);
    }

    private static void drawJetFuel(GuiGraphics graphics, Minecraft minecraft, XiGundamEntity gundam) {
        int x = 18;
        int y = graphics.guiHeight() - 35;
        // Bar width follows guiWidth/7 clamped to 92..156; for example, a GUI 854 wide gives 122.
        int width = Math.max(92, Math.min(156, graphics.guiWidth() / 7));
        int height = 8;
        // Fuel is read on a 0–100 scale, so the label's percentage is the clamped fraction times
        // 100.
        float fraction = Mth.clamp(gundam.getJetFuel() / 100F, 0F, 1F);
        // The fill spans the inner track, which is width minus 4; at width 92 and 50 fuel that is
        // 44 pixels.
        int fillWidth = Math.round((width - 4) * fraction);
        int colour = fraction > 0.5F ? 0xff47d9ff : fraction > 0.2F ? 0xffffc247 : 0xffff553f;
        Component label = Component.translatable("hud.g_shift_hud_hud.jet_fuel").append("  ")
                .append(String.format("%.0f%%", fraction * 100F));

        graphics.drawString(minecraft.font, label, x, y - 11, TEXT, false);
        // Three nested fills, each inset by 1 pixel, give a dark frame, a lighter border and a
        // dark track for the fill to sit in.
        graphics.fill(x, y, x + width, y + height, 0xcc071118);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xff38505c);
        graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0xff101c22);
        if (fillWidth > 0) {
            graphics.fill(x + 2, y + 2, x + 2 + fillWidth, y + height - 2, colour);
        }
    }
    private static void drawUnicornStatus(GuiGraphics graphics, Minecraft minecraft, UnicornGundamEntity unicorn) {
        // Anchored 190 pixels from the right edge and 126 from the bottom, with text rows 11
        // pixels apart.
        int x = graphics.guiWidth() - 190;
        int y = graphics.guiHeight() - 126;
        int pink = unicorn.isNtd() ? 0xffff55b7 : 0xff8a99a3;
        Component ntd = Component.literal("NT-D  ").append(Component.translatable(unicorn.isNtd() ? "hud.g_shift_hud_hud.ntd_on" : "hud.g_shift_hud_hud.ntd_off"));
        graphics.drawString(minecraft.font, ntd, x, y, pink, true);
        graphics.drawString(minecraft.font, Component.translatable("hud.g_shift_hud_hud.magazines", unicorn.getMagazines()), x, y + 11, TEXT, true);
        if (unicorn.isAutoAttack()) {
            graphics.drawString(minecraft.font, Component.translatable("hud.g_shift_hud_hud.auto_attack"), x, y + 22, 0xffff89ca, true);
        }
        if (unicorn.getChargeTicks() > 0) {
            // The bar's inner width is 90 pixels, scaled by charge ticks over 60; for example, 30
            // ticks gives 45 pixels.
            float charge = unicorn.getChargeTicks() / 60.0F;
            int width = 92;
            graphics.fill(x, y + 34, x + width, y + 40, 0xcc12151c);
            graphics.fill(x + 1, y + 35, x + 1 + Math.round((width - 2) * charge), y + 39, pink);
        }
    }

    private static void drawRifleAmmo(GuiGraphics graphics, Minecraft minecraft, XiGundamEntity gundam) {
        // Width follows guiWidth/4 clamped to 132..178, and height keeps the texture's 290:91
        // ratio, so 178 wide gives 56 tall.
        int width = Math.max(132, Math.min(178, graphics.guiWidth() / 4));
        int height = Math.round(width * (float) AMMO_TEX_H / AMMO_TEX_W);
        int x = graphics.guiWidth() - width - 16;
        int y = graphics.guiHeight() - height - 18;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.blit(RIFLE_AMMO, x, y, width, height, 0, 0, AMMO_TEX_W, AMMO_TEX_H, AMMO_TEX_W, AMMO_TEX_H);
        RenderSystem.disableBlend();

        int panelWidth = 56;
        // The text panel covers the rightmost 56 pixels of the ammo texture, with a 2-pixel cyan
        // edge on its left.
        int panelX = x + width - panelWidth;
        graphics.fill(panelX, y, x + width, y + height, 0xc80a1116);
        graphics.fill(panelX, y, panelX + 2, y + height, 0xff5adaf4);

        int reloadTicks = gundam.getRifleReloadTicks();
        if (reloadTicks > 0) {
            Component label = Component.translatable("hud.g_shift_hud_hud.reloading");
            String seconds = String.format("%.1fs", reloadTicks / 20.0F);
            graphics.drawString(minecraft.font, label, panelX + (panelWidth - minecraft.font.width(label)) / 2, y + 7, AMBER, false);
            graphics.drawString(minecraft.font, seconds, panelX + (panelWidth - minecraft.font.width(seconds)) / 2, y + 20, TEXT, true);
            // Progress is the elapsed share of the reload, and Math.max(1, …) avoids dividing by a
            // zero duration. With a duration of 40 and 10 ticks left, 0.75 × 46 = 34.5 rounds to
            // 35 pixels.
            int progressWidth = Math.round((panelWidth - 10) * (1F - (float) reloadTicks / Math.max(1, gundam.getRifleReloadDuration())));
            graphics.fill(panelX + 5, y + height - 8, x + width - 5, y + height - 5, 0xff25363f);
            graphics.fill(panelX + 5, y + height - 8, panelX + 5 + progressWidth, y + height - 5, AMBER);
        } else {
            Component label = Component.translatable("hud.g_shift_hud_hud.ammo");
            String count = gundam.getRifleAmmo() + " / " + gundam.getRifleMaxAmmo();
            // Three rounds or fewer turns the count to the danger colour.
            int colour = gundam.getRifleAmmo() <= 3 ? DANGER : 0xff67f5ff;
            graphics.drawString(minecraft.font, label, panelX + (panelWidth - minecraft.font.width(label)) / 2, y + 7, TEXT_DIM, false);
            graphics.drawString(minecraft.font, count, panelX + (panelWidth - minecraft.font.width(count)) / 2, y + 22, colour, true);
        }
    }


    private static void drawDownValue(GuiGraphics graphics, Minecraft minecraft, XiGundamEntity gundam) {
        int width = Math.max(112, Math.min(164, graphics.guiWidth() / 5));
        int x = graphics.guiWidth() - width - 16;
        int y = graphics.guiHeight() - 92;
        int hits = DownSystem.hitCount(gundam);
        boolean down = DownSystem.isDown(gundam);
        // Colour priority: yellow while down, otherwise danger at 3 or more hits, otherwise cyan.
        int colour = down ? 0xffffff45 : hits >= 3 ? DANGER : 0xff67f5ff;
        Component label = down ? Component.translatable("hud.g_shift_hud_hud.down_protection") : Component.translatable("hud.g_shift_hud_hud.down_value").append("  ").append(hits + " / 4");
        graphics.drawString(minecraft.font, label, x, y - 11, colour, true);
        graphics.fill(x, y, x + width, y + 8, 0xcc071118);
        graphics.fill(x + 1, y + 1, x + width - 1, y + 7, 0xff38505c);
        graphics.fill(x + 2, y + 2, x + width - 2, y + 6, 0xff101c22);
        // The fill is proportional to hits out of 4 across the inner track; a 112-wide bar with 2
        // hits fills 54 pixels.
        int fill = Math.round((width - 4) * (hits / 4.0F));
        if (fill > 0) {
            graphics.fill(x + 2, y + 2, x + 2 + fill, y + 6, colour);
        }
    }

    private static void drawGlassStreaks(GuiGraphics graphics, Minecraft minecraft, int w, int h, XiGundamEntity gundam) {
        float thrust = gundam.getThrust();
        // No streaks are drawn below 0.45 thrust.
        if (thrust < 0.45F) {
            return;
        }
        long time = minecraft.level == null ? 0L : minecraft.level.getGameTime();
        // Streak count is 6 plus the integer part of thrust × 14: 0.45 gives 12, and 1.0 gives 20.
        int lines = 6 + (int) (thrust * 14F);
        float cx = w / 2F, cy = h / 2F;
        for (int i = 0; i < lines; i++) {
            // Neighbouring streaks are a fixed angle apart, and the whole pattern turns 0.28
            // radians per game tick.
            double angle = i * 2.39996D + time * 0.28D;
            // The inner radius stays within 52..171 because the offset wraps modulo 120. It grows
            // by 7 per tick, so streaks drift outward and restart, and i × 41 staggers them. Each
            // streak is 50 + 130 × thrust long.
            double inner = 52D + ((i * 41L + time * 7L) % 120L);
            double outer = inner + 50D + 130D * thrust;
            // Every third streak uses a brighter translucent white; the rest use a dimmer
            // blue-white.
            int colour = (i % 3 == 0) ? 0x55ffffff : 0x44c8e4f0;
            line(graphics, (float) (cx + Math.cos(angle) * inner), (float) (cy + Math.sin(angle) * inner),
                    (float) (cx + Math.cos(angle) * outer), (float) (cy + Math.sin(angle) * outer), 1F, colour);
        }
    }

    /**
     * Draws a thick segment as a rectangle rotated about the midpoint, since fill only draws
     * axis-aligned boxes.
     */
    private static void line(GuiGraphics graphics, float x0, float y0, float x1, float y1, float thickness, int colour) {
        float dx = x1 - x0, dy = y1 - y0;
        float length = Mth.sqrt(dx * dx + dy * dy);
        // Segments shorter than half a pixel are skipped, because they would draw as a stray block
        // with an unreliable angle.
        if (length < 0.5F) {
            return;
        }
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
        // The pose push and pop keep the translation and rotation from leaking into later draws.
        graphics.pose().pushPose();
        graphics.pose().translate((x0 + x1) / 2F, (y0 + y1) / 2F, 0F);
        graphics.pose().mulPose(new Quaternionf().rotateZ((float) Math.toRadians(degrees)));
        // The rectangle is centred on the local origin, with length along x and thickness along y.
        // The +1 on the far edges offsets the truncation of the int casts.
        graphics.fill((int) (-length / 2F), (int) (-thickness / 2F), (int) (length / 2F) + 1, (int) (thickness / 2F) + 1, colour);
        graphics.pose().popPose();
    }

    /**
     * Maps overlay design coordinates to screen coordinates with the same cover-fit scale and
     * centring as drawOverlay; offsets go negative on the cropped axis. At 640×360, offsetX is
     * about -16.35, so x(640) = -16.35 + 336.35 = 320, the screen centre.
     */
    private record Layout(float scale, float offsetX, float offsetY) {
        static Layout of(int w, int h) {
            float scale = Math.max((float) w / TEX_W, (float) h / TEX_H);
            return new Layout(scale, (w - TEX_W * scale) * 0.5F, (h - TEX_H * scale) * 0.5F);
        }

        float x(float design) {
            return offsetX + design * scale;
        }

        float y(float design) {
            return offsetY + design * scale;
        }
    }
}
