/*
 * Radial menu that lets the player pick an airdrop type and hands that type to aim mode. The setup
 * method computes the layout, the sector directions and the text caches from the screen size and
 * the type list. Each frame, the render method finds the sector under the mouse, eases the
 * per-sector hover values, draws all ring geometry in one WheelShapes batch and then draws the
 * text. A left click on the hovered sector, or a digit key, calls pick, which starts AimClient and
 * closes the screen.
 */
package cn.ixvemex.generated.nbt6commandervotesta.client;

import cn.ixvemex.generated.nbt6commandervotesta.GeneratedMod;
import cn.ixvemex.generated.nbt6commandervotesta.core.S2CWheelData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

/**
 * The Airdrop type-selection wheel, drawn with the shared {@link WheelShapes} vector ring as one
 * triangle batch followed by a text pass. Each {@code AirdropType} carries a display {@code name}
 * (falling back to its {@code id}) and an {@code id}. Picking a type closes the wheel and starts
 * {@code AimClient} with kind=airdrop.
 */
public final class AirdropSelectScreen extends Screen {
    private static final String KEY_BASE = "wheel." + GeneratedMod.MOD_ID + ".";
    /**
     * Sector colours are chosen by index modulo six, so a seventh type reuses the first colour.
     */
    private static final int[] BASE_COLORS = {
            0xFF2E9CC0, 0xFF3FA34D, 0xFF5D6D7E, 0xFFC25A2B, 0xFFB98E1F, 0xFF2C8C8C
    };
    /**
     * This gap is trimmed from both ends of every sector, which leaves 5 degrees between
     * neighbours.
     */
    private static final float GAP_DEG = 2.5F;

    private final List<S2CWheelData.AirdropType> types;

    // ---- Ring geometry / layout (initialized in init()) --------------------------
    private int count;
    private float cx, cy;
    private float innerR, outerR;
    private float labelR;
    private int hovered = -1;
    /**
     * Holds a hover blend in 0..1 for each sector. It starts with one slot and is reallocated in
     * setup when the count differs, which resets every value to 0.
     */
    private float[] hoverAnim = new float[1];

    /**
     * Holds the unit direction to the middle of each sector. The single default entry points
     * straight up, since y grows downward, until setup replaces both arrays.
     */
    private float[] sectorCos = {0F}, sectorSin = {-1F};

    // ---- Text caches (rebuilt in init()) -----------------------------------------
    private Component title;
    private Component bottomHint;
    private final List<Component> names = new ArrayList<>();
    private final List<List<FormattedCharSequence>> descs = new ArrayList<>();
    private int hubW;

    public AirdropSelectScreen(List<S2CWheelData.AirdropType> types) {
        super(Component.m_237115_(KEY_BASE + "airdrop.title"));
        this.types = types == null ? List.of() : types;
        // At least 1 even for an empty list, so the 360/count divisions in layout and picking
        // never divide by zero and one empty sector is drawn.
        this.count = Math.max(1, this.types.size());
    }

