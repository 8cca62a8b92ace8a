/*
 * Lists every key binding from the game options plus QuickMenuPlus.openMenuKey, without duplicates
 * and sorted, twelve per page, with a "not bound" row first on page 0. Each init collects the
 * bindings again, clamps the page and builds one button per row. Choosing a row passes the
 * binding's name, or null for "not bound", to the callback and returns to the back screen. Paging
 * rebuilds at once, and render adds the title and a page counter.
 */
package cn.ixvemex.generated.modc04a43a3.ui;

import cn.ixvemex.generated.modc04a43a3.QuickMenuPlus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_1074;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Paged keybind picker — every key binding in the options plus the quick menu's own
 * toggle, as one flat list. The chosen binding is passed on by its <em>name</em>.
 */
public final class KeybindPickerScreen extends class_437 {
    private static final int PAGE_SIZE = 12;

    /**
     * Screen that is reopened after any choice or a cancel.
     */
    private final class_437 back;
    /**
     * Receives a binding name, or null when "not bound" is picked, and is called before the screen
     * switches back.
     */
    private final Consumer<String> callback;
    private int page = 0;
    private List<class_304> bindings = new ArrayList<>();

    public KeybindPickerScreen(class_437 back, Consumer<String> callback) {
        super(class_2561.method_43471("menu.quickmenu_plus.picker.keybind.title"));
        this.back = back;
        this.callback = callback;
    }

    @Override
    protected void method_25426() {
        collectBindings();
        page = Math.min(page, maxPage());

        int rowY = 34;
        int rowX = this.field_22789 / 2 - 140;

        // Page 0 therefore holds up to 13 rows: "not bound" plus up to twelve bindings.
        if (page == 0) {
            // "not bound" comes first, on the first page
            this.method_37063(class_4185.method_46430(
                    class_2561.method_43471("menu.quickmenu_plus.not_bound"),
                    button -> {
                        callback.accept(null);
                        this.field_22787.method_1507(back);
                    }).method_46434(rowX, rowY, 280, 18).method_46431());
            rowY += 20;
        }

        // Page 1, for example, shows bindings 12 to 23.
        int from = page * PAGE_SIZE;
        for (int i = from; i < Math.min(bindings.size(), from + PAGE_SIZE); i++) {
            class_304 binding = bindings.get(i);
            this.method_37063(class_4185.method_46430(rowLabel(binding), button -> {
                callback.accept(binding.method_1431());
                this.field_22787.method_1507(back);
            }).method_46434(rowX, rowY, 280, 18).method_46431());
            rowY += 20;
        }

        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("menu.quickmenu_plus.picker.icon.prev"),
                button -> {
                    page = Math.max(0, page - 1);
                    this.method_41843();
                }).method_46434(this.field_22789 / 2 - 124, this.field_22790 - 48, 80, 20).method_46431());
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("menu.quickmenu_plus.picker.icon.next"),
                button -> {
                    page = Math.min(maxPage(), page + 1);
                    this.method_41843();
                }).method_46434(this.field_22789 / 2 + 44, this.field_22790 - 48, 80, 20).method_46431());
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("menu.quickmenu_plus.editor.button.cancel"),
                button -> this.field_22787.method_1507(back))
                .method_46434(this.field_22789 / 2 - 50, this.field_22790 - 26, 100, 20).method_46431());
    }

    /**
     * With 30 bindings this is 29/12 = 2, so there are three pages.
     */
    private int maxPage() {
        return Math.max(0, (bindings.size() - 1) / PAGE_SIZE);
    }

    private void collectBindings() {
        // The LinkedHashSet drops openMenuKey if it is already among the option bindings, and
        // keeps first-seen order until the sort.
        Set<class_304> unique = new LinkedHashSet<>(Arrays.asList(this.field_22787.field_1690.field_1839));
        if (QuickMenuPlus.openMenuKey != null) {
            unique.add(QuickMenuPlus.openMenuKey);
        }
        bindings = new ArrayList<>(unique);
        // Sorted by the translated category string, then by the translated name, so the order
        // follows the current language.
        bindings.sort(Comparator.comparing((class_304 k) -> class_1074.method_4662(k.method_1423(), new Object[0]))
                .thenComparing(k -> class_1074.method_4662(k.method_1431(), new Object[0])));
    }

    private class_2561 rowLabel(class_304 binding) {
        // the binding's own name plus the key it is on now
        class_2561 name = class_2561.method_43471(binding.method_1431());
        // An unbound binding shows "-" in the brackets instead of a key name.
        String bound = binding.method_1415() ? "-" : binding.method_16007().getString();
        return class_2561.method_43470(name.getString() + "  [" + bound + "]");
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 12, 0xFFFFFF);
        // The counter is one-based: page 0 with a maxPage of 2 shows "1 / 3".
        context.method_27534(this.field_22793, class_2561.method_43470(page + 1 + " / " + (maxPage() + 1)), this.field_22789 / 2, this.field_22790 - 62, 0xFFB0B0B0);
    }
}
