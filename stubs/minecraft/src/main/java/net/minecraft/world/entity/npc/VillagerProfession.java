// Stand-in for Minecraft's VillagerProfession: a villager's job, by name (its work site and trades are the engine's).
package net.minecraft.world.entity.npc;

public record VillagerProfession(String name) {
    public static final VillagerProfession NONE = new VillagerProfession("none");
    public static final VillagerProfession LIBRARIAN = new VillagerProfession("librarian");
    public static final VillagerProfession CLERIC = new VillagerProfession("cleric");
}
