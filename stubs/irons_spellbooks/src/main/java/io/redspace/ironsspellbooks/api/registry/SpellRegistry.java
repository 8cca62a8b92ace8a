// Stand-in for Iron's Spellbooks' SpellRegistry: its spells by id, and "none" for an unknown id. The
// stand-in holds a few of each kind: attack spells hurt the living entity at the caster's aim (its
// cast data's aim point, else its target), heals heal the caster or everyone within 5 blocks, and
// evasion speeds the caster up.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;
import io.redspace.ironsspellbooks.spells.CastingMobAimingData;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SpellRegistry {
    /** The registry mods add their spells to (a DeferredRegister on this key); getSpell finds them there too. */
    public static final net.minecraft.resources.ResourceKey<net.minecraft.core.Registry<AbstractSpell>> SPELL_REGISTRY_KEY =
        net.minecraft.resources.ResourceKey.createRegistryKey(new net.minecraft.resources.ResourceLocation("irons_spellbooks", "spells"));
    private static final net.minecraft.core.MappedRegistry<AbstractSpell> MOD_SPELLS = new net.minecraft.core.MappedRegistry<>(SPELL_REGISTRY_KEY);
    private static final Map<String, AbstractSpell> SPELLS = new LinkedHashMap<>();
    private static final AbstractSpell NONE = register(new AbstractSpell("none", "none", CastType.NONE, 0, 0, 0, 0, 0, null));

    static {
        // the mod's mobs come in with its spells (the dead king, which 048 knows by name)
        io.redspace.ironsspellbooks.registries.EntityRegistry.DEAD_KING.get();
        register(new AbstractSpell("magic_missile", "ender", CastType.INSTANT, 0, 10, 15, 5, 20, damage(3)));
        register(new AbstractSpell("firebolt", "fire", CastType.INSTANT, 0, 10, 15, 5, 30, damage(4)));
        register(new AbstractSpell("ray_of_frost", "ice", CastType.INSTANT, 0, 10, 15, 5, 60, damage(4)));
        register(new AbstractSpell("fireball", "fire", CastType.LONG, 30, 5, 50, 10, 200, damage(8)));
        register(new AbstractSpell("cone_of_cold", "ice", CastType.CONTINUOUS, 100, 10, 5, 1, 240, damage(1)));
        register(new AbstractSpell("heal", "holy", CastType.INSTANT, 0, 10, 10, 5, 500,
            (spell, level, caster, data) -> caster.heal(2.0F + 2.0F * level)));
        register(new AbstractSpell("healing_circle", "holy", CastType.INSTANT, 0, 10, 30, 5, 500,
            (spell, level, caster, data) -> caster.level().getEntitiesOfClass(LivingEntity.class, caster.getBoundingBox().inflate(5.0D))
                .forEach(entity -> entity.heal(1.0F + level))));
        register(new AbstractSpell("evasion", "ender", CastType.INSTANT, 0, 5, 40, 10, 400,
            (spell, level, caster, data) -> caster.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, level - 1), caster)));
        // counterspell: the player it looks at (within 80 blocks) loses its cast, whose cooldown starts
        register(new AbstractSpell("counterspell", "ender", CastType.INSTANT, 0, 1, 50, 0, 200, (spell, level, caster, data) -> {
            Vec3 start = caster.getEyePosition();
            if (io.redspace.ironsspellbooks.api.util.Utils.raycastForEntity(caster.level(), caster, start, start.add(caster.getLookAngle().normalize().scale(80)), true, 0.35F,
                    io.redspace.ironsspellbooks.api.util.Utils::validAntiMagicTarget) instanceof net.minecraft.world.phys.EntityHitResult hit
                    && hit.getEntity() instanceof net.minecraft.server.level.ServerPlayer target) {
                io.redspace.ironsspellbooks.api.magic.MagicData targetData = io.redspace.ironsspellbooks.api.magic.MagicData.getPlayerMagicData(target);
                if (targetData.isCasting()) {
                    io.redspace.ironsspellbooks.capabilities.magic.MagicManager.addCooldown(target, getSpell(targetData.getCastingSpellId()), targetData.getCastSource());
                    io.redspace.ironsspellbooks.capabilities.magic.MagicManager.finishCast(target, targetData, true);
                }
            }
        }));
    }

    /** The registry mods' spells are in. */
    public static final java.util.function.Supplier<net.minecraft.core.Registry<AbstractSpell>> REGISTRY = () -> MOD_SPELLS;

    private SpellRegistry() {
    }

    /** The mods' spells of the school. */
    public static List<AbstractSpell> getSpellsForSchool(io.redspace.ironsspellbooks.api.spells.SchoolType school) {
        // Only spells mods added are searched, not this stub's own; the real lookup covers every
        // registered spell.
        List<AbstractSpell> spells = new java.util.ArrayList<>();
        for (AbstractSpell spell : MOD_SPELLS) {
            if (school.equals(spell.getSchoolType())) {
                spells.add(spell);
            }
        }
        return spells;
    }

    private static AbstractSpell register(AbstractSpell spell) {
        SPELLS.put(spell.getSpellId(), spell);
        return spell;
    }

    public static AbstractSpell none() {
        return NONE;
    }

    public static AbstractSpell getSpell(String id) {
        AbstractSpell registered = id == null || id.isEmpty() ? null : MOD_SPELLS.get(new net.minecraft.resources.ResourceLocation(id));
        return registered != null ? registered : SPELLS.getOrDefault(id, NONE);
    }

    public static List<AbstractSpell> getEnabledSpells() {
        // Only this stub's own spells are listed, not ones mods added; the real list covers every
        // registered spell.
        return SPELLS.values().stream().filter(AbstractSpell::isEnabled).toList();
    }

    /** Hurts the living entity the caster aims at for base + level, with spell damage. */
    private static AbstractSpell.Effect damage(int base) {
        return (spell, level, caster, data) -> {
            Vec3 aim = data.getAdditionalCastData() instanceof CastingMobAimingData aiming && aiming.aimPosition != null ? aiming.aimPosition
                : caster instanceof Mob mob && mob.getTarget() != null ? mob.getTarget().getEyePosition() : null;
            if (aim == null) {
                return;
            }
            caster.level().getEntitiesOfClass(LivingEntity.class, new AABB(aim, aim).inflate(2.0D), entity -> entity != caster).stream()
                .min((a, b) -> Double.compare(a.getEyePosition().distanceToSqr(aim), b.getEyePosition().distanceToSqr(aim)))
                .ifPresent(target -> target.hurt(new SpellDamageSource(caster, spell), base + level));
        };
    }
}
