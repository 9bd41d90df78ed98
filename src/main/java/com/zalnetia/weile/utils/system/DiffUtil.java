/*
 * Turns raw numbers into short Chinese display labels. The dateDiff methods take two times in
 * seconds and give a relative label in days, hours or minutes; the overloads with a data string
 * switch to a formatted date from DateUtil once the gap passes 30 days. distanceDiff sorts a
 * numeric distance string into a bucketed range label. diffMinutes throttles a repeated action
 * through one timestamp kept in SharePrefs.
 */
package com.zalnetia.weile.utils.system;

import android.content.Context;

import com.zalnetia.weile.utils.DateUtil;

public class DiffUtil {

	/**
	 * The gap is split into whole days, the hours left over and the minutes left over, and only
	 * the largest non-zero unit is reported. For example, a gap of 3,700 s gives day 0 and hour 1,
	 * so the label is 1小时以前. Any negative gap ends in 刚刚, because Java remainders keep the sign of
	 * the dividend and so day, hour and min all come out at zero or below.
	 */
	public static String dateDiff(long nowTime, long oldTime){
		
		long nd = 1 * 24 * 60 * 60;// 一天的秒数
		long nh = 1 * 60 * 60;// 一小时的秒数
		long nm = 1 * 60;// 一分钟的秒数
		long diff = nowTime - oldTime;
		long day = diff / nd;// 计算差多少天
		long hour = diff % nd / nh;// 计算差多少小时
		// Under one hour, minutes are reported, and anything below 60 s falls through to 刚刚.
		long min = diff % nd % nh / nm;// 计算差多少分钟
		
		if(day > 0){
			return day + "天以前";
		}
		else if(day <= 0) {
			if(hour > 0){
				return hour + "小时以前";
			}
			else if(day <= 0 && min > 0){
				return min + "分钟以前";
			}
		}
		return "刚刚";
	}

    public static String dateDiff(long nowTime, long oldTime,String data){
        long nd = 1 * 24 * 60 * 60;// 一天的秒数
        long nh = 1 * 60 * 60;// 一小时的秒数
        long nm = 1 * 60;// 一分钟的秒数
        long diff = nowTime - oldTime;
        long day = diff / nd;// 计算差多少天
        long hour = diff % nd / nh;// 计算差多少小时
        long min = diff % nd % nh / nm;// 计算差多少分钟

        if(day > 0){
            if(day > 30) {
                // Used only when the gap is 31 days or more, that is 2,678,400 s or more. data
                // must be a numeric string of seconds, which is scaled to milliseconds here; any
                // other text throws NumberFormatException, which is not caught.
                return DateUtil.getDateForLong6(Long.valueOf(data)*1000);
            }
            return day + "天以前";
        }
        else if(day <= 0) {
            if(hour > 0){
                return hour + "小时以前";
            }
            else if(day <= 0 && min > 0){
                return min + "分钟以前";
            }
        }
        return "刚刚";
    }
    public static String dateDiff2(long nowTime, long oldTime,String data){
        long nd = 1 * 24 * 60 * 60;// 一天的秒数
        long nh = 1 * 60 * 60;// 一小时的秒数
        long nm = 1 * 60;// 一分钟的秒数
        long diff = nowTime - oldTime;
        long day = diff / nd;// 计算差多少天
        long hour = diff % nd / nh;// 计算差多少小时
        long min = diff % nd % nh / nm;// 计算差多少分钟

        if(day > 0){
            if(day > 30) {
                // Unlike dateDiff, data is passed unscaled, so it must already be in the unit
                // getDateForLong6 expects; dateDiff hands that method seconds times 1000.
                return DateUtil.getDateForLong6(Long.valueOf(data));
            }
            return day + "天以前";
        }
        else if(day <= 0) {
            if(hour > 0){
                return hour + "小时以前";
            }
            else if(day <= 0 && min > 0){
                return min + "分钟以前";
            }
        }
        return "刚刚";
    }
    /**
     * Each bound is inclusive, with 100-unit steps up to 1000 and 1000-unit steps up to 10000; the
     * labels read the value as metres. For example, "150" gives 200米以内 and "1000.5" gives 2公里以内,
     * while negative values give 100米以内. The text "NaN" fails every comparison and gives 10公里以外.
     */
    public static String distanceDiff( String current){
        try{
            String resultDistance;
            Double distance =  Double.valueOf(current);
            if(distance <= 100 ){
                resultDistance = "100米以内";
            }
            else if(distance <= 200){
                resultDistance = "200米以内";
            }
            else if(distance <= 300){
                resultDistance = "300米以内";
            }
            else if(distance <= 400){
                resultDistance = "400米以内";
            }
            else if(distance <= 500){
                    resultDistance = "500米以内";
            }
            else if(distance <= 600){
                resultDistance = "600米以内";
            }
            else if(distance <= 700){
                resultDistance = "700米以内";
            }
            else if(distance <= 800){
                resultDistance = "800米以内";
            }
            else if(distance <= 900){
                resultDistance = "900米以内";
            }
            else if(distance <= 1000){
                resultDistance = "1000米以内";
            }
            else if(distance <= 2000){
                resultDistance = "2公里以内";
            }
            else if(distance <= 3000){
                resultDistance = "3公里以内";
            }
            else if(distance <= 4000){
                resultDistance = "4公里以内";
            }
            else if(distance <= 5000){
                resultDistance = "5公里以内";
            }
            else if(distance <= 6000){
                resultDistance = "6公里以内";
            }
            else if(distance <= 7000){
                resultDistance = "7公里以内";
            }
            else if(distance <= 8000){
                resultDistance = "8公里以内";
            }
            else if(distance <= 9000){
                resultDistance = "9公里以内";
            }
            else if(distance <= 10000){
                resultDistance = "10公里以内";
            }
            else{
                resultDistance = "10公里以外";
            }
            return resultDistance;
        }catch (Exception e){
            e.printStackTrace();
            return "未知";
        }
    }
	/**
     * @Title: diffMinutes
     * @Description: 判断点击时间差，来完成多次点击行为
     * return  true完成点击行为下次点击时间合理，反之不合理
     */
	 public static boolean diffMinutes(int minutes,Context mContext){
		 // One preference key is shared by every caller whatever minutes they pass; an absent key
		 // reads as 0, which counts as a first use.
		 long lastSendTime = SharePrefs.get(mContext, "messageSendLastTime",0L);
		 if(lastSendTime == 0){
			 SharePrefs.set(mContext, "messageSendLastTime",System.currentTimeMillis());
			 return true;
		 }else{
			long currentMillTime = System.currentTimeMillis();
			// The action passes only when the stored time is more than the given number of minutes old.
			if(currentMillTime - lastSendTime > 1000L * 60 * minutes){
				// The timestamp is stored only when the action is allowed, so refused attempts do
				// not extend the wait. For example, with minutes set to 1, a call 61,000 ms after
				// the last allowed one passes.
				SharePrefs.set(mContext, "messageSendLastTime",System.currentTimeMillis());
				return true;
			}else{
				return false;
			}
		 }
	 }
}
