/*
 * Rebuilds a citadel one z slice per call. upgradeSlice reads the slice from data.citadelSlice and
 * converts old stone in it to citadel blocks. It then adds the floor, walls, battlements, pillars
 * and gate for that slice, increments the counter and calls m_77762_ on data. Every write goes
 * through put, which leaves positions with a block entity or a RealmGateBlock untouched.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class CitadelArena {
    private static Block stone(int x, int y, int z) {
        if (y == 160) {
            // On the y = 160 floor, thorn marks lines at |x| = 10 and 26 and at every z divisible
            // by 16. Elsewhere, every sixth layer is thorn and the rest ivory.
            return (Math.abs(x) == 10 || Math.abs(x) == 26 || z % 16 == 0 ? WarContent.CITADEL_THORN : WarContent.CITADEL_SLATE).get();
        }
        return (y % 6 == 0 ? WarContent.CITADEL_THORN : WarContent.CITADEL_IVORY).get();
    }

    private static boolean oldStone(Block block) {
        return block == Blocks.f_152589_ || block == Blocks.f_152555_ || block == Blocks.f_152594_
            || block == Blocks.f_152559_ || block == Blocks.f_50701_;
    }

    private static void put(ServerLevel level, BlockPos pos, Block block) {
        if (level.m_7702_(pos) != null || level.m_8055_(pos).m_60734_() instanceof RealmGateBlock) return;
        level.m_7731_(pos, block.m_49966_(), 2);
    }

    static void upgradeSlice(ServerLevel level, RealmTravel.RealmData data) {
        int z = data.citadelSlice;
        // Slices from z = 176 onward are the wide part, reaching 34 either side of x = 0; earlier
        // slices reach 9.
        int half = z >= 176 ? 34 : 9;
        for (int x = -34; x <= 34; x++) for (int y = 64; y <= 180; y++) {
            BlockPos pos = new BlockPos(x, y, z);
            Block current = level.m_8055_(pos).m_60734_();
            if (oldStone(current)) {
                // In the wide part, old stone above the floor at |x| = 22 or z = 223 becomes
                // f_50016_ instead of citadel stone.
                boolean obsolete = z >= 176 && y > 160 && (Math.abs(x) == 22 || z == 223);
                put(level, pos, obsolete ? Blocks.f_50016_ : current == Blocks.f_50701_ ? WarContent.CITADEL_LUMEN.get() : stone(x, y, z));
            }
        }
        for (int x = -half; x <= half; x++) for (int y = 156; y <= 180; y++) {
            boolean floor = y <= 160;
            // With half = 9, the side walls fill |x| = 8 and 9 up to y = 176. Merlons raise them
            // to 180 on slices where z % 6 is 0 to 2.
            boolean side = Math.abs(x) >= half - 1 && y <= 176;
            boolean back = z >= 254 || z == 176 && Math.abs(x) > 12 ? y <= 178 : false;
            boolean merlon = Math.abs(x) >= half - 1 && z % 6 < 3 && y <= 180;
            boolean buttress = z % 16 <= 1 && Math.abs(x) >= half - 3 && y <= 172;
            if (floor || side || back || merlon || buttress) put(level, new BlockPos(x, y, z), stone(x, y, z));
        }
        // In each run of 16 slices, the three with z % 16 from 0 to 2 get pillars on both walls
        // from y = 177 to 184, with lumen at 182.
        if (z % 16 <= 2) for (int side : new int[] { -1, 1 }) {
            int x = side * (half - 1);
            for (int y = 177; y <= 184; y++) put(level, new BlockPos(x, y, z),
                y == 182 ? WarContent.CITADEL_LUMEN.get() : WarContent.CITADEL_THORN.get());
            if (z % 16 == 1) put(level, new BlockPos(side * (half - 2), 168, z), WarContent.CITADEL_LUMEN.get());
        }
        // Gate on slices 174 to 176: solid where |x| >= 9, and elsewhere filled above an arch
        // whose underside is at y = 181 - max(0, |x| - 4) / 2. That puts the underside at 181 in
        // the centre and at 179 at |x| = 8.
        if (z >= 174 && z <= 176) for (int x = -12; x <= 12; x++) {
            for (int y = 161; y <= 184; y++)
                if (Math.abs(x) >= 9 || y >= 181 - Math.max(0, Math.abs(x) - 4) / 2)
                    put(level, new BlockPos(x, y, z), y % 3 == 0 ? WarContent.CITADEL_THORN.get() : WarContent.CITADEL_IVORY.get());
        }
        if (z >= 176 && z % 8 == 0) {
            for (int x : new int[] { -28, 28 }) put(level, new BlockPos(x, 160, z), WarContent.CITADEL_LUMEN.get());
        }
        // The counter advances only after all writes, so if a call throws partway, the slice is
        // repeated rather than skipped.
        data.citadelSlice++;
        data.m_77762_();
    }
}
