package com.zalnetia.weile.activity;

/**说明：用户信息设置
*/
public class UserMessageSet
{
	/**显示生日选择*/
	public static final int SHOW_DATAPICK = 0;
	/**显示状态选择*/
	public static final int SHOW_STATUEPICK = 1;
	/**显示性别选择*/
	public static final int SHOW_SEXPICK = 2;
	/**昵称*/
	public static final int SHOW_NICKNAMEPICK = 3;
	/**显示地址*/
	public static final int SHOW_LOCATION = 4;
	/**显示想晒/对应拍照*/
	public static final int SHOW_PHOTOGRAPH = 5;
	/**上海图片*/
	public static final int SHOW_LOCATIONPIC = 6;
	/**故乡*/
	public static final int SHOW_HOMELOCATION = 7;
	/**体型*/
	public static final int SHOW_TAILOR = 8;
	/**身高*/
	public static final int SHOW_HEIGHT = 9;
	/**体重*/
	public static final int SHOW_WEIGHT = 10;
	/**行业*/
	public static final int SHOW_INDUSTRY = 11;
	/**职务*/
	public static final int SHOW_POST = 12;
	/**学历*/
	public static final int SHOW_EDUCATION = 13;
	/**月收入*/
	public static final int SHOW_MONTHLYINCOME = 14;
	/**有无房*/
	public static final int SHOW_HOUSE = 15;
	/**交通工具*/
	public static final int SHOW_TRAFFIC = 16;
	/**婚恋状态*/
	public static final int SHOW_MARRY = 17;
	/**昵称*/
	public static final int SHOW_NICKNAME = 18;
	/**签名*/
	public static final int SHOW_SIGNATURE = 19;
}
