package com.zalnetia.weile.popupwindow;

/*SKELETON*/
public class LeShopCityList {
}
