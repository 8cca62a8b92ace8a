/*
 * Registers seven mob effects under "immortal_spells", each built by its effect class's
 * no-argument constructor when Forge's mob-effect registration runs. isXianEffect compares a given
 * effect by identity against the registered instances, so it can only be called once registration
 * has filled them in.
 */
package cn.ixvemex.generated.idxianidxianaquapir.registry;

import cn.ixvemex.generated.idxianidxianaquapir.effects.BloodEyeEffect;
import cn.ixvemex.generated.idxianidxianaquapir.effects.FaShenEffect;
import cn.ixvemex.generated.idxianidxianaquapir.effects.HealingSuppressionEffect;
import cn.ixvemex.generated.idxianidxianaquapir.effects.HollowSoulEffect;
import cn.ixvemex.generated.idxianidxianaquapir.effects.ImmortalPresenceEffect;
import cn.ixvemex.generated.idxianidxianaquapir.effects.SweetDewEffect;
import cn.ixvemex.generated.idxianidxianaquapir.effects.TrueSightEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class XianEffects {

    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "immortal_spells");

    public static final RegistryObject<MobEffect> IMMORTAL_PRESENCE =
            EFFECTS.register("immortal_presence", ImmortalPresenceEffect::new);

    public static final RegistryObject<MobEffect> HOLLOW_SOUL =
            EFFECTS.register("hollow_soul", HollowSoulEffect::new);

    public static final RegistryObject<MobEffect> BLOOD_EYE =
            EFFECTS.register("blood_eye", BloodEyeEffect::new);

    public static final RegistryObject<MobEffect> TRUE_SIGHT =
            EFFECTS.register("true_sight", TrueSightEffect::new);

    public static final RegistryObject<MobEffect> FA_SHEN =
            EFFECTS.register("fa_shen", FaShenEffect::new);

    public static final RegistryObject<MobEffect> HEALING_SUPPRESSION =
            EFFECTS.register("healing_suppression", HealingSuppressionEffect::new);

    public static final RegistryObject<MobEffect> SWEET_DEW =
            EFFECTS.register("sweet_dew", SweetDewEffect::new);

    /**
     * Returns true only for six of the seven entries: IMMORTAL_PRESENCE, HOLLOW_SOUL, BLOOD_EYE,
     * TRUE_SIGHT, FA_SHEN and SWEET_DEW. HEALING_SUPPRESSION, any effect from another mod, and
     * null all give false. Uses == rather than equals because each registered effect is one shared
     * instance.
     */
    public static boolean isXianEffect(MobEffect effect) {
        return effect == IMMORTAL_PRESENCE.get()
                || effect == HOLLOW_SOUL.get()
                || effect == BLOOD_EYE.get()
                || effect == TRUE_SIGHT.get()
                || effect == FA_SHEN.get()
                || effect == SWEET_DEW.get();
    }
}
