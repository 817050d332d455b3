package com.priralio.usimlib;

import org.json.JSONObject;

/**
 * 요청의 진행 상황과 결과를 받는 콜백.
 * 진행 상황은 {"progress", "msg"} JSON으로, 결과는 보낸 요청과 그 응답으로 전달된다.
 */
public interface TsmClientRequestListener {
	void onProgressChanged(JSONObject progress);

	void onRequestStopped(TsmRequest request, TsmResponse response);
}
