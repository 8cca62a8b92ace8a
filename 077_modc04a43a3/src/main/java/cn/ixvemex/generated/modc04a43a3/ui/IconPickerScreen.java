/*
 * Lets the player choose an icon for the ActionEditorScreen that opened it, from three tabs: game
 * items filtered by a search query, built-in icons and user icons, the last two told apart by a
 * "u:" key prefix. Each init fetches the current tab's list, clamps the page and lays out the
 * tabs, a search box or rescan button, the pager, a 5 by 3 grid of IconOptionButton cells and a
 * cancel button. Widget callbacks only change tab, query or page and raise refreshPending, and the
 * next render consumes that flag and rebuilds instead of drawing. Clicking a cell hands its key to
 * the editor and returns to it.
 */
package cn.ixvemex.generated.modc04a43a3.ui;

import cn.ixvemex.generated.modc04a43a3.QuickMenuPlus;
import cn.ixvemex.generated.modc04a43a3.data.IconManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6382;

public final class IconPickerScreen extends class_437 {
    private static final int COLS = 5;
    private static final int ROWS = 3;
    /**
     * 15 icons per page, so page p shows list indices from p*15 up to but not including (p+1)*15.
     */
    private static final int PAGE_SIZE = COLS * ROWS;
    /**
     * Cells sit 4 pixels apart, so grid columns step 56 pixels and rows step 66 pixels from
     * GRID_TOP.
     */
    private static final int CELL_W = 52;
    private static final int CELL_H = 62;
    private static final int GRID_TOP = 78;

    /**
     * The screen that is reopened on cancel or pick; it also decides which cell gets the
     * highlighted border and receives the chosen key.
     */
    private final ActionEditorScreen editor;

    private enum Tab {
        ITEM, BUILTIN, USER;

        class_2561 label() {
            return switch (this) {
                case ITEM -> class_2561.method_43471("menu.quickmenu_plus.picker.icon.tab.items");
                case BUILTIN -> class_2561.method_43471("menu.quickmenu_plus.picker.icon.tab.builtin");
                case USER -> class_2561.method_43471("menu.quickmenu_plus.picker.icon.tab.user");
            };
        }
    }

    /**
     * Tab, query and page survive rebuilds because init reads them back; they reset only when a
     * new IconPickerScreen is constructed.
     */
    private Tab tab = Tab.ITEM;
    private String query = "";
    private int page = 0;
    /**
     * Set at init so render can show the empty hint without fetching the list on every frame.
     */
    private boolean listEmpty;
    // a rebuild drops the search box's focus and cursor; these let the next init hand focus
    // back and put the cursor where the player left it
    private boolean refocusSearch;
    // rebuild requests are coalesced and run once, at the start of the next frame
    private boolean refreshPending;
    /**
     * Cursor position read in the search callback and restored after the rebuild when
     * refocusSearch is set.
     */
    private int savedCursor;
    private class_342 searchField;

    public IconPickerScreen(ActionEditorScreen editor) {
        super(class_2561.method_43471("menu.quickmenu_plus.picker.icon.title"));
        this.editor = editor;
    }

    // widgets are not rebuilt from inside a widget callback; the rebuild runs in render instead
    private void requestRefresh() {
        refreshPending = true;
    }

    /**
     * Builds a fresh list on each call: ITEM asks IconManager for items matching query, while
     * BUILTIN and USER split IconManager.all by whether the key starts with "u:", keeping the
     * order in which all returns them.
     */
    private List<IconManager.IconInfo> currentList() {
        return switch (tab) {
            case ITEM -> IconManager.allItems(query);
            case BUILTIN -> {
                List<IconManager.IconInfo> pool = new ArrayList<>();
                for (IconManager.IconInfo info : IconManager.all(this.field_22787)) {
                    if (!info.key().startsWith("u:")) pool.add(info);
                }
                yield pool;
            }
            case USER -> {
                List<IconManager.IconInfo> pool = new ArrayList<>();
                for (IconManager.IconInfo info : IconManager.all(this.field_22787)) {
                    if (info.key().startsWith("u:")) pool.add(info);
                }
                yield pool;
            }
        };
    }

    /**
     * Last valid page index: 0 icons gives max(0, -1/15) = 0, 15 icons gives 14/15 = 0, 16 gives
     * 1. Each call rebuilds the list through currentList.
     */
    private int maxPage() {
        return Math.max(0, (currentList().size() - 1) / PAGE_SIZE);
    }

