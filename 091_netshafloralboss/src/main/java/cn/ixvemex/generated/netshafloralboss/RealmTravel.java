/*
 * Defines the three realm dimensions, their saved per-level state, gate travel between them and
 * the step-by-step build of the thorn citadel. enter() moves a player along route 0 (battlefield),
 * 1 (forest) or 2 (citadel). On the way out it saves the return point in the player's persistent
 * data, and the return trip reads it back. The first use of the citadel gate sets the arrival flag
 * in the boss level. After that, tick() lays one wall slice per tick until arenaSlice reaches 224.
 * CitadelArena then advances citadelSlice to 256, after which the gate admits players and
 * RealmSpawns spawns the boss.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class RealmTravel {
    public static final ResourceKey<Level> BATTLE = key("battlefield"), FOREST = key("ancient_forest"), BOSS = key("thorn_citadel");
    private static ResourceKey<Level> key(String n) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("netsha_floral_boss", n));
    }
    public static final class RealmData extends SavedData {
        /**
         * A new instance starts at zero and false. arenaSlice counts wall slices from 0 to 224,
         * and citadelSlice at 256 marks the citadel finished.
         */
        int arenaSlice, citadelSlice; boolean bossSpawned, arrival; int arrivalY; boolean twisted;
        int finalCacheVersion; int splendorCursor, twistCursor;
        /**
         * A missing key reads as 0 or false, and both cursors are clamped to be non-negative.
         */
        public static RealmData load(CompoundTag n) { RealmData d = new RealmData();
            d.arenaSlice = n.m_128451_("ArenaSlice"); d.citadelSlice = n.m_128451_("CitadelR24Slice");
            d.bossSpawned = n.m_128471_("BossSpawned"); d.arrival = n.m_128471_("Arrival"); d.arrivalY = n.m_128451_("ArrivalY");
            d.twisted = n.m_128471_("TwistedR36");
            d.finalCacheVersion = n.m_128451_("FinalCacheR36");
            d.splendorCursor = Math.max(0, n.m_128451_("SplendorR38"));
            d.twistCursor = Math.max(0, n.m_128451_("TwistR38"));
            return d; }
        /**
         * Keys must match those read in load, or the values reset after a restart.
         */
        @Override public CompoundTag m_7176_(CompoundTag n) { n.m_128405_("ArenaSlice", arenaSlice); n.m_128405_("CitadelR24Slice", citadelSlice);
            n.m_128379_("BossSpawned", bossSpawned); n.m_128379_("Arrival", arrival); n.m_128405_("ArrivalY", arrivalY);
            n.m_128379_("TwistedR36", twisted); n.m_128405_("FinalCacheR36", finalCacheVersion);
            n.m_128405_("SplendorR38", splendorCursor); n.m_128405_("TwistR38", twistCursor);
            return n; }
    }
    /**
     * Each level keeps its own instance under one name, so the arrival flag and arrivalY are per
     * realm.
     */
    static RealmData data(ServerLevel l) { return l.m_8895_().m_164861_(RealmData::load, RealmData::new, "netsha_realms"); }
    public static void enter(ServerPlayer p, int route) {
        ServerLevel from = p.m_284548_(); CompoundTag data = p.getPersistentData();
        long now = p.f_8924_.m_129783_().m_46467_();
        // The cooldown is compared with overworld game time and is set 60 ticks ahead when a trip
        // succeeds.
        if (data.m_128454_("NetshaGateCooldown") > now) return;
        // The citadel gate only works from the three realms.
        if (route == 2 && !from.m_46472_().equals(BATTLE) && !from.m_46472_().equals(FOREST) && !from.m_46472_().equals(BOSS)) {
            p.m_5661_(Component.m_237113_("高墙之门只能从废弃战场或远古森林进入。"), true); return; }
        ResourceKey<Level> wanted = route == 0 ? BATTLE : route == 1 ? FOREST : BOSS;
        // Using the gate from inside its own realm sends the player back where they came from
        boolean returning = from.m_46472_().equals(wanted);
        ServerLevel to;
        // If no stored dimension resolves to a loaded level, the trip falls back to the overworld.
        if (returning) { ResourceLocation returnDim = ResourceLocation.m_135820_(data.m_128461_("NetshaReturnDim" + route));
            to = returnDim == null ? p.f_8924_.m_129783_() : p.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, returnDim)); if (to == null) to = p.f_8924_.m_129783_();
            // A stored return point inside the citadel would loop, so it is redirected to the
            // battlefield.
            if (route == 2 && to.m_46472_().equals(BOSS)) to = p.f_8924_.m_129880_(BATTLE);
        }
        else to = p.f_8924_.m_129880_(wanted);
        if (to == null) { p.m_5661_(Component.m_237113_("目标维度尚未加载，请完整重启游戏。"), true); return; }
        double x, y, z;
        // The saved position is used only on a return trip that has one, and its chunk is loaded
        // before the collision test.
        if (returning && data.m_128441_("NetshaReturnX" + route)) { x = data.m_128459_("NetshaReturnX" + route); y = data.m_128459_("NetshaReturnY" + route); z = data.m_128459_("NetshaReturnZ" + route);
            BlockPos landing = BlockPos.m_274561_(x, y, z);
            to.m_46865_(landing);
            // Land on the surface if the saved spot is now obstructed
            if (!to.m_8055_(landing).m_60812_(to, landing).m_83281_() || !to.m_8055_(landing.m_7494_()).m_60812_(to, landing.m_7494_()).m_83281_()) {
                // Places the player one block above the highest motion-blocking, non-leaf block in
                // that column.
                y = to.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, landing.m_123341_(), landing.m_123343_()) + 1;
            }
        }
        else if (to.m_46472_().equals(BOSS)) {
            var citadel = data(to);
            // Setting arrival here starts the citadel build in tick(); the player must use the
            // gate again once it is done.
            if (citadel.citadelSlice < 256) { p.m_5661_(Component.m_237113_("高墙正在显现，请稍后再次右键门框。"), true); data(to).arrival = true; data(to).m_77762_(); return; }
            x = 0.5; y = 161; z = 8.5;
        }
        else if (to.m_46472_().equals(BATTLE) || to.m_46472_().equals(FOREST)) { prepareArrival(to, to.m_46472_().equals(BATTLE) ? 0 : 1); x = 0.5; y = data(to).arrivalY + 1; z = 3.5; }
        else { BlockPos global = to.m_220360_(); x = global.m_123341_() + 0.5;
            z = global.m_123343_() + 0.5; y = to.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, global.m_123341_(), global.m_123343_()) + 1; }
        // Only outbound trips save a return point, keyed by route so each gate keeps its own.
        if (!returning) { data.m_128359_("NetshaReturnDim" + route, from.m_46472_().m_135782_().toString()); data.m_128347_("NetshaReturnX" + route, p.m_20185_()); data.m_128347_("NetshaReturnY" + route, p.m_20186_()); data.m_128347_("NetshaReturnZ" + route, p.m_20189_()); }
        data.m_128356_("NetshaGateCooldown", now + 60); p.m_8127_(); p.m_8999_(to, x, y, z, p.m_146908_(), p.m_146909_()); p.m_183634_();
        // An escape counts only when the citadel gate took the player out of the boss realm and
        // they arrived alive in the target level.
        if (route == 2 && returning && from.m_46472_().equals(BOSS) && p.m_284548_() == to && !p.m_9236_().m_46472_().equals(BOSS) && p.m_6084_()) {
            NightmareEvents.recordPortalEscape(p);
        }
    }
    private static void prepareArrival(ServerLevel l, int route) {
        // Runs once per realm; the platform height is the surface at 0,0 but never below 65.
        var d = data(l); if (d.arrival) return; int y = Math.max(65, l.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0));
        d.arrivalY = y;
        // Lays an 11 by 11 floor (x -5..5, z -3..7) and clears the seven blocks above it.
        for (int x = -5; x <= 5; x++) for (int z = -3; z <= 7; z++) for (int h = 0; h <= 7; h++) l.m_7731_(new BlockPos(x, y + h, z),
            h == 0 ? Blocks.f_50222_.m_49966_() : Blocks.f_50016_.m_49966_(), 2);
        // The frame spans x -2..2 at z 0, one block above the floor.
        frame(l, new BlockPos(-2, y + 1, 0), route); d.arrival = true; d.m_77762_();
    }
    static void frame(ServerLevel l, BlockPos base, int route) {
        // Places only the border of a 5 by 6 grid and leaves the 3 by 4 opening empty.
        Block b = route == 0 ? WarContent.BATTLE_FRAME.get() : route == 1 ? WarContent.FOREST_FRAME.get() : WarContent.BOSS_FRAME.get();
        for (int x = 0; x < 5; x++) for (int y = 0; y < 6; y++) if (x == 0 || x == 4 || y == 0 || y == 5)
            l.m_7731_(base.m_7918_(x, y, 0), b.m_49966_(), 2);
    }
    @SubscribeEvent public static void clonePlayer(PlayerEvent.Clone e) {
        CompoundTag from = e.getOriginal().getPersistentData(), to = e.getEntity().getPersistentData();
        // Carries every return point and the bell flag over to the new player object on respawn,
        // so gates still lead home.
        for (String key : from.m_128431_()) if (key.startsWith("NetshaReturn") || key.equals("NetshaBellReady")) to.m_128365_(key, from.m_128423_(key).m_6426_());
    }
    @SubscribeEvent public static void tick(net.minecraftforge.event.TickEvent.ServerTickEvent e) {
        if (e.phase != net.minecraftforge.event.TickEvent.Phase.END) return; ServerLevel l = e.getServer().m_129880_(BOSS); if (l == null) return;
        var d = data(l);
        // Once the citadel is finished, the cache upgrade runs while finalCacheVersion is below 1,
        // then the splendor logic runs every tick.
        if (d.citadelSlice >= 256) {
            if (d.finalCacheVersion < 1) FinalCacheUpgrade.update(l, d);
            CitadelSplendor.tick(l, d);
        }
        // In this phase the arena upgrade replaces wall building until citadelSlice reaches 256.
        if (d.arenaSlice >= 224 && d.citadelSlice < 256) { CitadelArena.upgradeSlice(l, d); return; }
        // Build one z-slice of the citadel wall per tick
        if (!d.arrival || d.arenaSlice >= 224) return; int z = d.arenaSlice; boolean arena = z >= 176; int half = arena ? 22 : 5;
        for (int x = -half; x <= half; x++) for (int y = 64; y <= 164; y++) {
            // All columns are solid up to 160. The edge columns rise to 162, and to 164 where z %
            // 4 < 2: z 8 gets the tall merlon, z 10 does not.
            boolean wall = y <= 160 || Math.abs(x) == half && (y <= 162 || z % 4 < 2 && y <= 164);
            if (!wall) continue; Block stone = y == 160 ? Blocks.f_152555_ : (x + z + y) % 13 == 0 ? Blocks.f_152594_ : Blocks.f_152589_;
            l.m_7731_(new BlockPos(x, y, z), stone.m_49966_(), 2);
        }
        // The tower offset is 0..10, taken from the floorMod of m_7328_. With offset 3, the towers
        // cover z 43..57 and 108..122.
        int offset = Math.floorMod(l.m_7328_(), 11); boolean tower = z >= 40 + offset && z <= 54 + offset || z >= 105 + offset && z <= 119 + offset;
        if (tower) for (int x = -5; x <= 5; x++) for (int y = 161; y <= 169; y++) {
            // End walls leave a doorway three blocks wide (|x| <= 1) up to y 164.
            boolean end = z == 40 + offset || z == 54 + offset || z == 105 + offset || z == 119 + offset;
            if (y == 169 || Math.abs(x) == 5 || end && (Math.abs(x) > 1 || y > 164)) l.m_7731_(new BlockPos(x, y, z), Blocks.f_152559_.m_49966_(), 2);
        }
        // A chest sits in the middle slice of each tower. The second tower's chest gets the
        // final-cache loot and sets the version, so the later upgrade skips it.
        if (z == 47 + offset || z == 112 + offset) { BlockPos chest = new BlockPos(3, 161, z); l.m_7731_(chest, Blocks.f_50087_.m_49966_(), 2);
            String table = z == 112 + offset ? "chests/citadel_final_cache" : "chests/war_cache"; if (z == 112 + offset) d.finalCacheVersion = 1;
            net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity.m_222766_(l, l.f_46441_, chest, new ResourceLocation("netsha_floral_boss", table)); }
        // Every 16th slice gets a block at x -4 and x 4 on the walkway.
        if (z % 16 == 0) for (int x : new int[]{-4, 4}) l.m_7731_(new BlockPos(x, 161, z), Blocks.f_50701_.m_49966_(), 2);
        // After slice 223 the citadel gate frame goes up at z 3 and the arena's far end is sealed
        // at z 223.
        ++d.arenaSlice; d.m_77762_(); if (d.arenaSlice == 224) { frame(l, new BlockPos(-2, 161, 3), 2);
            for (int x = -22; x <= 22; x++) for (int y = 161; y <= 163; y++) l.m_7731_(new BlockPos(x, y, 223), Blocks.f_152589_.m_49966_(), 2); }
    }
}
