/*
 * Runs a crafting table block entity that pairs a 3x3 grid with a stored stardust pool of up to 16
 * units. On the server, each tick refills the pool from a flask in the fuel slot. It then rebuilds
 * a preview in the result slot by matching the grid against fixed patterns, unordered three-item
 * sets and simple conversions, and most of these need a minimum pool. Taking the preview through
 * takeCraftResult matches the grid again, consumes one item per used input, deducts that recipe's
 * dust and clears the slot. Items from other mods are looked up once when the class loads and come
 * back as null when absent. Dust, glow and two timer fields reach the menu through a four-value
 * data block and reach disk and clients through named tag entries.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModList;

/**
 * Container slots 0–8 form the grid, read row by row so that a cell's slot is row*3+col. Slot 9
 * takes flasks, slot 10 collects what spent flasks leave behind, and slot 11 shows the preview.
 * The same object is also its own menu provider and a stardust receiver.
 */
public class StarInfusionTableBlockEntity extends BaseContainerBlockEntity implements MenuProvider, StardustStorage {
    public static final int INPUT_START = 0;
    /**
     * INPUT_END is exclusive, so grid slots are those below 9; the grid loops in this class use
     * the literal bound 9 with the same meaning.
     */
    public static final int INPUT_END = 9;
    public static final int FUEL_SLOT = 9;
    public static final int BYPRODUCT_SLOT = 10;
    public static final int RESULT_SLOT = 11;
    /**
     * Hard cap for the pool: receiveStardust, flask refills, starshot hits, the data setter and
     * loading all clamp to it or stop at it.
     */
    public static final int DUST_CAPACITY = 16;

