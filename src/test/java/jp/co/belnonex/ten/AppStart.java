package jp.co.belnonex.ten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.belnonex.ten.display.activity.MainActivity;
import jp.co.belnonex.ten.stub.recorder.DriveRecorderStub;

/**
 * The start (not a test): runs the app as the phone's launcher would, with Robolectric as the host and the recorder
 * stand-in on this machine, for a bounded time; prints the screen it reached and the texts on it.
 * {@code mvn -q test -Dtest=AppStart}
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		try (DriveRecorderStub recorder = AppHost.startRecorder()) {
			AppHost.grantPermission();
			Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
			for (int step = 0; step < 10; step++) {
				AppHost.run(4000);
				final Intent next = shadowOf(shown).getNextStartedActivity();
				if (next == null || next.getComponent() == null) {
					break;
				}
				shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
			}
			System.out.println("Screen: " + shown.getClass().getSimpleName());
			print(shown.getWindow().getDecorView());
		}
	}

	private static void print(final View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
