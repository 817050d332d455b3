/*
 * Sends JSON POST requests to the app server with OkHttp and delivers parsed results to an
 * ITransactionHandler. Each public request method validates its inputs, builds a BaseRequest,
 * calls onStartTransaction synchronously and hands the payload to sendTransaction with an API
 * name. sendTransaction posts asynchronously. The reply is mapped by that same API name to a
 * BaseResponse subclass, parsed, and routed to onReceiveTransaction when the result code is "0000"
 * or to onErrorTransaction otherwise. Session and load balancer cookies are captured from
 * responses and replayed on later requests made through the same instance.
 */
package com.veltavio.smartonepass.network;

import android.content.Context;
import android.text.TextUtils;

import com.veltavio.android.util.ATLog;
import com.veltavio.util.ServerUrl;
import com.veltavio.smartonepass.network.request.RequestErrorLog;
import com.veltavio.smartonepass.network.request.RequestGenSRK;
import com.veltavio.smartonepass.network.request.RequestMediaTypeList;
import com.veltavio.smartonepass.network.request.RequestRegistIssuedOtpInfo;
import com.veltavio.smartonepass.network.request.RequestTimeSync;
import com.veltavio.smartonepass.network.request.RequestVersionCehck;
import com.veltavio.smartonepass.network.request.base.BaseRequest;
import com.veltavio.smartonepass.network.response.ResponseErrorLog;
import com.veltavio.smartonepass.network.response.ResponseGenSrk;
import com.veltavio.smartonepass.network.response.ResponseMediaTypeList;
import com.veltavio.smartonepass.network.response.ResponseRegistIssuedOtpInfo;
import com.veltavio.smartonepass.network.response.ResponseTimeSync;
import com.veltavio.smartonepass.network.response.ResponseVersionCheck;
import com.veltavio.smartonepass.network.response.base.BaseResponse;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

public class TransactionManager {

    public static final String APP_UPDATE_NONE = "00";
    public static final String APP_UPDATE_MANDATORY = "01";
    public static final String APP_UPDATE_OPTIONAL = "02";
    public static final String MARKET_TYPE_PLAY_STORE = "G";
    public static final String OS_TYPE = "A";

    public static final String logTag = TransactionManager.class.getSimpleName();
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=UTF-8");

    public Context context;
    /**
     * The constructor assigns a default client, so sendTransaction builds a replacement with a
     * five-minute read timeout only if this field is later set to null.
     */
    public OkHttpClient httpClient = null;

    /**
     * Cookie pair captured from Set-Cookie headers and stored as "name=value". The two values are
     * joined with ";" into the Cookie header of every request, and both start empty, so the first
     * request sends just ";".
     */
    public String sessionId = "";
    public String awsElbId = "";

    public TransactionManager(Context context) {
        this.context = context;
        httpClient = new OkHttpClient();
    }

