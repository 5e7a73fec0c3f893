package unnamed;

import android.support.v4.app.Fragment;

/** Base of the app's tab fragments. */
public class BaseFragment extends Fragment {
}
