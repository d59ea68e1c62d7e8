/*
 * Collects raw UserPosition entries and splits them into two User lists: contacts of the current
 * user and everyone else. Callers fill the list through add, then call separateListPosition with
 * the contact list and an optional PlanFragment. They then read getListPositionsContacts,
 * getListPositionsNonContacts and getNumberActiveUsers. The contact list is the caller's own
 * instance, so the active, coordinate and floor flags are written straight onto the caller's User
 * objects.
 */
package com.pritalia.datas.bean;

import com.pritalia.helper.Logger;
import com.pritalia.ui.fragment.plan.PlanFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserPositions implements Iterable<UserPosition> {
	private static final Logger logger = Logger.getLogger(UserPositions.class);

	private List<UserPosition> list = new ArrayList<UserPosition>();
	/**
	 * Kept equal to list size by add; setList leaves it unchanged.
	 */
	private int count = 0;
	private List<User> listPositionsContacts = new ArrayList<User>();
	private List<User> listPositionsNonContacts = new ArrayList<User>();
	private int numberActiveUsers = 0;

	public List<UserPosition> getList() {
		return list;
	}

	public void setList(List<UserPosition> list) {
		this.list = list;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void add(UserPosition userPosition) {
		list.add(userPosition);
		// Recomputed from the list after each add rather than incremented.
		count = list.size();
	}

	public UserPosition get(int i) {
		return list.get(i);
	}

	public void separateListPosition(List<User> listContact, PlanFragment fragment) {
		// Reset on each call, so the value reflects only the latest split.
		numberActiveUsers = 0;
		listPositionsContacts = listContact;
		// Non-contacts are rebuilt from scratch on each call, while contacts keep the objects
		// passed in.
		listPositionsNonContacts.clear();
		// With no contacts, each position becomes a new non-contact User and numberActiveUsers
		// stays 0.
		if (listPositionsContacts.size() == 0) {
			// lorsque le user n'a pas encore de contact dans son profil, tous
			// les users sont mis dans "listPositionsNonContacts"
			// (pas de contact présent sur la carte)
			for (UserPosition p : list) {
				User nonContact = new User();
				nonContact.setActive(true);
				nonContact.setX(p.getX());
				nonContact.setY(p.getY());
				nonContact.setZ(p.getZ());
				nonContact.setLastSeen(p.getLastUpdated());
				nonContact.setCustomerId(p.getCustomerId());
				nonContact.setContactOfCurrentUser(false);
				listPositionsNonContacts.add(nonContact);
				logger.i("Position non contact: user '" + nonContact.getNickname() + "' customerId=" + nonContact.getCustomerId() + " x=" + nonContact.getX() + " y=" + nonContact.getY() + " z="
						+ nonContact.getZ());
			}
		} else {
			// Marks every contact inactive first, so a contact with no matching position in this
			// round stays inactive.
			for (User user : listPositionsContacts) {
				user.setActive(false);
			}
			for (UserPosition p : list) {
				// Counts contacts examined without a match; it reaches the list size only when the
				// last contact also fails to match.
				int counter = 0;
				for (User u : listPositionsContacts) {
					if (p.getCustomerId().equals(u.getCustomerId())) {
						u.setActive(true);
						u.setX(p.getX());
						u.setY(p.getY());
						u.setZ(p.getZ());
						u.setLastSeen(p.getLastUpdated());
						String oldFloor;
						// Without a fragment, the floor fields are left as they were.
						if (fragment != null) {
							if (u.getEtage() != null) {
								oldFloor = u.getEtage();
							} else {
								// A missing floor is treated as empty, so the first placement on a
								// non-empty floor counts as a floor change.
								oldFloor = "";
							}
							String newFloor = fragment.getFloor(p.getZ());
							if (!oldFloor.equals(newFloor)) {
								u.setChangedFloor(true);
								u.setOldFloor(oldFloor);
								u.setEtage(newFloor);
							} else {
								u.setChangedFloor(false);
							}
						}
						u.setContactOfCurrentUser(true);
						logger.i("Position contact: contact '" + u.getNickname() + "' customerId=" + u.getCustomerId() + " oldFloor=" + u.getOldFloor() + " newFloor=" + u.getEtage()
										+ " changedFloor=" + u.isChangedFloor());
						// Counts matched positions, so two positions for the same contact count
						// twice.
						numberActiveUsers++;
						break;
					}
					counter++;
					// Example: with 3 contacts and no match, counter becomes 1, 2, then 3 on the
					// last contact, and the position is added as a non-contact.
					if (counter == listPositionsContacts.size()) {
						User nonContact = new User();
						nonContact.setActive(true);
						nonContact.setX(p.getX());
						nonContact.setY(p.getY());
						nonContact.setZ(p.getZ());
						nonContact.setLastSeen(p.getLastUpdated());
						nonContact.setCustomerId(p.getCustomerId());
						nonContact.setContactOfCurrentUser(false);
						listPositionsNonContacts.add(nonContact);
						logger.i("Position non contact: user '" + nonContact.getNickname() + "' customerId=" + nonContact.getCustomerId() + " x=" + nonContact.getX() + " y=" + nonContact.getY() + " z="
							+ nonContact.getZ());
					}
				}
			}

		}
	}

	@Override
	public Iterator<UserPosition> iterator() {
		return list.iterator();
	}

	public List<User> getListPositionsContacts() {
		return listPositionsContacts;
	}

	public List<User> getListPositionsNonContacts() {
		return listPositionsNonContacts;
	}

	public int getNumberActiveUsers() {
		return numberActiveUsers;
	}

}
