/*
 * Builds the backend endpoint URLs for one Context: the constructor picks the base URL, preferring
 * the host_url system property over the string resource, and then fills the public fields by
 * concatenation. Endpoints under user/ derive from userUrl, which is itself built from baseUrl, so
 * the base must be set before buildEndpoints runs and userUrl before the user endpoints. Callers
 * create an instance and read the field they need, appending query parameters to the ones ending
 * in ? and a location to nearbySearch.
 */
package library.utils;

import android.content.Context;

import com.br.urbamobi.R;
import com.google.android.libraries.places.internal.JsonRequestClient;

/**
 * Contains the API URLs built from the configured host.
 *
 */
public class UrlConfig {

    /**
     * Same Context the constructor received; buildEndpoints passes it to the Places API key
     * lookup.
     */
    Context context;
    /**
     * Prefix for every endpoint; concatenation adds no separator, so it must end with a slash for
     * results such as baseUrl + "user/login".
     */
    public String baseUrl;
    /**
     * baseUrl plus "user/"; every user endpoint below is built on it.
     */
    public String userUrl;
    public String pages;
    /**
     * Holds the same URL as pages.
     */
    public String pagesEndpoint;
    public String page;
    public String types;
    public String forgotPassword;
    public String paymentSettings;
    public String settings;
    public String deleteCardToken;
    public String login;
    public String register;
    public String addCardToken;
    public String createRequest;
    public String createFutureRequest;
    public String requestLocation;
    public String userProfile;
    public String request;
    public String pendingDebts;
    public String rating;
    public String cancelRequest;
    public String setDestination;
    public String update;
    public String cards;
    public String history;
    public String requestPath;
    public String referral;
    public String applyReferral;

    public String languages;
    public String providerList;
    public String paymentType;
    public String cardSelection;
    public String applyPromo;
    public String applyPromoValid;
    public String logout;
    public String deleteFutureRequest;
    public String futureRequest;
    public String updateDeviceToken;
    public String requestEstimatePrice;
    public String userStatus;
    public String sendSmsCode;
    public String validateSmsCode;
    public String routeUrl;
    public String updateAddress;
    public String requestShare;
    public String emergencyContacts;
    public String polyline;
    public String polylineAndEstimate;
    public String distanceTime;
    public String requestEstimative;
    public String cepUrl;
    public String nearbySearch;


    /**
     * The context must be non-null even when the property is set, because the default argument
     * getString is evaluated before System.getProperty runs.
     */
    public UrlConfig(Context context) {
        this.context = context;
        // The system property "host_url" points runs and tests at a backend on this machine.
        baseUrl = System.getProperty("host_url", context.getString(R.string.host_url));
        buildEndpoints();
    }

    /**
     * Assignment order matters only for userUrl, which must precede every field built from it;
     * with base B, login becomes B + "user/login". Fields ending in "?" expect query parameters
     * appended by the caller.
     */
    private void buildEndpoints() {
        userUrl = baseUrl + "user/";
        pages = baseUrl + "application/pages";
        pagesEndpoint = baseUrl + "application/pages";
        page = baseUrl + "application/page";
        types = baseUrl + "application/types";
        forgotPassword = baseUrl + "application/forgot-password";
        paymentSettings = baseUrl + "application/paymentsettings";
        settings = baseUrl + "application/settings";
        deleteCardToken = userUrl + "deletecardtoken";
        login = userUrl + "login";
        register = userUrl + "register";
        addCardToken = userUrl + "addcardtoken";
        createRequest = userUrl + "createrequest";
        createFutureRequest = userUrl + "createfuturerequest";
        requestLocation = userUrl + "getrequestlocation?";
        userProfile = userUrl + "getuserprofile?";
        request = userUrl + "getrequest?";
        pendingDebts = userUrl + "getpendingdebts?";
        rating = userUrl + "rating";
        cancelRequest = userUrl + "cancelrequest";
        setDestination = userUrl + "setdestination";
        requestEstimative = userUrl +"getrequestestimative";
        update = userUrl + "update";
        cards = userUrl + "cards?";
        history = userUrl + "history?";
        requestPath = userUrl + "requestpath?";
        referral = userUrl + "referral?";
        applyReferral = userUrl + "apply-referral";

        providerList = userUrl + "provider_list";
        paymentType = userUrl + "payment_type";
        cardSelection = userUrl + "card_selection";
        applyPromo = userUrl + "apply-promo";
        applyPromoValid = userUrl + "apply-promo-valid";
        logout = userUrl + "logout";
        deleteFutureRequest = userUrl + "deletefuturerequest";
        futureRequest = userUrl + "getfuturerequest";
        updateDeviceToken = userUrl + "updatedevicetoken";
        requestEstimatePrice = userUrl + "get_request_estimate_price";
        userStatus = userUrl + "get_user_status";
        sendSmsCode = userUrl + "send_sms_validation_code";
        validateSmsCode = userUrl + "validate_sms_code";
        routeUrl = userUrl +"getRoute?";
        requestShare = userUrl +"get_request_share";
        // languages and emergencyContacts sit directly under baseUrl, not under userUrl.
        languages = baseUrl + "languages/enabled";
        updateAddress = userUrl + "update_address";

        emergencyContacts = baseUrl + "emergency_contacts";
        polyline = userUrl + "get_polyline?";
        polylineAndEstimate = userUrl + "get_polyline_and_estimate?";
        distanceTime = userUrl + "get_distance_time?";
        // Postal-code (CEP) lookup and Places nearby search, both served on this machine.
        cepUrl = baseUrl + "v1/cep/";
        // The places.url property can replace the prefix; the query fixes a 1500-meter radius,
        // embeds the Places API key and ends with "location=", so callers append the
        // latitude,longitude pair.
        nearbySearch = System.getProperty("places.url", baseUrl + "maps/api/place/") + "nearbysearch/json?radius=1500&key="
                + JsonRequestClient.getApiKey(context) + "&location=";

    }
}
