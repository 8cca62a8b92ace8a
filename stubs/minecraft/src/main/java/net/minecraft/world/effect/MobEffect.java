// Stand-in for Minecraft's MobEffect: a kind of status effect, registered in its registry, and its
// own registry holder.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.common.EffectCures;
import java.util.UUID;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;

public class MobEffect implements Holder.Reference<MobEffect> {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    /** With the particle its bearers give off (the particles are the engine's drawing). */
    protected MobEffect(MobEffectCategory category, int color, net.minecraft.core.particles.ParticleOptions particle) {
        // The particle argument is dropped, so createParticleOptions always gives the colour
        // particle. In vanilla 1.21 this constructor makes the effect give off the particle it is
        // handed.
        this(category, color);
    }

    /** The effect of a numeric id (as saved), or null. */
    public static MobEffect byId(int id) {
        return BuiltInRegistries.MOB_EFFECT.byId(id);
    }

    public static int getId(MobEffect effect) {
        return BuiltInRegistries.MOB_EFFECT.getId(effect);
    }

    /** An attribute change the effect makes while active, times (amplifier + 1). */
    public MobEffect addAttributeModifier(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), getClass().getSimpleName(), amount, operation));
        return this;
    }

    /** 1.21's form: the modifier known by its id. */
    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute.value(), new AttributeModifier(id, amount, operation));
        return this;
    }

    /** 1.20's: the effect's attribute changes go on the entity, each times (amplifier + 1). */
    public void addAttributeModifiers(LivingEntity entity, net.minecraft.world.entity.ai.attributes.AttributeMap attributes, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> entry : attributeModifiers.entrySet()) {
            net.minecraft.world.entity.ai.attributes.AttributeInstance instance = attributes.getInstance(entry.getKey());
            if (instance != null) {
                AttributeModifier modifier = entry.getValue();
                double amount = modifier.getAmount() * (amplifier + 1);
                instance.removeModifier(modifier);
                instance.addPermanentModifier(modifier.id() != null ? new AttributeModifier(modifier.id(), amount, modifier.getOperation())
                    : new AttributeModifier(modifier.getId(), modifier.getName(), amount, modifier.getOperation()));
            }
        }
    }

    /** 1.20's: the effect's attribute changes come off the entity. */
    public void removeAttributeModifiers(LivingEntity entity, net.minecraft.world.entity.ai.attributes.AttributeMap attributes, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> entry : attributeModifiers.entrySet()) {
            net.minecraft.world.entity.ai.attributes.AttributeInstance instance = attributes.getInstance(entry.getKey());
            if (instance != null) {
                instance.removeModifier(entry.getValue());
            }
        }
    }

    /** Whether the effect does its tick work this tick (the default: never). */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    /** The effect's work on the entity each tick it is due; false removes the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return true;
    }

    /** 1.20's form: whether the effect does its tick work this tick (the default: never). */
    public boolean isDurationEffectTick(int duration, int amplifier) {
        // Always false here. In vanilla 1.20 the base class gives regeneration, poison and wither
        // their tick intervals, and hunger ticks every tick.
        return false;
    }

    /** 1.20's form, returning nothing: it clashes with 1.21's, so the name table maps it to this name. */
    public void applyEffectTick$1_20(LivingEntity entity, int amplifier) {
    }

    /** Forge's (1.20): the items that cure the effect, milk by default. */
    public java.util.List<net.minecraft.world.item.ItemStack> getCurativeItems() {
        return new java.util.ArrayList<>(java.util.List.of(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.MILK_BUCKET)));
    }

    /** NeoForge's: the cures that remove the effect, by default milk and a totem's (poison's honey is not kept). */
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance instance) {
        cures.addAll(EffectCures.DEFAULT_CURES);
    }

    public Map<Attribute, AttributeModifier> getAttributeModifiers() {
        return attributeModifiers;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    public boolean isBeneficial() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    public String getDescriptionId() {
        return BuiltInRegistries.MOB_EFFECT.getKey(this).toLanguageKey("effect");
    }

    public Component getDisplayName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public MobEffect value() {
        return this;
    }

    @Override
    public ResourceKey<MobEffect> key() {
        return ResourceKey.create(Registries.MOB_EFFECT, BuiltInRegistries.MOB_EFFECT.getKey(this));
    }

    /** An instant effect (as healing or harming) on the target, from a source, at a strength. */
    public void applyInstantenousEffect(net.minecraft.world.entity.Entity source, net.minecraft.world.entity.Entity indirectSource,
            LivingEntity target, int amplifier, double strength) {
        // This goes to the empty 1.20 tick form, so an instant effect does nothing unless a
        // subclass overrides it. Vanilla's base heals or hurts the target by the strength.
        applyEffectTick$1_20(target, amplifier);
    }
    // part 090 (nether army)
    /** Whether it acts at once (instant health, harming). */
    public boolean isInstantenous() {
        return false;
    }
    /** The particle its holder gives off: the effect's colour. */
    public net.minecraft.core.particles.ParticleOptions createParticleOptions(MobEffectInstance instance) {
        return net.minecraft.core.particles.ColorParticleOption.create(net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT, getColor());
    }


    /** Forge: how the effect shows on the client (the default's way unless it hands another). */
    public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientMobEffectExtensions> consumer) {
    }
}
