/*
 * Lets the player edit a golem's weapon pose, addressed as 24 float indices: an idle group at 0–11
 * and a swing group at 12–23, each holding six main-hand fields and then six off-hand fields
 * (three rotations in degrees, then three positions). The constructor registers a working pose in
 * WeaponPoseLive under the entity id so the previews can show edits as they happen. Sliders read
 * and write that object through getter/setter closures, and every editing action ends in
 * refreshAll so all sliders redraw from it. Clicking a preview pane picks the edited group and
 * rebuilds the widgets. Saving sends the pose to the server and marks it saved; otherwise the live
 * entry is dropped when the screen is removed.
 */
package cn.ixvemex.generated.mod68c4e07a.client;

import cn.ixvemex.generated.mod68c4e07a.network.AnimNetwork;
import cn.ixvemex.generated.mod68c4e07a.network.WeaponPoseSavePacket;
import cn.ixvemex.generated.mod68c4e07a.pose.WeaponPoseData;
import cn.ixvemex.generated.mod68c4e07a.pose.WeaponPoseHolder;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * 武器姿态编辑器 (ESC 返回上级界面). 左/右两个预览分别为怠速/挥击姿态, 右侧为主手/副手各 6 个参数滑块.
 * · 在预览内按住左键拖动旋转该侧视角, 滚轮缩放.
 * · 方向键旋转/俯仰, Home 重置视角, V 切换自动旋转.
 */
public final class WeaponPoseScreen extends Screen {

    private static final int TEXT_WHITE = 0xE0E0E0, TEXT_GRAY = 0x9A9A9A, TEXT_GOLD = 0xE0AF68,
            TEXT_GREEN = 0x86D365, TEXT_BLUE = 0x7FB2E5, TEXT_WARN = 0xF0A24A;
    private static final int BOX_BG = 0x70101010, BOX_LINE = 0x50FFFFFF,
            BOX_LINE_SELECTED = 0xE8C878A0, COMPASS_RING = 0x60FFFFFF, COMPASS_NEEDLE = 0xE8FFD080;

    /**
     * Field order within a hand: indices 0–2 are rotations and 3–5 positions, which is why
     * fieldMin, fieldMax and the slider layout test field < 3.
     */
    private static final String[] FIELD_KEYS =
            {"rot_x", "rot_y", "rot_z", "pos_x", "pos_y", "pos_z"};
    private static final String[] FIELD_TIP_KEYS = {
            "mod_68c4e07a.pose.tip.rot_x", "mod_68c4e07a.pose.tip.rot_y",
            "mod_68c4e07a.pose.tip.rot_z", "mod_68c4e07a.pose.tip.pos_x",
            "mod_68c4e07a.pose.tip.pos_y", "mod_68c4e07a.pose.tip.pos_z"};

    private final Screen parent;
    private final LivingEntity golem;
    /**
     * The single pose object that sliders, copy buttons and the live preview all share; every
     * index passed to get/set lies in 0–23.
     */
    private final WeaponPoseData working;
    /**
     * Read by the removal hook: only a true value keeps the live entry after the screen goes away.
     */
    private boolean saved;

    // 双姿态预览相机(各自环绕角)
    private final PreviewOrbit orbitIdle = new PreviewOrbit();
    private final PreviewOrbit orbitSwing = new PreviewOrbit();
    // true=编辑挥击组, false=编辑怠速组
    private boolean swingMode;
    private boolean symmetric = true;
    /**
     * Zero means not yet chosen; the layout method fills it from defaultZoom once, so later
     * rebuilds keep the user's scroll zoom.
     */
    private int zoom;
    private Button autoSpinButton;
    private Button symmetricButton;

    /**
     * Layout values computed on each rebuild from the current screen size; input hit tests and
     * rendering both read them.
     */
    private int paneW, paneH, paneY, leftPaneX, rightPaneX;
    private int colX, colW, rowH, headerY0, headerY1, headerY2, viewRowY;
    private PoseSlider[] sliders;

