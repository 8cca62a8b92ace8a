/*
 * Boss damage reduction by damage kind. classify sorts a source into one of five kinds. reduce
 * applies a flat guard to magic, explosion and projectile damage, then the multiplier from that
 * kind's AdaptationState. tick, save and load pass through to the five states. immune separately
 * reports sources matched by damage type, key path or message id.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;

public final class BossDamageProtection {
    private static final TagKey<DamageType> MAGIC = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("boss_boss_1_png_boss_bos", "magic"));
    /**
     * Indexed by Kind ordinal, while saved data is keyed by Kind name, so renaming a constant
     * loses its saved state but reordering does not.
     */
    private final AdaptationState[] states = new AdaptationState[Kind.values().length];

    public BossDamageProtection() {
        for (int i = 0; i < this.states.length; ++i) {
            this.states[i] = new AdaptationState();
        }
    }

    public static boolean immune(DamageSource source) {
        // A source without a registry key yields an empty path, which matches none of the names.
        String path = source.m_269150_().m_203543_().map(key -> key.m_135782_().m_135815_()).orElse("");
        String msg = source.m_19385_();
        return source.m_276093_(DamageTypes.f_286979_) || path.endsWith("_kill") || path.equals("kill") || path.equals("infinity") || path.equals("transcend") || msg.equals("infinity") || msg.equals("transcend");
    }

    private static Kind classify(DamageSource source) {
        // Checks run in order and the first match wins, so a source in the explosion tag counts as
        // explosion even if its type is listed under magic. Melee also covers any living direct
        // entity that is also the causing entity. Unmatched sources return null and pass reduce
        // unchanged.
        if (source.m_276093_(DamageTypes.f_268724_)) return Kind.VOID;
        if (source.m_269533_(DamageTypeTags.f_268415_)) return Kind.EXPLOSION;
        if (source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_) || source.m_276093_(DamageTypes.f_268482_) || source.m_276093_(DamageTypes.f_268493_) || source.m_269533_(MAGIC)) return Kind.MAGIC;
        if (source.m_269533_(DamageTypeTags.f_268524_)) return Kind.PROJECTILE;
        if (source.m_276093_(DamageTypes.f_268566_) || source.m_276093_(DamageTypes.f_268511_) || source.m_276093_(DamageTypes.f_268464_) || source.m_7640_() instanceof LivingEntity && source.m_7640_() == source.m_7639_()) return Kind.MELEE;
        return null;
    }

    public float reduce(DamageSource source, float amount, int phase, long tick) {
        Kind kind = BossDamageProtection.classify(source);
        if (kind == null || amount <= 0.0f) {
            return amount;
        }
        // Example: 10 magic damage in phase 2 becomes 10 × 0.4 = 4 before the adaptation
        // multiplier. Void and melee get no guard.
        float guard = kind == Kind.MAGIC || kind == Kind.EXPLOSION || kind == Kind.PROJECTILE ? (phase >= 2 ? 0.4f : 0.7f) : 1.0f;
        return amount * guard * this.states[kind.ordinal()].hit(tick);
    }

    public void tick(long tick) {
        for (AdaptationState state : this.states) {
            state.tick(tick);
        }
    }

    public void save(CompoundTag tag) {
        CompoundTag out = new CompoundTag();
        for (Kind kind : Kind.values()) {
            out.m_128388_(kind.name(), this.states[kind.ordinal()].snapshot());
        }
        tag.m_128365_("MoonDamageAdaptation", out);
    }

    public void load(CompoundTag tag, long tick) {
        CompoundTag in = tag.m_128469_("MoonDamageAdaptation");
        for (Kind kind : Kind.values()) {
            this.states[kind.ordinal()].restore(in.m_128467_(kind.name()), tick);
        }
    }

    private static enum Kind {
        MAGIC,
        PROJECTILE,
        EXPLOSION,
        VOID,
        MELEE;

    }
}
