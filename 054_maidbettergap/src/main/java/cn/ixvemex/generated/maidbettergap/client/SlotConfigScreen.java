/*
 * Lets the player toggle lock flags for 38 maid slots and send the result to the server. The
 * constructor copies the incoming locks into a private array, m_7856_ lays out the panel in scaled
 * logical coordinates and adds two buttons, m_88315_ draws each slot with its lock state and a
 * hover tip, and m_6375_ flips a lock on left click. Mouse input is divided by the same scale used
 * for drawing, so slotAt hits the cells as drawn. Only the done button sends a SlotLocksPacket;
 * cancel and m_7379_ return to the parent without sending.
 */
package cn.ixvemex.generated.maidbettergap.client;

import cn.ixvemex.generated.maidbettergap.network.ModNetwork;
import cn.ixvemex.generated.maidbettergap.network.SlotLocksPacket;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 女仆槽位锁定界面。点格子切换"禁止搬运"，上锁的槽在定时搬运里跳过。
 * 点"完成"经 {@link SlotLocksPacket} 同步到服务器；取消则不同步。
 */
public class SlotConfigScreen extends Screen {
    // 面板尺寸，按分辨率自适应缩放。
    private static final int PW = 212, PH = 216;
    /**
     * Six by six cells of 18 pixels, so slots 0-35 span 108 by 108 logical pixels.
     */
    private static final int COLS = 6, ROWS = 6, SLOT = 18;

    private final GapTerminalScreen parent;
    private final byte[] locks;          // 每槽锁定标记（非 0 = 锁定）
    private final List<ItemStack> display; // 显示快照：[0-35] 槽位物品 + [36]主手 + [37]副手
    private int left, top, gridLeft, gridTop, handX;
    private float scale = 1f;

    public SlotConfigScreen(GapTerminalScreen parent, byte[] currentLocks, List<ItemStack> maidSlots) {
        super(Component.m_237115_("maidgap.slot.title"));
        this.parent = parent;
        this.locks = new byte[38];
        // Always 38 entries: a shorter incoming array leaves the rest at zero (unlocked), a longer
        // one is cut, and edits never reach the caller's array.
        if (currentLocks != null) System.arraycopy(currentLocks, 0, this.locks, 0, Math.min(currentLocks.length, this.locks.length));
        // With a null list, grid slots show nothing and the two hand slots show their placeholder
        // items.
        this.display = (maidSlots == null) ? List.of() : maidSlots;
    }

