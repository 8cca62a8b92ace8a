/*
 * Screen that lists every dimension from DimLabelStore's snapshot, filtered by a search box, with
 * a label box and save/reset buttons that send UpdateLabelPacket to the server instead of editing
 * the store locally. The nested DimensionList owns the rows. Any selection change, from a click or
 * from selectById, runs updateEditor, which copies the row's label into the box and enables the
 * buttons only for editors with a row selected. When a new snapshot arrives, refresh rebuilds the
 * rows from the store and restores the earlier selection by id, so the server's answer appears
 * without losing the user's place.
 */
package cn.ixvemex.generated.dimlabelpanel.client;

import cn.ixvemex.generated.dimlabelpanel.DimLabelStore;
import cn.ixvemex.generated.dimlabelpanel.network.DimLabelNetwork;
import cn.ixvemex.generated.dimlabelpanel.network.UpdateLabelPacket;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 「维度中文标注」面板：维度列表（搜索过滤），底部中文填写框 + 保存/还原。
 */
public final class DimLabelScreen extends Screen {
    /**
     * GLFW key code for Enter; the key handler turns it into a save.
     */
    private static final int ENTER = 257;

    /**
     * Fixed at construction; it decides whether the label box, the buttons and the Enter shortcut
     * do anything.
     */
    private final boolean canEdit;

    private DimensionList list;
    private EditBox searchBox;
    private EditBox labelBox;
    private Button saveButton;
    private Button resetButton;

    /**
     * Trimmed, lowercased search text; when it is empty, every entry matches.
     */
    private String filter = "";
    /**
     * Message drawn near the bottom; when it is empty, nothing is drawn.
     */
    private String status = "";
    private int statusColor = 0xB0B0B0;
    /**
     * Number of rows added by the last rebuildList, shown in the counter line.
     */
    private int shownCount;

    public DimLabelScreen(boolean canEdit) {
        super(Component.m_237113_("维度中文标注"));
        this.canEdit = canEdit;
    }

    /**
     * Builds every widget from the current width and height. The active flags set on the buttons
     * here are overwritten by updateEditor at the end, which also requires a selected row.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        int centerX = this.f_96543_ / 2;

        this.searchBox = new EditBox(this.f_96547_, centerX - 170, 24, 260, 18, Component.m_237113_("搜索"));
        this.searchBox.m_257771_(Component.m_237113_("搜索维度 ID 或中文标注"));
        // Every edit refilters from scratch. A callback that fires before the list exists is
        // ignored by rebuildList.
        this.searchBox.m_94151_(value -> {
            this.filter = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
            this.rebuildList();
        });
        m_142416_(this.searchBox);

        // The list runs from y=48 to 62 pixels above the bottom, with 22-pixel rows, which leaves
        // room for the counter, the label box and the close button.
        this.list = new DimensionList(this.f_96541_, this.f_96543_, this.f_96544_, 48, this.f_96544_ - 62, 22);
        this.list.m_93471_(true);
        this.list.m_93488_(true);
        m_7787_(this.list);
        rebuildList();

        this.labelBox = new EditBox(this.f_96547_, centerX - 170, this.f_96544_ - 46, 190, 20, Component.m_237113_("中文标注"));
        this.labelBox.m_94199_(32);
        this.labelBox.m_257771_(Component.m_237113_("输入中文前缀"));
        this.labelBox.m_94186_(canEdit);
        m_142416_(this.labelBox);

        this.saveButton = m_142416_(Button.m_253074_(Component.m_237113_("保存"), this::onSave)
                .m_252987_(centerX + 26, this.f_96544_ - 46, 62, 20).m_253136_());
        this.resetButton = m_142416_(Button.m_253074_(Component.m_237113_("还原"), this::onReset)
                .m_252987_(centerX + 92, this.f_96544_ - 46, 62, 20).m_253136_());
        this.saveButton.f_93623_ = canEdit;
        this.resetButton.f_93623_ = canEdit;
        if (!canEdit) {
            // Without permission, the save button shows a no-permission caption as well as staying
            // inactive.
            this.saveButton.m_93666_(Component.m_237113_("无权限"));
        }

        m_142416_(Button.m_253074_(Component.m_237113_("关闭"), b -> m_7379_())
                .m_252987_(centerX - 50, this.f_96544_ - 22, 100, 20).m_253136_());

        // Picks the label box for editors and the search box for viewers.
        m_264313_(canEdit ? this.labelBox : this.searchBox);
        if (!canEdit) {
            this.status = "这里只能看：改标注需要 OP 2 级权限（单人存档的房主可以直接改）。";
        }
        updateEditor();
    }

    /**
     * Called from ClientHooks when a snapshot lands. The selected id is read before the rows are
     * recreated, because the old Entry objects are thrown away. updateEditor then replaces any
     * unsaved text in the label box with the stored label.
     */
    public void refresh() {
        String selected = selectedId();
        rebuildList();
        if (selected != null && list != null) {
            list.selectById(selected);
        }
        updateEditor();
    }

