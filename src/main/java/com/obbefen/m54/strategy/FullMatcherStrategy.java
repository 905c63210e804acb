/*
 * Searches a list of phone numbers for the first one equal to the input number and keeps it as the
 * result. doMatcherNumber runs the search and getResult returns what it stored, so getResult is
 * meaningful only after a true return.
 */
package com.obbefen.m54.strategy;

import java.util.ArrayList;

/**
 * @ClassName: FullMatcherStrategy
 * @Description: 逆转拨号完全匹配
 * @model
 * @encode UTF-8
 */
public class FullMatcherStrategy implements IStrategy {

    /**
     * Set only on a hit; a failed search leaves it unchanged.
     */
    private String mResult;
    private String matcherNumber = "";
    private ArrayList<String> listPhoneNumber1 = new ArrayList<String>();

    public FullMatcherStrategy(ArrayList<String> listPhoneNumber1,
            String matcherNumber) {
        this.listPhoneNumber1 = listPhoneNumber1;
        this.matcherNumber = matcherNumber;
    }

    @Override
    public boolean doMatcherNumber() {
        return fullMatcherNumber();
    }

    /**
     * <p>逆转拨号完全匹配进行处理操作
     * 
     * @return 找到完全相同的号码返回true
     */
    private boolean fullMatcherNumber() {
        boolean isFull = false;
        // 逐个取出每个联系人记录
        for (int i = 0; i < listPhoneNumber1.size(); i++) {
            String phoneNumber = listPhoneNumber1.get(i);

            // 如果联系人号码与输入号码完全相同，则作为结果
            if (phoneNumber.equals(matcherNumber)) {
            	mResult = phoneNumber;
            	isFull = true;
        		break;
            }
        }
        return isFull;
    }

    @Override
    public String getResult() {
        return mResult;
    }
}
