/*
 * Registers the mod's two items and its fluff entity, attaches every deferred registry to the mod
 * event bus, and subscribes a server-side handler set that drives the mage state kept by
 * StardustData. PureMixtureItem turns the drinker into a mage, or restores dust for an existing
 * mage, and AstralUnbindingItem removes the class. ServerEvents adds operator commands that edit
 * the same state. Every path shown here that changes StardustData, including each command, both
 * item uses, login, respawn, dimension change and a periodic tick, calls Network.sync so the
 * player's client sees the new values. Per-tick handlers run mage upkeep, passive proficiency
 * gain, the nightglow water effect and a freeze mechanic stored in entity persistent data.
 */
package cn.ixvemex.generated.stardust;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Mod entrypoint. */
@Mod("stardust")
public final class GeneratedMod {

    /**
     * Namespace shared by both deferred registers here and by the tooltip id in ServerEvents.
     */
    public static final String MOD_ID = "stardust";

    /**
     * Holds PURE_MIXTURE and ASTRAL_UNBINDING; its entries only come into being after the
     * constructor calls ITEMS.register(modBus).
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);

    /**
     * The load checks below pass these same ids as string literals rather than reading these
     * constants.
     */
    public static final String BOTANIA_ID = "botania";
    public static final String GOETY_ID = "goety";
    public static final String TWILIGHT_FOREST_ID = "twilightforest";
    public static final String AETHER_ID = "aether";

    /**
     * Queries ModList on every call; the result is not cached.
     */
    public static boolean botaniaLoaded() {
        return ModList.get().isLoaded("botania");
    }

    public static boolean goetyLoaded() {
        return ModList.get().isLoaded("goety");
    }

    public static boolean twilightForestLoaded() {
        return ModList.get().isLoaded("twilightforest");
    }

    public static boolean aetherLoaded() {
        return ModList.get().isLoaded("aether");
    }

    /**
     * The supplier runs when the deferred register fires during registration, not at class load,
     * so PURE_MIXTURE.get() is usable only after that.
     */
    public static final RegistryObject<Item> PURE_MIXTURE = ITEMS.register("pure_mixture", () ->
            new PureMixtureItem(new Item.Properties().m_41487_(16)
                    .m_41489_(new FoodProperties.Builder().m_38760_(1).m_38758_(0.2f)
                            .m_38765_().m_38767_())));

    public static final RegistryObject<Item> ASTRAL_UNBINDING = ITEMS.register("astral_unbinding", () ->
            new AstralUnbindingItem(new Item.Properties().m_41487_(1)));

    /**
     * Built with StardustFluffEntity::new under MobCategory.MISC; the string passed to the last
     * builder call matches the registry name "stardust_fluff".
     */
    public static final RegistryObject<EntityType<StardustFluffEntity>> STARDUST_FLUFF =
            ENTITY_TYPES.register("stardust_fluff", () -> EntityType.Builder.<StardustFluffEntity>m_20704_(
                            StardustFluffEntity::new, MobCategory.MISC)
                    .m_20699_(0.56f, 0.56f).m_20702_(32).m_20717_(1)
                    .m_20712_("stardust_fluff"));

    /**
     * Compat hooks run first, then every deferred register is attached to modBus, all inside the
     * constructor so they are in place before registry events fire.
     */
    public GeneratedMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Each compat register call happens only when its mod reports as loaded, so without those
        // mods these calls never run.
        if (botaniaLoaded()) {
            StardustBotaniaCompat.register();
        }
        if (goetyLoaded()) {
            StardustGoetyCompat.register();
        }
        if (twilightForestLoaded()) {
            StardustTwilightCompat.register();
        }
        if (aetherLoaded()) {
            StardustAetherCompat.register();
        }
        // Fluid types are registered ahead of fluids and their blocks, and block registers ahead
        // of block entities and menus.
        ITEMS.register(modBus);
        StardustFluids.FLUID_TYPES.register(modBus);
        StardustFluids.FLUIDS.register(modBus);
        StardustFluids.BLOCKS.register(modBus);
        StardustBlocks.BLOCKS.register(modBus);
        StardustItems.ITEMS.register(modBus);
        StardustBlockEntities.BLOCK_ENTITIES.register(modBus);
        StardustMenus.MENUS.register(modBus);
        ENTITY_TYPES.register(modBus);
        StardustCreativeTabs.TABS.register(modBus);
        // enqueueWork defers the cauldron setup to the main thread instead of running it on the
        // parallel common-setup worker.
        modBus.addListener((FMLCommonSetupEvent event) ->
                event.enqueueWork(StardustFluids::setupCauldronInteractions));
        Network.init();

