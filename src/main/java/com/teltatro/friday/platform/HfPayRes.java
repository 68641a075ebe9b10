/*
 * Holds the result of a payment (serial number, product id, integer amount, custom id) and passes
 * it as a Parcelable. writeToParcel and createFromParcel use the same order: serial, product id,
 * amount, custom id.
 */
package com.teltatro.friday.platform;

import android.os.Parcel;
import android.os.Parcelable;

public class HfPayRes implements Parcelable {
	
	private String mSn = "";
	private String mProdId = "";
	private int mAmount = 0;
	private String mCustId = "";
	
	public String getSn() {
		return mSn;
	}
	
	public void setSn(String sn) {
		this.mSn = sn;
	}
	public String getCustId() {
		return mCustId;
	}

	public void setCustId(String custId) {
		this.mCustId = custId;
	}

	public String getProductId() {
		return mProdId;
	}

	public void setProductId(String productId) {
		// A null id is ignored and the previous value stays, which is an empty string on a new
		// object; for example, a parcel carrying null leaves getProductId returning empty.
		if(productId != null)this.mProdId = productId;
	}

	public int getAmount() {
		return mAmount;
	}

	public void setAmount(int amount) {
		this.mAmount = amount;
	}
	
	// --------------------------------------------------------
	// Part implementation of Parcelable
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.getSn());
		dest.writeString(this.getProductId());
		dest.writeInt(this.getAmount());
		dest.writeString(this.getCustId());
	}

	public static final Parcelable.Creator<HfPayRes> CREATOR = new Creator<HfPayRes>() {

		@Override
		public HfPayRes createFromParcel(Parcel source) {
			// Fields are set in the same order writeToParcel wrote them.
			HfPayRes res = new HfPayRes();
			
			res.setSn(source.readString());
			res.setProductId(source.readString());
			res.setAmount(source.readInt());
			res.setCustId(source.readString());
			
			return res;
		}

		@Override
		public HfPayRes[] newArray(int size) {
			return new HfPayRes[size];
		}
	};

}
