/*
 * Wraps the platform ChangeBounds transition for a TransitionHost by passing both to
 * BaseTransition's init; the class is marked for API 19.
 */
package unnamed;

import android.annotation.TargetApi;
import android.transition.ChangeBounds;

@TargetApi(19)
class ChangeBoundsTransition extends BaseTransition{
	
	public ChangeBoundsTransition(TransitionHost host){
		init(host, new ChangeBounds());
	}
	
}
