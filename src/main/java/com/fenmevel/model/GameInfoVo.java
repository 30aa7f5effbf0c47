package com.fenmevel.model;

/**
 * 游戏信息
 */
public class GameInfoVo {
}
