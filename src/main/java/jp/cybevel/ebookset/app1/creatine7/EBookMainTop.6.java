package jp.cybevel.ebookset.app1.creatine7;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.ImageLoader;

/**
 * Top screen of the catalogue app. It holds the library, line-up, category, search, board, movie
 * and enterprise pages in one layout and switches between them. It also applies the footer menu
 * and theme colour taken from static fields on EBookEnterpr.
 */
public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

  private View mLayLib, mLayLineUp;
  private View mLayCate, mLayImgMenu2, mLaySearch, mLayMove, mLayMovie, mLayBoard, mLayEnterprise;
  private View mLayBack;
  private View.OnClickListener mListener; // クリックイベントの登録
  private View.OnClickListener mListenerSnd;
  AdapterView.OnItemClickListener mCategoryItemListener;

  private ArrayList<HashMap<String, String>> mImageMenuList;

  private GridView mGridView;

  private ScrollView layEnterScv;
  private LinearLayout layWebview, layBoardContent;
  private LinearLayout layBlogCommentButton, layBlogComments;
  private Button btnBlogComment;
  private ListView mListBlog;

  private ImageView btnBussiness, btnQuestion, btnCategory, btnNews, btnMail, btnOverView;
  private ImageView btnOkaBussiness, btnOkaLineUp, btnOkaQuestion, btnOkaNews, btnOkaCustomer, btnOkaHomepage;

  FooterMenuData footerMenuData1, footerMenuData2, footerMenuData3, footerMenuData4;
  private ImageView imgMenu1, imgMenu2, imgMenu3, imgMenu4, imgMenu5;
  private TextView tvMenu1, tvMenu2, tvMenu3, tvMenu4;

  private View mBtnBottomHome;
  private View mBtnBottomLib;
  private View mBtnBottomMyBook;
  private View mBtnBottomCompanyInfo;
  private View mBtnBottomMenu;
  private ImageView mImageViewLogo;
  private RelativeLayout layTopLogo;
  private ImageView mImgImage;

  RelativeLayout layEnterprTop;

  private Button mBtnCategory;
  private View mRelMyLibTopMenu;
  private View mRelMyLibTopMenuEdit;
  private View mRelLibTopMenu;
  private ImageButton mImgBtnDisplay;
  private ImageButton mImgBtnSearch;
  private ImageButton mImgBtnPageLeft, mImgBtnPageRight, mImgBtnPageUp, mImgBtnPageDown;
  private ImageButton mImgBtnPlaceBack;
  private ImageButton mImgBtnConfirm;

  private LinearLayout mLinearLayLibrary;
  private LinearLayout mLinLayEnterContent;
  private LinearLayout mLaySubTop, mLaySubBottom;
  private LinearLayout mLinearLayLibraryList;
  private LinearLayout mLinearLayLibraryMovie;
  private Bitmap mMovieBitmap;

  private TextView mTxtEnterTitle;
  TextView mTxtCateTitle;
  TextView mTxtMainTitle;
  TextView mTxtMyLibTitle;

  private LinearLayout mLinCateAll;
  private CategotyAdapter mCategoryAdapter;

  private LayoutInflater mInflater;

  private EditText mEditPageSearch;
  private ListView mListViewCategory;
  private BaseBoardAdapter mBoardAdapter;

  private ArrayList<BoardData> mBoardList;

  private TextView mTxtBoardTitle, mTxtBoardDate, mTxtBoardContent;
  private ScrollView mSvBoardContent;
  private TextView mTxtImageContent;
  private View mLinBoardDetail, mLinImageDetail, mLinBoardList;
  private View mBtnBoardBack;

  private ListView mListViewBoard;
  private int selectedBlogIdx;

  private HashMap<String, Object> mapThemeColor;

  private boolean isBoard = true;

  /**
   * Binds every view and applies the footer menu and theme. It must run after the content view is
   * set, because every findViewById here assumes those ids exist. It must also run after
   * mListener, mListenerSnd and mCategoryItemListener are assigned. The listener fields are read
   * at call time, so a null field registers no handler.
   */
  private void initView() {
    // layout
    layEnterScv = (ScrollView) findViewById(R.id.layEnterScv);
    layWebview = (LinearLayout) findViewById(R.id.layWebview);
    layTopLogo = (RelativeLayout) findViewById(R.id.layTopLogo);
    mImageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
    mapThemeColor = new HashMap<String, Object>();
    ArrayList<HashMap<String, String>> footerMenuList = null;

    // The footer list is the static EBookEnterpr.footerList. It is only used when the activity has
    // an intent, so a null intent leaves the footer with its layout defaults.
    footerMenuList = this.getIntent() != null ? EBookEnterpr.footerList : null;

    mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

    // 下メニュー表示
    mBtnBottomHome = findViewById(R.id.lay_bottom_home);
    // If mListener is still null here, this call clears the click handler instead of adding one.
    // The same holds for every setOnClickListener below.
    mBtnBottomHome.setOnClickListener(mListener);
    mBtnBottomCompanyInfo = findViewById(R.id.lay_bottom_company_info);
    mBtnBottomCompanyInfo.setOnClickListener(mListener);
    mBtnBottomLib = findViewById(R.id.lay_bottom_catalog);
    mBtnBottomLib.setOnClickListener(mListener);
    mBtnBottomMyBook = findViewById(R.id.lay_bottom_mybook);
    mBtnBottomMyBook.setOnClickListener(mListener);
    mBtnBottomMenu = findViewById(R.id.lay_bottom_menu);
    mBtnBottomMenu.setOnClickListener(mListener);

    if (footerMenuList != null) {
      // The footer list must hold at least four entries. Any entries past the fourth are ignored,
      // and fewer than four throws IndexOutOfBoundsException.
      footerMenuData1 = this.getFooterMenu(footerMenuList.get(0));
      footerMenuData2 = this.getFooterMenu(footerMenuList.get(1));
      footerMenuData3 = this.getFooterMenu(footerMenuList.get(2));
      footerMenuData4 = this.getFooterMenu(footerMenuList.get(3));

      // Each button's tag carries its FooterMenuData. The touch listener below reads the tag to
      // swap icons, so the tag and the listener must be set together.
      mBtnBottomHome.setTag(footerMenuData1);
      mBtnBottomCompanyInfo.setTag(footerMenuData2);
      mBtnBottomLib.setTag(footerMenuData3);
      mBtnBottomMyBook.setTag(footerMenuData4);

      View.OnTouchListener ontouchListener = new View.OnTouchListener() {
          @Override public boolean onTouch(View v, MotionEvent event) {
            // This assumes the button is a ViewGroup whose first child is the icon ImageView.
            ImageView img = (ImageView) ((ViewGroup) v).getChildAt(0);
            FooterMenuData menuData = (FooterMenuData) v.getTag();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              img.setImageDrawable(menuData.getOvDrawble());
              break;
            case MotionEvent.ACTION_UP:
              img.setImageDrawable(menuData.getNomalDrawble());
              break;
            }
            // Returning false leaves the event unconsumed, so the click listener on the same view
            // still fires after the icon swap.
            return false;
          }
        };

      mBtnBottomHome.setOnTouchListener(ontouchListener);
      mBtnBottomCompanyInfo.setOnTouchListener(ontouchListener);
      mBtnBottomLib.setOnTouchListener(ontouchListener);
      mBtnBottomMyBook.setOnTouchListener(ontouchListener);

      // The footer image and text fields are assigned only inside this branch. The white theme
      // later sets imgMenu5 and tvMenu1 to tvMenu4 directly, so that theme relies on the footer
      // list being present.
      imgMenu1 = (ImageView) findViewById(R.id.img_bottom_menu1);
      imgMenu1.setImageDrawable(footerMenuData1.getNomalDrawble());

      imgMenu2 = (ImageView) findViewById(R.id.img_bottom_menu2);
      imgMenu2.setImageDrawable(footerMenuData2.getNomalDrawble());

      imgMenu3 = (ImageView) findViewById(R.id.img_bottom_menu3);
      imgMenu3.setImageDrawable(footerMenuData3.getNomalDrawble());

      imgMenu4 = (ImageView) findViewById(R.id.img_bottom_menu4);
      imgMenu4.setImageDrawable(footerMenuData4.getNomalDrawble());

      // The fifth footer slot gets no drawable or title from the footer data. Only the white theme
      // changes its icon.
      imgMenu5 = (ImageView) findViewById(R.id.img_bottom_menu5);


      tvMenu1 = (TextView) findViewById(R.id.tv_bottom_menu1);
      tvMenu1.setText(footerMenuData1.getTitle());

      tvMenu2 = (TextView) findViewById(R.id.tv_bottom_menu2);
      tvMenu2.setText(footerMenuData2.getTitle());

      tvMenu3 = (TextView) findViewById(R.id.tv_bottom_menu3);
      tvMenu3.setText(footerMenuData3.getTitle());

      tvMenu4 = (TextView) findViewById(R.id.tv_bottom_menu4);
      tvMenu4.setText(footerMenuData4.getTitle());
    }

    mLayLib = findViewById(R.id.lay_lib);
    mLayLineUp = findViewById(R.id.lay_lineup);
    mLayCate = findViewById(R.id.lay_category);
    mLayImgMenu2 = findViewById(R.id.lay_imgMenu2);
    mLaySearch = findViewById(R.id.lay_search);
    mLayMove = findViewById(R.id.lay_move);
    mLayMovie = findViewById(R.id.page_movie);
    mLayBoard = findViewById(R.id.page_board);
    mLayEnterprise = findViewById(R.id.page_enterprise);
    mLayBack = findViewById(R.id.lay_back);

    mLinearLayLibrary = (LinearLayout) findViewById(R.id.linear_library);
    mLinearLayLibraryList = (LinearLayout) findViewById(R.id.linear_library_list);
    mLinearLayLibraryMovie = (LinearLayout) findViewById(R.id.linear_library_movie);
    // The movie cover is decoded once here and kept for the lifetime of the activity.
    mMovieBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.movie_cover);
    mLinLayEnterContent = (LinearLayout) findViewById(R.id.lay_enterprise_content);
    mLaySubTop = (LinearLayout) findViewById(R.id.lay_sub_top);
    mLaySubBottom = (LinearLayout) findViewById(R.id.lay_sub_bottom);
    mTxtEnterTitle = (TextView) findViewById(R.id.txt_enterprise_title);
    mGridView = (GridView) findViewById(R.id.gridView);
    mTxtCateTitle = (TextView) findViewById(R.id.txt_cate_title);
    mTxtMainTitle = (TextView) findViewById(R.id.txt_main_title);
    mTxtMyLibTitle = (TextView) findViewById(R.id.txt_title_mybook);
    mRelMyLibTopMenuEdit = findViewById(R.id.rellay_mybook_act_menu_edit);
    mRelMyLibTopMenu = findViewById(R.id.rellay_mybook_act_menu_default);
    mRelLibTopMenu = findViewById(R.id.rel_Lib_top_menu);
    findViewById(R.id.pageMyBooksBtnEdit).setOnClickListener(mListener);
    findViewById(R.id.imgbtn_mybook_act_confirm).setOnClickListener(mListener);
    findViewById(R.id.imgbtn_mybook_act_move).setOnClickListener(mListener);
    findViewById(R.id.imgbtn_mybook_act_del).setOnClickListener(mListener);
    findViewById(R.id.pageMyBooksBtnCollection).setOnClickListener(mListener);
    mBtnCategory = (Button) findViewById(R.id.pageLibMenuBtnCategory);
    mBtnCategory.setOnClickListener(mListener);
    findViewById(R.id.pageLibMenuBtnLineup).setOnClickListener(mListener);
    mImgBtnDisplay = (ImageButton) findViewById(R.id.pageLibMenuBtnDisplay);
    mImgBtnDisplay.setOnClickListener(mListener);
    mImgBtnSearch = (ImageButton) findViewById(R.id.pageLibMenuBtnSearch);
    mImgBtnSearch.setOnClickListener(mListener);

    mImgBtnPageLeft = (ImageButton) findViewById(R.id.pageLibBtnMoveLeft);
    mImgBtnPageRight = (ImageButton) findViewById(R.id.pageLibBtnMoveRight);
    mImgBtnPageUp = (ImageButton) findViewById(R.id.pageLibBtnMoveUp);
    mImgBtnPageDown = (ImageButton) findViewById(R.id.pageLibBtnMoveDown);
    mImgBtnPlaceBack = (ImageButton) findViewById(R.id.place_back_btn);
    mImgBtnConfirm = (ImageButton) findViewById(R.id.imageButtonConfirm);

    mImgBtnPageLeft.setOnClickListener(mListener);
    mImgBtnPageRight.setOnClickListener(mListener);
    mImgBtnPageUp.setOnClickListener(mListener);
    mImgBtnPageDown.setOnClickListener(mListener);
    mImgBtnPlaceBack.setOnClickListener(mListener);
    mImgBtnConfirm.setOnClickListener(mListener);
    // lineup
    findViewById(R.id.pageLineupBtnBack).setOnClickListener(mListenerSnd);
    findViewById(R.id.pageLineupBtnView).setOnClickListener(mListenerSnd);
    findViewById(R.id.pageLineupBtnDate).setOnClickListener(mListenerSnd);
    findViewById(R.id.pageLineupBtnTitle).setOnClickListener(mListenerSnd);

    // category
    mListViewCategory = (ListView) findViewById(R.id.list_category);
    findViewById(R.id.pageCategoryBtnBack).setOnClickListener(mListenerSnd);
    mLinCateAll = (LinearLayout) findViewById(R.id.linlay_category_all);

    mLinCateAll.setOnClickListener(mListenerSnd);

    // The category adapter is created here but not attached to mListViewCategory in this method.
    mCategoryAdapter = new CategotyAdapter();
    mListViewCategory.setOnItemClickListener(mCategoryItemListener);

    // search
    mEditPageSearch = (EditText) findViewById(R.id.pageSearchTxtSearch);
    findViewById(R.id.pageSearchBtnSearch).setOnClickListener(mListenerSnd);
    findViewById(R.id.pageSearchBtnBack).setOnClickListener(mListenerSnd);

    // お知らせ
    mTxtBoardTitle = (TextView) findViewById(R.id.txt_board_detail_title);
    mTxtBoardDate = (TextView) findViewById(R.id.txt_board_detail_date);
    mTxtBoardContent = (TextView) findViewById(R.id.txt_board_content);
    mSvBoardContent = (ScrollView) findViewById(R.id.sv_board_content);
    mTxtImageContent = (TextView) findViewById(R.id.txt_image_content);
    mImgImage = (ImageView) findViewById(R.id.img_image_img);

    mLinBoardDetail = findViewById(R.id.lin_board_detail);
    mLinImageDetail = findViewById(R.id.lin_image_detail);
    mLinBoardList = findViewById(R.id.lay_board_list);
    mBtnBoardBack = findViewById(R.id.btn_board_back);
    mBtnBoardBack.setOnClickListener(mListenerSnd);
    mListViewBoard = (ListView) findViewById(R.id.list_board);
    layBoardContent = (LinearLayout) findViewById(R.id.lay_board_content);
    layBlogCommentButton = (LinearLayout) findViewById(R.id.lay_blog_comment_button);
    btnBlogComment = (Button) findViewById(R.id.btn_blog_comment);
    layBlogComments = (LinearLayout) findViewById(R.id.lay_blog_comments);
    mListBlog = (ListView) findViewById(R.id.blog_list);
    btnBlogComment.setOnClickListener(mListener);
    btnBussiness = (ImageView) findViewById(R.id.btnBusiness);
    btnQuestion = (ImageView) findViewById(R.id.btnQuestion);
    btnCategory = (ImageView) findViewById(R.id.btnCategory);
    btnNews = (ImageView) findViewById(R.id.btnNews);
    btnMail = (ImageView) findViewById(R.id.btnMail);
    btnOverView = (ImageView) findViewById(R.id.btnOverview);
    btnOkaBussiness = (ImageView) findViewById(R.id.btnokaBusiness);
    btnOkaLineUp = (ImageView) findViewById(R.id.btnOkaLineUp);
    btnOkaQuestion = (ImageView) findViewById(R.id.btnOkaQna);
    btnOkaNews = (ImageView) findViewById(R.id.btnOkaNews);
    btnOkaCustomer = (ImageView) findViewById(R.id.btnOkaCustomer);
    btnOkaHomepage = (ImageView) findViewById(R.id.btnOkaHomepage);
    btnBussiness.setOnClickListener(mListener);
    btnQuestion.setOnClickListener(mListener);
    btnCategory.setOnClickListener(mListener);
    btnNews.setOnClickListener(mListener);
    btnMail.setOnClickListener(mListener);
    btnOverView.setOnClickListener(mListener);
    btnOkaBussiness.setOnClickListener(mListener);
    btnOkaLineUp.setOnClickListener(mListener);
    btnOkaQuestion.setOnClickListener(mListener);
    btnOkaNews.setOnClickListener(mListener);
    btnOkaCustomer.setOnClickListener(mListener);
    btnOkaHomepage.setOnClickListener(mListener);
    initBoardBtn();

    // The static EBookData.IS_BOARD_CONTENT flag decides which adapter type backs the board list.
    // Both must extend BaseBoardAdapter.
    if (EBookData.IS_BOARD_CONTENT) {
      mBoardAdapter = new BoardContentAdapter();
    } else {
      mBoardAdapter = new BoardAdapter();
    }

    // 記事（ブログ）をクリックした時の挙動を設定
    mListViewBoard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
          // isBoard selects what a row tap means. When true, position indexes mBoardList. When
          // false, it indexes mImageMenuList. The list adapter must be backed by the matching
          // collection, or the index points at the wrong item.
          if (isBoard) {
            // This relies on the row layout: child 0 is the title TextView and child 1 is the date
            // TextView. The title's tag holds the article body as a String.
            LinearLayout boardLinearLayout = (LinearLayout) v;
            TextView txtTitle = (TextView) boardLinearLayout.getChildAt(0);
            TextView txtDate = (TextView) boardLinearLayout.getChildAt(1);
            mTxtBoardTitle.setText(txtTitle.getText());
            mTxtBoardDate.setText(txtDate.getText());
            // 見出しにhtml形式のテキストが設定されていた場合はhtmlとして表示し
            // そうでなければそのまま表示する
            String htmlText = EBookUtil.getHtmlText((String) txtTitle.getTag());
            // A null result from getHtmlText means the body is plain text. Only the plain-text
            // path resets the scroll to the top.
            if (htmlText == null) {
              mTxtBoardContent.setText((String) txtTitle.getTag());
              mSvBoardContent.scrollTo(0, 0);
            } else {
              mTxtBoardContent.setText(Html.fromHtml(htmlText));
              // LinkMovementMethod makes links inside the HTML body tappable. The plain-text path
              // does not set it.
              mTxtBoardContent.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // Clearing the container drops the images from the previously opened article. The body
            // TextView is then added back first, so it always sits above the images.
            layBoardContent.removeAllViews();
            layBoardContent.addView(mTxtBoardContent);
            // selectedBlogIdx keeps the server-side idx of the opened article, not the list
            // position.
            selectedBlogIdx = mBoardList.get(position).getIdx();
            // Each entry in getImage() adds one ImageView, in list order.
            for (int i = 0; i < mBoardList.get(position).getImage().size(); i++) {
              // This matches ".pdf" anywhere in the path, not only at the end. For example,
              // "a.pdf?x=1" counts as a PDF.
              final boolean isPdf = mBoardList.get(position).getImage().get(i).contains(".pdf");
              ImageView imageContent = new ImageView(layBoardContent.getContext());
              LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
              // These margins are raw pixels, not dp, so their visual size varies with screen
              // density.
              imageLayoutParams.setMargins(10, 5, 10, 5);
              imageContent.setLayoutParams(imageLayoutParams);

              // A new ImageLoader is built for each image. Any cache it shares is up to
              // ImageLoader itself.
              ImageLoader imgLoader = new ImageLoader(getApplicationContext());
              String src = mBoardList.get(position).getImage().get(i);
              if (isPdf) {
                // PDFs get a fixed placeholder icon instead of a download.
                imageContent.setImageResource(R.drawable.img_pdf);
              } else {
                imgLoader.DisplayImage(mBoardList.get(position).getImage().get(i), 0, imageContent);
              }

              layBoardContent.addView(imageContent);

              List<String> imageUrls = mBoardList.get(position).getImageUrl();
              // getImageUrl() may be shorter than getImage(). An image without a matching link
              // entry, or with an empty one, is shown without a tap action.
              if (imageUrls.size() <= i) {
                continue;
              }
              final String imageUrl = imageUrls.get(i);
              if (imageUrl.isEmpty()) {
                continue;
              }
              String[] protocol = imageUrl.split("://");
              // Because && binds tighter than ||, this reads as (a scheme with a non-empty rest)
              // or isPdf. A PDF only needs a non-empty link entry to reach this point.
              if (protocol.length >= 2 && !protocol[1].isEmpty() || isPdf) {
                final Intent intent = new Intent();
                if (isPdf) {
                  // A PDF opens through the Google Docs viewer. The viewer is given src, the image
                  // path, not the link entry.
                  intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://docs.google.com/viewer?url=" + src));
                } else {
                  // The scheme comparison is case-sensitive. "HTTP" or any scheme other than http,
                  // https, tel and sms leaves the intent with no action set.
                  switch (protocol[0]) {
                  case "http":
                  case "https":
                    // The full original link is passed for http and https, not just the part after
                    // "://".
                    intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(imageUrl));
                    break;
                  case "tel":
                    intent.setAction(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + protocol[1]));
                    break;
                  case "sms":
                    // The SMS recipient is passed as the "address" extra on the SMS MIME type, not
                    // as URI data.
                    intent.setAction(Intent.ACTION_VIEW).setType("vnd.android-dir/mms-sms").putExtra("address", protocol[1]);
                    break;
                  }
                }
                // 画像のクリック時の処理を設定。
                imageContent.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                      // Each listener captures its own final intent, so every image opens its own
                      // link.
                      startActivity(intent);
                    }
                  });
              }
            }
            // The detail view is shown only after all images have been added.
            setBoardDetail(true);
          } else {
            mLinBoardDetail.setVisibility(View.GONE);
            mLinImageDetail.setVisibility(View.VISIBLE);
            mLinBoardList.setVisibility(View.GONE);
            mBtnBoardBack.setVisibility(View.VISIBLE);
            // Image-menu entries are maps read by the keys "single_data", "single_img" and
            // "single_title". A missing key yields null text or a null image path.
            HashMap<String, String> image = mImageMenuList.get(position);
            mTxtImageContent.setText(image.get("single_data"));
            ImageLoader il = new ImageLoader(getApplicationContext());
            il.DisplayImage(image.get("single_img"), 0, mImgImage);
            // In image-menu mode, the board header title is reused to show the entry's title.
            TextView txt = (TextView) findViewById(R.id.board_title);
            txt.setText(image.get("single_title"));
          }
        }
      });

    if (EBookDataViewer.isLargeScreen()) {
      mTxtMainTitle.setVisibility(View.VISIBLE);
      // On large screens the main title is made visible but blank. Text is expected to be set
      // elsewhere.
      mTxtMainTitle.setText("");
    } else {
      mTxtMainTitle.setVisibility(View.GONE);
    }

    /** 色変更 **/
    RelativeLayout layCateTop = (RelativeLayout) findViewById(R.id.lay_cate_top);
    RelativeLayout laySearchTop = (RelativeLayout) findViewById(R.id.lay_search_top);
    RelativeLayout layLineUpTop = (RelativeLayout) findViewById(R.id.lay_lineup_top);
    LinearLayout layMainBottom = (LinearLayout) findViewById(R.id.lay_main_bottom);
    RelativeLayout layBoardTop = (RelativeLayout) findViewById(R.id.lay_board_top);
    RelativeLayout layImgMenu2Top = (RelativeLayout) findViewById(R.id.lay_imgMenu2_top);
    layEnterprTop = (RelativeLayout) findViewById(R.id.lay_enterpr_top);
    RelativeLayout layMovieTop = (RelativeLayout) findViewById(R.id.lay_movie_top);
    FrameLayout layMybookTop = (FrameLayout) findViewById(R.id.lay_mybook_top);
    TextView txt_board_title = (TextView) findViewById(R.id.board_title);
    TextView txt_menuImg2_title = (TextView) findViewById(R.id.menu_img2_title);
    TextView txt_movie_title = (TextView) findViewById(R.id.movie_title);
    // This brown is the default movie title colour. Every theme except "base" replaces it.
    txt_movie_title.setTextColor(Color.parseColor("#FF9C5007"));
    // A null themeColor leaves all bars and buttons with their layout defaults. A value matching
    // no case skips the colour switch but still runs the button-drawable block below.
    if (EBookEnterpr.themeColor != null) {
      switch (EBookEnterpr.themeColor) {
      case "orange":
        layMainBottom.setBackgroundColor(Color.parseColor("#ff7a1d"));
        layLineUpTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
        mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#ff7a1d"));
        layMybookTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
        layMovieTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
        // mapThemeColor "color" stores the highlight colour for the theme. In this case it equals
        // the home button's background.
        mapThemeColor.put("color", "#DF7028");
        // 他メニュースレッド色変更
        layCateTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
        laySearchTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
        // layMainBottom is set twice in each theme case. The second call wins.
        layMainBottom.setBackgroundColor(Color.parseColor("#ff7a1d"));
        layBoardTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
        layImgMenu2Top.setBackgroundColor(Color.parseColor("#ff7a1d"));
        layEnterprTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
        mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
        txt_board_title.setTextColor(Color.WHITE);
        txt_menuImg2_title.setTextColor(Color.WHITE);
        txt_movie_title.setTextColor(Color.WHITE);
        // Only the home button is highlighted at start. Clearing the others also overrides the
        // MyBook background set a few lines above.
        mBtnBottomHome.setBackgroundColor(Color.parseColor("#DF7028"));
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

        mRelLibTopMenu.setBackgroundColor(Color.parseColor("#ff7a1d"));
        break;
      case "base":
        // The "base" theme changes only the bottom bar and the footer highlight. It keeps every
        // top bar and button drawable from the layout.
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom);
        mapThemeColor.put("color", "#ffba6711");
        //ルートメニュー色変更、その時、他のボタンのcolor色を消す
        mBtnBottomHome.setBackgroundColor(Color.parseColor("#ffba6711"));
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
        break;
      case "walnut":
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
        layLineUpTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
        mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
        layMybookTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
        layMovieTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
        mapThemeColor.put("color", "#623520");
        // 他メニュースレッド色変更
        layCateTop.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
        laySearchTop.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
        // The walnut, blue, green and pink themes end with the top-bar drawable on layMainBottom,
        // because this later call replaces the bottom-bar drawable set first.
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
        layBoardTop.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
        layImgMenu2Top.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
        layEnterprTop.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
        mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
        txt_board_title.setTextColor(Color.WHITE);
        txt_menuImg2_title.setTextColor(Color.WHITE);
        txt_movie_title.setTextColor(Color.WHITE);
        mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

        mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
        break;
      case "blue":
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
        layLineUpTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
        mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
        layMybookTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
        layMovieTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
        mapThemeColor.put("color", "#0F83BF");
        // 他メニュースレッド色変更
        layCateTop.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
        laySearchTop.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
        layBoardTop.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
        layImgMenu2Top.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
        layEnterprTop.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
        mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
        txt_board_title.setTextColor(Color.WHITE);
        txt_menuImg2_title.setTextColor(Color.WHITE);
        txt_movie_title.setTextColor(Color.WHITE);
        mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

        mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
        break;
      case "skyblue":
        layMainBottom.setBackgroundColor(Color.parseColor("#47C4F0"));
        layLineUpTop.setBackgroundColor(Color.parseColor("#47C4F0"));
        mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#47C4F0"));
        layMybookTop.setBackgroundColor(Color.parseColor("#47C4F0"));
        layMovieTop.setBackgroundColor(Color.parseColor("#47C4F0"));
        mapThemeColor.put("color", "#3BC2E6");
        // 他メニュースレッド色変更
        layCateTop.setBackgroundColor(Color.parseColor("#47C4F0"));
        laySearchTop.setBackgroundColor(Color.parseColor("#47C4F0"));
        layMainBottom.setBackgroundColor(Color.parseColor("#47C4F0"));
        layBoardTop.setBackgroundColor(Color.parseColor("#47C4F0"));
        layImgMenu2Top.setBackgroundColor(Color.parseColor("#47C4F0"));
        layEnterprTop.setBackgroundColor(Color.parseColor("#47C4F0"));
        mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
        txt_board_title.setTextColor(Color.WHITE);
        txt_menuImg2_title.setTextColor(Color.WHITE);
        txt_movie_title.setTextColor(Color.WHITE);
        mBtnBottomHome.setBackgroundColor(Color.parseColor("#3BC2E6"));
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

        mRelLibTopMenu.setBackgroundColor(Color.parseColor("#47C4F0"));
        break;
      case "green":
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
        layLineUpTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
        mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
        layMybookTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
        layMovieTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
        mapThemeColor.put("color", "#439F75");
        // 他メニュースレッド色変更
        layCateTop.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
        laySearchTop.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
        layBoardTop.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
        layImgMenu2Top.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
        layEnterprTop.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
        mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
        txt_board_title.setTextColor(Color.WHITE);
        txt_menuImg2_title.setTextColor(Color.WHITE);
        txt_movie_title.setTextColor(Color.WHITE);
        mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

        mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
        break;
      case "black":
        layMainBottom.setBackgroundColor(Color.BLACK);
        layLineUpTop.setBackgroundColor(Color.BLACK);
        mBtnBottomMyBook.setBackgroundColor(Color.BLACK);
        // The black theme uses solid colours, not drawables. Its movie bar is set with the other
        // top bars below.
        layMybookTop.setBackgroundColor(Color.BLACK);
        // 他メニュースレッド色変更
        mapThemeColor.put("color", "#4C4D4F");
        layCateTop.setBackgroundColor(Color.parseColor("#000000"));
        laySearchTop.setBackgroundColor(Color.parseColor("#000000"));
        layMainBottom.setBackgroundColor(Color.parseColor("#000000"));
        layBoardTop.setBackgroundColor(Color.parseColor("#000000"));
        layImgMenu2Top.setBackgroundColor(Color.parseColor("#000000"));
        layEnterprTop.setBackgroundColor(Color.parseColor("#000000"));
        layMovieTop.setBackgroundColor(Color.parseColor("#000000"));
        mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
        txt_board_title.setTextColor(Color.WHITE);
        txt_menuImg2_title.setTextColor(Color.WHITE);
        txt_movie_title.setTextColor(Color.WHITE);
        mBtnBottomHome.setBackgroundColor(Color.parseColor("#4C4D4F"));
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

        mRelLibTopMenu.setBackgroundColor(Color.parseColor("#000000"));
        break;
      case "pink":
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
        layLineUpTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
        mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
        layMybookTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
        layMovieTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
        mapThemeColor.put("color", "#D37499");
        // 他メニュースレッド色変更
        layCateTop.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
        laySearchTop.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
        layBoardTop.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
        layImgMenu2Top.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
        layEnterprTop.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
        mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
        txt_board_title.setTextColor(Color.WHITE);
        txt_menuImg2_title.setTextColor(Color.WHITE);
        txt_movie_title.setTextColor(Color.WHITE);
        mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

        mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
        break;
      case "ivory":
        layMainBottom.setBackgroundColor(Color.parseColor("#bf8b6c"));
        layLineUpTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
        mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#bf8b6c"));
        layMybookTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
        layMovieTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
        // In the ivory theme the stored highlight (#B87A55) differs slightly from the home
        // button's background (#B67854).
        mapThemeColor.put("color", "#B87A55");
        // 他メニュースレッド色変更
        layCateTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
        laySearchTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
        layMainBottom.setBackgroundColor(Color.parseColor("#bf8b6c"));
        layBoardTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
        layImgMenu2Top.setBackgroundColor(Color.parseColor("#bf8b6c"));
        layEnterprTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
        mRelLibTopMenu.setBackgroundColor(Color.parseColor("#bf8b6c"));
        mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
        txt_board_title.setTextColor(Color.WHITE);
        txt_menuImg2_title.setTextColor(Color.WHITE);
        txt_movie_title.setTextColor(Color.WHITE);
        mBtnBottomHome.setBackgroundColor(Color.parseColor("#B67854"));
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
        break;
      case "white":
        // 他メニュースレッド色変更
        layMainBottom.setBackgroundColor(Color.parseColor("#ffffff"));
        layLineUpTop.setBackgroundColor(Color.parseColor("#ffffff"));
        mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#ffffff"));
        layMybookTop.setBackgroundColor(Color.parseColor("#ffffff"));
        layMovieTop.setBackgroundColor(Color.parseColor("#ffffff"));
        // White is the only theme with dark text and icons, so the footer labels and the fifth
        // icon are switched to black here.
        mapThemeColor.put("color", "#E2E3E7");
        layCateTop.setBackgroundColor(Color.parseColor("#ffffff"));
        laySearchTop.setBackgroundColor(Color.parseColor("#ffffff"));
        layMainBottom.setBackgroundColor(Color.parseColor("#ffffff"));
        layBoardTop.setBackgroundColor(Color.parseColor("#ffffff"));
        layImgMenu2Top.setBackgroundColor(Color.parseColor("#ffffff"));
        layEnterprTop.setBackgroundColor(Color.parseColor("#ffffff"));
        mRelLibTopMenu.setBackgroundColor(Color.parseColor("#ffffff"));
        mTxtEnterTitle.setTextColor(Color.parseColor("#000000"));
        txt_board_title.setTextColor(Color.BLACK);
        txt_menuImg2_title.setTextColor(Color.BLACK);
        txt_movie_title.setTextColor(Color.BLACK);
        mBtnBottomHome.setBackgroundColor(Color.parseColor("#E2E3E7"));
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

        //メニューボタンの部分色変更
        imgMenu5.setImageResource(R.drawable.more_black);

        tvMenu1.setTextColor(Color.BLACK);
        tvMenu2.setTextColor(Color.BLACK);
        tvMenu3.setTextColor(Color.BLACK);
        tvMenu4.setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.tv_bottom_menu5)).setTextColor(Color.BLACK);
        break;
      }

      // Every theme except "base" replaces the button drawables. White uses the "_black" set and
      // every other value uses the "_other" set. This includes unknown values.
      if (!EBookEnterpr.themeColor.equals("base")) {
        if (EBookEnterpr.themeColor.equals("white")) {
          /* ここでapi色変更時、それに関するのボタン状態の色も変える */
          /* 「カテゴリー」ボタン */
          StateListDrawable drawableMove = new StateListDrawable();
          // In each StateListDrawable the empty state set must be added last. The first matching
          // state wins, and an empty set matches everything.
          drawableMove.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.lib_btn_category_press_black));
          drawableMove.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.lib_btn_category_press_black));
          drawableMove.addState(new int[]{},
                                getResources().getDrawable(R.drawable.lib_btn_category_normal_black));
          mBtnCategory.setBackgroundDrawable(drawableMove);
          /* end*/

          StateListDrawable lineupDrawable = new StateListDrawable();
          lineupDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.lib_btn_lineup_press_black));
          lineupDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.lib_btn_lineup_press_black));
          lineupDrawable.addState(new int[]{},
                                  getResources().getDrawable(R.drawable.lib_btn_lineup_normal_black));
          findViewById(R.id.pageLibMenuBtnLineup).setBackgroundDrawable(lineupDrawable);
          //表示切替ボタン
          StateListDrawable displayDrawable = new StateListDrawable();

          // The display toggle keys on state_selected, not pressed. The selected state shows the
          // grid icon and the default shows the list icon, so whoever toggles the layout must also
          // toggle setSelected on this button.
          displayDrawable.addState(new int[]{
              android.R.attr.state_selected
            }, getResources().getDrawable(R.drawable.lib_btn_display_grid_normal_black));
          displayDrawable.addState(new int[]{},
                                   getResources().getDrawable(R.drawable.lib_btn_display_list_normal_black));
          mImgBtnDisplay.setImageDrawable(displayDrawable);

          //「検索」ボタン
          StateListDrawable searchDrawable = new StateListDrawable();
          searchDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.lib_btn_search_press_black));
          searchDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.lib_btn_search_press_black));
          searchDrawable.addState(new int[]{},
                                  getResources().getDrawable(R.drawable.lib_btn_search_normal_black));
          mImgBtnSearch.setImageDrawable(searchDrawable);
          ((ImageButton) findViewById(R.id.pageSearchBtnSearch)).setImageDrawable(searchDrawable);

          // 「戻る」ボタン（探す・カテゴリー・ライン）
          StateListDrawable backDrawable = new StateListDrawable();
          backDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
          backDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
          backDrawable.addState(new int[]{},
                                getResources().getDrawable(R.drawable.viewer_btn_back_normal_black));
          ((ImageButton) findViewById(R.id.pageSearchBtnBack)).setImageDrawable(backDrawable);
          ((ImageButton) findViewById(R.id.pageCategoryBtnBack)).setImageDrawable(backDrawable);
          ((ImageButton) findViewById(R.id.pageLineupBtnBack)).setImageDrawable(backDrawable);
          ((ImageButton) mBtnBoardBack).setImageDrawable(backDrawable);
          // One back drawable instance is shared by the search, category, line-up, board and
          // place-back buttons.
          mImgBtnPlaceBack.setImageDrawable(backDrawable);

          mTxtCateTitle.setTextColor(Color.BLACK);
          mTxtMainTitle.setTextColor(Color.BLACK);
          mTxtMyLibTitle.setTextColor(Color.BLACK);
          // 独自ライン
          ((TextView) findViewById(R.id.txt_lib_line_title)).setTextColor(Color.BLACK);

          /** マイブック編集ボタン **/

          StateListDrawable confirmDrawable = new StateListDrawable();
          confirmDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
          confirmDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
          confirmDrawable.addState(new int[]{},
                                   getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_black));
          ((ImageButton) findViewById(R.id.imgbtn_mybook_act_confirm)).setImageDrawable(confirmDrawable);


          StateListDrawable deleteDrawable = new StateListDrawable();
          deleteDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_delete_press_black));
          deleteDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_delete_press_black));
          deleteDrawable.addState(new int[]{},
                                  getResources().getDrawable(R.drawable.my_books_btn_delete_normal_black));
          ((ImageButton) findViewById(R.id.imgbtn_mybook_act_del)).setImageDrawable(deleteDrawable);


          StateListDrawable moveDrawable = new StateListDrawable();
          moveDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_book_move_press_black));
          moveDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_book_move_press_black));
          moveDrawable.addState(new int[]{},
                                getResources().getDrawable(R.drawable.my_books_btn_book_move_normal_black));
          ((ImageButton) findViewById(R.id.imgbtn_mybook_act_move)).setImageDrawable(moveDrawable);

          StateListDrawable collectionDrawable = new StateListDrawable();
          collectionDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_collection_press_black));
          // Unlike the other white-theme buttons, the collection button's focused state uses its
          // normal image, not its pressed image.
          collectionDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_collection_normal_black));
          collectionDrawable.addState(new int[]{},
                                      getResources().getDrawable(R.drawable.my_books_btn_collection_normal_black));
          ((ImageButton) findViewById(R.id.pageMyBooksBtnCollection)).setImageDrawable(collectionDrawable);


          StateListDrawable editDrawable = new StateListDrawable();
          editDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_edit_press_black));
          editDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_edit_press_black));
          editDrawable.addState(new int[]{},
                                getResources().getDrawable(R.drawable.my_books_btn_edit_normal_black));
          ((ImageButton) findViewById(R.id.pageMyBooksBtnEdit)).setImageDrawable(editDrawable);

          StateListDrawable imgBtnConfirmDrawable = new StateListDrawable();
          imgBtnConfirmDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
          imgBtnConfirmDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
          imgBtnConfirmDrawable.addState(new int[]{},
                                         getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_black));
          // mImgBtnConfirm gets its own drawable with the same images as the MyBook confirm
          // button.
          mImgBtnConfirm.setImageDrawable(imgBtnConfirmDrawable);

          /** end **/
        } else {
          /* ここでapi色変更時、それに関するのボタン状態の色も変える */
          /* 「カテゴリー」ボタン */
          StateListDrawable drawableMove = new StateListDrawable();
          drawableMove.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.lib_btn_category_press_other));
          drawableMove.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.lib_btn_category_press_other));
          drawableMove.addState(new int[]{},
                                getResources().getDrawable(R.drawable.lib_btn_category_normal_other));
          mBtnCategory.setBackgroundDrawable(drawableMove);
          /* end*/

          StateListDrawable lineupDrawable = new StateListDrawable();
          lineupDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.lib_btn_lineup_press_other));
          lineupDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.lib_btn_lineup_press_other));
          lineupDrawable.addState(new int[]{},
                                  getResources().getDrawable(R.drawable.lib_btn_lineup_normal_other));
          findViewById(R.id.pageLibMenuBtnLineup).setBackgroundDrawable(lineupDrawable);
          //表示切替ボタン
          StateListDrawable displayDrawable = new StateListDrawable();
          displayDrawable.addState(new int[]{
              android.R.attr.state_selected
            }, getResources().getDrawable(R.drawable.lib_btn_display_grid_normal_other));
          displayDrawable.addState(new int[]{},
                                   getResources().getDrawable(R.drawable.lib_btn_display_list_normal_other));
          mImgBtnDisplay.setImageDrawable(displayDrawable);
          //「検索」ボタン
          StateListDrawable searchDrawable = new StateListDrawable();
          searchDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.lib_btn_search_press_other));
          searchDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.lib_btn_search_press_other));
          searchDrawable.addState(new int[]{},
                                  getResources().getDrawable(R.drawable.lib_btn_search_normal_other));
          mImgBtnSearch.setImageDrawable(searchDrawable);
          ((ImageButton) findViewById(R.id.pageSearchBtnSearch)).setImageDrawable(searchDrawable);


          // 「戻る」ボタン（探す・カテゴリー・ライン）
          StateListDrawable backDrawable = new StateListDrawable();
          backDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
          backDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
          backDrawable.addState(new int[]{},
                                getResources().getDrawable(R.drawable.viewer_btn_back_normal_other));
          ((ImageButton) findViewById(R.id.pageSearchBtnBack)).setImageDrawable(backDrawable);
          ((ImageButton) findViewById(R.id.pageCategoryBtnBack)).setImageDrawable(backDrawable);
          ((ImageButton) findViewById(R.id.pageLineupBtnBack)).setImageDrawable(backDrawable);
          ((ImageButton) mBtnBoardBack).setImageDrawable(backDrawable);
          mImgBtnPlaceBack.setImageDrawable(backDrawable);

          /** マイブック編集ボタン **/

          StateListDrawable confirmDrawable = new StateListDrawable();
          confirmDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
          confirmDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
          confirmDrawable.addState(new int[]{},
                                   getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_other));
          ((ImageButton) findViewById(R.id.imgbtn_mybook_act_confirm)).setImageDrawable(confirmDrawable);


          StateListDrawable deleteDrawable = new StateListDrawable();
          deleteDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_delete_press_other));
          deleteDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_delete_press_other));
          deleteDrawable.addState(new int[]{},
                                  getResources().getDrawable(R.drawable.my_books_btn_delete_normal_other));
          ((ImageButton) findViewById(R.id.imgbtn_mybook_act_del)).setImageDrawable(deleteDrawable);


          StateListDrawable moveDrawable = new StateListDrawable();
          moveDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_book_move_press_other));
          moveDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_book_move_press_other));
          moveDrawable.addState(new int[]{},
                                getResources().getDrawable(R.drawable.my_books_btn_book_move_normal_other));
          ((ImageButton) findViewById(R.id.imgbtn_mybook_act_move)).setImageDrawable(moveDrawable);

          StateListDrawable collectionDrawable = new StateListDrawable();
          collectionDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_collection_press_other));
          collectionDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_collection_press_other));
          collectionDrawable.addState(new int[]{},
                                      getResources().getDrawable(R.drawable.my_books_btn_collection_normal_other));
          ((ImageButton) findViewById(R.id.pageMyBooksBtnCollection)).setImageDrawable(collectionDrawable);


          StateListDrawable editDrawable = new StateListDrawable();
          editDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_edit_press_other));
          editDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_edit_press_other));
          editDrawable.addState(new int[]{},
                                getResources().getDrawable(R.drawable.my_books_btn_edit_normal_other));
          ((ImageButton) findViewById(R.id.pageMyBooksBtnEdit)).setImageDrawable(editDrawable);


          StateListDrawable imgBtnConfirmDrawable = new StateListDrawable();
          imgBtnConfirmDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
          imgBtnConfirmDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
          imgBtnConfirmDrawable.addState(new int[]{},
                                         getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_other));
          mImgBtnConfirm.setImageDrawable(imgBtnConfirmDrawable);

          // The non-white themes use white titles on coloured bars, mirroring the black titles set
          // in the white branch.
          mTxtCateTitle.setTextColor(Color.WHITE);
          mTxtMainTitle.setTextColor(Color.WHITE);
          mTxtMyLibTitle.setTextColor(Color.WHITE);
          /** end **/

          //独自ライン
          TextView txt_lib_line_title = (TextView) findViewById(R.id.txt_lib_line_title);
          txt_lib_line_title.setTextColor(Color.WHITE);
        }
      }
    }
  }
}
