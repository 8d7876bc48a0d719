package th.co.peltelor.m_varalite;

/**
 * Wrapper class for the application's manifest file.
 */
public final class Manifest {

	/**
	 * The C2DM permission.
	 */
	public static final class permission {

		/**
		 * The permission name.
		 */
		public static final String C2D_MESSAGE = "th.co.peltelor.m_varalite.permission.C2D_MESSAGE";
	}

}
