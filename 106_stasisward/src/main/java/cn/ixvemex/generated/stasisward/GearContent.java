/*
 * Defines and registers two gear sets, moon silver and amethyst, through the REGISTRATE deferred
 * register, along with the tiers and armor materials they are built from. Moon silver pieces use
 * the vanilla tool and armor classes as they are. The amethyst tools are nested subclasses whose
 * hit handlers call StasisMark.apply, and for the axe and shovel also pushBack. Amethyst armor
 * only adds a tooltip line. isAmethystWeapon, piecesWith and pushBack are public helpers, and
 * addToTab lists all sixteen items for a creative tab.
 */
package cn.ixvemex.generated.stasisward;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeTier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * StasisWard 装备：
 *  - 月银套装：工具与盔甲。
 *  - 紫晶套装：工具与盔甲，紫晶武器命中时施加定身印记等效果。
 */
public final class GearContent
{
    private GearContent() {}

    /**
     * Every RegistryObject below is created through this register. Their item suppliers run later,
     * so each .get() in this class depends on registration having happened.
     */
    public static final DeferredRegister<Item> REGISTRATE = DeferredRegister.create(ForgeRegistries.ITEMS, "stasis_ward");

    /**
     * ForgeTier arguments are harvest level, durability, mining speed, attack damage bonus,
     * enchantability, a block tag and the repair ingredient. The ingredient is a supplier, so
     * MOON_SILVER_INGOT.get() runs only when repair needs it, not at class initialization.
     */
    public static final Tier MOON_SILVER_TIER = new ForgeTier(3, 1800, 9.0F, 3.5F, 14, BlockTags.f_144282_,
            () -> Ingredient.m_43929_(GeneratedMod.MOON_SILVER_INGOT.get()));

    /**
     * Same layout with higher numbers: level 4, 3600 uses and enchantability 30. Repair uses
     * CRYSTAL_CORE, the same item AnvilUpgrades consumes for upgrades.
     */
    public static final Tier AMETHYST_TIER = new ForgeTier(4, 3600, 13.0F, 7.0F, 30, BlockTags.f_144282_,
            () -> Ingredient.m_43929_(GeneratedMod.CRYSTAL_CORE.get()));

    /**
     * Record-backed ArmorMaterial. Each overridden method returns the component of the same name,
     * except durability and defense, which are looked up by armor type.
     */
    private record SimpleArmorMaterial(
            String name,
            int durabilityMultiplier,
            Map<ArmorItem.Type, Integer> defense,
            int enchantmentValue,
            SoundEvent sound,
            Supplier<Ingredient> repair,
            float toughness,
            float knockbackResistance
    ) implements ArmorMaterial
    {
        /**
         * Copies defense into a fresh EnumMap so later changes to the caller's map cannot alter
         * this material.
         */
        public SimpleArmorMaterial { defense = new EnumMap<>(defense); }
        @Override public int m_266425_(ArmorItem.Type type)
        {
            // Base values 11, 16, 15 and 13 are scaled by durabilityMultiplier. With 52, an
            // amethyst helmet gets 572 and a chestplate 832; with 35, moon silver gets 385 and
            // 560. The switch has no default, so it compiles only while it names every
            // ArmorItem.Type.
            return switch (type)
            {
                case HELMET -> 11 * durabilityMultiplier;
                case CHESTPLATE -> 16 * durabilityMultiplier;
                case LEGGINGS -> 15 * durabilityMultiplier;
                case BOOTS -> 13 * durabilityMultiplier;
            };
        }
        /**
         * def fills all four types, so this lookup always finds a value to unbox.
         */
        @Override public int m_7366_(ArmorItem.Type type) { return defense.get(type); }
        @Override public int m_6646_() { return enchantmentValue; }
        @Override public SoundEvent m_7344_() { return sound; }
        @Override public Ingredient m_6230_() { return repair.get(); }
        @Override public String m_6082_() { return name; }
        @Override public float m_6651_() { return toughness; }
        @Override public float m_6649_() { return knockbackResistance; }
    }

    /**
     * Builds the per-type map in the fixed order helmet, chestplate, leggings, boots, which is the
     * order the material constants pass their numbers in.
     */
    private static Map<ArmorItem.Type, Integer> def(int helmet, int chestplate, int leggings, int boots)
    {
        Map<ArmorItem.Type, Integer> map = new EnumMap<>(ArmorItem.Type.class);
        map.put(ArmorItem.Type.HELMET, helmet);
        map.put(ArmorItem.Type.CHESTPLATE, chestplate);
        map.put(ArmorItem.Type.LEGGINGS, leggings);
        map.put(ArmorItem.Type.BOOTS, boots);
        return map;
    }

