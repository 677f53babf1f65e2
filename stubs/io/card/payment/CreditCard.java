// Stands in for card.io's CreditCard (a scanned card).
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Checks only that the month is 1 to 12 and the year is positive; card.io's own check also rejects
 * an expiry date already past.
 */
public class CreditCard implements Parcelable {
    public String cardNumber, cvv, cardholderName;
    public int expiryMonth, expiryYear;

    public String getRedactedCardNumber() {
        return getFormattedCardNumber().replaceAll("\\d(?=[\\d ]*\\d{4}$)", "\u2022");
    }

    public String getFormattedCardNumber() {
        return cardNumber == null ? "" : cardNumber.replaceAll("(\\d{4})(?=\\d)", "$1 ");
    }

    public boolean isExpiryValid() {
        return expiryMonth >= 1 && expiryMonth <= 12 && expiryYear > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeInt(expiryMonth);
        dest.writeInt(expiryYear);
        dest.writeString(cvv);
        dest.writeString(cardholderName);
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        public CreditCard createFromParcel(Parcel in) {
            CreditCard card = new CreditCard();
            card.cardNumber = in.readString();
            card.expiryMonth = in.readInt();
            card.expiryYear = in.readInt();
            card.cvv = in.readString();
            card.cardholderName = in.readString();
            return card;
        }

        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
