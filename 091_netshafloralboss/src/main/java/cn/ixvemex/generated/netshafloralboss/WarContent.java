/*
 * Registers the war content: weapons, citadel stone blocks, realm gate frames, one mob entity type
 * and one spawn egg for each Kind, with their attributes and creative-tab placement. Static
 * initializers fill the registers in textual order, and the static block loops over Kind to fill
 * MOBS and EGGS. register attaches BLOCKS and the attribute and creative listeners to the given
 * bus. kind and weapon map entity types and kinds back to data after registration.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class WarContent {
    /**
     * Constructor order is id, faction, health, damage, speed, width, height; for example OAK_ENT
     * has 110 health, 14 damage, 0.20 speed and a 2.2 × 4.3 hitbox.
     */
    public enum Kind {
        IMPERIAL_KNIGHT("imperial_knight", 0, 40, 6.0, .27F, .7F, 2.2F), IMPERIAL_ARCHER("imperial_archer", 0, 28, 4.0, .27F, .7F, 2.2F),
        THORN_KNIGHT("thorn_knight", 1, 48, 8.0, .25F, .8F, 2.2F), THORN_ARCHER("thorn_archer", 1, 30, 5.0, .27F, .7F, 2.2F),
        OAK_ENT("oak_ent", 2, 110, 14.0, .20F, 2.2F, 4.3F), BIRCH_ENT("birch_ent", 2, 85, 11.0, .24F, 1.9F, 3.7F),
        ANCIENT_ENT("ancient_ent", 2, 180, 20.0, .17F, 2.8F, 5.7F), MOSS_BEAST("moss_beast", 2, 42, 7.0, .30F, 1.1F, 2.15F);

        public final String id;
        public final int faction;
        public final double health, damage, speed;
        public final float width, height;
        Kind(String id, int faction, double hp, double dmg, float spd, float w, float h) {
            this.id = id; this.faction = faction; health = hp; damage = dmg; speed = spd; width = w; height = h;
        }
        public boolean archer() { return this == IMPERIAL_ARCHER || this == THORN_ARCHER; }
        public boolean tree() { return this == OAK_ENT || this == BIRCH_ENT || this == ANCIENT_ENT; }
    }

    /**
     * Filled by the static block with one entry per Kind, and read by kind and by attributes.
     */
    public static final Map<Kind, RegistryObject<EntityType<WarMob>>> MOBS = new EnumMap<>(Kind.class);
    public static final List<RegistryObject<Item>> EGGS = new ArrayList<>();
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "netsha_floral_boss");
    /**
     * An iron-tier sword with 650 durability that can only be repaired with the "imperial_steel"
     * material.
     */
    public static final RegistryObject<Item> BLADE = GeneratedMod.ITEMS.register("imperial_blade", () -> new SwordItem(Tiers.IRON, 4, -2.4F, new Item.Properties().m_41503_(650)) {
        @Override public boolean m_6832_(ItemStack stack, ItemStack repairItem) { return repairItem.m_150930_(WarEquipment.material("imperial_steel")); }
    });
    public static final RegistryObject<Item> LONGBOW = GeneratedMod.ITEMS.register("imperial_longbow", () -> new BowItem(new Item.Properties().m_41503_(520)) {
        @Override public boolean m_6832_(ItemStack stack, ItemStack repairItem) { return repairItem.m_150930_(WarEquipment.material("ranger_leather")); }
        // Each arrow fired from this bow gets 0.5 added to its base damage.
        @Override public AbstractArrow customArrow(AbstractArrow arrow) { arrow.m_36781_(arrow.m_36789_() + .5); return arrow; }
    });
    public static final RegistryObject<Item> HALBERD = GeneratedMod.ITEMS.register("thorn_halberd", ThornHalberdItem::new);
    public static final RegistryObject<Item> THORN_BOW = GeneratedMod.ITEMS.register("thorn_bow", ThornBowItem::new);
    public static final RegistryObject<Item> REALM_KEY = GeneratedMod.ITEMS.register("realm_key", RealmKeyItem::new);
    public static final RegistryObject<Item> OATH_BELL = GeneratedMod.ITEMS.register("oath_bell", OathBellItem::new);
    public static final RegistryObject<Block> CITADEL_IVORY = stone("citadel_ivory", false);
    public static final RegistryObject<Block> CITADEL_SLATE = stone("citadel_slate", false);
    public static final RegistryObject<Block> CITADEL_THORN = stone("citadel_thorn", false);
    public static final RegistryObject<Block> CITADEL_LUMEN = stone("citadel_lumen", true);
    /** The exit of the void sanctuary (VoidSanctuary places it). */
    public static final RegistryObject<Block> TWISTED_EXIT = BLOCKS.register("twisted_exit", TwistedExitBlock::new);
    /**
     * Registers the block and a BlockItem under the same id; b.get() inside the item supplier is
     * only resolved once the item registers, after the block.
     */
    private static RegistryObject<Block> stone(String id, boolean emissive) {
        RegistryObject<Block> b = BLOCKS.register(id, () -> new CitadelStoneBlock(emissive));
        GeneratedMod.ITEMS.register(id, () -> new BlockItem(b.get(), new Item.Properties()));
        return b;
    }
    public static final RegistryObject<Block> BATTLE_FRAME = frame("battlefield_frame", 0);
    public static final RegistryObject<Block> FOREST_FRAME = frame("forest_frame", 1);
    public static final RegistryObject<Block> BOSS_FRAME = frame("citadel_frame", 2);
    static {
        for (Kind k : Kind.values()) {
            // Entity creation goes through AnimationIntegration, and the hitbox comes from the
            // Kind; 12 and 2 are the tracking range and update interval.
            RegistryObject<EntityType<WarMob>> type = GeneratedMod.ENTITIES.register(k.id, () -> EntityType.Builder.m_20704_((EntityType<WarMob> t, net.minecraft.world.level.Level l) -> AnimationIntegration.instance().createWarMob(t, l), MobCategory.MONSTER)
                    .m_20699_(k.width, k.height).m_20702_(12).m_20717_(2).m_20712_("netsha_floral_boss:" + k.id));
            MOBS.put(k, type);
            // Faction 0 gets one colour pair and every other faction the second pair.
            EGGS.add(GeneratedMod.ITEMS.register(k.id + "_spawn_egg", () -> new ForgeSpawnEggItem(type, k.faction == 0 ? 0x536783 : 0x344A26, k.faction == 0 ? 0xB55B40 : 0x9AAA50, new Item.Properties())));
        }
    }

    /**
     * Same item and block pairing as stone, with the route number passed to the gate block: 0
     * battlefield, 1 forest, 2 citadel.
     */
    private static RegistryObject<Block> frame(String id, int route) {
        RegistryObject<Block> b = BLOCKS.register(id, () -> new RealmGateBlock(route));
        GeneratedMod.ITEMS.register(id, () -> new BlockItem(b.get(), new Item.Properties()));
        return b;
    }

    /**
     * A linear search over MOBS, valid only once the entity types are registered; an unmatched
     * type falls back to IMPERIAL_KNIGHT.
     */
    public static Kind kind(EntityType<?> type) {
        for (var e : MOBS.entrySet()) if (e.getValue().get() == type) return e.getKey();
        return Kind.IMPERIAL_KNIGHT;
    }

    /**
     * The four archer and knight kinds map to their weapons; every ent and the moss beast get
     * Items.f_41852_.
     */
    public static Item weapon(Kind k) {
        return switch (k) {
            case IMPERIAL_KNIGHT -> BLADE.get();
            case IMPERIAL_ARCHER -> LONGBOW.get();
            case THORN_KNIGHT -> HALBERD.get();
            case THORN_ARCHER -> THORN_BOW.get();
            default -> Items.f_41852_;
        };
    }

    /**
     * BLOCKS has to be attached to the bus here so that its entries register; the two listeners
     * handle attribute creation and tab contents.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        bus.addListener(WarContent::attributes);
        bus.addListener(WarContent::creative);
    }

    /**
     * Each Kind starts from Monster's base attributes and gets its own health, damage and speed
     * plus a follow range of 32; tree kinds get 6.0 and 0.8 for the last two attributes, and every
     * other kind 4.0 and 0.2.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        for (Kind k : Kind.values()) event.put(MOBS.get(k).get(), Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, k.health).m_22268_(Attributes.f_22281_, k.damage)
                .m_22268_(Attributes.f_22279_, k.speed).m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22284_, k.tree() ? 6.0 : 4.0).m_22268_(Attributes.f_22278_, k.tree() ? .8 : .2).m_22265_());
    }

    /**
     * Compares against four creative tab keys and adds the key, the spawn eggs, the four weapons
     * and the three gate frames to them.
     */
    private static void creative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256869_) event.accept(REALM_KEY);
        if (event.getTabKey() == CreativeModeTabs.f_256731_) EGGS.forEach(event::accept);
        if (event.getTabKey() == CreativeModeTabs.f_256797_) { event.accept(BLADE); event.accept(LONGBOW); event.accept(HALBERD); event.accept(THORN_BOW); }
        if (event.getTabKey() == CreativeModeTabs.f_256791_) { event.m_246326_(BATTLE_FRAME.get()); event.m_246326_(FOREST_FRAME.get()); event.m_246326_(BOSS_FRAME.get()); }
    }
}
