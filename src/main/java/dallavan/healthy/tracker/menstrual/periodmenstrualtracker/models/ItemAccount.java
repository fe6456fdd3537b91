/*
 * Holds one account's profile and cycle data and carries it between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor form a pair that must stay in step.
 * copy and clone build field-by-field duplicates, and toString gives a debug line with the start
 * date formatted as a readable day. Equality is keyed on name alone.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.models;

import android.os.Parcel;
import android.os.Parcelable;

import dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util.DateFormatter;

/**
 * Entity for accounts
 */
public class ItemAccount implements Parcelable {

    public String name = null;
    // max period of each menstrual
    public int period = 0;
    // a period menstrual cycle
    public int cycle = 0;
    // start date of latest period menstrual cycle
    public long startDate = 0;
    public boolean active = false;
    public String avatar = null;
    public String birthday = null;

    public String notes = null;
    public String memo = null;
    // user's weight in Kg
    public String weightInKg = null;
    // user's weight in pounds  (lbs)
    public String weightInLbs = null;

    // user's height in cm
    public String heightInCm = null;
    // user's height in feet
    public String heightInFeet = null;

    @Override
    public boolean equals(Object obj) {
        ItemAccount account = (ItemAccount) obj;
        // Accounts are equal when their names are equal, whatever their other fields hold; this
        // call needs a non-null name on the receiver.
        return name.equals(account.name);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds a new instance instead of calling super.clone, copying every field except notes
        // and memo, which stay null in the result.
        ItemAccount account = new ItemAccount();

        account.name = name;
        account.period = period;
        account.cycle = cycle;
        account.startDate = startDate;
        account.avatar = avatar;
        account.birthday = birthday;
        account.heightInCm = heightInCm;
        account.heightInFeet = heightInFeet;
        account.weightInKg = weightInKg;
        account.weightInLbs = weightInLbs;
        account.active = active;

        return account;
    }

    public ItemAccount() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order: nine strings, then two ints, a long and a byte. The
        // Parcel constructor reads them back in exactly this order, so adding or moving a field
        // needs the same change in both places, or every later field is read wrongly.
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(birthday);
        dest.writeString(weightInKg);
        dest.writeString(weightInLbs);
        dest.writeString(heightInCm);
        dest.writeString(heightInFeet);
        dest.writeString(notes);
        dest.writeString(memo);
        dest.writeInt(period);
        dest.writeInt(cycle);
        dest.writeLong(startDate);
        // The boolean travels as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (active ? 1 : 0));
    }

    private ItemAccount(Parcel parcel) {
        name = parcel.readString();
        avatar = parcel.readString();
        birthday = parcel.readString();
        weightInKg = parcel.readString();
        weightInLbs = parcel.readString();
        heightInCm = parcel.readString();
        heightInFeet = parcel.readString();
        notes = parcel.readString();
        memo = parcel.readString();
        period = parcel.readInt();
        cycle = parcel.readInt();
        startDate = parcel.readLong();
        // Any non-zero byte reads back as true.
        active = parcel.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild accounts, and arrays of them, when unparceling.
     */
    public static final Creator<ItemAccount> CREATOR = new Creator<ItemAccount>() {
        @Override
        public ItemAccount createFromParcel(Parcel p) {
            return new ItemAccount(p);
        }

        @Override
        public ItemAccount[] newArray(int size) {
            return new ItemAccount[size];
        }
    };

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Account: ").append("name=").append(name)
                .append("_period=").append(period)
                .append("_cycle=").append(cycle)
                .append("_startDate=").append(DateFormatter.format(startDate, "EEE, d MMM yyyy"))
                .append("_avatar=").append(avatar)
                .append("_birthday=").append(birthday)
                .append("_heightInCm=").append(heightInCm)
                .append("_heightInFeet=").append(heightInFeet)
                .append("_weightInKg=").append(weightInKg)
                .append("_weightInLbs=").append(weightInLbs)
                .append("_active=").append(active);

        return sb.toString();
    }

    /**
     * Copies the same fields as clone but throws no checked exception; notes and memo are left
     * null.
     */
    public ItemAccount copy(){
        ItemAccount acc = new ItemAccount();
        acc.name = name;
        acc.period = period;
        acc.cycle = cycle;
        acc.startDate = startDate;
        acc.avatar = avatar;
        acc.birthday = birthday;
        acc.heightInCm = heightInCm;
        acc.heightInFeet = heightInFeet;
        acc.weightInKg = weightInKg;
        acc.weightInLbs = weightInLbs;
        acc.active = active;

        return acc;
    }
}
