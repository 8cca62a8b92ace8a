// Stand-in for Minecraft's Minecraft: the client, playing on the stand-in host's own server (as a
// single player world does): its player, settings, HUD, screens and tick.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.MobEffectTextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import standin.GameEvents;
import standin.GameListener;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    /** Whether the level's drawing skips what the camera can't see past blocks (off in spectator mode inside a block). */
    public boolean smartCull = true;
    /** The game folder (the host sets it: runs/<part>). */
    public File gameDirectory = new File(".");
    public ClientLevel level;
    public LocalPlayer player;
    /** The screen open now; null while playing. */
    public Screen screen;
    /** What the crosshair points at (the stand-in aims at nothing). */
    public net.minecraft.world.phys.HitResult hitResult;
    /** The entity under the crosshair, or null. */
    public Entity crosshairPickEntity;
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = new net.minecraft.client.renderer.GameRenderer(renderBuffers);
    private final com.mojang.blaze3d.platform.Window window = new com.mojang.blaze3d.platform.Window();
    public MultiPlayerGameMode gameMode;
    private final MobEffectTextureManager mobEffectTextures = new MobEffectTextureManager();
    private ClientPacketListener connection;
    private MinecraftServer singleplayerServer;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Whether the game runs on macOS (the stand-in: never). */
    public static final boolean ON_OSX = false;
    private com.mojang.blaze3d.pipeline.RenderTarget mainRenderTarget;

    /** The frame buffer the level and HUD are drawn into, the window's size. */
    public com.mojang.blaze3d.pipeline.RenderTarget getMainRenderTarget() {
        if (mainRenderTarget == null) {
            mainRenderTarget = new com.mojang.blaze3d.pipeline.TextureTarget(window.getWidth(), window.getHeight(), true, ON_OSX);
        }
        return mainRenderTarget;
    }

    public com.mojang.blaze3d.platform.Window getWindow() {
        return window;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return new net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher();
    }

    private final net.minecraft.client.resources.model.ModelManager modelManager = new net.minecraft.client.resources.model.ModelManager();

    public net.minecraft.client.resources.model.ModelManager getModelManager() {
        return modelManager;
    }

    public net.minecraft.client.model.geom.EntityModelSet getEntityModels() {
        return new net.minecraft.client.model.geom.EntityModelSet();
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    private final net.minecraft.client.resources.language.LanguageManager languageManager = new net.minecraft.client.resources.language.LanguageManager();

    public net.minecraft.client.resources.language.LanguageManager getLanguageManager() {
        return languageManager;
    }

    private final net.minecraft.client.sounds.MusicManager musicManager = new net.minecraft.client.sounds.MusicManager();

    public net.minecraft.client.sounds.MusicManager getMusicManager() {
        return musicManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** The tints of items' texture layers, as mods register them (part 002). */
    private final net.minecraft.client.color.item.ItemColors itemColors = new net.minecraft.client.color.item.ItemColors();

    public net.minecraft.client.color.item.ItemColors getItemColors() {
        return itemColors;
    }

    /** The entity the camera views from, when a mod set one (part 002). */
    public Entity cameraEntity;

    /** The entity the camera views from: the player unless one was set. */
    public Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity;
    }

    private final net.minecraft.client.renderer.block.BlockRenderDispatcher blockRenderer = new net.minecraft.client.renderer.block.BlockRenderDispatcher();
    private net.minecraft.client.resources.model.AtlasManager atlasManager;

    public net.minecraft.client.renderer.block.BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    /** 1.21.9: the texture atlases. */
    public net.minecraft.client.resources.model.AtlasManager getAtlasManager() {
        if (atlasManager == null) {
            atlasManager = new net.minecraft.client.resources.model.AtlasManager();
        }
        return atlasManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** Opens the screen (null closes it), laid out in the GUI size of an 854x480 window at GUI scale 2. */
    public void setScreen(Screen next) {
        Screen screen = next;
        for (GameListener listener : screen == null ? java.util.List.<GameListener>of() : GameEvents.LISTENERS) {
            screen = listener.screenOpening(this.screen, screen);
        }
        Screen opened = screen;
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = opened;
        if (opened == null) {
            mouseHandler.grabMouse();
        } else {
            mouseHandler.releaseMouse();
        }
        if (opened != null) {
            opened.init(this, 427, 240);
            GameEvents.fire(l -> l.screenOpened(opened));
        }
    }

    /** The later name of setScreen. */
    public void setScreenAndShow(Screen screen) {
        setScreen(screen);
    }

    private final net.minecraft.client.gui.components.DebugScreenOverlay debugOverlay = new net.minecraft.client.gui.components.DebugScreenOverlay();

    public net.minecraft.client.gui.components.DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    private final net.minecraft.server.packs.resources.ResourceManager resourceManager = new net.minecraft.server.packs.resources.ResourceManager();

    public net.minecraft.server.packs.resources.ResourceManager getResourceManager() {
        return resourceManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    /** The server running in this process (the host's), or none when joined to another. */
    public net.minecraft.client.server.IntegratedServer getSingleplayerServer() {
        return singleplayerServer instanceof net.minecraft.client.server.IntegratedServer integrated ? integrated : null;
    }

    /** The overlay over the game (loading), none in the stand-in. */
    public net.minecraft.client.gui.screens.Overlay getOverlay() {
        return null;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    private MinecraftServer ownServer;

    /**
     * Not the game's: the client plays as one joined to a dedicated server (true: it keeps its player
     * and connection, but has no server of its own), or again on its own (false).
     */
    public void playOnDedicatedServer(boolean dedicated) {
        if (dedicated && singleplayerServer != null) {
            ownServer = singleplayerServer;
            singleplayerServer = null;
        } else if (!dedicated && ownServer != null) {
            singleplayerServer = ownServer;
            ownServer = null;
        }
    }

    private final net.minecraft.client.resources.SkinManager skinManager = new net.minecraft.client.resources.SkinManager();

    public net.minecraft.client.resources.SkinManager getSkinManager() {
        return skinManager;
    }

    public MobEffectTextureManager getMobEffectTextures() {
        return mobEffectTextures;
    }

    /** How far the frame being drawn is into the tick (the stand-in draws at a tick's start). */
    public float getFrameTime() {
        return 0.0F;
    }

    /** 1.21's frame timer: as far into the tick as getFrameTime (part 059). */
    public net.minecraft.client.DeltaTracker getTimer() {
        return runsNormally -> getFrameTime();
    }

    /** Whether a single player game is paused (a pausing screen open); the stand-in's never is. */
    public boolean isPaused() {
        return false;
    }

    /** Whether the game's window has the focus; the stand-in's one window always has it. */
    public boolean isWindowActive() {
        return true;
    }

    /**
     * Runs the task on the client thread (the host's console thread, which made the client): now when
     * called there, else queued until the client runs its tasks (runAllTasks).
     */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Runs the tasks other threads queued (the host does before each console line). */
    public void runAllTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }

    /**
     * The client logs in to the host's server as this player (what the login packet sets up: the
     * client's level, its player with the same name and UUID, and the connection).
     */
    public void joinServer(MinecraftServer server, ServerPlayer serverPlayer) {
        singleplayerServer = server;
        level = new ClientLevel();
        GameEvents.fire(l -> l.levelLoad(level));
        connection = new ClientPacketListener(this);
        gameMode = new MultiPlayerGameMode(this);
        player = new LocalPlayer(level, serverPlayer.getScoreboardName());
        player.setUUID(serverPlayer.getUUID());
        // the login packet gives the client's player the server's entity id too
        player.setId(serverPlayer.getId());
        player.connection = connection;
        GameEvents.fire(l -> l.clientLoggedIn(this));
    }

    private final net.minecraft.client.multiplayer.chat.ChatListener chatListener = new net.minecraft.client.multiplayer.chat.ChatListener(this);

    /** The server in the list the client plays on: none, the host's server is the client's own (single player). */
    public net.minecraft.client.multiplayer.ServerData getCurrentServer() {
        return null;
    }

    /** The version the launcher started (its --version argument; the stand-in has no launcher: the system property minecraft.version if set, else empty). */
    public String getLaunchedVersion() {
        return System.getProperty("minecraft.version", "");
    }

    /** The launcher's name, as it passes it in the system property minecraft.launcher.brand (null: none). */
    public static String getLauncherBrand() {
        return System.getProperty("minecraft.launcher.brand");
    }

    /** Late 1.21: debug shapes added until the collection is closed belong to this tick. */
    public net.minecraft.gizmos.Gizmos.TemporaryCollection collectPerTickGizmos() {
        return new net.minecraft.gizmos.Gizmos.TemporaryCollection();
    }

    /** Where the messages the server sends the player arrive. */
    public net.minecraft.client.multiplayer.chat.ChatListener getChatListener() {
        return chatListener;
    }

    public net.minecraft.client.gui.screens.worldselection.WorldOpenFlows createWorldOpenFlows() {
        return new net.minecraft.client.gui.screens.worldselection.WorldOpenFlows();
    }

    /** The client leaves its server; the loaders hear of it first. */
    public void disconnect() {
        if (connection != null) {
            ClientPacketListener left = connection;
            GameEvents.fire(l -> l.clientDisconnected(left, this));
        }
        connection = null;
        gameMode = null;
        player = null;
        level = null;
        singleplayerServer = null;
    }

    /**
     * A left click in the world: the loaders hear of it (cancelled: nothing more); then the entity
     * under the crosshair is attacked, or on a miss the cooldown restarts (a block's breaking is the
     * engine's); the main arm swings. Whether the click was used up: never here (as the game's).
     */
    private boolean startAttack() {
        if (hitResult == null || player.isHandsBusy()) {
            return false;
        }
        if (GameEvents.any(l -> l.clickInput(0, options.keyAttack, net.minecraft.world.InteractionHand.MAIN_HAND))) {
            return false;
        }
        GameEvents.fire(l -> l.attackStart(player, net.minecraft.world.InteractionHand.MAIN_HAND));
        if (hitResult.getType() == net.minecraft.world.phys.HitResult.Type.ENTITY) {
            gameMode.attack(player, ((net.minecraft.world.phys.EntityHitResult) hitResult).getEntity());
        } else if (hitResult.getType() == net.minecraft.world.phys.HitResult.Type.MISS) {
            player.resetAttackStrengthTicker();
        }
        player.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        return false;
    }

    /** One client tick: the loaders' hooks around it (key presses are handled in them), the open screen's tick. */
    public void tick() {
        GameEvents.fire(l -> l.clientTick(this, false));
        gui.tick();
        if (screen == null && player != null) {
            // the game's own key mappings, while no screen is open
            while (options.keyChat.consumeClick()) {
                setScreen(new net.minecraft.client.gui.screens.ChatScreen(""));
            }
            while (options.keyAdvancements.consumeClick()) {
                setScreen(new net.minecraft.client.gui.screens.advancements.AdvancementsScreen(connection.getAdvancements()));
            }
            while (options.keyInventory.consumeClick()) {
                setScreen(new net.minecraft.client.gui.screens.inventory.InventoryScreen(player));
            }
        }
        ClientLevel ticked = level;
        if (ticked != null) {
            // the loaders' level tick hooks fire around the client level's tick too, as the engine's do
            GameEvents.fire(l -> l.levelTick(ticked, false));
        }
        if (player != null) {
            // the client's level ticks its player
            player.tick();
        }
        if (ticked != null) {
            GameEvents.fire(l -> l.levelTick(ticked, true));
        }
        if (screen != null) {
            screen.tick();
        }
        GameEvents.fire(l -> l.clientTick(this, true));
    }

    /** 1.20's clearLevel: leaves the world as disconnect does. */
    public void clearLevel() {
        disconnect();
    }

    /** Frames drawn in the last second (the stand-in's client draws none: its tick rate). */
    public int getFps() {
        return 20;
    }

    /** Whether name tags are drawn: not while the HUD is hidden. */
    public static boolean renderNames() {
        return !getInstance().options.hideGui;
    }


}
