/*
 * Builds chest screens for a server player from a prepared slot array. open copies the array into
 * a fresh container, MenuFactory hands that container to the player's screen request, and
 * MenuHandler filters every click on it. Button slots call the Pick callback with the player's
 * TrialRun. Interactive slots act as real storage and are emptied back to the player on close.
 * Shift-clicks from the player's own inventory go to QMove, and base and base6 give filler layouts
 * that callers overwrite before opening.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.ArrayList;
import java.util.Set;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** Chest-style menus built from item stacks. Click zones: {@code buttons} fire {@code pick};
 *  other slots are inert; quick-moving from the player inventory is forwarded to {@code qmove}. */
public final class TrialMenus {

    /**
     * Called only for a pickup-type click on a button slot, with the clicking player, that
     * player's TrialRun, the slot index within the chest area and the live handler.
     */
    public interface Pick { void accept(class_3222 p, TrialRun r, int slot, MenuHandler h); }

    /** Shift-click in player inventory: (player, source slot). */
    public interface QMove { boolean accept(class_3222 p, int slot); }

    /**
     * Each call creates a new stack, so filling a layout with it never puts one stack object in
     * several slots.
     */
    public static class_1799 glass(String name) {
        class_1799 s = new class_1799(class_1802.field_8157);
        s.method_57379(class_9334.field_49631, class_2561.method_43470(name));
        return s;
    }

    public static class_1799 accent() {
        class_1799 s = new class_1799(class_1802.field_8739);
        s.method_57379(class_9334.field_49631, class_2561.method_43470("§5✦"));
        return s;
    }

    /**
     * Changes and returns the given stack: sets its custom name and replaces its lore with one
     * line per string, so with no lores the lore list is empty.
     */
    public static class_1799 icon(class_1799 base, String name, String... lores) {
        base.method_57379(class_9334.field_49631, class_2561.method_43470(name));
        ArrayList<class_2561> lines = new ArrayList<>();
        for (String l : lores) lines.add(class_2561.method_43470(l));
        base.method_57379(class_9334.field_49632, new class_9290(lines));
        return base;
    }

    /**
     * Plain 27-slot menu with no interactive slots, and shift-click from the player inventory
     * blocked because qmove is null.
     */
    public static void open(class_3222 p, String title, class_1799[] slots27, Set<Integer> buttons, Pick pick) {
        open(p, title, slots27, buttons, Set.of(), pick, null);
    }

    public static void open(class_3222 p, String title, class_1799[] slots27, Set<Integer> buttons,
                            Set<Integer> interactive, Pick pick) {
        open(p, title, slots27, buttons, interactive, pick, null);
    }

    /** {@code slots27} holds 27 entries (null -> empty). Slots in {@code interactive} start
     *  empty and accept items; whatever is left in them goes back to the player on close.
     *  Clicks on {@code buttons} fire {@code pick}. {@code qmove} handles shift-click from the
     *  player's own inventory; {@code null} blocks it. */
    public static void open(class_3222 p, String title, class_1799[] slots27, Set<Integer> buttons,
                            Set<Integer> interactive, Pick pick, QMove qmove) {
        class_1277 view = new class_1277(27);
        // slots27 needs at least 27 entries; null entries become empty stacks.
        for (int i = 0; i < 27; i++) view.method_5447(i, slots27[i] == null ? class_1799.field_8037 : slots27[i]);
        // Runs after the fill, so any item the layout placed at an interactive index is discarded;
        // interactive indices are expected within 0..26.
        for (int i : interactive) view.method_5447(i, class_1799.field_8037); // interactive slots start empty
        // The row count of 3 sets the 27-slot size that MenuHandler uses to tell chest slots from
        // player slots.
        p.method_17355(new MenuFactory(class_2561.method_43470(title), view, buttons, interactive, pick, qmove, 3));
    }

    /** Big-chest variant (54 slots) without interactive slots or quick-move. Slots {@code 0..53}. */
    public static void open6(class_3222 p, String title, class_1799[] slots54, Set<Integer> buttons, Pick pick) {
        class_1277 view = new class_1277(54);
        // slots54 needs at least 54 entries.
        for (int i = 0; i < 54; i++) view.method_5447(i, slots54[i] == null ? class_1799.field_8037 : slots54[i]);
        p.method_17355(new MenuFactory(class_2561.method_43470(title), view, buttons, Set.of(), pick, null, 6));
    }

    public static class_1799[] base6() {
        class_1799[] a = new class_1799[54];
        for (int i = 0; i < 54; i++) a[i] = glass(" ");
        // Marks columns 0, 2, 6 and 8 of the top row and every other slot of row 5: slot 45 is row
        // 5 column 0 because 45 = 5*9, and 49 is that row's centre.
        for (int i : new int[]{0, 2, 6, 8, 45, 47, 49, 51, 53}) a[i] = accent();
        return a;
    }

