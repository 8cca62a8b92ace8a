package cn.ixvemex.generated.touhoumaidbell.client;

import cn.ixvemex.generated.touhoumaidbell.RoyalDecreePackets;

import com.github.tartaricacid.touhoulittlemaid.client.resource.models.MaidModels;
import com.github.tartaricacid.touhoulittlemaid.client.resource.pojo.CustomModelPack;
import com.github.tartaricacid.touhoulittlemaid.client.resource.pojo.MaidModelInfo;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.util.EntityCacheUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The Royal Decree -- a grid picker of the installed maid model packs.
 *
 * <p>Models are read straight from TLM's own {@link MaidModels} registry. A top tab row
 * splits packs (plus an "all" tab); the body is a 4x2 grid holding EIGHT entries per page,
 * each cell rendering a live preview maid. Click toggles a green check.
 */
public class RoyalDecreeScreen extends Screen {
    /** Cells per page -- a 4x2 grid. */
    private static final int COLUMNS = 4;
    private static final int ROWS = 2;
    private static final int CELL_GAP = 4;
    private static final int TABS_PER_ROW = 9;
    /** Tab value meaning "every pack". */
    private static final String ALL = "*";

    /**
     * id is the unique key for selection; pack groups entries by tab and name is only shown.
     */
    private record Entry(String pack, String id, String name) {}

    private final List<Entry> all = new ArrayList<>();
    private final Set<String> selected = new LinkedHashSet<>();
    /** Current tab's slice (pack filter), rebuilt on every init. */
    private final List<Entry> view = new ArrayList<>();

    /** Selected pack tab; {@code null} = all packs. */
    private String tab = null;
    private int page = 0;
    /** First grid row's y; recomputed in init() so the tab row can wrap onto many lines. */
    private int gridTop = 40;
    /** Grid left edge; computed in init() against the current cell width. */
    private int gridLeft = 0;
    private static final int GRID_TOP_BASE = 40;
    private static final int NAME_ROW = 12;
    /** The one live maid used as a preview stage; rendered at a slight angle. */
    private EntityMaid previewMaid;
    /** The model id the stage was last dressed in -- reapplied only on a change. */
    private String shownModelId = null;

    public RoyalDecreeScreen(List<String> current) {
        super(Component.translatable("screen.touhou_maid_bell.decree"));
        // collect must run before the loop below, which compares against the collected entries.
        collect();
        selected.addAll(current);
        for (String id : current) {
            if (id == null || id.isBlank()) continue;
            // Ids selected earlier but absent from the installed packs get their own "?" pack so
            // they can still be seen and unticked.
            if (all.stream().noneMatch(e -> e.id.equals(id))) all.add(new Entry("?", id, id));
        }
    }

    public static void open(List<String> current) {
        Minecraft.getInstance().setScreen(new RoyalDecreeScreen(current));
    }

    /** Every model TLM itself offers, one entry per distinct model id; winefox if none. */
    private void collect() {
        List<CustomModelPack<MaidModelInfo>> packs;
        // Throwable is caught so that a registry failure leaves an empty list, falling through to
        // the winefox default.
        try {
            packs = MaidModels.getInstance().getPackList();
        } catch (Throwable t) {
            packs = List.of();
        }
        for (CustomModelPack<MaidModelInfo> pack : packs) {
            String packName = packName(pack);
            for (MaidModelInfo info : pack.getModelList()) {
                if (info == null || info.getModelId() == null) continue;
                String id = info.getModelId().toString();
                // The first pack to list an id keeps it; later duplicates are dropped.
                if (all.stream().anyMatch(e -> e.id.equals(id))) continue;
                String name = info.getName();
                if (name == null || name.isBlank()) name = id;
                all.add(new Entry(packName, id, name));
            }
        }
        if (all.isEmpty()) all.add(new Entry("touhou_little_maid", "geckolib:winefox", "geckolib:winefox"));
    }

    /** Pack label: packName, else the pack id, else "unknown". */
    private static String packName(CustomModelPack<MaidModelInfo> pack) {
        String name = pack.getPackName();
        if (name == null || name.isBlank()) name = pack.getId();
        return (name == null || name.isBlank()) ? "unknown" : name;
    }

