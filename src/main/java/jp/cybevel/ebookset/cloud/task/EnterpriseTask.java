/*
 * Turns one enterprise menu type into a URL and a parameter string and sends them through
 * EBookUtil.connectServer with an EnterpriseHandler, which fills the shared list. On the UI thread
 * the task then either draws the page or leaves the data for the caller. The menu type sets the
 * URL, and for the access pages and the photo gallery also the parameters; every other page is
 * sent with an empty parameter string. The first execute argument goes to the handler as its first
 * constructor argument.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.parser.EnterpriseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Loads one enterprise page (or the side menu) into the shared enterprise data list and, unless
 * told not to, draws it with showEnterprise.
 */
public class EnterpriseTask extends AsyncTask<String, Integer, Boolean> {

	/**
	 * Album idx of the photo gallery page to load next (photogallery_1); set by the album tap.
	 */
	public static String paramData;

	private String TAG = "EnterpriseTask";
	private EBookMainTop mAct;
	private DataManager.MENU_TYPE mMenuType;
	/**
	 * null or true: draw the page (or show the failure toast) when done. false: the caller reads
	 * the list itself through get(), as the side menu does.
	 */
	private Boolean mShow;

	private ProgressDialog mProgress;

	public EnterpriseTask(EBookMainTop act, DataManager.MENU_TYPE menuType, Boolean show) {
		mAct = act;
		mMenuType = menuType;
		mShow = show;
	}

	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mProgress = new ProgressDialog(mAct, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... oldUptime) {
		EBookAddData data = EBookAddData.getIns();
		String url;
		String param = "";
		switch (mMenuType) {
			case company_info:
				url = data.getUrlCompanyInfo();
				break;
			case store:
				url = data.getUrlStoreInfo();
				break;
			case represent:
				url = data.getUrlRepresent();
				break;
			case company_think:
				url = data.getUrlComThink();
				break;
			case company_history:
				url = data.getUrlComHistory();
				break;
			case business_info:
				url = data.getUrlBusinessInfo();
				break;
			case fee:
				url = data.getUrlFeeInfo();
				break;
			case menu1:
				url = data.getUrlMenu1Info();
				break;
			case menu2:
				url = data.getUrlMenu2Info();
				break;
			case menu3:
				url = data.getUrlMenu3Info();
				break;
			// access is page 1 of the access pages; access2 to access5 are pages 2 to 5.
			case access:
				url = data.getUrlAccess();
				param = data.getParamAccess("1");
				break;
			case access2:
				url = data.getUrlAccess();
				param = data.getParamAccess("2");
				break;
			case access3:
				url = data.getUrlAccess();
				param = data.getParamAccess("3");
				break;
			case access4:
				url = data.getUrlAccess();
				param = data.getParamAccess("4");
				break;
			case access5:
				url = data.getUrlAccess();
				param = data.getParamAccess("5");
				break;
			case place_of_business:
				url = data.getUrlPlaceOfBusiness();
				break;
			case place_of_business_test:
				url = data.getUrlPlaceOfBusinessTest();
				break;
			case place_of_business_testPage:
				// The test URL and the place index are joined directly, with no separator added
				// here.
				url = data.getUrlPlaceOfBusinessTest() + data.getUrlPlaceIndex();
				break;
			case staff:
				url = data.getUrlStaff();
				break;
			case menu_list:
				url = data.getMenuList();
				break;
			case reservation:
				url = data.getUrlReservation();
				break;
			case top_480:
				// The four top image types share getUrlTopImg and differ only in the number passed
				// to it.
				url = data.getUrlTopImg(480);
				break;
			case top_600:
				url = data.getUrlTopImg(600);
				break;
			case top_720:
				url = data.getUrlTopImg(720);
				break;
			case top_800:
				url = data.getUrlTopImg(800);
				break;
			case coupon:
				url = data.getUrlCoupon();
				break;
			case photogallery_0:
				url = data.getUrlPhotogallery();
				param = data.getParamPhotogallery();
				break;
			case photogallery_1:
				url = data.getUrlPhotogallerylist();
				// paramData is static and read only when the task runs, so it must be set before
				// execute, and any later photogallery_1 task sees the same value until it is
				// changed.
				param = data.getParamPhotogallerylist(paramData);
				break;
			default:
				// The other menu types are loaded by JsonEnterpriseTask, not from an XML page.
				EBookUtil.LogE(TAG, "no enterprise page for " + mMenuType);
				return false;
		}
		// The handler is built anew for each run with the menu type, and connectServer's boolean
		// becomes the task result.
		return EBookUtil.connectServer(url, param, new EnterpriseHandler(oldUptime[0], mMenuType));
	}

	@Override
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		// The spinner is closed for every outcome, before any drawing or toast, and also when
		// mShow is false.
		mProgress.dismiss();
		mProgress = null;

		if (mShow == null || mShow) {
			if (result) {
				mAct.showEnterprise(mMenuType);
			} else {
				mAct.showToast(R.string.msg_get_company_fail);
			}
		}
		super.onPostExecute(result);
	}
}
