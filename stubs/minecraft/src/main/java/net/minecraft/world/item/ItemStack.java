// Stand-in for Minecraft's ItemStack: an item, a count, its damage, its tag (1.20) and data
// components (with the forms NeoForge adds that take a supplier of the component type).
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.pattern.BlockInWorld;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null);
    private final Item item;
    private int count;
    private CompoundTag tag;
    private int damage;
    private final Map<DataComponentType<?>, Object> components;
    private final Enchantments enchantments = new Enchantments();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = item == null ? 0 : count;
        this.components = new HashMap<>(item == null ? Map.of() : this.item.components);
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(net.minecraft.tags.TagKey<Item> tag) {
        return getItem().tags.contains(tag);
    }

    /** The item tags the item is in. */
    public java.util.stream.Stream<net.minecraft.tags.TagKey<Item>> getTags() {
        return getItem().tags.stream();
    }

    public boolean is(Holder<Item> other) {
        return getItem() == other.value();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public void grow(int amount) {
        count += amount;
    }

    /** Adds the enchantment at the level (1.20's form). */
    public void enchant(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    /** 1.21's form, by the registry holder. */
    public void enchant(net.minecraft.core.Holder<Enchantment> enchantment, int level) {
        enchant(enchantment.value(), level);
    }

    public Enchantments getEnchantments() {
        return enchantments;
    }

    /** 1.20's enchantment list in the tag ("Enchantments", as /enchant writes it); empty without. */
    public net.minecraft.nbt.ListTag getEnchantmentTags() {
        return tag != null ? tag.getList("Enchantments", net.minecraft.nbt.Tag.TAG_COMPOUND) : new net.minecraft.nbt.ListTag();
    }

    /** The stack's enchantments by their levels: 1.20's map, and 1.21's ItemEnchantments lookup by holder. */
    public static final class Enchantments extends LinkedHashMap<Enchantment, Integer> {
        public int getLevel(net.minecraft.core.Holder<Enchantment> enchantment) {
            return getOrDefault(enchantment.value(), 0);
        }

        /** The level of the enchantment (a key of this map). */
        public int getLevel(Enchantment enchantment) {
            return getOrDefault(enchantment, 0);
        }
    }

    /** Whether it has an enchantment: given by enchant, or in its tag as /enchant writes it. */
    public boolean isEnchanted() {
        return !enchantments.isEmpty() || tag != null && !tag.getList("Enchantments", net.minecraft.nbt.Tag.TAG_COMPOUND).isEmpty();
    }

    public boolean hurtEnemy(LivingEntity target, Player attacker) {
        boolean hurt = getItem().hurtEnemy(this, target, attacker);
        // 1.21: after a hit that counted, the item's follow-up (a weapon wears a point)
        if (hurt) getItem().postHurtEnemy(this, target, attacker);
        return hurt;
    }

    /** 1.21: after a landed hit, the item's post-hit hook. */
    public void postHurtEnemy(LivingEntity target, Player attacker) {
        getItem().postHurtEnemy(this, target, attacker);
    }

    /** The stack as NBT: its item's id, its count and its tag (if it has one). */
    public CompoundTag save(CompoundTag tag) {
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putByte("Count", (byte) getCount());
        if (this.tag != null) {
            tag.put("tag", this.tag.copy());
        }
        return tag;
    }

    /** 1.21's form of save: the stack as NBT. */
    public net.minecraft.nbt.Tag save(net.minecraft.core.HolderLookup.Provider registries) {
        return save(new CompoundTag());
    }

    /** 1.21's: the stack saved in the tag, empty when the tag holds none (or an unknown item). */
    public static java.util.Optional<ItemStack> parse(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.Tag tag) {
        return tag instanceof CompoundTag compound ? java.util.Optional.of(of(compound)).filter(stack -> !stack.isEmpty()) : java.util.Optional.empty();
    }

    /** 1.21's: the stack as NBT, an empty tag for an empty stack. */
    public net.minecraft.nbt.Tag saveOptional(net.minecraft.core.HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    /** 1.21's: the stack in the tag, the empty stack when it holds none. */
    public static ItemStack parseOptional(net.minecraft.core.HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    /** The network form: the count (0: empty), then the item's id. */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC =
        net.minecraft.network.codec.StreamCodec.of((buffer, stack) -> {
            buffer.writeVarInt(stack.isEmpty() ? 0 : stack.getCount());
            if (!stack.isEmpty()) {
                buffer.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            }
        }, buffer -> {
            int count = buffer.readVarInt();
            return count <= 0 ? EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(buffer.readResourceLocation()), count);
        });

    /** 1.21's list of stacks, empty ones kept, on the network: the size, then each stack. */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, java.util.List<ItemStack>> OPTIONAL_LIST_STREAM_CODEC =
        STREAM_CODEC.apply(net.minecraft.network.codec.ByteBufCodecs.list());

    public Rarity getRarity() {
        return getItem().getRarity(this);
    }

    public boolean isItemEnabled(net.minecraft.world.flag.FeatureFlagSet enabled) {
        return isEmpty() || getItem().isEnabled(enabled);
    }

    /** The stack saved in the tag; an unknown item reads as the empty stack. */
    public static ItemStack of(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        ItemStack stack = item == null ? EMPTY : new ItemStack(item, tag.getByte("Count"));
        if (item != null && tag.contains("tag", 10)) {
            stack.tag = tag.getCompound("tag").copy();
        }
        return stack;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.copy();
        copy.damage = damage;
        copy.components.clear();
        copy.components.putAll(components);
        copy.hoverName = hoverName;
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    public boolean hasTag() {
        return tag != null;
    }

    public CompoundTag getTag() {
        return tag;
    }

    public void setTag(CompoundTag tag) {
        this.tag = tag;
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** 1.20's: whether the item is a food. */
    public boolean isEdible() {
        return has(net.minecraft.core.component.DataComponents.FOOD);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public <T> T get(Supplier<? extends DataComponentType<? extends T>> type) {
        return get(type.get());
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public <T> T set(Supplier<? extends DataComponentType<? super T>> type, T value) {
        return set(type.get(), value);
    }

    public boolean has(Supplier<? extends DataComponentType<?>> type) {
        return has(type.get());
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public <T> T remove(Supplier<? extends DataComponentType<? extends T>> type) {
        return remove(type.get());
    }

    /** The components the stack carries (the game's DataComponentMap; here a read-only map). */
    public Map<DataComponentType<?>, Object> getComponents() {
        return java.util.Collections.unmodifiableMap(components);
    }

    public int getMaxDamage() {
        return getItem().maxDamage;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    /** Whether it wears down: the item says so (Forge's isDamageable: it has durability). */
    public boolean isDamageableItem() {
        return !isEmpty() && getItem().isDamageable(this);
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    /** Forge's: the item sets the damage (its setDamage). */
    public void setDamageValue(int damage) {
        getItem().setDamage(this, damage);
    }

    /** The damage itself, as Item.setDamage stores it. */
    void storeDamage(int damage) {
        this.damage = Math.max(0, damage);
    }

    /** Takes durability; the stack breaks when none is left. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem()) {
            return;
        }
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    /** 1.20's form: takes durability; when the stack breaks, the callback hears of it. */
    public <T extends LivingEntity> void hurtAndBreak(int amount, T entity, java.util.function.Consumer<T> onBroken) {
        if (!isDamageableItem()) {
            return;
        }
        damage += amount;
        if (damage >= getMaxDamage()) {
            onBroken.accept(entity);
            shrink(1);
            damage = 0;
        }
    }

    /** 1.21's: hands on each attribute modifier the stack gives in that slot (its ATTRIBUTE_MODIFIERS component, else, when that holds none, its item's for the stack). */
    public void forEachModifier(EquipmentSlot slot, java.util.function.BiConsumer<net.minecraft.core.Holder<Attribute>, AttributeModifier> action) {
        net.minecraft.world.item.component.ItemAttributeModifiers modifiers = getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
            net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY);
        if (modifiers.modifiers().isEmpty()) {
            modifiers = getItem().getDefaultAttributeModifiers(this);
        }
        for (net.minecraft.world.item.component.ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            if (entry.slot().test(slot)) {
                action.accept(entry.attribute(), entry.modifier());
            }
        }
    }

    /** 1.21: the stack's attribute modifiers component (its item's by default), or none. */
    public net.minecraft.world.item.component.ItemAttributeModifiers getAttributeModifiers() {
        net.minecraft.world.item.component.ItemAttributeModifiers modifiers = get(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS);
        return modifiers != null ? modifiers : net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY;
    }

    /** 1.20's: the item's modifiers for the stack in that slot, as the loaders' listeners leave them (Forge's ItemAttributeModifierEvent). */
    public com.google.common.collect.Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot) {
        com.google.common.collect.Multimap<Attribute, AttributeModifier> modifiers = getItem().getAttributeModifiers(slot, this);
        for (standin.GameListener listener : standin.GameEvents.LISTENERS) {
            modifiers = listener.attributeModifiers(this, slot, modifiers);
        }
        return modifiers;
    }

    /** 1.21's form: takes durability; when the stack breaks, the callback hears of its item (part 003). */
    public void hurtAndBreak(int amount, net.minecraft.server.level.ServerLevel level, LivingEntity entity, java.util.function.Consumer<net.minecraft.world.item.Item> onBroken) {
        if (!isDamageableItem()) {
            return;
        }
        damage += amount;
        if (damage >= getMaxDamage()) {
            net.minecraft.world.item.Item item = getItem();
            shrink(1);
            onBroken.accept(item);
            damage = 0;
        }
    }

    /** Uses up that many, unless the player is in creative (part 003). */
    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.getAbilities().instabuild) {
            shrink(amount);
        }
    }

    /** The later form, by the hand that holds it. */
    public void hurtAndBreak(int amount, LivingEntity entity, InteractionHand hand) {
        hurtAndBreak(amount, entity, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** The stack mined a block: its item says what that does (a point of wear unless the item says). */
    public void mineBlock(Level level, BlockState state, net.minecraft.core.BlockPos pos, Player player) {
        getItem().mineBlock(this, level, state, pos, player);
    }

    /** Whether the stack's TOOL component has a rule that covers the block and lets it drop. */
    public boolean isCorrectToolForDrops(BlockState state) {
        net.minecraft.world.item.component.Tool tool = get(net.minecraft.core.component.DataComponents.TOOL);
        if (tool != null) {
            for (net.minecraft.world.item.component.Tool.Rule rule : tool.rules()) {
                if (rule.correctForDrops().isPresent() && state.is(rule.blocks())) {
                    return rule.correctForDrops().get();
                }
            }
        }
        return false;
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = copy();
        if (!copy.isEmpty()) {
            copy.setCount(count);
        }
        return copy;
    }

    /** Takes up to that many off this stack as a new stack. */
    public ItemStack split(int amount) {
        ItemStack taken = copyWithCount(Math.min(amount, getCount()));
        shrink(taken.getCount());
        return taken;
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    /** The same item with the same data (damage, tag and components). */
    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && a.damage == b.damage && java.util.Objects.equals(a.tag, b.tag) && a.components.equals(b.components);
    }

    /** Both empty, or the same count of the same item with the same data. */
    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || (a.isEmpty() && b.isEmpty()) || (a.getCount() == b.getCount() && isSameItemSameTags(a, b));
    }

    /** Whether the two stacks' tags are equal (both none counts as equal). */
    public static boolean tagMatches(ItemStack a, ItemStack b) {
        return java.util.Objects.equals(a.tag, b.tag);
    }

    /** Forge's: what a crafting grid keeps of this stack when it is used (the stand-in's items keep nothing). */
    public boolean hasCraftingRemainingItem() {
        return !getCraftingRemainingItem().isEmpty();
    }

    public ItemStack getCraftingRemainingItem() {
        return EMPTY;
    }

    /** The providers the loader's listeners attached to the stack, gathered when its capabilities are first asked for. */
    private java.util.List<java.util.function.Function<net.minecraftforge.common.capabilities.Capability<?>, net.minecraftforge.common.util.LazyOptional<?>>> capabilities;

    /** Forge's capability of the stack: what the providers attached to the stack give for it, else those attached to the capability. */
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> capability) {
        if (capabilities == null) {
            capabilities = new java.util.ArrayList<>();
            standin.GameEvents.fire(l -> l.itemCapabilities(this, capabilities));
        }
        for (var provider : capabilities) {
            net.minecraftforge.common.util.LazyOptional<?> own = provider.apply(capability);
            if (own.isPresent()) {
                return own.cast();
            }
        }
        return capability.of(this);
    }

    /** The later name of isSameItemSameTags. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItemSameTags(a, b);
    }

    /** 1.20's form. */
    public int getUseDuration() {
        return getItem().getUseDuration(this);
    }

    /** Whether a name was given to it (an anvil's or a command's). */
    public boolean hasCustomHoverName() {
        return get(net.minecraft.core.component.DataComponents.CUSTOM_NAME) != null || hoverName != null;
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public void onUseTick(Level level, LivingEntity entity, int remaining) {
        getItem().onUseTick(level, entity, this, remaining);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    /** Whether the stack's CanDestroy tag names the block; the stand-in's stacks carry no such tag. */
    public boolean hasAdventureModeBreakTagForBlock(Registry<Block> registry, BlockInWorld block) {
        return false;
    }

    /** Whether the stack's CanPlaceOn tag names the block; the stand-in's stacks carry no such tag. */
    public boolean hasAdventureModePlaceTagForBlock(Registry<Block> registry, BlockInWorld block) {
        return false;
    }

    /** A name given to the stack (an anvil's, a mod's); null: the item's. */
    private Component hoverName;

    public ItemStack setHoverName(Component name) {
        hoverName = name;
        return this;
    }

    public Component getHoverName() {
        Component custom = get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
        if (custom != null) {
            return custom;
        }
        return hoverName != null ? hoverName : getItem().getDescription();
    }

    public boolean hasFoil() {
        return getItem().isFoil(this);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (isDamageableItem() ? " (durability " + (getMaxDamage() - damage) + "/" + getMaxDamage() + ")" : "");
    }

    /** The stack as data: its saved NBT form read back (an empty stack reads as an error). */
    public static final com.mojang.serialization.Codec<ItemStack> CODEC = new com.mojang.serialization.Codec<>() {
        @Override
        public <T> com.mojang.serialization.DataResult<ItemStack> parse(com.mojang.serialization.DynamicOps<T> ops, T input) {
            return ItemStack.parse(null, (net.minecraft.nbt.Tag) input).map(com.mojang.serialization.DataResult::success)
                    .orElseGet(() -> com.mojang.serialization.DataResult.error(() -> "Not an item stack: " + input));
        }
    };

    /** What a tooltip shows besides text (a bundle's contents...): the stand-in's items show none. */
    public java.util.Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> getTooltipImage() {
        return java.util.Optional.empty();
    }

    /** NeoForge's: the food the stack is for that eater, its food component. */
    public net.minecraft.world.food.FoodProperties getFoodProperties(LivingEntity entity) {
        return get(net.minecraft.core.component.DataComponents.FOOD);
    }

    /** Forge's: the level of the enchantment on the stack. */
    public int getEnchantmentLevel(net.minecraft.world.item.enchantment.Enchantment enchantment) {
        return net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(enchantment, this);
    }

    /** Forge's: the tag sent to clients (the whole tag). */
    public CompoundTag getShareTag() {
        return getTag();
    }

    /** The compound under the key in the tag, made when missing. */
    public CompoundTag getOrCreateTagElement(String key) {
        CompoundTag tag = getOrCreateTag();
        if (!tag.contains(key, net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            tag.put(key, new CompoundTag());
        }
        return tag.getCompound(key);
    }

    /** The compound under the key in the tag, or null. */
    public CompoundTag getTagElement(String key) {
        CompoundTag tag = getTag();
        return tag != null && tag.contains(key, net.minecraft.nbt.Tag.TAG_COMPOUND) ? tag.getCompound(key) : null;
    }

    public void removeTagKey(String key) {
        CompoundTag tag = getTag();
        if (tag != null) {
            tag.remove(key);
            if (tag.isEmpty()) {
                setTag(null);
            }
        }
    }

    /** The item's tick for this stack while it is in the entity's inventory. */
    public void inventoryTick(Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
        getItem().inventoryTick(this, level, entity, slot, selected);
    }

    /** 1.21's codec that also takes the empty stack (an empty tag). */
    public static final com.mojang.serialization.Codec<ItemStack> OPTIONAL_CODEC = new com.mojang.serialization.Codec<>() {
        @Override
        public <T> com.mojang.serialization.DataResult<ItemStack> parse(com.mojang.serialization.DynamicOps<T> ops, T input) {
            return input instanceof CompoundTag tag && tag.isEmpty() ? com.mojang.serialization.DataResult.success(ItemStack.EMPTY) : CODEC.parse(ops, input);
        }
    };

    /** 1.21's network form that also carries the empty stack (the stand-in's STREAM_CODEC does). */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = STREAM_CODEC;

    /** Whether the two lists hold matching stacks in the same order. */
    public static boolean listMatches(java.util.List<ItemStack> a, java.util.List<ItemStack> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!matches(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** A hash of the list by each stack's item and count (equal by listMatches, equal hash). */
    public static int hashStackList(java.util.List<ItemStack> stacks) {
        int hash = 0;
        for (ItemStack stack : stacks) {
            hash = 31 * hash + (stack.isEmpty() ? 0 : 31 * System.identityHashCode(stack.getItem()) + stack.getCount());
        }
        return hash;
    }

    // part 090 (nether army)
    /** NeoForge's: whether the stack's item can do the ability. */
    public boolean canPerformAction(net.neoforged.neoforge.common.ItemAbility ability) {
        return getItem().canPerformAction(this, ability);
    }
    public boolean canBeHurtBy(net.minecraft.world.damagesource.DamageSource source) {
        return getItem().canBeHurtBy(this, source);
    }

    public boolean doesSneakBypassUse(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos, Player player) {
        return isEmpty() || getItem().doesSneakBypassUse(this, level, pos, player);
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    /** Forge: whether the stack can do the tool action (its item says). */
    public boolean canPerformAction(net.minecraftforge.common.ToolAction action) {
        return getItem().canPerformAction(this, action);
    }

    /** Forge: whether the stack worn lets the entity glide (its item's hook). */
    public boolean canElytraFly(net.minecraft.world.entity.LivingEntity entity) {
        return getItem().canElytraFly(this, entity);
    }

    /** Forge: a tick of gliding with the stack worn (its item's hook). */
    public boolean elytraFlightTick(net.minecraft.world.entity.LivingEntity entity, int flightTicks) {
        return getItem().elytraFlightTick(this, entity, flightTicks);
    }
}
