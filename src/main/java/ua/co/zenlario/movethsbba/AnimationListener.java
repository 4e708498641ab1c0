/*
 * Single callback that a slide animation invokes once it comes to rest.
 */
package ua.co.zenlario.movethsbba;

public interface AnimationListener {
    void onAnimationEnd();
}
