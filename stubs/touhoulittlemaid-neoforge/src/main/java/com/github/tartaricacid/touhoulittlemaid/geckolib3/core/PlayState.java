// Stand-in for Touhou Little Maid's bundled GeckoLib 3 PlayState.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core;

public enum PlayState {
    CONTINUE, STOP
}
