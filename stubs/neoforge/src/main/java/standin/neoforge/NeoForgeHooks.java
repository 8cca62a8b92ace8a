// Part of the stand-in for NeoForge: what NeoForge's patches into Minecraft post on the game bus.
package standin.neoforge;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import standin.GameListener;

public final class NeoForgeHooks implements GameListener {
    @Override
    public int useItemTick(LivingEntity entity, ItemStack stack, int duration) {
        LivingEntityUseItemEvent.Tick event = new LivingEntityUseItemEvent.Tick(entity, stack, duration);
        NeoForge.EVENT_BUS.post(event);
        return event.getDuration();
    }

    @Override
    public int fuelBurnTime(ItemStack stack, int burnTime, net.minecraft.world.item.crafting.RecipeType<?> recipeType) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.furnace.FurnaceFuelBurnTimeEvent(stack, burnTime, recipeType)).getBurnTime();
    }

    @Override
    public void serverStarted(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStartedEvent(server));
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStoppingEvent(server));
        // In this stub ServerStoppingEvent and ServerStoppedEvent go out back to back once the
        // server has already stopped, unlike NeoForge, which posts ServerStoppingEvent as the
        // server begins shutting down and before its levels are saved.
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStoppedEvent(server));
    }

    @Override
    public void dataPacksReloaded(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.OnDatapackSyncEvent(server.getPlayerList(), null));
    }

    @Override
    public void clientLoggedIn(Minecraft client) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingIn(client.player));
    }

    @Override
    public void clientDisconnected(net.minecraft.client.multiplayer.ClientPacketListener listener, Minecraft client) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut(client.player));
    }

    @Override
    public void serverTick(MinecraftServer server, boolean post) {
        NeoForge.EVENT_BUS.post(post ? new ServerTickEvent.Post(server) : new ServerTickEvent.Pre(server));
    }

    /** NeoForge's ServerChatEvent with the line as typed; cancelled, the line goes to no one (null). */
    @Override
    public Component chat(ServerPlayer sender, Component message) {
        net.neoforged.neoforge.event.ServerChatEvent event = new net.neoforged.neoforge.event.ServerChatEvent(sender, message.getString(), message);
        return NeoForge.EVENT_BUS.post(event).isCanceled() ? null : event.getMessage();
    }

    @Override
    public void levelTick(Level level, boolean post) {
        NeoForge.EVENT_BUS.post(post ? new net.neoforged.neoforge.event.tick.LevelTickEvent.Post(level)
                : new net.neoforged.neoforge.event.tick.LevelTickEvent.Pre(level));
    }

    @Override
    public boolean breakBlock(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        return NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled();
    }

    /** The client's player gets its own menu (from the buffer, for NeoForge's menu types with open data), and the screen registered for the type. */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void menuOpened(ServerPlayer player, AbstractContainerMenu menu, Component title, RegistryFriendlyByteBuf extraData) {
        // In this stub the client's menu is built in the same process, straight from the server's
        // buffer, and only for the local client player; NeoForge instead sends the open data to
        // the client in a network packet.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null || !minecraft.player.getUUID().equals(player.getUUID())
                || menu.getType() == null || !(menu.getType() instanceof IMenuTypeExtension<?>)
                        && MenuScreens.getScreenFactory((MenuType) menu.getType(), minecraft, menu.containerId, title).isEmpty()) {
            return;
        }
        // a menu type of NeoForge's with open data reads the buffer; a plain one with a screen makes its menu from the inventory, as vanilla's client does
        AbstractContainerMenu clientMenu = menu.getType() instanceof IMenuTypeExtension<?> type
                ? (AbstractContainerMenu) type.create(menu.containerId, minecraft.player.getInventory(), extraData)
                : (AbstractContainerMenu) menu.getType().create(menu.containerId, minecraft.player.getInventory());
        minecraft.player.containerMenu = clientMenu;
        MenuScreens.getScreenFactory((MenuType) menu.getType(), minecraft, menu.containerId, title)
            .ifPresent(factory -> minecraft.setScreen(((MenuScreens.ScreenConstructor) factory).create(clientMenu, minecraft.player.getInventory(), title)));
    }

    @Override
    public net.minecraft.world.item.ItemStack anvilUpdate(Player player, net.minecraft.world.item.ItemStack left,
            net.minecraft.world.item.ItemStack right, String name, long[] cost) {
        net.neoforged.neoforge.event.AnvilUpdateEvent event = new net.neoforged.neoforge.event.AnvilUpdateEvent(left, right, name, cost[0], player);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        cost[0] = event.getCost();
        cost[1] = event.getMaterialCost();
        return event.getOutput();
    }

    @Override
    public boolean swapHands(Player player) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent.Hands(player)).isCanceled();
    }

    @Override
    public boolean itemTossed(Player player, net.minecraft.world.entity.item.ItemEntity item) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.item.ItemTossEvent(item, player)).isCanceled();
    }

    @Override
    public boolean placeBlock(Level level, Player player, BlockPos pos, BlockState state) {
        return NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(new BlockSnapshot(level, pos), state, player)).isCanceled();
    }

    @Override
    public void explosionDetonate(Level level, net.minecraft.world.level.Explosion explosion, List<net.minecraft.world.entity.Entity> entities, List<BlockPos> affected) {
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, entities, affected));
    }

    @Override
    public void playerLeft(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    @Override
    public void emptyLeftClick(Player player) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(player));
    }

    @Override
    public InteractionResult attackBlock(Player player, Level level, InteractionHand hand, BlockPos pos, Direction face) {
        return cancelled(new PlayerInteractEvent.LeftClickBlock(player, pos));
    }

    @Override
    public InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hitResult) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, hitResult.getBlockPos(), hitResult.getDirection());
        // a listener that denies the item's use has handled the click
        return NeoForge.EVENT_BUS.post(event).isCanceled() ? InteractionResult.FAIL
                : event.getUseItem().isFalse() ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    @Override
    public net.minecraft.world.InteractionResultHolder<ItemStack> useItem(Player player, Level level, InteractionHand hand) {
        InteractionResult result = cancelled(new PlayerInteractEvent.RightClickItem(player, hand));
        return result == InteractionResult.PASS ? net.minecraft.world.InteractionResultHolder.pass(player.getItemInHand(hand))
                : net.minecraft.world.InteractionResultHolder.fail(player.getItemInHand(hand));
    }

    @Override
    public InteractionResult useEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hitResult) {
        return cancelled(new PlayerInteractEvent.EntityInteract(player, hand, entity));
    }

    @Override
    public InteractionResult attackEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hitResult) {
        return cancelled(new AttackEntityEvent(player, entity));
    }

    /** Posts the event: FAIL when a listener cancelled it, else PASS. */
    private static <E extends Event & ICancellableEvent> InteractionResult cancelled(E event) {
        return NeoForge.EVENT_BUS.post(event).isCanceled() ? InteractionResult.FAIL : InteractionResult.PASS;
    }

    @Override
    public void itemTooltip(ItemStack stack, Player player, List<Component> lines) {
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, lines));
        // then the client gathers the lines to draw (RenderTooltipEvent.GatherComponents): a listener may
        // replace them and set the width they wrap at (the stand-in's 427x240 screen)
        List<com.mojang.datafixers.util.Either<net.minecraft.network.chat.FormattedText, net.minecraft.world.inventory.tooltip.TooltipComponent>> elements = new java.util.ArrayList<>();
        lines.forEach(line -> elements.add(com.mojang.datafixers.util.Either.left(line)));
        var gather = new net.neoforged.neoforge.client.event.RenderTooltipEvent.GatherComponents(stack, 427, 240, elements, -1);
        if (NeoForge.EVENT_BUS.post(gather).isCanceled()) {
            lines.clear();
            return;
        }
        lines.clear();
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
        // Only the text entries are kept in this stub, so a TooltipComponent that a listener adds
        // to the elements is dropped; NeoForge draws such components in the tooltip.
        for (var element : elements) {
            element.left().ifPresent(text -> {
                Component line = text instanceof Component component ? component : Component.literal(text.getString());
                if (gather.getMaxWidth() > 0) {
                    font.split(line, gather.getMaxWidth()).forEach(part -> lines.add(Component.literal(part.text())));
                } else {
                    lines.add(line);
                }
            });
        }
    }

    @Override
    public void registerBrewing(PotionBrewing.Builder builder) {
        NeoForge.EVENT_BUS.post(new RegisterBrewingRecipesEvent(builder));
    }

    @Override
    public void playerTick(Player player, boolean post) {
        NeoForge.EVENT_BUS.post(post ? new PlayerTickEvent.Post(player) : new PlayerTickEvent.Pre(player));
    }

    @Override
    public void playerJoined(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, player.level()));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.OnDatapackSyncEvent(player.getServer().getPlayerList(), player));
    }

    @Override
    public net.minecraft.world.entity.EntityDimensions entitySize(Entity entity, net.minecraft.world.entity.Pose pose,
            net.minecraft.world.entity.EntityDimensions old, net.minecraft.world.entity.EntityDimensions next) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityEvent.Size(entity, pose, old, next)).getNewSize();
    }

    /** NeoForge's SpawnPlacementCheck (part 090's fortress and garrison blacklists): SUCCEED or FAIL decides, DEFAULT leaves it to the rules. */
    @Override
    public Boolean spawnPlacement(net.minecraft.world.entity.EntityType<?> type, net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.MobSpawnType reason,
            net.minecraft.core.BlockPos pos, boolean defaultResult) {
        var event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.MobSpawnEvent.SpawnPlacementCheck(type, level, reason, pos, level.getRandom(), defaultResult));
        return event.getResult() == net.neoforged.neoforge.event.entity.living.MobSpawnEvent.SpawnPlacementCheck.Result.DEFAULT ? null : event.getPlacementCheckResult();
    }

    @Override
    public boolean finalizeSpawn(net.minecraft.world.entity.Mob mob, net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.MobSpawnType reason) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent(mob, level, reason)).isCanceled();
    }

    @Override
    public Boolean itemPickup(Player player, ItemEntity item) {
        var canPickup = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent.Pre(player, item)).canPickup();
        return canPickup.isDefault() ? null : canPickup.isTrue();
    }

    @Override
    public void itemPickedUp(Player player, ItemEntity item, ItemStack original) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent.Post(player, item, original));
    }

    @Override
    public boolean entityJoin(Entity entity, Level level) {
        return NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, level)).isCanceled();
    }

    @Override
    public void entityLeaveLevel(Entity entity, Level level) {
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, level));
    }

    @Override
    public boolean entityTick(Entity entity, boolean post) {
        if (post) {
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            return false;
        }
        return NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled();
    }

    @Override
    public boolean entityMount(Entity mounting, Entity mounted, boolean isMounting) {
        return NeoForge.EVENT_BUS.post(new EntityMountEvent(mounting, mounted, mounting.level(), isMounting)).isCanceled();
    }

    @Override
    public boolean itemFished(Player player, List<ItemStack> drops) {
        return NeoForge.EVENT_BUS.post(new ItemFishedEvent(drops, player)).isCanceled();
    }

    @Override
    public void playerRespawned(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(newPlayer, oldPlayer, !alive));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(newPlayer, alive));
    }

    // part 081: a death, a change of dimension
    @Override
    public boolean livingDeath(LivingEntity entity, DamageSource source) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(entity, source)).isCanceled();
    }

    @Override
    public void playerChangedDimension(ServerPlayer player, net.minecraft.resources.ResourceKey<Level> from, net.minecraft.resources.ResourceKey<Level> to) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, to));
    }

    @Override
    public float livingDamage(LivingEntity entity, DamageSource source, float amount) {
        return NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(entity, source, amount)).getNewDamage();
    }

    @Override
    public void livingDamaged(LivingEntity entity, DamageSource source, float amount) {
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(entity, source, amount));
    }

    @Override
    public float livingKnockBack(LivingEntity entity, float strength, double x, double z) {
        net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(
            new net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent(entity, strength, x, z));
        return event.isCanceled() ? Float.NaN : event.getStrength();
    }

    @Override
    public boolean livingFall(LivingEntity entity, float[] fall) {
        net.neoforged.neoforge.event.entity.living.LivingFallEvent event = NeoForge.EVENT_BUS.post(
            new net.neoforged.neoforge.event.entity.living.LivingFallEvent(entity, fall[0], fall[1]));
        fall[0] = event.getDistance();
        fall[1] = event.getDamageMultiplier();
        return event.isCanceled();
    }

    @Override
    public boolean projectileImpact(net.minecraft.world.entity.projectile.Projectile projectile, net.minecraft.world.phys.HitResult hit) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.ProjectileImpactEvent(projectile, hit)).isCanceled();
    }

    @Override
    public List<ItemStack> modifyLoot(net.minecraft.resources.ResourceLocation table, List<ItemStack> loot, net.minecraft.util.RandomSource random) {
        return GlobalLootModifiers.apply(table, loot, random);
    }

    @Override
    public float livingIncomingDamage(LivingEntity entity, DamageSource source, float amount) {
        if (entity.level().isClientSide()) {
            return amount;
        }
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(entity, source, amount));
        return event.isCanceled() ? Float.NaN : event.getAmount();
    }

    @Override
    public boolean livingDrops(LivingEntity entity, DamageSource source, java.util.Collection<net.minecraft.world.entity.item.ItemEntity> drops) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDropsEvent(entity, source, drops,
            entity.getLastHurtByPlayerTime() > 0)).isCanceled();
    }

    @Override
    public void equipmentChange(LivingEntity entity, net.minecraft.world.entity.EquipmentSlot slot, ItemStack from, ItemStack to) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent(entity, slot, from, to));
    }

    @Override
    public float livingHeal(LivingEntity entity, float amount) {
        net.neoforged.neoforge.event.entity.living.LivingHealEvent event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingHealEvent(entity, amount));
        return event.isCanceled() ? 0.0F : event.getAmount();
    }

    @Override
    public boolean effectDenied(LivingEntity entity, net.minecraft.world.effect.MobEffectInstance effect, Entity source) {
        net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable event = new net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable(entity, effect, source);
        NeoForge.EVENT_BUS.post(event);
        return event.getResult() == net.neoforged.neoforge.event.entity.living.MobEffectEvent.Applicable.Result.DO_NOT_APPLY;
    }

    @Override
    public boolean effectRemove(LivingEntity entity, net.minecraft.world.effect.MobEffectInstance effect) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.MobEffectEvent.Remove(entity, effect)).isCanceled();
    }

    /** NeoForge's milk (removeEffectsCuredBy) cures an effect whose cures (fillEffectCures) hold EffectCures.MILK. */
    @Override
    public boolean milkKeeps(net.minecraft.world.effect.MobEffectInstance effect, ItemStack milk) {
        java.util.Set<net.neoforged.neoforge.common.EffectCure> cures = new java.util.HashSet<>();
        effect.getEffect().fillEffectCures(cures, effect);
        return !cures.contains(net.neoforged.neoforge.common.EffectCures.MILK);
    }

    @Override
    public LivingEntity changeTarget(LivingEntity mob, LivingEntity target) {
        var event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent(mob, target));
        return event.isCanceled() ? ((net.minecraft.world.entity.Mob) mob).getTarget() : event.getNewAboutToBeSetTarget();
    }

    @Override
    public void effectAdded(LivingEntity entity, net.minecraft.world.effect.MobEffectInstance old, net.minecraft.world.effect.MobEffectInstance effect, Entity source) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.MobEffectEvent.Added(entity, old, effect, source));
    }

    @Override
    public void useItemFinish(LivingEntity entity, ItemStack used) {
        // In this stub the Finish event gets a remaining duration fixed at 0, and any result stack
        // a listener sets is never read back; in NeoForge, the event's result stack replaces what
        // the finished use leaves in the hand.
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(entity, used, 0));
    }

    // combat and items: a critical hit, a shield's block, a bow let go, an effect run out, an item's use started, a death's experience
    /** NeoForge's CriticalHitEvent with vanilla's verdict: whether it is one and its multiplier, as the listeners leave them. */
    @Override
    public boolean criticalHit(Player player, Entity target, boolean critical, float[] multiplier) {
        var event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.CriticalHitEvent(player, target, multiplier[0], critical));
        multiplier[0] = event.getDamageMultiplier();
        return event.isCriticalHit();
    }

    /** NeoForge's LivingShieldBlockEvent on each hit on the server (with whether the raised shield faces it): cancelled, no block. */
    @Override
    public boolean shieldBlock(LivingEntity entity, DamageSource source, float amount, boolean blocked, float[] block) {
        if (entity.level().isClientSide()) {
            return blocked;
        }
        var event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent(entity, source, amount, blocked));
        block[0] = event.getBlockedDamage();
        block[1] = event.shieldDamage();
        return event.getBlocked() && !event.isCanceled();
    }

    /** NeoForge's ArrowLooseEvent: the charge as the listeners leave it; cancelled, -1 (no arrow). */
    @Override
    public int arrowLoose(Player player, ItemStack bow, Level level, int charge, boolean hasAmmo) {
        var event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ArrowLooseEvent(player, bow, level, charge, hasAmmo));
        return event.isCanceled() ? -1 : event.getCharge();
    }

    @Override
    public void effectExpired(LivingEntity entity, net.minecraft.world.effect.MobEffectInstance effect) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.MobEffectEvent.Expired(entity, effect));
    }

    /** NeoForge's LivingEntityUseItemEvent.Start: the duration as the listeners leave it; cancelled, -1 (no use). */
    @Override
    public int useItemStart(LivingEntity entity, ItemStack stack, int duration) {
        var event = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(entity, stack, duration));
        return event.isCanceled() ? -1 : event.getDuration();
    }

    /** NeoForge's LivingExperienceDropEvent: the amount as the listeners leave it; cancelled, none. */
    @Override
    public int experienceDrop(LivingEntity entity, Player attackingPlayer, int experience) {
        var event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent(entity, attackingPlayer, experience));
        return event.isCanceled() ? 0 : event.getDroppedExperience();
    }

    /** A block a survival player broke drops its loot (Block.getDrops with the held tool), when the harvest check lets it, unless a listener cancels the drops. */
    @Override
    public void afterBreakBlock(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel) || player.hasInfiniteMaterials()) {
            return;
        }
        // PlayerEvent.HarvestCheck with the vanilla verdict (the right tool, if the block needs one): false drops nothing
        if (!NeoForge.EVENT_BUS.post(new PlayerEvent.HarvestCheck(player, state, level, pos, player.hasCorrectToolForDrops(state))).canHarvest()) {
            return;
        }
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : net.minecraft.world.level.block.Block.getDrops(state, serverLevel, pos, blockEntity, player, player.getMainHandItem())) {
            // In this stub each drop spawns at the block's exact centre, unlike vanilla's
            // Block.popResource, which jitters the spawn point; the event's dropped experience is
            // not read or spawned here.
            drops.add(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
        if (!NeoForge.EVENT_BUS.post(new BlockDropsEvent(serverLevel, pos, state, blockEntity, drops, player, player.getMainHandItem())).isCanceled()) {
            drops.forEach(level::addFreshEntity);
        }
    }

    @Override
    public boolean farmlandTrample(Level level, BlockPos pos, BlockState state, float fallDistance, Entity entity) {
        return NeoForge.EVENT_BUS.post(new BlockEvent.FarmlandTrampleEvent(level, pos, state, fallDistance, entity)).isCanceled();
    }

    @Override
    public void cropGrown(Level level, BlockPos pos, BlockState original) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.block.CropGrowEvent.Post(level, pos, original, level.getBlockState(pos)));
    }

    @Override
    public void chunkLoad(net.minecraft.world.level.chunk.LevelChunk chunk, boolean newChunk) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ChunkEvent.Load(chunk, newChunk));
    }

    /** The level's loaded chunks unload (ChunkEvent.Unload), then the level (LevelEvent.Unload). */
    @Override
    public void levelUnload(ServerLevel level) {
        level.loadedChunks().forEach(chunk -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ChunkEvent.Unload(chunk)));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.LevelEvent.Unload(level));
    }

    /** LivingVisibilityEvent, posted at the end of getVisibilityPercent: the multiplier as the listeners leave it, not below 0. */
    @Override
    public double visibility(LivingEntity entity, Entity looker, double multiplier) {
        return Math.max(0.0D, NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingEvent.LivingVisibilityEvent(entity, looker, multiplier))
            .getVisibilityModifier());
    }

    /** PlayerSetSpawnEvent, posted first in setRespawnPosition: cancelled, the old respawn point stays. */
    @Override
    public boolean respawnPointSet(ServerPlayer player, net.minecraft.resources.ResourceKey<Level> dimension, BlockPos pos, boolean forced) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerSetSpawnEvent(player, dimension, pos, forced)).isCanceled();
    }

    /** FluidPlaceBlockEvent: cancelled, the block there stays. */
    @Override
    public BlockState fluidPlaceBlock(Level level, BlockPos pos, BlockPos liquidPos, BlockState state) {
        return NeoForge.EVENT_BUS.post(new BlockEvent.FluidPlaceBlockEvent(level, pos, liquidPos, state)).isCanceled() ? level.getBlockState(pos) : state;
    }

    /** The table as the listeners leave it (empty when one cancelled it). */
    @Override
    public net.minecraft.world.level.storage.loot.LootTable lootTableLoad(ResourceLocation id, net.minecraft.world.level.storage.loot.LootTable table) {
        net.neoforged.neoforge.event.LootTableLoadEvent event = NeoForge.EVENT_BUS.post(
            new net.neoforged.neoforge.event.LootTableLoadEvent(net.minecraft.core.RegistryAccess.INSTANCE, id, table));
        return event.isCanceled() ? new net.minecraft.world.level.storage.loot.LootTable() : event.getTable();
    }

    @Override
    public Boolean nameTag(Entity entity, Component[] content, PoseStack poseStack, MultiBufferSource buffers, int light, float partialTick) {
        net.neoforged.neoforge.client.event.RenderNameTagEvent event = NeoForge.EVENT_BUS.post(
            new net.neoforged.neoforge.client.event.RenderNameTagEvent(entity, content[0], poseStack, buffers, light, partialTick));
        content[0] = event.getContent();
        return event.canRender().isDefault() ? null : event.canRender().isTrue();
    }

    @Override
    public void advancementEarned(ServerPlayer player, net.minecraft.advancements.AdvancementHolder advancement) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.AdvancementEvent.AdvancementEarnEvent(player, advancement));
    }

    @Override
    public boolean clientCommand(String command) {
        return net.neoforged.neoforge.client.ClientCommandHandler.runCommand(command);
    }

    /** The level's drawing stages, in order. */
    @Override
    public void renderLevel(PoseStack poseStack, net.minecraft.client.Camera camera, float partialTick) {
        // In this stub all the stages are posted back to back with no level drawing between them,
        // unlike NeoForge, which posts each stage at its own point between the LevelRenderer's
        // drawing passes.
        for (var stage : net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.ALL) {
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLevelStageEvent(stage, poseStack, poseStack.last().pose(),
                com.mojang.blaze3d.systems.RenderSystem.getProjectionMatrix(), runsNormally -> partialTick, camera));
        }
    }

    /** The HUD: each vanilla layer's Pre (the stand-in draws no vanilla layer), then the mods' layers, bottom first. */
    @Override
    public void renderHud(GuiGraphics graphics, float partialTick) {
        for (ResourceLocation layer : List.of(VanillaGuiLayers.HOTBAR, VanillaGuiLayers.EXPERIENCE_BAR, VanillaGuiLayers.PLAYER_HEALTH, VanillaGuiLayers.ARMOR_LEVEL,
                VanillaGuiLayers.FOOD_LEVEL, VanillaGuiLayers.VEHICLE_HEALTH, VanillaGuiLayers.SELECTED_ITEM_NAME, VanillaGuiLayers.EXPERIENCE_LEVEL)) {
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderGuiLayerEvent.Pre(layer));
        }
        // the chat layer: its panel 40 above the bottom, where listeners may move it (the stand-in draws no chat lines)
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent.Chat(graphics, partialTick, 0, graphics.guiHeight() - 40));
        RegisterGuiLayersEvent.LAYERS.values().forEach(layer -> layer.render(graphics, runsNormally -> partialTick));
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
    }

    // part 090: the boss bar and the movement input
    @Override
    public int bossBar(GuiGraphics graphics, float partialTick, net.minecraft.client.gui.components.LerpingBossEvent bar, int x, int y, int increment) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent.BossEventProgress(graphics, partialTick, bar, x, y,
            increment)).getIncrement();
    }

    @Override
    public void movementInput(Player player, net.minecraft.client.player.Input input) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.MovementInputUpdateEvent(player, input));
    }

    @Override
    public void clientTick(Minecraft client, boolean post) {
        NeoForge.EVENT_BUS.post(post ? new ClientTickEvent.Post() : new ClientTickEvent.Pre());
    }

    /** The HUD layers the mods registered, drawn in order. */
    @Override
    public Screen screenOpening(Screen current, Screen next) {
        ScreenEvent.Opening event = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(current, next));
        return event.isCanceled() ? current : event.getNewScreen();
    }

    @Override
    public boolean renderHand(InteractionHand hand, PoseStack poseStack, MultiBufferSource buffers, int light, float partialTick,
            float interpolatedPitch, float swingProgress, float equipProgress, ItemStack stack) {
        return NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, poseStack, buffers, light, partialTick, interpolatedPitch, swingProgress,
            equipProgress, stack)).isCanceled();
    }
    // part 113: a living entity drawn, an attack or use click
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean renderLiving(LivingEntity entity, net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?> renderer,
            float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers, int light) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderLivingEvent.Pre(entity, (net.minecraft.client.renderer.entity.LivingEntityRenderer) renderer,
            partialTick, poseStack, buffers, light)).isCanceled();
    }

    /** part 003: PlayerRenderer.render: RenderPlayerEvent.Pre (cancelled: not drawn), then Post, with the renderer of the player's skin. */
    @Override
    public boolean renderPlayer(net.minecraft.world.entity.player.Player player, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light, boolean post) {
        var drawn = (net.minecraft.client.player.AbstractClientPlayer) player;
        var renderer = (net.minecraft.client.renderer.entity.player.PlayerRenderer) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(drawn);
        if (post) {
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderPlayerEvent.Post(drawn, renderer, partialTick, poseStack, buffers, light));
            return false;
        }
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderPlayerEvent.Pre(drawn, renderer, partialTick, poseStack, buffers, light)).isCanceled();
    }

    @Override
    public boolean clickInput(int button, net.minecraft.client.KeyMapping keyMapping, InteractionHand hand) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered(button, keyMapping, hand)).isCanceled();
    }

    /** The camera angles event, the camera turned as it leaves them (the field of view's event follows: fieldOfView). */
    @Override
    public void cameraSetup(net.minecraft.client.renderer.GameRenderer renderer, net.minecraft.client.Camera camera, float partialTick) {
        if (camera.isDetached() && camera.getEntity() != null) {
            // third person, as vanilla's Camera.setup: turned round when seen from the front, then moved back the distance the event leaves (4 blocks x scale)
            boolean flipped = net.minecraft.client.Minecraft.getInstance().options.getCameraType() == net.minecraft.client.CameraType.THIRD_PERSON_FRONT;
            if (flipped) {
                camera.setAnglesInternal(camera.getYRot() + 180.0F, -camera.getXRot());
            }
            float scale = camera.getEntity() instanceof net.minecraft.world.entity.LivingEntity living ? living.getScale() : 1.0F;
            float distance = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent(camera, flipped, scale, 4.0F)).getDistance();
            org.joml.Vector3f look = camera.getLookVector();
            camera.setPosition(camera.getPosition().subtract(new net.minecraft.world.phys.Vec3(look.x, look.y, look.z).scale(distance * scale)));
        }
        var angles = new net.neoforged.neoforge.client.event.ViewportEvent.ComputeCameraAngles(camera, partialTick, camera.getYRot(), camera.getXRot(), 0.0F);
        NeoForge.EVENT_BUS.post(angles);
        camera.setAnglesInternal(angles.getYaw(), angles.getPitch());
    }

    // issue 153: the frame's field of view, the mouse wheel in the world, the sound engine's start
    @Override
    public double fieldOfView(net.minecraft.client.Camera camera, float partialTick, double fov) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ViewportEvent.ComputeFov(camera, partialTick, fov, true)).getFOV();
    }

    @Override
    public boolean mouseScroll(double deltaX, double deltaY) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.InputEvent.MouseScrollingEvent(deltaX, deltaY)).isCanceled();
    }

    /** A mod bus event: on each mod's bus, as FML's ModLoader.postEvent. */
    @Override
    public void soundEngineLoaded(net.minecraft.client.sounds.SoundEngine engine) {
        var event = new net.neoforged.neoforge.client.event.sound.SoundEngineLoadEvent(engine);
        net.neoforged.fml.ModList.get().forEachModContainer((id, container) -> container.getEventBus().post(event));
    }

    @Override
    public void keyInput(int key, int scanCode, int action, int modifiers) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.InputEvent.Key(key, scanCode, action, modifiers));
    }

    /** NeoForge's EntityInvulnerabilityCheckEvent, posted in Entity.isInvulnerableTo with vanilla's answer. */
    @Override
    public boolean invulnerableTo(net.minecraft.world.entity.Entity entity, net.minecraft.world.damagesource.DamageSource source, boolean invulnerable) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent(entity, source, invulnerable)).isInvulnerable();
    }

    /** NeoForge's PlayerXpEvent.XpChange, posted first in giveExperiencePoints: cancelled, nothing changes. */
    @Override
    public int xpChange(Player player, int points) {
        var event = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerXpEvent.XpChange(player, points));
        return event.isCanceled() ? 0 : event.getAmount();
    }

    /** NeoForge's CanPlayerSleepEvent, posted when a server player lies down in a bed. */
    @Override
    public Player.BedSleepingProblem sleepProblem(Player player, BlockPos bed, Player.BedSleepingProblem problem) {
        return player instanceof ServerPlayer server
            ? NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent(server, bed, problem)).getProblem() : problem;
    }

    /** NeoForge's PlayerWakeUpEvent, posted as a player leaves its bed. */
    @Override
    public void wokeUp(Player player, boolean wakeImmediately, boolean updateLevel) {
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent(player, wakeImmediately, updateLevel));
    }
}
