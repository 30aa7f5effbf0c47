package com.fenmevel.model;

/**
 * 异常统计
 */
public class ExceptionInfo {
}