    /**
     * Twelve slots, each starting as the empty stack, so slot reads never see null.
     */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(12, ItemStack.f_41583_);
    /**
     * Exposes the four int fields to the menu in the order dust, progress, processingTime,
     * glowTicks. The overrides read and write the fields themselves, so the values live in this
     * entity rather than in the base class.
     */
    private final ContainerData data = new SimpleContainerData(4) {
        // Indices outside 0–3 read as 0 instead of throwing.
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> dust;
                case 1 -> progress;
                case 2 -> processingTime;
                case 3 -> glowTicks;
                default -> 0;
            };
        }

        // Writes arriving through the menu are clamped: dust into 0–16 and the rest to
        // non-negative. For example, 20 at index 0 stores 16, and −3 at index 2 stores 0. Unknown
        // indices are ignored.
        @Override
        public void m_8050_(int index, int value) {
            switch (index) {
                case 0 -> dust = Math.max(0, Math.min(DUST_CAPACITY, value));
                case 1 -> progress = Math.max(0, value);
                case 2 -> processingTime = Math.max(0, value);
                case 3 -> glowTicks = Math.max(0, value);
                default -> {
                }
            }
        }
    };
    /**
     * Current pool, kept within 0 to DUST_CAPACITY; craftingResult compares against it and
     * takeCraftResult deducts from it.
     */
    private int dust;
    /**
     * Exposed as menu index 1 and saved under its own key; no method shown here changes it after
     * loading.
     */
    private int progress;
    /**
     * Forced to 1 on every server tick and exposed as menu index 2.
     */
    private int processingTime;
    /**
     * Remaining ticks of the glow effect. Transfers and starshot hits raise it to at least 80, and
     * tick counts it down on both sides independently.
     */
    private int glowTicks;

    /**
     * Codes that patternCodeOf assigns to grid items and that the pattern arrays compare against;
     * 0 is reserved for an empty cell and for items not allowed in the grid. Codes 20, 21 and
     * 40–42 appear in no pattern, but any nonzero code still makes an item an allowed grid input.
     */
    private static final int CODE_INGOT = 1;
    private static final int CODE_GLASS = 3;
    private static final int CODE_DIAMOND = 4;
    private static final int CODE_NIGHTGLOW_BUCKET = 5;
    private static final int CODE_STICK = 6;
    private static final int CODE_NIGHTGLOW_BOTTLE = 7;
    private static final int CODE_GLASS_PANE = 2;
    private static final int CODE_FEATHER = 11;
    private static final int CODE_NIMBUS = 12;
    private static final int CODE_AIR_RUNE = 13;
    private static final int CODE_STRING = 14;
    private static final int CODE_DODGE_RING = 15;
    private static final int CODE_STARDUST_FLASK = 16;
    private static final int CODE_IRONWOOD_INGOT = 20;
    private static final int CODE_STEELEAF_INGOT = 21;
    private static final int CODE_STAR_STEELEAF_INGOT = 22;
    private static final int CODE_AE_IRON_GLOVES = 40;
    private static final int CODE_AE_IRON_PENDANT = 41;
    private static final int CODE_AE_IRON_RING = 42;

    /**
     * Pool thresholds for the amulet and ring recipes, checked by craftingResult and
     * resultDustCost and deducted by takeCraftResult.
     */
    public static final int NEBULA_DUST_COST = 8;
    public static final int FLASH_RING_DUST_COST = 8;

    public StarInfusionTableBlockEntity(BlockPos pos, BlockState state) {
        super(StardustBlockEntities.STAR_INFUSION_TABLE.get(), pos, state);
    }

    /**
     * Every slot is dropped, including the fuel and byproduct slots, but not the craft that the
     * result slot only previews. Each stack is dropped as a copy.
     */
    public static void dropContents(Level level, BlockPos pos, StarInfusionTableBlockEntity table) {
        for (ItemStack stack : table.items) {
            // The comparison is by reference: only the exact stack object held in slot 11 is
            // skipped, and only when it is one of the table's own outputs. An unrelated item
            // sitting in the result slot is therefore still dropped.
            if (!stack.m_41619_() && !(stack == table.items.get(RESULT_SLOT) && table.isKnownResult(stack))) {
                Block.m_49840_(level, pos, stack.m_41777_());
            }
        }
    }

    /**
     * Runs on both sides. The client only animates the glow. The server counts the glow down,
     * tries one flask refill and rebuilds the preview. Because refreshResult marks the entity
     * changed unconditionally, every server tick leaves it dirty.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, StarInfusionTableBlockEntity table) {
        if (level.f_46443_) {
            if (table.glowTicks > 0) {
                table.glowTicks--;
                // About three ticks in four spawn particles while glow remains, so a fresh 80-tick
                // glow gives roughly 60 bursts.
                if (level.m_213780_().m_188501_() < 0.75F) {
                    StardustEffects.spawnVertexGlow(level, pos);
                }
            }
            return;
        }
        if (table.glowTicks > 0) {
            table.glowTicks--;
        }
        if (table.tryFillFromFlask()) {
            table.m_6596_();
        }
        // The preview is rebuilt after the refill, so a recipe that the added dust makes
        // affordable shows up in the same tick.
        table.processingTime = 1;
        table.refreshResult();
    }

    @Override
    protected Component m_6820_() {
        return Component.m_237115_("container.stardust.star_infusion_table");
    }

    @Override
    protected AbstractContainerMenu m_6555_(int id, Inventory inventory) {
        // The menu receives this entity as its container plus the shared data block, so its slot
        // and field traffic goes through the overrides below.
        return new StarInfusionTableMenu(id, inventory, this, this.data);
    }

    public ContainerData data() {
        return this.data;
    }

    public int dust() {
        return this.dust;
    }

    @Override
    public int stardustStored() {
        return this.dust;
    }

    @Override
    public int receiveStardust(int amount) {
        int accepted = Math.min(Math.max(0, amount), DUST_CAPACITY - this.dust);
        if (accepted <= 0) {
            return 0;
        }
        this.dust += accepted;
        this.m_6596_();
        return accepted;
    }

    @Override
    public void onStardustTransfer() {
        this.glowTicks = Math.max(this.glowTicks, 80);
        this.m_6596_();
        if (this.f_58857_ != null) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
            StardustEffects.playTransfer(this.f_58857_, this.f_58858_);
        }
    }

    public void onStarshotHit(boolean enhanced) {
        // Only the server rolls, and a full pool ignores hits without using the random source.
        if (this.f_58857_ == null || this.f_58857_.f_46443_ || this.dust >= DUST_CAPACITY) {
            return;
        }
        // A hit succeeds with 25% chance, or 40% when enhanced. A success adds exactly one unit,
        // so with the full-pool guard the cap of 16 cannot be passed.
        float chance = enhanced ? 0.40F : 0.25F;
        if (this.f_58857_.m_213780_().m_188501_() >= chance) {
            return;
        }
        this.dust++;
        this.glowTicks = Math.max(this.glowTicks, 80);
        this.m_6596_();
        this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
    }

    // A flask adds 8 dust, so it is only used while the whole amount still fits.
    private boolean tryFillFromFlask() {
        // Eight stored plus 8 from the flask lands exactly on 16, while nine would overflow, so 9
        // is the cut-off. Only one flask is used per call, even from a larger stack.
        if (this.dust >= 9 || this.items.get(FUEL_SLOT).m_41619_()
                || !this.items.get(FUEL_SLOT).m_150930_(StardustItems.STARDUST_FLASK.get())) {
            return false;
        }
        // The byproduct slot must have room before the flask shrinks; otherwise the flask would be
        // used up with nothing returned.
        if (!this.canOutputByproduct()) {
            return false;
        }
        this.items.get(FUEL_SLOT).m_41774_(1);
        if (this.items.get(BYPRODUCT_SLOT).m_41619_()) {
            this.items.set(BYPRODUCT_SLOT, new ItemStack(Items.f_42590_));
        } else {
            this.items.get(BYPRODUCT_SLOT).m_41769_(1);
        }
        this.dust = Math.min(DUST_CAPACITY, this.dust + 8);
        return true;
    }

    /**
     * There is room when the slot is empty, or when it holds the same item with fewer than 64 in
     * the stack. The limit is the fixed number 64, not the item's own maximum.
     */
    private boolean canOutputByproduct() {
        ItemStack output = this.items.get(BYPRODUCT_SLOT);
        return output.m_41619_() || output.m_150930_(Items.f_42590_) && output.m_41613_() < 64;
    }

    /**
     * Replaces the preview only when slot 11 is empty or holds one of the table's outputs, so any
     * other item placed there is left alone. When the grid no longer matches or the pool is short,
     * the slot becomes the empty stack, which is how an unaffordable recipe vanishes from view.
     */
    public void refreshResult() {
        ItemStack result = this.craftingResult();
        ItemStack current = this.items.get(RESULT_SLOT);
        if (current.m_41619_() || this.isKnownResult(current)) {
            this.items.set(RESULT_SLOT, result);
        }
        this.m_6596_();
    }

    /**
     * Covers every output craftingResult can produce; a compat entry counts only when its holder
     * is present. It is how dropping, refreshing and removal tell a preview apart from a real item
     * in slot 11.
     */
    private boolean isKnownResult(ItemStack stack) {
        return stack.m_150930_(StardustItems.STAR_IRON_SWORD.get())
                || stack.m_150930_(StardustItems.STAR_IRON_PICKAXE.get())
                || stack.m_150930_(StardustItems.STAR_IRON_AXE.get())
                || stack.m_150930_(StardustItems.STAR_IRON_SHOVEL.get())
                || stack.m_150930_(StardustItems.STAR_IRON_HOE.get())
                || stack.m_150930_(StardustItems.STAR_IRON_BLOCK.get())
                || stack.m_150930_(StardustItems.STAR_IRON_INGOT.get())
                || stack.m_150930_(StardustItems.STAR_WOOD.get())
                || stack.m_150930_(StardustItems.STAR_WOOD_PLANKS.get())
                || stack.m_150930_(StardustItems.STAR_WOOD_STICK.get())
                || stack.m_150930_(StardustItems.ASCENSION_PLATFORM.get())
                || stack.m_150930_(StardustItems.MIRROR_STAR_BASIN.get())
                || stack.m_150930_(StardustItems.NEBULA_AMULET.get())
                || stack.m_150930_(StardustItems.FLASH_STAR_RING.get())
                || stack.m_150930_(StardustItems.STAR_LAMP.get())
                || stack.m_150930_(StardustItems.STAR_BOND_THREAD.get())
                || (StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_INGOT != null && stack.m_150930_(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_INGOT.get()))
                || (StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_SWORD != null && stack.m_150930_(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_SWORD.get()))
                || (StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_PICKAXE != null && stack.m_150930_(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_PICKAXE.get()))
                || (StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_AXE != null && stack.m_150930_(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_AXE.get()))
                || (StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_SHOVEL != null && stack.m_150930_(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_SHOVEL.get()))
                || (StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_HOE != null && stack.m_150930_(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_HOE.get()))
                || (StardustAetherCompat.STAR_IRON_GLOVES != null && stack.m_150930_(StardustAetherCompat.STAR_IRON_GLOVES.get()))
                || (StardustAetherCompat.STAR_IRON_PENDANT != null && stack.m_150930_(StardustAetherCompat.STAR_IRON_PENDANT.get()))
                || (StardustAetherCompat.STAR_IRON_RING != null && stack.m_150930_(StardustAetherCompat.STAR_IRON_RING.get()));
    }

    /**
     * Checks recipes in a fixed order and returns a new stack on each call. A matched recipe whose
     * dust threshold is not met returns empty and stops the search rather than falling through.
     * Because every pattern also requires its empty cells to be empty, two different patterns
     * never match the same grid.
     */
    private ItemStack craftingResult() {
        // Upgrading a lone accessory stack costs more than building the accessory from ingots: 4
        // against 2 for gloves, 2 against 1 for the pendant, and 8 against 4 for the ring.
        if (this.matchesStarIronGlovesUpgrade()) {
            return this.dust >= STAR_IRON_GLOVES_UPGRADE_DUST_COST ? new ItemStack(StardustAetherCompat.STAR_IRON_GLOVES.get()) : ItemStack.f_41583_;
        }
        if (this.matchesStarIronGlovesShape()) {
            return this.dust >= STAR_IRON_GLOVES_DUST_COST ? new ItemStack(StardustAetherCompat.STAR_IRON_GLOVES.get()) : ItemStack.f_41583_;
        }
        if (this.matchesStarIronPendantUpgrade()) {
            return this.dust >= STAR_IRON_PENDANT_UPGRADE_DUST_COST ? new ItemStack(StardustAetherCompat.STAR_IRON_PENDANT.get()) : ItemStack.f_41583_;
        }
        if (this.matchesStarIronPendantShape()) {
            return this.dust >= STAR_IRON_PENDANT_DUST_COST ? new ItemStack(StardustAetherCompat.STAR_IRON_PENDANT.get()) : ItemStack.f_41583_;
        }
        if (this.matchesStarIronRingUpgrade()) {
            return this.dust >= STAR_IRON_RING_UPGRADE_DUST_COST ? new ItemStack(StardustAetherCompat.STAR_IRON_RING.get()) : ItemStack.f_41583_;
        }
        if (this.matchesStarIronRingShape()) {
            return this.dust >= STAR_IRON_RING_DUST_COST ? new ItemStack(StardustAetherCompat.STAR_IRON_RING.get()) : ItemStack.f_41583_;
        }
        if (this.matchesStarBondThreadRecipe()) {
            return this.dust >= STAR_BOND_DUST_COST ? new ItemStack(StardustItems.STAR_BOND_THREAD.get()) : ItemStack.f_41583_;
        }
        if (this.matchesPlatformRecipe()) {
            // The platform, the five plain tools and the lamp only need a pool of at least 1,
            // which is also what takeCraftResult deducts for them.
            return this.dust >= 1 ? new ItemStack(StardustItems.ASCENSION_PLATFORM.get()) : ItemStack.f_41583_;
        }
        if (this.matchesNebulaRecipe()) {
            return this.dust >= NEBULA_DUST_COST ? new ItemStack(StardustItems.NEBULA_AMULET.get()) : ItemStack.f_41583_;
        }
        if (this.matchesFlashRingRecipe()) {
            return this.dust >= FLASH_RING_DUST_COST ? new ItemStack(StardustItems.FLASH_STAR_RING.get()) : ItemStack.f_41583_;
        }
        if (this.matchesSwordRecipe()) {
            return this.dust >= 1 ? new ItemStack(StardustItems.STAR_IRON_SWORD.get()) : ItemStack.f_41583_;
        }
        if (this.matchesPickaxeRecipe()) {
            return this.dust >= 1 ? new ItemStack(StardustItems.STAR_IRON_PICKAXE.get()) : ItemStack.f_41583_;
        }
        if (this.matchesAxeRecipe()) {
            return this.dust >= 1 ? new ItemStack(StardustItems.STAR_IRON_AXE.get()) : ItemStack.f_41583_;
        }
        if (this.matchesShovelRecipe()) {
            return this.dust >= 1 ? new ItemStack(StardustItems.STAR_IRON_SHOVEL.get()) : ItemStack.f_41583_;
        }
        if (this.matchesHoeRecipe()) {
            return this.dust >= 1 ? new ItemStack(StardustItems.STAR_IRON_HOE.get()) : ItemStack.f_41583_;
        }
        if (this.matchesStarLampRecipe()) {
            return this.dust >= 1 ? new ItemStack(StardustItems.STAR_LAMP.get()) : ItemStack.f_41583_;
        }
        // The basin is the only patterned recipe with no dust threshold, and takeCraftResult
        // charges nothing for it.
        if (this.matchesBasinRecipe()) {
            return new ItemStack(StardustItems.MIRROR_STAR_BASIN.get());
        }
        // Can match only when all three ingots resolved, because matchesUnorderedThree rejects
        // null items.
        if (this.matchesSteeleafIngotRecipe()) {
            return this.dust >= STEELEAF_INGOT_DUST_COST
                    ? new ItemStack(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_INGOT.get())
                    : ItemStack.f_41583_;
        }
        // The cost depends on the route. Building the sword from star-steeleaf ingots in the
        // pattern costs 2, while merging three existing swords costs 4. Either way, two
        // enchantments are applied, at level 1 and level 2.
        if (this.matchesStarSteeleafSword()) {
            return this.dust >= this.starSteeleafSwordCost()
                    ? starSteeleafTool(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_SWORD.get(),
                            Enchantments.f_44980_, 1, Enchantments.f_44982_, 2)
                    : ItemStack.f_41583_;
        }
        if (this.matchesStarSteeleafPickaxe()) {
            return this.dust >= this.starSteeleafPickaxeCost()
                    ? starSteeleafTool(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_PICKAXE.get(),
                            Enchantments.f_44984_, 1, Enchantments.f_44987_, 2)
                    : ItemStack.f_41583_;
        }
        if (this.matchesStarSteeleafAxe()) {
            return this.dust >= this.starSteeleafAxeCost()
                    ? starSteeleafTool(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_AXE.get(),
                            Enchantments.f_44987_, 1, Enchantments.f_44984_, 2)
                    : ItemStack.f_41583_;
        }
        if (this.matchesStarSteeleafShovel()) {
            return this.dust >= this.starSteeleafShovelCost()
                    ? starSteeleafTool(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_SHOVEL.get(),
                            Enchantments.f_44986_, 1, Enchantments.f_44984_, 2)
                    : ItemStack.f_41583_;
        }
        // The hoe gets a single enchantment at level 2, so only one pair is passed.
        if (this.matchesStarSteeleafHoe()) {
            return this.dust >= this.starSteeleafHoeCost()
                    ? starSteeleafTool(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_HOE.get(),
                            Enchantments.f_44984_, 2)
                    : ItemStack.f_41583_;
        }
        // The four conversions below charge no dust. Nine ingots filling every cell make one
        // block; a lone block stack gives nine ingots; a lone wood stack gives four planks; and
        // two vertically adjacent planks give four sticks.
        if (this.matchesNine(StardustItems.STAR_IRON_INGOT.get())) {
            return new ItemStack(StardustItems.STAR_IRON_BLOCK.get());
        }
        if (this.matchesSingle(StardustItems.STAR_IRON_BLOCK.get())) {
            return new ItemStack(StardustItems.STAR_IRON_INGOT.get(), 9);
        }
        if (this.matchesSingle(StardustItems.STAR_WOOD.get())) {
            return new ItemStack(StardustItems.STAR_WOOD_PLANKS.get(), 4);
        }
        if (this.plankPairColumn() >= 0) {
            return new ItemStack(StardustItems.STAR_WOOD_STICK.get(), 4);
        }
        return ItemStack.f_41583_;
    }

    /**
     * Resolved once at class load. Each is null when its mod is not loaded or the name is not
     * registered, and the checks below guard against null before comparing.
     */
    private static final Item BOTANIA_NIMBUS = byRegistryName("botania", "super_cloud_pendant");
    private static final Item BOTANIA_AIR_RUNE = byRegistryName("botania", "rune_air");
    private static final Item BOTANIA_DODGE_RING = byRegistryName("botania", "dodge_ring");
    private static final Item TF_IRONWOOD_INGOT = byRegistryName("twilightforest", "ironwood_ingot");
    private static final Item TF_STEELEAF_INGOT = byRegistryName("twilightforest", "steeleaf_ingot");

    private static final Item TF_IRONWOOD_SWORD = byRegistryName("twilightforest", "ironwood_sword");
    private static final Item TF_STEELEAF_SWORD = byRegistryName("twilightforest", "steeleaf_sword");
    private static final Item TF_IRONWOOD_PICKAXE = byRegistryName("twilightforest", "ironwood_pickaxe");
    private static final Item TF_STEELEAF_PICKAXE = byRegistryName("twilightforest", "steeleaf_pickaxe");
    private static final Item TF_IRONWOOD_AXE = byRegistryName("twilightforest", "ironwood_axe");
    private static final Item TF_STEELEAF_AXE = byRegistryName("twilightforest", "steeleaf_axe");
    private static final Item TF_IRONWOOD_SHOVEL = byRegistryName("twilightforest", "ironwood_shovel");
    private static final Item TF_STEELEAF_SHOVEL = byRegistryName("twilightforest", "steeleaf_shovel");
    private static final Item TF_IRONWOOD_HOE = byRegistryName("twilightforest", "ironwood_hoe");
    private static final Item TF_STEELEAF_HOE = byRegistryName("twilightforest", "steeleaf_hoe");
    private static final Item AE_IRON_GLOVES = byRegistryName("aether", "iron_gloves");
    private static final Item AE_IRON_PENDANT = byRegistryName("aether", "iron_pendant");
    private static final Item AE_IRON_RING = byRegistryName("aether", "iron_ring");

    /**
     * Patterns are read row by row, so index 4 is the centre cell; the sword's column, for
     * example, occupies cells 1, 4 and 7.
     */
    private static final int[] BASIN_PATTERN = new int[]{
            CODE_INGOT, CODE_GLASS_PANE, CODE_INGOT,
            CODE_INGOT, CODE_INGOT, CODE_INGOT,
            0, 0, 0
    };
    private static final int[] SWORD_PATTERN = new int[]{
            0, CODE_INGOT, 0,
            0, CODE_INGOT, 0,
            0, CODE_STICK, 0
    };
    private static final int[] PICKAXE_PATTERN = new int[]{
            CODE_INGOT, CODE_INGOT, CODE_INGOT,
            0, CODE_STICK, 0,
            0, CODE_STICK, 0
    };
    private static final int[] AXE_PATTERN = new int[]{
            CODE_INGOT, CODE_INGOT, 0,
            CODE_INGOT, CODE_STICK, 0,
            0, CODE_STICK, 0
    };
    private static final int[] SHOVEL_PATTERN = new int[]{
            0, CODE_INGOT, 0,
            0, CODE_STICK, 0,
            0, CODE_STICK, 0
    };
    private static final int[] HOE_PATTERN = new int[]{
            CODE_INGOT, CODE_INGOT, 0,
            0, CODE_STICK, 0,
            0, CODE_STICK, 0
    };
    private static final int[] PLATFORM_PATTERN = new int[]{
            CODE_GLASS, CODE_DIAMOND, CODE_GLASS,
            CODE_INGOT, CODE_NIGHTGLOW_BUCKET, CODE_INGOT,
            CODE_INGOT, CODE_INGOT, CODE_INGOT
    };
    private static final int[] STAR_LAMP_PATTERN = new int[]{
            CODE_INGOT, CODE_STICK, CODE_INGOT,
            CODE_STICK, CODE_NIGHTGLOW_BOTTLE, CODE_STICK,
            CODE_INGOT, CODE_STICK, CODE_INGOT
    };
    private static final int[] NEBULA_PATTERN = new int[]{
            0, CODE_INGOT, 0,
            CODE_FEATHER, CODE_NIMBUS, CODE_FEATHER,
            0, CODE_AIR_RUNE, 0
    };
    private static final int[] FLASH_RING_PATTERN = new int[]{
            0, CODE_STRING, 0,
            CODE_INGOT, CODE_DODGE_RING, CODE_AIR_RUNE,
            0, CODE_STRING, 0
    };
    /**
     * The thread needs 9, one more than a single flask adds, while the pattern itself also uses
     * two flasks as ingredients.
     */
    public static final int STAR_BOND_DUST_COST = 9;
    private static final int[] STAR_BOND_THREAD_PATTERN = new int[]{
            0, CODE_DIAMOND, 0,
            CODE_STARDUST_FLASK, CODE_STRING, CODE_STARDUST_FLASK,
            CODE_INGOT, CODE_INGOT, CODE_INGOT
    };

    /**
     * The plain group is charged when merging three existing tools, and the INGOT group when
     * building from star-steeleaf ingots in a pattern; the cost helpers below pick between the
     * two.
     */
    public static final int STEELEAF_INGOT_DUST_COST = 1;
    public static final int STAR_STEELEAF_SWORD_DUST_COST = 4;
    public static final int STAR_STEELEAF_PICKAXE_DUST_COST = 6;
    public static final int STAR_STEELEAF_AXE_DUST_COST = 6;
    public static final int STAR_STEELEAF_SHOVEL_DUST_COST = 2;
    public static final int STAR_STEELEAF_HOE_DUST_COST = 4;
    public static final int STAR_STEELEAF_SWORD_INGOT_DUST_COST = 2;
    public static final int STAR_STEELEAF_PICKAXE_INGOT_DUST_COST = 3;
    public static final int STAR_STEELEAF_AXE_INGOT_DUST_COST = 3;
    public static final int STAR_STEELEAF_SHOVEL_INGOT_DUST_COST = 1;
    public static final int STAR_STEELEAF_HOE_INGOT_DUST_COST = 2;

    private static final int[] STAR_STEELEAF_SWORD_PATTERN = new int[]{
            0, CODE_STAR_STEELEAF_INGOT, 0,
            0, CODE_STAR_STEELEAF_INGOT, 0,
            0, CODE_STICK, 0
    };
    private static final int[] STAR_STEELEAF_PICKAXE_PATTERN = new int[]{
            CODE_STAR_STEELEAF_INGOT, CODE_STAR_STEELEAF_INGOT, CODE_STAR_STEELEAF_INGOT,
            0, CODE_STICK, 0,
            0, CODE_STICK, 0
    };
    private static final int[] STAR_STEELEAF_AXE_PATTERN = new int[]{
            CODE_STAR_STEELEAF_INGOT, CODE_STAR_STEELEAF_INGOT, 0,
            CODE_STAR_STEELEAF_INGOT, CODE_STICK, 0,
            0, CODE_STICK, 0
    };
    private static final int[] STAR_STEELEAF_SHOVEL_PATTERN = new int[]{
            0, CODE_STAR_STEELEAF_INGOT, 0,
            0, CODE_STICK, 0,
            0, CODE_STICK, 0
    };
    private static final int[] STAR_STEELEAF_HOE_PATTERN = new int[]{
            CODE_STAR_STEELEAF_INGOT, CODE_STAR_STEELEAF_INGOT, 0,
            0, CODE_STICK, 0,
            0, CODE_STICK, 0
    };

    public static final int STAR_IRON_GLOVES_UPGRADE_DUST_COST = 4;
    public static final int STAR_IRON_PENDANT_UPGRADE_DUST_COST = 2;
    public static final int STAR_IRON_RING_UPGRADE_DUST_COST = 8;
    public static final int STAR_IRON_GLOVES_DUST_COST = 2;
    public static final int STAR_IRON_PENDANT_DUST_COST = 1;
    public static final int STAR_IRON_RING_DUST_COST = 4;
    /**
     * Gloves need just two ingots in the top corners, with every other cell empty.
     */
    private static final int[] STAR_IRON_GLOVES_PATTERN = new int[]{
            CODE_INGOT, 0, CODE_INGOT,
            0, 0, 0,
            0, 0, 0
    };
    private static final int[] STAR_IRON_PENDANT_PATTERN = new int[]{
            CODE_STRING, CODE_STRING, CODE_STRING,
            CODE_STRING, 0, CODE_STRING,
            0, CODE_INGOT, 0
    };
    private static final int[] STAR_IRON_RING_PATTERN = new int[]{
            0, CODE_INGOT, 0,
            CODE_INGOT, 0, CODE_INGOT,
            0, CODE_INGOT, 0
    };

    // Pattern entries are codes from patternCodeOf; 0 requires an empty slot.
    private boolean matchesPattern(int[] pattern) {
        // Only item identity is compared, not stack size, so a cell holding 64 ingots still
        // matches; each craft then takes one from every used cell.
        for (int i = 0; i < 9; i++) {
            ItemStack stack = this.items.get(i);
            if (pattern[i] == 0) {
                if (!stack.m_41619_()) {
                    return false;
                }
            } else if (stack.m_41619_() || patternCodeOf(stack) != pattern[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Public form of the grid-input test; slot validation below applies the same three checks to
     * slots 0–8.
     */
    public static boolean isAllowedInput(ItemStack stack) {
        return patternCodeOf(stack) != 0 || isTfTool(stack) || isStarTool(stack);
    }

    /**
     * Existing tools from another mod are allowed into the grid only so that the merge recipes can
     * use them; none of them has a pattern code.
     */
    private static boolean isTfTool(ItemStack stack) {
        return (TF_IRONWOOD_SWORD != null && stack.m_150930_(TF_IRONWOOD_SWORD))
                || (TF_STEELEAF_SWORD != null && stack.m_150930_(TF_STEELEAF_SWORD))
                || (TF_IRONWOOD_PICKAXE != null && stack.m_150930_(TF_IRONWOOD_PICKAXE))
                || (TF_STEELEAF_PICKAXE != null && stack.m_150930_(TF_STEELEAF_PICKAXE))
                || (TF_IRONWOOD_AXE != null && stack.m_150930_(TF_IRONWOOD_AXE))
                || (TF_STEELEAF_AXE != null && stack.m_150930_(TF_STEELEAF_AXE))
                || (TF_IRONWOOD_SHOVEL != null && stack.m_150930_(TF_IRONWOOD_SHOVEL))
                || (TF_STEELEAF_SHOVEL != null && stack.m_150930_(TF_STEELEAF_SHOVEL))
                || (TF_IRONWOOD_HOE != null && stack.m_150930_(TF_IRONWOOD_HOE))
                || (TF_STEELEAF_HOE != null && stack.m_150930_(TF_STEELEAF_HOE));
    }

    /**
     * The table's own tools are allowed back into the grid as the third item of the merge recipes.
     */
    private static boolean isStarTool(ItemStack stack) {
        return stack.m_150930_(StardustItems.STAR_IRON_SWORD.get())
                || stack.m_150930_(StardustItems.STAR_IRON_PICKAXE.get())
                || stack.m_150930_(StardustItems.STAR_IRON_AXE.get())
                || stack.m_150930_(StardustItems.STAR_IRON_SHOVEL.get())
                || stack.m_150930_(StardustItems.STAR_IRON_HOE.get());
    }

    /**
     * The first matching check wins. An item with no entry returns 0, which fails every pattern
     * cell and marks the item as not allowed in the grid.
     */
    private static int patternCodeOf(ItemStack stack) {
        if (stack.m_150930_(StardustItems.STAR_IRON_INGOT.get())) return CODE_INGOT;
        if (stack.m_150930_(Items.f_41904_)) return CODE_GLASS;
        if (stack.m_150930_(Items.f_42027_)) return CODE_GLASS_PANE;
        if (stack.m_150930_(Items.f_42415_)) return CODE_DIAMOND;
        if (stack.m_150930_(StardustItems.NIGHTGLOW_WATER_BUCKET.get())) return CODE_NIGHTGLOW_BUCKET;
        if (stack.m_150930_(StardustItems.NIGHTGLOW_WATER_BOTTLE.get())) return CODE_NIGHTGLOW_BOTTLE;
        if (stack.m_150930_(StardustItems.STAR_WOOD_STICK.get())) return CODE_STICK;
        // These three codes are bare literals used by no pattern; they exist so that blocks, wood
        // and planks count as allowed inputs for the conversions.
        if (stack.m_150930_(StardustItems.STAR_IRON_BLOCK.get())) return 8;
        if (stack.m_150930_(StardustItems.STAR_WOOD.get())) return 9;
        if (stack.m_150930_(StardustItems.STAR_WOOD_PLANKS.get())) return 10;
        if (stack.m_150930_(Items.f_42402_)) return CODE_FEATHER;
        if (stack.m_150930_(Items.f_42401_)) return CODE_STRING;
        if (stack.m_150930_(StardustItems.STARDUST_FLASK.get())) return CODE_STARDUST_FLASK;
        if (BOTANIA_NIMBUS != null && stack.m_150930_(BOTANIA_NIMBUS)) return CODE_NIMBUS;
        if (BOTANIA_AIR_RUNE != null && stack.m_150930_(BOTANIA_AIR_RUNE)) return CODE_AIR_RUNE;
        if (BOTANIA_DODGE_RING != null && stack.m_150930_(BOTANIA_DODGE_RING)) return CODE_DODGE_RING;
        if (TF_IRONWOOD_INGOT != null && stack.m_150930_(TF_IRONWOOD_INGOT)) return CODE_IRONWOOD_INGOT;
        if (TF_STEELEAF_INGOT != null && stack.m_150930_(TF_STEELEAF_INGOT)) return CODE_STEELEAF_INGOT;
        if (StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_INGOT != null
                && stack.m_150930_(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_INGOT.get())) {
            return CODE_STAR_STEELEAF_INGOT;
        }
        if (AE_IRON_GLOVES != null && stack.m_150930_(AE_IRON_GLOVES)) return CODE_AE_IRON_GLOVES;
        if (AE_IRON_PENDANT != null && stack.m_150930_(AE_IRON_PENDANT)) return CODE_AE_IRON_PENDANT;
        if (AE_IRON_RING != null && stack.m_150930_(AE_IRON_RING)) return CODE_AE_IRON_RING;
        return 0;
    }

    /**
     * Gives null rather than a placeholder, so every caller can test for presence with a plain
     * null check.
     */
    private static Item byRegistryName(String namespace, String path) {
        if (!ModList.get().isLoaded(namespace)) {
            return null;
        }
        ResourceLocation location = new ResourceLocation(namespace, path);
        if (!BuiltInRegistries.f_257033_.m_7804_(location)) {
            return null;
        }
        Item item = BuiltInRegistries.f_257033_.m_7745_(location);
        // A result equal to the fallback item is treated as missing too.
        return item != null && item != Items.f_41852_ ? item : null;
    }

    private boolean matchesStarLampRecipe() {
        return this.matchesPattern(STAR_LAMP_PATTERN);
    }

    private boolean matchesBasinRecipe() {
        return this.matchesPattern(BASIN_PATTERN);
    }

    private boolean matchesSwordRecipe() {
        return this.matchesPattern(SWORD_PATTERN);
    }

    private boolean matchesPickaxeRecipe() {
        return this.matchesPattern(PICKAXE_PATTERN);
    }

    private boolean matchesAxeRecipe() {
        return this.matchesPattern(AXE_PATTERN);
    }

    private boolean matchesShovelRecipe() {
        return this.matchesPattern(SHOVEL_PATTERN);
    }

    private boolean matchesHoeRecipe() {
        return this.matchesPattern(HOE_PATTERN);
    }

    private boolean matchesPlatformRecipe() {
        return this.matchesPattern(PLATFORM_PATTERN);
    }

    private boolean matchesNebulaRecipe() {
        return this.matchesPattern(NEBULA_PATTERN);
    }

    private boolean matchesFlashRingRecipe() {
        return this.matchesPattern(FLASH_RING_PATTERN);
    }

    private boolean matchesStarBondThreadRecipe() {
        return this.matchesPattern(STAR_BOND_THREAD_PATTERN);
    }

    /**
     * The compat gloves holder serves as the gate for all three accessory recipes, pendant and
     * ring included.
     */
    private static boolean aetherAccessoriesAvailable() {
        return StardustAetherCompat.STAR_IRON_GLOVES != null;
    }

    /**
     * Returns the slot of a lone accessory stack. It gives −1 when the compat items are absent,
     * when the accessory is null, or when the grid is empty, holds another item or holds more than
     * one stack.
     */
    private int ironAccessorySlot(Item accessory) {
        return aetherAccessoriesAvailable() && accessory != null ? this.singleInputSlot(accessory) : -1;
    }

    private boolean matchesStarIronGlovesUpgrade() {
        return this.ironAccessorySlot(AE_IRON_GLOVES) >= 0;
    }

    private boolean matchesStarIronPendantUpgrade() {
        return this.ironAccessorySlot(AE_IRON_PENDANT) >= 0;
    }

    private boolean matchesStarIronRingUpgrade() {
        return this.ironAccessorySlot(AE_IRON_RING) >= 0;
    }

    /**
     * Without the compat items these shapes never match, so the grid falls through to the later
     * checks.
     */
    private boolean matchesStarIronGlovesShape() {
        return aetherAccessoriesAvailable() && this.matchesPattern(STAR_IRON_GLOVES_PATTERN);
    }

    private boolean matchesStarIronPendantShape() {
        return aetherAccessoriesAvailable() && this.matchesPattern(STAR_IRON_PENDANT_PATTERN);
    }

    private boolean matchesStarIronRingShape() {
        return aetherAccessoriesAvailable() && this.matchesPattern(STAR_IRON_RING_PATTERN);
    }

    /**
     * Any cells may hold the three ingots, as long as there is one stack of each and nothing else.
     */
    private boolean matchesSteeleafIngotRecipe() {
        return this.matchesUnorderedThree(TF_IRONWOOD_INGOT, TF_STEELEAF_INGOT, StardustItems.STAR_IRON_INGOT.get());
    }

    /**
     * The patterned route is tried first. The merge route needs exactly one stack of each of the
     * three swords, anywhere in the grid, and nothing else.
     */
    private boolean matchesStarSteeleafSword() {
        return this.matchesPattern(STAR_STEELEAF_SWORD_PATTERN)
                || this.matchesUnorderedThree(TF_IRONWOOD_SWORD, TF_STEELEAF_SWORD, StardustItems.STAR_IRON_SWORD.get());
    }

    private boolean matchesStarSteeleafPickaxe() {
        return this.matchesPattern(STAR_STEELEAF_PICKAXE_PATTERN)
                || this.matchesUnorderedThree(TF_IRONWOOD_PICKAXE, TF_STEELEAF_PICKAXE, StardustItems.STAR_IRON_PICKAXE.get());
    }

    private boolean matchesStarSteeleafAxe() {
        return this.matchesPattern(STAR_STEELEAF_AXE_PATTERN)
                || this.matchesUnorderedThree(TF_IRONWOOD_AXE, TF_STEELEAF_AXE, StardustItems.STAR_IRON_AXE.get());
    }

    private boolean matchesStarSteeleafShovel() {
        return this.matchesPattern(STAR_STEELEAF_SHOVEL_PATTERN)
                || this.matchesUnorderedThree(TF_IRONWOOD_SHOVEL, TF_STEELEAF_SHOVEL, StardustItems.STAR_IRON_SHOVEL.get());
    }

    private boolean matchesStarSteeleafHoe() {
        return this.matchesPattern(STAR_STEELEAF_HOE_PATTERN)
                || this.matchesUnorderedThree(TF_IRONWOOD_HOE, TF_STEELEAF_HOE, StardustItems.STAR_IRON_HOE.get());
    }

    /**
     * Returns the ingot cost when the grid is the pattern and the merge cost otherwise, so it is
     * only meaningful once the matching check has returned true.
     */
    private int starSteeleafSwordCost() {
        return this.matchesPattern(STAR_STEELEAF_SWORD_PATTERN) ? STAR_STEELEAF_SWORD_INGOT_DUST_COST : STAR_STEELEAF_SWORD_DUST_COST;
    }

    private int starSteeleafPickaxeCost() {
        return this.matchesPattern(STAR_STEELEAF_PICKAXE_PATTERN) ? STAR_STEELEAF_PICKAXE_INGOT_DUST_COST : STAR_STEELEAF_PICKAXE_DUST_COST;
    }

    private int starSteeleafAxeCost() {
        return this.matchesPattern(STAR_STEELEAF_AXE_PATTERN) ? STAR_STEELEAF_AXE_INGOT_DUST_COST : STAR_STEELEAF_AXE_DUST_COST;
    }

    private int starSteeleafShovelCost() {
        return this.matchesPattern(STAR_STEELEAF_SHOVEL_PATTERN) ? STAR_STEELEAF_SHOVEL_INGOT_DUST_COST : STAR_STEELEAF_SHOVEL_DUST_COST;
    }

    private int starSteeleafHoeCost() {
        return this.matchesPattern(STAR_STEELEAF_HOE_PATTERN) ? STAR_STEELEAF_HOE_INGOT_DUST_COST : STAR_STEELEAF_HOE_DUST_COST;
    }

    /**
     * Counts grid stacks by item, ignoring stack sizes and positions, and matches only with
     * exactly one stack of each item and no other non-empty stack. For example, the three items in
     * slots 0, 4 and 8 match, but a second stack of the first item makes firstCount 2 and fails.
     */
    private boolean matchesUnorderedThree(Item first, Item second, Item third) {
        // A null item, from an absent mod, leaves the recipe unmatched instead of comparing
        // against null.
        if (first == null || second == null || third == null) {
            return false;
        }
        int firstCount = 0;
        int secondCount = 0;
        int thirdCount = 0;
        int other = 0;
        for (int i = 0; i < 9; i++) {
            ItemStack stack = this.items.get(i);
            if (stack.m_41619_()) {
                continue;
            }
            if (stack.m_150930_(first)) {
                firstCount++;
            } else if (stack.m_150930_(second)) {
                secondCount++;
            } else if (stack.m_150930_(third)) {
                thirdCount++;
            } else {
                other++;
            }
        }
        return other == 0 && firstCount == 1 && secondCount == 1 && thirdCount == 1;
    }

    // Arguments alternate between an enchantment and its level.
    private static ItemStack starSteeleafTool(Item item, Object... enchantmentParts) {
        ItemStack stack = new ItemStack(item);
        // Entries are read two at a time, so the list must hold an even number of entries, each
        // enchantment followed by an Integer level.
        for (int i = 0; i < enchantmentParts.length; i += 2) {
            stack.m_41663_((Enchantment) enchantmentParts[i], (Integer) enchantmentParts[i + 1]);
        }
        return stack;
    }

    /**
     * Consumes the inputs of whichever route matched: one item from every used pattern cell, or
     * else one of each merged tool.
     */
    private void consumeStarSteeleafShape(int[] pattern, Item first, Item second, Item third) {
        if (this.matchesPattern(pattern)) {
            for (int i = 0; i < 9; i++) {
                if (pattern[i] != 0) {
                    this.items.get(i).m_41774_(1);
                }
            }
        } else {
            this.shrinkUnorderedThree(first, second, third);
        }
    }

    /**
     * True for every grid that carries a dust price: all patterned, merge and accessory recipes
     * except the basin. The four plain conversions never count.
     */
    public boolean resultRequiresDust() {
        return this.matchesSwordRecipe()
                || this.matchesPickaxeRecipe()
                || this.matchesAxeRecipe()
                || this.matchesShovelRecipe()
                || this.matchesHoeRecipe()
                || this.matchesPlatformRecipe()
                || this.matchesStarLampRecipe()
                || this.matchesNebulaRecipe()
                || this.matchesFlashRingRecipe()
                || this.matchesStarBondThreadRecipe()
                || this.matchesSteeleafIngotRecipe()
                || this.matchesStarSteeleafSword()
                || this.matchesStarSteeleafPickaxe()
                || this.matchesStarSteeleafAxe()
                || this.matchesStarSteeleafShovel()
                || this.matchesStarSteeleafHoe()
                || this.matchesStarIronGlovesUpgrade()
                || this.matchesStarIronGlovesShape()
                || this.matchesStarIronPendantUpgrade()
                || this.matchesStarIronPendantShape()
                || this.matchesStarIronRingUpgrade()
                || this.matchesStarIronRingShape();
    }

    /**
     * Returns the accessory's slot for the first upgrade that matches, checking gloves, then
     * pendant, then ring; otherwise it returns −1.
     */
    private int starIronAccessoryUpgradeSlot() {
        if (this.matchesStarIronGlovesUpgrade()) {
            return starIronSlot(AE_IRON_GLOVES);
        }
        if (this.matchesStarIronPendantUpgrade()) {
            return starIronSlot(AE_IRON_PENDANT);
        }
        if (this.matchesStarIronRingUpgrade()) {
            return starIronSlot(AE_IRON_RING);
        }
        return -1;
    }

    private int starIronSlot(Item accessory) {
        return this.ironAccessorySlot(accessory);
    }

    /**
     * Mirrors craftingResult's thresholds for the recipes with named costs. Any other
     * dust-requiring grid, such as the plain tools, platform and lamp, costs 1, and grids without
     * a price give 0. A lone gloves upgrade input, for example, returns 4.
     */
    public int resultDustCost() {
        if (this.matchesStarBondThreadRecipe()) {
            return STAR_BOND_DUST_COST;
        }
        if (this.matchesNebulaRecipe()) {
            return NEBULA_DUST_COST;
        }
        if (this.matchesFlashRingRecipe()) {
            return FLASH_RING_DUST_COST;
        }
        if (this.matchesSteeleafIngotRecipe()) {
            return STEELEAF_INGOT_DUST_COST;
        }
        if (this.matchesStarSteeleafSword()) {
            return this.starSteeleafSwordCost();
        }
        if (this.matchesStarSteeleafPickaxe()) {
            return this.starSteeleafPickaxeCost();
        }
        if (this.matchesStarSteeleafAxe()) {
            return this.starSteeleafAxeCost();
        }
        if (this.matchesStarSteeleafShovel()) {
            return this.starSteeleafShovelCost();
        }
        if (this.matchesStarSteeleafHoe()) {
            return this.starSteeleafHoeCost();
        }
        if (this.matchesStarIronGlovesUpgrade()) {
            return STAR_IRON_GLOVES_UPGRADE_DUST_COST;
        }
        if (this.matchesStarIronGlovesShape()) {
            return STAR_IRON_GLOVES_DUST_COST;
        }
        if (this.matchesStarIronPendantUpgrade()) {
            return STAR_IRON_PENDANT_UPGRADE_DUST_COST;
        }
        if (this.matchesStarIronPendantShape()) {
            return STAR_IRON_PENDANT_DUST_COST;
        }
        if (this.matchesStarIronRingUpgrade()) {
            return STAR_IRON_RING_UPGRADE_DUST_COST;
        }
        if (this.matchesStarIronRingShape()) {
            return STAR_IRON_RING_DUST_COST;
        }
        return this.resultRequiresDust() ? 1 : 0;
    }

    /**
     * True only when all nine cells hold the item, since an empty cell fails the check.
     */
    private boolean matchesNine(Item item) {
        for (int i = 0; i < 9; i++) {
            if (!this.items.get(i).m_150930_(item)) {
                return false;
            }
        }
        return true;
    }

    private boolean matchesSingle(Item item) {
        return this.singleInputSlot(item) >= 0;
    }

    /**
     * Returns the slot of the only non-empty grid stack when it is the given item, else −1; two
     * stacks of the same item also give −1, as does an empty grid.
     */
    private int singleInputSlot(Item item) {
        int found = -1;
        for (int i = 0; i < 9; i++) {
            if (this.items.get(i).m_41619_()) {
                continue;
            }
            // Stops at a first stack of another item, or at any second non-empty stack.
            if (!this.items.get(i).m_150930_(item) || found >= 0) {
                return -1;
            }
            found = i;
        }
        return found;
    }

    private int countNonEmpty() {
        int count = 0;
        for (int i = 0; i < 9; i++) {
            if (!this.items.get(i).m_41619_()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Needs exactly two non-empty grid stacks, both planks, one directly above the other, and
     * returns the upper slot. Only rows 0 and 1 can be the upper row, so results run from 0 to 5;
     * planks in slots 2 and 5, for example, return 2.
     */
    private int plankPairColumn() {
        if (this.countNonEmpty() != 2) {
            return -1;
        }
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 3; col++) {
                int first = row * 3 + col;
                int second = first + 3;
                if (this.items.get(first).m_150930_(StardustItems.STAR_WOOD_PLANKS.get())
                        && this.items.get(second).m_150930_(StardustItems.STAR_WOOD_PLANKS.get())) {
                    return first;
                }
            }
        }
        return -1;
    }

    private void shrinkUnorderedThree(Item first, Item second, Item third) {
        this.shrinkOneOf(first);
        this.shrinkOneOf(second);
        this.shrinkOneOf(third);
    }

    /**
     * Takes one item from the first grid slot holding it, scanning from slot 0; it does nothing
     * for null or for an item not present.
     */
    private void shrinkOneOf(Item item) {
        if (item == null) {
            return;
        }
        for (int i = 0; i < 9; i++) {
            if (this.items.get(i).m_150930_(item)) {
                this.items.get(i).m_41774_(1);
                return;
            }
        }
    }

    /**
     * Performs the craft whose preview is currently valid and returns the output. The match is
     * recomputed from the grid rather than read from slot 11, so a match that has become
     * unaffordable or has gone returns empty and consumes nothing. The thresholds in
     * craftingResult ensure the pool already covers the deduction made below.
     */
    public ItemStack takeCraftResult(Player player) {
        ItemStack result = this.craftingResult();
        if (result.m_41619_()) {
            return ItemStack.f_41583_;
        }
        int[] pattern = null;
        int dustCost = 0;
        // Upgrade and merge branches consume their inputs directly, while pattern branches only
        // record which pattern to consume below. Since distinct patterns cannot match the same
        // grid, the branch reached here is the recipe craftingResult chose.
        if (this.matchesStarIronGlovesUpgrade()) {
            dustCost = STAR_IRON_GLOVES_UPGRADE_DUST_COST;
            this.items.get(this.ironAccessorySlot(AE_IRON_GLOVES)).m_41774_(1);
        } else if (this.matchesStarIronGlovesShape()) {
            pattern = STAR_IRON_GLOVES_PATTERN;
            dustCost = STAR_IRON_GLOVES_DUST_COST;
        } else if (this.matchesStarIronPendantUpgrade()) {
            dustCost = STAR_IRON_PENDANT_UPGRADE_DUST_COST;
            this.items.get(this.ironAccessorySlot(AE_IRON_PENDANT)).m_41774_(1);
        } else if (this.matchesStarIronPendantShape()) {
            pattern = STAR_IRON_PENDANT_PATTERN;
            dustCost = STAR_IRON_PENDANT_DUST_COST;
        } else if (this.matchesStarIronRingUpgrade()) {
            dustCost = STAR_IRON_RING_UPGRADE_DUST_COST;
            this.items.get(this.ironAccessorySlot(AE_IRON_RING)).m_41774_(1);
        } else if (this.matchesStarIronRingShape()) {
            pattern = STAR_IRON_RING_PATTERN;
            dustCost = STAR_IRON_RING_DUST_COST;
        } else if (this.matchesPlatformRecipe()) {
            pattern = PLATFORM_PATTERN;
            dustCost = 1;
        } else if (this.matchesStarBondThreadRecipe()) {
            pattern = STAR_BOND_THREAD_PATTERN;
            dustCost = STAR_BOND_DUST_COST;
        } else if (this.matchesNebulaRecipe()) {
            pattern = NEBULA_PATTERN;
            dustCost = NEBULA_DUST_COST;
        } else if (this.matchesFlashRingRecipe()) {
            pattern = FLASH_RING_PATTERN;
            dustCost = FLASH_RING_DUST_COST;
        } else if (this.matchesStarLampRecipe()) {
            pattern = STAR_LAMP_PATTERN;
            dustCost = 1;
        } else if (this.matchesSwordRecipe()) {
            pattern = SWORD_PATTERN;
            dustCost = 1;
        } else if (this.matchesPickaxeRecipe()) {
            pattern = PICKAXE_PATTERN;
            dustCost = 1;
        } else if (this.matchesAxeRecipe()) {
            pattern = AXE_PATTERN;
            dustCost = 1;
        } else if (this.matchesShovelRecipe()) {
            pattern = SHOVEL_PATTERN;
            dustCost = 1;
        } else if (this.matchesHoeRecipe()) {
            pattern = HOE_PATTERN;
            dustCost = 1;
        } else if (this.matchesBasinRecipe()) {
            pattern = BASIN_PATTERN;
            dustCost = 0;
        } else if (this.matchesSteeleafIngotRecipe()) {
            dustCost = STEELEAF_INGOT_DUST_COST;
            this.shrinkUnorderedThree(TF_IRONWOOD_INGOT, TF_STEELEAF_INGOT, StardustItems.STAR_IRON_INGOT.get());
        } else if (this.matchesStarSteeleafSword()) {
            dustCost = this.starSteeleafSwordCost();
            this.consumeStarSteeleafShape(STAR_STEELEAF_SWORD_PATTERN, TF_IRONWOOD_SWORD, TF_STEELEAF_SWORD, StardustItems.STAR_IRON_SWORD.get());
        } else if (this.matchesStarSteeleafPickaxe()) {
            dustCost = this.starSteeleafPickaxeCost();
            this.consumeStarSteeleafShape(STAR_STEELEAF_PICKAXE_PATTERN, TF_IRONWOOD_PICKAXE, TF_STEELEAF_PICKAXE, StardustItems.STAR_IRON_PICKAXE.get());
        } else if (this.matchesStarSteeleafAxe()) {
            dustCost = this.starSteeleafAxeCost();
            this.consumeStarSteeleafShape(STAR_STEELEAF_AXE_PATTERN, TF_IRONWOOD_AXE, TF_STEELEAF_AXE, StardustItems.STAR_IRON_AXE.get());
        } else if (this.matchesStarSteeleafShovel()) {
            dustCost = this.starSteeleafShovelCost();
            this.consumeStarSteeleafShape(STAR_STEELEAF_SHOVEL_PATTERN, TF_IRONWOOD_SHOVEL, TF_STEELEAF_SHOVEL, StardustItems.STAR_IRON_SHOVEL.get());
        } else if (this.matchesStarSteeleafHoe()) {
            dustCost = this.starSteeleafHoeCost();
            this.consumeStarSteeleafShape(STAR_STEELEAF_HOE_PATTERN, TF_IRONWOOD_HOE, TF_STEELEAF_HOE, StardustItems.STAR_IRON_HOE.get());
        }
        // Patterned recipes lose one item from each non-zero cell. Without a pattern, the
        // dust-free conversions are identified and consumed here instead.
        if (pattern != null) {
            for (int i = 0; i < 9; i++) {
                if (pattern[i] != 0) {
                    this.items.get(i).m_41774_(1);
                }
            }
        } else if (this.matchesNine(StardustItems.STAR_IRON_INGOT.get())) {
            for (int i = 0; i < 9; i++) {
                this.items.get(i).m_41774_(1);
            }
        } else if (this.matchesSingle(StardustItems.STAR_IRON_BLOCK.get())) {
            this.items.get(this.singleInputSlot(StardustItems.STAR_IRON_BLOCK.get())).m_41774_(1);
        } else if (this.matchesSingle(StardustItems.STAR_WOOD.get())) {
            this.items.get(this.singleInputSlot(StardustItems.STAR_WOOD.get())).m_41774_(1);
        } else if (this.plankPairColumn() >= 0) {
            int column = this.plankPairColumn();
            this.items.get(column).m_41774_(1);
            this.items.get(column + 3).m_41774_(1);
        }
        // The max keeps the pool non-negative; for example, a pool of 5 minus a cost of 4 leaves
        // 1.
        if (dustCost > 0) {
            this.dust = Math.max(0, this.dust - dustCost);
        }
        // Clearing the slot removes the preview; the next server tick or grid write rebuilds it
        // from whatever remains.
        this.items.set(RESULT_SLOT, ItemStack.f_41583_);
        this.m_6596_();
        // Advancements are granted only when a player is given; the removal path through m_7407_
        // passes null and grants none.
        if (player != null) {
            if (result.m_150930_(StardustItems.ASCENSION_PLATFORM.get())) AdvancementHelper.award(player, "forge_yourself");
            if (result.m_150930_(StardustItems.STAR_BOND_THREAD.get())) AdvancementHelper.award(player, "link_stars");
            // This is tested by item class, so any output that is a sword or a digging tool
            // qualifies.
            if (result.m_41720_() instanceof SwordItem || result.m_41720_() instanceof DiggerItem) AdvancementHelper.award(player, "star_artisan");
        }
        return result;
    }

    /**
     * The size includes the fuel, byproduct and result slots, twelve in all.
     */
    @Override
    public int m_6643_() {
        return this.items.size();
    }

    /**
     * Reports empty only when all twelve slots are empty, the preview included.
     */
    @Override
    public boolean m_7983_() {
        return this.items.stream().allMatch(ItemStack::m_41619_);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return this.items.get(slot);
    }

    /**
     * Removing from slot 11 while it shows a preview performs the full craft without a player and
     * ignores the requested amount. Every other slot uses the standard split, which marks the
     * entity changed only when something was actually taken.
     */
    @Override
    public ItemStack m_7407_(int slot, int amount) {
        if (slot == RESULT_SLOT && this.isKnownResult(this.items.get(RESULT_SLOT))) {
            return this.takeCraftResult(null);
        }
        ItemStack result = ContainerHelper.m_18969_(this.items, slot, amount);
        if (!result.m_41619_()) {
            this.m_6596_();
        }
        return result;
    }

    /**
     * Takes the whole stack out without running a craft, even from the result slot, and this
     * method does not mark the entity changed.
     */
    @Override
    public ItemStack m_8016_(int slot) {
        return ContainerHelper.m_18966_(this.items, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        this.items.set(slot, stack);
        if (slot < INPUT_END) {
            this.refreshResult();
        }
        this.m_6596_();
    }

    /**
     * Grid slots take the same items as isAllowedInput, and slot 9 takes only flasks. Slots 10 and
     * 11 accept nothing by this test.
     */
    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        return slot < INPUT_END && (patternCodeOf(stack) != 0 || isTfTool(stack) || isStarTool(stack))
                || slot == FUEL_SLOT && stack.m_150930_(StardustItems.STARDUST_FLASK.get());
    }

    @Override
    public boolean m_6542_(Player player) {
        return Container.m_272074_(this, player);
    }

    /**
     * Empties all twelve slots but leaves the pool and the timers as they were.
     */
    @Override
    public void m_6211_() {
        this.items.clear();
        this.m_6596_();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        ContainerHelper.m_18980_(tag, this.items);
        // Only dust is clamped on load; the other three values are taken as stored, and any
        // missing key reads as 0.
        this.dust = Math.max(0, Math.min(DUST_CAPACITY, tag.m_128451_("Stardust")));
        this.progress = tag.m_128451_("Progress");
        this.processingTime = tag.m_128451_("ProcessingTime");
        this.glowTicks = tag.m_128451_("GlowTicks");
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, this.items);
        // These keys must stay in step with the names read by the load method above.
        tag.m_128405_("Stardust", this.dust);
        tag.m_128405_("Progress", this.progress);
        tag.m_128405_("ProcessingTime", this.processingTime);
        tag.m_128405_("GlowTicks", this.glowTicks);
    }

    /**
     * Clients get this entity's update tag whenever a block update is sent, as onStardustTransfer
     * and onStarshotHit do.
     */
    @Override
    public Packet m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }
}
