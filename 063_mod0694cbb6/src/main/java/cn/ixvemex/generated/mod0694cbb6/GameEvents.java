/*
 * Connects a slash-blade add-on's arts, effects and services to Forge game events through static
 * handlers and shared static maps. Art triggers from slashArt or queueArt are stored per player in
 * PENDING, and tickAfterEvents later takes each one out, checks the held blade still carries that
 * art and runs the matching service, followed by every per-tick service. Silence (QiBanService)
 * and spirit travel (SpiritTravelService) are checked in many handlers to cancel arts, hits,
 * attacks, interactions and block breaking. MIRRORS caches, per mob, a short-lived search for a
 * nearby HatredMirrorEntity used to redirect targeting. Clone, dimension change, logout, death and
 * server stop clear per-player or global service state, and a "naodao" command tree reports status
 * and binds arts to the held blade.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import mods.flammpfeil.slashblade.slasharts.SlashArts;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.MissingMappingsEvent;

public final class GameEvents {

    /**
     * One pending art per player at most; a later put replaces an earlier one, and WeakHashMap
     * keys do not keep player objects reachable.
     */
    private static final Map<ServerPlayer, PendingArt> PENDING = new WeakHashMap<>();

    /**
     * Per-mob cache of the last mirror search, including searches that found nothing, read and
     * written only by preferredMirror and cleared on server stop.
     */
    private static final Map<Mob, MirrorSearch> MIRRORS = new WeakHashMap<>();

    /**
     * The game time of a search and its result, which may be null when no mirror was in range.
     */
    private record MirrorSearch(long tick, HatredMirrorEntity mirror) {
    }

    /**
     * The event is null when queued through queueArt, which makes tickAfterEvents skip its
     * cancellation check.
     */
    private record PendingArt(ResourceLocation id, SlashArts.ArtsType type, SlashBladeEvent.PerformSlashArtEvent event) {
    }

    /**
     * Runs after other listeners; only when m_7500_ on the player is true and the stack holds a
     * HongmengQiItem, it calls the item's m_7203_ itself and cancels the event with that result's
     * m_19089_, so the default use handling is replaced.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void openCreativeHongmeng(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (!player.m_7500_() || !(event.getItemStack().m_41720_() instanceof HongmengQiItem qi)) return;
        InteractionResultHolder<ItemStack> result = qi.m_7203_(event.getLevel(), player, event.getHand());
        event.setCancellationResult(result.m_19089_());
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void prepareSoulForBladeStand(SlashBladeEvent.BladeStandAttackEvent event) {
        // Only attacks whose damage source m_7639_ is a ServerPlayer are handled; the soul is that
        // player's m_21205_ stack.
        if (!(event.getDamageSource().m_7639_() instanceof ServerPlayer player)) return;
        ItemStack soul = player.m_21205_();
        ResourceLocation effect = GeneratedMod.soulEffect(soul);
        // A disabled effect cancels the stand attack and sends the player an action-bar message
        // naming the effect id.
        if (effect != null && !AddonData.effectEnabled(effect)) {
            event.setCanceled(true);
            player.m_5661_(Component.m_237110_(
                    "message.slashblade_brainhole_sa_se.ability_disabled", new Object[]{effect}), true);
            return;
        }
        // Write the soul's special effect type onto the soul before the blade stand handles the attack.
        if (effect != null) soul.m_41784_().m_128359_("SpecialEffectType", effect.toString());
        // Initialization for the matching sword-spirit service comes before addLayer so the layer
        // is added to prepared state; a true result from addLayer cancels the stand attack.
        if (GeneratedMod.SWORD_SPIRIT.equals(effect)) SwordSpiritService.initialize(event.getBlade(), event.getSlashBladeState());
        else if (GeneratedMod.SWORD_SPIRIT_SHURIKEN.equals(effect)) SwordSpiritShurikenService.initialize(event.getBlade(), event.getSlashBladeState());
        if (GeneratedMod.SWORD_SPIRIT.equals(effect) && SwordSpiritService.addLayer(event, player, soul)) event.setCanceled(true);
        else if (GeneratedMod.SWORD_SPIRIT_SHURIKEN.equals(effect) && SwordSpiritShurikenService.addLayer(event, player, soul)) event.setCanceled(true);
    }

    /**
     * Lowest priority with receiveCanceled sees the final cancellation state; silence and spirit
     * travel are checked before isOwnArt, so they cancel any art, not only this add-on's, and drop
     * any pending one.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void slashArt(SlashBladeEvent.PerformSlashArtEvent event) {
        if (!(event.getEntityLiving() instanceof ServerPlayer player)) return;
        if (QiBanService.isSilenced(player)) {
            event.setCanceled(true);
            PENDING.remove(player);
            return;
        }
        if (SpiritTravelService.isActive(player)) {
            event.setCanceled(true);
            PENDING.remove(player);
            return;
        }
        ResourceLocation id = event.getSlashBladeState().getSlashArtsKey();
        if (!isOwnArt(id)) return;
        // Canceled events, a null type and the Fail type discard a stale pending entry instead of
        // leaving it for the next tick.
        if (event.isCanceled() || event.getType() == null || event.getType() == SlashArts.ArtsType.Fail) {
            PENDING.remove(player);
            return;
        }
        // The event itself is kept so tickAfterEvents can reject it if a later listener cancels it
        // before the tick.
        PENDING.put(player, new PendingArt(id, event.getType(), event));
    }

    /**
     * Only missing arts in this namespace that isRemovedArt accepts are remapped to the NONE art;
     * other missing mappings are left untouched.
     */
    @SubscribeEvent
    public static void removedMappings(MissingMappingsEvent event) {
        for (MissingMappingsEvent.Mapping<SlashArts> mapping : event.getMappings(SlashArts.REGISTRY_KEY, "slashblade_brainhole_sa_se")) {
            if (isRemovedArt(mapping.getKey())) mapping.remap(SlashArtsRegistry.NONE.get());
        }
    }

    /**
     * Null-safe; for example "slashblade_brainhole_sa_se:resonance" gives true, while
     * "other:resonance" or "slashblade_brainhole_sa_se:kunpeng" gives false.
     */
    public static boolean isRemovedArt(ResourceLocation id) {
        return id != null && "slashblade_brainhole_sa_se".equals(id.m_135827_())
                && ("empty_art".equals(id.m_135815_()) || "resonance".equals(id.m_135815_()));
    }

    /**
     * Matches exactly the eleven art ids that tickAfterEvents dispatches and the sa command can
     * bind.
     */
    public static boolean isOwnArt(ResourceLocation id) {
        return GeneratedMod.HATRED_MIRROR.equals(id)
                || GeneratedMod.CHAOS_BLADE_ART.equals(id)
                || GeneratedMod.CHUNK_DECONSTRUCTION.equals(id)
                || GeneratedMod.CHUNK_ORE_STRUCTURE.equals(id)
                || GeneratedMod.HONGMENG_REFINING.equals(id)
                || GeneratedMod.KUNPENG.equals(id)
                || GeneratedMod.RETURN_FIRE.equals(id)
                || GeneratedMod.WORLD_CLEAVING.equals(id)
                || GeneratedMod.SPIRIT_TRAVEL.equals(id)
                || GeneratedMod.SEVEN_ARROWS.equals(id)
                || GeneratedMod.CELESTIAL_AVATAR.equals(id);
    }

    /** Queue a brainhole art to be performed in {@link #tickAfterEvents}. */
    public static void queueArt(ServerPlayer player, ResourceLocation id, SlashArts.ArtsType type) {
        // Unlike slashArt, this path also requires AbilityConfig.saEnabled, and it stores no
        // event, so no cancellation check applies later.
        if (QiBanService.isSilenced(player)) return;
        if (isOwnArt(id) && AbilityConfig.saEnabled(id)) PENDING.put(player, new PendingArt(id, type, null));
    }

    @SubscribeEvent
    public static void reload(AddReloadListenerEvent event) { event.addListener(AddonData.INSTANCE); }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Clears static state in every listed service and in both maps, so nothing from a stopped
        // server is carried into the next one in the same process.
        SkinPool.clear(); FormlessService.clear(); SpecialEffectService.clear(); UprightShadowService.clear();
        ChunkOperationService.clear(); RefiningService.clear(); WorldCleavingService.clear();
        AbsoluteDamageService.clear(); ReturnFireService.clear(); FpsPowerService.clear();
        SwordSpiritSawService.clear(); SwordSpiritService.clear();
        SwordSpiritShurikenService.clear();
        SwordSpiritTechniqueService.clear();
        AbsoluteHitService.clear();
        EarthlyArtsService.clear();
        SpiritTravelService.clear();
        QiBanService.clear();
        SevenArrowsService.clear();
        PENDING.clear(); MIRRORS.clear();
    }

    public static void tickAfterEvents(ServerPlayer player) {
        // Removing before dispatch means a stored art runs at most once, even when the checks
        // below reject it.
        PendingArt pending = PENDING.remove(player);
        // The art runs only if m_6084_ on the player is true and no listener canceled the
        // originating event after slashArt stored it.
        if (pending != null && player.m_6084_() && (pending.event() == null || !pending.event().isCanceled())) {
            // The held blade's current art key must still equal the stored id, and the blade must
            // be neither broken nor sealed; switching blade or art before the tick drops the
            // trigger.
            BladeCompat.state(player.m_21205_())
                    .filter(state -> pending.id().equals(state.getSlashArtsKey()) && !state.isBroken() && !state.isSealed())
                    .ifPresent(state -> {
                        // SkillEngine.enabled is a last per-player gate; a false result drops the
                        // art silently.
                        if (!SkillEngine.enabled(player, pending.id())) return;
                        // Each own art id maps to one service call; an id matching none falls
                        // through to SkillEngine.performBasic.
                        if (GeneratedMod.HATRED_MIRROR.equals(pending.id())) SlashArtServices.performHatredMirror(player);
                        else if (GeneratedMod.CHAOS_BLADE_ART.equals(pending.id())) SlashArtServices.performChaosBladeArt(player, state, pending.type());
                        else if (GeneratedMod.CHUNK_DECONSTRUCTION.equals(pending.id())) ChunkOperationService.startDeconstruct(player);
                        else if (GeneratedMod.CHUNK_ORE_STRUCTURE.equals(pending.id())) ChunkOperationService.startMineOres(player);
                        else if (GeneratedMod.KUNPENG.equals(pending.id())) KunpengEntity.start(player);
                        else if (GeneratedMod.RETURN_FIRE.equals(pending.id())) ReturnFireService.stop(player);
                        else if (GeneratedMod.WORLD_CLEAVING.equals(pending.id())) WorldCleavingService.start(player);
                        else if (GeneratedMod.HONGMENG_REFINING.equals(pending.id())) RefiningService.start(player);
                        else if (GeneratedMod.SPIRIT_TRAVEL.equals(pending.id())) SpiritTravelService.start(player);
                        else if (GeneratedMod.SEVEN_ARROWS.equals(pending.id())) SevenArrowsService.start(player, state);
                        else if (GeneratedMod.CELESTIAL_AVATAR.equals(pending.id())) CelestialAvatarService.start(player);
                        else SkillEngine.performBasic(player, pending.id());
                    });
        }
        // Discards any entry put while dispatching above, so an art queued during this call never
        // carries into the next tick.
        PENDING.remove(player);
        // Every stack in m_150109_().f_35974_ and the m_21206_ stack pass through check, so one
        // failing stack does not stop the others.
        for (ItemStack stack : player.m_150109_().f_35974_) check(player, stack);
        check(player, player.m_21206_());
        // Per-tick services run after dispatch, so an art started in this call is already ticked
        // in the same call.
        SpecialEffectService.tick(player); UprightShadowService.tick(player); GrowthService.tick(player);
        ChunkOperationService.tick(player); ReturnFireService.tick(player);
        EarthlyArtsService.tick(player); AbsoluteRetentionService.tick(player);
        SpiritTravelService.tick(player);
        QiBanService.tick(player);
        SevenArrowsService.tick(player);
        CelestialAvatarService.tick(player);
    }

    /**
     * Runs first and also on already canceled hits: silence or spirit travel cancel the blade hit,
     * otherwise BladeContactService handles it whatever its cancel state.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void bladeHit(SlashBladeEvent.HitEvent event) {
        if (QiBanService.isSilenced(event.getUser())) {
            event.setCanceled(true);
            return;
        }
        if (SpiritTravelService.isActive(event.getUser())) {
            event.setCanceled(true);
            return;
        }
        BladeContactService.onBladeHit(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void livingAttack(LivingAttackEvent event) {
        // Silenced attackers deal no damage, and spirit-travelling entities cannot be attacked.
        LivingEntity sourceOwner = AbsoluteDamageService.attacker(event.getSource());
        // The silence check applies only when AbsoluteDamageService resolves a living attacker
        // from the source; sources with no such attacker skip it.
        if (sourceOwner != null && QiBanService.isSilenced(sourceOwner)) {
            event.setCanceled(true);
            return;
        }
        if (SpiritTravelService.isActive(event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        // ReturnFire and EarthlyArts always see a surviving attack, while BuffRecursion is skipped
        // for sources XuanweiService reports as shared.
        ReturnFireService.onAttack(event);
        EarthlyArtsService.onFireAttack(event);
        if (!XuanweiService.isShared(event.getSource()))
            BuffRecursionService.onAttack(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void livingHurt(LivingHurtEvent event) {
        // Highest priority lets FpsPowerService act on damage before other hurt listeners.
        FpsPowerService.onHurt(event);
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Health carry-over runs for every clone; the service cleanup below applies only when the
        // original is a ServerPlayer, ending art state tied to the old entity.
        PermanentHealthService.onClone(event);
        if (event.getOriginal() instanceof ServerPlayer original) {
            KunpengEntity.endFor(original); SpiritTravelService.stop(original, false); SevenArrowsService.remove(original); QiBanService.remove(original); EarthlyArtsService.remove(original);
        }
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Spirit travel is stopped with true here, and only while active, while the other listed
        // services are reset unconditionally.
        if (event.getEntity() instanceof ServerPlayer player) { KunpengEntity.endFor(player); SevenArrowsService.remove(player); QiBanService.remove(player);
            if (SpiritTravelService.isActive(player)) SpiritTravelService.stop(player, true); }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout clears the widest set of per-player state, including FpsPower and all
        // sword-spirit services, since the player object will not tick again.
        if (event.getEntity() instanceof ServerPlayer player) { FpsPowerService.remove(player); ReturnFireService.stop(player);
            KunpengEntity.endFor(player); SwordSpiritSawService.remove(player); SwordSpiritService.remove(player); SwordSpiritShurikenService.remove(player); SwordSpiritTechniqueService.remove(player); SpiritTravelService.stop(player, false); SevenArrowsService.remove(player); QiBanService.remove(player); EarthlyArtsService.remove(player); }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Restores stored health and sends the player the current ability values on each login.
        if (event.getEntity() instanceof ServerPlayer player) { PermanentHealthService.restore(player); RefiningNetwork.sendAbilityValues(player); }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void changeTarget(LivingChangeTargetEvent event) {
        // Lowest priority makes this the final word: targets with UprightShadow active are
        // cleared, then a preferred mirror replaces whatever target remains, including that
        // cleared one.
        if (UprightShadowService.isActive(event.getNewTarget())) event.setNewTarget(null);
        if (event.getEntity() instanceof Mob mob) {
            HatredMirrorEntity mirror = preferredMirror(mob);
            if (mirror != null) event.setNewTarget(mirror);
        }
    }

    @SubscribeEvent
    public static void redirectHostiles(LivingEvent.LivingTickEvent event) {
        // Server-side work runs only when the level's f_46443_ is false; aggro cleanup is limited
        // to Mob instances on the same side.
        if (!event.getEntity().m_9236_().f_46443_) {
            AbsoluteDamageService.tick(event.getEntity());
            EarthlyArtsService.tickRoot(event.getEntity());
            QiBanService.tick(event.getEntity());
        }
        if (event.getEntity() instanceof Mob mob) {
            if (!mob.m_9236_().f_46443_) UprightShadowService.cleanAggro(mob);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void preventRootTeleport(EntityTeleportEvent event) {
        // Highest priority lets EarthlyArtsService cancel teleports before other listeners see
        // them.
        EarthlyArtsService.onTeleport(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void spiritAttack(AttackEntityEvent event) {
        // Checks isCancelable before canceling; silenced or spirit-travelling players cannot
        // attack entities.
        if (event.isCancelable() && (SpiritTravelService.isActive(event.getEntity()) || QiBanService.isSilenced(event.getEntity())))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void spiritInteract(PlayerInteractEvent event) {
        if (!event.isCancelable()) return;
        // Silence cancels every cancellable interaction; spirit travel still allows block use on
        // right-click block but denies the held item, and cancels other interaction kinds.
        if (QiBanService.isSilenced(event.getEntity())) { event.setCanceled(true); return; }
        if (!SpiritTravelService.isActive(event.getEntity())) return;
        if (event instanceof PlayerInteractEvent.RightClickBlock block) {
            block.setUseBlock(Event.Result.ALLOW);
            block.setUseItem(Event.Result.DENY);
        } else event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void spiritBreak(BlockEvent.BreakEvent event) {
        // Spirit-travelling players cannot break blocks.
        if (event.isCancelable() && SpiritTravelService.isActive(event.getPlayer())) event.setCanceled(true);
    }

    public static HatredMirrorEntity preferredMirror(Mob mob) {
        // Client-side levels, mobs with m_6084_ false and mobs not implementing Enemy get null
        // without reading or touching the cache.
        if (mob.m_9236_().f_46443_ || !mob.m_6084_() || !(mob instanceof Enemy)) return null;
        long now = mob.m_9236_().m_46467_();
        MirrorSearch cached = MIRRORS.get(mob);
        // Reuse a recent search result while it is still valid; otherwise search again.
        if (cached != null && now - cached.tick() < 5L && (cached.mirror() == null || cached.mirror().m_6084_()
                && mob.m_20280_(cached.mirror()) <= AbilityTuning.MIRROR_RADIUS.get() * AbilityTuning.MIRROR_RADIUS.get())) {
            return cached.mirror();
        }
        // The fresh result is cached even when null, so mobs with no mirror nearby search at most
        // once per 5 ticks.
        HatredMirrorEntity mirror = nearestMirror(mob, AbilityTuning.MIRROR_RADIUS.get());
        MIRRORS.put(mob, new MirrorSearch(now, mirror));
        return mirror;
    }

    /**
     * Sets the mirror as target through several calls every time it is called, but the m_21573_
     * path call at speed 1.15 only when f_19797_ is a multiple of 5, limiting path recomputation.
     */
    public static void maintainMirrorTarget(Mob mob) {
        HatredMirrorEntity mirror = preferredMirror(mob);
        if (mirror == null) return;
        mob.m_6710_(mirror);
        mob.m_6703_(mirror);
        mob.m_6274_().m_21879_(MemoryModuleType.f_26372_, mirror);
        mob.m_21561_(true);
        if (mob.f_19797_ % 5 == 0) mob.m_21573_().m_5624_(mirror, 1.15D);
    }

    /**
     * The box query yields candidates that are filtered again by squared distance against radius
     * squared and by m_6779_, limiting results to a sphere; the nearest by m_20280_ wins, or null
     * when none remain.
     */
    private static HatredMirrorEntity nearestMirror(LivingEntity source, double radius) {
        return source.m_9236_().m_6443_(HatredMirrorEntity.class, source.m_20191_().m_82400_(radius),
                mirror -> mirror.m_6084_() && source.m_20280_(mirror) <= radius * radius && source.m_6779_(mirror)).stream()
                .min(Comparator.comparingDouble(source::m_20280_)).orElse(null);
    }

    /**
     * A RuntimeException from ticking one stack is handed to FormlessService.failure for that
     * stack instead of aborting the player's tick.
     */
    private static void check(ServerPlayer player, ItemStack stack) {
        try { FormlessService.tick(player, stack); }
        catch (RuntimeException e) { FormlessService.failure(stack, e); }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void livingDeath(LivingDeathEvent event) {
        // Player cleanup runs even when the death was canceled, as receiveCanceled delivers it;
        // kill effects need an uncanceled death or an absolute death per AbsoluteDamageService.
        if (event.getEntity() instanceof ServerPlayer player) { KunpengEntity.endFor(player); SpiritTravelService.stop(player, false); SevenArrowsService.remove(player); QiBanService.remove(player); EarthlyArtsService.remove(player); }
        if (!event.isCanceled() || AbsoluteDamageService.isAbsoluteDeath(event.getEntity(), event.getSource())) SpecialEffectService.onKill(event);
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("naodao")
                .then(Commands.m_82127_("status").executes(context -> {
                    CommandSourceStack source = context.getSource();
                    Entity sourceEntity = source.m_81373_();
                    // The skin-pool count is reported as -1 when the command source is not a
                    // ServerPlayer.
                    int count = sourceEntity instanceof ServerPlayer p ? SkinPool.get(p).size() : -1;
                    source.m_288197_(() -> Component.m_237113_("脑洞剑技：" + BladeCompat.status() + "；SA=" + BladeCompat.nativeSa() + "；SE=" + BladeCompat.nativeSe() + "；外观池=" + count + "；配置需重启生效。"), false);
                    return 1;
                }))
                .then(Commands.m_82127_("formless").requires(source -> source.m_6761_(2)).executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    // A RuntimeException from toggling is reported as an error message and yields
                    // 0; success returns 1.
                    try { context.getSource().m_288197_(() -> Component.m_237113_(FormlessService.toggle(player, player.m_21205_())), false); return 1; }
                    catch (RuntimeException e) { context.getSource().m_81352_(Component.m_237113_(e.getMessage())); return 0; }
                }));
        // The sa subtree requires permission level 2; each literal binds one art to the held
        // blade, and restore passes null to bring back the saved art.
        LiteralArgumentBuilder<CommandSourceStack> arts = Commands.m_82127_("sa").requires(source -> source.m_6761_(2));
        arts.then(Commands.m_82127_("hatred_mirror").executes(context -> bind(context.getSource(), GeneratedMod.HATRED_MIRROR)));
        arts.then(Commands.m_82127_("chaos_blade_art").executes(context -> bind(context.getSource(), GeneratedMod.CHAOS_BLADE_ART)));
        arts.then(Commands.m_82127_("chunk_deconstruction").executes(context -> bind(context.getSource(), GeneratedMod.CHUNK_DECONSTRUCTION)));
        arts.then(Commands.m_82127_("chunk_ore_structure").executes(context -> bind(context.getSource(), GeneratedMod.CHUNK_ORE_STRUCTURE)));
        arts.then(Commands.m_82127_("hongmeng_refining").executes(context -> bind(context.getSource(), GeneratedMod.HONGMENG_REFINING)));
        arts.then(Commands.m_82127_("kunpeng").executes(context -> bind(context.getSource(), GeneratedMod.KUNPENG)));
        arts.then(Commands.m_82127_("return_fire").executes(context -> bind(context.getSource(), GeneratedMod.RETURN_FIRE)));
        arts.then(Commands.m_82127_("world_cleaving").executes(context -> bind(context.getSource(), GeneratedMod.WORLD_CLEAVING)));
        arts.then(Commands.m_82127_("spirit_travel").executes(context -> bind(context.getSource(), GeneratedMod.SPIRIT_TRAVEL)));
        arts.then(Commands.m_82127_("seven_arrows").executes(context -> bind(context.getSource(), GeneratedMod.SEVEN_ARROWS)));
        arts.then(Commands.m_82127_("celestial_avatar").executes(context -> bind(context.getSource(), GeneratedMod.CELESTIAL_AVATAR)));
        arts.then(Commands.m_82127_("restore").executes(context -> bind(context.getSource(), null)));
        root.then(arts);
        event.getDispatcher().register(root);
    }

    /**
     * Returns 1 on success and 0 on every reported failure; the blade is the player's m_21205_
     * stack.
     */
    private static int bind(CommandSourceStack source, ResourceLocation id) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        ItemStack blade = player.m_21205_();
        ISlashBladeState state = BladeCompat.state(blade).orElse(null);
        // Blades without state, or when BladeCompat reports no native SA support, are rejected
        // before any tag is changed.
        if (state == null || !BladeCompat.nativeSa()) {
            source.m_81352_(Component.m_237113_("请主手拿一把重锋命名刀；木刀等简化刀不支持修改剑技。"));
            return 0;
        }
        try {
            CompoundTag tag = blade.m_41784_();
            ResourceLocation previousId;
            if (id == null) {
                // Restoring requires the saved tag; an empty saved string means the blade had no
                // art and restores null, and the tag is removed afterwards so the next bind saves
                // afresh.
                if (!tag.m_128441_("naodao_original_art")) { source.m_81352_(Component.m_237113_("这把刀没有已保存的原剑技。")); return 0; }
                String previous = tag.m_128461_("naodao_original_art");
                BladeCompat.art(state, previous.isEmpty() ? null : ResourceLocation.parse(previous));
                tag.m_128473_("naodao_original_art");
            } else {
                if (!AbilityConfig.saEnabled(id)) { source.m_81352_(Component.m_237110_("message.slashblade_brainhole_sa_se.ability_disabled", new Object[]{id})); return 0; }
                // The original art is saved only on the first bind: binding kunpeng, then
                // world_cleaving, then restore returns the pre-kunpeng art, and a null original is
                // stored as "".
                if (!tag.m_128441_("naodao_original_art")) { previousId = BladeCompat.art(state); tag.m_128359_("naodao_original_art", previousId == null ? "" : previousId.toString()); }
                BladeCompat.art(state, id);
            }
            // Syncs the blade through FormlessService after either change, before success is
            // reported.
            FormlessService.sync(player, blade);
            source.m_288197_(() -> Component.m_237113_(id == null ? "已恢复原剑技。" : "已绑定剑技。按拔刀剑原有蓄力方式触发；刀需满足原模组的附魔、未封印等条件。"), false);
            return 1;
        } catch (RuntimeException e) {
            // Any RuntimeException while changing tags or arts is sent back as a failure message
            // with its text, returning 0.
            source.m_81352_(Component.m_237113_("绑定失败：" + e.getMessage()));
            return 0;
        }
    }

    /**
     * Private constructor; the class is used only through static members.
     */
    private GameEvents() {}
}
