/*
 * Registers four plain gilded items, a helmet, chestplate, leggings and boots for each
 * GildedArmorMaterial, and a creative tab listing all twenty, then grants mob effects from worn
 * armor on each player tick. ArmorEvents finds the worn tier, counts matching pieces, builds the
 * desired amplifiers per piece and for a four-piece set, and hands them to synchronizeEffects. A
 * per-player ArmorState records which amplifiers the armor applied and which existing instances it
 * displaced, so restore can give them back; it is loaded once and saved every tick into the
 * player's persistent data.
 */
package cn.ixvemex.generated.gildedarmor;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(GildedArmorMod.MOD_ID)
public final class GildedArmorMod {
    /**
     * Namespace for every registry entry, the tab's translation key and GildedArmorItem texture
     * paths; ArmorState's persistent-data key is derived from it too.
     */
    public static final String MOD_ID = "gilded_krmor";

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, MOD_ID);

    public static final RegistryObject<Item> GILDED_LEATHER = item("gilded_leather");
    public static final RegistryObject<Item> GILDED_IRON = item("gilded_iron");
    public static final RegistryObject<Item> GILDED_DIAMOND = item("gilded_diamond");
    public static final RegistryObject<Item> GILDED_NETHERITE = item("gilded_netherite");

    /**
     * Filled by the static initializer with four RegistryObjects per material in helmet,
     * chestplate, leggings, boots order; EnumMap iterates in enum declaration order, which fixes
     * the tab order.
     */
    public static final Map<GildedArmorMaterial, RegistryObject<Item>[]> ARMOR = new EnumMap<>(GildedArmorMaterial.class);

    /**
     * The tab's icon is the gilded netherite item, and its title comes from the translation key
     * itemGroup.gilded_krmor.
     */
    public static final RegistryObject<CreativeModeTab> GILDED_KRMOR_TAB = CREATIVE_MODE_TABS.register(MOD_ID,
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup." + MOD_ID))
                    .m_257737_(() -> new ItemStack(GILDED_NETHERITE.get()))
                    .m_257501_((parameters, output) -> {
                        output.m_246326_(GILDED_LEATHER.get());
                        output.m_246326_(GILDED_IRON.get());
                        output.m_246326_(GILDED_DIAMOND.get());
                        output.m_246326_(GILDED_NETHERITE.get());
                        // Runs when the tab contents are built, after the static initializer has
                        // filled ARMOR, so all sixteen armor pieces follow the four base items.
                        for (RegistryObject<Item>[] pieces : ARMOR.values())
                            for (RegistryObject<Item> piece : pieces) output.m_246326_(piece.get());
                    })
                    .m_257652_());

    private static RegistryObject<Item> item(String name) {
        return ITEMS.register(name, () -> new Item(new Item.Properties()));
    }

    static {
        // Field initializers run before this block, so ITEMS and ARMOR exist here, and all entries
        // are queued before the constructor hands ITEMS to the bus.
        registerArmor(GildedArmorMaterial.GILDED_LEATHER, "gilded_leather");
        registerArmor(GildedArmorMaterial.GILDED_IRON, "gilded_iron");
        registerArmor(GildedArmorMaterial.GILDED_DIAMOND, "gilded_diamond");
        registerArmor(GildedArmorMaterial.GILDED_NETHERITE, "gilded_netherite");
    }

    private static void registerArmor(GildedArmorMaterial material, String base) {
        // Entries are named base plus a suffix, for example gilded_iron_boots, and each supplies a
        // GildedArmorItem whose material and tier are the same constant.
        RegistryObject<Item>[] pieces = new RegistryObject[4];
        pieces[0] = ITEMS.register(base + "_helmet",
                () -> new GildedArmorItem(material, ArmorItem.Type.HELMET, armorProperties(material), material));
        pieces[1] = ITEMS.register(base + "_chestplate",
                () -> new GildedArmorItem(material, ArmorItem.Type.CHESTPLATE, armorProperties(material), material));
        pieces[2] = ITEMS.register(base + "_leggings",
                () -> new GildedArmorItem(material, ArmorItem.Type.LEGGINGS, armorProperties(material), material));
        pieces[3] = ITEMS.register(base + "_boots",
                () -> new GildedArmorItem(material, ArmorItem.Type.BOOTS, armorProperties(material), material));
        ARMOR.put(material, pieces);
    }

    private static Item.Properties armorProperties(GildedArmorMaterial material) {
        Item.Properties properties = new Item.Properties();
        // Only gilded netherite pieces receive the extra m_41486_() property; other tiers use
        // defaults.
        if (material == GildedArmorMaterial.GILDED_NETHERITE) properties.m_41486_();
        return properties;
    }

    public GildedArmorMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ITEMS.register(bus);
        CREATIVE_MODE_TABS.register(bus);
        // Player ticks and clones reach ArmorEvents on the Forge bus, while the deferred registers
        // listen on the mod bus.
        MinecraftForge.EVENT_BUS.register(new ArmorEvents());
    }

    private static final class ArmorEvents {
        /**
         * Weak keys let a Player that is no longer referenced drop its ArmorState without an
         * explicit removal.
         */
        private final Map<Player, ArmorState> states = new WeakHashMap<>();

        @SubscribeEvent
        public void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // Works once per tick, at the END phase, and skips the tick when the level's f_46443_
            // flag or the player's m_5833_() is true.
            if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_ || event.player.m_5833_()) return;

            Player player = event.player;
            // A new ArmorState starts with previousCount 0 and reads persisted data only on its
            // first tick.
            ArmorState state = states.computeIfAbsent(player, ignored -> new ArmorState());
            state.load(player);

            // Even when this is null and count is 0, desiredEffects still grants each worn piece
            // its own effects.
            GildedArmorMaterial tier = getTier(player);
            int count = countGildedPieces(player, tier);
            boolean fullSet = count == 4;
            Map<MobEffect, Integer> desired = desiredEffects(player, tier, fullSet);
            synchronizeEffects(player, state, desired);
            state.save(player);

            // Fires only on the tick the count reaches four; previousCount is never persisted, so
            // a fresh ArmorState, such as after onClone, with a full set worn fires it again on
            // its first tick.
            if (fullSet && state.previousCount < 4) {
                player.m_5496_(SoundEvents.f_144243_, 0.8F, 1.35F);
                player.m_9236_().m_7605_(player, (byte) 46);
                if (player.m_9236_() instanceof ServerLevel serverLevel) {
                    // Eighteen particles spread 0.45, 0.7, 0.45 around a point 1.1 above
                    // m_20186_(), with speed 0.04.
                    serverLevel.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(), 18, 0.45, 0.7, 0.45, 0.04);
                }
            }
            state.previousCount = count;
        }

        @SubscribeEvent
        public void onClone(PlayerEvent.Clone event) {
            // The replacement player gets a fresh ArmorState that reloads from its own persistent
            // data.
            states.remove(event.getOriginal());
        }

        /**
         * Returns the one tier shared by every GildedArmorItem in m_6168_(), or null if none;
         * other stacks are ignored, so two gilded iron pieces with two plain items give
         * GILDED_IRON.
         */
        private static GildedArmorMaterial getTier(Player player) {
            GildedArmorMaterial found = null;
            for (ItemStack stack : player.m_6168_()) {
                if (stack.m_41720_() instanceof GildedArmorItem armor) {
                    if (found == null) found = armor.getTier();
                    else if (found != armor.getTier()) return null; // Mixed materials deliberately receive no set bonus.
                }
            }
            return found;
        }

        /**
         * Three gilded iron pieces plus a plain helmet count 3, so fullSet is false and no set
         * effects are added.
         */
        private static int countGildedPieces(Player player, GildedArmorMaterial tier) {
            if (tier == null) return 0;
            int count = 0;
            for (ItemStack stack : player.m_6168_())
                if (stack.m_41720_() instanceof GildedArmorItem armor && armor.getTier() == tier) count++;
            return count;
        }

        /**
         * Per-piece effects come from every armor-type slot whatever the tiers, set effects only
         * when fullSet holds; values are amplifiers, one below the level given to put.
         */
        private static Map<MobEffect, Integer> desiredEffects(Player player, GildedArmorMaterial fullSetTier, boolean fullSet) {
            Map<MobEffect, Integer> effects = new HashMap<>();
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (slot.m_20743_() != EquipmentSlot.Type.ARMOR) continue;
                ItemStack stack = player.m_6844_(slot);
                if (stack.m_41720_() instanceof GildedArmorItem armor) addPieceEffects(effects, armor.getTier(), slot);
            }
            if (fullSet && fullSetTier != null) addFullSetEffects(effects, fullSetTier);
            return effects;
        }

        /**
         * Each tier grants effects only for the slot the piece sits in; gilded netherite pieces
         * grant two effects each, the others one.
         */
        private static void addPieceEffects(Map<MobEffect, Integer> effects, GildedArmorMaterial tier, EquipmentSlot slot) {
            switch (tier) {
                case GILDED_LEATHER -> {
                    if (slot == EquipmentSlot.HEAD) put(effects, MobEffects.f_19605_, 1);
                    if (slot == EquipmentSlot.CHEST) put(effects, MobEffects.f_19598_, 1);
                    if (slot == EquipmentSlot.LEGS) put(effects, MobEffects.f_19616_, 1);
                    if (slot == EquipmentSlot.FEET) put(effects, MobEffects.f_19603_, 1);
                }
                case GILDED_IRON -> {
                    if (slot == EquipmentSlot.HEAD) put(effects, MobEffects.f_19605_, 3);
                    if (slot == EquipmentSlot.CHEST) put(effects, MobEffects.f_19598_, 2);
                    if (slot == EquipmentSlot.LEGS) put(effects, MobEffects.f_19616_, 2);
                    if (slot == EquipmentSlot.FEET) put(effects, MobEffects.f_19603_, 2);
                }
                case GILDED_DIAMOND -> {
                    if (slot == EquipmentSlot.HEAD) put(effects, MobEffects.f_19605_, 3);
                    if (slot == EquipmentSlot.CHEST) put(effects, MobEffects.f_19598_, 3);
                    if (slot == EquipmentSlot.LEGS) put(effects, MobEffects.f_19616_, 3);
                    if (slot == EquipmentSlot.FEET) put(effects, MobEffects.f_19603_, 2);
                }
                case GILDED_NETHERITE -> {
                    if (slot == EquipmentSlot.HEAD) { put(effects, MobEffects.f_19605_, 4); put(effects, MobEffects.f_19616_, 4); }
                    if (slot == EquipmentSlot.CHEST) { put(effects, MobEffects.f_19598_, 3); put(effects, MobEffects.f_19600_, 4); }
                    if (slot == EquipmentSlot.LEGS) { put(effects, MobEffects.f_19618_, 1); put(effects, MobEffects.f_19592_, 1); }
                    if (slot == EquipmentSlot.FEET) { put(effects, MobEffects.f_19603_, 2); put(effects, MobEffects.f_19596_, 2); }
                }
            }
        }

        /**
         * Gilded leather has no case here, so a full leather set adds nothing beyond its pieces'
         * effects, though the sound and particles still play.
         */
        private static void addFullSetEffects(Map<MobEffect, Integer> effects, GildedArmorMaterial tier) {
            switch (tier) {
                case GILDED_IRON -> put(effects, MobEffects.f_19606_, 2);
                case GILDED_DIAMOND -> { put(effects, MobEffects.f_19606_, 3); put(effects, MobEffects.f_19600_, 3); put(effects, MobEffects.f_19621_, 2); }
                case GILDED_NETHERITE -> { put(effects, MobEffects.f_19606_, 4); put(effects, MobEffects.f_19621_, 4); put(effects, MobEffects.f_19593_, 1); put(effects, MobEffects.f_19607_, 1); }
            }
        }

        /**
         * Stores level minus one and keeps the higher amplifier on collisions: a netherite helmet
         * asks f_19616_ at 4 and diamond leggings at 3, so amplifier 3 is kept.
         */
        private static void put(Map<MobEffect, Integer> effects, MobEffect effect, int level) {
            effects.merge(effect, level - 1, Math::max);
        }

        /**
         * The first loop iterates a copy of the keys because restore removes entries from
         * state.applied while it runs.
         */
        private static void synchronizeEffects(Player player, ArmorState state, Map<MobEffect, Integer> desired) {
            // Release tracked effects that are no longer wanted; stronger effects from other sources are left alone.
            for (MobEffect effect : new HashSet<>(state.applied.keySet())) {
                MobEffectInstance current = player.m_21124_(effect);
                Integer appliedAmplifier = state.applied.get(effect);
                // Something stronger covers our effect, so it is left alone and stays tracked,
                // together with its saved original, until the stronger one wears off.
                if (current != null && current.m_19564_() > appliedAmplifier) {
                    continue;
                }
                Integer wanted = desired.get(effect);
                // A changed level also goes through restore, so the second loop re-adds it: a
                // tracked 2 with a wanted 1 is removed, then applied at 1.
                if (wanted == null || !wanted.equals(appliedAmplifier)) restore(player, state, effect);
            }

            for (Map.Entry<MobEffect, Integer> entry : desired.entrySet()) {
                MobEffect effect = entry.getKey();
                int wanted = entry.getValue();
                MobEffectInstance current = player.m_21124_(effect);
                // An effect that is already stronger is left untouched, and an untracked one is
                // never adopted.
                if (current != null && current.m_19564_() > wanted) continue;
                // Snapshot taken only when the armor first covers an effect the player already
                // has, so restore can return that instance with the duration it had then.
                if (!state.applied.containsKey(effect) && current != null) state.original.put(effect, new MobEffectInstance(current));
                // Reapplies only when the effect is missing, weaker, fails m_267577_(), or was
                // tracked at another amplifier, so a matching instance is not replaced every tick.
                if (current == null || current.m_19564_() < wanted || !current.m_267577_() || !Integer.valueOf(wanted).equals(state.applied.get(effect)))
                    player.m_7292_(new MobEffectInstance(effect, -1, wanted, true, false, true));
                // Recording the amplifier here is what lets the first loop later keep or remove
                // it.
                state.applied.put(effect, wanted);
            }
        }

        /**
         * Removes the effect only when its current amplifier equals the tracked one, so a
         * different-strength instance stays, then re-adds a copy of any saved original.
         */
        private static void restore(Player player, ArmorState state, MobEffect effect) {
            MobEffectInstance current = player.m_21124_(effect);
            Integer appliedAmplifier = state.applied.remove(effect);
            if (current != null && appliedAmplifier != null && current.m_19564_() == appliedAmplifier) player.m_21195_(effect);
            MobEffectInstance original = state.original.remove(effect);
            if (original != null) player.m_7292_(new MobEffectInstance(original));
        }

        /**
         * Per-player bookkeeping: applied maps each effect the armor put on to its amplifier,
         * original holds the instance it displaced, and both go under DATA_KEY in persistent data.
         */
        private static final class ArmorState {
            private static final String DATA_KEY = MOD_ID + "_armor_effects";
            private static final String APPLIED_KEY = "applied";
            private static final String ORIGINAL_KEY = "original";

            private int previousCount;
            /**
             * Makes load read persistent data once per ArmorState.
             */
            private boolean loaded;
            private final Map<MobEffect, Integer> applied = new HashMap<>();
            private final Map<MobEffect, MobEffectInstance> original = new HashMap<>();

            private void load(Player player) {
                if (loaded) return;
                loaded = true;
                CompoundTag data = player.getPersistentData();
                // Type 10 is the NBT compound type, for this tag and the list elements below.
                if (data.m_128425_(DATA_KEY, 10)) {
                    CompoundTag effects = data.m_128469_(DATA_KEY);
                    ListTag appliedTags = effects.m_128437_(APPLIED_KEY, 10);
                    for (int i = 0; i < appliedTags.size(); i++) {
                        CompoundTag entry = appliedTags.m_128728_(i);
                        MobEffect effect = MobEffect.m_19453_(entry.m_128451_("id"));
                        if (effect != null) applied.put(effect, entry.m_128451_("amplifier"));
                    }
                    ListTag originalTags = effects.m_128437_(ORIGINAL_KEY, 10);
                    for (int i = 0; i < originalTags.size(); i++) {
                        MobEffectInstance instance = MobEffectInstance.m_19560_(originalTags.m_128728_(i));
                        // Keyed by the instance's own effect, so at most one original is kept per
                        // effect.
                        if (instance != null) original.put(instance.m_19544_(), instance);
                    }
                    // Saved data, even with empty lists, prevents the fallback adoption below.
                    return;
                }
                // No saved data: adopt existing effects that look like ones this armor applied.
                for (MobEffectInstance instance : new ArrayList<>(player.m_21220_()))
                    if (isLegacyGildedEffect(instance)) applied.put(instance.m_19544_(), instance.m_19564_());
            }

            /**
             * Replaces the whole DATA_KEY compound each call; an empty applied map still writes
             * empty lists, which later stops load from adopting effects.
             */
            private void save(Player player) {
                CompoundTag effects = new CompoundTag();
                ListTag appliedTags = new ListTag();
                for (Map.Entry<MobEffect, Integer> entry : applied.entrySet()) {
                    int id = MobEffect.m_19459_(entry.getKey());
                    if (id < 0) continue; // Skip effects without a numeric id.
                    CompoundTag tag = new CompoundTag();
                    tag.m_128405_("id", id);
                    tag.m_128405_("amplifier", entry.getValue());
                    appliedTags.add(tag);
                }
                effects.m_128365_(APPLIED_KEY, appliedTags);
                ListTag originalTags = new ListTag();
                for (MobEffectInstance instance : original.values()) originalTags.add(instance.m_19555_(new CompoundTag()));
                effects.m_128365_(ORIGINAL_KEY, originalTags);
                player.getPersistentData().m_128365_(DATA_KEY, effects);
            }

            /**
             * Adopts an effect only if it passes all four instance checks and is one this armor
             * can grant.
             */
            private static boolean isLegacyGildedEffect(MobEffectInstance instance) {
                return instance.m_267577_() && instance.m_19571_() && !instance.m_19572_() && instance.m_19575_() && isGildedEffect(instance.m_19544_());
            }

            /**
             * The same twelve effects that addPieceEffects and addFullSetEffects can request.
             */
            private static boolean isGildedEffect(MobEffect effect) {
                return effect == MobEffects.f_19605_ || effect == MobEffects.f_19598_ || effect == MobEffects.f_19616_
                        || effect == MobEffects.f_19603_ || effect == MobEffects.f_19606_ || effect == MobEffects.f_19600_
                        || effect == MobEffects.f_19621_ || effect == MobEffects.f_19593_ || effect == MobEffects.f_19607_
                        || effect == MobEffects.f_19618_ || effect == MobEffects.f_19592_ || effect == MobEffects.f_19596_;
            }
        }
    }
}
