/*
 * Entry point for paying with game cash and for logging out, built around one pending request at a
 * time. The constructor makes sure an active TWMSession exists, creates a main-thread Handler,
 * restores the cached DownloadFile record, and reads server URLs from manifest meta-data. pay and
 * logout store their PayRequest in pendingARequest under lock and are ignored while another
 * request is pending. pay then opens PayActivity, while logout goes through the session with
 * loginCallback. Results come back through runCallBackComplete and runCallBackError, which post
 * the caller's GameCashCallback to the main thread and clear the pending request. An instance must
 * be registered with setGameCash before getGameCash works.
 */
package com.solnonia.pt.gamecashflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solnonia.login.Request;
import com.solnonia.login.TWMSession;
import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.ErrMsg;
import com.solnonia.login.listener.LoginCallback;
import com.solnonia.login.model.TWMLoginData;
import com.solnonia.login.operator.CachingOperator;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.Settings;
import com.solnonia.pt.gamecashflow.constant.ErrCode;
import com.solnonia.pt.gamecashflow.model.BillItem;
import com.solnonia.pt.gamecashflow.model.CashRequestBehavior;
import com.solnonia.pt.gamecashflow.model.DownloadFile;
import com.solnonia.pt.gamecashflow.model.Result;
import com.solnonia.pt.gamecashflow.operator.DownloadFileCachingOperator;
import com.solnonia.pt.gamecashflow.request.PayRequest;

public class TWMGameCash {

    /**
     * Defaults that the constructor replaces with any non-empty manifest meta-data value;
     * setStaging picks which one serverUrl uses.
     */
    private String STAGING_URL = "api.staging.example";
    private String PRODUCTION_URL = "api.production.example";
    private String serverUrl;
    private Boolean isStaging = false;

    private DownloadFile downloadFile;
    private CachingOperator downloadFileCachingOperator;

    /**
     * Process-wide instance, read and written only under STATIC_LOCK.
     */
    private static TWMGameCash gameCash;
    /**
     * Bound to the main looper so every GameCashCallback runs on the UI thread.
     */
    private Handler handler;

    public interface GameCashCallback {

        /**
         *  onComplete GameCashCallback 扣款成功
         * @param billItem             BillItem的資料內容
         * @param result               Result參數
         */
        void onComplete(BillItem billItem, Result result);

        /**
         * onError GameCashCallback 扣款失敗
         * @param status               ErrCode的代碼
         * @param error                ErrCode的說明
         */
        void onError(String status, String error);

        // GameCashCallback 紀錄 callBackType ? ONCOMPLETE 扣款成功:ONERROR 失敗
        enum callBackType {
            /**
             * Selects which GameCashCallback method runGameCashCallBack invokes.
             */
            ONERROR, ONCOMPLETE;
        }
    }

    /**
     * Manifest meta-data keys whose values override the default server URLs.
     */
    public static final String PRODUCTION_SERVER_URL_PROPERTY = "com.solnonia.pt.gamecashflow.ProductionServerUrl";
    public static final String STAGING_SERVER_URL_PROPERTY = "com.solnonia.pt.gamecashflow.StagingServerUrl";

    private static final Object STATIC_LOCK = new Object();
    /**
     * Set once from the first non-null context; volatile so other threads see the assignment.
     */
    private static volatile Context staticContext = null;

    /**
     * The request currently in flight; while it is non-null, new pay and logout calls are dropped.
     * It is cleared when its result callback runs, or at once if it has no callback.
     */
    private PayRequest pendingARequest;

    private final Object lock = new Object();

    LoginCallback loginCallback = new LoginCallback() {

        /**
         * 登出結果回應
         * @param ret_code 0:登出成功，其他: 登出失敗
         */
        @Override
        public void onLogout(int ret_code) {
            String msg;
            // Code 0 reports success through onComplete with a null BillItem and
            // Result.LOGOUT_SUCCESS; any other code reports ErrCode.FAIL_LOGOUT.
            switch (ret_code) {
                case 0:
                    msg = "登出成功！";
                    L.d("loginCallback onLogout- runCallBackComplete " + msg);
                    runCallBackComplete(null, Result.LOGOUT_SUCCESS);
                    break;
                default:
                    msg = "登出失敗";
                    runCallBackError(ErrCode.FAIL_LOGOUT);
                    break;
            }
            L.d("登出程序 － " + msg);

        }

        /**
         * 登入成功回應
         */
        @Override
        public void onComplete(TWMLoginData data) {
        }

        /**
         * 登入失敗回應
         * @param type 錯誤代碼
         */
        @Override
        public void onError(int type, String msg, Throwable t) {
            // Type 1 takes the log text from the throwable. The error code depends only on msg:
            // CONNECTION_FAIL when it equals the socket timeout message, otherwise FAIL_LOGIN.
            String errMsg = type == 1 ? t.getMessage() : msg;
            L.d("登入失敗 － " + errMsg);
            if (ErrMsg.SOCKET_TIME_OUT.equals(msg)) {
                L.d("loginCallback onError- runCallBackError " + errMsg + ErrCode.CONNECTION_FAIL.getErrDesc());
                runCallBackError(ErrCode.CONNECTION_FAIL);
            } else {
                L.d("loginCallback onError- runCallBackError " + errMsg + ErrCode.FAIL_LOGIN.getErrDesc());
                runCallBackError(ErrCode.FAIL_LOGIN);
            }
        }
    };

