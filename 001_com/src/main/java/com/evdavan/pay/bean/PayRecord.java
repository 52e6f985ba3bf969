/*
 * One pay record that Gson fills from JSON, with several fields read under different keys.
 * Parcelable lets a record travel in an Intent or Bundle, and Serializable allows Java
 * serialization; PayRecordList keeps pages of these records. The int constants name values for
 * payStatus, payType and chargeStatus. Apart from the Gson and parcel code, the class is a plain
 * bean of getters and setters.
 */
package com.evdavan.pay.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 充值记录对象
 */
public class PayRecord implements Parcelable, Serializable {

    /**
     * Value for chargeStatus. It shares the value 1 with PAY_STATUS_PAY_SUCCESS, so compare each
     * constant only with its own field.
     */
    public static final int CHARGE_SUCCESS = 1;
    /**
     * Values for payStatus: 0 to 3 in sequence, plus the separate codes 702 and 703.
     */
    public static final int PAY_STATUS_NOT_PAY = 0;
    public static final int PAY_STATUS_PAY_SUCCESS = 1;
    public static final int PAY_STATUS_TOP_UP_SUCCESS = 2;
    public static final int PAY_STATUS_PAY_ABNORMAL = 3;
    public static final int PAY_STATUS_PAY_ABNORMAL_UNICOM = 702;
    public static final int PAY_STATUS_PAY_ABNORMAL_TELECOM = 703;

    /**
     * Values for payType: 1, 6 and 701; other numbers have no named constant here.
     */
    public static final int PAY_TYPE_EVDAVAN = 1;
    public static final int  PAY_TYPE_ALIPAY= 6;
    public static final int  PAY_TYPE_TOP_UP_CARD_MOBILE = 701;

    @Expose
    @SerializedName("appOrder")
    private String orderNo;
    /**
     * Times are kept as longs exactly as the JSON gives them, and this class does no conversion.
     */
    @Expose
    @SerializedName("createTime")
    private long makeOrderTime;
    @Expose
    @SerializedName("chargeTime")
    private long payTime;
    @Expose
    @SerializedName("callbackTime")
    private long callbackTime;
    /**
     * The JSON key amount fills price, while realAmount below keeps its own name.
     */
    @Expose
    @SerializedName("amount")
    private int price;
    @Expose
    private int realAmount;
    @Expose
    private String description;
    @Expose
    private int platform;
    @Expose
    private int callType;
    @Expose
    private int payType;
    @Expose
    private int payStatus;
    @Expose
    private int chargeStatus;
    @Expose
    private int userId;
    @Expose
    private int appId;
    /**
     * The JSON key ext fills gameName.
     */
    @Expose
    @SerializedName("ext")
    private String gameName;

    /**
     * Rebuilds a record by reading fields in exactly the order writeToParcel writes them: orderNo,
     * three longs, price, realAmount, description, seven ints, then gameName. A field added or
     * moved must change both methods the same way, or later values are read from the wrong slots.
     */
    public static Creator<PayRecord> CREATOR = new Creator<PayRecord>() {
        @Override
        public PayRecord createFromParcel(Parcel parcel) {
            PayRecord record = new PayRecord();
            record.setOrderNo(parcel.readString());
            record.setMakeOrderTime(parcel.readLong());
            record.setPayTime(parcel.readLong());
            record.setCallbackTime(parcel.readLong());
            record.setPrice(parcel.readInt());
            record.setRealAmount(parcel.readInt());
            record.setDescription(parcel.readString());
            record.setPlatform(parcel.readInt());
            record.setCallType(parcel.readInt());
            record.setPayType(parcel.readInt());
            record.setPayStatus(parcel.readInt());
            record.setChargeStatus(parcel.readInt());
            record.setUserId(parcel.readInt());
            record.setAppId(parcel.readInt());
            record.setGameName(parcel.readString());
            return record;
        }

        @Override
        public PayRecord[] newArray(int i) {
            return new PayRecord[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAppId() {
        return appId;
    }

    public int getCallType() {
        return callType;
    }

    public long getCallbackTime() {
        return callbackTime;
    }

    public int getChargeStatus() {
        return chargeStatus;
    }

    public String getDescription() {
        return description;
    }

    public String getGameName() {
        return gameName;
    }

    public long getMakeOrderTime() {
        return makeOrderTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public long getPayTime() {
        return payTime;
    }

    public int getPayType() {
        return payType;
    }

    public int getPlatform() {
        return platform;
    }

    public int getPrice() {
        return price;
    }

    public int getRealAmount() {
        return realAmount;
    }

    public int getUserId() {
        return userId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setCallbackTime(long callbackTime) {
        this.callbackTime = callbackTime;
    }

    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setMakeOrderTime(long orderTime) {
        this.makeOrderTime = orderTime;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRealAmount(int realAmount) {
        this.realAmount = realAmount;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "PayRecord{" +
                "orderNo='" + orderNo + '\'' +
                ", makeOrderTime=" + makeOrderTime +
                ", payTime=" + payTime +
                ", callbackTime=" + callbackTime +
                ", price=" + price +
                ", realAmount=" + realAmount +
                ", description='" + description + '\'' +
                ", platform=" + platform +
                ", callType=" + callType +
                ", payType=" + payType +
                ", payStatus=" + payStatus +
                ", chargeStatus=" + chargeStatus +
                ", userId=" + userId +
                ", appId=" + appId +
                ", gameName='" + gameName + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(orderNo);
        parcel.writeLong(makeOrderTime);
        parcel.writeLong(payTime);
        parcel.writeLong(callbackTime);
        parcel.writeInt(price);
        parcel.writeInt(realAmount);
        parcel.writeString(description);
        parcel.writeInt(platform);
        parcel.writeInt(callType);
        parcel.writeInt(payType);
        parcel.writeInt(payStatus);
        parcel.writeInt(chargeStatus);
        parcel.writeInt(userId);
        parcel.writeInt(appId);
        parcel.writeString(gameName);
    }
}
