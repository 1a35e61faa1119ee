/*
 * Wraps a ContentValues map as a record of string values keyed by column name, which can be copied
 * and passed through a Parcel. The map stays null until putValue creates one or setValues supplies
 * one, so getValue returns null both when the map is absent and when the key is missing. Parceling
 * writes the map as one nullable parcelable, and the Parcel constructor reads it back when CREATOR
 * rebuilds a record.
 */
package com.a.a.data;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class ContentRecord implements Parcelable {
    protected ContentValues values = null;
    public ContentRecord() {

    }
    public ContentRecord(Parcel prcl) {
        values = prcl.readParcelable(this.getClass().getClassLoader());
    }
    /**
     * The copy gets its own ContentValues, so putting values into it does not change this record;
     * a null map stays null.
     */
    public ContentRecord copy() {
        ContentRecord record = new ContentRecord();
        if (values != null)
            record.setValues(new ContentValues(values));
        return record;
    }
    public String getValue(String columnName){
        String value = null;
        if( (values != null) && (values.containsKey(columnName))){
            value = values.getAsString(columnName);
        }
        return value;
    }

    /**
     * Stores the given map itself, so later changes made by the caller show through this record.
     */
    public void setValues(ContentValues values) {
        this.values = values;
    }
    public void putValue(String columnName,String value){
        if (values == null)
            values = new ContentValues();
        values.put(columnName,value);
    }

    public ContentValues  getValues(){
        return values;
    }

    @Override
    public Object clone(){
        return copy();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(values, flags);
    }

    public static final Creator<ContentRecord> CREATOR = new Creator<ContentRecord>() {
        public ContentRecord readFromParcel(Parcel prcl) {
            return new ContentRecord(prcl);
        }

        public ContentRecord[] newArrayOf(int size) {
            return new ContentRecord[size];
        }

        @Override
        public ContentRecord createFromParcel(Parcel prcl) {
            return readFromParcel(prcl);
        }

        @Override
        public ContentRecord[] newArray(int size) {
            return newArrayOf(size);
        }
    };
}
