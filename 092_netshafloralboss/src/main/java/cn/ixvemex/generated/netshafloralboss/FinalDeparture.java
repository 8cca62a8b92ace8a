/*
 * Runs a per-player final boss sequence and keeps its progress in one overworld saved-data
 * compound, with a record for each player UUID holding a numeric Stage. Using the relic raises
 * Stage from 0 to 3, with a 140-tick wait between uses. The player tick handler then rebuilds the
 * arena, reserves it and starts the duel at Stage 4, and later finds or spawns the boss. victory
 * moves matching records to Stage 6, where a countdown, a client-side blast and a lethal hit
 * follow; a counted death gives Stage 7, and release ends at Stage 5 with the player sent home.
 * The other event handlers block outside damage during the ending, keep combat gear across deaths,
 * and restore progress on respawn and login.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class FinalDeparture {
    /**
     * Persistent-data flag on the boss entity; battle uses it to find an existing boss and victory
     * uses it to reject any other Netsha.
     */
    static final String FINAL_BOSS = "NetshaFinalDeparture";
    static final RegistryObject<Item> BLADE = GeneratedMod.ITEMS.register("farewell_blade", FarewellBladeItem::new);

    /**
     * Runs at most once per record because of the FarewellBladeR57 flag. It loads the stored
     * Equipment list into a 27-slot box and backs that list up under LegacyEquipmentR56. If no
     * blade is found it adds one, then writes the box back with the prepared flags.
     */
    private static void prepareBlade(CompoundTag data) {
        if (data.getBoolean("FarewellBladeR57")) return;
        SimpleContainer box = new SimpleContainer(27);
        if (data.contains("Equipment")) {
            // The list is copied before loading, so the backup and the box never share the stored
            // tag.
            ListTag legacy = data.getList("Equipment", Tag.TAG_COMPOUND).copy();
            data.put("LegacyEquipmentR56", legacy.copy());
            box.fromTag(legacy);
        }
        boolean blade = false;
        for (int slot = 0; slot < box.getContainerSize(); slot++) {
            if (box.getItem(slot).is(BLADE.get())) { blade = true; break; }
        }
        if (!blade) {
            // Slot 13 is used when it is empty; otherwise the blade goes into the last slot, index
            // 26, replacing what is there.
            int slot = box.getItem(13).isEmpty() ? 13 : box.getContainerSize() - 1;
            box.setItem(slot, new ItemStack(BLADE.get()));
        }
        data.put("Equipment", box.createTag());
        data.putBoolean("EquipmentPrepared", true);
        data.putBoolean("FarewellBladeR57", true);
    }

    /**
     * Only a main-hand use on the server side calls confirm. Both sides still return success, so
     * the client shows the use.
     */
    static final RegistryObject<Item> RELIC = GeneratedMod.ITEMS.register("last_goodbye", () -> new Item(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)) {
        @Override public InteractionResultHolder<ItemStack> use(Level l, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // confirm does all of its own checks on dimension, unlock state and owner.
            if (hand == InteractionHand.MAIN_HAND && player instanceof ServerPlayer p) FinalDeparture.confirm(p, stack);
            return InteractionResultHolder.sidedSuccess(stack, l.isClientSide);
        }
    });
    /**
     * Indexed by the stage before confirm raises it, 0 to 2, which matches confirm ignoring stage
     * 3 and above.
     */
    private static final String[] LINES = {
            "你真的要离开吗？\n我可以安静些，求你别走。",
            "你真的要离开吗？\n可我剩下的永远……全都是你。",
            "你真的要离开吗？！\n那就亲手打碎我！\n连同这没有你的永远！"};

    /**
     * Calling any static method initializes the class, which runs the item registrations held in
     * the static fields.
     */
    public static void initialize() { RELIC.getId(); }

    /**
     * All data lives in one compound: World holds a random UUID string, and Players maps each
     * player UUID string to that player's record.
     */
    static final class State extends SavedData {
        CompoundTag tag = new CompoundTag();
        State() { tag.putString("World", UUID.randomUUID().toString()); tag.put("Players", new CompoundTag()); }
        static State load(CompoundTag root) {
            State s = new State(); s.tag = root;
            // Saves loaded without a DocumentCycle key are marked LegacyWorld; missing Players and
            // World keys are created so later reads find them.
            if (!root.contains("DocumentCycle")) root.putBoolean("LegacyWorld", true);
            if (!root.contains("Players")) root.put("Players", new CompoundTag());
            if (!root.contains("World")) root.putString("World", UUID.randomUUID().toString());
            return s;
        }
        /**
         * Ignores the supplied tag and returns a copy of the whole state compound.
         */
        @Override public CompoundTag save(CompoundTag nbt) { return tag.copy(); }
    }

    /**
     * Loads the shared state from overworld storage, or creates it, so every dimension reads the
     * same records.
     */
    static State state(MinecraftServer s) { return s.overworld().getDataStorage().computeIfAbsent(State::load, State::new, "netsha_final_departure"); }
    /**
     * Returns the live record compound inside the state, creating an empty one on first use.
     * Callers that change it must call dirty afterwards, or the change may not be saved.
     */
    static CompoundTag record(ServerPlayer p) {
        State s = state(p.server); CompoundTag all = s.tag.getCompound("Players"); String id = p.getUUID().toString();
        if (!all.contains(id)) { all.put(id, new CompoundTag()); s.setDirty(); }
        return all.getCompound(id);
    }
    static void dirty(ServerPlayer p) { state(p.server).setDirty(); }
    /**
     * Stage meanings used below: 3 is waiting to begin, 4 is fighting, 6 is the countdown, 7 is
     * after the final death, and 5 is released. The FinaleMemory check can also mark a player done
     * at any stage.
     */
    static boolean done(ServerPlayer p) { return record(p).getInt("Stage") == 5 || FinaleMemory.done(p); }
    static boolean fighting(ServerPlayer p) { return record(p).getInt("Stage") == 4 && !done(p); }
    static boolean ending(ServerPlayer p) { int stage = record(p).getInt("Stage"); return !done(p) && (stage == 6 || stage == 7); }
    static boolean freeFromBinding(ServerPlayer p) { return done(p) || ending(p); }
    /**
     * Recomputes the reservation from the records each call. When the stored flag changes to
     * false, it also clears the boss UUID and the realm's bossSpawned flag.
     */
    static boolean reserved(ServerLevel l) {
        State s = state(l.getServer()); boolean busy = false;
        // Any recorded player still at stage 4, online or not, keeps the arena reserved.
        for (String id : s.tag.getCompound("Players").getAllKeys()) if (s.tag.getCompound("Players").getCompound(id).getInt("Stage") == 4) { busy = true; break; }
        if (s.tag.getBoolean("ArenaReserved") != busy) { s.tag.putBoolean("ArenaReserved", busy); if (!busy) { s.tag.remove("Boss"); RealmTravel.data(l).bossSpawned = false; RealmTravel.data(l).setDirty(); } s.setDirty(); }
        return busy;
    }
    /**
     * True only when the player is fighting and their Battle UUID matches this boss.
     */
    static boolean battleMember(NetshaEntity boss, ServerPlayer p) { return fighting(p) && record(p).hasUUID("Battle") && record(p).getUUID("Battle").equals(boss.getUUID()); }
    static boolean pending(ServerPlayer p) { return record(p).getInt("Stage") == 3; }

    /**
     * All guards must pass: bound, in the ending dimension, not done, unlocked, and the stack's
     * Owner is this player. Uses are spaced by Next. For example, at stage 0 with now=1000, Stage
     * becomes 1, Next becomes 1140 and LINES[0] is sent. Any use before tick 1140 is ignored.
     */
    static void confirm(ServerPlayer p, ItemStack item) {
        if (!VoidEnding.bound(p) || !p.level().dimension().equals(VoidEnding.DIMENSION) || done(p) || !record(p).getBoolean("Unlocked") ||
                !item.hasTag() || !item.getTag().hasUUID("Owner") || !item.getTag().getUUID("Owner").equals(p.getUUID())) return;
        CompoundTag data = record(p); int stage = data.getInt("Stage"); long now = p.server.overworld().getGameTime();
        if (stage >= 3 || now < data.getLong("Next")) return;
        // The third use only counts if FinaleMemory.capture succeeds; otherwise nothing changes.
        if (stage == 2 && !FinaleMemory.capture(p)) return;
        data.putInt("Stage", stage + 1); data.putLong("Next", now + 140); dirty(p); p.closeContainer();
        NightmareNetwork.send(p, 17, 140, stage, LINES[stage]);
        p.getCooldowns().addCooldown(RELIC.get(), 140);
        // The use that reaches stage 3 consumes the relic and flags the arena for arrival.
        if (stage == 2) {
            item.shrink(1); ServerLevel arena = p.server.getLevel(RealmTravel.BOSS);
            if (arena != null) { RealmTravel.data(arena).arrival = true; RealmTravel.data(arena).setDirty(); }
        }
    }

    /**
     * Called from tick every 20 ticks while Stage is 3 and Next has passed, so each early return
     * retries on a later tick.
     */
    private static void begin(ServerPlayer p) {
        ServerLevel arena = p.server.getLevel(RealmTravel.BOSS); if (arena == null) return;
        RealmTravel.RealmData realm = RealmTravel.data(arena); realm.arrival = true; realm.setDirty();
        // The duel waits until every citadel slice has been rebuilt.
        if (realm.citadelSlice < 256) {
            // Because begin only runs every 20 ticks, this test is true on every fifth call.
            if (p.tickCount % 100 == 0) p.displayClientMessage(ModText.component("最初的高墙正在重新显现……"), true);
            return;
        }
        CompoundTag data = record(p);
        State state = state(p.server);

        // Reserve the arena only when no other unbound player is present and no hostile Netsha there is
        // still fighting; leftover hostile copies are then removed.
        if (!reserved(arena)) {
            // Another player who is unbound, not yet free and not waiting to begin blocks the
            // start; this player retries later.
            if (arena.players().stream().anyMatch(player -> player != p && !VoidEnding.bound(player) &&
                    !freeFromBinding(player) && !pending(player))) return;
            // The box spans x -64 to 64, y 140 to 220 and z 0 to 280. One hostile, active Netsha
            // whose target is alive is enough to postpone the start.
            for (NetshaEntity entity : arena.getEntitiesOfClass(NetshaEntity.class, new AABB(-64, 140, 0, 64, 220, 280),
                    z -> !z.friendly() && z.isAlive())) if (entity.active() && entity.getTarget() != null && entity.getTarget().isAlive()) return;
            for (NetshaEntity entity : arena.getEntitiesOfClass(NetshaEntity.class, new AABB(-64, 140, 0, 64, 220, 280),
                    z -> !z.friendly())) entity.discard();
            state.tag.putBoolean("ArenaReserved", true); state.setDirty();
        }

        // From here on the arena belongs to this player's duel.
        realm.bossSpawned = true; realm.setDirty();
        prepareBlade(data);

        // Loads the chunk, clears the block above the cache spot so the chest can open, and places
        // a chest only if none is there.
        BlockPos cache = HiddenEncounter.cachePos(arena); arena.getChunkAt(cache); arena.setBlock(cache.above(), Blocks.AIR.defaultBlockState(), 3);
        if (!(arena.getBlockEntity(cache) instanceof ChestBlockEntity)) arena.setBlock(cache, Blocks.CHEST.defaultBlockState(), 3);
        // Stage 4 must be written before reserved is called again, or the reservation would be
        // released on the next check.
        data.putInt("Stage", 4); dirty(p); VoidEnding.allowExit(p, true);
        CompoundTag root = p.getPersistentData(); if (!root.contains("NetshaNightmare")) root.put("NetshaNightmare", new CompoundTag());
        CompoundTag nightmare = root.getCompound("NetshaNightmare");
        nightmare.putBoolean("HiddenEncounter", true); nightmare.putInt("HiddenLine", 999); nightmare.putInt("DistanceStoryStage", 7);
        nightmare.putLong("HiddenNext", 0); nightmare.putLong("StoryNext", 0);
        teleportArena(p); p.sendSystemMessage(Component.translatable("message.netsha.final_blade"));
    }

    /**
     * Places the player at (0.5, 161, 108.5) with full health and food and gives 100 ticks of
     * resistance at amplifier 4.
     */
    private static void teleportArena(ServerPlayer p) {
        ServerLevel arena = p.server.getLevel(RealmTravel.BOSS); if (arena == null) return;
        VoidEnding.allowExit(p, true); p.setGameMode(GameType.SURVIVAL);
        arena.getChunkAt(new BlockPos(0, 161, 108)); p.stopRiding(); p.teleportTo(arena, .5, 161, 108.5, 0, 0); p.resetFallDistance(); p.setHealth(p.getMaxHealth()); p.getFoodData().setFoodLevel(20);
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 4));
    }

    /**
     * Works only while fighting in the arena and within 8 blocks of the cache chest (squared
     * distance 64). The box listener writes every change back into the record.
     */
    static void openEquipment(ServerPlayer p) {
        if (!fighting(p) || !p.level().dimension().equals(RealmTravel.BOSS) || p.distanceToSqr(Vec3.atCenterOf(HiddenEncounter.cachePos(p.serverLevel()))) > 64) return;
        CompoundTag data = record(p);
        prepareBlade(data); dirty(p);
        SimpleContainer box = new SimpleContainer(27); box.fromTag(data.getList("Equipment", Tag.TAG_COMPOUND));
        box.addListener(container -> { data.put("Equipment", box.createTag()); dirty(p); });
        // The menu's validity check repeats the fight, dimension and distance test, so leaving the
        // area closes it.
        p.openMenu(new SimpleMenuProvider((id, inventory, who) -> new DepartureChestMenu(id, inventory, box, () ->
                fighting(p) && p.level().dimension().equals(RealmTravel.BOSS) && p.distanceToSqr(Vec3.atCenterOf(HiddenEncounter.cachePos(p.serverLevel()))) < 64),
                ModText.component("她替你留下的最后装备")));
    }

    /**
     * Runs every 20 ticks while fighting. A player outside the arena or below y=100 is moved back
     * to the start.
     */
    private static void battle(ServerPlayer p) {
        ServerLevel l = p.serverLevel(); State s = state(p.server);
        if (!l.dimension().equals(RealmTravel.BOSS) || p.getY() < 100) { teleportArena(p); return; }
        // The boss is looked up or spawned only after the player passes z=176.
        p.setGameMode(GameType.SURVIVAL); if (p.getZ() < 176) return;
        l.getChunkAt(new BlockPos(0, 161, 201));
        NetshaEntity boss = null;
        // Lookup order: the stored UUID first, then a scan for any living entity carrying
        // FINAL_BOSS, and only then a new spawn at (0.5, 161, 201.5) facing yaw 180.
        if (s.tag.hasUUID("Boss")) { Entity entity = l.getEntity(s.tag.getUUID("Boss")); if (entity instanceof NetshaEntity n && n.isAlive()) boss = n; }
        if (boss == null) for (Entity entity : l.getAllEntities()) if (entity instanceof NetshaEntity n && n.isAlive() && n.getPersistentData().getBoolean(FINAL_BOSS)) { boss = n; break; }
        if (boss == null) {
            boss = GeneratedMod.NETSHA.get().create(l);
            if (boss == null) return;
            // Tag it as the final-departure boss so later lookups and the victory handling find it.
            boss.getPersistentData().putBoolean(FINAL_BOSS, true);
            boss.getPersistentData().putBoolean("NetshaFormalBoss", true);
            boss.moveTo(.5, 161, 201.5, 180, 0); boss.awakenHidden(); boss.setPersistenceRequired();
            // If the spawn is rejected, nothing is recorded, and the next call tries again.
            if (!l.addFreshEntity(boss)) return;
        }
        // The name is reapplied on each call, so a boss found by the scan also ends up with it.
        if (!boss.getName().equals(ModText.component("Netsha · META"))) boss.setCustomName(ModText.component("Netsha · META"));
        // Linking Battle to this UUID is what battleMember and victory match against.
        s.tag.putUUID("Boss", boss.getUUID()); s.setDirty(); record(p).putUUID("Battle", boss.getUUID()); dirty(p);
        VoidEnding.markParticipant(boss, p);
    }

    /**
     * Returns false for any boss without FINAL_BOSS or not on a server level. The
     * MetaVictoryCommitted flag makes repeated calls return true without changing anything again.
     */
    static boolean victory(NetshaEntity boss) {
        if (!boss.getPersistentData().getBoolean(FINAL_BOSS) || !(boss.level() instanceof ServerLevel l)) return false;
        if (boss.getPersistentData().getBoolean("MetaVictoryCommitted")) return true;
        boss.getPersistentData().putBoolean("MetaVictoryCommitted", true);
        State s = state(l.getServer()); CompoundTag players = s.tag.getCompound("Players");
        for (String id : players.getAllKeys()) {
            CompoundTag r = players.getCompound(id);
            // Only players still at stage 4 and linked to this boss move to stage 6. Their
            // countdown is 80 ticks, and the blast point is 2 blocks above the boss.
            if (r.getInt("Stage") == 4 && r.hasUUID("Battle") && r.getUUID("Battle").equals(boss.getUUID())) {
                r.putInt("Stage", 6); r.putInt("FinalCountdown", 80); r.putDouble("BlastX", boss.getX()); r.putDouble("BlastY", boss.getY() + 2); r.putDouble("BlastZ", boss.getZ());
                r.remove("FinalDeathAttempt"); r.remove("FinalPresentation"); r.remove("FinalBlastShown");
            }
        }
        s.tag.remove("Boss"); s.setDirty();
        // Removes every echo Netsha within 256 blocks of the boss's bounding box.
        for (NetshaEntity echo : l.getEntitiesOfClass(NetshaEntity.class, boss.getBoundingBox().inflate(256), NetshaEntity::echo)) echo.discard();
        return true;
    }

    // The overworld's shared spawn, placed on the sampled surface within the build limits.
    private static BlockPos homeSpawn(ServerPlayer p) {
        ServerLevel home = p.server.overworld(); BlockPos spawn = home.getSharedSpawnPos(); home.getChunkAt(spawn);
        int y = home.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn.getX(), spawn.getZ());
        // The Y value is the heightmap height plus one, clamped between minBuild+1 and maxBuild-2;
        // a surface height of 70 gives 71.
        return new BlockPos(spawn.getX(), Math.max(home.getMinBuildHeight() + 1, Math.min(home.getMaxBuildHeight() - 2, y + 1)), spawn.getZ());
    }

    private static void sendHome(ServerPlayer p) {
        BlockPos spawn = homeSpawn(p); p.stopRiding(); p.teleportTo(p.server.overworld(), spawn.getX() + .5, spawn.getY(), spawn.getZ() + .5, 0, 0);
        // Also fixes the respawn point at this spot, with forced set to true, so later deaths
        // return here too.
        p.resetFallDistance(); p.setDeltaMovement(Vec3.ZERO); p.setRespawnPosition(Level.OVERWORLD, spawn, 0, true, false);
    }
    private static void clearBinding(ServerPlayer p) {
        VoidEnding.liberate(p); p.getPersistentData().getCompound("NetshaNightmare").remove("HiddenEncounter"); p.getPersistentData().remove("HiddenEndingResend"); VisitorEvents.clearFor(p);
        NightmareNetwork.send(p, 0, 0, 0, "");
    }

    // Frees the player from the binding and returns them home once the finale memory allows it.
    private static void release(ServerPlayer p) {
        // first is true at stage 7, or at stage 5 before Released has been set.
        CompoundTag r = record(p); boolean first = r.getInt("Stage") == 7 || r.getInt("Stage") == 5 && !r.getBoolean("Released");
        if (first && p.server.isHardcore() && p.isSpectator()) p.setGameMode(GameType.SURVIVAL);
        // Until the finale memory is done or complete nothing else happens; a stage-7 player is
        // retried every 20 ticks from finaleTick.
        if (!FinaleMemory.done(p) && !FinaleMemory.complete(p)) return;
        r.putInt("Stage", 5); clearBinding(p);
        // The player is teleported home on the first release, or if still in the ending dimension
        // and not yet released. Otherwise only a respawn point left in that dimension is moved to
        // the overworld.
        if (first || !r.getBoolean("Released") && p.level().dimension().equals(VoidEnding.DIMENSION)) sendHome(p);
        else if (p.getRespawnDimension().equals(VoidEnding.DIMENSION)) p.setRespawnPosition(Level.OVERWORLD, homeSpawn(p), 0, true, false);
        r.putBoolean("Released", true);
        r.putBoolean("Liberated", true); dirty(p);
        if (first) {
            NightmareNetwork.send(p, 13, 160, 0, "Netsha松开了手。\n她仍是无法拥抱你的怪物，却终于不再把占有叫作爱。\n她接受自己的模样，也接受你自由的明天。");
            p.sendSystemMessage(ModText.component("已进入解放状态。此后同一游戏目录、同一玩家的新存档也将继承解放状态。"));
        }
    }

    /**
     * Death count from the player's statistics; finalDeathOccurred compares it against a snapshot.
     */
    private static int deaths(ServerPlayer p) { return p.getStats().getValue(Stats.CUSTOM.get(Stats.DEATHS)); }

    /**
     * True only after a lethal attempt was made and the death statistic rose above its value from
     * before that attempt.
     */
    private static boolean finalDeathOccurred(ServerPlayer p) {
        CompoundTag r = record(p); return r.getBoolean("FinalDeathAttempt") && deaths(p) > r.getInt("DeathsBeforeBlast");
    }

    /**
     * Per-tick driver for stages 6 and 7. With FinalCountdown 80 it counts down to 10 over 70
     * ticks, shows the blast once, counts down to 0 over 10 more ticks, then makes a lethal
     * attempt every 20 game ticks.
     */
    private static void finaleTick(ServerPlayer p) {
        CompoundTag r = record(p);
        if (r.getInt("Stage") == 7) { if (p.isAlive() && p.tickCount % 20 == 0) release(p); return; }
        if (!p.isAlive()) return;
        if (finalDeathOccurred(p)) { r.putInt("Stage", 7); dirty(p); release(p); return; }
        if (!p.level().dimension().equals(RealmTravel.BOSS)) teleportArena(p);
        p.setGameMode(GameType.SURVIVAL); p.setRespawnPosition(Level.OVERWORLD, homeSpawn(p), 0, true, false);
        int left = r.getInt("FinalCountdown");
        if (!r.getBoolean("FinalPresentation")) {
            // Clear any previous overlay before showing the final line.
            NightmareNetwork.send(p, 0, 0, 0, "");
            // The overlay lasts at least 20 ticks, or the remaining countdown if that is longer.
            NightmareNetwork.send(p, 19, Math.max(20, left), 0, "你已经证明了自己。\n最后一次，让这个世界替我松开手。");
            r.putBoolean("FinalPresentation", true);
        }
        if (left > 10) { r.putInt("FinalCountdown", left - 1); dirty(p); return; }
        if (!r.getBoolean("FinalBlastShown")) {
            r.putBoolean("FinalBlastShown", true); double x = r.getDouble("BlastX"), y = r.getDouble("BlastY"), z = r.getDouble("BlastZ");
            // Client-side explosion only: no blocks are affected and no knockback is applied.
            p.connection.send(new ClientboundExplodePacket(x, y, z, 8, java.util.List.of(), Vec3.ZERO));
            for (int i = 0; i < 10; i++) {
                // The angles run from 0 to 9π/16, so the ten emitters sit on part of a circle of
                // radius 14, raised by 0, 2 or 4 blocks in turn.
                double angle = Math.PI * i / 16.0;
                p.serverLevel().sendParticles(p, ParticleTypes.EXPLOSION_EMITTER, true, x + Math.cos(angle) * 14, y + i % 3 * 2,
                        z + Math.sin(angle) * 14, 1, 0, 0, 0, 0);
            }
        }
        if (left > 0) { r.putInt("FinalCountdown", left - 1); dirty(p); return; }
        // FinalRetry spaces the lethal attempts 20 game ticks apart.
        long now = p.server.overworld().getGameTime(); if (now < r.getLong("FinalRetry")) return;
        r.putLong("FinalRetry", now + 20);
        // The death count is taken only on the first attempt, so every retry compares against the
        // count from before the blast.
        if (!r.getBoolean("FinalDeathAttempt")) { r.putInt("DeathsBeforeBlast", deaths(p)); r.putBoolean("FinalDeathAttempt", true); }
        dirty(p);
        // Lethal blow; if it did not count as a death, keep the player alive so it can be retried.
        DamageSource blast = new DamageSource(p.damageSources().genericKill().typeHolder()) {
            // The damage uses the generic-kill type, so protectFinale lets it through.
            @Override public Component getLocalizedDeathMessage(LivingEntity victim) { return ModText.component(victim.getName().getString() + "与Netsha最后的世界一同崩解了"); }
        };
        p.hurt(blast, Float.MAX_VALUE); if (!finalDeathOccurred(p) && p.getHealth() <= 0) p.setHealth(1);
    }

    /**
     * Runs last and cancels every attack on a player in the ending, except generic-kill damage
     * such as the final blast.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void protectFinale(LivingAttackEvent e) {
        if (e.getEntity() instanceof ServerPlayer p && ending(p) && !e.getSource().is(DamageTypes.GENERIC_KILL)) e.setCanceled(true);
    }

    /**
     * The record is keyed by UUID, so marking stage 7 here is what the new player entity reads
     * after a counted final death.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void cloneAfterDeath(PlayerEvent.Clone e) {
        if (!e.isWasDeath() || !(e.getEntity() instanceof ServerPlayer p) || !(e.getOriginal() instanceof ServerPlayer old)) return;
        if (ending(p) && finalDeathOccurred(old)) { record(p).putInt("Stage", 7); dirty(p); }
    }

    /**
     * On hardcore servers, a player who died during the ending is revived once deathTime reaches
     * 40. The loop walks a copy of the player list.
     */
    @SubscribeEvent
    public static void hardcoreFinale(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !e.getServer().isHardcore()) return;
        // Revive hardcore players who died during the ending once the death animation has run.
        for (ServerPlayer old : new ArrayList<>(e.getServer().getPlayerList().getPlayers())) {
            if (ending(old) && !old.isAlive() && old.deathTime >= 40) VoidEnding.reviveForStory(old);
        }
    }

    /**
     * Order matters: restoring survival mode runs every tick, the ending runs every tick, and
     * everything else runs only every 20 ticks for living players.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        if (p.isAlive() && record(p).getBoolean("RestoreStorySurvival")) {
            // Restore survival mode after a hardcore respawn during the story.
            p.setGameMode(GameType.SURVIVAL); record(p).remove("RestoreStorySurvival"); dirty(p);
        }
        if (ending(p)) { finaleTick(p); return; }
        if (!p.isAlive() || p.tickCount % 20 != 0) return; CompoundTag r = record(p);
        // A stage-5 record keeps calling release until it is both released and confirmed by
        // FinaleMemory.
        if (r.getInt("Stage") == 5 && (!r.getBoolean("Released") || !FinaleMemory.done(p))) { release(p); return; }
        if (done(p)) return;
        // While bound in the ending dimension, this prepares the finale structures and captures
        // equipment once, if none is stored yet.
        if (VoidEnding.bound(p) && p.level().dimension().equals(VoidEnding.DIMENSION)) { FinaleStructures.prepare(p.serverLevel()); if (!FinaleMemory.player(p).contains("Equipment")) FinaleMemory.capture(p); }
        if (pending(p) && p.server.overworld().getGameTime() >= r.getLong("Next")) begin(p); else if (fighting(p)) battle(p);
    }

    /**
     * Fighters go back to the arena and players in the ending go home, with release retried at
     * stage 7. Gear saved by drops is then returned, and anything that does not fit is dropped at
     * the player.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || e.isEndConquered()) return;
        if (!fighting(p) && !ending(p)) return;
        if (p.server.isHardcore()) { record(p).putBoolean("RestoreStorySurvival", true); dirty(p); }
        if (fighting(p)) teleportArena(p); else { sendHome(p); if (record(p).getInt("Stage") == 7) release(p); }
        ListTag gear = record(p).getList("DeathEquipment", Tag.TAG_COMPOUND);
        for (Tag raw : gear) { ItemStack stack = ItemStack.of((CompoundTag) raw); if (!p.getInventory().add(stack)) p.drop(stack, false); }
        record(p).remove("DeathEquipment"); dirty(p);
    }

    /**
     * Runs first so the kept items leave the drop list before other handlers see it. Armour,
     * swords and the blade are saved into the record as DeathEquipment.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void drops(LivingDropsEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || (!fighting(p) && !ending(p))) return;
        ListTag keep = new ListTag();
        e.getDrops().removeIf(entity -> {
            ItemStack item = entity.getItem();
            if (!(item.getItem() instanceof ArmorItem || item.getItem() instanceof SwordItem || item.is(BLADE.get()))) return false;
            keep.add(item.save(new CompoundTag())); return true;
        });
        record(p).put("DeathEquipment", keep); dirty(p);
    }

    /**
     * Finished players are released again. Players in the ending get the presentation replayed and
     * an immediate retry. Fighters return to the arena.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (done(p)) { if (p.isAlive()) release(p); return; }
        if (ending(p)) {
            if (record(p).getInt("Stage") == 7 && p.isAlive()) sendHome(p);
            // Replay the final presentation and allow an immediate retry after relogging.
            record(p).remove("FinalPresentation"); record(p).putLong("FinalRetry", 0); dirty(p); return;
        }
        if (fighting(p)) teleportArena(p);
        else {
            int stage = record(p).getInt("Stage");
            if (stage >= 1 && stage <= 3) {
                // Stages 1 to 3 restart their 140-tick wait and replay the line last shown, which
                // is LINES[stage - 1].
                record(p).putLong("Next", p.server.overworld().getGameTime() + 140); dirty(p);
                NightmareNetwork.send(p, 17, 140, stage - 1, LINES[stage - 1]);
            }
        }
    }

    private FinalDeparture() { }
}
