package cn.ixvemex.generated.moddd8ecda9.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.WaterDropParticle;

/**
 * The vanilla rain drop, removed once it falls into the box of an entity that
 * {@link WeatherRainShield} keeps rain off.
 */
public class BlockableWaterDropParticle extends WaterDropParticle {

    /**
     * A rain drop that spawns inside a shielded box is removed on its first tick.
     */
    public BlockableWaterDropParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Override
    public void m_5989_() {
        // The vanilla tick runs first, so the check below uses the drop's position after this
        // tick's move.
        super.m_5989_();
        if (this.m_107276_() && WeatherRainShield.blocksPoint(this.f_107212_, this.f_107213_, this.f_107214_)) {
            this.m_107274_();
        }
    }
}
