package com.rennero.common.license.webservice.model;

/**
 * Provisioning of a user to an addon product.
 */
public class AddonUserProvisioning {

	/**
	 * A user's status in an addon product, stored encrypted outside a web reporter.
	 */
	public enum USER_STATUS {
		/**
		 * getUserStatus gives the same text as the constant's name.
		 */
		ACTIVE("ACTIVE");

		private final String userStatus;

		USER_STATUS(String userStatus) {
			this.userStatus = userStatus;
		}

		public String getUserStatus() {
			return userStatus;
		}
	}
}
