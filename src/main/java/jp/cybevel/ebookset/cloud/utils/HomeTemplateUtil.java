/*
 * Builds the home screen for template numbers 1 to 10 in two phases that share the static list.
 * ready turns a JSON string into Element entries, each with an image URL, a visibility, an
 * optional web or menu link, a background color and a button title. apply then walks a view tree
 * in the same order, loading each image with Glide and wiring its click handler. For templates 2
 * to 10 the list order is fixed: the logo, then a background when the template has one, then pager
 * images closed by a null marker when main_cnt is present, then the buttons. ready must run before
 * apply, and EBookMainTop must report the same template number to both.
 */
package jp.cybevel.ebookset.cloud.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HomeTemplateUtil {

    /**
     * Keys for per-view tags that applyImageView writes and apply reads back when buttons show
     * text; their top byte 0x02 keeps them inside the key range that View.setTag(int, Object)
     * accepts.
     */
    private static final int KEY_TAG_IMAGE_VIEW_IS_USE = 0x02000000;
    private static final int KEY_TAG_IMAGE_VIEW_BACKGROUND_COLOR = 0x02000001;
    private static final int KEY_TAG_IMAGE_VIEW_ON_CLICK_LISTENER = 0x02000002;

    /**
     * One immutable entry of list, built from an image file name plus the link settings found for
     * value; TARGET names the kind of slot ("logo", "bg", "main" or "btn").
     */
    private static class Element {
        private final String IMAGE_URL;
        private final String IMAGE_PARAM;

        private final int VISIBILITY;

        private final String TARGET;

        private final String LINK_WEB;
        private final DataManager.MENU LINK_MENU;
        private final String LINK_TITLE;

        private final int BG_COLOR;

        private final String BTN_TITLE;

        private final String WTYPE;

        /**
         * Throws JSONException when a matched link entry lacks type, or lacks the link, wtype or
         * title that its type requires.
         */
        Element(final String imageUrl, final int visibility, final JSONArray jsonArrayLink, final String value, final String target) throws JSONException {
            super();

            final EBookAddData ebookAddData = EBookAddData.getIns();

            // A null name leaves the URL null, which later marks the slot as unused; any other
            // name is turned into a URL by EBookAddData.
            this.IMAGE_URL = imageUrl == null ? null : ebookAddData.getUrlImage(imageUrl);
            this.IMAGE_PARAM = ebookAddData.getParamImage();

            this.VISIBILITY = visibility;

            this.TARGET = target;

            // Looks up, through EBookUtil, the entry of jsonArrayLink for the key "target" and
            // this value; with no match every link field stays null and the color is 0, which is
            // transparent.
            final JSONObject jsonObject = EBookUtil.getJsonObject(jsonArrayLink, "target", value);
            if (jsonObject == null) {
                this.LINK_WEB = null;
                this.LINK_MENU = null;
                this.LINK_TITLE = null;
                this.BG_COLOR = 0;
                this.BTN_TITLE = null;

                this.WTYPE = null;
            } else {
                // Maps the string type to 0 (no link), 1 (web link) or 2 (menu link); any other
                // string stays -1 and reaches the IllegalArgumentException below, which aborts the
                // whole ready call.
                int iType = -1;
                String type = jsonObject.getString("type");
                switch (type) {
                    case "0":
                        iType = 0;
                        break;
                    case "1":
                        iType = 1;
                        break;
                    case "2":
                        iType = 2;
                        break;
                }
                switch (iType) {
                    case 0:
                        this.LINK_WEB = null;
                        this.LINK_MENU = null;
                        this.LINK_TITLE = null;

                        this.WTYPE = null;
                        break;
                    case 1:
                        // Web link: wtype is stored beside the URL and later decides between an
                        // external ACTION_VIEW intent and the in-app web view.
                        this.LINK_WEB = jsonObject.getString("link");
                        this.WTYPE = jsonObject.getString("wtype");

                        this.LINK_MENU = null;
                        this.LINK_TITLE = null;
                        break;
                    case 2:
                        this.LINK_WEB = null;

                        this.WTYPE = null;

                        // Menu link: the link string becomes a DataManager.MENU value, and the
                        // title is passed along when that menu opens.
                        this.LINK_MENU = EBookUtil.getMenuValueOf(jsonObject.getString("link"));
                        this.LINK_TITLE = jsonObject.getString("title");
                        break;
                    default:
                        throw new IllegalArgumentException();
                }

                // Color and button title are optional for every type, including type 0, so a slot
                // can be colored or titled without being clickable.
                if (jsonObject.has("bg_color")) {
                    this.BG_COLOR = EBookUtil.getColor(jsonObject.getString("bg_color"));
                } else {
                    this.BG_COLOR = 0;
                }

                if (jsonObject.has("btn_title")) {
                    this.BTN_TITLE = jsonObject.getString("btn_title");
                } else {
                    this.BTN_TITLE = null;
                }
            }
        }

    }

    /**
     * Shared by ready and apply, which both depend on index positions; a null entry marks the end
     * of the pager images.
     */
    private static List<Element> list = new ArrayList<>();

    /**
     * Clears list and refills it for the current template; only templates 2 to 10 parse the JSON,
     * and template 1 ignores it. Synchronized on the class together with apply, so apply cannot
     * read list while it is being rebuilt.
     */
    public static synchronized void ready(final String jsonResult) throws JSONException {
        list.clear();

        switch (jp.cybevel.ebookset.app1.creatine7.EBookMainTop.getHomeTemplateNumber()) {
            case 1:
                readyTp1();
                break;
            case 2:
                readyTp2(jsonResult);
                break;
            case 3:
                readyTp3(jsonResult);
                break;
            case 4:
                readyTp4(jsonResult);
                break;
            case 5:
                readyTp5(jsonResult);
                break;
            case 6:
                readyTp6(jsonResult);
                break;
            case 7:
                readyTp7(jsonResult);
                break;
            case 8:
                readyTp8(jsonResult);
                break;
            case 9:
                readyTp9(jsonResult);
                break;
            case 10:
                readyTp10(jsonResult);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Each applyTpN reads list using the index layout that its readyTpN wrote, so the template
     * number must match the preceding ready call.
     */
    public static synchronized void apply(final View baseView) {
        switch (jp.cybevel.ebookset.app1.creatine7.EBookMainTop.getHomeTemplateNumber()) {
            case 1:
                applyTp1(baseView);
                break;
            case 2:
                applyTp2(baseView);
                break;
            case 3:
                applyTp3(baseView);
                break;
            case 4:
                applyTp4(baseView);
                break;
            case 5:
                applyTp5(baseView);
                break;
            case 6:
                applyTp6(baseView);
                break;
            case 7:
                applyTp7(baseView);
                break;
            case 8:
                applyTp8(baseView);
                break;
            case 9:
                applyTp9(baseView);
                break;
            case 10:
                applyTp10(baseView);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Template 1 is one background image with no link, so its list holds a single entry at index
     * 0.
     */
    private static void readyTp1() throws JSONException {
        list.add(new Element("img_android_tp1.png", View.VISIBLE, null, null, "bg"));
    }

    private static void applyTp1(final View baseView) {
        // For template 1 the base view itself must be the ImageView; any other view type fails
        // this cast.
        final ImageView imageViewBackground = (ImageView) baseView;

        applyImageView(imageViewBackground, 0);
    }

    /**
     * Each readyTpN passes the same background flag and button count as its applyTpN (template 5,
     * for example, uses a background and 9 buttons in both); changing only one side shifts every
     * later index.
     */
    private static void readyTp2(final String jsonResult) throws JSONException {
        ready(jsonResult, 2, false, 5);
    }

    private static void applyTp2(final View baseView) {
        final boolean bViewPager = true;

        apply(baseView, false, bViewPager, 5, false);
    }

    private static void readyTp3(final String jsonResult) throws JSONException {
        ready(jsonResult, 3, false, 3);
    }

    private static void applyTp3(final View baseView) {
        final boolean bViewPager = true;

        apply(baseView, false, bViewPager, 3, false);
    }

    private static void readyTp4(final String jsonResult) throws JSONException {
        ready(jsonResult, 4, true, 12);
    }

    private static void applyTp4(final View baseView) {
        // Without a pager, apply skips the pager step and reads the buttons right after the
        // background entry.
        final boolean bVewPager = false;

        apply(baseView, true, bVewPager, 12, false);
    }

    private static void readyTp5(final String jsonResult) throws JSONException {
        ready(jsonResult, 5, true, 9);
    }

    private static void applyTp5(final View baseView) {
        final boolean bViewPager = true;

        apply(baseView, true, bViewPager, 9, false);
    }

    private static void readyTp6(final String jsonResult) throws JSONException {
        ready(jsonResult, 6, true, 12);
    }

    private static void applyTp6(final View baseView) {
        final boolean bViewPager = false;

        apply(baseView, true, bViewPager, 12, false);
    }

    private static void readyTp7(final String jsonResult) throws JSONException {
        ready(jsonResult, 7, true, 6);
    }

    private static void applyTp7(final View baseView) {
        final boolean bViewPager = true;

        apply(baseView, true, bViewPager, 6, false);
    }

    private static void readyTp8(final String jsonResult) throws JSONException {
        ready(jsonResult, 8, true, 12);
    }

    private static void applyTp8(final View baseView) {
        final boolean bViewPager = true;

        // Templates 8 and 9 are the only ones that show button titles; this also moves each
        // button's color and click handler onto its parent view.
        apply(baseView, true, bViewPager, 12, true);
    }

    private static void readyTp9(final String jsonResult) throws JSONException {
        ready(jsonResult, 9, true, 12);
    }

    private static void applyTp9(final View baseView) {
        final boolean bViewPager = true;

        apply(baseView, true, bViewPager, 12, true);
    }

    private static void readyTp10(final String jsonResult) throws JSONException {
        ready(jsonResult, 10, true, 2);
    }

    private static void applyTp10(final View baseView) {
        final boolean bViewPager = false;

        apply(baseView, true, bViewPager, 2, false);
    }

    /**
     * Appends the entries for templates 2 to 10. Example for template 5 with logo "1", main_cnt 3
     * and btn_cnt 7: index 0 is the logo, 1 the background img_bg_tp5.png, 2 to 4
     * img_main_tp5_0.png to img_main_tp5_2.png, 5 the null marker, 6 to 12 img_btn1_tp5.png to
     * img_btn7_tp5.png, and 13 to 14 invisible fillers, for 15 entries in all.
     */
    private static void ready(final String jsonResult, final int templateNumber, final boolean hasBackgroundImage, final int buttonCount) throws JSONException {
        final JSONObject jsonObject = new JSONObject(jsonResult);

        JSONArray jsonArrayLink;
        // A missing list key gives an empty array, so every slot is built without a link.
        if (jsonObject.has("list")) {
            jsonArrayLink = jsonObject.getJSONArray("list");
        } else {
            jsonArrayLink = new JSONArray();
        }

        String imageFile;

        int iVisibility;
        boolean bFixLogo;
        // logo is required (getString throws JSONException without it) and must be "0" or "1". "0"
        // still adds a logo entry, hidden with GONE, so the index layout does not depend on it.
        // bFixLogo is true only for a shown logo and lets templates 2 and 3 pick smaller pager
        // images.
        switch (jsonObject.getString("logo")) {
            case "0":
                imageFile = "img_logo_tp" + templateNumber + ".png";
                iVisibility = View.GONE;
                bFixLogo = false;
                break;
            case "1":
                imageFile = "img_logo_tp" + templateNumber + ".png";
                iVisibility = View.VISIBLE;
                bFixLogo = true;
                break;
            default:
                throw new IllegalArgumentException();
        }

        list.add(new Element(imageFile, iVisibility, jsonArrayLink, "logo", "logo"));

        final boolean hasMainImage = jsonObject.has("main_cnt");

        if (hasBackgroundImage) {
            // With pager images the background is img_bg_tpN.png; without them the prefix comes
            // from getBackgroundImage, so template 4 on a screen taller than 700 dp gets
            // img_main_l_tp4.png.
            imageFile = (hasMainImage ? "img_bg_tp" : getBackgroundImage(templateNumber)) + templateNumber + ".png";
            list.add(new Element(imageFile, View.VISIBLE, null, null, "bg"));
        }

        if (hasMainImage) {
            int mainCount = jsonObject.getInt("main_cnt");
            for (int iFor = 0; iFor < mainCount; ++iFor) {
                imageFile = getPagerViewImage(templateNumber, bFixLogo) + templateNumber + "_" + iFor + ".png";
                // EBookAddData.getValueMain(iFor) gives the value used to find the link settings
                // for the iFor-th pager image.
                list.add(new Element(imageFile, View.VISIBLE, jsonArrayLink, EBookAddData.getValueMain(iFor), "main"));
            }

            // The marker is added even when main_cnt is 0; applyViewPagerAndRadioGroup uses it to
            // count pages and to find where the buttons begin.
            list.add(null);
        }

        // btn_cnt can lower the number of real buttons, but the loop still runs to the template's
        // buttonCount and fills the rest with invisible entries, so apply keeps one entry per
        // button view; a btn_cnt above buttonCount is capped by the loop bound.
        int buttonCountTemp = buttonCount;
        if (jsonObject.has("btn_cnt")) {
            buttonCountTemp = jsonObject.getInt("btn_cnt");
        }
        for (int iFor = 0; iFor < buttonCount; ++iFor) {
            if (iFor < buttonCountTemp) {
                imageFile = "img_btn" + (iFor + 1) + "_tp" + templateNumber + ".png";
                list.add(new Element(imageFile, View.VISIBLE, jsonArrayLink, EBookAddData.getValueBtn(iFor + 1), "btn"));
            } else {
                // Fillers have a null URL, so their IS_USE tag ends up false.
                list.add(new Element(null, View.INVISIBLE, null, null, "bg"));
            }
        }
    }

    /**
     * Consumes list through the running index iList in the order ready appended it: the logo, an
     * optional background, an optional pager block, then one entry for each of imageView01 to
     * imageView12. A buttonCount above 12 reaches IllegalArgumentException. In the template 5
     * example iList reads 0 and 1, then jumps from 2 to 6 past the pager, and the buttons read 6
     * to 14.
     */
    private static void apply(final View baseView, final boolean hasBackgroundImage, final boolean hasViewPager, final int buttonCount, final boolean showButtonText) {
        int iList = 0;

        final ImageView imageViewLogo = baseView.findViewById(R.id.imageViewLogo);

        applyImageView(imageViewLogo, iList++);

        if (hasBackgroundImage) {
            final ImageView imageViewBackground = baseView.findViewById(R.id.imageViewBackground);
            applyImageView(imageViewBackground, iList++);

            if (EBookMainTop.getHomeTemplateNumber() == 7) {
                Utils.runOnMainUi(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }

        if (hasViewPager) {
            // The returned index is just past the null marker, so iList skips the pager entries.
            iList = applyViewPagerAndRadioGroup(baseView.findViewById(R.id.layoutViewpagerAndRadiogroup), iList);
        }

        int imageViewId;
        int textViewId;

        if (showButtonText) {
            for (int iFor = 0; iFor < buttonCount; ++iFor) {
                switch (iFor) {
                    case 0:
                        imageViewId = R.id.imageView01;
                        textViewId = R.id.textView01;
                        break;
                    case 1:
                        imageViewId = R.id.imageView02;
                        textViewId = R.id.textView02;
                        break;
                    case 2:
                        imageViewId = R.id.imageView03;
                        textViewId = R.id.textView03;
                        break;
                    case 3:
                        imageViewId = R.id.imageView04;
                        textViewId = R.id.textView04;
                        break;
                    case 4:
                        imageViewId = R.id.imageView05;
                        textViewId = R.id.textView05;
                        break;
                    case 5:
                        imageViewId = R.id.imageView06;
                        textViewId = R.id.textView06;
                        break;
                    case 6:
                        imageViewId = R.id.imageView07;
                        textViewId = R.id.textView07;
                        break;
                    case 7:
                        imageViewId = R.id.imageView08;
                        textViewId = R.id.textView08;
                        break;
                    case 8:
                        imageViewId = R.id.imageView09;
                        textViewId = R.id.textView09;
                        break;
                    case 9:
                        imageViewId = R.id.imageView10;
                        textViewId = R.id.textView10;
                        break;
                    case 10:
                        imageViewId = R.id.imageView11;
                        textViewId = R.id.textView11;
                        break;
                    case 11:
                        imageViewId = R.id.imageView12;
                        textViewId = R.id.textView12;
                        break;
                    default:
                        throw new IllegalArgumentException();
                }

                final ImageView imageView = baseView.findViewById(imageViewId);
                applyImageView(imageView, iList++);

                // The image's parent acts as the button cell. When the slot has an image, the cell
                // takes the color and click handler from the tags and the image's own background
                // is cleared; otherwise the whole cell is hidden with GONE.
                final View viewBackground = (View) imageView.getParent();
                if (((Boolean) imageView.getTag(KEY_TAG_IMAGE_VIEW_IS_USE))) {
                    imageView.setBackgroundColor(0);

                    viewBackground.setBackgroundColor(((int) imageView.getTag(KEY_TAG_IMAGE_VIEW_BACKGROUND_COLOR)));

                    viewBackground.setOnClickListener((View.OnClickListener) imageView.getTag(KEY_TAG_IMAGE_VIEW_ON_CLICK_LISTENER));

                    // iList has already moved past this slot, so iList - 1 is the element just
                    // applied to the image.
                    applyTextView(((TextView) baseView.findViewById(textViewId)), iList - 1);

                } else {
                    viewBackground.setVisibility(View.GONE);
                }
            }

        } else {
            for (int iFor = 0; iFor < buttonCount; ++iFor) {
                switch (iFor) {
                    case 0:
                        imageViewId = R.id.imageView01;
                        break;
                    case 1:
                        imageViewId = R.id.imageView02;
                        break;
                    case 2:
                        imageViewId = R.id.imageView03;
                        break;
                    case 3:
                        imageViewId = R.id.imageView04;
                        break;
                    case 4:
                        imageViewId = R.id.imageView05;
                        break;
                    case 5:
                        imageViewId = R.id.imageView06;
                        break;
                    case 6:
                        imageViewId = R.id.imageView07;
                        break;
                    case 7:
                        imageViewId = R.id.imageView08;
                        break;
                    case 8:
                        imageViewId = R.id.imageView09;
                        break;
                    case 9:
                        imageViewId = R.id.imageView10;
                        break;
                    case 10:
                        imageViewId = R.id.imageView11;
                        break;
                    case 11:
                        imageViewId = R.id.imageView12;
                        break;
                    default:
                        throw new IllegalArgumentException();
                }

                applyImageView(((ImageView) baseView.findViewById(imageViewId)), iList++);
            }
        }
    }

    /**
     * Returns only a name prefix, and the caller appends the template number and .png. Templates 4
     * and 6 add _l_ when the screen is over 700 dp tall; every other case gives img_main_tp.
     */
    private static String getBackgroundImage(int templateNumber) {
        final Context context = EBookCommonData.getEBookMain().getApplicationContext();
        final int height = InfoDisplay.getIns().getScreenHeight(context);

        String imageName = "img_main";

        switch (templateNumber) {
            case 4:
                if (height <= 700) {
                    imageName += "_tp";
                } else {
                    imageName += "_l_tp";
                }
                break;
            case 6:
                if (height <= 700) {
                    imageName += "_tp";
                } else {
                    imageName += "_l_tp";
                }
                break;
            default:
                imageName += "_tp";
                break;
        }

        return imageName;
    }

    /**
     * Prefix for pager images. Templates 2 and 3 use img_main_s_tp when the logo is shown and the
     * screen is at most 700 dp tall. For example, 1920 px at 480 dpi is 640 dp, which gives
     * img_main_s_tp2_0.png for the first image of template 2.
     */
    private static String getPagerViewImage(int templateNumber, boolean fixLogoImage) {
        final Context context = EBookCommonData.getEBookMain().getApplicationContext();
        final int height = InfoDisplay.getIns().getScreenHeight(context);

        String imageName = "img_main";

        switch (templateNumber) {

            case 2:
            case 3:
                if (fixLogoImage && height <= 700) {
                    imageName += "_s_tp";
                } else {
                    imageName += "_tp";
                }
                break;
            default:
                imageName += "_tp";
                break;
        }

        return imageName;
    }

    /**
     * Returns the list index just past the null marker, which is where the button entries start.
     * If no null is found there are no main images: the pager is empty and the buttons start at
     * index.
     */
    private static int applyViewPagerAndRadioGroup(final FrameLayout layoutViewpagerAndRadiogroup, int index) {
        int size = list.size();
        final int startIndex = index;
        // index of the null terminator after the main images, index - 1 if none is found
        int endIndex = index - 1;
        for (int iFor = index; iFor < size; ++iFor) {
            if (list.get(iFor) == null) {
                endIndex = iFor;
                break;
            }
        }

        // Clamps the -1 gap to zero pages when there is no marker; otherwise it counts the entries
        // before the marker, so an index of 2 and a marker at 5 give 3 pages.
        final int count = Math.max(endIndex - index, 0);

        // Each page is a new ImageView filled from list at startIndex + position only when the
        // pager asks for it, so pages read list after this method has returned.
        EBookUtil.applyViewPagerAndRadioGroup(layoutViewpagerAndRadiogroup, new PagerAdapter() {

            @Override
            public boolean isViewFromObject(final View view, final Object object) {
                // Pages are matched by identity because instantiateItem returns the ImageView it
                // added.
                return view == object;
            }

            @Override
            public int getCount() {
                return count;
            }

            @Override
            public void destroyItem(final ViewGroup container, final int position, final Object object) {
                final View view = (View) object;
                container.removeView(view);
            }

            @Override
            public Object instantiateItem(final ViewGroup container, final int position) {
                final ImageView imageView = new ImageView(container.getContext());
                applyImageView(imageView, startIndex + position);
                container.addView(imageView);
                return imageView;
            }
        }, 5000);

        return endIndex + 1;
    }

    /**
     * Applies entry index of list to imageView: visibility, background color, template-specific
     * sizing, the Glide image load, a click handler chosen from the link fields, and three tags
     * that apply reads later.
     */
    private static void applyImageView(final ImageView imageView, final int index) {
        // If ready has not yet appended this index, the call re-posts itself every 100 ms on a
        // Handler bound to the calling thread's Looper until list is long enough.
        if (list.size() <= index) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyImageView(imageView, index);
                }
            }, 100);
            return;
        }
        final Element element = list.get(index);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setVisibility(element.VISIBILITY);
        imageView.setBackgroundColor(element.BG_COLOR);

        String resId = "";
        // Template tweaks depend on TARGET. Templates 2 and 3 adjust bounds for every slot; 5, 8
        // and 9 do so only for pager images. Templates 2, 8 and 9 also set img_empty_tp2 first.
        // Template 7 names a placeholder drawable for pager and background slots.
        switch (EBookMainTop.getHomeTemplateNumber()) {

            case 2:
                imageView.setAdjustViewBounds(true);
                imageView.setImageDrawable(EBookCommonData.getEBookMain().getApplicationContext().getResources().getDrawable(R.drawable.img_empty_tp2));
                break;
            case 3:
                imageView.setAdjustViewBounds(true);
                break;
            case 5:
                if (element.TARGET.equals("main")) {
                    imageView.setAdjustViewBounds(true);
                }
                break;
            case 6:
                if (element.TARGET.equals("bg")) {
                }
                break;
            case 7:
                if (element.TARGET.equals("main")) {
                    imageView.setAdjustViewBounds(true);
                    resId = "tp7_main_placeholder";
                } else if (element.TARGET.equals("bg")) {
                    resId = "tp7_bg_placeholder";
                }
                break;
            case 8:
                if (element.TARGET.equals("main")) {
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageDrawable(EBookCommonData.getEBookMain().getApplicationContext().getResources().getDrawable(R.drawable.img_empty_tp2));
                }
                break;
            case 9:
                if (element.TARGET.equals("main")) {
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageDrawable(EBookCommonData.getEBookMain().getApplicationContext().getResources().getDrawable(R.drawable.img_empty_tp2));
                }
                break;
            default:
                break;
        }

        // An empty name selects a white placeholder; a non-empty name is resolved to a drawable id
        // with getIdentifier inside the UI task.
        final String finalPlaceHolder = resId;

        // runOnUiThread runs the load at once when already on the UI thread and posts it
        // otherwise.
        EBookCommonData.getEBookMain().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finalPlaceHolder.equals("")) {
                    Glide.with(EBookCommonData.getEBookMain().getApplicationContext()).load(element.IMAGE_URL).placeholder(new ColorDrawable(Color.WHITE)).into(imageView);
                } else {
                    int placeholderId = EBookCommonData.getEBookMain().getResources().getIdentifier(finalPlaceHolder, "drawable", EBookCommonData.getEBookMain().getPackageName());
                    Glide.with(EBookCommonData.getEBookMain().getApplicationContext()).load(element.IMAGE_URL).placeholder(placeholderId).into(imageView);
                }
            }
        });

        // A web link wins over a menu link. wtype "1" opens the URL with an ACTION_VIEW intent;
        // any other wtype stores the URL in DataManager with web type "0" and opens the WEBVIEW
        // screen. With no link the listener is null, which replaces any listener left on a reused
        // view.
        View.OnClickListener onClickListener = null;
        if (element.LINK_WEB != null) {
            if (element.WTYPE.equals("1")) {
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(element.LINK_WEB));
                        EBookCommonData.getEBookMain().startActivity(intent);
                    }
                };
            } else {
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        DataManager.setWebType("0");
                        DataManager.setLinkHp(element.LINK_WEB);

                        EBookCommonData.getEBookMain().showLink("WEBVIEW", false);
                    }
                };
            }
        } else if (element.LINK_MENU != null) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    EBookCommonData.getEBookMain().goMenu(element.LINK_MENU, element.LINK_TITLE, true);
                }
            };
        }

        imageView.setOnClickListener(onClickListener);

        // IS_USE is false for a null or empty URL, as on the invisible fillers, and tells apply to
        // hide the whole button cell.
        imageView.setTag(KEY_TAG_IMAGE_VIEW_IS_USE, (element.IMAGE_URL == null || element.IMAGE_URL.isEmpty()) ? false : true);
        imageView.setTag(KEY_TAG_IMAGE_VIEW_BACKGROUND_COLOR, ((int) element.BG_COLOR));
        imageView.setTag(KEY_TAG_IMAGE_VIEW_ON_CLICK_LISTENER, onClickListener);
    }

    /**
     * Sets the button title from the same list entry, with the same 100 ms retry while list is
     * shorter than index.
     */
    private static void applyTextView(final TextView textView, final int index) {
        if (list.size() <= index) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyTextView(textView, index);
                }
            }, 100);
            return;
        }
        textView.setText(list.get(index).BTN_TITLE);
    }

}
