// Stand-in for the Cataclysm mod's entry: registers what other mods reach by id (the Ignis and
// Maledictus bosses, the cursed flame particles) and, on the client, the bosses' renderers.
package com.github.L_Ender.cataclysm;

import com.github.L_Ender.cataclysm.client.Boss_Renderer;
import com.github.L_Ender.cataclysm.client.Ignis_Model;
import com.github.L_Ender.cataclysm.client.Maledictus_Model;
import com.github.L_Ender.cataclysm.entity.Ignis_Entity;
import com.github.L_Ender.cataclysm.entity.Maledictus_Entity;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("cataclysm")
public class Cataclysm {
    public static final EntityType<Ignis_Entity> IGNIS = Registry.register(BuiltInRegistries.ENTITY_TYPE, new ResourceLocation("cataclysm", "ignis"),
        EntityType.Builder.of(Ignis_Entity::new, MobCategory.MONSTER).sized(1.6F, 3.3F).build("ignis"));
    public static final EntityType<Maledictus_Entity> MALEDICTUS = Registry.register(BuiltInRegistries.ENTITY_TYPE, new ResourceLocation("cataclysm", "maledictus"),
        EntityType.Builder.of(Maledictus_Entity::new, MobCategory.MONSTER).sized(1.2F, 3.2F).build("maledictus"));

    public Cataclysm() {
        // Only these two flame particle ids are registered, as bare particle types. Cataclysm
        // registers its other particles as well, each with its own client factory.
        particle("cursed_flame");
        particle("small_cursed_flame");
        if (FMLEnvironment.dist == Dist.CLIENT) {
            FMLJavaModLoadingContext.get().getModEventBus().addListener((EntityRenderersEvent.RegisterRenderers event) -> {
                event.registerEntityRenderer(IGNIS, context -> new Boss_Renderer<>(context, new Ignis_Model(), "ignis"));
                event.registerEntityRenderer(MALEDICTUS, context -> new Boss_Renderer<>(context, new Maledictus_Model(), "maledictus"));
            });
        }
    }

    private static void particle(String name) {
        Registry.register(BuiltInRegistries.PARTICLE_TYPE, new ResourceLocation("cataclysm", name), new SimpleParticleType(name) {
            @Override
            public String toString() {
                return "cataclysm:" + name;
            }
        });
    }
}
