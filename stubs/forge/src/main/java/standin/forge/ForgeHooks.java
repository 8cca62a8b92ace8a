// Part of the stand-in for Forge: what Forge's patches into Minecraft post on the game bus.
package standin.forge;

import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LootingLevelEvent;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.InteractionHand;
import net.minecraft.resources.ResourceLocation;
import java.util.Collection;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import standin.GameListener;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.PlayLevelSoundEvent;

public final class ForgeHooks implements GameListener {
    /** Player's dig speed: a cancelled BreakSpeed gives -1 (can't be mined), else its new speed. */
    @Override
    public float breakSpeed(Player player, BlockState state, float speed, BlockPos pos) {
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(player, state, speed, pos);
        return MinecraftForge.EVENT_BUS.post(event) ? -1 : event.getNewSpeed();
    }

    /** Forge's EntityEvent.Size: the size and eye height a listener leaves. */
    @Override
    public net.minecraft.world.entity.EntityDimensions entitySize(net.minecraft.world.entity.Entity entity, net.minecraft.world.entity.Pose pose,
            net.minecraft.world.entity.EntityDimensions old, net.minecraft.world.entity.EntityDimensions next) {
        var before = old == null ? next : old;
        var event = new net.minecraftforge.event.entity.EntityEvent.Size(entity, pose, before, next, before.eyeHeight(), next.eyeHeight());
        MinecraftForge.EVENT_BUS.post(event);
        return event.getNewSize().withEyeHeight(event.getNewEyeHeight());
    }

