/*
 * Runs boss nests whose controllers are Marker entities tagged with AncientKind INFERNAL and
 * AncientData nest_controller. The join, leave and unload handlers keep a per-level registry of
 * loaded controllers, and the level tick walks it every fifth tick. An undefeated nest wakes and
 * spawns its dragon once players come near, then runs vent jets, a rage-phase lava flood and a
 * fire ward while the fight lasts. A defeated nest gets its reward, and its flooded blocks are put
 * back. Per-nest progress lives in a CompoundTag from InfernalNestData keyed by the packed origin,
 * and changes to it are followed by state.m_77762_(); the death and right-click handlers move a
 * nest between defeated and reset.
 */
package cn.ixvemex.generated.moded266e74;

public final class InfernalNestEvents {
    /**
     * The dragon's max-health base is pinned to this value. Rage starts below a third of it (about
     * 2833.3), and a dragon returned to its perch is set to 60 percent of it, 5100.
     */
    public static final float HEALTH = 8500F;
    /**
     * Id of the zero-amount ADDITION modifier that fixHealth adds. It leaves the total unchanged
     * and only marks the attribute; fixHealth checks for it so the modifier is added once.
     */
    public static final java.util.UUID HEALTH_MARKER = java.util.UUID.fromString("0d18e139-c4c2-4be0-a8fd-fce5b71b8500");
    /**
     * Entity type id that spawn looks up in the registry and that death compares the dying
     * entity's type against.
     */
    private static final net.minecraft.resources.ResourceLocation DRAGON = new net.minecraft.resources.ResourceLocation("block_factorys_bosses", "infernal_dragon");
    /**
     * Maps each server level to its loaded controllers by UUID. Both layers are concurrent maps;
     * join, leave and unload write them, and tick and interact read them.
     */
    private static final java.util.Map<net.minecraft.server.level.ServerLevel, java.util.Map<java.util.UUID, net.minecraft.world.entity.Marker>> LOADED = new java.util.concurrent.ConcurrentHashMap<>();

    private InfernalNestEvents() {
    }

    /**
     * Both join and leave use this same test, so the registry removes exactly the entities it
     * added.
     */
    private static boolean controller(net.minecraft.world.entity.Entity entity) {
        return entity instanceof net.minecraft.world.entity.Marker && entity.getPersistentData().m_128461_("AncientKind").equals("INFERNAL") && entity.getPersistentData().m_128461_("AncientData").equals("nest_controller");
    }