    @Override
    protected void m_7856_() {
        // Shrinks the panel to fit with a 2-pixel margin but never enlarges it; a 320x180 screen
        // gives min(316/212, 176/216) ≈ 0.815.
        scale = Math.min(1f, Math.min((this.f_96543_ - 4f) / PW, (this.f_96544_ - 4f) / PH));
        // Guards tiny screens where the ratio would be zero or negative by falling back to no
        // scaling.
        if (scale <= 0f) scale = 1f;
        // Screen size in logical units, so centring still works after the pose is scaled; 320x180
        // at 0.815 gives 393x221, so left is 90 and top is 2.
        int logicalW = Math.round(this.f_96543_ / scale), logicalH = Math.round(this.f_96544_ / scale);
        left = Math.max(2, (logicalW - PW) / 2);
        top = Math.max(2, (logicalH - PH) / 2);
        gridLeft = left + 14; gridTop = top + 26;
        // The hand column starts 22 pixels right of the grid's right edge (gridLeft + 108 + 22).
        handX = gridLeft + COLS * SLOT + 22; // 右侧主/副手列
        this.m_142416_(Button.m_253074_(Component.m_237115_("maidgap.slot.done"), b -> {
            // This is the only path that sends the edited locks to the server.
            ModNetwork.sendToServer(new SlotLocksPacket(locks));
            this.f_96541_.m_91152_(parent);
        }).m_252987_(left + 38, top + PH - 30, 62, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("maidgap.slot.cancel"), b -> this.f_96541_.m_91152_(parent))
                .m_252987_(left + 112, top + PH - 30, 62, 18).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Drawn before the pose push, so the background stays unscaled and covers the whole
        // screen.
        this.m_280273_(g);
        // 按分辨率缩放：渲染与命中都用缩放后的"逻辑坐标"。
        g.m_280168_().m_85836_();
        if (scale != 1f) {
            g.m_280168_().m_85841_(scale, scale, 1f);
            // Converts the mouse once, so the hover tip and slotAt below work in the same space as
            // the drawn cells.
            mouseX = Math.round(mouseX / scale); mouseY = Math.round(mouseY / scale);
        }
        g.m_280509_(left, top, left + PW, top + PH, 0xF0101014);
        g.m_280509_(left, top, left + PW, top + 2, 0xFF8A2BE2);
        // Buttons are drawn inside the scaled pose, matching the logical positions given in
        // m_7856_.
        super.m_88315_(g, mouseX, mouseY, pt);
        g.m_280653_(f_96547_, titleComponent(), left + PW / 2, top + 7, 0xE0C8FF);

        int locked = 0;
        // Must use the same layout as slotAt, or a click would toggle a different slot than the
        // one drawn there; the loop also counts locks for the counter.
        for (int i = 0; i < 38; i++) {
            int x, y;
            if (i < 36) { x = gridLeft + (i % COLS) * SLOT; y = gridTop + (i / COLS) * SLOT; } // 0-35：6×6 网格
            else if (i == 36) { x = handX; y = gridTop; } // 主手
            else { x = handX; y = gridTop + SLOT; } // 副手
            if (locks[i] != 0) locked++;
            drawSlot(g, i, x, y, mouseX, mouseY);
        }
        g.m_280614_(f_96547_, Component.m_237115_("maidgap.slot.main_hand"), handX + SLOT + 4, gridTop + 5, 0xA0A0A0, false);
        g.m_280614_(f_96547_, Component.m_237115_("maidgap.slot.off_hand"), handX + SLOT + 4, gridTop + SLOT + 5, 0xA0A0A0, false);

        // 图例 + 计数 + tooltip
        g.m_280614_(f_96547_, Component.m_237115_("maidgap.slot.legend").m_130940_(ChatFormatting.GRAY),
                left + 14, gridTop + ROWS * SLOT + 8, 0xA0A0A0, false);
        Component cnt = Component.m_237110_("maidgap.slot.locked_count", String.valueOf(locked));
        // Right-aligned: x is the panel's right edge minus 10 minus the text width, and the colour
        // depends on whether any slot is locked.
        g.m_280614_(f_96547_, cnt, left + PW - 10 - f_96547_.m_92852_(cnt), gridTop + ROWS * SLOT + 8, locked > 0 ? 0xFF9090 : 0x90C890, false);

        // tooltip（基于缩放逻辑坐标命中）：按当前锁定状态显示提示
        int hit = slotAt(mouseX, mouseY);
        if (hit >= 0) {
            Component tip = Component.m_237115_(locks[hit] != 0 ? "maidgap.slot.tip_locked" : "maidgap.slot.tip_open");
            g.m_280557_(f_96547_, tip, mouseX, mouseY);
        }
        // Pops the pose pushed above so the scale does not carry into later rendering.
        g.m_280168_().m_85849_();
    }

    /** 根据（缩放后的）逻辑鼠标坐标算命中槽位；-1=未命中。 */
    private int slotAt(double mx, double my) {
        for (int i = 0; i < 38; i++) {
            int x, y;
            if (i < 36) { x = gridLeft + (i % COLS) * SLOT; y = gridTop + (i / COLS) * SLOT; } // 0-35：6×6 网格
            else if (i == 36) { x = handX; y = gridTop; }
            else { x = handX; y = gridTop + SLOT; }
            // Half-open bounds: a point on the shared edge of two cells, e.g. x = gridLeft + 18,
            // belongs to the right-hand one.
            if (mx >= x && mx < x + SLOT && my >= y && my < y + SLOT) return i;
        }
        return -1;
    }

    /** 标题带女仆名（有名字时，过长截断）。 */
    private Component titleComponent() {
        String n = parent.linkedMaidName();
        if (n == null || n.isEmpty()) return Component.m_237115_("maidgap.slot.title");
        // Names longer than 14 characters are cut to their first 14.
        if (n.length() > 14) n = n.substring(0, 14);
        return Component.m_237110_("maidgap.slot.title.who", n);
    }

    private void drawSlot(GuiGraphics g, int byteIdx, int x, int y, int mouseX, int mouseY) {
        boolean isLocked = locks[byteIdx] != 0;
        g.m_280509_(x, y, x + SLOT, y + SLOT, isLocked ? 0xFF4A1A1A : 0xFF2A2A33);
        // Indices past the end of the snapshot fall back to the empty stack instead of throwing.
        ItemStack shown = byteIdx < display.size() ? display.get(byteIdx) : ItemStack.f_41583_;
        // 主/副手空着时显示占位图标
        if (byteIdx >= 36 && shown.m_41619_()) {
            // Placeholders appear only for slots 36 and 37; empty grid cells stay blank.
            shown = new ItemStack(byteIdx == 36 ? Items.f_42383_ : Items.f_42446_);
        }
        if (!shown.m_41619_()) {
            g.m_280480_(shown, x + 1, y + 1);
            g.m_280370_(f_96547_, shown, x + 1, y + 1);
        }
        if (isLocked) {
            // 上锁：红色遮罩 + ✕（一眼看清禁止搬运的槽）
            g.m_280509_(x + 1, y + 1, x + SLOT - 1, y + SLOT - 1, 0x99CC2222);
            g.m_280137_(f_96547_, "×", x + SLOT / 2, y + SLOT / 2 - 4, 0xFFFFFF);
        }
        // 锁定：红边；开放：暗灰边
        int border = isLocked ? 0xFFE06060 : 0xFF555566;
        g.m_280637_(x, y, SLOT, SLOT, border);
    }

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // 命中一律用缩放后的逻辑坐标
        mx /= scale; my /= scale;
        if (super.m_6375_(mx, my, btn)) return true;
        // Only button 0 toggles, and clicks a button already consumed have returned above.
        if (btn != 0) return false;
        int hit = slotAt(mx, my);
        if (hit >= 0) {
            // Any non-zero value becomes 0 and 0 becomes 1.
            locks[hit] = (byte) (locks[hit] == 0 ? 1 : 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mx, double my, int btn) { return super.m_6348_(mx / scale, my / scale, btn); }

    @Override
    public boolean m_7979_(double mx, double my, int btn, double dx, double dy) { return super.m_7979_(mx / scale, my / scale, btn, dx / scale, dy / scale); }

    @Override
    public void m_7379_() { this.f_96541_.m_91152_(parent); } // 取消：回终端，不同步

    @Override
    public boolean m_7043_() { return false; }
}
