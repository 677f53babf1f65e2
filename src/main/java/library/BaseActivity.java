/*
 * Sets up a custom action bar and exposes its views to subclasses, adds or replaces fragments in
 * the content frame while recording the latest tag, and routes one intent-sender result to a
 * chosen fragment. It also handles back navigation, exit confirmation and logout. The bar's view
 * fields stay null when the activity has no support action bar, so every helper that touches them
 * checks for null first. Subclasses override the empty click and response callbacks and the hooks.
 */
package library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.br.urbamobi.R;

import library.network.ResponseCallback;
import library.utils.UserSession;

/**
 * Base of the app's screens: a custom action bar (menu button, title, notification button and the
 * trip header), fragment helpers, and default request callbacks.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener,
        ResponseCallback, Response.ErrorListener {

    public ActionBar actionBar;
    /**
     * Tag of the most recently added or replaced fragment; popping the back stack does not update
     * it.
     */
    public String currentFragment;
    /**
     * Found in the custom bar during onCreate; all of them stay null when there is no action bar.
     */
    public View toolbarLayout, mainHeader, tripHeader;
    public ImageButton actionMenuButton, notificationButton, secondaryActionView;
    public ProgressBar progressBar;
    public AutoCompleteTextView destinationInput;
    private TextView titleView;
    /**
     * Set by startIntentSenderForFragment and cleared by the next onActivityResult, so only one
     * result can be pending.
     */
    private String resultFragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, and then the whole
        // setup is skipped.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // The custom layout takes the title's place, so the title is shown through titleView
            // instead.
            actionBar.setCustomView(R.layout.custom_action_bar);
            toolbarLayout = actionBar.getCustomView();
            mainHeader = toolbarLayout.findViewById(R.id.mainHeader);
            tripHeader = toolbarLayout.findViewById(R.id.tripHeader);
            actionMenuButton = (ImageButton) toolbarLayout.findViewById(R.id.btnActionMenu);
            notificationButton = (ImageButton) toolbarLayout.findViewById(R.id.btnActionNotification);
            secondaryActionView = (ImageButton) toolbarLayout.findViewById(R.id.btnActionSecondary);
            progressBar = (ProgressBar) toolbarLayout.findViewById(R.id.pbActionBar);
            destinationInput = (AutoCompleteTextView) toolbarLayout.findViewById(R.id.etDestination);
            titleView = (TextView) toolbarLayout.findViewById(R.id.tvTitle);
            // Listeners are attached only after every view has been looked up.
            setupToolbar();
        }
    }

    /** Hook for screens that show the navigation drawer. */
    protected boolean isDrawerEnabled() {
        return true;
    }

    /** Form check before a screen sends its data. */
    protected boolean isValid() {
        return true;
    }

    public void setupToolbar() {
        // Both buttons come from the same custom bar, so the menu button being present is taken to
        // mean the bar was set up.
        if (actionMenuButton != null) {
            actionMenuButton.setOnClickListener(this);
            notificationButton.setOnClickListener(this);
        }
    }

    public void setActionBarTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setActionBarIcon(int drawable) {
        if (actionMenuButton != null) {
            actionMenuButton.setImageResource(drawable);
            // Makes the button visible as well as setting its image; setNotificationIcon does the
            // same for the notification button.
            actionMenuButton.setVisibility(View.VISIBLE);
        }
    }

    public void setNotificationIcon(int drawable) {
        if (notificationButton != null) {
            notificationButton.setImageResource(drawable);
            notificationButton.setVisibility(View.VISIBLE);
        }
    }

    public void addFragment(Fragment fragment, boolean addToBackStack, boolean isAnimate, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Only adding can animate; replaceFragment never does.
        if (isAnimate) {
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        ft.add(R.id.content_frame, fragment, tag);
        if (addToBackStack) {
            // The back stack entry is named by the tag, and one popBackStack undoes this add.
            ft.addToBackStack(tag);
        }
        // Recorded before the commit, which runs later on the main thread.
        currentFragment = tag;
        // Allowing state loss lets this commit after onSaveInstanceState instead of throwing, but
        // the change may be lost if state is restored.
        ft.commitAllowingStateLoss();
    }

    public void addFragment(Fragment fragment, boolean addToBackStack, String tag) {
        // Same as the four-argument form, without animation.
        addFragment(fragment, addToBackStack, false, tag);
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        }
        currentFragment = tag;
        ft.commitAllowingStateLoss();
    }

    /** Starts the intent sender; its result is handed to the fragment with the given tag. */
    public void startIntentSenderForFragment(IntentSender sender, int requestCode, Intent fillInIntent,
            int flagsMask, int flagsValues, int extraFlags, String tag) throws IntentSender.SendIntentException {
        // Stored before the sender starts, so onActivityResult knows which fragment gets the
        // result; a second call overwrites the first tag.
        resultFragmentTag = tag;
        startIntentSenderForResult(sender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultFragmentTag != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(resultFragmentTag);
            // Cleared before delivery, so a later result with no tag pending is not forwarded.
            resultFragmentTag = null;
            if (fragment != null) {
                // The fragment receives the original request code, result code and data unchanged.
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void showExitDialog() {
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(getString(R.string.dialog_exit_caps))
                .setMessage(getString(R.string.dialog_exit_text))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes finishes the activity; No has no listener and only dismisses the
                        // dialog.
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    public void goBack() {
        // Pops one back stack entry when there is one; otherwise it asks before leaving the
        // screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            showExitDialog();
        }
    }

    /** Clears the session and goes back to the login gate. */
    public void logout() {
        // The session is cleared before the gate screen starts, so the gate opens with no session.
        new UserSession(this).clear();
        Intent intent = new Intent(this, RegisterActivity.class);
        // CLEAR_TOP removes the activities above an existing gate instance in the task, and
        // NEW_TASK starts it as a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // This screen is finished as well, so back does not return to it after logout.
        finish();
    }

    /** Hook run before a screen closes itself with its result. */
    public void beforeFinish() {
    }

    /**
     * Empty defaults, so subclasses override only the callbacks they use.
     */
    @Override
    public void onResponse(String response, int requestCode) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onClick(View v) {
    }
}
