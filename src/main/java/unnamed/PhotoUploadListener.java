package unnamed;

/** Told through the "LISTENER_CONTACT_PHOTO_UPLOAD" listener list when the user's avatar was uploaded. */
public interface PhotoUploadListener {
	void onPhotoUploaded();
}
