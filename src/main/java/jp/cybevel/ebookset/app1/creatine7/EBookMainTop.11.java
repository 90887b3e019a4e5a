package jp.cybevel.ebookset.app1.creatine7;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.BillingManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookMainTop extends EBookBaseFragmentActivity implements
		EBookMenuInterface {

	ArrayList<ImageView> mCheckList = null;

	private EBookMenuDialog mMenuDialog = null;

	private LinearLayout mLinearLayLibrary = null;
	private LinearLayout mLinearLayLibraryList = null;

	private LinearLayout mLinLayEnterContent = null;

	/** 現在の表紙一覧のモード SmallCoverMode LibraryDispMode */
	private int mViewMode = 100;
	private boolean mIsLibList = false;
	private Bitmap mMovieBitmap;

	private View.OnClickListener mListListener;
	private BillingManager billingManager;

	private boolean guide;
	private SharedPreferences pref;
	public static JSONObject memberLoginInfo;

	/**
	 * 各リスナー設置
	 * 
	 * @param priority
	 */
	private void setListListener(View view, String priority) {
		view.setTag(priority);
		view.setOnClickListener(mListListener);
	}

	/** ライブラリ一覧 */
	private int mTotalPage = 1;
	private int mCurPage = 1;
	private String mLibMode;
	private LIB_TYPE mLibType = LIB_TYPE.LIB_DEFAULT;
	private ImageButton mImgBtnPageUp = null;
	private ImageButton mImgBtnPageDown = null;
	
	public void startMemberLogin() {
		findViewById(R.id.lay_main_bottom).setVisibility(View.GONE);
		findViewById(R.id.lay_main).setVisibility(View.GONE);
		findViewById(R.id.lay_member_login).setVisibility(View.VISIBLE);
		findViewById(R.id.lay_member_join).setVisibility(View.GONE);


		try {
			Log.d("EBookMainTop", getMemberID(this).toString());
			
			// Stored credentials are pushed into the form and submitted straight away only when
			// both the ID and password are non-empty.
			String m_id = getMemberID(this).toString();
			String m_pw = getMemberPW(this).toString();
			
			
			// An "app_register" value of "1" hides the join link. memberLoginInfo must be set
			// before this call: a JSONException skips the rest of the block, but the login button
			// below is still wired.
			if (memberLoginInfo.getString("app_register").equals("1")) {
				findViewById(R.id.tv_join).setVisibility(View.GONE);
			} else {
				findViewById(R.id.tv_join).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_join).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The listener checks memberLoginInfo again because it runs later,
								// when the static field may have changed.
								if (memberLoginInfo != null) {
									startLogin();
								}
							}
						});
			}
			
			if (!m_id.equals("") && !m_pw.equals("")) {
				((EditText) findViewById(R.id.et_id)).setText(m_id);
				((EditText) findViewById(R.id.et_pw)).setText(m_pw);
				startMemberLoginAction();
			}

		} catch (JSONException e) {
		}
		
		findViewById(R.id.btn_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startMemberLoginAction();
					}
				});
	}

	public void startLogin() {
		findViewById(R.id.lay_member_login).setVisibility(View.GONE);
		findViewById(R.id.lay_member_join).setVisibility(View.VISIBLE);

		// Each optional form row ("email", "phone", "addr", "comp", "note") is shown only when its
		// flag is the string "1". Any failure stops the remaining rows from being updated.
		try {
			if (EBookMainTop.memberLoginInfo.getString("email").equals("1")) {
				findViewById(R.id.ll_mb_email).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ll_mb_email).setVisibility(View.GONE);
			}

			if (EBookMainTop.memberLoginInfo.getString("phone").equals("1")) {
				findViewById(R.id.ll_mb_tel).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ll_mb_tel).setVisibility(View.GONE);
			}

			if (EBookMainTop.memberLoginInfo.getString("addr").equals("1")) {
				findViewById(R.id.ll_mb_addr).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ll_mb_addr).setVisibility(View.GONE);
			}

			if (EBookMainTop.memberLoginInfo.getString("comp").equals("1")) {
				findViewById(R.id.ll_mb_comp_name).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ll_mb_comp_name).setVisibility(View.GONE);
			}

			if (EBookMainTop.memberLoginInfo.getString("note").equals("1")) {
				findViewById(R.id.ll_mb_etc).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ll_mb_etc).setVisibility(View.GONE);
			}
		} catch (Exception ex) {

		}

		findViewById(R.id.iv_mb_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						findViewById(R.id.lay_member_login).setVisibility(
								View.VISIBLE);
						findViewById(R.id.lay_member_join).setVisibility(
								View.GONE);						
					}
				});
		
		findViewById(R.id.btn_member_join).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						EditText edt_id = (EditText) findViewById(R.id.mb_edt_id);
						EditText edt_name = (EditText) findViewById(R.id.mb_edt_name);
						EditText edt_pw = (EditText) findViewById(R.id.mb_edt_pw1);
						EditText edt_pw1 = (EditText) findViewById(R.id.mb_edt_pw2);
						EditText edt_email = (EditText) findViewById(R.id.mb_edt_email);
						EditText edt_tel = (EditText) findViewById(R.id.mb_edt_tel);
						EditText edt_addr = (EditText) findViewById(R.id.mb_edt_addr);
						EditText edt_comp = (EditText) findViewById(R.id.mb_edt_comp_name);
						EditText edt_etc = (EditText) findViewById(R.id.mb_edt_etc);

						String pw = edt_pw.getText().toString();
						String pw2 = edt_pw1.getText().toString();

						String id = edt_id.getText().toString();
						String name = edt_name.getText().toString();
						String email = edt_email.getText().toString();
						String tel = edt_tel.getText().toString();
						String addr = edt_addr.getText().toString();
						String etc = edt_etc.getText().toString();
						String comp = edt_comp.getText().toString();						

						// These checks only show a toast, and the registration request below is
						// sent whatever they find.
						if (id.equals("") || id.length() < 2) {
							Toast.makeText(EBookMainTop.this, "idを確認してください。",
									Toast.LENGTH_SHORT).show();
						}

						if (edt_pw.equals("") || edt_pw.length() < 2) {
							Toast.makeText(EBookMainTop.this, "パスワードを確認してください。",
									Toast.LENGTH_SHORT).show();
						}
						if (edt_pw1.equals("") || edt_pw1.length() < 2) {
							Toast.makeText(EBookMainTop.this, "パスワードを確認してください。",
									Toast.LENGTH_SHORT).show();
						}

						if (!pw.equals(pw2)) {
							Toast.makeText(EBookMainTop.this, "パスワードを確認してください。",
									Toast.LENGTH_SHORT).show();
						}

						if (name.equals("") || name.length() < 2) {
							Toast.makeText(EBookMainTop.this, "名前を確認してください。",
									Toast.LENGTH_SHORT).show();
						}

						// A required field needs at least 4 characters, but only when both its
						// display flag and its matching "_required" flag are "1".
						try {
							if (EBookMainTop.memberLoginInfo.getString("phone").equals("1")) {
								if (EBookMainTop.memberLoginInfo.getString("phone_required").equals("1")) {
									if (tel.equals("") || tel.length() < 4) {
										Toast.makeText(EBookMainTop.this,
												"電話番号を確認してください。",
												Toast.LENGTH_SHORT).show();
									}
								}
							}

							if (EBookMainTop.memberLoginInfo.getString("addr").equals("1")) {
								if (EBookMainTop.memberLoginInfo.getString("addr_required").equals("1")) {
									if (addr.equals("") || addr.length() < 4) {
										Toast.makeText(EBookMainTop.this,
												"住所を確認してください。",
												Toast.LENGTH_SHORT).show();
									}
								}
							}

							if (EBookMainTop.memberLoginInfo.getString("comp").equals("1")) {
								if (EBookMainTop.memberLoginInfo.getString("comp_required").equals("1")) {
									if (comp.equals("") || comp.length() < 4) {
										Toast.makeText(EBookMainTop.this,
												"会社名を確認してください。", Toast.LENGTH_SHORT).show();
									}
								}
							}

							if (EBookMainTop.memberLoginInfo.getString("email").equals("1")) {
								if (EBookMainTop.memberLoginInfo.getString("email_required").equals("1")) {
									if (email.equals("") || email.length() < 4) {
										Toast.makeText(EBookMainTop.this,
												"メールを確認してください。", Toast.LENGTH_SHORT).show();
									}
								}
							}

							if (EBookMainTop.memberLoginInfo.getString("note").equals("1")) {
								if (EBookMainTop.memberLoginInfo.getString("note_required").equals("1")) {
									if (etc.equals("") || etc.length() < 4) {
										Toast.makeText(EBookMainTop.this,
												"備考を確認してください。", Toast.LENGTH_SHORT).show();
									}
								}
							}

							JsonEnterpriseTask task = new JsonEnterpriseTask(
									EBookMainTop.this, null, "memberInsert",
									null, new JsonEnterpriseTask.RunnableOnPostExecute() {

										@Override
										public void run(
												JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
											if (failureContent == null) {
												Toast.makeText(
														EBookMainTop.this,
														"会員登録が完了しました。",
														Toast.LENGTH_SHORT)
														.show();
												findViewById(R.id.lay_member_login).setVisibility(View.VISIBLE);
												findViewById(R.id.lay_member_join).setVisibility(View.GONE);
											} else {
												// 原因を表示する
												switch (failureContent) {
												// A COMMON failure is reported as an ID that is
												// already in use; every other failure gets a general
												// message.
												case COMMON:
													Toast.makeText(
															EBookMainTop.this,
															"既に利用中のIDです。",
															Toast.LENGTH_SHORT)
															.show();
													break;

												default:
													Toast.makeText(
															EBookMainTop.this,
															"会員情報を確認してください。",
															Toast.LENGTH_SHORT)
															.show();
													break;
												}
											}
										}
									});
							// The argument order must match what the "memberInsert" task expects:
							// id, pw, name, tel, email, addr, comp, etc.
							task.execute(id, pw, name, tel, email, addr, comp, etc);
						} catch (Exception ex) {
						}
					}
				});
	}

	// メニューを一時的に閉じるアニメ付き
	@Override
	public void closeMenuDialogAni() {
		if (mMenuDialog != null) {
			// The guide flag read in checkShowMenu is passed to the closing animation, so
			// checkShowMenu should run before this.
			mMenuDialog.closeMenuAni(guide);
			mMenuDialog = null;
		}
	}

	/**
	 * メニューを閉じる
	 */
	@Override
	public void closeMenuDialog() {
		if (mMenuDialog != null) {
			mMenuDialog.dismiss();
			mMenuDialog = null;
		}
	}

	/**
	 * メニューを開く
	 */
	@Override
	public void openMenuDialog() {

		// メニューを閉じる
		closeMenuDialog();

		// メニューが生成されていない場合
		if (mMenuDialog == null) {
			mMenuDialog = new EBookMenuDialog(this, false);
		}

		mMenuDialog.show();
		mMenuDialog.showMenu(false);
	}

	private void checkShowMenu() {

		// The "Guide" preference defaults to true when it has never been saved.
		pref = getSharedPreferences("pref", MODE_PRIVATE);
		guide = pref.getBoolean("Guide", true);

		// The menu opens only when none is showing, so calling this again does not rebuild an open
		// menu.
		if (mMenuDialog == null || !mMenuDialog.isShowing()) {
			openMenuDialog();
		}

	}

	/** 終了時に各リソースを解放する */
	@Override
	protected void onDestroy() {
		if (billingManager != null)
			billingManager.onDestroy();

		EBookUtil.LogI("EBookMainTop", "onDestroy()");

		// インターフェイスを元に戻す
		EBookCommonData.setCurMenuInterface(null);

		EBookCommonData.setEBookMain(null);

		// 画像メモリ解放
		if ( mViewMode == 101 ){
			recycleListCover();
		}
		else if ( mViewMode == 100 ){
			recycleCover();
		} 
		else {
			recycleMovie();
		}

		// カレントを元に戻す
		if (EBookData.getIns() != null) {
			EBookData.getIns().clearAllData();

			EBookData.setInsNull();
		}

		// 企業用親クラス解放
		clearEnterprise();

		EnterpriseUtil.recycleImgChild(mLinLayEnterContent);
		
		// mCheckList and mMovieBitmap are used here with no null check, so both must be set before
		// the activity is destroyed.
		mCheckList.clear();
		mCheckList.trimToSize();
		mCheckList = null;
		EPubDBManager.destroy();
		EBookDBManager.destroy();

		mMovieBitmap.recycle();

		DataManager.closeIns();
		// Shared managers are closed before super.onDestroy() so that the base class tears down
		// last.
		super.onDestroy();
	}

	private enum LIB_TYPE {
		LIB_DEFAULT, LIB_LIGHT, LIB_MY, 
	}

	
	/**
	 * ライブラリー画面を描画する
	 * <p>
	 * 1ページ当りのグリッドサイズからページ数を割り出す。 ページの上ボタン下ボタンの制御を同時に行う。
	 */
	private void drawLibGrid(int userSetPage) {
		// Everything is hidden while the grid is rebuilt and only the library grid is shown again
		// at the end; the list view and page buttons stay hidden unless checkPage shows them.
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageUp.setVisibility(View.GONE);
		mImgBtnPageDown.setVisibility(View.GONE);

		// 画像メモリ解放
		if (mViewMode == 101) {
			recycleListCover();
		} else if (mViewMode == 100) {
			recycleCover();
		} else {
			recycleMovie();
		}

		ArrayList<String> codeTable = null;

		// シークレットモード時
		if (EBookDataViewer.isSecretMode()) {
			codeTable = EBookData.getIns().getBookListSecretCodeTable();

		} else {
			codeTable = EBookData.getIns().getBookListCodeTable();

		}
				
		// The previous mode's images are released above before mViewMode is reset here; setting
		// the mode first would make the release step pick the wrong recycle method.
		mViewMode = 100;
		mIsLibList = false;

		// グリッドのサイズ
		// 現状は正方形とする
		int gridSize = mLinearLayLibrary.getChildCount();
		int size = codeTable.size();

		// ページ数の計算
		int pageMax = gridSize * gridSize;
		// Page count is the book count over the grid capacity, rounded up: 10 books on a 3x3 grid
		// (9 per page) give ceil(10/9) = 2 pages. An empty list gives 0, which is raised to 1 so
		// there is always one page to show.
		mTotalPage = (int) Math.ceil((double) size / (double) pageMax);
		if (mTotalPage < 1) {
			mTotalPage = 1;
		}
		
		// The requested page is clamped into 1..mTotalPage, so callers may pass any value,
		// including one left over from a longer list.
		if (userSetPage > mTotalPage) {
			userSetPage = mTotalPage;
		} else if (userSetPage < 1) {
			userSetPage = 1;
		}

		mLibMode = "lib_normal";
		mLibType = LIB_TYPE.LIB_DEFAULT;
		
		mCurPage = userSetPage;

		// Nextを制御
		checkPage();
		
		// 表紙を描画する位置を算出
		int startPage = pageMax * (mCurPage - 1);
		
		ArrayList<String> excCodeTable = EBookData.getIns().getNewExcCodeTable();
		
		// 全グリッドをループ(マスを縦にループする)
		for (int i = 0; i < gridSize; i++) {

			// 縦方向のリニアレイアウト
			LinearLayout linLayRow = (LinearLayout) mLinearLayLibrary.getChildAt(i);

			// 列の数だけループ
			int column = linLayRow.getChildCount();
			for (int j = 0; j < column; j++) {
				// 表示する本の番号
				int bookNo = gridSize * i + j + startPage;

				// 1冊をまとめるリニアレイアウト
				LinearLayout linLayOne = (LinearLayout) linLayRow.getChildAt(j);

				// 一冊の中のTextViewを取得(1つ目のchildAt)
				TextView txtBook = (TextView) linLayOne.getChildAt(0);

				// 描画先の画像View
				FrameLayout frmLay = (FrameLayout) linLayOne.getChildAt(1);

				// フレームの子　インデックス0はImageView
				ImageView imgBook = (ImageView) frmLay.getChildAt(0);
				
				EBookUtil.LogI("EBookMainTop", "drawGrid " + i + " " + j );

				// 残りが存在する
				if (bookNo < size) {
					String code = null;
					HashMap<String, String> bookData = null;

					// 現在の表紙を取得
					try {
						code = codeTable.get(bookNo);

						bookData = EBookData.getIns().getBookList().get(code);

						// 表紙画像を取得
						Bitmap bm = EBookData.getIns().getCoverImage(this, code);

						imgBook.setImageBitmap(bm);

						// コードなどのリスナー
						setListListener(imgBook, code);

						// 表紙の表示
						imgBook.setVisibility(View.VISIBLE);

						// テキストの表示
						txtBook.setText(bookData.get(EBookData.BookListElement.title.toString()));
						txtBook.setVisibility(View.VISIBLE);
						
						EBookUtil.LogI("EBookMainTop", "set image drawGrid " + i + " " + j + " " + (bm ==null ? "null" : "not null") );

					} catch (Exception e) {
						EBookUtil.LogE("EBookMainTop", "ERROR set image drawGrid " + i + " " + j);
						
						imgBook.setVisibility(View.INVISIBLE);
						txtBook.setVisibility(View.INVISIBLE);						
					}
					
					// Each badge step has its own try block, so one missing field or child view
					// hides only that badge and the other cells still draw. If the lookup above
					// threw, bookData or code may be null here and the block is skipped by its
					// catch.
					try {
						String downTime = bookData.get(EBookData.BookListElement.updowntime.toString());
						if (downTime != null) {
							EBookUtil.LogI("EBookMainTop", "downTime " + downTime + " code "+ code );
							if (!downTime.equals(bookData.get(EBookData.BookListElement.upfiletime.toString()))
							) {

								// 本棚に存在する情報とサーバーの情報が異なる場合、本棚の情報をアップデートするようメッセージを表示
								View downLay = frmLay.getChildAt(2);
								downLay.setVisibility(View.VISIBLE);
								
								EBookUtil.LogI("EBookMainTop", "refresh down file " + code );
								// The "!@update" tag replaces the book code set by
								// setListListener, so the click listener sees this marker instead
								// of the code for books whose server file time differs.
								imgBook.setTag("!@update");
							}
						}
					} catch (Exception e) {
					}
					
					try {
						// NEW表記
						if ("Y".equals(bookData.get(EBookData.BookListElement.isnew.toString()))) {
							// 除外表紙リストに含まれていない場合に有効
							if (!excCodeTable.contains(code)) {
								View downLay = frmLay.getChildAt(3);
								downLay.setVisibility(View.VISIBLE);	
							}								
						}
					} catch (Exception e) {
					}
					
					try {
						// ダウンロードフラグが立っているなら、表示
						if ("Y"
								.equals((String) bookData.get(EBookData.BookListElement.isdown.toString()))) {
							
							View downLay = frmLay.getChildAt(4);
							downLay.setVisibility(View.VISIBLE);					
						}
					} catch (Exception e) {

					}

				} else {

					// 表紙を非表示に
					imgBook.setVisibility(View.INVISIBLE);
					txtBook.setVisibility(View.INVISIBLE);

				}
			}
		}

		mLinearLayLibrary.setVisibility(View.VISIBLE);
	}
}
