/*
 * Declares each item of the mod and registers it through one DeferredRegister in the monster_gear
 * namespace. The items are plain materials, eight weapons that each build a GearTier around one
 * material, three armor sets on GearArmorMaterial constants, lord armor on the shared
 * MonsterLordArmorMaterial, wings, and elixirs. Items are constructed only inside the suppliers
 * handed to ITEMS, so none exists while the class initializes. addToTab reads every
 * RegistryObject, so it must run only after ITEMS has registered; ModTabs calls it for its tab.
 */
package cn.ixvemex.generated.moda6681ff7;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

  /**
   * Suppliers given to this register run later, when it fires, not during static initialization of
   * this class.
   */
  public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.Keys.ITEMS, "monster_gear");

  // ---------- 自定义护甲材料 ----------
  public static final GearArmorMaterial BONE_MATERIAL = new GearArmorMaterial(
    "bone_mail",
    560, 800, 750, 660,
    4, 9, 7, 4, 16,
    SoundEvents.f_11672_, 2.0f, 0.10f,
    () -> ModItems.BONE_FRAGMENT.get()
  );
  /**
   * As with the bone material above, the last argument is a lambda because BLAZE_EMBER is declared
   * further down. Reading it directly here would see null during static initialization; the lambda
   * reads it only when it is invoked.
   */
  public static final GearArmorMaterial BLAZE_MATERIAL = new GearArmorMaterial(
    "blaze_plate",
    640, 920, 860, 760,
    4, 10, 7, 5, 20,
    SoundEvents.f_11679_, 3.0f, 0.15f,
    () -> ModItems.BLAZE_EMBER.get()
  );
  /**
   * No numeric argument here is lower than blaze's in the same position, and no blaze argument is
   * lower than bone's.
   */
  public static final GearArmorMaterial VOID_MATERIAL = new GearArmorMaterial(
    "void_weave",
    720, 1040, 960, 840,
    5, 11, 8, 6, 24,
    SoundEvents.f_11674_, 3.5f, 0.20f,
    () -> ModItems.VOID_SHARD.get()
  );

  // ---------- 材料注册 ----------
  public static final RegistryObject<Item> ZOMBIE_ICHOR = material("zombie_ichor", Rarity.UNCOMMON);
  /**
   * These declarations all go through material(), so each is a MaterialItem that differs only in
   * id and rarity. VOID_SHARD, WAILING_TEAR and WITHER_FRAGMENT are RARE, and MONSTER_ICHOR alone
   * is COMMON.
   */
  public static final RegistryObject<Item> BONE_FRAGMENT = material("bone_fragment", Rarity.UNCOMMON);
  public static final RegistryObject<Item> GUNPOWDER_CRYSTAL = material("gunpowder_crystal", Rarity.UNCOMMON);
  public static final RegistryObject<Item> VOID_SHARD = material("void_shard", Rarity.RARE);
  public static final RegistryObject<Item> SPIDER_GLAND = material("spider_gland", Rarity.UNCOMMON);
  public static final RegistryObject<Item> BLAZE_EMBER = material("blaze_ember", Rarity.UNCOMMON);
  public static final RegistryObject<Item> WAILING_TEAR = material("wailing_tear", Rarity.RARE);
  public static final RegistryObject<Item> SLIME_CORE = material("slime_core", Rarity.UNCOMMON);
  public static final RegistryObject<Item> PHANTOM_ESSENCE = material("phantom_essence", Rarity.UNCOMMON);
  public static final RegistryObject<Item> WITHER_FRAGMENT = material("wither_fragment", Rarity.RARE);
  /**
   * MONSTER_ICHOR is also read by a ModTabs builder lambda and by the Ingredient that
   * MonsterLordArmorMaterial builds.
   */
  public static final RegistryObject<Item> MONSTER_ICHOR = material("monster_ichor", Rarity.COMMON);

  // ---------- 武器注册 ----------
  public static final RegistryObject<EffectSwordItem> ROTTEN_REAVER =
    ITEMS.register("rotten_reaver", () -> new EffectSwordItem(
      new GearTier(2000, 9.0f, 5.0f, 20, () -> ZOMBIE_ICHOR.get()), 6, -2.8f,
      new Item.Properties().m_41497_(Rarity.EPIC).m_41486_(),
      EffectSwordItem.Behavior.ROTTEN));
  /**
   * Each weapon creates its own GearTier inside its supplier, and each material reference is
   * wrapped in a lambda. The four EffectSwordItem entries share one class and differ only by their
   * Behavior constant and numbers. The other four weapons each have a class of their own.
   */
  public static final RegistryObject<BoneReaperItem> BONE_REAPER =
    ITEMS.register("bone_reaper", () -> new BoneReaperItem(
      new GearTier(1900, 9.0f, 5.0f, 20, () -> BONE_FRAGMENT.get()), 4, -1.6f,
      new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
  public static final RegistryObject<EffectSwordItem> BLAST_CLEAVER =
    ITEMS.register("blast_cleaver", () -> new EffectSwordItem(
      new GearTier(2000, 9.0f, 5.0f, 20, () -> GUNPOWDER_CRYSTAL.get()), 7, -3.0f,
      new Item.Properties().m_41497_(Rarity.EPIC).m_41486_(),
      EffectSwordItem.Behavior.BLAST));
  public static final RegistryObject<VoidWalkerItem> VOID_WALKER =
    ITEMS.register("void_walker", () -> new VoidWalkerItem(
      new GearTier(2200, 10.0f, 6.0f, 24, () -> VOID_SHARD.get()), 5, -2.4f,
      new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
  public static final RegistryObject<EffectSwordItem> VENOM_FANG =
    ITEMS.register("venom_fang", () -> new EffectSwordItem(
      new GearTier(1800, 9.0f, 5.0f, 20, () -> SPIDER_GLAND.get()), 3, -0.8f,
      new Item.Properties().m_41497_(Rarity.EPIC).m_41486_(),
      EffectSwordItem.Behavior.VENOM));
  public static final RegistryObject<BlazeStaffItem> BLAZE_STAFF =
    ITEMS.register("blaze_staff", () -> new BlazeStaffItem(
      new GearTier(1900, 9.0f, 5.0f, 22, () -> BLAZE_EMBER.get()), 5, -2.2f,
      new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
  public static final RegistryObject<WailingLanceItem> WAILING_LANCE =
    ITEMS.register("wailing_lance", () -> new WailingLanceItem(
      new GearTier(2000, 9.0f, 5.0f, 22, () -> WAILING_TEAR.get()), 6, -2.6f,
      new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
  /**
   * No GearTier number here (2400, 10.0f, 7.0f, 26) is below that of any other weapon in this
   * file.
   */
  public static final RegistryObject<EffectSwordItem> WITHERED_SCYTHE =
    ITEMS.register("withered_scythe", () -> new EffectSwordItem(
      new GearTier(2400, 10.0f, 7.0f, 26, () -> WITHER_FRAGMENT.get()), 6, -2.6f,
      new Item.Properties().m_41497_(Rarity.EPIC).m_41486_(),
      EffectSwordItem.Behavior.WITHER_TOUCH));

  // ---------- 统领装备注册 ----------
  public static final RegistryObject<LordArmorItem> LORD_HELMET =
    ITEMS.register("lord_helmet", () -> new LordArmorItem(
      MonsterLordArmorMaterial.INSTANCE, ArmorItem.Type.HELMET,
      new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
  /**
   * The four lord pieces share the single MonsterLordArmorMaterial instance, so its switches on
   * ArmorItem.Type give each slot its own values.
   */
  public static final RegistryObject<LordArmorItem> LORD_CHESTPLATE =
    ITEMS.register("lord_chestplate", () -> new LordArmorItem(
      MonsterLordArmorMaterial.INSTANCE, ArmorItem.Type.CHESTPLATE,
      new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
  public static final RegistryObject<LordArmorItem> LORD_LEGGINGS =
    ITEMS.register("lord_leggings", () -> new LordArmorItem(
      MonsterLordArmorMaterial.INSTANCE, ArmorItem.Type.LEGGINGS,
      new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
  public static final RegistryObject<LordArmorItem> LORD_BOOTS =
    ITEMS.register("lord_boots", () -> new LordArmorItem(
      MonsterLordArmorMaterial.INSTANCE, ArmorItem.Type.BOOTS,
      new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

  // ---------- 副名套装注册 ----------
  public static final RegistryObject<SetArmorItem> BONE_HELMET =
    ITEMS.register("bone_helmet", () -> new SetArmorItem(BONE_MATERIAL, ArmorItem.Type.HELMET, rareProps(), "bone"));
  /**
   * The last argument becomes the SetArmorItem set id, so "bone" yields the tooltip key
   * tooltip.monster_gear.set.bone.
   */
  public static final RegistryObject<SetArmorItem> BONE_CHESTPLATE =
    ITEMS.register("bone_chestplate", () -> new SetArmorItem(BONE_MATERIAL, ArmorItem.Type.CHESTPLATE, rareProps(), "bone"));
  public static final RegistryObject<SetArmorItem> BONE_LEGGINGS =
    ITEMS.register("bone_leggings", () -> new SetArmorItem(BONE_MATERIAL, ArmorItem.Type.LEGGINGS, rareProps(), "bone"));
  public static final RegistryObject<SetArmorItem> BONE_BOOTS =
    ITEMS.register("bone_boots", () -> new SetArmorItem(BONE_MATERIAL, ArmorItem.Type.BOOTS, rareProps(), "bone"));
  /**
   * rareProps() returns a new Properties on each call, so the m_41486_() chained here stays on the
   * blaze pieces and never reaches the bone pieces.
   */
  public static final RegistryObject<SetArmorItem> BLAZE_HELMET =
    ITEMS.register("blaze_helmet", () -> new SetArmorItem(BLAZE_MATERIAL, ArmorItem.Type.HELMET, rareProps().m_41486_(), "blaze"));
  public static final RegistryObject<SetArmorItem> BLAZE_CHESTPLATE =
    ITEMS.register("blaze_chestplate", () -> new SetArmorItem(BLAZE_MATERIAL, ArmorItem.Type.CHESTPLATE, rareProps().m_41486_(), "blaze"));
  public static final RegistryObject<SetArmorItem> BLAZE_LEGGINGS =
    ITEMS.register("blaze_leggings", () -> new SetArmorItem(BLAZE_MATERIAL, ArmorItem.Type.LEGGINGS, rareProps().m_41486_(), "blaze"));
  public static final RegistryObject<SetArmorItem> BLAZE_BOOTS =
    ITEMS.register("blaze_boots", () -> new SetArmorItem(BLAZE_MATERIAL, ArmorItem.Type.BOOTS, rareProps().m_41486_(), "blaze"));
  /**
   * The void pieces use epicProps(), which gives the same rarity and chain that the weapons spell
   * out inline.
   */
  public static final RegistryObject<SetArmorItem> VOID_HELMET =
    ITEMS.register("void_helmet", () -> new SetArmorItem(VOID_MATERIAL, ArmorItem.Type.HELMET, epicProps(), "void"));
  public static final RegistryObject<SetArmorItem> VOID_CHESTPLATE =
    ITEMS.register("void_chestplate", () -> new SetArmorItem(VOID_MATERIAL, ArmorItem.Type.CHESTPLATE, epicProps(), "void"));
  public static final RegistryObject<SetArmorItem> VOID_LEGGINGS =
    ITEMS.register("void_leggings", () -> new SetArmorItem(VOID_MATERIAL, ArmorItem.Type.LEGGINGS, epicProps(), "void"));
  public static final RegistryObject<SetArmorItem> VOID_BOOTS =
    ITEMS.register("void_boots", () -> new SetArmorItem(VOID_MATERIAL, ArmorItem.Type.BOOTS, epicProps(), "void"));

  // ---------- 幻翼鞘翅 ----------
  public static final RegistryObject<PhantomWingsItem> PHANTOM_WINGS =
    ITEMS.register("phantom_wings", () -> new PhantomWingsItem(epicProps().m_41503_(900)));

  // ---------- 补药注册 ----------
  public static final RegistryObject<ElixirItem> HUNTER_ELIXIR =
    ITEMS.register("hunter_elixir", () -> new ElixirItem(
      new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE),
      () -> new MobEffectInstance[] {
        new MobEffectInstance(ModEffects.HUNTER_MARK.get(), 20 * 60 * 8, 0),
        new MobEffectInstance(MobEffects.f_19611_, 20 * 60 * 8, 0),
        new MobEffectInstance(MobEffects.f_19598_, 20 * 60 * 8, 0)
      }));
  public static final RegistryObject<ElixirItem> WARD_ELIXIR =
    ITEMS.register("ward_elixir", () -> new ElixirItem(
      new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE),
      () -> new MobEffectInstance[] {
        new MobEffectInstance(ModEffects.MONSTER_WARD.get(), 20 * 60 * 8, 1),
        new MobEffectInstance(MobEffects.f_19606_, 20 * 60 * 4, 1),
        new MobEffectInstance(MobEffects.f_19605_, 20 * 60, 0)
      }));
  public static final RegistryObject<ElixirItem> BLAZE_ELIXIR =
    ITEMS.register("blaze_elixir", () -> new ElixirItem(
      new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON),
      () -> new MobEffectInstance[] {
        new MobEffectInstance(MobEffects.f_19607_, 20 * 60 * 8, 0),
        new MobEffectInstance(MobEffects.f_19600_, 20 * 60 * 4, 1)
      }));
  /**
   * Here 20*60*6 = 7200 ticks is six minutes, and amplifier 2 is level III.
   */
  public static final RegistryObject<ElixirItem> PHANTOM_ELIXIR =
    ITEMS.register("phantom_elixir", () -> new ElixirItem(
      new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON),
      () -> new MobEffectInstance[] {
        new MobEffectInstance(MobEffects.f_19591_, 20 * 60 * 6, 0),
        new MobEffectInstance(MobEffects.f_19603_, 20 * 60 * 6, 2),
        new MobEffectInstance(MobEffects.f_19596_, 20 * 60 * 6, 0)
      }));

  /**
   * Adds 40 stacks in the written order: 11 materials, 8 weapons, 12 set pieces, 4 lord pieces,
   * the wings and 4 elixirs. This order differs from the declaration order; for example,
   * VOID_SHARD follows PHANTOM_ESSENCE, and the set pieces come before the lord pieces. A new item
   * shows in the tab only once a line for it is added here.
   */
  @SuppressWarnings("null")
  public static void addToTab(net.minecraft.world.item.CreativeModeTab.Output output) {
    output.m_246342_(new ItemStack(ZOMBIE_ICHOR.get()));
    output.m_246342_(new ItemStack(BONE_FRAGMENT.get()));
    output.m_246342_(new ItemStack(GUNPOWDER_CRYSTAL.get()));
    output.m_246342_(new ItemStack(SPIDER_GLAND.get()));
    output.m_246342_(new ItemStack(BLAZE_EMBER.get()));
    output.m_246342_(new ItemStack(SLIME_CORE.get()));
    output.m_246342_(new ItemStack(PHANTOM_ESSENCE.get()));
    output.m_246342_(new ItemStack(VOID_SHARD.get()));
    output.m_246342_(new ItemStack(WAILING_TEAR.get()));
    output.m_246342_(new ItemStack(WITHER_FRAGMENT.get()));
    output.m_246342_(new ItemStack(MONSTER_ICHOR.get()));
    output.m_246342_(new ItemStack(ROTTEN_REAVER.get()));
    output.m_246342_(new ItemStack(BONE_REAPER.get()));
    output.m_246342_(new ItemStack(BLAST_CLEAVER.get()));
    output.m_246342_(new ItemStack(VENOM_FANG.get()));
    output.m_246342_(new ItemStack(BLAZE_STAFF.get()));
    output.m_246342_(new ItemStack(VOID_WALKER.get()));
    output.m_246342_(new ItemStack(WAILING_LANCE.get()));
    output.m_246342_(new ItemStack(WITHERED_SCYTHE.get()));
    output.m_246342_(new ItemStack(BONE_HELMET.get()));
    output.m_246342_(new ItemStack(BONE_CHESTPLATE.get()));
    output.m_246342_(new ItemStack(BONE_LEGGINGS.get()));
    output.m_246342_(new ItemStack(BONE_BOOTS.get()));
    output.m_246342_(new ItemStack(BLAZE_HELMET.get()));
    output.m_246342_(new ItemStack(BLAZE_CHESTPLATE.get()));
    output.m_246342_(new ItemStack(BLAZE_LEGGINGS.get()));
    output.m_246342_(new ItemStack(BLAZE_BOOTS.get()));
    output.m_246342_(new ItemStack(VOID_HELMET.get()));
    output.m_246342_(new ItemStack(VOID_CHESTPLATE.get()));
    output.m_246342_(new ItemStack(VOID_LEGGINGS.get()));
    output.m_246342_(new ItemStack(VOID_BOOTS.get()));
    output.m_246342_(new ItemStack(LORD_HELMET.get()));
    output.m_246342_(new ItemStack(LORD_CHESTPLATE.get()));
    output.m_246342_(new ItemStack(LORD_LEGGINGS.get()));
    output.m_246342_(new ItemStack(LORD_BOOTS.get()));
    output.m_246342_(new ItemStack(PHANTOM_WINGS.get()));
    output.m_246342_(new ItemStack(HUNTER_ELIXIR.get()));
    output.m_246342_(new ItemStack(WARD_ELIXIR.get()));
    output.m_246342_(new ItemStack(BLAZE_ELIXIR.get()));
    output.m_246342_(new ItemStack(PHANTOM_ELIXIR.get()));
  }

  /**
   * Registers a MaterialItem under the given id. The returned RegistryObject stays empty until
   * ITEMS fires.
   */
  private static RegistryObject<Item> material(String name, Rarity rarity) {
    return ITEMS.register(name, () -> new MaterialItem(new Item.Properties().m_41497_(rarity)));
  }

  /**
   * Returns a new Properties each time, so callers may chain onto it without affecting other
   * items.
   */
  private static Item.Properties epicProps() {
    return new Item.Properties().m_41497_(Rarity.EPIC).m_41486_();
  }

  /**
   * Sets only RARE rarity; callers such as the blaze pieces chain more calls onto the new object.
   */
  private static Item.Properties rareProps() {
    return new Item.Properties().m_41497_(Rarity.RARE);
  }

  /**
   * Private, so the class only holds static fields.
   */
  private ModItems() {}
}