    /**
     * Arguments follow the record components: name, durability multiplier, defense map,
     * enchantability, sound, repair supplier, toughness and knockback resistance.
     */
    public static final ArmorMaterial MOON_SILVER_ARMOR = new SimpleArmorMaterial(
            "stasis_ward:moon_silver", 35, def(3, 8, 6, 3), 14, SoundEvents.f_11677_,
            () -> Ingredient.m_43929_(GeneratedMod.MOON_SILVER_INGOT.get()), 2.5F, 0.05F);

    /**
     * Passed to every TippedArmorItem. Its defense 5/10/8/5 is two points above moon silver on
     * each piece.
     */
    public static final ArmorMaterial AMETHYST_ARMOR = new SimpleArmorMaterial(
            "stasis_ward:amethyst", 52, def(5, 10, 8, 5), 30, SoundEvents.f_144243_,
            () -> Ingredient.m_43929_(GeneratedMod.CRYSTAL_CORE.get()), 5.0F, 0.20F);

    /**
     * Translation key shared by the amethyst sword tooltip and every amethyst armor tooltip.
     */
    private static final String SET_TIP = "item.stasis_ward.amethyst_set.desc";

    /** 判断物品是否为紫晶武器。 */
    public static boolean isAmethystWeapon(ItemStack stack)
    {
        // An empty stack returns false at once. Only the four amethyst tools are compared, so
        // amethyst armor never counts. Reading the RegistryObjects requires item registration to
        // be complete.
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        return item == AMETHYST_SWORD.get() || item == AMETHYST_PICKAXE.get()
                || item == AMETHYST_AXE.get() || item == AMETHYST_SHOVEL.get();
    }

    /** 实体穿戴的指定材质盔甲件数。 */
    public static int piecesWith(LivingEntity entity, ArmorMaterial material)
    {
        int count = 0;
        // Counts stacks from m_6168_ whose item is an ArmorItem of exactly this material instance;
        // anything else fails the test and adds nothing. Matching is by reference, which works
        // because each material here is a single shared constant.
        for (ItemStack armor : entity.m_6168_())
            if (armor.m_41720_() instanceof ArmorItem piece && piece.m_40401_() == material) count++;
        return count;
    }

    public static void pushBack(LivingEntity target, LivingEntity from, double strength)
    {
        // The direction runs from `from` to the target. The vertical part of rel is dropped so the
        // horizontal push does not depend on height difference.
        Vec3 rel = target.m_20182_().m_82546_(from.m_20182_());
        Vec3 flat = new Vec3(rel.f_82479_, 0, rel.f_82481_);
        // When m_82556_ of the flat offset is below 1.0E-4, the two are treated as horizontally
        // overlapping and the offset gives no usable direction. The flattened look vector of
        // `from` is used instead.
        if (flat.m_82556_() < 1.0E-4) { Vec3 look = from.m_20154_(); flat = new Vec3(look.f_82479_, 0, look.f_82481_); }
        // Both branches leave flat with zero vertical part, so dir contributes only horizontal
        // motion, scaled by strength.
        Vec3 dir = flat.m_82541_().m_82490_(strength);
        // The upward kick is 0.32 when m_20096_ is true and 0.12 otherwise. It is combined with
        // dir and added to the target's current motion rather than replacing it.
        double up = target.m_20096_() ? 0.32 : 0.12;
        target.m_20256_(target.m_20184_().m_82520_(dir.f_82479_, up, dir.f_82481_));
        target.f_19864_ = true;
    }

