// Stand-in for Minecraft's DamageSource: what killed or hurt an entity (its kind, the entity that
// dealt it directly, as a shot arrow, and the one that caused it).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity entity;

    public DamageSource(String type, Entity entity) {
        this(new DamageType(type), entity, entity);
    }

    /** Damage of the type that nothing caused. */
    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    /** Where it came from, when no entity says (an explosion's centre); null for none. */
    private net.minecraft.world.phys.Vec3 sourcePosition;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity entity, net.minecraft.world.phys.Vec3 sourcePosition) {
        this(type, directEntity, entity);
        this.sourcePosition = sourcePosition;
    }

    public net.minecraft.world.phys.Vec3 sourcePositionRaw() {
        return sourcePosition;
    }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity entity) {
        this.type = type;
        this.directEntity = directEntity;
        this.entity = entity;
    }

    public Holder<DamageType> typeHolder() {
        return type;
    }

    /** Whether the damage is of that type (as resolved from the registry). */
    public boolean is(ResourceKey<DamageType> key) {
        return type instanceof Holder.Reference<DamageType> ref && ref.is(key);
    }

    public String getMsgId() {
        return type.value().msgId();
    }

    /** Whether what hit is not what caused it (a projectile and its shooter). */
    public boolean isIndirect() {
        return entity != directEntity;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public Entity getEntity() {
        return entity;
    }

    /** The death message: death.attack.<message id> with the victim, and with ".player" and the killer when something caused it. */
    public net.minecraft.network.chat.Component getLocalizedDeathMessage(net.minecraft.world.entity.LivingEntity victim) {
        String key = "death.attack." + getMsgId();
        // No ".item" form for a named held weapon here, unlike Minecraft.
        return entity == null ? net.minecraft.network.chat.Component.translatable(key, victim.getDisplayName())
            : net.minecraft.network.chat.Component.translatable(key + ".player", victim.getDisplayName(), entity.getDisplayName());
    }

    /** Whether the damage's type is in that tag (the vanilla members, DamageTypeTags; a mod's tag from its data). */
    public boolean is(net.minecraft.tags.TagKey<DamageType> tag) {
        String name = type instanceof Holder.Reference<DamageType> ref ? ref.key().location().getPath() : type.value().msgId();
        if (!tag.location().getNamespace().equals("minecraft")) {
            String id = type instanceof Holder.Reference<DamageType> ref ? ref.key().location().toString() : "minecraft:" + name;
            return dataTagMembers(tag).contains(id);
        }
        return net.minecraft.tags.DamageTypeTags.MEMBERS.getOrDefault(tag, java.util.Set.of()).contains(name);
    }

    private static final java.util.Map<net.minecraft.tags.TagKey<DamageType>, java.util.Set<String>> DATA_TAGS = new java.util.concurrent.ConcurrentHashMap<>();

    /** The "values" of data/<namespace>/tags/damage_type/<path>.json on the class path (all such files joined; none: empty). */
    private static java.util.Set<String> dataTagMembers(net.minecraft.tags.TagKey<DamageType> tag) {
        return DATA_TAGS.computeIfAbsent(tag, key -> {
            java.util.Set<String> members = new java.util.HashSet<>();
            String path = "data/" + key.location().getNamespace() + "/tags/damage_type/" + key.location().getPath() + ".json";
            try {
                java.util.Enumeration<java.net.URL> files = DamageSource.class.getClassLoader().getResources(path);
                while (files.hasMoreElements()) {
                    try (java.io.Reader reader = new java.io.InputStreamReader(files.nextElement().openStream(), java.nio.charset.StandardCharsets.UTF_8)) {
                        for (com.google.gson.JsonElement value : com.google.gson.JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                            members.add(value.getAsString());
                        }
                    }
                }
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            return members;
        });
    }

    /** Whether the harm grows with the difficulty: a mob's (not a player's) hit. */
    public boolean scalesWithDifficulty() {
        // The type's scaling is ignored; Minecraft's NEVER and ALWAYS types answer false and true
        // whatever caused them.
        return entity instanceof net.minecraft.world.entity.LivingEntity && !(entity instanceof net.minecraft.world.entity.player.Player);
    }

    /** The hunger the hit costs the victim (vanilla's 0.1 for most damage). */
    public float getFoodExhaustion() {
        return 0.1F;
    }

    /** Where the damage came from: the direct entity's position, or null when none (part 003). */
    public net.minecraft.world.phys.Vec3 getSourcePosition() {
        // A set source position is ignored; Minecraft returns it before the direct entity's.
        return directEntity != null ? directEntity.position() : null;
    }
    // part 090 (nether army)
    /** 1.21: the weapon of the hit (what the causing living entity holds), or null. */
    public net.minecraft.world.item.ItemStack getWeaponItem() {
        // Minecraft asks the direct entity for its weapon instead.
        return getEntity() instanceof net.minecraft.world.entity.LivingEntity living ? living.getMainHandItem() : null;
    }
}
