/*
 * Collects the fields a channel needs to start a purchase. setPayInfo stores the recharge type,
 * product id and order id directly. It then reads optional item, price and currency keys from the
 * payInfo JSON, and parses that JSON's receiptDetail string as a second JSON object holding the
 * notify URL, signature, amount and limits. getSdkPassParams packs only orderID and productID into
 * JSON so they can travel through a channel. extractSdkPassParams rebuilds a PayParams that holds
 * just those two ids.
 */
package com.beltador.sdk;

import android.util.Log;

import com.beltador.sdk.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayParams {

	private static final String TAG = "NSDK.PayParams";

	/**
	 * Set only from the trans_money key inside receiptDetail, never from the top-level payInfo.
	 */
	private int trans_money;
	private String wares_name;//商品名称
	private String orderID;

	private String productID;
	private String receiptDetail;
	/**
	 * Holds payInfo's receiptDetail string exactly as received. setPayInfo then parses it a second
	 * time to get notify_url, sign and the other nested keys.
	 */
	private String svrReceiptDetail;
	private String itemID;
	//币种参数
	private String productName;
	private String productDesc;
	private double price;
	private int ratio;
	private int buyNum;//买几个
	private int money;

	private String generalName;//统一币名称
	private String unitName;//结算单位


	private String payNotifyUrl;
	private String sign;

	private int rechargeType;
	private String itemCode;
	private long userId;
	private String extension;

	private String limitNum;
	private String cycleStart;
	private String cyclyEnd;

	public int getTransMoney() {
		return trans_money;
	}

	public void setTransMoney(int trans_money) {
		this.trans_money = trans_money;
	}

	public String getWaresName() {
		return wares_name;
	}

	public void setWaresName(String wares_name) {
		this.wares_name = wares_name;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getProductID() {
		return productID;
	}
	public void setProductID(String productID) {
		this.productID = productID;
	}

	

	public String getReceiptDetail() {
		return receiptDetail;
	}

	public void setReceiptDetail(String receiptDetail) {
		this.receiptDetail = receiptDetail;
	}

	public String getSvrReceiptDetail() {
		return svrReceiptDetail;
	}

	public void setSvrReceiptDetail(String svrReceiptDetail) {
		this.svrReceiptDetail = svrReceiptDetail;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public int getBuyNum() {
		// An unset or zero count reads as 1, so a payInfo with no buyNum, or with buyNum 0, means
		// one unit. Any other value, including a negative one, is returned as stored.
		if(buyNum==0){
			return 1;
		}else {
			return buyNum;
		}
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getGeneralName() {
		return generalName;
	}

	public void setGeneralName(String generalName) {
		this.generalName = generalName;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}

	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getRechargeType() {
		return rechargeType;
	}

	public void setRechargeType(int rechargeType) {
		this.rechargeType = rechargeType;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
		


	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getLimitNum() {
		return limitNum;
	}

	public void setLimitNum(String limitNum) {
		this.limitNum = limitNum;
	}

	public String getCycleStart() {
		return cycleStart;
	}

	public void setCycleStart(String cycleStart) {
		this.cycleStart = cycleStart;
	}

	public String getCyclyEnd() {
		return cyclyEnd;
	}

	public void setCyclyEnd(String cyclyEnd) {
		this.cyclyEnd = cyclyEnd;
	}

	public void setPayInfo(int rechargeType, String productId, String orderId, String payInfo) {

		// The type and ids are stored before any parsing, so they survive an empty or malformed
		// payInfo.
		setRechargeType(rechargeType);
		setProductID(productId);
		setOrderID(orderId);
		Log.d(TAG, "product id :" + productId + " orderID : " + orderId + " orderInfo:" + payInfo + " rechargeType" + rechargeType);
		if (Util.isNullOrEmpty(payInfo)) {
			Log.d(TAG, "orderInfo is null!");
		} else {
			try {
				// Every key is optional. A value that can't be converted makes the getter throw
				// JSONException, which stops the rest of the parsing while the earlier setters
				// keep their values. For example, a non-numeric ratio leaves price, buyNum, money
				// and every later field unset.
				JSONObject jsonObject = new JSONObject(payInfo);
				if (jsonObject.has("receiptDetail")) {
					setSvrReceiptDetail(jsonObject.getString("receiptDetail"));
				}
				//币种参数
				if (jsonObject.has("itemID")) {
					setItemID(jsonObject.getString("itemID"));
				}

				if (jsonObject.has("productName")) {
					setProductName(jsonObject.getString("productName"));
				}
				if (jsonObject.has("productDesc")) {
					setProductDesc(jsonObject.getString("productDesc"));
				}
				if (jsonObject.has("ratio")) {
					setRatio(jsonObject.getInt("ratio"));
				}

				if (jsonObject.has("price")) {
					// A decimal price such as 6.99 is kept as a double. The integer money field is
					// read separately.
					setPrice(jsonObject.getDouble("price"));
				}
				if (jsonObject.has("buyNum")) {
					setBuyNum(jsonObject.getInt("buyNum"));
				}
				if (jsonObject.has("money")) {
					setMoney(jsonObject.getInt("money"));
				}
				if (jsonObject.has("generalName")) {
					setGeneralName(jsonObject.getString("generalName"));
				}
				if (jsonObject.has("unitName")) {
					setUnitName(jsonObject.getString("unitName"));
				}

				// Runs only when payInfo carried a non-empty receiptDetail, and that string must
				// itself parse as a JSON object.
				if (!Util.isNullOrEmpty(svrReceiptDetail)) {

					JSONObject infoJsonObject = new JSONObject(svrReceiptDetail);
					if (infoJsonObject.has("notify_url")) {
						setPayNotifyUrl(infoJsonObject.getString("notify_url"));
					}
					if (infoJsonObject.has("sign")) {
						setSign(infoJsonObject.getString("sign"));
					}

					if (infoJsonObject.has("trans_money")) {
						setTransMoney(infoJsonObject.getInt("trans_money"));
					}

					if (infoJsonObject.has("wares_name")) {
						setWaresName(infoJsonObject.getString("wares_name"));
					}

					if (infoJsonObject.has("limitNum")) {
						setLimitNum(infoJsonObject.getString("limitNum"));
					}
					if (infoJsonObject.has("cycleStart")) {
						setCycleStart(infoJsonObject.getString("cycleStart"));
					}
					if (infoJsonObject.has("cyclyEnd")) {
						setCyclyEnd(infoJsonObject.getString("cyclyEnd"));
					}

				}

				// These three keys are read after the nested block, so a malformed receiptDetail
				// also leaves itemCode, userId and extension unset.
				if (jsonObject.has("itemCode")) {
					setItemCode(jsonObject.getString("itemCode"));
				}

				if (jsonObject.has("userId")) {
					setUserId(jsonObject.getLong("userId"));
				}

				if (jsonObject.has("extension")) {
					setExtension(jsonObject.getString("extension"));
				}
			} catch (JSONException e) {
				// The object keeps whatever was set before the failure. The raw payInfo is logged
				// to help trace which key broke parsing.
				e.printStackTrace();
				Log.e(TAG, payInfo);
			}

		}
	}

	public String getSdkPassParams() {
		// Pairs with extractSdkPassParams. For example, orderID "A1" and productID "p9" give a
		// JSON object with those two keys, in HashMap order.
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderID", orderID);
		params.put("productID", productID);
		JSONObject jsonObject = new JSONObject(params);
		return jsonObject.toString();
	}

	public static PayParams extractSdkPassParams(String sdkPassParams) {
		PayParams payParams = new PayParams();
		// Null or empty input returns null. Malformed JSON returns an object with neither id set,
		// and valid JSON with a key missing leaves that id null.
		if(Util.isNullOrEmpty(sdkPassParams)){
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(sdkPassParams);
			if (jsonObject.has("orderID")) {
				payParams.setOrderID(jsonObject.getString("orderID"));
			}
			if (jsonObject.has("productID")) {
				payParams.setProductID(jsonObject.getString("productID"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, sdkPassParams);
		}
		return payParams;
	}

}
