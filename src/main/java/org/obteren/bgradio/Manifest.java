/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package org.obteren.bgradio;

public final class Manifest {

	public final static class permission {
		public static final String C2D_MESSAGE = "org.obteren.bgradio.permission.C2D_MESSAGE";
	}
}
