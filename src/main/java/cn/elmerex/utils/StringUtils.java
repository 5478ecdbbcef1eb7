/*
 * Static string helpers covering emptiness checks, date and time formatting and differences, phone
 * number and decimal input checks, check code generation, MD5 hex digests, comma-joining map
 * entries and reading a url property. isNullOrEmpty underlies several of them and counts the text
 * "null" as empty. The date helpers use SimpleDateFormat in the device's default time zone. The
 * millisecond and difference helpers return 0 or -1 on a parse failure instead of throwing.
 */
package cn.elmerex.utils;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class StringUtils {
    /**
     * 判断字符串是否为空
     * @param value
     * @return
     */
    public static boolean isNullOrEmpty(String value){
        boolean flag = true;
        try {
            // Only a non-null value other than "" and "null" clears the flag; whitespace such as "
            // " counts as content.
            if(value != null && !value.equals("") && !value.equals("null")){
                flag = false;
            }
        } catch (Exception e){
        }
        return flag;
    }

    /**
     * 取现在系统的日期(yyyy-M-d)格式
     * @return
     */
    public static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; month and day are not zero-padded.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }
    /**
     * 验证手机号
     * @param mobiles
     * @return
     */
    public static boolean isMobileNO(String mobiles) {
        // Eleven digits starting 13, 15, 17 or 18; the class [^4,\D] accepts any digit but 4 after
        // 15, so 15412345678 fails and 15012345678 passes.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 取验证码，如果不是5位则随机生成5位
     * @param checkCode
     * @return
     */
    public static String getCheckCode(String checkCode) {
        // A 5-character input is returned as is. Otherwise round(d*99999+10000) lies between 10000
        // and 109999, and the recursive call redraws until it has 5 digits: d=0.5 gives 59999.5,
        // rounded to 60000 and kept, while d=0.95 gives 104999 and is redrawn.
        if (checkCode.length() != 5) {
            double d = new SecureRandom().nextDouble();
            int checkCodeInt = (int) Math.round(d * 99999 + 10000);
            checkCode = getCheckCode(String.valueOf(checkCodeInt));
        }
        return checkCode;
    }

    /**
     * 获取除以秒的格式如：2时0分
     * @param time 时间（秒）
     * @return
     */
    public static String getDateStrBySecond(String time){
        String strTime = "0分";
        if(!isNullOrEmpty(time)){
            long second = Long.parseLong(time);
            int i = 0;//秒
            int h = 0;//小时
            int d = 0;//分钟
            // Above 3600 seconds the value splits into hours and the minutes of the remainder,
            // otherwise into minutes only. For 7325, h=2 and temp=125 give d=2, so "2时2分"; 125
            // gives "0时2分". Non-numeric input throws NumberFormatException.
            int temp = (int)second % 3600;
            if(second > 3600){
                h = (int)second/3600;
                if(temp != 0){
                    if(temp > 60){
                        d = temp/60;
                        if(temp % 60 != 0){
                            i = (temp % 60);
                        }
                    }
                }
            }else{
                d = (int)second / 60;
                if(second % 60 != 0){
                     i = (int)second % 60;
                }
            }
            strTime = h + "时" + d + "分";
        }
        return strTime;
    }

    /**
     * 获取从1970年1月1日到指定时间的毫秒数
     * @param date
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static long getLongSecondTime(String date){
        long secondTime = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d;
        try {
            // The whole string must match yyyy-MM-dd HH:mm:ss; a ParseException leaves the result
            // at 0.
            d = sdf.parse(date);
            secondTime = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return secondTime;
    }

    /**
     * 计算两个日期相减间隔的天数endDate-startDate
     * @param startDate
     * @param endDate
     * @return
     */
    public static long getDayByTwoDayMinus(String startDate,String endDate) {
        long day = -1;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Date start = f.parse(startDate);
            Date end = f.parse(endDate);
            long l = end.getTime() - start.getTime();
            // The millisecond difference divided by a day's length, truncated toward zero; -1
            // marks failure but is also the result when end is exactly one day before start.
            day = l/(24*60*60*1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * 计算两个时间相减间隔的秒数时间格式HH:mm:ss
     * @param startTime
     * @param endTime
     * @return
     */
    public static long getSecByTwoTimeMinus(String startTime,String endTime){
        long sec = -1;
        try {
            SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
            Date start = f.parse(startTime);
            Date end = f.parse(endTime);
            // Both times fall on the same base day, so an end before the start gives a negative
            // count: 10:00:00 to 10:01:30 is 90, the reverse is -90.
            sec = (end.getTime()-start.getTime())/1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sec;
    }

    /**
     * 判断浮点输入是否不合法（为空、前导0、以点开头或结尾、包括多个点）
     * @param number
     * @return
     */
    public static boolean isFalseNum(String number){
        boolean result = false;
        if(isNullOrEmpty(number)){
            result = true;
        }else{
            // Returns true for "012", ".5", "5." and "1.2.3" but false for "0" and "0.5"; only the
            // positions of '0' and '.' are examined, not whether the other characters are digits.
            if(number.indexOf('0') == 0 && number.length()>1 && number.indexOf('.')<0){
                result = true;
            }else if(number.indexOf('.') == 0){
                result = true;
            }else if(number.lastIndexOf(".") == number.length()-1){
                result = true;
            }else if(number.indexOf('.') >= 0){
                String word = number.substring(number.indexOf(".")+1,number.length());
                if(word.indexOf('.') >= 0){
                    result = true;
                }
            }
        }
        return result;
    }
    /**
     * 获取MD5加密字符串
     * @param str
     * @return
     */
    public static String getMD5Str(String str){
        MessageDigest messageDigest = null;

        try{
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(str.getBytes("UTF-8"));
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // 0xFF & widens each signed byte to 0..255 (for example -1 becomes ff), and single hex
            // digits get a leading 0, so the result is 32 lowercase hex characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            else
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
        }
        return md5StrBuff.toString();
    }
    /**
     * 一个map里的所有key用逗号分隔最后的一个key不带逗号
     * @param resultMaps
     * @return
     */
    public static String getIdsFromMap(Map<String,String> resultMaps){
        StringBuffer sb = new StringBuffer();
        if(resultMaps != null){
            Set<String> keys = resultMaps.keySet();
            Object keyArray[] = keys.toArray();
            for (int i = 0,len = keyArray.length; i < len; i++) {
                // Keys whose value counts as empty are skipped, in the map's key iteration order;
                // if the last key is skipped, the previous entry leaves a trailing comma that
                // getsubstringLastWord strips, so {a=1, b=} gives "a," then "a".
                if(!isNullOrEmpty(resultMaps.get(keyArray[i]))){
                    if(i == keyArray.length-1){
                        sb.append(keyArray[i]);
                    }else{
                        sb.append(keyArray[i]+",");
                    }
                }
            }
            return getsubstringLastWord(sb.toString());
        }else{
            return "";
        }
    }

    /**
     * 获取一个Map的所有value逗号分隔开,最后一个value后面没有逗号
     * @param resultMaps
     * @return
     */
    public static String getValuesFromMap(Map<String,String> resultMaps){
        StringBuffer sb = new StringBuffer();
        if(resultMaps != null){
            Set<String> keys = resultMaps.keySet();
            Object keyArray[] = keys.toArray();
            for (int i = 0,len = keyArray.length; i < len; i++) {
                // Same walk as getIdsFromMap but joins values; commas inside values are not
                // escaped.
                if(!isNullOrEmpty(resultMaps.get(keyArray[i]))){
                    if(i == keyArray.length-1){
                        sb.append(resultMaps.get(keyArray[i]));
                    }else{
                        sb.append((resultMaps.get(keyArray[i]))+",");
                    }
                }
            }
            return getsubstringLastWord(sb.toString());
        }else{
            return "";
        }
    }

    /**
     * 去掉最后一个字符串的逗号
     * @param result
     * @return
     */
    public static String getsubstringLastWord(String result){
        if(isNullOrEmpty(result)){
            result = "";
        }else{
            // Removes at most one trailing comma; an input of "null" returns "".
            if(result.lastIndexOf(",") == result.length()-1){
                result = result.substring(0,result.length()-1);
            }
        }
        return result;
    }

    /**
     * 从配置流中读取url
     * @param is
     * @return
     */
    public static String getSystemUrl(InputStream is){
        String url = "";
        if(is != null){
            Properties pro = new Properties();
            try {
                pro.load(is);
                // The stream must hold a url key; a read error leaves the result empty.
                url = pro.get("url").toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            url = "";
        }
        return url;
    }
}
