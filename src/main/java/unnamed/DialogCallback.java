package unnamed;

/** The answer to a confirmation dialog (DialogUtil.showConfirmDialog). */
public interface DialogCallback {
	void onConfirm();

	void onCancel();
}
