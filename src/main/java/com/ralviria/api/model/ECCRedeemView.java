/*
 * Holds the result of redeeming a coupon: barcode and merchant links, a promo code, validity
 * dates, descriptive text and an error string. It is built from either a TreeMap or a Gson
 * LinkedTreeMap and passed between Android components as a Parcel, and the two factories differ
 * only in which inherited setter fills the fields. writeToParcel and the private Parcel
 * constructor use one layout of fifteen strings in an order unrelated to the declarations.
 */
package com.ralviria.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class ECCRedeemView extends RSResponseBase implements Parcelable {
	public String redemptionId;
	public String barcodeLink;
	public String merchantLogo;
	public String merchantHotline;
	public String expires;
	public String promotCode;
	public String discountId;
	public String couponTitle;
	public String summary;
	public String couponValue;
	public String couponDescription;
	public String validFrom;
	public String validThrough;
	public String content;
	public String error;

	public static ECCRedeemView instanceFromDictionary(TreeMap<String, Object> objectMap) {
        ECCRedeemView coupon = new ECCRedeemView();
        setAttributesFromDictionary(objectMap, coupon);
        return coupon;
    }

    /**
     * Counterpart of instanceFromDictionary for the LinkedTreeMap type Gson produces; only the
     * inherited setter it calls differs.
     */
    public static ECCRedeemView instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        ECCRedeemView coupon = new ECCRedeemView();
        setAttributesFromLinkedDictionary(objectMap, coupon);
        return coupon;
    }
    
    public ECCRedeemView() {
    }
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// error is written second, right after barcodeLink, though it is declared last. The reader
		// relies on this exact order, so a new field must be added at matching positions on both
		// sides.
		out.writeString(barcodeLink);
		out.writeString(error);
		out.writeString(redemptionId);
		out.writeString(expires);
		out.writeString(merchantLogo);
		out.writeString(merchantHotline);
		out.writeString(promotCode);
		out.writeString(discountId);
		out.writeString(couponTitle);
		out.writeString(couponDescription);
		out.writeString(content);
		out.writeString(summary);
		out.writeString(validFrom);
		out.writeString(validThrough);
		out.writeString(couponValue);		
	}
	
    public static final Parcelable.Creator<ECCRedeemView> CREATOR = new Parcelable.Creator<ECCRedeemView>() {
        public ECCRedeemView createFromParcel(Parcel in) {
            return new ECCRedeemView(in);
        }

        public ECCRedeemView[] newArray(int size) {
            return new ECCRedeemView[size];
        }
    };

    /**
     * Reads the fifteen strings in writeToParcel's order; every field is a String, so no boxed
     * value needs a default before parceling.
     */
    private ECCRedeemView(Parcel in) {
    	barcodeLink = in.readString();
    	error = in.readString();
    	redemptionId = in.readString();
    	expires = in.readString();
    	merchantLogo = in.readString();
    	merchantHotline = in.readString();
    	promotCode = in.readString();
    	discountId = in.readString();
    	couponTitle = in.readString();
    	couponDescription = in.readString();
    	content = in.readString();
    	summary = in.readString();
    	validFrom = in.readString();
    	validThrough = in.readString();
    	couponValue = in.readString();
    }

}
