// Stand-in for Touhou Little Maid's bundled GeckoLib 3 ILoopType.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder;

public interface ILoopType {
    enum EDefaultLoopTypes implements ILoopType {
        LOOP, PLAY_ONCE, HOLD_ON_LAST_FRAME
    }
}
