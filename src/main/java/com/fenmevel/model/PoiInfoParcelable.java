/*
 * Copies a Baidu map POI so it can be passed through an Android Parcel. writeToParcel writes five
 * strings, the type int and the point's latitude and longitude E6 ints, and CREATOR reads them
 * back in that same order. Any change to one sequence must be mirrored in the other.
 */
package com.fenmevel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 此类继承于MKPoiInfo，实现Parcelable以便传递百度地图的点信息
 *
 */
public class PoiInfoParcelable extends MKPoiInfo implements Parcelable {
	
	/**
	 * Copies fields one by one, and pt shares the source's GeoPoint reference.
	 */
	public PoiInfoParcelable(MKPoiInfo m) {
		this.address = m.address;
		this.city = m.city;
		this.ePoiType = m.ePoiType;
		this.name = m.name;
		this.phoneNum = m.phoneNum;
		this.postCode = m.postCode;
		this.pt = m.pt;
	}
	public PoiInfoParcelable() {
	}

	/**
	 * Returns 0 because nothing written is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.address);
		dest.writeString(this.city);
		dest.writeString(this.name);
		dest.writeString(this.phoneNum);
		dest.writeString(this.postCode);
		dest.writeInt(this.ePoiType);
		
		// pt must be non-null here, since both coordinates are read from it.
		dest.writeInt(this.pt.getLatitudeE6());
		dest.writeInt(this.pt.getLongitudeE6());
	}
	
	public static final Parcelable.Creator<PoiInfoParcelable> CREATOR = new Parcelable.Creator<PoiInfoParcelable>() {

		@Override
		public PoiInfoParcelable[] newArray(int size) {
			return new PoiInfoParcelable[size];
		}

		@Override
		public PoiInfoParcelable createFromParcel(Parcel source) {

			PoiInfoParcelable mPoiInfo = new PoiInfoParcelable();
			mPoiInfo.address = source.readString();
			mPoiInfo.city = source.readString();
			mPoiInfo.name = source.readString();
			mPoiInfo.phoneNum = source.readString();
			mPoiInfo.postCode = source.readString();
			mPoiInfo.ePoiType = source.readInt();
			// Java evaluates arguments left to right, so latitude is read before longitude,
			// matching the write order.
			mPoiInfo.pt = new GeoPoint(source.readInt(), source.readInt());
			return mPoiInfo;
		}

	};

	

}
