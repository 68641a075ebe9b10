/*
 * Holds one purchase's details and carries them between components as a Parcelable. Every field
 * starts non-null (empty strings, price 0, count 1), so a getter returns null only after its
 * setter was given null. writeToParcel and CREATOR.createFromParcel write and read the eight
 * fields in the same fixed order. Adding or reordering a field means changing both together, or
 * later values are read into the wrong fields.
 */
package com.teltatro.friday.platform;

import android.os.Parcel;
import android.os.Parcelable;

public class HfPayInfo implements Parcelable {

	private String mId = "";
	private String mName = "";
	private double mPrice = 0;
	/**
	 * Defaults to one item, and only setCount or the parcel changes it.
	 */
	private int mCount = 1;
	private String mDescription = "";
	private String mClientId = "";
	private String mIconUrl = "";
	private String mCustId = "";

	public HfPayInfo() {
	}

	/**
	 * 設定自定義參數
	 * 
	 * @param customizeId
	 */
	public void setCustId(String customizeId) {
		this.mCustId = customizeId;
	}

	/**
	 * 商品序號 (商品ID自定義，SDK不會確認自定義參數，會直接以此參數為主。)
	 * 
	 * @param serial
	 */
	public void setSerial(String serial) {
		// Writes the same field as setProductId, so whichever of the two runs last wins; getSerial
		// reads that same field.
		this.mId = serial;
	}

	/**
	 * 商品序號 (商品ID自定義，SDK不會確認自定義參數，會直接以此參數為主。)
	 * 
	 * @param productId
	 */
	public void setProductId(String productId) {
		this.mId = productId;
	}

	/**
	 * 商品名稱
	 * 
	 * @param productName
	 */
	public void setProductName(String productName) {
		this.mName = productName;
	}

	/**
	 * 商品價格
	 * 
	 * @param productPrice
	 */
	public void setProductPrice(double productPrice) {
		this.mPrice = productPrice;
	}

	public void setCount(int count) {
		this.mCount = count;
	}

	/**
	 * 商品描述(字數限制在15字內)
	 * 
	 * @param productDescription
	 */
	public void setProductDesc(String productDescription) {
		// Nothing here checks the 15-character limit; checkPlatformInfo rejects longer text before
		// it calls this.
		this.mDescription = productDescription;
	}

	/**
	 * 用戶端Id(開發者自定義)
	 * @param clientId
	 */
	public void setClientId(String clientId) {
		this.mClientId = clientId;
	}

	/**
	 * 商品Icon的URL
	 * 
	 * @param productImage
	 */
	public void setProductImage(String productImage) {
		mIconUrl = productImage;
	}

	/**
	 * 獲取設定的自定義Id
	 * 
	 * @return
	 */
	public String getCustId() {
		return mCustId;
	}

	/**
	 * 獲取設定的SerialId
	 * 
	 * @return
	 */
	public String getSerial() {
		return getProductId();
	}

	/**
	 * 獲取設定的SerialId
	 * 
	 * @return
	 */
	public String getProductId() {
		return mId;
	}

	/**
	 * 獲取設定的商品名稱
	 * 
	 * @return
	 */
	public String getName() {
		return mName;
	}

	/**
	 * 獲取商品金額
	 * 
	 * @return
	 */
	public double getPrice() {
		return mPrice;
	}

	/**
	 * 獲取商品數量
	 * 
	 * @return
	 */
	public int getCount() {
		return mCount;
	}
	
	/**
	 * 獲取商品敘述
	 *  
	 * @return
	 */
	public String getProductDesc() {
		return mDescription;
	}

	/**
	 * 獲取設定的用戶端Id(開發者自定義)
	 * 
	 * @return
	 */
	public String getClientId() {
		return mClientId;
	}

	/**
	 * 獲取商品照片的URL
	 * 
	 * @return
	 */
	public String getProductImage() {
		return mIconUrl;
	}

	// ----------------------------------------------------------------
	// Part implement of Parcelable
	@Override
	public int describeContents() {
		// Zero means no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the wire format: id, name, price, count, description, client id, icon,
		// custom id.
		dest.writeString(this.getProductId());
		dest.writeString(this.getName());
		dest.writeDouble(this.getPrice());
		dest.writeInt(this.getCount());
		dest.writeString(this.getProductDesc());
		dest.writeString(this.getClientId());
		dest.writeString(this.getProductImage());
		dest.writeString(this.getCustId());
	}

	public static final Parcelable.Creator<HfPayInfo> CREATOR = new Parcelable.Creator<HfPayInfo>() {

		@Override
		public HfPayInfo createFromParcel(Parcel source) {
			// Starts from a default object and applies the setters in the exact order
			// writeToParcel wrote, so each read lands on its own field; a null string from the
			// parcel replaces the empty default.
			HfPayInfo info = new HfPayInfo();

			info.setProductId(source.readString());
			info.setProductName(source.readString());
			info.setProductPrice(source.readDouble());
			info.setCount(source.readInt());
			info.setProductDesc(source.readString());
			info.setClientId(source.readString());
			info.setProductImage(source.readString());
			info.setCustId(source.readString());

			return info;
		}

		@Override
		public HfPayInfo[] newArray(int size) {
			return new HfPayInfo[size];
		}

	};
}
