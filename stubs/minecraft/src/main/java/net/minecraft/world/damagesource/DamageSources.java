// Stand-in for Minecraft's DamageSources: the damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    /**
     * These types are built here; Minecraft's damage sources take every type from the damage type
     * registry.
     */
    private static final DamageType GENERIC = new DamageType("generic");
    private static final DamageType ON_FIRE = new DamageType("onFire");
    private static final DamageType GENERIC_KILL = new DamageType("genericKill");
    private static final DamageType OUT_OF_WORLD = new DamageType("outOfWorld");
    private static final DamageType ARROW = new DamageType("arrow");
    private static final DamageType TRIDENT = new DamageType("trident");
    private static final DamageType MOB = new DamageType("mob");
    private static final DamageType THROWN = new DamageType("thrown");
    private static final DamageType INDIRECT_MAGIC = new DamageType("indirectMagic");
    private static final DamageType WITHER_SKULL = new DamageType("witherSkull");
    private static final DamageType EXPLOSION = new DamageType("explosion");
    private static final DamageType PLAYER_EXPLOSION = new DamageType("explosion.player");
    private static final DamageType FIREBALL = new DamageType("fireball");
    private static final DamageType IN_FIRE = new DamageType("inFire");
    private static final DamageType CAMPFIRE = new DamageType("campfire");
    private static final DamageType LIGHTNING_BOLT = new DamageType("lightningBolt");

    /** A player's hit: the vanilla type "player", read from the game's data. */
    public DamageSource playerAttack(Player player) {
        return new DamageSource(RegistryAccess.INSTANCE.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.PLAYER_ATTACK), player);
    }

    /** Burning (vanilla's type "on_fire"). */
    public DamageSource onFire() {
        return new DamageSource(ON_FIRE, null, null);
    }

    public DamageSource generic() {
        return new DamageSource(GENERIC, null, null);
    }

    /** Magic damage: the vanilla type "magic", read from the game's data. */
    public DamageSource magic() {
        return new DamageSource(RegistryAccess.INSTANCE.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.MAGIC), null);
    }

    /** What /kill deals (vanilla's type "genericKill"). */
    public DamageSource genericKill() {
        // read from the game's data, so that it is DamageTypes.GENERIC_KILL (part 091's final blast is told by it)
        return new DamageSource(RegistryAccess.INSTANCE.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.GENERIC_KILL), null);
    }

    /** Falling out of the world (vanilla's type "outOfWorld"). */
    public DamageSource fellOutOfWorld() {
        return new DamageSource(OUT_OF_WORLD, null, null);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(MOB, mob);
    }

    /** Thorns hitting back: the vanilla type "thorns", read from the game's data. */
    public DamageSource thorns(Entity source) {
        return new DamageSource(RegistryAccess.INSTANCE.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.THORNS), source);
    }

    public DamageSource thrown(Entity projectile, Entity owner) {
        return new DamageSource(THROWN, projectile, owner);
    }

    public DamageSource indirectMagic(Entity source, Entity owner) {
        return new DamageSource(INDIRECT_MAGIC, source, owner);
    }

    public DamageSource witherSkull(net.minecraft.world.entity.projectile.WitherSkull skull, Entity owner) {
        return new DamageSource(WITHER_SKULL, skull, owner);
    }

    public DamageSource explosion(Entity source, Entity owner) {
        return new DamageSource(owner != null && source != null ? PLAYER_EXPLOSION : EXPLOSION, source, owner);
    }

    /** An explosion's damage, from what set it off. */
    public DamageSource explosion(net.minecraft.world.level.Explosion explosion) {
        return explosion(explosion.getExploder(), explosion.getIndirectSourceEntity());
    }

    /** A fireball's hit (vanilla's type "fireball"; unattributed when nothing shot it). */
    public DamageSource fireball(Entity fireball, Entity owner) {
        return new DamageSource(owner == null ? ON_FIRE : FIREBALL, fireball, owner);
    }

    /** Standing in fire (vanilla's type "inFire"). */
    public DamageSource inFire() {
        return new DamageSource(IN_FIRE, null, null);
    }

    /** Standing in a lit campfire (vanilla's type "campfire"). */
    public DamageSource campfire() {
        return new DamageSource(CAMPFIRE, null, null);
    }

    /** Lightning (vanilla's type "lightningBolt"). */
    public DamageSource lightningBolt() {
        return new DamageSource(LIGHTNING_BOLT, null, null);
    }

    /** Landing after a fall: the vanilla type "fall", read from the game's data. */
    public DamageSource fall() {
        return new DamageSource(RegistryAccess.INSTANCE.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.FALL), null);
    }

    /** Running out of air: the vanilla type "drown", read from the game's data. */
    public DamageSource drown() {
        return new DamageSource(RegistryAccess.INSTANCE.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.DROWN), null);
    }

    /** Cold: the vanilla type "freeze", read from the game's data. */
    public DamageSource freeze() {
        return new DamageSource(RegistryAccess.INSTANCE.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.FREEZE), null);
    }

    public DamageSource arrow(AbstractArrow arrow, Entity owner) {
        return new DamageSource(ARROW, arrow, owner);
    }

    public DamageSource trident(Entity trident, Entity owner) {
        return new DamageSource(TRIDENT, trident, owner);
    }

    /** A warden's sonic boom from that entity: the vanilla type "sonic_boom", read from the game's data. */
    public DamageSource sonicBoom(Entity attacker) {
        return new DamageSource(RegistryAccess.INSTANCE.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.SONIC_BOOM), attacker);
    }

    /** The dragon's breath: the vanilla type "dragon_breath", read from the game's data. */
    public DamageSource dragonBreath() {
        return new DamageSource(RegistryAccess.INSTANCE.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.DRAGON_BREATH), null);
    }
    // part 090 (nether army)
    /** A damage of the type by its key (a data-driven type: the registry's, else a type of that name). */
    public DamageSource source(net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType> key) {
        return source(key, null, null);
    }

    public DamageSource source(net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType> key, Entity entity) {
        return source(key, entity, entity);
    }

    public DamageSource source(net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(RegistryAccess.INSTANCE.registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(key), direct, causing);
    }

    /** The wither effect's damage. */
    public DamageSource wither() {
        return source(DamageTypes.WITHER);
    }
}
