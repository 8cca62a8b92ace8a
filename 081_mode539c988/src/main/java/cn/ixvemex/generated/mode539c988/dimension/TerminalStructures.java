/*
 * Generates and maintains structures on a flat white floor in 112-block cells around a player,
 * recording progress in TerminalWorldData so that each cell, rail column and rail site is handled
 * once. aroundPlayer runs three passes over the 3x3 cells around the player: it places a
 * seed-chosen structure per cell, then lays a north-south line through each generated cell, then
 * decorates recorded rail sites. After that it extends the track at x=0 toward the boss arena.
 * ensureLobby and ensureBossArena are one-shot builders guarded by flags in the same data object.
 */
package cn.ixvemex.generated.mode539c988.dimension;

import cn.ixvemex.generated.mode539c988.dilemma.DilemmaStructures;
import cn.ixvemex.generated.mode539c988.dilemma.DilemmaVariant;
import cn.ixvemex.generated.mode539c988.dilemma.DilemmaWorldData;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.RailShape;

public final class TerminalStructures {
    /**
     * Side length of a cell in blocks; a cell's centre is index*112+56, e.g. cell (1,-1) is
     * centred at (168,-56).
     */
    private static final int CELL = 112;

    private TerminalStructures() {}

    /**
     * lobbyBuilt is set even when the origin floor is no longer untouched, so the station is tried
     * only once. The return portal is retried on every call until installLobbyReturnPortal returns
     * true.
     */
    public static void ensureLobby(ServerLevel level, TerminalWorldData data) {
        if (!data.lobbyBuilt) {
            if (isOriginalWhiteFloor(level, 0, 0)) {
                station(level, 0, 0, true);
                // Registering the site lets the decoration pass in aroundPlayer re-lay this
                // 35-block track later; put skips blocks that already match.
                data.railSites.add(new TerminalWorldData.RailSite(0, 0, true, 35));
            }
            data.lobbyBuilt = true;
            data.setDirty();
        }
        if (!data.returnPortalBuilt && PortalMechanics.installLobbyReturnPortal(level)) {
            data.returnPortalBuilt = true;
            data.setDirty();
        }
    }

