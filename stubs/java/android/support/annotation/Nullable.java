package android.support.annotation;

/**
 * Stand-in for the Support Library's Nullable annotation, which no registry here serves.
 */
public @interface Nullable {
}
