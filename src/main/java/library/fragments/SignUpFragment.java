/*
 * Drives registration in three server steps, tagged 55, 56 and 57: sending an SMS code to the
 * phone, checking that code, and, once it is accepted, posting the whole profile as a multipart
 * request. Arguments from the sign-in screen switch the form to social mode: names and email are
 * pre-filled, the password is hidden, and the login type and social id go into the registration. A
 * picture picked from a content provider is copied into the cache, and its path joins the
 * registration fields.
 */
package library.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.br.urbamobi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import library.network.ApiClient;
import library.network.ApiRequest;
import library.network.MultipartRequest;
import library.utils.AppUtils;
import library.utils.UrlConfig;
import library.utils.UserSession;

/**
 * Sign-up: the form (pre-filled for an unknown social account), an SMS code that validates the
 * phone, then the registration with an optional picture.
 */
public class SignUpFragment extends RegisterFragment {
    /**
     * Request code for the picture picker; onActivityResult ignores every other code.
     */
    private static final int PICK_PICTURE = 7;

    private EditText firstNameInput, lastNameInput, emailInput, passwordInput, phoneInput, codeInput;

    private ImageView pictureView;

    /**
     * The defaults describe a manual registration; onCreateView replaces loginType and
     * socialUniqueId from arguments, and picturePath stays null until a picture is copied.
     */
    private String loginType = "manual", socialUniqueId = "", picturePath;

    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_fragment2, container, false);
        firstNameInput = (EditText) view.findViewById(R.id.etFirstName);
        lastNameInput = (EditText) view.findViewById(R.id.etLastName);
        emailInput = (EditText) view.findViewById(R.id.etRegisterEmail);
        passwordInput = (EditText) view.findViewById(R.id.etRegisterPassword);
        phoneInput = (EditText) view.findViewById(R.id.etPhone);
        codeInput = (EditText) view.findViewById(R.id.etSmsCode);
        pictureView = (ImageView) view.findViewById(R.id.ivPicture);
        pictureView.setOnClickListener(this);
        view.findViewById(R.id.btnSendCode).setOnClickListener(this);
        view.findViewById(R.id.btnRegister).setOnClickListener(this);

        Bundle args = getArguments();
        // Any argument bundle is treated as a social sign-up: the password field is hidden, and
        // isValid skips the password rule unless the type is manual.
        if (args != null) {
            loginType = args.getString("type");
            socialUniqueId = args.getString("social_unique_id");
            firstNameInput.setText(args.getString("first_name"));
            lastNameInput.setText(args.getString("last_name"));
            emailInput.setText(args.getString("email"));
            passwordInput.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Requesting a code only needs a non-empty phone; the register button runs the full
        // validation, checks the code under 56, and register runs only after that check succeeds.
        if (id == R.id.btnSendCode) {
            if (phoneInput.getText().length() == 0)
                AppUtils.showToast(getString(R.string.register_enter_phone), activity);
            else
                send(new UrlConfig(activity).sendSmsCode, 55);
        } else if (id == R.id.btnRegister) {
            if (isValid())
                send(new UrlConfig(activity).validateSmsCode, 56);
        } else if (id == R.id.ivPicture) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
        }
    }

    /**
     * Both SMS steps post phone and code; when the code is first requested, the code field may
     * still be empty.
     */
    private void send(String url, int requestCode) {
        AppUtils.showProgress(activity, getString(R.string.progress_loading), false, null);
        HashMap<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("phone", phoneInput.getText().toString());
        params.put("code", codeInput.getText().toString());
        requestQueue.add(new ApiRequest(Method.POST, params, requestCode, this, this));
    }

    /**
     * Sends every form field plus login type, social id and device token; the picture path is
     * added only when one was picked, and the reply comes back under code 57.
     */
    private void register() {
        AppUtils.showProgress(activity, getString(R.string.progress_loading), false, null);
        HashMap<String, String> params = new HashMap<>();
        params.put("url", new UrlConfig(activity).register);
        params.put("first_name", firstNameInput.getText().toString());
        params.put("last_name", lastNameInput.getText().toString());
        params.put("email", emailInput.getText().toString());
        params.put("password", passwordInput.getText().toString());
        params.put("phone", phoneInput.getText().toString());
        params.put("login_by", loginType);
        params.put("social_unique_id", socialUniqueId);
        params.put("device_type", "android");
        params.put("device_token", new UserSession(activity).getDeviceToken());
        if (picturePath != null)
            params.put("picture", picturePath);
        new MultipartRequest(activity, params, 57, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early unless this is a successful pick that carries a content URI.
        if (requestCode != PICK_PICTURE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        // One fixed cache file, so each pick overwrites the previous picture.
        File file = new File(activity.getCacheDir(), "picture");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            // The path is set only after the copy completes; after an IOException any earlier path
            // stays.
            picturePath = file.getPath();
            pictureView.setImageBitmap(BitmapFactory.decodeFile(picturePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String data, int requestCode) {
        ApiClient parser = new ApiClient(activity);
        AppUtils.dismissProgress();
        switch (requestCode) {
            // SMS code sent
            case 55:
                // A failure shows the server's message instead of the sent notice.
                AppUtils.showToast(parser.isSuccess(data) ? getString(R.string.register_sms_sent) : parser.getErrorMessage(data), activity);
                break;
            // SMS code checked
            case 56:
                if (parser.isSuccess(data))
                    register();
                else
                    AppUtils.showToast(getString(R.string.register_wrong_code), activity);
                break;
            // registered
            case 57:
                if (parser.isSuccess(data)) {
                    // The user data is parsed from the reply before goToMain leaves the form.
                    parser.parseUserData(data);
                    goToMain();
                } else
                    AppUtils.showToast(parser.getErrorMessage(data), activity);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtils.showVolleyError(error, activity);
        AppUtils.dismissProgress();
    }

    @Override
    protected boolean isValid() {
        // Stops at the first failing rule, in form order; the password needs at least 6 characters
        // only for the manual type, so a 5-character password fails a manual sign-up but passes a
        // social one.
        String errorMessage = null;
        if (TextUtils.isEmpty(firstNameInput.getText()))
            errorMessage = getString(R.string.register_enter_name);
        else if (!AppUtils.isValidEmail(emailInput.getText().toString()))
            errorMessage = getString(R.string.text_enter_valid_email);
        else if ("manual".equals(loginType) && passwordInput.getText().length() < 6)
            errorMessage = getString(R.string.text_enter_password);
        else if (phoneInput.getText().length() == 0)
            errorMessage = getString(R.string.register_enter_phone);
        else if (codeInput.getText().length() == 0)
            errorMessage = getString(R.string.register_enter_code);
        if (errorMessage != null)
            AppUtils.showToast(errorMessage, activity);
        return errorMessage == null;
    }
}
