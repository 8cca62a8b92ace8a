/*
 * Builds a square walled room around a base position and hangs framed exhibits inside it. build
 * lays a floor one block below base, fills five layers of walls, windows, corner columns, a
 * doorway and a ceiling, adds a layer above, and then calls addExhibits. addExhibits hangs three
 * frames through exhibit. The seven-argument exhibit also works on its own: it returns true
 * without adding a frame when one already hangs at the spot, and it stamps frames given an id so
 * that exhibitId can read the id back.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

final class ArchiveGallery {
    private ArchiveGallery() {}

    /**
     * Loops over a (2*radius+1) by (2*radius+1) square of columns. For radius 3, dx and dz run
     * from -3 to 3, giving 49 columns, and the ring where |dx| or |dz| equals 3 is the edge.
     */
    static void build(ServerLevel level, BlockPos base, int radius) {
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++) {
            boolean edge = Math.abs(dx) == radius || Math.abs(dz) == radius;
            // The floor at y -1 forms a cross. Columns on either center line (dx or dz equal to 0)
            // get one block, and every other column gets another.
            level.m_7731_(base.m_7918_(dx, -1, dz), (dx != 0 && dz != 0 ? Blocks.f_50472_ : Blocks.f_50386_).m_49966_(), 3);
            for (int y = 0; y <= 4; y++) {
                // On the dz = ±radius walls, a column is a window when |dx| is between 2 and
                // radius-1, but on the dz = +radius wall |dx| must be at least 3. On the dx =
                // ±radius walls, a column is a window when |dz| <= radius-2. With radius 5 this
                // gives windows at |dx| 2..4 on the -radius wall, |dx| 3..4 on the +radius wall,
                // and |dz| 0..3 on the side walls.
                boolean window = (edge && Math.abs(dx) < radius && Math.abs(dz) == radius && Math.abs(dx) >= 2 && (dz == -radius || Math.abs(dx) >= 3)) || (edge && Math.abs(dz) < radius && Math.abs(dx) == radius && Math.abs(dz) <= radius - 2);
                // Sets the default for this layer: y 4 is the ceiling block everywhere, edge
                // columns get wall below it, and the interior gets the same block the doorway
                // uses. The overrides that follow run in order, so each later one wins.
                Block block = y == 4 ? Blocks.f_50472_ : edge ? Blocks.f_152497_ : Blocks.f_50016_;
                if (window && (y == 1 || y == 2)) block = Blocks.f_50203_;
                if (Math.abs(dx) == radius && Math.abs(dz) == radius && y < 4) block = Blocks.f_50283_;
                // Cuts the doorway: a gap 3 wide and 3 high (dx -1..1, y 0..2) centered in the dz
                // = -radius wall.
                if (dz == -radius && Math.abs(dx) <= 1 && y < 3) block = Blocks.f_50016_;
                if (y == 4 && Math.abs(dx) <= 1 && Math.abs(dz) <= 1) block = Blocks.f_50386_;
                level.m_7731_(base.m_7918_(dx, y, dz), block.m_49966_(), 3);
            }
        }
        // At dx ±2 on the dz = -radius wall, replaces only the upper (y 2) half of the window
        // there, beside the doorway.
        for (int dx : new int[] {-2, 2}) level.m_7731_(base.m_7918_(dx, 2, -radius), Blocks.f_50386_.m_49966_(), 3);
        // The y 5 layer covers only the interior, inset one block from the walls on every side.
        for (int dx = -radius + 1; dx < radius; dx++) for (int dz = -radius + 1; dz < radius; dz++) level.m_7731_(base.m_7918_(dx, 5, dz), Blocks.f_50413_.m_49966_(), 3);
        addExhibits(level, base, radius);
    }

    static void addExhibits(ServerLevel level, BlockPos base, int radius) {
        // The three frames sit at y 2, one block inside the dz = +radius wall. That wall has no
        // window at dx -2, 0 or 2, so wall blocks stand there. No id is given, so exhibitId
        // returns null for these frames.
        exhibit(level, base.m_7918_(-2, 2, radius - 1), Items.f_220224_, "回声晶片 · 展品");
        exhibit(level, base.m_7918_(0, 2, radius - 1), Items.f_42715_, "远海螺壳 · 展品");
        exhibit(level, base.m_7918_(2, 2, radius - 1), Items.f_151049_, "紫晶标本 · 展品");
    }

    private static void exhibit(ServerLevel level, BlockPos position, Item item, String name) {
        // Delegates to the full overload with NORTH, a fresh one-item stack, no id and special set
        // to true.
        exhibit(level, position, Direction.NORTH, new ItemStack(item), name, null, true);
    }

    /**
     * Hangs a fixed, invulnerable frame facing that way holding the stack (named when a name is
     * given), a glow frame for the special specimens; with an id the frame is marked as that
     * exhibit for ExhibitDialogue. True when the exhibit hangs there, placed now or before.
     */
    static boolean exhibit(ServerLevel level, BlockPos position, Direction facing, ItemStack stack, String name, String id, boolean special) {
        BlockPos behind = position.m_121945_(facing.m_122424_());
        if (!level.m_46805_(position) || !level.m_46805_(behind)) return false;
        // Any hanging entity within 0.1 of the block counts as the exhibit. Calling again after a
        // successful placement therefore returns true without adding a second frame.
        if (!level.m_45976_(HangingEntity.class, new AABB(position).m_82400_(0.1)).isEmpty()) return true;
        if (!level.m_8055_(position).m_60795_()) return false;
        // The block behind must have a sturdy face toward the frame to hold it.
        if (!level.m_8055_(behind).m_60783_(level, behind, facing)) return false;
        ItemFrame frame = special ? new GlowItemFrame(level, position, facing) : new ItemFrame(level, position, facing);
        if (name != null) stack.m_41714_(ModText.component(name));
        frame.m_31789_(stack, false);
        // Saves the frame to a tag, sets the three flags, and loads the tag back into the frame.
        // This applies the settings through the entity's own saved form.
        CompoundTag tag = frame.m_20240_(new CompoundTag());
        tag.m_128379_("Fixed", true);
        tag.m_128379_("Invulnerable", true);
        tag.m_128350_("ItemDropChance", 0.0F);
        frame.m_20258_(tag);
        if (id != null) {
            frame.getPersistentData().m_128379_("NetshaExhibit", true);
            frame.getPersistentData().m_128359_("ExhibitId", id);
        }
        // The frame is added only after it has been named, filled, flagged and marked.
        level.m_7967_(frame);
        return true;
    }

    /** The exhibit id the frame was marked with, null for an unmarked frame. */
    static String exhibitId(ItemFrame frame) {
        CompoundTag data = frame.getPersistentData();
        // A frame without the NetshaExhibit flag yields null even if it carries an ExhibitId
        // string.
        return data.m_128471_("NetshaExhibit") ? data.m_128461_("ExhibitId") : null;
    }
}
