// Stand-in for Minecraft's ToolMaterial (1.21.2): what a tool is made of: its durability, speed, attack
// damage bonus and enchantability, the blocks it can't mine and its repair items (the vanilla ones name
// neither: mining drops and anvils are the engine's).
package net.minecraft.world.item;

public record ToolMaterial(net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> incorrectBlocksForDrops, int durability,
        float speed, float attackDamageBonus, int enchantmentValue, net.minecraft.tags.TagKey<Item> repairItems) {
    public ToolMaterial(int durability, float speed, float attackDamageBonus, int enchantmentValue) {
        // Null tags here; Minecraft's materials name their incorrect-block and repair tags.
        this(null, durability, speed, attackDamageBonus, enchantmentValue, null);
    }

    public static final ToolMaterial WOOD = new ToolMaterial(59, 2.0F, 0.0F, 15);
    public static final ToolMaterial STONE = new ToolMaterial(131, 4.0F, 1.0F, 5);
    public static final ToolMaterial IRON = new ToolMaterial(250, 6.0F, 2.0F, 14);
    public static final ToolMaterial DIAMOND = new ToolMaterial(1561, 8.0F, 3.0F, 10);
    public static final ToolMaterial GOLD = new ToolMaterial(32, 12.0F, 0.0F, 22);
    public static final ToolMaterial NETHERITE = new ToolMaterial(2031, 9.0F, 4.0F, 15);
}
