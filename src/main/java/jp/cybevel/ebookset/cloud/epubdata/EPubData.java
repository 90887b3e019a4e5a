/*
 * Builds JavaScript source as Java strings for injection into a page that shows book content. The
 * scripts cover column pagination in horizontal, right-to-left and vertical layouts, page
 * counting, single-image detection, audio, video and viewport lookup, and keyword highlighting.
 * Nearly every returned string only declares functions and page globals, so the host must evaluate
 * it and then call the declared function by name, such as horiPageSplit or vertCheckCount. Results
 * leave the page through calls on a global object named jshandler. Some functions call ones
 * declared by other getters, so what is loaded into the page, and in what order, matters.
 */
package jp.cybevel.ebookset.cloud.epubdata;

import android.os.Build;

/**
 * Every member is static and nothing reads instance state, so callers use the class only through
 * its static getters and fields.
 */
public class EPubData
{
	
	public enum JS_LOAD_TYPE{
		SKIP,
		PAGING,
		PAGING_CHECK,
		LIST,
		LIST_ONLY_PAGE,
		NORMAL,
		SEARCH,
		SEARCH_VIEW,
		PAGE_SIZE,
		PRE_START,
		PAGING_END
	}

	public final static String DIR_EPUB = "epub";
	public final static String FILE_EPUB = "book.epub";
	
	/**
	 * Public, static and not final, so a write from any code changes the value that every reader
	 * in the process sees.
	 */
	public static int ANI_TRNAS_VALUE = 70;
	
