/*
 * Abstract hook letting subclasses decide how the share intent is built.
 */
package unnamed;

import android.content.Intent;

/**
 * Builds the intent that shares a title and a text.
 */
public abstract class IntentProviderBase {
	public abstract Intent createIntent(String title, String text);
}
