package ua.co.zenlario.movethsbba;

/**
 * Single callback for objects that can be told to refresh.
 */
public abstract interface Refreshable {
    public abstract void refresh();
}
