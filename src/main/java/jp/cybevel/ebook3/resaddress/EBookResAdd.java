/*
 * Gathers Android resource ids as hard-coded integers, grouped into animations, a dialog style,
 * strings and drawables, so shared packages can refer to them by name. Each value has to match the
 * id generated for the app's resources, because nothing here looks the resource up by name.
 */
package jp.cybevel.ebook3.resaddress;

public class EBookResAdd {
	//animation
	public static final int ANI_LEFT_IN = 2130771984;
	public static final int ANI_LEFT_OUT = 2130771985;
	public static final int ANI_LEFT_OUT_EPUB = 2130771986;
	public static final int ANI_RIGHT_IN = 2130771987;
	public static final int ANI_RIGHT_OUT = 2130771988;
	public static final int ANI_RIGHT_OUT_EPUB = 2130771989;
	public static final int ANI_STOP_IN = 2130771991;
	public static final int ANI_STOP_OUT = 2130771992;
	
	// dialog style
	public static final int STYLE_DIALOG = 2131493248;
	
	// string
	public static final int STRING_FIRST_PAGE = 2131427518;
	public static final int STRING_LAST_PAGE = 2131427520;
	public static final int STRING_WAIT = 2131427747;
	public static final int STRING_LOAD_BOOK_LIST = 2131427521;
	public static final int STRING_INIT_WAIT = 2131427488;
	public static final int STRING_DOWNLOAD = 2131427455;
	public static final int STRING_MSG_DEL_ALL_EPUB = 2131427508;
	/**
	 * Has the same id as STRING_INIT_WAIT, so both names show the same string.
	 */
	public static final int STRING_MSG_VIDEO_INIT = 2131427488;
	
	//draw
	public static int DRAW_MEMO = 2131099919;
	public static int DRAW_MEMO_SET = 2131099920;
	public static int DRAW_BOOKMARKED = 2131101667;
	public static int DRAW_BOOKNORMAL = 2131101668;
	public static final int DRAW_BTN_LOG_IN = 2131100723;
	public static final int DRAW_BTN_LOG_OUT = 2131100724;
	
	public static final int DRAW_PLAY_M = 2131101319;
	public static final int DRAW_AUDIO_PAUSE = 2131099936;
	public static final int DRAW_AUDIO = 2131099956;
	public static final int DRAW_MAP_M = 2131100777;
	
	public static final int DRAW_BTN_LIB_OTHER_N = 2131099872;
	public static final int DRAW_BTN_LIB_OTHER_P = 2131099873;
	public static final int DRAW_BTN_LIB_PRIMARY_N = 2131099874;
	public static final int DRAW_BTN_LIB_PRIMARY_p = 2131099875;
	
	
}
