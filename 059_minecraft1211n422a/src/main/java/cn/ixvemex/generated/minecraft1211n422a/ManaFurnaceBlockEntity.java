/*
 * A furnace block entity cooks the ManaCookingRecipe type of its kind. When a crystal processor
 * sits directly behind it, each finished recipe becomes mana for that processor instead of being
 * recorded toward stored experience. linkedMana picks the amount from the furnace kind and the
 * result's crystal tier, and crystalTier maps item ids to tiers 0 to 4. ManaFurnaceRecipeBridge
 * also calls crystalTier to keep crystal results out of the mirrored smelting recipes.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ManaFurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    /**
     * The arrays are indexed by crystalTier 0 to 4, and every professional amount is twice the
     * forge amount.
     */
    private static final int[] FORGE_LINK_MANA = {25, 100, 400, 1_000, 4_000};
    private static final int[] PROFESSIONAL_LINK_MANA = {50, 200, 800, 2_000, 8_000};
    /**
     * These are the mana amounts granted for any result that is not a tiered mana crystal.
     */
    private static final int FORGE_PLAIN_MANA = 1;
    private static final int PROFESSIONAL_PLAIN_MANA = 3;
    private static final int LINK_PARTICLE_COLOR = 0xAE69FF;
    private final ManaCookingRecipe.FurnaceKind kind;

    public ManaFurnaceBlockEntity(ManaCookingRecipe.FurnaceKind kind, BlockPos pos, BlockState state) {
        // The super constructor needs the type and the recipe type before this.kind is set, so
        // static helpers take kind as a parameter.
        super(blockEntityType(kind), pos, state, recipeType(kind));
        this.kind = kind;
    }

    private static BlockEntityType<?> blockEntityType(ManaCookingRecipe.FurnaceKind kind) {
        return kind == ManaCookingRecipe.FurnaceKind.MANA_FORGE
            ? GeneratedMod.MANA_FORGE_BLOCK_ENTITY.get()
            : GeneratedMod.PROFESSIONAL_BLOCK_ENTITY.get();
    }

    private static RecipeType<ManaCookingRecipe> recipeType(ManaCookingRecipe.FurnaceKind kind) {
        return ManaCookingRecipe.recipeType(kind);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable(kind == ManaCookingRecipe.FurnaceKind.MANA_FORGE
            ? "container.dimensional_mana.mana_forge"
            : "container.dimensional_mana.professional_crystal_furnace");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // Passing the inherited dataAccess lets the menu read cooking progress at index 2 and
        // total time at index 3.
        return new ManaFurnaceMenu(containerId, inventory, this, dataAccess, kind);
    }

    @Override
    public void setRecipeUsed(RecipeHolder<?> recipe) {
        Level level = this.level;
        if (recipe != null && level != null && !level.isClientSide) {
            CrystalProcessorBlockEntity processor = linkedProcessor();
            if (processor != null) {
                int mana = linkedMana(kind, ((net.minecraft.world.item.crafting.Recipe<?>) recipe.value()).getResultItem(level.registryAccess()));
                if (mana > 0) {
                    processor.addMana(mana);
                    chargeFeedback(processor);
                    return;
                }
            }
        }
        super.setRecipeUsed(recipe);
    }

    /**
     * This returns null when there is no level, when the state has no FACING, when the chunk
     * behind is not loaded, or when the block entity behind is not a CrystalProcessorBlockEntity.
     */
    public CrystalProcessorBlockEntity linkedProcessor() {
        Level level = this.level;
        if (level == null) return null;
        BlockState state = getBlockState();
        if (!state.hasProperty(AbstractFurnaceBlock.FACING)) return null;
        BlockPos behind = worldPosition.relative(state.getValue(AbstractFurnaceBlock.FACING).getOpposite());
        // Checking hasChunkAt first keeps the lookup from reaching into an unloaded chunk.
        if (!level.hasChunkAt(behind)) return null;
        return level.getBlockEntity(behind) instanceof CrystalProcessorBlockEntity processor ? processor : null;
    }

    /**
     * For example, PROFESSIONAL with medium_mana_crystal gives tier 1 and 200 mana. A forge
     * smelting any non-crystal result gives tier -1 and 1 mana. An empty result also gets the
     * plain amount.
     */
    public static int linkedMana(ManaCookingRecipe.FurnaceKind kind, ItemStack result) {
        boolean professional = kind == ManaCookingRecipe.FurnaceKind.PROFESSIONAL;
        int plain = professional ? PROFESSIONAL_PLAIN_MANA : FORGE_PLAIN_MANA;
        if (result.isEmpty()) return plain;
        int tier = crystalTier(result);
        if (tier < 0) return plain;
        return professional ? PROFESSIONAL_LINK_MANA[tier] : FORGE_LINK_MANA[tier];
    }

    /**
     * This returns -1 for an empty stack, for items outside the dimensional_mana namespace and for
     * unlisted paths.
     */
    public static int crystalTier(ItemStack stack) {
        if (stack.isEmpty()) return -1;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (!id.getNamespace().equals("dimensional_mana")) return -1;
        return switch (id.getPath()) {
            case "lesser_mana_crystal" -> 0;
            case "medium_mana_crystal" -> 1;
            case "advanced_mana_crystal" -> 2;
            case "supreme_mana_crystal" -> 3;
            case "special_mana_crystal" -> 4;
            default -> -1;
        };
    }

    /**
     * Seven dust points sit at lerp fractions 0, 1/6 up to 1, from 0.55 above the furnace center
     * to 0.55 above the processor center. Three end rod particles then appear 0.25 above the end
     * point. Nothing is shown unless the level is a ServerLevel.
     */
    private void chargeFeedback(CrystalProcessorBlockEntity processor) {
        if (!(level instanceof ServerLevel server)) return;
        Vec3 from = Vec3.atCenterOf(worldPosition).add(0.0D, 0.55D, 0.0D);
        Vec3 to = Vec3.atCenterOf(processor.getBlockPos()).add(0.0D, 0.55D, 0.0D);
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(0.682_352_96F, 0.411_764_7F, 1.0F), 1.0F);
        for (int step = 0; step <= 6; step++) {
            Vec3 at = from.lerp(to, step / 6.0D);
            server.sendParticles(dust, at.x, at.y, at.z, 1, 0.08D, 0.08D, 0.08D, 0.0D);
        }
        server.sendParticles(ParticleTypes.END_ROD, to.x, to.y + 0.25D, to.z, 3, 0.15D, 0.15D, 0.15D, 0.01D);
    }
}