        // An instance is registered because every handler in ServerEvents is an instance method
        // marked @SubscribeEvent.
        MinecraftForge.EVENT_BUS.register(new ServerEvents());
        // The nested supplier keeps ClientEvents from being referenced unless the game runs on the
        // client dist.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientEvents.init(modBus));
    }

    /**
     * Drinkable item whose effect happens when use finishes; it plays the same sound from both
     * sound overrides and shows one translated tooltip line.
     */
    public static final class PureMixtureItem extends Item {

        public PureMixtureItem(Properties properties) {
            super(properties);
        }

        @Override
        public UseAnim m_6164_(ItemStack stack) {
            return UseAnim.DRINK;
        }

        @Override
        public SoundEvent m_6061_() {
            return SoundEvents.f_11911_;
        }

        @Override
        public SoundEvent m_6023_() {
            return SoundEvents.f_11911_;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.m_237115_("tooltip.stardust.pure_mixture"));
        }

        /**
         * Calls super first to get the stack left after consumption, then applies mage changes
         * server-side, and last hands back a glass bottle on both sides.
         */
        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
            ItemStack result = super.m_5922_(stack, level, user);
            if (!level.f_46443_ && user instanceof Player player) {
                // Captured before becomeMage, because after that call isMage would be true for
                // everyone and the first-drink branch could not be told apart.
                boolean wasMage = StardustData.isMage(player);
                StardustData.becomeMage(player);
                if (wasMage) {
                    StardustData.restoreDust(player);
                    player.m_5661_(Component.m_237115_("msg.stardust.dust_restored"), true);
                } else {
                    AdvancementHelper.award(player, "drink_pure_mixture");
                    player.m_5661_(Component.m_237115_("msg.stardust.become_mage"), true);
                }
                // Sync and particles need a ServerPlayer; another Player type reaching here still
                // gets the state change but no sync.
                if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                    Network.sync(serverPlayer);
                    net.minecraft.server.level.ServerLevel serverLevel = serverPlayer.m_284548_();
                    // Particles form a spiral: the angle advances 2π/32 per index, so 32 particles
                    // close one loop; the radius cycles through 8 rings from 0.45 to
                    // 0.45+7×0.22=1.99; the height cycles through 5 steps from 0.15 to 0.87. For
                    // i=9: angle=2π·9/32≈1.77 rad, radius=0.45+1×0.22=0.67,
                    // height=0.15+4×0.18=0.87. A first drink spawns 96 (three loops), a repeat 48.
                    int count = wasMage ? 48 : 96;
                    for (int i = 0; i < count; i++) {
                        double angle = (Math.PI * 2.0 * i) / 32.0;
                        double radius = 0.45 + (i % 8) * 0.22;
                        serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123790_,
                                player.m_20185_() + Math.cos(angle) * radius,
                                player.m_20186_() + 0.15 + (i % 5) * 0.18,
                                player.m_20189_() + Math.sin(angle) * radius,
                                1, 0.08, 0.12, 0.08, 0.02);
                    }
                }
            }
            // The bottle return runs on both sides and only when player.m_150110_().f_35937_ is
            // false.
            if (user instanceof Player player && !player.m_150110_().f_35937_) {
                // When consumption emptied the stack, the bottle itself becomes the returned held
                // stack instead of an added one.
                if (result.m_41619_()) {
                    return new ItemStack(Items.f_42590_);
                }
                // With drinks still left in the stack the bottle goes to the inventory, and is
                // dropped through m_36176_ when the inventory add returns false.
                if (!player.m_150109_().m_36054_(new ItemStack(Items.f_42590_))) {
                    player.m_36176_(new ItemStack(Items.f_42590_), false);
                }
            }
            return result;
        }

        /**
         * Returns true for every stack, whatever its contents.
         */
        @Override
        public boolean m_5812_(ItemStack stack) {
            return true;
        }
    }

    public static final class AstralUnbindingItem extends Item {

        public AstralUnbindingItem(Properties properties) {
            super(properties);
        }

        /**
         * Only the server side acts, and only for a current mage; a non-mage keeps the item and
         * nothing changes.
         */
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            if (!level.f_46443_ && StardustData.isMage(player)) {
                // The class is removed and synced before one item is taken from the stack, so the
                // same use that removes the class also consumes it.
                StardustData.leaveMage(player);
                if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                    Network.sync(serverPlayer);
                }
                stack.m_41774_(1);
                player.m_5661_(Component.m_237115_("msg.stardust.class_removed"), true);
            }
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }
    }

    /**
     * Forge bus subscriber for server-side gameplay; most handlers return early when the entity's
     * level has f_46443_ set, so their logic runs once per event on the logical server.
     */
    public static final class ServerEvents {

        /**
         * Compared against the registry key of each tooltip stack; calling equals on this constant
         * means a null key from getKey simply fails the match.
         */
        private static final ResourceLocation STAR_CHRYSANTHEMUM_ID =
                new ResourceLocation(MOD_ID, "star_chrysanthemum");

        @SubscribeEvent
        public void onItemTooltip(ItemTooltipEvent event) {
            if (STAR_CHRYSANTHEMUM_ID.equals(ForgeRegistries.ITEMS.getKey(event.getItemStack().m_41720_()))) {
                event.getToolTip().add(Component.m_237115_("tooltip.stardust.star_chrysanthemum"));
            }
        }

        /**
         * Every ItemStack capability attach is forwarded to CuriosCompat, with no loaded-mod check
         * here.
         */
        @SubscribeEvent
        public void onAttachItemCapabilities(AttachCapabilitiesEvent<ItemStack> event) {
            CuriosCompat.attach(event);
        }

        /**
         * Only the single table named by BuiltInLootTables.f_230876_ is changed; the added pool
         * rolls once with a 0.01 chance, so about one roll in a hundred of that table yields one
         * Astral Unbinding.
         */
        @SubscribeEvent
        public void onLootTableLoad(LootTableLoadEvent event) {
            if (!BuiltInLootTables.f_230876_.equals(event.getName())) {
                return;
            }
            event.getTable().addPool(LootPool.m_79043_()
                    .name("stardust_astral_unbinding")
                    .m_165133_(ConstantValue.m_165692_(1))
                    .m_79080_(LootItemRandomChanceCondition.m_81927_(0.01f))
                    .m_79076_(LootItem.m_79579_(ASTRAL_UNBINDING.get()))
                    .m_79082_());
        }

        /**
         * Root /stardust is gated by source.m_6761_(2). Each leaf has a self form that acts on the
         * sender and a trailing target form. Skill numbers are 1 to 22 on the command line and are
         * made zero-based in setSkill; xp and points accept 0 to 1,000,000.
         */
        @SubscribeEvent
        public void onRegisterCommands(RegisterCommandsEvent event) {
            event.getDispatcher().register(Commands.m_82127_("stardust")
                    .requires(source -> source.m_6761_(2))
                    .then(levelCommand())
                    .then(numberCommand("xp", IntegerArgumentType.integer(0, 1000000), ServerEvents::setExperience))
                    .then(numberCommand("points", IntegerArgumentType.integer(0, 1000000), ServerEvents::setPoints))
                    .then(Commands.m_82127_("skill")
                            .then(Commands.m_82129_("skill", IntegerArgumentType.integer(1, 22))
                                    .then(Commands.m_82129_("proficiency", IntegerArgumentType.integer(0, 100))
                                            .then(Commands.m_82129_("mastered", BoolArgumentType.bool())
                                                    .executes(context -> setSkill(context, playerFromSource(context)))
                                                    .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                                            .executes(context -> setSkill(context, EntityArgument.m_91474_(context, "target"))))))))
                    .then(Commands.m_82127_("reset_skills")
                            .executes(context -> resetSkills(context, playerFromSource(context)))
                            .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                    .executes(context -> resetSkills(context, EntityArgument.m_91474_(context, "target")))))
            );
        }

        /**
         * Without arguments the command reports the sender's level; a value from 1 to 11 sets it;
         * a bare target reports that player's level.
         */
        private static ArgumentBuilder<CommandSourceStack, ?> levelCommand() {
            return Commands.m_82127_("level")
                    .executes(context -> queryLevel(context, playerFromSource(context)))
                    .then(Commands.m_82129_("value", IntegerArgumentType.integer(1, 11))
                            .executes(context -> setLevel(context, playerFromSource(context)))
                            .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                    .executes(context -> setLevel(context, EntityArgument.m_91474_(context, "target")))))
                    .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                            .executes(context -> queryLevel(context, EntityArgument.m_91474_(context, "target"))));
        }

        /**
         * Shared shape for xp and points: the value argument comes first, then an optional target,
         * and both forms call the same NumberAction.
         */
        private static ArgumentBuilder<CommandSourceStack, ?> numberCommand(
                String name, IntegerArgumentType valueType, NumberAction action) {
            return Commands.m_82127_(name)
                    .then(Commands.m_82129_("value", valueType)
                            .executes(context -> action.apply(context, playerFromSource(context)))
                            .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                    .executes(context -> action.apply(context, EntityArgument.m_91474_(context, "target")))));
        }

        /**
         * Declared to throw CommandSyntaxException, which propagates out of the executes lambdas
         * to Brigadier instead of being caught here.
         */
        private static net.minecraft.server.level.ServerPlayer playerFromSource(
                CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
            return context.getSource().m_81375_();
        }

        /**
         * Reports the player's profile name with StardustData.level and returns 1 as the command's
         * success count.
         */
        private static int queryLevel(CommandContext<CommandSourceStack> context,
                                      net.minecraft.server.level.ServerPlayer player) {
            context.getSource().m_288197_(() -> Component.m_237110_(
                    "msg.stardust.level_query", player.m_36316_().getName(), StardustData.level(player)), false);
            return 1;
        }

        /**
         * becomeMage runs first so the command also works on a non-mage, converting them. The
         * skill index is made zero-based for storage and shifted back for the message: "skill 22
         * 100 true" stores index 21 and echoes 22.
         */
        private static int setSkill(CommandContext<CommandSourceStack> context,
                                    net.minecraft.server.level.ServerPlayer player) {
            StardustData.becomeMage(player);
            int skill = IntegerArgumentType.getInteger(context, "skill") - 1;
            int proficiency = IntegerArgumentType.getInteger(context, "proficiency");
            boolean mastered = BoolArgumentType.getBool(context, "mastered");
            StardustData.setSkillState(player, skill, proficiency, mastered);
            Network.sync(player);
            context.getSource().m_288197_(() -> Component.m_237110_("msg.stardust.skill_set", skill + 1), true);
            return 1;
        }

        /**
         * Same order as the other setters: become a mage, write the value, sync, then send
         * feedback; the value is already limited to 1 to 11 by the argument type.
         */
        private static int setLevel(CommandContext<CommandSourceStack> context,
                                    net.minecraft.server.level.ServerPlayer player) {
            StardustData.becomeMage(player);
            StardustData.setLevel(player, IntegerArgumentType.getInteger(context, "value"));
            Network.sync(player);
            context.getSource().m_288197_(() -> Component.m_237115_("msg.stardust.level_set"), true);
            return 1;
        }

        private static int setExperience(CommandContext<CommandSourceStack> context,
                                         net.minecraft.server.level.ServerPlayer player) {
            StardustData.becomeMage(player);
            StardustData.setExperience(player, IntegerArgumentType.getInteger(context, "value"));
            Network.sync(player);
            context.getSource().m_288197_(() -> Component.m_237115_("msg.stardust.xp_set"), true);
            return 1;
        }

        private static int setPoints(CommandContext<CommandSourceStack> context,
                                     net.minecraft.server.level.ServerPlayer player) {
            StardustData.becomeMage(player);
            StardustData.setPoints(player, IntegerArgumentType.getInteger(context, "value"));
            Network.sync(player);
            context.getSource().m_288197_(() -> Component.m_237115_("msg.stardust.points_set"), true);
            return 1;
        }

        /**
         * The feedback reads the level after the reset and reports skillPointReward for it.
         */
        private static int resetSkills(CommandContext<CommandSourceStack> context,
                                       net.minecraft.server.level.ServerPlayer player) {
            StardustData.becomeMage(player);
            StardustData.resetSkills(player);
            Network.sync(player);
            context.getSource().m_288197_(() -> Component.m_237110_("msg.stardust.skills_reset",
                    StardustData.skillPointReward(StardustData.level(player))), true);
            return 1;
        }

        /**
         * Every player gets the "stardust" advancement on login; the level advancements are
         * granted only to mages, and a sync follows either way.
         */
        @SubscribeEvent
        public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
                AdvancementHelper.award(player, "stardust");
                if (StardustData.isMage(player)) {
                    AdvancementHelper.awardLevelAdvancements(player);
                }
                Network.sync(player);
            }
        }

        @SubscribeEvent
        public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
            if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
                Network.sync(player);
            }
        }

        /**
         * The old level is looked up from event.getFrom() and may be null, in which case tracer
         * light cleanup is skipped. The cleanup gets the tag before clearDimensionTransientState
         * receives it, and the sync follows both.
         */
        @SubscribeEvent
        public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
            if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player)) {
                return;
            }
            CompoundTag tag = StardustData.data(player);
            net.minecraft.server.level.ServerLevel oldLevel = player.f_8924_.m_129880_(event.getFrom());
            if (oldLevel != null) {
                Network.removeTracerLight(oldLevel, tag);
            }
            StardustData.clearDimensionTransientState(player, tag);
            Network.sync(player);
        }

        /**
         * Acts only in the END phase on the server, so each player is handled once per tick. Fluff
         * spawning, nebula jump and ring dodge run for every player; the rest runs only for mages.
         */
        @SubscribeEvent
        public void onPlayerTick(TickEvent.PlayerTickEvent event) {
            if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
                return;
            }
            Player player = event.player;
            if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                StardustFluffEntity.tryNaturalSpawn(serverPlayer);
            }
            StardustNebulaJump.tick(player);
            StardustRingDodge.tick(player);
            if (!StardustData.isMage(player)) {
                return;
            }
            StardustData.tick(player);
            if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                Network.tickChargeVisuals(serverPlayer);
                Network.tickTracer(serverPlayer);
                Network.tickStarWave(serverPlayer);
                Network.tickStarBlessing(serverPlayer);
                Network.tickStarShift(serverPlayer);
                Network.redirectProjectiles(serverPlayer);
                StarBondThreadItem.tick(serverPlayer);
                // Each learned skill at indices 1, 3, 10 and 16 gains 1 proficiency whenever
                // player.f_19797_ is a multiple of 40; learned() is indexed by the zero-based
                // skill number.
                if (StardustData.learned(player)[1] != 0 && player.f_19797_ % 40 == 0) {
                    StardustData.improve(player, 1, 1);
                }
                if (StardustData.learned(player)[3] != 0 && player.f_19797_ % 40 == 0) {
                    StardustData.improve(player, 3, 1);
                }
                if (StardustData.learned(player)[10] != 0 && player.f_19797_ % 40 == 0) {
                    StardustData.improve(player, 10, 1);
                }
                if (StardustData.learned(player)[16] != 0 && player.f_19797_ % 40 == 0) {
                    StardustData.improve(player, 16, 1);
                }
                // A periodic sync when f_19797_ is a multiple of 10 carries the tick's changes,
                // including the proficiency gains above, to the client.
                if (player.f_19797_ % 10 == 0) {
                    Network.sync(serverPlayer);
                }
            }
        }

        /**
         * Runs for every living entity on the server: accessory effects each call, then the
         * nightglow water check, then the freeze check.
         */
        @SubscribeEvent
        public void onLivingTick(LivingEvent.LivingTickEvent event) {
            LivingEntity entity = event.getEntity();
            if (entity.m_9236_().f_46443_) {
                return;
            }
            StardustAccessoryEffects.tick(entity);
            // The fluid is checked at the entity's position and at m_7494_() of it, and only when
            // f_19797_ is a multiple of 5; the 200-tick effect is reapplied every five steps, so
            // it never runs out while the entity stays in the water.
            if (entity.f_19797_ % 5 == 0
                    && (entity.m_9236_().m_6425_(entity.m_20183_()).getFluidType() == StardustFluids.NIGHTGLOW_WATER_TYPE.get()
                    || entity.m_9236_().m_6425_(entity.m_20183_().m_7494_()).getFluidType() == StardustFluids.NIGHTGLOW_WATER_TYPE.get())) {
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0, false, true, true));
            }
            // Frozen entities are pinned to their stored position until the stored game time has passed.
            long until = entity.getPersistentData().m_128454_("StardustFrozenUntil");
            // A stored value of 0 fails both branches; the else-if removes all four keys once the
            // time has passed, so later ticks see 0 and do nothing.
            if (until > entity.m_9236_().m_46467_()) {
                entity.m_20334_(0, 0, 0);
                entity.f_19864_ = true;
                CompoundTag pd = entity.getPersistentData();
                // Pinning depends only on the X key existing; Y and Z are read without their own
                // check.
                if (pd.m_128441_("StardustFrozenX")) {
                    double ax = pd.m_128459_("StardustFrozenX");
                    double ay = pd.m_128459_("StardustFrozenY");
                    double az = pd.m_128459_("StardustFrozenZ");
                    if (entity instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                        // Players are teleported back only when m_20275_ to the stored point
                        // exceeds 1.0e-6; other entities are moved with m_6034_ each tick.
                        if (serverPlayer.m_20275_(ax, ay, az) > 1.0e-6) {
                            serverPlayer.m_6021_(ax, ay, az);
                        }
                    } else {
                        // Mobs also have two floats set to 0 and m_26573_ called on m_21573_()
                        // before being moved.
                        if (entity instanceof net.minecraft.world.entity.Mob mob) {
                            mob.m_21564_(0.0f);
                            mob.m_21570_(0.0f);
                            mob.m_21573_().m_26573_();
                        }
                        entity.m_6034_(ax, ay, az);
                    }
                }
            } else if (until != 0L) {
                CompoundTag pd = entity.getPersistentData();
                pd.m_128473_("StardustFrozenUntil");
                pd.m_128473_("StardustFrozenX");
                pd.m_128473_("StardustFrozenY");
                pd.m_128473_("StardustFrozenZ");
            }
        }

        @SubscribeEvent
        public void onLivingDamage(LivingDamageEvent event) {
            if (!event.getEntity().m_9236_().f_46443_) {
                StardustAccessoryEffects.onDamage(event);
            }
        }

        @SubscribeEvent
        public void onLivingFall(LivingFallEvent event) {
            if (!event.getEntity().m_9236_().f_46443_) {
                StardustAccessoryEffects.onFall(event);
            }
        }

        /**
         * Attack events go to StardustRingDodge.onFallImpact, server side only.
         */
        @SubscribeEvent
        public void onLivingAttack(LivingAttackEvent event) {
            if (!event.getEntity().m_9236_().f_46443_) {
                StardustRingDodge.onFallImpact(event);
            }
        }

        @SubscribeEvent
        public void onLivingHurt(LivingHurtEvent event) {
            if (event.getEntity().m_9236_().f_46443_) {
                return;
            }
            // Only hits on a ServerPlayer whose source's m_7640_() is a Mob reach
            // StarBondThreadItem.
            if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
                if (event.getSource().m_7640_() instanceof net.minecraft.world.entity.Mob mob) {
                    StarBondThreadItem.onAttackedByMob(player, mob);
                }
            }
        }

        /**
         * Advancements fire only when the smelted or crafted result matches the named item.
         */
        @SubscribeEvent
        public void onSmelt(PlayerEvent.ItemSmeltedEvent event) {
            if (event.getSmelting().m_150930_(StardustItems.STAR_IRON_INGOT.get())) {
                AdvancementHelper.award(event.getEntity(), "smelt_star_iron");
            }
        }

        @SubscribeEvent
        public void onCraft(PlayerEvent.ItemCraftedEvent event) {
            if (event.getCrafting().m_150930_(StardustItems.STAR_ENERGY_FURNACE.get())) {
                AdvancementHelper.award(event.getEntity(), "craft_star_furnace");
            }
        }

        /**
         * Non-death clones return early; after a death the original player's persistent data,
         * passed through m_6426_(), is merged into the new player's with m_128391_.
         */
        @SubscribeEvent
        public void onClone(PlayerEvent.Clone event) {
            if (!event.isWasDeath()) {
                return;
            }
            event.getEntity().getPersistentData().m_128391_(event.getOriginal().getPersistentData().m_6426_());
        }

        /**
         * Lets numberCommand accept setExperience and setPoints as method references; the throws
         * clause is what allows playerFromSource inside the lambdas.
         */
        @FunctionalInterface
        private interface NumberAction {
            int apply(CommandContext<CommandSourceStack> context, net.minecraft.server.level.ServerPlayer player)
                    throws CommandSyntaxException;
        }
    }
}
