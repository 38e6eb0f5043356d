// Stand-in for the platform's data layer API: a primitive type of the platform.
package com.e1c.g5.datalayer.typemirrors;

/**
 * A primitive type of the platform.
 */
public interface PrimitiveTypeMirror {
	/**
	 * The kinds of primitive type.
	 */
	enum Nature {
		Null, Decimal, LocalDate, LocalTime, LocalDateTime, String, Binary, Integer, Boolean, Long
	}

	Nature getNature();
}