	public final static int MSG_IMPORT_SUCCESS = 100000;
	public final static int MSG_IMPORT_FAIL = 100001;
	public final static int MSG_IMPORT_DIR_SUCCESS = 100002;
	public final static int MSG_IMPORT_PAGING_SUCCESS = 100003;
	public final static int MSG_IMPORT_PAGING_FAIL = 100004;
	/**
	 * Sets a 3px padding on every div in the document. The same loop is written out inline at the
	 * end of most vertiPageSplit bodies below rather than built from this constant, so a change
	 * here does not reach them. The loop counter i is not declared with var, so it becomes a page
	 * global.
	 */
	final static String VERTI_PAGE_SPLITE_INNER = "var divs = document.getElementsByTagName('div');"
			+ "if(divs){"
			+ "for(i=0 ; i < divs.length ; i++ ){"
			+ "divs[i].style.padding='3px';"
			+ "}"
			+ "}";
	/**
	 * Walks the divs from last to first and replaces each div that holds no img with a span
	 * carrying only the div's text, so any markup and styling nested inside that div are dropped.
	 * The backward walk matters because getElementsByTagName returns a live collection: removing a
	 * div shrinks it at once, and a forward index would skip the element that slides into the
	 * freed slot.
	 */
	private static String mDivProcess = "var div = document.getElementsByTagName('div');"
			+"if(div){"
			+"var len = div.length;"
			+"var idx = 0;"
			+"for(idx=len-1 ; idx > -1 ; idx--){"
			+"var img = div[idx].getElementsByTagName('img');"
			+"var isImg=0;"
			+"if(img){"
			+"var lenI = img.length;"
			+"if(lenI>0){"
			+"isImg = 1;"
			+"}"
			+"}"
			+"if(isImg==0){"
			+"var span = document.createElement('span');"
			+"span.innerHTML = div[idx].textContent;"
			+"div[idx].parentNode.insertBefore(span,div[idx]);"
			+"div[idx].parentNode.removeChild(div[idx]);"
			+"}"
			+"}"
			+"}";
	/**
	 * Flattens ruby annotations into plain text. Inside each ruby, every rt is first swapped for a
	 * span holding its text in parentheses. The ruby is then swapped for a span holding its whole
	 * text content, which by then already includes those parentheses. For example,
	 * <ruby>漢<rt>かん</rt></ruby> ends up as the text 漢(かん). Both loops run backwards over live
	 * collections for the same reason as the div pass. It is appended only in the SDK_INT below 16
	 * branches.
	 */
	private static String mRubyProcess = "var ruby = document.getElementsByTagName('ruby');"
			+"if(ruby){"
			+"var len = ruby.length;"
			+"var idx = 0;"
			+"for(idx=len-1 ; idx > -1 ; idx--){"
			+"var rt = ruby[idx].getElementsByTagName('rt');"
			+"if(rt){"
			+"var lent = rt.length;"
			+"var idxt = 0;"
			+"for(idxt=lent-1 ; idxt > -1 ; idxt--){"
			+"var span = document.createElement('span');"
			+"span.innerHTML = '('+rt[idxt].textContent+')';"
			+"rt[idxt].parentNode.insertBefore(span,rt[idxt]);"
			+"rt[idxt].parentNode.removeChild(rt[idxt]);"
			+"}"
			+"}"
			+"var span = document.createElement('span');"
			+"span.innerHTML = ruby[idx].textContent;"
			+"ruby[idx].parentNode.insertBefore(span,ruby[idx]);"
			+"ruby[idx].parentNode.removeChild(ruby[idx]);"
			+"}"
			+"}";
	/**
	 * Replaces a div with an inline p carrying the div's text when the last span inside that div
	 * has a text-combine value. The value is read first from the computed -webkit-text-combine
	 * property and, when that is empty, from -epub-text-combine through getStyle. Because it calls
	 * getStyle, the string from getStyleJs must already be evaluated on the same page before this
	 * code runs, or the call throws.
	 */
	private static String mSpanProcess = "var divAry = document.getElementsByTagName('div');"
			+"if(divAry){"
			+"var len = divAry.length;"
			+"var idx = 0;"
			+"for(idx=len-1 ; idx > -1 ; idx--){"
			+"var span = divAry[idx].getElementsByTagName('span');"
			+"var isSpan = 0;"
			+"if(span){"
			+"if(span.length>0){"
			+"var tCom = window.getComputedStyle(span[span.length-1]).getPropertyValue('-webkit-text-combine');"
			+"if(!tCom){"
			+"tCom = getStyle(span[span.length-1],'-epub-text-combine');"
			+"}"
			+"if(tCom){"
			+" isSpan = 1;"
			+"}"
			+"}"
			+"}"
			+"if(isSpan == 1){"
			+"var spanEle = document.createElement('p');"
			+"spanEle.innerHTML = divAry[idx].textContent;"
			+"spanEle.style.display='inline';"
			+"divAry[idx].parentNode.insertBefore(spanEle,divAry[idx]);"
			+"divAry[idx].parentNode.removeChild(divAry[idx]);"
			+"}"
			+"}"
			+"}";
	/*
	 * 横書き スクリーン表示高さ指定
	 * パラメータ：カラム幅、高さ
	 */
	public static String getHoriPageSplitJs(int width , int height){
		String js = "";
		// The version test runs in Java when the string is built, so the page receives only one
		// variant. Below 16, the script also forces horizontal-tb writing mode on html and body,
		// adds a stylesheet rule that centres tables, and flattens ruby through mRubyProcess at
		// the end of horiPageSplit.
		if(Build.VERSION.SDK_INT < 16){
			// mySheet is the document's first stylesheet and is undefined when there is none.
			// addCSSRule uses addRule when the sheet has it, and otherwise insertRule at index
			// cssRules.length, which places the rule last. horiPageSplit styles body's parent (the
			// html element) with a fixed height and column width taken from the parameters and a
			// 20px gap, so content overflows sideways into pages. For example, width 600 and
			// height 900 give height:900px and -webkit-column-width:600px. When no body exists,
			// the same styles go in as sheet rules instead.
			js = "var mySheet = document.styleSheets[0];"
					+"function addCSSRule(selector, newRule) {"
					+ "if (mySheet.addRule) {"
					+ "mySheet.addRule(selector, newRule);"
					+ "} else {"
					+ "ruleIndex = mySheet.cssRules.length;"
					+ "mySheet.insertRule(selector + '{' + newRule + ';}', ruleIndex);"
					+ "}"
					+ "}"
					+"function horiPageSplit() { "
					+ "var d = document.getElementsByTagName('body')[0];"
					+"if(d){"
					+ "var d = document.getElementsByTagName('body')[0];"
					+ "d.parentNode.style.cssText='padding: 10px; height:" + height + "px; -webkit-column-gap: 20px; -webkit-column-width:" + width + "px; -webkit-writing-mode:horizontal-tb; ';"
					+ "d.style.cssText='margin-left: auto;margin-right: auto;margin-top: auto;margin-bottom: auto; background-position:center; background-attachment:scroll; background-repeat:repeat;  -webkit-writing-mode:horizontal-tb;';"
					+ "if(mySheet){"
					+ "addCSSRule('table','margin:auto;text-align:center;'); "
					+ "}"
					+"}else if(mySheet){"
					+ "addCSSRule('html','padding: 10px; height:" + height + "px; -webkit-column-gap: 20px; -webkit-column-width:" + width + "px;  -webkit-writing-mode:horizontal-tb;');"
					+ "addCSSRule('body','margin-left: auto;margin-right: auto;margin-top: auto;margin-bottom: auto; background-position:center; background-attachment:scroll; background-repeat:repeat;  -webkit-writing-mode:horizontal-tb;');"
					+ "}"
					+ "var v = document.getElementsByTagName('video')[0];"
					+ "if(v){"
					+ "var src = v.getAttribute('src');"
					+ "v.onclick= function(){jshandler.getDir(src); };"
					+ "v.setAttribute('src','');"
					+ "}"
					+ mRubyProcess
					+ "}";
		}else{
			// Same steps as the branch above, without writing-mode, table centring or ruby
			// flattening. The first video still has its src cleared, and a click then hands the
			// saved src to jshandler.getDir.
			js = "var mySheet = document.styleSheets[0];"
					+"function addCSSRule(selector, newRule) {"
					+ "if (mySheet.addRule) {"
					+ "mySheet.addRule(selector, newRule);"
					+ "} else {"
					+ "ruleIndex = mySheet.cssRules.length;"
					+ "mySheet.insertRule(selector + '{' + newRule + ';}', ruleIndex);"
					+ "}"
					+ "}"
					+"function horiPageSplit() { "
					+ "var d = document.getElementsByTagName('body')[0];"
					+"if(d){"
					+ "var d = document.getElementsByTagName('body')[0];"
					+ "d.parentNode.style.cssText='padding: 10px; height:" + height + "px; -webkit-column-gap: 20px; -webkit-column-width:" + width + "px;';"
					+ "d.style.cssText='margin-left: auto;margin-right: auto;margin-top: auto;margin-bottom: auto; background-position:center; background-attachment:scroll; background-repeat:repeat;';"
					+ "}else if(mySheet){"
					+ "addCSSRule('html','padding: 10px; height:" + height + "px; -webkit-column-gap: 20px; -webkit-column-width:" + width + "px;');"
					+ "addCSSRule('body','margin-left: auto;margin-right: auto;margin-top: auto;margin-bottom: auto; background-position:center; background-attachment:scroll; background-repeat:repeat;');"
					+ "}"
					+ "var v = document.getElementsByTagName('video')[0];"
					+ "if(v){"
					+ "var src = v.getAttribute('src');"
					+ "v.onclick= function(){jshandler.getDir(src); };"
					+ "v.setAttribute('src','');"
					+ "}"
					+ "}";
		}
		return js;
	}
	
