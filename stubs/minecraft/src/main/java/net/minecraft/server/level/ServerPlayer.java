// Stand-in for Minecraft's ServerPlayer: a player on the server. What the player is told goes to
// the stand-in's output, as "[name] text" (chat) or "[name actionbar] text".
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.OptionalInt;
import java.util.function.Consumer;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.DimensionTransition;
import standin.Output;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** The player's connection, set when the player is placed in the world. */
    public ServerGamePacketListenerImpl connection;
    /** Everything the player was told, chat and action bar, for tests to read. */
    public final List<String> messages = new ArrayList<>();
    private int permissionLevel;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    /** The ids of the recipes the player has unlocked (the recipe book). */
    public final Set<ResourceLocation> knownRecipes = new LinkedHashSet<>();
    private int containerCounter;
    private boolean disconnected;

    @Override
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return net.minecraft.commands.CommandSourceStack.of(this);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    /** The client's player when the client plays as this player (what vanilla's connection to it reaches), else null. */
    private net.minecraft.client.player.LocalPlayer ownClient() {
        net.minecraft.client.player.LocalPlayer local = net.minecraft.client.Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(getUUID()) ? local : null;
    }

    /** Done using the item; the player's own client is told so (entity event 9) and stops using it too. */
    @Override
    protected void completeUsingItem() {
        super.completeUsingItem();
        if (ownClient() != null) {
            ownClient().stopUsingItem();
        }
    }

    /** The player's own client gets the effect (the effect packet). */
    @Override
    protected void onEffectAdded(net.minecraft.world.effect.MobEffectInstance effect) {
        if (ownClient() != null) {
            ownClient().getActiveEffectsMap().put(effect.getEffect(), new net.minecraft.world.effect.MobEffectInstance(effect));
        }
    }

    /** The player's own client loses the effect (the remove effect packet). */
    @Override
    protected void onEffectRemoved(net.minecraft.world.effect.MobEffectInstance effect) {
        super.onEffectRemoved(effect);
        if (ownClient() != null) {
            ownClient().getActiveEffectsMap().remove(effect.getEffect());
        }
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The player's connection closed (it left the server). */
    public void disconnect() {
        disconnected = true;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    /** Unlocks the recipes; how many were new. */
    public int awardRecipes(Collection<RecipeHolder<?>> recipes) {
        int added = 0;
        for (RecipeHolder<?> recipe : recipes) {
            added += knownRecipes.add(recipe.id()) ? 1 : 0;
        }
        return added;
    }

    /** The id of the next menu the player opens (1..100, round). */
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    /** As vanilla's player tick: the open menu closes when no longer valid, else sends its data to the client. */
    @Override
    public void tick() {
        super.tick();
        if (!containerMenu.stillValid(this)) {
            closeContainer();
        } else {
            containerMenu.broadcastChanges();
        }
    }

    /** Opens a menu on the server side; the loader's hook makes the client's from the data written. */
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buffer -> standin.GameEvents.fire(l -> l.menuData(this, provider, buffer)));
    }

    /** NeoForge's form: extra data for the client's menu constructor, written to a buffer. */
    /** NeoForge's form: the menu's extra data is the block's position (part 059). */
    public OptionalInt openMenu(MenuProvider provider, net.minecraft.core.BlockPos pos) {
        return openMenu(provider, buffer -> buffer.writeBlockPos(pos));
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        int id = nextContainerCounter();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buffer);
        containerMenu = provider.createMenu(id, getInventory(), this);
        standin.GameEvents.fire(l -> l.menuOpened(this, containerMenu, provider.getDisplayName(), buffer));
        return OptionalInt.of(id);
    }

    public void closeContainer() {
        containerMenu.removed(this);
        standin.GameEvents.fire(l -> l.menuClosed(this, containerMenu));
        containerMenu = inventoryMenu;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public void setPermissionLevel(int level) {
        permissionLevel = level;
    }

    /** The sound goes to this player's client alone: the client plays it when it plays as this player. */
    @Override
    public void playNotifySound(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.player != null && client.player.getUUID().equals(getUUID())) {
            client.getSoundManager().play(new net.minecraft.client.resources.sounds.SimpleSoundInstance(sound, volume, pitch));
        }
    }

    /** Takes over what a respawned player keeps from its old self: the game mode, the attachments kept on death. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        gameMode.changeGameModeForPlayer(that.gameMode.getGameModeForPlayer());
        that.attachments.forEach((type, value) -> {
            if (keepEverything || type.copyOnDeath()) {
                attachments.put(type, value);
            }
        });
        // the loaders carry the persistent data's PlayerPersisted tag to the new player
        if (that.getPersistentData().contains(PERSISTED_NBT_TAG)) {
            getPersistentData().put(PERSISTED_NBT_TAG, that.getPersistentData().getCompound(PERSISTED_NBT_TAG).copy());
        }
    }

    /**
     * Where the player would respawn, using up the bed or anchor there: the stand-in's world has no
     * beds or respawn anchors, so no player has one and there is no target (null).
     */
    public DimensionTransition findRespawnPositionAndUseSpawnBlock(boolean keepInventory, DimensionTransition.PostDimensionTransition post) {
        return null;
    }

    /** Moves the player to the transition's level and place, with its facing and motion, then runs its after-step. */
    public Entity changeDimension(DimensionTransition transition) {
        teleportTo(transition.newLevel(), transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    /** Puts the player at the place in the level (taking it over from the level it was in), facing that way. */
    /** 1.21's form, with the coordinates taken as relative: the stand-in's moves take none. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, java.util.Set<?> relative, float yRot, float xRot) {
        teleportTo(level, x, y, z, yRot, xRot);
        return true;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != serverLevel()) {
            ServerLevel from = serverLevel();
            if (!from.dimension().equals(level.dimension()) && standin.GameEvents.any(l -> l.travelToDimension(this, level.dimension()))) {
                return;
            }
            from.players().remove(this);
            setLevel(level);
            level.players().add(this);
            if (!from.dimension().equals(level.dimension())) {
                standin.GameEvents.fire(l -> l.playerChangedDimension(this, from.dimension(), level.dimension()));
            }
        }
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    /** Has health and food sent to the client again at the next sync; the stand-in syncs neither, so there is nothing to reset. */
    public void resetSentInfo() {
    }

    public boolean setGameMode(GameType type) {
        return gameMode.changeGameModeForPlayer(type);
    }

    /** The later name of an action bar message. */
    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }

    /** Creative and spectator players take no damage that is not meant to get through. */
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || gameMode.getGameModeForPlayer() == GameType.CREATIVE || isSpectator();
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    /** The commands that clicks on the message's parts run, as hovering shows them: " {click: /command}" each. */
    private static String clicks(Component message) {
        StringBuilder text = new StringBuilder();
        net.minecraft.network.chat.ClickEvent click = message.getStyle().getClickEvent();
        if (click != null) {
            text.append(" {click: ").append(click.getValue()).append('}');
        }
        message.getSiblings().forEach(sibling -> text.append(clicks(sibling)));
        return text.toString();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        print(message, actionBar);
        if (isClientPlayer()) {
            // the system chat packet to the client that plays as this player
            net.minecraft.client.Minecraft.getInstance().getChatListener().handleSystemMessage(message, actionBar);
        }
    }

    /** A player's chat line reaches this player (printed as its chat type frames it), and the client that plays as it. */
    public void sendChatMessage(net.minecraft.network.chat.PlayerChatMessage message, net.minecraft.network.chat.ChatType.Bound chatType, ServerPlayer sender) {
        print(chatType.decorate(message.decoratedContent()), false);
        if (isClientPlayer()) {
            net.minecraft.client.Minecraft.getInstance().getChatListener().handlePlayerChatMessage(message, sender.getGameProfile(), chatType);
        }
    }

    private void print(Component message, boolean actionBar) {
        String line = "[" + getScoreboardName() + (actionBar ? " actionbar] " : "] ") + message.getString() + clicks(message);
        messages.add(line);
        Output.line(line);
    }

    /** Whether the host's client plays as this player (client and server share the process). */
    private boolean isClientPlayer() {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        return client.player != null && client.getSingleplayerServer() == getServer() && client.player.getUUID().equals(getUUID());
    }

    // part 099 (trial dungeon): where the player is set to respawn
    private net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> respawnDimension = net.minecraft.world.level.Level.OVERWORLD;
    private net.minecraft.core.BlockPos respawnPosition;

    /** Sets (pos null: clears) the respawn point, unless a loader's listener keeps the old one; with sendMessage, a new point is told. */
    public void setRespawnPosition(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension, net.minecraft.core.BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (standin.GameEvents.any(l -> l.respawnPointSet(this, pos == null ? net.minecraft.world.level.Level.OVERWORLD : dimension, pos, forced))) {
            return;
        }
        if (sendMessage && pos != null && !(pos.equals(respawnPosition) && dimension.equals(respawnDimension))) {
            sendSystemMessage(net.minecraft.network.chat.Component.translatable("block.minecraft.set_spawn"));
        }
        this.respawnDimension = pos == null ? net.minecraft.world.level.Level.OVERWORLD : dimension;
        this.respawnPosition = pos;
    }

    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> getRespawnDimension() {
        return respawnDimension;
    }

    public net.minecraft.core.BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    /** Lying down in a bed sets the respawn point there first, as vanilla's does (the stand-in's bed is always near and free), then sleeps. */
    @Override
    public com.mojang.datafixers.util.Either<BedSleepingProblem, net.minecraft.util.Unit> startSleepInBed(net.minecraft.core.BlockPos bed) {
        setRespawnPosition(level().dimension(), bed, getYRot(), false, true);
        return super.startSleepInBed(bed);
    }

    public net.minecraft.stats.ServerStatsCounter getStats() {
        return new net.minecraft.stats.ServerStatsCounter(stats);
    }

    /** Sends the player's abilities (flying, speeds) to its own client, which takes them as vanilla's abilities packet. */
    public void onUpdateAbilities() {
        net.minecraft.client.player.LocalPlayer own = ownClient();
        if (own != null) {
            net.minecraft.world.entity.player.Abilities to = own.getAbilities();
            to.invulnerable = getAbilities().invulnerable;
            to.flying = getAbilities().flying;
            to.mayfly = getAbilities().mayfly;
            to.instabuild = getAbilities().instabuild;
            to.setFlyingSpeed(getAbilities().getFlyingSpeed());
        }
    }

    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        super.die(source);
        awardStat(net.minecraft.stats.Stats.DEATHS); // counted, as vanilla's (part 091's final departure reads it)
    }

    @Override
    public boolean canHarmPlayer(net.minecraft.world.entity.player.Player other) {
        return super.canHarmPlayer(other);
    }

    private String language = "en_us";
    private int requestedViewDistance = 2;

    /** The client's options (language, view distance) as it sends them. */
    public void updateOptions(net.minecraft.network.protocol.game.ServerboundClientInformationPacket options) {
        this.language = options.language();
        this.requestedViewDistance = options.viewDistance();
    }

    public int requestedViewDistance() {
        return requestedViewDistance;
    }

    private net.minecraft.world.entity.Entity camera;

    /** The entity the player's view follows (a spectator's target), the player itself unless set. */
    public net.minecraft.world.entity.Entity getCamera() {
        return camera == null ? this : camera;
    }

    /** Follows that entity's view (null: its own). */
    public void setCamera(net.minecraft.world.entity.Entity entity) {
        this.camera = entity == null ? this : entity;
    }

    // part 090 (nether army)
    /** The steering a client sent: sideways, forward, jump and sneak. */
    public void setPlayerInput(float sideways, float forward, boolean jumping, boolean sneaking) {
        this.xxa = sideways;
        this.zza = forward;
        setJumping(jumping);
        setShiftKeyDown(sneaking);
    }

    private final net.minecraft.stats.ServerRecipeBook recipeBook = new net.minecraft.stats.ServerRecipeBook();

    public net.minecraft.stats.ServerRecipeBook getRecipeBook() {
        return recipeBook;
    }

    /** Takes the game mode saved in the tag ("playerGameType"), if there is one. */
    public void loadGameTypes(net.minecraft.nbt.CompoundTag tag) {
        if (tag != null && tag.contains("playerGameType")) {
            setGameMode(GameType.byId(tag.getInt("playerGameType")));
        }
    }
}
