package unnamed;

import android.content.Intent;

/**
 * Adds nothing of its own; the title and text go straight to IntentHelper.buildIntent.
 */
class DefaultIntentProvider extends IntentProviderBase {

	@Override
	public Intent createIntent(String title, String text) {
		Intent intent = IntentHelper.buildIntent(title, text);
		return intent;
	}
}