    public WeaponPoseScreen(Screen parent, LivingEntity golem) {
        super(Component.m_237110_("mod_68c4e07a.pose.title", new Object[] {golem.m_7755_().getString()}));
        this.parent = parent;
        this.golem = golem;
        WeaponPoseData stored = WeaponPoseHolder.peek(golem.m_20148_());
        // Edits go into copy() of the stored pose, or a fresh WeaponPoseData when the holder has
        // nothing for this golem's key.
        this.working = stored != null ? stored.copy() : new WeaponPoseData();
        this.working.relaxGimbalLock();
        // Registered under the same numeric id that save() puts in the packet and that the removal
        // hook removes.
        WeaponPoseLive.put(golem.m_19879_(), this.working);
    }

    /** 怠速组起始下标为 0, 挥击组为 12. */
    private int groupBase() {
        return swingMode ? 12 : 0;
    }

    private PreviewOrbit selectedOrbit() {
        return swingMode ? orbitSwing : orbitIdle;
    }

    private static Component key(String suffix) {
        return Component.m_237115_("mod_68c4e07a.pose." + suffix);
    }

    private static Component tip(String suffix) {
        return Component.m_237115_("mod_68c4e07a.pose.tip." + suffix);
    }

    /**
     * Rotation fields (0–2) range over ±180 degrees and position fields (3–5) over ±1 block.
     */
    private static float fieldMin(int field) {
        return field < 3 ? -180.0f : -1.0f;
    }

    private static float fieldMax(int field) {
        return field < 3 ? 180.0f : 1.0f;
    }

