/*
 * Caches smelting recipe lookups so a repeated lookup for the same input item can skip the full
 * search. A Slot keeps one latest Snapshot, and resolveShared keeps a process-wide map of Slots
 * keyed by recipe manager, recipe type and item. The global generation counter voids every
 * snapshot at once: invalidate() raises it and empties the map, and cached() treats any
 * older-generation snapshot as a miss. Cached recipes are rechecked with their own match test, and
 * cached "no recipe" results are reused only when they were marked trusted.
 */
package cn.ixvemex.generated.flaming;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1863;
import net.minecraft.class_1874;
import net.minecraft.class_1937;
import net.minecraft.class_3956;

public final class FlamingSmeltCache {
   /**
    * Volatile so that every thread reading cached() sees the raised value.
    */
   private static volatile long generation = 0L;
   private static final ConcurrentHashMap<Key, Slot> SHARED = new ConcurrentHashMap();
   private static final int SHARED_LIMIT = 4096;

   private FlamingSmeltCache() {
   }

   public static void invalidate() {
      ++generation;
      SHARED.clear();
   }

   public static Slot newSlot() {
      return new Slot();
   }

   public static class_1874 resolveShared(class_1937 level, class_3956<?> type, class_1799 input, Function<class_1263, class_1874> fresh) {
      // A null level, type or input, or an empty input, returns null without touching the cache.
      if (level != null && type != null && input != null && !input.method_7960()) {
         if (fresh == null) {
            return null;
         } else {
            try {
               // Once the map grows past 4096 entries it is emptied completely rather than
               // trimmed.
               if (SHARED.size() > SHARED_LIMIT) {
                  SHARED.clear();
               }

               // Wraps the input in a one-slot view so recipe matching sees only that stack.
               SingleSlot view = new SingleSlot(input);
               Key key = new Key(level.method_8433(), type, input.method_7909());
               // computeIfAbsent makes concurrent callers with the same key share one Slot.
               Slot slot = SHARED.computeIfAbsent(key, (k) -> {
                  return new Slot();
               });
               Optional<class_1874> hit = slot.cached(level, input, view);
               // null means a miss, while an empty Optional is a cached "no recipe" result and
               // yields null.
               if (hit != null) {
                  return hit.orElse(null);
               } else {
                  // The fresh result is stored even when it is null, so negative outcomes can be
                  // reused.
                  class_1874 recipe = fresh.apply(view);
                  slot.store(level, input, recipe);
                  return recipe;
               }
            } catch (Throwable ignored) {
               // On any failure, the method falls back to an uncached fresh lookup.
               return fresh.apply(new SingleSlot(input));
            }
         }
      } else {
         return null;
      }
   }

   /**
    * One cached outcome: the manager and generation it was taken under, the input item, the recipe
    * or null, and whether a null result may be reused.
    */
   private static record Snapshot(class_1863 manager, long generation, class_1792 input, class_1874 recipe, boolean trustedNegative) {
      private Snapshot(class_1863 manager, long generation, class_1792 input, class_1874 recipe, boolean trustedNegative) {
         this.manager = manager;
         this.generation = generation;
         this.input = input;
         this.recipe = recipe;
         this.trustedNegative = trustedNegative;
      }

      public class_1863 manager() {
         return this.manager;
      }

      public long generation() {
         return this.generation;
      }

      public class_1792 input() {
         return this.input;
      }

      public class_1874 recipe() {
         return this.recipe;
      }

      public boolean trustedNegative() {
         return this.trustedNegative;
      }
   }

   public static final class Slot {
      /**
       * Replaced whole by store() and never changed in place; volatile so readers get the newest
       * snapshot.
       */
      private volatile Snapshot latest;

      public Slot() {
      }

      // Returns null on a cache miss; Optional.empty() is a cached "no recipe" result.
      public Optional<class_1874> cached(class_1937 level, class_1799 input, class_1263 view) {
         Snapshot s = this.latest;
         if (s != null && s.generation() == FlamingSmeltCache.generation) {
            class_1863 manager = level == null ? null : level.method_8433();
            // A snapshot taken under a different recipe manager is a miss.
            if (s.manager() != manager) {
               return null;
            } else {
               // An empty stack compares as a null item, so an empty-input snapshot matches only
               // another empty input.
               class_1792 now = input != null && !input.method_7960() ? input.method_7909() : null;
               if (s.input() != now) {
                  return null;
               } else if (s.recipe() != null) {
                  // The stored recipe must still match the view; if it does not, the result is a
                  // miss rather than a negative.
                  return s.recipe().method_8115(view, level) ? Optional.of(s.recipe()) : null;
               } else {
                  // A negative is reused only if it was stored as trusted and method_7985 is false
                  // for the current input, or the input is empty.
                  boolean stillTrusted = now == null || !input.method_7985();
                  return s.trustedNegative() && stillTrusted ? Optional.empty() : null;
               }
            }
         } else {
            return null;
         }
      }

      public void store(class_1937 level, class_1799 input, class_1874 recipe) {
         if (level != null) {
            class_1792 now = input != null && !input.method_7960() ? input.method_7909() : null;
            // Uses the same rule as cached(), so an input for which method_7985 is true never
            // stores a reusable negative.
            boolean trusted = now == null || !input.method_7985();
            // Stamped with the current generation; a null level stores nothing and keeps the old
            // snapshot.
            this.latest = new Snapshot(level.method_8433(), FlamingSmeltCache.generation, now, recipe, trusted);
         }
      }
   }

   private static record Key(class_1863 manager, class_3956<?> type, class_1792 input) {
      private Key(class_1863 manager, class_3956<?> type, class_1792 input) {
         this.manager = manager;
         this.type = type;
         this.input = input;
      }

      public class_1863 manager() {
         return this.manager;
      }

      public class_3956<?> type() {
         return this.type;
      }

      public class_1792 input() {
         return this.input;
      }
   }

   /**
    * One-slot container over a single stack. Remove calls return the empty stack and leave the
    * held stack unchanged, and null is replaced with the empty-stack constant so reads never
    * return null.
    */
   private static final class SingleSlot implements class_1263 {
      private class_1799 stack;

      private SingleSlot(class_1799 stack) {
         this.stack = stack == null ? class_1799.field_8037 : stack;
      }

      public int method_5439() {
         return 1;
      }

      public boolean method_5442() {
         return this.stack.method_7960();
      }

      public class_1799 method_5438(int index) {
         return index == 0 ? this.stack : class_1799.field_8037;
      }

      public class_1799 method_5434(int index, int count) {
         return class_1799.field_8037;
      }

      public class_1799 method_5441(int index) {
         return class_1799.field_8037;
      }

      public void method_5447(int index, class_1799 value) {
         if (index == 0) {
            this.stack = value == null ? class_1799.field_8037 : value;
         }

      }

      public void method_5431() {
      }

      public boolean method_5443(class_1657 player) {
         return true;
      }

      public void method_5448() {
         this.stack = class_1799.field_8037;
      }
   }
}