    @Override
    protected void m_7856_() {
        cx = f_96543_ / 2.0F;
        cy = f_96544_ / 2.0F + 6F;
        // The outer radius is 32% of the smaller screen side, clamped to 68..96. A 427x240 screen
        // gives 76.8, an inner radius of 35.3 and a hub text width of (int)(70.7 - 16) = 54.
        float base = Math.min(f_96543_, f_96544_) * 0.32F;
        outerR = Math.max(68F, Math.min(96F, base));
        innerR = outerR * 0.46F;
        labelR = (innerR + outerR) / 2F;
        hubW = (int) (innerR * 2F - 8F * 2F);

        if (hoverAnim.length != count) hoverAnim = new float[count];

        sectorCos = new float[count];
        sectorSin = new float[count];
        for (int i = 0; i < count; i++) {
            // Angle 0 points right and y grows downward, so sector 0 starts at the top and sectors
            // advance clockwise. With six types, sector 0's middle is at -60 degrees (cos 0.5, sin
            // -0.866), which is up and to the right.
            double mid = Math.toRadians(-90.0 + i * (360.0 / count) + (360.0 / count) / 2.0);
            sectorCos[i] = (float) Math.cos(mid);
            sectorSin[i] = (float) Math.sin(mid);
        }

        names.clear();
        descs.clear();
        title = Component.m_237115_(KEY_BASE + "airdrop.title");
        bottomHint = Component.m_237115_(KEY_BASE + "airdrop.hint");
        for (S2CWheelData.AirdropType t : types) {
            // A missing or blank name falls back to the type id, and a null entry gives an empty
            // label, so names stays index-aligned with types.
            String n = (t == null || t.name() == null || t.name().isBlank())
                    ? (t == null ? "" : t.id()) : t.name();
            names.add(Component.m_237113_(n == null ? "" : n));
            String d = (t == null || t.desc() == null) ? "" : t.desc();
            // Each description is wrapped to the hub width plus 24 pixels, with a minimum of 1; it
            // appears in the hub only while its type is hovered.
            descs.add(f_96547_.m_92923_(Component.m_237113_(d), Math.max(1, hubW + 24)));
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);   // vanilla screen background

        // hovered is recomputed from the mouse every frame, and the click handler relies on the
        // last computed value.
        hovered = pickSector(mouseX, mouseY);

        for (int i = 0; i < count; i++) {
            float target = (i == hovered) ? 1F : 0F;
            // Each frame closes 38% of the remaining gap, so a newly hovered sector goes 0.38,
            // 0.62, 0.76; within 0.004 of the target it snaps there to stop endless tiny steps.
            hoverAnim[i] += (target - hoverAnim[i]) * 0.38F;
            if (Math.abs(target - hoverAnim[i]) < 0.004F) hoverAnim[i] = target;
        }

        int hubWUsed = hubW;

        // -- Geometry-only pass: one triangle batch, single draw call --------------
        WheelShapes.startBatch();
        float bandW = outerR - innerR;
        float nameR = innerR + bandW * 0.30F;
        float iconR = outerR - 9F;
        float outerSlotR = outerR + 12F;
        // Each label gets twice the space between the name and icon radii minus margins, at least
        // 12 pixels; wider names are shrunk by drawScaledCentered.
        float nameMaxW = Math.max(12F, 2F * (iconR - nameR - 6F));
        float seg = 360.0F / count;

        for (int i = 0; i < count; i++) {
            float hov = hoverAnim[i];
            int base = BASE_COLORS[i % BASE_COLORS.length];
            float a0 = -90.0F + i * seg + GAP_DEG;
            float a1 = -90.0F + (i + 1) * seg - GAP_DEG;

            int inner = WheelShapes.shade(base, 0.70F + 0.10F * hov);   // rim follows hover too
            int outer = WheelShapes.brighten(base, 0.06F + 0.34F * hov);
            // A hovered sector grows outward by up to 4 pixels, and the white rims follow that
            // same radius.
            float rOut = outerR + 4.0F * hov;
            WheelShapes.fillSectorGradient(g, cx, cy, innerR, rOut, a0, a1, inner, outer);

            if (hov > 0.03F) {
                int white = WheelShapes.withAlpha(hov * 0.85F) | 0x00FFFFFF;
                WheelShapes.fillSector(g, cx, cy, rOut - 1.4F, rOut + 0.4F, a0, a1, white);
                WheelShapes.fillSector(g, cx, cy, innerR - 1.6F, innerR - 0.2F, a0, a1, white);
            }
        }

        // Hub: ring + dark donut (no middle fill).
        WheelShapes.fillCircle(g, cx, cy, innerR - 0.6F, 0xFF3A4A5A);
        WheelShapes.fillCircle(g, cx, cy, innerR - 1.8F, 0xF50D1116);
        WheelShapes.fillCircle(g, cx, cy, innerR - 3.2F, 0xF518202B);

        // Type icon — orbital glyph for types with an entity, crate box otherwise.
        for (int i = 0; i < count; i++) {
            // count can exceed types.size() when the list is empty, so the index is bounds-checked
            // before hasEntity is read.
            boolean evolved = i < types.size() && types.get(i) != null && types.get(i).hasEntity();
            int icolor = (i == hovered) ? 0xFFFFFFFF : 0xFFDDE4EA;
            float ix = cx + sectorCos[i] * iconR;
            float iy = cy + sectorSin[i] * iconR;
            drawTypeIcon(g, i, ix, iy, icolor, evolved);
        }

        // Bottom hint bar background (geometry part of the batch).
        WheelShapes.fillRect(g, 0, f_96544_ - 20, f_96543_, f_96544_, 0x8C05080C);

        WheelShapes.endBatch();

        // -- Text pass (full colour) -----------------------------------------------
        for (int i = 0; i < Math.min(count, names.size()); i++) {
            // The loop is also bounded by names.size(), because an empty type list still leaves
            // count at 1 with no labels to draw.
            float cos = sectorCos[i], sin = sectorSin[i];
            float tx = cx + cos * nameR, ty = cy + sin * nameR;
            boolean hov = (i == hovered);
            int nameColor = hov ? 0x00FFFFFF : 0xFFE2E6EA;

            drawScaledCentered(g, names.get(i), tx, ty - 4F, nameMaxW, nameColor);

            float bx = cx + cos * outerSlotR, by = cy + sin * outerSlotR;
            String idx = String.valueOf(i + 1);
            g.m_280137_(f_96547_, idx, (int) bx, (int) by - 4, hov ? 0xFFCFD6DC : 0xFF8A939B);
        }

        // Center hub: title + hovered-type description, raised in Z above the ring.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0F, 0F, 250F);
        int cxI = (int) cx, cyI = (int) cy;
        g.m_280653_(f_96547_, title, cxI, cyI - 30, 0xFF67D8EF);
        // The hub shows the hovered type's name and wrapped description, with description lines
        // stepping down 10 pixels each, or the hint when nothing valid is hovered.
        if (hovered >= 0 && hovered < Math.min(count, names.size())) {
            drawScaledCentered(g, names.get(hovered), cxI, cyI - 16, hubWUsed,
                    WheelShapes.brighten(BASE_COLORS[hovered % BASE_COLORS.length], 0.45F));
            int dy = cyI - 2;
            for (var line : descs.get(hovered)) {
                g.m_280364_(f_96547_, line, cxI, dy, 0xFFC8C8C8);
                dy += 10;
            }
        } else {
            g.m_280653_(f_96547_, bottomHint, cxI, cyI - 14, 0xFF79828A);
        }

        g.m_280168_().m_85849_();

        // Bottom key hint (text, full colour).
        g.m_280653_(f_96547_, bottomHint, f_96543_ / 2, f_96544_ - 15, 0xFF9AA3AB);
    }

