/*
 * Adds nothing to ReplyQuestionsVo except its own serialVersionUID.
 */
package com.fenmevel.model;

/**
 * 活动讨论问题下的回复，与留言回复同一结构
 */
public class ReplyActiveQuestionsVo extends ReplyQuestionsVo {

	private static final long serialVersionUID = 1L;

}
