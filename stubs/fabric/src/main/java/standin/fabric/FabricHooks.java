// Part of the stand-in for Fabric API: what Fabric API's mixins into Minecraft call.
package standin.fabric;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageDecoratorEvent;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import standin.GameListener;

public final class FabricHooks implements GameListener {
    @Override
    public void serverTick(MinecraftServer server, boolean post) {
        // Only the end of a server tick is passed on; Fabric also fires START_SERVER_TICK as the
        // tick begins, which this stub never invokes.
        if (post) {
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }

    @Override
    public void levelTick(Level level, boolean post) {
        // As with the server tick, only END_WORLD_TICK is fired; Fabric's START_WORLD_TICK is
        // never invoked here.
        if (post && level instanceof ServerLevel world) {
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);
        }
    }

    @Override
    public void entityLoaded(Entity entity, ServerLevel level) {
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, level);
    }

    @Override
    public void playerJoined(ServerPlayer player) {
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection,
            (channel, buf) -> ServerPlayNetworking.send(player.connection.player, channel, buf), player.getServer());
        ServerPlayerEvents.JOIN.invoker().onJoin(player);
    }

    @Override
    public void playerLeft(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, player.getServer());
    }

    @Override
    public void playerRespawned(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive) {
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(oldPlayer, newPlayer, alive);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, newPlayer, alive);
    }

    @Override
    public void playerChangedDimension(ServerPlayer player, net.minecraft.resources.ResourceKey<Level> from, net.minecraft.resources.ResourceKey<Level> to) {
        MinecraftServer server = player.getServer();
        net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker()
            .afterChangeWorld(player, server.getLevel(from), server.getLevel(to));
    }

    @Override
    public void entityLeaveLevel(Entity entity, Level level) {
        if (level instanceof ServerLevel world) {
            net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, world);
        }
    }

    @Override
    public boolean livingHurt(LivingEntity entity, DamageSource source, float amount) {
        return !entity.level().isClientSide() && !ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(entity, source, amount);
    }

    @Override
    public boolean livingDeath(LivingEntity entity, DamageSource source) {
        // The stub passes the entity's maximum health as the damage amount, where Fabric passes
        // the damage of the blow that would kill.
        return !entity.level().isClientSide() && !ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(entity, source, entity.getMaxHealth());
    }

    @Override
    public void afterDeath(LivingEntity entity, DamageSource source) {
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(entity, source);
    }

    @Override
    public InteractionResult attackBlock(Player player, Level level, InteractionHand hand, BlockPos pos, Direction face) {
        return AttackBlockCallback.EVENT.invoker().interact(player, level, hand, pos, face);
    }

    @Override
    public boolean breakBlock(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        return !PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity);
    }

    @Override
    public void afterBreakBlock(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
    }

    @Override
    public InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hitResult) {
        return UseBlockCallback.EVENT.invoker().interact(player, level, hand, hitResult);
    }

    @Override
    public InteractionResultHolder<ItemStack> useItem(Player player, Level level, InteractionHand hand) {
        return UseItemCallback.EVENT.invoker().interact(player, level, hand);
    }

    /** UseItemCallback is hooked in before the spectator and cooldown checks (its documentation says so). */
    @Override
    public boolean hearsUseItemFirst() {
        return true;
    }

    @Override
    public InteractionResult useEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hitResult) {
        return UseEntityCallback.EVENT.invoker().interact(player, level, hand, entity, hitResult);
    }

    @Override
    public InteractionResult attackEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hitResult) {
        return AttackEntityCallback.EVENT.invoker().interact(player, level, hand, entity, hitResult);
    }

    @Override
    public void clientStopping(Minecraft client) {
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
    }

    @Override
    public void clientTick(Minecraft client, boolean post) {
        if (post) {
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        } else {
            ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
        }
    }

    @Override
    public void renderHud(GuiGraphics graphics, float partialTick) {
        HudRenderCallback.EVENT.invoker().onHudRender(graphics, runsNormally -> partialTick);
        if (graphics instanceof net.minecraft.client.gui.GuiGraphicsExtractor extractor) {
            net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry.extractAll(extractor, runsNormally -> partialTick);
        }
    }

    @Override
    public Component chat(ServerPlayer sender, Component message) {
        return ServerMessageDecoratorEvent.EVENT.invoker().decorate(sender, message).join();
    }

    @Override
    public void screenOpened(net.minecraft.client.gui.screens.Screen screen) {
        // Only AFTER_INIT is fired; Fabric also fires ScreenEvents.BEFORE_INIT before a screen is
        // set up, which this stub skips.
        net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents.clear(screen);
        net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.AFTER_INIT.invoker().afterInit(Minecraft.getInstance(), screen, screen.width, screen.height);
    }

    @Override
    public boolean screenMouseClicked(net.minecraft.client.gui.screens.Screen screen, double mouseX, double mouseY, int button) {
        return !net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, mouseX, mouseY, button);
    }

    @Override
    public boolean allowChat(Component message, net.minecraft.network.chat.PlayerChatMessage signedMessage, com.mojang.authlib.GameProfile sender,
            net.minecraft.network.chat.ChatType.Bound chatType) {
        return net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents.ALLOW_CHAT.invoker()
            .allowReceiveChatMessage(message, signedMessage, sender, chatType, java.time.Instant.now());
    }

    @Override
    public Component modifyGameMessage(Component message, boolean overlay) {
        Component modified = net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(message, overlay);
        if (modified != null) {
            net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(modified, overlay);
        }
        return modified;
    }

    @Override
    public void clientLoggedIn(Minecraft client) {
        ClientCommandManager.init();
    }

    @Override
    public boolean clientCommand(String command) {
        return ClientCommandManager.runCommand(command);
    }

    @Override
    public void clientDisconnected(ClientPacketListener listener, Minecraft client) {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(listener, client);
    }

    /** The server's data reload listeners read the data on the class path when the server starts. */
    @Override
    public void serverStarted(MinecraftServer server) {
        reloadServerData();
    }

    @Override
    public void dataPacksReloaded(MinecraftServer server) {
        reloadServerData();
    }

    private static void reloadServerData() {
        net.minecraft.server.packs.resources.ResourceManager manager = new net.minecraft.server.packs.resources.ResourceManager();
        // Each listener gets a newly made manager and an empty profiler and runs in turn right
        // here, where Fabric runs them inside the game's own reload over the data packs.
        net.fabricmc.fabric.api.resource.ResourceManagerHelper.get(net.minecraft.server.packs.PackType.SERVER_DATA).listeners()
            .forEach(listener -> listener.onReload(manager, net.minecraft.util.profiling.ProfilerFiller.EMPTY));
    }

    @Override
    public void itemTooltip(net.minecraft.world.item.ItemStack stack, net.minecraft.world.entity.player.Player player, java.util.List<net.minecraft.network.chat.Component> lines) {
        // The player is ignored and the flag is always NORMAL, where the game passes the advanced
        // flag while advanced tooltips are turned on.
        net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback.EVENT.invoker().getTooltip(stack, net.minecraft.world.item.TooltipFlag.NORMAL, lines);
    }

    /** An extended screen handler factory writes its opening data, as Fabric's hook on opening a menu does. */
    @Override
    public void menuData(ServerPlayer player, net.minecraft.world.MenuProvider provider, net.minecraft.network.RegistryFriendlyByteBuf buffer) {
        if (provider instanceof net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory factory) {
            factory.writeScreenOpeningData(player, buffer);
        }
    }

    /** The client opens its own menu (an extended type's from the opening data) and the screen registered for the type. */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void menuOpened(ServerPlayer player, net.minecraft.world.inventory.AbstractContainerMenu menu, Component title,
                           net.minecraft.network.RegistryFriendlyByteBuf extraData) {
        Minecraft minecraft = Minecraft.getInstance();
        // No open-screen packet is sent: the client's menu and screen are made in the same
        // process, and only when the client plays as this player and does not already show this
        // container id.
        if (minecraft == null || minecraft.player == null || !minecraft.player.getUUID().equals(player.getUUID()) || menu.getType() == null
                || minecraft.player.containerMenu.containerId == menu.containerId) {
            return;
        }
        net.minecraft.world.entity.player.Inventory inventory = minecraft.player.getInventory();
        net.minecraft.world.inventory.AbstractContainerMenu clientMenu = menu.getType() instanceof net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType<?> type
            ? type.create(menu.containerId, inventory, extraData) : menu.getType().create(menu.containerId, inventory);
        minecraft.player.containerMenu = clientMenu;
        net.minecraft.client.gui.screens.MenuScreens.getScreenFactory((net.minecraft.world.inventory.MenuType) menu.getType(), minecraft, menu.containerId, title)
            .ifPresent(factory -> minecraft.setScreen(
                ((net.minecraft.client.gui.screens.MenuScreens.ScreenConstructor) factory).create(clientMenu, inventory, title)));
    }
}
