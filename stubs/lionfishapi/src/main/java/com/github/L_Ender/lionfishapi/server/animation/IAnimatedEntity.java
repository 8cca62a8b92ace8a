// Stand-in for the Lionfish API's IAnimatedEntity: an entity playing one of its timed animations.
package com.github.L_Ender.lionfishapi.server.animation;

public interface IAnimatedEntity {
    Animation NO_ANIMATION = Animation.create(0);

    int getAnimationTick();

    void setAnimationTick(int tick);

    Animation getAnimation();

    void setAnimation(Animation animation);

    Animation[] getAnimations();
}