	/*
	 * 横書き（右から左） スクリーン表示高さ指定
	 * パラメータ：カラム幅、高さ
	 */
	public static String getHoriReversPageSplitJs(int width , int height){
		String js = "";
		
		// This has no platform branch. It adds direction:rtl and text-align:right to both html and
		// body so that text and columns run from the right. The declared function is named
		// horiReversPageSplit, so the host must call that name and not horiPageSplit. The video
		// handling is the same as in the horizontal script.
		js = "var mySheet = document.styleSheets[0];"
				+"function addCSSRule(selector, newRule) {"
				+ "if (mySheet.addRule) {"
				+ "mySheet.addRule(selector, newRule);"
				+ "} else {"
				+ "ruleIndex = mySheet.cssRules.length;"
				+ "mySheet.insertRule(selector + '{' + newRule + ';}', ruleIndex);"
				+ "}"
				+ "}"
				+"function horiReversPageSplit() { "
				+ "var d = document.getElementsByTagName('body')[0];"
				+"if(d){"
				+ "var d = document.getElementsByTagName('body')[0];"
				+ "d.parentNode.style.cssText='padding: 10px; height:" + height + "px; -webkit-column-gap: 20px; -webkit-column-width:" + width + "px; "
				+ " direction:rtl; text-align:right; -webkit-writing-mode:horizontal-tb; ';"
				+ "d.style.cssText='margin-left: auto;margin-right: auto;margin-top: auto;margin-bottom: auto; background-position:center; background-attachment:scroll; background-repeat:repeat; "
				+ " direction:rtl; text-align:right; -webkit-writing-mode:horizontal-tb;';"
				+ "}else if(mySheet){"
				+ "addCSSRule('html','padding: 10px; height:" + height + "px; -webkit-column-gap: 20px; -webkit-column-width:" + width + "px; "
				+ "direction:rtl; text-align:right; -webkit-writing-mode:horizontal-tb;');"
				+ "addCSSRule('body','margin-left: auto;margin-right: auto;margin-top: auto;margin-bottom: auto; background-position:center; background-attachment:scroll; background-repeat:repeat; "
				+ " direction:rtl; text-align:right; -webkit-writing-mode:horizontal-tb;');"
				+ "}"
				+ "var v = document.getElementsByTagName('video')[0];"
				+ "if(v){"
				+ "var src = v.getAttribute('src');"
				+ "v.onclick= function(){jshandler.getDir(src); };"
				+ "v.setAttribute('src','');"
				+ "}"
				+ "}";
		
		return js;
	}

