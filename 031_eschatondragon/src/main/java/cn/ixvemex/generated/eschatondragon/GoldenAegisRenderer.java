package cn.ixvemex.generated.eschatondragon;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/** Draws the GL omni charm's golden aegis (GlAegisSync) around the entities that carry it. */
final class GoldenAegisRenderer {

    /** Set when the shaders load (EschatonShader). */
    static ShaderInstance shader;

    private GoldenAegisRenderer() {
    }

    static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Draws nothing until the shader is loaded, while there is no level, or while no entity
        // carries an aegis.
        if (shader == null || mc.level == null || !GlAegisSync.hasAny()) return;
        long now = mc.level.getGameTime();
        for (Entity entity : mc.level.entitiesForRendering()) {
            // An alpha of 0 or below means the entity has no aegis showing at this game time, so
            // it is skipped.
            float alpha = GlAegisSync.alpha(entity.getId(), now);
            if (alpha <= 0.0F) continue;
            // The shader and its Alpha uniform are set per entity, so each entity keeps its own
            // fade.
            RenderSystem.setShader(() -> shader);
            shader.safeGetUniform("Alpha").set(alpha);
        }
    }
}