    /**
     * Draws the background and the list before super, so the buttons and boxes are drawn over the
     * list; the title, counter and status are drawn last.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        if (list != null) {
            list.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);

        // total counts the whole store, while shownCount counts only filter matches; for example,
        // 40 dimensions with the filter "nether" might list 3.
        int total = DimLabelStore.snapshotEntries().size();
        String counter = "共 " + total + " 个维度，列出 " + shownCount + " 个；"
                + (shownCount == 0 ? "没找到匹配的维度。" : "点一行改中文前缀，Xaero 路径点里的维度名会跟着变。");
        graphics.m_280137_(this.f_96547_, counter, this.f_96543_ / 2, this.f_96544_ - 60, 0xA0A0A0);
        if (!status.isEmpty()) {
            graphics.m_280137_(this.f_96547_, status, this.f_96543_ / 2, this.f_96544_ - 34, statusColor);
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (searchBox != null) {
            searchBox.m_94120_();
        }
        if (labelBox != null) {
            labelBox.m_94120_();
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter saves only for an editor with a row selected; any other case falls through to the
        // default key handling.
        if (keyCode == ENTER && canEdit && selectedEntry() != null) {
            onSave(null);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Sends the trimmed label with false as the third argument, unlike onReset. The local store is
     * left unchanged, so the list only changes when the server sends back a snapshot through
     * refresh. The Enter path passes a null button.
     */
    private void onSave(Button button) {
        DimLabelStore.DimEntry selected = selectedEntry();
        if (selected == null || !canEdit) {
            return;
        }
        // The null guard keeps value non-null; blank input becomes "" and the status reports it as
        // left empty.
        String value = labelBox.m_94155_() == null ? "" : labelBox.m_94155_().trim();
        DimLabelNetwork.CHANNEL.sendToServer(new UpdateLabelPacket(selected.id, value, false));
        status = "已提交：" + (value.isEmpty() ? "留空" : value);
        statusColor = 0x80FF80;
    }

    /**
     * Sends an empty label with the flag set to true. The status text only describes the request;
     * the resulting label comes back in the next snapshot.
     */
    private void onReset(Button button) {
        DimLabelStore.DimEntry selected = selectedEntry();
        if (selected == null || !canEdit) {
            return;
        }
        DimLabelNetwork.CHANNEL.sendToServer(new UpdateLabelPacket(selected.id, "", true));
        status = "已还原为内置标注（内置没有就留空）。";
        statusColor = 0xFFE080;
    }

    /**
     * Drops every row and re-adds the matching entries in snapshot order; it does nothing before
     * the list is created.
     */
    private void rebuildList() {
        if (list == null) {
            return;
        }
        list.clearRows();
        shownCount = 0;
        for (DimLabelStore.DimEntry entry : DimLabelStore.snapshotEntries()) {
            if (!matches(entry)) {
                continue;
            }
            list.addRow(entry);
            shownCount++;
        }
    }

    /**
     * Case-insensitive substring match on the id or the label; for example, the filter "end"
     * matches the id "minecraft:the_end".
     */
    private boolean matches(DimLabelStore.DimEntry entry) {
        if (filter.isEmpty()) {
            return true;
        }
        return entry.id.toLowerCase(Locale.ROOT).contains(filter)
                || entry.label.toLowerCase(Locale.ROOT).contains(filter);
    }

    private String selectedId() {
        DimLabelStore.DimEntry entry = selectedEntry();
        return entry == null ? null : entry.id;
    }

    /**
     * Null when the list is not built yet or no row is selected; otherwise it is the store entry
     * behind the selected row.
     */
    private DimLabelStore.DimEntry selectedEntry() {
        if (list == null) {
            return null;
        }
        DimensionList.Entry selected = list.m_93511_();
        return selected == null ? null : selected.entry;
    }