    public static String getVersionName() {
        return "1.1.11(JAR)";
    }

    /**
     * Later calls are ignored once a context is stored. The application context is preferred so
     * the static field does not keep an Activity alive, falling back to the given context when
     * there is none.
     */
    static void initializeStaticContext(Context currentContext) {
        if (currentContext != null && staticContext == null) {
            Context applicationContext = currentContext.getApplicationContext();

            staticContext = (applicationContext != null) ? applicationContext : currentContext;
        }
    }

    DownloadFile getDownloadFile() {
        return downloadFile;
    }

    /**
     * Also persists the record, so the next TWMGameCash constructed restores it from the cache.
     */
    void setDownloadFile(DownloadFile downloadFile) {
        this.downloadFile = downloadFile;
        downloadFileCachingOperator.save(downloadFile.toCacheBundle());
    }

    /**
     * True: 改用 staging 伺服器，並將 session 設為 staging
     *
     * @param isStaging 是否使用 staging 伺服器
     */
    public void setStaging(Boolean isStaging) {
        // Switches both this object's serverUrl and the active session; a null argument fails when
        // unboxed.
        this.isStaging = isStaging;
        this.serverUrl = isStaging ? STAGING_URL : PRODUCTION_URL;
        TWMSession.getActiveSession().setStaging(isStaging);
    }

    /**
     * TWMGameCash 初始化設定
     * 透過給出一個不為 null 的 gameCash，
     * 來呼叫 getGameCash() 取得 gameCash instance。
     */
    public static final void setGameCash(TWMGameCash gameCash) {
        synchronized (STATIC_LOCK) {
            TWMGameCash.gameCash = gameCash;
        }
    }

    /**
     * 取得 gameCash instance。須先透過 TWMGameCash.setGameCash() 給出一個不為 null 的 gameCash
     */
    public static final TWMGameCash getGameCash() {
        // Throws UnsupportedOperationException until setGameCash has stored a non-null instance.
        synchronized (STATIC_LOCK) {
            if (gameCash == null) {
                throw new UnsupportedOperationException("TWMGameCash: GameCash is null - Must setGameCash using 'TWMGameCash.setGameCash(new TWMGameCash(context))' first.");
            }
            return gameCash;
        }
    }

    public TWMGameCash(Context context) {
        initializeStaticContext(context);
        // UnsupportedOperationException from getActiveSession is treated as "no session yet". In
        // that case a new session for this context becomes the active one; otherwise the existing
        // session is reused.
        try {
            TWMSession.getActiveSession();
        } catch (UnsupportedOperationException e) {
            TWMSession twmSession = new TWMSession(context);
            TWMSession.setActiveSession(twmSession);
        }

        handler = new Handler(Looper.getMainLooper());
        TWMSession.getActiveSession().setChannel("cash");

        // Restores the download record from the cache when it holds information, otherwise starts
        // from an empty record.
        downloadFileCachingOperator = new DownloadFileCachingOperator(staticContext);
        Bundle cachedBill = downloadFileCachingOperator.load();
        if (DownloadFileCachingOperator.hasInformation(cachedBill)) {
            downloadFile = DownloadFile.createFromCache(cachedBill);
        } else {
            downloadFile = DownloadFile.createEmptyDownloadFile();
        }
        L.d(downloadFile.toString());

        String url = Settings.getMetaData(staticContext, PRODUCTION_SERVER_URL_PROPERTY, String.class);
        if (url != null && !url.isEmpty()) {
            PRODUCTION_URL = url;
        }

        url = Settings.getMetaData(staticContext, STAGING_SERVER_URL_PROPERTY, String.class);
        if (url != null && !url.isEmpty()) {
            STAGING_URL = url;
        }

        // Every new instance starts on production; setStaging(true) is needed afterwards to use
        // staging.
        this.serverUrl = PRODUCTION_URL;

    }