    /** Slot icon: entries with an entity get an orbital mark (ring + dot + spokes);
     *  the others get a supply crate box. */
    private void drawTypeIcon(GuiGraphics g, int slot, float ix, float iy, int color, boolean evolved) {
        if (evolved) {
            WheelShapes.strokeCircle(g, ix, iy, 3.4F, color, 1.2F);   // nucleus
            WheelShapes.fillCircle(g, ix, iy, 1.1F, color);
            int spokes = 6;
            for (int k = 0; k < spokes; k++) {
                double ang = 2 * Math.PI * k / spokes;
                WheelShapes.drawLine(g, ix + (float) Math.cos(ang) * 3.4F, iy + (float) Math.sin(ang) * 3.4F,
                        ix + (float) Math.cos(ang) * 5.2F, iy + (float) Math.sin(ang) * 5.2F, 1.2F, color);
            }
        } else {
            float w = 4.0F, h = 3.0F;
            WheelShapes.drawLine(g, ix - w, iy - h, ix + w, iy - h, 1.1F, color);
            WheelShapes.drawLine(g, ix + w, iy - h, ix + w, iy + h, 1.1F, color);
            WheelShapes.drawLine(g, ix + w, iy + h, ix - w, iy + h, 1.1F, color);
            WheelShapes.drawLine(g, ix - w, iy + h, ix - w, iy - h, 1.1F, color);
            WheelShapes.drawLine(g, ix, iy - h, ix, iy + h, 1.0F, color);   // box seam
        }
    }

