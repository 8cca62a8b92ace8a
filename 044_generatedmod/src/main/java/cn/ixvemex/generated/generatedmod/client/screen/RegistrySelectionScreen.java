/*
 * Shows a searchable, paged list of string entries as toggle buttons and hands the chosen set back
 * through onDone. Typing stores the text in query, goes back to page 0 and calls rebuildRows. That
 * method removes the old row buttons, filters and pages the entries, and adds new rows. Page moves
 * and toggles also go through rebuildRows. Done passes a copy of selected to onDone and then
 * returns to parent. Cancel and m_7379_ return without calling onDone, so any toggles are dropped.
 */
package cn.ixvemex.generated.generatedmod.client.screen;

import cn.ixvemex.generated.generatedmod.text.ModText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class RegistrySelectionScreen extends Screen {
    private final Screen parent;
    private final List<String> allEntries;
    private final Set<String> selected;
    private final boolean singleSelection;
    private final Consumer<Set<String>> onDone;
    private final List<Button> rowButtons = new ArrayList<>();
    private EditBox searchBox;
    private Button previousButton;
    private Button nextButton;
    private int page;
    private int rowsPerPage;
    private int pageCount = 1;
    private String query = "";

    public RegistrySelectionScreen(Screen parent, Component title, Collection<String> entries, Collection<String> initialSelection, boolean singleSelection, Consumer<Set<String>> onDone) {
        super(title);
        this.parent = parent;
        // Entries are de-duplicated and sorted once, so rows appear in natural string order
        // whatever order the caller used.
        this.allEntries = entries.stream().distinct().sorted().toList();
        // The copy leaves the caller's collection untouched; in single-selection mode an initial
        // set with several items keeps all of them until the first toggle.
        this.selected = new LinkedHashSet<>(initialSelection);
        this.singleSelection = singleSelection;
        this.onDone = onDone;
    }

    @Override
    protected void m_7856_() {
        int panelWidth = Math.min(520, this.f_96543_ - 28);
        int left = (this.f_96543_ - panelWidth) / 2;
        // Rows fit into the space below 126 at 22 each, with at least 3: an f_96544_ of 300 gives
        // (300 - 126) / 22 = 7 rows.
        this.rowsPerPage = Math.max(3, (this.f_96544_ - 126) / 22);
        this.searchBox = new EditBox(this.f_96547_, left, 32, panelWidth, 20, ModText.component("registry.search"));
        this.searchBox.m_94199_(128);
        this.searchBox.m_257771_(ModText.component("registry.search_hint"));
        // The earlier query is put back before the responder is attached, so a rebuilt layout
        // keeps its filter without triggering the responder.
        this.searchBox.m_94144_(query);
        this.searchBox.m_94151_(value -> {
            this.query = value;
            // Any change to the filter restarts at page 0, because the old page may no longer
            // exist.
            this.page = 0;
            rebuildRows();
        });
        this.m_142416_(this.searchBox);

        int footerY = this.f_96544_ - 48;
        this.previousButton = this.m_142416_(Button.m_253074_(ModText.component("button.previous"), button -> {
            if (this.page > 0) {
                this.page--;
                rebuildRows();
            }
        }).m_252987_(left, footerY, 80, 20).m_253136_());
        this.nextButton = this.m_142416_(Button.m_253074_(ModText.component("button.next"), button -> {
            if (this.page + 1 < this.pageCount) {
                this.page++;
                rebuildRows();
            }
        }).m_252987_(left + 84, footerY, 80, 20).m_253136_());
        this.m_142416_(Button.m_253074_(ModText.component("button.done"), button -> {
            // A fresh copy is handed over, so later toggles on this screen cannot change the
            // caller's set.
            this.onDone.accept(new LinkedHashSet<>(this.selected));
            this.f_96541_.m_91152_(this.parent);
        }).m_252987_(left + panelWidth - 164, footerY, 80, 20).m_253136_());
        this.m_142416_(Button.m_253074_(ModText.component("button.cancel"), button -> this.f_96541_.m_91152_(this.parent))
            .m_252987_(left + panelWidth - 80, footerY, 80, 20)
            .m_253136_());
        // Rows are built last because rebuildRows returns early until both page buttons exist.
        rebuildRows();
        m_264313_(searchBox);
    }

    private void rebuildRows() {
        // Skips the rebuild until f_96541_ is set and both page buttons have been created.
        if (this.f_96541_ == null || previousButton == null || nextButton == null) {
            return;
        }
        for (Button row : rowButtons) {
            m_169411_(row);
        }
        rowButtons.clear();

        // Matching is a case-insensitive substring test on the stripped query; a blank query keeps
        // every entry.
        String normalized = query.strip().toLowerCase(Locale.ROOT);
        List<String> filtered = allEntries.stream()
            .filter(entry -> normalized.isEmpty() || entry.toLowerCase(Locale.ROOT).contains(normalized))
            .toList();
        // Ceiling division with a floor of one page: 15 matches at 7 rows gives (15 + 6) / 7 = 3
        // pages, and 0 matches still gives 1.
        pageCount = Math.max(1, (filtered.size() + rowsPerPage - 1) / rowsPerPage);
        // Clamps the page when filtering shrinks the list: page 2 with only 1 page left becomes 0.
        page = Math.max(0, Math.min(page, pageCount - 1));
        int width = Math.min(520, this.f_96543_ - 28);
        int left = (this.f_96543_ - width) / 2;
        int start = page * rowsPerPage;
        int end = Math.min(filtered.size(), start + rowsPerPage);
        for (int index = start; index < end; index++) {
            String entry = filtered.get(index);
            // Each row captures its own entry, so a click toggles that entry and not whatever
            // fills the same slot on another page.
            Button row = Button.m_253074_(rowLabel(entry), button -> toggle(entry))
                .m_252987_(left, 58 + (index - start) * 22, width, 20)
                .m_253136_();
            rowButtons.add(row);
            m_142416_(row);
        }
        // The f_93623_ flags take the same conditions that the page button handlers test.
        previousButton.f_93623_ = page > 0;
        nextButton.f_93623_ = page + 1 < pageCount;
    }

    private void toggle(String entry) {
        // Single mode replaces whatever was chosen; multi mode adds the entry, and when add
        // reports that it was already there, removes it instead.
        if (singleSelection) {
            selected.clear();
            selected.add(entry);
        } else if (!selected.add(entry)) {
            selected.remove(entry);
        }
        // Rebuilding refreshes every visible marker while keeping the current page, clamped again.
        rebuildRows();
    }

    private Component rowLabel(String entry) {
        String marker = selected.contains(entry) ? "[✓] " : "[  ] ";
        return Component.m_237113_(marker + entry);
    }

    @Override
    public void m_86600_() {
        searchBox.m_94120_();
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);
        int width = Math.min(520, this.f_96543_ - 28);
        int left = (this.f_96543_ - width) / 2;
        // Shows the selected count, a one-based page number, pageCount, and the total of all
        // entries rather than only the filtered ones.
        graphics.m_280056_(this.f_96547_, ModText.text("registry.page", selected.size(), page + 1, pageCount, allEntries.size()), left, this.f_96544_ - 70, 0xA0A0A0, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