    @Override
    protected void m_7856_() {
        // Clears existing widgets first, because this method runs again when the edited group
        // changes and would otherwise stack duplicate buttons.
        m_169413_();
        // Rows are sized so about 18 fit below the title. Example for a 854x480 window: rowH =
        // clamp(424/18 = 23, 11, 20) = 20, colW = clamp(290, 150, 320) = 290, paneW =
        // (854-290-8-28)/2 = 264, total = 836, startX = 9, paneH = 304.
        rowH = Mth.m_14045_((this.f_96544_ - 56) / 18, 11, 20);
        colW = Mth.m_14045_((int) (this.f_96543_ * 0.34f), 150, 320);
        int gap = 8;
        paneW = Math.max(90, (this.f_96543_ - colW - gap - 28) / 2);
        int total = paneW * 2 + gap + 10 + colW;
        int startX = Math.max(6, (this.f_96543_ - total) / 2);
        paneY = 26;
        paneH = rowH * 15 + 4;
        leftPaneX = startX;
        rightPaneX = startX + paneW + gap;
        colX = rightPaneX + paneW + 10;

        // Row 0 holds the group title, row 1 the main-hand title and row 8 the off-hand title;
        // sliders fill rows 2–7 and 9–14.
        headerY0 = paneY;
        headerY1 = paneY + rowH;
        headerY2 = paneY + rowH * 8;
        viewRowY = paneY + paneH + 2;

        if (zoom <= 0) {
            zoom = defaultZoom();
        }

        int base = groupBase();
        sliders = new PoseSlider[12];
        // Slots 0–5 bind the main hand and 6–11 the off hand of the current group; for the swing
        // group slot 3 binds index 15.
        for (int slot = 0; slot < 12; slot++) {
            final int index = base + slot;
            final int field = slot % 6;
            final boolean rotate = field < 3;
            int y = paneY + rowH * (slot < 6 ? 2 + slot : 9 + (slot - 6));
            // Rotations step by whole degrees, positions by 0.02 blocks.
            float step = rotate ? 1.0f : 0.02f;
            Component suffix = rotate ? Component.m_237113_("°") : key("suffix.blocks");
            PoseSlider slider = m_142416_(new PoseSlider(colX, y, colW, rowH - 2,
                    key("field." + FIELD_KEYS[field]), fieldMin(field), fieldMax(field),
                    step, suffix, getter(index), setter(index), () -> {}));
            slider.m_257544_(Tooltip.m_257550_(Component.m_237115_(FIELD_TIP_KEYS[field])));
            sliders[slot] = slider;
        }

        // Six view buttons share the width of both panes with five 3-pixel gaps; with paneW 264
        // each is (528+8-15)/6 = 86 pixels.
        int vbw = (paneW * 2 + gap - 15) / 6;
        int vy = viewRowY;
        // Each view button acts on the orbit of the currently edited pane only.
        m_142416_(Button.m_253074_(key("btn.front"), b -> selectedOrbit().face(0f))
                .m_252987_(leftPaneX, vy, vbw, rowH - 2).m_253136_())
                .m_257544_(Tooltip.m_257550_(tip("btn.front")));
        m_142416_(Button.m_253074_(key("btn.left"), b -> selectedOrbit().face(90f))
                .m_252987_(leftPaneX + vbw + 3, vy, vbw, rowH - 2).m_253136_())
                .m_257544_(Tooltip.m_257550_(tip("btn.left")));
        m_142416_(Button.m_253074_(key("btn.back"), b -> selectedOrbit().face(180f))
                .m_252987_(leftPaneX + (vbw + 3) * 2, vy, vbw, rowH - 2).m_253136_())
                .m_257544_(Tooltip.m_257550_(tip("btn.back")));
        m_142416_(Button.m_253074_(key("btn.right"), b -> selectedOrbit().face(270f))
                .m_252987_(leftPaneX + (vbw + 3) * 3, vy, vbw, rowH - 2).m_253136_())
                .m_257544_(Tooltip.m_257550_(tip("btn.right")));
        m_142416_(Button.m_253074_(key("btn.level"), b -> selectedOrbit().resetPitch())
                .m_252987_(leftPaneX + (vbw + 3) * 4, vy, vbw, rowH - 2).m_253136_())
                .m_257544_(Tooltip.m_257550_(tip("btn.level")));
        autoSpinButton = Button.m_253074_(key("btn.spin"), b -> toggleAutoSpin())
                .m_252987_(leftPaneX + (vbw + 3) * 5, vy, vbw, rowH - 2).m_253136_();
        autoSpinButton.m_257544_(Tooltip.m_257550_(tip("btn.spin")));
        m_142416_(autoSpinButton);
        // The label is read again here because a rebuild may switch to the other orbit, whose
        // auto-spin state can differ.
        syncAutoSpinLabel();

        // Three buttons per row with 4-pixel gaps; the symmetric toggle spans two thirds plus one
        // gap.
        int third = (colW - 8) / 3;
        // Buttons start at row 15, just below the last slider row.
        int by = paneY + rowH * 15;
        symmetricButton = Button.m_253074_(symmetricLabel(), b -> toggleSymmetric())
                .m_252987_(colX, by, third * 2 + 4, rowH - 2).m_253136_();
        symmetricButton.m_257544_(Tooltip.m_257550_(tip("btn.symmetric")));
        m_142416_(symmetricButton);
        m_142416_(Button.m_253074_(key("btn.main_to_off"), b -> copyHand(true))
                .m_252987_(colX + third * 2 + 8, by, third, rowH - 2).m_253136_())
                .m_257544_(Tooltip.m_257550_(tip("btn.main_to_off")));
        by += rowH;

        int half = (colW - 4) / 2;
        m_142416_(Button.m_253074_(key("btn.save"), b -> save()).m_252987_(colX, by, half, rowH - 2).m_253136_())
                .m_257544_(Tooltip.m_257550_(tip("btn.save")));
        m_142416_(Button.m_253074_(key("btn.reset"), b -> resetAll())
                .m_252987_(colX + half + 4, by, half, rowH - 2).m_253136_())
                .m_257544_(Tooltip.m_257550_(tip("btn.reset")));
        by += rowH;

        m_142416_(Button.m_253074_(key("btn.close"), b -> {
                    // Cleared before closing so the removal hook discards the live preview entry.
                    saved = false;
                    m_7379_();
                }).m_252987_(colX, by, third, rowH - 2).m_253136_())
                .m_257544_(Tooltip.m_257550_(tip("btn.close")));
        m_142416_(Button.m_253074_(key("btn.off_to_main"), b -> copyHand(false))
                .m_252987_(colX + third + 4, by, third, rowH - 2).m_253136_())
                .m_257544_(Tooltip.m_257550_(tip("btn.off_to_main")));
        m_142416_(Button.m_253074_(key("btn.sync_mode"), b -> syncOtherMode())
                .m_252987_(colX + (third + 4) * 2, by, third, rowH - 2).m_253136_())
                .m_257544_(Tooltip.m_257550_(tip("btn.sync_mode")));
    }

