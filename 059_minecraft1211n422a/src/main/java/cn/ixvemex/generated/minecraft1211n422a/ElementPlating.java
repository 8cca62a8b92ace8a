/*
 * Keeps per-element plating layer counts on armor and shields, and uses them in recipes, combat,
 * tooltips and the grindstone. The counts live in one compound under the item's custom data.
 * readTag and writeTag hand out and store detached copies, so every change is a read, then an
 * edit, then a write back. findJob checks a 3x3 grid of matching powder around a central piece;
 * addLayer then records one layer without checking caps. The combat handlers map damage to an
 * element and turn matching layers into a perfect-block chance or damage reduction, paid for in
 * durability.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.event.GrindstoneEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Elemental plating for armor and shields.
 */
public final class ElementPlating {
    /**
     * With both caps at 4, any element below the total cap is also below its own cap, so in
     * findJob the total check is the one that rejects.
     */
    public static final int MAX_LAYERS_PER_ELEMENT = 4;
    public static final int MAX_TOTAL_LAYERS = 4;
    /**
     * Reduction adds up across all four armor slots: 4 pieces with 4 layers each give 16 × 0.05 =
     * 0.80, exactly MAX_RESIST.
     */
    public static final double RESIST_PER_LAYER = 0.05D;
    public static final double MAX_RESIST = 0.80D;
    /**
     * Four shield layers reach a 1.0 perfect-block chance; onIncomingDamage also clamps it to 1.0.
     */
    public static final double PERFECT_BLOCK_PER_LAYER = 0.25D;
    /**
     * findJob copies these costs and durations into the PlatingJob it returns, one pair for armor
     * and one for shields.
     */
    public static final int ARMOR_MANA_COST = 200;
    public static final int ARMOR_TICKS = 300;
    public static final int SHIELD_MANA_COST = 40;
    public static final int SHIELD_TICKS = 100;
    private ElementPlating() {}

    // ==================================================================
    // Element metadata
    // ==================================================================

    private static final String ROOT_KEY = "ElementPlating";
    /**
     * Carries an alpha byte, but dust() reads only the low 24 RGB bits.
     */
    private static final int ARCANE_COLOR = 0xFFC85BFF;
    /**
     * All ElementType ids in declaration order, followed by "arcane". This order sets the order of
     * allLayers, prefix and the tooltip lines, and only keys in this list are summed or listed.
     */
    private static final List<String> ELEMENTS = List.copyOf(java.util.stream.Stream
            .concat(Arrays.stream(ElementType.values()).map(ElementType::id), java.util.stream.Stream.of("arcane"))
            .toList());
    /**
     * A two-way lookup between powder item paths and damage element ids. If two variants shared an
     * element, the later one would own the ELEMENT_POWDER entry.
     */
    private static final Map<String, String> POWDER_ELEMENT = new LinkedHashMap<>();
    private static final Map<String, String> ELEMENT_POWDER = new LinkedHashMap<>();
    static {
        for (var variant : ElementalSlimeVariant.values()) {
            POWDER_ELEMENT.put(variant.powderId(), variant.damageElementId());
            ELEMENT_POWDER.put(variant.damageElementId(), variant.powderId());
        }
    }

    public static List<String> elements() {
        return ELEMENTS;
    }

    public static Component elementName(String elementId) {
        return Component.translatable("gui.dimensional_mana.plating.element." + elementId);
    }

    /**
     * An unknown id gives -1, which dust() renders as white because every channel reads 0xFF.
     */
    public static int elementColor(String elementId) {
        if ("arcane".equals(elementId)) return ARCANE_COLOR;
        ElementType type = ElementType.byId(elementId);
        return type == null ? -1 : type.color();
    }

    /**
     * Only 1 to 4 get numerals, matching the layer caps; any other count is shown in decimal.
     */
    public static String roman(int n) {
        return switch (n) { case 1 -> "I"; case 2 -> "II"; case 3 -> "III"; case 4 -> "IV"; default -> Integer.toString(n); };
    }