    public String getAWSELBId() {
        return awsElbId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public final String getBaseUrl()
    {
        return ServerUrl.of("https://otp-server.example/app/");
    }

    /**
     * Returns false without calling the listener when the code is empty or no listener is given.
     * Otherwise onStartTransaction runs on the calling thread before the request is queued, and
     * true is returned; the outcome arrives later on an OkHttp background thread. The other
     * request methods follow the same pattern.
     */
    public boolean requestErrorLog(String errorCode, String errorDescription, final ITransactionHandler listener)
    {
        ATLog.d(logTag, "requestErrorLog");
        if(TextUtils.isEmpty(errorCode) || listener == null) {
            return false;
        }

        BaseRequest req = new RequestErrorLog(context, errorCode, errorDescription);

        listener.onStartTransaction();
        // The API name serves both as the URL suffix and as the key onResponse uses to pick the
        // response class, so a new endpoint needs a matching branch there.
        sendTransaction(listener, req.getRequest(), "err_log");

        return true;
    }

    public boolean requestGenSrk(final ITransactionHandler listener)
    {
        ATLog.d(logTag, "requestGenSrk");
        if(listener == null) {
            return false;
        }

        BaseRequest req = new RequestGenSRK(context);

        listener.onStartTransaction();
        sendTransaction(listener, req.getRequest(), "gen_srk");

        return true;
    }

    public boolean requestMediaTypeList(String osType, final ITransactionHandler listener)
    {
        ATLog.d(logTag, "requestMediaTypeList");
        if(TextUtils.isEmpty(osType) || listener == null) {
            return false;
        }

        BaseRequest req = new RequestMediaTypeList(context, osType);

        listener.onStartTransaction();
        sendTransaction(listener, req.getRequest(), "get_media_type");

        return true;
    }

    public boolean requestRegistIssuedOtpInfo(String osType, String birthDate, final ITransactionHandler listener)
    {
        ATLog.d(logTag, "requestRegistIssuedOtpInfo");
        // Both the OS type and the birth date must be non-empty before anything is sent.
        if(TextUtils.isEmpty(osType) || TextUtils.isEmpty(birthDate) || listener == null) {
            return false;
        }

        BaseRequest req = new RequestRegistIssuedOtpInfo(context, osType, birthDate);

        listener.onStartTransaction();
        sendTransaction(listener, req.getRequest(), "add_info");

        return true;
    }

    public boolean requestTimeSync(String osType, final ITransactionHandler listener)
    {
        ATLog.d(logTag, "requestTimeSync");
        if(TextUtils.isEmpty(osType) || listener == null) {
            return false;
        }

        BaseRequest req = new RequestTimeSync(context, osType);

        listener.onStartTransaction();
        sendTransaction(listener, req.getRequest(), "time_sync");

        return true;
    }

    public boolean requestVersionCheck(String provider, final ITransactionHandler listener)
    {
        ATLog.d(logTag, "requestVersionCheck");
        if(TextUtils.isEmpty(provider) || listener == null) {
            return false;
        }

        BaseRequest req = new RequestVersionCehck(context, provider);

        listener.onStartTransaction();
        sendTransaction(listener, req.getRequest(), "version_check");

        return true;
    }

    public void setAWSELBId(String awsElbId) {
        this.awsElbId = awsElbId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    /**
     * Posts reqData as UTF-8 JSON to the base URL plus the api name and reports through the
     * listener from OkHttp's callback thread, so listener code that touches views has to move to
     * the main thread itself.
     */
    public final void sendTransaction(final ITransactionHandler listener, final String reqData, final String api) {
        ATLog.d(logTag, "requestTransaction - api(" + api + ") reqData(" + reqData +")");

        if(httpClient == null) {
            httpClient = new OkHttpClient().newBuilder()
                    .readTimeout(5, TimeUnit.MINUTES)
                    .build();
        }

        RequestBody reqBody = RequestBody.create(jsonMediaType, reqData);
        // The Cookie header uses whatever session values are current when the call is made, for
        // example "JSESSIONID=abc;AWSELB=xyz" once both have been captured.
        Request request = new Request.Builder()
                .addHeader("Cookie", getSessionId() + ";" + getAWSELBId())
                .addHeader("Upgrade-Insecure-Requests", "1")
                .url(getBaseUrl()+api)
                .post(reqBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ATLog.d(logTag, "onFailure(exception " + e.toString());

                // Transport failures carry only the exception message, and the error code stays
                // null.
                listener.onErrorTransaction(new TransactionError(e.getLocalizedMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ATLog.d(logTag, "requestTransaction:responseBodyString : " + response.toString());
                try {
                    // The body is read into a string once, before the cookie handling, because an
                    // OkHttp response body can be consumed only once.
                    String responseBodyString = response.body().string();
                    // Cookies are collected only while either value is still missing, and once
                    // both are set later Set-Cookie headers are ignored. Each matching header
                    // keeps only the text before its first ";", so "JSESSIONID=abc; Path=/"
                    // becomes "JSESSIONID=abc".
                    if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(awsElbId)) {
                        List<String> setCookieHeaderList = response.headers("Set-Cookie");
                        if (setCookieHeaderList.size() > 0) {
                            for (int i = 0; i < setCookieHeaderList.size(); i++) {
                                String cookie = setCookieHeaderList.get(i);
                                if (cookie.startsWith("JSESSIONID")) {
                                    String[] cookieSplit = cookie.split(";");
                                    setSessionId(cookieSplit[0]);
                                } else if (cookie.startsWith("AWSELB")) {
                                    String[] cookieSplit = cookie.split(";");
                                    setAWSELBId(cookieSplit[0]);
                                }
                            }
                        }
                    }
                    ATLog.d(logTag, "responseBodyString : " + responseBodyString);
                    // Non-2xx HTTP statuses skip parsing and are reported with code 8888.
                    if (response.isSuccessful()) {
                        // An api name with no branch leaves className empty, so Class.forName
                        // throws ClassNotFoundException, which is reported through the listener
                        // below.
                        String className = "";
                        if(api.equals("gen_srk")) {
                            className = ResponseGenSrk.class.getName();
                        } else if(api.equals("time_sync")) {
                            className = ResponseTimeSync.class.getName();
                        } else if(api.equals("add_info")) {
                            className = ResponseRegistIssuedOtpInfo.class.getName();
                        } else if(api.equals("get_media_type")) {
                            className = ResponseMediaTypeList.class.getName();
                        } else if(api.equals("version_check")) {
                            className = ResponseVersionCheck.class.getName();
                        } else if(api.equals("err_log")) {
                            className = ResponseErrorLog.class.getName();
                        }

                        // The response class is created reflectively through its no-argument
                        // constructor, so each mapped class needs an accessible one; otherwise an
                        // instantiation or access exception is reported.
                        BaseResponse resp = (BaseResponse)Class.forName(className).newInstance();
                        resp.parse(responseBodyString);
                        String netResultCode = resp.getResultCode();

                        ATLog.d_f(logTag, "netResultCode[%s]", netResultCode);
                        // Only "0000" counts as success, and any other server code becomes a
                        // TransactionError whose message comes from resolveErrorMessage. A null
                        // result code throws NullPointerException here, which the last catch
                        // reports.
                        if (!netResultCode.equals("0000")) {
                            listener.onErrorTransaction(new TransactionError(context, netResultCode));
                        } else {
                            listener.onReceiveTransaction(resp);
                        }
                    } else {
                        // errorcode 생성 8888(unexpected)
                        listener.onErrorTransaction(new TransactionError(context, TransactionError.NET_ERROR_UNEXPECTED));
                    }
                } catch (InstantiationException e) {
                    // Each failure below is logged and reported with the exception text as the
                    // message and a null error code.
                    ATLog.d(logTag, "InstantiationException : " + e.getLocalizedMessage());
                    listener.onErrorTransaction(new TransactionError(e.getLocalizedMessage()));
                } catch (IllegalAccessException e) {
                    ATLog.d(logTag, "IllegalAccessException : " + e.getLocalizedMessage());
                    listener.onErrorTransaction(new TransactionError(e.getLocalizedMessage()));
                } catch (JSONException e) {
                    ATLog.d(logTag, "JSONException : " + e.getLocalizedMessage());
                    listener.onErrorTransaction(new TransactionError(e.getLocalizedMessage()));
                } catch (ClassNotFoundException e) {
                    ATLog.d(logTag, "ClassNotFoundException : " + e.getLocalizedMessage());
                    listener.onErrorTransaction(new TransactionError(e.getLocalizedMessage()));
                } catch (NullPointerException e) {
                    ATLog.d(logTag, "NullPointerException : " + e.getLocalizedMessage());
                    listener.onErrorTransaction(new TransactionError(e.getLocalizedMessage()));
                }
            }
        });
    }
}
