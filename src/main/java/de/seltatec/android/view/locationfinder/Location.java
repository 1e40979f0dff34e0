/*
 * A Location holds a region's name, map zoom and centre, all as text, together with its list of
 * Address records. Only Address is Parcelable. It writes its fifteen strings and then its zip list
 * in one fixed order, and reads them back in the same order.
 */
package de.seltatec.android.view.locationfinder;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A region of the location finder with its field-service addresses, as read from the contacts JSON.
 */
public class Location {

    public String name;
    /**
     * Zoom and coordinates are stored as text, so callers have to parse them.
     */
    public String zoom;
    public String lat;
    public String lng;
    /**
     * The list starts empty rather than null.
     */
    public List<Address> addresses = new ArrayList<>();

    /** a contact address; handed to the detail screen as Parcelable */
    public static class Address implements Parcelable {

        public String company;
        public String building;
        public String addressLine;
        public String city;
        public String zip;
        public String email;
        public String lat;
        public String lng;
        public String phone;
        public String mobile;
        public String fax;
        public String www;
        public String area;
        public String description;
        public String imageUrl;
        /**
         * The zips list is created here so that the Parcel constructor can read into it.
         */
        public List<Integer> zips = new ArrayList<>();

        public Address() {
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them. A new field has to
         * go at the same place in both methods.
         */
        protected Address(Parcel in) {
            company = in.readString();
            building = in.readString();
            addressLine = in.readString();
            city = in.readString();
            zip = in.readString();
            email = in.readString();
            lat = in.readString();
            lng = in.readString();
            phone = in.readString();
            mobile = in.readString();
            fax = in.readString();
            www = in.readString();
            area = in.readString();
            description = in.readString();
            imageUrl = in.readString();
            // readList appends into the existing zips list, using the Integer class loader for its
            // elements.
            in.readList(zips, Integer.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(company);
            dest.writeString(building);
            dest.writeString(addressLine);
            dest.writeString(city);
            dest.writeString(zip);
            dest.writeString(email);
            dest.writeString(lat);
            dest.writeString(lng);
            dest.writeString(phone);
            dest.writeString(mobile);
            dest.writeString(fax);
            dest.writeString(www);
            dest.writeString(area);
            dest.writeString(description);
            dest.writeString(imageUrl);
            dest.writeList(zips);
        }

        @Override
        public int describeContents() {
            // This returns 0 because an Address holds no file descriptors.
            return 0;
        }

        /**
         * Android looks up the static field named CREATOR to rebuild an Address from a Parcel.
         * newArray gives it typed arrays.
         */
        public static final Creator<Address> CREATOR = new Creator<Address>() {
            @Override
            public Address createFromParcel(Parcel in) {
                return new Address(in);
            }

            @Override
            public Address[] newArray(int size) {
                return new Address[size];
            }
        };
    }
}
