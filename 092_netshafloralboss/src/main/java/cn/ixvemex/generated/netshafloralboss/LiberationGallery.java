/*
 * Builds a walled 25-by-25 hall near world spawn after a player's departure is done and before
 * their farewell finishes, then fills its walls with the mod's items. Each ensure call makes a
 * bounded amount of progress and keeps it under the LiberationGallery key of the shared departure
 * state: a site from findSite saved as Base, a column cursor, the Entrance flag, and finally Count
 * and Complete. The hall's shape comes from block, and each item's position comes from slot and
 * facing. Exhibits are placed through ArchiveGallery, and announce sends the ready message once
 * per player record.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Builds the gallery of the mod's items in the overworld after final liberation. */
final class LiberationGallery {
    /**
     * Positions run from -12 to 12 on each axis, which gives a 25-wide footprint with the walls at
     * ±12.
     */
    static final int RADIUS = 12;
    /**
     * Three display walls, each with 21 slots across and 2 rows, giving 126 slots.
     */
    static final int CAPACITY = 42 * 3;
    private static final String KEY = "LiberationGallery";

    private LiberationGallery() {
    }

    /**
     * Every early return leaves the saved cursor and flags in place, so a later call resumes where
     * this one stopped.
     */
    static void ensure(ServerPlayer player) {
        if (!FinalDeparture.done(player) || FarewellBloom.finished(player)) return;
        ServerLevel level = player.f_8924_.m_129783_();
        FinalDeparture.State state = FinalDeparture.state(player.f_8924_);
        if (!state.tag.m_128441_(KEY)) state.tag.m_128365_(KEY, new CompoundTag());
        CompoundTag tag = state.tag.m_128469_(KEY);
        if (tag.m_128471_("Complete")) {
            announce(player, tag);
            return;
        }
        long now = level.m_46467_();
        if (now < tag.m_128454_("Next")) return;
        // The next attempt is scheduled before any work starts, so a call that fails part-way
        // still waits 100 before retrying.
        tag.m_128356_("Next", now + 100L);
        state.m_77762_();
        BlockPos base;
        if (tag.m_128441_("Base")) {
            base = BlockPos.m_122022_(tag.m_128454_("Base"));
        } else {
            // findSite returns null when both of this call's candidates fail. It has already
            // advanced Search, so the next call tries new spots.
            base = findSite(level, tag);
            if (base == null) return;
            // Persist a reservation before any long foundation/exhibit work.
            tag.m_128356_("Base", base.m_121878_());
        }
        loadSite(level, base);
        int cursor = tag.m_128451_("Column");
        int placedThisTick = 0;
        // The cursor encodes a column, with x = cursor / 25 - 12 and z = cursor % 25 - 12. For
        // example, cursor 26 gives (-11, -11). At 50 columns per call, the 625 columns take at
        // least 13 calls.
        while (cursor < 25 * 25 && placedThisTick < 50) {
            int x = cursor / 25 - RADIUS;
            int z = cursor % 25 - RADIUS;
            for (int y = -1; y <= 5; y++) {
                BlockPos pos = base.m_7918_(x, y, z);
                Block expected = block(x, y, z);
                BlockState current = level.m_8055_(pos);
                // A wrong block that clear rejects stops the build here. Rows already set in this
                // column stay, and the column is retried on a later call.
                if (!current.m_60713_(expected) && !clear(level, pos)) {
                    tag.m_128405_("Column", cursor);
                    return;
                }
                if (!current.m_60713_(expected)) {
                    level.m_7731_(pos, expected.m_49966_(), 3);
                }
            }
            cursor++;
            placedThisTick++;
            tag.m_128405_("Column", cursor);
        }
        // The entrance and exhibits start only after all 625 columns match the layout.
        if (cursor < 25 * 25) return;
        if (!tag.m_128471_("Entrance")) {
            if (!entrance(level, base, true)) return;
            tag.m_128379_("Entrance", true);
        }
        List<Item> items = items();
        // With more than 126 items, nothing is exhibited and Complete stays false, so every later
        // call returns at this point.
        if (items.size() > CAPACITY) return; // Never omit, hide, merge or wrap registry entries.
        boolean complete = true;
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            // Indices 0 to 2 are the fixed specimens. They use the ids echo, shell and amethyst
            // and the special flag, while all other items use their registry key.
            boolean special = i < 3;
            String id = special ? "echo\u00a7shell\u00a7amethyst".split("\u00a7")[i]
                    : ForgeRegistries.ITEMS.getKey(item).toString();
            boolean exhibited = ArchiveGallery.exhibit(level, slot(base, i), facing(i),
                    new net.minecraft.world.item.ItemStack(item), null, id, special);
            // A single failed exhibit leaves Complete false, and the whole loop runs again after
            // the next throttle interval.
            complete &= exhibited;
        }
        tag.m_128405_("Count", items.size());
        tag.m_128379_("Complete", complete);
        if (complete) announce(player, tag);
    }

    private static void announce(ServerPlayer player, CompoundTag tag) {
        CompoundTag record = FinalDeparture.record(player);
        // Guarded by the player's own record, so each player gets the message once, even though
        // the gallery tag is shared.
        if (record.m_128471_("GalleryAnnounced")) return;
        BlockPos base = BlockPos.m_122022_(tag.m_128454_("Base"));
        player.m_213846_(Component.m_237110_("message.netsha.gallery.ready", base.m_123341_(), base.m_123342_(),
                base.m_123343_(), tag.m_128451_("Count")));
        record.m_128379_("GalleryAnnounced", true);
        FinalDeparture.dirty(player);
    }

    /** Three fixed specimens first, then the mod's items sorted by registry id. */
    static List<Item> items() {
        List<Item> result = new ArrayList<>(List.of(
                Items.f_220224_, Items.f_42715_, Items.f_151049_));
        for (RegistryObject<Item> entry : GeneratedMod.ITEMS.getEntries().stream()
                .sorted(Comparator.comparing(item -> item.getId().toString()))
                .toList()) {
            // This skips a mod item that is already one of the three fixed specimens, so no item
            // takes two slots.
            if (!result.contains(entry.get())) result.add(entry.get());
        }
        return List.copyOf(result);
    }

    static BlockPos slot(BlockPos base, int index) {
        // For example, index 50 gives wall 1, slot 8, x = 8 % 21 - 10 = -2 and y = 1 + 8 / 21 = 1,
        // which is base + (-11, 1, -2).
        if (index < 0 || index >= CAPACITY) throw new IllegalArgumentException("Gallery slot: " + index);
        int wall = index / 42;
        int slot = index % 42;
        int x = slot % 21 - 10;
        int y = 1 + slot / 21;
        return switch (wall) {
            case 0 -> base.m_7918_(x, y, 11);
            case 1 -> base.m_7918_(-11, y, x);
            default -> base.m_7918_(11, y, x);
        };
    }

    static Direction facing(int index) {
        // Each wall's exhibits face into the hall: wall 0 at z = 11 faces north, wall 1 at x = -11
        // faces east, and wall 2 at x = 11 faces west.
        return switch (index / 42) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.EAST;
            default -> Direction.WEST;
        };
    }

    static Block block(int x, int y, int z) {
        // The floor uses a second block wherever x and z are both multiples of 4, including
        // negative ones such as -12 and -8.
        if (y == -1) return x % 4 == 0 && z % 4 == 0 ? Blocks.f_50386_ : Blocks.f_50472_;
        if (y == 5) return Math.abs(x) < 9 && Math.abs(z) < 9 ? Blocks.f_50058_ : Blocks.f_50472_;
        // This check comes before the wall rule, so the three-wide, three-high opening at z = -12
        // takes the interior block instead of wall.
        if (z == -RADIUS && Math.abs(x) <= 1 && y < 3) return Blocks.f_50016_; // Entrance gap in the north wall.
        // Wall columns use a different block at y = 4.
        if (Math.abs(x) == RADIUS || Math.abs(z) == RADIUS) return y == 4 ? Blocks.f_50386_ : Blocks.f_152497_;
        return Blocks.f_50016_;
    }

    /**
     * This covers the three steps at y = -2 just outside the north wall, at z = -13. Each step's
     * ground must be terrain, clearable or already the step block, and the four positions above it
     * must be clearable. findSite calls it with build false, so it only checks.
     */
    private static boolean entrance(ServerLevel level, BlockPos base, boolean build) {
        for (int x = -1; x <= 1; x++) {
            BlockPos step = base.m_7918_(x, -2, -RADIUS - 1);
            level.m_46865_(step);
            if (!terrain(level, step) && !clear(level, step) && !level.m_8055_(step).m_60713_(Blocks.f_50472_)) return false;
            for (int y = 1; y <= 4; y++) if (!clear(level, step.m_6630_(y))) return false;
        }
        if (build) for (int x = -1; x <= 1; x++) level.m_7731_(base.m_7918_(x, -2, -RADIUS - 1),
                Blocks.f_50472_.m_49966_(), 3);
        return true;
    }

    private static boolean clear(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // A position counts as clearable only if every test here passes. Anything else stops the
        // column build or rejects the site.
        return level.m_7702_(pos) == null && state.m_60819_().m_76178_()
                && (state.m_60795_() || state.m_60713_(Blocks.f_50034_) || state.m_60713_(Blocks.f_50359_)
                || state.m_60713_(Blocks.f_50035_) || state.m_60713_(Blocks.f_50125_));
    }

    private static boolean terrain(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // These blocks are the ground types accepted under a site and under the entrance steps.
        return level.m_7702_(pos) == null && (state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50493_)
                || state.m_60713_(Blocks.f_50069_) || state.m_60713_(Blocks.f_49992_) || state.m_60713_(Blocks.f_49994_)
                || state.m_60713_(Blocks.f_50127_) || state.m_60713_(Blocks.f_50599_)
                || state.m_60713_(Blocks.f_50546_) || state.m_60713_(Blocks.f_49993_));
    }

    private static void loadSite(ServerLevel level, BlockPos base) {
        // Minus binds tighter than the shift, so the range is (x - 12) >> 4 to (x + 12) >> 4. For
        // example, x = 100 covers chunks 5 to 7.
        for (int cx = base.m_123341_() - RADIUS >> 4; cx <= base.m_123341_() + RADIUS >> 4; cx++) {
            for (int cz = base.m_123343_() - RADIUS >> 4; cz <= base.m_123343_() + RADIUS >> 4; cz++) {
                level.m_6325_(cx, cz);
            }
        }
    }

    private static BlockPos findSite(ServerLevel level, CompoundTag tag) {
        // Two candidates per call around spawn: 32 angles per ring, each ring 24 blocks wider; both corners must lie inside the border.
        net.minecraft.world.level.border.WorldBorder border = level.m_6857_();
        for (int attempt = 0; attempt < 2; attempt++) {
            // The index wraps at 1024, which gives 32 rings. The widest ring is 48 + 31 * 24 = 792
            // blocks, and index 33 gives ring 72 at angle π/16.
            int index = Math.floorMod(tag.m_128451_("Search"), 1024);
            tag.m_128405_("Search", index + 1);
            int ring = 48 + index / 32 * 24;
            double angle = index % 32 * Math.PI / 16.0D;
            BlockPos spawn = level.m_220360_();
            int x = spawn.m_123341_() + (int) (Math.cos(angle) * ring);
            int z = spawn.m_123343_() + (int) (Math.sin(angle) * ring);
            BlockPos preliminary = new BlockPos(x, 64, z);
            if (!border.m_61937_(preliminary.m_7918_(-RADIUS, 0, -RADIUS))
                    || !border.m_61937_(preliminary.m_7918_(RADIUS, 0, RADIUS))) continue;
            loadSite(level, preliminary);
            int minY = level.m_141937_();
            int maxY = level.m_151558_();
            boolean natural = true;
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    // After this loop, minY holds the highest surface and maxY the lowest. All 625
                    // columns feed both values.
                    int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x + dx, z + dz);
                    minY = Math.max(minY, top);
                    maxY = Math.min(maxY, top);
                    natural &= terrain(level, new BlockPos(x + dx, top - 1, z + dz));
                }
            }
            // A site is rejected if the surface varies by more than one block or if the roof at
            // six above the highest surface would reach the level's upper bound.
            if (!natural || minY - maxY > 1 || minY + 6 >= level.m_151558_()) continue;
            // The base sits one above the highest surface, so the floor at y = -1 rests on the
            // highest surface.
            BlockPos base = new BlockPos(x, minY + 1, z);
            boolean clearSite = true;
            for (int dx = -RADIUS; dx <= RADIUS && clearSite; dx++) {
                for (int dz = -RADIUS; dz <= RADIUS && clearSite; dz++) {
                    // The break leaves only the y loop, and the clearSite conditions then end both
                    // outer loops.
                    for (int y = -1; y <= 5; y++) if (!clear(level, base.m_7918_(dx, y, dz))) {
                        clearSite = false;
                        break;
                    }
                }
            }
            if (clearSite && entrance(level, base, false)) return base;
        }
        return null;
    }
}