    public static class_1799[] base() {
        class_1799[] a = new class_1799[27];
        for (int i = 0; i < 27; i++) a[i] = glass(" ");
        // Same idea on three rows: 0, 2, 6 and 8 in the top row, and 18, 20, 24 and 26 in row 2,
        // since 18 = 2*9.
        for (int i : new int[]{0, 2, 6, 8, 18, 20, 24, 26}) a[i] = accent();
        return a;
    }

    static final class MenuFactory implements class_3908 {
        private final class_2561 title;
        private final class_1277 view;
        private final Set<Integer> buttons, interactive;
        private final Pick pick;
        private final QMove qmove;
        private final int rows;

        MenuFactory(class_2561 title, class_1277 view, Set<Integer> buttons, Set<Integer> interactive,
                    Pick pick, QMove qmove, int rows) {
            this.title = title; this.view = view; this.buttons = buttons; this.interactive = interactive;
            this.pick = pick; this.qmove = qmove; this.rows = rows;
        }

        @Override public class_2561 method_5476() { return title; }

        @Override
        public class_1703 createMenu(int syncId, class_1661 inv, class_1657 player) {
            // Each opening builds a new handler, but all handlers from this factory share the one
            // view, which MenuHandler clears on close.
            return new MenuHandler(syncId, inv, view, buttons, interactive, pick, qmove, rows);
        }
    }

    static final class MenuHandler extends class_1707 {
        private final Set<Integer> buttons, interactive;
        private final Pick pick;
        private final QMove qmove;
        private final int size;

        MenuHandler(int syncId, class_1661 playerInv, class_1263 view, Set<Integer> buttons, Set<Integer> interactive,
                    Pick pick, QMove qmove, int rows) {
            // Any rows value other than 6 selects the 3-row screen type.
            super(rows == 6 ? class_3917.field_17327 : class_3917.field_17326, syncId, playerInv, view, rows);
            this.buttons = buttons;
            this.interactive = interactive;
            this.pick = pick;
            this.qmove = qmove;
            // Ids below size are chest slots and ids from size upward are player-inventory slots,
            // for example 27..62 in a 3-row menu.
            this.size = rows * 9;
        }

        @Override
        public void method_7593(int slotId, int button, class_1713 actionType, class_1657 player) {
            // Negative ids, such as clicks outside the window, and player-inventory ids take this
            // branch. Non-quick-move actions get vanilla handling, while a quick-move reaches
            // qmove only from a player slot with qmove set and is otherwise ignored.
            if (slotId < 0 || slotId >= size) {
                // Shift-click from the player's own inventory is forwarded to qmove;
                // other quick-moves are blocked.
                if (actionType == class_1713.field_7794 && slotId >= size && qmove != null
                        && player instanceof class_3222 sp) qmove.accept(sp, slotId);
                else if (actionType != class_1713.field_7794) super.method_7593(slotId, button, actionType, player);
                return;
            }
            if (interactive.contains(slotId)) {
                // Real drag-in/out slot: only these click types reach the vanilla handler.
                if (actionType == class_1713.field_7790 || actionType == class_1713.field_7795
                        || actionType == class_1713.field_7796)
                    super.method_7593(slotId, button, actionType, player);
                return;
            }
            // Button slots fire pick only on a pickup click by a server player; every other action
            // there, and any click on a decoration slot, leaves the stacks untouched.
            if (buttons.contains(slotId) && actionType == class_1713.field_7790 && player instanceof class_3222 sp)
                pick.accept(sp, TrialRun.get(sp), slotId, this);
            // Decoration: no-op.
        }

        /**
         * Returning an empty stack ends vanilla quick-move handling, so no stack is ever moved
         * through this path.
         */
        @Override public class_1799 method_7601(class_1657 player, int slotId) { return class_1799.field_8037; }

        @Override
        public void method_7595(class_1657 player) {
            // Vanilla close handling runs first, then the interactive leftovers are collected.
            super.method_7595(player);
            class_1263 inv = method_7629();
            // Return interactive items to the player (drop if their inventory is full).
            for (int i : interactive) {
                // Taking the stack out of the slot before inserting it into the player's inventory
                // means the item is held in only one place.
                class_1799 leftover = inv.method_5441(i);
                if (!leftover.method_7960() && player instanceof class_3222 sp
                        && !sp.method_31548().method_7394(leftover))
                    sp.method_7328(leftover, true);
            }
            // Clearing matters because the factory hands this same view to any later opening of
            // the menu.
            for (int i = 0; i < size; i++) inv.method_5447(i, class_1799.field_8037); // clear the view
        }
    }
}
