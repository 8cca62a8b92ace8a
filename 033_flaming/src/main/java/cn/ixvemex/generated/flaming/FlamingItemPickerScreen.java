/*
 * Shows a paged, searchable grid of registered items, passes the clicked item's id string to
 * onPick, and then switches back to the stored parent. On setup it loads the sorted item list from
 * a static cache, filters it into shown, and adds a search box plus previous, next and cancel
 * buttons. Typing refilters the list and returns to the first page. Grid geometry (columns, rows,
 * items per page, navigation row) is recomputed from the current width and height on each call, so
 * drawing and click hit-testing use the same numbers.
 */
package cn.ixvemex.generated.flaming;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7923;

public final class FlamingItemPickerScreen extends class_437 {
   private static final int CELL = 18;
   private final class_437 parent;
   private final Consumer<String> onPick;
   /**
    * Static, so the built list is shared by every picker instance. cachedSize records the registry
    * key count at build time, and -1 means nothing has been built yet.
    */
   private static List<Entry> cachedAll = null;
   private static int cachedSize = -1;
   private List<Entry> all = List.of();
   /**
    * The entries of all that match query, kept in all's order; page and every grid index point
    * into this list.
    */
   private final List<Entry> shown = new ArrayList();
   private String query = "";
   /**
    * Zero-based page number, clamped to the range 0 to pageCount() - 1 after each refilter or page
    * change.
    */
   private int page;
   private class_342 searchField;

   public FlamingItemPickerScreen(class_437 parent, Consumer<String> onPick) {
      super(class_2561.method_43471("screen.fl_flaming_remastered.picker_title"));
      this.parent = parent;
      this.onPick = onPick;
   }

