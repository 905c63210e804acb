/*
 * Picks one contact number for a dialled fragment under country-code rules. doMatcherNumber scans
 * the list for entries that contain the input and are a +86, 86, +8869 or 8869 prefix followed by
 * exactly as many digits as the input has after its own prefix. The first such entry goes through
 * accRuleProcess, which stores it in mResult when it begins with +86 or 86, and getResult then
 * returns mResult.
 */
package com.obbefen.m54.strategy;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 1.只对+86(86,+8869,8869)开头的电话号码进行准则匹配
 * <p>
 * 2.输入号码至少2位
 * <p>
 * 3.匹配到多个号码时,只有唯一的86号码才作为结果,否则结果为null
 * 
 * @ClassName: MatchStrategy
 * @model
 * @encode UTF-8
 */
public class MatchStrategy implements IStrategy {
    
    private static final String TAG = "MatchStrategy";

	private String matcherNumber = "";// 为每一次点击时输入的数字
	private String mResult;
	private ArrayList<String> listPhoneNumber1 = new ArrayList<String>();
	/**
	 * Least input length, and least digit count left once a country prefix is removed from the
	 * input.
	 */
	public static final int MminLength = 2;
	
	public MatchStrategy(ArrayList<String> listPhoneNumber1, String matcherNumber) {
		this.listPhoneNumber1 = listPhoneNumber1;
		this.matcherNumber = matcherNumber;
	}

	public String getMatcherNumber() {
		return matcherNumber;
	}

	public void setMatcherNumber(String matcherNumber) {
		this.matcherNumber = matcherNumber;
	}

	public String getmResult() {
		return mResult;
	}

	public void setmResult(String mResult) {
		this.mResult = mResult;
	}

	public ArrayList<String> getListPhoneNumber1() {
		return listPhoneNumber1;
	}

	public void setListPhoneNumber1(ArrayList<String> listPhoneNumber1) {
		this.listPhoneNumber1 = listPhoneNumber1;
	}

	@Override
	public boolean doMatcherNumber() {
		return matcherNumber(listPhoneNumber1, matcherNumber);
	}

	/**
	 * <p>
	 * 根据传入的匹配元素进行处理操作
	 * 
	 * @return 找到返回true 找不到返回false
	 */
	private boolean matcherNumber(ArrayList<String> listPhoneNumber1,
			String matcherNumber) {
		ArrayList<String> result = new ArrayList<String>();
		// True only when the input has a country prefix and at least two digits after it; only
		// then is the prefix removed from n.
		String regular1 = "^((\\+86)|(86)|(\\+8869)|(8869))\\d{2,}$";
		Pattern pattern1 = Pattern.compile(regular1);
		
		Log.i(TAG,"listPhoneNumber1 =" + listPhoneNumber1);
		Log.i(TAG,"matcherNumber =" + matcherNumber);
		
		// One-character input fails with mResult untouched; empty input is contained in every
		// entry, so n is 0 and only an entry that is a bare prefix can match.
		if (!TextUtils.isEmpty(matcherNumber)
				&& matcherNumber.length() < MminLength)
			return false;

		int count = 0;
		// 逐个取出每个联系人记录
		for (int i = 0; i < listPhoneNumber1.size(); i++) {
			String phoneNumber = listPhoneNumber1.get(i);

			// 如果联系人号码中出现输入号码，则进行严格处理
			boolean isContener = phoneNumber.contains(matcherNumber);
			if (isContener) {
				count++;
				// 用{}限定符，按输入号码长度进行准则限定
				Matcher matcher1 = pattern1.matcher(matcherNumber);
				int n = matcherNumber.length();

				// 限定规则中,输入号码至少有效限定号码大于1
				if (matcher1.matches()) {
					// Example: input "8613800" matches pattern1 and its prefix "86" has length 2,
					// so n = 5 and a matching entry needs a prefix plus exactly five digits, such
					// as "+8613800".
					n -= deleteContryCode(matcherNumber);
					if (n < MminLength)
						return false;
				}

				// Input without a prefix keeps its full length: "1380" gives n = 4, so "+861380"
				// matches and "+86138001" does not.
				String regular = "^((\\+86)|(86)|(\\+8869)|(8869))\\d{"
						+ n
						+ "}$";
				Pattern pattern = Pattern.compile(regular);
				Matcher matcher = pattern.matcher(phoneNumber);
				if (matcher.matches()) {
					Log.i(TAG,"has matcher number = "
							+ phoneNumber);
					Log.i(TAG,"=========count " + count);
					result.add(phoneNumber);

					return accRuleProcess(result);
				}
			}
		}

		// 这是指已经准则处理过后的一个号码
		if (result.size() == 1) {
			Log.i(TAG,"has martch only one result !");
			mResult = result.get(0);
			return true;
		} else if (result.size() > 1) {
			// 必须保证找不到话
			if (null == mResult) {
				Log.i(TAG,"xxxxxhas multi martch only one result !"
						+ result);
				return accRuleProcess(result);
			} else {
				return false;
			}
		} else {
			// No entry passed, so mResult is cleared and getResult returns null.
			mResult = null;
		}

		return false;
	}

	/**
	 * <p>
	 * 准测处理条件判断
	 * <ul>
	 * <li>86号码优先
	 * 
	 * @param result 传入的电话结果
	 * @return 只有一个86号码时返回true
	 */
	private boolean accRuleProcess(ArrayList<String> result) {
		// Keeps entries starting with +86 or 86 and succeeds only if exactly one remains,
		// otherwise clears mResult; "+8869..." passes since it starts with +86, "8869..." does
		// not.
		Log.i(TAG,"has multi martch only one result !"
				+ result);
		String regular2 = "^((\\+86)|(86))\\d{2,}$";
		Pattern pattern2 = Pattern.compile(regular2);

		int i = 0;
		ArrayList<String> lastResult = new ArrayList<String>();
		for (i = 0; i < result.size(); i++) {
			Matcher matcher2 = pattern2.matcher(result.get(i));
			Log.i(TAG,"final result ="
					+ result.get(i));

			if (matcher2.matches()) {
				lastResult.add(result.get(i));
			}
		}

		if (lastResult.size() == 1) {
			mResult = lastResult.get(0);
			return true;
		} else {
			mResult = null;
		}

		return false;
	}
	
	/**
	 * <p>
	 * 计算输入号码开头国家代码(+86,86,+8869,8869)的长度
	 *
	 * @return 国家代码的长度
	 */
	private int deleteContryCode(String string) {
        // Length of up to four back-to-back prefixes at the start of the matcherNumber field,
        // which doMatcherNumber also passes as the argument: "+8613800" gives 3, "868612" gives 4,
        // no prefix gives 0.
        int start = 0;

        String regular2 = "^((\\+86)|(86)|(\\+8869)|(8869)){0,4}";
        Pattern pattern2 = Pattern.compile(regular2);
        Matcher matcher2 = pattern2.matcher(matcherNumber);
        if (matcher2.find()) {
        	String str = matcher2.group(0);
        	Log.i(TAG,"find str =" + str);
        	start = str.length();
        }
        
        return start;
    }

	@Override
	public String getResult() {
		return getmResult();
	}
}
