/**
 * Stand-in for the platform's common utilities, handing on to Guava.
 */
module com.e1c.g5rt.utils.common {
	requires transitive com.google.common;

	exports com.e1c.g5rt.utils.common;
	exports com.e1c.g5rt.utils.common.io;
}