    /**
     * Each call appends one translated line in light purple, so tooltip order follows call order.
     */
    private static void addTip(List<Component> tooltip, String descKey)
    {
        tooltip.add(Component.m_237115_(descKey).m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    /**
     * Returns a new Properties on each call, so no two amethyst items share one builder. All of
     * them get rare rarity.
     */
    private static Item.Properties amethystProps() { return new Item.Properties().m_41497_(Rarity.RARE); }

    /** 月银套装工具与盔甲。 */
    public static final RegistryObject<Item> AS_SWORD = REGISTRATE.register("moon_silver_sword",
            () -> new SwordItem(MOON_SILVER_TIER, 3, -2.4F, new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    /**
     * Moon silver items reuse the vanilla classes, so they have no hit effects. Only tier numbers,
     * damage, speed and uncommon rarity set them apart.
     */
    public static final RegistryObject<Item> AS_PICKAXE = REGISTRATE.register("moon_silver_pickaxe",
            () -> new PickaxeItem(MOON_SILVER_TIER, 1, -2.8F, new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> AS_AXE = REGISTRATE.register("moon_silver_axe",
            () -> new AxeItem(MOON_SILVER_TIER, 5.0F, -3.0F, new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> AS_SHOVEL = REGISTRATE.register("moon_silver_shovel",
            () -> new ShovelItem(MOON_SILVER_TIER, 1.5F, -3.0F, new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> AS_HELMET = REGISTRATE.register("moon_silver_helmet",
            () -> new ArmorItem(MOON_SILVER_ARMOR, ArmorItem.Type.HELMET, new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> AS_CHESTPLATE = REGISTRATE.register("moon_silver_chestplate",
            () -> new ArmorItem(MOON_SILVER_ARMOR, ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> AS_LEGGINGS = REGISTRATE.register("moon_silver_leggings",
            () -> new ArmorItem(MOON_SILVER_ARMOR, ArmorItem.Type.LEGGINGS, new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> AS_BOOTS = REGISTRATE.register("moon_silver_boots",
            () -> new ArmorItem(MOON_SILVER_ARMOR, ArmorItem.Type.BOOTS, new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /** 紫晶武器：命中时施加定身印记。 */
    public static final RegistryObject<AmethystSwordItem> AMETHYST_SWORD = REGISTRATE.register("amethyst_sword", AmethystSwordItem::new);
    public static final RegistryObject<AmethystPickaxeItem> AMETHYST_PICKAXE = REGISTRATE.register("amethyst_pickaxe", AmethystPickaxeItem::new);
    public static final RegistryObject<AmethystAxeItem> AMETHYST_AXE = REGISTRATE.register("amethyst_axe", AmethystAxeItem::new);
    public static final RegistryObject<AmethystShovelItem> AMETHYST_SHOVEL = REGISTRATE.register("amethyst_shovel", AmethystShovelItem::new);

    public static final RegistryObject<Item> AMETHYST_HELMET = REGISTRATE.register("amethyst_helmet",
            () -> new TippedArmorItem(ArmorItem.Type.HELMET, amethystProps()));
    public static final RegistryObject<Item> AMETHYST_CHESTPLATE = REGISTRATE.register("amethyst_chestplate",
            () -> new TippedArmorItem(ArmorItem.Type.CHESTPLATE, amethystProps()));
    public static final RegistryObject<Item> AMETHYST_LEGGINGS = REGISTRATE.register("amethyst_leggings",
            () -> new TippedArmorItem(ArmorItem.Type.LEGGINGS, amethystProps()));
    public static final RegistryObject<Item> AMETHYST_BOOTS = REGISTRATE.register("amethyst_boots",
            () -> new TippedArmorItem(ArmorItem.Type.BOOTS, amethystProps()));

    /** 紫晶剑：命中时施加减速与定身印记，并在目标处生成粒子与音效。 */
    public static final class AmethystSwordItem extends SwordItem
    {
        /**
         * Damage 3 and speed -2.4 match the moon silver sword, so any gain in damage comes from
         * AMETHYST_TIER's higher bonus.
         */
        public AmethystSwordItem() { super(AMETHYST_TIER, 3, -2.4F, amethystProps()); }

        /** 命中叠定身印记；减速 II + 挖掘疲劳 I，并有 6 秒冷却。 */
        public static final int COOLDOWN_TICKS = 120;
        /**
         * Persistent-data key on the attacker holding the game time when the effect may fire
         * again. Because it lives on the attacker, the cooldown follows the wielder and not the
         * stack, so switching to another amethyst sword does not reset it.
         */
        public static final String TAG_CD = "bss_amethyst_sword_cd";
        public static final int MARK_TICKS = 220;

        @Override public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker)
        {
            // 6 秒冷却的控制效果（减速 II + 挖掘疲劳 I + 11 秒定身印记），冷却期间不触发，但普通命中伤害照常。
            long now = attacker.m_9236_().m_46467_();
            // Example: a trigger at time 1000 stores 1120. A hit at 1119 only deals damage, while
            // a hit at 1120 or later triggers again. COOLDOWN_TICKS of 120 is 6 seconds at 20
            // ticks per second, and MARK_TICKS of 220 is 11 seconds.
            long ready = attacker.getPersistentData().m_128454_(TAG_CD);
            if (now >= ready)
            {
                attacker.getPersistentData().m_128356_(TAG_CD, now + COOLDOWN_TICKS);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1, false, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 100, 0, false, true));
                StasisMark.apply(target, MARK_TICKS);
                // Particles and the sound are spawned only when the attacker's level is a
                // ServerLevel. The effects and mark above are applied either way.
                if (attacker.m_9236_() instanceof ServerLevel server && !server.f_46443_)
                {
                    server.m_8767_(ParticleTypes.f_123760_,
                            target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 14, 0.3, 0.45, 0.3, 0.02);
                    double y0 = target.m_20186_() + 0.08;
                    for (int i = 0; i < 3; i++)
                    {
                        // Three ripples are placed at random angles and at radii from 0.25 to 0.55
                        // around the target, just above its feet at y + 0.08. Each is a single
                        // particle with zero spread, so it appears exactly there.
                        double ang = target.m_217043_().m_188500_() * Math.PI * 2;
                        double rr = 0.25 + target.m_217043_().m_188500_() * 0.30;
                        server.m_8767_(GeneratedMod.WARD_RIPPLE.get(),
                                target.m_20185_() + Math.cos(ang) * rr, y0, target.m_20189_() + Math.sin(ang) * rr,
                                1, 0, 0, 0, 0);
                    }
                    server.m_8767_(GeneratedMod.STASIS_RUNE.get(),
                            target.m_20185_(), target.m_20186_() + 1.2, target.m_20189_(),
                            3, 0.28, 0.30, 0.28, 0.0);
                    server.m_5594_(null, target.m_20183_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 0.35f, 1.7f);
                }
            }
            // super runs on every hit, during the cooldown too, so the base item's hit handling
            // always applies.
            return super.m_7579_(stack, target, attacker);
        }

        @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag)
        {
            addTip(tooltip, "item.stasis_ward.amethyst_sword.desc");
            addTip(tooltip, SET_TIP);
        }
    }

    /** 紫晶镐：命中时施加短暂定身印记。 */
    public static final class AmethystPickaxeItem extends PickaxeItem
    {
        public AmethystPickaxeItem() { super(AMETHYST_TIER, 1, -2.8F, amethystProps()); }

        @Override public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker)
        {
            // There is no cooldown: every hit applies a 90-tick (4.5 second) mark.
            StasisMark.apply(target, 90);
            return super.m_7579_(stack, target, attacker);
        }

        @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag)
        {
            addTip(tooltip, "item.stasis_ward.amethyst_pickaxe.desc");
        }
    }

    /** 紫晶斧：命中施加定身印记并击退，已带印记的目标击退更强。 */
    public static final class AmethystAxeItem extends AxeItem
    {
        public AmethystAxeItem() { super(AMETHYST_TIER, 5.0F, -3.0F, amethystProps()); }

        @Override public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker)
        {
            // The mark is read before this hit applies its own. As a result, the strong 1.45 push
            // happens only on a target marked before this hit, and any other target gets 0.70.
            boolean marked = StasisMark.is(target);
            StasisMark.apply(target, 130);
            pushBack(target, attacker, marked ? 1.45 : 0.70);
            return super.m_7579_(stack, target, attacker);
        }

        @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag)
        {
            addTip(tooltip, "item.stasis_ward.amethyst_axe.desc");
        }
    }

    /** 紫晶铲：命中施加定身印记并击退。 */
    public static final class AmethystShovelItem extends ShovelItem
    {
        public AmethystShovelItem() { super(AMETHYST_TIER, 1.5F, -3.0F, amethystProps()); }

        @Override public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker)
        {
            // A shorter 70-tick mark with a fixed 1.10 push, which lies between the axe's two
            // strengths.
            StasisMark.apply(target, 70);
            pushBack(target, attacker, 1.10);
            return super.m_7579_(stack, target, attacker);
        }

        @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag)
        {
            addTip(tooltip, "item.stasis_ward.amethyst_shovel.desc");
        }
    }

    /** 紫晶盔甲件：提示中显示套装描述。 */
    public static final class TippedArmorItem extends ArmorItem
    {
        /**
         * Private constructor, so only GearContent's suppliers create these, always with
         * AMETHYST_ARMOR.
         */
        private TippedArmorItem(ArmorItem.Type type, Item.Properties props)
        {
            super(AMETHYST_ARMOR, type, props);
        }

        @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag)
        {
            // Armor pieces show only the shared set description, with no per-piece line.
            addTip(tooltip, SET_TIP);
        }
    }

    /**
     * Adds all sixteen items: the moon silver set first, then amethyst, each set in sword,
     * pickaxe, axe, shovel, helmet, chestplate, leggings, boots order. Each .get() needs
     * registration done.
     */
    static void addToTab(CreativeModeTab.Output output)
    {
        output.m_246326_(AS_SWORD.get());
        output.m_246326_(AS_PICKAXE.get());
        output.m_246326_(AS_AXE.get());
        output.m_246326_(AS_SHOVEL.get());
        output.m_246326_(AS_HELMET.get());
        output.m_246326_(AS_CHESTPLATE.get());
        output.m_246326_(AS_LEGGINGS.get());
        output.m_246326_(AS_BOOTS.get());
        output.m_246326_(AMETHYST_SWORD.get());
        output.m_246326_(AMETHYST_PICKAXE.get());
        output.m_246326_(AMETHYST_AXE.get());
        output.m_246326_(AMETHYST_SHOVEL.get());
        output.m_246326_(AMETHYST_HELMET.get());
        output.m_246326_(AMETHYST_CHESTPLATE.get());
        output.m_246326_(AMETHYST_LEGGINGS.get());
        output.m_246326_(AMETHYST_BOOTS.get());
    }

}
