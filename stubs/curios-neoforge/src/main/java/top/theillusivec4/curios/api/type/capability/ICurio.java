// Stand-in for the Curios API's ICurio (NeoForge form): here only its equip sound.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.sounds.SoundEvent;

public interface ICurio {
    /** The sound played as the curio is put on. */
    record SoundInfo(SoundEvent soundEvent, float volume, float pitch) {
    }
}
