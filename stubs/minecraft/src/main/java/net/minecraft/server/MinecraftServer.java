// Stand-in for Minecraft's MinecraftServer: one world, its players, its commands and its tick.
package net.minecraft.server;

import net.minecraft.world.level.storage.loot.LootDataManager;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import standin.GameEvents;

public class MinecraftServer {
    private final net.minecraft.server.packs.resources.ResourceManager resourceManager = new net.minecraft.server.packs.resources.ResourceManager();

    /** The server's data resources (the class path's, as the client's). */
    public net.minecraft.server.packs.resources.ResourceManager getResourceManager() {
        return resourceManager;
    }

    private LootDataManager lootData;
    private final ServerLevel overworld = new ServerLevel(this, new GameRules());
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands(Commands.CommandSelection.ALL, new CommandBuildContext());
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RecipeManager recipes = new RecipeManager();
    private int tickCount;
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private PotionBrewing potionBrewing;
    private final Path worldPath;

    public MinecraftServer() {
        this(Path.of("world"));
    }

    /** A server whose world lives in this folder. */
    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerLevel getLevel(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension) {
        if (dimension.equals(overworld.dimension())) {
            return overworld;
        }
        net.minecraft.resources.ResourceLocation id = dimension.location();
        if (!modLevels.containsKey(dimension) && Thread.currentThread().getContextClassLoader()
                .getResource("data/" + id.getNamespace() + "/dimension/" + id.getPath() + ".json") != null) {
            ServerLevel level = new ServerLevel(this, overworld.getGameRules());
            level.dimension = dimension;
            modLevels.put(dimension, level);
        }
        return modLevels.get(dimension);
    }

    /**
     * Part 081: the levels of the dimensions that the mods' data names (data/<ns>/dimension/<path>.json),
     * made when first asked for; they start with no blocks (generation is the engine's).
     */
    private final java.util.Map<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>, ServerLevel> modLevels = new java.util.LinkedHashMap<>();

    public Iterable<ServerLevel> getAllLevels() {
        List<ServerLevel> all = new java.util.ArrayList<>(List.of(overworld));
        all.addAll(modLevels.values());
        return all;
    }

    /** Sets every level's difficulty, unless it is locked and this is not forced. */
    public void setDifficulty(net.minecraft.world.Difficulty difficulty, boolean forced) {
        // Unlike Minecraft's, this only sets each level's field: players are not told the new
        // difficulty.
        if (!forced && ((net.minecraft.world.level.storage.PrimaryLevelData) overworld().getLevelData()).isDifficultyLocked()) {
            return;
        }
        for (ServerLevel level : getAllLevels()) {
            level.difficulty = difficulty;
        }
    }

    /** The game rules, kept by the overworld. */
    private final net.minecraft.world.level.storage.WorldData worldData = new net.minecraft.world.level.storage.WorldData(this);

    public net.minecraft.world.level.storage.WorldData getWorldData() {
        return worldData;
    }

    public net.minecraft.world.level.GameRules getGameRules() {
        return overworld().getGameRules();
    }

    /** The loaded levels' keys: the stand-in loads the overworld only. */
    public java.util.Set<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>> levelKeys() {
        return java.util.Set.of(net.minecraft.resources.ResourceKey.create(net.minecraft.resources.ResourceKey.createRegistryKey(
            new net.minecraft.resources.ResourceLocation("dimension")), new net.minecraft.resources.ResourceLocation("overworld")));
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return net.minecraft.core.RegistryAccess.INSTANCE;
    }

    public ServerScoreboard getScoreboard() {
        return scoreboard;
    }

    public RecipeManager getRecipeManager() {
        return recipes;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The loot tables, read when first asked for (the mods are loaded by then). */
    public LootDataManager getLootData() {
        if (lootData == null) {
            lootData = new LootDataManager();
        }
        return lootData;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    /** The brewing recipes, built (with the loaders' hook) when first asked for, as the server does on start. */
    public PotionBrewing potionBrewing() {
        if (potionBrewing == null) {
            PotionBrewing.Builder builder = new PotionBrewing.Builder();
            GameEvents.fire(l -> l.registerBrewing(builder));
            potionBrewing = builder.build();
        }
        return potionBrewing;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** The permission level of the profile: the stand-in keeps an online player's op level on the player, 0 for others. */
    public int getProfilePermissions(com.mojang.authlib.GameProfile profile) {
        net.minecraft.server.level.ServerPlayer player = getPlayerList().getPlayer(profile.getId());
        return player == null ? 0 : player.getPermissionLevel();
    }

    public boolean isDedicatedServer() {
        return false;
    }

    /** The integrated server's owner: the player the client plays as (none without a client). */
    public boolean isSingleplayerOwner(com.mojang.authlib.GameProfile profile) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        return client.player != null && client.player.getUUID().equals(profile.getId());
    }

    /** Whether the caller runs on the server's thread (the stand-in has only that thread). */
    public boolean isSameThread() {
        return true;
    }

    /** Runs the task on the server thread; the stand-in has only that thread. */
    public void execute(Runnable task) {
        task.run();
    }

    /** Saves the worlds' data (the stand-in has no chunks or players' files to write). */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        overworld.getDataStorage().save();
        modLevels.values().forEach(level -> level.getDataStorage().save());
        return true;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4, "Server");
    }

    /** One server tick: the loaders' pre hook, every player's tick, the level's, the block entities' tickers, the post hook. */
    public void tickServer() {
        GameEvents.fire(l -> l.serverTick(this, false));
        tickCount++;
        // each player ticks as the level's entities do: the loaders hear of it before and after (vanilla's tickNonPassenger)
        playerList.getPlayers().forEach(p -> {
            if (!standin.GameEvents.any(l -> l.entityTick(p, false))) {
                p.setOldPosAndRot();
                p.tick();
                standin.GameEvents.fire(l -> l.entityTick(p, true));
            }
        });
        GameEvents.fire(l -> l.levelTick(overworld, false));
        overworld.tick(() -> true);
        overworld.tickBlockEntities();
        GameEvents.fire(l -> l.levelTick(overworld, true));
        for (ServerLevel level : List.copyOf(modLevels.values())) {
            GameEvents.fire(l -> l.levelTick(level, false));
            level.tick(() -> true);
            level.tickBlockEntities();
            GameEvents.fire(l -> l.levelTick(level, true));
        }
        GameEvents.fire(l -> l.serverTick(this, true));
    }

    private final net.minecraft.server.players.GameProfileCache profileCache = new net.minecraft.server.players.GameProfileCache();

    public net.minecraft.server.players.GameProfileCache getProfileCache() {
        return profileCache;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    private boolean hardcore;

    public boolean isHardcore() {
        return hardcore;
    }

    /** The world is made hardcore (the stand-in's world settings). */
    public void setHardcore(boolean hardcore) {
        this.hardcore = hardcore;
    }

    /** The game folder: the one the world folder stands in. */
    public java.io.File getServerDirectory() {
        Path parent = worldPath.toAbsolutePath().normalize().getParent();
        return (parent == null ? Path.of(".") : parent).toFile();
    }

    private boolean pvp = true;

    public boolean isPvpAllowed() {
        return pvp;
    }

    public void setPvpAllowed(boolean pvp) {
        this.pvp = pvp;
    }

    /** Whether the server is running (the stand-in's is, for as long as it is there). */
    public boolean isRunning() {
        return true;
    }
}
