/*
 * Turns server and Alipay response strings into result beans. parseOrderResult reads a JSON
 * object. parseAlipayResult first splits a semicolon-separated key=value string into a JSONObject
 * with parseKeyValues, then strips the outer characters from each of three values. JSON errors are
 * printed and reported through partly filled or null results.
 */
package com.evdavan.pay.api;

import android.text.TextUtils;

import com.evdavan.pay.bean.AlipayPluginResult;
import com.evdavan.pay.bean.OrderResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderParser {
    public static OrderResult parseOrderResult(String result) {
        OrderResult orderResult = new OrderResult();
        try {
            JSONObject json = new JSONObject(result);
            // Fields are set in order, so on a JSONException the ones read before the failure keep
            // their values and the rest stay at their defaults; the returned object is never null.
            orderResult.setCode(json.getInt("code"));
            orderResult.setMsg(json.getString("msg"));
            orderResult.setOrderId(json.getInt("orderId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return orderResult;
    }

    private static JSONObject parseKeyValues(String params,String separator){
        JSONObject keyValues = new JSONObject();
        try {
            String[] arr = params.split(separator);
            for (int i = 0; i < arr.length; i++) {
                String keyValue = arr[i];
                // The key is the text before the first '=' and the value is everything after it,
                // so values may contain '='; e.g. memo={a=b} gives key memo and value {a=b}. A
                // piece without '=' throws and ends the loop, keeping the earlier pairs, and a
                // repeated key keeps its last value.
                String[] keyValuesArr = keyValue.split("=");
                keyValues.put(keyValuesArr[0],
                        arr[i].substring(keyValuesArr[0].length() + 1));
            }

        } catch(Exception e){
            e.printStackTrace();
        }
        return keyValues;
    }
    /**
     * 将支付宝返回的结果字符串解析为 AlipayPluginResult
     */
    public static AlipayPluginResult parseAlipayResult(String result){
        try {
            AlipayPluginResult resultJson = new AlipayPluginResult();
            JSONObject jsonObject = parseKeyValues(result,";");
            //解析 resultStatus
            String resultStatus = jsonObject.getString("resultStatus");
            if (!TextUtils.isEmpty(resultStatus)){
                //去除首尾字符
                resultStatus = resultStatus.substring(1,resultStatus.length()-1);
                resultJson.setCode(Integer.valueOf(resultStatus));
            }
            //解析 memo
            String memo = jsonObject.getString("memo");
            if (!TextUtils.isEmpty(memo)){
                memo = memo.substring(1,memo.length()-1);
                resultJson.setMsg(memo);
            }
            //解析 result
            String alipayResult = jsonObject.getString("result");
            if (!TextUtils.isEmpty(alipayResult)){
                alipayResult = alipayResult.substring(1,alipayResult.length()-1);
                resultJson.setResult(alipayResult);
            }
            return resultJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
