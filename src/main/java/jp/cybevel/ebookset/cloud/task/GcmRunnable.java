/*
 * Sends a GCM registration or unregistration request to the server from whatever thread runs it.
 * It shows no UI and ignores the server's result.
 */
package jp.cybevel.ebookset.cloud.task;

import android.content.Context;

import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.BaseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class GcmRunnable implements Runnable {
    final String TAG = "GcmRunnable";

    /**
     * True selects the registration URL and false the unregistration URL. Both build the same
     * parameters from mParam through getParamGcm.
     */
    boolean mIsRegi;
    String mParam;
    Context mContext;

    public GcmRunnable(Context context, boolean isRegi, String param) {
        mIsRegi = isRegi;
        mParam = param;
        mContext = context;
    }

    @Override
    public void run() {
        EBookUtil.LogI(TAG, "begin thread ");
        if (mIsRegi) {
            String param = EBookAddData.getIns().getParamGcm(mContext, mParam);
            EBookUtil.LogI(TAG, "address " + EBookAddData.getIns().getUrlRegiGcm() + " " + param);
            // Only the registration path logs the URL and the parameters.
            EBookUtil.connectServer(EBookAddData.getIns().getUrlRegiGcm(), param, new BaseHandler());
        } else {
            EBookUtil.connectServer(EBookAddData.getIns().getUrlUnregiGcm(), EBookAddData.getIns().getParamGcm(mContext, mParam), new BaseHandler());
        }
        EBookUtil.LogI(TAG, "end thread ");
    }
}
