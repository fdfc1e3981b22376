/*
 * An ad source's result, which can be asked whether it failed and whether it is native.
 */
package ads;

/**
 * What an ad source hands on: an ad, or word that none could be had.
 */
public interface AdEvent {
    boolean isError();

    boolean isNative();
}
