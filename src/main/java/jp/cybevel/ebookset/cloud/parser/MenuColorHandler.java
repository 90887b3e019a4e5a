/*
 * Reads a menu color XML response with SAX and passes the trimmed text of each template_key
 * element to EBookData as the menu color. Text is buffered across all events and cleared at every
 * closing tag, so an element's value is all text since the previous closing tag, whitespace
 * included before the trim.
 */
package jp.cybevel.ebookset.cloud.parser;

import android.content.Context;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookData.MenuColorElement;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.helpers.DefaultHandler;

public class MenuColorHandler extends DefaultHandler
{
    final String TAG = "FooterMenuHandler";

    StringBuilder mData = null;
    Context mContext = null;
    String mName = null;
    String mTemplateKey = null;

    String mCurSecret = "";

    public MenuColorHandler(Context context)
    {
        super();
        mData = new StringBuilder();
        mContext = context;
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        mData.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        try
        {
            // valueOf throws for names outside MenuColorElement. That error is caught and logged,
            // and the finally block still clears the buffer.
            switch (MenuColorElement.valueOf(localName))
            {
                case template_key:
                    mTemplateKey = mData.toString().trim();
                    EBookData.getIns().setMenuColor(mTemplateKey);
                    break;

                default:
                    break;
            }

        } catch (Exception e)
        {
            EBookUtil.LogE(TAG, "endElement error " + e.getMessage());
        }

        finally
        {
            mData.delete(0, mData.length());
        }
    }
}