    private Component symmetricLabel() {
        return key(symmetric ? "btn.symmetric.on" : "btn.symmetric.off");
    }

    private void toggleSymmetric() {
        symmetric = !symmetric;
        if (symmetricButton != null) {
            symmetricButton.m_93666_(symmetricLabel());
        }
    }

    private void toggleAutoSpin() {
        selectedOrbit().toggleAutoSpin();
        syncAutoSpinLabel();
    }

    /**
     * Null until the first layout, so calling this before then is a no-op.
     */
    private void syncAutoSpinLabel() {
        if (autoSpinButton != null) {
            autoSpinButton.m_93666_(key(selectedOrbit().isAutoSpin() ? "btn.spin.on" : "btn.spin"));
        }
    }

    private PoseSlider.FloatReader getter(int index) {
        return () -> working.get(index);
    }

    private Consumer<Float> setter(int index) {
        return value -> setValue(index, value);
    }

    /**
     * Maps an index to the same field on the other hand of the same group: 3 becomes 9, 15 becomes
     * 21, 20 (swing off-hand yaw) becomes 14.
     */
    private static int pairHand(int index) {
        int inGroup = index % 12;
        return (index - inGroup) + (inGroup < 6 ? inGroup + 6 : inGroup - 6);
    }

    /**
     * With symmetric on, the paired hand receives the value multiplied by
     * WeaponPoseData.symmetricSign for the field, then passed through the same yaw adjustment.
     */
    private void setValue(int index, float value) {
        working.set(index, clampField(index, value));
        if (symmetric) {
            int pair = pairHand(index);
            int field = index % 6;
            working.set(pair, clampField(field, value * WeaponPoseData.symmetricSign(field)));
        }
        refreshAll();
    }

    /**
     * Accepts either a full index or a field number, since groups start at multiples of 12 and
     * hands at multiples of 6, so index % 6 always gives the field; only yaw (field 1) is
     * adjusted.
     */
    private static float clampField(int indexOrField, float value) {
        return (indexOrField % 6) == 1 ? WeaponPoseData.offGimbalLockYaw(value) : value;
    }

    /**
     * Copies one hand onto the other within the edited group only; true copies main to off, false
     * off to main.
     */
    private void copyHand(boolean fromMain) {
        int base = groupBase();
        int src = base + (fromMain ? 0 : 6);
        int dst = base + (fromMain ? 6 : 0);
        for (int i = 0; i < 6; i++) {
            working.set(dst + i, clampField(i, working.get(src + i)));
        }
        refreshAll();
    }

    /** 把当前模式(怠速/挥击)的 12 个值复制到另一模式. */
    private void syncOtherMode() {
        int src = groupBase();
        int dst = swingMode ? 0 : 12;
        for (int i = 0; i < 12; i++) {
            // Since i % 6 equals the field for every i in 0–11, the yaw entries of both hands get
            // the same adjustment as in setValue.
            working.set(dst + i, clampField(i, working.get(src + i)));
        }
        refreshAll();
    }

