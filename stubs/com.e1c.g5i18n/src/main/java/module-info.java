/**
 * Stand-in for the platform's localization module: Russian texts only.
 */
module com.e1c.g5i18n {
	exports com.e1c.g5.i18n;
}
