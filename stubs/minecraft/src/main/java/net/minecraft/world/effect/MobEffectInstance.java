// Stand-in for Minecraft's MobEffectInstance: an effect on an entity with its time and level.
package net.minecraft.world.effect;

import java.util.function.IntUnaryOperator;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;
    /** Forge's patch: the items that cure the effect (null: the effect's default, milk). */
    private java.util.List<net.minecraft.world.item.ItemStack> curativeItems;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect.value(), duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect.value(), duration, amplifier);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect.value(), duration, amplifier, ambient, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this(effect.value(), duration, amplifier, ambient, visible, showIcon);
    }

    public MobEffectInstance(MobEffectInstance other) {
        // The copy leaves curativeItems null, so it falls back to the effect's milk. Forge's copy
        // keeps the other instance's list.
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public MobEffect getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public void setCurativeItems(java.util.List<net.minecraft.world.item.ItemStack> curativeItems) {
        this.curativeItems = curativeItems;
    }

    public java.util.List<net.minecraft.world.item.ItemStack> getCurativeItems() {
        return curativeItems == null ? effect.getCurativeItems() : curativeItems;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    /** The duration changed by the function; an infinite one stays. */
    public int mapDuration(IntUnaryOperator mapper) {
        return isInfiniteDuration() ? duration : mapper.applyAsInt(duration);
    }

    /** The effect as NBT: by its numeric id as the game writes it, and by its registry id as Forge adds. */
    public CompoundTag save(CompoundTag tag) {
        tag.putInt("Id", MobEffect.getId(effect));
        tag.putString("forge:id", BuiltInRegistries.MOB_EFFECT.getKey(effect).toString());
        tag.putByte("Amplifier", (byte) amplifier);
        tag.putInt("Duration", duration);
        tag.putBoolean("Ambient", ambient);
        tag.putBoolean("ShowParticles", visible);
        tag.putBoolean("ShowIcon", showIcon);
        return tag;
    }

    /** The effect saved in the tag (Forge's registry id first, else the numeric id), or null for an unknown one. */
    public static MobEffectInstance load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("forge:id"));
        MobEffect effect = id == null ? MobEffect.byId(tag.getInt("Id")) : BuiltInRegistries.MOB_EFFECT.get(id);
        return effect == null ? null : new MobEffectInstance(effect, tag.getInt("Duration"), tag.getByte("Amplifier"),
            tag.getBoolean("Ambient"), tag.getBoolean("ShowParticles"), tag.getBoolean("ShowIcon"));
    }

    /** Vanilla's merge when the same effect is added again: a higher level, or the same level for longer, wins. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // The weaker effect is simply replaced. Vanilla keeps a weaker, longer effect hidden under
        // a stronger one and restores it once the stronger one runs out.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && !isInfiniteDuration() && (other.isInfiniteDuration() || other.duration > duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /** One tick: false once the time has run out. */
    public boolean tick() {
        // This only counts down. Vanilla's tick also runs the effect's tick work on the entity
        // when it is due.
        if (isInfiniteDuration()) {
            return true;
        }
        if (duration > 0) {
            duration--;
        }
        return duration > 0;
    }

    @Override
    public String toString() {
        return effect.getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }

    /** Whether this is an instance of that effect. */
    public boolean is(net.minecraft.core.Holder<MobEffect> effect) {
        return this.effect == effect.value();
    }

    /** Whether it ends within the ticks (an infinite one never does). */
    public boolean endsWithin(int ticks) {
        return duration != INFINITE_DURATION && duration <= ticks;
    }
}
