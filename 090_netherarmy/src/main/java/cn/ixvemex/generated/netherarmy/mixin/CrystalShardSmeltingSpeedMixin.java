/*
 * Adds a crystal-shard fuel flag to furnace block entities and uses it to speed up cooking. A hook
 * on the return of getBurnDuration records whether the stack it was given is a nether crystal
 * shard. The static serverTick hook then casts the furnace to CrystalShardFuelAccess to reach its
 * fields. While the furnace is lit and the flag is set, that hook adds up to 2 extra points of
 * cooking progress, and the progress it sets never reaches the total. The flag is stored in and
 * restored from the block entity's NBT.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.CrystalShardFuelAccess;
import cn.ixvemex.generated.netherarmy.GeneratedMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 以下界水晶碎片为燃料燃烧时，熔炉每 tick 额外推进 2 点烧制进度（不超过总时长 - 1）。
 * 燃料标记随方块实体 NBT 保存与读取。
 */
@Mixin(AbstractFurnaceBlockEntity.class)
public abstract class CrystalShardSmeltingSpeedMixin implements CrystalShardFuelAccess {
    private static final int NETHERARMY_EXTRA_PROGRESS = 2;
    private static final String NETHERARMY_FUEL_KEY = "NetherArmyCrystalShardFuel";

    /**
     * Holds the result for the most recent stack passed to getBurnDuration. Each call overwrites
     * it, so any other item sets it back to false.
     */
    @Unique
    private boolean netherarmy$crystalShardFuel;

    @Shadow
    int litTime;
    @Shadow
    int cookingProgress;
    @Shadow
    int cookingTotalTime;

    @Override
    public boolean netherarmy$isCrystalShardFuel() {
        return netherarmy$crystalShardFuel;
    }

    @Override
    public int netherarmy$cookingProgress() {
        return cookingProgress;
    }

    @Override
    public void netherarmy$setCookingProgress(int progress) {
        cookingProgress = progress;
    }

    @Override
    public int netherarmy$cookingTotalTime() {
        return cookingTotalTime;
    }

    @Override
    public int netherarmy$litTime() {
        return litTime;
    }

    @Inject(method = "getBurnDuration", at = @At("RETURN"))
    private void netherarmy$rememberFuel(ItemStack fuel, CallbackInfoReturnable<Integer> cir) {
        netherarmy$crystalShardFuel = fuel.is(GeneratedMod.NETHER_CRYSTAL_SHARD.get());
    }

    @Inject(method = "serverTick", at = @At("HEAD"))
    private static void netherarmy$smeltCrystalFuelFaster(Level level, BlockPos pos, BlockState state,
            AbstractFurnaceBlockEntity furnace, CallbackInfo ci) {
        // The cast works because this mixin makes AbstractFurnaceBlockEntity implement
        // CrystalShardFuelAccess.
        CrystalShardFuelAccess accessor = (CrystalShardFuelAccess) furnace;
        if (!accessor.netherarmy$isCrystalShardFuel() || accessor.netherarmy$litTime() <= 0) {
            return;
        }
        int total = accessor.netherarmy$cookingTotalTime();
        int progress = accessor.netherarmy$cookingProgress();
        // Example with total 200: progress 197 becomes min(199, 199) = 199; progress 199 gives
        // min(201, 199) = 199, which is not greater, so nothing is written. A total of 0 yields -1
        // and never boosts.
        int boosted = Math.min(progress + NETHERARMY_EXTRA_PROGRESS, total - 1);
        // This guard stops the hook from moving progress backward when progress is already at or
        // past total - 1.
        if (boosted > progress) {
            accessor.netherarmy$setCookingProgress(boosted);
        }
    }

    @Inject(method = "saveAdditional", at = @At("TAIL"))
    private void netherarmy$saveFuelFlag(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // The key is written only when the flag is true. A missing key loads back as false, so the
        // two cases round-trip the same way.
        if (netherarmy$crystalShardFuel) {
            tag.putBoolean(NETHERARMY_FUEL_KEY, true);
        }
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void netherarmy$loadFuelFlag(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // getBoolean returns false when the key is absent, so saves without it load as not using
        // crystal fuel.
        netherarmy$crystalShardFuel = tag.getBoolean(NETHERARMY_FUEL_KEY);
    }
}