    @Override
    protected void method_25426() {
        IconManager.ensureLoaded(this.field_22787);

        List<IconManager.IconInfo> icons = currentList();
        listEmpty = icons.isEmpty();
        // Clamps the page after the list shrinks, for example after a narrower search: page 3 with
        // 20 icons left becomes 19/15 = 1.
        page = Math.min(page, maxPage());

        int tabsY = 26;
        int navY = 52;

        // --- tabs ---
        Tab[] tabs = Tab.values();
        int tabW = 92;
        int tabGap = 6;
        // Centres the three tabs: total width 3*92 + 2*6 = 288, so the row starts 144 pixels left
        // of the centre.
        int startX = this.field_22789 / 2 - (tabs.length * tabW + (tabs.length - 1) * tabGap) / 2;
        for (int i = 0; i < tabs.length; i++) {
            final Tab t = tabs[i];
            // Switching tab goes back to page 0, because the old page number has no meaning in the
            // new list.
            class_4185 b = class_4185.method_46430(t.label(), button -> {
                tab = t;
                page = 0;
                requestRefresh();
            }).method_46434(startX + i * (tabW + tabGap), tabsY, tabW, 20).method_46431();
            // The active tab's own button is made inactive, which marks it as selected and makes
            // clicking it do nothing.
            b.field_22763 = tab != t;
            this.method_37063(b);
        }

        // --- controls row under the icon tabs (search, or the user-pack tools) ---
        if (tab == Tab.ITEM) {
            // The box is recreated on each ITEM init and seeded with query, so the typed text
            // survives rebuilds.
            searchField = new class_342(this.field_22793, this.field_22789 / 2 - 156, navY, 150, 20,
                    class_2561.method_43471("menu.quickmenu_plus.picker.icon.search"));
            searchField.method_47404(class_2561.method_43471("menu.quickmenu_plus.picker.icon.search"));
            searchField.method_1880(64);
            searchField.method_1852(query);
            // Fires on every edit, so each keystroke re-filters the list and returns to page 0
            // through a deferred rebuild.
            searchField.method_1863(value -> {
                query = value;
                page = 0;
                // the rebuild drops the box's focus and cursor: have the next init hand focus
                // back and put the cursor where the player left it
                refocusSearch = true;
                savedCursor = searchField.method_1881();
                requestRefresh();
            });
            this.method_37063(searchField);
            // This only happens after a search edit: focus goes to the new box and the cursor
            // returns to its saved position without selecting text. The flag is then cleared, so
            // later rebuilds, such as paging, leave focus alone.
            if (refocusSearch) {
                this.method_25395(searchField);
                searchField.method_1883(savedCursor, false);
                refocusSearch = false;
            }
        } else if (tab == Tab.USER) {
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43471("menu.quickmenu_plus.picker.icon.rescan"), button -> {
                        IconManager.rescan(this.field_22787);
                        // A rescan can shrink the user list, so the page is clamped against the
                        // new size before the rebuild.
                        page = Math.min(page, maxPage());
                        requestRefresh();
                    }).method_46434(this.field_22789 / 2 - 156, navY, 150, 20).method_46431());
        }

        // --- pager ---
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("menu.quickmenu_plus.picker.icon.prev"), button -> {
                    page = Math.max(0, page - 1);
                    requestRefresh();
                }).method_46434(this.field_22789 / 2 + 4, navY, 66, 20).method_46431());
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("menu.quickmenu_plus.picker.icon.next"), button -> {
                    // The upper bound comes from a freshly fetched list on each click, so Next
                    // stops at the last page.
                    page = Math.min(maxPage(), page + 1);
                    requestRefresh();
                }).method_46434(this.field_22789 / 2 + 74, navY, 66, 20).method_46431());

        // --- icon grid ---
        int gridW = COLS * CELL_W + 16;
        int gridX = this.field_22789 / 2 - gridW / 2;
        // Only the current page's slice is built, and the last page may be partial: 20 icons on
        // page 1 gives indices 15 to 19.
        for (int i = page * PAGE_SIZE; i < Math.min(icons.size(), (page + 1) * PAGE_SIZE); i++) {
            int slot = i - page * PAGE_SIZE;
            // Slot 7 lands in column 7 % 5 = 2 and row 7 / 5 = 1, which is 112 pixels right of
            // gridX and 66 pixels below GRID_TOP.
            int x = gridX + (slot % COLS) * (CELL_W + 4);
            int y = GRID_TOP + (slot / COLS) * (CELL_H + 4);
            this.method_37063(new IconOptionButton(x, y, icons.get(i)));
        }

        // Cancel returns to the editor without applying any icon.
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("menu.quickmenu_plus.editor.button.cancel"),
                button -> this.field_22787.method_1507(editor))
                .method_46434(this.field_22789 / 2 - 50, this.field_22790 - 28, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // run a pending rebuild before drawing; this frame is skipped
        if (refreshPending) {
            // The flag is cleared before rebuilding, so any number of callbacks in one frame lead
            // to a single rebuild.
            refreshPending = false;
            this.method_41843();
            return;
        }

        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 8, 0xFFFFFF);

        // The texture folder path appears only on the USER tab, and only when TEXTURE_DIR is set.
        if (tab == Tab.USER && QuickMenuPlus.TEXTURE_DIR != null) {
            context.method_27534(this.field_22793,
                    class_2561.method_43469("menu.quickmenu_plus.picker.icon.folder", QuickMenuPlus.TEXTURE_DIR.toAbsolutePath().toString()),
                    this.field_22789 / 2, 20, 0xFF9A9A9A);
        }

        if (listEmpty) {
            context.method_27534(this.field_22793,
                    class_2561.method_43471("menu.quickmenu_plus.picker.icon.empty"),
                    this.field_22789 / 2, 138, 0xFF9A9A9A);
        }
    }

    /**
     * One grid cell, drawing its own background, border, icon and shortened label, plus a tooltip
     * with the full name on hover.
     */
    private final class IconOptionButton extends class_339 {
        private final IconManager.IconInfo info;

        private IconOptionButton(int x, int y, IconManager.IconInfo info) {
            super(x, y, CELL_W, CELL_H, IconManager.displayText(info));
            this.info = info;
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            // Asked on every frame, so the highlighted border follows whatever the editor
            // currently holds.
            boolean selected = IconPickerScreen.this.editor.isCurrentIcon(info.key());
            context.method_25294(this.method_46426(), this.method_46427(),
                    this.method_46426() + this.field_22758, this.method_46427() + this.field_22759,
                    this.method_49606() ? 0x50FFFFFF : 0x28FFFFFF);
            int border = selected ? 0xFFFFE066 : 0x60FFFFFF;
            context.method_49601(this.method_46426(), this.method_46427(), this.field_22758, this.field_22759, border);
            // A cell whose icon IconRenderer cannot draw still shows its border and label, with
            // the icon area left blank.
            if (IconRenderer.canDraw(info)) {
                // The icon box is the cell width minus 14 by 34 pixels, centred 23 pixels below
                // the cell top: 38 by 34 for a 52-wide cell.
                IconRenderer.draw(context, info, this.method_46426() + this.field_22758 / 2, this.method_46427() + 23, this.field_22758 - 14, 34);
            }
            String label = IconManager.displayText(info).getString();
            // Labels longer than 11 characters keep 10 characters and gain "..", so a 15-character
            // name shows as 12 characters.
            if (label.length() > 11) label = label.substring(0, 10) + "..";
            context.method_25300(IconPickerScreen.this.field_22793, label,
                    this.method_46426() + this.field_22758 / 2, this.method_46427() + this.field_22759 - 14, 0xFFDDDDDD);
            if (this.method_49606()) {
                List<class_2561> lines = new ArrayList<>();
                lines.add(IconManager.displayText(info));
                // Item keys get a grey second tooltip line with the key minus its "i:" prefix.
                if (IconManager.isItemKey(info.key())) {
                    lines.add(class_2561.method_43470(info.key().substring("i:".length())).method_27694(s -> s.method_36139(0x9A9A9A)));
                }
                context.method_51434(IconPickerScreen.this.field_22793, lines, mouseX, mouseY);
            }
        }

        @Override
        protected void method_47399(class_6382 output) {
            this.method_37021(output);
        }

        @Override
        public void method_25348(double mouseX, double mouseY) {
            // The key is applied before the screen switch, so the editor already holds the new
            // icon when it is shown.
            IconPickerScreen.this.editor.applyIcon(info.key());
            IconPickerScreen.this.field_22787.method_1507(IconPickerScreen.this.editor);
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // Reacts only to button 0 while hovered, playing the press sound after applying; any
            // other button returns false.
            if (this.method_49606() && button == 0) {
                this.method_25348(mouseX, mouseY);
                this.method_25354(IconPickerScreen.this.field_22787.method_1483());
                return true;
            }
            return false;
        }
    }
}