    /**
     * Clears the box when nothing is selected. Each widget is checked for null because this also
     * runs from list selection.
     */
    private void updateEditor() {
        DimLabelStore.DimEntry selected = selectedEntry();
        if (labelBox != null) {
            labelBox.m_94144_(selected == null ? "" : selected.label);
        }
        boolean active = canEdit && selected != null;
        if (saveButton != null) {
            saveButton.f_93623_ = active;
        }
        if (resetButton != null) {
            resetButton.f_93623_ = active;
        }
    }

    /**
     * An inner, non-static class, so rows can use the screen's font and selection can call
     * updateEditor.
     */
    private final class DimensionList extends ObjectSelectionList<DimensionList.Entry> {
        private DimensionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
            super(minecraft, width, height, y0, y1, itemHeight);
        }

        private void clearRows() {
            m_93516_();
        }

        private void addRow(DimLabelStore.DimEntry entry) {
            m_7085_(new Entry(entry));
        }

        /**
         * Linear search that stops at the first matching id. If no row has that id, for example
         * because the filter now hides it, the selection is left as rebuilt.
         */
        private void selectById(String id) {
            for (Entry candidate : m_6702_()) {
                if (candidate.entry.id.equals(id)) {
                    this.m_6987_(candidate);
                    this.m_93498_(candidate);
                    return;
                }
            }
        }

        /**
         * Row width is at most 360, otherwise 40 less than f_93388_; for example, 300 gives 260.
         */
        @Override
        public int m_5759_() {
            return Math.min(360, this.f_93388_ - 40);
        }

        @Override
        protected int m_5756_() {
            return this.m_5747_() + this.m_5759_() + 4;
        }

        /**
         * The single point where a selection change updates the editor, for clicks and selectById
         * alike.
         */
        @Override
        public void m_6987_(Entry entry) {
            super.m_6987_(entry);
            updateEditor();
        }

        private final class Entry extends ObjectSelectionList.Entry<Entry> {
            private final DimLabelStore.DimEntry entry;

            private Entry(DimLabelStore.DimEntry entry) {
                this.entry = entry;
            }

            @Override
            public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                               int mouseX, int mouseY, boolean hovered, float partialTick) {
                // Shows the label, two spaces, then the id; a row without a label shows only the
                // id, in grey.
                String labelPart = entry.label.isEmpty() ? "" : entry.label + "  ";
                String body = labelPart + entry.id;
                String sourceName;
                // Source codes 1 to 3 map to built-in, implanted and custom; any other value,
                // including 0, is shown as unlabeled.
                switch (entry.source) {
                    case 1 -> sourceName = "内置";
                    case 2 -> sourceName = "已植入";
                    case 3 -> sourceName = "自定义";
                    default -> sourceName = "未标注";
                }
                String tag = sourceName;
                int tagWidth = f_96547_.m_92895_(tag);
                // Width left for the body after the tag and 14 pixels of padding. Longer text is
                // cut to 6 pixels less and ends with an ellipsis; for example, width 320 with a
                // 24-pixel tag gives 282, so the text is cut to 276.
                int textWidth = width - tagWidth - 14;
                if (f_96547_.m_92895_(body) > textWidth) {
                    body = f_96547_.m_92834_(body, textWidth - 6) + "…";
                }
                // Centres the text vertically, assuming a glyph height of 8 pixels.
                int textY = top + (height - 8) / 2;
                graphics.m_280056_(f_96547_, body, left + 3, textY, entry.label.isEmpty() ? 0xC6C6C6 : 0xFFFFFF, false);
                int sourceColor;
                switch (entry.source) {
                    case 1 -> sourceColor = 0xFFAA00;
                    case 2 -> sourceColor = 0x55FF55;
                    case 3 -> sourceColor = 0x55FFFF;
                    default -> sourceColor = 0x8A8A8A;
                }
                int tagColor = sourceColor;
                // The tag is right-aligned with a 3-pixel margin.
                graphics.m_280056_(f_96547_, tag, left + width - tagWidth - 3, textY, tagColor, false);
            }

            @Override
            public boolean m_6375_(double mouseX, double mouseY, int button) {
                DimensionList.this.m_6987_(this);
                return true;
            }

            @Override
            public Component m_142172_() {
                return Component.m_237113_(DimLabelStore.displayName(entry.id));
            }
        }
    }
}
