/*
 * Registers every block, item, effect, potion, entity type, menu and creative tab of the mod
 * through deferred registries, and hooks them plus one network message onto the mod event bus when
 * the constructor runs. Per-player shark-melon modes live in the player's persistent data tag, and
 * the static helpers read, toggle and cycle them. The nested ForgeEvents handlers add looting for
 * holders of the top melons and apply negative resistance while the infinity melon is held without
 * the avaritia mod. They also filter incoming harmful effects by the entity's current negative
 * resistance level. Two small Item subclasses back the mod's foods.
 */
package cn.ixvemex.generated.generatedmod;

import cn.ixvemex.generated.generatedmod.block.EnergyInfusionBlock;
import cn.ixvemex.generated.generatedmod.block.EnergyInfusionBlockEntity;
import cn.ixvemex.generated.generatedmod.effect.NegativeResistanceEffect;
import cn.ixvemex.generated.generatedmod.entity.WatermelonProjectile;
import cn.ixvemex.generated.generatedmod.item.InfinitySharkMelonItem;
import cn.ixvemex.generated.generatedmod.item.SharkMelonItem;
import cn.ixvemex.generated.generatedmod.menu.EnergyInfusionMenu;
import cn.ixvemex.generated.generatedmod.network.SharkModePacket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LootingLevelEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("watermelonmod")
public final class GeneratedMod {
    public static final String MOD_ID = "watermelonmod";
    public static final String AVARITIA_MOD_ID = "avaritia";
    /**
     * Evaluated once when the class loads. It gates the infinity melon's creative tab entry and
     * the whole player tick handler.
     */
    public static final boolean AVARITIA_LOADED = ModList.get().isLoaded(AVARITIA_MOD_ID);
    private static final String PROTOCOL_VERSION = "1";

