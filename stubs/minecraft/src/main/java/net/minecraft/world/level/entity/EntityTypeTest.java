// Stand-in for Minecraft's EntityTypeTest: picks the entities of a class out of a level's entities.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
        return entity -> type.isInstance(entity) ? type.cast(entity) : null;
    }

    /** The entity as a T, or null when it is not one. */
    T tryCast(B entity);
}
