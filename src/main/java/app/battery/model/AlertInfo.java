/*
 * Plain holder for an alert's title, message, image and sound. The seven-argument constructor
 * keeps only those four values and drops sound, thumbDrawable and thumbName.
 */
package app.battery.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class AlertInfo {

	public String title;
	public String message;
	public Uri imageUri;
	public Uri soundUri;

	public AlertInfo(){}

	public AlertInfo(String title, String message, String sound, Drawable thumbDrawable, String thumbName, Uri imageUri, Uri soundUri) {
		this.title = title;
		this.message = message;
		this.imageUri = imageUri;
		this.soundUri = soundUri;
	}

}