    // ==================================================================
    // NBT helpers
    // ==================================================================

    private static CompoundTag readTag(ItemStack st) {
        // An empty stack reads as an empty compound, so callers need no null checks; 10 is the NBT
        // compound type id.
        if (st.isEmpty()) return new CompoundTag();
        CompoundTag root = st.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return root.contains(ROOT_KEY, 10) ? root.getCompound(ROOT_KEY) : new CompoundTag();
    }

    /**
     * On an empty stack nothing is written, so addLayer on an empty stack does nothing.
     */
    private static void writeTag(ItemStack st, CompoundTag tag) {
        if (st.isEmpty()) return;
        CompoundTag root = st.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag.isEmpty()) root.remove(ROOT_KEY);
        else root.put(ROOT_KEY, tag.copy());
        // When the plating was the only custom data, the component is removed, so unplated items
        // carry no leftover empty custom data.
        if (root.isEmpty()) st.remove(DataComponents.CUSTOM_DATA);
        else CustomData.set(DataComponents.CUSTOM_DATA, st, root);
    }

    // ==================================================================
    // Read / write
    // ==================================================================

    public static boolean hasPlating(ItemStack st) {
        // Any key in the compound counts, including zero-valued or unknown ones, so allLayers may
        // still come back empty.
        return !st.isEmpty() && !readTag(st).isEmpty();
    }

    public static int layers(ItemStack st, String elementId) {
        if (st.isEmpty() || elementId == null) return 0;
        // A missing key reads as 0.
        return readTag(st).getInt(elementId);
    }

    public static int totalLayers(ItemStack st) {
        if (st.isEmpty()) return 0;
        CompoundTag tag = readTag(st);
        int total = 0;
        for (String id : ELEMENTS) total += tag.getInt(id);
        return total;
    }

    public static boolean hasElement(ItemStack st, String elementId) {
        return layers(st, elementId) > 0;
    }

    public record Plating(String elementId, int layers) {}

    public static List<Plating> allLayers(ItemStack st) {
        List<Plating> out = new ArrayList<>();
        if (st.isEmpty()) return out;
        CompoundTag tag = readTag(st);
        for (String id : ELEMENTS) {
            int n = tag.getInt(id);
            if (n > 0) out.add(new Plating(id, n));
        }
        return out;
    }

    /**
     * No cap is checked here; findJob is what enforces MAX_TOTAL_LAYERS and
     * MAX_LAYERS_PER_ELEMENT.
     */
    public static void addLayer(ItemStack st, String elementId) {
        CompoundTag tag = readTag(st);
        tag.putInt(elementId, tag.getInt(elementId) + 1);
        writeTag(st, tag);
    }

    public static ItemStack stripped(ItemStack st) {
        // Works on a copy, so the caller's stack keeps its plating.
        ItemStack copy = st.copy();
        writeTag(copy, new CompoundTag());
        return copy;
    }

    public static ItemStack grindstoneResult(ItemStack st) {
        ItemStack result = stripped(st);

        // 无诅咒只会变成白板。
        ItemEnchantments enchants = result.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        // An item with no enchantments gets no ENCHANTMENTS component set.
        if (!enchants.isEmpty()) {
            ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(enchants);
            mutable.removeIf(holder -> !holder.is(EnchantmentTags.CURSE));
            result.set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
        }

        // Stored enchantments, as on books, are dropped entirely.
        result.remove(DataComponents.STORED_ENCHANTMENTS);
        return result;
    }

    // ==================================================================
    // Powder conversion
    // ==================================================================

    public static String powderElementId(ItemStack st) {
        // Only items in the dimensional_mana namespace are matched, by registry path; anything
        // else, including an empty slot, gives null.
        if (st.isEmpty()) return null;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(st.getItem());
        if (!id.getNamespace().equals("dimensional_mana")) return null;
        return POWDER_ELEMENT.get(id.getPath());
    }

    /**
     * Gives EMPTY when the element has no powder or the powder item is not in MOD_ITEMS. The count
     * is passed through unchecked.
     */
    public static ItemStack powder(String elementId, int count) {
        String itemId = ELEMENT_POWDER.get(elementId);
        if (itemId == null) return ItemStack.EMPTY;
        DeferredItem<?> item = GeneratedMod.MOD_ITEMS.get(itemId);
        return item == null ? ItemStack.EMPTY : new ItemStack(item.get(), count);
    }

    // ==================================================================
    // Plating recipe
    // ==================================================================

    public static boolean isArmor(ItemStack st) {
        return !st.isEmpty() && st.getItem() instanceof ArmorItem;
    }

    public static boolean isShield(ItemStack st) {
        return !st.isEmpty() && st.getItem() instanceof ShieldItem;
    }

    public record PlatingJob(String elementId, boolean shield, int manaCost, int ticks) {
        public String recipeId() {
            // For example, fire on armor gives "plating_fire_armor".
            return "plating_" + elementId + (shield ? "_shield" : "_armor");
        }
    }

    /**
     * Slot 4 is the center piece, and all eight other slots must hold powder of one element. One
     * empty or foreign slot rejects the grid. Example: eight fire powders around a chestplate with
     * one fire layer pass the caps (total 1 < 4) and give PlatingJob(fire, false, 200, 300).
     */
    public static PlatingJob findJob(List<ItemStack> slots) {
        if (slots.size() < 9) return null;

        ItemStack center = slots.get(4);
        boolean shield = isShield(center);
        if (!shield && !isArmor(center)) return null;

        String elementId = null;
        for (int i = 0; i < 9; i++) {
            if (i == 4) continue;
            String powderElement = powderElementId(slots.get(i));
            if (powderElement == null) return null;
            if (elementId == null) elementId = powderElement;
            else if (!elementId.equals(powderElement)) return null;
        }
        if (elementId == null) return null;
        if (totalLayers(center) >= MAX_TOTAL_LAYERS) return null;
        if (layers(center, elementId) >= MAX_LAYERS_PER_ELEMENT) return null;

        return shield
                ? new PlatingJob(elementId, true, SHIELD_MANA_COST, SHIELD_TICKS)
                : new PlatingJob(elementId, false, ARMOR_MANA_COST, ARMOR_TICKS);
    }

    // ==================================================================
    // Element mapping for spell and common vanilla damage
    // ==================================================================

    public static String damageElementOf(DamageSource src) {
        // A spell element takes priority, so a spell that also carries a fire tag maps to its
        // spell element. Only fire, freezing and lightning are mapped among other damage;
        // everything else gives null and plating ignores it.
        if (src == null) return null;
        String magic = SpellDamage.elementIdOf(src);
        if (magic != null) return magic;
        if (src.is(DamageTypeTags.IS_FIRE)) return ElementType.FIRE.id();
        if (src.is(DamageTypeTags.IS_FREEZING)) return ElementType.ICE.id();
        if (src.is(DamageTypeTags.IS_LIGHTNING)) return ElementType.LIGHTNING.id();
        return null;
    }

    // ==================================================================
    // Combat effects
    // ==================================================================

    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Skips damage that is already canceled or that LethalDamage flags, and runs only on the
        // server for a blocking player.
        if (event.isCanceled()) return;
        if (LethalDamage.isLethal(event.getSource(), event.getAmount())) return;
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) return;
        if (!player.isBlocking() || event.getAmount() <= 0.0F) return;

        String elementId = damageElementOf(event.getSource());
        if (elementId == null) return;

        // While blocking, the item in use is the raised shield, so only its layers count.
        ItemStack shield = player.getUseItem();
        int count = layers(shield, elementId);
        if (count <= 0) return;

        // Truncated tenths of the damage, plus one, times the layer count. For example, 25 damage
        // with 2 layers costs (1 + 2) × 2 = 6 durability, charged before the roll whether or not
        // the block succeeds.
        int durabilityCost = (1 + (int) (event.getAmount() / 10.0F)) * count;
        shield.hurtAndBreak(durabilityCost, player,
                player.getUsedItemHand() == InteractionHand.MAIN_HAND
                        ? EquipmentSlot.MAINHAND
                        : EquipmentSlot.OFFHAND);

        glow(player, elementId, 8);

        // For example, 2 layers give 0.5. Canceling the event removes the whole hit.
        double chance = Math.min(1.0D, count * PERFECT_BLOCK_PER_LAYER);
        if (player.getRandom().nextFloat() < chance) {
            perfectBlockEffect(player, elementId);
            event.setCanceled(true);
        }
    }

    /**
     * Only worn armor slots; hand slots are never checked.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = new EquipmentSlot[]{
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * Reads getNewDamage, so it reduces whatever earlier handlers left. Each plated piece loses
     * durability equal to its own layer count.
     */
    public static void onDamagePre(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) return;
        float damage = event.getNewDamage();
        if (damage <= 0.0F) return;

        String elementId = damageElementOf(event.getSource());
        if (elementId == null) return;

        int total = 0;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack armor = player.getItemBySlot(slot);
            int count = layers(armor, elementId);
            if (count > 0) {
                total += count;
                armor.hurtAndBreak(count, player, slot);
            }
        }
        if (total <= 0) return;

        // Example: 3 fire layers on the chestplate and 2 on the helmet against 10 fire damage give
        // total 5, reduction 0.25, and 7.5 damage.
        double reduction = Math.min(MAX_RESIST, total * RESIST_PER_LAYER);
        event.setNewDamage(damage * (float) (1.0D - reduction));
        glow(player, elementId, 10);
    }

    /**
     * A ring of 20 particles, radius 1.15, at chest height, plus a burst over the player. The null
     * player in playSound sends the sound to everyone nearby.
     */
    private static void perfectBlockEffect(Player player, String elementId) {
        if (!(player.level() instanceof ServerLevel sl)) return;
        DustParticleOptions particle = dust(elementId, 1.0F);
        double px = player.getX();
        double py = player.getY() + 0.9D;
        double pz = player.getZ();
        for (int i = 0; i < 20; i++) {
            double angle = i * Math.PI * 2.0D / 20.0D;
            double radius = 1.15D;
            sl.sendParticles(particle, px + Math.cos(angle) * radius, py, pz + Math.sin(angle) * radius,
                    1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
        sl.sendParticles(particle, player.getX(), player.getY() + 1.0D, player.getZ(),
                18, 0.5D, 0.7D, 0.5D, 0.04D);
        sl.playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK,
                SoundSource.PLAYERS, 1.0F, 1.35F);
    }

    private static void glow(LivingEntity entity, String elementId, int count) {
        if (!(entity.level() instanceof ServerLevel sl)) return;
        sl.sendParticles(dust(elementId, 0.85F),
                entity.getX(), entity.getY() + entity.getBbHeight() * 0.6D, entity.getZ(),
                count, 0.42D, 0.55D, 0.42D, 0.02D);
    }

    /**
     * Splits the packed RGB value into 0 to 1 floats, for example 0xFF8000 becomes (1.0, about
     * 0.5, 0.0).
     */
    private static DustParticleOptions dust(String elementId, float size) {
        int rgb = elementColor(elementId);
        return new DustParticleOptions(new org.joml.Vector3f(
                ((rgb >> 16) & 0xFF) / 255.0F,
                ((rgb >> 8) & 0xFF) / 255.0F,
                (rgb & 0xFF) / 255.0F), size);
    }

    // ==================================================================
    // Tooltip / grindstone
    // ==================================================================

    public static Component prefix(ItemStack st) {
        MutableComponent prefix = Component.empty();
        for (Plating plating : allLayers(st)) {
            prefix.append(Component.translatable(
                            "gui.dimensional_mana.plating.prefix",
                            elementName(plating.elementId()),
                            roman(plating.layers()))
                    .setStyle(Style.EMPTY.withColor(elementColor(plating.elementId()))));
        }
        return prefix;
    }

    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack st = event.getItemStack();
        if (!hasPlating(st)) return;

        List<Plating> layers = allLayers(st);
        // Needed because hasPlating can be true for a compound holding only zero or unknown keys.
        if (layers.isEmpty()) return;

        List<Component> tip = event.getToolTip();
        if (tip.isEmpty()) return;

        // Puts the prefix before the item name. copy() gives a mutable component to append the
        // name to.
        tip.set(0, prefix(st).copy().append(tip.get(0)));

        boolean shield = isShield(st);
        List<Component> lines = new ArrayList<>();
        for (Plating plating : layers) {
            int count = plating.layers();
            // Shield lines show count × 25 % block chance; armor lines show count × 5 % resistance
            // for that piece alone. The wear lines show the per-hit durability factor.
            if (shield) {
                lines.add(Component.translatable("gui.dimensional_mana.plating.shield.chance",
                        elementName(plating.elementId()),
                        (int) Math.round(count * PERFECT_BLOCK_PER_LAYER * 100)).withStyle(ChatFormatting.GOLD));
                lines.add(Component.translatable("gui.dimensional_mana.plating.shield.wear",
                        elementName(plating.elementId()), count).withStyle(ChatFormatting.RED));
            } else {
                lines.add(Component.translatable("gui.dimensional_mana.plating.armor.resist",
                        elementName(plating.elementId()),
                        (int) Math.round(count * RESIST_PER_LAYER * 100)).withStyle(ChatFormatting.AQUA));
                lines.add(Component.translatable("gui.dimensional_mana.plating.armor.wear",
                        elementName(plating.elementId()), count).withStyle(ChatFormatting.RED));
            }
        }
        lines.add(Component.translatable("gui.dimensional_mana.plating.total",
                totalLayers(st), MAX_TOTAL_LAYERS).withStyle(ChatFormatting.DARK_GRAY));
        // The earlier isEmpty check makes this index 1, so the lines go directly under the name.
        tip.addAll(Math.min(1, tip.size()), lines);
    }

    public static void onGrindstonePlace(GrindstoneEvent.OnPlaceItem event) {
        ItemStack top = event.getTopItem();
        // Only applies with an empty bottom slot; with two items, normal grindstone behavior is
        // left alone.
        if (!hasPlating(top) || !event.getBottomItem().isEmpty()) return;
        event.setOutput(grindstoneResult(top));
        // Removing plating grants no experience.
        event.setXp(0);
    }

    public static void onGrindstoneTake(GrindstoneEvent.OnTakeItem event) {
        ItemStack top = event.getTopItem();
        if (!hasPlating(top) || !event.getBottomItem().isEmpty() || event.getPlayer() == null) return;

        Player player = event.getPlayer();
        for (Plating plating : allLayers(top)) {
            // Each element returns its layer count times 1 or 2, so 3 layers give 3 or 6 powder.
            int amount = plating.layers() * (1 + player.getRandom().nextInt(2));
            ItemStack drop = powder(plating.elementId(), amount);
            // Anything the inventory cannot hold is dropped at the player.
            if (!drop.isEmpty() && !player.getInventory().add(drop)) {
                player.drop(drop, false);
            }
        }
    }

    /**
     * Gives a space-separated "id=layers" string, such as "fire=2 ice=1", or "" for an unplated
     * stack.
     */
    public static String describe(ItemStack st) {
        StringBuilder sb = new StringBuilder();
        for (Plating plating : allLayers(st)) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(plating.elementId()).append('=').append(plating.layers());
        }
        return sb.toString();
    }
}