    /**
     * Checks yaw of the main hand (base+1) and the off hand (base+7) in the edited group; the
     * render method swaps the bottom hint for a warning when this is true.
     */
    private boolean nearGimbalLock() {
        int base = groupBase();
        return WeaponPoseData.nearGimbalLockYaw(working.get(base + 1))
                || WeaponPoseData.nearGimbalLockYaw(working.get(base + 6 + 1));
    }

    private void refreshAll() {
        // Sliders are built only in the layout method, so edits made before it are ignored here.
        if (sliders == null) {
            return;
        }
        for (PoseSlider s : sliders) {
            if (s != null) {
                s.refresh();
            }
        }
    }

    private void save() {
        AnimNetwork.INSTANCE.sendToServer(new WeaponPoseSavePacket(golem.m_19879_(), working));
        // Set before closing so that the removal hook, which runs as the screen is replaced, keeps
        // the live entry.
        saved = true;
        m_7379_();
    }

    private void resetAll() {
        working.zero();
        refreshAll();
    }

    /**
     * Scales the golem to fit the pane, leaving 44 pixels for labels: paneH 304 and height 4.0
     * give (304-44)/4 = 65; very short golems are treated as 0.5 tall and the result is kept
     * within 10–90.
     */
    private int defaultZoom() {
        int boxH = Math.max(60, paneH);
        float h = Math.max(0.5f, golem.m_20206_());
        return Mth.m_14045_(Math.round((boxH - 44) / h), 10, 90);
    }

