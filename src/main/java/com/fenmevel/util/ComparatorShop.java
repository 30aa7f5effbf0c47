/*
 * Orders ShopInfoVo objects by comparing their city strings in natural String order; both raw
 * arguments are cast, so any other type throws ClassCastException.
 */
package com.fenmevel.util;

import com.fenmevel.model.ShopInfoVo;

import java.util.Comparator;

/**
 * 将商户信息列表按照城市顺序进行排列
 */
public class ComparatorShop implements Comparator {
	
	@Override
	public int compare(Object arg0, Object arg1) {
		ShopInfoVo obj0 = (ShopInfoVo) arg0;
        ShopInfoVo obj1 = (ShopInfoVo) arg1;
        return (obj0.getCity().compareTo(obj1.getCity()));
	}

}
