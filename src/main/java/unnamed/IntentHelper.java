/*
 * Static factory for an implicit plain-text share intent: no component is set, so any app
 * accepting text/plain can receive it.
 */
package unnamed;

import android.content.Intent;

/**
 * Builds plain-text share intents.
 */
public class IntentHelper {

	/**
	 * An ACTION_SEND intent of type text/plain, the title as subject and the text as body.
	 */
	public static Intent buildIntent(String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
}
