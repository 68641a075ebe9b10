/*
 * Starts PortalStandIn, then opens LoginView from a bare activity with the app id and callback
 * names as extras, in the way a Unity game would. It types the account and password into the first
 * two fields and clicks the first button. It then waits until UnityPlayer.MESSAGES has an entry or
 * a dialog appears and prints which one happened.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrovo.support.LoginView;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.PortalStandIn;
import stubs.Views;
import stubs.Waits;

/**
 * Plays the Unity game's part: opens the login screen with the game's extras, types the account
 * and password given as -Daccount= and -Dpassword=, and prints what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void play() throws Exception {
		PortalStandIn.start();
		try {
			Activity game = Robolectric.buildActivity(Activity.class).setup().get();
			// UnityPlayer.currentActivity is set before the screen is built, so the screen can
			// find the game activity there.
			UnityPlayer.currentActivity = game;
			Intent intent = new Intent(game, LoginView.class).putExtra("APP_ID", "demo-app")
					.putExtra("CALL_BACK_OBJECT", "GameManager").putExtra("LOGIN_CALL_BACK", "OnLogin");
			ActivityController<LoginView> screen = Robolectric.buildActivity(LoginView.class, intent).setup();
			View root = screen.get().getWindow().getDecorView();
			List<EditText> fields = Views.all(root, EditText.class);
			fields.get(0).setText(System.getProperty("account", "player1"));
			fields.get(1).setText(System.getProperty("password", "secret1"));
			Views.all(root, Button.class).get(0).performClick();
			// Waits for either outcome, since a refused login shows a dialog rather than a
			// message.
			Waits.until(() -> !UnityPlayer.MESSAGES.isEmpty() || ShadowDialog.getLatestDialog() != null);
			if (ShadowDialog.getLatestDialog() != null) {
				// The refusal text is read from the dialog's view with id 513.
				TextView message = ShadowDialog.getLatestDialog().findViewById(513);
				System.out.println("The portal refused the login: " + message.getText());
				// After a refusal the screen is taken down; the messages are printed either way,
				// even when empty.
				screen.pause().stop().destroy();
			}
			System.out.println("The game received: " + UnityPlayer.MESSAGES);
		} finally {
			// The portal is stopped even when a step above throws.
			PortalStandIn.stop();
		}
	}
}
