/*
 * Builds an Intent from a title and text by delegating to IntentHelper.
 */
package unnamed;

import android.content.Intent;

class DefaultIntentProvider extends IntentProviderBase {

	@Override
	public Intent createIntent(String title, String text) {
		return IntentHelper.buildIntent(title, text);
	}
}
