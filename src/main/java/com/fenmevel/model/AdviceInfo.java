package com.fenmevel.model;

/**
 * 意见统计
 */
public class AdviceInfo {
}
