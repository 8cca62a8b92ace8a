package cn.ixvemex.generated.modf9eb8b1b.client;

import cn.ixvemex.generated.modf9eb8b1b.GeneratedMod;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side reconstruction of a hero as a maid entity, used only for the grail
 * screen's preview. Any failure leaves the preview without a model instead of
 * breaking the screen.
 */
@OnlyIn(Dist.CLIENT)
public final class GrailPreview {
    private GrailPreview() {
    }

    /** Builds the preview maid (or null) and hands it to the open grail screen, if any. */
    public static void onVisual(String heroId, CompoundTag visual) {
        // If the player has already closed the grail screen, the built maid is never created or
        // used.
        if (Minecraft.getInstance().screen instanceof GrailScreen screen) {
            screen.applyPreview(heroId, build(visual));
        }
    }

    @Nullable
    private static LivingEntity build(CompoundTag tag) {
        ClientLevel level = Minecraft.getInstance().level;
        // An empty or missing tag means there is no visual data, so no preview is shown.
        if (level == null || tag == null || tag.isEmpty()) {
            return null;
        }
        try {
            EntityMaid maid = new EntityMaid(level);
            // The entity is filled from whatever the server sent. Any exception, or an Error, is
            // caught below so the screen keeps working.
            maid.load(tag);
            // Keep the preview entity inert.
            maid.setNoAi(true);
            // Starting at tick 100 skips the earliest ticks of the entity's animation timeline.
            maid.tickCount = 100;
            return maid;
        } catch (Throwable t) {
            GeneratedMod.LOGGER.debug("Failed to build throne preview maid", t);
            return null;
        }
    }
}
