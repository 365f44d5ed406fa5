package android.support.annotation;

/**
 * Stand-in for the support library's NonNull annotation: a marker, nothing checks it.
 */
public @interface NonNull {
}