	/*
	 * 縦書き スクリーン表示高さ指定
	 * パラメータ：幅、カラム幅（高さ）
	 */
	public static String getVertiPageSplitJs(int width , int height){
		String js = "";
		
		// Vertical layout. html gets vertical-rl writing mode, a fixed width from the width
		// parameter, and both column width and max-height from the height parameter. For example,
		// width 600 and height 900 yield width:600px, -webkit-column-width:900px and
		// max-height:900px. Unlike the horizontal scripts, there is no fallback to sheet rules
		// when body is missing, and videos are not handled here.
		if(Build.VERSION.SDK_INT < 16){
			// Below 16, ruby is flattened inside vertiPageSplit before the div padding pass, and
			// getStyle is not declared on the page.
			js = "var mySheet = document.styleSheets[0];"
					+"function addCSSRule(selector, newRule) {"
					+ "if (mySheet.addRule) {"
					+ "mySheet.addRule(selector, newRule);"
					+ "} else {"
					+ "ruleIndex = mySheet.cssRules.length;"
					+ "mySheet.insertRule(selector + '{' + newRule + ';}', ruleIndex);"
					+ "}"
					+ "}"
					+"function vertiPageSplit() { "
					+ "var d = document.getElementsByTagName('body')[0];"
					+ "d.parentNode.style.cssText='padding:10px; -webkit-column-gap: 20px; -webkit-column-width:" + height + "px; width:" + width + "px; max-height:" + height + "px; -webkit-writing-mode:vertical-rl;';"
					+ "d.style.cssText='margin-left: auto;margin-right: auto;margin-top: auto;margin-bottom: auto; -webkit-writing-mode:vertical-rl;';"
					+ mRubyProcess
					+ "var divs = document.getElementsByTagName('div');"
					+ "if(divs){"
					+ "for(i=0 ; i < divs.length ; i++ ){"
					+ "divs[i].style.padding='3px';"
					+ "}"
					+ "}"
					+ "}";
		}else if(Build.VERSION.SDK_INT < 18){
			// For versions 16 and 17, getStyleJs is prepended so getStyle exists on the page, and
			// body also gets letter-spacing:4px. Ruby is left as it is.
			js = EPubData.getStyleJs()
					+" var mySheet = document.styleSheets[0];"
					+"function addCSSRule(selector, newRule) {"
					+ "if (mySheet.addRule) {"
					+ "mySheet.addRule(selector, newRule);"
					+ "} else {"
					+ "ruleIndex = mySheet.cssRules.length;"
					+ "mySheet.insertRule(selector + '{' + newRule + ';}', ruleIndex);"
					+ "}"
					+ "}"
					+"function vertiPageSplit() { "
					+ "var d = document.getElementsByTagName('body')[0];"
					+ "d.parentNode.style.cssText='padding:10px; -webkit-column-gap: 20px; -webkit-column-width:" + height + "px; width:" + width + "px; max-height:" + height + "px; -webkit-writing-mode:vertical-rl;';"
					+ "d.style.cssText='margin-left: auto;margin-right: auto;margin-top: auto;margin-bottom: auto; -webkit-writing-mode:vertical-rl; letter-spacing:4px;';"
					+ "var divs = document.getElementsByTagName('div');"
					+ "if(divs){"
					+ "for(i=0 ; i < divs.length ; i++ ){"
					+ "divs[i].style.padding='3px';"
					+ "}"
					+ "}"
					+ "}";
		}else{
			// 18 and above match the 16–17 script except that the letter spacing is dropped.
			js = EPubData.getStyleJs()
					+" var mySheet = document.styleSheets[0];"
					+"function addCSSRule(selector, newRule) {"
					+ "if (mySheet.addRule) {"
					+ "mySheet.addRule(selector, newRule);"
					+ "} else {"
					+ "ruleIndex = mySheet.cssRules.length;"
					+ "mySheet.insertRule(selector + '{' + newRule + ';}', ruleIndex);"
					+ "}"
					+ "}"
					+"function vertiPageSplit() { "
					+ "var d = document.getElementsByTagName('body')[0];"
					+ "d.parentNode.style.cssText='padding:10px; -webkit-column-gap: 20px; -webkit-column-width:" + height + "px; width:" + width + "px; max-height:" + height + "px; -webkit-writing-mode:vertical-rl;';"
					+ "d.style.cssText='margin-left: auto;margin-right: auto;margin-top: auto;margin-bottom: auto; -webkit-writing-mode:vertical-rl;';"
					+ "var divs = document.getElementsByTagName('div');"
					+ "if(divs){"
					+ "for(i=0 ; i < divs.length ; i++ ){"
					+ "divs[i].style.padding='3px';"
					+ "}"
					+ "}"
					+ "}";
		}
		
		return js;
	}
	/*
	 * 縦書き スクリーン表示高さ指定
	 * パラメータ：幅、カラム幅（高さ）
	 */
	public static String getVertiPageSplitJsOnePage(int width , int height){
		String js = "";
		
		// The three branches match getVertiPageSplitJs except for the newest one. This script also
		// declares a function named vertiPageSplit, so when both strings are evaluated on one
		// page, the one evaluated last defines the behaviour.
		if(Build.VERSION.SDK_INT < 16){
			js = "var mySheet = document.styleSheets[0];"
					+"function addCSSRule(selector, newRule) {"
					+ "if (mySheet.addRule) {"
					+ "mySheet.addRule(selector, newRule);"
					+ "} else {"
					+ "ruleIndex = mySheet.cssRules.length;"
					+ "mySheet.insertRule(selector + '{' + newRule + ';}', ruleIndex);"
					+ "}"
					+ "}"
					+"function vertiPageSplit() { "
					+ "var d = document.getElementsByTagName('body')[0];"
					+ "d.parentNode.style.cssText='padding:10px; -webkit-column-gap: 20px; -webkit-column-width:" + height + "px; width:" + width + "px; max-height:" + height + "px; -webkit-writing-mode:vertical-rl;';"
					+ "d.style.cssText='margin-left: auto;margin-right: auto;margin-top: auto;margin-bottom: auto; -webkit-writing-mode:vertical-rl;';"
					+ mRubyProcess
					+ "var divs = document.getElementsByTagName('div');"
					+ "if(divs){"
					+ "for(i=0 ; i < divs.length ; i++ ){"
					+ "divs[i].style.padding='3px';"
					+ "}"
					+ "}"
					+ "}";
		}else if(Build.VERSION.SDK_INT < 18){
			js = EPubData.getStyleJs()
					+" var mySheet = document.styleSheets[0];"
					+"function addCSSRule(selector, newRule) {"
					+ "if (mySheet.addRule) {"
					+ "mySheet.addRule(selector, newRule);"
					+ "} else {"
					+ "ruleIndex = mySheet.cssRules.length;"
					+ "mySheet.insertRule(selector + '{' + newRule + ';}', ruleIndex);"
					+ "}"
					+ "}"
					+"function vertiPageSplit() { "
					+ "var d = document.getElementsByTagName('body')[0];"
					+ "d.parentNode.style.cssText='padding:10px; -webkit-column-gap: 20px; -webkit-column-width:" + height + "px; width:" + width + "px; max-height:" + height + "px; -webkit-writing-mode:vertical-rl;';"
					+ "d.style.cssText='margin-left: auto;margin-right: auto;margin-top: auto;margin-bottom: auto; -webkit-writing-mode:vertical-rl; letter-spacing:4px;';"
					+ "var divs = document.getElementsByTagName('div');"
					+ "if(divs){"
					+ "for(i=0 ; i < divs.length ; i++ ){"
					+ "divs[i].style.padding='3px';"
					+ "}"
					+ "}"
					+ "}";
		}else{
			// 18 and above differ from getVertiPageSplitJs here: the 3px div padding pass is left
			// out, and only html and body are styled.
			js = EPubData.getStyleJs()
					+" var mySheet = document.styleSheets[0];"
					+"function addCSSRule(selector, newRule) {"
					+ "if (mySheet.addRule) {"
					+ "mySheet.addRule(selector, newRule);"
					+ "} else {"
					+ "ruleIndex = mySheet.cssRules.length;"
					+ "mySheet.insertRule(selector + '{' + newRule + ';}', ruleIndex);"
					+ "}"
					+ "}"
					+"function vertiPageSplit() { "
					+ "var d = document.getElementsByTagName('body')[0];"
					+ "d.parentNode.style.cssText='padding:10px; -webkit-column-gap: 20px; -webkit-column-width:" + height + "px; width:" + width + "px; max-height:" + height + "px; -webkit-writing-mode:vertical-rl;';"
					+ "d.style.cssText='margin-left: auto;margin-right: auto;margin-top: auto;margin-bottom: auto; -webkit-writing-mode:vertical-rl;';"
					+ "}";
		}
		
		return js;
	}
	/*
	 * 本文が画像一枚のみか判定し、その場合は画像のsrcを返す
	 */
	private static String CHECK_SINGLE_IMG_JS = " function isEmptyBody(){var body = document.getElementsByTagName('body');var bodyStr='';var is = 0;if(body){bodyStr = body[0].innerHTML;bodyStr = bodyStr.replace(/<[^>]*>/g, '');bodyStr = bodyStr.replace(/(\\r\\n|\\n|\\r)/gm,'');bodyStr = bodyStr.trim();if(bodyStr.length < 2){is = 1;}}return is;} function getSrcIfSingleImg(){var src='n';var imgs = document.getElementsByTagName('img');if(imgs){if(imgs.length == 1){if(isEmptyBody() == 1){src = imgs[0].getAttribute('src'); }}}return src;}"; 
	/*
	 * ページチェックと単一画像確認
	 */
	public static String getVertiPageCountCheckImgJs(){
		// CHECK_SINGLE_IMG_JS declares isEmptyBody and getSrcIfSingleImg. isEmptyBody strips tags
		// and line breaks from body's innerHTML, trims the result, and returns 1 when fewer than 2
		// characters remain. For example, <p><img src='a.jpg'/></p> leaves '' and gives 1, while a
		// body with the text Hi leaves 2 characters and gives 0. getSrcIfSingleImg returns the src
		// of the only img when there is exactly one and the body is empty; otherwise it returns
		// the marker 'n'. vertCheckCount either counts pages or reports that src through
		// jshandler.jsPagingEndSingle.
		return CHECK_SINGLE_IMG_JS
				+ EPubData.getVertiPageCountJs()
				+ "function vertCheckCount(){"
				+ "var src = getSrcIfSingleImg();"
				+ "if(src == 'n'){"
				+ "vertiPageCountJs();"
				+ "}else{"
				+ "jshandler.jsPagingEndSingle(src);"
				+ "}"
				+ "}";
	}
	/*
	 * ページチェックと単一画像確認
	 */
	public static String getHoriPageCountCheckImgJs(){
		// Horizontal counterpart: the same single-image test, but when the marker 'n' comes back
		// it runs horiPageCountJs, which measures width instead of height.
		return CHECK_SINGLE_IMG_JS
				+EPubData.getHoriPageCountJs()
				+ "function horiCheckCount(){"
				+ "var src = getSrcIfSingleImg();"
				+ "if(src == 'n'){"
				+ "horiPageCountJs();"
				+ "}else{"
				+ "jshandler.jsPagingEndSingle(src);"
				+ "}"
				+ "}";
				
	}
	
