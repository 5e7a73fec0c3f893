// Stand-in for worker8 TourGuide's step listener (renamed in the app).
package unnamed;

public interface TourGuideListener {
    void onStepShown(TourGuide step);
}
