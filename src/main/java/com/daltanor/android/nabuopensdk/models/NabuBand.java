/*
 * Holds one band's identifiers, name and last data time, which Jackson fills from JSON through
 * each field's property name, and lets Android pass the object between components by writing its
 * fields to a Parcel and reading them back.
 */
package com.daltanor.android.nabuopensdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NabuBand implements Parcelable {
    @JsonProperty("band_id")
    public String bandId;
    @JsonProperty("model")
    public String model;
    @JsonProperty("name")
    public String name;
    @JsonProperty("serial_number")
    public String serialNumber;
    @JsonProperty("last_data_time")
    public long lastUpdated;

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every later value.
     */
    NabuBand(Parcel in) {
        this.bandId = in.readString();
        this.model = in.readString();
        this.name = in.readString();
        this.serialNumber = in.readString();
        this.lastUpdated = in.readLong();
    }

    /**
     * Gives Jackson a no-argument constructor for creating the object before it sets the annotated
     * fields.
     */
    public NabuBand() {
    }

    public static final Creator<NabuBand> CREATOR = new Creator<NabuBand>() {
        @Override
        public NabuBand createFromParcel(Parcel source) {
            return new NabuBand(source);
        }

        @Override
        public NabuBand[] newArray(int size) {
            return new NabuBand[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bandId);
        dest.writeString(this.model);
        dest.writeString(this.name);
        dest.writeString(this.serialNumber);
        dest.writeLong(this.lastUpdated);
    }

    /**
     * lastUpdated is left out of this text.
     */
    @Override
    public String toString() {
        return "NabuBand [bandId=" + bandId + ", model=" + model + ", name="
                + name + ", serialNumber=" + serialNumber + "]";
    }
}
