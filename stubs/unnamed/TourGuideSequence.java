// Stand-in for worker8 TourGuide's Sequence (renamed in the app): steps shown one after another.
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TourGuideSequence {
    public enum SequenceMode {
        OVERLAY_LISTENER
    }

    final List<TourGuide> steps = new ArrayList<TourGuide>();
    TourGuideOverlay overlay;
    TourGuideListener listener;
    SequenceMode mode = SequenceMode.OVERLAY_LISTENER;

    public static class TourGuideSequenceBuilder {
        private final TourGuideSequence sequence = new TourGuideSequence();

        public TourGuideSequenceBuilder addTourGuides(TourGuide... steps) {
            sequence.steps.addAll(Arrays.asList(steps));
            return this;
        }

        /** The overlay of the steps that have none of their own. */
        public TourGuideSequenceBuilder setOverlay(TourGuideOverlay overlay) {
            sequence.overlay = overlay;
            return this;
        }

        public TourGuideSequenceBuilder setListener(TourGuideListener listener) {
            sequence.listener = listener;
            return this;
        }

        public TourGuideSequenceBuilder setMode(SequenceMode mode) {
            sequence.mode = mode;
            return this;
        }

        public TourGuideSequence build() {
            return sequence;
        }
    }
}
