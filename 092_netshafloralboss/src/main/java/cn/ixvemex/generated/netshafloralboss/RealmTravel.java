/*
 * Moves players between their current dimension and three dimensions in the mod's namespace
 * through gate frames, and builds the landing platforms and the walled citadel those gates lead
 * to. enter picks a destination from a route number and saves a per-route return point in the
 * player's persistent data. When the player uses the same route from inside that destination,
 * enter sends them back to the saved point. Each level keeps its own RealmData. In the boss level
 * that data is the build cursor: tick lays one corridor slice per server tick after a first entry
 * attempt, then hands over to CitadelArena, FinalCacheUpgrade and CitadelSplendor.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class RealmTravel {
    /**
     * Route 0 leads here, route 1 leads to FOREST, and any other route number leads to BOSS.
     */
    public static final ResourceKey<Level> BATTLE = key("battlefield");
    public static final ResourceKey<Level> FOREST = key("ancient_forest");
    public static final ResourceKey<Level> BOSS = key("thorn_citadel");

    private static ResourceKey<Level> key(String id) {
        return ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation("netsha_floral_boss", id));
    }

    /**
     * Saved state kept per level. In BATTLE and FOREST the code shown reads arrival and arrivalY.
     * In the boss level, arrival means a player has asked to enter, which starts the citadel
     * build.
     */
    public static final class RealmData extends SavedData {
        /**
         * Next corridor z-slice for tick to build; 224 means the corridor is finished and the
         * arena upgrade begins.
         */
        int arenaSlice;
        /**
         * Progress of CitadelArena.upgradeSlice; at 256 or more the citadel counts as ready, and
         * enter requires that before letting anyone into BOSS.
         */
        int citadelSlice;
        boolean bossSpawned;
        boolean arrival;
        int arrivalY;
        boolean twisted;
        int finalCacheVersion;
        int splendorCursor;
        int twistCursor;

        /**
         * Reads the keys written by m_7176_, whose names differ from the field names and must stay
         * in sync with them. A missing key reads as 0 or false, so a fresh tag gives an unbuilt
         * state. Negative cursor values are clamped to 0.
         */
        public static RealmData load(CompoundTag tag) {
            RealmData data = new RealmData();
            data.arenaSlice = tag.m_128451_("ArenaSlice");
            data.citadelSlice = tag.m_128451_("CitadelR24Slice");
            data.bossSpawned = tag.m_128471_("BossSpawned");
            data.arrival = tag.m_128471_("Arrival");
            data.arrivalY = tag.m_128451_("ArrivalY");
            data.twisted = tag.m_128471_("TwistedR36");
            data.finalCacheVersion = tag.m_128451_("FinalCacheR36");
            data.splendorCursor = Math.max(0, tag.m_128451_("SplendorR38"));
            data.twistCursor = Math.max(0, tag.m_128451_("TwistR38"));
            return data;
        }

        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128405_("ArenaSlice", arenaSlice);
            tag.m_128405_("CitadelR24Slice", citadelSlice);
            tag.m_128379_("BossSpawned", bossSpawned);
            tag.m_128379_("Arrival", arrival);
            tag.m_128405_("ArrivalY", arrivalY);
            tag.m_128379_("TwistedR36", twisted);
            tag.m_128405_("FinalCacheR36", finalCacheVersion);
            tag.m_128405_("SplendorR38", splendorCursor);
            tag.m_128405_("TwistR38", twistCursor);
            return tag;
        }
    }

    /**
     * Gets this level's own RealmData under the id netsha_realms, creating an empty one when none
     * is saved.
     */
    static RealmData data(ServerLevel level) {
        return level.m_8895_().m_164861_(RealmData::load, RealmData::new, "netsha_realms");
    }

    public static void enter(ServerPlayer player, int route) {
        ServerLevel from = player.m_284548_();
        CompoundTag tag = player.getPersistentData();
        long now = player.f_8924_.m_129783_().m_46467_();
        if (VoidEnding.bound(player)) {
            player.m_5661_(ModText.component("永恒之外，再无去处。"), true); return;
        }
        if (HiddenEncounter.locked(player)) {
            player.m_5661_(ModText.component("回去的路已断。她正在等你。"), true); return;
        }
        // Presses within 60 game ticks of the last successful teleport are ignored without a
        // message.
        if (tag.m_128454_("NetshaGateCooldown") > now) return;
        // Route 2 works only from the three realm dimensions, so the citadel cannot be reached
        // from anywhere else.
        if (route == 2 && !from.m_46472_().equals(BATTLE) && !from.m_46472_().equals(FOREST) && !from.m_46472_().equals(BOSS)) {
            player.m_5661_(ModText.component("高墙之门只能从废弃战场或远古森林进入。"), true); return;
        }
        ResourceKey<Level> wanted = route == 0 ? BATTLE : route == 1 ? FOREST : BOSS;
        boolean returning = from.m_46472_().equals(wanted);
        ServerLevel target;
        if (returning) {
            // An unparseable stored id, or one naming a level that is not loaded, falls back to
            // the overworld.
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("NetshaReturnDim" + route));
            target = id == null ? player.f_8924_.m_129783_() :
                    player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
            if (target == null) target = player.f_8924_.m_129783_();
            // Leaving the citadel by route 2 never lands back inside it; a stored BOSS return
            // point is redirected to BATTLE.
            if (route == 2 && target.m_46472_().equals(BOSS)) target = player.f_8924_.m_129880_(BATTLE);
        } else {
            target = player.f_8924_.m_129880_(wanted);
        }
        if (target == null) {
            player.m_5661_(ModText.component("目标维度尚未加载，请完整重启游戏。"), true);
            return;
        }
        double x, y, z;
        if (returning && tag.m_128441_("NetshaReturnX" + route)) {
            x = tag.m_128459_("NetshaReturnX" + route);
            y = tag.m_128459_("NetshaReturnY" + route);
            z = tag.m_128459_("NetshaReturnZ" + route);
            BlockPos q = BlockPos.m_274561_(x, y, z);
            // The chunk is loaded first so the collision checks below read real blocks at the
            // saved spot.
            target.m_46865_(q);
            // If the feet or head block now has collision, only the height is replaced, by the top
            // of that heightmap column plus one; the saved x and z are kept.
            if (!target.m_8055_(q).m_60812_(target, q).m_83281_() || !target.m_8055_(q.m_7494_()).m_60812_(target, q.m_7494_()).m_83281_()) {
                y = target.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, q.m_123341_(), q.m_123343_()) + 1;
            }
        } else if (target.m_46472_().equals(BOSS)) {
            // Until the citadel reaches 256 the trip is refused and no cooldown is set. Setting
            // arrival here is what makes tick start laying the corridor.
            if (data(target).citadelSlice < 256) {
                player.m_5661_(ModText.component("高墙正在显现，请稍后再次右键门框。"), true);
                data(target).arrival = true; data(target).m_77762_(); return;
            }
            x = 0.5; y = 161; z = 8.5;
        } else if (target.m_46472_().equals(BATTLE) || target.m_46472_().equals(FOREST)) {
            // Builds the landing platform on first use, then places the player one block above its
            // floor, in front of the frame.
            prepareArrival(target, target.m_46472_().equals(BATTLE) ? 0 : 1);
            x = 0.5; y = data(target).arrivalY + 1; z = 3.5;
        } else {
            // A return to a level with no saved coordinates lands on top of the world spawn
            // column.
            BlockPos q = target.m_220360_();
            x = q.m_123341_() + 0.5; z = q.m_123343_() + 0.5;
            y = target.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, q.m_123341_(), q.m_123343_()) + 1;
        }
        // Only outgoing trips record a return point, so a round trip ends where it began. Each
        // route has its own keys, so nested trips unwind one route at a time.
        if (!returning) {
            tag.m_128359_("NetshaReturnDim" + route, from.m_46472_().m_135782_().toString());
            tag.m_128347_("NetshaReturnX" + route, player.m_20185_());
            tag.m_128347_("NetshaReturnY" + route, player.m_20186_());
            tag.m_128347_("NetshaReturnZ" + route, player.m_20189_());
        }
        tag.m_128356_("NetshaGateCooldown", now + 60L);
        player.m_8127_();
        player.m_8999_(target, x, y, z, player.m_146908_(), player.m_146909_());
        player.m_183634_();
        // Reported only when route 2 really took a living player out of BOSS into the intended
        // level.
        if (route == 2 && returning && from.m_46472_().equals(BOSS)
                && player.m_284548_() == target && !player.m_9236_().m_46472_().equals(BOSS)
                && player.m_6084_()) NightmareEvents.recordPortalEscape(player);
    }

    /**
     * Runs once per level, guarded by arrival. It clears an 11 by 11 block area (x -5 to 5, z -3
     * to 7) eight layers high, lays a floor on the bottom layer and stands the route's frame on it
     * at z 0.
     */
    private static void prepareArrival(ServerLevel level, int route) {
        RealmData data = data(level);
        if (data.arrival) return;
        // Height is sampled only at column 0,0 and never goes below 65.
        int y = Math.max(65, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0));
        data.arrivalY = y;
        for (int x = -5; x <= 5; x++) for (int z = -3; z <= 7; z++) for (int h = 0; h <= 7; h++) {
            level.m_7731_(new BlockPos(x, y + h, z), h == 0 ? Blocks.f_50222_.m_49966_() : Blocks.f_50016_.m_49966_(), 2);
        }
        frame(level, new BlockPos(-2, y + 1, 0), route);
        data.arrival = true; data.m_77762_();
    }

    /**
     * Places only the border of a 5-wide, 6-tall rectangle in the x-y plane at base, 18 blocks in
     * all. The block type is chosen by route in the same way as in enter.
     */
    static void frame(ServerLevel level, BlockPos base, int route) {
        Block block = route == 0 ? WarContent.BATTLE_FRAME.get() : route == 1 ? WarContent.FOREST_FRAME.get() : WarContent.BOSS_FRAME.get();
        for (int x = 0; x < 5; x++) for (int y = 0; y < 6; y++) {
            if (x == 0 || x == 4 || y == 0 || y == 5) level.m_7731_(base.m_7918_(x, y, 0), block.m_49966_(), 2);
        }
    }

    /**
     * Copies every return-point key and NetshaBellReady, each tag duplicated, onto the new player
     * entity, so saved return points survive a player clone such as a respawn.
     */
    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        CompoundTag from = event.getOriginal().getPersistentData(), to = event.getEntity().getPersistentData();
        for (String key : from.m_128431_()) {
            if (key.startsWith("NetshaReturn") || key.equals("NetshaBellReady")) to.m_128365_(key, from.m_128423_(key).m_6426_());
        }
    }

    /**
     * Stages run in order of the cursors. Corridor slices are laid while arrival is set and
     * arenaSlice is below 224. Then one arena slice is upgraded per tick until citadelSlice
     * reaches 256, and after that upkeep runs every tick.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        ServerLevel level = event.getServer().m_129880_(BOSS); if (level == null) return;
        RealmData data = data(level);
        if (data.citadelSlice >= 256) {
            // Skipped when the corridor build already placed the final cache chest, which sets
            // finalCacheVersion to 1.
            if (data.finalCacheVersion < 1) FinalCacheUpgrade.update(level, data);
            CitadelSplendor.tick(level, data);
        }
        if (data.arenaSlice >= 224 && data.citadelSlice < 256) {
            CitadelArena.upgradeSlice(level, data); return;
        }
        if (!data.arrival || data.arenaSlice >= 224) return;
        int slice = data.arenaSlice; boolean arena = slice >= 176;
        int half = arena ? 22 : 5;
        for (int x = -half; x <= half; x++) for (int y = 64; y <= 164; y++) {
            // Rows 64 to 160 are filled across the whole width. The edge columns rise to 162, and
            // to 164 on two slices out of every four, which gives a crenellated rim. For example,
            // slice 177 at x 22 reaches 164 because 177 mod 4 is 1.
            boolean wall = y <= 160 || (Math.abs(x) == half && (y <= 162 || (slice % 4 < 2 && y <= 164)));
            if (wall) level.m_7731_(new BlockPos(x, y, slice),
                    (y == 160 ? Blocks.f_152555_ : ((x + slice + y) % 13 == 0 ? Blocks.f_152594_ : Blocks.f_152589_)).m_49966_(), 2);
        }
        // offset runs from 0 to 10 and shifts both tower spans together. With offset 3 the towers
        // cover slices 43 to 57 and 108 to 122.
        int offset = Math.floorMod(level.m_7328_(), 11);
        boolean tower = (slice >= 40 + offset && slice <= 54 + offset) || (slice >= 105 + offset && slice <= 119 + offset);
        if (tower) for (int x = -5; x <= 5; x++) for (int y = 161; y <= 169; y++) {
            boolean end = slice == 40 + offset || slice == 54 + offset || slice == 105 + offset || slice == 119 + offset;
            // Tower slices get side walls and a roof at 169. The two end slices are also closed,
            // except for a doorway at x -1 to 1, y 161 to 164.
            if (y == 169 || Math.abs(x) == 5 || (end && (Math.abs(x) > 1 || y > 164))) level.m_7731_(new BlockPos(x, y, slice), Blocks.f_152559_.m_49966_(), 2);
        }
        // The chest goes in each tower's middle slice, seven past its start. The second tower's
        // chest takes the final cache table and sets finalCacheVersion.
        if (slice == 47 + offset || slice == 112 + offset) {
            BlockPos chest = new BlockPos(3, 161, slice); level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 2);
            String table = slice == 112 + offset ? "chests/citadel_final_cache" : "chests/war_cache";
            if (slice == 112 + offset) data.finalCacheVersion = 1;
            RandomizableContainerBlockEntity.m_222766_(level, level.f_46441_, chest,
                    new ResourceLocation("netsha_floral_boss", table));
        }
        if (slice % 16 == 0) for (int x : new int[]{-4, 4}) level.m_7731_(new BlockPos(x, 161, slice), Blocks.f_50701_.m_49966_(), 2);
        // The data is marked dirty after every slice, so a restart resumes at the next slice.
        data.arenaSlice++; data.m_77762_();
        // After the last slice, 223, the boss frame is placed at the entrance and a
        // three-block-high wall closes the far end.
        if (data.arenaSlice == 224) {
            frame(level, new BlockPos(-2, 161, 3), 2);
            for (int x = -22; x <= 22; x++) for (int y = 161; y <= 163; y++) level.m_7731_(new BlockPos(x, y, 223), Blocks.f_152589_.m_49966_(), 2);
        }
    }
}