    // ==================== 预览输入 ====================

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Both orbits advance every tick, so an auto-spinning pane keeps turning while the other
        // pane is being edited.
        orbitIdle.tick();
        orbitSwing.tick();
        // Returns to the parent once the entity reports it is removed, since there is nothing left
        // to preview.
        if (golem.m_213877_()) {
            m_7379_();
        }
    }

    /** 鼠标所在区: 0 左/1 右/-1 非预览. */
    private int paneAt(double mouseX, double mouseY) {
        // Edges are inclusive; the gap between the two panes yields -1, so clicks there reach the
        // widgets.
        if (mouseY < paneY || mouseY > paneY + paneH) {
            return -1;
        }
        if (mouseX >= leftPaneX && mouseX <= leftPaneX + paneW) {
            return 0;
        }
        if (mouseX >= rightPaneX && mouseX <= rightPaneX + paneW) {
            return 1;
        }
        return -1;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int pane = paneAt(mouseX, mouseY);
            if (pane >= 0) {
                boolean wantSwing = pane == 1;
                PreviewOrbit orbit = wantSwing ? orbitSwing : orbitIdle;
                // Switching panes re-runs the layout so the twelve sliders bind to the other
                // group's indices before dragging starts.
                if (wantSwing != swingMode) {
                    swingMode = wantSwing;
                    m_7856_(); // 重建滑块以绑定对应组
                }
                orbit.startDrag(mouseX, mouseY);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
        // At most one orbit is dragged at a time, since a press starts only the orbit under the
        // cursor.
        if (orbitIdle.isDragging()) {
            orbitIdle.dragTo(mouseX, mouseY);
            return true;
        }
        if (orbitSwing.isDragging()) {
            orbitSwing.dragTo(mouseX, mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Ends both drags, so a release anywhere stops the rotation without tracking which pane
        // started it.
        if (orbitIdle.isDragging() || orbitSwing.isDragging()) {
            orbitIdle.endDrag();
            orbitSwing.endDrag();
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 仅控制选中侧预览
        PreviewOrbit orbit = selectedOrbit();
        switch (keyCode) {
            // Left and right turn yaw by 5 degrees, up and down tilt pitch by 3 degrees.
            case org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT -> {
                orbit.stepYaw(-5.0f);
                return true;
            }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT -> {
                orbit.stepYaw(5.0f);
                return true;
            }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_UP -> {
                orbit.stepPitch(3.0f);
                return true;
            }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN -> {
                orbit.stepPitch(-3.0f);
                return true;
            }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_HOME -> {
                orbit.resetView();
                // Re-reads the label so it matches whatever auto-spin state resetView leaves.
                syncAutoSpinLabel();
                return true;
            }
            case org.lwjgl.glfw.GLFW.GLFW_KEY_V -> {
                toggleAutoSpin();
                return true;
            }
            default -> {
                return super.m_7933_(keyCode, scanCode, modifiers);
            }
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The zoom area spans both panes and the gap between them, and one zoom value is shared by
        // both previews.
        if (mouseX >= leftPaneX && mouseX <= rightPaneX + paneW
                && mouseY >= paneY && mouseY <= paneY + paneH) {
            // Each notch scales by 10 percent and rounds: 50 becomes 55 up or 45 down; the 6–120
            // clamp keeps zoom from rounding below 6.
            float next = delta > 0 ? zoom * 1.1f : zoom / 1.1f;
            zoom = Mth.m_14045_(Math.round(next), 6, 120);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    // ==================== 绘制 ====================

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // 双姿态预览：左=怠速，右=挥击
        renderPane(graphics, leftPaneX, false, "pane.idle", TEXT_GOLD, orbitIdle);
        renderPane(graphics, rightPaneX, true, "pane.swing", TEXT_GREEN, orbitSwing);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // 组标题各占一行(避免值的标签与标题挤同一行)
        graphics.m_280430_(f_96547_, key(swingMode ? "mode.swing" : "mode.idle"), colX,
                headerY0 + 1, swingMode ? TEXT_GREEN : TEXT_GOLD);
        graphics.m_280430_(f_96547_, key("hand.main"), colX, headerY1 + 1, TEXT_BLUE);
        graphics.m_280430_(f_96547_, key("hand.off"), colX, headerY2 + 1, TEXT_BLUE);

        // The name is shortened to 18 characters here, while the constructor's title keeps the
        // full name.
        Component title = Component.m_237110_("mod_68c4e07a.pose.title",
                new Object[] {shorten(golem.m_7755_().getString(), 18)});
        graphics.m_280653_(f_96547_, title, f_96543_ / 2, 8, 0xFFFFFF);

        boolean warn = nearGimbalLock();
        graphics.m_280653_(f_96547_, key(warn ? "status.gimbal" : "hint.bottom"),
                f_96543_ / 2, f_96544_ - 12, warn ? TEXT_WARN : TEXT_GRAY);
    }

    private void renderPane(GuiGraphics graphics, int x, boolean swing, String labelKey,
                            int color, PreviewOrbit orbit) {
        int y = paneY;
        int w = paneW;
        int h = paneH;
        boolean selected = swingMode == swing;
        int line = selected ? BOX_LINE_SELECTED : BOX_LINE;
        graphics.m_280509_(x, y, x + w, y + h, BOX_BG);
        graphics.m_280509_(x, y, x + w, y + 1, line);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, line);
        graphics.m_280509_(x, y, x + 1, y + h, line);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, line);

        int cx = x + w / 2;
        int feetY = y + h - 34;
        // The force-swing flag is set per pane so the right preview draws the swing pose and the
        // left the idle pose.
        WeaponPoseRender.setPreviewForceSwing(swing);
        try {
            GuiPreviewRenderer.draw(graphics, cx, feetY, zoom, orbit.yaw(), orbit.pitch(), golem);
        } catch (Throwable t) {
            graphics.m_280430_(f_96547_, Component.m_237110_("mod_68c4e07a.pose.preview_fail",
                    new Object[] {t.getClass().getSimpleName()}), x + 6, y + 20, 0xFF5555);
        } finally {
            // Restored to null even when drawing throws, so the flag does not leak into later
            // rendering.
            WeaponPoseRender.setPreviewForceSwing(null);
        }

        graphics.m_280430_(f_96547_, Component.m_237115_("mod_68c4e07a.pose." + labelKey),
                x + 5, y + 4, color);
        if (selected) {
            // Placed after the pane label, offset by the label's measured width plus 6 pixels.
            graphics.m_280430_(f_96547_, key("pane.editing"),
                    x + 5 + f_96547_.m_92852_(Component.m_237115_("mod_68c4e07a.pose." + labelKey)) + 6,
                    y + 4, TEXT_BLUE);
        }

        // 指南针（各自朝向）
        int radius = Mth.m_14045_(w / 14, 7, 12);
        int compassX = x + w - radius - 8;
        int compassY = y + radius + 9;
        GuiPreviewRenderer.drawCompass(graphics, compassX, compassY, radius,
                orbit.normalizedYaw(), COMPASS_RING, COMPASS_NEEDLE);

        Component readout = Component.m_237110_("mod_68c4e07a.pose.readout", new Object[] {
                Component.m_237115_(orbit.facingKey()), String.valueOf(Math.round(orbit.normalizedYaw())),
                Component.m_237115_(orbit.viewKey()), String.valueOf(Math.round(orbit.pitch()))});
        graphics.m_280430_(f_96547_, readout, x + 5, y + 14, TEXT_WHITE);

        // Dragging takes priority over auto-spin for the status text, with the drag hint shown
        // otherwise.
        if (orbit.isDragging()) {
            graphics.m_280653_(f_96547_, key("pane.dragging"), cx, y + h - 12, TEXT_GOLD);
        } else if (orbit.isAutoSpin()) {
            graphics.m_280653_(f_96547_, key("pane.spinning"), cx, y + h - 12, TEXT_GREEN);
        } else {
            graphics.m_280653_(f_96547_, key("pane.drag_hint"), cx, y + h - 12, TEXT_GRAY);
        }

        // 手持物: 主手在左下, 副手在右下
        ItemStack main = golem.m_21205_();
        if (!main.m_41619_()) {
            graphics.m_280480_(main, x + 5, feetY + 2);
            graphics.m_280488_(f_96547_, shorten(main.m_41611_().getString(), 12),
                    x + 25, feetY + 7, TEXT_WHITE);
        } else {
            graphics.m_280430_(f_96547_, key("hand.empty_main"), x + 5, feetY + 7, TEXT_GRAY);
        }
        ItemStack off = golem.m_21206_();
        if (!off.m_41619_()) {
            Component offLabel = Component.m_237110_("mod_68c4e07a.pose.hand.off_item",
                    new Object[] {shorten(off.m_41611_().getString(), 10)});
            graphics.m_280430_(f_96547_, offLabel, x + w - 25 - f_96547_.m_92852_(offLabel),
                    feetY + 7, TEXT_WHITE);
            graphics.m_280480_(off, x + w - 21, feetY + 2);
        } else {
            Component offHint = key("hand.empty_off");
            graphics.m_280430_(f_96547_, offHint, x + w - 6 - f_96547_.m_92852_(offHint),
                    feetY + 7, TEXT_GRAY);
        }
    }

    /**
     * Null becomes an empty string; longer text keeps the first max UTF-16 characters and gains an
     * ellipsis, so "Diamond Sword Plus" at 12 becomes "Diamond Swor…".
     */
    private static String shorten(String s, int max) {
        if (s == null) {
            return "";
        }
        return s.length() <= max ? s : s.substring(0, max) + "…";
    }

    @Override
    public boolean m_6913_() {
        return true;
    }

    @Override
    public void m_7379_() {
        // Swaps back to the parent screen, which replaces this one and so leads to the removal
        // hook below.
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_7861_() {
        // Without a save, or after the close button cleared the flag, the live entry is removed so
        // previews stop showing the unsaved edits.
        if (!saved) {
            WeaponPoseLive.remove(golem.m_19879_());
        }
        // Both drags are ended so neither orbit is left marked as dragging while the screen is
        // gone.
        orbitIdle.endDrag();
        orbitSwing.endDrag();
        super.m_7861_();
    }
}
