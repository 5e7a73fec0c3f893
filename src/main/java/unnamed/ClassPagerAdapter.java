package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** The app store's class pages: one view per class (codes in the same order), titled with the class name. */
public class ClassPagerAdapter extends PagerAdapter {
    private final List<View> pages;
    private final List<String> names;

    public ClassPagerAdapter(List<View> pages, List<String> codes, List<String> names) {
        this.pages = pages;
        this.names = names;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return names.get(position);
    }
}