    /**
     * Both the client and the server version checks compare against exactly "1", so a peer
     * reporting any other protocol string is rejected; changing PROTOCOL_VERSION breaks
     * compatibility with older builds.
     */
    public static final SimpleChannel NETWORK = NetworkRegistry.newSimpleChannel(
            id("main"), () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Each register only stores suppliers until register(bus) is called in the constructor.
     * Calling get() on any RegistryObject below before its registry event has fired fails, so the
     * suppliers must stay lazy.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MOD_ID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, MOD_ID);
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MOD_ID);
    public static final DeferredRegister<Potion> POTIONS = DeferredRegister.create(ForgeRegistries.POTIONS, MOD_ID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
    /**
     * The tab register is keyed by the registry key f_279569_ rather than a ForgeRegistries entry,
     * and it is still attached to the bus like the others.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, MOD_ID);

    public static final RegistryObject<Block> ENERGY_INFUSION_TABLE = BLOCKS.register("energy_infusion_table",
            () -> new EnergyInfusionBlock(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56742_).m_60913_(3.5F, 6.0F).m_60999_()));

    /**
     * The supplier calls ENERGY_INFUSION_TABLE.get(), which works because Forge fills the block
     * registry before the item registry.
     */
    public static final RegistryObject<Item> ENERGY_INFUSION_TABLE_ITEM = ITEMS.register("energy_infusion_table",
            () -> new BlockItem(ENERGY_INFUSION_TABLE.get(), new Item.Properties()));

    public static final RegistryObject<Item> GOLDEN_MELON_SLICE = ITEMS.register("golden_melon_slice",
            () -> new FoilFoodItem(new Item.Properties().m_41489_(new FoodProperties.Builder()
                            .m_38760_(10)
                            .m_38758_(0.4F)
                            .m_38762_(new MobEffectInstance(MobEffects.f_19605_, 200, 1), 1.0F)
                            .m_38767_())));

    public static final RegistryObject<Item> ENCHANTED_GOLDEN_MELON_SLICE = ITEMS.register("enchanted_golden_melon_slice",
            () -> new FoilFoodItem(new Item.Properties().m_41489_(new FoodProperties.Builder()
                            .m_38760_(12)
                            .m_38758_(0.41666666F)
                            .m_38762_(new MobEffectInstance(MobEffects.f_19605_, 600, 1), 1.0F)
                            .m_38762_(new MobEffectInstance(MobEffects.f_19606_, 1200, 0), 1.0F)
                            .m_38767_())));

    /**
     * Uses FullRestoreFoodItem, so eating it also runs the extra player logic in that class's
     * override.
     */
    public static final RegistryObject<Item> ENCHANTED_GOLDEN_CARROT = ITEMS.register("enchanted_golden_carrot",
            () -> new FullRestoreFoodItem(new Item.Properties().m_41489_(new FoodProperties.Builder()
                            .m_38760_(20)
                            .m_38758_(1.0F)
                            .m_38765_()
                            .m_38762_(new MobEffectInstance(MobEffects.f_19611_, 4800, 0), 1.0F)
                            .m_38767_())));

    /**
     * The four shark melon tiers differ only in their numeric constructor arguments and the tier
     * integer 1 to 4. The final flag is true only for the ultimate tier.
     */
    public static final RegistryObject<Item> SHARK_MELON = ITEMS.register("shark_melon",
            () -> new SharkMelonItem(new Item.Properties().m_41503_(100), 5.0F, -3.2F, 25.0F, 1, false));

    public static final RegistryObject<Item> SHARK_MELON_2 = ITEMS.register("shark_melon_2",
            () -> new SharkMelonItem(new Item.Properties().m_41503_(200), 15.0F, -3.2F, 75.0F, 2, false));

    public static final RegistryObject<Item> SHARK_MELON_3 = ITEMS.register("shark_melon_3",
            () -> new SharkMelonItem(new Item.Properties().m_41503_(600), 75.0F, -2.4F, 375.0F, 3, false));

    public static final RegistryObject<Item> ULTIMATE_SHARK_MELON = ITEMS.register("ultimate_shark_melon",
            () -> new SharkMelonItem(new Item.Properties().m_41486_(), 750.0F, -0.35F, 3750.0F, 4, true));

    /**
     * Registered even when avaritia is absent; only its creative tab entry is gated on
     * AVARITIA_LOADED.
     */
    public static final RegistryObject<Item> INFINITY_SHARK_MELON = ITEMS.register("infinity_shark_melon",
            () -> new InfinitySharkMelonItem(new Item.Properties().m_41486_().m_41487_(1)));

    public static final RegistryObject<MobEffect> NEGATIVE_RESISTANCE = EFFECTS.register("negative_resistance",
            NegativeResistanceEffect::new);

    /**
     * Durations are in ticks: 3600 with amplifier 0 here, 1800 with amplifier 1 for the strong
     * version. Amplifier 1 is the level at which onEffectAdded blocks every harmful effect.
     */
    public static final RegistryObject<Potion> NEGATIVE_RESISTANCE_POTION = POTIONS.register("negative_resistance",
            () -> new Potion("negative_resistance", new MobEffectInstance(NEGATIVE_RESISTANCE.get(), 3600, 0)));

    public static final RegistryObject<Potion> STRONG_NEGATIVE_RESISTANCE_POTION = POTIONS.register("strong_negative_resistance",
            () -> new Potion("strong_negative_resistance", new MobEffectInstance(NEGATIVE_RESISTANCE.get(), 1800, 1)));

    public static final RegistryObject<EntityType<WatermelonProjectile>> WATERMELON_PROJECTILE = ENTITY_TYPES.register(
            "watermelon_projectile",
            () -> EntityType.Builder.<WatermelonProjectile>m_20704_(WatermelonProjectile::new, MobCategory.MISC)
                    .m_20699_(0.35F, 0.35F)
                    .m_20702_(4)
                    .m_20717_(10)
                    .m_20712_("watermelon_projectile")
    );

    /**
     * Potions are added as full stacks from potionStack, so the tab copies carry the same custom
     * names as the brewed ones.
     */
    public static final RegistryObject<CreativeModeTab> GENERATED_MOD_TAB = CREATIVE_MODE_TABS.register("watermelonmod_tab",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.watermelonmod.watermelonmod_tab"))
                    .m_257737_(() -> new ItemStack(SHARK_MELON.get()))
                    .m_257501_((parameters, output) -> {
                        output.m_246326_(ENERGY_INFUSION_TABLE_ITEM.get());
                        output.m_246326_(GOLDEN_MELON_SLICE.get());
                        output.m_246326_(ENCHANTED_GOLDEN_MELON_SLICE.get());
                        output.m_246326_(ENCHANTED_GOLDEN_CARROT.get());
                        output.m_246326_(SHARK_MELON.get());
                        output.m_246326_(SHARK_MELON_2.get());
                        output.m_246326_(SHARK_MELON_3.get());
                        output.m_246326_(ULTIMATE_SHARK_MELON.get());
                        // Without avaritia the infinity melon is left out of the tab, though it
                        // stays registered.
                        if (AVARITIA_LOADED) {
                            output.m_246326_(INFINITY_SHARK_MELON.get());
                        }
                        output.m_246342_(potionStack(NEGATIVE_RESISTANCE_POTION.get()));
                        output.m_246342_(potionStack(STRONG_NEGATIVE_RESISTANCE_POTION.get()));
                    })
                    .m_257652_()
    );

    public static final RegistryObject<BlockEntityType<EnergyInfusionBlockEntity>> ENERGY_INFUSION_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("energy_infusion_table",
                    () -> BlockEntityType.Builder.m_155273_(EnergyInfusionBlockEntity::new, ENERGY_INFUSION_TABLE.get()).m_58966_(null));

    /**
     * IForgeMenuType.create makes the menu constructor receive the extra byte buffer written when
     * the menu is opened, so both sides must agree on that data.
     */
    public static final RegistryObject<MenuType<EnergyInfusionMenu>> ENERGY_INFUSION_MENU =
            MENUS.register("energy_infusion_table", () -> IForgeMenuType.create(EnergyInfusionMenu::new));

    /**
     * Valid infinity modes are 0 to 3. Mode 0 is destructive only, 1 is neither, 2 is destructive
     * and spread, and 3 is spread only.
     */
    public static final int INFINITY_MODE_COUNT = 4;

    /**
     * Runs once when the mod is constructed, before any registry event fires.
     */
    public GeneratedMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MENUS.register(bus);
        EFFECTS.register(bus);
        POTIONS.register(bus);
        ENTITY_TYPES.register(bus);
        CREATIVE_MODE_TABS.register(bus);
        bus.addListener(GeneratedMod::commonSetup);
        // SharkModePacket takes id 0. Any new message must be registered after it, in the same
        // order on client and server, or ids will not match.
        int packetId = 0;
        NETWORK.registerMessage(packetId++, SharkModePacket.class, SharkModePacket::encode,
                SharkModePacket::decode, SharkModePacket::handle);
    }

    /**
     * Non-player owners, including null, are never destructive. The inner call resolves to the
     * Player overload because the pattern variable is typed Player.
     */
    public static boolean isDestructiveMode(Entity owner) {
        return owner instanceof Player player && isDestructiveMode(player);
    }

    public static boolean isDestructiveMode(Player player) {
        // The flag is stored in the player's persistent data under the key
        // SharkMelonDestructiveMode.
        return player.getPersistentData().m_128471_("SharkMelonDestructiveMode");
    }

    public static boolean toggleSharkMode(Player player) {
        // Reads the current flag, stores its inverse and returns the new value so the caller knows
        // the resulting mode.
        boolean mode = !isDestructiveMode(player);
        player.getPersistentData().m_128379_("SharkMelonDestructiveMode", mode);
        return mode;
    }

    public static int getInfinityMode(Player player) {
        int mode = player.getPersistentData().m_128451_("InfinitySharkMode");
        // Out-of-range stored values fall back to mode 0, so a tag holding 7 or -1 reads as 0.
        return mode < 0 || mode >= INFINITY_MODE_COUNT ? 0 : mode;
    }

    public static int cycleInfinityMode(Player player) {
        // Wraps around, for example mode 3 gives (3 + 1) % 4 = 0. A corrupt stored value counts as
        // 0 first and becomes 1.
        int mode = (getInfinityMode(player) + 1) % INFINITY_MODE_COUNT;
        player.getPersistentData().m_128405_("InfinitySharkMode", mode);
        return mode;
    }

    public static boolean isInfinityDestructive(int mode) {
        return mode == 0 || mode == 2;
    }

    public static boolean isInfinitySpread(int mode) {
        return mode >= 2;
    }

    /**
     * Either hand counts, so the infinity melon held in the off hand also matches.
     */
    public static boolean holdsInfinitySharkMelon(Player player) {
        return player.m_21205_().m_150930_(INFINITY_SHARK_MELON.get())
                || player.m_21206_().m_150930_(INFINITY_SHARK_MELON.get());
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the recipe additions on the main thread, since common setup runs in
        // parallel across mods.
        event.enqueueWork(() -> {
            // Both recipes produce stacks from potionStack, so brewed potions get the same custom
            // names as the tab copies. The base potion differs between the two recipes.
            BrewingRecipeRegistry.addRecipe(
                    Ingredient.m_43927_(PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43599_)),
                    Ingredient.m_43929_(GOLDEN_MELON_SLICE.get()),
                    potionStack(NEGATIVE_RESISTANCE_POTION.get())
            );
            BrewingRecipeRegistry.addRecipe(
                    Ingredient.m_43927_(PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43602_)),
                    Ingredient.m_43929_(ENCHANTED_GOLDEN_MELON_SLICE.get()),
                    potionStack(STRONG_NEGATIVE_RESISTANCE_POTION.get())
            );
        });
    }

    /**
     * Builds a potion stack for any potion, but only the two negative resistance potions get a
     * translatable name passed to m_41714_; any other potion comes back without one. The identity
     * checks work because each registry entry is a single instance.
     */
    public static ItemStack potionStack(Potion potion) {
        ItemStack stack = PotionUtils.m_43549_(new ItemStack(Items.f_42589_), potion);
        if (potion == NEGATIVE_RESISTANCE_POTION.get()) {
            stack.m_41714_(Component.m_237115_("potion.watermelonmod.negative_resistance"));
        } else if (potion == STRONG_NEGATIVE_RESISTANCE_POTION.get()) {
            stack.m_41714_(Component.m_237115_("potion.watermelonmod.strong_negative_resistance"));
        }
        return stack;
    }

    /**
     * Registered automatically on the Forge event bus through the annotation, so it needs no call
     * from the constructor.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents {
        // Set while a weakened effect is re-applied, so the handler does not react to it again.
        private static boolean reducingEffect;
        /**
         * Holds the UUIDs of players who already got the missing-avaritia message; it lives only
         * in memory.
         */
        private static final Set<UUID> WARNED_NO_AVARITIA = new HashSet<>();

        private ForgeEvents() {
        }

        @SubscribeEvent
        public static void onLootingLevel(LootingLevelEvent event) {
            // Only applies when the entity from the damage source is a player.
            if (event.getDamageSource().m_7639_() instanceof Player player) {
                ItemStack mainHand = player.m_21205_();
                ItemStack offHand = player.m_21206_();
                if (mainHand.m_150930_(ULTIMATE_SHARK_MELON.get())
                        || offHand.m_150930_(ULTIMATE_SHARK_MELON.get())
                        || mainHand.m_150930_(INFINITY_SHARK_MELON.get())
                        || offHand.m_150930_(INFINITY_SHARK_MELON.get())) {
                    // Adds 10 once no matter how many listed melons are held, for example looting
                    // 3 becomes 13.
                    event.setLootingLevel(event.getLootingLevel() + 10);
                }
            }
        }

        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // Does nothing when avaritia is loaded. Limiting it to the END phase makes the body
            // run once per player tick rather than twice.
            if (AVARITIA_LOADED || event.phase != TickEvent.Phase.END) {
                return;
            }
            Player player = event.player;
            // Skips the tick when the player's level has its f_46443_ flag set.
            if (player.m_9236_().f_46443_) {
                return;
            }
            if (holdsInfinitySharkMelon(player)) {
                // Reapplied every tick while held with a 60-tick duration at amplifier 1, so the
                // effect lapses about three seconds after the melon leaves the player's hands.
                player.m_7292_(new MobEffectInstance(NEGATIVE_RESISTANCE.get(), 60, 1, false, true, true));
            }
            // Warns each player only once per run, and checks the whole inventory rather than just
            // the hands, so a melon in a backpack slot still triggers the message.
            if (!WARNED_NO_AVARITIA.contains(player.m_20148_()) && hasInfinitySharkMelon(player)) {
                WARNED_NO_AVARITIA.add(player.m_20148_());
                player.m_5661_(Component.m_237113_("需要无尽贪婪重生才能正常合成")
                        .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), false);
            }
        }

        private static boolean hasInfinitySharkMelon(Player player) {
            // Checks the inventory through m_36063_, using a fresh one-item stack of the infinity
            // melon.
            return player.m_150109_().m_36063_(new ItemStack(INFINITY_SHARK_MELON.get()));
        }

        @SubscribeEvent
        public static void onEffectAdded(MobEffectEvent.Applicable event) {
            // Skips the nested event fired while the lowered copy is being added below.
            if (reducingEffect) {
                return;
            }
            MobEffectInstance incoming = event.getEffectInstance();
            LivingEntity entity = event.getEntity();
            // Negative resistance itself is never blocked here. At amplifier 1 or higher, applying
            // it first removes every harmful effect the entity already has.
            if (incoming.m_19544_() == NEGATIVE_RESISTANCE.get()) {
                if (incoming.m_19564_() >= 1) {
                    clearNegativeEffects(entity);
                }
                return;
            }

            // Filtering applies only when the entity already has negative resistance and the
            // incoming effect is in the harmful category; everything else passes untouched.
            MobEffectInstance resistance = entity.m_21124_(NEGATIVE_RESISTANCE.get());
            if (resistance == null || incoming.m_19544_().m_19483_() != MobEffectCategory.HARMFUL) {
                return;
            }

            // With negative resistance at amplifier 1 or higher, any harmful effect is kept off
            // outright. At amplifier 0, a harmful effect is lowered by one level. An incoming
            // amplifier of 0 is left as is.
            if (resistance.m_19564_() >= 1) {
                event.setResult(Event.Result.DENY);
            } else if (incoming.m_19564_() > 0) {
                // The effect is removed first so the lowered copy replaces it rather than merging
                // with the stronger one; the incoming one is kept off. For example, an incoming amplifier of 2 comes back as
                // amplifier 1 with the same duration and flags.
                entity.m_21195_(incoming.m_19544_());
                event.setResult(Event.Result.DENY);
                // The flag makes the Applicable event fired for the lowered copy return at the
                // guard instead of being lowered again.
                reducingEffect = true;
                try {
                    entity.m_7292_(new MobEffectInstance(
                            incoming.m_19544_(),
                            incoming.m_19557_(),
                            incoming.m_19564_() - 1,
                            incoming.m_19571_(),
                            incoming.m_19572_(),
                            incoming.m_19575_()
                    ));
                } finally {
                    // Cleared in finally so an exception while adding cannot leave every later
                    // effect event ignored.
                    reducingEffect = false;
                }
            }
        }

        /**
         * Collects the harmful effect types into a separate list before removing them, so the
         * active effect collection is not changed while it is being iterated.
         */
        private static void clearNegativeEffects(LivingEntity entity) {
            List<MobEffect> harmful = new ArrayList<>();
            entity.m_21220_().forEach(instance -> {
                if (instance.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                    harmful.add(instance.m_19544_());
                }
            });
            harmful.forEach(entity::m_21195_);
        }
    }

    /**
     * Overrides m_5812_ to return true for every stack.
     */
    public static class FoilFoodItem extends Item {
        public FoilFoodItem(Properties properties) {
            super(properties);
        }

        @Override
        public boolean m_5812_(ItemStack stack) {
            return true;
        }
    }

    public static final class FullRestoreFoodItem extends FoilFoodItem {
        public FullRestoreFoodItem(Properties properties) {
            super(properties);
        }

        /**
         * Lets the parent finish the eating first, then, for players only, sets two values on the
         * object returned by m_36324_ to 20 and 20.0F. Other living entities get just the parent
         * behaviour, and the parent's result stack is returned unchanged.
         */
        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
            ItemStack result = super.m_5922_(stack, level, entity);
            if (entity instanceof Player player) {
                player.m_36324_().m_38705_(20);
                player.m_36324_().m_38717_(20.0F);
            }
            return result;
        }
    }


    /**
     * Builds a location in the mod's namespace, for example id("main") gives watermelonmod:main,
     * the network channel name.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