   protected void method_25426() {
      this.method_37067();
      // The list is loaded and filtered before the widgets are built, so shown is ready for the
      // first draw.
      this.all = loadAllItems();
      this.refilter();
      // The table is at least 180 wide and otherwise keeps a 16px margin on each side; for
      // example, width 320 gives 288 with left at 16.
      int worldTableWidth = Math.max(180, this.field_22789 - 32);
      int left = (this.field_22789 - worldTableWidth) / 2;
      int navY = this.navigationY();
      // Clamped to 0 so the cancel button stays on screen when the height is very small.
      int doneY = Math.max(0, this.field_22790 - 26);
      this.searchField = new class_342(this.field_22793, left, 26, worldTableWidth, 20, class_2561.method_43471("screen.fl_flaming_remastered.picker_search"));
      this.searchField.method_47404(class_2561.method_43471("screen.fl_flaming_remastered.search_placeholder"));
      this.searchField.method_1880(128);
      // Keeps the current query when the widgets are rebuilt.
      this.searchField.method_1852(this.query);
      this.searchField.method_1863((value) -> {
         // The query is trimmed, and page is reset to 0 before refiltering so new results start on
         // the first page.
         this.query = value.trim();
         this.page = 0;
         this.refilter();
      });
      this.method_37063(this.searchField);
      // The two navigation buttons share the width with an 8px gap between them, and each is at
      // least 64 wide.
      int navWidth = Math.max(64, (worldTableWidth - 8) / 2);
      this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.fl_flaming_remastered.previous"), (b) -> {
         this.changePage(-1);
      }).method_46434(left, navY, navWidth, 20).method_46431());
      this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.fl_flaming_remastered.next"), (b) -> {
         this.changePage(1);
      }).method_46434(left + navWidth + 8, navY, navWidth, 20).method_46431());
      this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.fl_flaming_remastered.cancel"), (b) -> {
         this.method_25419();
      }).method_46434(this.field_22789 / 2 - Math.min(75, worldTableWidth / 2), doneY, Math.min(150, worldTableWidth), 20).method_46431());
      this.method_48265(this.searchField);
   }

   private int gridTop() {
      return 62;
   }

   private int navigationY() {
      // The navigation row sits 52px above the bottom, but never less than 36px below the grid
      // top, so its lowest value is 98.
      return Math.max(this.gridTop() + 36, this.field_22790 - 52);
   }

   private int gridCols() {
      // Columns are (width - 32) / 18, clamped to 6..16; for example, width 427 gives 395 / 18 =
      // 21, which is capped to 16.
      return Math.max(6, Math.min(16, (this.field_22789 - 32) / 18));
   }

   private int gridRows() {
      // Rows fit into the space between the grid top and the navigation row, less 4px, clamped to
      // 2..9; for example, height 240 gives navY 188 and (188 - 62 - 4) / 18 = 6.
      return Math.max(2, Math.min(9, (this.navigationY() - this.gridTop() - 4) / 18));
   }

   private int perPage() {
      return Math.max(1, this.gridCols() * this.gridRows());
   }

   private int pageCount() {
      // Ceiling division with a floor of 1, so an empty result still reads as page 1 of 1; for
      // example, 100 entries at 96 per page gives 2 pages.
      return Math.max(1, (this.shown.size() + this.perPage() - 1) / this.perPage());
   }

   private int gridLeft() {
      // Centres the grid horizontally on the screen.
      return (this.field_22789 - this.gridCols() * 18) / 2;
   }

   // The sorted item list is cached and rebuilt only when the registry size changes.
   private static List<Entry> loadAllItems() {
      Set<class_2960> keys = class_7923.field_41178.method_10235();
      List<Entry> cached = cachedAll;
      // The cached list is reused whenever the registry's key count equals the count recorded at
      // the last build.
      if (cached != null && cachedSize == keys.size()) {
         return cached;
      } else {
         List<Entry> list = new ArrayList();
         Iterator iterator = keys.iterator();

         while(true) {
            while(iterator.hasNext()) {
               class_2960 id = (class_2960)iterator.next();
               // Ids without a registry entry, null items and stacks that report empty are all
               // skipped.
               if (class_7923.field_41178.method_10250(id)) {
                  class_1792 item = class_7923.field_41178.method_10223(id);
                  if (item != null) {
                     class_1799 stack = new class_1799(item);
                     if (!stack.method_7960()) {
                        String idText = id.toString();
                        // The search text is the id followed by the lowercased display name, for
                        // example "minecraft:stone stone".
                        String name = item.method_7864(class_1799.field_8037).getString().toLowerCase(Locale.ROOT);
                        list.add(new Entry(stack, FlamingItemCategories.rankOf(item, stack, id), idText, idText + " " + name));
                     }
                  }
               }
            }

            // Sorted by category rank, then ids in the minecraft namespace first (false sorts
            // before true), then by id text.
            list.sort(Comparator.comparingInt(Entry::category).thenComparing((e) -> {
               return !e.idText().startsWith("minecraft:");
            }).thenComparing(Entry::idText));
            cachedAll = list;
            cachedSize = keys.size();
            return list;
         }
      }
   }

   private void refilter() {
      this.shown.clear();
      // Substring match on the lowercased query, and an empty query keeps every entry; the id part
      // of searchText is not lowercased here.
      String q = this.query.toLowerCase(Locale.ROOT);
      Iterator iterator = this.all.iterator();

      while(iterator.hasNext()) {
         Entry entry = (Entry)iterator.next();
         if (q.isEmpty() || entry.searchText().contains(q)) {
            this.shown.add(entry);
         }
      }

      // Pulls page back inside the range when the filtered list shrinks.
      this.page = Math.max(0, Math.min(this.page, this.pageCount() - 1));
   }

   private void changePage(int amount) {
      // Clamped, so paging past either end keeps the page at the first or last one.
      this.page = Math.max(0, Math.min(this.page + amount, this.pageCount() - 1));
   }

   public boolean method_25402(double mouseX, double mouseY, int button) {
      // Only button 0 picks an item; every other click goes to the widgets through super.
      if (button == 0) {
         int cols = this.gridCols();
         int rows = this.gridRows();
         int left = this.gridLeft();
         int top = this.gridTop();
         // floor makes clicks to the left of or above the grid negative, and those fail the bounds
         // check below.
         int col = (int)Math.floor((mouseX - (double)left) / 18.0D);
         int row = (int)Math.floor((mouseY - (double)top) / 18.0D);
         if (col >= 0 && col < cols && row >= 0 && row < rows) {
            // Converts the cell to an index into shown; for example, page 1 with 96 per page, row
            // 2, 16 columns and col 3 gives 96 + 35 = 131.
            int index = this.page * this.perPage() + row * cols + col;
            // Empty cells after the last entry on the final page do nothing.
            if (index >= 0 && index < this.shown.size()) {
               this.onPick.accept(this.shown.get(index).idText());
               this.method_25419();
               return true;
            }
         }
      }

      return super.method_25402(mouseX, mouseY, button);
   }

   public boolean method_25401(double mouseX, double mouseY, double amount) {
      // A positive scroll amount moves to the previous page and a negative one to the next.
      if (amount > 0.0D) {
         this.changePage(-1);
         return true;
      } else if (amount < 0.0D) {
         this.changePage(1);
         return true;
      } else {
         return super.method_25401(mouseX, mouseY, amount);
      }
   }

   public void method_25419() {
      // Nothing happens when field_22787 is null.
      if (this.field_22787 != null) {
         this.field_22787.method_1507(this.parent);
      }

   }

   public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
      this.method_25420(graphics);
      graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 8, 16777215);
      graphics.method_27534(this.field_22793, class_2561.method_43471("screen.fl_flaming_remastered.picker_hint"), this.field_22789 / 2, 48, 11184810);
      int cols = this.gridCols();
      int left = this.gridLeft();
      int top = this.gridTop();
      int start = this.page * this.perPage();
      // Draws only the current page's slice of shown.
      int end = Math.min(this.shown.size(), start + this.perPage());
      Entry hovered = null;

      for(int index = start; index < end; ++index) {
         int rel = index - start;
         // Row-major layout: rel % cols gives the column and rel / cols gives the row.
         int x = left + rel % cols * 18;
         int y = top + rel / cols * 18;
         graphics.method_25294(x, y, x + 16, y + 16, 1073741824);
         // Hover uses the 16px square, while click hit-testing uses the whole 18px cell.
         boolean hit = mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16;
         if (hit) {
            graphics.method_25294(x, y, x + 16, y + 16, 1090519039);
            hovered = this.shown.get(index);
         }

         graphics.method_51427(this.shown.get(index).stack(), x, y);
      }

      // When no entry matches, a message is drawn one row below the grid top.
      if (this.shown.isEmpty()) {
         graphics.method_27534(this.field_22793, class_2561.method_43471("screen.fl_flaming_remastered.picker_empty"), this.field_22789 / 2, top + 18, 11184810);
      }

      // The page number is shown 1-based, for example "1 / 2".
      graphics.method_27534(this.field_22793, class_2561.method_43469("screen.fl_flaming_remastered.page", new Object[]{this.page + 1, this.pageCount()}), this.field_22789 / 2, this.navigationY() - 12, 11184810);
      if (hovered != null) {
         List<class_5481> tooltip = new ArrayList();
         // The tooltip shows the item's name and then its id, each wrapped at 200px.
         tooltip.addAll(this.field_22793.method_1728(hovered.stack.method_7964(), 200));
         tooltip.addAll(this.field_22793.method_1728(class_2561.method_43470(hovered.idText).method_27692(class_124.field_1080), 200));
         this.method_47414(tooltip);
      }

      // Called last, so the widgets draw over the grid.
      super.method_25394(graphics, mouseX, mouseY, delta);
   }

   /**
    * One pickable item: the stack to draw, the category rank used for sorting, the id text passed
    * to onPick, and the lowercase-augmented search text.
    */
   private static record Entry(class_1799 stack, int category, String idText, String searchText) {
      private Entry(class_1799 stack, int category, String idText, String searchText) {
         this.stack = stack;
         this.category = category;
         this.idText = idText;
         this.searchText = searchText;
      }

      public class_1799 stack() {
         return this.stack;
      }

      public int category() {
         return this.category;
      }

      public String idText() {
         return this.idText;
      }

      public String searchText() {
         return this.searchText;
      }
   }
}
