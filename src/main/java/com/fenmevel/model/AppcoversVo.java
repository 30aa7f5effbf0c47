package com.fenmevel.model;

/**
 * 封面
 */
public class AppcoversVo {
}
