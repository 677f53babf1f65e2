/*
 * Parses the referral reply into immutable strings.
 */
package library.models;

import org.json.JSONObject;

/** The user's referral code and earnings (user/referral). */
public class ReferralInfo {

    private final String referralCode, earnings, bonus;

    public ReferralInfo(JSONObject o) {
        referralCode = o.optString("referral_code");
        // Earnings fall back to "0", while a missing code or bonus gives "".
        earnings = o.optString("earnings", "0");
        bonus = o.optString("bonus");
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getEarnings() {
        return earnings;
    }

    public String getBonus() {
        return bonus;
    }
}
