/*
 * Wraps a BundleFBUser so it can travel in a Parcel, for example inside an Intent or Bundle.
 * writeToParcel writes the whole user with writeValue, and the Parcel constructor reads it back
 * with BundleFBUser's class loader.
 */
package com.lorbemex.login;

import android.os.Parcel;
import android.os.Parcelable;

public class AppParcelable implements Parcelable{
	
	private BundleFBUser info;
	
	public static final Creator<AppParcelable> CREATOR = new Creator<AppParcelable>() {
        @Override
        public AppParcelable createFromParcel(Parcel source) {
            return new AppParcelable(source);
        }

        @Override
        public AppParcelable[] newArray(int i) {
            throw new UnsupportedOperationException();
        }
    };

    public AppParcelable(Parcel source) {
        info = (BundleFBUser) source.readValue(BundleFBUser.class.getClassLoader());
    }
	
	public AppParcelable(BundleFBUser info) {
		this.info = info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// BundleFBUser is Serializable, so writeValue stores it as a serialized object.
		dest.writeValue(info);
	}
	
	public BundleFBUser getInfo(){
		return info;
	}

}
