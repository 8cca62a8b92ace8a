package cn.ixvemex.generated.bossbossaibgmbossai;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

/**
 * Each relic bolt lands on its own: the same source, but past the victim's hurt cooldown; damage
 * reductions and true invulnerability still apply (config note on relic.volleyDamage).
 */
public final class RelicBoltDamage {
    private RelicBoltDamage() {
    }

    public static DamageSource independent(DamageSource source) {
        // Built from the original's type and entities; tag, difficulty and exhaustion answers
        // defer to it.
        return new DamageSource(source.typeHolder(), source.getDirectEntity(), source.getEntity()) {
            @Override
            public boolean is(TagKey<DamageType> tag) {
                // Adds only BYPASSES_COOLDOWN; every other tag is the original's answer.
                return tag == DamageTypeTags.BYPASSES_COOLDOWN || source.is(tag);
            }

            @Override
            public boolean scalesWithDifficulty() {
                return source.scalesWithDifficulty();
            }

            @Override
            public float getFoodExhaustion() {
                return source.getFoodExhaustion();
            }
        };
    }
}
