/*
 * Shows a scrollable, searchable list of command presets loaded from PresetStore in one of two
 * modes. In use mode, clicking a row opens a chat screen prefilled with its command. In edit mode,
 * rows can be selected and changed, added, deleted or pinned. Layout fields are computed in
 * m_7856_ and reused by rendering and by wheel, click and drag handling, so hit tests match what
 * is drawn. Each handler and each frame rebuilds the filtered view from presets and pendingSearch,
 * while edits find the backing entry by identity and write the list through PresetStore.save.
 */
package cn.ixvemex.generated.mod11fa3c14;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public final class BookScreen extends Screen {
    /**
     * Vertical pitch of one row in pixels; row placement, hit testing and the visible row count
     * all multiply or divide by it.
     */
    private static final int ROW_HEIGHT = 34;
    private static final String SEARCH_PLACEHOLDER = "中文/拼音/指令/均可搜索";
    private static final String NAME_PLACEHOLDER = "文字描述";
    private static final String COMMAND_PLACEHOLDER = "指令";
    private static final int PLACEHOLDER_COLOR = -7373725;

    /** off 使用模式 / on 编辑模式 */
    private final boolean editMode;
    /**
     * Working copy of the stored presets in file order; filtering, identity lookups and every save
     * act on this list.
     */
    private final List<PresetStore.Preset> presets = new ArrayList<>();

    private EditBox searchBox;
    private EditBox nameBox;
    private EditBox commandBox;
    private Button editAction;
    private Button cancelButton;

    /** 编辑模式下选中要修改的预设；null 表示下一个动作是"新增" */
    private PresetStore.Preset editingTarget;
    private String statusText = "";
    private int statusColor = -4610167;
    /**
     * Search text kept outside searchBox so m_7856_ can restore it into a freshly built box and
     * filtered() can read it.
     */
    private String pendingSearch = "";

    /**
     * Index of the first drawn row within the filtered view; it is clamped against the filtered
     * size before use because the view can shrink.
     */
    private int scroll;
    /**
     * Set when a left press lands on the scrollbar track and cleared on any button release; while
     * it is set, drags move the scroll position.
     */
    private boolean draggingBar;

    // 布局缓存（init 计算，render/输入共用，保证三处一致）
    private int listLeft;
    private int listTop;
    private int listWidth;
    private int listBottom;
    private int rowRight;
    private int trackX;

    public BookScreen(boolean editMode) {
        super(Component.m_237113_(editMode ? "指令之书 · 编辑预设" : "指令之书"));
        this.editMode = editMode;
        // Presets are loaded once per screen, so later edits exist only in presets until a save
        // writes them.
        presets.addAll(PresetStore.reload());
    }

    @Override
    protected void m_7856_() {
        // Example: with f_96543_ = 480, listLeft = max(20, 50) = 50 and listWidth = min(380, 410)
        // = 380; smaller values shrink the list but keep at least a 20-pixel left margin.
        listLeft = Math.max(20, this.f_96543_ / 2 - 190);
        listWidth = Math.min(380, this.f_96543_ - 70);
        // Edit mode starts the list lower to leave room for the name and command boxes at y 71 and
        // for the hint line drawn 12 pixels above the list.
        listTop = editMode ? 106 : 66;
        listBottom = this.f_96544_ - 48;
        trackX = listLeft + listWidth - 12;
        // Rows end before the scrollbar track, which starts at trackX; in edit mode they end
        // further left to leave the 20-pixel delete column that starts at deleteLeft().
        rowRight = editMode ? listLeft + listWidth - 38 : listLeft + listWidth - 16;

        searchBox = m_142416_(new EditBox(this.f_96547_, listLeft, 39, listWidth - 20, 20,
                Component.m_237113_("搜索")));
        searchBox.m_94144_(pendingSearch);
        searchBox.m_94199_(80);
        // Resetting scroll on every text change starts each new search at the top of its results.
        searchBox.m_94151_(value -> {
            pendingSearch = value;
            scroll = 0;
        });

        if (editMode) {
            nameBox = m_142416_(new EditBox(this.f_96547_, listLeft, 71, listWidth - 190, 20,
                    Component.m_237113_("名称")));
            nameBox.m_94199_(80);
            commandBox = m_142416_(new EditBox(this.f_96547_, listLeft + listWidth - 180, 71, 180, 20,
                    Component.m_237113_("命令")));
            commandBox.m_94199_(256);

            // Buttons are laid out right to left with 4-pixel gaps: save is at the right, cancel
            // (42 wide) sits 46 pixels left of it, and the add button (74 wide) sits 78 pixels
            // left of cancel.
            int saveX = listLeft + listWidth - 110;
            int cancelX = saveX - 46;
            int actionX = cancelX - 78;
            editAction = m_142416_(new QuietButton(actionX, this.f_96544_ - 42, 74, 20,
                    Component.m_237113_("新增"), button -> onPrimaryAction()));
            cancelButton = m_142416_(new QuietButton(cancelX, this.f_96544_ - 42, 42, 20,
                    Component.m_237113_("取消"), button -> cancelEditing()));
            // Cancel is active only while a preset is selected for editing; refreshEditButtons
            // keeps this in step with editingTarget.
            cancelButton.f_93623_ = false;
            m_142416_(new QuietButton(saveX, this.f_96544_ - 42, 110, 20,
                    Component.m_237113_("保存并关闭"), button -> saveAndClose()));
            refreshEditButtons();
        }
        m_142416_(new QuietButton(listLeft, this.f_96544_ - 42, editMode ? 74 : 90, 20,
                Component.m_237113_(soundLabel()), button -> {
            // Flips the shared sound setting, then relabels this same button so its text shows the
            // new state.
            SoundSettings.setEnabled(!SoundSettings.enabled());
            button.m_93666_(Component.m_237113_(soundLabel()));
        }));
        if (!editMode) {
            m_142416_(new QuietButton(listLeft + listWidth - 60, this.f_96544_ - 42, 60, 20,
                    Component.m_237113_("关闭"), button -> {
                playUiSound(SoundEvents.f_11713_, 0.6F, 1.1F);
                m_7379_();
            }));
        }
        m_264313_(searchBox);
    }

    /**
     * Both the primary button and saveAndClose come here: with a selected preset it rewrites that
     * preset, otherwise it appends a new one.
     */
    private void onPrimaryAction() {
        if (editingTarget != null) {
            saveEditing();
        } else {
            addPreset();
        }
    }

    private void refreshEditButtons() {
        // Guarded because these buttons exist only in edit mode, once m_7856_ has run; the label
        // is replaced only when it differs from the current text.
        if (editAction == null || cancelButton == null) {
            return;
        }
        String label = editingTarget == null ? "新增" : "保存修改";
        if (!editAction.m_6035_().getString().equals(label)) {
            editAction.m_93666_(Component.m_237113_(label));
        }
        cancelButton.f_93623_ = editingTarget != null;
    }

    private void setStatus(String text, int color) {
        statusText = text;
        statusColor = color;
    }

    private String soundLabel() {
        return SoundSettings.enabled() ? "音效: 开" : "音效: 关";
    }

    private int maxVisibleRows() {
        // Example: listTop 106 and listBottom 292 give 186 / 34 = 5 rows; the floor of 1 keeps
        // scroll limits and thumb size defined on very short screens.
        return Math.max(1, (listBottom - listTop) / ROW_HEIGHT);
    }

    /**
     * Limits scroll to the range from 0 to shown.size() minus the visible rows; for example, 12
     * shown with 5 rows allows 0 to 7, and fewer shown than rows forces 0.
     */
    private void clampScroll(List<PresetStore.Preset> shown) {
        int maxScroll = Math.max(0, shown.size() - maxVisibleRows());
        scroll = Math.max(0, Math.min(scroll, maxScroll));
    }

    /** 过滤后的视图：置顶优先，其余保持文件原序 */
    private List<PresetStore.Preset> filtered() {
        // The query is trimmed and lower-cased, and an empty query keeps every preset.
        String query = pendingSearch.trim().toLowerCase(Locale.ROOT);
        List<PresetStore.Preset> result = new ArrayList<>();
        for (PresetStore.Preset preset : presets) {
            if (query.isEmpty()) {
                result.add(preset);
                continue;
            }
            String name = preset.name().toLowerCase(Locale.ROOT);
            String command = preset.command().toLowerCase(Locale.ROOT);
            // The name is matched as written, as PinyinSearch's full spelling and as its initials,
            // and the command as text; a hit on any one of these keeps the preset.
            String pinyin = PinyinSearch.toPinyin(name);
            String initials = PinyinSearch.initials(name);
            if (name.contains(query) || command.contains(query)
                    || pinyin.contains(query) || initials.contains(query)) {
                result.add(preset);
            }
        }
        // List.sort is stable, so this comparator only moves pinned presets ahead and leaves each
        // group in file order.
        result.sort((a, b) -> Boolean.compare(b.pinned(), a.pinned()));
        return result;
    }

    /**
     * Returns an index into shown, or -1 for a point left of the list, outside its vertical range,
     * below the last visible row or past the end of shown. The right edge is not checked, so
     * callers test mouseX themselves; for example, mouseY = listTop + 70 gives row 2 and index 2 +
     * scroll.
     */
    private int rowAt(double mouseX, double mouseY, List<PresetStore.Preset> shown) {
        if (mouseX < listLeft || mouseY < listTop || mouseY > listBottom) {
            return -1;
        }
        int row = (int) ((mouseY - listTop) / ROW_HEIGHT);
        int index = row + scroll;
        return row < maxVisibleRows() && index >= 0 && index < shown.size() ? index : -1;
    }

    private int deleteLeft() {
        return listLeft + listWidth - 34;
    }

    /**
     * Matches by reference rather than equals, so presets with identical text stay distinct and an
     * entry from the filtered view maps to its own slot in presets.
     */
    private int indexOfIdentity(PresetStore.Preset target) {
        for (int i = 0; i < presets.size(); i++) {
            if (presets.get(i) == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * On success it fills out with the trimmed name and command and returns true, adding a leading
     * slash so that "say hi" becomes "/say hi". When the boxes are missing or either text is
     * blank, it returns false and leaves out untouched, setting an error status in the blank case.
     */
    private boolean readInput(String[] out) {
        if (nameBox == null || commandBox == null) {
            return false;
        }
        String name = nameBox.m_94155_().trim();
        String command = commandBox.m_94155_().trim();
        if (name.isEmpty() || command.isEmpty()) {
            setStatus("名称和命令不能为空", -18264);
            return false;
        }
        if (!command.startsWith("/")) {
            command = "/" + command;
        }
        out[0] = name;
        out[1] = command;
        return true;
    }

    private void addPreset() {
        String[] in = new String[2];
        if (!readInput(in)) {
            return;
        }
        // New presets go at the end of the file order.
        presets.add(new PresetStore.Preset(in[0], in[1]));
        boolean saved = PresetStore.save(presets);
        editingTarget = null;
        nameBox.m_94144_("");
        commandBox.m_94144_("");
        // clampScroll cuts this down to the largest valid value on the next frame, so the list
        // shows its last page, where an appended preset normally lands.
        scroll = Integer.MAX_VALUE;
        refreshEditButtons();
        setStatus(saved ? "已新增并保存" : "保存失败: " + PresetStore.lastError(),
                saved ? -4659528 : -18264);
    }

    /** @return 是否已成功写盘 */
    private boolean saveEditing() {
        // Returns false when nothing is selected, when the selected preset is no longer in presets
        // (the selection is then dropped), or when the input is invalid, which keeps the
        // selection.
        if (editingTarget == null) {
            return false;
        }
        int index = indexOfIdentity(editingTarget);
        if (index < 0) {
            editingTarget = null;
            refreshEditButtons();
            return false;
        }
        String[] in = new String[2];
        if (!readInput(in)) {
            return false;
        }
        // The replacement keeps the old pinned flag and becomes the new selection, so later
        // identity checks in clicks and rendering still find it.
        PresetStore.Preset replaced = new PresetStore.Preset(in[0], in[1], editingTarget.pinned());
        presets.set(index, replaced);
        editingTarget = replaced;
        boolean saved = PresetStore.save(presets);
        refreshEditButtons();
        setStatus(saved ? "已保存修改" : "保存失败: " + PresetStore.lastError(),
                saved ? -4659528 : -18264);
        return saved;
    }

    /**
     * Clearing the selection and both boxes switches the primary button back to adding.
     */
    private void cancelEditing() {
        editingTarget = null;
        if (nameBox != null) {
            nameBox.m_94144_("");
        }
        if (commandBox != null) {
            commandBox.m_94144_("");
        }
        refreshEditButtons();
        setStatus("已取消编辑", -4610167);
    }

    private void removePreset(PresetStore.Preset preset) {
        int index = indexOfIdentity(preset);
        if (index < 0) {
            return;
        }
        // The selection is dropped before removal so editingTarget never points at a preset that
        // is no longer in presets.
        if (editingTarget == preset) {
            cancelEditing();
        }
        presets.remove(index);
        boolean saved = PresetStore.save(presets);
        playUiSound(SoundEvents.f_12490_.m_203334_(), 0.45F, 0.8F);
        setStatus(saved ? "已删除并保存" : "保存失败: " + PresetStore.lastError(),
                saved ? -4659528 : -18264);
    }

    private void togglePin(PresetStore.Preset preset) {
        int index = indexOfIdentity(preset);
        if (index < 0) {
            return;
        }
        // Pinning replaces the preset with a copy, so a selection held on the old object moves to
        // the copy to keep identity matches working.
        PresetStore.Preset replaced = new PresetStore.Preset(
                preset.name(), preset.command(), !preset.pinned());
        presets.set(index, replaced);
        if (editingTarget == preset) {
            editingTarget = replaced;
        }
        boolean saved = PresetStore.save(presets);
        // A higher pitch marks pinning and a lower one marks unpinning.
        playUiSound(SoundEvents.f_12490_.m_203334_(), 0.45F, replaced.pinned() ? 1.4F : 0.8F);
        setStatus(saved ? (replaced.pinned() ? "已置顶并保存" : "已取消置顶并保存")
                : "保存失败: " + PresetStore.lastError(), saved ? -4659528 : -18264);
    }

    private void saveAndClose() {
        // Box contents are committed first only when both are non-blank, so closing with
        // half-filled boxes discards them without an error status.
        if (editMode && nameBox != null && commandBox != null
                && !nameBox.m_94155_().trim().isEmpty() && !commandBox.m_94155_().trim().isEmpty()) {
            onPrimaryAction();
        }
        playUiSound(SoundEvents.f_11713_, 0.6F, 1.1F);
        m_7379_();
    }

    @Override
    public void m_7379_() {
        if (editMode) {
            // In edit mode, presets are written again on every close, however the screen was
            // closed; the result of this save is not checked.
            PresetStore.save(presets);
        }
        super.m_7379_();
    }

    private void choosePreset(PresetStore.Preset preset) {
        if (SoundSettings.enabled()) {
            playUiSound(SoundEvents.f_11713_, 0.55F, 1.2F);
        }
        if (editMode) {
            // In edit mode a click selects the preset and copies its text into the boxes instead
            // of using it.
            editingTarget = preset;
            if (nameBox != null) {
                nameBox.m_94144_(preset.name());
            }
            if (commandBox != null) {
                commandBox.m_94144_(preset.command());
            }
            refreshEditButtons();
            setStatus("已选中，修改后点击保存修改", -11398);
            return;
        }
        // 使用模式：打开聊天栏并预填所选命令
        if (this.f_96541_ != null) {
            // Opens a chat screen holding the command, which the player can then send or change.
            this.f_96541_.m_91152_(new ChatScreen(preset.command()));
        }
    }

    private void playUiSound(SoundEvent sound, float volume, float pitch) {
        // Nothing is played when sound is off or when there is no player to play it at.
        if (!SoundSettings.enabled() || this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return;
        }
        this.f_96541_.f_91074_.m_5496_(sound, volume, pitch);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        int panelLeft = listLeft - 14;
        int panelRight = listLeft + listWidth + 14;
        // Two nested filled rectangles form the panel, reaching 14 pixels past the list on each
        // side.
        graphics.m_280509_(panelLeft, 20, panelRight, this.f_96544_ - 16, -584837870);
        graphics.m_280509_(panelLeft + 3, 23, panelRight - 3, this.f_96544_ - 19, -867556324);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 25, -1525397);

        // The view is rebuilt and scroll clamped each frame, so a changed search or list never
        // leaves scroll past the end.
        List<PresetStore.Preset> shown = filtered();
        clampScroll(shown);
        int maxRows = maxVisibleRows();
        int maxScroll = Math.max(0, shown.size() - maxRows);

        // 滚动条
        graphics.m_280509_(trackX, listTop, trackX + 8, listBottom, -14806513);
        // The thumb's share of the track matches the visible share of rows, with a minimum of 18
        // pixels; for example, a 186-pixel track with 5 rows and 20 shown gives 186 * 5 / 20 = 46.
        int thumbHeight = Math.max(18, (listBottom - listTop) * maxRows / Math.max(1, shown.size()));
        // Continuing that example, maxScroll is 15, the free track is 140 pixels, and scroll 6
        // puts the thumb 140 * 6 / 15 = 56 pixels down.
        int thumbY = listTop + (maxScroll == 0 ? 0
                : (listBottom - listTop - thumbHeight) * scroll / maxScroll);
        graphics.m_280509_(trackX, thumbY, trackX + 8, Math.min(listBottom, thumbY + thumbHeight), -1922981);

        int hover = rowAt(mouseX, mouseY, shown);
        // Hover is cleared right of rowRight: in use mode for any x there, and in edit mode only
        // in the gap before deleteLeft(), so the delete column keeps its row highlighted.
        if (hover >= 0 && mouseX > rowRight && (!editMode || mouseX < deleteLeft())) {
            hover = -1; // 滚动条轨道列不高亮行
        }
        int end = Math.min(shown.size(), scroll + maxRows);
        for (int i = scroll; i < end; i++) {
            PresetStore.Preset preset = shown.get(i);
            // rowY counts from the first drawn row, so the row at index scroll is drawn at
            // listTop.
            int rowY = listTop + (i - scroll) * ROW_HEIGHT;
            boolean selected = editMode && preset == editingTarget;

            if (preset.pinned()) {
                graphics.m_280509_(listLeft, rowY - 2, rowRight, rowY + ROW_HEIGHT - 6, 858660366);
            }
            if (selected) {
                graphics.m_280509_(listLeft, rowY - 2, editMode ? deleteLeft() : rowRight,
                        rowY + ROW_HEIGHT - 6, 1088596059);
            }
            if (i == hover) {
                int highlightRight = editMode ? deleteLeft() + 20 : rowRight;
                graphics.m_280509_(listLeft, rowY - 2, highlightRight, rowY + ROW_HEIGHT - 6, 872415231);
            }

            // Text is clipped to the row width less 24 pixels, never below 40, leaving room for
            // the pin star.
            int textWidth = Math.max(40, rowRight - listLeft - 24);
            graphics.m_280488_(this.f_96547_, clip(preset.name(), textWidth),
                    listLeft + 6, rowY + 3, selected ? -8032 : -1055800);
            graphics.m_280488_(this.f_96547_, clip(preset.command(), textWidth),
                    listLeft + 6, rowY + 16, -5860229);

            if (preset.pinned()) {
                String star = "★";
                graphics.m_280488_(this.f_96547_, star, rowRight - this.f_96547_.m_92895_(star) - 4, rowY + 3, -11428);
            }
            if (editMode) {
                graphics.m_280509_(deleteLeft(), rowY + 2, deleteLeft() + 20, rowY + 24, -7587282);
                String del = "删";
                graphics.m_280488_(this.f_96547_, del, deleteLeft() + 10 - this.f_96547_.m_92895_(del) / 2, rowY + 8, -9777);
            }
        }
        if (shown.isEmpty()) {
            graphics.m_280137_(this.f_96547_, "（空）手持《指令之书》输入 /qianqiu book instruction 打开编辑",
                    (listLeft + rowRight) / 2, listTop + 14, -4610167);
        }

        if (!statusText.isEmpty()) {
            graphics.m_280488_(this.f_96547_, clip(statusText, this.f_96543_ / 2 - 40),
                    panelLeft + 8, 25, statusColor);
        }
        if (editMode) {
            graphics.m_280488_(this.f_96547_,
                    clip("改动实时存到 config/qianqiu_book/instruction.json（模组本体已内置一份默认指令）",
                            listWidth - 20),
                    listLeft, listTop - 12, -6518158);
        }

        // The base pass runs after the list so the widgets appear over it, and the placeholders
        // come after that so they sit on top of the empty boxes.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        drawPlaceholder(graphics, searchBox, SEARCH_PLACEHOLDER);
        if (editMode) {
            drawPlaceholder(graphics, nameBox, NAME_PLACEHOLDER);
            drawPlaceholder(graphics, commandBox, COMMAND_PLACEHOLDER);
        }
    }

    private void drawPlaceholder(GuiGraphics g, EditBox box, String text) {
        // Draws nothing unless the box exists, m_94213_ returns true and the box holds no text.
        if (box == null || !box.m_94213_() || !box.m_94155_().isEmpty()) {
            return;
        }
        g.m_280488_(this.f_96547_, clip(text, box.m_5711_() - 12),
                box.m_252754_() + 4, box.m_252907_() + (box.m_93694_() - 9) / 2 + 1, PLACEHOLDER_COLOR);
    }

    /**
     * Returns text unchanged if it fits; otherwise it returns the longest run of whole code points
     * that still fits with a trailing ellipsis. Walking by code point keeps surrogate pairs
     * together, and if even the ellipsis is too wide the result is the ellipsis alone.
     */
    private String clip(String text, int maxWidth) {
        if (text.isEmpty() || this.f_96547_.m_92895_(text) <= maxWidth) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        int width = 0;
        int ellipsis = this.f_96547_.m_92895_("…");
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String part = new String(Character.toChars(cp));
            int pw = this.f_96547_.m_92895_(part);
            if (width + pw + ellipsis > maxWidth) {
                break;
            }
            out.append(part);
            width += pw;
            i += Character.charCount(cp);
        }
        return out + "…";
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double amount) {
        // Over the list or its track, each wheel event moves one row, up for a positive amount and
        // down for a negative one, clamped to the valid range; anywhere else the event is passed
        // on.
        if (mouseX >= listLeft && mouseX <= trackX + 8 && mouseY >= listTop && mouseY <= listBottom) {
            List<PresetStore.Preset> shown = filtered();
            int maxScroll = Math.max(0, shown.size() - maxVisibleRows());
            scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(amount)));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, amount);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Widgets get the press first, so buttons and edit boxes keep working where they
            // overlap the list area.
            if (super.m_6375_(mouseX, mouseY, button)) {
                return true;
            }
            // 滚动条区域开始拖动
            if (mouseX >= trackX - 3 && mouseX <= trackX + 11 && mouseY >= listTop && mouseY <= listBottom) {
                draggingBar = true;
                dragScrollTo(mouseY);
                return true;
            }
            List<PresetStore.Preset> shown = filtered();
            clampScroll(shown);
            int row = rowAt(mouseX, mouseY, shown);
            if (row >= 0) {
                PresetStore.Preset preset = shown.get(row);
                // The delete column is tested before the row body, so a press there deletes rather
                // than selects.
                if (editMode && mouseX >= deleteLeft() && mouseX <= deleteLeft() + 20) {
                    removePreset(preset);
                    return true;
                }
                if (mouseX <= rowRight) {
                    choosePreset(preset);
                    return true;
                }
            }
            // Any other left press is consumed here, even outside the rows.
            return true;
        }
        // A right press on a row body toggles that row's pin; other right presses go to the base
        // handler.
        if (button == 1) {
            List<PresetStore.Preset> shown = filtered();
            clampScroll(shown);
            int row = rowAt(mouseX, mouseY, shown);
            if (row >= 0 && mouseX <= rowRight) {
                togglePin(shown.get(row));
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Centres the thumb on the pointer; for example, with a 186-pixel track, a 46-pixel thumb and
     * maxScroll 15, a pointer 93 pixels below listTop gives (93 - 23) * 15 / 140 = 7.
     */
    private void dragScrollTo(double mouseY) {
        List<PresetStore.Preset> shown = filtered();
        int maxScroll = Math.max(0, shown.size() - maxVisibleRows());
        if (maxScroll <= 0) {
            scroll = 0;
            return;
        }
        int thumbHeight = Math.max(18, (listBottom - listTop) * maxVisibleRows() / Math.max(1, shown.size()));
        int range = Math.max(1, (listBottom - listTop) - thumbHeight);
        scroll = Math.max(0, Math.min(maxScroll,
                (int) ((mouseY - listTop - thumbHeight / 2.0) * maxScroll / range)));
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingBar) {
            dragScrollTo(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // A release of any button ends a scrollbar drag.
        draggingBar = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Calls the base m_7435_ only while SoundSettings reports sound enabled, so every button on
     * the screen follows the sound toggle.
     */
    private static final class QuietButton extends Button {
        private QuietButton(int x, int y, int width, int height, Component message, OnPress onPress) {
            super(x, y, width, height, message, onPress, Button.f_252438_);
        }

        @Override
        public void m_7435_(SoundManager soundManager) {
            if (SoundSettings.enabled()) {
                super.m_7435_(soundManager);
            }
        }
    }
}
