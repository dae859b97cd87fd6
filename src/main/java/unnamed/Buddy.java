package unnamed;

/**
 * A person shown with a presence icon: a conversation member, and the base of a contact.
 */
public class Buddy extends Record {

	public String id;
	public String name;
	// 400 online, 100 away, 600 busy, 0 hidden or SMS only, -1 offline.
	public int presence = -1;
	public int clientType;
	public int carrierState;
	public int serviceState;
	public int userType;
	public int identityType;

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	/**
	 * Name is the only field with a setter; the others are written directly.
	 */
	public final void setName(String name) {
		this.name = name;
	}

	public final int getPresence() {
		return presence;
	}

	public final int getClientType() {
		return clientType;
	}

	public final int getCarrierState() {
		return carrierState;
	}

	public final int getServiceState() {
		return serviceState;
	}

	public final int getUserType() {
		return userType;
	}

	public final int getIdentityType() {
		return identityType;
	}
}
