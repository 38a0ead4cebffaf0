package standin;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.gartefen.view.RSApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/**
 * A StandInTest with the seed's GarteFen user signed in, as the app is once the Econocheck side
 * has handed over the savings credentials; it can look at what the server holds.
 */
public abstract class SignedInTest extends StandInTest {

    @Before
    public void signIn() {
        RSApplication.getInstance().setupUser("1001", "gf-key-1001");
    }

    /** What the server holds under this key of its GarteFen data. */
    protected JsonArray held(String key) {
        return server.state.getAsJsonObject("garteFen").getAsJsonArray(key);
    }

    protected JsonObject held(String key, String field, String value) {
        return StandInServer.find(held(key), field, value);
    }

    /** The title (if any) and message of the dialog shown last, a line each. */
    protected static String dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return (title != null && title.length() > 0 ? title.getText() + "\n" : "") + message.getText();
    }
}
