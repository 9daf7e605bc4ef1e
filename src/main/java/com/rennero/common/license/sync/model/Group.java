package com.rennero.common.license.sync.model;

/**
 * An outlet group as SAM receives it.
 */
public class Group {

	private String group_id;

	private String group_name;

	/**
	 * Only this factory sets the fields. They go out as group_id and group_name.
	 */
	public static Group createGroup(String groupId, String groupName) {
		Group group = new Group();
		group.group_id = groupId;
		group.group_name = groupName;
		return group;
	}
}
