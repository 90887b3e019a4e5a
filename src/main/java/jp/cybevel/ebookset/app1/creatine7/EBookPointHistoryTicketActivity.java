/*
 * Shows a two-tab screen, switching a ViewAnimator between a ticket list and a point-history list.
 * The first time a tab is shown, a JsonEnterpriseTask request runs ("getTickets", or "getPointLog"
 * with the stamp user id). On success the matching ListView is bound to an adapter that reads the
 * static element arrays. Each element type inflates and fills its own row. Tapping a ticket
 * requests its detail and, on success, starts the static intent. This class never fills the arrays
 * or the intent itself; it only reads them and clears the arrays in onDestroy.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EBookPointHistoryTicketActivity extends EBookBaseLayoutActivity{

	// layout
	private ViewAnimator	viewAnimator;
	
	/**
	 * Child positions inside the ViewAnimator; the success handlers cast getChildAt of these
	 * indexes to ListView, so the layout's child order must match.
	 */
	private static final int INDEX_OF_LIST_VIEW_TICKET	= 0;
	private static final int INDEX_OF_LIST_VIEW_HISTORY	= 1;
	
	/**
	 * A non-null array counts as "already loaded", so a later tab click skips the request; both
	 * arrays are static and outlive a single view binding, which is why onDestroy resets them.
	 */
	public static ListViewTicketElement[]	listViewTicketElements;
	public static ListViewHistoryElement[]	listViewHistoryElements;
	
	// 次のActivityのIntent
	public static Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_history_ticket);
		setViews();
	}
	
	private void setViews(){
		setViewsForTheme(R.string.point_ticket_history);
		viewAnimator	= (ViewAnimator)findViewById(R.id.viewAnimator);
		// Clicks the ticket radio button in code so the screen opens on the ticket tab, through
		// the same path as a user tap.
		findViewById(R.id.radioButtonTicket).performClick();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the caches makes the next instance of this screen fetch fresh lists instead of
		// reusing this one's.
		listViewTicketElements	= null;
		listViewHistoryElements	= null;
	}
	
	public void onClickRadioButtonTicket(View v){
		viewAnimator.setDisplayedChild(INDEX_OF_LIST_VIEW_TICKET);
		// Already loaded: the ListView keeps the adapter set on the first successful load, so only
		// the displayed child changes.
		if(listViewTicketElements != null)	return;
		// The ticket list request passes no execute arguments; any non-null failure content only
		// shows a toast, and the array stays null so the next tap retries.
		new JsonEnterpriseTask(this, null, "getTickets", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				if(failureContent == null){
					onSuccessGetListViewTicketElements();
				}else{
					Toast.makeText(EBookPointHistoryTicketActivity.this, R.string.msg_get_company_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}).execute();
	}
	
	public void onClickRadioButtonHistory(View v){
		viewAnimator.setDisplayedChild(INDEX_OF_LIST_VIEW_HISTORY);
		if(listViewHistoryElements != null)	return;
		// Unlike the ticket list, the history request is executed with the stamp user id.
		new JsonEnterpriseTask(this, null, "getPointLog", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				if(failureContent == null){
					onSuccessGetListViewHistoryElements();
				}else{
					Toast.makeText(EBookPointHistoryTicketActivity.this, R.string.msg_get_company_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}).execute(EBookMainTop.getStampUserId(this));
	}
	
	/**
	 * getItem and getItemId are placeholders; rows and clicks work by position straight into
	 * listViewTicketElements, so the array must not change length while bound.
	 */
	private void onSuccessGetListViewTicketElements(){
		ListView listViewTicket	= (ListView)viewAnimator.getChildAt(INDEX_OF_LIST_VIEW_TICKET);
		listViewTicket.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return listViewTicketElements.length;
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ListViewElement listViewElement	= listViewTicketElements[position];
				// A recycled view is reused as is, since every row in this list comes from the
				// same element class and so has the same layout; setToConvertView refills it in
				// both cases.
				return listViewElement.setToConvertView(convertView == null ? listViewElement.createConvertView(parent) : convertView);
			}
		});
		listViewTicket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is the same index the adapter used for the row, so it picks
				// the tapped ticket.
				onClickListViewTicketItem(listViewTicketElements[position]);
			}
		});
	}
	
	/**
	 * Same binding scheme as the ticket list, over listViewHistoryElements and the history child
	 * of the ViewAnimator.
	 */
	private void onSuccessGetListViewHistoryElements(){
		ListView listViewHistory	= (ListView)viewAnimator.getChildAt(INDEX_OF_LIST_VIEW_HISTORY);
		listViewHistory.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return listViewHistoryElements.length;
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ListViewElement listViewElement	= listViewHistoryElements[position];
				return listViewElement.setToConvertView(convertView == null ? listViewElement.createConvertView(parent) : convertView);
			}
		});
		listViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickListViewHistoryItem(listViewHistoryElements[position]);
			}
		});
	}
	
	/**
	 * Requests ticket detail with the ticket's IDX and the stamp user id; on success the static
	 * intent is started, so it must be set before this callback runs.
	 */
	private void onClickListViewTicketItem(ListViewTicketElement ticket){
		new JsonEnterpriseTask(this, null, "getDetailTicket", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				if(failureContent == null){
					onSuccessSetIntent();
				}else{
					Toast.makeText(EBookPointHistoryTicketActivity.this, R.string.msg_get_company_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}).execute(ticket.IDX, EBookMainTop.getStampUserId(this));
	}
	
	private void onSuccessSetIntent(){
		startActivity(intent);
	}
	
	private void onClickListViewHistoryItem(ListViewHistoryElement history){
	}
	
	/**
	 * Lets both adapters build rows without knowing the row type: createConvertView inflates a new
	 * row, and setToConvertView fills an existing one on every bind.
	 */
	private interface ListViewElement{
		public abstract View createConvertView(ViewGroup parent);
		public abstract View setToConvertView(View convertView);
	}
	
	/**
	 * Ticket のリスト
	 */
	public static class ListViewTicketElement implements ListViewElement{
		
		// レスポンス
		final String IDX;
		final String TITLE;
		final String END_DATE;
		
		/**
		 * ポイントクーポン一覧のレスポンス用
		 */
		public ListViewTicketElement(JSONObject jsonObject)throws JSONException{
			IDX		= jsonObject.getString("idx");
			TITLE	= jsonObject.getString("title");
			// end_date may be JSON null; it is kept as Java null so the row shows the
			// no-valid-period text instead of a date.
			END_DATE= jsonObject.isNull(	"end_date")	? null	: jsonObject.getString("end_date");
		}
		
		@Override
		public View createConvertView(ViewGroup parent) {
			return ((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lay_point_ticket, parent, false);
		}
		@Override
		public View setToConvertView( final View convertView) {
			// set background and icon
			EBookAddData ebook = EBookAddData.getIns();
			// The image is loaded in the background. Because rows are recycled, the row is tagged
			// with this ticket's id so a late callback skips a row that now shows another ticket.
			convertView.setTag(R.id.imageView, IDX);
			// The image key joins "img_tk_" with the ticket id, e.g. IDX "12" gives "img_tk_12".
			EBookUtil.startThreadForBitmapResponse(
					ebook.getUrlImage("img_tk_" + IDX),
					ebook.getParamImage(),
					null, 
					new EBookUtil.RunnableWithBitmapResponse() {
						@Override
						public boolean run(final Bitmap response) {
							if(!IDX.equals(convertView.getTag(R.id.imageView)))	return false;
							final ImageView imageView	= (ImageView)convertView.findViewById(R.id.imageView);
							imageView.setImageBitmap(response);
							imageView.setBackgroundColor(0xff00ffff);
							// Sets minimum height to height × width ÷ bitmap width; e.g. a
							// 300-wide, 100-high view with a 600-wide bitmap gives 100 × 0.5 = 50.
							imageView.post(new Runnable() {
								@Override
								public void run() {
									// 座標とviewのwidth,height を扱う場合はviewがセットされてから post する必要がある
									imageView.setMinimumHeight((int)(imageView.getHeight() * (imageView.getWidth() / (double)response.getWidth())));
								}
							});
							return false;
						}
					}, 
					true);
			((TextView)convertView.findViewById(R.id.textViewTitle)).setText(TITLE);
			((TextView)convertView.findViewById(R.id.textViewDateTime)).setText(
					END_DATE == null					? EBookApplication.getInstance().getString(R.string.point_no_valid_period)
					: EBookApplication.getInstance().getString(R.string.point_up_to_s, END_DATE));
			return convertView;
		}
	}
	
	/**
	 * History のリスト
	 */
	public static class ListViewHistoryElement implements ListViewElement{
		
		// レスポンス
		final String S_TYPE;
		final String SAVE_DATE;
		final String S_POINT;
		
		/**
		 * ポイント履歴のレスポンス用
		 */
		public ListViewHistoryElement(JSONObject jsonObject)throws JSONException{
			// All three keys are required; getString throws JSONException when one is missing.
			S_TYPE		= jsonObject.getString("s_type");
			SAVE_DATE	= jsonObject.getString("save_date");
			S_POINT		= jsonObject.getString("s_point");
		}
		
		@Override
		public View createConvertView(ViewGroup parent) {
			return ((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lay_point_history, parent, false);
		}
		/**
		 * s_type is parsed as a 1-based number and shifted to a child index ("1" shows child 0,
		 * "2" child 1); a non-numeric value throws NumberFormatException. Points get a " P"
		 * suffix, e.g. "50" becomes "50 P".
		 */
		@Override
		public View setToConvertView(View convertView) {
			((ViewAnimator)convertView.findViewById(R.id.viewAnimatorSType)).setDisplayedChild(Integer.parseInt(S_TYPE) - 1);
			((TextView)convertView.findViewById(R.id.textViewDateTime)).setText(SAVE_DATE);
			((TextView)convertView.findViewById(R.id.textViewPoint)).setText(S_POINT + " P");
			return convertView;
		}
	}

}
