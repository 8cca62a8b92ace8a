// Stand-in for Minecraft's EntityType: a kind of entity, how one is made (by a mod, with its Builder), and the tags it is in.
package net.minecraft.world.entity;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.SpectralArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, MobCategory.MISC, EntityTypeTags.ARROWS);
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = register("item", net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC);
    public static final EntityType<SpectralArrow> SPECTRAL_ARROW = register("spectral_arrow", SpectralArrow::new, MobCategory.MISC, EntityTypeTags.ARROWS);
    public static final EntityType<Snowball> SNOWBALL = register("snowball", Snowball::new, MobCategory.MISC);
    public static final EntityType<net.minecraft.world.entity.projectile.ThrownEgg> EGG = register("egg", net.minecraft.world.entity.projectile.ThrownEgg::new, MobCategory.MISC);
    public static final EntityType<net.minecraft.world.entity.projectile.FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket", net.minecraft.world.entity.projectile.FireworkRocketEntity::new, MobCategory.MISC);
    public static final EntityType<ThrownTrident> TRIDENT = register("trident", ThrownTrident::new, MobCategory.MISC);
    public static final EntityType<EnderMan> ENDERMAN = register("enderman", net.minecraft.world.entity.monster.Enderman::new, MobCategory.MONSTER);
    public static final EntityType<net.minecraft.world.entity.animal.Pig> PIG = register("pig", net.minecraft.world.entity.animal.Pig::new, MobCategory.CREATURE);
    public static final EntityType<net.minecraft.world.entity.animal.Sheep> SHEEP = register("sheep", net.minecraft.world.entity.animal.Sheep::new, MobCategory.CREATURE);
    public static final EntityType<net.minecraft.world.entity.animal.Cow> COW = register("cow", net.minecraft.world.entity.animal.Cow::new, MobCategory.CREATURE);
    public static final EntityType<net.minecraft.world.entity.animal.Chicken> CHICKEN = register("chicken", net.minecraft.world.entity.animal.Chicken::new, MobCategory.CREATURE);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", net.minecraft.world.entity.monster.zombie.Zombie::new, MobCategory.MONSTER, EntityTypeTags.UNDEAD);
    public static final EntityType<Skeleton> SKELETON = register("skeleton", Skeleton::new, MobCategory.MONSTER, EntityTypeTags.UNDEAD);
    public static final EntityType<ZombifiedPiglin> ZOMBIFIED_PIGLIN = register("zombified_piglin", ZombifiedPiglin::new, MobCategory.MONSTER, EntityTypeTags.UNDEAD);
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new, MobCategory.MONSTER);
    public static final EntityType<Blaze> BLAZE = register("blaze", Blaze::new, MobCategory.MONSTER);
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud", AreaEffectCloud::new, MobCategory.MISC);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, MobCategory.MISC);
    public static final EntityType<net.minecraft.world.entity.animal.IronGolem> IRON_GOLEM = register("iron_golem", net.minecraft.world.entity.animal.IronGolem::new, MobCategory.MISC);
    public static final EntityType<net.minecraft.world.entity.animal.Cat> CAT = register("cat", net.minecraft.world.entity.animal.Cat::new, MobCategory.CREATURE);
    public static final EntityType<net.minecraft.world.entity.animal.Wolf> WOLF = register("wolf", net.minecraft.world.entity.animal.Wolf::new, MobCategory.CREATURE);
    public static final EntityType<net.minecraft.world.entity.monster.piglin.PiglinBrute> PIGLIN_BRUTE = register("piglin_brute", net.minecraft.world.entity.monster.piglin.PiglinBrute::new, MobCategory.MONSTER);
    public static final EntityType<net.minecraft.world.entity.animal.allay.Allay> ALLAY = register("allay", net.minecraft.world.entity.animal.allay.Allay::new, MobCategory.CREATURE);
    public static final EntityType<net.minecraft.world.entity.monster.piglin.Piglin> PIGLIN = register("piglin", net.minecraft.world.entity.monster.piglin.Piglin::new, MobCategory.MONSTER);
    public static final EntityType<net.minecraft.world.entity.vehicle.Boat> BOAT = register("boat", net.minecraft.world.entity.vehicle.Boat::new, MobCategory.MISC);
    public static final EntityType<net.minecraft.world.entity.vehicle.ChestBoat> CHEST_BOAT = register("chest_boat", net.minecraft.world.entity.vehicle.ChestBoat::new, MobCategory.MISC);
    public static final EntityType<net.minecraft.world.entity.monster.ElderGuardian> ELDER_GUARDIAN = register("elder_guardian", net.minecraft.world.entity.monster.ElderGuardian::new, MobCategory.MONSTER);
    public static final EntityType<net.minecraft.world.entity.monster.warden.Warden> WARDEN = register("warden", net.minecraft.world.entity.monster.warden.Warden::new, MobCategory.MONSTER);
    /**
     * With no factory, create and spawn give null for this type and canSummon is false; Minecraft
     * makes a bat. The same holds for the other types registered with null below, such as hoglin,
     * stray, cave spider, magma cube and endermite.
     */
    public static final EntityType<Mob> BAT = register("bat", null, MobCategory.AMBIENT);
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new, MobCategory.MONSTER);
    public static final EntityType<SmallFireball> SMALL_FIREBALL = register("small_fireball", SmallFireball::new, MobCategory.MISC);
    public static final EntityType<net.minecraft.world.entity.projectile.LargeFireball> FIREBALL = register("fireball", net.minecraft.world.entity.projectile.LargeFireball::new, MobCategory.MISC);
    /**
     * Zombie villagers and husks (next line) are made as plain Zombie entities in this stub,
     * unlike Minecraft, which makes its ZombieVillager and Husk classes for them.
     */
    public static final EntityType<Zombie> ZOMBIE_VILLAGER = register("zombie_villager", Zombie::new, MobCategory.MONSTER, EntityTypeTags.UNDEAD);
    public static final EntityType<Zombie> HUSK = register("husk", Zombie::new, MobCategory.MONSTER, EntityTypeTags.UNDEAD);
    public static final EntityType<net.minecraft.world.entity.monster.Drowned> DROWNED = register("drowned", net.minecraft.world.entity.monster.Drowned::new, MobCategory.MONSTER, EntityTypeTags.UNDEAD);
    // the rest of these monsters' own classes are the engine's: their entities are not made here
    public static final EntityType<Mob> HOGLIN = register("hoglin", null, MobCategory.MONSTER);
    public static final EntityType<Mob> ZOGLIN = register("zoglin", null, MobCategory.MONSTER, EntityTypeTags.UNDEAD);
    public static final EntityType<AbstractSkeleton> STRAY = register("stray", null, MobCategory.MONSTER, EntityTypeTags.UNDEAD);
    public static final EntityType<net.minecraft.world.entity.monster.WitherSkeleton> WITHER_SKELETON = register("wither_skeleton", net.minecraft.world.entity.monster.WitherSkeleton::new, MobCategory.MONSTER, EntityTypeTags.UNDEAD);
    public static final EntityType<net.minecraft.world.entity.monster.Spider> SPIDER = register("spider", net.minecraft.world.entity.monster.spider.Spider::new, MobCategory.MONSTER);
    public static final EntityType<Monster> CAVE_SPIDER = register("cave_spider", null, MobCategory.MONSTER);
    public static final EntityType<Mob> MAGMA_CUBE = register("magma_cube", null, MobCategory.MONSTER);
    public static final EntityType<net.minecraft.world.entity.monster.Slime> SLIME = register("slime", net.minecraft.world.entity.monster.Slime::new, MobCategory.MONSTER);
    public static final EntityType<Monster> ENDERMITE = register("endermite", null, MobCategory.MONSTER);
    public static final EntityType<net.minecraft.world.entity.monster.Shulker> SHULKER = register("shulker", net.minecraft.world.entity.monster.Shulker::new, MobCategory.MONSTER);
    public static final EntityType<net.minecraft.world.entity.monster.Ghast> GHAST = register("ghast", net.minecraft.world.entity.monster.Ghast::new, MobCategory.MONSTER);
    public static final EntityType<net.minecraft.world.entity.monster.Phantom> PHANTOM = register("phantom", net.minecraft.world.entity.monster.Phantom::new, MobCategory.MONSTER, EntityTypeTags.UNDEAD);
    public static final EntityType<net.minecraft.world.entity.boss.wither.WitherBoss> WITHER = register("wither", net.minecraft.world.entity.boss.wither.WitherBoss::new, MobCategory.MONSTER, EntityTypeTags.UNDEAD);
    public static final EntityType<net.minecraft.world.entity.projectile.WitherSkull> WITHER_SKULL = register("wither_skull", net.minecraft.world.entity.projectile.WitherSkull::new, MobCategory.MISC);
    public static final EntityType<net.minecraft.world.entity.projectile.DragonFireball> DRAGON_FIREBALL = register("dragon_fireball", net.minecraft.world.entity.projectile.DragonFireball::new, MobCategory.MISC);
    public static final EntityType<net.minecraft.world.entity.boss.enderdragon.EndCrystal> END_CRYSTAL = register("end_crystal", net.minecraft.world.entity.boss.enderdragon.EndCrystal::new, MobCategory.MISC);
    public static final EntityType<net.minecraft.world.entity.projectile.EvokerFangs> EVOKER_FANGS = register("evoker_fangs", net.minecraft.world.entity.projectile.EvokerFangs::new, MobCategory.MISC);
    public static final EntityType<net.minecraft.world.entity.monster.Pillager> PILLAGER = register("pillager", net.minecraft.world.entity.monster.Pillager::new, MobCategory.MONSTER);
    public static final EntityType<net.minecraft.world.entity.monster.Vindicator> VINDICATOR = register("vindicator", net.minecraft.world.entity.monster.illager.Vindicator::new, MobCategory.MONSTER);
    public static final EntityType<net.minecraft.world.entity.monster.Evoker> EVOKER = register("evoker", net.minecraft.world.entity.monster.illager.Evoker::new, MobCategory.MONSTER);
    public static final EntityType<net.minecraft.world.entity.monster.Witch> WITCH = register("witch", net.minecraft.world.entity.monster.Witch::new, MobCategory.MONSTER);
    public static final EntityType<net.minecraft.world.entity.monster.Ravager> RAVAGER = register("ravager", net.minecraft.world.entity.monster.Ravager::new, MobCategory.MONSTER);
    // part 099 (trial dungeon): its pets and its later rounds' mobs
    public static final EntityType<net.minecraft.world.entity.animal.Fox> FOX = register("fox", net.minecraft.world.entity.animal.Fox::new, MobCategory.CREATURE);
    public static final EntityType<net.minecraft.world.entity.animal.Panda> PANDA = register("panda", net.minecraft.world.entity.animal.Panda::new, MobCategory.CREATURE);
    public static final EntityType<net.minecraft.world.entity.animal.Parrot> PARROT = register("parrot", net.minecraft.world.entity.animal.Parrot::new, MobCategory.CREATURE);
    public static final EntityType<net.minecraft.world.entity.monster.Bogged> BOGGED = register("bogged", net.minecraft.world.entity.monster.Bogged::new, MobCategory.MONSTER, EntityTypeTags.UNDEAD);
    public static final EntityType<net.minecraft.world.entity.monster.breeze.Breeze> BREEZE = register("breeze", net.minecraft.world.entity.monster.breeze.Breeze::new, MobCategory.MONSTER);
    public static final EntityType<net.minecraft.world.entity.Marker> MARKER = register("marker", net.minecraft.world.entity.Marker::new, MobCategory.MISC);
    public static final EntityType<ItemFrame> ITEM_FRAME = register("item_frame", ItemFrame::new, MobCategory.MISC);
    public static final EntityType<Painting> PAINTING = register("painting", Painting::new, MobCategory.MISC);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, MobCategory.MISC);
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = register("item_display", Display.ItemDisplay::new, MobCategory.MISC);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, MobCategory.MISC);
    // part 090 (nether army): the vanilla mobs and entities it spawns, converts or tests for
    public static final EntityType<net.minecraft.world.entity.item.PrimedTnt> TNT = register("tnt", net.minecraft.world.entity.item.PrimedTnt::new, MobCategory.MISC);
    public static final EntityType<net.minecraft.world.entity.animal.horse.SkeletonHorse> SKELETON_HORSE = register("skeleton_horse", net.minecraft.world.entity.animal.horse.SkeletonHorse::new, MobCategory.CREATURE, EntityTypeTags.UNDEAD);
    public static final EntityType<net.minecraft.world.entity.animal.horse.Horse> HORSE = register("horse", net.minecraft.world.entity.animal.horse.Horse::new, MobCategory.CREATURE);
    // part 059: the breeze's wind charge
    public static final EntityType<net.minecraft.world.entity.projectile.windcharge.BreezeWindCharge> BREEZE_WIND_CHARGE = register("breeze_wind_charge", net.minecraft.world.entity.projectile.windcharge.BreezeWindCharge::new, MobCategory.MISC);
    // part 053: a thrown splash or lingering potion
    public static final EntityType<net.minecraft.world.entity.projectile.ThrownPotion> POTION = register("potion", net.minecraft.world.entity.projectile.ThrownPotion::new, MobCategory.MISC);
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final Set<TagKey<EntityType<?>>> tags;

    @SafeVarargs
    private EntityType(EntityFactory<T> factory, MobCategory category, TagKey<EntityType<?>>... tags) {
        this.factory = factory;
        this.category = category;
        this.tags = new java.util.HashSet<>(Set.of(tags));
    }

    @SafeVarargs
    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, MobCategory category, TagKey<EntityType<?>>... tags) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, new EntityType<>(factory, category, tags));
    }

    /** The size its builder gave (part 081), else none: its entities are the stand-in's default 0.6 x 1.8. */
    EntityDimensions dimensions;

    /** Whether /summon may make it: the types the stand-in can create. */
    public boolean canSummon() {
        return factory != null;
    }

    /** The box an entity of this type takes standing at the spot (every stand-in entity's default 0.6 x 1.8). */
    public net.minecraft.world.phys.AABB getAABB(double x, double y, double z) {
        // The box is always 0.6 wide and 1.8 high here, whatever size the type has, unlike
        // Minecraft, which builds it from the type's dimensions.
        return new net.minecraft.world.phys.AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public MobCategory getCategory() {
        return category;
    }

    /** The size its entities have (vanilla's 0.6 x 1.8 where the type names none). */
    public EntityDimensions getDimensions() {
        return dimensions != null ? dimensions : EntityDimensions.scalable(0.6F, 1.8F);
    }

    /**
     * Spawns one at the block (centred on it, standing on its floor): a mob is finished as spawned for
     * that reason (unless a loader's listener cancels that), then it is added; null when none could be made.
     */
    public T spawn(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, MobSpawnType reason) {
        T entity = create(level);
        if (entity == null) {
            return null;
        }
        entity.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, net.minecraft.util.Mth.wrapDegrees(level.random.nextFloat() * 360.0F), 0.0F);
        if (entity instanceof Mob mob && !standin.GameEvents.any(l -> l.finalizeSpawn(mob, level, reason))) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        }
        level.addFreshEntity(entity);
        return entity;
    }

    /** A new entity of this type in the level (not yet added to it); null for players. */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /** 1.21.2's form: a new entity of this type, made for that reason. */
    public T create(Level level, EntitySpawnReason reason) {
        return create(level);
    }

    /** 1.21's form: a new entity of this type, made for that reason. */
    public T create(Level level, MobSpawnType reason) {
        return create(level);
    }

    /** Makes the entity that the saved data names by its "id" and loads it, then hands it to the function; null for an unknown id. */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, java.util.function.Function<Entity, Entity> function) {
        // Only the entity itself is made and loaded: a "Passengers" list in the tag is not read,
        // unlike Minecraft's loadEntityRecursive, which loads the riders too and seats them.
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.get(id);
        Entity entity = type == null ? null : type.create(level);
        if (entity == null) {
            return null;
        }
        entity.load(tag);
        return function.apply(entity);
    }

    /** Makes the entity that the saved data names by its "id" and loads it; empty for an unknown id. */
    public static java.util.Optional<Entity> create(CompoundTag tag, Level level) {
        return java.util.Optional.ofNullable(loadEntityRecursive(tag, level, entity -> entity));
    }

    /** The type's id in the registry. */
    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    /** Whether its entities are saved with their chunk (not players' or lightning bolts', as vanilla's noSave types). */
    public boolean canSerialize() {
        // Only these two types are fixed as unsaved here; a Builder's noSave is ignored, so a
        // mod's type always answers true, unlike Minecraft, which keeps the builder's flag.
        return this != PLAYER && this != LIGHTNING_BOLT;
    }

    /** The type's entry in the entity type registry, which answers for its tags. */
    public net.minecraft.core.Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        EntityType<?> self = this;
        // A new holder is made on each call, unlike Minecraft, where each type keeps one holder
        // made with it.
        return new net.minecraft.core.Holder.Reference<>() {
            @Override
            public EntityType<?> value() {
                return self;
            }

            @Override
            public ResourceKey<EntityType<?>> key() {
                return ResourceKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE, getKey(self));
            }

            @Override
            public boolean is(TagKey<EntityType<?>> tag) {
                return self.is(tag);
            }
        };
    }

    /** Whether the type is in the tag (the stand-in's tags are the vanilla ones, fixed here, and those of the mods' data). */
    public boolean is(TagKey<EntityType<?>> tag) {
        return tags.contains(tag);
    }

    /** Puts the type in a tag that a mod's data names (the host reads data/<mod id>/tags/entity_type at the start; part 090). */
    public void bindTag(TagKey<EntityType<?>> tag) {
        tags.add(tag);
    }

    public String getDescriptionId() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(this).toLanguageKey("entity");
    }

    public net.minecraft.network.chat.Component getDescription() {
        return net.minecraft.network.chat.Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        private EntityDimensions dimensions;

        /** The entity's size, which its entities take (part 081). */
        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        /** Where riders sit, as heights above its base (riding places are the engine's; kept by no one). */
        public Builder<T> passengerAttachments(float... heights) {
            return this;
        }

        /** NeoForge's: whether clients are sent its motion (syncing is the engine's). */
        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
            return this;
        }

        /** How far clients see it (unused here). */
        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            return this;
        }

        /** Where its eyes are, from its feet (kept with the size given before). */
        public Builder<T> eyeHeight(float eyeHeight) {
            // Without an earlier sized call the eye height is dropped in this stub; Minecraft's
            // builder applies it to its default 0.6 x 1.8 size.
            if (dimensions != null) {
                dimensions = dimensions.withEyeHeight(eyeHeight);
            }
            return this;
        }

        /** Fire can't hurt it (the entities say so themselves here: Entity.fireImmune). */
        /** Blocks that do not hurt it (a wither's rose). */
        public Builder<T> immuneTo(net.minecraft.world.level.block.Block... blocks) {
            return this;
        }

        /** How far below its riders' seat it sits (1.21's vehicle attachment). */
        public Builder<T> ridingOffset(float offset) {
            return this;
        }

        public Builder<T> fireImmune() {
            // Ignored: the built type does not record fire immunity, unlike Minecraft, where the
            // type carries that flag.
            return this;
        }

        public EntityType<T> build(String id) {
            EntityType<T> type = new EntityType<>(factory, category);
            type.dimensions = dimensions;
            return type;
        }

        /** The later form, built under its registry key. */
        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            // This form does not copy the size given to sized, so getDimensions falls back to 0.6
            // x 1.8; Minecraft's build keeps the size.
            return new EntityType<>(factory, category);
        }

        /** Its entities are not written with the chunk (the stand-in's world writes no chunks). */
        public Builder<T> noSave() {
            return this;
        }

        /** Where its riders sit, relative to it (riding places are the engine's; kept by no one). */
        public Builder<T> vehicleAttachment(net.minecraft.world.phys.Vec3 attachment) {
            return this;
        }

        /** Tracking, syncing, size and summoning are the engine's: kept by no stand-in. */

        public Builder<T> noSummon() {
            // Ignored, so canSummon stays true for any type with a factory, unlike Minecraft,
            // where noSummon makes it false.
            return this;
        }
    }
    // part 090 (nether army)
    /** Its loot table: entities/ and its id. */
    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable> getDefaultLootTable() {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath()));
    }

    /** Its id's path (creeper). */
    public String toShortString() {
        return net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(this).getPath();
    }


    /** The features the type needs (vanilla's and the mods' types: vanilla). */
    public net.minecraft.world.flag.FeatureFlagSet requiredFeatures() {
        // Always vanilla's set here: the builder offers no requiredFeatures, unlike Minecraft,
        // where each type carries the features it was built with.
        return net.minecraft.world.flag.FeatureFlagSet.VANILLA;
    }
}