    /** Forge's LivingJumpEvent, after the jump's motion is set. */
    @Override
    public void livingJump(net.minecraft.world.entity.LivingEntity entity) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEvent.LivingJumpEvent(entity));
    }

    @Override
    public void playerTick(Player player, boolean post) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(post ? TickEvent.Phase.END : TickEvent.Phase.START, player));
    }

    @Override
    public InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hitResult) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, hitResult.getBlockPos(), hitResult);
        MinecraftForge.EVENT_BUS.post(event);
        // cancelled, or with both the block's use and the item's denied, neither acts: the click is used up
        if (event.isCanceled() || event.getUseBlock() == net.minecraftforge.eventbus.api.Event.Result.DENY && event.getUseItem() == net.minecraftforge.eventbus.api.Event.Result.DENY) {
            return event.getCancellationResult() == InteractionResult.PASS ? InteractionResult.FAIL : event.getCancellationResult();
        }
        return InteractionResult.PASS;
    }

    /** Forge's EntityPlaceEvent: cancelled, the block is not placed. */
    @Override
    public boolean placeBlock(Level level, Player player, BlockPos pos, BlockState state) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent(level, pos, state, player));
    }

    /** Forge's EntityTeleportEvent.TeleportCommand: the target as the listeners leave it; cancelled, the entity stays. */
    @Override
    public net.minecraft.world.phys.Vec3 teleportCommand(net.minecraft.world.entity.Entity entity, net.minecraft.world.phys.Vec3 target) {
        var event = new net.minecraftforge.event.entity.EntityTeleportEvent.TeleportCommand(entity, target.x, target.y, target.z);
        return MinecraftForge.EVENT_BUS.post(event) ? null : event.getTarget();
    }

    /** Forge's CommandEvent before the command runs: cancelled, it does not run; else the event's parse runs. */
    @Override
    public com.mojang.brigadier.ParseResults<net.minecraft.commands.CommandSourceStack> commandParsed(
            com.mojang.brigadier.ParseResults<net.minecraft.commands.CommandSourceStack> parse) {
        net.minecraftforge.event.CommandEvent event = new net.minecraftforge.event.CommandEvent(parse);
        return MinecraftForge.EVENT_BUS.post(event) ? null : event.getParseResults();
    }

    @Override
    public void serverTick(MinecraftServer server, boolean post) {
        if (!post) {
            // Forge's file watcher: a config file that changed is read again, and its mod told
            net.minecraftforge.fml.ModLoadingContext.get().reloadChanged();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(post ? TickEvent.Phase.END : TickEvent.Phase.START, server));
    }

    /** /reload: the tags are bound anew from the server's data, then the data packs go to every player (OnDatapackSyncEvent without a player). */
    @Override
    public void dataPacksReloaded(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TagsUpdatedEvent(net.minecraftforge.event.TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD, false));
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.OnDatapackSyncEvent(server.getPlayerList(), null));
    }

    /** A player is about to break a block: Forge's BreakEvent; cancelled, the block stays. */
    @Override
    public boolean breakBlock(Level level, Player player, BlockPos pos, BlockState state, net.minecraft.world.level.block.entity.BlockEntity blockEntity) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.BreakEvent(level, pos, state, player));
    }

    /** An explosion found the entities it hurts and the blocks it breaks; listeners may take some out of the lists. */
    @Override
    public void explosionDetonate(Level level, net.minecraft.world.level.Explosion explosion, java.util.List<Entity> entities, java.util.List<BlockPos> affected) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ExplosionEvent.Detonate(level, explosion, entities, affected));
    }

    /** The server stops: Forge's ServerStoppingEvent, then its ServerStoppedEvent. */
    @Override
    public void serverStopped(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStoppingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    /** A living entity's tick (before it): Forge's LivingTickEvent; cancelled, the tick is skipped. */
    @Override
    public boolean entityTick(Entity entity, boolean post) {
        return !post && entity instanceof LivingEntity living && MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent(living));
    }

    @Override
    public boolean entityJoin(Entity entity, Level level) {
        return MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, level));
    }

    @Override
    public void entityLeaveLevel(Entity entity, Level level) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityLeaveLevelEvent(entity, level));
    }

    /** ForgeHooks.onPlayerAttackTarget: AttackEntityEvent; cancelled, the attack does not happen. */
    @Override
    public InteractionResult attackEntity(Player player, Level level, InteractionHand hand, net.minecraft.world.entity.Entity entity,
            net.minecraft.world.phys.EntityHitResult hitResult) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.AttackEntityEvent(player, entity)) ? InteractionResult.FAIL : InteractionResult.PASS;
    }

    /** A left click starts breaking a block: LeftClickBlock with START; cancelled, nothing follows. */
    @Override
    public InteractionResult attackBlock(Player player, Level level, InteractionHand hand, BlockPos pos, net.minecraft.core.Direction direction) {
        return MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, direction, PlayerInteractEvent.LeftClickBlock.Action.START))
            ? InteractionResult.FAIL : InteractionResult.PASS;
    }

    /** A right click on an entity: EntityInteractSpecific, then EntityInteract; either cancelled, nothing follows. */
    @Override
    public InteractionResult useEntity(Player player, Level level, InteractionHand hand, net.minecraft.world.entity.Entity entity,
            net.minecraft.world.phys.EntityHitResult hitResult) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, hand, entity))) {
            return InteractionResult.FAIL;
        }
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, entity);
        // cancelled, the click ends with EntityInteract's cancellation result (FAIL if none was set)
        return !MinecraftForge.EVENT_BUS.post(event) ? InteractionResult.PASS
            : event.getCancellationResult() == InteractionResult.PASS ? InteractionResult.FAIL : event.getCancellationResult();
    }

    /** PlayerRenderer.render: RenderPlayerEvent.Pre (cancelled: not drawn), then Post. */
    @Override
    public boolean renderPlayer(Player player, float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers,
            int light, boolean post) {
        return MinecraftForge.EVENT_BUS.post(post ? new net.minecraftforge.client.event.RenderPlayerEvent.Post(player, partialTick, poseStack, buffers, light)
            : new net.minecraftforge.client.event.RenderPlayerEvent.Pre(player, partialTick, poseStack, buffers, light));
    }

    /** A first-person hand is about to be drawn: RenderHandEvent; cancelled, it is not. */
    @Override
    public boolean renderHand(InteractionHand hand, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers, int light,
            float partialTick, float interpolatedPitch, float swingProgress, float equipProgress, ItemStack stack) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderHandEvent(hand, poseStack, buffers, light, partialTick, interpolatedPitch,
            swingProgress, equipProgress, stack));
    }

    /** The HUD: its Pre (cancelling skips the rest), each vanilla layer's Pre (cancelled: no Post) and Post event in order (the stand-in draws no layer of its own), then the whole HUD's Post. */
    @Override
    public void renderHud(net.minecraft.client.gui.GuiGraphics graphics, float partialTick) {
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderGuiEvent.Pre(graphics, partialTick))) {
            return;
        }
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(graphics, partialTick, overlay.type()))) {
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(graphics, partialTick, overlay.type()));
            }
        }
        net.minecraftforge.client.gui.overlay.ForgeGui gui = new net.minecraftforge.client.gui.overlay.ForgeGui(net.minecraft.client.Minecraft.getInstance());
        net.minecraftforge.client.event.RegisterGuiOverlaysEvent.OVERLAYS.values()
            .forEach(overlay -> overlay.render(gui, graphics, partialTick, graphics.guiWidth(), graphics.guiHeight()));
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderGuiEvent.Post(graphics, partialTick));
    }

    @Override
    public void soundPlayed(Level level, double x, double y, double z, SoundEvent sound, SoundSource source) {
        Holder.Reference<SoundEvent> holder = new Holder.Reference<>() {
            public SoundEvent value() {
                return sound;
            }

            public ResourceKey<SoundEvent> key() {
                return ResourceKey.create(Registries.SOUND_EVENT, sound.getLocation());
            }
        };
        MinecraftForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(level, new Vec3(x, y, z), holder, source));
    }

    /** Forge's PlayLevelSoundEvent.AtEntity, its sound held under its id as the position's event holds it. */
    @Override
    public void soundPlayedAt(Entity entity, SoundEvent sound, SoundSource source) {
        MinecraftForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtEntity(entity, new Holder.Reference<>() {
            public SoundEvent value() {
                return sound;
            }

            public ResourceKey<SoundEvent> key() {
                return ResourceKey.create(Registries.SOUND_EVENT, sound.getLocation());
            }
        }, source));
    }

    /** Forge's FarmlandTrampleEvent: cancelled, the farmland stays. */
    @Override
    public boolean farmlandTrample(Level level, BlockPos pos, BlockState state, float fallDistance, Entity entity) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.FarmlandTrampleEvent(level, pos, state, fallDistance, entity));
    }

    /** Forge's SleepFinishedTimeEvent: the time the level wakes to, as the listeners leave it. */
    @Override
    public long sleepFinished(net.minecraft.server.level.ServerLevel level, long newTime, long minTime) {
        var event = new net.minecraftforge.event.level.SleepFinishedTimeEvent(level, newTime, minTime);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getNewTime();
    }

    /** Forge's ItemAttributeModifierEvent: the stack's modifiers in the slot as the listeners leave them. */
    @Override
    public com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier> attributeModifiers(
            ItemStack stack, net.minecraft.world.entity.EquipmentSlot slot,
            com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier> modifiers) {
        var event = new net.minecraftforge.event.ItemAttributeModifierEvent(stack, slot, modifiers);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    /** Forge's AttachCapabilitiesEvent of a stack: each provider a listener attached, asked with no side. */
    @Override
    public void itemCapabilities(ItemStack stack, java.util.List<java.util.function.Function<net.minecraftforge.common.capabilities.Capability<?>,
            net.minecraftforge.common.util.LazyOptional<?>>> providers) {
        var event = new net.minecraftforge.event.AttachCapabilitiesEvent<>(ItemStack.class, stack);
        MinecraftForge.EVENT_BUS.post(event);
        event.getCapabilities().values().forEach(provider -> providers.add(capability -> provider.getCapability(capability, null)));
    }

    /** A hit, before any damage (LivingHurtEvent follows as the damage is dealt); cancelled, none is dealt. */
    @Override
    public boolean livingHurt(LivingEntity entity, DamageSource source, float amount) {
        return MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(entity, source, amount));
    }

    @Override
    public LivingEntity changeTarget(LivingEntity mob, LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(mob, target);
        return MinecraftForge.EVENT_BUS.post(event) ? ((net.minecraft.world.entity.Mob) mob).getTarget() : event.getNewTarget();
    }

    @Override
    public void levelTick(Level level, boolean post) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(post ? TickEvent.Phase.END : TickEvent.Phase.START, level));
    }

    // part 091: a change of dimension
    @Override
    public void playerChangedDimension(ServerPlayer player, net.minecraft.resources.ResourceKey<Level> from, net.minecraft.resources.ResourceKey<Level> to) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, to));
    }

    @Override
    public void playerRespawned(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(newPlayer, oldPlayer, !alive));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(newPlayer, alive));
    }

    @Override
    public boolean clientCommand(String command) {
        return ClientCommandHandler.runCommand(command);
    }

    /** Before the model is drawn: RenderLivingEvent.Pre, cancelled, skips the entity. */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean renderLiving(net.minecraft.world.entity.LivingEntity entity, net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?> renderer,
            float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers, int light) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderLivingEvent.Pre(entity, (net.minecraft.client.renderer.entity.LivingEntityRenderer) renderer,
            partialTick, poseStack, buffers, light));
    }

    /** After the entity is drawn: RenderLivingEvent.Post. */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void renderLivingPost(net.minecraft.world.entity.LivingEntity entity, net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?> renderer,
            float partialTick, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers, int light) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderLivingEvent.Post(entity, (net.minecraft.client.renderer.entity.LivingEntityRenderer) renderer,
            partialTick, poseStack, buffers, light));
    }

    @Override
    public void levelLoad(Level level) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.LevelEvent.Load(level));
    }

    /** The server stops: Forge's LevelEvent.Unload for each of its levels. */
    @Override
    public void levelUnload(net.minecraft.server.level.ServerLevel level) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.LevelEvent.Unload(level));
    }

    /** ForgeEventFactory.getPotentialSpawns: the list as the event's listeners leave it. */
    @Override
    public void potentialSpawns(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.MobCategory category, net.minecraft.core.BlockPos pos,
            java.util.List<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData> list) {
        var event = new net.minecraftforge.event.level.LevelEvent.PotentialSpawns(level, category, pos, list);
        list.clear();
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            list.addAll(event.getSpawnerDataList());
        }
    }

    @Override
    public Boolean spawnPlacement(net.minecraft.world.entity.EntityType<?> type, net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.MobSpawnType reason,
            net.minecraft.core.BlockPos pos, boolean defaultResult) {
        var event = new net.minecraftforge.event.entity.living.MobSpawnEvent.SpawnPlacementCheck(type, level, reason, pos, level.getRandom(), defaultResult);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult() == net.minecraftforge.eventbus.api.Event.Result.DEFAULT ? null : event.getResult() == net.minecraftforge.eventbus.api.Event.Result.ALLOW;
    }

    @Override
    public Boolean spawnPosition(net.minecraft.world.entity.Mob mob, net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.MobSpawnType reason) {
        var event = new net.minecraftforge.event.entity.living.MobSpawnEvent.PositionCheck(mob, level, reason);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult() == net.minecraftforge.eventbus.api.Event.Result.DEFAULT ? null : event.getResult() == net.minecraftforge.eventbus.api.Event.Result.ALLOW;
    }

    @Override
    public float livingKnockBack(LivingEntity entity, float strength, double x, double z) {
        var event = new net.minecraftforge.event.entity.living.LivingKnockBackEvent(entity, strength, x, z);
        return MinecraftForge.EVENT_BUS.post(event) ? Float.NaN : event.getStrength();
    }

    @Override
    public boolean finalizeSpawn(net.minecraft.world.entity.Mob mob, net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.MobSpawnType reason) {
        var event = new net.minecraftforge.event.entity.living.MobSpawnEvent.FinalizeSpawn(mob, level, mob.getX(), mob.getY(), mob.getZ(), reason);
        MinecraftForge.EVENT_BUS.post(event);
        return event.isSpawnCancelled();
    }

    @Override
    public void serverStarted(net.minecraft.server.MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStartedEvent(server));
    }

    @Override
    public net.minecraft.client.gui.screens.Screen screenOpening(net.minecraft.client.gui.screens.Screen current,
            net.minecraft.client.gui.screens.Screen next) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ScreenEvent.Opening(next)) ? current : next;
    }

    @Override
    public void screenOpened(net.minecraft.client.gui.screens.Screen screen) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ScreenEvent.Init.Post(screen));
    }

    @Override
    public boolean screenMouseClicked(net.minecraft.client.gui.screens.Screen screen, double mouseX, double mouseY, int button) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ScreenEvent.MouseButtonPressed.Pre(screen, mouseX, mouseY, button));
    }

    /** Forge's ServerChatEvent with the line as typed; cancelled, the line goes to no one (null). */
    @Override
    public net.minecraft.network.chat.Component chat(ServerPlayer sender, net.minecraft.network.chat.Component message) {
        net.minecraftforge.event.ServerChatEvent event = new net.minecraftforge.event.ServerChatEvent(sender, message.getString(), message);
        return MinecraftForge.EVENT_BUS.post(event) ? null : event.getMessage();
    }

    @Override
    public void playerJoined(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // the player comes to see the level's entities (the stand-in's players see the whole level)
        for (Entity entity : ((net.minecraft.server.level.ServerLevel) player.level()).getAllEntities()) {
            if (entity != player) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
            }
        }
    }

    /** An entity added to a level: each player there starts to see it (Forge's PlayerEvent.StartTracking). */
    @Override
    public void entityLoaded(Entity entity, net.minecraft.server.level.ServerLevel level) {
        for (var player : level.players()) {
            if (player != entity) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
            }
        }
    }

    @Override
    public void playerLeft(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    @Override
    public boolean projectileImpact(Projectile projectile, HitResult hit) {
        ProjectileImpactEvent event = new ProjectileImpactEvent(projectile, hit);
        return MinecraftForge.EVENT_BUS.post(event) || event.getImpactResult() == ProjectileImpactEvent.ImpactResult.SKIP_ENTITY;
    }

    /** Forge's RightClickItem: cancelled, the item is not used (FAIL stops the stand-in's other hooks and the item). */
    @Override
    public InteractionResultHolder<ItemStack> useItem(Player player, Level level, InteractionHand hand) {
        boolean cancelled = MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        return cancelled ? InteractionResultHolder.fail(player.getItemInHand(hand)) : InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    @Override
    public float livingHurtBeforeArmor(LivingEntity entity, DamageSource source, float amount) {
        // as Forge's patch does, through its ForgeHooks (which mods' mixins hook): LivingHurtEvent before armour
        return net.minecraftforge.common.ForgeHooks.onLivingHurt(entity, source, amount);
    }

    @Override
    public float livingDamage(LivingEntity entity, DamageSource source, float hurt) {
        // after armour: absorption takes its share, then LivingDamageEvent has the rest
        float absorbed = Math.min(hurt, entity.getAbsorptionAmount());
        entity.setAbsorptionAmount(entity.getAbsorptionAmount() - absorbed);
        return net.minecraftforge.common.ForgeHooks.onLivingDamage(entity, source, hurt - absorbed);
    }

    @Override
    public float livingHeal(LivingEntity entity, float amount) {
        LivingHealEvent event = new LivingHealEvent(entity, amount);
        return MinecraftForge.EVENT_BUS.post(event) ? 0.0F : event.getAmount();
    }

    @Override
    public ItemStack anvilUpdate(Player player, ItemStack left, ItemStack right, String name, long[] cost) {
        net.minecraftforge.event.AnvilUpdateEvent event = new net.minecraftforge.event.AnvilUpdateEvent(left, right, name, cost[0], player);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return ItemStack.EMPTY;
        }
        cost[0] = event.getCost();
        cost[1] = event.getMaterialCost();
        return event.getOutput();
    }

    @Override
    public boolean grindstoneChange(ItemStack top, ItemStack bottom, ItemStack[] out) {
        // as Forge's onGrindstoneChange: cancelled, no result; an output set, that one; else the vanilla rules
        net.minecraftforge.event.GrindstoneEvent.OnPlaceItem event = new net.minecraftforge.event.GrindstoneEvent.OnPlaceItem(top, bottom, 0);
        boolean cancelled = MinecraftForge.EVENT_BUS.post(event);
        out[0] = cancelled ? ItemStack.EMPTY : event.getOutput();
        return cancelled || !event.getOutput().isEmpty();
    }

    @Override
    public boolean itemTossed(Player player, net.minecraft.world.entity.item.ItemEntity item) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.item.ItemTossEvent(item, player));
    }

    @Override
    public boolean livingFall(LivingEntity entity, float[] fall) {
        LivingFallEvent event = new LivingFallEvent(entity, fall[0], fall[1]);
        boolean cancelled = MinecraftForge.EVENT_BUS.post(event);
        fall[0] = event.getDistance();
        fall[1] = event.getDamageMultiplier();
        return cancelled;
    }

    /** Forge's EntityItemPickupEvent: cancelled, the item stays (its ALLOW result is not held here). */
    @Override
    public Boolean itemPickup(Player player, ItemEntity item) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.EntityItemPickupEvent(player, item)) ? Boolean.FALSE : null;
    }

    /** Forge's getCriticalHit: ALLOW makes a critical hit, DENY none, DEFAULT leaves vanilla's verdict; the damage modifier as the listeners leave it. */
    @Override
    public boolean criticalHit(Player player, Entity target, boolean critical, float[] multiplier) {
        var event = new net.minecraftforge.event.entity.player.CriticalHitEvent(player, target, multiplier[0], critical);
        MinecraftForge.EVENT_BUS.post(event);
        multiplier[0] = event.getDamageModifier();
        return event.getResult() == net.minecraftforge.eventbus.api.Event.Result.ALLOW
            || critical && event.getResult() == net.minecraftforge.eventbus.api.Event.Result.DEFAULT;
    }

    /** Forge's getExperienceDrop: the amount as the listeners leave it; cancelled, none. */
    @Override
    public int experienceDrop(LivingEntity entity, Player attackingPlayer, int experience) {
        var event = new net.minecraftforge.event.entity.living.LivingExperienceDropEvent(entity, attackingPlayer, experience);
        return MinecraftForge.EVENT_BUS.post(event) ? 0 : event.getDroppedExperience();
    }

    @Override
    public boolean livingDrops(LivingEntity entity, DamageSource source, Collection<ItemEntity> drops) {
        // the stand-in's items carry no enchantments, so looting starts at 0 and only listeners raise it
        LootingLevelEvent lootingEvent = new LootingLevelEvent(entity, source, 0);
        MinecraftForge.EVENT_BUS.post(lootingEvent);
        return MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(entity, source, drops, lootingEvent.getLootingLevel(), entity.getLastHurtByPlayerTime() > 0));
    }

    @Override
    public LootTable lootTableLoad(ResourceLocation id, LootTable table) {
        LootTableLoadEvent event = new LootTableLoadEvent(id, table);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getTable();
    }

    @Override
    public boolean livingDeath(LivingEntity entity, DamageSource source) {
        // as Forge's patch does, through its ForgeHooks (which mods' mixins hook)
        return net.minecraftforge.common.ForgeHooks.onLivingDeath(entity, source);
    }

    @Override
    public void useItemFinish(LivingEntity entity, ItemStack used) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Finish(entity, used));
    }

    @Override
    public boolean effectRemove(LivingEntity entity, MobEffectInstance effect) {
        return MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(entity, effect));
    }

    @Override
    public void effectExpired(LivingEntity entity, MobEffectInstance effect) {
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(entity, effect));
    }

    /** Forge's milk (curePotionEffects) cures an effect whose instance lists the milk among its curative items. */
    @Override
    public boolean milkKeeps(MobEffectInstance effect, ItemStack milk) {
        return effect.getCurativeItems().stream().noneMatch(curative -> curative.is(milk.getItem()));
    }

    @Override
    public boolean effectDenied(LivingEntity entity, MobEffectInstance effect) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(entity, effect);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult() == net.minecraftforge.eventbus.api.Event.Result.DENY;
    }

    /** ItemTooltipEvent, then the client gathers the lines to draw (RenderTooltipEvent.GatherComponents): a listener may change them. */
    @Override
    public void itemTooltip(ItemStack stack, Player player, java.util.List<net.minecraft.network.chat.Component> lines) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.ItemTooltipEvent(stack, player, lines, net.minecraft.world.item.TooltipFlag.NORMAL));
        java.util.List<com.mojang.datafixers.util.Either<net.minecraft.network.chat.FormattedText, net.minecraft.world.inventory.tooltip.TooltipComponent>> elements = new java.util.ArrayList<>();
        lines.forEach(line -> elements.add(com.mojang.datafixers.util.Either.left(line)));
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderTooltipEvent.GatherComponents(stack, elements));
        lines.clear();
        elements.forEach(element -> element.left().ifPresent(text -> lines.add(text instanceof net.minecraft.network.chat.Component line ? line
            : net.minecraft.network.chat.Component.literal(text.getString()))));
    }

    /** A tooltip is drawn: RenderTooltipEvent.Color (the stand-in draws no background in the colours chosen). */
    @Override
    public void tooltipDrawn(net.minecraft.client.gui.GuiGraphics graphics, ItemStack stack, net.minecraft.client.gui.Font font,
            java.util.List<net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent> components, int x, int y) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderTooltipEvent.Color(stack, graphics, x, y, font, components));
    }

    /** An entity's name tag: RenderNameTagEvent; its content as the listeners leave it, ALLOW shows the tag, DENY hides it. */
    @Override
    public Boolean nameTag(Entity entity, net.minecraft.network.chat.Component[] content, com.mojang.blaze3d.vertex.PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource buffers, int light, float partialTick) {
        var event = new net.minecraftforge.client.event.RenderNameTagEvent(entity, content[0], null, poseStack, buffers, light, partialTick);
        MinecraftForge.EVENT_BUS.post(event);
        content[0] = event.getContent();
        return event.getResult() == net.minecraftforge.eventbus.api.Event.Result.DEFAULT ? null : event.getResult() == net.minecraftforge.eventbus.api.Event.Result.ALLOW;
    }

    @Override
    public void movementInput(Player player, net.minecraft.client.player.Input input) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.MovementInputUpdateEvent(player, input));
    }

    /**
     * The game's open-screen packet for a vanilla openMenu of a vanilla menu type (NetworkHooks opens Forge's menu types with their data,
     * another loader's stand-in its own): the client's player
     * gets its own menu of a plain type and the screen registered for it; the server's menu sends the client's its data.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void menuOpened(ServerPlayer player, net.minecraft.world.inventory.AbstractContainerMenu menu, net.minecraft.network.chat.Component title,
            net.minecraft.network.RegistryFriendlyByteBuf extraData) {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null || !minecraft.player.getUUID().equals(player.getUUID()) || menu.getType() == null
                || menu.getType().getClass() != net.minecraft.world.inventory.MenuType.class) {
            return;
        }
        net.minecraft.client.gui.screens.MenuScreens.getScreenFactory((net.minecraft.world.inventory.MenuType) menu.getType(), minecraft, menu.containerId, title)
            .ifPresent(factory -> {
                net.minecraft.world.inventory.AbstractContainerMenu clientMenu = menu.getType().create(menu.containerId, minecraft.player.getInventory());
                minecraft.player.containerMenu = clientMenu;
                menu.synchronizer = clientMenu::setData;
                minecraft.setScreen(((net.minecraft.client.gui.screens.MenuScreens.ScreenConstructor) factory).create(clientMenu, minecraft.player.getInventory(), title));
            });
    }

    @Override
    public void effectAdded(LivingEntity entity, MobEffectInstance old, MobEffectInstance effect, net.minecraft.world.entity.Entity source) {
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(entity, old, effect, source));
    }

    /** The brewing stand takes the recipes mods added to Forge's registry. */
    @Override
    public void registerBrewing(net.minecraft.world.item.alchemy.PotionBrewing.Builder builder) {
        net.minecraftforge.common.brewing.BrewingRecipeRegistry.getRecipes().forEach(builder::addRecipe);
    }

    @Override
    public void clientTick(net.minecraft.client.Minecraft client, boolean post) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(post ? TickEvent.Phase.END : TickEvent.Phase.START));
    }

    /** Forge's InteractionKeyMappingTriggered for an attack or use click. */
    @Override
    public boolean clickInput(int button, net.minecraft.client.KeyMapping keyMapping, InteractionHand hand) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.InputEvent.InteractionKeyMappingTriggered(button, keyMapping, hand));
    }

    @Override
    public void keyInput(int key, int scanCode, int action, int modifiers) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.InputEvent.Key(key, scanCode, action, modifiers));
    }

    /** The level's drawing stages, in order. */
    @Override
    public void renderLevel(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.Camera camera, float partialTick) {
        for (var stage : net.minecraftforge.client.event.RenderLevelStageEvent.Stage.values()) {
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderLevelStageEvent(stage, poseStack, camera, partialTick));
        }
    }

    /** ClientChatReceivedEvent.System: cancelled, the chat shows nothing. */
    @Override
    public net.minecraft.network.chat.Component modifyGameMessage(net.minecraft.network.chat.Component message, boolean overlay) {
        var event = new net.minecraftforge.client.event.ClientChatReceivedEvent.System(message, overlay);
        return MinecraftForge.EVENT_BUS.post(event) ? null : event.getMessage();
    }

    @Override
    public void clientLoggedIn(net.minecraft.client.Minecraft client) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingIn(client.player));
    }

    @Override
    public void clientDisconnected(net.minecraft.client.multiplayer.ClientPacketListener listener, net.minecraft.client.Minecraft client) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut(client.player));
    }

    /** The item in use is let go early: cancelled, the item does not hear of it. */
    @Override
    public boolean useItemStop(LivingEntity entity, ItemStack stack, int remaining) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Stop(entity, stack, remaining));
    }

    /** An item starts being used: cancelled, it does not start (-1). */
    @Override
    public int useItemStart(LivingEntity entity, ItemStack stack, int duration) {
        var event = new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Start(entity, stack, duration);
        return MinecraftForge.EVENT_BUS.post(event) ? -1 : event.getDuration();
    }

    @Override
    public boolean mouseButton(int button, int action, int modifiers) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.InputEvent.MouseButton.Pre(button, action, modifiers));
    }

    /** The camera angles event; the camera is turned as it leaves them. */
    @Override
    public void cameraSetup(net.minecraft.client.renderer.GameRenderer renderer, net.minecraft.client.Camera camera, float partialTick) {
        var event = new net.minecraftforge.client.event.ViewportEvent.ComputeCameraAngles(renderer, camera, partialTick, camera.getYRot(), camera.getXRot(), 0.0F);
        MinecraftForge.EVENT_BUS.post(event);
        camera.setAnglesInternal(event.getYaw(), event.getPitch());
    }

    // issue 153: the frame's start and end, its field of view, a sound played, a bare arm drawn
    @Override
    public void renderFrame(float partialTick, boolean post) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(post ? TickEvent.Phase.END : TickEvent.Phase.START, partialTick));
    }

    @Override
    public double fieldOfView(net.minecraft.client.Camera camera, float partialTick, double fov) {
        var event = new net.minecraftforge.client.event.ViewportEvent.ComputeFov(net.minecraft.client.Minecraft.getInstance().gameRenderer, camera, partialTick, fov, true);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getFOV();
    }

    @Override
    public net.minecraft.client.resources.sounds.SoundInstance playSound(net.minecraft.client.resources.sounds.SoundInstance sound) {
        var event = new net.minecraftforge.client.event.sound.PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getSound();
    }

    @Override
    public boolean renderArm(com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource buffers, int light,
            net.minecraft.client.player.AbstractClientPlayer player, net.minecraft.world.entity.HumanoidArm arm) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.RenderArmEvent(poseStack, buffers, light, player, arm));
    }

    /** Part 015: a boss bar's turn, Forge's CustomizeGuiOverlayEvent.BossEventProgress (the increment as the listeners leave it). */
    @Override
    public int bossBar(net.minecraft.client.gui.GuiGraphics graphics, float partialTick, net.minecraft.client.gui.components.LerpingBossEvent bar, int x, int y, int increment) {
        var event = new net.minecraftforge.client.event.CustomizeGuiOverlayEvent.BossEventProgress(graphics, partialTick, bar, x, y, increment);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getIncrement();
    }

    /** Forge's PlayerXpEvent.LevelChange: cancelled, the levels don't change. */
    @Override
    public int xpLevelChange(Player player, int levels) {
        net.minecraftforge.event.entity.player.PlayerXpEvent.LevelChange event = new net.minecraftforge.event.entity.player.PlayerXpEvent.LevelChange(player, levels);
        return MinecraftForge.EVENT_BUS.post(event) ? 0 : event.getLevels();
    }

    /** Forge's EntityMountEvent as an entity starts or stops riding: cancelled, it doesn't. */
    @Override
    public boolean entityMount(Entity mounting, Entity mounted, boolean isMounting) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityMountEvent(mounting, mounted, mounting.level(), isMounting));
    }

    /** Forge's EntityTravelToDimensionEvent: cancelled, the entity stays. */
    @Override
    public boolean travelToDimension(Entity entity, ResourceKey<Level> dimension) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityTravelToDimensionEvent(entity, dimension));
    }

    /** Forge's LivingEntityUseItemEvent.Tick: the ticks left as the listeners leave them (cancelled: -1). */
    @Override
    public int useItemTick(LivingEntity entity, ItemStack stack, int duration) {
        var event = new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Tick(entity, stack, duration);
        return MinecraftForge.EVENT_BUS.post(event) ? -1 : event.getDuration();
    }

    @Override
    public void equipmentChange(LivingEntity entity, net.minecraft.world.entity.EquipmentSlot slot, ItemStack from, ItemStack to) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent(entity, slot, from, to));
    }

    @Override
    public void menuClosed(ServerPlayer player, net.minecraft.world.inventory.AbstractContainerMenu menu) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerContainerEvent.Close(player, menu));
    }

    @Override
    public void itemCrafted(Player player, ItemStack crafted, net.minecraft.world.Container craftMatrix) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, crafted, craftMatrix));
    }

    @Override
    public void itemSmelted(Player player, ItemStack smelted) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemSmeltedEvent(player, smelted));
    }

    /** Forge's PlayerEvent.NameFormat: the display name its listeners leave. */
    @Override
    public net.minecraft.network.chat.Component displayName(Player player, net.minecraft.network.chat.Component name) {
        PlayerEvent.NameFormat event = new PlayerEvent.NameFormat(player, name);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getDisplayname();
    }

    /** Forge's PlayerXpEvent.PickupXp: cancelled, the orb is not taken. */
    @Override
    public boolean pickupXp(Player player, net.minecraft.world.entity.ExperienceOrb orb) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerXpEvent.PickupXp(player, orb));
    }

    /** Forge's PlayerXpEvent.XpChange: cancelled, the points don't change. */
    @Override
    public int xpChange(Player player, int points) {
        var event = new net.minecraftforge.event.entity.player.PlayerXpEvent.XpChange(player, points);
        return MinecraftForge.EVENT_BUS.post(event) ? 0 : event.getAmount();
    }
}
