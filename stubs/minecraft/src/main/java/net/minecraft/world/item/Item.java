// Stand-in for Minecraft's Item: a kind of item, registered in its registry, and its own holder.
package net.minecraft.world.item;

import net.minecraftforge.common.ToolAction;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import java.util.List;
import com.google.common.collect.Multimap;
import com.google.common.collect.ImmutableMultimap;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike, Holder.Reference<Item> {
    /** The ids of a weapon's own attack damage and speed modifiers (1.20); public, so the host's tooltip tells them apart. */
    public static final java.util.UUID BASE_ATTACK_DAMAGE_UUID = java.util.UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    /** 1.21: the ids of a weapon's base attack damage and speed modifiers. */
    public static final net.minecraft.resources.ResourceLocation BASE_ATTACK_DAMAGE_ID = net.minecraft.resources.ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final net.minecraft.resources.ResourceLocation BASE_ATTACK_SPEED_ID = net.minecraft.resources.ResourceLocation.withDefaultNamespace("base_attack_speed");
    public static final java.util.UUID BASE_ATTACK_SPEED_UUID = java.util.UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");
    private final int maxStackSize;
    final int maxDamage;
    /** The components every stack of the item starts with (Fabric API's DefaultItemComponentEvents may change them at the start). */
    Map<DataComponentType<?>, Object> components;
    private final boolean fireResistant;
    /** The item tags the item is in. */
    final java.util.Set<net.minecraft.tags.TagKey<Item>> tags = new java.util.HashSet<>();
    private final Rarity rarity;
    private final Item craftingRemainingItem;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        // Map.copyOf throws NullPointerException on a null value, so Properties.component(type,
        // null) makes this constructor fail; in Minecraft a null value removes that component
        // instead.
        this.components = Map.copyOf(properties.components);
        this.fireResistant = properties.fireResistant;
        this.rarity = properties.rarity;
        this.craftingRemainingItem = properties.craftingRemainingItem;
    }

    /** What stays in the crafting grid or furnace once the item is used up (a bucket of a lava bucket), or null. */
    public Item getCraftingRemainingItem() {
        return craftingRemainingItem;
    }

    /** Its item entity was destroyed (burnt, blown up, hurt). */
    /** 1.21.5: whether the holder may break the block with the stack (a sword in creative may not). */
    public boolean canDestroyBlock(ItemStack stack, net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level,
            net.minecraft.core.BlockPos pos, LivingEntity user) {
        return true;
    }

    /** The stack is clicked onto another slot's stack; true takes the click (nothing else happens). */
    public boolean overrideStackedOnOther(ItemStack stack, net.minecraft.world.inventory.Slot slot, net.minecraft.world.inventory.ClickAction action, Player player) {
        return false;
    }

    /** Another stack is clicked onto this one's slot; true takes the click (nothing else happens). */
    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, net.minecraft.world.inventory.Slot slot, net.minecraft.world.inventory.ClickAction action,
            Player player, net.minecraft.world.entity.SlotAccess access) {
        return false;
    }

    public void onDestroyed(net.minecraft.world.entity.item.ItemEntity entity) {
    }

    public boolean isFireResistant() {
        return fireResistant;
    }

    /** The features the item needs (vanilla's items: vanilla). */
    public net.minecraft.world.flag.FeatureFlagSet requiredFeatures() {
        // Every item needs only the vanilla set here, so isEnabled is true for any set holding
        // vanilla; Minecraft's items take their required features from their Properties, which
        // this stub's Properties lacks.
        return net.minecraft.world.flag.FeatureFlagSet.VANILLA;
    }

    public boolean isEnabled(net.minecraft.world.flag.FeatureFlagSet enabled) {
        return requiredFeatures().isSubsetOf(enabled);
    }

    public Rarity getRarity(ItemStack stack) {
        // The stack is ignored here: Minecraft 1.20 raises an enchanted stack's rarity (common and
        // uncommon to rare, rare to epic), while this stub always gives the item's own.
        return rarity;
    }

    /** Each tick while the stack is in an entity's inventory (a plain item does nothing). */
    public void inventoryTick(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int slotId, boolean isSelected) {
    }

    /** NeoForge's: the use on a block before the block's own use; PASS lets that go on. */
    public InteractionResult onItemUseFirst(ItemStack stack, net.minecraft.world.item.context.UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** The item's own lines under its name in the tooltip; a plain item adds none. */
    public void appendHoverText(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        appendHoverText(stack, TooltipContext.of(level), tooltip, flag);
    }

    /** 1.21's form, with the context in place of the level. */
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
    }

    /** The durability bar: shown while damaged, its width out of 13 and its colour (green to red). */
    public boolean isBarVisible(ItemStack stack) {
        return stack.getDamageValue() > 0;
    }

    public int getBarWidth(ItemStack stack) {
        return Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage());
    }

    public int getBarColor(ItemStack stack) {
        float f = Math.max(0.0F, (stack.getMaxDamage() - (float) stack.getDamageValue()) / stack.getMaxDamage());
        return java.awt.Color.HSBtoRGB(f / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
    }

    /** Forge's form: the attribute changes the stack makes in that slot, the item's own (1.20) by default. */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return getDefaultAttributeModifiers(slot);
    }

    /** 1.20's: the attribute changes the item makes in that slot; a plain item makes none. */
    public Multimap<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        return ImmutableMultimap.of();
    }

    /** Whether it wears out with use (it has durability). */
    public boolean canBeDepleted() {
        return maxDamage > 0;
    }

    /** Forge's hook: whether the stack takes damage. */
    public boolean isDamageable(ItemStack stack) {
        return canBeDepleted();
    }

    /** Forge's hook: the damage to take of that amount (all of it by default). */
    public <T extends net.minecraft.world.entity.LivingEntity> int damageItem(ItemStack stack, int amount, T entity, java.util.function.Consumer<T> onBroken) {
        return amount;
    }

    /** Forge's hook: sets the stack's damage. */
    public void setDamage(ItemStack stack, int damage) {
        stack.storeDamage(damage);
    }

    /** How well it takes enchantments at a table (a plain item: not at all). */
    public int getEnchantmentValue() {
        return 0;
    }

    /** Forge's hook: whether an enchanting table may put the enchantment on the stack (its category says). */
    public boolean canApplyAtEnchantingTable(ItemStack stack, net.minecraft.world.item.enchantment.Enchantment enchantment) {
        return enchantment.category.canEnchant(stack.getItem());
    }

    /** Forge's hook: whether an enchanted book may enchant the stack in an anvil. */
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        return true;
    }

    /** Whether the damage hurts the item lying in the world (fire spares fire-resistant items). */
    public boolean canBeHurtBy(net.minecraft.world.damagesource.DamageSource source) {
        return !isFireResistant() || !source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE);
    }

    /** Forge's hook: a tick of gliding with the chest item worn (false: the glide stops). */
    public boolean elytraFlightTick(ItemStack stack, net.minecraft.world.entity.LivingEntity entity, int flightTicks) {
        return false;
    }

    /** Forge's hook: whether a chest item worn lets its wearer glide (an elytra's). */
    public boolean canElytraFly(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) {
        return false;
    }

    /** Forge's patch (IForgeItem): whether the item can do the tool action (a plain item none). */
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        return false;
    }

    /** Whether the stack shows the enchantment glint; the stand-in's stacks carry no enchantments. */
    /** Whether an enchanting table takes the stack: one that stacks to one and wears out. */
    public boolean isEnchantable(ItemStack stack) {
        return getMaxStackSize() == 1 && stack.getMaxDamage() > 0;
    }

    /** Whether the second stack repairs the first in an anvil; plain items take no repair. */
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        return false;
    }

    public boolean isFoil(ItemStack stack) {
        return false;
    }

    /** Forge's patch (IForgeItem): whether wearing it keeps piglins neutral (vanilla: gold armor; the stand-in has none). */
    public boolean makesPiglinsNeutral(ItemStack stack, LivingEntity wearer) {
        return false;
    }

    /** Forge's patch (IForgeItem): the armor texture to draw, or null for the material's own. */
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return null;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** The modifiers from the item's ATTRIBUTE_MODIFIERS component, else none. */
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        return (ItemAttributeModifiers) components.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
    }

    /** A melee hit with the stack landed on the target; a plain item does nothing. */
    /** 1.20's hook: the stack mined a block; it wears a point, as every tool does when the stand-in breaks a block. */
    public boolean mineBlock(ItemStack stack, Level level, net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos, LivingEntity entity) {
        // In Minecraft 1.20 the base Item does nothing here and returns false, and only tools take
        // damage; this stub wears every item one point per block mined and always returns true.
        stack.hurtAndBreak(1, entity, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
        return true;
    }

    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    /** 1.21: after a melee hit with the stack landed (and hurtEnemy ran); a plain item does nothing. */
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    /** NeoForge's patch (IItemExtension): the stack's own modifiers, by default the item's. */
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        return getDefaultAttributeModifiers();
    }

    /** NeoForge's patch (IItemExtension): each tick of the stack lying as an item entity; true skips the entity's own update. */
    public boolean onEntityItemUpdate(ItemStack stack, net.minecraft.world.entity.item.ItemEntity entity) {
        return false;
    }

    /** The stack's speed on the block: its TOOL component's, else a hand's 1. */
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        Tool tool = stack.get(DataComponents.TOOL);
        return tool != null ? tool.getMiningSpeed(state) : 1.0F;
    }

    /** The item's own action when used on a block; a plain item has none. */
    /** The item used on a living entity that has no use action of its own; most items have none. */
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** The player uses the item in the air; a plain item does nothing, a food starts being eaten. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food == null) {
            return InteractionResultHolder.pass(stack);
        }
        // Only the food level is checked here: Minecraft's Player.canEat also lets an invulnerable
        // (creative) player eat when full, while at food level 20 this stub refuses any food that
        // cannot always be eaten.
        if (!food.canAlwaysEat() && player.getFoodData().getFoodLevel() >= 20) {
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    /** How many ticks the item is used for once started (a food: its eating time; else 0, not used over time). */
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return getUseDuration(stack);
    }

    /** 1.20's form, without the user. */
    public int getUseDuration(ItemStack stack) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        return food == null ? 0 : food.eatDurationTicks();
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return stack.has(DataComponents.FOOD) ? UseAnim.EAT : UseAnim.NONE;
    }

    public boolean useOnRelease(ItemStack stack) {
        // Always false here, while Minecraft's Item returns true for a crossbow, whose use ends on
        // release.
        return false;
    }

    /** The player let go of use with that many ticks of use left. */
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    /** Each tick while it is being used, with the ticks left. */
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    /** The use time ran out: what is left in the hand (a food is eaten: one less, its food and effects given, its eating sound played). */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        net.minecraft.world.item.component.Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable != null) {
            return consumable.onConsume(level, entity, stack);
        }
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null) {
            if (entity instanceof Player player) {
                player.getFoodData().eat(food.nutrition(), food.saturation());
            }
            food.effects().forEach(effect -> entity.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect)));
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), stack.getItem().getEatingSound(), net.minecraft.sounds.SoundSource.NEUTRAL, 1.0F, 1.0F);
            // The stack shrinks for every entity here, creative players included; Minecraft leaves
            // a creative player's food stack as it was.
            stack.shrink(1);
        }
        return stack;
    }

    /** The sound of eating it (played as it is eaten up). */
    public net.minecraft.sounds.SoundEvent getEatingSound() {
        return net.minecraft.sounds.SoundEvents.GENERIC_EAT;
    }

    /** The sound of drinking it. */
    public net.minecraft.sounds.SoundEvent getDrinkingSound() {
        return net.minecraft.sounds.SoundEvents.GENERIC_DRINK;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack));
    }

    /** Forge's IForgeItem: a player attacks an entity with the item; true cancels the attack. */
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        return false;
    }

    /** Forge's IForgeItem: the client's extensions for the item (its custom renderer). */
    public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientItemExtensions> consumer) {
    }

    /** Adds the item's own tooltip lines (after 1.21.1's form): those of the 1.20 form; a plain item has none. */
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> adder, TooltipFlag flag) {
        List<Component> lines = new java.util.ArrayList<>();
        // The given context and display are ignored: the 1.20 form gets a null level, which
        // TooltipContext.of turns into EMPTY, so an override of the context form sees EMPTY, never
        // the context passed here.
        appendHoverText(stack, (Level) null, lines, flag);
        lines.forEach(adder);
    }

    public String getDescriptionId() {
        return BuiltInRegistries.ITEM.getKey(this).toLanguageKey("item");
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public Item value() {
        return this;
    }

    /** The item's entry in the item registry: the item itself. */
    public Holder.Reference<Item> builtInRegistryHolder() {
        return this;
    }

    @Override
    public ResourceKey<Item> key() {
        return ResourceKey.create(Registries.ITEM, BuiltInRegistries.ITEM.getKey(this));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /** What a tooltip is built in: the stand-in has no level data to offer. */
    /** What a tooltip is built in (1.21): the level, if any (a Level is one, so a null level still picks 1.20's form). */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };

        static TooltipContext of(Level level) {
            // A level is returned as the context itself, so Level has to implement TooltipContext
            // in this stub; Minecraft wraps the level in a new context instead.
            return level == null ? EMPTY : level;
        }

        /** The registries the tooltip may look things up in: a level's, else none (part 059). */
        default net.minecraft.core.HolderLookup.Provider registries() {
            return this instanceof Level level ? (net.minecraft.core.HolderLookup.Provider) level.registryAccess() : null;
        }
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        final Map<DataComponentType<?>, Object> components = new HashMap<>();
        boolean fireResistant;
        ResourceKey<Item> id;
        Item craftingRemainingItem;

        /** Later versions: the item's id, set before it is constructed. */
        public Properties setId(ResourceKey<Item> id) {
            // The id is stored but never read, not even by Item's constructor; Minecraft 1.21.2
            // and later fail to construct an item whose Properties lack an id, and this stub does
            // not.
            this.id = id;
            return this;
        }

        /** 1.21.2: a block item takes its block's description (the stand-in's block items do). */
        public Properties useBlockDescriptionPrefix() {
            return this;
        }

        public Properties craftRemainder(Item item) {
            craftingRemainingItem = item;
            return this;
        }

        public Properties stacksTo(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }

        public Properties durability(int damage) {
            maxStackSize = 1;
            maxDamage = damage;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        Rarity rarity = Rarity.COMMON;

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties food(FoodProperties food) {
            return component(DataComponents.FOOD, food);
        }

        /** NeoForge's: the item can't be repaired (the stand-in repairs nothing). */
        public Properties setNoRepair() {
            return this;
        }

        /** 1.21: plays the song in a jukebox. */
        public Properties jukeboxPlayable(net.minecraft.resources.ResourceKey<net.minecraft.world.item.JukeboxSong> song) {
            components.put(net.minecraft.core.component.DataComponents.JUKEBOX_PLAYABLE, song);
            return this;
        }

        public Properties fireResistant() {
            fireResistant = true;
            return this;
        }

        /**
         * 1.21.5's sword: the material's durability, and in the main hand the attack damage (the given
         * damage plus the material's bonus) and attack speed modifiers under the base ids, as vanilla's.
         */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            // Only durability and the two attack modifiers are set here. Minecraft's sword also
            // gets a tool component (fast on cobwebs), repair items and enchantability from the
            // material. So in this stub getDestroySpeed is 1 on every block and isValidRepairItem
            // stays false.
            durability(material.durability());
            return attributes(net.minecraft.world.item.component.ItemAttributeModifiers.builder()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE, new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    net.minecraft.resources.ResourceLocation.withDefaultNamespace("base_attack_damage"), attackDamage + material.attackDamageBonus(),
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE), net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED, new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    net.minecraft.resources.ResourceLocation.withDefaultNamespace("base_attack_speed"), attackSpeed,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE), net.minecraft.world.entity.EquipmentSlotGroup.MAINHAND)
                .build());
        }
    }

    /** Fabric API's DefaultItemComponentEvents.MODIFY: the components every stack of the item starts with, changed. */
    public void modifyDefaultComponents(java.util.function.Consumer<net.minecraft.core.component.DataComponentMap.Builder> changes) {
        Map<DataComponentType<?>, Object> changed = new java.util.HashMap<>(components);
        changes.accept(new net.minecraft.core.component.DataComponentMap.Builder(changed));
        components = Map.copyOf(changed);
    }

    /** Forge's: each tick for armour worn by the player. */
    public void onArmorTick(ItemStack stack, Level level, net.minecraft.world.entity.player.Player player) {
    }

    /** The block the player looks at within reach (5 blocks), as item use finds it. */
    protected static net.minecraft.world.phys.BlockHitResult getPlayerPOVHitResult(Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.level.ClipContext.Fluid fluid) {
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        net.minecraft.world.phys.Vec3 end = eye.add(player.getLookAngle().scale(5.0D));
        return level.clip(new net.minecraft.world.level.ClipContext(eye, end, net.minecraft.world.level.ClipContext.Block.OUTLINE, fluid, player));
    }
    // part 090 (nether army)
    /** 1.21: the ids of a weapon's own attack damage and speed modifiers. */

    /** NeoForge's: whether the item can do the ability (a plain item none). */
    public boolean canPerformAction(ItemStack stack, net.neoforged.neoforge.common.ItemAbility ability) {
        return false;
    }
    /** 1.21: damage the item adds to a hit on the target (none). */
    public float getAttackDamageBonus(net.minecraft.world.entity.Entity target, float damage, net.minecraft.world.damagesource.DamageSource source) {
        return 0.0F;
    }

    /** 1.21: whether the damage can hurt the item lying as an entity (fire-resistant items resist fire). */
    public boolean canBeHurtBy(ItemStack stack, net.minecraft.world.damagesource.DamageSource source) {
        return !isFireResistant() || !source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE);
    }

    /** NeoForge's: whether sneaking with it still uses the block clicked (no). */
    public boolean doesSneakBypassUse(ItemStack stack, net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos,
            net.minecraft.world.entity.player.Player player) {
        return false;
    }

    /** NeoForge 1.21: the texture of an armour layer; null keeps the layer's own. */
    public net.minecraft.resources.ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
            net.minecraft.world.item.ArmorMaterial.Layer layer, boolean innerModel) {
        return null;
    }


    /** 1.21's ids of the base attack modifiers a weapon's attributes replace (part 059). */

    /** NeoForge's form: what stays in the grid of this stack (the item's remainder). */
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        return craftingRemainingItem == null ? ItemStack.EMPTY : new ItemStack(craftingRemainingItem);
    }
}
