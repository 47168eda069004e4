/*
 * Holds an OAuth-style access token read from JSON by Jackson and passed between Android
 * components as a Parcelable. Validity is judged from a stored millisecond timestamp plus the
 * lifetime in seconds. The parcel is written and read field by field, so both sides must keep the
 * same order.
 */
package com.daltanor.android.nabuopensdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

class Atok implements Parcelable {

	@JsonProperty("access_token")
	protected String accessToken = "";

	@JsonProperty("expires_in")
	protected int expiresIn = -1;

	@JsonProperty("token_type")
	protected String tokenType = "";

	@JsonProperty("open_id")
	protected String openId = "";

	@JsonProperty("scope")
	protected String scope;

	/**
	 * Start time in milliseconds, compared against currentTimeMillis; it has no JSON property, so
	 * only the constructor or a parcel sets it.
	 */
	protected long timeStamp;

	public Atok() {
	}

	public Atok(String accessToken, int expiresIn, String scope, long timeStamp, String openId) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
		this.scope = scope;
		this.timeStamp = timeStamp;
		this.openId = openId;
	}

	protected final boolean isValid() {
		synchronized (this) {
			// 1000L keeps the product in long arithmetic so it cannot overflow; for example,
			// expiresIn 3600 keeps the token valid until timeStamp + 3,600,000 ms.
			if (System.currentTimeMillis() < timeStamp + expiresIn * 1000L) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "Atok [aT=" + accessToken + ", exp=" + expiresIn + ", tokenType=" + tokenType + ", scope="
		+ scope + ", timeStamp=" + timeStamp + ", userID=" + openId + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// tokenType is not written, so a restored copy falls back to its initializer "".
		dest.writeString(accessToken);
		dest.writeInt(expiresIn);
		dest.writeString(scope);
		dest.writeLong(timeStamp);
		dest.writeString(openId);
	}

	public static final Parcelable.Creator<Atok> CREATOR = new Parcelable.Creator<Atok>() {
		@Override
		public Atok createFromParcel(Parcel source) {
			return new Atok(source);
		}

		@Override
		public Atok[] newArray(int size) {
			return new Atok[size];
		}
	};

	private Atok(Parcel source) {
		// Reads must follow the exact order that writeToParcel uses.
		accessToken = source.readString();
		expiresIn = source.readInt();
		scope = source.readString();
		timeStamp = source.readLong();
		openId = source.readString();
	}

}
