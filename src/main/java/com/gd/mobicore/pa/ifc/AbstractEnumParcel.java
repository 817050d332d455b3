/*
 * Holds one enum constant in a public field so it can travel as a Parcelable; writeToParcel writes
 * that constant's toString form as a single string, and writes nothing when the field is null.
 */
package com.gd.mobicore.pa.ifc;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbstractEnumParcel<E extends Enum<E>> implements Parcelable {

	public E value;

	public AbstractEnumParcel() {
	}

	public AbstractEnumParcel(E enumInstance) {
		this.value = enumInstance;
	}

	public int describeContents() {
		return 0;
	}

	public E getEnumeratedValue() {
		return this.value;
	}

	public void setEnumeratedValue(E value) {
		this.value = value;
	}

	public String toString() {
		return getClass().getSimpleName() + "{" + this.value + "}";
	}

	public void writeToParcel(Parcel dest, int flags) {
		if (this.value != null)
			dest.writeString(this.value.toString());
	}
}
