/*
 * A WebChromeClient subclass that declares nothing and keeps every default.
 */
package jp.cybevel.ebookset.cloud.utils;

import android.webkit.WebChromeClient;

public class WishWebViewClient extends WebChromeClient {
}
