/*
 * Lets the signed-in user view and edit name, email and phone. onCreate fills the fields from two
 * sources: first name, last name and picture from the locally cached user, and email and phone
 * from the session. The save button runs isValid, and only when it passes does it post all four
 * trimmed fields with the user's id and token. onResponse then either clears the cached user,
 * parses the reply and closes the screen, or shows the server's error message and keeps the edits
 * on screen.
 */
package library;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.br.urbamobi.R;

import java.util.HashMap;

import library.db.AddressCacheUpdater;
import library.model.User;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

/** The signed-in user's data (stored from user/getuserprofile); an edit is saved with user/update. */
public class ProfileActivity extends BaseActivity {

    private EditText firstNameInput, lastNameInput, emailInput, phoneInput;
    private UserSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setActionBarTitle(getString(R.string.text_profile));
        setActionBarIcon(R.drawable.back);
        session = new UserSession(this);
        firstNameInput = (EditText) findViewById(R.id.etProfileFirstName);
        lastNameInput = (EditText) findViewById(R.id.etProfileLastName);
        emailInput = (EditText) findViewById(R.id.etProfileEmail);
        phoneInput = (EditText) findViewById(R.id.etProfilePhone);
        // getUser returns null when no first name is stored; the name fields and picture then keep
        // their layout defaults.
        User user = new AddressCacheUpdater(this).getUser();
        if (user != null) {
            firstNameInput.setText(user.getFirstName());
            lastNameInput.setText(user.getLastName());
            // Loads the picture with memory and file caching and falls back to default_user.
            new AQuery(this).id((ImageView) findViewById(R.id.ivProfile)).image(user.getPicture(), true, true, 0, R.drawable.default_user);
        }
        emailInput.setText(session.getEmail());
        phoneInput.setText(session.getPhone());
        findViewById(R.id.btnProfileSave).setOnClickListener(this);
        findViewById(R.id.btnProfileAddress).setOnClickListener(this);
    }

    @Override
    protected boolean isValid() {
        String message = null;
        // Checks run in this order and stop at the first empty or invalid field, so only one toast
        // appears. For example, with a blank last name and a bad email, only the last-name message
        // is shown.
        if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) message = getString(R.string.text_enter_first_name);
        else if (TextUtils.isEmpty(lastNameInput.getText().toString().trim())) message = getString(R.string.text_enter_last_name);
        else if (TextUtils.isEmpty(emailInput.getText().toString().trim())) message = getString(R.string.text_enter_email);
        else if (!AppUtils.isValidEmail(emailInput.getText().toString().trim())) message = getString(R.string.text_enter_valid_email);
        else if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) message = getString(R.string.text_enter_phone);
        if (message != null) AppUtils.showToast(message, this);
        return message == null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnActionMenu) {
            onBackPressed();
        } else if (v.getId() == R.id.btnProfileAddress) {
            startActivity(new Intent(this, AddAddressActivity.class));
        } else if (v.getId() == R.id.btnProfileSave && isValid()) {
            AppUtils.showProgress(this, getString(R.string.progress_loading), false, null);
            HashMap<String, String> params = new HashMap<String, String>();
            // Unlike the history request, these values go as separate POST parameters next to the
            // url entry.
            params.put("url", new UrlConfig(this).update);
            params.put("id", session.getUserId());
            params.put("token", session.getSessionToken());
            params.put("first_name", firstNameInput.getText().toString().trim());
            params.put("last_name", lastNameInput.getText().toString().trim());
            params.put("email", emailInput.getText().toString().trim());
            params.put("phone", phoneInput.getText().toString().trim());
            Volley.newRequestQueue(this).add(new ApiRequest(Method.POST, params, 64, this, this));
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        AppUtils.dismissProgress();
        ApiClient parser = new ApiClient(this);
        if (parser.isSuccess(response)) {
            // The cached name and picture are removed before the reply is parsed, so getUser
            // returns null until a user is stored again.
            new AddressCacheUpdater(this).clearUser();
            parser.parseUser(response);
            AppUtils.showToast(getString(R.string.text_profile_updated), this);
            finish();
        } else {
            // The activity stays open, so the typed values remain for another try.
            AppUtils.showToast(parser.getErrorMessage(response), this);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtils.dismissProgress();
        AppUtils.showVolleyError(error, this);
    }
}