	/*
	 * オーディオタグ確認
	 */
	public static String getCheckAudioJs(){
		// Only the first audio element and its first source child are checked, and the source's
		// src attribute is returned. When either is missing, the result is ''. An audio element
		// that carries its own src attribute and has no source child therefore also gives ''.
		return "function checkAudioJs(){"
			+ "var audio = document.getElementsByTagName('audio');"
			+ "if(audio[0]){"
			+ "var src = audio[0].getElementsByTagName('source');"
			+ "if(src[0]){"
			+ "return src[0].getAttribute('src');"
			+ "}else{"
			+ "return '';"
			+ "}"
			+ "}else{"
			+ "return '';"
			+ "}"
			+ "}";
	}
	/*
	 * viewport取得
	 */
	public static String getCheckMetaJs(){
		// Returns the content of the first meta whose name is exactly viewport; the == test is
		// case-sensitive. When there is no such meta, the result is ''. normalEnd forwards this
		// value as its size argument.
		return "function checkMetaJs(){"
			+ "var meta = document.getElementsByTagName('meta');"
			+ "  for(i=0 ; i < meta.length ; i++){"
			+ "if (meta[i].getAttribute('name') == 'viewport') { return meta[i].getAttribute('content');}"
			+ " }"
			+ "return '';}";
	}
	/*
	 * videoタグ確認
	 */
	public static String getCheckVideoJs(){
		// Each onclick gets its own video's path, passed into the function that makes it.
		return "function checkVideoJs(){"
			+ "var video = document.getElementsByTagName('video');"
			+ "if(video){"
			+ "var len = video.length;"
			+ "for(i=0 ; i < len ; i++){"
			+ "var src = video[i].getElementsByTagName('source');"
			+ "if(src[0]){"
			+ "var path = src[0].getAttribute('src');"
			+ "if(path){"
			+ "if(path!=''){"
			+ "video[i].onclick=function(p){return function(){jshandler.playVideo(p)};}(path);"
			+ "}"
			+ "}"
			+ "}"	
			+ "}"
			+ "}"
			+ "}";
	}
	/*
	 * ページ数割出
	 */
	public static String getHoriPageCountJs(){
		// The page count is the html element's scrollWidth divided by the window width, rounded to
		// the nearest integer. For example, 2500px of content in a 1000px window gives 2.5, which
		// rounds to 3, and 2400px gives 2. Content narrower than the window counts as 1. The
		// result is reported through jshandler.jsPagingEnd.
		return "function horiPageCountJs(){var page;var htmlObj = document.getElementsByTagName('html')[0];var docWidth = htmlObj.scrollWidth;if(docWidth < window.innerWidth){ page=1; }else{ page = docWidth / window.innerWidth; page = Math.round(page); }jshandler.jsPagingEnd(page);}";
	}
	
