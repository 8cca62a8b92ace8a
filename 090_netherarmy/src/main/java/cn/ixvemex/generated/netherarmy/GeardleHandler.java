/*
 * Runs the server side of an opt-in apocalypse mode tied to the Geardle item. Per-player flags in
 * persistent data record whether the item was granted and whether the mode is on; setApocalypse
 * flips the mode flag, forces HARD difficulty and pushes the state to the client through
 * GeardleSync. Event handlers keep the item with its owner across death and tossing, keep it out
 * of item frames and armor stands, block sleep, beds and anchors while the mode is on, and pick a
 * random Nether respawn. A server tick loop pulls a lost item back from open containers and, for
 * active players, applies night blindness and spawns faction mobs nearby.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class GeardleHandler {
    /**
     * Marks a player who has received the starting item; login checks only that the key is
     * present, while the tick loop reads it as a boolean.
     */
    public static final String GRANTED_TAG = "netherarmy_geardle_granted";
    public static final String APOCALYPSE_TAG = "netherarmy_geardle_apocalypse";
    /**
     * ListTag of saved item stacks held between onLivingDrops and onPlayerClone.
     */
    private static final String KEPT_GEARDLE_TAG = "netherarmy_geardle_kept_stacks";
    /**
     * Client-side mirror of the mode flag, set when a GeardleStatePayload arrives.
     */
    public static volatile boolean CLIENT_APOCALYPSE = false;
    /**
     * Hand index from the last confirmation request, 0 for main and 1 for off hand as GeardleSync
     * decodes it; it starts at -1, outside the range the server accepts.
     */
    public static volatile int CLIENT_PENDING_GEARDLE_HAND = -1;
    /**
     * Spawn ring for faction mobs is 24 to 48 blocks from the player; the maximum also sizes the
     * box used to count them.
     */
    private static final int SPAWN_MIN_DISTANCE = 24;
    private static final int SPAWN_MAX_DISTANCE = 48;
    /**
     * Number of faction mobs allowed inside that box before spawning stops.
     */
    private static final int LOCAL_FACTION_CAP = 30;

    private GeardleHandler() {
    }

    public static boolean isApocalypse(Player player) {
        return player.getPersistentData().getBoolean(APOCALYPSE_TAG);
    }

    /**
     * Wraps the day time into one 24000-tick day, with floorMod keeping negative times positive;
     * night is the inclusive window 13750..22250, so a day time of 38000 becomes 14000 and counts,
     * while 37000 becomes 13000 and does not.
     */
    public static boolean isNight(Level level) {
        long time = Math.floorMod(level.getDayTime(), 24000L);
        return time >= 13750L && time <= 22250L;
    }

    /**
     * The message and the use_geardle criterion are given even when the mode was already on, since
     * the result of setApocalypse is ignored; the award is skipped if that advancement isn't
     * loaded.
     */
    public static void activate(ServerPlayer player) {
        setApocalypse(player, true);
        player.displayClientMessage(Component.literal("D.I.E.").withStyle(ChatFormatting.RED), false);
        AdvancementHolder advancement = player.server.getAdvancements().get(
                ResourceLocation.fromNamespaceAndPath("netherarmy", "depths_of_pain"));
        if (advancement != null) {
            player.getAdvancements().award(advancement, "use_geardle");
        }
    }

    /**
     * Returns false and changes nothing when the flag already matches. The flag is written before
     * the online-player scan, so when switching off this player no longer counts, and the
     * difficulty is reset from world data only once no other online player is still active.
     */
    public static boolean setApocalypse(ServerPlayer player, boolean active) {
        if (isApocalypse(player) == active) {
            return false;
        }
        player.getPersistentData().putBoolean(APOCALYPSE_TAG, active);
        MinecraftServer server = player.server;
        if (active) {
            server.setDifficulty(Difficulty.HARD, true);
            GeardleSync.sendState(player, true);
        } else {
            player.removeEffect(MobEffects.BLINDNESS);
            GeardleSync.sendState(player, false);
            boolean anyActive = server.getPlayerList().getPlayers().stream().anyMatch(GeardleHandler::isApocalypse);
            if (!anyActive) {
                server.setDifficulty(server.getWorldData().getDifficulty(), false);
            }
        }
        return true;
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            // Checks presence, so the free item is given only once for as long as the tag stays in
            // this player's persistent data.
            if (!data.contains(GRANTED_TAG)) {
                data.putBoolean(GRANTED_TAG, true);
                player.getInventory().add(new ItemStack(GeneratedMod.GEARDLE.get()));
            }
            // The state is resent on each login and respawn because the client-side flag starts
            // out false.
            GeardleSync.sendState(player, isApocalypse(player));
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            GeardleSync.sendState(player, isApocalypse(player));
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Collection<ItemEntity> drops = event.getDrops();
        List<ItemEntity> bound = new ArrayList<>();
        // Matching drops are gathered first and removed afterwards, so the drops collection isn't
        // changed while it is being iterated.
        for (ItemEntity drop : drops) {
            if (drop.getItem().is(GeneratedMod.GEARDLE.get())) {
                bound.add(drop);
            }
        }
        if (bound.isEmpty()) {
            return;
        }
        drops.removeAll(bound);

        // 死亡时不掉落，暂存起来，在 Clone 时还给玩家
        ListTag kept = new ListTag();
        for (ItemEntity drop : bound) {
            kept.add(drop.getItem().save(player.server.registryAccess()));
        }
        // Replaces any list left over from an earlier death.
        player.getPersistentData().put(KEPT_GEARDLE_TAG, kept);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getOriginal() instanceof ServerPlayer original)) {
            return;
        }

        // The flags are copied from the original into the new player object, and an active player
        // is also marked granted so the tick loop keeps covering them.
        boolean apocalypse = original.getPersistentData().getBoolean(APOCALYPSE_TAG);
        boolean granted = original.getPersistentData().getBoolean(GRANTED_TAG);
        player.getPersistentData().putBoolean(APOCALYPSE_TAG, apocalypse);
        player.getPersistentData().putBoolean(GRANTED_TAG, granted || apocalypse);

        ListTag kept = original.getPersistentData().getList(KEPT_GEARDLE_TAG, Tag.TAG_COMPOUND);
        // Any kept list on the new player is cleared before the original's stacks are added; a
        // stack that fails to parse comes back empty and is skipped.
        player.getPersistentData().remove(KEPT_GEARDLE_TAG);
        for (int i = 0; i < kept.size(); i++) {
            ItemStack stack = ItemStack.parseOptional(player.server.registryAccess(), kept.getCompound(i));
            if (!stack.isEmpty()) {
                player.getInventory().add(stack);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // A random Nether respawn is used only after a real death in apocalypse mode, and only
        // when no bed or anchor point exists. It is set on the dying player, before the respawn
        // destination is chosen from that player's point.
        if (event.getEntity() instanceof ServerPlayer player && isApocalypse(player)
                && player.getRespawnPosition() == null) {
            BlockPos randomNetherPosition = findRandomNetherPosition(player.server);
            if (randomNetherPosition != null) {
                player.setRespawnPosition(Level.NETHER, randomNetherPosition, 0.0F, true, false);
            }
        }
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        ItemEntity itemEntity = event.getEntity();
        if (!itemEntity.getItem().is(GeneratedMod.GEARDLE.get())) {
            return;
        }
        // 禁止投掷：取消投掷，并把物品放回玩家背包
        event.setCanceled(true);
        // Only a living server player gets the copy back.
        if (event.getPlayer() instanceof ServerPlayer player && player.isAlive()) {
            player.getInventory().add(itemEntity.getItem().copy());
        }
    }

    @SubscribeEvent
    public static void onSleep(CanPlayerSleepEvent event) {
        // A player in the mode is refused sleep with NOT_POSSIBLE_NOW at any time of day.
        if (isApocalypse(event.getEntity())) {
            event.setProblem(Player.BedSleepingProblem.NOT_POSSIBLE_NOW);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only server players in the mode are affected; a click on any bed or respawn anchor is
        // cancelled.
        if (!(event.getEntity() instanceof ServerPlayer player) || !isApocalypse(player)) {
            return;
        }
        BlockState state = event.getLevel().getBlockState(event.getPos());
        if (state.is(BlockTags.BEDS) || state.is(Blocks.RESPAWN_ANCHOR)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!event.getItemStack().is(GeneratedMod.GEARDLE.get())) {
            return;
        }
        // 不允许放进物品展示框或盔甲架
        if (event.getTarget() instanceof ItemFrame || event.getTarget() instanceof ArmorStand) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Both lists are rebuilt from the online players on every tick, and with no granted player
        // the rest is skipped.
        List<ServerPlayer> grantedPlayers = new ArrayList<>();
        List<ServerPlayer> activePlayers = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.getPersistentData().getBoolean(GRANTED_TAG)) {
                grantedPlayers.add(player);
            }
            if (isApocalypse(player)) {
                activePlayers.add(player);
            }
        }

        if (grantedPlayers.isEmpty()) {
            return;
        }

        // Work is spread over tick counts: every 20 ticks container recovery for granted players,
        // every 100 the HARD check, every 10 blindness and spawning for active players; tick 100
        // runs all three.
        long tick = server.getTickCount();
        if (tick % 20L == 0L) {
            for (ServerPlayer player : grantedPlayers) {
                recoverFromOpenContainer(player);
            }
        }

        if (activePlayers.isEmpty()) {
            return;
        }

        if (tick % 100L == 0L) {
            WorldData data = server.getWorldData();
            // Re-applies HARD if the difficulty was changed or isn't locked.
            if (data.getDifficulty() != Difficulty.HARD || !data.isDifficultyLocked()) {
                server.setDifficulty(Difficulty.HARD, true);
            }
        }

        if (tick % 10L == 0L) {
            for (ServerPlayer player : activePlayers) {
                updateNightEffect(player);
                trySpawnAround(player);
            }
        }
    }

    private static void updateNightEffect(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // A 40-tick blindness renewed every 10 ticks stays on through the whole night; outside
        // that window, or in a dimension without sky light, blindness is removed.
        boolean night = level.dimensionType().hasSkyLight() && isNight(level);
        if (night) {
            player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0));
        } else {
            player.removeEffect(MobEffects.BLINDNESS);
        }
    }

    /**
     * Runs only when the player has no Geardle in their inventory and a menu other than their own
     * inventory is open. The first Geardle in a slot of another container is copied in, and that
     * slot is emptied only if the add succeeds, so at most one item moves per call.
     */
    private static void recoverFromOpenContainer(ServerPlayer player) {
        if (countGeardles(player) > 0 || player.containerMenu == player.inventoryMenu) {
            return;
        }
        for (Slot slot : player.containerMenu.slots) {
            if (slot.container != player.getInventory() && slot.getItem().is(GeneratedMod.GEARDLE.get())) {
                ItemStack stack = slot.getItem().copy();
                if (player.getInventory().add(stack)) {
                    slot.set(ItemStack.EMPTY);
                    return;
                }
            }
        }
    }

    /**
     * Makes up to two spawn tries per call; the cap is checked again before each because the first
     * try may have added a mob.
     */
    private static void trySpawnAround(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (countFactionMobs(level, player) >= LOCAL_FACTION_CAP) {
            return;
        }
        List<EntityType<?>> types = factionSpawnTypes(level);
        if (types.isEmpty()) {
            return;
        }

        for (int attempt = 0; attempt < 2; attempt++) {
            if (countFactionMobs(level, player) >= LOCAL_FACTION_CAP) {
                return;
            }
            RandomSource random = level.random;
            EntityType<?> type = types.get(random.nextInt(types.size()));
            double angle = random.nextDouble() * Math.PI * 2.0D;
            // With nextDouble 0.5 the distance is 24 + 0.5 * 24 = 36 blocks at a random angle, and
            // y is the top of the no-leaves motion-blocking heightmap at that column.
            double distance = SPAWN_MIN_DISTANCE + random.nextDouble() * (SPAWN_MAX_DISTANCE - SPAWN_MIN_DISTANCE);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            // Rejects unloaded or out-of-border spots and any spot within 24 blocks of any player
            // in the level, not just this one.
            if (!level.isLoaded(pos) || !level.getWorldBorder().isWithinBounds(pos) || tooCloseToAnyPlayer(level, pos)) {
                continue;
            }
            // Vanilla placement and natural spawn rules decide whether the chosen type may appear
            // here.
            if (!SpawnPlacements.isSpawnPositionOk(type, level, pos)
                    || !SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, random)) {
                continue;
            }
            Entity entity = type.create(level);
            // A type that doesn't create a Mob is skipped; a mob that would collide or sit in
            // liquid is discarded instead of added.
            if (entity instanceof Mob mob) {
                mob.moveTo(x + 0.5D, y, z + 0.5D, random.nextFloat() * 360.0F, 0.0F);
                if (level.noCollision(mob) && !level.containsAnyLiquid(mob.getBoundingBox())) {
                    mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
                    level.addFreshEntity(mob);
                } else {
                    mob.discard();
                }
            }
        }
    }

    private static boolean tooCloseToAnyPlayer(ServerLevel level, BlockPos pos) {
        // Compares squared distances against 24 * 24 = 576, so a spot exactly 24 blocks away is
        // not too close.
        double minDistanceSquared = 24.0D * 24.0D;
        for (ServerPlayer other : level.players()) {
            if (other.distanceToSqr(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D) < minDistanceSquared) {
                return true;
            }
        }
        return false;
    }

    private static int countFactionMobs(ServerLevel level, ServerPlayer player) {
        // The box grows by 48 in every direction, vertical included, so it is a cube whose corners
        // reach past 48 blocks.
        AABB area = player.getBoundingBox().inflate(SPAWN_MAX_DISTANCE);
        return level.getEntitiesOfClass(Mob.class, area, WitherFactionRoster::isMember).size();
    }

    private static List<EntityType<?>> factionSpawnTypes(ServerLevel level) {
        List<EntityType<?>> types = new ArrayList<>();
        // Reads the FACTION entity type tag; lookupOrThrow and getOrThrow throw if the registry or
        // tag is missing. The list is rebuilt on every call, minus the five excluded types.
        HolderLookup.RegistryLookup<EntityType<?>> lookup = level.registryAccess().lookupOrThrow(Registries.ENTITY_TYPE);
        for (Holder<EntityType<?>> holder : lookup.getOrThrow(WitherFactionRoster.FACTION)) {
            EntityType<?> type = holder.value();
            if (type == EntityType.WITHER
                    || type == GeneratedMod.OVERLORD_WITHER.get()
                    || type == GeneratedMod.BEDSERKER.get()
                    || type == GeneratedMod.DULLAHAN_HEAD.get()
                    || type == GeneratedMod.BLITZ_DULLAHAN_HEAD.get()) {
                continue;
            }
            types.add(type);
        }
        return types;
    }

    private static int countGeardles(ServerPlayer player) {
        return player.getInventory().countItem(GeneratedMod.GEARDLE.get());
    }

    /**
     * Tries up to 12 random columns 200 to 1200 blocks from the world origin, not from the player;
     * an angle of 0 with radius 200 gives x 200, z 0.
     */
    private static BlockPos findRandomNetherPosition(MinecraftServer server) {
        ServerLevel nether = server.getLevel(Level.NETHER);
        if (nether == null) {
            return null;
        }
        for (int i = 0; i < 12; i++) {
            double angle = nether.random.nextDouble() * Math.PI * 2.0D;
            double radius = 200.0D + nether.random.nextDouble() * 1000.0D;
            int x = (int) Math.floor(Math.cos(angle) * radius);
            int z = (int) Math.floor(Math.sin(angle) * radius);
            // The Nether ceiling makes MOTION_BLOCKING land on the roof, so the spot is searched
            // downward from below the logical height: air at feet and head height, so no fluid
            // there, over solid ground.
            BlockPos pos = null;
            // With a minimum build height of 0 and a logical height of 128, the scan starts at y
            // 126 and stops above y 0.
            for (int y = nether.getMinBuildHeight() + nether.getLogicalHeight() - 2; y > nether.getMinBuildHeight(); y--) {
                BlockPos candidate = new BlockPos(x, y, z);
                if (nether.getBlockState(candidate).isAir() && nether.getBlockState(candidate.above()).isAir()
                        && nether.getBlockState(candidate.below()).isSolid()) {
                    pos = candidate;
                    break;
                }
            }
            // A spot at the build limit is rejected. After 12 failed tries it returns null and
            // vanilla respawn applies.
            if (pos == null || pos.getY() >= nether.getMaxBuildHeight() - 2) {
                continue;
            }
            return pos;
        }
        return null;
    }
}