    /**
     * 外部呼叫扣款流程  pay
     * @param activity             外部 Activity
     * @param contentId            Game的商品代碼
     * @param extraInfo            額外資訊
     * @param callback             callback GameCashCallback 設定 Callback Function
     */
    public void pay(Activity activity, String contentId, String extraInfo, GameCashCallback callback) {
        // The BillItem is bound to the active session's user id at the moment pay is called.
        pay(new PayRequest(activity, CashRequestBehavior.PAY, new BillItem(TWMSession.getActiveSession().getUserId(), contentId, extraInfo))
                .setCallback(callback));
    }

    /**
     * 外部呼叫登出流程  logout
     */
    public void logout(Activity activity, GameCashCallback callback) {
        logout(new PayRequest(activity, CashRequestBehavior.PAY).setCallback(callback));
    }

    private void logout(PayRequest request) {
        // A rejected request is only logged; its callback is never called.
        synchronized (lock) {
            if (pendingARequest != null) {
                L.d("pay is in progress");
            } else {
                pendingARequest = request;
                TWMSession.getActiveSession().logOut(pendingARequest.getActivityContext(), loginCallback);
            }
        }
    }

    PayRequest getPendingARequest() {
        return pendingARequest;
    }

    String getServerUrl() {
        return this.serverUrl;
    }

    public Boolean isStaging() {
        return isStaging;
    }

    private void pay(PayRequest request) {
        synchronized (lock) {
            // Only the first request is kept. PayActivity is started from that request's activity,
            // and the request stays reachable through getPendingARequest until a result callback
            // clears it.
            if (pendingARequest != null) {
                L.d("pay is in progress");
            } else {
                pendingARequest = request;
                Intent intent = new Intent();
                intent.setClass(pendingARequest.getActivityContext(), PayActivity.class);
                pendingARequest.getActivityContext().startActivity(intent);
            }

        }
    }

    /**
     * With a null handler the runnable is dropped without running.
     */
    private static void runWithHandler(Handler handler, Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Builds a POST against the active session and the current serverUrl; parameters are attached
     * only when a bundle is given.
     */
    void doRequest(Behavior behavior, Request.Callback requestCallBack, Bundle bundle) {
        Request request = Request.newPostRequest(
                TWMSession.getActiveSession(),
                this.serverUrl,
                behavior,
                requestCallBack
        );
        if (bundle != null) {
            request.setParameters(bundle);
        }
        request.startRequest();
    }


    void runCallBackComplete(BillItem billItem, Result result) {
        runGameCashCallBack(GameCashCallback.callBackType.ONCOMPLETE, billItem, null, result);
    }

    void runCallBackError(ErrCode errCode) {
        runGameCashCallBack(GameCashCallback.callBackType.ONERROR, null, errCode, null);
    }

    private void runGameCashCallBack(final GameCashCallback.callBackType callBackType, final BillItem billItem, final ErrCode errCode, final Result result) {

        // Without a callback, the pending request is cleared at once on the calling thread. With
        // one, the work is posted to the main thread, and it reads pendingARequest when it runs,
        // not when it is posted.
        if (hasGameCashCallBack()) {
            synchronized (lock) {
                Runnable gameCashCallBackRunnable =
                        new Runnable() {
                            @Override
                            public void run() {
                                GameCashCallback gameCashCallback = pendingARequest.getCallback();
                                if (callBackType == GameCashCallback.callBackType.ONCOMPLETE) {
                                    // A completion with Result.NOTIFY_TRANS_NO keeps the request
                                    // pending, so further pay calls are still refused. Every other
                                    // completion and every error clears it before the caller is
                                    // notified. Example: NOTIFY_TRANS_NO fires onComplete, yet a
                                    // following pay() only logs "pay is in progress".
                                    if (result != Result.NOTIFY_TRANS_NO) {
                                        pendingARequest = null;
                                    }
                                    gameCashCallback.onComplete(billItem, result);
                                } else if (callBackType == GameCashCallback.callBackType.ONERROR) {
                                    pendingARequest = null;
                                    gameCashCallback.onError(errCode.getErrCode(), errCode.getErrDesc());
                                }
                            }
                        };
                runWithHandler(handler, gameCashCallBackRunnable);
            }
        } else {
            pendingARequest = null;
        }
    }

    /**
     * True only when a request is pending and it carries a callback.
     */
    boolean hasGameCashCallBack() {
        return (pendingARequest != null && pendingARequest.getCallback() != null);
    }
}
