// Stand-in for the platform's annotations: parameters are non-null unless marked otherwise.
package com.e1c.annotations;

/**
 * Parameters in the annotated package are non-null unless marked otherwise.
 */
public @interface ParametersAreNonnullByDefault {
}
