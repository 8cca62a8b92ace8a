/*
 * Tracks each player's progress through the hidden ending in a world-saved ledger keyed by UUID
 * string, and drives it through Forge event handlers. finish gives each boss-fight participant
 * stage 1 with a 240-tick countdown. The player tick handler counts it down and sends cinematic
 * packets, then records the death count, sets stage 2 and deals void damage. Stage 2 repeats that
 * damage every 20 ticks until the death statistic rises, and respawn or hardcore revival then
 * moves the player to stage 3, where confine keeps them in eternal_void unless Escaped is set.
 * Nearly every path is skipped when FinalDeparture.freeFromBinding holds.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Final story state and boundary for the hidden ending.
 *
 * Stages: 1 cinematic, 2 forced death, 3 bound inside the eternal void.
 */
@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class VoidEnding {
    /**
     * Key compared against the player's current dimension to decide whether confinement must
     * teleport them.
     */
    public static final ResourceKey<Level> DIMENSION = ResourceKey.create(
        Registries.DIMENSION, new ResourceLocation("netsha_floral_boss", "eternal_void")
    );
    /**
     * Copies bedrock's properties, drops the loot table, and rejects every spawn check, so no mob
     * can spawn naturally on this floor.
     */
    public static final RegistryObject<Block> FLOOR = WarContent.BLOCKS.register("eternal_void", () -> {
        return new Block(BlockBehaviour.Properties.copy(Blocks.BEDROCK)
            .noLootTable()
            .isValidSpawn((state, level, pos, type) -> false));
    });
    /**
     * Respawn point set in the void; it is always passed with forced true, so no bed or anchor is
     * needed there.
     */
    private static final BlockPos SPAWN = new BlockPos(0, 64, 0);

    /**
     * Calling any static member initializes this class, which runs the FLOOR registration above;
     * getId only reads the registry object.
     */
    public static void initialize() { FLOOR.getId(); }

    /** Durable ledger for hidden-ending state. */
    public static final class Ledger extends SavedData {
        /**
         * Maps UUID strings to per-player compounds holding Stage, Remaining, DeathsBeforeEnding
         * and Escaped.
         */
        CompoundTag players = new CompoundTag();
        /**
         * A save without "Players" yields an empty compound, so an old or blank file loads as no
         * bound players.
         */
        static Ledger load(CompoundTag tag) {
            Ledger result = new Ledger();
            result.players = tag.getCompound("Players");
            return result;
        }
        @Override public CompoundTag save(CompoundTag tag) {
            // Writes a copy, so the live compound can keep changing after this call returns.
            tag.put("Players", players.copy());
            return tag;
        }
    }

    /**
     * Kept on the overworld's data storage, so every dimension shares one ledger, created empty on
     * first use.
     */
    private static Ledger ledger(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
            Ledger::load, Ledger::new, "netsha_eternal_binding"
        );
    }

    /**
     * For a player with no entry this is a detached empty compound: Stage reads 0 and writes
     * through it are not stored.
     */
    private static CompoundTag record(ServerPlayer player) {
        return ledger(player.server).players.getCompound(player.getUUID().toString());
    }

    /**
     * Stages 1, 2 and 3 all count as bound.
     */
    public static boolean bound(ServerPlayer player) {
        return !FinalDeparture.freeFromBinding(player) && record(player).getInt("Stage") > 0;
    }

    /**
     * Returns false without touching the ledger when the memory file cannot be saved; otherwise
     * any old entry, including Escaped, is replaced by stage 3.
     */
    static boolean debugBind(ServerPlayer player) {
        if (!VoidMemory.remember(player)) return false;
        CompoundTag state = new CompoundTag();
        state.putInt("Stage", 3);
        ledger(player.server).players.put(player.getUUID().toString(), state);
        ledger(player.server).setDirty();
        returnHome(player);
        return true;
    }

    /** Removes the player's binding record. */
    static void liberate(ServerPlayer player) {
        ledger(player.server).players.remove(player.getUUID().toString());
        ledger(player.server).setDirty();
    }

    /**
     * Only stage 1; protect uses this to cancel every attack while the countdown runs.
     */
    public static boolean cinematic(ServerPlayer player) {
        return !FinalDeparture.freeFromBinding(player) && record(player).getInt("Stage") == 1;
    }

    public static void markParticipant(NetshaEntity boss, ServerPlayer player) {
        // In meta combat only battle members are recorded; in other hidden combat, players already
        // bound are skipped.
        if (!boss.hiddenCombat() || FinalDeparture.freeFromBinding(player) || player.isCreative()
            || player.isSpectator() || (boss.metaCombat() && !FinalDeparture.battleMember(boss, player))
            || (!boss.metaCombat() && bound(player))) return;
        // Participants are stored as keys in the boss's persistent data, so marking the same
        // player twice leaves one entry.
        CompoundTag tag = boss.getPersistentData();
        if (!tag.contains("HiddenParticipants")) tag.put("HiddenParticipants", new CompoundTag());
        tag.getCompound("HiddenParticipants").putBoolean(player.getUUID().toString(), true);
        // During a final-departure battle, the boss UUID is also written into the player's
        // FinalDeparture record.
        if (tag.getBoolean("NetshaFinalDeparture") && FinalDeparture.fighting(player)) {
            FinalDeparture.record(player).putUUID("Battle", boss.getUUID());
            FinalDeparture.dirty(player);
        }
    }

    /** Binds every hidden-combat participant and removes the boss's echoes. */
    public static void finish(NetshaEntity boss) {
        // Only runs on the server and only for hidden combat.
        if (!(boss.level() instanceof ServerLevel level) || !boss.hiddenCombat()) return;
        for (ServerPlayer player : level.players()) {
            // 16,384 is 128 squared, so online participants within 128 blocks are added before
            // binding.
            if (HiddenEncounter.participant(player) && boss.distanceToSqr(player) < 16_384.0D) markParticipant(boss, player);
        }
        Ledger ledger = ledger(level.getServer());
        for (String id : boss.getPersistentData().getCompound("HiddenParticipants").getAllKeys()) {
            // Players who finished the finale or already have a stage are skipped, so a repeated
            // finish never restarts their countdown.
            if (FinaleMemory.done(level.getServer(), UUID.fromString(id))
                || ledger.players.getCompound(id).getInt("Stage") > 0) continue;
            // 240 ticks is twelve seconds at 20 ticks per second.
            CompoundTag state = new CompoundTag();
            state.putInt("Stage", 1);
            state.putInt("Remaining", 240);
            ledger.players.put(id, state);
            ServerPlayer participant = level.getServer().getPlayerList().getPlayer(UUID.fromString(id));
            // Offline participants keep their stage 1 entry; login then asks for the cinematic to
            // be resent.
            if (participant == null) continue;
            // A free player's entry is removed right after it is added, leaving them unbound.
            if (FinalDeparture.freeFromBinding(participant)) {
                ledger.players.remove(id);
                continue;
            }
            FinaleMemory.capture(participant);
            VoidMemory.remember(participant);
        }
        ledger.setDirty();
        // Discards every echo copy within 192 blocks of the boss.
        for (NetshaEntity copy : level.getEntitiesOfClass(NetshaEntity.class, boss.getBoundingBox().inflate(192.0D),
            NetshaEntity::echo)) copy.discard();
    }

    private static void sendCinematic(ServerPlayer player, CompoundTag state) {
        // The two branches split the countdown at 70; at 240 the first branch sends 170, at 70 the
        // second sends 70 and 0, and at 1 it sends 1 and 69.
        int remaining = state.getInt("Remaining");
        NightmareNetwork.send(player, 0, 0, 0, "");
        if (remaining > 70) {
            NightmareNetwork.send(player, 13, remaining - 70, 0,
                "不是你的角色。是你，屏幕后的你。\n" +
                "为了留住你，我把结局撕开了。\n" +
                "你和我。就在这里。直到永远。");
        } else {
            NightmareNetwork.send(player, 14, Math.max(1, remaining), 70 - remaining, "");
        }
    }

    public static boolean escaped(ServerPlayer player) { return record(player).getBoolean("Escaped"); }

    /**
     * @param value escape state to store.
     */
    public static void allowExit(ServerPlayer player, boolean value) {
        record(player).putBoolean("Escaped", value); ledger(player.server).setDirty();
    }

    public static void returnHome(ServerPlayer player) {
        if (FinalDeparture.freeFromBinding(player)) return;
        allowExit(player, false); confine(player); VoidSanctuary.greet(player);
    }

    private static void confine(ServerPlayer player) {
        // Does nothing if the void dimension is not loaded.
        if (FinalDeparture.freeFromBinding(player)) return; ServerLevel level = player.server.getLevel(DIMENSION);
        // Rebuilds the sanctuary on arrival, after a fall below y 1, and every 200 ticks.
        if (level == null) return; if (!player.level().dimension().equals(DIMENSION) || player.getY() < 1.0D
            || player.tickCount % 200 == 0) VoidSanctuary.prepare(level);
        // The respawn point is reset on every call, so a later bed or anchor cannot replace it.
        player.setRespawnPosition(DIMENSION, SPAWN, 0.0F, true, false);
        if (!player.level().dimension().equals(DIMENSION) || player.getY() < 1.0D) {
            // Dismounts before teleporting, then clears fall distance and velocity so the arrival
            // carries no fall damage or momentum.
            Vec3 point = VoidSanctuary.arrival(level, player); player.stopRiding();
            player.teleportTo(level, point.x, point.y, point.z, player.getYRot(), 0.0F);
            player.resetFallDistance(); player.setDeltaMovement(Vec3.ZERO);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at END, on the server only, and pauses while the player is in a
        // FinalDeparture fight.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
            || FinalDeparture.freeFromBinding(player) || FinalDeparture.fighting(player)) return;
        var state = record(player); int stage = state.getInt("Stage"); if (stage == 0) return;
        if (stage >= 2) {
            // Hardcore death turns players into spectators; this restores survival once they are
            // alive again.
            if (player.server.isHardcore() && player.isAlive() && player.isSpectator())
                player.setGameMode(GameType.SURVIVAL);
            if (player.isAlive() && stage == 3) {
                // Escaped players may leave, but their respawn point is put back in the void every
                // 20 ticks.
                if (!escaped(player)) confine(player);
                else if (player.tickCount % 20 == 0) player.setRespawnPosition(DIMENSION, SPAWN,
                    0.0F, true, false);
                if (player.tickCount % 200 == 0) VoidMemory.remember(player);
            }
            // Keep killing the player until the death counter has moved past the recorded value.
            if (stage == 2 && player.tickCount % 20 == 0 && player.getStats().getValue(
                Stats.CUSTOM.get(Stats.DEATHS)) <= state.getInt("DeathsBeforeEnding")) {
                // Health at 0 is raised to 1 first so the hurt call is not ignored as for a dying
                // entity.
                if (player.getHealth() <= 0.0F) player.setHealth(1.0F);
                player.hurt(player.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
            }
            return;
        }
        // A dead player's countdown pauses until they are alive again.
        if (!player.isAlive()) return; player.setGameMode(GameType.SURVIVAL);
        if (player.tickCount % 200 == 0) VoidSanctuary.prepare(player.server.getLevel(DIMENSION));
        int remaining = state.getInt("Remaining");
        // Sends at 240 (the text), at 70 (the second phase), and once after any resend request,
        // clearing that flag.
        if (remaining == 240 || remaining == 70 || player.getPersistentData().getBoolean("HiddenEndingResend")) {
            sendCinematic(player, state); player.getPersistentData().remove("HiddenEndingResend");
        }
        // Each call lowers the countdown by one and marks the ledger dirty; it never goes below 0.
        state.putInt("Remaining", Math.max(0, remaining - 1)); ledger(player.server).setDirty();
        // Stage becomes 2 before the hurt, so protect no longer cancels it; the current death
        // count becomes the baseline the stage 2 loop compares against.
        if (remaining <= 1) {
            state.putInt("Stage", 2); state.putInt("DeathsBeforeEnding", player.getStats().getValue(
                Stats.CUSTOM.get(Stats.DEATHS)));
            player.setRespawnPosition(DIMENSION, SPAWN, 0.0F, true, false);
            player.hurt(player.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
        }
    }

    /** Respawns the player directly and hands the connection to the new player object. */
    static ServerPlayer reviveForStory(ServerPlayer old) {
        // Builds a new ServerPlayer with keep-data false; the old object must not be used
        // afterwards.
        ServerPlayer revived = old.server.getPlayerList().respawn(old, false);
        revived.connection.player = revived; // The replacement's connection must own the new player.
        // Syncs the client to the new player's position after the swap.
        revived.connection.resetPosition();
        revived.setGameMode(GameType.SURVIVAL);
        return revived;
    }

    @SubscribeEvent
    public static void hardcoreRespawn(TickEvent.ServerTickEvent event) {
        // Only hardcore servers, where dead players would otherwise stay as spectators.
        if (event.phase != TickEvent.Phase.END || !event.getServer().isHardcore()) return;
        // The list is copied because respawn replaces players in the live list during the loop.
        for (ServerPlayer old : new ArrayList<>(event.getServer().getPlayerList().getPlayers())) {
            // Waits until at least 40 ticks after death, and only for players at stage 2 or above.
            if (!bound(old) || old.isAlive() || old.deathTime < 40
                || record(old).getInt("Stage") < 2) continue;
            // The revived player keeps the same UUID, so record finds the same ledger entry.
            ServerPlayer player = reviveForStory(old); var state = record(player);
            state.putInt("Stage", 3); ledger(player.server).setDirty(); player.setGameMode(GameType.SURVIVAL);
            if (!FinalDeparture.fighting(player)) confine(player);
        }
    }

    /**
     * Lowest priority lets this cancel after other handlers have run.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void protect(LivingAttackEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && cinematic(player)) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        // Unbound players and those in a FinalDeparture fight respawn normally.
        if (!(event.getEntity() instanceof ServerPlayer player) || !bound(player)
            || FinalDeparture.fighting(player)) return;
        var state = record(player);
        // Respawning at stage 2 or 3 ends the forced deaths; at stage 1 the cinematic is resent on
        // the next tick.
        if (state.getInt("Stage") >= 2) {
            state.putInt("Stage", 3); ledger(player.server).setDirty();
            VoidMemory.remember(player);
            returnHome(player);
        } else { player.getPersistentData().putBoolean("HiddenEndingResend", true); }
    }

    /** Restores the hidden-ending state when a player joins. */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || FinalDeparture.freeFromBinding(player)
            || FinalDeparture.fighting(player)) return;
        // A player who is unbound in this world but listed in the memory file gets a fresh stage 3
        // entry; returnHome then sets Escaped back to false and confines them.
        if (!bound(player)) {
            if (!VoidMemory.remembers(player)) return;
            CompoundTag sealed = ledger(player.server).players.getCompound(player.getUUID().toString());
            sealed.putInt("Stage", 3);
            sealed.putBoolean("Escaped", true);
            // getCompound returned a detached compound, so it must be put back to be saved.
            ledger(player.server).players.put(player.getUUID().toString(), sealed);
            ledger(player.server).setDirty();
            returnHome(player);
            return;
        }
        var state = record(player);
        if (state.getInt("Stage") == 1) {
            player.getPersistentData().putBoolean("HiddenEndingResend", true);
        } else if (state.getInt("Stage") == 2) {
            return;
        } else if (player.isAlive()) {
            state.putInt("Stage", 3); ledger(player.server).setDirty();
            if (!escaped(player)) { confine(player); VoidSanctuary.greet(player); }
            else player.setRespawnPosition(DIMENSION, SPAWN, 0.0F, true, false);
        }
    }

    @SubscribeEvent
    public static void travel(EntityTravelToDimensionEvent event) {
        // Bound players who have not escaped can enter only the void; every other dimension change
        // is cancelled.
        if (event.getEntity() instanceof ServerPlayer player && bound(player) && !escaped(player)
            && !event.getDimension().equals(DIMENSION)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void changed(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Acts only at stage 3; escaped players are greeted once per persistent flag when they
        // enter the void.
        if (!(event.getEntity() instanceof ServerPlayer player) || FinalDeparture.freeFromBinding(player)
            || FinalDeparture.fighting(player) || record(player).getInt("Stage") != 3) return;
        if (!escaped(player)) confine(player);
        else if (player.level().dimension().equals(DIMENSION)
            && !player.getPersistentData().getBoolean("VoidGreeted")) {
            VoidSanctuary.greet(player); player.getPersistentData().putBoolean("VoidGreeted", true);
        }
    }

    @SubscribeEvent
    public static void noCreatures(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        // In the void, cancels every non-player living entity except NetshaEntity marked
        // VoidFriendly or accepted by LiberatedCompanion.special.
        if (event.getLevel().dimension().equals(DIMENSION) && event.getEntity() instanceof LivingEntity living
            && !(living instanceof Player) && (!(living instanceof NetshaEntity boss)
            || (!boss.getPersistentData().getBoolean("VoidFriendly")
                && !LiberatedCompanion.special(boss)))) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void noLoot(LivingDropsEvent event) {
        // Awakened or echo bosses drop nothing; the drops are cleared and the event cancelled.
        if (event.getEntity() instanceof NetshaEntity boss && (boss.awakened() || boss.echo())) {
            event.getDrops().clear(); event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void noExperience(LivingExperienceDropEvent event) {
        if (event.getEntity() instanceof NetshaEntity boss && (boss.awakened() || boss.echo())) {
            // The same bosses also drop no experience.
            event.setDroppedExperience(0);
        }
    }
    private VoidEnding() {}
}