    /**
     * Creates the level's inner map on first use. A controller joining again with the same UUID
     * replaces its entry.
     */
    @net.minecraftforge.eventbus.api.SubscribeEvent public static void join(net.minecraftforge.event.entity.EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof net.minecraft.server.level.ServerLevel level && controller(event.getEntity())) LOADED.computeIfAbsent(level, ignored -> new java.util.concurrent.ConcurrentHashMap<>()).put(event.getEntity().m_20148_(), (net.minecraft.world.entity.Marker) event.getEntity());
    }

    /**
     * Does nothing when the level never had a controller registered.
     */
    @net.minecraftforge.eventbus.api.SubscribeEvent public static void leave(net.minecraftforge.event.entity.EntityLeaveLevelEvent event) {
        if (event.getLevel() instanceof net.minecraft.server.level.ServerLevel level && controller(event.getEntity())) {
            java.util.Map<java.util.UUID, net.minecraft.world.entity.Marker> nests = LOADED.get(level);
            if (nests != null) nests.remove(event.getEntity().m_20148_());
        }
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent public static void unload(net.minecraftforge.event.level.LevelEvent.Unload event) {
        // Drops the level's whole map, so entries for an unloaded level are not kept.
        if (event.getLevel() instanceof net.minecraft.server.level.ServerLevel level) LOADED.remove(level);
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent public static void tick(net.minecraftforge.event.TickEvent.LevelTickEvent event) {
        // Only the END phase on server levels goes on, and only when level.m_46467_() is a
        // multiple of 5. The later %20 and %40 checks therefore pass on every fourth and eighth
        // run; a value of 40 passes all three.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END || !(event.level instanceof net.minecraft.server.level.ServerLevel level) || level.m_46467_() % 5L != 0L) return;
        java.util.Map<java.util.UUID, net.minecraft.world.entity.Marker> nests = LOADED.get(level);
        if (nests == null) return;
        for (net.minecraft.world.entity.Marker controller : nests.values()) {
            // Controllers flagged by m_213877_ can still be in the map, so they are skipped here.
            if (controller.m_213877_()) continue;
            // The nest record is keyed by the packed origin, so two controllers with the same
            // AncientOrigin share one record.
            var origin = net.minecraft.core.BlockPos.m_122022_(controller.getPersistentData().m_128454_("AncientOrigin"));
            // With radius 1, all nine chunks around the origin's chunk must be returned by m_7131_
            // before the nest does anything this pass.
            if (!ready(level, origin, 1)) continue;
            var state = InfernalNestData.get(level);
            var nest = state.nest(origin.m_121878_());
            // Reward is retried on every pass until both its flags are set. On each 20-tick
            // boundary, up to 256 saved blocks are put back.
            if (nest.m_128471_("Defeated")) {
                reward(level, origin, nest, state);
                if (level.m_46467_()%20L==0L) restore(level, nest, state, 256);
            } else if (AncientConfig.bossAvailable()) {
                // A nearby player passes m_6084_, fails m_5833_, is under 64 blocks horizontally
                // from the origin block's center and is under 96 blocks vertically.
                var nearby = level.m_6907_().stream().filter(p -> p.m_6084_() && !p.m_5833_() && distance(p, origin)<64D && Math.abs(p.m_20186_()-origin.m_123342_())<96).toList();
                if (!nest.m_128471_("Spawned")) {
                    if (!nearby.isEmpty() && level.m_46791_() != net.minecraft.world.Difficulty.PEACEFUL && AncientConfig.nest()) {
                        // The first qualifying pass sets WakeAt to 60 ticks ahead and plays the
                        // sound once. WakeAt is kept while nobody is near, so the spawn happens on
                        // the first later pass with players nearby at or after that value.
                        if (!nest.m_128441_("WakeAt")) { nest.m_128356_("WakeAt", level.m_46467_()+60L); state.m_77762_(); level.m_5594_(null, origin, net.minecraft.sounds.SoundEvents.f_11894_, net.minecraft.sounds.SoundSource.HOSTILE, 2F, .6F); }
                        if (level.m_46467_() >= nest.m_128454_("WakeAt")) spawn(level, origin, nest, state);
                    }
                } else {
                    // If no entity with the stored UUID is found, the pass does nothing for this
                    // nest and Spawned stays true.
                    var dragon = nest.m_128403_("Dragon") ? level.m_8791_(nest.m_128342_("Dragon")) : null;
                    if (dragon instanceof net.minecraft.world.entity.Mob mob && mob.m_6084_()) {
                        // Every 20 ticks the attribute is pinned again without healing.
                        if (level.m_46467_()%20L==0L) fixHealth(mob, false);
                        if (!AncientConfig.enabled(AncientConfig.MECHANICS)) continue;
                        // Players passing m_7500_ are dropped here, so if only they are nearby the
                        // arena counts as empty.
                        var victims = nearby.stream().filter(p -> !p.m_7500_()).toList();
                        if (victims.isEmpty()) {
                            // Nobody left to fight: put the dragon back on its perch and drain the arena.
                            if (nest.m_128471_("InBattle")) { mob.m_7678_(origin.m_123341_()+.5, origin.m_123342_()-1, origin.m_123343_()+.5, 0F, 0F); mob.m_6710_(null); mob.m_21153_(HEALTH*.6F); nest.m_128379_("InBattle", false); nest.m_128473_("FloodAt"); nest.m_128473_("FloodCursor"); state.m_77762_(); }
                            // The vents go idle on every empty pass, and flooded blocks are put
                            // back every 20 ticks between fights.
                            idleJets(level, origin);
                            if (level.m_46467_()%20L==0L) restore(level, nest, state, 256);
                            continue;
                        }
                        // InBattle is written on every pass that has victims, which arms the reset
                        // branch above for when they leave.
                        nest.m_128379_("InBattle", true); state.m_77762_();
                        // For example, at 2800 health against a threshold of about 2833.3, the
                        // vents switch to their fast cycle and the flood runs.
                        boolean rage = mob.m_21223_() < HEALTH/3F;
                        jets(level, origin, rage);
                        if (rage) flood(level, origin, nest, state);
                        // Each victim is checked by ward only on 40-tick boundaries.
                        if (level.m_46467_()%40L==0L) victims.forEach(p -> ward(p, origin));
                    }
                }
            }
        }
    }

    /**
     * Throws IllegalStateException if the mob lacks the attribute. Otherwise it adds the marker
     * modifier if absent and sets the base only when it differs from HEALTH. With full set to true
     * it also sets current health to HEALTH; spawn passes true and the tick passes false.
     */
    public static void fixHealth(net.minecraft.world.entity.Mob dragon, boolean full) {
        var max = dragon.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_);
        if (max == null) throw new IllegalStateException("炼狱飞龙没有生命属性");
        if (max.m_22111_(HEALTH_MARKER) == null) max.m_22125_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(HEALTH_MARKER, "炼狱魔龙巢穴固定生命", 0D, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION));
        if (max.m_22115_() != HEALTH) max.m_22100_(HEALTH);
        if (full) dragon.m_21153_(HEALTH);
    }

    /**
     * Gives up without changes when the type is not registered or does not create a Mob, so WakeAt
     * stays and the next pass tries again.
     */
    private static void spawn(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos origin, net.minecraft.nbt.CompoundTag nest, InfernalNestData state) {
        var type = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getValue(DRAGON);
        if (type==null) return;
        var dragon = type.m_20615_(level);
        if (!(dragon instanceof net.minecraft.world.entity.Mob mob)) return;
        int generation = nest.m_128451_("Generation");
        // Stable id per nest and generation, so an already loaded dragon is adopted instead of duplicated.
        var uuid = java.util.UUID.nameUUIDFromBytes((String.valueOf(level.m_46472_().m_135782_())+":"+origin.m_121878_()+":"+generation).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Adoption records the UUID and sets Spawned but leaves WakeAt in place.
        if (level.m_8791_(uuid)!=null) { nest.m_128362_("Dragon", uuid); nest.m_128379_("Spawned", true); state.m_77762_(); return; }
        // Places the mob at the origin column's center, one block below the origin.
        mob.m_7678_(origin.m_123341_()+.5, origin.m_123342_()-1, origin.m_123343_()+.5, 0F, 0F);
        // Spawn finalization runs with the STRUCTURE reason and the difficulty at the origin. The
        // UUID, origin tag, health and armor are applied after it.
        net.minecraftforge.event.ForgeEventFactory.onFinalizeSpawn(mob, level, level.m_6436_(origin), net.minecraft.world.entity.MobSpawnType.STRUCTURE, null, null);
        mob.m_21530_();
        mob.m_20084_(uuid);
        // death uses this tag to find the nest again.
        mob.getPersistentData().m_128356_("InfernalNestOrigin", origin.m_121878_());
        fixHealth(mob, true);
        var armor = mob.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_);
        // The armor base is set to 50 only when the mob has that attribute.
        if (armor != null) armor.m_22100_(50D);
        // The nest is updated only when m_7967_ reports success; otherwise WakeAt, which is
        // already past, makes every following pass try again.
        if (level.m_7967_(mob)) { nest.m_128362_("Dragon", uuid); nest.m_128379_("Spawned", true); nest.m_128473_("WakeAt"); state.m_77762_(); }
    }

    /**
     * Registered at LOWEST priority, so listeners at every other priority see the event first.
     * Only a dragon of the DRAGON type that carries InfernalNestOrigin and matches the nest's
     * current Dragon UUID counts.
     */
    @net.minecraftforge.eventbus.api.SubscribeEvent(priority = net.minecraftforge.eventbus.api.EventPriority.LOWEST) public static void death(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        var dragon = event.getEntity();
        if (!(dragon.m_9236_() instanceof net.minecraft.server.level.ServerLevel level) || !dragon.getPersistentData().m_128441_("InfernalNestOrigin")) return;
        if (!DRAGON.equals(net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(dragon.m_6095_()))) return;
        var origin = net.minecraft.core.BlockPos.m_122022_(dragon.getPersistentData().m_128454_("InfernalNestOrigin"));
        var state = InfernalNestData.get(level);
        var nest = state.nest(origin.m_121878_());
        // A dragon from an earlier generation whose UUID no longer matches cannot defeat a reset
        // nest.
        if (!nest.m_128403_("Dragon") || !nest.m_128342_("Dragon").equals(dragon.m_20148_())) return;
        nest.m_128379_("Defeated", true); state.m_77762_();
        idleJets(level, origin);
        reward(level, origin, nest, state);
        // Each player within 96 blocks who has completed the twilightforest progress_labyrinth
        // gets the kill_hydra criterion of progress_hydra, when that advancement exists.
        for (var player : level.m_6907_()) if (distance(player, origin)<96D && completed(player, "progress_labyrinth")) { var advancement = level.m_7654_().m_129889_().m_136041_(new net.minecraft.resources.ResourceLocation("twilightforest", "progress_hydra")); if (advancement!=null) player.m_8960_().m_135988_(advancement, "kill_hydra"); }
        // Either a missing structure in the registry or the origin chunk not being returned ends
        // the handler after the nest is already marked defeated.
        var structure = level.m_9598_().m_175515_(net.minecraft.core.registries.Registries.f_256944_).m_7745_(InfernalDataPack.ID);
        var chunk = level.m_7726_().m_7131_(origin.m_123341_()>>4, origin.m_123343_()>>4);
        if (structure == null || chunk == null) return;
        try {
            var start = chunk.m_213652_(structure);
            // setConquered is found by reflection on the start's runtime class. Any
            // ReflectiveOperationException, including one thrown inside the call, is logged as a
            // warning and not rethrown.
            if (start != null && start.m_73603_()) start.getClass().getMethod("setConquered", boolean.class, net.minecraft.world.level.LevelAccessor.class).invoke(start, true, level);
        } catch (ReflectiveOperationException error) {
            org.slf4j.LoggerFactory.getLogger(InfernalNestEvents.class).warn("巢穴征服标记未更新", error);
        }
    }

    /**
     * Needs only the origin's own chunk. Each step is latched by its own flag, so calls from both
     * tick and death act once.
     */
    private static void reward(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos origin, net.minecraft.nbt.CompoundTag nest, InfernalNestData state) {
        if (!ready(level, origin, 0)) return;
        if (!nest.m_128471_("BonesPlaced")) {
            var core = origin.m_7494_();
            // The 3x3 of f_50080_ at origin height and the f_50453_ block above the origin are
            // what interact later checks and clears.
            for (int x=-1; x<=1; x++) for (int z=-1; z<=1; z++) level.m_7731_(origin.m_7918_(x,0,z), net.minecraft.world.level.block.Blocks.f_50080_.m_49966_(), 3);
            level.m_7731_(core, net.minecraft.world.level.block.Blocks.f_50453_.m_49966_(), 3);
            nest.m_128379_("BonesPlaced", true); state.m_77762_();
        }
        if (!nest.m_128471_("Rewarded")) {
            // Drops one hydra_trophy. Rewarded is not cleared by interact, so later generations of
            // the same nest drop no more trophies.
            var trophy = new net.minecraft.world.item.ItemStack(net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("twilightforest", "hydra_trophy")));
            net.minecraft.world.Containers.m_18992_(level, origin.m_123341_()+.5, origin.m_123342_()+2, origin.m_123343_()+.5, trophy);
            nest.m_128379_("Rewarded", true); state.m_77762_();
        }
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent public static void interact(net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        // Needs a server level with both the nest and MECHANICS settings on, and a held item whose
        // registry key is dragon_bone.
        if (!(event.getLevel() instanceof net.minecraft.server.level.ServerLevel level) || !AncientConfig.nest() || !AncientConfig.enabled(AncientConfig.MECHANICS)) return;
        if (!new net.minecraft.resources.ResourceLocation("block_factorys_bosses", "dragon_bone").equals(net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(event.getItemStack().m_41720_()))) return;
        var nests = LOADED.get(level);
        if (nests == null) return;
        for (var controller : nests.values()) {
            var origin = net.minecraft.core.BlockPos.m_122022_(controller.getPersistentData().m_128454_("AncientOrigin"));
            // Matches only a click on the block one above a loaded controller's origin while that
            // block is still f_50453_.
            if (!event.getPos().equals(origin.m_7494_()) || !level.m_8055_(event.getPos()).m_60713_(net.minecraft.world.level.block.Blocks.f_50453_)) continue;
            var state = InfernalNestData.get(level);
            var nest = state.nest(origin.m_121878_());
            // Returns rather than continuing when the nest is not Defeated or its Restoration
            // compound fails m_128456_, so a reset waits until every flooded block is put back.
            if (!nest.m_128471_("Defeated") || !nest.m_128469_("Restoration").m_128456_()) return;
            // Raising Generation gives spawn a new UUID. Clearing Spawned and Defeated lets the
            // tick wake a fresh dragon; Rewarded and InBattle keep their values.
            nest.m_128405_("Generation", nest.m_128451_("Generation")+1); nest.m_128379_("Defeated", false); nest.m_128379_("Spawned", false); nest.m_128473_("BonesPlaced"); nest.m_128473_("FloodAt"); nest.m_128473_("FloodCursor"); nest.m_128473_("WakeAt"); state.m_77762_();
            level.m_7731_(origin.m_7494_(), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
            // The same 3x3 that reward filled is set to f_50016_.
            for (int x=-1; x<=1; x++) for (int z=-1; z<=1; z++) level.m_7731_(origin.m_7918_(x,0,z), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
            // The item is used up unless the player passes m_7500_.
            if (!event.getEntity().m_7500_()) event.getItemStack().m_41774_(1);
            // Cancelling with SUCCESS stops any other use of the click.
            event.setCanceled(true);
            event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
            return;
        }
    }

    private static boolean completed(net.minecraft.server.level.ServerPlayer player, String id) {
        // Returns false when the server does not know the twilightforest advancement.
        var advancement = player.m_284548_().m_7654_().m_129889_().m_136041_(new net.minecraft.resources.ResourceLocation("twilightforest", id));
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }

    private static void ward(net.minecraft.server.level.ServerPlayer player, net.minecraft.core.BlockPos origin) {
        // Acts only within 40 blocks and before the labyrinth is completed.
        if (distance(player, origin)>=40D || completed(player, "progress_labyrinth")) return;
        boolean enforced=true;
        // Checks the twilightforest progression rule by reflection; any reflection failure ends
        // ward with no effect.
        try { enforced = (boolean) Class.forName("twilightforest.util.LandmarkUtil").getMethod("isProgressionEnforced", net.minecraft.world.level.Level.class).invoke(null, player.m_9236_()); } catch (ReflectiveOperationException error) { return; }
        if (enforced) { player.m_20254_(3); player.m_5661_(net.minecraft.network.chat.Component.m_237113_("火焰结界灼烧着你——先通过牛头人迷宫").m_130940_(net.minecraft.ChatFormatting.RED), true); }
    }

    public static int ventGroup(long time, boolean fast) {
        // Returns which of four three-vent groups is active. Slow mode uses a 400-tick cycle of
        // 100 ticks per group; fast mode shifts time by 20 and uses 300 ticks of 75 each. For time
        // 250, slow gives 250/100 = 2 and fast gives (230 mod 300)/75 = 3.
        int period = fast ? 300 : 400, group = fast ? 75 : 100;
        return Math.floorMod(fast ? time-20L : time, period)/group;
    }

    public static boolean ventFlame(long time, boolean fast) {
        // Inside a group's slot, slow mode flames for phases 20 to 79, and fast mode for phases 0
        // to 59 of the shifted time. Time 250 gives 50 when slow and 5 when fast, so both flame.
        int phase = Math.floorMod(fast ? time-20L : time, fast ? 75 : 100);
        return fast ? phase < 60 : phase >= 20 && phase < 80;
    }

    private static void jets(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos origin, boolean fast) {
        // warning and phase use unshifted time. When slow, the warning group is the active group
        // during its first 20 silent ticks. When fast, it is the next group: at time 300, group 3
        // is still flaming at shifted phase 55 while group 0 is warned, and group 0 flames from
        // time 320.
        long time = level.m_46467_(); int group = ventGroup(time, fast), phase = Math.floorMod(time, fast ? 75 : 100), warning = Math.floorMod(time, fast ? 300 : 400)/(fast ? 75 : 100);
        // Vent i belongs to group i/3, so indices 0-2, 3-5, 6-8 and 9-11 fire together.
        for (int i=0; i<12; i++) {
            var p = cn.ixvemex.generated.moded266e74.InfernalNestLayout.vent(i);
            var pos = origin.m_7918_(p.x(), 1, p.z());
            if (!level.m_46805_(pos)) continue;
            boolean hot = i/3==group && ventFlame(time, fast);
            jet(level, pos, hot ? "flame" : "idle");
            if (i/3==warning && phase < 20) {
                level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123762_, pos.m_123341_()+.5, pos.m_123342_()+1, pos.m_123343_()+.5, 4, .3, .1, .3, .02);
                // The sound plays once per warning, on phase 0, which falls on a multiple of 5
                // that the tick visits.
                if (phase==0) level.m_5594_(null, pos, net.minecraft.sounds.SoundEvents.f_12032_, net.minecraft.sounds.SoundSource.BLOCKS, 1F, .6F);
            }
        }
    }

    private static void idleJets(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos origin) {
        for (int i=0; i<12; i++) {
            var p = cn.ixvemex.generated.moded266e74.InfernalNestLayout.vent(i);
            var pos = origin.m_7918_(p.x(), 1, p.z());
            // Vents whose position fails m_46805_ are left as they are.
            if (level.m_46805_(pos)) jet(level, pos, "idle");
        }
    }

    private static void jet(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, String target) {
        var state = level.m_8055_(pos);
        // Only blocks registered as twilightforest fire_jet are touched, and only if their block
        // has a property named state.
        if (!new net.minecraft.resources.ResourceLocation("twilightforest", "fire_jet").equals(net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(state.m_60734_()))) return;
        var property = state.m_60734_().m_49965_().m_61081_("state"); if (property != null) setProperty(level, pos, state, property, target);
    }

    /**
     * The type parameter lets the value parsed from text be passed back to the typed setter. A
     * target string the property does not accept does nothing. The write happens only on change,
     * and it resets the jet's counter through the InfernalJetAccessor mixin.
     */
    private static <T extends Comparable<T>> void setProperty(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.block.state.properties.Property<T> property, String target) {
        property.m_6215_(target).ifPresent(value -> { if (!state.m_61143_(property).equals(value)) { level.m_7731_(pos, state.m_61124_(property, value), 3); var entity = level.m_7702_(pos); if (entity instanceof cn.ixvemex.generated.moded266e74.mixin.InfernalJetAccessor accessor) accessor.ancientBuildings$counter(0); } });
    }

    private static void flood(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos origin, net.minecraft.nbt.CompoundTag nest, InfernalNestData state) {
        // FloodAt is set on the first rage pass, and all flood stages count from it.
        if (!nest.m_128441_("FloodAt")) { nest.m_128356_("FloodAt", level.m_46467_()); state.m_77762_(); }
        long elapsed = level.m_46467_() - nest.m_128454_("FloodAt");
        // The gate channels reach inward over time: radius 45 to 48 for the first 100 ticks, 42 to
        // 48 until tick 200, then 39 to 48.
        int min = elapsed<100L ? 45 : elapsed<200L ? 42 : 39;
        // Four gate angles, 45, 135, 225 and 315, each three wide, one block below the origin. At
        // elapsed 150 this makes 4×7×3 = 84 lava calls.
        for (int gate=0; gate<4; gate++) for (int r=min; r<=48; r++) for (int w=-1; w<=1; w++) { var p = cn.ixvemex.generated.moded266e74.InfernalNestLayout.offset(45+gate*90, r, w); lava(level, origin.m_7918_(p.x(), -1, p.z()), nest, state); }
        if (elapsed >= 300L && level.m_46467_()%20L==0L) {
            // Sweep the 96x96 arena 256 columns at a time; the safe inner ring shrinks as the flood goes on.
            int cursor=nest.m_128451_("FloodCursor"), end=Math.min(9216, cursor+256);
            for (; cursor<end; cursor++) {
                // Cursor 100 gives x = 4−48 = −44 and z = 1−48 = −47. r is measured from the
                // column's center.
                int x=cursor%96-48, z=cursor/96-48; double r=Math.hypot(x+.5, z+.5);
                // The band 11 < r < 48 is eligible. Only r ≥ 33 floods before tick 500 and r ≥ 25
                // before tick 700; after that the whole band floods.
                if (r<=11 || r>=48) continue; double limit = elapsed<500L ? 33 : elapsed<700L ? 25 : 11;
                if (r>=limit) lava(level, origin.m_7918_(x,0,z), nest, state);
            }
            nest.m_128405_("FloodCursor", cursor==9216 ? 0 : cursor); state.m_77762_();
        }
    }

    private static void lava(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, net.minecraft.nbt.CompoundTag nest, InfernalNestData state) {
        // Positions failing m_46805_, or with a block entity here or above, are left alone.
        if (!level.m_46805_(pos)) return; var old=level.m_8055_(pos);
        if (level.m_7702_(pos)!=null || level.m_7702_(pos.m_7494_())!=null) return;
        if (!(old.m_60795_() || old.m_60713_(net.minecraft.world.level.block.Blocks.f_50730_) || old.m_60713_(net.minecraft.world.level.block.Blocks.f_50137_) || old.m_60713_(net.minecraft.world.level.block.Blocks.f_152496_) || old.m_60713_(net.minecraft.world.level.block.Blocks.f_152550_) || old.m_60713_(net.minecraft.world.level.block.Blocks.f_50353_) || old.m_60713_(net.minecraft.world.level.block.Blocks.f_50080_))) return;
        // The block above must pass m_60795_, so only exposed surfaces turn to lava.
        if (!level.m_8055_(pos.m_7494_()).m_60795_()) return;
        // Only the first replaced state is saved, so reflooding a position keeps the block it had
        // before any flood.
        var saved = nest.m_128469_("Restoration"); var key = Long.toString(pos.m_121878_()); if (!saved.m_128441_(key)) saved.m_128365_(key, net.minecraft.nbt.NbtUtils.m_129202_(old)); nest.m_128365_("Restoration", saved);
        // The position is passed to holdLava before the write, which uses flag 18 like restore.
        state.holdLava(pos.m_121878_()); level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_49991_.m_49966_(), 18); state.m_77762_();
    }

    private static void restore(net.minecraft.server.level.ServerLevel level, net.minecraft.nbt.CompoundTag nest, InfernalNestData state, int limit) {
        var saved=nest.m_128469_("Restoration");
        // Iterates a copy of the keys because entries are removed inside the loop.
        for (var key : java.util.List.copyOf(saved.m_128431_())) {
            var pos=net.minecraft.core.BlockPos.m_122022_(Long.parseLong(key));
            // Unloaded positions keep their entry and do not count toward the limit.
            if (!level.m_46805_(pos)) continue;
            // The saved state is written back only if the block is still f_49991_; otherwise the
            // entry is just dropped.
            if (level.m_8055_(pos).m_60713_(net.minecraft.world.level.block.Blocks.f_49991_)) level.m_7731_(pos, net.minecraft.nbt.NbtUtils.m_247651_(level.m_9598_().m_255025_(net.minecraft.core.registries.Registries.f_256747_), saved.m_128469_(key)), 18);
            saved.m_128473_(key); state.releaseLava(pos.m_121878_()); state.m_77762_();
            // For example, with 300 loaded entries, 256 are put back now and 44 on the next
            // 20-tick boundary.
            if (--limit==0) break;
        }
    }

    /**
     * Horizontal distance only, measured from the center of the origin block.
     */
    private static double distance(net.minecraft.world.entity.Entity entity, net.minecraft.core.BlockPos origin) { return Math.hypot(entity.m_20185_()-origin.m_123341_()-.5, entity.m_20189_()-origin.m_123343_()-.5); }
    /**
     * Every chunk in the (2·radius+1)² square around pos's chunk must be returned by m_7131_;
     * radius 0 checks one chunk and radius 1 checks nine.
     */
    private static boolean ready(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, int radius) { for (int x=(pos.m_123341_()>>4)-radius; x<=(pos.m_123341_()>>4)+radius; x++) for (int z=(pos.m_123343_()>>4)-radius; z<=(pos.m_123343_()>>4)+radius; z++) if (level.m_7726_().m_7131_(x,z)==null) return false; return true; }
}
