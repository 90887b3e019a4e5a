/*
 * Parses a secret login response and sets EBookDataViewer's secret login flag when the response
 * element closes. Text is buffered only between an opening tag and the next closing tag, and every
 * closing tag clears the buffer.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SecretHandler extends DefaultHandler
{
    final String TAG = "BaseHandler";
    StringBuilder mData = null;
    final String RESPONSE_KEY = "response";
    String elName = null;

    public SecretHandler()
    {
        super();
        mData = new StringBuilder();
        elName = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        elName = localName;
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        if (elName != null)
        {
            mData.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        EBookUtil.LogI(TAG, elName + " : " + mData.toString());
        elName = null;
        String value = null;
        
        if (localName.equals(RESPONSE_KEY))
        {
            value = mData.toString().trim();
            // Only the exact text Y, after trimming, gives true. An empty response, or one whose
            // text sits inside child elements, leaves the buffer without it and gives false.
            if (value.equals("Y"))
            {
                EBookDataViewer.setSecretLogin(true);
            } else
            {
                EBookDataViewer.setSecretLogin(false);
            }
        } 

        mData.delete(0, mData.length());
    }
}
