/*
 * Represents one coupon with its store details, filled from a response map through the base class
 * helpers and passed between Android components as a Parcelable. writeToParcel writes seventeen
 * strings, then four ints, then nine flags as ints 1 or 0. The private Parcel constructor reads
 * them back in exactly that sequence, so reordering either side shifts every later value.
 * couponExpirationDateRaw is the one field left out of the parcel, so a copy made from a parcel
 * has it null.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.Date;
import java.util.TreeMap;

public class RSCoupon extends RSResponseBase implements Parcelable {
    /**
     * Every flag starts as false, so a new coupon has a value for each flag before anything fills
     * it.
     */
    public Boolean isStoreFavorite = false;
    public Boolean isAdvertisement = false;
    public Boolean isFavorite = false;
    public Boolean isOneTimeUse = false;
    public Boolean isStoreLocal = false;
    public Boolean isUserCoupon = false;
    public Boolean isStoreRewardProgram = false;
    public Boolean canShopOnline = false;
    public Boolean isTrending = false;

    public Date couponExpirationDateRaw;

    public String couponId;
    public String couponTitle;
    public String couponLimitation;
    public String couponCode;
    public String couponCodeOnline;
    public String couponImageURL;
    public String couponOriginalImageURL;
    public String couponBarcodeImageURL;
    public String couponExpirationDate;
    public String couponCreationDate;
    public int couponFormat;

    public String storeId;
    public String storeName;
    public String storeImageURL;
    public String storeCategoryName;
    public int storeCoupons;

    public String storeOnlineURL;
    public String couponOnlineURL;
    public String shopOnlineTitle;
    public int distance;
    public int couponRedemption;

    /**
     * Creates an empty coupon and lets the base class helper set its fields from the TreeMap; the
     * LinkedTreeMap variant below does the same for Gson's map type.
     */
    static public RSCoupon instanceFromDictionary(TreeMap<String, Object> objectMap) {
        RSCoupon coupon = new RSCoupon();
        RSCoupon.setAttributesFromDictionary(objectMap, coupon);
        return coupon;
    }

    static public RSCoupon instanceFromLinkedDictionary(LinkedTreeMap<String, Object> objectMap) {
        RSCoupon coupon = new RSCoupon();
        RSCoupon.setAttributesFromLinkedDictionary(objectMap, coupon);
        return coupon;
    }


    // parcelling part
    public RSCoupon() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(couponId);
        out.writeString(couponTitle);
        out.writeString(couponLimitation);
        out.writeString(couponCode);
        out.writeString(couponCodeOnline);
        out.writeString(couponImageURL);
        out.writeString(couponOriginalImageURL);
        out.writeString(couponBarcodeImageURL);
        out.writeString(couponExpirationDate);
        out.writeString(couponCreationDate);
        out.writeString(storeId);
        out.writeString(storeName);
        out.writeString(storeImageURL);
        out.writeString(storeCategoryName);
        out.writeString(storeOnlineURL);
        out.writeString(couponOnlineURL);
        out.writeString(shopOnlineTitle);
        // The four ints follow the strings in the order distance, format, redemption, store coupon
        // count, and the constructor reads them in that order.
        out.writeInt(distance);
        out.writeInt(couponFormat);
        out.writeInt(couponRedemption);
        out.writeInt(storeCoupons);

        // Each flag is unboxed and written as 1 for true or 0 for false; for example isFavorite
        // true becomes 1 and reads back as true, because the constructor treats any nonzero int as
        // true.
        out.writeInt(isStoreFavorite ? 1 : 0);
        out.writeInt(isAdvertisement ? 1 : 0);
        out.writeInt(isFavorite ? 1 : 0);
        out.writeInt(isOneTimeUse ? 1 : 0);
        out.writeInt(isStoreLocal ? 1 : 0);
        out.writeInt(isUserCoupon ? 1 : 0);
        out.writeInt(isStoreRewardProgram ? 1 : 0);
        out.writeInt(canShopOnline ? 1 : 0);
        out.writeInt(isTrending ? 1 : 0);
    }

    public static final Creator<RSCoupon> CREATOR =
            new Creator<RSCoupon>() {
                public RSCoupon createFromParcel(Parcel in) {
                    return new RSCoupon(in);
                }

                public RSCoupon[] newArray(int size) {
                    return new RSCoupon[size];
                }
            };

    /**
     * Parcel reads are positional, so the fields are assigned here in exactly the order
     * writeToParcel wrote them, not in declaration order.
     */
    private RSCoupon(Parcel in) {

        couponId = in.readString();
        couponTitle = in.readString();
        couponLimitation = in.readString();
        couponCode = in.readString();
        couponCodeOnline = in.readString();
        couponImageURL = in.readString();
        couponOriginalImageURL = in.readString();
        couponBarcodeImageURL = in.readString();
        couponExpirationDate = in.readString();
        couponCreationDate = in.readString();
        storeId = in.readString();
        storeName = in.readString();
        storeImageURL = in.readString();
        storeCategoryName = in.readString();
        storeOnlineURL = in.readString();
        couponOnlineURL = in.readString();
        shopOnlineTitle = in.readString();
        distance = in.readInt();
        couponFormat = in.readInt();
        couponRedemption = in.readInt();
        storeCoupons = in.readInt();

        isStoreFavorite = in.readInt() != 0;
        isAdvertisement = in.readInt() != 0;
        isFavorite = in.readInt() != 0;
        isOneTimeUse = in.readInt() != 0;
        isStoreLocal = in.readInt() != 0;
        isUserCoupon = in.readInt() != 0;
        isStoreRewardProgram = in.readInt() != 0;
        canShopOnline = in.readInt() != 0;
        isTrending = in.readInt() != 0;
    }
}
