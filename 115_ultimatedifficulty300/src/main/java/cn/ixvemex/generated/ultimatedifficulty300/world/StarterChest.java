/*
 * Places a one-time starter chest near the overworld spawn when a player joins, and rewrites that
 * chest's contents on later joins. A saved State flag, loaded through TYPE from the overworld's
 * persistent storage, picks the path. Unset leads to findChestSpot, placing the block, fillChest,
 * then marking and saving the flag. Set leads to migrateExistingChest, which looks for the chest
 * through the same OFFSETS list. Both paths build items with the same helpers, so the slot
 * constants must stay consistent between them.
 */
package cn.ixvemex.generated.ultimatedifficulty300.world;

import cn.ixvemex.generated.ultimatedifficulty300.AbyssTrialMod;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_10741;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2595;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_6880;
import net.minecraft.class_7871;
import net.minecraft.class_7924;
import net.minecraft.class_9262;
import net.minecraft.class_9302;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class StarterChest {
    /**
     * The enchantment builder in proofOfNoobSword stores this level as given.
     */
    private static final int SHARPNESS_LEVEL = 150;
    /**
     * In the 9-wide grid of a 27-slot chest, these are columns 6 to 8 of rows 0 to 2 (6-8, 15 and
     * 17, 24-26), surrounding APPLE_SLOT 16.
     */
    private static final int[] GOLD_SLOTS = {6, 7, 8, 15, 17, 24, 25, 26};
    private static final int APPLE_SLOT = 16;
    private static final int SWORD_SLOT = 0;
    private static final int BOOK_SLOT = 1;
    /**
     * The lines are joined with newlines into one literal text, which handbook uses as the first
     * page.
     */
    private static final String PAGE_ONE = String.join(
        "\n",
        "Welcome to Nightmare Difficulty",
        "The game is locked to Hard mode. Peaceful mode is unavailable.",
        "Every monster has been strengthened. Endermen can cause blindness, and some Ghasts are invisible. "
            + "Good luck surviving!",
        "",
        "Most weapons and armor are vanilla, but we added recipes for Protection V, Enchanted Golden Apples, "
            + "and Totems of Undying. We also left you a sword, just in case."
    );
    private static final String PAGE_TWO = String.join(
        "\n",
        "Want to prove yourself? Complete these challenges:",
        "1. Defeat both phases of the Ender Dragon",
        "2. Defeat the Wither",
        "3. Defeat a max-level raid"
    );
    // Candidate chest positions around spawn, tried in order
    private static final int[][] OFFSETS = {
        {2, 0}, {0, -2}, {-2, 0}, {0, 2}, {3, 3}, {-3, 3}, {3, -3}, {-3, -3},
        {4, 0}, {0, 4}, {-4, 0}, {0, -4}, {6, 0}, {0, 6}, {-6, 0}, {0, -6},
        {8, 0}, {0, 8}, {-8, 0}, {0, -8}
    };

    /**
     * given is the only saved data; a world with nothing saved gets State::new, so its flag starts
     * false.
     */
    public static final class State extends class_18 {
        private boolean given;

        public boolean given() {
            return this.given;
        }

        /**
         * Marking dirty is what makes the manager write the changed flag; setting the field alone
         * would not reach disk.
         */
        public void markGiven() {
            this.given = true;
            this.method_80();
        }
    }

    /**
     * Rebuilds a State from the saved boolean by setting the private field directly, since the
     * class has no setter that can store false.
     */
    private static final Function<Boolean, State> CODEC_DECODE = given -> {
        final State state = new State();
        state.given = given;
        return state;
    };
    /**
     * Maps the state to and from a bare boolean, so the saved form is just true or false.
     */
    private static final Codec<State> CODEC = Codec.BOOL.xmap(CODEC_DECODE, State::given);
    /**
     * Registers the state under this id, with State::new as the factory for worlds that have
     * nothing saved yet.
     */
    private static final class_10741<State> TYPE = new class_10741<>(
        "abyss_trial_starter_chest",
        State::new,
        CODEC,
        class_4284.field_19212
    );

    private StarterChest() {
    }

    public static void register() {
        // Runs on every join, not just the first; the saved flag, not the event, limits placement
        // to once per world.
        ServerPlayConnectionEvents.JOIN.register((handler, context, server) -> giveOncePerWorld(server));
    }

    /**
     * Always works on the overworld, whichever world the joining player is in.
     */
    private static void giveOncePerWorld(final MinecraftServer server) {
        final class_3218 overworld = server.method_30002();
        final State state = overworld.method_17983().method_17924(TYPE);
        final class_2338 spawn = overworld.method_74854().method_74897();
        // Once the flag is set, every later join re-runs the rewrite of the placed chest instead
        // of placing another.
        if (state.given()) {
            migrateExistingChest(overworld, spawn, server);
            return;
        }

        final class_2338 spot = findChestSpot(overworld, spawn);
        // When no spot qualifies, the flag stays unset, so the next join tries again.
        if (spot == null) {
            return;
        }

        overworld.method_8501(spot, class_2246.field_10034.method_9564());
        // If no chest block entity is found at the spot, the method returns before marking, so
        // placement is retried on a later join.
        if (!(overworld.method_8321(spot) instanceof class_2595 chest)) {
            return;
        }

        fillChest(chest, server);
        // The flag is set and storage saved immediately after filling, so a stop before the next
        // autosave cannot lead to a second chest.
        state.markGiven();
        overworld.method_17983().method_125();
        AbyssTrialMod.LOGGER.info("[深渊试炼] 已在 {} 放置噩梦开业礼包箱", spot.method_23854());
    }

    // Replaces the starter items in an already placed chest near spawn
    private static void migrateExistingChest(
        final class_3218 world,
        final class_2338 spawn,
        final MinecraftServer server
    ) {
        // Tries OFFSETS in the same order as findChestSpot and updates only the first chest that
        // still holds the expected items.
        for (final int[] offset : OFFSETS) {
            final class_2338 top = spawn.method_10069(offset[0], 0, offset[1]);
            // The placed chest now tops its column, so the heightmap stands just above it.
            final class_2338 ground = world.method_8598(class_2902.class_2903.field_13197, top);
            // findChestSpot placed the chest at the heightmap position itself, so the chest should
            // sit one block below the current one.
            final class_2338 spot = ground.method_10074();
            if (!(world.method_8321(spot) instanceof class_2595 chest)) {
                continue;
            }
            // Both checks compare item type only, the same types fillChest writes; if a player
            // moved either item away, this chest is skipped.
            if (!chest.method_5438(SWORD_SLOT).method_31574(class_1802.field_8371) || !chest.method_5438(BOOK_SLOT).method_31574(class_1802.field_8360)) {
                continue;
            }

            chest.method_5447(SWORD_SLOT, proofOfNoobSword(server));
            chest.method_5447(BOOK_SLOT, handbook());
            // Only non-empty gold slots are refilled, each with a single named block. Emptied
            // slots stay empty, and any larger stack or other item in them becomes one block.
            for (final int slot : GOLD_SLOTS) {
                if (!chest.method_5438(slot).method_7960()) {
                    chest.method_5447(slot, named(class_1802.field_8494, "Gold Block"));
                }
            }
            if (!chest.method_5438(APPLE_SLOT).method_7960()) {
                chest.method_5447(APPLE_SLOT, named(class_1802.field_8279, "Apple"));
            }
            // Marks the chest as changed so its rewritten contents are saved.
            chest.method_5431();
            return;
        }
    }

    /**
     * Uses only the horizontal offset from spawn, since the heightmap supplies Y. Returns that
     * heightmap position for the first offset that is inside the height limits and is air, or null
     * after all 20 offsets fail.
     */
    private static class_2338 findChestSpot(final class_3218 world, final class_2338 spawn) {
        for (final int[] offset : OFFSETS) {
            final class_2338 top = spawn.method_10069(offset[0], 0, offset[1]);
            final class_2338 ground = world.method_8598(class_2902.class_2903.field_13197, top);
            final class_2338 spot = ground;
            if (world.method_31606(spot)) {
                continue;
            }
            if (world.method_8320(spot).method_26215()) {
                return spot;
            }
        }
        return null;
    }

    /**
     * Writes only slots 0, 1, 16 and the eight gold slots; the rest of a newly placed chest stays
     * empty.
     */
    private static void fillChest(final class_2595 chest, final MinecraftServer server) {
        chest.method_5447(SWORD_SLOT, proofOfNoobSword(server));
        chest.method_5447(BOOK_SLOT, handbook());

        for (final int slot : GOLD_SLOTS) {
            chest.method_5447(slot, named(class_1802.field_8494, "Gold Block"));
        }

        chest.method_5447(APPLE_SLOT, named(class_1802.field_8279, "Apple"));
    }

    /**
     * Needs the server because sharpness is resolved from its enchantment registry; the lookup
     * throws if the entry is missing.
     */
    private static class_1799 proofOfNoobSword(final MinecraftServer server) {
        final class_1799 sword = new class_1799(class_1802.field_8371);
        sword.method_57379(
            class_9334.field_49631,
            class_2561.method_43470("Proof of a Noob").method_27692(class_124.field_1065)
        );
        final class_7871<class_1887> enchantmentLookup = server.method_30611()
            .method_30530(class_7924.field_41265);
        final class_6880<class_1887> sharpness = enchantmentLookup.method_46747(class_1893.field_9118);
        // Starts from the empty default component and builds one that holds only sharpness at
        // SHARPNESS_LEVEL.
        final class_9304.class_9305 enchantments =
            new class_9304.class_9305(class_9304.field_49385);
        enchantments.method_57550(sharpness, SHARPNESS_LEVEL);
        sword.method_57379(class_9334.field_49633, enchantments.method_57549());
        return sword;
    }

    /**
     * Gives a one-item stack a plain literal name, without the formatting that the sword and book
     * names get.
     */
    private static class_1799 named(final class_1792 item, final String name) {
        final class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(name));
        return stack;
    }

    /**
     * The title and both pages are pairs with no filtered variant; the author and generation 0 are
     * fixed values.
     */
    private static class_1799 handbook() {
        final class_1799 book = new class_1799(class_1802.field_8360);
        book.method_57379(class_9334.field_49631, class_2561.method_43470("Nightmare Survival Handbook").method_27692(class_124.field_1065));
        book.method_57379(
            class_9334.field_49606,
            new class_9302(
                new class_9262<>("Nightmare Survival Handbook", Optional.empty()),
                "Abyss Trial",
                0,
                List.of(
                    new class_9262<>(class_2561.method_43470(PAGE_ONE), Optional.empty()),
                    new class_9262<>(class_2561.method_43470(PAGE_TWO), Optional.empty())
                ),
                true
            )
        );
        return book;
    }
}
