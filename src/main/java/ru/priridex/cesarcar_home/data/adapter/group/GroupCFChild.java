/*
 * Parcelable title and subtitle pair that can travel through Android Parcels. CREATOR rebuilds
 * instances by calling the Parcel constructor, which must read the fields in the same order that
 * writeToParcel writes them.
 */
package ru.priridex.cesarcar_home.data.adapter.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupCFChild implements Parcelable {
    public static final Parcelable.Creator<GroupCFChild> CREATOR = new Parcelable.Creator<GroupCFChild>() {
        public GroupCFChild createFromParcel(Parcel in) {
            return new GroupCFChild(in);
        }

        public GroupCFChild[] newArray(int size) {
            return new GroupCFChild[size];
        }
    };
    public String title;
    public String subtitle;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Title is written before subtitle, and the Parcel constructor reads them in that order,
        // so reordering either side swaps the two values.
        parcel.writeString(title);
        parcel.writeString(subtitle);
    }

    public GroupCFChild(Parcel parcel){
        title = parcel.readString();
        subtitle = parcel.readString();
    }

    public GroupCFChild(){}

    @Override
    public int describeContents() {
        return 0;
    }
}
