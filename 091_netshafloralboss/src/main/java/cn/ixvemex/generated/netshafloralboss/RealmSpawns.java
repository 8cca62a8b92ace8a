/*
 * Sets the spawn rules for every mob in WarContent.MOBS and runs the per-tick boss and capture
 * logic. The nested Placement class listens on the mod bus and replaces each mob's placement
 * check; the outer class listens on the game bus for attacks and server ticks. The boss handler
 * reads the RealmData of the boss realm: it waits until citadelSlice reaches 256, then spawns one
 * hostile Netsha once a player comes near the arena. It records this in bossSpawned so the spawn
 * is not repeated.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class RealmSpawns {
    @Mod.EventBusSubscriber(modid = "netsha_floral_boss", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Placement {
        @SubscribeEvent public static void register(SpawnPlacementRegisterEvent e) {
            // REPLACE drops any earlier predicate, and every mob shares this one lambda, which
            // picks its realm by registry path.
            for (var entry : WarContent.MOBS.values()) e.register(entry.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (type, world, reason, pos, random) -> {
                    // These two checks apply to every spawn reason: no spawns on peaceful, and the
                    // block below must accept this entity type.
                    if (world.m_46791_() == Difficulty.PEACEFUL || !world.m_8055_(pos.m_7495_()).m_60643_(world, pos.m_7495_(), type)) return false;
                    // Spawners, eggs, commands and other non-natural reasons stop here, so the
                    // realm rules below never block them.
                    if (reason != MobSpawnType.NATURAL && reason != MobSpawnType.CHUNK_GENERATION) return true;
                    ServerLevel level = world.m_6018_(); ResourceKey<Level> dim = level.m_46472_();
                    // The boss realm gets no natural spawns; its only boss comes from boss().
                    if (dim.equals(RealmTravel.BOSS)) return false;
                    // Overworld: rare spawns in dark spots under open sky
                    if (dim.equals(Level.f_46428_)) return random.m_188503_(32) == 0 && world.m_45524_(pos, 0) <= 7 && world.m_45527_(pos);
                    boolean forest = dim.equals(RealmTravel.FOREST), battle = dim.equals(RealmTravel.BATTLE);
                    // Any other dimension refuses natural spawns.
                    if (!forest && !battle) return false;
                    String id = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(type).m_135815_();
                    // Woodland mobs belong to the forest realm, the rest to the battlefield
                    boolean woodland = id.endsWith("_ent") || id.equals("moss_beast");
                    // Woodland mobs spawn only in the forest and the rest only on the battlefield.
                    // The spot may sit at most 2 below the surface height: with a surface of 70, y
                    // 68 passes and y 67 fails.
                    if (forest != woodland || pos.m_123342_() < world.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_()) - 2) return false;
                    // Chance per attempt is 1 in 96 for ancient_ent and 1 in 40 for the others.
                    if (random.m_188503_(id.equals("ancient_ent") ? 96 : 40) != 0) return false;
                    // The column spans 128 blocks on x and z and the full build height, so the cap
                    // counts living WarMobs at any altitude.
                    net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                        pos.m_123341_() - 64, level.m_141937_(), pos.m_123343_() - 64, pos.m_123341_() + 64, level.m_151558_(), pos.m_123343_() + 64);
                    return level.m_6443_(WarMob.class, box, LivingEntity::m_6084_).size() < 5;
                }, SpawnPlacementRegisterEvent.Operation.REPLACE);
        }
    }

    @SubscribeEvent public static void noFriendlyFire(net.minecraftforge.event.entity.living.LivingAttackEvent e) {
        Entity src = e.getSource().m_7639_();
        // Cancels the attack only when the damage source has a responsible entity, that entity
        // belongs to the factions, and it is allied with the target.
        if (src != null && WarFactions.own(src) && WarFactions.allies(src, e.getEntity())) e.setCanceled(true);
    }
    @SubscribeEvent public static void captures(net.minecraftforge.event.TickEvent.ServerTickEvent e) {
        if (e.phase == net.minecraftforge.event.TickEvent.Phase.END) NetshaEntity.enforceCaptures();
    }
    @SubscribeEvent public static void boss(net.minecraftforge.event.TickEvent.ServerTickEvent e) {
        // Runs at the end of every 40th server tick.
        if (e.phase != net.minecraftforge.event.TickEvent.Phase.END || e.getServer().m_129921_() % 40 != 0) return;
        ServerLevel l = e.getServer().m_129880_(RealmTravel.BOSS);
        if (l == null || l.m_46791_() == Difficulty.PEACEFUL) return;
        var d = RealmTravel.data(l);
        // Below 256 the citadel is still being built by RealmTravel.tick.
        if (d.citadelSlice < 256) return;
        // Twisting is reapplied on every check, even after the boss has spawned, so hostile Netsha
        // that appear later in this box are twisted too.
        if (d.twisted) for (var n : l.m_6443_(NetshaEntity.class, new net.minecraft.world.phys.AABB(-40, 150, 0, 40, 195, 260),
                n -> !n.friendly() && n.m_6084_())) n.makeTwisted();
        if (d.bossSpawned) return;
        // The squared distance under 6400 means a non-spectator player is within 80 blocks of the
        // arena point.
        if (l.m_6907_().stream().noneMatch(p -> !p.m_5833_() && p.m_20275_(0.5, 161, 199.5) < 6400)) return;
        // Make sure the arena chunk is loaded before looking for an existing boss
        l.m_46865_(new BlockPos(0, 161, 201));
        // If a hostile Netsha already stands in the arena, none is created, but the flag below is
        // still set.
        if (l.m_6443_(NetshaEntity.class, new net.minecraft.world.phys.AABB(-35, 150, 175, 35, 190, 256),
            n -> !n.friendly()).isEmpty()) {
            NetshaEntity boss = ((EntityType<NetshaEntity>) GeneratedMod.NETSHA.get()).m_20615_(l); if (boss == null) return;
            boss.m_7678_(0.5, 161, 201.5, 180, 0);
            if (d.twisted || l.m_6907_().stream().anyMatch(NightmareEvents::twistedEncounter)) boss.makeTwisted();
            // If the level rejects the entity, the flag stays false and the spawn is retried 40
            // ticks later.
            if (!l.m_7967_(boss)) return;
        }
        // Marking the data dirty saves the flag with the level.
        d.bossSpawned = true; d.m_77762_();
    }
}
