/*
 * Signs in, opens the address form from the profile screen and drives it through a failing
 * postal-code lookup, a lookup that fills the form, two refused saves and finally a saved address.
 * The saved address is checked on the server and in local preferences.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.br.urbamobi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Postal address from the profile screen: CEP lookup, its error, a refused empty field, and the save. */
@RunWith(RobolectricTestRunner.class)
public class AddAddressTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void cepLookupFillsTheFormAndUpdateAddressSavesIt() throws Exception {
        SignedIn.as(backend, "email=ana@example.com&password=123456&login_by=manual");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.btnProfileAddress).performClick();
        // Backend.next builds the activity the click started, because Robolectric records the
        // intent but does not launch it.
        AddAddressActivity add = (AddAddressActivity) Backend.next();
        EditText zip = add.findViewById(R.id.etAddAddressZipCode), street = add.findViewById(R.id.etAddAddressAddress);
        EditText number = add.findViewById(R.id.etAddAddressAddNumber);

        zip.setText("99999999");
        // The lookup for this code ends in the server-error toast, and the form stays empty.
        Backend.waitUntil(() -> add.getString(R.string.error_volley_server).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", street.getText().toString());

        zip.setText("");
        zip.setText("01310100");
        Backend.waitUntil(() -> street.length() > 0);
        // After a successful lookup, the code is shown masked as 01.310-100, and that masked form
        // is also what the server later stores.
        assertEquals("01.310-100", zip.getText().toString());
        assertEquals("Avenida Paulista", street.getText().toString());
        assertEquals("Bela Vista", ((EditText) add.findViewById(R.id.etAddAddressNeighborhood)).getText().toString());
        assertEquals("São Paulo", ((EditText) add.findViewById(R.id.etAddAddressCity)).getText().toString());
        assertEquals("SP", ((EditText) add.findViewById(R.id.etAddAddressState)).getText().toString());
        assertEquals("Brasil", ((EditText) add.findViewById(R.id.etAddAddressCountry)).getText().toString());

        add.findViewById(R.id.updateAddress).performClick();
        // Saving without a house number only shows a toast and leaves the form open.
        assertEquals(add.getString(R.string.text_address_number_required), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        number.setText("1578");
        zip.setText("");
        // Six digits are too short, so the save is refused with the postal-code message even
        // though the number is now filled in.
        zip.setText("013101");
        add.findViewById(R.id.updateAddress).performClick();
        assertEquals(add.getString(R.string.text_zipcode_required), ShadowToast.getTextOfLatestToast());
        zip.setText("01310100");
        add.findViewById(R.id.updateAddress).performClick();
        Backend.waitUntil(add::isFinishing);
        // The new address is the last entry in the addresses of the first user on the backend.
        JSONArray saved = backend.server.d.getJSONArray("users").getJSONObject(0).getJSONArray("addresses");
        JSONObject last = saved.getJSONObject(saved.length() - 1);
        assertEquals("01.310-100", last.getString("zipcode"));
        assertEquals("1578", last.getString("address_number"));
        // The app also keeps the address list as JSON text under "addresses" in the "userData"
        // preferences.
        String kept = RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0).getString("addresses", "");
        assertTrue(kept.contains("\"address_number\":\"1578\""));
    }
}
