/*
 * Full-screen pager over the bitmaps in the static EnterpriseUtil.photogalleryList, starting at
 * the index passed in the intent. Selecting a page shows that element's two captions in the text
 * views above it. Tapping a ViewAnimator advances it to its next child.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

import uk.co.senab.photoview.PhotoView;

public class EBookPhotogalleryActivity extends EBookBaseActivity {
    /**
     * Intent extra key for the starting page.
     */
    public static final String NAME_INDEX = "index";

    private TextView textView0, textView1;

    private PagerAdapter adapter = new PagerAdapter(){

        @Override public int getCount() {
            return EnterpriseUtil.photogalleryList.size();
        }

        // Each page is a new PhotoView that is added to the container and returned as its own key,
        // which is why isViewFromObject compares identity.
        @Override public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(EBookPhotogalleryActivity.this);
            photoView.setImageBitmap(EnterpriseUtil.photogalleryList.get(position).bitmap);
            container.addView(photoView);
            return photoView;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override public void onPageSelected(int position) {
            EnterpriseUtil.PhotogalleryListElement element = EnterpriseUtil.photogalleryList.get(position);
            textView0.setText(element.text0);
            textView1.setText(element.text1);
        }

        @Override public void onPageScrollStateChanged(int state) {

        }
    };

    private void setViews(){
        textView0 = (TextView)findViewById(R.id.textView0);
        textView1 = (TextView)findViewById(R.id.textView1);

        ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(listener);
        // The index defaults to -1 when the extra is absent, and ViewPager clamps negative items
        // to page 0.
        int index = getIntent().getIntExtra(NAME_INDEX, -1);
        viewPager.setCurrentItem(index);

        // A fresh pager is already on page 0, so setCurrentItem(0) fires no onPageSelected; the
        // captions are filled by hand instead.
        if(index == 0){
            listener.onPageSelected(index);
        }
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photogallery);
        setViews();
    }

    /**
     * Click handler bound from the layout; the clicked view must be a ViewAnimator.
     */
    public void onClickViewAnimator(View view) {
        ((ViewAnimator)view).showNext();
    }
}
