/*
 * Forge subscribers for the realms. One registers a replacing spawn rule for every WarMob type,
 * and another cancels hits between allies when the attacker passes WarFactions.own. At the end of
 * each server tick, captures are enforced. Every 40 ticks the boss realm may spawn or wake the
 * Netsha boss and sets bossSpawned in its RealmTravel data.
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
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class RealmSpawns {
    /**
     * Registers on the MOD bus, which is where SpawnPlacementRegisterEvent is posted, unlike the
     * outer class's default bus.
     */
    @Mod.EventBusSubscriber(modid = "netsha_floral_boss", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Placement {
        @SubscribeEvent
        public static void register(SpawnPlacementRegisterEvent e) {
            for (RegistryObject<EntityType<WarMob>> entry : WarContent.MOBS.values()) {
                e.register(entry.get(), SpawnPlacements.Type.ON_GROUND,
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (type, level, reason, pos, random) -> {
                            if (level.m_46791_() == Difficulty.PEACEFUL) {
                                return false;
                            }
                            if (!level.m_8055_(pos.m_7495_()).m_60643_(level, pos.m_7495_(), type)) {
                                return false;
                            }
                            // Once the ground check passes, any reason other than NATURAL or
                            // CHUNK_GENERATION is accepted outright.
                            if (reason != MobSpawnType.NATURAL && reason != MobSpawnType.CHUNK_GENERATION) {
                                return true;
                            }
                            ServerLevel realm = level.m_6018_();
                            ResourceKey<Level> dimension = realm.m_46472_();
                            if (dimension.equals(RealmTravel.BOSS)) {
                                return false;
                            }
                            // In the f_46428_ dimension only a 1-in-32 roll plus two checks on pos
                            // gate the spawn; the realm rules below don't apply there.
                            if (dimension.equals(Level.f_46428_)) {
                                return random.m_188503_(32) == 0 && level.m_45524_(pos, 0) <= 7 && level.m_45527_(pos);
                            }
                            boolean forest = dimension.equals(RealmTravel.FOREST);
                            boolean battle = dimension.equals(RealmTravel.BATTLE);
                            if (!forest && !battle) {
                                return false;
                            }
                            // Woodland mobs only spawn in the forest realm, the rest only in the battle realm.
                            String id = ForgeRegistries.ENTITY_TYPES.getKey(type).m_135815_();
                            boolean woodland = id.endsWith("_ent") || id.equals("moss_beast");
                            // The mob's woodland kind must match the realm, and pos may sit at
                            // most 2 blocks below the column's heightmap value: with a value of
                            // 70, y must be at least 68.
                            if (forest != woodland
                                    || pos.m_123342_() < level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                    pos.m_123341_(), pos.m_123343_()) - 2) {
                                return false;
                            }
                            // ancient_ent passes 1 roll in 96, every other type 1 in 40.
                            if (random.m_188503_(id.equals("ancient_ent") ? 96 : 40) != 0) {
                                return false;
                            }
                            // Caps density at fewer than 5 WarMobs passing m_6084_ in a 128×128
                            // column around pos that spans the realm's full height.
                            AABB area = new AABB(pos.m_123341_() - 64, realm.m_141937_(),
                                    pos.m_123343_() - 64, pos.m_123341_() + 64, realm.m_151558_(),
                                    pos.m_123343_() + 64);
                            return realm.m_6443_(WarMob.class, area, LivingEntity::m_6084_).size() < 5;
                        },
                        SpawnPlacementRegisterEvent.Operation.REPLACE);
            }
        }
    }

    @SubscribeEvent
    public static void noFriendlyFire(LivingAttackEvent e) {
        Entity source = e.getSource().m_7639_();
        if (source != null && WarFactions.own(source) && WarFactions.allies(source, e.getEntity())) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void captures(TickEvent.ServerTickEvent e) {
        if (e.phase == TickEvent.Phase.END) {
            NetshaEntity.enforceCaptures();
        }
    }

    @SubscribeEvent
    public static void boss(TickEvent.ServerTickEvent e) {
        // Runs only when m_129921_() is a multiple of 40. By operator precedence, peaceful
        // difficulty blocks it only while no hidden encounter is active.
        if (e.phase != TickEvent.Phase.END || e.getServer().m_129921_() % 40 != 0) return;
        ServerLevel l = e.getServer().m_129880_(RealmTravel.BOSS);
        if (l == null || FinalDeparture.reserved(l)
                || l.m_46791_() == Difficulty.PEACEFUL && !HiddenEncounter.active(l)) return;
        RealmTravel.RealmData d = RealmTravel.data(l);
        // Waits until citadelSlice reaches 256.
        if (d.citadelSlice < 256) return;
        if (!l.m_6907_().stream().anyMatch(p -> p.m_6084_() && !p.m_5833_()
                && !FinalDeparture.freeFromBinding(p) && !VoidEnding.bound(p)
                && (!NightmareEvents.defeated(p) || HiddenEncounter.locked(p)))) return;
        if (d.twisted) {
            // In a twisted realm, every hostile Netsha in this box is made twisted, and the formal
            // boss also wakes during a hidden encounter.
            for (NetshaEntity existing : l.m_6443_(NetshaEntity.class,
                    new AABB(-40, 150, 0, 40, 195, 260),
                    n -> !n.friendly() && n.m_6084_())) {
                existing.makeTwisted();
                if (HiddenEncounter.active(l) && existing.getPersistentData().m_128471_("NetshaFormalBoss")) {
                    existing.awakenHidden();
                }
            }
        }
        // The boss is only spawned once an eligible player is close to the arena.
        boolean near = l.m_6907_().stream().anyMatch(p -> p.m_6084_() && !p.m_5833_()
                && !FinalDeparture.freeFromBinding(p) && !VoidEnding.bound(p)
                && (!NightmareEvents.defeated(p) || HiddenEncounter.locked(p))
                && p.m_20275_(0.5, 161, 199.5) < 6400);
        if (!near) return;
        l.m_46865_(new BlockPos(0, 161, 201));
        // During a hidden encounter, an existing formal boss anywhere in the level is woken, and
        // the method returns without setting bossSpawned.
        if (HiddenEncounter.active(l)) {
            for (Entity entity : l.m_8583_()) {
                if (entity instanceof NetshaEntity existing && existing.m_6084_() && !existing.friendly()
                        && existing.getPersistentData().m_128471_("NetshaFormalBoss")) {
                    existing.awakenHidden();
                    return;
                }
            }
        }
        // A new boss is made only when no hostile Netsha is in the arena box; otherwise
        // bossSpawned is set for the boss already there.
        if (l.m_6443_(NetshaEntity.class, new AABB(-35, 150, 175, 35, 190, 256),
                n -> !n.friendly()).isEmpty()) {
            NetshaEntity boss = GeneratedMod.NETSHA.get().m_20615_(l);
            // A failed creation or a rejected m_7967_ returns early, leaving bossSpawned unset so
            // a later pass retries.
            if (boss == null) return;
            boss.m_7678_(0.5, 161, 201.5, 180, 0);
            boss.getPersistentData().m_128379_("NetshaFormalBoss", true);
            // Unlike the checks above, this filter doesn't require the player to pass m_6084_ or
            // fail m_5833_.
            if (d.twisted || l.m_6907_().stream().filter(p -> !FinalDeparture.freeFromBinding(p)
                    && !VoidEnding.bound(p)
                    && (!NightmareEvents.defeated(p) || HiddenEncounter.locked(p)))
                    .anyMatch(NightmareEvents::twistedEncounter)) {
                boss.makeTwisted();
            }
            if (HiddenEncounter.active(l)) {
                boss.awakenHidden();
            }
            if (!l.m_7967_(boss)) return;
        }
        // Marks the realm data with m_77762_ after setting the flag.
        d.bossSpawned = true;
        d.m_77762_();
    }
}