	/*
	 * 画像調整
	 */
	public static String getImgAdjustJs(){
		// Images wider than 80% of the viewport are set to 93% of the width, with the height
		// scaled to match; when that is taller than the viewport, it is capped at 90% of the
		// viewport height and the width shrinks in step. Images taller than 80% are set
		// to 93% of the height, with the width capped at 93%. For example, a 1000px wide viewport
		// and a 900px image give a 930px image. When the document has no stylesheet, oversized
		// images are scaled to 80% and then to 60% of that.
		return "function imgAdjust(){ var docHeight = window.innerHeight * 0.8; var docWidth = window.innerWidth * 0.8; var scaleWidth = window.innerWidth * 0.93; var scaleHeight = window.innerHeight * 0.93; var img = document.getElementsByTagName('img');  var i=0; var style = document.styleSheets[0];if(style){for(i=0 ; i<img.length ; i++){ img[i].style.display='block';img[i].style.marginLeft='auto';img[i].style.marginRight='auto';img[i].style.marginTop='auto';img[i].style.marginBottom='auto';var isRe=0;if(docWidth<img[i].width){isRe=1;}else if(docHeight<img[i].height){ isRe=2;}if(isRe==1){var gap = scaleWidth / img[i].width;  var height = img[i].height * gap; img[i].style.width=scaleWidth+'px'; if(height > window.innerHeight){var wHeight = window.innerHeight * 0.9;img[i].style.height=wHeight+'px';img[i].style.width=(scaleWidth * wHeight / height)+'px'; }else{img[i].style.height=height+'px'; }}else if(isRe==2){var gap = scaleHeight/ img[i].height;  var width = img[i].width * gap; img[i].style.height=scaleHeight+'px'; if(width > scaleWidth){img[i].style.width=scaleWidth+'px'; }else{img[i].style.width=width+'px'; }}}}else{for(i=0 ; i<img.length ; i++){ if(docWidth<img[i].width){var gap = docWidth / img[i].width;  var height = img[i].height * gap; img[i].height=height*0.6;img[i].width=docWidth*0.6;}else if(docHeight<img[i].height){ var gap = docHeight / img[i].height;  var width = img[i].width * gap;  img[i].height=docHeight*0.6;img[i].width=width*0.6;}}}}";
	}
	/*
	 * 一覧表示用
	 */
	public static String getListEnd(){
		// Calls checkAudioJs and checkVideoJs, which are declared by the strings from
		// getCheckAudioJs and getCheckVideoJs, so both must be evaluated on the page first. It
		// reports an empty size and the audio src to jshandler.jsListEnd.
		return "function listEnd(){var aud = checkAudioJs();checkVideoJs();jshandler.jsListEnd('',aud);}";
	}
	/*
	 * 通常表示用
	 */
	public static String getNormalEnd(){
		// Like listEnd, but it also reads the viewport content through checkMetaJs, so
		// getCheckMetaJs must be loaded as well. size and aud are assigned without var and remain
		// as page globals.
		return "function normalEnd(){size = checkMetaJs();aud = checkAudioJs();checkVideoJs();jshandler.jsNormalEnd(size,aud);}";
	}
	/*
	 * 検索用
	 */
	public static String getSearchJs(){
		// MyApp_HighlightAllOccurencesOfString clears old highlights, then walks the nodes under
		// body, children last to first. Inline display:none elements and select elements are
		// skipped. Each case-insensitive match is wrapped in a cyan highlight element of class
		// MyAppHighlight. Every hit appends x,y,context; to results, where x is the summed top
		// offset and y the left offset, and the context is up to 20 characters on each side with
		// commas and semicolons turned into spaces. This keeps the separators unambiguous. The
		// string is passed to jsSearchEnd, and an exception leaves it empty. startHighlight does
		// the same walk without try/catch, then calls endHighlight instead.
		return " var MyApp_SearchResultCount = 0;var console = \"\\n\";var results = \"\";var neighSize = 20;function MyApp_HighlightAllOccurencesOfStringForElement(element,keyword) {if (element) {if (element.nodeType == 3) {while (true) {var value = element.nodeValue;  var idx = value.toLowerCase().indexOf(keyword);if (idx < 0) break;            var span = document.createElement(\"highlight\");span.className = \"MyAppHighlight\";var text = document.createTextNode(value.substr(idx,keyword.length));span.appendChild(text);var rightText = document.createTextNode(value.substr(idx+keyword.length));element.deleteData(idx, value.length - idx);var next = element.nextSibling;element.parentNode.insertBefore(rightText, next);element.parentNode.insertBefore(span, rightText);var leftNeighText = element.nodeValue.substr(element.length - neighSize, neighSize);var rightNeighText = rightText.nodeValue.substr(0, neighSize);element = rightText;MyApp_SearchResultCount++;\tconsole += \"Span className: \" + span.className + \"\\n\";console += \"Span position: (\" + getPos(span).x + \", \" + getPos(span).y + \")\\n\";span.style.backgroundColor='#00ffff';var text = leftNeighText + text.nodeValue + rightNeighText;text = text.split(\",\").join(\" \");text = text.split(\";\").join(\" \");results += getPos(span).x + \",\" + getPos(span).y + \",\" + text + \";\";results; }} else if (element.nodeType == 1) {  if (element.style.display != \"none\" && element.nodeName.toLowerCase() != 'select') {for (var i=element.childNodes.length-1; i>=0; i--) {MyApp_HighlightAllOccurencesOfStringForElement(element.childNodes[i],keyword);}} }}}function getPos( el ) {var _x = 0; var _y = 0;while( el && !isNaN( el.offsetLeft ) ) {_x += el.offsetLeft - el.scrollLeft;_y += el.offsetTop - el.scrollTop;el = el.offsetParent;}return { x: _y, y: _x };}function startHighlight(keyword) {MyApp_SearchResultCount = 0;  console = \"\\n\"; results = \"\";  MyApp_RemoveAllHighlights();MyApp_HighlightAllOccurencesOfStringForElement(document.body, keyword.toLowerCase());jshandler.endHighlight();}function MyApp_HighlightAllOccurencesOfString(keyword) {MyApp_SearchResultCount = 0;  console = \"\\n\"; results = \"\";  MyApp_RemoveAllHighlights();try{MyApp_HighlightAllOccurencesOfStringForElement(document.body, keyword.toLowerCase());}catch(err){ results=\"\"; };returnToAndroid();}function MyApp_RemoveAllHighlightsForElement(element) {if (element) {if (element.nodeType == 1) {if (element.getAttribute(\"class\") == \"MyAppHighlight\") {var text = element.removeChild(element.firstChild);element.parentNode.insertBefore(text,element);element.parentNode.removeChild(element);return true;} else {var normalize = false;for (var i=element.childNodes.length-1; i>=0; i--) {if (MyApp_RemoveAllHighlightsForElement(element.childNodes[i])) {normalize = true;}} if (normalize) {element.normalize();}}}}return false;}function returnToAndroid() {jshandler.jsSearchEnd(results);}function MyApp_RemoveAllHighlights() {MyApp_SearchResultCount = 0;MyApp_RemoveAllHighlightsForElement(document.body);} function returnand(){ android.returnAndroid(); }";
	}
	/*
	 * 縦書き検索用
	 */
	public static String getSearchVertiJs(){
		// Vertical version of the search. The loop in getPos tests offsetTop instead of
		// offsetLeft. As in getSearchJs, commas and semicolons in the context become spaces. This
		// version has no try/catch around the highlight pass.
		return " var MyApp_SearchResultCount = 0;var console = \"\\n\";var results = \"\";var neighSize = 20;function MyApp_HighlightAllOccurencesOfStringForElement(element,keyword) {if (element) {if (element.nodeType == 3) {while (true) {var value = element.nodeValue;  var idx = value.toLowerCase().indexOf(keyword);if (idx < 0) break;            var span = document.createElement(\"highlight\");span.className = \"MyAppHighlight\";var text = document.createTextNode(value.substr(idx,keyword.length));span.appendChild(text);var rightText = document.createTextNode(value.substr(idx+keyword.length));element.deleteData(idx, value.length - idx);var next = element.nextSibling;element.parentNode.insertBefore(rightText, next);element.parentNode.insertBefore(span, rightText);var leftNeighText = element.nodeValue.substr(element.length - neighSize, neighSize);var rightNeighText = rightText.nodeValue.substr(0, neighSize);element = rightText;MyApp_SearchResultCount++;\tconsole += \"Span className: \" + span.className + \"\\n\";console += \"Span position: (\" + getPos(span).x + \", \" + getPos(span).y + \")\\n\";span.style.backgroundColor='#00ffff';var text = leftNeighText + text.nodeValue + rightNeighText;text = text.split(\",\").join(\" \");text = text.split(\";\").join(\" \");results += getPos(span).x + \",\" + getPos(span).y + \",\" + text + \";\";results; }} else if (element.nodeType == 1) {  if (element.style.display != \"none\" && element.nodeName.toLowerCase() != 'select') {for (var i=element.childNodes.length-1; i>=0; i--) {MyApp_HighlightAllOccurencesOfStringForElement(element.childNodes[i],keyword);}} }}}function getPos( el ) {var _x = 0; var _y = 0;while( el && !isNaN( el.offsetTop ) ) {_x += el.offsetLeft - el.scrollLeft;_y += el.offsetTop - el.scrollTop;el = el.offsetParent;}return { x: _y, y: _x };}function startHighlight(keyword) {MyApp_SearchResultCount = 0;  console = \"\\n\"; results = \"\";  MyApp_RemoveAllHighlights();MyApp_HighlightAllOccurencesOfStringForElement(document.body, keyword.toLowerCase());jshandler.endHighlight();}function MyApp_HighlightAllOccurencesOfString(keyword) {MyApp_SearchResultCount = 0;  console = \"\\n\"; results = \"\";  MyApp_RemoveAllHighlights();MyApp_HighlightAllOccurencesOfStringForElement(document.body, keyword.toLowerCase());returnToAndroid();}function MyApp_RemoveAllHighlightsForElement(element) {if (element) {if (element.nodeType == 1) {if (element.getAttribute(\"class\") == \"MyAppHighlight\") {var text = element.removeChild(element.firstChild);element.parentNode.insertBefore(text,element);element.parentNode.removeChild(element);return true;} else {var normalize = false;for (var i=element.childNodes.length-1; i>=0; i--) {if (MyApp_RemoveAllHighlightsForElement(element.childNodes[i])) {normalize = true;}} if (normalize) {element.normalize();}}}}return false;}function returnToAndroid() {jshandler.jsSearchEnd(results);}function MyApp_RemoveAllHighlights() {MyApp_SearchResultCount = 0;MyApp_RemoveAllHighlightsForElement(document.body);} function returnand(){ android.returnAndroid(); }";
	}
	/*
	 * styleの値取得用
	 * cssprop2:プロパティ値
	 */
	public static String getStyleJs(){
		// Returns the computed value of the named CSS property, or null when getComputedStyle is
		// not available. mSpanProcess relies on it, and the vertical scripts for 16 and above
		// prepend it.
		return "function getStyle(elem, cssprop2){ if (document.defaultView && document.defaultView.getComputedStyle) {return document.defaultView.getComputedStyle(elem, null).getPropertyValue(cssprop2);}else{return null;}}";
	}
	
	/*
	 * page数取得
	 */
	public static String getVertiPageCountJs(){
		// Vertical counterpart of horiPageCountJs, using scrollHeight against window height. Here
		// a height equal to the window also counts as 1 page because of the <= test, and 2700px in
		// a 1000px window gives 2.7, which rounds to 3.
		return "function vertiPageCountJs(){var page;var htmlObj = document.getElementsByTagName('html')[0];var docHeight = htmlObj.scrollHeight;if(docHeight <= window.innerHeight){page=1; }else{ page = docHeight / window.innerHeight; page = Math.round(page); }jshandler.jsPagingEnd(page);}";
	}
	
	
}
