/*
 * Shows a titled list of image-and-caption entries received through the Intent, and scrolls to a
 * requested entry when first shown. onCreate reads the title, the serialized ImageMenu2 list and a
 * position sent as a string, all under the KEY_ constants. initLayout then fills the title view.
 * If the list has entries, it attaches ImgMenu2Adapter and a one-shot layout listener that does
 * the scroll. The adapter reads the activity's list field directly, so replacing that field
 * changes what the rows show on the next redraw.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.ImageMenu2;
import jp.cybevel.ebookset.cloud.utils.ImageLoader;

public class ImgMenu2Activity extends EBookBaseLayoutActivity implements Serializable
{
    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_LIST = "LIST";
    public static final String KEY_POSITION = "POSITION";

    ArrayList<ImageMenu2> list = new ArrayList<ImageMenu2>();

    String TITLE = "";
    /**
     * Index of the entry to scroll to; -1 until onCreate parses KEY_POSITION.
     */
    int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgmenu2);
        setViewsForTheme(R.id.layoutTop);

        Intent intent = getIntent();
        TITLE = intent.getStringExtra(KEY_TITLE);
        list = (ArrayList<ImageMenu2> ) intent.getSerializableExtra(KEY_LIST);
        // KEY_POSITION is read as a string and parsed, so the sender must put a decimal string
        // such as "3", not an int extra.
        selectedIndex = Integer.valueOf(intent.getStringExtra(KEY_POSITION));

        initLayout();
    }

    public ListView mList;

    public int position = -1;

    void initLayout()
    {
        ((TextView)findViewById(R.id.textViewTitle)).setText(TITLE);

        mList = (ListView)findViewById(R.id.listViewContents);
        // With an empty list no adapter is set, so the ListView stays blank.
        if(list.size()>0) {
            ImgMenu2Adapter adapter = new ImgMenu2Adapter();
            mList.setAdapter(adapter);

            // Scroll to the selected entry once the list has been laid out
            mList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    // Removed on the first callback so later layout passes do not pull the list
                    // back to the selected entry.
                    mList.removeOnLayoutChangeListener(this);
                    // Index 0 is already the top row, so only positive indices call setSelection.
                    if(selectedIndex>0) {
                        mList.setSelection(selectedIndex);
                    }
                }
            });
        }

    }

    @Override
    public void onClickButtonBack(View v) {
        onBackPressed();
    }

    private class ImgMenu2Adapter extends BaseAdapter{
        public ImgMenu2Adapter() {
        }
        @Override
        public int getCount() {
            if(list==null) return 0;
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            if(list==null) return null;
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            View view = v;
            // Reuses the recycled row when the ListView offers one and inflates only when it
            // doesn't.
            if(view==null){
                LayoutInflater infl = getLayoutInflater();
                view = infl.inflate(R.layout.item_img2menu_list, viewGroup, false);
            }

            ImageMenu2 item = list.get(i);

            TextView title = (TextView)view.findViewById(R.id.c_tv);
            ImageView img = (ImageView)view.findViewById(R.id.c_img);


            title.setText(item.getSingle_title());

            // The image is loaded by ImageLoader, with this row's ImageView as the target.
            ImageLoader mImageLoader = new ImageLoader(getApplicationContext());
            mImageLoader.DisplayImage(item.getSingle_img(), 0, img);

            return view;
        }
    }
}
