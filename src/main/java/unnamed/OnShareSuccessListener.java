package unnamed;

public interface OnShareSuccessListener {
	void onShareSuccess();
}
