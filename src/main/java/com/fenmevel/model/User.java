/*
 * Adds nothing to OrganizersVo except its own serialVersionUID.
 */
package com.fenmevel.model;

/**
 * 玩乐条目里的用户（user_id, avata_url, username），与活动组织者同一结构
 */
public class User extends OrganizersVo {

	private static final long serialVersionUID = 1L;

}
