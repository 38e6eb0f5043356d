// Stand-in for the platform's localization module: implements interfaces of localized texts.
package com.e1c.g5.i18n;

import java.lang.reflect.Proxy;

/**
 * Implements {@link Localizable} interfaces.
 */
public final class LocalizableFactory {
	private LocalizableFactory() {
	}

	/**
	 * @param type the interface.
	 * @return an implementation whose methods answer their {@link RuString} texts.
	 */
	public static <T> T create(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> method.getAnnotation(RuString.class).value()));
	}
}