    @Override
    protected void init() {
        rebuildView();
        List<String> tabs = distinctPacks();
        // Wrap the tab row onto as many lines as it needs -- never one endless strip.
        int tabRows = Math.max(1, (tabs.size() + TABS_PER_ROW - 1) / TABS_PER_ROW);
        // Tabs are 36..72 wide; on a 360-wide screen (360-32)/9 = 36.
        int tabW = Math.max(36, Math.min(72, (width - 32) / TABS_PER_ROW));
        int x = (width - tabW * Math.min(tabs.size(), TABS_PER_ROW)) / 2;
        for (int i = 0; i < tabs.size(); i++) {
            if (i > 0 && i % TABS_PER_ROW == 0) { // a fresh line, re-centred on its own count
                // A wrapped line is centred on its own tab count, so a short last line does not
                // hug the left edge.
                x = (width - tabW * Math.min(tabs.size() - i, TABS_PER_ROW)) / 2;
            }
            String name = tabs.get(i);
            // The "all" tab writes null into tab, which rebuildView reads as no filter.
            String target = name.equals(ALL) ? null : name;
            boolean active = (tab == null && target == null) || name.equals(tab);
            addRenderableWidget(Button.builder(tabLabel(name, active), b -> {
                tab = target; page = 0; rebuildWidgets();
            }).bounds(x, 16 + (i / TABS_PER_ROW) * 22, tabW, 20).build());
            x += tabW;
        }

        // Grid sits below the (possibly wrapped) tab rows, horizontally centred.
        gridTop = GRID_TOP_BASE + (tabRows - 1) * 22;
        gridLeft = (width - (COLUMNS * cellWidth() + (COLUMNS - 1) * CELL_GAP)) / 2;

        int pagerY = gridTop + ROWS * (cellHeight() + CELL_GAP) + 4;
        Button prev = Button.builder(Component.literal("◀"), b -> { page--; rebuildWidgets(); })
                .bounds(gridLeft, pagerY, 24, 20).build();
        prev.active = page > 0;
        addRenderableWidget(prev);
        Button next = Button.builder(Component.literal("▶"), b -> { page++; rebuildWidgets(); })
                .bounds(gridLeft + COLUMNS * cellWidth() + (COLUMNS - 1) * CELL_GAP - 24, pagerY, 24, 20).build();
        // Next is enabled only when another page exists; for example page 0 with 9 entries gives 8
        // < 9.
        next.active = (page + 1) * COLUMNS * ROWS < view.size();
        addRenderableWidget(next);

        // Bulk selection row: select / clear / quick-pick winefox, then confirm / cancel.
        int selY = pagerY + 24;
        int selW = Math.max(52, Math.min(84, (width - 40) / 3 - 4));
        int selX = (width - (selW * 3 + 8)) / 2;
        addRenderableWidget(Button.builder(Component.translatable("screen.touhou_maid_bell.decree.select_all"),
                b -> { view.forEach(e -> selected.add(e.id)); rebuildWidgets(); }).bounds(selX, selY, selW, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.touhou_maid_bell.decree.clear_all"),
                b -> { selected.clear(); rebuildWidgets(); }).bounds(selX + selW + 4, selY, selW, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.touhou_maid_bell.decree.only_winefox"),
                b -> { selected.clear(); selected.add("geckolib:winefox"); rebuildWidgets(); })
                .bounds(selX + (selW + 4) * 2, selY, selW, 20).build());

        int bottom = selY + 24;
        // The label takes the count at build time, so every change in selection calls
        // rebuildWidgets to refresh it.
        addRenderableWidget(Button.builder(Component.translatable("screen.touhou_maid_bell.decree.confirm", selected.size()), b -> {
            RoyalDecreePackets.sendSelection(new ArrayList<>(selected));
            onClose();
        }).bounds(width / 2 - 152, bottom, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(width / 2 + 2, bottom, 150, 20).build());
    }

    /** The "all" tab first, then every pack name in list order (duplicates collapsed). */
    private List<String> distinctPacks() {
        List<String> names = new ArrayList<>();
        names.add(ALL);
        for (Entry e : all) if (!names.contains(e.pack)) names.add(e.pack);
        return names;
    }

    /** The "all" tab carries its own language key; a pack shows its own name clipped.
     * Active = gold, idle = gray. */
    private Component tabLabel(String name, boolean active) {
        Component label = name.equals(ALL)
                ? Component.translatable("screen.touhou_maid_bell.decree.tab_all")
                : Component.literal(clip(name, 7));
        return label.copy().withStyle(active ? ChatFormatting.GOLD : ChatFormatting.GRAY);
    }

    /** Rebuilds {@link #view} from the active tab's pack filter. */
    private void rebuildView() {
        view.clear();
        for (Entry e : all) {
            if (tab != null && !e.pack.equals(tab)) continue;
            view.add(e);
        }
        // Clamps page to 0..lastPage after the filter shrinks; 17 entries at 8 per page give
        // (17-1)/8 = 2 as the last page, and an empty view gives 0.
        page = Math.min(Math.max(0, page), Math.max(0, (view.size() - 1) / (COLUMNS * ROWS)));
    }

    private int cellWidth() { // clamped width of one of the four grid columns
        // Grid width is capped at 368; for example a wide screen gives (368-12)/4 = 89, clamped to
        // 88.
        return Math.max(52, Math.min(88, (Math.min(width - 24, 368) - (COLUMNS - 1) * CELL_GAP) / COLUMNS));
    }

    private int cellHeight() {
        // The grid takes whatever the fixed controls below it leave (96px reserved), clamped.
        int available = height - gridTop - 96;
        return Math.max(48, Math.min(96, (available - (ROWS - 1) * CELL_GAP) / ROWS));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int cell = cellIndexAt(mouseX, mouseY);
            if (cell >= 0) {
                // cellIndexAt only returns cells that exist on this page, so this index is always
                // inside view.
                Entry e = view.get(page * COLUMNS * ROWS + cell);
                if (!selected.remove(e.id)) selected.add(e.id); // toggle
                rebuildWidgets(); // refreshes the confirm count + check marks
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** The grid cell under the given point, or -1. */
    private int cellIndexAt(double mx, double my) {
        int cw = cellWidth();
        int ch = cellHeight();
        int first = page * COLUMNS * ROWS;
        // Stops early on a short last page, so empty cells never count as hits.
        for (int i = 0; i < COLUMNS * ROWS && first + i < view.size(); i++) {
            int cx = gridLeft + (i % COLUMNS) * (cw + CELL_GAP);
            int cy = gridTop + (i / COLUMNS) * (ch + CELL_GAP);
            if (mx >= cx && mx < cx + cw && my >= cy && my < cy + ch) return i;
        }
        return -1;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float dt) {
        super.render(g, mouseX, mouseY, dt);
        g.drawCenteredString(font, title, width / 2, 4, 0xFFDC5F);

        int cw = cellWidth();
        int ch = cellHeight();
        int first = page * COLUMNS * ROWS;
        int hover = cellIndexAt(mouseX, mouseY);
        for (int i = 0; i < COLUMNS * ROWS; i++) {
            int slot = first + i;
            if (slot >= view.size()) break;
            Entry entry = view.get(slot);
            int cx = gridLeft + (i % COLUMNS) * (cw + CELL_GAP);
            int cy = gridTop + (i / COLUMNS) * (ch + CELL_GAP);
            boolean on = selected.contains(entry.id);

            g.fill(cx, cy, cx + cw, cy + ch, on ? 0x70332A0A : 0x60101010);
            drawCellBorder(g, cx, cy, cw, ch, on, i == hover);

            // One shared maid is redressed for each cell in turn; there is no per-entry entity.
            // With no level loaded, the cells show only names.
            EntityMaid maid = previewMaid();
            if (maid != null) {
                // Confined to the cell above the name row; rendered at a slight angle.
                int pl = cx + 3;
                int pt = cy + 2;
                int pw = cw - 6;
                int ph = ch - NAME_ROW - 4;
                dressPreviewMaid(maid, entry.id);
                // Scale grows with cell height but never drops below 16.
                int maxScale = Math.max(16, ph / 2);
                InventoryScreen.renderEntityInInventoryFollowsAngle(g, pl, pt, pl + pw, pt + ph,
                        maxScale, 0.0625f, -0.45f, 0.0f, maid);
            }

            // Roughly one character per 7 pixels of cell width, with at least 5 characters shown.
            g.drawCenteredString(font, clip(entry.name, Math.max(5, cw / 7)),
                    cx + cw / 2, cy + ch - NAME_ROW, on ? 0x70FF9E : 0xBFBFBF);

            if (on) { // green check in the corner
                int px = cx + 4;
                int py = cy + 4;
                int green = 0xFF70FF9E;
                g.fill(px, py + 2, px + 1, py + 3, green);
                g.fill(px + 1, py + 3, px + 2, py + 4, green);
                g.fill(px + 2, py + 2, px + 3, py + 3, green);
                g.fill(px + 3, py + 1, px + 4, py + 2, green);
                g.fill(px + 4, py + 0, px + 5, py + 1, green);
            }
        }

        int gridBottom = gridTop + ROWS * (ch + CELL_GAP);
        int pages = Math.max(1, (view.size() + COLUMNS * ROWS - 1) / (COLUMNS * ROWS));
        g.drawCenteredString(font,
                Component.translatable("screen.touhou_maid_bell.decree.page", page + 1, pages, view.size())
                        .withStyle(ChatFormatting.AQUA),
                width / 2, gridBottom + 9, 0x7FE0FF);
        g.drawCenteredString(font, Component.translatable("screen.touhou_maid_bell.decree.subtitle")
                .withStyle(ChatFormatting.GRAY), width / 2, gridBottom + 80, 0xA0A0A0);

        if (hover >= 0 && first + hover < view.size()) {
            Entry e = view.get(first + hover);
            g.renderTooltip(font, List.of(Component.literal(e.name).withStyle(ChatFormatting.WHITE),
                    Component.literal(e.id).withStyle(ChatFormatting.DARK_GRAY)), Optional.empty(), mouseX, mouseY);
        }
    }

    /** A 1px frame around a cell: gold when selected, bright when hovered, grey otherwise. */
    private static void drawCellBorder(GuiGraphics g, int x, int y, int w, int h, boolean selected, boolean hover) {
        int c = selected ? 0xFFFCC35C : (hover ? 0xFFB0B0B0 : 0xFF555555);
        g.fill(x, y, x + w, y + 1, c);
        g.fill(x, y + h - 1, x + w, y + h, c);
        g.fill(x, y, x + 1, y + h, c);
        g.fill(x + w - 1, y, x + w, y + h, c);
    }

    private EntityMaid previewMaid() {
        if (minecraft.level == null) return null;
        if (previewMaid == null) {
            previewMaid = new EntityMaid(minecraft.level);
            previewMaid.setPersistenceRequired();
        }
        return previewMaid;
    }

    /** Dresses the stage as the given model, falling back to winefox for an unparsable id. */
    private void dressPreviewMaid(EntityMaid maid, String id) {
        // Skips the redress when the same model id is shown again, for example with a single
        // visible entry.
        if (id.equals(shownModelId)) return;
        shownModelId = id;
        try { EntityCacheUtil.clearMaidDataResidue(maid, true); } catch (Throwable ignored) {}
        maid.setModelId(id);
        // setModelId runs first with the raw id; an id that cannot parse as a resource location is
        // then replaced with winefox.
        if (ResourceLocation.tryParse(id) == null) maid.setModelId("geckolib:winefox");
    }

    @Override
    public void rebuildWidgets() {
        // Must be cleared before the rebuild so that the first cell drawn afterwards is always
        // redressed.
        shownModelId = null; // force a re-dress after any rebuild
        super.rebuildWidgets();
    }

    private static String clip(String s, int max) {
        String t = s.replace("\n", " ");
        // Truncates to max characters and adds an ellipsis; newlines are first turned into spaces
        // so the label stays on one line.
        return t.length() <= max ? t : t.substring(0, max) + "…";
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
