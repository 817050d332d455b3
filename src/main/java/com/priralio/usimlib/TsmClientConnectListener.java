package com.priralio.usimlib;

/**
 * Usim API 프록시 서비스에 접속되었을 때 호출되는 콜백.
 * 서비스가 클라이언트 등록을 마치면 TsmClient를 만든 스레드에서 호출된다.
 */
public interface TsmClientConnectListener {
	void onServiceConnected();
}