    /**
     * Text wider than maxW is scaled by maxW / width around the anchor: translate to (x, y),
     * scale, then translate back so the anchor stays fixed. An 80-pixel name with maxW 40 draws at
     * half size.
     */
    private void drawScaledCentered(GuiGraphics g, Component text, float x, float y, float maxW, int color) {
        float w = f_96547_.m_92852_(text);
        if (w > maxW) {
            float s = maxW / w;
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x, y, 0F);
            g.m_280168_().m_85841_(s, s, 1F);
            g.m_280168_().m_252880_(-x, -y, 0F);
            g.m_280653_(f_96547_, text, (int) x, (int) y, color);
            g.m_280168_().m_85849_();
        } else {
            g.m_280653_(f_96547_, text, (int) x, (int) y, color);
        }
    }

    /**
     * Returns -1 inside the hub or more than 16 pixels past the outer radius. Otherwise, the angle
     * is shifted so the top is 0 and then wrapped: with six sectors, a point straight right gives
     * 0 + 90 = 90, and 90 / 60 = 1, so sector 1; a point straight above gives -90 + 90 = 0, so
     * sector 0.
     */
    private int pickSector(double mx, double my) {
        double dx = mx - cx, dy = my - cy;
        double dist = Math.sqrt(dx * dx + dy * dy);
        if (dist < innerR || dist > outerR + 16) return -1;
        double ang = Math.toDegrees(Math.atan2(dy, dx));
        double rel = ang + 90.0;
        while (rel < 0) rel += 360.0;
        return (int) (rel / (360.0 / count)) % count;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button counts, and only when the last render found a sector under the
        // cursor; other clicks go to the base screen.
        if (button == 0 && hovered >= 0) {
            pick(hovered);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Digit keys (1..9) direct-select slots; the wheel key re-closes.
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9) {
            int idx = keyCode - GLFW.GLFW_KEY_1;
            // Keys 1..9 map to slots 0..8; keys beyond the sector count fall through to the base
            // key handling.
            if (idx < count) {
                pick(idx);
                return true;
            }
        }
        if (ClientSetup.WHEEL_KEY.m_90832_(keyCode, scanCode)) {
            Minecraft.m_91087_().m_91152_(null);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void pick(int idx) {
        // A slot without a type, such as the lone sector of an empty list, does nothing.
        if (idx < 0 || idx >= types.size()) return;
        pick(types.get(idx));
    }

    private void pick(S2CWheelData.AirdropType type) {
        f_96541_.m_91106_().m_120367_(SimpleSoundInstance
                .m_263171_(SoundEvents.f_12490_, 1.0F));
        // Aim parameters from the synced wheel state; defaults when no state has arrived yet.
        S2CWheelData state = WheelClient.state();
        String name = (type.name() == null || type.name().isBlank()) ? type.id() : type.name();
        // The airdrop aim takes its range and upward offset from the state's smoke settings,
        // smokeRange and smokeUpOffset.
        double range = state == null ? 32.0 : state.smokeRange();
        double up = state == null ? 3.0 : state.smokeUpOffset();
        AimClient.start("airdrop", name, type.id(),
                range, up, 0.0, false);
        f_96541_.m_91152_(null);
    }

    @Override
    public boolean m_7043_() {
        return false;   // opening this wheel never pauses singleplayer
    }
}
