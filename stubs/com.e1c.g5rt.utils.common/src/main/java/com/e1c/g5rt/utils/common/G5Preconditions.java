// Stand-in for the platform's common utilities: argument checks.
package com.e1c.g5rt.utils.common;

import com.google.common.base.Preconditions;

/**
 * Argument checks.
 */
public final class G5Preconditions {
	private G5Preconditions() {
	}

	/**
	 * @param argument the argument.
	 * @return the argument.
	 * @throws IllegalArgumentException if it is null.
	 */
	public static <T> T checkArgumentNotNull(T argument) {
		Preconditions.checkArgument(argument != null);
		return argument;
	}
}