    public static void aroundPlayer(ServerLevel level, TerminalWorldData data, BlockPos position) {
        // floorDiv keeps negative coordinates in the right cell: x=-1 gives cell -1, not 0.
        int cx = Math.floorDiv(position.getX(), CELL);
        int cz = Math.floorDiv(position.getZ(), CELL);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            int ix = cx + dx, iz = cz + dz;
            long key = TerminalWorldData.cellKey(ix, iz);
            if (data.generatedCells.contains(key)) continue;
            // The per-cell seed comes only from the world seed and the cell index, so a cell gets
            // the same choice, and the same city layout, whatever order cells are visited in.
            Random random = new Random(level.getSeed() ^ ((long) ix * 341873128712L) ^ ((long) iz * 132897987541L));
            // 9 builds a dilemma scenario, 8 a city, 6-7 a station, 3-5 a plain track; 0-2 build
            // nothing, but the cell is still marked generated.
            int choice = random.nextInt(10);
            int x = ix * CELL + 56, z = iz * CELL + 56;
            int ddx = x - position.getX(), ddz = z - position.getZ();
            // Cells whose centre is closer than 34 or farther than 125 blocks are left unmarked
            // for a later call; standing on a cell centre gives distance 0, so that cell waits
            // until the player moves away.
            if (ddx * ddx + ddz * ddz > (125 * 125) || ddx * ddx + ddz * ddz < (34 * 34)) continue;
            // Half-size of the square that must be loaded and free for this choice.
            int radius = choice == 9 ? 38 : choice == 8 ? 36 : (choice >= 6 ? 39 : 42);
            // Unloaded cells are skipped without marking and retried on a later call.
            if (!loadedSquare(level, x, z, radius)) continue;
            // Cells (-1,2) and (0,2) span x -112..111 and z 224..335, which holds the arena
            // ensureBossArena builds around (0,256). They are marked generated without building
            // anything there.
            boolean reservedBossCell = iz == 2 && (ix == -1 || ix == 0);
            // A cell that fails freeSquare is still marked generated, so an occupied cell is not
            // tested again.
            if (reservedBossCell || freeSquare(level, x, z, radius)) {
                if (!reservedBossCell) {
                    if (choice == 9) {
                        DilemmaWorldData dilemmas = DilemmaWorldData.get(level);
                        // The site is 22 blocks east of the cell centre at y=1, facing south. The
                        // variant comes from level.random, not from the cell's seeded random.
                        DilemmaWorldData.Scenario request = new DilemmaWorldData.Scenario(new BlockPos(x + 22, 1, z), Direction.SOUTH.get2DDataValue(), DilemmaVariant.random(level.random));
                        DilemmaWorldData.Scenario ready = DilemmaStructures.resolveSite(level, request, true);
                        // When resolveSite returns null the cell stays unmarked, so a later call
                        // tries it again, possibly with a different variant.
                        if (ready == null) continue;
                        DilemmaStructures.build(level, ready);
                        dilemmas.scenarios.add(ready);
                        dilemmas.setDirty();
                    }
                    else if (choice == 8) { city(level, x, z, random); data.railSites.add(new TerminalWorldData.RailSite(x, z, true, 30)); }
                    else if (choice >= 6) { station(level, x, z, false); data.railSites.add(new TerminalWorldData.RailSite(x, z, true, 35)); }
                    else if (choice >= 3) { rail(level, x, z, true, 38); data.railSites.add(new TerminalWorldData.RailSite(x, z, true, 38)); }
                }
                data.generatedCells.add(key); data.setDirty();
            }
            else { data.generatedCells.add(key); data.setDirty(); }
        }
        // Every generated cell, including empty and occupied ones, gets a column line; radius 57
        // covers the track's ±56 span.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            int ix = cx + dx, iz = cz + dz;
            long key = TerminalWorldData.cellKey(ix, iz);
            if (!data.generatedCells.contains(key)) continue;
            int x = ix * CELL + 56, z = iz * CELL + 56;
            if (!loadedSquare(level, x, z, 57)) continue;
            // New cells are added to both railCells and normalizedRailCells. Cells that already
            // have rail but are not yet normalized get removeLegacyCrossings once.
            if (!data.railCells.contains(key)) { railNetworkCell(level, ix, iz); data.railCells.add(key); data.normalizedRailCells.add(key); data.setDirty(); }
            else if (!data.normalizedRailCells.contains(key)) { removeLegacyCrossings(level, data, ix, iz); data.normalizedRailCells.add(key); data.setDirty(); }
        }
        // siteKey applies cellKey to block coordinates rather than cell indices, so sites at the
        // same block share one key.
        for (TerminalWorldData.RailSite site : data.railSites) {
            long siteKey = TerminalWorldData.cellKey(site.x(), site.z());
            if (data.decoratedRailSites.contains(siteKey)) continue;
            int ddx = site.x() - position.getX(), ddz = site.z() - position.getZ();
            if (ddx * ddx + ddz * ddz > (140 * 140) || !loadedSquare(level, site.x(), site.z(), site.halfLength() + 8)) continue;
            rail(level, site.x(), site.z(), site.alongZ(), site.halfLength());
            data.decoratedRailSites.add(siteKey); data.setDirty();
        }
        // Not tracked in the data, so it runs on every call; put and safeTrack make repeat runs
        // write only blocks that differ.
        bossApproach(level, position);
    }

    /**
     * >>4 floors negative coordinates to chunk indices, e.g. x=56 with radius 42 checks chunks
     * 0..6 on that axis.
     */
    private static boolean loadedSquare(ServerLevel level, int x, int z, int radius) {
        for (int cx = (x - radius) >> 4; cx <= (x + radius) >> 4; cx++)
            for (int cz = (z - radius) >> 4; cz <= (z + radius) >> 4; cz++)
                if (!level.hasChunkAt(new BlockPos(cx << 4, 1, cz << 4))) return false;
        return true;
    }

    /**
     * An untouched floor means white concrete at y=-1 and air at y=1.
     */
    private static boolean isOriginalWhiteFloor(ServerLevel level, int x, int z) {
        return level.getBlockState(new BlockPos(x, -1, z)).is(Blocks.WHITE_CONCRETE) && level.getBlockState(new BlockPos(x, 1, z)).isAir();
    }

    /**
     * Samples every 4 blocks and also needs air at y=5. The centre is checked separately because
     * the grid can step over it: with radius 42 the samples go -42, -38 … -2, 2.
     */
    private static boolean freeSquare(ServerLevel level, int x, int z, int radius) {
        for (int u = -radius; u <= radius; u += 4) for (int v = -radius; v <= radius; v += 4) {
            if (!isOriginalWhiteFloor(level, x + u, z + v)) return false;
            if (!level.getBlockState(new BlockPos(x + u, 5, z + v)).isAir()) return false;
        }
        return isOriginalWhiteFloor(level, x, z);
    }

    /**
     * Skips writes when the state already matches; flag 2 sends the change to clients without the
     * neighbour-update flag.
     */
    private static void put(ServerLevel level, int x, int y, int z, BlockState state) {
        BlockPos pos = new BlockPos(x, y, z);
        if (!level.getBlockState(pos).equals(state)) level.setBlock(pos, state, 2);
    }

    /**
     * Never overwrites an existing block, so decorations don't cut into buildings or other track.
     */
    private static void putIfAir(ServerLevel level, int x, int y, int z, BlockState state) {
        BlockPos pos = new BlockPos(x, y, z);
        if (level.getBlockState(pos).isAir()) level.setBlock(pos, state, 2);
    }

    /**
     * Lays 2*half+1 rails centred on (x,z). floorMod keeps spacing even for negative t. With
     * half=35, poles go at t=-28,-14,0,14,28, signals at -27,-7,13,33 and levers at -31,-3,25.
     */
    private static void rail(ServerLevel level, int x, int z, boolean alongZ, int half) {
        RailShape shape = alongZ ? RailShape.NORTH_SOUTH : RailShape.EAST_WEST;
        for (int t = -half; t <= half; t++) {
            int atX = x + (alongZ ? 0 : t), atZ = z + (alongZ ? t : 0);
            ballast(level, atX, atZ);
            put(level, atX, 1, atZ, Blocks.RAIL.defaultBlockState().setValue(RailBlock.SHAPE, shape));
            if (t % 6 == 0) for (int side : new int[]{-1, 1}) {
                put(level, atX + (alongZ ? side : 0), 0, atZ + (alongZ ? 0 : side), Blocks.POLISHED_ANDESITE.defaultBlockState());
            }
            if (Math.floorMod(t, 14) == 0) { catenaryPole(level, atX, atZ, alongZ, 1); catenaryPole(level, atX, atZ, alongZ, -1); }
            if (Math.floorMod(t + 7, 20) == 0) signalPair(level, atX, atZ, alongZ);
            if (Math.floorMod(t + 3, 28) == 0) switchLever(level, atX, atZ, alongZ);
        }
    }

    /**
     * Light gray concrete under the rail marks generated track; removeGeneratedHorizontal and
     * restoreNorthSouth rely on it.
     */
    private static void ballast(ServerLevel level, int x, int z) {
        put(level, x, -1, z, Blocks.STONE_BRICKS.defaultBlockState());
        put(level, x, 0, z, Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState());
        for (int side : new int[]{-1, 1}) { put(level, x + side, -1, z, Blocks.STONE_BRICKS.defaultBlockState()); put(level, x + side, 0, z, Blocks.POLISHED_ANDESITE.defaultBlockState()); }
    }

    /**
     * The pole stands 3 blocks to the given side with an iron-bar arm at y=5 running across the
     * track. Chains fill y=4 from 2 blocks before the track centre to 2 after.
     */
    private static void catenaryPole(ServerLevel level, int x, int z, boolean alongZ, int side) {
        int baseX = x + (alongZ ? side * 3 : 0), baseZ = z + (alongZ ? 0 : side * 3);
        for (int y = 0; y <= 5; y++) putIfAir(level, baseX, y, baseZ, Blocks.GRAY_CONCRETE.defaultBlockState());
        if (alongZ) for (int dx = -2; dx <= 2; dx++) putIfAir(level, baseX + dx, 5, baseZ, Blocks.IRON_BARS.defaultBlockState());
        else for (int dz = -2; dz <= 2; dz++) putIfAir(level, baseX, 5, baseZ + dz, Blocks.IRON_BARS.defaultBlockState());
        if (alongZ) { for (int dx = -2; dx <= 0; dx++) putIfAir(level, x + dx, 4, z, Blocks.CHAIN.defaultBlockState()); for (int dx = 0; dx <= 2; dx++) putIfAir(level, x + dx, 4, z, Blocks.CHAIN.defaultBlockState()); }
        else { for (int dz = -2; dz <= 0; dz++) putIfAir(level, x, 4, z + dz, Blocks.CHAIN.defaultBlockState()); for (int dz = 0; dz <= 2; dz++) putIfAir(level, x, 4, z + dz, Blocks.CHAIN.defaultBlockState()); }
    }

    private static void signalPair(ServerLevel level, int x, int z, boolean alongZ) { signalMast(level, x, z, alongZ, 1); signalMast(level, x, z, alongZ, -1); }
    /**
     * The lamp stands 2 blocks to the side, with green and red panes one block toward negative Z
     * (or X) at y=4 and y=5.
     */
    private static void signalMast(ServerLevel level, int x, int z, boolean alongZ, int side) {
        int sx = x + (alongZ ? side * 2 : 0), sz = z + (alongZ ? 0 : side * 2);
        for (int y = 0; y <= 3; y++) putIfAir(level, sx, y, sz, Blocks.POLISHED_ANDESITE.defaultBlockState());
        putIfAir(level, sx, 4, sz, Blocks.SEA_LANTERN.defaultBlockState());
        if (alongZ) { putIfAir(level, sx, 4, sz - 1, Blocks.GREEN_STAINED_GLASS_PANE.defaultBlockState()); putIfAir(level, sx, 5, sz - 1, Blocks.RED_STAINED_GLASS_PANE.defaultBlockState()); }
        else { putIfAir(level, sx - 1, 4, sz, Blocks.GREEN_STAINED_GLASS_PANE.defaultBlockState()); putIfAir(level, sx - 1, 5, sz, Blocks.RED_STAINED_GLASS_PANE.defaultBlockState()); }
    }
    /**
     * Places a floor lever on a pedestal 2 blocks to the positive side.
     */
    private static void switchLever(ServerLevel level, int x, int z, boolean alongZ) {
        int lx = x + (alongZ ? 2 : 0), lz = z + (alongZ ? 0 : 2);
        putIfAir(level, lx, 0, lz, Blocks.POLISHED_ANDESITE.defaultBlockState());
        putIfAir(level, lx, 1, lz, Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACE, AttachFace.FLOOR).setValue(LeverBlock.FACING, alongZ ? Direction.EAST : Direction.SOUTH));
    }

    /**
     * Returns early unless y=1 is air or plain rail, so stations, buildings and other blocks are
     * not replaced. Spacing uses the absolute x+z, so poles line up across cells: on x=56, poles
     * fall where z ≡ 8 mod 16.
     */
    private static void safeTrack(ServerLevel level, int x, int z, RailShape shape) {
        BlockPos at = new BlockPos(x, 1, z);
        if (!level.getBlockState(at).isAir() && !level.getBlockState(at).is(Blocks.RAIL)) return;
        ballast(level, x, z);
        BlockState railState = Blocks.RAIL.defaultBlockState().setValue(RailBlock.SHAPE, shape);
        if (!level.getBlockState(at).equals(railState)) put(level, x, 1, z, railState);
        if (Math.floorMod(z + x, 16) == 0) {
            boolean alongZ = shape == RailShape.NORTH_SOUTH;
            catenaryPole(level, x, z, alongZ, 1); catenaryPole(level, x, z, alongZ, -1);
        }
        if (Math.floorMod(z + x, 24) == 0) signalPair(level, x, z, shape == RailShape.NORTH_SOUTH);
    }

    /**
     * The line runs from the cell's low edge to its high edge. The next cell's line starts at the
     * same z, so lines in one column join.
     */
    private static void railNetworkCell(ServerLevel level, int ix, int iz) {
        int x = ix * CELL + 56, z = iz * CELL + 56;
        for (int dz = -56; dz <= 56; dz++) safeTrack(level, x, z + dz, RailShape.NORTH_SOUTH);
    }

    /**
     * Clears generated east-west rail along the row z+48, except at the centre. For each along-Z
     * site within 10 blocks of the centre, it clears the join row between the two x positions and
     * turns both ends north-south. The join row is site z + min(half,35), e.g. site z+35 for a
     * half of 35. If that reaches z+42 or beyond, it uses site z - min(half,30) instead.
     */
    private static void removeLegacyCrossings(ServerLevel level, TerminalWorldData data, int ix, int iz) {
        int x = ix * CELL + 56, z = iz * CELL + 56;
        for (int dx = -56; dx <= 56; dx++) if (dx != 0) removeGeneratedHorizontal(level, x + dx, z + 48);
        for (TerminalWorldData.RailSite site : data.railSites) {
            if (!site.alongZ() || Math.abs(site.x() - x) > 10 || Math.abs(site.z() - z) > 10) continue;
            int joinZ = site.z() + Math.min(site.halfLength(), 35);
            if (joinZ >= z + 42) joinZ = site.z() - Math.min(site.halfLength(), 30);
            for (int xx = Math.min(site.x(), x); xx <= Math.max(site.x(), x); xx++) if (xx != site.x() && xx != x) removeGeneratedHorizontal(level, xx, joinZ);
            restoreNorthSouth(level, site.x(), joinZ);
            restoreNorthSouth(level, x, joinZ);
        }
        safeTrack(level, x, z + 48, RailShape.NORTH_SOUTH);
    }

    /**
     * Removes the rail and puts white concrete back at y=0.
     */
    private static void removeGeneratedHorizontal(ServerLevel level, int x, int z) {
        BlockPos at = new BlockPos(x, 1, z);
        BlockState rail = level.getBlockState(at);
        if (!rail.is(Blocks.RAIL) || rail.getValue(RailBlock.SHAPE) != RailShape.EAST_WEST) return;
        // Only rails laid on generated ballast are removed.
        BlockPos ballast = at.below();
        if (!level.getBlockState(ballast).is(Blocks.LIGHT_GRAY_CONCRETE)) return;
        put(level, x, 1, z, Blocks.AIR.defaultBlockState());
        put(level, x, 0, z, Blocks.WHITE_CONCRETE.defaultBlockState());
    }

    /**
     * Only generated east-west rail is converted; safeTrack accepts the spot because it holds
     * rail.
     */
    private static void restoreNorthSouth(ServerLevel level, int x, int z) {
        BlockPos at = new BlockPos(x, 1, z);
        BlockState state = level.getBlockState(at);
        if (state.is(Blocks.RAIL) && state.getValue(RailBlock.SHAPE) == RailShape.EAST_WEST && level.getBlockState(at.below()).is(Blocks.LIGHT_GRAY_CONCRETE)) safeTrack(level, x, z, RailShape.NORTH_SOUTH);
    }

    /**
     * Active for |x|≤100 and z in -60..330; lays x=0 track from max(36,z-42) to min(255,z+42). At
     * z=100 that is 58..142; at z=-60 the range 36..-18 is empty.
     */
    private static void bossApproach(ServerLevel level, BlockPos playerPos) {
        if (Math.abs(playerPos.getX()) <= 100 && playerPos.getZ() >= -60 && playerPos.getZ() <= 330) {
        int from = Math.max(36, playerPos.getZ() - 42), to = Math.min(255, playerPos.getZ() + 42);
        for (int z = from; z <= to; z++) { BlockPos at = new BlockPos(0, 1, z); if (level.hasChunkAt(at)) safeTrack(level, 0, z, RailShape.NORTH_SOUTH); }
        }
    }

    /**
     * Returns false while the area is unloaded, so the caller can retry. Builds a 21x21
     * smooth-stone floor centred on (0,256) and four 6-high corner pillars topped by lanterns.
     */
    public static boolean ensureBossArena(ServerLevel level, TerminalWorldData data) {
        if (data.bossArenaBuilt) return true;
        if (!loadedSquare(level, 0, 256, 42)) return false;
        for (int x = -10; x <= 10; x++) for (int z = 246; z <= 266; z++) put(level, x, 0, z, Blocks.SMOOTH_STONE.defaultBlockState());
        for (int x : new int[]{-11, 11}) for (int z : new int[]{245, 267}) {
            for (int y = 1; y <= 6; y++) put(level, x, y, z, Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState());
            put(level, x, 7, z, Blocks.SEA_LANTERN.defaultBlockState());
        }
        data.bossArenaBuilt = true; data.setDirty();
        return true;
    }

    /**
     * Two platforms 3..9 blocks out over dz ±18 with a yellow edge, pillars, and a roof at y=7 lit
     * where dz is a multiple of 7. Each side's mast ends up 4 blocks out at z-20. The lobby
     * variant puts a quartz square with a centre lantern at y=0.
     */
    private static void station(ServerLevel level, int x, int z, boolean lobby) {
        rail(level, x, z, true, 35);
        for (int side : new int[]{-1, 1}) {
            for (int dz = -18; dz <= 18; dz++) for (int dx = 3; dx <= 9; dx++) {
                int xx = x + side * dx; put(level, xx, 0, z + dz, Blocks.SMOOTH_STONE.defaultBlockState());
                if (dx == 3) put(level, xx, 1, z + dz, Blocks.YELLOW_CONCRETE.defaultBlockState());
            }
            for (int dz : new int[]{-17, 17}) for (int dx : new int[]{4, 9}) for (int y = 1; y <= 6; y++) put(level, x + side * dx, y, z + dz, Blocks.GRAY_CONCRETE.defaultBlockState());
            for (int dz = -19; dz <= 19; dz++) for (int dx = 3; dx <= 10; dx++) {
                put(level, x + side * dx, 7, z + dz, (dz % 7 == 0 && dx == 6) ? Blocks.SEA_LANTERN.defaultBlockState() : Blocks.WHITE_CONCRETE.defaultBlockState());
            }
            for (int dz : new int[]{-8, 8}) put(level, x + side * 7, 1, z + dz, Blocks.SMOOTH_STONE_SLAB.defaultBlockState());
            signalMast(level, x + side * 2, z - 20, true, side);
            switchLever(level, x + side * 5, z + 15, true);
        }
        if (lobby) for (int xx = -2; xx <= 2; xx++) for (int zz = -2; zz <= 2; zz++) put(level, x + xx, 0, z + zz, Blocks.QUARTZ_BLOCK.defaultBlockState());
        if (lobby) put(level, x, 0, z, Blocks.SEA_LANTERN.defaultBlockState());
    }

    /**
     * Two crossing roads 9 wide and 65 long, sixteen buildings on the ±12/±27 grid, a 61-rail
     * track along Z, and eight lamp posts at x±6.
     */
    private static void city(ServerLevel level, int x, int z, Random random) {
        for (int dx = -4; dx <= 4; dx++) for (int dz = -32; dz <= 32; dz++) put(level, x + dx, 0, z + dz, Blocks.GRAY_CONCRETE.defaultBlockState());
        for (int dz = -4; dz <= 4; dz++) for (int dx = -32; dx <= 32; dx++) put(level, x + dx, 0, z + dz, Blocks.GRAY_CONCRETE.defaultBlockState());
        for (int col : new int[]{-27, -12, 12, 27}) for (int row : new int[]{-27, -12, 12, 27}) {
            // Heights range from 7 to 17; random calls come in a fixed order after the cell
            // choice, so the layout repeats for the same seed.
            int height = 7 + random.nextInt(11); building(level, x + col, z + row, height, random.nextBoolean());
        }
        rail(level, x, z, true, 30);
        for (int dx : new int[]{-6, 6}) for (int dz : new int[]{-26, -10, 10, 26}) { for (int y = 1; y <= 5; y++) put(level, x + dx, y, z + dz, Blocks.POLISHED_ANDESITE.defaultBlockState()); put(level, x + dx, 6, z + dz, Blocks.SEA_LANTERN.defaultBlockState()); }
    }

    /**
     * Builds a hollow 9x9 box from y=0 to height. Windows sit where the coordinate along the wall
     * is -3, 0 or 3, for 2<y<height-1 and y not a multiple of 3: height 10 gives rows 4, 5, 7 and
     * 8.
     */
    private static void building(ServerLevel level, int cx, int cz, int height, boolean hasDoor) {
        int hx = 4, hz = 4;
        for (int y = 0; y <= height; y++) for (int dx = -hx; dx <= hx; dx++) for (int dz = -hz; dz <= hz; dz++) {
            boolean surface = y == 0 || y == height || Math.abs(dx) == hx || Math.abs(dz) == hz;
            if (surface) {
                boolean window = y > 2 && y < height - 1 && y % 3 != 0 && (Math.abs(dx) == hx && dz % 3 == 0 || Math.abs(dz) == hz && dx % 3 == 0);
                put(level, cx + dx, y, cz + dz, window ? Blocks.LIGHT_GRAY_STAINED_GLASS.defaultBlockState() : Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState());
            }
        }
        // Cuts a two-high doorway in the north wall and hangs a lantern inside below the roof.
        if (hasDoor) { put(level, cx, 1, cz - hz, Blocks.AIR.defaultBlockState()); put(level, cx, 2, cz - hz, Blocks.AIR.defaultBlockState()); put(level, cx, height - 1, cz, Blocks.SEA_LANTERN.defaultBlockState()); }
    }
}
