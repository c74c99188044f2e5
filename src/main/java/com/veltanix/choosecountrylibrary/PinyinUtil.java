/*
 * Converts text to Hanyu Pinyin with pinyin4j, lowercase and without tone marks. toPinyin replaces
 * each ideograph in the range U+4E00 to U+9FA5 with the first reading returned and keeps every
 * other character. toPinyinInitials keeps only the first letter of each reading and then strips
 * non-word characters.
 */
package com.veltanix.choosecountrylibrary;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

    public static String toPinyin(String str) {
        String pinyin = "";
        // 输出不带声调的拼音，如 zhong1 guo2-->zhong guo
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        // 小写
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        //设置输出拼音无声调
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // v显示 v
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        // 将str转换为字符数组
        char[] chars = str.trim().toCharArray();
        try {
            // 逐个字符转换
            for (char c : chars) {
                String matcher = Character.toString(c);
                // 判断是否为中文汉字
                if (matcher.matches("[\\u4E00-\\u9FA5]+")) {
                    // 汉字转换为拼音，取第一个读音
                    String[] strArray = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    pinyin += strArray[0];
                }else{//其他字符原样保留
                    pinyin += Character.toString(c);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // The try wraps the whole loop, so a format error stops conversion and returns the
            // partial string built so far.
            e.printStackTrace();
        }

        return pinyin;
    }

    public static String toPinyinInitials(String str){
        StringBuffer buffer = new StringBuffer();
        char[]chars = str.toCharArray();

        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for(int i = 0;i < chars.length;i++){

            //如果是中文汉字
            if(chars[i] > 128){
                try{
                    String[] strings = PinyinHelper.toHanyuPinyinStringArray(chars[i],format);
                    if(strings != null && strings.length > 0){
                        buffer.append(strings[0].charAt(0));//只取拼音的首字母
                    }
                }catch (BadHanyuPinyinOutputFormatCombination e){
                    e.printStackTrace();
                }
            }else{
                buffer.append(chars[i]);
            }
        }

        // \W removes anything other than letters, digits and underscore, so spaces and punctuation
        // kept from the input vanish; for example "A-中 国" becomes "A-z g" and then "Azg".
        return buffer.toString().replaceAll("\\W","").trim();

    }

}
