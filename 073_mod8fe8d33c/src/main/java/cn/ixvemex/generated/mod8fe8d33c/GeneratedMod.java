/*
 * Registers one block, its item and its block-entity type under the shared
 * "horizontal_bubble_column" identifier through static field initializers. On initialization, it
 * adds the item to the entries of the "minecraft:building_blocks" group. The static block then
 * copies the block-entity type into HorizontalBubbleColumnBlock.BLOCK_ENTITY_TYPE. Until that copy
 * happens, the block entity constructor and the ticker lookup both see null.
 */
package cn.ixvemex.generated.mod8fe8d33c;

import cn.ixvemex.generated.mod8fe8d33c.block.HorizontalBubbleColumnBlock;
import cn.ixvemex.generated.mod8fe8d33c.block.entity.HorizontalBubbleColumnBlockEntity;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class GeneratedMod implements ModInitializer {
    public static final String MOD_ID = "mod_8fe8d33c";

    /**
     * This field must stay first, because the item and entity type initializers below read it and
     * Java runs static initializers in textual order.
     */
    public static final class_2248 HORIZONTAL_BUBBLE_COLUMN = class_2378.method_10230(
            class_7923.field_41175,
            class_2960.method_60655(MOD_ID, "horizontal_bubble_column"),
            new HorizontalBubbleColumnBlock(class_4970.class_2251.method_9637()
                    .method_9629(1.2F, 2.4F)
                    .method_9626(class_2498.field_11544))
    );

    public static final class_1792 HORIZONTAL_BUBBLE_COLUMN_ITEM = class_2378.method_10230(
            class_7923.field_41178,
            class_2960.method_60655(MOD_ID, "horizontal_bubble_column"),
            new class_1747(HORIZONTAL_BUBBLE_COLUMN, new class_1792.class_1793())
    );

    /**
     * The builder ties the type to HORIZONTAL_BUBBLE_COLUMN, so only that block's positions accept
     * this entity type.
     */
    public static final class_2591<HorizontalBubbleColumnBlockEntity> HORIZONTAL_BUBBLE_COLUMN_ENTITY = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655(MOD_ID, "horizontal_bubble_column"),
            FabricBlockEntityTypeBuilder.create(HorizontalBubbleColumnBlockEntity::new, HORIZONTAL_BUBBLE_COLUMN).build()
    );

    static {
        // This block runs after the three initializers above it, so it copies a registered value
        // rather than null.
        HorizontalBubbleColumnBlock.BLOCK_ENTITY_TYPE = HORIZONTAL_BUBBLE_COLUMN_ENTITY;
    }

    @Override
    public void onInitialize() {
        // The key is built from class_7924.field_44688 and an identifier outside MOD_ID's
        // namespace, so it targets that group rather than one made here.
        class_5321<class_1761> buildingBlocks = class_5321.method_29179(
                class_7924.field_44688,
                class_2960.method_60655("minecraft", "building_blocks")
        );
        ItemGroupEvents.modifyEntriesEvent(buildingBlocks).register(entries -> {
            // The listener only appends the item, so no other entry of that group changes.
            entries.method_45421(HORIZONTAL_BUBBLE_COLUMN_ITEM);
        });
    }
}
